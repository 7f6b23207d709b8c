/*
 * Shows a map of nearby items and clusters them into markers; doSearch handles four modes: stories
 * and videos, service points, traffic events and live devices. Tapping a marker opens a detail
 * screen, a popup, a traffic card or a navigation chooser. When the camera moves,
 * onMapStatusChangeFinish decides whether to call refreshData. refreshData waits for a network
 * connection and queues the visible corners in searchList, then searchNewestData runs doSearch in
 * an AsyncTask. doSearch rebuilds that mode's list and the shared markers list, and updateMarkers
 * has mMergeMgr cluster markers by zoom and add, reuse or remove map overlays. markers and the
 * mMergeMgr maps are shared by the background search and the UI side, guarded by the mergeMgr
 * lock. refreshUI has to run once to load the first region, and the host has to forward onResume,
 * onPause, onActivityResult and onDestroy.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.fennera.geometry.R;
import com.beltetix.filecache.widget.VNetworkImageView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.AbsMapAdapter;
import com.bririrex.app.sdk.bz.map.IMapAdapter;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.modle.VMapMarker;
import com.bririrex.app.sdk.bz.map.modle.VMapStatus;
import com.bririrex.app.sdk.bz.map.modle.VMarker;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.VShopLocation;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
import com.bririrex.app.sdk.bz.report.model.ReportTypeCode;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.report.model.VTraEventLocation;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.vod.model.VodDevShareInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.GpsUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.OnroadDetailActivityVideo;
import com.bririrex.app.ui.activity.OnroadTravelDetailActivity;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ErrCodeStr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.VHorizontalListView;
import com.bririrex.app.ui.widget.VMapView;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 附近缩略图View
 *
 */
public class OnRoadNearbyHandlerView extends AbsHandlerView implements VNetworkImageView.OnLoadedListener {
    private static final String TAG = "OnRoadNearbyHandlerView";
    /**
     * Key under which each map marker carries its merge key, through a Bundle or
     * setMarkerExtraInfo depending on the map engine; onMarkerClick reads it back to find the
     * tapped cluster in mMergeMgr.
     */
    private static final String ANCHOR_KEY = "anchor_key";
    /** 默认提供30条数据 */
    private static final int FREEDOM_MODE_NUM = 30;
    /** 最多展示数量 */
    private static final int FREEDOM_MODE_MAX = 100;
    private static final int MAX_WATCH_NUM = 10;
    /** 服务网点模式 */
    private static final int SEASCH_MODE_SERVER = 1;
    /** 分享故事模式 */
    private static final int SEASCH_MODE_STORY = 0;
    /** 交通事件模式 */
    private static final int SEASCH_MODE_TRAEVENT = 2;
    /** 直播设备模式 */
    private static final int SEASCH_MODE_LIVEBROADCAST = 3;
    private static final int SLIDE_SEARCH_DOOR_SILL = 3;

    /**
     * Used to inflate marker and list views and to start detail screens for a result.
     */
    Activity activity;

    /**
     * Chooses which query doSearch runs. It starts as SEASCH_MODE_STORY, and the only assignments
     * in this class are the two mode buttons, which switch between SEASCH_MODE_TRAEVENT and
     * SEASCH_MODE_STORY.
     */
    private int    current_seach_mode        = SEASCH_MODE_STORY;
    /**
     * Its tag is a Boolean saying whether mapView is attached to it; init sets it to true, and
     * onShow re-adds mapView at index 0 when it reads false.
     */
    private FrameLayout rootView;
    private ImageView illgealTrafficIv;
    private TextView illgealTrafficTv;
    private ImageView iconShareIv;
    private TextView shareTv;
    private VHorizontalListView vListView;
    View mapView;
    /**
     * Adapter over whichever map engine VMapView provides; every camera, overlay, projection and
     * info-window call in this class goes through it.
     */
    AbsMapAdapter mapCtrl;
    // 地图中最小的样点大小
    private int                thumbLayoutW;
    /**
     * Thumbnail image size in pixels, used as the square download size for cover images and in the
     * anchorXY calculation; unlike thumbLayoutW it is never scaled.
     */
    private int                thumbW;
    /**
     * Pixel width and height given to VMarker for service-point, traffic-event and live-device
     * markers; story and video markers use thumbLayoutW instead.
     */
    private int iconLayoutW;
    private VDialog broadcastDialog;
    private View                      vListViewLayout;
    private View waitingView;
    private View currenModeViewLy;
    private TextView currentModeTv;
    private View vodInfoView;
    private CircleNetworkImageView vodIcon;
    private EmojiconTextView vodName;
    private TextView speedTv;
    private TextView vodWatchNum;
    private TextView vodAddress;
    Button vodBtn;
    TextView vodStatus;
    private int iconWidth;
    private int iconHeight;
    // 当前地图区域
    VMapStatus lastMapStatus;
    /**
     * Top-right and bottom-left corners of the region last searched. onMapStatusChangeFinish
     * measures the new view against them, and the mode buttons re-search exactly this region with
     * force set.
     */
    VLatLng    lastMapRT;
    VLatLng    lastMapLB;

    /**
     * Marker whose popup or traffic card is open. updateHolderView compares each marker against it
     * to draw the selected background, so clearing it and then calling updateMarkers restores the
     * normal look.
     */
    private VMapMarker                         selectedMarker;
    /**
     * Anchor used for story and video marker overlays. The y value 1.0 puts the anchor at the
     * bottom edge; init recomputes x so the anchor sits under the centre of the thumbnail.
     */
    private float[]                            anchorXY                  = { 0.5f, 1.0f };
    /**
     * Holds at most one pending search region, because updateNewestData clears it before adding,
     * so a newer region replaces an older one that has not been handed off yet.
     */
    private LinkedList<mSearchInfo>            searchList                = new LinkedList<mSearchInfo>();
    private boolean                            isSeraching               = false;
    /**
     * Coalescing queue for updateMarkers; its placeholder objects only signal that one more merge
     * pass is wanted, and it is cleared before each add, so it never holds more than one.
     */
    private LinkedList<Object>                 mergeList                 = new LinkedList<Object>();
    private boolean                            isMerging                 = false;
    /**
     * Also serves as the lock for markers and for its own maps; doSearch locks it in the
     * background while replacing markers, and merges and marker-click lookups lock it on the UI
     * side.
     */
    private mMergeMgr                          mergeMgr                  = new mMergeMgr();
    /**
     * Unclustered markers for the current mode, rebuilt in full by each successful doSearch and
     * clustered by doMergeMarker; onActivityResult removes from it when a story is deleted.
     */
    private List<VMarker>                      markers                   = new ArrayList<VMarker>();
    // 列表数据
    private mListAdapter                       adapter;
    /**
     * Makes refreshUI start initFirstData only on its first call.
     */
    private boolean                            isFirst                   = true;
    private ArrayList<ResLocation>             locaList                  = new ArrayList<ResLocation>();
    private ArrayList<VShopLocation>           shopList                  = new ArrayList<VShopLocation>();
    private ArrayList<VTraEventLocation>       traventList               = new ArrayList<>();
    private ArrayList<VodDevice>             vodDeviceList               = new ArrayList<VodDevice>();
    /**
     * Items of the story or video cluster tapped last, shown by the horizontal list through
     * mListAdapter; onMarkerClick assigns the cluster's own objs list here rather than a copy.
     */
    private ArrayList<Object>                  tempList                  = new ArrayList<Object>();
    /**
     * Resfrag objects returned by detail screens, which intoDetail reuses instead of rebuilding
     * from a ResLocation; onActivityResult keeps only the newest FREEDOM_MODE_NUM (30) entries.
     */
    private List<Resfrag>                      cacheList                 = new ArrayList<Resfrag>();
    private PopupWindow                        switchModePopView;
    private StorageService storageMgr;
    private TrafficService reportMgr;
    private View                               trafInfoView;
    private TrafficEventHolder trafInfoHolder;
    private VDialog guideMapChooseDlg;
    VodService vodMgr;
    private OnRoadFramgent                     contentFragment;
    /**
     * Set in init when the device model name starts with a fixed vendor prefix; when true,
     * isIntoFirstMarker makes a cluster tap open its first item instead of listing the cluster.
     */
    private boolean isMeizu = false;


    /**
     * Runs posted and delayed UI callbacks for this view; onDestroy destroys it.
     */
    WeakHandler<OnRoadNearbyHandlerView> weakHandler = new WeakHandler<OnRoadNearbyHandlerView>(this) {
    };

    /**
     * Puts null before everything else and orders the rest by id, largest first; ids 5, 9, 7 sort
     * to 9, 7, 5, so the newest ids come first in markers.
     */
    private Comparator<ResLocation> storyComparator = new Comparator<ResLocation>() {
        // 降序
        @Override
        public int compare(ResLocation lhs, ResLocation rhs) {
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            } else {
                if (lhs.id > rhs.id) {
                    return -1;
                } else if (lhs.id < rhs.id) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Same null-first, largest-id-first order as storyComparator, applied to service points before
     * they become markers.
     */
    private Comparator<VShopLocation> shopComparator = new Comparator<VShopLocation>() {
        // 降序
        @Override
        public int compare(VShopLocation lhs, VShopLocation rhs) {
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            } else {
                if (lhs.id > rhs.id) {
                    return -1;
                } else if (lhs.id < rhs.id) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Puts null before everything else and treats any two devices as equal. Collections.sort is
     * stable, so the order doSearch built (fresh devices first when capped) is kept.
     */
    private Comparator<VodDevice>               vodDeviceComparator       = new Comparator<VodDevice>() {
        @Override
        public int compare(VodDevice lhs, VodDevice rhs) {
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Same null-first, largest-id-first order as storyComparator, applied to traffic events.
     */
    private Comparator<VTraEventLocation> eventComparator = new Comparator<VTraEventLocation>() {
        @Override
        public int compare(VTraEventLocation o1, VTraEventLocation o2) {
            if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            } else {
                if (o1.id > o2.id) {
                    return -1;
                } else if (o1.id < o2.id) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Gets the storage, report and vod services from AppLib, inflates the layout into this view
     * and runs init; this variant also keeps the hosting fragment in contentFragment.
     */
    public OnRoadNearbyHandlerView(Activity activity, OnRoadFramgent fragment,Bundle savedInstanceState) {
        super(activity);
        this.activity = activity;
        contentFragment = fragment;
        storageMgr = AppLib.getInstance().userMgr.storageMgr;
        reportMgr = AppLib.getInstance().reportMgr;
        vodMgr = AppLib.getInstance().vodService;
        inflate(activity, R.layout.onroad_nearby_details_view, this);
        init(savedInstanceState);
    }

    /**
     * Same setup without a fragment. When ServerApiPre.isOnAbroad() returns true it hides both
     * mode-switch rows, so the view stays in the story mode it starts in.
     */
    public OnRoadNearbyHandlerView(Activity activity,Bundle savedInstanceState) {
        super(activity);
        this.activity = activity;
        storageMgr = AppLib.getInstance().userMgr.storageMgr;
        reportMgr = AppLib.getInstance().reportMgr;
        vodMgr = AppLib.getInstance().vodService;
        inflate(activity, R.layout.onroad_nearby_details_view, this);
        init(savedInstanceState);
        if (ServerApiPre.isOnAbroad()){
            findViewById(R.id.illgeal_traffic_ly).setVisibility(GONE);
            findViewById(R.id.share_ly).setVisibility(GONE);
        }
    }

    /**
     * Reuses one dialog and sets the given content to 80% of the shorter screen side, so the width
     * is the same in portrait and in landscape. For a 1920 x 1080 screen the swap makes width
     * 1080, and the content gets 864 pixels. The dialog closes on back and on an outside touch.
     */
    private void createVodDialog(View view){
        if (broadcastDialog == null) {
            this.broadcastDialog = new VDialog(activity, "live_broadcast_dialog");
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        if (width > height) {
            int temp = width;
            width = height;
            height = temp;
        }
        width = (int) (width * 0.8);
        LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        broadcastDialog.setContentView(view, mParam);
        broadcastDialog.isBackCancel = true;
        broadcastDialog.show();
        broadcastDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Builds the popup for a single service point: the cover image is requested at 67 x 38 dp,
     * followed by the name, address and first phone number. Its guide row opens
     * NearbyShopGuideDialog with the installed-map flags from MapUtils.checkMapInstall.
     */
    private void doOnShopMarkerClicked(VMapMarker marker, final VShopLocation shopLocation) {
        View view = View.inflate(context, R.layout.nearby_shop_popview_layout, null);
        com.bririrex.app.ui.widget.VNetworkImageView shopThumbImg = (com.bririrex.app.ui.widget.VNetworkImageView) view.findViewById(R.id.nearby_shop_icon);
        TextView shopName = (TextView) view.findViewById(R.id.nearby_shop_name);
        TextView shopAddress = (TextView) view.findViewById(R.id.nearby_shop_location);
        TextView shopTel = (TextView) view.findViewById(R.id.nearby_shop_phone);
        View shopGuide = view.findViewById(R.id.nearby_shop_guide_layout);
        int width   = DisplayUtils.dip2px(VApplication.getContext(), 67);
        int height = DisplayUtils.dip2px(VApplication.getContext(), 38);
        shopThumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shopThumbImg.setImageUrl(RemoteUtils.getImgDownUrls(shopLocation.coverPath, width, height));
        shopName.setText(shopLocation.name);
        shopAddress.setText(shopLocation.address);
        shopTel.setText(shopLocation.phone1);
        shopGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VLog.v(TAG, "guideLsn onclick");
                guideMapChooseDlg = new NearbyShopGuideDialog(getContext(), MapUtils.checkMapInstall(), shopLocation);
                guideMapChooseDlg.show();
                guideMapChooseDlg.setCanceledOnTouchOutside(true);
                guideMapChooseDlg.setCancelable(true);
            }
        });
        VLatLng point = marker.getPosition();
        // The info window is placed at the marker's position with an offset of minus (shop icon
        // dimension + 3 pixels); a 40-pixel icon dimension gives -43.
        int distance = (int) (3 + getContext().getResources().getDimension(R.dimen.onroad_shop_map_thumb_img_w));
        mapCtrl.showInfoWindow(view, point, -distance);
    }

    /**
     * Inflates a fresh popup for this device through initVodView and shows it in the shared
     * broadcast dialog.
     */
    private void doOnVodMarkerClicked(VMapMarker marker, final VodDevice vodDevice) {
       initVodView(vodDevice);
       createVodDialog(vodInfoView);
    }

    /**
     * Queries the chosen mode over the rectangle from info.start (top-right) to info.end
     * (bottom-left). It merges the results into that mode's list, then rebuilds markers from the
     * list under the mergeMgr lock. It returns true only when markers were rebuilt. Without force
     * it returns false when the query finds nothing, and, in every mode except live devices, when
     * the query adds nothing new. Any exception is logged, shown as a network-error toast and
     * reported as false, so searchNewestData skips the redraw.
     */
    private boolean doSearch(mSearchInfo info, int mode, boolean force) {
        List<ResLocation> tmpLocaList;
        HashSet<ResLocation> mergeList;

        try {
            List<VShopLocation> tmpShopList;
            switch (mode) {
                case SEASCH_MODE_SERVER: {
                    HashSet<VShopLocation> tmpShopSet = null;
                    // 查询当前区域的数据
                    tmpShopList = storageMgr.oToDao.queryNearServerPointbyLocs(info.start.latitude, info.start.longitude,
                        info.end.latitude, info.end.longitude, FREEDOM_MODE_NUM);
                    // 加载附近定点数据
                    if ((tmpShopList == null || tmpShopList.isEmpty()) && !force) {
                        return false;
                    }
                    // The set drops points already in shopList, using their equals and hashCode,
                    // so comparing its size with shopList's size tells whether the query added
                    // anything new.
                    tmpShopSet = new HashSet<VShopLocation>();
                    tmpShopSet.addAll(shopList);
                    tmpShopSet.addAll(tmpShopList);
                    // 仅加载新数据
                    if (tmpShopSet.size() == shopList.size() && !force) {
                        return false;
                    }
                    // 获取新数据
                    shopList.clear();
                    // When the union reaches FREEDOM_MODE_MAX (100), the fresh results go in first
                    // and older points fill the rest up to 100. Example: 90 kept plus 30 fetched
                    // with 10 overlapping gives a union of 110, so the list becomes the 30 fetched
                    // points and then 70 taken from the set in its iteration order.
                    if (tmpShopSet.size() >= FREEDOM_MODE_MAX) {
                        shopList.addAll(tmpShopList);
                        for (VShopLocation loca : tmpShopSet) {
                            if (shopList.contains(loca)) {
                                continue;
                            }
                            shopList.add(loca);
                            if (shopList.size() >= FREEDOM_MODE_MAX) {
                                break;
                            }
                        }
                    } else {
                        // Below the cap the whole union is kept in set order; the sort under the
                        // lock sets the final order.
                        shopList.addAll(tmpShopSet);
                    }
                    // markers is cleared and refilled while holding the mergeMgr lock, so a merge
                    // pass never clusters a half-built list.
                    synchronized (mergeMgr) {
                        markers.clear();
                        Collections.sort(shopList, shopComparator);
                        for (VShopLocation loca : shopList) {
                            markers.add(new VMarker(VMarker.MARKER_TYPE_SHOP, new VLatLng(loca.latitude, loca.longitude, loca.gpsType), iconLayoutW, iconLayoutW).bind(loca));
                        }
                    }
                    break;
                }
                // 附近直播设备
                case SEASCH_MODE_LIVEBROADCAST:{
                    // The corners are converted with PositionUtil.transfrom(…, 1, 0) and
                    // normalised through PositionUtil.format, then rebuilt as VLatLng values with
                    // gps type 0 for the device query. Each device's position is converted back
                    // further down, with the last two arguments swapped.
                    double[] startPosition = PositionUtil.transfrom(info.start.latitude, info.start.longitude, 1, 0);
                    double[] endPosition = PositionUtil.transfrom(info.end.latitude, info.end.longitude, 1, 0);
                    String[] startItem = PositionUtil.format(startPosition, null);
                    String[] endItem = PositionUtil.format(endPosition, null);
                    VLatLng startLatLng = new VLatLng(Double.parseDouble(startItem[0]),Double.parseDouble(startItem[1]), 0);
                    VLatLng endLatLng = new VLatLng(Double.parseDouble(endItem[0]),Double.parseDouble(endItem[1]), 0);
                    // Asks for at most 50 devices, a separate limit from the FREEDOM_MODE_NUM used
                    // by the other modes' queries.
                    List<VodDevice> tmpVodDevList = vodMgr.queryNearVodDevByLocs(startLatLng, endLatLng, 50);
                    VLog.d(TAG, "before filter : VodDevice:" + tmpVodDevList.toString());
                    if (tmpVodDevList.isEmpty() && !force) {
                        return false;
                    }
                    //过滤自己绑定的vod设备
                    List<VodDevice> myVodDevList = vodMgr.getAllVodDeviceList();
                    // Devices that also appear in the user's own device list (matched by equals)
                    // are removed through the iterator, which allows removal during the walk.
                    if(myVodDevList != null && !myVodDevList.isEmpty()){
                        VLog.d(TAG, "myVodDevList :" + myVodDevList.toString());
                        Iterator<VodDevice> iVodDevList =  tmpVodDevList.iterator();
                        while (iVodDevList.hasNext()){
                            VodDevice dev = iVodDevList.next();
                            if(myVodDevList.contains(dev)){
                                iVodDevList.remove();
                            }
                        }
                    }
                    VLog.d(TAG, "after filter : VodDevice:" + tmpVodDevList.toString());
                    //过滤自己绑定的设备直播结束
                    HashSet<VodDevice> tmpVodDevSet = new HashSet<>();
                    // Unlike the other modes there is no early return when the union adds nothing,
                    // so every query that returned devices, or that ran with force, rebuilds the
                    // markers.
                    tmpVodDevSet.addAll(vodDeviceList);
                    tmpVodDevSet.addAll(tmpVodDevList);
                    // 获取新数据
                    vodDeviceList.clear();
                    // Same 100-entry cap as the service-point branch, with the fresh devices
                    // placed first.
                    if (tmpVodDevSet.size() >= FREEDOM_MODE_MAX) {
                        vodDeviceList.addAll(tmpVodDevList);
                        for (VodDevice vodDev : tmpVodDevSet) {
                            if (vodDeviceList.contains(vodDev)) {
                                continue;
                            }
                            vodDeviceList.add(vodDev);
                            if (vodDeviceList.size() >= FREEDOM_MODE_MAX) {
                                break;
                            }
                        }
                    } else {
                        vodDeviceList.addAll(tmpVodDevSet);
                    }
                    synchronized (mergeMgr) {
                        markers.clear();
                        Collections.sort(vodDeviceList, vodDeviceComparator);
                        for (VodDevice vodDev : vodDeviceList) {
                            // Each device's stored latitude and longitude are formatted and
                            // converted with PositionUtil.transfrom(…, 0, 1), and the marker is
                            // placed at the result with gps type 1.
                            double[] obsPositionList = PositionUtil.format(new String[]{
                                    String.valueOf(vodDev.latitude),String.valueOf(vodDev.longitude)}, null);
                            double[] location = PositionUtil.transfrom(obsPositionList[0], obsPositionList[1], 0,1);
                            markers.add(new VMarker(VMarker.MARKER_TYPE_LIVEBROADCAST, new VLatLng(location[0], location[1],
                                    1), iconLayoutW, iconLayoutW).bind(vodDev));
                        }
                    }
                    break;
                }
                // Same flow as service points, applied to traffic events from reportMgr: at most
                // 30 per query, at most 100 kept, newest id first.
                case SEASCH_MODE_TRAEVENT:{
                    List<VTraEventLocation> tmpTraList = null;
                    // 查询当前区域的数据
                    tmpTraList = reportMgr.queryNearTraEventPointbyLocs(info.start.latitude, info.start.longitude, info.end.latitude, info.end.longitude, FREEDOM_MODE_NUM);
                    // 加载附近交通事件数据
                    if ((tmpTraList == null || tmpTraList.isEmpty()) && !force) {
                        return false;
                    }

                    HashSet<VTraEventLocation> tmpTraSet = null;
                    tmpTraSet = new HashSet<VTraEventLocation>();
                    tmpTraSet.addAll(traventList);
                    tmpTraSet.addAll(tmpTraList);
                    // 仅加载新数据
                    if (tmpTraSet.size() == traventList.size() && !force) {
                        return false;
                    }
                    // 获取新数据
                    traventList.clear();
                    if (tmpTraSet.size() >= FREEDOM_MODE_MAX) {
                        traventList.addAll(tmpTraList);
                        for (VTraEventLocation vLocation : tmpTraSet) {
                            if (traventList.contains(vLocation)) {
                                continue;
                            }
                            traventList.add(vLocation);
                            if (traventList.size() >= FREEDOM_MODE_MAX) {
                                break;
                            }
                        }
                    } else {
                        traventList.addAll(tmpTraSet);
                    }
                    synchronized (mergeMgr) {
                        markers.clear();
                        Collections.sort(traventList, eventComparator);
                        for (VTraEventLocation loca : traventList) {
                            markers.add(new VMarker(VMarker.MARKER_TYPE_TRAEVENT, new VLatLng(loca.latitude, loca.longitude, loca.gpsType), iconLayoutW, iconLayoutW).bind(loca));
                        }
                    }
                    break;

                }
                default:
                    // Stories and videos come from the local fragment store. Here the local
                    // HashSet named mergeList shadows the field of the same name that
                    // updateMarkers uses.
                    tmpLocaList = storageMgr.fragDao.queryNearbyLocs(info.start.latitude, info.start.longitude, info.end.latitude, info.end.longitude, FREEDOM_MODE_NUM);
                    // 加载附近定点数据
                    if ((tmpLocaList == null || tmpLocaList.isEmpty()) && !force) {
                        return false;
                    }
                    mergeList = new HashSet<ResLocation>();
                    mergeList.addAll(this.locaList);
                    mergeList.addAll(tmpLocaList);
                    // 仅加载新数据
                    if (mergeList.size() == this.locaList.size() && !force) {
                        return false;
                    }
                    // 获取新数据
                    this.locaList.clear();
                    if (mergeList.size() >= FREEDOM_MODE_MAX) {
                        this.locaList.addAll(tmpLocaList);
                        for (ResLocation loca : mergeList) {
                            if (this.locaList.contains(loca)) {
                                continue;
                            }
                            this.locaList.add(loca);
                            if (this.locaList.size() >= FREEDOM_MODE_MAX) {
                                break;
                            }
                        }
                    } else {
                        this.locaList.addAll(mergeList);
                    }
                    synchronized (mergeMgr) {
                        this.markers.clear();
                        Collections.sort(this.locaList, storyComparator);
                        for (ResLocation loca : this.locaList) {
                            // Video items become MARKER_TYPE_VIDEO so their overlay shows the
                            // video tag, and everything else becomes a story marker; both take
                            // their position from getLatlng and their size from thumbLayoutW.
                            if(loca.contentType==ResLocation.CONTENT_TYPE_VIDEO){
                                this.markers
                                        .add(new VMarker(VMarker.MARKER_TYPE_VIDEO, loca.getLatlng(), thumbLayoutW, thumbLayoutW).bind(loca));
                            }else{
                                this.markers
                                        .add(new VMarker(VMarker.MARKER_TYPE_STORY, loca.getLatlng(), thumbLayoutW, thumbLayoutW).bind(loca));
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            VToast.makeLong(R.string.svr_network_err);
            return false;
        }

        return true;
    }

    /**
     * Closes any info window and forgets the selection. It does not redraw anything, so callers
     * that need the selected background removed call updateMarkers themselves.
     */
    private void hideShopInfoWindow() {
        mapCtrl.hideInfoWindow();
        selectedMarker = null;
    }

    /**
     * Binds the views, derives the thumbnail geometry, installs the list adapter, map listeners
     * and mode buttons, and detects the vendor prefix. It depends on the layout having been
     * inflated, as both constructors do first.
     */
    private void init(Bundle savedInstanceState) {
        rootView = (FrameLayout) findViewById(R.id.root_view);
        // True means mapView is currently attached; onShow reads this tag to decide whether to
        // re-add it.
        rootView.setTag(true);
        vListViewLayout = findViewById(R.id.hlist_view_layout);
        vListView = (VHorizontalListView) findViewById(R.id.horizontal_list_view_nearby);
        waitingView = findViewById(R.id.wait_view_layout);
        currenModeViewLy = findViewById(R.id.server_tag_new_ly);
        currentModeTv = (TextView) findViewById(R.id.server_tag_tv);
        illgealTrafficTv = (TextView) findViewById(R.id.illgeal_traffic_tv);
        shareTv = (TextView) findViewById(R.id.share_tv);
        vListView.listView.setVerticalScrollBarEnabled(false);
        vListView.listView.setHorizontalScrollBarEnabled(false);
        thumbLayoutW = context.getResources().getDimensionPixelSize(R.dimen.onroad_nearby_map_thumb_layout_w);
        thumbW = context.getResources().getDimensionPixelSize(R.dimen.onroad_nearby_map_thumb_img_w);
        // The x anchor is half the thumbnail width divided by the full layout width, taken before
        // thumbLayoutW is scaled; thumbW 60 and a layout of 80 give 30 / 80 = 0.375.
        anchorXY[0] = (thumbW / 2F) / thumbLayoutW;
        // The compound assignment casts back to int and truncates: 80 becomes 52 (from 52.8). This
        // smaller value is the size given to story and video VMarkers.
        thumbLayoutW *= 0.66F;
        iconLayoutW = context.getResources().getDimensionPixelSize(R.dimen.onroad_shop_map_thumb_img_w);
        trafInfoView = findViewById(R.id.traffic_view_layout);

        adapter = new mListAdapter();
        vListView.setAdapter(adapter);
        initMap(savedInstanceState);
        // The waiting overlay consumes every touch, so the map underneath cannot be used while it
        // is visible during navigation setup.
        waitingView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        initModeSwitchBtLisenter();
        // The current-mode label layout is hidden when
        // LanguageSupportChecker.isSupportExposure(null) returns false.
        if (!LanguageSupportChecker.isSupportExposure(null)) {
            currenModeViewLy.setVisibility(View.GONE);
        }
        // The model name is lower-cased before the prefix check, so any capitalisation of the
        // prefix matches.
        String model = AppLib.getInstance().phoneMgr.getModelName();
        if (model.toLowerCase().startsWith("meizu")) {
            isMeizu = true;
        }
    }


    /**
     * Decides the first region to search. onPrepare takes the last map status saved in VParams, or
     * the map's current status when nothing is saved. If a status exists, doBackground recentres
     * it on the current location when the fix is valid, saves it, and then pauses 1200 ms. doPost
     * moves the camera there, reads the visible corners and calls refreshData without force.
     */
    private void initFirstData() {
        new VTask<Object, Object>() {
            @Override
            protected void onPrepare() {
                String tagStr = (String) VParams.getParam("onroad_nearby_last_map_status_tagstring", "");
                if (tagStr.equals("")) {
                    lastMapStatus = mapCtrl.getMapStatus();
                } else {
                    lastMapStatus = MapUtils.parseMapStatus(tagStr);
                }
            }

            @Override
            protected Object doBackground(Object param) {
                if (lastMapStatus != null) {
                    // 获取当前坐标
                    VLocationInfo locationInfo = AppLib.getInstance().gpsMgr.getLocation(3);
                    if (locationInfo != null && locationInfo.getLatLng().isValid()) {
                        lastMapStatus = lastMapStatus.build(locationInfo.getLatLng());
                        VParams.putParam("onroad_nearby_last_map_status_tagstring", MapUtils.formatMapStatus(lastMapStatus));
                    }
                    TimeUtils.sleep(1200);
                }
                return null;
            }

            @Override
            protected void doPost(Object task) {
                // If the view is no longer shown, the camera is not moved and no first search
                // starts from here.
                if (!OnRoadNearbyHandlerView.this.isShown()) {
                    return;
                }
                mapCtrl.moveCameraToLocation(lastMapStatus, 1);
                // Screen point (width, 0) maps to the top-right corner and (0, height) to the
                // bottom-left. If either comes back null, no search starts and lastMapRT and
                // lastMapLB remain unset.
                VLatLng currentPosTR = mapCtrl.fromScreenLocation(new Point(mapView.getWidth(), 0));
                VLatLng currentPosBL = mapCtrl.fromScreenLocation(new Point(0, mapView.getHeight()));
                if (currentPosTR == null || currentPosBL == null) {
                    return;
                }
                lastMapRT = currentPosTR;
                lastMapLB = currentPosBL;
                refreshData(currentPosTR, currentPosBL, false);
            }
        };
    }

    /**
     * Takes the adapter from the layout's VMapView and turns off the scale, zoom, compass,
     * overlooking and rotation controls. It then installs the location button and the
     * marker-click, map-click and camera-change listeners.
     */
    private void initMap(Bundle savedInstanceState) {
        VMapView vMapView =  (VMapView) findViewById(R.id.map_view);
        mapCtrl = vMapView.getAdapter();
        mapView = mapCtrl.getMapView();
        mapCtrl.showScaleControl(false);
        mapCtrl.showZoomControls(false);
        mapCtrl.setCompassEnabled(false);
        mapCtrl.setOverlookingGesturesEnabled(false);
        mapCtrl.setRotateGesturesEnabled(false);

        findViewById(R.id.location_btn).setOnClickListener(new OnRoadNearbyHandlerViewLocationClickListener(this));

        // Finds the tapped marker's cluster through its ANCHOR_KEY string and acts by the type of
        // the cluster's first object. It returns false when the view is hidden, the marker has no
        // key or the key is unknown, and true otherwise.
        mapCtrl.setOnMarkerClickListener(new IMapAdapter.VMarkerClickListener() {
            @Override
            public boolean onMarkerClick(VMapMarker marker) {
                if (!isShown()) {
                    return false;
                }

                if (!marker.isHaveExtraInfoString()) {
                    return false;
                }

                VMarker.MergeInfo mi = null;
                synchronized (mergeMgr) {
                    // The lookup runs under the mergeMgr lock because doMergeMarker rewrites
                    // mergeMap.
                    mi = mergeMgr.getMergeInfo(marker.getExtraInfoString(ANCHOR_KEY));
                }
                if (mi == null) {
                    return false;
                }

               // A story or video cluster with several items fills the horizontal list with the
               // cluster's items. A single item, or any cluster when isIntoFirstMarker() is true,
               // opens the first item's detail. Example: num 4 puts the four items in tempList;
               // num 1 goes straight to intoDetail.
               if( mi.firstObj() instanceof ResLocation){
                    if (!isIntoFirstMarker() && mi.num != 1) {
                        if (mi.num > 1) {
                            // The adapter is invalidated before tempList is replaced and notified
                            // afterwards, so the list rebinds from the new items.
                            adapter.notifyDataSetInvalidated();
                            vListViewLayout.setVisibility(View.VISIBLE);
                            tempList = mi.objs;
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                    ResLocation loca = (ResLocation) mi.firstObj();
                    intoDetail(loca);
               }else if (mi.firstObj() instanceof VShopLocation){
                    if (mi.num == 1) {
                        selectedMarker = marker;
                        updateMarkers();
                        doOnShopMarkerClicked(marker, (VShopLocation) mi.firstObj());
                    }else if (mi.num > 1) {
                        mapCtrl.zoomIn(300);
                    }
               }else  if(mi.firstObj() instanceof VodDevice){
                   // A single live device is selected and redrawn, then its dialog opens; a
                   // cluster zooms the map in.
                   if (mi.num == 1) {
                       selectedMarker = marker;
                       updateMarkers();
                       VodDevice vodDevice = (VodDevice)mi.firstObj();
                       doOnVodMarkerClicked(marker, vodDevice);
                   } else if (mi.num > 1) {
                       mapCtrl.zoomIn(300);
                   }
               }else if(mi.firstObj() instanceof VTraEventLocation){

                   // A single event shows its traffic card. For a cluster, the map zooms in while
                   // mapCtrl.isNeedZoomIn() returns true; otherwise the card shows the cluster's
                   // first event.
                   if (mi.num == 1) {
                       selectedMarker = marker;
                       updateMarkers();
                       VTraEventLocation eventLoca = (VTraEventLocation) mi.firstObj();
                       upDateTrafficInfo(true, eventLoca);
                   } else if(mi.num > 1){
                       if(mapCtrl.isNeedZoomIn()) {
                           mapCtrl.zoomIn(300);
                       }else{
                           VTraEventLocation eventLoca = (VTraEventLocation) mi.firstObj();
                           upDateTrafficInfo(true, eventLoca);
                       }
                   }
               }
                return true;
            }
        });

        // A tap on the empty map or on a map POI closes the cluster list, the traffic card and the
        // shop popup, and clears any selection; the POI handler returns false.
        mapCtrl.setOnMapClickListener(new IMapAdapter.VMapClickListener() {
            @Override
            public void onMapClick(VLatLng latLng) {
                if (!isShown()) {
                    return;
                }

                vListViewLayout.setVisibility(View.GONE);
                upDateTrafficInfo(false, null);
                if (selectedMarker != null) {
                    selectedMarker = null;
                    updateMarkers();
                }
                hideShopInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(Object obj) {
                if (!isShown()) {
                    return false;
                }
                vListViewLayout.setVisibility(View.GONE);
                upDateTrafficInfo(false, null);
                if (selectedMarker != null) {
                    selectedMarker = null;
                    updateMarkers();
                }
                hideShopInfoWindow();
                return false;
            }
        });
        mapCtrl.setOnMapStatusChangeListener(new IMapAdapter.VMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(VMapStatus mStatus) {
            }

            @Override
            public void onMapStatusChange(VMapStatus mStatus) {
            }

            // Decides whether a camera move needs a new search. over1 is set when the zoom changed
            // by more than 0.3. over2 is set when the rounded zoom level changed, or when the old
            // and new visible rectangles overlap too little. over2 runs a search and saves the new
            // status and corners; over1 alone only re-clusters the existing markers. Any exception
            // is logged and the move is ignored.
            @Override
            public void onMapStatusChangeFinish(VMapStatus mapStatus) {
                try {
                    if (!isShown() || MapUtils.isMapStatusEquals(lastMapStatus, mapStatus)) {
                        return;
                    }
                    VLatLng currentPosTR = mapCtrl.fromScreenLocation(new Point(mapView.getWidth(), 0));
                    VLatLng currentPosBL = mapCtrl.fromScreenLocation(new Point(0, mapView.getHeight()));
                    if (currentPosTR == null || currentPosBL == null) {
                        return;
                    }

                    boolean over1/* scale */= false;
                    boolean over2/* pixel */= false;
                    float diff = Math.abs(lastMapStatus.getZoom() - mapStatus.getZoom());
                    if (diff > 0.3F) {
                        over1 = true;
                    }
                    if (Math.round(lastMapStatus.getZoom()) == Math.round(mapStatus.getZoom())) {
                        // sameWidth and sameHeight are the overlap lengths of the two boxes along
                        // latitude and longitude: old 0..10 and new 5..15 give 10 + 10 - (15 - 0)
                        // = 5; zero or less means the boxes do not overlap on that axis.
                        double oldWidth = lastMapRT.latitude - lastMapLB.latitude;
                        double newWidth = currentPosTR.latitude - currentPosBL.latitude;
                        double sameWidth = oldWidth + newWidth
                                - (Math.max(lastMapRT.latitude, currentPosTR.latitude) - Math.min(lastMapLB.latitude, currentPosBL.latitude));
                        double oldHeight = lastMapRT.longitude - lastMapLB.longitude;
                        double newHeight = currentPosTR.longitude - currentPosBL.longitude;
                        double sameHeight = oldHeight + newHeight
                                - (Math.max(lastMapRT.longitude, currentPosTR.longitude) - Math.min(lastMapLB.longitude, currentPosBL.longitude));
                        double oldArea = oldWidth * oldHeight;
                        double newArea = newWidth * newHeight;
                        // The overlap area must reach one sixth of the two areas summed, which is
                        // a third of their average. Two 10 x 10 boxes shifted by 5 on both axes
                        // overlap 25 < 200 / 6 ≈ 33.3, so a search runs. Shifted by 5 on one axis
                        // only, they overlap 50, so no search runs.
                        if (sameWidth <= 0 || sameHeight <= 0 || sameHeight * sameWidth < (oldArea + newArea) / 2 / 3) {
                            over2 = true;
                        }
                    } else {
                        over2 = true;
                    }
                    // lastMapStatus and the corners change only when a search runs, so later small
                    // moves are still measured against the last searched region and add up until
                    // they cross the threshold.
                    if (over2) {
                        refreshData(currentPosTR, currentPosBL, false);
                        lastMapStatus = mapStatus.build();
                        lastMapRT = currentPosTR;
                        lastMapLB = currentPosBL;
                        VParams.putParam("onroad_nearby_last_map_status_tagstring", MapUtils.formatMapStatus(mapStatus));
                    } else if (over1) {
                        updateMarkers();
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        });
    }

    /**
     * Both buttons clear the selection and popup, switch current_seach_mode, re-search the last
     * searched region with force, and restyle the buttons. Force lets doSearch rebuild markers
     * even from an empty query, so markers from the previous mode do not linger.
     */
    private void initModeSwitchBtLisenter(){
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.icon_illgeal_traffic:{
                        if (selectedMarker != null) {
                            selectedMarker = null;
                            updateMarkers();
                        }
                        hideShopInfoWindow();
                        current_seach_mode = SEASCH_MODE_TRAEVENT;
                        refreshData(lastMapRT, lastMapLB, true);
                        updateBtnLayout(R.id.icon_illgeal_traffic);
                        break;
                    }

                    case R.id.icon_share:{
                        if (selectedMarker != null) {
                            selectedMarker = null;
                            updateMarkers();
                        }
                        hideShopInfoWindow();
                        current_seach_mode = SEASCH_MODE_STORY;
                        refreshData(lastMapRT, lastMapLB, true);
                        updateBtnLayout(R.id.icon_share);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        illgealTrafficIv = (ImageView) findViewById(R.id.icon_illgeal_traffic);
        illgealTrafficIv.setOnClickListener(listener);
        iconShareIv =  (ImageView) findViewById(R.id.icon_share);
        iconShareIv.setOnClickListener(listener);
        // The initial icons are chosen from the starting mode, which is story unless changed.
        if(current_seach_mode == SEASCH_MODE_STORY){
            illgealTrafficIv.setImageResource(R.drawable.icon_see_illgeal_traffic_pre);
            iconShareIv.setImageResource(R.drawable.icon_see_share_nor);

        }else{
            illgealTrafficIv.setImageResource(R.drawable.icon_see_illgeal_traffic_nor);
            iconShareIv.setImageResource(R.drawable.icon_see_share_pre);
        }
    }

    /**
     * Inflates a new popup on every tap and stores its views in the vod fields;
     * updateVodDialogView's background lookups write their results into those fields when they
     * finish.
     */
    private void initVodView(final VodDevice vodDevice){
        vodInfoView = View.inflate(context, R.layout.nearby_livebroadcast_popview_layout, null);
        vodIcon = (CircleNetworkImageView) vodInfoView.findViewById(R.id.livebroadcast_head_img);
        vodName = (EmojiconTextView) vodInfoView.findViewById(R.id.livebroadcast_nickname_tv);
        speedTv = (TextView) vodInfoView.findViewById(R.id.live_broadcaster_speed_tv);
        vodWatchNum = (TextView) vodInfoView.findViewById(R.id.livebroadcast_watch_num_tv);
        vodAddress = (TextView) vodInfoView.findViewById(R.id.livebroadcast_address_tv);
        vodStatus = (TextView) vodInfoView.findViewById(R.id.livebroadcast_status_tv);
        vodBtn = (Button) vodInfoView.findViewById(R.id.livebroadcast_btn);
        updateVodDialogView(vodDevice);
        vodBtn.setOnClickListener(new OnRoadNearbyHandlerViewVodClickListener(this, vodDevice));
    }

    /**
     * Opens the detail screen for a Resfrag, or for a ResLocation. For a ResLocation it first
     * looks in cacheList for a Resfrag with the same id and otherwise builds one with
     * Resfrag.createFragByResLocation. Travel-type stories open OnroadTravelDetailActivity and all
     * others OnroadDetailActivityVideo, both with extra_show_mode 7. The result returns through
     * onActivityResult under REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT.
     */
    private void intoDetail(Object obj) {

        Resfrag frag = null;
        if (obj instanceof Resfrag) {
            frag = (Resfrag) obj;
        } else if(obj instanceof ResLocation){
            //查询缓存中已有的Resfrag
            ResLocation resLocation =  (ResLocation)obj;
            // cacheList is read under its own lock because onActivityResult edits and replaces it
            // under the same lock.
            synchronized (cacheList) {
                for (Resfrag fg : cacheList) {
                    if (resLocation.id == fg.id) {
                        frag = fg;
                        break;
                    }
                }
            }

            if(frag == null) {
                frag = Resfrag.createFragByResLocation(resLocation);
            }
        }

        Intent intent ;
        if (frag.storyShowType != ResLocation.STROY_TRAVEL_TYPE) {
            intent = new Intent(activity, OnroadDetailActivityVideo.class);
            intent.putExtra("extra_show_mode", 7);
        }else {
            intent = new Intent(activity, OnroadTravelDetailActivity.class);
            intent.putExtra("extra_show_mode", 7);
        }
        intent.putExtra("extra_resfrag", (Parcelable) frag);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT);
    }

    private boolean isIntoFirstMarker() {

        if (isMeizu) {//魔族之下，永远进入第一个数据
            return true;
        }

        return false;
    }

    /** 查询本地区域数据 */
    final void refreshData(final VLatLng start, final VLatLng end, final boolean force) {

        // Does nothing when the map engine is not supported. Otherwise it closes the cluster list
        // and traffic card through the handler, then calls updateNewestData at once or after
        // netMgr reports a connection. If connecting fails it shows a network-error toast.
        if (!mapCtrl.isSupportMap()) {
            return;
        }
        weakHandler.post(new Runnable() {
            @Override
            public void run() {
                vListViewLayout.setVisibility(View.GONE);
                upDateTrafficInfo(false, null);
            }
        });


        if (!this.netMgr.isInternetConnected()) {
            this.netMgr.startInternetConnectTask(new AbsNetworkConnectListener() {
                @Override
                public void onConnectResult(boolean success, boolean newStart) {
                    if (success) {
                        updateNewestData(start, end, force);
                    } else {
                        VToast.makeLong(R.string.svr_network_err);
                    }
                }
            });
        } else {
            updateNewestData(start, end, force);
        }
    }

    /**
     * Runs doSearch in an AsyncTask, reading current_seach_mode inside the background step.
     * Markers are merged once before the search from the current list, and again afterwards only
     * when doSearch reports a rebuild and the view is still shown.
     */
    private void searchNewestData(final mSearchInfo info,final boolean force) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected void onPreExecute() {
                updateMarkers();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                return doSearch(info, current_seach_mode,force);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result && isShown()) {
                    updateMarkers();
                }
            }
        });
    }

    /**
     * Builds a navigation URI from the shop's name, its position converted with getGoogle, and
     * fixed dev and style values. It sends the URI as a VIEW intent restricted to one external map
     * app package; a null shop is ignored.
     */
    public static void startAmapNavi(Context context, VShopLocation vLatLng) {
        if (vLatLng == null) {
            return;
        }
        LatLng mLatlng = vLatLng.getLatLng().getGoogle();
        String dLatitude = mLatlng.latitude + "";
        String dLongitude = mLatlng.longitude + "";
        String dName = vLatLng.name + "";
        String dev= 0 + "";
        String style = 2 + "";
        String uri = String.format("androidamap://navi?sourceApplication=SampleApp&poiname=%s&lat=%s&lon=%s&dev=%s&style=%s", dName,
                dLatitude, dLongitude, dev, style);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }



    /**
     * Flag 0 starts the map SDK's app navigation and flag 1 calls startAmapNavi. Any other value,
     * including the 2, 3 and -1 sent by the guide dialog, starts the SDK's web navigation.
     */
    private void startNavi(int flag, VShopLocation shopLocation) {
        switch (flag) {
            case 0: {
                startBaiduNavi(VApplication.getContext(), shopLocation, waitingView, getString(R.string.onroad_navi_start));
                break;
            }
            case 1: {
                startAmapNavi(VApplication.getContext(), shopLocation);
                break;
            }
            default: {
                startBaiduWebNavi(VApplication.getContext(), shopLocation, waitingView, getString(R.string.onroad_navi_start));
                break;
            }
        }
    }

    /**
     * Only closes the device dialog; broadcastDialog has to exist by then, which createVodDialog
     * ensures before the dialog's button can be pressed.
     */
    final void startVodPlayerActivity(final VodDevice vodDevice) {
        broadcastDialog.dismiss();
    }

    /**
     * Statuses 3, 7 and 8 share the accepted drawable, 4 gets the rejected drawable, and every
     * other value falls to the submitted drawable.
     */
    private int getTrafficVidolationStatusImg(int status){
        switch (status){
            case 3:
            case 7:
            case 8:
                return R.drawable.traffic_status_accepted;
            case 4:
                return R.drawable.traffic_status_rejected;
            default:
                return R.drawable.traffic_status_submiited;
        }
    }

    /**
     * Shows the traffic card for traEventLoca, or hides it when isshow is false or the event is
     * null. The holder and the card's click handler are built on the first show only; later calls
     * just rebind the fields.
     */
    private void upDateTrafficInfo(boolean isshow,  final VTraEventLocation traEventLoca){

        if(isshow && traEventLoca != null){
            if(trafInfoHolder == null){
                trafInfoHolder = new TrafficEventHolder();
                trafInfoHolder.coverImg = (com.bririrex.app.ui.widget.VNetworkImageView)trafInfoView.findViewById(R.id.content_img);
                trafInfoHolder.coverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                trafInfoHolder.trafficEventLy = trafInfoView.findViewById(R.id.traffic_event_ly);
                trafInfoHolder.trafficCarPlate = (TextView)trafInfoView.findViewById(R.id.traffic_car_plate);
                trafInfoHolder.trafficViolationType = (TextView)trafInfoView.findViewById(R.id.traffic_violation_type);
                trafInfoHolder.trafficViolationSite = (TextView)trafInfoView.findViewById(R.id.traffic_violation_site);
                trafInfoHolder.trafficViolationTime = (TextView)trafInfoView.findViewById(R.id.traffic_violation_time);
                trafInfoHolder.trafficViolationStatusImg = (ImageView)trafInfoView.findViewById(R.id.traffic_violation_status);
                trafInfoHolder.trafficSealImg = (ImageView)trafInfoView.findViewById(R.id.traffic_seal_img);

                trafInfoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // eventId is captured when the task is created. The background step gives
                        // up if the card has moved to another event since, reuses trafficEvent
                        // when its id already matches, and otherwise queries reportMgr for the
                        // details.
                        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, TrafficEvent>() {

                            final long eventId = trafInfoHolder.location.id;
                            @Override
                            protected TrafficEvent doInBackground(Object... params) {
                                if(trafInfoHolder == null){
                                    return null;
                                }

                                if(trafInfoHolder.location.id != eventId){
                                    return null;
                                }

                                if(trafInfoHolder.trafficEvent != null && trafInfoHolder.trafficEvent.id == eventId){
                                    return  trafInfoHolder.trafficEvent;
                                }

                                return reportMgr.querryTrafficEventDetail(eventId).obj;
                            }

                            @Override
                            protected void onPostExecute(TrafficEvent result) {
                                // Only an event that carries a story opens a detail screen; that
                                // story gets a copy of the event without its story before going to
                                // intoDetail.
                                if(result == null || !isShown()){
                                    return;
                                }
                                trafInfoHolder.trafficEvent = result;
                                if(result.story != null){
                                    result.story.trafficEvt = result.copyNoStory();
                                    intoDetail(result.story);
                                }
                            }
                        });
                    }
                });
            }

            // trafficEvent acts as a one-entry cache keyed by the shown event's id, so showing a
            // different event drops it.
            if(trafInfoHolder.location == null || trafInfoHolder.location.id != traEventLoca.id){
                trafInfoHolder.trafficEvent =null;
            }
            trafInfoHolder.location = traEventLoca;
            // carType 0 selects the small plate background; any other value selects the big one.
            trafInfoHolder.trafficCarPlate.setBackgroundResource((traEventLoca.carType == 0) ? R.drawable.traffic_car_plate_small : R.drawable.traffic_car_plate_big);
            trafInfoHolder.trafficCarPlate.setText(traEventLoca.plate);
            // The event's own description text is used when present; when it is empty, the text
            // comes from ErrCodeStr, keyed by the area code and the type key from ReportTypeCode.
            String content = traEventLoca.wzdes;
            if(StringUtils.isEmpty(content)){
                content = ErrCodeStr.getErrString(ErrCodeStr.getTrafficTypeHead(traEventLoca.areaCode, true, ReportTypeCode.getKeyByTypeCode(traEventLoca.wgType)),ReportTypeCode.getKeyByTypeCode(traEventLoca.wgType));
            }
            trafInfoHolder.trafficViolationType.setText(content);
            content = TrafficEvent.getShowAdress(traEventLoca.location);
            trafInfoHolder.trafficViolationSite.setText(content);
            content = TimeUtils.formatFull(traEventLoca.commitDate, true);
            trafInfoHolder.trafficViolationTime.setText(content);
            // The status badge shows only when isStatusSupportShow() is true, and the seal image
            // only when isHandleStatus() is true.
            if(traEventLoca.isStatusSupportShow()){
                trafInfoHolder.trafficViolationStatusImg.setVisibility(VISIBLE);
                trafInfoHolder.trafficViolationStatusImg.setImageResource(getTrafficVidolationStatusImg(traEventLoca.status));
            }else{
                trafInfoHolder.trafficViolationStatusImg.setVisibility(GONE);
            }
            if(traEventLoca.isHandleStatus()){
                trafInfoHolder.trafficSealImg.setVisibility(View.VISIBLE);
            }else{
                trafInfoHolder.trafficSealImg.setVisibility(GONE);
            }

            trafInfoHolder.coverImg.setImageUrl(RemoteUtils.getImgDownUrls(traEventLoca.coverImg, thumbW, thumbW));
            trafInfoView.setVisibility(VISIBLE);
        }else{
            trafInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles both mode buttons for the chosen id: the chosen label takes the theme colour, the
     * other takes the black text colour, and both icons are swapped; any other id changes nothing.
     */
    private void updateBtnLayout(int viewId){
        switch (viewId){
            case R.id.icon_illgeal_traffic: {
                illgealTrafficIv.setImageResource(R.drawable.icon_see_illgeal_traffic_nor);
                illgealTrafficTv.setTextColor(getResources().getColor(R.color.comm_theme_color));
                iconShareIv.setImageResource(R.drawable.icon_see_share_pre);
                shareTv.setTextColor(getResources().getColor(R.color.comm_text_color_black));
                break;

            }
            case R.id.icon_share:{

                illgealTrafficIv.setImageResource(R.drawable.icon_see_illgeal_traffic_pre);
                illgealTrafficTv.setTextColor(getResources().getColor(R.color.comm_text_color_black));
                iconShareIv.setImageResource(R.drawable.icon_see_share_nor);
                shareTv.setTextColor(getResources().getColor(R.color.comm_theme_color));
                break;
            }
        }
    }


    /**
     * Coalesces merge requests. Each call leaves exactly one token in mergeList; if a pass is
     * already running (isMerging), the call returns and the running loop does one more
     * doMergeMarker for that token. With no pass running, the call drains the queue itself, which
     * for a lone call means a single pass.
     */
    private void updateMarkers() {
        synchronized (mergeList) {
            mergeList.clear();
            mergeList.add(new Object());
        }

        if (isMerging) {
            return;
        }

        isMerging = true;
        while (!mergeList.isEmpty()) {
            synchronized (mergeList) {
                if (mergeList.isEmpty()) {
                    break;
                }
                mergeList.removeFirst();
            }

            synchronized (mergeMgr) {
                mergeMgr.doMergeMarker();
            }
        }
        isMerging = false;
    }

    /**
     * Keeps only the newest region in searchList and, unless a drain loop is already running,
     * hands each queued region to searchNewestData. The loop only starts the tasks and does not
     * wait for them, so isSeraching guards the hand-off only.
     */
    private void updateNewestData(final VLatLng start, final VLatLng end, final boolean force) {
        synchronized (searchList) {
            searchList.clear();
            searchList.add(new mSearchInfo(start, end));
        }

        if (isSeraching) {
            return;
        }

        isSeraching = true;
        while (!searchList.isEmpty()) {
            mSearchInfo info = null;
            synchronized (searchList) {
                if (searchList.isEmpty()) {
                    break;
                }
                info = searchList.removeFirst();
            }
            if (info != null) {
                searchNewestData(info, force);
            }
        }
        isSeraching = false;
    }

    /**
     * Fills the device popup from three independent background lookups. Share info sets the
     * watcher count, the speed and the button text; the bound user sets the avatar and nickname;
     * and a lookup of the device position sets the address. The avatar size is fixed at 38 dp on
     * first use and kept afterwards.
     */
    private void updateVodDialogView(final VodDevice vodDevice){
        iconWidth     = iconWidth == 0? DisplayUtils.dip2px(VApplication.getContext(), 38):iconWidth;
        iconHeight = iconHeight == 0? DisplayUtils.dip2px(VApplication.getContext(), 38):iconHeight;

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VodDevShareInfo>() {
            @Override
            protected VodDevShareInfo doInBackground(Object... params) {
                VodDevShareInfo shareInfo = vodMgr.querySharingInfo(vodDevice);
                return shareInfo;
            }

            @Override
            protected void onPostExecute(VodDevShareInfo result) {
                // When the share-info query returns null, the device keeps the shareInfo it
                // already had, and the watcher count and button text are built from that.
                if(result != null){
                    vodDevice.shareInfo = result;
                }else{
                    VLog.e(TAG,"querySharedInfoByCid return null");
                }
                int visitorNum = vodDevice.shareInfo.getShareUserList().size();
                vodWatchNum.setText(visitorNum+"");
                speedTv.setText(vodDevice.speed+"");
                vodBtn.setText(!vodDevice.isSharing()?R.string.vod_request_watch_text:R.string.vod_watch_now_text);
            }
        });

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, User>() {
            @Override
            protected User doInBackground(Object... params) {
                User user = new User();
                user.id = vodDevice.bindUserId;
                User resultUser = null;
                try {
                    resultUser = AppLib.getInstance().userMgr.queryUser(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resultUser;
            }

            @Override
            protected void onPostExecute(User result) {
                if(result == null){
                    return;
                }

                if(!StringUtils.isEmpty(result.coverPath)){
                    vodDevice.coverUrl = result.coverPath;
                    vodIcon.setImageUrl(RemoteUtils.getImgDownUrls(vodDevice.coverUrl,iconWidth,iconHeight));
                }
                if(!StringUtils.isEmpty(result.nickName)){
                    vodDevice.bindvyouUserName = result.nickName;
                    vodName.setString(vodDevice.bindvyouUserName);
                }
            }
        });

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VLocationInfo>() {
            @Override
            protected VLocationInfo doInBackground(Object... params) {
                VLatLng latLng = new VLatLng(vodDevice.latitude,  vodDevice.longitude, vodDevice.gpsType);
                return GpsUtils.transLocation(latLng);
            }

            @Override
            protected void onPostExecute(VLocationInfo result) {
                if(result != null) {
                    vodDevice.addrinfo= result.getAddress();
                    vodAddress.setText(vodDevice.addrinfo);
                }
            }
        });
    }

    /**
     * Shows the waiting text when the viewer cannot watch yet, and the tap-to-watch text when the
     * viewer can.
     */
    final void updateVodStatusText(boolean canSee) {

        vodStatus.setText((!canSee) ?
                R.string.vod_request_wait_text
                : R.string.onroad_nearby_click_watch_text);

    }
    
    /**
     * Only closes the cluster list and the traffic card.
     */
    public void forceRefresh(boolean force) {
        vListViewLayout.setVisibility(View.GONE);
        upDateTrafficInfo(false, null);
    }

    /**
     * Handles results from the detail screens opened by intoDetail and ignores cancelled or
     * unrelated results. A deleted story leaves locaList and markers and the map is re-merged. Any
     * other returned Resfrag goes to the end of cacheList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_CANCELED || requestCode != UiConst.REQUEST_CODE_ONROAD_DETAIL_OPERATE_RESULT) {
            return;
        }

        Resfrag frag = (Resfrag) data.getParcelableExtra("extra_resfrag");
        if (frag == null) {
            return;
        }
        synchronized (cacheList) {
            // Removing first means a returned item is re-added at the end as the newest, not kept
            // twice.
            cacheList.remove(frag);
            if(frag.isDeleted) {
                vListViewLayout.setVisibility(View.GONE);
                locaList.remove(frag);
                // Only the first story marker with a matching id is removed, and the loop stops
                // there.
                for (int i = 0; i < markers.size(); i++) {
                    VMarker marker = markers.get(i);
                    if (marker.obj == null) {
                        continue;
                    }
                    if (marker.markerType == VMarker.MARKER_TYPE_STORY) {
                        ResLocation loca = (ResLocation) marker.obj;
                        if (frag.id == loca.id) {
                            markers.remove(i);
                            break;
                        }
                    }
                }
                updateMarkers();
            }else{
                cacheList.add(frag);
                int num = cacheList.size();
                // With 31 entries, subList(1, 31) keeps the last 30; cacheList then becomes a view
                // over the previous list.
                if (num > FREEDOM_MODE_NUM) {
                    cacheList = cacheList.subList(num - FREEDOM_MODE_NUM, num);
                }
            }
        }
    }

    /**
     * Errors from the map's own teardown are ignored, so the handler is still destroyed
     * afterwards.
     */
    @Override
    public void onDestroy() {
        try {
            mapCtrl.onDestroy();
        } catch (Exception e) {
        }
        weakHandler.destroy();
    }

    /**
     * Called when a story or video thumbnail finishes loading. The image's tag is its holder's
     * root view, whose tag is the VMapMarker set in doMergeMarker. 30 ms later the marker's icon
     * is rebuilt from that view so the overlay shows the loaded picture; views missing either tag
     * are ignored.
     */
    @Override
    public void onLoaded(VNetworkImageView imgView) {

        try {
            if (imgView.getTag() == null) {
                return;
            }
            final View view = (View) imgView.getTag();
            if (view.getTag() == null) {
                return;
            }
            weakHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        VMapMarker vMapMarker = (VMapMarker) view.getTag();
                        vMapMarker.setIcon(view);
                    } catch (Exception vMarker) {
                        VLog.e(TAG, vMarker);
                    }
                }
            }, 30);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    @Override
    public void onLowMemory() {
        mapCtrl.onLowMemory();
    }


    /**
     * onShow(false), which pauses the map, runs 50 ms later through the handler rather than
     * immediately.
     */
    @Override
    public void onPause() {
        super.onPause();
        weakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onShow(false);
            }
        }, 50);
    }

    @Override
    public void onResume() {
        super.onResume();
        onShow(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapCtrl.onSaveInstanceState(outState);
    }

    /**
     * When shown: re-attaches mapView at the bottom of rootView if the tag says it was detached,
     * resumes the map, and 20 ms later clicks the location button. When hidden: pauses the map.
     */
    public void onShow(boolean isShow) {
        if (isShow) {
            if(!(boolean)rootView.getTag()){
                rootView.setTag(true);
                rootView.addView(mapView,0);
            }

            mapCtrl.onResume();
            weakHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                        findViewById(R.id.location_btn).performClick();
                }
            }, 20);
        } else {
            mapCtrl.onPause();
            boolean isMapShow = (Boolean)rootView.getTag();
        }
    }

    /**
     * Closes the cluster list and traffic card on every call; the first call also starts
     * initFirstData.
     */
    @Override
    public void refreshUI() {
        vListViewLayout.setVisibility(View.GONE);
        upDateTrafficInfo(false, null);
        if (isFirst) {
            isFirst = false;
            initFirstData();
        }
    }

    /**
     * Views of the traffic card plus the event it shows (location) and the detail last fetched for
     * it (trafficEvent); the card's click handler compares the two by id.
     */
    static class TrafficEventHolder{
        com.bririrex.app.ui.widget.VNetworkImageView coverImg;
        public View trafficEventLy;
        public TextView trafficCarPlate;
        public TextView trafficViolationType;
        public TextView trafficViolationSite;
        public TextView trafficViolationTime;
        public ImageView trafficViolationStatusImg;
        public ImageView trafficSealImg;
        TrafficEvent trafficEvent;
        VTraEventLocation location;
    }

    /**
     * Feeds the horizontal cluster list from tempList; tapping a thumbnail opens that item's
     * detail through intoDetail.
     */
    class mListAdapter extends VHorizontalListView.Adapter implements OnClickListener {

        @Override
        public int getCount() {
            return tempList.size();
        }

        @Override
        public Object getItem(int position) {
            if (tempList.isEmpty()) {
                return null;
            }
            return tempList.get(position);
        }

        /**
         * Reuses the row view and its ResHolder when one is passed in. The thumbnail is requested
         * as a thumbW square, and the video tag shows only for video content.
         */
        @Override
        public View getView(int position, View view) {
            ResHolder holder;
            if (view == null) {
                view = View.inflate(activity, R.layout.onroad_nearby_listitem_thumb, null);
                holder = new ResHolder();
                view.setTag(holder);
                view.setOnClickListener(this);
                holder.thumbImg = (com.bririrex.app.ui.widget.VNetworkImageView) view.findViewById(R.id.content_img);
                holder.videoTagView = view.findViewById(R.id.video_tag_view);
                holder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder = (ResHolder) view.getTag();
            }

            holder.position = position;
            // Every item is cast to ResLocation; onMarkerClick fills tempList only from clusters
            // whose first object is a ResLocation.
            holder.location = (ResLocation) getItem(position);
            holder.videoTagView.setVisibility(holder.location.contentType == ResLocation.CONTENT_TYPE_VIDEO?VISIBLE:GONE);
            holder.thumbImg.setImageUrl(RemoteUtils.getImgDownUrls(holder.location.coverPath, thumbW, thumbW));
            return view;
        }

        @Override
        public void onClick(View v) {
            ResHolder holder = (ResHolder) v.getTag();
            intoDetail(holder.location);
        }

        class ResHolder {
            com.bririrex.app.ui.widget.VNetworkImageView thumbImg;
            View videoTagView;
            int position;
            ResLocation location;
        }
    }

    /**
     * A search rectangle; every caller passes the top-right corner as start and the bottom-left
     * corner as end.
     */
    static class mSearchInfo {
        VLatLng start;
        VLatLng end;

        mSearchInfo(VLatLng start, VLatLng end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * One marker's rendering. markerType decides which layout was inflated and which fields exist:
     * videoTagView only for stories and videos, bgView only for service points, traffic events and
     * live devices.
     */
    static class mHolder {
        ImageView thumbImg;
        View view;
        View videoTagView;
        TextView numText;
        View numTextLayout;
        int markerType;
        View bgView;
    }

    /**
     * Keeps the map overlays in step with the clustered markers. Each cluster is keyed by position
     * and type: mergeMap holds its cluster info for click lookups, markerMap its overlay and
     * holderMap its view. Holders of removed overlays go to idleHolders for reuse. The callers
     * shown hold the mergeMgr lock.
     */
    class mMergeMgr {
        private HashMap<String, VMarker.MergeInfo> mergeMap  = new HashMap<String, VMarker.MergeInfo>();
        private HashMap<String, VMapMarker>         markerMap = new HashMap<String, VMapMarker>();
        private HashMap<String, mHolder>           holderMap = new HashMap<String, mHolder>();
        private LinkedList<mHolder>                idleHolders = new LinkedList<mHolder>();

        /**
         * Reuses a pooled holder only when the pool has more than 2 holders and at least 3 of them
         * have the requested type, and then takes the first of that type. Example: a pool of shop,
         * story, shop, shop returns the first shop holder; with only two shop holders it returns
         * null.
         */
        private mHolder getFirstIdleByType(int markerType) {
            mHolder firstHolder = null;
            mHolder result = null;

            if (idleHolders.size() > 2) {
                int count = 0;
                for (mHolder holder : idleHolders) {
                    if (holder.markerType != markerType) {
                        continue;
                    }
                    count++;
                    if (firstHolder == null) {
                        firstHolder = holder;
                    }
                }
                if (count >= 3 && firstHolder != null) {
                    result = firstHolder;
                }
            }

            if (result != null) {
                idleHolders.remove(result);
            }
            return result;
        }

        /**
         * Returns a pooled holder when one qualifies, and otherwise inflates a new one. Service
         * points, traffic events and live devices use the icon layout with a background view.
         * Stories and videos use the thumbnail layout, whose image reports loads to onLoaded. The
         * image's tag is set to the root view so onLoaded can reach the marker.
         */
        private mHolder getIdleHolder(int markerType) {
            mHolder holder = getFirstIdleByType(markerType);
            if (holder != null) {
                return holder;
            }

            holder = new mHolder();
            if (markerType == VMarker.MARKER_TYPE_SHOP || markerType == VMarker.MARKER_TYPE_TRAEVENT || markerType == VMarker.MARKER_TYPE_LIVEBROADCAST) {
                holder.view = View.inflate(activity, R.layout.onroad_shop_marker_thumb, null);
                holder.thumbImg = (ImageView) holder.view.findViewById(R.id.content_img);
                holder.bgView = holder.view.findViewById(R.id.root_view);
            } else {
                holder.view = View.inflate(activity, R.layout.onroad_nearby_marker_thumb, null);
                holder.thumbImg = (com.bririrex.app.ui.widget.VNetworkImageView) holder.view.findViewById(R.id.content_img);
                holder.videoTagView = holder.view.findViewById(R.id.video_tag_view);
                ((com.bririrex.app.ui.widget.VNetworkImageView) holder.thumbImg).setOnLoadedListener(OnRoadNearbyHandlerView.this);
            }

            holder.markerType = markerType;
            holder.numText = (TextView) holder.view.findViewById(R.id.num_text);
            holder.numTextLayout = holder.view.findViewById(R.id.num_text_layout);
            holder.thumbImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbImg.setTag(holder.view);
            return holder;
        }

        /**
         * Draws a holder for a cluster of num items and reports whether it drew a selected single
         * marker.
         */
        boolean updateHolderView(mHolder holder, VMarker vMarker, int num, VMapMarker marker) {

            boolean isSelected = false;
            // A cluster shows its count. Service points, live devices and traffic events then show
            // only their multi-item background. Stories and videos keep the thumbnail and show the
            // video tag for video clusters.
            if (num > 1) {
                holder.numText.setText(num + "");
                holder.numTextLayout.setVisibility(View.VISIBLE);
                if(holder.markerType == VMarker.MARKER_TYPE_SHOP){
                    holder.thumbImg.setVisibility(View.GONE);
                    holder.bgView.setBackgroundResource(R.drawable.onroad_shop_bg_nor);
                }else if(holder.markerType == VMarker.MARKER_TYPE_LIVEBROADCAST) {
                    holder.thumbImg.setVisibility(View.GONE);
                    holder.bgView.setBackgroundResource(R.drawable.nearby_vod_bg_more);
                }else if(holder.markerType == VMarker.MARKER_TYPE_TRAEVENT) {
                    holder.thumbImg.setVisibility(View.GONE);
                    holder.bgView.setBackgroundResource(R.drawable.nearby_traevent_bg_more);
                }else {
                    holder.thumbImg.setVisibility(View.VISIBLE);
                    if(holder.markerType == VMarker.MARKER_TYPE_VIDEO) {
                        holder.videoTagView.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoTagView.setVisibility(View.GONE);
                    }

                }
            } else {
                // A single marker hides the count. A service point shows the selected background
                // without its image when it equals selectedMarker, a live device's background
                // follows isSharing(), and a traffic event shows a selected or unselected
                // background with no image.
                holder.numTextLayout.setVisibility(View.GONE);
                holder.thumbImg.setVisibility(View.VISIBLE);
                if(vMarker.markerType == VMarker.MARKER_TYPE_SHOP){
                    if(selectedMarker != null && selectedMarker.equals(marker)) {
                        isSelected = true;
                        holder.bgView.setBackgroundResource(R.drawable.onroad_shop_bg_nor_sel);
                        holder.thumbImg.setVisibility(View.GONE);
                    }else{
                        holder.bgView.setBackgroundResource(R.drawable.onroad_shop_bg_nor);
                        holder.thumbImg.setVisibility(View.VISIBLE);
                    }
                }

                if(vMarker.markerType == VMarker.MARKER_TYPE_LIVEBROADCAST) {
                    if(vMarker.obj != null && vMarker.obj instanceof VodDevice) {
                        VodDevice device = (VodDevice) vMarker.obj;
                        if (!device.isSharing()) {
                            holder.bgView.setBackgroundResource(R.drawable.nearby_vod_disable_bg);
                        } else {
                            holder.bgView.setBackgroundResource(R.drawable.nearby_vod_enable_bg);
                        }
                        holder.thumbImg.setVisibility(View.GONE);
                    }
                }

                if(vMarker.markerType == VMarker.MARKER_TYPE_TRAEVENT){
                    holder.thumbImg.setVisibility(GONE);
                    if(selectedMarker != null && selectedMarker.equals(marker)) {
                        isSelected = true;
                        holder.bgView.setBackgroundResource(R.drawable.nearby_traevent_bg_select);
                    }else{
                        holder.bgView.setBackgroundResource(R.drawable.nearby_traevent_bg_unselect);
                    }
                }
            }
            // True only for a single service point or traffic event that equals selectedMarker.
            return isSelected;
        }

        /**
         * Removes every overlay whose key is not in keys and moves its holder into idleHolders for
         * reuse.
         */
        void removeStaleMarkers(HashSet<String> keys) {
            ArrayList<String> removeSet = new ArrayList<String>();
            for (Map.Entry<String, VMapMarker> entry : markerMap.entrySet()) {
                VLog.v(TAG,"Key=" + entry.getKey());
                if (keys.contains(entry.getKey())) {
                    continue;
                }
                VLog.v(TAG,"empty Key=" + entry.getKey());
                removeSet.add(entry.getKey());
            }

            VMapMarker marker = null;
            mHolder holder = null;
            // Keys are gathered first and removed afterwards, because removing from markerMap
            // while walking its entrySet would throw ConcurrentModificationException.
            for (String key : removeSet) {
                marker = markerMap.remove(key);
                marker.remove();
                holder = holderMap.remove(key);
                idleHolders.add(holder);
            }
        }

        /**
         * Clusters markers at the current zoom and applies the result to the map. Clusters whose
         * key already has an overlay are redrawn in place; new clusters get a holder and a new
         * overlay for the active map engine. Overlays whose keys no longer appear are removed at
         * the end.
         */
        public void doMergeMarker() {

            // Each entry in the returned map becomes one overlay, placed at that VMarker's
            // position and showing the count from its MergeInfo.
            HashMap<VMarker, VMarker.MergeInfo> merges = VMarker.mergeMarkers(mapCtrl.getZoomBound(),
                    markers);

            VMapMarker marker = null;
            BitmapDescriptor bitmap = null;
            com.baidu.mapapi.map.BitmapDescriptor baiduBitmap = null;
            String mergeKey;
            mHolder idleHolder = null;
            VLatLng lg;
            int num;
            HashSet<String> liveKeys = new HashSet<String>();
            Bundle extraInfo;
            boolean isFocusShopID = false;
            for (Map.Entry<VMarker, VMarker.MergeInfo> entry : merges.entrySet()) {
                VMarker vMarker = entry.getKey();

                lg = vMarker.lg;
                num = entry.getValue().num;
                // The key joins latitude, longitude and marker type, as in "lat/lng-type". A
                // cluster at the same spot with the same type keeps its overlay across passes, so
                // only its view and icon are refreshed.
                mergeKey = lg.latitude + "/" + lg.longitude + "-" + vMarker.markerType;
                liveKeys.add(mergeKey);
                mergeMap.put(mergeKey, entry.getValue());
                idleHolder = holderMap.get(mergeKey);
                // An existing overlay gets its key re-stored and its icon rebuilt from the redrawn
                // holder view.
                if (idleHolder != null) {
                    marker = markerMap.get(mergeKey);
                    marker.putExtraInfoString(ANCHOR_KEY, mergeKey);
                    isFocusShopID = updateHolderView(idleHolder, vMarker, num, marker);

                    marker.setIcon(idleHolder.view);
                } else {
                    // A new overlay carries the key in a Bundle for the Baidu engine or through
                    // setMarkerExtraInfo for Google, so onMarkerClick can find its cluster.
                    extraInfo = new Bundle();
                    extraInfo.putString(ANCHOR_KEY, mergeKey);
                    idleHolder = getIdleHolder(vMarker.markerType);

                    isFocusShopID = updateHolderView(idleHolder, vMarker, num, marker);

                    // Service points, traffic events and live devices use the engine's default
                    // anchor, and the Google path renders the view to a bitmap first.
                    if(vMarker.markerType == VMarker.MARKER_TYPE_SHOP || vMarker.markerType == VMarker.MARKER_TYPE_TRAEVENT || vMarker.markerType == VMarker.MARKER_TYPE_LIVEBROADCAST) {
                        if (GlobalConfig.IS_GOOGLE_MAP) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(
                                MapUtils.makeBitmapFromView(idleHolder.view));
                            MarkerOptions markerOptions = new MarkerOptions()
                                .position(lg.getGoogle())
                                .icon(bitmap);
                            marker = new VMapMarker(mapCtrl.addOverlay(markerOptions));
                            marker.setMarkerExtraInfo(ANCHOR_KEY, mergeKey);
                        } else {
                            baiduBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory
                                .fromView(idleHolder.view);
                            com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(lg.getBaidu()).icon(baiduBitmap)
                                .extraInfo(extraInfo);
                            marker = new VMapMarker(mapCtrl.addOverlay(options));
                        }

                    }else {

                        if (vMarker.markerType == VMarker.MARKER_TYPE_VIDEO) {
                            idleHolder.videoTagView.setVisibility(View.VISIBLE);
                        } else {
                            idleHolder.videoTagView.setVisibility(View.GONE);
                        }

                        // Story and video overlays are anchored with anchorXY so the point sits
                        // under the thumbnail.
                        if (GlobalConfig.IS_GOOGLE_MAP) {
                            bitmap = BitmapDescriptorFactory.fromBitmap(
                                    MapUtils.makeBitmapFromView(idleHolder.view));
                            MarkerOptions markerOptions = new MarkerOptions()
                                    .position(lg.getGoogle()).anchor(anchorXY[0], anchorXY[1])
                                    .icon(bitmap);
                            marker = new VMapMarker(mapCtrl.addOverlay(markerOptions));
                            marker.setMarkerExtraInfo(ANCHOR_KEY, mergeKey);
                        } else {
                            baiduBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory
                                    .fromView(idleHolder.view);
                            com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions().position(lg.getBaidu()).icon(baiduBitmap)
                                    .anchor(anchorXY[0], anchorXY[1]).extraInfo(extraInfo);
                            marker = new VMapMarker(mapCtrl.addOverlay(options));
                        }
                    }
                    markerMap.put(mergeKey, marker);
                    holderMap.put(mergeKey, idleHolder);
                    // The view's tag points back to the overlay; onLoaded follows it to refresh
                    // the icon.
                    idleHolder.view.setTag(marker);
                    // Only story and video overlays load a picture, taken from the first item's
                    // cover and requested as a thumbW square.
                    if(idleHolder.markerType != VMarker.MARKER_TYPE_SHOP && idleHolder.markerType != VMarker.MARKER_TYPE_TRAEVENT && idleHolder.markerType != VMarker.MARKER_TYPE_LIVEBROADCAST) {

                        String path = ((ResLocation) (entry.getValue().firstObj())).coverPath;
                        ((com.bririrex.app.ui.widget.VNetworkImageView) idleHolder.thumbImg).setImageUrl(RemoteUtils.getImgDownUrls(path, thumbW, thumbW));
                    }
                }
            }
            // isFocusShopID holds the result of the last updateHolderView call in the loop, and
            // the shop popup is closed when it is false.
            if(!isFocusShopID){
                hideShopInfoWindow();
            }
            removeStaleMarkers(liveKeys);
        }

        public VMarker.MergeInfo getMergeInfo(String key) {
            return mergeMap.get(key);
        }
    }

    /**
     * Lets the user pick how to navigate to a service point: one row per installed map app plus a
     * web row, each calling startNavi and closing the dialog.
     */
    class NearbyShopGuideDialog extends VDialog {
        private View       viewDialog;
        private boolean [] isMapInstall;
        private VShopLocation shopLocation;
        private View           baiduMap, gaodeMap, googleMap, qqMap, webMap;

        public NearbyShopGuideDialog(Context context, boolean [] isMapInstall, VShopLocation shopLocation) {
            super(context, "NearbyShopGuideDialog");
            this.isMapInstall = isMapInstall;
            this.shopLocation = shopLocation;
            init();
        }
        private void init() {
            initView();
            initData();
            // The content is measured with no constraints to get its natural height; the width is
            // then fixed at 230 dp.
            viewDialog.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int layoutw = DisplayUtils.dip2px(getContext(), 230);
            int layoutH = viewDialog.getMeasuredHeight();
            setViewLayoutParams(layoutw, layoutH);
        }
        private void initData() {

            // Indexes 0 to 3 of the install flags show or hide the four app rows; the web row
            // always stays visible.
            baiduMap.setVisibility(isMapInstall[0] ? View.VISIBLE : View.GONE);
            gaodeMap.setVisibility(isMapInstall[1] ? View.VISIBLE : View.GONE);
            googleMap.setVisibility(isMapInstall[2] ? View.VISIBLE : View.GONE);
            qqMap.setVisibility(isMapInstall[3] ? View.VISIBLE : View.GONE);

            View.OnClickListener clickLsn = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.map_baidu_layout: {

                            startNavi(0, shopLocation);
                            dismiss();
                            break;
                        }
                        case R.id.map_gaode_layout: {
                            startNavi(1, shopLocation);
                            dismiss();
                            break;
                        }
                        case R.id.map_google_layout: {
                            startNavi(2, shopLocation);
                            dismiss();
                            break;
                        }
                        case R.id.map_qq_layout: {
                            startNavi(3, shopLocation);
                            dismiss();
                            break;
                        }
                        case R.id.map_web_layout:{
                            startNavi(-1, shopLocation);
                            dismiss();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            baiduMap.setOnClickListener(clickLsn);
            gaodeMap.setOnClickListener(clickLsn);
            googleMap.setOnClickListener(clickLsn);
            qqMap.setOnClickListener(clickLsn);
            webMap.setOnClickListener(clickLsn);
        }

        private void initView() {
            viewDialog = getLayoutInflater().inflate(R.layout.nearby_shop_guide_layout, null);
            baiduMap = viewDialog.findViewById(R.id.map_baidu_layout);
            gaodeMap = viewDialog.findViewById(R.id.map_gaode_layout);
            googleMap = viewDialog.findViewById(R.id.map_google_layout);
            qqMap = viewDialog.findViewById(R.id.map_qq_layout);
            webMap = viewDialog.findViewById(R.id.map_web_layout);
        }

        public void setViewLayoutParams(int width, int height) {
            setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
        }
    }

    /**
     * Shows the waiting overlay and fetches the current location in the background. If the view is
     * still shown, it hides the overlay and opens navigation in the map SDK's app from the device
     * location to the shop. Without a location it shows a toast instead.
     */
    public void startBaiduNavi(
            final Context context,
            final VShopLocation shopLocation,
            final View loadingView,
            final String startName) {

        if (shopLocation == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VLocationInfo>() {

            @Override
            protected VLocationInfo doInBackground(Object... params) {
                VLocationInfo currentLocationObj = AppLib.getInstance().gpsMgr.getLocation(3);
                return currentLocationObj;
            }

            @Override
            protected void onPostExecute(VLocationInfo result) {

                if (!isShown()) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                if (result != null) {

                    NaviParaOption para = new NaviParaOption();
                    para.startPoint(new com.baidu.mapapi.model.LatLng(result.latitude, result.longitude));
                    para.endPoint(new com.baidu.mapapi.model.LatLng(shopLocation.latitude, shopLocation.longitude));
                    para.startName(startName);
                    para.endName(shopLocation.name);
                    try {
                        // A navigation exception from the SDK is caught and ignored, so the tap
                        // then ends with the overlay hidden.
                        BaiduMapNavigation.openBaiduMapNavi(para, context);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                    }
                } else {
                    VToast.makeLong(R.string.onroad_navi_no_source);
                }
            }
        });
    }

    /**
     * Same flow as startBaiduNavi, but it opens the map SDK's web navigation instead of the app.
     */
    public void startBaiduWebNavi(
            final Context context,
            final VShopLocation shopLocation,
            final View loadingView,
            final String startName) {

        if (shopLocation == null) {
            return;
        }
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, VLocationInfo>() {

            @Override
            protected VLocationInfo doInBackground(Object... params) {
                VLocationInfo currentLocationObj = AppLib.getInstance().gpsMgr.getLocation(3);
                return currentLocationObj;
            }

            @Override
            protected void onPostExecute(VLocationInfo result) {

                if (!isShown()) {
                    return;
                }
                if (loadingView != null) {
                    loadingView.setVisibility(GONE);
                }
                if (result != null) {

                    NaviParaOption para = new NaviParaOption();
                    para.startPoint(new com.baidu.mapapi.model.LatLng(result.latitude, result.longitude));
                    para.endPoint(new com.baidu.mapapi.model.LatLng(shopLocation.latitude, shopLocation.longitude));
                    para.startName(startName);
                    para.endName(shopLocation.name);
                    try {
                         BaiduMapNavigation.openWebBaiduMapNavi(para, context);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                    }
                } else {
                    VToast.makeLong(R.string.onroad_navi_no_source);
                }
            }
        });
    }
}
