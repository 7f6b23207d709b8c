/*
 * Posted by ThirdPartyShareListener.onFinish. It closes the progress dialog if present, turns the
 * listener's targetFile into a file URL with VVideo.makeFileUrl, and shares that converted file
 * through shareThirdPlatform.
 */
package com.bririrex.app.ui.util;

import android.net.Uri;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

class ThirdPartyFinishRunnable implements Runnable {
    final ThirdPartyShareListener listener;

    ThirdPartyFinishRunnable(ThirdPartyShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.shareUtils.progressDlg != null) {
            this.listener.shareUtils.progressDlg.dismiss();
        }
        Uri uri = Uri.parse(VVideo.makeFileUrl(this.listener.targetFile));
        listener.shareUtils.shareThirdPlatform(
                listener.appInfo, listener.shareType, uri,
                listener.shareText);
    }
}
