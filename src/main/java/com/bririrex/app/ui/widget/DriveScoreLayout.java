/*
 * Wraps an OnRoadDriveScoreLayout built in code, hides its event row unless the type is 1, and
 * passes the data through to it.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.view.View;

import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;

/**
 * The driving score block of the Mine page (type 0: score, mileage, time, speed) and of a track's
 * detail page (type 1: with the counts of sudden accelerations, brakes and turns). The screens add
 * getRootView() where they show it.
 */
public class DriveScoreLayout {
    private OnRoadDriveScoreLayout rootView;

    public DriveScoreLayout(Context context, int type) {
        rootView = new OnRoadDriveScoreLayout(context);
        rootView.setEventsVisible(type == 1);
    }

    public View getRootView() {
        return rootView;
    }

    public void setData(Resfrag resfrag) {
        // A null resfrag, or one without a track, hides the whole block.
        rootView.updateData(resfrag);
    }
}
