/*
 * Wraps a media player's SurfaceView in an inflated layout with a play/resume button, a pause
 * button, a buffering spinner and an optional cover image. playVideo and downVideo create the
 * player if needed and register playHandler with the shared EventHandler. They then play a local
 * file or URL directly, or through a local HttpProxyServer that uses a file cache. Player events
 * and proxy errors arrive as messages on playHandler, which updates the button, the spinner and
 * the zoom. destory unregisters, releases the player and nulls it; the next play call creates a
 * new one. Several methods dereference mediaPlayer without a check, so they need a live player.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.networkvideo.HttpProxyServer;

import java.io.File;

import org.videolan.libvlc.EventHandler;

public class PlaySurfaceView extends FrameLayout implements View.OnClickListener {

	public static interface OnPlayClickListener {
		void onPlayBtnClick(View v, PlaySurfaceView play);

		void onSurfaceClick(View v, PlaySurfaceView play);

		void onPauseBtnClick(View v, PlaySurfaceView play);

	}
	private static final String			TAG             = "PlaySurfaceView";
	public LinearLayout					surfaceParentLayout;

	public android.view.SurfaceView	surfaceView;

	private View cacheWaitLayout;
	public ImageView playCacheBtn;
	public ProgressBar playCacheWait;
	/**
	 * Null only after destory; initMediaPlayer rebuilds it on the next playVideo or downVideo.
	 */
	public AbsMediaPlayerLib mediaPlayer;
	private EventHandler eventHandler;
	/**
	 * The last requested URL, not a proof of playback; the play button replays it with seekTime.
	 */
	private String			playingUrl;
	/**
	 * Used by downVideo and the play button; set by setPlayVideoParameters. It defaults to 0, so
	 * those paths seek to the start unless a negative value is stored.
	 */
	private long seekTime;
	private HttpProxyServer	proxy;
	private HttpServer.ProxyDownListener proxyDownListener;

	private OnPlayClickListener onPlayClickListener;
	private Context						 context;
	private int                          videoWidth;
	private int                          videoHeight;
	private boolean                      isPauseByUser;
	private VNetworkImageView ivPlaybackCover;
	protected View playPauseBtn;
	/**
	 * Lets message 259 resize the video only once per view instance; later resizing happens
	 * through message 274.
	 */
	private boolean                      isFistUpdateZoom      = true;

	private boolean                      isSupportPause        = true;

	private boolean                      isPlayLoop            = true;

	public PlaySurfaceView(Context camContext) {
		super(camContext);
		init(camContext);
	}

	public PlaySurfaceView(Context camContext, AttributeSet attrs) {
		super(camContext, attrs);
		init(camContext);
	}

	public PlaySurfaceView(Context camContext, AttributeSet attrs, int defStyle) {
		super(camContext, attrs, defStyle);
		init(camContext);
	}

	private void init(Context cxt) {
		this.context = cxt;
		View view = FrameLayout.inflate(cxt, R.layout.play_surface_video_view_layout, this);
		surfaceParentLayout = view.findViewById(R.id.surface_parent_layout);
		surfaceView = view.findViewById(R.id.surface_view);
		playCacheBtn = view.findViewById(R.id.paly_load_view);
		playCacheWait = view.findViewById(R.id.wait_progress);
		playPauseBtn = findViewById(R.id.play_pause);
		ivPlaybackCover = view.findViewById(R.id.iv_playback_cover);
		cacheWaitLayout = findViewById(R.id.play_cache_btn_layout);
		surfaceParentLayout.setOnClickListener(this);
		playCacheBtn.setOnClickListener(this);
		playPauseBtn.setOnClickListener(this);

		initMediaPlayer();
	}

	/**
	 * The guard keeps a single player; the two extra arguments are passed through unchanged to the
	 * factory.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer != null) {
			return;
		}
		mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(surfaceView, VApplication.getContext(),
				16, false);
	}

	/**
	 * Either the play button or the spinner showing blocks the pause button in onClick.
	 */
	private boolean ispalyCache() {
		if (playCacheBtn.getVisibility() == View.VISIBLE
				|| playCacheWait.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Receives both EventHandler player events and this class's own delayed 515 messages, so every
	 * branch runs on the handler's thread.
	 */
	protected WeakHandler<PlaySurfaceView> playHandler = new WeakHandler<PlaySurfaceView>(this) {
		@Override
		public void handleMessage(Message msg) {
			// After destory the player is gone; a message queued before it (e.g. the delayed 515)
			// has nothing left to update.
			if (mediaPlayer == null) {
				return;
			}
			VLog.v(TAG, "handleMessage:"+msg.what
					+"----"+ mediaPlayer.getStatus()+" "+msg);
			switch (msg.what) {
			case EventHandler.MediaPlayerEndReached:      //更新播放按钮状态-进度更新
			case EventHandler.MediaPlayerPaused:    //更新播放按钮状态-播放结束
				updateViewPlayStatus();
				break;
			case 259: {//播放缓冲
				// The first 259 message comes after the player has started, which is a point where
				// updateZoomMode can apply the view's laid-out size.
				if (isFistUpdateZoom) {
					isFistUpdateZoom = false;
					PlaySurfaceView.this.updateZoomMode();
				}
				//显示缓冲图标
				Bundle bundle = (Bundle) msg.obj;
				if (bundle == null) {
					break;
				}
				int cach = bundle.getInt("cache_value");
				// Example: cache_value 40 shows the spinner; a later 100 schedules 515, which
				// hides it 1.5 s later if it is still visible.
				if (cach < 100) {
					if (playCacheWait.getVisibility() != View.VISIBLE) {
						playCacheWait.setVisibility(View.VISIBLE);
					}
				} else {
					if (playCacheWait.getVisibility() == View.VISIBLE) {
						playHandler.sendEmptyMessageDelayed(515, 1500);
					}
				}
				break;
			}
			case 274: {
				//调整视频播放尺寸
				updateZoomMode();
				break;
			}
			case 515: {//缓冲完毕
				if (playCacheWait.getVisibility() == View.VISIBLE) {
					//隐藏缓冲图标
					playCacheWait.setVisibility(View.GONE);
				}
				break;
			}
			// Playback started, so a visible spinner is hidden after a shorter 500 ms through the
			// same 515 path.
			case EventHandler.MediaPlayerPlaying: {//解码成功开始播放
				updateViewPlayStatus();
				if (playCacheWait.getVisibility() == View.VISIBLE) {
					playHandler.sendEmptyMessageDelayed(515, 500);
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Sends proxy failures through playHandler as player error events, so they are handled on the
	 * same thread as player messages.
	 */
	private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {

		@Override
		public void notifyMessage(String res) {
		}

		@Override
		public void onNetError() {
			Message msg = Message.obtain();
			msg.what = EventHandler.MediaPlayerEncounteredError;
			playHandler.sendMessage(msg);
		}

		@Override
		public void onError() {
			Message msg = Message.obtain();
			msg.what = EventHandler.MediaPlayerEncounteredError;
			playHandler.sendMessage(msg);
		}

	};

	/**
	 * 注册播放器消息通知
	 */
	private void registePlayerMsgNotifier() {
		// The null check stops repeated play calls from adding playHandler to EventHandler more
		// than once.
		if (eventHandler == null) {
			eventHandler = EventHandler.getInstance();
			eventHandler.addHandler(playHandler);
		}
	}

	/**
	 * 直接启动播放
	 */

	private synchronized void startNoProxy(String path) {
		// Any path starting with "http" (including https) streams as type 1 with no looping.
		// Anything else must be an existing file, turned into a file URL, type 2, looping by
		// isPlayLoop. A missing file returns before the current playback is stopped.
		boolean isFile = true;
		int videoType = 2;
		if (path.startsWith("http")) {
			isFile = false;
			videoType = 1;

		} else {
			File localFile = new File(path);
			if (localFile.exists()) {
				path = VVideo.makeFileUrl(localFile.getAbsolutePath());
			} else {
				VLog.v(TAG, "localFile don't exist:" + path);
				return;
			}
		}
		try {
			mediaPlayer.stop();
			mediaPlayer.setMediaPath(path, videoType);
			mediaPlayer.setLooping(isFile ? isPlayLoop : false);
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}

	/**
	 * 通过本地代理播放，已缓存的文件直接播放
	 */

	private synchronized void startProxy(String path, HttpServer.ProxyDownListener callback,
			boolean isStartMusice) {
		// The old proxy is stopped first, so only one proxy runs per view.
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
		if (!path.startsWith("http")) {
			startNoProxy(path);
			if (callback != null) {
				callback.onFinish(path, path, true);
			}
			return;
		}

		// A download cached under md5(url) is played as a local file, and the callback is told at
		// once that it finished.
		File file = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(path));
		if (file.exists()) {
			startNoProxy(file.getAbsolutePath());
			if (callback != null) {
				callback.onFinish(path, file.getAbsolutePath(), true);
			}
			return;
		}

		mediaPlayer.stop();

		proxy = new HttpProxyServer(path, proxyCallback);
		proxy.addProxyDownListener(callback);
		path = String.format("http://127.0.0.1:%s/%s", proxy.getPort(), path);
		try {
			mediaPlayer.setLooping(false);
			mediaPlayer.setMediaPath(path, 3);
			// downVideo passes false, so the player is stopped again right after the path is set,
			// while the proxy is left running.
			if (!isStartMusice) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
	}

	/**
	 * 注销播放器消息通知
	 */

	private void unRegistePlayerMsgNotifier() {
		// Clearing eventHandler lets a later play call register again.
		if (eventHandler != null) {
			eventHandler.removeHandler(playHandler);
			eventHandler = null;
		}
	}

	/***
	 * 更新视频显示缩放
	 */

	private void updateZoomMode() {
		mediaPlayer.setCurAspectRatio(2);

		mediaPlayer.setShowSurfaceViewBottom(true);
		// A zero size is taken from the view once and then kept. If the view is not laid out yet,
		// getWidth gives 0 and the next call tries again.
		if (videoWidth == 0 || videoHeight == 0) {
			videoWidth = getWidth();
			videoHeight = getHeight();
		}
		mediaPlayer.setSurfaceParentWidth(videoWidth);
		mediaPlayer.setSurfaceParentHeight(videoHeight);

		mediaPlayer.updateZoomMode();
		VLog.v(TAG, "sufaceLayout width=" + mediaPlayer.getSurfaceParentWidth()
				+ " height=" + mediaPlayer.getSurfaceParentHeight());
	}



	/**
	 * Unregisters first so no new events arrive; handleMessage returns early for any message
	 * already queued once mediaPlayer is null. The decoder is released before the surface is
	 * detached.
	 */
	public void destory() {
		VLog.v(TAG, "destory");
		unRegistePlayerMsgNotifier();
		playCacheBtn.setVisibility(View.GONE);
		if (mediaPlayer != null) {
			//释放解码器
			mediaPlayer.destory();
			//释放surface
			mediaPlayer.updateSurfaceView(null);
			mediaPlayer = null;
		}
		proxyDownListener = null;
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
	}

	/**
	 * Same as playVideo but uses the stored seekTime and starts the proxy with playback stopped.
	 */
	public void downVideo(String url, HttpServer.ProxyDownListener callback) {
		VLog.v(TAG, "playVideo--videoUrl:" + url + ",seekTo:" + seekTime + ",listener:"
				+ callback);

		if (StringUtils.isEmpty(url)) {
			return;
		}
		this.proxyDownListener = callback;

		initMediaPlayer();
		registePlayerMsgNotifier();

		// The same URL that is already playing is not restarted; only the seek below runs.
		if (!url.equals(playingUrl) || !mediaPlayer.isPlaying()) {
			playingUrl = url;
			if (callback != null) {
				startProxy(url, callback, false);
			} else {
				startNoProxy(url);
			}
		}
		// A negative stored seekTime skips seeking; the default 0 seeks to the start.
		if (seekTime >= 0) {
			mediaPlayer.seekTo(seekTime);
		}
	}

	public AbsMediaPlayerLib getMediaPlayer() {
		return mediaPlayer;
	}

	public String getPlayingUrl() {
		return playingUrl;
	}
	
	public HttpServer getProxy() {
		return proxy;
	}

	public HttpServer.ProxyDownListener getProxyDownListener() {
		return proxyDownListener;
	}

	public boolean isPauseByUser() {
		return isPauseByUser;
	}

	@Override
	public void onClick(View v) {
		// A paused player is resumed in place. Otherwise the stored URL is replayed: directly
		// after a user pause, or else through the proxy listener. playVideo stores that argument,
		// so the null case also clears the saved listener.
		switch (v.getId()) {
		case R.id.paly_load_view//播放
		:
			if(mediaPlayer!=null&&mediaPlayer.getStatus()== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
				mediaPlayer.play();
			}else {
				if (isPauseByUser) {
					playVideo(playingUrl, seekTime, null);
				} else {
					playVideo(playingUrl, seekTime, proxyDownListener);
				}
			}
			isPauseByUser = false;
			playCacheBtn.setVisibility(View.GONE);
			if (onPlayClickListener != null) {
				onPlayClickListener.onPlayBtnClick(v, this);
			}
			break;
		case R.id.surface_parent_layout://单击surface
			if (onPlayClickListener != null) {
				onPlayClickListener.onSurfaceClick(v, this);
			}
			break;
		case R.id.play_pause://暂停播放
			// Ignored when pausing is disabled, or while the play button or spinner is visible.
			if (!isSupportPause)
				break;
			if (!ispalyCache()) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				isPauseByUser = true;
				playCacheBtn.setVisibility(View.VISIBLE);
				if (onPlayClickListener != null) {
					onPlayClickListener.onPauseBtnClick(v, this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null callback plays directly; a non-null one goes through startProxy with playback
	 * started. An empty url does nothing, and a negative seekTo skips the seek.
	 */
	public void playVideo(String url, long seekTo, HttpServer.ProxyDownListener callback) {
		VLog.v(TAG, "playVideo--videoUrl:" + url + ",seekTo:" + seekTo + ",listener:"
				+ callback);

		if (StringUtils.isEmpty(url)) {
			return;
		}
		this.proxyDownListener = callback;

		initMediaPlayer();
		registePlayerMsgNotifier();

		if (!url.equals(playingUrl) || !mediaPlayer.isPlaying()) {
			playingUrl = url;
			if (callback != null) {
				startProxy(url, callback, true);
			} else {
				startNoProxy(url);
			}
		}
		if (seekTo >= 0) {
			mediaPlayer.seekTo(seekTo);
		}
	}

	public void setCacheWaitLayout(boolean show) {
		cacheWaitLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setHwDecodeMode(boolean hwDecode) {
		mediaPlayer.setHwDecodeMode(hwDecode);
	}

	public void setOnPlayClickListener(OnPlayClickListener l) {
		this.onPlayClickListener = l;
	}

	public void setPlayCacheBtnBackground(int resId) {
		playCacheBtn.setBackgroundResource(resId);
	}

	public void setPlayLoop(boolean playLoop) {
		isPlayLoop = playLoop;
	}

	/**
	 * Stores what the play button will replay, without starting playback.
	 */
	public void setPlayVideoParameters(String url, long seekTo, HttpServer.ProxyDownListener callback) {
		proxyDownListener = callback;
		playingUrl = url;
		seekTime = seekTo;
	}

	/**
	 * Glide loads the cover only when show is true; hiding leaves the last loaded image in the
	 * view.
	 */
	public void setPlaybackCover(@NonNull String coverUrl, boolean show) {
		if (show) {
			Glide.with(context)
					.load(coverUrl)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(ivPlaybackCover);
		}
		ivPlaybackCover.setVisibility(show ? VISIBLE : GONE);
	}

	public void setSupportPause(boolean isShowPause) {
		this.isSupportPause = isShowPause;
		if (isSupportPause)
			playPauseBtn.setVisibility(View.VISIBLE);
		else
			playPauseBtn.setVisibility(View.GONE);
	}

	/**
	 * Like updateZoomMode but with an explicit size, which is not stored in
	 * videoWidth/videoHeight.
	 */
	public void setSurfaceViewSize(int width, int height) {
		mediaPlayer.setCurAspectRatio(2);
		mediaPlayer.setShowSurfaceViewBottom(true);

		mediaPlayer.setSurfaceParentWidth(width);
		mediaPlayer.setSurfaceParentHeight(height);

		mediaPlayer.updateZoomMode();
	}

	/**
	 * Also drops the proxy, so the next proxied play creates a new one.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
		playCacheWait.setVisibility(View.GONE);
	}

	/**
	 * Ends the proxy with stopAndSave(fileSize) and drops it, but leaves the player's state alone.
	 */
	public void stopDownFile(long fileSize) {
		if (proxy != null) {
			VLog.v(TAG, "stopDownFile:" + fileSize);
			proxy.stopAndSave(fileSize);
			proxy = null;
		}
	}

	public void updatePlayUrl(String url) {
		this.playingUrl = url;
	}

	/**
	 * Idle, paused, ended, error and playback-end states show the play button; prepared and
	 * playing hide it. Any other state leaves it as it is.
	 */
	public void updateViewPlayStatus() {
		AbsMediaPlayerLib.PLAYER_STATUS status = mediaPlayer.getStatus();
		if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE) {
			if (playCacheBtn.getVisibility() == View.GONE) {
				playCacheBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARED) {
			if (playCacheBtn.getVisibility() == View.VISIBLE) {
				playCacheBtn.setVisibility(View.GONE);
			}
		} else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING) {
			if (playCacheBtn.getVisibility() == View.VISIBLE) {
				playCacheBtn.setVisibility(View.GONE);
			}
		} else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
			if (playCacheBtn.getVisibility() == View.GONE) {
				playCacheBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END) {
			if (playCacheBtn.getVisibility() == View.GONE) {
				playCacheBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR) {
			if (playCacheBtn.getVisibility() == View.GONE) {
				playCacheBtn.setVisibility(View.VISIBLE);
			}
		} else if (status == AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYBACK_END) {
			if (playCacheBtn.getVisibility() == View.GONE) {
				playCacheBtn.setVisibility(View.VISIBLE);
			}
		}

	}

}
