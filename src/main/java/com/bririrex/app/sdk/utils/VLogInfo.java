package com.bririrex.app.sdk.utils;

/**
 * One queued log entry; the timestamp and thread name are taken when the entry is created, so they
 * reflect the caller and not the log thread.
 */
public class VLogInfo {

    /*
     * the time when the log occurred.
     */
    long timestamp = System.currentTimeMillis();

    /*
     * the thread name where the log occurred.
     */
    String threadName;

    /**
     * The priority/type of this log message
     * {@link android.util.Log#VERBOSE}, {@link android.util.Log#DEBUG},
     * {@link android.util.Log#WARN}, {@link android.util.Log#ERROR} and
     * {@link android.util.Log#ASSERT}.
     */
    int level;

    /**
     * The tag of the log message. Usually represents the component that emits
     * the log message. Application-specific.
     */
    String tag;

    /**
     * The content of the log message.
     */
    String message;

    /**
     * the exception.
     */
    Throwable throwable;

    /**
     * Create a log message.
     * 
     * @param level The priority 
     * @param tag The tag of the log message
     * @param message content of the log message.
     * @param throwable the exception.
     * 
     */
    public VLogInfo(int level, String tag,String message, Throwable throwable) {
        // Set again here, which overrides the field initializer with a slightly later time.
        this.timestamp = System.currentTimeMillis();
        this.threadName = Thread.currentThread().getName();
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
    }

}
