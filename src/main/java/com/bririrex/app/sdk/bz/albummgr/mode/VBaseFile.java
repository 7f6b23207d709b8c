/*
 * Base model for a media file that exists on the recorder and possibly on the phone, holding its
 * paths, type, album, time and location fields. Subclasses supply deletion, the video check and
 * thumbnail caching. This class builds thumbnail paths from localUrl, maps the type to a short tag
 * and derives a download name for locked videos. Identity is the localUrl within one concrete
 * class, natural ordering puts newer createTime first, and albumsId is read from VAlbum when the
 * object is built, so it reflects whichever fallback album is registered at that moment.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 车机文件基类
 */
public abstract class VBaseFile implements Comparable<VBaseFile> {
    private static String TAG = "VBaseFile";
    /**
     * Size threshold in bytes, paired with the END_TYPE_INVALID_SZIE outcome below.
     */
    public final static int INVALID_FILE_SZIE = 1000; // 1000byte
    /**
     * Values for type; getTpyeTag maps each of these to a letter tag.
     */
    public final static int TYPE_GSENSOR = 0;
    public final static int TYPE_NB = 1;
    public final static int TYPE_SNAPSHOT = 2;
    public final static int TYPE_LOCK = 3;
    public final static int TYPE_OTHER = 4;
    public final static int TYPE_URGENCY = 5;
    public final static int TYPE_NET_DOWN = 6;
    // 结束下载的类型
    public final static int END_TYPE_DOWNLOAD_FINISH = 0;// 下载完毕
    /**
     * Outcome codes for ending a download; END_TYPE_NEED_DOWNLOAD is the only negative one.
     */
    public final static int END_TYPE_NEED_DOWNLOAD = -1;// 还需要下载
    public final static int END_TYPE_SPACE_SMALL = 1;// 空间太小
    public final static int END_TYPE_DOWNLOAD_TIMEOUT = 2;// 下载超时
    public final static int END_TYPE_INVALID_SZIE = 3;// 无效的文件
    public final static int END_TYPE_LOCAL_EXIST = 4;// 本地已经存在
    public final static int END_TYPE_RESOURCE_NULL = 5;// 资源已经为空

    /**
     * Placeholder values held by location, longitude and latitude until real coordinates are
     * assigned.
     */
    public final static String NULL_LOCATION = "////";
    public final static String NULL_LONGITUDE = "00000.00000";
    public final static String NULL_LATITUDE = "0000.00000";
    /** 附加信息 */
    public String metaInfo = "";
    /** 是否缓存到手机中 */
    public boolean isCacheImgByPhone = false;

    /**
     * Thumbnail size in pixels; VImage doubles both dimensions on high-resolution screens.
     */
    public final static int THUMB_WIDTH = 160;
    public final static int THUMB_HEIGHT = 90;

    public int                id;
    public int                storyId       = -1 ;
    public int                section;//车段索引
    /** 相对于手机存储的本地地址(绝对路径+文件名) **/
    public String             localUrl;
    /** 相对于服务器的SDcard的地址(相对地址) **/
    public String             remoteUrl;
    /** 文件名 **/
    public String             name;
    /** 文件的属性 **/
    public int                fileAttr;
    /** 文件类型 @see TYPE_XXX **/
    public int                type          = TYPE_OTHER;
    /** 所属专辑id **/
    public int                albumsId      = VAlbum.getOtherId();
    public String             des           = "";
    public boolean            isNew         = true;
    public boolean            isFave        = false;
    public boolean            isDeleted     = false;
    public boolean            isDownFinish  = false;
    public String             location      = NULL_LOCATION;
    public String             longitude     = NULL_LONGITUDE;
    public String             latitude      = NULL_LATITUDE;
    public long               createTime    = 0;
    /** 该文件的缩略图在本地保存的地址 */
    public String             cacheImgUrl   = "";
    /** 是否锁定 */
    public boolean            isLocked      = false;
    /** 是否需要删除 **/
    public boolean            isNeedDelete    = true;
    
    public boolean isCheck;
    public static final int gpsType = 0;
    //标记是否有轨迹
    public boolean isHasTrack;
    public String datetime;
    //文件体积
    public long fileSize;
    public int downNum;
    
    /**
     * Free-form object for callers, read and written only through setTag and getTag.
     */
    private Object tag;

    public VBaseFile() {

    }

    /**
     * 更新文件的缩略图缓存地址
     */
    public abstract void updateCacheImgUrl();
    
    /** 删除文件 **/
    public abstract boolean delete();

    /**
     * 是否是视频文件
     */
    public abstract boolean isVideoFile();

    /**
     * 创建缩略图的存储地址
     */
    public String createThumbPath(boolean isVehicleThumbnail) {
        // The directory comes from the storage manager for this localUrl, and the file's base name
        // without extension is appended, so localUrl must be set first.
        String path = StorageMgr.getThumbPathByFileLocalUrl(localUrl);
        path += FileUtils.getFileNameNoEx(FileUtils.getFileName(localUrl));
        // Each file has two distinct thumbnail names: "_thumb_phone.JPG" when the flag is true and
        // "_thumb.JPG" otherwise.
        if(isVehicleThumbnail) {
            path += "_thumb_phone.JPG";
        } else {
            path += "_thumb.JPG";
        }
        return path;
    }

    /*
     * 根据type取文件类型tag
     */
    public String getTpyeTag() {
        // Types without a case here, such as TYPE_NET_DOWN, keep the default "O".
        String typeTag = "O";
        switch (type) {
            case TYPE_GSENSOR:
                typeTag = "G";
                break;
            case TYPE_LOCK:
                typeTag = "L";
                break;
            case TYPE_NB:
                typeTag = "N";
                break;
            case TYPE_SNAPSHOT:
                typeTag = "A";
                break;
            case TYPE_OTHER:
                typeTag = "O";
                break;
            case TYPE_URGENCY:
                typeTag = "UE";
                break;
            default:
                break;
        }
        return typeTag;
    }
    
    public static boolean isRearCamFile(String fileName) {
        if(StringUtils.isEmpty(fileName)) {
            return false;
        }
        String upperName = fileName.toUpperCase();
        // After upper-casing, the name counts as rear-camera if it contains any of "_A", "R_",
        // "U_", "B_" or "Q_"; an empty name never does.
        if((!upperName.contains("_A") && !upperName.contains("R_") && !upperName.contains("U_") && !upperName.contains("B_")) && !upperName.contains("Q_")) {
            return false;
        }
        VLog.v(TAG, "this is rear cam file:" + fileName);
        return true;
    }
    
    /*
     * 锁帧取名的下载问题，并添加后置文件
     */
    public String getDownloadName() {
        // Only locked video files get a rewritten name; every other file returns name unchanged.
        if(type == TYPE_LOCK && isVideoFile()) {
            String[] names = this.name.split("_");
            // A name containing "_A" keeps its first three underscore parts and gets "_B" when it
            // has five parts, or "_B_S" when it has six. Other part counts fall through to the
            // rules below.
            if(this.name.contains("_A")) {
                if(names.length == 5) { 
                    return names[0] + "_" + names[1] + "_" + names[2] + "_B." + FileUtils.getFileExtension(this.name);
                } else if(names.length == 6) {
                    return names[0] + "_" + names[1] + "_" + names[2] + "_B_S." + FileUtils.getFileExtension(this.name);
                }
            }
            // Otherwise four parts keep the first three and drop the fourth, and five parts keep
            // three and add "_S". Each time the extension is reattached after a ".".
            if(names.length == 4) { 
                return names[0] + "_" + names[1] + "_" + names[2] + "." + FileUtils.getFileExtension(this.name);
            } else if(names.length == 5) {
                return names[0] + "_" + names[1] + "_" + names[2] + "_S." + FileUtils.getFileExtension(this.name);
            }
        }
        return this.name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes localUrl only, matching equals, so two objects for the same local path are one
        // entry in sets and maps.
        result = prime * result + ((localUrl == null) ? 0 : localUrl.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an image and an object of another subclass with
        // the same localUrl are never equal.
        if (getClass() != obj.getClass())
            return false;
        VBaseFile other = (VBaseFile)obj;
        if (localUrl == null) {
            if (other.localUrl != null)
                return false;
        } else if ( !localUrl.equals(other.localUrl))
            return false;
        return true;
    }

    /**
     * @param tag
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * @return the tag
     */
    public Object getTag() {
        return tag;
    }
    
    @Override
    public int compareTo(VBaseFile another) {
        // Orders by createTime descending: a newer file compares as smaller and sorts first, and
        // equal times compare as 0.
        if(another.createTime > createTime) {
            return 1;
        } else if(another.createTime == createTime) {
            return 0;
        }
        return -1;
    }
    
}
