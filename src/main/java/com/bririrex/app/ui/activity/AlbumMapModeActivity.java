package com.bririrex.app.ui.activity;

import android.os.Bundle;

import com.bririrex.app.ui.handlerview.AlbumMapModeView;

/**
 * The local album on a map: the geotagged images as markers (AlbumMapModeView). Opened from the
 * album tab's map button.
 */
public class AlbumMapModeActivity extends AbsActionbarActivity {
    private AlbumMapModeView mapModeView;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapModeView = new AlbumMapModeView(this, savedInstanceState);
        setContentView(mapModeView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapModeView.onResume();
        mapModeView.refreshUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapModeView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapModeView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapModeView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapModeView.onSaveInstanceState(outState);
    }
}
