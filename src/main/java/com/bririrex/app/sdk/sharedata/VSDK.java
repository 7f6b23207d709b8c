/*
 * Keeps third-party keys and server prefixes in public static fields that any code can read or
 * overwrite. The private serverBase ties the setters together: once setServerBase has stored it,
 * the address-setting init methods leave their addresses alone. Because setServerBase overwrites
 * every address it covers, calling it before or after initServerApi, initQiniu or initServerUpdate
 * ends with the same addresses.
 */
package com.bririrex.app.sdk.sharedata;

/**
 * 第三方与服务器配置：启动时由 SplashActivity.initVSDK 从资源字符串写入，
 * ServerApiPre、UpdateContast、CloudService、TokenMgr、GpsUtils、StringUtils 读取。
 * ServerApiPre / UpdateContast 在类加载时取值，所以要在它们第一次被用到之前设置。
 * setServerBase 把所有服务器地址指向同一个地址（运行和测试时指向本机 127.0.0.1 上的服务），
 * 之后的 init* 不再改动这些地址。
 */
public class VSDK {

    // 百度
    public static String BAIDU_GEOCODING_AK = "";
    public static String BAIDU_TRANS_APP_ID = "";
    public static String BAIDU_TRANS_SECRET = "";

    // 亚马逊 S3
    public static String S3_COGNITO_POOL_ID = "";
    public static String S3_UPLOAD_PRE_PATH = "";
    /** 格式 "[IMG:name][VIDEO:name]..." */
    public static String S3_BUCKET_NAMES = "";
    public static String S3_REGION = "";

    // 腾讯云
    public static String QQ_CLOUD_APP_ID = "";

    // 七牛下载前缀
    public static String QINIU_COLUD_DOWN_PRE_VIDEO = "";
    public static String QINIU_COLUD_DOWN_PRE_OTHER = "";

    // 阿里云 OSS（空值表示沿用 VCloudALiYunMgr / ALiYunUploadMgr 中已有的值）
    public static String ALIYUN_CLOUD_ENDPOINT = "http://127.0.0.1";
    public static String ALIYUN_CLOUD_ENDPOINT_VIDEO = "http://127.0.0.1";
    public static String BUCKET_IMG = "ddp-imgs";
    public static String BUCKET_VIDEO = "ddp-video";
    public static String BUCKET_DATA = "ddp-data";
    public static String BUCKET_IMG_HW = "";
    public static String BUCKET_VIDEO_HW = "";
    public static String BUCKET_DATA_HW = "";
    public static String BUCKET_IMG_YOUMERA = "";
    public static String BUCKET_VIDEO_YOUMERA = "";
    public static String BUCKET_DATA_YOUMERA = "";
    public static String ALI_OSS_IMG_CDNURL = "";
    public static String ALI_OSS_VIDEO_CDNURL = "";
    public static String ALI_OSS_DATA_CDNURL = "";
    public static String ALI_OSS_IMG_CDNURL_HW = "";
    public static String ALI_OSS_VIDEO_CDNURL_HW = "";
    public static String ALI_OSS_DATA_CDNURL_HW = "";
    public static String ALI_OSS_IMG_CDNURL_YOUMERA = "";
    public static String ALI_OSS_VIDEO_CDNURL_YOUMERA = "";
    public static String ALI_OSS_DATA_CDNURL_YOUMERA = "";

    // 升级服务器
    public static String SERVER_UPDATE_PRE_RELEASE = "";
    public static String SERVER_UPDATE_PRE_BETA = "";

    // 业务服务器
    public static String SERVER_API_PRE_RELEASE_HTTP = "";
    public static String SERVER_API_PRE_RELEASE_HTTPS = "";
    public static boolean SERVER_API_PRE_RELEASE_ABROAD = false;
    public static String SERVER_API_PRE_BETA_HTTP = "";
    public static String SERVER_API_PRE_BETA_HTTPS = "";
    public static boolean SERVER_API_PRE_BETA_ABROAD = false;
    public static String SERVER_API_SHARE_RELEASE_HTTP = "";
    public static String SERVER_API_SHOPPING_RELEASE_HTTP = "";
    public static String SERVER_MICOR_API_PRE_RELEASE_HTTP = "";
    public static String SERVER_MICOR_API_PRE_RELEASE_HTTPS = "";

    /** 非空时所有服务器地址都是它 */
    private static String serverBase;

    /**
     * 把业务、分享、商城、微服务、升级服务器和云存储地址都设为 base，例如 "http://127.0.0.1:8080"
     */
    public static void setServerBase(String base) {
        // serverBase is stored first, and only this method writes it. initQiniu, initServerUpdate
        // and initServerApi test it for null before touching addresses, while initBaiduAK, initS3
        // and initQQ always write.
        serverBase = base;
        SERVER_API_PRE_RELEASE_HTTP = base;
        SERVER_API_PRE_RELEASE_HTTPS = base;
        SERVER_API_PRE_BETA_HTTP = base;
        SERVER_API_PRE_BETA_HTTPS = base;
        SERVER_API_SHARE_RELEASE_HTTP = base;
        SERVER_API_SHOPPING_RELEASE_HTTP = base;
        SERVER_MICOR_API_PRE_RELEASE_HTTP = base;
        SERVER_MICOR_API_PRE_RELEASE_HTTPS = base;
        // The update prefixes get a path appended: a base "B" gives "B/update/". A base ending in
        // a slash therefore yields a double slash before update.
        SERVER_UPDATE_PRE_RELEASE = base + "/update/";
        SERVER_UPDATE_PRE_BETA = base + "/update/";
        // The storage endpoints and the three plain CDN prefixes follow the base. The BUCKET_*
        // names, the _HW and _YOUMERA buckets and CDN prefixes, and the S3 settings are left as
        // they are.
        ALIYUN_CLOUD_ENDPOINT = base;
        ALIYUN_CLOUD_ENDPOINT_VIDEO = base;
        ALI_OSS_IMG_CDNURL = base;
        ALI_OSS_VIDEO_CDNURL = base;
        ALI_OSS_DATA_CDNURL = base;
        QINIU_COLUD_DOWN_PRE_VIDEO = base;
        QINIU_COLUD_DOWN_PRE_OTHER = base;
    }

    public static void initBaiduAK(String geocodingAk, String transAppId, String transSecret) {
        BAIDU_GEOCODING_AK = geocodingAk;
        BAIDU_TRANS_APP_ID = transAppId;
        BAIDU_TRANS_SECRET = transSecret;
    }

    /**
     * bucketNames is stored as given and is not checked against its bracketed format here.
     */
    public static void initS3(String cognitoPoolId, String uploadPrePath, String bucketNames, String region) {
        S3_COGNITO_POOL_ID = cognitoPoolId;
        S3_UPLOAD_PRE_PATH = uploadPrePath;
        S3_BUCKET_NAMES = bucketNames;
        S3_REGION = region;
    }

    public static void initQQ(String appId) {
        QQ_CLOUD_APP_ID = appId;
    }

    public static void initQiniu(String downPreVideo, String downPreOther) {
        // Returns before writing while serverBase is set, so the download prefixes keep the base
        // value that setServerBase gave them.
        if (serverBase != null) {
            return;
        }
        QINIU_COLUD_DOWN_PRE_VIDEO = downPreVideo;
        QINIU_COLUD_DOWN_PRE_OTHER = downPreOther;
    }

    public static void initServerUpdate(String updatePreRelease, String updatePreBeta) {
        if (serverBase != null) {
            return;
        }
        SERVER_UPDATE_PRE_RELEASE = updatePreRelease;
        SERVER_UPDATE_PRE_BETA = updatePreBeta;
    }

    public static void initServerApi(String releaseHttp, String releaseHttps, String shareRelease, String shoppingRelease,
                                     boolean releaseAbroad, String betaHttp, String betaHttps, boolean betaAbroad) {
        // The abroad flags are set before the serverBase check, so they still take effect when a
        // base address overrides the servers.
        SERVER_API_PRE_RELEASE_ABROAD = releaseAbroad;
        SERVER_API_PRE_BETA_ABROAD = betaAbroad;
        if (serverBase != null) {
            return;
        }
        SERVER_API_PRE_RELEASE_HTTP = releaseHttp;
        SERVER_API_PRE_RELEASE_HTTPS = releaseHttps;
        // 微服务（/api/v2/，统计等）与业务服务器同址，不另给地址
        SERVER_MICOR_API_PRE_RELEASE_HTTP = releaseHttp;
        SERVER_MICOR_API_PRE_RELEASE_HTTPS = releaseHttps;
        SERVER_API_SHARE_RELEASE_HTTP = shareRelease;
        SERVER_API_SHOPPING_RELEASE_HTTP = shoppingRelease;
        SERVER_API_PRE_BETA_HTTP = betaHttp;
        SERVER_API_PRE_BETA_HTTPS = betaHttps;
        // 云存储（OSS）及其CDN也在业务服务器上
        ALIYUN_CLOUD_ENDPOINT = releaseHttp;
        ALIYUN_CLOUD_ENDPOINT_VIDEO = releaseHttp;
        ALI_OSS_IMG_CDNURL = releaseHttp;
        ALI_OSS_VIDEO_CDNURL = releaseHttp;
        ALI_OSS_DATA_CDNURL = releaseHttp;
    }
}
