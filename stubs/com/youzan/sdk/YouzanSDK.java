// Stand-in for the Youzan shop SDK's YouzanSDK (a shop service that can't be had: keeps no session and
// reaches no server; nothing is bought through it).
package com.youzan.sdk;

import android.content.Context;

import com.youzan.sdk.web.plugin.YouzanBrowser;

public class YouzanSDK {

    private static String sUserAgent;

    public static void init(Context context, String userAgent) {
        sUserAgent = userAgent;
    }

    /** No shop server: the user is not registered there and the page stays signed out. */
    public static void syncRegisterUser(YouzanBrowser browser, YouzanUser user) {
    }

    public static void userLogout(Context context) {
    }
}
