/*
 * Implements every ISvrUploadListener callback as a no-op, so a subclass that overrides only
 * onFinish silently ignores start, progress and error events.
 */
package com.bririrex.app.sdk.bz.usermgr.listener;

/**
 * 上传监听器的空实现，子类只需覆盖关心的回调
 */
public abstract class AbsSvrUploadListener implements ISvrUploadListener {
    @Override
    public void onStart(Object target) {
    }

    @Override
    public void onUploadSize(Object target) {
    }

    @Override
    public void onFinish(Object target) {
    }

    @Override
    public void onUpError(Object target, Exception e) {
    }
}
