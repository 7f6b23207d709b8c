/*
 * Runs doBackground on a thread pool and then doPost through a Handler, with runs invalidated by a
 * per-instance flag rather than interrupted. start cancels any earlier run by bumping
 * currentTaskRunFlag and stamps a new MyRunnable with that value. Each step of the runnable first
 * compares its stamp with the current flag and stops on a mismatch. A static map from group name
 * to tasks lets destroyTaskGroup cancel every member of a group. The type also extends
 * AbsNetworkConnectListener.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.bz.phone.AbsNetworkConnectListener;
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
public abstract class VNetTask<Params,Result> extends AbsNetworkConnectListener {	
	
	/**
	 * Reads and writes are synchronized on the map itself, and registered tasks stay referenced
	 * until their group is destroyed.
	 */
	private static final HashMap<String,HashSet<VNetTask>>	taskGroupMap	= new HashMap<String, HashSet<VNetTask>>();
	
	private static final Handler dftHandler = new Handler(Looper.getMainLooper());
			
	private Result result;
	
	private Params params;
	
	private final AtomicInteger taskFlagUtil = new AtomicInteger(1);
	
	/**
	 * This starts at 1 and moves to 2 on the first start, because start calls cancel before
	 * stamping.
	 */
	private int currentTaskRunFlag=taskFlagUtil.getAndIncrement();
	
	private ThreadPoolExecutor executor;
	private Handler handler;
	private String groupName;
	private HashSet<VNetTask> groupTask;
	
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
            // execute is used rather than submit, so an exception from doBackground is raised on
            // the worker thread instead of being held in a Future.
            executor.execute(runnable);
        }
    
        @Override
        public void run(){
			// A cancel during doBackground cannot stop it. It only makes the following BG_OK or
			// POST_ING step return early, so doPost is skipped.
			if (runFlag != currentTaskRunFlag) {
				return;
			}

			switch (status) {
			// The runnable posts itself so that the POST_ING case, and therefore doPost, runs on
			// the handler's thread.
			case STATUS_BG_OK: {
				status = STATUS_POST_ING;
				handler.post(this);
				break;
			}

			case STATUS_POST_ING: {
				doPost(output);
				status = STATUS_IDLE;
				break;
			}

			case STATUS_NEW: {
				status = STATUS_BG_ING;
				// Writing the task field as well lets getResult expose the result even when doPost
				// is later skipped.
				output = result = doBackground(input);
				status = STATUS_BG_OK;
				// The recursive call goes straight to BG_OK on the worker thread, where the flag
				// is checked again.
				this.run();
				break;
			}
			}
		}
    }
	private VNetTask<Params,Result>.MyRunnable runnable;
	
	public VNetTask(String grName){
		this(null,null,grName);
	}
	
	public VNetTask(ThreadPoolExecutor executor,Handler hr,String grName){
		this.executor = executor;
		this.handler = hr;
		this.groupName = grName;
		// Without arguments, the class's shared pool and the main-looper handler are used.
		if(this.executor == null){
			this.executor = getCommExecutor();
		}
		if(handler == null){
			handler = dftHandler;
		}
		//创建
		createAndBindGroup(grName,this);
	}

	private static void createAndBindGroup(String grName,VNetTask task){
		// A null group name leaves the task out of every group, so only its own cancel can stop
		// it.
		if(grName == null || task == null){
			return;
		}
		
		HashSet<VNetTask> tgSet;
		synchronized(taskGroupMap){
			tgSet = taskGroupMap.get(grName);
			if(tgSet == null){
				tgSet = new HashSet<VNetTask>();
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

	protected void onPrepare(){

	}

	protected abstract void doPost(Result result);

	public void start(Params p){
		// Bumping the flag first makes any previous runnable stale before the new one takes the
		// current value.
		cancel();

		params = p;
		result = null;
		runnable = new MyRunnable(currentTaskRunFlag,params);

		// Unlike onPrepare in VItemTask, this hook takes no params and runs on the calling thread
		// before execution.
		onPrepare();

		runnable.start();
	}
	
	/**
	 * 
	 * 功能描述: 获取的是同一个公用实例
	 */
	private static ThreadPoolExecutor getCommExecutor(){
		if(commExecutor == null){
	        synchronized(VNetTask.class){
	        	if(commExecutor == null){
	        		int cpuNum = Runtime.getRuntime().availableProcessors();
	        		BlockingQueue<Runnable>	poolWorkQueue = new LinkedBlockingQueue<Runnable>(128);
	        		ThreadFactory threadFactory = new ThreadFactory() {
	        			private final AtomicInteger mCount = new AtomicInteger(1);

	        			public Thread newThread(Runnable r) {
	        				return new Thread(r, "VItemTask #" + mCount.getAndIncrement());
	        			}
	        		};
	        		// The pool belongs to this class alone, separate from VItemTask's. It has
	        		// cpuNum + 1 core threads, cpuNum * 2 + 1 maximum threads and 128 queue slots,
	        		// and drops the oldest queued task when all are full.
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
		HashSet<VNetTask> vSet;
		synchronized(taskGroupMap){
			// The group is removed and each member is cancelled under the map lock. Tasks can
			// still be restarted afterwards, but they will not be regrouped.
			vSet = taskGroupMap.remove(grName);
			if(vSet != null){
				for(VNetTask vi : vSet){
					vi.cancel();
				}
			}
		}
	}
	
	public static final String obtainGroupName(){
		return StringUtils.getRandomString(7);
	}
	/**
	 * Empty body: calling this has no effect on the task.
	 */
	public void startDevice() {
	}

	public void startInternet() {
	
	}
}
