/*
 * Shows and hides an on-screen display view and refreshes it on a timer through one handler. That
 * handler is also registered with the libvlc EventHandler singleton, so player events such as end
 * of media arrive in the same switch. showOsd starts a self-rescheduling update loop, hideOsd
 * stops it, and the loop hides the view itself after enough ticks. The constructor registers the
 * handler and unregisterEventHandler removes it.
 */
package com.bririrex.app.ui.player;

import android.os.Message;
import android.view.View;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;

import org.videolan.libvlc.EventHandler;

public class OsdController {
    private static final String TAG                        = "OsdController";

    private static final int    CMD_CLEAR_CONTROLHINT      = 3;
    private static final int    CMD_UPDATE_CURRPOSITION    = 2;
    private static final int    HANDLER_FADE_OUT           = 1;

    public int                  mVolume;
    public int                  mLightness;
    protected int               refreshInterval            = 500;          //毫秒
    /**
     * Reset only when the auto-hide fires, so ticks carry over between shows.
     */
    protected int               refreshCount               = 0;
    protected boolean           controlHintShown           = false;
    public boolean              isSupportShowOsd           = true;
    
    private EventHandler        mEventHandler;
    private View                osdView;
    protected boolean           playEnd;
    protected AbsMediaPlayerLib mediaPlayerLib;
    
    public WeakHandler<OsdController> uiHandler                          = new WeakHandler<OsdController>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FADE_OUT:
                    hideOsd();
                    break;
                // Pending ticks are dropped first so only one loop runs. While visible, each tick
                // counts and the 11th hides the view. Both branches post the next tick after
                // refreshInterval: directly when not playing, or through the overridable
                // refreshControlBar when playing or with no player. A tick arriving while the view
                // is hidden ends the loop.
                case CMD_UPDATE_CURRPOSITION: {
                    uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
                    refreshCount++;
                    //播放中，定时刷新播放时间
                    if(isOsdShowing()){
                        if(refreshCount > 10){
                            VLog.v(TAG, "mRefreshCount hide OSD.");
                            hideOsd();
                            refreshCount = 0;
                        }
                        if(mediaPlayerLib != null && mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING){
                            uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_CURRPOSITION, refreshInterval);
                        }else{
                            refreshControlBar();
                        }
                    }
                    break;
                }
                case CMD_CLEAR_CONTROLHINT:
                    hideControlHint();
                    break;
                // End of media marks playEnd and schedules one more refresh.
                case EventHandler.MediaPlayerEndReached:
                    playEnd = true;
                    refreshControlBar();
                    break;
                case 4:
                    // Message 4 schedules clearing of the control hint 3000 ms later.
                    uiHandler.sendEmptyMessageDelayed(CMD_CLEAR_CONTROLHINT, 3000);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Empty here; subclasses can override these hooks.
     */
    public void setLightness(int percent) {
    }

    public void setVolume(int percent) {
    }

    public void hideControlHint() {
    }

    /**
     * Player events reach uiHandler from construction until unregisterEventHandler is called.
     */
    public OsdController(AbsMediaPlayerLib mediaPlayerLib, View osdView) {
        this.osdView = osdView;
        this.mediaPlayerLib = mediaPlayerLib;
        registerEventHandler();
    }
    
    public void setPlayEnd(boolean playEnd) {
        this.playEnd = playEnd;
    }
    
    public void setSupportShowOsd(boolean showOsd) {
        isSupportShowOsd = showOsd;
    }

    public void unregisterEventHandler() {
        if (mEventHandler != null) {
            mEventHandler.removeHandler(uiHandler);
        }
    }

    private void registerEventHandler() {
        mEventHandler = EventHandler.getInstance();
        if (mEventHandler != null) {
            mEventHandler.addHandler(uiHandler);
        }
    }

    public boolean isOsdShowing() {
        return (osdView != null && osdView.getVisibility() == View.VISIBLE);
    }

    /**
     * Does nothing when OSD display is disabled; otherwise it starts the loop with an immediate
     * tick.
     */
    public void showOsd() {
        if(!isSupportShowOsd) {
            return;
        }
        if (osdView != null) {
            osdView.setVisibility(View.VISIBLE);
        }
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(CMD_UPDATE_CURRPOSITION);
        }
    }

    public void refreshControlBar() {
        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_CURRPOSITION, refreshInterval);
    }

    /**
     * A tick already running may post one more, which exits because the view is now gone.
     */
    public void hideOsd() {
        if (osdView != null) {
            osdView.setVisibility(View.GONE);
        }
        if(uiHandler != null){
            uiHandler.removeMessages(CMD_UPDATE_CURRPOSITION);
        }
    }

}
