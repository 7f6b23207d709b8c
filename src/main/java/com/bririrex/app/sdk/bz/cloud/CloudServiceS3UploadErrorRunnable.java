/*
 * Carries the exception captured in CloudServiceS3UploadListener.onError so it can be delivered
 * later on the global handler. run dereferences the listener without a check, relying on onError
 * posting only when the listener is non-null.
 */
package com.bririrex.app.sdk.bz.cloud;

/**
 * Runnable that reports an upload error to the wrapped closure's listener with its upload info.
 */
class CloudServiceS3UploadErrorRunnable implements Runnable {
    final CloudServiceS3UploadListener outer;
    final Exception error;

    CloudServiceS3UploadErrorRunnable(CloudServiceS3UploadListener outer, Exception e) {
        this.outer = outer;
        error = e;
    }

    @Override
    public void run() {
        outer.listener.onUpError(outer.uploadInfo, error);
    }
}
