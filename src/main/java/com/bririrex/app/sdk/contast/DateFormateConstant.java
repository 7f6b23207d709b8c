/*
 * Fixed date-time pattern strings, plus static getters that forward to fields of the object
 * returned by VTimeFormat.getCurrent(). The getters keep no copy, so each call returns whatever
 * that object holds at the time of the call. A context is also captured from AppLib when the class
 * is initialized.
 */
package com.bririrex.app.sdk.contast;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.language.VTimeFormat;

public class DateFormateConstant {
    
    /**
     * 年月日 时分秒
     */
    public static final String CRASH_LOG_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * 年月日时分秒
     */
    public static final String DATE_FILE_NAME = "yyyyMMddHHmmss";
    /**
     * NVT文件时间格式
     */
    public static final String DATE_FORMATE_NVT_FILE = "yyyy/MM/dd HH:mm:ss";
    
    /**
     * Read during class initialization, so AppLib.getInstance() must already return a usable
     * instance before any getter here is first called.
     */
    public static final Context context = AppLib.getInstance().appContext;
    /**
     * 获取日期
     */
    public static final String getDate(){
        return VTimeFormat.getCurrent().date;
    }
    
    public static final String getTime(){
        return VTimeFormat.getCurrent().time;
    }
    
    public static final String getFull(){
        return VTimeFormat.getCurrent().full;
    }
    public static final String getLessSecond() {
        return VTimeFormat.getCurrent().lessSecond;
    }

    public static final String getTimeLessSecond() {
        return VTimeFormat.getCurrent().timeLessSecond;
    }
    
    public static final String getLessYearSecond() {
        return VTimeFormat.getCurrent().lessYearSecond;
    }
    
    public static final String getDayTime() {
    	return VTimeFormat.getCurrent().dayTime;
    }
    /**
     * 用于uuid生成秘钥
     */
    public final static String UUID_SEC_KEY = "HHdd";
}
