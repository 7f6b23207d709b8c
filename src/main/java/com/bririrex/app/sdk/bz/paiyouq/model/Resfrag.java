/*
 * Holds one story: its author, text, counters, media list, optional motion track and child
 * stories, on top of the position and cover fields inherited from ResLocation. A story can be made
 * from a plain ResLocation through createFragByResLocation, copied shallowly with copyToOther or
 * clone, and passed between Android components through writeToParcel and CREATOR, which must
 * handle fields in exactly the same order. The JsonIgnore getters derive a share cover, share
 * title, trimmed description and web link from whichever of track, media list or remoteLink is
 * present, and compareTo sorts stories newest first by commitDate.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 片段
 * 
 * @ClassName: Resfrag
 */
public class Resfrag extends ResLocation implements Comparable<Resfrag>, Parcelable, Cloneable {
    private static final long         serialVersionUID      = -697483427670199416L;
    /**
     * The two _ID constants are compared with storyShowType (getShareCover uses
     * STROY_TYPE_REPORT_ID), while the constants after them form a separate set of state codes, so
     * the shared values 2 and 3 only mean something together with the field they are checked
     * against.
     */
    public static final int           STROY_TYPE_REPORT_ID  = 2; //轨迹
    public static final int           STROY_TYPE_2K_ID      = 3; //2K命令
    public static final int           STROY_HEALTH          = 1; //健康(包含轨迹故事、普通故事)
    public static final int           STROY_REPORT          = 2; //举报
    public static final int           STROY_FORBIDDEN       = 3; //禁封
    public static final int           STROY_DRAFT           = 6; //草稿
    public static final int           STROY_AUDIT           = 7; //待审核
    public static final int           STROY_COLLECTING      = 8; //审核中
    public static final int           STROY_APPLY_OVER_TIME = 9; //审核超时
    public static final int           STROY_AUDIT_REJECT    = 10;    //审核不通过
                                      
    /**
     * copyToOther and clone pass this same User instance along rather than a copy, and it is
     * parcelled as a nested Parcelable.
     */
    public User                       user;                
    public String                     title                 = "";
    public String                     des;
    public String                     activeReason;                //敏感词
                                      
    public long                       favCount;            //点赞数
    public long                       enshrineCount;       //收藏数
    public long                       commentCount;        //评论数
    public long                       viewedCount;          //浏览数 
    
    public int                        weight;
    public int                        typeId;             //故事分类（轨迹故事、故事）
    public String                     adLink;             //广告链接
                                      
    /**
     * Starts as an empty list; writeToParcel replaces a null list with an empty one before
     * writing, and getShareCover reads its first element when the story has no track and is not of
     * the STROY_TYPE_REPORT_ID show type.
     */
    public List<ResObj>               resobjs               = new ArrayList<ResObj>();
    public MotionTrack                track;
    public long                       commitDate;
    public String                     remoteLink;          // resfrag接口给定的资源路径
    /**
     * These booleans are parcelled with writeValue as boxed Boolean objects and unboxed by the
     * Boolean casts in CREATOR, so the writer and the reader must keep using the same value form.
     */
    public boolean                    favByMe               = false;
    public boolean                    enshrineByMe          = false;
    /**
     * Left out of Jackson serialization, but still copied by copyToOther and carried through the
     * Parcel, so the flag survives passing between components though not a JSON round trip.
     */
    @JsonIgnore
    public boolean                    isDeleted             = false;   //前端对故事是否被删除进行标志

    public String                     location              = "";
    // 权限公开：0，不公开：1
    public int                        permissionType        = 0;
    @JsonIgnore
    public long                       trackFileSize;
                                      
    public long                       parentStoryId;    //父故事id
    public List<Resfrag>              childStorys;      //子故事
    public long                       showViewedCount;  //显示的已浏览数量

    public int                        status                = 1;//0 垃圾状态 1 有效状态（已发布）（公开 不公开） 2 设为私密  3 待发布（草稿）
                                      
    public TrafficEvent               trafficEvt;
                                      
    /**
     * Returns the argument itself when it already is a Resfrag, so no copy is made and changes to
     * the result show on the input. Otherwise a new Resfrag receives only the id, cover, colour,
     * coordinates, gpsType, storyShowType and contentType, plus a fresh empty media list; every
     * other field keeps its declared default.
     */
    public static Resfrag createFragByResLocation(ResLocation resLocation) {
        if (resLocation instanceof Resfrag) {
            return (Resfrag) resLocation;
        }

        Resfrag fragNew = new Resfrag();
        fragNew.id = resLocation.id;
        fragNew.coverPath = resLocation.coverPath;
        fragNew.averageColor = resLocation.averageColor;
        fragNew.latitude = resLocation.latitude;
        fragNew.longitude = resLocation.longitude;
        fragNew.gpsType = resLocation.gpsType;
        fragNew.storyShowType = resLocation.storyShowType;
        fragNew.contentType = resLocation.contentType;
        fragNew.resobjs = new ArrayList<ResObj>();
        return fragNew;
    }

    /**
     * 用来去除字符串中开始和结尾的"\n"换行符，和" "空格
     * 
     * @param str
     * @return
     */
    private String removeNewline(String str) {
        // Trims carriage returns, line feeds and spaces from both ends, but not tabs: i walks back
        // from the last character, then j walks forward while staying below i, and substring(j, i
        // + 1) keeps the span between them. For a newline, a space, "hi", a space and a carriage
        // return (length 6), i stops at 3 and j at 2, giving "hi". Input for which
        // StringUtils.isEmpty is true comes back unchanged.
        String temp = str;
        if (!StringUtils.isEmpty(temp)) {
            int i = temp.length() - 1;
            int j = 0;
            for (; (temp.charAt(i) == '\r' || temp.charAt(i) == '\n' || temp.charAt(i) == ' ')
                && i > 0; i--) {

            }
            for (; (temp.charAt(j) == '\r' || temp.charAt(j) == '\n' || temp.charAt(j) == ' ')
                && (i > j); j++) {
            }

            temp = temp.substring(j, i + 1);
        }
        return temp;
    }

    /**
     * 清除id字段
     */
    public Resfrag cleanLocalIds() {
        // Resets the ids of this story, its track, every track point and every media item to -1 in
        // place and returns this for chaining; child stories are not touched.
        this.id = -1;

        // track
        if (this.track != null) {
            this.track.id = -1;
            if (this.track.trackPointDatas != null) {
                for (TrackPointData tpD : this.track.trackPointDatas) {
                    tpD.id = -1;
                }
            }
        }
        // resobjs
        if (this.resobjs != null) {
            for (ResObj resObj : this.resobjs) {
                resObj.id = -1;
            }
        }

        return this;
    }

    /**
     * 拷贝自身到另一个对象中
     * 
     * @param newObj
     */
    public void copyToOther(Resfrag newObj) {
        // Shallow copy into an existing object: every field declared here plus the inherited id,
        // coverPath, averageColor, latitude, longitude, gpsType, storyShowType and contentType are
        // assigned, but resobjs, childStorys, track, user and trafficEvt are shared references, so
        // editing those lists or objects through newObj also changes this story.
        newObj.id = id;
        newObj.user = user;

        newObj.title = title;
        newObj.des = des;

        newObj.favCount = favCount;
        newObj.enshrineCount = enshrineCount;
        newObj.commentCount = commentCount;
        newObj.viewedCount = viewedCount;

        newObj.weight = weight;
        newObj.typeId = typeId;
		newObj.adLink = adLink;

		newObj.coverPath = coverPath;
		newObj.averageColor = averageColor;
        newObj.latitude = latitude;
        newObj.longitude = longitude;
        newObj.gpsType = gpsType;

        newObj.resobjs = resobjs;
        newObj.track = track;

        newObj.commitDate = commitDate;
        newObj.remoteLink = remoteLink;
        newObj.favByMe = favByMe;
        newObj.enshrineByMe = enshrineByMe;

        newObj.location = location;
        newObj.isDeleted = isDeleted;
        newObj.trackFileSize = trackFileSize;
        newObj.storyShowType = storyShowType;
        newObj.parentStoryId = parentStoryId;
        newObj.childStorys = childStorys;
        newObj.showViewedCount = showViewedCount;

        newObj.contentType = contentType;
        newObj.status = status;
        newObj.activeReason = activeReason;
        newObj.permissionType = permissionType;
        newObj.trafficEvt = trafficEvt;
    }
    
    // 通过轨迹点对象查找其所在的影像对象
    public ResObj getResObjByTrackPoint(TrackPointData tpData) {
        // Returns the first media item whose name equals the point's imgName ignoring case, or
        // null when the list is null or nothing matches.
        if (resobjs == null) {
            return null;
        }
        for (ResObj ro : resobjs) {
            if (ro.name.equalsIgnoreCase(tpData.imgName)) {
                return ro;
            }
        }
        return null;
    }

    // 分享封面
    @JsonIgnore
    public String getShareCover() {
        // Picks the cover in a fixed order: a story whose storyShowType is STROY_TYPE_REPORT_ID
        // uses coverPath; otherwise a story with a track uses the track's thumbUrl; otherwise the
        // first media item gives its thumbPath when its type is 2 and its remotePath for any other
        // type.
        if (storyShowType == Resfrag.STROY_TYPE_REPORT_ID) {
            return coverPath;
        }

        if (track != null) {
            return track.thumbUrl;
        }

        ResObj obj = resobjs.get(0);
        if (obj.type == 2) {
            return obj.thumbPath;
        }
        return obj.remotePath;
    }

    // 分享标题
    @JsonIgnore
    public String getShareTitle() {
        // Stories with a track are titled by their location text; others by title.
        if (track != null) {
            return location;
        }
        return title;
    }

    // 前端所有显示故事描述的地方都要用这个 属性
    @JsonIgnore
    public String getShowDes() {
        return removeNewline(des);
    }

    @JsonIgnore
    public String getWebLink() {
        // Returns null for a story that has no remoteLink. The BelteTix and Youmera app modes join
        // the link to the share server prefix, and all other modes use the general server prefix.
        if (isLocalResFrag()) {
            return null;
        }
        if (GlobalConfig.APP_MODE.BelteTix.equals(GlobalConfig.appMode)
            || GlobalConfig.APP_MODE.Youmera.equals(GlobalConfig.appMode)) {
            return ServerApiPre.SERVER_URL_SHARE + remoteLink;
        }
        return ServerApiPre.SERVER_URL_PRE + remoteLink;
    }

    // 内容是否完好
    @JsonIgnore
    public boolean isDataOk() {
        // True when at least one content source exists: a non-empty media list, a track, or a
        // non-empty child list. A story with a null media list, no track and an empty child list
        // gives false.
        boolean ok = (resobjs != null && !resobjs.isEmpty())
                     || track != null
                     || !(childStorys == null || childStorys.isEmpty());
        return ok;
    }

    // 收藏数大于0則表示已收藏
    @JsonIgnore
    public boolean isEnshrine() {
        // Depends only on the total count, so it returns true for any story with a positive
        // enshrineCount, whatever enshrineByMe holds.
        return enshrineCount > 0;
    }
    
    @JsonIgnore
    public boolean isLocalResFrag() {
        // getWebLink relies on this to return null for stories without a remoteLink.
        return StringUtils.isEmpty(remoteLink);
    }

    @Override
    public String toString() {
        return "Resfrag [id=" + id + ", user=" + user + ", title=" + title + ", des=" + des
               + ", favCount=" + favCount + ", enshrineCount=" + enshrineCount + ", commentCount="
               + commentCount + ", resobjs=" + resobjs + ", track=" + track + ", commitDate="
               + commitDate + ", remoteLink=" + remoteLink + ", favByMe=" + favByMe
               + ", enshrineByMe=" + enshrineByMe + ", isDeleted=" + isDeleted + ", location="
               + location + ",childStorys=" + childStorys + "]";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    public static final Parcelable.Creator<Resfrag> CREATOR = new Parcelable.Creator<Resfrag>() {
                                                                public Resfrag createFromParcel(
                                                                                                Parcel source) {
                                                                    // The creator's own class loader is passed to every
                                                                    // nested Parcelable and value read below.
                                                                    ClassLoader loader = getClass().getClassLoader();

                                                                    Resfrag obj = new Resfrag();
                                                                    obj.id = source.readLong();
                                                                    obj.user = source.readParcelable(loader);

                                                                    obj.title = source.readString();
                                                                    obj.des = source.readString();
                                                                    obj.activeReason = source.readString();

                                                                    obj.favCount = source.readLong();
                                                                    obj.enshrineCount = source.readLong();
                                                                    obj.commentCount = source.readLong();
                                                                    obj.viewedCount = source.readLong();

                                                                    obj.weight = source.readInt();
                                                                    obj.typeId = source.readInt();
                                                                    obj.adLink = source.readString();

                                                                    obj.coverPath = source.readString();
						            				                obj.averageColor = source.readString();
                                                                    obj.latitude = source.readDouble();
                                                                    obj.longitude = source.readDouble();
                                                                    obj.gpsType = source.readInt();

                                                                    // readParcelableArray returns a Parcelable[], which
                                                                    // cannot be cast to ResObj[]; toArray with a
                                                                    // ResObj[] of the same length converts the element
                                                                    // type, and the new ArrayList gives a list that can
                                                                    // grow.
                                                                    Parcelable[] tempA = source.readParcelableArray(loader);
                                                                    List<ResObj> resobjs = new ArrayList<ResObj>();
                                                                    resobjs.addAll(Arrays.asList(Arrays.asList(tempA).toArray(new ResObj[tempA.length])));
                                                                    obj.resobjs = resobjs;

                                                                    obj.track = source.readParcelable(loader);
                                                                    obj.commitDate = source.readLong();
                                                                    obj.remoteLink = source.readString();
                                                                    obj.favByMe = (Boolean) source.readValue(loader);
                                                                    obj.enshrineByMe = (Boolean) source.readValue(loader);

                                                                    obj.location = source.readString();

                                                                    obj.isDeleted = (Boolean) source.readValue(loader);

                                                                    obj.trackFileSize = source.readLong();

                                                                    obj.contentType = source.readInt();
                                                                    obj.storyShowType = source.readInt();
                                                                    obj.parentStoryId = source.readLong();

                                                                    // Read the same way as the media list; since
                                                                    // writeToParcel writes an empty array for a null
                                                                    // list, childStorys is never null after
                                                                    // unparcelling.
                                                                    Parcelable[] tempChA = source.readParcelableArray(loader);
                                                                    List<Resfrag> childs = new ArrayList<Resfrag>();
                                                                    childs.addAll(Arrays.asList(Arrays.asList(tempChA).toArray(new Resfrag[tempChA.length])));
                                                                    obj.childStorys = childs;

                                                                    obj.showViewedCount = source.readLong();

                                                                    obj.status = source.readInt();

                                                                    obj.trafficEvt = source.readParcelable(loader);
                                                                    return obj;
                                                                }

                                                                public Resfrag[] newArray(int size) {
                                                                    return new Resfrag[size];
                                                                }
                                                                };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeParcelable(user, 0);

        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(activeReason);

        dest.writeLong(favCount);
        dest.writeLong(enshrineCount);
        dest.writeLong(commentCount);
        dest.writeLong(viewedCount);

        dest.writeInt(weight);
        dest.writeInt(typeId);
        dest.writeString(adLink);

        dest.writeString(coverPath);
		dest.writeString(averageColor);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(gpsType);

        // Replacing a null list here changes this object as a side effect of parcelling and
        // ensures the reader always finds an array.
        if (resobjs == null)
            resobjs = new ArrayList<ResObj>();

        ResObj[] tempA = new ResObj[resobjs.size()];
        resobjs.toArray(tempA);

        dest.writeParcelableArray(tempA, 0);
        dest.writeParcelable(track, 0);
        dest.writeLong(commitDate);
        dest.writeString(remoteLink);
        dest.writeValue(favByMe);
        dest.writeValue(enshrineByMe);
        dest.writeString(location);

        dest.writeValue(isDeleted);

        dest.writeLong(trackFileSize);

        dest.writeInt(contentType);
        dest.writeInt(storyShowType);
        dest.writeLong(parentStoryId);

        if (childStorys == null)
            childStorys = new ArrayList<Resfrag>();
        Resfrag[] tempChA = new Resfrag[childStorys.size()];
        childStorys.toArray(tempChA);

        dest.writeParcelableArray(tempChA, 0);
        dest.writeLong(showViewedCount);

        dest.writeInt(status);

        dest.writeParcelable(trafficEvt, 0);
    }

    @Override
    public Resfrag clone() {
        // super.clone gives a field-by-field copy; only the track is cloned deeply, so the clone
        // shares resobjs, childStorys, user and trafficEvt with the original.
        Resfrag clonedObj = null;
        try {
            clonedObj = (Resfrag) super.clone();
            // 影像资源无clone判断

            // track
            if (track != null) {
                clonedObj.track = track.clone();
            }

        } catch (Exception e) {
            VLog.e("Resfrag.clone()", e);
        }
        // If cloning throws, the exception is logged and the original instance itself is returned,
        // so callers cannot assume they got a separate object.
        return clonedObj == null ? this : clonedObj;
    }

    @Override
    public int compareTo(Resfrag another) {
        int result = 0;
        // Larger commitDate sorts first: with commitDate 200 against 100 the difference 100 is
        // positive and the result is -1, so sorted lists run newest first; equal dates give 0.
        long i_temp = commitDate - another.commitDate;
        if (i_temp > 0) {
            result = -1;
        } else if (i_temp < 0) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }
}
