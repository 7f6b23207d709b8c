/*
 * Speed dashboard element with segment, line and current-point settings; isValid always returns
 * true, and paths join the model's localUrl.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

public class WSpeedInfo extends AbsTextIconWater {
    public int type;
    public String dashboardFrame;
    public int currentSpeedLineWidth;
    public String speedSegment;
    public String lineColor;
    public String currentSpeedLineColor;
    public String currentPointSize;
    public String currentPointColor;
    @Override
    public String getFilePath(String str) {
        return watermarkModel.localUrl + "/" + str;
    }
    @Override
    public boolean isValid() {
        return true;
    }
}
