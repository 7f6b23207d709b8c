/*
 * Handles the confirm button of a dialog shown before a device-setting menu action. It closes the
 * dialog and stops the camera's recording on a background task if recording is running. Back on
 * the UI thread, it either carries out the menu action through the activity or resets the button
 * and reports the failure.
 */
package com.bririrex.app.ui.third.nvt;

import android.os.AsyncTask;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.VDialog;

class NvtDevSettingActivityStopRecordListener implements View.OnClickListener {
    /**
     * The constructor sets these three fields once; the task callbacks read them later, after the
     * dialog has gone.
     */
    final NvtDevSettingActivity activity;
    final VDialog dialog;
    final View targetView;

    NvtDevSettingActivityStopRecordListener(NvtDevSettingActivity nvtDevSettingActivity, VDialog dialog, View view) {
        activity = nvtDevSettingActivity;
        this.dialog = dialog;
        targetView = view;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before the work starts; a failed result sends the button back through
        // reseverBtnStatus.
        dialog.dismiss();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Recording is stopped only when it is running; otherwise 0 counts as success and
                // the menu action goes ahead.
                if (activity.device.recordInfo.isStarted) {
                    // recordOperate runs here on the AsyncTask worker thread, off the UI thread;
                    // action 0 is passed and its faultNo becomes the result.
                    return AppLib.getInstance().liveMgr.recordOperate(activity.device, 0).faultNo;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Any non-zero faultNo resets the button and shows the failure toast instead of
                // running the menu action.
                if (result != 0) {
                    activity.reseverBtnStatus(targetView);
                    // The toast follows the button reset, and doMenuClick is never called on this
                    // path.
                    VToast.makeLong(R.string.record_disable_failed);
                } else {
                    activity.doMenuClick(targetView);
                }
            }
        });
    }
}
