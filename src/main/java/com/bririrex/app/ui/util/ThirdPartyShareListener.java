/*
 * Transcoding callback for shares that end in shareThirdPlatform rather than doShareForNative.
 * Unlike ShareVideoOperateListener, it holds every share argument itself instead of a click
 * listener. Each handled callback posts a ThirdParty runnable to globalUiHanlder. Start opens the
 * waiting dialog in ShareUtils.progressDlg and progress updates its text. Error or finish
 * dismisses it and shares either fileUri or the converted targetFile.
 */
package com.bririrex.app.ui.util;

import android.net.Uri;

import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.utils.VLog;

class ThirdPartyShareListener implements VideoOperateListener {
    final ShareUtils shareUtils;
    /**
     * Path of the converted output. The finish runnable shares this path, not the one passed to
     * onFinish.
     */
    final String targetFile;
    final ShareUtils.AppInfo appInfo;
    final int shareType;
    final String shareText;
    /**
     * Original file, used only when transcoding reports an error.
     */
    final Uri fileUri ;

    ThirdPartyShareListener(ShareUtils shareUtils, String targetFile, ShareUtils.AppInfo appInfo, int shareType, String shareText, Uri fileUri) {
        this.shareUtils = shareUtils;
        this.targetFile = targetFile;
        this.appInfo = appInfo;
        this.shareType = shareType;
        this.shareText = shareText;
        this.fileUri = fileUri;
    }

    @Override
    public void onStart(String tmpPath) {
        VApplication.getApplication().globalUiHanlder
                .post(new ThirdPartyStartProgressRunnable(this));
    }

    @Override
    public void onProgressChanged(String tmpPath, int progress, Object srcVideo) {

        VApplication.getApplication().globalUiHanlder
                .post(new ThirdPartyProgressUpdateRunnable(this, progress));
    }

    @Override
    public void onError(String tmpPath) {
        VLog.v("ShareUtils", "onError targetFile = " + tmpPath);
        VApplication.getApplication().globalUiHanlder
                .post(new ThirdPartyErrorRunnable(this));
    }

    @Override
    public void onFinish(String targetVideo) {
        VLog.v("ShareUtils", "onFinish targetFile = " + targetVideo);

        VApplication.getApplication().globalUiHanlder
                .post(new ThirdPartyFinishRunnable(this));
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
