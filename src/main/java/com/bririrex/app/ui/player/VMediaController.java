/*
 * Base on-screen controller for a media player: it binds the play/pause, snapshot, record, seek
 * bar, title and battery/time views, routes their clicks, and turns player events into button
 * state and screen layout changes. All timed work runs through one WeakHandler, messageHandler,
 * which receives player events once registPalyerEventHandler is called, plus this class's own
 * messages: seek previews from the seek bar, a self-rescheduling auto-hide tick, hint clearing and
 * a play-time tick started by setPlaytime. osdIdleCount is shared state: user actions reset it,
 * each hide tick raises it, and the bar hides once it passes 10 unless isHideBlocked says
 * otherwise. Subclasses must implement handleCustomMessage, which sees every message after the
 * built-in switch, and initControllerViewExt, which runs at the end of bindViews. destroy ends the
 * handler and the play-time tick.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib.PLAYER_STATUS;
import com.bririrex.app.sdk.player.PlayerSpecialOprateInterface;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AbsPlayerActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar;

import org.videolan.libvlc.EventHandler;

/**
 * 视频播放器控制基类
 */
public abstract class VMediaController extends MediaController implements View.OnClickListener {
    private static final String TAG = "VMediaController";
    /**
     * Private command codes share the switch in messageHandler with EventHandler event codes and
     * the literal 268, so any new code must differ from all of them or the wrong case runs.
     */
    protected static final int CMD_SEEKIMEINFO_INFO = 2;
    protected static final int CMD_HIDE_OSD = 3;
    private static final int CMD_CLEAR_CONTROLHINT = 4;
    private static final int CMD_CLEAR_CONTROLHINT_DELAY = 5;
    /**
     * Message code for the play-time tick that startHeartbeatTimer starts and stopHeartbeatTimer
     * removes.
     */
    private static final int CMD_UPDATE_PLAY_TIME = 4370;
    /**
     * Upper clamp for setVolume; MAX_LIGHT is the same clamp for setLightness, so both work in
     * percent from 0 to 100.
     */
    private static final int MAX_VOLUME = 100;
    private static final int MAX_LIGHT = 100;
    /**
     * AV数据端口
     */
    protected int avDataPort = NetworkContast.avDataPort;
    protected ImageView playPauseBtn;
    protected ImageView snapshotBtn;
    protected ImageView recordBtn;
    protected SeekBar timeSeekBar;
    protected TextView seekTimeText;
    /**
     * Counts hide ticks since the last user action. With osdHideDelay at 500 ms, the 11th tick
     * (about 5.5 s) is the first where the count exceeds 10 and the bar may hide.
     */
    protected int osdIdleCount = 0;
    protected int osdHideDelay = 500;
    /**
     * True from the start to the end of a seek bar drag; while it is set, scheduleHide queues
     * nothing.
     */
    protected boolean isSeeking = false;
    public String videoPath;
    protected String videoName = "";
    protected View cropBarContainer;
    protected TimeCropSeekBar timeCropSeekBar;
    /**
     * 是否显示时间裁剪条
     */
    public boolean isShowTimeCropBar = false;
    private View backButton;
    protected TextView titleText;
    protected VCallBack switchDevCallback;
    public SportHandlerMgr sportHandlerMgr;
    private TextView optInfo;
    /**
     * Last applied brightness percent, -1 until setLightness first changes it; setLightness adds
     * its argument to this value as a delta.
     */
    private int lightness = -1;
    /**
     * Last applied volume percent, -1 until setVolume first changes it; setVolume adds its
     * argument to this value as a delta.
     */
    private int mVolume = -1;
    private int startVolume;
    private int startLightness;
    protected PlayerFrameLayout playerFrameLayout;

    /**
     * Whole-second play clock that updatePlayTime advances; Integer.MAX_VALUE marks the stopped
     * state set by stopHeartbeatTimer.
     */
    private long playTime = 0;
    /**
     * Second at which the current heartbeat started, used as the base of every millisecond value
     * reported by updatePlayTime.
     */
    private long playBackTime;
    /**
     * Subtracted from mpLib.getCurTime() before the frame index is computed.
     */
    private long offestPlayTime;
    //是否手动暂停
    public boolean isPauseManually = false;
    /**
     * Last seek target taken from the seek bar when a drag ends.
     */
    private long playPostion = 0;
    /**
     * Kept at -1 until setMediaPath succeeds, so it only ever holds a play type the player
     * accepted.
     */
    public int playType = -1;

    /**
     * 播放状态改变(播放/暂停)
     */
    private static final int PLAY_STATUS_CHANGED = 0;
    private View batteryTimeLayout;
    private ImageView batteryChangeingImg;
    private TextView batteryLevelText;
    private ImageView batteryLevelImg;
    public ImageView fullAdaterImg;
    protected BottomDialog bottomDialog;
    protected long sessionStartTime;

    /**
     * Icon shown while playing or prepared, meaning a tap will pause; subclasses may override it
     * together with getPlayBtnPlayId.
     */
    protected int getPlayBtnPauseId() {
        return R.drawable.player_sel_pause;
    }

    protected int getPlayBtnPlayId() {
        return R.drawable.player_sel_play;
    }

    /**
     * When true, onPerformClick ignores the play_pause button.
     */
    public boolean isAddSportOverlay;

    public VMediaController(AbsActionbarActivity context, AbsMediaPlayerLib mediaPlayer, View anchor) {
        super(context, mediaPlayer, anchor);
    }

    @Override
    public void hidePre(boolean animation) {
    }

    /**
     * Called when the bar is shown. It resets the idle count and starts the hide tick chain only
     * while playing; when not playing, the chain is started by other CMD_HIDE_OSD senders, such as
     * the end of a seek drag. It also refreshes the battery and clock views.
     */
    @Override
    public void showPre() {
        osdIdleCount = 0;
        if (mpLib.getStatus() == PLAYER_STATUS.PLAYER_PLAYING) {
            scheduleHide(true);
        }
        updatePatteryTime();
    }

    /**
     * Queues one hide tick after osdHideDelay. It does nothing during a drag, which breaks the
     * tick chain while playing until onStopTrackingTouch restarts it.
     */
    protected void scheduleHide(boolean schedule) {
        if (isSeeking) {
            return;
        }
        if (schedule) {
            messageHandler.sendEmptyMessageDelayed(CMD_HIDE_OSD, osdHideDelay);
        }
    }

    /**
     * Must run after timeSeekBar is assigned, which bindViews ensures.
     */
    private void initListener() {
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }
                // Previews are posted only while the bar is visible, and each one resets the idle
                // count so the bar stays up while the user scrubs.
                if (isShowing()) {
                    osdIdleCount = 0;
                    Message message = messageHandler.obtainMessage();
                    message.what = CMD_SEEKIMEINFO_INFO;
                    message.arg1 = progress;
                    messageHandler.sendMessage(message);
                    if (sportHandlerMgr != null) {
                        sportHandlerMgr.setStopPreview();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Clears stale previews and posts one for the current progress so the time text
                // matches the thumb as soon as the drag begins.
                isSeeking = true;
                osdIdleCount = 0;
                messageHandler.removeMessages(CMD_SEEKIMEINFO_INFO);
                Message message = messageHandler.obtainMessage();
                message.what = CMD_SEEKIMEINFO_INFO;
                message.arg1 = timeSeekBar.getProgress();
                messageHandler.sendMessage(message);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Any pending tick is replaced by an immediate one, which restarts the hide chain
                // that scheduleHide broke during the drag. The seek goes to mpLib, and isSeeking
                // is cleared only after the seek call.
                int progress = bar.getProgress();
                messageHandler.removeMessages(CMD_HIDE_OSD);
                messageHandler.sendEmptyMessage(CMD_HIDE_OSD);
                mpLib.seekTo(progress);
                playPostion = progress;
                isSeeking = false;
                if (sportHandlerMgr != null) {
                    sportHandlerMgr.reSetPlayProgress();
                }
            }
        });
    }


    /**
     * Resets the counters, then derives the tick rate from the current device: refreshCount is the
     * larger of its GPS and G-sensor refresh times, with 0 raised to 1. Example: GPS 10 and
     * G-sensor 5 give refreshCount 10, so updatePlayTime reports every 100 ms while polling every
     * 30 ms. For a value of 1 it polls every 300 ms. Models where supportSportType returns 1 get
     * the reset but no tick.
     */
    private void startHeartbeatTimer(long time, long offsetTime) {
        curProssIndex = 0;
        playTime = time;
        playBackTime = time;
        offestPlayTime = offsetTime;
        refreshBackCount = 0;
        VLog.v(TAG, "startHeartbeatTimer " + playTime + " " + TimeUtils.formatFull(playTime * 1000, false));
        Device curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
        int refreshTime = Math.max(curConnectDev.getCurOprDev().gpsRefreshTime, curConnectDev.getCurOprDev().gsensorRefreshTime);
        if (refreshTime == 0) refreshTime = 1;
        if (VerConstant.supportSportType(curConnectDev.model) == 1) {
            VLog.v(TAG, "startHeartbeatTimer is sr data,ruturn");
            return;
        }
        refreshCount = refreshTime;
        REFRESH_TIME = refreshCount == 1 ? 300 : 30;

        /** 利用组件的Handler发送消息 */
        VLog.v(TAG, "refreshCount:" + refreshCount);
        // Reports the start position in milliseconds as type 0 before the first tick is queued.
        onPlayTimeChange(0, playTime * 1000);
        if (messageHandler != null) {
            //刷新率
            messageHandler.sendEmptyMessageDelayed(CMD_UPDATE_PLAY_TIME, REFRESH_TIME);
        }
    }

    /**
     * Removes the pending tick and reports type 2 with the sentinel Integer.MAX_VALUE seconds
     * converted to milliseconds; the multiplication is done in long because playTime is long.
     */
    private void stopHeartbeatTimer() {
        if (messageHandler != null) {
            /** 移除组件Handler发送消息 */
            messageHandler.removeMessages(CMD_UPDATE_PLAY_TIME);
        }
        playTime = Integer.MAX_VALUE;
        onPlayTimeChange(2, playTime * 1000);
    }

    /**
     * isPreviewMode returns true in this class, so this yields Integer.MAX_VALUE unless a subclass
     * overrides isPreviewMode to return false.
     */
    public long getPlayTime() {
        return isPreviewMode() ? Integer.MAX_VALUE : playTime;
    }

    /**
     * 更新播放器当前播放时间
     */
    private void updatePlayTime() {
        if (mpLib == null) {
            return;
        }
        long curTime = mpLib.getCurTime() - offestPlayTime;
        // refreshCount cannot be 0 here: the field starts at 1 and startHeartbeatTimer raises 0 to
        // 1. With values that do not divide 1000 evenly the result is truncated, for example 3
        // gives 333.
        long frameTime = 1000 / refreshCount;
        int index = (int) (curTime / frameTime);
        /** 防止数值突变 */
        if (curProssIndex != 0 && (index - curProssIndex) > 5) {
            return;
        }
        if (index > curProssIndex) {
            VLog.v(TAG, "onPlayTimeChange:" + index + " " + curProssIndex + " " + offestPlayTime + " " + curTime);
            curProssIndex = index;
            refreshBackCount++;
            onPlayTimeChange(1, playBackTime * 1000 + index * frameTime);//精确到毫秒
            // refreshBackCount counts reported steps, not elapsed frames, so a jump of several
            // frames in one report still adds only one step toward the next second.
            if (refreshBackCount == refreshCount) {
                playTime++;
                refreshBackCount = 0;
            }
        }
    }

    /**
     * Tick state, reset by startHeartbeatTimer: the last reported frame index, reports per second,
     * polling delay in ms, and reports since playTime last advanced.
     */
    private int curProssIndex = 0;
    private int refreshCount = 1; //1秒钟刷新几次
    private int REFRESH_TIME = 30;//刷新频率
    private int refreshBackCount;
    /**
     * Serializes player events, seek previews, hide ticks, hint clearing and play-time ticks. The
     * null check lets messages still queued after destroy fall through without action.
     */
    protected WeakHandler<VMediaController> messageHandler = new WeakHandler<VMediaController>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) {
                return;
            }
            switch (msg.what) {
                case PLAY_STATUS_CHANGED:
                    updatePlayButton(mpLib.getStatus());
                    break;
                // Passed to onVoutReady, which subclasses override.
                case 268://视频输出就绪
                    onVoutReady();
                    break;
                case CMD_SEEKIMEINFO_INFO:
                    if (seekTimeText != null) {
                        showSeekTime(seekTimeText, msg.arg1, msg.arg2);
                    }
                    break;
                case CMD_HIDE_OSD:
                    // Drops duplicate ticks so only one hide chain is active. When the bar is not
                    // showing, the chain ends here until something sends CMD_HIDE_OSD again.
                    messageHandler.removeMessages(CMD_HIDE_OSD);
                    osdIdleCount++;
                    if (isShowing()) {
                        updatePlayButton(mpLib.getStatus());
                        //如果子类不提供隐藏，则不隐藏控制栏
                        if (isSupportHide() && osdIdleCount > 10 && !isHideBlocked()) {
                            VLog.v(TAG, "mRefreshCount hide OSD.");
                            hide(false);
                            osdIdleCount = 0;
                        }
                        // Paused or stopped players keep ticking directly, even during a drag;
                        // only the playing path goes through scheduleHide and its isSeeking check.
                        if (mpLib.getStatus() != PLAYER_STATUS.PLAYER_PLAYING) {
                            messageHandler.sendEmptyMessageDelayed(CMD_HIDE_OSD, osdHideDelay);
                        } else {
                            scheduleHide(true);
                        }
                    }
                    break;
                // Playing re-enables the button that playPause disabled and shows the pause icon.
                case EventHandler.MediaPlayerPlaying://开始播放
                    mpLib.setStatus(PLAYER_STATUS.PLAYER_PLAYING);
                    playPauseBtn.setImageResource(getPlayBtnPauseId());
                    scheduleHide(true);
                    playPauseBtn.setEnabled(true);
                    if (isShowTimeCropBar && timeCropSeekBar != null && cropBarContainer != null) {
                        timeCropSeekBar.setVisibility(View.INVISIBLE);
                        cropBarContainer.setVisibility(View.VISIBLE);
                    }
                    if (PhoneMgr.IS_FULL_SCREEN && fullAdaterImg != null) {
                        // Width over height of the video. If both are 0 the ratio is NaN, and
                        // adaptFullScreen replaces it with 16/9.
                        videoScale = (float) mpLib.getVideoWidth() / mpLib.getVideoHeight();
                        fullAdaterImg.setVisibility(View.VISIBLE);
                        // The stored flag under this key decides whether the surface is laid out
                        // full screen; onClick toggles the same key.
                        Boolean isFullScreen = (Boolean) VParams.getParam("app_is_flow_control_first_tagboolean", Boolean.FALSE);
                        fullAdaterImg.setImageResource(isFullScreen ? R.drawable.full_screen_close : R.drawable.full_screen_open);
                        adaptFullScreen(isFullScreen);
                    }
                    break;
                case EventHandler.MediaPlayerPaused:
                    mpLib.setStatus(PLAYER_STATUS.PLAYER_PAUSE);
                    playPauseBtn.setImageResource(getPlayBtnPlayId());
                    playPauseBtn.setEnabled(true);
                    break;
                case EventHandler.MediaPlayerStopped:
                    mpLib.setStatus(PLAYER_STATUS.PLAYER_STOP);
                    playPauseBtn.setImageResource(getPlayBtnPlayId());
                    playPauseBtn.setEnabled(true);
                    break;
                // Errors restore the play icon and, for players with PlayerSpecialOprateInterface,
                // end the single file the same way as end of stream.
                case EventHandler.MediaPlayerEncounteredError:
                    mpLib.setStatus(PLAYER_STATUS.PLAYER_ERR);
                    playPauseBtn.setImageResource(getPlayBtnPlayId());
                    playPauseBtn.setEnabled(true);
                    if (mpLib instanceof PlayerSpecialOprateInterface) {
                        VLog.e(TAG, "EventHandler.MediaPlayerEncounteredError: singleFilePlayEnd");
                        ((PlayerSpecialOprateInterface) mpLib).singleFilePlayEnd();
                    }
                    break;
                // Acts only when the player already reports PLAYER_END; otherwise the event is
                // just logged.
                case EventHandler.MediaPlayUnsupport:
                    VLog.v(TAG, "case EventHandler.MediaPlayUnsupport:");
                    if (mpLib != null) {
                        VLog.v(TAG, "mpLib.getStatus()" + mpLib.getStatus());
                        if (mpLib.getStatus() == PLAYER_STATUS.PLAYER_END) {
                            if (mpLib instanceof PlayerSpecialOprateInterface) {
                                ((PlayerSpecialOprateInterface) mpLib).singleFilePlayEnd();
                            }
                        }
                    }
                    break;
                /** 播放完毕. */
                case EventHandler.MediaPlayerEndReached:
                    // Players with PlayerSpecialOprateInterface handle the end themselves.
                    // Otherwise the controller marks END, stops the player and calls playEnd on
                    // the activity, which must be an AbsPlayerActivity for the cast to succeed.
                    if (mpLib instanceof PlayerSpecialOprateInterface) {
                        ((PlayerSpecialOprateInterface) mpLib).singleFilePlayEnd();
                    } else {
                        VLog.v(TAG, "EventHandler.MediaPlayerEndReached mpLib.setStatus(PLAYER_STATUS.PLAYER_END);");
                        mpLib.setStatus(PLAYER_STATUS.PLAYER_END);
                        playPauseBtn.setImageResource(getPlayBtnPlayId());
                        VLog.v(TAG, "play ended ,stop it again.");
                        //无论直播还是回放都停止
                        mpLib.stop();
                        playPauseBtn.setEnabled(true);
                        ((AbsPlayerActivity) activity).playEnd(0, null);
                    }
                    break;
                case CMD_UPDATE_PLAY_TIME:
                    updatePlayTime();
                    // Reschedules itself every REFRESH_TIME ms until stopHeartbeatTimer removes
                    // the pending message.
                    messageHandler.sendEmptyMessageDelayed(CMD_UPDATE_PLAY_TIME, REFRESH_TIME);
                    break;
                case CMD_CLEAR_CONTROLHINT:
                    if (optInfo != null) {
                        optInfo.setVisibility(View.INVISIBLE);
                    }
                    if (GlobalConfig.isCarVersion()) {
                        // The unit container shown by showHintWithUnit is hidden only for the car
                        // version, matching the only callers of showHintWithUnit here.
                        mOsdRoot.findViewById(R.id.control_hint_ly).setVisibility(View.INVISIBLE);
                    }
                    break;
                case CMD_CLEAR_CONTROLHINT_DELAY:
                    // Each hint queues its own clear 3 s later.
                    messageHandler.sendEmptyMessageDelayed(CMD_CLEAR_CONTROLHINT, 3 * 1000);
                    break;
                default:
                    break;
            }
            // Called for every message, including ones already handled above, so subclasses can
            // add behavior to built-in events as well as handle their own codes.
            handleCustomMessage(msg);
        }
    };

    /**
     * 处理自定义消息
     */
    protected abstract void handleCustomMessage(Message msg);


    /**
     * 隐藏OSD现时是否阻塞，比如子类需要用户交互，而交互时时间比较长，就可能需要阻塞OSD自动隐藏。
     */
    protected boolean isHideBlocked() {
        if (!isShowTimeCropBar) {
            return false;
        }
        if (playerFrameLayout != null && playerFrameLayout.frameSurface != null && playerFrameLayout.frameSurface.isShowingMenuPop()) {
            if (osdIdleCount > 10) {
                osdIdleCount = 11;
            }
            return true;
        }
        if (bottomDialog != null && bottomDialog.isShowing()) {
            if (osdIdleCount > 10) {
                osdIdleCount = 11;
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up the base views in mOsdRoot and titles the player from the intent's data string when
     * it has one. The record button's tag starts as false. initListener needs timeSeekBar, and
     * initControllerViewExt runs last so subclasses can rely on every base view being bound.
     */
    @Override
    protected void bindViews(View v) {
        optInfo = (TextView) mOsdRoot.findViewById(R.id.control_hint);
        titleText = (TextView) mOsdRoot.findViewById(R.id.player_video_title);
        String path = activity.getIntent().getDataString();
        if (!StringUtils.isEmpty(path)) {
            updateVideoTitle(path);
        }
        backButton = mOsdRoot.findViewById(R.id.title_back);
        backButton.setOnClickListener(this);
        snapshotBtn = (ImageView) mOsdRoot.findViewById(R.id.menu_snapshot);
        snapshotBtn.setOnClickListener(this);
        timeSeekBar = (SeekBar) mOsdRoot.findViewById(R.id.timeseek_bar);
        playPauseBtn = (ImageView) mOsdRoot.findViewById(R.id.pause);
        playPauseBtn.setOnClickListener(this);
        recordBtn = (ImageView) mOsdRoot.findViewById(R.id.player_menu_rec);
        recordBtn.setOnClickListener(this);
        recordBtn.setTag(false);
        batteryTimeLayout = mOsdRoot.findViewById(R.id.time_battery_layout);
        batteryChangeingImg = (ImageView) mOsdRoot.findViewById(R.id.battery_charging_image);
        batteryLevelImg = (ImageView) mOsdRoot.findViewById(R.id.battery_level_image);
        batteryLevelText = (TextView) mOsdRoot.findViewById(R.id.battery_level_text);
        TimeText = (TextView) mOsdRoot.findViewById(R.id.time_text);
        initListener();
        //初始化子类的视图
        initControllerViewExt();

    }

    protected abstract void initControllerViewExt();

    /**
     * Only logs here; subclasses can react to a device switch.
     */
    public void onOprDevSwitch() {
        VLog.v(TAG, "switchDev");
    }

    /**
     * 执行指定按钮的点击事件
     *
     * @param btn 指定按钮
     */
    public void onPerformClick(View btn, final VCallBack callB) {
        switch (btn.getId()) {
            case R.id.play_pause:
                if (!isAddSportOverlay) {
                    playPause();
                }
                break;
            case R.id.menu_snapshot:
                snapshotBtn.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Treats seekTime as milliseconds and shows minutes and seconds of its absolute value.
     * Example: 125000 gives "02:05".
     */
    protected void showSeekTime(TextView text, long seekTime, int timeType) {
        long value = Math.abs(seekTime);
        int seconds = (int) (value / 1000 % 60);
        int minutes = (int) (value / 1000 / 60 % 60);
        int hours = (int) (value / 1000 / 60 / 60);
        text.setText(String.format("%02d:%02d", minutes, seconds));
    }

    public void timeLongUser() {

    }

    protected void onVoutReady() {
        //子类重写
    }

    /**
     * The button stays disabled until a Playing, Paused, Stopped or Error event re-enables it.
     * Playing pauses and marks the pause as manual; Paused resumes; any other status reloads
     * videoPath on avDataPort with getPlayback(). If that reload throws, no event will come, so
     * the button is re-enabled here.
     */
    public void playPause() {
        if (!isReadyToPlay()) {
            VToast.makeShort(R.string.play_buffering);
            return;
        }
        playPauseBtn.setEnabled(false);
        if (mpLib.getStatus() == PLAYER_STATUS.PLAYER_PLAYING) {
            mpLib.pause();
            isPauseManually = true;
        } else {
            if (mpLib.getStatus() == PLAYER_STATUS.PLAYER_PAUSE) {
                mpLib.play();
            } else {
                try {
                    mpLib.setAvDataPort(avDataPort);
                    mpLib.setMediaPath(videoPath, getPlayback());
                } catch (UnsupportPlayerException e) {
                    VLog.e(TAG, e);
                    playPauseBtn.setEnabled(true);
                }
            }
            isPauseManually = false;
        }
    }

    /**
     * PREPARED and PLAYING show the pause icon; IDLE, PAUSE, END and ERR show the play icon. Other
     * statuses, such as PLAYER_STOP, leave the button unchanged.
     */
    protected void updatePlayButton(PLAYER_STATUS playerStatus) {
        Log.v(TAG, "playerStatus:" + playerStatus);
        if (playerStatus == PLAYER_STATUS.PLAYER_IDLE) {
            playPauseBtn.setEnabled(true);
            playPauseBtn.setImageResource(getPlayBtnPlayId());
        } else if (playerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            playPauseBtn.setEnabled(true);
            playPauseBtn.setImageResource(getPlayBtnPauseId());
        } else if (playerStatus == PLAYER_STATUS.PLAYER_PLAYING) {
            playPauseBtn.setEnabled(true);
            playPauseBtn.setImageResource(getPlayBtnPauseId());
        } else if (playerStatus == PLAYER_STATUS.PLAYER_PAUSE) {
            playPauseBtn.setEnabled(true);
            playPauseBtn.setImageResource(getPlayBtnPlayId());
        } else if (playerStatus == PLAYER_STATUS.PLAYER_END) {
            playPauseBtn.setEnabled(true);
            playPauseBtn.setImageResource(getPlayBtnPlayId());
        } else if (playerStatus == PLAYER_STATUS.PLAYER_ERR) {
            playPauseBtn.setEnabled(true);
            playPauseBtn.setImageResource(getPlayBtnPlayId());
        }
    }

    /**
     * Returns true here; when a subclass returns false, playPause only shows the buffering toast.
     */
    protected boolean isReadyToPlay() {
        return true;
    }


    public void snapshot() {
    }

    /**
     * Finishes the activity with result 102 right away when exitOsd returns true, or from the
     * callback when it is passed true; the callback path also hides the bar first.
     */
    public void exitPlayer() {
        boolean canExit = exitOsd(true, new VCallBack() {
            @Override
            public Object callBack(Object param) {
                boolean isExit = (boolean) param;
                if (isExit) {
                    hide(true);
                    activity.setResult(102);
                    activity.finish();
                }
                return null;
            }
        });
        if (canExit) {
            activity.setResult(102);
            activity.finish();
        }
    }

    /**
     * 占击事件
     */
    @Override
    public void onClick(View v) {
        osdIdleCount = 0;
        switch (v.getId()) {
            case R.id.pause:
                playPause();
                break;
            case R.id.menu_snapshot:
                snapshot();
                break;
            case R.id.title_back:
                setLandspaceOrVertical(false);
                break;
            case R.id.full_srceen_adater_img:
                Boolean curIsFullScreen = (Boolean) VParams.getParam("app_is_flow_control_first_tagboolean", Boolean.FALSE);
                VParams.putParam("app_is_flow_control_first_tagboolean", !curIsFullScreen);
                adaptFullScreen(!curIsFullScreen);
                break;
            default:
                break;
        }
    }

    public void createShareCameraDlg() {
    }

    /**
     * In full mode the surface parent takes the whole display with no margins, and gestures are
     * on. Otherwise the width becomes videoScale times the display height, centered with equal
     * side margins after the virtual bar height is removed. Example: 2160x1080, bar 120, 16/9
     * gives width 1920 and margins of 60.
     */
    protected void adaptFullScreen(boolean isfull) {
        if (playerFrameLayout == null) {
            VLog.i(TAG, "setFullScreenAdater playerFrameLayout==null");
            return;
        }
        int virtualBarHeight = DisplayUtils.getVirtualBarHeight(activity, true);
        DisplayMetrics metrics = DisplayUtils.getDisplaySize(activity);
        videoScale = !(videoScale > 0) ? (float) 16 / 9 : videoScale;
        VLog.v(TAG, "setFullScreenAdater isfull:" + isfull + " " + videoScale + " " + mpLib.getVideoWidth() + " " + mpLib.getVideoHeight());
        if (isfull) {
            fullAdaterImg.setImageResource(R.drawable.full_screen_close);
            playerFrameLayout.frameSurface.gestureEnable = true;
            mpLib.setMargin(0, 0, 0, 0);
            mpLib.setSurfaceParentWidth(metrics.widthPixels);
            mpLib.setSurfaceParentHeight(metrics.heightPixels);
            mpLib.updateZoomMode();
        } else {
            fullAdaterImg.setImageResource(R.drawable.full_screen_open);
            playerFrameLayout.frameSurface.gestureEnable = false;
            float marginWidth = (metrics.widthPixels - virtualBarHeight - videoScale * metrics.heightPixels) / 2;
            mpLib.setMargin((int) marginWidth, 0, (int) marginWidth, 0);
            mpLib.setSurfaceParentWidth((int) (videoScale * metrics.heightPixels));
            mpLib.setSurfaceParentHeight(metrics.heightPixels);
            mpLib.updateZoomMode();
        }
    }

    /**
     * Width-to-height ratio set on the first Playing event; it stays 0 before that, which
     * adaptFullScreen treats as 16/9.
     */
    private float videoScale;

    /**
     * getPlayTime relies on this; subclasses that return false expose the live play clock.
     */
    public boolean isPreviewMode() {
        return true;
    }

    public void updateRecordPlayMenu() {
    }

    public void updateRecordMenuStatus(boolean isRecording) {
    }


    public void onGpsStatusChange(GpsStateInfo stateGpsInfo, boolean isFrist) {
    }

    /**
     * 播放时间改变
     *
     * @param type:0初始化,1播放走后,2播放结束
     */
    public void onPlayTimeChange(int type, long timer) {
    }

    public void stopDeviceVodSate() {

    }

    /**
     * 屏幕亮度设置
     *
     * @param percent 亮度百分比
     */
    public void setLightness(int percent) {
        percent += lightness;
        if (percent > MAX_LIGHT) {
            percent = MAX_LIGHT;
        }
        if (percent < 0) {
            percent = 0;
        }
        if (percent == lightness) {
            if (GlobalConfig.isCarVersion()) {
                showHintWithUnit(percent + "", activity.getString(R.string.player_brightness_car));
            } else {
                showHint(activity.getString(R.string.player_brightness) + percent + "");
            }
            return;
        }
        lightness = percent;
        // 改变亮度
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, percent * 255 / 100);
        WindowManager.LayoutParams mLayout = activity.getWindow().getAttributes();
        float newAlpha = percent / 100f;
        if (newAlpha > 0 && newAlpha <= 1) {
            mLayout.screenBrightness = newAlpha;
        }
        activity.getWindow().setAttributes(mLayout);
        if (GlobalConfig.isCarVersion()) {
            showHintWithUnit(percent + "", activity.getString(R.string.player_brightness_car));
        } else {
            showHint(activity.getString(R.string.player_brightness) + percent + "");
        }
    }

    /**
     * 屏幕亮度获取
     */
    public int getLightness() {
        // Converts the 0..255 system setting to percent, defaulting to 255 when unset; 128 gives
        // 50. The result does not update the lightness field.
        int percent = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 / 255;
        return percent;
    }

    /**
     * 获取系统当前音量大小
     */
    public int getCurVolume() {
        // Music stream level as a percent of its maximum, for example 7 of 15 gives 46. A maximum
        // of 0 returns 0 to avoid dividing by zero.
        AudioManager amgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxMusic = amgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curMusic = amgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (maxMusic != 0) return curMusic * 100 / maxMusic; //音量比例
        return 0;
    }

    /**
     * 音量调节
     */
    public void setVolume(int percent) {
        // Works like setLightness, as a delta on mVolume clamped to 0..100. The percent is mapped
        // onto the stream range with truncation, so 50 of a 15-step stream sets 7. Flags 0 means
        // no system volume UI is shown.
        percent += mVolume;
        if (percent > MAX_VOLUME) {
            percent = MAX_VOLUME;
        }
        if (percent < 0) {
            percent = 0;
        }
        if (percent == mVolume) {
            if (GlobalConfig.isCarVersion()) {
                showHintWithUnit(percent + "", activity.getString(R.string.volume_hint_car));
            } else {
                showHint(activity.getString(R.string.volume_hint) + percent + "");
            }
            return;
        }
        mVolume = percent;
        AudioManager amgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int maxMusic = amgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = maxMusic * percent / 100;
        amgr.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
        if (GlobalConfig.isCarVersion()) {
            showHintWithUnit(percent + "", activity.getString(R.string.volume_hint_car));
        } else {
            showHint(activity.getString(R.string.volume_hint) + percent + "");
        }
    }

    /**
     * Adds startVolume to the adjustment, which setVolume then adds to mVolume.
     */
    public void adjustVolume(int adj) {
        setVolume(adj + startVolume);
    }

    /**
     * Needs bindViews to have bound optInfo. The clear is queued through
     * CMD_CLEAR_CONTROLHINT_DELAY, so the hint disappears about 3 s later.
     */
    protected void showHint(String message) {
        optInfo.setText(message);
        optInfo.setVisibility(View.VISIBLE);
        messageHandler.sendEmptyMessage(CMD_CLEAR_CONTROLHINT_DELAY);
    }

    protected void showHintWithUnit(String mStr, String unitStr) {
        optInfo.setText(mStr);
        optInfo.setVisibility(View.VISIBLE);
        // Also shows the unit container, which only CMD_CLEAR_CONTROLHINT hides again, and only in
        // the car version.
        mOsdRoot.findViewById(R.id.control_hint_ly).setVisibility(View.VISIBLE);
        ((TextView) mOsdRoot.findViewById(R.id.control_hint_unit)).setText(unitStr);
        messageHandler.sendEmptyMessage(CMD_CLEAR_CONTROLHINT_DELAY);
    }

    /**
     * The play type playPause passes when it reloads the media; subclasses override it.
     */
    public int getPlayback() {
        return 2;
    }

    @Override
    public void hide(boolean animation) {
        // Removing the pending tick ends the hide chain, so nothing keeps running while the bar is
        // hidden.
        if (messageHandler != null) {
            messageHandler.removeMessages(CMD_HIDE_OSD);
        }
        super.hide(animation);
    }

    @Override
    public void destroy() {
        // The handler is destroyed before stopHeartbeatTimer runs, and that method still removes
        // the tick and reports type 2.
        super.destroy();
        messageHandler.destroy();
        stopHeartbeatTimer();
    }

    /**
     * Lets the player deliver its events to messageHandler; pair with removePalyerEventHandler so
     * events stop when the player goes away.
     */
    public void registPalyerEventHandler(EventHandler eventHandler) {
        eventHandler.addHandler(messageHandler);
    }

    public void removePalyerEventHandler(EventHandler eventHandler) {
        eventHandler.removeHandler(messageHandler);
    }

    /**
     * Takes effect the next time playPause reloads the media.
     */
    public void setAvDataPort(int avDataPort) {
        this.avDataPort = avDataPort;
    }

    public void setPlayerFrameLayout(PlayerFrameLayout playerFrameLayout) {
        this.playerFrameLayout = playerFrameLayout;
    }

    /**
     * Assumes the activity is an AbsPlayerActivity; automatic rotation is turned off while the
     * requested orientation is applied.
     */
    public void setLandspaceOrVertical(boolean isLandspace) {
        AbsPlayerActivity playerActivity = (AbsPlayerActivity) activity;
        playerActivity.enableAutoGrivate(false, isLandspace);
    }

    /**
     * videoPath is stored before the attempt, even if both attempts fail. If the player throws
     * UnsupportPlayerException, it is re-initialised and tried once more; playType changes only
     * when a call succeeds, and a second failure is only logged.
     */
    public void setMediaPath(String path, int playType) {
        if (mpLib == null) {
            return;
        }
        this.videoPath = path;
        try {
            mpLib.setMediaPath(path, playType);
            this.playType = playType;
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
            try {
                mpLib.init();
                mpLib.setMediaPath(path, playType);
                this.playType = playType;
            } catch (UnsupportPlayerException e1) {
                VLog.e(TAG, e1);
            }
        }
    }

    /**
     * Same retry rule as the two-argument version, with startTime passed to both attempts.
     */
    public void setMediaPath(String path, int playType, int startTime) {
        if (mpLib == null) {
            return;
        }
        this.videoPath = path;
        try {
            mpLib.setMediaPath(path, playType, startTime);
            this.playType = playType;
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
            try {
                mpLib.init();
                mpLib.setMediaPath(path, playType, startTime);
                this.playType = playType;
            } catch (UnsupportPlayerException e1) {
                VLog.e(TAG, e1);
            }
        }
    }

    /**
     * Uses the part after the last '/', so "/sdcard/a/b.mp4" becomes "b.mp4"; a path with no '/'
     * is used whole, and null clears the title.
     */
    public void updateVideoTitle(String videPath) {
        if (videPath == null) {
            videoName = "";
        } else {
            int pos = videPath.lastIndexOf('/');
            if (pos != -1) {
                videoName = videPath.substring(pos + 1);
            } else {
                videoName = videPath;
            }
        }
        titleText.setText(videoName);
    }

    public void setBtnSwitchDevCallback(VCallBack cb) {
        this.switchDevCallback = cb;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * time is in seconds. Integer.MAX_VALUE or more stops the tick; any other value restarts it
     * from that second with the given offset.
     */
    public void setPlaytime(long time, long offestTime) {
        playTime = time;
        playBackTime = time;
        if (playTime >= Integer.MAX_VALUE) {
            //与2147483647匹配
            stopHeartbeatTimer();
        } else {
            startHeartbeatTimer(time, offestTime);
        }
    }

    public void setDisplayPatteryTime(boolean isDisplay) {
        if (isDisplay) {
            batteryTimeLayout.setVisibility(View.VISIBLE);
        } else {
            batteryTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon from the percent: 60 gives battery_level_3 and 3 gives battery_level_0. While
     * charging, values up to 25 switch to the charging icons, so 20 gives battery_charging_1,
     * while 60 keeps battery_level_3. It also refreshes the clock text, and showPre calls it every
     * time the bar is shown.
     */
    public void updatePatteryTime() {
        PhoneMgr phoneMgr = AppLib.getInstance().phoneMgr;
        int level = 0;
        int percent = phoneMgr.statusMgr.getPatteryInfo().getPercent();
        if (percent > 95) {
            level = R.drawable.battery_level_5;
        } else if (percent > 70) {
            level = R.drawable.battery_level_4;
        } else if (percent > 50) {
            level = R.drawable.battery_level_3;
        } else if (percent > 25) {
            level = R.drawable.battery_level_2;
        } else if (percent > 5) {
            level = R.drawable.battery_level_1;
        } else {
            level = R.drawable.battery_level_0;
        }

        if (phoneMgr.statusMgr.getPatteryInfo().isCharging()) {
            batteryChangeingImg.setVisibility(View.VISIBLE);
            if (percent <= 5) {
                level = R.drawable.battery_charging_0;
            } else if (percent <= 25) {
                level = R.drawable.battery_charging_1;
            }
        } else {
            batteryChangeingImg.setVisibility(View.GONE);
        }

        batteryLevelImg.setImageResource(level);
        batteryLevelText.setText(percent + "%");
        TimeText.setText(TimeUtils.formatTimeShort(System.currentTimeMillis(), true));
    }

    /**
     * Clock view bound in bindViews and refreshed by updatePatteryTime.
     */
    private TextView TimeText;

}
