/*
 * Holds one month's flow-history entry for display: base, increment, activity and free rate plans
 * with total and used flow; it has no logic, and callers fill its public fields.
 */
package com.bririrex.app.sdk.bz.vod.model;

import java.util.ArrayList;
import java.util.List;

/** 历史流量信息查询套餐信息*/
public class SimHisFlowRecordPlan {
	public SimRatePlan mainRateplan;   //基础资费
	public List<SimRatePlan> incrementRateplans = new ArrayList<SimRatePlan>();  //非基础资费
	public List<SimRatePlan> incrementRateplans4Ucpaas = new ArrayList<SimRatePlan>(); //非基础资费
	public double totalFlow;
	public SimRatePlan activiRateplan;
	public double usedFlow;
	public SimRatePlan freeRateplan;
	public String month;
	public String dateRange;
	public boolean isShowingIncrementRateplans;
	public SimHisFlowRecordPlan() {
		
	}

}
