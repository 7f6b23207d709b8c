/*
 * Defines the fixed catalogue of statistic items. Each enum constant pairs the name and code that
 * StatisticCountInfo and StatisticStatusInfo copy into a row when they are built, so a row's
 * identity is fixed at construction. Count items feed StatisticCountInfo. Status items feed
 * StatisticStatusInfo, together with the value enums STATUS_ON_OFF and STATUS_DISPLAY_MODE, whose
 * string values fit straight into configValue. Only the count items' names can change at run time;
 * every code is final.
 */
package com.bririrex.app.sdk.bz.statistic.model;

/**
 * 统计项定义
 * <p>
 * Each item has the name and code sent to the server. Codes: 1000000+ counted functions,
 * 1100000+ app settings, 1200000+ device settings.
 */
public class StatisticConstant {

    /** 计数类统计项 */
    public enum STATISTIC_COUNT_INFO {
        /**
         * Codes run consecutively, one per constant in declaration order, from 1000000 here to
         * 1000055 at the last item. The shown codes are all distinct, and a new item added at the
         * end would take 1000056 to keep that.
         */
        MAIN_FUNCTION_PREVIEW("mainFunctionPreview", 1000000),
        MAIN_FUNCTION_PLAYBACK("mainFunctionPlayback", 1000001),
        MAIN_FUNCTION_PREVIEW_PHONE("mainFunctionPreviewPhone", 1000002),
        MAIN_FUNCTION_PREVIEW_PHONE_SUCCESS("mainFunctionPreviewPhoneSuccess", 1000003),
        MAIN_FUNCTION_PLAYBACK_CUT("mainFunctionPlaybackCut", 1000004),
        MAIN_FUNCTION_PLAYBACK_CUT_SUCCESS("mainFunctionPlaybackCutSuccess", 1000005),
        MAIN_FUNCTION_CUT("mainFunctionCut", 1000006),
        MAIN_FUNCTION_DOWNLOAD_PHONE("mainFunctionDownloadPhone", 1000007),
        MAIN_FUNCTION_DOWNLOAD_VIDEO("mainFunctionDownloadVideo", 1000008),
        MAIN_FUNCTION_DOWNLOAD_VIDEO_START("mainFunctionDownloadVideoStart", 1000009),
        MAIN_FUNCTION_DOWNLOAD_VIDEO_END("mainFunctionDownloadVideoEnd", 1000010),
        /**
         * These ten items differ only by their trailing number 1 to 10, with codes 1000011 to
         * 1000020 in step.
         */
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_1("mainFunctionVideoDownloadDuring1", 1000011),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_2("mainFunctionVideoDownloadDuring2", 1000012),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_3("mainFunctionVideoDownloadDuring3", 1000013),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_4("mainFunctionVideoDownloadDuring4", 1000014),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_5("mainFunctionVideoDownloadDuring5", 1000015),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_6("mainFunctionVideoDownloadDuring6", 1000016),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_7("mainFunctionVideoDownloadDuring7", 1000017),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_8("mainFunctionVideoDownloadDuring8", 1000018),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_9("mainFunctionVideoDownloadDuring9", 1000019),
        MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_10("mainFunctionVideoDownloadDuring10", 1000020),
        MAIN_FUNCTION_EDIT_VIDEO("mainFunctionEditVideo", 1000021),
        MAIN_FUNCTION_EDIT_VIDEO_SUCCESS("mainFunctionEditVideoSuccess", 1000022),
        MAIN_FUNCTION_EDIT_SHARE_NUM("mainFunctionEditShareNum", 1000023),
        MAIN_FUNCTION_DATA_OVERLAY("mainFunctionDataOverlay", 1000024),
        MAIN_FUNCTION_MUSIC_OVERLAY("mainFunctionMusicOverlay", 1000025),
        MAIN_FUNCTION_UPDATE_COVER("mainFunctionUpdateCover", 1000026),
        MAIN_FUNCTION_EDIT_PHONE("mainFunctionEditPhone", 1000027),
        MAIN_FUNCTION_EDIT_ONROAD("mainFunctionEditOnroad", 1000028),
        MAIN_FUNCTION_EDIT_FRIEND("mainFunctionEditFriend", 1000029),
        MAIN_FUNCTION_EDIT_FRIEND_CIRCLE("mainFunctionEditFriendCircle", 1000030),
        MAIN_FUNCTION_EDIT_WEIBO("mainFunctionEditWeibo", 1000031),
        MAIN_FUNCTION_EDIT_QQ("mainFunctionEditQq", 1000032),
        MAIN_FUNCTION_EDIT_OTHER("mainFunctionEditOther", 1000033),
        MAIN_FUNCTION_SHARE_ONROAD_BEFORE("mainFunctionShareOnroadBefore", 1000034),
        MAIN_FUNCTION_SHARE_WECHAT_BEFORE("mainFunctionShareWechatBefore", 1000035),
        MAIN_FUNCTION_SHARE_QQ_BEFORE("mainFunctionShareQqBefore", 1000036),
        MAIN_FUNCTION_SHARE_WEIBO_BEFORE("mainFunctionShareWeiboBefore", 1000037),
        MAIN_FUNCTION_SHARE_OTHER_BEFORE("mainFunctionShareOtherBefore", 1000038),
        SHARE_FRIEND("shareFriend", 1000039),
        SHARE_FRIEND_CIRCLE("shareFriendCircle", 1000040),
        SHARE_WEIBO("shareWeibo", 1000041),
        SHARE_QQ("shareQq", 1000042),
        SHARE_URL("shareUrl", 1000043),
        COMMUNITY_ATTENTION("communityAttention", 1000044),
        COMMUNITY_COMMENT("communityComment", 1000045),
        COMMUNITY_RESFAV("communityResfav", 1000046),
        COMMUNITY_DOWNLOAD_VIDEO("communityDownloadVideo", 1000047),
        CONTENT_VIDEO("contentVideo", 1000048),
        CONTENT_PICTURE("contentPicture", 1000049),
        CONTENT_TRACK("contentTrack", 1000050),
        CONTENT_TRAFFIC("contentTraffic", 1000051),
        REMOTE_PREVIEW("remotePreview", 1000052),
        CAMERA_CONNECT_COUNT("cameraConnectCount", 1000053),
        OTHER_SETUP_TIME("otherSetupTime", 1000054),
        OTHER_ONLINE_TIME("otherOnlineTime", 1000055);

        /**
         * Not final, unlike code. An enum constant is a single shared instance, so a name set here
         * is seen by every later caller of the constant for the life of the process.
         */
        private String statisticName;
        private final int code;

        STATISTIC_COUNT_INFO(String statisticName, int code) {
            this.statisticName = statisticName;
            this.code = code;
        }

        public String getStatisticName() {
            return statisticName;
        }

        /** 改名，如按设备型号区分连接次数 */
        public void setStatisticName(String statisticName) {
            // The change is never undone automatically. StatisticCountInfo reads the name only in
            // its constructor, so rows built before this call keep the old name and rows built
            // later take the new one.
            this.statisticName = statisticName;
        }

        public int getCode() {
            return code;
        }
    }

    /** 状态类统计项，type：0 数字值 1 字符串值 */
    public enum STATISTIC_STATUS_INFO {
        /**
         * App items take codes from 1100000 and device items from 1200000, each range counting up
         * by one; every shown entry passes type 0.
         */
        APP_TRAVEL_DATA_STORAGE("appTravelDataStorage", 1100000, 0),
        APP_AUTO_DOWNLOAD_PHOTOS("appAutoDownloadPhotos", 1100001, 0),
        APP_STORAGE_MANAGEMENT("appStorageManagement", 1100002, 0),
        DEV_RECORDING_SESSION("devRecordingSession", 1200000, 0),
        DEV_PARKING_MONITORING("devParkingMonitoring", 1200001, 0),
        DEV_PHOTOGRAPHY_MODE("devPhotographyMode", 1200002, 0),
        DEV_BOOTPROMPT_TONE("devBootpromptTone", 1200003, 0),
        DEV_TIME_WATERMARK("devTimeWatermark", 1200004, 0),
        DEV_CAMERA_RELATED_VIDEO("devCameraRelatedVideo", 1200005, 0),
        DEV_CAMERA_RELATED_TIME("devCameraRelatedTime", 1200006, 0);

        private final String statisticName;
        private final int code;
        /**
         * Copied into StatisticStatusInfo.type by its constructor, so changing it here changes the
         * type of every status row built afterwards.
         */
        private final int type;

        STATISTIC_STATUS_INFO(String statisticName, int code, int type) {
            this.statisticName = statisticName;
            this.code = code;
            this.type = type;
        }

        public String getStatisticName() {
            return statisticName;
        }

        public int getCode() {
            return code;
        }

        public int getType() {
            return type;
        }
    }

    /** 开关状态值 */
    public enum STATUS_ON_OFF {
        /**
         * Values are strings rather than ints so they can be passed directly as
         * StatisticStatusInfo.configValue; for example, passing STATUS_ON_OFF.ON.value stores "1".
         */
        OFF("0"),
        ON("1"),
        NOT_SUPPORT("-1000");

        public final String value;

        STATUS_ON_OFF(String value) {
            this.value = value;
        }
    }

    /** 设备显示（拍摄）模式值 */
    public enum STATUS_DISPLAY_MODE {
        /**
         * FULL_SCREEN and BLUE_CINEMA use the same strings as OFF and ON, "0" and "1", and both
         * not-supported constants use "-1000". A stored configValue can therefore only be read
         * back together with the item code it was saved under.
         */
        FULL_SCREEN("0"),
        BLUE_CINEMA("1"),
        NOT_SUPPORT_SETTING("-1000");

        public final String value;

        STATUS_DISPLAY_MODE(String value) {
            this.value = value;
        }
    }
}
