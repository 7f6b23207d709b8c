/*
 * Records one bought data plan with its validity window, SIM card and rate plan.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 已购买的流量套餐
 * <p>
 * Natural order is by effective date, earliest first.
 */
public class BoughtRatePlan implements Comparable<BoughtRatePlan> {
	/** 生效时间 */
	private long effectiveDate;
	/** 到期时间 */
	private long expiryDate;
	/** 所属sim卡 */
	private SimCardParamInfo simInfo = new SimCardParamInfo();
	/** 套餐资费 */
	private SimRatePlan simRatePlan = new SimRatePlan();

	public BoughtRatePlan() {
	}

	/**
	 * 是否是当前正在生效的套餐
	 */
	public boolean isCurMonthPlan() {
		long now = System.currentTimeMillis();
		// Both ends are inclusive, and the dates must be epoch milliseconds like
		// currentTimeMillis. With effectiveDate 1000 and expiryDate 2000, a now of 2000 still
		// counts as current.
		return effectiveDate <= now && now <= expiryDate;
	}

	public long getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(long effectiveDate) {
		this.effectiveDate = effectiveDate;
	}

	public long getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(long expiryDate) {
		this.expiryDate = expiryDate;
	}

	public SimCardParamInfo getSimInfo() {
		return simInfo;
	}

	public void setSimInfo(SimCardParamInfo simInfo) {
		this.simInfo = simInfo;
	}

	public SimRatePlan getSimRatePlan() {
		return simRatePlan;
	}

	public void setSimRatePlan(SimRatePlan simRatePlan) {
		this.simRatePlan = simRatePlan;
	}

	@Override
	public int compareTo(BoughtRatePlan another) {
		// Uses < and > rather than subtraction, so two far-apart longs cannot overflow into the
		// wrong sign. Equal effective dates give 0 whatever the expiry.
		if (effectiveDate < another.effectiveDate) {
			return -1;
		} else if (effectiveDate > another.effectiveDate) {
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		// simRatePlan may be set to null through its setter, so it is checked before its type is
		// read.
		return "BoughtRatePlan{effectiveDate=" + effectiveDate + ", expiryDate=" + expiryDate + ", type="
				+ (simRatePlan == null ? null : simRatePlan.getRatePlanType()) + "}";
	}
}
