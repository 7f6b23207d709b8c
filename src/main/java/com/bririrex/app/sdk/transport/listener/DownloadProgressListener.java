package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

/**
 * Download progress listener interface
 */
public interface DownloadProgressListener
{
    /**
     * Called before file download
     * @param realDownSize The specific size of the file has been downloaded
     */
    void onStart(long realDownSize);
    
    /**
     * Called while download file
     * @param realDownSize The size of the real-time increments of the file has been downloaded
     */
    void onDownloadSize(long realDownSize);
    
    /**
     * Called after file download completion
     * @param savePath The save path of the file
     */
    void onFinish(String savePath);
    
    /**
     * Called while download file error
     * @param error Error message when download file error
     */
    void onDownError(TransportException error);
    
    /**
     * Called after file download stoped
     * @param savePath The save path of the file
     */
    void onStopped(String savePath);
    
    /**
     * Polled during a download; true asks to stop it.
     */
    boolean isInterrupt();
}
