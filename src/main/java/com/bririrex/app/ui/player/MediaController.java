package com.bririrex.app.ui.player;

import android.view.View;

import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.activity.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the player controls: the on-screen display (OSD) over a player, laid out in mOsdRoot,
 * shown and hidden over the picture. init binds the views (bindViews) and starts hidden; show and
 * hide call showPre and hidePre first and tell the OsdShowListeners.
 */
public abstract class MediaController {
    protected AbsActionbarActivity activity;
    /** The player under control; player is the same object */
    protected AbsMediaPlayerLib mpLib, player;
    public View mOsdRoot;
    private boolean isShowing = false;
    private final List<OsdShowListener> osdListeners = new ArrayList<OsdShowListener>();

    public MediaController(AbsActionbarActivity activity, AbsMediaPlayerLib mediaPlayer, View osdRoot) {
        this.activity = activity;
        this.mpLib = this.player = mediaPlayer;
        this.mOsdRoot = osdRoot;
    }

    public void init() {
        bindViews(mOsdRoot);
        setOsdVisible(false);
    }

    protected abstract void bindViews(View v);

    public void updateMediaPlayerLib(AbsMediaPlayerLib mediaPlayer) {
        this.mpLib = this.player = mediaPlayer;
    }

    public void addOsdListener(OsdShowListener listener) {
        osdListeners.add(listener);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        showPre();
        setOsdVisible(true);
        isShowing = true;
        notifyOsdShow(true);
    }

    public void hide(boolean animation) {
        hidePre(animation);
        setOsdVisible(false);
        isShowing = false;
        notifyOsdShow(false);
    }

    private void notifyOsdShow(boolean show) {
        for (OsdShowListener listener : new ArrayList<OsdShowListener>(osdListeners)) {
            listener.osdShowSwitch(show);
        }
    }

    public void showPre() {
    }

    public void hidePre(boolean animation) {
    }

    protected void setOsdVisible(boolean visible) {
        if (mOsdRoot != null) {
            mOsdRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the OSD may hide by itself after a while */
    public boolean isSupportHide() {
        return true;
    }

    /**
     * Back or exit from the player: hides the OSD. True means the page may close now; a
     * controller that must ask first returns false and gives the answer to exitcb later. Here the
     * page may always close, so exitcb gets false.
     */
    public boolean exitOsd(boolean animation, VCallBack exitcb) {
        if (isShowing()) {
            hide(animation);
        }
        if (exitcb != null) {
            exitcb.callBack(false);
        }
        return true;
    }

    public void destroy() {
        osdListeners.clear();
    }

    public interface OsdShowListener {
        void osdShowSwitch(boolean show);
    }
}
