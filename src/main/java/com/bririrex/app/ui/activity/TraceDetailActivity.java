/*
 * Shows one recorded drive as a map and a swipeable bottom pager. The map carries the GPS
 * polyline, start and end markers, and merged event markers. The pager holds summary, speed,
 * elevation and driving-property pages. onCreate reads the Resfrag from the intent and builds
 * views in initView, then calls initData either at once or after the track is refreshed from the
 * server. initData trims the pager, wires listeners, loads GPS records for the charts in the
 * background and draws the polyline, while onResume rebuilds the point markers each time through
 * mMergeMgr. Tapping a marker opens a detail popup, the play button steps a marker along the line
 * via a timer and uiHandler, and the capture button reuses a cached composite image or builds one
 * from a map snapshot plus the chart views.
 */
package com.bririrex.app.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VLatLngBounds;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackOptResult;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.bririrex.app.ui.handlerview.ShareThirdPlatformHandler;
import com.bririrex.app.ui.handlerview.TrackDetailElevationView;
import com.bririrex.app.ui.handlerview.TrackDetailPropertyView;
import com.bririrex.app.ui.handlerview.TrackDetailSpeedView;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.DriveScoreLayout;
import com.bririrex.app.ui.widget.MyViewPager;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.TrackSnapshotView;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.VNetworkImageView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * 行车轨迹详情
 */
public class TraceDetailActivity extends AbsActionbarActivity implements View.OnClickListener{
	private static final String TAG = "TraceDetailActivity";
    /**
     * Intent extra key for the name of the launching screen; onCreate copies it into fromWhere.
     */
    public static final  String FROM_WHICH_ACTIVITY = "from_which_activity";
    /**
     * Intent extra key for the display mode, read into showMode with default 1; a value of 3
     * counts as preview mode, in which initData hides the share, more, delete and capture buttons.
     */
    public static final  String FROM_WHICH_MODE = "from_which_mode";
    public static final  String SNAPSHOT_CACHE_URL ="snapshot_cache_url";
    /**
     * Message codes handled by uiHandler: AUTO_PLAY is sent on every playback tick,
     * DISMISS_CAPTURE_IMG_POP by the tip timer five seconds after the tip appears.
     */
    private static final int    START_TO_TRACK_SNAPSHOT_ACTIVITY =1;
    private static final int    AUTO_PLAY = 0;
    private static final int    DISMISS_CAPTURE_IMG_POP=2;
    /**
     * Playback spreads autoPlayIndexs over this many milliseconds; because that list always holds
     * 100 entries, each tick is 10000 / 100 = 100 ms apart.
     */
    private static final long   TOTAL_AUTO_PLAY_TIME = 10000;   //自动回放总时间
    /**
     * Number of steps in one playback; initAutoPlayIndex samples the polyline down or up to
     * exactly this many indices.
     */
    private static final int    TOTAL_AUTO_PLAY_POINT = 100; //自动回放总点数
    /**
     * Offscreen composite view into which SnapshotCallback draws the map snapshot and chart
     * bitmaps before saving it as one image.
     */
    private TrackSnapshotView snapshotView;
    private VMapView mapLayout;
    /**
     * Map SDK adapter used for every overlay, camera move, click listener and snapshot on this
     * screen; trackMapview is its underlying view, whose size feeds the zoom calculation.
     */
    public AbsMapAdapter	trackMapCtrl;
    public View				trackMapview;
    private DriveScoreLayout summaryView;
    /**
     * Pager page views, all created in initView; initData sets elevationView or propertyView to
     * null when their page is dropped, so code that may run afterwards checks them for null.
     */
    private TrackDetailSpeedView speedView;
    private TrackDetailElevationView elevationView;
    private TrackDetailPropertyView propertyView;
    
    /**
     * Page indicator dots, one per pager page; initData hides the third and fourth when pages are
     * dropped.
     */
    private ImageView       firstIndicate;
    private ImageView       secondIndicate;
    private ImageView       thirdIndicate;
    private ImageView       forthIndicate;
    /**
     * Text fields of the point popup; initPointDetailView rebinds them to a newly inflated layout
     * on every tap, so they always refer to the current popup content.
     */
    private TextView        fisrtTv;
    private TextView        secondTv;
    private TextView        thirdTv;
    private TextView        fouthTv;
    private TextView        timeTv;
    private TextView        locationTv;
    private TextView        picCount;
    private View            llIndicate;
    /**
     * Thumbnail view in the capture popup; its two tags hand the tapped point and its merge info
     * to imgOnclickListener.
     */
    private VNetworkImageView remotePic;
    private ImageView       backIv;
    private ImageView       shareIv;
    private ImageView       moreIv;
    private ImageView       deleteIv;
    private ImageView       locationIv;
    private ImageView       autoPlayIv;
    private ImageView       captureImgIv;

    private String          fromWhere;
    /**
     * Display mode from FROM_WHICH_MODE; only the value 3 changes behaviour, through
     * isPreviveMode.
     */
    private int             showMode = 1;
    private MyViewPager     bottomPager;
    private BottomAdapter   bottomAdapter;
    private ShareThirdPlatformHandler  sharePlatformHandler;
    /**
     * Width and height in pixels given to every point VMarker, read from a dimension resource in
     * initView.
     */
    private int         iconLayoutW;
    /**
     * Page positions inside bottomPager. initData may move capability down to 2 or set a dropped
     * page to -1, which no pager position can equal, so refershPagerIndicator and BottomAdapter
     * skip it. Example: with invalid elevation data, pagerCount becomes 3 and pages are summary 0,
     * speed 1, capability 2.
     */
    private int         pagerIndexSummary = 0;
    private int         pagerIndexSpeed = 1;
    private int         pagerIndexElevation = 2;
    private int         pagerIndexCapability = 3;
    private int         pagerCount = 4;

    /**
     * Page index last reported by onPageScrolled; the AUTO_PLAY handler uses it to decide which
     * chart's cursor follows playback.
     */
    private int         curViewIndex = 0;
    private LocalStoryService    storyService = null;
    /**
     * One dialog reused for every point popup; pointDetialView is its content, rebuilt per tap by
     * initPointDetailView.
     */
    private VDialog      popDig;
    private View         pointDetialView;
    private ImageView    closeIv;
    private ImageView    typeIconView;
    private TextView     typeTitleTv;
    /**
     * Cache entry for the composite image, set in getBmpFromCacheAndLocal's background step;
     * captureShareImg, SnapshotCallback and gotoTrackSnapshotDetailActivity all read it, so that
     * step must finish first.
     */
    private VSingleFile.SFResult sfResult;

    /**
     * Chooses the popup height in createPopDig; initPointDetailView sets it to the capture type
     * for image points and the plain type for all others.
     */
    private int			popType = POP_POINT_TYPE;
    private static final int POP_POINT_TYPE = 0;
    private static final int POP_POINT_CAPTURE_TYPE=1;

    /**
     * Thumbnail size in pixels for the capture popup, used both for the remote download URL and
     * for decoding a local file.
     */
    private int      imgWidth;
    private int      imgHeight;

    private LinkedList<Object>    mergeList = new LinkedList<Object>();
    /**
     * Point markers before merging; onResume clears the list and addPointMaker refills it, then
     * mMergeMgr turns it into map overlays.
     */
    private List<VMarker> markers = new ArrayList<VMarker>();
    private mMergeMgr     mergeMgr = new mMergeMgr();
    private MotionTrack motionTrack;
    /**
     * Map marker the user last tapped; updateHolderView compares each single marker with it.
     */
    private VMapMarker selectedMarker;
    private Resfrag resfrag;

    //自动回放在折线上的marker
    private VMapMarker playMaker;
    /**
     * Polyline points, at most 9999, assigned by addPolyline's background step. Playback reads
     * them through autoPlayIndexs, and while the list is empty the play button does nothing.
     */
    private List<VLatLng>  allLatlngs = new ArrayList<>();
    /**
     * True while playback runs; toggled by the play button, cleared by stopAutoPlay, and mirrored
     * in the play button icon.
     */
    private boolean isAutoPlaying = false;
    private VTimer autoTimer;
    /**
     * Position in autoPlayIndexs for the next tick; stopAutoPlay resets it to 0 so the next
     * playback starts at the first point.
     */
    private int  curIndex = 0;
    /**
     * Key under which each map marker stores its merge key, so the click listener can look up the
     * merge group behind a tapped marker.
     */
    private static final String ANCHOR_KEY = "anchor_key";
    /**
     * Set when onCreate fetches the track from the server; image points then need a remote path
     * instead of a local file, and popup thumbnails load from the network.
     */
    private boolean isDataFromSer = false;
    /**
     * Sampled polyline indices, computed once by initAutoPlayIndex and kept for later playbacks.
     */
    private List<Integer>  autoPlayIndexs  = new ArrayList<>();
    /**
     * GPS records for the speed and elevation charts, loaded once in initData's background task; a
     * non-empty list skips the reload.
     */
    private List<GpsRmcInfo> gpsRmcInfo = new ArrayList<>();
    /**
     * Persisted flag read in initData; showFirCaptureImgTip clears it in memory and in VParams, so
     * the capture tip is shown only once.
     */
    private boolean isFristIntoDetailActivity = true;
    private VTimer  captureImgTipTimer;
    /**
     * Save path for the composite image, built in onCreate and passed to the snapshot screen.
     */
    private String  albumLocalUrl;
    private PopupWindow       captureTipWindow;

    /**
     * Timer tasks only send message codes here, and all view work for playback, tip dismissal and
     * the snapshot screen happens inside this handler.
     */
    private WeakHandler<TraceDetailActivity> uiHandler=new WeakHandler<TraceDetailActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case START_TO_TRACK_SNAPSHOT_ACTIVITY:
                    gotoTrackSnapshotDetailActivity();
                    break;
                case AUTO_PLAY:
                    // While curIndex is inside the list, each tick moves the cursor of the visible
                    // speed or elevation chart and the map marker to
                    // allLatlngs[autoPlayIndexs[curIndex]]. On other pages only the map marker
                    // moves. Once curIndex reaches the list size (after 100 ticks), playback
                    // stops.
                    if(curIndex>=autoPlayIndexs.size()) {
                        stopAutoPlay();
                    }else{
                        if(curViewIndex == pagerIndexSpeed && speedView!=null) {
                            speedView.setLineChartViewTranween(autoPlayIndexs.get(curIndex));
                        }else if (curViewIndex == pagerIndexElevation && elevationView!=null){
                            elevationView.setLineChartViewTranween(autoPlayIndexs.get(curIndex));
                        }
                        addMarkerByLatLng(allLatlngs.get(autoPlayIndexs.get(curIndex)));
                    }
                    curIndex++;
                    break;
                case DISMISS_CAPTURE_IMG_POP:
                    // Reached five seconds after showFirCaptureImgTip, through startCapImgTimer.
                    captureTipWindow.dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    //在折线上的marker
    private void addMarkerByLatLng(VLatLng anchor) {
        // A null anchor hides the play marker, which stopAutoPlay relies on; otherwise the marker
        // is shown if hidden and moved. playMaker must already exist, so initPlayMaker has to run
        // first, as initData ensures.
        if(anchor == null) {
            playMaker.setVisible(false);
            return;
        }
        if (!playMaker.isVisible()) {
            playMaker.setVisible(true);
        }
        playMaker.setPosition(anchor);
    }

    //添加点的marker
    private void addPointMaker() {
        // Builds one VMarker per displayable track point, then merges them. Start, end and first
        // and last GPS points are skipped, as are property points that fail isPropertyValid. Image
        // points are skipped when they have no ResObj or when their picture is missing: remote or
        // server data needs a remotePath, local data needs an existing file. Markers are appended,
        // so callers clear the list first, as onResume does.
        for(TrackPointData trackPoint:motionTrack.trackPointDatas) {
            if (trackPoint.type==TrackPointData.TYPE_END
                    ||trackPoint.type==TrackPointData.TYPE_START
                    ||trackPoint.type==TrackPointData.TYPE_GPS_FIRST
                    ||trackPoint.type==TrackPointData.TYPE_GPS_LAST) {
                continue;
            }
            // 性能点
            if (trackPoint.type==TrackPointData.TYPE_PROPERTY && !trackPoint.isPropertyValid()) {
                continue;
            }
            // 抓拍点
            if (trackPoint.type==TrackPointData.TYPE_IMAGE) {
                ResObj resObj = resfrag.getResObjByTrackPoint(trackPoint);
                if(resObj==null) {
                    continue;
                }
                // Remote tracks and tracks fetched from the server are checked by remote path
                // only, since their pictures are not expected on local storage.
                if (isRemoteRes()|| isDataFromSer) {
                    if(StringUtils.isEmpty(resObj.remotePath)) {
                        continue;
                    }
                }else {
                    File pic = new File(resObj.localPath);
                    if(!(pic.exists()&&pic.isFile())) {
                        continue;
                    }
                }
            }            
            // Each marker is a square iconLayoutW pixels wide, is placed with the point's gpsType,
            // and is bound to its TrackPointData, which the click handler later reads back from
            // the merge info as firstObj.
            markers.add(new VMarker(TrackPointData.getVMakerType(trackPoint.type), 
                                    new VLatLng(trackPoint.latitude, trackPoint.longitude, trackPoint.gpsType),
                                    iconLayoutW, iconLayoutW)
                                   .bind(trackPoint));
        }
        // Merging uses the map's current zoom bound, so groups depend on the zoom level at the
        // time onResume runs.
        mergeMgr.doMergeMarker();
    }
    
    //添加折线
    private void addPolyline() {
        // Parses the GPS file off the main thread and touches the map only in onPostExecute. It
        // returns the points already converted to the active map SDK's LatLng type.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<?>>() {

            @Override
            protected List<?> doInBackground(Object... params) {
                try {
                    // For remote tracks the stored path is mapped to a local cache file keyed by
                    // the user id and nickname joined with "@".
                    String realPath = resfrag.track.gpsDataPath;
                    if(isRemoteRes()) {
                        realPath = VCacheUtil.cacheNetFile.getFilePath(resfrag.user.id+"@"+resfrag.user.nickName, realPath);
                    }
                    if(!StringUtils.isEmpty(realPath)) {
                        List<VLatLng> latlngs = MapUtils.getLatlngs(new File(realPath));
                        //添加坐标点作为镜头的中心位置
                        if (latlngs!=null&&latlngs.size() >= 2) {
                            motionTrack.bounds = new VLatLngBounds();
                            // Long tracks are cut to their first 9999 points: a 12000-point track
                            // keeps indices 0 to 9998, and bounds, polyline and playback all use
                            // that shorter list.
                            if (latlngs.size() >= 10000) {
                                latlngs = latlngs.subList(0, 9999);
                            }
                            for (VLatLng latLng : latlngs) {
                                motionTrack.bounds.putLagLng(latLng);
                            }
                            // Shared with playback: the play button and initAutoPlayIndex read
                            // this list, so its size sets the playback sampling.
                            allLatlngs = latlngs;
                            // The list type depends on the active map SDK, and onPostExecute casts
                            // it back under the same flag, so both branches must test
                            // GlobalConfig.IS_GOOGLE_MAP alike.
                            if(GlobalConfig.IS_GOOGLE_MAP) {
                                List<com.google.android.gms.maps.model.LatLng> list = MapUtils.getGGLatlng(latlngs);
                                return list;
                            }else {
                                List<com.baidu.mapapi.model.LatLng> latLngs = MapUtils.getBDLatlng(latlngs);
                                return latLngs;
                            }
                        }
                    }
                }catch (Exception e) {
                    VLog.e(TAG, e);
                }
                return null;
            }
            
            @SuppressWarnings("unchecked")
			@Override
            protected void onPostExecute(List<?> result) {
                // Null means the file was missing, could not be read, or held fewer than two
                // points.
                if(result==null) {
                    return;
                }
                try {
                    // Start and end icons are inflated layouts turned into SDK bitmaps; anchor
                    // 0.5, 0.5 centres each on the first and last polyline point.
                    View startMarkerView = View.inflate(getContext(), R.layout.track_maker_start, null);
                    View endMarkerView = View.inflate(getContext(), R.layout.track_maker_end, null);
                    Object polyline = null ;
                    Object startMarker = null;
                    Object endMarker = null;
                    if(GlobalConfig.IS_GOOGLE_MAP) {
                        List<com.google.android.gms.maps.model.LatLng> markerList = (List<com.google.android.gms.maps.model.LatLng>) result;
                        com.google.android.gms.maps.model.LatLng bitmapCenterStart = markerList.get(0);
                        com.google.android.gms.maps.model.LatLng bitmapCenterEnd = markerList.get(markerList.size() - 1);
                        polyline = new PolylineOptions().width(6).color(OverlayFactory.getTrackColor()).addAll(markerList).visible(true);
                        com.google.android.gms.maps.model.BitmapDescriptor startBitmap = BitmapDescriptorFactory
                                                                                        .fromBitmap(MapUtils.makeBitmapFromView(startMarkerView));
                        startMarker = new MarkerOptions().position(bitmapCenterStart).icon(startBitmap).anchor(0.5f, 0.5f).visible(true);

                        com.google.android.gms.maps.model.BitmapDescriptor endBitmap = BitmapDescriptorFactory
                                                                                        .fromBitmap(MapUtils.makeBitmapFromView(endMarkerView));
                        endMarker = new MarkerOptions().position(bitmapCenterEnd).icon(endBitmap).anchor(0.5f, 0.5f).visible(true);
                    }else {
                        List<com.baidu.mapapi.model.LatLng> latLngs = (List<com.baidu.mapapi.model.LatLng>) result;
                        //添加绘制线的参数
                        com.baidu.mapapi.model.LatLng startLatLng = latLngs.get(0);
                        com.baidu.mapapi.model.LatLng endLatLng = latLngs.get(latLngs.size() - 1);
                        com.baidu.mapapi.map.PolylineOptions polylineOptions = new com.baidu.mapapi.map.PolylineOptions().width(6)
                                                                                 .color(OverlayFactory.getTrackColor()).points(latLngs)
                                                                                 .visible(true);
                        polyline = polylineOptions;
                        com.baidu.mapapi.map.BitmapDescriptor mStartBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(startMarkerView);
                        com.baidu.mapapi.map.MarkerOptions startOption = new com.baidu.mapapi.map.MarkerOptions().position(startLatLng)
                                                                          .icon(mStartBitmap).anchor(0.5f, 0.5f).visible(true);
                        startMarker = startOption;
                        com.baidu.mapapi.map.BitmapDescriptor mEndBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(endMarkerView);
                        com.baidu.mapapi.map.MarkerOptions endOption = new com.baidu.mapapi.map.MarkerOptions().position(endLatLng)
                                                                        .icon(mEndBitmap).anchor(0.5f, 0.5f).visible(true);
                        endMarker = endOption;
                    }
                    // Overlays from an earlier call are removed first, so running addPolyline
                    // again replaces the line and its end markers instead of stacking copies.
                    if(motionTrack.overlays != null){
                        for(Object overlay : motionTrack.overlays){
                            trackMapCtrl.removeOverlay(overlay);
                        }
                    }
                    // The list is rebuilt in order polyline, start marker, end marker, so it
                    // always holds the overlays now on the map.
                    motionTrack.overlays = new ArrayList<>();
                    //绘制线
                    motionTrack.overlays.add(trackMapCtrl.addOverlay(polyline));
                    //绘制起点
                    motionTrack.overlays.add(trackMapCtrl.addOverlay(startMarker));
                    //绘制终点
                    motionTrack.overlays.add(trackMapCtrl.addOverlay(endMarker));
                    //地图的缩放，比例尺，画面中心点改变
                    VLatLng latlng = motionTrack.bounds.getCenter();
                    // The camera centres on the track bounds with a zoom level fitted to the map
                    // view's size.
                    float zoomLevel = motionTrack.bounds.zoomLevel(trackMapview.getWidth(), trackMapview.getHeight(), motionTrack.bounds);
                    // Before layout the map view reports width 0. The zoom is then computed from
                    // the smaller display side as width and the track_mapview_height dimension as
                    // height; on a 1080 by 2340 display, for example, the width used is 1080.
                    if (trackMapview.getWidth()==0) {
                        DisplayMetrics display = DisplayUtils.getDisplaySize(getContext());
                        int displayWidth = Math.min(display.widthPixels, display.heightPixels);
                        int fix = getResources().getDimensionPixelSize((R.dimen.track_mapview_height));
                        zoomLevel = motionTrack.bounds.zoomLevel(displayWidth, fix, motionTrack.bounds);
                    }
                    trackMapCtrl.moveCameraToLocation(latlng, zoomLevel, 1);
                    // These buttons are revealed only once a line exists, so location and playback
                    // always have bounds and points to work with.
                    autoPlayIv.setVisibility(View.VISIBLE);
                    locationIv.setVisibility(View.VISIBLE);
                    captureImgIv.setVisibility(View.VISIBLE);
                }catch (Exception e) {
                    VLog.e(TAG, e);
                }
                
            }
            
        });
    }
    
    /**
     * Reached only from getBmpFromCacheAndLocal when no cached image exists, so sfResult is
     * already set. It clears other dialogs, shows a waiting dialog, tells snapshotView whether an
     * elevation chart is present, and asks the map for a snapshot; SnapshotCallback finishes the
     * work and dismisses the dialog.
     */
    private void  captureShareImg() {
        String tip =getString(R.string.device_con_upgrade_bar_tip);
        VDialog.dismissAll();
        WaitingDialog.createGeneralDialog(this, tip).show(60);
        snapshotView.setDriEleRlVisible(elevationView!=null);
        trackMapCtrl.snapshot(new SnapshotCallback());
    }
    
    /**
     * Reuses one dialog and puts the freshly built pointDetialView into it, with a height chosen
     * by popType. The window sits at the top of the screen, offset downward by a dimension
     * resource. The close listener is attached each time because closeIv belongs to the newly
     * inflated view.
     */
    private void createPopDig() {
        popDig = popDig == null ? new VDialog(this,"track_point" ) : popDig;
        int height =0;
        if(popType==POP_POINT_TYPE){
            height = getResources().getDimensionPixelSize(R.dimen.track_detail_point_pop_height);
        }else if(popType==POP_POINT_CAPTURE_TYPE){
            height = getResources().getDimensionPixelSize(R.dimen.track_detail_point_pop_capture_height);
        }
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height);
        popDig.setContentView(pointDetialView,params);
        Window dlgWindow = popDig.getWindow();
        final WindowManager.LayoutParams lp = popDig.getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.y =  getResources().getDimensionPixelSize(R.dimen.track_point_dlg_distance_to_top);
        dlgWindow.setAttributes(lp);
        popDig.isBackCancel = true;
        popDig.show();
        popDig.setCanceledOnTouchOutside(true);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDig.dismiss();
            }
        });
    }
    
    /**
     * Does nothing unless resfrag reports its data complete. Local tracks go through the share
     * check and then open the edit screen with the Resfrag; remote tracks go straight to the
     * third-party share handler.
     */
    private void doShare(View v) {
        if(!resfrag.isDataOk()) {
            return;
        }
        if(!isRemoteRes()) {
            ShareUtils.checkShareEnable(this, new ServerUiUtils.OnLogonCallback() {
                @Override
                public void onLogon(boolean isSucess) {
                    Intent editIntent = new Intent(TraceDetailActivity.this, ShareEditActivity.class);
                    editIntent.putExtra("extra_resfrag", (Parcelable) resfrag);
                    startActivity(editIntent);
                }
            });
        }else {
            sharePlatformHandler.doShareFrag(resfrag, v, null);
        }
    }

    //读取缓存的截图，不存在时重新截图
    private void getBmpFromCacheAndLocal() {
        // Looks for an earlier composite image before taking a new one. The cache name joins the
        // device id, creation time and app language, is trimmed by forceTrimFileName and ends in
        // ".jpg", so switching the app language leads to a separate image. If the target file
        // exists the viewer opens at once; otherwise captureShareImg builds it.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                String fileName = FileUtils.forceTrimFileName(motionTrack.devBssid + "_" + motionTrack.createTime + "_"
                        + LanguageMgr.getAppLanStr()) + ".jpg";
                sfResult = VSingleFile.getSingle(VSingleFile.SFKey.snapshot_drive_track, fileName);
                sfResult.delHistorys(false);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(sfResult.isTargetExist()) {
                    gotoTrackSnapshotDetailActivity();
                }else {
                    captureShareImg();
                }
            }
        });
    }
    
    //用于自动播放点的索引进行计算
    private void initAutoPlayIndex() {
        // Samples 100 evenly spaced indices from allLatlngs, rounding each. With 500 points the
        // step is 499 / 99, about 5.04, giving 0, 5, 10 and so on up to 499. With 50 points the
        // step is about 0.49, so indices repeat (0, 0, 1, ...) and playback lingers on points. Any
        // non-empty list yields exactly 100 entries. It runs only once, while the list is empty.
        if(autoPlayIndexs.size() == 0) {
            int indexNum=0;
            double index =0;
            int num =0;
            indexNum = allLatlngs.size();
            double stepIndexNum = (double)(indexNum-1)/(TOTAL_AUTO_PLAY_POINT-1);
            while(num < allLatlngs.size() && index < TOTAL_AUTO_PLAY_POINT) {
                autoPlayIndexs.add(num);
                index++;
                num = (int) Math.round(index * stepIndexNum);
            }
        }
    }
    
    /**
     * Must run after initView and once motionTrack is final. It drops pages without data, enables
     * and reports pager paging, sets button visibility, starts the GPS chart load, and draws the
     * map overlays. It finishes by wiring marker taps to the point popup.
     */
    private void initData(){
        // No valid elevation: the elevation page is removed and capability takes its slot, e.g.
        // capability moves from 3 to 2 and pagerCount falls from 4 to 3.
        if(motionTrack.isElevationInvidlid()) {
            pagerCount--;
            pagerIndexCapability = pagerIndexElevation;
            pagerIndexElevation = -1;
            elevationView = null;
        }
        // A sensor status of 0 removes the property page. With both removals only summary and
        // speed remain and pagerCount is 2.
        if(motionTrack.sensorStatus == 0) {
            if(pagerCount == 4) {
                pagerCount--;
            }else if(pagerCount == 3) {
                pagerCount--;
            }
            pagerIndexCapability = -1;
            propertyView = null;
        }
        // Dots beyond the page count are hidden; the fourth dot's visibility is set again below
        // from the final count.
        if(pagerCount == 3) {
            forthIndicate.setVisibility(View.GONE);
        }else if (pagerCount == 2) {
            forthIndicate.setVisibility(View.GONE);
            thirdIndicate.setVisibility(View.GONE);
        }
        llIndicate.setVisibility(View.VISIBLE);
        forthIndicate.setVisibility(pagerCount == 4?View.VISIBLE:View.GONE);
        // Paging was disabled in initView until the page count is settled here.
        bottomPager.setScrollEenable(true);
        bottomAdapter.notifyDataSetChanged();
        // The offscreen limit equals the page count, so every page view stays attached; this lets
        // SnapshotCallback draw the chart views even when they are not on screen.
        bottomPager.setOffscreenPageLimit(pagerCount);
        //底部滑动页面监听
        bottomPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            // The page argument is the leftmost page being shown during a drag, so curViewIndex
            // and the dots follow the scroll as it happens rather than only after a page settles.
            public void onPageScrolled(int page, float currentPercent, int offsetPixels) {
                curViewIndex = page;
                VLog.v(TAG,"BottomPagerChangerListner curViewIndex="+curViewIndex);
                refershPagerIndicator(page);
            }

            public void onPageSelected(int position) {
            }
        });
        // Defaults to true when no value has been stored yet, so the capture tip appears on the
        // first visit.
        isFristIntoDetailActivity = (Boolean) VParams.getParam("app_first_into_tracedetailactivity_tagboolean", Boolean.TRUE);
        // Remote and preview tracks show no share, more or delete buttons; capture stays available
        // only for remote tracks outside preview mode.
        if(isRemoteRes()||isPreviveMode()) {
            shareIv.setVisibility(View.GONE);
            moreIv.setVisibility(View.GONE);
            deleteIv.setVisibility(View.GONE);
            if(isPreviveMode()) {
                captureImgIv.setVisibility(View.GONE);
            }else {
                captureImgIv.setVisibility(View.VISIBLE);
            }
        }else {
            if(GlobalConfig.isSupportBeltetixCommunity()){
                shareIv.setVisibility(View.VISIBLE);
            }else {
                shareIv.setVisibility(View.GONE);
            }
            moreIv.setVisibility(View.GONE);
            deleteIv.setVisibility(View.GONE);
            captureImgIv.setVisibility(View.VISIBLE);
            // Only local tracks listen for remote delete results; msgArrival handles them and
            // onDestroy unregisters.
            storyService.register(GlobalMsgID.TRACK_REMOTE_DELETE_RESULT, this);
        }
        // Without sensor data there is no property page, and the capture button stays hidden.
        if(motionTrack.sensorStatus == 0) {
            captureImgIv.setVisibility(View.GONE);
        }
        //读取GPS数据供速度和海拔图使用
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                // GPS records are kept from an earlier load, so running initData again skips the
                // file read.
                if(gpsRmcInfo.size()!=0) {
                    return true;
                }
                if(motionTrack.gpsDataPath!=null){
                    String gpsDataPath = motionTrack.gpsDataPath;
                    if(isRemoteRes()) {
                        gpsDataPath = VCacheUtil.cacheNetFile.getFilePath(resfrag.user.id+"@"+resfrag.user.nickName, gpsDataPath);
                    }
                    File gpsFile = new File(gpsDataPath);
                    // For remote tracks the same cache mapping as in addPolyline turns the stored
                    // path into a local file before parsing.
                    gpsRmcInfo = MapUtils.getRoutesByFlie(null,gpsFile);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if(speedView!=null) {
                    speedView.setGpsInfos(gpsRmcInfo);
                }
                if(elevationView!=null) {
                    elevationView.setGpsInfos(gpsRmcInfo);
                }
            }
        });
        // A fuzzy bounds polygon overlay is added to the map before the track's own overlays.
        trackMapCtrl.addOverlay(OverlayFactory.getFuzzyBoundsPolygonOverlay(0));
        // The play marker is created before the polyline request, so addMarkerByLatLng can use it
        // as soon as playback is possible.
        initPlayMaker();
        updateMarkers();
        trackMapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener() {

            @Override
            public boolean onMarkerClick(VMapMarker marker) {
                // Only point markers carry an anchor key; the polyline's start and end markers
                // have none and fall through to return false.
                if(marker.isHaveExtraInfoString()) {
                    VMarker.MergeInfo mergeInfo = null;
                    // Reads the merge group under the manager's lock, keyed by the anchor key the
                    // marker stored when doMergeMarker created it.
                    synchronized(mergeMgr) {
                        mergeInfo = mergeMgr.getMergeInfo(marker.getExtraInfoString(ANCHOR_KEY));
                    }
                    if(mergeInfo == null) {
                        return false;
                    }
                    if(mergeInfo.firstObj() instanceof TrackPointData) {
                        selectedMarker = marker;
                        TrackPointData data = (TrackPointData) mergeInfo.firstObj();
                        // A single point of any type opens its popup. A group of several points
                        // opens one only when the first point is an image, and then the popup
                        // offers every picture in the group. Tapping any other group consumes the
                        // tap without showing anything.
                        if(mergeInfo.num == 1){
                            intoDetail(data,null);
                        }else if(mergeInfo.num >1 && data.type == TrackPointData.TYPE_IMAGE){
                            intoDetail(data,mergeInfo);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Creates the play marker once at a default VLatLng position and hides it until playback moves
     * it. Its icon is an inflated layout centred with anchor 0.5, 0.5, built for whichever map SDK
     * is active.
     */
    private void initPlayMaker() {
        if(playMaker==null) {
            View foregroundView = View.inflate(getContext(), R.layout.track_maker_auto_play, null);
            Object playMarker = null;
            if(GlobalConfig.IS_GOOGLE_MAP) {
                BitmapDescriptor mbitmap = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(foregroundView));
                MarkerOptions option=  new MarkerOptions().position(new VLatLng().getGoogle()).icon(mbitmap).anchor(0.5f, 0.5f).visible(true);
                playMarker = option;
            }else {
                com.baidu.mapapi.map.BitmapDescriptor mGreenBirmap= com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(foregroundView);
                com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(new VLatLng().getBaidu()).icon(mGreenBirmap)
                                                            .anchor(0.5f, 0.5f).visible(true);
                playMarker = options;
            }
            playMaker = new VMapMarker(trackMapCtrl.addOverlay(playMarker));
            playMaker.setVisible(false);
        }
    }
    
	/**
	 * Inflates a new popup layout per tap: image points get the capture layout with thumbnail,
	 * count and click listener, and all other points get the layout with type icon and title.
	 * Fields shared by both layouts are then rebound. Must run before initPointDetailViewData,
	 * which writes into these views.
	 */
	private void initPointDetailView(TrackPointData data) {
	    if(data.type!=TrackPointData.TYPE_IMAGE){
            pointDetialView= View.inflate(this, R.layout.trace_point_pop_layout, null);
            typeIconView = (ImageView) pointDetialView.findViewById(R.id.type_icon);
            typeTitleTv = (TextView) pointDetialView.findViewById(R.id.type_text);
            popType = POP_POINT_TYPE;
	    }else {
	        pointDetialView= View.inflate(this, R.layout.track_point_pop_capture_layout, null);
            remotePic =(VNetworkImageView) pointDetialView.findViewById(R.id.capture_img);
            picCount = (TextView) pointDetialView.findViewById(R.id.img_count);
            remotePic.setOnClickListener(imgOnclickListener);
            imgWidth =getResources().getDimensionPixelSize(R.dimen.track_point_capture_img_width);
            imgHeight =getResources().getDimensionPixelSize(R.dimen.track_point_capture_img_height);
            popType = POP_POINT_CAPTURE_TYPE;
	    }
        closeIv = (ImageView) pointDetialView.findViewById(R.id.close_btn);
        timeTv =(TextView) pointDetialView.findViewById(R.id.point_time);
        locationTv =(TextView) pointDetialView.findViewById(R.id.point_address);
        fisrtTv =(TextView) pointDetialView.findViewById(R.id.first_text);
        secondTv =(TextView) pointDetialView.findViewById(R.id.second_text);
        thirdTv =(TextView) pointDetialView.findViewById(R.id.third_text);
        fouthTv =(TextView) pointDetialView.findViewById(R.id.fourth_text);
    }

    /**
     * Opens a full-screen pager of the tapped point's pictures. The first is always the tapped
     * point's own ResObj; merged points are added from index 1 on, treating the first group entry
     * as the one already added, and points without a ResObj are skipped.
     */
    private View.OnClickListener imgOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.capture_img) {
                TrackPointData pointData0 = (TrackPointData) remotePic.getTag(R.id.glide_image_holder);
                VMarker.MergeInfo mergeInfo = (VMarker.MergeInfo) remotePic.getTag(R.id.capture_img);
                ResObj resObj0 = resfrag.getResObjByTrackPoint(pointData0);
                // Remote tracks pass parcelable ResObj items to the online pager; local tracks
                // pass file paths to the local pager, started for a result with request code 0.
                if(isRemoteRes()) {
                    ArrayList<ResObj> remoteOjs = new ArrayList<>();
                    remoteOjs.add(resObj0);
                    if(mergeInfo!=null) {
                        for(int i = 1;i<mergeInfo.objs.size();i++) {
                            TrackPointData pointData = (TrackPointData) mergeInfo.objs.get(i);
                            ResObj resObj = resfrag.getResObjByTrackPoint(pointData);
                            if(resObj!=null) {
                                remoteOjs.add(resObj);
                            }
                        }
                    }
                    Intent intent = new Intent(TraceDetailActivity.this, OnroadImagesPagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putParcelableArrayListExtra("imgs_extr", remoteOjs);
                    intent.putExtra("img_pos", 0);
                    startActivity(intent);
                }else {
                    ArrayList<String> items = new ArrayList<>();
                    items.add(resObj0.localPath);
                    if(mergeInfo!=null) {
                        for(int i = 1;i<mergeInfo.objs.size();i++) {
                            TrackPointData pointData = (TrackPointData) mergeInfo.objs.get(i);
                            ResObj resObj = resfrag.getResObjByTrackPoint(pointData);
                            if(resObj!=null) {
                                items.add(resObj.localPath);
                            }
                        }
                    }
                    Intent intent = new Intent(TraceDetailActivity.this, ImagePagerActivity.class);
                    intent.putExtra("imgs_extr", items.toArray(new String[items.size()]));
                    intent.putExtra("img_pos", 0);
                    startActivityForResult(intent, 0);
                }
            }
        }
    };

    /**
     * Fills the popup built by initPointDetailView from one point. The type picks icon, title,
     * colour and the first row. Image points also load a thumbnail and show the group size. Speed,
     * elevation, time and location rows follow for all types.
     */
    private void initPointDetailViewData(TrackPointData data, VMarker.MergeInfo mergeInfo) {
	    if(data.type == TrackPointData.TYPE_TURN) {
	        typeIconView.setImageResource(R.drawable.track_point_type_turn);
	        typeTitleTv.setText(getString(R.string.track_detail_point_turn_title));
	        typeTitleTv.setTextColor(getResources().getColor(R.color.color_red_f31966));
	    }else if(data.type == TrackPointData.TYPE_PROPERTY) {
	        typeIconView.setImageResource(R.drawable.track_point_type_property);
	        TrackPointData.CarPropertyData carPropertyData = data.parseCarPropertyData();
	        // Property points show their own first row: acceleration shows duration only (e.g.
	        // "2.5s"), braking shows duration and distance. The later speed row is skipped for
	        // this type, so these values are kept.
	        if(carPropertyData.type == TrackPointData.CarPropertyData.UP_TYPE){
	            typeTitleTv.setText(getString(R.string.track_detail_point_acceleration_description,carPropertyData.propertyDes));
	            secondTv.setText(getString(R.string.track_detail_point_acceleration_duration));
	            fisrtTv.setText(StringUtils.getOnePointNum(carPropertyData.duration)+"s");
	        }else {
	            typeTitleTv.setText(getString(R.string.track_detail_point_brakes_description,carPropertyData.propertyDes));
	            secondTv.setText(getString(R.string.track_detail_point_time_and_distance));
	            fisrtTv.setText(StringUtils.getOnePointNum(carPropertyData.duration)+"s/"+carPropertyData.getDistanceStr());
	        }
	        typeTitleTv.setTextColor(getResources().getColor(R.color.color_green_8fc31f));
	    }else if(data.type == TrackPointData.TYPE_ACCELERATION) {
            typeIconView.setImageResource(R.drawable.track_point_type_accelertion);
            typeTitleTv.setText(getString(R.string.track_detail_point_acceleration_title));
            typeTitleTv.setTextColor(getResources().getColor(R.color.color_blue_0bd5fe));
        }else if(data.type == TrackPointData.TYPE_BRAKES) {
            typeIconView.setImageResource(R.drawable.track_point_type_brake);
            typeTitleTv.setText(getString(R.string.track_detail_point_brakes_title));
            typeTitleTv.setTextColor(getResources().getColor(R.color.color_orange_eb6100));
        }else if(data.type == TrackPointData.TYPE_IMAGE) {
            ResObj    resObj= resfrag.getResObjByTrackPoint(data);
            // Remote or server-fetched pictures load through Glide from a size-specific URL, with
            // a solid placeholder colour built from the resource's average colour. Local pictures
            // are decoded to a thumbnail off the main thread.
            if((isRemoteRes()||isDataFromSer) && resObj!=null) {
                Glide.with(TraceDetailActivity.this).load(RemoteUtils.getImgDownUrls(resObj.remotePath, imgWidth, imgHeight))
                .placeholder(new ColorDrawable(Color.parseColor("#" +
					    OnRoadFramgent.updateAvecolor(resObj.averageColor))))
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(remotePic);
            }else if(resObj!=null){
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Object... params) {
                        try {
                            // An out-of-memory error during decoding yields a null bitmap, so the
                            // thumbnail view is simply left empty.
                            return ImgUtils.getImageThumbnail(resObj.localPath,imgWidth,imgHeight);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        remotePic.setImageBitmap(bitmap);
                    }
                });
            }
            // The count is 1 for a single point and the group size for merged points, e.g. "3"
            // plus the picture unit string.
            int count =1;
            if(mergeInfo!=null) {
                count = mergeInfo.num;
            }
            // These two tags are the only link between the popup and imgOnclickListener; the merge
            // info tag is null for single points.
            remotePic.setTag(R.id.glide_image_holder,data);
            remotePic.setTag(R.id.capture_img,mergeInfo);
            picCount.setText(count+getString(R.string.picture_unit));
        }
	    // The speed value is divided by 1000 and then converted to km or miles in the current unit
	    // setting, with one decimal.
	    if(data.type!=TrackPointData.TYPE_PROPERTY) {
            secondTv.setText(getString(R.string.track_detail_point_present_speed));
            fisrtTv.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(data.speed/1000.0)) + getContext().getResources().getString(LengthUtils.getKmhOrMilehUnit()));
        }
	    // An invalid elevation shows a dashed placeholder in feet or metres according to the unit
	    // setting; otherwise the value is converted and shown with one decimal.
	    thirdTv.setText(data.elevation == GpsRmcInfo.ELEVATION_INVAILD ? (GlobalConfig.isUseEnglishUnit()?"---.-ft":"---.-m") :StringUtils.getOnePointNum(LengthUtils.getMeterOrFoot(data.elevation)) + getContext().getResources().getString(LengthUtils.getMeterOrFootUnit()));
        fouthTv.setText(getString(R.string.track_detail_point_altitude));
        timeTv.setText(getString(R.string.track_detail_point_time)+TimeUtils.formatFull(data.time,true));
        locationTv.setText(getString(R.string.track_detail_point_location)+data.getLocation(true));
    }
    
    /**
     * Binds views and builds all four pager pages up front, before initData knows which ones stay.
     * Action buttons start hidden, paging is disabled and the dots are hidden, so nothing can be
     * used until initData and addPolyline reveal it.
     */
    private void initView() {
        snapshotView = (TrackSnapshotView) findViewById(R.id.trackSnapShotView);
        mapLayout = (VMapView) findViewById(R.id.map_view);
        trackMapCtrl = mapLayout.getAdapter();
        trackMapview = trackMapCtrl.getMapView();
        trackMapCtrl.showScaleControl(false);
        trackMapCtrl.showZoomControls(false);
        trackMapCtrl.setOverlookingGesturesEnabled(false);
        trackMapCtrl.setRotateGesturesEnabled(false);
        summaryView = new DriveScoreLayout(this,1);
        summaryView.setData(resfrag);
        speedView=new TrackDetailSpeedView(this, resfrag);
        elevationView = new TrackDetailElevationView(this,resfrag);
        propertyView = new TrackDetailPropertyView(this, motionTrack);
        bottomPager=(MyViewPager) findViewById(R.id.data_pager);
        bottomAdapter=new BottomAdapter();
        bottomPager.setAdapter(bottomAdapter);
        llIndicate = findViewById(R.id.indicator_layout);
        firstIndicate = (ImageView) findViewById(R.id.first_indicator);
        secondIndicate = (ImageView) findViewById(R.id.second_indicator);
        thirdIndicate = (ImageView) findViewById(R.id.third_indicator);
        forthIndicate = (ImageView) findViewById(R.id.fourth_indicator);
        // Marks the first dot as selected; the dots stay hidden until initData shows them.
        refershPagerIndicator(0);
        llIndicate.setVisibility(View.GONE);
        bottomPager.setScrollEenable(false);
        backIv=(ImageView) findViewById(R.id.back_btn);
        shareIv=(ImageView) findViewById(R.id.share_btn);
        moreIv=(ImageView) findViewById(R.id.more_btn);
        deleteIv=(ImageView) findViewById(R.id.delete_btn);
        captureImgIv=(ImageView) findViewById(R.id.capture_img_btn);
        backIv.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        moreIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        captureImgIv.setOnClickListener(this);
        shareIv.setVisibility(View.GONE);
        moreIv.setVisibility(View.GONE);
        deleteIv.setVisibility(View.GONE);
        captureImgIv.setVisibility(View.GONE);
        locationIv=(ImageView) findViewById(R.id.iv_location);
        autoPlayIv=(ImageView) findViewById(R.id.iv_auto_play);
        locationIv.setOnClickListener(this);
        autoPlayIv.setOnClickListener(this);
        iconLayoutW = getResources().getDimensionPixelSize(R.dimen.onroad_shop_map_thumb_img_w);
    }

    /**
     * Order matters: the view is inflated first, filled second, then placed in the dialog.
     */
    private void intoDetail(TrackPointData data,VMarker.MergeInfo mergeInfo) {
        initPointDetailView(data);
        initPointDetailViewData(data,mergeInfo);
        createPopDig();
    }

    /**
     * Requires a Resfrag parcelable under "extra_resfrag", since its track is read at once. Local
     * tracks flagged as needing a server query are fetched first and initData runs when that
     * returns; other tracks go straight to initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_detail);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        fromWhere = getIntent().getStringExtra(FROM_WHICH_ACTIVITY);
        showMode = getIntent().getIntExtra(FROM_WHICH_MODE, 1);
        storyService = LocalStoryService.getInstance(this);
        sharePlatformHandler =new ShareThirdPlatformHandler(this, null);
        resfrag = getIntent().getParcelableExtra("extra_resfrag");
        motionTrack = resfrag.track;
        // The album file name is "ST_" plus the creation time as a 14-digit yyyyMMddHHmmss stamp
        // and ".jpg".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName="ST_"+format.format(motionTrack.createTime)+".jpg";
        // Devices known to VAlbum save into their own storage trunk; otherwise the default trunk
        // is used.
        if(VAlbum.isContain(motionTrack.devBssid)) {
            albumLocalUrl = StorageMgr.getTrunkPathBySsid(motionTrack.devBssid, 0) + fileName;
        }else {
            albumLocalUrl = StorageMgr.getTrunkPathBySsid(null, 0) + fileName;
        }
        initView();
        if(motionTrack.isNeedQueryFromSvr()&&!isRemoteRes()) {
            isDataFromSer = true;
            queryMotionTrackFromSer();
        }else {
            initData();
        }
    }

    /**
     * Fetches full track details in the background. A null result closes the screen. Otherwise
     * every page view receives the new data before initData, so charts and markers use the fetched
     * track rather than the one from the intent.
     */
    private void queryMotionTrackFromSer() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Resfrag>() {

            @Override
            protected Resfrag doInBackground(Object... params) {
                String realPath = resfrag.track.gpsDataPath;
                // The GPS path is mapped to its local cache file before the query, so later file
                // reads can use the cached copy.
                String filePath = VCacheUtil.cacheNetFile.getFilePath(resfrag.user.id+"@"+resfrag.user.nickName, realPath);
                Resfrag resfragNew = storyService.remoteTrackDao.queryDetail(resfrag);
                if(resfragNew==null) {
                    return null;
                }else if(resfragNew!=null&&!TextUtils.isEmpty(filePath)){
                    resfrag.track.gpsDataPath = filePath;
                }
                return resfragNew;
            }

            @Override
            protected void onPostExecute(Resfrag resfragNew) {
                if(resfragNew==null) {
                    finish();
                }else {
                    resfrag = resfragNew;
                    motionTrack = resfrag.track;
                    summaryView.setData(resfrag);
                    propertyView.setData(motionTrack);
                    speedView.setData(resfrag);
                    elevationView.setData(motionTrack);
                    initData();
                }
            }
        });
    }

    /**
     * Stops message delivery, releases the map, and cancels both timers, so no playback tick or
     * tip dismissal arrives after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        storyService.unRegister(this);
        if(trackMapCtrl!=null) {
            trackMapCtrl.onDestroy();
        }
        uiHandler.destroy();
        stopAutoTimer();
        stopCapImgTimer();
    }
	
	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}

    /**
     * Forwards the lifecycle to the map adapter, as its SDK requires.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(trackMapCtrl!=null) {
            trackMapCtrl.onPause();
        }
    }

    /**
     * Any open point popup is closed, the map is resumed, and the point markers are rebuilt from
     * scratch each time. The capture tip check runs one second later, once layout and button
     * visibility have settled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(popDig!=null && popDig.isShowing()) {
            popDig.dismiss();
        }
        if(trackMapCtrl!=null) {
            VLog.d(TAG, "trackMapCtrl != null");
            trackMapCtrl.onResume();
        }
        // Cleared because addPointMaker appends; without this, every resume would add the same
        // points again before merging.
        markers.clear();
        //每次进来都重新添加marker
        addPointMaker();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFirCaptureImgTip();
            }
        }, 1000);
    }

    /**
     * Selects the dot matching the page at the given index by comparing it with the current page
     * indices. Any index that matches none of them, including summary's 0, lights the first dot.
     * With elevation removed, capability sits at 2 and lights the third dot.
     */
    private void refershPagerIndicator(int index) {
        if(index == pagerIndexSpeed) {
            firstIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            secondIndicate.setImageResource(R.drawable.icon_track_indicator_sel);
            thirdIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            forthIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
        }else if (index == pagerIndexElevation){
            firstIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            secondIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            thirdIndicate.setImageResource(R.drawable.icon_track_indicator_sel);
            forthIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
        }else if (index == pagerIndexCapability){
            firstIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            secondIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            thirdIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            forthIndicate.setImageResource(R.drawable.icon_track_indicator_sel);
        }else {
            firstIndicate.setImageResource(R.drawable.icon_track_indicator_sel);
            secondIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            thirdIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
            forthIndicate.setImageResource(R.drawable.icon_track_indicator_nor);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.share_btn:
                doShare(v);
                break;
            case R.id.delete_btn:
                // A confirmed local delete with result 0 marks the Resfrag deleted and closes the
                // screen, and finish returns that state to the caller. Result 1 shows a failure
                // toast.
                final InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(this, getString(R.string.album_con_confirm_delete_file));
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        int result = storyService.doDelete(resfrag);
                        if (result == 0) {
                            resfrag.isDeleted = true;
                            finish();
                        } else if (result == 1) {
                            VToast.makeShort(R.string.my_journey_journey_delete_fail);
                        }
                    }
                });
                dialog.isBackCancel = true;
                dialog.show();
                break;
            case R.id.more_btn:
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if(position == 1){//收藏
                            storyService.doEnshrine(resfrag, !resfrag.isEnshrine());
                            if(resfrag.isEnshrine()){
                                resfrag.enshrineByMe = true;
                                VToast.makeLong(R.string.onroad_msg_enshrine_success);
                            }else {
                                resfrag.enshrineByMe = false;
                                VToast.makeLong(R.string.track_detail_enshrine_failed);
                            }
                        }
                    }
                };
                String[] menus = new String[] {getString(R.string.comm_btn_delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(menus, listener);
                builder.show();
                break;
            case R.id.capture_img_btn:
                // Recentres the whole track and stops playback, which hides the moving marker,
                // before the cached image is looked up or a new snapshot is taken.
                locationIv.performClick();
                stopAutoPlay();
                getBmpFromCacheAndLocal();
                break;
            case R.id.iv_location:
                // Bounds exist only after addPolyline has read at least two points; before that
                // the button does nothing.
                VLatLngBounds bounds = motionTrack.bounds;
                if(bounds != null){
                    try {
                        VLatLng cLatlng = bounds.getCenter();
                        float zoomLevel = motionTrack.bounds.zoomLevel(trackMapview.getWidth(), trackMapview.getHeight(), motionTrack.bounds); 
                        trackMapCtrl.moveCameraToLocation(cLatlng, zoomLevel, 1);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
                break;
            case R.id.iv_auto_play:
                // Without polyline points there is nothing to play, so the toggle is ignored.
                if(allLatlngs.size()==0) {
                    return;
                }
                isAutoPlaying = !isAutoPlaying;
                setAutoPlayIvImg();
                // Switches to the speed page when elevation data is invalid and the current page
                // is neither speed nor elevation.
                if(curViewIndex!=pagerIndexSpeed&&motionTrack.isElevationInvidlid()&&curViewIndex!=pagerIndexElevation) {
                    bottomPager.setCurrentItem(pagerIndexSpeed);
                }
                if(isAutoPlaying) {
                    startAutoTimer();
                }else {
                    stopAutoTimer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The stop icon shows while playing, the play icon otherwise.
     */
    private void setAutoPlayIvImg() {
        autoPlayIv.setImageResource(isAutoPlaying?R.drawable.track_auto_strart_stop :R.drawable.track_auto_strart_play);
    }

    /**
     * Shows the capture tip once, and only while the capture button is visible, picking the remote
     * or local tip layout. The flag is cleared and stored before showing, and a five-second timer
     * dismisses the window.
     */
    private void showFirCaptureImgTip() {
        if(isFristIntoDetailActivity && captureImgIv.getVisibility() == View.VISIBLE) {
            isFristIntoDetailActivity = false;
            VParams.putParam("app_first_into_tracedetailactivity_tagboolean", Boolean.FALSE);
            if(isRemoteRes()) {
                View v = View.inflate(this, R.layout.trace_detail_capture_img_remote_tip, null);
                captureTipWindow = new PopupView().showActionMiddleWindow(this, captureImgIv, v, 4);
            }else {
                View v = View.inflate(this, R.layout.trace_detail_capture_img_tip, null);
                captureTipWindow = new PopupView().showActionMiddleWindow(this, captureImgIv, v, 3);
            }
            startCapImgTimer();
        }
    }

    /**
     * Cancels, purges and clears the timer, so callers can call it whether or not a timer exists.
     */
    private void stopAutoTimer() {
        if(autoTimer!=null) {
            autoTimer.cancel();
            autoTimer.purge();
            autoTimer = null;
        }
    }
    private void stopCapImgTimer() {
        if(captureImgTipTimer!=null) {
            captureImgTipTimer.cancel();
            captureImgTipTimer.purge();
            captureImgTipTimer = null;
        }
    }
    
    /**
     * Any earlier tip timer is stopped first, so only one dismissal is ever pending.
     */
    private void startCapImgTimer() {
        stopCapImgTimer();
        captureImgTipTimer = new VTimer("capture_img_tip");
        captureImgTipTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(DISMISS_CAPTURE_IMG_POP);
            }
        }, 5000);
    }
    
    /**
     * Replaces any running timer, makes sure the indices exist, then sends AUTO_PLAY at once and
     * every 10000 / 100 = 100 ms. The divisor is the list size, which is never 0 here because the
     * play button requires polyline points.
     */
    private void startAutoTimer() {
        stopAutoTimer();
        initAutoPlayIndex();
        autoTimer =  new VTimer("strat_auto_play");
        autoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(AUTO_PLAY);
            }
        }, 0, TOTAL_AUTO_PLAY_TIME/autoPlayIndexs.size());
    }

    /**
     * Resets the step to the start, cancels the timer, stops both chart animations, restores the
     * play icon and hides the play marker. Safe to call when no playback is running, as the
     * capture button does.
     */
    private void stopAutoPlay() {
        curIndex = 0;
        stopAutoTimer();
        if(speedView!=null) {
            speedView.stopTranslate();
        }
        if(elevationView!=null) {
            elevationView.stopTranslate();
        }
        isAutoPlaying = false;
        setAutoPlayIvImg();
        addMarkerByLatLng(null);
        
    }

    /**
     * Every exit, including back and delete, hands the possibly changed Resfrag back to the caller
     * with RESULT_OK.
     */
    @Override
    public void finish() {
        if (resfrag!=null) {
            Intent intent =new Intent();
            intent.putExtra("extra_resfrag", (Parcelable) resfrag);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * A track counts as remote whenever it is not a local Resfrag; this decides paths, buttons and
     * sharing throughout the screen.
     */
    private boolean isRemoteRes(){
        return !resfrag.isLocalResFrag();
    }
    
    private boolean isPreviveMode() {
        return showMode == 3;
    }
    
    /**
     * Opens the composite image viewer with the album save path and the cache path from sfResult,
     * so sfResult must already be set.
     */
    private void gotoTrackSnapshotDetailActivity() {
        Intent intent = new Intent(this, TrackDetailSnapshotActivity.class);
        intent.putExtra("bitmap_save_local_url", albumLocalUrl);
        intent.putExtra("bitmap_cache_path", sfResult.targetPath);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    
    /**
     * Serves page views by comparing each position with the current page indices, so dropping a
     * page needs only the index and count changes made in initData.
     */
    private class BottomAdapter extends PagerAdapter{

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public int getCount() {
            return pagerCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            VLog.v(TAG, "position="+position);
            View curLayout = getLayoutViewByPosition(position);
            ((ViewPager)container).addView(curLayout);
            return curLayout;
        }

        /**
         * Dropped pages hold -1, which no position equals, so only live views are returned;
         * summary is the fallback for position 0.
         */
        private View getLayoutViewByPosition(int position) {
            if(position == pagerIndexSpeed){
                return  speedView.getRootView();
            }else if(position == pagerIndexElevation){
                return  elevationView.getRootView();
            }else if (position == pagerIndexCapability) {
                return propertyView.getRootView();
            }else{
                return  summaryView.getRootView();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View view) {
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void setPrimaryItem(View view, int i, Object paramObject) {
        }

        public void startUpdate(View view){
        }
        
    }
    
    /**
     * Receives the map bitmap and builds the composite image from it and the chart page views.
     */
    private class SnapshotCallback implements IMapAdapter.VSnapshotReadyCallback{

        @Override
        public void onSnapshotPre() {
        }

        /**
         * Draws the map snapshot and each chart view into snapshotView, then saves the whole view
         * as one bitmap to sfResult's target path. The elevation bitmap is added only when that
         * page exists. On any exception the waiting dialog closes and a failure toast shows
         * instead of the viewer opening.
         */
        @Override
        public void onSnapshotReady(Bitmap result) {
            snapshotView.setMapBmp(result);
            try {
                snapshotView.setDriScoreBmp(ImgUtils.loadBitmapFromView(summaryView.getRootView()));
                snapshotView.setDriSpeedBmp(ImgUtils.loadBitmapFromView(speedView.getRootView()));
                snapshotView.setDriProperBmp(ImgUtils.loadBitmapFromView(propertyView.getRootView()));
                if(elevationView!=null) {
                    snapshotView.setDriEleBmp(ImgUtils.loadBitmapFromView(elevationView.getRootView()));
                }
                ImgUtils.saveBitmapToFile(ImgUtils.loadBitmapFromView(snapshotView.getRootViewForBmp()), sfResult.targetPath);
            } catch (Exception e) {
                VLog.e(TAG, snapshotView.getWidth()+" snapshotView "+snapshotView.getHeight(),e);
                VDialog.dismissAll();
                VToast.makeLong(R.string.track_detail_snapshot_failed);
                return;
            }
            VDialog.dismissAll();
            gotoTrackSnapshotDetailActivity();
        }
        
    }
    
    /**
     * Handles remote delete results on the application's global UI handler: success marks the
     * Resfrag deleted and closes the screen, failure shows a toast. It always returns false.
     */
    @Override
    public boolean msgArrival(int msgType, final Object obj) {
        if (msgType == GlobalMsgID.TRACK_REMOTE_DELETE_RESULT) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    if(obj instanceof TrackOptResult) {
                        TrackOptResult res = (TrackOptResult)obj;
                        if (res.result == TrackOptResult.RESULT_DELETE_OK) {
                            resfrag.isDeleted = true;
                            finish();
                        } else if (res.result == TrackOptResult.RESULT_DELETE_FAILED) {
                            VToast.makeShort(R.string.my_journey_journey_delete_fail);
                        }
                    }
                }
            });
        }
        return false;
    }
    
    private void updateMarkers() {
        addPolyline();
    }

    /**
     * Views of one point marker icon, kept so an icon can be updated or recycled instead of
     * inflated again.
     */
    static class mHolder {
        View          markerView;
        // 图像
        ImageView     contentImg;
        TextView	 numText;
        View		 numTextLayout;
        View		 rootView;
        // 记录所属的marker类型，在规定类型上进行合并
        int           markerType;
    }

    /**
     * Keeps the map's point markers in step with the latest merge result. Each merge group is
     * keyed by its anchor position and marker type. Groups that persist keep their map marker, new
     * ones get one, and vanished ones are removed and their holders recycled.
     */
    class mMergeMgr {

        /**
         * Anchor key to merge group, read by the marker click listener through getMergeInfo.
         */
        private HashMap<String, VMarker.MergeInfo> mergeMap    = new HashMap<String, VMarker.MergeInfo>();

        private HashMap<String, VMapMarker>      markerMap   = new HashMap<String, VMapMarker>();

        private HashMap<String, mHolder> holderMap   = new HashMap<String, mHolder>();

        /**
         * Holders of removed markers waiting for reuse by getFirstIdleByType.
         */
        private LinkedList<mHolder>             idleHolders = new LinkedList<mHolder>();

        /**
         * 同类型空闲holder不少于3个时，取出第一个复用。
         * 
         * @param markerType
         * @return
         */
        private mHolder getFirstIdleByType(int markerType) {
            // Reuses a holder only when at least three idle holders share the type. For example,
            // two idle capture holders give null, and a new holder is inflated; with three, the
            // oldest one is taken out of the list.
            mHolder result = null;
            if (idleHolders.size() > 2) {
                int count = 0;
                mHolder first = null;
                for (mHolder holder : idleHolders) {
                    if (holder.markerType == markerType) {
                        if (first == null) {
                            first = holder;
                        }
                        count++;
                    }
                }
                if (count >= 3) {
                    result = first;
                }
            }
            if (result != null) {
                idleHolders.remove(result);
            }
            return result;
        }

        /**
         * Returns a recycled holder when available, otherwise inflates a new marker layout, binds
         * its views and records the type.
         */
        private mHolder getIdleHolder(int markerType) {
            mHolder result = getFirstIdleByType(markerType);
            if (result != null) {
                return result;
            }
            result = new mHolder();
            result.markerView = View.inflate(TraceDetailActivity.this,R.layout.onroad_shop_marker_thumb,  null);
            result.contentImg = (ImageView) result.markerView.findViewById(R.id.content_img);
            result.rootView = result.markerView.findViewById(R.id.root_view);
            result.markerType = markerType;
            result.numText = (TextView) result.markerView.findViewById(R.id.num_text);
            result.numTextLayout = result.markerView.findViewById(R.id.num_text_layout);
            result.contentImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 在图像中放入对markerView的引用
            result.contentImg.setTag(result.markerView);
            return result;
        }

        /**
         * Groups of more than one show a count badge on the shared group background, whatever
         * their type. Single markers show their type's map icon with the thumbnail hidden. The
         * return value is true only for a single marker that equals selectedMarker.
         */
        boolean updateHolderView(mHolder holder, VMarker marker, int num ,VMapMarker mapMarker) {
            boolean showNum = false;
            if (num > 1) {
                holder.numText.setText("" + num);
                holder.numTextLayout.setVisibility(View.VISIBLE);
                holder.contentImg.setVisibility(View.GONE);
                if(holder.markerType  == VMarker.MARKER_TYPE_SPEED_UP) {
                    holder.rootView.setBackgroundResource(R.drawable.track_detail_capture_more_num_icon);
                }else if(holder.markerType  == VMarker.MARKER_TYPE_TURN_CORNER) {
                    holder.rootView.setBackgroundResource(R.drawable.track_detail_capture_more_num_icon);
                }else if(holder.markerType  == VMarker.MARKER_TYPE_CAPABILITY) {
                    holder.rootView.setBackgroundResource(R.drawable.track_detail_capture_more_num_icon);
                }else if(holder.markerType  == VMarker.MARKER_TYPE_BRAKE) {
                    holder.rootView.setBackgroundResource(R.drawable.track_detail_capture_more_num_icon);
                }else if(holder.markerType  == VMarker.MARKER_TYPE_CAPTURE) {
                    holder.rootView.setBackgroundResource(R.drawable.track_detail_capture_more_num_icon);
                }
            } else {
                holder.numTextLayout.setVisibility(View.GONE);
                holder.contentImg.setVisibility(View.VISIBLE);
                if (holder.markerType  == VMarker.MARKER_TYPE_SPEED_UP) {
                    holder.contentImg.setVisibility(View.GONE);
                    if (selectedMarker == null || !selectedMarker.equals(mapMarker)) {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_accelertion_map);
                    }else {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_accelertion_map);
                        showNum =true;
                    }
                }else if(holder.markerType  == VMarker.MARKER_TYPE_TURN_CORNER) {
                    holder.contentImg.setVisibility(View.GONE);
                    if (selectedMarker == null || !selectedMarker.equals(mapMarker)) {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_turn_map);
                    }else {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_turn_map);
                        showNum =true;
                    }
                }else if (holder.markerType  == VMarker.MARKER_TYPE_CAPABILITY) {
                    holder.contentImg.setVisibility(View.GONE);
                    if (selectedMarker == null || !selectedMarker.equals(mapMarker)) {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_property_map);
                    }else {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_property_map);
                        showNum =true;
                    }
                }else if (holder.markerType  == VMarker.MARKER_TYPE_BRAKE) {
                    holder.contentImg.setVisibility(View.GONE);
                    if (selectedMarker == null || !selectedMarker.equals(mapMarker)) {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_brake_map);
                    }else {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_brake_map);
                        showNum =true;
                    }
                }else if (holder.markerType  == VMarker.MARKER_TYPE_CAPTURE) {
                    holder.contentImg.setVisibility(View.GONE);
                    if (selectedMarker == null || !selectedMarker.equals(mapMarker)) {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_image_map);
                    }else {
                        holder.rootView.setBackgroundResource(R.drawable.track_point_type_image_map);
                        showNum =true;
                    }
                }
            }
            return showNum;
        }

        /**
         * 移除不在本次合并结果中的marker，并回收其holder
         * 
         * @param keys
         */
        void removeStaleMarkers(HashSet<String> keys) {
            // Keys are gathered first and removed afterwards, since removing from a HashMap while
            // iterating its entry set throws ConcurrentModificationException. Each removed marker
            // leaves the map and its holder goes to the idle list.
            List<String> needRemoveKeys = new ArrayList<String>();
            for(Map.Entry<String, VMapMarker> entry:markerMap.entrySet()) {
                VLog.v(TAG,"Key="+entry.getKey());
                if(!keys.contains(entry.getKey())) {
                    VLog.v(TAG,"empty Key="+entry.getKey());
                    needRemoveKeys.add(entry.getKey());
                }
            }
            for (String key : needRemoveKeys) {
                VMapMarker foundMarker = markerMap.remove(key);
                foundMarker.remove();
                idleHolders.add(holderMap.remove(key));
            }
        }

        /**
         * Merges the point markers for the current zoom bound, then updates or creates one map
         * marker per group and removes any marker whose key did not appear this time. The merge
         * map is written before markers change, so a tap always finds the group behind a marker
         * that is shown.
         */
        public void doMergeMarker() {
            HashMap<VMarker, VMarker.MergeInfo> mergeResult = VMarker.mergeMarkers(trackMapCtrl.getZoomBound(), markers);
            HashSet<String> keys = new HashSet<String>();
            VMapMarker marker =null;
            for (Map.Entry<VMarker, VMarker.MergeInfo> entry : mergeResult.entrySet()) {
                VMarker data = entry.getKey();
                int num = entry.getValue().num;
                VLatLng anchor = data.lg;
                // The key joins latitude, longitude and marker type, e.g. "31.2/121.5-3", so two
                // groups of different types at one spot stay separate.
                String anchorKey = anchor.latitude+"/"+anchor.longitude+"-"+data.markerType;
                VLog.v(TAG,"anchorKey="+anchorKey+",num="+num);
                keys.add(anchorKey);
                mergeMap.put(anchorKey, entry.getValue());
                // 查找在当前屏上是否已经存在了对应的覆盖物
                mHolder holder = holderMap.get(anchorKey);
                // An existing group keeps its map marker and only gets a new icon and count.
                if (holder != null) {
                    marker = markerMap.get(anchorKey);
                    marker.putExtraInfoString(ANCHOR_KEY, anchorKey);
                    updateHolderView(holder, data, num, marker);
                    marker.setIcon(holder.markerView);
                } else {
                    // A new group gets a map marker carrying its anchor key: set as extra info on
                    // the Google side, passed as a Bundle on the Baidu side.
                    Bundle bundle = new Bundle();
                    bundle.putString(ANCHOR_KEY, anchorKey);
                    holder = getIdleHolder(data.markerType);
                    updateHolderView(holder, data, num, marker);
                    if(GlobalConfig.IS_GOOGLE_MAP) {
                        BitmapDescriptor mbitmap = BitmapDescriptorFactory.fromBitmap(MapUtils.makeBitmapFromView(holder.markerView));
                        MarkerOptions option = new MarkerOptions().position(anchor.getGoogle()).icon(mbitmap);
                        marker = new VMapMarker(trackMapCtrl.addOverlay(option));
                        marker.setMarkerExtraInfo(ANCHOR_KEY, anchorKey);
                    }else {
                        com.baidu.mapapi.map.BitmapDescriptor mGreenBirmap= com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(holder.markerView);
                        VLog.d(TAG, "anchor.getBaidu()"+anchor.getBaidu());
                        com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(anchor.getBaidu()).icon(mGreenBirmap).extraInfo(bundle);
                        marker = new VMapMarker(trackMapCtrl.addOverlay(options));
                    }
                    markerMap.put(anchorKey, marker);
                    holderMap.put(anchorKey, holder);
                    holder.markerView.setTag(marker);
                }
            }
            removeStaleMarkers(keys);
        }

        /**
         * Returns null when the key has no group, which the click listener treats as an unhandled
         * tap.
         */
        public VMarker.MergeInfo getMergeInfo(String akey) {
            return mergeMap.get(akey);
        }
    }
}
