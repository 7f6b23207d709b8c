package com.bririrex.app.sdk.bz.cloud;

class CloudServiceClosure1x2 implements Runnable {
    final CloudServiceS3UploadListener outer;

    CloudServiceClosure1x2(CloudServiceS3UploadListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Forwards progress from the shared info object.
        outer.listener.onUploadSize(outer.uploadInfo);
    }
}
