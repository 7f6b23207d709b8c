/*
 * Shows one device's working status as one of five status layouts and offers three taps: open the
 * remote detail screen, switch from parking to standby, or switch from standby to parking. A tap
 * goes through the login check, then switchInterNetWorkTodo, then checkUserDevAuth.
 * checkUserDevAuth restarts the cloud service when it is down, syncs local saves, asks the server
 * for the user's authority over the device, and then dispatches on the target mode. The switch
 * paths share the device object, the waiting dialog and a guard flag. Status change messages and
 * successful switches redraw the view through refreshDevStatus. setDeviceAndActivity supplies the
 * device and host activity that every click path uses, so it must run before any tap is handled.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.DevSmsFactory;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.service.VodMsgCallback;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.ui.activity.DevRemoteEventDetailShowActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态切换view
 */
public class G4DevListMoreInfoView extends LinearLayout implements View.OnClickListener, IMsgObserver{
	/**
	 * The three mode constants below travel as targetMode from onClick through
	 * switchInterNetWorkTodo into checkUserDevAuth, which chooses the action once authority is
	 * granted.
	 */
	private static final String TAG = "G4DevListMoreInfoView";
	/** 进入远程缩略图界面*/
	private static final int STEP_TO_DEV_DETAIL = 3;
	/** 设备远程切换为待机的一些预操作*/
	private static final int PARKMODE_SWITCH_TO_STANDBY = 0;
	/** 待机模式切换为停机模式*/
	private static final int STANDBY_SWITCH_TO_PARKMODE = 1;
	
	private Context mContext;
	private View rootView;
	/**
	 * Device shown here; it stays null until setDeviceAndActivity is called, and refreshDevStatus
	 * does nothing while it is null. swtichToSuc writes its workingStatus directly.
	 */
	private Device dev;
	/**
	 * Host activity used to start the detail screen and build the connect dialog; the authority
	 * warning casts it to MainActivity, so that branch needs a MainActivity host.
	 */
	private Activity mActivity;
	private LinearLayout allStateLayout;
	private TextView switchStandbyTv;
	private TextView switchParkingTv;
	
	private ImageView norStatusIconIv;
	private ImageView standbyStatusIv;
	private ImageView parkingStaIv;
	private ImageView offlineStaIv;
	private ImageView poweroffTv;
	
	private RelativeLayout norStatusLayout;
	private RelativeLayout standbyStatusLayout;
	private RelativeLayout parkingStaLayout;
	private RelativeLayout offineStaLayout;
	private RelativeLayout poweroffLayout;
	
	private VodService vodService;

	/** 是否正在异步检查用户对设备的权限*/
	private boolean isCheckingUserAuthAndDoSomething = false;
	/**
	 * Waiting dialog shared by both switch paths. Each path's onPreExecute creates it lazily, and
	 * switchFailed and swtichToSuc set it back to null when they dismiss it while it is showing,
	 * so the next switch builds a new one.
	 */
	private WaitingDialog waitDlg;
	
	public G4DevListMoreInfoView(Context context) {
		super(context);
		init(context);
	}

	public G4DevListMoreInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public G4DevListMoreInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	/**
	 * 检查用户是否云在线，不在线时后台重启云服务并提示切换失败
	 * @return true:用户云在线，false:用户云不在线
	 */
	private boolean checkUserAndDevOnline() {
		// 先检查一下是否已登录云平台
		if (!vodService.isCloudOnline()) {
			// When the cloud login is down, the cloud service is restarted on a pool thread with
			// the stored user's credentials. The current attempt is still reported as failed and
			// returns false; it is not retried here.
			VThreadPool.start(new VRunnable("start_cloud_service") {
				@Override
				public void vrun() {
					AppLib.getInstance().vodService.stopCloudService();
					User user = AppLib.getInstance().userMgr.getUser();
					AppLib.getInstance().vodService.startCloudService(user.cloudName, user.cloudPassword);
				}
			});
			switchFailed();
			return false;
		}
		return true;
	}

	/**
	 * 检查用户对设备的权限，有权限时按targetMode执行相应操作
	 * @param targetMode 目标操作
	 */
	private void checkUserDevAuth(final int targetMode) {
		// Only one authority check runs at a time: a request that arrives while another is pending
		// is dropped, not queued. The flag is cleared only in onPostExecute.
		if (isCheckingUserAuthAndDoSomething) {
			VLog.v(TAG, "isCheckingUserAuthAndDoSomething return.");
			return;
		}
		isCheckingUserAuthAndDoSomething = true;
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
			@Override
			protected Integer doInBackground(Object... arg0) {
				// Runs in the background: restarts the cloud service if it is offline, syncs local
				// saves to the server, pauses briefly, then queries authority for this device's
				// uuid.
				if(!vodService.isCloudOnline()){
					AppLib.getInstance().vodService.stopCloudService();
					User user = AppLib.getInstance().userMgr.getUser();
					AppLib.getInstance().vodService.startCloudService(user.cloudName, user.cloudPassword);
				}
				
				User user = AppLib.getInstance().userMgr.getUser();
				AppLib.getInstance().vodService.sysnLocalSaveToServer(false);
				TimeUtils.sleep(10L);
				return AppLib.getInstance().vodService.queryDevAuthorityStatus(user, dev.devUuid);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A result of 0 grants authority and runs the target action;
				// DEV_AUTHORITY_BY_OTHER_USER shows the host's warning; any other code closes the
				// waiting dialog and shows a network error.
				if(result == 0){
					if(STEP_TO_DEV_DETAIL == targetMode){
						stepToDevRemoteDetailActivity();
					}else if(targetMode == PARKMODE_SWITCH_TO_STANDBY){
						switchStandbyPreOpt();
					}else if(STANDBY_SWITCH_TO_PARKMODE == targetMode){		
						switchToParkMode();
					}
				}else if(result == ErrCode.DEV_AUTHORITY_BY_OTHER_USER){
					((MainActivity)mActivity).createAuthWarnDlg();
				}else{
					if((null != waitDlg) && waitDlg.isShowing()){
						waitDlg.dismiss();
					}
					VToast.makeLong(R.string.svr_network_err);
				}
				// Reset after every outcome so later taps are accepted again.
				isCheckingUserAuthAndDoSomething = false;
			}
		});
	}

	private void init(Context context) {
		mContext = context;
		// Inflated with this view as parent, so the layout's views become children of this
		// LinearLayout; every lookup below expects those ids in it.
		rootView = View.inflate(context, R.layout.g4_devlist_more_info_layout, this);
		allStateLayout = (LinearLayout)rootView.findViewById(R.id.dev_all_state_layout);
		switchStandbyTv = (TextView)rootView.findViewById(R.id.switch_to_standby_mode);
		switchParkingTv = (TextView)rootView.findViewById(R.id.switch_to_parking_mode);
		
		norStatusIconIv = (ImageView)rootView.findViewById(R.id.g4_dev_normal_status_icon);
		standbyStatusIv = (ImageView)rootView.findViewById(R.id.g4_dev_standby_status_icon);
		parkingStaIv = (ImageView)rootView.findViewById(R.id.g4_dev_parking_status_icon);
		offlineStaIv = (ImageView)rootView.findViewById(R.id.g4_dev_offline_status_icon);
		poweroffTv = (ImageView)rootView.findViewById(R.id.g4_dev_poweroff_status_icon);

		norStatusLayout = (RelativeLayout)rootView.findViewById(R.id.g4_dev_normal_status_layout);
		standbyStatusLayout = (RelativeLayout)rootView.findViewById(R.id.g4_dev_standby_status_layout);
		parkingStaLayout = (RelativeLayout)rootView.findViewById(R.id.g4_dev_parking_status_layout);
		offineStaLayout = (RelativeLayout)rootView.findViewById(R.id.g4_dev_offline_status_layout);
		poweroffLayout = (RelativeLayout)rootView.findViewById(R.id.g4_dev_poweroff_status_layout);
		
		vodService = AppLib.getInstance().vodService;
		initListener();
	}

	private void initListener() {
		// A tap on the whole status area opens remote detail; the two text buttons request a mode
		// switch.
		allStateLayout.setOnClickListener(this);
		switchStandbyTv.setOnClickListener(this);
		switchParkingTv.setOnClickListener(this);
	}

	/**
	 * 查询目标设备状态，
	 * @see #PARKMODE_SWITCH_TO_STANDBY  停机切换到待机模式
	 */
	private void queryDevStatus(final int targetMode) {
		// Refreshes the remote line state in the background, then checks dev.workingStatus on the
		// UI thread. Only the parking-to-standby mode acts on the result.
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

			@Override
			protected Integer doInBackground(Object... arg0) {
				return vodService.queryRemoteDevLineState(dev.vodRelativeDev, dev.devUuid);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A value of -1 from queryRemoteDevLineState is treated as a failed query.
				if (result == -1) {
					switchFailed();
					return;
				}
				if (targetMode == PARKMODE_SWITCH_TO_STANDBY) {
					// The status is read after the query; if the device has left parking mode in
					// the meantime, the switch is refused with a toast.
					if (dev.workingStatus != Device.DEVICE_WORKING_STATUS_PARKING_MODE) {
						VToast.makeLong(R.string.g4_dev_status_changed_not_support_switch);
						return;
					}
					switchToStandbyMode();
				}
			}
		});
	}

	/** 跳转到远程缩略图界面*/
	private void stepToDevRemoteDetailActivity() {
		Intent intent = new Intent(mActivity, DevRemoteEventDetailShowActivity.class);
		// If the detail activity is already in the task, the activities above it are cleared; it
		// receives the device uuid and bssid as extras.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_uuid", dev.devUuid);
		intent.putExtra("extra_bssid", dev.bssid);
		mActivity.startActivity(intent);
	}

	private void switchFailed(){
		// Posting to the global UI handler lets this be called from any thread. It is reached from
		// onPostExecute, checkUserAndDevOnline and the VodMsgCallback callbacks.
		VApplication.getApplication().globalUiHanlder.post(new Runnable(){
			@Override
			public void run(){
				if(null != waitDlg && waitDlg.isShowing()){
					waitDlg.dismiss();
					waitDlg = null;
				}
				VToast.makeLong(R.string.g4_dev_switch_to_standby_failed);
			}
		});
	}

	/**
	 * 首先检查网络连接，然后进行相应事件的处理
	 * @param targetMode 根据该模式以进行相应的消息处理
	 */
	private void switchInterNetWorkTodo(final int targetMode) {
		// Both onPreConn and onConnectResult start the authority check when connected; if both
		// fire while a check is still pending, the guard in checkUserDevAuth drops the second
		// call.
		AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

			@Override
			public void onConnectResult(boolean connected, boolean isInternet) {
				if(connected){
					checkUserDevAuth(targetMode);
				}else{
					VDialog.dismissAll();
					VToast.makeShort(R.string.comm_msg_net_connected_fail);
				}
				// Any open VDialog is closed once the connect result arrives, whether the
				// connection succeeded or not.
				VDialog.dismissAll();
			}

			@Override
			public boolean onPreConn(boolean connected, boolean isInternet) {
				if(connected){
					checkUserDevAuth(targetMode);
				}else{
					VDialog.dismissAll();
					// loading
					WaitingDialog connectDlg = WaitingDialog.createGeneralDialog(
							mActivity, mActivity.getString(R.string.comm_con_wait_internet_switch));
					connectDlg.show(5000);
				}
				return connected;
			}

			@Override
			public boolean onConnecting() {
				return false;
			}

			@Override
			public void onException(int arg0) {
			}
		});
	}

	/** 设备远程切换为待机的一些预操作，并查询设备状态，以处理相应的事情*/
	private void switchStandbyPreOpt() {
		// Stops here when the cloud is offline, because checkUserAndDevOnline has already reported
		// the failure.
		if (checkUserAndDevOnline()) {
			// 查询设备状态是否为停机状态
			queryDevStatus(PARKMODE_SWITCH_TO_STANDBY);
		}
	}

	/** 待机模式切换为停机模式*/
	private void switchToParkMode() {
		// Polls in the background until the device reports parking. It first refreshes the line
		// state and requires standby mode, then loops at most 20 times with a 3000 ms sleep on
		// each pass.
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>(){

			@Override
			protected Integer doInBackground(Object... arg0) {
				int ret = vodService.queryRemoteDevLineState(dev.vodRelativeDev, dev.devUuid);
				if(-1 == ret){
					return -1;
				}
				
				// -2 marks a refused switch because the device is not in standby. onPostExecute
				// then only closes the dialog, since the toast has already been issued.
				if(dev.workingStatus != Device.DEVICE_WORKING_STATUS_STANDBY_MODE){
					VToast.makeLong(R.string.g4_dev_status_changed_not_support_switch);
					return -2;
				}
				
				int offCount = 0;
				while(true){
					// dev.workingStatus is read again on each pass, so a change made to dev
					// elsewhere ends the loop with success.
					if(Device.DEVICE_WORKING_STATUS_PARKING_MODE == dev.workingStatus){
						return 0;
					}
					
					ret = AppLib.getInstance().vodService.queryRemoteDevLineState(dev.vodRelativeDev, dev.devUuid);
					// A line state of 3 also ends the loop as success.
					if(ret == 3){
						return 0;
					}
					
					// For line state 2, the wake-up with EVENT_PARKING is sent only on the first
					// pass, while offCount is 0; a non-zero wake-up result fails at once with -1.
					if(ret == 2){
						// 只在第一次轮询时唤醒设备
						if((0 == offCount)){
							int result = AppLib.getInstance().vodService.wakeUpRemoteDev(dev.simCardParamInfo.simCcid,
									dev.devUuid, DevSmsFactory.EVENT_PARKING);
							if(result != 0){
								return -1;
							}
						}
					}
					
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						VLog.e(TAG, e);
					}
					
					// Trace: the passes with offCount 0 through 19 each sleep 3000 ms; after the
					// twentieth pass offCount reaches 20, the loop breaks and -1 is returned, so a
					// device that never parks fails after about 60 s plus query time.
					offCount++;
					if(offCount >= 20){
						break;
					}
				}
				return -1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Only 0 and -2 count as finished; any other value, here -1, shows the failure
				// toast.
				if(result != 0 && result != -2){
					switchFailed();
				}else if((result == -2) || (result == 0)){
					if((null != waitDlg) && waitDlg.isShowing()){
						waitDlg.dismiss();
						waitDlg = null;
					}
				}
			}

			@Override
			protected void onPreExecute() {
				if(null == waitDlg){
					waitDlg = WaitingDialog.createGeneralDialog(mContext,
							mContext.getString(R.string.g4_dev_switching_waiting_tip));
				}
				waitDlg.dismiss();
				waitDlg.show(80);
			}
		});
	}

	/** 停机模式切换为待机模式*/
	private void switchToStandbyMode() {
		// Sends the standby request with a 10000 ms timeout, and the outcome arrives by callback.
		// An "ok" result goes to swtichToSuc; any other result, an error or a timeout goes to
		// switchFailed. A non-zero return from startRemoteStandby also fails the switch in
		// onPostExecute.
		SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>(){

			@Override
			protected Integer doInBackground(Object... arg0) {
				return AppLib.getInstance().vodService.startRemoteStandby(dev.vodRelativeDev, new VodMsgCallback() {

					@Override
					public void onError() {
						VLog.d(TAG, "----switchToStandbyMode onError()-----");
						switchFailed();
					}

					@Override
					public void onResponse(String msg) {
						VLog.v(TAG, "startRemoteStandby onResponse msg = " + msg);
						try {
							JSONObject jsonObj = new JSONObject(msg);
							// A reply without a result field, or one that is not valid JSON, is
							// only logged and leaves the dialog as it is.
							if (!jsonObj.isNull("result")) {
								String result = jsonObj.optString("result");
								if ("ok".equals(result)) {
									swtichToSuc(PARKMODE_SWITCH_TO_STANDBY);
								} else {
									switchFailed();
								}
							}
						} catch (JSONException e) {
							VLog.e(TAG, e.toString());
						}
					}

					@Override
					public void onTimeOut() {
						VLog.d(TAG, "----switchToStandbyMode onTimeOut()-----");
						switchFailed();
					}
				}, 10000L);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (result != 0) {
					switchFailed();
				}
			}

			@Override
			protected void onPreExecute() {
				if(null == waitDlg){
					// This dialog is built on the application's current activity rather than
					// mContext, unlike the park path.
					waitDlg = WaitingDialog.createGeneralDialog(VApplication.getApplication().curActivity,
							mContext.getString(R.string.g4_dev_switching_waiting_tip));
				}
				waitDlg.dismiss();
				waitDlg.show(10);
			}
		});
	}


	/**
	 * On the UI thread: closes the dialog, writes the raw status value 2 for standby or 3 for
	 * parking into dev, and redraws.
	 */
	private void swtichToSuc(final int targetMode){
		VLog.d(TAG, "----swtichToSuc()-----");
		VApplication.getApplication().globalUiHanlder.post(new Runnable() {
			@Override
			public void run() {
				if((null != waitDlg) && waitDlg.isShowing()){
					waitDlg.dismiss();
					waitDlg = null;
				}
				if(targetMode == PARKMODE_SWITCH_TO_STANDBY){
					dev.workingStatus = 2;
				}else if(targetMode == STANDBY_SWITCH_TO_PARKMODE){
					dev.workingStatus = 3;
				}
				refreshDevStatus();
			}
		});
	}

	@Override
	public boolean msgArrival(int msgType, Object data) {
		// Only REMOTE_DEV_WORKING_STATUS_CHANGE for a device equal to dev triggers a redraw, which
		// is posted to the UI thread.
		switch (msgType) {
			case GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE:
				Device mqttDev = (Device)data;
				if(dev.equals(mqttDev)){
					VApplication.getApplication().globalUiHanlder.post(new Runnable() {
						@Override
						public void run() {
							refreshDevStatus();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dev_all_state_layout:
			// Each tap runs the login check first; the callback ignores the logon flag and always
			// goes on to the network check with its mode.
			ServerUiUtils.checkLogonAndDoSomething(mActivity, new ServerUiUtils.OnLogonCallback() {
				@Override
				public void onLogon(boolean logon) {
					switchInterNetWorkTodo(STEP_TO_DEV_DETAIL);
				}
			});
			break;
		case R.id.switch_to_standby_mode:
			ServerUiUtils.checkLogonAndDoSomething(mActivity, new ServerUiUtils.OnLogonCallback() {
				@Override
				public void onLogon(boolean logon) {
					switchInterNetWorkTodo(PARKMODE_SWITCH_TO_STANDBY);
				}
			});
			break;
		case R.id.switch_to_parking_mode:
			ServerUiUtils.checkLogonAndDoSomething(mActivity, new ServerUiUtils.OnLogonCallback() {
				@Override
				public void onLogon(boolean logon) {
					switchInterNetWorkTodo(STANDBY_SWITCH_TO_PARKMODE);
				}
			});
			break;
		default:
			break;
		}
	}

	public void refreshDevStatus() {
		VLog.d(TAG, "refreshDevStatus()");
		if(null == dev) return;
		VLog.d(TAG, "refreshDevStatus() dev != null");
		// After this switch exactly one of the five status layouts is visible, and any status
		// other than the four named ones shows the offline layout. For normal and parking, the
		// icon also reflects whether vodRelativeDev is MQTT online.
		switch (dev.workingStatus) {
			case Device.DEVICE_WORKING_STATUS_NORMAL_MODE:
				offineStaLayout.setVisibility(View.GONE);
				norStatusLayout.setVisibility(View.VISIBLE);
				if(dev.vodRelativeDev.isMqttOnline()){
					norStatusIconIv.setImageResource(R.drawable.device_normal_status_icon);
				}else{
					norStatusIconIv.setImageResource(R.drawable.device_normal_no_online_status_icon);
				}
				norStatusLayout.requestLayout();
				standbyStatusLayout.setVisibility(View.GONE);
				parkingStaLayout.setVisibility(View.GONE);
				poweroffLayout.setVisibility(View.GONE);
				break;
				
			case Device.DEVICE_WORKING_STATUS_STANDBY_MODE:
				offineStaLayout.setVisibility(View.GONE);
				norStatusLayout.setVisibility(View.GONE);
				standbyStatusLayout.setVisibility(View.VISIBLE);
				standbyStatusLayout.requestLayout();
				parkingStaLayout.setVisibility(View.GONE);
				poweroffLayout.setVisibility(View.GONE);
				break;
				
			case Device.DEVICE_WORKING_STATUS_PARKING_MODE:
				offineStaLayout.setVisibility(View.GONE);
				norStatusLayout.setVisibility(View.GONE);
				standbyStatusLayout.setVisibility(View.GONE);
				parkingStaLayout.setVisibility(View.VISIBLE);
				if(dev.vodRelativeDev.isMqttOnline()){
					parkingStaIv.setImageResource(R.drawable.device_parking_mode_status_icon);
				}else{
					parkingStaIv.setImageResource(R.drawable.device_parking_mode_not_online_status_icon);
				}
				parkingStaLayout.requestLayout();
				poweroffLayout.setVisibility(View.GONE);
				break;
				
			case Device.DEVICE_WORKING_STATUS_SHUT_DOWN:
				offineStaLayout.setVisibility(View.GONE);
				norStatusLayout.setVisibility(View.GONE);
				standbyStatusLayout.setVisibility(View.GONE);
				parkingStaLayout.setVisibility(View.GONE);
				poweroffLayout.setVisibility(View.VISIBLE);
				poweroffLayout.requestLayout();
				break;
	
			default:
				offineStaLayout.setVisibility(View.VISIBLE);
				offineStaLayout.requestLayout();
				norStatusLayout.setVisibility(View.GONE);
				standbyStatusLayout.setVisibility(View.GONE);
				parkingStaLayout.setVisibility(View.GONE);
				poweroffLayout.setVisibility(View.GONE);
				break;
		}
		
		// Both switch buttons appear only for devices that VerConstant.isSuportAwaken accepts;
		// otherwise both are hidden.
		if(VerConstant.isSuportAwaken(dev)){
			switchStandbyTv.setVisibility(View.VISIBLE);
			switchParkingTv.setVisibility(View.VISIBLE);
		}else{
			switchStandbyTv.setVisibility(View.GONE);
			switchParkingTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Supplies the device and host activity that the click paths need, then draws the current
	 * status at once.
	 */
	public void setDeviceAndActivity(Device device, Activity activity){
		dev = device;
		mActivity = activity;
		refreshDevStatus();
	}
}
