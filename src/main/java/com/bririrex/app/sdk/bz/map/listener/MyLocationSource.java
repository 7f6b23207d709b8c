/*
 * Location source handed to a Google map: the map supplies a listener through activate and clears
 * it through deactivate, and setLocation forwards each fix to that listener unless onPause has
 * been called without a later onResume.
 */
package com.bririrex.app.sdk.bz.map.listener;

import android.location.Location;

import com.google.android.gms.maps.LocationSource;

public class MyLocationSource implements LocationSource {

    private OnLocationChangedListener mListener;
    private boolean mPaused;

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    /**
     * A fix is dropped, not queued, while paused or before activate.
     */
    public void setLocation(Location location) {
        if (mListener != null && !mPaused)
            mListener.onLocationChanged(location);
    }

}
