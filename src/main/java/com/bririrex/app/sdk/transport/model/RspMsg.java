/*
 * Base response that the raw-response parsers fill: the raw body goes in dataStr, the outcome in
 * faultNo, and an optional parsed object in cusObj.
 */
package com.bririrex.app.sdk.transport.model;

import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;

/**
 * 同步命令的响应；faultNo（0 表示成功，其它见 ErrCode）继承自 SvrRstWrapper，
 * 所以设备命令的结果也可以当作 SvrRstWrapper 读取。
 */
public class RspMsg extends SvrRstWrapper<Object> {
    /** 原始响应内容 */
    public String dataStr;
    public Terminal device;
    /** 处理器解析出的结果对象 */
    public Object cusObj;

    public RspMsg() {
        super(null);
    }

    @Override
    public String toString() {
        return "RspMsg [faultNo=" + faultNo + ", dataStr=" + dataStr + "]";
    }
}
