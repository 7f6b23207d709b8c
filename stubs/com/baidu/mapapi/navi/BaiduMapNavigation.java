// Stand-in for the Baidu Map SDK's BaiduMapNavigation (hands navigation to the Baidu Map app, which
// is not on this host: the app route answers "not supported", the web route does nothing).
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {

    /**
     * Always throws, unlike the SDK with the app installed.
     */
    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed");
    }

    public static void openWebBaiduMapNavi(NaviParaOption option, Context context) {
    }
}
