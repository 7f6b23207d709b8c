/*
 * Binds one VVideoView on an activity to the shared VideoOperateMgr. It holds the video, cover,
 * duration and resolution details for the view and turns the view's play, full-screen and surface
 * clicks into manager calls. The manager reports playback back through onPlay, onPause, onStop and
 * onCache, and each of these restyles the view. Starting play or full screen may first need a
 * confirmation dialog from the flow control manager. From doPlay until the private onStop, the
 * bean is registered as a remind listener. Each state change is also forwarded to the
 * OnVideoOperateListener stored for the activity in operateMgr.activityListeners.
 */
package com.bririrex.app.ui.networkvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.flowcontrol.FlowControlService;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.activity.NetworkPlayerActivity;
import com.bririrex.app.ui.fragment.OnRoadFramgent;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.VVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FlowRemindDialog;

public class VideoOperateBean implements VVideoView.OnPlayClickListener, FlowControlService.OnFlowRemindListener {
    private static String   TAG = "VideoOperateBean";
    public VideoOperateMgr  operateMgr;
    public Activity         activity;
    public VVideoView       videoView;
    public String           videoUrl;
    public String           audioUrl;
    boolean                 isCompress;

    public String           coverPath;
    public String           coverImageAve;
    public int              coverW;
    public int              coverH;
    private int             coverWScale;
    private int             coverHScale;
    public long             duration;
    public long             allowPlayDurationTime = -1; // 允许播放的最大时间时长
    
    public String           resourceSportPath;
    public boolean          isSupportStopResetCover;
    /**
     * Set true only by onPlay and false by onPause and onStop. It decides whether full screen
     * stops playback first, whether a new audio URL plays at once, and whether a remind still
     * shows a dialog.
     */
    private boolean         isVedioPlaying;
    public boolean          mute;
    /**
     * Cleared by setCover on screens whose shorter side is under 1080 pixels; nothing in this
     * class sets it back to true.
     */
    public boolean          isPaddingCover        = true;
    private FlowRemindDialog flowRemindDialog;
    /**
     * Sent to the full-screen activity under the "extra_video_not_need_sport" key.
     */
    boolean                 needSport = true;

    /**
     * Only the view is linked here, so reInitVideoView must load the video details before play or
     * full screen can use them.
     */
    public VideoOperateBean(VideoOperateMgr operateMgr, Activity activity, VVideoView videoView) {
        super();
        this.operateMgr = operateMgr;
        this.activity = activity;
        this.videoView = videoView;
        videoView.setOperateBean(this);
    }


    /**
     * The limit -1 means no limit, so this is false. Otherwise it is true once curplaytime reaches
     * the limit: with a limit of 30000, 30000 gives true and 29999 gives false.
     */
    public boolean isAllowStopNow(long curplaytime){
        if(allowPlayDurationTime == -1){
            return false;
        }else if(curplaytime >=allowPlayDurationTime){
            return true;
        }else {
            return false;
        }
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Stops inline playback before starting NetworkPlayerActivity, so the same video is not left
     * playing behind it. All the metadata goes along as intent extras.
     */
    private void doFullScreen() {
        OnVideoOperateListener videoOperateListener = operateMgr.activityListeners.get(activity);
        if (videoOperateListener != null) {
            videoOperateListener.onIntoFullPlay(activity, videoView, videoUrl);
        }
        if (isVedioPlaying) {
            operateMgr.stopPlay(this);
        }
        Intent intent = new Intent(activity, NetworkPlayerActivity.class);
        intent.putExtra("extra_video_URL", videoUrl);
        intent.putExtra("extra_sport_URL", resourceSportPath);
        intent.putExtra("extra_sport_duration", duration);
        intent.putExtra("extra_video_is_compress", isCompress);
        intent.putExtra("extra_video_not_need_sport", needSport);
        intent.putExtra("extra_video_cover_URL", coverPath);
        intent.putExtra("extra_video_cover_ImageAve", coverImageAve);
        intent.putExtra("extra_video_cover_coverW",coverW);
        intent.putExtra("extra_video_cover_coverH",coverH);
        activity.startActivity(intent);
    }

    /**
     * Plays through the manager with -1L and registers for flow reminds; the private onStop
     * removes that registration again.
     */
    private void doPlay() {
        OnVideoOperateListener videoOperateListener = operateMgr.activityListeners.get(activity);
        if (videoOperateListener != null) {
            videoOperateListener.onPlay(activity, videoView, videoUrl, true);
        }
        operateMgr.startPlay(this, -1L);
        AppLib.getInstance().flowControlMgr.registerRemindListener(this);
    }

    /**
     * A plain setter despite its name; it returns nothing.
     */
    public void isVideoNeedSport(boolean needSport){
        this.needSport = needSport;
    }

    private void updateVideoCompress(boolean isCompress) {
        if (isCompress) {
            videoView.setCompressTvTitle(activity.getResources().getString(R.string.video_compress_text));
        } else {
            videoView.setCompressTvTitle(activity.getResources().getString(R.string.video_nocompress_text));
        }
    }

    /**
     * The duration is shown as mm:ss. A resolution of 1 or less clears the resolution, HD tip and
     * compress labels. At 4 or above the HD tip is shown, so 3 shows the resolution and compress
     * labels but no HD tip.
     */
    private void updateVideoView(long duration, int resolution ,boolean isCompress) {
        videoView.timeText.setText(TimeUtils.format(duration, "mm:ss", true));
        if (resolution > 1) {// 分辨率大于1才显示
            videoView.setResolutionTitle(VideoOperateService.getResolutionString(resolution));
            if (resolution >= 4) {
                videoView.setHdVideoPlayTipVisiable(true);
            } else {
                videoView.setHdVideoPlayTipVisiable(false);
            }
            updateVideoCompress(isCompress);
        } else {
            videoView.setResolutionTitle(null);
            videoView.setHdVideoPlayTipVisiable(false);
            videoView.setCompressTvTitle(null);
        }
    }

    /**
     * Equality and hashCode depend only on the view, so two beans bound to the same VVideoView
     * count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        VideoOperateBean other = (VideoOperateBean) obj;
        if (videoView == null) {
            if (other.videoView != null) return false;
        } else if (!videoView.equals(other.videoView)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result+ ((videoView == null) ? 0: videoView.hashCode());
        return result;
    }

    /**
     * At 100 or more the cache indicator is hidden with -1. Otherwise the progress is passed on,
     * so 42 becomes updatePlayCacheView(true, 42).
     */
    public void onCache(int process) {
        videoView.timeText.setVisibility(View.GONE);
        if (process >= 100) {
            videoView.updatePlayCacheView(false, -1);
        } else {
            videoView.updatePlayCacheView(true, process);
        }
    }

    /**
     * The flow dialog is only offered when nothing is playing. Any old dialog is dismissed before
     * a new one is made, so two never stack. If no dialog is created, full screen opens without
     * asking.
     */
    @Override
    public void onFullBtnClick(View view, VVideoView videoView) {
        if (!isVedioPlaying && AppLib.getInstance().flowControlMgr.isNeedRemind(videoUrl)) {
            if (flowRemindDialog != null) {
                flowRemindDialog.dismiss();
            }
            flowRemindDialog = DialogUitls.createFlowRemindDialog(activity, false);
            if (flowRemindDialog != null) {
                flowRemindDialog.setConfirmListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flowRemindDialog.dismiss();
                        doFullScreen();
                    }
                });
                flowRemindDialog.show();
            } else {
                doFullScreen();
            }
        } else {
            doFullScreen();
        }
    }

    /**
     * With OSD support the view shows the media player's current status; otherwise it shows the
     * cache view with no progress (-1).
     */
    public void onPause() {
        videoView.timeText.setVisibility(View.GONE);
        videoView.coverImg.setVisibility(View.GONE);
        // Removing the background undoes the stopped-state image that the private onStop sets.
        videoView.videoInfoLayout.setBackgroundResource(0);

        if(videoView.isSupportShowOsd){
            videoView.updateViewPlayStatus(operateMgr.getMediaPlayer().getStatus());
        }else{
            videoView.updatePlayCacheView(true,-1);
        }

        isVedioPlaying = false;
        OnVideoOperateListener videoOperateListener = operateMgr.activityListeners.get(activity);
        if (videoOperateListener != null) {
            videoOperateListener.onPause(activity, videoView, videoUrl);
        }
    }

    /**
     * Passes needCover as false, unlike doPlay, because playback has now started.
     */
    public void onPlay() {
        videoView.timeText.setVisibility(View.GONE);
        videoView.videoInfoLayout.setBackgroundResource(0);
        videoView.updatePlayCacheView(false, -1);
        isVedioPlaying = true;
        OnVideoOperateListener videoOperateListener = operateMgr.activityListeners.get(activity);
        if (videoOperateListener != null) {
            videoOperateListener.onPlay(activity, videoView, videoUrl, false);
        }
    }

    /**
     * Works like onFullBtnClick but asks even while playing, because no isVedioPlaying check is
     * made here.
     */
    @Override
    public void onPlayBtnClick(View view, VVideoView videoView) {
        if (AppLib.getInstance().flowControlMgr.isNeedRemind(videoUrl)) {
            if (flowRemindDialog != null) {
                flowRemindDialog.dismiss();
            }
            flowRemindDialog = DialogUitls.createFlowRemindDialog(activity, false);
            if (flowRemindDialog != null) {
                flowRemindDialog.setConfirmListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        flowRemindDialog.dismiss();
                        doPlay();
                    }
                });
                flowRemindDialog.show();
            } else {
                doPlay();
            }
        } else {
            doPlay();
        }
    }

    /**
     * The dialog work is posted to the global handler instead of running on the caller's thread.
     */
    @Override
    public void onRemind(long value) {
        VLog.v(TAG, "onRemind:" + value);
        AppLib.getInstance().globalHandler.post(new VRunnable("onRemind " + value) {
            @Override
            public void vrun() {
                // A remind that arrives after the activity is finishing or playback has ended is
                // dropped.
                if (activity == null || activity.isFinishing() ||!isVedioPlaying) {
                    VLog.v(TAG, "activity INVALID");
                    return;
                }
                if (flowRemindDialog != null) {
                    flowRemindDialog.dismiss();
                }
                // Confirming only closes the dialog and playback goes on; cancelling closes it and
                // stops this bean's playback.
                flowRemindDialog = DialogUitls.createFlowRemindDialog(activity, true);
                if (flowRemindDialog != null) {
                    flowRemindDialog.setConfirmListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            flowRemindDialog.dismiss();
                        }
                    });
                    flowRemindDialog.setOnCancelListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            flowRemindDialog.dismiss();
                            operateMgr.stopPlay(VideoOperateBean.this);
                        }
                    });
                    flowRemindDialog.show();
                }
            }
        });

    }

    /**
     * Restores the stopped look first, then clears the playing flag and tells the activity
     * listener.
     */
    public void onStop() {
        onStop(isSupportStopResetCover);
        isVedioPlaying = false;
        OnVideoOperateListener videoOperateListener = operateMgr.activityListeners.get(activity);
        if (videoOperateListener != null) {
            videoOperateListener.onStop(activity, videoView, videoUrl);
        }
    }
    /**
     * A tap on the playing surface pauses playback through the manager.
     */
    @Override
    public void onSurfaceClick(View view, VVideoView videoView) {
        operateMgr.pausePlay(this);
    }

    /**
     * Loads a new video into the bean and leaves the view stopped with the cover shown. The
     * activity listener is not notified, and audioUrl is left unchanged.
     */
    public void reInitVideoView(String videoUrl, String resourceSportPath, long duration, int resolution, boolean isCompress,
                                String coverPath, String coverImageAve,int coverW,int coverH) {
        this.videoUrl = videoUrl;
        this.duration = duration;
        this.coverPath = coverPath;
        this.coverImageAve =coverImageAve;
        this.coverW = coverW;
        this.coverH = coverH;
        // The half sizes set the thumbnail and download size in setCover, so they must be set
        // before it runs; 720x1280 gives 360x640.
        this.coverWScale = (int)(coverW*0.5f);
        this.coverHScale = (int)(coverH*0.5f);
        this.isCompress = isCompress;
        this.resourceSportPath = resourceSportPath;
        updateVideoView(duration, resolution ,isCompress);
        setCover(coverPath, resolution);
        onStop(true);
    }

    /**
     * While playing, the new audio plays at once; otherwise it is only stored.
     */
    public void setAudioUrl(String audioUrl){
        this.audioUrl = audioUrl;
        if(isVedioPlaying){
            operateMgr.playAudio(audioUrl,true);
        }
    }

    /**
     * An empty path keeps the previous cover. Network URLs load through Glide with a placeholder
     * colour taken from the average colour; any other path is decoded as a thumbnail in the
     * background.
     */
    public void setCover(String coverPath,int resolution) {
        if (!StringUtils.isEmpty(coverPath)) {
            this.coverPath = coverPath;
        }
        DisplayMetrics displayMetrics = DisplayUtils.getDisplaySize(activity);
        //小于1080p分辨率  则不需要填充原视频图片
        if(Math.min(displayMetrics.widthPixels,displayMetrics.heightPixels) < 1080){
            isPaddingCover = false;
        }
        if (StringUtils.isNetworkUrl(this.coverPath)) {
            Glide.with(activity)
                    .load(RemoteUtils.getImgDownUrls(this.coverPath,coverWScale,coverHScale))
                    .placeholder(new ColorDrawable(Color.parseColor("#" + OnRoadFramgent.updateAvecolor(coverImageAve))))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(videoView.coverImg);
        } else {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                // The path is copied when the task is made, so onPostExecute can skip a bitmap
                // whose path no longer matches the current one.
                String coverPath = VideoOperateBean.this.coverPath;

                @Override
                protected Bitmap doInBackground(Object... params) {
                    Bitmap coverImage = null;
                    try {
                        coverImage = ImgUtils.getImageThumbnail(this.coverPath,coverWScale,coverHScale);
                    } catch (OutOfMemoryError ex) {
                        System.gc();
                        coverImage = null;
                    }
                    return coverImage;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (this.coverPath != null && this.coverPath.equals(VideoOperateBean.this.coverPath)) {
                        videoView.coverImg.setImageBitmap(result);
                    }
                }
            });
        }
    }

    /**
     * The flag is set before the manager call, so the manager gets the bean already holding the
     * new value.
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        operateMgr.mute(this);
    }

    /**
     * Only the cover is hidden; the playing state and listeners stay as they are.
     */
    public void viewOut() {
        videoView.coverImg.setVisibility(View.GONE);
    }

    /**
     * Restores the idle look: time text, background and cover visible, the cache view shown, and
     * the surface disabled. It also removes the remind listener that doPlay registered.
     */
    private void onStop(boolean resetCover) {
        videoView.timeText.setVisibility(View.VISIBLE);
        videoView.videoInfoLayout.setBackgroundResource(R.drawable.content_video_bg_img);
        videoView.coverImg.setVisibility(View.VISIBLE);
        videoView.updatePlayCacheView(true, -1);
        videoView.setSurfaceViewEnable(false);
        AppLib.getInstance().flowControlMgr.unRegisterRemindListener(this);
    }

}
