/*
 * Hosts the live preview and playback screen for a connected camera device. initPlayer looks the
 * device up from the intent's uuid and bssid extras and builds a player. initOsd builds the
 * overlay controller that fits the device's API type. onCreate and onInit register device, network
 * and message listeners, and msgArrival funnels every subscribed message onto messageHandler for
 * UI work. Starting a live stream always goes through a background task (OnResumePlayVTask or
 * PlayerVTask) guarded by isPreparePlaying under resumePlayingLock. A 40-second wait timer closes
 * the screen if the loading view never goes away. release and onDestroy undo the registrations.
 */
package com.bririrex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.handler.FeatureSupportChecker;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsLiveCacheTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.service.TrackService;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.modle.OptionLine;
import com.bririrex.app.sdk.bz.map.modle.OverlayFactory;
import com.bririrex.app.sdk.bz.map.modle.OverlayLine;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.activity.car.CarLiveMediaCtrller;
import com.bririrex.app.ui.handlerbean.PlaybackPasswordHandler;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.player.LiveMediaCtrller;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.player.PlayerFrameLayout;
import com.bririrex.app.ui.player.VyLiveMediaCtrller;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.third.nvt.NvtLiveMediaCtrller;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.WindowUtils;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.ShowcaseCoordinator;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import org.videolan.libvlc.EventHandler;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实时预览
 */
public class LivePlayerActivity extends AbsPlayerActivity {

    private static final String TAG            = "LivePlayerActivity";
    /**
     * Intent extra key. When true, checkHint may prompt for a device password change and
     * showSettingH265Dialog may offer the H.265 switch; without it, neither prompt appears.
     */
    public static final String IS_FROM_DEVICE_SEARCH = "is_from_device_search";
    /**
     * Raw offset of the default time zone in milliseconds, read once at class load. onMsg
     * subtracts it from playback timestamps, so at UTC+8 it takes 28,800,000 ms off each time.
     */
    public static final long   TIMEZONE_OFFSET = TimeZone.getDefault().getRawOffset();
    /**
     * Cached from the current operating device together with supportMp4; the switch-device
     * callback compares old and new values to decide whether the player must be rebuilt.
     */
    boolean                    liveTcp         = false;
    boolean                    supportMp4;
    public TrackService        trackMgr        = AppLib.getInstance().trackMgr;
    public Device              dev;
    /**
     * Track that covers the current play time. onMsg and reInitPreviewMapTrack set it, and it
     * stays null when no track matches.
     */
    private GpsTrack           playTrack;
    private IDeviceStateListener  devStateListener; // 连接状态监听器
    private NetworkSwitchListener swihListener; // 网络切换监听
    /**
     * Set under resumePlayingLock just before a play task starts and reset in that task's
     * onResult. While it is true, onResume and playDevice return without starting a second task.
     */
    private boolean               isPreparePlaying = false;
    private Object resumePlayingLock = new Object();
    private OnResumePlayVTask         onResumePlayVTask;
    private PlayerVTask playerVTask;
    /**
     * One-shot timer started by startWaitTimmer; when it fires while the loading view is still
     * visible, the activity finishes.
     */
    private VTimer             waitTimer;
    /**
     * 40,000 ms, the time the loading view may stay visible before VTimerTask gives up.
     */
    private static final long      PLAYBACK_BUFFER_WAIT_TIME = 40000;
    /**
     * Repeating one-second timer that adds to the share duration while the device is sharing.
     */
    private VTimer             shareTimeCountTimer;
    /**
     * Set by the switch-device callback so that playDevice restarts the stream even when the
     * player is not idle or ended; playDevice clears it again.
     */
    private boolean                 isSwitchDevice = false;
    private boolean               isGuideViewShow    = false;
    /**
     * Like isSwitchDevice, forces playDevice to restart the stream, and playDevice clears it once
     * used.
     */
    public boolean             isSwitchResolution = false;
    private PlaybackPasswordHandler passwordHandler;
    /**
     * Only the Vy overlay layout sets this; otherwise it stays null and doShowGuideLivePlayerLand
     * returns at once.
     */
    private ImageView cropView;

    /**
     * While this holds a dialog, showSettingH265Dialog creates no new one. Only
     * closeH265SettingDialog sets it back to null, and only when the dialog is showing.
     */
    private InfoSimpleDlg mH265SettingDialog;
    /**
     * Created lazily in showSettingH265Dialog. onStop clears its isClickConfirm flag.
     */
    private UpdateCheckHandler mUpdateCheckHandler;

    /**
     * Reused status object for the GPS frame view during playback. It starts at state 3, and
     * updateGpsStatus writes states 0 to 3 into it.
     */
    private GpsStateInfo playSpanGpsStatus = new GpsStateInfo(3);

    /**
     * Both the timer period and the number of milliseconds added to the share duration on each
     * tick, so the count advances in real time.
     */
    public final int SHARE_TIME_PERIOD = 1000;
    private int lastOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * One-shot statistics flags: statisticOperation records at most one preview event and one
     * playback event, then clears the flag. resetStatisticFlag re-arms both on pause.
     */
    private boolean isNeed2StatisticPreview = true;
    private boolean isNeed2StatisticPlayback = true;

    @Override
    protected boolean shouldReconnectApCamera() {
        // Only car DV devices ask the base class to reconnect the camera's access point; a null
        // device answers false.
        return dev != null && dev.devType == Device.DEV_TYPE_CARDDV;
    }
    @Override
    public void finish() {
        // released is raised before release() runs, so player messages, listeners and background
        // tasks that check it stop touching the UI during teardown.
        released = true;
        release();
        super.finish();
    }

    @Override
    protected void onPlayerMessage(Message msg) {
        // After finish, late player messages are dropped rather than acting on released views.
        if (released) {
            return;
        }
        switch (msg.what) {
            case CMD_VIDEO_OUT:
                // The first video frame counts as a started preview or playback for statistics.
                statisticOperation();
                break;
            case CMD_HIDE_WAIT:
                showWaitPage(false, "");
                break;
            // The player's playing event and code 274 share the same statistics path.
            case EventHandler.MediaPlayerPlaying:
            case 274:
                VLog.v(TAG, "start___player:  " + msg.what);
                statisticOperation();
                break;
            // Buffer progress matters only in playback mode. At 100 or more, the wait page is
            // hidden after 1.5 s through message 515. Below 100, any pending 515 is cancelled and
            // the buffering page is shown, so progress 60 then 100 shows the page and then hides
            // it 1.5 s later.
            case 259:
                // 回放模式下根据缓冲进度显示等待页
                if (((LiveMediaCtrller) mediaController).curLiveMode == LiveMediaCtrller.LIVE_MODE_PLAYBACK) {
                    if (msg.obj != null) {
                        Bundle bundle = (Bundle) msg.obj;
                        int valueInfo = bundle.getInt("cache_value");
                        if (valueInfo >= 100) {
                            if (loadingView.getVisibility() == View.VISIBLE) {
                                messageHandler.sendEmptyMessageDelayed(515, 1500);
                            }

                        } else {
                            messageHandler.removeMessages(515);
                            if (loadingView.getVisibility() != View.VISIBLE) {
                                showWaitPage(true, getString(R.string.play_buffering));
                            }
                        }
                    } else {
                        showWaitPage(true, getString(R.string.play_buffering));
                    }
                    keepLoading = true;
                }
                break;
            // The delayed end of buffering, posted from the 259 case above. It hides the page only
            // if still visible and clears keepLoading.
            case 515:
                // 缓冲完成
                if (loadingView.getVisibility() == View.VISIBLE) {
                    showWaitPage(false, "");
                }
                keepLoading = false;
                break;
        }
    }

    @Override
    protected void initPlayer() {
        // 显示视频播放图像
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        VLog.v(TAG, "device uuid : " + uuid + ",bssid:" + bssid);
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        if (dev != null && dev.isConnected) {
            upDateChildMediaPlayDev(false);
            // GPS-capable devices get the frame layout with the GPS overlay; all others get the
            // base frame.
            if (FeatureSupportChecker.isSuporGps(dev)) {
                playerFrameLayout.setFrameMode(PlayerFrameLayout.FRAME_MODE_GPS);
            } else {
                playerFrameLayout.setFrameMode(PlayerFrameLayout.FRAME_MODE_BASE);
            }
            // API type 1 devices turn off surface gestures.
            if (dev.devApiType == 1) {
                surfaceView.gestureEnable = false;
            }
            // These three values come from the current operating device, which may be the slave of
            // an associated pair rather than dev itself.
            liveTcp = dev.getCurOprDev().isLiveTcp();
            supportMp4 = dev.getCurOprDev().isSupportMp4();
            videoPath = dev.getCurOprDev().getLiveUrl();
            // Devices that support RTSP live streaming get the RTSP decoder player with a bitmap
            // frame cache. All others get the TCP player, told the preview encoding type.
            if (VerConstant.supportLiveRtsp(dev)) {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, this, MediaPlayerFactory.MP_TYPE_RTSPDECOD_AND_EXO, true);
                playerLib.setCachaBtimapFrame(3, 2);
            } else {
                playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, this, MediaPlayerFactory.MP_TYPE_TCP_AND_EXO, true);
                playerLib.setStreamEncType(dev.params.previewEncType);
            }
            playerLib.setShowSurfaceViewBottom(true);
            playerLib.init();
             playerLib.setAvDataPort(dev.getCurOprDev().avDataPort);

             // Hardware decoding is requested for both player kinds.
             playerLib.setHwDecodeMode(true);
        } else {
            VLog.i(TAG, "initMpLib faild device uuid : " + uuid + ",bssid:" + bssid);
            finish();
        }

    }

    @Override
    protected void initOsd() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayContainer = (ViewGroup) findViewById(R.id.control_surface_view);
        overlayContainer.removeAllViews();
        if(dev != null && !released) {
            if (dev.devApiType == 0) {
                if(GlobalConfig.isCarVersion()) {
                    overlayContainer.addView(inflater.inflate(R.layout.player_live_osd_for_car, null));
                    mediaController = new CarLiveMediaCtrller(this, playerLib, overlayContainer);
                } else {
                    overlayContainer.addView(inflater.inflate(R.layout.player_live_osd_vy, null));
                    // Only the Vy layout has the crop button that the landscape guide points at.
                    cropView = (ImageView) overlayContainer.findViewById(R.id.menu_player_crop_btn);
                    mediaController = new VyLiveMediaCtrller(this, playerLib, overlayContainer);
                    ((VyLiveMediaCtrller) mediaController).setFrameVerShowView(verticalShowView);
                }
            } else {
                overlayContainer.addView(inflater.inflate(R.layout.player_live_osd_nvt, null));
                mediaController = new NvtLiveMediaCtrller(this, playerLib, overlayContainer);
            }
            ((LiveMediaCtrller) mediaController).updateStausWhenLive(dev);
            mediaController.init();
            ((MediaCtrlLineLayouter) overlayContainer).setMediaCtrl(mediaController);
            ((MediaCtrlLineLayouter) overlayContainer).setmFrameSurfaceView(surfaceView,verticalShowView,horizontalShowView);
            // The loading view stays visible until buffering or playback hides it; onResume starts
            // the wait timer when it sees it.
            loadingView.setVisibility(View.VISIBLE);
            // Runs when the user switches between the paired devices. status carries the new
            // stream number as an Integer.
            mediaController.setBtnSwitchDevCallback(new VCallBack() {

                @Override
                public Object callBack(Object status) {
                    if (dev == null) {
                        return null;
                    }
                    VLog.d(TAG, "setBtnSwitchDevCallback:dev:" + dev.model);
                    int curStreamNumber = (Integer) status;
                        // Lets playDevice restart the stream even though the player is already
                        // running.
                        isSwitchDevice = true;

                        boolean lastLiveTcp = liveTcp;
                        boolean lastSupportMp4 = supportMp4;
                        liveTcp = dev.getCurOprDev().isLiveTcp();
                        supportMp4 = dev.getCurOprDev().isSupportMp4();
                        // 传输方式变化时需要重新创建播放器
                        boolean isReInitMplib = (lastLiveTcp != liveTcp) || (lastSupportMp4 != supportMp4);
                        videoPath = dev.getCurOprDev().getLiveUrl();
                        // Stream number 1 shows the partner device in the child player; any other
                        // number hides it.
                        if (curStreamNumber == 1) {
                            upDateChildMediaPlayDev(false);
                        } else {
                            upDateChildMediaPlayDev(true);
                        }

                        // The rebuilt player is always of the TCP type, whatever the RTSP support,
                        // and gets the same setup steps as initPlayer's TCP path.
                        if (isReInitMplib) {
                            VLog.d(TAG, "isReInitMplib");
                            playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, LivePlayerActivity.this,
                                    MediaPlayerFactory.MP_TYPE_TCP_AND_EXO, true);
                            playerLib.setStreamEncType(dev.params.previewEncType);
                            playerLib.init();
                            playerLib.setAvDataPort(dev.getCurOprDev().avDataPort);

                            playerLib.setHwDecodeMode(true);
                        }
                        // Starts the switch through PlayerVTask, or replays if in playback mode.
                        playDevice(dev.getCurOprDev());
                    return null;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_cover_flow_bg_color));
        if (released) {
            return;
        }
        if (GlobalConfig.isCarVersion()) {
            hideStatusBar();
        }
        // The player shows its own loading state on loadingView and fits the surface horizontally.
        playerLib.setCacheView(loadingView);
        playerLib.setCurAspectRatio(AbsMediaPlayerLib.SURFACE_FIT_HORIZONTAL);
        onInit();
        // Closes the screen when the shown device drops. Devices are matched by uuid with case
        // ignored, and nothing happens if no player exists.
        devStateListener = new IDeviceStateListener() {
            @Override
            public void disconnected(Device device) {
                if (released) {
                    return;
                }
                if (dev != null && device.devUuid.equalsIgnoreCase(dev.devUuid)) {
                    if (playerLib != null) {
                        playerLib.stop();
                        VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet),
                                device.getName()));
                        finish();
                    }
                }
            }

            @Override
            public void connected(Device device) {
            }
        };
        AppLib.getInstance().devMgr.registerDeviceStateListener(devStateListener);
        // Assumes dev is non-null here; it is, because initPlayer finishes, and so raises
        // released, whenever the device is missing.
        if (dev.getCurOprDev() != null && dev.getCurOprDev().isConnected) {
            // The record-status control is enabled only if the device reports the feature and its
            // current operating device is recording.
            setRecordStatusEnable(FeatureSupportChecker.isSupportRecordStatus(dev)
                    && dev.getCurOprDev().recordInfo.isStarted);
            // Created here but registered only in onResume and removed in onPause, so network
            // changes are handled only while the screen is in front.
            swihListener = new NetworkSwitchListener() {
                @Override
                public void onCameraWifiConnected(Device device) {
                    // Camera Wi-Fi back: replays the current operating device and restores the
                    // child player.
                    playDevice(device.getCurOprDev());
                    upDateChildMediaPlayDev(false);
                    surfaceView.updateChildSurfaceShow(false, null);
                }

                @Override
                public void onCameraWifiDisconnected(boolean wifiDisconnected) {
                    // Camera Wi-Fi lost: the child player is hidden.
                    upDateChildMediaPlayDev(true);
                }

                @Override
                public void onInternetConnected(VNetworkInfo info) {
                }
            };
            // Clears the flag that marks the device as taken by another user for this session.
            dev.getCurOprDev().setOtherUserSeize(false);
        } else {
            // If the current operating device is not connected, the screen closes and swihListener
            // stays null.
            finish();
        }
    }

    /**
     * 初始化事件
     */
    private void onInit() {
        reInitPreviewMapTrack();
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_POWEROFF_MSG, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_LOGON_FAILED, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_BATTARY_EXHAUSTED, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SHARE_STATE_CHANGE, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_BUTTON_BATTERY_CHANGE, this);
        AppLib.getInstance().vodService.register(GlobalMsgID.DEVICE_SHARE_USER_CHANGE, this);
        AppLib.getInstance().vodService.register(GlobalMsgID.APP_SHARE_STATE_CHANGE, this);
        AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_IMG_DOWNLOADED, this);
        AppLib.getInstance().alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.LIVE_PLAY_MODE_CHANGED, this);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.PLAYBACK_NEXT_OR_LIVEPLAY, this);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.H265_SETTING_CHANGED, this);
        trackMgr.register(GlobalMsgID.TRACK_SELF_CHANGE, this);
        trackMgr.register(GlobalMsgID.TRACK_LIVE_CACHE_ADD_GPRMC, this);
        trackMgr.register(GlobalMsgID.TRACK_LIVE_CACHE_UPDATE, this);
        trackMgr.register(GlobalMsgID.GPS_LOCATION_CHANGE, this);
        trackMgr.register(GlobalMsgID.GPS_STATE_CHANGE, this);
        trackMgr.register(GlobalMsgID.TRACK_POINT_DATA_GENERATE, this);
        if (mediaController != null) {
            mediaController.timeLongUser();
        }
        surfaceView.updateSdCardStatus(dev);
        surfaceView.updateBattery(dev);
        if(playerFrameLayout!=null){
            playerFrameLayout.initWater();
        }
        // isPreview answers true while no controller exists yet. onCancel chains into checkHint,
        // so a dismissed password prompt leads on to the H.265 offer logic.
        passwordHandler = new PlaybackPasswordHandler(this, dev, new PlaybackPasswordHandler.PasswordCallback() {
            @Override
            public boolean isPreview() {
                return mediaController == null || mediaController.isPreviewMode();
            }

            @Override
            public void onCancel() {
                checkHint();
            }
        });
        passwordHandler.setDevice(dev);
        // Clears the device manager's rename-in-progress flag on entering this screen.
        AppLib.getInstance().devMgr.isChangingDevName = false;
    }

    /**
     * 实时预览，弹出对话框
     */
    private void checkHint() {
        runOnUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (getIntent().getBooleanExtra(IS_FROM_DEVICE_SEARCH, false) && !passwordHandler.isAlreadyShow()) {
                    // 从设备搜索进入且未显示过时，提示修改设备密码
                    passwordHandler.showModifyDevicePassword();
                } else {
                    showSettingH265Dialog();
                }
            }
        }, 1000);
    }

    /**
     * Shows the crop guide once per installation. The VParams flag is written before the guide is
     * built, so a failure does not repeat it. Auto-rotation stays off while the guide is up and
     * comes back on dismiss or on any Throwable.
     */
    private void doShowGuideLivePlayerLand() {
        if (cropView == null) {
            return;
        }
        if (!(Boolean) VParams.getParam("land_liveplayeractivity_tagboolean", false)) {
            try {
                VParams.putParam("land_liveplayeractivity_tagboolean", true);
                getMediaCtrl().show();
                WindowUtils.isShown = true;
                enableAutoGrivate(false, true);
                new ShowcaseCoordinator.Builder(this, R.layout.guide_liveplayer_crop_layout)
                        .addShowcase(cropView, R.id.iv_guide_icons_cut, R.id.llyt_cut)
                        .setOnDismissShowcaseLayoutListener(new ShowcaseCoordinator.OnDismissShowcaseLayoutListener() {
                            @Override
                            public void onDismiss() {
                                enableAutoGrivate(true, false);
                                WindowUtils.isShown = false;
                            }
                        })
                        .build();
            } catch (Throwable e) {
                enableAutoGrivate(true, false);
                WindowUtils.isShown = false;
            }
        }
    }

    private void showGuideLivePlayerPortActivity() {
    }

    /**
     * 暂停录停按钮是否可用
     */

    public void setRecordStatusEnable(boolean enable) {
        statusView.showRecStaus(enable);
        mediaController.updateRecordMenuStatus(enable);
    }

    @Override
    public boolean msgArrival(final int what, final Object obj) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (what) {
                    case GlobalMsgID.H265_SETTING_CHANGED:
                        // H265 设置变更通知
                        VLog.v(TAG, "receive notify h265 setting = " + obj);
                        // obj must be a non-null Integer, because the cast unboxes it. The stored
                        // codec feeds isShowH265Warn and isShowH265Tag.
                        dev.params.video_codec = (int)obj;
                        break;
                    case GlobalMsgID.RESOURCE_IMG_DOWNLOADED:
                        // 截取缩略图成功消息
                        showCaptureThumb((String) obj);
                        break;
                    case GlobalMsgID.DEVICE_POWEROFF_MSG:
                        // 设备断开
                        VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet),
                                ((Device) obj).getName()));
                        // A powered-off rear camera device leaves the screen open; the return only
                        // ends this posted runnable.
                        if (((Device) obj).isPostCamDev()) {
                            VLog.v(TAG, "PostCamDev don't finish");
                            return;
                        } else {
                            finish();
                        }
                        break;
                    case GlobalMsgID.DEVICE_LOGON_FAILED:
                        finish();
                        break;
                    case GlobalMsgID.DEVICE_BUTTON_BATTERY_CHANGE:
                        // 电量
                        if (surfaceView != null)
                            surfaceView.updateBattery(dev);
                        break;
                    case GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE:
                        // 录像状态
                        if (FeatureSupportChecker.isSupportRecordStatus(dev) && obj != null && (Boolean) obj) {
                            setRecordStatusEnable(true);
                        } else {
                            setRecordStatusEnable(false);
                        }
                        break;
                    case GlobalMsgID.DEVICE_BATTARY_EXHAUSTED:
                        statusView.showFatalInfo(true, getString(R.string.dev_battery_exhausted));
                        break;
                    case GlobalMsgID.DEVICE_OPRATE_DEV_CHANGE:
                        mediaController.onOprDevSwitch();
                        break;
                    case GlobalMsgID.SD_DEVICE_IS_OK:
                        // SD 卡状态
                        if (surfaceView != null)
                            surfaceView.updateSdCardStatus(dev);
                        break;
                    case GlobalMsgID.GPS_STATE_CHANGE:
                        // GPS 状态变化
                        if (mediaController == null || !mediaController.isPreviewMode()) {
                            break;
                        }
                        if (FeatureSupportChecker.isSuporGps(dev)) {
                            playerFrameLayout.setFrameMode(PlayerFrameLayout.FRAME_MODE_GPS);
                        } else {
                            playerFrameLayout.setFrameMode(PlayerFrameLayout.FRAME_MODE_BASE);
                        }
                        VLog.v(TAG, "GlobalMsgID.GPS_STATE_CHANGE updateFrameView ");
                        playerFrameLayout.updateFrameView(obj == null ? null : (GpsStateInfo) obj);
                        break;
                    case GlobalMsgID.GPS_LOCATION_CHANGE:
                        // GPS 位置更新
                        if (mediaController == null || obj == null || !mediaController.isPreviewMode() || mapView == null) {
                            break;
                        }
                        if (mapView != null) {
                            mapView.updateLocation((GpsRmcInfo) obj);
                        }
                        horizontalShowView.updateLocation((GpsRmcInfo) obj);
                        surfaceView.updateGpsRmcInfo((GpsRmcInfo) obj);
                        break;
                    // With no current track, a preview rebuilds the map from the newest track. If
                    // the changed track is the one being played, its line, event markers and views
                    // are redrawn.
                    case GlobalMsgID.TRACK_SELF_CHANGE:
                        // 轨迹变化
                        if (mapView == null) {
                            return;
                        }
                        if(playTrack == null){
                            if(mediaController.isPreviewMode()) {
                                reInitPreviewMapTrack();
                            }
                        }else if(playTrack.equals(obj)){
                            OptionLine line = OverlayFactory.getOptionLine(playTrack);
                            List<TrackPointData> list = playTrack.getEventDatas(dev);
                            mapView.setTrackByFile(line, list, playTrack.isLive());
                            horizontalShowView.updateTrack(playTrack);
                            mapView.refreshGpsTrack(playTrack);
                            surfaceView.updateGpsTrack(playTrack);
                        }
                        break;
                    // The newest cached point is appended. When the map cannot append it, the
                    // whole live line is rebuilt through updateOverlayLiveCache.
                    case GlobalMsgID.TRACK_LIVE_CACHE_ADD_GPRMC:
                        // 新增实时轨迹点
                        if (mapView == null) {
                            return;
                        }
                        GpsLiveCacheTrack liveCacheTrack = (GpsLiveCacheTrack) obj;
                        if(!mapView.addTrackLivePoint(liveCacheTrack.getLast(), isTrackLiveShow())){
                            updateOverlayLiveCache();
                        }
                        break;
                    case GlobalMsgID.TRACK_LIVE_CACHE_UPDATE:
                        updateOverlayLiveCache();
                        break;
                    case GlobalMsgID.TRACK_POINT_DATA_GENERATE:
                        if (mapView == null) {
                            return;
                        }
                        mapView.addTrackLiveData((TrackPointData) obj, isTrackLiveShow());
                        break;
                    // obj is the new PLAYBACK_STATUS. Playback hides the child player, live shows
                    // it again, and both H.265 indicators are re-evaluated for the new mode.
                    case GlobalMsgID.LIVE_PLAY_MODE_CHANGED:
                    case GlobalMsgID.PLAYBACK_NEXT_OR_LIVEPLAY:
                        // 实时/回放状态切换
                        ILiveStateListener.PLAYBACK_STATUS status = (ILiveStateListener.PLAYBACK_STATUS) obj;
                        upDateChildMediaPlayDev(status == ILiveStateListener.PLAYBACK_STATUS.playback);
                        updateH265Warn();
                        updatePlaybackH265();
                        break;
                    // The share user list and the one-second duration counter run only while
                    // sharing, with remote video support and a map; otherwise they are hidden and
                    // stopped.
                    case GlobalMsgID.DEVICE_SHARE_STATE_CHANGE:
                        // 分享状态
                        if (dev.vodRelativeDev.isSharing() && dev.isSupportRemoteVedio() && mapView != null) {
                            mapView.setShareUserListVisibility(true);
                            mapView.refreshShareData();
                            startShareTimeCounter();
                        } else {
                            if (mapView != null) {
                                mapView.setShareUserListVisibility(false);
                                stopShaTimeCountTimer();
                            }
                        }
                        if (mediaController instanceof VyLiveMediaCtrller) {
                            ((VyLiveMediaCtrller) mediaController).initStopShareBtn();
                        }
                        break;
                    // Refreshes the share user list when its members change, if there is a map.
                    case GlobalMsgID.DEVICE_SHARE_USER_CHANGE:
                        if (mapView == null) {
                            return;
                        }
                        mapView.refreshShareData();

                        break;
                    default:
                        break;
                }
            }
        });
        return false;
    }

    /**
     * True only in playback on a Vy controller, with software decoding, when the file being played
     * is H.265 while the device setting is not H.265. That is the case where the playback H.265
     * tag is shown.
     */
    private boolean isShowH265Tag() {
        VLog.v(TAG, "tag dev.param.video_codec = " + dev.params.video_codec + ", supportHardDecode = " + PhoneMgr.supportHardDecode);
        // curLiveMode 2 为回放，video_codec 1 为 H265
        return (((LiveMediaCtrller) mediaController).curLiveMode == LiveMediaCtrller.LIVE_MODE_PLAYBACK &&
                dev.params.video_codec != 1 &&
                PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE &&
                mediaController instanceof VyLiveMediaCtrller &&
                ((VyLiveMediaCtrller) mediaController).isPlaybackH265Video());
    }

    /**
     * In playback, warns only when the device is set to H.265, the phone uses software decoding
     * and a Vy controller reports an H.265 file. In live mode, the device setting and software
     * decoding are enough.
     */
    private boolean isShowH265Warn() {
        VLog.v(TAG, "dev.param.video_codec = " + dev.params.video_codec + ", supportHardDecode = " + PhoneMgr.supportHardDecode);
        if (((LiveMediaCtrller) mediaController).curLiveMode == LiveMediaCtrller.LIVE_MODE_PLAYBACK) {
            return (dev.params.video_codec == 1
                    && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE
                    && mediaController instanceof VyLiveMediaCtrller
                    && ((VyLiveMediaCtrller) mediaController).isPlaybackH265Video());
        } else {
            return (dev.params.video_codec == 1
                    && PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE);
        }
    }

    /**
     * true hides the child player. false shows the partner of an associated, connected,
     * switch-capable pair: when dev is the operating device the slave is shown, otherwise dev is.
     * Devices without picture-in-picture support get no child player.
     */
    public void upDateChildMediaPlayDev(boolean isShowHide) {
        VLog.v(TAG, "upDateChildMediaPlayDev" + isShowHide);
        if (isShowHide) {
            surfaceView.updateChildMediaPlayer(null);
            return;
        }
        if (dev == null) {
            return;
        }
        if (dev.isConnected && dev.isAssociated() && dev.isSupportSwitch()) {
            if (dev.isSupportSwitch() && VerConstant.isNotSupportPictureInPicture(dev)) {
                surfaceView.updateChildMediaPlayer(null);
                return;
            }
            Device childDev;
            if (dev.getCurOprDev().equals(dev)) {
                childDev = dev.getSlaveDev();
            } else {
                childDev = dev;
            }
            surfaceView.updateChildMediaPlayer(childDev);
        } else {
            surfaceView.updateChildMediaPlayer(null);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop the share counter, drop every subscription and listener, close the
        // H.265 dialog, then restore downloads and the password handler. Some of these
        // registrations were already removed in release, so the unregister calls run twice.
        super.onDestroy();
        stopShaTimeCountTimer();
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().trackMgr.unRegister(this);

        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(devStateListener);
        networkMgr.unRegisterNetworkSwitchListener(swihListener);
        AppLib.getInstance().liveMgr.unRegister(this);
        AppLib.getInstance().vodService.unRegister(this);
        closeH265SettingDialog();
        // Restarts the downloads held back while this screen was open; see
        // restoreOtherResourceDownloading.
        restoreOtherResourceDownloading();
        if (passwordHandler != null) {
            passwordHandler.destroy();
        }
    }

    @Override
    public void release() {
        super.release();
        stopWaitViewTimer();
        upDateChildMediaPlayDev(true);
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(devStateListener);
        AppLib.getInstance().localResMgr.unRegister(GlobalMsgID.RESOURCE_IMG_DOWNLOADED, this);
        AppLib.getInstance().trackMgr.unRegister(this);
        AppLib.getInstance().alarmMgr.unRegister(this);

    }

    @Override
    public void onMsg(int what, final Object obj) {
        // 播放器当前播放时间
        if (what == PLAY_LOCATION_TIME_CHANGE) {
            long timeMilis = (long) obj;
            // Times whose seconds fall below Integer.MAX_VALUE are playback timestamps, shifted by
            // TIMEZONE_OFFSET into track time. For example, 1,700,000,000,000 ms gives 1.7e9 s,
            // below 2,147,483,647, so it is shifted. Larger values mark live play and are left
            // alone.
            if (timeMilis / 1000 < Integer.MAX_VALUE) {
                timeMilis = timeMilis - TIMEZONE_OFFSET;
            }
            // The track is looked up again only when the time leaves start to start plus duration.
            // With start 1000 and duration 500, time 1200 keeps the track and 1600 triggers a new
            // lookup.
            if(playTrack == null){
                playTrack = trackMgr.findTrackByTime(timeMilis);
                updateOverlay(playTrack);
            }else if(timeMilis < playTrack.start || playTrack.start + playTrack.duration < timeMilis ){
                playTrack = trackMgr.findTrackByTime(timeMilis);
                updateOverlay(playTrack);
            }
            // Lookups run on the caller's thread; only view updates are posted to messageHandler.
            final GpsRmcInfo rmcInfo = trackMgr.findPointByTime(timeMilis);
            VLog.v(TAG, "GpsRmcInfo " + timeMilis + " " + TimeUtils.formatFull(timeMilis, true) + rmcInfo);
            final boolean realtime = timeMilis / 1000 >= Integer.MAX_VALUE;
            // In live play the clock shows the phone's current time; in playback it shows the
            // shifted track time.
            final long displayTime = realtime? System.currentTimeMillis() : timeMilis;
             messageHandler.post(new Runnable() {
                 @Override
                 public void run() {
                     updateGpsStatus(realtime, playTrack);
                     // Without a matching point or a map, only the playback time is shown, and
                     // nothing is updated in live play.
                     if(rmcInfo == null || mapView == null){
                         if(!realtime && mapView != null){
                             horizontalShowView.setPlayTime(displayTime);
                             if(mapView != null) {
                                 mapView.setPlayTime(displayTime);
                             }
                             surfaceView.setPlayTime(displayTime);
                         }
                         return;
                     }
                     horizontalShowView.updateLocation(rmcInfo);
                     if(mapView != null) {
                         mapView.updateLocation(rmcInfo);
                     }
                     surfaceView.updateGpsRmcInfo(rmcInfo);
                 }
             });
        }
    }

    /**
     * In live play, the tracker's own GPS state is drawn. In playback, the state is derived from
     * the current track: 0 with no track or no elapsed time, 3 when the file name does not match,
     * and otherwise 1 or 2 from the name's last number. The view is redrawn for 0, 1 or 2 only
     * when the state actually changes.
     */
    private void updateGpsStatus (boolean realtime, GpsTrack currentTrack) {
        if(realtime){
            playerFrameLayout.updateFrameView(trackMgr.gpsStateInfo, true);
        }else{
            if(currentTrack == null || currentTrack.alreadyTime <= 0){
                if(playSpanGpsStatus.state != 0) {
                    playSpanGpsStatus.state = 0;
                    playerFrameLayout.updateFrameView(playSpanGpsStatus, true);
                }
            }else{
                // Expects GPS_, then 14 digits, an underscore and up to 8 digits, with an optional
                // pair of underscore-separated numbers of up to 8 digits, and .txt at the end. The
                // 8-digit limit keeps parseInt within int range.
                Pattern pattern = Pattern.compile("GPS_([0-9]{14})_([0-9]{1,8})(_([0-9]{1,8})_([0-9]{1,8}))?.txt");
                Matcher matcher = pattern.matcher(currentTrack.trackFileName);
                if(!matcher.matches()){
                    playSpanGpsStatus.state = 3;
                }else{
                    String backCtrl = matcher.group(5);
                    // Group 5 is the last optional number. For GPS_12345678901234_60_1_3.txt,
                    // group 5 is 3, which gives state 2; with no pair or a value below 2, the
                    // state is 1.
                    if(StringUtils.isEmpty(backCtrl) || Integer.parseInt(backCtrl) < 2){
                        if(playSpanGpsStatus.state != 1) {
                            playSpanGpsStatus.state = 1;
                            playerFrameLayout.updateFrameView(playSpanGpsStatus, true);
                        }
                    }else{
                        if(playSpanGpsStatus.state != 2){
                            playSpanGpsStatus.state = 2;
                            playerFrameLayout.updateFrameView(playSpanGpsStatus, true);
                        }
                    }
                }
            }

        }
    }
    @Override
    public void playEnd(int playResult, Bundle bundle) {
        if (dev != null && dev.devApiType == 0) {
            if (!dev.isAssociated()) {
                super.playEnd(playResult, bundle);
                finish();
                return;
            }
            String playingIp = "";
            int playingPort = 0;
            if (bundle != null) {
                // A missing bundle leaves an empty IP and port 0. These never match dev's address,
                // so this case goes to the partner-switch branch.
                playingIp = bundle.getString("playingurl", "");
                playingPort = bundle.getInt("playingport", 0);
            }
            VLog.v(TAG, "playingIp=" + playingIp + ",playingPort=" + playingPort);

            if (!playingIp.equals(dev.ipAddrStr) || playingPort != dev.avDataPort) {
                if (!dev.getCurOprDev().equals(dev)) {
                    dev.associatDevSwitchDev();
                }
            } else {
                super.playEnd(playResult, bundle);
                finish();
                return;
            }
        } else if (playResult != 0) {
            super.playEnd(playResult, bundle);
            finish();
        }
    }

    @Override
    public void onPause() {
        // Stops playback and puts back the loading view, so onResume sees it visible and arms the
        // wait timer again.
        super.onPause();

        if (!released) {
            playerLib.stop();
            stopWaitViewTimer();
            waitingText.setText(getString(R.string.comm_loading));
            loadingView.setVisibility(View.VISIBLE);
        }
        networkMgr.unRegisterNetworkSwitchListener(swihListener);
        // Re-arms the statistics flags, so the next resume counts a new preview or playback.
        resetStatisticFlag();
    }

    @Override
    public void onResume() {

        // Listener registration happens before super.onResume while not released, and is repeated
        // further down.
        if (!released) {
            networkMgr.registerNetworkSwitchListener(swihListener);
        }
        super.onResume();
        if (released) {
            return;
        }
        // Reports preview active to the device; onStop sends 0.
        AppLib.getInstance().devMgr.sendPreViewStatus(dev, 1);
        boolean isConnectedByBSSID = networkMgr.isCameraWifiConnected(dev);
        VLog.v(TAG, "dev.bssid:" + dev.bssid + ",isConnectedByBSSID(dev.bssid):" + isConnectedByBSSID + ",play status:" + (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE || playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END));
        // Restarts live play only when the camera's Wi-Fi is the current network and the player is
        // idle or ended; a paused player just resumes.
        if (isConnectedByBSSID
                && (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE
                || playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END)) {
            // isPreparePlaying is shared with playDevice under the same lock, so a resume and a
            // network-triggered play never start two switch tasks at once. The flag is cleared in
            // the task's onResult.
            synchronized (resumePlayingLock) {
                if (isPreparePlaying) {
                    VLog.v(TAG, "isResumePlaying:" + isPreparePlaying);
                    return;
                }
                isPreparePlaying = true;
                onResumePlayVTask = new OnResumePlayVTask(this);
                onResumePlayVTask.startVTask();
            }
        } else if (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
            playerLib.play();
        }
        networkMgr.registerNetworkSwitchListener(swihListener);

        // Restores the share list and counter for a device that is still sharing.
        if (dev.vodRelativeDev.isSharing() && dev.isSupportRemoteVedio() && mapView != null) {
            mapView.setShareUserListVisibility(true);
            startShareTimeCounter();
        } else {
            if (mapView != null) {
                mapView.setShareUserListVisibility(false);
                stopWaitViewTimer();
            }
        }

        // Arms the 40-second timeout while the loading view is up, for example after onPause reset
        // it.
        if (loadingView.getVisibility() == View.VISIBLE) {
            startWaitTimmer();
        }

        if (mapView != null) {
            mapView.setmActivity(this);
        }

        // Restarts the handshake service when it is not alive: it is enabled, stopped and then
        // started.
        if (!ShakeHandsService.isALive) {
            VLog.i(TAG, "the mailbox is not alive,restart it.");
            Intent serviceIntent = new Intent(this, ShakeHandsService.class);
            ShakeHandsService.setEnable(true);
            stopService(serviceIntent);
            startService(serviceIntent);
        }
        if (lastOrientation == Configuration.ORIENTATION_PORTRAIT) {
            showGuideLivePlayerPortActivity();
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideStatusBar();
        }
        // Tells the device manager the live screen is up and may show its driving-data dialog.
        AppLib.getInstance().devMgr.notifyMessage(GlobalMsgID.LIVE_PLAY_SHOW_COLLECTDRIVEDATA_DLG, this);
        // Re-runs the password and H.265 prompt check on each resume.
        checkHint();
        // 1 为实时预览模式
        ((LiveMediaCtrller) mediaController).curLiveMode = LiveMediaCtrller.LIVE_MODE_LIVE;
        // The mode is set to live first, so the H.265 checks below evaluate live-mode rules.
        updateH265Warn();
        updatePlaybackH265();
    }

    /**
     * Holds the activity through a weak reference, so the background work does not keep a closed
     * screen alive.
     */
    static class OnResumePlayVTask extends WeakVTask<LivePlayerActivity, Object, Boolean> {
        public OnResumePlayVTask(LivePlayerActivity activity) {
            super(activity);
        }

        @Override
        protected Boolean runBackground(Object param) {
            // Returns false without touching the device if the screen is gone or released.
            LivePlayerActivity activity = weakRef.get();
            if (activity == null || activity.released) {
                return false;
            }
            Device dev = activity.dev;
            // API type 1 devices get their record status and clock synced, then switch to movie
            // mode. Other types switch to live, with one retry after 500 ms if the first attempt
            // fails.
            if (dev.getCurOprDev().devApiType == 1) {
                AppLib.getInstance().devMgr.queryRecordStatus(dev.getCurOprDev());
                //同步时间
                AppLib.getInstance().devMgr.synDateTime2Device(dev.getCurOprDev());
                return AppLib.getInstance().liveMgr.playModeSwitch(dev.getCurOprDev(), LiveVideoService.NTK_MODE_MOVIE);
            } else {
                boolean result = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), LiveVideoService.LIVE_SWITCH_TYPE, "");
                if (!result) {
                    TimeUtils.sleep(500);
                    result = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), LiveVideoService.LIVE_SWITCH_TYPE, "");
                }
                return result;
            }
        }

        /**
         * If the screen is still usable, success starts the stream on the player and marks the
         * controller live, and failure shows an error and closes the screen. The flag reset and
         * the child player refresh then run in both cases.
         */
        @Override
        protected void onResult(Boolean result) {
            LivePlayerActivity activity = weakRef.get();
            if (activity == null) {
                return;
            }
            if (!activity.released && !activity.isFinishing() && !activity.isDestroy()) {
                if (result) {
                    if (activity.mediaController != null && activity.playerLib != null) {
                        activity.playerLib.init();
                        activity.playerLib.setAvDataPort(activity.dev.getCurOprDev().avDataPort);
                        activity.mediaController.setMediaPath(activity.videoPath, 0);
                        ((LiveMediaCtrller) activity.mediaController).updatePlaybackStatus(ILiveStateListener.PLAYBACK_STATUS.live, false);
                    }

                } else {
                    VToast.makeShort(R.string.player_playing_err);
                    activity.finish();
                }
            }
            activity.isPreparePlaying = false;
            activity.upDateChildMediaPlayDev(false);
        }
    }

    /**
     * Showing also restarts the 40-second timer; hiding cancels it.
     */
    private void showWaitPage(boolean show, String text) {
        if (show) {
            startWaitTimmer();
            waitingText.setText(text);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            waitingText.setText(text);
            loadingView.setVisibility(View.GONE);
            stopWaitViewTimer();
        }
    }

    /**
     * 功能描述: <br>
     * 启动等待计时器
     */
    private void startWaitTimmer() {
        stopWaitViewTimer();
        waitTimer = new VTimer("wait_show_timer");
        waitTimer.schedule(new VTimerTask(this), PLAYBACK_BUFFER_WAIT_TIME);
    }

    /**
     * Holds the activity weakly. After the timeout it posts to the activity's handler and finishes
     * only if loading is still visible, so the screen stays open once buffering is done.
     */
    static class VTimerTask extends TimerTask {
        private WeakReference<Context> weakReference;

        public VTimerTask(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            final LivePlayerActivity activity = (LivePlayerActivity) weakReference.get();
            if (activity != null) {
                activity.messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.loadingView.getVisibility() == View.VISIBLE) {
                            VToast.makeShort(R.string.device_update_network_busy);
                            activity.finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * 功能描述: <br>
     * 停止等候计时器
     */
    public void stopWaitViewTimer() {
        VLog.v(TAG, "stop wait Timer.");
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }


    /**
     * 功能描述: <br>
     * 开始视频分享计时器
     */
    private void startShareTimeCounter() {
        stopShaTimeCountTimer();
        shareTimeCountTimer = new VTimer("share_time_counter");
        shareTimeCountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AppLib.getInstance().devMgr.getCurConnectDev().vodRelativeDev.shareInfo.shareDurationAdd(SHARE_TIME_PERIOD);
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                    @Override
                    public void run() {
                        horizontalShowView.refreshVodTime();
                        surfaceView.refreshVodTime();
                    }
                });
            }
        }, 0, SHARE_TIME_PERIOD);
    }

    /**
     * Preview and playback are counted separately, once each between resetStatisticFlag calls.
     */
    private void statisticOperation() {
        if (mediaController != null) {
            if (mediaController.isPreviewMode()) {
                if (isNeed2StatisticPreview) {
                    isNeed2StatisticPreview = false;
                    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PREVIEW));
                }
            } else {
                if (isNeed2StatisticPlayback) {
                    isNeed2StatisticPlayback = false;
                    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_PLAYBACK));
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; it does nothing when no counter is set.
     */
    private void stopShaTimeCountTimer() {
        if (shareTimeCountTimer != null) {
            shareTimeCountTimer.cancel();
            shareTimeCountTimer = null;
        }
    }

    //是否显示实时轨迹
    private boolean isTrackLiveShow(){
        return playTrack == null || mediaController == null || mediaController.isPreviewMode() || playTrack.isLive();
    }

    /**
     * The line and event list are built on the caller's thread; drawing is posted to
     * messageHandler and skipped once the screen is closing or has no map.
     */
    private void updateOverlay(final GpsTrack currentTrack){
        if(currentTrack == null){
            return;
        }
        final OptionLine line = OverlayFactory.getOptionLine(currentTrack);
        final List<TrackPointData> list = currentTrack.getEventDatas(dev);
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if(LivePlayerActivity.this == null || released || LivePlayerActivity.this.isFinishing() || mapView == null){
                    VLog.v(TAG, "updateOverlay return");
                    return;
                }
                mapView.setTrackByFile(line, list, currentTrack.isLive());
                horizontalShowView.updateTrack(currentTrack);
                surfaceView.updateGpsTrack(currentTrack);
                mapView.refreshGpsTrack(currentTrack);
                // Centers on the line's first point, so a non-null line must contain at least one
                // point.
                if(line != null){
                    horizontalShowView.updateLocation(line.getPoints().get(0));
                    mapView.updateLocation(line.getPoints().get(0), 0.0F);
                }
            }
        });
    }

    /**
     * A line needs two points, so fewer than two cached points draw nothing. An existing live
     * overlay is updated in place; otherwise a new one is created with the cache's event markers.
     */
    private void updateOverlayLiveCache() {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GpsRmcInfo> cacheList = trackMgr.getLiveCacheTrack().getCache();
                if(cacheList.size() < 2){
                    return;
                }
                if(mapView == null)
                {
                    return;
                }
                OverlayLine trackCache = mapView.getTrackLiveCache();
                if(trackCache == null){
                    List<TrackPointData> list = trackMgr.getLiveCacheTrack().getEventDatas();
                    mapView.setTrackByLiveCache(OverlayFactory.getOptionLine(cacheList), list, isTrackLiveShow());
                }else{
                    trackCache.setPoints(MapUtils.getLatlngs(cacheList));
                    trackCache.setVisible(isTrackLiveShow());
                }
            }
        });
    }

    /**
     * Only runs with a map. Integer.MAX_VALUE * 1000L uses long arithmetic, giving
     * 2,147,483,647,000 without int overflow; this is the same realtime threshold onMsg uses, so
     * it finds the latest track. Overlay building runs on a worker thread, and its drawing is
     * posted back.
     */
    private void reInitPreviewMapTrack() {
        if(mapView == null){
            return;
        }
        playerFrameLayout.updateFrameView(trackMgr.gpsStateInfo, true);
        playTrack = trackMgr.findTrackByTime(Integer.MAX_VALUE * 1000L);
        mapView.updateLocation(trackMgr.getCurrLastLocation());
        mapView.refreshGpsTrack(playTrack);
        surfaceView.updateGpsTrack(playTrack);
        new VRunnable("live_map_init_thread") {

            @Override
            public void vrun() {
                updateOverlayLiveCache();
                updateOverlay(playTrack);
            }
        }.start();
    }

    /**
     * Applies only to the two model names matched below and to a connected device. It turns off
     * super download on a worker thread and cancels the stop-download listener. Where auto
     * download is on, it also stops locked-video downloads or restarts all downloads, then
     * restarts thumbnail downloads.
     */
    private void restoreOtherResourceDownloading(){
        if(dev == null || dev.getCurOprDev() == null) {
            return;
        }
        if (!"BelteTix miniONE".equals(VerConstant.modeMatchMethod(dev)) && !"BelteTix mix3".equals(VerConstant.modeMatchMethod(dev))) {
            return;
        }
        if(!dev.isConnected) {
            VLog.v(TAG, "!dev.isConnected return.");
            return;
        }
        VLog.v(TAG, "device is miniOne, restore other resource download");
        new VRunnable("setSuperDownloadEnable") {
            @Override
            public void vrun() {
                AppLib.getInstance().devMgr.setSuperDownloadEnable(dev.getCurOprDev(), false);
            }
        }.start();
        DeviceDownloadMgr downMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(dev.getCurOprDev());
        if (downMgr != null) {
            downMgr.cancelDownLoadStopLitener();
        }
        // With a manager and auto download on, locked-video downloading stops on this device. A
        // hard-associated pair also stops it on the partner, the rear camera's partner being dev
        // and the front's the slave. Otherwise all downloads are restarted, with any exception
        // only logged.
        if (dev.getCurOprDev().isAutoDown && downMgr != null) {
            downMgr.onStopDownLoadingLockVideo();
            if (dev.isAssociateByHard()) {
                DeviceDownloadMgr otherDownMgr =null;
                if(dev.getCurOprDev().isPostCamDev()){
                    otherDownMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(dev);
                }else{
                    otherDownMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(dev.getSlaveDev());
                }
                if (otherDownMgr != null) {
                    otherDownMgr.onStopDownLoadingLockVideo();
                }
            } else {
                VLog.i(TAG, "deviceDownloadMgr==null restart all");
                try {
                    AppLib.getInstance().localResMgr.downMgr.start(null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }

        PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev.getCurOprDev());
        if (playbackMgr != null) {
            playbackMgr.startDownloadThumbTask(dev.getCurOprDev());
        }
        // Hard-associated pairs resume thumbnails on the partner, chosen the same way as above.
        if (dev.isAssociateByHard()) {
            PlaybackMgr otherPlaybackMgr = null;
            Device otherDevice = null;
            if (dev.getCurOprDev().isPostCamDev()) {
                otherPlaybackMgr =AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev);
                otherDevice = dev;
            }else{
                otherPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev.getSlaveDev());
                otherDevice = dev.getSlaveDev();
            }
            if (otherPlaybackMgr != null) {
                otherPlaybackMgr.startDownloadThumbTask(otherDevice);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the current locale and re-evaluates both H.265 indicators, since each
        // orientation uses a different view. The car version keeps its status bar as onCreate set
        // it.
        super.onConfigurationChanged(newConfig);
        AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
        updateH265Warn();
        updatePlaybackH265();
        if(GlobalConfig.isCarVersion()){
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideStatusBar();
        } else {
            showStatusBar();
        }
    }

    /**
     * Portrait shows the warning on the vertical view. Landscape uses the Vy controller's icon and
     * popup; the popup is posted so it opens after the controls are shown, and only while the
     * activity is visible.
     */
    private void updateH265Warn() {
        int curOrientation = getResources().getConfiguration().orientation;
        if (curOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isShowH265Warn()) {
                verticalShowView.showH265Warn();
            } else {
                verticalShowView.hideH265Warn();
            }
            // the H265 icon and its popup are on VyLiveMediaCtrller's controls alone
            if (mediaController instanceof VyLiveMediaCtrller) {
                mediaController.mOsdRoot.findViewById(R.id.iv_h265_warn).setVisibility(View.GONE);
                ((VyLiveMediaCtrller) mediaController).closeH265WarnPopup();
            }
        } else if (mediaController instanceof VyLiveMediaCtrller) {
            if (isShowH265Warn()) {
                mediaController.show();
                mediaController.mOsdRoot.findViewById(R.id.iv_h265_warn).setVisibility(View.VISIBLE);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityShow()) {
                            ((VyLiveMediaCtrller) mediaController).showH265WarnPopup();
                        }
                    }
                });
            } else {
                mediaController.mOsdRoot.findViewById(R.id.iv_h265_warn).setVisibility(View.GONE);
                ((VyLiveMediaCtrller) mediaController).closeH265WarnPopup();
            }
        }
    }

    /**
     * The playback H.265 tag sits on the vertical view in portrait and on the horizontal view
     * otherwise; only the view for the current orientation is changed.
     */
    private void updatePlaybackH265() {
        int curOrientation = getResources().getConfiguration().orientation;
        if (curOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isShowH265Tag()) {
                verticalShowView.findViewById(R.id.tv_playback_h265).setVisibility(View.VISIBLE);
            } else {
                verticalShowView.findViewById(R.id.tv_playback_h265).setVisibility(View.GONE);
            }
        } else {
            if (isShowH265Tag()) {
                horizontalShowView.findViewById(R.id.tv_playback_h265).setVisibility(View.VISIBLE);
            } else {
                horizontalShowView.findViewById(R.id.tv_playback_h265).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the controller's play time to the Integer.MAX_VALUE value that onMsg treats as
        // live.
        mediaController.setPlaytime(Integer.MAX_VALUE, 0L);
        if (mUpdateCheckHandler != null) {
            // Clears the confirm click, so a later showSettingH265Dialog no longer skips because
            // of it.
            mUpdateCheckHandler.isClickConfirm = false;
        }
        AppLib.getInstance().devMgr.sendPreViewStatus(dev, 0);
    }

    /**
     * Does nothing once a dialog has been created. The background step polls every 500 ms while an
     * update dialog is showing and the loading view is not gone, then returns true.
     */
    private void showSettingH265Dialog() {
        if (mH265SettingDialog != null)
            return;
        new VTask<Void, Boolean>() {

            @Override
            protected void onPrepare() {
                if (mUpdateCheckHandler == null) {
                    mUpdateCheckHandler = new UpdateCheckHandler(VApplication.getContext(), null);
                }
            }

            @Override
            protected Boolean doBackground(Void parameter) {
                // 如果检查到要更新，等待操作完成，不做界面操作
                while (mUpdateCheckHandler.updateInfo != null && mUpdateCheckHandler.updateInfo.isShowing()
                        && loadingView.getVisibility() != View.GONE) {
                    VThreadUtil.sleep(500);
                }
                return true;
            }

            @Override
            protected void doPost(Boolean param) {
                // 退出后已经释放资源，不操作界面
                if (!isActivityShow() || PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) {
                    return;
                }
                // 未检测出编码、已是 H265、点击了更新或非搜索进入时不提示
                if (dev.params.video_codec == 0 ||
                        dev.params.video_codec == 1 ||
                        mUpdateCheckHandler.isClickConfirm ||
                        !getIntent().getBooleanExtra(IS_FROM_DEVICE_SEARCH, false)) {
                    return;
                }

                mH265SettingDialog = new InfoSimpleDlg(LivePlayerActivity.this,
                        getString(R.string.h265_dialog_content), 2);
                mH265SettingDialog.setCancelBtnText(getString(R.string.h265_dialog_cancel_text));
                mH265SettingDialog.setConfirmBtnText(getString(R.string.h265_dialog_confirm_text));
                mH265SettingDialog.setCallback(new InfoSimpleDlg.Callback() {
                    @Override
                    public void onCancel() {
                        mH265SettingDialog.dismiss();
                    }
                });
                mH265SettingDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mH265SettingDialog.dismiss();
                        // Too soon since the last switch: a toast is shown and nothing is sent.
                        // Devices flagged by isUnSupportSwitchH265 have this switch time recorded
                        // so the next check can measure the gap.
                        if (!VerConstant.isAllowSwitchH265Now(dev)) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    VToast.makeLong(R.string.not_switch_frequency);
                                }
                            });
                            return;
                        }
                        if (VerConstant.isUnSupportSwitchH265(dev)) {
                            // 记录本次切换时间
                            long time = System.currentTimeMillis();
                            VerConstant.setLastSwitchH265(time);
                        }
                        openH265();
                    }
                });
                mH265SettingDialog.show();
            }
        };
    }

    /**
     * Sends video_codec=h265 to the device on a background step. A faultNo of 0 sets the local
     * codec to 1, the same value isShowH265Warn tests, and refreshes the warning; any other value
     * shows a failure toast.
     */
    private void openH265() {
        new VTask<Void, Integer>() {

            @Override
            protected Integer doBackground(Void params) {
                GeneralParam gp = new GeneralParam();
                gp.strParam.put("video_codec", "h265");
                return AppLib.getInstance().devMgr.generalSaveParams(dev, gp).faultNo;
            }

            @Override
            protected void doPost(Integer result) {
                if (result == 0) {
                    dev.params.video_codec = 1;
                    updateH265Warn();
                } else {
                    VToast.makeShort(getString(R.string.comm_msg_set_failed));
                }
            }
        };
    }

    /**
     * Like OnResumePlayVTask, but for the device passed in, and it sets logon info first. The API
     * type is read from activity.dev. Type 1 switches dev itself to movie mode; other types switch
     * dev's operating device to live, with one retry after 500 ms.
     */
    static class PlayerVTask extends WeakVTask<LivePlayerActivity, Object, Boolean> {
        private Device dev;

        public PlayerVTask(LivePlayerActivity activity, Device dev) {
            super(activity);
            this.dev = dev;
        }

        @Override
        protected Boolean runBackground(Object param) {
            LivePlayerActivity activity = weakRef.get();
            if (activity == null || activity.released) {
                return false;
            }
            AppLib.getInstance().devMgr.setLogonInfo(dev);
            if (activity.dev.devApiType == 1) {
                AppLib.getInstance().devMgr.queryRecordStatus(dev);
                //同步时间
                AppLib.getInstance().devMgr.synDateTime2Device(dev);
                return AppLib.getInstance().liveMgr.playModeSwitch(dev, LiveVideoService.NTK_MODE_MOVIE);
            } else {
                boolean result = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), LiveVideoService.LIVE_SWITCH_TYPE, "");
                if (!result) {
                    TimeUtils.sleep(500);
                    result = AppLib.getInstance().liveMgr.playbaclLiveSwitch(dev.getCurOprDev(), LiveVideoService.LIVE_SWITCH_TYPE, "");
                }
                return result;
            }
        }

        @Override
        protected void onResult(Boolean result) {
            LivePlayerActivity activity = weakRef.get();
            // isPreparePlaying is cleared here only when the activity is still alive and not
            // released; success restarts the stream on the player and failure closes the screen.
            if (activity != null && !activity.released && !activity.isFinishing() && !activity.isDestroy()) {
                if (result) {
                    if (activity.mediaController != null) {
                        activity.playerLib.init();
                        activity.playerLib.setAvDataPort(dev.getCurOprDev().avDataPort);
                        activity.mediaController.setMediaPath(activity.videoPath, 0);
                        ((LiveMediaCtrller) activity.mediaController).updatePlaybackStatus(ILiveStateListener.PLAYBACK_STATUS.live, false);
                    }

                } else {
                    VToast.makeShort(R.string.player_playing_err);
                    activity.finish();
                }
                activity.isPreparePlaying = false;
            }
        }
    }

    /**
     * Public entry so controllers can restart play through the same guarded path.
     */
    public void playDeviceByMediaCtrller(Device dev){
        playDevice(dev);
    }


    /**
     * Ignored when released, while a play task is pending, or without a player. The stream
     * restarts only when the player is idle or ended, or a device or resolution switch asked for
     * it. Both switch flags are consumed, and live mode starts PlayerVTask while playback replays
     * with -1L.
     */
    private void playDevice(Device dev) {
        if (released) {
            return;
        }
        synchronized (resumePlayingLock) {
            if (isPreparePlaying) {
                VLog.v(TAG, "isResumePlaying:" + isPreparePlaying);
                return;
            }
            if (playerLib == null) {
                VLog.v(TAG, "mLib == null");
                return;
            }
            if (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE
                    || playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END
                    || isSwitchDevice
                    || isSwitchResolution) {
                VLog.v(TAG, "network resume play to live.");
                isSwitchDevice = false;
                isSwitchResolution = false;
                LiveMediaCtrller controller = (LiveMediaCtrller) mediaController;
                if (controller.curLiveMode == LiveMediaCtrller.LIVE_MODE_LIVE) {
                    isPreparePlaying = true;
                    playerVTask = new PlayerVTask(this, dev);
                    playerVTask.startVTask();
                } else {
                    controller.replayMedia(-1L);
                }

            }
        }
    }

    /**
     * 重置状态
     */
    private void resetStatisticFlag() {
        // Lets statisticOperation record one preview and one playback event again.
        isNeed2StatisticPreview = true;
        isNeed2StatisticPlayback = true;
    }

    /**
     * 关闭H265设置对话框
     */
    private void closeH265SettingDialog() {
        // The field is cleared only when the dialog was showing; a dialog already dismissed keeps
        // the field set, which keeps showSettingH265Dialog from offering again.
        if(mH265SettingDialog != null && mH265SettingDialog.isShowing()) {
            mH265SettingDialog.dismiss();
            mH265SettingDialog = null;
        }
    }
}
