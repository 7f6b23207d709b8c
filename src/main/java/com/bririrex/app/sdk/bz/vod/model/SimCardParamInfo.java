/*
 * Holds the state of one device's SIM card and its data plans, with fields filled in by callers
 * and read back through predicate methods. The plan lists are loaded by queryRatePlanFromDatabase,
 * which asks the app's rate-plan DAO for the card's ICCID, so simCcid must be set before that
 * call; the constructor's own call runs while simCcid is still null and only empties the lists.
 * Most predicates combine lifeState with assistantflag or simCardType, and the flow checks read
 * dataRemainTraffic, all in megabytes. Static helpers format megabyte values as strings for
 * display.
 */
package com.bririrex.app.sdk.bz.vod.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.VLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SimCardParamInfo {
	private static final String TAG = "SimCardParamInfo";
	/**
	 * Megabytes per gigabyte; the formatters switch to a G suffix at this value and divide by it,
	 * so 1536 shows as 1.50G.
	 */
	public final static double ONE_GB_FLOW =  1024.0;	//对应 1G流量
	/**
	 * Remaining-flow floor in megabytes used by isFlowAlarm, independent of dateAlarmThreashold.
	 */
	public final static double DATA_REMAIN_ALARM =  50.00;	//对应 50M 警告值
	public int plugstatus = 1;//1 在线  0 离线
	public int planStatus = PLAN_STATUS_FLOW_NORMAL;//0 已过期   1 流量用完   2 流量正常,可以使用
	public double dataUsedThisMonth;
	public int simSupport;
	public String simCcid;
	public String lifeState;
	public long expiryDate;   //卡到期日期
	public long lastModifyDate;
	public long tempModifyDate; //临时存储最近修改时间
	public boolean hasSimMsg;
	public boolean isUserClickSimEnableTip = false; //用户是否点过“先启用sim卡” 提示
	public int assistantflag;   //停机类型
	public int simNetworkState;
	public double dataTotalTraffic; //总流量
	public double dataUsedTraffic;//已用流量
	public double dataRemainTraffic; //剩余流量
	/**
	 * Second alarm bound in isFlowAlarm; at the default of -1 it only fires once remaining flow is
	 * -1 or below, so the 50M floor decides until a caller raises it.
	 */
	public double dateAlarmThreashold = -1; //剩余日期阈值
	public double flowAlarmThreshold = 0.10;//流量预警百分比
	/**
	 * Plans not flagged as belonging to the current month; rebuilt and sorted by
	 * queryRatePlanFromDatabase, and also scanned by getLastBoughtRatePlanCal.
	 */
	public List<BoughtRatePlan> boughtRatePlans = new ArrayList<BoughtRatePlan>();
	/**
	 * Plans flagged as current-month plans; isMainPalnInCurMonth looks only here.
	 */
	public List<BoughtRatePlan> curMonthPlans = new ArrayList<BoughtRatePlan>();
	public double LimitBuyMaxFlow;
	public double freeRatePlan = 300;
	public int freeMonths = 0;
	public int freeDays = 0;
	public int ratePlanType;//资费类型
	public static int RATE_PLAN_TYPE_MONTHS=9;//月套餐
	public static int RATE_PLAN_TYPE_DAYS=4;//明细流量包
	
	/**
	 * Defaults to 1, so isUcpaasCustomSimCard and isCustomSimCard report true until a caller sets
	 * another type.
	 */
	public int simCardType = 1; //默认卡类型为 SIM_TYPE_UCPAAS_CUSTOM
	public final static int SIM_TYPE_BELTETIX_CUSTOM = 0; //自定义类型sim卡
	public final static int SIM_TYPE_UCPAAS_CUSTOM = 1; //自定义卡类型
	public final static int SIM_TYPE_COMMON = 2;//通用类型sim卡
	public static final int SIM_TYPE_UCPAAS_CUSTOM_NEW = 3; //自定义新卡类型
	
	/** 可以使用,当流量用完的时候 */
	public final static int PLAN_STATUS_FLOW_FINISH = 1;
	/** 可以使用,流量是正常的 */
	public final static int PLAN_STATUS_FLOW_NORMAL = 2;
	/** 已过期*/
	public final static int PLAN_STATUS_OVERDUE  = 0;
	/** 不支持sim卡 */
	public final static int NOT_SUPPORT_SIMCARD = 0;
	/** 支持sim卡 */
	public final static int SUPPORT_SIMCARD = 1;
	

	/** sim卡生命周期状态：仓库状态*/
	public static final String SIM_LIFE_STORAGE_STATE = "INVENTORY_NAME";
	/** sim卡生命周期状态：test状态 */
	public static final String SIM_LIFE_TEST_STATE = "TEST_READY_NAME";
	/** sim卡生命周期状态：半停机状态 */
	public static final String SIM_LIFE_HALF_STOP_NAME = "HALF_DEACTIVATED_NAME";
	/** sim卡生命周期状态：激活状态 */
	public static final String SIM_LIFE_ENABLE_STATE = "ACTIVATED_NAME";
	/** sim卡生命周期状态：停机状态 */
	public static final String SIM_LIFE_STOP_STATE = "DEACTIVATED_NAME";
	/** sim卡卡停机类型：不可用sim卡，逻辑状态 */
	public static final int SIM_TEMP_STOP_STATE = 4;
	/** sim卡卡停机类型：无流量停机 */
	public static final int SIM_NO_FLOW_STOP = 5;
	/** sim卡卡停机类型：数据从运营商侧查到 */
	public static final int SIM_STOP_REASON_NA = 0;
	/** sim卡卡停机类型：流量用完 */
	public static final int SIM_STOP_REASON_TRAFFIC_USEUP = 1;
	/** sim卡卡停机类型：售后维修 */
	public static final int SIM_STOP_REASON_AFTER_REPAIR = 2;
	/** sim卡卡停机类型：用户停机 */
	public static final int SIM_STOP_REASON_USER = 3;
	/** 4g模块状态：不在线*/
	public static final int MOUDLE_4G_STATUS_OUT = 0;
	/** 4g模块状态：在线*/
	public static final int MOUDLE_4G_STATUS_IN = 1;
	/**
	 * simCcid is still null when this runs, so the call only clears both lists; callers load plans
	 * by setting simCcid and calling queryRatePlanFromDatabase again.
	 */
	public SimCardParamInfo() {
		queryRatePlanFromDatabase();
	}
	/**
	 * 判断本月是否存在月套餐资费
	 * @return
	 */
	public boolean isMainPalnInCurMonth(){
		for (BoughtRatePlan boughtRatePlan : curMonthPlans) {
			if (boughtRatePlan.getSimRatePlan().getRatePlanType() == SimRatePlan.MONTHLY_RATE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取最后一个基础资费到期时间
	 * @return
	 */
	public Calendar getLastBoughtRatePlanCal(){
	    // Gathers monthly plans from both lists and returns the latest expiry, or null when
	    // neither list has one; e.g. expiries at t=100 and t=300 give a calendar set to 300.
	    Calendar calendar = null;
		List<BoughtRatePlan> mainRatePlans = new ArrayList<BoughtRatePlan>();
		for (BoughtRatePlan boughtRatePlan : curMonthPlans) {
			if (boughtRatePlan.getSimRatePlan().getRatePlanType() == SimRatePlan.MONTHLY_RATE) {
				mainRatePlans.add(boughtRatePlan);
			}
		}
		for (BoughtRatePlan boughtRatePlan : boughtRatePlans) {
			if (boughtRatePlan.getSimRatePlan().getRatePlanType() == SimRatePlan.MONTHLY_RATE) {
				mainRatePlans.add(boughtRatePlan);
			}
		}
		if (mainRatePlans.size() == 0) {
			return calendar;
		}
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mainRatePlans.get(0).getExpiryDate());
		for (BoughtRatePlan boughtRatePlan : mainRatePlans) {
			if (calendar.getTimeInMillis() < boughtRatePlan.getExpiryDate()) {
				calendar.setTimeInMillis(boughtRatePlan.getExpiryDate());
			}
		}
		return calendar;
	}
	
	/**
	 * Clears both lists first so repeated calls do not pile up duplicates, then splits the DAO
	 * rows by isCurMonthPlan and sorts each list by BoughtRatePlan's natural order; a null simCcid
	 * leaves both empty.
	 */
	public void queryRatePlanFromDatabase() {
		boughtRatePlans.clear();
		curMonthPlans.clear();
		if (simCcid != null) {
			List<BoughtRatePlan> sqlPlans = AppLib.getInstance().devMgr.boughtRatePlanDao.queryRatePlanByIccid(simCcid);
			for (BoughtRatePlan boughtRatePlan : sqlPlans) {
				 if(boughtRatePlan.isCurMonthPlan()){
					 curMonthPlans.add(boughtRatePlan);
				 }else{
					 boughtRatePlans.add(boughtRatePlan);
				 }
			}

			Collections.sort(boughtRatePlans);
			Collections.sort(curMonthPlans);
			VLog.d(TAG, "queryRatePlanFromDatabase():boughtRatePlans:" + boughtRatePlans.toString() + " curMonthPlans:" + curMonthPlans.toString());
		}
		
	}
	/**
	 * 把<code>flow </code>M为单位的流量字符串转成带G M单位的流量
	 */
	public static String getFlowShowStr(double flow) {
		// Non-positive input, including zero, returns 0.00M without formatting.
		String showStr = "0.00M";
		if (flow <= 0) {
			return showStr;
		}
		
		// Three ranges: from 1024M up it shows gigabytes, below 1M it uses #0.00 so 0.5 prints as
		// 0.50M with its leading zero, and otherwise #.00 gives e.g. 512 as 512.00M.
		if (flow >= ONE_GB_FLOW) {
			showStr = new DecimalFormat("#.00").format(flow/ONE_GB_FLOW) + "G";
		} else if(flow < 1) {
			showStr = new DecimalFormat("#0.00").format(flow) + "M";
		} else {
			 showStr = new DecimalFormat("#.00").format(flow) + "M";
		}
		
		return showStr;
	}
	/**
	 * 把<code>flow </code>M为单位的流量字符串转成不带G M单位的流量
	 */
	public static String getFlowShowStrWithNoUnit(double flow) {
		return getFlowShowStrWithNoUnit(flow, false);
	}
	
	/**
	 * 把<code>flow </code>M为单位的流量字符串转成不带G M单位的流量
	 */
	public static String getFlowShowStrWithNoUnit(double flow, boolean is01) {
		// is01 selects one decimal place instead of two in every branch, including the zero
		// fallback; e.g. 1536 with is01 gives 1.5, without it 1.50.
		String showStr = "0.00";
		if(is01){
			showStr = "0.0";
		}
		
		if (flow <= 0) {
			return showStr;
		}
		if (flow >= ONE_GB_FLOW) {
			if(is01){
				showStr = new DecimalFormat("#.0").format(flow/ONE_GB_FLOW);
			}else{
				showStr = new DecimalFormat("#.00").format(flow/ONE_GB_FLOW);
			}
			
		} else if(flow < 1) {
			if(is01){
				showStr = new DecimalFormat("#0.0").format(flow);
			}else{
				showStr = new DecimalFormat("#0.00").format(flow);
			}
		} else {
			if(is01){
				showStr = new DecimalFormat("#.0").format(flow);
			}else{
				showStr = new DecimalFormat("#.00").format(flow);
			}
		}
		
		return showStr;
	}
	
	/**
	 * 把<code>flow </code>M为单位的流量字符串转成带G M单位的流量
	 */
	public static String getFlowShowStr(double flow, boolean is01) {
		// Same ranges as the single-argument version with a unit suffix appended; is01 trims to
		// one decimal, so 0.5 gives 0.5M instead of 0.50M.
		String showStr = "0.00M";
		if(is01){
			showStr = "0.0M";
		}
		if (flow <= 0) {
			return showStr;
		}
		
		if (flow >= ONE_GB_FLOW) {
			if(is01){
				showStr = new DecimalFormat("#.0").format(flow/ONE_GB_FLOW) + "G";
			}else{
				showStr = new DecimalFormat("#.00").format(flow/ONE_GB_FLOW) + "G";
			}
			
		} else if(flow < 1) {
			if(is01){
				showStr = new DecimalFormat("#0.0").format(flow) + "M";
			}else{
				showStr = new DecimalFormat("#0.00").format(flow) + "M";
			}
		} else {
			if(is01){
				showStr = new DecimalFormat("#.0").format(flow) + "M";
			}else{
				showStr = new DecimalFormat("#.00").format(flow) + "M";
			}
		}
		
		return showStr;
	}
	
	/**
	 * 检测当天流量是否超出当天套餐总流量，当前始终返回 false
	 * @return
	 */
	public boolean isDayFlowAlarm() {
		return false;
	}
	
	/**
	 * 是否为自定义的sim卡，包括现在已经写入sim卡的以及之前写入的自定义sim卡
	 * @return
	 */
	public boolean isCustomSimCard() {
		// True for types 0, 1 and 3; SIM_TYPE_COMMON (2) or any other value gives false.
		return isBeltetixCustomSimCard() || isUcpaasCustomSimCard();
	}
	
	
	/**
	 * 当前sim卡是不是 SIM_TYPE_BELTETIX_CUSTOM 类型sim卡
	 * @return
	 */
	public boolean isBeltetixCustomSimCard() {
		return this.simCardType == SIM_TYPE_BELTETIX_CUSTOM;
	}
	
	/**
	 * 当前sim卡是不是 UCPAAS 自定义类型sim卡
	 * @return
	 */
	public boolean isUcpaasCustomSimCard() {
		return this.simCardType == SIM_TYPE_UCPAAS_CUSTOM || this.simCardType == SIM_TYPE_UCPAAS_CUSTOM_NEW;
	}
	
	/**
	 * 流量是否已用完
	 * @return
	 */
	public boolean isNoFlowLeft() {
		// Storage or test cards never count as out of flow even though dataRemainTraffic defaults
		// to 0; otherwise zero or negative remaining flow means used up.
		if (isNotActivate()) {
			return false;
		}
		if (dataRemainTraffic <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否为未激活状态
	 * @return
	 */
	public boolean isNotActivate() {
		//sim卡状态：仓库状态或test状态，则提示“请先激活设备”
		if((SIM_LIFE_STORAGE_STATE.equals(lifeState) || SIM_LIFE_TEST_STATE.equals(lifeState)) ){
			return true;
		}
		return false;
	}
	
	/**
	 * 是否需要sim卡启动提醒
	 * @return true 需要sim卡启动提醒 
	 * 			false 不需要sim卡启动提醒
	 */
	public boolean isNeedSimEnableTip () {
		VLog.d(TAG, "lifeState:" + lifeState + ", simCardType = " + simCardType); 
		
		// Needs a custom card type and either a storage/test lifecycle or a deactivated state
		// whose assistantflag is after-sales repair (2); a user stop (3) does not qualify.
		if(isCustomSimCard() &&
			//sim卡状态：仓库状态或test状态，则提示“请先激活设备”
			(SIM_LIFE_STORAGE_STATE.equals(lifeState) || SIM_LIFE_TEST_STATE.equals(lifeState)
				//sim卡状态：售后维修停机
				|| (SIM_LIFE_STOP_STATE.equals(lifeState) && assistantflag == SIM_STOP_REASON_AFTER_REPAIR))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 是否是自己关闭sim
	 * LifeCycle ActiveStatus:DEACTIVATED_NAME && AssistantFlag Status:SIM_STOP_REASON_USER
	 */
	public boolean isUserSelfStopSim() {
		if(SIM_LIFE_STOP_STATE.equals(lifeState) && assistantflag == SIM_STOP_REASON_USER) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * 套餐是否已过期
	 * @return
	 */
	public boolean isFlowOverdue() {
		
		// Reads only planStatus, which defaults to the normal value 2, so this stays false until a
		// caller stores 0.
		if ( planStatus == PLAN_STATUS_OVERDUE) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Deactivated with stop type 5 (no flow) or 1 (traffic used up); other stop reasons such as
	 * repair or user stop return false.
	 */
	public boolean isSimFirstActStopState() {
		//sim卡状态：无流量停机或流量用完停机
		if(SIM_LIFE_STOP_STATE.equals(lifeState) &&
			(assistantflag == SIM_NO_FLOW_STOP ||
			 assistantflag == SIM_STOP_REASON_TRAFFIC_USEUP)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Accepts activated and half-deactivated cards plus deactivated ones stopped for user, no-flow
	 * or used-up reasons; a repair stop, storage, test or null lifeState return false.
	 */
	public boolean isSimFLowShowNormalState ()
	{
		//sim卡状态：激活状态或半停机状态正常显示，无流量停机、流量用完停机、用户停机正常显示
		if((SIM_LIFE_ENABLE_STATE.equals(lifeState)) 
			|| (SIM_LIFE_STOP_STATE.equals(lifeState) && (assistantflag == SIM_STOP_REASON_USER || assistantflag == SIM_NO_FLOW_STOP || assistantflag == SIM_STOP_REASON_TRAFFIC_USEUP))
			|| SIM_LIFE_HALF_STOP_NAME.equals(lifeState)) {
			return true;
		} else {
			return false;
		}
		
	}
	
	
	
	/**
	 * 是否已经是半停机状态
	 * @return true-已经是半停机状态
	 * 			false-不是是半停机状态
	 */
	public boolean isHalfDeactivatedState()
	{
		return SIM_LIFE_HALF_STOP_NAME.equals(lifeState);
	}
	
	/**
	 * 流量预警提示
	 * @return
	 */
	public boolean isFlowAlarm() {
		if (isNotActivate()) {
			return false;
		}
		
		// Example with defaults: 30M remaining alarms through the 50M floor, 80M does not;
		// non-activated cards were already excluded above.
		if (dataRemainTraffic <= dateAlarmThreashold || dataRemainTraffic <= DATA_REMAIN_ALARM) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "SimCardParamInfo{" +
				"plugstatus=" + plugstatus +
				", planStatus=" + planStatus +
				", dataUsedThisMonth=" + dataUsedThisMonth +
				", simSupport=" + simSupport +
				", simCcid='" + simCcid + '\'' +
				", lifeState='" + lifeState + '\'' +
				", lastModifyDate=" + lastModifyDate +
				", tempModifyDate=" + tempModifyDate +
				", isUserClickSimEnableTip=" + isUserClickSimEnableTip +
				", assistantflag=" + assistantflag +
				", simNetworkState=" + simNetworkState +
				", dataTotalTraffic=" + dataTotalTraffic +
				", dataUsedTraffic=" + dataUsedTraffic +
				", dataRemainTraffic=" + dataRemainTraffic +
				", dateAlarmThreashold=" + dateAlarmThreashold +
				", flowAlarmThreshold=" + flowAlarmThreshold +
				freeRatePlan +
				", freeMonths=" + freeMonths +",simCardType=" + simCardType + '}';
	}
}
