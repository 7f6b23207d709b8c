/*
 * Checked exception declared by ITransport.init and the LongConnTransport lifecycle methods; it
 * adds no state, and each constructor passes message and cause straight to Exception.
 */
package com.bririrex.app.sdk.transport.exception;

/**
 * 传输层未初始化异常
 */
public class TransportUnInitiallizedException extends Exception {
    public TransportUnInitiallizedException() {
        super();
    }

    public TransportUnInitiallizedException(String detailMessage) {
        super(detailMessage);
    }

    public TransportUnInitiallizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public TransportUnInitiallizedException(Throwable throwable) {
        super(throwable);
    }
}
