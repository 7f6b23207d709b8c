// Stand-in for MobSDK (the base of ShareSDK and SMSSDK): keeps the app key and the user's privacy
// grant; reaches no server.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context sContext;
    private static String sAppKey;
    private static boolean sPolicyGranted;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context == null ? null : context.getApplicationContext();
        sAppKey = appKey;
    }

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
        // The callback is ignored in this stub, while MobSDK reports the outcome of the submission
        // to it.
        sPolicyGranted = granted;
    }
}
