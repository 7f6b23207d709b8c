/*
 * Java binding to a native RTSP decoder. The constructor loads vvediojni, and the native methods
 * configure, run and stop decoding, report each frame through JniDecoderListener and copy its
 * pixels into a caller's direct buffer.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * rtsp通道C层解码提供的JNI接口
 * 
 */
public class RtspH264Decoder {

	public interface JniDecoderListener {
		void onDecoded(float width, float height, int status);
	}

	/**
	 * A load failure is only logged, so construction always succeeds.
	 */
	public RtspH264Decoder() {
		try {
			System.loadLibrary("vvediojni");
		} catch (Throwable e) {
			Log.e("RtspH264Decoder", e.getMessage());
		}
	}

	/** 初始化rtsp */
	public native void init(int rgbTo, boolean isShowLog);

	/**
	 * 由rtsp接口设置属性值
	 */
	public native void setOptions(String key, String value, int type);

	/**
	 * 开始解码
	 */
	public native int decode(String rtspUrl, JniDecoderListener listener);

	/** 停止解码 */
	public native void stop();

	/**
	 * 把当前帧的数据内容放入ByteBuffer中
	 */
	public native long decodeFrameToDirectBuffer(ByteBuffer buffer);

	/**
	 * 获取当前解码帧数据的长度
	 */
	public native int getOutputByteSize();

}
