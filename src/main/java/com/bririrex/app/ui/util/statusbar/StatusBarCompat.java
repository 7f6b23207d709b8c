/*
 * Static helpers for the window's status bar: checking the fullscreen flag, setting its colour
 * (optionally darkened first), switching the light-status-bar flag and making it translucent.
 * Colour and translucency calls do nothing below Lollipop and otherwise delegate to
 * StatusBarCompatLollipop. Colour changes are skipped entirely while the window has
 * FLAG_FULLSCREEN set.
 */
package com.bririrex.app.ui.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * StatusBar兼容工具类(≥LOLLIPOP)，全屏时不设置状态栏颜色
 *
 */
public class StatusBarCompat{

	private final static String TAG= "StatusBarCompat";

	/**
	 * 判断是否全屏化
	 */
	public static boolean isFullScreen(Activity activity){
		int _flagFullScreen= WindowManager.LayoutParams. FLAG_FULLSCREEN;
		if ((activity.getWindow().getAttributes().flags&_flagFullScreen)==_flagFullScreen) {
			return true;
		}
		return false;
	}

    /**
     * 设置状态栏颜色，颜色先按darkenAmount加深
     */
    public static void setStatusBarColor(@NonNull Activity _activity, @ColorInt int _statusColor, int darkenAmount){
    	setStatusBarColor(_activity, darkenColor(_statusColor, darkenAmount));
    }
    
    /**
     * 设置状态栏颜色
     *
     * @param _activity
     * @param _color
     */
    public static void setStatusBarColor(@NonNull Activity _activity, @ColorInt int _color){
        // Fullscreen windows keep their status bar colour untouched.
        if(isFullScreen(_activity)){
        	return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            StatusBarCompatLollipop.setStatusBarColor(_activity, _color);
        }
    }


	public static void setStatusBarTextColorCompat(Window window, boolean dark) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			window.clearFlags(0);
			// Replaces the whole system UI visibility value, and only on API 23 and above: true
			// writes 0, clearing every flag, while false writes only
			// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, dropping any others.
			window.getDecorView().setSystemUiVisibility(dark? 0 : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

	}
	

    /**
     * <code>{@link #translucentStatusBar(Activity, boolean)}</code>
     */
    public static void translucentStatusBar(@NonNull Activity _activity){
    	translucentStatusBar(_activity, false);
    }

    
	/**
	 * 使状态栏透明
	 *
	 * @param _activity
	 * @param _hideStatusBarBackground 是否隐藏状态栏背景
	 */
	public static void translucentStatusBar(@NonNull Activity _activity, boolean _hideStatusBarBackground){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			//noinspection ConstantConditions
			StatusBarCompatLollipop.translucentStatusBar(_activity, _hideStatusBarBackground);
		}
	}

	
	/**
     * Darkens an opaque color; a darkenAmount of 0 keeps the color, 255 gives black.
     *
     * @param color color to darken
     * @param darkenAmount darkness amount (0~255)
     * @return darker color
     */
    static int darkenColor(int color, int darkenAmount){
        // Each RGB channel is scaled by 1 - amount/255 and rounded by adding 0.5 before
        // truncation; the input alpha is discarded and forced to 0xff. Example: 0x336699 with
        // amount 51 gives factor 0.8, turning channels 51, 102, 153 into 41, 82, 122.
        float a = darkenAmount/255f;
        return 0xff << 24 |
                (int) ((color >> 16 & 0xff)*  (1f-a) + 0.5) << 16 |
                (int) ((color >> 8 & 0xff)*   (1f-a) + 0.5) << 8 |
                (int) ((color & 0xff)*        (1f-a) + 0.5);
    }
}
