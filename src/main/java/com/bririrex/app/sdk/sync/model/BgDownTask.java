/*
 * Tracks one background download task's lifecycle through end and cancel flags plus a start time
 * used to detect tasks running past a fixed limit.
 */
package com.bririrex.app.sdk.sync.model;

/**
 * 后台下载任务
 */
public class BgDownTask {
    private boolean isEnd = false;
    private boolean isCancel = false;
    /**
     * Start time is set at construction, so isTooLong works even before markStart is called.
     */
    private long startTime = System.currentTimeMillis();

    public BgDownTask() {
    }

    /**
     * 任务构造函数
     */
    public BgDownTask(boolean isEnd, boolean isCancel) {
        this.isEnd = isEnd;
        this.isCancel = isCancel;
    }

    /**
     * Restarting clears the end flag but leaves a cancel in place.
     */
    public void markStart() {
        startTime = System.currentTimeMillis();
        isEnd = false;
    }

    public void markEnd() {
        isEnd = true;
    }

    public void cancel() {
        isCancel = true;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isTooLong(){
        // The limit is 5 * 1000 * 60 = 300000 ms, five minutes.
        if(System.currentTimeMillis() - startTime >= 5 * 1000 * 60){
            return true;
        }
        return false;
    }
}
