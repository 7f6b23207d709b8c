/*
 * Callback contract for a network connection attempt, carrying a uCode value through getUCode and
 * setUCode. Subclasses answer the pre-connect and connecting stages with booleans and receive
 * exception codes and the final result.
 */
package com.bririrex.app.sdk.bz.phone;

import com.bririrex.app.sdk.UCode;

/**
 * 网络连接回调api
 */
public abstract class NetworkConnectListener implements UCode {

	private int uCode;

	public int getUCode() {
		return uCode;
	}

	public void setUCode(int uCode) {
		this.uCode = uCode;
	}

	/**
	 * 首次执行连接操作时回调
	 */
	public abstract boolean onPreConn(boolean isNetworkOk, boolean isWifiConnected);

	public abstract boolean onConnecting();

	/**
	 * 异常回调
	 */
	public abstract void onException(int codeEx);

	/**
	 * 连接结果回调
	 */
	public abstract void onConnectResult(boolean result, boolean isCameraNetwork);

}
