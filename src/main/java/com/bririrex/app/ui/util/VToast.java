/*
 * Shows toasts from any thread through one static VToast. Every public method ends in
 * innerMakeText, which skips empty text and posts the display to the application's UI handler.
 * Nothing is shown while GlobalConfig.isGeometry() is true. Below Android P a single Toast is
 * reused with new text and duration; from P on, a new Toast is made for each message.
 */
package com.bririrex.app.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

public class VToast {
    /**
     * These are passed straight to Toast.makeText and setDuration, so they match
     * Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;
    //单例
    private static final VToast wrapToast = new VToast();
    private Toast myToast;
    
    private static Context getContext() {
        return VApplication.getContext();
    }

    /**
     * Empty on purpose: the toast itself is shown in the posted runnable, and this call only ends
     * the chain.
     */
    public void show() {
    }

    /**
     * 初始化
     */
    public static synchronized void init() {
        // innerMakeText returns on the empty text before posting anything, so this only loads the
        // class and its singleton.
        makeLong("");
    }

    @SuppressLint("ShowToast")
    private static synchronized VToast innerMakeText(final String text, final int duration) {
        if (StringUtils.isEmpty(text)) {
            return wrapToast;
        }

        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (wrapToast.myToast == null || isNeedCreate()) {
                        synchronized (VToast.class) {
                            if (wrapToast.myToast == null || isNeedCreate())
                                wrapToast.myToast = Toast.makeText(getContext(), text, duration);
                        }
                    }

                    // Duration and text are set again so that a reused Toast shows the new
                    // message.
                    wrapToast.myToast.setDuration(duration);
                    wrapToast.myToast.setText(text);
                    wrapToast.myToast.show();
                } catch (Exception e) {
                    VLog.e("VToast", e);
                }
            }
        });

        return wrapToast;
    }

    private static boolean isNeedCreate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return true;
        }
        return false;
    }

    private static boolean isNonsupportToast(){
        return GlobalConfig.isGeometry();
    }

    public static synchronized void makeLong(String text) {
        if (isNonsupportToast()) {
            return;
        }
        makeText(text, LENGTH_LONG).show();
    }

    public static synchronized void makeShort(String text) {
        if (isNonsupportToast()) {
            return;
        }
        makeText(text, LENGTH_SHORT).show();
    }

    private static synchronized VToast makeText(int resId, int duration) {
        return makeText(getContext().getString(resId), duration);
    }

    private static synchronized VToast makeText(String text, int duration) {
        return innerMakeText(text, duration);
    }

    public static synchronized void makeLong(int resId) {
        if (isNonsupportToast()) {
            return;
        }
        makeText(resId, LENGTH_LONG).show();
    }

    public static synchronized void makeShort(int resId) {
        if (isNonsupportToast()) {
            return;
        }
        makeText(resId, LENGTH_SHORT).show();
    }
}
