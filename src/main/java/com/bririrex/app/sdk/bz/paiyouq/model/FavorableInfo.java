package com.bririrex.app.sdk.bz.paiyouq.model;

public class FavorableInfo {
	/**
	 * Id of the coupon.
	 */
	public long id;     // 优惠券id  
	public int type;       // 优惠方式
	public int  code;
	public long rule;      // 使用规则
	public int isUse;      // 优惠券是否可以使用
	public long fromDate;  // 优惠券领取时间
	public String des;     // 活动描述
}
