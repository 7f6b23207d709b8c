/*
 * Edits a device's hotspot name or password, chosen by the type argument, and pushes the change to
 * the device. initIntent resolves the device and mode from the arguments, initView binds the
 * views, and initData fills them for the mode, so initData needs the other two to have run first.
 * afterTextChanged caps the typed length. The save click checks the minimum length and hands name
 * and password to saveAccount. saveAccount writes them to the device, updates the local record and
 * the matching album name, reboots the device's Wi-Fi and reports the outcome.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 相机名称&密码 编辑
 */
public class GeometrySettingDeviceAccountEditFragment extends BaseGeometrySettingSubFragment implements View.OnClickListener, TextWatcher {
	/**
	 * Mode values are passed to getInstance and read into type; they select the title, hint, input
	 * rules and success message.
	 */
	public static final int TYPE_NAME = 0x00;
	public static final int TYPE_PASSWORD = 0x01;

	private static final String TAG = "GeometrySettingDeviceAccountEditFragment";

	private Device device;
	private EditText inputEt;
	private TextView confirmTv;
	private TextView tipTv;
	private ImageView pwdShowIv;
	private TextView wifiHeader;
	private DeviceService devService;

	private int type = TYPE_NAME;
	/**
	 * Fixed name prefix, shown in its own header and not typed by the user; its length counts
	 * toward the 32-character name limit.
	 */
	private String wifiPre = "";
	private boolean pwdShow = false;

	/**
	 * The argument keys written here are the ones initIntent reads back.
	 */
	public static GeometrySettingDeviceAccountEditFragment getInstance(int type, String devUuid, String devBssid) {
		GeometrySettingDeviceAccountEditFragment fragment = new GeometrySettingDeviceAccountEditFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("uuid", devUuid);
		bundle.putString("bssid", devBssid);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * doBackground hands doPost one result code: 0 on success, 13579 when the account write fails,
	 * 24680 when the Wi-Fi reboot fails, and -1 on any exception. Name and password are always
	 * sent together, so each mode passes the device's current value for the field it does not
	 * edit.
	 */
	private void saveAccount(String name, String pwd) {
		new VTask<Object, Integer>() {
			@Override
			protected void onPrepare() {
				WaitingDialog.createGeneralDialog(getActivity(), getStrings(R.string.comm_waiting)).show();
				// Handshaking is disabled and the name-change flag raised for the whole operation;
				// doPost restores both.
				ShakeHandsService.setEnable(false);
				devService.isChangingDevName = true;
			}

			@Override
			protected Integer doBackground(Object pa) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("username", name);
					jo.put("password", pwd);

					if (devService.setDeviceWifiAccount(device, jo.toString()).faultNo != 0)
						return 13579;

					int networkID = -1;
					// A network id is looked up only when the name changes; otherwise -1 reaches
					// the removal call below.
					if (!device.ssid.equals(name)) {
						networkID = netMgr.getWifiNetworkIdByBssid(device.bssid);
					}

					//保存原始wifi名称或者密码
					device.ssid = name;
					device.wifiPwd = pwd;
					devService.devDao.updateByBssid(device);
					List<VAlbum> dbAlbums = AppLib.getInstance().localResMgr.albumDao.queryByDevName(device.bssid);
					if (!dbAlbums.isEmpty()) {
						VAlbum dbAlbum = dbAlbums.get(0);
						dbAlbum.name = VerConstant.getShowWifiName(device.ssid, device);
						AppLib.getInstance().localResMgr.albumDao.update(dbAlbum);
					}

					if (devService.reBootWIFI(device).faultNo != 0)
						return 24680;

					netMgr.removeWifiConfigByNetworkId(networkID);
					devService.notifyMessage(GlobalMsgID.DEVICE_WIFI_REBOOT_START, null);
					// Waits 8 seconds after announcing the reboot before reporting success.
					TimeUtils.sleep(8000);
					return 0;
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
				return -1;
			}

			@Override
			protected void doPost(Integer result) {
				// Both flags are reset before the visibility check, so they are restored even when
				// the fragment is no longer shown.
				ShakeHandsService.setEnable(true);
				devService.isChangingDevName = false;
				WaitingDialog.dismissGeneralDialog();
				if (!isVisible()) {
					return;
				}

				if (result == 13579 || result==-1) {
					DialogUitls.createInfoDlg(context, getString(R.string.geometry_save_fail), 2);
				} else {
					// Reached on success and on reboot failure alike, because in both cases the
					// account was already written to the device.
					devService.deviceDisconnected(device);
					if (result == 24680) {
						DialogUitls.createInfoDlg(context, getString(R.string.setting_msg_reboot_device_fail), 2);
					} else {
						switch (type) {
							case TYPE_NAME:
								VToast.makeLong(R.string.geometry_hotspot_name_modify_success_reconnect_manual);
								break;
							case TYPE_PASSWORD:
								VToast.makeLong(R.string.geometry_hotspot_pwd_modify_success_reconnect_manual);
								break;
						}
					}
				}
			}
		};
	}

	private void updateInputStatus() {
		if (type != TYPE_PASSWORD) {
			return;
		}
		// Swaps the eye icon and the masking together. The selection is then moved to the end so
		// the cursor stays there after the transformation changes.
		pwdShowIv.setImageResource(pwdShow ? R.drawable.icon_pwd_show : R.drawable.icon_pwd_hide);
		inputEt.setTransformationMethod(pwdShow ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
		inputEt.setSelection(inputEt.length());
	}

	@Override
	public void afterTextChanged(Editable s) {
		switch (type) {
			case TYPE_NAME: {
				// Keeps prefix plus typed name within 32 characters. For example, a 6-character
				// prefix and 30 typed characters give 36, so text from index 26 onward is removed,
				// leaving 32 in total. The deletion re-enters this callback, which then finds the
				// text within the limit.
				if (wifiPre.length() + s.length() > 32) {
					s.delete(32 - wifiPre.length(), s.length());
				}
				break;
			}
			case TYPE_PASSWORD: {
				if (s.length() > 32) {
					s.delete(32, s.length());
				}
				break;
			}
		}
		// Saving is possible only with non-empty input; the minimum lengths are checked on click.
		confirmTv.setEnabled(!TextUtils.isEmpty(s));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public int getResLayout() {
		return R.layout.geometry_setting_device_account_edit;
	}

	@Override
	public String getTitle() {
		switch (type) {
			case TYPE_NAME:
				return getString(R.string.geometry_hotspot_name);
			case TYPE_PASSWORD:
				return getString(R.string.geometry_hotspot_psw);
		}
		return null;
	}

	public void hideSoftInput() {
		inputMethodManager.hideSoftInputFromWindow(inputEt.getWindowToken(), 0);
	}

	@Override
	public void initData() {
		// Without a resolved device there is nothing to edit, so the screen closes itself.
		if (device == null) {
			if (callback != null) {
				callback.back();
			}
			return;
		}

		switch (type) {
			case TYPE_NAME:
				// Allowed characters come from a resource string. The tip shows the 5-32 range,
				// which the click check and afterTextChanged enforce.
				inputEt.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.geometry_hotspot_name_rule)));
				tipTv.setText(getString(R.string.geometry_hotspot_name_tip, "5-32"));

				wifiHeader.setVisibility(View.VISIBLE);
				pwdShowIv.setVisibility(View.GONE);

				// Name mode prefills the display form of the ssid, while the password field starts
				// empty.
				String wifiName = VerConstant.getShowWifiName(device.ssid, device);
				wifiPre = device.filtedWifiHead;
				wifiHeader.setText(wifiPre);
				inputEt.setText(wifiName);
				inputEt.setHint(R.string.geometry_hotspot_name_input_hint);
				break;
			case TYPE_PASSWORD:
				inputEt.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.edit_limit_num_and_letter)));
				tipTv.setText(getString(R.string.geometry_hotspot_pwd_tip, "8-32"));

				wifiHeader.setVisibility(View.GONE);
				pwdShowIv.setVisibility(View.VISIBLE);
				inputEt.setHint(R.string.geometry_hotspot_psw_input_hint);
				break;
		}
		updateInputStatus();
	}

	@Override
	public void initIntent() {
		// The service is set even without arguments, but device then stays null and initData
		// leaves the screen.
		devService = AppLib.getInstance().devMgr;
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type", TYPE_NAME);
			String uuid = bundle.getString("uuid");
			String bssid = bundle.getString("bssid");
			device = devService.getDevByUuidAndBssid(uuid, bssid);
		}
	}

	@Override
	public void initView() {
		rootView.setOnClickListener(this);
		pwdShowIv = rootView.findViewById(R.id.device_setting_show);
		pwdShowIv.setOnClickListener(this);
		confirmTv = rootView.findViewById(R.id.device_setting_save);
		confirmTv.setOnClickListener(this);
		inputEt = rootView.findViewById(R.id.device_setting_input);
		inputEt.addTextChangedListener(this);
		wifiHeader = rootView.findViewById(R.id.device_setting_wifi_header);
		tipTv = rootView.findViewById(R.id.tv_input_tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.root_device_setting_edit:
				hideSoftInput();
				break;
			case R.id.device_setting_show:
				pwdShow = !pwdShow;
				updateInputStatus();
				break;
			case R.id.device_setting_save: {
				switch (type) {
					case TYPE_NAME:
						// The name is trimmed and must be at least 5 characters. It is then passed
						// through VerConstant.saveWifiName and saved with the unchanged password.
						String s = inputEt.getText().toString().trim();
						if (s.length() < 5) {
							VToast.makeLong(MessageFormat.format(getString(R.string.setting_other_camera_name_error), 5));
						} else {
							String wifiName = VerConstant.saveWifiName(s, device);
							saveAccount(wifiName, device.wifiPwd);
						}
						break;
					default:
						// The password is not trimmed and must be at least 8 characters; it is
						// saved with the unchanged ssid.
						s = inputEt.getText().toString();
						if (s.length() < 8) {
							VToast.makeLong(MessageFormat.format(getString(R.string.wifi_pwd_noblank), 8));
						} else {
							String pwd = s;
							if (StringUtils.isEmpty(s)) {
								pwd = "";
							}
							saveAccount(device.ssid, pwd);
						}
						break;
				}
				break;
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
