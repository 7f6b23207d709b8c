/*
 * Holds a device record as bound in the user's cloud and decides whether a local copy differs
 * enough to be uploaded.
 */
package com.bririrex.app.sdk.bz.vod.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 绑定到用户云端的设备信息
 */
public class CloudDevice {
	public String uuid;
	public String deviceName;
	public int devType;
	public String model;
	public String version;
	public String sn;
	public String macAddr;
	public String ipAddrStr;
	public String ssid;
	public String bssid;
	public String wifiPwd;
	/** 云端cid */
	public String cid;
	/** sim卡iccid */
	public String iccid;
	public long lastUseDate;
	public int runTime;
	public long testDate;
	public String orderNum;
	public String pushId;
	public String location;
	/** 是否关联（1 是 0 否） */
	public int isOpenSl;

	/**
	 * 没有uuid的设备不上传
	 */
	@JsonIgnore
	public boolean isInvalidData() {
		// @JsonIgnore keeps Jackson from turning this boolean method into an invalidData property
		// when the object is serialized.
		return TextUtils.isEmpty(uuid);
	}

	/**
	 * 本地设备的信息与云端（this）不同时需要上传
	 */
	public boolean isNedUpToServer(CloudDevice local) {
		if (local == null) {
			return false;
		}
		// Only devType and the eleven string fields below are compared. uuid, the dates, runTime,
		// orderNum, pushId, location and isOpenSl never cause an upload, and neither does a null
		// local copy.
		return devType != local.devType
				|| !same(deviceName, local.deviceName)
				|| !same(model, local.model)
				|| !same(version, local.version)
				|| !same(sn, local.sn)
				|| !same(macAddr, local.macAddr)
				|| !same(ipAddrStr, local.ipAddrStr)
				|| !same(ssid, local.ssid)
				|| !same(bssid, local.bssid)
				|| !same(wifiPwd, local.wifiPwd)
				|| !same(cid, local.cid)
				|| !same(iccid, local.iccid);
	}

	/** null and "" count as the same */
	private static boolean same(String a, String b) {
		// For example, same(null, "") is true, while same("a", null) and same("a", "A") are false.
		if (TextUtils.isEmpty(a)) {
			return TextUtils.isEmpty(b);
		}
		return a.equals(b);
	}
}
