/*
 * Puts two players behind one AbsMediaPlayerLib: livePlayer, a TcpDirectMediaPlayer for live
 * streams, and backPlayer for file playback, which starts as an Exo player and is swapped for an
 * Ijk player after an Exo error. curIsLive selects which player many calls are forwarded to, while
 * layout, port and surface setters go to both. setMediaPath numbers each request with mediaSeq and
 * either applies the path at once or, when the mode or live address changes, starts a
 * MediaSwitchTask that rebuilds the players and then calls back into applyMediaPath. Playback
 * paths lacking the http prefix are joined to the device IP, and with the proxy enabled are
 * rewritten to a local HttpMediaProxy URL.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.bririrex.app.sdk.player.proxy.HttpMediaFileCacheMgr;
import com.bririrex.app.sdk.player.proxy.HttpMediaProxy;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import beltetix.tv.danmaku.ijk.media.player.IMediaPlayer;

import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * 
 * tcp直连时，播放动作也需要在两个播放器间切换
 *
 */
public class TcpAndExoPlayerLib extends com.bririrex.app.sdk.player.AbsMediaPlayerLib implements IDecoderListener, PlayerSpecialOprateInterface {
	/**
	 * Starts true, so a new instance treats itself as live; MediaSwitchTask.doPost changes it when
	 * a request switches mode.
	 */
	public boolean curIsLive = true;
	public boolean isEnableProxy = false;
	/**
	 * Playback paths that already start with this prefix are not routed through the proxy again.
	 */
	public String playbackProxyHead = "http://127.0.0.1";
	public String playbackHead = "http";
	/**
	 * Last playback URL after the devIp prefix but before any proxy rewrite; fallbackToSoftDecode
	 * replays it and singleFilePlayEnd reports its file name.
	 */
	private String mediaPath = "";
	/**
	 * Last live path applied; while it is non-empty and differs from a new path, setMediaPath
	 * takes the asynchronous switch route.
	 */
	private String livePath = "";
	private String devIp = "";
	private List<? extends VPlayerFile> devVideoFiles;
	/**
	 * Bumped by every setMediaPath call; a MediaSwitchTask whose seq no longer matches skips its
	 * remaining stages.
	 */
	int mediaSeq = 0;

	//视频通道，tcp直连实现，解码和播方播放
	TcpDirectMediaPlayer livePlayer;
	//文件通道，回放实现
	AbsMediaPlayerLib backPlayer;

	private HttpMediaProxy mediaProxy;
	
	public TcpAndExoPlayerLib(SurfaceView surfaceView, Context context){
		super(surfaceView, context);

		livePlayer = new TcpDirectMediaPlayer(surfaceView, context, true);
		// The Exo player's error listener triggers the switch to Ijk soft decoding.
		backPlayer = new ExoMediaPlayerLib(surfaceView, context);
		((ExoMediaPlayerLib)backPlayer).setPlayBack(true);
		backPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				singleFilePlayEnd();
			}
		});
		backPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				fallbackToSoftDecode();
				// Returning false reports the error as not handled to the caller of the listener.
				return false;
			}
		});
		
		// isEnableProxy is still false when the constructor runs, so the proxy is only created if
		// a subclass initializer or the field default changes; setting it later leaves mediaProxy
		// null until applyMediaPath creates it.
		if(isEnableProxy) {
			mediaProxy = new HttpMediaProxy();
			mediaProxy.init();
			mediaProxy.start();
		}
	}

	public TcpAndExoPlayerLib(SurfaceView surfaceView, Context context, boolean isHw) {
		this(surfaceView, context);
		// Set after this(...) returns, so the delegated constructor runs with the inherited
		// default.
		hwDecodeMode = isHw;
	}

	/**从硬件解码失败回退到软件解码*/
	private void fallbackToSoftDecode() {
		// Sets the global VPlayerConfig flag, rebuilds backPlayer as Ijk, then replays mediaPath
		// with playType 1 so setMediaPath sees a non-live request.
		VPlayerConfig.isPlaybackSoftDecode = true;
		switchToSoftDecode(true);
		try {
			setMediaPath(mediaPath, 1, false);
		} catch (UnsupportPlayerException e) {
			VLog.e("TcpAndExoPlayerLib", e);
		}
	}

	/**将文件回放播放器替换为Ijk播放器
	 * @param enable 仅用于日志
	 */
	private void switchToSoftDecode(boolean enable) {
		VLog.v("TcpAndExoPlayerLib", "playback switch to softdecode?" + enable);
		// The old player is destroyed before its replacement is created; the Ijk player gets a
		// completion listener here but no error listener.
		backPlayer.destory();
		backPlayer = new IjkMediaPlayerLib(mSurfaceView, context);
		backPlayer.setPlayBack(true);
		((IjkMediaPlayerLib)backPlayer).setOnCompleteListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				singleFilePlayEnd();
			}
		});
		// init() only re-initialises backPlayer when curIsLive is false.
		mSurfaceView.setVisibility(View.GONE);
		init();
		mSurfaceView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public int getPercent2Start() {
		// Start percent, buffer duration and playback speed apply to backPlayer alone.
		if(backPlayer!=null)return backPlayer.getPercent2Start();
		return 0;
	}

	@Override
	public void setPercent2Start(int percent) {
		if(backPlayer!=null)backPlayer.setPercent2Start(percent);
	}

	@Override
	public void seekTo(long time) {
		if(!curIsLive) {
			backPlayer.seekTo(time);
		}else {
			backPlayer.seekTo(time);
		}
	}
	
	public AbsMediaPlayerLib getBackPlayer(){
		return backPlayer;
	}

	public TcpDirectMediaPlayer getLivePlayer(){
		return livePlayer;
	}

	@Override
	public int getVideoWidth() {
		if(curIsLive) {
			return livePlayer.videoWidth;
		}else {
			return backPlayer.videoWidth;
		}
	}

	@Override
	public int getVideoHeight() {
		if(curIsLive) {
			return livePlayer.videoHeight;
		}else {
			return backPlayer.videoHeight;
		}
	}

	@Override
	public int getVideoVisibleWidth() {
		if(curIsLive) {
			return livePlayer.videoVisibleWidth;
		}else {
			return backPlayer.videoVisibleWidth;
		}
	}

	@Override
	public int getVideoVisibleHeight() {
		if(curIsLive) {
			return livePlayer.videoVisibleHeight;
		}else {
			return backPlayer.videoVisibleHeight;
		}
	}

	@Override
	public long getCurTime() {
		if(curIsLive) {
			return livePlayer.getCurTime();
		}else {
			return backPlayer.getCurTime();
		}
	}

	@Override
	public long getTotalTime() {
		return 0;
	}

	@Override
	public int getDecodeRType() {
		// These statistics come from the Ijk player only; with the Exo player active they read as
		// 0.
		if(backPlayer!=null && backPlayer instanceof IjkMediaPlayerLib) {
			return ((IjkMediaPlayerLib)backPlayer).getDecodeRType();
		}
		return 0;
	}

	@Override
	public float getVideoDecodeFramesPerSecond() {
		if(backPlayer!=null && backPlayer instanceof IjkMediaPlayerLib) {
			return ((IjkMediaPlayerLib)backPlayer).getVideoDecodeFramesPerSecond();
		}
		return 0.0F;
	}

	@Override
	public float getVideoOutputFramesPerSecond() {
		if(backPlayer!=null && backPlayer instanceof IjkMediaPlayerLib) {
			return ((IjkMediaPlayerLib)backPlayer).getVideoOutputFramesPerSecond();
		}
		return 0.0F;
	}

	@Override
	public void setHwDecodeMode(boolean enable) {
		if(backPlayer!=null && backPlayer instanceof IjkMediaPlayerLib) {
			((IjkMediaPlayerLib)backPlayer).setHwDecodeMode(enable);
		}
	}

	@Override
	public void setAvDataPort(int port){
		// The port is stored on this instance and pushed to both players, whichever one is active.
		avDataPort = port;
		if(livePlayer!=null)livePlayer.setAvDataPort(port);
		if(backPlayer!=null)backPlayer.setAvDataPort(port);
	}

	@Override
	public void setBufferDuration(int duration) {
		if(backPlayer!=null)backPlayer.setBufferDuration(duration);
	}

	@Override
	public void setCachaBtimapFrame(int width, int height) {
		if(livePlayer!=null)livePlayer.setCachaBtimapFrame(width, height);
	}

	@Override
	public void setPreViewFrameRate(int frameRate) {
		if(livePlayer!=null)livePlayer.setPreViewFrameRate(frameRate);
	}

	@Override
	public void setSpeedinessPlay(float speed, float pitch) {
		if(backPlayer!=null)backPlayer.setSpeedinessPlay(speed, pitch);
	}
	
	@Override
	public void init() {
		// Stream encoding, decoding, colour conversion and frame-drop settings are copied from
		// this instance into livePlayer on each live init; the playback player is initialised
		// without them.
		if(curIsLive) {
			livePlayer.setStreamEncType(streamEncType);
			livePlayer.setStreamdecodeType(streamDecodeType);
			livePlayer.setStreamrgbToType(streamRgbToType);
			livePlayer.setDropFrameType(dropFrameType);
			livePlayer.init();
		}else {
			backPlayer.init();
		}
	}

	@Override
	public void setSurfaceParentWidth(int width) {
		super.setSurfaceParentWidth(width);
		if(livePlayer!=null)livePlayer.setSurfaceParentWidth(width);
		if(backPlayer!=null)backPlayer.setSurfaceParentWidth(width);
	}

	@Override
	public void setSurfaceParentHeight(int height) {
		super.setSurfaceParentHeight(height);
		if(livePlayer!=null)livePlayer.setSurfaceParentHeight(height);
		if(backPlayer!=null)backPlayer.setSurfaceParentHeight(height);
	}

	@Override
	public void updateSurfaceView(SurfaceView surfaceView) {
		super.updateSurfaceView(surfaceView);
		if(livePlayer!=null)livePlayer.updateSurfaceView(surfaceView);
		if(backPlayer!=null)backPlayer.updateSurfaceView(surfaceView);
	}

	@Override
	public void play() {
		VLog.v("TcpAndExoPlayerLib", "lib play");
		if(!curIsLive) {
			backPlayer.play();
		}else {
			livePlayer.play();
		}
		status = PLAYER_STATUS.PLAYER_PLAYING;
	}
	
	@Override
	public void pause() {
		VLog.v("TcpAndExoPlayerLib", "lib pause");
		if(!curIsLive) {
			backPlayer.pause();
		}else {
			livePlayer.pause();
		}
		status = PLAYER_STATUS.PLAYER_PAUSE;
	}

	@Override
	public PLAYER_STATUS getStatus() {
		if(curIsLive) {
			return livePlayer.getStatus();
		}else {
			return backPlayer.getStatus();
		}
	}
	
	@Override
	public void refresh(String mediaPath, int playType) {
		if(curIsLive) {
			livePlayer.refresh(mediaPath, playType);
		}else {
			backPlayer.refresh(mediaPath, playType);
		}
	}

	@Override
	public void restart(Context context) {
		if(curIsLive) {
			livePlayer.restart(context);
		}else {
			backPlayer.restart(context);
		}
	}

	@Override
	public void stop() {
		if(curIsLive) {
			livePlayer.stop();
		}else {
			backPlayer.stop();
		}
		status = PLAYER_STATUS.PLAYER_STOP;
	}

	@Override
	public void destory() {
		// Both players are destroyed regardless of mode, then a running proxy is stopped and
		// released.
		livePlayer.destory();
		backPlayer.destory();

		if(mediaProxy!=null) {
			mediaProxy.stop();
			mediaProxy = null;
		}
		status = PLAYER_STATUS.PLAYER_END;
	}

	@Override
	public int setMediaPath(String mediaPath, int playType) {
		return setMediaPath(mediaPath, playType, true);
	}

	@Override
	public synchronized int setMediaPath(String mediaPath, int playType, boolean createSurfaceView) {
		// The increment happens under the method's lock, so each call gets its own seq and any
		// earlier pending MediaSwitchTask becomes stale.
		final int seq = ++mediaSeq;
		VLog.v("TcpAndExoPlayerLib", "set media:"+mediaPath+",is live:"+curIsLive+",playType:"+playType);
		//本包需要新启播放器
		boolean newPlayerMode = (!curIsLive && playType ==0) || (curIsLive && playType!=0);
		// livePath keeps the last live address during playback, so once any live path was set a
		// later playback request also takes this route unless it equals livePath.
		if(newPlayerMode || (!TextUtils.isEmpty(livePath.trim()) && !livePath.equals(mediaPath)) ) {
			//播放模式或直播地址变化时，异步切换播放器
			MediaSwitchTask switchTask = new MediaSwitchTask(this, seq, (playType ==0), mediaPath, playType, createSurfaceView);
			switchTask.start();
		}
		//模式未变，直接设置地址
		else {
			if(!curIsLive) {
				// On the direct playback route the proxy cache gets the current device file list
				// and is cleared, then the old player is destroyed with a 100 ms pause before the
				// new path is applied.
				if(isEnableProxy) {
					HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
					HttpMediaFileCacheMgr.getInstance().clearCache();
				}
				backPlayer.destory();
				VThreadUtil.sleep(100);
			}
			applyMediaPath(mediaPath, playType, createSurfaceView);
		}
		return 0;
	}
	
	/**
	 * Reached directly from setMediaPath or from MediaSwitchTask.doPost; it relies on curIsLive
	 * already holding the target mode.
	 */
	final void applyMediaPath(String mediaPath, int playType, Boolean createSurfaceView) {
		if(curIsLive) {
			livePath = mediaPath;
			livePlayer.setMediaPath(mediaPath, playType);
		}else {
			this.mediaPath = mediaPath;
			if(!mediaPath.startsWith(playbackHead)) {
				mediaPath = "http://"+devIp+"/"+mediaPath;
				this.mediaPath = mediaPath;
			}
			if(isEnableProxy && !mediaPath.startsWith(playbackProxyHead)) {
				//获取视频的相对路径
				String playPath = FileUtils.getFileName(mediaPath);
				// The proxy is created and started lazily on first use.
				if(mediaProxy == null) {
					mediaProxy = new HttpMediaProxy();
					mediaProxy.init();
					mediaProxy.start();
				}
	        	mediaProxy.setCurrentDevIpAdress(devIp);
				// The proxied URL keeps only FileUtils.getFileName of the device URL, prefixed
				// with "---", on the proxy's server port.
				mediaPath  = String.format("http://127.0.0.1:%s/%s", mediaProxy.getServerPort(), "---" + playPath);
			}
			// backPlayer receives the proxied URL while this.mediaPath keeps the device URL.
			backPlayer.setMediaPath(mediaPath, playType, createSurfaceView);
		}
	}

	@Override
	public boolean snapshot(String patch) {
		if(curIsLive) {
			return livePlayer.snapshot(patch);
		}else {
			return backPlayer.snapshot(patch);
		}
	}

	@Override
	public boolean isPlaying() {
		if(curIsLive) {
			return livePlayer.isPlaying();
		}else {
			return backPlayer.isPlaying();
		}
	}

	@Override
	public boolean isPause() {
		if(curIsLive) {
			return livePlayer.isPause();
		}else {
			return backPlayer.isPause();
		}
	}

	@Override
	public void singleFilePlayEnd() {
		Bundle bundle = new Bundle();
		String url = FileUtils.getFileName(mediaPath);
		// The file name of the current playback URL is sent under the "url" key with event code
		// 4098 through EventHandler.
		bundle.putString("url", url);
		VLog.v("TcpAndExoPlayerLib", "the url is end ,switch next,cur is:"+url);
		EventHandler.getInstance().callback(4098,bundle);
	}
	
	@Override
	public void decodeEnd(final int tupstamp) {
		// Decoder callbacks reach livePlayer only in live mode and are dropped during playback.
		if(curIsLive) {
			livePlayer.decodeEnd(tupstamp);
		}
	}
	
	@Override
	public void onDecodeFristFrame(CacheBitmap decodeBmp) {
		if(curIsLive) {
			livePlayer.onDecodeFristFrame(decodeBmp);
		}
	}

	@Override
	public void formatChanged(VMediaVideoFormater mediaFormat) {
		if(curIsLive) {
			livePlayer.formatChanged(mediaFormat);
		}
	}
	
	@Override
	public void setShowSurfaceViewBottom(boolean showSurfaceViewBottom) {
		super.setShowSurfaceViewBottom(showSurfaceViewBottom);
		if(livePlayer!=null)livePlayer.setShowSurfaceViewBottom(showSurfaceViewBottom);
		if(backPlayer!=null)backPlayer.setShowSurfaceViewBottom(showSurfaceViewBottom);
	}

	@Override
	public void setCurAspectRatio(int aspectRatio) {
		super.setCurAspectRatio(aspectRatio);
		if(livePlayer!=null)livePlayer.setCurAspectRatio(aspectRatio);
		if(backPlayer!=null)backPlayer.setCurAspectRatio(aspectRatio);
	}

	@Override
	public void setCurDevIp(String ip) {
		// Read by applyMediaPath, so it must be set before a relative playback path is applied.
		devIp = ip;
	}

	@Override
	public void setDevVideoFiles(List<? extends VPlayerFile> files) {
		// The list is handed to the proxy cache manager only on setMediaPath's direct playback
		// route with the proxy enabled.
		devVideoFiles = files;
	}

}
