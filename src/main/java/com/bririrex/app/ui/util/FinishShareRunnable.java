/*
 * Posted by ShareVideoOperateListener.onFinish, it closes the progress dialog and shares the
 * transcoded copy instead of the original. The listener's stored path is made into a URL string by
 * VVideo.makeFileUrl, parsed into a Uri and handed to doShareForNative.
 */
package com.bririrex.app.ui.util;

import android.net.Uri;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

class FinishShareRunnable implements Runnable {
    final ShareVideoOperateListener listener;

    FinishShareRunnable(ShareVideoOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.clickListener.shareUtils.progressDlg != null) {
            this.listener.clickListener.shareUtils.progressDlg.dismiss();
        }
        // This uses the listener's targetFile, not the path that was passed to onFinish.
        Uri uri = Uri.parse(VVideo.makeFileUrl(this.listener.targetFile));
        listener.clickListener.shareUtils.doShareForNative(
                listener.clickListener.appInfo, listener.clickListener.shareType,
                uri, listener.clickListener.shareText);
    }
}
