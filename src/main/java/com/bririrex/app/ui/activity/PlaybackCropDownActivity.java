/*
 * Screen that fetches one recorded video from a connected camera while previewing it, lets the
 * user stop early to keep only the part fetched so far, and then replays, shares, reports or
 * deletes the saved copy. onCreate binds views and listeners before initData looks up the device
 * and file and calls startDownload, which plays the remote URL through mProxyDownListener at once
 * or after the device's other downloads have stopped. The proxy listener writes byte counts into
 * shared fields, and a once-per-second handler tick turns them into progress, speed,
 * elapsed-duration text and stall checks. On finish, onFinishDown moves the temp file on a worker
 * thread, records it in the video table, sets the status to downloaded and posts finishDownload to
 * switch the layout to playback. mCurrentDownloadStatus gates most paths: an error status makes
 * the next handler message close the screen, and teardown restores the device's paused downloads
 * and thumbnail tasks.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistic.model.StatisticConstant.STATISTIC_COUNT_INFO;
import com.bririrex.app.sdk.bz.statistic.model.StatisticCountInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * @ClassName: PlaybackCropDownActivity
 * @Description: 回放剪裁下载页面
 *
 */
public class PlaybackCropDownActivity extends AbsActionbarActivity implements OnClickListener,IDeviceStateListener{

	/**
	 * Restricts mCurrentDownloadStatus to the three constants below; they are compared with == as
	 * separate states, not combined as flags.
	 */
	@IntDef({PLAYBACK_DOWNLOADING, PLAYBACK_ERROR, PLAYBACK_DOWNLOADED})
	private @interface PlaybackDownloadStatus {}
	private static final String	TAG					        = PlaybackCropDownActivity.class.getSimpleName();
	/**
	 * These what-codes share mUiHandler's switch with the player EventHandler codes and the
	 * literal 274 and 515 cases, so each must stay distinct from those.
	 */
	private static final int	MSG_UPDATE_SEEK_PROGRESS	= 64;
	private static final int	MSG_UPDATE_DOWN_VIEWS		= 32;
	private static final int	MSG_CLICKABLE_FINISH_DOWNLOAD	= 16;
	private static final int	MSG_DWON_EX_STOP	        = 128;
	
	/**
	 * Extra keys read by initData; the cover value may be a local path that does not exist, in
	 * which case updatePlaybackVideoCover asks the device for the thumbnail instead.
	 */
	public static final String KEY_VIDEO_COVER_URL	= "key_video_cover_url";
	public static final String KEY_PLAYBACK_NAME	= "key_playback_name";

	/** 当前正在下载 */
	private static final int    PLAYBACK_DOWNLOADING        = 0x02;
	/** 当前文件播放失败 */
	private static final int    PLAYBACK_ERROR              = 0x04;
	/** 当前文件下载完成 */
	private static final int    PLAYBACK_DOWNLOADED         = 0x08;
	
	/**
	 * Created only by stopDownload and dismissed and nulled after the save finishes; the null
	 * check in stopDownload keeps a second press from opening another dialog.
	 */
	private WaitingDialog mWaitingDialog;
	private PlaySurfaceView         mPlaySurfaceView;
	private TextView                mTvDownCurrentTime;
	private TextView                mTvDownTotalTime;
	private TextView                mBtnDownloadCancel;
	private ProgressBar             mDownProgressBar;
	private SeekBar                 mSeekBar;
	private ImageView               mIvDownloadingLight;
	private TextView                mTvDownloadingDuration;
	private TextView                mTvDownloadingSpeed;
	private TextView                mBtnFinishDownload;
	private TextView                mTvDownloadTitle,mTvH265Setting;
	private TextView                mTvDownloadTips;
	private View                    mDownloadedMenuView;
	private TextView                mBtnShareMenu;
	private TextView                mBtnReportMenu;
	private TextView                mBtnDeleteMenu;
	private EventHandler mEventHandler;
	/**
	 * Length in milliseconds of the saved local file; 0 until onFinishDown reads it, and
	 * refreshPlayProgress fills it from the player if still 0 or less.
	 */
	private long mDownloadVideoDuration;
	private DevFileInfo mDevFileInfo;
	private Device mDevice;
	/**
	 * Bytes received so far as reported by the proxy, possibly reduced for some devices;
	 * mDownFileLastLength is its value one tick earlier and mDownFileMaxLength is the total
	 * announced in onStart.
	 */
	private long                mDownFileLength;
	private long                mDownFileLastLength;
	private long                mDownFileMaxLength;
	private int                 mDownCount;
	/**
	 * Whole seconds of video estimated to be fetched, recomputed each tick; it sets the stop point
	 * and the crop file name.
	 */
	private int                 mDownTimeLength;
	/**
	 * Set by the finish button so onFinishDown saves under the crop name; a stall-triggered stop
	 * leaves it false, so that file keeps its device name.
	 */
	private boolean             mIsStopDownload;
	private String                  mDownloadLocalUrl;
	/**
	 * Total length in milliseconds of the remote video, read once from the player; 0 means not yet
	 * known and triggers another read.
	 */
	private long    mDownloadVideoMaxDuration   = 0;
	private String  mPlaybackCoverUrl;                  //视频在手机上的封面缩略图地址
	/**
	 * Last position shown by refreshPlayProgress, used by onResume to restore playback after the
	 * screen was stopped.
	 */
	private long                    mCurrentPlayTime;
	private boolean                 mIsPlaySeekDrag;
	@PlaybackDownloadStatus
	private int     mCurrentDownloadStatus  = PLAYBACK_DOWNLOADING;
	private VImage mAttachImage;
	private boolean                 mIsPause;
	/**
	 * Stall detection uses two counters and two flags; a forced stop happens only when both flags
	 * are set, and isStopDwonExError allows that stop message to be sent once.
	 */
	private int                     downProssExNum          = 0;  // 下载进度连续出现异常的次数
	private boolean                 isDownProssExError      = false;
	private int                     downWifiExNum           = 0;  // 下载速度连续出现异常的次数
	private boolean                 isDownWifiExError       = false;
	private boolean                 isStopDwonExError;
	private View mH265SettingView;
	private HttpServer.ProxyDownListener mProxyDownListener;

	/**
	 * Receives this screen's own messages and, after initListener adds it to EventHandler, player
	 * events too; both run on the main thread.
	 */
	@SuppressLint("HandlerLeak")
    private WeakHandler<PlaybackCropDownActivity> mUiHandler = new WeakHandler<PlaybackCropDownActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			// Background callbacks (onDownError, a failed rename) only set the error status; the
			// next message of any kind, such as the one-second download tick, then closes the
			// screen here.
			if (mCurrentDownloadStatus == PLAYBACK_ERROR){
				PlaybackCropDownActivity.this.finish();
				return;
			}
			switch (msg.what) {
			case MSG_UPDATE_SEEK_PROGRESS:
				refreshPlayProgress();
				break;
			case MSG_UPDATE_DOWN_VIEWS:
				updateDownloadingViews();
				break;
			case MSG_CLICKABLE_FINISH_DOWNLOAD:
				mBtnFinishDownload.setEnabled(true);
				mBtnFinishDownload.setClickable(true);
				mBtnFinishDownload.setBackgroundResource(R.drawable.playback_finish_download_sel);
				break;
			// 播放器事件消息
			case EventHandler.MediaPlayerEndReached:
				// End of playback halts the progress loop and, in downloaded mode, pins the bar at
				// the end; 65,400 ms gives progress 65 and text "01:05".
				mUiHandler.removeMessages(MSG_UPDATE_SEEK_PROGRESS);
				if(mCurrentDownloadStatus == PLAYBACK_DOWNLOADED){
					mSeekBar.setProgress((int) (mDownloadVideoDuration / 1000));
					mTvDownCurrentTime.setText(getSeekTime(mDownloadVideoDuration));
				}
				break;
			case EventHandler.MediaPlayerPlaying:
			case 274:
			    // In downloaded mode each play start restarts the progress loop.
			    if(mCurrentDownloadStatus == PLAYBACK_DOWNLOADED){
	                mUiHandler.sendEmptyMessage(MSG_UPDATE_SEEK_PROGRESS);
			    }
			    
			    //获取播放的最大时长
			    if(mCurrentDownloadStatus != PLAYBACK_DOWNLOADED){
                    // During the download the first playing event records the remote total length;
                    // a later one stops the player when the file is H.265 that this phone can only
                    // decode in software.
                    if(mDownloadVideoMaxDuration == 0){
                        mDownloadVideoMaxDuration = mPlaySurfaceView.getMediaPlayer().getTotalTime();
                    }else{
                        if(isUnSupportPlayH265()){
                            //不支持播放的h265文件，停止播放
                            mPlaySurfaceView.getMediaPlayer().stop();
                        }
                    }
			    }

			    // For code 274 a 515 message follows after 200 ms, which reapplies the cover
			    // image.
			    if(msg.what == 274){
                    mUiHandler.sendEmptyMessageDelayed(515, 200);
			    }
				break;
			case 515:
				updatePlaybackVideoCover(mPlaybackCoverUrl, false);
				break;
			case EventHandler.MediaPlayerPaused:
				// Pausing halts the progress loop only after the download; during it the loop is
				// not running.
				if(mCurrentDownloadStatus == PLAYBACK_DOWNLOADED){
					mUiHandler.removeMessages(MSG_UPDATE_SEEK_PROGRESS);
				}
				break;
			// Posted once by the stall checks; it stops the fetch at the current estimated length
			// just like the finish button, but without setting mIsStopDownload.
			case MSG_DWON_EX_STOP:
			    //下载异常，停止下载
			    stopDownload();
			    break;
			default:
				break;
			}
		}

	};

	/**
	 * Applies the cover only for a non-empty URL and only when forced, when the file is playable
	 * here, or after the download; otherwise it returns with no change.
	 */
	private void updatePlaybackVideoCover(String coverUrl, boolean isForceCover) {
		if (!(!StringUtils.isEmpty(coverUrl) && (isForceCover || !isUnSupportPlayH265()
				|| mCurrentDownloadStatus == PLAYBACK_DOWNLOADED))) {
			return;
		}
		File coverFile = new File(coverUrl);
		String realCoverUrl = coverUrl;
		// A missing local file falls back to the device's HTTP server, using the base name from
		// FileUtils.getFileNameNoEx plus "_T.jpg".
		if (!coverFile.exists()) {
			realCoverUrl = "http://" + mDevice.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/"
					+ FileUtils.getFileNameNoEx(mDevFileInfo.name) + "_T.jpg";
		}
		mPlaySurfaceView.setPlaybackCover(realCoverUrl, isForceCover);
		VLog.v(TAG, "cover path = " + coverUrl + "\nreal path = " + realCoverUrl);
	}

	/**
	 * Callback for the delayed start path: when stopOtherResourceDownloading locks the device's
	 * download manager, playing the remote URL waits until the other downloads report they have
	 * stopped.
	 */
	private DeviceDownloadMgr.OnDownLoadStopLitener mStopOtherDownloadListener = new DeviceDownloadMgr.OnDownLoadStopLitener() {

		@Override
		public void onDownLoadStopComplete() {
		    VLog.v(TAG, "onDownloadStopComplete");
		    // A 100 ms pause before opening the remote file after the other downloads end.
		    VThreadUtil.sleep(100);
		    playVideo(getPlayVideoFile(mDevFileInfo.name), mProxyDownListener);
		}

		@Override
		public void onImageDownLoadStop() {
		    VLog.v(TAG, "onImageDownloadStop");
		}

		@Override
		public void onVideoDownLoadStop() {
		    VLog.v(TAG, "onVideoDownloadStop");
		}
	};
	
	/**
	 * 下载WIFI异常检查(下载速度连续为0)
	 * */
	private void handleDownWifiExError(long downSpeed){
	    // Called once per tick with the bytes gained in that second; ten zero or negative ticks in
	    // a row set the Wi-Fi stall flag, and any positive tick clears the flag and the count.
	    if(downSpeed <=  0){
	        downWifiExNum ++;
	        if(downWifiExNum >= 10){
	            //连续出现10次 下载速度等于0
	            downProssExNum = 0;
	            isDownWifiExError = true;
	            // The stop is requested only if the progress stall flag is already set, so a slow
	            // start alone never ends the download.
	            if(isDownProssExError && !isStopDwonExError){
	                isStopDwonExError = true;
	                mUiHandler.sendEmptyMessage(MSG_DWON_EX_STOP);
	            }
	        }
	    }else{
	        isDownWifiExError = false;
	        downWifiExNum = 0;
        }
	}
	
	/**
	 * 下载进度异常检查(下载进度连续不小于98%)
	 * progress = 下载进度百分比
	 * */
	private void handleDownProssExError(int progress){
	    // Called once per tick with the download percentage; ten ticks in a row at 98 or more set
	    // the progress stall flag and any lower value clears it. For example, sitting at 99% with
	    // no new bytes for ten seconds sets both flags and sends one MSG_DWON_EX_STOP.
	    if(progress >= 98){
	        //下载进度达到98%进行检查
	        downProssExNum ++;
	        if(downProssExNum >= 10){
	            //连续出现10次 下载进度不小于98%
	            downProssExNum = 0;
	            isDownProssExError = true;
	            if(isDownWifiExError && !isStopDwonExError){
	                isStopDwonExError = true;
	                mUiHandler.sendEmptyMessage(MSG_DWON_EX_STOP);
	            }
	        }
	    }else{
	        isDownProssExError = false;
	        downProssExNum = 0;
	    }
	}

	@Override
	public void onBackPressed() {
		// Back goes through cancelDownload so an unsaved download asks for confirmation instead of
		// closing at once.
		cancelDownload();
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		// Opts out of the base activity's camera reconnect hook.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes directly, without the confirmation that back shows.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onFinishDown(final String downUrl, final String localPathStr) {
	    // A missing temp file returns without changing the status, so the download tick keeps
	    // running.
	    if (!new File(localPathStr).exists()){
	        return;
        }
	    AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO_END));
	    // Renaming, probing and database work run on a worker thread; only the dialog dismissal
	    // and the view switch are posted back to the main thread.
	    new Thread(new VRunnable("onFinishDown---save"){
            
            @Override
            public void vrun() {
                try {
                    String localUrl = FileUtils.getFileName(downUrl);
                    // A user stop renames the file to the crop name built from the fetched
                    // seconds; the flag is then cleared so a later save uses the plain name.
                    if(mIsStopDownload)
                        localUrl = getCropVideoTargetName(downUrl, mDownTimeLength);
                    mIsStopDownload = false;
                    VVideo vVideo = new VVideo(localUrl, mDevice);
                    File destCameraVideoFile = new File(vVideo.localUrl);
                    // The temp file is moved rather than copied; a failed move is retried three
                    // times 200 ms apart, four attempts in total.
                    boolean isCopySuccess = new File(localPathStr).renameTo(destCameraVideoFile);
                    for (int i = 0; i < 3 && !isCopySuccess; i++) {
                        VThreadUtil.sleep(200);
                        isCopySuccess = new File(localPathStr).renameTo(destCameraVideoFile);
                    }
                    if(isCopySuccess) {
                        // The duration is read from the saved file itself, since a stopped fetch
                        // is shorter than the device's recording.
                        mDownloadVideoDuration = VideoOperateService.getVideoDuration(vVideo.localUrl);
                        vVideo.isDownFinish = true;
                        vVideo.duration = mDownloadVideoDuration;
                        mDownloadLocalUrl = vVideo.localUrl;
                        // The status changes here, before finishDownload runs, so the handler and
                        // later onFinish calls already see the downloaded state.
                        mCurrentDownloadStatus = PLAYBACK_DOWNLOADED;
                        // Inserts a row for a new path and updates the existing row when the same
                        // local path was saved before.
                        if (AppLib.getInstance().localResMgr.videoDao.queryByFilePath(vVideo.localUrl) == null){
                            AppLib.getInstance().localResMgr.videoDao.insert(vVideo);
                        }else{
                            AppLib.getInstance().localResMgr.videoDao.updateByLocalUrl(vVideo);
                        }
                        AppLib.getInstance().localResMgr.videoDao.scanFileByPath(new String[]{vVideo.localUrl});
                        AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, mDevice);
                        AppLib.getInstance().globalHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                                    mWaitingDialog.dismiss();
                                    mWaitingDialog = null;
                                }
                                finishDownload();
                            }
                        });
                        VLog.v(TAG, "download local url = " + mDownloadLocalUrl);
                    }else{
                        VLog.v(TAG, "file copy failed");
                        // A failed move leaves the error status, so the next handler message
                        // closes the screen.
                        mCurrentDownloadStatus = PLAYBACK_ERROR;
                        VToast.makeLong(R.string.play_live_crop_down_video_error);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
	    }).start();
	}

	private boolean isUnSupportPlayH265() {
		// True when the name marks the file as H.265 and the phone only has software decoding;
		// such files are fetched without live preview and get a different cover, title and
		// settings entry.
		return SportUtils.isH265VideoFile(mDevFileInfo.name)
				&& PhoneMgr.supportHardDecode == PhoneMgr.SF_DECODE;
	}

	private void initPlayProgress() {
		// The bar works in whole seconds; 83,700 ms gives max 83 and total text "01:23".
		mSeekBar.setMax((int) (mDownloadVideoDuration / 1000));
		mSeekBar.setProgress(0);
		mTvDownCurrentTime.setText(getSeekTime(0));
		mTvDownTotalTime.setText(getSeekTime(mDownloadVideoDuration));
	}

	private void sharePlaybackVideo() {
		AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_EDIT_SHARE_NUM));
		// Playback stops before the share sheet opens; the file URI is built by VVideo.makeFileUrl
		// from the local path.
		mPlaySurfaceView.stop();
		ShareUtils.getInstance().showShare(this, false, "",
                Uri.parse(VVideo.makeFileUrl(mDownloadLocalUrl)),
						mDownloadVideoDuration, ShareUtils.SHARE_TYPE_VIDEO);
	}

	/** 刷新视频播放进度
	 */
	private void refreshPlayProgress() {
		// Self-repeating 500 ms loop; removing pending copies first keeps only one loop alive
		// however often it is started.
		mUiHandler.removeMessages(MSG_UPDATE_SEEK_PROGRESS);
		AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
		long totalDuration = mDownloadVideoDuration;
		// If the saved duration is unknown the player's total is used and written back, so later
		// ticks skip this.
		if (totalDuration <= 0) {
			mDownloadVideoDuration = totalDuration = mediaPlayer.getTotalTime();
			mSeekBar.setMax((int) (totalDuration / 1000));
			mTvDownTotalTime.setText(getSeekTime(mDownloadVideoDuration));
		}
        long currentPlayTime = mediaPlayer.getCurTime();
        // The position is clamped to the total so the bar and label never pass the end.
        currentPlayTime = currentPlayTime < totalDuration ? currentPlayTime : totalDuration;
        mCurrentPlayTime = currentPlayTime;
        mSeekBar.setProgress((int) (currentPlayTime / 1000));
        mTvDownCurrentTime.setText(getSeekTime(currentPlayTime));
		// While the user drags the bar the loop stops re-posting; onStopTrackingTouch restarts it.
		if(!mIsPlaySeekDrag)
		    mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_PROGRESS, 500);
	}
	
	/**
	 * 回放删除按键
	 */
	private void removePlaybackVideo() {
		final String filePath = mDownloadLocalUrl.replace("file://", "");
		final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this, getString(R.string.delete_video_confirm));
		confirmDlg.isBackCancel = true;
		confirmDlg.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				confirmDlg.dismiss();
				mPlaySurfaceView.stop();
				// Share and report are disabled while the delete runs and re-enabled only if it
				// fails; success closes the screen.
				mBtnShareMenu.setClickable(false);
				mBtnReportMenu.setClickable(false);
				boolean isDeleteSuccess = AppLib.getInstance().localResMgr.delteVideoFileByPath(filePath);
				if (isDeleteSuccess){
				    VToast.makeShort(R.string.album_msg_all_file_deleted);
				    AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, mDevice);
				    finish();
				}else{
				    mBtnShareMenu.setClickable(true);
				    mBtnReportMenu.setClickable(true);
				    VToast.makeShort(R.string.comm_file_del_failed);
				}
			}
		});
		confirmDlg.show();
    }
	
	/**
	 * 回放举报按键
	 */
	private void reportPlaybackVideo() {
		// Videos under 5 seconds and thumbnail-stream videos are refused before the login check.
		if(mDownloadVideoDuration < 5 * 1000){
			VToast.makeShort(R.string.share_video_time_too_short);
			return;
		}
        
        if (VVideo.isThumbVideo(mDownloadLocalUrl)) {
            VToast.makeLong(R.string.report_select_video_is_smallstream);
            return;
        }
		mPlaySurfaceView.stop();
		ShareUtils.checkShareEnable(this,new ServerUiUtils.OnLogonCallback() {
			@Override
			public void onLogon(boolean ret) {
				exposureAction();
			}
		});

	}

	private void exposureAction() {
		String localUrl = mDownloadLocalUrl.replace("file://", "");
		// Videos longer than 20 seconds go to the crop screen as one-element path and duration
		// arrays; shorter ones go straight to the report editor.
		if(mDownloadVideoDuration > 20000){
		    String[] paths = new String[1];
		    long[] durations = new long[1];
		    paths[0] = localUrl;
		    durations[0] = mDownloadVideoDuration;
		    Intent intent = new Intent(this, ShareVideoCropActivity.class);
		    intent.putExtra("all_res_list", paths);
		    intent.putExtra("all_duration_list", durations);
		    intent.putExtra("is_from_SharingExposureSelectActivity", true);
		    startActivity(intent);
		}else{
			mAttachImage = AppLib.getInstance().localResMgr.imageDao.queryByAttachVideoPath(localUrl, true);
			// An attached photo is used only when its download finished; otherwise image 1 is
			// taken from the video.
			if(mAttachImage == null || !mAttachImage.isDownFinish){
				mAttachImage = null;
			}
		    SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
		        String resolution = null;
		        @Override
		        protected Integer doInBackground(Object... params) {
		            int ret = 0;
		            try {
		                resolution = VideoOperateService.getVideoResolution(mDownloadLocalUrl, "1920x1080");
		                if (mAttachImage != null){
		                	// GPS data is read from the photo before the copy and written onto the
		                	// copied file.
		                	JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(mAttachImage.localUrl);
		                	FileUtils.copyFile(mAttachImage.localUrl, ReportEditActivity.TRAFFIC_IMAGE_PATH1, true);
		                	MapUtils.writeGpsInfoToJpeg(VApplication.getContext(), ReportEditActivity.TRAFFIC_IMAGE_PATH1, gpsInfo);
		                }
		                else
		                	ret = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl,
		                        ReportEditActivity.TRAFFIC_IMAGE_PATH1, resolution, 5.0f);
		                AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG1_UPDATE, null);
		                ret = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl,
		                        ReportEditActivity.TRAFFIC_IMAGE_PATH2, resolution, 2.0f);
		                AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG2_UPDATE, null);
		                ret = VideoOperateService.extractImgFromVideo(mDownloadLocalUrl,
		                        ReportEditActivity.TRAFFIC_IMAGE_PATH3, resolution, 8.0f);
		                AppLib.getInstance().videoMgr.notifyMessage(GlobalMsgID.REPORT_IMG3_UPDATE, null);
		            } catch (Exception e) {
		                VLog.e(TAG, e);
		            }
		            return ret;
		        }
				@Override
				protected void onPostExecute(Integer result) {
					super.onPostExecute(result);
				}
		    });
		    // The editor opens right away without waiting for the task, so the images may still be
		    // in progress when it starts.
		    startEditPage();
		}
    }

	/**
	 *  开始举报编辑页面
	 */
	private void startEditPage() {
		// Passes the video's path, duration and resolution, with "1920x1080" as the second
		// argument to getVideoResolution, plus the three fixed report image paths.
		String resolution = VideoOperateService.getVideoResolution(mDownloadLocalUrl, "1920x1080");
		Intent intent = new Intent(PlaybackCropDownActivity.this,
				ReportEditActivity.class);
		intent.putExtra("extra_src_video_path", mDownloadLocalUrl);
		intent.putExtra("extra_video_duration", mDownloadVideoDuration);
		intent.putExtra("extra_video_resolution", resolution);
        // 举报用到
		intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
        intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
        intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
		startActivity(intent);
	}

	private void initData() {
		// The device is found by the uuid and bssid extras; a missing device, a disconnected
		// device or a file absent from the device list each close the screen before anything
		// starts.
		String uuid = getIntent().getStringExtra("extra_uuid");
	    String bssid = getIntent().getStringExtra("extra_bssid");
		String playbackFileName = getIntent().getStringExtra(KEY_PLAYBACK_NAME);
		mPlaybackCoverUrl = getIntent().getStringExtra(KEY_VIDEO_COVER_URL);
		mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
		VLog.v(TAG, "device uuid = " + uuid + ", bssid = " + bssid);
		if(mDevice == null){
			VLog.v(TAG, "device is null");
			finish();
			return;
		} else if (!mDevice.isConnected){
			VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet),mDevice.getName()));
			finish();
			return;
		}
		mDevFileInfo = getDevFileByName(playbackFileName);
		if(mDevFileInfo == null){
			VLog.v(TAG, "playback file is null");
			finish();
			return;
		}
		File cameraVideoFile = new File(StorageMgr.getTrunkPath(mDevice, 1) + playbackFileName);
		// A local file under 1000 bytes with the same name in the trunk path is deleted before the
		// new download.
		if (cameraVideoFile.exists() && cameraVideoFile.length() < 1000) {
			VLog.v(TAG, "the crop video file length small " + cameraVideoFile.length() + ", delete file = " + cameraVideoFile.delete());
		}
		if(isUnSupportPlayH265()) {
			mPlaySurfaceView.setCacheWaitLayout(false);
			mTvDownloadTitle.setText(getString(R.string.playback_crop_down_title));
		}
		// The finish button stays disabled until updateFinishButtonEnable sees at least 5 fetched
		// seconds.
		mBtnFinishDownload.setEnabled(false);
		mBtnFinishDownload.setClickable(false);
		mPlaySurfaceView.setHwDecodeMode(true);
        mPlaySurfaceView.setPlayLoop(false);
		startDownload();
	}

	private String getPlayVideoFile(@NonNull String devFileName) {
		// Builds the device URL for the file through the device model.
		return mDevice.getPlayBackFileUrl(devFileName);
	}

	private DevFileInfo getDevFileByName(@NonNull String devFileName) {
		// Linear search by exact name; a null or empty list or no match gives null.
		List<DevFileInfo> devFileInfoList = AppLib.getInstance().liveMgr.getDevVideoFiles(mDevice);
		if(devFileInfoList != null && !devFileInfoList.isEmpty()){
			for(DevFileInfo fileInfo : devFileInfoList){
				if(fileInfo.name.equals(devFileName)){
					return fileInfo;
				}
			}
		}
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	private String getSeekTime(long mSecond) {
		// Formats as mm:ss with minutes taken modulo 60, so hours are dropped: 3,725,000 ms is
		// 3725 s, giving 5 seconds and 62 minutes, shown as "02:05".
		mSecond = Math.abs(mSecond);
		long seconds = mSecond / 1000;
		int ss = (int) (seconds % 60);
		seconds = seconds / 60;
		int mm = (int) (seconds % 60);
		return String.format("%02d:%02d", mm, ss);
	}

	private void finishDownload() {
		// Stops the finish-button and download-tick messages and schedules the progress loop one
		// second later.
		mUiHandler.removeMessages(MSG_CLICKABLE_FINISH_DOWNLOAD);
		mUiHandler.removeMessages(MSG_UPDATE_DOWN_VIEWS);
	    mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_PROGRESS, 1000);
		mIvDownloadingLight.setVisibility(View.GONE);
		mTvDownloadingDuration.setVisibility(View.GONE);
		mTvDownloadingSpeed.setVisibility(View.GONE);
		mBtnFinishDownload.setVisibility(View.GONE);
		mTvDownloadTips.setVisibility(View.GONE);
		mDownProgressBar.setVisibility(View.GONE);
		mSeekBar.setVisibility(View.VISIBLE);
		mDownloadedMenuView.setVisibility(View.VISIBLE);
		initPlayProgress();
		updateTitle();
		mBtnDownloadCancel.setText(getString(R.string.comm_close));
		updatePlaybackVideoCover(mPlaybackCoverUrl, false);
		// Replays the saved local file with no download listener.
		playVideo(mDownloadLocalUrl, null);
	}

	private void playVideo(String url, HttpServer.ProxyDownListener downListener) {
		playVideo(url, 0, downListener);
	}

	private void playVideo(String url, long startTime, HttpServer.ProxyDownListener downListener) {
        // Software-only H.265 is only fetched (no preview, pausing disabled) while downloading;
        // everything else plays with pausing enabled from the given start time.
        if(isUnSupportPlayH265() 
			&& mCurrentDownloadStatus == PLAYBACK_DOWNLOADING){
        	mPlaySurfaceView.setSupportPause(false);
			mPlaySurfaceView.downVideo(url, downListener);
        }else{
        	mPlaySurfaceView.setSupportPause(true);
			mPlaySurfaceView.playVideo(url, startTime, downListener);
        }
	}

	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			VLog.v(TAG, "onStopTrackingTouch");
			mIsPlaySeekDrag = false;
			AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
			if (mediaPlayer != null) {
				// Bar progress is in seconds and seekTo takes milliseconds; a paused player is
				// resumed and the progress loop restarted.
				mediaPlayer.seekTo(seekBar.getProgress() * 1000);
				if(!mediaPlayer.isPlaying()){
				    mediaPlayer.play();
				}
				mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_PROGRESS, 500);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			VLog.v(TAG, "onStartTrackingTouch");
			mIsPlaySeekDrag = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	private void initViews() {
		mBtnDownloadCancel = (TextView) findViewById(R.id.btn_download_cancel);
		mTvDownloadTitle = (TextView) findViewById(R.id.tv_download_title);
		mH265SettingView = findViewById(R.id.ll_h265_setting);
		mTvH265Setting = (TextView) findViewById(R.id.tv_h265_setting);
		mPlaySurfaceView = (PlaySurfaceView) findViewById(R.id.play_surface_view);
		mTvDownCurrentTime = (TextView) findViewById(R.id.tv_down_current_time);
		mDownProgressBar = (ProgressBar) findViewById(R.id.down_progress);
		mSeekBar = (SeekBar) findViewById(R.id.time_seek_bar);
		mTvDownTotalTime = (TextView) findViewById(R.id.tv_down_total_time);
		mIvDownloadingLight = (ImageView) findViewById(R.id.iv_downloading_light);
		mTvDownloadingDuration = (TextView) findViewById(R.id.tv_down_progress);
		mTvDownloadingSpeed = (TextView) findViewById(R.id.tv_down_speed);
		mBtnFinishDownload = (TextView) findViewById(R.id.btn_finish_download);
		mTvDownloadTips = (TextView) findViewById(R.id.tv_finish_down_tips);
		mDownloadedMenuView = findViewById(R.id.ll_downloaded_menu);
		mBtnShareMenu = (TextView) findViewById(R.id.btn_share_menu);
		mBtnReportMenu = (TextView) findViewById(R.id.btn_report_menu);
		mBtnDeleteMenu = (TextView) findViewById(R.id.btn_delete_menu);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Sizes the video to the screen's short side at 16:9; a 1080-pixel short side gives 1080 *
		// 9 / 16 = 607 pixels high.
		int shortSide = metrics.widthPixels > metrics.heightPixels ? metrics.heightPixels
				: metrics.widthPixels;
		int layoutHeight = shortSide * 9 / 16;
		LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) mPlaySurfaceView
				.getLayoutParams();
		videoLayoutParams.height = layoutHeight;
		videoLayoutParams.width = shortSide;
		videoLayoutParams.gravity = Gravity.CENTER;
		mPlaySurfaceView.setLayoutParams(videoLayoutParams);
		DisplayUtils.keepScreenOn(this, true);
		// The report button is hidden unless sharing is supported by config and the build is not
		// the abroad version.
		if (!GlobalConfig.isSupportShareBeltetixSquare() || GlobalConfig.isBelteTixAbroadVersion) {
			mBtnReportMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before initData, because startDownload plays through mProxyDownListener and posts
	 * to mUiHandler; every registration here is undone in destroyResource or onDestroy.
	 */
	private void initListener() {
		mTvH265Setting.setOnClickListener(this);
		mBtnDownloadCancel.setOnClickListener(this);
		mBtnFinishDownload.setOnClickListener(this);
		mBtnShareMenu.setOnClickListener(this);
		mBtnReportMenu.setOnClickListener(this);
		mBtnDeleteMenu.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		mEventHandler = EventHandler.getInstance();
		mEventHandler.addHandler(mUiHandler);
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
		AppLib.getInstance().liveMgr.register(GlobalMsgID.H265_SETTING_CHANGED, this);
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, homeFilter);
		mProxyDownListener = new HttpServer.ProxyDownListener() {

			@Override
			public void onStart(String url, long size) {
			    VLog.v(TAG, "onStart = " + size + " " + url);
			    // The announced total size; progress, duration and the finish button all divide by
			    // it.
			    mDownFileMaxLength = size;
			}
			
			@Override
			public void onDownloadProgressChanged(String url, long size) {
	            mDownFileLength = size;
	            // For devices where VerConstant.isLiteOsPlatform is true, the first 5 MiB are
	            // reported as 0 and larger values below the total are reduced by 5,242,880 bytes:
	            // 8 MiB received of 20 MiB shows as 3 MiB.
	            if(mDevice !=null && VerConstant.isLiteOsPlatform(mDevice)){
	                if (mDownFileLength <= 5 * 1024 * 1024){
	                    mDownFileLength = 0;
	                }
	                if (mDownFileLength < mDownFileMaxLength && mDownFileLength > 5 * 1024 * 1024){
	                    mDownFileLength -= 5 * 1024 * 1024;
	                }
	            }
	            // A size past the announced total is capped at the total; the file counts as
	            // downloaded only once onFinish has saved it.
	            if (mDownFileLength > mDownFileMaxLength){
	                mDownFileLength = mDownFileMaxLength;
	            }
			}

			@Override
			public void onFinish(String url, String tempFilePath, boolean stopThumb) {
			    VLog.v(TAG, "onFinish = " + url);
			    // The save runs only while the status is still downloading, so an error or a cancel
			    // confirmation skips it.
			    if (mCurrentDownloadStatus == PLAYBACK_DOWNLOADING) {
			        onFinishDown(url, tempFilePath);
	            }
			}

			@Override
			public void onCanceled(String url) {
			    
			}

			@Override
			public void onDownError(String errorInfo) {
			    // Only the status and a toast change here; the handler closes the screen on its
			    // next message.
			    VLog.v(TAG, "onDownError = " + errorInfo);
			    mCurrentDownloadStatus = PLAYBACK_ERROR;
			    VToast.makeLong(R.string.play_live_crop_down_video_error);
			}
		};
	}
	
	/**
	 * 截短下载视频 文件尾
	 * */
	public static String getCropVideoTargetName(String videoName, long timeLength){
	    VLog.v(TAG, "getCropVideoTargetName input:" + videoName);
	    String fName = FileUtils.getFileName(videoName);
	    boolean isH265 = SportUtils.isH265VideoFile(fName);
	    if(isH265) fName = SportUtils.removeH265VideoName(fName);
	    
	    String urlName = FileUtils.getUrlFileName(fName);
	    int findEnd = urlName.lastIndexOf("_");
	    if(findEnd == -1)
	        return FileUtils.getFileName(videoName);

	    String time = urlName.substring(findEnd + 1);
	    // A non-numeric last field is dropped and the search moves one field left. For example, if
	    // urlName is "REC_0042_A", "A" is dropped, "0042" is the numeric field, and with
	    // timeLength 12 the result is "REC_12.ext".
	    if(!StringUtils.isNumbers(time)){
	        urlName = urlName.substring(0, findEnd);
	    }
	    
	    
	    findEnd = urlName.lastIndexOf("_");
	    if(findEnd == -1)
	        return FileUtils.getFileName(videoName);

	    String coud = urlName.substring(findEnd + 1);
	    urlName = urlName.substring(0, findEnd);
	    if(!StringUtils.isNumbers(coud)) 
	        return FileUtils.getFileName(videoName);
	    
	    if(isH265) urlName += "_" + timeLength + "_H" + "." + FileUtils.getFileExtension(videoName);
	    else urlName += "_" + timeLength + "." + FileUtils.getFileExtension(videoName);
	    return urlName;
	}

	private void startDownload() {
		// Too little free storage shows a hint and returns without fetching or starting the tick.
		boolean isAllowDown = AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload();
		if (!isAllowDown) {
			VToast.makeShort(R.string.play_live_file_exit_down_storage_doorsill_hint);
			return;
		}
	    AppLib.getInstance().statisticMgr.addStatisticEvent(
	            new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO_START));
		// When other downloads must be stopped first, playing waits for
		// mStopOtherDownloadListener; otherwise it starts now. The download tick starts in both
		// cases.
		boolean isStopOtherDwon = stopOtherResourceDownloading(mStopOtherDownloadListener, true);
		if(!isStopOtherDwon){
			playVideo(getPlayVideoFile(mDevFileInfo.name), mProxyDownListener);
		}
		mUiHandler.sendEmptyMessage(MSG_UPDATE_DOWN_VIEWS);
	}

	private void staticVideoLength(long downTimeLength) {
		// Buckets the length in 30-second steps up to 300 seconds; 30 or less and anything above
		// 300 both fall to DURING_1, and 95 gives DURING_4.
		VLog.v(TAG, "staticVideoLength downTimeLenth = " + downTimeLength);
		STATISTIC_COUNT_INFO info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_1;
		if (downTimeLength > 30 && downTimeLength <= 60) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_2;
		} else if (downTimeLength > 60 && downTimeLength <= 90) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_3;
		} else if (downTimeLength > 90 && downTimeLength <= 120) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_4;
		} else if (downTimeLength > 120 && downTimeLength <= 150) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_5;
		} else if (downTimeLength > 150 && downTimeLength <= 180) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_6;
		} else if (downTimeLength > 180 && downTimeLength <= 210) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_7;
		} else if (downTimeLength > 210 && downTimeLength <= 240) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_8;
		} else if (downTimeLength > 240 && downTimeLength <= 270) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_9;
		} else if (downTimeLength > 270 && downTimeLength <= 300) {
			info = STATISTIC_COUNT_INFO.MAIN_FUNCTION_VIDEO_DOWNLOAD_DURING_10;
		}
		AppLib.getInstance().statisticMgr.addStatisticEvent(new StatisticCountInfo(info));
	}

	private boolean stopOtherResourceDownloading(DeviceDownloadMgr.OnDownLoadStopLitener listener, boolean isStopLocalDownThumb) {
		// Returns true only when a device download manager was locked with the listener, which
		// then starts playback; false means the caller must start it.
		if(mDevice == null || mDevice.getCurConnectDev() == null)
			return false;
		
		// The super download switch is set on its own thread so the device call does not block the
		// main thread.
		new VRunnable("setSuperDownloadEnable") {
            @Override
            public void vrun() {
                AppLib.getInstance().devMgr.setSuperDownloadEnable(mDevice.getCurConnectDev(), true);
            }
		}.start();
		
		if (isStopLocalDownThumb) {
			PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev());
			if (playbackMgr != null) {
			    playbackMgr.stopDownloadThumbTask();
			}
			// For hardware-associated pairs the partner's thumbnail task is stopped too: the
			// device itself when the operated unit is the rear camera, otherwise the slave.
			if(mDevice.isAssociateByHard()){
			    playbackMgr = mDevice.getCurOprDev().isPostCamDev()?AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice):AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
			    if(playbackMgr != null){
			        playbackMgr.stopDownloadThumbTask();
			    }
			}
		}
		
		// The global download manager is stopped only for devices that are not associated.
		if (!mDevice.isAssociated()) {
			AppLib.getInstance().localResMgr.downMgr.stop(null);
		}
		
		DeviceDownloadMgr downloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
		if(downloadMgr != null){
			downloadMgr.onStartDownLoadLockVideo(listener);
			if(mDevice.isAssociateByHard()){
			    downloadMgr = mDevice.getCurOprDev().isPostCamDev()?AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice):AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
			    if (downloadMgr != null){
			        // The partner's manager is locked with a null listener, so only the primary
			        // manager's callback starts playback.
			        downloadMgr.onStartDownLoadLockVideo(null);
			    }
			}
			return true;
		}
		
		return false;
	}

	private void stopDownload() {
		if(mWaitingDialog == null){
		    mWaitingDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.play_live_save_crop_video));
			// The save dialog opens once; the saved file then arrives through the proxy's
			// onFinish.
			mWaitingDialog.show(60);
		}
		try {
            AppLib.getInstance().statisticMgr.addStatisticEvent(
                    new StatisticCountInfo(STATISTIC_COUNT_INFO.MAIN_FUNCTION_DOWNLOAD_VIDEO_END));
			// The stop point is in milliseconds: 37 fetched seconds become 37,000.
			mPlaySurfaceView.stopDownFile(mDownTimeLength * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_crop_down);
		// Views first, then listeners, then data, since initData uses both.
		initViews();
		initListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateTitle();
		// Only a return after onStop in downloaded mode replays, resuming from the position saved
		// by the progress loop and restarting it.
		if (mIsPause && mCurrentDownloadStatus == PLAYBACK_DOWNLOADED) {
	        VLog.v(TAG, "on Resume current play time = " + mCurrentPlayTime);
			mIsPause = false;
			String url = mPlaySurfaceView.getPlayingUrl();
			AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
			if(mediaPlayer != null && !StringUtils.isEmpty(url)) {
                mediaPlayer.seekToPause(url, 2, mCurrentPlayTime);
			}
			HttpServer.ProxyDownListener downListener = mPlaySurfaceView.getProxyDownListener();
			playVideo(url, mCurrentPlayTime, downListener);
			mUiHandler.sendEmptyMessage(MSG_UPDATE_SEEK_PROGRESS);
		}
	}
	
	private void updateTitle(){
	    // After the download the cache wait layout and pausing are enabled and the downloading
	    // title is hidden.
	    if (mCurrentDownloadStatus == PLAYBACK_DOWNLOADED) {
	        mPlaySurfaceView.setCacheWaitLayout(true);
	        mPlaySurfaceView.setSupportPause(true);
            mTvDownloadTitle.setVisibility(View.GONE);
        }
	    
	    // 判断是否显示H.265 设置入口
	    if (isUnSupportPlayH265() && mDevice.params.video_codec != 1 && mCurrentDownloadStatus == PLAYBACK_DOWNLOADED) {
               mH265SettingView.setVisibility(View.GONE);
        }else if(isUnSupportPlayH265() && mDevice.params.video_codec == 1 && mCurrentDownloadStatus == PLAYBACK_DOWNLOADED){
               mH265SettingView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the screen as stopped so onResume knows to replay; a finishing screen releases its
		// resources here, before onDestroy.
		mIsPause = true;
		VLog.v(TAG, "on Stop save current play time = " + mCurrentPlayTime);
		if(isFinishing()){
		    destroyResource();
		}
	}

	private void destroyResource() {
		AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
		AppLib.getInstance().liveMgr.unRegister(GlobalMsgID.H265_SETTING_CHANGED, this);
        // The handler reference is nulled after removal, so a second call from onDestroy skips
        // this step.
        if(mEventHandler != null){
            mEventHandler.removeHandler(mUiHandler);
            mEventHandler = null;
        }
        if(mPlaySurfaceView != null){
            mPlaySurfaceView.destory();
        }
        if(mUiHandler != null){
            mUiHandler.destroy();
        }
		// 恢复文件下载
		restoreOtherResourceDownloading();
	}
	
	private void restoreOtherResourceDownloading(){
	    if(mDevice == null || mDevice.getCurOprDev() == null)
	        return;
	    
	    // Turns the super download switch off on its own thread, the reverse of the start path.
	    new VRunnable("setSuperDownloadEnable") {
	        @Override
	        public void vrun() {
	            AppLib.getInstance().devMgr.setSuperDownloadEnable(mDevice.getCurOprDev(), false);
	        }
	    }.start();
	    
	    DeviceDownloadMgr downloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
	    if (downloadMgr != null) {
	        // Drops this screen's stop listener before unlocking.
	        downloadMgr.cancelDownLoadStopLitener();
	    }
	    
	    //重新开启下载
	    if(mDevice.getCurOprDev().isAutoDown && downloadMgr != null) {
            downloadMgr.onStopDownLoadingLockVideo();
            if(mDevice.isAssociateByHard()){
                downloadMgr = mDevice.getCurOprDev().isPostCamDev()?AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice):AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
                if (downloadMgr != null){
                    downloadMgr.onStopDownLoadingLockVideo();
                }
            }else{
                VLog.i(TAG, "deviceDownloadMgr==null restart all");
                try {
                    AppLib.getInstance().localResMgr.downMgr.start(null);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
	    }
	    
	    //启动预览图下载
	    PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurOprDev());
	    if(playbackMgr != null){
	        playbackMgr.startDownloadThumbTask(mDevice.getCurOprDev());
	    }
	    
	    if(mDevice.isAssociateByHard()){
	        playbackMgr = mDevice.getCurOprDev().isPostCamDev()?AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice):AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
            if(playbackMgr != null){
                playbackMgr.startDownloadThumbTask(mDevice.getCurOprDev().isPostCamDev()?mDevice:mDevice.getSlaveDev());
            }
        }
	}

	@Override
	public boolean msgArrival(int what, Object data) {
		if (what == GlobalMsgID.H265_SETTING_CHANGED) {
			VLog.v(TAG, "receive notify h265 setting = " + data);
			// Stores the new codec value from the settings screen; the next updateTitle uses it to
			// show or hide the H.265 entry.
			mDevice.params.video_codec = (Integer) data;
		}
		return false;
	}

	@Override
	public void connected(Device dev) {

	}

	@Override
	public void disconnected(Device dev) {
		// A disconnect closes the screen only while the file is not yet saved and only for this
		// device, matched by uuid ignoring case.
		if (mCurrentDownloadStatus != PLAYBACK_DOWNLOADED && !isFinishing() && mDevice != null){
			if (dev.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
				VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet),dev.getName()));
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		destroyResource();
		unregisterReceiver(homeReceiver);
		super.onDestroy();
	}
	
	private void cancelDownload(){
	    // A file already in the video table closes at once; otherwise a confirmation appears.
	    if(AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mDownloadLocalUrl) != null){
	        finish();
	        return;
	    }
	    final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(this, getString(R.string.play_live_file_exit_down));
        confirmDlg.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting the downloaded status on confirm also keeps the disconnect and home-key
                // handlers from treating the screen as mid-download.
                mCurrentDownloadStatus = PLAYBACK_DOWNLOADED;
                confirmDlg.dismiss();
                finish();
            }
        });
        confirmDlg.isBackCancel = true;
        confirmDlg.show();
	}
	
	final private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Home during a download closes the screen; after the download it stops playback
                // and the progress loop, and onResume replays later.
                if (reason != null && reason.equals("homekey")) {
                	Log.v(TAG, "homeReceiver on down ok");
                	if (mCurrentDownloadStatus != PLAYBACK_DOWNLOADED){
                		finish();
                	}else{
						if(mPlaySurfaceView != null){
							mPlaySurfaceView.stop();
							mUiHandler.removeMessages(MSG_UPDATE_SEEK_PROGRESS);
						}
                	}
                }
            }
        }
    };
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_download_cancel:
				cancelDownload();
				break;
			case R.id.btn_finish_download:
				// The flag must be set before stopDownload so the saved file gets the crop name.
				mIsStopDownload = true;
				stopDownload();
				break;
			case R.id.btn_share_menu:
				sharePlaybackVideo();
				break;
			case R.id.btn_report_menu:
				reportPlaybackVideo();
				break;
			case R.id.btn_delete_menu:
				removePlaybackVideo();
				break;
			case R.id.tv_h265_setting:
				// Opens device settings at the H.265 option with the same uuid and bssid extras
				// that initData reads.
				final Intent intent = new Intent(PlaybackCropDownActivity.this, DeviceSettingActivity.class);
				intent.putExtra("key_setting_h265", true);
				intent.putExtra("key_is_from_camera", true);
				intent.putExtra("extra_uuid", mDevice.devUuid);
				intent.putExtra("extra_bssid", mDevice.bssid);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	private void updateDownloadingViews() {
		// One-second self-rescheduling tick, ended by finishDownload; mDownFileLastLength is
		// updated last so the speed and stall checks each see one second's gain.
		mUiHandler.removeMessages(MSG_UPDATE_DOWN_VIEWS);
		mUiHandler.sendEmptyMessageDelayed(MSG_UPDATE_DOWN_VIEWS, 1000);
		updateDownloadingProgress();
		updateDownloadingDuration();
		updateDownloadingSpeed();
		updateDownloadingTime();
		updateDownloadingLight();
		updateFinishButtonEnable();
		mDownFileLastLength = mDownFileLength;
	}

	private void updateDownloadingProgress() {
		AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
		// The secondary bar shows the download percentage and the primary one the playback
		// percentage; 15 MB of 60 MB gives 25.
		float downPro = (float) mDownFileLength / mDownFileMaxLength;
		long pTime = mediaPlayer.getCurTime();
		long tTime = mediaPlayer.getTotalTime();
		int downProgress = (int) (downPro * 100);
		int playProgress = (int) (((float) pTime/ (float) tTime) * 100);
		mDownProgressBar.setSecondaryProgress(downProgress);
		mDownProgressBar.setProgress(playProgress);
		VLog.v(TAG, "download progress = " + downProgress 
				+ ", current play progress = " + playProgress);
		
		// 下载进度异常检查
		handleDownProssExError(downProgress);
	}

	private void updateDownloadingDuration() {
		if (mDownloadVideoMaxDuration == 0){
			mDownloadVideoMaxDuration = mPlaySurfaceView.getMediaPlayer().getTotalTime();
		}
		// Estimates fetched seconds as the byte fraction times the remote length: 30 MB of 120 MB
		// of a 240,000 ms video gives 60 seconds, shown as "01:00".
		mDownTimeLength = (int) ((float) (mDownFileLength)
				/ (float) mDownFileMaxLength * mDownloadVideoMaxDuration / 1000);
		String time = getSeekTime(mDownTimeLength * 1000);
		mTvDownloadingDuration.setText(MessageFormat.format(
				getString(R.string.playback_download_duration), time));
	}

	private void updateDownloadingSpeed() {
		// The gain since the last tick is shown per second because the tick runs once a second.
		String speedText = FileUtils.showFileSize(mDownFileLength - mDownFileLastLength) + "/S";
		mTvDownloadingSpeed.setText(speedText);
		
		// 下载WIFI异常检查
		handleDownWifiExError(mDownFileLength - mDownFileLastLength);
	}

	private void updateDownloadingTime() {
		AbsMediaPlayerLib mediaPlayer = mPlaySurfaceView.getMediaPlayer();
		// For software-only H.265 during the download nothing plays, so the current time stays at
		// 00:00 and the total comes from the captured length once known.
		if(isUnSupportPlayH265()
			&& mCurrentDownloadStatus == PLAYBACK_DOWNLOADING){
			String curTime = getSeekTime(0);
			mTvDownCurrentTime.setText(curTime);
		    if (mediaPlayer != null && mDownloadVideoMaxDuration != 0) {
		        String time = getSeekTime(mDownloadVideoMaxDuration);
		        mTvDownTotalTime.setText(time);
		        VLog.v(TAG, "updateDownloadingTime:" + getSeekTime(mediaPlayer.getTotalTime()));
		    }
		}else if(mediaPlayer != null) {
			String curTime = getSeekTime(mediaPlayer.getCurTime());
			mTvDownCurrentTime.setText(curTime);
			String time = getSeekTime(mediaPlayer.getTotalTime());
			mTvDownTotalTime.setText(time);
		}
	}

	private void updateDownloadingLight() {
		// Toggles each tick: 0 becomes 1 and hides the light (then -1), -1 becomes 0 and shows it,
		// so it blinks with a two-second period.
		mDownCount++;
		if (mDownCount >= 1) {
			mIvDownloadingLight.setVisibility(View.INVISIBLE);
			mDownCount = -1;
		}else{
			mIvDownloadingLight.setVisibility(View.VISIBLE);
		}
	}

	private void updateFinishButtonEnable() {
		// Enables the finish button once 5 seconds are fetched; checking both disabled flags means
		// the message is sent only once.
		if (mDownTimeLength >= 5 && mBtnFinishDownload.isEnabled() == false
				&& mBtnFinishDownload.isClickable() == false){
			VLog.v(TAG, "downTimeLength = " + mDownTimeLength + ", button is clickable");
			mUiHandler.sendEmptyMessage(MSG_CLICKABLE_FINISH_DOWNLOAD);
		}
	}

}
