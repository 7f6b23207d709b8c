/*
 * Runs startMedia for a finished SetMediaTask on a pool thread, using the task's path, type and
 * auto-play values and logging UnsupportPlayerException instead of propagating it.
 */
package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

class SetMediaRunnable extends VRunnable {
    final SetMediaTask task;

    SetMediaRunnable(SetMediaTask task, String name) {
        super(name);
        this.task = task;
    }

    @Override
    public void vrun() {
        try {
            this.task.playerLib.startMedia(this.task.path, this.task.playType, this.task.autoPlay);
        } catch (UnsupportPlayerException e) {
            VLog.e(RtspAndIjkPlayerLib.TAG, e);
        }
    }
}
