/*
 * Plays files from a device full screen. Before launch, callers put the file list into a static
 * list with setDevFileList; initOsd hands that list, together with the start position and edit
 * flag from the intent, to a DevFileMediaCtrller that drives a native or IJK player. If the native
 * player fails, onPlayerStateChanged marks native play unsupported for the process and replays the
 * current video through a new IJK player. onPause and onResume save and restore the video and its
 * position, and a 40-second timer hides a loading view that stays up too long. A device listener
 * closes the page when its device disconnects, and finish reports back whether any file was
 * deleted.
 */
package com.bririrex.app.ui.activity.car;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.NativeMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.player.FrameSurfaceView;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 终端文件播放(设备卡)
 */
public class DevFilePlayerForActivity extends AbsPlayerActivity {
    private static final String TAG = "DevFilePlayerForActivity";

    /**
     * Static because the list is handed over outside the intent; setDevFileList fills it and
     * onDestroy clears it, so it must be set again before each launch.
     */
    private static List<VBaseFile> devFileList = new ArrayList<VBaseFile>();

    public static final String PAGER_POSITION = "pager_position";
    public static final String FILE_CHANGED_KEY = "file_change_key";
    public static final String EDIT_SUPORT_FLAG = "edit_suport_flag";

    private boolean hasDelFiles;// 标记列表是否有删除
    private VTimer waitTimer;
    private boolean isPauseByAuto; // 防止由于前后台导致界面问题
    private long lastPos = -1; // 保存之前的播放位置
    /**
     * Counts consecutive false video-size reports; it is reset on a true report or after the third
     * false one.
     */
    private int retryTime;
    private Device dev;
    private int pagerPosition;// 当前播放位置
    private boolean isSuportEdit;//是否支持编辑
    private VBaseFile curBaseFile;// 当前播放的文件

    private void initGlobalVer() {
        DeviceService devMgr = AppLib.getInstance().devMgr;
        dev = devMgr.getCurConnectDev();
        pagerPosition = getIntent().getIntExtra(PAGER_POSITION, 0);
        isSuportEdit = getIntent().getBooleanExtra(EDIT_SUPORT_FLAG, false);
    }

    /**
     * Replaces the shared list's contents with a copy of the given elements; null just leaves it
     * empty.
     */
    public static void setDevFileList(List<VBaseFile> mList) {
        devFileList.clear();
        if(mList == null){
            return;
        }
        devFileList.addAll(mList);
    }

    @Override
    public void finish() {
        // Marks the page released first so the disconnect listener ignores later events, then
        // cancels the wait timer and returns the launching intent with FILE_CHANGED_KEY set to
        // whether any file was deleted.
        released = true;
        stopWaitViewTimer();
        Intent i = getIntent();
        i.putExtra(FILE_CHANGED_KEY, hasDelFiles);
        setResult(RESULT_OK, i);
        super.finish();
    }

    public FrameSurfaceView getFrameSurfaceView() {
        return surfaceView;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public View getWaitingView() {
        return loadingView;
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    @Override
    protected void initPlayer() {
        // Native playback is tried unless an earlier failure set the static flag to
        // PLAY_UNSUPPORT, after which IJK is chosen; hardware decoding is switched off either way.
        int playerType = VPlayerConfig.isSupportNativePlay != VPlayerConfig.PLAY_UNSUPPORT ? MediaPlayerFactory.MP_TYPE_NATIVE : MediaPlayerFactory.MP_TYPE_IJK;
        playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, this, playerType, false);
        playerLib.init();
        playerLib.setHwDecodeMode(false);

        // Only the native player gets the video-size callback that drives the retry logic below.
        if (playerLib instanceof NativeMediaPlayerLib) {
            NativeMediaPlayerLib nativePlayer = (NativeMediaPlayerLib) playerLib;
            nativePlayer.setVideoSizeCallback(videoSizeCallback);
        }
    }

    @Override
    protected void initOsd() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        overlayContainer = (ViewGroup) findViewById(R.id.control_surface_view);
        overlayContainer.removeAllViews();
        View osdView = null;
        try {
            osdView = inflater.inflate(R.layout.player_dev_file_osd_for_car, null);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the inflate is retried once after requesting garbage collection,
            // and a second error propagates; any other exception leaves osdView null and the page
            // closes.
            System.gc();
            osdView = inflater.inflate(R.layout.player_dev_file_osd_for_car, null);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (osdView == null) {
            finish();
            return;
        }
        overlayContainer.addView(osdView);

        // The controller receives the shared list, the start position and the edit flag read in
        // initGlobalVer, so those fields must be set before this runs.
        mediaController = new DevFileMediaCtrller(this, playerLib, overlayContainer);
        mediaController.init();
        DevFileMediaCtrller mediaCtrller = (DevFileMediaCtrller)mediaController;
        mediaCtrller.setData(devFileList,pagerPosition,isSuportEdit);
        mediaController.show();
        ((MediaCtrlLineLayouter) overlayContainer).setMediaCtrl(mediaController);
    }

    @Override
    protected void onPlayerStateChanged() {
        // The failed player is destroyed first; then, if a controller exists, the static native
        // flag is cleared so later players are IJK, and the new player is handed to the controller
        // before the current video path is set again.
        if (playerLib != null) {
            playerLib.destory();
            playerLib = null;
        }
        VLog.v(TAG, "native is not support , switch to custom play.");
        // 初始化失败，改用软解播放
        if (mediaController != null) {
            if (GlobalConfig.IS_DEV_MODE) {
                VToast.makeLong("此机器不支持回放硬解，需定位！！！");
            }
            VPlayerConfig.isSupportNativePlay = VPlayerConfig.PLAY_UNSUPPORT;
            playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, this,
                    MediaPlayerFactory.MP_TYPE_IJK, false);
            playerLib.init();
            mediaController.updateMediaPlayerLib(playerLib);
            if (curBaseFile != null && curBaseFile.isVideoFile() && videoPath != null) {
                // 1：在线播放，2：本地文件播放
                int cmdType = 1;
                if (videoPath.startsWith("file://")) {
                    cmdType = 2;
                }
                mediaController.setMediaPath(videoPath, cmdType);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent is read before super.onCreate so the device, position and edit flag are
        // already set before the base activity starts.
        initGlobalVer();
        super.onCreate(savedInstanceState);
        AppLib.getInstance().devMgr.registerDeviceStateListener(devStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(devStateListener);
        if (playerLib != null) {
            playerLib.stop();
            playerLib = null;
        }
        if (mediaController != null && (mediaController instanceof DevFileMediaCtrller)) {
            DevFileMediaCtrller mediaCtrller = (DevFileMediaCtrller)mediaController;
            mediaCtrller.stopProxy();
        }
        // Emptied on destroy so a later launch cannot show stale files if the caller forgets to
        // set them.
        devFileList.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is paused here; the position is saved and isPauseByAuto marks that
        // onResume should reload it.
        if (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            lastPos = playerLib.getCurTime();
            playerLib.pause();
            isPauseByAuto = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads only what onPause stopped, and only for a current video with a known path;
            // the loading view and wait timer cover the reload, and a saved position other than -1
            // is sought after the path is set.
            if (!isPauseByAuto) {
                return;
            }
            if (curBaseFile == null || !curBaseFile.isVideoFile()) {
                return;
            }
            if (videoPath == null) {
                return;
            }
            //重新设置资源
            loadingView.setVisibility(View.VISIBLE);
            startWaitTimmer();
            int cmdType = 1;
            if (videoPath.startsWith("file://")) {
                cmdType = 2;
            }
            playerLib.setMediaPath(videoPath, cmdType);
            if (-1 != lastPos) {
                playerLib.seekTo(lastPos);
            }
        } catch (UnsupportPlayerException e) {
            e.printStackTrace();
        }
    }

    /** 当前播放的文件 **/
    public void setCurBaseFile(VBaseFile baseFile) {
        // Switching to null, a non-video or a different file stops playback: the surface is
        // hidden, the saved position becomes -1 and auto-resume is cancelled, so returning to the
        // foreground will not reload the old video; setting the same video again leaves playback
        // untouched.
        if (baseFile == null || !baseFile.isVideoFile() || !baseFile.equals(curBaseFile)) {
            if (playerLib.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
                lastPos = playerLib.getCurTime();
                playerLib.pause();
            }
            surfaceView.setVisibility(View.GONE);
            lastPos = -1;
            isPauseByAuto = false;
        }
        this.curBaseFile = baseFile;
    }

    public void setHasDelFiles(boolean hasDelFiles) {
        this.hasDelFiles = hasDelFiles;
    }

    public void setPauseByAuto(boolean isPauseByAuto) {
        this.isPauseByAuto = isPauseByAuto;
    }

    private VCallBack videoSizeCallback = new VCallBack() {

        @Override
        public Object callBack(Object obj) {
            // The callback receives a Boolean. False reschedules the path after 300 ms, so the
            // first and second false each trigger one retry, while the third resets the counter
            // and stops retrying.
            if ((Boolean) obj) {
                VLog.v(TAG, "videoSizeCallback obj = " + true);
                retryTime = 0;
            } else {
                retryTime++;
                VLog.v(TAG, "videoSizeCallback obj = " + false + " retryTime = " + retryTime);
                if (retryTime >= 3) {
                    retryTime = 0;
                    return null;
                }
                messageHandler.postDelayed(retryRunnable, 300);
            }
            return null;
        }
    };
    private Runnable retryRunnable = new Runnable() {

        @Override
        public void run() {
            // Checked again when the delayed run fires, because the current file may have changed
            // or stopped being a video during the 300 ms.
            if (mediaController != null && curBaseFile != null
                    && curBaseFile.isVideoFile() && videoPath != null) {
                int cmdType = 1;
                if (videoPath.startsWith("file://")) {
                    cmdType = 2;
                }
                mediaController.setMediaPath(videoPath, cmdType);
            }
        }
    };

    /**
     * 开启等待超时计时，超时后提示并隐藏等待视图
     */
    public void startWaitTimmer() {
        // An earlier timer is cancelled first so only one timeout is pending; the task posts to
        // messageHandler before touching the view, and it toasts only if the loading view is still
        // visible after 40 s.
        stopWaitViewTimer();
        waitTimer = new VTimer("wait_show_timer");
        waitTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                messageHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            VToast.makeShort(R.string.device_update_network_busy);
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 40 * 1000);
    }

    /**
     * （等待倒计时超时）关闭计时
     */
    public void stopWaitViewTimer() {
        VLog.v(TAG, "stop wait Timer.");
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }
    /**
     * 设备状态监听器
     */
    private IDeviceStateListener devStateListener = new IDeviceStateListener() {

        @Override
        public void disconnected(Device dev) {
            // Ignored once the page is released; otherwise only the device that was connected when
            // the page opened counts (uuids compared case-insensitively), and the page closes only
            // when a player exists.
            VLog.v(TAG, "disconnected:" + dev.devUuid);
            if (released)
                return;

            if (DevFilePlayerForActivity.this.dev != null
                    && dev.devUuid.equalsIgnoreCase(DevFilePlayerForActivity.this.dev.devUuid)) {
                if (null != playerLib) {
                    playerLib.stop();
                    VToast.makeLong(MessageFormat.format(
                            getString(R.string.device_msg_disconncet), dev.getName()));
                    finish();
                }
            }
        }

        @Override
        public void connected(Device devConnected) {

        }
    };
}
