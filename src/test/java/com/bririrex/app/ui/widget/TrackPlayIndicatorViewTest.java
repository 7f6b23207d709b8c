/*
 * Feeds the track playback indicator three GPS RMC sentences at 54 knots with an elevation of 100
 * m. It checks that the speed and elevation labels are drawn in mph and feet when the length unit
 * is English. The unit is a global setting, saved when the test object is created and restored
 * after the test.
 */
package com.bririrex.app.ui.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackPlayIndicatorViewTest {

    private final int unitBefore = GlobalConfig.getLengthMetric();

    @After
    public void unitAgain() {
        GlobalConfig.setLengthMetric(unitBefore);
    }

    /** With English units the marker's labels show mph and feet, converted from the track's km/h and metres. */
    @Test
    public void englishUnitsConvertTheMarkerLabels() {
        GlobalConfig.setLengthMetric(GlobalConfig.LENGTH_ENGLISH);
        List<GpsRmcInfo> track = new ArrayList<GpsRmcInfo>();
        // The three fixes are ten seconds apart and share the same position, speed and course;
        // only the time differs.
        for (String time : new String[]{"040500.000", "040510.000", "040520.000"}) {
            // 54 knots is 100 km/h
            GpsRmcInfo info = new GpsRmcInfo("$GPRMC," + time + ",A,2232.1234,N,11404.5678,E,54.0,90.0,010223,,,A*00");
            info.elevation = 100;
            track.add(info);
        }
        TrackPlayIndicatorView view = new TrackPlayIndicatorView(RuntimeEnvironment.getApplication());
        view.setValue(track, TrackPlayIndicatorView.TYPE_FOR_SPEED);
        // Index 1 places the marker on the middle fix.
        view.setCurNedTranIndex(1);
        final List<String> texts = new ArrayList<String>();
        // This Canvas subclass records each drawText call in order, so the labels can be compared
        // without rendering.
        view.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        // 100 km/h divided by 1.609 gives 62.1 mph, and 100 m times 3.281 gives 328.1 ft. The
        // speed label is drawn before the elevation label.
        assertEquals("[62.1 mph, 328.1 ft]", texts.toString());
    }
}
