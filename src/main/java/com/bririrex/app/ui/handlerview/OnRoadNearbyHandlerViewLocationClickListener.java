/*
 * A click may first start a throttled background location request, and then, if the map is
 * supported, recentres on the last known fix. Recentring rebuilds the handler view's lastMapStatus
 * at that fix, saves it to VParams, creates or moves the position marker and moves the camera. If
 * the last request time is at least 180000 ms old and the internet is up, the visible screen
 * corners bound a refresh of nearby data. locationRequested and lastLocationRequestTime are shared
 * between onClick and the request's onFinish2.
 */
package com.bririrex.app.ui.handlerview;

import android.graphics.Point;
import android.view.View;

import com.fennera.geometry.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

/**
 * Click handler that centres the map on the user's position. It throttles location refreshes and
 * reloads nearby data for the visible area.
 */
class OnRoadNearbyHandlerViewLocationClickListener implements View.OnClickListener {
    /**
     * Null until the first valid fix; after that the same marker is moved rather than recreated.
     */
    VMapMarker myLocationMarker;
    /**
     * Both the flag and the timestamp start as if a request has just finished. This blocks the
     * first refresh for 180000 ms (3 minutes) after construction.
     */
    boolean    locationRequested;
    long       lastLocationRequestTime;
    
    final OnRoadNearbyHandlerView handlerView;
    
    OnRoadNearbyHandlerViewLocationClickListener(OnRoadNearbyHandlerView handlerView){
        this.handlerView = handlerView;
        locationRequested = true;
        lastLocationRequestTime = System.currentTimeMillis();
    }
    
    /**
     * Creates the position marker on the first valid fix and moves it on later ones. Invalid or
     * null locations leave the marker untouched.
     */
    void updateMyLocation(VLatLng location){
        if(location == null || !location.isValid()){
            return;
        }

        if(myLocationMarker == null){
            // Marker and icon types differ between the two map providers, so each branch builds
            // its own options. Only the second sets a z-index.
            if(GlobalConfig.IS_GOOGLE_MAP){
                BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.onroad_mylocation_marker);
                // An anchor of 0.5, 0.5 centres the icon on the position.
                MarkerOptions marker = new MarkerOptions().position(location.getGoogle()).icon(currentMarker).anchor(0.5f, 0.5f);
                VLog.i("OnRoadNearbyHandlerView", "updateMyLocation anchor.getGoogle() = "+location.getGoogle().toString());
                myLocationMarker = new VMapMarker(handlerView.mapCtrl.addOverlay(marker));
            }else {
                com.baidu.mapapi.map.BitmapDescriptor currentMarker = com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(R.drawable.onroad_mylocation_marker);
                com.baidu.mapapi.map.MarkerOptions marker = new com.baidu.mapapi.map.MarkerOptions().position(location.getBaidu()).icon(currentMarker).zIndex(1000).anchor(0.5f, 0.5f);
                myLocationMarker = new VMapMarker(handlerView.mapCtrl.addOverlay(marker));
            }
        }else {
            VLog.i("OnRoadNearbyHandlerView", "updateMyLocation anchor = "+location.toString());
            // Later fixes only move the existing marker, whichever map provider created it.
            myLocationMarker.setPosition(location);
        }
    }

    @Override
    public void onClick(View v) {
        // At most one location refresh every 180000 ms. The flag stays false until the refresh
        // completes.
        if(locationRequested && System.currentTimeMillis() - lastLocationRequestTime > 180000){
            locationRequested = false;
            new VRunnable("onRoadNearby_location"){
                @Override
                public void vrun() {
                    // onClick does not wait for this request: the code below reads getLastLocation
                    // straight away, so it works with the fix available before this request.
                    AppLib.getInstance().gpsMgr.bdLocMgr.getLocation(3);
                }
                
                @Override
                protected void onFinish2() {
                    // onFinish2 is the only place that sets the flag back to true, so a refresh
                    // that never finishes blocks all later ones.
                    locationRequested = true;
                    lastLocationRequestTime = System.currentTimeMillis();
                }
            }.start();
        }
        
        // Without map support, a click can still start a location request but does nothing else.
        if(!handlerView.mapCtrl.isSupportMap()){
            return;
        }

        VLocationInfo locInfo = AppLib.getInstance().gpsMgr.bdLocMgr.getLastLocation();
        // The camera only moves when a previous map status exists to rebuild from. Otherwise the
        // click has no effect on the map.
        if(locInfo != null && locInfo.getLatLng().isValid() && handlerView.lastMapStatus != null){
            // lastMapStatus is replaced by the status built at the fix, and that status is saved
            // as a formatted string under the VParams key.
            handlerView.lastMapStatus = handlerView.lastMapStatus.build(locInfo.getLatLng());
            VParams.putParam("onroad_nearby_last_map_status_tagstring", MapUtils.formatMapStatus(handlerView.lastMapStatus));
            updateMyLocation(locInfo.getLatLng());
            // After the camera moves, nearby data reloads only if lastLocationRequestTime is at
            // least 180000 ms old. For example, if a location refresh finished 60000 ms ago, 60000
            // < 180000 and no reload happens. When this click itself started a refresh, the
            // timestamp keeps its old value until that refresh finishes, so the reload runs.
            handlerView.mapCtrl.moveCameraToLocation(handlerView.lastMapStatus,1);
            //保存后直接刷新附近数据
            if(System.currentTimeMillis() - lastLocationRequestTime >= 180000 && handlerView.netMgr.isInternetConnected()){
                // Top-right and bottom-left screen corners are converted to map coordinates to
                // bound the nearby-data query. If either conversion fails, no refresh happens.
                VLatLng rt = handlerView.mapCtrl.fromScreenLocation(new Point(handlerView.mapView.getWidth(), 0));
                VLatLng lb = handlerView.mapCtrl.fromScreenLocation(new Point(0, handlerView.mapView.getHeight()));
                if(rt == null || lb == null){
                    return;
                }
                handlerView.lastMapRT = rt;
                handlerView.lastMapLB = lb;
                handlerView.refreshData(rt, lb, false);
            }    
        }
    }

}
