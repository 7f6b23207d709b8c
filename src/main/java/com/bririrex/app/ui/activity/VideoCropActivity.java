/*
 * Lets the user pick a time range from a device's recorded playback and download it as a cropped
 * video. Thumbnail batches reach updateThumb and fill the CoverFlow gallery. The gallery and the
 * TimeCropSeekBar are kept in step: moving either one sets playbackDate, updates the time label
 * and re-arms a delayed CMD_PLAY_BACK message, which starts playback through CropVideoDownHanler
 * after 5000 ms without interaction. The download button asks the seek bar for a VVideo covering
 * the range and hands it to DownloadMgr. The FileDownloadListener then locks the seek bar, gallery
 * and play button while progress arrives, and releaseCropControls unlocks them again. Device,
 * battery and home-key events come in through msgArrival, the IDeviceStateListener callbacks and
 * homeReceiver.
 */
package com.bririrex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr.ThumbInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr.UpdateThumbListener;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.CropVideoDownHanler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.ShowcaseCoordinator;
import com.bririrex.app.ui.widget.coverflow.CoverFlow;
import com.bririrex.app.ui.widget.coverflow.CoverFlowImageAdapter;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.VideoCropDownDialog;
import com.bririrex.app.ui.widget.dialog.VideoCropDownDialog.DownCallBack;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar.OnRangeSeekListener;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar.OnSeekListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 
 * 视频裁剪
 */
public class VideoCropActivity extends AbsActionbarActivity implements
        OnClickListener, UpdateThumbListener, IDeviceStateListener {

    public static final String TAG = "VideoCropActivity";

    /**
     * Device whose playback is shown and cropped; it starts as dev.getCurOprDev() and changes when
     * the media switch toggles to the slave device or the association status changes.
     */
    private Device curCropDevice;
    /**
     * Device found from the intent's uuid and bssid; when it is null, onCreate finishes at once
     * and onDestroy skips all cleanup.
     */
    public Device dev;
    
    /**
     * Crop built from the seek bar range on the latest download attempt, and the key used to ask
     * DownloadMgr whether a crop is still loading; null until the first attempt.
     */
    private VVideo curCropVideo;
    
    /**
     * Local path of the last finished crop, handed to LocalPlayerActivity; onResume clears it when
     * the file no longer exists.
     */
    private String curDownedFilePath;
    
    private TextView titleView;
    
    private View coverView;

    private View coverageView;

    private CoverFlow playbackFlow;

    private ImageView mediaSwitchBtn;
    
    private View cropVideoView;
    
    private TextView phoneTimeText;
    
    private CropVideoDownHanler cropVideoHanler;
    
    private PopupWindow seekBarPopWindowImg;
    
    private PopupWindow seekBarPopWindowInof;

    private TextView thumbTimeText;

    private RelativeLayout currtimeLayout;

    private ImageView batteryChangeingImg;

    private ImageView batteryLevelImg;

    private TextView batteryLevelText;
    
    private ImageView backImg;
    
    private ImageView videoDownBtn;

    private View videoPlayArea;

    private CircleNetworkImageView videoPlayBtn;
    
    /**
     * True until the first thumbnail batch is placed and set again on a device change, so
     * playbackToPosition positions the gallery by time instead of keeping the previously selected
     * item.
     */
    private boolean isNewSwitch = true;

    private VTimer timer;
    
    /**
     * Height of the on-screen navigation bar, used by showPopView to pull the hint popups clear of
     * it.
     */
    private int virtualBarHeigh;

    public int videoHeight;
    
    public int videoWith;
    
    public TimeCropSeekBar cropSeekBarLay;
    
    private CoverFlowImageAdapter playbackFlowAdapter;

    protected PlaybackMgr playbackMgr;

    private DownloadMgr downMgr;
    
    /**
     * Stream quality for the next crop, set from the quality dialog and passed both to
     * getCropVideo and to cropVideoHanler.
     */
    private boolean isSmallStream = false;

    /**
     * Set when the device drops after a crop has already been downloaded, so the back action
     * leaves the screen instead of returning to the crop view.
     */
    public boolean isWifiDisconnect = false;

    private FileDownloadListener downloadListener;
    
    /**
     * Lets only the first gallery selection schedule the delayed control popup and hide the seek
     * bar popup.
     */
    private boolean isFistInit = true;
    
    private boolean isDragingImgFlow;

    /**
     * Playback start in seconds, since thumbnail times in milliseconds are divided by 1000 before
     * being stored here; 0 means nothing is selected yet and startPlayeBack returns without
     * playing.
     */
    protected long playbackDate = 0;

    /**
     * Seconds of the thumbnail to center on; it starts from the TIME_THUMB_INITIAL extra, whose
     * default Integer.MAX_VALUE makes playbackToPosition select the last thumbnail.
     */
    private long thumbTime;

    public static final String TIME_THUMB_INITIAL = "VideoCropActivity_time_thumb_initial";

    public static final int DFT_THUMB_WIDTH = 160;

    public static final int DFT_THUMB_HEIGHT = 96;

    /**
     * Idle time in milliseconds after the last selection, touch or seek before CMD_PLAY_BACK
     * starts playback; every such event removes the pending message and sends it again, so only
     * the last one counts.
     */
    public static final int PLAY_BACK_DELAY_TIME = 5000;
    
    public static final int CMD_PLAY_BACK = 1;
    
    public static final int CMD_SHOW_POP = 2;
    
    /**
     * Listener callbacks post their view updates here, and the delayed commands below are queued
     * on it; handler.destroy() is called in onDestroy.
     */
    protected WeakHandler<VideoCropActivity> handler = new WeakHandler<VideoCropActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CMD_PLAY_BACK:
                doOnitemClick();
                break;
                
            // Sent 800 ms after the first gallery selection to show the seek bar's normal control
            // popup.
            case CMD_SHOW_POP:
                cropSeekBarLay.showNorCtrPop();
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Picks the back behaviour from the crop state. With a downloaded crop it leaves the screen if
     * the device dropped, otherwise it only hides the crop view and returns to range selection.
     * During a download it asks for confirmation first and hides the crop view on confirm. With no
     * crop it finishes.
     */
    private void backActionCtrl() {
        if (cropVideoHanler.isFileDowned()) {
            if (isWifiDisconnect) {
                finish();
            } else {
                hideCropVideoView();
            }
        } else if (cropVideoHanler.isFileDowning()) {
            final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this,
                    this.getString(R.string.play_live_file_exit_down));
            confirmDlg.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideCropVideoView();
                    confirmDlg.dismiss();
                }
            });
            confirmDlg.isBackCancel = true;
            confirmDlg.show();
        } else {
            finish();
        }
    }

    /**
     * Reached both from a gallery click and from the delayed CMD_PLAY_BACK message; removing the
     * pending message first keeps a click and a timed start from both firing. Playback starts only
     * while the crop view is hidden or already playing.
     */
    private void doOnitemClick() {
        handler.removeMessages(CMD_PLAY_BACK);
        if (cropVideoHanler.isViewHide() || cropVideoHanler.isInPlayback()) {
            dismissPopView();
            startPlayeBack();
        }
    }

    /**
     * Builds the crop from the current seek bar range and the chosen stream, then locks the
     * controls before queuing it; the download listener unlocks them on finish, error or cancel.
     */
    private void downCropVideo() {
        curCropVideo = cropSeekBarLay.getCropVideo(curCropDevice,isSmallStream);
        File file = new File(curCropVideo.localUrl);
        if (file.exists()) {
            // A leftover file under 1000 bytes, for example 512 bytes, is deleted and downloaded
            // again; a 2000-byte file counts as already downloaded and stops the method here.
            if (file.length() < 1000) {
                VLog.i(TAG, "the crop video file length small " + file.length() + " delete it.");
                file.delete();
            } else {
                VToast.makeShort(R.string.download_msg_video_lock_already_down);
                return;
            }
        }
        cropSeekBarLay.setSeekEnable(false);
        playbackFlow.setScrollEnable(false);
        videoPlayBtn.setEnabled(false);
        // The warning is also shown when no crop device is set, since the null check comes first.
        if (curCropDevice == null || !curCropDevice.isSupportRecordVideoWhenCroping()) {
            VToast.makeShort(R.string.download_msg_video_lock_down_stop_record);
        }
        videoDownBtn.setImageResource(R.drawable.player_sel_video_down_end);
        ArrayList<VBaseFile> video = new ArrayList<VBaseFile>();
        video.add(curCropVideo);
        downMgr.download(video);
    }
    
    private Device getAssociationDevice() {
        return dev;
    }
    
    private void hideCropVideoView() {
        cropVideoHanler.hideCropView();
    }
 
    /**
     * Must run after every view is bound in onCreate, since it attaches listeners to them. The
     * download listener is only created here; onResume registers it, which works because onResume
     * always follows onCreate.
     */
    private void initListener() {
        backImg.setOnClickListener(this);
        titleView.setOnClickListener(this);
        videoDownBtn.setOnClickListener(this);
        videoPlayBtn.setOnClickListener(this);
        mediaSwitchBtn.setOnClickListener(this);
        // Battery changes, association status changes and download refusals all arrive in
        // msgArrival.
        phoneMgr.register(GlobalMsgID.PHONE_PATTERY_CHANGE, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, this);
        AppLib.getInstance().liveMgr.register(GlobalMsgID.DEVICE_NOT_ALLOW_DOWNLOAD, this);
        
        downloadListener = new FileDownloadListener() {
            @Override
            public void onStart(final FileLoadInfo loadInfo) {
            }
            
            @Override
            public void onDownError(final FileLoadInfo loadInfo) {
                // The error toast is shown for any download, but only downloads flagged isLockFile
                // unlock the crop controls.
                VToast.makeShort(MessageFormat.format(getString(R.string.download_msg_fiel_down_error), FileUtils.getFileName(loadInfo.localPath)));
                if (!loadInfo.isLockFile()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseCropControls();
                    }
                });
            }
            
            @Override
            public void onDownloadSizeChanged(final FileLoadInfo loadInfo) {
                if(!loadInfo.isLockFile()) {
                    return;
                }
                // The lock is reapplied on every progress update, so the controls stay locked even
                // when the download was started before the screen last resumed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cropSeekBarLay.setSeekEnable(false);
                        playbackFlow.setScrollEnable(false);
                        videoPlayBtn.setEnabled(false);
                        videoDownBtn.setImageResource(R.drawable.player_sel_video_down_end);
                        // A progress of 42 fills the seek bar's crop indicator to 42 and shows the
                        // text "42%".
                        int progress = loadInfo.getProgress();
                        cropSeekBarLay.setCropProgress(progress);
                        cropSeekBarLay.setCropProgressText(progress + "%");
                    }
                });

            }
            
            @Override
            public void onFinish(final FileLoadInfo loadInfo) {
                if(!loadInfo.isLockFile()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A finish seen while hidden is skipped here; onResume later unlocks the
                        // controls because the crop is no longer loading.
                        if (isFinishing() || !isActivityShow()) {
                            return;
                        }
                        releaseCropControls();
                        VToast.makeShort(String.format(getString(R.string.download_msg_down_success), FileUtils.getFileName(loadInfo.localPath)));
                        curDownedFilePath = loadInfo.localPath;
                        // The selected thumbnail's full image becomes the play button picture for
                        // the finished crop.
                        ThumbInfo info = (ThumbInfo) playbackFlow.getSelectedItem();
                        if (info != null) {
                            videoPlayBtn.setImageDrawable(Drawable.createFromPath(info.fullPath));
                        }
                    }
                });

            }
            
            @Override
            public void onCanceled(FileLoadInfo loadInfo) {
                // The cancel toast is shown only for the current crop, matched by local path, and
                // comes before the lock-file check.
                if (curCropVideo != null && loadInfo.localPath.equals(curCropVideo.localUrl)) {
                    VToast.makeShort(MessageFormat.format(getString(R.string.download_msg_cancel_down_success), FileUtils.getFileName(loadInfo.localPath)));
                }
                if (!loadInfo.isLockFile())
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        releaseCropControls();
                    }
                });

            }
        };

        // Ignores selections while a crop is downloading or downloaded, so the range cannot move
        // under it.
        playbackFlow.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                    long id) {
                handler.removeMessages(CMD_PLAY_BACK);
                if (cropVideoHanler.isFileDowned() || cropVideoHanler.isFileDowning()) {
                    return;
                }
                ThumbInfo thumbInfo = (ThumbInfo) playbackFlow.getSelectedItem();
                if (thumbInfo != null) {
                    long time = thumbInfo.time;
                    // Thumbnail times are milliseconds; for example 90500 ms becomes 90 s in both
                    // thumbTime and playbackDate.
                    thumbTime = time / 1000;
                    playbackDate = thumbTime;
                    // Every position but the last moves the seek bar to that time; the last one
                    // pins the seek bar to its maximum and shows the crop-play hint popups
                    // instead.
                    if (pos < playbackFlow.getCount() - 1) {
                        cropSeekBarLay.setProgressByTime(thumbTime);
                        dismissPopView();
                        if(isFistInit) {
                            isFistInit = false;
                            cropSeekBarLay.setVisibilityNotPopup();
                            handler.sendEmptyMessageDelayed(CMD_PLAY_BACK, PLAY_BACK_DELAY_TIME);
                            handler.sendEmptyMessageDelayed(CMD_SHOW_POP, 800);
                        }
                    } else {
                        cropSeekBarLay.setProgressMax(true);
                        showPopView();
                    }
                    thumbTimeText.setText(TimeUtils.formatFull(time, false));
                    VLog.v(TAG, "position = " + pos + " playbackDate=" + playbackDate);
                    handler.sendEmptyMessageDelayed(CMD_PLAY_BACK, PLAY_BACK_DELAY_TIME);
                }
                // Picking a new thumbnail while playing closes the crop view so range selection is
                // visible again.
                if (cropVideoHanler.isInPlayback()) {
                    hideCropVideoView();
                }                
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Same time handling as selection but without the download guard, and playback starts at
        // once through doOnitemClick rather than after the delay.
        playbackFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                ThumbInfo thumbInfo = (ThumbInfo) playbackFlow.getSelectedItem();
                if (thumbInfo != null) {
                    long time = thumbInfo.time;
                    thumbTime = time / 1000;
                    playbackDate = thumbTime;
                    if (pos < playbackFlow.getCount() - 1) {
                        cropSeekBarLay.setProgressByTime(thumbTime);
                        dismissPopView();
                    }
                    thumbTimeText.setText(TimeUtils.formatFull(time, false));
                }
                doOnitemClick();
            }
        });
        
        // Returns false so the CoverFlow still receives the gesture and can scroll.
        playbackFlow.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch down cancels the pending playback and hides every popup; touch up re-arms
                // the delay and, unless the seek bar sits at its maximum, shows the seek bar and
                // hides the hint popups.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isDragingImgFlow = true;
                    dismissPopView();
                    cropSeekBarLay.dismissCtrlPopupWindow();
                    handler.removeMessages(CMD_PLAY_BACK);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isDragingImgFlow = false;
                    handler.sendEmptyMessageDelayed(CMD_PLAY_BACK, PLAY_BACK_DELAY_TIME);
                    if (cropSeekBarLay.getProgress() != cropSeekBarLay.getMax()) {
                        cropSeekBarLay.setVisibility(View.VISIBLE);
                        dismissPopView();
                    }
                }
                return false;
            }
        });
        
        // The total seek listener works in seconds while getIndexByTime takes milliseconds: a
        // progress that maps to 125 s selects the gallery item for 125000 ms and snaps the seek
        // bar back onto that time.
        cropSeekBarLay.setOnSeekListener(new OnSeekListener() {
            
            @Override
            public void onTotalSeek(TimeCropSeekBar seekBar, int progress,
                    boolean isUserSeek) {
                if (isUserSeek) {
                    isDragingImgFlow = false;
                    handler.removeMessages(CMD_PLAY_BACK);
                    playbackDate = seekBar.getTimeByProgress(progress);
                    playbackFlow.setSelection(playbackMgr.getIndexByTime(playbackDate * 1000));
                    cropSeekBarLay.setProgressByTime(playbackDate);
                    VLog.v(TAG, "onTotalSeek progress= " + seekBar.getProgress() + " Time=" + playbackDate);
                    thumbTimeText.setText(TimeUtils.formatFull(playbackDate * 1000, false));
                    if (cropVideoHanler.isInPlayback()) {
                        hideCropVideoView();
                    }
                    handler.sendEmptyMessageDelayed(CMD_PLAY_BACK, PLAY_BACK_DELAY_TIME);
                }
                dismissPopView();
            }
            
            @Override
            public void onStopTrackingSeek(TimeCropSeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingSeek(TimeCropSeekBar seekBar) {
            }

        });

        // Range times are milliseconds, and -1 marks the end that did not move.
        cropSeekBarLay.setOnRangeSeekListener(new OnRangeSeekListener() {
            
            @Override
            public void onStopTrackingSeek(TimeCropSeekBar seekBar, long startTime,
                    long endTime) {

            }
            
            @Override
            public void onStartTrackingSeek(TimeCropSeekBar seekBar, long startTime,
                    long endTime) {

            }
            
            @Override
            public void onSeekTimeChanged(TimeCropSeekBar seekBar, long startTime,
                    long endTime, boolean isUserSeek) {
                if (isUserSeek) {
                    handler.removeMessages(CMD_PLAY_BACK);
                    isDragingImgFlow = false;
                    // A moved start becomes the playback point and re-arms delayed playback; a
                    // moved end only scrolls the gallery to that time without touching
                    // playbackDate.
                    if(startTime != -1) {
                        playbackDate = startTime / 1000;
                        playbackFlow.setSelection(playbackMgr.getIndexByTime(startTime));
                        VLog.v(TAG, "onSeekTimeChanged progress= " + seekBar.getProgress() + " Time=" + playbackDate);
                        thumbTimeText.setText(TimeUtils.formatFull(startTime, false));
                        handler.sendEmptyMessageDelayed(CMD_PLAY_BACK, PLAY_BACK_DELAY_TIME);
                    } else if (endTime != -1){
                        playbackFlow.setSelection(playbackMgr.getIndexByTime(endTime));
                    }
                    if (cropVideoHanler.isInPlayback()) {
                        hideCropVideoView();
                    }
                    dismissPopView();
                }
            }

            @Override
            public void onSeekProgessChanged(TimeCropSeekBar seekBar, int startProgress,
                    int endProgress, boolean isUserSeek) {
            }
        });
        
        // First run after 500 ms, then every 10000 ms; the task posts the text update to handler
        // rather than changing the view itself.
        timer = new VTimer("videocrop_activity_phonetime_timer");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        phoneTimeText.setText(TimeUtils.formatTimeShort(System.currentTimeMillis(),true));
                    }
                });
            }
        }, 500, 10000);
    }
    
    /**
     * Sizes the playback video from the shorter screen side. For a 1080 by 1920 screen and a
     * 144-px title, (1080 - 144) = 936, times 1.25 and halved gives 585 px high and 585 * 16 / 9 =
     * 1040 px wide.
     */
    private void initVideoWith() {
        int titileHeight = (int) (getResources().getDimension(R.dimen.player_live_vertical_title_height));
        DisplayMetrics metrics = DisplayUtils.getDisplaySize(this);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int videoHeightDft = height > width ? width : height;
        videoHeight = (int) (1.25 * (videoHeightDft - titileHeight) / 2.0);
        videoWith = videoHeight * 16 /9;
        virtualBarHeigh = DisplayUtils.getVirtualBarHeight(this,true);
        VLog.v(TAG, "virtualBarHeigh="+virtualBarHeigh);
    }
    /**
     * 滑动画廊到指定的位置
     * 
     * @param curItem
     * @param infos
     */
    private void playbackToPosition(Object curItem, ThumbInfo[] infos) {
        // After the first batch, a refresh keeps the selection on the same thumbnail by looking up
        // its time in the new images, so updates do not make the gallery jump.
        if (!isNewSwitch && curItem != null) {
            int pos = playbackFlowAdapter.getPositionByTime(((ThumbInfo) curItem).time);
            playbackFlow.setSelection(pos, false);
        } else {
            long time;

            // On a new switch, thumbTime equal to Integer.MAX_VALUE selects the last thumbnail;
            // otherwise the selected item's time, or thumbTime * 1000 when nothing is selected,
            // picks the index.
            if (thumbTime == Integer.MAX_VALUE) {
                playbackFlow.setSelection(infos.length-1,false);
            } else {
                if (curItem != null) {
                    time = ((ThumbInfo) curItem).time;
                } else {
                    time = thumbTime * 1000;
                }

                int pos = playbackMgr.getIndexByTime(time);
                playbackFlow.setSelection(pos, false);
                // Resetting to Integer.MAX_VALUE means the initial intent time is applied once; a
                // later switch with nothing selected goes to the last thumbnail.
                thumbTime = Integer.MAX_VALUE;
            }
        }
        isNewSwitch = false;
    }

    /**
     * Shows a four-page guide once, remembered by a boolean in VParams. Each page builds the next
     * when dismissed, 1 to 2 to 3 to 4. The seek bar thumb and crop layer stay hidden until page 4
     * is dismissed, or are shown again at once if building throws.
     */
    private void showGuideVideoCropActivity() {
        boolean isFirst = (Boolean) VParams.getParam("videocropactivity_tagboolean", false);
        if (isFirst == false) {
            try {
                VParams.putParam("videocropactivity_tagboolean", true);
                final ShowcaseCoordinator.Builder builder4 = new ShowcaseCoordinator.Builder(this, R.layout.guide_video_crop_4)
                        .setOnDismissShowcaseLayoutListener(new ShowcaseCoordinator.OnDismissShowcaseLayoutListener() {
                            @Override
                            public void onDismiss() {
                                cropSeekBarLay.settotalThumbVisiable(true);
                                cropSeekBarLay.setcropSelectlayVisiable(true);
                            }
                        });
                final ShowcaseCoordinator.Builder builder3 = new ShowcaseCoordinator.Builder(this, R.layout.guide_video_crop_3)
                        .addShowcase(videoDownBtn,R.id.iv_download,R.id.llyt_download)
                        .setOnDismissShowcaseLayoutListener(new ShowcaseCoordinator.OnDismissShowcaseLayoutListener() {
                            @Override
                            public void onDismiss() {
                                builder4.build();
                            }
                        });
                final ShowcaseCoordinator.Builder builder2 = new ShowcaseCoordinator.Builder(this, R.layout.guide_video_crop_2)
                        .setOnDismissShowcaseLayoutListener(new ShowcaseCoordinator.OnDismissShowcaseLayoutListener() {
                            @Override
                            public void onDismiss() {
                                builder3.build();
                            }
                        });
                new ShowcaseCoordinator.Builder(this, R.layout.guide_video_crop_1)
                        .setOnDismissShowcaseLayoutListener(new ShowcaseCoordinator.OnDismissShowcaseLayoutListener() {
                            @Override
                            public void onDismiss() {
                                builder2.build();
                            }
                        }).build();
                cropSeekBarLay.settotalThumbVisiable(false);
                cropSeekBarLay.setcropSelectlayVisiable(false);
            } catch (Throwable t) {
                cropSeekBarLay.settotalThumbVisiable(true);
                cropSeekBarLay.setcropSelectlayVisiable(true);
            }
        }
    }
    
    /**
     * Places two hint popups near the seek bar, measured on the landscape axes: height is the
     * longer screen side and width the shorter.
     */
    private void showPopView() {
        dismissPopView();
        cropSeekBarLay.dismissCtrlPopupWindow();
        int[] locationImg = new int[2];
        int[] locationInof = new int[2];
        DisplayMetrics metrics = DisplayUtils.getDisplaySize(this);
        int infoHeight = (int) (getResources().getDimension(R.dimen.player_live_seekbar_popupview_info_height));
        int seekbarHeight = (int) (getResources().getDimension(R.dimen.player_live_seekbar_height));
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        View infoView = View.inflate(this, R.layout.video_seekbar_popuview_info_right_layout, null);
        View imgView = View.inflate(this, R.layout.video_seekbar_popuview_img, null);
        // The image popup sits 30 px above the seek bar's height measured from the shorter side,
        // for example 1080 - 120 - 30 = 930, and the info popup sits infoHeight above that.
        int tempSeekbarHeigh = width - seekbarHeight - 25 - 5;
        locationImg[0] = height - imgView.getMeasuredWidth()-5;
        locationInof[0] = height - infoView.getMeasuredWidth() / 2 - virtualBarHeigh; 
        // An x that falls within the navigation bar is pulled left: with a 1920-px long side and a
        // 126-px bar, any x of 1794 or more moves left by 146 for the image popup or 156 for the
        // info popup.
        locationImg[0] = locationImg[0] >= (height - virtualBarHeigh) ? locationImg[0] - virtualBarHeigh - 20 : locationImg[0];         
        locationInof[0] = locationInof[0] >= (height - virtualBarHeigh) ? locationInof[0] - virtualBarHeigh - 30 : locationInof[0];         
        locationImg[1] = tempSeekbarHeigh;
        locationInof[1] = locationImg[1] - infoHeight;
        VLog.v(TAG, "locationImg="+infoHeight+" "+locationInof[0]+" "+locationInof[1]+" "+imgView.getMeasuredHeight()+" "+virtualBarHeigh);
        TextView text = (TextView) infoView.findViewById(R.id.text_info);
        text.setText(R.string.play_live_seekbar_crop_play_hint);        
        seekBarPopWindowImg = new PopupView().showActionWindow(this, cropSeekBarLay, imgView, locationImg);
        seekBarPopWindowInof= new PopupView().showActionWindow(this, cropSeekBarLay, infoView, locationInof);
    }
    
    /** 开始回放 */
    private void startPlayeBack() {
        // playbackDate stays 0 until a thumbnail is selected or the seek bar is moved, so nothing
        // plays before then.
        if (playbackDate == 0) {
            VLog.i(TAG, "startPlayeBack ,playbackDate==0");
            return;
        }
        VLog.v(TAG, "startPlayeBack ,playbackDate:" + playbackDate);
        cropVideoHanler.startPlayBack(playbackDate);
    }

    /**
     * Maps the battery percentage to one of six level images with strict lower bounds: 60% gives
     * level 3 and exactly 5% gives level 0.
     */
    private void updatePatteryTime() {
        PhoneMgr phoneMgr = AppLib.getInstance().phoneMgr;

        int percent = phoneMgr.statusMgr.getPatteryInfo().getPercent();
        int id;
        if (percent > 95) {
            id = R.drawable.battery_level_5;
        } else if (percent > 70) {
            id = R.drawable.battery_level_4;
        } else if (percent > 50) {
            id = R.drawable.battery_level_3;
        } else if (percent > 25) {
            id = R.drawable.battery_level_2;
        } else if (percent > 5) {
            id = R.drawable.battery_level_1;
        } else {
            id = R.drawable.battery_level_0;
        }

        // While charging, the two lowest bands swap to charging images, so 20% shows charging_1;
        // above 25% the normal level image stays and only the charging icon is added.
        if (phoneMgr.statusMgr.getPatteryInfo().isCharging()) {
            batteryChangeingImg.setVisibility(View.VISIBLE);
            if (percent <= 5) {
                id = R.drawable.battery_charging_0;
            } else if (percent <= 25) {
                id = R.drawable.battery_charging_1;
            }
        } else {
            batteryChangeingImg.setVisibility(View.GONE);
        }

        batteryLevelImg.setImageResource(id);
        batteryLevelText.setText(percent + "%");
    }
    
    /**
     * Picks the switch button image from whether the main device supports switching.
     */
    private void updateSwithcBtnBg() {
        if((dev != null) && (dev.isSupportSwitch())) {
            mediaSwitchBtn.setImageResource(R.drawable.player_sel_media_switch);
        } else  {
            mediaSwitchBtn.setImageResource(R.drawable.player_sel_media_not_switch);
        }
    }
    
    @Override
    public void connected(Device device) {
        isWifiDisconnect = false;
    }

    /**
     * After a finished crop the screen stays so the file can still be played, and only the flag is
     * set; otherwise the toast and finish run on the UI thread.
     */
    @Override
    public void disconnected(final Device device) {
        if (cropVideoHanler.isFileDowned()) {
            isWifiDisconnect = true;
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(device != null) {
                    VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
                }
                finish();
            }
        });
    }

    public void dismissPopView() {
        if (seekBarPopWindowInof != null && seekBarPopWindowInof.isShowing()) {
            seekBarPopWindowInof.dismiss();
        }
        if (seekBarPopWindowImg != null && seekBarPopWindowImg.isShowing()) {
            seekBarPopWindowImg.dismiss();
        }
    }

    /**
     * Only card DV devices ask for an AP camera reconnect; a missing device never does.
     */
    @Override
    protected boolean shouldReconnectApCamera() {
        if (dev != null) {
            return dev.devType == Device.DEV_TYPE_CARDDV;
        }
        return false;
    }

    /**
     * Returns false in every case.
     */
    @Override
    public boolean msgArrival(int what, Object arg1) {
        switch (what) {

        case GlobalMsgID.PHONE_PATTERY_CHANGE:
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updatePatteryTime();
                }
            });
            break;
            
        case GlobalMsgID.DEVICE_POWEROFF_MSG:
            finish();
            break;

        case GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE:
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When the association change leaves the main device different from the crop
                    // device and it cannot switch, any running crop download is cancelled and the
                    // thumbnail listener moves to the main device's playback manager; isNewSwitch
                    // makes the next batch reposition the gallery.
                    if (dev != curCropDevice && !dev.isSupportSwitch()) {
                        // 如果设备改变
                        isNewSwitch = true;

                        // 取消在下载列表
                        FileLoadInfo loadInfo = downMgr.getFileLoadInfo(curCropVideo);
                        if (null != loadInfo && loadInfo.isLoading) {
                            ArrayList<VBaseFile> video = new ArrayList<VBaseFile>();
                            video.add(curCropVideo);
                            downMgr.delete(video);
                        }
                        playbackMgr.unRegisterUpdateThumbListener(VideoCropActivity.this);
                        curCropDevice = dev;
                        playbackMgr = AppLib.getInstance().liveMgr
                                .getDevPlaybackMgr(curCropDevice);
                        playbackMgr.registerUpdateThumbListener(VideoCropActivity.this,true);
                    }
                    mediaSwitchBtn.setVisibility(dev.isAssociated()?View.VISIBLE:View.GONE);
                    updateSwithcBtnBg();
                }
            });
            break;
            
        // Another user took over the camera, so the crop controls are unlocked unless the screen
        // is finishing or hidden.
        case GlobalMsgID.DEVICE_NOT_ALLOW_DOWNLOAD:
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || !isActivityShow()) {
                        return;
                    }
                    releaseCropControls();
                    VToast.makeLong(R.string.other_user_opertor_camera);
                }
            });
            break;
            
        default:
            break;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        backActionCtrl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.title_back:
        case R.id.player_video_title:
            backActionCtrl();
            break;

        // Refused while a crop is loading. Otherwise the crop device toggles between dev and its
        // slave: if it currently is the slave it goes back to dev, else to the slave. With no
        // slave the device stays the same, but its thumbnail listener is still registered again.
        case R.id.media_switch_btn:
            Device device = getAssociationDevice();
            if ((device != null) && (device.isSupportSwitch())) {
                FileLoadInfo loadInfo = downMgr.getFileLoadInfo(curCropVideo);
                if (null != loadInfo && loadInfo.isLoading) {
                    VToast.makeShort(R.string.double_camera_cropping_unable_switch);
                    return;
                }
                isNewSwitch = true;
                playbackMgr.unRegisterUpdateThumbListener(this);
                Device tempDev = device.getSlaveDev();
                if (tempDev != null) {
                    curCropDevice = curCropDevice == tempDev ? dev : tempDev;
                }
                playbackMgr = AppLib.getInstance().liveMgr
                        .getDevPlaybackMgr(curCropDevice);
                playbackMgr.registerUpdateThumbListener(this,true);
            } else {
                VToast.makeLong(R.string.double_camera_not_support_switch);
            }
            break;

        // Checks the storage limit first, then chooses between stopping a running crop, asking for
        // stream quality, and downloading directly.
        case R.id.video_down_btn:
            AppLib.getInstance().fcMgr.updateData("cut");
            // 存储单元是否通过警戒线
            if (!AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload()) {
                VToast.makeShort(R.string.storage_msg_arrive_doorsill_hint);
                return;
            }
            FileLoadInfo loadInfo = downMgr.getFileLoadInfo(curCropVideo);
            // Confirming the stop resets the progress display, deletes the still-loading entry and
            // unlocks the controls; the loading state is checked again inside the dialog because
            // the download may have ended meanwhile.
            if (null != loadInfo && loadInfo.isLoading) {
                final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this,
                        this.getString(R.string.comm_msg_confirm_end_crop_video));
                confirmDlg.setConfirmListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        videoDownBtn.setImageResource(R.drawable.player_sel_video_down);
                        cropSeekBarLay.setCropProgress(0);
                        cropSeekBarLay.setCropProgressText(null);
                        FileLoadInfo loadInfo = downMgr.getFileLoadInfo(curCropVideo);
                        if (null != loadInfo && loadInfo.isLoading) {
                            ArrayList<VBaseFile> video = new ArrayList<VBaseFile>();
                            video.add(curCropVideo);
                            downMgr.delete(video);
                        }
                        cropSeekBarLay.setSeekEnable(true);
                        playbackFlow.setScrollEnable(true);
                        videoPlayBtn.setEnabled(true);
                        confirmDlg.dismiss();
                    }
                });
                confirmDlg.isBackCancel = true;    
                confirmDlg.show();
            } else if ((true == curCropDevice.isSuport2K() || true == curCropDevice.isSuport2KPlus())
                    && true == curCropDevice.isSuportSmallStream()) {
                // This crop only feeds the quality dialog; downCropVideo builds it again with the
                // chosen stream once the user picks.
                curCropVideo = cropSeekBarLay.getCropVideo(curCropDevice);
                final VideoCropDownDialog downDialog = new VideoCropDownDialog(this, curCropVideo, curCropDevice);
                downDialog.setDownCallback(new DownCallBack() {

                    @Override
                    public void downCallback() {
                        // The ND quality choice selects the small stream; any other choice uses
                        // the main stream.
                        if (downDialog.downQualitType == VideoCropDownDialog.DOWN_VIDEO_QUALIT_OF_ND) {
                            isSmallStream = true;
                        } else {
                            isSmallStream = false;
                        }
                        VLog.d(TAG, "isSmallStream:" + isSmallStream);
                        cropVideoHanler.setIsSmallStream(isSmallStream);
                        downCropVideo();
                    }
                });
                downDialog.show();
            } else {
                // Devices without both high-resolution and small-stream support download with the
                // current isSmallStream value.
                downCropVideo();
            }
            break;

        // Opens LocalPlayerActivity on a one-element path list holding the last downloaded crop,
        // starting at index 0.
        case R.id.video_play_btn:
            Intent intent = new Intent(VideoCropActivity.this, LocalPlayerActivity.class);
            String []pathlist = new String[1];
            intent.putExtra("extra", pathlist);
            pathlist[0] = curDownedFilePath;
            intent.putExtra("position", 0);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Order matters here. The device is resolved before any layout or registration, so a missing
     * device finishes with nothing to undo. initVideoWith runs before updateThumbImgSize, which
     * uses videoHeight, and curCropDevice is set before it too because it logs that device's
     * model. cropVideoHanler is created last, since listener callbacks only reach it later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uuid = getIntent().getStringExtra("extra_uuid");
        String bssid = getIntent().getStringExtra("extra_bssid");
        // Without the extra, Integer.MAX_VALUE makes the first batch select the last thumbnail.
        thumbTime = getIntent().getLongExtra(TIME_THUMB_INITIAL, Integer.MAX_VALUE);
        VLog.v(TAG, "device uuid : " + uuid + ",bssid:" + bssid);
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
        downMgr = AppLib.getInstance().localResMgr.downMgr;
        if(null == dev) {
            finish();
            return;
        }
        setContentView(R.layout.crop_activity_layout);
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_POWEROFF_MSG, this);
        
        // 注册监听Home键的重启
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, homeFilter);

        initVideoWith();
        
        batteryChangeingImg = (ImageView) findViewById(R.id.battery_charging_image);
        batteryLevelImg = (ImageView) findViewById(R.id.battery_level_image);
        batteryLevelText = (TextView) findViewById(R.id.battery_level_text);
        phoneTimeText = (TextView) findViewById(R.id.time_text);
        titleView = (TextView) findViewById(R.id.player_video_title);
        coverView = findViewById(R.id.playback_flow_out);
        coverageView = findViewById(R.id.coverage_view);
        currtimeLayout = (RelativeLayout) findViewById(R.id.time_current_layout);
        thumbTimeText = (TextView) findViewById(R.id.time_current);
        videoDownBtn = (ImageView)findViewById(R.id.video_down_btn);
        backImg = (ImageView)findViewById(R.id.title_back);
        mediaSwitchBtn = (ImageView) findViewById(R.id.media_switch_btn);
        videoPlayArea = findViewById(R.id.video_play_ly);
        videoPlayBtn = (CircleNetworkImageView) findViewById(R.id.video_play_btn);
        videoPlayArea.setVisibility(View.GONE);
        cropSeekBarLay = (TimeCropSeekBar) findViewById(R.id.crop_seekbar_lay);
        mediaSwitchBtn.setVisibility(dev.isAssociated()?View.VISIBLE:View.GONE);
        updateSwithcBtnBg();
        
        // 选择播放的设备
        curCropDevice = dev.getCurOprDev();
        playbackMgr = AppLib.getInstance().liveMgr
                .getDevPlaybackMgr(curCropDevice);
        playbackMgr.registerUpdateThumbListener(this,true);
        playbackFlow = (CoverFlow) findViewById(R.id.playback_flow);
        playbackFlow.setUnselectedScale(0.3f);

        playbackFlowAdapter = new CoverFlowImageAdapter(this);

        playbackFlowAdapter.setImageViewScaleType(ScaleType.FIT_XY);
        updateThumbImgSize();
        playbackFlow.setAdapter(playbackFlowAdapter);
        
        initListener();
        updatePatteryTime();
        DisplayUtils.keepScreenOn(this, true);
        cropVideoView = findViewById(R.id.crop_video_down_layout);
        cropVideoHanler = new CropVideoDownHanler(cropVideoView, this);
        cropVideoHanler.setVideoWith(videoWith, videoHeight);
        cropVideoHanler.setVideoCropView(dev,titleView,backImg,cropSeekBarLay,currtimeLayout,coverView,coverageView);
    }

    /**
     * Sets the gallery image size only from videoHeight: desHeight is videoHeight / 2.6 and the
     * width is 4:3 of that, so 585 gives 225 by 300.
     */
    public void updateThumbImgSize() {
        DisplayMetrics metrics = DisplayUtils.getDisplaySize(this);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        int orientation = getResources().getConfiguration().orientation;
        int thumbCount = 5;
        int width;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = Math.max(widthPixels, heightPixels);
            thumbCount = 7;
        } else {
            width = Math.min(widthPixels, heightPixels);
        }
        int tempHeight = width / thumbCount * DFT_THUMB_HEIGHT / DFT_THUMB_WIDTH;
        VLog.d(TAG, "updateThumbImgSize() curCropDevice:" + curCropDevice.model);

        if (playbackFlowAdapter != null) {
            int desHeight = (int) (videoHeight / 2.6f);
            int desWidth = desHeight * 16 / 12;
            VLog.v(TAG, "updateThumbImgSize,width:" + desWidth
                    + ",desHeight:" + desHeight);
            playbackFlowAdapter.updateImgSize(desWidth, desHeight);
        }
    }
    
    /**
     * 监听Home键的重启
     */
    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    Log.v(TAG, "homeReceiver on down ok");
                    if (cropVideoHanler.isFileDowning()) {
                        cropVideoHanler.stopDownload();
                    }
                    if (!cropVideoHanler.isFileDowned()) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Undoes the registrations from onCreate and initListener, cancels the clock timer, destroys
     * the handler and releases cropVideoHanler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nothing was registered when onCreate finished early without a device
        if (dev == null) {
            return;
        }
        if (playbackMgr != null) {
            playbackMgr.unRegisterUpdateThumbListener(this);
        }
        unregisterReceiver(homeReceiver);
        phoneMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);
        downMgr.unRegisterListener(downloadListener);
        AppLib.getInstance().liveMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        timer.cancel();
        timer = null;
        handler.destroy();
        cropVideoHanler.onDestory();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onStop, so download progress is only drawn while the
        // screen is visible.
        downMgr.registerListener(downloadListener);
        // A crop download that ended while the screen was stopped leaves the controls locked, so
        // they are released here when no download of the current crop is running.
        if (curCropVideo != null) {
            FileLoadInfo loadInfo = downMgr.getFileLoadInfo(curCropVideo);
            if (null == loadInfo || !loadInfo.isLoading) {
                releaseCropControls();
            }
        }
        // A crop file deleted while away clears the saved path and hides the play area.
        if (!StringUtils.isEmpty(curDownedFilePath) && !new File(curDownedFilePath).exists()) {
            curDownedFilePath = null;
            videoPlayArea.setVisibility(View.GONE);
        }
        cropVideoHanler.onResume();
    }

    /**
     * Unlocks the seek bar, the thumbnails and the play button after a crop download, and shows the
     * download icon again. Progress is reset to 0 with no text, so the seek bar drops its
     * percentage overlay.
     */
    private void releaseCropControls() {
        videoDownBtn.setImageResource(R.drawable.player_sel_video_down);
        cropSeekBarLay.setSeekEnable(true);
        playbackFlow.setScrollEnable(true);
        videoPlayBtn.setEnabled(true);
        cropSeekBarLay.setCropProgress(0);
        cropSeekBarLay.setCropProgressText(null);
    }

    /**
     * Passes whether the activity is finishing to cropVideoHanler before the download listener is
     * removed.
     */
    @Override
    protected void onStop() {
        cropVideoHanler.onStop(isFinishing());
        downMgr.unRegisterListener(downloadListener);
        super.onStop();
    }

    @Override
    public void updateThumb(List<ThumbInfo> list) {
        // The list is copied into an array before posting, so the UI task works on a fixed
        // snapshot of this batch.
        final ThumbInfo[] infos;
        infos = list.toArray(new ThumbInfo[0]);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The selected item is read before the images are replaced, so playbackToPosition
                // can find the same thumbnail in the new batch.
                Object curItem = playbackFlow.getSelectedItem();
                playbackFlowAdapter.updateImges(infos);
                playbackToPosition(curItem, infos);
                cropSeekBarLay.setDataSource(AppLib.getInstance().liveMgr.getDevPlaybackList(curCropDevice));
            }
        });
    }
}
