/*
 * Uploads a list of S3 put requests one after another on a new thread, using the AmazonS3Client
 * current at call time. upload sums the requests' lengths into one LoadInfo whose paths come from
 * the first request, and calls onStart on the caller's thread. It then attaches a progress
 * listener to each request before putObject. Progress, success and error are posted to the main
 * looper. The first failing request stops the loop, and the remaining requests are not sent.
 */
package com.beltetix.cloudutils.s3;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.OnLoadListener;

import java.util.List;

/**
 * 依次把一组对象传到 S3；进度与结果在主线程回调，第一个对象的信息作为 LoadInfo
 */
public class S3UploadMgr {
    /**
     * This client is replaced by updateS3Clent. Each upload call captures the client current at
     * that moment, so a swap does not affect an upload already running.
     */
    private AmazonS3Client s3;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public S3UploadMgr(AmazonS3Client s3) {
        this.s3 = s3;
    }

    public void updateS3Clent(AmazonS3Client s3) {
        this.s3 = s3;
    }

    /**
     * datas must hold at least one request, because get(0) throws on an empty list before onStart
     * is called.
     */
    public void upload(final List<VPupObjectRequest> datas, final OnLoadListener listener) {
        final LoadInfo info = new LoadInfo();
        long all = 0;
        for (VPupObjectRequest r : datas) {
            all += r.length;
        }
        // For example, two requests of 1000 and 500 bytes give a total of 1500, which is reported
        // as totalSize in every onLoad.
        final long total = all;
        VPupObjectRequest first = datas.get(0);
        info.length = total;
        info.locaPath = first.localPath;
        info.remotePath = first.token.getRemotePath();
        if (listener != null) {
            listener.onStart(info);
        }
        final AmazonS3Client client = s3;
        new Thread("S3UploadMgr") {
            @Override
            public void run() {
                try {
                    for (VPupObjectRequest request : datas) {
                        request.setGeneralProgressListener(new ProgressListener() {
                            @Override
                            public void progressChanged(ProgressEvent event) {
                                // loadSize accumulates across all requests. After a 1000-byte
                                // first request finishes, the count continues from 1000 toward
                                // 1500 rather than restarting.
                                info.loadSize += event.getBytesTransferred();
                                final long current = info.loadSize;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onLoad(info, total, current);
                                        }
                                    }
                                });
                            }
                        });
                        client.putObject(request);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(info);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(OnLoadListener.CODE_ERROR_NETWORK, e);
                            }
                        }
                    });
                }
            }
        }.start();
    }
}
