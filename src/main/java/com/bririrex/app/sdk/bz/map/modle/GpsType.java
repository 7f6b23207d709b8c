/*
 * Integer codes naming the coordinate system a position uses.
 */
package com.bririrex.app.sdk.bz.map.modle;

public class GpsType {
    // 无法识别的，默认是84
    public final static int WGS84 = 0;
    // 百度坐标系
    public final static int BD09LL = 1;
    // 火星坐标系
    public final static int GCJ02 = 2;
}
