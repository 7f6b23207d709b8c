/*
 * Unchecked, so it can be thrown from lifecycle methods without a throws clause.
 */
package com.bririrex.app.ui.common;

/**
 * Thrown when a screen starts before the application has run its start-up in SplashActivity.
 */
public class ApplicationBootException extends RuntimeException {

    public ApplicationBootException(String message) {
        super(message);
    }
}
