/*
 * Runs runBackground through a VTask and passes the result to onResult only while the target is
 * still referenced. A counter folds the calls made while a run is pending into a single retry,
 * started after that run posts.
 */
package com.bririrex.app.ui.util.widget;

import com.bririrex.app.sdk.utils.bean.VTask;

import java.lang.ref.WeakReference;

/**
 * 
 * 子线程处理任务
 * 
 */
public abstract class WeakVTask<T, Params, Result> {
    private int flag = 0;
    protected WeakReference<T> weakRef;

    public WeakVTask(T target) {
        this.weakRef = new WeakReference<T>(target);
    }

    protected abstract Result runBackground(Params p);

    protected abstract void onResult(Result result);

    public final void startVTask() {
        startVTask(false);
    }

    /**
     * Retries bypass the counter, so flag stays 0 while a retry runs.
     */
    public final void startVTask(final boolean isRetry) {
        if (!isRetry) {
            // A run is pending, so the request is only counted. For example, a start plus two
            // calls during the run leaves flag at 3.
            if (flag != 0) {
                flag++;
                return;
            }
            flag++;
        }
        new VTask<Params, Result>() {
            protected Result doBackground(Params p) {
                return runBackground(p);
            }

            protected void doPost(Result result) {

                if (weakRef.get() != null) {
                    onResult(result);
                }
                if (!isRetry) {
                    // Continuing the example: 3 drops to 2, is reset to 0, and exactly one retry
                    // starts, however many calls were folded in.
                    flag--;
                    if (flag > 0) {
                        flag = 0;
                        startVTask(true);
                    }
                }

            }
        };
    }

}
