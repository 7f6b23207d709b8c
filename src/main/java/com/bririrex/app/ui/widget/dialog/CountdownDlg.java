/*
 * Wraps a WaitingDialog with a one-second countdown. show stores the start value, starts a VTimer
 * task and shows the dialog. The task posts each remaining value to a WeakHandler, which passes it
 * to the subclass's onCountdown. dismiss cancels and drops the timer before closing the dialog.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Message;

import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;

import java.util.TimerTask;

/**
 * 延迟等待操作对话框
 */
public abstract class CountdownDlg {
    private WaitingDialog waitDlg;
    public static final int UPDATE_REBOOT_WAIT_DLG_SHOW = 6688;
    private int residueTime;
    private VTimer timer;
    /**
     * Negative values are ignored, so onCountdown only ever receives the start value down to 0.
     */
    private WeakHandler<CountdownDlg> uiHandler = new WeakHandler<CountdownDlg>(this) {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==UPDATE_REBOOT_WAIT_DLG_SHOW) {
                if(msg.arg1>=0) {
                    onCountdown(msg.arg1);
                }
            }
        }
    };

    public CountdownDlg(Context context , String title) {
        waitDlg = new WaitingDialog(context, DlgID.DELAY_OPERATE_DLG, title);
        waitDlg.setProgressBarVisible(false);
    }

    private void initTimer(){
        timer = new VTimer("delay_operate_wait_timer");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // dismiss sets timer to null, so a tick that runs after dismiss returns without
                // posting anything.
                if(timer==null){
                    return;
                }
                // Example: show(3) posts 3, 2, 1 and 0 at 1 s, 2 s, 3 s and 4 s. At the fifth tick
                // residueTime is -1 and the timer cancels itself.
                if(residueTime<0){
                    timer.cancel();
                }else {
                    uiHandler.sendMessage(uiHandler.obtainMessage(UPDATE_REBOOT_WAIT_DLG_SHOW, residueTime, 0));
                }
                residueTime--;
            }
        }, 1000, 1000);
    }

    public void dismiss(){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        waitDlg.dismiss();
    }

    public void show(int residueTime) {
        this.residueTime = residueTime;
        initTimer();
        waitDlg.show(residueTime);
    }

    public void updateText(String content) {
        waitDlg.updateText(content);
    }

    /**
     * Implemented by subclasses and called once per remaining second, ending with 0.
     */
    public abstract void onCountdown(int residueTime);
}
