/*
 * Constants shared by the watermark model. They give the 1080x1920 design space that initData
 * scales from, the "#" separator for config strings, type codes compared with the elements' type
 * fields, and name prefixes.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

public class WaterConstant {
    public static final String WATERMARK_FILENAME     = "watermarkJSON.txt";
    public static final String TEST_H254VIDEO         = "h265.mp4";
    public static final int TYPE_TEXT_IMAGE=0;//类型-配置说明起始文本和图标
    public static final int TYPE_COMPRASS=1;//类型-配置说明角度和方向图标
    public static final int TYPE_COMPRASS_INTERVAL=2;//类型-配置说明分区文本和分区图标等
    // 0-1080, 1-1920
    public static final int    SCREENW          = 1080;
    public static final int    SCREENH          = 1920;
    /**
     * Passed to String.split as a regex; "#" has no special meaning there, so it splits literally.
     */
    public static final String SPLITE           = "#";	

    public static final String F_SHRINK = "f_shrink_";

    public static final String F_NETWORK= "f_network_";
    
    public static final String F_VIDEO = "f_video_";

    public static final String F_SPORT = "f_sport_";
    
    public static final String F_SHARE = "f_share_";

    
    
}
