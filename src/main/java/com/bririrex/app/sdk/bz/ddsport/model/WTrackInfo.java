/*
 * Track element with a curve frame, line and current-point image; paths resolve under the shared
 * model's localUrl.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

public class WTrackInfo extends AbsTextIconWater{
    public int    type;
    public String curveFrame;
    public String speedSegment;
    public String lineColor;
    public int    lineWidth; 
    public String currentPointName;
    public String currentPointSize;
    public String currentPointColor;
    @Override
    public String getFilePath(String str) {
        return  watermarkModel.localUrl + "/" + str;
    }

    @Override
    public boolean isValid() {
        // A non-empty curveFrame requires the currentPointName image to exist; iconFrame is not
        // consulted here.
        if (!StringUtils.isEmpty(curveFrame)) {
            return FileUtils.isFileExist(getFilePath(currentPointName)) ? true : false;
        }
        
        return true;
    }
    
}
