package com.bririrex.app.sdk.bz.cloud;

/**
 * Posted to the global handler by onSuccess, so onFinish runs on that handler's thread rather than
 * the upload callback thread.
 */
class CloudServiceClosure1x4 implements Runnable {
    final CloudServiceS3UploadListener closure;

    CloudServiceClosure1x4(CloudServiceS3UploadListener closure) {
        this.closure = closure;
    }

    @Override
    public void run() {
        this.closure.listener.onFinish(this.closure.uploadInfo);
    }
}
