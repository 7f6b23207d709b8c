/*
 * Checks how VLatLng picks the coordinate system of the map in use, and how it sets the type of a
 * point built from either map library's LatLng. The static GlobalConfig.IS_GOOGLE_MAP flag is
 * saved before each test and restored after, since both tests set it.
 */
package com.bririrex.app.sdk.bz.map.modle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VLatLngTest {
    private static final double LAT = 22.618195, LNG = 114.071076;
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
    public void mapPointTakesTheSystemOfTheMapInUse() {
        VLatLng gps = new VLatLng(LAT, LNG, 0);

        GlobalConfig.IS_GOOGLE_MAP = false;
        // On the Baidu map the point becomes exactly PositionUtil.transfrom from type 0 to type 1,
        // and getRreal brings it back to within 2.3e-4 degree of the start, not onto it.
        VLatLng baidu = gps.getMapLatLng();
        assertEquals(1, baidu.gpsType);
        assertArrayEquals(PositionUtil.transfrom(LAT, LNG, 0, 1), new double[] { baidu.latitude, baidu.longitude }, 0);
        assertEquals(LAT, baidu.getRreal().latitude, 2.3e-4);

        // Google shows China in GCJ-02 and the rest of the world as the GPS gives it
        GlobalConfig.IS_GOOGLE_MAP = true;
        // On the Google map a point inside China becomes exactly the type 2 conversion.
        VLatLng google = gps.getMapLatLng();
        assertEquals(2, google.gpsType);
        assertArrayEquals(PositionUtil.transfrom(LAT, LNG, 0, 2), new double[] { google.latitude, google.longitude }, 0);
        // A point outside China keeps its coordinates unchanged on the Google map.
        VLatLng tokyo = new VLatLng(35.6812, 139.7671, 0).getMapLatLng();
        assertEquals(35.6812, tokyo.latitude, 0);
        assertEquals(139.7671, tokyo.longitude, 0);
    }

    @Test
    public void pointFromTheGoogleMapIsTypedByWhereItLies() {
        GlobalConfig.IS_GOOGLE_MAP = true;
        // A Google LatLng gets type 2 inside China and 0 outside it, while the Baidu LatLng here
        // gets type 1.
        assertEquals(2, new VLatLng(new com.google.android.gms.maps.model.LatLng(LAT, LNG)).gpsType);
        assertEquals(0, new VLatLng(new com.google.android.gms.maps.model.LatLng(35.6812, 139.7671)).gpsType);
        assertEquals(1, new VLatLng(new com.baidu.mapapi.model.LatLng(LAT, LNG)).gpsType);
    }
}
