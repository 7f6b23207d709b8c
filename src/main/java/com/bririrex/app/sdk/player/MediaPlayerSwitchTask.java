/*
 * Works on the owning TcpAndMediaPlayerLib's shared fields: requestId is matched against
 * requestSeq before each stage, and curIsLive picks whether tcpPlayer or nativePlayer is torn
 * down. AsyncTask runs onPostExecute only after doInBackground returns, so init() never runs while
 * the old player is still being stopped.
 */
package com.bririrex.app.sdk.player;

import android.os.AsyncTask;
import android.view.View;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * Switches between live and playback. The old player is torn down in the background, then
 * curIsLive is flipped, the player reinitialised and the path started. Outdated requests are
 * skipped at both stages.
 */
class MediaPlayerSwitchTask extends AsyncTask<Object, Void, Void> {
    final TcpAndMediaPlayerLib player;
    final int requestId;
    final boolean isLiveTarget;
    final boolean autoPlay;
    final String path;
    final int playType;
    MediaPlayerSwitchTask(TcpAndMediaPlayerLib player, int requestId, boolean isLiveTarget, String path, int playType, boolean autoPlay) {
        this.player = player;
        this.requestId = requestId;
        this.isLiveTarget = isLiveTarget;
        this.path = path;
        this.playType = playType;
        this.autoPlay = autoPlay;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // A requestSeq that no longer equals requestId means a newer request owns the player, so
        // this task leaves it untouched.
        if(requestId !=player.requestSeq)
            return null;;
        if (player.curIsLive) {
            // A hardware decoder ties up the surface, so in that case the live player is destroyed
            // rather than just stopped.
            if (player.tcpPlayer.decoder != null && player.tcpPlayer.decoder.isHwDecode()) {
                player.tcpPlayer.destory();
            } else {
                player.tcpPlayer.stop();
            }
        } else {
            // The HTTP file cache is cleared only when the proxy is on, and always before the
            // playback player is destroyed.
            if (player.isEnableProxy) {
                HttpMediaFileCacheMgr.getInstance().clearCache();
            }
            player.nativePlayer.destory();
        }
        // Removes both surface callbacks so the old players no longer react to surface events
        // before init() registers them again.
        player.tcpPlayer.mSurfaceView.getHolder().removeCallback(player.tcpPlayer.surfaceCallback);
        player.nativePlayer.mSurfaceView.getHolder().removeCallback(player.nativePlayer.surfaceCallback);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // This check runs again because setMediaPath may have been called during the background
        // work.
        if(requestId !=player.requestSeq)
            return;;
        // This task writes curIsLive only here, after teardown, so the next switch tears down the
        // player chosen now.
        player.curIsLive=isLiveTarget;
        // Toggling visibility around init() makes the surface be recreated for the newly chosen
        // player.
        player.mSurfaceView.setVisibility(View.GONE);
        player.init();
        player.mSurfaceView.setVisibility(View.VISIBLE);
        // The path is applied on a pool thread once init() has rebuilt the player.
        VThreadPool.start(new MediaSwitchRunnable(this, "set_media"));
    }
}
