/*
 * Plays one recording from a connected camera's file list. It plays the downloaded copy when one
 * exists on the phone, and otherwise streams the file from the device. getPlayVideoFile picks the
 * source and sets the shared state: mIsFileDownloaded, mDownloadLocalUrl and
 * mDownloadVideoDuration. updateOsdViews and the menu actions (share, crop, report, delete) read
 * that state. Controller callbacks step to the neighbouring list entry, open the crop-download
 * screen or toggle the more menu. onCreate runs initViews, initData, initListener and
 * updateOsdViews in that order; onStop saves the position for onResume; destroyResource undoes
 * every registration made in initListener.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.viewflow.PlayBackController;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

/**
 * 播放设备回放文件，已下载时播放本地文件
 */
public class PlaybackDownFileActivity extends AbsActionbarActivity implements IDeviceStateListener, View.OnClickListener {
    /**
     * Extra keys read in initData; the download action also writes the cover URL and file name
     * under these keys into the intent for PlaybackCropDownActivity.
     */
    public static final String KEY_VIDEO_COVER_URL = "key_video_cover_url";
    public static final String KEY_PLAYBACK_NAME = "key_playback_name";
    /**
     * Boolean extra; while it is true, the first switch through onSwitchLastVideo posts a
     * RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE notice and clears the flag.
     */
    public static final String KEY_NEWEST_PLAYBACK_FILE = "key_newest_playback_file";
    private static final String TAG = PlaybackDownFileActivity.class.getSimpleName();
    /**
     * Selectors for getDevFileByName; they are distinct bits (2, 4, 8) but are compared with ==,
     * so exactly one is passed per call.
     */
    private static final int OPT_CURRENT_FILE = 1<<1;
    private static final int OPT_NEXT_FILE = 1<<2;
    private static final int OPT_LAST_FILE = 1<<3;
    private PlaySurfaceView mPlaySurfaceView;
    private MediaCtrlLineLayouter mOsdControlView;
    private PlayBackController mOsdController;
    private View mOsdView;
    private Device mDevice;
    private DevFileInfo mDevFileInfo;
    /**
     * Position recorded in onStop when the screen is only hidden, then handed to continuePlayVideo
     * so playback resumes at that point.
     */
    private long mCurrentPlayTime;
    private String mPlaybackCoverUrl;
    /**
     * Reloaded from liveMgr on every getDevFileByName call, so each switch uses the device's
     * current list rather than the one loaded at start.
     */
    private List<DevFileInfo> mDevFileInfos;
    private ImageView mIvH265Warn;
    private TextView mTvH265Tag;
    private PopupWindow mH265PopupWindow;
    private PopupWindow mMoreMenuPopupWindow;
    /**
     * Set when the user closes the H.265 popup by tapping its icon; showH265WarnPopup then shows
     * nothing until the icon is tapped again, which clears the flag.
     */
    private boolean isCloseWarn = false;
    /**
     * True from a non-finishing onStop until the next onResume, which uses it to resume playback
     * exactly once.
     */
    private boolean mIsPause;
    private boolean mIsNewestPlaybackFile;
    /**
     * Set by the end-reached event through updatePlayEnd; the play and pause handlers read it to
     * take the controller out of its end state.
     */
    private boolean mIsPlayEnd;
    private boolean isToDownFile;
    /**
     * Local path of the downloaded copy, set by getPlayVideoFile only when that file exists.
     * Share, crop, report and delete all read it, and updateOsdViews shows the more menu only
     * while mIsFileDownloaded is true.
     */
    private String mDownloadLocalUrl;
    /**
     * Duration in milliseconds taken from the local video database. Report compares it with 5000
     * and 20000, and crop and share pass it on with the path.
     */
    private long mDownloadVideoDuration;
    private EventHandler mEventHandler;
    /**
     * Speed text built by FileUtils.showFileSize plus "/S". The timer thread writes it and the UI
     * thread reads it in updateRate.
     */
    private String mCurrentRete;
    private VTimer mRateTimer;
    /**
     * Previous total of received bytes and its timestamp; together they are the baseline that the
     * next timer tick measures against.
     */
    private long mLastRate;
    private long mLastTime;
    private boolean mIsFileDownloaded;
    private VImage mAttachImage;
    /**
     * Kept in a field so that destroyResource can unregister this same instance.
     */
    private NetworkSwitchListener swihListener;
    private WaitingDialog mWaitingDialog;
    /**
     * Added to the libvlc EventHandler in initListener. Only the end-reached event is acted on: it
     * switches the controller to its end state, with the play icon.
     */
    private WeakHandler<PlaybackDownFileActivity> mUiHandler = new WeakHandler<PlaybackDownFileActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EventHandler.MediaPlayerEndReached:
                    updatePlayEnd(true);
                    break;
            }
        }
    };

    private PlaySurfaceView.OnPlayClickListener mPlaySurfaceClickListener = new PlaySurfaceView.OnPlayClickListener() {
        @Override
        public void onPauseBtnClick(View view, PlaySurfaceView playSurfaceView) {
            AbsMediaPlayerLib player = mPlaySurfaceView.getMediaPlayer();
            if (player != null) {
                if (player.isPlaying()) {
                    mOsdController.updatePauseButton(R.drawable.player_sel_slide_pause);
                } else {
                    mOsdController.updatePauseButton(R.drawable.player_sel_slide_play);
                }
            }
        }

        @Override
        public void onPlayBtnClick(View view, PlaySurfaceView playSurfaceView) {
            AbsMediaPlayerLib player = mPlaySurfaceView.getMediaPlayer();
            if (player != null) {
                if (player.isPlaying()) {
                    mOsdController.updatePauseButton(R.drawable.player_sel_slide_pause);
                } else {
                    if (mIsPlayEnd) {
                        mOsdController.updatePauseButton(R.drawable.player_sel_slide_pause);
                    } else {
                        mOsdController.updatePauseButton(R.drawable.player_sel_slide_play);
                    }
                }
            }
            if (mIsPlayEnd) {
                mIsPlayEnd = false;
                mOsdController.setPlayEnd(false);
                mOsdController.refreshControlBar();
            }
        }

        @Override
        public void onSurfaceClick(View view, PlaySurfaceView playSurfaceView) {
            if (mOsdController.isOsdShowing()) {
                mOsdController.hideOsd();
            } else {
                mOsdController.showOsd();
            }
            closeMoreMenuPopup();
        }
    };
    private PlayBackController.OnOsdControlListener mOsdControlListener = new PlayBackController.OnOsdControlListener() {
        @Override
        public void onFinishVideo(View view, VVideoView vv) {
            finish();
        }

        @Override
        public void onPauseVideo(View view, VVideoView vv) {
            AbsMediaPlayerLib player = mPlaySurfaceView.getMediaPlayer();
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    mOsdController.updatePauseButton(R.drawable.player_sel_slide_play);
                } else {
                    player.play();
                    mOsdController.updatePauseButton(R.drawable.player_sel_slide_pause);
                }
            }
            if(mIsPlayEnd) {
                updatePlayEnd(false);
            }
        }

        @Override
        public void onSwitchLastVideo(View view, VVideoView vv) {
            if(mDevFileInfo == null){
                VLog.v(TAG, "current playback file is null");
                return;
            }
            DevFileInfo devFileInfo = getDevFileByName(mDevFileInfo.name, OPT_LAST_FILE);
            if (devFileInfo == null) {
                VToast.makeLong(getString(R.string.playback_video_empty));
                return;
            }
            // Leaving the newest file posts a single list-change notice; the flag is cleared, so
            // this happens at most once per screen.
            if(mIsNewestPlaybackFile) {
                mIsNewestPlaybackFile = false;
                AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, mDevice);
            }

            mDevFileInfo = devFileInfo;
            VVideo vs=new VVideo(mDevFileInfo.name,mDevice);
            mPlaybackCoverUrl=vs.cacheImgUrl;
            String playbackUrl = getPlayVideoFile(mDevFileInfo.name);
            playVideo(playbackUrl);
            updateOsdViews();
            updateH265Warn();
            updatePlayEnd(false);
        }

        @Override
        public void onSwitchNextVideo(View view, VVideoView vv) {
            if(mDevFileInfo == null){
                VLog.v(TAG, "current playback file is null");
                return;
            }
            DevFileInfo devFileInfo = getDevFileByName(mDevFileInfo.name, OPT_NEXT_FILE);
            if (devFileInfo == null) {
                VToast.makeLong(getString(R.string.playback_video_empty));
                return;
            }
            mDevFileInfo = devFileInfo;
            VVideo vs=new VVideo(mDevFileInfo.name,mDevice);
            mPlaybackCoverUrl=vs.cacheImgUrl;
            String playbackUrl = getPlayVideoFile(mDevFileInfo.name);
            playVideo(playbackUrl);
            updateOsdViews();
            updateH265Warn();
            updatePlayEnd(false);
        }
    };

    private PlayBackController.OnPlaybackDownloadListener mOsdPlaybackDownListener = new PlayBackController.OnPlaybackDownloadListener() {
        @Override
        public void onPlaybackDownload() {
            if(mDevFileInfo != null) {
                isToDownFile = true;
                Intent intent = new Intent(PlaybackDownFileActivity.this, PlaybackCropDownActivity.class);
                intent.putExtra("extra_uuid", mDevice.devUuid);
                intent.putExtra("extra_bssid", mDevice.bssid);
                intent.putExtra(KEY_VIDEO_COVER_URL, mPlaybackCoverUrl);
                intent.putExtra(KEY_PLAYBACK_NAME, mDevFileInfo.name);
                startActivity(intent);
                finish();
            }
        }
    };

    private PlayBackController.OnMenuClickListener mOsdMenuClickListener = new PlayBackController.OnMenuClickListener() {

        @Override
        public void onMoreMenuClick(View view) {
            if (mMoreMenuPopupWindow != null && mMoreMenuPopupWindow.isShowing()){
                closeMoreMenuPopup();
            } else {
                showMoreMenuPopup();
            }
        }

        @Override
        public void onShareMenuClick(View view) {
            ShareUtils.getInstance().showShare(PlaybackDownFileActivity.this, false, "", Uri.parse(VVideo.makeFileUrl(mDownloadLocalUrl)),
                    mDownloadVideoDuration, ShareUtils.SHARE_TYPE_VIDEO);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playback_down_file);
        getSupportActionBar().hide();

        initViews();

        initData();
        initListener();
        updateOsdViews();
        stopOtherResourceDownloading(null, false);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return mDevice != null && mDevice.devType == Device.DEV_TYPE_CARDDV;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateH265Warn();
        if (mIsPause) {
            mIsPause = false;
            continuePlayVideo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            destroyResource();
        } else {
            mIsPause = true;
            mCurrentPlayTime = mOsdController.getCurrentPlayTime();
            VLog.v(TAG, "on Stop save current play time = " + mCurrentPlayTime);
        }
    }


    @Override
    protected void onDestroy() {
        destroyResource();
        super.onDestroy();
    }

    @Override
    public void connected(Device device) {
    }

    @Override
    public void disconnected(Device device) {
        if (isFinishing()) {
            return;
        }

        if(mDevice != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
            VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
            finish();
        }
    }

    @Override
    public boolean msgArrival(int what, Object arg) {
        switch (what){
            case GlobalMsgID.H265_SETTING_CHANGED:
                VLog.v(TAG, "receive notify h265 setting = " + arg);
                mDevice.params.video_codec = (Integer) arg;
                break;
        }
        return false;
    }

    private void initListener() {
        // Each registration here has a matching unregistration in destroyResource; the live
        // listener is keyed by device id.
        mPlaySurfaceView.setOnPlayClickListener(mPlaySurfaceClickListener);
        mOsdController.setOnOsdControlListener(mOsdControlListener);
        mOsdController.setOnPlaybackDownloadListener(mOsdPlaybackDownListener);
        mOsdController.setOnMenuClickListener(mOsdMenuClickListener);
        mIvH265Warn.setOnClickListener(this);

        mEventHandler = EventHandler.getInstance();
        mEventHandler.addHandler(mUiHandler);

        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.H265_SETTING_CHANGED, this);
        swihListener = new NetworkSwitchListener() {
            @Override
            public void onCameraWifiConnected(Device dev) {
                if (!isFinishing()) {
                    VLog.v(TAG, "onCameraWifiConnected initData");
                    continuePlayVideo();
                }
            }

            @Override
            public void onCameraWifiDisconnected(boolean isApCamera) {
            }

            @Override
            public void onInternetConnected(VNetworkInfo info) {
            }
        };
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(swihListener);

        if (mDevice != null) {
            ILiveStateListener liveStateListener = new ILiveStateListener() {
                @Override
                public void playbackListUpdate(int code, Object arg) {
                    if (code == ILiveStateListener.PLAYBACK_LIST_CHANGED) {
                        VLog.v(TAG, "notify playback list refresh");
                        AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, mDevice);
                    }
                }

                @Override
                public void liveVideoStarted(int streamType, int err) {
                }

                @Override
                public void liveVideoEnd(int err, int streamType) {
                }

                @Override
                public void recFrameData(int streamType, CacheBitmap bmp) {
                }
            };
            AppLib.getInstance().liveMgr.registeLiveListener(mDevice.id, liveStateListener);
        }
    }

    private void initViews() {
        // Inflates the OSD layout into the control container and builds PlayBackController over
        // the surface's player. This must run before initData, which configures and starts that
        // player. The screen is kept on while playing.
        mPlaySurfaceView = (PlaySurfaceView) findViewById(R.id.play_surface_view);

        mIvH265Warn = (ImageView) findViewById(R.id.iv_playback_h265_warn);
        mTvH265Tag = (TextView) findViewById(R.id.tv_playback_h265);

        mOsdControlView = (MediaCtrlLineLayouter) findViewById(R.id.osd_control_view);
        mOsdView = View.inflate(this, R.layout.playback_file_down_controller_layout, null);
        mOsdControlView.addView(mOsdView);
        mOsdController = new PlayBackController(this, mPlaySurfaceView.getMediaPlayer(), mOsdControlView);
        mOsdControlView.setSimpleMediaCtrl(mOsdController);

        DisplayUtils.keepScreenOn(this, true);
    }

    private void initData() {
        // Three exits, each calling finish(): the device is not found, it has no video files, or
        // the named file is not in its list. Only the last one shows a toast.
        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        String playbackFileName=getIntent().getStringExtra(KEY_PLAYBACK_NAME);
        mPlaybackCoverUrl=getIntent().getStringExtra(KEY_VIDEO_COVER_URL);
        mIsNewestPlaybackFile=getIntent().getBooleanExtra(KEY_NEWEST_PLAYBACK_FILE, false);
        mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        VLog.v(TAG, "device uuid = " + uuid + ", bssid = " + bssid);
        if (mDevice == null) {
            VLog.v(TAG, "device is null");
            finish();
            return;
        }
        mDevFileInfos = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice);
        if (mDevFileInfos == null || mDevFileInfos.isEmpty()) {
            VLog.v(TAG, "device playback file is empty");
            finish();
            return;
        }
        mDevFileInfo = getDevFileByName(playbackFileName, OPT_CURRENT_FILE);
        if(mDevFileInfo == null) {
            VToast.makeLong(getString(R.string.playback_video_empty));
            VLog.v(TAG, "playback file is null");
            finish();
            return;
        }
        // Hardware decoding, pause support and no looping, so that playback stops at the end and
        // the end state can show.
        mPlaySurfaceView.setPlayCacheBtnBackground(R.drawable.device_sel_play_btn);
        mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setSupportPause(true);
        mPlaySurfaceView.setPlayLoop(false);
        String playbackFileUrl = getPlayVideoFile(mDevFileInfo.name);
        playVideo(playbackFileUrl);
    }

    private String getPlayVideoFile(String playbackFileName) {
        // Looks for a local copy at StorageMgr.getTrunkPath(mDevice, 1) plus the file name. If it
        // exists, it returns that path, marks the file as downloaded and loads its duration from
        // the DAO (the old duration stays if there is no row). If not, it returns the device's
        // playback URL for the name.
        String playVideoUrl;
        String downFileUrl = StorageMgr.getTrunkPath(mDevice, 1) + playbackFileName;
        File playbackDownFile = new File(downFileUrl);
        if (playbackDownFile.exists()) {
            mIsFileDownloaded = true;
            mDownloadLocalUrl = downFileUrl;
            VVideo video = AppLib.getInstance().localResMgr.videoDao.
                    queryByFilePath(mDownloadLocalUrl);
            if(video != null) {
                mDownloadVideoDuration = video.duration;
            }
            playVideoUrl = downFileUrl;
        } else {
            mIsFileDownloaded = false;
            playVideoUrl = mDevice.getPlayBackFileUrl(playbackFileName);
        }

        return playVideoUrl;
    }

    /**
     * 按名称获取当前/上一个/下一个视频文件
     * @param optType 选取类型
     */
    private DevFileInfo getDevFileByName(String itemName, int optType) {
        // Example with list [A, B, C] and current name B: OPT_LAST_FILE returns C (i+1),
        // OPT_NEXT_FILE returns A (i-1), OPT_CURRENT_FILE returns B. At an edge (C for last, A for
        // next), or when the name is absent, the loop ends and null is returned, which callers
        // turn into a toast.
        mDevFileInfos = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice);
        if(mDevFileInfos == null || mDevFileInfos.isEmpty()) {
            return null;
        }

        for (int i = 0; i < mDevFileInfos.size(); i++) {
            String playbackFileName = mDevFileInfos.get(i).name;
            if (optType == OPT_CURRENT_FILE) {
                if (playbackFileName.equals(itemName)) {
                    VLog.v(TAG, "playback file name = " + playbackFileName);
                    return mDevFileInfos.get(i);
                }
            } else if (optType == OPT_LAST_FILE) {
                if (playbackFileName.equals(itemName)) {
                    int removeValue = (i + 1);
                    if (removeValue < mDevFileInfos.size()) {
                        VLog.v(TAG, "playback file name = " + playbackFileName);
                        return  mDevFileInfos.get(removeValue);
                    }
                }
            } else if (optType == OPT_NEXT_FILE) {
                if (playbackFileName.equals(itemName)) {
                    int addValue = (i - 1);
                    if (addValue >= 0) {
                        VLog.v(TAG, "playback file name = " + playbackFileName);
                        return  mDevFileInfos.get(addValue);
                    }
                }
            }
        }

        return null;
    }

    private void playVideo(String playVideoFile) {
        // Always starts the given source from position 0.
        mPlaySurfaceView.playVideo(playVideoFile, 0, null);
    }

    private void continuePlayVideo() {
        // When a URL is already loaded, the player first seeks there with mode 2. Then the surface
        // is told to play that same URL from the saved position.
        VLog.v(TAG, "continuePlayVideo play time = " + mCurrentPlayTime);
        String playingUrl = mPlaySurfaceView.getPlayingUrl();
        AbsMediaPlayerLib mediaLib = mPlaySurfaceView.getMediaPlayer();
        if (mediaLib != null && !StringUtils.isEmpty(playingUrl)) {
            mediaLib.seekToPause(playingUrl, 2, mCurrentPlayTime);
        }
        mPlaySurfaceView.playVideo(playingUrl, mCurrentPlayTime, null);
    }

    private void showH265WarnPopup() {
        // Any open popup is closed first, so at most one exists. measure(0, 0) uses unspecified
        // specs to get the natural width. The popup's right edge is placed at the icon's left
        // edge, with its top aligned: for an icon at x=900 and a popup 600 wide, it is shown at
        // x=300.
        closeH265WarnPopup();
        if (isCloseWarn) return;
        View view = View.inflate(this, R.layout.view_h265_warn_layout, null);
        view.setBackgroundResource(R.drawable.bg_h265_pop);
        TextView tvSetting = (TextView) view.findViewById(R.id.tv_h265_setting);
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeH265WarnPopup();
                Intent intent = new Intent(PlaybackDownFileActivity.this, DeviceSettingActivity.class);
                intent.putExtra("key_setting_h265", true);
                intent.putExtra("key_is_from_camera", true);
                intent.putExtra("extra_uuid", mDevice.devUuid);
                intent.putExtra("extra_bssid", mDevice.bssid);
                startActivity(intent);
            }
        });

        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(0, 0);
        mIvH265Warn.measure(0, 0);
        mH265PopupWindow = new PopupWindow(view, view.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        int offsets[] = new int[2];
        mIvH265Warn.getLocationOnScreen(offsets);
        mH265PopupWindow.showAtLocation(mIvH265Warn, Gravity.NO_GRAVITY, offsets[0] - mH265PopupWindow.getWidth(), offsets[1]);
    }

    private void closeH265WarnPopup() {
        // Nulled after dismissal so that the isShowing checks treat it as absent.
        if (mH265PopupWindow != null && mH265PopupWindow.isShowing()) {
            mH265PopupWindow.dismiss();
            mH265PopupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_playback_h265_warn:
                if(mH265PopupWindow != null && mH265PopupWindow.isShowing()) {
                    isCloseWarn = true;
                    closeH265WarnPopup();
                } else {
                    isCloseWarn = false;
                    showH265WarnPopup();
                }
                break;
            case R.id.more_menu_report_layout:
                closeMoreMenuPopup();
                reportPlaybackVideo();
                break;
            case R.id.more_menu_delete_layout:
                closeMoreMenuPopup();
                removePlaybackVideo();
                break;
            case R.id.more_menu_filter_layout:
                closeMoreMenuPopup();
                cropPlaybackVideo();
                break;
            case R.id.root:
                closeMoreMenuPopup();
                break;
            default:
                break;
        }
    }

    private void updateH265Warn() {
        // Three cases. Software decoding, an H.265 file and video_codec 1 show the warning icon
        // and, after 1000 ms and only if the screen is still visible, the popup. Software
        // decoding, an H.265 file and any other codec show the text tag instead. Everything else
        // hides both. It needs mDevFileInfo and mDevice to be non-null.
        mIvH265Warn.setVisibility(View.GONE);
        mTvH265Tag.setVisibility(View.GONE);
        closeH265WarnPopup();
        if (PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE && SportUtils.isH265VideoFile(mDevFileInfo.name) && mDevice.params.video_codec == 1) {
            mIvH265Warn.setVisibility(View.VISIBLE);
            mUiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isActivityShow()) {
                        showH265WarnPopup();
                    }
                }
            }, 1000);

        } else if (PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE && SportUtils.isH265VideoFile(mDevFileInfo.name)
                && mDevice.params.video_codec != 1) {
            mTvH265Tag.setVisibility(View.VISIBLE);
        } else {
            mIvH265Warn.setVisibility(View.GONE);
            mTvH265Tag.setVisibility(View.GONE);
            closeH265WarnPopup();
        }
    }

    private void updatePlayEnd(boolean isPlayEnd) {
        // The end state shows the play icon; leaving it shows the pause icon.
        if (isPlayEnd) {
            mIsPlayEnd = true;
            mOsdController.setPlayEnd(true);
            mOsdController.updatePauseButton(R.drawable.player_sel_slide_play);
        } else {
            mIsPlayEnd = false;
            mOsdController.setPlayEnd(false);
            mOsdController.updatePauseButton(R.drawable.player_sel_slide_pause);
        }
    }

    private void updateOsdViews() {
        // The title is the creation time parsed from the file name, formatted as yyyy-MM-dd
        // HH:mm:ss, plus a downloaded or not-downloaded label. A downloaded file shows the more
        // menu and hides the download button and rate; a streamed file gets the reverse.
        // calculateRate then starts or stops the rate timer to match.
        if(mDevFileInfo != null) {
            String time = SportUtils.getVideoNameNoExByPath(mDevFileInfo.name);
            String createTime = TimeUtils.format(SportUtils.getVideoCreateTimeByName(time),
                    "yyyy-MM-dd HH:mm:ss", true);
            mOsdController.updateTitle(MessageFormat.format(getString(R.string.playback_title),
                    createTime, getString(mIsFileDownloaded ? R.string.playback_recycle_video : R.string.playback_not_download)));
        }
        mOsdController.setSupportShowOsd(true);
        mOsdController.setMenuVisibility(mIsFileDownloaded ? View.VISIBLE : View.GONE);
        mOsdController.setDownloadMenuVisibility(mIsFileDownloaded ? View.GONE : View.VISIBLE);
        mOsdController.setRateVisibility(mIsFileDownloaded ? View.GONE : View.VISIBLE);
        mOsdController.refreshControlBar();

        calculateRate();
    }

    private void calculateRate() {
        // Stops the timer for local files. For streamed files it starts one timer, or does nothing
        // if one already runs, which samples first after 500 ms and then every 2000 ms.
        if (mIsFileDownloaded){
            if (mRateTimer != null) {
                mRateTimer.cancel();
                mRateTimer = null;
            }
            return;
        }

        if (mRateTimer != null)return;

        mLastRate = TrafficStats.getTotalRxBytes();
        mLastTime = System.currentTimeMillis();
        mRateTimer = new VTimer("rate_timer");
        mRateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long downloadTotal = TrafficStats.getTotalRxBytes();
                long downloadCurtime = System.currentTimeMillis();
                // No rate is computed while the stored baseline is zero.
                // TrafficStats.getTotalRxBytes counts bytes received on all interfaces, not just
                // this stream.
                if(mLastRate != 0){
                    long time = downloadCurtime - mLastTime;
                    if(time<=0) time = 2000;
                    // Example: 400000 bytes received in 2000 ms gives 400000*1000/2000 = 200000
                    // bytes per second. A zero or negative interval falls back to 2000 so the
                    // division stays valid.
                    long downSpeed = (downloadTotal - mLastRate) * 1000 / time;
                    mCurrentRete = FileUtils.showFileSize(downSpeed) + "/S";
                }

                mLastRate = downloadTotal;
                mLastTime = downloadCurtime;

                // The timer runs off the main thread, so the controller is updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOsdController.updateRate(mCurrentRete);
                    }
                });
            }
        },500, 2000);
    }

    private void destroyResource() {
        // Undoes the listener, handler and live-listener registrations from initListener, stops
        // the rate timer, releases the surface's player and closes both popups.
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(swihListener);
        AppLib.getInstance().liveMgr.unRegister(GlobalMsgID.H265_SETTING_CHANGED, this);
        if(mEventHandler != null) {
            mEventHandler.removeHandler(mUiHandler);
            mEventHandler = null;
        }
        if (mRateTimer != null) {
            mRateTimer.cancel();
            mRateTimer = null;
        }
        if (mPlaySurfaceView != null) {
            mPlaySurfaceView.destory();
        }
        if (mOsdController != null) {
            mOsdController.unregisterEventHandler();
        }
        if (mDevice != null) {
            AppLib.getInstance().liveMgr.unRegisteLiveListener(mDevice.id);
        }
        closeH265WarnPopup();
        closeMoreMenuPopup();
    }

    private void showMoreMenuPopup() {
        // A new popup is built on each open, at its natural width and full height, dropped below
        // the more icon. Its rows route taps to onClick. The report row is hidden when sharing to
        // the square is unsupported or the abroad-version flag is set.
        View view = View.inflate(this, R.layout.player_local_more_menu_layout, null);
        view.measure(0,0);
        mMoreMenuPopupWindow = new PopupWindow(view, view.getMeasuredWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);

        mMoreMenuPopupWindow.showAsDropDown(mOsdView.findViewById(R.id.iv_more_menu));
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.comm_transparent_00));
        view.findViewById(R.id.more_menu_filter_layout).setOnClickListener(this);
        view.findViewById(R.id.more_menu_report_layout).setOnClickListener(this);
        view.findViewById(R.id.more_menu_delete_layout).setOnClickListener(this);
        view.findViewById(R.id.root).setOnClickListener(this);

        if (!GlobalConfig.isSupportShareBeltetixSquare() || GlobalConfig.isBelteTixAbroadVersion) {
            view.findViewById(R.id.more_menu_report_layout).setVisibility(View.GONE);
        }
    }

    private void closeMoreMenuPopup() {
        if (mMoreMenuPopupWindow != null && mMoreMenuPopupWindow.isShowing()){
            mMoreMenuPopupWindow.dismiss();
            mMoreMenuPopupWindow = null;
        }
    }

    /**
     * 联网后打开视频裁剪界面
     */
    private void cropPlaybackVideo() {
        // First checks login, then starts an internet connection task. The waiting dialog is
        // created once in onPreConn and dismissed on result or exception. On success,
        // ShareVideoCropActivity gets single-element arrays with the local path and duration.
        ServerUiUtils.checkLogonAndDoSomething(PlaybackDownFileActivity.this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isLogon) {
                networkMgr.startInternetConnectTask(new NetworkConnectListener() {
                    @Override
                    public boolean onPreConn(boolean hasAvailableNet, boolean isCameraWifi) {
                        if (mWaitingDialog == null) {
                            mWaitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_waiting));
                            mWaitingDialog.show();
                        }
                        return false;
                    }

                    @Override
                    public boolean onConnecting() {
                        return false;
                    }

                    @Override
                    public void onConnectResult(boolean success, boolean notWifiConnect) {
                        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                            mWaitingDialog.dismiss();
                            mWaitingDialog = null;
                        }
                        if (success) {
                            Intent intent = new Intent(PlaybackDownFileActivity.this, ShareVideoCropActivity.class);
                            intent.putExtra("all_res_list", new String[]{mDownloadLocalUrl});
                            intent.putExtra("all_duration_list", new long[]{mDownloadVideoDuration});
                            intent.putExtra("is_from_playback", true);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onException(int errorCode) {
                        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                            mWaitingDialog.dismiss();
                            mWaitingDialog = null;
                        }
                    }
                });
            }
        });
    }

    private void reportPlaybackVideo() {
        // Rejects clips under 5000 ms (for example 4200 ms) and thumbnail-stream videos. Otherwise
        // it runs exposureAction once checkShareEnable calls back; the isLogon value is not read.
        if(mDownloadVideoDuration < 5000) {
            VToast.makeShort(R.string.share_video_time_too_short);
            return;
        }

        if (VVideo.isThumbVideo(mDownloadLocalUrl)) {
            VToast.makeLong(R.string.report_select_video_is_smallstream);
            return;
        }

        //check share enable
        ShareUtils.checkShareEnable(PlaybackDownFileActivity.this,new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isLogon) {
                exposureAction();
            }
        });

    }

    private void removePlaybackVideo() {
        final String  playBackVideoUrl = mDownloadLocalUrl.replace("file://", "");
        final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(PlaybackDownFileActivity.this, getString(R.string.delete_video_confirm));
        confirmDlg.isBackCancel = true;
        confirmDlg.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDlg.dismiss();
                boolean delstate = AppLib.getInstance().localResMgr.delteVideoFileByPath(playBackVideoUrl);
                if (delstate){
                    VToast.makeShort(R.string.album_msg_all_file_deleted);
                    AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, mDevice);
                    finish();
                } else {
                    VToast.makeShort(R.string.comm_file_del_failed);
                }
            }
        });
        confirmDlg.show();
    }

    private void exposureAction() {

        // Clips longer than 20000 ms go to the crop screen first: 25000 ms is cropped, while 15000
        // ms goes straight to the report editor below.
        final String  playBackVideoUrl = mDownloadLocalUrl.replace("file://", "");
        //超过20秒先进入裁剪界面，否则直接进入编辑
        if (mDownloadVideoDuration > 20000L) {
            String []videoPathList =  new String[]{playBackVideoUrl};
            Intent intent = new Intent(PlaybackDownFileActivity.this, ShareVideoCropActivity.class);
            intent.putExtra("all_res_list", videoPathList);
            intent.putExtra("all_duration_list", new long[]{mDownloadVideoDuration});
            intent.putExtra("is_from_SharingExposureSelectActivity", true);
            startActivity(intent);
            return;
        }

        // The attached photo is used only when it is found and has finished downloading; otherwise
        // the first image is taken from the video.
        VImage queriedImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(playBackVideoUrl, true);
        mAttachImage = queriedImage;
        if (queriedImage == null || !queriedImage.isDownFinish) {
            mAttachImage = null;
        }

        // In the background, the resolution is read (defaulting to 1920x1080). Image 1 is either
        // the attached JPEG, with its GPS read first and written back into the copy, or a frame
        // extracted at 5f. Images 2 and 3 are extracted at 2f and 8f, and a notice follows each
        // one. Any exception is logged and skips the remaining steps.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            String videoResolution = null;
            @Override
            protected Integer doInBackground(Object... params) {
                int res = 0;
                try {
                    videoResolution = VideoOperateService.
                            getVideoResolution(mDownloadLocalUrl, "1920x1080");
                    if(mAttachImage != null) {
                        JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(mAttachImage.localUrl);
                        FileUtils.copyFile(mAttachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                        MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, gpsInfo);
                    } else {
                        res = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl,
                                ReportEditActivity.TRAFFIC_IMAGE_PATH1, videoResolution, 5f);
                    }
                    AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG1_UPDATE, null);
                    res = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl,
                            ReportEditActivity.TRAFFIC_IMAGE_PATH2, videoResolution, 2f);
                    AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG2_UPDATE, null);
                    res = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl,
                            ReportEditActivity.TRAFFIC_IMAGE_PATH3, videoResolution, 8f);
                    AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG3_UPDATE, null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }

                return res;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
            }
        });
        // The editor opens without waiting for the task. It gets the three image paths, and the
        // REPORT_IMG update messages mark when each file has been written.
        startEditPage();
    }

    private void startEditPage() {
        // Reads the resolution again on the calling thread with the same 1920x1080 default, then
        // passes the video, its duration and the three image paths to ReportEditActivity.
        String videoResolution = VideoOperateService.
                getVideoResolution(mDownloadLocalUrl, "1920x1080");
        Intent intent = new Intent(this, ReportEditActivity.class);
        intent.putExtra("extra_src_video_path", mDownloadLocalUrl);
        intent.putExtra("extra_video_duration", mDownloadVideoDuration);
        intent.putExtra("extra_video_resolution", videoResolution);
        intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        startActivity(intent);
    }

    /**
     * 停止其他不必要任务的下载
     * @param listener 停止下载回调
     * @param stopThumb 是否停止抓缩略图任务
     */
    private boolean stopOtherResourceDownloading(DeviceDownloadMgr.OnDownLoadStopLitener listener, boolean stopThumb) {
        // Acts only when the device has a currently connected unit, and enables super download on
        // a background VRunnable. If stopThumb is set, thumbnail tasks stop for the connected unit
        // and, for a hard-associated pair, for the other camera too. An unassociated device stops
        // the shared download manager. The current device's manager gets onStartDownLoadLockVideo
        // with the listener, and its partner gets null. Returns true only when that manager
        // exists.
        if(mDevice != null && mDevice.getCurConnectDev() != null) {
            new VRunnable("setSuperDownloadEnable") {
                @Override
                public void vrun() {
                    AppLib.getInstance().devMgr.setSuperDownloadEnable(mDevice.getCurConnectDev(), true);
                }
            }.start();
            if(stopThumb) {
                PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev());
                if(playbackMgr != null) {
                    playbackMgr.stopDownloadThumbTask();
                }
                if(mDevice.isAssociateByHard()) {
                    PlaybackMgr masterPlaybackMgr;
                    if (mDevice.getCurOprDev().isPostCamDev()) {  // 次摄连接
                        masterPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                    } else { // 主摄连接
                        masterPlaybackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                    }

                    if (masterPlaybackMgr != null) {
                        masterPlaybackMgr.stopDownloadThumbTask();
                    }
                }
            }
            if (!mDevice.isAssociated()) {
                AppLib.getInstance().localResMgr.downMgr.stop(null);
            }
            DeviceDownloadMgr deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.
                    getDeviceDownloadMgr(mDevice.getCurOprDev());
            if(deviceDownloadMgr != null) {
                deviceDownloadMgr.onStartDownLoadLockVideo(listener);
                if(mDevice.isAssociateByHard()) {
                    DeviceDownloadMgr masterDeviceDownloadMgr;
                    if (mDevice.getCurOprDev().isPostCamDev()) {  // 次摄连接
                        masterDeviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.
                                getDeviceDownloadMgr(mDevice);
                    } else { // 主摄连接
                        masterDeviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.
                                getDeviceDownloadMgr(mDevice.getSlaveDev());
                    }
                    if (masterDeviceDownloadMgr != null) {
                        masterDeviceDownloadMgr.onStartDownLoadLockVideo(null);
                    }
                }
                return true;
            }
        }
        return false;
    }

    private @interface FileOptType {}
}
