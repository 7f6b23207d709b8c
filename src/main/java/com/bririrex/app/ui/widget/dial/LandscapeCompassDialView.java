package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.util.AttributeSet;

/** The compass dial of the landscape player. */
public class LandscapeCompassDialView extends CompassDialView {

    public LandscapeCompassDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
