/*
 * One result record: a type code, a start time, start and end ints, and four float values.
 */
package com.bririrex.app.sdk.jni.model.output;

public class SR_S_RES_INFO {
    public int type;
    public double startTime;
    public int start;
    public int end;
    public float all;
    public float total;
    public float max;
    public float average;
}
