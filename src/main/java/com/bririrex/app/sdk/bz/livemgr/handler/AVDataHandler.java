/*
 * Passes raw stream bytes from the transport layer straight into a decoder's buffer, and ends
 * decoding with the transport's error code when the stream fails.
 */
package com.bririrex.app.sdk.bz.livemgr.handler;

import com.bririrex.app.sdk.transport.IDataHandler;
import com.bririrex.app.sdk.transport.model.AsynRspMsg;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.IDecoder;

/**
 * 视频流数据处理类，丢给解码器处理
 */
public class AVDataHandler implements IDataHandler {
	private static final String TAG = "AVDataHandler";
	/**解码器*/
	private IDecoder decoder = null;

	public AVDataHandler(IDecoder decoder) {
		this.decoder = decoder;
		VLog.d(TAG, "decodeThread stsart");
	}

	/**
	 * Structured asynchronous responses are ignored; only raw byte chunks reach the decoder.
	 */
	@Override
	public void handleData(AsynRspMsg rspMsg) {
	}

	@Override
	public void handleData(byte[] buffer, int len) {
		decoder.add2buffer(buffer, len);
	}

	@Override
	public void handleDataException(int ec) {
		decoder.decodeEnd(ec);
	}
}
