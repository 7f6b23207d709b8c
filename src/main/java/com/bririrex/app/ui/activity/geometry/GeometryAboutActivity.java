/*
 * Fills the about page's device extras from the currently connected device, then runs the car
 * about page unchanged.
 */
package com.bririrex.app.ui.activity.geometry;

import android.os.Bundle;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.car.CarAboutActivity;

/**
 * 关于页面：设备型号、设备版本和app版本，同车机版的关于页面
 */
public class GeometryAboutActivity extends CarAboutActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 我的页面打开时不带设备，关于的是当前连接的设备（同车机版我的页面传入的）
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        // The extras go in before super.onCreate so they are already in the intent when it runs;
        // with no connected device nothing is added.
        if (device != null) {
            getIntent().putExtra("extra_uuid", device.devUuid);
            getIntent().putExtra("extra_bssid", device.bssid);
        }
        super.onCreate(savedInstanceState);
    }
}
