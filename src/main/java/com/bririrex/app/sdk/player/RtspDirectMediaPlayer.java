/*
 * Plays an RTSP stream by passing the URL to a RtspDecoderHandle on a background runnable and
 * drawing its decoded bitmaps onto a SurfaceView from a dedicated refresh thread. The decoder
 * reports back through IDecoderListener: the first frame sets status to playing and starts the
 * refresh thread, format changes set the video sizes, and a nonzero decode end raises an error
 * event. The surface callback records the drawable rectangle and whether a surface exists, and the
 * refresh thread reads both before each draw; a destroyed surface stops playback. init must run
 * before setMediaPath so that decoder exists. The refresh thread paces frames to frameInterval,
 * lengthening or shortening each wait by cache fill, and asks the decoder to drop images when
 * drawing runs late.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.decoder.IDecoderListener;
import com.bririrex.app.sdk.utils.decoder.RtspDecoderHandle;
import com.bririrex.app.sdk.utils.decoder.VMediaVideoFormater;

import java.util.TimerTask;

import org.videolan.libvlc.EventHandler;

public class RtspDirectMediaPlayer extends AbsMediaPlayerLib implements IDecoderListener {
	public RtspDecoderHandle decoder;
	/**
	 * Every frame is stretched into this rectangle; surfaceChanged sets it to the full surface
	 * size.
	 */
	protected Rect surfaceRect = new Rect();
	private RefreshFrameThread frameThread;
	/**
	 * Makes onDecodeFristFrame act once per stream; stop, destory and each setMediaPath run reset
	 * it.
	 */
	private boolean firstFrameReceived = false;// 首帧到达的初始标记
	/**
	 * Set by surfaceCreated and isSurfaceValid, cleared by surfaceDestroyed; the refresh thread
	 * draws only while it is true.
	 */
	public boolean isSurfaceCreate = false;
	/**
	 * Starts true, is set false by setMediaPath and true again by destory and surfaceDestroyed;
	 * volatile because these writes come from different threads.
	 */
	public volatile boolean isDestry = true;
	private VTimer dropLogTimer;
	/**
	 * Frames drawn since the last one-second log tick; counted only with decoder logging on and
	 * zeroed by the dropLogTimer task.
	 */
	private int dropFrameCount;
	/** nanoseconds per millisecond: the frame refresh times in nanoTime */
	private static final long NANOS = 1000000L;

	public RtspDirectMediaPlayer(SurfaceView sfv, final Context context) {
		super(sfv, context);
		surfaceCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				VLog.v("RtspDirectMediaPlayer", "--surfaceChanged--:width-" + width + ",height-" + height + ",format:" + format
						+ "mSurfaceView.getWidth():" + mSurfaceView.getWidth() + ",mSurfaceView.getHeight():"
						+ mSurfaceView.getHeight());
				surfaceRect.set(0, 0, width, height);
				// Clearing the flag lets the refresh thread draw again without using up its
				// frame-skip allowance.
				isSurfaceChangeing = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				VLog.v("RtspDirectMediaPlayer", "--surfaceCreated-- " + holder.getSurface().isValid());
                isSurfaceCreate = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				isSurfaceCreate = false;

					VLog.v("RtspDirectMediaPlayer", "--surfaceDestroyed--");
					isDestry = true;
					// Nothing can be drawn once the surface is gone, so this stops the refresh
					// thread and the decoder; a new setMediaPath is needed to resume.
					stop();

			}
		};
	}

	/**
	 * True only when a holder exists, is not mid-creation and its surface is valid; it also sets
	 * isSurfaceCreate as a side effect.
	 */
	private boolean isSurfaceValid() {
		if (mSurfaceView == null || mSurfaceView.getHolder() == null) {
			return false;
		}

		if (mSurfaceView.getHolder().isCreating()) {
			return false;
		}
		if (mSurfaceView.getHolder().getSurface().isValid()) {
			VLog.v("RtspDirectMediaPlayer", "mSurfaceView.isValid=true");
			isSurfaceCreate = true;
			return true;
		}

		return false;
	}

	@Override
	public void destory() {
		VLog.v("RtspDirectMediaPlayer", "destory");
		isDestry = true;
		stop();
		if (mSurfaceView != null) {
			// Removing the callback keeps later surface events from calling stop on this player.
			mSurfaceView.getHolder().removeCallback(surfaceCallback);
		}
		status = PLAYER_STATUS.PLAYER_IDLE;
		firstFrameReceived = false;
	}

	@Override
	public long getTotalTime() {
		return 0;
	}

	@Override
	public long getCurTime() {
		return 0;
	}

	@Override
	public void init() {
		VLog.v("RtspDirectMediaPlayer", "init");
		mSurfaceView.getHolder().addCallback(surfaceCallback);
		// Catches a surface that already existed when the callback was added, because
		// surfaceCreated is not called for it.
		isSurfaceValid();
		// This player is passed in and registered as listener, so decoder events arrive in
		// onDecodeFristFrame, formatChanged and decodeEnd.
		decoder = new RtspDecoderHandle(this);
		decoder.rgbToType = streamRgbToType;
		decoder.init();

		decoder.setRtspTransport(transport);
		decoder.setDecoderListener(this);
	}

	@Override
	public boolean isPlaying() {
		return status == PLAYER_STATUS.PLAYER_PLAYING;
	}

	@Override
	public void pause() {
		VLog.v("RtspDirectMediaPlayer", "pause");

		// Only drawing stops here; this method does not touch the decoder.
		if (frameThread != null) {
			frameThread.requestStop();
			frameThread = null;
		}
		status = PLAYER_STATUS.PLAYER_PAUSE;
	}

	@Override
	public void play() {
		VLog.v("RtspDirectMediaPlayer", "play");
		// No thread is started without a decoder or when one already runs; status becomes playing
		// either way.
		if (decoder != null && frameThread == null) {
			frameThread = new RefreshFrameThread("frame_refresh");
			frameThread.setPriority(Thread.MAX_PRIORITY - 2);
			frameThread.start();
		}
		status = PLAYER_STATUS.PLAYER_PLAYING;
	}

	@Override
	public int setMediaPath(final String path, int offset) {
		// Re-runs init when a decoder exists but reports itself not initialised.
		if(decoder != null && !decoder.isInited) {
			init();
		}
		VLog.v("RtspDirectMediaPlayer", "LIVE set media:" + path);
		status = PLAYER_STATUS.PLAYER_PREPARING;

		isDestry = false;
		// Decoding runs on its own thread, so the call returns 0 at once; success shows up later
		// as onDecodeFristFrame, failure as the error event.
		new VRunnable("playing ") {
			@Override
			public void vrun() {
				try {
					// Drawing from any previous stream stops and the first-frame guard is re-armed
					// before the new URL is decoded.
					stopFrameThread();
					firstFrameReceived = false;
					decoder.setRtspUrl(path);
					decoder.decode();
				} catch (Exception e) {
					// Any exception tears playback down and posts MediaPlayerEncounteredError with
					// isOutFromVlc set, the same event decodeEnd sends for a nonzero result.
					RtspDirectMediaPlayer.this.stop();
					VLog.e("RtspDirectMediaPlayer", e);
					//出错时UI层播放错误提示
					Bundle b = new Bundle();
					b.putBoolean("isOutFromVlc", true);
					EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, b);
				}
			}
		}.start();
		return 0;
	}

	@Override
	public void seekTo(long time) {
	}

	@Override
	public void stop() {
		VLog.v("RtspDirectMediaPlayer", "stop");
		if (frameThread != null) {
			frameThread.requestStop();
			frameThread = null;
		}
		if (decoder != null) {
			decoder.decodeEnd(0);
		}
		status = PLAYER_STATUS.PLAYER_IDLE;
		firstFrameReceived = false;
		// Drops pending uiHandler messages with what 1 so none is handled after stop.
		uiHandler.removeMessages(1);
	}

	public void stopFrameThread() {
		if (frameThread != null) {
			frameThread.requestStop();
			frameThread = null;
		}
	}

	@Override
	public void decodeEnd(final int ret) {
		// Zero counts as a normal end and is not reported; any other value raises the error event.
		if(ret != 0){
			//解码出错时UI层播放错误提示
			Bundle b = new Bundle();
			b.putBoolean("isOutFromVlc", true);
			EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError, b);
		}

	}

	@Override
	public void onDecodeFristFrame(CacheBitmap vh) {
		// Later calls for the same stream return here without effect.
		if (firstFrameReceived)
			return;

		firstFrameReceived = true;
		status = PLAYER_STATUS.PLAYER_PLAYING;

		VLog.v("RtspDirectMediaPlayer", "the tcp first frame is come.");
		// Signals the first frame with event code 0 and no bundle.
		EventHandler.getInstance().callback(0, null);
		// Starts drawing even when play was never called.
		if (frameThread == null) {
			frameThread = new RefreshFrameThread("frame_refresh");
			frameThread.setPriority(Thread.MAX_PRIORITY - 2);
			frameThread.start();
		}
	}

	@Override
	public void formatChanged(VMediaVideoFormater format) {
		// The visible size is kept as is in videoVisibleWidth and videoVisibleHeight, while
		// videoWidth and videoHeight are rounded up to a multiple of 8; for example 1366x1080
		// gives 1368x1080, since 1366 % 8 is 6 and 2 is added.
		int visibleHeight = format.height;
		videoVisibleHeight = visibleHeight;
		int visibleWidth = format.width;
		videoVisibleWidth = visibleWidth;

		// 宽高按8对齐
		int mod = visibleWidth % 8;
		visibleWidth = visibleWidth + (mod == 0 ? 0 : (8 - mod));
		mod = visibleHeight % 8;
		visibleHeight = visibleHeight + (mod == 0 ? 0 : (8 - mod));
		videoWidth = visibleWidth;
		videoHeight = visibleHeight;
		// Square pixels are assumed before updateZoomMode runs with the new sizes.
		aspectWidth = 1;
		aspectHeight = 1;
		updateZoomMode();
	}

	public void resetBitmapBuff() {
		if (decoder != null) {
			decoder.resetBitmapBuff();
		}
	}

	@Override
	public void refresh(String mediaPath, int offset) {
	}

	@Override
	public boolean snapshot(String snapPath) {
		return false;
	}

	@Override
	public boolean isPause() {
		return status == PLAYER_STATUS.PLAYER_PAUSE ? true : false;
	}

	/**
	 * Callers drop their reference right after requestStop, so at most one instance is referenced
	 * by the player; the loop ends at its next check of running.
	 */
	private class RefreshFrameThread extends Thread {
		private volatile boolean running = true;
		private Object lockObj = new Object();

		public RefreshFrameThread(String name) {
			super(name);
		}

		public void requestStop() {
			// running is cleared before the notify so a thread woken from its 5 ms wait sees the
			// stop at once; the pacing spin also holds lockObj, so this call blocks until that
			// spin ends, at most one second.
			running = false;
			synchronized (lockObj) {
				lockObj.notify();
			}
		}

		@Override
		public void run() {

			VLog.v("RtspDirectMediaPlayer", "RefreshFrameThread started...");
			long wTime = 0;
			// The canvas can stay locked across iterations if the surface starts changing
			// mid-draw; it is posted at the next drawn frame or at exit.
			Canvas canvas = null;
			while (running) {
				long begtime = System.nanoTime();
				CacheBitmap cmap = decoder.getShowCacheBitmap();
				if (VPlayerConfig.IS_SHOW_DECODER_LOG)
					Log.v("RtspDirectMediaPlayer", "getShowCacheBitmap cost = " + (System.nanoTime() - begtime) + ", cmap == null？: " + (cmap == null));
				// No decoded frame yet: wait up to 5 ms, or until requestStop notifies, then poll
				// again.
				if (cmap == null) {
					try {
						synchronized (lockObj) {
							lockObj.wait(5);
						}
					} catch (InterruptedException e) {
					}
					continue;
				}
				try {
					if (isSurfaceCreate) {
						// While the surface is changing, up to 6 frames are skipped, counted in
						// pendingRotation, before drawing resumes anyway.
						if (isSurfaceChangeing && pendingRotation < 6) {
							pendingRotation = pendingRotation + 1;
						} else {
							pendingRotation = 0;
							isSurfaceChangeing = false;
							// lockCanvas cannot be called while a canvas is held, so a canvas left
							// locked earlier is posted first.
							if (canvas != null) {
								mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
							}
							if (mSurfaceView.getHolder().getSurface().isValid()) {
								canvas = mSurfaceView.getHolder().lockCanvas();
								if (canvas != null) {
									if (cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
										long drawTime = System.nanoTime();
										canvas.drawBitmap(cmap.bitmap, null, surfaceRect, null);
										if (VPlayerConfig.IS_SHOW_DECODER_LOG)
											Log.v("RtspDirectMediaPlayer", "cmap.dts  drawBitmap=" + (System.nanoTime() - drawTime));
										// Marking the bitmap free and decrementing
										// validCacheBitmapNum gives the slot back to the decoder,
										// and this happens only when the bitmap was drawn.
										cmap.isFree = true;
										decoder.validCacheBitmapNum--;
										if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
											dropFrameCount++;
											Log.v("RtspDirectMediaPlayer", "cmap.dts=" + cmap.dts + ", wTime = " + wTime + ", drawBitmap cost = " + (System.nanoTime() - begtime));
										}
									}
									// If the surface began changing during the draw, the canvas
									// stays locked and is posted later.
									if (isSurfaceCreate && !isSurfaceChangeing) {
										mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
										canvas = null;
									}
								}
							} else {
								if (VPlayerConfig.IS_SHOW_DECODER_LOG)
									Log.v("RtspDirectMediaPlayer", "mSurfaceView.getHolder().getSurface().isValid()");
							}
						}
					}
					synchronized (lockObj) {
						int adjustTime = 0;
				        // Cache fill steers pacing: below cacheBitmapMin each frame waits 10 ms
				        // longer so the buffer refills, above cacheBitmapMax 3 ms shorter so it
				        // drains.
				        if (decoder.validCacheBitmapNum < cacheBitmapMin && decoder.validCacheBitmapNum >= 0) {
				        	adjustTime = 10;
						} else if (decoder.validCacheBitmapNum > cacheBitmapMax) {
							adjustTime = -3;
						}
						// Remaining wait in nanoseconds: with frameInterval 40, 12 ms already
						// spent and no adjustment it is 28,000,000; a negative value means the
						// frame is late by that amount.
						wTime = frameInterval * NANOS - (System.nanoTime() - begtime) + adjustTime * NANOS;
						if (wTime > 0) {
							if (VPlayerConfig.IS_SHOW_DECODER_LOG)
								Log.v("RtspDirectMediaPlayer", "before lockObj.wait wTime = " + wTime + " adjustTime = " + adjustTime + " nanoTime:" + System.nanoTime());
							// 忙等到帧间隔结束，最多等1秒
							final long startTime = System.nanoTime();
							// The wait spins on nanoTime instead of sleeping and is capped at one
							// second.
							long curTime;
							do {
								curTime = System.nanoTime() - startTime;
							} while (curTime < wTime && curTime <= 1000 * NANOS);
							if (VPlayerConfig.IS_SHOW_DECODER_LOG)
								Log.v("RtspDirectMediaPlayer", "after lockObj.wait wTime = " + wTime + " cost:" + (System.nanoTime() - startTime) + " nanoTime:" + System.nanoTime());
						} else if (wTime < -20 * NANOS) {
							// More than 20 ms late with at least 5 frames cached requests a drop
							// at once.
							if (decoder.validCacheBitmapNum >= 5) {
								decoder.refrshBitmapSlowNum = 0;
								decoder.isNeedDropImage = true;
								if (VPlayerConfig.IS_SHOW_DECODER_LOG)
									Log.v("RtspDirectMediaPlayer", "show slow wTime 111 = " + wTime + ", need drop image.");
							}
						} else if (wTime < -10 * NANOS) {
							// Between 10 and 20 ms late, a drop needs the slow counter to reach 3;
							// between 5 and 10 ms late it needs 4. The counter is reset only when
							// a drop is requested, so the slow frames need not be consecutive.
							if (decoder.validCacheBitmapNum >= 5) {
								if (++decoder.refrshBitmapSlowNum >= 3) {
									decoder.refrshBitmapSlowNum = 0;
									decoder.isNeedDropImage = true;
									if (VPlayerConfig.IS_SHOW_DECODER_LOG)
										Log.v("RtspDirectMediaPlayer", "show slow wTime 222 = " + wTime + ", need drop image.");
								}
							}
						} else if (wTime < -5 * NANOS) {
							if (decoder.validCacheBitmapNum >= 5) {
								if (++decoder.refrshBitmapSlowNum >= 4) {
									decoder.refrshBitmapSlowNum = 0;
									decoder.isNeedDropImage = true;
									if (VPlayerConfig.IS_SHOW_DECODER_LOG)
										Log.v("RtspDirectMediaPlayer", "show slow wTime 333 = " + wTime + ", need drop image.");
								}
							}
						}
					}
				} catch (Exception e) {
					// An error in one frame is logged and the loop goes on with the next.
					VLog.e("RtspDirectMediaPlayer", e);
				} finally {
					// The one-second log timer is created once, on the first pass with drop
					// counting enabled, and each tick prints and zeroes dropFrameCount.
					if (VPlayerConfig.isShowDropFrameNum && dropLogTimer==null) {
						dropLogTimer = new VTimer("log_refresh_num");
						dropLogTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (VPlayerConfig.IS_SHOW_DECODER_LOG)
									Log.e("RtspDirectMediaPlayer", "refreshNum num = " + dropFrameCount + ", validCacheBitmapNum = " + decoder.validCacheBitmapNum);
								dropFrameCount = 0;
							}
						}, 1000, 1000);
					}
				}
				if (VPlayerConfig.IS_SHOW_DECODER_LOG)
					Log.v("RtspDirectMediaPlayer", "runOneRoune cost = " + (System.nanoTime() - begtime));

			}

			VLog.v("RtspDirectMediaPlayer", "RefreshFrameThread exit...");
			// Posting a canvas still locked on exit keeps the surface from being left locked after
			// the thread ends.
			if (canvas != null) {
				try {
					mSurfaceView.getHolder().unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					VLog.e("RtspDirectMediaPlayer", e);
				}
				canvas = null;
			}
			// The timer is cancelled and cleared so the next refresh thread creates its own.
			if (VPlayerConfig.isShowDropFrameNum && dropLogTimer != null) {
				VLog.v("RtspDirectMediaPlayer", "destory countRefreshFrameTimer.cancel() ");
				dropLogTimer.cancel();
				dropLogTimer = null;
			}
		}
	}

	@Override
	public void restart(Context context) {

	}
}
