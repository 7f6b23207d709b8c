/*
 * Holds the firmware update base address and the version-file URL derived from it. Both are
 * mutable statics that start at the release prefix. init picks the base: a non-empty apkBranch
 * wins outright; otherwise the beta flag selects the beta prefix, and failing that the debug flag
 * selects the dev prefix. When none applies, the earlier values stay in place.
 */
package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.utils.StringUtils;

public class UpdateContast {

     /**
     * 线上升级地址
     */
    public static final String RELEASE_UPDATE_URL_PRE = VSDK.SERVER_UPDATE_PRE_RELEASE;
    
    /**
     * 测试升级地址
     */
    public static final String BETA_UPDATE_URL_PRE = VSDK.SERVER_UPDATE_PRE_BETA;
    
    /**
     * 调试开发模式版本地址
     */
    public static final String DEV_MODE_UPDATE_URL_PRE = "http://192.168.3.220/file/update_test/";
    
    /**
     * 版本文本文件格式(新格式)
     */
    public static final String UPDATE_VER_NAME = "fw_version.xml";
    
    public static String UPDATE_URL_PRE = RELEASE_UPDATE_URL_PRE;
    /**
     * Computed once at class load from the release prefix; any later change to UPDATE_URL_PRE must
     * recompute this, which each branch of init does.
     */
    public static String UPDATE_VER_URL = UPDATE_URL_PRE + UPDATE_VER_NAME;
    
    /**
     * 可显示的缩略图文件zip后缀
     */
    public static final String THUMB_ZIP_SUF = ".tar";
    
    /**
     * E.g. apkBranch "x/" gives UPDATE_VER_URL "x/fw_version.xml". An empty apkBranch with neither
     * flag set changes nothing, so a prefix from an earlier call survives.
     */
    public static void init(String apkBranch) {
        if(!StringUtils.isEmpty(apkBranch)){
            UPDATE_URL_PRE = apkBranch;
            UPDATE_VER_URL = UPDATE_URL_PRE + UPDATE_VER_NAME;
            return;
        }
        //beta版本升级地址
        if(GlobalConfig.IS_BETA_VER) {
            UPDATE_URL_PRE = BETA_UPDATE_URL_PRE;
            UPDATE_VER_URL = UPDATE_URL_PRE + UPDATE_VER_NAME;
        } else if(GlobalConfig.IS_DEBUG_MODE) {
            UPDATE_URL_PRE = DEV_MODE_UPDATE_URL_PRE;
            UPDATE_VER_URL = UPDATE_URL_PRE + UPDATE_VER_NAME;
        }
    }
}
