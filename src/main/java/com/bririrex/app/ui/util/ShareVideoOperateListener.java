/*
 * Bridges transcoding callbacks from VideoOperateService back to the share flow of one
 * ShareClickListener. Each handled callback only posts a runnable to the application's
 * globalUiHanlder, so dialog and share work run on that handler's thread. onStart opens the dialog
 * and onProgressChanged updates it. onError or onFinish closes it and shares the original or the
 * converted file.
 */
package com.bririrex.app.ui.util;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.utils.VLog;

class ShareVideoOperateListener implements VideoOperateListener {
    final ShareClickListener clickListener;
    /**
     * Path of the converted file. FinishShareRunnable shares this path rather than the one given
     * to onFinish.
     */
    final String targetFile;

    ShareVideoOperateListener(ShareClickListener clickListener, String targetFile) {
        this.clickListener = clickListener;
        this.targetFile = targetFile;
    }

    @Override
    public void onStart(String tmpPath) {

        VApplication.getApplication().globalUiHanlder
                .post(new StartProgressRunnable(this));
    }

    @Override
    public void onProgressChanged(String tmpPath, int progress, Object srcVideo) {

        VApplication.getApplication().globalUiHanlder
                .post(new ProgressUpdateRunnable(this, progress));
    }

    @Override
    public void onError(String tmpPath) {
        VLog.v("ShareUtils", "onError targetFile = " + tmpPath);

        VApplication.getApplication().globalUiHanlder
                .post(new ErrorShareRunnable(this));
    }

    @Override
    public void onFinish(String targetVideo) {
        VLog.v("ShareUtils", "onFinish targetFile = " + targetVideo);

        VApplication.getApplication().globalUiHanlder
                .post(new FinishShareRunnable(this));
    }

    @Override
    public boolean interrupt() {

        return false;
    }

    @Override
    public void onInterrupt(String tmpPath) {

    }

    @Override
    public void onEncodeEx(String str1, String str2, String str3) {

    }

    @Override
    public void onProgressChagnedDetail(String str, int progress, long l1, long l2, Object o) {

    }
}
