/*
 * Gives Google Maps the same popup view for both the info window and its contents, whatever marker
 * is passed.
 */
package com.bririrex.app.sdk.bz.map.view;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class GoogleInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private View popup;

    @Override
    public View getInfoContents(Marker marker) {
        return popup;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return popup;
    }
}
