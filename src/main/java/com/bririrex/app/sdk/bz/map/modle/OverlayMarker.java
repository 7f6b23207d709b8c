/*
 * Wraps a marker from either engine behind VOverlay; visibility and removal go to whichever marker
 * is set, while reading and writing the z-index apply only to a Baidu marker.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.Marker;

public class OverlayMarker<Google extends Marker, Baidu extends com.baidu.mapapi.map.Marker>
        implements VOverlay<Google, Baidu> {

    /**
     * The matching constructor sets one of these; the other stays null.
     */
    private Google google;
    private Baidu baidu;

    public OverlayMarker(Google mOverlay) {
        google = mOverlay;
    }

    public OverlayMarker(Baidu mOverlay) {
        baidu = mOverlay;
    }

    @Override
    public Google getGoogle() {
        return google;
    }

    @Override
    public Baidu getBaidu() {
        return baidu;
    }

    @Override
    public int getIndex() {
        // A Google marker always reports index 0, whatever was set.
        if (google != null) {
            return 0;
        } else if (baidu != null) {
            return baidu.getZIndex();
        }
        return 0;
    }

    @Override
    public boolean isVisible() {
        if (google != null) {
            return google.isVisible();
        } else if (baidu != null) {
            return baidu.isVisible();
        }
        return false;
    }

    @Override
    public void remove() {
        if (google != null) {
            google.remove();
        } else if (baidu != null) {
            baidu.remove();
        }
    }

    @Override
    public void setIndex(int index) {
        // Ignored for Google markers, so getIndex stays 0 for them.
        if (google == null && baidu != null) {
            baidu.setZIndex(index);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (google != null) {
            google.setVisible(visible);
        } else if (baidu != null) {
            baidu.setVisible(visible);
        }
    }


}
