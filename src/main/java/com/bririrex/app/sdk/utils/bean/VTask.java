/*
 * Runs doBackground on a VThreadPool worker and then doPost on the main thread, sharing one
 * VRunnable between the two steps. The status field selects the step, and start only accepts a
 * task in IDLE. The no-arg constructor and the Params constructor start the task at once. The
 * (boolean, Params) constructor starts it only when autoStart is true.
 */
package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * 轻量的异步线程任务
 */
public abstract class VTask<Params,Result>{
    private static final int	STATUS_BG_ING		= 1;
    private static final int	STATUS_BG_OK		= 2;
    private static final int	STATUS_POST_ING		= 3;
    private static final int	STATUS_NEW			= 0;
    private static final int	STATUS_IDLE			= 4;
	
	private static final Handler handler = new Handler(Looper.getMainLooper());
	
	private Params params;
	
	private Result result;
	
	private int status = STATUS_IDLE;
	
	private VRunnable runnable = new VRunnable("VTask runnable"){
		@Override
		public void vrun(){
		    switch(status){
		    case STATUS_NEW:{
		        status = STATUS_BG_ING;
		        result = doBackground(params);
		        status = STATUS_BG_OK;
		        // Reposting the same runnable to the main-looper handler makes its second pass, in
		        // state BG_OK, run doPost on the main thread.
		        handler.post(this);
		        break;
		    }
		        
		    case STATUS_BG_OK:{
		        status = STATUS_POST_ING;
		        doPost(result);
		        status = STATUS_IDLE;
		        break;
		    }
		    }
		}
		@Override
		protected void onError(Exception e) {
			super.onError(e);
			// Exceptions that VRunnable hands to onError are forwarded to this task's overridable
			// onError after the base handling.
			VTask.this.onError(e);
		}
	};
	
	public VTask(){
		start(null);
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
	protected void onError(Throwable e) {
	}
	public void start(Params p){
	    if(status != STATUS_IDLE){
	        throw new RuntimeException("last task is running, can not restart");
	    }
	    status = STATUS_NEW;
	    // Unlike the async VTask, a null argument here replaces the stored params.
	    this.params = p;
	    
	    onPrepare();
	    
	    VThreadPool.start(runnable);
	}
	
	public VTask(Params params){
		super();
		start(params);
	}

	public VTask(boolean autoStart,Params params){
	    // With autoStart false, status stays IDLE and nothing runs until start is called.
	    if(autoStart){
	        start(params);
	    }
	}

}
