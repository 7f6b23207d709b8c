/*
 * String keys naming feature switches, plus one mode value, all read through FunctionUtils. A
 * query such as FunctionUtils.isSupprotFunction(APP_MODE, FUNCTION_BEAUTIFY) finds an entry only
 * if some asset XML had an fwfunction element with mode "app" and a function element whose name
 * attribute is exactly "function_beautify". If no entry is found, the default of the chosen query
 * applies. Only the string values take part in matching, so renaming a constant changes nothing,
 * while changing a value breaks the link to the XML.
 */
package com.bririrex.app.sdk.utils.function;

/**
 * 功能配置项名称
 */
public class FunctionConstanst {

    /**
     * Unlike the other constants, this one is matched against the mode attribute of fwfunction, so
     * it selects a whole map of functions rather than one switch.
     */
    public static final String APP_MODE = "app";//表明该xml是app标签

    public static final String FUNCTION_BEAUTIFY = "function_beautify";//是否支持美颜功能

    /**
     * The XML must use the value function_isVyApiDevApp; the spelling of the constant name plays
     * no part in the lookup.
     */
    public static final String FUNCTION_ISVYOUAPIDEVAPI = "function_isVyApiDevApp";//是否有云后台

    public static final String FUNCTION_VIDEO_CROP = "function_video_crop";//是否支持视频裁剪

    /**
     * Likewise the key is function_user_bind, whatever the constant is called.
     */
    public static final String FUNCTION_UNSER_BIND = "function_user_bind";//是否支持用户绑定

    public static final String FUNCTION_INTEGRAL = "function_integral";//是否支持积分

    public static final String FUNCTION_INSURANCE_LINK = "function_insurance_link";//订单处是否有保险

    public static final String FUNCTION_SHARE_WECHAT = "function_share_wechat";//是否有微信分享

    public static final String FUNCTION_share_beltetix = "function_share_beltetix";//是否有点拍微信分享

    public static final String FUNCTION_SHARE_WEIBO = "function_share_weibo";//是否有微博分享

    public static final String FUNCTION_THIRD_LOGIN = "function_third_login";//是否有三方登录

    public static final String FUNCTION_MSG_PUSH = "function_msg_push";//是否有消息推送功能

    public static final String FUNCTION_YOUZAN = "function_youzan";//是否支持有赞支付

    public static final String FUNCTION_REPORT = "function_report";//是否支持d后台打点

    public static final String FUNCTION_STATISTIC = "function_statistic";//是否支持统计打点

    public static final String FUNCTION_VIDEO_RECORD = "function_video_record";//是否支持录像

    public static final String FUNCTION_SUPPORT_NEW_ALBUM = "function_support_new_album";//是否支持新相册

    public static final String FUNCTION_TRACK_SHARE = "function_track_share";//是否支持轨迹分享

    public static final String FUNCTION_BEAUTIFY_TRANSLATE = "function_beautify_translate";//是否支持美颜功能多语言翻译

    public static final String FUNCTION_THUMB = "function_thumb";//是否支持视频缩略图

    public static final String FUNCTION_MARKET = "function_market";//是否显示应用市场

    public static final String FUNCTION_NEW_GUIDE = "function_new_guide";//是否显示新手指导

    public static final String FUNCTION_HELP = "function_help";//是否显示帮助与反馈

    public static final String FUNCTION_SUPPORT_MP4 = "function_support_mp4";//是本地视频是否为mp4格式

    public static final String FUNCTION_SUPPORT_RECORD_CROPING = "function_support_record_croping";//是否支持录像中裁剪功能

    public static final String FUNCTION_SUPPORT_ONROAD = "function_support_onroad";//支持行车助手

    public static final String FUNCTION_SUPPORT_2K = "function_support_2k";//支持2k视频设置

    public static final String FUNCTION_SUPPORT_2KPLUS = "function_support_2kplus";//支持2kplus视频设置

    public static final String FUNCTION_SUPPORT_1296P = "function_support_1296p";//支持1296P视频设置

    public static final String FUNCTION_SUPPORT_SIM_CARD = "function_support_sim_card";//支持sim卡

    public static final String FUNCTION_DISPLAY_UPDATE_DIALOG = "function_display_update_dialog";//是否显示更新强制窗口

    public static final String FUNCTION_DOWNLOAD_NOT_LIMIT = "function_download_not_limit";//是否不限制下载

    /**
     * For a key missing from the XML, isSupprotFunction and isNotSupprotFunction both return true.
     * For negatively named switches like this one, the meaning of an absent entry therefore
     * depends on which query is used.
     */
    public static final String FUNCTION_NOT_DISPLAY_SEEKBAR = "function_not_display_seekbar";//是否不显示进度条

    public static final String FUNCTION_NOT_DISPLAY_VERSION = "function_not_display_version";//是否不显示版本号

    public static final String FUNCTION_DEV_ALL_MSG = "function_dev_all_msg";//设备返回信息

    public static final String FUNCTION_COLLECT_LOG = "function_collect_log";//是否有收集日志

    public static final String FUNCTION_UPDATE = "function_update";//是否有后台更新检查

    public static final String FUNCTION_CHANGE_BACKGROUND = "function_change_background";//是否换背景

    public static final String FUNCTION_SUPPORT_QUICKTRANSPORT = "function_support_quicktransport";//是否支持连wifi前传输

    public static final String FUNCTION_UBK = "function_ubk";//ubk

    public static final String FUNCTION_SUPPORT_4G_AWAKEN = "function_support_4g_awaken";//支持4g唤醒

    /**
     * Like every switch here, it reads as enabled only when its function element carries
     * enable="true"; any other value leaves it disabled.
     */
    public static final String FUNCTION_SUPPORT_MULTIDOWNLOAD = "function_support_multidownload";//支持多线程下载

    public static final String FUNCTION_WIFI_HEAD = "function_wifi_head";//支持显示wifi连接方式右上角小标志

}
