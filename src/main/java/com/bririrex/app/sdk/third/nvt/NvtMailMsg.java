/*
 * Maps the numeric message ids the device sends to the app onto named types, each carrying a mode
 * value.
 */
package com.bririrex.app.sdk.third.nvt;

import com.bririrex.app.sdk.utils.VLog;

/**
 * NvtMailMsg 设备发给APP的邮件消息类型
 */
public enum NvtMailMsg {
    REC_STARTED(1, 1),
    REC_STOPPED(2, 1),
    WIFIAPP_RET_DISCONNET(3, 1),
    WIFIAPP_RET_POWER_OFF(6, 1),
    OTHER_USER_LOGIN(7, 1),
    WIFIAPP_RET_MOVIE_FULL(-7, 1),//录像停止
    WIFIAPP_RET_MOVIE_WR_ERROR(-8, 1),//录像停止
    WIFIAPP_RET_MOVIE_SLOW(-9, 1),//速度过慢
    WIFIAPP_RET_BATTERY_LOW(-10, 1),//低电量
    /**
     * The catch-all type reuses the unsupported-command code and is the only one with mode -1.
     */
    MSG_UNKNOW(NvtContast.WIFIAPP_RET_CMD_NOTFOUND, -1);

    public int msgId;
    /**
     * 模式
     */
    public int model;

    NvtMailMsg(int id, int mode) {
        this.msgId = id;
        this.model = mode;
    }

    /**
     * Linear scan returning the first match, so getMsgById(-7) gives WIFIAPP_RET_MOVIE_FULL; an
     * unmatched id such as 4 returns null rather than MSG_UNKNOW.
     */
    public static NvtMailMsg getMsgById(int msgId) {
        try {
            for (NvtMailMsg msgTyp : NvtMailMsg.values()) {
                if (msgTyp.msgId == msgId) {
                    return msgTyp;
                }
            }
        } catch (Exception ex) {
            VLog.e("MailMsg", "unknow msg:" + msgId);
        }
        return null;
    }
}
