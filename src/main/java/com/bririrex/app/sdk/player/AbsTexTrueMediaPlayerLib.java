/*
 * Base for TextureView players, with the same status enum as the SurfaceView base but keeping only
 * sizes, frame-pacing values and surface lifecycle flags; playback, zooming, cache sizing and
 * media setup are left abstract. setPreViewFrameRate is its only logic, turning a frame rate into
 * a per-frame interval.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.TextureView;

import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.VTimer;

public abstract class AbsTexTrueMediaPlayerLib {
    public static enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_INITED, PLAYER_PREPARED, PLAYER_PREPARING, PLAYER_LOADING, PLAYER_PLAYING, PLAYER_PAUSE, PLAYER_PLAYBACK_END, PLAYER_STOP, PLAYER_ERR,PLAYER_END,PLAYER_UNCONNECT
    }
    public TextureView mSurfaceView;
    protected Context context;
    protected int videoWidth;
    protected int videoHeight;
    protected int surfaceParentWidth;
    protected int surfaceParentHeight;
    protected int pendingRotation;

    protected VTimer timer;
    protected int cacheFlag=0;
    protected  int  frameInterval=33;
    /**
     * The defaults 4 and 3 here differ from the SurfaceView base; setPreViewFrameRate never
     * changes this pair, only the Alt pair below.
     */
    protected int frameDropUpper=4;
    protected int frameDropLower=3;

    /**
     * These start at 5 and -3, the same as frameDropUpper and frameDropLower in AbsMediaPlayerLib,
     * and widen to 8 and -8 for slow rates.
     */
    protected  int frameDropUpperAlt=5;
    protected  int frameDropLowerAlt=-3;

    protected int frameCount = 2;

    protected int zoomMode =0;

    protected int avDataPort = NetworkContast.avDataPort;

    public boolean isSurfaceCreate = false;
    public boolean isSurfaceChangeing = false;
    public boolean isDestry =false;

    public abstract void init();
    public abstract void updateZoomMode();

    public abstract void setCachaBtimapFrame(int max, int min);

    public void setSurfaceParentHeight(int surfaceParentHeight) {
        this.surfaceParentHeight = surfaceParentHeight;
    }

    public void setSurfaceParentWidth(int surfaceParentWidth) {
        this.surfaceParentWidth = surfaceParentWidth;
    }

    public int getSurfaceParentHeight() {
        return surfaceParentHeight;
    }

    public int getSurfaceParentWidth() {
        return surfaceParentWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setAvDataPort(int avDataPort) {
        this.avDataPort = avDataPort;
    }

    /**
     * Starts idle; nothing in this class changes it, so subclasses drive the transitions.
     */
    protected PLAYER_STATUS status = PLAYER_STATUS.PLAYER_IDLE;

    public abstract void stop();

    public abstract int setMediaPath(String mediaPath);

    public abstract void setStreamEncType(int streamEncType);

    @SuppressLint("LongLogTag")
    public void setPreViewFrameRate(int preViewFrameView) {
        // A non-positive rate only logs, keeping the previous interval and drop bounds, since 1000
        // / 0 would throw.
        if (preViewFrameView <= 0) {
            Log.v("AbsTexTrueMediaPlayerLib", "preViewFrameView = " + preViewFrameView + ", invalid data.");
        } else {
            // For example, 30 fps gives 1000/30 = 33 ms, while 20 fps gives 50 ms and widens the
            // Alt bounds to 8 and -8.
            frameInterval = 1000 / preViewFrameView;
            if (frameInterval >= 40) {
                frameDropUpperAlt = 8;
                frameDropLowerAlt = -8;
            }
            Log.v("AbsTexTrueMediaPlayerLib", "preViewFrameView = " + preViewFrameView +" FRAME_FRE = "+frameInterval);
        }
    }

    public abstract boolean isPlaying();

    public abstract boolean isPause();

    protected boolean surfaceEnabled =false;
    public boolean firstFameShowed;
}
