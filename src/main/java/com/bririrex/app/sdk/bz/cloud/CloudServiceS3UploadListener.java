/*
 * Adapts OnLoadListener callbacks from an S3 upload to an ISvrUploadListener. Each callback first
 * updates the shared UploadInfo on the thread that delivered it, then posts a small runnable to
 * the global handler, which calls the listener. The runnables read uploadInfo when they run, so a
 * progress report can show a later count than the one that posted it. Nothing is posted when
 * listener is null, which is why the runnables skip the null check.
 */
package com.bririrex.app.sdk.bz.cloud;

import android.os.Handler;

import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.OnLoadListener;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.VLog;

class CloudServiceS3UploadListener implements OnLoadListener {
    final CloudService service;
    final ISvrUploadListener listener;
    final UploadInfo uploadInfo;
    // Listener callbacks are posted to the app's global handler
    private final Handler handler = AppLib.getInstance().globalHandler;

    CloudServiceS3UploadListener(CloudService service, ISvrUploadListener listener, UploadInfo uploadInfo) {
        super();
        this.service = service;
        this.listener = listener;
        this.uploadInfo = uploadInfo;
    }

    @Override
    public boolean onLoad(LoadInfo info, long totalSize, long loadSize) {
        // Unlike the Aliyun listener, sizes come from the arguments. For S3UploadMgr, totalSize is
        // the sum over all requests and loadSize is the running count.
        this.uploadInfo.total = totalSize;
        this.uploadInfo.current = loadSize;
        if (this.listener != null) {
            this.handler.post(new CloudServiceS3UploadProgressRunnable(this));
        }

        // Returning false from every progress callback is kept as is; the listener never asks the
        // loader to stop here.
        return false;
    }

    @Override
    public void onStart(LoadInfo info) {
        // remotePath is already set at start, so the listener's onStart can see the target path.
        // onSuccess writes the same field again.
        this.uploadInfo.remotePath = info.remotePath;
        VLog.v(((AbsService) this.service).TAG, "upload2S3 onStart upload: " + info);
        if (this.listener != null) {
            this.handler.post(new CloudServiceS3UploadStartRunnable(this));
        }

    }

    @Override
    public void onSuccess(LoadInfo info) {
        // The remote path is set before posting so onFinish sees the final path.
        this.uploadInfo.remotePath = info.remotePath;
        VLog.v(((AbsService) this.service).TAG, "upload2S3 onSuccess upload: " + info);
        if (this.listener != null) {
            this.handler.post(new CloudServiceS3UploadFinishRunnable(this));
        }

    }

    @Override
    public void onError(int errorCode, Exception e) {
        VLog.e(((AbsService) this.service).TAG, "upload2S3 errorCode " + errorCode, e);
        if (this.listener != null) {
            // The exception is captured into the posted task because it is not stored on
            // UploadInfo.
            this.handler.post(new CloudServiceS3UploadErrorRunnable(this, e));
        }

    }

    @Override
    public void onCancel(LoadInfo info) {
    }
}
