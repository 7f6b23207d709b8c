/*
 * Describes one purchasable data package as a serializable bean: name, prices in the smallest
 * currency unit, flow in megabytes, region, effect type, duration in days, priority, type and
 * purchase time. Identity rests on id alone: equals and hashCode ignore every other field, so two
 * plans with the same id match in sets and maps even if their contents differ. Natural order sorts
 * by included flow, smallest first, with a missing flow ranked lowest.
 */
package com.bririrex.app.sdk.bz.vod.model;

import java.io.Serializable;

/**
 * 流量包资费
 * 
 */
public class SimRatePlan implements Serializable , Comparable<SimRatePlan>{
	private static final long serialVersionUID = 1L;

	/**
	 * 月套餐类型
	 */
	public static final int MONTHLY_RATE = 1;
	/**
	 * 活动套餐类型
	 */
	public static final int ACTIVITY_RATE = 3;
	/**
	 * 增值资费
	 */
	public static final int INCREMENT_RATE = 2;
	
	/**
	 * 赠送基础资费 
	 */
	public static final int FREE_RATE = 0;
	
	/**
	 * 变更资费
	 */
	public static final String CHANGE_RATE = "4";
	
	public static final int UCPAAS_RATE = 4;

	/**中国大陆全境**/
	public static final int REGION_COUNTRY = 0;
	/**中国大陆全境+指定国家（地区）**/
	public static final int REGION_PROVINCE = 1;
	/**全球可用**/
	public static final int REGION_WORLD = 2;
	
	/**资费类型:包月购买*/
	public static final int MONTH_RATE_FOR_BUY = 1;
	
	/**
	 * 顺延，即将过期的套餐在本套餐到期之后生效
	 */
	public static final int EFFECT_TYPE_ORDER = 0;
	
	/**
	 * 24小时生效，由购买时间累计开始，到结束时使用完的流量作废
	 */
	public static final int EFFECT_TYPE_24HOUR = 1;
	
	/**
	 * 立即生效，套餐开始时即就生效
	 */
	public static final int EFFECT_TYPE_IMMEDIATELY = 2;
	
	/**
	 * Sole key for equals and hashCode.
	 */
	public int id;                   //流量包id  
	/** 套餐名称：如200M定向流量包 **/
	private String ratePlanName;
	/** 套餐售价（单位：分） */
	private Double ratePlanPrice;
	
	/** 套餐生效地区 */	
	private int region;
	
	/** 流量叠加到月流量包 */	
	private Double mergeFlow;
	
	/** 套餐生效方式0，顺延，即将过期的套餐在本套餐到期之后生效1，24小时生效，由购买时间累计开始，到结束时使用完的流量作废2，立即生效，套餐开始时即就生效  */	
	private int effectType;
	
	/** 套餐生效时长（单位：天），自生效开始计算时长 */	
	private int duration;
	
	/** 叠地优先级 */	
	private int priority;
	
	/** 套餐原始价格（单位：分） */	
	private Double ratePlanOriginPrice;
	
	/** 套餐包含流量（单位：M） */	
	private Double ratePlanFlow;
	
	/** 折扣优惠（优惠在售价中已经有表现*/	
	public double ratePlanDiscount = 0;
	
	/** 资费类型 */	
	private int ratePlanType;
	
	/** 购买时间 */
	private long prunchaseTime;
	
	/** 套餐code */
	private String ratePlanCode;
	
	public SimRatePlan() {
	}
	
	/**
	 * Like the constructor below, this leaves id at 0, so plans built this way are all equal under
	 * equals and share one hash code until setId is called.
	 */
	public SimRatePlan(int ratePlanType) {
		this.ratePlanType = ratePlanType;
	}
	
	public SimRatePlan(Double ratePlanFlow, String ratePlanName) {
		this.ratePlanName = ratePlanName;
		this.ratePlanFlow = ratePlanFlow;
	}
	
	/**
	 * Compares class and id only, so a subclass instance never equals a base instance with the
	 * same id.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SimRatePlan that = (SimRatePlan) o;
		if (id != that.id)
			return false;
		
		return true;
	}

	public int getDuration() {
		return duration;
	}
	
	public int getEffectType() {
		return effectType;
	}
	
	public int getId() {
		return id;
	}
	
	public Double getMergeFlow() {
		return mergeFlow;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public long getPrunchaseTime() {
		return prunchaseTime;
	}
	
	public String getRatePlanCode() {
		return ratePlanCode;
	}
	
	public Double getRatePlanFlow() {
		return ratePlanFlow;
	}
	
	public String getRatePlanName() {
		return ratePlanName;
	}

	
	public Double getRatePlanOriginPrice() {
		return ratePlanOriginPrice;
	}
	
	/**
	 * Returns a primitive, unboxing the Double field, so it needs a price set first; an unset
	 * price throws NullPointerException.
	 */
	public double getRatePlanPrice() {
		return ratePlanPrice;
	}
	
	public int getRatePlanType() {
		return ratePlanType;
	}
	
	public int getRegion() {
		return region;
	}
	
	/**
	 * Uses the id directly, consistent with equals.
	 */
	@Override
	public int hashCode() {
		return id;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setEffectType(int effectType) {
		this.effectType = effectType;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setMergeFlow(Double mergeFlow) {
		this.mergeFlow = mergeFlow;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void setPrunchaseTime(long prunchaseTime) {
		this.prunchaseTime = prunchaseTime;
	}
	
	public void setRatePlanCode(String ratePlanCode) {
		this.ratePlanCode = ratePlanCode;
	}
	
	public void setRatePlanFlow(Double ratePlanFlow) {
		this.ratePlanFlow = ratePlanFlow;
	}
	
	public void setRatePlanName(String ratePlanName) {
		this.ratePlanName = ratePlanName;
	}
	
	public void setRatePlanOriginPrice(Double ratePlanOriginPrice) {
		this.ratePlanOriginPrice = ratePlanOriginPrice;
	}
	
	public void setRatePlanPrice(Double ratePlanPrice) {
		this.ratePlanPrice = ratePlanPrice;
	}
	
	public void setRatePlanType(int ratePlanType) {
		this.ratePlanType = ratePlanType;
	}
	
	public void setRegion(int region) {
		this.region = region;
	}

	@Override
	public String toString() {
		return "SimRatePlan{" +
				"id=" + id +
				", ratePlanName='" + ratePlanName + '\'' +
				", ratePlanPrice=" + ratePlanPrice +
				", region=" + region +
				", mergeFlow=" + mergeFlow +
				", effectType=" + effectType +
				", duration=" + duration +
				", priority=" + priority +
				", ratePlanOriginPrice=" + ratePlanOriginPrice +
				", ratePlanFlow=" + ratePlanFlow +
				", ratePlanDiscount=" + ratePlanDiscount +
				", ratePlanType=" + ratePlanType +
				", prunchaseTime=" + prunchaseTime +
				", ratePlanCode=" + ratePlanCode +
				'}';
	}

	/**
	 * Orders by ratePlanFlow ascending, for example flows 500, null and 100 sort as null, 100,
	 * 500. It is not consistent with equals, so two plans with equal flow but different ids
	 * compare as 0.
	 */
	@Override
	public int compareTo(SimRatePlan another) {
			Double otherFlow = another.getRatePlanFlow();
			if(ratePlanFlow == null || otherFlow == null){
				// With at least one null: both null compare equal, and a null flow ranks below a
				// set one.
				return ratePlanFlow == otherFlow ? 0 : (ratePlanFlow == null ? -1 : 1);
			}
			if(ratePlanFlow<another.getRatePlanFlow()){
				return -1;
			}else if(ratePlanFlow>another.getRatePlanFlow()){
				return 1;
			}else {
				return 0;
			}
	}
}
