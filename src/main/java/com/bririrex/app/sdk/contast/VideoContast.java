/*
 * Holds fixed strings and numbers for video playback and file handling: URL scheme prefixes,
 * thumbnail and small-video file suffixes, child-camera file name markers, size and buffer
 * constants, and a changeable stream data port.
 */
package com.bririrex.app.sdk.contast;

/**
 * 视频相关常量
 *
 */
public class VideoContast {
    public static final String PROL_TYPE_FILE = "file://";
    public static final String PROL_TYPE_DEVICE = "device://";
    public static final String PROTOL_PRE = "rtsp://";
    public static final String PROTOL_SUFF = ":8554/camera";
    public static final String PLAY_CACHE_PRE = "cache:/sdcard/download.mp4:" + PROTOL_PRE;

    public static final int DEV_TYPE_NORMAL = 0;
    public static final int DEV_TYPE_IPCAM = 1;

    /**
     * 缩略图后缀
     */
    public static final String IMG_THUMB_SUF = "_T.jpg";
    /**
     * 视频后缀:S表示小视频
     */
    public static final String SMALLL_VIDEO_SUFFIX = "_S";
    /**
     * 图片缩略图文件名设置
     */
    public static final String IMG_THUMB_SUFF = "_thumb.JPG";
    public static final String IMG_THUMB_SUFF_BY_PHONE = "_thumb_phone.JPG";
    public static final String IMG_THUMB_PROCESS = ".process";
    public static final String VIDEO_PROCESS_THUMB_SUFF = ".process.mp4";

    public static final String THUMB_ZIP_SUF = ".tar";
    public static final String THUMB_TAR_GZ_SUF = ".tar.gz";

    /**
     * Equals SMALLL_VIDEO_SUFFIX followed by ".mp4".
     */
    public static final String VIDEO_LOW_SUFF = "_S.mp4";

    /**
     * X2P子摄像头文件名前后缀
     */
    public static final String X2P_CHILD_CAMERA_PRE1 = "R_";
    public static final String X2P_CHILD_CAMERA_PRE2 = "U_";
    public static final String X2P_CHILD_CAMERA_PRE3 = "B_";
    public static final String X2P_CHILD_CAMERA_PRE4 = "Q_";
    public static final String X2P_CHILD_CAMERA_SUFF = "_A";

    /**
     * 文件大小
     */
    public static final long IMG_SIZE    = 921600L;
    public static final long BVIDEO_SIZE = 8192000L;
    public static final long SVIDEO_SIZE = 1228800L;
    public static final long GWARN_SIZE = 9113600L;
    /**
     * 帧率
     */
    public static final int FRAME_FRE = 33;
    /**
     * 设置超时时间
     */
    public static final int TCP_TIME_OUT = 60000;

    /**
     * 视频缓存大小
     */
    public static final int VIDEO_DIRECT_DATA_BUF_SIZE = 1024 * 32;
    /**
     * Both buffers are 1024 × 32 = 32768 bytes.
     */
    public static final int VIDEO_DATA_DECODER_BUF_SIZE = 1024 * 32;

    /**
     * 视频流数据端口
     */
    public static int avDataPort = 6200;
}
