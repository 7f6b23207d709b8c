/*
 * AsyncTask that holds its target only through a weak reference. If the target is an IWeakMgr, the
 * task registers itself at construction so the manager can finish it. It unregisters after
 * delivering a result. finish clears the reference and cancels, allowing interruption only when
 * failed is true.
 */
package com.bririrex.app.ui.util.widget;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WAysnTask<T> extends AsyncTask implements IWeakTool<T> {

    private WeakReference<T> weakAty;

    public WAysnTask(T target) {

        this.weakAty = new WeakReference<T>(target);

        if (target instanceof IWeakMgr) {
            IWeakMgr weakMgr = (IWeakMgr) target;
            weakMgr.addWeakTool(this);
        }
    }

    @Override
    public void finish(boolean failed) {
        weakAty.clear();
        cancel(failed);

    }

    @Override
    public T getT() {
        return weakAty.get();
    }

    protected abstract void handleResult(Object result);

    protected final void onPostExecute(Object result) {
        T target = getT();
        // When the target has been collected, both handleResult and unregistering are skipped.
        if (target != null) {
            handleResult(result);

            if (target instanceof IWeakMgr) {
                IWeakMgr weakMgr = (IWeakMgr) target;
                weakMgr.removeWeakTool(this);
            }
        }

    }

}
