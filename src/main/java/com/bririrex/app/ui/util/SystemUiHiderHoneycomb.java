package com.bririrex.app.ui.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * An API 11+ implementation of {@link SystemUiHider}. Uses APIs available in
 * Honeycomb and later (specifically {@link View#setSystemUiVisibility(int)}) to
 * show and hide the system UI.
 *
 * @see SystemUiHider
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase
{
    /**
     * Whether or not the system UI is currently visible.
     */
    private boolean mVisible = true;

    /**
     * When this listener detects system UI visibility change, it notifies the
     * {code mOnVisibilityChangeListener} of the change.
     */
    private View.OnSystemUiVisibilityChangeListener mSystemUiVisibilityChangeListener =
        new View.OnSystemUiVisibilityChangeListener() {
            // Visibility is tracked from system callbacks, not from hide/show calls, since the
            // system can reveal its UI on its own, for example on a touch.
            @Override
            public void onSystemUiVisibilityChange(int vis)
            {
                // Detect when we go out of low-profile mode, to also go out of
                // full screen, hidden action bar mode.
                if ((vis & mTestFlags) != 0) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        // Pre-Jelly Bean, also hide the action bar and go
                        // full screen.
                        mActivity.getActionBar().hide();
                        mActivity.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    mOnVisibilityChangeListener.onVisibilityChange(false);
                    mVisible = false;
                } else {
                    // Reapplies the show flags so the view returns to the configured shown state
                    // after the system revealed its UI.
                    mView.setSystemUiVisibility(mShowFlags);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mActivity.getActionBar().show();
                        mActivity.getWindow().setFlags(
                                0,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    mOnVisibilityChangeListener.onVisibilityChange(true);
                    mVisible = true;
                }
            }
        };

    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when showing the
     * system UI.
     */
    private int mShowFlags = 0x00;

    /**
     * Flags for {@link View#setSystemUiVisibility(int)} to use when hiding the
     * system UI.
     */
    private int mHideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Flags to test against the first parameter in
     * {@link android.view.View.OnSystemUiVisibilityChangeListener#onSystemUiVisibilityChange(int)}
     * to determine the system UI visibility state.
     */
    private int mTestFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Constructor not intended to be called by clients.
     */
    protected SystemUiHiderHoneycomb(Activity activity, View anchorView, int flags)
    {
        super(activity, anchorView, flags);

        // Bit 0x2 adds status bar hiding to the hide flags and keeps the layout under the status
        // bar when shown, so content does not jump.
        if ((mFlags & 2) != 0) {
            // If the client requested fullscreen, add flags relevant to hiding
            // the status bar. Note that some of these constants are new as of
            // API 16 (Jelly Bean). It is safe to use them, as they are inlined
            // at compile-time and do nothing on pre-Jelly Bean devices.
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // The mask 6 tests bits 0x2 and 0x4, so requesting full screen alone also adds navigation
        // hiding.
        if ( (mFlags & 6) != 0) {
            // If the client requested hiding navigation, add relevant flags.
            mShowFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            mHideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            
            // Hidden navigation is now also treated as a hidden state when testing callback flags.
            mTestFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    /**
     * Only installs the visibility listener; the base class window flag layout is not applied.
     */
    @Override
    public void setup()
    {
        mView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener);
    }

    @Override
    public boolean isVisible()
    {
        return mVisible;
    }

    @Override
    public void hide()
    {
        // Neither hide nor show updates mVisible directly; the state changes once the system
        // reports it through the listener.
        mView.setSystemUiVisibility(mHideFlags);
    }

    @Override
    public void show()
    {
        mView.setSystemUiVisibility(mShowFlags);
    }
}
