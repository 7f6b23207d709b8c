// Stand-in for the Baidu Map SDK's SDKInitializer (the native map engine can't be had): keeps the
// application context for the map stand-ins; loads no engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;
    private static boolean sAgreePrivacy;

    public static void setAgreePrivacy(Context context, boolean agree) {
        sAgreePrivacy = agree;
    }

    public static void initialize(Context context) {
        // Unlike Baidu's initializer, no map engine is loaded here; only the application context
        // is kept.
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
