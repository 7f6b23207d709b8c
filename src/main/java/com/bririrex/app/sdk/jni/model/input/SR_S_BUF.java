/*
 * A 2-D float sample buffer plus its element count.
 */
package com.bririrex.app.sdk.jni.model.input;

public class SR_S_BUF {
    public float buf[][];
    public int bufLen;  //buf的元素个数
}
