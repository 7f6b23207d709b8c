/*
 * Synchronous HTTP client that runs a GET or POST and hands the response text and status code to
 * an IRawRspPhraser, which builds the returned RspMsg.
 */
package com.bririrex.app.sdk.transport.impl.http;

import com.loopj.android.http.SyncHttpClient;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.phraser.IRawRspPhraser;

import org.apache.http.HttpEntity;

/**
 * http客户端
 */
public class VSyncHttpClient extends SyncHttpClient {

	public VSyncHttpClient() {
		super();
	}

	/**
	 * Synchronized because the request fills the inherited result and response code, which must
	 * not be overwritten before the phraser reads them.
	 */
	public synchronized RspMsg get(final String actname,
			final String action, final IRawRspPhraser phraser) {
		get(null, actname, responseHandler);
		return phraser.phrase(result, getResponseCode());
	}

	public synchronized RspMsg post(String actname , String action,
			final HttpEntity e, final IRawRspPhraser phraser) {
		post(null, actname, e, null, responseHandler);
		return phraser.phrase(result, getResponseCode());
	}

	@Override
	public String onRequestFailed(Throwable exception, String content) {
		return null;
	}
}
