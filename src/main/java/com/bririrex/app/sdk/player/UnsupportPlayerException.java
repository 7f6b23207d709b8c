package com.bririrex.app.sdk.player;

/**
 * Unchecked exception for an unsupported player (most callers of setMediaPath catch it, some do not);
 * the constructors only forward to RuntimeException.
 */
@SuppressWarnings("serial")
public class UnsupportPlayerException extends RuntimeException {

    /**
     * Constructs a new {@code UnsupportPlayerException} that includes the current stack trace.
     */
    public UnsupportPlayerException() {
    }

    /**
     * Constructs a new {@code UnsupportPlayerException} with the current stack trace and the specified detail message.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     */
    public UnsupportPlayerException(String detailMessage) {
        // Message only; the cause stays unset.
        super(detailMessage);
    }

    /**
     * Constructs a new {@code UnsupportPlayerException} with the current stack trace, the specified detail message and the
     * specified cause.
     * 
     * @param detailMessage
     *            the detail message for this exception.
     * @param throwable
     *            the cause of this exception.
     */
    public UnsupportPlayerException(String detailMessage, Throwable throwable) {
        // Keeps both the message and the underlying cause.
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code UnsupportPlayerException} with the current stack trace and the specified cause.
     * 
     * @param throwable
     *            the cause of this exception.
     */
    public UnsupportPlayerException(Throwable throwable) {
        // Per Exception(Throwable), the message becomes the cause's toString, or null if the cause
        // is null.
        super(throwable);
    }
}
