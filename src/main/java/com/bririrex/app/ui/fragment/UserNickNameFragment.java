/*
 * Lets the user edit and save their nickname. setParameters must hand over the User before
 * onCreateView, which fills the single-line emoji-aware field from user.nickName. The save menu
 * item checks that the text is not blank. doSave then sends the update on a background task and
 * either commits it locally and closes, or restores the old name and shows a failure toast.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconsLengthFilter;

/**
 * 用户昵称编辑
 */
public class UserNickNameFragment extends AbsFragment {
    private EmojiconEditText editText;
    private User user;

    private static final int max_length = 50;
    /**
     * Half of max_length, that is 25, given to EmojiconsLengthFilter as its limit.
     */
    private static final int character_length = max_length / 2;

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public String getTitle() {
        return getStrings(R.string.user_title_set_nick_name);
    }

    @Override
    public boolean onBack() {
        // Hides the soft keyboard before leaving; both the manager and the field are checked for
        // null, since back can arrive before the view exists.
        InputMethodManager inputMethodManager = this.inputMethodManager;
        if (inputMethodManager != null) {
            EditText editText = this.editText;
            if (editText != null) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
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
        View contentView = inflater.inflate(R.layout.account_fragment_nick_name_layout, null);
        editText = (EmojiconEditText) contentView.findViewById(R.id.nick_name_edit);
        editText.setSingleLine();
        editText.setString(user.nickName);
        // A 50-character LengthFilter is set first, then the emoji-aware filter with the 25 limit
        // is applied through EmojiconEditText's own setFilters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_length)});
        editText.setFilters(new EmojiconsLengthFilter(context, character_length));
        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save consumes the menu event even when validation fails and nothing is sent.
        if (item.getItemId() == R.id.action_save_btn) {
            if (isDataOk()) {
                doSave();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setParameters(Object data) {
        user = (User) data;
    }

    private boolean isDataOk() {
        Editable editable = editText.getText();
        // Text made only of whitespace counts as blank and puts an error on the field instead of
        // saving.
        if (editable == null || StringUtils.isEmpty(editable.toString().trim())) {
            editText.setError(getStrings(R.string.comm_msg_input_cannot_blank));
            return false;
        }
        //关闭虚拟键盘
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        return true;
    }

    /**
     * 提交
     */
    private void doSave() {
        // user is changed before the request so that updateUser sends the new name; the old value
        // is kept to put back if the update fails.
        final String oldNickName = user.nickName;
        user.nickName = editText.getString();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... arg0) {
                return AppLib.getInstance().userMgr.updateUser(user);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Data is still committed or rolled back when the page is gone; hidden only blocks
                // finishing and toasting when the activity is null, finishing or no longer shown.
                final boolean hidden = getActivity() == null || getActivity().isFinishing() || !((AbsActionbarActivity) getActivity()).isActivityShow();
                if (result == 0) {
                    // Only on result 0 is the local database updated and listeners notified, then
                    // the page closes.
                    AppLib.getInstance().userMgr.userDao.update(user);
                    AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.SVR_USER_NICKNAME_CHANGED, user);
                    if (!hidden) {
                        finish();
                    }
                } else {
                    // Rolling back makes the in-memory user match the name it had before the
                    // failed save.
                    user.nickName = oldNickName;
                    if (!hidden) {
                        VToast.makeShort(R.string.comm_msg_save_failed);
                    }
                }
            }
        });
    }
}
