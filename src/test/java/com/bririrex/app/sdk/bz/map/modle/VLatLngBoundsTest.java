/*
 * Checks VLatLngBounds, which grows a box from the points added to it and reports its corners,
 * centre, side lengths in metres and a zoom level for a screen size. The corners are kept in the
 * system of the map in use. setUp forces the Baidu map by clearing GlobalConfig.IS_GOOGLE_MAP, and
 * tearDown restores the saved value, because the flag is static and other tests read it.
 */
package com.bririrex.app.sdk.bz.map.modle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box a track screen fits its map to, from GPS points. */
@RunWith(RobolectricTestRunner.class)
public class VLatLngBoundsTest {
    private boolean googleMap;

    @Before
    public void baiduMap() {
        googleMap = GlobalConfig.IS_GOOGLE_MAP;
        GlobalConfig.IS_GOOGLE_MAP = false;
    }

    @After
    public void restoreMap() {
        GlobalConfig.IS_GOOGLE_MAP = googleMap;
    }

    /**
     * Reads the arguments as latitude, longitude pairs; each pair becomes a type 0 point added
     * with putLagLng.
     */
    private static VLatLngBounds box(double... latLngs) {
        VLatLngBounds bounds = new VLatLngBounds();
        for (int i = 0; i < latLngs.length; i += 2) {
            bounds.putLagLng(new VLatLng(latLngs[i], latLngs[i + 1], 0));
        }
        return bounds;
    }

    @Test
    public void boxGrowsInTheMapsSystemAndMeasuresItsSides() {
        // A box with no points is not valid and has no centre.
        assertFalse(new VLatLngBounds().isValid());
        assertNull(new VLatLngBounds().getCenter());

        VLatLng south = new VLatLng(22.60, 114.05, 0), north = new VLatLng(22.64, 114.10, 0), west = new VLatLng(22.62, 114.02, 0);
        VLatLngBounds b = box(22.60, 114.05, 22.64, 114.10, 22.62, 114.02);
        // The north point holds both the greatest latitude and the greatest longitude, so the
        // north-east corner is its Baidu conversion; the south-west corner takes its latitude from
        // the south point and its longitude from the west point.
        assertEquals(north.getBaidu().latitude, b.getNorthEast().latitude, 0);
        assertEquals(north.getBaidu().longitude, b.getNorthEast().longitude, 0);
        assertEquals(south.getBaidu().latitude, b.getSouthWest().latitude, 0);
        assertEquals(west.getBaidu().longitude, b.getSouthWest().longitude, 0);
        // The centre is of type 1, the system that getMapLatLng gives on the Baidu map.
        assertEquals(1, b.getCenter().gpsType);
        // about 8.2 km by 4.5 km, measured between the corners in Baidu's system
        assertEquals(8220, b.getXDistance(), 50);
        assertEquals(4520, b.getYDistance(), 50);
    }

    @Test
    public void zoomShowsTheWholeBoxAndASinglePointAtStreetLevel() {
        VLatLngBounds town = box(22.60, 114.05, 22.62, 114.07);
        VLatLngBounds region = box(22.40, 113.80, 22.90, 114.40);
        // The same box is passed as both receiver and argument; the smaller town box fits at a
        // higher zoom level than the wider region.
        float townZoom = town.zoomLevel(1080, 1770, town);
        assertTrue(townZoom > region.zoomLevel(1080, 1770, region));
        // A one-point box has no extent and gets 15; a screen width of 0 also gives 15.
        assertEquals(15f, box(22.60, 114.05).zoomLevel(1080, 1770, box(22.60, 114.05)), 0);
        assertEquals(15f, town.zoomLevel(0, 1770, town), 0);

        // the zoom table is Baidu's: Google shows the same box 1.8 levels further out
        GlobalConfig.IS_GOOGLE_MAP = true;
        // The 1e-4 tolerance allows for float rounding in the subtraction.
        assertEquals(townZoom - 1.8f, town.zoomLevel(1080, 1770, town), 1e-4);
    }
}
