/*
 * Plays local video files on top of VMediaController and adds playlist stepping, cycle modes,
 * switching between a video and its thumb or rate-big variant, delete, share, report and a
 * sport-data overlay export. The overlay path runs from the sr_add_btn click to addSROverlay, then
 * to sportHandlerMgr.joinWaterBitmap(mCallBack). mCallBack starts zipVideo on a background task,
 * and videoOperateListener reports progress and the finish. On finish the output is copied to an
 * f_sport_ file, registered in the video database and played. videoPath and the cached mVideo
 * record, refreshed by initVideo, are shared by most methods. initControllerViewExt and
 * setSportViews must run before the views they bind are used.
 */
package com.bririrex.app.ui.player;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.LocalPlayerActivity;
import com.bririrex.app.ui.activity.ReportEditActivity;
import com.bririrex.app.ui.activity.ShareVideoCropActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.MSimpleListAdapter;
import com.bririrex.app.ui.widget.PopupView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.videolan.libvlc.EventHandler;

public class LocalMediaCtrller extends VMediaController {
    /**
     * Popup opened by createVideoQualitSwhView; hidePre dismisses it and sets it back to null.
     */
    protected PopupWindow qualitPopup;
    private static final String TAG = "LocalMediaCtrller";
    /**
     * Database record for the current videoPath. initVideo replaces it only when the path changes,
     * and it can be null when the path has no record.
     */
    private VVideo mVideo;
    private TextView durTextView;
    private ImageView shareMenu;
    /**
     * Holds NO_CYCLE, ONE_CYCLE or ALL_CYCLE; changeCyclePlay steps it and handleCustomMessage
     * reads it when playback ends.
     */
    public int cyclePlayType = NO_CYCLE;
    /**
     * Compared with videoDuration in addSROverlay; a longer video is sent to the crop screen
     * instead of being overlaid.
     */
    private static final int MAXVIDEOTIME = 30999;
    // 是否从收藏夹启动
    private boolean isFromFave = false;
    /**
     * Blocks a second report flow while one is starting. exposureAction sets it, and it is cleared
     * when the crop screen is launched or in startEditPage.
     */
    private boolean isExposuring = false;

    private ImageView delMenu;
    private ImageView moreMenu;
    private ImageView cyclePlayMenu;
    private ImageView prePlayButton;
    private ImageView playNextButton;
    private TextView videoQualitSwitchTv;
    private LinearLayout llQualitSwitchTV;
    private ImageView srEditBtn;
    protected ImageView srAddBtn;
    protected ProgressBar overlayProgressBar;
    protected View osdOverlayView;
    protected View controlBarView;
    protected SportHandlerView sportHandlerView;
    /**
     * Total time from the player, refreshed in scheduleHide and 0 until then. The report, overlay,
     * share, filter and file-naming code read it.
     */
    private long videoDuration;

    private VideoOperateService videoMgr;
    /**
     * Output path chosen by initZipData. mCallBack uses it as the listener key and as the zip
     * target.
     */
    private String zipOutputFile;

    public static final int NO_CYCLE = 0;
    private static final int ONE_CYCLE = 1;
    private static final int ALL_CYCLE = 2;

    private VImage attachImage;
    private final AbsActionbarActivity context;
    private boolean isSrSupport;

    /**
     * When true, every videoOperateListener callback except onStart returns before touching the UI
     * or saving anything.
     */
    public boolean isHomeOnclick;
    public boolean isSROpen = true;
    /**
     * Passed to sportHandlerMgr.joinWaterBitmap. When called back, it runs the overlay zip on a
     * background AsyncTask and always returns null.
     */
    private VCallBack mCallBack = new VCallBack() {

        @Override
        public Object callBack(Object result) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, Integer>() {

                @Override
                protected Integer doInBackground(Object... params) {
                    // The result is recorded and the listener registered under zipOutputFile
                    // before zipVideo starts, so callbacks for that file can be matched.
                    videoMgr.setOperateResult(zipOutputFile, 1);
                    isAddSportOverlay = true;
                    VLog.v(TAG, "start to zipVideo:"+mVideo.localUrl+" zipOutputFile="+zipOutputFile);
                    videoMgr.registOprListener(zipOutputFile, videoOperateListener);
                    String resolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
                    // The overlay flag is true here, so the sport overlay is encoded into the
                    // output; the duration comes from the database record, not the player.
                    videoMgr.zipVideo(mVideo.localUrl, zipOutputFile, false, isAddSportOverlay, false, null,
                            mVideo.duration, resolution, videoOperateListener);
                    return 0;
                }

            });
            return null;
        }
    };

    /**
     * Set by onError or onInterrupt while an overlay is running. addSROverlay then refuses further
     * attempts with a toast, and nothing shown here clears it.
     */
    private boolean isMakeBitmapError = false;
    /**
     * Receives zip callbacks. Changes to views are posted to the global UI handler, while file,
     * database and sportHandlerMgr work runs on the calling thread.
     */
    private VideoOperateListener videoOperateListener = new VideoOperateListener() {

        @Override
        public void onStart(String srcPath) {
            // Hands the service to sportHandlerMgr once encoding starts.
            sportHandlerMgr.setVideoMgr(videoMgr);
        }

        @Override
        public void onProgressChanged(String srcPath, int progress, Object result) {
        }

        @Override
        public void onProgressChagnedDetail(String srcPath, final int progress, long currentTime, long oldTime,
                                            Object result) {
            VLog.v(TAG, "onProgressChagnedDetail " + currentTime + " " + progress + " "
                    + oldTime + " isHomeOnclick:"+isHomeOnclick);
            if(isHomeOnclick){
                return;
            }
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    if (null != overlayProgressBar) {
                        // Clamps the bar to 2..100 so it never drops below the 2 that hideOsdView
                        // starts with; for example 150 shows as 100 and 0 shows as 2.
                        int value = progress;
                        if (value > 100) {
                            value = 100;
                        } else if (value < 2) {
                            value = 2;
                        }
                        overlayProgressBar.setProgress(value);
                    }
                }
            });
            // Passes the current and previous times so the next overlay bitmap can be produced;
            // this runs outside the posted Runnable.
            sportHandlerMgr.updataWaterBimap(currentTime, oldTime);
        }

        @Override
        public void onError(String srcPath) {
            VLog.i(TAG, "video overlay onError:"+srcPath +" isHomeOnclick:"+isHomeOnclick);
            if(isHomeOnclick){
                return;
            }
            if (isAddSportOverlay) {
                // This srcPath value signals that bitmap generation failed, so generation is
                // stopped in both the service and sportHandlerMgr.
                if ("makebitmap_view_error".equals(srcPath)) {
                    if (videoMgr != null) {
                        videoMgr.stopAddOverlayBitmap();
                    }
                    sportHandlerMgr.stopCreateBitmap();
                }
                isMakeBitmapError = true;
                VToast.makeLong(R.string.share_video_filter_unsupport);
            }
            // The flag is cleared whatever the cause, and the controls are restored through
            // overalyCancle on the UI handler.
            isAddSportOverlay = false;
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    overalyCancle();
                }
            });
        }

        @Override
        public boolean interrupt() {
            return false;
        }

        @Override
        public void onInterrupt(String srcPath) {
            VLog.i(TAG, "video overlay onInterrupt() isHomeOnclick:"+isHomeOnclick);
            if(isHomeOnclick){
                return;
            }
            if(isAddSportOverlay) {
                isMakeBitmapError = true;
                VToast.makeLong(R.string.share_video_filter_unsupport);
            }
            isAddSportOverlay = false;
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    overalyCancle();
                }
            });
        }

        @Override
        public void onFinish(String srcPath) {
            if(isHomeOnclick){
                return;
            }
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    VToast.makeLong(R.string.video_sport_opr_success);
                    if (overlayProgressBar != null) {
                        overlayProgressBar.setProgress(100);
                    }
                }
            });
            // Cleared before the copy, so a later rotation no longer asks for exit confirmation.
            isAddSportOverlay = false;
            // The saved name uses the current time and the source's player duration, and the file
            // sits next to the source.
            String saveName = getSaveFileFilterPath();
            File file = new File(saveName);
            boolean isCopyOK = FileUtils.copyFile(srcPath, saveName);
            int sleepCount = 0;
            // One copy attempt plus up to three retries 200 ms apart: sleepCount++ < 3 passes for
            // 0, 1 and 2, so four attempts at most.
            while (!isCopyOK && sleepCount++ < 3) {
                VThreadUtil.sleep(200);
                isCopyOK = FileUtils.copyFile(srcPath, saveName);
            }
            VLog.v(TAG, "saveName = " + saveName + " isCopyOK=" + isCopyOK);
            // If every copy fails, the file is neither registered nor played and the overlay UI
            // stays as it is.
            if (!isCopyOK) {
                return;
            }
            statisticWaterMarkOverlay();
            final VVideo videoAdd = new VVideo(file);
            videoAdd.duration = VideoOperateService.getVideoDuration(saveName);
            videoAdd.isDownFinish = true;
            // Inserts a new record, or updates the existing one when a record with the same path
            // is already in the database.
            if(AppLib.getInstance().localResMgr.videoDao
                    .queryByFilePath(videoAdd.localUrl) == null) {
                AppLib.getInstance().localResMgr.videoDao.insert(videoAdd);
            } else {
                AppLib.getInstance().localResMgr.videoDao.updateByLocalUrl(videoAdd);
            }
            // Asks the media scanner to index the new file.
            AppLib.getInstance().localResMgr.videoDao.scanFileByPath(
                    new String[] { videoAdd.localUrl });
            // Reuses the source thumbnail when it has one; otherwise a 160x90 frame is taken from
            // the new file at 3.0.
            videoAdd.cacheImgUrl = videoAdd.createThumbPath(true);
            if (mVideo.cacheImgUrl != null) {
                FileUtils.copyFile(mVideo.cacheImgUrl, videoAdd.cacheImgUrl);
            } else {
                VideoOperateService.extractImgFromVideo(videoAdd.localUrl, videoAdd.cacheImgUrl, "160x90", 3.0f);
            }
            // sportHandlerMgr is released only after the file is saved and the thumbnail is ready.
            sportHandlerMgr.onDestry();
            AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, null);
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                @Override
                public void run() {
                    // Switches to the post-export layout, then plays the saved file in place of
                    // the source.
                    zipSuccessView();
                    playAnotherUri(videoAdd.localUrl);
                }
            });
        }

        @Override
        public void onEncodeEx(String inputFile, String outputFile, String command) {

        }
    };

    public LocalMediaCtrller(AbsActionbarActivity context, AbsMediaPlayerLib lib, View view) {
        super(context, lib, view);
        // Keeps the typed activity reference; the views are bound later in initControllerViewExt.
        this.context = context;
    }

    /**
     * Asks for confirmation while an overlay export runs. Confirming stops bitmap overlay, sets
     * result 102 and finishes; back cancels the dialog.
     */
    private void exit() {
        String exit_msg = activity.getString(R.string.sr_adding_text_tip);
        final InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(activity, exit_msg);
        dialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isAddSportOverlay = false;
                if (null != videoMgr) {
                    videoMgr.stopAddOverlayBitmap();
                }
                dialog.dismiss();
                activity.setResult(102);
                activity.finish();
            }
        });
        dialog.isBackCancel = true;
        dialog.show();
    }

    private void changeCyclePlay() {

        // Steps 0→1→2→0 through the modulo; for example 2+1=3 and 3%3=0, which gives the off icon
        // and toast.
        cyclePlayType += 1;
        cyclePlayType %= 3;
        int icon_id;
        int toastId;
        if (cyclePlayType == ALL_CYCLE) {
            icon_id = R.drawable.player_sel_cycle_all;
            toastId = R.string.player_recycle_all;
        } else if (cyclePlayType == ONE_CYCLE) {
            icon_id = R.drawable.player_sel_cycle_one;
            toastId = R.string.player_recycle_one;
        } else {
            icon_id = R.drawable.player_sel_cycle_off;
            toastId = R.string.player_recycle_off;
        }
        cyclePlayMenu.setImageResource(icon_id);

        VToast.makeShort(toastId);
    }

    /**
     * 处理自定义消息
     */
    @Override
    protected void handleCustomMessage(Message msg) {
        // After the cycle action, the bar is pinned to its maximum and the current-time text
        // copies the total so the end is shown.
        if (msg.what == EventHandler.MediaPlayerEndReached) {
            if (cyclePlayType != 0) {
                cyclePlay(cyclePlayType);
            }
            timeSeekBar.setProgress(timeSeekBar.getMax());
            seekTimeText.setText(durTextView.getText());
        }
    }

    @Override
    protected void scheduleHide(boolean showNow) {
        super.scheduleHide(showNow);
        // Returns before the time labels and bar are refreshed while the user is dragging, so the
        // drag position is not overwritten.
        if (isSeeking) {
            return;
        }

        videoDuration = player.getTotalTime();
        showSeekTime(durTextView, videoDuration, 1);
        // The long total is compared with the int maximum, and setMax narrows it with a cast.
        if (player.getTotalTime() != timeSeekBar.getMax()) {
            timeSeekBar.setMax((int) videoDuration);
        }

        long curTime = player.getCurTime();
        // Clamps the shown time; for example a current time of 10050 with a duration of 10000
        // displays 10000.
        if (curTime > videoDuration) {
            curTime = videoDuration;
        }
        showSeekTime(seekTimeText, curTime, 1);
        timeSeekBar.setProgress((int) (curTime));
    }

    /**
     * 全部循环时播放上一个视频，否则重播当前视频
     */
    private void cyclePlay(int playPattern) {

        // ALL_CYCLE moves to the previous video in the list; any other mode replays videoPath.
        if (playPattern == ALL_CYCLE) {
            playPreVideo();
        } else {
            playAnotherUri(videoPath);
        }
    }

    /**
     * 播放上个视频
     */
    protected void playPreVideo() {
        // Casts to LocalPlayerActivity, so this controller only works inside that activity.
        videoPath = ((LocalPlayerActivity) activity).getPreVideoPath();
        playAnotherUri(videoPath);
    }

    private void playNextFile() {
        videoPath = ((LocalPlayerActivity) activity).getNextVideoPath();
        playAnotherUri(videoPath);
    }

    @Override
    public void setLandspaceOrVertical(boolean landspace) {
        // During an overlay export, leaving goes through the exit dialog. Otherwise exitOsd either
        // allows finishing at once by returning true, or finishes later through the listener when
        // it receives true.
        if(isAddSportOverlay) {
            exit();
            return;
        }
        com.bririrex.app.sdk.common.VCallBack exitOsdListener = new com.bririrex.app.sdk.common.VCallBack() {

            @Override
            public Object callBack(Object result) {
                Boolean exit = (Boolean) result;
                if (exit) {
                    hide(true);
                    activity.setResult(102);
                    activity.finish();
                }
                return null;
            }
        };
        if (exitOsd(true, exitOsdListener)) {
            activity.setResult(102);
            activity.finish();
        }
    }

    /**
     * 播放指定视频
     *
     * @param stringUri
     */
    private void playAnotherUri(String stringUri) {
        VLog.v(TAG, "play another url." + AppLib.getInstance().phoneMgr.statusMgr.isBgRunning());
        // The current stream is stopped first. A new source is loaded only when the app is not
        // running in the background, but the path, title and menus are updated either way.
        if (player.isPlaying()) {
            player.stop();
        }
        try {
            if (!AppLib.getInstance().phoneMgr.statusMgr.isBgRunning()) {
                player.setMediaPath(stringUri, getPlayback(), false);
            }

        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }

        ((LocalPlayerActivity) activity).setStrVideoPath(stringUri);

        // 更新标题
        updateVideoTitle(stringUri);

        // videoPath must be set before the menu updates below, because they read it through
        // initVideo.
        videoPath = stringUri;
        updateQualitSwitchMenu();
        updateFaveMenu(false);
        updateMenu();
    }

    /**
     * 初始化菜单
     */
    @Override
    public void initControllerViewExt() {
        // Binds the OSD views and click handlers. playAnotherUri, updateMenu and other methods
        // dereference these views afterwards.
        srEditBtn = (ImageView) mOsdRoot.findViewById(R.id.sr_edit_btn);
        srEditBtn.setOnClickListener(this);
        seekTimeText = (TextView) mOsdRoot.findViewById(R.id.time_current);
        durTextView = (TextView) mOsdRoot.findViewById(R.id.time_total);
        cyclePlayMenu = (ImageView) mOsdRoot.findViewById(R.id.continuous_play_menu);
        cyclePlayMenu.setOnClickListener(this);
        // Picks the same icon that changeCyclePlay would show for the current mode.
        cyclePlayMenu
                .setImageResource(cyclePlayType == 0 ? R.drawable.player_sel_cycle_off
                        : cyclePlayType == 1 ? R.drawable.player_sel_cycle_one
                        : R.drawable.player_sel_cycle_all);
        shareMenu = (ImageView) mOsdRoot.findViewById(R.id.share_menu);
        shareMenu.setOnClickListener(this);
        delMenu = (ImageView) mOsdRoot.findViewById(R.id.del_menu);
        delMenu.setOnClickListener(this);
        prePlayButton = (ImageView) mOsdRoot.findViewById(R.id.rew);
        prePlayButton.setOnClickListener(this);
        playNextButton = (ImageView) mOsdRoot.findViewById(R.id.ffwd);
        playNextButton.setOnClickListener(this);

        videoQualitSwitchTv = (TextView) mOsdRoot.findViewById(R.id.menu_palyback_qualitvideo_tv);
        llQualitSwitchTV = (LinearLayout) mOsdRoot.findViewById(R.id.ll_qualitvideo);
        llQualitSwitchTV.setOnClickListener(this);

        // Previous and next are hidden when the activity holds at most one video.
        if (((LocalPlayerActivity) activity).getVideoNum() <= 1) {
            prePlayButton.setVisibility(View.GONE);
            playNextButton.setVisibility(View.GONE);
        }

        moreMenu = (ImageView) mOsdRoot.findViewById(R.id.more_menu);
        moreMenu.setOnClickListener(this);

        // videoMgr is needed by mCallBack, exit and the listener's error path.
        videoMgr = AppLib.getInstance().videoMgr;
        fullAdaterImg = (ImageView) mOsdRoot.findViewById(R.id.full_srceen_adater_img);
        fullAdaterImg.setOnClickListener(this);
    }

    /**
     * Builds the export path; for example, a source with extension mp4 and a videoDuration of
     * 15300 gives folder + "/f_sport_" + timestamp + "_15.mp4", where 15300/1000 = 15 and the
     * folder comes from getFileUrlNoName.
     */
    private String getSaveFileFilterPath() {
        initVideo();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String pattern = simpleDateFormat.format(System.currentTimeMillis());
        String saveName = pattern + "_" + videoDuration / 1000 + "."
                + FileUtils.getFileExtension(mVideo.localUrl);
        saveName = FileUtils.getFileUrlNoName(mVideo.localUrl) + "/f_sport_"
                + saveName;
        VLog.v(TAG, "saveName:" + saveName);
        return saveName;
    }

    @Override
    public void onPerformClick(View v, com.bririrex.app.sdk.common.VCallBack callBack) {
        switch (v.getId()) {
            case R.id.root:
                // 点击空白区域时触发
                hide(true);
                break;
            case R.id.more_menu_delete_layout:
                delAction();
                break;
            case R.id.more_menu_report_layout:
                // Reports need at least 5000 ms of video, are refused for thumb streams, and are
                // ignored while a report is already starting.
                if (videoDuration < 5000) {
                    VToast.makeShort(R.string.share_video_time_too_short);
                    return;
                }
                if (VVideo.isThumbVideo(videoPath)) {
                    VToast.makeLong(R.string.report_select_video_is_smallstream);
                    return;
                }
                if (isExposuring) {
                    return;
                }
                ServerUiUtils.OnLogonCallback callback = new ServerUiUtils.OnLogonCallback() {

                    @Override
                    public void onLogon(boolean logon) {
                        exposureAction();
                    }
                };
                ShareUtils.checkShareEnable(activity, callback);
                break;
            case R.id.more_menu_filter_layout:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_VIDEO));
                doVideoFilter();
                break;
            default:
                super.onPerformClick(v, callBack);
                break;
        }
    }

    private void delAction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String videoPathTmp = videoPath.replace("file://", "");

            ArrayList<String> paths = new ArrayList<>();
            paths.add(videoPathTmp);

            FileOptUtils.deleletPathsByMedia(activity, FileOptUtils.REQUESTCODE, paths);
        } else {
            doDeleteFiles();
        }
    }

    private void doDeleteFiles() {
        final InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(activity,
                activity.getString(R.string.delete_video_confirm));
        dialog.isBackCancel = true;
        dialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteFileAndUpdateView();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opened from favourites, the video's favourite flag is toggled through favVideoAction instead
     * of deleting the file. Otherwise the file is deleted by path, and the activity finishes only
     * on success.
     */
    public void deleteFileAndUpdateView() {
        String videoPathTmp = videoPath.replace("file://", "");
        if (isFromFave) {
            favVideoAction();
            VToast.makeShort(R.string.album_msg_all_file_deleted);
            activity.finish();
        } else {
            boolean isSuccess = AppLib.getInstance().localResMgr.delteVideoFileByPath(videoPathTmp);
            if (isSuccess) {
                VToast.makeShort(R.string.album_msg_all_file_deleted);
                activity.finish();
            } else {
                VToast.makeShort(R.string.comm_file_del_failed);
            }
        }
    }

    private void shareAction() {
        ShareUtils.getInstance().showShare(activity, false, "", Uri.parse(videoPath), videoDuration,
                ShareUtils.SHARE_TYPE_VIDEO);
    }

    /**
     * Videos longer than 20*1000 = 20000 ms go to the crop screen; for example 25000 ms is cropped
     * first. Shorter videos get three report images, written on a background task into the
     * TRAFFIC_IMAGE_PATH slots, while startEditPage launches right away without waiting.
     */
    private void exposureAction() {
        isExposuring = true;
        final String videoPathTmp = videoPath.replace("file://", "");
        initVideo();
        if(videoDuration > 20*1000) {
            String[] path = { videoPath.replace("file://", "") };
            Intent intent = new Intent(activity, ShareVideoCropActivity.class);
            intent.putExtra("all_res_list", path);
            intent.putExtra("all_duration_list", new long[] { videoDuration });
            intent.putExtra("is_from_SharingExposureSelectActivity", true);
            activity.startActivity(intent);
            isExposuring = false;
            return;
        }
        attachImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(videoPathTmp,true);
        // An attached image is used only when its download has finished.
        if(attachImage != null && !attachImage.isDownFinish) {
            attachImage = null;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            String visibleResolution = null;
            @Override
            protected Integer doInBackground(Object... params) {
                int code = 0;
                try{
                    visibleResolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
                    if(attachImage != null) {
                        // GPS data is read from the attached JPEG before copying and then written
                        // into the copy at slot 1.
                        JpegGpsInfo jpegGpsInfo = MapUtils.readGpsByJpegFile(attachImage.localUrl);
                        FileUtils.copyFile(attachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                        MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, jpegGpsInfo);
                    } else {
                        // Each extraction overwrites code, so the returned value comes from the
                        // last step that ran; a REPORT_IMG message is sent after each slot is
                        // written.
                        code = VideoOperateService.extractImgFromVideo(mVideo.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, visibleResolution, 5.0f);
                    }
                    AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG1_UPDATE, null);
                    code = VideoOperateService.extractImgFromVideo(mVideo.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH2, visibleResolution, 2.0f);
                    AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG2_UPDATE, null);
                    code = VideoOperateService.extractImgFromVideo(mVideo.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH3, visibleResolution, 8.0f);
                    AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG3_UPDATE, null);
                } catch (Exception e){
                    VLog.e(TAG, e);
                }
                return code;
            }
            @Override
            protected void onPostExecute(Integer code) {
                super.onPostExecute(code);
            }
        });
        startEditPage();
    }

    private void startEditPage() {
        // Reads the resolution on the calling thread and clears isExposuring before the edit page
        // starts.
        String visibleResolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
        Intent it = new Intent(activity, ReportEditActivity.class);
        it.putExtra("extra_src_video_path", mVideo.localUrl);
        it.putExtra("extra_video_duration", mVideo.duration);
        it.putExtra("extra_video_resolution", visibleResolution);
        it.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        it.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        it.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        isExposuring = false;
        activity.startActivity(it);
    }

    /**
     * Opens the crop screen for the current file with the watermark option enabled.
     */
    private void doVideoFilter() {
        String videoPathTmp = videoPath.replace("file://", "");

        long duration = videoDuration;
        String[] path = { videoPathTmp };
        long[] durations = new long[1];
        durations[0] = duration;
        Intent intent = new Intent(activity, ShareVideoCropActivity.class);
        intent.putExtra("all_res_list", path);
        intent.putExtra("extra_video_support_watermark", true);
        intent.putExtra("all_duration_list", durations);
        activity.startActivity(intent);
    }

    /**
     * Sends the negated flag to the DAO, then flips the local copy so mVideo matches. Does nothing
     * when no record exists.
     */
    private void favVideoAction() {

        VLog.v(TAG, "favVideoAction mVideo = " + mVideo);
        if (mVideo != null) {
            String videoPathTmp = videoPath.replace("file://", "");

            AppLib.getInstance().localResMgr.doFaveVideo(videoPathTmp, !mVideo.isFave);
            updateFaveMenu(true);

            mVideo.isFave = !mVideo.isFave;
            VLog.v(TAG, "mVideo = " + mVideo);
        }
    }

    @Override
    public void showPre() {
        super.showPre();

        // 更新标题
        updateFaveMenu(false);
        updateMenu();
        updateQualitSwitchMenu();
    }

    @Override
    public void hidePre(boolean immediate) {
        // Only the quality popup is dismissed and dropped here.
        if (null != qualitPopup) {
            qualitPopup.dismiss();
            qualitPopup = null;
        }
    }

    private void statisticWaterMarkOverlay() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_DATA_OVERLAY));
    }

    private void updateFaveMenu(boolean force) {

        // Refreshes mVideo for the current path.
        initVideo();
    }

    private void initVideo() {
        if (videoPath == null) {
            return;
        }
        String localPath = videoPath.replace("file://", "");
        if (mVideo == null || !localPath.equals(mVideo.localUrl)) {
            mVideo = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(localPath);
        }
        VLog.v(TAG, "updateFaveMenu localPath = " + localPath + ", mVideo = " + mVideo);
    }

    private void updateMenu() {
        initVideo();
        // The delete icon stays hidden and the more menu is shown; deletion is reached through the
        // more menu.
        delMenu.setVisibility(View.GONE);
        moreMenu.setVisibility(View.VISIBLE);
    }

    public void updateByFromView(boolean fromFave) {
        isFromFave = fromFave;
    }

    public void setSportHandlerMgr(SportHandlerMgr sportHandlerMgr) {
        this.sportHandlerMgr = sportHandlerMgr;
    }

    /**
     * Stores the views used by the overlay flow and attaches the click handler to srAddBtn; this
     * must happen before addSROverlay, overalyCancle or zipSuccessView.
     */
    public void setSportViews(SportHandlerView sportHandlerView, ImageView srAddBtn,
            ProgressBar overlayProgressBar, View osdOverlayView, View controlBarView) {
        this.sportHandlerView = sportHandlerView;
        this.srAddBtn = srAddBtn;
        this.overlayProgressBar = overlayProgressBar;
        this.osdOverlayView = osdOverlayView;
        this.controlBarView = controlBarView;
        srAddBtn.setOnClickListener(this);

    }

    /**
     * Does nothing without sportHandlerMgr. An earlier bitmap failure blocks further attempts, and
     * long videos go to cropping.
     */
    private void addSROverlay() {
        if (sportHandlerMgr != null) {
            if (isMakeBitmapError) {

                VToast.makeLong(R.string.share_video_filter_unsupport);
                return;
            }
            if (videoDuration > MAXVIDEOTIME) {
                String videoPathTmp = videoPath.replace("file://", "");
                String[] path = { videoPathTmp };
                Intent intent = new Intent(activity, ShareVideoCropActivity.class);
                intent.putExtra("all_res_list", path);
                intent.putExtra("all_duration_list", new long[] { videoDuration });
                activity.startActivity(intent);
                VToast.makeLong(MessageFormat.format(
                        activity.getString(R.string.report_video_time_too_long), 30));
                return;
            }
            // The output name is fixed before the player stops and the manager is configured.
            // joinWaterBitmap later calls mCallBack, which starts the zip.
            initZipData();
            hideOsdView();
            player.stop();
            playPauseBtn.setImageResource(getPlayBtnPlayId());
            sportHandlerMgr.setLanspace(true);
            sportHandlerMgr.setVideoOperateListener(videoOperateListener);
            sportHandlerMgr.setKeepQuality(false);
            sportHandlerMgr.setHasSprotData(true);
            VLog.v(TAG, "addSROverlay:"+mVideo.localUrl);
            sportHandlerMgr.joinWaterBitmap(mCallBack);
        }
    }

    private void initZipData() {
        initVideo();
        zipOutputFile = VideoOperateService.getDefualtVideoTargetName(mVideo.localUrl, false);
    }

    /**
     * Shows the overlay layer with progress 2 and hides the add button, the control bars and the
     * full-screen toggle.
     */
    private void hideOsdView() {
        osdOverlayView.setVisibility(View.VISIBLE);
        overlayProgressBar.setVisibility(View.VISIBLE);
        overlayProgressBar.setProgress(2);
        srAddBtn.setVisibility(View.GONE);
        controlBarView.findViewById(R.id.controlbar_right).setVisibility(View.GONE);
        controlBarView.findViewById(R.id.controlbar_bottom).setVisibility(View.GONE);
        fullAdaterImg.setVisibility(View.GONE);
    }

    /**
     * Restores the preview, the add and edit buttons and the control bars after an error or
     * interruption; the full-screen toggle is not restored here.
     */
    public void overalyCancle() {
        sportHandlerView.setVisibility(View.VISIBLE);
        srAddBtn.setVisibility(View.VISIBLE);
        srEditBtn.setVisibility(View.VISIBLE);
        osdOverlayView.setVisibility(View.GONE);
        overlayProgressBar.setVisibility(View.GONE);
        controlBarView.findViewById(R.id.controlbar_right).setVisibility(View.VISIBLE);
        controlBarView.findViewById(R.id.controlbar_bottom).setVisibility(View.VISIBLE);
    }

    public void setSupportSportView(boolean isSrSupport) {
        this.isSrSupport = isSrSupport;
        srEditBtn.setVisibility(View.VISIBLE);
    }

    private void updateQualitSwitchMenu() {
        if (videoPath == null) {
            return;
        }
        VLog.d(TAG, "updateQualitSwitchMenu:videoPath:" + videoPath);
        VLog.d(TAG, "VVideo.isThumbVideo(videoPath):" + VVideo.isThumbVideo(videoPath));
        // The switch label is visible only when the other variant exists: a thumb for a normal
        // video, or a rate-big file for a thumb.
        if ((!VVideo.isThumbVideo(videoPath) && VVideo.getThumbVideo(videoPath) != null)
                || (VVideo.isThumbVideo(videoPath) && VVideo.getRateBigVideo(videoPath) != null)) {
            videoQualitSwitchTv.setVisibility(View.VISIBLE);
        } else {
            VLog.d(TAG, "VVideo.getThumbVideo(videoPath) = null");
            videoQualitSwitchTv.setVisibility(View.GONE);
        }
        if (VVideo.isThumbVideo(videoPath)) {
            videoQualitSwitchTv.setText(R.string.palyer_2k_palyback_qualit_of_nd);
        } else {
            videoQualitSwitchTv.setText(R.string.palyer_2k_palyback_qualit_of_hd);
        }
    }

    /**
     * In the list, row 1 is the thumb stream and row 0 the rate-big stream, and the checked row
     * follows the current stream. Choosing the stream already playing only closes the popup; a
     * missing variant shows a toast.
     */
    private void createVideoQualitSwhView() {
        String[] qualitSwhResList = activity.getResources().getStringArray(
                R.array.video_qualit_for_playback);
        final MSimpleListAdapter adapter = new MSimpleListAdapter(activity, qualitSwhResList,
                R.layout.player_sub_menu_line, VVideo.isThumbVideo(videoPath) ? 1 : 0);
        View view = View.inflate(activity, R.layout.menu_2k_videoqualit_select, null);

        ListView listView = (ListView) view.findViewById(R.id.select_item_view);
        listView.setAdapter(adapter);

        qualitPopup = new PopupView().showActionWindowForVideoQualitSwitch(activity, videoQualitSwitchTv, view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    if (!VVideo.isThumbVideo(videoPath)) {
                        String thumbVideo = VVideo.getThumbVideo(videoPath);
                        if (thumbVideo != null) {
                            videoPath = thumbVideo;
                            playAnotherUri(thumbVideo);
                            adapter.setCheckedItem(position);
                        } else {
                            VToast.makeShort(R.string.live_player_video_qualit_switch_no_nd);
                        }
                    }
                } else {
                    if (VVideo.isThumbVideo(videoPath)) {
                        String rateBigVideo = VVideo.getRateBigVideo(videoPath);
                        if (rateBigVideo != null) {
                            videoPath = rateBigVideo;
                            playAnotherUri(rateBigVideo);
                            adapter.setCheckedItem(position);
                        } else {
                            VToast.makeShort(R.string.live_player_video_qualit_switch_no_fhd);
                        }
                    }
                }
                VLog.v(TAG, "after switch videoPath:" + videoPath);

                qualitPopup.dismiss();
            }
        });
    }

    /**
     * Layout after a successful export: the overlay controls are hidden for good, isSROpen is
     * cleared, and the full-screen toggle returns only on full-screen phones.
     */
    private void zipSuccessView() {
        sportHandlerView.setVisibility(View.GONE);
        isSROpen = false;
        srAddBtn.setVisibility(View.GONE);
        srEditBtn.setVisibility(View.GONE);
        osdOverlayView.setVisibility(View.GONE);
        overlayProgressBar.setVisibility(View.GONE);
        if (PhoneMgr.IS_FULL_SCREEN && fullAdaterImg != null) {
            fullAdaterImg.setVisibility(View.VISIBLE);
        }
        controlBarView.findViewById(R.id.controlbar_right).setVisibility(View.VISIBLE);
        controlBarView.findViewById(R.id.controlbar_bottom).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the ids below.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.sr_edit_btn:
                if (null != sportHandlerMgr) {
                    // previewSwitchShow returns the new preview state, which also picks the icon.
                    isSROpen = sportHandlerMgr.previewSwitchShow();
                    srEditBtn.setImageResource(isSROpen ? R.drawable.btn_player_sr_review_open
                            : R.drawable.btn_player_sr_review_close);
                }
                break;
            case R.id.fav_video_menu:
                favVideoAction();
                break;
            case R.id.share_menu:
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(
                        StatisticConstant.STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_SHARE_NUM));
                shareAction();
                break;

            case R.id.del_menu:
                delAction();
                break;
            case R.id.rew:
                playPreVideo();
                break;
            case R.id.ffwd:
                playNextFile();
                break;
            case R.id.continuous_play_menu:
                changeCyclePlay();
                break;
            case R.id.more_menu:
                hide(true);
                // The more menu is shown only when the frame surface exists, and the report row
                // depends on isSupportReport.
                if (playerFrameLayout != null && playerFrameLayout.frameSurface != null) {
                    playerFrameLayout.frameSurface.showMoreMenuView(true, isSupportReport());
                }
                break;
            case R.id.ll_qualitvideo:
                createVideoQualitSwhView();
                break;
            case R.id.sr_add_btn:
                addSROverlay();
                break;
            default:
                break;
        }
    }

    /**
     * Returns false when there is no record or the file name has one of the generated prefixes;
     * for example, an f_sport_ export from this controller cannot be reported.
     */
    private boolean isSupportReport() {
        initVideo();
        if (mVideo == null) {
            return false;
        }
        String fileName = FileUtils.getFileName(mVideo.localUrl);
        if (fileName.contains("f_video_") || fileName.contains("f_network_")
                || fileName.contains("f_sport_")
                || fileName.contains("f_share_")) {
            return false;
        }
        return true;
    }
}
