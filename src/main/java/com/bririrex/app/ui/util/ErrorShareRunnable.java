/*
 * Posted to the global UI handler by ShareVideoOperateListener.onError. It closes the progress
 * dialog if one is open, then shares the original, untranscoded fileUri through doShareForNative,
 * using the click's app, share type and text.
 */
package com.bririrex.app.ui.util;

class ErrorShareRunnable implements Runnable {
    final ShareVideoOperateListener listener;

    ErrorShareRunnable(ShareVideoOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The dialog slot is null until a start runnable has filled it, so it is checked before
        // dismissing.
        if (this.listener.clickListener.shareUtils.progressDlg != null) {
            this.listener.clickListener.shareUtils.progressDlg.dismiss();
        }
        this.listener.clickListener.shareUtils.doShareForNative(this.listener.clickListener.appInfo, this.listener.clickListener.shareType,
                this.listener.clickListener.fileUri, this.listener.clickListener.shareText);
    }
}
