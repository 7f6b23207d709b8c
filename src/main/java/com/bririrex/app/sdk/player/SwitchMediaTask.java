/*
 * Switches the player that created it between live and playback mode in three steps. Each step
 * returns at once when the player's mediaPathSeq no longer equals the taskId taken at creation, so
 * a newer setMediaPath call makes an older switch stop. The first step stops or destroys the
 * player of the current mode, and the second detaches the surface callbacks of both inner players.
 * The third flips curIsLive, re-initialises for the new mode and hands this task to a
 * SwitchMediaRunnable on the thread pool.
 */
package com.bririrex.app.sdk.player;

import android.view.View;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.async.VTask;

class SwitchMediaTask extends VTask<Void, Void> {
    final boolean live;
    final String path;
    final int playType;
    final boolean flag;
    /**
     * Value of mediaPathSeq that setMediaPath assigned to this call; every step compares against
     * it.
     */
    final int taskId;
    final TcpAndIjkPlayerLib player;

    SwitchMediaTask(TcpAndIjkPlayerLib player,int taskId,boolean isLive,String path,int playType,boolean isAnable){
        this.player = player;
        this.taskId = taskId;
        live = isLive;
        this.path = path;
        this.playType = playType;
        flag = isAnable;
    }


    @Override
    protected void onPrepare() {
        super.onPrepare();
        if(taskId != player.mediaPathSeq){
            return;
        }
        if (player.curIsLive) {
            // A live player that decodes in hardware is destroyed, not just stopped.
            if(player.livePlayer.decoder!=null && player.livePlayer.decoder.isHwDecode()) {
                player.livePlayer.destory();
            } else {
                player.livePlayer.stop();
            }
        } else {
            if (player.isEnableProxy) {
                HttpMediaFileCacheMgr.getInstance().clearCache();
            }

            player.backPlayer.destory();
        }
    }

    @Override
    protected Void doBackground(Void unused) {
        if(taskId != player.mediaPathSeq){
            return null;
        }
        if(player.livePlayer.mSurfaceView!=null && player.livePlayer.mSurfaceView.getHolder()!=null){
            player.livePlayer.mSurfaceView.getHolder().removeCallback(player.livePlayer.surfaceCallback);
        }
        if(player.backPlayer.mSurfaceView!=null && player.backPlayer.mSurfaceView.getHolder()!=null){
            player.backPlayer.mSurfaceView.getHolder().removeCallback(player.backPlayer.surfaceCallback3);
        }
        return null;
    }

    @Override
    protected void doPost(Void v) {
        if(taskId != player.mediaPathSeq){
            return;
        }
        // The mode flips only here, after the old player was stopped, so the init below picks the
        // player for the new mode.
        player.curIsLive = live;
        if (player.mSurfaceView != null) {
            // refresh surfaceView
            player.mSurfaceView.setVisibility(View.GONE);
        }
        player.init();

        if (player.mSurfaceView != null) {
            // refresh surfaceView
            player.mSurfaceView.setVisibility(View.VISIBLE);
        }

        VThreadPool.start(new SwitchMediaRunnable(this, "set_media"));
    }
}
