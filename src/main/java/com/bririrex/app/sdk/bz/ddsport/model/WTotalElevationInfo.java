/*
 * Total elevation element: isValid checks the icon file only when iconFrame is set, resolved under
 * the shared model's localUrl.
 */
package com.bririrex.app.sdk.bz.ddsport.model;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

public class WTotalElevationInfo extends AbsTextIconWater {
    public int type;

    @Override
    public String getFilePath(String str) {
        return  watermarkModel.localUrl + "/" + str;
    }

    @Override
    public boolean isValid() {
        if (!StringUtils.isEmpty(iconFrame)) {
            return FileUtils.isFileExist(getFilePath(iconName)) ? true : false;
        }

        return true;
    }
}
