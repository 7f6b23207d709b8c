/*
 * Moves one transcoding progress value onto the UI handler. There it writes the value into the
 * shared waiting dialog as a percentage inside the share_video_compressing string.
 */
package com.bririrex.app.ui.util;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.utils.VLog;

class ThirdPartyProgressUpdateRunnable implements Runnable {
    final ThirdPartyShareListener listener;
    final int progress;

    ThirdPartyProgressUpdateRunnable(ThirdPartyShareListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {

        VLog.v("ShareUtils", "onProgressChanged progress = " + progress);
        // Nothing happens while no dialog is open. Values over 100 are capped, so 120 shows
        // "100%", while 37 shows "37%".
        if (this.listener.shareUtils.progressDlg != null) {
            this.listener.shareUtils.progressDlg.updateText(
                    String.format(
                            VApplication.getApplication().curActivity.
                                    getString(R.string.share_video_compressing),
                            (progress > 100 ? 100 : progress) + "%"));
        }
    }
}
