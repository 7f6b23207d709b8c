/*
 * Keeps the session with the currently connected camera device alive while the service runs. For
 * devApiType 0 a timer polls the device with a mail command every 3 s, reauthenticates on session
 * timeout and ends the session after repeated failures; otherwise NvtShakeHandler does the
 * keepalive and reports a stop through its listener. A static map holds quick TCP transports for
 * the device and its associated devices, started or stopped through setEnable as network and
 * status messages arrive. shakeHandsInterrupt reports the disconnect, stops timers and transports
 * and stops the service, after which onDestroy unregisters every listener.
 */
package com.bririrex.app.ui.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.QuickMsgHandler;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.impl.tcp.TcpTransport;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.third.nvt.NvtShakeHandler;
import com.bririrex.app.ui.util.VToast;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 保持与相机的网络连接的服务
 */
public class ShakeHandsService extends Service implements NetworkSwitchListener, IMsgObserver {
	private static final String  TAG = "ShakeHandsService";
	/**
	 * Consecutive mail failures per associated device, set to 0 on success and after the
	 * disconnect limit is reached.
	 */
	private HashMap<Device, Integer> aDevErrnums = new HashMap<Device, Integer>();
	/**
	 * When false, the mail timer still checks the connection but skips mail polling and transport
	 * restarts.
	 */
	private static boolean shakeHandSwitch;
	private static final int MAIL_CHECK_FRE = 3*1000;
	private static final String channelName = "Device Connect Service";
	/**
	 * Static, so it outlives a single service instance; keyed by Device, so lookups rely on Device
	 * equality.
	 */
	private static HashMap<Device,TcpTransport> quickTransports = new HashMap<>();
	private Timer mailBoxMsgTimer;
	private Timer ipcBtTimer;
	public static boolean isDisconnect = false;
	private Device dev;
	private boolean isUpdatingQuickTransports = false;

	/**
	 * Consecutive mail failures of the main device; the fourth in a row ends the session.
	 */
	private int errNum = 0;
	/**
	 * Milliseconds counted by mail timer ticks; reaching 5 minutes, 100 ticks of 3000 ms, triggers
	 * the cache update and track query and resets it.
	 */
	private long connDuration = 0;
	/**
	 * State 0 is ignored; any other state ends the session as a failure.
	 */
	private NvtShakeHandler.socketMailListener nvtMailListener = new NvtShakeHandler.socketMailListener() {
		@Override
		public void scoketStoped(int state) {
			if(state == 0){
				return;
			}
			shakeHandsInterrupt(true);
		}
	};
	private NvtShakeHandler nvtShakeHandle;
	private String channelId;
	private NotificationManager notifyMgr;

	/**
	 * Volatile because the mail timer thread sets it; true from the first tick until stopTimer.
	 */
	public static volatile boolean isALive = false;


	/**
	 * Only creates and configures a transport for a connected device that supports it, leaving it
	 * for setQuickTransportEnable to start; a repeat call for a mapped device does nothing. Any
	 * other device has its transport stopped and removed.
	 */
	private void initDeviceQuickTransport(Device d){
		if(d.isConnected && FeatureSupportChecker.isSupportQuickTransport(d)){
			if(quickTransports.containsKey(d)){
				return;
			}
			TcpTransport quickTransport = new TcpTransport();
			quickTransport.setDataHandler(new QuickMsgHandler(d));
			quickTransport.enblaeUio(false);
			quickTransports.put(d,quickTransport);

		}else{
			if(!quickTransports.containsKey(d)){
				return;
			}
			if(quickTransports.get(d).isRunning()){
				quickTransports.get(d).stop(true);
			}
			quickTransports.remove(d);

		}

	}
	
	/**
	 * 发送心跳
	 */
	private void sendBeartheartBroadcast() {
		Intent idKabangIntent = new Intent();
		idKabangIntent.setAction("com.bririrex.intent.action.PROCESS_HEARTBEAT");
		sendBroadcast(idKabangIntent);
		VLog.v(TAG, "sendBeartheartBroadcast ");
	}
	
	public static void setEnable(boolean enable) {
		VLog.v(TAG, "setEnable:"+enable);
		shakeHandSwitch = enable;
		setQuickTransportEnable(enable);
	}

	private static void setQuickTransportEnable(final boolean enable){
		if(enable && SystemUtils.isInMainThread()){ //连接快速传输通道网络阻塞主线程，放到后台线程执行
			// The runnable calls this same method off the main thread, so that pass skips this
			// branch and runs the loop; disabling always runs on the caller's thread.
			new VRunnable("setQuickTransportEnable"){
				@Override
				public void vrun() {
					setQuickTransportEnable(enable);
				}
			}.start();
			return;
		}
		try{
			if(quickTransports == null || quickTransports.isEmpty()){
				return;
			}
			for (Device d:quickTransports.keySet()) {
				TcpTransport quickTransport = quickTransports.get(d);
				if(quickTransport == null){
					continue;
				}
				if(enable){
					// Only stopped transports of connected devices are started, so the repeat call
					// every mail tick is a no-op for running ones.
					if(d.isConnected && !quickTransport.isRunning()){
						ConnInfo connInfo = new ConnInfo();
						connInfo.ipAddr = d.ipAddrStr;
						connInfo.port = NetworkContast.ctrlPort;
						quickTransport.init(connInfo);
						quickTransport.start();
					}
				}else{
					if(quickTransport.isRunning()){
						quickTransport.stop(true);
					}
				}
			}
		}catch (Exception e){
			VLog.e(TAG, e);
		}

	}

	private void shakeHandsInterrupt(boolean isCloseServer) {
		VLog.v(TAG, "-------------------------------------\n"
				+ "-- shakeHandsInterrupt \n-----------------------------");
		AppLib.getInstance().devMgr.deviceDisconnected(dev);
		// shakeHandsInterrupt is followed by onDestroy, which calls stopTimer again; that is
		// harmless because each timer and handler is nulled after cancelling.
		stopTimer();
		stopSelf();
	}

	private void startIPCBeatheartCheck() {
		//定时发广播，间隔30秒
		ipcBtTimer = new VTimer("timer_ipc_bt");
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				sendBeartheartBroadcast();
			}
		};
		long period = 30000L;
		ipcBtTimer.schedule(timerTask, 0, period);
	}

	private void startMailMsgTimer() {
		setEnable(true);
		mailBoxMsgTimer = new VTimer("timer_mailbox");
		errNum = 0;
		connDuration = 0;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				isALive = true;
				if (!dev.isConnected) {
					shakeHandsInterrupt(false);
					return;
				}

				connDuration += MAIL_CHECK_FRE;
				if(shakeHandSwitch){
					checkMailBox();
					// Restarts any transport that stopped since the last tick.
					setQuickTransportEnable(true);
					if(connDuration >= 5 * 60 *1000){
						connDuration = 0;
						//更新录像缓存
						AppLib.getInstance().localResMgr.downMgr.update(dev);
						//查询设备追踪信息
						AppLib.getInstance().devMgr.queryDeviceTrackInfo(dev);
					}
				}
			}
		};
		mailBoxMsgTimer.schedule(timerTask, 0, MAIL_CHECK_FRE);
		VLog.i(TAG, "start mail box check ");
	}

	/**
	 * 停止计时
	 */
	private void stopTimer() {
		if (mailBoxMsgTimer != null) {
			mailBoxMsgTimer.cancel();
			mailBoxMsgTimer = null;
			VLog.v(TAG, "stop mailBox Msg Timer .");
		}
		if (ipcBtTimer != null) {
			ipcBtTimer.cancel();
			ipcBtTimer = null;
			VLog.v(TAG, "stop ipc beatheart Timer .");
		}
		if(nvtShakeHandle != null){
			nvtShakeHandle.stoped();
			nvtShakeHandle = null;
		}

		setQuickTransportEnable(false);
		quickTransports.clear();
		isALive = false;
	}

	/**
	 * Syncs the transport map with the main device and its associated devices, then stops and
	 * drops transports of any device that is neither the main device nor in its association list.
	 */
	private void updateQuickTransports(Device dev){
		isUpdatingQuickTransports = true;
		initDeviceQuickTransport(dev);

		for (Device assdev:dev.associationdevList) {
			// The test does not depend on assdev, so with a hard association the loop ends at once
			// and no associated device gets a transport here.
			if(dev.associationType == Device.ASSOCIATION_TYPE_HARD)
				break;
			initDeviceQuickTransport(assdev);
		}
		// Removals are collected first because removing while iterating keySet would throw
		// ConcurrentModificationException.
		List<Device> toBeRemoveDevs = new LinkedList<>();
		for (Device temp:quickTransports.keySet()) {
			if(!temp.equals(dev) && !dev.associationdevList.contains(temp)){
				toBeRemoveDevs.add(temp);
			}
		}

		for (Device temp:toBeRemoveDevs) {
			if(!quickTransports.containsKey(temp)){
				return;
			}
			if(quickTransports.get(temp).isRunning()){
				quickTransports.get(temp).stop(true);
			}
			quickTransports.remove(temp);
		}
		
		isUpdatingQuickTransports = false;
	}

	/**
	 * Sends the mail command synchronously; a nonzero faultNo counts as a failure and skips the
	 * associated devices for this tick.
	 */
	protected void checkMailBox() {
		try {
			RspMsg rsp = RemoteOptor.synSendCtrlCmd(this.dev, AbsApi.MAIL_CMD, null);
			
			if(rsp.faultNo != 0){
				errNum++;
				VLog.v(TAG, "continuation connect fail errNum rsp.errorCode: " + errNum +" "+rsp.faultNo);
				switch (rsp.faultNo) {
				case ErrCode.NORMAL_SESSION_TIMEOUT:
					boolean isBgRun = AppLib.getInstance().phoneMgr.statusMgr.isBgRunning();
					//若wifi已经断开则不重试
					if(AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(dev)){
						// Passes 1 when the app runs in the background and 0 otherwise.
						int aa = AppLib.getInstance().devMgr.reAuthOnSessionTimeOut(dev, isBgRun ? 1:0,false);
						if(aa == ErrCode.SERVER_REJECTEE_LOGIN || aa == ErrCode.BINDING_LOGIN_SERVER_REJECTEE_OTHER) {
							if (aa == ErrCode.BINDING_LOGIN_SERVER_REJECTEE_OTHER) {
								VToast.makeShort(R.string.device_msg_login_rejectee);
							}
							shakeHandsInterrupt(false);
							return;
						}
					}else{
						shakeHandsInterrupt(false);
						return;
					}
					break;
				// Another user took the device: marks it seized and ends the session; on the
				// non-Geometry path the toast is posted to the UI handler because this runs on the
				// timer thread.
				case ErrCode.LOGIN_SESSION_TIMEOUT:
					dev.getCurOprDev().setOtherUserSeize(true);
					shakeHandsInterrupt(false);
					if(GlobalConfig.isGeometry()) {
						AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_OTHER_USER_LOGIN, null);
					}else {
						if(VApplication.getApplication().globalUiHanlder != null){
							VApplication.getApplication().globalUiHanlder.post(new Runnable() {
								@Override
								public void run() {
									VToast.makeLong(R.string.other_user_login_this_exit);
								}
							});
						}
					}
					break;
				default:
					break;
				}
				// Example with 3 s ticks: failures one to three are tolerated, the fourth in a
				// row, about 12 s after the first, ends the session.
				if(errNum > 3){
					errNum = 0;
					shakeHandsInterrupt(true);
				}
				return;
			}
			errNum = 0;

			// With a hard association the associated devices are not polled.
			if(dev.associationType == Device.ASSOCIATION_TYPE_HARD)
				return;

			for (Device assdev:dev.associationdevList) {
				VLog.v(TAG, "assdev.isConnected = " + assdev.isConnected + ", assdev.isOnLine = "+assdev.isOnLine);
				if (assdev.isConnected) {
					rsp = RemoteOptor.synSendCtrlCmd(assdev, AbsApi.MAIL_CMD, null);
					// Starts at 0 for each device, so a successful reply can never reach the
					// disconnect branch below.
					int i = 0;
					if(rsp.faultNo != 0){
						if (rsp.faultNo == ErrCode.NORMAL_SESSION_TIMEOUT) {
							//自动登录
							boolean b = AppLib.getInstance().phoneMgr.statusMgr.isBgRunning();
							AppLib.getInstance().devMgr.reAuthOnSessionTimeOut(assdev, b ? 1:0, true);
						}

						if(aDevErrnums.containsKey(assdev)){
							i = aDevErrnums.get(assdev);
						}
						i++;
						aDevErrnums.put(assdev,i);
						VLog.v(TAG, "i = " + i);
					}else{
						aDevErrnums.put(assdev,0);
					}
					// The fourth consecutive failure of an associated device marks it disconnected
					// and notifies listeners; if it is the device being operated, control switches
					// and a power-off message follows.
					if(i>3){
						assdev.isConnected = false;
						assdev.disConnected();
						AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE,
								assdev.getParentDev());
						if (dev.getCurOprDev() == assdev) {//连接状态改变
							assdev.associatDevSwitchDev();
							AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_POWEROFF_MSG,assdev);
						}
						aDevErrnums.put(assdev,0);
					}
				} else {
					// Reconnects an online but disconnected associated device at the main device's
					// login level.
					if(assdev.isOnLine) {
						AppLib.getInstance().devMgr.connectToDev(assdev, this.dev.loginLevel, true);
					}
				}
			}
		} catch (Throwable e) {
			VLog.e(TAG, e);
		}
		
	}

	@Override
	public boolean msgArrival(int msgId, Object arg1) {
		// Both Wi-Fi success and failure re-enable polling and transports; an association status
		// change rebuilds the transport map.
		switch (msgId) {
		case GlobalMsgID.PHONE_AP_DEVICE_WIFI_CONN_SUCCESS:
		case GlobalMsgID.PHONE_AP_DEVICE_WIFI_CONN_FAILED:
			setEnable(true);
			break;
		case GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE:
			updateQuickTransports(dev);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		VLog.v(TAG, "ShakeHandsService onCreate");
		notifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		// Without an initialized app and a connected device, dev stays null and no timer, handler
		// or listener is set up.
		if (VApplication.getApplication().isInited && AppLib.getInstance().devMgr.getCurConnectDev() != null) {
			dev = AppLib.getInstance().devMgr.getCurConnectDev();

			updateQuickTransports(dev);

			// Type 0 uses mail polling; any other value uses NvtShakeHandler.
			if(dev.devApiType == 0){
				startMailMsgTimer();
			}else{
				nvtShakeHandle = new NvtShakeHandler();
				nvtShakeHandle.startShakeHandler(dev, nvtMailListener);
			}
			AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_AP_DEVICE_WIFI_CONN_FAILED, this);
			AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_AP_DEVICE_WIFI_CONN_SUCCESS, this);
			AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
			AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stopTimer runs even when shakeHandsInterrupt already stopped everything; an exception
		// while unregistering is logged and the isDisconnect reset below still runs.
		try {
			stopTimer();
			AppLib.getInstance().phoneMgr.unRegister(this);
			AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
			AppLib.getInstance().devMgr.unRegister(this);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				stopForeground(true);
			}
		} catch (Exception e) {
			VLog.v(TAG, "ShakeHandsService unregister exception");
		}
		isDisconnect = false;
		VLog.i(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		VLog.d(TAG, "onStartCommand "+channelId);
		// On API 26 and above each start reuses the same channel id and notification id 1, so
		// startForeground replaces the notification rather than adding another.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			channelId = this.getPackageName() + "_shakehands";
			NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
			notifyMgr.createNotificationChannel(notificationChannel);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
			Notification notification = builder.build();
			startForeground(1, notification);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCameraWifiConnected(Device device) {
		//开始下载缩略图
		AppLib.getInstance().liveMgr.starDownloadThumbTask(device);
		setEnable(true);

		// Restarts the NVT handler only if it exists and is idle; when onCreate chose mail polling
		// it is null and nothing happens.
		if(device.devApiType == 1){
			if(nvtShakeHandle != null && !nvtShakeHandle.isRunning){
				nvtShakeHandle.startShakeHandler(device, nvtMailListener);
			}
		}
	}

	@Override
	public void onCameraWifiDisconnected(boolean isGeometryApModel) {
		AppLib.getInstance().liveMgr.stopDownloadThumbTask(null);
		// In the foreground the transports and polling stay enabled after Wi-Fi loss.
		if(AppLib.getInstance().phoneMgr.statusMgr.isProcessBgRunning()){
			ShakeHandsService.setEnable(false);
		}
		// dev is used without a null check here.
		if(isGeometryApModel && dev.devApiType == 1 && nvtShakeHandle != null){
			nvtShakeHandle.stoped();
		}
	}

	@Override
	public void onInternetConnected(VNetworkInfo networkInfo) {
		// The mail timer keeps running but skips polling until setEnable(true) is called again.
		setEnable(false);
	}
}
