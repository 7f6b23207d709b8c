/*
 * Runs AsyncTasks on the shared AsyncTask thread pool from API 11 on, and through plain execute
 * below that, with or without parameters.
 */
package com.bririrex.app.sdk.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

public class VasyncTaskUtil {
    public static Executor executor;

    static {
        // Changes the rejection policy of the process-wide AsyncTask pool, so a full pool drops
        // its oldest queued task instead of throwing; every AsyncTask using that executor is
        // affected. Below API 11 executor stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
            if (executor instanceof ThreadPoolExecutor) {
                // 任务被拒绝时丢弃最旧的任务
                ((ThreadPoolExecutor) executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }
    }

    /**
     * 单个任务异步
     * @param task
     */
    @SuppressLint("NewApi")
    public static void asyncTaskExec(AsyncTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor);
        } else {
            task.execute();
        }
    }
   /**
    * 带参数的任务异步
    * @param task
    * @param params
    */
    @SuppressLint("NewApi")
    public static void asyncTaskExecParam(AsyncTask task, Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(executor, params);
        } else {
            task.execute(params);
        }
    }
}
