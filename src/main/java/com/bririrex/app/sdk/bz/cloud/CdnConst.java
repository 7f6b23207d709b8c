package com.bririrex.app.sdk.bz.cloud;

/**
 * @ClassName: CdnConst 
 * @Description: CDN 类型常量
 */

public class CdnConst {
    
    /** 媒体数据*/
    public static final String DATA = "data";
    
    /** 媒体视频*/
    public static final String VIDEO = "video";
    
    /** 图像*/
    public static final String IMG = "img";
}
