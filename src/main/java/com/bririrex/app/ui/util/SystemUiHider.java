/*
 * Holds the activity, anchor view and flags that a subclass needs to implement setup, isVisible,
 * hide and show. This class itself never reads mFlags and never calls the listener.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system UI (status and navigation bars) of an activity. Flags: bit 0x1 keeps
 * the layout out of the full screen, 0x2 hides the status bar, 0x4 also the navigation bar.
 * Visibility changes go to mOnVisibilityChangeListener.
 */
public abstract class SystemUiHider {
    protected Activity mActivity;
    /** The view whose system UI visibility is set */
    protected View mView;
    protected int mFlags;
    /**
     * Starts as a listener that does nothing, so a subclass can call it without a null check
     * before any other listener is assigned.
     */
    protected OnVisibilityChangeListener mOnVisibilityChangeListener = new OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChange(boolean visible) {
        }
    };

    protected SystemUiHider(Activity activity, View anchorView, int flags) {
        mActivity = activity;
        mView = anchorView;
        mFlags = flags;
    }

    public abstract void setup();

    public abstract boolean isVisible();

    public abstract void hide();

    public abstract void show();

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }
}
