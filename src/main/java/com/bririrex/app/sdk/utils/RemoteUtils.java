/*
 * Builds image download URLs. A relative path is joined to the image bucket's CDN base from
 * ALiYunUploadMgr, and getImgUrls can append an Alibaba Cloud OSS resize query.
 */
package com.bririrex.app.sdk.utils;

import com.beltetix.cloudutils.VCloudALiYunMgr;
import com.beltetix.cloudutils.aliyun.ALiYunUploadMgr;

import java.util.Locale;

/**
 * 云端图片的下载地址：相对路径接在图片 CDN 后面，可带缩放参数
 */
public class RemoteUtils {

    public static String getImgDownUrls(String remotePath) {
        // Null, empty, and already absolute paths, including https ones, are returned unchanged.
        if (remotePath == null || remotePath.isEmpty() || remotePath.startsWith("http")) {
            return remotePath;
        }
        String cdn = ALiYunUploadMgr.getCdnUrl(VCloudALiYunMgr.BUCKET_IMG);
        if (cdn == null) {
            return remotePath;
        }
        // Exactly one slash is inserted between the base and the path: "a/b.jpg" and "/a/b.jpg"
        // both become cdn + "/a/b.jpg".
        return cdn + (remotePath.startsWith("/") ? "" : "/") + remotePath;
    }

    public static String getImgDownUrls(String remotePath, int width, int height) {
        return getImgUrls(getImgDownUrls(remotePath), width, height);
    }

    /** 在图片地址后加缩放参数（宽高任一为 0 时不加） */
    public static String getImgUrls(String url, int width, int height) {
        if (url == null || url.isEmpty() || width <= 0 || height <= 0) {
            return url;
        }
        // Uses "&" when a query already exists. Example: ".../a.jpg" at 200x100 becomes
        // ".../a.jpg?x-oss-process=image/resize,m_fill,w_200,h_100"; Locale.US keeps the digits
        // ASCII.
        return url + (url.contains("?") ? "&" : "?")
                + String.format(Locale.US, "x-oss-process=image/resize,m_fill,w_%d,h_%d", width, height);
    }
}
