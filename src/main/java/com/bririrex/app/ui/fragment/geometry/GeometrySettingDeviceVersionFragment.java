/*
 * Shows the recorder's hardware and software versions and hides a toggle behind the software
 * version label: quick taps on it count down, and the next tap flips the config manager's
 * allow-collect-drive-data setting, announced as debug mode on or off.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.confmgr.service.ConfigMgr;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.util.VToast;

public class GeometrySettingDeviceVersionFragment extends BaseGeometrySettingSubFragment {
    private static final String TAG = "GeometrySettingDeviceAccountFragment";

    /**
     * Taps counted before the toggle tap; with 3, the fourth tap flips the setting.
     */
    private static final int MAX_CLICK_COUNT = 3;
    /**
     * Longest gap in milliseconds between counted taps; a slower tap restarts the count at 1.
     */
    private static final int MAX_CLICK_INTERVAL = 200;

    private Device currentDevice;
    private ConfigMgr configMgr;

    private TextView hardVersionTv;
    private TextView softVersionTv;

    private long lastClickTimestamp;
    private int clickCount;

    public static GeometrySettingDeviceVersionFragment getInstance(String uuid, String bssid){
        GeometrySettingDeviceVersionFragment fragment = new GeometrySettingDeviceVersionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("bssid", bssid);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getResLayout() {
        return R.layout.geometry_setting_version;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.geometry_version_info);
    }

    @Override
    public void initIntent() {
        configMgr = AppLib.getInstance().configMgr;

        Bundle bundle = getArguments();
        String uuid = bundle.getString("uuid");
        String bssid = bundle.getString("bssid");
        currentDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
    }

    @Override
    public void initView() {
        hardVersionTv = rootView.findViewById(R.id.setting_version_hard);
        softVersionTv = rootView.findViewById(R.id.setting_version_soft);
        softVersionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCount < MAX_CLICK_COUNT) {
                    // Trace: taps at 0, 150 and 300 ms give counts 1, 2 and 3 with toasts of 2, 1
                    // and 0 remaining; the next tap takes the else branch whatever its timing. A
                    // gap over 200 ms before a counted tap resets the count first, so that tap
                    // counts as 1.
                    if (System.currentTimeMillis() - lastClickTimestamp > MAX_CLICK_INTERVAL) {
                        clickCount = 0;
                    }
                    lastClickTimestamp = System.currentTimeMillis();
                    clickCount++;
                    VToast.makeShort("再连续点击" + (MAX_CLICK_COUNT - clickCount) + "次");
                } else {
                    clickCount = 0;
                    // The stored value is read first and its negation written back, so each toggle
                    // reverses whatever is currently stored.
                    boolean isDiagnose = configMgr.isAllowCollectDriveData();
                    AppLib.getInstance().configMgr.setAllowCollectDriveData(!isDiagnose);
                    VToast.makeShort(isDiagnose ? "已关闭调试模式" : "已打开调试模式");
                }
            }
        });
    }

    @Override
    public void initData() {
        // With no matching device the page goes back instead of showing empty fields.
        if(currentDevice == null){
            if(callback != null) {
                callback.back();
            }
            return;
        }

        hardVersionTv.setText(currentDevice.hardVersion);
        softVersionTv.setText(currentDevice.version);
    }
}
