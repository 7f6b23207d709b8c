/*
 * vrun passes the task's path, play type and flag to its player's startPlayback; an
 * UnsupportPlayerException is logged rather than rethrown.
 */
package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * Runs startPlayback off the UI thread once SwitchMediaTask has readied the target player.
 */
class SwitchMediaRunnable extends VRunnable{
    final SwitchMediaTask task;
    SwitchMediaRunnable(SwitchMediaTask task, String name) {
        super(name);
        this.task = task;
    }

    @Override
    public void vrun() {
        try {
            task.player.startPlayback(task.path, task.playType, task.flag);
        } catch (UnsupportPlayerException e) {
            VLog.e("TcpAndIjkPlayerLib",e);
        }
    }
}
