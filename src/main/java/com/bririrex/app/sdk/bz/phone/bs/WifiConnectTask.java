/*
 * Runs one Wi-Fi connection attempt for a device on a worker thread and delivers the result on the
 * global handler. vrun stores connectWifi's code in resultCode, onFinish2 posts a runnable that
 * hands that code to reportResult, and reportResult drives the NetworkConnectListener and tells
 * NetworkMgr when the network is usable. connectWifi polls every 500 ms and checks
 * connectListener.onConnecting before each wait, returning the cancel code as soon as that returns
 * true.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.net.NetworkInfo;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.UCode;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

class WifiConnectTask extends VRunnable {
	final NetworkMgr networkMgr;
	final Device device;
	final NetworkConnectListener connectListener;
	final long timeoutMillis;
	/**
	 * Written by vrun on the worker thread and read by the posted runnables.
	 */
	int resultCode;

	WifiConnectTask(NetworkMgr networkMgr, String taskName, NetworkConnectListener connectListener, Device device, long timeoutMillis) {
		super(taskName);
		this.networkMgr = networkMgr;
		this.connectListener = connectListener;
		this.device = device;
		this.timeoutMillis = timeoutMillis;
	}

	@Override
	public void vrun() {
		resultCode = connectWifi();
	}

	@Override
	protected void onFinish2() {
		try {
			// If posting throws, one retry follows after 100 ms; if that also throws, the result
			// is never reported.
			AppLib.getInstance().globalHandler.post(new NotifyResultRunnable(this));
		} catch (Exception e) {
			TimeUtils.sleep(100);
			try {
				AppLib.getInstance().globalHandler.post(new RetryNotifyRunnable(this));
			} catch (Exception e2) {
			}
		}
	}

	int connectWifi() {
		try {
			int connTewTime = 0; // 尝试加入热点的计数(每5次弱连接一次)
			if (!networkMgr.wifiMgr.isWifiEnabled()) {
				// Waits up to 10 s for Wi-Fi to turn on, polling every 500 ms.
				long startTime = System.currentTimeMillis();
				networkMgr.wifiHandler.openWifi();
				while (true) {
					if (connectListener.onConnecting()) {
						return UCode.NET_WIFI_CANCEL_CONN;
					}
					if (networkMgr.wifiMgr.isWifiEnabled()) {
						break;
					}
					TimeUtils.sleep(500);
					if (System.currentTimeMillis() - startTime >= 10000L) {
						break;
					}
				}
			}
			if (connectListener.onConnecting()) {
				return UCode.NET_WIFI_CANCEL_CONN;
			}
			// Re-checked because the wait loop also exits on its 10 s timeout.
			if (!networkMgr.wifiMgr.isWifiEnabled()) {
				VLog.v("NetworkMgr", "wait wifi enable failed.");
				return UCode.NET_WIFI_CANNOT_OPEN;
			}
			// devType 2 为互联网设备
			if (device.devType == 2) {
				if (networkMgr.wifiHandler.isInternetWifiOK()) {
					return UCode.NET_WIFI_OK;
				}
				// For devType 2 no specific SSID is joined; the earlier network is restored and
				// the loop below waits for internet Wi-Fi.
				networkMgr.restoreOriginalNetwork(true);
			} else {
				// 先判断当前网络是否已连接好了wifi
				if (networkMgr.wifiHandler.isCameraWifiOK(device.bssid, device.ssid, device.ipAddrStr)) {
					return UCode.NET_WIFI_OK;
				} else {
					networkMgr.wifiHandler.connectToWifi(device.ssid, device.wifiPwd, 3);
				}
			}

			// 开始尝试加入热点
			long createTime = System.currentTimeMillis();
			while (true) {
				// This check comes first, so a timeoutMillis of 0 skips polling and goes straight
				// to diagnosis.
				if ((System.currentTimeMillis() - createTime) >= timeoutMillis) {
					break;
				}
				if (connectListener.onConnecting()) {
					return UCode.NET_WIFI_CANCEL_CONN;
				}

				connTewTime++;
				VLog.v("NetworkMgr", "app wifi don't connected, wait " + (System.currentTimeMillis() - createTime));
				if (device.devType == 2) {
					if (networkMgr.wifiHandler.isInternetWifiOK()) {
						return UCode.NET_WIFI_OK;
					}
				} else {
					// Every fifth pass (5, 10, and so on) issues a weak connect to the SSID again.
					if (connTewTime % 5 == 0) {
						networkMgr.wifiHandler.weakConnToWifi(device.ssid);
					}
					boolean chkResult = networkMgr.wifiHandler.isConnectSSIDChecked(device.ssid);
					if (chkResult) {
						// INFO 连接上了 wifi，但是没有获取到 ip
					} else {
						// If the SSID is still not joined on the ninth pass, after about 4 s of
						// waits, polling stops early.
						if (connTewTime > 8)
							break;
					}

					if (networkMgr.wifiHandler.isCameraWifiOK(device.bssid, device.ssid, device.ipAddrStr)) {
						return UCode.NET_WIFI_OK;
					}
				}
				TimeUtils.sleep(500);
			}

			// Once polling fails, the cause is chosen in this order: SSID not nearby,
			// last-connection detail equal to 3, IP still being obtained, still authenticating,
			// and otherwise timeout.
			if (!networkMgr.wifiHandler.isNearby(device.ssid)) {
				return UCode.NET_WIFI_NOT_FIND;
			}

			if (3 == networkMgr.wifiHandler.getWifiLastConnDetailsBySsid(device.ssid)) {
				return UCode.NET_WIFI_PWD_ERROR;
			}

			if (NetworkInfo.DetailedState.OBTAINING_IPADDR == networkMgr.curWifiState) {
				return UCode.NET_WIFI_OBTAIN_ADDRESS;
			}

			if (NetworkInfo.DetailedState.AUTHENTICATING == networkMgr.curWifiState) {
				return UCode.NET_WIFI_AUTHENTICATION_ERROR;
			}
			return UCode.NET_WIFI_TIMEOUT;
		} catch (Exception e) {
			VLog.e("NetworkMgr", "connect wifi exception.", e);
			// Any exception maps to NET_WIFI_UNKNOWN, so a result is still reported.
			return UCode.NET_WIFI_UNKNOWN;
		}
	}

	void reportResult(int resultCode) {
		// Any code other than NET_WIFI_OK is treated as a failure and passed to onException.
		boolean isCancelled = UCode.NET_WIFI_OK != resultCode;
		boolean connected = !isCancelled;
		try {
			connectListener.setUCode(resultCode);
			if (isCancelled) {
				connectListener.onException(connectListener.getUCode());
			}
			// For devType 2, a failure still counts as connected when internet Wi-Fi or mobile
			// data is up.
			if (isCancelled && device.devType == 2) {
				if (networkMgr.wifiHandler.isInternetWifiOK()) {
					connected = true;
				} else {
					if (networkMgr.isMobileNetworkConnected()) {
						connected = true;
					}
				}
			}
			VLog.i("NetworkMgr", device.ssid + " is connected?" + connected + " errcode:" + resultCode);
			// The second argument is true when the device is connected or any Wi-Fi connection
			// exists.
			connectListener.onConnectResult(connected, connected || networkMgr.wifiHandler.isWifiConnected());
		} catch (Exception e) {
			VLog.e("NetworkMgr", "");
		} finally {
			// This runs in finally, so a connected result reaches NetworkMgr even if a listener
			// call throws.
			if (connected) {
				networkMgr.notifyCameraNetworkOk(true, device);
			}
		}
	}

}
