/*
 * Plays a live stream through an IjkMediaPlayer into a SurfaceView behind the AbsMediaPlayerLib
 * interface. The public calls play, setMediaPath and refresh lead to playInThread, which runs
 * prepareDataSource on a VRunnable thread. That thread creates or resets the native player,
 * applies options, sets the data source and calls prepareAsync. The native callbacks then update
 * the shared status field. The prepared and video-size callbacks together start the player, or
 * pause it if isPauseInitiative holds a pending pause request. Progress and state go out as
 * EventHandler callbacks, and releasePlayer drops the native player so that the next prepare
 * builds a new one.
 */
package com.bririrex.app.sdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;
import beltetix.tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.videolan.libvlc.EventHandler;

/**
 * 播放器-IJK实现.
 *
 */
public class RtspIjkPlayerLib extends AbsMediaPlayerLib implements IDecoderListener {
    private static final String  TAG    = "RtspIjkPlayerLib";
    private IjkMediaPlayer ijkPlayer;
    /**
     * Set when the surface is created, or in init when the surface is already valid; stop and
     * releasePlayer remove the callback from it and clear it.
     */
    protected SurfaceHolder surfaceHolder;
    /**再次显示时，延时播放。**/
    private long			playStartTime;
    private static long startDelayMillis = 100; 
    /**
     * Gates starting: onPrepared starts only when this is true, so whichever of the prepared and
     * video-size callbacks comes second does the start; stop, init and releasePlayer clear it.
     */
    protected boolean        isVideoSizeKnown=false;
    /**
     * Buffering percent at or above which the buffer counts as full; with 2, an update of 1 is
     * reported as 1 while playing, and an update of 2 is reported as 100.
     */
    private int 			bufferThreshold = 2;
    /**
     * When set, player errors stop playback and are forwarded here; when null, the error listener
     * reloads videoPath instead.
     */
    private IMediaPlayer.OnErrorListener externalErrorListener;
    /**
     * A pause request that waits for the player to become startable; the prepared and video-size
     * callbacks use it once to pause instead of start, and play, refresh, restart, stop and
     * releasePlayer clear it.
     */
    private boolean          isPauseInitiative;
    /**
     * Static, so it is shared by every instance; when true, buffering updates also pause the
     * player below the threshold and resume it at or above the threshold.
     */
    public static boolean isStartPlayWithBuffer = false; 
    
    /**
     * Makes the first-frame event fire at most once; no method here resets it.
     */
    private boolean isFirstFrameCome = false;
    /**
     * Path last handed to setDataSource; reloads after errors and completion use it, and
     * playInThread compares new paths against it.
     */
    public  String       videoPath  ="";
    public  boolean      isSurfaceCreated=false;
    /**
     * Pending position applied once in onPrepared and then reset to -1; only values above 0 are
     * applied.
     */
    public  long         seekTo = -1;
    
    /**
     * Only passes the view and context to the base class; the native player is created lazily by
     * the first prepareDataSource.
     */
    public RtspIjkPlayerLib(SurfaceView view, Context context) {
        super(view,context);
    }

    /**
     * Marks the player as errored. With an external listener it stops playback, which also
     * releases the native player, and then forwards the error; without one, refresh releases the
     * player and prepares videoPath again from the start.
     */
    IMediaPlayer.OnErrorListener playerErrorListener = new IMediaPlayer.OnErrorListener() {
          
          @Override
          public boolean onError(IMediaPlayer mp, int what, int extra) {
              VLog.e(TAG, "player err:"+what+",extra:"+extra);
              status=PLAYER_STATUS.PLAYER_ERR;
              if(externalErrorListener!=null) {
            	  stop();
            	  externalErrorListener.onError(mp, what, extra);
              } else {
                  // 没有外部监听时，重新启动播放。
            	  refresh(videoPath,0);
              }
              return false;
          }
      };

    /**
     * Applies any pending seek. It then starts or pauses only if the video size is already known;
     * otherwise videoSizeListener does this when the size arrives.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			VLog.v(TAG, "player onPrepared seekTo:"+seekTo);
    		status=PLAYER_STATUS.PLAYER_PREPARED;
    		// A value of 0 or the reset value -1 means there is no seek to apply.
    		if(seekTo > 0){
    			VLog.v(TAG, "play seekTo:"+seekTo);
    			ijkPlayer.seekTo(seekTo);
    			seekTo = -1;
    		}
            VLog.v(TAG, "isCanStart:" + isCanStart() +",isVideoSizeKnown:" + isVideoSizeKnown+ ",isPauseInitiative:" + isPauseInitiative);
    		if (isCanStart() && isVideoSizeKnown) {
    			if(isPauseInitiative){
        			VLog.v(TAG, "player pause...");
    				ijkPlayer.pause();
    				status = PLAYER_STATUS.PLAYER_PAUSE;
    				isPauseInitiative = false;
    				EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
    			}else{
        			VLog.v(TAG, "player start...");
    				ijkPlayer.start();
    				status = PLAYER_STATUS.PLAYER_PLAYING;
    				playStartTime = System.currentTimeMillis();
    				EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
    			}
    		}
		}
	};
	
	/**
	 * Turns buffering percentages into cache events: at or above bufferThreshold it reports 100;
	 * below it, it reports the raw value only while playing. Auto pause and resume happen only
	 * when isStartPlayWithBuffer is set.
	 */
	IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int per) {

			if (per >= bufferThreshold) {
				notifyBufferCache(100);
				if (isStartPlayWithBuffer && mp != null && !mp.isPlaying()) {
					mp.start();
				}
			} else {
				if (mp != null && mp.isPlaying()) {
					notifyBufferCache(per);
					if (isStartPlayWithBuffer) {
						mp.pause();
					}
				}
			}
			VLog.v(TAG, "player --onBufferingUpdate--" + per + " isplay:" + mp.isPlaying() + " " + isStartPlayWithBuffer);
		}
	};

	/**
	 * Records the decoded size, refreshes the zoom mode, and completes the start that onPrepared
	 * deferred when the size was still unknown.
	 */
	IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
			// A zero width or height keeps the previous size, but the size still counts as known
			// below, so a start is never blocked waiting for a valid size.
			if (width == 0 || height == 0) {
				VLog.e(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
			} else {
				VLog.v(TAG, "player vvideo width(" + width + ") or height(" + height + ")");
				videoWidth = width;
				videoHeight = height;
				videoVisibleWidth = videoWidth;
				videoVisibleHeight = videoHeight;
			}
			isVideoSizeKnown = true;
			updateZoomMode();
			VLog.v(TAG, "isCanStart:" + isCanStart() + ",isVideoSizeKnown:" + isVideoSizeKnown + ",isPauseInitiative" + isPauseInitiative);
			// Handles the case where the player was prepared before its size arrived, with the
			// same start-or-pause choice as onPrepared.
			if (isCanStart() && status == PLAYER_STATUS.PLAYER_PREPARED) {
				if (isPauseInitiative) {
					VLog.v(TAG, "player pause...");
					ijkPlayer.pause();
					status = PLAYER_STATUS.PLAYER_PAUSE;
					isPauseInitiative = false;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused, null);
				} else {
					VLog.v(TAG, "player start...");
					ijkPlayer.start();
					playStartTime = System.currentTimeMillis();
					status = PLAYER_STATUS.PLAYER_PLAYING;
					EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
				}
			} else if (isCanStart() && status == PLAYER_STATUS.PLAYER_PLAYING && playStartTime > 0) {
				// 已处于播放状态但播放器未在播放，等待过久时重新开始播放
				if (!ijkPlayer.isPlaying() && System.currentTimeMillis() - playStartTime > startDelayMillis) {
					// Clearing the timestamp makes this stall restart a one-time retry until the
					// next start sets playStartTime again.
					playStartTime = 0;
					VLog.v(TAG, "player start when wait too long");
					ijkPlayer.start();
				}
			}
		}
	};
	
	/**
	 * Treats the end of the stream as a cue to reconnect: after marking PLAYBACK_END, refresh
	 * releases the player and prepares videoPath again.
	 */
	private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(IMediaPlayer mp) {
            status=PLAYER_STATUS.PLAYER_PLAYBACK_END;
            VLog.v(TAG, "player --onCompletioned--");
            refresh(videoPath,0);
        }
    };
    
    /**
     * Logs info codes; buffering end reports a full cache and resumes a player whose status says
     * playing but which has stopped; rendering start is forwarded as its own event.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
          VLog.i(TAG, "onInfo:what:" + what+",extra:"+extra);
          if(what==IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
              VLog.i(TAG, "media buffering start.......");
          }else if(what==IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
              notifyBufferCache(100);
              VLog.i(TAG, "media buffering end.......");
              if(status==PLAYER_STATUS.PLAYER_PLAYING&&!ijkPlayer.isPlaying()) {
                  VLog.v(TAG, "on buffering Complete do start");
                  //缓冲完成后，播放
                  ijkPlayer.start();
                  playStartTime = System.currentTimeMillis();
              }
          }else if(what==IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
              VLog.i(TAG, "media video out.......");
          	  EventHandler.getInstance().callback(274, null);
          }
          // Returns false in every branch.
          return false;
        }
    };
    
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            VLog.v(TAG, "onSeekComplete");
            try {
                VLog.v(TAG, "player --onCompletioned--loop:" + ijkPlayer.isLooping());
                // A finished seek keeps the seek position; only an ended stream reloads the
                // current path through setMediaPath, which starts a new background prepare.
                if (status == PLAYER_STATUS.PLAYER_PLAYBACK_END) {
                    setMediaPath(videoPath,0);
                }
            } catch (UnsupportPlayerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Binds the native player's display to the surface lifecycle: creation attaches the holder
     * when a player exists, and destruction calls stop, which releases the native player.
     */
    protected final SurfaceHolder.Callback surfaceCallback5 = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            VLog.v(TAG, "--surfaceChanged--" +":width-"+width+",height-"+height+",format:"+format);
        }

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceCreated--" + ",is hold valid:" + holder.getSurface().isValid());
            isSurfaceCreated = true;
            surfaceHolder = holder;
            if (ijkPlayer != null) {
                VLog.v(TAG, "set display when surfaceCreated.");
                ijkPlayer.setDisplay(surfaceHolder);
            }
		}

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            VLog.v(TAG, "--surfaceDestroyed--");
            isSurfaceCreated = false;
            stop();
        }
    };

    /**
     * Resets the playback flags; it wires the surface and audio stream only when a native player
     * exists. It is called right after creation in initMediaPlayer and again for a reused player
     * in prepareDataSource.
     */
    @Override
    public void init() {
        status = PLAYER_STATUS.PLAYER_IDLE;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        if (ijkPlayer != null) {
            mSurfaceView.getHolder().addCallback(surfaceCallback5);
            // A callback added after the surface already exists gets no surfaceCreated call, so a
            // valid surface is attached here directly.
            if(isSurfaceReady()){
                VLog.v(TAG, "set display when init.");
                surfaceHolder = mSurfaceView.getHolder();
                ijkPlayer.setDisplay(surfaceHolder);
            }
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Order matters: init needs ijkPlayer to be non-null to attach the surface, and the listeners
     * are registered before the caller sets a data source and prepares. Exceptions are only
     * logged.
     */
    private void initMediaPlayer() {
        VLog.v(TAG, "init media player.");
        try {
            ijkPlayer = new IjkMediaPlayer();
            ijkPlayer.native_profileBegin("libijkplayer.so");
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkPlayer.reset();
            init();
            ijkPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            ijkPlayer.setOnErrorListener(playerErrorListener);
            ijkPlayer.setOnPreparedListener(preparedListener);
            ijkPlayer.setOnBufferingUpdateListener(bufferingListener);
            ijkPlayer.setOnCompletionListener(completionListener);
            ijkPlayer.setOnInfoListener(infoListener);
            ijkPlayer.setOnSeekCompleteListener(seekCompleteListener);
        } catch (Exception e) {
            VLog.e(TAG, "initMediaplayer:" + e.toString());
        }
    }

    /**
     * Returns false while the surface is still being created; it returns true only for a valid
     * surface, and records that in isSurfaceCreated.
     */
    private boolean isSurfaceReady(){
        if (mSurfaceView != null && mSurfaceView.getHolder() != null){
            if (mSurfaceView.getHolder().isCreating()) {
                return false;
            } else if (mSurfaceView.getHolder().getSurface().isValid()) {
                isSurfaceCreated=true;
                return true;
            }
        }
        return false;
    }
    
	/**
	 * Called on every prepare before setDataSource and prepareAsync. Hardware decoding follows the
	 * inherited hwDecodeMode flag; the other options tune for a low-latency live stream with
	 * little buffering, frame dropping, start on prepare and RTSP over UDP.
	 */
	private void setIjkOptions(){
        VLog.v(TAG, "set ijk setOption:" );
        if(hwDecodeMode){
            // 开启硬件解码
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1);
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        } else {
            // 关闭硬件解码
            ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        }
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "fast", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 0L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 30L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzedmaxduration", 100L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "udp");
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
    }
    
    /**
     * PLAYBACK_END counts as startable, so play right after completion calls start directly rather
     * than preparing again.
     */
    private boolean isCanStart() {
		if (ijkPlayer != null	&& (status == PLAYER_STATUS.PLAYER_PREPARED
										|| status == PLAYER_STATUS.PLAYER_PAUSE
										|| status == PLAYER_STATUS.PLAYER_PLAYING
										|| status == PLAYER_STATUS.PLAYER_PLAYBACK_END ) )
			return true;
        
		return false;
	}
    
    /**
     * Only a player whose status is PLAYING can be paused directly; other states leave the request
     * in isPauseInitiative.
     */
    private boolean isCanPause() {
		if (ijkPlayer != null && status == PLAYER_STATUS.PLAYER_PLAYING)
			return true;
		return false;
	}
    
    @Override
    public void destory() {
        VLog.v(TAG, "destory");
        releasePlayer(true);
    }

    @Override
    public long getCurTime() {
        return 0;
    }

    /**
     * Returns 0 when no native player exists; the same fallback applies to the two frame-rate
     * getters below.
     */
    @Override
    public int getDecodeRType() {
        if(ijkPlayer!=null) {
            return ijkPlayer.getVideoDecoder();
        }
        return 0;
    }

    @Override
    public float getVideoDecodeFramesPerSecond() {
        if(ijkPlayer!=null) {
            return ijkPlayer.getVideoDecodeFramesPerSecond();
        }
        return 0;
    }

    @Override
    public float getVideoOutputFramesPerSecond() {
        if(ijkPlayer!=null) {
            return ijkPlayer.getVideoOutputFramesPerSecond();
        }
        return 0;
    }

    @Override
    public long getTotalTime() {
        return 0;
    }

    @Override
    public boolean isPause() {
        return status==PLAYER_STATUS.PLAYER_PAUSE;
    }

    /**
     * Has a side effect: if the native player reports playing, status is raised to PLAYING.
     * Otherwise the stored status decides, so a stalled player whose status is PLAYING still
     * returns true.
     */
    @Override
    public boolean isPlaying() {
        if(ijkPlayer!=null&&ijkPlayer.isPlaying()) {
            VLog.v(TAG, "isPlaying");
            status=PLAYER_STATUS.PLAYER_PLAYING;
        }
        return status==PLAYER_STATUS.PLAYER_PLAYING?true:false;
    }

    /**
     * The flag is set before the check, so a pause that comes while the player is still preparing
     * takes effect when the prepared or video-size callback arrives.
     */
    @Override
    public synchronized void pause() {
		isPauseInitiative = true;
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
    	isPauseInitiative = false;
        if (videoPath == null || TextUtils.isEmpty(videoPath)) {
        	VLog.v(TAG, "videoPath is invalid when play");
            return;
        }
        if(ijkPlayer==null) {
        	VLog.v(TAG, "ijkPlayer == null when play");
            return;
        }
		if (isCanStart()) {
			VLog.v(TAG, "play start");
			ijkPlayer.start();
			status = PLAYER_STATUS.PLAYER_PLAYING;
			playStartTime = System.currentTimeMillis();
			EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying, null);
		 } else {
			 this.playInThread(videoPath, false);
		}
    }
    

    /**
     * Decides whether the native player must be reset. It needs a reset for a new path, or when
     * the player's data source differs from videoPath. Example: with path and videoPath both "a"
     * and the player source "a", no reset happens and the same source is prepared again. videoPath
     * is read before prepareDataSource updates it.
     */
    private void playInThread(final String path,final boolean isForceRefresh){
        VRunnable runable = new VRunnable("do playing") {
            @Override
            public void vrun() {
                try {
                    boolean	isNewPath = !(path.equals(videoPath));
                    boolean isResetPath = isNewPath ? true:(ijkPlayer!=null && !videoPath.equals(ijkPlayer.getDataSource()));
                    prepareDataSource(path, isForceRefresh, isResetPath);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        };
        runable.start();
    }
    
    @Override
    synchronized public void refresh(String path,int pos) {
        VLog.v(TAG, "refresh;" + path);
        isPauseInitiative = false;
        releasePlayer(true);
        try {
            setMediaPath(path, pos);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
    }
    
    @Override
    public void restart(Context context) {
    	VLog.v(TAG, "restart");
    	if(ijkPlayer!=null) {
			releasePlayer(true);
    	}
    	isPauseInitiative = false;
    }
    
    @Override
    public void setHwDecodeMode(boolean hwDecodeMode) {
        super.setHwDecodeMode(hwDecodeMode);
    }
    @Override
	synchronized public int setMediaPath(String path, int pos) {
    	return setMediaPath(path, pos,true);
	}
    
    @Override
    synchronized public int setMediaPath(String path, int pos, boolean isStart) {
        VLog.v(TAG, "setMediaPath:" + path);
        if (path == null || TextUtils.isEmpty(path)) {
            VLog.i(TAG, "setMediaPath is valid:" + path);
            return -1;
        }
        if(isStart){
            notifyBufferCache(0);
        }
        playInThread(path, isStart);
        return 0;
    }

    /**
     * Also releases the native player, so status ends as PLAYER_END rather than PLAYER_STOP, and
     * any later play has to prepare again.
     */
    @Override
    public synchronized  void stop() {
        VLog.v(TAG, "stop,cur status:" + status);
		status = PLAYER_STATUS.PLAYER_STOP;
		isVideoSizeKnown = false;
		isPauseInitiative = false;
		videoWidth = 0;
		videoHeight = 0;
        if (ijkPlayer != null)  {
            ijkPlayer.stop();
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback5);
            surfaceHolder = null;
        }
        releasePlayer(true);
    }

    /**
     * Sends the cache percentage as event 259, with the value under the key cache_value.
     */
    private void notifyBufferCache(int cacheValue) {
        Bundle bundle = new Bundle();
        bundle.putInt("cache_value", cacheValue);
        EventHandler.getInstance().callback(259, bundle);
    }
    
    public void setOnErrorListener(IMediaPlayer.OnErrorListener externalErrorListener) {
        this.externalErrorListener = externalErrorListener;
    }
    
    @Override
    public void seekTo(long posMs) {
    }

    @Override
    public boolean snapshot(String fname) {
        VLog.d(TAG, "Snapshot:" + fname + ",surfaceview:" + mSurfaceView + ",VideoWidth:" + getVideoWidth() + ",VideoHeight:" + getVideoHeight());
        boolean result = false;
        return result;
    }

    /**
     * Runs on the VRunnable thread and is synchronized with the other state-changing methods. It
     * creates the player on first use, or resets it when isResetPath is set. It then applies
     * options, mutes the volume and sets the data source only when needed, then calls
     * prepareAsync.
     */
    private synchronized void prepareDataSource(String path,final boolean isUpDataSource,final boolean isResetPath) {
		try {
            boolean isNew = false;
			if (ijkPlayer == null) {
				// first time create
				initMediaPlayer();
				isNew = true;
			} else {
				if(isResetPath){
	                ijkPlayer.reset();
	                isNew = true;
				}
				init();
			}
            if(isUpDataSource){
                notifyBufferCache(5);
            }
			try {
                setIjkOptions();
                ijkPlayer.setVolume(0, 0);
                // Skips setDataSource only for a reused, unreset player whose source already
                // matches both path and videoPath.
                if (isNew ||
                    !path.equals(videoPath)||
                    !videoPath.equals(ijkPlayer.getDataSource())) {
                    VLog.v(TAG, "ijkPlayer.setDataSource");
                    videoPath = path;
                    ijkPlayer.setDataSource(path);
					status = PLAYER_STATUS.PLAYER_INITED;
                }
                ijkPlayer.prepareAsync();
				status = PLAYER_STATUS.PLAYER_PREPARING;
			} catch (IllegalStateException e) {
				VLog.i(TAG, "reset when IllegalStateException:" + e.toString());
				ijkPlayer.reset();
                ijkPlayer.setDataSource(videoPath);
				status = PLAYER_STATUS.PLAYER_INITED;
				ijkPlayer.prepareAsync();
				status = PLAYER_STATUS.PLAYER_PREPARING;
			}
			VLog.v(TAG, "PLAYER_PREPARING,next  to start.");
			// notify media prepare buffer end
			if (isUpDataSource) {
                notifyBufferCache(10);
            }
		} catch (Exception e) {
			VLog.e(TAG, "doPrepare:" + e.toString());
			status = PLAYER_STATUS.PLAYER_ERR;
			releasePlayer(true);
			VPlayerConfig.isSupportIJKPlay = 0;
        EventHandler.getInstance().callback(EventHandler.MediaPlayUnsupport, null);
		}
    }
    
    /**
     * Removes the surface callback, ends profiling and releases the native player. The reference
     * is cleared even if release throws, so the next prepare creates a new player; status becomes
     * END and the size flags are cleared.
     */
    @SuppressLint("NewApi")
    synchronized private void releasePlayer(final boolean isFullRelease) {
        VLog.v(TAG, "release:" + isFullRelease);
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback5);
            surfaceHolder = null;
        }
        if (ijkPlayer != null) {
        	try{
        		ijkPlayer.native_profileEnd();
        		ijkPlayer.release();
            }catch (Exception e) {
				VLog.e(TAG, e);
			}
            ijkPlayer = null;
        }
        status = PLAYER_STATUS.PLAYER_END;
        isVideoSizeKnown = false;
        isPauseInitiative = false;
        videoWidth = 0;
        videoHeight = 0;
    }

	/**
	 * Reports an error event tagged isOutFromRtspIJK only when some frames were read; a count of 0
	 * posts nothing.
	 */
	@Override
	public void decodeEnd(int sumReadFrames) {
		if (sumReadFrames != 0) {
			Bundle result = new Bundle();
			result.putBoolean("isOutFromRtspIJK", true);
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, result);
		}
	}

	/**
	 * Marks playback as playing and posts event 0 on the first decoded frame only.
	 */
	@Override
	public void onDecodeFristFrame(CacheBitmap frame) {
		if (!isFirstFrameCome) {
			isFirstFrameCome = true;
			status = PLAYER_STATUS.PLAYER_PLAYING;
            VLog.v(TAG, "the tcp first frame is come.");
			EventHandler.getInstance().callback(0, null);			
		}
	}
    
	/**
	 * Keeps the real size as the visible size and rounds the buffer size up to a multiple of 16.
	 * For example, 1080 gives 1080 + (16 - 8) = 1088, while 1920 stays 1920. It then sets a 1:1
	 * aspect and refreshes the zoom mode.
	 */
	@Override
	public void formatChanged(VMediaVideoFormater format) {
		videoVisibleHeight = format.height;
        videoVisibleWidth = format.width;
        
        videoWidth = format.width+((videoVisibleWidth % 16)==0?0:16-format.width%16);
        videoHeight = format.height+((videoVisibleHeight % 16)==0?0:16-format.height%16);
        
		aspectWidth = 1;
        aspectHeight = 1;
        
		updateZoomMode();
	}
}
