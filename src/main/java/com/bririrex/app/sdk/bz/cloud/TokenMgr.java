/*
 * Hands out upload tokens for two stores. S3 tokens are built on demand from bucket names that
 * init() parses from SDK config into s3bucketMap by resource type, so init() must run before
 * getS3. Qiniu tokens are cached as a video/other pair in static fields; getQiniu(info, force)
 * returns the cached one unless it is absent, not ok, or forced, and then fetches both with the
 * user's cookie and replaces the pair.
 */
package com.bririrex.app.sdk.bz.cloud;

import com.beltetix.cloudutils.VTokenQiniu;
import com.beltetix.cloudutils.VTokenS3;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenMgr {
    private static String TAG = "TokenMgr";
    private static VTokenQiniu qiniuVideo;
    private static VTokenQiniu qiniuOther;
    /**
     * Maps a resource type (0 to 6) to its bucket name; filled only by init().
     */
    public static HashMap<Integer, String> s3bucketMap = new HashMap<>();
    public static final int FILE_TYPE_QQCloud = 1;
    public static final int PHOTO_TYPE_QQCloud = 2;
    public static final int AUDIO_TYPE_QQCloud = 3;
    public static final int VIDEO_TYPE_QQCloud = 4;
    public static final int OTHER_TYPE_QQCloud = 5;

    public TokenMgr() {
    }

    private static void setQiniu(VTokenQiniu tokenVideo, VTokenQiniu tokenOther) {
        qiniuVideo = tokenVideo;
        qiniuOther = tokenOther;
    }

    /**
     * The bucket is null when init() has not run or resType has no entry, since HashMap.get
     * returns null for missing keys.
     */
    public static VTokenS3 getS3(UploadInfo info, String floderName) {
        String bucketName = s3bucketMap.get(Integer.valueOf(info.resType));
        String relativePath = VTokenS3.doCreateCommRelativePath(UploadInfo.getTypePath(info.resType), floderName);
        VTokenS3 token = new VTokenS3(bucketName, VSDK.S3_UPLOAD_PRE_PATH, relativePath);
        return token;
    }

    /**
     * A null info selects the non-video token.
     */
    private static VTokenQiniu getQiniu(UploadInfo info) {
        return info != null && info.isVideoFile() ? qiniuVideo : qiniuOther;
    }

    /**
     * S3_BUCKET.init must come first so the name fields are set before they are copied into the
     * map.
     */
    public static void init() {
        S3_BUCKET.init(VSDK.S3_BUCKET_NAMES.trim());
        s3bucketMap.put(Integer.valueOf(0), S3_BUCKET.IMG.name);
        s3bucketMap.put(Integer.valueOf(FILE_TYPE_QQCloud), S3_BUCKET.IMG.name);
        s3bucketMap.put(Integer.valueOf(PHOTO_TYPE_QQCloud), S3_BUCKET.VIDEO.name);
        s3bucketMap.put(Integer.valueOf(AUDIO_TYPE_QQCloud), S3_BUCKET.GPS.name);
        s3bucketMap.put(Integer.valueOf(VIDEO_TYPE_QQCloud), S3_BUCKET.GIMG.name);
        s3bucketMap.put(Integer.valueOf(OTHER_TYPE_QQCloud), S3_BUCKET.DRIVE.name);
        s3bucketMap.put(Integer.valueOf(6), S3_BUCKET.AVATAR.name);
    }

    /**
     * Returns null on a non-200 reply, a JSON parse error or an empty other_uptoken, leaving the
     * previous cached pair untouched.
     */
    public static VTokenQiniu getQiniu(UploadInfo uploadInfo, boolean force) {
        VTokenQiniu token = getQiniu(uploadInfo);
        if(token != null && token.isOk() && !force) {
            return token;
        } else {
            String url = ServerApiV1.STO_UPTOKEN_QINIU;
            HttpRequest request = HttpRequest.get(url);
            request.contentType("application/json");
            request.header("Cookie", AppLib.getInstance().userMgr.cookie);
            int code = request.code();
            String body = request.body();
            // The response body carries upload tokens, so it is not logged
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s", new Object[]{url, "", Integer.valueOf(code)}));
            if(code == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject json = new JSONObject(body);
                    String tokenOther = StringUtils.removeNull(json.optString("other_uptoken"));
                    String tokenVideo = StringUtils.removeNull(json.optString("video_uptoken"));
                    // Only the other token is checked, so an empty video token can still be
                    // stored.
                    if(!StringUtils.isEmpty(tokenOther)) {
                        VTokenQiniu ex = new VTokenQiniu(tokenOther, VSDK.QINIU_COLUD_DOWN_PRE_OTHER);
                        VTokenQiniu tokenVideoEx = new VTokenQiniu(tokenVideo, VSDK.QINIU_COLUD_DOWN_PRE_VIDEO);
                        // setQiniu takes the video token first, then the other one.
                        setQiniu(tokenVideoEx, ex);
                        // Picks from the freshly stored pair by isVideoFile, as the cached path
                        // does.
                        return getQiniu(uploadInfo);
                    }
                } catch (JSONException e) {
                    VLog.e(TAG, e);
                }
            }

            return null;
        }
    }
}
