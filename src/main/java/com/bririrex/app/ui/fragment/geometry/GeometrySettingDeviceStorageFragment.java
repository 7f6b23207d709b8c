/*
 * Shows the recorder's SD card total and free space and runs a card format with a progress dialog.
 * The format button opens a confirmation, and formatDevice then sends the format request off the
 * UI thread. A zero fault number starts a slow timer that raises the shared formatProgress
 * counter, which uiHandler pushes into the wait dialog. The device messages registered in initView
 * decide the outcome: success speeds the counter up to 100, and failure ends the format at once.
 * If the slow timer reaches 100 first, the handler reports failure unless success was flagged; the
 * registrations are removed in onDestroyView.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.SdcardFormattingDig;

import java.util.TimerTask;

/**
 * 记录仪设置-存储空间
 */
public class GeometrySettingDeviceStorageFragment extends BaseGeometrySettingSubFragment implements IMsgObserver {
	private static final String TAG = "GeometrySettingDeviceStorageFragment";
	private Device device;
	private DeviceService devMgr;

	private TextView storageTotalTv;
	private TextView storageSurplusTv;

	/**
	 * Message code that uiHandler reacts to; each timer tick posts it so that progress is drawn on
	 * the handler's thread rather than on the timer thread.
	 */
	private static final int FRESH_FORMAT_PROGRESS = 2;

	private SdcardFormattingDig formatWaitDlg;
	/**
	 * Percent shown in the wait dialog, written by the timer tasks and read by uiHandler;
	 * dismissFormatWaitDlg puts it back to 0, so each new format starts from empty.
	 */
	private int formatProgress = 0;
	private VTimer formatTimer;
	/**
	 * Time in milliseconds the slow timer takes to reach 100: divided by 100 it gives a 400 ms
	 * tick that adds one percent each time.
	 */
	private static final int FRESH_FORMAT_PROGRESS_DURATION = 40000;

	/**
	 * Set by the success message and read when progress reaches 100 to choose between
	 * formatSuccess and formatFail.
	 */
	private boolean mIsFormatSuccess;

	public static GeometrySettingDeviceStorageFragment getInstance(String uuid, String bssid){
		GeometrySettingDeviceStorageFragment fragment = new GeometrySettingDeviceStorageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uuid", uuid);
		bundle.putString("bssid", bssid);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public int getResLayout() {
		return R.layout.geometry_setting_storage;
	}

	@Override
	public String getTitle() {
		return getStrings(R.string.geometry_storage_info);
	}

	@Override
	public void initIntent() {
		devMgr = AppLib.getInstance().devMgr;

		Bundle bundle = getArguments();
		String uuid = bundle.getString("uuid");
		String bssid = bundle.getString("bssid");
		// May be null when no device matches; initData then leaves the page through callback.
		device = devMgr.getDevByUuidAndBssid(uuid, bssid);
	}

	@Override
	public void initView() {
		// 格式化成功 / 格式化失败 消息
		devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
		devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);

		storageTotalTv = rootView.findViewById(R.id.setting_storage_total);
		storageSurplusTv = rootView.findViewById(R.id.setting_storage_surplus);

		//格式化
		rootView.findViewById(R.id.device_setting_format).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context, getStrings(R.string.geometry_whether_format_tf));
				dlg.setTileText(getStrings(R.string.storage_btn_dev_sdcard_format));
				dlg.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						formatDevice(device);
					}
				});
				dlg.show();
			}
		});
	}

	private void formatDevice(Device device) {
		new VTask<Object, Integer>() {

			@Override
			protected Integer doBackground(Object param) {
				// Only the fault number is kept; 0 means the device accepted the request, not that
				// formatting has finished, which is reported later by message.
				return AppLib.getInstance().devMgr.formatDeviceSDCard(device).faultNo;
			}

			@Override
			protected void doPost(Integer result) {
				// The request runs in the background, so the page may be gone when it returns; no
				// dialog is shown in that case.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				if (result == 0) {
					createFormatWaitDlg();
					startFormatTimer();
				}
				else {
					formatFail();
				}
			}
		};
	}

	@Override
	public void initData() {
		if(device == null){
			if(callback != null) {
				callback.back();
			}
			return;
		}
		// Both card figures are multiplied by 1024 before formatting, and the long literal makes
		// the product a long so large values do not overflow int.
		storageTotalTv.setText(FileUtils.showFileSize(device.params.sdCapacity*1024L));
		storageSurplusTv.setText(FileUtils.showFileSize(device.params.sdSpare*1024L));
	}

	private void createFormatWaitDlg() {
		// Any earlier wait dialog is closed and progress reset first, so two wait dialogs never
		// stack.
		dismissFormatWaitDlg();
		formatWaitDlg = new SdcardFormattingDig(getContext(), "sdcard_storage_format_wait");
		// Width is 310 dp capped at the screen width, so the dialog still fits on narrow screens.
		int width = Math.min(DisplayUtils.getDisplaySize(context).widthPixels, DisplayUtils.dip2px(context, 310));
		int height = DisplayUtils.dip2px(context, 200);
		formatWaitDlg.setViewLayoutParams(width, height);
		formatWaitDlg.show();
	}

	private void formatFail() {
		stopFormatTimer();
		dismissFormatWaitDlg();
		VToast.makeLong(R.string.geometry_format_fail);
	}

	private void formatSuccess() {
		stopFormatTimer();
		dismissFormatWaitDlg();

		final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context, getString(R.string.geometry_format_success));
		dlg.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				//断开wifi，重新进入扫描连接点列表
				DeviceConnectUtils.isFormatReconnectDevice = true;
				devMgr.deviceDisconnected(device);
			}
		});
		// Hiding cancel leaves confirm as the only button, the one that starts the reconnect
		// below.
		dlg.setCancelVisible(false);
		dlg.show();

		//更新全局的卡容量和空余容量
		initData();
	}

	private void quickFinishTimer() {
		// Nothing to speed up when no format timer is running, for example when a success message
		// arrives after the slow timer has already ended.
		if(formatTimer == null || formatTimer.isCancel()) {
			return;
		}
		stopFormatTimer();
		// 格式化完成前快速走完进度条
		formatTimer = new VTimer("format_storage_quick_timer");
		formatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				formatProgress += 2;
				uiHandler.sendEmptyMessage(FRESH_FORMAT_PROGRESS);
			}
		}, 0, 20);
	}

	private void startFormatTimer() {
		stopFormatTimer();

		formatTimer = new VTimer("format_storage_timer");
		formatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				formatProgress++;
				uiHandler.sendEmptyMessage(FRESH_FORMAT_PROGRESS);
			}
		}, 0, FRESH_FORMAT_PROGRESS_DURATION/100);
	}

	private void stopFormatTimer() {
		if(formatTimer != null) {
			formatTimer.purge();
			formatTimer.cancel();
			// Clearing the field is how quickFinishTimer tells that no format is in progress.
			formatTimer = null;
		}
	}

	private void dismissFormatWaitDlg() {
		formatProgress = 0;
		if(formatWaitDlg != null) {
			formatWaitDlg.dismiss();
			formatWaitDlg = null;
		}
	}

	public final WeakHandler<GeometrySettingDeviceStorageFragment> uiHandler = new WeakHandler<GeometrySettingDeviceStorageFragment>(this) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog check drops ticks still queued after formatSuccess or formatFail has
			// dismissed the dialog, so the outcome is handled once per dialog.
			if (msg.what == FRESH_FORMAT_PROGRESS && formatWaitDlg != null) {
				formatWaitDlg.setProgress(formatProgress);
				// The quick timer only runs after mIsFormatSuccess is set, so reaching 100 through
				// the slow timer alone ends as a failure.
				if (formatProgress >= 100) {
					if (mIsFormatSuccess) {
						formatSuccess();
					} else {
						formatFail();
					}
				}
			}
		}
	};

	@Override
	public boolean msgArrival(int msgType, Object obj) {
		switch (msgType) {
			case GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS:
				mIsFormatSuccess = true;
				// The failure branch goes through runOnUi because it closes dialogs and shows a
				// toast; this branch only swaps timers and leaves the UI work to uiHandler.
				quickFinishTimer();
				break;
			case GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED:
				runOnUi(() -> formatFail());
				break;

			default:
				break;
		}

		return false;
	}

	@Override
	public void onDestroyView() {
		// Stops format messages from reaching a fragment whose views are gone.
		devMgr.unRegister(this);
		super.onDestroyView();
	}
}
