/*
 * Shows and edits the settings of one connected car camera, found from the "extra_uuid" and
 * "extra_bssid" intent extras. Parameters are queried off the UI thread into the device's params
 * object, and the settings list is redrawn from that cache. Each toggle and each quality or
 * display-mode tile sends one save request in the background. The cache changes only when the
 * reply's faultNo is 0; otherwise the switch is flipped back or a toast is shown. Sub-pages open
 * as fragments in an overlay that hides the list, and for an associated pair the same screen can
 * be repointed from the parent camera to its child and back.
 */
package com.bririrex.app.ui.activity.car;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalConfig.APP_MODE;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AwsS3Activity;
import com.bririrex.app.ui.activity.CurrentCarmeraSettingActivity;
import com.bririrex.app.ui.activity.DeviceAssociationActivity;
import com.bririrex.app.ui.activity.DeviceInfoActivity;
import com.bririrex.app.ui.activity.RouterCfgActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.CurrentCameraSetFragment;
import com.bririrex.app.ui.fragment.SettingDeviceAccountFragment;
import com.bririrex.app.ui.fragment.SettingDeviceAdvancedFragment;
import com.bririrex.app.ui.fragment.SettingDeviceParamsFragment;
import com.bririrex.app.ui.fragment.SettingDeviceStorageNewFrament;
import com.bririrex.app.ui.fragment.SettingDeviceVoiceFragment4Car;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.switcher.Switch;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 相机设置界面
 */
public class DeviceBaseSettingActivity extends DeviceAssociationActivity {

	public static final String TAG = "DeviceBaseSettingActivity";
	/**
	 * Type codes handed to switchOpt so that its onPostExecute knows which cached field to update
	 * after a successful save; they only need to be distinct from each other.
	 */
	private static final int SAVE_PHONE_IMEI = 1;
	private static final int SWITCH_AUTO_RECORD = 2;
	private static final int SWITCH_MIC = 3;
	private static final int SWITCH_IMG_FETCH_VIDEO = 4;
	private static final int SWITCH_E_DOG = 5;
	private static final int SWITCH_BOOTSOUND = 6;
	/**
	 * Overlay container for sub-page fragments; whether it is visible decides if back leaves a
	 * fragment or leaves the screen.
	 */
	private ViewGroup fragmentArea;
	/**
	 * Last sub-page opened from the list; it is asked first through onBack whether it consumes a
	 * back action, and it is reset to null when the list is shown again.
	 */
	private AbsFragment curFragment;
	private View rootView;
	private View tableList;
	/**
	 * Hidden in onCreate, yet its title is still reset when the overlay closes.
	 */
	private ActionBar actionBar = null;
	private TextView nameText, voiceText, recSize, graphicText, videoMmodeText;
	private ImageView storageWarnImg;
	private Switch defaultDevSwith, autoRecSwitch, edogSwitch, bootSoundSwitch ;
	private Switch micSwitch, imgFetchVideoSwitch;
	private DeviceService devMgr;
	/**
	 * Alias of device.params that every read and write goes through; it must be reassigned
	 * whenever device is replaced (turnToSubDev, backActionInner), otherwise the screen would read
	 * and change the previous camera's cache.
	 */
	private DeviceParamInfo devParams;
	private Device device;
	private Context context;
	/**
	 * Set when the screen was repointed from a parent camera to its child, so that back returns to
	 * the parent instead of finishing.
	 */
	private boolean isFromParentDev = false;
	protected OnClickListener clickListener;
	/**
	 * Blocks a second fragment from opening on rapid taps; switch2OtherFragment sets it and
	 * refreshView clears it, and refreshView runs whenever back is handled with the overlay open.
	 */
	private boolean actionSwitch = false;

	private RelativeLayout assCarmLayout;
	private TextView assCarmTv;
	private RelativeLayout currentCarmLayout;
	private TextView currentFrontCarmTv;
	private RelativeLayout realseAssociaLayout;

	/**
	 * Quality-tile drawables indexed like devParams.graphicQC (0, 1, 2), rebuilt in refreshView
	 * according to the resolutions the camera supports.
	 */
	private int[] itemImgsQuritySelCar; // 选中
	private int[] itemImgsQurityUnSelCar; // 非选中

	private ImageView hightQurityImg;
	private ImageView middleQurityImg;
	private ImageView lowQurityImg;

	private TextView hightQurityTv;
	private TextView middleQurityTv;
	private TextView lowQurityTv;

	/**
	 * Display-mode drawables indexed like devParams.displayMode, where 0 is the 16:9 tile and 1
	 * the other tile.
	 */
	private int[] itemImgsModeSelCar; // 选中
	private int[] itemImgsModeUnSelCar; //非选中

	private ImageView img16to9;
	private ImageView img24to1;

	private TextView tv16to9;
	private TextView tv24to1;

	/**
	 * With the overlay visible, the list is refreshed first, then the current fragment may consume
	 * back unless isForceOuter, then one back-stack entry is popped or the list is slid back in.
	 * With the overlay hidden, a child reached from its parent is swapped back for the connected
	 * device; otherwise the screen finishes. Any exception finishes the screen.
	 */
	private void backActionInner(boolean isForceOuter){
        VLog.v(TAG,"backActionInner isForceOuter : "+isForceOuter);
		try {
			if (fragmentArea.getVisibility() == View.VISIBLE) {
			    VLog.v(TAG,"backActionInner refreshView");
				refreshView();
				FragmentManager fm = getSupportFragmentManager();
				int count = fm.getBackStackEntryCount();
				// isForceOuter is true for the action bar Up button, so a fragment's own onBack
				// cannot keep the user inside the overlay.
				if(curFragment != null && isForceOuter == false){
					boolean isBack = curFragment.onBack();
					if(isBack){
					    return ;
					}
				}

				// More than one entry means a fragment was pushed over another one; popping
				// returns to the earlier fragment while the overlay stays open.
				if (count > 1) {
					fm.popBackStack();
				} else {
					curFragment = null;
					Animation enterAni = AnimationUtils.loadAnimation(DeviceBaseSettingActivity.this, getCloseEnter());
					tableList.setAnimation(enterAni);
					tableList.setVisibility(View.VISIBLE);
					Animation exitAni = AnimationUtils.loadAnimation(DeviceBaseSettingActivity.this, getCloseExit());
					// The exit animation's listener is given the fragment manager and the
					// container, so work after the slide-out is left to that listener.
					AbsFragment.FragmentCloseExitAnimListener animListener = new AbsFragment.FragmentCloseExitAnimListener(fm, fragmentArea);
					exitAni.setAnimationListener(animListener);
					fragmentArea.setAnimation(exitAni);

					actionBar.setTitle(getString(R.string.activity_title_setting_device));
					showBorder();
				}
			} else {
			    //从子机设置页返回主机设置页
                if(device.isAssociaChildSelf() && device.getParentDev().isConnected && isFromParentDev){
                    VLog.d(TAG,"device.getParentDev().isConnected:"+device.getParentDev().isConnected);
                    // Repoints the screen at the currently connected device and reloads both the
                    // layout and the parameters for it, without starting a new activity.
                    this.device = devMgr.getCurConnectDev();
                    devParams = device.params;
                    initDisplay();
                    initData();
                }else{
                    finish();
                }
			}
		} catch (Exception e) {
		    // A failure during back handling ends the screen rather than leaving it half switched.
		    VLog.e(TAG, e);
			finish();
		}
	}

	/**
	 * After confirmation, a background task releases every associated child and then the device
	 * itself. Only the result for the device itself decides success. On success, the local pairing
	 * state is torn down and the pair rows are hidden; either way a toast reports the outcome.
	 */
	private void confirmUnbingAss() {
		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context, getResources().getString(R.string.setting_double_device_unbind_confirm));
		dlg.isBackCancel = true;
		dlg.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... params) {
						boolean rsp = false;
						// Each child's result overwrites rsp, so rsp holds only the last child's
						// result and is used only in the log.
						for(Device subDevice : device.associationdevList){
							rsp = devMgr.releaseAssCarmera(subDevice);
						}

						boolean parentReleased = devMgr.releaseAssCarmera(device);
                        VLog.d(TAG,"rsp:"+rsp+" rsp1:"+parentReleased);
						if(parentReleased) {
							return true;
						}else{
							return false;
						}
					}

					@Override
					protected void onPostExecute(Boolean obj) {
						if (obj) {
							// The cleanup works on the currently connected device's list, which
							// need not be device when the screen shows a child.
							Device curDev = devMgr.getCurConnectDev();
							if(curDev != null && curDev.isAssociated() && curDev.associationdevList != null){
								// Iterates a copy so that the loop is not affected if the calls
								// inside touch associationdevList, which is cleared only after
								// every child has been handled.
								ArrayList<Device> associationdevListTmp = new ArrayList<Device>();
								associationdevListTmp.addAll(curDev.associationdevList);
								for(Device tmpSubDev : associationdevListTmp) {
									if(tmpSubDev.isOnLine){
										// Each former child is marked offline, disconnected if
										// connected, unlinked from its parent and stored again
										// through devDao.
										tmpSubDev.isOnLine = false;
									}
									if (tmpSubDev.isConnected) {
										tmpSubDev.isConnected = false;
										tmpSubDev.disConnected();
										devMgr.notifyMessage(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, curDev.getParentDev());
										// A child that was its own operating device is switched
										// off that role after it disconnects.
										if (tmpSubDev.getCurOprDev() == tmpSubDev) {
											tmpSubDev.associatDevSwitchDev();
										}
									}
									tmpSubDev.setParentDev(null);
									devMgr.devDao.update(tmpSubDev);
								}
								curDev.associationdevList.clear();
								// A Wi-Fi scan and a network-info notification follow the
								// teardown; this activity itself listens for that message in
								// msgArrival.
								AppLib.getInstance().phoneMgr.netMgr.wifiHandler.startScan();
								devMgr.notifyMessage(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, curDev);
							}
							setDoubleItemShow(false);
							VToast.makeShort(R.string.setting_release_association_success_tip);
						} else {
							VToast.makeShort(R.string.setting_release_association_failed_tip);
						}
					}
				});
				// The dialog closes as soon as the task is started; the result arrives later as a
				// toast.
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * After confirmation, the main car screen is brought forward with CLEAR_TOP. Then the device
	 * is removed from the in-memory device list and its stored record is deleted by bssid.
	 */
	private void doDeleteDevice() {
		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(DeviceBaseSettingActivity.this, getString(R.string.setting_con_confirm_delete_device));

		dlg.isBackCancel = true;
		dlg.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(DeviceBaseSettingActivity.this, MainActivity4Car.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				AppLib.getInstance().devMgr.getDevs().remove(device);
				AppLib.getInstance().devMgr.devDao.deleteDeviceByBSSID(device.bssid);
			}
		});
		dlg.show();
	}

	/**
	 * Border views exist only in the car version, so nothing happens otherwise; showBorder
	 * restores them when the list comes back.
	 */
	private void hideBorder(){
		if(GlobalConfig.isCarVersion()){
			findViewById(R.id.left_border).setVisibility(View.GONE);
			findViewById(R.id.right_border).setVisibility(View.GONE);
		}
	}

	/**
	 * Queries 21 parameter keys in the background and fills devParams. A disconnected device skips
	 * the query but still returns 0, so refreshView shows the disconnected layout. A query that
	 * fails twice returns -1, and the screen finishes.
	 */
	private void initData() {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
                VLog.d(TAG,"device.isConnected:"+device.isConnected+"device:"+device.toString());
				if (!device.isConnected) {
					return 0;
				}
				String keys[] = new String[] { "wdr_enable", "gsensor_mode", "cycle_record_space", "speaker_turn", "default_user", "ldc_switch",
						"anti_fog", "is_need_update", "event_after_time", "event_before_time", "mic_switch", "image_quality",
						"display_mode", "osd_switch", "osd_speedswitch", "start_sound_switch", "delay_poweroff_time", "edog_switch", "parking_mode_switch",
						"timelapse_rec_switch","video_codec"};
				JsonRspMsg rsp = devMgr.generalQueryParams(device, keys);
				// A non-zero faultNo gets exactly one retry, and the second reply alone decides
				// the outcome.
				if (rsp.faultNo != 0) {
					rsp = devMgr.generalQueryParams(device, keys);
				}

				if (rsp.faultNo == 0) {
					JSONObject obj = JsonUtils.unpackGeneralRes2Comm(rsp.jsonRstData);
					// voice
					devParams.sound = obj.optInt("speaker_turn");
                    devParams.wdrSwitch = JsonUtils.turn2Boolean(obj, "wdr_enable","on");
					// G-sensor
					devParams.gSensor = obj.optInt("gsensor_mode", -1);
					devParams.cycleRecordSpace = obj.optInt("cycle_record_space");
                    devParams.ridFog = obj.optInt("anti_fog");
                    // Tri-state strings map "na" to 0, "on" to 1 and "off" to 2; refreshView reads
                    // 0 as not supported for the e-dog and boot-sound rows.
                    devParams.ldcState = JsonUtils.turnString2Int(obj, "ldc_switch", new String[]{"na","on","off"}, new int[]{0,1,2});
                    devParams.videoOsd = JsonUtils.turnString2Int(obj, "osd_switch", new String[]{"na","on","off"}, new int[]{0,1,2});
                    devParams.speedOsd = JsonUtils.turnString2Int(obj, "osd_speedswitch", new String[]{"na","on","off"}, new int[]{0,1,2});
                    devParams.bootSound = JsonUtils.turnString2Int(obj, "start_sound_switch", new String[]{"na","on","off"}, new int[]{0,1,2});
					devParams.edogStatus = JsonUtils.turnString2Int(obj, "edog_switch", new String[]{"na","on","off"}, new int[]{0,1,2});
					devParams.parkingMode = JsonUtils.turnString2Int(obj, "parking_mode_switch", new String[]{"na","on","off"}, new int[]{0,1,2});
					devParams.timelapseRecMode = JsonUtils.turnString2Int(obj, "timelapse_rec_switch", new String[]{"na","on","off"}, new int[]{0,1,2});
                    devParams.bootSound = JsonUtils.turnString2Int(obj, "start_sound_switch", new String[]{"na","on","off"}, new int[]{0,1,2});

					// A missing default_user becomes " ". The bound-phone flag is replaced, and
					// DEVICE_BINDED_PHONE_CHANGE is sent, only when the value differs from the
					// cached one.
					String defaultflag = obj.optString("default_user", " ");
					if (!defaultflag.equals(device.bindedPhoneFlag)) {
						device.bindedPhoneFlag = defaultflag;
						devMgr.notifyMessage(GlobalMsgID.DEVICE_BINDED_PHONE_CHANGE, device);
					}
					devParams.eventBefore = obj.optInt("event_before_time");
					devParams.eventAfter = obj.optInt("event_after_time");
                    devParams.isOpenMIC = JsonUtils.turn2Boolean(obj, "mic_switch", "on");
					devParams.displayMode = obj.optInt("display_mode");
                    // "high", "middle" and "low" become 0, 1 and 2; the same number indexes the
                    // quality text arrays and the tiles in refreshView.
                    devParams.graphicQC = JsonUtils.turnString2Int(obj, "image_quality", new String[]{"high","middle","low"}, new int[]{0,1,2});
                    devParams.video_codec = JsonUtils.turnString2Int(obj, "video_codec", new String[]{"na","h265","h264"}, new int[]{0,1,2});
                    // The raw delay is bucketed into an index: missing or negative gives -1, and
                    // for example 45 gives 2 because it is above 30 and at most 60. A value above
                    // 300 matches no branch and leaves powerTime as it was.
                    int tmpPowerTime = obj.optInt("delay_poweroff_time", -1);
                    if(tmpPowerTime < 0){
                        devParams.powerTime = -1;
                    }else if(tmpPowerTime <= 10){
                        devParams.powerTime = 0;
                    }else if(tmpPowerTime <= 30){
                        devParams.powerTime = 1;
                    }else if(tmpPowerTime <= 60){
                        devParams.powerTime = 2;
                    }else if(tmpPowerTime <= 180){
                        devParams.powerTime = 3;
                    }else if(tmpPowerTime <= 300){
                        devParams.powerTime = 4;
                    }
				} else {
					return -1;
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer obj) {
				// 0 covers both a successful query and a disconnected device; -1 ends the screen.
				if (obj.intValue() == 0) {
                    VLog.v(TAG,"onPostExecute refreshView");
					refreshView();
				} else {
					finish();
				}
			}

		});
	}

	/**
	 * 设置显示比例
	 *
	 * @param mode
	 */
	private void optDisplayMode(final int mode) {

		// Tapping the tile that is already selected sends nothing.
		if(devParams.displayMode == mode){
			return;
		}

		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				GeneralParam param = new GeneralParam();
				param.intParam.put("display_mode", mode);
				RspMsg rsp = devMgr.generalSaveParams(device, param);
				return rsp.faultNo;
			}

			@Override
			protected void onPostExecute(Integer obj) {
				// The reply can arrive after the screen started finishing, in which case the cache
				// and views are left alone.
				if (isFinishing() || devParams == null) {
					return;
				}

				if (obj.intValue() == 0) {
					// The cache is changed only after the camera accepted the value, so a failed
					// save leaves the old tile highlighted.
					devParams.displayMode = mode;
					updateDisplayModeView();
				} else {
					VToast.makeShort(R.string.comm_msg_save_failed);
				}
			}
		});
	}

	/**
	 * 切换图片清晰度
	 *
	 * @param qurity
	 */
	private void optGraphicQurity(final int qurity) {

		// Same flow as optDisplayMode, with a frequency check first. If VerConstant refuses a
		// switch now, a toast is shown and nothing is sent. For devices matched by
		// isUnSupportSwitchImageQuality, the time is recorded before the request, so it is
		// recorded even if the save then fails.
		if(devParams.graphicQC == qurity){
			return;
		}

        if(!VerConstant.isAllowSwitchImageQualityNow(device)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VToast.makeLong(R.string.not_switch_frequency);
                }
            });
            return;
        }

        if(VerConstant.isUnSupportSwitchImageQuality(device)) {
            VerConstant.setLastSwitchImageQuality(System.currentTimeMillis());
        }

		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				GeneralParam param = new GeneralParam();
				// Reverses the mapping in initData, so for example 1 is sent as "middle".
				String graphicStr = JsonUtils.turnInt2String(qurity, new int[]{0,1,2},new String[]{"high","middle","low"});
				param.strParam.put("image_quality", graphicStr);
				RspMsg rsp = devMgr.generalSaveParams(device, param);
				// The live manager is told about the new quality only on success, and from the
				// background thread.
				if(rsp.faultNo == 0){
				    AppLib.getInstance().liveMgr.notifyResRatioChanged(qurity);
				}
				return rsp.faultNo;
			}

			@Override
			protected void onPostExecute(Integer obj) {
				if (isFinishing() || devParams == null) {
					return;
				}

				if (obj.intValue() == 0) {
					devParams.graphicQC = qurity;
					updateDisplayQurityView();
				} else {
					VToast.makeShort(R.string.comm_msg_save_failed);
				}
			}
		});
	}

	/**
	 * Redraws every row from devParams and device without querying the camera; it is called after
	 * initData, on resume and on back.
	 */
	private void refreshView() {
		// Clearing the guard here lets the next tap open a fragment again.
		actionSwitch = false;

		findViewById(R.id.setting_update_layout).setVisibility(View.GONE);
		// When disconnected, only the disconnected layout is shown and the rest is skipped, so the
		// widgets below keep their previous values.
		if (!device.isConnected) {
			findViewById(R.id.setting_delete_layout).setVisibility(View.GONE);
			findViewById(R.id.device_connect_layout).setVisibility(View.GONE);
			findViewById(R.id.device_disconnect_layout).setVisibility(View.VISIBLE);
			return;
		}

		findViewById(R.id.device_connect_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.device_disconnect_layout).setVisibility(View.GONE);

		// For a camera not bound by another phone, the password row is shown except in Custom_NE,
		// and the default-device row is hidden when user binding is not supported.
		if (!device.isOtherBinded()) {

			if(GlobalConfig.appMode == APP_MODE.Custom_NE){
				findViewById(R.id.setting_password_layout).setVisibility(View.GONE);
			}else{
				findViewById(R.id.setting_password_layout).setVisibility(View.VISIBLE);
			}

			if (!FeatureSupportChecker.isSuporUserBind()) {
				findViewById(R.id.dev_default_layout).setVisibility(View.GONE);
			}

		} else {
			findViewById(R.id.vertical_padding_layout).setVisibility(View.GONE);
			findViewById(R.id.binded_phone_content_layout).setVisibility(View.GONE);
		}

        VLog.d(TAG,"before set deviceName: device.ssid:"+device.ssid+" device:"+device);
		VLog.d(TAG,"VerConstant.getShowWifiName(device.ssid, device):"+  VerConstant.getShowWifiName(device.ssid, device));
		nameText.setText(VerConstant.getShowWifiName(device.ssid, device));
		defaultDevSwith.setChecked(device.isBinded() ? true : false);
        voiceText.setText(devParams.sound+"%");
		int visibleCount = 0;
		// visibleCount is 0 or 1: an unknown volume (-1) or Custom_NE hides the voice row; the
		// same rule is in initDisplay.
		visibleCount += (devParams.sound == -1 || GlobalConfig.appMode == APP_MODE.Custom_NE) ? 0 : 1;
		findViewById(R.id.setting_voice_layout).setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
		micSwitch.setChecked(devParams.isOpenMIC);
		bootSoundSwitch.setChecked(devParams.bootSound == 1 ? true : false);
		// A "na" boot sound (0) makes the row INVISIBLE, keeping its space, rather than GONE.
		findViewById(R.id.setting_openmusic_layout).setVisibility(devParams.bootSound == 0 ? View.INVISIBLE : View.VISIBLE);
		// The switch is on only when both times are 5; any other pair shows off. A tap then sends
		// 5/5 only when both are 0, and 0/0 otherwise.
		imgFetchVideoSwitch.setChecked(devParams.eventBefore == 5 && devParams.eventAfter == 5);

		String[] graphics = getResources().getStringArray(R.array.graphic_level_hd);
		// 2K is tested before 2K+, so a device reporting both uses the 2K text array here.
		if(device.isSuport2K()){
			graphics = getResources().getStringArray(R.array.graphic_level_2k);
		}else if(device.isSuport2KPlus()){
			graphics = getResources().getStringArray(R.array.graphic_level_2kplus);
		}
		// graphicQC indexes the chosen array directly; initData produces 0 to 2 from the known
		// strings.
		graphicText.setText(graphics[devParams.graphicQC]);

		String[] graphicsCar = getResources().getStringArray(R.array.graphic_level_hd_car);
		// Default HD arrays; index 0 is the highest quality, matching graphicQC 0.
		itemImgsQurityUnSelCar = new int[] {R.drawable.setting_fhd_nor,R.drawable.setting_hd_nor,R.drawable.setting_sd_nor};
		itemImgsQuritySelCar = new int[] { R.drawable.setting_fhd_pre, R.drawable.setting_hd_pre,R.drawable.setting_sd_pre };

		if(device.isSuport2K()){
			graphicsCar = getResources().getStringArray(R.array.graphic_level_2k_car);
			itemImgsQurityUnSelCar = new int[] {R.drawable.setting_2k_nor,R.drawable.setting_fhd_nor,R.drawable.setting_hd_nor};
			itemImgsQuritySelCar = new int[] {R.drawable.setting_2k_pre,R.drawable.setting_fhd_pre,R.drawable.setting_hd_pre};
		}

		// Tested after the 2K block, so 2K+ wins for the tiles when both are reported.
		if(device.isSuport2KPlus()){
			graphicsCar = getResources().getStringArray(R.array.graphic_level_2k_plus);
			itemImgsQurityUnSelCar = new int[] {R.drawable.setting_2k_plus_nor,R.drawable.setting_2k_nor,R.drawable.setting_fhd_nor};
			itemImgsQuritySelCar = new int[] {R.drawable.setting_2k_plus_pre,R.drawable.setting_2k_pre,R.drawable.setting_fhd_pre};
		}

		// All tiles start unselected; updateDisplayQurityView then highlights the current one.
		hightQurityImg.setImageResource(itemImgsQurityUnSelCar[0]);
		middleQurityImg.setImageResource(itemImgsQurityUnSelCar[1]);
		lowQurityImg.setImageResource(itemImgsQurityUnSelCar[2]);

		hightQurityTv.setText(graphicsCar[0]);
		middleQurityTv.setText(graphicsCar[1]);
		lowQurityTv.setText(graphicsCar[2]);

		updateDisplayQurityView();

		String[] videoModes = getResources().getStringArray(R.array.display_modes);
		videoMmodeText.setText(videoModes[devParams.displayMode]);

		itemImgsModeUnSelCar = new int[] {R.drawable.player_dismode_16_9_nor_car,R.drawable.player_dismode_24_10_nor_car};
		itemImgsModeSelCar = new int[] {R.drawable.player_dismode_16_9_pre_car,R.drawable.player_dismode_24_10_pre_car};

		updateDisplayModeView();

		// Status 1 ("on") and 2 ("off") show the row and set the switch, while 0 ("na") hides it.
		if (devParams.edogStatus > 0) {
			findViewById(R.id.setting_edog_layout).setVisibility(View.VISIBLE);
			edogSwitch.setChecked(devParams.edogStatus == 1 ? true : false);
		} else {
			findViewById(R.id.setting_edog_layout).setVisibility(View.GONE);
		}

		// The warning icon follows whether the alarm manager holds an SD-card warning.
		if(AppLib.getInstance().alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD)){
			storageWarnImg.setVisibility(View.VISIBLE);
		}else{
			storageWarnImg.setVisibility(View.INVISIBLE);
		}

        // Children and unpaired cameras hide the pair rows. Only a parent shows them, with its
        // child count and the front camera's name. The front camera falls back to device itself
        // when the manager reports none.
        if(device.isAssociaChildSelf() || !device.isAssociated()){
            setDoubleItemShow(false);
        }else{
            if (device.isAssociaParentSelf()) {
                setDoubleItemShow(true);

                int tmpSize = device.associationdevList.size();
                assCarmTv.setText(String.valueOf(tmpSize));
                Device curFrontDev = devMgr.getCurFrontDev();
                if (curFrontDev == null) {
                    curFrontDev = device;
                }

                currentFrontCarmTv.setText(VerConstant.getShowWifiName(curFrontDev.ssid, curFrontDev));
            } else {
                setDoubleItemShow(false);
            }
        }
	}

	/**
	 * The associated-camera, current-camera and release rows are always shown or hidden together.
	 */
	private void setDoubleItemShow(boolean isShow){
		if(isShow){
			assCarmLayout.setVisibility(View.VISIBLE);
			currentCarmLayout.setVisibility(View.VISIBLE);
			realseAssociaLayout.setVisibility(View.VISIBLE);
		}else{
			assCarmLayout.setVisibility(View.GONE);
			currentCarmLayout.setVisibility(View.GONE);
			realseAssociaLayout.setVisibility(View.GONE);
		}
	}

	private void showBorder(){
		if(GlobalConfig.isCarVersion()){
			findViewById(R.id.left_border).setVisibility(View.VISIBLE);
			findViewById(R.id.right_border).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @param type
	 * @param switchItem
	 * @param param
	 *            若有param，直接提交设置的该param; 若无param，则用key和optValue生成设置项提交
	 */
	private void switchOpt(final int type, final Switch switchItem, final GeneralParam param, final String key, final String optValue) {
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... params) {
				int faultNo = -1;
				if (device.devApiType == 0) {
					GeneralParam tmpParam = param;
					if (tmpParam == null) {
						tmpParam = new GeneralParam();
						tmpParam.strParam.put(key, optValue);
					}
					RspMsg rsp = devMgr.generalSaveParams(device, tmpParam);
					faultNo = rsp.faultNo;
				} else {
					RspMsg rsp = null;
					// On non-zero API types, types without a case leave rsp null, so the switch is
					// reverted below.
					switch (type) {
					case SWITCH_AUTO_RECORD:
						rsp = devMgr.setAutoRecordStatus(device, optValue);
						break;
					default:
						break;
					}
					if (rsp != null) {
						faultNo = rsp.faultNo;
					}
				}
				return faultNo;
			}

			@Override
			protected void onPostExecute(Integer obj) {
				if (obj.intValue() == 0) {
					switch (type) {
					case SWITCH_AUTO_RECORD:
						// The switch's current state is taken as the saved value, because click
						// handlers read isChecked as the requested state after the tap.
						devParams.isAutoRecordOn = switchItem.isChecked();
						break;
					case SAVE_PHONE_IMEI:
						// The string "null" marks no bound phone, and it is replaced with the IMEI
						// when the switch is on. The flag is then stored by bssid and broadcast.
						device.bindedPhoneFlag = "null";
						if (defaultDevSwith.isChecked()) {
							device.bindedPhoneFlag = phoneMgr.getImei();
						}
						devMgr.devDao.updateBindedPhoneByBssid(device.bindedPhoneFlag, device.bssid);
						devMgr.notifyMessage(GlobalMsgID.DEVICE_BINDED_PHONE_CHANGE, device);
						break;
					case SWITCH_MIC:
						devParams.isOpenMIC = switchItem.isChecked();
						break;
					case SWITCH_IMG_FETCH_VIDEO:
						// 5 and 0 match the values the click handler sends for this switch.
						devParams.eventBefore = switchItem.isChecked() ? 5 : 0;
						devParams.eventAfter = switchItem.isChecked() ? 5 : 0;
						break;
					case SWITCH_E_DOG:
						// 1 and 2 mirror the "on" and "off" codes produced in initData.
						devParams.edogStatus = switchItem.isChecked() ? 1 : 2;
						break;
					case SWITCH_BOOTSOUND:
						devParams.bootSound = switchItem.isChecked() ? 1 : 2;
						break;
					default:
						break;
					}
				} else {
					// for some case need restore UI
					if (isFinishing()) {
						return;
					}
					// The Switch changed state when tapped, so a failed save flips it back to show
					// the value the camera still holds.
					switchItem.setChecked(!switchItem.isChecked());
					VToast.makeShort(R.string.comm_msg_save_failed);
				}
			}
		});
	}

	/*
     * 跳转到当前前摄像头或后摄像头
     */
	private void turnToCurFrontCarmera(){
		// Opens the current-camera settings activity with CLEAR_TOP.
		Intent intent = new Intent(this,CurrentCarmeraSettingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 跳转到子机的主页面
	 */
	private void turnToSubDev(){
		DeviceBaseSettingActivity.this.device = device.associationdevList.get(0);
		devParams = device.params;
        isFromParentDev = true;

		initDisplay();
		initData();
	}

	/**
	 * Resets both display-mode tiles to unselected and then highlights the one for displayMode;
	 * any value other than 0 or 1 leaves both unselected.
	 */
	private void updateDisplayModeView(){
		VLog.v(TAG,"updateDisplayModeView devParams.displayMode = "+devParams.displayMode);
        findViewById(R.id.setting_image_16to9_layout).setBackgroundResource(R.drawable.car_setting_bg_nor);
        findViewById(R.id.setting_image_24to1_layout).setBackgroundResource(R.drawable.car_setting_bg_nor);

        img16to9.setImageResource(itemImgsModeUnSelCar[0]);
        img24to1.setImageResource(itemImgsModeUnSelCar[1]);

        tv16to9.setTextColor(getResources().getColor(R.color.gray_8d959d));
        tv24to1.setTextColor(getResources().getColor(R.color.gray_8d959d));
		switch (devParams.displayMode){
			case 0:
				findViewById(R.id.setting_image_16to9_layout).setBackgroundResource(R.drawable.car_setting_bg_pre);
				img16to9.setImageResource(itemImgsModeSelCar[0]);
				tv16to9.setTextColor(getResources().getColor(R.color.white_e6ecf2));
				break;
			case 1:
				findViewById(R.id.setting_image_24to1_layout).setBackgroundResource(R.drawable.car_setting_bg_pre);
                img24to1.setImageResource(itemImgsModeSelCar[1]);
				tv24to1.setTextColor(getResources().getColor(R.color.white_e6ecf2));
				break;
		}
	}

	/**
	 * Same scheme for the three quality tiles, using the arrays chosen in refreshView, so it must
	 * run after those arrays are set.
	 */
	private void updateDisplayQurityView(){
        VLog.v(TAG,"updateDisplayQurityView devParams.graphicQC = "+devParams.graphicQC);
        findViewById(R.id.setting_image_high_layout).setBackgroundResource(R.drawable.car_setting_bg_nor);
        findViewById(R.id.setting_image_middle_layout).setBackgroundResource(R.drawable.car_setting_bg_nor);
        findViewById(R.id.setting_image_low_layout).setBackgroundResource(R.drawable.car_setting_bg_nor);

        hightQurityImg.setImageResource(itemImgsQurityUnSelCar[0]);
        middleQurityImg.setImageResource(itemImgsQurityUnSelCar[1]);
        lowQurityImg.setImageResource(itemImgsQurityUnSelCar[2]);

        hightQurityTv.setTextColor(getResources().getColor(R.color.gray_8d959d));
        middleQurityTv.setTextColor(getResources().getColor(R.color.gray_8d959d));
        lowQurityTv.setTextColor(getResources().getColor(R.color.gray_8d959d));

		switch (devParams.graphicQC){
			case 0:
				findViewById(R.id.setting_image_high_layout).setBackgroundResource(R.drawable.car_setting_bg_pre);
				hightQurityImg.setImageResource(itemImgsQuritySelCar[0]);
				hightQurityTv.setTextColor(getResources().getColor(R.color.white_e6ecf2));
				break;
			case 1:
				findViewById(R.id.setting_image_middle_layout).setBackgroundResource(R.drawable.car_setting_bg_pre);
                middleQurityImg.setImageResource(itemImgsQuritySelCar[1]);
				middleQurityTv.setTextColor(getResources().getColor(R.color.white_e6ecf2));
				break;
			case 2:
				findViewById(R.id.setting_image_low_layout).setBackgroundResource(R.drawable.car_setting_bg_pre);
                lowQurityImg.setImageResource(itemImgsQuritySelCar[2]);
				lowQurityTv.setTextColor(getResources().getColor(R.color.white_e6ecf2));
				break;
		}
	}

	@Override
	public void backAction() {
		// Ordinary back lets an open fragment consume the action first.
		backActionInner(false);
	}

	public void disableCommonFeature() {

	}

	@Override
	public void connected(final Device device) {
		// Connection events for other devices are ignored.
		if(!device.equals(this.device)){
			return;
		}

		super.connected(this.device);
		//设备连接后，刷新界面显示
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@Override
			public void run() {
					initDisplay();
					initData();
			}
		});

	}

	@Override
	public void disconnected(Device device) {
		super.disconnected(device);
        // Only a child's disconnection hides the pair rows; the check uses the reported device,
        // not the one on screen.
        if(device.isAssociaChildSelf()){
            //子机断开后，隐藏关联相机的设置项
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    setDoubleItemShow(false);
                }
            });
        }
	}

    @Override
    protected boolean isCarDevice() {
        // Only a device whose devType is DEV_TYPE_CARDDV counts, and a null device does not.
        return device != null && device.devType == Device.DEV_TYPE_CARDDV;
    }

    @Override
	public void finish() {
		// Without a connected device, the main car screen is brought forward with CLEAR_TOP
		// instead of calling super.finish.
		if (device == null || !device.isConnected) {
			Intent intent = new Intent(this, MainActivity4Car.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else{
			super.finish();
		}

	}

	@Override
	public Device getAssociationDevice() {
		// Returns whichever camera the screen currently shows, which changes when repointed
		// between parent and child.
		return device;
	}

	/**
	 * Sets row visibility that depends on app mode and device type but not on queried values. The
	 * auto-record and record-size rows are always hidden, and the router and S3 rows appear only
	 * in Custom_eroad. devApiType 0 in Custom_NE hides four more rows, and other API types hide
	 * the video-mode row.
	 */
	public void initDisplay() {
		int resid = device.isAssociaChildSelf()?R.string.activity_title_setting_device_for_subdevice:R.string.activity_title_setting_device;
        getSupportActionBar().setTitle(resid);
		findViewById(R.id.setting_autorecord_layout).setVisibility(View.GONE);
		findViewById(R.id.setting_record_size_layout).setVisibility(View.GONE);
		findViewById(R.id.setting_router_layout).setVisibility(GlobalConfig.appMode== APP_MODE.Custom_eroad? View.VISIBLE:View.GONE);
		findViewById(R.id.setting_awss3_layout).setVisibility(GlobalConfig.appMode== APP_MODE.Custom_eroad? View.VISIBLE:View.GONE);

		int visibleCount = 0;
		visibleCount += (devParams.sound == -1 || GlobalConfig.appMode == APP_MODE.Custom_NE) ? 0 : 1;
		findViewById(R.id.setting_voice_layout).setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.setting_delete_layout).setVisibility(View.GONE);

		// Uses cached params, which may predate initData's query; refreshView later sets the row
		// again.
		findViewById(R.id.setting_edog_layout).setVisibility(devParams.edogStatus <= 0 ? View.GONE : View.VISIBLE);


		if (device.devApiType == 0) {
			if(GlobalConfig.appMode == APP_MODE.Custom_NE){
				findViewById(R.id.setting_graphic_layout).setVisibility(View.GONE);
				findViewById(R.id.setting_video_mode_layout).setVisibility(View.GONE);
				findViewById(R.id.setting_img_fetch_video_layout).setVisibility(View.GONE);
				findViewById(R.id.setting_advanced_layout).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.setting_video_mode_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * One listener switches on the view id for every row, switch and button registered below; each
	 * fragment row stores its fragment in curFragment before opening it.
	 */
	protected void initListener() {

		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_btn:
					backAction();
					break;
				case R.id.pre_btn:
					((ScrollView) findViewById(R.id.table_list_scorll)).pageScroll(View.FOCUS_UP);
					break;
				case R.id.next_btn:
					((ScrollView) findViewById(R.id.table_list_scorll)).pageScroll(View.FOCUS_DOWN);
					break;
				case R.id.setting_info_layout:
					Intent intent = new Intent(context, DeviceInfoActivity.class);
					intent.putExtra("extra_uuid", device.devUuid);
					intent.putExtra("extra_bssid", device.bssid);
					startActivity(intent);
					break;

				case R.id.setting_awss3_layout:
					Intent awsS3Intent = new Intent(DeviceBaseSettingActivity.this, AwsS3Activity.class);
					awsS3Intent.putExtra("extra_uuid", device.devUuid);
					awsS3Intent.putExtra("extra_bssid", device.bssid);
					startActivity(awsS3Intent);
					break;
				case R.id.setting_router_layout:

					// The router page opens only when network activation reports 0; any other
					// result shows a connection-failed toast.
					DlgCallBack callBack = new DlgCallBack() {
						@Override
						public boolean numCallBack(Object number, boolean trueOrCancel) {
							if (((Integer)number).intValue() == 0) {
								Intent intent = new Intent(DeviceBaseSettingActivity.this, RouterCfgActivity.class);
								intent.putExtra("extra_uuid", device.devUuid);
								intent.putExtra("extra_bssid", device.bssid);
								startActivity(intent);
							} else {
								VToast.makeShort(R.string.device_conncet_failed);
							}
							return true;
						}
					};
					NetworkUtils.doNetworkActivate(DeviceBaseSettingActivity.this, device, callBack, true);
					break;
				case R.id.setting_name_layout:
					curFragment = new SettingDeviceAccountFragment();
					((SettingDeviceAccountFragment) curFragment).setParameters(device, "setting_username");
					switch2OtherFragment(curFragment);

					// Borders are hidden for the account and voice pages; showBorder brings them
					// back when the list returns.
					hideBorder();
					break;
				case R.id.setting_default_switch:
					// The IMEI or the string "null" is sent, matching how switchOpt stores the
					// bound-phone flag on success.
					String defaultFlag = defaultDevSwith.isChecked() ? phoneMgr.getImei() : "null";
					switchOpt(SAVE_PHONE_IMEI, defaultDevSwith, null, "default_user", defaultFlag);
					break;
				case R.id.setting_password_layout:
					curFragment = new SettingDeviceAccountFragment();
					((SettingDeviceAccountFragment) curFragment).setParameters(device, "setting_password");
					switch2OtherFragment(curFragment);

					hideBorder();
					break;
				case R.id.setting_auto_rec_switch:
					// "1" or "0" is what setAutoRecordStatus receives on non-zero API types.
					switchOpt(SWITCH_AUTO_RECORD, autoRecSwitch, null, "", autoRecSwitch.isChecked() ? "1" : "0");
					break;
				case R.id.setting_voice_layout:
					curFragment = new SettingDeviceVoiceFragment4Car(0, device);
					switch2OtherFragment(curFragment);

					hideBorder();
					break;
				case R.id.setting_record_size_layout:
					curFragment = new SettingDeviceParamsFragment();
					((SettingDeviceParamsFragment) curFragment).setParameters(device, 1);
					switch2OtherFragment(curFragment);
					break;
				case R.id.setting_graphic_layout:
					curFragment = new SettingDeviceParamsFragment();
					((SettingDeviceParamsFragment) curFragment).setParameters(device, 4);
					switch2OtherFragment(curFragment);
					break;
				case R.id.setting_video_mode_layout:
					curFragment = new SettingDeviceParamsFragment();
					((SettingDeviceParamsFragment) curFragment).setParameters(device, 3);
					switch2OtherFragment(curFragment);
					break;
				case R.id.setting_advanced_layout:
					curFragment = new SettingDeviceAdvancedFragment();
					curFragment.setParameters(device);
					switch2OtherFragment(curFragment);
					break;
				case R.id.setting_storage_layout:
					curFragment = new SettingDeviceStorageNewFrament();
					curFragment.setParameters(device);
					switch2OtherFragment(curFragment);
					break;
				case R.id.setting_mic_switch:
					GeneralParam param = new GeneralParam();
					// The value is taken from the cached state rather than the switch, so the
					// request is always the opposite of what the camera last reported.
					param.strParam.put("mic_switch", devParams.isOpenMIC ? "off" : "on");
					switchOpt(SWITCH_MIC, micSwitch, param, null, null);
					break;
				case R.id.setting_openmusic_switch:
					param = new GeneralParam();
					param.strParam.put("start_sound_switch", !bootSoundSwitch.isChecked() ? "off" : "on");
					switchOpt(SWITCH_BOOTSOUND, bootSoundSwitch, param, null, null);
					break;
				case R.id.setting_img_fetch_video_switch:

					param = new GeneralParam();
					// Any non-zero pair counts as on, so tapping then sends 0/0.
					if (devParams.eventBefore == 0 && devParams.eventAfter == 0) {
						param.intParam.put("event_before_time", 5);
						param.intParam.put("event_after_time", 5);
					} else {
						param.intParam.put("event_before_time", 0);
						param.intParam.put("event_after_time", 0);
					}
					switchOpt(SWITCH_IMG_FETCH_VIDEO, imgFetchVideoSwitch, param, null, null);
					break;
				case R.id.setting_edog_switch:
					switchOpt(SWITCH_E_DOG, edogSwitch, null, "edog_switch", edogSwitch.isChecked() ? "on" : "off");
					break;
				case R.id.setting_release_association_layout:
					confirmUnbingAss();
					break;
				case R.id.setting_Association_carmera_layout:
                    // An empty child list makes the tap do nothing.
                    if(device.associationdevList.size() <= 0){
                        return;
                    }

					//跳转到子摄像头,需要判断子摄像头的设备状态
					if(device.associationdevList.get(0) != null && !device.associationdevList.get(0).isConnected){
						VToast.makeShort(R.string.setting_double_sub_device_not_connect);
						return;
					}

					turnToSubDev();
					break;
				case R.id.setting_current_front_carmera_layout:

                    if(device.associationdevList.size() <= 0){
                        return;
                    }

                    //跳转到前当前摄像头,需要判断子摄像头的设备状态
                    if(device.associationdevList.get(0) != null && !device.associationdevList.get(0).isConnected){
                        VToast.makeShort(R.string.setting_double_sub_device_not_connect);
                        return;
                    }

					curFragment = new CurrentCameraSetFragment();
                    switch2OtherFragment(curFragment);
					break;
				case R.id.setting_image_16to9_layout:
					optDisplayMode(0);
					break;
				case R.id.setting_image_24to1_layout:
					optDisplayMode(1);
					break;
				case R.id.setting_image_high_layout:
					optGraphicQurity(0);
					break;
				case R.id.setting_image_middle_layout:
					optGraphicQurity(1);
					break;
				case R.id.setting_image_low_layout:
					optGraphicQurity(2);
					break;
				default:
					break;
				}
			}
		};

		findViewById(R.id.setting_name_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_password_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_default_switch).setOnClickListener(clickListener);
		findViewById(R.id.setting_voice_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_router_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_awss3_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_auto_rec_switch).setOnClickListener(clickListener);
		findViewById(R.id.setting_record_size_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_advanced_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_storage_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_info_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_update_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_mic_switch).setOnClickListener(clickListener);
		findViewById(R.id.setting_img_fetch_video_switch).setOnClickListener(clickListener);
		findViewById(R.id.setting_graphic_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_video_mode_layout).setOnClickListener(clickListener);
        findViewById(R.id.setting_edog_switch).setOnClickListener(clickListener);
        findViewById(R.id.setting_openmusic_switch).setOnClickListener(clickListener);

		findViewById(R.id.setting_image_16to9_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_image_24to1_layout).setOnClickListener(clickListener);

		findViewById(R.id.setting_image_high_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_image_middle_layout).setOnClickListener(clickListener);
		findViewById(R.id.setting_image_low_layout).setOnClickListener(clickListener);

		findViewById(R.id.back_btn).setOnClickListener(clickListener);
		findViewById(R.id.pre_btn).setOnClickListener(clickListener);
		findViewById(R.id.next_btn).setOnClickListener(clickListener);

		// The pair rows use the same listener even while hidden; refreshView decides whether they
		// are visible.
		assCarmLayout.setOnClickListener(clickListener);
		currentCarmLayout.setOnClickListener(clickListener);
		realseAssociaLayout.setOnClickListener(clickListener);
	}

	@Override
	public boolean msgArrival(int msgId, Object body) {
		// Only the network-info message is handled: losing the association shows the release toast
		// and hides the pair rows. False is always returned.
		if (msgId == GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE) {
			VLog.d("DeviceBaseSettingActivity", "globalMsgID == GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE:device.isAssociated():" + device.isAssociated());
			if(!device.isAssociated()){
				VToast.makeShort(R.string.setting_release_association_success_tip);
				setDoubleItemShow(false);
			}
		}
		return false;
	}

	/**
	 * Weak handler tied to this activity and destroyed in onDestroy.
	 */
	public WeakHandler<DeviceBaseSettingActivity> uiHandler = new WeakHandler<DeviceBaseSettingActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	@Override
	public void onBackPressed() {
		// System back goes through the same fragment and child handling as the back button.
		backAction();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		devMgr.unRegister(this);
		devMgr.unRegisterDeviceStateListener(this);
		uiHandler.destroy();
	}

	@Override
	public boolean onHorizentalSlide(boolean rightSlide, int delatX) {
	    VLog.d(TAG,"onHorizentalSlide");
		// A right slide acts as back and is reported as consumed; left slides are passed on.
		if (rightSlide) {
			backActionInner(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up forces the outer path, skipping the fragment's own onBack.
			backActionInner(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen redraws from the cache only when connected; it does not query
		// the camera again.
		if(device != null && device.isConnected) {
            VLog.v(TAG,"onResume refreshView");
            refreshView();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.setting_base_activity_camera_layout_4car);
		rootView = findViewById(R.id.root);
		setGestureEnable(true);
		devMgr = AppLib.getInstance().devMgr;
		String uuid = getIntent().getStringExtra("extra_uuid");
		String bssid = getIntent().getStringExtra("extra_bssid");
		device = devMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(TAG, "uuid:" + uuid + ",bssid" + bssid
                + ",device:" + device);
		// Without a connected device, the overridden finish sends the user to the main car screen,
		// and no views or listeners are set up.
		if(device == null || !device.isConnected){
			finish();
			return ;
		}
		devParams = device.params;

		actionBar = getSupportActionBar();
        actionBar.hide();

		fragmentArea = (ViewGroup) findViewById(R.id.fragment_area_layout);
		tableList = findViewById(R.id.table_list_scorll);

		nameText = (TextView) findViewById(R.id.device_name_text);
		defaultDevSwith = (Switch) findViewById(R.id.setting_default_switch);
        voiceText = (TextView) findViewById(R.id.voice_desc_text);
		autoRecSwitch = (Switch) findViewById(R.id.setting_auto_rec_switch);
		edogSwitch = (Switch) findViewById(R.id.setting_edog_switch);
		recSize = (TextView) findViewById(R.id.rec_size_des_text);
		graphicText = (TextView) findViewById(R.id.graphic_des_text);
		videoMmodeText = (TextView) findViewById(R.id.video_mode_des_text);
		micSwitch = (Switch) findViewById(R.id.setting_mic_switch);
        bootSoundSwitch = (Switch) findViewById(R.id.setting_openmusic_switch);
		imgFetchVideoSwitch = (Switch) findViewById(R.id.setting_img_fetch_video_switch);
		storageWarnImg = (ImageView) findViewById(R.id.storage_warn_img);

        assCarmLayout = (RelativeLayout) findViewById(R.id.setting_Association_carmera_layout);
		assCarmTv = (TextView) findViewById(R.id.Association_carmera);
        currentCarmLayout = (RelativeLayout) findViewById(R.id.setting_current_front_carmera_layout);
		currentFrontCarmTv = (TextView) findViewById(R.id.current_front_carmera);
        realseAssociaLayout = (RelativeLayout) findViewById(R.id.setting_release_association_layout);

		hightQurityImg = (ImageView) findViewById(R.id.setting_image_high_img);
		middleQurityImg = (ImageView) findViewById(R.id.setting_image_middle_img);
		lowQurityImg = (ImageView) findViewById(R.id.setting_image_low_img);

		hightQurityTv = (TextView) findViewById(R.id.setting_image_high_txt);
		middleQurityTv = (TextView) findViewById(R.id.setting_image_middle_txt);
		lowQurityTv = (TextView) findViewById(R.id.setting_image_low_txt);

		img16to9 = (ImageView) findViewById(R.id.setting_img_16to9_img);
		img24to1 = (ImageView) findViewById(R.id.setting_img_24to1_img);

		tv16to9 = (TextView) findViewById(R.id.setting_img_16to9_txt);
		tv24to1 = (TextView) findViewById(R.id.setting_img_24to1_txt);

		// Registration comes before initData so that messages sent during the first query reach
		// this screen.
		devMgr.register(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, this);
		devMgr.registerDeviceStateListener(this);
		// Order matters: initDisplay reads devParams, initListener needs every view bound above,
		// and initData runs last so that its refreshView finds the views ready.
		initDisplay();
		initListener();
		initData();
	}

	/**
	 * A null fragment, or a tap while the guard is set, opens nothing. The fragment replaces the
	 * overlay's content and is added to the back stack, which backActionInner counts.
	 * commitAllowingStateLoss lets the commit go through even after the state was saved. Only the
	 * first open slides the overlay in and the list out; later opens just swap content.
	 */
	public void switch2OtherFragment(AbsFragment fragment) {
		if (fragment == null) {
			return;
		}

		if (actionSwitch) {
			return;
		}
		actionSwitch = true;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_area_layout, fragment);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

		if (fragmentArea.getVisibility() != View.VISIBLE) {
			Animation enterAni = AnimationUtils.loadAnimation(this, getOpenEnter());
			fragmentArea.setAnimation(enterAni);
			fragmentArea.setVisibility(View.VISIBLE);

			Animation exitAni = AnimationUtils.loadAnimation(this, getOpenExit());
			tableList.setAnimation(exitAni);
			tableList.setVisibility(View.GONE);
		}
	}

}
