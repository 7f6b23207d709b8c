package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.flowcontrol.FlowControlService;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.AudioPlayer;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.networkvideo.HttpProxyServer;
import com.bririrex.app.ui.networkvideo.VideoOperateMgr;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;
import com.bririrex.app.ui.player.NetworkMediaCtrller;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FlowRemindDialog;

import java.io.File;

import org.videolan.libvlc.EventHandler;

/**
 * 网络视频播放界面
 * 
 */
public class NetworkPlayerActivity extends AbsPlayerActivity implements FlowControlService.OnFlowRemindListener {
    private static final String TAG = "NetworkPlayerActivity";
    //视频网络地址
    public static final String EXTRA_VIDEO_URL = "extra_video_URL";
    //视频cover图url
    public static final String EXTRA_VIDEO__COVNER_URL = "extra_video_cover_URL";
    //视频cover图主色调
    public static final String EXTRA_VIDEO__COVNER_IMAGEAVE = "extra_video_cover_ImageAve";
    //视频cover图宽
    public static final String EXTRA_VIDEO__COVNER_COVERW = "extra_video_cover_coverW";
    //视频cover图高
    public static final String EXTRA_VIDEO__COVNER_COVERH = "extra_video_cover_coverH";
    //速动片段网址
    public static final String EXTRA_SPORT_URL = "extra_sport_URL";
    //速动片段时长
    public static final String EXTRA_SPORT_DURATION = "extra_sport_duration";
    //是否是压缩视频
    public static final String EXTRA_VIDEO_IS_COMPRESS = "extra_video_is_compress";
    //拥有速动水印
    public static final String EXTRA_VIDEO_NOT_NEED_SPORT = "extra_video_not_need_sport";

    //正在播放的视频地址
    private String playIngVideoPath;
    /**
     * Proxy for the current network video. It is replaced on each startProxy call and stopped in
     * onDestroy.
     */
    private HttpProxyServer proxy;
    /**
     * Position saved in onPause, only while the player was playing. The value -1 means there is
     * nothing to restore.
     */
    private long lastPos = -1;
    // 网络视频在开始播放后再恢复位置
    private boolean seekOnPlay;
    private AudioPlayer audioPlayer;
    /**
     * Mixed audio info, set only in the local-file branch of onResume. While it is null the
     * handler never plays or stops the audio player.
     */
    private VideoOperateMgr.AudioMixInfo ainfo;
    private String videoCoverUrl;
    /**
     * Cover fields are read from the intent in initPlayer and passed to showVideoCover, both to
     * show the cover and to hide it.
     */
    private String videoCoverAve;
    private int videoCoverW;
    private int videoCoverH;
    private FlowRemindDialog flowRemindDialog;
    private boolean isVideoCompress;

    public String getPlayIngVideoPath() {
        return playIngVideoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Inflates the sport stub, sizes the view to the full display and gives the controller a
     * SportHandlerMgr bound to the same player lib and path. A ViewStub can be inflated only once,
     * so this must run at most once per activity.
     */
    private void initWaterMgr(NetworkMediaCtrller mediaController) {
        ((ViewStub) findViewById(R.id.sport_view_lay_stub)).inflate();
        sportHandlerView = (SportHandlerView) findViewById(R.id.sport_view_lay);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(getContext());
        sportHandlerView.setViewWidthAndHight(dm.widthPixels, dm.heightPixels);
        sportHandlerView.setFixationView(true);
        mediaController.setSportHandlerMgr(new SportHandlerMgr(sportHandlerView, null, playerLib),videoPath);
    }

    /**
     * Stops any earlier proxy first so that only one is live, then plays either the cached file or
     * a new proxy once connectivity is confirmed.
     */
    private void startProxy(final String videoURL) {
        if(proxy != null) {
            proxy.stop();
            proxy = null;
        }
        // The cache file name is the hash of the original URL, not of the CDN-rewritten one.
        File video_cache_file = new File(StorageMgr.CACHE_VIDEO_FILE+ StringUtils.md5hash(videoURL));
        if(video_cache_file.exists()) {
            String url = VVideo.makeFileUrl(video_cache_file.getAbsolutePath());
            playIngVideoPath = url;
            mediaController.setMediaPath(url, 2);
        } else {
            // The proxy fetches from the CDN-rewritten URL, while the onConnectResult path below
            // still puts the original URL after the local port.
            final String cdnUrl = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoURL);
            proxy = new HttpProxyServer(cdnUrl, proxyCallback);
            networkMgr.startInternetConnectTask(new NetworkConnectListener() {
                // Captures the proxy this task was made for. A later startProxy stops that proxy,
                // so callbacks from an outdated task see isStopped and do nothing.
                HttpProxyServer currentProxy = proxy;

                @Override
                public void onException(int e) {

                }

                @Override
                public void onConnectResult(boolean isSucc, boolean isTimeout) {
                    if (isSucc && currentProxy != null && !currentProxy.isStopped()) {
                        try {
                            playIngVideoPath = String.format("http://127.0.0.1:%s/%s", currentProxy.getPort(), videoURL);
                            // Compressed videos pass 3000 as the delay argument, others 4000.
                            int delay = isVideoCompress ? 3000 : 4000;
                            mediaController.setMediaPath(playIngVideoPath, 3, delay);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public boolean onPreConn(boolean isSucc, boolean isTimeout) {
                    // Returning true once the proxy is stopped. Otherwise the result equals
                    // isSucc.
                    if (currentProxy == null || currentProxy.isStopped()) {
                        //已经停止
                        return true;
                    }
                    if (isSucc) {
                        try {
                            String cdnUrl = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoURL);
                            playIngVideoPath = String.format("http://127.0.0.1:%s/%s", currentProxy.getPort(), cdnUrl);
                            int delay = isVideoCompress ? 3000 : 4000;
                            mediaController.setMediaPath(playIngVideoPath, 3, delay);
                        } catch (Exception e) {
                        }
                    }
                    return isSucc;
                }

                @Override
                public boolean onConnecting() {
                    // True when no live proxy remains for this task.
                    boolean connecting = currentProxy == null || currentProxy.isStopped();
                    return connecting;
                }
            });

        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void initPlayer() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        isVideoCompress = getIntent().getBooleanExtra(EXTRA_VIDEO_IS_COMPRESS, false);

        // Uses the MediaPlayerFactory ExoPlayer type with hardware decoding turned off.
        playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, this, MediaPlayerFactory.MP_TYPE_GOOGLE_EXO, false);
        playerLib.init();
        playerLib.setHwDecodeMode(false);
        playerLib.setShowSurfaceViewBottom(true);
        videoCoverUrl = getIntent().getStringExtra(EXTRA_VIDEO__COVNER_URL);
        videoCoverAve = getIntent().getStringExtra(EXTRA_VIDEO__COVNER_IMAGEAVE);
        // A missing cover size defaults to 1920 x 1080.
        videoCoverW = getIntent().getIntExtra(EXTRA_VIDEO__COVNER_COVERW, 1920);
        videoCoverH = getIntent().getIntExtra(EXTRA_VIDEO__COVNER_COVERH, 1080);
    }

    @Override
    protected void initOsd() {
        /* Set up the video player view */
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayContainer = (ViewGroup) findViewById(R.id.control_surface_view);
        overlayContainer.removeAllViews();
        /* A simple controller overlay */
        View ov = null;
        // On OutOfMemoryError it retries once after System.gc(). Any other exception leaves ov
        // null, so the activity finishes.
        try {
            ov = inflater.inflate(R.layout.player_network_osd, null);
        } catch (OutOfMemoryError e) {
            System.gc();
            ov = inflater.inflate(R.layout.player_network_osd, null);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        if (ov == null) {
            finish();
            return;
        }
        overlayContainer.addView(ov);
        mediaController = new NetworkMediaCtrller(this, playerLib, overlayContainer);
        mediaController.init();
        mediaController.updateVideoTitle(videoPath);
        // The cast requires control_surface_view in the layout to be a MediaCtrlLineLayouter.
        MediaCtrlLineLayouter mediaCtrlLineLayouter = (MediaCtrlLineLayouter) overlayContainer;
        mediaCtrlLineLayouter.setMediaCtrl(mediaController);
        String sportVideoUrl = getIntent().getStringExtra(EXTRA_SPORT_URL);
        long dur = getIntent().getLongExtra(EXTRA_SPORT_DURATION, 0L);
        // The not-need-sport extra is read as isNeedSport and defaults to true, so the sport
        // overlay is set up unless the caller passes false.
        boolean isNeedSport = getIntent().getBooleanExtra(EXTRA_VIDEO_NOT_NEED_SPORT, true);
        VLog.v(TAG, "isNeedSport:" + isNeedSport + " sportUrl:" + sportVideoUrl + " duration:" + dur);
        if (isNeedSport) {
            ((NetworkMediaCtrller) mediaController).setDownSportPath(sportVideoUrl, dur);
            ((NetworkMediaCtrller) mediaController).isSROpen = true;
            initWaterMgr(((NetworkMediaCtrller) mediaController));
        }

        playPauseButton.setVisibility(View.VISIBLE);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.onPerformClick(v, null);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cover stays up until message 515 hides it. The audio handler receives player events
        // from here until onDestroy removes it.
        showVideoCover(true, videoCoverUrl, videoCoverAve, videoCoverW, videoCoverH);
        audioPlayer = AudioPlayer.getInstance();
        EventHandler.getInstance().addHandler(audioHandler);
    }

    @Override
    public void onDestroy() {
        // Exceptions while stopping the player or proxy are swallowed, so the listener removal and
        // dialog dismissal below still run.
        super.onDestroy();
        EventHandler.getInstance().removeHandler(audioHandler);
        if (audioHandler != null) {
            audioHandler.destroy();
        }
        try {
            if (playerLib != null) {
                playerLib.stop();
                playerLib = null;
            }
            if(proxy != null) {
                proxy.stop();
                proxy = null;
            }
        } catch (Exception e) {
        }

        AppLib.getInstance().flowControlMgr.unRegisterRemindListener(this);
        if(flowRemindDialog != null) {
            flowRemindDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playerLib
                .getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
            // Saved only when playing, so pausing an already paused video keeps the earlier
            // lastPos.
            lastPos = playerLib.getCurTime();
            playerLib.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on every resume: a network video gets a fresh proxy each time, and a local one
            // has its path set again.
            if (StringUtils.isNetworkUrl(videoPath)) {
                startProxy(videoPath);
            } else {
                if (videoPath != null && !videoPath.startsWith("file://"))
                    videoPath = "file://" + videoPath;
                playerLib.setMediaPath(videoPath, 2);
                ainfo = VideoOperateMgr.getInstance().getAudioMixInfo(videoPath);
                playIngVideoPath = videoPath;
            }
            // Seeks right after the path is set for a local file; a network video seeks once it
            // starts playing, after the delayed media path takes effect.
            seekOnPlay = -1 != lastPos && StringUtils.isNetworkUrl(videoPath);
            if (-1 != lastPos && !seekOnPlay)// 回复位置
                playerLib.seekTo(lastPos);
        }catch (UnsupportPlayerException e) {
            e.printStackTrace();
        }
        AppLib.getInstance().flowControlMgr.registerRemindListener(this);
        // The cast relies on initOsd having built a NetworkMediaCtrller.
        if (((NetworkMediaCtrller)mediaController).isSROpen && sportHandlerView != null) {
            sportHandlerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRemind(long value) {
        // Posts the work to the global handler. It returns early if the activity is finishing or
        // released, and replaces any open dialog.
        AppLib.getInstance().globalHandler.post(new VRunnable("onRemind "+value) {
            @Override
            public void vrun() {
                if(isFinishing() || released) {
                    return;
                }
                if(flowRemindDialog != null) {
                    flowRemindDialog.dismiss();
                }
                flowRemindDialog = DialogUitls.createFlowRemindDialog(NetworkPlayerActivity.this, true);
                if(flowRemindDialog != null) {
                    flowRemindDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirm only closes the dialog, so playback continues.
                            flowRemindDialog.dismiss();
                        }
                    });
                    flowRemindDialog.setOnCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flowRemindDialog.dismiss();
                            // Cancel closes the dialog and ends the activity.
                            finish();
                        }
                    });
                    flowRemindDialog.show();
                }
            }
        });
    }

    // 按播放器事件同步混音音频的播放、暂停和停止
    private WeakHandler<NetworkPlayerActivity> audioHandler = new WeakHandler<NetworkPlayerActivity>(NetworkPlayerActivity.this) {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 259:
                case EventHandler.MediaPlayerPaused:
                    audioPlayer.pause();
                    break;
                case EventHandler.MediaPlayerStopped:
                case EventHandler.MediaPlayerEndReached:
                case EventHandler.MediaPlayerEncounteredError:
                    // The audio player is stopped only when a mix track was loaded.
                    if(ainfo == null){
                        break;
                    }
                    audioPlayer.stop();
                    break;
                case EventHandler.MediaPlayerPlaying:
                case 274:
                    // Only a real playing event runs the deferred seek. Clearing seekOnPlay first
                    // makes it happen once per resume.
                    if(msg.what == EventHandler.MediaPlayerPlaying && seekOnPlay && playerLib != null){
                        seekOnPlay = false;
                        try {
                            playerLib.seekTo(lastPos);
                        } catch (Exception e) {
                            VLog.e(TAG, e);
                        }
                    }
                    if(ainfo != null){
                        audioPlayer.play(ainfo.audio, true);
                    }
                    // Message 274 schedules message 515 200 ms later, which hides the cover.
                    if(msg.what == 274){
                        audioHandler.sendEmptyMessageDelayed(515,200);
                    }
                    break;
                case 515:
                    showVideoCover(false, videoCoverUrl, videoCoverAve, videoCoverW, videoCoverH);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Proxy failures are posted to messageHandler as the player's encountered-error event code.
     */
    private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {

        @Override
        public void onError() {
            messageHandler.sendEmptyMessage(EventHandler.MediaPlayerEncounteredError);
        }

        @Override
        public void onNetError() {
            messageHandler.sendEmptyMessage(EventHandler.MediaPlayerEncounteredError);
        }

        @Override
        public void notifyMessage(String message) {
        }
    };
}
