/*
 * Parses a raw push payload string into a VPushMsg using an ObjectMapper fetched once from
 * JsonUtils. When the JSON cannot be read, it falls back to a message that carries the raw text as
 * its content.
 */
package com.bririrex.app.sdk.bz.push.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.VLog;

/** 推送处理 */
public class VPushMsgHandler {
    private static String TAG             = "VPushMsgHandler";
    private static ObjectMapper omapper;

    /**
     * Static synchronized, so the lazy mapper setup and each parse run one at a time on the class
     * lock; null or empty input returns null before any parsing.
     */
    public static synchronized VPushMsg analyze(String newPushMsg) {
        if (omapper == null) {
            omapper = JsonUtils.getObjectMapper();
        }
        VPushMsg msg = null;
        if (newPushMsg == null || newPushMsg.length() == 0)
            return null;
        // Created before parsing so the catch block still has an object: if readValue throws, msg
        // stays this empty instance and receives the raw text.
        msg = new VPushMsg();
        try {
            msg = omapper.readValue(newPushMsg, VPushMsg.class);
        } catch (Exception e) {
            VLog.e(TAG, "fomat error :newPushMsg=" + newPushMsg);
            msg.msgContent = newPushMsg;
        }
        // 使用本地接收时间作为消息时间
        msg.msgCreatTime = System.currentTimeMillis();
        // Every returned message gets the pushId defualt, replacing any value that came from the
        // payload.
        msg.pushId = "defualt";
        VLog.v(TAG, msg.toString());
        return msg;
    }
}
