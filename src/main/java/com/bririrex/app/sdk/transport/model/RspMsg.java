package com.bririrex.app.sdk.transport.model;

/**
 * 同步命令的响应
 */
public class RspMsg {
    /** 0 表示成功，其它见 ErrCode */
    public int faultNo = 0;
    /** 原始响应内容 */
    public String dataStr;
    public Terminal device;
    /** 处理器解析出的结果对象 */
    public Object cusObj;

    @Override
    public String toString() {
        return "RspMsg [faultNo=" + faultNo + ", dataStr=" + dataStr + "]";
    }
}
