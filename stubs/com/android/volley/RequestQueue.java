// Stand-in for the app's Volley build: RequestQueue, the worker threads that run the requests and
// hand the answers to the main thread.
package com.android.volley;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

public class RequestQueue {

    private static final int THREAD_POOL_SIZE = 4;

    private final ExecutorService workers = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    private final Handler delivery = new Handler(Looper.getMainLooper());

    /**
     * This takes a plain Runnable and runs it with no start() call, unlike Volley's add(Request).
     */
    public void add(Runnable request) {
        workers.execute(request);
    }

    public void deliver(Runnable answer) {
        delivery.post(answer);
    }
}
