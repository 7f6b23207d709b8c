/*
 * Hosts the setting pages for the connected device in one FrameLayout built in code. The first
 * page is either the password edit page (key_modify_password) or the settings list, and both get
 * the device's uuid and bssid. A page opens another through switchFragment, which replaces it and
 * pushes a back-stack entry. back(), the system back key and the home arrow all pop one entry, or
 * finish at the first page. With no connected device the screen closes at once.
 */
package com.bririrex.app.ui.activity.geometry;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.callback.GeometrySettingCallback;
import com.bririrex.app.ui.fragment.geometry.BaseGeometrySettingSubFragment;
import com.bririrex.app.ui.fragment.geometry.GeometrySettingDeviceAccountEditFragment;
import com.bririrex.app.ui.fragment.geometry.GeometrySettingOpFragment;

/**
 * 当前连接设备的设置，各设置页由GeometrySettingCallback切换
 */
public class GeometryDeviceSettingActivity extends AbsActionbarActivity implements GeometrySettingCallback {
    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    private int containerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The generated id is saved in onSaveInstanceState and reused after recreation, so the
        // FragmentManager can put restored pages back into a container with the same id.
        containerId = savedInstanceState != null
                ? savedInstanceState.getInt("container_id", View.generateViewId()) : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 设置页读到自己的类型后（创建view时）才有标题
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Runs for every page whose view is created, including pages restored after
            // recreation, so each one gets this activity as its callback again. Every fragment
            // added here must be a BaseGeometrySettingSubFragment or the cast fails. The false
            // flag leaves out child fragments.
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                ((BaseGeometrySettingSubFragment) f).setGeometrySettingCallback(GeometryDeviceSettingActivity.this);
                setTitle(((BaseGeometrySettingSubFragment) f).getTitle());
            }
        }, false);

        Device dev = AppLib.getInstance().devMgr.getCurConnectDev();
        if (dev == null) {
            finish();
            return;
        }
        // After recreation the FragmentManager restores the pages and the back stack, so adding a
        // first page again would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        BaseGeometrySettingSubFragment fragment;
        if (getIntent().getBooleanExtra("key_modify_password", false)) {
            fragment = GeometrySettingDeviceAccountEditFragment.getInstance(
                    GeometrySettingDeviceAccountEditFragment.TYPE_PASSWORD, dev.devUuid, dev.bssid);
        } else {
            fragment = new GeometrySettingOpFragment();
            Bundle bundle = new Bundle();
            bundle.putString("extra_uuid", dev.devUuid);
            bundle.putString("extra_bssid", dev.bssid);
            fragment.setArguments(bundle);
        }
        fragment.setGeometrySettingCallback(this);
        // commitNow adds the first page immediately and with no back-stack entry, so back at this
        // page finishes the activity.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("container_id", containerId);
    }

    @Override
    public void switchFragment(BaseGeometrySettingSubFragment fragment, String tag) {
        fragment.setGeometrySettingCallback(this);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag)
                .addToBackStack(tag).commit();
    }

    @Override
    public void back() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
