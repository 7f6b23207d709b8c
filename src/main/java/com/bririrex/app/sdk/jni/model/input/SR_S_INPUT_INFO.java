package com.bririrex.app.sdk.jni.model.input;

/**
 * Input to SRAnalysisAllFeature: sensor buffers, their sample rate, and the file paths used for
 * reading and saving.
 */
public class SR_S_INPUT_INFO {
    public SR_S_BUF accData;  //加速度的数据
    public SR_S_BUF gyroData; //陀螺仪的数据
    public float dataRate;    //采样率
    public String videoName;  //视频名
    public String dataSavePath;//数据需要存放的地址
    public String srFilePath; //读取参数的文件路径
}
