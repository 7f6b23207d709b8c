/*
 * Keeps per-device queues of remote video and image files and downloads them to local storage in
 * the background. bind2Dev resets all state and resolves the album. It then asks the service for
 * the remote listing. updateRemoteFileList filters a listing against pathSet and the DAOs, queues
 * the files not yet finished, and through addFiles2DownloadList starts a round with
 * startDownloadThread. The round thread runs doAutoDownload, which keeps at most one video worker
 * and one image worker alive; each repeatedly takes its list head and calls downloadVideo or
 * downloadImage. A file leaves its queue through removeFile, so fileLock guards the lists while
 * the two per-kind locks serialize the transfers themselves.
 */
package com.bririrex.app.sdk.sync.bs;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.sync.BgProcessService;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 后台自动下载远端文件到本地
 */
public class BgDownloadMgr {
    public static final String TAG = "DownloadMgr";

    /**
     * Appended to a file name to form the remote thumbnail name in downloadThumb; the local copy
     * is saved under a different "_thumb.JPG" name.
     */
    private static final String THUMB_SUFFIX = "_T.jpg";

    //video文件下载的状态
    private FileLoadInfo videoLoadInfo;

    //image文件下载的状态
    private FileLoadInfo imageLoadInfo;
    /**
     * Supplies the DAOs, the device DAO file count, the phone storage manager and the remote
     * listing query used throughout.
     */
    private BgProcessService bgSer;
    /**
     * Only startDownloadThread and getAlbumByDev check this for null; the download, queue and
     * isNeedDownload paths read it directly, so they need bind2Dev to have run first.
     */
    private Device mDev;
    /**
     * Its id is stamped onto every newly seen file in updateRemoteFileList, so it must be resolved
     * before a listing is processed.
     */
    private VAlbum album;

    /** 文件下载监听器*/
    public FileDownloadListener downloadListener;

    /** 已加入处理的远端文件本地路径集合*/
    private HashSet<String> pathSet = new HashSet<String>();

    /** 是否开始下载缩略图*/
    private boolean isDownThumbing = false;

    /** 待下载缩略图的文件名列表*/
    private ArrayList<String> thumbList;
    /**线程操作文件List时同步*/
    private Object fileLock = new Object();
    /**下载video文件列表*/
    private ArrayList<VBaseFile> videoList;
    /**下载image文件列表*/
    private ArrayList<VBaseFile> imageList;

    /** 是否启动自动下载video的线程*/
    private boolean isAutoDownVideoing= false;

    /** 是否启动自动下载image的线程*/
    private boolean isAutoDownImageing= false;

    /**正在下载一个或多个文件，包括下载video和image*/
    private boolean isDownloading= false;

    /**是否允许下载文件*/
    private boolean isEnableDownload= false;

    /** 启动新一轮下载操作时同步*/
    private Object downStartLock = new Object();

    /** 当前一次下载任务是否强制停止*/
    private boolean isStopImageDown= false;
    /**
     * Set by forceStopOnceDownload and polled through the current listener's isInterrupt. Cleared
     * at the start of each downloadVideo call, so a stop request reaches only the transfer running
     * at that moment (likewise isStopImageDown for images).
     */
    private boolean isStopVideoDown= false;

    /**
     * These two locks serialize downloadVideo and downloadImage calls separately, so a manual call
     * and a worker thread never transfer two files of the same kind at once, while a video and an
     * image can run in parallel.
     */
    private Object downVideoLock =new Object();
    private Object downImageLock =new Object();

    /**
     * Compared with the file object's downNum in onDownError; with downNum going 0→1→2 the file
     * stays queued, and on reaching 3 removeFile drops it so the worker stops retrying it.
     */
    private static final int MAX_DOWN_FAIL_NUM = 3;

    /**
     * 初始化
     * @param bgSer
     */
    public BgDownloadMgr(BgProcessService bgSer) {
        this.bgSer= bgSer;
        // All lists and load infos are created here, so getFileDownloadInfo never returns null and
        // the queue methods work even before any download has happened.
        this.thumbList= new ArrayList<String>();
        this.videoList= new ArrayList<VBaseFile>();
        this.imageList= new ArrayList<VBaseFile>();

        this.videoLoadInfo= new FileLoadInfo();
        this.imageLoadInfo= new FileLoadInfo();
    }

    /**
     * 绑定设备
     * @param dev
     */
    public void bind2Dev(Device dev) {
        mDev = dev;
        // Clearing the queues and disabling downloads first keeps entries from a previously bound
        // device out of the new device's round.
        reInit();

        // The album is resolved before the remote listing is requested because
        // updateRemoteFileList reads album.id for every new file.
        getAlbumByDev(mDev);
        bgSer.queryRemoterFileList(mDev);
    }

    /**
     * 立即下载远端图片。
     * @param previousImg
     * @return 返回下载成功的文件，如果下载失败或者设备正在录制，返回空。
     */
    public VImage downloadImage(VImage previousImg) {
        // A null argument returns at once; a worker thread can pass null when the list emptied
        // between its isEmpty check and get(0), and this makes that pass a no-op.
        if(previousImg== null) return null;
        //单步下载
        synchronized (downImageLock) {

            //HTTP类型设备(devApiType为1)正在录制时，不允许下载
            if(mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                return null;
            }

            // Resetting the flag here keeps a stop request aimed at the previous image from
            // cancelling this one.
            isStopImageDown= false;
            final VImage image= previousImg;
            final File file = new File(image.localUrl);
            // A fresh info object per call lets getFileDownloadInfo(false) report the file now in
            // progress; stopDownloadByFileName matches names against its localPath.
            imageLoadInfo = new FileLoadInfo(image.localUrl, image.name);
            DownloadProgressListener onceloadlistener = new DownloadProgressListener() {
                // Filled in onStart with the database row for this path and used again in
                // onFinish, so the finish handling depends on onStart having run first.
                VImage localImg= null;

                @Override
                public void onStart(long fileSize) {
                    image.fileSize= fileSize;
                    imageLoadInfo.fileSize= fileSize;
                    localImg= bgSer.imageDao.queryByFilePath(image.localUrl, false);
                    if(localImg == null)  {
                        localImg= image;
                        // A path with no row yet is stored as the passed-in object itself;
                        // otherwise only the existing row's size is refreshed.
                        bgSer.imageDao.insert(image);
                    }
                    else  {
                        localImg.fileSize = fileSize;
                        bgSer.imageDao.update(localImg);
                    }
                    if(downloadListener != null) {
                        downloadListener.onStart(imageLoadInfo);
                    }
                }

                @Override
                public void onDownloadSize(long i) {
                    imageLoadInfo.loadSize = i;
                    if(downloadListener != null) {
                        downloadListener.onDownloadSizeChanged(imageLoadInfo);
                    }
                }

                @Override
                public void onDownError(TransportException e) {
                    // downNum is kept on the passed-in object, which for the worker is the very
                    // entry held in imageList, so the count accumulates across retries of the same
                    // queued file.
                    image.downNum++;
                    if(image.downNum >= MAX_DOWN_FAIL_NUM) {
                        removeFile(image.name);
                    }
                    // The partial file is deleted because an existing local file is later treated
                    // as already complete; leaving it would make the next attempt skip the
                    // transfer.
                    VLog.w(TAG, image.name+" download error, downSize = " + file.length());
                    // 会把原文件删除
                    file.delete();
                    if(downloadListener != null) {
                        downloadListener.onDownError(imageLoadInfo);
                    }
                }

                @Override
                public boolean isInterrupt() {
                    //HTTP类型设备正在录制时，不允许下载
                    if(mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                        // Recording on an HTTP device empties both queues, so the workers' loops
                        // and isNeedDownload end the round, and returning true asks the transfer
                        // to abort.
                        removeAllFileFromDownloadList();
                        return true;
                    }
                    // Otherwise the transfer continues until forceStopOnceDownload sets the image
                    // stop flag.
                    return isStopImageDown;
                }
                @Override
                public void onFinish(String path) {
                    // A result under 1000 bytes or shorter than the size announced in onStart
                    // counts as a failure; for example 4,800,000 bytes on disk against an
                    // announced 5,000,000 goes to onDownError with a null exception, which counts
                    // the failure and deletes the file.
                    if(file.length() < 1000 || file.length() < image.fileSize)  {
                        if(GlobalConfig.IS_DEBUG_MODE) {
                            // In debug builds the rejected file is copied to an errorFile folder
                            // under the cache root before it is deleted.
                            String errorPath = StorageMgr.CACHE_PATH_ROOT+"/errorFile/";
                            FileUtils.createIfNoExists(errorPath);
                            FileUtils.copyFile(path, errorPath+FileUtils.getFileName(path));
                        }
                        this.onDownError(null);
                        return;
                    }
                    // Removing the entry from the queue first is what lets the worker's next
                    // get(0) move on to the following file.
                    removeFile(image.name);
                    localImg.isDownFinish = true;
                    // Persisting isDownFinish makes later listings skip this path, because
                    // updateRemoteFileList only queues rows that are neither deleted nor finished.
                    bgSer.imageDao.updateByLocalUrl(localImg);
                    bgSer.imageDao.scanFileByPath(new String[]{localImg.localUrl});

                    VLog.w(TAG, image.name+" download finish, downSize = " + file.length());

                    // 如果启动了只下载不删除的功能，就不要需要往下执行删除文件的动作
                    if(isNeedDelRemoteFile(image)) {
                        // Only reached when isNeedDelRemoteFile allows it; deleteFile also forgets
                        // the path in pathSet and asks the device to delete its copy.
                        deleteFile(image);
                    }
                    if(downloadListener != null) {
                        downloadListener.onFinish(imageLoadInfo);
                    }
                }

                @Override
                public void onStopped(String path) {
                    // A stopped transfer deletes its partial file for the same reason as an error:
                    // an existing file would otherwise be accepted as complete next time.
                    VLog.w(TAG, image.name+" download stopped, downSize = " + file.length());
                    //　会把源文件删除
                    file.delete();
                    if(downloadListener != null) {
                        downloadListener.onCanceled(imageLoadInfo);
                    }
                }
            };

            // The transfer is attempted only when no local file exists; an existing file is
            // reported as finished with its current length and dequeued without contacting the
            // device.
            if(!file.exists())  {
                try {
                    // Type 0 devices fetch by file name through their file transport, type 1
                    // devices over HTTP from the device address after backslashes in remoteUrl
                    // become forward slashes; any other type transfers nothing.
                    if(mDev.devApiType == 0) {
                        mDev.getTransportLayer(Device.FILE_TP).download(image.name, file, onceloadlistener,mDev.isUnLimitBrandWidth());
                    }
                    else if(mDev.devApiType == 1) {
                        new HttpDownloader().downloadFile("http://"+mDev.ipAddrStr+":"+NetworkContast.HTTP_PORT+FileUtils.getFilePathNoDriver(image.remoteUrl.replace("\\", "/")), file,onceloadlistener, false);
                    }
                }
                catch (Exception e) {
                    // A thrown exception leaves no partial file behind, so the presence check
                    // below returns null for this attempt.
                    if(file.exists()) {
                        file.delete();
                    }
                }
            }
            else {
                //文件已存在，直接视为下载完成
                removeFile(image.name);
                if(downloadListener != null) {
                    imageLoadInfo.fileSize = file.length();
                    imageLoadInfo.loadSize = file.length();
                    downloadListener.onFinish(imageLoadInfo);
                }
                VLog.v(TAG, "file " + image.name + " has exist.");
            }

            // Success is decided by whether the file exists after the transfer, since the listener
            // callbacks may have deleted it; the stored row is preferred and a VImage is built
            // from the file only when no row exists.
            if(file.exists()) {
                VImage img= bgSer.imageDao.queryByFilePath(image.localUrl, false);
                if(img == null) img= new VImage(file);
                img.updateCacheImgUrl();
                return img;
            }else {
                return null;
            }
        }
    }

    /**
     * 立即下载远端视频。
     * @param previousVideo
     * @return 返回下载成功的文件，如果下载失败或者设备正在录制，返回空。
     */
    public VVideo downloadVideo(VVideo previousVideo) {
        if(previousVideo== null) return null;
        //单步下载
        synchronized (downVideoLock) {

            //HTTP类型设备(devApiType为1)正在录制时，不允许下载
            if(mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                return null;
            }

            // Same flow as downloadImage but using the video DAO, videoLoadInfo and the video stop
            // flag.
            isStopVideoDown= false;
            final VVideo video= previousVideo;
            final File file = new File(video.localUrl);
            videoLoadInfo = new FileLoadInfo(video.localUrl, video.name);
            DownloadProgressListener onceloadlistener = new DownloadProgressListener() {
                // Set in onStart to the stored video row, or to the passed-in object when none
                // exists, and marked finished in onFinish.
                VVideo localVideo= null;

                @Override
                public void onStart(long fileSize) {
                    videoLoadInfo.fileSize = fileSize;
                    video.fileSize= fileSize;
                    localVideo= bgSer.videoDao.queryByFilePath(video.localUrl, false);
                    if(localVideo == null)  {
                        localVideo= video;
                        bgSer.videoDao.insert(video);
                    }
                    else {
                        localVideo.fileSize= fileSize;
                        bgSer.videoDao.update(localVideo);
                    }
                    if(downloadListener != null) {
                        downloadListener.onStart(videoLoadInfo);
                    }
                }

                @Override
                public void onDownloadSize(long i) {
                    videoLoadInfo.loadSize = i;
                    if(downloadListener != null) {
                        downloadListener.onDownloadSizeChanged(videoLoadInfo);
                    }
                }

                @Override
                public void onDownError(TransportException e) {
                    // Each failure counts against the queued video entry; the third one drops it
                    // from videoList.
                    video.downNum++;
                    if(video.downNum >= MAX_DOWN_FAIL_NUM) {
                        removeFile(video.name);
                    }
                    VLog.w(TAG, video.name+" download error, downSize = " + file.length());
                    // 会把原文件删除
                    file.delete();
                    if(downloadListener != null) {
                        downloadListener.onDownError(videoLoadInfo);
                    }
                }

                @Override
                public boolean isInterrupt() {
                    //HTTP类型设备正在录制时，停止下载
                    if(mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                        // Recording on an HTTP device clears both queues, not just the video one,
                        // and aborts this transfer.
                        removeAllFileFromDownloadList();
                        return true;
                    }
                    return isStopVideoDown;
                }
                @Override
                public void onFinish(String path) {
                    // Same size check as for images: under 1000 bytes or short of the announced
                    // size means failure.
                    if(file.length() < 1000 || file.length() < video.fileSize) {
                        if(GlobalConfig.IS_DEBUG_MODE) {
                            String errorPath = StorageMgr.CACHE_PATH_ROOT+"/errorFile/";
                            FileUtils.createIfNoExists(errorPath);
                            FileUtils.copyFile(path, errorPath+FileUtils.getFileName(path));
                        }
                        this.onDownError(null);
                        return;
                    }
                    // Dequeuing before the database update lets the video worker move on even if
                    // later steps are slow.
                    removeFile(video.name);
                    localVideo.isDownFinish = true;
                    bgSer.videoDao.updateByLocalUrl(localVideo);
                    bgSer.videoDao.scanFileByPath(new String[]{localVideo.localUrl});
                    VLog.v(TAG, video.name+" download finish, downSize = " + file.length());

                    // 如果启动了只下载不删除的功能，就不要需要往下执行删除文件的动作
                    if(isNeedDelRemoteFile(video)) {
                        // Remote deletion runs on a pool thread through deleteRemoteFiles, so it
                        // does not hold downVideoLock.
                        deleteFile(video);
                    }

                    if(downloadListener != null) {
                        downloadListener.onFinish(videoLoadInfo);
                    }
                }

                @Override
                public void onStopped(String path) {
                    VLog.w(TAG, video.name+" download stopped, downSize = " + file.length());
                    //　会把源文件删除
                    file.delete();
                    if(downloadListener != null) {
                        downloadListener.onCanceled(videoLoadInfo);
                    }
                }
            };

            // An existing local video is treated as already downloaded; partial files are always
            // deleted on error or stop, which keeps this shortcut from accepting them.
            if(!file.exists())  {
                try {
                    if(mDev.devApiType == 0) {
                        mDev.getTransportLayer(Device.FILE_TP).download(video.name, file, onceloadlistener,mDev.isUnLimitBrandWidth());
                    }
                    else if(mDev.devApiType == 1) {
                        new HttpDownloader().downloadFile("http://"+mDev.ipAddrStr+":"+NetworkContast.HTTP_PORT+FileUtils.getFilePathNoDriver(video.remoteUrl.replace("\\", "/")), file,onceloadlistener, false);
                    }
                }
                catch (Exception e) {
                    if(file.exists()) {
                        file.delete();
                    }
                }
            }
            else {
                //文件已存在，直接视为下载完成
                removeFile(video.name);
                if(downloadListener != null) {
                    videoLoadInfo.fileSize = file.length();
                    videoLoadInfo.loadSize = file.length();
                    downloadListener.onFinish(videoLoadInfo);
                }
                VLog.v(TAG, "file " + video.name + " has exist.");
            }

            // Returns null when the file is absent after the attempt, covering recording,
            // failures, stops and exceptions alike.
            if(file.exists()) {
                VVideo vid= bgSer.videoDao.queryByFilePath(video.localUrl, false);
                if(vid == null) vid= new VVideo(file);
                vid.updateCacheImgUrl();
                return vid;
            }else {
                return null;
            }
        }
    }

    /**
     * 设置是否允许下载远端文件
     * @param isEnable
     */
    public void setDownloadEnable(boolean isEnable) {
        // Read by isNeedDownload; startDownloadThread turns it on and reInit turns it off.
        isEnableDownload= isEnable;
    }

    /**
     * 停止本轮下载
     * @param isVideo true-停止当前video的本轮下载，false-停止当前image的本轮下载
     */
    public void forceStopOnceDownload(boolean isVideo) {
        // Only raises a flag; the transfer stops when it next polls isInterrupt, and the flag is
        // cleared by the next download of that kind.
        if(isVideo) {
            isStopVideoDown= true;
        }else {
            isStopImageDown= true;
        }
    }

    /**
     * 如果还在下载，就停止该文件的下载任务。
     * @param fileName 文件名
     */
    public void stopDownloadByFileName(String fileName) {
        // Acts only while a round is running, and checks the video info before the image info; a
        // name matching neither leaves both transfers alone.
        if(isDownloading() && fileName!=null) {
            if(fileName.equals(FileUtils.getFileName(getFileDownloadInfo(true).localPath))) {
                forceStopOnceDownload(true);
            }
            else if(fileName.equals(FileUtils.getFileName(getFileDownloadInfo(false).localPath))) {
                forceStopOnceDownload(false);
            }
        }
    }

    /**
     * 获取下载中的文件信息
     * @param isVideo true-video
     * @return
     */
    public FileLoadInfo getFileDownloadInfo(boolean isVideo) {
        // The info comes from the most recent downloadVideo or downloadImage call and stays in
        // place after that download ends.
        return isVideo ? videoLoadInfo : imageLoadInfo;
    }

    /**
     * 是否正在下载远端文件
     * @return
     */
    public boolean isDownloading() {
        // True from the moment startDownloadThread accepts a round until the round thread returns
        // from doAutoDownload; direct downloadImage or downloadVideo calls do not change it.
        return isDownloading;
    }

    /**
     * 手动删除文件
     * @param fileName
     */
    public void removeFile(String fileName) {
        // Empty names are ignored, so no transfer is stopped and the device count is not
        // rewritten.
        if(StringUtils.isEmpty(fileName))  {
            return;
        }
        // Any running transfer of this name is asked to stop before its entry leaves the queue.
        stopDownloadByFileName(fileName);
        synchronized (fileLock) {
            VBaseFile file;
            // The name is looked up in the video queue first and in the image queue only when
            // absent there; the found entry gets isCheck false.
            file= removeFileFormListByName(videoList, fileName, false);
            if(file == null) {
                file= removeFileFormListByName(imageList, fileName, false);
            }
        }
        // The device record's file count becomes the number of entries still queued in both lists.
        bgSer.devDao.updateFileNumByBssid(mDev.bssid, videoList.size()+imageList.size());
    }

    /**
     * 根据文件名查找文件并从列表中移除
     * @param file
     * @param fileName
     * @param isCheck
     * @return
     */
    private VBaseFile removeFileFormListByName(List<VBaseFile> file, String fileName, boolean isCheck) {
        // Returns the first entry whose name matches, or null when the list is null, empty or has
        // no match; only that one entry is removed.
        VBaseFile bfile= null;
        //找文件
        if(file != null && !file.isEmpty()) {
            for(VBaseFile f:file) {
                if(f.name.equals(fileName)) {
                    bfile= f;
                    f.isCheck= isCheck;
                    break;
                }
            }
            //删除文件
            file.remove(bfile);
        }
        return bfile;
    }

    /**
     * 更新远端文件列表
     * @param dList
     * @param isBackDown 是否下载缩略图
     * @param isInitialList
     */
    public void updateRemoteFileList(List<VBaseFile> dList, boolean isBackDown, boolean isInitialList) {
        boolean isDownThumb= isBackDown;
        synchronized (fileLock) {
            // Sorts the caller's list in place, using the ordering defined by VBaseFile.
            Collections.sort(dList);
            ArrayList<VBaseFile> bgDownList = new ArrayList<VBaseFile>();
            for (VBaseFile file : dList) {
                //去掉相同的，但如果是image可能已有关联视频路径变化，需要更新数据库
                if (!pathSet.add(file.localUrl)) {
                    if (!file.isVideoFile()) {
                        VImage bfile= (VImage)file;
                        if(!StringUtils.isEmpty(bfile.attachVideoUrl)) {
                            VImage img= bgSer.imageDao.queryByFilePath(file.localUrl, false);
                            if(img != null) {
                                if(!bfile.attachVideoUrl.equals(img.attachVideoUrl)) {
                                    img.attachVideoUrl= bfile.attachVideoUrl;
                                    bgSer.imageDao.update(img);
                                }
                            }
                        }
                    }
                    continue;
                }
                // Only first-seen files reach this point; they are tied to the bound device's
                // album and marked as checked.
                file.albumsId = album.id;//更新albumid
                file.isCheck = true;

                if (file.isVideoFile()) {//视频文件
                    VVideo video= (VVideo)file;
                    VVideo vdo = bgSer.videoDao.queryByFilePath(file.localUrl, false);
                    // A path with no row is inserted and queued, a stored row that is neither
                    // deleted nor finished is queued again, and a deleted or finished row is
                    // skipped but remains in pathSet.
                    if (vdo == null) {
                        bgSer.videoDao.insert(video);
                        bgDownList.add(file);
                    } else if(!vdo.isDeleted && !vdo.isDownFinish) {
                        bgDownList.add(file);
                    }
                } else {//非视频文件,默认都是图片
                    VImage image= (VImage)file;
                    // Every file that is not a video is handled as an image, using the same three
                    // cases as videos.
                    VBaseFile img = bgSer.imageDao.queryByFilePath(file.localUrl, false);
                    if (img == null) {
                        bgSer.imageDao.insert(image);
                        bgDownList.add(file);
                    }else if(!img.isDeleted && !img.isDownFinish) {
                        bgDownList.add(file);
                    }
                }
            }

            // The device record's file count is set to the number of files this listing newly
            // queued.
            bgSer.devDao.updateFileNumByBssid(mDev.bssid, bgDownList.size());
            VLog.v(TAG, "new need Down size: "+bgDownList.size());
            if (!bgDownList.isEmpty()) {
                addFiles2DownloadList(bgDownList);
                // Thumbnails are fetched only for the newly queued files and only when the caller
                // asked for them.
                if(isDownThumb) {
                    downloadThumb(bgDownList);
                }
            }
        }
    }

    /**
     * 下载缩略图
     * @param lists
     */
    private void downloadThumb(final ArrayList<VBaseFile> lists) {
        // Names are appended to the shared thumbList; if a thumbnail thread is already running it
        // consumes the new names, otherwise one thread is started.
        String fileName;
        for (VBaseFile img : lists) {
            fileName= FileUtils.getUrlFileName(img.localUrl);
            thumbList.add(fileName);
        }
        if(isDownThumbing) return;
        isDownThumbing = true;
        VThreadPool.start(new VRunnable("downloadThumb") {
            // Holds the size announced in onStart so the check after each transfer can compare the
            // saved file against it.
            long fileSize= 0;
            final DownloadProgressListener listener= new DownloadProgressListener() {

                @Override
                public void onStart(long size) {
                    fileSize= size;
                }

                @Override
                public void onStopped(String path) {

                }

                @Override
                public void onFinish(String path) {
                    VLog.v(TAG, "onFinish "+path);
                }

                @Override
                public void onDownloadSize(long loadSize) {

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
                File file;
                String remoteUrl;
                String fileName;
                while(!thumbList.isEmpty()) {
                    fileName= thumbList.remove(0);
                    // For a name X the local file is the device cache path plus "X_thumb.JPG" and
                    // the remote name is "X_T.jpg".
                    file = new File(StorageMgr.getCachePath(mDev, 0)+fileName+"_thumb.JPG");
                    remoteUrl= fileName+THUMB_SUFFIX;
                    // Thumbnails already saved locally are not fetched again.
                    if(file.exists()) {
                        continue;
                    }

                    // Thumbnails always go through the device's file transport, whatever its
                    // devApiType.
                    try {
                        //只下载缩略图
                        mDev.getTransportLayer(Device.FILE_TP).download(remoteUrl, file, listener,mDev.isUnLimitBrandWidth());
                        //大小对了说明就是获取到了, 不对就删除
                        if(file.length() < 1000 || file.length() != fileSize) {
                            // The thumbnail is kept only when it is at least 1000 bytes and
                            // exactly the announced size; for example 800 bytes, or 52,000 against
                            // an announced 52,480, is deleted.
                            file.delete();
                            continue;
                        }
                    } catch (Exception e) {
                        // A failed thumbnail is deleted and logged, and the loop continues with
                        // the next name.
                        file.delete();
                        VLog.e(TAG, e);
                    }
                }
                // Cleared only once the queue is drained, so a later downloadThumb call starts a
                // new thread.
                isDownThumbing = false;
            }
        });
    }

    /**
     * 一次下载完成后，是否删除远程文件
     * @param file
     * @return
     */
    private boolean isNeedDelRemoteFile(VBaseFile file) {
        //类型为3或0的文件不走删除远端文件逻辑
        if(file == null || file.type == 3
                || file.type == 0) {
            // Files of type 3 or 0, or any file in Custom_NE mode, keep their remote copy; all
            // other files are deleted remotely after a successful download.
            return false;
        }
        if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE) {
            return false;
        }
        return true;
    }

    /**
     * 删除文件
     * @param file
     */
    private void deleteFile(VBaseFile file) {
        // A null file is ignored.
        if(file == null) {
            return;
        }
        //删除需要相应做的事
        ArrayList<VBaseFile> files= new ArrayList<VBaseFile>();
        files.add(file);
        ArrayList<VBaseFile> localFiles= new ArrayList<VBaseFile>();
        for(VBaseFile f:files) {
            f.isCheck= false;//不管成功与否，都不再下载列表中，如果有一次下载失败会一直拿到这个文件
            //删除文件下载的临时信息
            removeFile(f.name);
            // Dropping the path from pathSet lets a later listing see the file again, where its
            // finished database row then keeps it from being queued.
            pathSet.remove(f.localUrl);
            //类型不为3的文件需删除远端文件
            if(f.type != 3) {
                // Only files whose type is not 3 are passed on for remote deletion.
                localFiles.add(f);
            }
        }

        //在线程中删除远端文件
        deleteRemoteFiles(localFiles);
    }

    // 删除远程文件
    private void deleteRemoteFiles(final List<VBaseFile> dellist) {
        // The list is copied so the background thread works on its own list.
        final ArrayList<VBaseFile> copylist = new ArrayList<VBaseFile>();
        copylist.addAll(dellist);
        VThreadPool.start(new VRunnable("res_event_del") {
            @Override
            public void vrun() {
                // Type 0 devices get one delete command for the whole list, type 1 devices one
                // command per file; other types send nothing.
                if(mDev.devApiType == 0) {
                    RemoteOptor.synSendCtrlCmd(mDev, AbsApi.RES_EVENT_DEL, copylist);
                }
                else if(mDev.devApiType == 1) {
                    for(VBaseFile file:copylist) {
                        RemoteOptor.synSendCtrlCmd(mDev, AbsApi.RES_EVENT_DEL, file);
                    }
                }
            }
        });
    }

    /**
     * 开始下载远端文件到本地
     * @param delay 延迟毫秒数
     */
    public boolean startDownloadThread(final int delay) {
        // Downloads are enabled even when no new round is started, so a round started later can
        // proceed.
        setDownloadEnable(true);
        //只有这个线程全部创建好了，才可以让下次下载
        synchronized (downStartLock) {
            // No round starts without a bound device, while one is already running, or when
            // isNeedDownload finds nothing to fetch; the caller gets false in each case.
            if(mDev == null || isDownloading() || !isNeedDownload()) return false;
            VLog.i(TAG, "start download remote file after delay "+delay+" millisecond.");
            // Set inside downStartLock before the thread starts, so a second caller waiting on the
            // lock sees a round in progress and returns false.
            isDownloading= true;
            String thrName = mDev.deviceName+"_download_thread";
            VThreadPool.start(new VRunnable(thrName) {
                @Override
                public void vrun() {
                    // The delay runs on the round thread, so the caller returns at once.
                    TimeUtils.sleep(delay);
                    //两个下载线程的互斥操作都在doAutoDownload，只需的在这里保护所有的线程创建好。
                    doAutoDownload();
                    isDownloading= false;
                    VLog.i(TAG, "one round download is finish.");
                }
            });
            return true;
        }
    }

    /**
     * 需要下载时，分别启动video和image的下载线程，各自串行下载文件
     */
    private boolean doAutoDownload() {
        // Loops while isNeedDownload holds, sleeping one second per pass whenever a worker is
        // alive, and starts a worker for each non-empty list that has none. The round ends once
        // the queues empty or downloading becomes disallowed; the return value is always false.
        while(isNeedDownload()) {
            if(isAutoDownVideoing || isAutoDownImageing) {
                TimeUtils.sleep(1000);
            }
            if(!isAutoDownVideoing && !videoList.isEmpty()) {
                isAutoDownVideoing= true;
                VThreadPool.start(new VRunnable("doAutoDownload_video_thread") {
                    @Override
                    public void vrun() {
                        // The head is read under fileLock but downloaded outside it; it leaves the
                        // list only through removeFile or a queue clear, so a head whose download
                        // fails stays in place and is tried again.
                        while(!videoList.isEmpty() && isNeedDownload()) {
                            VVideo video= null;
                            synchronized (fileLock) {
                                if(!videoList.isEmpty()) {
                                    video= (VVideo)videoList.get(0);
                                }
                            }
                            downloadVideo(video);
                        }
                        // Clearing the flag on exit lets the next pass of doAutoDownload start a
                        // fresh video worker if files remain.
                        isAutoDownVideoing= false;
                    }
                });
            }
            if(!isAutoDownImageing && !imageList.isEmpty()) {
                isAutoDownImageing= true;
                VThreadPool.start(new VRunnable("doAutoDownload_img_thread") {
                    @Override
                    public void vrun() {
                        while(!imageList.isEmpty() && isNeedDownload()) {
                            VImage image= null;
                            synchronized (fileLock) {
                                if(!imageList.isEmpty()) {
                                    image= (VImage)imageList.get(0);
                                }
                            }
                            downloadImage(image);
                        }
                        // Same for images: the next pass may start a new image worker.
                        isAutoDownImageing= false;
                    }
                });
            }
        }
        return false;
    }

    /**
     * 将文件载入下载列表
     * @param dList
     */
    private boolean addFiles2DownloadList(Collection<VBaseFile> dList) {
        // A null collection returns false without starting a round.
        if(dList == null) {
            return false;
        }
        for(VBaseFile file:dList) {
            file.isCheck= true;
            if(file.isVideoFile()) {
                // Entries already present by contains are not added twice.
                if(!videoList.contains(file))
                    videoList.add(file);
            }else {
                if(!imageList.contains(file))
                    imageList.add(file);
            }
        }
        // Both queues are re-sorted after adding, so workers take files in VBaseFile order.
        Collections.sort(videoList);
        Collections.sort(imageList);

        //启动文件下载线程
        startDownloadThread(0);
        return true;
    }

    /**
     * 获取用于保存文件列表的相册
     * @param dev
     */
    private void getAlbumByDev(Device dev) {
        if(dev == null) {
            return;
        }
        // Albums are keyed by the device bssid and the first match is reused; otherwise one is
        // created and inserted, then queried again so album becomes the stored row. If that query
        // still finds nothing, the unsaved object stays in use.
        List<VAlbum> vAlbumlist = bgSer.albumDao.queryByDevName(dev.bssid);
        if(vAlbumlist.isEmpty()) {
            album = new VAlbum();
            album.name= VerConstant.getShowWifiName(dev.ssid, dev);
            album.devName = dev.bssid;
            album.createTime = System.currentTimeMillis();
            bgSer.albumDao.insert(album);
            vAlbumlist = bgSer.albumDao.queryByDevName(dev.bssid);
            if(!vAlbumlist.isEmpty()) {
                album = vAlbumlist.get(0);
            }
        }else {
            album = vAlbumlist.get(0);
        }
    }

    /**
     * 是否需要下载
     * @return
     */
    public boolean isNeedDownload() {
        // False when downloading is disabled, the phone storage manager disallows it, or the
        // device is disconnected.
        if (!isEnableDownload
                || !bgSer.phoneMgr.storeMgr.isAllowDownload()
                || !mDev.isConnected) {
            return false;
        }
        // With files queued, the only remaining veto is an HTTP device that is recording.
        if(!imageList.isEmpty() || !videoList.isEmpty()) {
            //HTTP类型设备正在录制时，不允许下载
            if(mDev.devApiType == 1 && mDev.recordInfo.isStarted) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 复位相关初始数据
     */
    private void reInit() {
        // Under fileLock, downloading is disabled and thumbnail names, both queues and pathSet are
        // cleared, so the next listing is processed as entirely new.
        synchronized (fileLock) {
            setDownloadEnable(false);
            thumbList.clear();
            this.imageList.clear();
            this.videoList.clear();
            this.pathSet.clear();
        }
    }

    /**
     * Called from isInterrupt when an HTTP device starts recording; entries are marked unchecked
     * before both queues are emptied, which ends the workers' loops.
     */
    private synchronized void removeAllFileFromDownloadList() {
        Iterator<VBaseFile> itrVdo= this.videoList.iterator();
        while(itrVdo.hasNext()) {
            itrVdo.next().isCheck= false;
        }
        itrVdo= this.imageList.iterator();
        while(itrVdo.hasNext()) {
            itrVdo.next().isCheck= false;
        }
        videoList.clear();
        imageList.clear();
    }
}
