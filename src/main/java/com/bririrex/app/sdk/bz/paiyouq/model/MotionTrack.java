/*
 * Models one recorded driving track: start and end positions kept as strings joined by
 * LATLNG_SPLIT, summary statistics, and the list of TrackPointData points. The position getters
 * all go through formatLocation, which either passes the two halves to MapUtils or builds a
 * VLocationInfo; isGpsTrack and isGpsTrackLack classify the track from totalMileage and startPos.
 * getBestPropertyData scans the points for the shortest-duration property record per type and
 * subtype. The object crosses component boundaries as a Parcel, whose field order is shared by
 * writeToParcel and CREATOR, and it also supports Java serialization and a shallow clone. Members
 * marked @JsonIgnore are skipped by Jackson.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查看行车轨迹的，返回的list中的MotionTrack对象
 *
 */
public class MotionTrack implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1245520596150057958L;
    public static final String THUMB_HEAD_TAG = "MotionTrack_";
    public static final String LATLNG_SPLIT = "////";
    /**
     * Marker for an unknown position; it contains LATLNG_SPLIT, so formatLocation still splits it
     * into two halves when it is not skipped.
     */
    public static final String POINT_INVAILD = "0000.00000" + LATLNG_SPLIT + "00000.00000";
	
    /**
     * -1 means no id has been assigned; cleanGpsInfo puts it back to -1.
     */
    public long id = -1;
  	public String thumbUrl;
  	public String averageColor;
  	
	/**
	 * Both ends start as POINT_INVAILD, which isGpsTrackLack and formatLocation treat as "no
	 * position".
	 */
	public String startPos = POINT_INVAILD;
	public String endPos = POINT_INVAILD;
	public String gpsDataPath; 
	@JsonIgnore
	public int gpsType = 0; //0:本地开始记录的gps，  1:从车机录像中获取的gps,
	@JsonIgnore
	public long remoteSvrId = -1;
	public long totalTime;
	public int avgSpeed = 0; //平均速度
	public int peakSpeed = 0;  //最高速度
	public int totalMileage = 0;  //总里程
  	public String devBssid;
    @JsonIgnore
  	public int sensorStatus = 1; //传感器工作状态
    @JsonIgnore
  	public boolean isDeleted = false;
    @JsonIgnore
  	public boolean isDone = false;  //记行车轨迹是否结束标志
  	public long createTime;
  	public long userId;
  	public int score;  //评分
  	public int accelerationNum; //急加速
  	public int brakesNum;  //急刹车
  	public int turnNum;  //急转弯
  	public int photoNum; //随手拍数目
  	public long blockDuration; //拥堵时间

    public double topElevation;  //最高海拔
  	public double averageElevation;  //平均海拔
  	public double addElevation;   //累计海拔

    @JsonIgnore
  	public String totalElevationStr = "0/0";  //累计海拔(位置相关，不是从低到高的海拔)

  	//上报gps点集合
  	public List<TrackPointData> trackPointDatas = new ArrayList<TrackPointData>();
    @JsonIgnore
  	public TrackPointData gpsFirst;
  	@JsonIgnore
  	public TrackPointData gpsLast;
    //资源路径,如json文件路径
  	@JsonIgnore
  	public String resourcePath;
    @JsonIgnore
  	public String remoteGpsDatas;
  	@JsonIgnore
  	public boolean isRemoteUpdateOk;
  	//下面字段，作本地计算用
  	@JsonIgnore
  	public ArrayList<Object> overlays;
  	@JsonIgnore
  	public VLatLngBounds bounds;
  	
  	/**
  	 * Key made from the local id and the server id, e.g. id 12 and remoteSvrId 340 give "12@340",
  	 * and a fresh object gives "-1@-1".
  	 */
  	public String getTrackFlg() {
  		return id+"@"+remoteSvrId;
  	}
  	
  	public MotionTrack() {
  	}

    /**
     * Resets only the id, thumbnail, colour, positions, data path and points; the statistics stay
     * as they were. After this, trackPointDatas is null, and getBestPropertyData needs it
     * non-null.
     */
    @JsonIgnore
  	public void cleanGpsInfo() {
  		id = -1;
  		thumbUrl = null;
  		averageColor = null;
  		startPos = POINT_INVAILD;
  		endPos = POINT_INVAILD;
  		gpsDataPath = null;
  		trackPointDatas = null;
  	}

    /**
     * Turns a stored position into display text; skipInvalid decides whether the unknown marker
     * becomes "" or is formatted like any other value.
     */
    @JsonIgnore
  	private String formatLocation(boolean needAddress, String pos, boolean skipInvalid) {
  		// A null or empty position is handled exactly like POINT_INVAILD.
  		String gpsPos = StringUtils.isEmpty(pos) ? POINT_INVAILD : pos;
  		// With skipInvalid true, the marker returns "" straight away; with false, it goes on and
  		// POINT_INVAILD splits into "0000.00000" and "00000.00000" for MapUtils.
  		if(!skipInvalid || !gpsPos.equals(POINT_INVAILD)) {
  	  		if(gpsPos.contains(LATLNG_SPLIT)) {
  	  			// split takes a regex, but "////" has no special characters, so it matches
  	  			// literally; "a////b////c" gives three parts and falls through to VLocationInfo.
  	  			String[] posArray = gpsPos.split(LATLNG_SPLIT);
  	  			if(posArray != null && posArray.length == 2) {
  	  				return MapUtils.formatLocation(posArray[0], posArray[1]);
  	  			}
  	  		} 
  			
        	// Reached when the string has no separator or does not split into exactly two parts;
        	// VLocationInfo parses the whole string.
        	VLocationInfo locaionInfo = new VLocationInfo(gpsPos);
  			if(needAddress) {
  				return locaionInfo.getAddress();
  			} else {
  				return locaionInfo.getShortPosition();
  			}
  		}
  		return "";
  	}
    @JsonIgnore
  	public String getLocationStart(boolean needAddress) {
  		return formatLocation(needAddress, startPos, true);
  	}
    @JsonIgnore
  	public String getLocationEnd(boolean needAddress) {
  		return formatLocation(needAddress, endPos, true);
  	}
    @JsonIgnore
  	public String getLocationAll(boolean needAddress) {
  		String startPosTmp = formatLocation(needAddress, startPos, false);
  		String endPosTmp = formatLocation(needAddress, endPos, false);
  		return startPosTmp+"->"+endPosTmp;
  	}
  	
    /**
     * True only when mileage is positive and startPos is not the unknown marker; endPos is not
     * examined.
     */
    @JsonIgnore
  	public boolean isGpsTrack() {
  		if(totalMileage <= 0) {
  			return false;
  		}
  		return !isGpsTrackLack();
  	}
  	
    /**
     * A track with zero or negative mileage is neither a GPS track nor a lacking one: both methods
     * return false.
     */
    @JsonIgnore
  	public boolean isGpsTrackLack() {
  		if(totalMileage <= 0) {
  			return false;
  		}
  		return POINT_INVAILD.equals(startPos);
  	}

    /**海拔数据是否全部无效*/
    @JsonIgnore
  	public boolean isElevationInvidlid() {
  		// True only when topElevation and averageElevation are each 0.0 or 10000.0 and
  		// addElevation is exactly 0.0; any other value counts as real data.
  		if (10000.0 == topElevation || 0.0 == topElevation) {
  			if ((10000.0 == averageElevation || 0.0 == averageElevation) && 0.0 == addElevation) {
  				return true;
  			}
  		}
  		return false;
  	}
  	
  	/**
  	 * Compares every field, including the locally computed overlays and bounds and the point list.
  	 * Any field added here must also go into hashCode.
  	 */
  	@Override
  	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MotionTrack that = (MotionTrack) o;

		if (id != that.id) {
			return false;
		}
		if (gpsType != that.gpsType) {
			return false;
		}
		if (isRemoteUpdateOk != that.isRemoteUpdateOk) {
			return false;
		}
		if (remoteSvrId != that.remoteSvrId) {
			return false;
		}
		if (totalTime != that.totalTime) {
			return false;
		}
		if (avgSpeed != that.avgSpeed) {
			return false;
		}
		if (peakSpeed != that.peakSpeed) {
			return false;
		}
		if (totalMileage != that.totalMileage) {
			return false;
		}
		if (sensorStatus != that.sensorStatus) {
			return false;
		}
		if (isDeleted != that.isDeleted) {
			return false;
		}
		if (isDone != that.isDone) {
			return false;
		}
		if (createTime != that.createTime) {
			return false;
		}
		if (userId != that.userId) {
			return false;
		}
		if (score != that.score) {
			return false;
		}
		if (accelerationNum != that.accelerationNum) {
			return false;
		}
		if (brakesNum != that.brakesNum) {
			return false;
		}
		if (turnNum != that.turnNum) {
			return false;
		}
		if (photoNum != that.photoNum) {
			return false;
		}
		if (blockDuration != that.blockDuration) {
			return false;
		}
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
		// doubleToLongBits hashing below.
		if (Double.compare(that.topElevation, topElevation) != 0) {
			return false;
		}
		if (Double.compare(that.averageElevation, averageElevation) != 0) {
			return false;
		}
		if (Double.compare(that.addElevation, addElevation) != 0) {
			return false;
		}
		if (thumbUrl != null ? !thumbUrl.equals(that.thumbUrl)
				: that.thumbUrl != null) {
			return false;
		}
		if (averageColor != null ? !averageColor.equals(that.averageColor)
				: that.averageColor != null) {
			return false;
		}
		if (startPos != null ? !startPos.equals(that.startPos)
				: that.startPos != null) {
			return false;
		}
		if (endPos != null ? !endPos.equals(that.endPos) : that.endPos != null) {
			return false;
		}
		if (gpsDataPath != null ? !gpsDataPath.equals(that.gpsDataPath)
				: that.gpsDataPath != null) {
			return false;
		}
		if (resourcePath != null ? !resourcePath.equals(that.resourcePath)
				: that.resourcePath != null) {
			return false;
		}
		if (remoteGpsDatas != null ? !remoteGpsDatas.equals(that.remoteGpsDatas)
				: that.remoteGpsDatas != null) {
			return false;
		}
		if (devBssid != null ? !devBssid.equals(that.devBssid)
				: that.devBssid != null) {
			return false;
		}
		if (overlays != null ? !overlays.equals(that.overlays)
				: that.overlays != null) {
			return false;
		}
		if (bounds != null ? !bounds.equals(that.bounds) : that.bounds != null) {
			return false;
		}
		if (trackPointDatas != null ? !trackPointDatas
				.equals(that.trackPointDatas) : that.trackPointDatas != null) {
			return false;
		}
		if (totalElevationStr != null ? !totalElevationStr
				.equals(that.totalElevationStr) : that.totalElevationStr != null) {
			return false;
		}
		if (gpsFirst != null ? !gpsFirst.equals(that.gpsFirst)
				: that.gpsFirst != null) {
			return false;
		}
		return gpsLast != null ? gpsLast.equals(that.gpsLast)
				: that.gpsLast == null;

	}
  	
  	/**
  	 * Hashes the same fields that equals compares, so changing any of them on an object held in a
  	 * hash-based collection changes its bucket.
  	 */
  	@Override
	public int hashCode() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (thumbUrl != null ? thumbUrl.hashCode() : 0);
		result = 31 * result + (averageColor != null ? averageColor.hashCode() : 0);
		result = 31 * result + (startPos != null ? startPos.hashCode() : 0);
		result = 31 * result + (endPos != null ? endPos.hashCode() : 0);
		result = 31 * result + gpsType;
		result = 31 * result + (gpsDataPath != null ? gpsDataPath.hashCode() : 0);
		result = 31 * result + (resourcePath != null ? resourcePath.hashCode() : 0);
		result = 31 * result + (remoteGpsDatas != null ? remoteGpsDatas.hashCode() : 0);
		result = 31 * result + (isRemoteUpdateOk ? 1 : 0);
		result = 31 * result + (int) (remoteSvrId ^ (remoteSvrId >>> 32));
		result = 31 * result + (int) (totalTime ^ (totalTime >>> 32));
		result = 31 * result + avgSpeed;
		result = 31 * result + peakSpeed;
		result = 31 * result + totalMileage;
		result = 31 * result + (devBssid != null ? devBssid.hashCode() : 0);
		result = 31 * result + sensorStatus;
		result = 31 * result + (isDeleted ? 1 : 0);
		result = 31 * result + (isDone ? 1 : 0);
		result = 31 * result + (overlays != null ? overlays.hashCode() : 0);
		result = 31 * result + (bounds != null ? bounds.hashCode() : 0);
		result = 31 * result + (int) (createTime ^ (createTime >>> 32));
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + score;
		result = 31 * result + accelerationNum;
		result = 31 * result + brakesNum;
		result = 31 * result + turnNum;
		result = 31 * result + photoNum;
		result = 31 * result + (int) (blockDuration ^ (blockDuration >>> 32));
		long temp;
		temp = Double.doubleToLongBits(topElevation);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(averageElevation);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(addElevation);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (trackPointDatas != null ? trackPointDatas.hashCode() : 0);
		result = 31 * result + (totalElevationStr != null ? totalElevationStr.hashCode() : 0);
		result = 31 * result + (gpsFirst != null ? gpsFirst.hashCode() : 0);
		result = 31 * result + (gpsLast != null ? gpsLast.hashCode() : 0);
		return result;
	}

	/**
	 * Prints only a subset of fields; points, overlays, bounds and server-update state are left
	 * out.
	 */
	@Override
  	public String toString() {
  		StringBuilder builder = new StringBuilder();
  		builder.append("MotionTrack{");
  		builder.append("devBssid=").append(devBssid);
  		builder.append(", startPos=").append('\'').append(startPos).append('\'');
  		builder.append(", id=").append(id);
  		builder.append(", thumbUrl=").append('\'').append(thumbUrl).append('\'');
  		builder.append(", endPos=").append('\'').append(endPos).append('\'');
  		builder.append(", gpsDataPath=").append('\'').append(gpsDataPath).append('\'');
  		builder.append(", resourcePath=").append('\'').append(resourcePath).append('\'');
  		builder.append(", remoteSvrId=").append(remoteSvrId);
  		builder.append(", totalTime=").append(totalTime);
  		builder.append(", avgSpeed=").append(avgSpeed);
  		builder.append(", peakSpeed=").append(peakSpeed);
  		builder.append(", totalMileage=").append(totalMileage);
  		builder.append(", isDeleted=").append(isDeleted);
  		builder.append(", isDone=").append(isDone);
  		builder.append(", createTime=").append(createTime);
		builder.append(", score=").append(score);
		builder.append(", accelerationNum=").append(accelerationNum);
		builder.append(", brakesNum=").append(brakesNum);
		builder.append(", turnNum=").append(turnNum);
  		builder.append(", photoNum=").append(photoNum);
  		builder.append(", topElevation=").append(topElevation);
  		builder.append(", averageElevation=").append(averageElevation);
  		builder.append(", addElevation=").append(addElevation);
  		builder.append('}');
  		return builder.toString();
  	}

    /**
     * Returns exactly four entries, in the order (0,0), (0,1), (1,0), (1,1), each being the valid
     * property record with the smallest duration for that type and subtype.
     */
    @JsonIgnore
	public List<TrackPointData.CarPropertyData> getBestPropertyData() {
		List<TrackPointData.CarPropertyData> propertyDatas = new ArrayList<TrackPointData.CarPropertyData>();
        List<TrackPointData.CarPropertyData> bestPropertyDatas = new ArrayList<TrackPointData.CarPropertyData>();
		// Placeholders with duration Float.MAX_VALUE; a slot with no matching record keeps its
		// placeholder, so callers can spot it by that duration.
		TrackPointData.CarPropertyData bestProperty00 = new TrackPointData.CarPropertyData(0, 0, Float.MAX_VALUE);
		TrackPointData.CarPropertyData bestProperty01 = new TrackPointData.CarPropertyData(0, 1, Float.MAX_VALUE);
		TrackPointData.CarPropertyData bestProperty10 = new TrackPointData.CarPropertyData(1, 0, Float.MAX_VALUE);
		TrackPointData.CarPropertyData bestProperty11 = new TrackPointData.CarPropertyData(1, 1, Float.MAX_VALUE);
		// trackPointDatas must be non-null here; only TYPE_PROPERTY points that pass
		// isPropertyValid are parsed.
		for(TrackPointData trackPointData : trackPointDatas) {
            if(trackPointData.type == TrackPointData.TYPE_PROPERTY) {
                if(trackPointData.isPropertyValid()) {
                    propertyDatas.add(trackPointData.parseCarPropertyData());
                }
            }
        }
        // Records whose type or subType is not 0 or 1 are ignored.
        for(TrackPointData.CarPropertyData carPropertyData : propertyDatas) {
            if(carPropertyData.type == 0) {
                if(carPropertyData.subType == 0) {
                    // Strict less-than keeps the earliest record on ties; e.g. durations 5.2 then
                    // 3.1 for type 0 subtype 0 end with 3.1.
                    if(carPropertyData.duration < bestProperty00.duration) {
                        bestProperty00 = carPropertyData;
                    }
                } else if(carPropertyData.subType == 1) {
                    if(carPropertyData.duration < bestProperty01.duration) {
                        bestProperty01 = carPropertyData;
                    }
                }
            } else if(carPropertyData.type == 1) {
                if(carPropertyData.subType == 0) {
                    if(carPropertyData.duration < bestProperty10.duration) {
                        bestProperty10 = carPropertyData;
                    }
                } else if(carPropertyData.subType == 1) {
                    if(carPropertyData.duration < bestProperty11.duration) {
                        bestProperty11 = carPropertyData;
                    }
                }
            }
        }
        bestPropertyDatas.add(bestProperty00);
        bestPropertyDatas.add(bestProperty01);
        bestPropertyDatas.add(bestProperty10);
        bestPropertyDatas.add(bestProperty11);
		return bestPropertyDatas;
	}

    /**是否需要从服务器请求gps数据*/
	@JsonIgnore
	public boolean isNeedQueryFromSvr() {
		// True only when gpsDataPath is a network URL by StringUtils and no points are loaded,
		// whether the list is null or empty.
		return StringUtils.isNetworkUrl(gpsDataPath)
				&& (trackPointDatas == null || trackPointDatas.isEmpty());
	}
  	
  	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The write order must match the reads in CREATOR exactly. gpsType, isDone, gpsFirst, gpsLast,
	 * overlays and bounds are not written, so they come back at their field defaults. Booleans are
	 * written as 1 or 0.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(thumbUrl);
		dest.writeString(averageColor);
		dest.writeString(startPos);
		dest.writeString(endPos);
		dest.writeString(gpsDataPath);
		dest.writeString(devBssid);
		
		dest.writeLong(totalTime);
		dest.writeInt(avgSpeed);
		dest.writeInt(peakSpeed);
		dest.writeInt(totalMileage);
		dest.writeLong(createTime);
		dest.writeInt(isDeleted?1:0);
		dest.writeLong(userId);
		dest.writeInt(score);
		dest.writeInt(accelerationNum);
		dest.writeInt(brakesNum);
		dest.writeInt(turnNum);
		dest.writeInt(photoNum);
		dest.writeLong(blockDuration);
		dest.writeDouble(topElevation);
		dest.writeDouble(averageElevation);
		dest.writeDouble(addElevation);
		dest.writeString(totalElevationStr);
		// Replaces a null list with an empty one on this object itself, so the array written
		// always exists.
		if(trackPointDatas == null) {
			trackPointDatas = new ArrayList<TrackPointData>();
		}
		dest.writeParcelableArray(trackPointDatas.toArray(new TrackPointData[trackPointDatas.size()]), 0);
		
		dest.writeString(resourcePath);
		dest.writeString(remoteGpsDatas);
		dest.writeLong(remoteSvrId);
		dest.writeInt(isRemoteUpdateOk?1:0);
		dest.writeInt(sensorStatus);
	}
  	
  	/**
  	 * Rebuilds a track in the same order writeToParcel used.
  	 */
  	public static final Parcelable.Creator<MotionTrack> CREATOR = new Parcelable.Creator<MotionTrack>() {
		@Override
		public MotionTrack createFromParcel(Parcel in) {
			// This class loader is used to unparcel the TrackPointData elements.
			ClassLoader cl = getClass().getClassLoader();
	
			MotionTrack result = new MotionTrack();
			result.id = in.readLong();
			result.thumbUrl = in.readString();
			result.averageColor = in.readString();
			result.startPos = in.readString();
			result.endPos = in.readString();
			result.gpsDataPath = in.readString();
			result.devBssid = in.readString();
			
			result.totalTime = in.readLong();
			result.avgSpeed = in.readInt();
			result.peakSpeed = in.readInt();
			result.totalMileage = in.readInt();
			result.createTime = in.readLong();
			result.isDeleted = in.readInt() == 1;
			result.userId = in.readLong();
			result.score = in.readInt();
			result.accelerationNum = in.readInt();
			result.brakesNum = in.readInt();
			result.turnNum = in.readInt();
			result.photoNum = in.readInt();
			result.blockDuration = in.readLong();
			result.topElevation = in.readDouble();
			result.averageElevation = in.readDouble();
			result.addElevation = in.readDouble();
			result.totalElevationStr = in.readString();
			// readParcelableArray yields Parcelable[], so the elements are copied one by one into
			// a new TrackPointData list rather than cast as an array.
			Parcelable tmp[] = in.readParcelableArray(cl);
			List<Parcelable> list = new ArrayList<Parcelable>();
			list.addAll(Arrays.asList(tmp));
			result.trackPointDatas = new ArrayList<TrackPointData>();
			Object object[] = list.toArray(new TrackPointData[tmp.length]);
			for (Object point : object) {
				result.trackPointDatas.add((TrackPointData) point);
			}
			
			result.resourcePath = in.readString();
			result.remoteGpsDatas = in.readString();
			result.remoteSvrId = in.readLong();
			result.isRemoteUpdateOk = in.readInt() == 1;
			result.sensorStatus = in.readInt();
			return result;
		}
	
		@Override
		public MotionTrack[] newArray(int size) {
			return new MotionTrack[size];
		}
	};
  	
  	/**
  	 * Shallow copy from Object.clone: the point list, points and other references are shared with
  	 * the original. If cloning throws, the error is logged and null is returned.
  	 */
  	@Override
  	public MotionTrack clone() {
  		MotionTrack motionTrack = null;
  		try {
  			motionTrack = (MotionTrack) super.clone();
  		} catch (Exception e) {
  			VLog.e("MotionTrack.clone()", e);
  		}
  		return motionTrack;
  	}

    /**
     * Values for sensorStatus; the field starts at 1, which equals SENSOR_STATUS_OK.
     */
    public static final int SENSOR_STATUS_UNKNOWN = -1;
    public static final int SENSOR_STATUS_NULL = 0;
    public static final int SENSOR_STATUS_OK = 1;
}
