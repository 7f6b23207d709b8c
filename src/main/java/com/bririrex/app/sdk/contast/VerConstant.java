/*
 * Maps camera model strings and firmware versions to feature decisions for the SDK, and turns
 * Wi-Fi names into display and save forms. Most checks first reduce a raw model to a series or
 * special name with modeMatchMethod, then consult FunctionUtils feature flags, fixed model arrays,
 * or UpdateMgr.isLower against the version constants here. The Wi-Fi helpers strip a head taken
 * from the current GlobalConfig.appMode and record the stripped head on the Device, which
 * saveWifiName later puts back, so a show or detect call must come before saving. Three static
 * timestamps, set by callers, throttle repeated H265, image quality and record video switches.
 */
package com.bririrex.app.sdk.contast;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 版本相关常量定义类
 */
public class VerConstant {
    private static final String TAG = "VerConstant";

    public static final String VY_API_DEV_IP = NetworkContast.VYOU_DFT_IPADDR;
    public static final String NVT_API_DEV_IP = NetworkContast.devIp("192.168.1.254");

    // 版本更新门限
    public static final String M6P_VERSION_UPDATE_THRESHOLD = "";

    /******************* 设备型号相关定义 ***************************/
    public static final String CAM_MODEl_BELTETIX_M6PLus_4G = "BelteTix M6Plus_4G";
    public static final String CAM_MODEL_BELTETIX_M6PLUS   = "BelteTix M6Plus";
    public static final String CAM_MODEL_BELTETIX_X2       = "BelteTix X2";
    public static final String CAM_MODEL_BELTETIX_X2P      = "BelteTix X2Pro";
    public static final String CAM_MODEL_BELTETIX_X3P_series = "BelteTix X3P";
    public static final String CAM_MODEL_BELTETIX_X5 = "BelteTix X720";
    public static final String CAM_MODEL_BELTETIX_S1000_series = "BelteTix S1000";
    public static final String CAM_MODEL_BELTETIX_X2SP_HALO = "BelteTix X2SPro_V2_HALO";
    public static final String CAM_MODEL_BelteTix_X2SPro_V2_ROADANGEL = "BelteTix X2SPro_V2_ROADANGEL";
    /**
     * The *_series names here carry the same strings as the single-model constants above, so
     * either name compares equal for the same device.
     */
    public static final String CAM_MODEL_BELTETIX_M6PLUS_series = "BelteTix M6Plus";
    public static final String CAM_MODEL_BELTETIX_X2_series = "BelteTix X2";
    public static final String CAM_MODEL_BELTETIX_X2P_series = "BelteTix X2Pro";
    // 特殊一点的机型定义
    public static final String CAM_MODEL_ROADEYES = "BelteTix M6Plus_Overseas";           // 海外机型
    public static final String CAM_MODEL_SW_COOPAI = "Skyworth Coopai";                 // 样机
    public static final String CAM_MODEL_VOLVO_M6 = "VOLVO M6Plus";
    public static final String CAM_MODEL_BELTETIX_M6C = "BelteTix M6C";
    public static final String CAM_MODEL_PHILIPS_CVR100 = "CVR-100";
    public static final String CAM_MODEL_EROAD = "Eroad M5";
    /******************* 设备型号相关定义end ***************************/
    public static long getLastSwitchH265() {
        return lastSwitchH265;
    }

    /**
     * isAllowSwitchH265Now subtracts this value from System.currentTimeMillis, so callers store
     * the switch time in that clock.
     */
    public static void setLastSwitchH265(long lastSwitchH265) {
        VerConstant.lastSwitchH265 = lastSwitchH265;
    }

    public static long getLastSwitchImageQuality() {
        return lastSwitchImageQuality;
    }

    public static void setLastSwitchImageQuality(long lastSwitchImageQuality) {
        VerConstant.lastSwitchImageQuality = lastSwitchImageQuality;
    }

    /**
     * 判断是否支持缩略图
     *
     * @param model 设备型号
     * @return
     */
    public static boolean isSupportThumb(String model) {
        if (model == null) {
            return false;
        }

        // A positive thumbnail flag on the matched series returns true before the blacklist is
        // consulted. The blacklist compares the raw model exactly, so only the listed names are
        // refused, not longer names in the same series. A null model returns false, and any other
        // unlisted model returns true.
        if(FunctionUtils.isSupprotFunction(modeMatchMethod(model), "function_thumb") ){
            return true;
        }


        for (String s : un_support_thumb) {
            if (s.equals(model)) {
                return false;
            }
        }

        return true;
    }

    public static long getLastSwitchRecordVideo() {
        return lastSwitchRecordVideo;
    }

    public static void setLastSwitchRecordVideo(long lastSwitchRecordVideo) {
        VerConstant.lastSwitchRecordVideo = lastSwitchRecordVideo;
    }

    /**
     * 判断是否支持新相册
     *
     * @return
     */
    public static boolean isSuporNewAlbum() {
        // Only the BelteTix app mode uses the new album; BelteTix_Car and every other mode get
        // false.
        switch(GlobalConfig.appMode){
            case BelteTix:
                return true;
            case BelteTix_Car:
                return false;
            default:
                return false;

        }
    }

    /**
     * 判断是否支持多线程下载
     *
     * @return
     */
    public static boolean isSupportMultiTreadDownload(Device device) {
        // Checks run in order: only devApiType 0 devices qualify, then firmware must not be lower
        // than CAM_MUTIL_DOWN, then a false result from isNotSupprotFunction on the matched series
        // returns true. Otherwise the device qualifies unless its raw model equals one of five
        // listed models, ignoring case.
        if (device.devApiType != 0) {
            return false;
        }
        if (UpdateMgr.isLower(device.version, VerConstant.CAM_MUTIL_DOWN)) {
            return false;
        }
        if(!FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model),"function_support_multidownload")){
                return true;

        }
        return !device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_SW_COOPAI)
                && !device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_BELTETIX_X5)
                && !device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_PHILIPS_CVR100)
                && !device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_EROAD)
                && !device.model.equalsIgnoreCase(VerConstant.CAM_MODEL_FQ01);
    }
    /**
     * 支持多线程下载的最低版本
     */
    public static final String CAM_MUTIL_DOWN = "v3.0.6.3";


    /**
     * 判断是否支持1296P
     * @param devModel 设备型号
     *
     */

    public static boolean isSuport1296P(String devModel){
        // Supported unless isNotSupprotFunction reports function_support_1296p for the matched
        // series; the same negated test decides isSuport2K and isSuport2KPlus with their own
        // flags.
        if(!FunctionUtils.isNotSupprotFunction(modeMatchMethod(devModel),"function_support_1296p")){
            VLog.i(TAG, "isSuport1296P devModle = " + devModel + ", modeMatchMethod(devModle) = " + modeMatchMethod(devModel + ", true"));
            return true;
        }

        VLog.i(TAG, "isSuport1296P devModle = " + devModel + ", modeMatchMethod(devModle) = " + modeMatchMethod(devModel + ", false"));
        return false;
    }
    public static boolean isSuport2K(String model){
        return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(model),"function_support_2k");
    }

    /**
     * 是否支持2k_plus
     * @param model
     * @return
     */
    public static boolean isSuport2KPlus(String model){
        return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(model),"function_support_2kplus");
    }

    /**
     * 支持4g数据通知唤醒
     */
    public static boolean isSuportAwaken(Device device){
        // A null device or an empty model yields false without consulting the flags; otherwise the
        // 4G awaken flag of the matched series decides.
        return device != null && !StringUtils.isEmpty(device.model)?
                !FunctionUtils.isNotSupprotFunction(modeMatchMethod(device.model), "function_support_4g_awaken") : false;
    }

    public static final String CAM_MODEL_FQ01 = "FQ01";
    public static final String CAM_MODEL_BELTETIX_MINISE = "BelteTix MiniSE";
    public static final String CAM_MODEL_BELTETIX_MINI = "BelteTix Mini";
    public static final String CAM_MODEL_BELTETIX_MINI2 = "BelteTix Mini2";
    public static final String CAM_MODEL_BELTETIX_MINI3 = "BelteTix Mini3";
    public static final String CAM_MODEL_BELTETIX_M6 = "BelteTix M6";
    public static final String CAM_MODEL_BELTETIX_M5 = "BelteTix M5";

    /**
     * mini3 系列 -- 超分系列
     */
    public static final String CAM_MODEL_BELTETIX_MINI5_HALO_ULTRA = "Halo Ultra";
    public static final String CAM_MODEL_BELTETIX_MINI5_Aura_HD4K = "Aura HD4K";

    /**
     * mix3系列机型
     */
    public static final String CAM_MODEL_BELTETIX_DX3_series = "BelteTix mix3";

    /**
     *  E3 v2l系列机型
     */

    public static final String CAM_MODEL_BELTETIX_E3V2L_Halo_View = "RoadAngel E3V2L_Halo_View";
    public static final String CAM_MODEL_BELTETIX_E3V2L_Aura_HD5 = "RoadAngel E3V2L_Aura_HD5";

    public static final String CAM_MODEL_BELTETIX_M6_series = "BelteTix M6";
    public static final String CAM_MODEL_BELTETIX_MINI_series = "BelteTix Mini";
    public static final String CAM_MODEL_BELTETIX_MINI2_series = "BelteTix Mini2";

    public static final String CAM_MODEL_BELTETIX_MINI3_series = "BelteTix Mini3";
    public static final String CAM_MODEL_BELTETIX_M5_series = "BelteTix M5";
    public static final String CAM_MODEL_BELTETIX_MINISE_series = "BelteTix MiniSE";
    public static final String CAM_MODEL_BELTETIX_MINIONE_series = "BelteTix miniONE";
    public static final String CAM_MODEL_Mini2S_V2_HALO = "BelteTix Mini2S_V2_HALO";
    public static final String CAM_MODEL_BelteTix_mini_V3_HALO = "BelteTix mini_V3_HALO";
    public static final String CAM_MODEL_BelteTix_Mini2S_V2_ROADANGEL = "BelteTix Mini2S_V2_ROADANGEL";
    public static final String CAM_MODEL_BelteTix_mini_V3_ROADANGEL = "BelteTix mini_V3_ROADANGEL";
    public static final String CAM_MODEL_BELTETIX_S3_seriees = "BelteTix S3";

    public static final String CAM_MODEL_BELTETIX_T1 = "BelteTix T1";
    public static final String CAM_MODEL_MINI_V4 = "BelteTix MINI_V4";
    public static final String CAM_MODEL_BELTETIX_MINISE2 = "BelteTix MiniSE2";
    public static final String CAM_MODEL_BELTETIX_X2S = "BelteTix X2S";

    public static final String CAM_MODEL_BELTETIX_X2P_OVERSEAS= "BelteTix X2Pro_Overseas";

    public static final String CAM_MODEL_BELTETIX_X2P_LITE= "BelteTix X2Pro_lite";
    /**
     * 只负责识别模式
     * @param device
     * @return
     */
    public static String modeMatchMethod(Device device){
        // A null device maps to an empty result, so the checks that compare a model constant
        // against this result return false for it.
        if(device == null)return "";
        return modeMatchMethod(device.model);
    }
    /**
     * 只负责识别模式
     * @param model
     * @return
     */
    public static String modeMatchMethod(String model){
        // A null model yields an empty result. Names in ALL_CAM_special are returned untouched
        // before any prefix test, so "BelteTix MiniSE2" stays itself instead of collapsing to the
        // "BelteTix MiniSE" series it starts with.
        if(model==null)return "";
        // The "_Overseas" tag is removed first, so overseas variants resolve like the base model;
        // for example "BelteTix X2Pro_Overseas" becomes "BelteTix X2Pro". An exact match against
        // CAM_MODEL_ROADEYES can therefore never happen here, because its tag is already gone.
        if(model.contains("_Overseas")){
            model = model.replace("_Overseas","");
        }
        //1.如果有不希望替换的，从这里返回(就当成一个新机型返回)
        for (int i=0;i<ALL_CAM_special.length;i++){
            if (model.equals(ALL_CAM_special[i])){
                return model;
            }
        }
        //2.如果字节完全一致，就直接返回
        int maxLength = 0;
        String bestString = model;       //最长匹配字节
        // The longest prefix wins, so array order does not decide between overlapping series. For
        // "BelteTix Mini3S", "BelteTix Mini" (10 chars) loses to "BelteTix Mini3" (11 chars). An unknown
        // model with no matching prefix is returned as is.
        for (int i=0;i<ALL_CAM_series.length;i++){
            // An exact series name returns at once and skips the rest of the scan.
            if (model.equals(ALL_CAM_series[i])){
                return ALL_CAM_series[i];
            }
            if (model.startsWith(ALL_CAM_series[i])){
                if (ALL_CAM_series[i].length()>maxLength){
                    bestString  = ALL_CAM_series[i];
                    maxLength = ALL_CAM_series[i].length();
                }
            }
        }
        return bestString;

    }


    /******************* 版本限制相关定义 ***************************/
    public static final String CAM_DDP_MP4              = "v3.0.3.8";       // MP4格式开始支持的版本
    public static final String CAM_DDP_V3_LOWEST        = "v2.2.0.3";       // 智能行车记录仪最低支持版本
    // M6设备强制升级版本及限制时间（2016-04-01 00:00:00）
    public static final long CAM_M6_FORCE_UDPATE_EQUIP_TIME = 1459440000000L;
    public static final String CAM_M6_FORCE_UPDATE_VERSION  = "v3.1.5.1";   // m6强制升级版本

    public static final String MODEL_EDOG_HEAD = "e-dog";  // 测速仪Wifi名字头
    public static final String MODEL_APP_HEAD = "camera_app_android";  // app模拟车机Wifi名字头
    public static final String REAR_CAM_FLAG = "_ddp_rear";  // 后置摄像头wifi名头

    /**
     * Compared against the raw, unmapped model in isSupportThumb, so only these exact names are
     * refused thumbnails.
     */
    public static String[] un_support_thumb = {VerConstant.CAM_MODEL_SW_COOPAI, VerConstant.CAM_MODEL_BELTETIX_X5,
            VerConstant.CAM_MODEL_PHILIPS_CVR100, VerConstant.CAM_MODEL_EROAD};

    /**
     * Used by isSupportQuickTransport the same way, by exact raw-model match.
     */
    public static String[] un_support_quickTransport = {VerConstant.CAM_MODEL_SW_COOPAI, VerConstant.CAM_MODEL_BELTETIX_X5,
            VerConstant.CAM_MODEL_PHILIPS_CVR100, VerConstant.CAM_MODEL_EROAD, VerConstant.CAM_MODEL_BELTETIX_M5,
            VerConstant.CAM_MODEL_FQ01};

    /**
     * The support_* arrays are compared against modeMatchMethod output, so entries must be series
     * or special names. A name listed in both support_nomal and support_sr would resolve to 0,
     * because supportSportType searches support_nomal first.
     */
    public static String[] support_sr = {CAM_MODEL_BELTETIX_MINI3_series,CAM_MODEL_BELTETIX_MINI5_HALO_ULTRA,CAM_MODEL_BELTETIX_MINI5_Aura_HD4K};
    public static String[] support_git_tar_gz = {CAM_MODEL_BELTETIX_MINI3_series};
    public static String[] support_nomal = {CAM_MODEL_BELTETIX_M6PLUS_series,CAM_MODEL_BELTETIX_X2P_series,CAM_MODEL_BELTETIX_S3_seriees};
    /**
     * CAM_MODEL_D280 is declared further down. The qualified VerConstant name lets this
     * initializer refer to it before its declaration, and as a compile-time constant its value is
     * already set.
     */
    public static String[] support_live_rtsp = {CAM_MODEL_MINI_V4,VerConstant.CAM_MODEL_D280};

    /**
     * 支持图片叠加的设备
     */

    private static String[] SUPORT_OVERLAY_PICTRUE_LIST = {CAM_MODEL_BELTETIX_X2P,
            CAM_MODEL_BELTETIX_X2P_OVERSEAS, CAM_MODEL_BELTETIX_T1,CAM_MODEL_BELTETIX_S3_seriees,
            CAM_MODEL_BELTETIX_X2SP_HALO,CAM_MODEL_BelteTix_X2SPro_V2_ROADANGEL
    };


    /**
     * D280型号的DVR不支持切换录像视频配置
     */
    public static final String CAM_MODEL_D280 = "BelteTix DVR_D280";

    /**
     * 所有系列机型，按前缀匹配
     */

    private static String[] ALL_CAM_series = {CAM_MODEL_BELTETIX_M5_series,CAM_MODEL_BELTETIX_M6_series,CAM_MODEL_BELTETIX_MINI_series,
            CAM_MODEL_BELTETIX_MINI2_series,CAM_MODEL_BELTETIX_MINI3_series,CAM_MODEL_BELTETIX_M6PLUS_series,
            CAM_MODEL_BELTETIX_X2_series,CAM_MODEL_BELTETIX_X2P_series,CAM_MODEL_BELTETIX_MINISE_series,
            CAM_MODEL_BELTETIX_S3_seriees,CAM_MODEL_BELTETIX_X3P_series,CAM_MODEL_BELTETIX_S1000_series,
            CAM_MODEL_BELTETIX_DX3_series,CAM_MODEL_BELTETIX_MINIONE_series,CAM_MODEL_BELTETIX_MINI5_HALO_ULTRA,
            CAM_MODEL_BELTETIX_MINI5_Aura_HD4K,CAM_MODEL_BELTETIX_E3V2L_Halo_View,CAM_MODEL_BELTETIX_E3V2L_Aura_HD5,
            CAM_MODEL_MINI_V4,CAM_MODEL_D280};

    /**
     * Adding a name here keeps that exact model out of prefix matching, even when it starts with a
     * name in ALL_CAM_series.
     */
    private static String[] ALL_CAM_special = {CAM_MODEL_ROADEYES,CAM_MODEL_SW_COOPAI,
            CAM_MODEL_BELTETIX_X5,CAM_MODEL_PHILIPS_CVR100,
            CAM_MODEL_EROAD,CAM_MODEL_FQ01,CAM_MODEL_VOLVO_M6,CAM_MODEL_BELTETIX_MINISE2};

    /**
     * 是否支持第三方SDK
     * @return
     */
    public static boolean isSupportThirdSdk() {
        // Third-party SDK use is turned off only in BelteTix_Car mode.
        switch(GlobalConfig.appMode){
            case BelteTix_Car:
                return false;
            default:
                return true;
        }
    }

    /**
     * 是否是vyou接口的设备app
     *
     * @return
     */
    public static boolean isVyApiDevApp() {
        switch(GlobalConfig.appMode){
            case Custom_DOD:{
                // Custom_DOD builds decide through the flag on the pseudo-model "app"; every other
                // mode counts as a vyou-interface app.
                return !FunctionUtils.isNotSupprotFunction("app", "function_isVyApiDevApp");
            }
            default:
                return true;
        }
    }

    /**
     * 加上过滤掉的wifi前缀，得到保存用的wifi名
     * @param wifiName
     * @return
     */
    public static String saveWifiName(String wifiName, Device device){
        // Re-prepends the head that getShowWifiName or getVyouWifi stored in
        // device.filtedWifiHead, so one of them must have run on this device first. With "CAM_"
        // stored, "abc" becomes "CAM_abc".
        return device.filtedWifiHead + wifiName;
    }

    /**
     * 去掉wifi前缀，得到显示用的wifi名
     * @param wifiName
     * @return
     */
    public static String getShowWifiName(String wifiName, Device device){
        // An empty name gives an empty result. In Custom_DOD mode the name is shown unchanged.
        if (StringUtils.isEmpty(wifiName)) {
            return "";
        }
        switch (GlobalConfig.appMode) {
            case Custom_DOD: {
                return wifiName;
            }
            default: {
                // Heads are tried in list order and the first match wins. A "*" head accepts the
                // name unchanged; a real head is compared with the lowercased name, and the
                // original-case prefix is saved on the device. With a head "cam_", "CAM_abc"
                // stores "CAM_" and returns "abc". A name that matches no head is returned whole.
                for (String wifiHead : GlobalConfig.appMode.wifiHeads) {
                    if (wifiHead.equals("*")) {
                        return wifiName;
                    }
                    if (wifiName.toLowerCase().startsWith(wifiHead)) {
                        if (null != device) {
                            device.filtedWifiHead = wifiName.substring(0, wifiHead.length());
                        }
                        return wifiName.substring(wifiHead.length());
                    }
                }
            }
        }
        return wifiName;
    }

    /**
     * 去掉wifi前缀，不是设备wifi时返回null
     * @param wifiName
     * @return
     */
    public static String getVyouWifi(String wifiName, Device device){
        // Follows getShowWifiName, except that a name matching no head yields null, which marks it
        // as not a device network. Custom_DOD accepts every name as is.
        boolean isVyouWifi = false;
        String vyouWifi = null;
        switch (GlobalConfig.appMode) {
            case Custom_DOD: {
                vyouWifi = wifiName;
                isVyouWifi = true;
                break;
            }
            default: {
                for (String wifiHead : GlobalConfig.appMode.wifiHeads) {
                    if (wifiHead.equals("*")) {
                        isVyouWifi = true;
                        vyouWifi = wifiName;
                        break;
                    }
                    if (wifiName.toLowerCase().startsWith(wifiHead)) {
                        if (null != device) {
                            device.filtedWifiHead = wifiName.substring(0, wifiHead.length());
                        }
                        isVyouWifi = true;
                        vyouWifi = wifiName.substring(wifiHead.length());
                        break;
                    }
                }
            }
        }
        if (!isVyouWifi) {
            vyouWifi = null;
        }
        return vyouWifi;
    }

    /**
     * Minimum gap between two switches on throttled models, in milliseconds, since it is compared
     * with differences of System.currentTimeMillis.
     */
    private static final long SWITCH_PREIOD = 5000;
    /**
     * Last-switch times are shared by all devices and start at 0, so the first check after
     * start-up passes the interval.
     */
    private static long lastSwitchH265;
    private static long lastSwitchImageQuality;
    private static long lastSwitchRecordVideo;

    public static boolean isNotSupportPictureInPicture(Device device) {
        if (device == null || StringUtils.isEmpty(device.model)) {
            return false;
        }
        // The list is rebuilt on each call and matched against the series name. For example,
        // "BelteTix X2Pro_lite" maps to "BelteTix X2Pro" and is reported as not supporting
        // picture-in-picture.
        ArrayList<String> unSupportPictureInPictureModels = new ArrayList<>();
        unSupportPictureInPictureModels.add(VerConstant.CAM_MODEL_BELTETIX_X2P);
        unSupportPictureInPictureModels.add(VerConstant.CAM_MODEL_BELTETIX_X3P_series);
        unSupportPictureInPictureModels.add(VerConstant.CAM_MODEL_BELTETIX_T1);
        unSupportPictureInPictureModels.add(VerConstant.CAM_MODEL_BelteTix_X2SPro_V2_ROADANGEL);
        unSupportPictureInPictureModels.add(VerConstant.CAM_MODEL_BELTETIX_X2SP_HALO);
        unSupportPictureInPictureModels.add(CAM_MODEL_BELTETIX_E3V2L_Halo_View);
        unSupportPictureInPictureModels.add(CAM_MODEL_BELTETIX_E3V2L_Aura_HD5);
        if (unSupportPictureInPictureModels.contains(modeMatchMethod(device.model))) {
            return true;
        }
        return false;
    }

    public static boolean isSupportQuickTransport(String model) {
        if (model == null) {
            return false;
        }
        // Same order as isSupportThumb: the quicktransport flag wins, then the raw model is
        // checked against un_support_quickTransport.
        if(FunctionUtils.isSupprotFunction(modeMatchMethod(model), "function_support_quicktransport")){
            return true;
        }
        for (String s : un_support_quickTransport) {
            if (s.equals(model)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLiteOsPlatform(Device device) {
        // True for the miniONE and mix3 series; a null device maps to an empty name and gives
        // false.
        if (CAM_MODEL_BELTETIX_MINIONE_series.equals(modeMatchMethod(device)) ||
                CAM_MODEL_BELTETIX_DX3_series.equals(modeMatchMethod(device))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是vyou接口的设备
     * @param wifi 设备wifi
     * @param devIp ip地址
     * @return
     */
    public static boolean isvYouApiMfr(String wifi,String devIp){
        // The fixed vyou IP decides first; otherwise the Wi-Fi name must start with a known head.
        if(devIp.equalsIgnoreCase(VerConstant.VY_API_DEV_IP)){
            return true;
        }else if(isCameraWifi(wifi)){
            return true;
        }
        return false;
    }
    /**
     * 是否是摄像头wifi
     *
     * @param wifi
     * @return
     */
    public static boolean isCameraWifi(String wifi) {
        // Quotes are stripped first through StringUtils.removeDoubleQue. "*" entries are skipped,
        // so here, unlike in the show and detect helpers, a wildcard does not accept every name.
        wifi = StringUtils.removeDoubleQue(wifi);
        for (String ddpWifi : GlobalConfig.ALL_KNOW_WIFI_HEAD) {
            if (ddpWifi.equals("*")) {
                continue;
            }
            if (wifi.toLowerCase().startsWith(ddpWifi)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnSupportSwitchH265(Device device) {
        if (CAM_MODEL_BELTETIX_MINIONE_series.equals(modeMatchMethod(device)) ||
                CAM_MODEL_BELTETIX_DX3_series.equals(modeMatchMethod(device))) {
            return true;
        }

        return false;
    }


    /**
     * With a device, only its model decides. With null, the result is true if any device held by
     * the device manager maps to super-resolution type 1.
     */
    public static boolean isSuporSR(Device device) {
        if (device != null) {
            return supportSportType(device.model) == 1;
        }
        List<Device> devList = AppLib.getInstance().devMgr.getDevs();
        for(Device dev:devList){
            if(supportSportType(dev.model)==1){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 for the normal list, 1 for the super-resolution list and -1 otherwise. For
     * "BelteTix Mini3S", the matched series "BelteTix Mini3" is in support_sr, so the result is 1.
     */
    public static int supportSportType(String model) {
        for(String sr:support_nomal){
            if(sr.equals(modeMatchMethod(model))){
                return 0;
            }
        }
        for(String sr:support_sr){
            if(sr.equals(modeMatchMethod(model))){
                return 1;
            }
        }
        return -1;
    }


    public static boolean supportLiveRtsp(Device device) {
        if (device == null) {
            return false;
        }
        // Each entry is compared with both the matched series and the raw model, so a listed name
        // counts whether or not it is a series.
        for(String rtsp:support_live_rtsp){
            if(rtsp.equals(modeMatchMethod(device))){
                return true;
            }
            if(rtsp.equals(device.model)){
                return true;
            }
        }
        return false;

    }
    public static boolean supportGitTargz(String model) {
        for(String rtsp:support_git_tar_gz){
            if(rtsp.equals(modeMatchMethod(model))){
                return true;
            }
        }
        return false;

    }

    /**
     * Adds the D280 series to the miniONE and mix3 series, which also refuse H265 switching.
     */
    public static boolean isUnSupportSwitchImageQuality(Device device) {
        if (CAM_MODEL_BELTETIX_MINIONE_series.equals(modeMatchMethod(device)) ||
                CAM_MODEL_BELTETIX_DX3_series.equals(modeMatchMethod(device))||
                CAM_MODEL_D280.equals(modeMatchMethod(device))) {
            return true;
        }

        return false;
    }

    public static boolean isUnSupportSwitchRecodeVideo(Device device) {
        if (CAM_MODEL_D280.equals(modeMatchMethod(device))) {
            return true;
        }
        return false;
    }

    /**
     * 距上次切换H265不足切换间隔时不允许再次切换
     *
     * @return
     */
    public static boolean isAllowSwitchH265Now(Device device) {
        // Models that can switch get true at once. For the others, a switch is allowed only after
        // SWITCH_PREIOD has passed: with the last switch at 10000 and now 13000, the gap of 3000
        // is below 5000, so the result is false.
        if (!VerConstant.isUnSupportSwitchH265(device)) {
            return true;
        }
        if (System.currentTimeMillis() - VerConstant.getLastSwitchH265() >= SWITCH_PREIOD) {
            return true;
        }
        VLog.v(TAG, "isAllowSwitchH265Now System.currentTimeMillis() - getLastSwitchH265() = " + (System.currentTimeMillis() - VerConstant.getLastSwitchH265()));
        return false;
    }

    /**
     * 距上次切换画质不足切换间隔时不允许再次切换
     *
     * @return
     */
    public static boolean isAllowSwitchImageQualityNow(Device device) {
        // Same rule as isAllowSwitchH265Now, using isUnSupportSwitchImageQuality and the image
        // quality timestamp.
        if (!VerConstant.isUnSupportSwitchImageQuality(device)) {
            return true;
        }
        if (System.currentTimeMillis() - VerConstant.getLastSwitchImageQuality() >= SWITCH_PREIOD) {
            return true;
        }
        VLog.v(TAG, "isAllowSwitchImageQualityNow System.currentTimeMillis() - getLastSwitchImageQuality() = " + (System.currentTimeMillis() - VerConstant.getLastSwitchImageQuality()));
        return false;
    }


    /**
     * 距上次切换录像配置不足切换间隔时不允许再次切换
     *
     * @return
     */
    public static boolean isAllowSwitchRecordVideoNow(Device device) {
        // Same rule again, using isUnSupportSwitchRecodeVideo and the record video timestamp.
        if (!VerConstant.isUnSupportSwitchRecodeVideo(device)) {
            return true;
        }
        if (System.currentTimeMillis() - VerConstant.getLastSwitchRecordVideo() >= SWITCH_PREIOD) {
            return true;
        }
        VLog.v(TAG, "isAllowSwitchH265Now System.currentTimeMillis() - getLastSwitchH265() = " + (System.currentTimeMillis() - VerConstant.getLastSwitchRecordVideo()));
        return false;
    }


    /**
     * 设备是否是X720机型
     *
     * @param device
     * @return
     */
    public static boolean isNeDev(Device device) {
        // The X720 name is in ALL_CAM_special, so it reaches this comparison unchanged, and only
        // that exact model matches.
        if (modeMatchMethod(device.model).equalsIgnoreCase(CAM_MODEL_BELTETIX_X5)) {
            return true;
        }
        return false;
    }

    public static final int FREE_DATA_LITEOS = 5242880;

    public static boolean isVyouAndSupportMP4(Device device) {
        // Only devApiType 0 devices qualify. Literal names equal to the SW_COOPAI, X5,
        // PHILIPS_CVR100 and EROAD constants are refused. Then the mp4 flag must pass the positive
        // isSupprotFunction test, rather than the negated form used elsewhere, and firmware must
        // not be lower than CAM_DDP_MP4.
        if (device.devApiType != 0) {
            return false;
        }
        if ("Skyworth Coopai".equalsIgnoreCase(device.model)
                || "BelteTix X720".equalsIgnoreCase(device.model)
                || "CVR-100".equalsIgnoreCase(device.model)
                || "Eroad M5".equalsIgnoreCase(device.model)
        ) {
            return false;
        }
        if(!FunctionUtils.isSupprotFunction(modeMatchMethod(device.model), "function_support_mp4")){
            return false;
        }
        if (UpdateMgr.isLower(device.version, CAM_DDP_MP4)) {
            return false;
        }
        return true;
    }






    /**
     * 判断该机型是否下载时需要一条一条处理.
     */
    public static boolean isDeviceNeedDownloadOneByOne(Device device) {
        // The miniONE, mix3 and MINI_V4 series download files one at a time; a null device gives
        // false.
        if (CAM_MODEL_BELTETIX_MINIONE_series.equals(modeMatchMethod(device))
                || CAM_MODEL_BELTETIX_DX3_series.equals(modeMatchMethod(device))
                || CAM_MODEL_MINI_V4.equals(modeMatchMethod(device))) {
            return true;
        }
        return false;
    }

    /**
     * 是否是较低版本的DDP行车记录仪
     *
     * @return
     */
    public static boolean isLowerDdpCamV3(Device device) {
        // True when UpdateMgr.isLower rates the firmware below CAM_DDP_V3_LOWEST.
        if (UpdateMgr.isLower(device.version, VerConstant.CAM_DDP_V3_LOWEST)) {
            return true;
        }
        return false;
    }

    public static boolean isSuportUnlimitBrandWidth(String model) {
        // Returns true for every model; the argument is not read.
        return true;
    }

    public static boolean isSuportDataNet(String device) {
        if (StringUtils.isEmpty(device)) {
            return false;
        }
        // An empty model gives false; otherwise the SIM-card flag of the matched series decides.
        return !FunctionUtils.isNotSupprotFunction(modeMatchMethod(device), "function_support_sim_card");
    }

    public static boolean isSuportOverlayPictrue(String model) {
        if (StringUtils.isEmpty(model)) {
            return false;
        }
        // Compared against the raw model, not the series. "BelteTix X2Pro_Overseas" is accepted
        // because it is listed directly, while "BelteTix X2Pro_lite" is refused.
        for (String modelInList : SUPORT_OVERLAY_PICTRUE_LIST) {
            if (modelInList.equals(model)) {
                return true;
            }
        }
        return false;
    }


}
