/*
 * Shares one media player among video views that activities register, and plays at most one view
 * at a time, tracked by curVideoView. registerVideoView wraps each view in a VideoOperateBean.
 * seekPlay and reInitVideoView update a bean. startPlay stops the previous bean, binds the player
 * to the new view's surface, and then either sets a local path or opens the network URL through a
 * local HTTP proxy. Player events come back through uiHandler, which drives bean callbacks,
 * muting, a separate audio track and a 300 ms position poll. onActivityCreate must run before an
 * activity registers anything, and onActivityDestroy drops that activity's beans.
 */
package com.bririrex.app.ui.networkvideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.sdk.bz.phone.bs.NetworkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.AudioPlayer;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.widget.VVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.videolan.libvlc.EventHandler;

public class VideoOperateMgr {

	private static final String TAG = "VideoOperateMgr";
	/**
	 * Created by getInstance the first time it finds no instance.
	 */
	private static VideoOperateMgr mgr;
	/**
	 * Set only by init; while null, a network video without a cached file never gets a media path.
	 */
	private static NetworkMgr netMgr;
	private String curVideoUrl;
	/**
	 * View whose bean is current; getCurOperate matches on it, and stopPlay clears it.
	 */
	private VVideoView curVideoView;
	private VVideoView lastVideoView;
	/**
	 * The single running proxy; startProxy replaces it and stopPlay stops it.
	 */
	private HttpProxyServer proxy;

	// player event codes delivered through EventHandler
	private WeakHandler<VideoOperateMgr> uiHandler = new WeakHandler<VideoOperateMgr>(this) {
		// Each message first resolves the current bean and is dropped when there is none, so
		// clearing curVideoView in stopPlay also ends the self-posting position poll.
		public void handleMessage(android.os.Message msg) {
			VideoOperateBean videoOperateBean = getCurOperate();
			if (videoOperateBean == null) {
				return;
			}
			switch (msg.what) {
			case 515:
				videoOperateBean.viewOut();
				break;
			case 259:
				// msg.obj must be a Bundle holding "cache_value"; any other object type fails the
				// cast.
				videoOperateBean.onCache(((Bundle) msg.obj).getInt("cache_value"));
				break;
			case EventHandler.MediaPlayerEncounteredError:
				VLog.i(TAG, "MediaPlayerEndReached");
				stopPlay(videoOperateBean);
				uiHandler.removeMessages(MediaPlayerPositionChanged);
				break;
			// Once the video plays, the bean's mute flag is applied and its separate audio URL
			// starts alongside, and the position poll begins.
			case EventHandler.MediaPlayerPlaying:
				videoOperateBean.onPlay();
				mute(videoOperateBean);
				audioPlayer.play(videoOperateBean.audioUrl, true);
				uiHandler.sendEmptyMessage(MediaPlayerPositionChanged);
				break;
			case EventHandler.MediaPlayerEndReached:
				VLog.v(TAG, "MediaPlayerEndReached");
				stopPlay(videoOperateBean);
				uiHandler.removeMessages(MediaPlayerPositionChanged);
				break;
			case EventHandler.MediaPlayerPaused:
				pausePlay(videoOperateBean);
				break;
			case 268:
				// Pauses rather than stops when the bean accepts the player's current time.
				if(videoOperateBean.isAllowStopNow(mediaPlayer.getCurTime())){
					pausePlay(videoOperateBean);
				}
				break;
			// Position poll: it reposts itself every REFRESH_CHANGED_POS ms until isAllowStopNow
			// accepts the current time, then stops playback and cancels any queued tick.
			case MediaPlayerPositionChanged:
				if(videoOperateBean.isAllowStopNow(mediaPlayer.getCurTime())){
					stopPlay(videoOperateBean);
					uiHandler.removeMessages(MediaPlayerPositionChanged);	
				}else {
					uiHandler.sendEmptyMessageDelayed(MediaPlayerPositionChanged, REFRESH_CHANGED_POS);	
				}
				break;
			case 274:
				updateZoomMode(videoOperateBean);
				videoOperateBean.onPlay();
				// Posts message 515 200 ms later, which reaches viewOut on the bean if it is still
				// current.
				uiHandler.sendEmptyMessageDelayed(515, 200);
				mute(videoOperateBean);
				audioPlayer.play(videoOperateBean.audioUrl, true);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Audio settings for one video string, found by linear scan because the class does not
	 * override equals or hashCode; setAudioMixInfo keeps one entry per video.
	 */
	public static class AudioMixInfo{
		public String video;
		public String audio;
		public boolean mute;
		public boolean isKeepQuality;
		
		public String videoResolution;
		
		public AudioMixInfo(String video,String audio,boolean mute, boolean isKeepQuality, String videoResolution){
			this.video = video;
			this.audio = audio;
			this.mute = mute;
			this.isKeepQuality = isKeepQuality;
			this.videoResolution = videoResolution;
		}
	}
	
	/**
	 * Both proxy failures post the same error code, so they take the handler's error path: stop
	 * playback and cancel the poll.
	 */
	private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack() {

		@Override
		public void onError() {
			Message msg = Message.obtain();
			msg.what = EventHandler.MediaPlayerEncounteredError;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void onNetError() {
			Message msg = Message.obtain();
			msg.what = EventHandler.MediaPlayerEncounteredError;
			uiHandler.sendMessage(msg);
		}

		@Override
		public void notifyMessage(String mes) {
		}
	};
	/**
	 * Handler code for the position tick; its value is not a player event code.
	 */
	public final static int MediaPlayerPositionChanged = 4068;
	/**
	 * Delay in milliseconds between position ticks.
	 */
	public final static int REFRESH_CHANGED_POS = 300;
	/**
	 * Built once per manager, then rebound to each new view's surface in startPlay through init.
	 */
	private AbsMediaPlayerLib mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(null, VApplication.getContext(), MediaPlayerFactory.MP_TYPE_GOOGLE_EXO, false);
	// 视频控制器集合
	private HashSet<VideoOperateBean> operateBeans = new HashSet<VideoOperateBean>();
	private  HashSet<AudioMixInfo> audioMixInfos = new HashSet<VideoOperateMgr.AudioMixInfo>();
	/**
	 * Only activities added by onActivityCreate get entries here; onActivityDestroy removes them.
	 */
	HashMap<Activity, OnVideoOperateListener> activityListeners = new HashMap<Activity, OnVideoOperateListener>();
	// 活动的activity
	private HashSet<Activity> operateActivitys = new HashSet<Activity>();
	/**
	 * Most recent bean passed to startPlay; the proxy paths report a cache value of 0 to it, and
	 * it is cleared when its activity is destroyed.
	 */
	private VideoOperateBean lastVideoBean;
	private AudioPlayer audioPlayer;

	private VideoOperateMgr() {
		audioPlayer = AudioPlayer.getInstance();
	}

	/**
	 * Builds the manager when none exists and returns the stored one.
	 */
	public static VideoOperateMgr getInstance() {
		if (mgr == null) {
			synchronized (VideoOperateMgr.class) {
				mgr = new VideoOperateMgr();
			}
		}
		return mgr;
	}

	/**
	 * Must run after AppLib is initialized; otherwise netMgr stays null.
	 */
	public static final void init(){
		if (AppLib.getInstance().isInit()) {
			netMgr = AppLib.getInstance().phoneMgr.netMgr;
		}
	}
	
	/**
	 * A cached copy sits at CACHE_VIDEO_FILE plus the MD5 of the URL and plays as a file URL;
	 * otherwise the URL is set once the network task connects, provided a view is still current.
	 */
	private  void startNoProxy(final String url, final boolean isCompress){
		File file = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(url));
		if (file.exists()) {
			mediaPlayer.setMediaPath(VVideo.makeFileUrl(file.getAbsolutePath()), 2);
		} else if (netMgr!=null) {
			lastVideoBean.onCache(0);
			NetworkConnectListener networkConnectListener = new NetworkConnectListener() {
				
				@Override
				public void onException(int exceptionCode) {
				}
				
				@Override
				public boolean onPreConn(boolean fastConnect, boolean isDestry) {
					if (curVideoView == null) {
						return true;
					}
					if (fastConnect) {
						try {
							// Compressed videos ask for 2500 ms of caching, others 3000 ms.
							int cacheTime = isCompress ? 2500 : 3000;
							mediaPlayer.setMediaPath(url, 3, cacheTime);
						} catch (Exception e) {
						}
						return true;
					}
					return false;
				}
				
				@Override
				public boolean onConnecting() {
					return curVideoView == null;
				}
				
				@Override
				public void onConnectResult(boolean connectResult, boolean disconnect) {
					if (connectResult && curVideoView != null) {
						{
							try {
								int cacheTime = isCompress ? 2500 : 3000;
								mediaPlayer.setMediaPath(url, 3, cacheTime);
							} catch (Exception e) {
							}
						}
					}
				}
			};
			netMgr.startInternetConnectTask(networkConnectListener);
		}
	}
	
	/**
	 * Stops any earlier proxy first, so at most one runs; then it plays the cached file or starts
	 * a proxy for the CDN path of the URL.
	 */
	private  void startProxy(final String url, final boolean isCompress){
		// 先使用视频缓存
		if (proxy != null) {
			proxy.stop();
			proxy = null;
		}
		File file = new File(StorageMgr.CACHE_VIDEO_FILE + StringUtils.md5hash(url));
		if (file.exists()) {
			mediaPlayer.setMediaPath(VVideo.makeFileUrl(file.getAbsolutePath()), 2);
		} else if (netMgr!=null) {
			lastVideoBean.onCache(0);
			String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(url);
			proxy = new HttpProxyServer(videoCdnPath, proxyCallback);
			NetworkConnectListener networkConnectListener = new NetworkConnectListener() {
				// Holds the proxy made for this request; once stopPlay or a later startProxy stops
				// it, this listener's callbacks do nothing.
				private HttpProxyServer server = proxy;

				@Override
				public void onException(int exceptionCode) {
				}
				
				@Override
				public boolean onPreConn(boolean fastConnect, boolean isDestry) {
					if (server == null || server.isStopped()) {
						return true;
					}
					if (fastConnect) {
						try {
							int cacheTime = isCompress ? 3500 : 4500;
							String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(url);
							VLog.v(TAG, "setMediaPath videoCdnPath = " + videoCdnPath);
							mediaPlayer.setMediaPath(String.format("http://127.0.0.1:%s/%s", server.getPort(), videoCdnPath), 3, cacheTime);
						} catch (Exception e) {

						}
						return true;
					}
					return false;
				}
				
				@Override
				public boolean onConnecting() {
					return server == null || server.isStopped();
				}
				
				@Override
				public void onConnectResult(boolean connectResult, boolean disconnect) {
					if (server == null || server.isStopped()) {
						return;
					}
					if (connectResult) {
						{
							try {
								int cacheTime = isCompress ? 3500 : 4500;
								String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(url);
								VLog.v(TAG, "setMediaPath videoCdnPath = " + videoCdnPath);
								mediaPlayer.setMediaPath(String.format("http://127.0.0.1:%s/%s", server.getPort(), videoCdnPath), 3, cacheTime);
							} catch (Exception e) {
							}
						}
					}
				}
			};
			netMgr.startInternetConnectTask(networkConnectListener);
		}
	}

	// 更新播放模式
	private void updateZoomMode(VideoOperateBean videoOperateBean) {
		// Fits the surface horizontally within the bean's view, so the view needs its laid-out
		// size before message 274 arrives.
		mediaPlayer.setCurAspectRatio(AbsMediaPlayerLib.SURFACE_FIT_HORIZONTAL);
		mediaPlayer.setShowSurfaceViewBottom(true);
		mediaPlayer.setSurfaceParentWidth(videoOperateBean.videoView.getWidth());
		mediaPlayer.setSurfaceParentHeight(videoOperateBean.videoView.getHeight());
	}

	/**
	 * 强制停止当前视频
	 * 
	 * @param videoView
	 */
	public void forceStopVideoPlay(VVideoView videoView, boolean isPause) {
		// A null view pauses or stops whatever is current; a given view acts only if it is the
		// current one.
		VideoOperateBean videoOperateBean = getCurOperate();
		if (videoOperateBean == null) {
			return;
		}
		if (videoView == null) {
			if (isPause) {
				pausePlay(videoOperateBean);
			} else {
				stopPlay(videoOperateBean);
			}
		} else if (videoView.equals(videoOperateBean.videoView)) {
			if (isPause) {
				pausePlay(videoOperateBean);
			} else {
				stopPlay(videoOperateBean);
			}
		}
	}

	/**
	 * Acts only on the current bean; the bean and the audio track are paused even when the player
	 * had already stopped playing.
	 */
	void pausePlay(VideoOperateBean videoOperateBean) {
		if (videoOperateBean == null) {
			return;
		}
		if (curVideoView != null && curVideoView.equals(videoOperateBean.videoView)) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			videoOperateBean.onPause();
			audioPlayer.pause();
		}
	}

	/**
	 * Returns null for a null or empty key or when no entry matches exactly.
	 */
	public AudioMixInfo getAudioMixInfo(String video){
		if (video == null || video.isEmpty()) return null;
		for (AudioMixInfo audioMixInfo : audioMixInfos) {
			if (audioMixInfo.video.equals(video)) return audioMixInfo;
		}
		return null;
	}
	
	/**
	 * Linear scan for the bean of curVideoView; null when nothing is current or that view has no
	 * bean.
	 */
	public VideoOperateBean getCurOperate() {
		if (curVideoView == null) {
			return null;
		}
		for (VideoOperateBean videoOperateBean : operateBeans) {
			if (curVideoView.equals(videoOperateBean.videoView)) {
				return videoOperateBean;
			}
		}
		return null;
	}

	public VideoOperateBean getLastVideoBean() {
		return lastVideoBean;
	}

	public AbsMediaPlayerLib getMediaPlayer() {
		return mediaPlayer;
	}

	public Handler getUiHandler() {
		return uiHandler;
	}

	/**
	 * Restarting the bean that is already current only seeks and resumes, without rebinding the
	 * surface.
	 */
	boolean startPlay(VideoOperateBean videoOperateBean, long startSeekTime) {
		if (StringUtils.isEmpty(videoOperateBean.videoUrl)) {
			return false;
		}
		try {
			VideoOperateBean oldOperateBean = getCurOperate();
			// Set before startProxy, which calls onCache on lastVideoBean.
			lastVideoBean = videoOperateBean;
			if (oldOperateBean == videoOperateBean) {
				VLog.v(TAG, "videoOperateBean:" + videoOperateBean.videoUrl + ",seekTime:" + startSeekTime);
				EventHandler.getInstance().addHandler(uiHandler);
				videoOperateBean.videoView.setSurfaceViewEnable(true);
				mediaPlayer.seekTo(startSeekTime);
				mediaPlayer.play();
				return true;
			}
			// A null old bean is ignored by stopPlay.
			stopPlay(oldOperateBean);
			EventHandler.getInstance().addHandler(uiHandler);
			videoOperateBean.videoView.setSurfaceViewEnable(true);
			curVideoUrl = videoOperateBean.videoUrl;
			curVideoView = videoOperateBean.videoView;
			mediaPlayer.init(videoOperateBean.videoView.surfaceView);
			mediaPlayer.setHwDecodeMode(true);
			VLog.v(TAG, "StringUtils.isNetworkUrl(videoOperateBean.videoUrl) = "+StringUtils.isNetworkUrl(videoOperateBean.videoUrl)+", videoOperateBean.videoUrl = "+videoOperateBean.videoUrl);
			// Network URLs go through startProxy, which does not use startSeekTime; only the local
			// branch seeks.
			if (StringUtils.isNetworkUrl(videoOperateBean.videoUrl)) {
				startProxy(videoOperateBean.videoUrl, videoOperateBean.isCompress);
			} else {
				// A negative seek time starts from the player's default position.
				if(startSeekTime >= 0){
					mediaPlayer.seekTo(startSeekTime);
				}
				VLog.v(TAG, "setMediaPath videoOperateBean.videoUrl = "+videoOperateBean.videoUrl);
				String videoCdnPath = AppLib.getInstance().cloudMgr.replaceVideoCdnPath(videoOperateBean.videoUrl);
				mediaPlayer.setMediaPath(videoCdnPath, 2);
			}
			return true;
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return false;
	}

	/**
	 * Acts only when the bean is current; curVideoView is cleared before anything else, so later
	 * handler messages find no bean.
	 */
	void stopPlay(VideoOperateBean videoOperateBean) {
		if (videoOperateBean == null) {
			return;
		}
		if (curVideoView != null && curVideoView.equals(videoOperateBean.videoView)) {
			curVideoView = null;
			EventHandler.getInstance().removeHandler(uiHandler);
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			videoOperateBean.onStop();
			audioPlayer.pause();
			
			// Stopping the proxy makes its pending network listener ignore later callbacks.
			if (proxy != null) {
				proxy.stop();
				proxy = null;
			}
		}
	}

	public void mute(VideoOperateBean videoOperateBean) {
		if(videoOperateBean == null)
			return;
		mediaPlayer.setMute(videoOperateBean.isMute());
	}
	
	public void onActivityCreate(Activity activity) {
		operateActivitys.add(activity);
	}

	/**
	 * Beans are gathered during the loop and removed afterward, so the set is not changed while it
	 * is being iterated.
	 */
	public void onActivityDestroy(Activity activity) {
		operateActivitys.remove(activity);
		ArrayList<VideoOperateBean> retainBeans = new ArrayList<VideoOperateBean>();
		for (VideoOperateBean videoOperateBean : operateBeans) {
			if (videoOperateBean.activity == activity) {
				stopPlay(videoOperateBean);
				retainBeans.add(videoOperateBean);
			}
		}
		// The player is torn down only if the most recent bean belonged to this activity.
		if (lastVideoBean !=null && lastVideoBean.activity == activity) {
			lastVideoBean = null;
			if (mediaPlayer!=null) {
				mediaPlayer.destory();
				mediaPlayer.updateSurfaceView(null);
			}
		}
		activityListeners.remove(activity);
		operateBeans.removeAll(retainBeans);
		uiHandler.destroy();
	}

	/**
	 * Stops the current video if it belongs to this activity, then calls onStop on every bean of
	 * that activity.
	 */
	public void onPause(Activity activity) {
		VideoOperateBean videoOperateBean = getCurOperate();
		if (videoOperateBean != null && videoOperateBean.activity == activity) {
			stopPlay(getCurOperate());
		}
		for (VideoOperateBean videoBean : operateBeans) {
			if (activity != videoBean.activity) {
				continue;
			}
			videoBean.onStop();
		}
	}

	public void onResume(Activity activity) {

	}

	public void playAudio(String url, boolean isMux) {
		audioPlayer.play(url, true);
	}
	
	public boolean seekPause(VVideoView videoView, String videoUrl, long seekTime){
		return false;
	}

	public boolean seekPlay(VVideoView videoView, String videoUrl, long seekTime, long allowPlayDurationTime) {
		if (StringUtils.isEmpty(videoUrl)) {
			return false;
		}
		if (!StringUtils.isNetworkUrl(videoUrl) && !videoUrl.startsWith("file://")) {
			videoUrl = "file://" + videoUrl;
		}
		for (VideoOperateBean videoOperateBean : operateBeans) {
			if (videoView.equals(videoOperateBean.videoView)) {
				videoOperateBean.videoUrl = videoUrl;
				videoOperateBean.allowPlayDurationTime = allowPlayDurationTime;
				startPlay(videoOperateBean, seekTime);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Updates the entry for this video in place or adds one, so each video string keeps a single
	 * entry.
	 */
	public void setAudioMixInfo(String video, String audio, boolean mute, boolean isKeepQuality, String videoResolution){
		if (video == null || video.isEmpty()) return;
		for (AudioMixInfo audioMixInfo : audioMixInfos) {
			if (audioMixInfo.video.equals(video)) {
				audioMixInfo.audio = audio;
				audioMixInfo.mute = mute;
				audioMixInfo.isKeepQuality = isKeepQuality;
				audioMixInfo.videoResolution = videoResolution;
				return;
			}
		}
		audioMixInfos.add(new AudioMixInfo(video, audio, mute,isKeepQuality, videoResolution));
	}

	/**
	 * Normalizes the URL the same way seekPlay does, stops the view if it is current, then
	 * reinitializes the first matching bean.
	 */
	public void reInitVideoView(VVideoView videoView, String tag, String videoUrl, int playerType, boolean isCompress, long allowPlayDurationTime, String defaultImagePath, String videoName, int seekTime,
			int defaulResId) {
		if (!StringUtils.isEmpty(videoUrl)) {
			if (!StringUtils.isNetworkUrl(videoUrl) && !videoUrl.startsWith("file://")) {
				videoUrl = "file://" + videoUrl;
			}
		}
		VideoOperateBean videoOperateBean = getCurOperate();
		if (videoOperateBean != null && videoOperateBean.videoView.equals(videoView)) {
			stopPlay(videoOperateBean);
		}

		for (VideoOperateBean videoBean : operateBeans) {
			if (videoView.equals(videoBean.videoView)) {
				videoBean.reInitVideoView(videoUrl, tag, allowPlayDurationTime, playerType, isCompress, defaultImagePath, videoName, seekTime, defaulResId);
				AudioMixInfo audioMixInfo = getAudioMixInfo(videoUrl);
				if (audioMixInfo != null) {
					videoBean.audioUrl = audioMixInfo.audio;
					videoBean.mute = audioMixInfo.mute;
				}
				break;
			}
		}
	}

	public void reInitVideoView(VVideoView videoView, String videoUrl, int playerType, boolean isCompress, long allowPlayDurationTime, String defaultImagePath, String videoName, int seekTime,
			int defaulResId) {
		// Same as the overload above, with a null tag.
		reInitVideoView(videoView, null, videoUrl, playerType, isCompress, allowPlayDurationTime, defaultImagePath, videoName, seekTime, defaulResId);
	}

	public void registerVideoOperateListener(Activity activity, OnVideoOperateListener listener) {
		// Calls from activities not added by onActivityCreate are ignored.
		if (operateActivitys.contains(activity)) {
			activityListeners.put(activity, listener);
		}
	}

	public void registerVideoView(Activity activity, VVideoView videoView) {
		// Beans are created only for activities added by onActivityCreate.
		if (operateActivitys.contains(activity)) {
			operateBeans.add(new VideoOperateBean(this, activity, videoView));
		}
	}
}
