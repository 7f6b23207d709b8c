/*
 * Shows the user's saved cameras as a pull-to-refresh list. Each row can hold a live preview,
 * album thumbnails, a drive-info tab, a SIM-device tab, and SD-card and battery warnings. Messages
 * from the device, VOD, phone, resource, track, config and alarm services come in through
 * msgArrival and are mostly reposted to the UI thread, where they rebuild devList and showDevList
 * or redraw the adapters. Preview goes through intoPlayView, which sets isLoadingVideo, activates
 * the camera network and hands the result to ConfirmCallBack; that callback either starts live
 * play on the shared mpLib or handles the failure. Download events reach the thumbnail holders
 * through uiHandler. Remote viewing runs a chain of login, SIM, authority and traffic checks
 * before opening a remote screen.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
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
import com.bririrex.app.sdk.bz.devmgr.DevSmsFactory;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.VFaceImageInfo;
import com.bririrex.app.sdk.bz.phone.model.VScreenLockInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.bz.vod.model.DevUserAuthorityModel;
import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.bz.vod.service.VodService;
import com.bririrex.app.sdk.common.VCallBack;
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
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.iovudp.IOVWifiUtils;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AlbumThumbActivity;
import com.bririrex.app.ui.activity.AlbumThumbActivity2New;
import com.bririrex.app.ui.activity.ImagePagerActivity;
import com.bririrex.app.ui.activity.LogonActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.PwdInputActivity;
import com.bririrex.app.ui.activity.RemoteLiveQiniuPlayerActivity;
import com.bririrex.app.ui.activity.RemoteLocationActivity;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.task.ConnectDeviceAsyncTask;
import com.bririrex.app.ui.third.roadeyes.activity.AddDeviceIntroActivityRE;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.TestLog;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.G4DevListMoreInfoView;
import com.bririrex.app.ui.widget.VDriveDialView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.FlowRemindDialog;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.ShareCameraDialog;
import com.bririrex.app.ui.widget.dialog.VDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.progresswheel.SimpleDownProgress;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

/**
 * Acts as a bus observer for the msgArrival topics, a device-state listener for connected and
 * disconnected, and the pull-to-refresh listener for onRefresh.
 */
public class CamerasFragment extends AbsTabFragment implements IMsgObserver, IDeviceStateListener,
        SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "CamerasFragment";

    /**
     * Period in milliseconds of the reconnect timer built in startConnDevTask. Each tick adds it
     * to sumTime, so the two-minute check is reached on the 12th tick (12 × 10000 = 120000). The
     * pause inside a tick is a third of it, about 3333 ms.
     */
    private static final long TASK_TIMER_PERIOD = 10000;
    /**
     * uiHandler's what codes for the four download events; the anonymous FileDownloadListener
     * posts each event under one of these codes with the FileLoadInfo as obj.
     */
    public static final int DOWN_PROGRESS = 1;
    public static final int DOWN_CANCEL = 2;
    public static final int DOWN_ERROR = 3;
    public static final int DOWN_FINISH = 4;
    public static final int LIST_DATA_CHANGE = 5;
    /**
     * Tick of the share-duration timer in milliseconds. Each tick adds exactly this amount to the
     * share duration, so 60 ticks add 60000.
     */
    public static final int SHARE_TIME_PERIOD = 1000;

    /**
     * Delayed uiHandler message that reattaches the play row's SurfaceView and restarts preview.
     * It is sent 20 ms after a one-shot DataSetObserver sees the adapter change, so the rebuilt
     * rows exist first.
     */
    public static final int PLAY_VIEW_REINIT = 10;
    /**
     * Delayed uiHandler message, sent 100 ms after a connected row is bound or a player event with
     * what 0 arrives. It re-points the player at whichever SurfaceView now shows curPlayDev.
     */
    public static final int PLAY_SURFACE_REINIT = 20;

    private static final long TIMER_LIVE_TIMEOUT = 120000;

    /**
     * Static, so every instance of this fragment shares the same flags. onResume sets
     * isOnresumePlay when the tab is visible, and doPlayTask sets isUserClickPlayBtn when it has
     * to connect before playing.
     */
    public static boolean isOnresumePlay = false;
    public static boolean isUserClickPlayBtn = false;
    /**
     * Theme and black text colours, read once in onCreateView. The selected tab's label gets
     * colorTheme and the other tab labels get colorBlack.
     */
    private int colorTheme;
    private int colorBlack;

    /**
     * The hosting activity cast to MainActivity in onCreateView. Visibility checks, dialogs and
     * intents go through it.
     */
    MainActivity mActivity;

    DeviceService devMgr;
    private LocalResService resMgr;
    private DownloadMgr downMgr;
    private FileDownloadListener fileDownListener;
    /**
     * devList holds references copied from devMgr.getDevs() and is the list that gets sorted and
     * scanned. showDevList is the filtered subset the adapter draws, and only
     * notifyDataSetChanged(true) rebuilds it.
     */
    List<Device> devList;
    private List<Device> showDevList = new ArrayList<Device>();
    DeviceListAdapter devAdapter;
    private SwipeRefreshLayout swipeLayout;
    private ListView devsListView;
    /**
     * The one row whose expandLay is open; null means every row is collapsed. It is chosen by
     * getFirstShowInlist only when the list was empty before a refresh, so a user's expand or
     * collapse survives later refreshes.
     */
    private Device expandDev;

    /**
     * Cloud and VOD service; it supplies share state, remote line state, authority records and the
     * remote live controls used by the remote-link chain.
     */
    VodService vodService;

    /**
     * The single player shared by all rows. It is created with no surface, and startLivePlay gives
     * it the current row's SurfaceView through updateSurfaceView.
     */
    private AbsMediaPlayerLib mpLib;
    /**
     * Device whose preview is bound to mpLib. connected and startLivePlay set it, and disconnected
     * and deleteAllDevView clear it. Row code matches it by reference (==) in several places, so
     * it must be the same object that sits in devList.
     */
    Device curPlayDev;
    /**
     * isFirstUsed makes the next onResume ask for one reconnect attempt. isNeedPlay is set when
     * the preview is stopped for hiding, and playerDidVisable consumes it to restart the preview.
     */
    private boolean isFirstUsed = false;
    private boolean isNeedPlay = false;
    private ShareCameraDialog shareDlg;
    private FlowRemindDialog flowRemindDialog;

    Menu menu;
    private int itemHeight = 0;

    private static VTimer vtimer;
    /**
     * True from intoPlayView until ConfirmCallBack fails or startLivePlay's doPost finishes. While
     * it is true, intoPlayView and playDevice refuse new requests with a "connecting" toast, and
     * the PLAY_SURFACE_REINIT rebind is skipped.
     */
    private boolean isLoadingVideo = false;
    /**
     * Armed by updateData. The next bind of a connected row, while the player is neither preparing
     * nor playing, clears it and starts the preview. While it is set, connected() also forces a
     * redraw.
     */
    private boolean isAutoPalyWhenViewRefresh = false;
    /**
     * Once the user taps a tip banner its flag stays true, and updateLinkTipViewVisibility keeps
     * that banner hidden for the rest of this fragment's life.
     */
    private boolean isUserClickLinkTipView = false;
    private boolean isUserClickSimEnableTipView = false;
    /**
     * Non-null only while the reconnect timer runs. The timer task reads it mid-tick, so
     * stopConnDevTask nulling it makes the rest of a running tick skip its work.
     */
    private VTimer taskTimer;
    /**
     * Timer that adds share time once per second. startShareTimeCounter always cancels the old
     * timer before creating a new one, so at most one of these is live.
     */
    private VTimer shareTimeCountTimer;
    /**
     * Three tip banners at the top of the list, looked up in initView. updateLinkTipViewVisibility
     * shows or hides them and initListener wires their clicks.
     */
    private View doubleCamerasLinkTipView;
    private View devSimNedEnableTipView;
    private View g4DevNedAuthorityTipView;
    private TextView nedAuthorityTv;
    /**
     * Wall-clock time of the last MediaPlayerEncounteredError event that reached uiHandler.
     */
    long mediaPlayerEncounteredErrorTime = 0;
    /**
     * Optional hook, called once with null at the end of onCreateView after every view and
     * listener is in place.
     */
    private VCallBack callBack;
    private LayoutInflater mInflater;
    private View guideView;
    /**
     * Guide overlay state. doForceHideGuideView clears the flag and hides guideView, and it acts
     * only for the row at position 0.
     */
    private boolean isShowingGuideView;
    /**
     * Waiting dialog reused across remote-link attempts. It is created on first use and later only
     * has its text updated.
     */
    private WaitingDialog waitDlg;
    private View rootView;
    private View fullPlayView;

    /**
     * Handler tied to this fragment. It receives download events, delayed surface rebinds and,
     * because onCreateView adds it to the player EventHandler, player events too. Cases that
     * return stop there; cases that break fall through to the log and hideSwitchWaitView at the
     * end.
     */
    @SuppressLint("HandlerLeak")
    public WeakHandler<CamerasFragment> uiHandler = new WeakHandler<CamerasFragment>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_PROGRESS:
                    onDownProgress((FileLoadInfo) msg.obj);
                    return;
                case DOWN_CANCEL:
                    onDownCancel((FileLoadInfo) msg.obj);
                    return;
                case DOWN_ERROR:
                    onDownError((FileLoadInfo) msg.obj);
                    return;
                case DOWN_FINISH:
                    onDownFinish((FileLoadInfo) msg.obj);
                    return;
                case PLAY_VIEW_REINIT: {
                    // getPlayHolder also detaches the SurfaceView from every other row, so only
                    // the play row keeps a surface. The surface is then re-added before
                    // intoPlayView runs.
                    ViewHolder holder = getPlayHolder();
                    if (holder != null && holder.surfaceLay.indexOfChild(holder.surfaceView) == -1) {
                        holder.surfaceLay.addView(holder.surfaceView);
                    }
                    if (holder != null && mActivity.isActivityShow() && visible) {
                        VLog.v("intoPlayView", "intoPlayView todo");
                        intoPlayView(holder.dev, holder.surfaceView);
                    }
                    return;
                }
                case PLAY_SURFACE_REINIT: {
                    // Runs only when no load is pending and the phone is on the playing camera's
                    // Wi-Fi. It takes the row for curPlayDev whose rootView still has a parent,
                    // because a recycled holder can still carry the device while it is off screen.
                    if (!isLoadingVideo && curPlayDev != null && netMgr.isCameraWifiConnected(curPlayDev)) {
                        ViewHolder holder = null;
                        for (ViewHolder item : devAdapter.cacheViews) {
                            if (item.dev == curPlayDev && item.rootView.getParent() != null) {
                                holder = item;
                                break;
                            }
                        }
                        // 播放中的 surfaceView 已更换时重新绑定
                        if (holder != null && mpLib != null && mpLib.mSurfaceView != holder.surfaceView) {
                            // Rebinds without the click flag and without forcing a second live
                            // request, since the stream is already running and only its surface
                            // has moved.
                            intoPlayView(curPlayDev, holder.surfaceView, false, false);
                        }
                    }
                    return;
                }
                // A message with what 0 drops any pending PLAY_SURFACE_REINIT and schedules a
                // fresh one 100 ms later, so a burst of these produces a single rebind. It then
                // falls through to hide the switch spinner.
                case 0:
                    uiHandler.removeMessages(PLAY_SURFACE_REINIT);
                    uiHandler.sendEmptyMessageDelayed(PLAY_SURFACE_REINIT, 100);
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    // The error time is recorded, and control falls through to hideSwitchWaitView
                    // so the switch spinner does not stay on after a failure.
                    mediaPlayerEncounteredErrorTime = System.currentTimeMillis();
                    break;
                default:
                    // Unknown what codes return early, so they neither log nor touch the spinner.
                    return;
            }
            VLog.v(TAG, "msg.what = " + msg.what);
            hideSwitchWaitView();
        }
    };

    private void initDownloadListener() {
        // Each callback forwards its FileLoadInfo to uiHandler, so every view update happens
        // inside the handler. onStart posts nothing.
        fileDownListener = new FileDownloadListener() {

            @Override
            public void onCanceled(FileLoadInfo fileDownInfo) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, fileDownInfo));
            }

            @Override
            public void onDownError(FileLoadInfo fileDownInfo) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, fileDownInfo));
            }

            @Override
            public void onFinish(FileLoadInfo fileDownInfo) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, fileDownInfo));
            }

            @Override
            public void onDownloadSizeChanged(FileLoadInfo fileDownInfo) {
                uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, fileDownInfo));
            }

            @Override
            public void onStart(FileLoadInfo fileDownInfo) {
            }
        };
    }

    private void onDownCancel(FileLoadInfo info) {
        // Resets the thumbnails in rows bound to the connected device whose file matches the
        // cancelled local path: the check flag is cleared and the progress set to -1. It then
        // toasts the file name. Nothing happens when devMgr is null or no device is connected.
        if (devMgr == null)
            return;
        Device curDev = devMgr.getCurConnectDev();
        if (curDev == null)
            return;
        for (ViewHolder holder : devAdapter.cacheViews) {
            if (!curDev.equals(holder.dev))
                continue;
            for (Holder item : holder.fileAdapter.cacheViews) {
                if (!info.localPath.equals(item.file.localUrl))
                    continue;
                item.file.isCheck = false;
                item.progress.setProgress(-1);
            }
        }
        VToast.makeShort(MessageFormat.format(getStrings(R.string.download_msg_cancel_down_success),
                FileUtils.getFileName(info.localPath)));
    }

    private void onDownError(FileLoadInfo info) {
        // When no device is connected, it falls back to the device flagged isLastLogin so that
        // device's thumbnails still reset. The error toast is shown only when a device is
        // connected. With neither a connected nor a last-login device, it returns after doing
        // nothing.
        if (devMgr == null)
            return;
        Device curDev = devMgr.getCurConnectDev();
        if (curDev == null) {
            // 未连接时取上次登录的设备
            for (Device item : devMgr.getDevs()) {
                if (item.isLastLogin) {
                    curDev = item;
                    break;
                }
            }
        } else {
            VToast.makeShort(MessageFormat.format(getStrings(R.string.download_msg_fiel_down_error),
                    FileUtils.getFileName(info.localPath)));
        }
        if (curDev == null)
            return;
        for (ViewHolder holder : devAdapter.cacheViews) {
            if (!curDev.equals(holder.dev))
                continue;
            for (Holder item : holder.fileAdapter.cacheViews) {
                if (!info.localPath.equals(item.file.localUrl))
                    continue;
                item.file.isCheck = false;
                item.progress.setProgress(-1);
            }
        }
    }

    private void onDownFinish(FileLoadInfo info) {
        // Marks the matching files in the connected device's rows as finished, then redraws, so
        // FileThumbAdapter.getView sets their progress to 100.
        if (devMgr == null)
            return;
        Device curDev = devMgr.getCurConnectDev();
        if (curDev == null)
            return;
        for (ViewHolder holder : devAdapter.cacheViews) {
            if (!curDev.equals(holder.dev))
                continue;
            holder.fileAdapter.setFileDownFinishLocalUrl(info.localPath);
            holder.fileAdapter.notifyDataSetChanged();
        }
    }

    private void onDownProgress(FileLoadInfo info) {
        // A null info is ignored here, unlike the other download handlers. Progress is copied from
        // info.getProgress() onto each thumbnail whose local URL matches.
        if (devMgr == null || info == null)
            return;
        Device curDev = devMgr.getCurConnectDev();
        if (curDev == null)
            return;
        for (ViewHolder holder : devAdapter.cacheViews) {
            if (!curDev.equals(holder.dev))
                continue;
            for (Holder item : holder.fileAdapter.cacheViews) {
                if (!info.localPath.equals(item.file.localUrl))
                    continue;
                item.progress.setProgress(info.getProgress());
            }
        }
    }

    @Override
    protected boolean isTabFlagSet() {
        return false;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getOptionsMenu() {
        return R.menu.device_action_add_camera;
    }

    @Override
    public void onOptionsMenuShow(Menu menu, boolean isShow) {
        if (menu == null)
            return;
        // The menu is kept so deleteAllDevView can show the add button again after everything is
        // removed.
        this.menu = menu;
        //第一次使用，没有设备时默认不显示添加按钮
        if (GlobalConfig.isRoadEyesVersion() && showDevList.size() == 0) {
            isShow = false;
        }
        this.menu.findItem(R.id.action_add_camera).setVisible(isShow);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        VLog.d(TAG, "---------------onCreateView-----------------");
        // The steps here run in a set order. The services and devList must exist before expandDev
        // is chosen. itemHeight must be set before the adapter inflates rows. The adapter must be
        // attached before listviewSetEmptyView. The bus registrations and the download listener
        // come after the adapter exists.
        super.onCreateView(inflater, container, savedInstanceState);
        mActivity = (MainActivity) activity;
        mInflater = inflater;
        colorTheme = getRes().getColor(R.color.comm_text_color_theme);
        colorBlack = getRes().getColor(R.color.comm_text_color_black);

        rootView = inflater.inflate(R.layout.device_fragment_camera_layout,
                null);
        // In builds that are not custom, support the community feature and are not the abroad
        // variant, setVisibility(false) is called on the base class before the views are bound.
        if (!GlobalConfig.isCustomVersion() && GlobalConfig.isSupportBeltetixCommunity() && !GlobalConfig.isBelteTixAbroadVersion) {
            setVisibility(false);
        }
        bindRootView(rootView);

        devMgr = AppLib.getInstance().devMgr;
        resMgr = AppLib.getInstance().localResMgr;
        downMgr = resMgr.downMgr;
        vodService = AppLib.getInstance().vodService;
        // A new list is filled with the same Device references, so sorting or clearing devList
        // does not reorder devMgr's own list, while field changes such as isOnLine are seen in
        // both.
        devList = new ArrayList<Device>();
        devList.addAll(devMgr.getDevs());
        expandDev = getFirstShowInlist();

        DisplayMetrics dm = getRes().getDisplayMetrics();
        int padding = getRes().getDimensionPixelSize(R.dimen.album_file_item_vertical_spacing);
        // Uses the shorter screen side so the result is the same in both orientations. Example: a
        // 1080 × 1920 screen with 16 px spacing gives 1080 − 64 = 1016, and itemHeight = 1016 / 5
        // = 203 px. Thumbnails are 203 px tall and the album area 3 × 203 = 609 px.
        int width = Math.min(dm.widthPixels, dm.heightPixels) - 4 * padding;
        itemHeight = width / 5;
        initView();
        initListener();

        devAdapter = new DeviceListAdapter();
        devsListView.setAdapter(devAdapter);
        devsListView.setVerticalScrollBarEnabled(false);//隐藏滚动条
        listviewSetEmptyView();

        // Every topic registered here is dispatched in msgArrival. onDestroy calls
        // unRegister(this) on each of these services, so adding a topic here needs a matching
        // branch there and nothing more.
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
        devMgr.register(GlobalMsgID.DEVICE_BUTTON_BATTERY_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_SHARE_STATE_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG, this);
        devMgr.register(GlobalMsgID.SIMCARD_NEED_ACTIVATE, this);
        vodService.register(GlobalMsgID.APP_SHARE_STATE_CHANGE, this);
        vodService.register(GlobalMsgID.DEVICE_LIST_DATA_CHANGE, this);
        vodService.register(GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST, this);
        phoneMgr.register(GlobalMsgID.PHONE_APP_RUN_SCENE_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE, this);
        phoneMgr.register(GlobalMsgID.PHONE_NEW_COVER_PICTURE_GENERATE, this);
        resMgr.register(GlobalMsgID.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, this);
        resMgr.register(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, this);
        AppLib.getInstance().trackMgr.register(GlobalMsgID.GPS_LOCATION_CHANGE, this);
        AppLib.getInstance().trackMgr.register(GlobalMsgID.GPS_STATE_CHANGE, this);
        AppLib.getInstance().configMgr.register(GlobalMsgID.CONFIG_WIFI_AUTO_DOWN_FILE, this);
        AppLib.getInstance().alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
        initDownloadListener();
        // Adds uiHandler to the player's global EventHandler, so player events such as
        // MediaPlayerEncounteredError arrive as uiHandler messages. onDestroy removes it.
        EventHandler.getInstance().addHandler(uiHandler);
        // devMgr keeps this fragment as its firstListener until onDestroy sets the field back to
        // null.
        devMgr.firstListener = this;
        initMpLib();
        initCameraWifiConnTimer();

        if (callBack != null) {
            callBack.callBack(null);
        }
        return rootView;
    }

    private void initCameraWifiConnTimer() {
        boolean isDevMode = GlobalConfig.IS_DEV_MODE;
    }

    protected void initMpLib() {
        // Creates the one player that every row shares. It starts with no surface, and
        // startLivePlay supplies one through updateSurfaceView once a stream is running.
        mpLib = MediaPlayerFactory.getMediaPlayerLib(null, mActivity, 16, true);
    }

    private void initShareTimeTv() {
    }

    private Device getFirstShowInlist() {
        // Returns the first top-level device, one with no parent, whose ssid is non-empty and does
        // not end in _ddp_rear; this matches the display filter. If none qualifies, it falls back
        // to devList.get(0), even if that is a child or rear entry. Example: [rear child, X, Y]
        // returns X.
        if (devList == null || devList.isEmpty())
            return null;
        for (Device item : devList) {
            if (item.getParentDev() != null)
                continue;
            if (!StringUtils.isEmpty(item.ssid) && !item.ssid.endsWith("_ddp_rear"))
                return item;
        }
        return devList.get(0);
    }

    private Device findDevInDevList(Device dev) {
        if (dev != null) {
            for (Device item : devList) {
                if (item.ssid == dev.ssid) {
                    return item;
                }
            }
        }
        return null;
    }

    private ViewHolder getPlayHolder() {
        // Walks every cached row and keeps the one bound to curPlayDev (same reference, position
        // still inside showDevList). It detaches the SurfaceView from all other rows. If the
        // activity is hidden or the tab is not visible, it stops at once and returns null without
        // detaching anything. cacheViews is a HashSet, so when several rows match, whichever is
        // visited last wins.
        ViewHolder playHolder = null;
        for (ViewHolder holder : devAdapter.cacheViews) {
            if (!mActivity.isActivityShow() || !visible)
                break;
            if (curPlayDev != null && curPlayDev == holder.dev && holder.position < showDevList.size()) {
                playHolder = holder;
                continue;
            }
            if (holder.surfaceLay.indexOfChild(holder.surfaceView) != -1) {
                holder.surfaceLay.removeView(holder.surfaceView);
            }
        }
        return playHolder;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping mirrors onPause: the download listener is removed, so no progress events reach
        // uiHandler while the fragment is stopped.
        if (downMgr != null) {
            downMgr.unRegisterListener(fileDownListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // isFirstUsed asks for one reconnect attempt and is cleared immediately, so the request is
        // made on a single resume only.
        if (isFirstUsed) {
            isFirstUsed = false;
            devMgr.notifyMessage(GlobalMsgID.DEVICE_NEED_TRY_CONN_DEVICE, null);
        }

        // The listener is added again because onPause and onStop remove it.
        downMgr.registerListener(fileDownListener);
        if (visible) {
            refreshDeviceList();
            // Restarts the share timer only when a device is connected and its vodRelativeDev
            // reports sharing.
            if (AppLib.getInstance().devMgr.getCurConnectDev() != null && AppLib.getInstance().devMgr.getCurConnectDev().isConnected && AppLib.getInstance().devMgr.getCurConnectDev().vodRelativeDev.isSharing()) {
                startShareTimeCounter();
            }
            updateLinkTipViewVisibility();
            isOnresumePlay = true;
            playerDidVisable();
        }
        // When the platform cannot switch Wi-Fi automatically, coming back to the tab retries
        // playing whichever saved camera the phone is already joined to.
        if (DeviceConnectUtils.nonsupportAutoSwitchWiFi() && getUserVisibleHint()) {
            tryAgainAutoConnect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (downMgr != null) {
            downMgr.unRegisterListener(fileDownListener);
        }
        // Stops the preview and sets isNeedPlay, so the next playerDidVisable restarts it.
        playerDidDisapper();
    }

    private void playerDidDisapper() {
        VLog.v(TAG, "playerDidDisapper");
        if (mpLib != null) {
            // Drops any pending surface rebind first, so a delayed PLAY_SURFACE_REINIT cannot
            // restart the preview after stop. The play surface is detached only when the tab is
            // not visible. isNeedPlay is set only when a player exists.
            uiHandler.removeMessages(PLAY_SURFACE_REINIT);
            if (!visible) {
                setPlayDevSurfaceVisibility(curPlayDev, false);
            }
            mpLib.stop();
            isNeedPlay = true;
        }
    }

    private void playerDidVisable() {
        VLog.v(TAG, "playerDidVisable isNeedPlay:" + isNeedPlay + " isShowing:" + visible);
        // Restarts the preview only when a disappear set isNeedPlay, a device is current and the
        // tab is visible. intoPlayView is called even when no play row is found, with a null
        // surface, and isNeedPlay is cleared whether or not that attempt is accepted.
        if (isNeedPlay && curPlayDev != null && visible) {
            ViewHolder playHolder = getPlayHolder();
            if (playHolder != null && playHolder.surfaceLay.indexOfChild(playHolder.surfaceView) == -1) {
                VLog.v(TAG, "addView2 playHolder surfaceView:" + playHolder.surfaceView);
                playHolder.surfaceLay.addView(playHolder.surfaceView);
            }
            VLog.v(TAG, "playerDidVisable playHolder position = " + (playHolder != null ? playHolder.position : -1));
            intoPlayView(curPlayDev, playHolder != null ? playHolder.surfaceView : null);
            isNeedPlay = false;
        }
    }

    public void setCallBack(VCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void updateData(Object obj) {
        super.updateData(obj);
        // Arms auto-play, so the next bind of a connected row starts the preview.
        isAutoPalyWhenViewRefresh = true;
        updateLinkTipViewVisibility();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tear-down mirrors onCreateView. Item tasks in this fragment's group are destroyed and
        // every registration is undone. The share timer is stopped and the player destroyed. Last,
        // uiHandler is detached from EventHandler and emptied, so no delayed rebind runs against a
        // destroyed fragment.
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        phoneMgr.unRegister(this);
        devMgr.unRegister(this);
        vodService.unRegister(this);
        devMgr.firstListener = null;
        resMgr.unRegister(this);
        if (downMgr != null) {
            downMgr.unRegisterListener(fileDownListener);
        }
        AppLib.getInstance().trackMgr.unRegister(this);
        AppLib.getInstance().configMgr.unRegister(this);
        AppLib.getInstance().alarmMgr.unRegister(this);
        stopShaTimeCountTimer();
        if (mpLib != null) {
            mpLib.destory();
            mpLib = null;
        }
        EventHandler.getInstance().removeHandler(uiHandler);
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.destroy();
    }

    @Override
    public void tabFragmentAppear(boolean isShow) {
        VLog.v(TAG, "tabFragmentAppear isShow = " + isShow + ", isVisible() = " + isVisible());
        // On show, the list is reloaded. Preview resumes only when the phone is on the connected
        // camera's Wi-Fi, and SIM devices have their remote working status queried. On hide, the
        // download listener is removed and the preview stopped.
        if (isShow && isVisible()) {
            refreshDeviceList();
            downMgr.registerListener(fileDownListener);
            if (netMgr.isCameraWifiConnected(devMgr.getCurConnectDev())) {
                playerDidVisable();
            }
            updateLinkTipViewVisibility();
            hideSwitchWaitView();
            queryDevWorkingStatus();
        } else {
            if (downMgr != null) {
                downMgr.unRegisterListener(fileDownListener);
            }
            playerDidDisapper();
        }
    }

    @Override
    public void connected(final Device dev) {
        // A device is now connected, so the reconnect timer is no longer needed.
        stopConnDevTask();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, ShakeHandsService.class);
                // The enable flag is set before the service is stopped and started again, so the
                // new instance runs with it on. Every row bound to the device becomes the play row
                // with its cover shown.
                ShakeHandsService.setEnable(true);
                mActivity.stopService(intent);
                mActivity.startService(intent);
                for (ViewHolder holder : devAdapter.cacheViews) {
                    if (dev.equals(holder.dev)) {
                        curPlayDev = dev;
                        holder.coverImg.setVisibility(View.VISIBLE);
                        devAdapter.doShowGuide(holder);
                    }
                }
                if (isAutoPalyWhenViewRefresh) {
                    devAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void disconnected(final Device dev) {
        // Stops the preview and clears curPlayDev only when the device that went away is the one
        // playing.
        if (curPlayDev != null && dev != null && curPlayDev.equals(dev)) {
            if (mpLib != null) {
                mpLib.stop();
            }
            curPlayDev = null;
        }
        if (dev != null && dev.isNeedAutoReConn) {
            // Devices flagged for auto reconnect whose model matches one specific model string
            // restart the reconnect timer, unless a connection is already in progress.
            if (dev.model != null && VerConstant.modeMatchMethod(dev.model).equals("BelteTix X720") && !NetworkUtils.isConnecting()) {
                startConnDevTask();
            }
        }
        if (mActivity != null) {
            mActivity.enableAutoGrivate(false, false);
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Stops ShakeHandsService and then turns its enable flag off. This is the
                    // reverse order of connected(), where the flag is set before the restart.
                    Intent intent = new Intent(mActivity, ShakeHandsService.class);
                    mActivity.stopService(intent);
                    ShakeHandsService.setEnable(false);
                    for (ViewHolder holder : devAdapter.cacheViews) {
                        if (dev.equals(holder.dev)) {
                            holder.coverImg.setVisibility(View.VISIBLE);
                            holder.gpsStateText.setText(TrackService.getGpsStatus(dev));
                            devAdapter.doForceHideGuideView(holder);
                        }
                    }
                }
            });
        }
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {
            @Override
            public void run() {
                updateLinkTipViewVisibility();
            }
        });
    }

    public void hideSwitchWaitView() {
        // Hides the switch spinner on rows showing curPlayDev; with no current device, nothing
        // changes.
        for (ViewHolder item : devAdapter.cacheViews) {
            if (curPlayDev != null && curPlayDev.equals(item.dev)) {
                item.switchWaitView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshDeviceList() {
        // Invalidates first so the list does not read devList while it is cleared and refilled.
        // expandDev is chosen again only when the list was empty before, so an open row stays open
        // across refreshes. Online flags are recomputed without sorting, then devList is sorted,
        // and notifyDataSetChanged(true) rebuilds showDevList from it.
        devAdapter.notifyDataSetInvalidated();
        boolean isEmptyWhenBefore = devList.isEmpty();
        devList.clear();
        devList.addAll(devMgr.getDevs());
        if (isEmptyWhenBefore) {
            expandDev = devList.isEmpty() ? null : getFirstShowInlist();
        }
        VLog.v(TAG, "refreshDeviceList isEmpty = " + isEmptyWhenBefore + ", devList.isEmpty() = " + devList.isEmpty() + ", expandDev = " + expandDev);
        updateCarDevOnlineStatus(false);
        doSortDevices(devList);
        devAdapter.notifyDataSetChanged(true);
        updateLinkTipViewVisibility();
    }

    /**
     * <p>
     * 刷新摄像头在线状态
     * </p>
     */
    public void updateCarDevOnlineStatus(boolean isSort) {
        // A device counts as online when its bssid appears in the latest nearby scan; for devices
        // that IOVWifiUtils.isIOV reports, its thirdDeviceBssid also counts. IP cameras and child
        // devices keep their earlier flag. An empty bssid never matches. With isSort true, both
        // lists are re-sorted before the redraw.
        devAdapter.notifyDataSetInvalidated();
        List<WifiHandler.VWifi> nearbyWifis = netMgr.wifiHandler.getNearbyWifis();
        for (Device dev : devList) {
            if (dev.devType == Device.DEV_TYPE_IPCAM)
                continue;
            if (dev.getParentDev() != null)
                continue;
            // Reset before the scan loop, so a device missing from the scan ends up offline rather
            // than keeping a stale true.
            dev.isOnLine = false;
            for (WifiHandler.VWifi item : nearbyWifis) {
                if (!StringUtils.isEmpty(dev.bssid) && dev.bssid.equals(item.BSSID)) {
                    dev.isOnLine = true;
                    break;
                }
                if (IOVWifiUtils.isIOV(dev) && !StringUtils.isEmpty(dev.thirdDeviceBssid) && dev.thirdDeviceBssid.equals(item.BSSID)) {
                    dev.isOnLine = true;
                    break;
                }
            }

        }
        if (isSort) {
            doSortDevices(devList);
            doSortDevices(showDevList);
        }
        devAdapter.notifyDataSetChanged();
    }

    /**
     * <p>
     * 根据设备状态排序
     * </p>
     */
    private void doSortDevices(List<Device> deviceList) {
        // IS_AUTO_SORT is false, so this returns at once and every list keeps its current order.
        if (!IS_AUTO_SORT)
            return;
        if (deviceList == null || deviceList.isEmpty())
            return;
        // 排序， 原则: 在线优先
        Collections.sort(deviceList, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                if (lhs.isOnLine && !rhs.isOnLine)
                    return -1;
                if (!lhs.isOnLine && rhs.isOnLine)
                    return 1;
                if (lhs.isOnLine && rhs.isOnLine) {
                    if (lhs.isLastLogin && !rhs.isLastLogin)
                        return -1;
                    if (!lhs.isLastLogin && rhs.isLastLogin)
                        return 1;
                    if (!lhs.isLastLogin && !rhs.isLastLogin) {
                        if (lhs.isBinded() && !rhs.isBinded())
                            return -1;
                        if (!lhs.isBinded() && rhs.isBinded())
                            return 1;
                    }
                } else {
                    if (lhs.isBinded() && !rhs.isBinded())
                        return -1;
                    if (!lhs.isBinded() && rhs.isBinded())
                        return 1;
                }
                return 0;
            }
        });
    }

    private void downImage(Device dev) {
        Device childDev;
        // Only a device that is its own association parent has a child to sync, which is the first
        // entry of associationdevList.
        if (dev.isAssociaParentSelf()) {
            childDev = dev.associationdevList.get(0);
        } else {
            childDev = null;
        }
        // Acts only when the device or its slave is connected. isAutoDown starts downloads and, if
        // the phone is not on the camera Wi-Fi, activates the network; a post-camera device is
        // activated through its parent. Otherwise downloads stop. The child gets the same start or
        // stop only if it is connected itself.
        if (dev.isConnected || (dev.getSlaveDev() != null && dev.getSlaveDev().isConnected)) {
            if (dev.isAutoDown) {
                downMgr.start(dev);
                if (!netMgr.isCameraWifiConnected(dev)) {
                    if (dev.isPostCamDev()) {
                        NetworkUtils.doNetworkActivate(mActivity, dev.getParentDev(), null, true);
                    } else {
                        NetworkUtils.doNetworkActivate(mActivity, dev, null, true);
                    }
                }
            } else {
                downMgr.stop(dev);
            }
            if (childDev != null && childDev.isConnected) {
                VLog.d(TAG, "after set childDev.isAutoDown:" + childDev.isAutoDown);
                if (childDev.isAutoDown) {
                    downMgr.start(childDev);
                } else {
                    downMgr.stop(childDev);
                }
            }
        }
    }

    @Override
    public boolean msgArrival(int what, final Object obj) {
        // Entry point for every registered topic. Branches that touch views post their work to the
        // UI thread through globalUiHanlder or runOnUi. The method returns false for every topic.
        switch (what) {
            case GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE: {
                // Redraws only when the screen-lock info says the phone is not in the background.
                if (!((VScreenLockInfo) obj).isPhoneBg()) {
                    VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            devAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
            case GlobalMsgID.PHONE_APP_RUN_SCENE_CHANGE: {
                // When obj is true, the last-login device is flagged for auto reconnect and its
                // model matches the specific model string, the reconnect timer starts.
                if ((Boolean) obj) {
                    Device lastDev = devMgr.getLastLoginDev();
                    if (lastDev != null && lastDev.isNeedAutoReConn && VerConstant.modeMatchMethod(lastDev.model).equals("BelteTix X720")) {
                        startConnDevTask();
                    }
                }
                break;
            }
            case GlobalMsgID.PHONE_NEW_COVER_PICTURE_GENERATE: {
                VFaceImageInfo info = (VFaceImageInfo) obj;
                // The tag has the form "cover_" + bssid, as built in itemLongClickListener, so
                // stripping the prefix gives the bssid back. Example: "cover_X" gives "X". The new
                // path is stored in the database and on the first matching device in devList and
                // in devMgr's list.
                if (info != null && info.tag.startsWith("cover_")) {
                    String bssid = info.tag.replace("cover_", "");
                    devMgr.devDao.updateCoverPathByBssid(bssid, info.imagePath);
                    for (Device dev : devList) {
                        if (bssid.equals(dev.bssid)) {
                            dev.coverImgPath = info.imagePath;
                            break;
                        }
                    }
                    for (Device dev : devMgr.getDevs()) {
                        if (bssid.equals(dev.bssid)) {
                            dev.coverImgPath = info.imagePath;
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
            // New nearby scan results and resource changes recompute the online flags, with
            // sorting requested.
            case GlobalMsgID.PHONE_AP_DEVICE_WIFI_NEARBY_NEWEST:
            case GlobalMsgID.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH:
            case GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCarDevOnlineStatus(true);
                    }
                });
                break;
            case GlobalMsgID.DEVICE_UPDATE_STATUS_CHANGE:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetInvalidated();
                        for (Device dev : devList) {
                            // updateStatus is 1 when updateMgr reports an update for the device
                            // and 0 otherwise. getView uses it to choose the warning setting icon.
                            dev.updateStatus = (AppLib.getInstance().updateMgr.checkDeviceUpdateable(dev) ? 1 : 0);
                        }
                        devAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case GlobalMsgID.DEVICE_LOGON_FAILED:
                // A logon failure is handled exactly like a disconnect of that device.
                disconnected((Device) obj);
                break;
            case GlobalMsgID.DEVICE_ADD_SUCCESS:
            case GlobalMsgID.DEVICE_LIST_DATA_CHANGE:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceList();
                    }
                });
                break;
            case GlobalMsgID.DEVICE_BUTTON_BATTERY_CHANGE:
            case GlobalMsgID.SD_DEVICE_IS_OK:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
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
            case GlobalMsgID.DEVICE_OTHER_USER_LOGIN: {
                // The device is marked disconnected on the calling thread right away; only the
                // toast is posted to the UI.
                AppLib.getInstance().devMgr.deviceDisconnected((Device) obj);
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        VToast.makeShort(R.string.other_user_login_this_exit);
                    }
                });
                break;
            }
            case GlobalMsgID.DEVICE_ILLEGAL: {
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        VToast.makeLong(R.string.device_msg_login_illegal);
                    }
                });

                AppLib.getInstance().devMgr.deviceDisconnected((Device) obj);

                break;
            }
            case GlobalMsgID.DEVICE_TRACK_INFO_CHANGE:
            // Updates the speed dial only on rows of the connected device that support GPS.
            // currentRate is integer-divided by 1000, so 36000 shows as 36. The true argument here
            // differs from the false that getView passes.
            case GlobalMsgID.GPS_LOCATION_CHANGE: {
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        Device curConnectDev = devMgr.getCurConnectDev();
                        for (ViewHolder holder : devAdapter.cacheViews) {
                            if (holder.dev.equals(curConnectDev) && FeatureSupportChecker.isSuporGps(holder.dev)) {
                                holder.driveDial.setDriveSpeed(curConnectDev.currentRate / 1000, true);
                                holder.driveDial.setDriveTotalInfo(curConnectDev.totalTime, curConnectDev.totalMileage);
                                holder.driveDial.setDriveLocation(curConnectDev.lastGpsRmc);
                            }
                        }
                    }
                });
                break;
            }
            case GlobalMsgID.DEVICE_WIFI_NETWORK_INFO_CHANGE: {
                // Computed on the calling thread: a refresh is needed when something is displayed
                // and the filtered count differs from what is drawn. Example: two rows shown and
                // three now pass the filter, so a full refresh runs; equal counts only redraw.
                final boolean isNeedRefresh = (showDevList.size() > 0 && devAdapter.getAllToShowDevList().size() != showDevList.size());
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (isNeedRefresh) {
                            // A one-shot observer. The first onChanged from the refresh
                            // unregisters it and schedules PLAY_VIEW_REINIT 20 ms later, so the
                            // play surface is reattached to the rebuilt rows.
                            devAdapter.registerDataSetObserver(new DataSetObserver() {
                                @Override
                                public void onChanged() {
                                    devAdapter.unregisterDataSetObserver(this);
                                    uiHandler.removeMessages(PLAY_VIEW_REINIT);
                                    uiHandler.sendEmptyMessageDelayed(PLAY_VIEW_REINIT, 20);
                                }
                            });
                            refreshDeviceList();
                        } else
                            devAdapter.notifyDataSetChanged();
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
                        // When the operating device changes, the preview of curPlayDev is
                        // restarted with a null surface, but only while the activity and tab are
                        // shown.
                        if (mActivity.isActivityShow() && visible) {
                            intoPlayView(curPlayDev, null);
                        }
                        devAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case GlobalMsgID.DEVICE_ASSOCIATE_START: {
                // When obj is true and the playing device is associated, and its slave is
                // connected while it is not, the preview moves to the slave's stream. The
                // operating device is switched first if needed, then the play surface is
                // reattached and the preview restarted on the UI thread.
                if ((Boolean) obj) {
                    if (curPlayDev != null && curPlayDev.isAssociated() && curPlayDev.associationdevList != null) {
                        Device slaveDev = curPlayDev.getSlaveDev();
                        if (slaveDev != null && slaveDev.isConnected && !curPlayDev.isConnected) {
                            //不是当前操作镜头
                            if (!curPlayDev.getCurOprDev().equals(curPlayDev)) {
                                // The comment above means the current operating lens is not the
                                // playing device itself, so it is switched before the preview
                                // restarts.
                                curPlayDev.getCurOprDev().associatDevSwitchDev();
                            }
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ViewHolder playHolder = getPlayHolder();
                                    if (playHolder != null && playHolder.surfaceLay.indexOfChild(playHolder.surfaceView) == -1) {
                                        VLog.v(TAG, "addView4 Holder surfaceView:" + playHolder.surfaceView);
                                        playHolder.surfaceLay.addView(playHolder.surfaceView);
                                    }
                                    if (playHolder != null && mActivity.isActivityShow() && visible) {
                                        intoPlayView(curPlayDev, playHolder.surfaceView);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            }
            case GlobalMsgID.CONFIG_WIFI_AUTO_DOWN_FILE: { // 设置是否自动下载
                // Copies the new auto-download setting to every device, and to the first child of
                // a device that is its own association parent. downImage then starts or stops each
                // download. This branch runs on the calling thread and redraws directly.
                if (devMgr.getDevs() != null && devMgr.getDevs().size() > 0) {
                    for (Device dev : devMgr.getDevs()) {
                        dev.isAutoDown = (Boolean) obj;
                        //关联的子设备同步自动下载设置
                        if (dev.isAssociaParentSelf()) dev.associationdevList.get(0).isAutoDown = (Boolean) obj;
                        downImage(dev);
                    }
                    devAdapter.notifyDataSetChanged();
                }
                break;
            }
            case GlobalMsgID.GPS_STATE_CHANGE:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Device curConnectDev = devMgr.getCurConnectDev();
                        for (ViewHolder holder : devAdapter.cacheViews) {
                            // Only the first row of the connected device is updated. A full redraw
                            // happens only when GPS is supported but the drive tab is still
                            // hidden, so getView can reveal it.
                            if (!holder.dev.equals(curConnectDev))
                                continue;
                            holder.gpsStateText.setText(TrackService.getGpsStatus(curConnectDev));
                            if (FeatureSupportChecker.isSuporGps(holder.dev) && holder.deviceInfoTab.getVisibility() != View.VISIBLE) {
                                devAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                });
                break;
            case GlobalMsgID.DEVICE_SHARE_STATE_CHANGE: {
                Device device = (Device) obj;
                // When sharing ends, an open share dialog is closed and dropped. The share timer
                // follows the device's current sharing state either way.
                if (!device.vodRelativeDev.isSharing()) {
                    if (shareDlg != null && shareDlg.isShowing()) {
                        shareDlg.dismiss();
                        shareDlg = null;
                    }
                }
                if (device.vodRelativeDev.isSharing()) {
                    startShareTimeCounter();
                } else {
                    stopShaTimeCountTimer();
                }
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
                break;
            }
            case GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case GlobalMsgID.APP_SHARE_STATE_CHANGE:
                VLog.d(TAG, "GlobalMsgID.APP_SHARE_STATE_CHANGE:");
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
                break;
            case GlobalMsgID.SIMCARD_NEED_ACTIVATE:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        // A SIM needing activation can change the SIM-enable banner, so the tip
                        // visibility is recomputed.
                        updateLinkTipViewVisibility();
                    }
                });
                break;
            case GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
                break;

            default:
                break;
        }
        return false;
    }

    public class DeviceListAdapter extends BaseAdapter {
        /**
         * Every row holder ever inflated is kept here, so fragment code can reach bound rows
         * directly for progress, GPS and surfaces. Rows are recycled, so a holder's dev changes on
         * each bind and the set is never trimmed.
         */
        private HashSet<ViewHolder> cacheViews = new HashSet<ViewHolder>();
        /**
         * Chosen on each bind. It is the slave when the row's device is associated and only the
         * slave is connected; otherwise it is the row's own device. Drive data is read from it.
         */
        private Device realTimeDev;
        private Device slaveDev;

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

        public List<Device> getAllToShowDevList() {
            // Builds the display subset of devList. Associated devices that have a parent are
            // skipped, and so is any device whose ssid is empty or ends in _ddp_rear. Example: a
            // front camera X, an associated child Y with a parent, and Z_ddp_rear leave only X.
            List<Device> devs = new ArrayList<Device>();
            if (devList != null) {
                for (Device dev : devList) {
                    if (dev.isAssociated() && (!dev.isAssociated() || dev.getParentDev() != null))
                        continue;
                    if (StringUtils.isEmpty(dev.ssid) || dev.ssid.endsWith("_ddp_rear"))
                        continue;
                    devs.add(dev);
                }
            }
            return devs;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a view and caches its widgets only when the list gives no view to reuse.
            // Each clickable widget has the holder as its tag, so listeners read the holder's
            // current dev at click time. Every call then rebinds data, badges, cover or preview,
            // tabs and warnings.
            final Device dev = (Device) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.device_listitem_already_addexist, null);
                holder = new ViewHolder();
                cacheViews.add(holder);

                holder.rootView = convertView;
                holder.frameLay = (FrameLayout) convertView
                        .findViewById(R.id.device_frame_lay);
                holder.surfaceLay = (LinearLayout) convertView
                        .findViewById(R.id.device_play_lay);
                holder.surfaceView = (SurfaceView) convertView
                        .findViewById(R.id.device_surfaceview);
                holder.switchWaitView = convertView.findViewById(R.id.player_switch_waitprogress_view);
                holder.surfaceView.setBackgroundResource(R.drawable.comm_empty_inexist);
                holder.coverImg = (RelativeLayout) convertView
                        .findViewById(R.id.device_cover_lay);
                holder.playBtn = (ImageView) convertView
                        .findViewById(R.id.play_btn_img);
                holder.fullPlayBtn = (ImageView) convertView
                        .findViewById(R.id.full_screen_btn);
                holder.btnSwitchCamera = (ImageView) convertView.findViewById(R.id.btn_switch_camera);
                holder.cameraLinkImg = (ImageView) convertView.findViewById(R.id.device_link_img);
                holder.cameraCloudImg = (ImageView) convertView.findViewById(R.id.device_cloud_img);
                holder.ivWifiConnectToQube = (ImageView) convertView.findViewById(R.id.iv_wifi_connect_to_qube);
                holder.deviceNameText = (TextView) convertView.findViewById(R.id.device_name_text);
                holder.settingBtn = (ImageView) convertView
                        .findViewById(R.id.setting_btn_img);
                holder.shareBtn = (ImageView) convertView
                        .findViewById(R.id.share_btn_img);
                holder.deleteBtn = (ImageView) convertView
                        .findViewById(R.id.delete_btn_img);
                holder.divider1 = (ImageView) convertView.findViewById(R.id.setting_share_divider_line);
                holder.divider2 = (ImageView) convertView.findViewById(R.id.share_delete_divider_line);
                holder.expandLay = convertView.findViewById(R.id.expand_lay);
                holder.expandBtn = (ImageView) convertView
                        .findViewById(R.id.expand_btn_img);
                holder.gpsStateText = (TextView) convertView
                        .findViewById(R.id.gps_state_text);
                holder.gpsStateText.setVisibility(GlobalConfig.IS_DEBUG_MODE ? View.VISIBLE : View.GONE);
                holder.driveDial = (VDriveDialView) convertView.findViewById(R.id.drive_dial);
                holder.deviceInfoTab = convertView
                        .findViewById(R.id.deivce_info_tab);
                holder.deviceInfoTabContent = holder.driveDial;
                holder.deviceInfoTabText = (TextView) convertView
                        .findViewById(R.id.deivce_info_tab_text);
                holder.deviceInfoTabUnderline = (ImageView) convertView
                        .findViewById(R.id.deivce_info_tab_underline);
                holder.tabLayout = convertView.findViewById(R.id.tab_layout);

                holder.albumInfoTab = convertView
                        .findViewById(R.id.album_info_tab);
                holder.albumInfoTabText = (TextView) convertView
                        .findViewById(R.id.album_info_tab_text);
                holder.albumInfoTabUnderline = (ImageView) convertView
                        .findViewById(R.id.album_info_tab_underline);
                holder.g4DevInfoTab = convertView
                        .findViewById(R.id.deivce_g4_info_tab);
                holder.g4DevInfoTabText = (TextView) convertView
                        .findViewById(R.id.deivce_g4_info_tab_text);
                holder.g4DevInfoTabUnderline = (ImageView) convertView.findViewById(R.id.deivce_g4_info_tab_underline);
                holder.tabDividerLine1 = (ImageView) convertView.findViewById(R.id.device_g4_album_tab_divider_line);
                holder.tabDividerLine = (ImageView) convertView.findViewById(R.id.device_album_tab_divider_line);
                View albumLay = convertView
                        .findViewById(R.id.album_devinfo_layout);
                ViewGroup.LayoutParams layoutParams = albumLay.getLayoutParams();
                // The album area is fixed at three thumbnail heights, for example 3 × 203 = 609
                // px.
                layoutParams.height = itemHeight * 3;
                albumLay.setLayoutParams(layoutParams);
                holder.gridView = (GridView) convertView
                        .findViewById(R.id.gridview);
                holder.emptyView = convertView
                        .findViewById(R.id.album_empty_view);
                holder.paddingTopLay = convertView
                        .findViewById(R.id.device_top_padding_lay);
                holder.paddingBottomLay = convertView
                        .findViewById(R.id.device_bottom_padding_lay);
                holder.sdCardLy1 = convertView.findViewById(R.id.sd_card_lay);
                holder.sdCardLy2 = convertView.findViewById(R.id.sd_card_lay2);
                holder.sdCardName1 = (TextView) convertView
                        .findViewById(R.id.sd_card_name1);
                holder.sdCardName2 = (TextView) convertView
                        .findViewById(R.id.sd_card_name2);
                holder.batteryLy1 = convertView.findViewById(R.id.battery_warn_lay);
                holder.batteryLy2 = convertView.findViewById(R.id.battery_warn_lay2);
                holder.batteryName1 = (TextView) convertView.findViewById(R.id.battery_warn_name1);
                holder.batteryName2 = (TextView) convertView.findViewById(R.id.battery_warn_name2);
                holder.cameraNotFoundTipLy = convertView.findViewById(R.id.camera_not_found_ly);
                holder.cameraRemoteLayout = (RelativeLayout) convertView.findViewById(R.id.remote_link_layout);
                holder.cameraRemoteControlMsgLy = convertView.findViewById(R.id.camera_remote_control_msg_ly);
                holder.cameraRemoteTimeTv = (TextView) convertView.findViewById(R.id.camera_remote_control_time);
                holder.cameraRemoteNetworkFlowTv = (TextView) convertView.findViewById(R.id.camera_remote_control_networkflow);
                holder.stopCameraShareIv = (ImageView) convertView.findViewById(R.id.stop_share_btn);

                if (GlobalConfig.isSupportDeviceBgImg()) {
                    // Long-pressing a cover opens the cover chooser only when the build supports
                    // device background images.
                    holder.coverImg.setTag(holder);
                    holder.coverImg
                            .setOnLongClickListener(itemLongClickListener);
                }

                // The file list and FileThumbAdapter are created once per inflated row. Later
                // binds replace fileList and pass the holder back to the adapter.
                holder.fileList = resMgr.getImagesByDevice(dev);
                holder.fileAdapter = new FileThumbAdapter(holder);
                holder.gridView.setAdapter(holder.fileAdapter);
                holder.gridView
                        .setOnItemClickListener(albumItemListener);
                holder.fullPlayBtn.setOnClickListener(itemOnclickListener);
                holder.fullPlayBtn.setTag(holder);
                holder.playBtn.setOnClickListener(itemOnclickListener);
                holder.playBtn.setTag(holder);
                holder.settingBtn.setOnClickListener(itemOnclickListener);
                holder.settingBtn.setTag(holder);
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
                holder.g4DevInfoTab.setOnClickListener(itemOnclickListener);
                holder.g4DevInfoTab.setTag(holder);
                holder.cameraRemoteLayout.setOnClickListener(itemOnclickListener);
                holder.cameraRemoteLayout.setTag(holder);
                holder.stopCameraShareIv.setOnClickListener(itemOnclickListener);
                holder.stopCameraShareIv.setTag(holder);
                if (GlobalConfig.IS_DEBUG_MODE) {
                    // In debug builds, a long press on the album tab toasts the device's ssid,
                    // bssid and uuid, plus the slave's when one exists.
                    holder.albumInfoTab.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Device dev = ((ViewHolder) v.getTag()).dev;
                            if (dev != null) {
                                String str = dev.ssid + "\n" + dev.bssid + "\n" + dev.devUuid;
                                Device cast = dev.getSlaveDev();
                                if (cast != null) {
                                    str += "\n\n" + cast.ssid + "\n" + cast.bssid + "\n" + cast.devUuid;
                                }
                                VToast.makeLong(str);
                            }
                            TestLog.doTest();
                            return false;
                        }
                    });
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position and dev are rebound on every call. getPlayHolder, doForceHideGuideView and
            // the listeners all read them.
            holder.position = position;
            holder.dev = dev;
            // The grid's tag is the device; albumItemListener reads it to know whose files were
            // tapped.
            holder.gridView.setTag(dev);
            //绑定对应设备的图片列表
            holder.fileList = resMgr.getImagesByDevice(dev);
            // Images are reloaded and video emptiness recorded before
            // notifyDataSetChanged(holder), which appends the "more" tile when either exists.
            holder.isVideosEmpty = resMgr.getVideosByDevice(dev).isEmpty();
            holder.fileAdapter.notifyDataSetChanged(holder);

            if (dev != null && dev.isSupportSim()) {
                holder.cameraCloudImg.setVisibility(View.VISIBLE);
                holder.cameraCloudImg.setImageResource(R.drawable.device_list_network_4g_img);
            } else {
                holder.cameraCloudImg.setVisibility(View.GONE);
            }

            holder.updateSdCardWarnView();
            holder.updateBatteryWarnView();

            // Share time and traffic show only while the device is connected, the phone is on its
            // Wi-Fi and sharing is active.
            if (dev != null && dev.isConnected && netMgr.isCameraWifiConnected(dev) && dev.vodRelativeDev.isSharing()) {
                holder.cameraRemoteControlMsgLy.setVisibility(View.VISIBLE);
                holder.cameraRemoteNetworkFlowTv.setText(dev.vodRelativeDev.shareInfo.getFlowUsedStr());
                holder.cameraRemoteTimeTv.setText(dev.vodRelativeDev.shareInfo.getShareDurationStr());
            } else {
                holder.cameraRemoteControlMsgLy.setVisibility(View.GONE);
            }

            if (dev != null && dev.isSupportCloudConnect()) {
                holder.shareBtn.setVisibility(View.GONE);
                if (dev.vodRelativeDev.isPublic) {
                    holder.shareBtn.setImageResource(R.drawable.device_list_share_stranger_btn);
                } else if (dev.vodRelativeDev.isShared) {
                    holder.shareBtn.setImageResource(R.drawable.device_list_share_friends_btn);
                } else {
                    holder.shareBtn.setImageResource(R.drawable.device_list_share_btn);
                }
            } else {
                holder.shareBtn.setVisibility(View.GONE);
            }

            // Associated devices show the switch and link icons. The switch image reflects whether
            // switching is supported.
            if (dev.isAssociated()) {
                holder.btnSwitchCamera.setVisibility(View.VISIBLE);
                holder.cameraLinkImg.setVisibility(View.VISIBLE);
                if (dev.isSupportSwitch()) {
                    holder.btnSwitchCamera
                            .setImageResource(R.drawable.player_sel_switch_camera);
                } else {
                    holder.btnSwitchCamera
                            .setImageResource(R.drawable.player_sel_not_switch_camera);
                }
            } else {
                holder.btnSwitchCamera.setVisibility(View.GONE);
                holder.cameraLinkImg.setVisibility(View.GONE);
            }

            // expandDev is matched with equals, so a refreshed Device object that equals the old
            // one keeps its row open.
            if (holder.dev.equals(expandDev)) {
                holder.expandBtn.setImageResource(R.drawable.device_info_expand_up);
                holder.expandLay.setVisibility(View.VISIBLE);
            } else {
                holder.expandBtn.setImageResource(R.drawable.device_info_expand_down);
                holder.expandLay.setVisibility(View.GONE);
            }

            //如果view已经在当前列表中播放保持view
            if (holder.dev == curPlayDev && holder.surfaceLay.indexOfChild(holder.surfaceView) == -1) {
                // A row bound to curPlayDev, matched by reference, gets its surface back if
                // recycling removed it, so the running preview stays visible.
                VLog.v(TAG, "addView3 Holder surfaceView:" + holder.surfaceView);
                holder.surfaceLay.addView(holder.surfaceView);
            }

            //如果设备没有连接上wifi，则覆盖一层背景图
            if ((!dev.isConnected && (dev.getSlaveDev() == null || !dev.getSlaveDev().isConnected)) || !netMgr.isCameraWifiConnected(dev)) {
                // Cover case: neither the device nor its slave is connected, or the phone is not
                // on its Wi-Fi. A missing or absent cover file uses the default background.
                // Otherwise the file is decoded off the UI thread, and on OutOfMemoryError the
                // bitmap cache is released and the default is used.
                holder.coverImg.setVisibility(View.VISIBLE);
                doForceHideGuideView(holder);
                if (StringUtils.isEmpty(dev.coverImgPath) || !new File(dev.coverImgPath).exists()) {
                    holder.coverImg.setBackgroundResource(R.drawable.play_preshow_bg);
                } else {
                    final RelativeLayout coverLay = holder.coverImg;
                    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            try {
                                return BitmapFactory.decodeFile(dev.coverImgPath);
                            } catch (OutOfMemoryError e) {
                                VCacheUtil.cacheBitmap.releaseImgCache();//释放图片缓存
                                System.gc();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                coverLay.setBackgroundDrawable(new BitmapDrawable(result));
                            } else {
                                coverLay.setBackgroundResource(R.drawable.play_preshow_bg);
                            }
                        }
                    });
                }
            } else {//用于播放轮询状态
                // Connected case: any pending rebind is replaced by one 100 ms later. The preview
                // starts only once per updateData, and only while the player is neither preparing
                // nor playing.
                uiHandler.removeMessages(PLAY_SURFACE_REINIT);
                uiHandler.sendEmptyMessageDelayed(PLAY_SURFACE_REINIT, 100);
                holder.coverImg.setVisibility(View.VISIBLE);
                doShowGuide(holder);
                if (mpLib != null
                        && mpLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARING
                        && mpLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING
                        && isAutoPalyWhenViewRefresh) {
                    isAutoPalyWhenViewRefresh = false;
                    intoPlayView(dev, holder.surfaceView);
                }
            }

            // g4设备
            if (dev.isSupportSim()) {
                // SIM devices show the extra tab. Its content comes from a ViewStub inflated on
                // first need, which is why every use checks for null first.
                holder.g4DevInfoTab.setVisibility(View.VISIBLE);
                holder.tabDividerLine1.setVisibility(View.VISIBLE);
                if (holder.g4DevInfoTabContent == null)
                    initG4DevInfoTabContent(holder);
                holder.g4DevInfoTabContent.setVisibility(View.VISIBLE);
                holder.g4DevInfoTabContent.setDeviceAndActivity(dev, mActivity);
                holder.g4DevInfoTabContent.refreshDevStatus();
            } else {
                holder.g4DevInfoTab.setVisibility(View.GONE);
                holder.tabDividerLine1.setVisibility(View.GONE);
                if (holder.g4DevInfoTabContent != null)
                    holder.g4DevInfoTabContent.setVisibility(View.GONE);
            }
            // tabId selects the open tab. For SIM devices, 0 is the SIM info tab, 1 the drive tab
            // and 2 the album. For other devices, 0 is the drive tab and 1 the album. The click
            // handlers and albumInfoTabContentView use the same mapping.
            if (dev.tabId == 0) {
                if (dev.isSupportSim()) {
                    if (holder.g4DevInfoTabContent == null)
                        initG4DevInfoTabContent(holder);
                    holder.g4DevInfoTabContent.setVisibility(View.VISIBLE);
                    holder.g4DevInfoTabContent.refreshDevStatus();
                    holder.g4DevInfoTabText.setTextColor(colorTheme);
                    holder.g4DevInfoTabUnderline.setVisibility(View.VISIBLE);

                    holder.deviceInfoTabContent.setVisibility(View.GONE);
                    holder.deviceInfoTabText.setTextColor(colorBlack);
                    holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                    albumInfoTabContentView(holder, View.GONE);
                    holder.albumInfoTabText.setTextColor(colorBlack);
                    holder.albumInfoTabUnderline.setVisibility(View.GONE);
                } else {
                    holder.deviceInfoTabContent.setVisibility(View.VISIBLE);
                    holder.deviceInfoTabText.setTextColor(colorTheme);
                    holder.deviceInfoTabUnderline.setVisibility(View.VISIBLE);

                    albumInfoTabContentView(holder, View.GONE);
                    holder.albumInfoTabText.setTextColor(colorBlack);
                    holder.albumInfoTabUnderline.setVisibility(View.GONE);
                }
            } else if (dev.tabId == 1) {
                if (dev.isSupportSim()) {
                    if (holder.g4DevInfoTabContent != null)
                        holder.g4DevInfoTabContent.setVisibility(View.GONE);
                    holder.g4DevInfoTabText.setTextColor(colorBlack);
                    holder.g4DevInfoTabUnderline.setVisibility(View.GONE);

                    holder.deviceInfoTabContent.setVisibility(View.VISIBLE);
                    holder.deviceInfoTabText.setTextColor(colorTheme);
                    holder.deviceInfoTabUnderline.setVisibility(View.VISIBLE);

                    albumInfoTabContentView(holder, View.GONE);
                    holder.albumInfoTabText.setTextColor(colorBlack);
                    holder.albumInfoTabUnderline.setVisibility(View.GONE);
                } else {
                    holder.deviceInfoTabContent.setVisibility(View.GONE);
                    holder.deviceInfoTabText.setTextColor(colorBlack);
                    holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                    albumInfoTabContentView(holder, View.VISIBLE);
                    holder.albumInfoTabText.setTextColor(colorTheme);
                    holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
                }
            } else if (dev.tabId == 2) {
                if (holder.g4DevInfoTabContent != null)
                    holder.g4DevInfoTabContent.setVisibility(View.GONE);
                holder.g4DevInfoTabText.setTextColor(colorBlack);
                holder.g4DevInfoTabUnderline.setVisibility(View.GONE);

                holder.deviceInfoTabContent.setVisibility(View.GONE);
                holder.deviceInfoTabText.setTextColor(colorBlack);
                holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                albumInfoTabContentView(holder, View.VISIBLE);
                holder.albumInfoTabText.setTextColor(colorTheme);
                holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
            }

            // Only when an associated device is itself disconnected while its first associated
            // device is connected does the slave supply the drive data.
            if (holder.dev.isAssociated()) {
                Device slaveDev = null;
                if (!holder.dev.associationdevList.isEmpty())
                    slaveDev = holder.dev.associationdevList.get(0);
                if (slaveDev != null && slaveDev.isConnected && !holder.dev.isConnected) {
                    realTimeDev = slaveDev;
                } else {
                    realTimeDev = holder.dev;
                }
            } else {
                realTimeDev = holder.dev;
            }
            // The speed and totals come from realTimeDev, but the location always comes from the
            // row's own device.
            if (FeatureSupportChecker.isSuporGps(realTimeDev)) {
                holder.deviceInfoTab.setVisibility(View.VISIBLE);
                holder.tabDividerLine.setVisibility(View.VISIBLE);
                holder.gpsStateText.setText(TrackService.getGpsStatus(realTimeDev));
                holder.driveDial.setDriveSpeed(realTimeDev.currentRate / 1000, false);
                holder.driveDial.setDriveTotalInfo(realTimeDev.totalTime, realTimeDev.totalMileage);
                holder.driveDial.setDriveLocation(dev.lastGpsRmc);
            } else {
                //去除Gps数据的话,直接跳转到第二个tab
                holder.deviceInfoTab.setVisibility(View.GONE);
                holder.deviceInfoTabContent.setVisibility(View.GONE);
                holder.tabDividerLine.setVisibility(View.GONE);
                // Without GPS there is no drive tab. A non-SIM device left on tabId 0 is moved to
                // the album tab (1) so no empty tab stays selected; a SIM device stays on its SIM
                // tab.
                if (dev.tabId == 0) {
                    if (!dev.isSupportSim()) {
                        dev.tabId = 1;
                        holder.deviceInfoTabContent.setVisibility(View.GONE);
                        holder.deviceInfoTabText.setTextColor(colorBlack);
                        holder.deviceInfoTabUnderline.setVisibility(View.GONE);
                        albumInfoTabContentView(holder, View.VISIBLE);
                        holder.albumInfoTabText.setTextColor(colorTheme);
                        holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
                    } else {
                        if (holder.g4DevInfoTabContent == null)
                            initG4DevInfoTabContent(holder);
                        holder.g4DevInfoTabContent.setVisibility(View.VISIBLE);
                        holder.g4DevInfoTabContent.refreshDevStatus();
                        holder.g4DevInfoTabText.setTextColor(colorTheme);
                        holder.g4DevInfoTabUnderline.setVisibility(View.VISIBLE);

                        holder.deviceInfoTabContent.setVisibility(View.GONE);
                        holder.deviceInfoTabText.setTextColor(colorBlack);
                        holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                        albumInfoTabContentView(holder, View.GONE);
                        holder.albumInfoTabText.setTextColor(colorBlack);
                        holder.albumInfoTabUnderline.setVisibility(View.GONE);
                    }
                }
            }
            // Tab visibilities changed above, so the tab row is laid out again.
            holder.tabLayout.requestLayout();

            dev.getSlaveDev();
            // IOV-prefixed devices that report a third-party ssid are named by that ssid; all
            // others by their own ssid.
            if (IOVWifiUtils.isSsidStartsWithIOV(dev) && !StringUtils.isEmpty(dev.thirdDeviceSsid)) {
                holder.deviceNameText.setText(VerConstant.getShowWifiName(dev.thirdDeviceSsid, dev));
            } else {
                holder.deviceNameText.setText(VerConstant.getShowWifiName(dev.ssid, dev));
            }

            if (IOVWifiUtils.isSsidStartsWithIOV(dev)) {
                holder.ivWifiConnectToQube.setVisibility(View.VISIBLE);
            } else {
                holder.ivWifiConnectToQube.setVisibility(View.GONE);
            }

            // The not-found tip shows when the device was missing from the last scan and the phone
            // is not on its Wi-Fi. The remote-link button inside it appears only for cloud-capable
            // devices.
            if (!dev.isOnLine && !netMgr.isCameraWifiConnected(dev)) {
                holder.cameraNotFoundTipLy.setVisibility(View.VISIBLE);
                if (dev.isSupportCloudConnect()) {
                    holder.cameraRemoteLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.cameraRemoteLayout.setVisibility(View.GONE);
                }
            } else {
                holder.cameraNotFoundTipLy.setVisibility(View.GONE);
                holder.cameraRemoteLayout.setVisibility(View.GONE);
            }

            //有可更新版本或告警时，设置按钮显示警示图标
            if (dev.updateStatus == 1 && !dev.isOtherBinded()
                    || dev.isConnected && AppLib.getInstance().alarmMgr.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD)) {
                // && binds tighter than ||. The warning icon shows when an update exists and no
                // other user has bound the device, or when the device is connected and an SD-card
                // warning is active.
                holder.settingBtn.setImageResource(R.drawable.device_img_setting_warn_btn);
            } else {
                holder.settingBtn.setImageResource(R.drawable.device_img_setting_btn);
            }

            return convertView;
        }

        public void doShowGuide(ViewHolder holder) {
        }

        public void doForceHideGuideView(ViewHolder holder) {
            // Only the row at position 0 can hide the guide; other rows return without changing
            // anything.
            if (holder == null)
                return;
            int visibility = View.GONE;
            if (holder.position != 0)
                return;
            isShowingGuideView = false;
            if (guideView != null)
                guideView.setVisibility(visibility);
        }

        public void notifyDataSetChanged(boolean isRestructure) {
            // true rebuilds showDevList from devList through getAllToShowDevList before notifying;
            // false only redraws. This is the only place that changes which devices the list
            // shows.
            if (isRestructure) {
                showDevList.clear();
                showDevList.addAll(getAllToShowDevList());
            }
            super.notifyDataSetChanged();
        }

    }

    /**
     * Static nested class, so it has no link to the fragment. It reads strings through
     * VApplication and network state through AppLib.
     */
    static class ViewHolder {
        public View rootView;
        public boolean isVideosEmpty = false;
        public View tabLayout;
        public RelativeLayout coverImg;
        public LinearLayout surfaceLay;
        public SurfaceView surfaceView;
        public LinearLayout liveSurfaceLay;
        public int position;
        public ImageView divider1;
        public ImageView divider2;
        public ImageView playBtn;
        public ImageView fullPlayBtn;
        public ImageView settingBtn;
        public ImageView shareBtn;
        public ImageView deleteBtn;
        public View expandLay;
        public ImageView expandBtn;
        public GridView gridView;
        public View emptyView;
        public FrameLayout frameLay;
        public View paddingTopLay;
        public View paddingBottomLay;
        public View albumInfoTab;
        public TextView albumInfoTabText;
        public ImageView albumInfoTabUnderline; // 相册下划线
        public View deviceInfoTab;
        public View deviceInfoTabContent; // 先显示为，里程tab内容
        public TextView deviceInfoTabText;
        public ImageView deviceInfoTabUnderline;
        public View g4DevInfoTab;
        public G4DevListMoreInfoView g4DevInfoTabContent; // 新的G4设备信息
        public TextView g4DevInfoTabText; // 新的G4设备信息
        public ImageView g4DevInfoTabUnderline; // 新的G4设备信息
        public ImageView tabDividerLine;
        public ImageView tabDividerLine1;
        public VDriveDialView driveDial;
        public TextView gpsStateText;
        public View sdCardLy1;
        public View sdCardLy2;
        public TextView sdCardName1;
        public TextView sdCardName2;
        public View batteryLy1;
        public View batteryLy2;
        public TextView batteryName1;
        public TextView batteryName2;
        public View cameraRemoteControlMsgLy;
        public TextView cameraRemoteTimeTv;
        public TextView cameraRemoteNetworkFlowTv;
        public View cameraNotFoundTipLy;

        public ImageView ivWifiConnectToQube;// 是否wifi连接到qube
        TextView deviceNameText;// 设备名称

        public View switchWaitView;

        public RelativeLayout cameraRemoteLayout;
        public ImageView stopCameraShareIv;

        public ImageView btnSwitchCamera;/*切换镜头*/
        public ImageView cameraLinkImg;/*设备连接图片*/
        public ImageView cameraCloudImg;/*云图标*/

        public List<VBaseFile> fileList;
        public FileThumbAdapter fileAdapter;
        public Device dev;

        public ImageView camWorkingStatus;

        void updateSdCardWarnView() {
            // Two warning slots: slot 1 for the row's device and slot 2 for its slave. A slot
            // shows when that device is connected, the phone is on the row device's Wi-Fi and the
            // SD status is not OK. The message depends on the SD state; the literals 24 and 2 are
            // passed as format arguments.
            if (dev == null)
                return;
            if (dev.isConnected && isCameraWifiConnected() && !dev.isSdcardStatsOK()) {
                sdCardLy1.setVisibility(View.VISIBLE);
                if (Device.SDCARD_SMART_LIFETIME_NOT_ENOUGH == dev.getSdcardStates()) {
                    String warnSdcardLifeStr = String.format(getResString(R.string.tfcard_storage_spare_lifetime_not_enought_for_devicelist), 24);
                    sdCardName1.setText(dev.getName() + " " + warnSdcardLifeStr);
                } else if (Device.SDCARD_SMART_BACKUP_BLOCK_NOT_ENOUGH == dev.getSdcardStates()) {
                    String warnSdcardBackBlockStr = String.format(getResString(R.string.tfcard_storage_backup_block_not_enought_for_devicelist), 2);
                    sdCardName1.setText(dev.getName() + " " + warnSdcardBackBlockStr);
                } else {
                    sdCardName1.setText(dev.getName() + " " + getResString(R.string.cameras_tf_card_unnormal));
                }
            } else {
                sdCardLy1.setVisibility(View.GONE);
            }

            // The slave slot shows or hides on its own, so a healthy main device with a faulty
            // slave still warns.
            Device btrDev = dev.getSlaveDev();
            if (btrDev != null && btrDev.isConnected && isCameraWifiConnected() && !btrDev.isSdcardStatsOK()) {
                sdCardLy2.setVisibility(View.VISIBLE);
                if (Device.SDCARD_SMART_LIFETIME_NOT_ENOUGH == btrDev.getSdcardStates()) {
                    String warnSdcardLifeStr = String.format(getResString(R.string.tfcard_storage_spare_lifetime_not_enought_for_devicelist), 24);
                    sdCardName2.setText(btrDev.getName() + " " + warnSdcardLifeStr);
                } else if (Device.SDCARD_SMART_BACKUP_BLOCK_NOT_ENOUGH == btrDev.getSdcardStates()) {
                    String warnSdcardBackBlockStr = String.format(getResString(R.string.tfcard_storage_backup_block_not_enought_for_devicelist), 2);
                    sdCardName2.setText(btrDev.getName() + " " + warnSdcardBackBlockStr);
                } else {
                    sdCardName2.setText(btrDev.getName() + " " + getResString(R.string.cameras_tf_card_unnormal));
                }
            } else {
                sdCardLy2.setVisibility(View.GONE);
            }
        }

        void updateBatteryWarnView() {
            // The battery slots follow the same rules as the SD slots: connected, on the row
            // device's Wi-Fi and not OK.
            if (dev == null)
                return;
            if (dev.isConnected && isCameraWifiConnected() && !dev.isButtonBatteryOK()) {
                batteryLy1.setVisibility(View.VISIBLE);
                batteryName1.setText(dev.getName() + " " +
                        getResString(R.string.cameras_battery_warn_unnormal));
            } else {
                batteryLy1.setVisibility(View.GONE);
            }

            Device btrDev = dev.getSlaveDev();
            if (btrDev != null && btrDev.isConnected && isCameraWifiConnected() && !btrDev.isButtonBatteryOK()) {
                batteryLy2.setVisibility(View.VISIBLE);
                batteryName2.setText(btrDev.getName() + " " +
                        getResString(R.string.cameras_battery_warn_unnormal));
            } else {
                batteryLy2.setVisibility(View.GONE);
            }
        }

        String getResString(int resID) {
            return VApplication.getApplication().getString(resID);
        }

        NetworkMgr getNetMgr() {
            return AppLib.getInstance().phoneMgr.netMgr;
        }

        private boolean isCameraWifiConnected() {
            // A missing network manager counts as not connected. The check always uses the row's
            // dev, also for the slave slots.
            if (getNetMgr() == null)
                return false;
            return getNetMgr().isCameraWifiConnected(dev);
        }
    }

    private void listviewSetEmptyView() {
        // isRoadEyesVersion() builds use their own empty view with a button to the add-device
        // intro. Other builds use the standard empty view, whose image depends on
        // isCustomVersion().
        if (GlobalConfig.isRoadEyesVersion()) {
            rootView.findViewById(R.id.empty_roadeyes).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty).setVisibility(View.GONE);
            devsListView.setEmptyView(rootView
                    .findViewById(R.id.empty_roadeyes));
            rootView.findViewById(R.id.into_intor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, AddDeviceIntroActivityRE.class);
                    startActivity(intent);
                }
            });
        } else {
            rootView.findViewById(R.id.empty_roadeyes).setVisibility(View.GONE);
            rootView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
            devsListView.setEmptyView(rootView
                    .findViewById(R.id.empty));
            if (GlobalConfig.isCustomVersion()) {
                rootView.findViewById(R.id.img_empty_view).setVisibility(View.GONE);
                rootView.findViewById(R.id.img_empty_view_custom).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.img_empty_view).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.img_empty_view_custom).setVisibility(View.GONE);
            }
        }
    }

    public void albumInfoTabContentView(ViewHolder holder, int visibility) {
        // The grid follows the visibility passed in. The empty view shows only when the album tab
        // is the selected one (tabId 2 for SIM devices, 1 for others) and fileList is empty. Since
        // the "more" tile is added whenever videos exist, empty means no images and no videos.
        holder.gridView.setVisibility(visibility);
        boolean isShowContent = false;
        if (holder.dev.isSupportSim()) {
            isShowContent = holder.dev.tabId == 2;
        } else {
            isShowContent = holder.dev.tabId == 1;
        }
        if (isShowContent && holder.fileList.isEmpty()) {
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            holder.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the "more" tile opens the album screen for the device. Tapping a downloaded file
     * opens the pager. Tapping a pending file toggles its download, which needs the device or its
     * slave connected.
     */
    private AdapterView.OnItemClickListener albumItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Holder holder = (Holder) view.getTag();
            Device dev = (Device) parent.getTag();
            if (holder.moreLay.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                int fileListId = VAlbum.getIdByDevice(dev);
                intent.putExtra("title_key",
                        resMgr.getAlbumNameById(fileListId));
                intent.putExtra("file_list_key", fileListId);
                intent.putExtra("is_from_camerasfragment", true);
                if (GlobalConfig.isSuporNewAlbum()) {
                    intent.setClass(mActivity,
                            AlbumThumbActivity2New.class);
                } else {
                    intent.setClass(mActivity,
                            AlbumThumbActivity.class);
                }
                mActivity.startActivity(intent);
            } else {
                if (holder.file.isDownFinish) {
                    // The pager gets only downloaded files, and curPos is the tapped file's index
                    // among them. Example: [done A, pending B, done C] with C tapped gives URLs
                    // [A, C] and curPos 1.
                    ArrayList<VBaseFile> imgs = resMgr.getImagesByDevice(dev);
                    ArrayList<String> imgUrls = new ArrayList<String>();
                    int curPos = 0;
                    boolean isClickIndex = false;
                    for (VBaseFile item : imgs) {
                        if (!item.isDownFinish)
                            continue;
                        imgUrls.add(item.localUrl);
                        if (!isClickIndex) {
                            if (holder.file.localUrl.equals(item.localUrl))
                                isClickIndex = true;
                            else
                                curPos++;
                        }
                    }

                    Intent intent = new Intent(mActivity,
                            ImagePagerActivity.class);
                    intent.putExtra("imgs_extr",
                            imgUrls.toArray(new String[imgUrls.size()]));
                    intent.putExtra("img_pos",
                            curPos);
                    CamerasFragment.this.startActivityForResult(intent, 0);
                } else {
                    if (!(dev.isConnected || (dev.getSlaveDev() != null && dev.getSlaveDev().isConnected))) {
                        VToast.makeShort(R.string.comm_msg_device_connect);
                        return;
                    }

                    // XOR with true flips the check flag. The same one-file list is then either
                    // queued, with progress 0, or cancelled, with progress -1.
                    holder.file.isCheck ^= true;
                    ArrayList<VBaseFile> files = new ArrayList<VBaseFile>();
                    files.add(holder.file);
                    if (holder.file.isCheck) {
                        downMgr.download(files);
                        holder.progress.setProgress(0);
                        //下载时激活设备网络
                        if (!netMgr.isCameraWifiConnected(dev)) {
                            NetworkUtils.doNetworkActivate(mActivity, dev, null, true);
                        }
                    } else {
                        downMgr.canel(files);
                        holder.progress.setProgress(-1);
                    }
                }
            }
        }
    };

    /**
     * One adapter per device row. It draws the row's fileList, with the moreImg tile appended
     * last, and keeps every thumbnail holder in cacheViews for the download handlers.
     */
    public class FileThumbAdapter extends BaseAdapter {
        /**
         * Placeholder that draws the "more" tile. Each notifyDataSetChanged(ViewHolder) removes it
         * and adds it back, which keeps it at the end of fileList.
         */
        private VImage moreImg = new VImage();
        private HashSet<Holder> cacheViews = new HashSet<Holder>();
        public ViewHolder viewHolder;

        public FileThumbAdapter(ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public int getCount() {
            return viewHolder.fileList.size();
        }

        @Override
        public Object getItem(int position) {
            List<VBaseFile> files = viewHolder.fileList;
            if (position >= files.size() || position < 0) {
                return null;
            }
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder(itemTaskGroupName);
                cacheViews.add(holder);

                convertView = View.inflate(mActivity,
                        R.layout.album_griditem_file_layout, null);
                holder.moreLay = (TextView) convertView
                        .findViewById(R.id.more_lay);
                if (GlobalConfig.isSuporNewAlbum()) {
                    holder.moreLay.setBackgroundResource(R.drawable.content_icon_tf_card);
                    holder.moreLay.setText("");
                }
                holder.albumLay = convertView.findViewById(R.id.album_lay);
                holder.fileCoverImg = (ImageView) convertView
                        .findViewById(R.id.file_cover_img);
                holder.fileFaveImg = (ImageView) convertView
                        .findViewById(R.id.fave_tag_img);
                holder.fileSelectImg = (ImageView) convertView
                        .findViewById(R.id.select_tag_img);
                holder.indVideoImg = (ImageView) convertView
                        .findViewById(R.id.video_tag_img);
                holder.videoDurationTv = (TextView) convertView
                        .findViewById(R.id.video_durationg_txt);
                holder.progress = (SimpleDownProgress) convertView
                        .findViewById(R.id.down_progress);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Object file = getItem(position);
            if (file == null)
                return convertView;
            VBaseFile bFile = (VBaseFile) file;
            ViewGroup.LayoutParams params = holder.fileCoverImg.getLayoutParams();
            params.height = itemHeight;
            holder.fileCoverImg.setLayoutParams(params);

            holder.position = position;
            holder.file = bFile;
            // The last slot is the appended moreImg, so it returns before any cover or duration
            // task starts for it.
            if (position == getCount() - 1) {
                // 最后一个显示，更多
                ViewGroup.LayoutParams moreParams = holder.moreLay.getLayoutParams();
                moreParams.height = itemHeight;
                holder.moreLay.setLayoutParams(moreParams);
                holder.moreLay.setVisibility(View.VISIBLE);
                holder.albumLay.setVisibility(View.GONE);
                return convertView;
            } else {
                holder.moreLay.setVisibility(View.GONE);
                holder.albumLay.setVisibility(View.VISIBLE);
                holder.fileSelectImg.setVisibility(View.GONE);

                params = holder.progress.getLayoutParams();
                params.height = itemHeight;
                holder.progress.setLayoutParams(params);
                if (bFile.isDownFinish) {
                    holder.progress.setProgress(100);
                } else {
                    boolean isDowning = downMgr.isOnDownList(bFile);
                    bFile.isCheck = isDowning;
                    if (isDowning) {
                        FileLoadInfo down = downMgr
                                .getFileLoadInfo(bFile);
                        if (down != null)
                            holder.progress.setProgress(down.getProgress());
                        else
                            holder.progress.setProgress(0);
                    } else
                        holder.progress.setProgress(-1);
                }
                if (bFile.isFave) {
                    holder.fileFaveImg.setVisibility(View.VISIBLE);
                } else {
                    holder.fileFaveImg.setVisibility(View.GONE);
                }
            }

            // The cover path is resolved in the background through fileCoverTask, and Glide loads
            // it in doPost.
            holder.fileCoverTask.start(holder.file);

            if (bFile.isVideoFile()) {
                holder.indVideoImg.setVisibility(View.VISIBLE);
                holder.videoDurationTv.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start(((VVideo) bFile));
            } else {
                holder.indVideoImg.setVisibility(View.GONE);
                holder.videoDurationTv.setVisibility(View.GONE);
            }
            return convertView;
        }

        public void notifyDataSetChanged(ViewHolder viewHolder) {
            // Invalidates, then rebinds to the holder passed in. The old "more" tile is removed
            // and added back only when there are images or videos. Example: no images but some
            // videos gives [more], so the row still links to the album. emptyView shows only when
            // the list ends up with nothing in it.
            notifyDataSetInvalidated();
            this.viewHolder = viewHolder;
            viewHolder.fileList.remove(moreImg);
            //无图片且无视频时不显示更多
            if (!this.viewHolder.fileList.isEmpty() || !this.viewHolder.isVideosEmpty) {
                this.viewHolder.fileList.add(moreImg);
            }
            notifyDataSetChanged();
            this.viewHolder.emptyView.setVisibility(
                    this.viewHolder.fileList.isEmpty() ? View.VISIBLE : View.GONE);
        }

        public void setFileDownFinishLocalUrl(String localUrl) {
            // Every file with the given local URL is marked finished and unchecked, not only the
            // first one.
            for (VBaseFile item : viewHolder.fileList) {
                if (localUrl.equals(item.localUrl)) {
                    item.isCheck = false;
                    item.isDownFinish = true;
                }
            }
        }
    }

    /**
     * Views and background tasks for one thumbnail. videoDurationTask fills the duration label and
     * fileCoverTask loads the cover image.
     */
    public class Holder {
        public VItemTask<VVideo, String> videoDurationTask;
        public VItemTask<VBaseFile, String> fileCoverTask;
        public TextView videoDurationTv;
        public TextView moreLay;
        public View albumLay;
        public ImageView fileCoverImg;
        public ImageView fileFaveImg;
        public ImageView fileSelectImg;
        public ImageView indVideoImg;
        public SimpleDownProgress progress;
        public int position;
        public VBaseFile file;

        String itemTaskGroupName;

        public Holder(String itemTaskGroupName) {
            // Reads the duration from the file. A positive value is stored on the video and
            // formatted as minutes and seconds. An exception becomes -1, which, like 0, falls back
            // to getShowDuration.
            this.videoDurationTask = new VItemTask<VVideo, String>(this.itemTaskGroupName) {

                @Override
                protected String doBackground(VVideo info) {
                    long duration;
                    try {
                        duration = VideoOperateService.getVideoDuration(info.localUrl);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                        duration = -1;
                    }

                    if (duration > 0) {
                        info.duration = duration;
                        return TimeUtils.generateTimeMinSec(duration);
                    }
                    return info.getShowDuration();
                }

                @Override
                protected void doPost(String result) {
                    videoDurationTv.setText(result);
                }
            };
            // A file without a local URL yields null, which clears the image. Non-video files
            // refresh their cached image URL before it is returned.
            this.fileCoverTask = new VItemTask<VBaseFile, String>(this.itemTaskGroupName) {

                @Override
                protected String doBackground(VBaseFile bFile) {
                    if (bFile == null || bFile.localUrl == null)
                        return null;
                    if (!bFile.isVideoFile())
                        bFile.updateCacheImgUrl();
                    return bFile.cacheImgUrl;
                }

                @Override
                protected void doPost(String result) {
                    try {
                        if (result != null) {
                            // DiskCacheStrategy.RESULT makes Glide cache the resized result rather
                            // than the source, and any exception is only logged.
                            Glide.with(activity).load(new File(result)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(fileCoverImg);
                        } else {
                            fileCoverImg.setImageDrawable(null);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            };
            this.itemTaskGroupName = itemTaskGroupName;
        }
    }

    private View.OnLongClickListener delBtnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            switch (v.getId()) {
                case R.id.delete_btn_img:
                    deleteAllDevView();
                    break;
            }
            return false;
        }

    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Offers three choices by index: 0 deletes the custom cover file and clears its stored
            // path, 1 picks from the album and 2 takes a photo. The image size is the cover's
            // current width and height.
            final ViewHolder holder = (ViewHolder) v.getTag();
            AlertDialog.Builder builder;

            String[] imgWayItems = CamerasFragment.this.getRes()
                    .getStringArray(R.array.face_cover_way_item);
            String title = CamerasFragment.this
                    .getStrings(R.string.device_title_set_cover_dlg);
            // msgArrival's cover branch parses this tag back into the bssid. Example: bssid B
            // gives the file device_ + trimmed B + .jpg in the cover cache directory.
            String tag = "cover_" + holder.dev.bssid;
            String imgPath = StorageMgr.CACHE_PATH_COVER
                    + "device_"
                    + FileUtils.forceTrimFileName(holder.dev.bssid) + ".jpg";
            int w = holder.coverImg.getWidth();
            int h = holder.coverImg.getHeight();
            final VFaceImageInfo faceInfo = new VFaceImageInfo(tag, imgPath, w,
                    h, 0);


            // 设置选项
            DialogInterface.OnClickListener imgWayListener = new DialogInterface.OnClickListener() {

                // which表示选择的索引
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choice 0 clears the path in memory and in the database, then redraws, so
                    // getView falls back to the default background.
                    switch (which) {
                        case 0:
                            FileUtils.deleteFile(holder.dev.coverImgPath);
                            holder.dev.coverImgPath = "";
                            devMgr.devDao
                                    .updateCoverPathByBssid(holder.dev.bssid, "");
                            devAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            mActivity.startAlbumIntent(faceInfo);
                            break;
                        case 2:
                            mActivity.startCameraIntent(faceInfo);
                            break;
                        default:
                            break;
                    }
                }
            };

            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(title);
            builder.setItems(imgWayItems, imgWayListener);

            builder.show();
            return false;
        }
    };


    private View.OnClickListener itemOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every clickable widget's tag is its ViewHolder, set in getView, so the current
            // device is read from it.
            final ViewHolder holder = (ViewHolder) v.getTag();
            switch (v.getId()) {
                case R.id.play_btn_img:
                    // An active VPN blocks play. The dialog opens the VPN settings and falls back
                    // to the general settings when that screen is missing. The finally clause
                    // dismisses the dialog either way.
                    if (NetworkMgr.isVpnUsed()) {
                        final InfoSimpleDlg tipDlg = DialogUitls.createConfirmDlg(getContext(), getString(R.string.device_connect_vpn_tip));
                        tipDlg.setConfirmBtnText(getString(R.string.h265_warn_setting));
                        tipDlg.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_VPN_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e1) {
                                    VLog.e(TAG, e1.toString());
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        activity.startActivity(intent);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } finally {
                                    tipDlg.dismiss();
                                }
                            }
                        });
                        tipDlg.show();
                        return;
                    }
                    doConnectDevice(holder);
                    break;

                case R.id.full_screen_btn:
                    ((AbsActionbarActivity) activity).onMsg(UiMsgId.UI_SKIP_FULL_SCREEN_PLAY, holder.dev);
                    break;
                case R.id.share_btn_img:
                    intoShareView(holder.dev);
                    break;

                case R.id.setting_btn_img:
                    ((AbsActionbarActivity) activity).onMsg(UiMsgId.UI_SKIP_DEVICE_SETTING, holder.dev);
                    break;

                case R.id.delete_btn_img:
                    deleteDevView(holder.dev);
                    break;
                // A second tap on the open row collapses it. Tapping another row moves expandDev
                // there, so at most one row is open.
                case R.id.expand_btn_img:
                    // 展开汽车信息
                    expandDev = holder.dev.equals(expandDev) ? null : holder.dev;
                    devAdapter.notifyDataSetChanged();
                    break;
                // Tab clicks act only when the tab actually changes. The same view changes getView
                // makes are applied directly, so no full redraw is needed.
                case R.id.deivce_info_tab:
                    if (holder.dev.isSupportSim()) {
                        if (holder.dev.tabId != 1) {
                            holder.dev.tabId = 1;
                            if (holder.g4DevInfoTabContent != null)
                                holder.g4DevInfoTabContent.setVisibility(View.GONE);
                            holder.g4DevInfoTabText.setTextColor(colorBlack);
                            holder.g4DevInfoTabUnderline.setVisibility(View.GONE);

                            holder.deviceInfoTabContent.setVisibility(View.VISIBLE);
                            holder.deviceInfoTabText.setTextColor(colorTheme);
                            holder.deviceInfoTabUnderline.setVisibility(View.VISIBLE);

                            albumInfoTabContentView(holder, View.GONE);
                            holder.albumInfoTabText.setTextColor(colorBlack);
                            holder.albumInfoTabUnderline.setVisibility(View.GONE);
                        }
                    } else {
                        if (holder.dev.tabId != 0) {
                            holder.dev.tabId = 0;
                            holder.deviceInfoTabContent.setVisibility(View.VISIBLE);
                            holder.deviceInfoTabText.setTextColor(colorTheme);
                            holder.deviceInfoTabUnderline.setVisibility(View.VISIBLE);

                            albumInfoTabContentView(holder, View.GONE);
                            holder.albumInfoTabText.setTextColor(colorBlack);
                            holder.albumInfoTabUnderline.setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.album_info_tab:
                    if (holder.dev.isSupportSim()) {
                        if (holder.dev.tabId != 2) {
                            holder.dev.tabId = 2;
                            if (holder.g4DevInfoTabContent != null)
                                holder.g4DevInfoTabContent.setVisibility(View.GONE);
                            holder.g4DevInfoTabText.setTextColor(colorBlack);
                            holder.g4DevInfoTabUnderline.setVisibility(View.GONE);

                            holder.deviceInfoTabContent.setVisibility(View.GONE);
                            holder.deviceInfoTabText.setTextColor(colorBlack);
                            holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                            albumInfoTabContentView(holder, View.VISIBLE);
                            holder.albumInfoTabText.setTextColor(colorTheme);
                            holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.dev.tabId != 1) {
                            holder.dev.tabId = 1;
                            holder.deviceInfoTabContent.setVisibility(View.GONE);
                            holder.deviceInfoTabText.setTextColor(colorBlack);
                            holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                            albumInfoTabContentView(holder, View.VISIBLE);
                            holder.albumInfoTabText.setTextColor(colorTheme);
                            holder.albumInfoTabUnderline.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Inflates the SIM info view on first selection, then shows and refreshes it.
                case R.id.deivce_g4_info_tab:
                    if (holder.dev.tabId != 0) {
                        holder.dev.tabId = 0;
                        if (holder.g4DevInfoTabContent == null)
                            initG4DevInfoTabContent(holder);
                        holder.g4DevInfoTabContent.setVisibility(View.VISIBLE);
                        holder.g4DevInfoTabContent.refreshDevStatus();
                        holder.g4DevInfoTabText.setTextColor(colorTheme);
                        holder.g4DevInfoTabUnderline.setVisibility(View.VISIBLE);

                        holder.deviceInfoTabContent.setVisibility(View.GONE);
                        holder.deviceInfoTabText.setTextColor(colorBlack);
                        holder.deviceInfoTabUnderline.setVisibility(View.GONE);

                        albumInfoTabContentView(holder, View.GONE);
                        holder.albumInfoTabText.setTextColor(colorBlack);
                        holder.albumInfoTabUnderline.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_switch_camera:
                    switchDoubleDevPlay(holder);
                    break;
                case R.id.remote_link_layout:
                    // isDoRemoteLink ignores repeated taps while a remote link is in progress. The
                    // failure paths of the chain and doRemoteFlowCheck's final step reset it.
                    if (isDoRemoteLink) {
                        return;
                    }
                    isDoRemoteLink = true;
                    // Needs internet before anything else. If it is already up, doClickRemoteLink
                    // runs from onPreConn. Otherwise a wait dialog shows, and doClickRemoteLink
                    // runs only if onConnectResult reports success.
                    netMgr.startInternetConnectTask(new NetworkConnectListener() {
                        @Override
                        public boolean onPreConn(boolean isInternetConnected, boolean isNeedConnect) {
                            if (isInternetConnected) {
                                doClickRemoteLink(holder);
                            } else {
                                VDialog.dismissAll();
                                WaitingDialog.createGeneralDialog(mActivity,
                                        getString(R.string.comm_con_wait_internet_switch)).show(5000);
                                isDoRemoteLink = false;
                            }
                            return isInternetConnected;
                        }

                        @Override
                        public boolean onConnecting() {
                            return false;
                        }

                        @Override
                        public void onConnectResult(boolean isConnected, boolean isNeedConnect) {
                            if (!isConnected) {
                                isDoRemoteLink = false;
                                VDialog.dismissAll();
                                VToast.makeShort(R.string.comm_msg_net_connected_fail);
                            } else {
                                VDialog.dismissAll();
                                doClickRemoteLink(holder);
                            }
                        }

                        @Override
                        public void onException(int netState) {
                            isDoRemoteLink = false;

                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private void showAuthorityConfirmDlg() {
        // Needs a connected device and a logged-in user. The device is marked as having shown the
        // tip before the dialog opens, whatever the user then picks.
        final Device curDev = devMgr.getCurConnectDev();
        if (curDev == null)
            return;
        final User currentUser = AppLib.getInstance().userMgr.getUser();
        if (currentUser == null || !currentUser.isLogon)
            return;

        curDev.isUserClick4GAuthorityTip = true;

        String tip = getStrings(R.string.g4_dev_authority_confirm_tip);
        final InfoSimpleDlg dlg = new InfoSimpleDlg(mActivity, tip, 1);
        dlg.setConfirmBtnText(getStrings(R.string.g4_dev_authority_right_now_btn));
        dlg.setCancelBtnText(getStrings(R.string.g4_dev_authority_next_time_btn));
        dlg.setContentTextCenter(true);
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stores a local option record with flag 1 and an authority record for
                // this user and device, then refreshes the banners.
                LocalSaveUserOptBean localSaveUserOptBean = new LocalSaveUserOptBean(currentUser.serverUserId, curDev.devUuid, 1, false);
                VLog.d(TAG, " setConfirmListener localSaveUserOptBean:" + localSaveUserOptBean.toString());
                AppLib.getInstance().vodService.insertLocalSaveOptBean(localSaveUserOptBean);
                DevUserAuthorityModel devUserAuthorityModel = new DevUserAuthorityModel(curDev.devUuid, currentUser.serverUserId, currentUser.nickName);
                vodService.insertDevUserAuthRe(devUserAuthorityModel);
                VToast.makeLong(R.string.g4_dev_authority_succ);
                dlg.dismiss();
                updateLinkTipViewVisibility();
            }
        });
        dlg.setCancleCallBack(new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                VLog.v(TAG, "setCancleCallBack updateLinkTipViewVisibility");
                updateLinkTipViewVisibility();
                return null;
            }
        });
        dlg.show();
    }

    private void doConnectDevice(ViewHolder holder) {
        Device connDev = holder.dev;
        // On platforms that cannot switch Wi-Fi automatically, the phone must already be joined to
        // this camera's Wi-Fi. With no Wi-Fi info, an invalid one or a different camera, the Wi-Fi
        // settings dialog opens and play is not attempted.
        if (connDev != null && DeviceConnectUtils.nonsupportAutoSwitchWiFi()) {
            WifiHandler.VWifi info = netMgr.wifiHandler.getCurrentConnectWifiInfo();
            if (info == null) {
                VLog.v(TAG, "没有找到当前连接的wifi info");
                DeviceConnectUtils.showSettingWiFiDialog();
                return;
            } else if (!WifiHandler.checkWifiInfoValidate(info)) {
                VLog.v(TAG, "不支持连接这个设备 wifiInfo:" + info);
                DeviceConnectUtils.showSettingWiFiDialog();
                return;
            } else if (!netMgr.isCameraWifiConnected(connDev)) {
                VLog.v(TAG, "当前连接的设备不是" + connDev.deviceName);
                DeviceConnectUtils.showSettingWiFiDialog();
                return;
            }
        }
        doPlayTask(holder);
    }

    private void switchDoubleDevPlay(ViewHolder holder) {
        // Shows the switch spinner and asks the current operating device to switch lenses, but
        // only while a preview is running. hideSwitchWaitView clears the spinner when a player
        // event or live start arrives.
        if (holder.dev.isSupportSwitch()) {
            if (curPlayDev != null) {
                holder.switchWaitView.setVisibility(View.VISIBLE);
                Device curConnDev = holder.dev.getCurOprDev();
                curConnDev.associatDevSwitchDev();
            }
        } else {
            VToast.makeLong(R.string.double_camera_not_support_switch);
        }
    }

    private ViewHolder getViewHolderByDev(Device dev) {
        // Returns null when no cached row is bound to the device; doPlayTask checks for that.
        for (ViewHolder holder : devAdapter.cacheViews) {
            if (dev.equals(holder.dev))
                return holder;
        }
        return null;
    }

    /**
     * <p>刷新摄像头绑定的其他组件的提示信息</p>
     */
    final void updateLinkTipViewVisibility() {
        // Three banners. The association tip and the SIM-enable tip show until the user taps them.
        // The authority tip shows while the connected device needs authority and a user is logged
        // in. An exception in the first check only skips that banner.
        try {
            if (devMgr == null)
                return;
            if (!isUserClickLinkTipView && devMgr.isDevsSupportAssociated(showDevList)) {
                doubleCamerasLinkTipView.setVisibility(View.VISIBLE);
            } else {
                doubleCamerasLinkTipView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        if (!isUserClickSimEnableTipView && devMgr.isHasDevSimNedEnable(showDevList)) {
            devSimNedEnableTipView.setVisibility(View.VISIBLE);
        } else {
            devSimNedEnableTipView.setVisibility(View.GONE);
        }

        User user = AppLib.getInstance().userMgr.getUser();
        if (devMgr.isCurConnectDevNedShowAuthorityDlg() && user != null && user.isLogon) {
            Device curDev = devMgr.getCurConnectDev();
            // An empty name is passed when no device is connected.
            String s = mActivity.getString(R.string.g4_dev_ned_authority_user_tip, curDev != null ? VerConstant.getShowWifiName(curDev.ssid, curDev) : "");
            g4DevNedAuthorityTipView.setVisibility(View.VISIBLE);
            nedAuthorityTv.setText(s);
        } else {
            g4DevNedAuthorityTipView.setVisibility(View.GONE);
        }
    }


    private void initView() {
        devsListView = (ListView) rootView
                .findViewById(R.id.devices_list);
        doubleCamerasLinkTipView = rootView
                .findViewById(R.id.devices_double_cameras_link_tip_ly);
        devSimNedEnableTipView = rootView.findViewById(R.id.devices_enable_sim_rl);

        g4DevNedAuthorityTipView = rootView.findViewById(R.id.devices_authority_user_rl);
        nedAuthorityTv = (TextView) rootView.findViewById(R.id.remote_authority_tv);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this);
        //设置进度圈的颜色
        swipeLayout.setColorScheme(R.color.comm_theme_color, R.color.comm_theme_color, R.color.comm_theme_color, R.color.comm_theme_color);
    }

    private void initListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.devices_enable_sim_rl:
                        isUserClickSimEnableTipView = true;
                        List<Device> simDevList = devMgr.getDevNedEnbSimList();
                        // With one device needing SIM activation, its enable screen opens
                        // directly. With several, the mine fragment opens. With none, nothing
                        // happens.
                        if (simDevList.size() == 1) {
                            mActivity.startSimEnableIntent(simDevList.get(0));
                        } else if (simDevList.size() > 1) {
                            mActivity.startMineFramentForSimEnable();
                        }
                        break;
                    case R.id.devices_double_cameras_link_tip_ly:
                        isUserClickLinkTipView = true;
                        mActivity.startDoubleCamerasLinkHelpIntent();
                        break;
                    case R.id.devices_authority_user_rl:
                        showAuthorityConfirmDlg();
                        break;
                    default:
                        break;
                }
            }
        };

        doubleCamerasLinkTipView.setOnClickListener(listener);
        devSimNedEnableTipView.setOnClickListener(listener);
        g4DevNedAuthorityTipView.setOnClickListener(listener);
    }

    /**
     * The default path used by automatic restarts: not a user click, and the live request is
     * retried once.
     */
    private synchronized void intoPlayView(final Device dev, final SurfaceView surfaceView) {
        intoPlayView(dev, surfaceView, false, true);
    }

    /**
     * <p>播放实况</p>
     */
    final synchronized void intoPlayView(final Device dev, final SurfaceView surfaceView, final boolean isClickPlayBtn, boolean isForceSendLive) {
        // synchronized on the fragment. A null device is ignored and a pending load only toasts.
        // The surface is attached before the network activation, so startLivePlay can find it.
        LogcatUtils.printStack(TAG, "intoPlayView (dev==null):" + (dev == null) + " (surfaceView==null):" + (surfaceView == null) + " isClickPlayBtn:" + isClickPlayBtn + " isForceSendLive:" + isForceSendLive);
        if (dev == null) {
            VLog.v(TAG, "dev == null");
            return;
        }
        if (isLoadingVideo) {
            VLog.d(TAG, "intoPlayView isLoadingVideo:" + isLoadingVideo);
            VToast.makeLong(R.string.camera_connecting);
            return;
        }
        isLoadingVideo = true;
        setPlayDevSurfaceVisibility(dev, true);
        // Both the network activation and ConfirmCallBack get dev on a user click and
        // dev.getCurConnectDev() otherwise, so the callback always handles the device that was
        // activated.
        NetworkUtils.doNetworkActivate(mActivity, isClickPlayBtn ? dev : dev.getCurConnectDev(), new ConfirmCallBack(!isClickPlayBtn ? dev.getCurConnectDev() : dev, surfaceView, isForceSendLive), false, true);
    }

    /**
     * Result handler for the network activation. 0 starts live play; any other value goes to
     * handleConnectResult. isLoadingVideo is cleared here on failure and in startLivePlay's doPost
     * on success.
     */
    private class ConfirmCallBack implements DlgCallBack {
        private Device dev;
        private SurfaceView surfaceView;
        private boolean isForceSendLive;

        public ConfirmCallBack(Device dev, SurfaceView surfaceView, boolean isForceSendLive) {
            this.dev = dev;
            this.surfaceView = surfaceView;
            this.isForceSendLive = isForceSendLive;
        }

        @Override
        public boolean numCallBack(Object object, boolean isExpired) {
            // If the fragment is hidden by the time the result arrives, the load flag is cleared
            // and nothing else happens.
            if (!isVisible()) {
                isLoadingVideo = false;
                return true;
            }
            int result = (Integer) object;
            VLog.v(TAG, CamerasFragment.TAG + ".ConfirmCallBack.numCallBack "
                    + Integer.toHexString(result) + " " + isExpired);
            if (result == 0) {
                startLivePlay(isExpired);
            } else {
                boolean isHandled;
                try {
                    isHandled = handleConnectResult(result, isExpired);
                } catch (Exception ex) {
                    VLog.e(TAG, ex);
                    return true;
                } finally {
                    isLoadingVideo = false;
                    isClickFullScreenBtn = false;
                }
                // The failure toast shows only when the result was handled and the attempt
                // expired. A slave retry returns false, so it stays silent.
                if (isHandled && isExpired) {
                    String bMsg = getStrings(R.string.device_network_conncet_failed);
                    // Results above 65808 use the device-connect message and the rest the network
                    // message; for example 65809 takes the first and 65794 the second. The hex
                    // code is appended only when VLog printing is on.
                    if (result > 65808) {
                        bMsg = getStrings(R.string.device_conncet_failed);
                    }
                    if (GlobalConfig.IS_PRINTF_VLOG_MODE) {
                        bMsg += "(0x" + Integer.toHexString(result) + ")";
                    }
                    VToast.makeShort(bMsg);
                }
            }
            return true;
        }

        boolean handleConnectResult(int result, boolean isExpired) {
            // Every row for the device goes back to its cover and the player stops before the
            // result is examined.
            hideSwitchWaitView();
            for (ViewHolder item : devAdapter.cacheViews) {
                if (dev.equals(item.dev)) {
                    item.coverImg.setVisibility(View.VISIBLE);
                    devAdapter.doForceHideGuideView(item);
                }
            }
            mpLib.stop();
            // 65794 opens PwdInputActivity for this device, using single-top so repeated failures
            // do not stack copies.
            if (result == 65794) {
                Intent intent = new Intent(mActivity, PwdInputActivity.class);
                intent.putExtra("extra_uuid", dev.devUuid);
                intent.putExtra("extra_bssid", dev.bssid);
                intent.putExtra("key_into_view", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else if (isExpired && dev.isAssociated() && !dev.associationdevList.isEmpty()) {
                //主设备连接失败时，在附近找到从设备则改为连接从设备
                Device btrDev = dev.getSlaveDev();
                // When an associated device's activation expires, the last scan is searched for
                // its slave by BSSID or SSID. If found, the slave is pointed at the default IP,
                // made the operating device and activated with a forced-live callback, and false
                // is returned. If not found, a new scan starts.
                boolean isFind = false;
                List<WifiHandler.VWifi> aroundWifis = netMgr.wifiHandler.getNearbyWifis();
                for (WifiHandler.VWifi wifi : aroundWifis) {
                    if (wifi.BSSID.equals(btrDev.bssid) || wifi.SSID.equals(btrDev.ssid)) {
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    btrDev.setIpAddr(NetworkContast.VYOU_DFT_IPADDR);
                    try {
                        btrDev.reInitTransportLayout(Device.CMD_TP);
                    } catch (TransportUnInitiallizedException e) {
                        e.printStackTrace();
                    }
                    dev.setCurOprDev(btrDev);
                    btrDev.setCurOprDev(btrDev);
                    NetworkUtils.doNetworkActivate(mActivity, btrDev, new ConfirmCallBack(btrDev, surfaceView, true), false, true);
                    return false;
                }
                netMgr.wifiHandler.startScan();
                return true;
            }
            return true;
        }

        void startLivePlay(final boolean isExpired) {
            new VTask<Object, Boolean>() {
                @Override
                protected Boolean doBackground(Object obj) {
                    // Asks the operating device to switch to live. When the request fails and
                    // isForceSendLive is set, it waits 500 ms and tries once more.
                    boolean result = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), 1, "");
                    if (!result && isForceSendLive) {
                        TimeUtils.sleep(500);
                        result = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), 1, "");
                    }
                    return result;
                }

                @Override
                protected void doPost(Boolean result) {
                    try {
                        for (ViewHolder holder : devAdapter.cacheViews) {
                            // Prefers the SurfaceView of the row that shows the device now, so
                            // recycling during the connect does not leave the player on a detached
                            // surface. The captured surface is the fallback.
                            if (holder.dev == dev && holder.rootView.getParent() != null) {
                                surfaceView = holder.surfaceView;
                                break;
                            }
                        }

                        if (surfaceView != null)
                            mpLib.updateSurfaceView(surfaceView);
                        // An associated child plays under its parent's row, so curPlayDev becomes
                        // the parent.
                        curPlayDev = dev.isAssociaChildSelf() ? dev.getParentDev() : dev;
                        // playDevice set fullScreenDev and doPlayTask set the flag, so a tap that
                        // needed a connect opens the full-screen player once live starts.
                        if (isClickFullScreenBtn && fullScreenDev != null) {
                            isClickFullScreenBtn = false;
                            isLoadingVideo = false;
                            startFullScrrenLive(fullScreenDev);
                            fullScreenDev = null;
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    } finally {
                        isClickFullScreenBtn = false;
                        isLoadingVideo = false;
                        //直播启动后隐藏
                        hideSwitchWaitView();
                        devAdapter.notifyDataSetChanged();
                    }
                }

            };
            //同步单位设置到设备
            if (GlobalConfig.isSupportMulticLengthUnit()) {
                // In builds with selectable length units, the units are sent to the device off the
                // UI thread after live starts.
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... paramArrayOfParams) {
                        VLog.v(TAG, "devMgr.synUnit2Device(dev);");
                        devMgr.synUnit2Device(dev);
                        return null;
                    }
                });
            }
        }
    }

    public void queryDevWorkingStatus() {
        // Only one query runs at a time. The flag is cleared in onFinish2, and calls made while it
        // is set return at once.
        if (isQueryWorkingStatusing) {
            VLog.v(TAG, "queryDevWorkingStatus isQueryWorkingStatusing");
            return;
        }
        isQueryWorkingStatusing = true;
        new VRunnable("query_dev_working_status") {

            @Override
            protected void onFinish2() {
                isQueryWorkingStatusing = false;
            }

            @Override
            public void vrun() {
                if (netMgr.isInternetConnected()) {
                    List<Device> devs = devMgr.getDevs();
                    VLog.v(TAG, "queryDevWorkingStatus devs = " + devs);
                    for (Device item : devs) {
                        // Only SIM devices with a uuid are queried, and only while internet is
                        // available.
                        if (!item.isSupportSim() || StringUtils.isEmpty(item.devUuid)) {
                            continue;
                        }
                        vodService.queryRemoteDevLineState(item.vodRelativeDev, item.devUuid);
                    }
                } else {
                    VLog.v(TAG, "queryDevWorkingStatus netMgr.isInternetConnected() : false.");
                }
            }
        }.start();
    }

    /**
     * <p>统计分享时长</p>
     */
    private void startShareTimeCounter() {
        // Any earlier timer is cancelled first. The new one fires immediately and then every
        // SHARE_TIME_PERIOD ms, adding that many milliseconds to the connected device's share
        // duration and redrawing.
        stopShaTimeCountTimer();
        shareTimeCountTimer = new VTimer("share_time_counter");
        shareTimeCountTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                AppLib.getInstance().devMgr.getCurConnectDev().vodRelativeDev.shareInfo.shareDurationAdd(SHARE_TIME_PERIOD);
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        devAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 0, SHARE_TIME_PERIOD);
    }

    /**
     * <p>停止分享时长计时器</p>
     */
    private void stopShaTimeCountTimer() {
        if (shareTimeCountTimer != null) {
            // Cancelled and nulled, so the null check in startShareTimeCounter and onDestroy does
            // not touch a dead timer.
            shareTimeCountTimer.cancel();
            shareTimeCountTimer = null;
        }
    }

    private void deleteDevView(final Device dev) {
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mActivity,
                getStrings(R.string.setting_con_confirm_delete_device));
        dlg.isBackCancel = true;
        // The confirm action is handled by CamerasFragmentDeleteDeviceListener, which receives
        // this fragment, the dialog and the device.
        dlg.setConfirmListener(new CamerasFragmentDeleteDeviceListener(this, dlg, dev));
        dlg.show();
    }

    /**
     * <p>播放逻辑</p>
     */
    private void playDevice(ViewHolder holder) {
        // Refuses while a load is pending or when the device is not legal. Otherwise it records
        // fullScreenDev for startLivePlay, resets loginLevel to 0, clears isFirstAdded and starts
        // a user-click preview.
        if (isLoadingVideo) {
            VLog.d(TAG, "playDevice isLoadingVideo:" + isLoadingVideo);
            VToast.makeLong(R.string.camera_connecting);
            return;
        }
        Device dev = holder.dev;
        if (!dev.isLegal) {
            VToast.makeLong(R.string.device_msg_login_illegal);
            return;
        }
        fullScreenDev = dev;
        dev.loginLevel = 0;
        dev.isFirstAdded = false;
        intoPlayView(dev, holder.surfaceView, true, true);
    }

    /**
     * fullScreenDev and isClickFullScreenBtn are set together by the play path and read in
     * startLivePlay's doPost, which clears the flag whatever happens.
     */
    private Device fullScreenDev;
    private boolean isClickFullScreenBtn = false;
    private boolean isDoRemoteLink = false;
    /**
     * Group name for this fragment's thumbnail tasks, obtained once. onDestroy destroys the group.
     */
    private String itemTaskGroupName = VItemTask.obtainGroupName();
    private int[] fullPlayViewLocations = new int[2];
    private boolean isQueryWorkingStatusing = false;

    private void startFullScrrenLive(Device device) {
        // Opens the full-screen player only while the activity is shown, so a late live start in
        // the background does nothing.
        if (((AbsActionbarActivity) activity).isActivityShow()) {
            ((AbsActionbarActivity) activity).onMsg(UiMsgId.UI_SKIP_FULL_SCREEN_PLAY, device);
        }
    }

    private void setPlayDevSurfaceVisibility(Device device, boolean visibility) {
        // Attaches or detaches the SurfaceView on every cached row bound to this exact device
        // object; a null device is ignored.
        if (device == null) {
            return;
        }
        for (ViewHolder holder : devAdapter.cacheViews) {
            VLog.v(TAG, "holder:" + holder + ":holder.dev=" + holder.dev.bssid);
            if (device == holder.dev) {
                if (visibility) {
                    if (holder.surfaceLay.indexOfChild(holder.surfaceView) == -1) {
                        VLog.v(TAG, "add1 surfaceView:" + holder.surfaceView);
                        holder.surfaceLay.addView(holder.surfaceView);
                    }
                } else {
                    if (holder.surfaceLay.indexOfChild(holder.surfaceView) != -1) {
                        holder.surfaceLay.removeView(holder.surfaceView);
                    }
                }
            }
        }
    }

    private void intoShareView(final Device dev) {
        // An open share dialog is closed first, so at most one is shown.
        if (shareDlg != null && shareDlg.isShowing()) {
            shareDlg.dismiss();
            shareDlg = null;
        }
        Device curDev = dev.getCurConnectDev();
        // Shows the dialog directly when the device's connect device is connected, the phone is on
        // the camera Wi-Fi and data is directional. Otherwise internet is made available first,
        // and the dialog shows on success or a failure toast on failure.
        if (curDev != null && curDev.isConnected && netMgr.isCameraWifiConnected(devMgr.getCurConnectDev())
                && curDev.isDataDirectional()) {
            shareDlg = new ShareCameraDialog(mActivity, dev);
            shareDlg.show();
        } else {
            NetworkUtils.doInternetActivate(new NetworkConnectListener() {

                @Override
                public void onException(int exception) {

                }

                @Override
                public void onConnectResult(boolean isConnected, boolean isNeedConnect) {
                    if (!isConnected) {
                        finish();
                        VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    } else {
                        shareDlg = new ShareCameraDialog(mActivity, dev);
                        shareDlg.show();
                    }
                }

                @Override
                public boolean onPreConn(boolean isInternetConnected, boolean isNeedConnect) {
                    if (!isInternetConnected) {
                        finish();
                        VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    } else {
                        shareDlg = new ShareCameraDialog(mActivity, dev);
                        shareDlg.show();
                    }
                    return isInternetConnected;
                }

                @Override
                public boolean onConnecting() {
                    return false;
                }
            });
        }
    }

    private void doClickRemoteLink(final ViewHolder holder) {
        // When remote traffic needs a reminder, any old reminder is dismissed and a new one shows.
        // Confirming clears isDoRemoteLink before continuing. Without a reminder, the button path
        // runs at once.
        if (AppLib.getInstance().flowControlMgr.isRemoteNeedRemind()) {
            if (flowRemindDialog != null) {
                flowRemindDialog.dismiss();
            }
            flowRemindDialog = DialogUitls.createFlowRemindDialog(activity, false);
            if (flowRemindDialog != null) {
                flowRemindDialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        isDoRemoteLink = false;
                        flowRemindDialog.dismiss();
                        doClickRemoteBtn(holder);
                    }
                });
                flowRemindDialog.show();
            }
        } else {
            doClickRemoteBtn(holder);
        }
    }

    private void doClickRemoteBtn(final ViewHolder holder) {
        final User user = AppLib.getInstance().userMgr.getUser();
        // A logged-in user is required. For a custom SIM, a nonzero life-state check blocks the
        // link off the UI thread with a rate-plan toast. Without a user, the logon screen opens.
        if (user != null && user.isLogon) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    boolean validable = true;
                    if (holder.dev.simCardParamInfo.isCustomSimCard()) {
                        if (AppLib.getInstance().vodService.checkSimcardLifeState(holder.dev) != 0) {
                            validable = false;
                        }
                    }
                    return validable;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (!result) {
                        isDoRemoteLink = false;
                        VToast.makeLong(R.string.sim_rateplan_bug_exception);
                    } else {
                        deRemoteSimStatusCheck(user, holder);
                    }
                }
            });
        } else {
            isDoRemoteLink = false;
            VToast.makeShort(R.string.user_need_logon);
            Intent intent = new Intent(activity, LogonActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    private void initG4DevInfoTabContent(ViewHolder holder) {
        // A ViewStub is replaced by its layout when inflated, so this may run only once per row;
        // callers check g4DevInfoTabContent for null first.
        ViewStub listItemSettingStub = (ViewStub) holder.rootView.findViewById(R.id.viewStub_g4_dev_more_info_view);
        listItemSettingStub.inflate();
        holder.g4DevInfoTabContent = (G4DevListMoreInfoView) holder.rootView.findViewById(R.id.g4_dev_more_info_view);
    }


    // 远程连接前判断sim卡状态
    private void deRemoteSimStatusCheck(final User user, final ViewHolder holder) {
        // 自定义sim卡
        if (holder.dev.simCardParamInfo.isCustomSimCard()) {
            // For a custom SIM, three states stop the link: one needing activation opens the
            // activate dialog, a SIM the user stopped only toasts, and a half-deactivated one
            // opens the rate-plan dialog.
            if (holder.dev.simCardParamInfo.isNeedSimEnableTip()) {
                isDoRemoteLink = false;
                createActivateSimDlg(holder.dev);
                return;
            } else if (holder.dev.simCardParamInfo.isUserSelfStopSim()) {
                isDoRemoteLink = false;
                VToast.makeLong(R.string.vod_connect_SIMcard_disable);
                return;
            } else if (holder.dev.simCardParamInfo.isHalfDeactivatedState()) {
                isDoRemoteLink = false;
                createHandleRateplanDlg(holder.dev);
                return;
            }
        }

        // The shared wait dialog is created once and otherwise only has its text reset before it
        // shows again.
        if (waitDlg == null)
            waitDlg = WaitingDialog.createGeneralDialog(mActivity, getString(R.string.remote_camera_link_tip));
        else
            waitDlg.updateText(getStrings(R.string.remote_camera_link_tip));
        waitDlg.dismiss();
        waitDlg.show(80);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // 同步本地存储
                AppLib.getInstance().vodService.sysnLocalSaveToServer(false);
                TimeUtils.sleep(10);

                // Local records are synced first, then authority is queried. 0 continues to the
                // traffic check, DEV_AUTHORITY_BY_OTHER_USER opens the warning dialog, and any
                // other value shows a network-error toast.
                int ret = AppLib.getInstance().vodService.queryDevAuthorityStatus(user, holder.dev.devUuid);
                return ret;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 远程控制请求
                if (result == 0) {
                    // 远程流量检测
                    doRemoteFlowCheck(user, holder);
                } else if (result == ErrCode.DEV_AUTHORITY_BY_OTHER_USER) {
                    isDoRemoteLink = false;
                    waitDlg.dismiss();
                    mActivity.createAuthWarnDlg();
                } else {
                    isDoRemoteLink = false;
                    waitDlg.dismiss();
                    VToast.makeLong(R.string.svr_network_err);
                }
            }
        });
    }

    private void doRemoteFlowCheck(final User user, final ViewHolder holder) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                boolean validable = true;
                // Only custom SIMs refresh their remaining traffic from the server; a nonzero
                // reply fails the check. Other SIMs always pass.
                if (holder.dev.simCardParamInfo.isCustomSimCard()) {
                    // 从服务器更新拉流剩余流量
                    if (AppLib.getInstance().vodService.queryDevSimFlowFromServer(holder.dev) != 0) {
                        validable = false;
                    }
                }
                return validable;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    waitDlg.dismiss();
                    VToast.makeLong(R.string.sim_rateplan_bug_exception);
                } else {
                    // 自定义sim卡流量
                    if (holder.dev.simCardParamInfo.isCustomSimCard()) {
                        SimCardParamInfo simCardParamInfo = holder.dev.simCardParamInfo;
                        // With no traffic left on a SIM that is not half-deactivated, the
                        // rate-plan dialog opens instead of linking. Example: 0.0 remaining on an
                        // active SIM opens the dialog, and 12.5 links.
                        if (simCardParamInfo.dataRemainTraffic <= 0.0 && !simCardParamInfo.isHalfDeactivatedState()) {
                            // 流量用完
                            waitDlg.dismiss();
                            createHandleRateplanDlg(holder.dev);
                        } else {
                            doRemoteLink(holder, user);
                        }
                    } else {
                        doRemoteLink(holder, user);
                    }
                }
                // Reset after every outcome, so once this step runs the remote button accepts taps
                // again.
                isDoRemoteLink = false;
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void doRemoteLink(final ViewHolder holder, final User user) {
        // Records one remote-preview statistic event, then restarts the cloud service with the
        // user's cloud credentials if it is offline.
        AppLib.getInstance().statisticMgr
                .addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.REMOTE_PREVIEW));
        VLog.d(TAG, holder.dev.toString());
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                VLog.v(TAG, "vodService.isCloudOnline() = " + vodService.isCloudOnline());
                if (!vodService.isCloudOnline()) {
                    AppLib.getInstance().vodService.stopCloudService();
                    AppLib.getInstance().vodService.startCloudService(user.cloudName, user.cloudPassword);
                }

                // Polls the remote line state up to 20 times, 3 s apart, about a minute in all.
                // States 1 and 3 succeed. State 2 on the first poll wakes the device if it
                // supports waking, or returns -100. State 0 returns -1, and other states keep
                // polling. Example: 2, 2, 1 sends a wake and then succeeds after about 6 s.
                for (int i = 0; i < 20; i++) {
                    int ret = AppLib.getInstance().vodService.queryRemoteDevLineState(holder.dev.vodRelativeDev, holder.dev.devUuid);
                    if (ret == 1 || ret == 3) {
                        return 0;
                    } else if (ret == 2 && i == 0) {
                        // Devices that cannot be woken stop here with -100, which shows the
                        // awaken-alarm toast.
                        if (!VerConstant.isSuportAwaken(holder.dev)) {
                            return -100;
                        }
                        //唤醒设备
                        AppLib.getInstance().vodService.wakeUpRemoteDev(holder.dev.simCardParamInfo.simCcid, holder.dev.devUuid, DevSmsFactory.EVENT_UPLOAD_DATA);
                        watiDlgUpateText();
                    } else if (ret == 0) {
                        return -1;
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (waitDlg != null)
                    waitDlg.dismiss();
                // On success, it checks again that the cloud and the device are online, starts
                // live control on a worker thread, then opens the remote live player for the
                // supported SDK type or the location screen for cloud-capable devices.
                if (result == -100) {
                    VToast.makeLong(R.string.g4_dev_cam_waite_alarm);
                } else if (result == 0) {
                    if (!vodService.isCloudOnline()) {
                        VToast.makeLong(R.string.vod_connect_failed_text);
                        return;
                    }
                    if (holder.dev.vodRelativeDev != null && !holder.dev.vodRelativeDev.isOnline) {
                        VToast.makeLong(R.string.vod_device_not_online_text);
                        return;
                    }
                    new VRunnable("startlive_to_cam") {
                        @Override
                        public void vrun() {
                            AppLib.getInstance().vodService.controlTopvdnLive(holder.dev.vodRelativeDev, false);
                        }
                    }.start();

                    if (holder.dev.isSupportRemoteVedio() && GlobalConfig.vodSupportSdkType == GlobalConfig.VOD_QINIU_SDK) {
                        // 七牛直播
                        Intent intent = new Intent(activity,
                                RemoteLiveQiniuPlayerActivity.class);
                        intent.putExtra("extra_uuid",
                                holder.dev.devUuid);
                        intent.putExtra("extra_bssid",
                                holder.dev.bssid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                    } else if (holder.dev.isSupportCloudConnect()) {
                        Intent intent = new Intent(activity,
                                RemoteLocationActivity.class);
                        intent.putExtra("extra_uuid",
                                holder.dev.devUuid);
                        intent.putExtra("extra_bssid",
                                holder.dev.bssid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                    }

                } else {

                    VToast.makeLong(R.string.vod_device_not_online_text);
                }
            }
        });
    }

    private void watiDlgUpateText() {
        mActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Called from the polling loop's background thread, so the dialog text is changed
                // on the UI thread.
                waitDlg.updateText(getStrings(R.string.remote_camera_awake_link_tip));
            }
        });
    }

    private void deleteAllDevView() {
        // The confirm action deletes every device in devList and then clears both lists, leaving
        // the list empty.
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mActivity,
                getStrings(R.string.setting_con_confirm_delete_device));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                for (final Device dev : devList) {
                    // When a preview exists, a one-shot observer is added for each device, so the
                    // play view is rebuilt 20 ms after the adapter next changes. curPlayDev is
                    // cleared when its own device is removed.
                    if (curPlayDev != null) {
                        if (curPlayDev.equals(dev)) {
                            curPlayDev = null;
                        }
                        devAdapter.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                devAdapter.unregisterDataSetObserver(this);
                                uiHandler.removeMessages(PLAY_VIEW_REINIT);
                                uiHandler.sendEmptyMessageDelayed(PLAY_VIEW_REINIT, 20);
                            }
                        });
                    }

                    // The phone's saved Wi-Fi entry for the camera is removed along with the
                    // device's database record.
                    netMgr.removeWifiConfigByNetworkId(netMgr.getWifiNetworkIdByBssid(dev.bssid));
                    devAdapter.notifyDataSetInvalidated();
                    devMgr.devDao.deleteDeviceByBSSID(dev.bssid);
                    final Set<Device> saveRemoteDevs = new HashSet<Device>();
                    saveRemoteDevs.add(dev);
                    // A hard-associated device also removes its rear entries, looked up by bssid +
                    // _ddp_rear and by ssid + _ddp_rear. Every associated child is removed too.
                    // Each removed device goes into saveRemoteDevs for the remote unbind.
                    if (dev.isAssociated()) {
                        if (dev.isAssociateByHard()) {
                            Device rearDev = devMgr.getDevByBSSID(dev.bssid + "_ddp_rear");
                            if (rearDev != null) {
                                devMgr.devDao.deleteDeviceByBSSID(rearDev.bssid);
                                saveRemoteDevs.add(rearDev);
                            }
                            rearDev = devMgr.getDevBySSID(dev.ssid + "_ddp_rear");
                            if (rearDev != null) {
                                devMgr.devDao.deleteDeviceByBSSID(rearDev.bssid);
                                saveRemoteDevs.add(rearDev);
                            }
                        }
                        if (dev.associationdevList != null) {
                            for (Device item : dev.associationdevList) {
                                devMgr.devDao.deleteDeviceByBSSID(item.bssid);
                                saveRemoteDevs.add(item);
                            }
                        }

                    }
                    AppLib.getInstance().updateMgr.forceRefreshUpdateInfo();
                    devAdapter.notifyDataSetChanged(true);
                    if (GlobalConfig.isRoadEyesVersion()) {
                        // In isRoadEyesVersion() builds the add button comes back once the list is
                        // empty.
                        onOptionsMenuShow(menu, true);//删除后要显示添加按钮
                    }
                    // Remote unbinding, authority cleanup and VOD unbinding run on a pool thread,
                    // so network calls stay off the UI thread.
                    VThreadPool.start(new VRunnable("unbind_camera_to_user") {

                        @Override
                        public void vrun() {
                            deleteRemoteDev(dev, saveRemoteDevs);
                            vodService.deleteDevUserAuthorityRa(dev);
                            if (dev.isHasVodDev()) {
                                String[] cids = new String[1];
                                cids[0] = dev.deviceCID;
                                vodService.unBindCameras(cids);
                            }
                        }

                    });
                }
                // Both lists are cleared, including devMgr's own, and showDevList is rebuilt as
                // empty.
                devList.clear();
                devMgr.getDevs().clear();
                updateLinkTipViewVisibility();
                devAdapter.notifyDataSetChanged(true);
            }
        });
        dlg.show();
    }

    final void deleteRemoteDev(Device dev, final Set<Device> saveRemoteDevs) {
        VLog.d(TAG, "deleteRemoteDev");
        // Needs a logged-in user. With internet available, the remote records are deleted at once.
        final User user = AppLib.getInstance().userMgr.getUser();
        if (user == null || !user.isLogon)
            return;
        if (NetworkUtils.isInternetConnected()) {
            doDeleteRemoteDev(saveRemoteDevs);
            return;
        }

        // On this camera's Wi-Fi, internet is requested first. The delete runs from onPreConn when
        // internet is already there, or from onConnectResult on success.
        if (AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected(dev)) {
            netMgr.startInternetConnectTask(new NetworkConnectListener() {

                @Override
                public void onException(int exception) {

                }

                @Override
                public void onConnectResult(boolean isConnected, boolean isNeedConnect) {
                    if (!isConnected) {
                        WaitingDialog.dismissGeneralDialog();
                        VToast.makeShort(R.string.comm_msg_net_connected_fail);
                    } else {
                        VDialog.dismissAll();
                        doDeleteRemoteDev(saveRemoteDevs);
                    }
                }

                @Override
                public boolean onPreConn(boolean isInternetConnected, boolean isNeedConnect) {
                    String waitTxt = getString(R.string.comm_con_wait_internet_switch);
                    if (isInternetConnected) {
                        doDeleteRemoteDev(saveRemoteDevs);
                    } else {
                        VDialog.dismissAll();
                        WaitingDialog.createGeneralDialog(mActivity, waitTxt).show(30);
                    }
                    return isInternetConnected;
                }

                @Override
                public boolean onConnecting() {
                    return false;
                }
            });

            return;
        }

        // On some other camera's Wi-Fi, a local option record with flag 0 is stored for each
        // device. With no camera Wi-Fi and no internet, nothing is recorded.
        if (AppLib.getInstance().phoneMgr.netMgr.isCameraWifiConnected()) {
            for (Device device : saveRemoteDevs) {
                LocalSaveUserOptBean localSaveUserOptBean = new LocalSaveUserOptBean(user.serverUserId, device.devUuid, 0, false);
                AppLib.getInstance().vodService.insertLocalSaveOptBean(localSaveUserOptBean);
            }
        }
    }

    private void doDeleteRemoteDev(final Set<Device> saveRemoteDevs) {
        // One delete request per device, each with a single-element uuid array.
        for (Device dev : saveRemoteDevs) {
            String[] devUuids = new String[1];
            devUuids[0] = dev.devUuid;
            AppLib.getInstance().vodService.deleteRemoteDevs(devUuids);
        }
    }

    private void doDownload(final Device dev, VBaseFile file) {
        if (dev.devApiType == 1) {
            if (dev.recordInfo.isStarted) {
                VToast.makeLong(R.string.not_allow_when_rec);
                return;
            }
        }
        DlgCallBack callback = new DlgCallBack() {

            @Override
            public boolean numCallBack(Object object, boolean isExpired) {
                if (!isVisible())
                    return true;
                int result = (Integer) object;
                if (result == 0) {
                    VLog.v(TAG, "doDownload ,device" + " uuid : "
                            + dev.devUuid + "  bssid:" + dev.bssid);
                } else {
                    if (result == 65794) {
                        Intent intent = new Intent(mActivity, PwdInputActivity.class);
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

        NetworkUtils.doNetworkActivate(mActivity, dev, callback, true);
    }

    private void createActivateSimDlg(final Device dev) {
        // The confirm button opens the SIM enable screen; back or cancel only closes the dialog.
        String msg = getStrings(R.string.sim_first_enable_tip);
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mActivity, msg);
        dlg.isBackCancel = true;
        dlg.setConfirmBtnText(getStrings(R.string.sim_need_enable_dlg_confirm_text));

        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startSimEnableIntent(dev);
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void createHandleRateplanDlg(final Device dev) {
        // The confirm button opens the traffic purchase screen for the device; the other button
        // only closes the dialog.
        String msg = getStrings(R.string.sim_flow_use_up_tip);
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mActivity, msg);
        dlg.isBackCancel = true;
        dlg.setConfirmBtnText(getStrings(R.string.sim_flow_pruchase_btn_txt));
        dlg.setCancelBtnText(getStrings(R.string.comm_btn_confirm1));
        dlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startSimFlowHandleIntent(dev);
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void doPlayTask(ViewHolder holder) {
        if (holder == null) {
            VLog.e(TAG, "ViewHolder is NULL");
            return;
        }
        Device dev = holder.dev;
        // With the device or its slave connected and the phone on its Wi-Fi, it goes straight to
        // the full-screen player.
        if ((dev.isConnected || (dev.getSlaveDev() != null && holder.dev.getSlaveDev().isConnected)) && netMgr.isCameraWifiConnected(holder.dev)) {
            ((AbsActionbarActivity) activity).onMsg(UiMsgId.UI_SKIP_FULL_SCREEN_PLAY, holder.dev);
        } else {
            // Otherwise both click flags are set and playDevice connects first. startLivePlay then
            // opens full screen because isClickFullScreenBtn and fullScreenDev are set.
            isUserClickPlayBtn = true;
            isClickFullScreenBtn = true;
            playDevice(holder);
        }
    }

    /**
     * Read by doSortDevices. While it is false, no list is reordered.
     */
    private static final Boolean IS_AUTO_SORT = false;

    /**
     * <p>尝试连接附近的上次登录设备</p>
     */
    private void tryConnPlaneDev() {
        // Runs only on the visible device-list tab, when no connection is in progress and devMgr
        // exists. Outside Custom_DOD mode, a connected device of a different model ends it.
        if (!(mActivity.isActivityShow() && mActivity.isDeviceListTab())) {
            return;
        }
        if (NetworkUtils.isConnecting()) {
            return;
        }
        if (devMgr == null)
            return;
        Device curDev = devMgr.getCurConnectDev();
        if (GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_DOD) {
            if (curDev != null && curDev.isConnected && !VerConstant.modeMatchMethod(curDev.model).equals("BelteTix X720")) {
                return;
            }
        }
        // Only the first last-login device is examined, and the method returns after it. Not
        // flagged for auto reconnect stops the timer. A model mismatch outside Custom_DOD returns.
        // Found in the scan sets loginLevel to 2.
        for (final Device dev : devList) {
            if (dev == null || !dev.isLastLogin)
                continue;
            if (!dev.isNeedAutoReConn) {
                stopConnDevTask();
                return;
            }
            if (GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_DOD) {
                if (!VerConstant.modeMatchMethod(dev.model).equals("BelteTix X720")) {
                    return;
                }
            }
            List<WifiHandler.VWifi> wifis = netMgr.wifiHandler.getNearbyWifis();
            boolean isFind = false;
            for (WifiHandler.VWifi item : wifis) {
                if (dev.bssid.equals(item.BSSID)) {
                    isFind = true;
                    break;
                }
            }
            if (isFind) {
                dev.loginLevel = 2;
            }
            return;
        }
    }

    /**
     * <p>开启设备连接任务</p>
     */
    private void startConnDevTask() {
        // Does nothing if the timer already runs. Each 10 s tick adds to sumTime. At two minutes
        // it stops if the app is in the background, otherwise it resets the count. It scans when
        // the device-list tab is visible, waits a third of the period, then posts
        // DEVICE_NEED_TRY_CONN_DEVICE, which leads to tryConnPlaneDev.
        if (taskTimer != null)
            return;
        TimerTask task = new TimerTask() {
            long sumTime = 0;

            @Override
            public void run() {
                sumTime += TASK_TIMER_PERIOD;
                if (sumTime >= 2 * 60 * 1000) {
                    if (phoneMgr.statusMgr.isBgRunning()) {
                        stopConnDevTask();
                        return;
                    } else {
                        sumTime = 0;
                    }

                }
                if (mActivity.isActivityShow() && mActivity.isDeviceListTab()) {
                    netMgr.wifiHandler.startScan();
                }
                // Checked again after the wait, so a stop during the wait skips the connect
                // request.
                if (taskTimer != null) {
                    TimeUtils.sleep((long) (TASK_TIMER_PERIOD / 3.0));
                }
                if (taskTimer != null) {
                    devMgr.notifyMessage(GlobalMsgID.DEVICE_NEED_TRY_CONN_DEVICE, null);
                }
            }
        };
        taskTimer = new VTimer("try_conn_dev_timer");
        taskTimer.schedule(task, 0, TASK_TIMER_PERIOD);
        VLog.v(TAG, "start enable timer to try conn plane task");
    }

    /**
     * <p>停止设备连接任务</p>
     */
    private void stopConnDevTask() {
        // Nulled as well as cancelled, so startConnDevTask can create a fresh timer later.
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;
        }
    }

    private void tryAgainAutoConnect() {
        // Needs valid current Wi-Fi info, then matches its BSSID loosely against the displayed
        // devices. A match that is neither connected nor taken by another user is played through
        // doPlayTask. No match hands the Wi-Fi info to ConnectDeviceAsyncTask. An already
        // connected match does nothing.
        WifiHandler.VWifi info = netMgr.wifiHandler.getCurrentConnectWifiInfo();
        if (info == null) {
            VLog.v(TAG, "没有找到当前连接的wifi info");
            return;
        } else if (!WifiHandler.checkWifiInfoValidate(info)) {
            VLog.v(TAG, "不支持连接这个设备 wifiInfo:" + info);
            return;
        }
        Device dev = null;
        for (Device item : showDevList) {
            if (WifiHandler.isBssidLikeMatch(info.BSSID, item.bssid)) {
                dev = item;
                break;
            }
        }
        if (dev != null && !dev.isConnected && !dev.getCurOprDev().isOtherUserSeize()) {
            doPlayTask(getViewHolderByDev(dev));
        } else if (dev == null) {
            SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(activity, info));
        }
    }

    @Override
    public void onRefresh() {
        // Starts a Wi-Fi scan and clears the refresh spinner at once rather than waiting for
        // results, then asks for SIM devices' working status.
        netMgr.wifiHandler.startScan();
        swipeLayout.setRefreshing(false);
        queryDevWorkingStatus();
    }

}
