/*
 * Defines how a protocol-specific handler turns an AbsApi command into the command string and
 * payload to send. It also handles the synchronous reply and pushed mailbox messages for a device.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import org.json.JSONObject;

public interface IMsgHandler {
    /**
     * 处理推送消息
     * 
     * @param msgJson json格式的推送消息，或者IVY格式的推送json封装
     */
    void handleMailMsg(Device device, Object msgParams, JSONObject msgJson);

    /**
     * 处理同步数据报文
     * 
     */
    void handleSynMsg(AbsApi paramAbsApi, RspMsg rspMsg);

    /**
     * 获取发送命令内容
     *
     */
    String getSendCmdDetail(AbsApi cmd, SendMsg sendMsg);

    /**
     * 获取具体工作的实际名称
     *
     */
    String getRealCmd(AbsApi cmd);
}
