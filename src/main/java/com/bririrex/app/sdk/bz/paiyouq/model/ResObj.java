/*
 * Describes one image or video resource (local and remote paths, timing, quality, description and
 * position) for Parcelable passing, Java serialization and Jackson JSON. The static factories
 * build one from a VBaseFile or an image path, and both route coordinates through formatLocation.
 * That method stores them as numbers and as a location string shaped "[city@]a////b". getAddress,
 * getShortAdress and getLatLng later parse that string back, splitting on "@" for the city part
 * and on "////" for the two coordinates. writeToParcel and CREATOR must list the same fields in
 * the same order, while isH265Video and resourcePathLocal are left out of the parcel and come back
 * as defaults.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;

/**
 * <p/>
 * 汽友圈中的资源
 */
public class ResObj implements Parcelable, Serializable, Cloneable {
    private static final long serialVersionUID = 1568613400197728872L;

    public static final String RESOLUTION_MID       = "720P";

    public static final String RESOLUTION_HD        = "1080P";

    public static final String RESOLUTION_UHD        = "1440P";

    /**
     * The quality used when none is set; the numbered levels run upward from 1.
     */
    public static final int QUALITY_DEFUALT = 0;
    /** 低清晰度 */
    public static final int QUALITY_LOW   = 1;
    /** 中清晰度 */
    public static final int QUALITY_MID   = 2;
    /** 高清晰度 */
    public static final int QUALITY_HD    = 3;

    public static final int QUALITY_UHD   = 4;

    public static final int QUALITY_1296P = 5;

    public static final int QUALITY_1600P = 6;
    /** 云端视频地址 */
    public String                remotePath;

    public String                remotePathH265;

    public boolean isH265Video;

    /** 本地日志地址 */
    public String localPath;

    public String name;

    /**
     * The factories set 1 for images and 2 for videos.
     */
    public int                   type;
    /** 事件发生时间 */
    public long                  occurrenceTime;
    /** 日志质量 */
    public int                   quality = QUALITY_DEFUALT;

    /**
     * Defaults to true and crosses the parcel as 1 or 0.
     */
    public boolean               isCompressed = true;
    /** 分辨率字符串 */
    @JsonIgnore
    public String                resWidth;
    /**
     * Both resolution strings are excluded from JSON and are not written to the parcel.
     */
    @JsonIgnore
    public String resHeight;
    /** 视频描述 */
    public String des;
    /** 创建日志的时间  即视频开始时间 */
    public long                  createTime;
    /** 创建日志的位置  即视频地理位置 */
    public String location;
    /** 缩列图本地地址 */
    public String thumbPath;
    /** 视频时长 */
    public long                  duration;

    public int templateType;
    public String               resourcePath;
    @JsonIgnore
    public String resourcePathLocal;
    /** id*/
    public long id = -1;
    // -- VLatlng --//

    @JsonIgnore
    public double longitude;
    /**
     * Both coordinates are kept out of Jackson output, so apart from gpsType the JSON form carries
     * position only inside the location string.
     */
    @JsonIgnore
    public double latitude;
    /** gps坐标类型 */
    public int gpsType = 0;
    public String averageColor;

    // 复制BASE 文件，外部创建的时候需要修改
    public static ResObj copyFromBaseFile(VBaseFile file) {
        // Copies the name, path, creation time, type and description from a VBaseFile, always with
        // gpsType 0. A file location exactly equal to "////" is dropped as the city; any other
        // value becomes the city prefix, so a location "X" yields "X@a////b". The type is first
        // copied, then replaced with 1 for a VImage, or with 2 plus duration and thumbnail for a
        // VVideo. Other subclasses keep file.type and get no thumbnail.
        ResObj resLog = new ResObj();
        resLog.name = file.name;
        resLog.localPath = file.localUrl;
        String fileName = FileUtils.getFileName(resLog.localPath);
        // The H.265 flag depends only on the file name taken from localUrl.
        resLog.isH265Video = SportUtils.isH265VideoFile(fileName);
        resLog.createTime = file.createTime;
        if("////".equals(file.location)){
            formatLocation(resLog, null, new VLatLng(file.latitude, file.longitude, 0));
        }else{
            VLatLng vLatLng = new VLatLng(file.latitude, file.longitude, 0);
            formatLocation(resLog,file.location, vLatLng);
        }
        resLog.type = file.type;
        resLog.des = file.des;
        if (file instanceof VImage) {
            resLog.type = 1;
            resLog.duration = 0;
        }else if(file instanceof VVideo){
            resLog.type=2;
            VVideo vVideo=(VVideo)file;
            resLog.duration = vVideo.duration;
            resLog.thumbPath = vVideo.getThumbImg();
        }
        return resLog;
    }

    // 根据图片路径创建资源
    public static ResObj copyFromImagePath(String picturePath, JpegGpsInfo jpegGpsInfo, long date) {
        ResObj resLog = new ResObj();
        resLog.name = FileUtils.getFileName(picturePath);
        resLog.createTime = date;

        resLog.localPath = picturePath;

        resLog.type = 1;
        resLog.des = "";
        if(jpegGpsInfo == null){
            formatLocation(resLog, null, new VLatLng("0000.00000","00000.00000",0));
        }else {
            formatLocation(resLog, null, new VLatLng(jpegGpsInfo.latitude, jpegGpsInfo.longitude, jpegGpsInfo.gpsType));
        }
        return resLog;
    }

    /**
     * Does nothing when resLog or latLng is null, leaving location and the coordinates untouched.
     * Otherwise PositionUtil.format turns the pair into two strings joined by "////", and a
     * non-null city is put in front with "@". A city therefore gives "city@a////b" and null gives
     * "a////b". The numeric fields and gpsType are copied as well.
     */
    public static void formatLocation(ResObj resLog, String city, VLatLng latLng) {
        String location = null;
        if(resLog != null && latLng != null) {
            String[] values = PositionUtil.format(new double[]{latLng.latitude, latLng.longitude}, null);
            location = values[0]+"////"+values[1];
            if(city != null){
                location = city+"@"+location;
            }
            resLog.location =  location;
            resLog.latitude = latLng.latitude;
            resLog.longitude = latLng.longitude;
            resLog.gpsType = latLng.gpsType;
        }
    }

    @JsonIgnore
    public String getAddress() {
        // A null location and one without a city both yield an empty string, never null.
        if(location ==null){
            return "";
        }
        if(location.contains("@")){
            // Only the text before the first "@" is handed to VLocationInfo.
            return new VLocationInfo(location.split("@")[0]).getShortPosition();
        }
        return "";
    }

    /**
     * Returns null for a null or empty location. The part after "@" (or the whole string when
     * there is no "@") is split on "////". With exactly two pieces, as with "c@a////b" giving "a"
     * and "b", the VLatLng is built from those strings with the stored gpsType. Otherwise it comes
     * from the numeric latitude and longitude fields.
     */
    @JsonIgnore
    public VLatLng getLatLng() {
        if(StringUtils.isEmpty(location)){
            return null;
        }
        String[] latlngArr = null;
        if( location.contains("@")){
            latlngArr = location.split("@")[1].split("////");
        }else{
            latlngArr = location.split("////");
        }
        VLatLng latLng = new VLatLng(latitude, longitude, gpsType);
        if(latlngArr.length == 2) {
            latLng = new VLatLng(latlngArr[0], latlngArr[1],gpsType);
        }
        return  latLng;
    }
    /**
     * Parses the same way as getAddress but delegates to VLocationInfo.getShortAdress with
     * minLevel and def. A null or city-less location returns "" without using def.
     */
    @JsonIgnore
    public String getShortAdress(int minLevel, String def) {
        if(location == null){
            return "";
        }
        if(location.contains("@")){
            return new VLocationInfo(location.split("@")[0]).getShortAdress(minLevel, def);
        }
        return "";
    }

    @Override
    public String toString() {
        return "ResObj{" +
                "id=" + id +
                ", remotePath='" + remotePath + '\'' +
                ", averageColor='" + averageColor + '\'' +
                ", localPath='" + localPath + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", quality=" + quality +
                ", isCompressed=" + isCompressed +
                ", location='" + location + '\'' +
                ", createTime=" + createTime +
                ", des='" + des + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", duration=" + duration +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", gpsType=" + gpsType +
                '}';
    }

    // -- Parcelable --//

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes twenty values. CREATOR must read each one back with the same type and at the same
     * position, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(id);
        dest.writeString(remotePath);
        dest.writeString(remotePathH265);
        dest.writeString(localPath);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(location);
        dest.writeString(des);
        dest.writeLong(createTime);
        dest.writeInt(gpsType);
        dest.writeString(thumbPath);
        dest.writeLong(duration);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(averageColor);
        dest.writeInt(quality);
        // A boolean has no direct write here, so it is stored as 1 or 0.
        dest.writeInt(isCompressed?1:0);
        dest.writeString(resourcePath);
        dest.writeLong(occurrenceTime);
        dest.writeInt(templateType);
    }

    public static final Parcelable.Creator<ResObj> CREATOR = new Parcelable.Creator<ResObj>()
                                                            {
                                                                @Override
                                                                public ResObj createFromParcel(Parcel source)
                                                                {
                                                                    // Reads in writeToParcel order; isCompressed is true
                                                                    // only for a stored 1.
                                                                    ResObj resObj = new ResObj();
                                                                    resObj.id = source.readLong();
                                                                    resObj.remotePath = source.readString();
                                                                    resObj.remotePathH265 = source.readString();
                                                                    resObj.localPath = source.readString();
                                                                    resObj.name = source.readString();
                                                                    resObj.type = source.readInt();
                                                                    resObj.location = source.readString();
                                                                    resObj.des = source.readString();
                                                                    resObj.createTime = source.readLong();
                                                                    resObj.gpsType = source.readInt();
                                                                    resObj.thumbPath = source.readString();
                                                                    resObj.duration = source.readLong();
                                                                    resObj.latitude = source.readDouble();
                                                                    resObj.longitude = source.readDouble();
                                                                    resObj.averageColor = source.readString();
                                                                    resObj.quality = source.readInt();
                                                                    resObj.isCompressed=source.readInt()==1?true:false;
                                                                    resObj.resourcePath = source.readString();
                                                                    resObj.occurrenceTime = source.readLong();
                                                                    resObj.templateType = source.readInt();
                                                                    return resObj;
                                                                }

                                                                @Override
                                                                public ResObj[] newArray(int size)
                                                                {
                                                                    return new ResObj[size];
                                                                }
                                                            };
    /**
     * Makes a shallow copy through Object.clone. That is enough because every field is a primitive
     * or an immutable String. If cloning throws, the error is logged and this same instance is
     * returned, so callers must not count on getting a distinct object.
     */
    @Override
    public ResObj clone() {
        ResObj resObj = null;
        try{
            resObj = (ResObj) super.clone();
        }catch(Exception e){
            VLog.e("ResObj.clone()",e);
        }
        return resObj==null?this:resObj;
    }

}
