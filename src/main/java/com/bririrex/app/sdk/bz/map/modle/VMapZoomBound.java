/*
 * Keeps a fixed table describing, for each map zoom level, how much of the map fits in a map view
 * of a given pixel size. One table is chosen by engine from GlobalConfig.IS_GOOGLE_MAP, built on
 * first use and reused afterwards. VMarker scales these spans by a marker's pixel size to turn an
 * icon's size into a coordinate extent for overlap tests.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.bririrex.app.sdk.GlobalConfig;

import java.util.ArrayList;

/**
 * <p>Title: VMapZoomBound</p>
 * <p>Description：地图某比例尺下的显示范围大小
 */
public class VMapZoomBound {
    /**
     * Zoom level this row describes; rows are stored in ascending zoom order.
     */
    public final float zoom;
    /**
     * Pixel width and height of the map view the row was measured for; VMarker.updateBound divides
     * a marker's pixel size by these.
     */
    public final int mapW;
    public final int mapH;
    public final double wDistance;
    public final double hDistance;
    /**
     * latSpan is the latitude covered by mapH pixels and lngSpan the longitude covered by mapW
     * pixels, in the same units as VLatLng coordinates, as VMarker.updateBound uses them.
     */
    public final double latSpan;
    public final double lngSpan;
    /**
     * Created on the first getBounds call and kept for the process, so the engine flag as read at
     * that moment fixes which table is used.
     */
    private static ArrayList<VMapZoomBound> bounds;

    public VMapZoomBound(float zoom, int mapW, int mapH, double wDistance,
                         double hDistance, double latSpan, double lngSpan) {
        super();
        this.zoom = zoom;
        this.mapW = mapW;
        this.mapH = mapH;
        this.wDistance = wDistance;
        this.hDistance = hDistance;
        this.latSpan = latSpan;
        this.lngSpan = lngSpan;
    }

    /**
     * Returns the first row whose zoom is strictly greater than the given one, e.g. zoom 10.5
     * gives the row for 11 and zoom 10 also gives 11. Past the last row it falls back to the
     * last entry, which relies on getBounds having filled the list.
     */
    public static VMapZoomBound getBoundByZoom(float zoom) {
        VMapZoomBound resultBound;
        // The scan depends on the rows being in ascending zoom order, so the first larger row is
        // the nearest one above.
        ArrayList<VMapZoomBound> tmpBounds = getBounds();
        for (VMapZoomBound bound:tmpBounds) {
            if (bound.zoom > zoom) {
                resultBound = bound;
                return resultBound;
            }
        }
        return bounds.get(bounds.size() - 1);
    }

    /**
     * Lazily builds the table the first time it is asked for; every later call returns the same
     * list instance.
     */
    public static ArrayList<VMapZoomBound> getBounds() {
        if(bounds == null) {
            bounds = initZoomBound();
        }
        return bounds;
    }

    private static  ArrayList<VMapZoomBound> initZoomBound() {
        ArrayList<VMapZoomBound> tmpBounds = new ArrayList<>();
        // Google rows cover zoom 2 to 18 for a 720×1134 view and Baidu rows zoom 3 to 18 for a
        // 1080×1770 view. With the Baidu table, getBoundByZoom(2.5) returns the zoom 3 row and any
        // zoom of 18 or more returns the zoom 18 row. Spans roughly halve per level, e.g. Baidu
        // lngSpan goes from 2.343502 at zoom 10 to 1.172914 at zoom 11.
        if (GlobalConfig.IS_GOOGLE_MAP) {
            tmpBounds.add(new VMapZoomBound(2, 720, 1134, 6296761, 29150177, 162.078728, 196.62759));
            tmpBounds.add(new VMapZoomBound(3, 720, 1134, 4897547, 9864947, 124.738328, 107.974157));
            tmpBounds.add(new VMapZoomBound(4, 720, 1134, 3208302, 5347525, 82.581742, 36.070824));
            tmpBounds.add(new VMapZoomBound(5, 720, 1134, 1720291, 2734141, 44.280316, 18.442685));
            tmpBounds.add(new VMapZoomBound(6, 720, 1134, 875402, 1374937, 16.626854, 8.996066));
            tmpBounds.add(new VMapZoomBound(7, 720, 1134, 439631, 688462, 7.30464, 4.468298));
            tmpBounds.add(new VMapZoomBound(8, 720, 1134, 220058, 344356, 3.442882, 2.230659));
            tmpBounds.add(new VMapZoomBound(9, 720, 1134, 110059, 172193, 1.67418, 1.114822));
            tmpBounds.add(new VMapZoomBound(10, 720, 1134, 55033, 86099, 0.820430, 0.557346));
            tmpBounds.add(new VMapZoomBound(11, 720, 1134, 27517, 43050, 0.408880, 0.278683));
            tmpBounds.add(new VMapZoomBound(12, 720, 1134, 13578, 21525, 0.201421, 0.139341));
            tmpBounds.add(new VMapZoomBound(13, 720, 1134, 6879, 10762, 0.101953, 0.069672));
            tmpBounds.add(new VMapZoomBound(14, 720, 1134, 3440, 5381, 0.050976, 0.034844));
            tmpBounds.add(new VMapZoomBound(15, 720, 1134, 1720, 2691, 0.02547, 0.017423));
            tmpBounds.add(new VMapZoomBound(16, 720, 1134, 860, 1345, 0.016803, 0.008706));
            tmpBounds.add(new VMapZoomBound(17, 720, 1134, 430, 673, 0.006369, 0.004368));
            tmpBounds.add(new VMapZoomBound(18, 720, 1134, 215, 336, 0.003185, 0.002184));
        } else {
            tmpBounds.add(new VMapZoomBound(3, 1080, 1770, 6296761, 29150177, 162.078728, 196.62759));
            tmpBounds.add(new VMapZoomBound(4, 1080, 1770, 4846086, 16007244, 124.738328, 107.974157));
            tmpBounds.add(new VMapZoomBound(5, 1080, 1770, 2796211, 8003193, 71.974513, 53.984182));
            tmpBounds.add(new VMapZoomBound(6, 1080, 1770, 1953212, 4125121, 37.098122, 26.990227));
            tmpBounds.add(new VMapZoomBound(7, 1080, 1770, 1126266, 2080828, 18.713348, 13.505116));
            tmpBounds.add(new VMapZoomBound(8, 1080, 1770, 599340, 1042661, 9.376877, 6.754117));
            tmpBounds.add(new VMapZoomBound(9, 1080, 1770, 308081, 521106, 4.686422, 3.373775));
            tmpBounds.add(new VMapZoomBound(10, 1080, 1770, 156159, 260585, 2.343502, 1.686883));
            tmpBounds.add(new VMapZoomBound(11, 1080, 1770, 78677, 130422, 1.172914, 0.844263));
            tmpBounds.add(new VMapZoomBound(12, 1080, 1770, 39430, 65147, 0.585898, 0.421727));
            tmpBounds.add(new VMapZoomBound(13, 1080, 1770, 19748, 32573, 0.292949, 0.210859));
            tmpBounds.add(new VMapZoomBound(14, 1080, 1770, 9883, 16286, 0.146475, 0.105434));
            tmpBounds.add(new VMapZoomBound(15, 1080, 1770, 4942, 8142, 0.073234, 0.052722));
            tmpBounds.add(new VMapZoomBound(16, 1080, 1770, 2473, 4072, 0.036621, 0.026365));
            tmpBounds.add(new VMapZoomBound(17, 1080, 1770, 1236, 2036, 0.018314, 0.013178));
            tmpBounds.add(new VMapZoomBound(18, 1080, 1770, 617, 1016, 0.009153, 0.006585));
        }
        return tmpBounds;
    }
}
