/*
 * Gives a text overlay from either the Google or the Baidu map library one shared interface for
 * z-index, visibility and removal. The constructor that runs decides which field is filled, and
 * each method forwards to that field, trying Google first. When no overlay was supplied, the
 * getters return 0 or false and the setters do nothing.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.map.Text;
import com.google.android.gms.maps.model.TileOverlay;

/**
 * 文本覆盖物统一类
 */
public class OverlayText<Google extends TileOverlay, Baidu extends Text> implements VOverlay<Google, Baidu>{
    /**
     * Exactly one of these fields is non-null, fixed by which constructor was called.
     */
    private Google google;
    private Baidu  baidu;
    public OverlayText(Google overlay){
        this.google =overlay;
    }
    public OverlayText(Baidu overlay){
        this.baidu =overlay;
    }
    @Override
    public int getIndex() {
        if(google != null){
            // The Google z-index is a float and is truncated toward zero here, so 3.9 reports as
            // 3.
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
