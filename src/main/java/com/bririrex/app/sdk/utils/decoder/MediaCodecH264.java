/*
 * Reassembles a stream of framed H.264 units and feeds them to an Android hardware decoder that
 * renders onto a Surface. A producer thread appends raw bytes to sectionBuffer with add2buffer. A
 * consumer calls decode, which moves those bytes into pendingBuffer, scans them for 8-byte headers
 * and passes each complete payload to decodeUnit. Both sides share sectionPos under lock, and a
 * producer that would overflow sectionBuffer waits until feedData drains it. init (or setSurface)
 * must succeed before decode does anything, and destory stops and releases the codec.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.VLog;

import java.nio.ByteBuffer;

public class MediaCodecH264{

	public static final int HEAD_LENGTH = 8;
	public static final int HEAD_DATA_LEGTH_OFFSET = 4;

	/**
	 * Both buffers below are static, so every instance shares them and any growth made in feedData
	 * outlives the instance; maxBufferSize bounds that growth through calcBufferSize.
	 */
	private static int maxBufferSize = 5 * 1024 * 1024;
	private static byte[] pendingBuffer = new byte[256 * 1024]; //未处理的数据缓存
	private static byte[] sectionBuffer = new byte[128 * 1024];

	/**
	 * Backlog threshold: if more undecoded bytes than this remain after a decoded frame,
	 * dropFrames is set; calcBufferSize raises it to the largest frame needed and initData resets
	 * it.
	 */
	public int iframeMaxSize = 64 * 1024;//内部算法计算大小
	private MediaCodec codec;
	private Surface surface;
	private int tmpPos = 0;// 未处理的数据的索引
	private volatile int sectionPos = 0; // 收到的数据的索引
	private ByteBuffer[] inputBuffers;
	private ByteBuffer[] outputBuffers;
	/**
	 * Set by a growing backlog or a producer about to overflow sectionBuffer; cleared once a
	 * single frame with priority bit 0x02 has been skipped.
	 */
	private boolean dropFrames = false;
	private Object lock = new Object();
	private int frameLength = 0; // 每一帧视频数据的长度

	@SuppressLint("NewApi")
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private boolean stopRequested = false;

	public boolean isInited = false;
	private long lastTime = System.currentTimeMillis();

	private synchronized void feedData(byte[] data, int length) {
		int tmpBufLen;
		synchronized (lock) {
			// If the pending bytes plus the newly received ones would not fit, everything buffered
			// is discarded and parsing restarts from an empty state.
			tmpBufLen = tmpPos + sectionPos;

			if (tmpBufLen > pendingBuffer.length) {// 防止溢出
				tmpPos = 0;
				sectionPos = 0;
				frameLength = 0;
				return;
			}

			// The copy and the reset of sectionPos happen under the lock, so notify can wake a
			// producer blocked in add2buffer once sectionBuffer is empty again.
			System.arraycopy(sectionBuffer, 0, pendingBuffer, tmpPos, sectionPos);
			tmpBufLen = tmpPos + sectionPos;
			sectionPos = 0;
			lock.notify();
		}

		// frameLength still holds the length of a frame found incomplete on an earlier pass, so
		// the scan is skipped until that whole frame, header included, has arrived.
		if (tmpBufLen < frameLength + HEAD_LENGTH) {// 长度不足，继续下一次添加
			tmpPos = tmpBufLen;
			if(VPlayerConfig.IS_SHOW_DECODER_LOG)Log.v("MediaCodecH264", "data destitute,cur:"+tmpBufLen+",need:"+(frameLength+HEAD_LENGTH));
			return;
		}

		// Header layout: bytes 0-2 are the marker 0x0A 0x0B 0x0C, byte 3 is the priority, bytes
		// 4-7 are the big-endian payload length, and the payload starts at offset 8.
		int lFlag = 0x0A; // 10
		int mFlag = 0x0B; // 11
		int rFlag = 0x0C; // 12

		int i = 0;
		int frame_start = 0;
		// Only positions with more than HEAD_LENGTH bytes after them are examined, so a header is
		// never read past tmpBufLen.
		for (; i < tmpBufLen - HEAD_LENGTH; ) {
			if (pendingBuffer[i] == lFlag && pendingBuffer[i + 1] == mFlag && pendingBuffer[i + 2] == rFlag) {

				// The masks undo Java's sign extension of bytes; for example, length bytes 00 01
				// 86 A0 give 100000.
				int frame_length = (((pendingBuffer[i + HEAD_DATA_LEGTH_OFFSET] << 24)) & 0xff000000) |
						((pendingBuffer[i + HEAD_DATA_LEGTH_OFFSET + 1] << 16) & 0x00ff0000) |
						((pendingBuffer[i + HEAD_DATA_LEGTH_OFFSET + 2] << 8) & 0x0000ff00) |
						pendingBuffer[i + HEAD_DATA_LEGTH_OFFSET + 3] & 0x000000ff;
				// A negative length, or one whose end offset would overflow int, is treated as a
				// false marker match, and the scan advances by one byte.
				if (frame_length < 0 || frame_length > Integer.MAX_VALUE - HEAD_LENGTH - i) {
					i++;
					continue;
				}
				this.frameLength  = frame_length ;
				int prio = pendingBuffer[i + 3] & 0x000000ff;

				if ((i + HEAD_LENGTH + frame_length) <= tmpBufLen) {

					// Priority 0 is always decoded. A frame with bit 0x02 set is skipped only
					// while dropFrames is on, and skipping it turns dropping off again.
					if (prio == 0) {
						decodeUnit(pendingBuffer, i + HEAD_LENGTH, i + HEAD_LENGTH + frame_length);
					} else if (dropFrames && (prio & 0x02) != 0) {
						if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.e("MediaCodecH264", "drop --,prio:" + prio);
						dropFrames = false;
					} else {
						decodeUnit(pendingBuffer, i + HEAD_LENGTH, i + HEAD_LENGTH + frame_length);
						// This counts the bytes left after this frame plus any newly received
						// ones. For example, with iframeMaxSize 65536, 70000 queued bytes turn
						// dropping on for the next eligible frame.
						if (sectionPos + (tmpBufLen - HEAD_LENGTH - i - this.frameLength) > iframeMaxSize) {
							dropFrames = true;
						}
					}
					if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
						Log.v("MediaCodecH264", "profff:" + prio + ",tmpPos:" + tmpPos + ",sectmpPos:" + sectionPos + ",startPos:" + frame_start
								+ ",tmpbufLeng:" + tmpBufLen);
					}
					// frame_start records how much of pendingBuffer has been consumed, and the
					// scan resumes right after this payload.
					frame_start = i + HEAD_LENGTH + frame_length;
					this.frameLength  = 0;
					i = frame_start;
				} else {
					if (VPlayerConfig.IS_SHOW_DECODER_LOG) {
						Log.v("MediaCodecH264",
								"i:" + i + ",data destitute \uff0ctmpbufLeng\uff1a" + tmpBufLen + ",i + frame_length:" + (i + this.frameLength));
					}

					// If the incomplete frame and its header cannot fit in sectionBuffer, both
					// buffers are regrown and their existing bytes copied over; pending becomes
					// twice the new section size. The loop then stops to wait for more data.
					int needBuffer = this.frameLength + HEAD_LENGTH;
					if (needBuffer > sectionBuffer.length) {
						int size = calcBufferSize(needBuffer, 64 * 1024);
						byte[] tmpsectionBuf = new byte[size * 2];
						byte[] tmppendingBuf = new byte[size * 4];
						System.arraycopy(pendingBuffer, 0, tmppendingBuf, 0, pendingBuffer.length);
						System.arraycopy(sectionBuffer, 0, tmpsectionBuf, 0, sectionBuffer.length);
						pendingBuffer = tmppendingBuf;
						sectionBuffer = tmpsectionBuf;
					}
					break;
				}

			} else {
				i++;
				if (VPlayerConfig.IS_SHOW_DECODER_LOG) Log.e("MediaCodecH264", "@@@@@@@@");
			}
		}

		// The unconsumed tail moves to the start of pendingBuffer, so the next call appends after
		// it.
		tmpPos = tmpBufLen - frame_start;
		if (frame_start != 0) {
			System.arraycopy(pendingBuffer, frame_start, pendingBuffer, 0, tmpPos);
		}
	}

	public void add2buffer(byte[] nPkt, int len) {
		synchronized (lock) {
			// A producer that would reach the end of sectionBuffer flags dropping and blocks until
			// feedData drains the buffer and notifies; an interrupt simply falls through to the
			// copy.
			if (sectionPos + len >= sectionBuffer.length) {
				if(VPlayerConfig.IS_SHOW_DECODER_LOG)Log.v("MediaCodecH264","sectmpBuf is full:"+(sectionPos + len));
				try {
					dropFrames = true;
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
			System.arraycopy(nPkt, 0, sectionBuffer, sectionPos, len);
			sectionPos += len;
		}
	}

	public void decode() {
		// This does nothing before init succeeds or when no new bytes have arrived since the last
		// call.
		if (isInited && sectionPos > 0) {
			feedData(sectionBuffer, sectionPos);
		}
	}

	/**
	 * Offsets are reset before the codec is stopped and released; a codec created by init is
	 * required.
	 */
	@SuppressLint("NewApi")
	public synchronized void destory() {
		VLog.v("MediaCodecH264", "destory");
		initData();
		isInited = false;
		codec.stop();
		codec.release();
	}

	/**
	 * Creates an AVC decoder configured for 864x480 with the stored surface as output, then caches
	 * its buffer arrays. If creation throws, isInited stays false and decode remains a no-op, and
	 * a repeat call after success returns at once.
	 */
	@SuppressLint("NewApi")
	public synchronized void init() {
		if (isInited) {
			return ;
		}
		try {
			codec = MediaCodec.createDecoderByType("video/avc");
		} catch (Exception e) {
			VLog.e("MediaCodecH264", e.getMessage());
			return;
		}
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 864, 480);
		format.setInteger("color-format", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		codec.configure(format, surface, null, 0);
		codec.start();
		 inputBuffers = codec.getInputBuffers();
		 outputBuffers = codec.getOutputBuffers(); 
		isInited = true;
	}

	public void initData() {
		tmpPos = 0;// 未处理的数据的索引
		sectionPos = 0; // 收到的数据的索引
		dropFrames = false;
		frameLength = 0;
		iframeMaxSize = 64 * 1024;
	}

	/**
	 * Because init returns early once isInited is set, a surface passed after the first successful
	 * init is stored but not applied to the running codec.
	 */
	public void setSurface(Surface surface) {
		this.surface = surface;
		init();
	}

	public void stop() {
		if (codec != null && Build.VERSION.SDK_INT >= 16) {
			codec.stop();
		}
	}

	/**
	 * Doubles from defaultSize until it covers the need or size*4 reaches maxBufferSize. For a
	 * need of 200K: 64K, then 128K, then 256K. The cap is 2M, since 1M*4 < 5M but 2M*4 is not.
	 */
	private int calcBufferSize(int iframeMaxSize, int defaultSize) {
		this.iframeMaxSize = iframeMaxSize;
		int size = defaultSize;
		while (size < iframeMaxSize) {
			if (size * 4 < maxBufferSize)
				size = 2 * size;
			else
				break;
		}
		return size;
	}

	/**
	 * Retries the 10 ms input wait until a slot frees up or stopRequested is set, then queues the
	 * payload with presentation time -1. It then makes one 10 ms attempt to take an output buffer,
	 * so at most one frame is rendered per call.
	 */
	@SuppressLint("NewApi")
	private void decodeUnit(byte[] data, int start, int end) {
		int length = end - start;
		int inputBufIndex = codec.dequeueInputBuffer(10000);
		while (inputBufIndex < 0 && !stopRequested) {
			inputBufIndex = codec.dequeueInputBuffer(10000);
		}
		if (inputBufIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
			inputBuffer.rewind();
			inputBuffer.put(data, start, length);
			codec.queueInputBuffer(inputBufIndex, 0, length, -1, 0);
		}

		int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
		switch (outIndex) {
			case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
				Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
				// The cached output array is refreshed when the codec reports that its output
				// buffers changed.
				outputBuffers = codec.getOutputBuffers();
				break;
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				Log.d("DecodeActivity", "New format " + codec.getOutputFormat());
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				Log.d("DecodeActivity", "dequeueOutputBuffer timed out!");
				break;
			default:
				long current = System.currentTimeMillis();
				Log.v("MediaCodecH264", "cost time :" + (current - lastTime));
				lastTime = current;
				// Passing true renders the buffer onto the configured Surface before returning it
				// to the codec.
				codec.releaseOutputBuffer(outIndex, true);
				break;
		}
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			Log.d("DecodeActivity", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
		}

	}

}
