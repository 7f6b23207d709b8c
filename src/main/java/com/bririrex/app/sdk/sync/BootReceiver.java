/*
 * Starts the background download service, when enabled, on every broadcast it receives, logging
 * each as a phone reboot.
 */
package com.bririrex.app.sdk.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.utils.VLog;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        VLog.i(TAG, "phone reboot...");
        BgProcessService.tryRebootBgProcess(context);
    }
}
