/*
 * Shared UI constants: intent extra keys, startActivityForResult request codes, input length
 * limits, timing values and cache sizes, all static finals read by value. Timing values mix units:
 * DEVICE_REBOOT_TIME (35), DEFAULT_DEVICE_DLG_SHOW_DURATION (20) and SEARCG_DEV_DLG_TIMEOUT (25)
 * are seconds, while WIFI_RESTART_TIME (15000) is milliseconds, so check each unit before handing
 * it to a timer.
 */
package com.bririrex.app.ui;

public class UiConst {
    /**
     * Held as a path with a leading slash and the assets folder name, not as a bare asset file
     * name.
     */
    public static final String LIVE_THUMB = "/assets/live_thumb.png";

    // 连续操作时延迟时间
    public static final int CONTINUE_DELAY_TIME = 30000;
    // 设备模式切换时弹出对话框持续时间(default:20s)
    public static final int DEFAULT_DEVICE_DLG_SHOW_DURATION = 20;
    // 设备重启时间为35秒
    public static final int DEVICE_REBOOT_TIME = 35;
    // WIFI重启所用时间:15s
    public static final int WIFI_RESTART_TIME = 15000;
    // 搜索设备自动退出对话框时间：seconds
    public static final int SEARCG_DEV_DLG_TIMEOUT = 25;

    /**
     * Intent extra key; sender and receiver must use this same string, or the receiver finds no
     * value under it.
     */
    public static final String EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY = "extra_jumpInto_main";

    /**
     * Request codes come back in onActivityResult and are matched by value there, so the codes one
     * activity uses must differ from each other.
     */
    public static final int REQUEST_CODE_SHARE_COVER_CHOOSE = 12;
    public static final int REQUEST_CODE_SHARE_IMAGE_CHOOSE = 13;
    public static final int REQUEST_CODE_SHARE_IMAGE_FULL_SCREEN = 14;
    public static final int REQUEST_CODE_IMG_CROP = 16;
    public static final int REQUEST_CODE_SHARE_VIDEO_COVER = 17;
    public static final int REQUEST_CODE_LOGIN_MORE_ACCOUNT = 18;

    public static final int REQUEST_CODE_REPORT_REASON_ACCOUNT = 19;

    public static final int REQUEST_CODE_IMG_FILM_FRAME = 15;
    public static final int REQUEST_CODE_IMG_SUBTITLES = 9;

    public static final int REQUEST_CODE_WEB_ACTIVITY = 20;
    public static final int REQUEST_CODE_TRACK_DETAIL = 21;

    public static final int REQUEST_CODE_REGIST_EMAIL_ACCOUNT = 26;


    /**
     * 处理msg和触发事件的变量长度
     */
    public static final int CACHE_MAX_SIZE = 20;
    /**
     * CACHE_MAX_TRACK allows 100 entries, five times the 20 of CACHE_MAX_SIZE.
     */
    public static final int CACHE_MAX_TRACK = 100;
    public static final int CACHE_MEMORY_MAX_SIZE = 10;

    /**
     * These share the values 1, 2 and 3 with REQUEST_CODE_BIG_IMAGE, REQUEST_CODE_SMALL_IMAGE and
     * REQUEST_CODE_CAMERA_PHOTO, so a comparison against one group cannot tell it from the other.
     */
    public static final int ACTIVITY_RST_CAMERA = 1;
    public static final int ACTIVITY_RST_PHOTO_CHOOSE = 2;
    public static final int ACTIVITY_RST_PHOTO_CROP = 3;

    public static final int REQUEST_CODE_CAMERA_PHOTO = 3;
    public static final int REQUEST_CODE_CROP_PHOTO = 4;

    /** 新建碰撞事件的时长 **/
    public static final int EXPOSURE_VIDEO_DURATION_MAX = 15;
    /** 最小的视频时长(秒) **/
    public static final int EXPOSURE_VIDEO_DURATION_MIN = 10;

    /**
     * A verification code is exactly 4 characters.
     */
    public static final int VERTIFY_CODE_LENGTH = 4;

    /** Local Album相关 **/
    public static final int REQUEST_CODE_LOCAL_ALBUM_FAVE_OPERATE_RESULT = 8;
    /**
     * Bundle keys for passing image and video lists and positions between screens; both sides must
     * use the same string.
     */
    public static final String IMG_OPT_ACTIVITY_EXTR = "img_opt";
    public static final String IMGS_ACTIVITY_EXTR = "imgs_extr";
    public static final String IMGS_ACTIVITY_EXTR_SHOW = "imgs_extr_show";
    /** 分享相关 **/
    public static final String IMGS_SELECTED_ACTIVITY_EXTR = "imgs_selected_extr";
    /** 分享图片数量上限 **/
    public static final int SHARE_MAX_IMAGE_SIZE = 9;
    /** 分享上传到论坛的约定参数 **/
    public static final String UPLOAD_FORUM = "upload_forum";
    public static final String IMG_POS_ACTIVITY_EXTR = "img_pos";
    public static final String RES_LIST_TYPE = "list_type";
    public static final String RES_OPT_MODE = "opt_mode";
    public static final String VIDEOS_ACTIVITY_EXTR = "videos_extr";
    public static final String VIDEO_POS_ACTIVITY_EXTR = "video_pos";
    public static final String STORE_DELETE = "store_delete";


    /***************** Start ACCOUNT约定了常量值 Start *****************/
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER = "extra_user";
    public static final String EXTRA_RESFRAG = "extra_resfrag";

    /** 登陆手机号的最大和最小长度范围 **/
    public static final int ACCOUNT_LOGONNAME_MAX_LENGTH = 11;
    /**
     * Minimum and maximum are both 11, so only a login name of exactly 11 characters fits the
     * range.
     */
    public static final int ACCOUNT_LOGONNAME_MIN_LENGTH = 11;

    /** 登陆密码的最大和最小长度范围 **/
    public static final int ACCOUNT_PWD_MAX_LENGTH = 20;
    /**
     * A password length fits the range from 6 to 20.
     */
    public static final int ACCOUNT_PWD_MIN_LENGTH = 6;
    /***************** End ACCOUNT约定了常量值 End *****************/


    /***************** Start WIFI约定了常量值 Start *****************/
    /** WIFI SSID的最大和最小长度范围 **/
    public static final int WIFI_SSID_MAX_LENGTH = 32;
    /**
     * SSID length runs from 5 to 32; 32 is the largest SSID length, in bytes, that 802.11 allows.
     */
    public static final int WIFI_SSID_MIN_LENGTH = 5;

    /** WIFI密码的最大和最小长度范围 **/
    public static final int WIFI_PWD_MAX_LENGTH = 32;
    /**
     * Password length runs from 8 to 32; 8 is the shortest passphrase WPA accepts.
     */
    public static final int WIFI_PWD_MIN_LENGTH = 8;
    /***************** End WIFI约定了常量值 End *****************/


    /***************** Start 约定了发送广播的动作的标识 Start *****************/
    public static final String ACTION_PROCESS_HEARTBEAT = "com.bririrex.intent.action.PROCESS_HEARTBEAT";
    /***************** End 约定了发送广播的动作的标识 End *****************/


    /***************** Start startActivityForResult()回调函数约定的请求标识和响应标识 *****************/
    /** 大图浏览相关Activity **/
    public static final int REQUEST_CODE_BIG_IMAGE = 1;
    public static final int REQUEST_CODE_SMALL_IMAGE = 2;
    /**
     * Two separate codes, 27 and 28, let the result callback tell the open case from the close
     * case.
     */
    public static final int REQUEST_CODE_WRITE_SETTING_TO_OPEN_ROTATION = 27;
    public static final int REQUEST_CODE_WRITE_SETTING_TO_CLOSE_ROTATION = 28;
    public static final int COMM_SCALE = 100;
    /**
     * Defined from COMM_SCALE, so both stay at 100 when either is edited.
     */
    public static final int UPDATE_MAX_SCALE = COMM_SCALE;
    public static final float UPDATE_DELAY = 0.15f;
    /** 连接超时 **/
    public static final int CONNECT_TIME_OUT = 20 * 1000;
    /** 过多少时间同步一次数据 **/
    public static final int SYNCH_EVENT_LIST_TIME = 5 * 60 * 1000;
    public static final int REQUEST_CODE_SEARCH_DEV = 6;
    public static final int REQUEST_CODE_MSG_LIST = 7;
    /** 最大重试次数 **/
    public static final int TRY_ENABLE_DOWNLOAD_NUM = 3;
    public static final int REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT = 5;
    public static final int REQUEST_CODE_ONROAD_EIDT_OPERATE_RESULT = 10;
    public static final int REQUEST_CODE_ONROAD_EIDT_IMGVIEW_OPERATE_RESULT = 11;
    public static final String FROM_PAGE = "from_page";
    /**
     * When adding a request code, pick an unused value: 1 to 21 and 26 to 29 are taken in this
     * class, leaving 22 to 25 free.
     */
    public static final int REQUEST_CODE_POLICY = 29;
}
