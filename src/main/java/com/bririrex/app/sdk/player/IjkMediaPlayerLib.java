/*
 * Wraps an IjkMediaPlayer behind the AbsMediaPlayerLib interface and drives it through the
 * inherited status field. setMediaPath, play and refresh hand a path to playInBackground, which
 * runs doPrepare on a VRunnable thread. doPrepare creates or resets the player, applies options,
 * sets the data source and calls prepareAsync. The player's prepared, video-size, info, buffering,
 * seek and completion callbacks then decide whether to start or pause. Public methods and
 * callbacks share the pauseRequested, seekTo, videoSizeKnown and lastStartTime fields. Progress
 * and state are reported as EventHandler callbacks, and releasePlayer ends each cycle with the
 * player nulled and status PLAYER_END.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener;
import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener;
import beltetix.tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.io.IOException;
import java.util.HashMap;

import org.videolan.libvlc.EventHandler;

/**
 * IJK播放库
 */
@SuppressWarnings("deprecation")
public class IjkMediaPlayerLib extends AbsMediaPlayerLib {
	private static final String TAG = "IjkMediaPlayerLib";
	/** 媒体播放器 **/
	private IjkMediaPlayer ijkPlayer;
	/**
	 * Milliseconds. If status says PLAYING but the player has not really started more than this
	 * long after lastStartTime, onVideoSizeChanged starts it once more.
	 */
	private static final long maxStartWait = 100; 			// 最大等待开始
	/**
	 * Stamped on every start. It is zeroed after the single retry in onVideoSizeChanged, so that
	 * retry happens at most once per start.
	 */
	private long lastStartTime; 											// 上次开始播放的时间
	/** surface 是否已经创建 **/
	public  boolean isSurfaceCreated = false;
	/**
	 * Set by onVideoSizeChanged, even for a zero size. onPrepared only starts or pauses once this
	 * is true. Cleared by init, stop and releasePlayer.
	 */
	protected boolean videoSizeKnown = false;
	/**
	 * Holder given to the player as its display, set in init or surfaceCreated. stop and
	 * releasePlayer remove the surface callback from it and then null it.
	 */
	protected SurfaceHolder surfaceHolder;
	 private VCallBack videoSizeCallback;
	 /** 边下边播 **/
	public boolean isStartPlayWithBuffer = false;
	/** 最大缓存时长 **/
	private int bufferDuration;
	/**
	 * Remembered so that doPrepare can apply the same volume to a newly created or reset player.
	 */
	private boolean mute;
	/** 开始缓存时间 **/
	private int startBufferTime = 0;
	
	/** 缓存是可以播放 **/
	private boolean bufferedEnough = false;
	/** 播放器失败 **/
	private OnErrorListener onErrorListener;
	/**
	 * When set, completion and end-of-stream detection stop the player and forward to it instead
	 * of sending MediaPlayerEndReached.
	 */
	private OnCompletionListener onCompleteListener;
	/**
	 * Kept because setLooping only reaches the player when isCanSetLoop allows it. onPrepared
	 * applies the stored value to every prepared player.
	 */
	private boolean looping;
	
	/**
	 * Set by pause() even when the player cannot pause yet, so a pending prepare ends paused
	 * instead of playing. It also blocks auto-resume in onBufferingUpdate. Cleared by play,
	 * refresh, restart, init, stop and releasePlayer.
	 */
	private boolean pauseRequested;
	 /** 上次缓存到的位置 **/
	private long lastTempPosition = 0;
	/**
	 * Counts consecutive buffering updates in which the buffered position did not move.
	 * isBufferReady uses it to detect a stream that stopped growing near its end.
	 */
	private int stalledCount = 0;
	/** 待跳转的位置 **/
	public long seekTo = -1;
	/** 当前播放路径 **/
	public String videoPath = "";
	
	public IjkMediaPlayerLib(SurfaceView mSurfaceView, Context context){
		super(mSurfaceView, context);
	}
	
	/**
	 * Runs the blocking doPrepare off the caller's thread. It first decides whether the player's
	 * data source must be replaced.
	 */
	private void playInBackground(final String path, final boolean isPlayer) {
		new VRunnable("do playing"){
			@Override
			public void vrun() {
				try {
					// A reset is needed when the path is new, or when the path matches videoPath
					// but the player's own data source differs. With no player, false is passed,
					// but doPrepare forces a reset after creating one.
					boolean isResetPlayer = false;
					if (!path.equals(videoPath)) {
						isResetPlayer = true;
					} else {
						if (ijkPlayer != null) {
							String curVideoPath = videoPath;
							if (curVideoPath.equals(ijkPlayer.getDataSource())) {
								isResetPlayer = false;
							} else {
								isResetPlayer = true;
							}
						} else {
							isResetPlayer = false;
						}
					}
					doPrepare(path,isPlayer,isResetPlayer);
				} catch (Exception e) {
					VLog.e(TAG,e);
				}
			}
		}.start();
		
	}
	
	/** 缓存是否足够播放 **/
	private boolean isBufferReady(int curPercent){
		// The buffer check only applies when setPercent2Start gave a positive threshold in
		// milliseconds and a player exists. In every other case the method returns true.
		if (startBufferTime > 0 && ijkPlayer != null) {
			// A duration of 0 means the length is not known yet, so playback is held.
			if (ijkPlayer.getDuration() == 0) {
				return false;
			}
			long duration = ijkPlayer.getDuration();
			// Media shorter than one second is treated as finished. handlePlaybackEnd stops the
			// player and reports the end.
			if(duration < 1000){
				 //已到结束。否则循环
				 VLog.v(TAG, "isCanPlay duration < 1000,duration:"+duration+" onCompletioned to next");
				handlePlaybackEnd();
				 return false;
			}
			
			// Media under three seconds plays with no buffer check.
			if(duration < 3000){
				VLog.v(TAG, "isCanPlay duration < 3000,canPlay:"+duration);
					return true;
			}
			
			long currentPosition = ijkPlayer.getCurrentPosition();
			// Converts the buffered percentage to milliseconds. For example, 40 percent of 60000
			// ms gives 24000.
			long tempPosition = (curPercent * duration) / 100;
			// Any movement of the buffered position resets the stall count; an unchanged position
			// adds one.
			if(lastTempPosition != tempPosition){
				lastTempPosition = tempPosition;
				stalledCount = 0;
			}else{
				stalledCount++;
			}
			int allowMaxCacheTime = 30;
			// If the buffer has not moved for more than 30 updates and has reached at least 90
			// percent, the stream is treated as ended.
			if(stalledCount > allowMaxCacheTime && curPercent >= 90){
				VLog.v(TAG,"isCanPlay curPercent:"+curPercent+" allowMaxCacheTime:"+stalledCount);
			    handlePlaybackEnd();
			    return false;
			}
			
			VLog.v(TAG, "isCanPlay curPercent:"+curPercent+" currentPosition:"+currentPosition+" tempPosition:"+tempPosition+" duration:"+duration +" cacheTime:"+startBufferTime);
			
			// Media barely longer than the threshold cannot wait for the full threshold. For
			// example, with a 5000 ms threshold and a duration of 5500, playback is allowed once
			// 3000 ms are buffered; for media under 4000 ms, 1500 ms is enough.
			if(duration <= startBufferTime+1000){
				if(duration < 4000 && tempPosition >= 1500){
					VLog.v(TAG, "isCanPlay tempPosition >= 1500,tempPosition:"+tempPosition);
					bufferedEnough = false;
					return true;
				}else if(tempPosition >= 3000){
					VLog.v(TAG, "isCanPlay tempPosition >= 3000,tempPosition:"+tempPosition);
					bufferedEnough = false;
					return true;
				}
			}
			
			// Holds playback until the buffer reaches the threshold. For example, a 10000 ms
			// threshold with 10 percent of 60000 buffered gives 6000 and returns false.
			if(tempPosition < startBufferTime){
				bufferedEnough = false; //暂停播放
				return false;
			}
			
			// Once the playhead has passed the threshold and caught up with the buffer, the check
			// switches to requiring a lead over the playhead.
			if(currentPosition > startBufferTime && currentPosition >= tempPosition){ //用户当前播放进度 超过 缓存阈值，换种判断
				bufferedEnough = true;
			}
			
			if(bufferedEnough){ //可以播放了，但缓存到一定数据不能再播放
				// In that mode the buffer must stay a full threshold ahead of the playhead unless
				// it is within 2000 ms of the end. For example, playhead 20000 and threshold 10000
				// give 30000; with 25000 buffered of 60000 the result is false.
				long _del_ = currentPosition + startBufferTime;
				if(_del_ < duration){ 
					if(tempPosition < _del_ && tempPosition < (duration - 2000)){ //缓存进度未达到缓存阈值
						return false;
					}
				}else{
					// When playhead plus threshold passes the end, only a buffer within 2000 ms of
					// the duration allows playback.
					if(_del_ > duration && tempPosition < (duration - 2000)){
						return false;
					}
				}
				// At 97 percent or more the flag is dropped and playback proceeds.
				if(curPercent >= 97){
				    bufferedEnough = false;
				    return true;
			    }
			}
			// Reached only when playback may continue. The flag therefore stays set across calls
			// only after one of the false returns above.
			bufferedEnough = false;
		}
		return true;
	}
	
	/** 初始化播放器 **/
	private void initPlayer(){
		// Builds a fresh player. native_profileBegin here is paired with native_profileEnd in
		// releasePlayer.
		VLog.v(TAG, "init media player.");
		ijkPlayer = new IjkMediaPlayer();
		ijkPlayer.native_profileBegin("libijkplayer.so");
		ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		ijkPlayer.reset();
		// Runs after ijkPlayer is assigned, so init can attach the surface callback and display to
		// this new instance.
		init();
		// The same internal listeners are attached to every new player. These drive all start and
		// pause decisions after prepareAsync.
		ijkPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
		ijkPlayer.setOnErrorListener(internalErrorListener);
		ijkPlayer.setOnPreparedListener(preparedListener);
		ijkPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		ijkPlayer.setOnCompletionListener(internalCompletionListener);
		ijkPlayer.setOnInfoListener(infoListener);
		ijkPlayer.setOnSeekCompleteListener(seekCompleteListener);
	}
	
	private boolean isSurfaceReady(){
		if(mSurfaceView != null && mSurfaceView.getHolder() != null){
			// Returns false while the surface is still being created; surfaceCreated will attach
			// the display later.
			if (mSurfaceView.getHolder().isCreating()) {
				return false;
			}
			// A valid surface also marks isSurfaceCreated, because surfaceCreated may already have
			// fired before the callback was added.
			if (mSurfaceView.getHolder().getSurface().isValid()) {
				isSurfaceCreated = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Called on a seek, a new path, an end of playback and a release, so jumps in position are not
	 * counted as stalls.
	 */
	private void resetStallCounter() {
        this.lastTempPosition = 0L;
        this.stalledCount = 0;
    }
	
	@Override
	public void destory() {
		VLog.v(TAG,"destory");
		// Fully releases the player; a new setMediaPath is needed to play again.
		releasePlayer(true);
	}
	
	/**
     * 通过MediaMetaDataRetriever截屏.主要用于硬解的
     */
    public Bitmap getBitmapByHard(){
		// Below API 10 no frame is taken, and null makes snapshot fall back to
		// getBitmapByRetriever.
		if (Build.VERSION.SDK_INT < 10) { //截取图像要求 API版本10
			return null;
		}
		//创建MediaMetaDataRetriever对象
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			//使用MediaMetaDataRetriever的setDataSource()方法设置数据源.
			if (Build.VERSION.SDK_INT >= 14) {
				 media.setDataSource(videoPath.replace("file://", ""), new HashMap<String, String>());
			} else {
				 media.setDataSource(videoPath.replace("file://", "")); //使用MediaMetaDataRetriever的setDataSource()方法设置数据源.
			}
			//使用MediaMetaDataRetriever的getFrameAtTime()方法实现截屏功能.传入的是微秒
    		long time = ijkPlayer.getCurrentPosition()*1000;
    		VLog.v(TAG, "Snapshot getBitmapByHard "+time+" "+videoPath);
            bitmap = media.getFrameAtTime(time); 
        } catch (IllegalArgumentException ex) {
        	VLog.v(TAG, ex.toString());
        } catch (Throwable ex) {
        	VLog.v(TAG, ex.toString());
        } finally{
        	//release()方法用于释放其资源
        	try {
				// The retriever is released in every case; failures while releasing are only
				// logged.
				media.release();
			} catch (RuntimeException | IOException ex) {
				VLog.v(TAG, ex.toString());
			}
        }
		return bitmap;
    }
    
    public Bitmap getBitmapByRetriever(){
    	Bitmap bitmap = null;
    	MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            media.setDataSource(this.videoPath.replace("file://", ""));
            // Asks for the frame one second ahead of the playhead, clamped to the total. For
            // example, a current time of 5000 with a total of 5500 becomes 5500, requested as
            // 5500000 µs.
            long time = getCurTime() + 1000;
            if (time > getTotalTime()) {
                time = getTotalTime();
            }
            bitmap = media.getFrameAtTime(time * 1000);
            VLog.v(TAG, "Snapshot getBitmapByRetriever "+(bitmap != null));
        } catch (Throwable ex) {
            VLog.e(TAG, "Snapshot getBitmapByRetriever ", ex);
        } finally{
        	if(media != null){
        		try { media.release(); } catch (IOException ex) { VLog.e(TAG, ex); }
        	}
        }
        return bitmap;
    }
    
    public Bitmap getBitmapBySorf(){
    	// An ARGB_8888 bitmap of the current video size is filled by the player's getCurrentFrame.
    	// snapshot only calls this when both dimensions are positive.
    	Bitmap frame = Bitmap.createBitmap(this.getVideoWidth(), this.getVideoHeight(), Bitmap.Config.ARGB_8888);
    	if(frame == null){
    		VLog.v(TAG, "Snapshot getBitmapBySorf createBitmap faild!");
    		return null;
    	}
    	
    	try{
    		// A false result or an exception returns null, so snapshot falls back to the
    		// retriever.
    		boolean captured = ijkPlayer.getCurrentFrame(frame);
    		if(!captured){
    			VLog.v(TAG, "Snapshot getBitmapBySorf getCurrentFrame faild!");
    			return null;
    		}
    	}catch(Exception e){
    		VLog.v(TAG, "Snapshot getBitmapBySorf getCurrentFrame Exception!");
    		return null;
    	}
    	VLog.v(TAG, "Snapshot getBitmapBySorf ");
    	return frame;
    }

	@Override
	public long getCurTime() {
		long curTime = 0;
		// The position is read only in prepared, playing, paused, stopped or ended states; in any
		// other state the method returns 0.
		if(isCanGetPosition()){
			curTime = ijkPlayer.getCurrentPosition();
		}else{
			VLog.v(TAG, "can't get Position curStatus:"+status);
		}
		return curTime;
	}
	
	@Override
	public int getDecodeRType() {
		// Returns the player's decoder id, or 0 without a player. snapshot treats 2 as hardware
		// decoding.
		if(ijkPlayer !=null) {
			return ijkPlayer.getVideoDecoder();
		}
		return 0;
	}
	
	public IjkMediaPlayer getIjkPlayer(){
		return ijkPlayer;
	}
	
	@Override
	public int getPercent2Start() {
		// Returns the stored milliseconds, which is the setPercent2Start argument times 1000.
		return startBufferTime;
	}

	@Override
	public long getTotalTime() {
		long totalTime = 0;
		// Uses the same status gate as getCurTime and returns 0 outside it.
		if(isCanGetDuration()){
			totalTime = ijkPlayer.getDuration();
		}else{
			VLog.v(TAG, "can't get Duration curStatus:"+status);
		}
		return totalTime;
	}

	@Override
	public float getVideoDecodeFramesPerSecond() {
		float videoDecodeFrames = 0;
		// Returns 0 when there is no player.
		if(ijkPlayer != null){
			videoDecodeFrames =  ijkPlayer.getVideoDecodeFramesPerSecond();
		}
		return videoDecodeFrames;
	}

	@Override
	public float getVideoOutputFramesPerSecond() {
		float videoOutputFrames = 0;
		if(ijkPlayer != null){
			videoOutputFrames =  ijkPlayer.getVideoOutputFramesPerSecond();
		}
		return videoOutputFrames;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		// Resets the per-prepare state. It is called by initPlayer for a new player and by
		// doPrepare for a reused one.
		status = PLAYER_STATUS.PLAYER_IDLE;
		videoSizeKnown = false;
		pauseRequested = false;
		if(ijkPlayer != null){
			// The surface callback is added on every call. If the surface is already valid, the
			// display is attached now, because surfaceCreated will not fire again for it.
			mSurfaceView.getHolder().addCallback(surfaceCallback3);
			if(isSurfaceReady()){
				VLog.v(TAG, "set display when init.");
				surfaceHolder = mSurfaceView.getHolder();
				ijkPlayer.setDisplay(surfaceHolder);
			}
			ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}

	public boolean isCanGetDuration(){
		boolean canGetDuration = false;
		if(ijkPlayer != null){
			// Duration is readable from prepared through ended, including stopped.
			if(status == PLAYER_STATUS.PLAYER_PREPARED
					|| status == PLAYER_STATUS.PLAYER_PLAYING 
					|| status == PLAYER_STATUS.PLAYER_PAUSE
					|| status == PLAYER_STATUS.PLAYER_STOP 
					|| status ==  PLAYER_STATUS.PLAYER_PLAYBACK_END){
				canGetDuration = true;
			}
		}
		return canGetDuration;
	}
	
	public boolean isCanGetPosition(){
		boolean canGetPosition = false;
		if(ijkPlayer != null){
			// Uses the same set of states as isCanGetDuration.
			if(status == PLAYER_STATUS.PLAYER_PREPARED
					|| status == PLAYER_STATUS.PLAYER_PLAYING 
					|| status == PLAYER_STATUS.PLAYER_PAUSE
					|| status == PLAYER_STATUS.PLAYER_STOP 
					|| status ==  PLAYER_STATUS.PLAYER_PLAYBACK_END){
				canGetPosition = true;
			}
		}
		return canGetPosition;
	}
	
	public boolean isCanPause(){
		boolean canPause = false;
		if(ijkPlayer != null){
			// Only a playing player can pause; in any other state the request stays only in
			// pauseRequested.
			if(status == PLAYER_STATUS.PLAYER_PLAYING){
				canPause = true;
			}
		}
		return canPause;
	}
	
	public boolean isCanSeek() {
        boolean canSeek = false;
        if (ijkPlayer != null) {
            // Unlike the position and duration checks, PLAYER_STOP is not seekable. seekTo then
            // stores the value for onPrepared instead.
            if ((this.status == PLAYER_STATUS.PLAYER_PREPARED || this.status == PLAYER_STATUS.PLAYER_PLAYING || this.status == PLAYER_STATUS.PLAYER_PAUSE || this.status == PLAYER_STATUS.PLAYER_PLAYBACK_END)) {
                canSeek = true;
            } else {
                canSeek = false;
            }
        }
        return canSeek;
    }
	
	public boolean isCanSetLoop(){
		boolean canSetLoop = false;
		if(ijkPlayer != null){
			// Looping is rejected before a data source is set, after release and after an error.
			if(status != PLAYER_STATUS.PLAYER_IDLE
					&& status != PLAYER_STATUS.PLAYER_END
					&& status != PLAYER_STATUS.PLAYER_ERR){
				canSetLoop = true;
			}
		}
		return canSetLoop;
	}
	
	public boolean isCanStart(){
		boolean canStart = false;
		if(ijkPlayer != null){
			// PLAYER_PLAYBACK_END counts as startable, so play() can restart finished media
			// without a new prepare.
			if(status == PLAYER_STATUS.PLAYER_PREPARED
					|| status == PLAYER_STATUS.PLAYER_PAUSE
					|| status == PLAYER_STATUS.PLAYER_PLAYING
					|| status == PLAYER_STATUS.PLAYER_PLAYBACK_END){
				canStart = true;
			}
		}
		return canStart;
	}
	
	@Override
	public boolean isPause() {
		return status == PLAYER_STATUS.PLAYER_PAUSE;
	}

	@Override
	public boolean isPlaying() {
		// Only moves status to PLAYING when the player reports playing; it never moves status away
		// from PLAYING.
		if(ijkPlayer != null&&ijkPlayer.isPlaying()){
			status = PLAYER_STATUS.PLAYER_PLAYING;
		}
		return status == PLAYER_STATUS.PLAYER_PLAYING;
	}

	@Override
	public synchronized void pause() {
		// Set before the state check, so a pause during preparation is applied by onPrepared or
		// onVideoSizeChanged.
		pauseRequested = true;
		if(isCanPause()){
			VLog.v(TAG, "pause");
			ijkPlayer.pause();
			status = PLAYER_STATUS.PLAYER_PAUSE;
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
		}
	}

	@Override
	public synchronized void play() {
		VLog.v(TAG, "play");
		pauseRequested = false;
		
		// With no current path or no player there is nothing to resume. After stop or release,
		// setMediaPath must be called first.
		if(videoPath == null || TextUtils.isEmpty(videoPath)){
			VLog.v(TAG, "videoPath is invalid when play");
			return;
		}
		
		if(ijkPlayer == null) {
			VLog.v(TAG, "ijkPlayer == null when play");
			return;
		}
		
		 // A startable player starts directly with isplay true, which skips the buffered-mode
		 // pause. Otherwise the current path is prepared again in the background without progress
		 // events.
		 if(isCanStart()){
			 VLog.v(TAG, "play start");
			 startPlayback(true);
		     status = PLAYER_STATUS.PLAYER_PLAYING;
		     lastStartTime = System.currentTimeMillis();
		     EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
		 }else{
			 playInBackground(videoPath,false);
		 }
		
	}

	@Override
	public synchronized void refresh(String path,int playType) {
		VLog.v(TAG, "refresh");
		pauseRequested = false;
		// Always releases first, so the new path is prepared on a freshly created player and plays
		// immediately.
		releasePlayer(true);
		try {
			setMediaPath(path,playType);
		} catch (UnsupportPlayerException e) {
			VLog.e(TAG, e);
		}
	}

	@Override
	public void restart(Context context) {
		VLog.v(TAG, "restart");
		// Only releases the player; nothing is prepared again here.
		if(ijkPlayer != null){
			releasePlayer(true);
		}
		pauseRequested = false;
	}

	@Override
	public void seekTo(long seekTo) {
		// Negative positions are ignored.
		if (seekTo < 0) {
			VLog.v(TAG, "seek value invalid :"+seekTo);
			return;
		}
		// A seek moves the buffered position, so stall tracking starts over.
		resetStallCounter();
		if(isCanSeek()){
			VLog.v(TAG, "set seekTo:"+seekTo);
			// A target at or past the duration wraps to the start.
			if(seekTo >= ijkPlayer.getDuration()){
				VLog.i(TAG, "real to set seekTo 0");
				seekTo = 0;
			}
			/**等媒体文件 prepared后再处理seekTo **/
			if (isPlayBack) {
			   // In playback mode the value is also kept, so onPrepared repeats the seek after the
			   // next prepare.
			   this.seekTo = seekTo;
			}
			this.ijkPlayer.seekTo(seekTo);
		}else{
			// While the player cannot seek, the target is stored. onPrepared applies it when it is
			// above 0 and then sets it back to -1.
			this.seekTo = seekTo;
			VLog.v(TAG, "current is not allowed seekTo:"+this.seekTo+" "+status);
		}
		
	}

	@Override
	public void seekToPause(String url, int playType, long seekTime) {
		VLog.v(TAG,"seekToPause:url="+url+",playType="+playType+",seekTime="+seekTime);
		// Seeks or stores the target first. If the player cannot seek, doPrepare runs
		// synchronously on the caller's thread. The final pause sets pauseRequested, so onPrepared
		// pauses instead of starting.
		seekTo(seekTime);
		if(!isCanSeek()){
			doPrepare(url,false,false);
		}
		pause();
	}
	
     @Override
    public void setBufferDuration(int bufferDuration) {
        this.bufferDuration = bufferDuration;
    }

    @Override
    public void setHwDecodeMode(boolean hardwareDecode) {
    	super.setHwDecodeMode(hardwareDecode);
    }

	@Override
	public void setLooping(boolean isLooping) {
		// The flag is always stored, even when the player cannot take it now.
		if(isCanSetLoop()){
			ijkPlayer.setLooping(isLooping);
		}
		looping = isLooping;
	}

	@Override
	public synchronized int setMediaPath(String path,int playType, boolean playImmediately) {
		VLog.v(TAG, "setMediaPath:"+path);
		resetStallCounter();
		// Rejects null, empty and two specific URL strings, returning -1 without touching the
		// player.
		if(path == null || TextUtils.isEmpty(path) || path.equalsIgnoreCase("http:///193.168.0.1") || path.equalsIgnoreCase("http://193.168.0.1/193.168.0.1")){
			VLog.i(TAG, "setMediaPath is invalid:"+path);
			return -1;
		}
		
		// Immediate playback first reports buffer progress 0; doPrepare then reports 5 and 10.
		if(playImmediately){
			sendBufferCache(0,0);
		}
		// Returns 0 once the work is queued. Prepare failures are reported later through
		// EventHandler, not through this return value.
		playInBackground(path,playImmediately);
		
		return 0;
	}

	@Override
	public synchronized int setMediaPath(String path, int playType) {
		return setMediaPath(path, playType, true);
	}

	@Override
	public void setMute(boolean mute) {
		this.mute = mute;
		if(ijkPlayer != null){
			// Muting sets both channels to 0f; unmuting sets both to 100f.
			if(mute){
				ijkPlayer.setVolume(0f, 0f);
			}else{
				ijkPlayer.setVolume(100f, 100f);
			}
		}
	}
	
	 /**
	  * Replaces the default completion handling; see internalCompletionListener and
	  * handlePlaybackEnd.
	  */
	 public void setOnCompleteListener(OnCompletionListener listener) {
	      this.onCompleteListener = listener;
	 }
	 
	 /**
	  * When set, player errors stop playback and are forwarded instead of releasing the player and
	  * sending MediaPlayUnsupport.
	  */
	 public void setOnErrorListener(OnErrorListener listener) {
	      this.onErrorListener = listener;
	 }
    
    @Override
    public void setPercent2Start(int percent) {
        // Seconds become milliseconds, so 5 gives 5000. A positive value enables buffered
        // playback; a later value of 0 or less does not turn it off.
        startBufferTime = percent * 1000;
        if(percent > 0){
           isStartPlayWithBuffer = true;
        }
    }
    
    @Override
    public void setSpeedinessPlay(float speedinessPlay, float speedinessPlayPitch) {
    	 super.setSpeedinessPlay(speedinessPlay, speedinessPlayPitch);
         // Only positive speeds reach the player. doPrepare calls this again with the inherited
         // speed and pitch, so each prepared player gets them.
         if(speedinessPlay>0f && ijkPlayer != null)
        	 ijkPlayer.setSpeed(speedinessPlay);
    }
 
   public void setVideoSizeCallback(VCallBack callback){
	   videoSizeCallback = callback;
   }
	
   @Override
   public boolean snapshot(String imageName) {
	   VLog.d(TAG, "Snapshot:"+imageName+",VideoWidth:"+ getVideoWidth()+ ",VideoHeight:"+getVideoHeight());
       Bitmap bt = null;
       // Needs a view and a known non-zero video size. Decoder type 2 uses the retriever at the
       // current position, and other types copy the player's frame. If either gives null, the
       // frame one second ahead is tried.
       if (mSurfaceView != null && getVideoWidth() > 0 && getVideoHeight() > 0) {
    	   // 解码类型 2 走硬解截图
    	   if(getDecodeRType() == 2) {
    		   bt = getBitmapByHard();
    	   }else {
    		   bt = getBitmapBySorf();
    	   }
           if (bt == null) {
        	   bt = getBitmapByRetriever();
    	   }
           if(bt == null){
        	   VLog.v(TAG, "Snapshot get Bitmap faild!");
        	   return false;
           }
           
           VLog.d(TAG, "Snapshot return");
           return VPlayerUtil.saveBitmapToFile(bt, imageName);
       }
       return false;
   }
    
    @Override
    public int startRecord(String path) {
    	int result = -1;
    	// Returns -1 when there is no player; otherwise it returns the player's own result.
    	if(ijkPlayer != null){
    		result =  ijkPlayer.startRecord(path);
    	}
    	return result;
    }

	@Override
	public synchronized void stop() {
		VLog.v(TAG, "stop,cur status:"+status);
		// releasePlayer at the end nulls the player and sets PLAYER_END, so the STOP status set
		// here does not remain.
		status = PLAYER_STATUS.PLAYER_STOP;
		videoSizeKnown = false;
		pauseRequested = false;
		videoWidth = 0;
		videoHeight = 0;
		if(ijkPlayer != null){
			ijkPlayer.stop();
		}
		// The callback is removed here before releasePlayer also checks the holder, which by then
		// is null.
		if(surfaceHolder != null){
			surfaceHolder.removeCallback(surfaceCallback3);
			surfaceHolder = null;
		}
		
		releasePlayer(true);
	}
	
	@Override
	public int stopRecord() {
		int result = -1;
    	// Returns -1 when there is no player.
    	if(ijkPlayer != null){
    		result =  ijkPlayer.stopRecord();
    	}
    	return result;
	}
	
	/**时间核心播放(耗时操作)，不要再主线程中调用***/
	private synchronized void doPrepare(final String path,final boolean isPlayer,boolean isResetPlayer) {
		try {
			// A newly created player has no source, so a reset is forced and the data source is
			// always set below.
			if(ijkPlayer == null){
				initPlayer();
				isResetPlayer = true;
			}else{
				// A reset clears the old data source so it can be replaced.
				if(isResetPlayer){
					ijkPlayer.reset();
				}
				// Resets status and flags and reattaches the display to the reused player.
				init();
			}
			
			// Buffer progress 5 and then 10 are reported only for immediate playback.
			if (isPlayer) {
				sendBufferCache(5,0);
			}
			
			try {
				// Hardware decoding uses MediaCodec for general and HEVC video.
				if (hwDecodeMode) {
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
					ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
				}
				ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);//断线重连
                ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 10);//丢帧
                // The caching limit and the disabled infinite buffer only apply when
                // setBufferDuration gave a positive value.
                if(bufferDuration > 0){
                	ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", bufferDuration);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0);
                    ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
                }
                if(mute){
                	ijkPlayer.setVolume(0f, 0f);
                }else{
                	ijkPlayer.setVolume(100f, 100f);
                }
                
                setSpeedinessPlay(speed, pitch);
                
                // The source is replaced when a reset was needed, the path changed or the player's
                // source differs. videoPath only changes here and in releasePlayer-free paths; the
                // 276 event follows each new source.
                if (isResetPlayer || !path.equals(videoPath) || !videoPath.equals(ijkPlayer.getDataSource())) {
    				VLog.v(TAG, "ijkPlayer.setDataSource");
    				videoPath = path;
    				ijkPlayer.setDataSource(path);
    	   			status = PLAYER_STATUS.PLAYER_INITED;
    	   			EventHandler.getInstance().callback(276, null);
    			}
				// Preparation is asynchronous; preparedListener continues the flow.
				ijkPlayer.prepareAsync();
	   			status = PLAYER_STATUS.PLAYER_PREPARING;
			} catch (IllegalStateException e) {
				VLog.i(TAG, "reset when IllegalStateException");
				// A failed prepare is retried once with a reset and the current videoPath.
				try {
					ijkPlayer.reset();
					ijkPlayer.setDataSource(videoPath);
		   			status = PLAYER_STATUS.PLAYER_INITED;
					ijkPlayer.prepareAsync();
		   			status = PLAYER_STATUS.PLAYER_PREPARING;
				} catch (IllegalStateException e2) {
				    VLog.i(TAG, "reset when IllegalStateException2");
					// A second failure marks the player unusable: it is released, isSupportIJKPlay
					// is set to 0 and MediaPlayUnsupport is sent.
					status = PLAYER_STATUS.PLAYER_ERR;
				    //重播或加载外部播放器播放
					releasePlayer(true);
					VPlayerConfig.isSupportIJKPlay = 0;
					EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
				}
			}
			
			VLog.v(TAG, "PLAYER_PREPARING,next  to start.");
			if (isPlayer) {
				sendBufferCache(10,0);
			}
		} catch (Exception e) {
			// Any other failure during preparation takes the same path as a second failed retry.
			VLog.e(TAG, "doPrepare Exception:"+e);
			status = PLAYER_STATUS.PLAYER_ERR;
		    //重播或加载外部播放器播放
			releasePlayer(true);
			VPlayerConfig.isSupportIJKPlay = 0;
			EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
		}
	}
	
	/** surface 回调 **/
    protected final SurfaceHolder.Callback surfaceCallback3=new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VLog.v(TAG, "--surfaceChanged--:width-" + width + ",height-"+ height+",format:"+format);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        	VLog.v(TAG, "--surfaceCreated--,is hold valid:"+holder.getSurface().isValid());
            isSurfaceCreated = true;
            surfaceHolder = holder;
            if(ijkPlayer != null){
				VLog.v(TAG, "set display when surfaceCreated.");
				ijkPlayer.setDisplay(surfaceHolder);
			}
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceDestroyed--");
            isSurfaceCreated = false;
            // Losing the surface stops and fully releases the player.
            stop();
        }
    };

    
    /**
     * 播放错误回调
     */
    OnErrorListener internalErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mediaPlayer, int errType, int code) {
			// With an external listener the player is stopped and the error is forwarded.
			// Otherwise it is released and reported as unsupported.
			VLog.e(TAG,"player err:"+errType+",extra:"+code);
			status = PLAYER_STATUS.PLAYER_ERR;
			if(onErrorListener != null){
				stop();
				onErrorListener.onError(mediaPlayer, errType, code);
			}else{
				releasePlayer(true);
				VLog.e(TAG,"player err:"+errType+",extra:"+code);
				VPlayerConfig.isSupportIJKPlay = 0;
				EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
			}
			return false;
		}
	};
	
	/**
	 * 加载完毕
	 */
    OnPreparedListener preparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			VLog.v(TAG, "player onPrepared seekTo:"+seekTo);
			// The stored seek is applied only when above 0; a pending seek to 0 is dropped.
			status = PLAYER_STATUS.PLAYER_PREPARED;
			/** 之前播放到的位置 **/
			if(seekTo > 0){
				VLog.v(TAG, "play seekTo:"+seekTo);
				ijkPlayer.seekTo(seekTo);
				seekTo = -1;
			}
			// Looping stored by setLooping before the player was ready is applied here.
			ijkPlayer.setLooping(looping);
			VLog.v(TAG, "isCanStart:"+isCanStart()+",isVideoSizeKnown:"+videoSizeKnown+",isPauseInitiative:"+pauseRequested);
			// Reports whether the video size was already known; when it was not,
			// onVideoSizeChanged takes over the start.
			if(videoSizeCallback != null) {
				videoSizeCallback.callBack(videoSizeKnown);
			}
			// Starts or pauses only once the size is known; otherwise onVideoSizeChanged finishes
			// the job while status is PREPARED.
			if(isCanStart() && videoSizeKnown){
				 if(pauseRequested){
				    	VLog.v(TAG, "player pause...");
				    	ijkPlayer.pause();
					    status = PLAYER_STATUS.PLAYER_PAUSE;
					    pauseRequested = false;
			     		EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
				 }else{
					    VLog.v(TAG, "player start...");
					    // http sources are started here first. startPlayback(false) may then pause
					    // them again in buffered mode until isBufferReady allows playback.
					    if (videoPath.startsWith("http")) {
					       ijkPlayer.start();
					    }
						startPlayback(false);
				        status = PLAYER_STATUS.PLAYER_PLAYING;
				        lastStartTime = System.currentTimeMillis();
				        EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
				 }
			}
		}
	};
	
	/**
	 * 缓存更新
	 */
    OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {
		
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int curPercent) {
			 // Every buffering update runs the buffer check, which may also end playback early.
			 boolean isCanPlay = isBufferReady(curPercent);
			 // When playback may continue, progress 100 is reported. In buffered mode the player
			 // resumes unless the user paused it.
			 if (isCanPlay) {
				 sendBufferCache(100, curPercent);
				 if(isStartPlayWithBuffer && !pauseRequested && mp != null && !mp.isPlaying()){
					 VLog.v(TAG, "onBufferingUpdate play start");
					 mp.start();
				 }
		     }else {
		    	// The player may have been released by the buffer check above.
		    	if(ijkPlayer == null) return;
		    	// When the buffer is short while playing, the percent is reported, and in buffered
		    	// mode the player is paused until the buffer recovers.
		    	if(mp != null && mp.isPlaying()) {
		    		sendBufferCache(curPercent,curPercent);
			    	if(isStartPlayWithBuffer){
					    mp.pause();
				    }
		    	}
			}
			Log.v(TAG, "onBufferingUpdate--curPercent:"+curPercent+" isplay:"+mp.isPlaying()+" isCanPlay:"+isCanPlay);
		}
	};
	
	/**
	 * VideoSize to video width and height
	 */
	OnVideoSizeChangedListener videoSizeChangedListener = new OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
				int sar_num, int sar_den) {
			// A zero width or height is logged, and the previous size is kept.
			if (width != 0 && height != 0) {
				VLog.v(TAG, "player vvideo width("+width+") or height("+height+")");
				videoWidth = width;
				videoHeight = height;
				videoVisibleWidth = width;
				videoVisibleHeight = height;
			} else {
				VLog.e(TAG, "player invalid video width("+width+") or height("+height+")");
			}
			// Set even for an invalid size, so a start is not blocked by a stream without video.
			videoSizeKnown = true;
            updateZoomMode();
			VLog.v(TAG, "isCanStart:"+isCanStart()+",isVideoSizeKnown:"+videoSizeKnown+",isPauseInitiative"+pauseRequested);
		    // If onPrepared has already run but could not start, this starts or pauses in its
		    // place.
		    if(isCanStart() ){
		    	 if(status == PLAYER_STATUS.PLAYER_PREPARED){
		    		if(pauseRequested){
				    	VLog.v(TAG, "player pause...");
				    	ijkPlayer.pause();
					    status = PLAYER_STATUS.PLAYER_PAUSE;
					    pauseRequested = false;
			     		EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
					}else{
						startPlayback(false);
						lastStartTime = System.currentTimeMillis();
						status = PLAYER_STATUS.PLAYER_PLAYING;
						EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
					}
		    	 }else if(status == PLAYER_STATUS.PLAYER_PLAYING
							&& lastStartTime > 0 && !ijkPlayer.isPlaying() && (System.currentTimeMillis()-lastStartTime)>maxStartWait) {
						// lastStartTime is cleared so this retry happens only once per start.
						lastStartTime = 0;
						VLog.v(TAG,"player start when wait too long");
						startPlayback(false);
				 }
		    }
		}
	};
    
  //播放完成监听
  	private OnCompletionListener internalCompletionListener = new OnCompletionListener() {
  		@Override
  		public void onCompletion(IMediaPlayer ips) {
  			// A playback-end status lets play() restart and makes BUFFERING_END after a seek
  			// restore PLAYING.
  			status =  PLAYER_STATUS.PLAYER_PLAYBACK_END;
        	VLog.v(TAG, "player --onCompletioned--");
  			// With an external listener the player is stopped and the completion is forwarded.
  			if(onCompleteListener != null){
  				stop();
  				onCompleteListener.onCompletion(ijkPlayer);
  			}else{
  				// A looping player is started again. MediaPlayerEndReached is still sent with the
  				// file name, both for loops and for a plain end.
  				if(ijkPlayer.isLooping()){
  					startPlayback(true);
  					status = PLAYER_STATUS.PLAYER_PLAYING;
  					lastStartTime = System.currentTimeMillis();
  				}
  				Bundle data = new Bundle();
  				String curFileName = FileUtils.getFileName(videoPath);
		    	data.putString("url", curFileName);
		    	VLog.v(TAG, "the url is end ,switch next,cur is:"+curFileName);
				EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, data);
  			}
  		}
  	};

  	private OnInfoListener infoListener = new OnInfoListener() {
		
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			VLog.v(TAG, "onInfo:what:"+what+",extra:"+extra);
			// Buffering start reports progress 10 with -1 as the percent.
			if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START){
				VLog.v(TAG, "media buffering start.......");
				sendBufferCache(10, -1);
			}else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END){
				VLog.i(TAG, "media buffering end.......seekTo:"+seekTo+" curStatus:"+status);
				// A seek after playback ended restores PLAYING and skips the restart below.
				if(seekTo >= 0 && status == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
					status = PLAYER_STATUS.PLAYER_PLAYING;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
					return false;
				}
				// If status says playing but the player is not, playback is restarted without the
				// buffered-mode override.
				if(status == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
					VLog.v(TAG, "on buffering Complete do start");
					startPlayback(false);
					lastStartTime = System.currentTimeMillis();
				}
				sendBufferCache(100, -1);
			}else if(what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
				VLog.i(TAG, "media video out.......");
				EventHandler.getInstance().callback(274, null);
			}
			
			return false;
		}
	};


    private OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(IMediaPlayer mp) {
		   VLog.v(TAG,"onSeekComplete");
				// After a seek, a player that should be playing is started with isplay true, which
				// bypasses the buffered-mode pause.
				if(status == PLAYER_STATUS.PLAYER_PLAYING && !ijkPlayer.isPlaying()) {
					VLog.v(TAG, "onSeekComplete do start");
					startPlayback(true);
					lastStartTime = System.currentTimeMillis();
				}
		}
	};

  	/**
     * 释放播放器
     */
    @SuppressLint("NewApi")
    private synchronized void releasePlayer(boolean isStop) {
        VLog.v(TAG, "release:"+isStop);
        // The surface callback is removed first so surface events cannot reach a released player.
        if(surfaceHolder != null){
        	surfaceHolder.removeCallback(surfaceCallback3);
        	surfaceHolder = null;
        }
        if (ijkPlayer != null) {
        	try {
        		// native_profileEnd closes the profile opened in initPlayer. Exceptions are
        		// logged, and the player is nulled in either case.
        		ijkPlayer.native_profileEnd();
        	    ijkPlayer.release();
			} catch (Exception e) {
				VLog.e(TAG, e);
			}
        	ijkPlayer = null;
        }
        // Ends every cycle in PLAYER_END with the size, flags and stall tracking cleared.
        status = PLAYER_STATUS.PLAYER_END;
        videoSizeKnown = false;
        pauseRequested = false;
        videoWidth = 0;
        videoHeight = 0;
        resetStallCounter();
    }
    
	/**
	 * Sends event 259 with the progress stage as cache_value and the buffered percent as percent.
	 * -1 means no percent. The status parameter shadows the player status field.
	 */
	private void sendBufferCache(int status,int postion) {
  		Bundle data = new Bundle();
    	data.putInt("cache_value", status);
    	data.putInt("percent", postion);
		EventHandler.getInstance().callback(259, data);
  	}
	
	/**
	 * isplay true always starts the player. false only changes behavior in buffered mode for http
	 * sources.
	 */
	private void startPlayback(boolean isplay){
		if (ijkPlayer == null) {
			return;
		}
		if (isStartPlayWithBuffer && !isplay && videoPath.startsWith("http")) {
			// With no threshold, a loopback http source starts at once.
			if (startBufferTime <= 0) {
				if (videoPath.startsWith("http://127.0.0.1")) {
					VLog.v(TAG,"playStart start");
					ijkPlayer.start();
					return;
				}
			}
			// A known duration under 3 starts at once; otherwise the player is paused and
			// onBufferingUpdate starts it when the buffer is ready.
			if (ijkPlayer.getDuration() != 0 && ijkPlayer.getDuration() < 3) {
				VLog.v(TAG,"playStart start");
				ijkPlayer.start();
				return;
			}
			VLog.v(TAG,"playStart pause");
			ijkPlayer.pause();
		} else {
			VLog.v(TAG,"playStart start");
			ijkPlayer.start();
		}
	}
	
	/**
	 * Called by isBufferReady when it judges the stream finished. Unlike
	 * internalCompletionListener, it stops the player in both branches and never loops.
	 */
	private void handlePlaybackEnd() {
        resetStallCounter();
        status = PLAYER_STATUS.PLAYER_PLAYBACK_END;
        if(onCompleteListener != null){
            stop();
            onCompleteListener.onCompletion(ijkPlayer);
        }else{
            stop();
            Bundle data = new Bundle();
            String curFileName = FileUtils.getFileName(videoPath);
            data.putString("url", curFileName);
            VLog.v(TAG,"the url is end ,switch next,cur is:" + curFileName);
            EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached, data);
        }
    }
}
