/*
 * Shows a connected camera device's live stream in a tab, with a connect prompt when no device is
 * active and a player view once one is. updateData, or a successful ConfirmCallBack after network
 * activation, sets currentDev, shows the player and calls playLive. playLive switches the device
 * to live in the background and then binds the stream to a player drawing into the TextureView.
 * Player buttons toggle the microphone, take a device snapshot, start or stop a device recording,
 * and switch orientation for fullscreen. recordTimestamp is the shared recording state: uiHandler
 * ticks once a second while it is non-zero, and disconnects, failed activation and hidden tabs
 * reset the view. Registrations made in onCreateView are undone in onDestroyView.
 */
package com.bririrex.app.ui.fragment.geometry;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsTexTrueMediaPlayerLib;
import com.bririrex.app.sdk.player.RtspTexTrueViewMediaPlayer;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.fragment.AbsTabFragment;
import com.bririrex.app.ui.handlerbean.PlaybackPasswordHandler;
import com.bririrex.app.ui.service.ShakeHandsService;
import com.bririrex.app.ui.task.ConnectDeviceAsyncTask;
import com.bririrex.app.ui.util.DeviceConnectUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.dialog.PermissionDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.EventHandler;

public class GeometryCamerasFragment extends AbsTabFragment implements View.OnClickListener, IDeviceStateListener, IMsgObserver, NetworkSwitchListener {
    private static final String TAG = "GeometryCamerasFragment";
    /**
     * Message code for the recording timer. uiHandler posts it again every
     * DELAY_UPDATE_RECORD_TIME ms (1000) for as long as recordTimestamp is non-zero.
     */
    private static final int MSG_UPDATE_RECORD_TIME = 1;
    private static final int DELAY_UPDATE_RECORD_TIME = 1000;
    //max record duration 3 minutes
    private static final long MAX_RECORD_DURATION = 3 * 60 * 1000;
    // record duration at least 5s
    private static final long MIN_RECORD_DURATION = 5 * 1000;
    private View rootView;
    private ViewGroup connectContainer;
    private ViewGroup playerContainer;
    private ViewGroup surfaceContainer;
    private ViewGroup noRecordContainer;
    private TextureView textureView;
    private ImageView recordStatusIv;
    private ViewGroup sdCardContainer;
    private ImageView snapshotIv;
    private ImageView snapshotMaskIv;
    /**
     * Frame buffer for the snapshot mask. It is created on the first showSnapshotMask call and
     * overwritten by each later capture.
     */
    private Bitmap snapshotBitmap;
    private ImageView shootIv;
    private ImageView micIv;
    private ImageView fullscreenIv;
    private ImageView fullscreenBackIv;
    /**
     * Set in onAttach by casting the host activity, so a host that is not an AbsActionbarActivity
     * fails there with a ClassCastException.
     */
    private AbsActionbarActivity mActivity;
    /**
     * Player for the live stream. It is null until playLive's doPost first runs for the current
     * view, and onDestroyView sets it back to null.
     */
    private AbsTexTrueMediaPlayerLib mLib;
    /**
     * Device this view shows. updateData and a successful ConfirmCallBack set it; a disconnect or
     * a failed activation clears it. isAllowOperateMenu rejects taps while it is null.
     */
    private Device currentDev;
    private DeviceService devMgr;
    private PlaybackPasswordHandler passwordHandler;
    private TextView shootTv;
    /**
     * Set in disconnected when the device manager reports a reset. onResume consumes it once to
     * show the reset-success dialog.
     */
    private boolean needShowResetSuccessDialog;
    private boolean isSnapshotting;
    /**
     * True while a record start or stop command is in flight. recordVideo returns early while it
     * is set, so a second tap or an auto-stop tick during a pending request is dropped.
     */
    private boolean isOpRecording;
    private Animation snapshotMaskScaleAnimation;
    private Animation snapshotMaskOutAnimation;
    /**
     * Start time in ms of the current device recording, or 0 when not recording. It drives the
     * shoot icon, the elapsed-time label, the auto-stop, and whether a shoot tap starts or stops.
     */
    private long recordTimestamp;
    private final WeakHandler<GeometryCamerasFragment> uiHandler = new WeakHandler<GeometryCamerasFragment>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Recording tick: redraws the elapsed time and, while recording, checks the limit and
            // schedules the next tick. Once recordTimestamp is 0 no new message is posted, so the
            // loop ends.
            if (msg.what == MSG_UPDATE_RECORD_TIME) {
                // Dropping queued ticks first keeps a single loop running when a tick is sent both
                // by recordVideo and by the previous tick.
                removeMessages(MSG_UPDATE_RECORD_TIME);
                updateRecordVideoStatus();
                if (recordTimestamp != 0) {
                    // Example: for a recording started at t=0, the tick at 180,500 ms exceeds
                    // 180,000, so recordVideo(false) is called. Ticks continue until the stop
                    // succeeds and zeroes recordTimestamp; while the stop is pending,
                    // isOpRecording drops repeated stop attempts.
                    if (System.currentTimeMillis() - recordTimestamp > MAX_RECORD_DURATION) {
                        recordVideo(false);
                    }
                    // loop update record time
                    sendEmptyMessageDelayed(MSG_UPDATE_RECORD_TIME, DELAY_UPDATE_RECORD_TIME);
                }
            } else if (msg.what == 0) {
                updateZoomMode(DisplayUtils.isLandscape(mActivity));
            }
        }
    };

    /**
     * Shows the modify-password prompt one second later, unless the activity is finishing or the
     * prompt is already showing. It runs on connect and again when the prompt is cancelled, so
     * cancelling schedules the prompt again.
     */
    private void checkHint() {
        runOnUiDelayed(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            if (!passwordHandler.isAlreadyShow()) {
                passwordHandler.showModifyDevicePassword();
            }
        }, 1000L);
    }

    private void goConnectWiFi() {
        // The Wi-Fi settings dialog opens only when DeviceConnectUtils reports location service
        // enabled; otherwise the tap does nothing here.
        if (DeviceConnectUtils.checkLocServiceEnable(getContext())) {
            DeviceConnectUtils.showSettingWiFiDialog();
        }
    }

    private void initData() {
        devMgr = AppLib.getInstance().devMgr;
    }

    /**
     * Binds views and click listeners from rootView, so it must run after inflation and before any
     * code touching these fields. It ends in the connect layout with the player hidden.
     */
    private void initView() {
        rootView.findViewById(R.id.camera_connect_wifi).setOnClickListener(this);
        connectContainer = rootView.findViewById(R.id.container_connect_device);
        // geometry view
        playerContainer = rootView.findViewById(R.id.container_camera_player);
        surfaceContainer = rootView.findViewById(R.id.container_player_surface_view);
        textureView = rootView.findViewById(R.id.player_texture_view);
        recordStatusIv = rootView.findViewById(R.id.player_record_status);
        sdCardContainer = rootView.findViewById(R.id.container_sd_card_status);
        snapshotIv = rootView.findViewById(R.id.player_snapshot);
        snapshotIv.setOnClickListener(this);
        shootIv = rootView.findViewById(R.id.iv_player_shoot_status);
        shootIv.setOnClickListener(this);
        shootTv = rootView.findViewById(R.id.tv_player_shoot_status);
        micIv = rootView.findViewById(R.id.player_mic_status);
        micIv.setOnClickListener(this);
        fullscreenIv = rootView.findViewById(R.id.player_full_screen);
        fullscreenIv.setOnClickListener(this);
        fullscreenBackIv = rootView.findViewById(R.id.player_fullscreen_back);
        fullscreenBackIv.setOnClickListener(this);
        noRecordContainer = rootView.findViewById(R.id.player_no_record);
        snapshotMaskIv = rootView.findViewById(R.id.player_snapshot_mask);

        showPreview(false);
    }

    /**
     * Gate for the mic, snapshot and record taps. It returns false with no device. It also returns
     * false, with an info dialog, when the SD card state is not OK or the device is not recording.
     * The checks run in that order, so only the first failing reason is shown.
     */
    private boolean isAllowOperateMenu(Device device) {
        if (device == null) {
            return false;
        }
        if (!device.isSdcardStatsOK()) {
            DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_tf_error), 2);
            return false;
        }
        if(!device.recordInfo.isStarted){
            DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_no_record_tip), 2);
            return false;
        }
        return true;
    }

    /**
     * Two phases: the background switches the device to live mode, then doPost on the UI thread
     * attaches the stream to the player. The mic icon is refreshed first, so it reflects the
     * cached device parameters before video arrives.
     */
    private void playLive() {
        if (currentDev == null) {
            VLog.e(TAG, "play live error, device is null");
            return;
        }
        updateMicStatus();
        new VTask<Object, Object>() {
            @Override
            protected Object doBackground(Object arg) {
                AppLib.getInstance().liveMgr.playbaclLiveSwitch(currentDev.getCurOprDev(), 1, "");
                return null;
            }

            @Override
            protected void doPost(Object arg) {
                try {
                    // A late result is dropped if the fragment, its tab or the activity is no
                    // longer showing, so playback is not started for a hidden view.
                    if (!isVisible() || !getUserVisibleHint() || !mActivity.isActivityShow()) {
                        return;
                    }
                    // The player is created once for each view and reused; later calls only set
                    // the URL again when it is not already playing, so repeated playLive calls
                    // don't open a second stream.
                    if (mLib == null || !mLib.isPlaying()) {
                        if (mLib == null) {
                            mLib = new RtspTexTrueViewMediaPlayer(textureView, getContext());
                            mLib.init();
                            // Port, frame rate 24 and cache settings are applied only when the
                            // player is created, so they come from the device present at that
                            // moment.
                            int avDataPort = currentDev.getCurOprDev().avDataPort;
                            mLib.setAvDataPort(avDataPort);
                            mLib.setPreViewFrameRate(24);
                            mLib.setCachaBtimapFrame(3,2);
                        }
                        // The URL is read again on every call where nothing is playing, so a
                        // player stopped by stopLive resumes with the current device's live URL.
                        String liveUrl = currentDev.getCurOprDev().getLiveUrl();
                        mLib.setMediaPath(liveUrl);
                        // Refreshes the SD and recording overlays. With a bad SD card this also
                        // raises the TF-error dialog, once per such call.
                        updateRecordStatus();
                    }
                } catch (Exception e) {
                    VLog.e(TAG, "playLive", e);
                }
            }
        };
    }

    /**
     * Starts (record true) or stops recording on the device in the background, then updates the UI
     * by result code. A start sends duration 0; a stop sends the elapsed ms. Only one request runs
     * at a time: isOpRecording is cleared in doPost and in onError.
     */
    private void recordVideo(boolean record) {
        if (isOpRecording) {
            return;
        }
        isOpRecording = true;
        // The device is read here, on the caller thread, and handed to doBackground as its
        // parameter.
        new VTask<Device, Integer>(currentDev.getCurOprDev()) {
            @Override
            protected void onError(Throwable e) {
                isOpRecording = false;
            }

            @Override
            protected Integer doBackground(Device dev) {
                int faultNo = 0;
                if (record) {
                    faultNo = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_CAMERA_RECORD_VIDEO, 0L).faultNo;
                    //start record success
                    if (faultNo == 0) {
                        // The timestamp is set only after the device accepts the start, so elapsed
                        // time is measured from acceptance, not from the tap.
                        recordTimestamp = System.currentTimeMillis();
                    }
                } else {
                    long recordDuration = System.currentTimeMillis() - recordTimestamp;
                    // Example: a stop 3,200 ms after start is under 5,000, so no command is sent
                    // and 1994 is returned. doPost then shows the too-short dialog, and recording
                    // continues with recordTimestamp unchanged.
                    if (recordDuration >= MIN_RECORD_DURATION) {
                        faultNo = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_CAMERA_RECORD_VIDEO, recordDuration).faultNo;
                        //stop record success
                        if (faultNo == 0) {
                            recordTimestamp = 0;
                        }
                    } else {
                        // recording too short to stop
                        faultNo = 1994;
                    }
                }
                return faultNo;
            }

            @Override
            protected void doPost(Integer faultNo) {
                switch (faultNo) {
                    case 0:
                        if (record) {
                            // Starting the tick loop and blocking tab switching go together here;
                            // the stop branch re-enables switching.
                            uiHandler.sendEmptyMessage(MSG_UPDATE_RECORD_TIME);
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).setAllowSwitchTab(false);
                            }
                        } else {
                            // After a stop recordTimestamp is 0, so this restores the shoot icon
                            // and hides the time. The mask then flashes the current frame as
                            // feedback.
                            updateRecordVideoStatus();
                            showSnapshotMask();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).setAllowSwitchTab(true);
                            }
                        }
                        break;
                    case 1994:
                        DialogUitls.createInfoDlg(activity, getString(R.string.share_video_time_too_short), 2);
                        break;
                    case ErrCode.DEV_SHOOT_FAIL_BY_EVENT:
                        DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_begin_record_video_fail_by_event), 2);
                        break;
                    case ErrCode.DEV_SHOOT_INTERVAL_SHORT:
                        DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_begin_record_video_fail_frequently), 2);
                        break;
                    case ErrCode.DEV_SHOOT_FAIL_BY_STORAGE_ERROR:
                        DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_begin_record_video_fail_by_storage_error), 2);
                        break;
                    default:
                        if (record) {
                            DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_begin_record_video_fail), 2);
                        } else {
                            DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_stop_record_video_fail), 2);
                        }
                        break;
                }
                // Cleared after every result code, including the failure dialogs, so the next tap
                // is accepted.
                isOpRecording = false;
            }
        };
    }

    /**
     * Switches between the connect container and the player, and runs the recording-indicator
     * animation only while the player is visible. recordStatusIv's background must be an
     * AnimationDrawable. Hiding also zeroes recordTimestamp, which ends the tick loop at its next
     * run, and calls enableAutoGrivate(false, false), as the fullscreen back button does.
     */
    private void showPreview(boolean show) {
        connectContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        playerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) recordStatusIv.getBackground();
        if (show) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            recordTimestamp = 0;
            mActivity.enableAutoGrivate(false, false);
        }
    }

    /**
     * Copies the player's current frame into snapshotBitmap and shows it over the player. It then
     * plays a scale animation followed by a fade-out whose end hides the mask. Without a player it
     * does nothing.
     */
    private void showSnapshotMask() {
        if (mLib == null) {
            return;
        }
        if (snapshotBitmap == null) {
            // Allocated once at a fixed size and reused for every capture.
            snapshotBitmap = Bitmap.createBitmap(1280,720, Bitmap.Config.RGB_565);
        }
        mLib.mSurfaceView.getBitmap(snapshotBitmap);
        snapshotMaskIv.setImageBitmap(snapshotBitmap);
        snapshotMaskIv.setVisibility(View.VISIBLE);
        // Both animations are loaded once. The end of the scale animation starts the fade-out, so
        // the two run in sequence from a single startAnimation call.
        if (snapshotMaskScaleAnimation == null) {
            snapshotMaskScaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.player_scale_shotsnap);
            snapshotMaskScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    snapshotMaskIv.startAnimation(snapshotMaskOutAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            snapshotMaskOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            snapshotMaskOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    snapshotMaskIv.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else if (snapshotMaskScaleAnimation.hasStarted() || snapshotMaskOutAnimation.hasStarted()) {
            snapshotMaskIv.clearAnimation();
            snapshotMaskScaleAnimation.cancel();
            snapshotMaskOutAnimation.cancel();
        }
        snapshotMaskIv.startAnimation(snapshotMaskScaleAnimation);
    }


    /**
     * Stops the player if one exists; onStop, tab hiding and disconnect call it. mLib is kept, so
     * a later playLive reuses the same player and only sets the URL again.
     */
    private void stopLive() {
        if (mLib == null) {
            VLog.e(TAG, "stop live error, mLib is null");
            return;
        }
        mLib.stop();
    }

    private void tryAgainAutoConnect() {
        // Reads the phone's current Wi-Fi connection; without one there is nothing to reconnect
        // to.
        WifiHandler.VWifi wifiInfo = networkMgr.wifiHandler.getCurrentConnectWifiInfo();
        if (wifiInfo == null) {
            VLog.v(TAG, "没有找到当前连接的wifi info");
            return;
        }
        // Only SSIDs recognised by VerConstant are used. The connected device's BSSID only brings
        // its network back; any other (a saved device no longer connected, or a new one) starts a
        // handshake task.
        if (VerConstant.getVyouWifi(wifiInfo.SSID, null) == null) {// 不是行车记录仪所支持的wifi
            VLog.v(TAG, "不支持连接这个设备 wifiInfo:" + wifiInfo);
            return;
        }
        Device dev = devMgr.getDevByBSSID(wifiInfo.BSSID);
        if (dev != null && dev.equals(devMgr.getCurConnectDev())) {//autoconnect;
            // The activation result arrives in ConfirmCallBack, which restarts the preview on
            // success.
            NetworkUtils.doNetworkActivate(getActivity(), dev, new ConfirmCallBack(dev), false, true);
        } else {//create shake hands async task;
            SystemUtils.asyncTaskExec(new ConnectDeviceAsyncTask(activity, wifiInfo, true));
        }
    }

    private void updateMicStatus() {
        if (currentDev != null) {
            micIv.setImageResource(currentDev.params.isOpenMIC ? R.drawable.icon_preview_mic_open : R.drawable.icon_preview_mic_close);
        }
    }

    /**
     * Shows exactly one of three overlays: SD error (plus a dialog), the not-recording hint, or
     * the recording indicator. SD state is checked first, so a bad card hides the recording state.
     * currentDev must be set.
     */
    private void updateRecordStatus() {
        if (!currentDev.isSdcardStatsOK()) {
            sdCardContainer.setVisibility(View.VISIBLE);
            recordStatusIv.setVisibility(View.GONE);
            noRecordContainer.setVisibility(View.GONE);
            DialogUitls.createInfoDlg(activity, getString(R.string.geometry_tf_error), 2);
        } else {
            if (!currentDev.recordInfo.isStarted) {// not start record status
                sdCardContainer.setVisibility(View.GONE);
                recordStatusIv.setVisibility(View.GONE);
                noRecordContainer.setVisibility(View.VISIBLE);
            } else {// normal record status
                sdCardContainer.setVisibility(View.GONE);
                recordStatusIv.setVisibility(View.VISIBLE);
                noRecordContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the shoot button from recordTimestamp. Elapsed time is capped at MAX_RECORD_DURATION
     * so the label does not run past the limit while the auto-stop completes. For example, 181,000
     * ms elapsed is shown as 180,000.
     */
    private void updateRecordVideoStatus() {
        if (recordTimestamp == 0) {
            shootIv.setImageResource(R.drawable.icon_preview_shoot);
            shootTv.setVisibility(View.GONE);
        } else {
            shootIv.setImageResource(R.drawable.icon_preview_shoot_stop);
            long recordDuration = System.currentTimeMillis() - recordTimestamp;
            recordDuration = recordDuration > MAX_RECORD_DURATION ? MAX_RECORD_DURATION : recordDuration;
            shootTv.setVisibility(View.VISIBLE);
            shootTv.setText(TimeUtils.generateShortTime(recordDuration));
        }
    }

    /**
     * In landscape, the surface fills its parent, the snapshot button is anchored to the surface's
     * bottom over the video, the back button replaces the fullscreen button, and the time text
     * turns white. In portrait, the surface wraps its content and the snapshot button sits below
     * it. The params are set back to take effect, then the video is refit.
     */
    private void updateViewLayout(boolean landscape) {
        ConstraintLayout.LayoutParams snapshotLayoutParams = (ConstraintLayout.LayoutParams) snapshotIv.getLayoutParams();
        ViewGroup.LayoutParams surfaceLayoutParams = surfaceContainer.getLayoutParams();
        if (landscape) {
            shootTv.setTextColor(getResources().getColor(R.color.white_full));
            fullscreenIv.setVisibility(View.GONE);
            fullscreenBackIv.setVisibility(View.VISIBLE);
            snapshotLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            snapshotLayoutParams.bottomToBottom = surfaceContainer.getId();
            surfaceLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            shootTv.setTextColor(getResources().getColor(R.color.color_primary_text));
            fullscreenIv.setVisibility(View.VISIBLE);
            fullscreenBackIv.setVisibility(View.GONE);
            snapshotLayoutParams.topToBottom = surfaceContainer.getId();
            snapshotLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            surfaceLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        surfaceContainer.setLayoutParams(surfaceLayoutParams);
        snapshotIv.setLayoutParams(snapshotLayoutParams);
        updateZoomMode(landscape);
    }

    private void updateZoomMode(boolean landscape) {
        // Until the stream reports its video size there is no aspect ratio to scale by.
        if (mLib == null || mLib.getVideoWidth() == 0 || mLib.getVideoHeight() == 0) {
            return;
        }
        // Both orientations derive the surface size from the window width alone.
        int windowWidth = DisplayUtils.getWindowWidth(mActivity);
        //Landscape and portrait mode
        if (landscape) {
            // In landscape, the window width is used as the surface height (the display is
            // rotated), and the width is scaled to keep the video aspect ratio. For example, a
            // window width of 1080 with 1920x1080 video gives 1920x1080. Integer division
            // truncates.
            mLib.setSurfaceParentWidth(windowWidth * mLib.getVideoWidth() / mLib.getVideoHeight());
            mLib.setSurfaceParentHeight(windowWidth);
        } else {
            // In portrait, the width is the window width and the height follows the aspect ratio.
            // For example, 1080 with 1920x1080 video gives 1080*1080/1920 = 607.5, truncated to
            // 607.
            mLib.setSurfaceParentWidth(windowWidth);
            mLib.setSurfaceParentHeight(windowWidth * mLib.getVideoHeight() / mLib.getVideoWidth());
        }
        mLib.updateZoomMode();
    }

    @Override
    public void connected(Device dev) {
        if (mActivity == null || mActivity.isDestroy()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //重连需要启动启动心跳
                Intent intent = new Intent(mActivity, ShakeHandsService.class);
                mActivity.stopService(intent);
                mActivity.startService(intent);
            }
        });
        passwordHandler.setDevice(dev);
        checkHint();
    }

    @Override
    public void disconnected(Device dev) {
        stopLive();
        if (mActivity != null && !mActivity.isDestroy()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).setAllowSwitchTab(true);
                    }
                    showPreview(false);
                    Intent intent = new Intent(mActivity, ShakeHandsService.class);
                    mActivity.stopService(intent);
                    // The reset flag is only recorded here; onResume shows the dialog.
                    if (devMgr.isResetDevice) {
                        needShowResetSuccessDialog = true;
                    }
                }
            });
            passwordHandler.setDevice(null);
        }
        currentDev = null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.main_fragment_cameras);
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AbsActionbarActivity) getActivity();
    }

    public void onCallPermission() {
        // Asks the phone manager for the permissions needed to connect, and on its callback
        // continues to the Wi-Fi settings flow.
        AppLib.getInstance().phoneMgr.requestConnectDevicePermission(getActivity(), () -> {
            goConnectWiFi();
        });
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case GlobalMsgID.DEVICE_OTHER_USER_LOGIN:
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        DialogUitls.createInfoDlg(activity, getString(R.string.other_user_login_this_exit), 2);
                    }
                });
                break;
            case GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE:
                // Record-status changes are ignored without a device. Once posted to the UI
                // thread, they are also skipped while the tab is not user-visible.
                if (currentDev == null) {
                    break;
                }
                runOnUi(() -> {
                    if (!getUserVisibleHint()) {
                        return;
                    }
                    updateRecordStatus();
                });
                break;
            case GlobalMsgID.SD_DEVICE_IS_OK:
                if (!(obj instanceof Alarm)) {
                    break;
                }
                Alarm alarm = (Alarm) obj;
                // When an SD alarm resumes, the current device is marked disconnected in the
                // background. tryAgainAutoConnect then runs on the UI thread to reconnect through
                // the current Wi-Fi.
                if (alarm.state == Alarm.STATE_RESUME) {
                    new VTask<Object, Object>() {
                        @Override
                        protected Object doBackground(Object arg) {
                            devMgr.deviceDisconnected(currentDev);
                            return null;
                        }

                        @Override
                        protected void doPost(Object arg) {
                            tryAgainAutoConnect();
                        }
                    };
                }
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.geometry_fragment_camera, container, false);
        bindRootView(rootView);
        // 显示顶部的控制和底部的控制栏
        setVisibility(true);
        initView();
        // initData must come before the registrations below, which dereference devMgr.
        initData();
        AppLib.getInstance().alarmMgr.register(GlobalMsgID.SD_DEVICE_IS_OK, this);
        devMgr.register(GlobalMsgID.DEVICE_RECORD_STATUS_CHANGE, this);
        devMgr.register(GlobalMsgID.DEVICE_OTHER_USER_LOGIN, this);
        networkMgr.registerNetworkSwitchListener(this);
        devMgr.registerDeviceStateListener(this);
        // Registering uiHandler with the libvlc EventHandler routes player events to it;
        // onDestroyView removes it.
        EventHandler.getInstance().addHandler(uiHandler);
        // Cancelling the password prompt calls checkHint, which shows the prompt again one second
        // later.
        passwordHandler = new PlaybackPasswordHandler(mActivity, null, new PlaybackPasswordHandler.PasswordCallback() {
            @Override
            public void onCancel() {
                checkHint();
            }

            @Override
            public boolean isPreview() {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLib.getInstance().alarmMgr.unRegister(this);
        devMgr.unRegister(this);
        devMgr.unRegisterDeviceStateListener(this);
        networkMgr.unRegisterNetworkSwitchListener(this);
        EventHandler.getInstance().removeHandler(uiHandler);
        if (passwordHandler != null) {
            passwordHandler.destroy();
        }
        // The player (stopped in onStop) draws into this view's TextureView: a new view gets a
        // new player from playLive.
        mLib = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. Denied permissions are collected: none denied leads to
        // the Wi-Fi flow, and otherwise a guide dialog lists the denied ones. An empty permissions
        // array leaves the list empty and so takes the granted branch.
        if (requestCode == 1) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (deniedPermissions.isEmpty()) {
                goConnectWiFi();
            } else {
                PermissionDialogUtil.showPermissionGuideDialog(mActivity, deniedPermissions.toArray(new String[]{}));
            }
        }
    }

    @Override
    public void onCameraWifiConnected(Device connectDev) {

    }

    @Override
    public void onCameraWifiDisconnected(boolean isFrequent) {
        VLog.v(TAG, "onCameraWifiDisconnected");
        if(AppLib.getInstance().devMgr != null && AppLib.getInstance().devMgr.getCurConnectDev() != null){
            AppLib.getInstance().devMgr.getCurConnectDev().isConnected = false;
        }
    }

    @Override
    public void onInternetConnected(VNetworkInfo networkInfo) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_mic_status:
                if (!isAllowOperateMenu(currentDev)) {
                    return;
                }
                // Toggling the mic also needs the record-audio setting check to pass.
                if(!TouchUtils.canOperateSetting(activity, "record_audio")){
                    return;
                }
                new VTask<Device, Integer>(currentDev.getCurOprDev()) {
                    @Override
                    protected Integer doBackground(Device device) {
                        // The new value is the opposite of the cached flag. The cached flag is
                        // flipped only when the device accepts, so the icon follows the device's
                        // state.
                        boolean isOpenMIC = device.params.isOpenMIC;
                        GeneralParam wantParam = new GeneralParam();
                        wantParam.strParam.put("mic_switch", isOpenMIC ? "off" : "on");
                        int faultNo = devMgr.generalSaveParams(device, wantParam).faultNo;
                        if (faultNo == 0) {
                            device.params.isOpenMIC = !isOpenMIC;
                        }
                        return faultNo;
                    }

                    @Override
                    protected void doPost(Integer faultNo) {
                        // the device the request went to: currentDev is null once it disconnects
                        Device curOprDev = getParams();
                        if (faultNo == 0) {
                            updateMicStatus();
                        } else {
                            // On failure the flag is unchanged, so an open mic means closing
                            // failed and a closed one means opening failed.
                            DialogUitls.createInfoDlg(getContext(), getStrings(curOprDev.params.isOpenMIC ? R.string.geometry_close_mic_fail : R.string.geometry_open_mic_fail), 2);
                        }
                    }
                };
                break;
            case R.id.player_snapshot:
                if (!isAllowOperateMenu(currentDev)) {
                    return;
                }
                // Two guards: the 2-second debounce drops rapid taps, and isSnapshotting drops
                // taps while a snapshot command is still pending.
                if (TouchUtils.debounce(2000L)) {
                    return;
                }
                if(isSnapshotting){
                    return;
                }
                isSnapshotting = true;
                new VTask<Device, Integer>(currentDev.getCurOprDev()) {
                    @Override
                    protected void onError(Throwable e) {
                        isSnapshotting = false;
                    }

                    @Override
                    protected Integer doBackground(Device dev) {
                        return RemoteOptor.synSendCtrlCmd(dev,AbsApi.LIVE_CAMERA_SNAP,null).faultNo;
                    }

                    @Override
                    protected void doPost(Integer faultNo) {
                        if (faultNo == 0) {
                            showSnapshotMask();
                        } else {
                            DialogUitls.createInfoDlg(getContext(), getStrings(R.string.geometry_take_picture_fail), 2);
                        }
                        isSnapshotting = false;
                    }
                };
                break;
            case R.id.camera_connect_wifi:
                onCallPermission();
                break;
            case R.id.player_full_screen:
                // Fullscreen is reached by changing orientation; the layout switch follows in
                // onConfigurationChanged.
                mActivity.enableAutoGrivate(false, true);
                break;
            case R.id.iv_player_shoot_status:
                if (!isAllowOperateMenu(currentDev)) {
                    return;
                }
                // recordTimestamp 0 means no recording, so this tap starts one; otherwise it stops
                // the running one.
                recordVideo(recordTimestamp == 0);
                break;
            case R.id.player_fullscreen_back:
                mActivity.enableAutoGrivate(false, false);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape gets the portrait layout.
        updateViewLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reconnect is attempted only when the tab is user-visible. The reset dialog is shown
        // once and then the flag is cleared.
        if (getUserVisibleHint()) {
            tryAgainAutoConnect();
        }
        if (needShowResetSuccessDialog) {
            needShowResetSuccessDialog = false;
            DialogUitls.createInfoDlg(activity, getString(R.string.reset_system_cfg_success), 1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with tabFragmentAppear(false): the stream stops whenever the fragment leaves the
        // screen.
        stopLive();
    }

    @Override
    public void tabFragmentAppear(boolean isAppear) {
        if (isAppear) {
            if (devMgr.isResetDevice) {
                return;
            }
            if (currentDev != null) {
                NetworkUtils.doNetworkActivate(getActivity(), currentDev, new ConfirmCallBack(currentDev), false, true);
            }
        } else {
            stopLive();
        }
    }

    @Override
    public void updateData(Object data) {
        // The data argument only goes to super; the device always comes from the device manager's
        // current connection.
        super.updateData(data);
        currentDev = AppLib.getInstance().devMgr.getCurConnectDev();
        showPreview(true);
        playLive();
    }

    /**
     * Receives the result of NetworkUtils.doNetworkActivate. data must be an Integer: 0 reloads
     * the current device and starts the preview and live stream. Any other value shows a toast,
     * returns to the connect view and clears currentDev. It returns false in both cases.
     */
    private class ConfirmCallBack implements DlgCallBack {
        private final Device dev;

        public ConfirmCallBack(Device dev) {
            this.dev = dev;
        }

        @Override
        public boolean numCallBack(Object data, boolean isUserAction) {
            if ((int) data == 0) {
                currentDev = AppLib.getInstance().devMgr.getCurConnectDev();
                showPreview(true);
                playLive();
            } else {
                VToast.makeShort(R.string.device_conncet_failed);
                showPreview(false);
                currentDev = null;
            }
            return false;
        }
    }
}
