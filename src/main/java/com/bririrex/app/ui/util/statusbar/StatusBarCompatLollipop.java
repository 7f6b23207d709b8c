/*
 * Sets the status bar colour of the given activity's window, or makes the bar see-through with the
 * content drawn beneath it.
 */
package com.bririrex.app.ui.util.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * StatusBarCompat的LOLLIPOP及以上实现
 */
class StatusBarCompatLollipop {

    /**
     * 设置状态栏颜色
     */
    static void setStatusBarColor(Activity activity, int statusColor) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with the translucent flag cleared and the window
        // drawing the system bar backgrounds, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }

    /**
     * 使状态栏透明，内容延伸到状态栏下；hideStatusBarBackground时背景全透明，否则半透明
     */
    static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 0x33000000 is black at an alpha of 0x33, about 20 percent.
        window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : 0x33000000);
        // LAYOUT_FULLSCREEN lays the content out beneath the status bar, and LAYOUT_STABLE keeps
        // the insets reported to it stable.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
