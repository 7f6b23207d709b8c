/*
 * Each tick runs a chain of early returns: the fragment must be on screen, a device must be found
 * (the playing one, else the last logged-in one), no connection may be in progress, the device's
 * BSSID must be in the scan results, and a player error must be at least 50 seconds old. Only then
 * is the error time cleared and the play view opened on the UI thread. The fragment's fields are
 * read, and mediaPlayerEncounteredErrorTime is written, from the timer thread.
 */
package com.bririrex.app.ui.fragment.car;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.NetworkUtils;

import java.util.TimerTask;

/**
 * Periodic check that reopens the playback view for the last device after a player error, once
 * that device's Wi-Fi is in range.
 */
class CamerasFragment4CarWifiConnTimerTask extends TimerTask{

    /**
     * Must be assigned before the task is scheduled, since run dereferences it without a null
     * check.
     */
    CamerasFragment4Car fragment;
    
    @Override
    public void run() {
        VLog.e("CamerasFragment", "CameraWifiConnTimer*************************");
        boolean isNearby = false;
        VLog.v("CamerasFragment", "isShowing:" + fragment.isShowing + " isVisible:" + fragment.isVisible()+" isActivityShow:"+fragment.mActivity.isActivityShow());
        // Skipped unless the fragment is showing, visible and its activity is in the foreground.
        if(!fragment.isShowing || !fragment.isVisible() || !fragment.mActivity.isActivityShow()) {
            return;
        }
        Device dev = fragment.curPlayDev;
        if(dev == null) {
            // With no device playing, the last logged-in device is used.
            dev = fragment.devMgr.getLastLoginDev();
        }
        VLog.v("CamerasFragment", "dev:"+(dev==null)+" isConnecting:"+NetworkUtils.isConnecting());
        // Nothing is retried while NetworkUtils reports a connection in progress; the next tick
        // checks again.
        if(dev == null || NetworkUtils.isConnecting()) {
            return;
        }
        for (WifiHandler.VWifi wifi : fragment.networkMgr.wifiHandler.getNearbyWifis()) {
            // Range is judged by BSSID match in the latest scan results; with no match, a new scan
            // is started for the next tick.
            if (dev.bssid.equals(wifi.BSSID)) {
                isNearby = true;
                break;
            }
        }
        VLog.v("CamerasFragment", "isNearby:"+isNearby);
        if(!isNearby) {
            fragment.networkMgr.wifiHandler.startScan();
            return;
        }
        // Zero means no player error is pending, so there is nothing to retry.
        if(fragment.mediaPlayerEncounteredErrorTime == 0) {
            return;
        }
        // retry only after the player error has lasted 50 seconds
        if(System.currentTimeMillis() - fragment.mediaPlayerEncounteredErrorTime < 50000L) {
            // For example, an error stamped 30000 ms ago gives 30000 < 50000 and waits; the first
            // tick 50000 ms or more after the error goes on.
            return;
        }
        // Reset before posting, so each error leads to at most one retry.
        fragment.mediaPlayerEncounteredErrorTime = 0;
        // dev is reassigned above, so a final copy is needed for the Runnable to capture it.
        final Device device = dev;
        fragment.uiHandler.post(new Runnable() {
        	@Override
        	public void run() {
        	    // Checked again on the UI thread, because the fragment may have been hidden
        	    // between the timer tick and this run.
        	    if(!fragment.isShowing || !fragment.isVisible() || !fragment.mActivity.isActivityShow()) {
        	        return;
        	    }
        	    fragment.intoPlayView(device, null, false, false);
        	}
        });
    }

}
