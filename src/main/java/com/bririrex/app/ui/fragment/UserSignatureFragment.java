/*
 * Edits the signature text of a User passed in through setParameters, in an emoji-capable box
 * limited to 60 units by EmojiconsLengthFilter. Save hides the keyboard and runs doSave. doSave
 * writes the new text into the user object first, sends it with updateUser on an AsyncTask, and
 * then either stores and broadcasts the user or restores the old text. The fragment closes only on
 * success, and only while its activity is still shown.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconsLengthFilter;

/**
 * 用户签名编辑: edits the user's signature (User.des) on the profile screen, like
 * UserNickNameFragment edits the nickname; an empty signature is allowed.
 */
public class UserSignatureFragment extends AbsFragment {
    private static final int character_length = 60;

    private EmojiconEditText editText;
    private User user;

    @Override
    public String getTitle() {
        return getStrings(R.string.user_title_set_signature);
    }

    @Override
    public boolean onBack() {
        // Null checks cover a back press before the view or input manager exists.
        if (inputMethodManager != null && editText != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return super.onBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        editText = new EmojiconEditText(getActivity());
        editText.setMinLines(3);
        // setParameters must have run before the view is created, or this line throws
        // NullPointerException.
        editText.setString(user.des);
        editText.setFilters(new InputFilter[]{new EmojiconsLengthFilter(context, character_length)});
        return editText;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save_btn) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            doSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setParameters(Object data) {
        user = (User) data;
    }

    private void doSave() {
        // Kept so a failed update can put the user object back as it was.
        final String oldDes = user.des;
        // The shared user object is changed before the request, so updateUser sends the new text.
        user.des = editText.getString();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... arg0) {
                return AppLib.getInstance().userMgr.updateUser(user);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Measured once when the result arrives. It decides only whether to close or
                // toast; the data changes happen either way.
                final boolean hidden = getActivity() == null || getActivity().isFinishing() || !((AbsActionbarActivity) getActivity()).isActivityShow();
                // A result of 0 counts as success. The user is then saved to the local store and
                // announced with the same message ID used for nickname changes.
                if (result == 0) {
                    AppLib.getInstance().userMgr.userDao.update(user);
                    AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.SVR_USER_NICKNAME_CHANGED, user);
                    if (!hidden) {
                        finish();
                    }
                } else {
                    user.des = oldDes;
                    if (!hidden) {
                        VToast.makeShort(R.string.comm_msg_save_failed);
                    }
                }
            }
        });
    }
}
