package com.bririrex.app.sdk.transport.listener;

/**
 * Upload progress listener
 */
public interface UploadProgressListener
{
    /**
     * Called before file upload
     * @param size The size of the file to upload
     */
    void onStart(long size);
    
    /**
     * Called while file uploading
     * @param size The size of the real-time increments of the file has been uploaded
     */
    void onUploadSize(long size);
    
    /**
     * Called after file upload
     * @param fileAccessUrl The access url of the file
     */
    void onFinish(String fileAccessUrl);
    
    /**
     * Called when the upload fails.
     */
    void onUpError(Exception e);
    
    //can the task be interrupt now?
    boolean isInterrupt();
}
