/*
 * Repeats onStep on one worker thread, taken from the executor when one is set and created
 * otherwise, sleeping up to timeOut between steps. resume starts the loop when it is stopped, or
 * interrupts the sleep so the next step runs at once. A sleep that times out ends the loop and
 * marks it stopped, so the next resume starts a fresh run. The thread field names the owning
 * worker; any other thread running this object leaves without stepping.
 */
package com.bririrex.app.sdk.utils;

import android.util.Log;

import java.util.concurrent.ExecutorService;

public abstract class VStepRunnable implements Runnable {
    private ExecutorService executor;

    private boolean stopped = true;
    private boolean sleeping = true;
    private long timeOut = 10 * 1000;
    private long forceInterruptPeriod = 5 * 1000;

    private String name;
    private Thread thread;
    private boolean submitted = false;

    private long lastStepTime;

    public VStepRunnable(String tag) {
        this.name = "VStepRunnable" + "_" + tag;
    }

    public abstract void onStep();

    @Override
    public final void run() {
        // A run started by an executor submission adopts the pool thread as owner; resume sets a
        // dedicated thread as owner before starting it.
        if (submitted) {
            submitted = false;
            thread = Thread.currentThread();
        }
        if (!Thread.currentThread().equals(thread)) return;

        VLog.println(Log.VERBOSE, this.name, "runnable is start...");
        try {
            while (!stopped) {
                resetStepTime();
                onStep();
                // 等满超时未被唤醒则结束线程，被唤醒则继续下一步
                if (pauseAfterStep()) break;
            }
        } catch (Exception e) {
            VLog.println(Log.ERROR, this.name, "runnable is Exception " + e.getMessage() + "\n" + VLog.getStackTraceString(e));
        }

        VLog.println(Log.VERBOSE, this.name, "runnable is end...");

        if (Thread.currentThread().equals(thread)) stopped = true;
    }

    /**
     * Returns true to end the loop; an interrupt during the sleep returns false and runs another
     * step. An interrupt raised while onStep was still running makes this sleep throw at once, so
     * that wake-up is not lost.
     */
    private boolean pauseAfterStep() {
        if (stopped || !Thread.currentThread().equals(thread)) return true;

        try {
            sleeping = true;

            Thread.sleep(timeOut);
        } catch (Exception e) {
            return false;
        } finally {
            sleeping = false;
        }
        return true;
    }

    public void destroy() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    public void resume() {
        if (stopped) {
            synchronized (name) {
                if (!stopped) return;
                stopped = false;
                sleeping = false;
                if (executor != null && !executor.isShutdown()) {
                    try {
                        submitted = true;
                        executor.submit(this);
                        return;
                    } catch (Exception e) {
                        submitted = false;
                        // this could happen when :the threadPool's RejectedExecutionException
                        thread = new Thread(this, name);
                        thread.start();
                    }
                } else {
                    submitted = false;
                    thread = new Thread(this, name);
                    thread.start();
                }
            }
        } else {
            // Besides a sleeping worker, a step running longer than forceInterruptPeriod is also
            // interrupted, for example a step begun 6 s ago under the 5 s default.
            if (thread != null && (sleeping ||
                    System.currentTimeMillis() - lastStepTime > forceInterruptPeriod)) {
                thread.interrupt();
            }
        }
    }

    public void setTimeOut(long interval) {
        this.timeOut = interval <= 0 ? 10 * 1000 : interval;
    }

    public void setforceInterruptPeriod(long forceInterruptPeriod) {
        this.forceInterruptPeriod = forceInterruptPeriod <= 0 ? 5 * 1000 : forceInterruptPeriod;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * 获取执行该循环步进线程
     *
     * @return 该循环步进线程
     */
    public Thread getExcutorThread() {
        if (stopped) return null;
        return thread;
    }

    public void resetStepTime() {
        lastStepTime = System.currentTimeMillis();
    }

}
