/*
 * Wraps one polygon from either the Google or the Baidu map library, so callers can read and
 * change z-index and visibility, or remove the shape, without knowing which library created it.
 * Each constructor fills exactly one of the two fields, and every method forwards to whichever
 * field is non-null.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.Polygon;

public class OverlayPolygon<Google extends Polygon, Baidu extends com.baidu.mapapi.map.Polygon> implements VOverlay<Google, Baidu> {
    /**
     * Only one of google and baidu is set, by whichever constructor ran; the other stays null for
     * the object's lifetime.
     */
    private Google google;
    private Baidu  baidu;

    public OverlayPolygon(Google overlay){
        this.google =overlay;
    }

    public OverlayPolygon(Baidu overlay){
        this.baidu =overlay;
    }

    @Override
    public int getIndex() {
        // Google is checked first; if neither wrapped polygon is set, the getters fall back to 0
        // or false and the setters do nothing.
        if(google != null){
            // The Google z-index is a float, so the cast drops any fractional part, for example
            // 2.7 becomes 2.
            return (int)google.getZIndex();
        }else if(baidu != null){
            return baidu.getZIndex();
        }
        return 0;
    }

    @Override
    public boolean isVisible() {
        if(google != null){
            return google.isVisible();
        }else if(baidu != null){
            return baidu.isVisible();
        }
        return false;
    }

    @Override
    public void remove() {
        if(google != null){
            google.remove();
        }else if(baidu != null){
            baidu.remove();
        }
    }

    @Override
    public void setIndex(int zindex) {
        if(google != null){
            google.setZIndex(zindex);
        }else if(baidu != null){
            baidu.setZIndex(zindex);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if(google != null){
            google.setVisible(visible);
        }else if(baidu != null){
            baidu.setVisible(visible);
        }
    }

    @Override
    public Google getGoogle() {
        return this.google;
    }

    @Override
    public Baidu getBaidu() {
        return this.baidu;
    }


}
