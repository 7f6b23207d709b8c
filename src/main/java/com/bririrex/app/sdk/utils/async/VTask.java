/*
 * Runs doBackground on a VThreadPool worker and then doPost on the main thread, reusing a single
 * VRunnable for both steps. The status field tells the runnable which step to take. From NEW it
 * computes the result, moves to BG_OK and posts itself to the main-looper handler. From BG_OK it
 * calls doPost and returns to IDLE. start is accepted only from IDLE, so an instance can be rerun
 * once doPost has finished, but not while a run is in progress.
 */
package com.bririrex.app.sdk.utils.async;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

/**
 * 轻量的异步线程任务
 */
public abstract class VTask<Params,Result>{
    private static final int	STATUS_NEW			= 0;
    private static final int	STATUS_BG_ING		= 1;
    private static final int	STATUS_BG_OK		= 2;
    private static final int	STATUS_POST_ING		= 3;
    private static final int	STATUS_IDLE			= 4;

    private static Handler	mainHandler	= new Handler(Looper.getMainLooper());
    private Params params = null;
    private Result result = null;
    private VRunnable runnable;
    /**
     * Starting at IDLE lets the first start() pass its check.
     */
    private int status = STATUS_IDLE;

    public VTask(){
        this(false, null);
    }

    public VTask(Params params){
        this(false, params);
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

    public VTask(boolean autoStart, Params params){
        this.runnable = new VRunnable("VTask runnable"){
            @Override
            public void vrun(){
                // This runs twice per start: first on the worker thread in state NEW, then on the
                // main thread in state BG_OK after mainHandler.post(this).
                switch(status){
                    case STATUS_BG_OK:{
                        status = STATUS_POST_ING;
                        doPost(result);
                        status = STATUS_IDLE;
                        break;
                    }

                    case STATUS_NEW:{
                        status = STATUS_BG_ING;
                        // VTask.this.params reads the field, which start(p) may have replaced,
                        // rather than the constructor argument captured by the anonymous class.
                        result = doBackground(VTask.this.params);
                        status = STATUS_BG_OK;
                        mainHandler.post(this);
                        break;
                    }
                }
            }
        };
        this.params = params;
        if(autoStart){
            start(params);
        }
    }

    public void start(){
        start(null);
    }

    public void start(Params p){
        // Any state from NEW through POST_ING means the previous run has not reached doPost's end,
        // so a second start is rejected.
        if(status != STATUS_IDLE){
            throw new RuntimeException("last task is running, can not restart");
        }
        status = STATUS_NEW;
        // A null argument keeps the stored params, so new VTask(x) followed by start() runs
        // doBackground with x.
        if(p != null){
            params = p;
        }

        onPrepare();

        VThreadPool.start(runnable);
    }

}
