/*
 * TimerTask that keeps its context through a weak reference. On each run it calls runWithTarget
 * only while the context is still reachable; otherwise that tick does nothing.
 */
package com.bririrex.app.ui.util.widget;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public abstract class WeakTimerTask<T> extends TimerTask{
    private WeakReference<T> weakContext;

    public WeakTimerTask(T context){
        weakContext = new WeakReference<T>(context);
    }
    
    public T get(){
        return weakContext.get();
    }
    
    protected abstract void runWithTarget(T target);

    @Override
    public final void run(){
        T target = weakContext.get();
        if(target!=null){
            runWithTarget(target);
        }
    }
}
