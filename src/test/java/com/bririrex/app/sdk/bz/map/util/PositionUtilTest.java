/*
 * Checks PositionUtil's conversions between coordinate systems 0, 1 and 2, its test for being in
 * China, its text formats and its distances. Type 0 is the raw GPS point, 1 is the Baidu map's
 * system and 2 is GCJ-02. GlobalConfig.IS_GOOGLE_MAP is saved and restored around each test
 * because the China and distance checks below change it.
 */
package com.bririrex.app.sdk.bz.map.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionUtilTest {
    /** A WGS-84 point in Shenzhen */
    private static final double LAT = 22.618195, LNG = 114.071076;
    /** about 25 m in degrees */
    private static final double NEAR = 2.3e-4;
    private boolean googleMap;

    @Before
    public void saveMap() {
        googleMap = GlobalConfig.IS_GOOGLE_MAP;
    }

    @After
    public void restoreMap() {
        GlobalConfig.IS_GOOGLE_MAP = googleMap;
    }

    @Test
    public void eachSystemConvertsToTheOthersAndBackWithinTwentyFiveMetres() {
        // the way back is one step of the forward conversion, so it lands near the start, not on it
        double[] bd = PositionUtil.transfrom(LAT, LNG, 0, 1);
        double[] gcj = PositionUtil.transfrom(LAT, LNG, 0, 2);
        // Both conversions must move the point by more than 1e-3 degree, so the round trips below
        // are not trivially satisfied.
        assertNotEquals(LAT, bd[0], 1e-3);
        assertNotEquals(LNG, gcj[1], 1e-3);

        assertArrayEquals(new double[] { LAT, LNG }, PositionUtil.transfrom(bd[0], bd[1], 1, 0), NEAR);
        assertArrayEquals(new double[] { LAT, LNG }, PositionUtil.transfrom(gcj[0], gcj[1], 2, 0), NEAR);
        assertArrayEquals(gcj, PositionUtil.transfrom(bd[0], bd[1], 1, 2), NEAR);
        assertArrayEquals(bd, PositionUtil.transfrom(gcj[0], gcj[1], 2, 1), NEAR);
        // the same system, or one it doesn't know, leaves the point as it is
        assertArrayEquals(new double[] { LAT, LNG }, PositionUtil.transfrom(LAT, LNG, 2, 2), 0);
        assertArrayEquals(new double[] { LAT, LNG }, PositionUtil.transfrom(LAT, LNG, 3, 0), 0);
    }

    @Test
    public void chinaIsItsPolygonAndHongKongCountsOnlyOnADomesticMap() {
        // A point at 39.9 N, 116.4 E is inside China and one at 35.7 N, 139.8 E is outside; a
        // Baidu-system point is tested as type 1.
        assertFalse(PositionUtil.outOfChina(39.9087, 116.3975, 0));
        assertTrue(PositionUtil.outOfChina(35.6812, 139.7671, 0));
        double[] bd = PositionUtil.transfrom(LAT, LNG, 0, 1);
        assertFalse(PositionUtil.outOfChina(bd[0], bd[1], 1));

        GlobalConfig.IS_GOOGLE_MAP = true;
        // The same point at 22.29 N, 114.16 E counts as outside China on the Google map and inside
        // on the Baidu map.
        assertTrue(PositionUtil.outOfChina(22.2855, 114.1577, 0));
        GlobalConfig.IS_GOOGLE_MAP = false;
        assertFalse(PositionUtil.outOfChina(22.2855, 114.1577, 0));
    }

    @Test
    public void pointsPrintAsTheirRealDegreesMinutesSeconds() {
        // Minutes and seconds are cut, not rounded: 0.618195 degree is 37.0917 minutes, and 0.0917
        // × 60 = 5.5″ prints as 5″; 0.071076 degree is 4.2646 minutes, and 15.9″ prints as 15″.
        assertEquals("22°37′5″ N  114°4′15″ E", PositionUtil.format(new VLatLng(LAT, LNG, 0)));
        // a Baidu point prints as its GPS position, 20 m off (see the conversions above), not as 22°37′16″
        double[] bd = PositionUtil.transfrom(LAT, LNG, 0, 1);
        assertEquals("22°37′4″ N  114°4′16″ E", PositionUtil.format(new VLatLng(bd[0], bd[1], 1)));
        // Negative values print as S and W with the sign dropped: 0.8688 × 60 = 52.128′ gives 52′
        // and 7.68″ gives 7″, while 0.65 × 60 is exactly 39′ with 0″.
        assertEquals("33°52′7″ S  70°39′0″ W", PositionUtil.format(new VLatLng(-33.8688, -70.65, 0)));
        // A VLatLng built without arguments prints as empty text.
        assertEquals("", PositionUtil.format(new VLatLng()));
    }

    @Test
    public void degreeMinuteTextReadsAsDegreesAndBack() {
        // Each text is degrees followed by minutes: 2237.0917 is 22 + 37.0917 / 60 = 22.618195,
        // and 11404.2646 is 114 + 4.2646 / 60 ≈ 114.071077; a leading minus sign negates the whole
        // value.
        double[] d = PositionUtil.format(new String[] { "2237.0917", "11404.2646" }, null);
        assertEquals(22.618195, d[0], 1e-6);
        assertEquals(114.071077, d[1], 1e-6);
        d = PositionUtil.format(new String[] { "-2237.0917", "-11404.2646" }, null);
        assertEquals(-22.618195, d[0], 1e-6);
        assertEquals(-114.071077, d[1], 1e-6);

        // Going back writes degrees and minutes with five decimals: 22.05 is 22° plus 3 minutes,
        // so "2203.00000", and -114.25 gives "-11415.00000" with the sign in front.
        String[] text = PositionUtil.format(new double[] { 22.05, -114.25 }, (String[]) null);
        assertArrayEquals(new String[] { "2203.00000", "-11415.00000" }, text);
    }

    @Test
    public void distanceIsInMetresOnEitherMapAndZeroWithoutAPoint() {
        VLatLng a = new VLatLng(LAT, LNG, 0);
        VLatLng b = new VLatLng(LAT + 0.01, LNG, 0);
        GlobalConfig.IS_GOOGLE_MAP = true;
        // 0.01 degree of latitude is about 1108 m; each map flag gives its own result, and the two
        // must agree within 10 m.
        double google = PositionUtil.getDistance(a, b);
        GlobalConfig.IS_GOOGLE_MAP = false;
        double baidu = PositionUtil.getDistance(a, b);

        assertEquals(1108, google, 5);
        assertEquals(google, baidu, 10);
        // A null second point gives 0 rather than an exception.
        assertEquals(0, PositionUtil.getDistance(a, null), 0);
    }
}
