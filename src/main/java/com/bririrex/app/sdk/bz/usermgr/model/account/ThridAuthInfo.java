/*
 * Maps third-party auth types to login-name prefixes and back through two parallel arrays, and
 * carries the profile fields from an auth reply.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import java.io.Serializable;

/**
 * 第三方授权登录得到的用户信息
 * <p>
 * A user created by a third-party sign-in gets from the server a login name made of the prefix of
 * its auth type and the third-party uid, e.g. "wx_" + unionid.
 */
public class ThridAuthInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 授权类型：1 微信 3 Facebook 4 Instagram 5 Twitter */
    private static final int[] AUTH_TYPES = {1, 3, 4, 5};
    /**
     * AUTH_PRES[i] is the prefix of AUTH_TYPES[i], so both arrays must keep the same length and
     * order.
     */
    private static final String[] AUTH_PRES = {"wx_", "fb_", "ins_", "tw_"};

    public String uid;
    public String nickName;
    public int sex;
    public String headImgUrl;

    /**
     * 登录名是否是第三方授权用户名
     */
    public static boolean isAuthUserName(String loginName) {
        return getAuthType(loginName) != -1;
    }

    /**
     * 由登录名前缀得到授权类型，不是授权用户名时为-1
     */
    public static int getAuthType(String loginName) {
        if (loginName == null)
            return -1;
        // startsWith is case-sensitive and the first match wins; for example, "fb_42" matches
        // index 1 and returns 3.
        for (int i = 0; i < AUTH_PRES.length; i++) {
            if (loginName.startsWith(AUTH_PRES[i]))
                return AUTH_TYPES[i];
        }
        return -1;
    }

    /**
     * 授权类型对应的登录名前缀，未知类型为""
     */
    public static String getAuthPre(int authType) {
        // For example, type 4 returns "ins_", while type 2 is absent and returns an empty prefix.
        for (int i = 0; i < AUTH_TYPES.length; i++) {
            if (AUTH_TYPES[i] == authType)
                return AUTH_PRES[i];
        }
        return "";
    }

    @Override
    public String toString() {
        return "ThridAuthInfo{uid='" + uid + "', nickName='" + nickName + "', sex=" + sex + ", headImgUrl='" + headImgUrl + "'}";
    }
}
