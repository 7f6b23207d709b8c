/*
 * Runs an AsyncTask with the plain execute() call below API 11, and otherwise on one shared
 * executor. The static block sets that executor to AsyncTask.THREAD_POOL_EXECUTOR and gives it a
 * discard-oldest rejection policy. Both exec methods use the same version check to choose the
 * path.
 */
package com.bririrex.app.sdk.utils.async;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

@SuppressLint("NewApi")
public class AsyncUtils{
    
    private static HashMap<String,String> cache = new HashMap<String,String>();
    
    public static Executor executor = null;
    
    static{
        // Below API 11 the executor stays null, which is harmless because both exec methods take
        // the execute() branch at that level.
        if(android.os.Build.VERSION.SDK_INT >= 11){
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
            // THREAD_POOL_EXECUTOR is shared across the process, so the new rejection policy also
            // applies to every other AsyncTask run on that pool.
            if (executor instanceof ThreadPoolExecutor) {     
                // 过量处理策略：任务过多时丢弃最旧的任务
                ((ThreadPoolExecutor) executor).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());     
            }
        }
    }
    
    @SuppressLint("NewApi")
    public static void asyncTaskExec(AsyncTask asyncTask){
        if(android.os.Build.VERSION.SDK_INT < 11){
            asyncTask.execute();
        }else{
            asyncTask.executeOnExecutor(executor);
        }
    }

    @SuppressLint("NewApi")
    public static void asyncTaskExecParam(AsyncTask asyncTask,Object... params){
        if(android.os.Build.VERSION.SDK_INT < 11){
            asyncTask.execute(params);
        }else{
            asyncTask.executeOnExecutor(executor, params);
        }
    }
}
