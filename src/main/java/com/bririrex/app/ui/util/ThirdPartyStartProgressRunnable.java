/*
 * Posted when transcoding starts. It builds a WaitingDialog on the current activity with the
 * compressing string formatted with an empty percentage. It then stores the dialog in
 * ShareUtils.progressDlg, where the progress, error and finish runnables reuse it, and shows it.
 */
package com.bririrex.app.ui.util;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

class ThirdPartyStartProgressRunnable implements Runnable {
    final ThirdPartyShareListener listener;

    ThirdPartyStartProgressRunnable(ThirdPartyShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        VLog.v("ShareUtils", "onStart");
        // Assigning here replaces whatever dialog reference ShareUtils held before.
        this.listener.shareUtils.progressDlg = WaitingDialog
                .createGeneralDialog(VApplication.getApplication().curActivity,
                        String.format(
                                VApplication.getApplication()
                                        .curActivity
                                        .getString(R.string.share_video_compressing),
                                ""));
        this.listener.shareUtils.progressDlg.show(600);
    }
}
