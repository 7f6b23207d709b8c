/*
 * Shared codes for push handling: integer message types that VPushMsg.msgType carries and
 * VPushService.onPushMsgArrive routes on, an id offset for feedback replies, a payload key name,
 * and the link pattern VPushMsg uses to pull a story id.
 */
package com.bririrex.app.sdk.bz.push.model;

public class VPushConstant {
    // 意见反馈回复消息id偏移
    public static final int VPUSH_FEEDBACKMSG_ID_OFFSET     = 10000;
    // 推送消息的key值
    public static final String VPUSH_MSGTYPE_FLAG                          = "vmsgtype_flag";
    public static final int VPUSH_MSGTYPE_COM                              = 0;
    public static final int VPUSH_MSGTYPE_FEEDBACK                         = 1;
    public static final int VPUSH_MSGTYPE_UPDATE                           = 2;
    public static final int VPUSH_MSGTYPE_REPORT                           = 3;
    /**
     * Types 4, 6, 7 and 8 form the camera alarm group that VPushService signals while in the
     * foreground; type 5 is handed to the device manager and is not stored.
     */
    public static final int VPUSH_MSGTYPE_CAMERA_ALARM                     = 4;
    public static final int VPUSH_MSGTYPE_CAMERA_FLOW_ALARM                = 5;
    public static final int VPUSH_MSGTYPE_CAMERA_HIGH_TEMPERATURE_ALARM    = 6;
    public static final int VPUSH_MSGTYPE_CAMERA_LOW_TEMPERATURE_SHUT_ALARM= 7;
    public static final int VPUSH_MSGTYPE_CAMERA_LOW_VOLTAGE_ALARM         = 8;
    public static final int VPUSH_MSGTYPE_STORY                            = 10;
    public static final int VPUSH_MSGTYPE_EVENT                            = 11;  //活动信息
    public static final int VPUSH_MSGTYPE_VIOLATION                        = 12;  //违章查询信息
    public static final int VPUSH_MSGTYPE_CAMERA_AUTHORITY_CHANGE          = 14;  //摄像头权限变更
    /**
     * Type 15 is passed only to the video service on arrival, without storing or listing it.
     */
    public static final int VPUSH_DEVICE_WORKING_STATUS_CHANAGE            = 15;  //行车记录仪工作状态变更
    public static final int VPUSH_MSGTYPE_BANNED_POST                      = 16;  //禁止发帖
    public static final int VPUSH_MSGTYPE_RULE_PAY                        = 17;  //交罚款
    /**
     * Type 18 messages are stored but kept out of the cached list, and raise a SIM event
     * notification instead of the new-message one.
     */
    public static final int VPUSH_MSGTYPE_SIMCARD_EVENT                         = 18;  //SIM卡相关通知

    //MSG_LINK:故事链接
    public static String RES_URL_PATTERN                                   ="(http://){1}((((.)*)/){1})((.)*)(/res/){1}((\\d)+)((\\D)*)((.)*)";
}
