/*
 * Decides between follow and unfollow only from user.attentionType once the login check calls
 * back; the isLogon flag does not change the branch. Both tasks are created with
 * listener.activity, which also hosts the confirm dialog, so the activity owns their results.
 */
package com.bririrex.app.ui.activity;

import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

    /**
     * Runs after the login check. If the user is already followed (attentionType not 0),
     * unfollowing needs a confirmation dialog first. Otherwise the follow request is sent right
     * away.
     */
    class OnroadDetailActivity2NewFollowLogonCallback extends ServerUiUtils.OnLogonCallback {
        /**
         * The user being followed or unfollowed; attentionType 0 means not yet followed, and the
         * same object is handed to whichever task runs.
         */
        final User user;
        /**
         * Only its activity is used, to build the dialog, read the prompt text and own the async
         * tasks.
         */
        final OnroadDetailActivity2New.FollowListener listener;

        OnroadDetailActivity2NewFollowLogonCallback(OnroadDetailActivity2New.FollowListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        public void onLogon(boolean isLogon) {
            if (user.attentionType != 0) {
                InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(listener.activity,
                        listener.activity.getString(R.string.confirm_unattention));
                dlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the cancel task starts, so a second tap
                        // cannot queue another unfollow.
                        dlg.dismiss();
                        SystemUtils.asyncTaskExec(new OnroadDetailActivity2New.DoCancelAttentionOptTask(listener.activity, user));
                    }
                });
                // show returns at once; no unfollow is sent unless the confirm button is tapped.
                dlg.show();
            } else {
                SystemUtils.asyncTaskExec(new OnroadDetailActivity2New.DoAttentionOptTask(listener.activity, user));
            }
        }
    }
