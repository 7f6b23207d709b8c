/*
 * Links one device uuid to the user id and nickname it was granted to; both constructors leave id
 * at 0, to be filled separately.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 设备被授权给的用户
 */
public class DevUserAuthorityModel {
	/** 本地数据库id */
	public int id;
	public String devUuid;
	public long userId;
	public String nickName;

	public DevUserAuthorityModel() {
	}

	public DevUserAuthorityModel(String devUuid, long userId, String nickName) {
		this.devUuid = devUuid;
		this.userId = userId;
		this.nickName = nickName;
	}

	@Override
	public String toString() {
		return "DevUserAuthorityModel{id=" + id + ", devUuid='" + devUuid + "', userId=" + userId + ", nickName='"
				+ nickName + "'}";
	}
}
