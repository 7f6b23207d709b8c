/*
 * Checks MapUtils on GPRMC track points: the distance between two of them, whether a new point is
 * kept, and how a track is thinned. Each point is built from a sentence whose latitude moves north
 * by 0.1 minute per index at a fixed longitude. The Baidu map is forced while the tests run, and
 * the flag is restored afterwards.
 */
package com.bririrex.app.sdk.bz.map.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Track points read from the camera's GPRMC sentences, 0.1 minute of latitude (about 185 m) and 1 s apart. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
    private boolean googleMap;

    @Before
    public void saveMap() {
        googleMap = GlobalConfig.IS_GOOGLE_MAP;
        GlobalConfig.IS_GOOGLE_MAP = false;
    }

    @After
    public void restoreMap() {
        GlobalConfig.IS_GOOGLE_MAP = googleMap;
    }

    private static GpsRmcInfo point(int i, String status) {
        // For i = 2 the latitude field is 22 followed by 37.2000, so point i lies 0.1·i minute
        // north of point 0; the time field advances one second per index, and status A marks a
        // fix.
        return new GpsRmcInfo(String.format(Locale.US, "$GPRMC,0300%02d.000,%s,22%07.4f,N,11404.2646,E,30.0,90.0,020126,,,A",
                i, status, 37.0 + i * 0.1));
    }

    private static List<GpsRmcInfo> route(int size) {
        List<GpsRmcInfo> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(point(i, "A"));
        }
        return list;
    }

    @Test
    public void pointIsKeptOnceItMovedMoreThanThreeHundredMetresTimesMin() {
        List<GpsRmcInfo> r = route(3);
        // Point 2 is 0.2 minute north of point 0, which is 0.2 / 60 degree of latitude, about 371
        // m.
        assertEquals(371, MapUtils.getDistance(r.get(0), r.get(2)), 5);
        // 185 m is under 300 m, so the point is dropped, and 371 m is over it, so the point is
        // kept; with a factor of 2 the limit is 600 m, so 371 m is dropped again.
        assertFalse(MapUtils.isPointValid(r.get(0), r.get(1)));
        assertTrue(MapUtils.isPointValid(r.get(0), r.get(2)));
        assertFalse(MapUtils.isPointValid(r.get(0), r.get(2), 2));
        // a sentence without a fix is never kept
        assertFalse(MapUtils.isPointValid(r.get(0), point(9, "V")));
    }

    @Test
    public void compressionKeepsBothEndsAndLoosensUntilUnderMaxSize() {
        List<GpsRmcInfo> r = route(11);
        List<GpsRmcInfo> once = MapUtils.compresGprmcs(r);
        // Eleven points 185 m apart: point 1 is too close to point 0, point 2 is kept, and so on,
        // leaving points 0, 2, 4, 6, 8 and 10, the same objects as in the input.
        assertEquals(6, once.size());
        assertSame(r.get(2), once.get(1));

        // With a cap of 4, six points are still too many, so the spacing is widened until fewer
        // remain; the result keeps the first and last points with point 8 between them.
        List<GpsRmcInfo> small = MapUtils.compresGprmcs(r, 4);
        assertEquals(3, small.size());
        assertSame(r.get(0), small.get(0));
        assertSame(r.get(8), small.get(1));
        assertSame(r.get(10), small.get(2));
    }
}
