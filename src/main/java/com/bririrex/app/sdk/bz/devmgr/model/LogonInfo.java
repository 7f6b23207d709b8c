package com.bririrex.app.sdk.bz.devmgr.model;

/**
 * 功能说明：设备登录记录
 *
 */
public class LogonInfo {
    // 设备名称
    public String devName;
    // 设备的IMEI值
    public String imei;
    // 登录时间
    public String logonTime;
    // 登录位置
    public String logonPostion;

    //设备登录记录的最大条数
    public final static int MAX_LOGON_INFO_NUM = 6;

}
