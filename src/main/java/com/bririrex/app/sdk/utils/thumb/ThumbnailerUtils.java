/*
 * Runs one background worker that takes queued videos and, for each, tells registered listeners
 * about metadata and thumbnail updates, creating a thumbnail from a video frame when one is
 * missing. Each added video goes into two queues under one lock: the thumbnail queue is drained
 * first, and the low queue gives a second pass that only notifies listeners. The worker waits on a
 * condition while both queues are empty, and adding jobs signals it. While the screen is off, the
 * worker pauses before processing its next item. start() creates the worker and registers for
 * screen-lock messages; stop() sets the stop flag, interrupts the worker and unregisters.
 */
package com.bririrex.app.sdk.utils.thumb;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.phone.model.VScreenLockInfo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缩略图工具类
 */
public class ThumbnailerUtils implements Runnable, IMsgObserver {
    public static final String TAG = "Thumbnailerler";
    /**
     * Videos awaiting the first pass, which may create a thumbnail; run() drains this queue before
     * touching mLowItems.
     */
    private final Queue<VVideo> mthumItems = new LinkedList<VVideo>();
    /**
     * Second-pass queue holding the same videos; items taken from it trigger listener callbacks
     * but never thumbnail creation.
     */
    private final Queue<VVideo> mLowItems = new LinkedList<VVideo>();
    protected Thread workerThread;
    /**
     * Set by stop() and cleared by start(); the worker checks it at the top of each loop, so an
     * item already in progress finishes first.
     */
    public boolean isStopping = false;
    /**
     * True while the screen is off; the worker then waits once on notEmpty before processing the
     * item it has already taken.
     */
    private boolean isPauseing = false;
    private final Context mContext;
    private final Lock lock = new ReentrantLock();  
    private final Condition notEmpty = lock.newCondition();
    /**
     * Copy-on-write list, so registering or removing a listener during a callback loop does not
     * disturb the iteration in progress.
     */
    private List<IVideoInfoListener> videoListeners = new CopyOnWriteArrayList<IVideoInfoListener>();
    
    /**
     * Counts queue insertions, so one new video normally adds 2; used only in the progress log and
     * reset to 0 when both queues run empty or are cleared.
     */
    private int totalCount;
    
    public ThumbnailerUtils(Context mContext) {
        this.mContext = mContext;
    }
    
    /**
     * 添加作业
     */
    public void addJob(VVideo job) {
        // Duplicates are checked with contains, so VVideo.equals, separately per queue; a video
        // already in one queue can still be added to the other.
        lock.lock();  
        try { 
            if (!mthumItems.contains(job)) {
                mthumItems.add(job);
                totalCount++;
            }
            if (!mLowItems.contains(job)) {
                mLowItems.add(job);
                totalCount++;
            }
           
            // Wakes the worker if it waits on an empty queue; the same signal also ends a pause
            // wait, letting one item through while the screen is off.
            notEmpty.signal();  
        } finally {  
            lock.unlock();  
        }
        VLog.v(TAG, "Job added: "+ job.localUrl);
    }
    
    /**
     * 添加作业
     */
    public void addJobs(Collection<VVideo> jobs) {
        lock.lock();  
        try { 
            for (VVideo video : jobs) {
                if (!mthumItems.contains(video)) {
                    mthumItems.add(video);
                    totalCount++;
                }
                if (!mLowItems.contains(video)) {
                    mLowItems.add(video);
                    totalCount++;
                }
            }
            notEmpty.signal();
        } finally {  
            lock.unlock();  
        }
        VLog.v(TAG, "Job added: "+ jobs.size());
    }
    
    /**
     * 清除所有作业
     */
    public void clearJobs() {
        lock.lock();  
        try {
            mthumItems.clear();
            mLowItems.clear();
            totalCount = 0;
        } finally {  
            lock.unlock();  
        }
    }
    
    
    /**
     * Returns the live second-pass queue itself, not a copy, and without taking the lock.
     */
    public Queue<VVideo> getQueue() {
        return mLowItems;
    }

    @Override
    public boolean msgArrival(int msgType, Object msgContent) {
        // Screen-off sets the pause flag; screen-on clears it and signals the worker under the
        // lock so a pause wait ends. Messages are ignored after stop().
        if (msgType == GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE) {
            VScreenLockInfo lockInfo = (VScreenLockInfo) msgContent;
            if (!isStopping) {
                VLog.v(TAG, "PHONE_SCRREN_LOCK_CHANGE");
                if (lockInfo.isScrrenOn) {
                    if (isPauseing) {
                        isPauseing = false;
                        lock.lock();  
                        try {  
                            notEmpty.signal();
                        } finally {  
                            lock.unlock();  
                        }
                    }
                } 
                if(!lockInfo.isScrrenOn){
                    if(!isPauseing) {
                        isPauseing = true;
                    }
                }
            }
        }
        return false;
    }
    
    public void pause() {
        
    }

    public void registerListener(IVideoInfoListener listener) {
        videoListeners.add(listener);
    }
    
    @Override
    public void run() {
        VLog.v(TAG, "Thumbnailer started");
        boolean wait = false;
        int current = 0;
        try {
            while (!isStopping) {
                lock.lock();
                VLog.v(TAG, String.format("Thumbnailer works %s/%s ", current, totalCount));
                // Waits while both queues are empty, resetting the progress counters first; the
                // loop rechecks after each wake, for example after a screen-on signal that arrives
                // with nothing queued.
                while (mthumItems.size() == 0 && mLowItems.size() == 0) {
                    try {
                        totalCount = 0;
                        current = 0;
                        notEmpty.await();
                        wait = false;
                    } catch (InterruptedException e) {
                        wait = true;
                        VLog.v(TAG, "interruption probably requested by stop()");
                        lock.unlock();
                        break;
                    }
                }
                
                if (wait) {
                    break;
                }
                
                boolean notify = false;
                VVideo uri = null;
                // Thumbnail-queue items come first with notify false; only once that queue is
                // empty are second-pass items taken with notify true.
                if (mthumItems.size() > 0) {
                    uri = mthumItems.poll();
                    notify = false;
                } else {
                    uri = mLowItems.poll();
                    notify = true;
                }
                
                // The item is already dequeued, so after a pause it is still processed; one signal
                // from screen-on or addJob ends the wait.
                if (isPauseing) {
                    try {
                        notEmpty.await();
                    } catch (InterruptedException e) {
                        lock.unlock();
                        break;
                    }
                }
               
                // The lock is released before file checks, extraction and callbacks, so jobs can
                // be added while an item is processed.
                lock.unlock();
                current++;
                
                
                // Missing files and backup files are skipped before any callback, yet they still
                // count toward current.
                if (!FileUtils.isFileExist(uri.localUrl)) {
                    VLog.v(TAG, "!FileUtils.isFileExist");
                    continue;
                }
                
                if (FileOptUtils.isBackupFile(uri.localUrl)) {
                    VLog.v(TAG, "File isFile mp4.hwbk " + uri.localUrl);
                    continue;
                }
                
                for (IVideoInfoListener listener : videoListeners) {
                    listener.videoMetaInfoUpdate(uri);
                }
                
                // Only first-pass items without a thumbnail image are generated; the attempt count
                // is bumped in memory each time and written to the video DAO only while it stays
                // below Integer.MAX_VALUE / 2.
                if (uri.getThumbImg() == null && !notify) {
                    if(++uri.obtainThumbUrlNum<Integer.MAX_VALUE / 2){
                    	AppLib.getInstance().localResMgr.videoDao.updateThumbCreateNumByPath(uri.localUrl, uri.obtainThumbUrlNum);
                    }
                    
                    String cacheThumbUrl = uri.createThumbPath(true);
                    // One temp .jpg slot is reused for every video; earlier files in it are
                    // deleted before a frame is extracted into it at the size
                    // THUMB_WIDTHxTHUMB_HEIGHT.
                    VSingleFile.SFResult sfo = VSingleFile.getSingle(VSingleFile.SFKey.thumb_temp_video,".jpg");
                    sfo.delHistorys(true);
                    VideoOperateService.extractImgFromVideo(uri.localUrl, sfo.targetPath, VBaseFile.THUMB_WIDTH + "x" + VBaseFile.THUMB_HEIGHT, 0, false);
                    // If extraction produced no file, the video gets no thumbnail; otherwise the
                    // image is compressed into the cache path with the larger thumbnail dimension
                    // as the max edge.
                    if(new File(sfo.targetPath).exists()){
                        ImgUtils.compressImageToMaxEdge(sfo.targetPath, cacheThumbUrl, Math.max(VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT), 14400);
                        /**更新缩略图的地址*/
                        uri.updateCacheImgUrl();
                    }
                   
                } 
                
                // Thumbnail callbacks fire for every processed item, including second-pass ones
                // and those whose extraction failed.
                for (IVideoInfoListener listener : videoListeners) {
                    listener.videoThumbUpdate(uri);
                }
                
                // The all-created message is posted after a first-pass item leaves the thumbnail
                // queue empty.
                if (mthumItems.size() == 0 && !notify) {
                    AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED, null);
                    if (isStopping) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from a listener, the DAO or extraction ends the worker; it is logged,
            // not rethrown.
            VLog.e(TAG, e);
        }
        VLog.v(TAG, "Thumbnailer stopped");
    }
    
    public void start() {
        // The flag is read before clearing it so that a start() after stop() always builds a new
        // thread, even if the old one is still alive.
        boolean stopped = isStopping;
        isStopping = false;
        // The worker thread is reused while it is alive and not stopped. After a stop, the new
        // thread waits for the old one to terminate before it starts working.
        if (workerThread == null || stopped || workerThread.getState() == Thread.State.TERMINATED) {
            final Thread previous = workerThread;
            workerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (previous != null) {
                            previous.join();
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    ThumbnailerUtils.this.run();
                }
            }, "ThumbnailerUtils");
            workerThread.start();
        }
        
        // Screen-lock messages are registered on every call, including when the existing thread is
        // reused.
        AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_SCRREN_LOCK_CHANGE, this);
    }
    
    /**
     * The interrupt wakes a worker blocked in await; a worker busy with an item sees isStopping at
     * its next loop check.
     */
    public void stop() {
        isStopping = true;
        if (workerThread != null) {
            workerThread.interrupt();
        }
        
        AppLib.getInstance().videoMgr.stopAsync();
        AppLib.getInstance().phoneMgr.unRegister(this);
    }

    public void unRegisterListener(IVideoInfoListener listener) {
        videoListeners.remove(listener);
    }
}
