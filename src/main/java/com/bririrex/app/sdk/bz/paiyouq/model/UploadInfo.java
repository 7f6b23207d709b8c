/*
 * Describes one file upload: local and remote paths, resource type, device and related settings.
 * It also sorts resource type codes into groups: the isImageFile, isNormalFile and isVideoFile
 * checks test resType for membership, and getTypePath maps a type code to a path word.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

public class UploadInfo {

    /**
     * Type codes for resType; each group check below tests codes one by one for equality, so a new
     * code belongs to no group until it is added there.
     */
    public static final int RES_TYPE_UNKNOWN = 0;
    public static final int RES_TYPE_IMG     = 1;
    public static final int RES_TYPE_VIDEO   = 2;
    public static final int RES_TYPE_GPS     = 3;
    public static final int RES_TYPE_GPSIMG  = 4;
    public static final int RES_TYPE_DRIVE_COLLECT  = 5;
    public static final int RES_TYPE_AVATAR  = 6;
    public static final int RES_TYPE_DRIVE_NORMAL = 7;//连续驾驶
    public static final int RES_TYPE_LOGS    = 8;//日志
    public static final int RES_TYPE_CAROWNER= 9;//车主
    public static final int RES_TYPE_SPORT   = 16;//运动信息

    public String localPath;
    public String remotePath;

    public String remotePathH265;
    public boolean isH265Video; // 视频是否为H265格式

    public String imageAve;
    public int    resType            = RES_TYPE_UNKNOWN;
    public String deviceUuid;
    public String srcVideoName;
    public long   total             = 0;
    public long   current           = 0;
    public boolean isUploadErr      = false;
    public long     createTime; // 创建时间点
    public long     duration;   // 切片时长
    public String   des            ="";

    public boolean isAllowCompress = Boolean.TRUE.booleanValue();
    public long     compressMaxLenght = 1048576;

    /*在线收藏图片*/
    public boolean isImageFile() {
        // IMG, GPSIMG and AVATAR count as images; the static overload applies the same test to a
        // bare type code and must be kept in step with this one.
        return (resType==RES_TYPE_IMG || resType==RES_TYPE_GPSIMG || resType==RES_TYPE_AVATAR)?true:false;
    }

    /*大文件上传*/
    public boolean isNormalFile() {
        // UNKNOWN is grouped with GPS and DRIVE_COLLECT, so an unset resType is treated as a
        // normal file. DRIVE_NORMAL, LOGS, CAROWNER and SPORT fall into none of the three groups.
        return (resType==RES_TYPE_GPS || resType==RES_TYPE_DRIVE_COLLECT || resType==RES_TYPE_UNKNOWN)?true:false;
    }

    /*在线收藏视频*/
    public boolean isVideoFile() {
        return (resType==RES_TYPE_VIDEO)?true:false;
    }

    public static boolean isImageFile(int resType) {
        return (resType==RES_TYPE_IMG || resType==RES_TYPE_GPSIMG || resType==RES_TYPE_AVATAR)?true:false;
    }

    public static String getTypePath(int resType) {
        switch (resType) {
            case RES_TYPE_VIDEO:
                return "video";
            case RES_TYPE_IMG:
                return "img";
            case RES_TYPE_GPSIMG:
                return "gimg";
            case RES_TYPE_GPS:
                return "gps";
            case RES_TYPE_DRIVE_COLLECT:
                return "drive";
            case RES_TYPE_DRIVE_NORMAL:
                return "normalDrive";
            case RES_TYPE_AVATAR:
                return "avatar";
            case RES_TYPE_CAROWNER:
                return "CarOwnerPic";
            case RES_TYPE_SPORT:
                return "sport";
            case RES_TYPE_LOGS:
                return "logs";
            default:
                // UNKNOWN and any code without a case give "unknow".
                return "unknow";
        }
    }
}
