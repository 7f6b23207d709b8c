/*
 * Timer that records its cancellation so callers can query it; cancel also purges the task queue
 * after stopping the timer.
 */
package com.bririrex.app.sdk.utils;

import java.util.Timer;

public class VTimer extends Timer {

    private boolean cancelled = false;

    public VTimer(String name) {
        super(name);
    }

    @Override
    public void cancel() {
        this.cancelled = true;
        super.cancel();
        super.purge();
    }

    public boolean isCancel() {
        return cancelled;
    }
}
