package com.bririrex.app.sdk.bz.ddsport.model;

import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

public class WDirectionInfo extends AbsTextIconWater {
    public int type;
    public String compassIconName;
    public String compassIconFrame;
    public String needleIconName;
    public String needleIconFrame;

    /**
     * Needs watermarkModel set first, or this throws NullPointerException.
     */
    @Override
    public String getFilePath(String str) {
        return watermarkModel.localUrl + "/" + str;
    }

    @Override
    public boolean isValid() {
        // For the compass type the compass icon is checked, and the needle icon when one is named;
        // DDCompass draws no needle without a name.
        if (type == WaterConstant.TYPE_COMPRASS) {
            return !(FileUtils.isFileExist(getFilePath(compassIconName)) && (needleIconName == null || FileUtils.isFileExist(getFilePath(needleIconName)))) ? false : true;

        } else {
            if (!StringUtils.isEmpty(iconFrame)) {
                return FileUtils.isFileExist(getFilePath(iconName)) ? true : false;
            }
            return true;
        }
    }
}
