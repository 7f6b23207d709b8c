/*
 * Plays one video, chosen from a path list in the fragment arguments, inside an
 * ImageAndVideoActivity page, either from a local file or by URL from the connected device.
 * onCreateView resolves the device, database record and connection info, then shows the cover,
 * whose background thumbnail load can call play() when the activity has not auto-played yet and
 * the page is visible. play() builds the player and its controller, registers playerHandler with
 * EventHandler and, through dispatchPlay and mediaCtrlPlay, hands the chosen path to the
 * controller. Player events go through playerHandler, which toggles the cover and loading views
 * and switches players on unsupported decoding before forwarding each message to the controller.
 * Visibility changes, replay and lifecycle callbacks release, pause or restart the player,
 * coordinated by the isStartAnlyData, isOnStop and lastPos fields.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.player.GeometryMediaController;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VNetworkImageView;

import java.io.File;

import org.videolan.libvlc.EventHandler;

public class LocalPlayerFragment extends Fragment implements View.OnClickListener, IMsgObserver {
    private static final String TAG = "LocalPlayerFragment";
    private SurfaceView mSurfaceView;

    /**
     * Playback time saved in onPause while playing; -1 means none, and mediaCtrlPlay seeks only
     * when it is above zero.
     */
    private long lastPos = -1;

    /**
     * Created in initIntent in every case, but filled from the device only when one was found.
     */
    private HttpConnInfo connInfo;

    private Device mDevice;

    private VVideo curVideoFile;
    /**
     * Set once the media path has reached the controller; cleared when the page is hidden, on
     * replay and on a tab-change message. dispatchPlay starts playback only while it is false, and
     * onResume restarts only while it is true.
     */
    private boolean isStartAnlyData;

    private ImageView playCenterIv;
    private VNetworkImageView videoCover;
    private ViewGroup loadingView;
    private String videoLocalPath;
    private String strVideoPath;

    private Context context;
    private View rootView;
    private GeometryMediaController controller;
    private MediaCtrlLineLayouter mediaCtrlLineLayouter;
    /**
     * Stays -1 until the first configuration change, so that change is always handled.
     */
    private int newConfigOrientation = -1;
    private AbsMediaPlayerLib mLib = null;
    private boolean isOnStop;
    /**
     * Counts switches to the fallback player after unsupported-playback events; at 3 the activity
     * is finished instead.
     */
    private int mediaPlayUnsupportTime;
    
    /**
     * Added to EventHandler in play and onResume, removed in onPause and releasePlayer. After its
     * own handling, every message, handled or not, is also passed to the controller's uiHandler,
     * so both react to the same events.
     */
    protected WeakHandler<LocalPlayerFragment> playerHandler = new WeakHandler<LocalPlayerFragment>(this) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            case 274:
                // Codes 0 and 274 resize the surface for the current orientation and hide the
                // cover image.
                updateZoomMode(DisplayUtils.isLandscape(context));
                showVideoCover(false);
                break;
            case EventHandler.MediaPlayerPlaying:
            case 515:
                showLoadingView(false);
                break;
            case 259:
                // Only for http sources: a cache_value below 100 shows the loading view and 100 or
                // more hides it, e.g. 40 shows it. Local files never show it here.
                if (!StringUtils.isEmpty(strVideoPath) && isStartWithHttp(strVideoPath)) {
                    // Expects msg.obj to be a Bundle for this code.
                    Bundle data = (Bundle) msg.obj;
                    int cache_value = data.getInt("cache_value");
                    if (cache_value<100) {
                        showLoadingView(true);
                    }else {
                        showLoadingView(false);
                    }
                }
                break;
                
            case EventHandler.MediaPlayUnsupport:
                onPlayNonsupport();
                break;
            case EventHandler.MediaPlayerEncounteredError:
                onPlayError();
                break;

            default:
                break;
            }
            if (controller != null) {
                controller.uiHandler.handleMessage(msg);
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_local_player, container, false);
        initIntent();
        initViews();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.getActivity() instanceof ImageAndVideoActivity) {
                if (!((ImageAndVideoActivity) this.getActivity()).isEdit()) {
                    ((ImageAndVideoActivity) this.getActivity()).updateTitle(getTitleTime());
                }
                ((ImageAndVideoActivity) this.getActivity()).updateDownloadedViews(!isFileExist());
            }
        } else {
            showVideoCover(true);
            showLoadingView(false);
            releasePlayer();
            isStartAnlyData = false;
        }
    }

    /**
     * Builds the title from the creation time parsed out of the file name without extension,
     * formatted as "yyyy.MM.dd HH:mm:ss"; returns an empty string when the path or name is empty.
     */
    private String getTitleTime() {
        String title = "";
        if (StringUtils.isEmpty(videoLocalPath)) {
            return "";
        }
        String name = SportUtils.getVideoNameNoExByPath(videoLocalPath);
        if (!StringUtils.isEmpty(name)) {
            title = TimeUtils.format(SportUtils.getVideoCreateTimeByName(name), "yyyy.MM.dd HH:mm:ss", true);
        }
        return title;
    }

    /**
     * The device is looked up by uuid and bssid only when both are non-empty, otherwise the
     * currently connected device is used; with no device manager mDevice stays null.
     */
    private void initIntent() {
        Bundle bundle = this.getArguments();
        if (AppLib.getInstance().devMgr != null) {
            String bssid = bundle.getString("extra_bssid");
            String uuid = bundle.getString("extra_uuid");
            if (null != bssid && !StringUtils.isEmpty(bssid) && uuid != null && !StringUtils.isEmpty(uuid)) {
                mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
            } else {
                mDevice = AppLib.getInstance().devMgr.getCurConnectDev();
            }
        }

        // Requires the "extra" array in the arguments and an in-range "position" (default 0);
        // otherwise this throws.
        String[] list = bundle.getStringArray("extra");
        int index = bundle.getInt("position", 0);
        String videoPath = list[index];
        videoLocalPath = videoPath;
        connInfo = new HttpConnInfo();
        if (null != mDevice) {
            connInfo.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(mDevice.devApiType);
            connInfo.ipAddr = mDevice.ipAddrStr;
            connInfo.port = NetworkContast.HTTP_PORT;
        }

        // Null when the path has no database record, which also makes the delete below run.
        curVideoFile = getDatabaseFile(videoPath);
        VLog.v(TAG, "will play video path = " + videoPath);

        // 自动下载且未下载完成的文件需删除
        if (null != mDevice && mDevice.isAutoDown) {
            // After this delete the local file is gone, so dispatchPlay falls back to the device
            // URL.
            if (curVideoFile == null || !curVideoFile.isDownFinish) {
                boolean isDelete = FileUtils.deleteFile(videoPath);
                VLog.v(TAG, "current is auto down, video non down finish, " + "path = " + videoPath + ", delete result = " + isDelete);
            }
        }
    }

    /**
     * The closing showVideoCover(true) starts the thumbnail load, which may in turn start
     * playback.
     */
    private void initViews() {
        mSurfaceView = (SurfaceView) rootView.findViewById(R.id.surface_view);
        videoCover = (VNetworkImageView) rootView.findViewById(R.id.cover_img);
        playCenterIv = (ImageView) rootView.findViewById(R.id.video_play_btn);
        playCenterIv.setOnClickListener(this);
        loadingView = (ViewGroup) rootView.findViewById(R.id.video_loading);
        mediaCtrlLineLayouter = rootView.findViewById(R.id.control_surface_view);
        showVideoCover(true);
    }

    /**
     * Sets isAutoPlayed first, so later cover loads in this activity do not auto-start. The player
     * is built before the controller because the controller takes mLib, and the handler is
     * registered before dispatchPlay so early player events are caught.
     */
    private void play() {
        LogcatUtils.printStack(TAG, "play");

        ((ImageAndVideoActivity) getActivity()).isAutoPlayed = true;
        playCenterIv.setVisibility(View.GONE);
        initMpLib();
        View controlLayout = View.inflate(getActivity(), R.layout.layout_local_player_osd, null);
        mediaCtrlLineLayouter.removeAllViews();
        mediaCtrlLineLayouter.addView(controlLayout);

        controller = new GeometryMediaController((AbsActionbarActivity) getActivity(), mLib, controlLayout);
        
        updateDownloadView(!isFileExist());
        mediaCtrlLineLayouter.setGeometryMediaCtrl(controller);
        DisplayUtils.keepScreenOn(getActivity(), true);
        
        EventHandler.getInstance().addHandler(playerHandler);
        dispatchPlay();
    }

    /**
     * 初始化播放组件
     */
    private void initMpLib() {
        // Settings are applied before playback starts; the data port is set only when a device is
        // known.
        mLib = MediaPlayerFactory.getMediaPlayerLib(mSurfaceView, getActivity(), 16, false);
        mLib.init();
        mLib.setHwDecodeMode(true);
        mLib.setPlayBack(true);
        if (null != mDevice) {
            mLib.setAvDataPort(mDevice.getCurOprDev().avDataPort);
        }
        mLib.setShowSurfaceViewBottom(true);
        mLib.setCurAspectRatio(2);
    }

    private void dispatchPlay() {
        VLog.v(TAG, "dispatchPlay:" + isStartAnlyData + ", VVideo:" + curVideoFile);
        if (curVideoFile != null && new File(curVideoFile.localUrl).exists()) {
            strVideoPath = "file://" + videoLocalPath;
        } else {
            strVideoPath = getRemoteFileUrl(videoLocalPath);
        }

        // Skipped when playback has already started, so it is not handed to the controller twice.
        if (!isStartAnlyData) {
            mediaCtrlPlay();
        }
    }

    private boolean isFileExist() {
        String filePath = videoLocalPath;
        return FileUtils.isFileExist(filePath);
    }

    /**
     * 返回设备上回放文件的地址，未初始化连接信息时返回null
     */
    private String getRemoteFileUrl(String videoPath) {
        String tmpPath = videoPath;
        VBaseFile file = getDatabaseFile(videoPath);
        if (file != null) {
            tmpPath = file.localUrl;
        }
        if (null != connInfo) {
            String tmpVideoUrl = connInfo.protol + "://" + connInfo.ipAddr + ":" + connInfo.port + "/" + FileUtils.getFileName(tmpPath);
            VLog.v(TAG, "local playback file path = " + tmpVideoUrl);
            return tmpVideoUrl;
        }
        return null;
    }

    /**
     * True for both "http" and "https" prefixes.
     */
    private static boolean isStartWithHttp(String path) {
        return path != null && !StringUtils.isEmpty(path) && path.startsWith("http");
    }

    private void mediaCtrlPlay() {
        VLog.v(TAG, "mediaCtrlPlay");
        // The 200 ms sleep runs off the UI thread. doPost then sets isStartAnlyData after the
        // null check, so a player released during the delay does not count as started.
        new VTask<Object, Object>() {
            @Override
            protected Object doBackground(Object params) {
                // 延时后再开始播放
                VThreadUtil.sleep(200L);
                return null;
            }

            @Override
            protected void doPost(Object result) {
                if (mLib == null) {
                    return;
                }
                isStartAnlyData = true;
                // Mode 2 for a finished local download, 1 otherwise; the seek then resumes at the
                // position saved in onPause.
                controller.setMediaPath(strVideoPath, isVideoDownloaded(videoLocalPath) ? 2 : 1);
                if (lastPos > 0) {
                    mLib.seekTo(lastPos);
                }
            }
        };
    }

    /**
     * True only when the path is not http, the file exists and its record is marked finished. Each
     * call with a finished file also broadcasts RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE.
     */
    private boolean isVideoDownloaded(String path) {
        boolean isStartWithHttp = isStartWithHttp(path);
        VBaseFile tmpVideo = getDatabaseFile(path);
        VLog.v(TAG, "tmpVideo = " + tmpVideo);
        boolean isDownFinish = new File(path).exists() && ((tmpVideo != null && tmpVideo.isDownFinish));
        VLog.v(TAG, "isStartWithHttp = " + isStartWithHttp + ", isDownFinish = " + isDownFinish + ", path = " + path);
        if (isDownFinish) {
            AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, null);
        }
        return !isStartWithHttp && isDownFinish;
    }

    /**
     * Lookup by exact path string; returns null when no record matches.
     */
    private VVideo getDatabaseFile(String path) {
        return AppLib.getInstance().localResMgr.videoDao.queryByFilePath(path);
    }

    /**
     * Only reports the error; the player and controller are left as they are.
     */
    private void onPlayError() {
        VLog.e(TAG,"onPlayError");
        VToast.makeShort(R.string.player_playing_err);
    }
    
    /**
     * Destroys the current player, then retries with the alternate player type. The counter goes
     * 0→1, 1→2, 2→3 over three retries; the fourth unsupported event finds 3 and finishes the
     * activity.
     */
    private void onPlayNonsupport() {
        if (mLib != null) {
            mLib.destory();
            mLib = null;
        }
        VLog.v(TAG,"native is not support , switch to custom play.");
        if (GlobalConfig.IS_DEV_MODE) {
            VToast.makeLong("此机器不支持回放硬解，需定位！！！");
        }
        if (mediaPlayUnsupportTime >= 3) {
            VLog.i(TAG, "unSupportLocalPlay finish");
            VToast.makeLong(R.string.player_playing_err);
            if (null != getActivity()) {
                getActivity().finish();
            }
            return;
        }
        mediaPlayUnsupportTime++;
        if (getActivity() != null) {
            mLib = MediaPlayerFactory.getMediaPlayerLib(mSurfaceView, getActivity(), 4, false);
            mLib.init();
            // The controller keeps the player it was made with, so it is made again, as in play(),
            // on the new one.
            View controlLayout = View.inflate(getActivity(), R.layout.layout_local_player_osd, null);
            mediaCtrlLineLayouter.removeAllViews();
            mediaCtrlLineLayouter.addView(controlLayout);
            controller.destroy();
            controller = new GeometryMediaController((AbsActionbarActivity) getActivity(), mLib, controlLayout);
            updateDownloadView(!isFileExist());
            mediaCtrlLineLayouter.setGeometryMediaCtrl(controller);
            // Goes straight to mediaCtrlPlay, reusing strVideoPath chosen by the earlier
            // dispatchPlay.
            mediaCtrlPlay();
        }
    }

    /**
     * Showing hides the controller, shows the play button and loads the thumbnail off the UI
     * thread; an OutOfMemoryError just yields no bitmap. Hiding affects only the cover image.
     */
    public void showVideoCover(boolean isShow) {
        if (playCenterIv == null || videoCover == null) {
            return;
        }
        if (isShow) {
            if (controller != null) {
                controller.hide(false);
            }
            playCenterIv.setVisibility(View.VISIBLE);
            new VTask<Object, Bitmap>() {
                @Override
                protected Bitmap doBackground(Object param) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = ((ImageAndVideoActivity) getActivity()).getBitmap(videoLocalPath, videoCover);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                    return bitmap;
                }

                @Override
                protected void doPost(Bitmap result) {
                    if (result != null) {
                        videoCover.setImageBitmap(result);
                        // The cover is made visible only when no player is playing, so a late
                        // thumbnail does not cover running video.
                        if (mLib == null || !mLib.isPlaying()) {
                            videoCover.setVisibility(View.VISIBLE);
                        }
                    }
                    // This is the auto-play path: only while the activity has not auto-played yet
                    // and this page is the visible one.
                    if (null != getActivity() && !((ImageAndVideoActivity) getActivity()).isAutoPlayed && getUserVisibleHint()) {
                        play();
                    }
                }
            };
        } else {
            videoCover.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is changed only when it differs; before initViews the call does nothing.
     */
    private void showLoadingView(boolean isShow) {
        if (loadingView == null) {
            return;
        }
        if (isShow) {
            if (loadingView.getVisibility() != View.VISIBLE)
                loadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingView.getVisibility() != View.GONE)
                loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean msgArrival(int msgType, Object obj) {
        if (msgType == GlobalMsgID.TAB_CHANGE_LOCAL_PLAY_CHANGE) {
            isStartAnlyData = false;
        }
        return false;
    }

    /**
     * The player is stopped before it is destroyed. The controller is destroyed but the field
     * keeps it, so later null checks on controller still pass. Each step checks for null, so a
     * second call only removes the handler again.
     */
    private void releasePlayer() {
        if (mLib != null) {
            mLib.stop();
            mLib.destory();
            mLib = null;
        }
        if (controller != null) {
            controller.destroy();
        }
        if (mediaCtrlLineLayouter != null) {
            mediaCtrlLineLayouter.removeAllViews();
        }
        EventHandler.getInstance().removeHandler(playerHandler);
    }

    /**
     * Does nothing with no player or when it is already paused, ended, stopped or at playback end;
     * otherwise pauses and hides the loading view.
     */
    public void mediaPause() {
        if (mLib == null || mLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE || mLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END
                || mLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOP || mLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END) {
            VLog.v(TAG, "media player already pause");
            return;
        }
        mLib.pause();
        showLoadingView(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        isOnStop = true;
        if (mLib != null) {
            mLib.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().videoMgr.unRegister(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().liveMgr.unRegister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            // 从停止状态恢复时重新开始播放
            if (isStartAnlyData && isOnStop) {
                VLog.v(TAG," isStartAnlyData");
                isOnStop = false;
                mediaCtrlPlay();
                EventHandler.getInstance().addHandler(playerHandler);
            }
        }
        if (getUserVisibleHint() && this.getActivity() instanceof ImageAndVideoActivity) {
            if (!((ImageAndVideoActivity) this.getActivity()).isEdit()) {
                ((ImageAndVideoActivity) this.getActivity()).updateTitle(getTitleTime());
            }
            ((ImageAndVideoActivity) this.getActivity()).updateDownloadedViews(!isFileExist());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLib != null && mLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            lastPos = mLib.getCurTime();
            mLib.pause();
        }
        EventHandler.getInstance().removeHandler(playerHandler);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppLib.getInstance().localResMgr.thumbUtil != null) {
            AppLib.getInstance().localResMgr.thumbUtil.stop();
        }
    }

    /**
     * The database record is read again, so a download that finished since the first play makes
     * dispatchPlay choose the local file.
     */
    public void replay() {
        releasePlayer();
        isStartAnlyData = false;
        curVideoFile = getDatabaseFile(videoLocalPath);
        play();
    }

    /**
     * Does nothing until play has created a controller.
     */
    public void updateDownloadView(boolean isShow) {
        if (controller != null) {
            controller.updateDownloadView(isShow);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfigOrientation == -1 || newConfigOrientation != newConfig.orientation) {
            newConfigOrientation = newConfig.orientation;
            AppLib.getInstance().configMgr.setCurLocal(AppLib.getInstance().configMgr.getCurLocale());
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateZoomMode(newConfigOrientation == Configuration.ORIENTATION_LANDSCAPE);
                }
            });
        }
    }

    /**
     * 更新播放域大小
     */
    private void updateZoomMode(boolean isLandscape) {
        // Skipped until the video size is known, which also keeps the divisions below from
        // dividing by zero.
        if (mLib != null && mLib.getVideoWidth() > 0 && mLib.getVideoHeight() > 0) {
            // Uses the shorter side of the root view. Landscape, root 1920x1080 with video
            // 1280x720: height 1080, width 1080*1280/720 = 1920. Portrait, root 1080x1920: width
            // 1080, height 1080*720/1280 = 607 by integer division.
            int min = Math.min(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
            if (isLandscape) {
                // 横屏
                mLib.setSurfaceParentHeight(min);
                mLib.setSurfaceParentWidth(min * mLib.getVideoWidth() / mLib.getVideoHeight());
            } else {
                //竖屏
                mLib.setSurfaceParentWidth(min);
                mLib.setSurfaceParentHeight(min * mLib.getVideoHeight() / mLib.getVideoWidth());
            }
            mLib.updateZoomMode();
        }
        // In landscape the control overlay fills the parent from the top; in portrait it wraps its
        // content below the surface container.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaCtrlLineLayouter.getLayoutParams();
        if (isLandscape) {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.container_surface_view);
        }
        mediaCtrlLineLayouter.setLayoutParams(layoutParams);
        // The controller is switched to the new orientation and its OSD kept visible.
        if (controller != null) {
            controller.updateOrientation(isLandscape);
            controller.alwaysShowOSD();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Each click runs play(), which builds a new player and controller.
        case R.id.video_play_btn:
            play();
            break;

        default:
            break;
        }
    }
}
