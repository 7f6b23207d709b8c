/*
 * Drives the app and device firmware update flow. It checks for new versions, downloads packages,
 * picks a nearby device to receive firmware, connects to it, uploads the firmware and shows
 * progress dialogs. Callbacks from UpdateMgr, DeviceService and the two transfer listeners arrive
 * on other threads. They are funnelled into uiHandler, whose codes 1–6 (download) and 257–260
 * (upload) update dialogs on the main thread. Shared flags such as isUserOpt, isUpdateEDog,
 * fileTag, isUpdateDoubleDev and isDoubleMainUpFileFinish record which phase is running and steer
 * how each message is handled. The owner must call onResume/onPause to track visibility and
 * onDestroy to unregister the listeners and stop the handler.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.update.model.UpdateInfo;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.AbsDownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.PwdInputActivity;
import com.bririrex.app.ui.activity.UpdateActivity;
import com.bririrex.app.ui.activity.UpdateWarnActivity;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.VDouUploadProgressBarDialog;
import com.bririrex.app.ui.widget.dialog.VProgressBarDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 版本升级更新处理器：
 * 检查版本
 * 下载升级文件
 * 提示升级
 */
public class UpdateHandler extends AbsHandler implements OnClickListener, IMsgObserver, IDeviceStateListener {
	private static final String TAG            = "UpdateHandler";
	/**
	 * Duration passed to show(...) for the waiting and single-device progress dialogs; the
	 * two-device upload dialog gets twice this value.
	 */
	private static final int    DLG_SHOW_TIME  = 180;
	/**
	 * Maximum of the download and upload progress bars. The download percentage is curSize *
	 * MAX_SCALE / fileSize.
	 */
	private static final int    MAX_SCALE      = 100;
	/**
	 * Static, so the automatic update prompt in init appears at most once per process, however
	 * many instances are built.
	 */
	private static       boolean isAreadyForceShowOnBg = false;

	private AbsDownloadProgressListener downListener;
	private View newestImg;
	/**
	 * Set when the user starts a check or download and cleared when the check finishes or all
	 * downloads finish. Background results therefore update only the badge, with no dialogs or
	 * installs.
	 */
	private boolean isUserOpt = false;
	/**
	 * Toggled by onResume/onPause. connected() ignores device events while it is false.
	 */
	private boolean isViewPageShow=false;
	private VProgressBarDialog downProBar;
	/**
	 * Total bytes of the current download, used as the divisor for download progress.
	 */
	private long fileSize;
	/**
	 * Created in upListener.onStart and written per chunk. It is set to null after the last phase
	 * finishes or an upload fails, so onUploadSize must not run before onStart.
	 */
	private FileLoadInfo uploadInfo;
	private UpdateMgr updateMgr;
	private VProgressBarDialog updateProBar;
	private UploadProgressListener upListener;
	/**
	 * True when only the eDog module is uploaded rather than the main firmware. It selects dialog
	 * texts, the database field written after upload, and whether progress scaling applies.
	 */
	private boolean isUpdateEDog = false;
	/**
	 * True only when no rootView exists. In that case device events may pop the confirm dialog;
	 * otherwise connected() follows the upload path.
	 */
	private boolean isCheckOnBg = true;
	private DeviceService devMgr;
	/**
	 * Device that is currently receiving firmware. updateDeviceDbVersion matches update infos
	 * against its models.
	 */
	private Device curUpDevice;
	/**
	 * False during the real main-firmware transfer, whose progress is squeezed into the first 15%
	 * of the bar. True afterwards while a timer simulates the rest. onStart sets it to
	 * isUpdateEDog, so eDog uploads skip both the scaling and the simulated phase.
	 */
	private boolean fileTag    = false;
	/**
	 * Devices of an associated pair still to upload, in order. Children are added before the
	 * parent, and doubleUpDone moves from index 0 to index 1.
	 */
	private List<Device> updateDevs           = new ArrayList<>();
	private boolean isUpdateDoubleDev         = false;
	private boolean isDoubleEdogUp            = false;
	private boolean isDoubleMainUpFileFinish  = false;
	private boolean isUpdateing               = false;


	/**
	 * Every dialog change happens here on the main thread. Listener callbacks only post codes and
	 * keep their data in fields or msg.obj.
	 */
	private WeakHandler<UpdateHandler> uiHandler = new WeakHandler<UpdateHandler>(this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: //start
					// Here msg.obj is the total size, and curSize -1 makes
					// updateAndShowDownProgressDlg take its create-or-retitle branch.
					updateAndShowDownProgressDlg(-1, (Long) msg.obj);
					break;
				case 2: //onDownloadSize(long size)
					// fileSize -1 makes the dialog only reappear and update. The divisor is
					// this.fileSize stored at start.
					updateAndShowDownProgressDlg((Long) msg.obj, -1);
					break;
				case 4: //onDownError
					if (downProBar != null && downProBar.isShowing()) {
						downProBar.dismiss();
					}
					break;
				case 5: //onStopped
					if (downProBar != null && downProBar.isShowing()) {
						downProBar.dismiss();
					}
					break;
				case 6:
					if (downProBar != null) {
						downProBar.dismiss();
					}
					VLog.d(TAG, "uihandler down_install doVersionInstall()");
					// Reached after every package has downloaded for a user-started download.
					doVersionInstall();
					break;
				case 257://开始上传固件流程
					// The two-device dialog is created once per upload run; later phases reuse it
					// if it is still showing.
					if(isUpdateDoubleDev){
						if(vdoubleUploadDialog == null || !vdoubleUploadDialog.isShowing()){
							createDoubleUpgradeProgressDlg();
						}
					}
					break;
				case 258:
					VLog.d(TAG, "UPLOAD_SIZE");
					if(isUpdateDoubleDev){  //双设备升级
						doubleUpLoad();
					}else {  //单设备升级
						if(updateProBar != null){
							int scale = 0;
							if(!fileTag){
								// Each chunk overwrites loadSize with the real byte count before
								// this scaling, so it does not compound. Example: of 10,000,000
								// bytes, 4,000,000 sent becomes 600,000, and the text shows 6%.
								uploadInfo.loadSize = (long) (uploadInfo.loadSize * 0.15f);
							}
							scale = uploadInfo.getProgress();
							VLog.d(TAG, "UPLOAD_SIZE:scale" + scale);
							updateProBar.setProgress(scale, getUpdateProgressText(uploadInfo));
						}
					}
					break;
				case 259:
					VLog.d(TAG, "UPLOAD_DONE");
					if(isUpdateDoubleDev){
						doubleUpDone();  //双设备升级结束
					}else{  //单设备升级
						//第一次上传完主固件
						if(isUpdateEDog || !fileTag){
							// Writes the new version to the database after the real transfer, or
							// at once for an eDog upload.
							updateDeviceDbVersion();
						}

						if(!fileTag){
							// First completion of a main-firmware upload. The bar jumps to 15% and
							// the handshake service is paused. continueUpdate then fills the
							// remaining 85% over 30 seconds and calls onFinish again, which lands
							// in the branch below with fileTag true.
							fileTag = true;
							uploadInfo.loadSize = (long) (uploadInfo.fileSize * 0.15f);
							ShakeHandsService.setEnable(false);
							continueUpdate(uploadInfo, 1000*30);
						}else{
							//第二次上传完子固件
							if(null != updateProBar){
								updateProBar.dismiss();
							}
							if(null != timer){
								timer.cancel();
							}
							uploadInfo = null;
							if(isUpdateEDog){
								VToast.makeShort(R.string.device_msg_update_success);
							}else{
								VToast.makeShort(R.string.device_update_progress_ing);
								// Disconnecting the device and re-enabling the handshake service
								// run off the UI thread once the device is installing.
								VThreadPool.start(new VRunnable("slide_about_upload_done") {
									@Override
									public void vrun() {
										AppLib.getInstance().devMgr.deviceDisconnected(curUpDevice);
										ShakeHandsService.setEnable(true);
									}
								});
							}
						}
					}
					break;
				case 260:
					// Upload failure. The progress dialog and any simulated-progress timer are
					// dropped, and uploadInfo is cleared for the next run.
					VToast.makeShort(R.string.device_update_network_busy);
					if(isUpdateDoubleDev){
						if(vdoubleUploadDialog != null){
							vdoubleUploadDialog.dismiss();
							vdoubleUploadDialog = null;
						}
						if(null != timer){
							timer.cancel();
						}
						uploadInfo = null;
					}else {
						VToast.makeShort(R.string.device_update_network_busy);
						if(null != updateProBar){
							updateProBar.dismiss();
							updateProBar = null;
						}
						if(null != timer){
							timer.cancel();
						}
						uploadInfo = null;
					}
					break;
				default:
					break;
			}
		}
	};
	private VDouUploadProgressBarDialog vdoubleUploadDialog;
	private VTimer timer;

	public UpdateHandler(Context context, View parentView) {
		super(context, parentView);
		// init needs rootView from the superclass constructor, so it runs after super.
		init();
	}

	private void init() {
		// Both managers come from the AppLib singleton and are shared with the rest of the app.
		devMgr = AppLib.getInstance().devMgr;
		updateMgr = AppLib.getInstance().updateMgr;
		if (rootView != null) {
			isCheckOnBg = false;
			rootView.setOnClickListener(this);

			newestImg = findViewById(R.id.personal_ver_new);
			if (newestImg != null) {
				// Badge is visible while any update info is pending. The same expression is
				// refreshed by several messages in msgArrival.
				newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}

		//自动检查，只显示一次
		if(!isAreadyForceShowOnBg && GlobalConfig.isSupportUpdateShowDlg() && updateMgr.appNeedUpdate()){
			// The static flag is set before the dialog is shown. A positive delay makes
			// showConfirmUpdateDlg use show(20).
			isAreadyForceShowOnBg = true;
			showConfirmUpdateDlg(20, null);
		}

		// Registration happens last so that callbacks find the fields set above.
		initListener();
	}

	private void initListener() {
		devMgr.registerDeviceStateListener(this);
		downListener = new AbsDownloadProgressListener() {
			@Override
			public void onStart(long fileSize) {
				// Download callbacks reach the UI only for user-started downloads.
				if (isUserOpt) {
					VLog.v(TAG, "onStart(long fileSize) " + fileSize);
					uiHandler.sendMessage(uiHandler.obtainMessage(1, fileSize));
				}
			}

			@Override
			public void onDownloadSize(long downloadedFileSize) {
				if (isUserOpt) {
					VLog.v(TAG, "onDownloadSize(long size) " + downloadedFileSize);
					uiHandler.sendMessage(uiHandler.obtainMessage(2, downloadedFileSize));
				}
			}

			@Override
			public boolean isInterrupt() {
				return false;
			}

			@Override
			public void onFinish(String downedFile) {
				// Completion of a single file is only logged; the install step waits for
				// UPDATE_ALL_DOWN_FINISH.
				VLog.v(TAG, "onFinish(String downedFile) " + downedFile);
			}

			@Override
			public void onDownError(TransportException e) {
				if (isUserOpt) {
					VLog.v(TAG, "onDownError(TransportException e) " + UpdateHandler.this.fileSize, e);
					uiHandler.sendMessage(uiHandler.obtainMessage(4, e));
				}
			}

			@Override
			public void onStopped(String downedFile) {
				if (isUserOpt) {
					VLog.v(TAG, "onStopped(String downedFile) " + downedFile);
					uiHandler.sendMessage(uiHandler.obtainMessage(5, downedFile));
				}
			}
		};

		upListener = new UploadProgressListener() {
			@Override
			public void onStart(long fileSize) {
				VLog.d(TAG, " onStart：fileSize" + fileSize);
				// A new FileLoadInfo per upload restarts the progress for each device of a pair.
				uploadInfo = new FileLoadInfo();
				uploadInfo.fileSize = fileSize;
				// eDog uploads begin with fileTag true, so 259 treats their first completion as
				// final.
				fileTag = isUpdateEDog;
				uiHandler.sendEmptyMessage(257);
			}

			@Override
			public void onUploadSize(long size) {
				VLog.d(TAG, "upListener onUploadSize：size" + size);
				uploadInfo.loadSize = size;
				uiHandler.sendEmptyMessage(258);
			}

			@Override
			public boolean isInterrupt() {
				return false;
			}

			@Override
			public void onFinish(String uploadFile) {
				VLog.d(TAG, "onFinish：uploadFile" + uploadFile);
				uiHandler.sendEmptyMessage(259);
			}

			@Override
			public void onUpError(Exception e) {
				// The UI code is posted before logging; a null exception is allowed and only skips
				// the log.
				uiHandler.sendEmptyMessage(260);
				if (e != null) {
					VLog.e(TAG, "onUpError" + e);
				}
			}
		};

		// Message subscriptions are undone in onDestroy by unRegister(this) on both managers.
		updateMgr.register(GlobalMsgID.UPDATE_STATE_CHANGE, this);
		updateMgr.register(GlobalMsgID.UPDATE_CHECK_STATE_START, this);
		updateMgr.register(GlobalMsgID.UPDATE_CHECK_STATE_FINISH, this);
		updateMgr.register(GlobalMsgID.UPDATE_CONNECT_INTERNET_CHECK_FINISH, this);
		updateMgr.register(GlobalMsgID.UPDATE_ALL_DOWN_FINISH, this);
		devMgr.register(GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE, this);
	}

	@Override
	public boolean msgArrival(int what, final Object obj) {
		switch (what) {
			case GlobalMsgID.UPDATE_CONNECT_INTERNET_CHECK_FINISH:
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (newestImg != null) {
							newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
						}
						if(isViewPageShow){
							WaitingDialog.dismissGeneralDialog();
						}
						// For the two check-finish messages, obj is a Boolean success flag unboxed
						// here.
						if (!(boolean) obj) {
							VToast.makeLong(R.string.svr_network_err);
						}else{
							// A prompt is offered only when updates exist but their files are not
							// yet downloaded.
							if(updateMgr.allNeedDownInfos.size()>0){
								if(updateMgr.isAllUpdateFileReady()){
									//有升级文件
								}else{
									//没下载
									showConfirmUpdateDlg(-1, null);
								}
							}
						}
					}
				});
				break;
			case GlobalMsgID.UPDATE_STATE_CHANGE:
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (newestImg != null) {
							newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
						}
					}
				});
				break;
			case GlobalMsgID.UPDATE_CHECK_STATE_FINISH:
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (newestImg != null) {
							newestImg.setVisibility(updateMgr.allNeedDownInfos.isEmpty() ? View.GONE : View.VISIBLE);
						}
						// The badge refresh above runs for any check; the dialogs below only for a
						// check the user started.
						if (!isUserOpt) {
							return;
						}
						isUserOpt = false;
						WaitingDialog.dismissGeneralDialog();
						if (!(boolean) obj) {
							VToast.makeLong(R.string.svr_network_err);
						} else {
							if (updateMgr.allNeedDownInfos.size() > 0) {
								showConfirmUpdateDlg(-1, null);
							} else {
								VDialog.dismissAll();
								// A tagged single-button dialog is reused if it already exists, so
								// repeated checks do not stack copies.
								final VDialog dialog = VDialog.getDialog("general_single_button_dlg");
								if (dialog == null) {
									final VDialog vDialog = new VDialog(context, "general_single_button_dlg");
									vDialog.setContentView(VDialog.ENUM_DIALOG_VIEW.ONE_BUTTON_VIEW);
									vDialog.setText(getString(R.string.about_con_version_newest));
									vDialog.setFirstBtnListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											vDialog.dismiss();
										}
									});
									vDialog.show();
								} else if (!dialog.isShowing()) {
									dialog.show();
								}
							}
						}
					}
				});
				break;
			case GlobalMsgID.UPDATE_ALL_DOWN_FINISH:
				// Clearing isUserOpt first makes a second finish message do nothing.
				if (isUserOpt) {
					isUserOpt = false;
					uiHandler.sendMessage(uiHandler.obtainMessage(6));
				}
				break;
			case GlobalMsgID.DEVICE_EDOG_STATUS_CHANGE:
				final Device device = (Device) obj;
				// Only in background mode, and only when the device reports eDogStatus 1, is the
				// confirm dialog offered for it.
				if (isCheckOnBg && device.eDogStatus == 1) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showConfirmUpdateDlg(-1, device);
						}
					});
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {//版本检查
		VLog.d(TAG, "version check onclick updateMgr.allNeedDownInfos:" + updateMgr.allNeedDownInfos.toString());
		// With nothing pending a fresh check runs; otherwise the known updates are shown again.
		if (updateMgr.allNeedDownInfos.isEmpty()) {
			doVersionCheck();
		} else {
			showConfirmUpdateDlg(-1, null);
		}
	}

	@Override
	public void onDestroy() {
		updateMgr.unRegister(this);
		devMgr.unRegister(this);
		devMgr.unRegisterDeviceStateListener(this);
		// Destroying the handler stops queued UI work from touching this object after teardown.
		uiHandler.destroy();
	}

	@Override
	public void connected(final Device device) {
		VLog.d(TAG, "connected:");
		if(!isViewPageShow){
			return;
		}
		if (isCheckOnBg && !isUpdateing) {
			if (!updateMgr.isAllUpdateFileReady()) {//升级文件未就绪
				return;
			}
			// An unassociated device is skipped unless it needs an update itself.
			if (!device.isAssociated() && !updateMgr.isDevNedUpdate(device)) {
				return;
			}
			// A parent is skipped only if neither it nor its slave needs an update.
			if (device.isAssociaParentSelf() && !updateMgr.isDevNedUpdate(device) && !updateMgr.isDevNedUpdate(device.getSlaveDev())) {
				return;
			}
			if (device.isAssociaChildSelf() && !updateMgr.isDevNedUpdate(device)) {
				return;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					showConfirmUpdateDlg(-1, device);
				}
			});
		} else {
			if (curUpDevice == null || !curUpDevice.equals(device)) {
				return;  //非升级设备
			}

			if(!curUpDevice.isSdCardCanInstall()){
				VToast.makeLong(R.string.update_device_no_sd);
				return;
			}


			if (updateMgr.isUploading) {
				return;  //上传中
			}
			VLog.d(TAG, "updateMgr.isUploading curUpDevice.isAssociated():" + curUpDevice.isAssociated());
			if(curUpDevice.isAssociated()){

			}else {
				// eDog-only when the main firmware status is not 1 but the eDog status is 1.
				isUpdateEDog = (device.updateStatus != 1 && device.eDogStatus == 1);
				createUpadateProgressDlg();
				updateMgr.uploadDeviceFw(curUpDevice, upListener);
			}
		}
	}

	@Override
	public void disconnected(Device device) {
	}

	@Override
	public void refreshUI() {
	}

	//检查版本
	public void doVersionCheck() {
		// When already online the check starts in onPreConn. Otherwise a waiting dialog shows
		// while the network switches, and onConnectResult starts the check. isUserOpt is set
		// before each asynchronous call so that its result reaches the dialogs.
		netMgr.startInternetConnectTask(new NetworkConnectListener() {
			@Override
			public boolean onPreConn(boolean isConnected, boolean isLanWork) {
				String noteInfo = getString(R.string.about_con_version_check);
				if (isConnected) {
					isUserOpt = true;
					updateMgr.asynUpdateAllUpdateVerInfo();
				} else {
					noteInfo = getString(R.string.comm_con_wait_internet_switch);
				}
				VDialog.dismissAll();
				WaitingDialog.createGeneralDialog(context, noteInfo).show(DLG_SHOW_TIME);
				return isConnected;
			}

			@Override
			public boolean onConnecting() {
				return false;
			}

			@Override
			public void onConnectResult(boolean isSuccess, boolean isVVWifi) {
				if (!isSuccess) {
					WaitingDialog.dismissGeneralDialog();
					VToast.makeShort(R.string.comm_msg_net_connected_fail);
				} else {
					isUserOpt = true;
					updateMgr.asynUpdateAllUpdateVerInfo();
					WaitingDialog.updateGeneralDialogText(getString(R.string.about_con_version_check));
				}
			}

			@Override
			public void onException(int code) {
			}
		});
	}

	//下载升级包
	private void doVersionDownload() {
		// Checks are suspended while the network may switch and re-enabled once a connection
		// exists or the switch fails.
		updateMgr.isAllowCheck = false;
		netMgr.startInternetConnectTask(new NetworkConnectListener() {
			@Override
			public boolean onPreConn(boolean isConnected, boolean isLanWork) {
				if (isConnected) {
					updateMgr.isAllowCheck = true;
					downloadWhenNetworkOk(isLanWork);
				} else {
					VDialog.dismissAll();
					WaitingDialog.createGeneralDialog(context, getString(R.string.comm_con_wait_internet_switch)).show(DLG_SHOW_TIME);
				}
				return isConnected;
			}

			@Override
			public boolean onConnecting() {
				return false;
			}

			@Override
			public void onConnectResult(boolean isSuccess, boolean isVVWifi) {
				WaitingDialog.dismissGeneralDialog();
				updateMgr.isAllowCheck = true;
				if (isSuccess) {
					downloadWhenNetworkOk(isVVWifi);
				} else {
					VToast.makeShort(R.string.comm_msg_net_connected_fail);
				}
			}

			@Override
			public void onException(int code) {
			}
		});
	}

	//开始下载升级文件
	private void downloadWhenNetworkOk(boolean isLanWork) {
		// On the flagged network the download starts at once. Otherwise the user must confirm the
		// total size first, and nothing happens when that size is 0.
		if (isLanWork) {
			isUserOpt = true;
			updateMgr.startAsynDownloadAllUpdate();
		} else {
			long needDownLoadApkSize = updateMgr.getAllNeedDownFileSize();
			if (needDownLoadApkSize > 0) {
				VDialog.dismissAll();
				final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context, String.format(getString(R.string.about_con_version_hasnew_wifi_notconnect),
						FileUtils.showFileSize(needDownLoadApkSize)));
				dlg.isBackCancel = true;
				dlg.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isUserOpt = true;
						updateMgr.startAsynDownloadAllUpdate();
						dlg.dismiss();
					}
				});
				dlg.show();
			}
		}
	}

	//安装升级包
	private void doVersionInstall() {
		// Device firmware is handled only when the app package file is missing or no app update is
		// needed. The app entry is then marked invalid and saved before the device search.
		UpdateInfo updateInfo = updateMgr.getAppUpdateInfo();

		//文件被删除了、无效了，又更新最新版本了
		if (!new File(updateInfo.localFilePath).exists() || !updateInfo.isNeedUpdate) {
			updateInfo.fileInvalid(0);
			updateMgr.updateDao.updateByModel(updateInfo);

			// 检测设备版本
			if (!updateMgr.isHasDeviceNeedUpdate()) {
				return;
			}

			final List<Device> devs = new ArrayList<Device>();
			List<Device> allDevs = new ArrayList<>();
			allDevs.addAll(AppLib.getInstance().devMgr.getDevs());
			List<UpdateInfo> allInfos = new ArrayList<>();
			allInfos.addAll(updateMgr.allNeedDownInfos);
			// For each device, the first update info whose model matches decides it. In Custom_DOD
			// mode the match is on updateSourceUrl, otherwise on model or eDogModel. An update
			// needs a lower main or eDog version, or eDogStatus 1.
			for (Device dev : allDevs) {
				for (UpdateInfo info : allInfos) {
					if((GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD ?
							!info.model.equalsIgnoreCase(dev.updateSourceUrl):
							!info.model.equalsIgnoreCase(dev.model) && !info.model.equalsIgnoreCase(dev.eDogModel))){
						continue;
					}
					if (!(UpdateMgr.isLower(dev.version, info.version) || UpdateMgr.isLower(dev.eDogVersion, info.version)) && dev.eDogStatus != 1) {
						continue;
					}

					//子设备不在附近时改用父设备
					if (dev.isAssociaChildSelf() && !judgeDevNearBy(dev)) {
						dev = dev.getParentDev();
					}

					if (judgeDevNearBy(dev)) {
						devs.add(dev);
					}
					// break limits each device to at most one entry, found or not.
					break;
				}
			}

			if (devs.isEmpty()) {
				VToast.makeShort(R.string.device_title_nearby_nofound_device);
				return;
			}

            /* 检测到多个相同型号的设备在附近，就取哪个最后一次一直连接的设备  */
			Device upDev = devs.get(0);
			for (Device dev : devs) {
				if (dev.isLastLogin) {
					VLog.d(TAG, "lastDev dev:" + dev.toString());
					upDev = dev;
					break;
				}
			}

			// eDog-only when the device itself needs no main update. The two checks below override
			// this for associated pairs.
			isUpdateEDog = !updateMgr.isDeviceNeedUpdate(upDev);

			//如果是双设备，主、子设备只要有一个需要升级，就不只升级edog
			if (upDev.isAssociaParentSelf() && (updateMgr.judgeDeviceNeedUpdate(upDev) || updateMgr.judgeDeviceNeedUpdate(upDev.associationdevList.get(0)))) {
				isUpdateEDog = false;
			}

			if (upDev.isAssociaChildSelf() && updateMgr.judgeDeviceNeedUpdate(upDev)) {
				isUpdateEDog = false;
			}

			VLog.d(TAG, "isUpdateEDog:" + isUpdateEDog + " upDev.isAssociaParentSelf():" + upDev.isAssociaParentSelf());
			if (isUpdateEDog) {
				//直接升级edog
				curUpDevice = upDev;
				doConnAndUpdateDevice();
			} else {
				// Devices without isSupportMp4 also get the warning activity, started on top of
				// the confirm dialog.
				if (!upDev.isSupportMp4()) {
					Intent update = new Intent(context, UpdateWarnActivity.class);
					update.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(update);
				}
				//手动方式升级固件
				final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(context, getString(R.string.setting_con_confirm_update_device));
				confirmDlg.isBackCancel = true;
				final Device confirmDev = upDev;
				confirmDlg.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						confirmDlg.dismiss();
						curUpDevice = confirmDev;
						doConnAndUpdateDevice();
					}
				});
				confirmDlg.show();
			}
		}
	}

	/**
	 * Same selection as doVersionInstall, except hard-child associations are skipped and an absent
	 * device returns null instead of a toast.
	 */
	private Device findLastNearByDevice() {
		List<Device> devs = new ArrayList<>();
		List<Device> allDevs = new ArrayList<>();
		allDevs.addAll(AppLib.getInstance().devMgr.getDevs());
		List<UpdateInfo> allInfos = new ArrayList<>();
		allInfos.addAll(updateMgr.allNeedDownInfos);
		for (Device dev : allDevs) {

			//过滤掉被动关联关系
			if (dev.isAssociateByHardChild()) {
				continue;
			}

			for (UpdateInfo info : allInfos) {
				if((GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD ?
						!info.model.equalsIgnoreCase(dev.updateSourceUrl):
						!info.model.equalsIgnoreCase(dev.model) && !info.model.equalsIgnoreCase(dev.eDogModel))){
					continue;
				}
				if (!(UpdateMgr.isLower(dev.version, info.version) || UpdateMgr.isLower(dev.eDogVersion, info.version)) && dev.eDogStatus != 1) {
					continue;
				}

				//子设备不在附近时改用父设备
				if (dev.isAssociaChildSelf() && !judgeDevNearBy(dev)) {
					dev = dev.getParentDev();
				}

				if (judgeDevNearBy(dev)) {
					devs.add(dev);
				}
				break;
			}
		}

		if (devs.isEmpty()) {
			return null;
		}

		/* 检测到多个相同型号的设备在附近，就取哪个最后一次一直连接的设备 */
		Device upDev = devs.get(0);
		for (Device dev : devs) {
			if (dev.isLastLogin) {
				VLog.d(TAG, "lastDev dev:" + dev.toString());
				upDev = dev;
				break;
			}
		}

		return upDev;
	}

	private boolean judgeDevNearBy(Device dev){
		// A device counts as nearby when its bssid equals the BSSID of a scanned network, with
		// case-sensitive equals. An empty scan gives false.
		List<WifiHandler.VWifi> vWifiList = netMgr.wifiHandler.getNearbyWifis();
		for (WifiHandler.VWifi wifi : vWifiList) {
			if (dev.bssid.equals(wifi.BSSID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 动态检测设备是否需要强制升级
	 */
	private boolean isDeviceNedForUpdateTip(Device device) {
		//单设备
		if (device != null && !device.isAssociated()) {
			// Unassociated, parent and child devices are checked in turn. For a parent, the
			// slave's forced update also counts. A null device gives false.
			if (device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) {
				return true;
			}
		}

		//主设备
		if (device != null && device.isAssociaParentSelf()) {
			if (
					(device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) ||
							(device.getSlaveDev().isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device.getSlaveDev()))
					) {
				return true;
			}
		}

		//子设备
		if (device != null && device.isAssociaChildSelf()) {
			if (device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) {
				return true;
			}
		}
		return false;
	}

	private void showConfirmUpdateDlg(int delayTime, Device device) {
		// No prompt while a download or upload progress dialog is visible.
		if (downProBar != null && downProBar.isShowing()) {
			return;
		}

		if (updateProBar != null && updateProBar.isShowing()) {
			return;
		}

		String updateInfo = updateMgr.getUpdateShowInfo(getString(R.string.about_update_no_des),device);
		// An empty description means nothing to offer, so no dialog is shown.
		if(StringUtils.isEmpty(updateInfo)){
			return;
		}

		// Type 1 when files are ready or internet Wi-Fi is up, else type 3. A forced update also
		// selects type 3, which adds a hint and a custom size.
		int type = updateMgr.isAllUpdateFileReady() || netMgr.isInternetWifiConnected() ? 1 : 3;
		if (isDeviceNedForUpdateTip(device)) {
			type = 3;
		}

		final InfoSimpleDlg dlg = new InfoSimpleDlg(context, updateInfo, type);
		dlg.setTileText(getString(R.string.about_update_info));
		dlg.setConfirmBtnText(getString(R.string.about_goto_update));
		dlg.setCancelBtnText(getString(R.string.about_after_update));

		if (type == 3) {
			dlg.setHintText(getString(R.string.about_update_hint));
		}

		if (isDeviceNedForUpdateTip(device)) {//不允许取消
			UpdateInfo devUpdateInfo = null;
			if (device != null && device.isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device)) {
				devUpdateInfo = updateMgr.getDevUpdateInfo(device);
			}

			if (device != null && device.isAssociaParentSelf()) {
				if (device.getSlaveDev().isNeedForceUpdate() && updateMgr.isOnlyDevNedUpdate(device.getSlaveDev())) {
					devUpdateInfo = updateMgr.getDevUpdateInfo(device.getSlaveDev());
				}
			}

			// A fixed version text is shown when neither the device nor its slave yields an update
			// info.
			String deviceVersion = devUpdateInfo == null ? "v3.1.5.1" : devUpdateInfo.version;

			dlg.setCancelVisible(false);
			dlg.isBackCancel = false;
			// device is non-null here, since isDeviceNedForUpdateTip returns true only for a
			// non-null device.
			dlg.setHintText(getString(R.string.about_update_force_update_info, device.model + " " + deviceVersion));
		}

		TextView msgTextView = dlg.getMsgTextView();
		msgTextView.setGravity(Gravity.CENTER_VERTICAL);
		msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_size_14));
		dlg.setConfirmListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				VLog.d(TAG, " showConfirmUpdateDlg updateMgr.isAllUpdateFileReady()" + updateMgr.isAllUpdateFileReady());
				doGotoActivity();
			}
		});

		if (type == 3) {
			DisplayMetrics metric = context.getResources().getDisplayMetrics();
			// Size is 80% by 45% of the portrait dimensions, swapped in landscape. Example:
			// 1000x2000 gives 800x900, and 2000x1000 gives the same 800x900.
			int w = (int) (metric.widthPixels * 0.8);
			int h = (int) (metric.heightPixels * 0.45);
			if (metric.widthPixels > metric.heightPixels) {  //适配横竖屏
				w = (int) (metric.heightPixels * 0.8);
				h = (int) (metric.widthPixels * 0.45);
			}
			dlg.updateDialogSize(w, h);
		}

		if (delayTime > 0) {
			// Any positive delay uses the same show(20), whatever its value.
			dlg.show(20);
		} else {
			dlg.show();
		}
	}

	//跳转至升级页面
	private void doGotoActivity() {
		// Modes put in extra_update_mode are 0 for the app, 1 for device firmware and 2 for eDog
		// only. Device modes also carry the uuid and bssid so that UpdateActivity can find the
		// device.
		Intent intent = new Intent(VApplication.getApplication().curActivity, UpdateActivity.class);
		if (updateMgr.getAppUpdateInfo().isNeedUpdate) {  // app更新
			intent.putExtra("extra_update_mode", 0);
		} else {
			// 优先升级 至上一次连接的设备
			Device device = findLastNearByDevice();

			if (device == null) {
				VToast.makeShort(R.string.device_title_nearby_nofound_device);
				return;
			}
			isUpdateEDog = !updateMgr.isDeviceNeedUpdate(device);

			// Pair checks apply only to soft associations; hardware-associated devices keep the
			// first decision.
			if (device.isAssociated() && !device.isAssociateByHard()) {  //判断是否需要升级双设备
				//如果是双设备，主、子设备只要有一个需要升级，就不只升级edog
				isUpdateEDog = !updateMgr.isDeviceNeedUpdate(device);
				if (device.isAssociaParentSelf() && (updateMgr.judgeDeviceNeedUpdate(device) ||
						updateMgr.judgeDeviceNeedUpdate(device.associationdevList.get(0)))) {
					isUpdateEDog = false;
				}

				if (device.isAssociaChildSelf() && updateMgr.judgeDeviceNeedUpdate(device)) {
					isUpdateEDog = false;
				}
			}

			VLog.d(TAG, "----isUpdateEDog---:" + isUpdateEDog);
			if (isUpdateEDog) {  //只升级eDog
				intent.putExtra("extra_update_mode", 2);
			} else {
				intent.putExtra("extra_update_mode", 1);
			}

			intent.putExtra("extra_uuid", device.devUuid);
			intent.putExtra("extra_bssid", device.bssid);
		}
		context.startActivity(intent);
	}

	/**
	 * True when any pending info with exactly the eDogModel (case-sensitive, unlike the other
	 * model checks) has a higher version. Every info is scanned without stopping early.
	 */
	private boolean judgeDeviceEdogUpgrade(Device dev){
		VLog.d(TAG, " dev.eDogModel :" + dev.eDogModel + "dev:"+dev.toString()
				+ " dev.eDogModel" +dev.eDogModel);
		boolean isDevEdogUpgrade = false;
		VLog.d(TAG, " updateMgr.allNeedDownInfos :" + updateMgr.allNeedDownInfos.toString());
		List<UpdateInfo> infos = new ArrayList<>();
		infos.addAll(updateMgr.allNeedDownInfos);
		for (UpdateInfo info : infos) {
			if (info.model.equals(dev.eDogModel)) {
				if (UpdateMgr.isLower(dev.eDogVersion, info.version)) {
					isDevEdogUpgrade = true;
				}
			}
		}
		return isDevEdogUpgrade;
	}

	/**
	 * Truncates rather than rounds to two decimals. Example: 5,767,168 bytes is 5.5, giving
	 * "5.5000". The integer part "5" has length 1, plus 3 gives 4, so "5.50MB".
	 */
	private String getFileSize2MB(long fileSize) {//返回单位是Mb的文件大小  2位小数
		float fileSizenew = (float) fileSize / 1024 / 1024;
		String s = fileSizenew + "000";
		int fortyLen = (int) fileSizenew;
		s = s.substring(0, fortyLen = (fortyLen + "").length() + 3);
		return s + "MB";
	}

	private void updateAndShowDownProgressDlg(long curSize, long fileSize) {
		// Non-positive fileSize marks a size update; otherwise this is a start that sets the title
		// and the divisor.
		if (fileSize <= 0 && downProBar != null) {    //onDownloadSize
			if (!downProBar.isShowing()) {
				downProBar.show();
			}
		} else {    //onStart
			String title = getString(R.string.about_title_dwonload_version_file);
			if (downListener != null && downListener.objTag != null) {
				// The size and title come from the UpdateInfo in objTag when present, else from
				// the passed size.
				this.fileSize = ((UpdateInfo) downListener.objTag).fileSize;
				title = getString(R.string.about_title_dwonload_version_file) + "\n[" + FileUtils.getFileName(((UpdateInfo) downListener.objTag).fileName) + "-" + ((UpdateInfo) downListener.objTag).version + "]";
			} else {
				this.fileSize = fileSize;
			}
			if (downProBar == null) {
				VDialog.dismissAll();
				downProBar = new VProgressBarDialog(context, MAX_SCALE, title);
			} else {
				downProBar.setProgressText(title);
			}
		}
		// Example: 12,500,000 of 50,000,000 bytes gives 25. The start call passes -1, and -100 /
		// 50,000,000 truncates to 0.
		int scale = (int) (curSize * MAX_SCALE / this.fileSize);
		downProBar.setProgress(scale, getUpdateProgressText(this.fileSize, curSize));
	}

	/**
	 * Returns an empty string when the total is 0, which also avoids the division.
	 */
	private String getUpdateProgressText(long totalSize, long loadSize) {
		StringBuilder builder = new StringBuilder();
		if (totalSize > 0) {
			builder.append(getFileSize2MB(loadSize));
			builder.append("/");
			builder.append(getFileSize2MB(totalSize));
			builder.append("(");
			builder.append(loadSize * 100 / totalSize);
			builder.append("%)");
		}
		return builder.toString();
	}

	//拼接升级描述信息
	private String getUpdateProgressText(FileLoadInfo uploadInfo) {
		StringBuilder builder = new StringBuilder();
		// Same layout as the byte-count version but reads uploadInfo, whose loadSize may already
		// be scaled.
		if (uploadInfo.fileSize > 0) {
			builder.append(uploadInfo.getLoadSize2Mb());
			builder.append("/");
			builder.append(uploadInfo.getFileSize2Mb());
			builder.append("(");
			builder.append(uploadInfo.loadSize * 100 / uploadInfo.fileSize);
			builder.append("%)");
		}
		return builder.toString();
	}

	//上传完成后每秒推进一次进度，在delay时间内走完剩余部分，再回调完成
	private void continueUpdate(final FileLoadInfo uploadInfo,final int delay) {
		timer = new VTimer("update_continue_timer");
		// For delay 30,000 the remainder is split into 30 steps. Example: if getUnLoadSize()
		// returns 8,500,000, each tick adds 283,333.
		final long perSize = uploadInfo.getUnLoadSize() / (delay / 1000);
		VLog.d(TAG, "continueUpdate perSize:" + perSize + " fileLoadInfo.loadSize:" + uploadInfo.loadSize);
		timer.schedule(new TimerTask() {
			// Keeps onFinish from firing twice while the timer is still scheduled.
			boolean finished;

			public void run() {
				uploadInfo.loadSize += perSize;
				if (uploadInfo.loadSize >= uploadInfo.fileSize) {

					uploadInfo.loadSize = uploadInfo.fileSize;
					if (finished) {
						timer.cancel();
					} else {
						finished = true;
						upListener.onFinish("");
					}

				} else {
					upListener.onUploadSize(uploadInfo.loadSize);
				}
			}
		}, 1000, 1000);

	}


	public void onPause() {
		isViewPageShow=false;
	}

	public void onResume() {
		isViewPageShow=true;
	}




	//更改数据库版本号
	private void updateDeviceDbVersion() {
		VLog.d(TAG, "updateDeviceDbVersion()");
		List<UpdateInfo> infos = new ArrayList<>();
		infos.addAll(updateMgr.allNeedDownInfos);
		for (UpdateInfo info : infos) {
			if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD ?
					info.model.equalsIgnoreCase(curUpDevice.updateSourceUrl) :
					(info.model.equalsIgnoreCase(curUpDevice.model) || info.model.equalsIgnoreCase(curUpDevice.eDogModel))) {
				if (isUpdateEDog || isDoubleEdogUp) {//升级点击eDog和双设备升级eDog
					if (info.model.equalsIgnoreCase(curUpDevice.eDogModel)) {//升级edog
						curUpDevice.eDogVersion = info.version;
						curUpDevice.eDogStatus = 0;
						AppLib.getInstance().devMgr.devDao.updateByBssid(curUpDevice);
						updateMgr.forceRefreshUpdateInfo();
						break;
					}
				} else if (info.model.equalsIgnoreCase(curUpDevice.updateSourceUrl)
						|| info.model.equalsIgnoreCase(curUpDevice.model)) {

					curUpDevice.version = info.version;
					curUpDevice.updateStatus = -1;
					AppLib.getInstance().devMgr.devDao.updateByBssid(curUpDevice);
					updateMgr.forceRefreshUpdateInfo();
					break;
				}
			}
		}
	}

	private void doubleUpLoad() {
		String attachBarTip = String.valueOf(0);
		if(vdoubleUploadDialog != null){
			if(! isDoubleEdogUp){
				// Main-firmware progress for the parent, or for a lone device, is squeezed into
				// the first 15%, as in the single-device path.
				if(curUpDevice.isAssociaParentSelf() || updateDevs.size() == 1){
					if(! isDoubleMainUpFileFinish){
						uploadInfo.loadSize = (long) (uploadInfo.loadSize * 0.15f);

					}
				}
			}

			// Progress goes to the attached bar for a child and the main bar for a parent.
			if(curUpDevice.isAssociaChildSelf()){  //关联设备
				attachBarTip = uploadInfo.getProgressForDou();
				vdoubleUploadDialog.setAttachBarTip(attachBarTip);
				int scale = uploadInfo.getProgress();
				vdoubleUploadDialog.setAttachDevBar(scale);
			}else if(curUpDevice.isAssociaParentSelf()){   //主设备
				attachBarTip = uploadInfo.getProgressForDou();
				vdoubleUploadDialog.setMainBarTip(attachBarTip);
				int scale = uploadInfo.getProgress();
				vdoubleUploadDialog.setMainDevice(scale);
			}
		}
	}

	private void doubleUpStart() {
		// Names come from the first queued device, so updateDevs must be filled before the dialog
		// is posted.
		Device updateDevice = updateDevs.get(0);
		//升级第一步，设置设备名
		if(updateDevice.isAssociaChildSelf()){
			vdoubleUploadDialog.setAttachDeviceName(updateDevice.deviceName);
			Device parentDev = updateDevice.getParentDev();
			vdoubleUploadDialog.setMainDeviceName(parentDev.deviceName);
		}else if(updateDevice.isAssociaParentSelf()){

			vdoubleUploadDialog.setMainDeviceName(updateDevice.deviceName);
			Device subdev = updateDevice.associationdevList.get(0);

			String subdevName = subdev.deviceName;
			// A parent whose sub-device has no name shows a not-connected label instead.
			if(subdevName != null && !"".equals(subdevName)){
				vdoubleUploadDialog.setAttachDeviceName(subdev.deviceName);
			}else {
				String temp = VApplication.getContext().getString(R.string.device_double_sub_not_connect);
				vdoubleUploadDialog.setAttachDeviceName(temp);
			}
		}

		// Each run starts in the real-transfer phase.
		isDoubleMainUpFileFinish = false;
	}

	private void dismissVDoubleUploadDialog() {
		VLog.d(TAG, "\tdismissVDoubleUploadDialog()");
		if(vdoubleUploadDialog != null){
			vdoubleUploadDialog.dismiss();
		}
	}

	//升级结束后
	private void doubleUpDone() {
		// Runs after every upload and after the simulated phase, so the record is updated once per
		// pass.
		updateDeviceDbVersion();
		//先把子设备升级完，再升级下一个设备
		if(updateDevs.size() == 2 && curUpDevice.isAssociaChildSelf()){
			curUpDevice = updateDevs.get(1);
			updateMgr.uploadDeviceFw(curUpDevice, upListener);
		} else if((curUpDevice.isAssociaParentSelf()
                || updateDevs.size() == 1) &&  !isDoubleEdogUp && !isDoubleMainUpFileFinish){
			isDoubleMainUpFileFinish = true;
			uploadInfo.loadSize = (long) (uploadInfo.fileSize * 0.15f);
			ShakeHandsService.setEnable(false);
			continueUpdate(uploadInfo, 1000*30);
		}else{ //都升级完成
			if(isDoubleMainUpFileFinish){//第二阶段固件升级完成
				dismissVDoubleUploadDialog();
				VToast.makeShort(R.string.device_update_progress_ing);
				// Every uploaded device is disconnected on a worker thread and the handshake
				// service re-enabled.
				for(final Device dev : updateDevs){
					VThreadPool.start(new VRunnable("slide_about_upload_done") {
						@Override
						public void vrun() {
							AppLib.getInstance().devMgr.deviceDisconnected(dev);
							ShakeHandsService.setEnable(true);
						}
					});
				}
			}
			if(isDoubleEdogUp){
				dismissVDoubleUploadDialog();
				VToast.makeShort(R.string.device_msg_update_success);
			}
		}
	}

	//连接设备后升级固件，支持单设备和双设备
	private void doConnAndUpdateDevice(){
		// Blocks the background prompt in connected() until the connection attempt reports back.
		isUpdateing = true;
		DlgCallBack callBack = new DlgCallBack() {
			@Override
			public boolean numCallBack(Object obj, boolean within) {
				isUpdateing = false;
				// A non-zero result aborts the update. One specific code also opens the password
				// screen for curUpDevice.
				if ((int) obj != 0) {
					if ((int) obj == 65794) {//密码错误
						Intent pwdIntent = new Intent(context, PwdInputActivity.class);
						pwdIntent.putExtra("extra_uuid", curUpDevice.devUuid);
						pwdIntent.putExtra("extra_bssid", curUpDevice.bssid);
						pwdIntent.putExtra("key_into_view", 0);
						pwdIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(pwdIntent);
					}
					VToast.makeShort(R.string.device_network_conncet_failed);

					return true;
				}


				if (curUpDevice.isConnected) {
					VLog.v(TAG, "curUpDevice:" + curUpDevice.toString());

					// A parent skips this check because its list is filtered per device for SD
					// cards below.
					if(!curUpDevice.isSdCardCanInstall() && !curUpDevice.isAssociaParentSelf()) {
						VToast.makeShort(R.string.update_device_no_sd);
						return true;
					}


					if (updateMgr.isUploading) {
						return true;   //上传中
					}

					//双设备
					if (curUpDevice.isAssociaParentSelf()) {  //主设备判断的升级逻辑
						VLog.d(TAG, "curUpDevice.isAssociaParentSelf()");
						VLog.d(TAG, "isUpdateEDog:" + isUpdateEDog);
						isUpdateDoubleDev = true;
						List<Device> associationdevList = curUpDevice.associationdevList;
						List<Device> needUpgradeDevList = new ArrayList<>();
						// eDog mode queues connected children whose eDog needs an upgrade, then
						// the parent.
						if (isUpdateEDog) {
							isDoubleEdogUp = true;
							for (Device dev : associationdevList) {
								VLog.d(TAG, "dev.isConnected :" + dev.isConnected + "  dev.eDogStatus" + dev.eDogStatus + "dev:" + dev.toString());
								if (dev.isConnected && judgeDeviceEdogUpgrade(dev)) {
									needUpgradeDevList.add(dev);
								}
							}

							VLog.d(TAG, "judgeDeviceEdogUpgrade(curUpDevice):" +
									judgeDeviceEdogUpgrade(curUpDevice) + " curUpDevice:" + curUpDevice.toString());

							if (judgeDeviceEdogUpgrade(curUpDevice)) {
								needUpgradeDevList.add(curUpDevice);
							}

						} else {//双设备升级，从中筛选需要升级的
							isDoubleEdogUp = false;

							// Firmware mode queues connected children needing an update, then the
							// parent.
							for (Device associationdev : associationdevList) {
								//过滤未连接的设备
								if (!associationdev.isConnected) {
									continue;
								}

								if (updateMgr.isDeviceNeedUpdate(associationdev)) {
									VLog.d(TAG, "need udpate sub dev：" + associationdev.toString());
									needUpgradeDevList.add(associationdev);
								}
							}
							if (updateMgr.isDeviceNeedUpdate(curUpDevice)) {
								needUpgradeDevList.add(curUpDevice);
							}
						}

						updateDevs.clear();
						updateDevs.addAll(needUpgradeDevList);
						VLog.d(TAG, "need update dev：" + updateDevs.toString() + " isDoubleEdogUp:" + isDoubleEdogUp);


						if (needUpgradeDevList.size() == 2) {
							// Walking backward lets remove() drop devices without an SD card
							// without skipping the next element.
							for(int i = needUpgradeDevList.size() - 1;i >= 0;i--){
								Device dev = needUpgradeDevList.get(i);
								if(!dev.isSdCardCanInstall()){
									needUpgradeDevList.remove(dev);
								}
							}

							if (needUpgradeDevList.isEmpty()) {
								VToast.makeShort(R.string.update_device_no_sd);
								return true;
							}

							updateDevs.clear();
							updateDevs.addAll(needUpgradeDevList);

							// Upload starts with the first remaining device; doubleUpDone moves on
							// to the next.
							curUpDevice = needUpgradeDevList.get(0);
							updateMgr.uploadDeviceFw(curUpDevice, upListener);

						} else if (needUpgradeDevList.size() == 1) {//只需要升级某一个设备

							curUpDevice = needUpgradeDevList.get(0);

							if(!curUpDevice.isSdCardCanInstall()) {
								VToast.makeShort(R.string.update_device_no_sd);
								return true;
							}


							updateMgr.uploadDeviceFw(curUpDevice, upListener);
						} else if(needUpgradeDevList.size() == 0 || needUpgradeDevList.isEmpty()){//无需
							dismissVDoubleUploadDialog();
						}

					} else if (curUpDevice.isAssociaChildSelf()) {  //被连接设备的升级逻辑
						// Child-side updates replace the contents of updateDevs with this device.
						isDoubleEdogUp = (isUpdateEDog ? true : false);
						// The double flag sends upload messages to the two-device dialog and
						// doubleUpDone even for this single child.
						isUpdateDoubleDev = true;
						updateDevs.clear();
						updateDevs.add(curUpDevice);
						updateMgr.uploadDeviceFw(curUpDevice, upListener);

					}else{
						VLog.d(TAG, "single device update!");
						isUpdateDoubleDev = false;
						// Single-device uploads use the plain progress dialog fed by the 258/259
						// branches.
						createUpadateProgressDlg();
						updateMgr.uploadDeviceFw(curUpDevice, upListener);
					}
				}

				return true;
			}
		};

		// The callback above runs once the device network attempt completes.
		NetworkUtils.doNetworkActivate(context, curUpDevice, callBack, false, true);
	}


	private void createUpadateProgressDlg() {
		// Posted so it runs on the main thread. Other dialogs are dismissed first, and the eDog
		// text is chosen from isUpdateEDog.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				String msg = getString(R.string.device_update_progress_ing);
				if (isUpdateEDog) {
					msg = getString(R.string.device_title_update_progress_edog_ing);
				}

				VDialog.dismissAll();
				updateProBar = new VProgressBarDialog(context, MAX_SCALE, msg);
				updateProBar.show(DLG_SHOW_TIME);
			}
		});
	}

	private void createDoubleUpgradeProgressDlg() {
		// Posted, so doubleUpStart runs only after the dialog exists, and needs updateDevs to be
		// non-empty by then.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				VLog.d(TAG, "createDoubleUpgradeProgressDlg()");
				String msg = getString(R.string.device_con_upgrade_tip);
				if (isDoubleEdogUp) {
					msg = getString(R.string.device_con_upgrade_edog_tip);
				}

				VDialog.dismissAll();
				vdoubleUploadDialog  = new VDouUploadProgressBarDialog(context, msg);
				vdoubleUploadDialog.show(DLG_SHOW_TIME * 2);
				doubleUpStart();
			}
		});
	}
}
