package com.bririrex.app.ui.widget.dial;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.widget.VDriveDialView;

/** The drive dial of the sport detail view: the speed pointer and the driving time so far. */
public class DriveSpeedDialView extends VDriveDialView {

    public DriveSpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        setDriveSpeed(speed, true);
    }

    /** The driving time in milliseconds. */
    public void setCurrentTime(long time) {
        runTimeText.setText(TimeUtils.formatDurationTime(time));
    }
}
