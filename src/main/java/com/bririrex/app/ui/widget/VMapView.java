/*
 * Hosts a map that is created on the first getAdapter call: a Google MapView when
 * GlobalConfig.IS_GOOGLE_MAP is set, otherwise a Baidu MapView. The map is added to fill this
 * layout and wrapped in the matching AbsMapAdapter.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.maps.MapView;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.view.BaiduMapAdapter;
import com.bririrex.app.sdk.bz.map.view.GoogleMapAdapter;

public class VMapView extends MapWrapLinear {
    /**
     * Null until getAdapter first runs, then reused.
     */
    AbsMapAdapter mapAdapter;
    
    public VMapView(Context context) {
        super(context);
    }
    
    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public VMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Later calls return the cached adapter, so only one map view is added, and the choice of map
     * follows the flag as it stood on the first call.
     */
    public AbsMapAdapter getAdapter() {
        if (mapAdapter != null) {
            return mapAdapter;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (GlobalConfig.IS_GOOGLE_MAP) {
            MapView googleMapView = new MapView(getContext());
            VMapView.this.addView(googleMapView);
            googleMapView.setLayoutParams(params);
            mapAdapter = new GoogleMapAdapter(getContext(), googleMapView, null, true);
        } else {
            com.baidu.mapapi.map.MapView baiduMapView = new com.baidu.mapapi.map.MapView(getContext());
            VMapView.this.addView(baiduMapView);
            baiduMapView.setLayoutParams(params);
            mapAdapter = new BaiduMapAdapter(getContext(), baiduMapView, null, true);
        }
        return mapAdapter;
    }
}
