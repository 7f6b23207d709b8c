/*
 * Reads sizes from the given Context's resources and display, and sets the keep-screen-on flag of
 * an activity's window. Every call reads fresh values; nothing is cached.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * Screen sizes and unit conversions.
 */
public class DisplayUtils {

    /** dp to px, rounded: 10 dp at density 1.5 gives 15 px */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds half up for positive values: 10 dp at 1.5 is 15.0 +
        // 0.5, giving 15. For negatives the cast truncates toward zero, so -10 dp gives -15 + 0.5
        // = -14.5, which becomes -14.
        return (int) (dpValue * scale + 0.5f);
    }

    /** The size of the whole display in pixels, as the orientation is now */
    public static DisplayMetrics getDisplaySize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getWindowWidth(Activity activity) {
        // Width as the screen is turned now, so it swaps with the height on rotation.
        return getDisplaySize(activity).widthPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void keepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /** True when the device has no hardware back and home keys, so it shows a navigation bar */
    public static boolean hasSoftKey() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        // True when either key is missing, not only when both are.
        return !(hasBackKey && hasHomeKey);
    }

    /**
     * Height of the navigation (virtual key) bar; 0 when hasVirtualBar is false.
     */
    public static int getVirtualBarHeight(Context context, boolean hasVirtualBar) {
        if (!hasVirtualBar) {
            return 0;
        }
        Resources res = context.getResources();
        // Looks the platform dimension up by name; the result is 0 when this Android build has no
        // such resource.
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
