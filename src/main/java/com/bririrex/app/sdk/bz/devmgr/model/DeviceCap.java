/*
 * Plain data holder for a device's stream, audio and network capabilities, with int constants
 * naming the values its fields take. Callers read and write the public fields directly. The
 * defaults select the small stream at 30 frames per second and a live mode of -1. WiFi mode,
 * network type and network mode start at 0, which matches none of their named constants. toString
 * joins the fields into one line for logging.
 */
package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * 白牌机会增加的一些能力，比如支持熄火录像+低码率持续录像的功能的机器可以在这里定义一些结构体
 *
 */
public class DeviceCap {

    /**
     * NA and B_STREAM are both 0, while curStreamType starts at S_STREAM, which is 1.
     */
    public final static int NA=0,B_STREAM = 0,S_STREAM = 1;
    // 分辨率
    public String resolutionRatio;
    // 码率
    public int bitRate;
    // 帧率
    public int frameRate = FRAME_30;
    // 音频采样率
    public int audioSampleRate;
    // 音频编码格式
    public String audioType;
    // 拉流码流类型：大码流，小码流
    public int curStreamType = S_STREAM;
    // 当前直播码率下的拉流帧率
    public int curFrameRate = FRAME_30;
    //appconn:当前直播的类型码率索引
    public int curLiveMode = -1;
    //缩略图功能是否支持
    public boolean isSupportThumb = false;
    //是否支持小码流
    public boolean isSuportSmallStream = false;
    //WIFI模式
    public int wifiMode = 0;
    //直播网络类型, 见NETWOR_TYPE_*常量
    public int networkType = 0;
    //直播网络环境, 0:unknow; 1:UNDERECT_SERVER; 2:DIRECT_CONNECT
    public int networkMode = 0;

    /**
     * These are compile-time constants, which is why the field initializers above may use FRAME_30
     * before it is declared.
     */
    public static final int FRAME_7 = 7;
    public static final int FRAME_15 = 15;
    public static final int FRAME_30 = 30;

    public static final int NETWOR_TYPE_2G = 2;
    public static final int NETWOR_TYPE_3G = 3;
    public static final int NETWOR_TYPE_4G = 4;

    //WIFI模式1.STA, 2.AP+STA
    public static final int  WIFIMODE_STA = 1;
    public static final int  WIFIMODE_APANDSTA = 2;
    
    /**网络环境*/
    public static final int NETWOR_MODE_UNDIRECT   = 1;//设备不直连
    public static final int  NETWOR_MODE_DIRECT    = 2;//设备直连
    
    @Override
    public String toString() {
        return "resolutionRatio:" + resolutionRatio + "," +
                "bitRate:" + bitRate + "," +
                "frameRate:" + frameRate + "," +
                "sampleRate:" + audioSampleRate + "," +
                "audioType:" + audioType
                + "| curStreamType:" + curStreamType
				+ "," + "curFrameRate:" + curFrameRate
				+ "curLiveMode: " + curLiveMode
				+ "," + "wifiMode:" + wifiMode
				+ "," + "networkType:" + networkType
				+ ",networkMode:" + networkMode;
    }
}
