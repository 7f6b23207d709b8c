/*
 * Uploads local files to Aliyun OSS buckets and reports progress and results to an OnLoadListener,
 * posting most listener calls onto the main thread through mainHandler. Two OSS clients are built
 * at construction, one for the image endpoint and one for everything else, and both draw STS
 * credentials from the same FederationTokenCallback. upload checks the file, derives the object
 * key and the CDN-based remote path into a LoadInfo, then starts an async put. Image uploads
 * finish with an extra HTTP lookup of the image's average colour before success is reported. The
 * CDN base URLs are static, so updateCdnUrl changes them for every instance.
 */
package com.beltetix.cloudutils.aliyun;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.HttpUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.OnLoadListener;
import com.beltetix.cloudutils.VCloudALiYunMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ALiYunUploadMgr {

    /**
     * CDN base URLs shared by all instances; getCdnUrl picks one by bucket and updateCdnUrl
     * replaces them.
     */
    private static String imgCdnUrl = "http://file.cdn.example";
    private static String videoCdnUrl = "http://video.cdn.example";
    private static String dataCdnUrl = "http://data.cdn.example";
    private Context context;
    private FederationTokenCallback callback;
    private OSS ossImg;
    private OSS ossOther;
    private String endpoint;
    /**
     * Posts listener calls to the main looper, because OSS and OkHttp deliver their callbacks on
     * their own threads.
     */
    Handler mainHandler;

    public ALiYunUploadMgr(Context context, String imgEndpoint, String otherEndpoint, FederationTokenCallback callback) {
        this.context = context;
        this.endpoint = imgEndpoint;
        this.callback = callback;

        ossImg = initOSS(imgEndpoint);
        ossOther = initOSS(otherEndpoint);

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Bucket names are matched case-insensitively against the three known buckets; any other name,
     * null included, yields null, which the URL builders turn into an empty prefix.
     */
    public static String getCdnUrl(String bucket) {
        String cdn = null;
        if (VCloudALiYunMgr.BUCKET_IMG.equalsIgnoreCase(bucket)) {
            cdn = imgCdnUrl;
        } else if (VCloudALiYunMgr.BUCKET_VIDEO.equalsIgnoreCase(bucket)) {
            cdn = videoCdnUrl;
        } else if (VCloudALiYunMgr.BUCKET_DATA.equalsIgnoreCase(bucket)) {
            cdn = dataCdnUrl;
        }
        return cdn;
    }

    /**
     * The returned client gets its credentials from a new STSGetter over the instance callback, so
     * the constructor must assign callback before calling this. With one concurrent request and no
     * error retries, uploads on one client run one at a time and any failure goes straight to
     * onFailure.
     */
    public OSS initOSS(String endpoint) {
        FederationTokenCallback callback = this.callback;
        STSGetter stsGetter = new STSGetter(callback);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(1); // 最大并发请求数
        conf.setMaxErrorRetry(0);

        return new OSSClient(context, endpoint, stsGetter, conf);
    }

    /**
     * Optional OSS upload callback URL; while non-null, every later put asks OSS to notify it.
     */
    private String serverAddress;

    public void setCallbackAddress(String address) {
        this.serverAddress = address;
    }

    /**
     * On success, writes the "RGB" value into info.imageAve and then reports onSuccess. On network
     * failure it logs and reports onSuccess without setting info.imageAve.
     */
    public void asyncGetImageAve(final String imgAveUrl, final OnLoadListener listener, final LoadInfo info) {
        Log.v("ALiYunUploadMgr", "[" + Thread.currentThread().getName() + "]asyncGetImageAve");
        // A null or empty URL ends the call here without notifying the listener.
        if (imgAveUrl == null || imgAveUrl.equals("")) {
            Log.w("ALiYunUploadMgr", "imgAveUrl empty");
            return;
        }

        // A new OkHttpClient is built for each lookup; enqueue runs the request off the calling
        // thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(imgAveUrl).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ALiYunUploadMgr", e.toString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(info);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read on the OkHttp thread and parsed on the main thread; it must be
                // a JSON object with an "RGB" string field for imageAve to be set.
                final String ave = response.body().string();
                Log.v("ALiYunUploadMgr", "onResponse ave = " + ave);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(ave);
                            String imgAve = jsonObject.getString("RGB");
                            info.imageAve = imgAve;
                        } catch (JSONException e) {
                            Log.e("ALiYunUploadMgr", e.toString());
                        }

                        if (listener != null) {
                            listener.onSuccess(info);
                        }
                    }
                });
            }
        });

    }

    /**
     * Null or empty arguments leave the matching URL unchanged, so one base can be replaced alone;
     * the change is static and affects remote paths built afterwards by any instance.
     */
    public void updateCdnUrl(String imgUrl, String videoUrl, String dataUrl) {
        if (!TextUtils.isEmpty(imgUrl))
            imgCdnUrl = imgUrl;

        if (!TextUtils.isEmpty(videoUrl))
            videoCdnUrl = videoUrl;

        if (!TextUtils.isEmpty(dataUrl))
            dataCdnUrl = dataUrl;

        Log.v("ALiYunUploadMgr", "ALI_OSS_IMG_CDNURL = " + imgCdnUrl + ", ALI_OSS_VIDEO_CDNURL = " + videoCdnUrl + ", ALI_OSS_DATA_CDNURL = " + dataCdnUrl);
    }

    public void upload(final String bucket, String fileDescTmp, final File localFile, final OnLoadListener listener) {
        OSS osser;
        // The key is normalised first so the remote path, the put request and the image-colour URL
        // all use the same key.
        final String desc = ensureFileDesc(fileDescTmp);

        // A missing file is reported synchronously on the calling thread with code 256, before
        // onStart and without a LoadInfo.
        if (localFile == null || !localFile.exists()) {
            String missingPath = localFile != null ? localFile.getAbsolutePath() : null;
            Log.w("ALiYunUploadMgr", "FileNotExist");
            Log.w("ALiYunUploadMgr", String.valueOf(missingPath));
            if (listener != null)
                listener.onError(256,
                        new IllegalArgumentException("file not exists:" + missingPath));
            return;
        }

        // This LoadInfo is passed to every later callback of this upload and is written from SDK
        // threads, so listeners receive the same object each time.
        final LoadInfo info = new LoadInfo();
        info.length = localFile.length();
        info.locaPath = localFile.getAbsolutePath();
        fillRemotePath(bucket, desc, info);

        Log.v("ALiYunUploadMgr", "info = " + info);

        // onStart runs on the calling thread, unlike the later callbacks, which are posted to the
        // main thread.
        if (listener != null) {
            listener.onStart(info);
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, desc, localFile.getAbsolutePath());
        Log.v("ALiYunUploadMgr", "put = bucket : " + bucket + ", fileDescTmp : " + desc + ", localFile : " + localFile.getAbsolutePath());
        // When a callback address is set, OSS posts filename=<object key> to it after storing the
        // object, with OSS substituting ${object}.
        if (serverAddress != null) {
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", serverAddress);
                    put("callbackBody", "filename=${object}");
                }
            });
        }
        // tell upload progress
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                reportProgress(request, currentSize, totalSize);
            }

            private void reportProgress(PutObjectRequest request, final long currentLength, final long totalLength) {
                // The SDK's totalSize replaces the file length measured before the upload.
                info.length = totalLength;
                info.loadSize = currentLength;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoad(info, totalLength, currentLength);
                        }
                    }
                });
            }
        });

        // Only the image bucket uses the image-endpoint client; video, data and unknown buckets
        // all share the other client.
        if (VCloudALiYunMgr.BUCKET_IMG.equalsIgnoreCase(bucket)) {
            osser = ossImg;
        } else {
            osser = ossOther;
        }

        osser.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                handleSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                  ServiceException serviceException) {
                handleFailure(request, clientExcepion, serviceException);
            }

            private void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("ALiYunUploadMgr", "[" + Thread.currentThread().getName() + "]UploadSuccess");
                // loadSize is forced to the full length so the finished upload reads as complete
                // even if the last progress event reported less.
                info.loadSize = info.length;
                if (VCloudALiYunMgr.BUCKET_IMG.equalsIgnoreCase(bucket)) {
                    String imgAveUrl = getImageAveUrl(bucket, desc, info);
                    // For image uploads, success is reported through asyncGetImageAve; a failed
                    // colour lookup still reports success, without imageAve.
                    asyncGetImageAve(imgAveUrl, listener, info);
                } else {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(info);
                            }
                        });
                    }
                }
            }

            private void handleFailure(PutObjectRequest request, final ClientException clientExcepion,
                                       final ServiceException serviceException) {

                // The client exception is checked first, so when both are present only it reaches
                // the listener; both paths use error code 0.
                if (clientExcepion != null) {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(0, clientExcepion);
                            }
                        });
                    }
                } else if (serviceException != null) {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(0, serviceException);
                            }
                        });
                    }
                }
            }
        });
    }

    private void fillRemotePath(String bucket, String fileDesc, LoadInfo info) {
        String imgRemotePath;

        String cdnUrl = getCdnUrl(bucket);
        if (cdnUrl == null || cdnUrl.length() <= 0) {
            cdnUrl = "";
        }

        imgRemotePath = cdnUrl;
        if (fileDesc != null) {
            Log.v("ALiYunUploadMgr", "getInfoRemotePath fileDesc = " + fileDesc + ", HttpUtil.urlEncode(fileDesc, utf-8) = " + HttpUtil.urlEncode(fileDesc, "utf-8"));
            imgRemotePath = imgRemotePath + "/" + HttpUtil.urlEncode(fileDesc, "utf-8");
        }

        info.remotePath = imgRemotePath;
        Log.v("ALiYunUploadMgr", "info.remotePath = " + info.remotePath);
    }

    final String getImageAveUrl(String bucketName, String objectKey, LoadInfo info) {
        String imgAveUrl;

        String cdnUrl = getCdnUrl(bucketName);
        if (cdnUrl == null || cdnUrl.length() <= 0) {
            cdnUrl = "";
        }

        imgAveUrl = cdnUrl;
        if (objectKey != null) {
            imgAveUrl = imgAveUrl + "/" + HttpUtil.urlEncode(objectKey, "utf-8") + "@imageAve";
        }

        Log.v("ALiYunUploadMgr", "getImgAvea url = " + imgAveUrl);
        return imgAveUrl;
    }

    /**
     * A null or empty key becomes desc_empty_ plus the current time in milliseconds, so two such
     * uploads in the same millisecond get the same key.
     */
    private String ensureFileDesc(String fileDescTmp) {
        String desc = fileDescTmp;
        if (TextUtils.isEmpty(fileDescTmp)) {
            desc = "desc_empty_" + System.currentTimeMillis();
        }

        return desc;
    }

}
