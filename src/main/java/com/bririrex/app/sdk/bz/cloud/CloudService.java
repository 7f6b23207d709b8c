/*
 * Uploads local files to three cloud storage back ends through the managers held in qiniuMgr,
 * s3Mgr and aLiYunMgr, and rewrites stored URLs to the current CDN hosts. preInit must run before
 * any aLiYunMgr or qiniuMgr upload, since it builds both, while s3Mgr is built on first use. Each
 * upload path picks the file (or a compressed copy) to send, builds a remote key with getKey or
 * doCreateCommRelativePath, and reports progress by copying LoadInfo fields into the shared
 * UploadInfo before calling the ISvrUploadListener. CDN data arrives through checkCdnChanged,
 * which writes hosts to the "cdn" preferences and the static sCdn list that replaceCdnPath later
 * reads.
 */
package com.bririrex.app.sdk.bz.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.OnLoadListener;
import com.beltetix.cloudutils.VCloudALiYunMgr;
import com.beltetix.cloudutils.VCloudQiniuMgr;
import com.beltetix.cloudutils.VCloudS3Mgr;
import com.beltetix.cloudutils.aliyun.FederationTokenCallback;
import com.beltetix.cloudutils.s3.VPupObjectRequest;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.cloud.model.CdnModel;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The context passed to the constructor goes to AbsService and is used here for the managers and
 * SharedPreferences; of the lifecycle hooks, only preInit does any work.
 */
public class CloudService extends AbsService {

    public static final String APPID_TEST = "APP_ID_PLACEHOLDER";
    public static boolean isTest = false;

    /**
     * Built in preInit and used only by upload2Qiniu, so calling that before preInit fails on a
     * null field.
     */
    private VCloudQiniuMgr qiniuMgr;
    /**
     * Stays null until the first upload2S3 call builds it from the S3 pool id and region settings.
     */
    private VCloudS3Mgr s3Mgr;
    /**
     * Built once in initALiYunMgr with its bucket names and CDN URLs already fixed for the region,
     * so later uploads only pick a bucket constant.
     */
    private VCloudALiYunMgr aLiYunMgr;

    /**
     * Old CDN hosts from the last checkCdnChanged call that carried a non-null oldHost list. It is
     * static, so every instance sees the same hosts; getCdnPath copies it before iterating.
     */
    public static List<String> sCdn = new ArrayList<>();

    public CloudService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        // TokenMgr is set up before the upload managers are built; s3Mgr is built by upload2S3
        // on its first call, from the S3 settings.
        TokenMgr.init();
        qiniuMgr = new VCloudQiniuMgr(context);
        initALiYunMgr(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void initData() {

    }

    /**
     * Starts from the HW endpoint, bucket and CDN values, then overrides them by region and app
     * mode before building aLiYunMgr with the token callback.
     */
    private void initALiYunMgr(Context context) {
        String endPoint = VSDK.ALIYUN_CLOUD_ENDPOINT;
        String endPointVideo = VSDK.ALIYUN_CLOUD_ENDPOINT_VIDEO;
        String imgBucketName = VSDK.BUCKET_IMG_HW;
        String videoBucketName = VSDK.BUCKET_VIDEO_HW;
        String dataBucketName = VSDK.BUCKET_DATA_HW;
        String imgCdnUrl = VSDK.ALI_OSS_IMG_CDNURL_HW;
        String videoCdnUrl = VSDK.ALI_OSS_VIDEO_CDNURL_HW;
        String dataCdnUrl = VSDK.ALI_OSS_DATA_CDNURL_HW;

        // Abroad, only the matching app mode switches to its own buckets and CDN URLs; other
        // abroad modes keep the HW defaults. At home, the plain VSDK values are used.
        if(ServerApiPre.isOnAbroad()) {
            //youmera
            if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Youmera) {
                endPoint = VSDK.ALIYUN_CLOUD_ENDPOINT;
                endPointVideo = VSDK.ALIYUN_CLOUD_ENDPOINT_VIDEO;
                imgBucketName = VSDK.BUCKET_IMG_YOUMERA;
                videoBucketName = VSDK.BUCKET_VIDEO_YOUMERA;
                dataBucketName = VSDK.BUCKET_DATA_YOUMERA;
                imgCdnUrl = VSDK.ALI_OSS_IMG_CDNURL_YOUMERA;
                videoCdnUrl = VSDK.ALI_OSS_VIDEO_CDNURL_YOUMERA;
                dataCdnUrl = VSDK.ALI_OSS_DATA_CDNURL_YOUMERA;
            }

        } else {
            endPoint = VSDK.ALIYUN_CLOUD_ENDPOINT;
            // At home, video shares the general endpoint instead of a separate video endpoint.
            endPointVideo = endPoint;
            imgBucketName = VSDK.BUCKET_IMG;
            videoBucketName = VSDK.BUCKET_VIDEO;
            dataBucketName = VSDK.BUCKET_DATA;
            imgCdnUrl = VSDK.ALI_OSS_IMG_CDNURL;
            videoCdnUrl = VSDK.ALI_OSS_VIDEO_CDNURL;
            dataCdnUrl = VSDK.ALI_OSS_DATA_CDNURL;
        }

        // ALiYunSTSCall is handed over so the manager can fetch temporary credentials from the
        // server when it needs them.
        aLiYunMgr = new VCloudALiYunMgr(context, endPoint, endPointVideo, new ALiYunSTSCall());
        aLiYunMgr.updateBucketName(imgBucketName, videoBucketName, dataBucketName);
        aLiYunMgr.updateCdnUrl(imgCdnUrl, videoCdnUrl, dataCdnUrl);
    }

    /**
     * Uploads a raw file to the data bucket. Unlike the UploadInfo overload, the caller supplies
     * remotePath, and no random key or date path is added.
     */
    public void upload2ALiYun(File file, String remotePath, final ISvrUploadListener listener, boolean isDbData) {
        final UploadInfo uploadInfo = new UploadInfo();
        // Database data goes under the logs type path, so remotePath "x.db" becomes
        // getTypePath(RES_TYPE_LOGS) followed by "x.db"; other files keep remotePath unchanged as
        // the key.
        if (isDbData) {
            uploadInfo.resType = UploadInfo.RES_TYPE_LOGS;
            uploadInfo.des = UploadInfo.getTypePath(UploadInfo.RES_TYPE_LOGS);
            remotePath = uploadInfo.des + remotePath;
        } else {
            uploadInfo.resType = UploadInfo.RES_TYPE_DRIVE_COLLECT;
            uploadInfo.des = UploadInfo.getTypePath(UploadInfo.RES_TYPE_DRIVE_COLLECT);
        }
        uploadInfo.localPath = file.getAbsolutePath();
        uploadInfo.createTime = System.currentTimeMillis();
        uploadInfo.duration = 0;
        // With compression switched off, the compress branch below never runs, and the local file
        // itself is uploaded.
        uploadInfo.isAllowCompress = false;

        final String key = remotePath;
        // Each callback first copies the LoadInfo fields into uploadInfo, so the listener always
        // receives the same UploadInfo object carrying the latest remote path, sizes or average
        // value; a null listener is simply skipped.
        OnLoadListener onLoadListener = new OnLoadListener() {

            @Override
            public void onStart(LoadInfo info) {
                uploadInfo.remotePath = info.remotePath;
                VLog.v(TAG, "upload2ALiYun onStart upload: " + info);
                if(listener != null) {
                    listener.onStart(uploadInfo);
                }
            }

            @Override
            public void onSuccess(LoadInfo info) {
                uploadInfo.remotePath = info.remotePath;
                uploadInfo.imageAve = info.imageAve;
                VLog.v(TAG, "upload2ALiYun onSuccess upload: " + info);
                if(listener != null) {
                    listener.onFinish(uploadInfo);
                }
            }

            @Override
            public boolean onLoad(LoadInfo info, long size, long loadSize) {
                uploadInfo.total = info.length;
                uploadInfo.current = info.loadSize;
                if (listener != null) {
                    listener.onUploadSize(uploadInfo);
                }
                return false;
            }

            @Override
            public void onError(int statusCode, Exception e) {
                VLog.e(TAG, "upload2ALiYun errorCode " + statusCode, e);
                if(listener != null) {
                    listener.onUpError(uploadInfo, e);
                }
            }

            @Override
            public void onCancel(LoadInfo info) {
            }
        };

        // Both resTypes set above, logs and drive collect, fall into the data branch, so this
        // overload always uploads to BUCKET_DATA.
        String imgBucketName = null;
        switch (uploadInfo.resType) {
            case UploadInfo.RES_TYPE_IMG:
            case UploadInfo.RES_TYPE_GPSIMG:
            case UploadInfo.RES_TYPE_AVATAR:
                imgBucketName = VCloudALiYunMgr.BUCKET_IMG;
                break;
            case UploadInfo.RES_TYPE_VIDEO:
                imgBucketName = VCloudALiYunMgr.BUCKET_VIDEO;
                break;
            case UploadInfo.RES_TYPE_GPS:
            case UploadInfo.RES_TYPE_DRIVE_COLLECT:
            case UploadInfo.RES_TYPE_DRIVE_NORMAL:
            case UploadInfo.RES_TYPE_LOGS:
                imgBucketName = VCloudALiYunMgr.BUCKET_DATA;
                break;
            default:
                imgBucketName = VCloudALiYunMgr.BUCKET_DATA;
        }

        String bucketName = imgBucketName;

        // On the main thread, the compression and file check are handed to a VTask and the upload
        // starts from doPost; on any other thread the same steps run inline.
        if(SystemUtils.isInMainThread()) {
            new VTask<Object, String>() {
                @Override
                protected String doBackground(Object Object) {
                    String compressImg = null;
                    if (uploadInfo.isAllowCompress && uploadInfo.isImageFile()) {
                        compressImg = ImgUtils.compressImageToMaxEdge(uploadInfo.localPath, 1920, uploadInfo.compressMaxLenght);
                    }
                    if(compressImg == null) {
                        compressImg = uploadInfo.localPath;
                    }
                    VLog.v(TAG,compressImg+" exists : "+new File(compressImg).exists());

                    return compressImg;
                }

                @Override
                protected void doPost(String compressImg) {
                    // bucketName, key and onLoadListener are effectively final locals, which lets
                    // this anonymous class capture them.
                    aLiYunMgr.upload(bucketName, key, new File(compressImg), onLoadListener);
                }
            };
        } else {
            String compressImg = null;
            if (uploadInfo.isAllowCompress && uploadInfo.isImageFile()) {
                compressImg = ImgUtils.compressImageToMaxEdge(uploadInfo.localPath, 1920, uploadInfo.compressMaxLenght);
            }
            if(compressImg == null) {
                compressImg = uploadInfo.localPath;
            }
            VLog.v(TAG,compressImg+" exists : "+new File(compressImg).exists());

            aLiYunMgr.upload(bucketName, key, new File(compressImg), onLoadListener);
        }
    }

    /**
     * Uploads an UploadInfo to aLiYunMgr under a dated path, with callbacks handled by
     * CloudServiceALiYunUploadListener instead of an inline listener.
     */
    public void upload2ALiYun(final UploadInfo uploadInfo, final ISvrUploadListener uploadListener) {
        final String key = getKey(uploadInfo, false);
        // The key has no user or type prefix; the type path and the current UTC date are added
        // here instead. For resType video and key "k" this gives the video type path, then
        // "/yyyy/MM/dd/k".
        final String relativePath = doCreateCommRelativePath(UploadInfo.getTypePath(uploadInfo.resType), key);

        String imgBucketName = null;
        // Images, GPS images and avatars go to the image bucket, video to the video bucket, and
        // every other type, listed or not, to the data bucket.
        switch (uploadInfo.resType) {
            case UploadInfo.RES_TYPE_IMG:
            case UploadInfo.RES_TYPE_GPSIMG:
            case UploadInfo.RES_TYPE_AVATAR:
                imgBucketName = VCloudALiYunMgr.BUCKET_IMG;
                break;
            case UploadInfo.RES_TYPE_VIDEO:
                imgBucketName = VCloudALiYunMgr.BUCKET_VIDEO;
                break;
            case UploadInfo.RES_TYPE_GPS:
            case UploadInfo.RES_TYPE_DRIVE_COLLECT:
            case UploadInfo.RES_TYPE_DRIVE_NORMAL:
            case UploadInfo.RES_TYPE_LOGS:
                imgBucketName = VCloudALiYunMgr.BUCKET_DATA;
                break;
            default:
                imgBucketName = VCloudALiYunMgr.BUCKET_DATA;
        }


        String bucketName = imgBucketName;

        // The listener receives this service, the bucket and the relative path as well as the
        // caller's listener, so it can finish the upload with the same location the upload used.
        OnLoadListener onLoadListener = new CloudServiceALiYunUploadListener(this, uploadListener, uploadInfo, bucketName, relativePath);

        if(SystemUtils.isInMainThread()) {
            new VTask<Object, String>() {
                @Override
                protected String doBackground(Object Object) {
                    String compressImg = null;
                    // Only image files with isAllowCompress set are scaled to a longest edge of
                    // 1920; if compressImageToMaxEdge returns null, the original local path is
                    // uploaded.
                    if (uploadInfo.isAllowCompress && uploadInfo.isImageFile()) {
                        compressImg = ImgUtils.compressImageToMaxEdge(uploadInfo.localPath, 1920, uploadInfo.compressMaxLenght);
                    }
                    if(compressImg == null) {
                        compressImg = uploadInfo.localPath;
                    }
                    VLog.v(TAG,compressImg+" exists : "+new File(compressImg).exists());

                    return compressImg;
                }

                @Override
                protected void doPost(String compressImg) {
                    aLiYunMgr.upload(bucketName, relativePath, new File(compressImg), onLoadListener);
                }
            };
        } else {
            String compressImg = null;
            if (uploadInfo.isAllowCompress && uploadInfo.isImageFile()) {
                compressImg = ImgUtils.compressImageToMaxEdge(uploadInfo.localPath, 1920, uploadInfo.compressMaxLenght);
            }
            if(compressImg == null) {
                compressImg = uploadInfo.localPath;
            }
            VLog.v(TAG,compressImg+" exists : "+new File(compressImg).exists());

            aLiYunMgr.upload(bucketName, relativePath, new File(compressImg), onLoadListener);
        }
    }

    /**
     * Uploads to qiniuMgr with a token from TokenMgr and a key that includes the user and type
     * prefix; the progress mapping matches the other inline listeners.
     */
    public void upload2Qiniu(final UploadInfo uploadInfo, final ISvrUploadListener uploadListener) {
        OnLoadListener onLoadListener = new OnLoadListener() {

            @Override
            public void onStart(LoadInfo info) {
                uploadInfo.remotePath = info.remotePath;
                VLog.v(TAG, "upload2Qiniu onStart upload: " + info);
                if(uploadListener != null) {
                    uploadListener.onStart(uploadInfo);
                }
            }

            @Override
            public void onSuccess(LoadInfo info) {
                uploadInfo.remotePath = info.remotePath;
                uploadInfo.imageAve = info.imageAve;
                VLog.v(TAG, "upload2Qiniu onSuccess upload: " + info);
                if(uploadListener != null) {
                    uploadListener.onFinish(uploadInfo);
                }
            }

            @Override
            public boolean onLoad(LoadInfo info, long size, long loadSize) {
                uploadInfo.total = info.length;
                uploadInfo.current = info.loadSize;
                if (uploadListener != null) {
                    uploadListener.onUploadSize(uploadInfo);
                }
                return false;
            }

            @Override
            public void onError(int statusCode, Exception e) {
                VLog.e(TAG, "upload2Qiniu errorCode " + statusCode, e);
                if(uploadListener != null) {
                    uploadListener.onUpError(uploadInfo, e);
                }
            }

            @Override
            public void onCancel(LoadInfo info) {
            }
        };


        if(SystemUtils.isInMainThread()) {
            new VTask<Object, String>() {
                @Override
                protected String doBackground(Object Object) {
                    String compressImg = null;
                    if (uploadInfo.isAllowCompress && uploadInfo.isImageFile()) {
                        compressImg = ImgUtils.compressImageToMaxEdge(uploadInfo.localPath, 1920, uploadInfo.compressMaxLenght);
                    }
                    if(compressImg == null) {
                        compressImg = uploadInfo.localPath;
                    }
                    VLog.v(TAG,compressImg+" exists : "+new File(compressImg).exists());

                    return compressImg;
                }

                @Override
                protected void doPost(String compressImg) {
                    // getKey draws a new random part on each call, so the key is built here once
                    // per upload, right when the upload starts.
                    qiniuMgr.upload(TokenMgr.getQiniu(uploadInfo, false), new File(compressImg), uploadInfo.des,
                            getKey(uploadInfo, true), onLoadListener);
                }
            };
        } else {
            String compressImg = null;
            if (uploadInfo.isAllowCompress && uploadInfo.isImageFile()) {
                compressImg = ImgUtils.compressImageToMaxEdge(uploadInfo.localPath, 1920, uploadInfo.compressMaxLenght);
            }
            if(compressImg == null) {
                compressImg = uploadInfo.localPath;
            }
            VLog.v(TAG,compressImg+" exists : "+new File(compressImg).exists());

            qiniuMgr.upload(TokenMgr.getQiniu(uploadInfo, false), new File(compressImg), uploadInfo.des,
                    getKey(uploadInfo, true), onLoadListener);
        }
    }

    /**
     * Unlike the other upload methods, this one compresses on the calling thread with no
     * main-thread check, and IOExceptions from building scaled requests reach the caller.
     */
    public void upload2S3(UploadInfo info, ISvrUploadListener listener) throws IOException {
        CloudServiceS3UploadListener s3UploadListener = new CloudServiceS3UploadListener(this, listener, info);
        // Lazy creation means the first S3 upload pays for building the manager; later calls reuse
        // it.
        if (s3Mgr == null) {
            s3Mgr = new VCloudS3Mgr(context, VSDK.S3_COGNITO_POOL_ID, VSDK.S3_REGION, false);
        }
        String compressImg = null;
        if (info.isAllowCompress && info.isImageFile()) {
            compressImg = ImgUtils.compressImageToMaxEdge(info.localPath, 1920, info.compressMaxLenght);
        }
        if(compressImg == null) {
            compressImg = info.localPath;
        }
        String key = getKey(info, false);
        // An image is sent as four objects, the original plus high, middle and low scaled copies,
        // in one uploadMulti call with one listener; any other file is a single upload under the
        // plain key.
        if (info.isImageFile()) {
            ArrayList<VPupObjectRequest> requests = new ArrayList<>();
            requests.add(doCreateRequest(compressImg, info, key, S3_IMAGE.ORIGINAL));
            requests.add(doCreateRequest(compressImg, info, key, S3_IMAGE.HIGH));
            requests.add(doCreateRequest(compressImg, info, key, S3_IMAGE.MIDDLE));
            requests.add(doCreateRequest(compressImg, info, key, S3_IMAGE.LOW));
            s3Mgr.uploadMulti(requests, s3UploadListener);
        } else {
            s3Mgr.uploadSingle(TokenMgr.getS3(info, key), new File(compressImg), s3UploadListener);
        }
    }

    /**
     * Builds a remote object name from random text, the app version and the resource type. For
     * example, version "1.2.3", resType 2 and file "a.jpg" give a random seven-character string
     * followed by "_1_2_3_resType_2_a.jpg".
     */
    public static String getKey(UploadInfo info, boolean needTypePath) {
        String random = StringUtils.getRandomString(7);
        String appVer = AppLib.getInstance().appVer.replace(".","_");
        String key = random + "_"+appVer+"_resType_"+info.resType+"_";
        String srcVideoName = info.srcVideoName;
        // A non-empty srcVideoName takes the place of the local file name.
        key += (StringUtils.isEmpty(srcVideoName)) ? FileUtils.getFileName(info.localPath) : srcVideoName;
        // With needTypePath, the key is prefixed as "<user flag>/<type path>/<key>".
        if (!needTypePath) {
            return key;
        }
        StringBuilder sb = new StringBuilder();
        User curUser = AppLib.getInstance().userMgr.getUser();
        // With no signed-in user, the current time in milliseconds stands in for the user flag, so
        // such keys land under a time-based folder.
        if (null == curUser) {
            sb.append(System.currentTimeMillis()).append("/");
        } else {
            sb.append(curUser.getFlag()).append("/");
        }
        sb.append(UploadInfo.getTypePath(info.resType)).append("/").append(key);
        return sb.toString();
    }

    /**
     * Returns type + "/" + the current date as yyyy/MM/dd + "/" + key.
     */
    public static String doCreateCommRelativePath(String type, String key) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        // The date is formatted in GMT, so the folder follows UTC and not the device's time zone.
        TimeZone gmtDateFormatTimeZone = TimeZone.getTimeZone("GMT+0");
        dateFormat.setTimeZone(gmtDateFormatTimeZone);
        StringBuilder sb = new StringBuilder();
        sb.append(type).append("/").append(dateFormat.format(new Date())).append("/").append(key);

        return sb.toString();
    }

    /**
     * Fetches upload credentials for aLiYunMgr. It returns the raw body on HTTP 200,
     * ServerUtils.handleErrRsp's result for other codes, and null if anything throws.
     */
    private class ALiYunSTSCall implements FederationTokenCallback {

        @Override
        public Object callback() {
            try {
                String url = ServerApiV1.STO_UPTOKEN_ALIYUN;
                HttpRequest request = HttpRequest.post(String.format(url, ""));
                request.contentType("application/json");
                // The session cookie from userMgr is sent so the server can tie the credentials to
                // the signed-in user.
                request.header("Cookie",AppLib.getInstance().userMgr.cookie);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cloudType", 3);
                jsonObject.put("resType", -1);
                request.send(jsonObject.toString());
                int rsp = request.code();
                String body = request.body();
                // the body carries the temporary credentials, so it is not logged
                VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s",
                        url, jsonObject.toString(), rsp));
                if (rsp != HttpURLConnection.HTTP_OK) {
                    return ServerUtils.handleErrRsp(body);
                }
                return body;
            } catch (Exception e) {
                VLog.e(TAG, e.toString());
                return null;
            }
        }
    }

    /**
     * Builds one S3 request for the given size. ORIGINAL sends the file itself under the key; the
     * other sizes are scaled in memory and sent as a stream under a derived key.
     */
    private VPupObjectRequest doCreateRequest(String path, UploadInfo info, String key, S3_IMAGE ratio)
            throws IOException {
        if (ratio == S3_IMAGE.ORIGINAL) {
            return VPupObjectRequest.getRequest(TokenMgr.getS3(info, key), new File(path));
        }
        // ratio.with and ratio.high set the target size; the scaled bitmap is encoded as JPEG at
        // quality 75, and the whole result is held in memory.
        Bitmap b = ImgUtils.getImageScale(path, ratio.with, ratio.high);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 75, bos);
        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        // The derived key places ratio.imgName between the name part from FileUtils.getUrlFileName
        // and a dot plus the original extension, so the four size objects get distinct keys.
        String tempKey = FileUtils.getUrlFileName(key) + ratio.imgName + "."
                + FileUtils.getFileExtension(key);
        // The content type comes from the derived key's extension, and the token is requested for
        // that derived key, not for the original one.
        VPupObjectRequest vpor = VPupObjectRequest.getRequest(TokenMgr.getS3(info, tempKey),
                bis, SystemUtils.getContentType(tempKey));
        return vpor;
    }

    /**
     * Preference file and keys that hold the current image, video and data CDN hosts and the image
     * clip template.
     */
    private static final String SHARED_PREFS = "cdn";
    private static final String CDN_IMG = "imgCdn";
    private static final String CDN_VIDEO = "videoCdn";
    private static final String CDN_DATA = "dataCdn";
    private static final String IMG_CLIP = "imgClip";

    /**
     * Reassigned on each read or write instead of being opened once.
     */
    private SharedPreferences sp;

    private String getFromSp(String key) {
        sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // A key that was never saved reads as the empty string.
        String data = sp.getString(key, "");
        return data;
    }

    /**
     * Saves newCdn only when it is not one of the old hosts. With oldHost ["a","b"], a new host
     * "c" is saved, while "a" leaves the stored value as it is.
     */
    private void updateCdn(String key, String newCdn, List<String> oldHost) {
        boolean needChange = true;
        for (String cdn : oldHost) {
            if (newCdn.equals(cdn)) {
                needChange = false;
                break;
            }
        }
        VLog.v(TAG, "is cdn changed = " + needChange + ", type = " + key + ", update after cdn = " + newCdn);
        if (needChange) {
            save2Sp(key, newCdn);
        }
    }

    private void save2Sp(String key, String value) {
        sp = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply queues the write asynchronously, but the in-memory preferences update at once, so
        // a following getFromSp reads the new value.
        editor.apply();
    }

    /**
     * Takes server CDN data: it stores the clip template when it is non-empty, and with a non-null
     * oldHost list it replaces sCdn and updates each of the three stored hosts.
     */
    public void checkCdnChanged(CdnModel cdnModel) {
        String imgCdn = cdnModel.imgCdn;
        String imgClip = cdnModel.imgClip;
        String videoCdn = cdnModel.videoCdn;
        String dataCdn = cdnModel.dataCdn;
        VLog.v(TAG, "new img cdn = " + imgCdn);
        VLog.v(TAG, "new video cdn = " + videoCdn);
        VLog.v(TAG, "new data cdn = " + dataCdn);
        if (!StringUtils.isEmpty(imgClip)) {
            save2Sp(IMG_CLIP, imgClip);
        }
        List<String> oldHost = cdnModel.oldHost;
        // When oldHost is null, sCdn and the stored hosts stay as they were, even if new host
        // values are present.
        if (oldHost != null) {
            VLog.v(TAG, "new oldHost = " + oldHost.toString());
            sCdn.clear();
            sCdn.addAll(oldHost);
            updateCdn(CDN_IMG, imgCdn, oldHost);
            updateCdn(CDN_VIDEO, videoCdn, oldHost);
            updateCdn(CDN_DATA, dataCdn, oldHost);
        }
    }

    private String getCdnPath(String path, String currentCdn) {
        if (!StringUtils.isEmpty(path)) {
            List<String> cdn = new ArrayList<>();
            // Iterating a copy keeps the loop independent of sCdn being cleared and refilled by
            // checkCdnChanged during the loop.
            cdn.addAll(sCdn);
            for (String oldCdn : cdn) {
                if (!StringUtils.isEmpty(oldCdn) && path.contains(oldCdn)) {
                    // String.replace changes every occurrence of that host, and the break means
                    // only the first matching host is used.
                    path = path.replace(oldCdn, currentCdn);
                    break;
                }
            }
        }
        return path;
    }

    /**
     * These wrappers pass 0 for width and height, so they only swap hosts and never add clip or
     * size parameters.
     */
    public String replaceImgCdnPath(String path) {
        return replaceCdnPath("img", path, 0,0);
    }

    public String replaceDataCdnPath(String path) {
        return replaceCdnPath("data", path,0,0);
    }

    public String replaceVideoCdnPath(String path) {
        return replaceCdnPath("video", path,0,0);
    }

    /**
     * Returns null for a null or empty path. The type selects which stored host to use, and only
     * "img" loads the clip template, so video and data paths with a size always go through
     * RemoteUtils.getImgUrls.
     */
    public String replaceCdnPath(String type, String path, int with, int height) {
        if (path == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String clip = "";
        String currentCdn = "";
        String cdnType = "";
        switch (type) {
            case "video":
                currentCdn = getFromSp(CDN_VIDEO);
                cdnType = CDN_VIDEO;
                break;
            case "img":
                currentCdn = getFromSp(CDN_IMG);
                clip = getFromSp(IMG_CLIP);
                cdnType = CDN_IMG;
                break;
            case "data":
                currentCdn = getFromSp(CDN_DATA);
                cdnType = CDN_DATA;
                break;
        }
        String oldPath = path;
        // The old path is kept so the code can tell below whether a host was actually swapped.
        String newPath = getCdnPath(path, currentCdn);

        // Size handling runs only when both width and height are non-zero.
        if(with != 0 && height != 0) {
            // RemoteUtils.getImgUrls is used when no old host matched and the path does not
            // already hold the current host, or when no clip is stored. Otherwise the filled clip
            // is appended to the host-swapped path, so with width 200 and height 100 each @p1
            // becomes 200 and each @p2 becomes 100.
            if ((oldPath.equals(newPath) && !oldPath.contains(currentCdn)) || clip == null || TextUtils.isEmpty(clip)) {
                newPath = RemoteUtils.getImgUrls(oldPath, with, height);
                VLog.v(TAG, "remote path = " + path + "currentCdn = " + currentCdn + ", old change cdn path = " + newPath);
            } else {
                // the clip template uses @p1/@p2 as width/height placeholders
                String realClip;
                realClip = clip.replace("@p1", with + "").replace("@p2", height + "");
                newPath = newPath + realClip;
                VLog.v(TAG, "remote path = " + path + ",new change cdn path = " + newPath);
            }
        }

        return newPath;
    }

    /**
     * 转码。
     *
     * @param bucket
     *            源文件所在的bucket
     * @param key
     *            源文件所在key
     * @param targetCodec
     *            目标编码
     * @param targetBitrate
     *            目标码率
     *
     * @return 返回转码后视频的outputKey,失败返回null。
     */
    public String transcodingVideo(String bucket, String key, String targetCodec,
                                   int targetBitrate) {
        String outputKey = null;
        String url = ServerApiV1.TRANS_CODING_VIDEO;
        HttpRequest request = HttpRequest.post(url);
        request.contentType("application/json");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("bucketName", bucket);
            jsonObject.put("inputKey", key);
            jsonObject.put("codec", targetCodec);
            // The bitrate goes out as a JSON string, not a number.
            jsonObject.put("bitrate", ""+targetBitrate);
            request.send(jsonObject.toString());
            int rsp = request.code();
            String body = request.body();
            VLog.v(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s",
                    url, jsonObject.toString(), rsp, body));
            // A non-200 status or an empty body returns null at once, without parsing.
            if ((HttpURLConnection.HTTP_OK != rsp) || StringUtils.isEmpty(body)) {
                return outputKey;
            }
            JSONObject obj = new JSONObject(body);
            // optString gives an empty string, not null, when the response lacks outputKey; null
            // is returned only on the early exit or an exception.
            outputKey = obj.optString("outputKey");
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return outputKey;
    }

}
