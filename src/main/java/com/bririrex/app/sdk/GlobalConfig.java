/*
 * Holds process-wide app configuration in static fields and answers feature questions from them.
 * init first sets the abroad and map flags from the device timezone. It then reads the
 * custom_make_cfg properties asset to choose an APP_MODE constant, the log and debug switches, the
 * screen orientation and the language list. Last, it loads the function configuration and the
 * length unit. Feature checks combine the chosen appMode with per-feature mode arrays,
 * IS_ABROAD_PHONE, curLocale and FunctionUtils lookups. Until init has run, every getter sees the
 * static defaults: BelteTix mode, abroad, metric units and no forced orientation.
 */
package com.bririrex.app.sdk;

import android.content.Context;

import com.bririrex.app.sdk.bz.map.util.GoogleMapUtils;
import com.bririrex.app.sdk.bz.phone.model.VPhoneBrand;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.framework.language.VTimeFormat;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.transport.constant.TransportConstants;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.function.FunctionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Holds only static state and static methods, so every caller in the process shares one
 * configuration.
 */
public class GlobalConfig {

    private static final String TAG          = "GlobalConfig";
    // 是否测试阶段,发正式包时要置为false
    public final static boolean TEST         = false;
    // 是开发模式。true打印相关信息，false关闭
    public static boolean       IS_DEV_MODE          = false;
    // 是否处于debug 版本
    public static boolean       IS_DEBUG_MODE          = false;
    //是否打印VLog
    public static boolean IS_PRINTF_VLOG_MODE = false;
    // 是否处于beta 版本
    public static boolean       IS_BETA_VER             = false;

    // 是否运行于国外手机
    public static boolean       IS_ABROAD_PHONE     = true;
    // 是否支持使用goole map
    public static boolean       IS_GOOGLE_MAP     = true;

    //该APP运行于PAD平台
    public static boolean       IS_PAD_PLATFORM     = true;
    // 是否支持GPS等功能
    public static boolean       IS_SUPPORT_GPS      = false;
    /**
     * These two strings are compared exactly against the app_oriention property in init. Any other
     * spelling leaves forceOriention empty.
     */
    public static final String  ORIENTION_PORTRAIT  = "portrait";
    public static final String  ORIENTION_LANDSPACE = "landspace";
    // 用于强制设置横竖屏
    public static String        forceOriention;
    public final static boolean isShowMotorScore = false;
    /**是否在tab栏上显示精彩*/
    public final static boolean isShowShareOnTab = false;

    /**是否显示运动报告*/
    public static boolean isShowSportGuide = true;

    /**
     * Set to true only by init, for the "beltetix" and "beltetix_overseas" manufacturer values.
     */
    public  static boolean isBelteTixAbroadVersion = false;

    /**是否显示报警视频上报到服务器*/
    public static boolean isShowSaveDataToSer = false;
    /** 是否需要自动下载 */
    public static boolean isBottomAutoLoad = true;

    /**
     * The two values lengthUnit can take. init stores whichever one is kept under
     * "length_unit_tagint" in VParams.
     */
    public static final int LENGTH_ENGLISH  = 1;
    public static final int LENGTH_METRIC    = 0;
    //支持使用本地播放器
    public static final int NATIVE_PLAY_UNKNOW = -1;
    public static final int NATIVE_PLAY_UNSUPPORT = 0;
    public static final int NATIVE_PLAY_SUPPORT = 1;
    /**
     * Starts metric and is replaced by init's VParams lookup. isUseMetricUnit and isUseEnglishUnit
     * compare against it.
     */
    private static int lengthUnit = LENGTH_METRIC;
    /**
     * Path handed to FunctionUtils.initFunction. The opt-in and opt-out feature lookups below read
     * the configuration it loads.
     */
    private static final String COUSTOM_FUNCTION_PATH = "function";
    public static final String DFT_VY_WIFI_PWD = "1234567890";
    /**
     * Default list of lowercase prefixes. BelteTix, BelteTix_Car, Youmera, Autoculus, Custom_chery
     * and Custom_saic all refer to this same array object.
     */
    public static final String[] ALL_KNOW_WIFI_HEAD = new String[]{"vyou_","philips_","lifeng_","ne_",
            "fpv_","skyworth_","fq01_","roadeyes_","volvo_","dvr_","wi-fi_","wifi_","kekejl_","dvr-","iov_","beltetix_","saic motor hdvr_","geometry_","geely_"};
    /**
     * Asset name that init opens with the Android AssetManager and parses as Java Properties.
     */
    private static final String COUSTOM_CFG = "custom_make_cfg";
    public static final int VOD_LY_SDK = 0;
    public static final int VOD_QINIU_SDK = 1;
    /**
     * Defaults to VOD_QINIU_SDK. VOD_LY_SDK is the other value defined here.
     */
    public static int vodSupportSdkType = VOD_QINIU_SDK;

    /**
     * Computed once, when the class loads, from every supported language. The enum constructor
     * copies it into defaultLocale for constants that pass null.
     */
    public static Locale curLocale = LanguageMgr.getLocaleByLanStr(LanguageMgr.getSupportLanguages());
    /**
     * First use of APP_MODE here builds all enum constants. This field then holds BelteTix until
     * init picks another mode; an unknown manufacturer value keeps it.
     */
    public static APP_MODE appMode = APP_MODE.BelteTix;
    public static boolean isAutoDownload = true;
    /**
     * Three-state flag, starting at NATIVE_PLAY_UNKNOW (-1) until something sets it to unsupported
     * (0) or supported (1).
     */
    public static int  isSupportNativePlay = NATIVE_PLAY_UNKNOW;
    public static final boolean isLowMemory = false;
    /**
     * Each constant carries an update model name, a language list, a default locale and a list of
     * wifi name prefixes. Their fields are mutable, and init rewrites some of them for the chosen
     * mode.
     */
    public enum APP_MODE {
        BelteTix("camera_app_android", new String[] { "zh_CN" }, null,ALL_KNOW_WIFI_HEAD),
        BelteTix_Car("camera_app_android_car", new String[] { "zh_CN" }, null,ALL_KNOW_WIFI_HEAD),
        Youmera("camera_app_android_youmera", new String[] { "en_US" }, null,ALL_KNOW_WIFI_HEAD),
        Autoculus("camera_app_android_autoculus", new String[] { "en_US" }, null,ALL_KNOW_WIFI_HEAD),
        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        //+                             外发的定制版                                                                                                    +
        //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
        Custom_DOD("camera_app_android_dod", new String[] { "en_US" }, null, new String[]{"*"}),
        Custom_eroad("camera_app_android_eroad", new String[] { "en_US" }, null, new String[]{"vyou_","lifeng_"}),
        Custom_NE("camera_app_android_nine_eagles", new String[] { "zh_CN" }, null, new String[]{"ne_","fpv_"}),
        Custom_kupai("camera_app_android_kupai", new String[] { "zh_CN" }, null, new String[]{"skyworth_"}),
        Custom_philips("camera_app_android_philips", new String[] { "zh_CN" }, null, new String[]{"philips_"}),
        Custom_roadeyes("camera_app_android_roadeyes", new String[] { "en_US" }, null, new String[]{"roadeyes_","vyou_"}),
        Custom_volvo("camera_app_android_volvo", new String[] { "zh_CN" }, null, new String[]{"volvo_"}),
        Custom_gazer("camera_app_android_gazer", new String[] { "ru_RU" }, null,new String[]{"vyou_","wi-fi_"}),
        Custom_halo("camera_app_android_halo", new String[] { "en_US" }, null, new String[]{"vyou_","wi-fi_","wifi_"}),
        Custom_trendvision("camera_app_android_trendvision", new String[] { "ru_RU" }, null, new String[]{"vyou_","wi-fi_","wifi_"}),
        Custom_silent_witness("camera_app_android_silent_witness", new String[] { "en_US" }, null, new String[]{"vyou_","wi-fi_","wifi_"}),
        Custom_kpt_860("camera_app_android_kpt_860", new String[] { "en_US" }, null, new String[]{"vyou_","wi-fi_","wifi_"}),
        Custom_kedie("camera_app_android_kedie", new String[] { "zh_CN" }, null, new String[]{"vyou_","dvr-","dvr"}),
        Custom_kedie_neutral("camera_app_android_kedie_neutral", new String[] { "zh_CN" }, null, new String[]{"vyou_","dvr-","dvr"}),
        Custom_chery("camera_app_android_chery", new String[] { "zh_CN" }, null,ALL_KNOW_WIFI_HEAD),
        Custom_saic("camera_app_android_asic", new String[] { "zh_CN" }, null,ALL_KNOW_WIFI_HEAD),
        Custom_geometry("camera_app_android_geometry", new String[] { "zh_CN" }, null, new String[]{"geometry_","geely_"}),
        ;

        /**
         * Each constant is built during class initialisation, so a null default locale falls back
         * to curLocale as it stands at that moment. curLocale must be assigned above appMode, whose
         * initializer builds the constants, for this to see a value, and later changes to curLocale
         * do not reach defaultLocale.
         */
        private APP_MODE(String updateModel, String[] languageList, Locale defaultLocale, String[] wifiHeads) {
            this.updateModel = updateModel;
            // A null or empty list falls back to every supported language. Each constant shown
            // passes a one-entry list, so this applies only to constants built with none.
            if (languageList == null || languageList.length == 0) {
                ArrayList<String> list = LanguageMgr.getSupportLanguages();
                this.languageList = list.toArray(new String[list.size()]);
            } else {
                this.languageList = languageList;
            }
            if (defaultLocale == null) {
                this.defaultLocale = curLocale;
            } else {
                this.defaultLocale = defaultLocale;
            }
            // The array is kept by reference. Constants sharing ALL_KNOW_WIFI_HEAD see any element
            // change made through one of them.
            this.wifiHeads = wifiHeads;
        }

        /**
         * This changes the shared enum constant, so the renamed model applies everywhere appMode
         * is used in the process. init appends suffixes to the current name, so calling init twice
         * with "beltetix" would give "camera_app_android_overseas_overseas".
         */
        private void setUpdateModel(String model){
            this.updateModel = model;
        }
        private String updateModel;
        /**
         * Public and mutable. init replaces languageList and defaultLocale on the chosen constant
         * when the lan property names supported languages.
         */
        public String[] wifiHeads;
        public String[] languageList;
        public Locale defaultLocale;

        /**
         * Example: with IS_BETA_VER true, BelteTix reports "camera_app_android_beta". After the
         * overseas rename it reports "camera_app_android_overseas_beta".
         */
        public String getUpdateModel() {
            return IS_BETA_VER ? updateModel + "_beta" : updateModel;
        }

        /**
         * init builds its suffixes from this, so "_beta" never gets stored into updateModel
         * itself.
         */
        public String getUpdateModelNoBeta() {
            return updateModel;
        }
    }

    /**
     * 检测国内是否在中国
     */
    private static boolean checkInChinaByTimezone() {
        // The display name is asked for in Simplified Chinese. Mainland zones, Hong Kong, Macao
        // and Taipei can all show the same standard-time name, so the zone ID is checked next.
        String zoneDisplayName = TimeZone.getDefault().getDisplayName(Locale.SIMPLIFIED_CHINESE);
        String zoneId = TimeZone.getDefault().getID();
        // Logged at error level on every call, whatever the log switches are.
        VLog.e(TAG, zoneDisplayName+" "+zoneId);
        if ("中国标准时间".equals(zoneDisplayName)) {
            if ("Hongkong".equals(zoneId) || "Asia/Hong_Kong".equals(zoneId) ||
                    "Asia/Macao".equals(zoneId) || "Asia/Macau".equals(zoneId) || "Asia/Taipei".equals(zoneId)) {
                //香港澳门台湾以国外对待
                return false;
            }
            return true;
        } else {
            // When the display name differs, only the listed zone IDs count as China. For example,
            // Asia/Urumqi gives true and Asia/Tokyo gives false.
            if ("Asia/Chongqing".equals(zoneId) || "Asia/Chungking".equals(zoneId) ||
                    "Asia/Harbin".equals(zoneId) || "Asia/Kashgar".equals(zoneId) ||
                    "Asia/Shanghai".equals(zoneId) || "Asia/Urumqi".equals(zoneId) ||
                    "PRC".equals(zoneId) || "CTT".equals(zoneId) || "Asia/BeiJing".equals(zoneId)
                    || "Asia/Beijing".equals(zoneId) || "Asia/Bei_Jing".equals(zoneId) || "Asia/Bei_jing".equals(zoneId)
                    || "BeiJing".equals(zoneId) || "Beijing".equals(zoneId) || "Bei_Jing".equals(zoneId) || "Bei_jing".equals(zoneId)) {
                return true;
            }
            return false;
        }
    }

    /**
     * 系统初始化
     */
    public static void init(Context context) {
        // With a null context nothing is initialised, and every flag keeps its static default.
        if (context == null) {
            return;
        }

        // 获取当前手机环境后，再模块初始化
        boolean inChina = checkInChinaByTimezone();
        if (inChina) {
            IS_ABROAD_PHONE = false;
            IS_GOOGLE_MAP= false;
        }else{
            IS_ABROAD_PHONE = true;
            // Abroad, Google maps are used only when the Play services check passes. In China they
            // are always off.
            IS_GOOGLE_MAP = GoogleMapUtils.isPlayServiceOk(context);
        }
        // VParams is initialised here because both VParams.getParam calls later in init depend on
        // it.
        VParams.init(context);
        VTimeFormat.init(context);
        VPhoneBrand.init(context);
        //清除之前所有系统config里所有app添加的net不通知对象
        HttpRequest.cleanOnHttpRequestCreateListener();

        // Declared outside the try so that the finally block can close it on success, early return
        // or failure.
        InputStream in = null;
        try {
            {
                // If the asset is missing, open throws IOException. The catch below then skips
                // every asset-driven setting, but function config and length unit still load.
                in= context.getAssets().open(COUSTOM_CFG);
                Properties p = new Properties();
                p.load(in);
                String mfg = p.getProperty("mfg");
                String lan = p.getProperty("lan");
                String releaseType = p.getProperty("release_type");
                String developers = p.getProperty("developers");
                String appPlatform = p.getProperty("app_platform");
                String appOriention = p.getProperty("app_oriention");

                //默认是ddp
                if (StringUtils.isEmpty(mfg)) {
                    // A missing mfg becomes "ddp", which takes the BelteTix branch below with
                    // background download turned off.
                    mfg = "ddp";
                }
                if (StringUtils.isEmpty(lan)) {
                    // A missing lan becomes "dft", and that makes init return before the function
                    // config and length unit are loaded.
                    lan = "dft";
                }
                // Only the exact lowercase "pad" counts. Because of that, "PAD" or a missing key
                // overwrites the default true with false whenever the asset is read.
                if (!StringUtils.isEmpty(appPlatform) && "pad".equals(appPlatform)) {
                    //该APP运行于PAD平台
                    IS_PAD_PLATFORM = true;
                }else{
                    IS_PAD_PLATFORM = false;
                }
                if (!StringUtils.isEmpty(mfg)) {
                    // mfg is never empty at this point, since it was defaulted above, so the
                    // orientation depends only on app_oriention matching one of the two constants.
                    if (ORIENTION_LANDSPACE.equals(appOriention)) {
                        forceOriention = ORIENTION_LANDSPACE;
                    } else if (ORIENTION_PORTRAIT.equals(appOriention)) {
                        forceOriention = ORIENTION_PORTRAIT;
                    } else {
                        forceOriention = "";
                    }
                } else {
                    forceOriention = "";
                }
                if (StringUtils.isEmpty(developers)) {
                    IS_DEV_MODE = false;
                } else {
                    // Case is ignored, so "True" turns dev mode on, while any other text such as
                    // "yes" turns it off.
                    if (developers.equalsIgnoreCase("true")) {
                        IS_DEV_MODE = true;
                    } else {
                        IS_DEV_MODE = false;
                    }
                }
                // A missing release_type counts as debug. Only a value other than "debug", in any
                // case, gives a non-debug build.
                if (StringUtils.isEmpty(releaseType)) {
                    IS_DEBUG_MODE = true;
                } else {
                    if (releaseType.equalsIgnoreCase("debug")) {
                        IS_DEBUG_MODE = true;
                    } else {
                        IS_DEBUG_MODE = false;
                    }
                }

                // A value stored in VParams wins over the default true. The returned Object is
                // cast to boolean, so the stored value must be a Boolean.
                IS_PRINTF_VLOG_MODE = (boolean) VParams.getParam("app_debug_mode_tagboolean",true);

                // Log output follows the stored VParams flag, not IS_DEBUG_MODE or IS_DEV_MODE.
                VLog.updateLevel(IS_PRINTF_VLOG_MODE);
                // Player debug mode follows the release type. The decoder, VLC, IJK, video-lib and
                // transport logs follow the developers flag.
                VPlayerConfig.IS_DEV_MOD = IS_DEBUG_MODE;
                VPlayerConfig.IS_SHOW_DECODER_LOG = IS_DEV_MODE;
                VPlayerConfig.IS_SHOW_VLC_LOG = IS_DEV_MODE;
                VPlayerConfig.IS_SHOW_IJK_LOG = IS_DEV_MODE;
                VPlayerConfig.setVideoLibShowLog(IS_DEV_MODE);
                TransportConstants.IS_SHOW_REC_LOG = IS_DEV_MODE;
                // Both "beltetix" and "beltetix_overseas" use the BelteTix mode with the update model
                // renamed to "camera_app_android_overseas". They also force abroad mode whatever
                // the timezone said.
                if (mfg.equals("ddp") || mfg.equals("beltetix") || mfg.equals("beltetix_overseas")) {
                    GlobalConfig.appMode = APP_MODE.BelteTix;
                    // Every mfg in the ddp family disables background download in ProcessConstant.
                    // No other branch touches that flag.
                    ProcessConstant.IS_ENABLE_BG_DOWN = false;
                    if (mfg.equals("beltetix") || mfg.equals("beltetix_overseas")) {
                        isBelteTixAbroadVersion = true;
                        IS_ABROAD_PHONE = true;
                        // Example: "camera_app_android" becomes "camera_app_android_overseas".
                        // Building from getUpdateModelNoBeta keeps "_beta" out of the stored name.
                        GlobalConfig.appMode.setUpdateModel(GlobalConfig.appMode.getUpdateModelNoBeta() + "_overseas");
                    }
                } else if (mfg.equals("youmera")|| mfg.equals("youmera_neutral")) {
                    GlobalConfig.appMode = APP_MODE.Youmera;
                    GlobalConfig.IS_ABROAD_PHONE = true;
                    // "youmera_neutral" gives "camera_app_android_youmera_neutral" on the shared
                    // Youmera constant.
                    if (mfg.equals("youmera_neutral"))
                        GlobalConfig.appMode.setUpdateModel(GlobalConfig.appMode.getUpdateModelNoBeta() + "_neutral");
                } else if (mfg.equals("autoculus")) {
                    GlobalConfig.appMode = APP_MODE.Autoculus;
                } else if (mfg.equals("jwd")) {
                    GlobalConfig.appMode = APP_MODE.Custom_philips;
                } else if (mfg.equals("eroad")) {
                    GlobalConfig.appMode = APP_MODE.Custom_eroad;
                    // Several custom builds (eroad, dod, ne, cameranow, fpvcam, ddp_car, geometry)
                    // turn automatic download off. All others leave isAutoDownload at its current
                    // value.
                    isAutoDownload = false;
                } else if (mfg.equals("dod")) {
                    GlobalConfig.appMode = APP_MODE.Custom_DOD;
                    isAutoDownload = false;
                } else if (mfg.equals("ne")) {
                    GlobalConfig.appMode = APP_MODE.Custom_NE;
                    isAutoDownload = false;
                } else if (mfg.equals("cameranow")) {
                    GlobalConfig.appMode = APP_MODE.Custom_NE;
                    // This writes the field directly on the shared Custom_NE constant. cameranow
                    // and fpvcam keep Custom_NE's languages and wifi prefixes but report their own
                    // update model.
                    GlobalConfig.appMode.updateModel = "camera_app_android_cameranow";
                    isAutoDownload = false;
                } else if (mfg.equals("fpvcam")) {
                    GlobalConfig.appMode = APP_MODE.Custom_NE;
                    GlobalConfig.appMode.updateModel = "camera_app_android_fpvcam";
                    isAutoDownload = false;
                } else if (mfg.equals("kupai")) {
                    GlobalConfig.appMode = APP_MODE.Custom_kupai;
                } else if (mfg.equals("roadeyes")) {
                    GlobalConfig.appMode = APP_MODE.Custom_roadeyes;
                    GlobalConfig.IS_ABROAD_PHONE = true;
                    // roadeyes forces abroad mode and Google maps even when the timezone said
                    // China and whatever the Play services check returned.
                    GlobalConfig.IS_GOOGLE_MAP = true;
                } else if (mfg.equals("volvo")) {
                    GlobalConfig.appMode = APP_MODE.Custom_volvo;
                } else if (mfg.equals("gazer")) {
                    GlobalConfig.appMode = APP_MODE.Custom_gazer;
                } else if (mfg.equals("halo")) {
                    GlobalConfig.appMode = APP_MODE.Custom_halo;
                } else if (mfg.equals("trendvision")) {
                    GlobalConfig.appMode = APP_MODE.Custom_trendvision;
                } else if (mfg.equals("ddp_car")) {
                    GlobalConfig.appMode = APP_MODE.BelteTix_Car;
                    isAutoDownload = false;
                } else if (mfg.equals("silent_witness")) {
                    GlobalConfig.appMode = APP_MODE.Custom_silent_witness;
                } else if (mfg.equals("kpt_860")) {
                    GlobalConfig.appMode = APP_MODE.Custom_kpt_860;
                } else if (mfg.equals("kedie")) {
                    GlobalConfig.appMode = APP_MODE.Custom_kedie;
                } else if (mfg.equals("kedie_neutral")) {
                    GlobalConfig.appMode = APP_MODE.Custom_kedie_neutral;
                } else if (mfg.equals("chery")) {
                    GlobalConfig.appMode = APP_MODE.Custom_chery;
                } else if (mfg.equals("saic")) {
                    GlobalConfig.appMode = APP_MODE.Custom_saic;
                } else if (mfg.equals("geometry")) {
                    GlobalConfig.appMode = APP_MODE.Custom_geometry;
                    isAutoDownload = false;
                }
                // lan lists locale strings separated by "/". Only entries that LanguageMgr
                // supports are kept, in the order they were given.
                if (!lan.equals("dft")) {
                    ArrayList<String> list = new ArrayList<String>();
                    ArrayList<String> supportLan = LanguageMgr.getSupportLanguages();
                    // Example: "en_US/xx_YY/zh_CN" keeps en_US and zh_CN, provided both are in the
                    // supported list, and drops xx_YY.
                    String[] lanArr = lan.split("/");
                    for (String lanstr : lanArr) {
                        if (supportLan.contains(lanstr)) {
                            list.add(lanstr);
                        }
                    }
                    // If no entry is supported, languageList and defaultLocale keep the values the
                    // enum constant was built with.
                    if (!list.isEmpty()) {
                        GlobalConfig.appMode.languageList = list.toArray(new String[list.size()]);
                        // Only the mode's defaultLocale changes here. curLocale keeps the value
                        // computed when the class loaded.
                        GlobalConfig.appMode.defaultLocale = LanguageMgr.getLocaleByLanStr(list);
                    }
                } else {
                    // 使用默认语言时，不再初始化功能配置和长度单位
                    return;
                }
            }
        } catch (IOException e) {
            // Read and parse errors are logged rather than thrown, so init still goes on to the
            // function config and length unit.
            VLog.e(TAG, e);
        }finally {
            // The finally block also runs on the early return for the default language, so the
            // stream is handed to closeSilently on that path as well.
            IoUtils.closeSilently(in);
        }
        // Reached only when the asset could not be read or the lan property named something other
        // than "dft".
        FunctionUtils.initFunction(COUSTOM_FUNCTION_PATH,context);
        int defaultLengthUnit = LENGTH_METRIC;
        if (isDefaultLengthEnglish()) {
            defaultLengthUnit = LENGTH_ENGLISH;
        }
        // A stored length unit overrides the mode default. For example, Custom_halo with nothing
        // stored gets 1 (LENGTH_ENGLISH), and Custom_volvo gets 0.
        lengthUnit = (int) VParams.getParam("length_unit_tagint",defaultLengthUnit);
    }

    /**
     * Checks only for LENGTH_METRIC (0). A stored value outside 0 and 1 would make both this and
     * isUseEnglishUnit false.
     */
    public static boolean isUseMetricUnit(){
        return lengthUnit == LENGTH_METRIC;
    }

    public static boolean isUseEnglishUnit(){
        return lengthUnit == LENGTH_ENGLISH;
    }
    //部分定制版默认英制单位，其余默认米制
    private static boolean isDefaultLengthEnglish() {
        // Only these two modes default to English units. Every other mode, including the default
        // BelteTix, starts metric.
        return appMode == APP_MODE.Custom_silent_witness || appMode == APP_MODE.Custom_halo ;
    }

    public static int getLengthMetric(){
        return lengthUnit;
    }

    /**
     * Changes only the in-memory field, with no range check. The next init reads the value back
     * from VParams.
     */
    public static void setLengthMetric(int lengthMetric){
        lengthUnit = lengthMetric;
    }

    /**
     * Counts ten modes as custom. Custom_DOD, Custom_eroad, Custom_NE, Custom_kupai,
     * Custom_philips, Custom_roadeyes and Custom_volvo do not count, whatever their names say.
     */
    public static boolean isCustomVersion() {
        return GlobalConfig.appMode == APP_MODE.Custom_halo || GlobalConfig.appMode == APP_MODE.Custom_gazer
                || GlobalConfig.appMode == APP_MODE.Custom_trendvision || GlobalConfig.appMode == APP_MODE.Custom_silent_witness
                || GlobalConfig.appMode == APP_MODE.Custom_kpt_860 || GlobalConfig.appMode == APP_MODE.Custom_kedie
                || GlobalConfig.appMode == APP_MODE.Custom_kedie_neutral || APP_MODE.Custom_chery == appMode
                || APP_MODE.Custom_saic == appMode || APP_MODE.Custom_geometry == appMode;
    }

    public static boolean isCarVersion() {
        return GlobalConfig.appMode == APP_MODE.BelteTix_Car;
    }

    public static boolean isRoadEyesVersion() {
        return GlobalConfig.appMode == APP_MODE.Custom_roadeyes;
    }

    /**
     * True for BelteTix, which also covers the ddp, beltetix and beltetix_overseas manufacturer
     * values, and for any run where init never changed appMode.
     */
    public static boolean isSupportShowAd() {
        return GlobalConfig.appMode == APP_MODE.BelteTix;
    }
    public static boolean isVolvoVersion() {
        return GlobalConfig.appMode == APP_MODE.Custom_volvo;
    }

    public static boolean isGeometry() {
        return GlobalConfig.appMode == APP_MODE.Custom_geometry;
    }


    ///////////////////////////功能配置///////////////////////////
    //app不显示版本号
    public static APP_MODE[] support_app_no_version = new APP_MODE[]{ APP_MODE.Custom_roadeyes};
    /**
     * A mode in the array always gets the feature. Any other mode gets it unless FunctionUtils
     * reports the named function as not supported, which makes this an opt-out lookup.
     */
    public static boolean isSupportAppNoVersion() {
        for (APP_MODE mode : support_app_no_version) {
            if (appMode == mode) {
                return true;
            }
        }
        // Negating isNotSupprotFunction means the feature is on unless the config reports it as
        // off.
        return !FunctionUtils.isNotSupprotFunction("app","function_not_display_version");
    }

    /**
     * Changing the contents of this public array changes what isSupportAllDeviceInfo returns,
     * without touching the method.
     */
    public static APP_MODE[] support_all_deviceinfo = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes,APP_MODE.BelteTix_Car};
    //显示设备全部信息
    public static boolean isSupportAllDeviceInfo() {
        for (APP_MODE mode : support_all_deviceinfo) {
            if (appMode == mode) {
                return true;
            }
        }
        // The same opt-out lookup as above, keyed by "function_dev_all_msg".
        return !FunctionUtils.isNotSupprotFunction("app","function_dev_all_msg");
    }

    //app加载启动，无进度条
    public static APP_MODE[] support_launch_no_progress = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes,APP_MODE.Custom_volvo,APP_MODE.BelteTix_Car};
    public static boolean isSupportLaunchNoProgress() {
        for (APP_MODE mode : support_launch_no_progress) {
            if (appMode == mode) {
                return true;
            }
        }
        // Modes outside support_launch_no_progress fall back to the "function_not_display_seekbar"
        // opt-out lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_not_display_seekbar");
    }

    //支持团体活动
    public static boolean isSupportDDActivity() {
        if (IS_ABROAD_PHONE) {
            return false;
        }
        if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return false;
        }
        return false;
    }

    //支持交通管家
    public static boolean isSupportTraffic() {
        // True only in China and when curLocale equals Locale.SIMPLIFIED_CHINESE. Locale.equals
        // compares language, country and variant, so zh_CN matches but a plain zh locale does not.
        if (IS_ABROAD_PHONE) {
            return false;
        }
        if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return true;
        }
        return false;
    }

    //支持绑定加录像
    public static boolean isSupportVideoRecord() {
        // No mode list here, so the opt-out lookup alone decides.
        return !FunctionUtils.isNotSupprotFunction("app","function_video_record");
    }

    //支持银行卡
    public static boolean isSupportBankcard() {
        if (IS_ABROAD_PHONE) {
            return false;
        }
        // Same rule as isSupportTraffic: in China and curLocale exactly zh_CN.
        if (curLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return true;
        }
        return false;
    }

    //能修改设备背景图片
    public static APP_MODE[] support_device_bg_img = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes,APP_MODE.BelteTix_Car};
    public static boolean isSupportDeviceBgImg() {
        for (APP_MODE mode : support_device_bg_img) {
            if (appMode == mode) {
                return true;
            }
        }
        // Modes outside support_device_bg_img use the "function_change_background" opt-out lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_change_background");
    }

    //是否升级窗口显示立即更新按钮
    public static APP_MODE[] support_update_show_dlg = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_volvo,APP_MODE.BelteTix_Car};
    public static boolean isSupportUpdateShowDlg() {
        for (APP_MODE mode : support_update_show_dlg) {
            if (appMode == mode) {
                return true;
            }
        }
        // Modes outside support_update_show_dlg use the "function_display_update_dialog" opt-out
        // lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_display_update_dialog");
    }

    //是否显示检测更新功能
    public static boolean isSupportUpdate() {
        // An opt-in lookup: the feature is on only when FunctionUtils reports the function as
        // supported, whatever the mode.
        if (  FunctionUtils.isSupprotFunction("app","function_update")) {
            return true;
        }
        return  false;
    }

    //能进行会员绑定
    public static boolean isSupportUserBind() {
        return !FunctionUtils.isNotSupprotFunction("app","function_user_bind");
    }

    //分享到广场
    public static APP_MODE[] support_share_beltetix_square = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes};
    public static boolean isSupportShareBeltetixSquare() {
        for (APP_MODE mode : support_share_beltetix_square) {
            if (appMode == mode) {
                return true;
            }
        }
        // Modes outside support_share_beltetix_square use the "function_share_beltetix" opt-out
        // lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_share_beltetix");
    }

    //分享到腾讯朋友圈
    public static APP_MODE[] support_share_tencent_mm = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes,APP_MODE.Custom_volvo};
    public static boolean isSupportShareTencentMm() {
        for (APP_MODE mode : support_share_tencent_mm) {
            if (appMode == mode) {
                return true;
            }
        }
        // Modes outside support_share_tencent_mm use the "function_share_wechat" opt-out lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_share_wechat");
    }

    //分享到新浪微博
    public static APP_MODE[] support_share_sina_weibo = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_volvo,APP_MODE.Custom_roadeyes};
    public static boolean isSupportShareSinaWeibo() {
        for (APP_MODE mode : support_share_sina_weibo) {
            if (appMode == mode) {
                return true;
            }
        }
        // Modes outside support_share_sina_weibo use the "function_share_weibo" opt-out lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_share_weibo");
    }

    //扫描系统相册图片
    public static APP_MODE[] support_scan_mobile_img = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes};
    public static boolean isSupportScanMobileImg() {
        for (APP_MODE mode : support_scan_mobile_img) {
            if (appMode == mode) {
                return true;
            }
        }
        // Image scanning and video scanning use the same "function_scan_album" key, so for modes
        // outside their arrays one config entry switches both.
        return !FunctionUtils.isNotSupprotFunction("app","function_scan_album");
    }

    //打开新手指引
    public static APP_MODE[] support_new_guide = new APP_MODE[]{ APP_MODE.BelteTix};
    public static boolean isSupportNewGuide() {
        for (APP_MODE mode : support_new_guide) {
            if (appMode == mode) {
                return true;
            }
        }
        // Only BelteTix is listed; every other mode relies on the "function_new_guide" opt-out
        // lookup.
        return !FunctionUtils.isNotSupprotFunction("app","function_new_guide");
    }

    //扫描系统相册视频
    public static APP_MODE[] support_scan_mobile_video = new APP_MODE[]{ APP_MODE.BelteTix,APP_MODE.Custom_roadeyes};
    public static boolean isSupportScanMobileVideo() {
        for (APP_MODE mode : support_scan_mobile_video) {
            if (appMode == mode) {
                return true;
            }
        }
        return !FunctionUtils.isNotSupprotFunction("app","function_scan_album");
    }

    //支持问题上报
    public static boolean isSupportExposure(){
        // Opt-in: off unless the "function_report" entry is reported as supported.
        if (  FunctionUtils.isSupprotFunction("app","function_report")) {
            return true;
        }
        return  false;
    }
    //用户帮助
    public static boolean isSupportHelp(){
        if (  FunctionUtils.isSupprotFunction("app","function_help")) {
            return true;
        }
        return  false;
    }
    //支持保险链接
    public static boolean isSupportInsuranceLink(){
        if (  FunctionUtils.isSupprotFunction("app","function_insurance_link")) {
            return true;
        }
        return  false;
    }
    //支持接入U盟
    public static boolean isSupportUMeng(){
        // The key is "function_collect_log", not a name based on the method.
        if (  FunctionUtils.isSupprotFunction("app","function_collect_log")) {
            return true;
        }
        return  false;
    }
    //支持软件商城
    public static boolean isSupportStore(){
        if (  FunctionUtils.isSupprotFunction("app","function_market")) {
            return true;
        }
        return  false;
    }
    //打开ubk
    public static boolean isSupportUBK(){
        // UBK needs all three: in China, the BelteTix mode, and the function enabled.
        if (!IS_ABROAD_PHONE && appMode == APP_MODE.BelteTix){
            if (  FunctionUtils.isSupprotFunction("app","function_ubk")) {
                return true;
            }

        }

        return  false;
    }

    //有赞，目前总是返回false
    public static boolean isSupportYouZan(){
        if (!IS_ABROAD_PHONE && appMode == APP_MODE.BelteTix){
            FunctionUtils.isSupprotFunction("app","function_youzan");
        }
        return  false;
    }

    //支持社区
    public static boolean isSupportBeltetixCommunity(){

        // Opt-in on the "function_support_onroad" key.
        if (  FunctionUtils.isSupprotFunction("app","function_support_onroad")) {
            return true;
        }
        return  false;
    }
    //拍摄美颜
    public static boolean isSupportBeatuify(){

        if (  FunctionUtils.isSupprotFunction("app","function_beautify")) {
            return true;
        }
        return  false;
    }
    //拍摄前美颜勾选
    public static boolean isSupportBeatuifyTranslate(){
        // Opt-in on "function_beautify_translate". It is separate from the "function_beautify"
        // check above, so either can be on without the other.
        if (  FunctionUtils.isSupprotFunction("app","function_beautify_translate")) {
            return true;
        }
        return  false;
    }
    //积分系统
    public static boolean isSupportMotorScore(){
        // Opt-in on the "function_integral" key. The isShowMotorScore constant plays no part here.
        if (  FunctionUtils.isSupprotFunction("app","function_integral")) {
            return true;
        }
        return  false;
    }

    //扫描轨迹支持分享
    public static boolean isSupportTrackShare(){
        if (  FunctionUtils.isSupprotFunction("app","function_track_share")) {
            return true;
        }
        return  false;
    }
    //第三方登陆
    public static boolean isSupportThirdAuth(){
        if (  FunctionUtils.isSupprotFunction("app","function_third_login")) {
            return true;
        }
        return  false;
    }
    //消息系统
    public static boolean isSupportMsgPush(){
        if (  FunctionUtils.isSupprotFunction("app","function_msg_push")) {
            return true;
        }
        return  false;
    }
    //视频裁剪，车机版不支持
    public static boolean isSupportVideoCrop(){
        // The car build is ruled out before the lookup, so no configuration can turn video
        // cropping on for it.
        if (appMode == APP_MODE.BelteTix_Car) {
            return false;
        }
        if (  FunctionUtils.isSupprotFunction("app","function_video_crop")) {
            return true;
        }
        return  false;
    }
    //是否支持英制单位
    public static boolean isSupportMulticLengthUnit(){
        // Decided by ServerApiPre.isOnAbroad, not by IS_ABROAD_PHONE, so the two abroad notions
        // can differ.
        if (ServerApiPre.isOnAbroad()) {
            return true;
        }
        return  false;
    }

    public static boolean isSuporNewAlbum(){
        if (GlobalConfig.appMode == APP_MODE.BelteTix) {
            return true;
        }
        // BelteTix always has the new album; other modes have it unless the function is reported as
        // not supported.
        return !FunctionUtils.isNotSupprotFunction("app", "function_support_new_album");
    }

    public static boolean isUseChinaMadeMap(){
        // IS_GOOGLE_MAP comes from init: off in China, set by the Play services check abroad, and
        // forced on for roadeyes.
        return !IS_GOOGLE_MAP;
    }

    public static boolean isSuportAutoResetNetwork(){
        // Automatic network reset is on for every mode except BelteTix_Car and Custom_geometry.
        switch (appMode) {
            case BelteTix_Car:
            case Custom_geometry:
                return false;
            default:
                return true;
        }
    }
}
