/*
 * Posted by ThirdPartyShareListener.onError. It closes the progress dialog if present, then shares
 * the original fileUri through shareThirdPlatform with the listener's stored app, type and text.
 */
package com.bririrex.app.ui.util;

class ThirdPartyErrorRunnable implements Runnable {
    final ThirdPartyShareListener listener;

    ThirdPartyErrorRunnable(ThirdPartyShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.shareUtils.progressDlg != null) {
            this.listener.shareUtils.progressDlg.dismiss();
        }
        this.listener.shareUtils.shareThirdPlatform(this.listener.appInfo, this.listener.shareType,
                this.listener.fileUri, this.listener.shareText);
    }
}
