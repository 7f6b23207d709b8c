/*
 * Runs a crop-and-download panel over device video playback. It plays a recording from a seek
 * time, downloads a clip of it through the player's proxy while mapping download progress onto
 * track data, then renames the finished temp file into the album and offers share, report and
 * delete. operatState moves through hide, playback, downing and downed, and updateView redraws the
 * panel for each state. The proxy listener receives download callbacks and reaches the UI through
 * uiHandler messages or globalHandler posts; uiHandler also drives the periodic refreshes.
 * supportType selects the sport overlay: 0 looks up GPS points by time, 1 parses per-file SR data.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.LiveVideoService;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant.STATISTIC_COUNT_INFO;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.activity.ReportEditActivity;
import com.bririrex.app.ui.activity.ShareVideoCropActivity;
import com.bririrex.app.ui.activity.VideoCropActivity;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerMgr;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CropVideoView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.seekbar.TimeCropSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CropVideoDownHanler implements View.OnClickListener{
    private static final String TAG = "CropVideoDownHanler";
    /**
     * Upper limit, in seconds of clip time, for one cropped download. It is passed to
     * getRealPlaybackDuration and restored into maxDuration by initData.
     */
    private static final long ALLOW_DOWNMAX = 3 * 60l;
    /**
     * Message codes for uiHandler. Several of them drive self-rescheduling loops, and each loop is
     * stopped by removing its code, as initData, doAfterDownFinish and stopHeartbeatTimer do.
     */
    private static final  int CMD_UPDATE_BACK_PROGRESS = 1;
    private static final  int CMD_UPDATE_LOCAL_PROGRESS = 2;
    private static final  int CMD_UPDATE_DOWN_INFO = 3;
    private static final  int CMD_VIDEO_LOOPING = 4;
    private static final  int CMD_UPDATE_DOWN_FLAG = 5;
    private static final  int CMD_UPDATE_SPORT_FLAG = 6;
    private static final  int CMD_DOWN_PLAY_FLAG = 7;
    private static final  int CMD_UPDATE_DOWN_MINI_DATA = 8;
    /**
     * Milliseconds between back-bar and local progress refreshes. miniSrRefreshDelay is the SR
     * polling period and also the delay before a looping restart.
     */
    protected int progressRefreshDelay = 1000;
    protected int miniSrRefreshDelay = 50;
    /**
     * Shortest clip, in seconds, that getRealPlaybackDuration accepts. EORRER_DOWNMIN is its
     * result when the clip is shorter; getDownFileUrlByPlayUrl turns that into a "too small"
     * toast, while -1 and -2 fail silently.
     */
    private static final long ALLOW_DOWNMIN = 5l;
    private static final int EORRER_DOWNMIN = -100;
    /**
     * Extension added to the download name, chosen by whether the current device supports MP4.
     */
    private static final String LOCK_VIDEO_SUFFIX_FLV = ".flv";
    private static final String LOCK_VIDEO_SUFFIX_MP4 = ".mp4";
    public OperatState operatState = OperatState.hide;
    private View sufaceLayout;
    private ImageView backImg;
    private TimeCropSeekBar backPlayBar;
    private TextView titleView;
    private RelativeLayout currtimeLayout;
    private View mOsdView;
    private View coverView;
    private View coverageView;
    
    private View downInfoView;
    private TextView startTimeIv;
    private TextView endTimeIv;
    private VideoCropActivity activity;
    private VVideo mVideo;
    private SeekBar playerSeekBar;
    private long videoDuration;
    private CropVideoView cropVideoView;
    public RelativeLayout corpDownLayout;
    public RelativeLayout cropFinishLayout;
    private ProgressBar downProgressBar;
    private TextView downedTimeTv;
    private TextView downSpeedTv;
    private View downedInfoLayout;
    private View downInfoTv;
    private View downedCtrlLayout;
    private ImageView shareImg;
    private ImageView reportImg;
    private ImageView deletImg;
    private View reportLayout;
    /**
     * Last position, in ms, written to the seek bar. onStop overwrites it with the player time,
     * and onResume restarts playback from it.
     */
    private long currentPlayTime;
    /**
     * Total size reported by the proxy in onStart. It is the denominator for every byte-to-time
     * conversion below.
     */
    private long downFileMaxLenth;
    /**
     * Bytes received so far, clamped to downFileMaxLenth. downedFileLenthLast holds the previous
     * one-second sample so that updateDownSpeed can take the difference.
     */
    private long downedFileLenth;
    private long downedFileLenthLast;
    private float downePercent;
    /**
     * Seconds of clip covered by the download so far. It is used for the 5-second finish check,
     * the stop position and the saved file name.
     */
    private long downTimeLenth;
    /**
     * Player time, in ms, at which backPlayBar last advanced one step. 0 means no baseline has
     * been taken yet.
     */
    private long lastPlayerChangePos = 0;
    /**
     * Clip length in seconds. getRealPlaybackDuration sets it to the real total when the files run
     * out before ALLOW_DOWNMAX.
     */
    private long maxDuration = ALLOW_DOWNMAX;
    private Device mdev;
    private View downStateImg;
    /**
     * Phase counter for the blinking download icon in updateDownFlag. It cycles between -1, 0 and
     * 1.
     */
    private int downCount;
    private TextView downingTv;
    private TextView finishTv;
    /**
     * Set by onStop so that onResume knows it must restart the player at currentPlayTime.
     */
    private boolean isPauseWhenIntoBg;
    private long playBackOffset;
    private DeviceDownloadMgr.OnDownLoadStopLitener stopOtherVideoDownLoadLitener;
    /**
     * While the user drags the seek bar, updateLocalPlayProgress stops rescheduling itself so the
     * bar does not jump back.
     */
    private boolean isPlaySeekDrag = false;
    /**
     * Set when local playback reaches its end. It is cleared once the player reports playing at
     * time 0, and that transition schedules CMD_VIDEO_LOOPING.
     */
    private boolean isLoopDelay = false; 
    WaitingDialog waitingDialog;
    private boolean isExposuring;
    private VImage attachImage;
    /**
     * Guards resetVideoLayout so that the video, sport and background views are sized only once.
     */
    private boolean isInitLayout = false;
    public SportHandlerView sportHandlerView;
    private SportHandlerMgr sportHandlerMgr;
    public ImageView srToggleBtn;
    /**
     * Overlay visibility chosen with the SR toggle. It is returned from the sport callbacks.
     */
    private boolean isSROpen = true;
    
    /**
     * Base time in seconds for normal sport lookups. updateSportView adds the player position to
     * it before calling onPlayTimeChange.
     */
    private long playTime = 0l;
    /**
     * Track samples per second. A sample index step is 1000 / refreshCount ms; for example, 10
     * gives 100 ms steps.
     */
    private int refreshCount = 1;
    private boolean isSupportSport;
    /**
     * Last sample index pushed by updateSportView. Resetting it to 0 disables the jump check and
     * restarts stepping from the current position.
     */
    private int curProssIndex;
    /**
     * True between stopDownload and the save or error outcome. It makes repeated finish taps a
     * no-op.
     */
    private boolean isWaitingStop;
    private boolean isSmallStream=false;
    /**
     * Device time, in ms, of the sample that matches the latest download position. It is rounded
     * down to a whole sample step.
     */
    private long findDownTime;
    /**
     * Device files that make up the clip, in order, appended by getRealPlaybackDuration. It is
     * emptied only in initData, so it is rebuilt after each startPlayBack.
     */
    private List<DevFileInfo> downFiles = new ArrayList<>();
    /**
     * GPS points found during the download, keyed by sample index. updateSportView replays them
     * while downing.
     */
    private Map<Integer, GpsRmcInfo> findDownGps = new HashMap<>();
    /**
     * Cursor through downFiles while mapping progress. downFileIndex is the current file,
     * downProssIndex the last sample index handled, and downFilePross the index at which the
     * current file began.
     */
    private int downFileIndex;
    private int downProssIndex;
    /**
     * Offset, in ms of device time, into the first clip file where the download starts.
     */
    private long fistDownOffset;
    /**
     * Clip seconds up to the end of the file currently being mapped. Crossing it moves the cursor
     * to the next file.
     */
    private long downedFileDuration;
    private long downFilePross;
    /**
     * Sport mode set in startPlayBack: 1 for devices whose supportSportType is 1, otherwise 0.
     */
    private int supportType = 0;
    private LocalResService localResMgr;
    private LiveVideoService liveMgr;
    /**
     * -1 when no compressed file is in the clip. Otherwise it holds the clip second at which the
     * first compressed file begins, as computed in getRealPlaybackDuration.
     */
    private long compressFileIndex = -1l;
    /**
     * Becomes true once the download has run more than 3 seconds past compressFileIndex. After
     * that the save uses the "f_shrink_" name and SR parsing is skipped.
     */
    private boolean downFileHasCompress;
    /**
     * Video area size computed by setVideoWith and applied in resetVideoLayout.
     */
    private int videoHeight;
    private int videoWith;
    /**
     * "L_" plus the formatted start time of the clip. doAfterDownFinish builds the saved file name
     * from it.
     */
    private String startDownName;
    /**
     * Local URL of the last saved clip. Share, report and delete act on it.
     */
    private String saveUrl;
    /**
     * Weak-referenced handler that runs all periodic UI work on its looper. The message code picks
     * the job, and several jobs reschedule themselves.
     */
    private WeakHandler<CropVideoDownHanler> uiHandler = new WeakHandler<CropVideoDownHanler>(this) {
        @Override
        public void handleMessage(Message msg) {
            if(uiHandler == null) {
                return;
            }
            switch(msg.what){
                case CMD_UPDATE_BACK_PROGRESS:
                    updateBackPlayBar();
                    // Removing any pending copy before re-sending keeps a single back-bar loop.
                    // The loop ends by itself once the state leaves playback.
                    uiHandler.removeMessages(CMD_UPDATE_BACK_PROGRESS);
                    if(isInPlayback()) {
                        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_BACK_PROGRESS, progressRefreshDelay);
                    }
                    break;
                case CMD_UPDATE_LOCAL_PROGRESS:
                    updateLocalPlayProgress();
                    break;
                case CMD_UPDATE_DOWN_INFO:
                    updateDownInfo();
                    break;
                case CMD_VIDEO_LOOPING:
                    // Drops duplicate looping requests. Looping is only attempted once a saved
                    // video exists in mVideo.
                    uiHandler.removeMessages(CMD_VIDEO_LOOPING);
                    if(mVideo == null) {
                        break;
                    }
                    VLog.v(TAG, "looping....");
                    cropVideoView.mediaPlayer.play();
                    break;
                case CMD_UPDATE_DOWN_FLAG:
                    updateDownFlag();
                    break;
                case CMD_UPDATE_SPORT_FLAG:
                    updateSportView();
                    // Repeats every 30 ms until stopHeartbeatTimer removes the code. Stepping is
                    // throttled inside updateSportView by sample index, not by this period.
                    uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_SPORT_FLAG,30);
                    break;
                case CMD_DOWN_PLAY_FLAG:
                {
                    // Sent from onDownTimeChange the first time a GPS point is found during a
                    // download, so that the overlay for normal sport devices is shown here on the
                    // handler's thread.
                    if(VerConstant.supportSportType(mdev.model) != 1){
                        initNomalSport();
                   }
                }
                    break;
                case CMD_UPDATE_DOWN_MINI_DATA:
                {
                    // Polls the player position every 50 ms to advance the SR overlay.
                    // updateMiniSrData returns at once unless supportType is 1, although the loop
                    // keeps running.
                    uiHandler.removeMessages(CMD_UPDATE_DOWN_MINI_DATA);
                    long time = cropVideoView.mediaPlayer.getCurTime();
                    updateMiniSrData(time);
                    uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_DOWN_MINI_DATA, miniSrRefreshDelay);
                }  
                    break;
                default:
                    break;
            }
        };
    };
    
    public CropVideoDownHanler(View osdView, VideoCropActivity activity) {
        this.mOsdView = osdView;
        this.activity = activity;
        this.localResMgr = AppLib.getInstance().localResMgr;  
        this.liveMgr = AppLib.getInstance().liveMgr;
        initView();
    }

    /**
     * Receives the proxy download events. UI changes are routed through uiHandler or globalHandler
     * instead of being made directly in the callbacks.
     */
    private HttpServer.ProxyDownListener listener = new HttpServer.ProxyDownListener() {
        
        @Override
        public void onStart(String path, long fileMaxLength) {
            VLog.v(TAG, "listener onStart="+path + " fileMaxLenth="+fileMaxLength);
            // The total size must be stored before the progress loops start, because
            // updateDownInfo divides by it.
            downFileMaxLenth = fileMaxLength;
            if(!activity.isDestroy()) {
                uiHandler.sendEmptyMessage(CMD_UPDATE_DOWN_INFO); 
                uiHandler.sendEmptyMessage(CMD_UPDATE_DOWN_MINI_DATA);
            }
        }
        
        @Override
        public void onFinish(String path,String temPath, boolean isCanceled) {
            VLog.v(TAG, "listener onFinish="+path +" ,"+temPath + " " + isCanceled);
            // The isCanceled flag is only logged; doAfterDownFinish decides by whether both paths
            // are non-empty.
            doAfterDownFinish(path, temPath);
        }
        
        @Override
        public void onDownloadProgressChanged(String url, long len) {
            // Maps bytes to clip time linearly. For example, 50 MB of 100 MB with maxDuration 180
            // gives findLen = 0.5 * 180 * 1000 = 90000 ms; with refreshCount 1, offcount is 1000,
            // so offindex is 90.
            downedFileLenth = len;
            if(supportType == 0) {
              if(downedFileLenth > downFileMaxLenth) {
                  downedFileLenth = downFileMaxLenth;
              }
              long findLen = (long)(downedFileLenth / (double)downFileMaxLenth * maxDuration * 1000);
              long offcount = 1000 / refreshCount;
              int offindex = (int) (findLen / offcount);
              // Work is done only when a new sample index is reached and files remain. Each
              // reached index triggers one GPS lookup.
              if(offindex > downProssIndex && downFileIndex < downFiles.size()) {
                  downProssIndex = offindex;
                  VPlayerFile file = downFiles.get(downFileIndex);
                  long offSet = 0l;
                  // In the first file, the span left after the start offset is counted. For
                  // example, a 60 s file with ratio 1 and fistDownOffset 20000 gives 60 - 20 = 40
                  // clip seconds.
                  if(downFileIndex == 0) {
                      offSet = fistDownOffset;
                      downedFileDuration = (long) ((file.endTime - file.startTime) / file.compressRaito) - fistDownOffset/1000;
                  }
                  // When the clip position reaches downedFileDuration, the boundary moves on,
                  // downFileIndex advances and downFilePross marks where the next file's steps
                  // begin.
                  if(findLen/1000 >= downedFileDuration) {
                      downedFileDuration += (long) ((file.endTime - file.startTime) / file.compressRaito);
                      downFileIndex++;
                      downFilePross = offindex;
                      if(downFileIndex < downFiles.size()) {
                          file = downFiles.get(downFileIndex);
                      }
                  }
                  // Device time = file start + first-file offset + steps into this file. For
                  // example, start 1000 s, offset 20000 ms and 5 steps of 1000 ms give 1,025,000
                  // ms.
                  findDownTime = file.startTime * 1000 + offSet + (downProssIndex - downFilePross) * offcount;
                  // Integer division floors to the step size. For example, with offcount 100,
                  // 1,025,050 becomes 1,025,000.
                  findDownTime = findDownTime / offcount * offcount;
                  onDownTimeChange(findDownTime, downProssIndex);
                  VLog.v(TAG, "onDownloadProgressChanged="+findDownTime + " " + (downProssIndex - downFilePross) + " " +
                          downFileIndex  + " " + offSet + " " + file);
              }
            }else if(supportType == 1 && compressFileIndex >= 0 && !downFileHasCompress){
                if(downedFileLenth > downFileMaxLenth) {
                    downedFileLenth = downFileMaxLenth;
                }
                long findLen = (long)(downedFileLenth / (double)downFileMaxLenth * maxDuration * 1000);
                if(findLen - compressFileIndex * 1000 > 3000) {
                    downFileHasCompress = true;
                    VLog.v(TAG, "downFileHasCompress true");
                }
            }

        }
        
        @Override
        public void onDownError(String url) {
            VLog.v(TAG, "listener onDownError="+url);
            // Clears the stop state and the waiting dialog so the panel is not left blocked. It
            // then hides the crop view through globalHandler unless the activity is gone.
            isWaitingStop = false;
            if(waitingDialog != null) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            VToast.makeLong(R.string.play_live_crop_down_video_error);
            if(!activity.isDestroy()) {
                AppLib.getInstance().globalHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        hideCropView();
                    }
                });
            }
        }
        
        @Override
        public void onCanceled(String url) {
            VLog.v(TAG, "listener onCanceled="+url);
            isWaitingStop = false;
            if(waitingDialog != null) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            if(!activity.isDestroy()) {
                AppLib.getInstance().globalHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        hideCropView();
                    }
                });
            }
        }
    };
    
    /**
     * ctime is in ms. The timezone offset is removed before the track lookup. The first point
     * found enables sport, and normal mode devices also get the overlay shown.
     */
    public void onPlayTimeChange(long ctime) {
        long time = ctime -LivePlayerActivity.TIMEZONE_OFFSET;
        GpsRmcInfo info = AppLib.getInstance().trackMgr.findPointByTime(time);
        VLog.v(TAG, "onPlayTimeChange "+" time:" +time + " " +curProssIndex +" " + info);
        if(sportHandlerMgr != null){
            if(!isSupportSport && info != null){
                isSupportSport = true;
                if(VerConstant.supportSportType(mdev.model) != 1){
                    initNomalSport();
                }
             }
            sportHandlerMgr.updateCropVideoNormal(info, false);
        }
        
    }
    
    /**
     * Unlike onPlayTimeChange, this stores each found point by sample index for later replay. It
     * also defers showing the view to uiHandler instead of calling initNomalSport directly.
     */
    private void onDownTimeChange(long ctime, int progressIndex){
        long time = ctime -LivePlayerActivity.TIMEZONE_OFFSET;
        GpsRmcInfo info = AppLib.getInstance().trackMgr.findPointByTime(time);
        VLog.v(TAG, "onDownTimeChange "+" time:" +time +" " + progressIndex +" " + info);
        if(info != null && sportHandlerMgr != null){
            if(!isSupportSport) {
                isSupportSport = true;
                uiHandler.sendEmptyMessage(CMD_DOWN_PLAY_FLAG);
            }
            findDownGps.put(progressIndex, info);
            sportHandlerMgr.updateCropVideoNormal(info, true);
        }
    }
    
    /**
     * Formats ms as mm:ss using the absolute value. Minutes wrap at 60, so 3,725,000 ms (3725 s)
     * shows as "02:05".
     */
    private String getTimeShowString(long ctime) {  
        long getCurrTime = Math.abs(ctime)/1000;
        long min = getCurrTime/60%60;
        long sec = getCurrTime%60;
        String strMin=String.format("%02d:%02d",min, sec);
        return  strMin;  
    }
    
    /**
     * Sets every panel view for the current operatState. Each branch sets its own full set of
     * visibilities, so states can be entered in any order.
     */
    private void updateView(){
        switch (operatState) {
            case hide:
            {
                mOsdView.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                coverageView.setVisibility(View.GONE);
                currtimeLayout.setVisibility(View.VISIBLE);
                downedCtrlLayout.setVisibility(View.GONE);
                // Relies on currtimeLayout holding an indicator view first and a TextView second.
                // With one child or none, the text is left alone.
                if(currtimeLayout.getChildCount() > 1){
                    currtimeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    ((TextView) currtimeLayout.getChildAt(1)).setText(R.string.play_live_current_time_info);
                }
                backPlayBar.isShowPopEnable = true;
                backPlayBar.setVisibility(View.VISIBLE);
                backImg.setImageResource(R.drawable.player_back_menu_btn);
                if(titleView != null) {
                    titleView.setText(R.string.play_live_crop_downed_back_title_text);
                }
            }
                break;
            case playback:
            {   
                mOsdView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.VISIBLE);
                coverageView.setVisibility(View.VISIBLE);
                currtimeLayout.setVisibility(View.VISIBLE);
                downedCtrlLayout.setVisibility(View.GONE);
                if(currtimeLayout.getChildCount() > 1){
                    currtimeLayout.getChildAt(0).setVisibility(View.INVISIBLE);
                    ((TextView) currtimeLayout.getChildAt(1)).setText(R.string.play_live_current_time_info_2);
                   
                }
                corpDownLayout.setVisibility(View.VISIBLE);
                cropFinishLayout.setVisibility(View.GONE);
                setDownInfoShow(false);
                backPlayBar.isShowPopEnable = true;
                backPlayBar.setVisibility(View.VISIBLE);
                backImg.setImageResource(R.drawable.player_back_menu_btn);
                if(titleView != null) {
                    titleView.setText(R.string.play_live_crop_downed_back_title_text);
                }
            }
                break;
            case downing:
            {
                // setDownInfoShow runs first, so the explicit visibilities after it override the
                // downedCtrlLayout visibility that it sets.
                setDownInfoShow(true);
                mOsdView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
                coverageView.setVisibility(View.GONE);
                currtimeLayout.setVisibility(View.INVISIBLE);
                corpDownLayout.setVisibility(View.GONE);
                cropFinishLayout.setVisibility(View.VISIBLE);
                downedCtrlLayout.setVisibility(View.GONE);
                downedInfoLayout.setVisibility(View.VISIBLE);
                downInfoTv.setVisibility(View.VISIBLE);
                playerSeekBar.setVisibility(View.GONE);
                downProgressBar.setVisibility(View.VISIBLE);
                backPlayBar.isShowPopEnable = false;
                backPlayBar.setVisibility(View.GONE);
                backImg.setImageResource(R.drawable.player_close_menu_btn);
                if(titleView != null) { 
                    titleView.setText(R.string.play_live_crop_downed_cancel_title_text);
                }
            }
                break;
            case downed:
            {
                setDownInfoShow(true);
                mOsdView.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
                coverageView.setVisibility(View.GONE);
                currtimeLayout.setVisibility(View.INVISIBLE);
                corpDownLayout.setVisibility(View.GONE);
                cropFinishLayout.setVisibility(View.GONE);
                downedCtrlLayout.setVisibility(View.VISIBLE);
                downedInfoLayout.setVisibility(View.GONE);
                downInfoTv.setVisibility(View.GONE);
                playerSeekBar.setVisibility(View.VISIBLE);
                downProgressBar.setVisibility(View.GONE);
                backPlayBar.isShowPopEnable = false;
                backPlayBar.setVisibility(View.GONE);
                backImg.setImageResource(R.drawable.player_close_menu_btn);
                if(titleView != null) {
                    titleView.setText(R.string.comm_close);
                }
                // A cut statistic is added every time the downed view is drawn.
                statisticsVideoCut();
            }
                break;
            default:
                break;

        }
        
    }

    /**
     * Resets all download bookkeeping and cancels the progress, info, mini-SR and blink loops.
     * CMD_VIDEO_LOOPING and the sport loop are not removed here.
     */
    private void initData(){
        VLog.v(TAG, "reset data");
        maxDuration = ALLOW_DOWNMAX;
        downFileMaxLenth = 0;
        downedFileLenth = 0;
        downedFileLenthLast = 0;
        downePercent = 0;
        downTimeLenth = 0;
        downCount = 0;
        // Called before downTimeLenth is used elsewhere, so the labels show 00:00 and both bars
        // empty.
        updateDownProgressBarCurValue(0);
        updateDownSecondProgressBarValue(true);
        downStateImg.setVisibility(View.VISIBLE);
        uiHandler.removeMessages(CMD_UPDATE_BACK_PROGRESS);
        uiHandler.removeMessages(CMD_UPDATE_LOCAL_PROGRESS);
        uiHandler.removeMessages(CMD_UPDATE_DOWN_INFO);
        uiHandler.removeMessages(CMD_UPDATE_DOWN_MINI_DATA);
        uiHandler.removeMessages(CMD_UPDATE_DOWN_FLAG);
        findDownTime = 0;
        downFiles.clear();
        downFileIndex = 0;
        downProssIndex = 0;
        fistDownOffset = 0;
        downedFileDuration = 0;
        downFilePross = 0;
      }
    
    /**
     * Runs once per second while downing. For example, 30 MB of 120 MB gives 0.25; with
     * maxDuration 180 that is 45 s downloaded and 25 on the bar.
     */
    private void updateDownInfo(){
        uiHandler.removeMessages(CMD_UPDATE_DOWN_INFO);
        if(downedFileLenth > downFileMaxLenth) {
            downedFileLenth = downFileMaxLenth;
        }
        downePercent = (float)downedFileLenth / (float)downFileMaxLenth;
        downTimeLenth = (int) (maxDuration * downePercent);
        updateDownProgressBarCurValue((int)(100*downePercent));
        updateDownSecondProgressBarValue(false);
        updateDownSpeed();
        // The snapshot is taken after updateDownSpeed, so the next tick's difference is the bytes
        // received in the last second.
        downedFileLenthLast = downedFileLenth; 
        VLog.v(TAG, "DownloadProgress="+downedFileLenth + " " + downFileMaxLenth );
        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_DOWN_INFO, 1000);
    }
    
    /**
     * Bytes received since the previous one-second tick, shown as a per-second rate.
     */
    private void updateDownSpeed(){
        if(downSpeedTv == null) {
            return;
        }
        long len = downedFileLenth - downedFileLenthLast;
        String size = FileUtils.showFileSize(len);
        downSpeedTv.setText(size+"/S");
     
    }
    
    /**
     * The percentage goes to the secondary progress, while the primary progress tracks playback.
     * The label shows downTimeLenth, not the argument.
     */
    private void updateDownProgressBarCurValue(int progress){
        if( downProgressBar == null || downedTimeTv ==null  || startTimeIv == null) {
            return;
        }
        downProgressBar.setSecondaryProgress(progress);
        String curTime = getTimeShowString(1000*downTimeLenth);
        downedTimeTv.setText(curTime); 
        VLog.v(TAG, "updateDownInfo:"+downePercent+" "+curTime+" "+downedTimeTv.getText().toString()+" "+downTimeLenth);
    }
    
    /**
     * The bar always works in percent, so the max is fixed at 100. The argument, in ms, only feeds
     * the end time label.
     */
    private void updateDownProgressBarMaxValue(long max){
        if( downProgressBar == null || endTimeIv == null){
            return;
        }
        downProgressBar.setMax(100 );
        endTimeIv.setText(getTimeShowString(max));
    }

    /**
     * When not clearing, the primary progress is the playback position as a percentage. For
     * example, 30000 of 120000 ms gives 25.
     */
    private void updateDownSecondProgressBarValue(boolean isClear){
        if( downProgressBar == null ||   startTimeIv ==null) {
           return;
        }
        if(isClear){
            downProgressBar.setProgress(0);
            startTimeIv.setText(getTimeShowString(0));
        }else{
            long max = cropVideoView.mediaPlayer.getTotalTime();
            long time = cropVideoView.mediaPlayer.getCurTime();
            downProgressBar.setProgress((int)(time/(float)max*100));
            startTimeIv.setText(getTimeShowString(time));
            VLog.v(TAG, "updateDownInfo second value="+time+" "+max);
        }
    }
    
    /**
     * SR-mode twin of the listener's stepping, driven by player time instead of bytes. For
     * example, refreshCount 10 gives offcount 100, so ctime 2350 gives offindex 23.
     */
    private void updateMiniSrData(long ctime){
        if(supportType != 1) {
            return;
        }
        long offcount = 1000 / refreshCount;
        int offindex = (int) (ctime / offcount);
        // After the first step, a position more than 5 steps ahead of the last one handled is
        // ignored, so a seek does not replay the sample gap.
        if(downProssIndex != 0 && offindex - downProssIndex > 5) {
            return;
        }
        if(offindex > downProssIndex && downFileIndex < downFiles.size()) {
            downProssIndex = offindex;
            VPlayerFile file = downFiles.get(downFileIndex);
            long offSet = 0l;
            if(downFileIndex == 0) {
                offSet = fistDownOffset;
                downedFileDuration = (long) ((file.endTime - file.startTime) / file.compressRaito) - offSet/1000;
            }
            if(ctime/1000 >= downedFileDuration) {
                downedFileDuration += (long) ((file.endTime - file.startTime) / file.compressRaito);
                downFileIndex++;
                downFilePross = offindex;
                if(downFileIndex < downFiles.size()) {
                    // When playback moves into the next clip file, that file's SR data is parsed
                    // for the overlay.
                    AnalysisSrDataDowning(downFiles.get(downFileIndex).name);
                }
            }
            // For example, offSet 20000 with offcount 100 gives 200 plus the steps into the
            // current file.
            long srIndex = offSet / offcount + (downProssIndex - downFilePross);
            sportHandlerView.upDataSrView((int) srIndex);
        }
    }
    
    /**
     * Parses SR data for a device file off the UI thread and applies it in doPost. Compressed
     * files (ratio not 1), or a download already marked compressed, give null, which hides the
     * overlay and toggle.
     */
    private void AnalysisSrDataDowning(final String name) {
        new VTask<Object, Object>() {

            @Override
            protected Object doBackground(Object param) {
                if(PlaybackFileInfo.getCompressRaitoByName(FileUtils.getFileName(name)) == 1 && !downFileHasCompress) {
                    return sportHandlerMgr.AnalysisSrData(name,
                            StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(mdev.bssid), false);
                }
                return null;
            }

            @Override
            protected void doPost(Object result) {
                VLog.v(TAG, "AnalysisSrDataDowning --> " + (result != null));
                if(result != null) {
                    SR_S_FEATURE_INFO info = (SR_S_FEATURE_INFO) result;
                    sportHandlerView.setSrData(info, 0);
                    sportHandlerMgr.setHasSprotData(true);
                    sportHandlerView.setVisibility(View.VISIBLE);
                    srToggleBtn.setVisibility(View.VISIBLE);
                }else{
                    sportHandlerMgr.setHasSprotData(false);
                    sportHandlerView.setVisibility(View.GONE);
                    srToggleBtn.setVisibility(View.GONE);
                }
            }
        };
    }
    
    /**
     * The start statistic is recorded before any check, so rejected attempts are counted too.
     * Later steps need a resolvable download URL and enough free storage.
     */
    public void startDownload() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO_START));
        if(isFileDowning()){
            VLog.v(TAG, "startDownload--isDownLoading");
            return;
        }
        VLog.v(TAG, "startDownload--");
        AppLib.getInstance().fcMgr.updateData("cut");
        if (!AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload()) {
            VToast.makeShort(R.string.play_live_file_exit_down_storage_doorsill_hint);
            return;
        }
        
        final String downUrl = getDownFileUrlByPlayUrl();
        if(downUrl == null) {
            return;
        }

        // When other downloads must pause first, the clip download begins only in
        // onDownLoadStopComplete, after a 100 ms pause.
        stopOtherVideoDownLoadLitener = new DeviceDownloadMgr.OnDownLoadStopLitener() {

            @Override
            public void onImageDownLoadStop() {
                VLog.v(TAG, "onImageDownLoadStop");
                
            }
            
            @Override
            public void onVideoDownLoadStop() {
                VLog.v(TAG, "onVideoDownLoadStop");
            }

            @Override
            public void onDownLoadStopComplete() {
                VLog.v(TAG, "onDownLoadStopComplete");
                VThreadUtil.sleep(100);
                cropVideoView.playVideo(downUrl, 0, listener);
            }
        };
        // Returns true only when a device download manager was asked to pause. In that case the
        // listener above starts the download; otherwise it starts immediately below.
        boolean stopRst = stopOtherResourceDownloading(stopOtherVideoDownLoadLitener,true);
        operatState = OperatState.downing;
        updateView();
        // maxDuration was just set by getDownFileUrlByPlayUrl, so the end label shows the clip
        // length.
        updateDownProgressBarMaxValue(maxDuration*1000);
        
        if(!stopRst) {
            VLog.v(TAG, "stopRst:"+stopRst);
            cropVideoView.playVideo(downUrl, 0, listener);
        }
        // Restarts sport stepping from index 0 and begins the 500 ms icon blink.
        curProssIndex = 0;
        uiHandler.sendEmptyMessage(CMD_UPDATE_DOWN_FLAG);
        cropVideoView.playCacheWait.setVisibility(View.GONE);
        // In SR mode, the overlay's time base comes from the download file name, and preview and
        // track display are switched off while downing.
        if(supportType == 1){
            long createTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(downUrl));
            sportHandlerView.setCreateTime(createTime);
            sportHandlerMgr.setStopPreview();
            sportHandlerMgr.setNeedShowTrack(false);
            if(compressFileIndex >= 0){
              VLog.v(TAG, "compressFileIndex:"+compressFileIndex);
            }
        }
    }

    /**
     * Starts the save. With a proxy, the proxy is told to stop at downTimeLenth * 1000 ms, and the
     * result arrives through onFinish. Without a proxy, the panel goes straight to downed.
     */
    public void stopDownload() {
        VLog.v(TAG, "playVideo downTimeLenth="+downTimeLenth*1000);
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO_END));
        if(isWaitingStop){
            VLog.v(TAG, "isWaitingStop");
            return;
        }
        waitingDialog = WaitingDialog.createGeneralDialog(activity, activity.getString(R.string.play_live_save_crop_video));
        // The waiting dialog stays up until the save, an error or a cancel dismisses it.
        waitingDialog.show(60);
        isWaitingStop =true;
        if(cropVideoView.getProxy() == null) {
            operatState = OperatState.downed;
            updateView();
            isWaitingStop = false;
        }else{
            cropVideoView.stopDownFile(downTimeLenth*1000);
        }
        // The length statistic uses seconds here; staticVideoLength buckets by 30.
        staticVideoLength(downTimeLenth);
        stopHeartbeatTimer();
    }

    /**
     * Pauses other device traffic before a clip download. It returns true only when the current
     * device's download manager exists and has registered the listener. istopQuery also stops
     * thumbnail tasks.
     */
    private boolean stopOtherResourceDownloading(DeviceDownloadMgr.OnDownLoadStopLitener litener,boolean istopQuery) {
        if(mdev == null || mdev.getCurOprDev() == null){
            return false;
        }
        new VRunnable("setSuperDownloadEnable") {
            
             @Override
             public void vrun() {
                  AppLib.getInstance().devMgr.setSuperDownloadEnable(mdev.getCurOprDev(), true);
             }
         }.start();
        if (istopQuery) {
            PlaybackMgr playbackMgr = liveMgr.getDevPlaybackMgr(mdev.getCurOprDev());
            if (playbackMgr != null) {
                playbackMgr.stopDownloadThumbTask();
            }
            // For hardware-paired cameras, the partner is mdev when the current device is the post
            // camera, and the slave otherwise.
            if (mdev.isAssociateByHard()) {
                PlaybackMgr slavePlaybackMgr = null;
                if (mdev.getCurOprDev().isPostCamDev()) {
                    slavePlaybackMgr = liveMgr.getDevPlaybackMgr(mdev);
                } else {
                    slavePlaybackMgr = liveMgr.getDevPlaybackMgr(mdev.getSlaveDev());
                }

                if (slavePlaybackMgr != null) {
                    slavePlaybackMgr.stopDownloadThumbTask();
                }
            }
        }
       // For devices that are not associated, the whole local download manager is stopped.
       if(!mdev.isAssociated()){
            localResMgr.downMgr.stop(null);
       }
        DeviceDownloadMgr deviceDownloadMgr = localResMgr.downMgr.getDeviceDownloadMgr(mdev.getCurOprDev());
        if(deviceDownloadMgr != null) {
            deviceDownloadMgr.onStartDownLoadLockVideo(litener);
            if (mdev.isAssociateByHard()) {
                DeviceDownloadMgr slaveDownLoadMgr = null;
                if (mdev.getCurOprDev().isPostCamDev()) {
                    slaveDownLoadMgr = localResMgr.downMgr.getDeviceDownloadMgr(mdev);
                } else {
                    slaveDownLoadMgr = localResMgr.downMgr.getDeviceDownloadMgr(mdev.getSlaveDev());
                }
                if (slaveDownLoadMgr != null) {
                    slaveDownLoadMgr.onStartDownLoadLockVideo(null);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Static nested runnable that holds only the device it acts on. It turns super download off
     * for that device on its own thread.
     */
    static class SetSuperDownloadEnableVRunnable extends VRunnable {

        private Device curOprDev;

        public SetSuperDownloadEnableVRunnable(String name, Device curOprDev) {
            super(name);
            this.curOprDev = curOprDev;
        }

        @Override
        public void vrun() {
           AppLib.getInstance().devMgr.setSuperDownloadEnable(curOprDev, false);
        }
    }
    
    /**
     * Undoes stopOtherResourceDownloading: it turns super download off, drops the stop listener,
     * resumes lock-video downloads for auto-download devices, and restarts thumbnail tasks for the
     * device and its hardware partner.
     */
    public void reStartOtherResoureDownloading(){
        if(mdev == null || mdev.getCurOprDev() == null){
            return;
        } 
        SetSuperDownloadEnableVRunnable setSuperDownloadEnableVRunnable = new SetSuperDownloadEnableVRunnable(
                "setSuperDownloadEnable", mdev.getCurOprDev());
        setSuperDownloadEnableVRunnable.start();
        DeviceDownloadMgr deviceDownloadMgr = localResMgr.downMgr.getDeviceDownloadMgr(mdev.getCurOprDev());
        if(deviceDownloadMgr != null) {
            deviceDownloadMgr.cancelDownLoadStopLitener();
        }
        
        DeviceDownloadMgr slaveDownLoadMgr = null;
        if (mdev.getCurOprDev().isAutoDown && deviceDownloadMgr != null) {
            deviceDownloadMgr.onStopDownLoadingLockVideo();
            if (mdev.isAssociateByHard()) {
                if (mdev.getCurOprDev().isPostCamDev()) {
                    slaveDownLoadMgr = localResMgr.downMgr.getDeviceDownloadMgr(mdev);
                } else {
                    slaveDownLoadMgr = localResMgr.downMgr.getDeviceDownloadMgr(mdev.getSlaveDev());
                }

                if (slaveDownLoadMgr != null) {
                    slaveDownLoadMgr.onStopDownLoadingLockVideo();
                }
            } else{
                // This branch runs for auto-download devices not associated by hardware and
                // restarts the whole download manager. A failure is only logged, so the thumbnail
                // restarts below still run.
                VLog.i(TAG, "deviceDownloadMgr==null restart all");
                try {
                    localResMgr.downMgr.start(null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }
        PlaybackMgr playbackMgr = liveMgr.getDevPlaybackMgr(mdev.getCurOprDev());
        if(playbackMgr != null) {
            playbackMgr.startDownloadThumbTask(mdev.getCurOprDev());
        }
        if (mdev.isAssociateByHard()) {
            PlaybackMgr remLabMgr = null;
            Device downDev = null;
            if (mdev.getCurOprDev().isPostCamDev()) {
                remLabMgr = liveMgr.getDevPlaybackMgr(mdev);
                downDev = mdev;
            } else {
                remLabMgr = liveMgr.getDevPlaybackMgr(mdev.getSlaveDev());
                downDev = mdev.getSlaveDev();
            }

            if (remLabMgr != null) {
                remLabMgr.startDownloadThumbTask(downDev);
            }
        }
        
    }
    
    /**
     * Takes the proxy's remote and temp paths. Empty paths mean an error. A finishing activity
     * leaves only temp cleanup. Otherwise the temp file is renamed into the album in the
     * background and the saved clip is played.
     */
    private void doAfterDownFinish(final String remUrl,final String localUrl) {
        if(StringUtils.isEmpty(remUrl) ||StringUtils.isEmpty(localUrl)) {
            VToast.makeLong(R.string.play_live_crop_down_video_error);
            if(!activity.isFinishing()) {
                AppLib.getInstance().globalHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        hideCropView();
                        if(sportHandlerMgr != null){
                            sportHandlerView.setVisibility(View.GONE);
                            srToggleBtn.setVisibility(View.GONE);
                        }
                    }
                });
            }
            return;
        }
       
        uiHandler.removeMessages(CMD_UPDATE_DOWN_FLAG);
        uiHandler.removeMessages(CMD_UPDATE_DOWN_INFO);
        uiHandler.removeMessages(CMD_UPDATE_DOWN_MINI_DATA);
        if(activity.isFinishing()) {
            // Both the "_part" and "_temp" spellings of the temp name are deleted, whichever
            // exists. For example, ".../x_temp.mp4" also yields ".../x_part.mp4".
            String fileNameNoExtension = FileUtils.getFileUrlNoName(localUrl)+"/";
            String partFileName = FileUtils.getFileName(localUrl);
            partFileName = fileNameNoExtension+partFileName.replace("_temp", "_part");
            String tempFileName = FileUtils.getFileName(localUrl);
            tempFileName = fileNameNoExtension+tempFileName.replace("_part", "_temp");
            FileUtils.deleteFile(partFileName);
            FileUtils.deleteFile(tempFileName);
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, Boolean>() {

            VVideo video = null;
            @Override
            protected Boolean doInBackground(Object... params) {
                // The name is the clip start name, the downloaded seconds and the remote
                // extension. For example, downTimeLenth 45 with a .mp4 URL gives
                // "L_<time>_45.mp4".
                String fileName = startDownName +"_"+ downTimeLenth +  "."+FileUtils.getFileExtension(remUrl) ;
                if(downFileHasCompress && compressFileIndex >= 0) {
                    // The replace acts on every "L_" in the name.
                    fileName = fileName.replace("L_", "f_shrink_");
                }
                video = new VVideo(fileName,mdev.getCurOprDev());
                File file = new File(video.localUrl);
                // An existing target counts as success but skips the rename, database and sport
                // steps, so mVideo, saveUrl and videoDuration keep their earlier values.
                if(file.exists()) {
                    return true;
                }

                // The rename is tried up to four times, 200 ms apart, before the save is reported
                // as failed.
                boolean isOk = new File(localUrl).renameTo(file);
                int num = 0;
                while(!isOk && num < 3){
                  VThreadUtil.sleep(200);
                  isOk = new File(localUrl).renameTo(file);
                  num++;
                }

                if(!isOk) {
                    VLog.v(TAG, "start to copy fail");
                    return false;
                }
                
                // The duration is read from the saved file and feeds the statistics, the database
                // row and the seek bar max in onPostExecute.
                videoDuration = VideoOperateService.getVideoDuration(video.localUrl);
                VLog.v(TAG, "video save name:"+fileName + " duration"+videoDuration +","+"path:"+video.localUrl+",sour:"+remUrl);
                AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO_END));
                staticVideoLength(videoDuration); 
                video.duration = videoDuration;
                saveUrl =video.localUrl;
                video.isDownFinish = true;
                // Inserts a row only when none exists for this path; otherwise it updates the row
                // by local URL, so re-saves do not duplicate entries.
                if(localResMgr.videoDao.queryByFilePath(video.localUrl) == null) {
                    localResMgr.videoDao.insert(video);
                }else{
                    localResMgr.videoDao.updateByLocalUrl(video);
                }
                mVideo = video;
                localResMgr.videoDao.scanFileByPath(new String[] {video.localUrl});
                AppLib.getInstance().sportsTrackMgr.updateMotionTrack();
                
                // In SR mode, a compressed download forces type -1 so no SR preview is built.
                // Otherwise a non-negative data type starts preview parsing with total and track
                // display enabled.
                if(sportHandlerMgr != null && supportType == 1){
                    sportHandlerMgr.clearData(video.createTime);
                    sportHandlerMgr.setStopPreview();
                    int type = SportHandHelper.isHasPictureVideoData(mdev, video.localUrl); 
                    VLog.v(TAG, "save priview type:" + type);
                    if(downFileHasCompress) {
                        type = -1;
                    }
                    if(type >= 0){
                        sportHandlerMgr.setNeedShowTotal(true);
                        sportHandlerMgr.setNeedShowTrack(true);
                        sportHandlerMgr.setDuration(video.duration);
                        sportHandlerMgr.AnalysisSrDataPreview(mdev, video.localUrl, 0, true, new VCallBack() {
                            
                            @Override
                            public Object callBack(Object data) {
                                boolean hasData = (Boolean)data;
                                if(hasData){
                                   srToggleBtn.setVisibility(View.VISIBLE);
                                }else{
                                   sportHandlerView.setVisibility(View.GONE);
                                   srToggleBtn.setVisibility(View.GONE);
                                }
                                return isSROpen; 
                            }
                        });
                    } else {
                        // Posted because doInBackground runs off the UI thread.
                        uiHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                sportHandlerView.setVisibility(View.GONE);
                                srToggleBtn.setVisibility(View.GONE);
                                
                            }
                        });
                    }
                    
                } else if(sportHandlerMgr != null && isSupportSport){
                    sportHandlerMgr.saveNomalSportDate(video.localUrl);
                    sportHandlerMgr.startAnlyData(video.localUrl,null,videoDuration, new VCallBack() {
                        
                        @Override
                        public Object callBack(Object data) {
                            return isSROpen;
                        }
                    });
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
               // Skipped if the user closed the panel or the activity was destroyed while saving.
               if(activity.isDestroy() || isViewHide()) {
                   return;
               }
               if(!result) {
                   VLog.v(TAG, "end to copy fail:"+localUrl);
                   VToast.makeLong(R.string.play_live_crop_down_video_error);
                   hideCropView();
                  return;
               }
               // The downed state must be set before updateView. The saved local file is then
               // played without a proxy listener.
               operatState = OperatState.downed;
               isWaitingStop = false;
               if(waitingDialog!=null){
                   waitingDialog.dismiss();
                   waitingDialog = null;
               }
               updatePlayProgressBarMaxValue(videoDuration);
               updatePlayProgressBarCurrentValue(0);
               updateView();
               cropVideoView.playVideo(video.localUrl, 0, null);
            }
            
        });
    }

    
    
    
    /**
     * Returns the panel to hide: it stops the player and sport stepping, drops the waiting dialog
     * and deletes temp sport data.
     */
    public void hideCropView() {
        VLog.v(TAG, "hideCropView");
        if(sportHandlerMgr != null){
            sportHandlerMgr.reSetPlayProgress();
        }
        cropVideoView.stop();
        operatState = OperatState.hide;
        isWaitingStop =false;
        if(waitingDialog != null){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        stopHeartbeatTimer();
        if(sportHandlerMgr != null){
            sportHandlerMgr.deleteTempSportFile();
        }
        updateView();
        
    }
    
    /**
     * playSeekTime is in seconds. initData runs first so state from a previous clip is cleared;
     * layout sizing happens once; other downloads are paused without waiting for a callback; then
     * the file at the seek time plays.
     */
    public void startPlayBack(long playSeekTime) {
        initData();
        resetVideoLayout();
        SearchPlayPoint point = getPlaybackFileUrlBySeek(playSeekTime);
        if (point == null) {
            VLog.v(TAG, "get playback point failed.");
            return;
        }
        VLog.v(TAG, "startPlayBack:" + TimeUtils.format(playSeekTime * 1000, "yyyyMMddHHmmss", false) + "," + point);
        stopOtherResourceDownloading(null,false);
        operatState = OperatState.playback;
        updateView();
        cropVideoView.playCacheBtn.setVisibility(View.GONE);
        cropVideoView.playVideo(point.playerUrl, 0, null);
        playBackOffset = 0;
        uiHandler.sendEmptyMessage(CMD_UPDATE_BACK_PROGRESS);
        isSupportSport = false;
        curProssIndex = 0;
        findDownGps.clear();
        if (sportHandlerMgr == null) {
            sportHandlerMgr = new SportHandlerMgr(sportHandlerView, null, cropVideoView.mediaPlayer);
        }
        if (VerConstant.supportSportType(mdev.model) == 1) {
            supportType = 1;
            sportHandlerMgr.setSportType(supportType);
            initWaterMgr(point);
        } else {
            // Uses the higher of the GPS and g-sensor rates, with 0 mapped to 1 so that 1000 /
            // refreshCount stays defined.
            refreshCount = Math.max(mdev.getCurOprDev().gpsRefreshTime, mdev.getCurOprDev().gsensorRefreshTime);
            refreshCount = refreshCount == 0 ? 1 : refreshCount;
            supportType = 0;
            sportHandlerView.setVisibility(View.GONE);
            srToggleBtn.setVisibility(View.GONE);
            sportHandlerMgr.deleteTempSportFile();
            sportHandlerMgr.setSportType(supportType);
            // The 30 ms sport loop starts only if the heartbeat accepted the base time.
            if (startHeartbeatTimer(playSeekTime)) {
                uiHandler.sendEmptyMessage(CMD_UPDATE_SPORT_FLAG);
            }
        }
    }
    
    /**
     * Binary search over the device file list, which has to be in ascending startTime order. It
     * returns the URL, name and ms offset of the file containing the time, or null.
     */
    public SearchPlayPoint getPlaybackFileUrlBySeek(long time) {
        List<DevFileInfo> list = liveMgr.getDevVideoFiles(mdev.getCurOprDev());
        int start = 0;
        int end = list.size() - 1;
        int result = -1;
        int temp = -1;
        // binary search; when no exact match, falls back to the file starting just before the seek time
        while (true) {
            if (start > end) {
                temp = result;
                result = -1;
                break;
            }
            result = (start + end) / 2;
            if (time < list.get(result).startTime) {
                end = result - 1;
                continue;
            }
            // Reached only when time is not below startTime, so this matches only an exact start
            // time.
            if (time <= list.get(result).startTime) {
                temp = result;
                break;
            }
            start = result + 1;
        }
        // Without an exact match, end is the file starting just before the seek time (-1 when
        // the seek time is before the first file).
        if (-1 == result && end >= 0) {
        	VLog.i(TAG, "PlaybackFile seekTime is out of list");
            result = end;
        }
        SearchPlayPoint point = null;
        try {
            if (-1 != result && list.size() > result) {
                VPlayerFile item = list.get(result);
                point = new SearchPlayPoint();
                point.playerUrl = mdev.getCurOprDev().getPlayBackFileUrl(item.name);
                point.name  = item.name;
                // For example, time 1030 s in a file starting at 1000 s with ratio 1 gives
                // ceil(30) * 1000 = 30000 ms.
                point.offset = (int) Math.ceil((time - item.startTime) / item.compressRaito) * 1000;
            }
        } catch (Exception e) {
        }
        return point;
    }
    
    /**
     * Advances the time-crop bar one step each time playback has covered one step's span. A span
     * of 600 s over max 300 gives 2 s steps, so progress rises by 1 every 2000 ms of player time.
     */
    protected void updateBackPlayBar() {
        long time = cropVideoView.mediaPlayer.getCurTime();
        if (time <= 0) {
            lastPlayerChangePos = 0;
        }
        float refreshTime = (float) (backPlayBar.playbackEndTime - backPlayBar.playbackStartTime) / backPlayBar.getMax();
        long currentTime = 0;
        // The first call after a reset only records a baseline.
        if (lastPlayerChangePos != 0) {
            currentTime = time - lastPlayerChangePos;
        } else {
            lastPlayerChangePos = time;
        }
        VLog.v(TAG, "updatebackPlayer=" + time + " " + currentTime + " " + backPlayBar.getProgress() + " "
                + refreshTime + " " + backPlayBar.getMax()+" "+cropVideoView.mediaPlayer.getTotalTime());
        if ((currentTime / 1000.0f) >= refreshTime) {
            lastPlayerChangePos = time;
            int progress = backPlayBar.getProgress() + 1;
            backPlayBar.setProgress(progress);
        }

    }
    
    /**
     * Runs only in downed. It reads the duration from the player if none is known yet, clamps at
     * the end and marks a loop, and reschedules every second while playing and not dragging.
     */
    private void updateLocalPlayProgress() {
        if (operatState != OperatState.downed) {
            VLog.v(TAG, "operatState:" + operatState);
            return;
        }
        if (videoDuration <= 0) {
            videoDuration = cropVideoView.mediaPlayer.getTotalTime();
            updatePlayProgressBarMaxValue(videoDuration);
        }
        long time = cropVideoView.mediaPlayer.getCurTime();
        if (time >= videoDuration) {
            VLog.w(TAG, "curime > videoDuration:"+time+","+videoDuration);
            time = videoDuration;
            isLoopDelay = true;
        }
        updatePlayProgressBarCurrentValue(time);
        AbsMediaPlayerLib.PLAYER_STATUS status = cropVideoView.mediaPlayer.getStatus();
        if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING && !isPlaySeekDrag) {
            uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_LOCAL_PROGRESS, progressRefreshDelay);
        }
        VLog.v(TAG, "Message Player status=" + cropVideoView.mediaPlayer.getStatus() + " "
                +videoDuration+ " " + time + " " + isPlaySeekDrag
                + " " + cropVideoView.mediaPlayer.isPlaying());
        cropVideoView.updateViewPlayStatus(cropVideoView.mediaPlayer.getStatus());
        // Once the player is playing again at time 0 after reaching the end, a CMD_VIDEO_LOOPING
        // follows after miniSrRefreshDelay.
        if(isLoopDelay && cropVideoView.mediaPlayer.getStatus() == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING && time <= 0) {
            isLoopDelay = false;
            uiHandler.sendEmptyMessageDelayed(CMD_VIDEO_LOOPING, miniSrRefreshDelay);
        }
    }

    /**
     * Negative values are ignored. The value is in ms and sets both the seek bar max and the end
     * label.
     */
    private void updatePlayProgressBarMaxValue(long max) {

        if (max < 0) {
            VLog.v(TAG, "max < 0");
            return;
        }
        if (playerSeekBar != null) {
            playerSeekBar.setMax((int) max);
        }
        if (endTimeIv != null) {
            endTimeIv.setText(getTimeShowString(max));
        }
    }

    /**
     * Negative positions clamp to 0. The stored value is what onResume restarts from.
     */
    private void updatePlayProgressBarCurrentValue(long value) {
        
        if (value < 0) {
            value = 0;
        }
        currentPlayTime = value;
        if (playerSeekBar != null) {
            playerSeekBar.setProgress((int) value);
        }
        if (startTimeIv != null) {
            startTimeIv.setText(getTimeShowString(value));
        }
    }
    
    /**
     * Sizes the video view from setVideoWith, insets the sport view by 8 dp in each dimension, and
     * widens the background by 3 dp on each side.
     */
    private void resetVideoLayout(){
        if(isInitLayout) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)cropVideoView.getLayoutParams();
        lp.height = videoHeight;
        lp.width = videoWith;
        cropVideoView.setLayoutParams(lp);
        cropVideoView.setcurrentDev(mdev);
        
        RelativeLayout.LayoutParams sportlp = (RelativeLayout.LayoutParams)sportHandlerView.getLayoutParams();
        sportlp.height = videoHeight - DisplayUtils.dip2px(activity, 8);
        sportlp.width = videoWith - DisplayUtils.dip2px(activity, 8);
        sportHandlerView.setLayoutParams(sportlp);
        VLog.v(TAG, "playVideo sufaceLayout width="+lp.width+" height="+lp.height);
        
        RelativeLayout.LayoutParams lpb = (RelativeLayout.LayoutParams)mOsdView.findViewById(R.id.video_bg).getLayoutParams();
        lpb.height = videoHeight+2*DisplayUtils.dip2px(activity, 3);
        lpb.width = videoWith+2*DisplayUtils.dip2px(activity, 3);
        mOsdView.findViewById(R.id.video_bg).setLayoutParams(lpb);
        isInitLayout = true;
    }
    
    /**
     * Looks up panel views under the OSD root and wires clicks to onClick. Without an OSD view,
     * nothing is bound, and later view accesses would meet null fields.
     */
    private void initView(){
        if(mOsdView == null) {
            VLog.i(TAG, "null == mOsdView,return");
            return;
        }
        sportHandlerView = (SportHandlerView) mOsdView.findViewById(R.id.sport_view_lay);
        srToggleBtn =  (ImageView) mOsdView.findViewById(R.id.btn_sr_toggle);
        srToggleBtn.setOnClickListener(this);
        sufaceLayout = mOsdView.findViewById(R.id.surface_parent_layout);
        downInfoView = mOsdView.findViewById(R.id.down_info_layout);
        startTimeIv = (TextView) mOsdView.findViewById(R.id.corp_start_time_text);
        endTimeIv = (TextView) mOsdView.findViewById(R.id.corp_end_time_text);
        playerSeekBar = (SeekBar) mOsdView.findViewById(R.id.player_timeseek_bar);
        downProgressBar = (ProgressBar) mOsdView.findViewById(R.id.crop_down_progressbar);
        downedTimeTv = (TextView) mOsdView.findViewById(R.id.corp_downed_time_text);
        downSpeedTv = (TextView) mOsdView.findViewById(R.id.crop_down_speed_text);
        downedInfoLayout = mOsdView.findViewById(R.id.crop_video_down_info_layout);
        downInfoTv = mOsdView.findViewById(R.id.crop_video_down_info_text);
        downedCtrlLayout = mOsdView.findViewById(R.id.crop_video_ctrl_layout);
        corpDownLayout = (RelativeLayout) mOsdView.findViewById(R.id.crop_video_down_btn_layout);
        cropFinishLayout = (RelativeLayout) mOsdView.findViewById(R.id.crop_video_finish_btn_layout);
        cropVideoView = (CropVideoView) mOsdView.findViewById(R.id.corpvideoView);
        shareImg = (ImageView) mOsdView.findViewById(R.id.crop_video_share_img);
        reportImg = (ImageView) mOsdView.findViewById(R.id.crop_video_report_img);
        deletImg = (ImageView) mOsdView.findViewById(R.id.crop_video_delete_img);
        reportLayout = mOsdView.findViewById(R.id.crop_video_report_layout);
        downStateImg = mOsdView.findViewById(R.id.down_state_img);
        downingTv = (TextView) mOsdView.findViewById(R.id.crop_video_down_text);
        finishTv = (TextView) mOsdView.findViewById(R.id.crop_video_finish_text);
        corpDownLayout.setOnClickListener(this);
        cropFinishLayout.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        reportImg.setOnClickListener(this);
        deletImg.setOnClickListener(this);
        cropVideoView.setCropVideoDownHanler(this);
        corpDownLayout.setEnabled(false);
        downProgressBar.setMax(100);
        initDownButtonView();
        // Hides the report entry when exposure is not supported, for the listed builds, or when
        // square sharing is off.
        if(!LanguageSupportChecker.isSupportExposure(null)
                || GlobalConfig.isVolvoVersion() || GlobalConfig.isBelteTixAbroadVersion) {
            reportLayout.setVisibility(View.GONE);
        }else if (!GlobalConfig.isSupportShareBeltetixSquare()) {
            reportLayout.setVisibility(View.GONE);
        }
        
        // Dragging suspends the progress loop. Release seeks, resumes play if paused, resets sport
        // progress and restarts the loop.
        playerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                       
            @Override
           public void onStopTrackingTouch(SeekBar seekBar) {
               
                VLog.v(TAG, "playerSeekBar onStopTrackingTouch");
                isPlaySeekDrag = false;
                curProssIndex = 0;
                if(cropVideoView != null && cropVideoView.mediaPlayer != null){
                    cropVideoView.mediaPlayer.seekTo(seekBar.getProgress());
                    if(!cropVideoView.mediaPlayer.isPlaying()){
                        cropVideoView.mediaPlayer.play();
                    }
                }
               if(sportHandlerMgr != null){
                   sportHandlerMgr.reSetPlayProgress();
               }
                updaLocalPlaySeekbar();
           }  
                           
           @Override
           public void onStartTrackingTouch(SeekBar seekBar) {
               isPlaySeekDrag = true;
               curProssIndex = 0;
               VLog.v(TAG, "playerSeekBar onStartTrackingTouch");
           }  
                           
           @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               
               VLog.v(TAG, "playerSeekBar onProgressChanged");
           }
       });  
        
    }
    
    /**
     * Removing before sending leaves exactly one pending progress message.
     */
    public void updaLocalPlaySeekbar(){
        uiHandler.removeMessages(CMD_UPDATE_LOCAL_PROGRESS);
        uiHandler.sendEmptyMessage(CMD_UPDATE_LOCAL_PROGRESS);
    }
    
    /**
     * Toggles the download info rows. Callers in updateView override downedCtrlLayout afterwards
     * as each state needs.
     */
    private void setDownInfoShow(boolean show){
        mOsdView.findViewById(R.id.down_info_bar_layout).setVisibility(show?View.VISIBLE:View.INVISIBLE);
        mOsdView.findViewById(R.id.downed_lenth_layout).setVisibility(show?View.VISIBLE:View.INVISIBLE);
        downInfoTv.setVisibility(show?View.VISIBLE:View.INVISIBLE);
        downedCtrlLayout.setVisibility(show?View.VISIBLE:View.GONE);
    }

    private void delAction(){
        final String localPath;
        if (saveUrl == null) {
            VLog.i(TAG, "saveUrl==null");
            return;
        }
        localPath = saveUrl.replace("file://", "");
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(activity, activity.getString(R.string.delete_video_confirm));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (localResMgr.delteVideoFileByPath(localPath)) {
                            VToast.makeShort(R.string.album_msg_all_file_deleted);
                            if (activity.isWifiDisconnect) {
                                activity.finish();
                            }else{
                                hideCropView();
                            }
                        } else {
                            VToast.makeShort(R.string.comm_file_del_failed);
                        }
                        dlg.dismiss();
                    }
                });
        dlg.show();
    }
    
    /**
     * Dispatches panel buttons by view id. The finish button needs at least 5 downloaded seconds
     * before stopDownload runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sr_toggle:
            {
                if(sportHandlerMgr != null){
                    // The preview switch returns the new state, which is kept for the sport
                    // callbacks and drives the toggle icon.
                    boolean isSROpen = sportHandlerMgr.previewSwitchShow();
                    this.isSROpen  = isSROpen;
                    srToggleBtn.setImageResource(isSROpen ? R.drawable.btn_player_sr_review_open : R.drawable.btn_player_sr_review_close);
                }
            }
                break;
            case R.id.crop_video_down_btn_layout:
            {
                startDownload();
            }
                break;
                case R.id.crop_video_finish_btn_layout:
            {
                if(downTimeLenth < 5){
                    VLog.i(TAG, "playDowning Progress downTimeLenth<5");
                    VToast.makeLong(R.string.play_live_file_too_small);
                    return;
                }
                stopDownload();
            }
                break;
            case R.id.crop_video_share_img:
            {
                if(saveUrl != null) {
                    cropVideoView.stop();
                    ShareUtils.getInstance().showShare(activity,false,"",Uri.parse(VVideo.makeFileUrl(saveUrl)),videoDuration,ShareUtils.SHARE_TYPE_VIDEO);
               }else{
                   VLog.i(TAG, "showShare saveUrl==null");
               }
            }
                break;
            case R.id.crop_video_report_img:
            {
               reportVideo();
           }
               break;
           case R.id.crop_video_delete_img:
           {
             delAction();
          }
              break;
            default:
                break;
        }
        
    }
    
    /**
     * Rejects clips under 5000 ms, small-stream files, a missing saved URL and a report already in
     * progress, then goes to exposureAction through the share check.
     */
    private void reportVideo() {
        if(videoDuration < 5000 ){
            VToast.makeShort(R.string.share_video_time_too_short);
            return;
        }
        if(VVideo.isThumbVideo(saveUrl)){
            VToast.makeLong(R.string.report_select_video_is_smallstream);
            return;
        }
        if(saveUrl == null) {
            VToast.makeLong(R.string.play_live_file_null);
            VLog.i(TAG, "report saveUrl==null");
            return;
        }
        if(isExposuring){
            return;
        }
        ShareUtils.checkShareEnable(activity, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean isLogon) {
                exposureAction();
            }
        });
    }


    /**
     * Clips over 20 s open the crop page with path and duration arrays. Shorter clips get three
     * frames extracted in the background while the edit page opens at once; each finished frame is
     * announced by a REPORT_IMG message.
     */
    private void exposureAction(){
        if(mVideo == null || saveUrl ==null ) {
            VLog.v(TAG,"mVideo==null");
            return;
        }
        isExposuring = true;
        final String localPath = saveUrl.replace("file://", "");
        cropVideoView.stop();
            if (videoDuration > 20*1000) {
                    String[] filePathList = new String[]{localPath};
                    Intent intent = new Intent(activity, ShareVideoCropActivity.class);
                    intent.putExtra("all_res_list", filePathList);
                    long[] durationList = new long[]{videoDuration};
                    intent.putExtra("all_duration_list", durationList);
                    intent.putExtra("is_from_SharingExposureSelectActivity", true);
                    activity.startActivity(intent);
                    isExposuring = false;
                    return;
            }
            // An attached image that has not finished downloading is ignored, so the first frame
            // comes from the video instead.
            attachImage = localResMgr.imageDao.queryByAttachVideoPath(localPath,true);
            if(attachImage != null && !attachImage.isDownFinish){
                attachImage = null;
            }
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                String resolution = null;
                @Override
                protected Integer doInBackground(Object... params) {
                    int duration = 0;
                    try{
                        resolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
                        if(attachImage != null ){
                            // The GPS block is read before the copy and written into the copy, so
                            // the report image keeps the location.
                            JpegGpsInfo info = MapUtils.readGpsByJpegFile(attachImage.localUrl);
                            FileUtils.copyFile(attachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
                            MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, info);
                        }else{
                            duration = VideoOperateService.extractImgFromVideo(saveUrl,ReportEditActivity.TRAFFIC_IMAGE_PATH1,resolution,5.0f);
                        }
                        AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG1_UPDATE,null);
                        duration = VideoOperateService.extractImgFromVideo(mVideo.localUrl,ReportEditActivity.TRAFFIC_IMAGE_PATH2,resolution,2.0f);
                        AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG2_UPDATE,null);
                        duration = VideoOperateService.extractImgFromVideo(saveUrl,ReportEditActivity.TRAFFIC_IMAGE_PATH3,resolution,8.0f);
                        AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG3_UPDATE,null);
                    } catch (Exception e){
                        VLog.e(TAG, e);
                    }
                    return duration;
                };
                
                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                }
            });
            
            startEditPage();
        
    }

    
    /**
     * Opens the report editor with the saved video, its duration, its resolution (defaulting to
     * 1920x1080) and the three frame paths, and clears the in-progress flag.
     */
    private void startEditPage() {
        String  resolution = VideoOperateService.getVideoResolution(mVideo.localUrl, "1920x1080");
        Intent intent = new Intent(activity, ReportEditActivity.class);
        intent.putExtra("extra_src_video_path", mVideo.localUrl);
        intent.putExtra("extra_video_duration", mVideo.duration);
        intent.putExtra("extra_video_resolution", resolution);
        intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        isExposuring = false;
        activity.startActivity(intent);
    }
    
    /**
     * Repeats every 500 ms. Starting from 0, the counter reaches 1 (hide, reset to -1), then 0
     * (show), so the icon blinks with a one-second period.
     */
    private void updateDownFlag(){
        uiHandler.sendEmptyMessageDelayed(CMD_UPDATE_DOWN_FLAG, 500);
        downCount++;
        if(downCount >= 1){
             downStateImg.setVisibility(View.GONE);
             downCount = -1;
        }else{
             downStateImg.setVisibility(View.VISIBLE);
        }
        VLog.v(TAG, "listener DownloadProgress="+downedFileLenth + " " + downFileMaxLenth );    
    }
    
    /**
     * Converts player time into sample steps. For example, refreshCount 2 gives 500 ms steps, so
     * ctime 1730 is index 3 and time 1500. While downing, it replays stored GPS; otherwise it
     * looks up the point at playTime plus that time.
     */
    public void updateSportView(){
        long ctime = cropVideoView.mediaPlayer.getCurTime();
        long offentTime = ctime ;
        if(isInPlayback()){
            offentTime -= playBackOffset;
        }
        int per = 1000 / refreshCount;
        int index = (int) (offentTime /per);
        if(curProssIndex != 0){
        	// After the first step, jumps of more than 5 steps are skipped, as in
        	// updateMiniSrData.
        	if((index - curProssIndex) > 5){
        		return;
        	}
        }
        if(index > curProssIndex){
            int oginIndex = curProssIndex;
            long time = per * index;
            VLog.v(TAG, "updateSportView:"+index+" "+oginIndex+ " "+time );
            curProssIndex = index;
           if(isFileDowning()){
                sportHandlerMgr.updateCropVideoNormal(findDownGps.get(curProssIndex), false);
           }else{
                onPlayTimeChange(playTime *1000 + time);
           } 
       }
       
       
   }
   
    /**
     * length is in seconds. It is bucketed in 30-second ranges up to 300; 0, negatives and values
     * over 300 fall back to the first bucket.
     */
    private void staticVideoLength(long length){
        VLog.v(TAG, "staticVideoLength downTimeLenth = " + length);
        STATISTIC_COUNT_INFO type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_1;
        if(length > 0 && length <= 30L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_1;
        else if(length > 30L && length <= 60L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_2;
        else if(length > 60L && length <= 90L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_3;
        else if(length > 90L && length <= 120L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_4;
        else if(length > 120L && length <= 150L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_5;
        else if(length > 150L && length <= 180L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_6;
        else if(length > 180L && length <= 210L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_7;
        else if(length > 210L && length <= 240L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_8;
        else if(length > 240L && length <= 270L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_9;
        else if(length > 270L && length <= 300L)
            type = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_10;
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(type));
    }

    private void statisticsVideoCut() {
        AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_CUT));
    }
    
    /**
     * Button captions appear only for simplified Chinese, US English and Korean; other locales get
     * empty labels.
     */
    private void initDownButtonView() {
        if(Locale.SIMPLIFIED_CHINESE.equals(GlobalConfig.curLocale)
                        || Locale.US.equals(GlobalConfig.curLocale) || Locale.KOREA.equals(GlobalConfig.curLocale)) {
            downingTv.setText(R.string.play_live_crop_downed_start);
            finishTv.setText(R.string.play_live_crop_downed_end);
        }else{
            downingTv.setText("");
            finishTv.setText("");
        }
    }

    /**
     * Acts only after onStop. A user-paused player is first set to pause at the saved time; then
     * the same URL is replayed from there with the current proxy listener.
     */
    public void onResume() {
        if (isPauseWhenIntoBg) {
            String url = cropVideoView.getPlayingUrl();
            if (cropVideoView.isPauseByUser() && cropVideoView.mediaPlayer != null && !StringUtils.isEmpty(url)) {
                cropVideoView.mediaPlayer.seekToPause(url, 2, currentPlayTime);
            }
            HttpServer.ProxyDownListener proxyDownListener = cropVideoView.getProxyDownListener();
            cropVideoView.playVideo(url, currentPlayTime, proxyDownListener);

        }
    }
    
    /**
     * Configuration changes are ignored, so only real backgrounding records the resume position.
     */
    public void onStop(boolean isChangeConfigurations){
        if(isChangeConfigurations) return;
        isPauseWhenIntoBg =true;
        if(cropVideoView.mediaPlayer != null) {
            currentPlayTime = cropVideoView.mediaPlayer.getCurTime();
            VLog.v(TAG, "playTimeWhenIntoBg="+currentPlayTime);
        }
    }
    
    public boolean isInPlayback() {
        return this.operatState == OperatState.playback;
    }

    public boolean isFileDowning() {
        return operatState == OperatState.downing;
    }
    
    public boolean isFileDowned() {
        return operatState == OperatState.downed;
    }
    
    public boolean isViewHide(){
        return operatState == OperatState.hide;
    }
    
    
    /**
     * In SR mode, the SR data for the named file is parsed with createTime -1, so the callback
     * keeps the overlay's time. Otherwise the normal heartbeat is rebased on createTime.
     */
    public void initSportData(String name,long createTime){
        if(supportType == 1){
            initSrSport(name, -1);
        }else{
            playBackOffset = 0;
            startHeartbeatTimer(createTime);
        }
    }
    
    /**
     * Switches the overlay to normal mode at the current refresh rate and shows it together with
     * its toggle.
     */
    private void initNomalSport(){
        sportHandlerMgr.setSportType(0);
        sportHandlerMgr.setRefreshCount(refreshCount);
        sportHandlerView.setVisibility(View.VISIBLE);
        srToggleBtn.setVisibility(View.VISIBLE);
    }
    
    /**
     * Only uncompressed files (ratio 1) are probed, and only type 7 enables SR. When enabled,
     * refreshCount is fixed at 10 (100 ms steps); otherwise the overlay is cleared and hidden.
     */
    private void initSrSport(String name,final long createTime) {
        float compressRaito = PlaybackFileInfo.getCompressRaitoByName(FileUtils.getFileName(name));
        int type = -1;
        if (compressRaito == 1) {
            type = SportHandHelper.isHasPictureVideoData(mdev, name);
        }
        VLog.v(TAG, "initSrSport priview type:"+type);
        isSupportSport = type == 7;

        if (!isSupportSport) {
            if (sportHandlerMgr != null) {
                sportHandlerMgr.setHasSprotData(false);
                sportHandlerMgr.clearData(createTime);
                sportHandlerView.setVisibility(View.GONE);
                srToggleBtn.setVisibility(View.GONE);
            }
            return;
        }
        refreshCount = 10;
        sportHandlerMgr.setRefreshCount(refreshCount);
        sportHandlerMgr.setNeedShowTotal(false);
        sportHandlerMgr.AnalysisSrDataPreview(mdev, name, createTime, false, new VCallBack() {

            @Override
            public Object callBack(Object data) {
                boolean hasData = (Boolean) data;
                if (hasData) {
                    srToggleBtn.setVisibility(View.VISIBLE);
                } else {
                    sportHandlerView.setVisibility(View.GONE);
                    srToggleBtn.setVisibility(View.GONE);
                }
                if (createTime > 0) {
                    sportHandlerView.setCreateTime(createTime);
                }
                return isSROpen;
            }
        });
    }

    /**
     * The create time is the file-name time plus the seek offset in ms, so the overlay starts at
     * the seek point.
     */
    private void initWaterMgr(SearchPlayPoint point) {
        if(StringUtils.isEmpty(point.playerUrl) || cropVideoView.mediaPlayer == null){
            return;
        }
        long createTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(point.playerUrl)) + point.offset;
        initSrSport(point.playerUrl, createTime);
    }
    
    /**
     * Teardown order: the player first, then the sport loop, the other downloads, the dialog and
     * the sport manager, with the handler destroyed last.
     */
    public void onDestory() {
        cropVideoView.destory();
        stopHeartbeatTimer();
        reStartOtherResoureDownloading();
        if(waitingDialog!=null){
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        if(sportHandlerMgr != null){
            sportHandlerMgr.onDestry();
        }
        uiHandler.destroy();
    }
    
    /**
     * Only for normal sport mode with a player and sport manager present. It stores the base time
     * and, if the player is still at 0, pushes the first point at once; true lets the caller start
     * the sport loop.
     */
    private boolean startHeartbeatTimer(long time) {
        if (cropVideoView.mediaPlayer == null || sportHandlerMgr == null) {
            return false;
        }
        if (supportType != 0) {
            return false;
        }
        playTime = time;
        VLog.v(TAG, "startHeartbeatTimer "+playTime +" "+TimeUtils.formatFull(playTime * 1000, false));
        if (cropVideoView.mediaPlayer.getCurTime() == 0) {
            curProssIndex = 0;
            onPlayTimeChange(playTime * 1000);
        }
        return true;

    }

    /**
     * Ends the 30 ms sport loop and resets stepping so the next start begins at index 0.
     */
    private void stopHeartbeatTimer() {
        VLog.v(TAG, "stopHeartbeatTimer");
        uiHandler.removeMessages(CMD_UPDATE_SPORT_FLAG);
        curProssIndex = 0;
    }
    
    /**
     * Supplies the device and the host activity's views. startPlayBack dereferences mdev, so this
     * must come first.
     */
    public void setVideoCropView(Device dev, TextView whiteTitleView, ImageView whiteBackImg, TimeCropSeekBar backPlayBar,
                    RelativeLayout currentTimeLayout, View coverTimeView, View coverAllView) {
        this.mdev = dev;
        this.titleView = whiteTitleView;
        this.backPlayBar = backPlayBar;
        this.backImg = whiteBackImg;
        this.currtimeLayout = currentTimeLayout;
        this.coverView = coverTimeView;
        this.coverageView = coverAllView;
    }
    
    /**
     * Leaves 50 px of the given height and derives a 16:9 width. For example, 770 gives 720 by
     * 1280.
     */
    public void setVideoWith(int width, int height) {
        videoHeight = height - 50;
        videoWith = videoHeight * 16 / 9;
    }
    
    public void setIsSmallStream(boolean isSmallStream) {
        this.isSmallStream = isSmallStream;
    }
    
    /**
     * Builds the device URL for a clip starting 500 ms before the current position. For example,
     * file start 1000 s, position 20500 ms and ratio 1 give offset 20000, start 1,020,000 ms and
     * the same fistDownOffset.
     */
    private String getDownFileUrlByPlayUrl(){
        String playingUrl = cropVideoView.getPlayingUrl();
        VLog.v(TAG,"playingUrl:"+playingUrl); 
        long playeredTime = cropVideoView.mediaPlayer.getCurTime();
        String fileName = FileUtils.getFileName(playingUrl);
        VLog.v(TAG,"playingfilename="+fileName+",playeredTime="+playeredTime);
        DevFileInfo startFile = getDevFileByName(fileName, playeredTime);
		if (startFile == null) {
			VLog.i(TAG, "get startFile is null");
			return null;
		}
		VLog.v(TAG, "get startFile :" + startFile.toString());
        // If the position lay past the playing file's end and the next file was chosen, the clip
        // starts at that file's beginning.
        if(!startFile.name.equalsIgnoreCase(FileUtils.getFileName(playingUrl)) ) {
            playeredTime = 0;
        } 
        final long offset = playeredTime-500>0?playeredTime-500:0;
        // Reset here because getRealPlaybackDuration only sets compressFileIndex while it is -1.
        compressFileIndex = -1;
        downFileHasCompress = false;
        final long startDownTime = startFile.startTime * 1000 + (long)(offset*startFile.compressRaito) ;
        fistDownOffset = (long)(offset*startFile.compressRaito);
        VLog.v(TAG, "playVideo geturl startDownTime="+TimeUtils.format(startDownTime,"yyyyMMddHHmmss",false)+" offset="+offset);
        
        final long pbTime = getRealPlaybackDuration(startFile, offset,ALLOW_DOWNMIN,ALLOW_DOWNMAX);
        VLog.v(TAG, "realPlaybackDuration="+pbTime);
        if(pbTime < 0) {
            VLog.v(TAG, "get realPlaybackDuration <0");
            if(pbTime == EORRER_DOWNMIN) {
                VToast.makeLong(R.string.play_live_file_too_small);
            } 
            return null;
        }
        if(mdev == null || mdev.getCurOprDev() == null){
            VLog.v(TAG, "mdev==null");
            return null;
        }
        startDownName = "L_"+TimeUtils.format(startDownTime,"yyyyMMddHHmmss",false);
        // The requested duration is in device seconds; "_A" marks the post camera and "_S" the
        // small stream.
        String fileNameTem = startDownName +"_"+ pbTime;
        if (mdev.getCurOprDev().isPostCamDev()) {
            fileNameTem+="_A";
        }
        if(isSmallStream) {
            fileNameTem+="_S";
        }
        if(!mdev.getCurOprDev().isSupportMp4()){
            fileNameTem +=LOCK_VIDEO_SUFFIX_FLV;
        }else{
            fileNameTem +=LOCK_VIDEO_SUFFIX_MP4; 
        }
        
        final String defUrl = mdev.getCurOprDev().getPlayBackFileUrl(fileNameTem);
        VLog.v(TAG, "crop down  Url="+defUrl);
        return defUrl;
    }
    
    
    /**
     * Finds the playing file by name and returns it, or the next file if the position is at or
     * past its end. For example, a 60 s file with ratio 1 at 61000 ms gives the next file.
     * Exceptions give null.
     */
    private DevFileInfo getDevFileByName(String name,long playeredTime){
        if(StringUtils.isEmpty(name)) {
            return null;
        }
        List<DevFileInfo> list;
        try{
            list = liveMgr.getDevVideoFiles(mdev.getCurOprDev());
            for (int i = 0; i < list.size(); i++) {
                DevFileInfo item = list.get(i);
                if (item != null && item.name.equalsIgnoreCase(name)) {
                    if((item.endTime-item.startTime)*1000 > playeredTime* item.compressRaito) {
                        return item;
                    }
                    VLog.v(TAG,"try get  next file");
                    i++;
                    if( i < list.size()) {
                        VLog.v(TAG,"get next file");
                        return list.get(i);
                    }
                }
            }
        }catch (Exception e) {
            
        }
        return null;
       
    }
    
    /**
     * Walks files from startFile, summing clip seconds until ALLOW_DOWNMAX is passed. It fills
     * downFiles and compressFileIndex, sets maxDuration, and returns device seconds to request: -1
     * for null or an exception, -2 for an empty list, EORRER_DOWNMIN when too short.
     */
    private long getRealPlaybackDuration(DevFileInfo startFile,long offset, long minPlayDuration, long maxPlayDuration) {
        if(startFile == null) {
            VLog.v(TAG,"startFile == null");
            return -1;
        }
        VLog.v(TAG,"startFile ="+startFile.toString()+",offset="+offset);
        List<DevFileInfo> list = liveMgr.getDevVideoFiles(mdev.getCurOprDev());
        if(list == null || list.isEmpty())  {
            return -2;
        }
       try{
           long offsetTem = (long) (offset*startFile.compressRaito)/1000 ;
           boolean startTime = false;
           long totalPlayDuration = 0;
           DevFileInfo  endFile = null;
           for (int i = 0; i < list.size(); i++) {
               if(!startTime && startFile.equals(list.get(i))) {
                   startTime = true;
                   totalPlayDuration += (long) ((startFile.endTime - startFile.startTime)/startFile.compressRaito 
                                     - offset/1000);
                   downFiles.add(startFile);
                   if(startFile.compressRaito != 1 && compressFileIndex == -1) {
                       compressFileIndex = 0;
                   }
                   VLog.v(TAG,  " start PlayDuration+="+totalPlayDuration+" "+startFile.name);
               }
               if(startTime && !startFile.equals(list.get(i))){
                   if(list.get(i).compressRaito != 1 && compressFileIndex == -1) {
                       compressFileIndex = totalPlayDuration;
                   }
                   totalPlayDuration += (long) ((list.get(i).endTime - list.get(i).startTime)/list.get(i).compressRaito);
                   downFiles.add(list.get(i));
                   VLog.v(TAG,"totalPlayDuration+="+totalPlayDuration+" "+list.get(i).name);
               }
               if(totalPlayDuration > maxPlayDuration ) {
                   endFile = list.get(i);
                   VLog.v(TAG,"has find  the end endFile="+endFile.toString()+",totalPlayDuration="+totalPlayDuration);
                   break;
               }
           }
           if(totalPlayDuration < minPlayDuration) {
               VLog.v(TAG,"totalPlayDuration ="+totalPlayDuration+",minPlayDuration="+minPlayDuration);
               return EORRER_DOWNMIN;
           }
           // The files ran out first, so the clip ends with the last file and maxDuration is the
           // real total.
           if(endFile == null) {
               maxDuration = totalPlayDuration;
               return list.get(list.size()-1).endTime-startFile.startTime-offsetTem;
           }
           maxDuration = maxPlayDuration;
           // For example, contiguous 60 s files from 0, offset 20 s: sums 40, 100, 160, 220, so
           // the end file is 180 to 240 and the result is 240 - 0 - 20 - 40 = 180.
           return endFile.endTime-startFile.startTime-offsetTem - (long)(((float)(totalPlayDuration-maxPlayDuration)) *endFile.compressRaito);
       } catch (Exception e) {
           return -1;
       }
    }
    /**
     * Result of getPlaybackFileUrlBySeek. offset is in ms of clip time into the file.
     */
    static class SearchPlayPoint {
        public String name;
        public String playerUrl;
        public long offset;

        @Override
        public String toString() {
            return "{name:" + name + ",offset:" + offset +" playerUrl="+playerUrl+ "}";
        }
    }

    public enum OperatState {
        hide,
        playback, 
        downing, 
        downed, 
        error, 
        cancel;

        
    }

}
