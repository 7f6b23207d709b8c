/*
 * Keeps a per-device set of files reported by a camera and moves them to the phone through a
 * DownloadHandler, deleting camera copies once they are stored locally. Files enter deviceFiles
 * through updateFiles or download and are sorted into three queues (images, ordinary videos, and
 * lock-type videos in cropList), all guarded by filesUpdateLock. download starts one round thread
 * that runs doDownload, which starts an image worker and a video worker; each worker keeps handing
 * the head of its queue to the handler until the queue drains or isNeedDownload turns false.
 * onDownOk and onDownError take finished or failing files off the queues, and remove then recounts
 * the device's pending files from the DAOs. Network-switch and SD-card-format messages enable,
 * disable or reset this state.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.phone.NetworkSwitchListener;
import com.bririrex.app.sdk.bz.phone.model.VNetworkInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Registers itself as a network-switch listener and as an observer of the three SD-card format
 * messages when constructed; destory removes those registrations, clears the stop listener and
 * stops downloading.
 */
public class DeviceDownloadMgr implements IMsgObserver, NetworkSwitchListener {

    /**
     * Callbacks for the caller of onStartDownLoadLockVideo, telling it when the image worker, the
     * video worker and the whole round have stopped; the listener is dropped by
     * cancelDownLoadStopLitener.
     */
    public interface OnDownLoadStopLitener {

        /**
         * Fired from the image worker's onFinish2, or at once by onStartDownLoadLockVideo when no
         * image worker is running.
         */
        void onImageDownLoadStop();

        /**
         * Fired from the video worker's onFinish2, or at once by onStartDownLoadLockVideo when no
         * video worker is running.
         */
        void onVideoDownLoadStop();

        /**
         * Fired when a worker or the round ends and the checks show nothing else still running; it
         * can fire more than once for one stop, for example from both a worker and the round
         * thread.
         */
        void onDownLoadStopComplete();
    }

    /** Log tag */
    private static final String      TAG               = "DeviceDownloadMgr";
    /**
     * Shared service that supplies the image and video DAOs, message broadcasting and, through
     * downMgr.deviceDownloadMgrs, the managers of other devices.
     */
    private LocalResService          resSev;
    protected final Device           device;
    protected final int              albumId;
    /**
     * Performs the transfers; this class steers it only through the imageCancelled, videoCancelled
     * and thumbQueueOpen flags and the thumbnail calls.
     */
    protected DownloadHandler        downloadHandler;
    /**
     * Master switch read by isNeedDownload; download sets it true, while stop, reInit and a Wi-Fi
     * disconnect set it false.
     */
    private boolean                  isEnableDownload  = false;
    /**
     * True while a round thread started by download is alive; cleared in that thread's onFinish2.
     * syncData2Device skips its work while this is true.
     */
    protected boolean                downloading       = false;
    /**
     * Set before a video worker starts and cleared in its onFinish2; managers of associated
     * devices read it in isNeedWaitOtherDeviceFinish.
     */
    private boolean                  isVideoDowning    = false;               // 视频下载状态
    private boolean                  isImageDowning    = false;               // 图片下载状态
    /**
     * While true, updateFiles does not start a download round; set by onStartDownLoadLockVideo and
     * cleared by onStopDownLoadingLockVideo and by Wi-Fi connect or disconnect.
     */
    private boolean                  isLockVideoDowning= false;
    /**
     * Guards deviceFiles and the three queues; workers hold it only while picking the head item,
     * never during the transfer itself.
     */
    private Object                   filesUpdateLock   = new Object();
    private Object                   downStartLock     = new Object();
    /**
     * Every file known on the device that is not yet finished or removed; start rebuilds the
     * queues from it. Membership depends on VBaseFile's own equality.
     */
    private HashSet<VBaseFile>       deviceFiles       = new HashSet<VBaseFile>();
    private ArrayList<VBaseFile>     imageList         = new ArrayList<VBaseFile>();
    private ArrayList<VBaseFile>     videoList         = new ArrayList<VBaseFile>();
    /**
     * Queue of lock-type videos; every video worker takes from it before it looks at videoList.
     */
    private ArrayList<VBaseFile>     cropList          = new ArrayList<VBaseFile>();
    private FileLoadInfo             videoLoadInfo     = new FileLoadInfo();
    /**
     * Files excluded from download; start and updateFiles leave them unchecked and out of the
     * queues. A Wi-Fi disconnect clears it.
     */
    private HashSet<VBaseFile>       unDownList        = new HashSet<VBaseFile>(); // 同步相册用
    private OnDownLoadStopLitener    onDownLoadStopLitener;

    /**
     * onDownError takes a file off the queues once its downNum is at least this; add2DownladList
     * and start reset downNum to 0 when they queue a file.
     */
    private static final int         MAX_DOWN_FAIL_NUM = 3;

    public DeviceDownloadMgr(LocalResService resSev, Device device, int albumId,
                             FileDownloadListener listener) {
        this.resSev = resSev;
        this.device = device;
        this.albumId = albumId;
        // The handler gets this manager and the same album, device and listener.
        downloadHandler = new DownloadHandler(resSev, this, device, albumId, listener);
        // Each registration made here is undone in destory.
        AppLib.getInstance().phoneMgr.netMgr.registerNetworkSwitchListener(this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_START, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
    }

    /**
     * 添加文件到下载列表中
     * @param files 需要追加的文件列表
     */
    private void add2DownladList(List<VBaseFile> files) {
        // Null or empty input leaves all queues untouched, which is why download(null, ...) and
        // start's empty list only start a round.
        if (files == null || files.size() == 0) {
            VLog.d(TAG, "add2DownladList list is empty");
            return;
        }
        synchronized (filesUpdateLock) {
            // When the first file is a lock-type video, all files join deviceFiles but every queue
            // is emptied and only that first file goes into cropList, so the next round downloads
            // just it. For example, [lockA, lockB] leaves cropList = [lockA]. isCheck and downNum
            // are not reset on this path.
            if(files.get(0).isVideoFile() && files.get(0).type == VBaseFile.TYPE_LOCK){
                deviceFiles.addAll(files);
                videoList.clear();
                cropList.clear();
                imageList.clear();
                cropList.add(files.get(0));
                Collections.sort(videoList);
                return;
            }
            // Otherwise each file is merged without duplicates, marked checked and given a fresh
            // failure count, then placed by kind: lock videos in cropList, other videos in
            // videoList, the rest in imageList.
            for (VBaseFile f : files) {
                if (!deviceFiles.contains(f)) {
                    deviceFiles.add(f);
                }
                f.isCheck = true;
                f.downNum = 0;
                if (f.isVideoFile()) {
                    if(f.type == VBaseFile.TYPE_LOCK){
                        if(!cropList.contains(f)){
                            cropList.add(f);
                        }
                    }else{
                        if (!videoList.contains(f)) {
                            videoList.add(f);
                        }
                    }
                } else {
                    if (!imageList.contains(f)) {
                        imageList.add(f);
                    }
                }
            }
            // Workers always take index 0, so this sort, by VBaseFile's natural order, fixes the
            // download order.
            Collections.sort(videoList);
            Collections.sort(imageList);
            Collections.sort(cropList);
        }
    }

    /** 删除设备中的资源文件 */
    private void deleteDeviceFiles(final List<VBaseFile> files, final boolean isUpdateLocalFile) {
        // Empty or null input sends nothing to the device.
        if (files == null || files.isEmpty()) return;
        // A private copy is used so the background thread does not see later changes to the
        // caller's list.
        final List<VBaseFile> allFiles = new ArrayList<VBaseFile>();
        allFiles.addAll(files);
        // Runs on its own thread because synSendCtrlCmd waits for the device's reply.
        new VRunnable("deleteDeviceFiles") {
            @Override
            public void vrun() {
                // API type 0 sends one delete command for the whole batch; faultNo 0 means
                // success, which drops the files from deviceFiles and the queues and broadcasts
                // success, otherwise failure is broadcast.
                if (device.devApiType == 0) {
                    if (RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_DEL, allFiles).faultNo == 0) {
                        remove(allFiles, true);
                        resSev.notifyMessage(GlobalMsgID.RESOURCE_REMOTE_DELETE_SUCCESS, allFiles);
                        /** 同步本地数据库 */
                        if(isUpdateLocalFile){
                            // Only when asked, the local rows are deleted by localUrl, videos
                            // through videoDao and other files through imageDao.
                            for(VBaseFile tmpFile : allFiles){
                                if (tmpFile.isVideoFile()) {
                                    resSev.videoDao.deleteVideoByFilePath(tmpFile.localUrl);
                                } else {
                                    resSev.imageDao.deleteImageByFilePath(tmpFile.localUrl);
                                }
                            }
                        }
                    } else {
                        resSev.notifyMessage(GlobalMsgID.RESOURCE_REMOTE_DELETE_FAILED, allFiles);
                    }
                } else if (device.devApiType == 1) {
                    for(VBaseFile tmpFile : allFiles){
                        if (RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_DEL,
                                tmpFile).faultNo == 0) {
                            remove(allFiles, true);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Body of a round thread: it keeps looping while isNeedDownload holds, starting whichever
     * worker is missing, so the round outlives its workers only until the queues empty or
     * downloading is disabled.
     */
    private boolean doDownload() {
        VLog.d(TAG, "doAutoDownload():" + System.currentTimeMillis());
        while (isNeedDownload()) {
            // 视频下载中或者有其他设备视频下载中或图片下载中，先休息
            if (isVideoDowning || isImageDowning || isNeedWaitOtherDeviceFinish()) {
                TimeUtils.sleep(500);
            }
            // On devices that need one transfer at a time, images go first and the video worker is
            // started only from the image worker's onFinish2, or on a later pass once imageList is
            // empty.
            if(VerConstant.isDeviceNeedDownloadOneByOne(device)){
                int waitDownThumbTime = 0;
                VLog.v(TAG, "miniOne start download img, isImageDowning = "+isImageDowning+", imageList.isEmpty() = "+imageList.isEmpty()+ ", handler.isDownThumbing = "+downloadHandler.thumbThreadRunning);
                // Blocks this round, polling every 300 ms with no upper bound, until the handler's
                // thumbnail thread has stopped.
                while(downloadHandler != null && downloadHandler.thumbThreadRunning ){
                    TimeUtils.sleep(300);
                    waitDownThumbTime += 300;
                    VLog.v(TAG, "waitDownThumbTime = "+waitDownThumbTime);
                }
                // The check-and-set of isImageDowning happens on this single round thread, and the
                // flag is cleared only when the worker finishes.
                if (!isImageDowning && !imageList.isEmpty()) {
                    isImageDowning = true;
                    new VRunnable("doAutoDownload_img_thread") {
                        @Override
                        protected void onFinish2() {
                            isImageDowning = false;
                            super.onFinish2();
                            // Whole-round completion is reported only when no round thread and no
                            // video worker remain.
                            if(!downloading && !isVideoDowning && onDownLoadStopLitener != null){
                                onDownLoadStopLitener.onDownLoadStopComplete();
                            }
                            if(onDownLoadStopLitener != null){
                                onDownLoadStopLitener.onImageDownLoadStop();
                            }
                            /** 下载完图片，启动视频下载线程 */
                            VLog.v(TAG, "miniOne start download video 11111");
                            // If another associated device is downloading video, nothing starts
                            // here; the round's next pass then takes the else branch below once
                            // imageList is empty.
                            if (!isNeedWaitOtherDeviceFinish() && !isVideoDowning && !(videoList.isEmpty() && cropList.isEmpty())) {
                                isVideoDowning = true;
                                new VRunnable("doAutoDownload_video_thread") {
                                    @Override
                                    protected void onFinish2() {
                                        isVideoDowning = false;
                                        super.onFinish2();
                                        if(!downloading && onDownLoadStopLitener != null){
                                            onDownLoadStopLitener.onDownLoadStopComplete();
                                        }
                                        if(onDownLoadStopLitener != null){
                                            onDownLoadStopLitener.onVideoDownLoadStop();
                                        }
                                    }
                                    @Override
                                    public void vrun() {
                                        // The worker never removes items itself: a file stays at
                                        // the head until onDownOk, onDownError or remove takes it
                                        // out, so a failed transfer below the retry limit is tried
                                        // again.
                                        while (!(videoList.isEmpty() && cropList.isEmpty()) && isNeedDownload()) {
                                            VVideo video = null;
                                            synchronized (filesUpdateLock) {
                                                // Lock videos always come first; under
                                                // GlobalConfig.isVolvoVersion the device is asked to
                                                // enable fast download, and a DEV_NOT_ALLOW_OPT
                                                // reply broadcasts DEVICE_NOT_ALLOW_DOWNLOAD and
                                                // drops that file before the loop condition is
                                                // checked again.
                                                if(!cropList.isEmpty()){
                                                    video = (VVideo) cropList.get(0);
                                                    if(GlobalConfig.isVolvoVersion() && AppLib.getInstance().devMgr
                                                            .setSuperDownloadEnable4RspMsg(device, true).faultNo == ErrCode.DEV_NOT_ALLOW_OPT){
                                                        AppLib.getInstance().liveMgr.notifyMessage(
                                                                GlobalMsgID.DEVICE_NOT_ALLOW_DOWNLOAD, null);
                                                        cropList.remove(video);
                                                        continue;
                                                    }
                                                }
                                                // An ordinary video is picked only when no lock
                                                // video is taken on this pass.
                                                if(video == null &&  !videoList.isEmpty()){
                                                    video = (VVideo) videoList.get(0);
                                                }
                                            }
                                            // The transfer runs outside filesUpdateLock so other
                                            // threads can change the queues meanwhile.
                                            if (video != null) {
                                                downloadHandler.downloadVideo(video);
                                            }
                                            // 300 ms pause between video items; images use 100 ms.
                                            TimeUtils.sleep(300);
                                        }
                                    }
                                }.start();
                            }
                        }
                        @Override
                        public void vrun() {
                            // Image worker: same pattern as the video worker; the head image stays
                            // queued until a callback removes it.
                            while (!imageList.isEmpty() && isNeedDownload()) {
                                VImage image = null;
                                synchronized (filesUpdateLock) {
                                    if(!imageList.isEmpty()){
                                        image = (VImage) imageList.get(0);
                                    }
                                }
                                // A null image means the queue emptied between the loop check and
                                // the locked read.
                                if (image != null) {
                                    downloadHandler.downloadImage(image);
                                }
                                TimeUtils.sleep(100);
                            }
                        }
                    }.start();                    
                }else{
                    VLog.v(TAG, "miniOne start download video 22222");
                    // One-at-a-time path once no image worker is started: only the video worker is
                    // considered, under the same conditions as the chained start above.
                    if (!isNeedWaitOtherDeviceFinish() && !isVideoDowning && !(videoList.isEmpty() && cropList.isEmpty())) {
                        isVideoDowning = true;
                        new VRunnable("doAutoDownload_video_thread") {
                            @Override
                            protected void onFinish2() {
                                isVideoDowning = false;
                                super.onFinish2();
                                if(!downloading && onDownLoadStopLitener != null){
                                    onDownLoadStopLitener.onDownLoadStopComplete();
                                }
                                if(onDownLoadStopLitener != null){
                                    onDownLoadStopLitener.onVideoDownLoadStop();
                                }
                            }
                            @Override
                            public void vrun() {
                                // Same loop as the chained video worker above: lock videos first,
                                // then ordinary videos, 300 ms apart.
                                while (!(videoList.isEmpty() && cropList.isEmpty()) && isNeedDownload()) {
                                    VVideo video = null;
                                    synchronized (filesUpdateLock) {
                                        if(!cropList.isEmpty()){
                                            video = (VVideo) cropList.get(0);
                                            if(GlobalConfig.isVolvoVersion() && AppLib.getInstance().devMgr
                                                    .setSuperDownloadEnable4RspMsg(device, true).faultNo == ErrCode.DEV_NOT_ALLOW_OPT){
                                                AppLib.getInstance().liveMgr.notifyMessage(
                                                        GlobalMsgID.DEVICE_NOT_ALLOW_DOWNLOAD, null);
                                                cropList.remove(video);
                                                continue;
                                            }
                                        }
                                        if(video == null &&  !videoList.isEmpty()){
                                            video = (VVideo) videoList.get(0);
                                        }
                                    }
                                    if (video != null) {
                                        downloadHandler.downloadVideo(video);
                                    }
                                    TimeUtils.sleep(300);
                                }
                            }
                        }.start();
                    }                    
                }
            }
            else{
                // 启动视频下载线程
                if (!isNeedWaitOtherDeviceFinish() && !isVideoDowning && !(videoList.isEmpty() && cropList.isEmpty())) {
                    // On other devices both workers may run at once; the video worker is started
                    // first.
                    isVideoDowning = true;
                    new VRunnable("doAutoDownload_video_thread") {
                        @Override
                        protected void onFinish2() {
                            isVideoDowning = false;
                            super.onFinish2();
                            if(!downloading && onDownLoadStopLitener != null){
                                onDownLoadStopLitener.onDownLoadStopComplete();
                            }
                            if(onDownLoadStopLitener != null){
                                onDownLoadStopLitener.onVideoDownLoadStop();
                            }
                        }
                        @Override
                        public void vrun() {
                            // Same video loop as in the one-at-a-time path.
                            while (!(videoList.isEmpty() && cropList.isEmpty()) && isNeedDownload()) {
                                VVideo video = null;
                                synchronized (filesUpdateLock) {
                                    if(!cropList.isEmpty()){
                                        video = (VVideo) cropList.get(0);
                                        if(GlobalConfig.isVolvoVersion() && AppLib.getInstance().devMgr
                                                .setSuperDownloadEnable4RspMsg(device, true).faultNo == ErrCode.DEV_NOT_ALLOW_OPT){
                                            AppLib.getInstance().liveMgr.notifyMessage(
                                                    GlobalMsgID.DEVICE_NOT_ALLOW_DOWNLOAD, null);
                                            cropList.remove(video);
                                            continue;
                                        }
                                    }
                                    if(video == null &&  !videoList.isEmpty()){
                                        video = (VVideo) videoList.get(0);
                                    }
                                }
                                if (video != null) {
                                    downloadHandler.downloadVideo(video);
                                }
                                TimeUtils.sleep(300);
                            }
                        }
                    }.start();
                }
                // 启动图片下载线程
                if (!isImageDowning && !imageList.isEmpty()) {
                    // Image worker for the parallel path; unlike the one-at-a-time path, its
                    // onFinish2 starts nothing.
                    isImageDowning = true;
                    new VRunnable("doAutoDownload_img_thread") {
                        @Override
                        protected void onFinish2() {
                            isImageDowning = false;
                            super.onFinish2();
                            if(!downloading && !isVideoDowning && onDownLoadStopLitener != null){
                                onDownLoadStopLitener.onDownLoadStopComplete();
                            }
                            if(onDownLoadStopLitener != null){
                                onDownLoadStopLitener.onImageDownLoadStop();
                            }
                        }
                        @Override
                        public void vrun() {
                            // Same image loop as above, 100 ms between items.
                            while (!imageList.isEmpty() && isNeedDownload()) {
                                VImage image = null;
                                synchronized (filesUpdateLock) {
                                    if(!imageList.isEmpty()){
                                        image = (VImage) imageList.get(0);
                                    }
                                }
                                if (image != null) {
                                    downloadHandler.downloadImage(image);
                                }
                                TimeUtils.sleep(100);
                            }
                        }
                    }.start();                
                }                
            }            
        }
        // Every path returns false, and download ignores the value.
        return false;
    }

    /**
     * Decides whether the camera copy is deleted after a local copy exists; null gives false.
     */
    private boolean isNeedDelRemoteFile(VBaseFile f) {
        if (null == f) return false;
        // Lock videos are never deleted from the camera.
        if (f.type == VBaseFile.TYPE_LOCK) {
            return false;
        } else if (f.type == VBaseFile.TYPE_GSENSOR && !GlobalConfig.isGeometry()) {
            return false;
        } else if (GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE) {
            return false;
        }
        return true;
    }

    /**
     * Single gate for starting rounds and for every worker and round loop, so turning any
     * condition false lets the threads run out.
     */
    private boolean isNeedDownload() {
        try {
            // All three must hold: downloading enabled here, storage allowing downloads, and the
            // device connected.
            boolean storeAllowDownload = AppLib.getInstance().phoneMgr.storeMgr.isAllowDownload();
            if (!isEnableDownload || !storeAllowDownload || !device.isConnected) {
                VLog.d(TAG, "no need download, isEnableDownload:" + isEnableDownload + ", isAllowDownload:" + storeAllowDownload + ", isConnected:" + device.isConnected);
                return false;
            }
            // Empty queues end the loops even while downloading stays enabled.
            if (imageList.isEmpty() && videoList.isEmpty() && cropList.isEmpty()) {
                VLog.d(TAG, "no need download, list is empty");
                return false;
            }
            // API type 1 devices are not downloaded from while a recording is running.
            if (device.devApiType == 1 && device.recordInfo.isStarted) {
                VLog.d(TAG, "no need download, is start record");
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception, for example an unset recordInfo, is logged and treated as no
            // download.
            VLog.e(TAG, e);
            return false;
        }
       
    }
    
    /** 只有在同时联机多台关联的设备时，并且不是当前下载的设备，有一个视频文件正在下载，就认为需要等待 */
    private boolean isNeedWaitOtherDeviceFinish() {
        // Only a hardware-associated device waits, and only for other managers whose device is
        // also hardware-associated and different from this one.
        if (device != null && device.isAssociateByHard() && resSev != null && resSev.downMgr != null) {
            // Reads the other managers' isVideoDowning flags without locking.
            for (DeviceDownloadMgr o : resSev.downMgr.deviceDownloadMgrs.values()) {
                if (o == this || o == null || this.device.equals(o.device) || o.device == null
                    || !o.device.isAssociateByHard()) continue;
                // One other associated device with a running video worker is enough to make this
                // device wait.
                if (o != null && o.isVideoDowning) { return true; }
            }
        }
        return false;
    }

    /**
     * 判断事件录像列表中的事件文件与正常录像列表中的紧急事件录像是否有覆盖关系。相交即认为有覆盖
     */
    private void judgeLinkPlayback(List<DevFileInfo> videoFileList, VVideo f) {
        // Links a G-sensor video to each playback entry it overlaps.
        for (DevFileInfo info : videoFileList) {
            // The test is: start inside [start, end) or end inside (start, end]. For entry
            // 100–200, an event from 190 to 210 matches because 190 lies inside.
            if ((f.startTime >= info.startTime && f.startTime < info.endTime)
                || (f.endTime > info.startTime && f.endTime <= info.endTime)) {
                info.addLinkEvent(f.name);
            }
        }
    }

    /**
     * Called by destory and onStopDownLoadingLockVideo; callbacks already underway still use the
     * value they read.
     */
    public void cancelDownLoadStopLitener(){
        this.onDownLoadStopLitener = null;
    }

    /** 取消下载文件列表 */
    public void canel(List<VBaseFile> canelList) {
        // The files leave the queues but stay in deviceFiles, so a later start queues them again.
        remove(canelList, false);
    }

    /** 删除文件列表 */
    public void delete(List<VBaseFile> delList) {
        // Null or empty input does nothing.
        if (delList == null || delList.isEmpty()) return;
        List<VBaseFile> delDevFiles = new ArrayList<VBaseFile>();
        synchronized (filesUpdateLock) {
            // Runs under filesUpdateLock, so remove's own locking re-enters it; files leave
            // deviceFiles and the queues, and any transfer of them is cancelled.
            remove(delList, true);
            for (VBaseFile f : delList) {
                if (isNeedDelRemoteFile(f)) {
                    delDevFiles.add(f);
                }
                if (f.isVideoFile()) {
                    // The cancel flags are per kind, so cancelling stops whichever file of that
                    // kind the handler is transferring.
                    if (downloadHandler.isDownloading(f)) {
                        downloadHandler.videoCancelled = true;
                    }
                    // G-sensor files keep their local rows; all other files have their row deleted
                    // by localUrl.
                    if (f.type != VBaseFile.TYPE_GSENSOR) {
                        resSev.videoDao.deleteVideoByFilePath(f.localUrl);
                    }
                } else {
                    if (downloadHandler.isDownloading(f)) {
                        downloadHandler.imageCancelled = true;
                    }
                    if (f.type != VBaseFile.TYPE_GSENSOR) {
                        resSev.imageDao.deleteImageByFilePath(f.localUrl);
                    }
                }
            }
        }
        // Camera deletion runs after the lock is released, on deleteDeviceFiles' own thread, and
        // only for files isNeedDelRemoteFile allows.
        deleteDeviceFiles(delDevFiles, false);
    }

    /** 释放 */
    public void destory() {
        // Undoes the constructor's registrations, drops the stop listener, then empties the queues
        // and cancels transfers through stop.
        AppLib.getInstance().phoneMgr.netMgr.unRegisterNetworkSwitchListener(this);
        AppLib.getInstance().devMgr.unRegister(GlobalMsgID.DEVICE_SDCARD_FORMAT_START, this);
        AppLib.getInstance().devMgr.unRegister(GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED, this);
        AppLib.getInstance().devMgr.unRegister(GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS, this);
        cancelDownLoadStopLitener();
        stop();
    }

    /**
     * Merges the files, enables downloading and starts a round unless one is already running; a
     * null or empty list just restarts from the existing queues.
     */
    public void download(final List<VBaseFile> fileList, final long delay) {
        add2DownladList(fileList);
        setDownloadEnable(true);
        // A request headed by a lock video cancels the video transfer in progress so the worker
        // moves to the lock video that add2DownladList placed alone in cropList.
        if(fileList != null && !fileList.isEmpty() && fileList.get(0).isVideoFile() 
            && fileList.get(0).type == VBaseFile.TYPE_LOCK){
            downloadHandler.videoCancelled = true;
        }
        VLog.d(TAG, "startDownloadThread(final int delay):" + System.currentTimeMillis());
        synchronized (downStartLock) {
            // A call made during a round only merges its files; the running round and its workers
            // read the queues live and pick them up.
            if (downloading) {
                VLog.d(TAG, "download fail, reason:isDownloading");
                return;
            }
            // Nothing is started when isNeedDownload fails, for example when the device is
            // disconnected or all queues are empty.
            if (!isNeedDownload()) {
                return;
            }
            // Set under downStartLock before the thread starts, so two concurrent calls cannot
            // both start a round.
            downloading = true;
            VLog.i(TAG, "start download remote file after delay " +delay+ " millisecond.");
            new VRunnable(device.bssid+"_download_thread") {
                @Override
                protected void onFinish2() {
                    // Clearing this lets the next download call start a new round; the end message
                    // follows.
                    downloading = false;
                    resSev.notifyMessage(GlobalMsgID.LOACL_RESOURCE_DOWNLOAD_END, device);
                    VLog.i(TAG, "one round download is finish.");
                    if(!isVideoDowning && onDownLoadStopLitener != null){
                        onDownLoadStopLitener.onDownLoadStopComplete();
                    }
                }
                @Override
                public void vrun() {
                    // Waits before starting: updateFiles passes 5000 ms unless told to start at
                    // once, and a Wi-Fi connect passes 1000 ms.
                    TimeUtils.sleep(delay);
                    resSev.notifyMessage(GlobalMsgID.LOACL_RESOURCE_DOWNLOAD_START, device);
                    doDownload();
                }
            }.start();            
        }
    }

    /** 文件是否正在下载列表中，如果存在即可能在下载中或者等待下载 */
    public boolean isOnDownList(VBaseFile f) {
        // A file counts as on the list while it sits in any of the three queues, whether waiting
        // or being transferred.
        if (null == f) { return false; }
        synchronized (filesUpdateLock) {
            if (!cropList.contains(f) && !imageList.contains(f) && !videoList.contains(f))
                return false;
            return true;
        }
    }

    @Override
    public boolean msgArrival(int msgType, Object obj) {
        // Returns false for every message.
        switch (msgType) {
        case GlobalMsgID.DEVICE_SDCARD_FORMAT_START: {
            // Formatting clears all known files and queues, then recounts the pending files from
            // the database and broadcasts the new count.
            reInit();
            device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device))
                + resSev.videoDao.queryNeedDownCountByAlbumId((VAlbum.getIdByDevice(device)));
            resSev.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, device);
        }
            break;
        case GlobalMsgID.DEVICE_SDCARD_FORMAT_FAILED:
        // After formatting ends, either way, the event list is queried again on a background
        // thread because the query waits for the device.
        case GlobalMsgID.DEVICE_SDCARD_FORMAT_SUCCESS: {
            new VRunnable("updateDownloadList") {
                public void vrun() {
                    updateEventList();
                }
            }.start();
        }
            break;
        }
        return false;
    }
    
    @Override
    public void onCameraWifiConnected(Device dev) {
        isLockVideoDowning = false;
        if(dev != null && dev.isConnected){                
            download(null, 1000);
            downloadHandler.downloadThumb(null);
        }        
    }
    
    @Override
    public void onCameraWifiDisconnected(boolean isDev) {
        isLockVideoDowning = false;
        setDownloadEnable(false);
        downloadHandler.thumbQueueOpen = false;
        unDownList.clear();
    }
    @Override
    public void onInternetConnected(VNetworkInfo netInfo) {
    }
    
    /**
     * Below the limit the file stays at the head of its queue, so its worker tries it again on the
     * next pass.
     */
    public void onDownError(VBaseFile file) {
        // At three or more failures the file leaves the queues but stays in deviceFiles, so start
        // can queue it again with downNum reset to 0.
        if (file.downNum >= MAX_DOWN_FAIL_NUM) {
            file.isCheck = false;
            List<VBaseFile> list = new ArrayList<VBaseFile>();
            list.add(file);
            remove(list, false);
        }
    }
    
    /**
     * A finished file leaves both deviceFiles and the queues and may then be deleted from the
     * camera.
     */
    public void onDownOk(VBaseFile file) {
        file.isCheck = false;
        List<VBaseFile> list = new ArrayList<VBaseFile>();
        list.add(file);
        this.remove(list, true);
        // Camera deletion is also skipped for car and geometry builds.
        if (isNeedDelRemoteFile(file) && !GlobalConfig.isCarVersion() && !GlobalConfig.isGeometry()) {//专车版不删除
            this.deleteDeviceFiles(list, false);
        }
        // Once the last video is done, fast download is switched off, except on two device models
        // matched through VerConstant.modeMatchMethod.
        if(file.isVideoFile() && videoList.isEmpty() && cropList.isEmpty() 
            && !"BelteTix miniONE".equals(VerConstant.modeMatchMethod(device)) && !"BelteTix mix3".equals(VerConstant.modeMatchMethod(device))){
            /** 所有视频下载完成后，关闭高速下载 */
            VLog.v(TAG, "onDownOk video down finish, setSuperDownloadEnable false.");
                AppLib.getInstance().devMgr.setSuperDownloadEnable(device, false);
        }
        // Storage alarm state is refreshed after every finished file.
        AppLib.getInstance().phoneMgr.storeMgr.updateSDCardSpaceAlarm();
    }
    /**
     * Stores the listener and blocks automatic starts from updateFiles before stopping.
     */
    public void onStartDownLoadLockVideo(OnDownLoadStopLitener stopLitener){
        isLockVideoDowning = true;
        this.onDownLoadStopLitener = stopLitener;
        // Workers that are already idle are reported at once; running workers report later from
        // their onFinish2 after stop below cancels them.
        if(!downloading && !isVideoDowning && onDownLoadStopLitener != null){
            onDownLoadStopLitener.onDownLoadStopComplete();
        }
        if(!isVideoDowning && onDownLoadStopLitener != null){
            onDownLoadStopLitener.onVideoDownLoadStop();
        }
        if(!isImageDowning && onDownLoadStopLitener != null){
            onDownLoadStopLitener.onImageDownLoadStop();
        }
        // stop empties the queues and sets both cancel flags, so the running workers end.
        stop();
    }
    
    /**
     * Reverses onStartDownLoadLockVideo: the listener is dropped, automatic starts are allowed
     * again, and thumbnails and the queues are rebuilt from deviceFiles.
     */
    public void onStopDownLoadingLockVideo(){
        cancelDownLoadStopLitener();
        isLockVideoDowning = false;
        downloadHandler.downloadThumb(null);
        // start re-queues all known files except excluded ones and starts a round.
        start();
    }
    /**
     * Forgets every known file and all queued thumbnail names, leaving the manager empty.
     */
    public void reInit() {
        synchronized (filesUpdateLock) {
            // Removing deviceFiles itself is possible because remove's final removeAll calls take
            // everything out.
            remove(deviceFiles, true);
            setDownloadEnable(false);
            downloadHandler.thumbQueueOpen = false;
            // Unlike stop, both cancel flags are reset to false so later transfers are not
            // cancelled right away.
            downloadHandler.imageCancelled = false;
            downloadHandler.videoCancelled = false;
            // The thumbnail queue is cleared under its own monitor as well as filesUpdateLock.
            synchronized (downloadHandler.thumbNameQueue) {
                downloadHandler.thumbNameQueue.clear();
            }
        }
    }

    /**
     * Takes files off the queues, cancelling any transfer of them; with isRemoveFromDeviceFile
     * false they stay in deviceFiles so start can queue them again.
     */
    public void remove(Collection<VBaseFile> fileList, boolean isRemoveFromDeviceFile) {
        if (null == fileList) { return; }
        synchronized (filesUpdateLock) {
            for (VBaseFile file : fileList) {
                file.isCheck = false;
                // Cancellation is per kind, so the running image or video transfer is stopped only
                // when one of these files is the one in progress.
                if (downloadHandler.isDownloading(file)) {
                    if (file.isVideoFile()) {
                        downloadHandler.videoCancelled = true;
                    } else {
                        downloadHandler.imageCancelled = true;
                    }
                }
            }
            // Only a true flag forgets the files entirely.
            if(isRemoveFromDeviceFile){
                deviceFiles.removeAll(fileList);
            }
            imageList.removeAll(fileList);
            videoList.removeAll(fileList);
            cropList.removeAll(fileList);
        }
        // The count comes from the database, outside the lock: for example 3 images and 2 videos
        // still needing download give remoteFileNum = 5.
        device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device))
            + resSev.videoDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device));
        resSev.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, device);
    }


    /**
     * Unlike remove, this cancels no transfer, keeps deviceFiles, and does not update the pending
     * count.
     */
    public void removeAllFileFromDownloadList() {
        synchronized (filesUpdateLock) {
            for (VBaseFile file : cropList) {
                file.isCheck = false;
            }
            for (VBaseFile file : videoList) {
                file.isCheck = false;
            }
            for (VBaseFile file : imageList) {
                file.isCheck = false;
            }
            cropList.clear();
            videoList.clear();
            imageList.clear();
        }
    }

    public void setDownloadEnable(boolean isEnable) {
        isEnableDownload = isEnable;
    }

    /**
     * Rebuilds the three queues from deviceFiles, resetting each file's check flag and failure
     * count and skipping excluded files.
     */
    public void start() {
        videoList.clear();
        cropList.clear();
        imageList.clear();
        synchronized (filesUpdateLock) {
            // Excluded files are marked unchecked and not queued.
            for (VBaseFile f : deviceFiles) {
                if(unDownList.contains(f)){// 同步相册用
                    f.isCheck = false;
                    continue;
                }
                f.isCheck = true;
                f.downNum = 0;
                if (f.isVideoFile()) {
                    if(f.type == VBaseFile.TYPE_LOCK){
                        cropList.add(f);
                    }else{
                        videoList.add(f);
                    }
                } else {
                    imageList.add(f);
                }
            }
            Collections.sort(videoList);
            Collections.sort(imageList);
            Collections.sort(cropList);
        }
        // An empty list adds nothing, so this call only enables downloading and starts a round
        // over the rebuilt queues.
        download(new ArrayList<VBaseFile>(), 0);
    }

    /**
     * deviceFiles is kept so start can resume; both cancel flags stop any transfer in progress.
     */
    public void stop() {
        removeAllFileFromDownloadList();
        setDownloadEnable(false);
        // These flags stay set until reInit resets them.
        downloadHandler.imageCancelled = true;
        downloadHandler.videoCancelled = true;
    }

    /**
     * Reconciles local records with the files the camera reports; skipped entirely while a round
     * is running.
     */
    public void syncData2Device(Collection<VBaseFile> reportedFiles) {
        // While a round runs, nothing is reconciled and nothing is deleted.
        if (downloading) { return; }
        HashSet<VBaseFile> remoteFiles = new HashSet<VBaseFile>();
        synchronized (filesUpdateLock) {
            // Files present on the camera are the union of those already known and those just
            // reported.
            remoteFiles.addAll(deviceFiles);
            remoteFiles.addAll(reportedFiles);
        }
        ArrayList<VBaseFile> listLocalObdBeltetix = new ArrayList<VBaseFile>();
        ArrayList<VBaseFile> localProject = new ArrayList<VBaseFile>();
        // Records returned by queryDeletesByAlbumId are checked against the camera's files.
        localProject.addAll(resSev.imageDao.queryDeletesByAlbumId(albumId));
        localProject.addAll(resSev.videoDao.queryDeletesByAlbumId(albumId));
        for (VBaseFile f : localProject) {
            // A record whose file is gone from the camera has its local file and its row deleted.
            if (!remoteFiles.contains(f)) {
                // 摄像机资源不存在，应删除手机中本地磁盘相应文件，手机本地关联数据
                f.delete();
                if (f.isVideoFile()) {
                    resSev.videoDao.deleteVideoByFilePath(f.localUrl);
                } else {
                    resSev.imageDao.deleteImageByFilePath(f.localUrl);
                }
            } else {
                // A record whose file is still on the camera is queued for camera deletion when
                // isNeedDelRemoteFile allows it.
                if (isNeedDelRemoteFile(f)) {
                    // 文件本地已经存在，删除摄像机中相应文件
                    listLocalObdBeltetix.add(f);
                }
            }
        }
        // Set when any not-yet-downloaded record was dropped, which triggers the folder refresh
        // and recount below.
        boolean isNeedUpdate = false;
        ArrayList<VBaseFile> tmp = new ArrayList<VBaseFile>();
        // Not-yet-downloaded records whose file is no longer on the camera are deleted locally.
        tmp.addAll(resSev.imageDao.queryUndownByAlbumId(albumId));
        tmp.addAll(resSev.videoDao.queryUndownByAlbumId(albumId));
        for (VBaseFile f : tmp) {
            // For example, a record for a file the camera no longer lists is deleted and sets the
            // flag.
            if (!remoteFiles.contains(f)) {
                f.delete();
                if (f.isVideoFile()) {
                    resSev.videoDao.deleteVideoByFilePath(f.localUrl);
                } else {
                    resSev.imageDao.deleteImageByFilePath(f.localUrl);
                }
                isNeedUpdate = true;
            }
        }
        // Folders and the pending count are refreshed only when something was removed.
        if (isNeedUpdate) {
            resSev.photosModeHandler.updateFolderList(false);
            resSev.notifyMessage(GlobalMsgID.RESOURCE_REMOTE_FILE_CHANGE, null);
            device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(albumId)
                + resSev.videoDao.queryNeedDownCountByAlbumId(albumId);
            resSev.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, device);
        }
        // Passing true removes the local rows too when the camera confirms the deletion (API type
        // 0 only).
        deleteDeviceFiles(listLocalObdBeltetix, true);
    }
    
    /** 在设备录像列表中标记与事件文件关联的录像 */
    public void syncDataToPlayback() {
        // Does nothing without known files or without a non-empty playback list from the device.
        if (deviceFiles != null && !deviceFiles.isEmpty()) {
            // Only G-sensor videos are matched against the device's recordings; other types fall
            // to the empty default case.
            List<DevFileInfo> videoFileList = AppLib.getInstance().liveMgr.getDevVideoFiles(device);
            if (videoFileList != null && !videoFileList.isEmpty()) {
                VLog.d(TAG, "start syncDataToPlayback:" + device);
                for (VBaseFile f : deviceFiles) {
                    if (f instanceof VVideo) {
                        switch (f.type) {
                        case VBaseFile.TYPE_GSENSOR:
                            judgeLinkPlayback(videoFileList, (VVideo)f);
                            break;
                        default:
                            break;
                        }
                    }
                }
                VLog.d(TAG, "stop syncDataToPlayback:" + device);
            }
        }
    }

    public void updateEventList() {
        // Rear-camera devices use the rear query command. The call waits for the device, which is
        // why msgArrival runs it on its own thread.
        if(device.isPostCamDev()){
            RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_QUERY_REAR, null);
        }else{
            RemoteOptor.synSendCtrlCmd(device, AbsApi.RES_EVENT_QUERY, null);
        }
    }

    /**
     * Merges a report from the device into deviceFiles and the database, refreshes queues and
     * thumbnails, and normally starts a round.
     */
    public void updateFiles(List<VBaseFile> reportedFiles, boolean isAutoDownload, boolean isImmediately) {
        VLog.v(TAG, "updateFiles mDev.isAutoDown = "+device.isAutoDown);
        // The isAutoDownload argument is replaced: it becomes the result of the storage alarm
        // check when the device auto-downloads, otherwise false without checking space.
        isAutoDownload = device.isAutoDown ? AppLib.getInstance().phoneMgr.storeMgr.updateSDCardSpaceAlarm()
            : false;//如果不进行自动下载，则不判断空间
        synchronized (filesUpdateLock) {
            for (VBaseFile f : reportedFiles) {
                // A file already known only has its image's attached video URL refreshed in the
                // database when it differs.
                if (deviceFiles.contains(f)) {
                    // 更新图片关联的视频地址
                    if (!f.isVideoFile()) {
                        VImage image = (VImage) f;
                        if (!StringUtils.isEmpty(image.attachVideoUrl)) {
                            // The stored record is read by localUrl and updated only when its URL
                            // really changed.
                            VImage storedImage = resSev.imageDao.queryByFilePath(f.localUrl, false);
                            if (storedImage != null && !image.attachVideoUrl.equals(storedImage.attachVideoUrl)) {
                                storedImage.attachVideoUrl = image.attachVideoUrl;
                                resSev.imageDao.update(storedImage);
                            }
                        }
                    }
                    continue;
                }
                // New videos without a row are inserted and tracked; rows neither deleted nor
                // finished are tracked again; deleted or finished ones are ignored.
                if (f.isVideoFile()) {
                    VVideo video = (VVideo) f;
                    VBaseFile storedVideo = resSev.videoDao.queryByFilePath(f.localUrl, false);
                    // The check flag follows the computed auto-download value, so files seen with
                    // auto download off stay unqueued.
                    if (storedVideo == null) {
                        resSev.videoDao.insert(video);
                        video.isCheck = isAutoDownload;
                        deviceFiles.add(video);
                    } else if (!storedVideo.isDeleted && !storedVideo.isDownFinish) {
                        f.isCheck = isAutoDownload;
                        deviceFiles.add(f);
                    }
                } else {
                    VImage image = (VImage) f;
                    VImage storedImage = resSev.imageDao.queryByFilePath(f.localUrl, false);
                    if (storedImage == null) {
                        resSev.imageDao.insert(image);
                        image.isCheck = isAutoDownload;
                        deviceFiles.add(image);
                    } else {
                        // 更新图片关联的视频地址
                        if (!StringUtils.isEmpty(image.attachVideoUrl)) {
                            if (!image.attachVideoUrl.equals(storedImage.attachVideoUrl)) {
                                storedImage.attachVideoUrl = image.attachVideoUrl;
                                resSev.imageDao.update(storedImage);
                            }
                        }
                        if (!storedImage.isDeleted && !storedImage.isDownFinish) {
                            f.isCheck = isAutoDownload;
                            deviceFiles.add(f);
                        }
                    }
                }
            }
        
            // 更新下载列表
            if(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE){
                // In Custom_NE mode every image is queued and checked regardless of the
                // auto-download value, and a round is requested at once.
                for (VBaseFile f : deviceFiles) {
                    if (!f.isVideoFile()) {
                        f.isCheck = true;
                        imageList.add(f);
                    }
                }
                download(null, isImmediately ? 0 : 5000);
            }else{
                // Otherwise only checked files are queued, and only when auto download is allowed;
                // here lock videos go into videoList, not cropList.
                for (VBaseFile f : deviceFiles) {
                    // Excluded files are unchecked first so the next check skips them.
                    if(unDownList.contains(f)){// 同步相册用
                        f.isCheck = false;
                    }
                    if (!f.isCheck) { continue; }
                    if (f.isVideoFile()) {
                        // Duplicates are avoided, so repeated reports do not queue a file twice.
                        if (!videoList.contains(f) && isAutoDownload) {
                            videoList.add(f);
                        }
                    } else {
                        if (!imageList.contains(f) && isAutoDownload) {
                            imageList.add(f);
                        }
                    }
                }
                Collections.sort(videoList);
                Collections.sort(imageList);
            }
        
            // Thumbnails are requested for every known file, not only the queued ones.
            downloadHandler.downloadThumb(deviceFiles);
            // While a lock video is being handled, files are queued but no round is started.
            if(isLockVideoDowning){
                VLog.v(TAG, " don't download when isLockVideoDowning");
            }else{
                download(null, isImmediately ? 0 : 5000);
            }
            // Geometry builds also link G-sensor videos to the device's recordings.
            if(GlobalConfig.isGeometry()){
                syncDataToPlayback();
            }
        }
        // After the lock is released, folders are refreshed, the change is broadcast, the pending
        // count is recomputed and the reported files are passed to the shared service.
        resSev.photosModeHandler.updateFolderList(false);
        resSev.notifyMessage(GlobalMsgID.RESOURCE_REMOTE_FILE_CHANGE, null);
        device.remoteFileNum = resSev.imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device))
            + resSev.videoDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(device));
        resSev.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, device);
        // All reported files are passed on, including those skipped above.
        resSev.addResSet(reportedFiles);
    }

    /** 更新同步不下载的文件列表 同步相册 */
    public void updateUndownList(boolean isAdd, List<VBaseFile> fs) {
        // Null input does nothing.
        if (null == fs) { return; }
        for (VBaseFile f : fs) {
            // Changes take effect on the next start or updateFiles; files already queued stay
            // queued.
            if (isAdd) {
                if (!unDownList.contains(f)) {
                    unDownList.add(f);
                }
            } else {
                if (unDownList.contains(f)) {
                    unDownList.remove(f);
                }
            }
        }
    }
}
