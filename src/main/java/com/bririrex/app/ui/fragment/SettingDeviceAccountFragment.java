/*
 * Edits a device's name or password by passing the device and the field to edit as arguments to
 * the inherited geometry edit page.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.fragment.geometry.GeometrySettingDeviceAccountEditFragment;

/**
 * 相机名称&密码 编辑，同 geometry 版的编辑页；由设备设置页以 setParameters(device, key) 打开
 */
public class SettingDeviceAccountFragment extends GeometrySettingDeviceAccountEditFragment {

	/**
	 * @param key "setting_password" edits the password, "setting_username" the name
	 */
	public void setParameters(Device device, String key) {
		Bundle bundle = new Bundle();
		// Any key other than "setting_password", null included, selects the name editor.
		bundle.putInt("type", "setting_password".equals(key) ? TYPE_PASSWORD : TYPE_NAME);
		bundle.putString("uuid", device.devUuid);
		bundle.putString("bssid", device.bssid);
		setArguments(bundle);
	}
}
