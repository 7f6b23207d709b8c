/*
 * Tracks whether recording runs and its elapsed milliseconds. Each start or stop broadcasts
 * DEVICE_RECORD_STATUS_CHANGE with the new flag through the device manager. getTimes recomputes
 * elapsed time on every call while running.
 */
package com.bririrex.app.sdk.bz.livemgr.mode;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.utils.TimeUtils;

/**
 * 录制信息
 */
public class RecordInfo {
    public static final int REC_OFF = 0;
    public static final int REC_ON = 1;

    public long times = 0L;
    public long startTime = 0L;
    public boolean isStarted = false;

    public void started(){
        isStarted = true;
        times = 0;
        startTime = System.currentTimeMillis();
        AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, isStarted);
    }
    public void started(long record){
        isStarted = true;
        // record is seconds already recorded. startTime is moved back by that amount so later
        // getTimes calls keep counting from it. For example, record 5 gives times 5000 and a
        // startTime 5000 ms in the past.
        times = record * 1000;
        startTime = System.currentTimeMillis() - times;
        AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, isStarted);
    }

    public void stoped(){
        isStarted = false;
        // Freezes the elapsed time. If called without a prior start, startTime is 0 and times
        // becomes the current epoch milliseconds.
        times = System.currentTimeMillis() - startTime;
        AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, isStarted);
    }

    public String getShowTime(){
        return TimeUtils.generateTime(getTimes());
    }

    public long getTimes(){
        if(isStarted){
            times = System.currentTimeMillis() - startTime;
        }
        return times;
    }
}
