/*
 * Runs on each tick of a java.util.Timer and decides whether to restart playback after a media
 * player error. The fragment and its activity must be visible, a target device must exist (the
 * playing one or the last logged-in one), and no Wi-Fi connection may already be under way. The
 * device's BSSID must also show up in the latest nearby scan; otherwise a rescan is started. Once
 * 50 s have passed since the recorded error time, it clears that time and posts intoPlayView to
 * the fragment's UI handler.
 */
package com.bririrex.app.ui.fragment;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.NetworkUtils;

import java.util.Iterator;
import java.util.TimerTask;

/**
 * WIFI连接定时任务
 */
class CamerasFragmentWifiConnTimerTask extends TimerTask {
    /**
     * Assigned from outside, since the constructor takes no fragment. It must be set before the
     * first tick, or run() throws NullPointerException on its first read.
     */
    CamerasFragment cameraFragment;

    CamerasFragmentWifiConnTimerTask() {
        super();
    }

    @Override
    public void run() {
        // Runs from a timer thread. Reconnecting is tried only while the fragment and its activity
        // are shown.
        VLog.e("CamerasFragment", "CameraWifiConnTimer*************************");
        VLog.v("CamerasFragment", "isShowing:" + cameraFragment.visible + " isVisible:" +
                cameraFragment.isVisible() + " isActivityShow:" + cameraFragment.mActivity.isActivityShow());
        if (!cameraFragment.visible || !cameraFragment.isVisible() || !cameraFragment.mActivity.isActivityShow()) {
            return;
        }
        // The device being played comes first; otherwise the last logged-in device is used.
        Device dev = cameraFragment.curPlayDev == null ? cameraFragment.devMgr.getLastLoginDev() : cameraFragment.curPlayDev;
        VLog.v("CamerasFragment", "dev:" + (dev == null) + " isConnecting:" + NetworkUtils.isConnecting());
        // While NetworkUtils reports a connection in progress, this tick leaves it alone and a
        // later tick tries again.
        if (dev == null || NetworkUtils.isConnecting()) {
            return;
        }

        boolean isNearby = false;
        // The saved device must appear in the nearby scan by BSSID. If it does not, a new scan is
        // started and the check runs again on a later tick.
        for (Iterator<WifiHandler.VWifi> it = cameraFragment.netMgr.wifiHandler.getNearbyWifis().iterator(); it.hasNext(); ) {
            WifiHandler.VWifi wifi = it.next();
            if (dev.bssid.equals(wifi.BSSID)) {
                isNearby = true;
                break;
            }
        }
        VLog.v("CamerasFragment", "isNearby:" + isNearby);
        if (!isNearby) {
            cameraFragment.netMgr.wifiHandler.startScan();
            return;
        }

        // Zero means no player error is pending, so there is nothing to recover.
        if (cameraFragment.mediaPlayerEncounteredErrorTime == 0) {
            return;
        }
        // Waits 50000 ms (50 s) after the error before retrying.
        if (System.currentTimeMillis() - cameraFragment.mediaPlayerEncounteredErrorTime < 50000L) {
            return;
        }
        // Cleared before posting so a later tick cannot schedule a second retry for the same
        // error.
        cameraFragment.mediaPlayerEncounteredErrorTime = 0;
        // Copied into a final local so the anonymous Runnable can capture it.
        final Device device = dev;
        cameraFragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because visibility can change between the timer
                // tick and this post.
                if (!cameraFragment.visible || !cameraFragment.isVisible() || !cameraFragment.mActivity.isActivityShow()) {
                    return;
                }
                cameraFragment.intoPlayView(device, null, false, false);
            }
        });
    }
}
