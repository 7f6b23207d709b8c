/*
 * Callback a transport feeds with raw real-time bytes plus a valid length, with parsed
 * asynchronous messages, and with ErrCode values on failure.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.model.AsynRspMsg;

public interface IDataHandler {
	/**
	 * 用于处理实时数据类消息
	 * @param buf
	 * @param len
	 */
	public void handleData(byte[] buf ,int len);
	/**
	 * 用于处理非响应类消息
	 * @param rsp
	 */
	public void handleData(AsynRspMsg rsp);
	/**
	 * 错误处理:通用错误、事务错误、数据异常等
	 * @param errCode
	 */
	public void handleDataException(int errCode);
}
