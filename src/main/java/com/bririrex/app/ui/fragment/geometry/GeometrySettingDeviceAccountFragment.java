/*
 * A menu with two entries that open the account edit fragment for the same device, in name or in
 * password mode. initIntent copies the uuid and bssid from the arguments, and onClick forwards
 * them unchanged together with the chosen mode.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.os.Bundle;
import android.view.View;

import com.fennera.geometry.R;

/**
 * 相机名称&密码
 */
public class GeometrySettingDeviceAccountFragment extends BaseGeometrySettingSubFragment implements View.OnClickListener {

	private static final String TAG = "GeometrySettingDeviceAccountFragment";

	private String uuid;
	private String bssid;

	/**
	 * These keys must match those read in initIntent.
	 */
	public static GeometrySettingDeviceAccountFragment getInstance(String devUuid, String devBssid) {
		GeometrySettingDeviceAccountFragment fragment = new GeometrySettingDeviceAccountFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uuid", devUuid);
		bundle.putString("bssid", devBssid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void initIntent() {
		Bundle bundle = getArguments();
		uuid = bundle.getString("uuid");
		bssid = bundle.getString("bssid");
	}

	@Override
	public void initView() {
		rootView.findViewById(R.id.container_wifi_name).setOnClickListener(this);
		rootView.findViewById(R.id.container_wifi_pwd).setOnClickListener(this);
	}

	@Override
	public int getResLayout() {
		return R.layout.geometry_setting_device_account;
	}

	@Override
	public String getTitle() {
		return getStrings(R.string.geometry_network_info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both entries use the same tag, "fragment_wifi_edit"; nothing happens when no
			// callback is attached.
			case R.id.container_wifi_name:
				if (callback != null) {
					callback.switchFragment(GeometrySettingDeviceAccountEditFragment.getInstance(GeometrySettingDeviceAccountEditFragment.TYPE_NAME, uuid, bssid), "fragment_wifi_edit");
				}
				break;
			case R.id.container_wifi_pwd:
				if (callback != null) {
					callback.switchFragment(GeometrySettingDeviceAccountEditFragment.getInstance(GeometrySettingDeviceAccountEditFragment.TYPE_PASSWORD, uuid, bssid), "fragment_wifi_edit");
				}
				break;
		}
	}

	/**
	 * Nothing to load, because this screen only forwards clicks.
	 */
	@Override
	public void initData() {

	}
}
