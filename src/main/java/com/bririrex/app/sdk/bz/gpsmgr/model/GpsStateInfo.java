/*
 * Holds the GPS state code the device reports; only state 2 counts as a successful fix.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * 描述: GPS状态信息
 */
public class GpsStateInfo{
	/**
	 * GPS状态，2为定位成功
	 */
	public int state = 0;

	/**
	 * 是否定位成功
	 */
	public boolean isOk() {
		return state == 2;
	}

	public GpsStateInfo() {

	}

	public GpsStateInfo(int state) {
		this.state = state;
	}
}
