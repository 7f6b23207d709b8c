/*
 * Carries out one mode or path switch for RtspAndIjkPlayerLib. The background step tears down and
 * detaches the old surface callbacks, the main-thread step flips curIsLive and re-inits, and
 * SetMediaRunnable then starts the media. Both steps give up when a newer setMediaPath has bumped
 * requestSeq.
 */
package com.bririrex.app.sdk.player;

import android.os.AsyncTask;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadPool;

class SetMediaTask extends AsyncTask<Object, Void, Void> {
    final boolean autoPlay;
    final boolean isLive;
    final String path;
    final RtspAndIjkPlayerLib playerLib;
    final int playType;
    final int seq;

    SetMediaTask(RtspAndIjkPlayerLib playerLib, int seq, boolean isLive, String path, int playType, boolean autoPlay) {
        this.playerLib = playerLib;
        this.seq = seq;
        this.isLive = isLive;
        this.path = path;
        this.playType = playType;
        this.autoPlay = autoPlay;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // A newer request supersedes this one, so nothing is torn down.
        if (this.seq != this.playerLib.requestSeq) {
            return null;
        }
        VLog.v(RtspAndIjkPlayerLib.TAG, "player --curIsLive " + this.playerLib.curIsLive);
        // curIsLive still holds the old mode at this point.
        if (!this.playerLib.curIsLive) {
            if (this.playerLib.isEnableProxy) {
                HttpMediaFileCacheMgr.getInstance().clearCache();
            }
            this.playerLib.rtspPlayer.destory();
        }
        // Both surface callbacks are removed before init re-registers them.
        this.playerLib.rtspPlayer.mSurfaceView.getHolder().removeCallback(this.playerLib.rtspPlayer.surfaceCallback5);
        this.playerLib.ijkPlayer.mSurfaceView.getHolder().removeCallback(this.playerLib.ijkPlayer.surfaceCallback);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.seq != this.playerLib.requestSeq) {
            return;
        }
        // The mode flips only here, so calls made before this point still reach the old player.
        this.playerLib.curIsLive = this.isLive;
        this.playerLib.mSurfaceView.setVisibility(8);
        this.playerLib.init();
        this.playerLib.mSurfaceView.setVisibility(0);
        VThreadPool.start(new SetMediaRunnable(this, "set_media"));
    }
}
