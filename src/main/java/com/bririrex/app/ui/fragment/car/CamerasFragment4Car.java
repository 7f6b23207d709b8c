/*
 * Shows the car build's camera list: one row per device that is not an associated child, each with
 * a live-preview surface, a GPS and drive panel, and a grid of album thumbnails that can be
 * downloaded. onCreateView builds the views, loads devList from devMgr and subscribes to device,
 * phone, resource, track and config messages; msgArrival turns those messages into list refreshes
 * on the UI handler. Download callbacks and player events reach uiHandler, which updates the
 * cached row holders. Playback state lives in curPlayDev, mpLib, isLoadingVideo and isNeedPlay;
 * the pause, resume and tab-switch hooks stop and restart the player through playerDidDisapper and
 * playerDidVisable. A background timer keeps rescanning Wi-Fi and asking for a reconnect to the
 * last-login device.
 */
package com.bririrex.app.ui.fragment.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.alarmmgr.service.AlarmService;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.VFaceImageInfo;
import com.bririrex.app.sdk.bz.phone.model.VScreenLockInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AlbumThumbActivity;
import com.bririrex.app.ui.activity.DeviceSearchActivity;
import com.bririrex.app.ui.activity.ImagePagerActivity;
import com.bririrex.app.ui.activity.PwdInputActivity;
import com.bririrex.app.ui.activity.car.MainActivity4Car;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.third.roadeyes.activity.AddDeviceIntroActivityRE;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.TestLog;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VDriveDialView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.progresswheel.SimpleDownProgress;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

/**
 * The fragment is its own message observer, device-state listener and pull-to-refresh listener, so
 * the registrations in onCreateView must be matched by the unRegister calls in onDestroy. Most UI
 * state is held in fields shared by the adapters and callbacks: devList is the full device list,
 * showDevList is what the adapter shows, and curPlayDev is the device whose stream is bound to
 * mpLib.
 */
public class CamerasFragment4Car extends AbsTabFragment implements IMsgObserver, IDeviceStateListener, SwipeRefreshLayout.OnRefreshListener {
    MainActivity4Car mActivity;
    DeviceService devMgr;
    /**
     * Local copy of devMgr.getDevs(), refilled by refreshDeviceList. Entries are removed here and
     * in devMgr together when a device is deleted.
     */
    private List<Device> devList;
    /**
     * The device whose live stream is bound to mpLib. For an associated child it is set to the
     * parent, so row lookups that compare with holder.dev match the visible parent row.
     */
    Device curPlayDev;
    private LocalResService resMgr;
    private DownloadMgr downMgr;
    private View view;
    private SwipeRefreshLayout swipeLayout;
    private ListView devsListView;
    private DeviceListAdapter devAdapter;
    private LayoutInflater mInflater;
    /**
     * The device whose row shows its expand layout. Only one row is expanded at a time, and the
     * expand button toggles it between that device and null.
     */
    private Device expandDev;
    public static final String TAG = "CamerasFragment";
    /**
     * Square thumbnail size in pixels, set in onCreateView from the shorter screen side. The album
     * grid area of each row is three of these tall.
     */
    private int itemHeight = 0;
    private View doubleCamerasLinkTipView;
    /**
     * Set once the user taps the double-camera tip. The tip then stays hidden for the life of this
     * fragment instance.
     */
    private boolean isUserClickLinkTipView = false;
    long mediaPlayerEncounteredErrorTime = 0;
    private TextView camera4CarName;
    private ImageView camera4CarImg,camera4CarAdd;
    private TextView camera4CarTxt;
    private static VTimer vtimer;
    boolean isShowing = false;

    /**
     * Download message ids sent through uiHandler run from 1 to 5. The two reinit ids are set
     * apart at 10 and 20.
     */
    public static final int DOWN_PROGRESS 	= 1;
    public static final int DOWN_CANCEL 	= DOWN_PROGRESS + 1;
    public static final int DOWN_ERROR 		= DOWN_CANCEL + 1;
    public static final int DOWN_FINISH 	= DOWN_ERROR + 1;
    public static final int LIST_DATA_CHANGE= DOWN_FINISH + 1;
    public static final int PLAY_VIEW_REINIT = 10;
    public static final int PLAY_SURFACE_REINIT = 20;

    /**
     * One task group shared by every thumbnail holder, so onDestroy can cancel all pending cover
     * and duration loads with a single destroyTaskGroup call.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();
    private Menu menu;
    /**
     * Handles three kinds of message: download events posted by fileDownListener, the two delayed
     * reinit requests, and player events from the libvlc EventHandler, which is given this handler
     * in onCreateView. Only the player-event cases reach the log and hideSwitchWaitView at the
     * end; every other case returns early.
     */
    public WeakHandler<CamerasFragment4Car> uiHandler = new WeakHandler<CamerasFragment4Car>(CamerasFragment4Car.this){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_PROGRESS:
                onDownProgress((FileLoadInfo)msg.obj);
                return;
            case DOWN_CANCEL:
                onDownCancel((FileLoadInfo)msg.obj);
                return;
            case DOWN_ERROR:
                onDownError((FileLoadInfo)msg.obj);
                return;
            case DOWN_FINISH:
                onDownFinish((FileLoadInfo)msg.obj);
                return;
            case PLAY_VIEW_REINIT: {
                // Adds the surface back to the playing row if it was detached, then restarts
                // playback into it. Both steps depend on getPlayHolder finding a holder, which
                // needs the activity and fragment to be showing.
                ViewHolder holder = getPlayHolder();
                if(holder != null
                        && holder.surfaceLay.indexOfChild(holder.surfaceView) == -1)
                    holder.surfaceLay.addView(holder.surfaceView);
                if(holder != null && mActivity.isActivityShow() && isShowing){
                    VLog.v("intoPlayView", "intoPlayView todo");
                    intoPlayView(holder.dev, holder.surfaceView);
                }
                return;
            }
            case PLAY_SURFACE_REINIT: {
                // Rebinds the player to the surface of the row that is attached to the list right
                // now. A holder's rootView with no parent belongs to a recycled row, and this
                // check skips it. Nothing happens while a load is in progress, or when the surface
                // is already the one mpLib uses.
                if(!isLoadingVideo && curPlayDev != null
                        && networkMgr.isCameraWifiConnected(curPlayDev)){
                    ViewHolder removeHolder = null;
                    for (ViewHolder holder : devAdapter.cacheViews) {
                        if(holder.dev == curPlayDev && holder.rootView.getParent() != null){
                            removeHolder = holder;
                            break;
                        }
                    }
                    if(removeHolder != null && mpLib != null
                            && mpLib.mSurfaceView != removeHolder.surfaceView){
                        intoPlayView(curPlayDev, removeHolder.surfaceView, false, false);
                    }
                }
                return;
            }
            // player events
            case 0:
                uiHandler.removeMessages(PLAY_SURFACE_REINIT);
                uiHandler.sendEmptyMessageDelayed(PLAY_SURFACE_REINIT, 100L);
                break;
            case EventHandler.MediaPlayerEncounteredError:
                // Only the time of the last error is recorded. Like the case above, it then hides
                // the switch-wait view.
                mediaPlayerEncounteredErrorTime = System.currentTimeMillis();
                break;
            default:
                return;
            }
            VLog.v(TAG, "msg.what = "+msg.what);
            hideSwitchWaitView();
        }
    };

    @Override
    protected  boolean hasCustomTitle(){
        return false;
    }
    @Override
    public  int getOptionsMenu() {
        return R.menu.device_action_add_camera;
    }

    @Override
    public String getTitle() {
        return null;
    }
    
    /**
     * A fragment built by the system uses this no-argument constructor, where getActivity may
     * still be empty. For that reason onCreateView fills mActivity again when it is null.
     */
    public CamerasFragment4Car(){
        mActivity = (MainActivity4Car)getActivity();
    }

    public CamerasFragment4Car(Activity activity){
        mActivity = (MainActivity4Car)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        VLog.d(TAG, "---------------onCreateView-----------------");
        // Builds the root layout hidden, snapshots the device list, sizes the thumbnails, wires
        // the adapter, then registers for messages. Registration comes after devAdapter exists
        // because handlers posted from msgArrival call devAdapter directly.
        super.onCreateView(inflater, container, savedInstanceState);
        if(mActivity == null)
            mActivity = (MainActivity4Car)getActivity();
        mInflater = inflater;
        colorTheme = getRes().getColor(R.color.comm_text_color_theme);
        colorBlack = getRes().getColor(R.color.comm_text_color_black);
        view = mInflater.inflate(R.layout.device_fragment_camera_layout_4car, null);
        setVisibility(false);
        bindRootView(view);
        devMgr = AppLib.getInstance().devMgr;
        resMgr = AppLib.getInstance().localResMgr;
        downMgr = resMgr.downMgr;
        devList = new ArrayList<Device>();
        devList.addAll(devMgr.getDevs());
        expandDev = getFirstShowInlist();
        DisplayMetrics dm = getRes().getDisplayMetrics();
        int spacing = getRes().getDimensionPixelSize(R.dimen.album_file_item_vertical_spacing);
        // Five thumbnails with four gaps fit across the shorter screen side. For example, a
        // 1080x1920 screen with 10 px spacing gives (1080 - 40) / 5 = 208 px per item.
        itemHeight = (Math.min(dm.widthPixels, dm.heightPixels) - spacing*4)/5;
        initView();
        initListener();
        devAdapter = new DeviceListAdapter();
        devsListView.setAdapter(devAdapter);
        devsListView.setVerticalScrollBarEnabled(false);
        listviewSetEmptyView();
        devMgr.register(GlobalMsgID.DEVICE_ADD_SUCCESS, this);
        devMgr.register(GlobalMsgID.DEVICE_NEED_TRY_CONN_DEVICE, this);
        devMgr.register(GlobalMsgID.DEVICE_UPDATE_STATUS_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_OTHER_USER_LOGIN, this);
        devMgr.register(GlobalMsgID.DEVICE_ILLEGAL, this);
        devMgr.register(GlobalMsgID.DEVICE_TRACK_INFO_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_LOGON_FAILED, this);
        devMgr.register(GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_ASSOCIATE_START, this);
        devMgr.register(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST, this);
        phoneMgr.register(GlobalMsgID.PHONE_APP_RUN_SCENE_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_NEW_COVER_PICTURE_GENERATE, this);
        resMgr.register(GlobalMsgID.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, this);
        resMgr.register(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, this);
        resMgr.register(GlobalMsgID.LOACL_RESOURCE_DOWNLOAD_START, this);
        resMgr.register(GlobalMsgID.LOACL_RESOURCE_DOWNLOAD_END, this);
        AppLib.getInstance().trackMgr.register(GlobalMsgID.GPS_LOCATION_CHANGE, this);
        AppLib.getInstance().trackMgr.register(GlobalMsgID.GPS_STATE_CHANGE, this);
        AppLib.getInstance().configMgr.register(GlobalMsgID.CONFIG_WIFI_AUTO_DOWN_FILE, this);
        initDownloadListener();
        // Routes libvlc player events into uiHandler. onDestroy removes it again before destroying
        // the handler.
        EventHandler.getInstance().addHandler(uiHandler);
        // Marks this fragment as the device manager's primary state listener. onDestroy clears it
        // again.
        devMgr.firstListener = this;
        initMpLib();
        initCameraWifiConnTimer();
        return view;
    }
       @Override
       public void onResume() {
           VLog.v(TAG, "onResume");
           super.onResume();
           
           refreshDeviceList();
           // On the first resume only, this asks for one reconnect attempt to the last-login
           // device. The DEVICE_NEED_TRY_CONN_DEVICE message comes back into msgArrival and runs
           // tryConnPlaneDev.
           if(isFirstUsed){
               isFirstUsed = false;
               devMgr.notifyMessage(GlobalMsgID.DEVICE_NEED_TRY_CONN_DEVICE, null);
           }
           updateLinkTipViewVisibility();
           playerDidVisable();
           updateCamera4CarView();
           // The download listener is registered only while the fragment is resumed. onPause,
           // onStop and a hidden tab remove it, so progress messages stop updating rows that
           // cannot be seen.
           downMgr.registerListener(fileDownListener);
       }

       @Override
       public void onPause() {
           super.onPause();
           downMgr.unRegisterListener(fileDownListener);
           playerDidDisapper();
       }
       
       @Override
       public void onStop() {
           downMgr.unRegisterListener(fileDownListener);
           super.onStop();
       }

       /**
        * Stops the stream and sets isNeedPlay, so the next playerDidVisable restarts it. The
        * surface is detached only when the fragment is no longer showing. Pending surface reinit
        * messages are dropped so they cannot rebind the stopped player.
        */
       private void playerDidDisapper(){
           VLog.v(TAG, "playerDidDisapper");
           if(mpLib != null){
               uiHandler.removeMessages(PLAY_SURFACE_REINIT);
               if(!isShowing)
                   setPlayDevSurfaceVisibility(curPlayDev, false);
               mpLib.stop();
               isNeedPlay = true;
           }
       }
       
       private void playerDidVisable(){
           VLog.v(TAG, "playerDidVisable");
           // Resumes only a stream stopped by playerDidDisapper. getPlayHolder may return null
           // when no attached row belongs to curPlayDev, and then intoPlayView gets a null
           // surface.
           if(isNeedPlay && curPlayDev != null && isShowing){
               ViewHolder holder = getPlayHolder();
               if(holder != null
                       && holder.surfaceLay.indexOfChild(holder.surfaceView) == -1){
                   VLog.v(TAG, "addView2 playHolder surfaceView:"+holder.surfaceView);
                   holder.surfaceLay.addView(holder.surfaceView);
               }
               VLog.v(TAG, "playerDidVisable playHolder position = "+(holder!=null?holder.position:-1));
               intoPlayView(curPlayDev, holder != null?holder.surfaceView:null);
               isNeedPlay = false;
           }
       }

       /**
        * Walks every holder ever built, not just the visible ones, because recycled rows can still
        * point at the device. Each matching holder gets the surface added or removed; the checks
        * on indexOfChild keep a view from being added twice or removed when absent.
        */
       private void setPlayDevSurfaceVisibility(Device device, boolean visible){
           if(device == null)
               return;
           for (ViewHolder holder : devAdapter.cacheViews) {
               VLog.v(TAG, "holder:"+holder+":holder.dev="+holder.dev.bssid);
               if(device == holder.dev){
                   if(visible){
                       if(holder.surfaceLay.indexOfChild(holder.surfaceView) == -1){
                           VLog.v(TAG, "add1 surfaceView:"+holder.surfaceView);
                           holder.surfaceLay.addView(holder.surfaceView);
                       }
                       continue;
                   }
                   if(holder.surfaceLay.indexOfChild(holder.surfaceView) != -1){
                       holder.surfaceLay.removeView(holder.surfaceView);
                   }
               }
           }
       }

       @Override
       public void onDestroy() {
           super.onDestroy();
           // Teardown mirrors onCreateView: thumbnail tasks, every message subscription, the
           // download listener, the player and the libvlc handler are each released. uiHandler is
           // emptied and destroyed last so no queued message runs against released state.
           VItemTask.destroyTaskGroup(itemTaskGroupName);
           phoneMgr.unRegister(this);
           devMgr.unRegister(this);
           devMgr.firstListener = null;
           resMgr.unRegister(this);
           downMgr.unRegisterListener(fileDownListener);
           AppLib.getInstance().trackMgr.unRegister(this);
           AppLib.getInstance().configMgr.unRegister(this);
           if (mpLib != null) {
               mpLib.destory();
               mpLib = null;
           }
           EventHandler.getInstance().removeHandler(uiHandler);
           uiHandler.removeCallbacksAndMessages(null);
           uiHandler.destroy();
       }

    private void initCameraWifiConnTimer() {
        boolean isDevMode = GlobalConfig.IS_DEV_MODE;
    }

    private void initView() {
        devsListView = (ListView)view.findViewById(R.id.devices_list);
        doubleCamerasLinkTipView = view.findViewById(R.id.devices_double_cameras_link_tip_ly);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(R.color.comm_theme_color,
                                  R.color.comm_theme_color,
                                  R.color.comm_theme_color,
                                  R.color.comm_theme_color);
        camera4CarImg = (ImageView)view.findViewById(R.id.camera_4car_img);
        camera4CarName = (TextView)view.findViewById(R.id.camera_4car_name);
        camera4CarTxt = (TextView)view.findViewById(R.id.camera_4car_txt);
        camera4CarAdd = (ImageView)view.findViewById(R.id.camera_4car_add_img);
        updateCamera4CarView();
    }

    private void updateCamera4CarView() {
        // The car header shows only the first device in devList. With no devices it switches to an
        // add-camera prompt and hides the name and the extra add icon.
        if (devList != null && !devList.isEmpty()) {
            camera4CarImg.setImageResource(R.drawable.car_camera_play_sel);
            camera4CarName.setVisibility(View.VISIBLE);
            camera4CarTxt.setText(R.string.car_watch_camera_txt);
            camera4CarAdd.setVisibility(View.VISIBLE);
            Device curDev = devList.get(0);
            if (curDev != null) {
                VLog.v(TAG, "curDev.name = " + curDev.deviceName);
                camera4CarName.setText(VerConstant.getShowWifiName(curDev.getName(), curDev));
            }
        } else {
            VLog.v(TAG, "updateCamera4CarView devList == null || devList.isEmpty()");
            camera4CarImg.setImageResource(R.drawable.car_camera_add_big);
            camera4CarName.setVisibility(View.GONE);
            camera4CarTxt.setText(R.string.car_add_camera_txt);
            camera4CarAdd.setVisibility(View.GONE);
        }
    }
    
    private void initListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One click listener serves three views. The big image activates the network for
                // the first device and asks for live view with forced sending, or opens device
                // search when the list is empty. The add icon always opens device search, and the
                // result returns through the activity's request code.
                switch (v.getId()) {
                case R.id.devices_double_cameras_link_tip_ly:
                    isUserClickLinkTipView = true;
                    mActivity.startDoubleCamerasLinkHelpIntent();
                    break;
                case R.id.camera_4car_img:
                    if(devList != null && !devList.isEmpty()){
                        Device curDev = devList.get(0);
                        if (curDev != null) {
                            ConfirmCallBack callBack = new ConfirmCallBack(curDev, null, true);
                            NetworkUtils.doNetworkActivate(getActivity(), curDev, callBack, false, true);
                        }
                    }
                    else{
                        Intent intent = new Intent(getActivity(), DeviceSearchActivity.class);
                        getActivity().startActivityForResult(intent, UiConst.REQUEST_CODE_SEARCH_DEV);
                    }
                    break;
                case R.id.camera_4car_add_img:
                    Intent intent = new Intent(getActivity(), DeviceSearchActivity.class);
                    getActivity().startActivityForResult(intent, UiConst.REQUEST_CODE_SEARCH_DEV);
                    break;
                default:
                    break;
                }
            }
        };
        doubleCamerasLinkTipView.setOnClickListener(listener);
        view.findViewById(R.id.camera_4car_img).setOnClickListener(listener);
        camera4CarAdd.setOnClickListener(listener);
    }
    
    private void listviewSetEmptyView(){
        // Picks one of two empty views by build flavour, and hides the other, so the ListView
        // shows the right one when showDevList is empty. Only the road-eyes empty view links to
        // the add-device intro screen.
        if(GlobalConfig.isRoadEyesVersion()){
            view.findViewById(R.id.empty_roadeyes).setVisibility(View.VISIBLE);
            view.findViewById(R.id.empty).setVisibility(View.GONE);
            devsListView.setEmptyView(view.findViewById(R.id.empty_roadeyes));
            view.findViewById(R.id.into_intor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity,AddDeviceIntroActivityRE.class);
                    startActivity(intent);
                }
            });
        }
        else{
            view.findViewById(R.id.empty_roadeyes).setVisibility(View.GONE);
            view.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            devsListView.setEmptyView(view.findViewById(R.id.empty));
        }
    }
    
       private void initDownloadListener(){
           // Download callbacks may arrive off the UI thread. Each is wrapped in a uiHandler
           // message and handled in onDownProgress, onDownCancel, onDownError or onDownFinish.
           // onStart is ignored.
           fileDownListener =  new FileDownloadListener() {
               @Override
               public void onStart(FileLoadInfo fileLoadInfo) {}
               @Override
               public void onFinish(FileLoadInfo fileLoadInfo) {
                   uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, fileLoadInfo));
               }
               @Override
               public void onDownError(FileLoadInfo fileLoadInfo) {
                   uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, fileLoadInfo));
               }
               @Override
               public void onDownloadSizeChanged(FileLoadInfo fileLoadInfo) {
                   uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, fileLoadInfo));
               }
               @Override
               public void onCanceled(FileLoadInfo fileLoadInfo) {
                   uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, fileLoadInfo));
               }
           };
       }
    
    /**
     * Clears the check mark and progress of every thumbnail whose local path matches the cancelled
     * file, but only in rows of the currently connected device. A progress of -1 is the value the
     * thumbnail adapter also uses for files that are neither downloaded nor queued.
     */
    private void onDownCancel(FileLoadInfo fileLoadInfo){
        if(devMgr == null){
            return;
        }
        Device cur = devMgr.getCurConnectDev();
        if(cur == null){
            return;
        }
        for (ViewHolder holder : devAdapter.cacheViews) {
            if(!cur.equals(holder.dev))
                continue;
            for (AlbumThumbActivity.Holder fileHolder : holder.fileAdapter.cacheViews) {
                if(!fileLoadInfo.localPath.equals(fileHolder.file.localUrl))
                    continue;
                fileHolder.file.isCheck = false;
                fileHolder.progress.setProgress(-1);
            }
        }
        VToast.makeShort(MessageFormat.format(getStrings(R.string.download_msg_cancel_down_success), 
                FileUtils.getFileName(fileLoadInfo.localPath)));
    }
    
       private void onDownError(FileLoadInfo fileLoadInfo){
        if(devMgr == null){
            return;
        }
        Device cur = devMgr.getCurConnectDev();
        // With no current connection it falls back to the first device flagged as last login, so
        // the row can still be reset. In that case no error toast is shown, since the toast is
        // only in the else branch.
        if(cur == null){
            for (Device dev : devMgr.getDevs()) {
                if(dev.isLastLogin){
                    cur = dev;
                    break;
                }
            }
        }else{
            VToast.makeShort(MessageFormat.format(getStrings(R.string.download_msg_fiel_down_error), 
                FileUtils.getFileName(fileLoadInfo.localPath)));
        }
        if(cur == null){
            return;
        }
        for (ViewHolder holder : devAdapter.cacheViews) {
            if(!cur.equals(holder.dev))
                continue;
            for (AlbumThumbActivity.Holder fileHolder : holder.fileAdapter.cacheViews) {
                if(!fileLoadInfo.localPath.equals(fileHolder.file.localUrl))
                    continue;
                fileHolder.file.isCheck = false;
                fileHolder.progress.setProgress(-1);
            }
        }
    }

    /**
     * Marks the file as downloaded in each matching row's list, then redraws the grid. getView
     * then shows progress 100 for it.
     */
    private void onDownFinish(FileLoadInfo fileLoadInfo){
        if(devMgr == null){
            return;
        }
        Device cur = devMgr.getCurConnectDev();
        if(cur == null){
            return;
        }
        for (ViewHolder holder : devAdapter.cacheViews) {
            if(!cur.equals(holder.dev))
                continue;
            holder.fileAdapter.setFileDownFinishLocalUrl(fileLoadInfo.localPath);
            holder.fileAdapter.notifyDataSetChanged();
        }
    }
    
       private void onDownProgress(FileLoadInfo fileLoadInfo){
        // A null info is skipped here only. The other download handlers read localPath without
        // this check.
        if(devMgr == null || fileLoadInfo == null){
            return;
        }
        Device cur = devMgr.getCurConnectDev();
        if(cur == null){
            return;
            
        }
        for (ViewHolder holder : devAdapter.cacheViews) {
            if(!cur.equals(holder.dev))
                continue;
            for (AlbumThumbActivity.Holder fileHolder : holder.fileAdapter.cacheViews) {
                if(!fileLoadInfo.localPath.equals(fileHolder.file.localUrl)){
                    continue;
                }
                fileHolder.progress.setProgress(fileLoadInfo.getProgress());
            }
        }
    }
    
    /**
     * Has a side effect: every holder that does not belong to curPlayDev loses its surface view,
     * so at most the playing row keeps one attached. The position check drops holders left over
     * from rows beyond the current list size. If the activity or fragment is hidden, the loop
     * stops at once and nothing is detached.
     */
    private ViewHolder getPlayHolder() {
        ViewHolder playHolder = null;
        for (ViewHolder holder : devAdapter.cacheViews) {
            if(!mActivity.isActivityShow() || !isShowing){
                break;
            }
            if(curPlayDev != null && curPlayDev == holder.dev
                    && holder.position < showDevList.size()){
                playHolder = holder;
            }
            else{
                if(holder.surfaceLay.indexOfChild(holder.surfaceView) != -1){
                    holder.surfaceLay.removeView(holder.surfaceView);
                }
            }
        }
            
        return playHolder;
    }
    
    private void deleteDevView(final Device dev) {
        // After confirmation, deletion runs in a fixed order. A one-shot observer is registered
        // first, then the adapter is invalidated, then the device and its associated children are
        // removed from devList, devMgr and the DAO by BSSID. Last, notifyDataSetChanged(true)
        // rebuilds showDevList and fires the observer, which schedules a playback reinit 20 ms
        // later for whatever is still playing.
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(
                mActivity, getStrings(R.string.setting_con_confirm_delete_device));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if(curPlayDev != null){
                    if(curPlayDev.equals(dev)){
                        // Deleting the playing device clears curPlayDev, so the scheduled reinit
                        // finds no playing row.
                        curPlayDev = null;
                    }
                    devAdapter.registerDataSetObserver(new DataSetObserver(){
                        @Override
                        public void onChanged() {
                            devAdapter.unregisterDataSetObserver(this);
                            uiHandler.removeMessages(PLAY_VIEW_REINIT);
                            uiHandler.sendEmptyMessageDelayed(PLAY_VIEW_REINIT, 20L);
                        }
                    });
                }
                // The saved Wi-Fi configuration for the device's BSSID is removed too, so the
                // phone does not keep rejoining a deleted camera.
                networkMgr.removeWifiConfigByNetworkId(networkMgr.getWifiNetworkIdByBssid(dev.bssid));
                devAdapter.notifyDataSetInvalidated();
                devList.remove(dev);
                devMgr.getDevs().remove(dev);
                devMgr.devDao.deleteDeviceByBSSID(dev.bssid);
                if (dev.isAssociated() && dev.associationdevList != null) {
                    for (Device childDev : dev.associationdevList) {
                        devList.remove(childDev);
                        devMgr.getDevs().remove(childDev);
                        devMgr.devDao.deleteDeviceByBSSID(childDev.bssid);
                    }
                }
                devAdapter.notifyDataSetChanged(true);
                if(GlobalConfig.isRoadEyesVersion()){
                    onOptionsMenuShow(menu, true);
                }
                updateLinkTipViewVisibility();
            }
        });
        dlg.show();
    }

    private void updateLinkTipViewVisibility() {
        // The tip shows when the visible devices support association and the user has not clicked
        // it yet. Any exception is caught and leaves the visibility as it was.
        try {
            if (devMgr != null) {
                if (!isUserClickLinkTipView && devMgr.isDevsSupportAssociated(showDevList)) {
                    doubleCamerasLinkTipView.setVisibility(View.VISIBLE);
                }
                else{
                    doubleCamerasLinkTipView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private Device findDevInDevList(Device dev){
        if (dev == null)
            return null;
        for (Device device : devList) {
            if (device.ssid == dev.ssid)
                return device;
        }
        return null;
    }

    /**
     * Prefers the first top-level device, and falls back to the first entry when every device has
     * a parent. It gives null on an empty list.
     */
    private Device getFirstShowInlist(){
        if(devList == null || devList.isEmpty())
            return null;
        for (Device device : devList) {
            if (device.getParentDev() == null)
                return device;
        }
        return devList.get(0);
    }
    
    private void doDownload(final Device dev,final VBaseFile file){
        // Refuses to start when the device reports recording under API type 1. The callback
        // returns true in every branch and does nothing when the fragment is no longer visible.
        if (dev.devApiType == 1 && dev.recordInfo.isStarted) {
            VToast.makeLong(R.string.not_allow_when_rec);
            return;
        }
        DlgCallBack callBack = new DlgCallBack() {
            @Override
            public boolean numCallBack(Object obj,boolean isUserClickForLiveView) {
                if(!isVisible())
                    return true;
                int value = (Integer) obj;
                if(value == 0){
                    VLog.v(TAG, "doDownload ,device uuid : "+dev.devUuid+"  bssid:"+dev.bssid);
                }
                else{
                    // wrong password
                    if(value == 65794){
                        Intent intent = new Intent(mActivity,PwdInputActivity.class);
                        intent.putExtra("extra_uuid", dev.devUuid);
                        intent.putExtra("extra_bssid", dev.bssid);
                        intent.putExtra("key_into_view", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    VToast.makeShort(R.string.device_network_conncet_failed);
                }
                return true;
            }
        };
        NetworkUtils.doNetworkActivate(mActivity, dev, callBack, true);
    }
    
    /**
     * Binds showDevList, not devList, so associated children never get their own row. cacheViews
     * keeps every holder ever inflated, including recycled ones, and the fragment scans it to find
     * the rows of a given device.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private HashSet<ViewHolder> cacheViews = new HashSet<ViewHolder>();
        private Device slaveDev,realTimeDev;

        @Override
        public int getCount() {
            return showDevList.size();
        }

        @Override
        public Object getItem(int position) {
            return showDevList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created only when no convertView is supplied; otherwise the recycled
            // holder is rebound. Either way position, dev and the thumbnail list are reassigned
            // each call, so code that finds holders by dev always sees the last binding.
            final Device dev = showDevList.get(position);
            View view = convertView;
            ViewHolder holder = null;
            if (convertView == null) {
                view = mInflater.inflate(R.layout.device_listitem_already_addexist, null);
                holder = new ViewHolder();
                cacheViews.add(holder);
                holder.rootView = view;
                holder.frameLay = (FrameLayout)view.findViewById(R.id.device_frame_lay);
                holder.surfaceLay = (LinearLayout)view.findViewById(R.id.device_play_lay);
                holder.surfaceView = (SurfaceView)view.findViewById(R.id.device_surfaceview);
                holder.switchWaitView = view.findViewById(R.id.player_switch_waitprogress_view);
                holder.surfaceView.setBackgroundResource(R.drawable.comm_empty_inexist);
                
                holder.coverImg = (RelativeLayout)view.findViewById(R.id.device_cover_lay);
                holder.playBtn = (ImageView)view.findViewById(R.id.play_btn_img);
                holder.fullPlayBtn = (ImageView)view.findViewById(R.id.full_screen_btn);
                holder.btnSwitchCamera = (ImageView)view.findViewById(R.id.btn_switch_camera);
                holder.cameraLinkImg = (ImageView)view.findViewById(R.id.device_link_img);
                holder.deviceNameText = (TextView)view.findViewById(R.id.device_name_text);
                holder.settingBtn = (ImageView)view.findViewById(R.id.setting_btn_img);
                holder.shareBtn = (ImageView)view.findViewById(R.id.share_btn_img);
                holder.deleteBtn = (ImageView)view.findViewById(R.id.delete_btn_img);
                holder.downBtn = (ImageView)view.findViewById(R.id.down_btn_img);
                holder.downStatus = (ProgressBar)view.findViewById(R.id.down_status_progress);
                holder.downStatusLay = view.findViewById(R.id.down_status_lay);
                holder.downNumText = (TextView)view.findViewById(R.id.down_num_text);
                holder.divider1 = (ImageView)view.findViewById(R.id.setting_share_divider_line);
                holder.divider2 = (ImageView)view.findViewById(R.id.share_delete_divider_line);
                holder.expandLay = view.findViewById(R.id.expand_lay);
                holder.expandBtn = (ImageView)view.findViewById(R.id.expand_btn_img);
                holder.gpsStateText = (TextView) view.findViewById(R.id.gps_state_text);
                holder.gpsStateText.setVisibility(GlobalConfig.IS_DEV_MODE?View.VISIBLE:View.GONE);
                holder.driveDial = (VDriveDialView) view.findViewById(R.id.drive_dial);
                holder.deviceInfoTab = view.findViewById(R.id.deivce_info_tab);
                holder.deviceInfoTabContent = holder.driveDial;
                holder.deviceInfoTabText = (TextView) view.findViewById(R.id.deivce_info_tab_text);
                holder.deviceInfoTabUnderline = (ImageView) view.findViewById(R.id.deivce_info_tab_underline);
                
                holder.albumInfoTab = view.findViewById(R.id.album_info_tab);
                holder.albumInfoTabText = (TextView) view.findViewById(R.id.album_info_tab_text);
                holder.albumInfoTabUnderline = (ImageView) view.findViewById(R.id.album_info_tab_underline);
                holder.tabDividerLine = (ImageView) view.findViewById(R.id.device_album_tab_divider_line);
                View albumLay = view.findViewById(R.id.album_devinfo_layout);
                ViewGroup.LayoutParams params = albumLay.getLayoutParams();
                // The album area is three thumbnail rows tall, for example 3 x 208 = 624 px with
                // the sizes from onCreateView.
                params.height = 3*itemHeight;
                albumLay.setLayoutParams(params);
                holder.gridView = (GridView)view.findViewById(R.id.gridview);
                holder.emptyView = view.findViewById(R.id.album_empty_view);
                holder.paddingTopLay = view.findViewById(R.id.device_top_padding_lay);
                holder.paddingBottomLay = view.findViewById(R.id.device_bottom_padding_lay);
                holder.sdCardLy1 = view.findViewById(R.id.sd_card_lay);
                holder.sdCardLy2 = view.findViewById(R.id.sd_card_lay2);
                holder.sdCardName1 = (TextView)view.findViewById(R.id.sd_card_name1);
                holder.sdCardName2 = (TextView)view.findViewById(R.id.sd_card_name2);
                holder.cameraNotFoundTipLy = view.findViewById(R.id.camera_not_found_ly);
                if(GlobalConfig.isSupportDeviceBgImg()){
                    // The holder is stored as the cover's tag so itemLongClickListener can find
                    // the device from the clicked view.
                    holder.coverImg.setTag(holder);
                    holder.coverImg.setOnLongClickListener(itemLongClickListener);
                }
                holder.fileList = resMgr.getImagesByDevice(dev);
                holder.fileAdapter = new FileThumbAdapter(holder);
                holder.gridView.setAdapter(holder.fileAdapter);
                holder.gridView.setOnItemClickListener(albumItemListener);
                holder.fullPlayBtn.setOnClickListener(itemOnclickListener);
                holder.fullPlayBtn.setTag(holder);
                holder.playBtn.setOnClickListener(itemOnclickListener);
                holder.playBtn.setTag(holder);
                holder.settingBtn.setOnClickListener(itemOnclickListener);
                holder.settingBtn.setTag(holder);
                holder.downBtn.setOnClickListener(itemOnclickListener);
                holder.downBtn.setTag(holder);
                holder.shareBtn.setOnClickListener(itemOnclickListener);
                holder.shareBtn.setTag(holder);
                holder.deleteBtn.setOnClickListener(itemOnclickListener);
                holder.deleteBtn.setTag(holder);
                holder.btnSwitchCamera.setOnClickListener(itemOnclickListener);
                holder.btnSwitchCamera.setTag(holder);
                holder.expandBtn.setOnClickListener(itemOnclickListener);
                holder.expandBtn.setTag(holder);
                holder.deviceInfoTab.setOnClickListener(itemOnclickListener);
                holder.deviceInfoTab.setTag(holder);
                holder.albumInfoTab.setOnClickListener(itemOnclickListener);
                holder.albumInfoTab.setTag(holder);
                // Only in development builds, a long press on the album tab shows the SSID, BSSID
                // and UUID of the device and of its slave, and runs TestLog.doTest.
                if(GlobalConfig.IS_DEV_MODE){
                    holder.albumInfoTab.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();
                            Device dev = holder.dev;
                            if(dev != null){
                                String str = dev.ssid+"\n"+dev.bssid+"\n"+dev.devUuid;
                                Device slaveDev = dev.getSlaveDev();
                                if(slaveDev != null){
                                    str+="\n\n"+slaveDev.ssid+"\n"+slaveDev.bssid+"\n"+slaveDev.devUuid;
                                }
                                VToast.makeLong(str);
                            }
                            TestLog.doTest();
                            return false;
                        }
                    });
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.position = position;
            holder.dev = dev;
            holder.gridView.setTag(dev);
            // The image list is fetched again on every bind, and the thumbnail adapter adds or
            // removes its trailing "more" tile from it. isVideosEmpty must be set before that
            // call, because it decides whether the tile is added.
            holder.fileList = resMgr.getImagesByDevice(dev);
            holder.isVideosEmpty = resMgr.getVideosByDevice(dev).isEmpty();
            holder.fileAdapter.notifyDataSetChanged(holder);
            
            // The SD-card warning for the main device appears only when it is connected over its
            // own camera Wi-Fi and reports a non-OK card state. The two known states use their own
            // format strings filled with a fixed number, and any other state gets a generic
            // message.
            if(dev != null && dev.isConnected
                    && networkMgr.isCameraWifiConnected(dev) && dev.isSdcardStatsOK() == false){
                holder.sdCardLy1.setVisibility(View.VISIBLE);
                if(Device.SDCARD_SMART_LIFETIME_NOT_ENOUGH == holder.dev.getSdcardStates()){
                    String tfCardExpireTime = String.format(
                            getResources().getString(R.string.tfcard_storage_spare_lifetime_not_enought_for_devicelist),
                            24);
                    holder.sdCardName1.setText(dev.getName()+" "+tfCardExpireTime);
                }
                else if(Device.SDCARD_SMART_BACKUP_BLOCK_NOT_ENOUGH == holder.dev.getSdcardStates()){
                    String PredictTime = String.format(
                            getResources().getString(R.string.tfcard_storage_backup_block_not_enought_for_devicelist),
                            2);
                    holder.sdCardName1.setText(dev.getName()+" "+PredictTime);
                }
                else{
                    holder.sdCardName1.setText(dev.getName()+" "+getResources().getString(R.string.cameras_tf_card_unnormal));
                }
            }
            else{
                holder.sdCardLy1.setVisibility(View.GONE);
            }
            if(dev != null){
                // slaveDev is an adapter field, so it carries over from the previous bind when dev
                // is null. The warning row for the slave repeats the main-device rules but checks
                // the camera Wi-Fi of the parent.
                slaveDev = dev.getSlaveDev();
            }
            if(slaveDev != null && slaveDev.isConnected
                    && networkMgr.isCameraWifiConnected(dev) && slaveDev.isSdcardStatsOK() == false){
                holder.sdCardLy2.setVisibility(View.VISIBLE);
                if(Device.SDCARD_SMART_LIFETIME_NOT_ENOUGH == slaveDev.getSdcardStates()){
                    String tfCardExpireTime = String.format(
                            getResources().getString(R.string.tfcard_storage_spare_lifetime_not_enought_for_devicelist),
                            24);
                    holder.sdCardName2.setText(slaveDev.getName()+" "+tfCardExpireTime);
                }
                else if(Device.SDCARD_SMART_BACKUP_BLOCK_NOT_ENOUGH == slaveDev.getSdcardStates()){
                    String PredictTime = String.format(
                            getResources().getString(R.string.tfcard_storage_backup_block_not_enought_for_devicelist),
                            2);
                    holder.sdCardName2.setText(slaveDev.getName()+" "+PredictTime);
                }
                else{
                    holder.sdCardName2.setText(slaveDev.getName()+" "+getResources().getString(R.string.cameras_tf_card_unnormal));
                }
            }
            else{
                holder.sdCardLy2.setVisibility(View.GONE);
            }
            // Associated devices show the link icon and the switch button, whose image depends on
            // whether switching is supported. switchDoubleDevPlay checks the same flag when the
            // button is clicked.
            if(dev.isAssociated()){
                holder.btnSwitchCamera.setVisibility(View.VISIBLE);
                holder.cameraLinkImg.setVisibility(View.VISIBLE);
                if(dev.isSupportSwitch()){
                    holder.btnSwitchCamera.setImageResource(R.drawable.player_sel_switch_camera);
                }
                else{
                    holder.btnSwitchCamera.setImageResource(R.drawable.player_sel_not_switch_camera);
                }
            }
            else{
                holder.btnSwitchCamera.setVisibility(View.GONE);
                holder.cameraLinkImg.setVisibility(View.GONE);
            }
            if(holder.dev.equals(expandDev) ){
                holder.expandBtn.setImageResource(R.drawable.device_info_expand_up);
                holder.expandLay.setVisibility(View.VISIBLE);
            }
            else{
                holder.expandBtn.setImageResource(R.drawable.device_info_expand_down);
                holder.expandLay.setVisibility(View.GONE);
            }
            // The playing row must hold its surface, because getPlayHolder may have removed it
            // earlier while another row was bound to the same holder.
            if(holder.dev == curPlayDev
                    && holder.surfaceLay.indexOfChild(holder.surfaceView) == -1){
                VLog.v(TAG, "addView3 Holder surfaceView:"+holder.surfaceView);
                holder.surfaceLay.addView(holder.surfaceView);
            }
            // A cover shows when neither the device nor its slave is connected, or when the phone
            // is not on the device's camera Wi-Fi. A saved cover file is decoded off the UI
            // thread. On OutOfMemoryError the image cache is released and the default background
            // is used.
            if((!dev.isConnected && (dev.getSlaveDev() == null || !dev.getSlaveDev().isConnected))
                    || !networkMgr.isCameraWifiConnected(dev)){
                holder.coverImg.setVisibility(View.VISIBLE);
                if(!StringUtils.isEmpty(dev.coverImgPath) && new File(dev.coverImgPath).exists()){
                    final RelativeLayout coverImg = holder.coverImg;
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            try {
                                return BitmapFactory.decodeFile(dev.coverImgPath);
                            } catch (OutOfMemoryError e) {
                                VCacheUtil.cacheBitmap.releaseImgCache();
                                System.gc();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if(bitmap != null){
                                coverImg.setBackgroundDrawable(new BitmapDrawable(bitmap));                                    
                            }else{
                                coverImg.setBackgroundResource(R.drawable.play_preshow_bg);
                            }
                        }
                    });
                }else{
                    holder.coverImg.setBackgroundResource(R.drawable.play_preshow_bg);
                }
            }else{
                // For a reachable device, a surface rebind is queued, and the cover is hidden only
                // while the player is preparing or playing. Otherwise one pending auto-play
                // request, set by updateData, is used up by starting playback here.
                uiHandler.removeMessages(PLAY_SURFACE_REINIT);
                uiHandler.sendEmptyMessageDelayed(PLAY_SURFACE_REINIT, 100L);
                if (mpLib != null && (mpLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING
                        || mpLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING)) {
                    holder.coverImg.setVisibility(View.GONE);
                }else if (mpLib != null && mpLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING
                        && mpLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                    if(isAutoPalyWhenViewRefresh){
                        isAutoPalyWhenViewRefresh = false;
                        intoPlayView(dev,holder.surfaceView);
                    }
                }
            }
            // tabId 0 selects the drive-info tab and any other value the album tab. Colours,
            // underlines and the download status row flip together, as in the tab click handlers.
            if(dev.tabId == 0){
                holder.deviceInfoTabContent.setVisibility(View.VISIBLE);
                holder.deviceInfoTabText.setTextColor(colorTheme);
                holder.deviceInfoTabUnderline.setVisibility(View.VISIBLE);
                holder.downStatusLay.setVisibility(View.GONE);
                holder.albumInfoTabText.setTextColor(colorBlack);
                holder.albumInfoTabUnderline.setVisibility(View.INVISIBLE);
            }
            else{
                holder.deviceInfoTabContent.setVisibility(View.GONE);
                holder.deviceInfoTabText.setTextColor(colorBlack);
                holder.deviceInfoTabUnderline.setVisibility(View.INVISIBLE);
                holder.downStatusLay.setVisibility(View.VISIBLE);
                holder.albumInfoTabText.setTextColor(colorTheme);
                holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
            }
            
            // Real-time info comes from the associated device when only it is connected
            if (holder.dev.isAssociated()) {
                Device tempSlaveDev = null;
                if(!holder.dev.associationdevList.isEmpty()){
                    tempSlaveDev = holder.dev.associationdevList.get(0);
                }
                if (tempSlaveDev != null && tempSlaveDev.isConnected && !holder.dev.isConnected) {
                    realTimeDev = tempSlaveDev;
                } else {
                    realTimeDev = holder.dev;
                }
            } else {
                realTimeDev = holder.dev;
            }
            if (FeatureSupportChecker.isSuporGps(realTimeDev)) {
                holder.deviceInfoTab.setVisibility(View.VISIBLE);
                holder.tabDividerLine.setVisibility(View.VISIBLE);
                holder.gpsStateText.setText(TrackService.getGpsStatus(realTimeDev));
                holder.driveDial.setDriveSpeed(realTimeDev.currentRate/1000, false);
                holder.driveDial.setDriveTotalInfo(realTimeDev.totalTime, realTimeDev.totalMileage);
                holder.driveDial.setDriveLocation(dev.lastGpsRmc);
            } else {
                // With no GPS support the drive tab is hidden, and a device still on tab 0 is
                // moved to the album tab, so the row never shows an empty drive panel.
                holder.deviceInfoTab.setVisibility(View.GONE);
                holder.deviceInfoTabContent.setVisibility(View.GONE);
                holder.tabDividerLine.setVisibility(View.GONE);
                if(dev.tabId == 0){
                    dev.tabId = 1;
                    holder.deviceInfoTabContent.setVisibility(View.GONE);
                    holder.deviceInfoTabText.setTextColor(colorBlack);
                    holder.deviceInfoTabUnderline.setVisibility(View.INVISIBLE);
                    holder.downStatusLay.setVisibility(View.VISIBLE);
                    holder.albumInfoTabText.setTextColor(colorTheme);
                    holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
                }
            }
            
            if(dev.isAutoDown){
                holder.downBtn.setImageResource(R.drawable.device_file_down_un_btn);
            }else{
                holder.downBtn.setImageResource(R.drawable.device_file_down_btn);
            }
            // The spinner shows only while the device is connected and its downloads are not
            // stopped. msgArrival updates the same view on download start and end without a full
            // rebind.
            if (dev.isConnected && !downMgr.isDownloadStop(dev)) {
                holder.downStatus.setVisibility(View.VISIBLE);
            } else {
                holder.downStatus.setVisibility(View.GONE);
            }
            // The badge is the sum of pending remote files on the device and its slave. For
            // example 3 + 2 shows "5", and a total of 0 hides it.
            int num = dev.remoteFileNum;
            Device slaveDev = dev.getSlaveDev();
            if(slaveDev != null){
                num += slaveDev.remoteFileNum;
            }
            if(num > 0) {
                holder.downNumText.setVisibility(View.VISIBLE);
                holder.downNumText.setText(String.valueOf(num));
            } else {
                holder.downNumText.setVisibility(View.GONE);
            }
            holder.deviceNameText.setText(VerConstant.getShowWifiName(dev.ssid, dev));
            // The not-found tip hides when the device is seen online by a scan or the phone is on
            // its camera Wi-Fi.
            if (dev.isOnLine || networkMgr.isCameraWifiConnected(dev)) {
                holder.cameraNotFoundTipLy.setVisibility(View.GONE);
            } else {
                holder.cameraNotFoundTipLy.setVisibility(View.VISIBLE);
            }
            // The settings icon shows a warning when an update is available and the device is not
            // bound to another user, or when a connected device has an SD-card alarm.
            if ((dev.updateStatus == 1 && !dev.isOtherBinded())
                    || (dev.isConnected && AppLib.getInstance().alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD))) {
                holder.settingBtn.setImageResource(R.drawable.device_img_setting_warn_btn);
            } else {
                holder.settingBtn.setImageResource(R.drawable.device_img_setting_btn);
            }
            return view;
        }

        /**
         * Builds a fresh list each call from devList. Callers compare its size with showDevList to
         * tell whether the visible set changed.
         */
        public List<Device> getAllToShowDevList() {
            List<Device> list = new ArrayList<Device>();
            if (devList != null) {
                for (Device dev : devList) {
                    // associated child devices are shown through their parent
                    if (!dev.isAssociated() || dev.getParentDev() == null) {
                        // For example, a parent P with an associated child C both in devList gives
                        // a list with P only. An unassociated device is always kept.
                        list.add(dev);
                    }
                }
            }
            return list;
        }
        
        /**
         * Passing true rebuilds showDevList from devList before notifying. Plain
         * notifyDataSetChanged only redraws and leaves showDevList stale, so any change to devList
         * must use the true form.
         */
        public void notifyDataSetChanged(boolean flag){
            if(flag){
                showDevList.clear();
                showDevList.addAll(getAllToShowDevList());
            }
            super.notifyDataSetChanged();            
        }
    }
        
    private void doSortDevices(List<Device> devices) {
        // With IS_AUTO_SORT set to false this returns at once, so lists keep the order devMgr
        // gives them.
        if (!IS_AUTO_SORT)
            return;
        if (devices == null || devices.isEmpty()) {
            return;
        }
        // Order: online before offline. Among online devices, the last-login device comes first,
        // then bound devices when neither is the last-login one. Among offline devices, bound ones
        // come first. Every other pair compares equal, so the sort keeps their order.
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                if (lhs.isOnLine && !rhs.isOnLine) {
                    return -1;
                } else if (!lhs.isOnLine && rhs.isOnLine) {
                    return 1;
                } else {
                    if (lhs.isOnLine && rhs.isOnLine) {
                        if (lhs.isLastLogin && !rhs.isLastLogin) {
                            return -1;
                        } else if (!lhs.isLastLogin && rhs.isLastLogin) {
                            return 1;
                        }
                        if(!lhs.isLastLogin && !rhs.isLastLogin){
                            if (lhs.isBinded() && !rhs.isBinded()) {
                                return -1;
                            } else if (!lhs.isBinded() && rhs.isBinded()) {
                                return 1;
                            }
                        }
                    } else {
                        if (lhs.isBinded() && !rhs.isBinded()) {
                            return -1;
                        } else if (!lhs.isBinded() && rhs.isBinded()) {
                            return 1;
                        }
                    }
                    return 0;
                }
            }
        });
    }
    
    private AbsMediaPlayerLib mpLib;
    private int colorTheme,colorBlack;
    private boolean isFirstUsed = true;
    private boolean isNeedPlay = false;
    private List<Device> showDevList = new ArrayList<Device>();
    /**
     * Kept constant so both doSortDevices call sites can be turned on or off together.
     */
    private static final Boolean IS_AUTO_SORT = Boolean.FALSE;

    protected void initMpLib() {
        // Creates the player with no surface; startLivePlayback attaches one with
        // updateSurfaceView before calling init.
        mpLib = MediaPlayerFactory.getMediaPlayerLib(null,mActivity, 3, true);
    }

    @Override
    public boolean msgArrival(int what, final Object obj) {
        // Handles messages from the device, phone, resource, track and config services. Most
        // branches pass view work to the global UI handler or runOnUi, and any adapter update goes
        // there, not on the sender's thread. It always returns false.
        switch (what) {
        // screen lock state
        case GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE:
            // Only a change that does not put the phone in the background triggers a redraw.
            if (!((VScreenLockInfo) obj).isPhoneBg()) {
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
            }
            break;
        case GlobalMsgID.PHONE_APP_RUN_SCENE_CHANGE:
            // When the app scene flag is true and the last-login device wants auto-reconnect and
            // matches the model name compared here, the reconnect timer starts.
            if ((Boolean) obj) {
                Device lastLoginDev = devMgr.getLastLoginDev();
                if (lastLoginDev != null && lastLoginDev.isNeedAutoReConn && lastLoginDev.model.equals("BelteTix X720")) {
                    startConnDevTask();
                }
            }
            break;
        // device cover image chosen
        case GlobalMsgID.PHONE_NEW_COVER_PICTURE_GENERATE: {
            VFaceImageInfo info = (VFaceImageInfo) obj;
            if (info != null && info.tag.startsWith("cover_")) {
                String bssid = info.tag.replace("cover_", "");
                devMgr.devDao.updateCoverPathByBssid(bssid, info.imagePath);
                for (Device device : devList) {
                    if (bssid.equals(device.bssid)) {
                        device.coverImgPath = info.imagePath;
                        break;
                    }
                }
                for (Device device : devMgr.getDevs()) {
                    if (bssid.equals(device.bssid)) {
                        device.coverImgPath = info.imagePath;
                        break;
                    }
                }
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
            }
            break;
        }
        case GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST:
        case GlobalMsgID.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH:
        case GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE:
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Nearby-Wi-Fi and download-list changes recompute online flags from the
                    // latest scan, with sorting requested, and redraw.
                    updateCarDevOnlineStatus(true);
                }
            });
            break;
        case GlobalMsgID.LOACL_RESOURCE_DOWNLOAD_START:
        case GlobalMsgID.LOACL_RESOURCE_DOWNLOAD_END:
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Only rows of the device named in the message update the spinner, using the
                    // same rule as getView.
                    for (ViewHolder holder : devAdapter.cacheViews) {
                        if (((Device) obj).equals(holder.dev)) {
                            holder.downStatus.setVisibility(!downMgr.isDownloadStop(holder.dev) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });
            break;
        case GlobalMsgID.DEVICE_UPDATE_STATUS_CHANGE:
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter is invalidated before updateStatus changes, so nothing is drawn
                    // while some devices have the old value. Each device gets 1 when an update is
                    // available and 0 otherwise.
                    devAdapter.notifyDataSetInvalidated();
                    for (Device device : devList) {
                        device.updateStatus= AppLib.getInstance().updateMgr.checkDeviceUpdateable(device) ? 1 : 0;
                    }
                    devAdapter.notifyDataSetChanged();
                }
            });
            break;
        case GlobalMsgID.DEVICE_LOGON_FAILED:
            // A failed logon takes the same path as a disconnect.
            disconnected((Device) obj);
            break;
        case GlobalMsgID.DEVICE_ADD_SUCCESS:
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    refreshDeviceList();
                }
            });
            break;
        case GlobalMsgID.DEVICE_NEED_TRY_CONN_DEVICE:
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    tryConnPlaneDev();
                }
            });
            break;
        case GlobalMsgID.DEVICE_OTHER_USER_LOGIN:
            // Another user logging in or an illegal device ends the session through devMgr, which
            // is expected to call disconnected. A toast explains the reason.
            AppLib.getInstance().devMgr.deviceDisconnected((Device)obj);
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    VToast.makeLong(R.string.other_user_login_this_exit);
                }
            });
            break;
        case GlobalMsgID.DEVICE_ILLEGAL:
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    VToast.makeLong(R.string.device_msg_login_illegal);
                }
            });
            AppLib.getInstance().devMgr.deviceDisconnected((Device)obj);
            break;
        case GlobalMsgID.DEVICE_TRACK_INFO_CHANGE:
        case GlobalMsgID.GPS_LOCATION_CHANGE:
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Speed, totals and location update only for rows of the currently connected
                    // device with GPS support. The speed is passed with its second argument true,
                    // unlike the false used when a row is bound.
                    Device curDev = devMgr.getCurConnectDev();
                    for(ViewHolder holder : devAdapter.cacheViews){
                        if (holder.dev.equals(curDev) && FeatureSupportChecker.isSuporGps(holder.dev)) {
                            holder.driveDial.setDriveSpeed(curDev.currentRate/1000, true);
                            holder.driveDial.setDriveTotalInfo(curDev.totalTime, curDev.totalMileage);
                            holder.driveDial.setDriveLocation(curDev.lastGpsRmc);
                        }
                    }
                }
            });
            break;
        case GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE: {
            // Computed on the calling thread. A refresh is needed only when rows are already shown
            // and the number of top-level devices has changed. For example, 2 shown against 1
            // computed means an association formed, so the list is rebuilt and a one-shot observer
            // replays playback 20 ms after the next change.
            final boolean needRefresh = showDevList.size() > 0
                    && devAdapter.getAllToShowDevList().size() != showDevList.size();
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (needRefresh) {
                        devAdapter.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                devAdapter.unregisterDataSetObserver(this);
                                uiHandler.removeMessages(PLAY_VIEW_REINIT);
                                uiHandler.sendEmptyMessageDelayed(PLAY_VIEW_REINIT, 20L);
                            }
                        });
                        refreshDeviceList();
                    } else {
                        devAdapter.notifyDataSetChanged();
                    }
                }
            });
            break;
        }
        case GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE:
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    devAdapter.notifyDataSetChanged();
                }
            });
            break;
        case GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE:
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // The operating device changed, so playback restarts for curPlayDev, with no
                    // surface given, only while the activity and fragment are showing.
                    if (mActivity.isActivityShow() && isShowing) {
                        intoPlayView(curPlayDev, null);
                    }
                    devAdapter.notifyDataSetChanged();
                }
            });
            break;
        case GlobalMsgID.DEVICE_ASSOCIATE_START:
            // When association starts and the playing parent is offline while its slave is online,
            // control moves to the slave unless it already operates. The playing row then gets its
            // surface back and playback restarts.
            if ((Boolean) obj) {
                if (curPlayDev != null && curPlayDev.isAssociated() && curPlayDev.associationdevList != null) {
                    Device slaveDev = curPlayDev.getSlaveDev();
                    if (slaveDev != null && slaveDev.isConnected && !curPlayDev.isConnected) {
                        if (!curPlayDev.getCurOprDev().equals(curPlayDev)) {
                            curPlayDev.getCurOprDev().associatDevSwitchDev();
                        }
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                ViewHolder playHolder = getPlayHolder();
                                if (playHolder != null
                                        && playHolder.surfaceLay.indexOfChild(playHolder.surfaceView) == -1) {
                                    VLog.v(TAG, "addView4 Holder surfaceView:" + playHolder.surfaceView);
                                    playHolder.surfaceLay.addView(playHolder.surfaceView);
                                }
                                if (playHolder != null && mActivity.isActivityShow() && isShowing) {
                                    intoPlayView(curPlayDev, playHolder.surfaceView);
                                }
                            }
                        });
                    }
                }
            }
            break;
        // auto download setting changed
        case GlobalMsgID.CONFIG_WIFI_AUTO_DOWN_FILE:
            // The new auto-download flag is copied to every device and, for parents, to their
            // first associated child. downImage then starts or stops each transfer.
            if (devMgr.getDevs() == null || devMgr.getDevs().size() <= 0) {
                break;
            }
            for (Device device : devMgr.getDevs()) {
                device.isAutoDown = (Boolean) obj;
                if (device.isAssociaParentSelf()) {
                    device.associationdevList.get(0).isAutoDown = (Boolean) obj;
                }
                downImage(device);
            }
            devAdapter.notifyDataSetChanged();
            break;
        case GlobalMsgID.GPS_STATE_CHANGE:
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Only the row of the current device is updated, and the loop stops at the
                    // first match. A full redraw is asked for only when GPS is supported but the
                    // drive tab is hidden, so getView can show it.
                    Device curDev = devMgr.getCurConnectDev();
                    for(ViewHolder holder : devAdapter.cacheViews){
                        if (holder.dev.equals(curDev)) {
                            holder.gpsStateText.setText(TrackService.getGpsStatus(curDev));
                            if(FeatureSupportChecker.isSuporGps(holder.dev) && holder.deviceInfoTab.getVisibility() != View.VISIBLE){
                                devAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            });
            break;
        default:
            break;
        }
        return false;
    }
    
    @Override
    public void connected(final Device dev){
        // A successful connection ends the reconnect timer. The handshake service is stopped and
        // started again, so it begins fresh for the new device.
        stopConnDevTask();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, ShakeHandsService.class);
                ShakeHandsService.setEnable(true);
                mActivity.stopService(intent);
                mActivity.startService(intent);
                for(ViewHolder holder : devAdapter.cacheViews){
                    if (dev.equals(holder.dev)) {
                        holder.coverImg.setVisibility(View.GONE);
                    }
                }
                // When an auto-play request is pending, a redraw lets getView start playback in
                // the now-reachable row.
                if(isAutoPalyWhenViewRefresh){
                    devAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    @Override
    public void disconnected(final Device dev){
        // Losing the playing device stops the player and clears curPlayDev, so later reinit
        // messages find nothing to rebind.
        if(curPlayDev != null && dev != null && curPlayDev.equals(dev)){
            if (mpLib != null) {
                mpLib.stop();
            }
            curPlayDev = null;
        }
        // Only devices that want auto-reconnect, match the model name checked here, and have no
        // connect attempt in progress start the reconnect timer.
        if(dev != null && dev.isNeedAutoReConn && dev.model != null && dev.model.equals("BelteTix X720") && !NetworkUtils.isConnecting()){
            startConnDevTask();
        }
        if(mActivity != null){
            mActivity.enableAutoGrivate(false,false);
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mActivity, ShakeHandsService.class);
                    mActivity.stopService(intent);
                    ShakeHandsService.setEnable(false);
                    for(ViewHolder holder : devAdapter.cacheViews){
                        if (dev.equals(holder.dev)) {
                            holder.coverImg.setVisibility(View.VISIBLE);
                            holder.gpsStateText.setText(TrackService.getGpsStatus(dev));
                        }
                    }
                }
            });
        }
    }
    
    private VTimer taskTimer;
    /**
     * Every 10 s period adds to a counter. After 12 runs it reaches 120000 ms, and the task then
     * stops if the app runs in the background, or resets the counter and keeps going.
     */
    private static final long TIMER_LIVE_TIMEOUT = 2 * 60 * 1000;
    private static final long TASK_TIMER_PERIOD = 10*1000;
    /**
     * Idempotent: a second call while a timer exists does nothing. The task first fires at once,
     * then every TASK_TIMER_PERIOD.
     */
    private void startConnDevTask() {
        if(taskTimer != null)
            return;
        TimerTask buildConnTimerTask = new TimerTask() {
            long timerCount = 0l;
            @Override
            public void run() {
                timerCount+=TASK_TIMER_PERIOD;
                if (timerCount >= TIMER_LIVE_TIMEOUT) {
                    if(phoneMgr.statusMgr.isBgRunning()){
                        stopConnDevTask();
                        return;
                    }else{
                        timerCount = 0l;
                    }
                }
                // Scans only while the device-list tab is shown.
                if(mActivity.isActivityShow() && mActivity.isDeviceListTab()) {
                    networkMgr.wifiHandler.startScan();
                }
                // The null checks let stopConnDevTask, called during the wait, cancel the pending
                // reconnect. The wait is 3000 + 333 = 3333 ms by integer division.
                if (taskTimer != null) {
                    TimeUtils.sleep( 3 *1000+ 1000/3);
                }
                if(taskTimer != null) {
                    devMgr.notifyMessage(GlobalMsgID.DEVICE_NEED_TRY_CONN_DEVICE, null);
                }
            }
        };
        taskTimer = new VTimer("try_conn_dev_timer");
        taskTimer.schedule(buildConnTimerTask, 0, TASK_TIMER_PERIOD);
        VLog.v(TAG, "start enable timer to try conn plane task");
    }
    
    /**
     * Clearing taskTimer also signals a running task, which checks it between steps.
     */
    private void stopConnDevTask() {
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;
        }
    }
    
    private void tryConnPlaneDev(){
        // Each check can end the attempt. The list tab must be visible, no connect may already be
        // running, and a device must not already be connected unless the build is car or custom,
        // or the device matches the model name. Then the last-login device must want
        // auto-reconnect, or the timer stops, and its BSSID must be in the latest nearby scan.
        if (!mActivity.isActivityShow() || !mActivity.isDeviceListTab()) {
            return;
        }
        
        Device connDev = null;
        if(NetworkUtils.isConnecting()
                || devMgr == null){
            return;
        }
        Device curConDev = devMgr.getCurConnectDev();
        if(!GlobalConfig.isCarVersion() && GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_DOD && curConDev != null && curConDev.isConnected
                && !curConDev.model.equals("BelteTix X720")){
            return;
        }
        for(Device dev : devList){
            if(dev != null && dev.isLastLogin){
                connDev = dev;
                break;
            }
        }
        if (connDev == null) {
            return;
        }
        if(!connDev.isNeedAutoReConn){
            stopConnDevTask();
            return;
        }
        if(!GlobalConfig.isCarVersion() && GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_DOD && !connDev.model.equals("BelteTix X720")){
            return;
        }
        boolean isNearBy = false;
        List<WifiHandler.VWifi> nearbyWifis = networkMgr.wifiHandler.getNearbyWifis();
        for (WifiHandler.VWifi nearbyWifi : nearbyWifis) {
            if (connDev.bssid.equals(nearbyWifi.BSSID)) {
                isNearBy = true;
                break;
            }
        }
        if (!isNearBy) {
            return;
        }
        // Only the car build goes on to connect. It passes no surface and forced sending off to
        // ConfirmCallBack, which in that build opens full-screen play on success.
        connDev.loginLevel = 0;
        if(GlobalConfig.isCarVersion()){
            ConfirmCallBack callBack = new ConfirmCallBack(connDev, null,false);
            NetworkUtils.doNetworkActivate(mActivity, connDev, callBack, false,true);
        }
    }

    private boolean isLoadingVideo = false;
    private boolean isAutoPalyWhenViewRefresh = false;
    /**
     * Both overloads are synchronized on the fragment. isLoadingVideo is the guard shared with
     * playDevice and the reinit handler, and ConfirmCallBack clears it when a connect attempt
     * ends.
     */
    private synchronized void intoPlayView(final Device dev, final SurfaceView surfaceView) {
        intoPlayView(dev, surfaceView, false, true);
    }

    final synchronized void intoPlayView(final Device dev, final SurfaceView surfaceView, final boolean isClickPlayBtn, final boolean isForceSendLive) {
        LogcatUtils.printStack(TAG, "intoPlayView (dev==null):" + (dev == null) + " (surfaceView==null):" + (surfaceView == null) + " isClickPlayBtn:" + isClickPlayBtn + " isForceSendLive:" + isForceSendLive);
        if (dev == null) {
            VLog.v(TAG, "dev == null");
            return;
        }
        if(isLoadingVideo){
            return;
        }
        isLoadingVideo = true;
    }
    
    /**
     * Hides the switch spinner in every cached row of the playing device, including recycled rows
     * bound to it.
     */
    public void hideSwitchWaitView() {
        for (ViewHolder holder : devAdapter.cacheViews) {
            if(curPlayDev != null && curPlayDev.equals(holder.dev)){
                holder.switchWaitView.setVisibility(View.GONE);
            }
        }
    }
    
    private void intoShareView(final Device dev){
        DlgCallBack callBack = new DlgCallBack() {
            @Override
            public boolean numCallBack(Object obj,boolean isUserClickForLiveView) {
                VToast.makeShort("intoShareView "+dev.ssid);
                return false;
            }
        };
        // The network is activated for the device's current connected sub-device, not the row
        // device itself.
        NetworkUtils.doNetworkActivate(mActivity, dev.getCurConnectDev(), callBack, true);
    }
    
    /**
     * Result handler for a network activation request. It either starts live playback or recovers
     * from failure. It keeps the target device, an optional surface, and whether the live-switch
     * request must be retried.
     */
    private class ConfirmCallBack implements DlgCallBack {
        private Device dev;
        private SurfaceView surfaceView;
        private boolean isForceSendLive;

        public ConfirmCallBack(Device dev, SurfaceView surfaceView,boolean isForceSendLive) {
            this.dev = dev;
            this.surfaceView = surfaceView;
            this.isForceSendLive = isForceSendLive;
        }
        
        /**
         * Puts the row back to its cover and stops the player. Returns false only when it started
         * a new attempt on the associated child, so the caller shows no failure toast.
         */
        boolean handleConnectFailure(int numValue,boolean isClickPlay) {
            hideSwitchWaitView();
            for (ViewHolder holder : devAdapter.cacheViews) {
                if(dev.equals(holder.dev)){
                    holder.coverImg.setVisibility(View.VISIBLE);
                }
            }
            mpLib.stop();
            // wrong password
            if (numValue == 65794) {
                Intent intent = new Intent(mActivity, PwdInputActivity.class);
                intent.putExtra("extra_uuid", dev.devUuid);
                intent.putExtra("extra_bssid", dev.bssid);
                intent.putExtra("key_into_view", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if(isClickPlay && dev.isAssociated() && !dev.associationdevList.isEmpty()){
                // try the associated camera if it is nearby
                Device childDev = dev.getSlaveDev();
                // The child counts as nearby when its BSSID or SSID appears in the last scan. It
                // is then given the default IP, its command transport is rebuilt, and it becomes
                // the operating device of both itself and the parent before a forced connect is
                // tried. If it is not found, a new scan is started.
                boolean flag = false;
                List<WifiHandler.VWifi> wifiList = networkMgr.wifiHandler.getNearbyWifis();
                for (WifiHandler.VWifi vWifi : wifiList) {
                    if(vWifi.BSSID.equals(childDev.bssid) || vWifi.SSID.equals(childDev.ssid)){
                        flag = true;
                        break;
                    }
                }
                if(flag){
                    childDev.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
                    try {
                        childDev.reInitTransportLayout(Device.CMD_TP);
                    } catch (TransportUnInitiallizedException e) {
                        e.printStackTrace();
                    }
                    dev.setCurOprDev(childDev);
                    childDev.setCurOprDev(childDev);
                    ConfirmCallBack callBack = new ConfirmCallBack(childDev, surfaceView,true);
                    NetworkUtils.doNetworkActivate(mActivity, childDev, callBack, false,true);
                    return false;
                }
                networkMgr.wifiHandler.startScan();
                return true;
            }
            return true;
        }
        
        void startLivePlayback(final boolean isClickPlay){
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    // The live switch request runs off the UI thread. With isForceSendLive, one
                    // failed request is retried after 500 ms.
                    boolean b = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), 1, "");
                    if(!b && isForceSendLive){
                        TimeUtils.sleep(500);
                        b = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), 1,"");
                    }
                    return b;
                }
                
                @Override
                protected void onPostExecute(Boolean result) {
                    try {
                        mpLib.stop();
                        // Without forced sending, playback is set up even when the switch request
                        // failed. The surface is taken from the row of this device that is
                        // attached to the list, falling back to the one given at construction. The
                        // stream address and port come from the operating device, which may be the
                        // associated child.
                        if (result || !isForceSendLive) {
                            for(ViewHolder holder : devAdapter.cacheViews){
                                if (holder.dev == dev && holder.rootView.getParent() != null) {
                                    surfaceView = holder.surfaceView;
                                    break;
                                }
                            }
                            mpLib.setCurAspectRatio(2);
                            if (surfaceView != null) {
                                mpLib.updateSurfaceView(surfaceView);
                            }
                            mpLib.init();
                            mpLib.setAvDataPort(dev.getCurOprDev().avDataPort);
                            mpLib.setMediaPath(dev.getCurOprDev().ipAddrStr, 0);
                            curPlayDev = dev.isAssociaChildSelf() ? dev.getParentDev() : dev;
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }finally{
                        // Runs whatever the result or error: clears the loading guard, hides the
                        // spinner and redraws, so covers and surfaces match the new player state.
                        isLoadingVideo = false;
                        hideSwitchWaitView();
                        devAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        
        @Override
        public boolean numCallBack(Object object,boolean isClickPlay) {
            // When the fragment is no longer visible, the loading guard is cleared and nothing
            // else is done.
            if(!isVisible()){
                isLoadingVideo = false;
                return true;
            }
            int numValue = (Integer) object;
            if (numValue == 0) {
                // Success value 0: the car build opens full-screen play for the first listed
                // device instead of playing in the row.
                if (GlobalConfig.isCarVersion()) {
                    ((AbsActionbarActivity)activity).onMsg(UiMsgId.UI_SKIP_FULL_SCREEN_PLAY, devList.get(0));
                } else {
                    startLivePlayback(isClickPlay);
                }
            } else {
                boolean failed;
                try {
                    failed = handleConnectFailure(numValue,isClickPlay);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    return true;
                }finally{
                    // The guard is cleared even when failure handling throws, so the next play
                    // attempt is not blocked.
                    isLoadingVideo = false;
                }
                if(failed && isClickPlay){
                    VToast.makeShort(R.string.device_network_conncet_failed);
                }
            }
            return true;
        }
    }
    
    private void playDevice(ViewHolder holder){
        // A second tap while a load is in progress is ignored. loginLevel is reset before the
        // forced, user-started play request.
        if(isLoadingVideo)
            return;
        Device dev =  holder.dev;
        if (!dev.isLegal) {
            VToast.makeLong(R.string.device_msg_login_illegal);
            return;
        }
        dev.loginLevel = 0;
        intoPlayView(dev, holder.surfaceView,true,true);
    }
    
    private void downImage(Device dev) {
        Device slaveDev = null;
        // Only a parent device has a first associated child to manage. Nothing happens unless the
        // device or its slave is connected. The device's own transfer follows isAutoDown, and
        // starting one also activates the camera network when the phone is not on it. The child's
        // transfer follows its own flag only when the child itself is connected.
        if (dev.isAssociaParentSelf()) {
            slaveDev = dev.associationdevList.get(0);
        }
        if (dev.isConnected || (dev.getSlaveDev() != null && dev.getSlaveDev().isConnected)) {
            if (dev.isAutoDown) {
                downMgr.start(dev);
                if(!networkMgr.isCameraWifiConnected(dev)){
                    NetworkUtils.doNetworkActivate(mActivity, dev, null, true);
                }
            } else {
                downMgr.stop(dev);
            }
            if (slaveDev != null && slaveDev.isConnected) {
                VLog.d(TAG, "after set childDev.isAutoDown:"+ slaveDev.isAutoDown);
                if (slaveDev.isAutoDown) {
                    downMgr.start(slaveDev);
                } else {
                    downMgr.stop(slaveDev);
                }
            }
        }
    }
    
    private FileDownloadListener fileDownListener;
    
    private AdapterView.OnItemClickListener albumItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The grid's tag is the row device, set in getView. A visible "more" tile opens the
            // full album for that device's album id.
            AlbumThumbActivity.Holder holder = (AlbumThumbActivity.Holder) view.getTag();
            Device dev = (Device) parent.getTag();
            
            if (holder.moreLay.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                int fileListKey;
                fileListKey = VAlbum.getIdByDevice(dev);
                intent.putExtra("title_key", resMgr.getAlbumNameById(fileListKey));
                intent.putExtra("file_list_key", fileListKey);
                intent.putExtra("is_from_camerasfragment", true);
                intent.setClass(mActivity, AlbumThumbActivity.class);
                mActivity.startActivity(intent);
            }
            else {
                // Downloaded files open the pager over only the downloaded images. curPage counts
                // downloaded files before the tapped one. For example, files A(done), B, C(done),
                // D(done) with D tapped give the list A, C, D and page 2.
                if (holder.file.isDownFinish) {
                    ArrayList<VBaseFile> fileList = resMgr.getImagesByDevice(dev);
                    ArrayList<String> imgLocalUrlList = new ArrayList<String>();
                    int curPage = 0;
                    boolean isCur = false;
                    for (VBaseFile file : fileList) {
                        if(file.isDownFinish){
                            imgLocalUrlList.add(file.localUrl);
                            if(!isCur){
                                if(holder.file.localUrl.equals(file.localUrl)){
                                    isCur = true;
                                } else {
                                    curPage++;
                                }
                            }
                        }
                    }
                    Intent intent = new Intent(mActivity, ImagePagerActivity.class);
                    intent.putExtra("imgs_extr",
                            imgLocalUrlList.toArray(new String[imgLocalUrlList.size()]));
                    intent.putExtra("img_pos", curPage );
                    startActivityForResult(intent, 0);
                }
                else {
                    if(!dev.isConnected && (dev.getSlaveDev() == null || !dev.getSlaveDev().isConnected)){
                        VToast.makeShort(R.string.comm_msg_device_connect);
                        return;
                    }
                    // Tapping a file that is not downloaded toggles its download, but only when
                    // the device or its slave is connected. Progress 0 marks it queued and -1
                    // clears it.
                    holder.file.isCheck = !holder.file.isCheck;
                    ArrayList<VBaseFile> imgFileList = new ArrayList<>();
                    imgFileList.add(holder.file);
                    if (holder.file.isCheck) {
                        downMgr.download(imgFileList);
                        holder.progress.setProgress(0);
                        if(!networkMgr.isCameraWifiConnected(dev)){
                            NetworkUtils.doNetworkActivate(mActivity, dev, null, true);
                        }
                    }
                    else {
                        downMgr.canel(imgFileList);
                        holder.progress.setProgress(-1);
                    }
                }
            }
        }
    };
    
    /**
     * Thumbnail adapter for one row. It shares that row's fileList, where the last entry is a
     * placeholder "more" image added by notifyDataSetChanged(ViewHolder). Every holder it inflates
     * goes into cacheViews for the download handlers.
     */
    public class FileThumbAdapter extends BaseAdapter {
        public ViewHolder viewHolder;
        private VImage moreImg = new VImage();
        private HashSet<AlbumThumbActivity.Holder> cacheViews = new HashSet<AlbumThumbActivity.Holder>();
        
        public FileThumbAdapter(ViewHolder holder){
            viewHolder = holder;
        }
        @Override
        public int getCount() {
            // Counts the "more" placeholder too, so four images give five cells.
            return viewHolder.fileList.size();
        }

        @Override
        public Object getItem(int position) {
            List<VBaseFile> fileList = viewHolder.fileList;
            if(position < fileList.size() && position >= 0)
                return fileList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AlbumThumbActivity.Holder holder = null;
            if (convertView == null) {
                holder = new AlbumThumbActivity.Holder(itemTaskGroupName);
                cacheViews.add(holder);
                view = View.inflate(mActivity, R.layout.album_griditem_file_layout, null);
                holder.moreLay = (TextView) view.findViewById(R.id.more_lay);
                holder.albumLay = view.findViewById(R.id.album_lay);    
                
                holder.fileCoverImg = (ImageView) view.findViewById(R.id.file_cover_img);
                holder.fileFaveImg = (ImageView) view.findViewById(R.id.fave_tag_img);
                holder.fileSelectImg = (ImageView) view.findViewById(R.id.select_tag_img);
                holder.indVideoImg = (ImageView) view.findViewById(R.id.video_tag_img);
                holder.videoDurationTv = (TextView) view.findViewById(R.id.video_durationg_txt);
                
                holder.progress = (SimpleDownProgress) view.findViewById(R.id.down_progress);
                view.setTag(holder);
            } else {
                holder = (AlbumThumbActivity.Holder) view.getTag();
            }
            
            Object obj = getItem(position);
            if(obj == null)
                return view;
            VBaseFile vBaseFile = (VBaseFile)obj;
        
            ViewGroup.LayoutParams params = holder.fileCoverImg.getLayoutParams();
            params.height = itemHeight;
            holder.fileCoverImg.setLayoutParams(params);
            holder.position = position;
            holder.file = vBaseFile;
            holder.fileCoverImg.setTag(position);
            
            // The last cell is always drawn as the "more" tile, whatever file is in that slot.
            if (position == getCount()-1) {
                params = holder.moreLay.getLayoutParams();
                params.height = itemHeight;
                holder.moreLay.setLayoutParams(params);
                
                holder.moreLay.setVisibility(View.VISIBLE);
                holder.albumLay.setVisibility(View.GONE);
            } 
            else {
                holder.moreLay.setVisibility(View.GONE);
                holder.albumLay.setVisibility(View.VISIBLE);
                holder.fileSelectImg.setVisibility(View.GONE);
                
                params = holder.progress.getLayoutParams();
                params.height = itemHeight;
                holder.progress.setLayoutParams(params);
                // Progress shows 100 when downloaded, the live percentage or 0 when queued, and -1
                // otherwise. The condition also stores the queued state in isCheck.
                if(vBaseFile.isDownFinish){
                    holder.progress.setProgress(100);
                }else if((vBaseFile.isCheck = downMgr.isOnDownList(vBaseFile))){
                    FileLoadInfo info = downMgr.getFileLoadInfo(vBaseFile);
                    if(info != null){
                        holder.progress.setProgress(info.getProgress());
                    }
                    else{
                        holder.progress.setProgress(0);
                    }
                }
                else{
                    holder.progress.setProgress(-1);
                }
                
                if(vBaseFile.isFave)
                    holder.fileFaveImg.setVisibility(View.VISIBLE);  // 显示五角星标签
                else
                    holder.fileFaveImg.setVisibility(View.GONE);
                // Cover and duration loads run through the holder's tasks in the shared task
                // group, so onDestroy cancels any still pending.
                holder.fileCoverTask.start(vBaseFile);
                if (vBaseFile.isVideoFile()){
                    holder.indVideoImg.setVisibility(View.VISIBLE); // 显示视频标签
                    holder.videoDurationTv.setVisibility(View.VISIBLE);
                    holder.videoDurationTask.start((VVideo)vBaseFile);
                }
                else{
                    holder.indVideoImg.setVisibility(View.GONE);
                    holder.videoDurationTv.setVisibility(View.GONE);
                }
            }        
            return view;
        }

        public void notifyDataSetChanged(ViewHolder holder){
            // Removes any earlier placeholder before adding one, so repeated rebinding never
            // stacks them. The tile is added when there are images or videos. For example, zero
            // images and some videos give a list with only the "more" tile. The empty view shows
            // only when nothing, not even the tile, is in the list.
            this.notifyDataSetInvalidated();
            viewHolder = holder;
            viewHolder.fileList.remove(moreImg);
            if(!viewHolder.fileList.isEmpty() || !viewHolder.isVideosEmpty){
                viewHolder.fileList.add(moreImg);
            }
            this.notifyDataSetChanged();
            viewHolder.emptyView.setVisibility(viewHolder.fileList.isEmpty() ? View.VISIBLE : View.GONE);
        }
        
        /**
         * Matches by local path and updates every entry with that path, not just the first.
         */
        public void setFileDownFinishLocalUrl(String localUrl){
            for (VBaseFile file : viewHolder.fileList) {
                if(localUrl.equals(file.localUrl)){
                    file.isCheck = false;
                    file.isDownFinish = true;
                }
            }
        }
    }
    
    private View.OnLongClickListener itemLongClickListener  = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick( View v) {
            final ViewHolder holder = (ViewHolder)v.getTag();
            String[] items = getRes().getStringArray(R.array.face_cover_way_item);
            String title = getStrings(R.string.device_title_set_cover_dlg);
            // The key uses the same "cover_" plus BSSID form that the
            // PHONE_NEW_COVER_PICTURE_GENERATE branch in msgArrival parses. The image is cropped
            // to the cover's current size.
            final String key = "cover_" + holder.dev.bssid;
            String tempPath = StorageMgr.CACHE_PATH_COVER+"device_"+FileUtils.forceTrimFileName(holder.dev.bssid)+".jpg";
            final VFaceImageInfo info = new VFaceImageInfo(key, tempPath,  holder.coverImg.getWidth(), holder.coverImg.getHeight(), 0);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 deletes the cover file and clears the path in memory and in the
                    // DAO. Choices 1 and 2 ask the activity to pick an album or camera image,
                    // which returns through the cover message.
                    switch (which) {
                        case 0:
                            FileUtils.deleteFile(holder.dev.coverImgPath);
                            holder.dev.coverImgPath = "";
                            devMgr.devDao.updateCoverPathByBssid(holder.dev.bssid, "");
                            devAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            mActivity.startAlbumIntent(info);
                            break;
                        case 2:
                            mActivity.startCameraIntent(info);
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(title);
            builder.setItems(items, onClickListener);
            builder.show();
            return false;
        }
    };
    
    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            switch (v.getId()) {
            case R.id.full_screen_btn:
                ((AbsActionbarActivity)activity).onMsg(UiMsgId.UI_SKIP_FULL_SCREEN_PLAY, holder.dev);
                break;
            case R.id.share_btn_img:
                intoShareView(holder.dev);
                break;
            case R.id.setting_btn_img:
                ((AbsActionbarActivity)activity).onMsg(UiMsgId.UI_SKIP_DEVICE_SETTING, holder.dev);
                break;
            case R.id.delete_btn_img:
                deleteDevView(holder.dev);
                break;
            case R.id.play_btn_img:
                playDevice(holder);
                break;
            case R.id.btn_switch_camera:
                switchDoubleDevPlay(holder);
                break;
            case R.id.expand_btn_img:
                // Clicking the expanded row collapses it; clicking another row moves the expansion
                // there.
                expandDev = holder.dev.equals(expandDev)?null:holder.dev;
                devAdapter.notifyDataSetChanged();
                break;
            case R.id.deivce_info_tab:
                // The tab handlers change the views directly instead of redrawing, and store the
                // choice in dev.tabId, so later binds of the row keep it.
                if(holder.dev.tabId != 0){
                    holder.dev.tabId = 0;
                    holder.deviceInfoTabContent.setVisibility(View.VISIBLE);
                    holder.deviceInfoTabText.setTextColor(colorTheme);
                    holder.deviceInfoTabUnderline.setVisibility(View.VISIBLE);
                    holder.downStatusLay.setVisibility(View.GONE);
                    holder.albumInfoTabText.setTextColor(colorBlack);
                    holder.albumInfoTabUnderline.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.album_info_tab:
                if(holder.dev.tabId != 1){
                    holder.dev.tabId = 1;
                    holder.deviceInfoTabContent.setVisibility(View.GONE);
                    holder.deviceInfoTabText.setTextColor(colorBlack);
                    holder.deviceInfoTabUnderline.setVisibility(View.INVISIBLE);
                    holder.downStatusLay.setVisibility(View.VISIBLE);
                    holder.albumInfoTabText.setTextColor(colorTheme);
                    holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }
        }
    };
    private void switchDoubleDevPlay(final ViewHolder holder){
        // Switching needs both support on the device and an active stream. The wait view shown
        // here is hidden by uiHandler when the player reports its next event.
        if(holder.dev.isSupportSwitch()){
            if(curPlayDev != null){
                holder.switchWaitView.setVisibility(View.VISIBLE);
                holder.dev.getCurOprDev().associatDevSwitchDev();
            }
        }
        else{
            VToast.makeLong(R.string.double_camera_not_support_switch);
        }
    }
    
    /**
     * Holds the views of one device row. dev and position are rebound on every getView, so a
     * holder found in cacheViews tells which device it shows right now. The fragment's handlers
     * match holders by dev, not by position.
     */
    static class ViewHolder {
        public  int position;
        public View rootView;
        public FrameLayout frameLay;
        public LinearLayout surfaceLay;
        public View switchWaitView;
        public SurfaceView surfaceView;
        public RelativeLayout coverImg;
        public ImageView playBtn,fullPlayBtn,cameraLinkImg,btnSwitchCamera;
        TextView deviceNameText;
        public TextView gpsStateText,
        sdCardName1,sdCardName2;
        
        public ImageView tabDividerLine,shareBtn,downBtn,deleteBtn,
        settingBtn,expandBtn,divider1,divider2;
        public View expandLay,paddingBottomLay,paddingTopLay;
        public View sdCardLy1,sdCardLy2;
        public GridView gridView;

        public FileThumbAdapter fileAdapter;
        public ProgressBar downStatus;
        public TextView downNumText;
        public View emptyView;
        public List<VBaseFile> fileList;
        public VDriveDialView driveDial;
        
        public View albumInfoTab, deviceInfoTab;
        public View deviceInfoTabContent;
        public View downStatusLay;
        public TextView deviceInfoTabText, albumInfoTabText;
        public ImageView deviceInfoTabUnderline, albumInfoTabUnderline;
        public View cameraNotFoundTipLy;
        
        public Device dev;
        public boolean isVideosEmpty = false;
    }

    @Override
    public void updateData(Object data) {
        super.updateData(data);
        // Sets the flag that lets the next bind of a reachable row start playback once.
        isAutoPalyWhenViewRefresh = true;
        updateLinkTipViewVisibility();
    }
    
    @Override
    public void tabFragmentAppear(boolean fragmentAppear) {
        // Showing the tab refreshes the list, registers the download listener, and resumes the
        // stream when the phone is on the current device's camera Wi-Fi. Hiding it does the
        // reverse, as onPause does.
        if (fragmentAppear && isVisible()) {
            refreshDeviceList();
            downMgr.registerListener(fileDownListener);
            if(networkMgr.isCameraWifiConnected(devMgr.getCurConnectDev())){
                playerDidVisable();
            }
            updateLinkTipViewVisibility();
            hideSwitchWaitView();
        } else {
            downMgr.unRegisterListener(fileDownListener);
            playerDidDisapper();
        }
    }
    
    public void refreshDeviceList() {
        // Notes whether rows existed before reloading. The current expansion is kept only in that
        // case; on a first fill the first device is expanded, or none when the list is empty.
        devAdapter.notifyDataSetInvalidated();
        boolean hasData = !devList.isEmpty();
        devList.clear();
        devList.addAll(devMgr.getDevs());
        expandDev = hasData? expandDev : (devList.isEmpty()?null:devList.get(0));
        updateCarDevOnlineStatus(false);
        doSortDevices(devList);
        devAdapter.notifyDataSetChanged(true);
        updateLinkTipViewVisibility();
    }

    public void updateCarDevOnlineStatus(boolean needSort) {
        // Car-side online state comes from the last scan only. A device is online when its BSSID
        // is among the nearby networks. IP cameras and associated children keep their own state.
        // For example, with BSSIDs A and B listed and only A seen nearby, only A is online.
        devAdapter.notifyDataSetInvalidated();
        // 车机补充设置设备在线状态
        List<WifiHandler.VWifi> wifis = networkMgr.wifiHandler.getNearbyWifis();
        for (Device device : devList) {
            if (device.devType == Device.DEV_TYPE_IPCAM || device.getParentDev() != null) {
                continue;
            }
            device.isOnLine = false;
            for (WifiHandler.VWifi wifi : wifis) {
                if (device.bssid.equals(wifi.BSSID)) {
                    device.isOnLine = true;
                    break;
                }
            }
        }
        if (needSort) {
            doSortDevices(devList);
            doSortDevices(showDevList);
        }
        devAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOptionsMenuShow(Menu menu, boolean setVisible) {
        if (menu == null)
            return;
        this.menu = menu;
        // In the road-eyes build the add item hides while no device is shown. The menu is saved
        // for the call made after a deletion.
        if(GlobalConfig.isRoadEyesVersion() && showDevList.size() == 0){
            setVisible = false;
        }
        menu.findItem(R.id.action_add_camera).setVisible(setVisible);
    }

    @Override
    public void onRefresh() {
        // A pull starts a Wi-Fi scan and ends the spinner at once. Results arrive later as a
        // nearby-Wi-Fi message that refreshes online states.
        networkMgr.wifiHandler.startScan();
        swipeLayout.setRefreshing(false);
    }
    

}
