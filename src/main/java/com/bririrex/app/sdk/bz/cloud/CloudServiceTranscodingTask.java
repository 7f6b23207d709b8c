/*
 * Completes an H.265 video upload begun by CloudServiceALiYunUploadListener. doBackground picks a
 * bitrate from the local file and asks the service to transcode the uploaded object to H.264 in
 * the same bucket. doPost receives the resulting path, records both remote paths on the shared
 * UploadInfo and reports onFinish. The closure supplies the service, bucket, path and listener.
 * loadInfo is the finished upload and supplies the H.265 path.
 */
package com.bririrex.app.sdk.bz.cloud;

import android.net.Uri;

import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.aliyun.ALiYunUploadMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;

class CloudServiceTranscodingTask extends VTask<Object, String> {
    final CloudServiceALiYunUploadListener closure;
    final LoadInfo loadInfo;

    @Override
    protected String doBackground(Object t) {
        // Bitrate from the local file is divided by 1024 and raised to at least 1024, so a file
        // reporting 512000 yields 500, which becomes 1024.
        int bitrate = MediaHelper.GetBitRate(Uri.parse("file://" + this.closure.uploadInfo.localPath)) / 1024;
        if(bitrate < 1024) {
            bitrate = 1024;
        }

        // Runs off the calling thread; the returned string is the H.264 path relative to the
        // bucket.
        return this.closure.service.transcodingVideo(this.closure.bucketName, this.closure.path, "H.264", bitrate);
    }

    @Override
    protected void doPost(String remotePathH264) {
        VLog.v(((AbsService)this.closure.service).TAG, "remotePathH264:" + remotePathH264);
        // When transcoding returns an empty path, remotePath keeps whatever it held before and
        // only the H.265 path is set.
        if(!StringUtils.isEmpty(remotePathH264)) {
            // The returned relative path is made absolute with the bucket's CDN prefix: a result
            // of "v/a.mp4" becomes getCdnUrl(bucketName) + "/v/a.mp4".
            this.closure.uploadInfo.remotePath = ALiYunUploadMgr.getCdnUrl(this.closure.bucketName) + "/" + remotePathH264;
        }

        // The uploaded file's own path is kept as the H.265 variant.
        this.closure.uploadInfo.remotePathH265 = this.loadInfo.remotePath;
        if(this.closure.listener != null) {
            // onFinish is called only here for transcoded videos, after the H.264 path is known.
            this.closure.listener.onFinish(this.closure.uploadInfo);
        }

    }

    CloudServiceTranscodingTask(CloudServiceALiYunUploadListener closure, LoadInfo loadInfo) {
        super();
        this.closure = closure;
        this.loadInfo = loadInfo;
    }
}
