/*
 * Sets up an Amazon S3 client and hands upload requests to an upload manager. The constructor
 * picks one of two modes: with istempKeyID false, a Cognito identity pool builds the client at
 * once; with it true, no client exists until updateS3Clent receives a token that carries session
 * credentials. The upload methods check their input, report bad input through the listener's
 * onError with CODE_ERROR_PARAMS and return; otherwise they refresh the client from the token and
 * pass a request list on. In temporary-key mode, a token must reach updateS3Clent before
 * uploadMulti(datas, listener) can work.
 */
package com.beltetix.cloudutils;

import android.content.Context;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.beltetix.cloudutils.s3.S3UploadMgr;
import com.beltetix.cloudutils.s3.VPupObjectRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传图片核心管理
 */

public class VCloudS3Mgr {

    /**
     * Connection and socket timeout in milliseconds (60 000), applied to each client built here.
     * It is static, so changing it affects clients built later in every instance.
     */
    public static int TIME_OUT = 60 * 1000;


    private Context context;
    private S3UploadMgr uploadMgr;

    private Regions region;
    private String identityPoolId;
    public boolean istempKeyID = false;

    public VCloudS3Mgr(Context context, String identityPoolId, String region, boolean istempKeyID) {
        this.context = context;
        this.istempKeyID = istempKeyID;

        if (istempKeyID) {
            // 临时密钥模式下，客户端在 updateS3Clent 中创建
            return;
        }

        this.identityPoolId = identityPoolId;
        // Finds the enum constant whose name equals the region string exactly, such as
        // "US_EAST_1". If none matches, this.region stays null.
        Regions[] s = Regions.values();
        for (Regions regions : s) {
            if (regions.name().equals(region)) {
                this.region = regions;
                break;
            }
        }
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(),
                identityPoolId,
                this.region);

        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider);
        ClientConfiguration clientCon = new ClientConfiguration();
        clientCon.setConnectionTimeout(TIME_OUT);
        clientCon.setSocketTimeout(TIME_OUT);
        s3.setConfiguration(clientCon);
        uploadMgr = new S3UploadMgr(s3);
    }

    public void updateS3Clent(VTokenS3 tokenS3) {
        // Does nothing in Cognito mode or when the token is null.
        if (tokenS3 == null || !istempKeyID) {
            return;
        }
        if (uploadMgr != null && !tokenS3.isIstempKeyIDUpdate) {
            // 不是第一次，按照正常的请求就行
            return;
        }
        Log.v("VCloudS3Mgr", "updateS3Clent:" + tokenS3.isIstempKeyIDUpdate);
        // Clearing the flag makes later calls with this token return early. The client is rebuilt
        // only on the first use or after the flag is set again.
        tokenS3.isIstempKeyIDUpdate = false;

        BasicSessionCredentials credentialsA = new BasicSessionCredentials(
                tokenS3.accessKeyId,
                tokenS3.secretAccessKey,
                tokenS3.sessionToken);

        AmazonS3Client s3 = new AmazonS3Client(credentialsA);
        ClientConfiguration clientCon = new ClientConfiguration();
        clientCon.setConnectionTimeout(TIME_OUT);
        clientCon.setSocketTimeout(TIME_OUT);
        s3.setConfiguration(clientCon);
        // If no constant matches the token's region, this.region keeps any value from an earlier
        // token, and that region is what gets applied.
        if (tokenS3.region != null) {
            Regions[] s = Regions.values();
            for (Regions regions : s) {
                if (tokenS3.region.equals(regions.name())) {
                    this.region = regions;
                    break;
                }
            }
            if (region != null) {
                s3.setRegion(Region.getRegion(region));
            }
        }
        // The first token creates the manager; later tokens swap the new client into the existing
        // manager.
        if (uploadMgr == null) {
            uploadMgr = new S3UploadMgr(s3);
        } else {
            uploadMgr.updateS3Clent(s3);
        }
    }

    /**
     * 开始上传
     * token必须有效
     */
    public void uploadSingle(VTokenS3 token, File file, OnLoadListener listener) {
        // These checks run before updateS3Clent, so an invalid token or a missing file never
        // replaces the client.
        if (token == null || !token.isOk()) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS, new IllegalArgumentException(
                        "tonken is null or is invalid. VTokenS3:" + token));
            }
            return;
        }
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS, new IllegalArgumentException(
                        "file not exists:" + file));
            }
            return;
        }

        updateS3Clent(token);

        List<VPupObjectRequest> datas = new ArrayList<>();
        // A one-item list lets a single file go down the same path as a batch.
        datas.add(VPupObjectRequest.getRequest(token, file));
        uploadMgr.upload(datas, listener);
    }

    /**
     * 开始批量上传
     */
    public void uploadMulti(List<VPupObjectRequest> datas, OnLoadListener listener) {
        if (datas == null || datas.isEmpty()) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS, new IllegalArgumentException(
                        "List<VPupObjectRequest> not exists: " + datas));
            }
            return;
        }
        // Covers temporary-key mode when no token has built a client yet.
        if (uploadMgr == null) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS, new IllegalStateException(
                        "S3 client not ready, a valid token is required first."));
            }
            return;
        }
        uploadMgr.upload(datas, listener);
    }

    /**
     * 批量上传
     */
    public void uploadMulti(VTokenS3 token, List<VPupObjectRequest> datas, OnLoadListener listener) {
        // Refreshes the client from the token first. A null token skips the refresh, and the list
        // is still uploaded if a client already exists.
        updateS3Clent(token);
        uploadMulti(datas, listener);
    }

    /**
     * 开始上传
     * token必须有效
     */
    public void uploadSingle(VTokenS3 token, InputStream inputStream, String objetKey, OnLoadListener listener) throws IOException {
        // Same checks as the file variant, except that the stream is only checked for null.
        // objetKey goes into the request unchecked.
        if (token == null || !token.isOk()) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS, new IllegalArgumentException(
                        "tonken is null or is invalid. VTokenQiniu:" + token));
            }
            return;
        }
        if (inputStream == null) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS, new IllegalArgumentException(
                        "InputStream not exists."));
            }
            return;
        }
        updateS3Clent(token);

        List<VPupObjectRequest> datas = new ArrayList<>();
        datas.add(VPupObjectRequest.getRequest(token, inputStream, objetKey));
        uploadMgr.upload(datas, listener);
    }

}
