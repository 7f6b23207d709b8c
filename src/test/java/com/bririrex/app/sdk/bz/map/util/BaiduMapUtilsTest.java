/*
 * Checks that BaiduMapUtils saves a MapStatus as text and reads it back, and how it compares two
 * statuses. formatMapStatus and parseMapStatus round-trip the zoom, overlook, rotation, target and
 * target screen point. parseMapStatus gives null for any text it cannot read, and
 * isMapStatusEquals looks only at zoom and target.
 */
package com.bririrex.app.sdk.bz.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapUtilsTest {

    /**
     * Every status gets rotation 30 and screen point (120, 340), so only the arguments differ
     * between the statuses compared.
     */
    private static MapStatus status(float zoom, float overlook, double lat, double lng) {
        return new MapStatus.Builder().zoom(zoom).overlook(overlook).rotate(30).target(new LatLng(lat, lng))
                .targetScreen(new Point(120, 340)).build();
    }

    @Test
    public void savedMapStatusReadsBackTheSameCamera() {
        MapStatus saved = status(15.5f, 20f, 22.618195, 114.071076);

        MapStatus read = BaiduMapUtils.parseMapStatus(BaiduMapUtils.formatMapStatus(saved));

        assertEquals(15.5f, read.zoom, 0f);
        assertEquals(20f, read.overlook, 0f);
        assertEquals(30f, read.rotate, 0f);
        // The target's degrees come back within 1e-9, so the saved text keeps at least that
        // precision.
        assertEquals(22.618195, read.target.latitude, 1e-9);
        assertEquals(114.071076, read.target.longitude, 1e-9);
        assertEquals(new Point(120, 340), read.targetScreen);
        assertTrue(BaiduMapUtils.isMapStatusEquals(saved, read));
    }

    @Test
    public void nothingSavedReadsAsNoStatus() {
        // Empty text, null and text that is not JSON all read as null rather than throwing.
        assertNull(BaiduMapUtils.parseMapStatus(""));
        assertNull(BaiduMapUtils.parseMapStatus(null));
        assertNull(BaiduMapUtils.parseMapStatus("not json"));
    }

    @Test
    public void statusesDifferOnlyByZoomOrTarget() {
        MapStatus a = status(15f, 0f, 22.6, 114.0);

        // An overlook of 45 against 0 still counts as equal; a zoom of 16 or a longitude of 114.1
        // does not, and null is not equal to a status.
        assertTrue(BaiduMapUtils.isMapStatusEquals(a, status(15f, 45f, 22.6, 114.0)));
        assertFalse(BaiduMapUtils.isMapStatusEquals(a, status(16f, 0f, 22.6, 114.0)));
        assertFalse(BaiduMapUtils.isMapStatusEquals(a, status(15f, 0f, 22.6, 114.1)));
        assertFalse(BaiduMapUtils.isMapStatusEquals(a, null));
    }
}
