/*
 * Runs doBackground on a thread pool and delivers doPost through a Handler, cancelling by run flag
 * instead of interrupting threads. Each start calls cancel to bump currentTaskRunFlag, then
 * creates a MyRunnable stamped with the new flag. A runnable whose flag no longer matches returns
 * at its next step. Instances also register in a static map keyed by group name, so
 * destroyTaskGroup can cancel a whole group.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多任务单元，可按组取消
 */
public abstract class VItemTask<Params,Result>{	
	
	/**
	 * The map is guarded by synchronizing on itself. Each set keeps its tasks referenced until
	 * destroyTaskGroup removes the group.
	 */
	private static final HashMap<String,HashSet<VItemTask>>	taskGroupMap	= new HashMap<String, HashSet<VItemTask>>();
	
	private static final Handler dftHandler = new Handler(Looper.getMainLooper());
			
	private Result result;
	
	private Params params;
	
	/**
	 * The counter is per instance, which is enough because a runnable is only ever compared with
	 * its own task's flag.
	 */
	private final AtomicInteger taskFlagUtil = new AtomicInteger(1);
	
	/**
	 * This takes 1 and leaves the counter at 2, so the first start's cancel sets the flag to 2 and
	 * stamps the runnable with 2.
	 */
	private int currentTaskRunFlag=taskFlagUtil.getAndIncrement();
	
	private ThreadPoolExecutor executor;
	private Handler handler;
	private String groupName;
	private HashSet<VItemTask> groupTask;
	
	private class MyRunnable implements Runnable {

        private static final int	STATUS_BG_ING		= 1;
        private static final int	STATUS_BG_OK		= 2;
        private static final int	STATUS_POST_ING		= 3;
        private static final int	STATUS_NEW			= 0;
        private static final int	STATUS_IDLE			= 4;
        
        int runFlag;
        Params input;
        Result output;
        private int status = STATUS_IDLE;
        
        private MyRunnable(int run,Params in) {
            super();
            runFlag = run;
            input = in;
        }

        private void start(){
            status = STATUS_NEW;
            // This reads the outer runnable field, which start() has just set to this object.
            // submit wraps it in a FutureTask, so an exception from doBackground is held in the
            // returned Future instead of ending the worker thread.
            executor.submit(runnable);
        }
    
        @Override
        public void run(){
            // The flag is checked at every step. Example: a runnable stamped 2 is running
            // doBackground when cancel() sets the flag to 3. doBackground still finishes, but the
            // next step sees 2 != 3 and returns, so doPost never runs.
            if(runFlag != currentTaskRunFlag){
                return;
            }
            
            switch(status){
            
            // Posting itself to the handler moves doPost onto the handler's thread, where the
            // POST_ING case runs.
            case STATUS_BG_OK:{
                status = STATUS_POST_ING;
                handler.post(this);
                break;
            }
    
            case STATUS_POST_ING:{
                doPost(output);
                status = STATUS_IDLE;
                break;
            }
    
            case STATUS_NEW:{
                status = STATUS_BG_ING;
                // The result goes into both the runnable and the task field, so getResult returns
                // it even if a cancel then stops doPost.
                output = result = doBackground(input);
                status = STATUS_BG_OK;
                // The direct call moves to the BG_OK case on the worker thread, which checks the
                // flag again before posting.
                this.run();
                break;
            }
            }
        }
    }
	private VItemTask<Params,Result>.MyRunnable runnable;
	
	public VItemTask(String grName){
		this(null,null,grName);
	}
	
	public VItemTask(ThreadPoolExecutor executor,Handler hr,String grName){
		this.executor = executor;
		this.handler = hr;
		this.groupName = grName;
		// A null executor falls back to the shared pool, and a null handler falls back to the
		// main-looper handler.
		if(this.executor == null){
			this.executor = getCommExecutor();
		}
		if(handler == null){
			handler = dftHandler;
		}
		//创建
		createAndBindGroup(grName,this);
	}

	private static void createAndBindGroup(String grName,VItemTask task){
		// A task built with a null group name is never registered, so destroyTaskGroup cannot
		// cancel it.
		if(grName == null || task == null){
			return;
		}
		
		HashSet<VItemTask> tgSet;
		synchronized(taskGroupMap){
			tgSet = taskGroupMap.get(grName);
			if(tgSet == null){
				tgSet = new HashSet<VItemTask>();
				taskGroupMap.put(grName, tgSet);
			}
			tgSet.add(task);
		}
	}
	
	public void cancel(){
		currentTaskRunFlag = taskFlagUtil.getAndIncrement();
	}

	public Params getParams(){
		return params;
	}

	public Result getResult(){
		return result;
	}

	protected abstract Result doBackground(Params params);

	protected void onPrepare(Params params){

	}

	protected abstract void doPost(Result result);

	public void start(Params p){
		// Cancelling first invalidates any runnable still queued or running before the new one is
		// stamped.
		cancel();

		params = p;
		result = null;
		runnable = new MyRunnable(currentTaskRunFlag,params);

		// onPrepare runs on the calling thread before the runnable is handed to the executor.
		onPrepare(params);

		runnable.start();
	}
	
	/**
	 * 
	 * 功能描述: 获取的是同一个公用实例
	 */
	private static ThreadPoolExecutor getCommExecutor(){
		if(commExecutor == null){
	        synchronized(VItemTask.class){
	        	if(commExecutor == null){
	        		int cpuNum = Runtime.getRuntime().availableProcessors();
	        		BlockingQueue<Runnable>	poolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
	        		ThreadFactory threadFactory = new ThreadFactory() {
	        			private final AtomicInteger mCount = new AtomicInteger(1);

	        			public Thread newThread(Runnable r) {
	        				return new Thread(r, "VItemTask #" + mCount.getAndIncrement());
	        			}
	        		};
	        		// Example with 4 cores: 5 core threads, a maximum of 9, and a 1-second idle
	        		// timeout for threads above the core count. Work is queued up to 128 tasks
	        		// before the pool grows toward 9 threads; beyond that, the oldest queued task
	        		// is dropped.
	        		commExecutor = new ThreadPoolExecutor(cpuNum + 1, cpuNum * 2 + 1, 1, TimeUnit.SECONDS, poolWorkQueue, threadFactory);
	        		 // 过量处理策略：任务过多时丢弃最旧的任务
	        		commExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
	        	}
	        }
		}
        return commExecutor;
	}
	
	private static ThreadPoolExecutor commExecutor;	
	
	public static void destroyTaskGroup(String grName){
		HashSet<VItemTask> vSet;
		synchronized(taskGroupMap){
			// Removing the group means a later task with the same name starts a fresh set.
			// Cancelled tasks can still be started again, because start assigns a new flag.
			vSet = taskGroupMap.remove(grName);
			if(vSet != null){
				for(VItemTask vi : vSet){
					vi.cancel();
				}
			}
		}
	}
	
	public static final String obtainGroupName(){
		// Returns a random 7-character name for use as a new group key.
		return StringUtils.getRandomString(7);
	}
}
