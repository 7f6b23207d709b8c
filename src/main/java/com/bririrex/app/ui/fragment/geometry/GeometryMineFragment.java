/*
 * "Mine" tab with entries for local files, device settings and about. It listens for device state
 * from onCreateView to onDestroyView and enables the three device-setting views only while a
 * device is connected. isHasWarn shows the about tip when UpdateMgr holds pending downloads and
 * returns that same flag. msgArrival handles nothing and returns false, and tabFragmentAppear is
 * empty.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.geometry.GeometryAboutActivity;
import com.bririrex.app.ui.activity.geometry.GeometryDeviceSettingActivity;
import com.bririrex.app.ui.activity.geometry.GeometryLocalAlbumActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;

public class GeometryMineFragment extends AbsTabFragment implements View.OnClickListener,
        IMsgObserver, IDeviceStateListener {
    private static final String TAG = "GeometryMineFragment";

    private View rootView;
    /**
     * Title, description and background of the device-setting entry, enabled and disabled
     * together.
     */
    private View[] deviceSettingGroup = new View[3];
    private View aboutTipIv;

    private UpdateMgr updateMgr;
    private Device currentDevice;

    private void updateDeviceSettingView(boolean enable) {
        // All three slots must be filled before this runs; onCreateView looks them up before its
        // first call.
        for (View group : deviceSettingGroup) {
            group.setEnabled(enable);
        }
    }

    @Override
    public void connected(Device device) {
        // currentDevice is set on the callback thread, while the enable is posted to the UI thread
        // through runOnUi.
        currentDevice = device;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateDeviceSettingView(true);
            }
        });
    }

    @Override
    public void disconnected(Device device) {
        currentDevice = null;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                updateDeviceSettingView(false);
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.geometry_mine);
    }

    @Override
    public boolean isHasWarn() {
        // True only when updateMgr and its allNeedDownInfos list are both non-null and the list is
        // non-empty.
        boolean visible = updateMgr != null && updateMgr.allNeedDownInfos != null
                    && !updateMgr.allNeedDownInfos.isEmpty();
        // The tip is skipped when the view has not been created yet, but the flag is still
        // returned.
        if (aboutTipIv != null) {
            aboutTipIv.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return visible;
    }

    @Override
    public boolean msgArrival(int id, Object object) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.container_local_file:
                // The local album opens only from the callback given to
                // requestPermissionAndCreateDir, so it starts after that call reaches the
                // callback.
                AppLib.getInstance().phoneMgr.storeMgr.requestPermissionAndCreateDir(getActivity(), () -> {
                    startActivity(new Intent(getContext(), GeometryLocalAlbumActivity.class));
                });
                break;
            case R.id.container_device_setting:
                // Guarded by currentDevice as well as the enabled state, so a click before
                // connection opens nothing.
                if (currentDevice != null) {
                    startActivity(new Intent(getContext(), GeometryDeviceSettingActivity.class));
                }
                break;
            case R.id.container_about:
                startActivity(new Intent(getContext(), GeometryAboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VLog.d(TAG, "---------------onCreateView-----------------");
        super.onCreateView(inflater, container, savedInstanceState);
        updateMgr = AppLib.getInstance().updateMgr;
        rootView = inflater.inflate(R.layout.geometry_fragment_mine, container, false);
        setVisibility(false);
        bindRootView(rootView);
        deviceSettingGroup[0] = rootView.findViewById(R.id.mine_title_device_setting);
        deviceSettingGroup[1] = rootView.findViewById(R.id.mine_des_device_setting);
        deviceSettingGroup[2] = rootView.findViewById(R.id.mine_bg_device_setting);
        // Starts disabled until connected() reports a device.
        updateDeviceSettingView(false);
        aboutTipIv = rootView.findViewById(R.id.about_tip);
        rootView.findViewById(R.id.container_local_file).setOnClickListener(this);
        rootView.findViewById(R.id.container_device_setting).setOnClickListener(this);
        rootView.findViewById(R.id.container_about).setOnClickListener(this);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);

    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {

    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }
}
