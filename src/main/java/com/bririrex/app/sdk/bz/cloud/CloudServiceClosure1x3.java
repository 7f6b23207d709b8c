package com.bririrex.app.sdk.bz.cloud;

class CloudServiceClosure1x3 implements Runnable {
    final CloudServiceS3UploadListener outer;

    CloudServiceClosure1x3(CloudServiceS3UploadListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Reports the upload start to the outer listener.
        outer.listener.onStart(outer.uploadInfo);
    }
}
