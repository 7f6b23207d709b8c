// Stand-in for the Facebook SDK's FacebookSdk (sign-in and share service: plain, reaches no server).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context sContext;

    /**
     * Only keeps the context, unlike the SDK's full setup.
     */
    public static synchronized void sdkInitialize(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
