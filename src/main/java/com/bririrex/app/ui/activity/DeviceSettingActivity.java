/*
 * Runs the base camera settings screen, then may switch straight to the password fragment or the
 * advanced settings fragment, as the intent asks. It also changes back handling when the page was
 * opened from the camera page.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.car.DeviceBaseSettingActivity;
import com.bririrex.app.ui.fragment.SettingDeviceAccountFragment;
import com.bririrex.app.ui.fragment.SettingDeviceAdvancedFragment;

/**
 * 相机设置界面，同车机版的相机设置（extra_uuid、extra_bssid 指定设备）。
 * key_modify_password 直接打开密码修改页，key_setting_h265 直接打开含 H265 开关的高级设置页；
 * key_is_from_camera 时返回即回到相机页面。
 */
public class DeviceSettingActivity extends DeviceBaseSettingActivity {

	/**
	 * Set from key_is_from_camera and read by backAction.
	 */
	private boolean isFromCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Device device = getAssociationDevice();
		// The base screen has already left when the camera is missing or not connected
		if (device == null || !device.isConnected) {
			return;
		}
		isFromCamera = getIntent().getBooleanExtra("key_is_from_camera", false);
		// When both extras are true, the password page wins and the H265 extra is ignored.
		if (getIntent().getBooleanExtra("key_modify_password", false)) {
			SettingDeviceAccountFragment fragment = new SettingDeviceAccountFragment();
			fragment.setParameters(device, "setting_password");
			switch2OtherFragment(fragment);
		} else if (getIntent().getBooleanExtra("key_setting_h265", false)) {
			SettingDeviceAdvancedFragment fragment = new SettingDeviceAdvancedFragment();
			fragment.setParameters(device);
			switch2OtherFragment(fragment);
		}
	}

	@Override
	public void backAction() {
		// From the camera page, back closes the whole activity instead of running the base's back
		// handling.
		if (isFromCamera) {
			finish();
			return;
		}
		super.backAction();
	}
}
