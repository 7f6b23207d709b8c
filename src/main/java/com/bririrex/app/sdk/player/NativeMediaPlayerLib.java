/*
 * Plays a path through Android's MediaPlayer. setMediaPath creates or resets the player and starts
 * an asynchronous prepare. Playback then begins only when the prepared callback and the video size
 * callback have both fired, started by whichever of the two comes second. status holds the
 * player's real state and requestedStatus holds the state the caller asked for; the buffering
 * listener reads requestedStatus so that it does not resume a user pause. Surface callbacks attach
 * the display or release the player, and progress, play, end and unsupported events go out through
 * the EventHandler singleton.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

import org.videolan.libvlc.EventHandler;

import java.util.concurrent.CountDownLatch;

/**
 *android系统自带的播放器
 */
public class NativeMediaPlayerLib extends AbsMediaPlayerLib {

	/**
	 * Null until initPlayer runs from setMediaPath, and null again after every releasePlayer, so
	 * each method that uses it checks for null first or goes through one of the isCan* checks.
	 */
	private MediaPlayer nativePlayer;
	protected SurfaceHolder surfaceHolder;
	private MediaPlayer.OnCompletionListener onCompleteListener;
	private VCallBack videoSizeCallback;
	private MediaPlayer.OnErrorListener onErrorListener;
	
	/**
	 * This flag and isVideoReadyToBePlayed must both be true before start is called; completion
	 * and releasePlayer clear both, and setMediaPath clears only the ready flag.
	 */
	protected boolean isVideoSizeKnown = false;
	private boolean isVideoReadyToBePlayed = false;

	/**
	 * Records the state the caller asked for, as opposed to status; setMediaPath sets it to
	 * PLAYING, pause sets it to PAUSE, and releasePlayer sets it back to IDLE.
	 */
	private PLAYER_STATUS requestedStatus = PLAYER_STATUS.PLAYER_IDLE;
	public String videoPath ="";
	public boolean isSurfaceCreated = false;
	/**
	 * 用于需要随机seek功能时，在播放器非播放状态时会将seek position 
	 * 缓存，以便在后面进入播放状态时能够进行跳转
	 */
	public int seekTo =0;

    /**
     * With an external error listener, the player is released through stop before the error is
     * forwarded. Without one, the player is released and isSupportNativePlay is set to 0, so later
     * local-file setMediaPath calls return -1 at once.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			VLog.e("NativeMediaPlayerLib","player err:" + what+",extra:"+extra);
			status = PLAYER_STATUS.PLAYER_ERR;
			requestedStatus = PLAYER_STATUS.PLAYER_ERR;
			if (onErrorListener != null){
			    stop();
			    onErrorListener.onError(mp, what, extra);	
			}else{
				releasePlayer(true);
				VLog.e("NativeMediaPlayerLib","player err:" + what+",extra:"+extra);
				VPlayerConfig.isSupportNativePlay = 0;
				EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);				
			}
			return false;
		}
	};
    
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			VLog.v("NativeMediaPlayerLib","player onPrepared:");
			isVideoReadyToBePlayed=true;
			status = PLAYER_STATUS.PLAYER_PREPARED;
			// A pending seek cached by seekTo is applied here and then cleared; zero stands for
			// "no pending seek", so a cached seek to position 0 is never applied.
			if(seekTo !=0){
            	VLog.v("NativeMediaPlayerLib","seek to:"+seekTo);
            	nativePlayer.seekTo(seekTo);
            	seekTo = 0;
            }
			VLog.v("NativeMediaPlayerLib", "onPrepared && isVideoSizeKnown = " + isVideoSizeKnown);
			// The callback receives whether the size is already known; if it is false, the start
			// happens later in videoSizeChangedListener instead of below.
			if (videoSizeCallback != null){
			     videoSizeCallback.callBack(isVideoSizeKnown);
			}
			
			if (isVideoReadyToBePlayed && isVideoSizeKnown) {
			    VLog.v("NativeMediaPlayerLib","player start...");
				nativePlayer.start();
				status = PLAYER_STATUS.PLAYER_PLAYING;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
			}
		}
	};

	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer player, int percent) {
			// 缓冲足够时恢复播放，不足时暂停
			if (isVideoReadyToBePlayed && isVideoSizeKnown) {
			    // Any buffered percent of 2 or more counts as enough, is reported as 100 and
			    // resumes playback unless the user paused. Below that, playback is paused and the
			    // real percent is reported.
			    if(percent >= 2){
			        sendCacheEvent(100);
			        if(null != player && !player.isPlaying() && requestedStatus != PLAYER_STATUS.PLAYER_PAUSE){
			            player.start();
			        }
			        
			    }else{
                    // A low percent pauses playback and reports that percent only while the player
                    // is playing; if it is already paused, no event is sent.
                    if(null != player && player.isPlaying()){
                        sendCacheEvent(percent);
                        player.pause();
                    }
                }
			}
			VLog.v("NativeMediaPlayerLib","player --onBufferingUpdate--"+ percent+" mIsVideoReadyToBePlayed="+isVideoReadyToBePlayed);
		}
	};

	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
			// A zero width or height leaves the previous dimensions in place, yet the size is
			// still marked known below, so playback can start with the old or zero size.
			if (width != 0 && height != 0) {
				Log.v("NativeMediaPlayerLib","player vvideo width(" + width + ") or height(" + height + ")");
				videoWidth = width;
				videoHeight = height;
				videoVisibleWidth = videoWidth;
				videoVisibleHeight = videoHeight;
			} else {
				Log.e("NativeMediaPlayerLib","player invalid video width(" + width + ") or height(" + height + ")");
			}

			isVideoSizeKnown = true;
			updateZoomMode();
			// Only a player still in the prepared state is started, so a later size change does
			// not call start again.
			if (isVideoReadyToBePlayed && isVideoSizeKnown && status == PLAYER_STATUS.PLAYER_PREPARED) {
				nativePlayer.start();
				VLog.v("NativeMediaPlayerLib","player start...");
				status = PLAYER_STATUS.PLAYER_PLAYING;
				EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
			}
		}
	};

	/**
	 * Clears both readiness flags, so a later play() does not restart even though END passes
	 * isCanStart; a new setMediaPath is needed. The external listener receives nativePlayer before
	 * stop releases it and sets the field to null.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			status =  PLAYER_STATUS.PLAYER_END;
			requestedStatus = PLAYER_STATUS.PLAYER_END;
			VLog.v("NativeMediaPlayerLib","player --onCompletioned--");
			isVideoSizeKnown = false;
			isVideoReadyToBePlayed =false;
			if (onCompleteListener != null){
				onCompleteListener.onCompletion(nativePlayer);
				stop();
			}else{
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, null);
			}
			

		}
	};

	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			VLog.i("NativeMediaPlayerLib","onInfo:what:" + what+",extra:"+extra);
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				VLog.i("NativeMediaPlayerLib","media buffering start.......");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				// Buffering end reports 100, the same value the buffering listener sends at 2
				// percent or more; buffering start is only logged.
				sendCacheEvent(100);
				VLog.i("NativeMediaPlayerLib","media buffering end.......");
				break;
			default:
				break;
			}
			return false;
		}
	};

	public NativeMediaPlayerLib(SurfaceView surfaceView,Context context) {
		super(surfaceView,context);
	}

	/**
	 * The display is attached here only if the surface is already valid; otherwise the registered
	 * surfaceCreated callback attaches it once the surface exists.
	 */
	private void initPlayer() {
		VLog.v("NativeMediaPlayerLib","init media player.");
		nativePlayer = new MediaPlayer();
		nativePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mSurfaceView.getHolder().addCallback(surfaceCallback4);
		if (isSurfaceReady()) {
			VLog.v("NativeMediaPlayerLib","set display.");
			surfaceHolder = mSurfaceView.getHolder();
			nativePlayer.setDisplay(surfaceHolder);
		}
		nativePlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
		nativePlayer.setOnErrorListener(errorListener);
		nativePlayer.setOnPreparedListener(preparedListener);
		nativePlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		nativePlayer.setOnCompletionListener(completionListener);
		nativePlayer.setOnInfoListener(infoListener);
		status = PLAYER_STATUS.PLAYER_IDLE;
		requestedStatus = PLAYER_STATUS.PLAYER_IDLE;
	}


	/**
	 * setMediaPath reports 0, then 5, then 10 as it progresses, and the buffering listeners report
	 * 100 or the real percent, all under the "cache_value" key.
	 */
	private void sendCacheEvent(int percent){
		Bundle bundle = new Bundle();
		bundle.putInt("cache_value",percent);
		EventHandler.getInstance().callback(259,bundle);
	}

	/**
	 * IDLE, PREPARING and ERR are refused, as is a null player, because MediaPlayer position and
	 * duration calls are only valid once a prepare has finished.
	 */
	private boolean isCanGetDuration(){
		if (nativePlayer != null) {
			if (status==PLAYER_STATUS.PLAYER_END
			        || status==PLAYER_STATUS.PLAYER_STOP
			        || status==PLAYER_STATUS.PLAYER_PAUSE
			        || status==PLAYER_STATUS.PLAYER_PREPARED
			        || status==PLAYER_STATUS.PLAYER_PLAYING
			        ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts the same five states as isCanGetDuration; when it refuses, seekTo caches the
	 * position instead of calling the player.
	 */
	private boolean isCanSeek(){
		if (nativePlayer != null) {
			if (status==PLAYER_STATUS.PLAYER_STOP
			        || status==PLAYER_STATUS.PLAYER_END
			        || status==PLAYER_STATUS.PLAYER_PAUSE
			        || status==PLAYER_STATUS.PLAYER_PREPARED
			        || status==PLAYER_STATUS.PLAYER_PLAYING
			        ){
				return true;
			}
		}
		return false;
	}

	/**
	 * PLAYING and PREPARING are not accepted, so play() does nothing while the player is already
	 * running or still preparing.
	 */
	private boolean isCanStart(){
		if (nativePlayer != null) {
			if (status==PLAYER_STATUS.PLAYER_END
			        || status==PLAYER_STATUS.PLAYER_PAUSE
			        || status==PLAYER_STATUS.PLAYER_PREPARED
			        ){
				return true;
			}
		}
		return false;
	}


	@Override
	public void destory(){
		VLog.v("NativeMediaPlayerLib","destory");
		if (nativePlayer != null) {
			releasePlayer(true);
		}
	}

	@Override
	public long getCurTime() {
		// Returns 0 whenever no player exists or the player is in a state where the position
		// cannot be read.
		if (isCanGetDuration()) {
			return nativePlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	public long getTotalTime(){
		long playtime = 0;
		if (isCanGetDuration()) {
			playtime = nativePlayer.getDuration();
			// A reported duration of 0 in a readable state is returned as 9000; outside those
			// states the method returns 0.
			if (playtime == 0) {
				playtime = 9000;
			}
		}
		return playtime;
	}


	/**
	 * Resets both states and registers the surface callback, but creates no MediaPlayer; that
	 * waits for setMediaPath.
	 */
	@Override
	public void init() {
		status = PLAYER_STATUS.PLAYER_IDLE;
		requestedStatus = PLAYER_STATUS.PLAYER_IDLE;
		mSurfaceView.getHolder().addCallback(surfaceCallback4);
	}


	@Override
	public boolean isPause() {
		return status == PLAYER_STATUS.PLAYER_PAUSE;
	}

	/**
	 * When the player reports that it is playing, status is also brought to PLAYING; a false
	 * result leaves status unchanged.
	 */
	@Override
	public boolean isPlaying() {
		boolean ret = false;
		if (nativePlayer != null && nativePlayer.isPlaying() ){
			ret = true;
		}
		if (ret){
			VLog.v("NativeMediaPlayerLib","null != nativePlayer?:" + (nativePlayer ==null?false:true) +"|" + "nativePlayer.isPlaying()" + (nativePlayer != null?nativePlayer.isPlaying():"xxxx"));
			status = PLAYER_STATUS.PLAYER_PLAYING;
		}
		return ret;
	}

	@Override
	public synchronized void pause() {
		// requestedStatus records the requested state even when no pause happens. status changes only when
		// the player was really playing.
		requestedStatus = PLAYER_STATUS.PLAYER_PAUSE;
		if (nativePlayer != null && nativePlayer.isPlaying()){
			nativePlayer.pause();
			status = requestedStatus;
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
		}
	}

	@Override
	public synchronized void play() {
		// requestedStatus is set before the check, so even a refused play lets the buffering
		// listener start playback later, because that listener only holds back while PAUSE is
		// requested.
		requestedStatus  = PLAYER_STATUS.PLAYER_PLAYING;
		//判断是否允许开始播放
		if(isCanStart() && isVideoReadyToBePlayed && isVideoSizeKnown) {
			nativePlayer.start();
			status = requestedStatus;
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
		}else{
			VLog.v("NativeMediaPlayerLib","current is not allowed start:"+status);
		}
	}

	@Override
	public synchronized void refresh(String mPath, int type) {
		VLog.v("NativeMediaPlayerLib","refresh");
		if (nativePlayer != null ) {
			releasePlayer(true);
		}
		try {
			setMediaPath(mPath, type);
		} catch (UnsupportPlayerException e) {
			VLog.e("NativeMediaPlayerLib",e);
		}
	}

	@Override
	public void restart(Context context) {
		VLog.v("NativeMediaPlayerLib","restart");
		if (nativePlayer != null) {
			releasePlayer(true);
		}
	}

	public void resetSurface() {
	}

	@Override
	public void seekTo(long time) {
		// The long is cast to int milliseconds, so values above 2^31−1 wrap. Example:
		// seekTo(30000) during PREPARING is stored, and onPrepared then seeks to 30000 and clears
		// the cache.
		if(isCanSeek()) {
			VLog.v("NativeMediaPlayerLib","seekTo:"+time);
			nativePlayer.seekTo((int)time);
		}else{
			seekTo = (int)time;
			VLog.v("NativeMediaPlayerLib","current is not allowed seek:"+status);
		}
	}

	@Override
	public synchronized int setMediaPath(String path, int type) {
		return setMediaPath(path, type,true);
	}
	
	@Override
	public synchronized int setMediaPath(String mPath, int type,boolean isNeedNotifyStatus) {
		videoPath = mPath;
		if(isNeedNotifyStatus){
			sendCacheEvent(0);
		}
		if(!isHttpUrl(mPath)) {//本地文件看是否支持缩略图
			if(VPlayerConfig.isSupportNativePlay == -1) {
				if (!VPlayerUtil.isVideoThumbnailGet(mPath)) {
					VLog.e("NativeMediaPlayerLib", "extract thumbnail failed, not support native play.");
					VPlayerConfig.isSupportNativePlay = 0;
					EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
					return -1;
				}
				VPlayerConfig.isSupportNativePlay = 1;
			}else if(VPlayerConfig.isSupportNativePlay == 0){
				EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
				return -1;
			}
		}
		VLog.v("NativeMediaPlayerLib","setMediaPath:"+mPath+",type:"+type);
		// An existing player is reused through reset, which returns it to the idle state so that a
		// new data source can be set.
		if (nativePlayer == null){
			initPlayer();
		} else {
			nativePlayer.reset();
		}

		if(isNeedNotifyStatus){
			sendCacheEvent(5);
		}
		// Cleared so that a prepare completed for the previous path cannot let play() start before
		// the new prepare finishes.
		isVideoReadyToBePlayed = false;
		try {
			nativePlayer.setDataSource(mPath); // after initialized,ready for async preparing
			nativePlayer.prepareAsync();
			status = PLAYER_STATUS.PLAYER_PREPARING;
			// status records the prepare in progress. requestedStatus records that playback is the goal
			// after prepare.
			requestedStatus = PLAYER_STATUS.PLAYER_PLAYING;
			VLog.v("NativeMediaPlayerLib","PLAYER_PREPARING,next  to start.");
			EventHandler.getInstance().callback(276, null);
			if(isNeedNotifyStatus){
				sendCacheEvent(10);
			}
		} catch (Exception e) {
			VLog.e("NativeMediaPlayerLib",e);
			status =requestedStatus = PLAYER_STATUS.PLAYER_ERR;
			releasePlayer(true);
			// Unlike errorListener, which stores 0, an exception here sets the flag back to -1, so
			// the next local path runs the thumbnail probe again.
			VPlayerConfig.isSupportNativePlay = -1;
			EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
			return -1;
		}
		return 0;
	}


	@Override
	public void setOnCompleteListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompleteListener = listener;
	}


	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		this.onErrorListener = listener;
	}

	/**
	 * The callback is invoked once per prepare, from onPrepared, with whether the video size was
	 * already known at that moment.
	 */
	public void setVideoSizeCallback(VCallBack callback) {
		this.videoSizeCallback = callback;
	}
	/***
	 * 用PixelCopy 截取SurfaceView 上的视频画面做为截图
	 */
	@Override
	public boolean snapshot(String filePath){
		VLog.d("NativeMediaPlayerLib", "Snapshot:" + filePath +",surfaceview:"+mSurfaceView);
		// The bitmap is sized from the decoded video, not from the view. A size of zero means
		// nothing is known yet, so no snapshot is taken. The video frames are on the view's own
		// surface, which only PixelCopy (API 24) reads, so older systems take no snapshot.
		if (mSurfaceView == null || (getVideoWidth() <=0 || getVideoHeight()  <=0)
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false;
		
		Bitmap bitmap = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
		// The copy's result comes on a thread of its own, so this wait holds up no thread that
		// must deliver it, whichever thread calls.
		final int[] copyResult = {PixelCopy.ERROR_UNKNOWN};
		final CountDownLatch copied = new CountDownLatch(1);
		HandlerThread copyThread = new HandlerThread("NativeMediaPlayerLib-snapshot");
		copyThread.start();
		try {
			PixelCopy.request(mSurfaceView, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
				@Override
				public void onPixelCopyFinished(int result) {
					copyResult[0] = result;
					copied.countDown();
				}
			}, new Handler(copyThread.getLooper()));
			// Waits with no timeout; if the wait is interrupted, copyResult stays ERROR_UNKNOWN
			// and the method returns false, and the helper thread is stopped in either case.
			copied.await();
		} catch (Exception e) {
			VLog.e("NativeMediaPlayerLib", e);
		} finally {
			copyThread.quit();
		}
		if(copyResult[0] == PixelCopy.SUCCESS){
	           VLog.d("NativeMediaPlayerLib","Snapshot return");
	           return VPlayerUtil.saveBitmapToFile(bitmap, filePath);
	       }
		return false;
	}
	
	@Override
	public synchronized void stop(){		
		VLog.v("NativeMediaPlayerLib","stop,cur status:"+status);
		// When a player exists, releasePlayer then overwrites both states with IDLE, so STOP
		// remains only if there was no player to release.
		status = PLAYER_STATUS.PLAYER_STOP;
		requestedStatus = PLAYER_STATUS.PLAYER_STOP;
		if ( nativePlayer != null ) {
			releasePlayer(true);
		}
	}

	/********************************************************************************************
	 * Surface for Decoding
	 *******************************************************************************************/
	private boolean isSurfaceReady(){
		// A surface that is still being created counts as not ready; a valid surface also sets
		// isSurfaceCreated.
		if (mSurfaceView != null && mSurfaceView.getHolder() != null) {
				if(mSurfaceView.getHolder().isCreating()){
					return false;
				}else if (mSurfaceView.getHolder().getSurface().isValid()){
					isSurfaceCreated =true;
					return true;
				}
		}
		return false;
	}
	
	/** Callback when surfaceholder is created **/
	protected final SurfaceHolder.Callback surfaceCallback4 = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			VLog.v("NativeMediaPlayerLib","--surfaceChanged--:" + "width-" + width + ",height-" + height + ",format:"+format);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Attaches the new surface to a player that already exists; a player created later
			// gets its display attached in initPlayer instead.
			VLog.v("NativeMediaPlayerLib","--surfaceCreated--,is hold valid:"+holder.getSurface().isValid());
			isSurfaceCreated =true;
			surfaceHolder = holder;
			if (nativePlayer!=null) {
				nativePlayer.setDisplay(surfaceHolder);
			}			
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			VLog.v("NativeMediaPlayerLib","--surfaceDestroyed--");
			isSurfaceCreated =false;
			// Releases the whole player, and releasePlayer removes this callback from the holder,
			// so the surface coming back does not resume playback; a new setMediaPath or init is
			// needed.
			releasePlayer(true);
		}
	};	
	
	@SuppressLint("DefaultLocale")
	private boolean isHttpUrl(String path){
		if (path.toLowerCase().startsWith("http://")){
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	private synchronized void releasePlayer(boolean updateStatus) {

		VLog.v("NativeMediaPlayerLib","release:"+updateStatus);
		if (surfaceHolder!= null) {
			surfaceHolder.removeCallback(surfaceCallback4);
			surfaceHolder = null;
		}
		if (nativePlayer != null) {
			try {
				// reset comes before release, and any exception is only logged, so the field is
				// set to null and the flags are cleared even when release fails.
				nativePlayer.reset();
				nativePlayer.release();
			} catch (Exception e) {
				VLog.e("NativeMediaPlayerLib", e);
			}
			nativePlayer = null;
		}
		status = PLAYER_STATUS.PLAYER_IDLE;
		if (updateStatus){
			requestedStatus = status;
		}		
		isVideoSizeKnown = false;
		isVideoReadyToBePlayed = false;
		videoWidth = 0;
		videoHeight = 0;
	}
}
