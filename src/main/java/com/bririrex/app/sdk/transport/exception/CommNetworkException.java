/*
 * Checked network exception; the optional errorInfo object stays null when the no-argument
 * constructor is used.
 */
package com.bririrex.app.sdk.transport.exception;

/**
 * 网络异常类
 */
public class CommNetworkException extends Exception {
	public Object errorInfo;
	public CommNetworkException() {
		super();
	}
	
	public CommNetworkException(Object obj) {
		super();
		this.errorInfo = obj;
	}

}
