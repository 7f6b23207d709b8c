/*
 * Base for geometry setting sub-screens. onCreateView inflates the subclass layout from
 * getResLayout() only while rootView is null, running initIntent and then initView on that first
 * pass. Later calls reuse the same root view, but initData runs on every call, and isViewCreated
 * is set after it. Subclasses set callback through setGeometrySettingCallback.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.ui.callback.GeometrySettingCallback;
import com.bririrex.app.ui.fragment.AbsFragment;

public abstract class BaseGeometrySettingSubFragment extends AbsFragment {
    boolean isViewCreated;
    View rootView;

    GeometrySettingCallback callback;


    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Because rootView outlives the view lifecycle, initView wires views once, so anything
        // that must refresh each time belongs in initData.
        if (rootView == null) {
            initIntent();
            rootView = inflater.inflate(getResLayout(), container, false);
            initView();
        }
        initData();
        isViewCreated = true;
        return rootView;
    }

    /**
     * Empty by default; it runs before inflation, so subclasses can read arguments here for
     * initView to use.
     */
    public void initIntent(){}

    public void setGeometrySettingCallback(GeometrySettingCallback callback) {
        this.callback = callback;
    }

    public abstract void initView();

    public abstract int getResLayout();

    public abstract void initData();
}
