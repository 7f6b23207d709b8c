/*
 * Extends PutObjectRequest with the VTokenS3 it was built from, the byte count used for progress
 * totals and, for file uploads, the local path. The bucket and key always come from the token. The
 * two factories cover a file source and a stream source. S3UploadMgr sums length over its requests
 * and reads localPath and the token's remote path from the first one.
 */
package com.beltetix.cloudutils.s3;

import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.beltetix.cloudutils.VTokenS3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 一个 S3 上传对象，带着它的 token（桶、键、下载地址前缀）
 */
public class VPupObjectRequest extends PutObjectRequest {
    public final VTokenS3 token;
    /** 要上传的字节数 */
    public final long length;
    public final String localPath;

    private VPupObjectRequest(VTokenS3 token, File file) {
        super(token.getBucketName(), token.getKey(), file);
        this.token = token;
        // The length is read from the file once, at construction.
        this.length = file.length();
        this.localPath = file.getAbsolutePath();
    }

    private VPupObjectRequest(VTokenS3 token, InputStream in, ObjectMetadata metadata, long length) {
        super(token.getBucketName(), token.getKey(), in, metadata);
        this.token = token;
        this.length = length;
        // Stream requests have no local path, so localPath is null here.
        this.localPath = null;
    }

    public static VPupObjectRequest getRequest(VTokenS3 token, File file) {
        return new VPupObjectRequest(token, file);
    }

    /**
     * 从内存流上传；length 取流中可读的字节数
     */
    public static VPupObjectRequest getRequest(VTokenS3 token, InputStream in, String contentType) throws IOException {
        ObjectMetadata metadata = new ObjectMetadata();
        // For in-memory streams such as ByteArrayInputStream, available() returns the remaining
        // byte count. That value becomes both the Content-Length sent to S3 and this request's
        // progress total.
        long length = in.available();
        metadata.setContentLength(length);
        if (contentType != null) {
            metadata.setContentType(contentType);
        }
        return new VPupObjectRequest(token, in, metadata, length);
    }
}
