/*
 * Integer codes 0 through 4 for what is shared: picture, video, track, report or activity.
 */
package com.bririrex.app.sdk.contast;

public class ShareTypeConstant {
    
    /**
     * 分享图片
     */
    public static final int SHARE_TYPE_PIC = 0;
    /**
     * 分享视频
     */
    public static final int SHARE_TYPE_VIDEO = 1;
    /**
     * 分享轨迹
     */
    public static final int SHARE_TYPE_TRACK = 2;
    /**
     * 分享报告
     */
    public static final int SHARE_TYPE_REPORT = 3;
    /**
     * 分享活动
     */
    public static final int SHARE_TYPE_ACTIVE = 4;


}
