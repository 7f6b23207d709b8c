/*
 * Opens the waiting dialog when transcoding starts, on the current activity, with the compressing
 * text formatted with an empty percentage. The dialog goes into ShareUtils.progressDlg, the shared
 * slot that the progress, error and finish runnables later update or dismiss.
 */
package com.bririrex.app.ui.util;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

class StartProgressRunnable implements Runnable {
    final ShareVideoOperateListener listener;

    StartProgressRunnable(ShareVideoOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VLog.v("ShareUtils", "onStart");
        // Assigning here replaces whatever dialog reference that slot held before.
        this.listener.clickListener.shareUtils.progressDlg = WaitingDialog
                .createGeneralDialog(VApplication.getApplication().curActivity,
                        String.format(
                                VApplication.getApplication()
                                        .curActivity
                                        .getString(R.string.share_video_compressing),
                                ""));
        this.listener.clickListener.shareUtils.progressDlg.show(600);
    }
}
