/*
 * G-sensor element with a dashboard frame, line and current-point settings; paths resolve under
 * the shared model's localUrl.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

public class WGSensorInfo extends AbsTextIconWater {

    public int    type;
    public String dashboardFrame;
    public String dashboardLineColor;
    public int    dashboardLineWidth;
    public String dashboardIconName;
    public String currentPointSize;
    public String currentPointColor;

    @Override
    public String getFilePath(String str) {
        return  watermarkModel.localUrl + "/" + str;
    }

    @Override
    public boolean isValid() {
        // Only the dashboard image is checked, whatever iconFrame holds; with no dashboardIconName
        // the element passes.
        if (!StringUtils.isEmpty(dashboardIconName)) {
            return FileUtils.isFileExist(getFilePath(dashboardIconName)) ? true : false;
        }

        return true;
    }

}
