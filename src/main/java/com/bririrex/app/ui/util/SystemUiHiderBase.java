package com.bririrex.app.ui.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * A base implementation of {@link SystemUiHider}.
 *
 * @see SystemUiHider
 */
public class SystemUiHiderBase extends SystemUiHider {
    /**
     * Whether or not the system UI is currently visible. This is a cached value
     * from calls to {@link #hide()} and {@link #show()}.
     */
    private boolean mVisible = true;

    /**
     * Constructor not intended to be called by clients.
     */
    protected SystemUiHiderBase(Activity activity, View anchorView, int flags) {
        super(activity, anchorView, flags);
    }

    /**
     * Flag bit 0x1 skips the full-screen layout; otherwise content is laid out behind system bars
     * and may extend past the screen.
     */
    @Override
    public void setup() {
        // Lay out in the whole screen unless flag bit 0x1 is set
        if ((mFlags & 1) == 0) {
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Full screen is only toggled when flag bit 0x2 is set, but the listener is notified either
     * way.
     */
    @Override
    public void hide() {
        // Flag bit 0x2 requests full screen
        if ((mFlags & 2) != 0) {
            mActivity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The listener is notified before mVisible changes, so isVisible still reports the old
        // state inside the callback.
        mOnVisibilityChangeListener.onVisibilityChange(false);
        mVisible = false;
    }

    @Override
    public void show() {
        if ((mFlags & 2) != 0) {
            // A mask with value 0 clears FLAG_FULLSCREEN, leaving other window flags unchanged.
            mActivity.getWindow().setFlags(0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mOnVisibilityChangeListener.onVisibilityChange(true);
        mVisible = true;
    }
}
