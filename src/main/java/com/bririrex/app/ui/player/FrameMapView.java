/*
 * Drives a player frame whose content is a map, switching between Google and Baidu marker and
 * camera code. The frame shows the device location, a live-cache track line, a file track line
 * with event markers, a location-mode button, a GPS status icon, a slide-in sport-detail fragment
 * and a strip of shared users. initMap binds the views and mapCtrl that nearly every other method
 * dereferences, so it must run first, and setmActivity must be called before the detail button is
 * tapped. Location flows from updateLocation(GpsRmcInfo) to the visible fragment and to
 * mapCtrl.setMyLocationData. Visibility changes resume or pause the map and attach or detach
 * vMapView from contentLay.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.fennera.geometry.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.MapConsts;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.map.view.GoogleMapAdapter;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.fragment.PlayerSportDetailVerticalfragment;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.VHorizontalListView;
import com.bririrex.app.ui.widget.VMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Frame view whose content view is a VMapView, from which the map adapter and its map view are
 * taken.
 */
public class FrameMapView extends AbsFrameView<View>{

    public static final String TAG = "FrameMapView";
    /**
     * Message code that refreshes sportMoreIv's visibility from isGpsOk.
     */
    public static final int HANDLER_ID = 66;
    /**
     * Default zoom levels for the first camera move, chosen by GlobalConfig.IS_GOOGLE_MAP in
     * initMapFirstStutas.
     */
    public static final float DFT_BaiduMAP_ZOOM = 17f;
    public static final float DFT_GoogleMAP_ZOOM = 16f;
    /**
     * Message code sent by the tip timer 5000 ms after the tip popup is shown, so that the popup
     * is dismissed.
     */
    private static final int DISMISS_MORE_TIP_POP = 2;

    private Context context;
    private ImageView modeBtn, gpsStatusIv;
    private VMediaController mediaCtrl;
    private AbsMapAdapter mapCtrl;
    /**
     * Current location mode; button taps cycle it NORMAL -> FOLLOWING -> COMPASS -> NORMAL, and
     * small or hidden frame modes force FOLLOWING.
     */
    private MapConsts.VlocationMode curMode = MapConsts.VlocationMode.NORMAL;
    /**
     * Re-entry guard for the detail button; it is cleared at the end of the same click handler.
     */
    private boolean actionSwitch = false;
    private FrameLayout sportDeltailFragment;
    private PlayerSportDetailVerticalfragment playerSportDetailVerticalfragment;
    private PlayerFrameLayout parentLay;
    private AbsActionbarActivity mActivity;
    private ImageView sportMoreIv;
    private View popupView;
    private GpsTrack gpsTrack;

    /**
     * Read from VParams with default TRUE, so the tip shows until showFirMoreTip stores FALSE
     * under the same key.
     */
    private boolean isFirstUserDetailMoreView = true;
    private VTimer moreTipTimer;
    private PopupWindow moreTipWindow;
    /**
     * False when GPS state is 0, 3 or null; it hides the detail button and blocks the first-use
     * tip.
     */
    private boolean isGpsOk = true;
    private VHorizontalListView userList;
    private MListAdapter userListadapter;
    private TextView shareUserNum;
    private boolean isDoubleSelf =false;
    /**
     * Live-cache line, created once by setTrackByLiveCache and extended point by point by
     * addTrackLivePoint.
     */
    private OverlayLine trackByLiveCache;
    private OverlayLine trackByFile;
    /**
     * Live event markers keyed by TrackPointData.originalFlag, so a point with a flag already
     * present is never drawn twice.
     */
    private HashMap<String, VMapMarker> markerLives = new HashMap<>();
    /**
     * Markers drawn by setTrackByFile when the area is hidden; each later setTrackByFile call
     * removes and clears them.
     */
    private List<VMapMarker> markerBacks = new ArrayList<>();
    private VMapView vMapView;
    private View mapView;

    private boolean isUserChangeLocationMode = false;
    private boolean isBackGroundChangeLocation = false;
    /**离线地图控制器**/
    public MKOfflineMap mOffline = null;
    private boolean hasSetVisibility = false;
    private RelativeLayout shareUserSta;
    /**
     * Timer callbacks send DISMISS_MORE_TIP_POP here instead of touching the popup from the timer
     * thread, so the view work happens in this handler.
     */
    WeakHandler<FrameMapView> handler = new WeakHandler<FrameMapView>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_ID:
                    if(isGpsOk){
                        sportMoreIv.setVisibility(View.VISIBLE);
                    }else {
                        sportMoreIv.setVisibility(View.GONE);
                    }
                    break;
                case DISMISS_MORE_TIP_POP:
                    // Any exception while checking or dismissing the popup is logged instead of
                    // being thrown out of the handler.
                    try {
                        if (moreTipWindow.isShowing()) {
                            moreTipWindow.dismiss();
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                    break;
            }
        }
    };
    /**
     * Posts HANDLER_ID, so the button visibility changes in the handler after updateGpsInfo has
     * finished.
     */
    private void display() {
        handler.sendEmptyMessage(HANDLER_ID);
    }

    private void initListener(){
        modeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserChangeLocationMode = true;
                // Each tap moves to the next mode, updates the button icon and reapplies the
                // location configuration through the adapter.
                switch (curMode) {
                    case NORMAL:
                        curMode = MapConsts.VlocationMode.FOLLOWING;
                        modeBtn.setImageResource(R.drawable.mapmode_sel_follow);
                        mapCtrl.setMyLocationConfigeration(curMode, true, null);
                        // On Google the current camera position is wrapped in a VMapStatus and
                        // reapplied; on the other engine a status built from 0f, 0f is used.
                        if (GlobalConfig.IS_GOOGLE_MAP) {
                            try {
                                if (mapCtrl.getMap() != null) {
                                    VMapStatus status = new VMapStatus(((GoogleMap) mapCtrl.getMap()).getCameraPosition());
                                    mapCtrl.moveCameraToLocation(status, 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            mapCtrl.moveCameraToLocation(VMapStatus.build(0f, 0f), 1);
                        }
                        break;
                    case FOLLOWING:
                        curMode = MapConsts.VlocationMode.COMPASS;
                        modeBtn.setImageResource(R.drawable.mapmode_sel_compass);
                        mapCtrl.setMyLocationConfigeration(curMode, true, null);
                        break;
                    case COMPASS:
                        curMode = MapConsts.VlocationMode.NORMAL;
                        modeBtn.setImageResource(R.drawable.mapmode_sel_normal);
                        mapCtrl.setMyLocationConfigeration(curMode, true, null);
                        break;
                }
                isUserChangeLocationMode = false;

            }
        });

        // Lazily creates the detail fragment, swaps it into fragment_area_rl and adds it to the
        // back stack; commitAllowingStateLoss does not throw if the activity state was already
        // saved.
        sportMoreIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionSwitch){
                    return;
                }
                actionSwitch = true;
                if(playerSportDetailVerticalfragment==null){
                    initPlayerSportFragment();
                }
                FragmentManager manager = mActivity.getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.fragment_area_rl, playerSportDetailVerticalfragment);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                // The slide-in animation runs only when the container is not already visible, so
                // repeated taps do not replay it.
                if(sportDeltailFragment.getVisibility()!=View.VISIBLE){
                    sportDeltailFragment.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_right));
                    sportDeltailFragment.setVisibility(View.VISIBLE);
                }
                actionSwitch = false;
            }
        });
    }

    private void initPlayerSportFragment(){
        // The fragment takes the gpsTrack and mediaCtrl current at creation; later values reach it
        // through refreshGpsTrack and setMediaCtrl.
        playerSportDetailVerticalfragment = new PlayerSportDetailVerticalfragment(gpsTrack,mediaCtrl);
        // The fragment's close callback routes to closeSportDetail, which tears the fragment down.
        playerSportDetailVerticalfragment .setCloseDetailCallback(new PlayerSportDetailVerticalfragment.CloseDetailCallback() {
            @Override
            public void callBack() {
                closeSportDetail();
            }
        });
    }

    private void initMapFirstStutas(){
        // Both branches move the camera, apply curMode and draw the location at the start point
        // with direction 0; only the zoom differs, 16 on Google and 17 on Baidu.
        VLatLng mLatlng = getShowFirstLocation();
        VLog.v(TAG,"initMapFirstStutas GlobalConfig.IS_GOOGLE_MAP = "+GlobalConfig.IS_GOOGLE_MAP);
        if(GlobalConfig.IS_GOOGLE_MAP){
            mapCtrl.moveCameraToLocation(mLatlng,DFT_GoogleMAP_ZOOM, 1);
            mapCtrl.setMyLocationConfigeration(curMode, true, null);
            updateLocation(mLatlng, 0);
        }else{
            mapCtrl.moveCameraToLocation(mLatlng,DFT_BaiduMAP_ZOOM, 1);
            mapCtrl.setMyLocationConfigeration(curMode, true, null);
            updateLocation(mLatlng, 0);
        }
    }

    /**
     * Needs a non-null fragment. It pops the back stack, removes and destroys the fragment and
     * nulls it, so the next tap builds a new one, then hides the container with a slide-out
     * animation.
     */
    private void closeSportDetail(){
        FragmentManager manager = mActivity.getSupportFragmentManager();
        manager.popBackStack();
        FragmentTransaction ft = manager.beginTransaction();
        ft.remove(playerSportDetailVerticalfragment);
        ft.commit();
        playerSportDetailVerticalfragment.onDestroy();
        playerSportDetailVerticalfragment = null;
        sportDeltailFragment.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_exit_toright));
        sportDeltailFragment.removeAllViews();
        sportDeltailFragment.setVisibility(View.GONE);
    }

    public FrameMapView(Context context) {
        super(context, -1);
    }

    public FrameMapView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public FrameMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, -1);
    }

    /**
     * Sets curMode to COMPASS before initMapFirstStutas, so the first location configuration uses
     * compass mode, matching the compass icon set near the end.
     */
    public void initMap(Context context, Bundle savedInstanceState){
        this.context=context;
        curMode = MapConsts.VlocationMode.COMPASS;
        vMapView = (VMapView) getContentView();
        mapCtrl = vMapView.getAdapter();
        mapView = mapCtrl.getMapView();
        modeBtn = (ImageView)findViewById(R.id.location_mode_btn);
        gpsStatusIv = (ImageView)findViewById(R.id.gps_status_iv);
        sportMoreIv = (ImageView)findViewById(R.id.iv_sport_more);
        sportDeltailFragment = (FrameLayout)findViewById(R.id.fragment_area_rl);
        // The stored flag is cast to Boolean, so the value kept under this key must be a Boolean.
        isFirstUserDetailMoreView = (Boolean) VParams.getParam("app_first_use_player_detail_view_tagboolean", Boolean.TRUE);

        shareUserSta = (RelativeLayout)findViewById(R.id.dinbo_user_info_layout);
        shareUserNum = (TextView)findViewById(R.id.user_statistics_num);
        userList = (VHorizontalListView) findViewById(R.id.horizontal_list_share_user);
        // Scroll bars are turned off on the inner list before the adapter is attached.
        userList.listView.setVerticalScrollBarEnabled(false);
        userList.listView.setHorizontalScrollBarEnabled(false);
        userListadapter = new MListAdapter();
        userList.setAdapter(userListadapter);
        initMapFirstStutas();

        initUserStaNum();
        // half_bottom takes the non-small branch of setContentMode, which enables gestures and
        // shows the mode button.
        setContentMode(AbsFrameView.MODE.half_bottom);
        mapCtrl.showScaleControl(false);
        mapCtrl.showZoomControls(false);
        mapCtrl.setMyLocationEnabled(true);
        mapCtrl.setMyLocationButtonEnabled(false);
        modeBtn.setImageResource(R.drawable.mapmode_sel_compass);
        initListener();
    }

    /**
     * Shows the share count out of 10, e.g. "3/10" when the connected device is sharing with three
     * users; with no device or no sharing the text is left as it was.
     */
    public void initUserStaNum(){
        int i =0;
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        if(device!=null){
            if(device.vodRelativeDev.isSharing()){
                i = device.vodRelativeDev.shareInfo.getShareUserList().size();
                shareUserNum.setText(i+"/10");
            }
        }
    }

    @Override
    public void setContentMode(MODE mode) {
        // In small or hidden mode gestures are disabled, the mode button is hidden and FOLLOWING
        // is forced so the small map tracks the location. Other modes re-enable gestures but keep
        // the current mode and icon.
        if (mode == MODE.small_right_top || mode == MODE.hide) {
            mapCtrl.setAllGesturesEnabled(false);
            modeBtn.setImageResource(R.drawable.mapmode_sel_follow);
            modeBtn.setVisibility(View.GONE);
            curMode = MapConsts.VlocationMode.FOLLOWING;
            mapCtrl.setMyLocationConfigeration(curMode, true, null);
        } else {
            mapCtrl.setAllGesturesEnabled(true);
            modeBtn.setVisibility(View.VISIBLE);
        }
        super.setContentMode(mode);
    }


    /**
     * Refreshes the count text and reloads the adapter's list from the device before redrawing it.
     */
    public void refreshShareData(){
        initUserStaNum();
        userListadapter.setData();
        userListadapter.notifyDataSetChanged();
    }
    /**
     * The time is forwarded only while a detail fragment exists; otherwise it is dropped.
     */
    public void setPlayTime(long time){
        if(playerSportDetailVerticalfragment!=null){
            playerSportDetailVerticalfragment.updateTime(time);
        }
    }

    /**
     * The track is always stored for the next fragment creation, but is pushed only to a fragment
     * that is currently visible.
     */
    public void refreshGpsTrack(GpsTrack gpsTrack){
        this.gpsTrack = gpsTrack;
        if(playerSportDetailVerticalfragment!=null&&playerSportDetailVerticalfragment.isVisible()){
            playerSportDetailVerticalfragment.refreshGpsTrack(gpsTrack,mediaCtrl);
        }
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
        if(playerSportDetailVerticalfragment!=null){
            playerSportDetailVerticalfragment.setMediaCtrl(mediaCtrl);
        }
    }

    /**获取地图初始显示的位置信息*/
    protected VLatLng getShowFirstLocation() {

        // Fallback order: a valid last location from bdLocMgr, then a valid last RMC sentence of
        // the connected device, then MapConsts.VYOU_BD_LOCATION.
        VLatLng defaultLatlng = MapConsts.VYOU_BD_LOCATION;
        VLocationInfo info = AppLib.getInstance().gpsMgr.bdLocMgr.getLastLocation();
        if (info != null) {
            VLatLng locPoint = info.getLatLng();
            if (locPoint.isValid()) {
                return locPoint;
            }
        }
        if (AppLib.getInstance().devMgr.getCurConnectDev() != null) {
            GpsRmcInfo rmcInfo = new GpsRmcInfo(
                    AppLib.getInstance().devMgr.getCurConnectDev().getCurOprDev().lastGpsRmc);
            if (rmcInfo.isValid) {
                defaultLatlng = rmcInfo.getLatLng();
            }
        }
        return defaultLatlng;
    }
    /**
     * State 0, 3 or null hides the icon and marks GPS not OK; state 1 shows the disabled icon; any
     * other state shows the normal icon. Both of the last two mark GPS OK.
     */
    public void updateGpsInfo(GpsStateInfo gpsStateInfo){
        if(gpsStateInfo!=null){
            if(gpsStateInfo.state == 0||gpsStateInfo.state == 3){
                gpsStatusIv.setVisibility(View.GONE);
                isGpsOk = false;
            }else if(gpsStateInfo.state ==1){
                isGpsOk = true;
                gpsStatusIv.setVisibility(View.VISIBLE);
                gpsStatusIv.setImageResource(R.drawable.gps_status_disable);
            }else {
                isGpsOk = true;
                gpsStatusIv.setVisibility(View.VISIBLE);
                gpsStatusIv.setImageResource(R.drawable.gps_status_nor);
            }
        }else{
            gpsStatusIv.setVisibility(View.GONE);
            isGpsOk = false;
        }
        // The detail button visibility is refreshed after isGpsOk is updated, through the handler.
        display();
    }

    /**
     * The fragment gets the raw RMC only while visible; a null RMC leaves the map untouched, and
     * otherwise floorDirec is used as the marker direction.
     */
    public void updateLocation(GpsRmcInfo gpsRmcInfo) {
        if (playerSportDetailVerticalfragment != null && playerSportDetailVerticalfragment.isVisible()) {
            playerSportDetailVerticalfragment.refreshGpsRmcInfo(gpsRmcInfo);
        }
        if (gpsRmcInfo != null) {
            updateLocation(gpsRmcInfo.getLatLng(), gpsRmcInfo.floorDirec);
        }
    }

    /**
     * A null point disables the my-location layer instead of moving it; the flag is cleared in
     * finally, so it is reset even when the adapter throws.
     */
    public void updateLocation(VLatLng locPoint, float direc) {
        try {
            isBackGroundChangeLocation = true;
            if (locPoint != null) {
                mapCtrl.setMyLocationEnabled(true);
                mapCtrl.setMyLocationData(10, locPoint, direc);
            } else {
                mapCtrl.setMyLocationEnabled(false);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            isBackGroundChangeLocation = false;
        }
    }
    /**
     * Runs its body only while no live line exists. If optionLine is null the line stays null, so
     * a later call will try again. Markers already keyed, or rejected by makePopup, are skipped,
     * then every live marker takes areaVisible.
     */
    public void setTrackByLiveCache(OptionLine optionLine,List<TrackPointData> markers,boolean areaVisible){
        if(trackByLiveCache!=null){
            return;
        }
        if(optionLine!=null){
            trackByLiveCache = mapCtrl.addOption(optionLine.visible(areaVisible));
            trackByLiveCache.setVisible(areaVisible);
        }
        for (TrackPointData pointData:markers) {
            VMapMarker marker = markerLives.get(pointData.originalFlag);
            if(marker!=null){
                continue;
            }else{
                marker = makePopup(pointData);
                if(marker==null){
                    continue;
                }
                markerLives.put(pointData.originalFlag,marker);
            }
        }
        for (String key:markerLives.keySet()){
            markerLives.get(key).setVisible(areaVisible);
        }
    }

    public OverlayLine getTrackLiveCache(){
        return trackByLiveCache;
    }
    /**
     * Adds a marker for the point only if its flag is new and makePopup accepts it, then applies
     * areaVisible to the live line and to all live markers.
     */
    public void addTrackLiveData(TrackPointData pointData,boolean areaVisible){
        VMapMarker marker = markerLives.get(pointData.originalFlag);
        if(marker==null){
            marker = makePopup(pointData);
            if(marker!=null){
                markerLives.put(pointData.originalFlag,marker);
            }
        }
        if(trackByLiveCache!=null){
            trackByLiveCache.setVisible(areaVisible);
        }
        for (String key:markerLives.keySet()){
            markerLives.get(key).setVisible(areaVisible);
        }
    }

    /**
     * Returns false only when the live line has not been created yet, so the caller can create it
     * first; a null point counts as handled.
     */
    public boolean addTrackLivePoint(VLatLng point,boolean areaVisible){
        if(point==null){
            return true;
        }
        if(trackByLiveCache==null){
            return false;
        }
        trackByLiveCache.addPoint(point);
        // Visibility is reapplied only when it changes, so the markers are not walked again for
        // every added point.
        if(trackByLiveCache.isVisible()!=areaVisible){
            trackByLiveCache.setVisible(areaVisible);
            for (String key:markerLives.keySet()){
                markerLives.get(key).setVisible(areaVisible);
            }
        }
        return true;
    }

    /**
     * Syncs live visibility, then removes the previous file line and the hidden-area markers
     * before adding the new line.
     */
    public void setTrackByFile(OptionLine optionLine,List<TrackPointData> markers,boolean areaVisible){
        if(trackByLiveCache!=null){
            trackByLiveCache.setVisible(areaVisible);
        }
        for (String key:markerLives.keySet()){
            markerLives.get(key).setVisible(areaVisible);
        }

        if(trackByFile!=null){
            trackByFile.remove();
            trackByFile = null;
        }
        for (VMapMarker marker:markerBacks){
            marker.remove();
        }
        markerBacks.clear();
        if(optionLine!=null){
            trackByFile = mapCtrl.addOption(optionLine);
        }

        for (TrackPointData pointData:markers) {
            VMapMarker marker = markerLives.get(pointData.originalFlag);
            // When the area is visible, file markers are merged into markerLives and deduplicated
            // by flag; otherwise fresh markers go to markerBacks, to be removed on the next call.
            if(areaVisible){
                if(marker==null){
                    marker = makePopup(pointData);
                    if(marker==null){
                        continue;
                    }
                    markerLives.put(pointData.originalFlag,marker);
                }
            }else{
                marker = makePopup(pointData);
                if(marker==null){
                    continue;
                }
                markerBacks.add(marker);
            }
        }
    }
    /**
     * 制作marker
     */
    private VMapMarker makePopup(TrackPointData pointData) {
        // Returns null for a null point, for coordinates 0,0 and for any type not listed below,
        // and callers skip these.
        if (pointData == null || (pointData.latitude == 0 && pointData.longitude == 0)) {
            return null;
        }
        // One inflated view is reused for every marker: only its background is swapped, and each
        // engine snapshots it before the next call changes it.
        if (popupView == null) {
            popupView = View.inflate(getContext(), R.layout.track_marker_pup, null);
        }
        switch (pointData.type) {
            case TrackPointData.TYPE_ACCELERATION:
                popupView.setBackgroundResource(R.drawable.track_point_type_accelertion_map);
                break;
            case TrackPointData.TYPE_BRAKES:
                popupView.setBackgroundResource(R.drawable.track_point_type_brake_map);
                break;
            case TrackPointData.TYPE_TURN:
                popupView.setBackgroundResource(R.drawable.track_point_type_turn_map);
                break;
            case TrackPointData.TYPE_IMAGE:
                popupView.setBackgroundResource(R.drawable.track_point_type_image_map);
                break;
            case TrackPointData.TYPE_PROPERTY:
                popupView.setBackgroundResource(R.drawable.track_point_type_property_map);
                break;
            case TrackPointData.TYPE_GPS_FIRST:
                popupView.setBackgroundResource(R.drawable.track_point_type_start);
                break;
            case TrackPointData.TYPE_GPS_LAST:
                popupView.setBackgroundResource(R.drawable.track_point_type_end);
                break;
            default:
                return null;
        }
        // Branches on the adapter's type rather than on GlobalConfig, so the marker API always
        // matches the map that is actually in use.
        if (mapCtrl instanceof GoogleMapAdapter) {
            //获取view的bitmap
            Bitmap bit = MapUtils.makeBitmapFromView(popupView);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bit);
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions().position(
                    new VLatLng(pointData.latitude, pointData.longitude, pointData.gpsType)
                            .getGoogle()).icon(descriptor);
            // 起点和终点标记居中显示
            if (pointData.type == TrackPointData.TYPE_GPS_FIRST || pointData.type == TrackPointData.TYPE_GPS_LAST) {
                // Start and end markers are anchored at their center; other markers keep the SDK's
                // default anchor.
                options.anchor(0.5f, 0.5f);
            }
            return new VMapMarker(mapCtrl.addOverlay(options));
        } else {
            //获取view的bitmap
            com.baidu.mapapi.map.BitmapDescriptor descriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(popupView);
            com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(new VLatLng(pointData.latitude,
                    pointData.longitude, pointData.gpsType).getBaidu()).icon(descriptor);
            if (pointData.type == TrackPointData.TYPE_GPS_FIRST || pointData.type == TrackPointData.TYPE_GPS_LAST) {
                options.anchor(0.5f, 0.5f);
            }
            return new VMapMarker(mapCtrl.addOverlay(options));
        }

    }
    /**
     * VISIBLE resumes the map and re-adds vMapView if it was detached; any other value pauses and
     * detaches it. Both happen before the superclass applies the visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        if(visibility==View.VISIBLE){
            resume();
            hasSetVisibility = true;
            if(contentLay.indexOfChild(vMapView)==-1){
                contentLay.addView(vMapView);
            }
        }else{
            pause();
            if(contentLay.indexOfChild(vMapView)!=-1){
                contentLay.removeView(vMapView);
            }
        }
        super.setVisibility(visibility);
    }
    /**
     * When frame 0 becomes the new index while this frame is full, the map shrinks to
     * small_right_top; this is skipped when isDoubleSelf is set.
     */
    @Override
    public void onFrameSwap(int currentIndex, int oldIndex, int newIndex) {
        if(isDoubleSelf){
            return;
        }
        if(newIndex == 0 && getContentMode() == AbsFrameView.MODE.full){
            setContentMode(AbsFrameView.MODE.small_right_top);
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapCtrl.onSaveInstanceState(outState);
    }
    @Override
    public void onLowMemory() {
        mapCtrl.onLowMemory();
    }
    /**
     * The superclass is destroyed first; errors from the map or the fragment teardown are
     * swallowed.
     */
    @Override
    public void destroy() {
        super.destroy();
        try {
            mapCtrl.onDestroy();
            if (playerSportDetailVerticalfragment != null) {
                playerSportDetailVerticalfragment.onDestroy();
                playerSportDetailVerticalfragment = null;
            }
        } catch (Exception e) {
        }
        return;
    }
    /**
     * Pauses the map and hides its view; errors are ignored.
     */
    @Override
    public void pause() {
        try {
            mapCtrl.onPause();
            mapView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
    /**
     * After resuming, a first-use tip is tried 2000 ms later through the handler; showFirMoreTip
     * checks again that the activity is still showing.
     */
    @Override
    public void resume() {
        try {
            mapCtrl.onResume();
            mapView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showFirMoreTip();
            }
        }, 2000);
    }
    public void setmActivity(AbsActionbarActivity activity){
        this.mActivity=activity;
    }

    /**
     * Needs an AbsActionbarActivity context that is neither finishing nor hidden, the first-use
     * flag, a visible detail button and OK GPS. The flag is cleared and stored before the popup
     * opens, so it shows once.
     */
    private void showFirMoreTip(){
        if(context==null||!(context instanceof AbsActionbarActivity)){
            return;
        }
        if(((AbsActionbarActivity) context).isFinishing()||!((AbsActionbarActivity) context).isActivityShow()){
            return;
        }
        if (isFirstUserDetailMoreView && sportMoreIv.getVisibility()==View.VISIBLE&&isGpsOk){
            isFirstUserDetailMoreView = false;
            VParams.putParam("app_first_use_player_detail_view_tagboolean", Boolean.FALSE);
            View popView = View.inflate(context,R.layout.sport_player_detail_view_tip,null);
            PopupView windowTip = new PopupView();
            moreTipWindow = windowTip.showActionMiddleWindow(context,sportMoreIv,popView,0);
            // A dismissal is scheduled 5000 ms after the popup opens.
            startMoreTipTimer();
        }
    }

    /**
     * Any previous timer is cancelled first, so only one dismissal is pending at a time.
     */
    private void startMoreTipTimer() {
        stopMoreTipTimer();
        moreTipTimer = new VTimer("more_tip_timer");
        moreTipTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(DISMISS_MORE_TIP_POP);
            }
        }, 5000);
    }

    private void stopMoreTipTimer() {
        if(moreTipTimer != null) {
            moreTipTimer.cancel();
            moreTipTimer.purge();
            moreTipTimer = null;
        }
    }

    /**
     * Caches a row's views in its tag, so recycled rows skip findViewById.
     */
    static class Holder{
        CircleNetworkImageView coverView;
        TextView nameView;
    }

    /**
     * Adapter over the connected device's share users; the list stays empty when no device is
     * connected or the device is not sharing.
     */
    class MListAdapter extends VHorizontalListView.Adapter implements OnClickListener {
        private List<User> shareUserList = new ArrayList<User>();

        public MListAdapter() {
            Device device = AppLib.getInstance().devMgr.getCurConnectDev();
            if(device!=null){
                if(device.vodRelativeDev.isSharing()){
                    shareUserList = device.vodRelativeDev.shareInfo.getShareUserList();
                }
            }
        }

        @Override
        public int getCount() {
            return shareUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return shareUserList.get(position);
        }

        /**
         * Replaces the list only while the device is sharing; otherwise the previous list is kept.
         */
        public void setData() {
            Device device = AppLib.getInstance().devMgr.getCurConnectDev();
            if(device!=null){
                if(device.vodRelativeDev.isSharing()){
                    shareUserList = device.getCurConnectDev().vodRelativeDev.shareInfo.getShareUserList();
                }
            }
        }

        @Override
        public View getView(int position, View convertView) {
            Holder tag = null;
            if (convertView == null) {
                tag = new Holder();
                convertView = View.inflate(VApplication.getContext(), R.layout.device_share_user_list_item, null);
                tag.coverView = (CircleNetworkImageView)convertView.findViewById(R.id.share_user_cover);
                tag.nameView = (TextView) convertView.findViewById(R.id.share_user_name);
                convertView.setTag(tag);
            }  else {
                tag = (Holder) convertView.getTag();
            }

            User user = (User) getItem(position);
            tag.coverView.setImageURI(Uri.parse(user.localCoverPath));
            tag.nameView.setText(user.nickName);
            return convertView;
        }

        @Override
        public void onClick(View v) {

        }
    }
    /**
     * Shows or hides the shared-user block.
     */
    public void setShareUserListVisibility(boolean visibility){
        if(visibility){
            shareUserSta.setVisibility(View.VISIBLE);
        }else{
            shareUserSta.setVisibility(View.GONE);
        }
    }
}
