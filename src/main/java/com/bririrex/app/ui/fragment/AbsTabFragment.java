/*
 * Base for fragments shown as tabs. It keeps an optional root view whose visibility follows a
 * stored flag, plus a user object and default hooks that the host reads for the custom action-bar
 * view, the menu, sliding and warnings. Subclasses must implement tabFragmentAppear, which is
 * called when the tab is shown.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * tab形式的fragment
 */
public abstract class AbsTabFragment extends AbsFragment {
    private View    rootView;
    /**
     * Becomes true once onCreateView has run.
     */
    private boolean isInitOk = false;
    /**
     * Kept even before a root view is bound, so that bindRootView can apply it later.
     */
    protected boolean visible = true;

    /** 用户 */
    protected User  user;

    /**
     * 绑定tab的根节点,在子类的onCreateView中调用
     */
    protected void bindRootView(View rootView) {
        this.rootView = rootView;
        // Applies the stored flag, so a setVisibility call made before binding still takes effect
        // here.
        setVisibility(visible);
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isInitOk() {
        return isInitOk;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        isInitOk = true;
        return view;
    }

    /**
     * 获取自定义view,有些activity需要在actionbar上放置自定义view
     */
    public View getCustomView() {
        return null;
    }

    /**
     * actionbar menu
     */
    public int getOptionsMenu() {
        return 0;
    }

    /**
     * Sliding is allowed by default; subclasses override this to block it in some states.
     */
    public boolean isAllowSlide() {
        return true;
    }

    /**
     * 设置用户
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void onOptionsMenuShow(Menu menu, boolean isTabShow) {
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
        // Without a bound root view only the flag is stored.
        if (rootView != null) {
            View v = rootView;
            v.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    /**
     * 显示此tab的时候会调用此函数
     */
    public abstract void tabFragmentAppear(boolean isAppear);
    
    /**
     * 是否有需要用户注意的警告，告警、网络、故障等
     */
    public boolean isHasWarn(){
        return false;
    }
}
