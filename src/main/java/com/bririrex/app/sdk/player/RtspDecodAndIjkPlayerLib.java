/*
 * Presents one player interface over two players, a live RtspDirectMediaPlayer and a playback
 * IjkMediaPlayerLib, and curIsLive decides which one each call reaches. setMediaPath is where the
 * mode changes: on a mode change, or once a live URL has been set, it runs a VTask that destroys
 * the active player, detaches both surface callbacks, flips curIsLive, re-inits and then passes
 * the path to setPlaybackMedia. For playback, paths without the playbackHead prefix get the device
 * IP in front, and with the proxy enabled the URL is rewritten to a local HttpMediaProxy. A
 * playback error rebuilds the Ijk player and reloads the current URL in soft-decode mode, while
 * completion raises an EventHandler callback that carries the file name. Layout, aspect ratio,
 * surface and data port setters go to both players.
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
import com.bririrex.app.sdk.utils.async.VTask;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import java.util.List;

import org.videolan.libvlc.EventHandler;

/**
 * 直播：rtsp解码，回放：ijk解码
 * 
 *
 */
public class RtspDecodAndIjkPlayerLib extends AbsMediaPlayerLib implements IDecoderListener,PlayerSpecialOprateInterface {

	private RtspDirectMediaPlayer livePlayer;
	/**
	 * Replaced by newPlaybackPlayer on every decoder switch, so other code should not keep a
	 * reference to it.
	 */
	private AbsMediaPlayerLib playbackPlayer;
	/**是否是直播模式*/
	public boolean curIsLive = true;
	public boolean isEnableProxy = false;
	/**
	 * Playback paths that already start with this prefix are passed through and not rewritten to
	 * the proxy.
	 */
	public String playbackProxyHead = "http://127.0.0.1";
	/**
	 * Playback paths that do not start with this prefix (which also covers "https") are treated as
	 * relative to the device and get curDevIp put in front.
	 */
	public String playbackHead = "http";
	/**
	 * Holds the full URL after any device prefix, so the soft-decode reload and the end-of-file
	 * event use the absolute form.
	 */
	private String curPlaybackUrl = "";
	/**
	 * Once non-empty, every later setMediaPath call takes the async teardown path, even when the
	 * mode does not change.
	 */
	private String liveUrl = "";
	private HttpMediaProxy mediaProxy;
	/**
	 * Handed to the cache manager only on same-mode playback changes with the proxy enabled.
	 */
	private List<? extends VPlayerFile> devVideoFiles;
	private String curDevIp = "";
	/**
	 * Incremented by each setMediaPath call. Each VTask stage compares its captured value and
	 * returns early, so when calls 1 and 2 arrive quickly, request 1 sees 1 != 2 and stops.
	 */
	private int mediaRequestSeq = 0;

	public RtspDecodAndIjkPlayerLib(SurfaceView surfaceview, Context ctx) {
		super(surfaceview, ctx);
		livePlayer = new RtspDirectMediaPlayer(surfaceview, ctx);
		newPlaybackPlayer();
		// isEnableProxy is false when the field is initialized, so this block runs only if a
		// subclass or initializer changes it first; otherwise setPlaybackMedia creates mediaProxy
		// when it is first needed.
		if(isEnableProxy){
			mediaProxy = new HttpMediaProxy();
			mediaProxy.init();
			mediaProxy.start();
		}
	}

	public RtspDirectMediaPlayer getLivePlayer() {
		return livePlayer;
	}

	@Override
	public void stop() {
		if(curIsLive){
			VLog.v("RtspDecodAndIjkPlayerLib", "stop livePlayer");
			livePlayer.stop();
		}else{
			VLog.v("RtspDecodAndIjkPlayerLib", "stop playbackPlayer");
			playbackPlayer.stop();
		}
		// Set whichever player was stopped; getStatus, however, reads the active player rather
		// than this field.
		status = PLAYER_STATUS.PLAYER_STOP;
	}

	@Override
	public void refresh(String mediaUrl, int playType) {
		if(curIsLive){
			livePlayer.refresh(mediaUrl, playType);
		}else{
			playbackPlayer.refresh(mediaUrl, playType);
		}
	}

	@Override
	public void restart(Context context) {
		if(curIsLive){
			livePlayer.restart(context);
		}else{
			playbackPlayer.restart(context);
		}
	}

	@Override
	public boolean snapshot(String fileName) {
		if(curIsLive){
			return livePlayer.snapshot(fileName);
		}else{
			return playbackPlayer.snapshot(fileName);
		}
	}

	@Override
	public float getVideoOutputFramesPerSecond() {
		// Frame rates come only from the playback player, even in live mode; any other player type
		// yields 0.
		if(playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
			return ((IjkMediaPlayerLib)playbackPlayer).getVideoOutputFramesPerSecond();
		}
		return 0;
	}

	@Override
	public float getVideoDecodeFramesPerSecond() {
		if(playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
			return ((IjkMediaPlayerLib)playbackPlayer).getVideoDecodeFramesPerSecond();
		}
		return 0;
	}

	@Override
	public void setHwDecodeMode(boolean isHwCodec) {
		if(playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
			((IjkMediaPlayerLib)playbackPlayer).setHwDecodeMode(isHwCodec);
		}
	}

	@Override
	public int getDecodeRType() {
		if(playbackPlayer != null && playbackPlayer instanceof IjkMediaPlayerLib){
			return ((IjkMediaPlayerLib)playbackPlayer).getDecodeRType();
		}
		return 0;
	}
	private void switchToSoftDecode(){
		// Sets the global config flag before the rebuild so that the new player can read it. The
		// reload passes type 1, which is not live, with autoPlay false; with curIsLive false and
		// liveUrl empty, setMediaPath takes the synchronous branch.
		VPlayerConfig.isPlaybackSoftDecode = true;
		switchPlaybackDecoder(true);
		try {
			setMediaPath(curPlaybackUrl, 1, false);
		} catch (UnsupportPlayerException e) {
			VLog.e("RtspDecodAndIjkPlayerLib", e);
		}
	}
	/**
	 * Builds the playback player with its playback flag and listeners, for the constructor and
	 * for each decoder switch.
	 */
	private void newPlaybackPlayer() {
		playbackPlayer = new IjkMediaPlayerLib(mSurfaceView, context);
		playbackPlayer.setPlayBack(true);
		playbackPlayer.setOnCompleteListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				singleFilePlayEnd();
			}
		});
		playbackPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// Reports the error as handled after restarting playback in soft-decode mode.
				switchToSoftDecode();
				return true;
			}
		});
	}

	/**
	 * The old decoder is destroyed before a new one takes its place. The new IjkMediaPlayerLib
	 * gets the same listeners and playback flag as in the constructor, and isSoftDecode is
	 * only logged.
	 */
	private void switchPlaybackDecoder(boolean isSoftDecode){
		VLog.v("RtspDecodAndIjkPlayerLib","playback switch to softdecode?"+isSoftDecode);
		playbackPlayer.destory();
		newPlaybackPlayer();
		// A new player does not inherit the data port, so the stored avDataPort is applied again.
		playbackPlayer.setAvDataPort(avDataPort);
		// Hiding the SurfaceView around init and then showing it again makes Android recreate its
		// surface for the new player.
		mSurfaceView.setVisibility(View.GONE);
		init();
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	@Override
	public void seekTo(long position) {
		if(!curIsLive){
			playbackPlayer.seekTo(position);
		}else{
			playbackPlayer.seekTo(position);
		}
	}

	@Override
	public void singleFilePlayEnd() {
		Bundle b = new Bundle();
		// The event carries only the file name of curPlaybackUrl, not the full URL.
		String curFileName = FileUtils.getFileName(curPlaybackUrl);
		b.putString("url", curFileName);
		VLog.v("RtspDecodAndIjkPlayerLib","the url is end ,switch next,cur is:"+curFileName);
		EventHandler.getInstance().callback(4098, b);
	}

	@Override
	public void init() {
		if(curIsLive){
			livePlayer.init();
			// The stream RGB type reaches the live player on each init; the playback player never
			// receives it.
			livePlayer.setStreamrgbToType(streamRgbToType);
		}else{
			playbackPlayer.init();
		}
	}

	@Override
	public void destory() {
		// Both players are destroyed whatever the mode, and the proxy is stopped and dropped so
		// that setPlaybackMedia would create it again.
		livePlayer.destory();
		playbackPlayer.destory();
		if(mediaProxy != null){
			mediaProxy.stop();
			mediaProxy = null;
		}
		status = PLAYER_STATUS.PLAYER_END;
	}

	@Override
	public void play() {
		VLog.v("RtspDecodAndIjkPlayerLib","lib play");
		if(!curIsLive){
			playbackPlayer.play();
		}else{
			livePlayer.play();
		}
		status = PLAYER_STATUS.PLAYER_PLAYING;
	}

	@Override
	public void pause() {
		VLog.v("RtspDecodAndIjkPlayerLib","lib pause");
		if(!curIsLive){
			playbackPlayer.pause();
		}else{
			livePlayer.pause();
		}
		status = PLAYER_STATUS.PLAYER_PAUSE;
	}

	@Override
	public long getCurTime() {
		if(curIsLive){
			return livePlayer.getCurTime();
		}else{
			return playbackPlayer.getCurTime();
		}
	}

	@Override
	public long getTotalTime() {
		if(curIsLive){
			return livePlayer.getTotalTime();
		}else{
			return playbackPlayer.getTotalTime();
		}
	}

	@Override
	public void setSurfaceParentWidth(int width) {
		super.setSurfaceParentWidth(width);
		if(livePlayer != null){
			livePlayer.setSurfaceParentWidth(width);
		}
		if(playbackPlayer != null){
			playbackPlayer.setSurfaceParentWidth(width);
		}
	}

	@Override
	public void setSurfaceParentHeight(int height) {
		super.setSurfaceParentHeight(height);
		if(livePlayer != null){
			livePlayer.setSurfaceParentHeight(height);
		}
		if(playbackPlayer != null){
			playbackPlayer.setSurfaceParentHeight(height);
		}
	}

	@Override
	public int setMediaPath(String path, int type) {
		return setMediaPath(path, type, true);
	}

	@Override
	public synchronized int setMediaPath(final String path, final int type, final boolean autoPlay) {
		// Read and written under the method lock, but the VTask stages read it later without
		// holding that lock.
		final int seq = ++mediaRequestSeq;
		boolean toStatusIsLive = false;
		// play type 0 is live
		if(type == 0){
			toStatusIsLive =true;
		}
		VLog.v("RtspDecodAndIjkPlayerLib","set media:" + path +",is live:" + curIsLive+",toStatusIsLive："+toStatusIsLive+",playType:"+type);
		// For example, playback to live goes async, live to live with liveUrl set goes async, and
		// playback to playback with an empty liveUrl runs inline below.
		if(curIsLive != toStatusIsLive || !TextUtils.isEmpty(liveUrl)){
			final boolean targetIsLive = toStatusIsLive;
			new VTask<Void, Void>() {
				@Override
				protected void onPrepare() {
					super.onPrepare();
					if(seq != mediaRequestSeq){
						return;
					}
					// curIsLive still holds the old mode here, so only the outgoing player is
					// destroyed, and its proxy cache is cleared first.
					if(curIsLive){
						livePlayer.destory();
					}else{
						if(isEnableProxy){
							HttpMediaFileCacheMgr.getInstance().clearCache();
						}
						playbackPlayer.destory();
					}
				}
				@Override
				protected Void doBackground(Void params) {
					if(seq != mediaRequestSeq){
						return null;
					}
					if(livePlayer.mSurfaceView != null && livePlayer.mSurfaceView.getHolder() != null){
						// Detaches the surface callbacks of both players so that the recreated
						// surface does not drive the old player.
						livePlayer.mSurfaceView.getHolder().removeCallback(livePlayer.surfaceCallback);
					}
					if(playbackPlayer.mSurfaceView != null && playbackPlayer.mSurfaceView.getHolder() != null){
						playbackPlayer.mSurfaceView.getHolder().removeCallback(playbackPlayer.surfaceCallback);
					}
					return null;
				}
				@Override
				protected void doPost(Void result) {
					if(seq != mediaRequestSeq){
						return;
					}
					if(!curIsLive){
						playbackPlayer.destory();
					}
					// The mode flips only here, so the init() and setPlaybackMedia calls below act
					// on the target player.
					curIsLive = targetIsLive;
					if(mSurfaceView != null){
						mSurfaceView.setVisibility(View.GONE);
					}
					init();
					if(mSurfaceView != null){
						mSurfaceView.setVisibility(View.VISIBLE);
					}
					try {
						// Failures are only logged, because the caller has already received 0.
						setPlaybackMedia(path, type, autoPlay);
					} catch (UnsupportPlayerException e) {
						VLog.e("RtspDecodAndIjkPlayerLib", e);
					}
				};
			}.start();
		}else{
			// In the inline path only the playback player is destroyed; the live player is reused
			// and simply given the new path.
			if(!curIsLive){
				if(isEnableProxy){
					HttpMediaFileCacheMgr.getInstance().setDevVideoFiles(devVideoFiles);
					HttpMediaFileCacheMgr.getInstance().clearCache();
				}
				playbackPlayer.destory();
				// Blocks the caller, while it holds the method lock, for 100 ms after the teardown
				// and before the new media is set.
				VThreadUtil.sleep(100L);
			}
			setPlaybackMedia(path, type,autoPlay);
		}
		// Returns 0 in every case, often before the async switch has finished.
		return 0;
	}

	private void setPlaybackMedia(String path, int type,Boolean autoPlay) {
		if(curIsLive){
			liveUrl = path;
			livePlayer.setMediaPath(path, type);
		}else{
			curPlaybackUrl = path;
			if(!path.startsWith(playbackHead)){
				path = "http://"+curDevIp+"/"+path;
				curPlaybackUrl = path;
			}
			if(isEnableProxy){
				if(!path.startsWith(playbackProxyHead)){
					// The proxy is created lazily on first proxied playback and is reused until
					// destory().
					if(mediaProxy == null){
						mediaProxy = new HttpMediaProxy();
						mediaProxy.init();
						mediaProxy.start();
					}
					String  title = FileUtils.getFileName(path);
					// The proxy is told the current device IP on every request, so an IP change
					// made through setCurDevIp reaches it here.
					mediaProxy.setCurrentDevIpAdress(curDevIp);
					path = String.format("http://127.0.0.1:%s/%s", mediaProxy.getServerPort(),"---"+title);
				}
			}
			playbackPlayer.setMediaPath(path,type,autoPlay);
		}
	}

	@Override
	public boolean isPlaying() {
		if(curIsLive){
			return livePlayer.isPlaying();
		}else{
			return playbackPlayer.isPlaying();
		}
	}

	@Override
	public boolean isPause() {
		if(curIsLive){
			return livePlayer.isPause();
		}else{
			return playbackPlayer.isPause();
		}
	}

	@Override
	public int getVideoWidth() {
		if(curIsLive){
			// Size values are read straight from the active player's fields rather than through a
			// getter.
			return livePlayer.videoWidth;
		}else{
			return playbackPlayer.videoWidth;
		}
	}

	@Override
	public int getVideoHeight() {
		if(curIsLive){
			return livePlayer.videoHeight;
		}else{
			return playbackPlayer.videoHeight;
		}
	}

	@Override
	public int getVideoVisibleWidth() {
		if(curIsLive){
			return livePlayer.videoVisibleWidth;
		}else{
			return playbackPlayer.videoVisibleWidth;
		}
	}

	@Override
	public int getVideoVisibleHeight() {
		if(curIsLive){
			return livePlayer.videoVisibleHeight;
		}else{
			return playbackPlayer.videoVisibleHeight;
		}
	}

	@Override
	public PLAYER_STATUS getStatus() {
		if(curIsLive){
			return livePlayer.getStatus();
		}else{
			return playbackPlayer.getStatus();
		}
	}

	@Override
	public void onDecodeFristFrame(CacheBitmap bitmap) {
		// Decoder callbacks are forwarded only in live mode and are dropped during playback.
		if(curIsLive){
			livePlayer.onDecodeFristFrame(bitmap);
		}
	}

	@Override
	public void formatChanged(VMediaVideoFormater vMediaFormat) {
		if(curIsLive){
			livePlayer.formatChanged(vMediaFormat);
		}
	}

	@Override
	public void decodeEnd(int frameCount) {
		if(curIsLive){
			livePlayer.decodeEnd(frameCount);
		}
	}

	@Override
	public void setPreViewFrameRate(int usecond) {
		// Live-only settings are applied whatever the current mode, so they take effect on the
		// next live session.
		if(livePlayer != null){
			livePlayer.setPreViewFrameRate(usecond);
		}
	}

	@Override
	public void setPreviewCodeStreamExToCallBack(boolean previewCodeStreamExToCallBack) {
		if(livePlayer != null){
			livePlayer.setPreviewCodeStreamExToCallBack(previewCodeStreamExToCallBack);
		}
	}

	@Override
	public void setBufferDuration(int duration) {
		// Buffering settings go only to the current playback player, and a decoder switch builds a
		// new player without them.
		if(playbackPlayer != null){
			playbackPlayer.setBufferDuration(duration);
		}
	}

	@Override
	public void setPercent2Start(int percent2Start) {
		if(playbackPlayer != null){
			playbackPlayer.setPercent2Start(percent2Start);
		}
	}

	@Override
	public int getPercent2Start() {
		// Returns 0 only when there is no playback player.
		if(playbackPlayer != null){
			return playbackPlayer.getPercent2Start();
		}
		return 0;
	}

	@Override
	public void setAvDataPort(int dataPort) {
		// Kept in the inherited field so that switchPlaybackDecoder can apply it to the
		// replacement player.
		avDataPort = dataPort;
		if(livePlayer != null){
			livePlayer.setAvDataPort(dataPort);
		}
		if(playbackPlayer != null){
			playbackPlayer.setAvDataPort(dataPort);
		}
	}

	@Override
	public void setCurAspectRatio(int selectedAspectRatio) {
		super.setCurAspectRatio(selectedAspectRatio);
		if(livePlayer != null){
			livePlayer.setCurAspectRatio(selectedAspectRatio);
		}
		if(playbackPlayer != null){
			playbackPlayer.setCurAspectRatio(selectedAspectRatio);
		}
	}

	@Override
	public void setRtspTransport(int type) {
		// RTSP transport applies only to the live player.
		if(livePlayer != null){
			livePlayer.setRtspTransport(type);
		}
	}

	@Override
	public void updateSurfaceView(SurfaceView surfaceview) {
		super.updateSurfaceView(surfaceview);
		if(livePlayer != null){
			livePlayer.updateSurfaceView(surfaceview);
		}
		if(playbackPlayer != null){
			playbackPlayer.updateSurfaceView(surfaceview);
		}
	}

	@Override
	public void setSpeedinessPlay(float netSpeed,float playRate) {
		if(playbackPlayer != null){
			playbackPlayer.setSpeedinessPlay(netSpeed,playRate);
		}
	}

	@Override
	public void setShowSurfaceViewBottom(boolean isBottom) {
		super.setShowSurfaceViewBottom(isBottom);
		if(livePlayer != null){
			livePlayer.setShowSurfaceViewBottom(isBottom);
		}
		if(playbackPlayer != null){
			playbackPlayer.setShowSurfaceViewBottom(isBottom);
		}
	}

	@Override
	public void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles) {
		// Only stored here; it is used on the next same-mode playback setMediaPath while the proxy
		// is enabled.
		this.devVideoFiles = devVideoFiles;
	}

	@Override
	public void setCurDevIp(String ip) {
		// Only stored here; setPlaybackMedia reads it when building relative playback URLs and
		// passes it to the proxy.
		curDevIp = ip;
	}
}
