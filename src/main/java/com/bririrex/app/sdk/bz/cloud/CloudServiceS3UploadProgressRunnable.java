/*
 * Posted by CloudServiceS3UploadListener.onLoad to report progress on the global handler. It reads
 * uploadInfo when it runs, not when it is posted.
 */
package com.bririrex.app.sdk.bz.cloud;

class CloudServiceS3UploadProgressRunnable implements Runnable {
    final CloudServiceS3UploadListener outer;

    CloudServiceS3UploadProgressRunnable(CloudServiceS3UploadListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Forwards progress from the shared info object.
        outer.listener.onUploadSize(outer.uploadInfo);
    }
}
