/*
 * Answers whether a device supports a feature. For some checks it answers whether any device held
 * by the device manager supports it. The answers combine the app mode in GlobalConfig, model
 * lookups in VerConstant and firmware version comparisons. Version checks drop the first character
 * of the version string and compare the rest with a fixed threshold.
 */
package com.bririrex.app.sdk.bz.devmgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.CommonUtil;

public class FeatureSupportChecker {
    public static final String RECORD_LATEST_BELTETIX_X5 = "v3.0.2.30";
    private static final String THUMB_LATEST_BELTETIX_M5 = "v3.0.2.0";
    private static final String THUMB_LATEST_BELTETIX_X5 = "v3.0.2.0";
    /**
     * 支持缩略图
     */
    public static Boolean isSupportThumb(Device device) {
        if (CommonUtil.isVYouApp() && VerConstant.isSupportThumb(device.model)) {
            return CommonUtil.versionCompare(device.version.substring(1),"3.0.2.0") >= 0;

        }
        // In Custom_NE mode, only models that match "BelteTix X720" get thumbnails.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE && "BelteTix X720".equals(VerConstant.modeMatchMethod(device.model))){
            return CommonUtil.versionCompare(device.version.substring(1),"3.0.2.0") >= 0;
        }
        return false;
    }

    /**
     * 支持保险版采集行车数据
     */
    public static boolean isSupportCollectDriveData(Device device){
        // A given device is judged alone. A null device means the answer is true if any managed
        // device is an insurance version.
        if(device != null){
            return device.isInsureVersion();
        }
        for(Device dev : AppLib.getInstance().devMgr.getDevs()){
            if(dev.isInsureVersion()){
                return true;
            }
        }
        return false;
    }

    /**
     * 支持快速传输
     */
    public static boolean isSupportQuickTransport(Device device){
        return VerConstant.isSupportQuickTransport(device.model);
    }

    /**
     * 支持录像状态
     */
    public static boolean isSupportRecordStatus(Device device) {
        if (device != null) {
            // Only devApiType 1 counts. A null device falls back to scanning every managed device.
            return (device.devApiType != 1) ? false : true;
        } else {
            for (Device dev : AppLib.getInstance().devMgr.getDevs()) {
                if (dev.devApiType == 1) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 支持用户绑定
     */
    public static boolean isSuporUserBind() {
        // 定制模式直接返回true
        if (GlobalConfig.APP_MODE.Custom_philips == GlobalConfig.appMode || GlobalConfig.APP_MODE.Custom_volvo == GlobalConfig.appMode) {
            // Two custom app modes always allow binding, whatever GlobalConfig.isSupportUserBind
            // returns.
            return true;
        }
        if (!GlobalConfig.isSupportUserBind()) {
            return false;
        }
        return true;
    }
    /**
     * 支持GPS
     */
    public static boolean isSuporGps(Device device) {
        if (device != null) {
            return device.isSupportGps;
        } else {
            for (Device dev : AppLib.getInstance().devMgr.getDevs()) {
                if (dev.isSupportGps) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 是否支持录像开关
     */
    public static boolean isSuporRecordSwitch(Device device) {
        // In Custom_NE mode the video-record flag is skipped, and only the firmware version
        // decides the answer.
        if (GlobalConfig.APP_MODE.Custom_NE != GlobalConfig.appMode && !GlobalConfig.isSupportVideoRecord())  {
            return false;
        }
        // Same threshold as RECORD_LATEST_BELTETIX_X5; device and version must be non-null.
        return CommonUtil.versionCompare(device.version.substring(1),"3.0.2.30") >= 0;
    }

    public static boolean isSuporVideoCrop(Device device) {
        // Cropping needs thumbnail support plus the app-flavour check. As a result, a Custom_NE
        // device that supports thumbnails still gets false unless that check also passes.
        if(isSupportThumb(device)) {
            return CommonUtil.isVYouApp();
        }
        return false;
    }
}
