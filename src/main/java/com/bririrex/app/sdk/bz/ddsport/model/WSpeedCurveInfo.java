/*
 * Speed curve element holding curve frame, segment, line, fill and current-point settings; isValid
 * is always true, so it never blocks the template.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

public class WSpeedCurveInfo extends AbsTextIconWater {
    public int    type;
    public String curveFrame;
    public String speedSegment;
    public String lineColor;
    public int    lineWidth;
    public String fillColor;
    public String currentPointName;
    public String currentPointSize;
    public String currentPointColor;

    @Override
    public String getFilePath(String str) {
        return  watermarkModel.localUrl + "/" + str;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
