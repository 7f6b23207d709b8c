/*
 * Builds a form in code with four single-line fields, filled from the SecrecyInfo in the intent.
 * Save reads the trimmed fields into a new SecrecyInfo and sends it through
 * userMgr.updateUserSecreInfo on a background task. Result 0 finishes the screen; any other result
 * re-enables the button and shows a failure toast. Home in the action bar finishes without saving.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.SecrecyInfo;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * Edits the logged-on user's private details (real name, ID card, bank card and bank), passed as
 * "advand_info_bundle", and saves them to the cloud; the account keeps them once saved.
 */
public class UserAdvandInfoEditActivity extends AbsActionbarActivity {
    private EditText nameEt, idCardEt, bankNumEt, bankInfoEt;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra a new SecrecyInfo is used, so the code below needs no null check on info.
        SecrecyInfo info = getIntent().getParcelableExtra("advand_info_bundle");
        if (info == null) {
            info = new SecrecyInfo();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEt = addEdit(root, R.string.edit_user_advand_name_hint, info.realName, InputType.TYPE_CLASS_TEXT);
        idCardEt = addEdit(root, R.string.edit_user_advand_id_card_hint, info.idCardNo, InputType.TYPE_CLASS_TEXT);
        // Only the bank card field gets number input; the ID card field stays plain text.
        bankNumEt = addEdit(root, R.string.edit_user_advand_bank_num_hint, info.bankCardNo, InputType.TYPE_CLASS_NUMBER);
        bankInfoEt = addEdit(root, R.string.user_advand_bank_info_hint, info.bankInfo, InputType.TYPE_CLASS_TEXT);
        saveBtn = new Button(this);
        saveBtn.setText(R.string.video_share_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveBtn);
        setContentView(root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.user_advand_info_title);
    }

    private EditText addEdit(LinearLayout root, int hint, String text, int inputType) {
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setSingleLine();
        et.setInputType(inputType);
        // Null fields are shown as empty text.
        et.setText(text == null ? "" : text);
        root.addView(et);
        return et;
    }

    private void save() {
        // The new object holds only the four edited fields, so nothing else from the passed-in
        // info is sent. Each field is trimmed, and an empty field is sent as an empty string.
        final SecrecyInfo info = new SecrecyInfo();
        info.realName = nameEt.getText().toString().trim();
        info.idCardNo = idCardEt.getText().toString().trim();
        info.bankCardNo = bankNumEt.getText().toString().trim();
        info.bankInfo = bankInfoEt.getText().toString().trim();
        // Stays disabled until the request returns, so repeated taps can't start parallel saves.
        saveBtn.setEnabled(false);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.updateUserSecreInfo(info);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The screen may have closed while the request ran; the result is then dropped
                // instead of touching a finishing activity.
                if (isFinishing()) {
                    return;
                }
                if (result == 0) {
                    finish();
                } else {
                    saveBtn.setEnabled(true);
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}
