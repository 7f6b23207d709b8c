/*
 * Builds v2 endpoint URLs once at class load: the app-count URL from the micro-service prefix, and
 * the app and device config URLs from ServerApiV1.API_VER_V2_PRE.
 */
package com.bririrex.app.sdk.bz.usermgr;

public class ServerApiV2 extends ServerApiPre {
    public static String API_VER_PRE = ServerApiPre.SERVER_MICRO_URL_PRE+ "/api/v2/";
    public static String API_VER_SSL_PRE = ServerApiPre.SERVER_MICRO_URL_SSL_PRE + "/api/v2/";
    /**
     * 统计相关
     */
    public static String STATISTIC_APP_COUNT = ServerApiV2.API_VER_PRE + "function/app/use/count"; // app使用统计
    /**
     * app
     */
    public static String STATISTIC_APP_STATUS = ServerApiV1.API_VER_V2_PRE + "app/config";
    /**
     * 设备
     */
    public static String STATISTIC_DEV_STATUS = ServerApiV1.API_VER_V2_PRE + "device/config";
}
