package com.bririrex.app.sdk.bz.cloud;

/**
 * Runnable that reports an upload error to the wrapped closure's listener with its upload info.
 */
class CloudServiceClosure1x1 implements Runnable {
    final CloudServiceS3UploadListener outer;
    final Exception error;

    CloudServiceClosure1x1(CloudServiceS3UploadListener outer, Exception e) {
        this.outer = outer;
        error = e;
    }

    @Override
    public void run() {
        outer.listener.onUpError(outer.uploadInfo, error);
    }
}
