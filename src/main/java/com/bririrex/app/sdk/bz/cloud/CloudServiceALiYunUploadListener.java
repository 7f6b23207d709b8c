/*
 * Adapts OnLoadListener callbacks from an Aliyun upload to an ISvrUploadListener. It copies sizes
 * and paths into the shared UploadInfo and calls the listener directly on whichever thread
 * delivers the callback. On success it either finishes at once with the uploaded remote path or
 * hands off to CloudServiceTranscodingTask. That task uses this object's service, bucketName, path
 * and listener, and calls onFinish itself. onCancel does nothing.
 */
package com.bririrex.app.sdk.bz.cloud;

import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.OnLoadListener;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.VLog;

class CloudServiceALiYunUploadListener implements OnLoadListener {
    final CloudService service;
    final ISvrUploadListener listener;
    final UploadInfo uploadInfo;
    /**
     * bucketName and path are used only by the transcoding task. Both are passed to
     * transcodingVideo, and bucketName also builds the CDN prefix of the H.264 path.
     */
    final String bucketName;
    final String path;

    CloudServiceALiYunUploadListener(CloudService service, ISvrUploadListener listener, UploadInfo uploadInfo, String bucketName, String path) {
        super();
        this.service = service;
        this.listener = listener;
        this.uploadInfo = uploadInfo;
        this.bucketName = bucketName;
        this.path = path;
    }

    @Override
    public boolean onLoad(LoadInfo info, long totalSize, long loadSize) {
        // Progress comes from the LoadInfo fields, not the totalSize and loadSize arguments.
        this.uploadInfo.total = info.length;
        this.uploadInfo.current = info.loadSize;
        if (this.listener != null) {
            // Unlike the S3 upload listener, listener calls here are made directly on the callback thread.
            this.listener.onUploadSize(this.uploadInfo);
        }

        return false;
    }

    @Override
    public void onStart(LoadInfo info) {
        // onStart leaves remotePath unset. It is filled only once the upload succeeds.
        VLog.v(((AbsService) this.service).TAG, "upload2ALiYun onStart upload: " + info);
        if (this.listener != null) {
            this.listener.onStart(this.uploadInfo);
        }

    }

    @Override
    public void onSuccess(LoadInfo info) {
        // imageAve is copied before the branch, so both the direct and the transcoding path report
        // it.
        this.uploadInfo.imageAve = info.imageAve;
        VLog.v(((AbsService) this.service).TAG, "upload2ALiYun onSuccess upload: " + info);

        // Only H.265 uploads with resType 2 take the transcoding path; all others finish
        // immediately with the uploaded path.
        if (this.uploadInfo.isH265Video && this.uploadInfo.resType == UploadInfo.RES_TYPE_VIDEO) {
            // H.265 videos are transcoded to H.264 before completion is reported
            new CloudServiceTranscodingTask(this, info);
        } else {
            this.uploadInfo.remotePath = info.remotePath;
            if (this.listener != null) {
                this.listener.onFinish(this.uploadInfo);
            }
        }

    }

    @Override
    public void onError(int errorCode, Exception e) {
        // The error code is only logged. The listener receives just the UploadInfo and the
        // exception.
        VLog.e(((AbsService) this.service).TAG, "upload2ALiYun errorCode " + errorCode, e);
        if (this.listener != null) {
            this.listener.onUpError(this.uploadInfo, e);
        }

    }

    @Override
    public void onCancel(LoadInfo info) {
    }
}
