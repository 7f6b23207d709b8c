package com.bririrex.app.sdk.bz.cloud;

class CloudServiceClosure1x3 implements Runnable {
    final CloudServiceClosure outer;

    CloudServiceClosure1x3(CloudServiceClosure outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Reports the upload start to the outer listener.
        outer.listener.onStart(outer.uploadInfo);
    }
}
