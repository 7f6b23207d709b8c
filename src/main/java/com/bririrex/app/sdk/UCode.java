package com.bririrex.app.sdk;

/**
 * 业务错误码
 */
public interface UCode {

    /**
     * Each code packs a category, a group and a detail into hex bytes. For example, 0x010102 is
     * 1/01/02, which gives 65794.
     */
    int NET_WIFI_OK = 65792; // 0x010100
    int NET_WIFI_AUTHENTICATION_ERROR = 65793; // 0x010101 鉴权错误
    int NET_WIFI_PWD_ERROR = 65794; // 0x010102 wifi密码出错
    int NET_WIFI_OBTAIN_ADDRESS = 65795; // 0x010103 没有ip地址
    int NET_WIFI_TIMEOUT = 65796; // 0x010104 超时
    int NET_WIFI_NOT_FIND = 65797; // 0x010105 没找到目标Wifi
    int NET_WIFI_CANNOT_USE = 65798; // 0x010106 当前版本不允许使用
    int NET_WIFI_CANNOT_OPEN = 65799; // 0x010107 Wifi开关打不开
    int NET_WIFI_CANNOT_CLOSE = 65800; // 0x010108 Wifi开关关不了
    int NET_WIFI_CANCEL_CONN = 65801; // 0x010109 用户取消WIFI连接
    /**
     * This follows 0x010109 with 0x010110, which skips 0x01010A to 0x01010F. So the decimal jumps
     * from 65801 to 65808.
     */
    int NET_WIFI_UNKNOWN = 65808; // 0x010110 未知错误

    int NET_DATA_OK = 66048; // 0x010200
    int NET_DATA_CLOSE = 66049; // 0x010201 当前流量没有打开
    int NET_DATA_CANNOT_USE = 66050; // 0x010202 当前版本不允许使用
    int NET_DATA_TIMEOUT = 66051; // 0x010203 超时
    int NET_DATA_CANCEL_CONN = 66052; // 0x010204 用户取消流量连接
    int NET_DATA_UNKNOWN = 66053; // 0x010205 未知错误

    /**
     * This has group 0x02, which puts it numerically below the 0x0203 auth codes listed after it.
     */
    int DEV_WIFI_CANNOT_USE = 131585; // 0x020201 wifi不可用

    int DEV_AUTH_OBTAIN_TYPE = 131329; // 0x020301 获取鉴权类型错误
    int DEV_AUTH_OBTAIN_SESSION_FAIL = 131330; // 0x020302 获取会话失败
    int DEV_AUTH_OBTAIN_BASE_INFO_FAIL = 131331; // 0x020303 获取设备基本信息失败
    int DEV_AUTH_LOGIN_FAIL = 131332; // 0x020304 登录失败
    int DEV_AUTH_CAPABLE_NEGOTIATION_FAIL = 131333; // 0x020305 能力协商失败

    /**
     * This code is 0x020481, and 0x81 sets the high bit of the detail byte.
     */
    int DEV_LEGAL_ERR = 131841; // 0x020481 设备非法
    int DEV_LEGAL_ERR_NVT_UNKNOWN = 131842; // 0x020482 未知NVT设备非法

    int DATA_METHOD_PARAMS_ERROR = 196865;// 0x030101 http请求参数错误
}
