/*
 * Plain holder for an activity notice, with key names for its reason and user nickname entries,
 * and a toString that prints every instance field but not the static keys.
 */
package com.bririrex.app.sdk.bz.push.model;

/**
 * 活动消息
 */
public class VEventMsg {
 
    public static String EVENT_REASON_KEY = "reason";     //理由 key

    public static String EVENT_USER_NICK_NAME_KEY = "userNickName";   //用户NICK_NAME key

    public long activityId;  //活动ID

    public String activityTheme;  //活动主题

    public int activityStatus;   //活动状态

    public int msgType;
    public String msgInfo;

    @Override
    public String toString() {
        return "VEventMsg{" +
            "activityId=" + activityId +
            ", activityTheme='" + activityTheme + '\'' +
            ", activityStatus=" + activityStatus +
            ", msgType=" + msgType +
            ", msgInfo='" + msgInfo + '\'' +
            '}';
    }
}
