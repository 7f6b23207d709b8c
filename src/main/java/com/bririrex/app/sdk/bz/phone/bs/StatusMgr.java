/*
 * Tracks battery state, screen on and lock state, and whether the app's process runs in the
 * background, and reports changes through PhoneMgr.notifyMessage. init must run before any getter
 * or receiver is used: it fetches the system services, creates the state holders, registers both
 * broadcast receivers and sends an initial screen report, and destroy unregisters the receivers.
 * Screen-lock and run-scene reports are debounced: each update flips a static toggle and starts a
 * pooled task that sleeps 2 seconds and notifies only if the toggle still matches its snapshot.
 * The background check finds the process by name in the running-process list and also treats a
 * locked keyguard as background.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.model.VPatteryInfo;
import com.bririrex.app.sdk.bz.phone.model.VScreenLockInfo;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 设备状态监控
 */
public class StatusMgr extends AbsMgr {
	private static final String TAG = "StatusMgr";
	private static boolean tagLockScene = true;    //用于合并短时间内的锁屏状态通报
	private static boolean tagRunScene = true;     //主要处理进出运行/后台信息通报
	private PhoneMgr phoneMgr;
	private Context context;
	private VPatteryInfo patteryInfo;
	private VScreenLockInfo screenLockInfo;
	private ActivityManager activityMgr;
	private KeyguardManager keyguardMgr;
	/**
	 * Result of the last run-scene check. It starts true, so the first check that finds the app in
	 * the foreground counts as a return from background.
	 */
	private boolean isLastBgRun = true;

	public StatusMgr(PhoneMgr phoneMgr, Context context) {
		this.phoneMgr = phoneMgr;
		this.context = context;
	}


	@Override
	public void init() {
		keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		patteryInfo = new VPatteryInfo();
		screenLockInfo = new VScreenLockInfo();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_SCREEN_OFF);
		batteryFilter.addAction(Intent.ACTION_SCREEN_ON);
		batteryFilter.addAction(Intent.ACTION_USER_PRESENT);
		// The screen and user-present filter gets priority 800; battery changes use a separate
		// filter and receiver.
		batteryFilter.setPriority(800);
		context.registerReceiver(patteryRec, filter);
		context.registerReceiver(lockStateRecv, batteryFilter);
		// Reads the current screen state once, so a first lock-scene report goes out without
		// waiting for a broadcast.
		initLockScreenStatus();
	}

	@Override
	public void destroy() {
		context.unregisterReceiver(patteryRec);
		context.unregisterReceiver(lockStateRecv);
	}

	public VPatteryInfo getPatteryInfo() {
		// Returns a new object, so changes made by callers do not touch the tracked state; the
		// same copy is the notification payload.
		return new VPatteryInfo(patteryInfo.level, patteryInfo.scale, patteryInfo.status);
	}

	public VScreenLockInfo getScreenLockInfo() {
		// Screen-on comes from the last broadcast, but the locking flag is queried live from the
		// keyguard rather than taken from screenLockInfo.
		return new VScreenLockInfo(screenLockInfo.isScrrenOn, keyguardMgr.inKeyguardRestrictedInputMode());
	}

	public boolean isLastBgRun() {
		return isLastBgRun;
	}

	private BroadcastReceiver patteryRec = new BroadcastReceiver() {
		// Scratch holder for the incoming values, so they can be compared with patteryInfo before
		// anything is copied.
		VPatteryInfo batteryInfo = new VPatteryInfo();

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				batteryInfo.level = intent.getIntExtra("level", 0);
				// When an extra is missing, the defaults are level 0, scale 100 and status
				// unknown.
				batteryInfo.scale = intent.getIntExtra("scale", 100);
				batteryInfo.status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);

				// A notification is sent only when VPatteryInfo.equals reports a difference, so
				// repeated identical broadcasts are dropped.
				if (!batteryInfo.equals(patteryInfo)) {
					patteryInfo.level = batteryInfo.level;
					patteryInfo.scale = batteryInfo.scale;
					patteryInfo.status = batteryInfo.status;
					phoneMgr.notifyMessage(GlobalMsgID.PHONE_PATTERY_CHANGE, getPatteryInfo());
				}
			}
		}
	};

	private BroadcastReceiver lockStateRecv = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenLockInfo.isScrrenOn = false;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenLockInfo.isScrrenOn = true;
			}
			// USER_PRESENT changes neither screen flag here, but it still refreshes the locking
			// state and schedules a report.
			screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
			intent.getAction().equals(Intent.ACTION_USER_PRESENT);
			updateLockScreenStatus();
		}
	};

	private void initLockScreenStatus() {
		boolean screenOn = true;
		try {
			PowerManager powerManger = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// isScreenOn is looked up by reflection. If any step throws, the exception is
			// swallowed and no initial report is sent.
			Method method = PowerManager.class.getMethod("isScreenOn");
			screenOn = (Boolean) method.invoke(powerManger);
			screenLockInfo.isScrrenOn = screenOn;
			screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
			updateLockScreenStatus();
		} catch (Exception e) {
		}
	}

	private void updateLockScreenStatus() {
		// Example: screen off and then on within 2 s flips the toggle from true to false to true.
		// The first task's snapshot is false, so it sees a mismatch and stays silent; only the
		// second task reports.
		tagLockScene = !tagLockScene;
		VThreadPool.start(new VRunnable("update_lock_scene_status") {
			boolean lockSceneSnapshot = tagLockScene;
			@Override
			public void vrun() {
				// The report reads the state after the wait, so it reflects the latest broadcast.
				TimeUtils.sleep(2000);
				if (tagLockScene == lockSceneSnapshot)
					phoneMgr.notifyMessage(GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE, getScreenLockInfo());
			}
		});
	}

	/**
	 * Debounced like updateLockScreenStatus. After 2 s it compares the stored background state
	 * with a fresh check.
	 */
	public void updateRunSceneStatus() {
		tagRunScene = !tagRunScene;
		try {
			VThreadPool.start(new VRunnable("update_run_scene_status") {
				boolean runSceneSnapshot = tagRunScene;
				@Override
				public void vrun() {
					TimeUtils.sleep(2000);
					if (tagRunScene == runSceneSnapshot) { //主要处理进出运行/后台第一时间通知点
						boolean isLastBgRun = StatusMgr.this.isLastBgRun;
						boolean isCurrentBgRun = StatusMgr.this.isBgRunning();
						if (isLastBgRun && !isCurrentBgRun) {  //从后台回到前台时
							phoneMgr.netMgr.recordOriginalNetworkIfIdle();
						}
						StatusMgr.this.isLastBgRun = isCurrentBgRun;
						// The message carries true when the app is now in the foreground. It is
						// sent after every settled check, even when the state did not change.
						phoneMgr.notifyMessage(GlobalMsgID.PHONE_APP_RUN_SCENE_CHANGE, !StatusMgr.this.isLastBgRun, false);
					}
				}
			});
		} catch (Exception e) {
			// Only a failure to start the task is caught here; exceptions thrown inside vrun are
			// not.
			VLog.e(TAG, e);
		}
	}

	public boolean isBgRunning() {
		// Checks this package's process; visible importance counts as foreground.
		return isBgRun(false, null);
	}

	public boolean isProcessBgRunning() {
		// Stricter check: any importance other than foreground counts as background.
		return isBgRun(true, null);
	}

	public boolean isProcessBgRunning(String pName) {
		// An empty name returns false instead of falling back to this package the way isBgRun
		// does.
		if (StringUtils.isEmpty(pName)) {
			return false;
		}
		return isBgRun(true, pName);
	}

	/**
	 * Checks only for an exact process-name match. An empty name, or a null or empty process list,
	 * gives false.
	 */
	public boolean isProcessLive(String pName) {
		if (StringUtils.isEmpty(pName)) {
			return false;
		}
		List<RunningAppProcessInfo> processes = activityMgr.getRunningAppProcesses();
		if (null == processes || processes.isEmpty()) {
			return false;
		}
		for (RunningAppProcessInfo process : processes) {
			if (process.processName.equals(pName)) {
				return true;
			}
		}
		return false;
	}

	private boolean isBgRun(boolean isProcessBg, String pName) {
		boolean isBg = false;
		// A null or empty name falls back to this app's package name.
		if(StringUtils.isEmpty(pName)){
			pName = context.getPackageName();
		}
		List<RunningAppProcessInfo> processes = activityMgr.getRunningAppProcesses();
		if (null == processes || processes.isEmpty()) {
			// With no process list the answer is false, and the keyguard is not consulted.
			return isBg;
		}
		for (RunningAppProcessInfo process : processes) {
			if (process.processName.equals(pName)) {
				if(isProcessBg){
					isBg = RunningAppProcessInfo.IMPORTANCE_FOREGROUND != process.importance;
				} else {
					isBg = RunningAppProcessInfo.IMPORTANCE_FOREGROUND != process.importance
							&& RunningAppProcessInfo.IMPORTANCE_VISIBLE != process.importance;
				}
				boolean lockingScreen = keyguardMgr.inKeyguardRestrictedInputMode();
				VLog.i(TAG, "process.importance: " + process.importance + "  RestrictedInputMode: " + lockingScreen);
				// A locked keyguard makes the process count as background even at foreground
				// importance. Example: importance FOREGROUND with the keyguard locked returns
				// true.
				return isBg || lockingScreen ;
			}
		}
		// Finding no process with that name also returns false.
		return isBg;
	}
}
