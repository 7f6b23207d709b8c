/*
 * Adds nothing to VyLiveMediaCtrller: its one constructor passes the activity, player and OSD root
 * unchanged to the live controller, so the two behave the same.
 */
package com.bririrex.app.ui.player;

import android.view.View;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.ui.activity.AbsActionbarActivity;

/**
 * Controls of a 4G camera's picture watched over the cloud: the live controls, driven also by
 * the buttons of the remote frame views (RemoteFrameHorizontalShowView, RemoteFrameVerticalShowView).
 */
public class VyRemoteMediaCtrller extends VyLiveMediaCtrller {

    public VyRemoteMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib player, View osdRoot) {
        super(activity, player, osdRoot);
    }
}
