/*
 * Delivers onFinish with the shared UploadInfo, whose remotePath onSuccess has already set. The
 * listener is read from the closure at run time.
 */
package com.bririrex.app.sdk.bz.cloud;

/**
 * Posted to the global handler by onSuccess, so onFinish runs on that handler's thread rather than
 * the upload callback thread.
 */
class CloudServiceS3UploadFinishRunnable implements Runnable {
    final CloudServiceS3UploadListener closure;

    CloudServiceS3UploadFinishRunnable(CloudServiceS3UploadListener closure) {
        this.closure = closure;
    }

    @Override
    public void run() {
        this.closure.listener.onFinish(this.closure.uploadInfo);
    }
}
