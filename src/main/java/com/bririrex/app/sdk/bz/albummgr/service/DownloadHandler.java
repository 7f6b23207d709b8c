/*
 * Downloads album images, videos and thumbnails from a connected device into local storage and
 * records each finished file in the local resource database. downloadImage and downloadVideo run a
 * whole transfer on the caller's thread under their own lock. Each builds a progress listener:
 * onStart inserts or updates the database row, onFinish checks the size and completes the record,
 * and the error and stop callbacks delete the partial file. Progress is mirrored into
 * imageLoadInfo or videoLoadInfo and forwarded to the FileDownloadListener and the
 * DeviceDownloadMgr. downloadThumb feeds a queue drained by one background worker, and
 * isDownloading reads the load info to tell whether a file is in transfer.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.transport.utils.httpparalleldownload.ParallelDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Description: 下载处理器
 */
public class DownloadHandler {
    /**
     * Appended to a queued base name to form the remote thumbnail name, so "ABC" is requested as
     * "ABC_T.jpg" and cached locally as "ABC_thumb.JPG".
     */
    private static final String THUMB_SUFFIX = "_T.jpg";
    private static final String TAG = "DownloadHandler";
    /**
     * Replaced by a new object at the start of each downloadVideo, so readers must fetch the field
     * again rather than keep an old reference; isDownloading compares against it.
     */
    public FileLoadInfo     videoLoadInfo = new FileLoadInfo();
    public FileLoadInfo     imageLoadInfo = new FileLoadInfo();
    private LocalResService resSev;
    private DeviceDownloadMgr mgr;
    private final Device mDev;
    private final int          albumId;
    private FileDownloadListener mListener;

    /**
     * Reset to false at the start of each downloadImage, so a cancel only counts if it is set
     * while that transfer runs; the image listener's isInterrupt returns it.
     */
    protected boolean imageCancelled = false;
    /**
     * Reset at the start of each downloadVideo; besides interrupting the main transfer, it ends
     * the thumbnail-video retry loop and is checked between that loop and the main download.
     */
    protected boolean videoCancelled = false;
    /**
     * Separate locks let one image and one video download run at the same time while serialising
     * downloads of the same kind.
     */
    private Object downVideoLock = new Object();    //视频下载锁
    private Object downImageLock = new Object();    //同步单个图像

    /**
     * Base file names waiting for thumbnails, in arrival order; duplicates are kept, and the
     * worker skips any whose thumbnail is already cached.
     */
    protected ArrayList<String> thumbNameQueue = new ArrayList<String>();
    /**
     * Shared with the worker thread; downloadThumb and the worker read and set them while holding
     * thumbNameQueue, which also guards every change to the queue.
     */
    protected boolean thumbQueueOpen = false;
    /**
     * True from the moment downloadThumb decides to start a worker until that worker finds nothing
     * left, which keeps the number of workers at one.
     */
    protected boolean thumbThreadRunning = false;

    /**
     * Only stores the collaborators; no transfer starts until a download method is called.
     */
    public DownloadHandler(LocalResService resSev, DeviceDownloadMgr manager, Device dev, int albumId,
                           FileDownloadListener listener) {
        this.resSev = resSev;
        this.mgr = manager;
        this.mDev = dev;
        this.albumId = albumId;
        this.mListener = listener;
    }

    /**
     * 判断是否存在背后合成照片，如果存在则合成
     */
    private void compoundTowBitmap(VImage cameraImage, JpegGpsInfo gpsInfo) {
        // Only TYPE_NB images on models that support overlay are paired, and only after the image
        // itself has been downloaded and recorded.
        if (cameraImage.type == VBaseFile.TYPE_NB) {
            if (VerConstant.isSuportOverlayPictrue(mDev.model)) {
                // The text before the first underscore selects the partner: "R" looks for an "N"
                // image, anything else looks for an "R" image, matched by the same createTime,
                // e.g. "R_0012.jpg" searches for type "N".
                String rebera = FileUtils.getFileName(cameraImage.localUrl).split("_")[0];
                String type;
                if (rebera.equals("R"))
                    type = "N";
                else
                    type = "R";

                VImage attachImgImage = resSev.queryAttachImgUrl(cameraImage.createTime, type);

                // Pairing happens once: a partner that already has attachImgUrl set is skipped, so
                // after the two updates each record points at the other and a later download of
                // either does not compose again.
                if (attachImgImage != null && attachImgImage.attachImgUrl == null) {
                    cameraImage.attachImgUrl = attachImgImage.localUrl;
                    VLog.v(TAG, "attachImgUrl=" + attachImgImage.localUrl);

                    if (cameraImage.attachImgUrl != null) {
                        attachImgImage.attachImgUrl = cameraImage.localUrl;

                        resSev.imageDao.update(attachImgImage);
                        resSev.imageDao.update(cameraImage);

                        // When the partner is "R", the current image is the front one; otherwise
                        // the partner is. The front path supplies the output directory and is
                        // passed with the new path and the GPS data to setJpegExInfo.
                        String saveUrl, rearUrl;
                        if (type.equals("R")) {
                            saveUrl = cameraImage.localUrl;
                            rearUrl = attachImgImage.localUrl;
                        } else {
                            saveUrl = attachImgImage.localUrl;
                            rearUrl = cameraImage.localUrl;
                        }
                        try {
                            Bitmap frontBitmap = BitmapFactory.decodeFile(saveUrl);
                            Bitmap rearBitmap = BitmapFactory.decodeFile(rearUrl);
                            Bitmap compoundBitmap = resSev.maskingAndCompoundBitmap(rearBitmap, frontBitmap);
                            if (compoundBitmap != null && !compoundBitmap.isRecycled()) {
                                String saveImgUrl = getSaveImgUrl(saveUrl);
                                ImgUtils.saveBitmapToFile(compoundBitmap, saveImgUrl);
                                resSev.setJpegExInfo(saveUrl, saveImgUrl, gpsInfo);
                            }
                        } catch (OutOfMemoryError e) {
                            VLog.e(TAG, "attachImgUrl error:" + e);
                            System.gc();

                            try {
                                Bitmap frontBitmap = BitmapFactory.decodeFile(saveUrl);
                                Bitmap rearBitmap = BitmapFactory.decodeFile(rearUrl);
                                Bitmap compoundBitmap = resSev.maskingAndCompoundBitmap(rearBitmap, frontBitmap);
                                if (compoundBitmap != null && !compoundBitmap.isRecycled()) {
                                    String saveImgUrl = getSaveImgUrl(saveUrl);
                                    ImgUtils.saveBitmapToFile(compoundBitmap, saveImgUrl);
                                    resSev.setJpegExInfo(saveUrl, saveImgUrl, gpsInfo);
                                }
                            } catch (OutOfMemoryError ee) {
                                VLog.e(TAG, "attachImgUrl error2:" + ee);
                            }
                        }
                    }
                }
            }

        }
    }

    /* 下载视频缩略图 */
    private void downThumnailVideo(final VVideo video) {
        // No thumbnail video is fetched for API type 1 devices, for devices without small-stream
        // support, or for locked videos.
        if (mDev.devApiType == 1 || !mDev.isSuportSmallStream()
        		|| video.isLocked) {
            return;
        }
        final File thumbFile = new File(video.getThubmVideoPath());
        // Deleting the file on error or stop makes the retry loop below see it as missing and try
        // again.
        DownloadProgressListener thumnailVideoListener = new DownloadProgressListener() {

            @Override
            public void onDownError(TransportException e) {
                VLog.w(TAG, video.getThubmVideoName() + " download thumnailVideo error, downSize = "
                        + thumbFile.length());
                thumbFile.delete();
            }

            @Override
            public void onDownloadSize(long size) {

            }

            @Override
            public void onFinish(String finalFilePath) {
                // Anything under 1000 bytes counts as a failure; in debug mode a copy is kept in
                // the errorFile cache folder before the error handler deletes it.
                if (thumbFile.length() < 1000) {
                    if (GlobalConfig.IS_DEBUG_MODE) {
                        String errDir = StorageMgr.CACHE_PATH_ROOT + "errorFile/";
                        FileUtils.createIfNoExists(errDir);
                        FileUtils.copyFile(finalFilePath, errDir + FileUtils.getFileName(finalFilePath));
                    }
                    this.onDownError(null);
                } else {
                    VLog.v(TAG, video.name + " download thumnailVideo finish, downSize = "
                            + thumbFile.length());
                }
            }

            @Override
            public void onStart(long fileSize) {
                VLog.v(TAG, video.name + ":onStart thumnailVideo");
            }

            @Override
            public void onStopped(String finalFilePath) {
                VLog.w(TAG, video.getThubmVideoName() + " download thumnailVideo stopped, downSize = "
                        + thumbFile.length());
                thumbFile.delete();
            }

            @Override
            public boolean isInterrupt() {
                return videoCancelled;
            }

        };
        // Up to three attempts, ending early on cancel; once the file exists, the remaining
        // iterations only log and continue, so a successful first attempt makes the rest no-ops.
        for (int i = 0; i < 3 && !videoCancelled; i++) {
            if (thumbFile.exists()) {
                VLog.v(TAG, "file " + video.getThubmVideoName() + " has exist.");
                continue;
            }
            try {
                mDev.getTransportLayer(Device.FILE_TP).download(
                        video.getThubmVideoName(), thumbFile, thumnailVideoListener, mDev.isUnLimitBrandWidth());
            } catch (Exception e) {
                VLog.e(TAG, e);
                // Transport exceptions go through the same handler, so the partial file is removed
                // before the next attempt.
                thumnailVideoListener.onDownError(new TransportException(e));
            }
        }
    }

    /**
     * Builds the composite's path in the front image's directory with the current millisecond time
     * in the name, e.g. "/dcim/N_1.jpg" gives "/dcim/f_img_<millis>.jpg"; each call yields a new
     * name, so composing again adds a file instead of overwriting.
     */
    private String getSaveImgUrl(String fronturl) {
        VLog.v(TAG, "imageUrl = " + fronturl);
        String saveUrl = new File(fronturl).getParent() + File.separator + "f_img_" + System.currentTimeMillis() + ".jpg";
        VLog.v(TAG, "saveImgUrl = " + saveUrl);
        return saveUrl;
    }

    /* 加锁视频或 Custom_NE 模式下需要开启超级下载 */
    private boolean isNeedSuperDownload(VVideo video) {
        if (video != null && (video.isLocked
                || GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Blocks the calling thread for the whole transfer while holding downImageLock, so concurrent
     * callers wait their turn. It returns at once, with no listener call, while an API type 1
     * device is recording.
     */
    public void downloadImage(final VImage image) {
        synchronized (downImageLock) {
            if (mDev.devApiType == 1 && mDev.recordInfo.isStarted) {    //在录像状态下直接返回
                return;
            }
            // Clearing the cancel flag and installing fresh load info before the transfer makes
            // isDownloading report this image from here on.
            imageCancelled = false;
            final File file = new File(image.localUrl);
            imageLoadInfo = new FileLoadInfo(image.localUrl, image.name);
            imageLoadInfo.isLoading = true;
            DownloadProgressListener listener = new DownloadProgressListener() {
                // The database record that onStart found or inserted; onFinish completes this
                // record, which is the caller's object only when no row existed.
                VImage tmpPhoto = null;

                @Override
                public void onDownError(TransportException e) {
                    // The attempt count is raised before the manager hears of the error, so the
                    // manager sees the updated downNum.
                    image.downNum++;
                    mgr.onDownError(image);

                    VLog.w(TAG, image.name + " download error, downSize = "
                            + file.length());
                    file.delete();
                    mListener.onDownError(imageLoadInfo);
                }

                @Override
                public void onDownloadSize(long downloadSize) {
                    imageLoadInfo.loadSize = downloadSize;
                    mListener.onDownloadSizeChanged(imageLoadInfo);
                }

                @Override
                public void onFinish(String finalFilePath) {
                    // Complete only with at least 1000 bytes and no fewer than the size announced
                    // in onStart, e.g. 2,000,000 announced and 1,999,000 on disk takes the error
                    // path. Otherwise the EXIF GPS is copied, composition is tried, and the row is
                    // marked finished and media-scanned.
                    if (file.length() >= 1000 && file.length() >= image.fileSize) {
                        JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(file.getAbsolutePath());
                        if (gpsInfo != null) {
                            tmpPhoto.latitude = gpsInfo.latitude;
                            tmpPhoto.longitude = gpsInfo.longitude;
                        }

                        compoundTowBitmap(tmpPhoto, gpsInfo);

                        tmpPhoto.isDownFinish = true;
                        resSev.imageDao.updateByLocalUrl(tmpPhoto);
                        resSev.imageDao.scanFileByPath(new String[] { tmpPhoto.localUrl });
                        VLog.w(TAG, image.name + " download finish, downSize = "
                                + file.length() + " " + tmpPhoto.createTime + " " + tmpPhoto.albumsId);
                        mgr.onDownOk(image);
                        mListener.onFinish(imageLoadInfo);
                    } else {
                        if (GlobalConfig.IS_DEBUG_MODE) {
                            String errDir = StorageMgr.CACHE_PATH_ROOT + "errorFile/";
                            FileUtils.createIfNoExists(errDir);
                            FileUtils.copyFile(finalFilePath, errDir + FileUtils.getFileName(finalFilePath));
                        }
                        this.onDownError(null);
                    }
                }

                @Override
                public void onStart(long fileSize) {
                    image.fileSize = fileSize;
                    imageLoadInfo.fileSize = fileSize;
                    // Looks up an existing row by local path; without one, the passed image
                    // becomes the record and is inserted, otherwise only the existing row's
                    // fileSize is updated. The listener hears onStart after the database write.
                    tmpPhoto = resSev.imageDao.queryByFilePath(image.localUrl, false);
                    if (tmpPhoto == null) {
                        tmpPhoto = image;
                        resSev.imageDao.insert(image);
                    } else {
                        tmpPhoto.fileSize = fileSize;
                        resSev.imageDao.update(tmpPhoto);
                    }
                    mListener.onStart(imageLoadInfo);
                }

                @Override
                public void onStopped(String finalFilePath) {
                    VLog.w(TAG, image.name + " download stopped, downSize = "
                            + file.length());
                    file.delete();
                    mListener.onCanceled(imageLoadInfo);
                }

                @Override
                public boolean isInterrupt() {
                    // If an API type 1 device starts recording mid-transfer, the whole download
                    // list is cleared and this transfer is interrupted.
                    if (mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                        mgr.removeAllFileFromDownloadList();
                        return true;
                    }
                    return imageCancelled;
                }

            };
            // API type 0 uses the device's file transport by name. API type 1 builds an HTTP URL
            // from the device IP, the HTTP port and the remote path with backslashes turned into
            // slashes and passed through getFilePathNoDriver. Any other type transfers nothing.
            if (!file.exists()) {
                try {
                    if (mDev.devApiType == 0) {
                        mDev.getTransportLayer(Device.FILE_TP).download(
                                image.name, file, listener, mDev.isUnLimitBrandWidth());
                    } else if (mDev.devApiType == 1) {
                        String url = "http://" + mDev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + FileUtils.getFilePathNoDriver(image.remoteUrl.replace("\\", "/"));
                        HttpDownloader httpDownloader = new HttpDownloader();
                        httpDownloader.downloadFile(url, file, listener, false);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    listener.onDownError(new TransportException(e));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } else {
                // A file already on disk counts as downloaded: both sizes are set to its length
                // and success is reported without touching the database.
                imageLoadInfo.fileSize = file.length();
                imageLoadInfo.loadSize = file.length();
                mgr.onDownOk(image);
                mListener.onFinish(imageLoadInfo);
                VLog.v(TAG, "file " + image.name
                        + " has exist. isDownFinish " + image.isDownFinish);
            }

            // The notifications go out whenever the file exists afterwards, including the
            // already-present case; error and stop paths delete the file, so they send nothing.
            if (file.exists()) {
                this.resSev.notifyMessage(GlobalMsgID.RESOURCE_IMG_DOWNLOADED, image.localUrl);
                this.resSev.notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
            }
            imageLoadInfo.isLoading = false;
        }
    }

    /**
     * Adds the names under the queue lock and starts a worker only if none is running. An empty
     * result returns without starting one, and a null list with names still pending reopens the
     * queue.
     */
    public void downloadThumb(Collection<VBaseFile> resList) {
        // 加入缩略图队列
        synchronized (thumbNameQueue) {
            if (resList != null) {
                for (VBaseFile entries : resList) {
                    thumbNameQueue.add(FileUtils.getUrlFileName(entries.localUrl));
                }
            }
            if (thumbNameQueue.isEmpty()) {
                return;
            }
            thumbQueueOpen = true;
            if (thumbThreadRunning) {
                return;
            }
            thumbThreadRunning = true;
        }
        new VRunnable("res_down_thumb") {
            // Set by each download's onStart and compared with the file length right after
            // download returns.
            long thumbExpectedSize;
            DownloadProgressListener thumbListener = new DownloadProgressListener() {

                @Override
                public void onDownloadSize(long downloadSize) {

                }

                @Override
                public void onStart(long fileSize) {
                    thumbExpectedSize = fileSize;
                }

                @Override
                public void onStopped(String finalFilePath) {

                }

                @Override
                public void onFinish(String finalFilePath) {
                    VLog.v(TAG, "onFinish " + finalFilePath);
                }

                @Override
                public void onDownError(TransportException e) {
                    VLog.e(TAG, e);
                }

                @Override
                public boolean isInterrupt() {
                    return false;
                }
            };

            @Override
            public void vrun() {
                String thumbPath, thumbName;
                String remoteThumbName;
                File file;
                while (true) {
                    synchronized (thumbNameQueue) {
                        // The worker clears its running flag and exits as soon as the queue is
                        // empty or closed; the next downloadThumb call then starts a new one.
                        if (thumbNameQueue.isEmpty() || !thumbQueueOpen) {
                            thumbThreadRunning = false;
                            break;
                        }
                        thumbName = thumbNameQueue.remove(0);
                    }
                    thumbPath = StorageMgr.getCachePath(mDev, 0) + thumbName
                            + "_thumb.JPG";
                    file = new File(thumbPath);
                    remoteThumbName = thumbName + THUMB_SUFFIX;
                    // Thumbnails already cached are skipped without any network request.
                    if (file.exists()) {
                        continue;
                    }
                    try {
                        // Devices that need one-by-one transfers get a 200 ms pause before each
                        // thumbnail request.
                        if (VerConstant.isDeviceNeedDownloadOneByOne(mDev)) {
                            VLog.v(TAG, "miniOne down res thumb.  sleep 200");
                            TimeUtils.sleep(200);
                        }
                        mDev.getTransportLayer(Device.FILE_TP).download(
                                remoteThumbName, file, thumbListener, mDev.isUnLimitBrandWidth());
                        // A thumbnail is kept only with at least 1000 bytes and exactly the
                        // announced size, e.g. 15,000 announced and 14,800 written is deleted;
                        // this worker does not retry it, but a later downloadThumb with that name
                        // will.
                        if (file.length() < 1000 || file.length() != thumbExpectedSize) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        file.delete();
                        VLog.e(TAG, e);
                    }
                }
                // The running flag is cleared together with the final empty check, under the queue
                // lock, so names added afterwards start a new worker.
                resSev.notifyMessage(GlobalMsgID.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, null);
            }
        }.start();
    }

    /**
     * Same flow as downloadImage but under downVideoLock, and the thumbnail video is fetched first
     * while the lock is still held.
     */
    public void downloadVideo(final VVideo video) {
        synchronized (downVideoLock) {
            if (mDev.devApiType == 1 && mDev.recordInfo.isStarted) {    //在录像状态下直接返回
                return;
            }

            if (isNeedSuperDownload(video)) {
                AppLib.getInstance().devMgr.setSuperDownloadEnable(mDev, true);
            }
            videoCancelled = false;
            final File file = new File(video.localUrl);
            videoLoadInfo = new FileLoadInfo(video.localUrl, video.name);
            videoLoadInfo.isLoading = true;
            DownloadProgressListener listener = new DownloadProgressListener() {
                VVideo tmpVideo = null;

                @Override
                public void onDownError(TransportException e) {
                    video.downNum++;
                    VLog.w(TAG, video.name + " download error, downSize = "
                            + file.length());
                    file.delete();
                    mgr.onDownError(video);
                    mListener.onDownError(videoLoadInfo);
                }

                @Override
                public void onDownloadSize(long downloadSize) {
                    videoLoadInfo.loadSize = downloadSize;
                    mListener.onDownloadSizeChanged(videoLoadInfo);
                }

                @Override
                public void onFinish(String finalFilePath) {
                    if (file.length() >= 1000 && file.length() >= video.fileSize) {
                        // The video's GPS comes back as a two-element array, latitude first, then
                        // longitude.
                        String[] gpsInfo = MapUtils.readGpsByVideoFile(tmpVideo.localUrl);
                        if (gpsInfo != null) {
                            tmpVideo.latitude = gpsInfo[0];
                            tmpVideo.longitude = gpsInfo[1];
                        }

                        tmpVideo.isDownFinish = true;

                        // The row is looked up again at finish, inserted if missing and otherwise
                        // updated by local path, so the finished state is written either way.
                        VVideo storedVideo = resSev.videoDao.queryByFilePath(tmpVideo.localUrl);
                        VLog.v(TAG, "onFinish tmpVideo = " + storedVideo);
                        if (storedVideo == null) {
                            resSev.videoDao.insert(tmpVideo);
                        } else {
                            resSev.videoDao.updateByLocalUrl(tmpVideo);
                        }
                        resSev.videoDao.scanFileByPath(new String[] { tmpVideo.localUrl });

                        // The finished video is queued for thumbnail generation when that utility
                        // exists, and the motion track is refreshed after the listener has been
                        // told.
                        if (AppLib.getInstance().localResMgr.thumbUtil != null) {
                            AppLib.getInstance().localResMgr.thumbUtil.addJob(tmpVideo);
                        }
                        VLog.v(TAG, video.name + " download finish, downSize = "
                                + file.length());
                        mgr.onDownOk(video);
                        mListener.onFinish(videoLoadInfo);
                        AppLib.getInstance().sportsTrackMgr.updateMotionTrack();
                    } else {
                        if (GlobalConfig.IS_DEBUG_MODE) {
                            String errDir = StorageMgr.CACHE_PATH_ROOT + "errorFile/";
                            FileUtils.createIfNoExists(errDir);
                            FileUtils.copyFile(finalFilePath, errDir + FileUtils.getFileName(finalFilePath));
                        }
                        this.onDownError(null);
                    }
                }

                @Override
                public void onStart(long fileSize) {
                    videoLoadInfo.fileSize = fileSize;
                    video.fileSize = fileSize;
                    // Mirrors the image flow: an existing row gets the new size, otherwise the
                    // passed video is inserted and becomes the record.
                    tmpVideo = resSev.videoDao.queryByFilePath(video.localUrl, false);
                    if (tmpVideo == null) {
                        tmpVideo = video;
                        resSev.videoDao.insert(video);
                    } else {
                        tmpVideo.fileSize = fileSize;
                        resSev.videoDao.update(tmpVideo);
                    }
                    mListener.onStart(videoLoadInfo);
                }

                @Override
                public void onStopped(String finalFilePath) {
                    VLog.w(TAG, video.name + " download stopped, downSize = "
                            + file.length());
                    file.delete();
                    mListener.onCanceled(videoLoadInfo);
                }

                @Override
                public boolean isInterrupt() {
                    if (mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                        mgr.removeAllFileFromDownloadList();
                        return true;
                    }
                    return videoCancelled;
                }

            };
            // The thumbnail video is fetched synchronously first; a cancel during it reports
            // cancellation and returns before the main file is requested.
            downThumnailVideo(video);
            if (videoCancelled) {
                mListener.onCanceled(videoLoadInfo);
                videoLoadInfo.isLoading = false;
                return;
            }
            if (!file.exists()) {
                try {
                    if (mDev.devApiType == 0) {
                        // Type 3 videos are fetched over plain HTTP on the camera port, split across
                        // several threads when the device supports it.
                        if (video.type == VBaseFile.TYPE_LOCK) {
                            if (VerConstant.isSupportMultiTreadDownload(mDev)) {
                                String url = "http://" + mDev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/"
                                        + video.getDownloadName();
                                VLog.v(TAG, "Multi tread Download: " + url);
                                ParallelDownloader pd = new ParallelDownloader(url, file,
                                        NetworkContast.COMM_DOWN_THREAD_NUM);
                                pd.startDownload(listener);
                            } else {
                                String url = "http://" + mDev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/"
                                        + video.getDownloadName();
                                VLog.v(TAG, "Single tread download: " + url);
                                HttpDownloader hd = new HttpDownloader();
                                hd.bandwidthMode = 1;
                                hd.downloadFile(url, file, listener, mDev.isUnLimitBrandWidth());
                            }
                        } else {
                            // Other video types go through the device's file transport under their
                            // download name.
                            this.mDev.getTransportLayer(Device.FILE_TP).download(video.getDownloadName(),
                                    file, listener, mDev.isUnLimitBrandWidth());
                        }
                    } else if (mDev.devApiType == 1) {
                        String url = "http://" + mDev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + FileUtils.getFilePathNoDriver(video.remoteUrl.replace("\\", "/"));
                        HttpDownloader httpDownloader = new HttpDownloader();
                        httpDownloader.downloadFile(url, file, listener, false);
                    }
                } catch (Exception e1) {
                    VLog.e(TAG, e1);
                    // The error handler deletes the partial file, so no separate cleanup follows
                    // here.
                    listener.onDownError(new TransportException(e1));
                }
            } else {
                // An existing file is reported as finished with its on-disk length, without
                // touching the database.
                videoLoadInfo.fileSize = file.length();
                videoLoadInfo.loadSize = file.length();
                VLog.v(TAG, "file " + video.name
                        + " has exist. isDownFinish " + video.isDownFinish);
                mgr.onDownOk(video);
                mListener.onFinish(videoLoadInfo);
            }

            // Unlike images, only the file-count message is sent; there is no per-video downloaded
            // message.
            if (file.exists()) {
                this.resSev.notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
            }
            videoLoadInfo.isLoading = false;
        }
    }

    /**
     * True only while the matching load info is loading and its localPath equals the file's
     * localUrl; video files are checked against videoLoadInfo, all others against imageLoadInfo,
     * and null gives false.
     */
    public boolean isDownloading(VBaseFile vVideo) {
        if (vVideo == null) {
            return false;
        }
        if (vVideo.isVideoFile()) {
            if (videoLoadInfo.isLoading && videoLoadInfo.localPath.equals(vVideo.localUrl)) {
                return true;
            }
        } else {
            if (imageLoadInfo.isLoading && imageLoadInfo.localPath.equals(vVideo.localUrl)) {
                return true;
            }
        }
        return false;
    }

}
