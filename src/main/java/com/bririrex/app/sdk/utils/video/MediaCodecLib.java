package com.bririrex.app.sdk.utils.video;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音视频-软硬件编解码库
 * @ClassName: MediaCodecLib
 * @Description: mediacodec封装
 *
 */
@SuppressLint("NewApi")
public class MediaCodecLib {

	public static final int DFT_WIDTH = 1920;
	public static final int DFT_HIGHT = 1080;
	
	MediaMuxer muxer;
	MediaExtractor extractor;
	MediaCodec encoder, decoder;
	//源文件信息
	MediaFormat sourceFormat;
	//目标文件信息
	MediaFormat mediaFormat;
	String outputPath;
	
	int trackIndex;
	
	private int videoWidth;
	private int videoHeight;
	ByteBuffer[] decoderInputBuffers;
	ByteBuffer[] decoderOutputBuffers; 
	ByteBuffer[] encoderInputBuffers; 
	ByteBuffer[] encoderOutputBuffers; 
	private boolean logEnabled;
	// set once the encoder hands out the end of the stream
	private boolean outputDone;

	public MediaCodecLib() {
		try {
			// 选择好对应的编码器
			encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (Exception e) {
			VLog.e("MediaCodecLib", e.getMessage());
		}
		trackIndex = 0;
		videoWidth = DFT_WIDTH;
		videoHeight = DFT_HIGHT;
		logEnabled = true;
	}

	private int chooseColorFormat(){
		// Only encoder color formats whose constant lies between these two ids are considered, and
		// the largest such id wins.
		int BEGIN_ID = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar;
		int END_ID = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar;
		int vdcSelect = 0;
		int num = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		for (int i = 0; i < num; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder())
                continue;
            String[] types = info.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    Log.i("MediaCodecLib", String.format("encoder %s types: %s", info.getName() ,types[j]));
                    found = true;
                    break;
                }
            }
            if (found == false)
                continue;
            // When several encoders handle AVC, the last one listed is kept.
            codecInfo = info;
        }
		// If no encoder handles AVC, codecInfo is still null here.
		MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
		int max = 0;
        for (int i = 0; i < codecCapabilities.colorFormats.length; i++) {
            int c = codecCapabilities.colorFormats[i];
            Log.i("MediaCodecLib", String.format("encoder %s supports color fomart %d", codecInfo.getName(), c));
            if ((c >= BEGIN_ID) && (c <= END_ID)) {
            	if (c > max) {
            		max  = c;
            	} 
            }
        }
        // Zero means no supported format fell inside the range.
        vdcSelect = max;
        Log.i("MediaCodecLib", String.format("encoder %s choose color format %d", codecInfo.getName(), vdcSelect));
        return vdcSelect;
	}
	
	public void destory() {
		if (muxer != null) {
			// The muxer is stopped before release, which requires onEncodeFrame() to have started
			// it during handle().
			muxer.stop();
			muxer.release();
		}
		if (extractor != null) {
			extractor.release();
		}
		if (encoder != null) {
			encoder.stop();
			encoder.release();
		}
		if (decoder != null) {
			decoder.stop();
			decoder.release();
		}
	}
	
	/**
	 * 核心处理：将H264编码的文件转换成MP4容器
	 * @throws IOException 
	 */
	public void handle() throws IOException {
		muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		// The source's video track, found by init(), is selected before trackIndex takes the
		// muxer's index in onEncodeFrame().
		extractor.selectTrack(trackIndex);
		// 设置视频
		extractor.getTrackCount();
		// The sample buffer holds width times height times two bytes, e.g. 1920 x 1080 x 2 =
		// 4,147,200, taken from the source track.
		ByteBuffer byteBuffer = ByteBuffer.allocate(sourceFormat.getInteger(MediaFormat.KEY_WIDTH) * sourceFormat.getInteger(MediaFormat.KEY_HEIGHT) * 2);
		boolean hasData = true;
		while (true) {
			int sampleSize = extractor.readSampleData(byteBuffer, 0);// 开始读数据
			// The loop stops at the first read that finds no sample: advance() still answers true
			// when it moves past the last one, and a negative size must not reach the decoder.
			if (sampleSize < 0) {// 一个循环读完手机中视频文件
				break;
			}
			// The sample's time is read before advance() moves on.
			long sampleTime = extractor.getSampleTime();
			hasData = extractor.advance();//跳转到下一个样本
			
			if (logEnabled) {
				Log.v("MediaCodecLib", "from file-- size:" + sampleSize + ",hasdata:" + hasData);
			}
			
			// Every sample is queued with its time in the source.
			onDecodeFrame(byteBuffer.array(), 0, sampleSize, sampleTime, 0);
			byteBuffer.clear();
		}
		// At the end of the track the decoder gets an empty buffer marked as the end of the
		// stream. The decoder hands the mark out after its last frames, onEncodeFrame() passes it
		// on to the encoder, and both are drained until the encoder hands it out, so no frame is
		// left inside them.
		onDecodeFrame(byteBuffer.array(), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		while (!outputDone) {
			onDecodeFrame(null, 0, 0, 0, 0);
			onEncodeFrame(null, null);
		}
	}
	
	/**
	 * 补充文件信息初始化
	 * @Title: init
	 * @Description: 初始化，补充文件信息
	 * @param src
	 * @param dst
	 * @return boolean
	 */
	public boolean init(String src, String dst) {
		outputPath = dst;
		extractor = new MediaExtractor();
		// 设置文件路径
		try {
			extractor.setDataSource(src);
			int trackCount = extractor.getTrackCount();
			Log.v("MediaCodecLib", "trackCount:" + trackCount);
			for (int i = 0; i < trackCount; i++) {
				MediaFormat trackFormat = extractor.getTrackFormat(i);
				if(trackFormat.getString(MediaFormat.KEY_MIME).equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
					sourceFormat = trackFormat;
					trackIndex = i;
					// the encoder takes the decoded frames at the source's size
					videoWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
					videoHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
				}
			}
			// a file without an H.264 track has nothing to convert
			if (sourceFormat == null) {
				destory();
				return false;
			}
//			初始化文件信息
			initEncoder();
			initDecoder();
		} catch (IOException e) {
			destory();
			return false;
		}
		return true;
	}
	

	public void initDecoder() {
		// 选择好对应的解码器
		try {
			decoder = MediaCodec.createDecoderByType(sourceFormat.getString(MediaFormat.KEY_MIME));
		} catch (Exception e) {
			VLog.e("MediaCodecLib", e.getMessage());
		}
		// If decoder creation failed above, this line is reached with the decoder built in the
		// constructor or null.
		decoder.configure(sourceFormat, null, null, 0);
		decoder.start();
	}
	/**
	 * 初始化编码器
	 * @Title: initEncoder
	 */
	public void initEncoder() {
		// 参数对应-> mime type、宽、高
		mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
		// 125000 bits per second, 25 frames per second and a key frame every 10 seconds.
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 125000);// 比特率
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);// 帧频
		// chooseColorFormat() runs before configure, since the encoder needs a color format to be
		// configured.
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, chooseColorFormat());// 颜色格式
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);// 关键帧时间间隔
		// 设置到编码器中 最后参数 MediaCodec.CONFIGURE_FLAG_ENCODE 为编码
		encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		encoder.start();// 启动编码器
	}

	/** data null drains the decoder without giving it a sample */
	public void onDecodeFrame(byte[] data, int offsetInBytes, int sizeInBytes, long timestamps, int flags) {
		// Buffer arrays are fetched again on every call, so indices returned by dequeue always
		// match the current arrays.
		decoderInputBuffers = decoder.getInputBuffers();
		decoderOutputBuffers = decoder.getOutputBuffers();

		// Waits until an input slot is free, so that no sample is dropped.
		int inputBufferIndex = data == null ? -1 : decoder.dequeueInputBuffer(-1);
		if (inputBufferIndex >= 0) {
			if (logEnabled) {
				Log.v("MediaCodecLib", "[decode] free inputBufferIndex:" + inputBufferIndex);
			}
			ByteBuffer inputBuffer = decoderInputBuffers[inputBufferIndex];
			inputBuffer.clear();
			inputBuffer.put(data, offsetInBytes, sizeInBytes);
			decoder.queueInputBuffer(inputBufferIndex, 0, sizeInBytes, timestamps, flags);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Output is drained without waiting, handing every ready decoded frame to the encoder
		// before its buffer is released.
		int outputBufferIndex = decoder.dequeueOutputBuffer(info, 0);
		while(outputBufferIndex >= 0){
			if (logEnabled) {
				Log.v("MediaCodecLib", "[decode] free outputBufferIndex:" + outputBufferIndex);
			}
			ByteBuffer outputBuffer = decoderOutputBuffers[outputBufferIndex];
			
			// The encoder copies from the buffer before the decoder gets it back on the next line.
			onEncodeFrame(outputBuffer, info);
			
			decoder.releaseOutputBuffer(outputBufferIndex, false);
			outputBufferIndex = decoder.dequeueOutputBuffer(info, 0);
		}
	}
	
	/** frame holds the decoded frame's time and end-of-stream mark; data null drains the encoder only */
	public void onEncodeFrame(ByteBuffer data, MediaCodec.BufferInfo frame) {
		encoderInputBuffers = encoder.getInputBuffers();
		encoderOutputBuffers = encoder.getOutputBuffers();

		// Waits until an input slot is free, so that no frame and no end of stream is dropped.
		int inputBufferIndex = data == null ? -1 : encoder.dequeueInputBuffer(-1);
		if (inputBufferIndex >= 0) {
			if (logEnabled) {
				Log.v("MediaCodecLib", "[encode] free inputBufferIndex:" + inputBufferIndex);
			}
			ByteBuffer inputBuffer = encoderInputBuffers[inputBufferIndex];
			inputBuffer.clear();
			// The byte count is taken before put() moves the source position to the limit.
			int sizeInBytes = data.limit() - data.position();
			inputBuffer.put(data);
			encoder.queueInputBuffer(inputBufferIndex, 0, sizeInBytes, frame.presentationTimeUs,
					frame.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		}
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int outputBufferIndex = encoder.dequeueOutputBuffer(info, 0);
		if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			// The track is added from the encoder's output format, which carries the codec config,
			// and its muxer index replaces the source track index stored by init().
			trackIndex = muxer.addTrack(encoder.getOutputFormat());
			muxer.start();
			outputBufferIndex = encoder.dequeueOutputBuffer(info, 0);
		}
		while(outputBufferIndex >= 0){
			ByteBuffer outputBuffer = encoderOutputBuffers[outputBufferIndex];
			if (logEnabled) {
				Log.v("MediaCodecLib", "[encode] free outputBufferIndex:" + outputBufferIndex);
				Log.v("MediaCodecLib", "write one frame.");
			}
			outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			// Encoded frames are written under the track index returned by addTrack() above.
			muxer.writeSampleData(trackIndex, outputBuffer, info);// 往MP4中加入数据
			encoder.releaseOutputBuffer(outputBufferIndex, false);
			outputBufferIndex = encoder.dequeueOutputBuffer(info, 0);
		}
	}
}
