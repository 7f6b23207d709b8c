package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;

/** A ring with the track's top speed in its middle. */
public class LandscapeMaxSpeedCircleView extends LandscapeAverageSpeedCircleView {

    public LandscapeMaxSpeedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int speedOf(GpsTrack gpsTrack) {
        return gpsTrack.peakSpeed;
    }
}
