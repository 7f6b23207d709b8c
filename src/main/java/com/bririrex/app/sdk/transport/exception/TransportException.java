/*
 * Checked transport-layer exception that can carry an ErrCode-style int. Constructors without a
 * code leave errCode at 0, which equals ErrCode.COMN_OK. No constructor accepts a message, a code
 * and a cause together.
 */
package com.bririrex.app.sdk.transport.exception;

/**
 * 传输层异常
 */
public class TransportException extends Exception{
	public int errCode = 0;
	public TransportException() {
		super();
	}

	public TransportException(String detailMessage) {
		super(detailMessage);
	}
 
	public TransportException(String detailMessage, int errCode) {
		super(detailMessage);
		this.errCode = errCode;
	}

	public TransportException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TransportException(Throwable throwable) {
		super(throwable);
	}
	public TransportException(int errCode, Throwable throwable) {
		super(throwable);
		this.errCode = errCode;
	}
	public TransportException(int errCode) {
		super();
		this.errCode = errCode;
	}
}
