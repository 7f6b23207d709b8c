/*
 * Keeps one lazily created ThreadPoolExecutor for VRunnable tasks and records the tasks currently
 * running in workers through beforeExecute and afterExecute. When the pool refuses a task,
 * RejectedHandler throws a RejectedExecutionException listing the running tasks' names. start
 * catches it and, on the first two refusals, replaces the pool, moves VLog's writer onto it and
 * resubmits; from the third refusal on it rethrows.
 */
package com.bririrex.app.sdk.utils;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述：线程池工具类
 */
public class VThreadPool {
    static VThreadPool instance;

    /**
     * With these defaults a pool holds at most 46 tasks at once: 15 core threads fill first, one
     * task waits in the queue, extra threads grow the pool to 45, and the next task is refused.
     */
    static int corePoolSize = 15;
    static int maxPoolSize = 45;
    static int queueSize = 1;
    static String tag = "VThreadPool";
    private ThreadPoolExecutor threadPool;
    private HashSet<Runnable> workers = new HashSet<>();

    private VThreadPool() {
        // corePoolSize 核心线程数; maxPoolSize 最大线程数;keepAliveTime 线程保活时间 unit 线程保活时间单位 sec,workQuene 阻塞队列
        createThreadPool();
    }

    /**
     * errorTime goes back to 0 only when a new instance is built, here or through reset.
     */
    public static VThreadPool getInstance() {
        if (instance == null) {
            synchronized (VThreadPool.class) {
                if (instance == null) {
                    instance = new VThreadPool();
                    errorTime = 0;
                }
            }
        }
        return instance;
    }

    /**
     * submit wraps each task in a FutureTask that holds an adapter around it. This method reaches
     * the original task by reflection on the fields named callable and task, returning a distinct
     * placeholder for each missing link or for a reflection failure.
     */
    static public String getName(Runnable runnable) {
        try {
            if (runnable == null) {
                return "*unknown*_futureTask_null";
            }
            Field c = runnable.getClass().getDeclaredField("callable");
            c.setAccessible(true);
            Object callable = c.get(runnable);
            if (callable == null) {
                return "*unknown*_runnableAdapter_null";
            }
            Field t = callable.getClass().getDeclaredField("task");
            t.setAccessible(true);
            Object task = t.get(callable);
            if (task == null) {
                return "*unknown*_vRunnable_null";
            }
            if (task instanceof VRunnable) {
                return ((VRunnable) task).getName();
            } else {
                return "*unknown*_vRunnable_notFound";
            }
        } catch (Exception e) {

        }
        return "*unknown*_getname_exception";
    }

    /**
     * Sizes are read only when a pool is created, so after the first getInstance they take effect
     * at the next rebuild or reset.
     */
    static public void init(int coreSize, int maxSize, int queueLength) {
        corePoolSize = coreSize;
        maxPoolSize = maxSize;
        queueSize = queueLength;
        getInstance();
    }

    public static synchronized void start(final VRunnable task) {
        try {
            getInstance().threadPool.submit(task);
        } catch (RejectedExecutionException e) {
            // The first and second refusals each rebuild the pool; the third makes errorTime 3 and
            // rethrows to the caller.
            errorTime++;
            VLog.i(tag, "errorTime:" + errorTime);
            if (errorTime > 2) {
                throw e;
            } else {
                final ThreadPoolExecutor oldPool = getInstance().threadPool;
                getInstance().createThreadPool();
                VLog.setExecutor(getInstance().getThreadPool());
                getInstance().threadPool.submit(task);

                // A task on the new pool waits up to ten minutes for the old pool to terminate,
                // logging any failure.
                getInstance().threadPool.submit(new VRunnable("Stop oldthreadPool") {
                    @Override
                    public void vrun() {
                        try {
                            oldPool.awaitTermination(10, TimeUnit.MINUTES);
                        } catch (Exception e) {
                            VLog.e(tag, e);
                        }
                    }

                });
            }
        }
    }

    /**
     * 获取线程池对象
     */
    @Deprecated
    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while tasks start and finish.
     */
    public HashSet<Runnable> getWorkers() {
        synchronized (workers) {
            return new HashSet<>(workers);
        }
    }

    private static int errorTime;
    /**
     * shutdown still runs the tasks already queued or running; the new instance starts with
     * errorTime 0.
     */
    public void reset() {
        if(threadPool!=null && !threadPool.isShutdown()) {
            threadPool.shutdown();
        }
        instance = null;
        getInstance();//重新创建一个线程池pool
    }

    private void createThreadPool() {
        threadPool = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(queueSize)) {

            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                synchronized (workers) {
                    workers.add(r);
                }
                super.beforeExecute(t, r);
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                synchronized (workers) {
                    workers.remove(r);
                }
                super.afterExecute(r, t);
            }
        };
        threadPool.setRejectedExecutionHandler(new RejectedHandler());
    }

    class RejectedHandler implements RejectedExecutionHandler  {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            StringBuilder sb = new StringBuilder("\n");

            try {
                synchronized (workers) {


                    Iterator<Runnable> it = workers.iterator();
                    while (it.hasNext()) {
                        Runnable runnable = it.next();
                        sb.append(getName(runnable));
                        sb.append("\n");
                    }
                }
            } catch (Exception ee) {

            }
            throw new RejectedExecutionException(sb + "Task " + r.toString() +
                    " rejected from " + executor.toString() + ",errorTime:" + errorTime);
        }
    }

}
