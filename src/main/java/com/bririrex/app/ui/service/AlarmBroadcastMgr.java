/*
 * Broadcasts an intent marking the UI process as live at a fixed period, driven by one shared
 * static timer. startTask always cancels the current timer before creating a new one, so repeated
 * calls leave a single schedule, and cancelTask stops it and clears the field.
 */
package com.bririrex.app.ui.service;

import android.content.Intent;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.sync.ProcessConstant;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.TimerTask;

public class AlarmBroadcastMgr {

    /**
     * Delay in milliseconds before the first broadcast.
     */
    private static long firstTime = 1 * 1000;
    public static VTimer timer;
    /**
     * 停止计时
     */
    public static void cancelTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开启进程在后台发送广播的定时任务
     */
    public static void startTask() {
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                Intent idKabangIntent = new Intent("vyou_action_name_ui_process_live");
                idKabangIntent.putExtra(ProcessConstant.EXTRA_UI_STATUS_LIVE, true);
                VApplication.getContext().sendBroadcast(idKabangIntent);
            }
        };
        // Without this, a second startTask would leave the earlier timer firing alongside the new
        // one.
        cancelTask();
        timer = new VTimer("broadcast_ui_process_live_timer");
        timer.schedule(timerTask, firstTime, ProcessConstant.UI_BBROADCAST_MSG_PERIOD);
    }
}
