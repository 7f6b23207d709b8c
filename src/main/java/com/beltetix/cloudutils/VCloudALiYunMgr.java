/*
 * A thin front over an upload manager. The constructor builds the manager from an endpoint, an
 * image CDN URL and a token callback, and upload calls and CDN updates pass straight through to
 * it. Bucket names live in static fields, so updateBucketName changes them for every instance in
 * the process, not just this one.
 */
package com.beltetix.cloudutils;

import android.content.Context;
import android.text.TextUtils;

import com.beltetix.cloudutils.aliyun.ALiYunUploadMgr;
import com.beltetix.cloudutils.aliyun.FederationTokenCallback;

import java.io.File;

public class VCloudALiYunMgr {

    /**
     * Default bucket names. They are mutable and shared process-wide through these static fields.
     */
    public static String BUCKET_IMG = "ddp-imgs";

    public static String BUCKET_VIDEO = "ddp-video";

    public static String BUCKET_DATA = "ddp-data";

    private Context context;
    private ALiYunUploadMgr uploadMgr;

    public VCloudALiYunMgr(Context context, String endpoint, String imgCdnUrl, FederationTokenCallback callback) {
        this.context = context;
        uploadMgr = new ALiYunUploadMgr(context, endpoint, imgCdnUrl, callback);
    }

    /**
     * Each argument replaces its bucket only when it is non-null and non-empty. For example, ("x",
     * null, "") changes only BUCKET_IMG, to "x".
     */
    public void updateBucketName(String imgBucketName, String videoBucketName, String dataBucketName) {
        if (!TextUtils.isEmpty(imgBucketName)) {
            BUCKET_IMG = imgBucketName;
        }
        if (!TextUtils.isEmpty(videoBucketName)) {
            BUCKET_VIDEO = videoBucketName;
        }
        if (!TextUtils.isEmpty(dataBucketName)) {
            BUCKET_DATA = dataBucketName;
        }
    }

    public void updateCdnUrl(String imgCdnUrl, String vidCdnUrl, String dataCdnUrl) {
        uploadMgr.updateCdnUrl(imgCdnUrl, vidCdnUrl, dataCdnUrl);
    }

    /**
     * 开始上传
     *
     * @param objetKey：例如：dir1/2017/01/01/xxx.jpg<br>
     *                         dir1:模块名字<br>
     *                         2017：年<br>
     *                         01：月<br>
     *                         01：日<br>
     */
    public void upload(String bucketName, String objetKey, File imageFile, OnLoadListener listener) {
        uploadMgr.upload(bucketName, objetKey, imageFile, listener);
    }


}
