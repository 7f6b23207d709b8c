/*
 * Whatever success value the logon flow passes, this always starts an EnshrineTask. The task
 * receives this callback as its only argument, and the activity and Resfrag are reached through
 * it.
 */
package com.bririrex.app.ui.activity;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.ServerUiUtils;

/**
 * Runs the enshrine toggle once the logon flow calls back, carrying the activity and fragment to
 * EnshrineTask.
 */
class OnroadTravelDetailActivityEnshrineLogonCallback extends ServerUiUtils.OnLogonCallback {
    final OnroadTravelDetailActivity activity;
    final Resfrag resfrag;

    OnroadTravelDetailActivityEnshrineLogonCallback(OnroadTravelDetailActivity activity, Resfrag resfrag) {
        this.activity = activity;
        this.resfrag = resfrag;
    }

    @Override
    public void onLogon(boolean success) {
        SystemUtils.asyncTaskExec(new EnshrineTask(this));
    }

}
