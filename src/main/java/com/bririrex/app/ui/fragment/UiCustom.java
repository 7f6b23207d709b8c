/*
 * Holds integer IDs for device setting items as instance fields, so reading them needs an
 * instance. The values fall into three blocks that share the upper 16 bits (0x0001, 0x0002,
 * 0x0003) and count upward in the lower 16 bits.
 */
package com.bririrex.app.ui.fragment;

/**
 * 定制界面相关
 */
public class UiCustom {
    public int SET_USE_PWD_ID=0x00010001;
    public int SET_CAMERA_BIND_ID=0x00010002;
    public int SET_SPEAK_ID=0x00010003;
    public int SET_AUTO_REC_ID=0x00010004;
    public int SET_REC_SIZE_ID=0x00010006;
    
    public int SET_TV_MODE_ID=0x00020001;
    public int SET_GSENSOR_ID=0x00020002;
    public int SET_REC_SPLIT_TIME_ID=0x00020003;
    public int SET_RESET_FACTORY_ID=0x00020004;
    
    public int SET_MIC_ID=0x00030001;
    public int SET_MOTION_DET_ID=0x00030002;
    public int SET_DATE_IMPRINT_ID=0x00030003; //时间戳
    public int SET_WDR_ID=0x00030004; //宽动态
    public int SET_CAPTURE_SIZE_ID=0x00030005;  //拍照分辨率
	public int SET_LIVE_SIZE_ID=0x00030006;  //平台直播分辨率
}
