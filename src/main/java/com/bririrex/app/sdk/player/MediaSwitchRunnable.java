/*
 * Runs a MediaPlayerSwitchTask in the background by calling startPlayback on the task's player
 * with its path, play type and auto-play flag. An UnsupportPlayerException is logged and not
 * rethrown.
 */
package com.bririrex.app.sdk.player;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

class MediaSwitchRunnable extends VRunnable {
    final MediaPlayerSwitchTask task;

    MediaSwitchRunnable(MediaPlayerSwitchTask task, String name) {
        super(name);
        this.task = task;
    }

    @Override
    public void vrun() {
        try {
            task.player.startPlayback(task.path,task.playType, task.autoPlay);
        } catch (UnsupportPlayerException e) {
            VLog.e("TcpAndMediaPlayerLib", e);
        }
    }
}
