/*
 * Base activity for video playback screens. It inflates the player layout, has the subclass build
 * the player library and on-screen controller, then hands that controller to every frame view.
 * Player events come from the EventHandler singleton into a WeakHandler, which updates the loading
 * overlay, error text, capture thumbnail and play icon before passing each message to the subclass
 * hook. The handler is registered in onResume and removed in onPause and in release, which
 * onDestroy calls to stop and destroy the player. While the released flag is true, the handler
 * drops messages and onCreate stops right after initOsd.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.player.FrameHorizontalShowView;
import com.bririrex.app.ui.player.FrameMapView;
import com.bririrex.app.ui.player.FrameSurfaceView;
import com.bririrex.app.ui.player.FrameVerticalShowView;
import com.bririrex.app.ui.player.LocalMediaCtrller;
import com.bririrex.app.ui.player.MediaController;
import com.bririrex.app.ui.player.PlayerFrameLayout;
import com.bririrex.app.ui.player.PlayerStatusRelativeLayout;
import com.bririrex.app.ui.player.VMediaController;
import com.bririrex.app.ui.util.DisplayUtils;

import org.videolan.libvlc.EventHandler;

/**
 * Subclasses supply initPlayer and initOsd and may override onPlayerMessage and
 * onPlayerStateChanged. Several branches below single out LivePlayerActivity for live-only layout
 * work.
 */
public abstract class AbsPlayerActivity extends AbsMediaPageActivity {
    private static final String TAG = "AbsPlayerActivity";

    /**
     * Expected to be assigned by initPlayer, since onCreate passes it to the surface view right
     * after that call. It is set back to null in release, and playEnd and onConfigurationChanged
     * return early or skip work while it is null.
     */
    protected AbsMediaPlayerLib playerLib = null;
    protected SurfaceView playerSurface = null;

    /**
     * Must be assigned by initPlayer or initOsd. onCreate passes it to all five frame views and
     * initListener registers on it right after those calls. The message handler, onStop and
     * onKeyDown call it directly.
     */
    protected VMediaController mediaController;
    protected FrameSurfaceView surfaceView;
    protected FrameMapView mapView;
    protected PlayerFrameLayout playerFrameLayout;
    /**
     * Set through setStrVideoPath. onCreate reads it only to pass it to initPageData.
     */
    protected String videoPath;

    protected View playPauseButton;
    protected ImageView playPauseIcon;

    public View sportTipView;
    protected ImageView srAddButton;
    protected ProgressBar overlayProgress;
    protected SportHandlerView sportHandlerView, secondSportHandlerView;
    protected ViewGroup overlayContainer;
    protected ImageView captureImage;
    protected PlayerStatusRelativeLayout statusView = null;
    /**
     * Starts at -1 so the first system UI visibility callback never matches the stored value and
     * is always processed. After that, repeated callbacks with the same value are ignored.
     */
    private int sysUiVisible = -1;
    protected FrameVerticalShowView verticalShowView;
    protected FrameHorizontalShowView horizontalShowView;

    protected View loadingView;
    protected TextView waitingText;

    /**
     * Posted 5000 ms after showCaptureThumb so the thumbnail clears itself. onDestroy removes any
     * pending copy.
     */
    private static final int CMD_CAPTURE_GONE = 2;

    public static final int CMD_VIDEO_OUT = 0;
    public static final int CMD_HIDE_WAIT = 10;

    private EventHandler eventHandler;
    /**
     * Checked by the message handler, the system UI listener and onCreate, so nothing touches
     * views once it is true.
     */
    protected boolean released = false;
    /**
     * When true, message 274 leaves the loading overlay visible. The handler then keeps posting
     * message 515 every 500 ms while the overlay stays visible.
     */
    protected boolean keepLoading = false;

    /**
     * Called from onCreate after initPlayer, so playerLib already exists when the controls are
     * built.
     */
    protected abstract void initOsd();

    /**
     * 初始化播放器
     */
    protected abstract void initPlayer();

    /**
     * Runs after the built-in handling for every message the handler does not drop, including
     * codes the switch ignores.
     */
    protected void onPlayerMessage(Message msg) {
    }

    /**
     * Invoked only when the player reports MediaPlayUnsupport.
     */
    protected void onPlayerStateChanged() {
    }

    /**
     * Needs mediaController, surfaceView and captureImage to be non-null, which is why onCreate
     * calls it only after initOsd.
     */
    private void initListener() {

        mediaController.addOsdListener(new MediaController.OsdShowListener() {

            @Override
            public void osdShowSwitch(boolean show) {
                DisplayUtils.hasSoftKey();
            }
        });

        // A single tap toggles the controller. It hides only when the controller reports it
        // supports hiding, so an always-shown controller stays up.
        surfaceView.setOnSingleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mediaController == null) {
                    return;
                }

                if (mediaController.isShowing()) {
                    if (mediaController.isSupportHide()) {
                        mediaController.hide(true);
                    }
                } else {
                    mediaController.show();
                }
            }
        });

        // The path comes from the view tag set in showCaptureThumb. It opens as a one-image pager
        // starting at index 0.
        captureImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String imgPath = (String) v.getTag();
                Intent intent = new Intent(AbsPlayerActivity.this, ImagePagerActivity.class);
                intent.putExtra("imgs_extr", new String[]{imgPath});
                intent.putExtra("img_pos", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化视频相关页面数据
     */
    private void initPageData(String videoPath) {
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
    }

    /**
     * 注册vlc播放器消息监听器
     */
    private void registePlayerMsgNotifier() {
        // The singleton is fetched again in the unregister method, so both calls act on the same
        // handler list.
        eventHandler = EventHandler.getInstance();
        mediaController.registPalyerEventHandler(eventHandler);

        eventHandler.addHandler(messageHandler);
    }

    /**
     * 解注消息监听器
     */
    private void unRegistePlayerMsgNotifier() {
        // Also reached from release after onPause has already run. The mediaController check lets
        // it work after teardown has begun.
        eventHandler = EventHandler.getInstance();
        if (mediaController != null) {
            mediaController.removePalyerEventHandler(eventHandler);
        }

        eventHandler.removeHandler(messageHandler);
    }

    /**
     * Uses WeakHandler, which is bound to the activity through getOwner. onDestroy destroys it
     * after removing the delayed messages this class posts.
     */
    protected WeakHandler<AbsPlayerActivity> messageHandler = new WeakHandler<AbsPlayerActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Drops every message, including the subclass hook, once the activity is marked
            // released.
            if (released)
                return;
            switch (msg.what) {
                case CMD_VIDEO_OUT:
                    loadingView.setVisibility(View.GONE);

                    // Only live playback brings up the controller when CMD_VIDEO_OUT arrives.
                    // Other screens just lose the loading overlay.
                    if (getOwner() != null) {
                        if (getOwner() instanceof LivePlayerActivity) {
                            mediaController.show();
                        }
                    }
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    waitingText.setText(R.string.player_playing_err);
                    // An error Bundle is forwarded when the message carries one. In either case,
                    // -1 makes playEnd set PLAYER_ERR.
                    if (msg.obj != null && msg.obj instanceof Bundle) {
                        playEnd(-1, (Bundle) msg.obj);
                    } else {
                        playEnd(-1, null);
                    }
                    break;
                // Hides the overlay unless keepLoading is set. If the overlay is still visible
                // afterwards, message 515 is queued 500 ms later.
                case 274:
                    if (!keepLoading)
                        loadingView.setVisibility(View.GONE);
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        messageHandler.sendEmptyMessageDelayed(515, 500);
                    }
                    break;
                case CMD_CAPTURE_GONE:
                    if (captureImage != null) {
                        captureImage.setImageBitmap(null);
                        captureImage.setVisibility(View.GONE);
                    }
                    break;
                case EventHandler.MediaPlayUnsupport:
                    onPlayerStateChanged();
                    break;
                case EventHandler.MediaPlayerEndReached:
                    // Only a LocalMediaCtrller whose cyclePlayType is NO_CYCLE shows the play icon
                    // at the end of playback. Cycling modes leave it hidden.
                    if (mediaController instanceof LocalMediaCtrller) {
                        if (((LocalMediaCtrller) mediaController).cyclePlayType == LocalMediaCtrller.NO_CYCLE) {
                            playPauseIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Message 9 closes the screen. onDestroy removes any still-pending 9 so it cannot
                // fire against a finished activity.
                case 9:
                    AbsPlayerActivity.this.finish();
                    break;

            }
            onPlayerMessage(msg);
        }
    };

    /**
     * Error code 0 marks the player PLAYER_END and any other value marks it PLAYER_ERR. For
     * example, the error path passes -1, which gives PLAYER_ERR. It does nothing once release has
     * cleared playerLib.
     */
    public void playEnd(int errCode, Bundle bundle) {
        if (playerLib == null)
            return;

        if (errCode != 0) {
            playerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR);
        } else {
            playerLib.setStatus(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END);
        }
    }

    public VMediaController getMediaCtrl() {
        return mediaController;
    }

    /**
     * Order matters here: views are looked up first, then the subclass creates the player and
     * controls, and only then is the controller wired into listeners and frame views.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.player_activity_layout);

        playPauseButton = findViewById(R.id.play_pause);
        playPauseIcon = (ImageView) findViewById(R.id.iv_play_pause);
        // view for sport tip start
        srAddButton = (ImageView) findViewById(R.id.sr_add_btn);
        overlayProgress = (ProgressBar) findViewById(R.id.sr_overlay_progress);
        sportTipView = findViewById(R.id.layout_sr_adding_text);
        // view for sport tip end
        captureImage = (ImageView) findViewById(R.id.capture_img_id);

        playerFrameLayout = (PlayerFrameLayout) findViewById(R.id.playerFramelayout);
        surfaceView = (FrameSurfaceView) findViewById(R.id.surface_view_lay);
        mapView = (FrameMapView) findViewById(R.id.map_view_lay);
        verticalShowView = (FrameVerticalShowView) findViewById(R.id.vertical_show_view);
        horizontalShowView = (FrameHorizontalShowView) findViewById(R.id.horizontal_show_view);

        // The map receives the saved state so it can restore itself. onSaveInstanceState, onPause,
        // onResume, onLowMemory and onDestroy forward the matching lifecycle calls.
        mapView.initMap(this, savedInstanceState); // 初始化地图
        playerSurface = surfaceView.getContentView();
        surfaceView.gestureEnable = true;

        statusView = (PlayerStatusRelativeLayout) findViewById(R.id.status_view);
        statusView.init(null);
        // The listener is installed only on devices with soft keys. When the system bars become
        // visible and the controller is hidden, it shows the controller.
        if (DisplayUtils.hasSoftKey()) {
            getWindow()
                    .getDecorView()
                    .findViewById(android.R.id.content)
                    .setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    if (sysUiVisible == visibility)
                                        return;
                                    if (!released
                                            && visibility == View.SYSTEM_UI_FLAG_VISIBLE
                                            && !mediaController.isShowing()) {
                                        mediaController.show();
                                    }
                                    sysUiVisible = visibility;
                                    return;
                                }
                            });
        }

        loadingView = findViewById(R.id.video_loading);
        waitingText = (TextView) findViewById(R.id.waitting_text);

        // swallows clicks on the loading overlay
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // initPlayer must leave playerLib set, because the surface view receives it immediately
        // after.
        initPlayer();
        surfaceView.setMediaPlayerLib(playerLib);

        initOsd();

        // If the subclass marked the activity released during initPlayer or initOsd, listeners and
        // controller wiring are skipped.
        if (released)
            return;

        initListener(); // 初始化监听
        initPageData(videoPath);

        surfaceView.setMediaCtrl(mediaController);
        mapView.setMediaCtrl(mediaController);
        verticalShowView.setMediaCtrl(mediaController);
        horizontalShowView.setMediaCtrl(mediaController);
        playerFrameLayout.setMediaCtrl(mediaController);

        // Stores into a field inherited from the parent activity. Passing null lets the checker
        // decide without an explicit language.
        supportPrecisionMap = LanguageSupportChecker.isSupportPrecisionMap(null);
        if (!(Boolean) VParams.getParam("port_liveplayeractivity_tagboolean", Boolean.FALSE)) {
            if (this instanceof LivePlayerActivity) {
            }
        }

        // Keeps the screen on for as long as this activity is alive.
        DisplayUtils.keepScreenOn(this, true);
        if (DisplayUtils.hasSoftKey()) {
        }
    }

    public void setStrVideoPath(String strVideoPath) {
        this.videoPath = strVideoPath;
    }

    public String getStrVideoPath() {
        return videoPath;
    }

    /**
     * The zoom mode is recomputed on every rotation. Only live playback also rearranges child
     * surfaces: portrait passes false and landscape passes true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerLib != null) {
            playerLib.updateZoomMode();
        }
        if (this instanceof LivePlayerActivity) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                surfaceView.updateChildSurfaceShow(false, newConfig);
            } else {
                surfaceView.updateChildSurfaceShow(true, newConfig);
            }
            playerFrameLayout.updateByFigurationChanged(newConfig);
        }

        VLog.v(TAG, "onConfigurationChanged isLandscape = "
                + (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * release runs first so the player is stopped before the handler and views are torn down. Any
     * failure in the teardown below is logged and not rethrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        try {
            if (messageHandler != null) {
                messageHandler.removeMessages(CMD_CAPTURE_GONE);
                messageHandler.removeMessages(9);
                messageHandler.destroy();
            }
            if (mediaController != null) {
                mediaController.destroy();
            }
            if (mapView != null) {
                mapView.destroy();
                mapView = null;
            }
            if (playerFrameLayout != null) {
                playerFrameLayout.destroy();
            }
            // Live playback hides child surfaces here as well, with a null configuration.
            if (this instanceof LivePlayerActivity) {
                surfaceView.updateChildSurfaceShow(false, null);
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Player events are unregistered while paused, so messages that arrive in the background never
     * reach the handler.
     */
    @Override
    public void onPause() {
        VLog.v(TAG, "onPause");
        super.onPause();

        unRegistePlayerMsgNotifier();
        if (mapView != null) {
            mapView.pause();
        }
        playerFrameLayout.onPause();
        if (this instanceof LivePlayerActivity) {
            surfaceView.updateChildSurfaceShow(false, null);
        }
    }

    /**
     * Re-registers the handler removed in onPause. Child surfaces are restored only in landscape,
     * because onPause hid them and portrait keeps them hidden.
     */
    @Override
    public void onResume() {
        VLog.v(TAG, "onResume");
        super.onResume();
        registePlayerMsgNotifier();

        if (mapView != null) {
            mapView.resume();
        }
        playerFrameLayout.onResume();

        Configuration newConfig = this.getResources().getConfiguration();
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            surfaceView.updateChildSurfaceShow(true, newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    /**
     * Adds FLAG_FULLSCREEN. showStatusBar reverses it.
     */
    public void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
        if (playerFrameLayout != null) {
            playerFrameLayout.onLowMemory();
        }
    }

    /**
     * Clears the fullscreen bit in the window attributes and also drops FLAG_LAYOUT_NO_LIMITS.
     */
    public void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Hides the controller when the screen stops, if the controller supports hiding.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mediaController.isSupportHide()) {
            mediaController.hide(false);
        }
    }

    /**
     * Back is always consumed. If exitOsd returns true the activity finishes at once. Otherwise
     * the controller may later call the callback with true to hide itself and finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this instanceof LivePlayerActivity) {
                }
                VCallBack callback = new VCallBack() {

                    @Override
                    public Object callBack(Object data) {
                        boolean state = (Boolean) data;
                        if (state) {
                            mediaController.hide(true);
                            finish();
                        }
                        return null;
                    }

                };
                if (mediaController.exitOsd(true, callback)) {
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        VLog.v(TAG, "release...");
        try {
            if (playerLib != null) {
                VLog.v(TAG, "player mLib stop.");
                playerLib.stop();
                playerLib.destory();
                playerLib = null;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }

        try {
            unRegistePlayerMsgNotifier();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * The thumbnail is square, using capture_thumb_width for both sides. The path is stored in the
     * tag for the click handler, and CMD_CAPTURE_GONE clears the image after 5000 ms.
     */
    public void showCaptureThumb(String path) {
        captureImage.setVisibility(View.VISIBLE);
        captureImage.setTag(path);

        captureImage.setImageBitmap(ImgUtils.getImageThumbnail(path,
                getResources().getDimensionPixelSize(R.dimen.capture_thumb_width),
                getResources().getDimensionPixelSize(R.dimen.capture_thumb_width)));
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(CMD_CAPTURE_GONE, 5000);
        }
    }

    /**
     * The cover is shown or hidden according to isShowBackground. A new image URL is built from
     * path, place and type only when showing, so hiding keeps the previous image.
     */
    public void showVideoCover(boolean isShowBackground, String path, String imageKey, int place, int type) {

        if (surfaceView != null) {
            if (surfaceView.videoCover != null) {
                if (isShowBackground)
                    surfaceView.videoCover.setImageUrl(RemoteUtils.getImgDownUrls(path, place, type), imageKey);
                surfaceView.videoCover.setVisibility(isShowBackground ? View.VISIBLE : View.GONE);
            }
        }
    }
}
