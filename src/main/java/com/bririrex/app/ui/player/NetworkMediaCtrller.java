/*
 * Control bar for the network video player screen, built on VMediaController and bound to a
 * NetworkPlayerActivity. When the player reports end of media, handleCustomMessage restarts the
 * activity's current video through cyclePlay and leaves the seek bar and time label at the end.
 * scheduleHide keeps the labels and seek bar in step with the player. Clicks either download the
 * shown video, by copying a cached file or through a progress dialog, or toggle the sport data
 * overlay. setDownSportPath must come before setSportHandlerMgr, which reads the stored duration,
 * and initControllerViewExt must bind the views before the other methods touch them.
 */
package com.bririrex.app.ui.player;

import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.NetworkPlayerActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.CaptureProgressDlg;

import java.io.File;
import java.text.MessageFormat;

import org.videolan.libvlc.EventHandler;

/**
 * 视频播放的控制条
 */
public class  NetworkMediaCtrller extends VMediaController {

    private static final String TAG   = "NetworkMediaCtrller";
    /**
     * Sport data path paired with the video; when non-null it shapes the download file name, and
     * its sport file is saved on download.
     */
    private String downSportPath;
    private long                duration;
    private View downView;
    private ImageView sportView;
    private TextView durTextView;
    /**
     * Mirrors the overlay state returned by previewSwitchShow, and is handed back to the sport
     * manager from the setSportHandlerMgr callback.
     */
    public boolean isSROpen = false;

    public NetworkMediaCtrller(AbsActionbarActivity activity, AbsMediaPlayerLib player, View videoView) {
        super(activity, player, videoView);
    }

    /**
     * Loops playback; the path is re-read from the activity and stored in videoPath, so later
     * download clicks target the same video.
     */
    private void cyclePlay() {
        //需要动态获取播放视频地址
        String cachePath = ((NetworkPlayerActivity) activity).getVideoPath();
        videoPath = cachePath;
        playAnotherUri(cachePath);
    }

    private void playAnotherUri(String uri) {
        VLog.v(TAG, "play another url.");
        if (player.isPlaying())
            player.stop();
        try {
            if (uri.startsWith("file://")) {
                player.setMediaPath(uri, getPlayback(), false);
            } else {
                // Same cache key as the download click uses, so a cached copy found here is also
                // the one copied there.
                File file = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(uri));
                if (file.exists()) {
                    player.setMediaPath(VVideo.makeFileUrl(file.getAbsolutePath()), 2);
                } else {
                    String playPath = ((NetworkPlayerActivity) activity).getPlayIngVideoPath();
                    player.setMediaPath(playPath, 1);
                }
            }
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
        updateVideoTitle(uri);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (sportHandlerMgr != null) {
            sportHandlerMgr.onDestry();
        }
    }

    @Override
    protected void handleCustomMessage(Message msg) {
        // Only end of media is handled. Playback restarts first, then the seek bar goes to its max
        // and the current-time label copies the total label, so the bar reads as finished; the
        // sport manager, if set, resets to match.
        if (msg.what == EventHandler.MediaPlayerEndReached) {
            cyclePlay();
            timeSeekBar.setProgress(timeSeekBar.getMax());
            seekTimeText.setText(durTextView.getText());
            if (sportHandlerMgr != null) {
                sportHandlerMgr.refreshEndIndex();
                sportHandlerMgr.reSetPlayProgress();
            }
            return;
        }
    }

    @Override
    public void initControllerViewExt() {
        // scheduleHide, handleCustomMessage and onClick dereference these views without null
        // checks, so this binding must run first.
        seekTimeText = mOsdRoot.findViewById(R.id.time_current);
        durTextView =  mOsdRoot.findViewById(R.id.time_total);
        sportView = mOsdRoot.findViewById(R.id.sport_data_switch);
        downView = mOsdRoot.findViewById(R.id.title_download);
        downView.setOnClickListener(this);
        sportView.setOnClickListener(this);
        fullAdaterImg = mOsdRoot.findViewById(R.id.full_srceen_adater_img);
        fullAdaterImg.setOnClickListener(this);
    }

    /**
     * While the user drags the seek bar, the player position is not written back over the drag.
     * Otherwise the max follows the total time and the current time is clamped to it: total 60000
     * with current 60300 shows and sets 60000.
     */
    @Override
    protected void scheduleHide(boolean force) {
        super.scheduleHide(force);
        if (isSeeking) {
            return;
        }
        showSeekTime(durTextView, player.getTotalTime(), 1);
        if (player.getTotalTime() != timeSeekBar.getMax()) {
            timeSeekBar.setMax((int) player.getTotalTime());
        }
        long cur = player.getCurTime();
        if (cur > player.getTotalTime())
            cur = player.getTotalTime();
        showSeekTime(seekTimeText, cur, 1);
        timeSeekBar.setProgress((int)cur);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The target name comes from videoPath and downSportPath, and without hardware decode
            // support it passes through removeH265VideoName. An existing target only produces a
            // toast. Otherwise the sport file is saved first, then a cached copy is copied, or the
            // remote file is downloaded with a progress dialog if none is cached.
            case R.id.title_download:
                //先查询本地cache目录是否有缓存的文件
                File cachFile = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(videoPath));
                String downFileName = SportHandHelper.getNetWorkVideoPath(videoPath, downSportPath);
                if (PhoneMgr.supportHardDecode != PhoneMgr.HD_DECODE) {
                    downFileName = SportUtils.removeH265VideoName(downFileName);
                }
                String downLoadFullName = StorageMgr.getTrunkPath(null, 1) + downFileName;

                File dFile = new File(downLoadFullName);
                if (dFile.exists()) {
                    VToast.makeLong(activity.getString(R.string.download_msg_video_lock_already_down));
                } else {
                    if (downSportPath != null) {
                        sportHandlerMgr.saveSportFile(downSportPath, videoPath);
                    }
                    if (cachFile.exists()) {
                        boolean copyResult = FileUtils.copyFile(cachFile.getAbsolutePath(), downLoadFullName);
                        if (copyResult) {
                            //扫描一下新下载到本地的文件
                            File saveFile = new File(downLoadFullName);
                            AppLib.getInstance().localResMgr.saveDownFile(saveFile, true, null);

                            VToast.makeLong(String.format(activity.getString(R.string.download_msg_down_success), downFileName));
                        } else {
                            // A failed copy only reports; no network download is tried after it.
                            VToast.makeLong(MessageFormat.format(activity.getString(R.string.down_remote_file_failed), downFileName));
                        }
                    } else {
                        downloadWithProgress(videoPath, downFileName);
                    }
                }
                break;
            case R.id.sport_data_switch:
                if (sportHandlerMgr != null) {
                    // previewSwitchShow returns the new overlay state, which is kept in isSROpen
                    // and shown by the open or closed icon.
                    isSROpen = sportHandlerMgr.previewSwitchShow();
                    sportView.setImageResource(isSROpen?R.drawable.btn_player_sr_review_open:R.drawable.btn_player_sr_review_close);
                }
                break;
        }
    }

    /**
     * Call before setSportHandlerMgr, which passes this duration on.
     */
    public void setDownSportPath(String path, long duration) {
        this.downSportPath = path;
        this.duration = duration;
    }

    @Override
    public void setLandspaceOrVertical(boolean landspace) {
        // If exitOsd returns true the screen closes at once; otherwise its callback closes it
        // later, only on a true result, after hiding the controls. Either way the activity ends
        // with result code 102.
        if (exitOsd(true, new VCallBack() {
            @Override
            public Object callBack(Object result) {
                if ((Boolean) result) {
                    hide(true);
                    activity.setResult(102);
                    activity.finish();
                }

                return null;
            }
        })) {
            activity.setResult(102);
            activity.finish();
        }
    }

    /**
     * Starts sport playback with the stored duration. The callback shows the sport button on true
     * and hides it otherwise, and returns isSROpen so the manager learns the overlay state.
     */
    public void setSportHandlerMgr(SportHandlerMgr handlerMgr, String showTitle) {
        sportHandlerMgr = handlerMgr;
        sportHandlerMgr.startPlaySportVideo(showTitle,null, duration, new com.bririrex.app.sdk.utils.VCallBack() {
            @Override
            public Object callBack(Object result) {
                if ((Boolean)result) {
                    sportView.setVisibility(View.VISIBLE);
                } else {
                    sportView.setVisibility(View.GONE);
                }
                return isSROpen;
            }
        });
    }

    @Override
    public void showPre() {
        // videoPath is refreshed before every show, and the download button appears only for
        // network URLs.
        videoPath = ((NetworkPlayerActivity) activity).getVideoPath();
        downView.setVisibility(StringUtils.isNetworkUrl(videoPath)?View.VISIBLE:View.GONE);
        super.showPre();
    }

    /**
     * Sizes the dialog to the screen. Portrait takes 93.6% by 25%, so 1080x1920 gives 1010x480;
     * landscape takes 50% by 40%, so 1920x1080 gives 960x432. The download starts only if the
     * activity is shown and not finishing.
     */
    protected void downloadWithProgress(String remoteFileUrl, final String fileName) {
        String title = activity.getString(R.string.down_capture_progress_ing);
        DisplayMetrics dm = DisplayUtils.getDisplaySize(activity);
        CaptureProgressDlg dlg = new CaptureProgressDlg(activity, 100, title);

        if (dm.widthPixels < dm.heightPixels) {
            dlg.setViewLayoutParams((int)(dm.widthPixels * 0.936), (int)(dm.heightPixels * 0.25));
        } else {
            dlg.setViewLayoutParams((int)(dm.widthPixels * 0.5), (int)(dm.heightPixels * 0.4));
        }
        dlg.downedListener = new CaptureProgressDlg.CaptureDownedListener() {
            @Override
            public void downed(String localUrl) {
                VToast.makeLong(String.format(activity.getString(R.string.download_msg_down_success), fileName));
                statisticsDownVideo();
            }
        };
        dlg.setMaxScale(100);
        if (activity.isActivityShow() && !activity.isFinishing()) {
            String downLoadFullName = StorageMgr.getTrunkPath(null, 1) + fileName;
            dlg.setBandwidthMode(1);
            dlg.startDownload(remoteFileUrl, downLoadFullName, true, null);
        }
    }

    /**
     * Counted only for progress-dialog downloads; cache copies do not call it.
     */
    private void statisticsDownVideo() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(StatisticConstant.STATISTIC_COUNT_INFO.COMMUNITY_DOWNLOAD_VIDEO));
    }
}
