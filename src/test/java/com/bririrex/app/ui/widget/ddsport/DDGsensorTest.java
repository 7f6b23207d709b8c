package com.bririrex.app.ui.widget.ddsport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DDGsensorTest {

    /** Readings in milli-g, as SensorDatas gives them: x and y of the same size move the dot as far. */
    @Test
    public void aPositiveXMovesTheDotAsFarAsANegativeOne() {
        DDGsensor dial = new DDGsensor(RuntimeEnvironment.getApplication());
        dial.setCurrentSensorData(600, -600, 0.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(600f, (float) ReflectionHelpers.getField(dial, "currentXValue"), 0.01f);
        assertEquals(-600f, (float) ReflectionHelpers.getField(dial, "currentYValue"), 0.01f);
    }
}
