/*
 * Posted by CloudServiceS3UploadListener.onStart after remotePath has been set, so the listener's
 * onStart runs on the global handler with that path already filled in.
 */
package com.bririrex.app.sdk.bz.cloud;

class CloudServiceS3UploadStartRunnable implements Runnable {
    final CloudServiceS3UploadListener outer;

    CloudServiceS3UploadStartRunnable(CloudServiceS3UploadListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Reports the upload start to the outer listener.
        outer.listener.onStart(outer.uploadInfo);
    }
}
