/*
 * Describes the phone client reported to the server, with its hardware, app and usage figures and
 * the signed-in user.
 */
package com.bririrex.app.sdk.bz.usermgr.model.device;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

/**
 * 终端（手机客户端）信息，上报给服务器
 */
public class TerminalClient implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 终端类型：0 手机 1 平板 */
    public int type;
    public String imei;
    public String clientId;
    /** 手机型号 */
    public String model;
    /** 系统版本信息 */
    public String systemInfo;
    /** 系统类型：0 android */
    public int sysType;
    /** app版本 */
    public String appVersion;
    /** app使用次数 */
    public int appUseCount;
    /** 崩溃次数 */
    public int crashNum;
    /** 上次运行时长(秒) */
    public long useTime;
    public String pushId;
    public String language;
    public String location;
    public User user;

    @Override
    public String toString() {
        // Prints only imei, model, appVersion and useTime, leaving out the nested user and the
        // other fields.
        return "TerminalClient{imei='" + imei + "', model='" + model + "', appVersion='" + appVersion
                + "', useTime=" + useTime + "}";
    }
}
