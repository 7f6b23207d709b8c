package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.ui.widget.VCompassView;

/** The compass dial of the sport detail view: the app's compass turned to the heading. */
public class CompassDialView extends VCompassView {

    public CompassDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the compass to the heading in degrees. */
    public void setRotate(float degrees) {
        setDirection(degrees);
    }
}
