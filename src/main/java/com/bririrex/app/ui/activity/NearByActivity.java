/*
 * Hosts an OnRoadNearbyHandlerView as the whole content of the screen and forwards the activity
 * lifecycle to it: saved state at creation and on save, plus pause, resume, low memory and
 * destroy. The view is built before setContentView, and the action bar title is set afterwards.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.fennera.geometry.R;
import com.bririrex.app.ui.handlerview.OnRoadNearbyHandlerView;

public class NearByActivity extends AbsActionbarActivity {
    private ActionBar actionBar;
    private OnRoadNearbyHandlerView nearbyHanlerView;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
    
    private void initActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.onroad_btn_custom_nearby));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved Bundle, null on first launch, is passed into the view.
        nearbyHanlerView = new OnRoadNearbyHandlerView(this, savedInstanceState);
        setContentView(nearbyHanlerView);
        initActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        nearbyHanlerView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        nearbyHanlerView.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理Action Bar点击事件
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The home button closes the activity; the event still goes on to the superclass.
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nearbyHanlerView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nearbyHanlerView.onResume();
        // Every return to the foreground calls onShow, refreshUI and forceRefresh on the view, in
        // that order.
        nearbyHanlerView.onShow(true);
        nearbyHanlerView.refreshUI();
        nearbyHanlerView.forceRefresh(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        nearbyHanlerView.onSaveInstanceState(outState);
    }
}
