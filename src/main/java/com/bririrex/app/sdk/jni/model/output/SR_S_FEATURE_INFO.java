/*
 * Carries what SRAnalysisService.SRAnalysisAllFeature returns: six float arrays with an int
 * length, two SR_S_BUF buffers without the public modifier, and four SR_S_RES_BUF record lists.
 */
package com.bririrex.app.sdk.jni.model.output;

import com.bririrex.app.sdk.jni.model.input.SR_S_BUF;

public class SR_S_FEATURE_INFO {
    public float gx[];
    public float gy[];
    public float pitch[];
    public float bend[];
    public float sx[];
    public float sy[];
    public int length;
    SR_S_BUF accData;    //加速度的数据
    SR_S_BUF gyroData;
    public SR_S_RES_BUF accXBuf;
    public SR_S_RES_BUF turnBuf;
    public SR_S_RES_BUF picthBuf;
    public SR_S_RES_BUF changeLaneBuf;
}
