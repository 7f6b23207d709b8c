/*
 * Splits a received buffer into NUL-separated JSON notices and moves event and G-sensor notices
 * ahead of the rest. It then hands each notice to a MailMsgHandler bound to one device. handleData
 * is synchronized because every call reuses the same msgList field.
 */
package com.bririrex.app.sdk.api;

import com.bririrex.app.sdk.api.mail.MailMsgHandler;
import com.bririrex.app.sdk.api.mail.VYMailMsg;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;

import java.util.LinkedList;

import org.json.JSONObject;

public class QuickMsgHandler implements IDataHandler {
    private static final String TAG = "QuickMsgHandler";
    /**
     * A one-character string holding the NUL byte; String.split reads it as a regex, and NUL there
     * matches itself.
     */
    private static final String MSG_SPLIT = new String(new byte[] { 0x0 });
    private LinkedList<JSONObject> msgList = new LinkedList<JSONObject>();
    private MailMsgHandler msgHandler;
    private Device device;

    public QuickMsgHandler(Device device) {
        this.device = device;
        this.msgHandler = new MailMsgHandler();
    }

    @Override
    public void handleDataException(int statusCode) {

    }

    @Override
    public synchronized void handleData(byte[] data, int size) {
        // 按分隔符拆分收到的消息
        String[] notices;
        try {
            String message = new String(data, 0, size, "UTF-8");
            notices = message.split(MSG_SPLIT);
        } catch (Exception e) {
            VLog.e(TAG, e);
            return;
        }
        // Clearing first keeps notices from an earlier buffer from being handled again.
        msgList.clear();
        for (String msgStr : notices) {
            try {
                JSONObject msgJson = new JSONObject(msgStr);
                String msgId = msgJson.getString("msgid");
                // 事件消息要先插入到链表头
                if (msgId.equals(VYMailMsg.MSG_EventOccured.msgId)) {
                    VLog.v(TAG, msgJson.toString());
                    // Inserting at the head reverses the order of front-placed notices: notices A
                    // (event), B (other), C (G-sensor) end up as C, A, B.
                    msgList.add(0, msgJson);
                } else if (msgId.equals(VYMailMsg.MSG_GsensorData.msgId)) {
                    msgList.add(0, msgJson);
                } else {
                    msgList.add(msgJson);
                }
            } catch (Exception e) {
                // A fragment that is not JSON, or has no msgid, is logged and skipped; the rest of
                // the buffer still goes through.
                VLog.e(TAG, "buff less than msgData!!!!!  " + msgStr, e);
            }
        }
        for (JSONObject msg : msgList) {
            try {
                // A failure in one notice's handler is ignored so the remaining notices are still
                // delivered.
                msgHandler.handleMsgOut(msg, device);
            } catch (Exception e) {
                continue;
            }
        }
    }

    @Override
    public void handleData(AsynRspMsg asynRspMsg) {

    }

}
