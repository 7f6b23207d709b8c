/*
 * Relaunches the app's entry activity and then ends the current process. Starting the service
 * makes onCreate post, after 100 ms, a call to the static reboot that builds and starts the launch
 * intent, then stops the service. onDestroy then posts System.exit(0) a second later, so the
 * process ends after the new activity was requested. The static reboot picks the first splash
 * activity that resolves, falls back to the home screen, and copies the given arguments into the
 * intent as extras.
 */
package com.bririrex.app.ui.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import com.bririrex.app.sdk.utils.VLog;

import java.io.Serializable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RebootService extends Service {

	/**
	 * Created in onCreate on the thread running it, the main thread for a service; onDestroy posts
	 * to it again, so onCreate must have run first.
	 */
	Handler rebootHandler;

	public static void startRebootService(Context context) {
		if (context == null) {
			return;
		}
		Intent it = new Intent(context, RebootService.class);
		context.startService(it);
	}

	public static void stopRebootService(Context context) {
		if (context == null) {
			return;
		}
		Intent it = new Intent(context, RebootService.class);
		context.stopService(it);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		rebootHandler = new Handler();
		rebootHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reboot();
				stopSelf();
			}
		}, 100);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The one-second delay gives the startActivity call made just before stopSelf time to
		// reach the system; exiting at once could end the process first.
		rebootHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.exit(0);
			}
		}, 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * True when the package manager finds an activity for the intent with no flags; each candidate
	 * splash component is checked this way.
	 */
	private static boolean isResolveActivity(Context context, Intent intent){
		return context.getPackageManager().resolveActivity(intent, 0) != null;
	}

	public static void reboot(Context context, Map<String, Object> args) {
		Intent rebootIntent = new Intent(Intent.ACTION_MAIN);

		rebootIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		rebootIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rebootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// 启动Activity ComponentName
		String packageName = context.getPackageName();
		ComponentName componentNameDefSplash =
				new ComponentName(packageName,
						"com.bririrex.app.ui.activity.SplashDefaultActivity");
		ComponentName componentNameIconSplash =
				new ComponentName(packageName,
						"com.bririrex.app.ui.activity.SplashUpdateIconActivity");
		// Only an explicitly ENABLED state selects the default splash; a component left in its
		// manifest default state reports COMPONENT_ENABLED_STATE_DEFAULT, so it goes to the
		// icon-update splash.
		if(context.getPackageManager().getComponentEnabledSetting(componentNameDefSplash) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
			rebootIntent.setComponent(componentNameDefSplash);
		}else{
			rebootIntent.setComponent(componentNameIconSplash);
		}
		// Fallback order: icon splash, then default splash, then SplashActivity, then home;
		// starting from the default splash it goes straight to SplashActivity, then home.
		if(!isResolveActivity(context, rebootIntent)){
			VLog.e("RebootService", "componentName = " +
					rebootIntent.getComponent().getClassName() + " not found");
			ComponentName componentNameOldSplash =
					new ComponentName(packageName,
							"com.bririrex.app.ui.activity.SplashActivity");
			if(rebootIntent.getComponent().getClassName()
					.equals("com.bririrex.app.ui.activity.SplashUpdateIconActivity")){
				rebootIntent.setComponent(componentNameDefSplash);
				if(!isResolveActivity(context, rebootIntent)){
					VLog.e("RebootService", "componentName = " +
							rebootIntent.getComponent().getClassName() + " not found");
					rebootIntent.setComponent(componentNameOldSplash);
					if(!isResolveActivity(context, rebootIntent)){
						VLog.e("RebootService", "componentName = " +
								rebootIntent.getComponent().getClassName() + "not found, exit app");
						// When no splash resolves, the component is cleared, the flags are reset to
						// NEW_TASK and CLEAR_TOP, and the launcher category is replaced by home, so
						// the home screen opens instead.
						rebootIntent.setComponent(null);
						rebootIntent.setAction(Intent.ACTION_MAIN);
						rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						rebootIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
						rebootIntent.addCategory(Intent.CATEGORY_HOME);
					}
				}
			}else{
				rebootIntent.setComponent(componentNameOldSplash);
				if(!isResolveActivity(context, rebootIntent)){
					VLog.e("RebootService", "componentName = " +
							rebootIntent.getComponent().getClassName() + " not found, exit app");
					rebootIntent.setComponent(null);
					rebootIntent.setAction(Intent.ACTION_MAIN);
					rebootIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					rebootIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
					rebootIntent.addCategory(Intent.CATEGORY_HOME);
				}
			}
		}

		// Branch order decides the extra type: Integer, String and the other listed types are
		// matched before Serializable, so they stay typed extras. A Float such as 1.5f falls
		// through to Serializable and must be read with getSerializableExtra. Null values and
		// types matching none are skipped.
		if (args != null) {
			Set<Entry<String, Object>> entryset = args.entrySet();
			for (Entry<String, Object> entry : entryset) {
				Object obj = entry.getValue();
				if (obj instanceof Integer) {
					rebootIntent.putExtra(entry.getKey(), (Integer) obj);
				} else if (obj instanceof Short) {
					rebootIntent.putExtra(entry.getKey(), (Short) obj);
				} else if (obj instanceof Long) {
					rebootIntent.putExtra(entry.getKey(), (Long) obj);
				} else if (obj instanceof Byte) {
					rebootIntent.putExtra(entry.getKey(), (Byte) obj);
				} else if (obj instanceof Boolean) {
					rebootIntent.putExtra(entry.getKey(), (Boolean) obj);
				} else if (obj instanceof String) {
					rebootIntent.putExtra(entry.getKey(), (String) obj);
				} else if (obj instanceof Parcelable) {
					rebootIntent.putExtra(entry.getKey(), (Parcelable) obj);
				} else if (obj instanceof Parcelable) {
					rebootIntent.putExtra(entry.getKey(), (Parcelable) obj);
				} else if (obj instanceof Serializable) {
					rebootIntent.putExtra(entry.getKey(), (Serializable) obj);
				}
			}
		}
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
		// kept on every path, including the home fallback that resets the flags.
		context.startActivity(rebootIntent);
	}

	/**
	 * Restarts with this service as the context and no extras.
	 */
	private void reboot() {
		reboot(this,null);
		stopSelf();
	}
}
