/*
 * Wraps a task body given as vrun so each run logs its start and end at verbose level under its
 * name, logs any Exception and passes it to onError, then calls onFinish2; start submits it to
 * VThreadPool.
 */
package com.bririrex.app.sdk.utils;

/**
 * 描述：封装runnable，规范异常处理
 */
public abstract class VRunnable implements Runnable {
    private String name;

    public VRunnable(String threadName) {
        this.name = threadName;
    }

    public String getName() {
        return name + "";
    }

    @Override
    public void run() {
        VLog.v(name, "runnable  is start.");
        try {
            vrun();
        } catch (Exception e) {
            // 如果具体的外部调用类没有传递异常处理对象进来，那么默认不处理
            VLog.e(name, e);
            onError(e);
        }
        onFinish2();

        VLog.v(this.name, "runnable  is end.");

    }

    public void start() {
        VThreadPool.start(this);
    }

    public abstract void vrun();

    protected void onError(Exception e) {
    }

    protected void onFinish2() {
    }
}
