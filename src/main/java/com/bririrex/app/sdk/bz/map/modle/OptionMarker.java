/*
 * Marker options for either map engine via VOption; both getters return null, so callers must
 * handle a null result.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.MarkerOptions;

public class OptionMarker implements VOption<MarkerOptions, com.baidu.mapapi.map.MarkerOptions> {

    @Override
    public MarkerOptions getGoogle() {
        return null;
    }

    @Override
    public com.baidu.mapapi.map.MarkerOptions getBaidu() {
        return null;
    }

}
