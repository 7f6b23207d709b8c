/*
 * Describes one recorder device reported to the server, with its identity, version, run time and
 * nested product and user.
 */
package com.bririrex.app.sdk.bz.usermgr.model.device;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

import java.io.Serializable;

/**
 * 终端设备（记录仪）信息，上报给服务器
 */
public class TerminalDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uuid;
    public String name;
    public String version;
    /** 设备运行时长 */
    public int runTime;
    public String macAddr;
    public String sn;
    /** 订单号 */
    public String orderNum;
    /** 出厂测试时间 */
    public long testDate;
    public String pushId;
    public String location;
    public Product product;
    public User user;

    @Override
    public String toString() {
        // Prints only the identity and version fields, leaving out product, user and the time
        // figures.
        return "TerminalDevice{uuid='" + uuid + "', name='" + name + "', version='" + version
                + "', macAddr='" + macAddr + "', sn='" + sn + "'}";
    }
}
