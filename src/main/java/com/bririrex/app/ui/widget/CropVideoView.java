/*
 * A FrameLayout that previews a video in a SurfaceView, from a local file, straight from an http
 * URL, or through a local HTTP proxy that caches the download. playVideo is the entry point: it
 * creates the player on first use, registers messageHandler with the shared EventHandler, then
 * uses startProxy when a download listener is given and startNoProxy otherwise. Player events
 * reach messageHandler, which shows or hides the buffering spinner, applies the zoom layout,
 * refreshes the seek bar and, at end of stream, plays the device's next file.
 * setCropVideoDownHanler and setcurrentDev must be called before events arrive, since several
 * branches dereference those fields without a null check.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.proxy.HttpServer;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.CropVideoDownHanler;
import com.bririrex.app.ui.networkvideo.HttpProxyServer;

import java.io.File;
import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * 剪辑分享预览播放view
 */
public class CropVideoView extends FrameLayout implements View.OnClickListener{
	private static final String TAG = "CropVideoView";
	public LinearLayout surfaceParentLayout;
	public SurfaceView surfaceView;
	private View palyCacheView;
	public ImageView playCacheBtn;
	public ProgressBar playCacheWait;
	private boolean isFistUpdateZoom = true;
	private Device mdev;
	private EventHandler eventHandler;
	private Context context;
	private CropVideoDownHanler cropVideoDownHanler;
	/**视频播放器*/
	public AbsMediaPlayerLib mediaPlayer;
	public boolean isBufferFistAble = false;
	/** 是否用户点击pause播放的 */
	private boolean isPauseByUser;
	/**当前正在播放的地址**/
	private String playingUrl;
	/**支持OneSocketResponse的设备型号**/
	public static String[] support_one_fileblock={"BelteTix X2SPro_V2_HALO","BelteTix X2SPro_V2_ROADANGEL"};

	/**
	 * Bound weakly to this view and registered with EventHandler by registePlayerMsgNotifier; code
	 * 515 is posted by this handler itself to hide the spinner after a delay.
	 */
	protected WeakHandler<CropVideoView> messageHandler = new WeakHandler<CropVideoView>(this) {
		@Override
		public void handleMessage(Message msg) {
			VLog.v(TAG, "handleMessage msg="+msg.arg1+" "+msg.arg2 +" "+msg.toString());
			switch (msg.what) {
				case 259:
					// 缓存进度
					if(isFistUpdateZoom){
						isFistUpdateZoom = false;
						updateZoomMode();
					}
					if(msg.obj != null){
						// At 100 or more, a visible spinner is hidden 1500 ms later;
						// isBufferFistAble records that a full buffer was reached during playback,
						// so later drops below 100 leave corpDownLayout enabled.
						if(((Bundle)msg.obj).getInt("cache_value") >= 100){
							if(playCacheWait.getVisibility() == VISIBLE){
								if(cropVideoDownHanler.isInPlayback()){
									isBufferFistAble = true;
								}
								messageHandler.sendEmptyMessageDelayed(515, 1500);
							}
						}else{
							if(playCacheWait.getVisibility() != VISIBLE && cropVideoDownHanler.isInPlayback()){
								playCacheWait.setVisibility(VISIBLE);
								if (!isBufferFistAble) {
									cropVideoDownHanler.corpDownLayout.setEnabled(false);
								}
							}
						}
					}
					break;
				case 274:
					updateZoomMode();
					// Reapplies the zoom layout and, if the spinner is visible, hides it 500 ms
					// later.
					if(playCacheWait.getVisibility() == VISIBLE){
						messageHandler.sendEmptyMessageDelayed(515, 500);
					}
					break;
				case 515:
					// 隐藏等待进度
					if(playCacheWait.getVisibility() == VISIBLE){
						playCacheWait.setVisibility(GONE);
						cropVideoDownHanler.corpDownLayout.setEnabled(true);
					}
					break;
				case EventHandler.MediaPlayerPlaying:
					if(cropVideoDownHanler != null && cropVideoDownHanler.isFileDowned()) {
						cropVideoDownHanler.updaLocalPlaySeekbar();
					}
					break;
				case EventHandler.MediaPlayerEndReached:
					// 播放下一个文件
					if(msg.obj != null && ((Bundle)msg.obj).getString("url")!= null){
						playbackNextFile(((Bundle)msg.obj).getString("url"));
					}
					break;
			}
		}
	};
	
	public CropVideoView(Context context) {
		super(context);
		init(context);
	}
	
	public CropVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CropVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Clicks on the surface area pause playback and clicks on the overlay button resume or restart
	 * it; see onClick.
	 */
	private void init(Context context){
		this.context = context;
		View view = FrameLayout.inflate(context, R.layout.crop_video_view_layout, this);
		surfaceParentLayout = view.findViewById(R.id.surface_parent_layout);
		surfaceView = view.findViewById(R.id.surface_view);
		palyCacheView = view.findViewById(R.id.play_cache_btn_layout);
		playCacheBtn  = view.findViewById(R.id.paly_load_view);
		playCacheWait = view.findViewById(R.id.wait_progress);
		surfaceParentLayout.setOnClickListener(this);
		playCacheBtn.setOnClickListener(this);
	}
	
	private void initMediaPlayer(){
		// The player is created only while mediaPlayer is null, so later calls reuse the same
		// instance.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayerFactory.getMediaPlayerLib(surfaceView, VApplication.getContext(), 16, false);
		}
	}
	
	/**
	 * The model is normalized by VerConstant.modeMatchMethod before exact comparison with
	 * support_one_fileblock; a null device or empty model gives false.
	 */
	private boolean isOneFileblock(Device dev){
		if(dev == null || StringUtils.isEmpty(dev.model)){
			return false;
		}
		String models = VerConstant.modeMatchMethod(dev.model);
		for(String mode : support_one_fileblock){
			if(mode.equals(models)){
				return true;
			}
		}
		return false;
	}
	
	private void registePlayerMsgNotifier(){
        // A non-null eventHandler marks the registration, so repeated playVideo calls add
        // messageHandler only once; unRegistePlayerMsgNotifier clears it so a later call can
        // register again.
        if(eventHandler == null){
            eventHandler = EventHandler.getInstance();
            eventHandler.addHandler(messageHandler);
        }
    }
	
	/**
	 * Any path not starting with "http" must exist on disk, otherwise the player is left
	 * untouched; a local file such as "/sdcard/a.mp4" is turned into a file URL, opened with
	 * stream type 2 and looped, while http URLs use type 1 without looping.
	 */
	private synchronized void startNoProxy(String videoUrl){
		boolean isLocalFile = false;
		int streamType = 1;
		if(!videoUrl.startsWith("http")){
			File playFile = new File(videoUrl);
			if (!playFile.exists()) {
				VLog.v(TAG, "localFile don't exist:" + videoUrl);
				return;
			}
			videoUrl = VVideo.makeFileUrl(playFile.getAbsolutePath());
			isLocalFile = true;
			streamType = 2;
		}
		try {
			// Stopping first makes the new media path replace the current one; any player
			// exception is only logged.
			mediaPlayer.stop();
			mediaPlayer.setMediaPath(videoUrl, streamType);
			mediaPlayer.setLooping(isLocalFile);
		}catch (Exception e){
			VLog.e(TAG, e);
		}
	}

	private synchronized void startProxy(String url,HttpServer.ProxyDownListener listener){
		if(proxy != null){
			proxy.stop();
			proxy = null;
		}
		//采用缓存方式加载
		if(!url.startsWith("http") ){
			startNoProxy(url);
			if (listener != null) {
				listener.onFinish(url, url, true);
			}
			return;
		}
		File cacheFile = new File(StorageMgr.CACHE_VIDEO_FILE+StringUtils.md5hash(url));
		if (cacheFile.exists()) {
			startNoProxy(cacheFile.getAbsolutePath());
			if (listener != null) {
				listener.onFinish(url, cacheFile.getAbsolutePath(), true);
			}
		}else {
			mediaPlayer.stop();
			proxy = new HttpProxyServer(url,proxyCallback);
			if(isOneFileblock(mdev)) {
				proxy.setOneSocketRespones();
			}
			proxy.addProxyDownListener(listener);
			try {
				mediaPlayer.setLooping(false);
				mediaPlayer.setMediaPath(String.format("http://127.0.0.1:%s/%s", proxy.getPort(), url), 3);
			} catch (Exception e) {
				VLog.e(TAG, e);
			}
		}
	}
	
	/**
	 * Both failure callbacks post MediaPlayerEncounteredError to messageHandler, so proxy errors
	 * travel the same path as player events.
	 */
	private HttpServer.HttpServerCallBack proxyCallback = new HttpServer.HttpServerCallBack(){

		@Override
		public void notifyMessage(String msg) {

		}

		@Override
		public void onError() {
			Message message = Message.obtain();
			message.what = EventHandler.MediaPlayerEncounteredError;
			messageHandler.sendMessage(message);
		}

		@Override
		public void onNetError() {
			Message message = Message.obtain();
			message.what = EventHandler.MediaPlayerEncounteredError;
			messageHandler.sendMessage(message);
		}
	};
	
	private void unRegistePlayerMsgNotifier(){
        if(eventHandler != null){
        	eventHandler.removeHandler(messageHandler);
        	eventHandler = null;
        }
    }
	
	/**
	 * Uses the view's current size, so before layout the player gets a 0 by 0 parent.
	 */
	private void updateZoomMode(){
		mediaPlayer.setCurAspectRatio(2);
		mediaPlayer.setShowSurfaceViewBottom(true);
		mediaPlayer.setSurfaceParentWidth(getWidth());
		mediaPlayer.setSurfaceParentHeight(getHeight());
		VLog.v(TAG,"sufaceLayout width3="+mediaPlayer.getSurfaceParentWidth()+" height="+mediaPlayer.getSurfaceParentHeight());
	}


	@Override
	public void onClick(View view) {
		// While the crop handler reports the file as not downloaded, both clicks are ignored,
		// though the button click still clears isPauseByUser first.
		switch(view.getId()){
			case R.id.surface_parent_layout:
				if(cropVideoDownHanler != null && !cropVideoDownHanler.isFileDowned()){
					return;
				}
				if (mediaPlayer != null){
					mediaPlayer.pause();
				}
				isPauseByUser = true;
				playCacheBtn.setVisibility(View.VISIBLE);
				break;
			case R.id.paly_load_view:
				isPauseByUser = false;
				if(cropVideoDownHanler != null && !cropVideoDownHanler.isFileDowned()){
					return;
				}
				// A paused player resumes in place; in any other state playingUrl is reopened from
				// position 0 without a listener, so no proxy is used, and an empty playingUrl
				// makes playVideo return.
				if(mediaPlayer!=null&& mediaPlayer.getStatus()== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE) {
					mediaPlayer.play();
				}else{
					playVideo(playingUrl, 0, null);
				}
				break;
		}
	}

	public void stop(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
		}
		if(proxy != null){
			proxy.stop();
			proxy = null;
		}
		playCacheWait.setVisibility(View.GONE);
		// Reset so that the next buffering drop disables corpDownLayout again.
		isBufferFistAble = false;
	}

	public void destory(){
		VLog.v(TAG,"destory");
		// Unregistered first, so no further player events reach this view while the player and
		// proxy are torn down.
		unRegistePlayerMsgNotifier();
		playCacheBtn.setVisibility(View.GONE);
		if(mediaPlayer != null){
			mediaPlayer.destory();
			mediaPlayer.updateSurfaceView(null);
		}
		proxyDownListener = null;
		if(proxy != null){
			proxy.stop();
			proxy = null;
		}
	}
	
	private HttpProxyServer proxy;
	private HttpServer.ProxyDownListener proxyDownListener;
	/**
	 * The source is reopened only when url differs from playingUrl or the player is not playing;
	 * for example playVideo(u, 5000, null) while u plays only seeks to 5000. A negative
	 * playPosition skips the seek.
	 */
	public void playVideo(String url,long playPosition, HttpServer.ProxyDownListener listener){
		VLog.v(TAG, "playVideo--videoUrl:"+url+",seekTo:"+playPosition+",listener:"+listener);
		if(StringUtils.isEmpty(url)){
			VLog.w(TAG, "playVideo url is empty");
			return;
		}
		// Stored even when the source is not reopened; getProxyDownListener returns it.
		proxyDownListener = listener;
		initMediaPlayer();
	    registePlayerMsgNotifier();

	    boolean bplay = false;
		if(!url.equals(playingUrl) || !mediaPlayer.isPlaying()){
            playingUrl = url;
			bplay = true;
		}
		
		if (bplay) {
			if (listener != null) {
				startProxy(url,listener);
			}else{
				startNoProxy(url);
			}
		}
		if(playPosition >= 0){
			mediaPlayer.seekTo(playPosition);
		}
	}
	
	/**
	 * Lets the proxy finish with the given position, then drops it; does nothing when no proxy is
	 * active.
	 */
	public void stopDownFile(long playPosition){
		if(proxy != null){
			VLog.v(TAG, "stopDownFile:"+playPosition);
			proxy.stopAndSave(playPosition);
			proxy = null;
		}
	}
	
	/**
	 * Takes the device's file list from AppLib, finds the entry whose name matches currentName
	 * ignoring case and plays the entry after it from position 0 without a proxy, passing its URL
	 * and start time to the crop handler. A match on the last entry, no match, or an exception
	 * returns null.
	 */
	public DevFileInfo playbackNextFile(String currentName){
		DevFileInfo nextFile = null;
		List<DevFileInfo> fileInfos = AppLib.getInstance().liveMgr.getDevVideoFiles(mdev.getCurOprDev());
		for(int i=0; i<fileInfos.size(); i++){
			DevFileInfo fileInfo = fileInfos.get(i);
			if(fileInfo.name.equalsIgnoreCase(currentName)){
				if((i+1)<fileInfos.size()){
					nextFile = fileInfos.get(i+1);
					break;
				}
			}
		}
		if(nextFile != null){
			try {
				String url = mdev.getCurOprDev().getPlayBackFileUrl(nextFile.name);
				playVideo(url,0, null);
				cropVideoDownHanler.initSportData(url, nextFile.startTime);
			}catch (Exception e){
				VLog.e(TAG, e);
				return null;
			}
		}
		return nextFile;
	}

	private void zipVideo(){
	}

	public void updateViewPlayStatus(AbsMediaPlayerLib.PLAYER_STATUS playerStatus) {
		Log.v(TAG,"playerStatus:"+playerStatus);
		// While the file is not downloaded, the button stays hidden whatever the status; otherwise
		// idle, pause, end and error show it, prepared and playing hide it, and any other status
		// leaves it as it is.
		if ((cropVideoDownHanler!=null)&&!cropVideoDownHanler.isFileDowned()){
			playCacheBtn.setVisibility(View.GONE);
			return;
		}
		if(playerStatus== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_IDLE){
			//闲置中
			playCacheBtn.setVisibility(View.VISIBLE);
		}else if(playerStatus== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PREPARED) {
			//准备好
			playCacheBtn.setVisibility(View.GONE);
		}else if(playerStatus== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PLAYING){
			//播放中
			playCacheBtn.setVisibility(View.GONE);
		}else if(playerStatus== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_PAUSE){
			//播放暂停
			playCacheBtn.setVisibility(View.VISIBLE);
		}else if(playerStatus== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END){
			//播放结束
			playCacheBtn.setVisibility(View.VISIBLE);
		}else if(playerStatus== AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_ERR){
			//播放出错
			playCacheBtn.setVisibility(View.VISIBLE);
		}
	}

	public HttpServer getProxy() {
		return proxy;
	}

	public HttpServer.ProxyDownListener getProxyDownListener() {
		return proxyDownListener;
	}

	public void setCropVideoDownHanler(CropVideoDownHanler cropVideoDownHanler) {
		this.cropVideoDownHanler = cropVideoDownHanler;
	}

	public boolean isPauseByUser() {
		return isPauseByUser;
	}
	public String getPlayingUrl() {
		return playingUrl;
	}

	public void setcurrentDev(Device dev) {
		this.mdev = dev;
	}
}
