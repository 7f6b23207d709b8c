package com.bririrex.app.ui.activity;

import com.bririrex.app.ui.activity.car.CarAboutActivity;

/**
 * 设备信息页面：设备型号、设备版本和app版本，同车机版的关于页面（extra_uuid、extra_bssid 指定设备）
 */
public class DeviceInfoActivity extends CarAboutActivity {
}
