/*
 * Holds the process-wide server base URLs in public static fields, starting from release values
 * supplied by VSDK and replaced by init. When init gets both HTTP and HTTPS prefixes it adopts
 * them, takes the micro-service, share and shopping URLs only when those are non-empty, and sets
 * the abroad and 4G test flags; otherwise it falls back to fixed dev URLs in debug mode or beta
 * URLs in beta builds. Subclasses such as ServerApiV2 build endpoint strings from these fields in
 * static initializers, so init must run before those classes load for new prefixes to show in
 * them.
 */
package com.bririrex.app.sdk.bz.usermgr;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

public class ServerApiPre {
    private static final boolean RELEASE_SERVER_URL_ABROAD = VSDK.SERVER_API_PRE_RELEASE_ABROAD;

    private static final boolean DEV_MODE_SERVER_URL_ABROAD = false;
    private static final String DEV_MODE_SERVER_URL_PRE = "http://203.0.113.10:80/zhibo";
    private static final String DEV_MODE_SERVER_URL_SSL_PRE = "https://203.0.113.10:443/zhibo";
    private static final String RELEASE_SERVER_URL_PRE = VSDK.SERVER_API_PRE_RELEASE_HTTP ;
    private static final String RELEASE_SERVER_URL_SSL_PRE = VSDK.SERVER_API_PRE_RELEASE_HTTPS;
    private static final String RELEASE_SERVER_MICRO_URL_PRE = VSDK.SERVER_MICOR_API_PRE_RELEASE_HTTP ;
    private static final String RELEASE_SERVER_MICRO_URL_SSL_PRE = VSDK.SERVER_MICOR_API_PRE_RELEASE_HTTPS;
    private static final String BETA_SERVER_URL_PRE = VSDK.SERVER_API_PRE_BETA_HTTP;
    private static final String BETA_SERVER_URL_SSL_PRE = VSDK.SERVER_API_PRE_BETA_HTTPS;
    private static final boolean BETA_SERVER_URL_ABROAD = VSDK.SERVER_API_PRE_BETA_ABROAD;
    private static String TAG = ServerApiPre.class.getSimpleName();


    private static final String RELEASE_SERVER_URL_SHARE = VSDK.SERVER_API_SHARE_RELEASE_HTTP;
    private static final String RELEASE_SERVER_URL_SHOPPING = VSDK.SERVER_API_SHOPPING_RELEASE_HTTP;
    // 当前访问的服务器地址
    public static String SERVER_URL_PRE = RELEASE_SERVER_URL_PRE;

    public static String SERVER_URL_SHARE = RELEASE_SERVER_URL_SHARE;

    public static String SERVER_URL_SSL_PRE = RELEASE_SERVER_URL_SSL_PRE;
    public static String SERVER_URL_SHOPPING = RELEASE_SERVER_URL_SHOPPING;
    public static boolean SERVER_ABROAD = RELEASE_SERVER_URL_ABROAD;

    public static String SERVER_MICRO_URL_PRE = RELEASE_SERVER_MICRO_URL_PRE;
    public static String SERVER_MICRO_URL_SSL_PRE = RELEASE_SERVER_MICRO_URL_SSL_PRE;

    public static boolean SERVER_4G_INNER_TEST = false; // 是否4G服务器内部使用测试模式

    /**
     * Passes empty micro prefixes, so the micro URLs keep whatever values they already hold.
     */
    public static void init(String apiHttpPre, String apiHttpsPre, String shareUrl, String shoppingUrl, boolean isAbroad, boolean inner4gTest) {
        init(apiHttpPre,apiHttpsPre,"","",shareUrl,shoppingUrl,isAbroad,inner4gTest);
    }

    /**
     * 是否海外版
     */
    public static boolean isOnAbroad() {
        // The Custom_roadeyes app mode counts as abroad regardless of SERVER_ABROAD.
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_roadeyes){
            return true;
        }
        return SERVER_ABROAD;
    }
    /**
     * 初始化服务器
     */
    public static void init(String apiHttpPre, String apiHttpsPre, String apiMicHttpPre, String apiMicHttpsPre,String shareUrl, String shoppingUrl, boolean isAbroad, boolean inner4gTest) {
        // Both prefixes must be non-empty; if only one is given, the whole call takes the fallback
        // branch and the other arguments, including isAbroad, are ignored.
        if(!StringUtils.isEmpty(apiHttpPre) && !StringUtils.isEmpty(apiHttpsPre)) {
            VLog.v(TAG, "apiHttpPre:"+apiHttpPre+",apiHttpsPre:"+apiHttpsPre + ", apiMicHttpPre:"+apiMicHttpPre+", apiMicHttpsPre:"+apiMicHttpsPre);
            SERVER_URL_PRE = apiHttpPre;
            SERVER_URL_SSL_PRE = apiHttpsPre;
            // Only the HTTP micro prefix is checked; when it is set the HTTPS one is copied even
            // if empty.
            if(!StringUtils.isEmpty(apiMicHttpPre)){
                SERVER_MICRO_URL_PRE = apiMicHttpPre;
                SERVER_MICRO_URL_SSL_PRE = apiMicHttpsPre;
            }

            if (!StringUtils.isEmpty(shareUrl)) {
                SERVER_URL_SHARE = shareUrl;
            }
            if (!StringUtils.isEmpty(shoppingUrl)) {
                SERVER_URL_SHOPPING = shoppingUrl;
            }
            SERVER_ABROAD = isAbroad;
            SERVER_4G_INNER_TEST = inner4gTest;
        }else{
            // Debug wins over beta. Neither fallback touches the micro, shopping or 4G test
            // values, and with both flags off the release values stay.
            if (GlobalConfig.IS_DEBUG_MODE) {
                SERVER_URL_PRE = DEV_MODE_SERVER_URL_PRE;
                SERVER_URL_SSL_PRE = DEV_MODE_SERVER_URL_SSL_PRE;
                SERVER_ABROAD = DEV_MODE_SERVER_URL_ABROAD;
            } else if(GlobalConfig.IS_BETA_VER){
                SERVER_URL_PRE = BETA_SERVER_URL_PRE;
                SERVER_URL_SSL_PRE = BETA_SERVER_URL_SSL_PRE;
                SERVER_URL_SHARE = RELEASE_SERVER_URL_SHARE;

                SERVER_ABROAD = BETA_SERVER_URL_ABROAD;
            }
        }
    }
}
