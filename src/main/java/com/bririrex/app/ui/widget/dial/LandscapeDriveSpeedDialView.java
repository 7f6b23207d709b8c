package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.ui.widget.VSpeedDialView;

/** The speed dial of the landscape player: the app's speed dial. */
public class LandscapeDriveSpeedDialView extends VSpeedDialView {

    public LandscapeDriveSpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
