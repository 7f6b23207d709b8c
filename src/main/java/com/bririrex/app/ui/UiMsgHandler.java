/*
 * Listens for app-wide messages from the phone, device, alarm, track, push, account and
 * call-request services, and turns them into toasts, dialogs or activity launches. The constructor
 * takes each service from the AppLib singleton and registers this observer for a fixed set of
 * message ids. onDestroy unregisters it from the same services. msgArrival dispatches on the id:
 * it either sets toast text, which is shown once after the switch, or posts dialog work to the
 * shared application handler. Incoming call requests wait in a list guarded by a lock; the answer
 * dialog's buttons answer every queued request in the background, and dismissing that dialog
 * empties the queue.
 */
package com.bririrex.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.policy.model.PolicyInfo;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.bz.vod.model.CallRequestMsg;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.PolicyWebActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.dialog.CameraAlarmDlg;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.ShareCameraStopDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registration happens in the constructor, so an instance receives messages as soon as it is built
 * and keeps receiving them until onDestroy is called.
 */
public class UiMsgHandler implements IMsgObserver{
	private static final String TAG = "UiMsgHandler";
	@SuppressWarnings("unused")
	private static final int NOTIFICATION_FLAG = 1;
	/**
	 * Passed to VodAnswerDialog.show as the display time of the call-answer dialog, in whatever
	 * unit VDialog.show(int) uses.
	 */
	private int timeOut = 15;
	private LiveVideoService liveMgr;
	@SuppressWarnings("unused")
	private LocalResService localResMgr;
	private PhoneMgr phoneMgr;
	private DeviceService devMgr;
	private AlarmService alarmMgr;
	private TrackService trackMgr;
	private VPushService pushMgr;
	private AccountService userMgr;
	private Context context;
	/**
	 * Kept so that a new mobile-data alert is not opened while the previous one is still showing.
	 */
	private InfoSimpleDlg mobileDataAlarmDialog;
	/**
	 * Created on the first call request and reused afterwards; whether it is showing decides if a
	 * new request opens the dialog or only joins the queue.
	 */
	private VDialog vodAnswerDialog;
	/**
	 * Rebuilt by initVodAnswerView for each request that opens the dialog; the four view fields
	 * below point into it.
	 */
	private View vodAnswerInfoView;
	private ImageView agreeView, rejectView;
	private CircleNetworkImageView vodHeadIv;
	private EmojiconTextView vodNickname;
	/**
	 * Requests waiting for a single answer. msgArrival fills it, answerCallRequests reads it and
	 * VodAnswerDialog.dismiss empties it, and every access holds lock.
	 */
	private List<CallRequestMsg> callRequestList = new ArrayList<CallRequestMsg>();
	private Object lock = new Object();

	public UiMsgHandler(Context context) {
		this.context = context;
		phoneMgr = AppLib.getInstance().phoneMgr;
		liveMgr = AppLib.getInstance().liveMgr;
		localResMgr = AppLib.getInstance().localResMgr;
		devMgr = AppLib.getInstance().devMgr;
		alarmMgr = AppLib.getInstance().alarmMgr;
		trackMgr = AppLib.getInstance().trackMgr;
		pushMgr = AppLib.getInstance().pushMgr;
		userMgr = AppLib.getInstance().userMgr;
		// Called last, after every manager field is set, because registerMsgId calls register on
		// each of them.
		registerMsgId();
	}

	private void registerMsgId() {
		phoneMgr.register(GlobalMsgID.PHONE_WIFI_CONNECTED, this);
		phoneMgr.register(GlobalMsgID.PHONE_WIFI_CONNECTED_USELESS, this);
		devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
		devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
		devMgr.register(GlobalMsgID.DEVICE_SHARE_STATE_CHANGE, this);
		devMgr.register(GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP, this);
		devMgr.register(GlobalMsgID.LIVE_PLAY_SHOW_COLLECTDRIVEDATA_DLG, this);
		devMgr.register(GlobalMsgID.AP_WIFI_STATUS_CHANGE, this);
		alarmMgr.register(GlobalMsgID.SD_PHONE_SPACE_INSUFFICIENT_ALARM, this);
		trackMgr.register(GlobalMsgID.GPS_STATE_CHANGE, this);
		pushMgr.register(GlobalMsgID.PUSH_MSG_NEW_CAMERA_ALARM, this);
		pushMgr.register(GlobalMsgID.PUSH_MSG_DEVICE_AUTHORITY_CHANGE, this);
		devMgr.register(GlobalMsgID.PARKING_LOCAL_ALARM_SHOW_DLG, this);

		// The call service may be null; in that case this observer is not registered for the two
		// call-request ids, and onDestroy makes the same check before unregistering.
		if (AppLib.getInstance().vodService != null) {
			VLog.v(TAG, "AppLib.getInstance().vodService.register(GlobalMsgID.VOD_CALL_REQUEST, this);");
			AppLib.getInstance().vodService.register(GlobalMsgID.VOD_CALL_REQUEST, this);
			AppLib.getInstance().vodService.register(GlobalMsgID.VOD_CALL_REQUEST_RESPONE, this);
		}

		userMgr.register(GlobalMsgID.USER_UNAUTHOR_POLICY, this);
	}

	/**
	 * Returns the same application handler that other methods here reach directly through
	 * globalUiHanlder.
	 */
	public Handler uiHandler() {
		return VApplication.getApplication().globalUiHanlder;
	}

	@SuppressLint("StringFormatInvalid")
	@Override
	public boolean msgArrival(int msgId, Object msg) {
		// Toast text for the cases that want a short toast; the cases that show dialogs leave it
		// empty.
		String result = "";
		switch (msgId) {
		case GlobalMsgID.PHONE_WIFI_CONNECTED:
			// The suffix check runs on the formatted text, so it can only match when the resource
			// string ends with the argument. For example, with a format ending in %s and msg
			// ending in _ddp_rear, no toast is shown.
			String wifiTip = String.format(getString(R.string.wifi_connetected), msg);
			if (!wifiTip.endsWith("_ddp_rear")) {
				result = wifiTip;
			}
			break;
		case GlobalMsgID.PHONE_WIFI_CONNECTED_USELESS:
			// The dialog is posted to the global handler instead of being built on the thread that
			// delivers the message.
			VApplication.getApplication().globalUiHanlder.post(new Runnable() {
				@Override
				public void run() {
					showMobileDataAlarmDialog();			
				}
			});
			break;
		case GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED:
		    // When GlobalConfig.isGeometry() is true, both format results are silent.
		    if(GlobalConfig.isGeometry())
		        break;
			showGeneralDlg(getString(R.string.storage_msg_dev_sdcard_format_fail));
			break;
		case GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS:
		    if(GlobalConfig.isGeometry())
		        break;
		    String formatTip;
		    // The eMMC text is used only when a device is connected and its matched model name is
		    // exactly "BelteTix Mini3".
		    if(devMgr.getCurConnectDev() != null && VerConstant.modeMatchMethod(devMgr.getCurConnectDev()).equals("BelteTix Mini3"))
					formatTip = getString(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc);
			else
					formatTip = getString(R.string.storage_msg_dev_sdcard_format_and_reset_ok);

			showGeneralDlg(formatTip);
			break;

		case GlobalMsgID.SD_PHONE_SPACE_INSUFFICIENT_ALARM:
		    // Only STATE_OCCURE produces a toast; any other alarm state leaves result empty, so
		    // nothing is shown.
		    Alarm alarm = (Alarm)msg;
			result = "";
			if (alarm.state == Alarm.STATE_OCCURE) {
				result = getString(R.string.storage_msg_arrive_doorsill_hint);
			}
			break;

		case GlobalMsgID.GPS_STATE_CHANGE:
			break;
		case GlobalMsgID.DEVICE_REMOTE_CTRL_MATCH_OPT_RSP:
			// msg must be a non-null Boolean here, because it is unboxed directly.
			boolean isSuccess = (Boolean) msg;
			result = getString(R.string.setting_msg_camera_match_pair_success);
			if (!isSuccess) {
				result = getString(R.string.setting_msg_camera_match_pair_fail);
			}
			break;
			
		case GlobalMsgID.LIVE_PLAY_SHOW_COLLECTDRIVEDATA_DLG:
		    // Needs a connected device. Devices that were not just added are skipped first.
		    if(!devMgr.getCurConnectDev().isFirstAdded)
		        break;
		    // The prompt is also skipped if GPS is unsupported, collection is already allowed, the
		    // prompt was already shown for this device, or community support is off.
		    if(!FeatureSupportChecker.isSuporGps(null) || AppLib.getInstance().configMgr
                    .isAllowCollectDriveData() || devMgr.getCurConnectDev().isHasShowCollectDataDlg
                    || !GlobalConfig.isSupportBeltetixCommunity())
                 break;
		    VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    createCollectDataCofirmDlg();
                }
            });
		    break;
		case GlobalMsgID.PUSH_MSG_NEW_CAMERA_ALARM:
		    VLog.d(TAG, "PUSH_MSG_NEW_CAMERA_ALARM");
		    VLog.v(TAG, "PUSH_MSG_NEW_CAMERA_ALARM msg = ");
		    // Only a notification-and-transmission push that arrives while the process runs in the
		    // background brings the current activity's task forward. A failure there is logged,
		    // and the alarm dialog below is still created.
		    if(msg != null && ((VPushMsg)msg).pushType == VPushMsg.PUSH_TYPE_NOTIFICATION_AND_TRANSMISSION
		            && AppLib.getInstance().phoneMgr.statusMgr.isProcessBgRunning()){
		        try {
		            VLog.v(TAG, "moveTaskToFront");
		            ActivityManager am = (ActivityManager) (VApplication.getApplication().curActivity.getSystemService(Context.ACTIVITY_SERVICE));
		            am.moveTaskToFront(VApplication.getApplication().curActivity.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
		    }
		    // Runs for every push with this id, including a null msg, which is passed on as it is.
		    createCameraAlarmDlg((VPushMsg)msg);
			break;
		case GlobalMsgID.PARKING_LOCAL_ALARM_SHOW_DLG:
			VLog.d(TAG, "GlobalMsgID.PARKING_LOCAL_ALARM_SHOW_DLG");
			// msg must be a list of pushes; they appear together in one dialog after the delay in
			// createCameraALarmDlg.
			createCameraALarmDlg(((List<VPushMsg>)msg));
			break;
		case GlobalMsgID.PUSH_MSG_DEVICE_AUTHORITY_CHANGE:
			// The dialog is built on the delivering thread; the authority re-query runs on the
			// thread pool only for a logged-on user.
			createAuthorityChangeDlg((VPushMsg)msg);
			final User user = AppLib.getInstance().userMgr.getUser();
			if(user != null && user.isLogon)
			    VThreadPool.start(new VRunnable("PUSH_MSG_DEVICE_AUTHORITY_CHANGE") {
			        @Override
			        public void vrun() {
			            AppLib.getInstance().vodService.queryRemoteDevAuthority(user);
			        }
			    });
			break;
		case GlobalMsgID.VOD_CALL_REQUEST_RESPONE:
			// A response ends the prompt. Dismissing through VodAnswerDialog also empties the
			// queued requests.
			if (vodAnswerDialog != null && vodAnswerDialog.isShowing()) {
				vodAnswerDialog.dismiss();
			}
			break;
		case GlobalMsgID.AP_WIFI_STATUS_CHANGE:
			String staMessage = (String) msg;
			showWifiStateChangeDlg(staMessage);
			break;
		case GlobalMsgID.VOD_CALL_REQUEST:
			// Every request is queued. Only a request that arrives while no answer dialog is
			// showing rebuilds the view and shows the dialog; later ones wait in the list and get
			// the same button answer.
			synchronized (lock) {
				callRequestList.add((CallRequestMsg) msg);
			}
			VLog.v(TAG, "GlobalMsgID.VOD_CALL_REQUEST");
			if (vodAnswerDialog == null || !vodAnswerDialog.isShowing()) {
				initVodAnswerView((CallRequestMsg) msg);
				createVodAnswerDialog(vodAnswerInfoView);
			}
			break;
		case GlobalMsgID.DEVICE_SHARE_STATE_CHANGE:
			Device device = (Device)msg;
			// The stop dialog appears only once the device's linked share is no longer sharing.
			if (!device.vodRelativeDev.isSharing()) {
				createShareVideoOverDlg(device);
			}
			break;
		case GlobalMsgID.USER_UNAUTHOR_POLICY:{
			VLog.v(TAG, "case GlobalMsgID.USER_UNAUTHOR_POLICY\uff0c\u3000VApplication.getApplication().curActivity\u3000= " +
			        VApplication.getApplication().curActivity);
			uiHandler().post(new Runnable() {
				@Override
				public void run() {

					// Nothing is launched while the policy page is already the current activity.
					if(VApplication.getApplication().curActivity instanceof PolicyWebActivity){
					    VLog.e(TAG, "is In PolicyWebActivity");
					    return;
					}
					PolicyInfo newPolicyInfo = PolicyMgr.getNewsPolicyInfo();
					// msg may be null. The uid and authType extras are then skipped, and
					// is_logon_from_third_platform is false.
					final User user = (User)msg;
					if(newPolicyInfo != null){
						Activity curActivity = VApplication.getApplication().curActivity;
						Intent browserIntent = new Intent(curActivity, PolicyWebActivity.class);
						// CLEAR_TOP makes Android close the activities above an existing policy
						// activity in the task instead of stacking a new one on top of them.
						browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						browserIntent.putExtra("web_url", newPolicyInfo.termslink);
						browserIntent.putExtra("title",getString(R.string.about_btn_treaty_text));
						browserIntent.putExtra("from_logon_activity", true);
						// True only for a non-null user whose authType is anything other than -1.
						browserIntent.putExtra("is_logon_from_third_platform", user != null && user.authType != -1);
						browserIntent.putExtra("is_need_delect_data_if_not_accept", true);//协议不一致则需要删除用户登录数据
						browserIntent.putExtra("last_logon_user", (Parcelable) user);
						if(user != null){
							browserIntent.putExtra("last_logon_user_uid", user.uid);
							browserIntent.putExtra("last_logon_user_authtype", user.authType);
						}
						curActivity.startActivity(browserIntent);
						
					}else{
						// With no cached policy, the policy is queried in the background. A result
						// of 0 leads to a launch using the policy link read again from PolicyMgr;
						// any other value shows a network-error toast.
						new VTask<Object, Integer>() {
							@Override
							protected Integer doBackground(Object param) {
								return AppLib.getInstance().userMgr.queryPolicy();
							}

							@Override
							protected void doPost(Integer result) {								
								if(result == 0){
									Activity curActivity = VApplication.getApplication().curActivity;
									Intent browserIntent = new Intent(curActivity, PolicyWebActivity.class);
									browserIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									browserIntent.putExtra("web_url", PolicyMgr.getNewsPolicyInfo().termslink);
									browserIntent.putExtra("title",getString(R.string.about_btn_treaty_text));
									// Unlike the cached-policy branch, this launch marks the
									// registration source and sets no third-party flag.
									browserIntent.putExtra("from_regist_activity", true);
									browserIntent.putExtra("is_need_delect_data_if_not_accept", true);//协议不一致则需要删除用户登录数据
									browserIntent.putExtra("last_logon_user", (Parcelable) user);
									if(user != null && user instanceof User){
										browserIntent.putExtra("last_logon_user_uid", user.uid);
										browserIntent.putExtra("last_logon_user_authtype", user.authType);
									}
									curActivity.startActivity(browserIntent);									
								}else{
									VToast.makeLong(R.string.svr_network_err);
								}
							}
						};
					}
				}
			});
			break;}
		case GlobalMsgID.SIM_EVENT_CHANGE:
		case GlobalMsgID.SIM_EVENT_UCPAAS_ACTIVITE:
			VLog.d(TAG, "SIM_EVENT_UCPAAS_ACTIVITE or SIM_EVENT_CHANGE");
			createCameraAlarmDlg((VPushMsg)msg);
			break;
		default:
			break;
		}

		// Only the cases that set result reach VToast.
		if (!StringUtils.isEmpty(result)) {
			VToast.makeShort(result);
		}
		// Every path returns false.
		return false;
	}

	private void showGeneralDlg(String result) {
		// Empty or null-equivalent text shows nothing.
		if (StringUtils.isEmpty(result)) {
			return;
		}
		final String str = result;
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@Override
			public void run() {
				VDialog.dismissAll();
				final VDialog dialog = new VDialog(VApplication.getApplication().curActivity,
						"general_single_button_dlg");
				dialog.setContentView(VDialog.ENUM_DIALOG_VIEW.ONE_BUTTON_VIEW);
				dialog.setText(str);
				// Lets the back key close this one-button message.
				dialog.isBackCancel = true;
				dialog.setFirstBtnListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

private void showWifiStateChangeDlg(String result) {
		final String str = result;
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@SuppressLint("StringFormatMatches")
			@Override
			public void run() {
				VDialog.dismissAll();
				final VDialog dialog = new VDialog(VApplication.getApplication().curActivity, "general_single_button_dlg");
				View view = View.inflate(context, R.layout.dialog_wifi_state_change, null);
				TextView text = (TextView) view.findViewById(R.id.tv_dlg_iov);
				// ToDBC is applied to the resource text before str is formatted into it.
				text.setText(String.format(IOVWifiUtils.ToDBC(getString(R.string.wifi_sta_change)),str));
				view.findViewById(R.id.btn_dialog_wifi_sta_change).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				int screenWidth = metrics.widthPixels;
				int screehHeight = metrics.heightPixels;
				// The width is 80% of the shorter screen side. For example, 1080x1920 gives 864,
				// and 1920x1080 also gives 864.
				int width = (int) (screenWidth*0.8);
				if(screenWidth > screehHeight)
					width = (int) (screehHeight*0.8);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
				dialog.setContentView(view,params);
				dialog.show();
			}
		});
	}

	public void showMobileDataAlarmDialog() {
		String mobileDataTip = context.getResources().getString(R.string.device_con_wifi_useless);
		final Activity activity = VApplication.getApplication().curActivity;
		if(activity == null)
			return;
		
		if(mobileDataAlarmDialog != null && mobileDataAlarmDialog.isShowing())
			return;
		// A new dialog is created whenever the previous one is not showing, and it replaces the
		// field.
		mobileDataAlarmDialog = DialogUitls.createConfirmDlg(activity,mobileDataTip);
		mobileDataAlarmDialog.setConfirmBtnText(getString(R.string.comm_btn_setting));
		mobileDataAlarmDialog.setCancelBtnText(getString(R.string.comm_btn_cancel));
		mobileDataAlarmDialog.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				mobileDataAlarmDialog.dismiss();
				// The current activity is read again at click time instead of reusing the one
				// captured when the dialog was built.
				Activity activity = VApplication.getApplication().curActivity;
				if(activity == null)
					return;			
				// Opens the system data-roaming settings screen.
				activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
			}
		});
		mobileDataAlarmDialog.show();
	}

	/**
	 * Unregisters from the same managers that registerMsgId used, including the optional call
	 * service.
	 */
	public void onDestroy() {
		phoneMgr.unRegister(this);
		devMgr.unRegister(this);
		alarmMgr.unRegister(this);
		pushMgr.unRegister(this);
		trackMgr.unRegister(this);
		userMgr.unRegister(this);
		if (AppLib.getInstance().vodService != null) {
			AppLib.getInstance().vodService.unRegister(this);
		}
	}

	/**
	 * 创建一个分享视频被观看结束的提示dialog
	 */
	private void createShareVideoOverDlg(final Device device) {
		// The background step queries the total watched count of the shared device; the stop
		// dialog is created in onPostExecute.
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return AppLib.getInstance().vodService.queryTotalWatchedNum(device.vodRelativeDev) == 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
			    new ShareCameraStopDialog(context, device).show();
			}
		});

	}
	
	/**
	 * 创建用户隐私提示对话框
	 */
	private void createCollectDataCofirmDlg() {
	    final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(VApplication.getApplication().curActivity, 
	            getString(R.string.track_data_allow_collect_tip));
	    dlg.isBackCancel = true;
	    dlg.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // Only the confirm button records consent to drive-data collection.
                AppLib.getInstance().configMgr.setAllowCollectDriveData(true);
            }
        });
	    // The shown flag is set before the dialog opens, so a back-key cancel still counts as
	    // shown and the prompt is not repeated for this device.
	    devMgr.getCurConnectDev().isHasShowCollectDataDlg = true;
	    dlg.show();
	}

	/**
	 * 创建Push消息的提示对话框
	 */
	private void createCameraAlarmDlg(final VPushMsg msg){
		// The single push is wrapped in a one-element list so that one dialog type serves both
		// single and list alarms.
		uiHandler().post(new Runnable(){

			@Override
			public void run() {
				List<VPushMsg> alarms=new ArrayList<VPushMsg>();
				alarms.add(msg); 
				CameraAlarmDlg dialog = new CameraAlarmDlg(VApplication.getApplication().curActivity,alarms);
				dialog.show();
			}
		});
		
	}
/**
 * 创建Push消息列表的提示对话框
 * @param alarms push消息的列表 
 */
	private void createCameraALarmDlg(final List<VPushMsg> alarms) {
		// The delay is 10 * 1000 ms, ten seconds. The dialog is then built on whatever activity is
		// current at that moment.
		VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
			@Override
			public void run() {
				CameraAlarmDlg dialog = new CameraAlarmDlg(VApplication.getApplication().curActivity, alarms);
				dialog.show();

			}
		}, 10 * 1000);

	}

	/**
	 * 创建设备权限变化的提示对话框
	 */
	private void createAuthorityChangeDlg(final VPushMsg msg) {
		try {
			// msgContent must be JSON with a deviceName string. Any parse failure or missing key
			// is caught and logged, and no dialog is shown.
			JSONObject obj = new JSONObject(msg.msgContent);
			String deviceName = obj.getString("deviceName");
			String alertMsg = context.getString(R.string.g4_dev_authority_by_other_tip, deviceName);
	
			final InfoSimpleDlg dlg = new InfoSimpleDlg(VApplication.getApplication().curActivity, alertMsg, 0);
			dlg.setConfirmBtnText(context.getString(R.string.comm_btn_confirm1));
			dlg.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
			});
			dlg.show();
		} catch (Exception e) {
			VLog.e(TAG, e.getStackTrace().toString());
		}
	}
	
	/**
	 * 创建响铃提示
	 */
	@SuppressWarnings("unused")
	private void createAlarmNotifacation() {
		// Builds a notification with sound that opens MainActivity and is removed when tapped. It
		// is posted with the fixed id NOTIFICATION_FLAG, so a new one replaces the last.
		VLog.d("jsmith", "createAlarmNotifacation()");
		NotificationManager notifManager = (NotificationManager) VApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Intent launch = new Intent(VApplication.getApplication().curActivity, MainActivity.class);
		PendingIntent intent = PendingIntent.getActivity(VApplication.getContext(), 0, launch, 0);

		Notification notif = new Notification.Builder(VApplication.getContext())
				.setSmallIcon(R.drawable.slide_about_logo)
				.setTicker(context.getText(R.string.camera_alarm_notification_content))
				.setContentTitle(context.getText(R.string.camera_alarm_notification_title))
				.setContentText(context.getText(R.string.camera_alarm_notification_content)).setContentIntent(intent)
				.setNumber(1).getNotification();

		// 设置声音
		notif.defaults = Notification.DEFAULT_SOUND;
		// 点击通知后自动消除通知
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// 发起通知
		notifManager.notify(NOTIFICATION_FLAG, notif);
	}

	private void createVodAnswerDialog(View view) {
		final View targetView = view;
		// Needs a current activity, since the dialog is built on that activity's UI thread.
		VApplication.getApplication().curActivity.runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// The existing dialog is reused if there is one; otherwise a new VodAnswerDialog
				// is created.
				vodAnswerDialog = vodAnswerDialog == null ? new VodAnswerDialog(context,
						"live_broadcast_dialog") : vodAnswerDialog;
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				int screenWidth = metrics.widthPixels;
				int screehHeight = metrics.heightPixels;
				int width = (int) (screenWidth*0.8);
				if(screenWidth > screehHeight){
					width = (int) (screehHeight*0.8);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
				// The view is the one initVodAnswerView has just built, so the dialog shows the
				// caller who opened it.
				vodAnswerDialog.setContentView(targetView, params);
				vodAnswerDialog.show(timeOut);
			}
		});
	}

	/**
	 * Links the queue to the dialog: whichever path dismisses it, the response message or either
	 * button, empties callRequestList under the lock.
	 */
	class VodAnswerDialog extends VDialog {

		public VodAnswerDialog(Context context, String dialogTag) {
			super(context, dialogTag);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			synchronized (lock) {
				callRequestList.clear();
			}
		}

		@Override
		public void show(int time) {
			super.show(time);
		}

	}

	/**
	 * Every queued request gets the same answer, those added while this loop runs too; the list
	 * is read under the lock one request at a time. The result is 0 if at least one call returns
	 * 0. For example, with three queued requests where only the second succeeds, no failure toast
	 * is shown.
	 */
	private int answerCallRequests(boolean tag) {
		// Stays -1 when the list is empty or when every call returns non-zero.
		int result = -1;
		for (int i = 0; ; i++) {
			CallRequestMsg msg;
			synchronized (lock) {
				if (i >= callRequestList.size()) {
					break;
				}
				msg = callRequestList.get(i);
			}
			// The service call runs outside the lock, so msgArrival can keep adding requests while
			// it waits.
			if (AppLib.getInstance().vodService.responeCallRequest(msg, tag) == 0) {
				result = 0;
			}
		}
		return result;
	}

	private void initVodAnswerView(final CallRequestMsg request) {
		// Each call inflates a new view and points all four view fields at it.
		vodAnswerInfoView = View.inflate(context, R.layout.vod_answer_dialog_layout, null);
		vodHeadIv = (CircleNetworkImageView) vodAnswerInfoView.findViewById(R.id.requester_head_img);
		vodNickname = (EmojiconTextView) vodAnswerInfoView.findViewById(R.id.requester_nickname_tv);
		agreeView = (ImageView) vodAnswerInfoView.findViewById(R.id.yes_iv);
		rejectView = (ImageView) vodAnswerInfoView.findViewById(R.id.no_iv);

		// The avatar is filled in later from a background user query. If the query throws or
		// returns null, the image is left unset.
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, User>() {
			@Override
			protected User doInBackground(Object... params) {
				User requester = new User();
				requester.id = request.userid;
				try {
					return AppLib.getInstance().userMgr.queryUser(requester);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(User result) {
				if (result != null) {
					vodHeadIv.setImageUrl(RemoteUtils.getImgDownUrls(result.coverPath));
				}
			}
		});

		// The nickname comes straight from the request and is set before any query finishes.
		vodNickname.setString(request.nick);

		agreeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VLog.v(TAG, "onClick agreeView");
				boolean tag = true;
				// The background task reads the list under this lock one request at a time, so
				// requests added from msgArrival do not disturb the loop and are answered too.
				synchronized (lock) {
					SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
						@Override
						protected Integer doInBackground(Object... params) {
							return answerCallRequests(tag);
						}

						@Override
						protected void onPostExecute(Integer result) {
							// A non-zero result means no request was answered successfully, so a
							// failure toast is shown. The dialog is dismissed in both cases, which
							// empties the queue.
							if (result != 0) {
								VToast.makeLong(R.string.comm_msg_set_failed);
							}
							vodAnswerDialog.dismiss();
						}
					});
				}
			}
		});

		rejectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VLog.v(TAG, "onClick rejectView");
				// Same flow as the agree button, but with tag false, so every queued request is
				// rejected.
				boolean tag = false;
				synchronized (lock) {
					SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
						@Override
						protected Integer doInBackground(Object... params) {
							return answerCallRequests(tag);
						}

						@Override
						protected void onPostExecute(Integer result) {
							if (result != 0) {
								VToast.makeLong(R.string.comm_msg_set_failed);
							}
							vodAnswerDialog.dismiss();
						}
					});
				}

			}
		});

	}
	/**
	 * Looks up a string through the context given to the constructor; most cases and dialogs here
	 * use it.
	 */
	public String getString(int resId){
		return context.getString(resId);
	}
}
