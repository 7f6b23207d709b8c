/*
 * Describes one S3 upload target and, optionally, temporary session credentials. The bucket name,
 * download prefix and relative path give the object key and the public URL. isOk checks those
 * three strings and, when istempKeyID is set, also checks the credentials and the expiry.
 * VCloudS3Mgr reads and clears isIstempKeyIDUpdate to decide whether to rebuild its client.
 */
package com.beltetix.cloudutils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class VTokenS3 {

    private String bucketName;

    private String downPrePath;

    private String relativePath;

    /**
     * Per-type bucket names, stored only by setBucketName; isOk and getRemotePath ignore them.
     */
    public String imgBucket, videoBucket, dataBucket;

    /**
     * Set it to true to make VCloudS3Mgr rebuild its client from these credentials; that manager
     * resets it to false after doing so.
     */
    public boolean isIstempKeyIDUpdate;

    /**
     * 为true时使用临时AccessKeyId上传
     */
    public boolean istempKeyID = false;

    /**
     * AccessKeyId过期时间，单位:毫秒
     */
    public long expiresTime;

    public String accessKeyId;
    public String secretAccessKey;
    public String sessionToken;

    public long createTime;

    public String region;

    public VTokenS3(String bucketName, String downPrePath, String relativePath) {
        this.bucketName = bucketName;
        this.downPrePath = downPrePath;
        this.relativePath = relativePath;
        downPrePath.endsWith("/");
    }

    public VTokenS3(String bucketName, String downPrePath, String relativePath,
                    String accessKeyId, String secretAccessKey,
                    String sessionToken, long createTime, String region, long expiresTime) {

        this.bucketName = bucketName;
        this.downPrePath = downPrePath;
        this.relativePath = relativePath;
        downPrePath.endsWith("/");

        this.accessKeyId = accessKeyId;
        this.secretAccessKey = secretAccessKey;
        this.sessionToken = sessionToken;
        this.createTime = createTime;
        this.region = region;
        this.expiresTime = expiresTime;
    }

    public boolean isOk() {
        if (TextUtils.isEmpty(bucketName)
                || TextUtils.isEmpty(downPrePath)
                || TextUtils.isEmpty(relativePath)) {
            return false;
        }
        if (istempKeyID) {
            // An expiresTime of 0 turns off the expiry check.
            if (expiresTime != 0 && expiresTime < System.currentTimeMillis()) {
                return false;
            }
            if (TextUtils.isEmpty(accessKeyId)
                    || TextUtils.isEmpty(secretAccessKey)
                    || TextUtils.isEmpty(sessionToken)) {
                return false;
            }
        }
        return true;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return relativePath;
    }

    public String getRemotePath() {
        return downPrePath + bucketName + "/" + relativePath;
    }

    /**
     * Replaces the bucket and key together but leaves downPrePath as it is; getRemotePath follows
     * the new values.
     */
    public void updateBucketName(String bucketName, String relativePath) {
        this.bucketName = bucketName;
        this.relativePath = relativePath;
    }

    public void setBucketName(String imgBucket, String videoBucket, String dataBucket) {
        this.imgBucket = imgBucket;
        this.videoBucket = videoBucket;
        this.dataBucket = dataBucket;
    }

    @Override
    public String toString() {
        return "VTokenS3 [bucketName=" + bucketName + ", downPrePath=" + downPrePath + ", relativePath=" + relativePath
                + ", istempKeyID=" + istempKeyID + ", expiresTime=" + expiresTime + ", accessKeyId=" + accessKeyId
                + ", secretAccessKey=" + secretAccessKey + ", sessionToken=" + sessionToken + "]";
    }

    /**
     * Builds module/yyyy/MM/dd/customName from the current date in UTC, with the month and day
     * zero-padded. For example, ("img", "a.jpg") gives "img/<year>/<mm>/<dd>/a.jpg". A new
     * formatter is made on each call.
     */
    public static String doCreateCommRelativePath(String module, String customName) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return module + "/" + formatter.format(new Date()) + "/" + customName;
    }

}
