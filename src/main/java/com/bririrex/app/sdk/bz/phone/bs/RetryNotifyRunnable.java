/*
 * Does the same job as NotifyResultRunnable; WifiConnectTask posts it when the first post throws.
 */
package com.bririrex.app.sdk.bz.phone.bs;

class RetryNotifyRunnable implements Runnable {
	final WifiConnectTask task;

	RetryNotifyRunnable(WifiConnectTask wifiConnectTask) {
		this.task = wifiConnectTask;
	}

	@Override
	public void run() {
		task.reportResult(task.resultCode);
	}
}
