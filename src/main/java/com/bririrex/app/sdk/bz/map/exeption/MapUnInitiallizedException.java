/*
 * Checked exception whose four constructors forward an optional message and cause unchanged to
 * Exception, so callers must catch or declare it.
 */
package com.bririrex.app.sdk.bz.map.exeption;

/**
 * 地图未初始化时抛的异常
 *
 */
public class MapUnInitiallizedException extends Exception {
	private static final long serialVersionUID = 1L;

	public MapUnInitiallizedException() {
		super();
	}

	public MapUnInitiallizedException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}

	public MapUnInitiallizedException(String detailMessage) {
		super(detailMessage);
	}

	public MapUnInitiallizedException(Throwable e) {
		super(e);
	}

}
