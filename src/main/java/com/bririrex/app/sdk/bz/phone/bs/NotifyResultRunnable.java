/*
 * Posted to the global handler to pass a finished WifiConnectTask's stored result code to its
 * reportResult.
 */
package com.bririrex.app.sdk.bz.phone.bs;

/**
 * 通知连接结果
 */
class NotifyResultRunnable implements Runnable {
	final WifiConnectTask task;

	NotifyResultRunnable(WifiConnectTask wifiConnectTask) {
		this.task = wifiConnectTask;
	}

	@Override
	public void run() {
		task.reportResult(task.resultCode);
	}
}
