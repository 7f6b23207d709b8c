/*
 * Gates actions behind a logged-in user. checkLogonAndDoSomething runs the callback at once when a
 * session exists. Otherwise it shows a toast, opens LogonActivity and parks the callback in a
 * static map under a key built from the activity. That key travels in the intent extra, so its
 * receiver can later pass it to onLogonDo, which removes the callback and fires it with true, or
 * to onLogonCancel, which only drops it.
 */
package com.bririrex.app.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.activity.LogonActivity;

import java.util.HashMap;

/**
 * Description: 和平台服务操作有关联的UI组件
 * 
 */
public class ServerUiUtils {

	// 此静态容器会导致所持有的对象被引用，导致对象无法被回收
	private static final HashMap<String, OnLogonCallback> callbackHashMap = new HashMap<String, OnLogonCallback>();

	/** 登录回调接口 */
	public static abstract class OnLogonCallback {
		/**
		 * 已登录/登录之后 do someThing
		 * 
		 * @param fromPop
		 *            通过弹出登录界面登录
		 */
		public abstract void onLogon(boolean fromPop);

	}

	/**
	 * 需登录才能执行的操作
	 * 
	 * @param activity
	 * @param callback
	 *            已登录/登录之后 执行
	 * @return 是否已登录，如true则需要执行的操作可以直接执行，否则 弹出登录界面
	 */
	public static boolean checkLogonAndDoSomething(final Activity activity, final OnLogonCallback callback) {
		// A null activity returns false with no login prompt and no callback.
		if(null==activity){
			return false;
		}
		// Clearing on every call keeps at most one pending callback. An earlier unfinished login
		// request loses its callback even when this call finds the user already logged in.
		callbackHashMap.clear();
		if (AppLib.getInstance().userMgr.isLogon()) {
			if (callback != null) {
				callback.onLogon(false);
			}
			return true;
		}
		VToast.makeShort(R.string.user_need_logon);
		Intent intent = new Intent(activity, LogonActivity.class);
		// SINGLE_TOP keeps a second login screen from being stacked when one is already on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (callback != null) {
			String logonCallBackKey = generateKey(activity);
			callbackHashMap.put(logonCallBackKey, callback);
			intent.putExtra("extras_login_call_back_key", logonCallBackKey);
		}
		activity.startActivity(intent);
		return false;
	}

	private static String generateKey(final Activity activity) {
		// Class name plus hashCode(), such as "com.x.MainActivity_1234", so the same instance
		// always rebuilds the same key; removeOnLogonCallback relies on this.
		return activity.getClass().getName() + "_" + activity.hashCode();
	}

	/**
	 * 未登录
	 */
	public static void onLogonCancel(String logonCallBackKey) {
		if (logonCallBackKey == null) {
			return;
		}
		callbackHashMap.remove(logonCallBackKey);
	}

	/**
	 * 登陆成功
	 * 
	 */
	public static void onLogonDo(String logonCallBackKey) {
		if (logonCallBackKey == null) {
			return;
		}
		final OnLogonCallback callback = callbackHashMap.remove(logonCallBackKey);
		if (callback != null) {
			callback.onLogon(true);
		}
	}

	public static void removeOnLogonCallback(Activity activity) {
		onLogonCancel(generateKey(activity));
	}
}
