/*
 * Carries one progress value from a transcoding callback onto the UI handler. There it rewrites
 * the waiting dialog's text, formatted into the current activity's share_video_compressing string.
 */
package com.bririrex.app.ui.util;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;

class ProgressUpdateRunnable implements Runnable {
    final ShareVideoOperateListener listener;
    final int progress;

    ProgressUpdateRunnable(ShareVideoOperateListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {

        VLog.v("ShareUtils", "onProgressChanged progress = " + progress);
        // Nothing happens while no dialog exists. Values above 100 are clamped, so 130 shows
        // "100%" and 45 shows "45%". Lower values pass through unchanged.
        if (this.listener.clickListener.shareUtils.progressDlg != null) {
            this.listener.clickListener.shareUtils.progressDlg.updateText(
                    String.format(
                            VApplication.getApplication().curActivity.
                                    getString(R.string.share_video_compressing),
                            (progress > 100 ? 100 : progress) + "%"));
        }
    }
}
