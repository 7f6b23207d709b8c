/*
 * Sets up each fragment in onAttach: the host activity under several aliases, the phone and
 * network managers from AppLib, the action bar when the host is an AppCompatActivity, the input
 * method manager, and an options menu. Subclasses override the no-op hooks and flags. One static
 * main-thread Handler serves every fragment for posted work, and FragmentCloseExitAnimListener
 * ends an animated page close by hiding the page area and popping the back stack.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;

/**
 * Base of the app's fragments: keeps the host activity and the phone managers at hand, gives
 * strings and resources even when detached, runs work on the UI thread, and lets a host ask the
 * fragment to handle back (onBack) or pass it parameters (setParameters).
 */
public abstract class AbsFragment extends Fragment {
    /**
     * One Handler on the main Looper for all fragments. Runnables posted through it are not tied
     * to any fragment's lifecycle, and this class never removes them.
     */
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** The host activity, set in onAttach */
    protected Activity activity, mActivity, hostActivity, context;
    protected Context mContext;
    public PhoneMgr phoneMgr;
    public NetworkMgr netMgr, networkMgr;
    protected ActionBar actionBar;
    protected InputMethodManager inputMethodManager;
    /** Tab title of pages that set it instead of overriding getTitle */
    protected String titleName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // All the aliases point to the same host, so code using any of them sees the same
        // activity.
        this.activity = this.mActivity = this.hostActivity = activity;
        this.context = activity;
        this.mContext = activity;
        phoneMgr = AppLib.getInstance().phoneMgr;
        // If AppLib has no phone manager yet, netMgr and networkMgr stay null.
        if (phoneMgr != null) {
            netMgr = networkMgr = phoneMgr.netMgr;
        }
        // For any other kind of host, actionBar stays null.
        if (activity instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        }
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every subclass takes part in the options menu unless it turns this off.
        setHasOptionsMenu(true);
    }

    public String getTitle() {
        // Null unless a subclass sets titleName or overrides this method.
        return titleName;
    }

    /**
     * Called by the host on back; true means the fragment handled it and the host does nothing more.
     */
    public boolean onBack() {
        return false;
    }

    public void setParameters(Object parameters) {
    }

    public void updateData(Object data) {
    }

    public boolean numCallBack(Object data, boolean ok) {
        return false;
    }

    public Resources getRes() {
        // Falls back to the application context's resources while activity is null, which is the
        // case before onAttach.
        return activity != null ? activity.getResources() : AppLib.getInstance().appContext.getResources();
    }

    /**
     * Unlike getString, works while the fragment is not attached.
     */
    public String getStrings(int resId) {
        return getRes().getString(resId);
    }

    public void runOnUi(Runnable run) {
        // This always posts, even from the main thread, so run executes after the current message
        // and not inline.
        uiHandler.post(run);
    }

    public void runOnUiDelayed(Runnable run, long delay) {
        // delay is in milliseconds, as in Handler.postDelayed.
        uiHandler.postDelayed(run, delay);
    }

    /**
     * Closes this page as the host's back does (a page the host put on its back stack); a fragment
     * that is its screen's whole content closes the screen.
     */
    public void finish() {
        if (activity == null) {
            return;
        }
        // For example, a page pushed with addToBackStack sees a count of 1 and goes through the
        // host's back, which GeometryDeviceSettingActivity turns into a pop; a root page sees 0
        // and finishes the activity. isAdded is checked first because a detached fragment has no
        // parent FragmentManager.
        if (isAdded() && getParentFragmentManager().getBackStackEntryCount() > 0) {
            activity.onBackPressed();
        } else {
            activity.finish();
        }
    }

    protected void updateActionBarMenu() {
        if (activity != null) {
            // Makes the host rebuild its options menu.
            activity.invalidateOptionsMenu();
        }
    }

    // Page options that the pages override; the base takes none of them.
    protected boolean isSwipeBackEnabled() { return false; }
    protected boolean isLazyLoad() { return false; }
    protected boolean isLazyLoadEnabled() { return false; }
    protected boolean isHideActionBar() { return false; }
    protected boolean isActionbarHidden() { return false; }
    protected boolean isTabBarHidden() { return false; }
    protected boolean hasTitleBar() { return false; }
    protected boolean hasCustomTitle() { return false; }
    protected boolean isCustomTitleEnabled() { return false; }
    protected boolean isFeatureEnabled() { return false; }
    protected boolean isSelfHandled() { return false; }
    protected boolean isTabFlagSet() { return false; }
    protected boolean isSwipeEnabled() { return false; }
    protected boolean isEditable() { return false; }
    protected boolean isHandled() { return false; }
    protected boolean isSelectionLocked() { return false; }
    protected boolean isNeedRefreshOnShow() { return false; }
    protected boolean isSupportTabSwitch() { return false; }
    protected boolean isMainTab() { return false; }
    protected boolean isActionAllowed() { return false; }
    protected boolean isVoiceControlEnabled() { return false; }
    protected boolean isOptionEnabled() { return false; }
    protected boolean isStatisticsEnabled() { return false; }
    protected boolean checkDeviceType() { return false; }

    /**
     * Ends closing a page: when the exit animation is over, hides the page area and takes the
     * page off the back stack.
     */
    public static class FragmentCloseExitAnimListener implements Animation.AnimationListener {
        private final FragmentManager fm;
        private final View fragmentArea;

        public FragmentCloseExitAnimListener(FragmentManager fm, View fragmentArea) {
            this.fm = fm;
            this.fragmentArea = fragmentArea;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            fragmentArea.setVisibility(View.GONE);
            // popBackStack after the state is saved throws IllegalStateException, so in that case
            // the page is only hidden.
            if (!fm.isStateSaved()) {
                fm.popBackStack();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
