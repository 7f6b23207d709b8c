/*
 * Value object for one battery reading, with level and scale as raw counts and status as a
 * BatteryManager constant. equals and hashCode both use exactly these three fields, so equal
 * readings hash alike and two readings can be compared to spot a change.
 */
package com.bririrex.app.sdk.bz.phone.model;

import android.os.BatteryManager;

/**
 * 手机电池信息
 */
public class VPatteryInfo {
    //电池相对当前电量etc.,
    public int level;
    //电池最大容量etc.,
    public int scale;
    /**
     * Current status constants.
     * 电池状态
     */
    public int status = BatteryManager.BATTERY_STATUS_UNKNOWN;

    public VPatteryInfo(){
        
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		VPatteryInfo that = (VPatteryInfo) obj;
		if(this.level != that.level){
			return false;
		}
    	if(this.scale != that.scale){
    		return false;
    	}
    	if(this.status != that.status){
    		return false;
    	}
    	return true;
    }
    /**
     * 获取当前电池电量百分比
     * 范围0-100
     */
    public int getPercent(){
        if(scale == 0){
            return 0;
        }
        // Integer percent, truncated down: level 57 of scale 200 gives 28, and a zero scale gives
        // 0 instead of dividing by zero.
        return level*100/scale;
    }

    @Override
    public int hashCode() {
        int result = level;
        result = result * 31 + scale;
        result = result * 31 + status;
        return result;
    }
    /**
     * 是否在充电中
     */
    public boolean isCharging(){
        return status == BatteryManager.BATTERY_STATUS_CHARGING;
    }
    
    
    /**
     * 电池电量是否不足
     */
    public boolean isPatteryLow(){
    	// Charging lowers the alarm line: charging at 12 percent is not low, not charging at 12 is
    	// low, and at 8 it is low either way.
    	if(isCharging()){
    		if (getPercent() >= 10) {
    			return false;
			}
		}
        return getPercent() <= 15;
    } 
    
    @Override
    public String toString() {
        return "VPatteryInfo [level=" + level + ", scale=" + scale
        + ", status=" + status + "]";
    }

    public VPatteryInfo(int level, int scale, int status) {
        this.level = level;
        this.scale = scale;
        this.status = status;
    }
    
    
}
