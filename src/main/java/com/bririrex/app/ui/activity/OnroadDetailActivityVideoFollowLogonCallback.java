/*
 * Does the same follow and unfollow steps as the 2New callback, but reaches the tasks and
 * FollowListener through OnroadDetailActivityVideo. The logined flag is not consulted;
 * user.attentionType alone picks the branch. Either way the task gets listener.activity and the
 * same user object, so the activity receives the outcome.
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
 * Runs the follow or unfollow step for one user once the login check done by the OnLogonCallback
 * base completes.
 */
class OnroadDetailActivityVideoFollowLogonCallback extends ServerUiUtils.OnLogonCallback {
    final OnroadDetailActivityVideo.FollowListener listener;

    /**
     * The target user; attentionType 0 means not yet followed, and any other value means already
     * followed.
     */
    final User user;

    /**
     * Keeps the listener so its activity can host the confirm dialog and own the async tasks.
     */
    OnroadDetailActivityVideoFollowLogonCallback(OnroadDetailActivityVideo.FollowListener followListener, User user) {
        this.listener = followListener;
        this.user = user;
    }

    @Override
    public void onLogon(boolean logined) {
        // Not yet followed: follow directly; otherwise confirm before unfollowing
        if (user.attentionType == 0) {
            // Following needs no confirmation, so the task starts at once.
            SystemUtils.asyncTaskExec(new OnroadDetailActivityVideo.DoAttentionOptTask(listener.activity, user));
        } else {
            // Declared final so the click listener can dismiss this same dialog; the prompt text
            // comes from the activity's resources.
            final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(listener.activity,
                    listener.activity.getString(R.string.confirm_unattention));
            dlg.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the cancel task starts, so it cannot be
                    // confirmed twice for one prompt.
                    dlg.dismiss();
                    SystemUtils.asyncTaskExec(new OnroadDetailActivityVideo.DoCancelAttentionOptTask(listener.activity, user));
                }
            });
            // Only the confirm button starts the cancel task, so closing the dialog any other way
            // sends nothing.
            dlg.show();
        }
    }
}
