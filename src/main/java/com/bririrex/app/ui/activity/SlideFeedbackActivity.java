/*
 * Collects a free-text feedback message and sends it to the server by one of two routes. onCreate
 * binds the views, sets the log option's tag to false and then calls initListener, which wires the
 * button styling and click handling. sendContent rejects blank text, then either uploads the text
 * with a log file through an ISvrUploadListener or falls back to submitFeedback. Both routes show
 * a WaitingDialog while sending, show a toast with the result, and close the screen only on
 * success.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;

/**
 * 用户意见反馈界面
 */
public class SlideFeedbackActivity extends AbsActionbarActivity {

    public static final String TAG = "SlideFeedbackActivity";

    /**
     * 输入信息区域
     */
    private EmojiconEditText editArea;

    /**
     * 提交按钮
     */
    private TextView commitBtn;
    /**
     * 上传日志文件选项的选择按钮
     */
    private ImageView logCheckBtn;
    /**
     * 上传日志文件选项的文本标签
     */
    private TextView logCheckText;

    /**
     * 输入法管理
     */
    private InputMethodManager imm;

    /**
     * Uses the edit area's window token, so it needs imm and editArea, which are both assigned in
     * onCreate before any click can arrive.
     */
    private void hideKeyboard() {

        imm.hideSoftInputFromWindow(editArea.getWindowToken(), 0);
    }

    private void initListener() {
        // The watcher only changes how the button looks and never disables it, so the blank check
        // in sendContent is what actually stops an empty submission.
        editArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

            @Override
            public void afterTextChanged(Editable s) {
                //可编辑的
                if (s.length() > 0) {
                    commitBtn.setBackgroundResource(R.drawable.feedback_sel_commit_btn);
                    commitBtn.setTextColor(getResources().getColor(R.color.comm_text_color_white));
                }
                else {
                    commitBtn.setBackgroundResource(R.drawable.feedback_commit_btn_disenable);
                    commitBtn.setTextColor(getResources().getColor(R.color.comm_text_hint_color));
                }
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.commit_btn:
                        sendContent();
                        break;

                    case R.id.log_check_layout:
                        // The tag holds the option's Boolean state and is unboxed here. Each
                        // branch flips the tag, the icon and the label colour together, so
                        // sendContent reads the same state the user sees.
                        if ((Boolean) logCheckBtn.getTag()) {
                            logCheckBtn.setTag(false);

                            logCheckBtn.setImageResource(R.drawable.feedback_log_check_off);
                            logCheckText.setTextColor(getResources().getColor(R.color.comm_edit_hint_color));
                        } else {
                            logCheckBtn.setTag(true);

                            logCheckBtn.setImageResource(R.drawable.feedback_log_check_on);
                            logCheckText.setTextColor(getResources().getColor(R.color.comm_text_color_black));
                        }
                        break;
                }
            }
        };
        // In the abroad version the whole log option row is hidden, and sendContent forces a log
        // upload instead of reading the tag.
        findViewById(R.id.ly_log_check_total).setVisibility(GlobalConfig.isBelteTixAbroadVersion ? View.GONE : View.VISIBLE);
        findViewById(R.id.log_check_layout).setOnClickListener(listener);
        commitBtn.setOnClickListener(listener);
    }

    private void sendContent() {
        // Hides the keyboard first so it does not cover the waiting dialog or toast that follows.
        hideKeyboard();
        String content = editArea.getString();
        //不能空的
        if (StringUtils.isEmpty(StringUtils.replaceBlank(content))) {
            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
            return;
        }

        // In the abroad version this is true whatever the tag holds; otherwise it is the toggle
        // state last set by the click handler.
        boolean isSubmitLogFile = GlobalConfig.isBelteTixAbroadVersion ? true :(Boolean) logCheckBtn.getTag();
        VLog.v(TAG, "isSubmitLogFile = " + isSubmitLogFile);
        // The log upload needs a user. With no user, the text still goes through submitFeedback
        // and the log choice is ignored.
        if (accountService.getUser() != null && isSubmitLogFile) {
            submitLogFile(content, new ISvrUploadListener() {
                // The dialog is kept in the listener so that onFinish or onUpError can dismiss the
                // one made in onStart; the null checks cover a callback that arrives without
                // onStart.
                WaitingDialog progressDialog = null;

                @Override
                public void onStart(Object carinfo) {
                    progressDialog = WaitingDialog.createGeneralDialog(SlideFeedbackActivity.this,
                            getResources().getString(R.string.user_feedback_submitting));
                    progressDialog.show(40);
                }

                @Override
                public void onUploadSize(Object carinfo) {
                }

                @Override
                public void onFinish(Object carinfo) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    VToast.makeShort(R.string.user_feedback_ok);
                    // The screen closes only on success; after an error it stays open with the
                    // text intact so the user can send again.
                    finish();
                }

                @Override
                public void onUpError(Object carinfo, Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    VToast.makeShort(R.string.user_feedback_failed);
                }

            });
        } else {
            submitFeedback(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the screen opens until the user taps the edit area.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imm = (InputMethodManager)this.getSystemService(this.INPUT_METHOD_SERVICE);

        getSupportActionBar().setTitle(R.string.activity_title_feedback);
        this.setContentView(R.layout.slide_activity_feedback_layout);
        setGestureEnable(true);
        editArea = (EmojiconEditText)findViewById(R.id.content_edit_area_edit);
        logCheckBtn = (ImageView)findViewById(R.id.log_check_btn);
        logCheckText = (TextView)findViewById(R.id.log_check_text);
        commitBtn = (TextView)findViewById(R.id.commit_btn);

        // This must run before initListener, because the click handler and sendContent unbox the
        // tag, and a null tag would throw.
        logCheckBtn.setTag(false);
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * The background task is started only from the logon callback. onPreExecute shows the dialog,
     * doInBackground makes the server call off the UI thread, and onPostExecute handles the result
     * back on the UI thread.
     */
    public void submitFeedback(final String comment) {
        ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {

            @Override
            public void onLogon(boolean logon) {

                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {

                    WaitingDialog progressDialog = null;

                    @Override
                    protected void onPreExecute() {
                        progressDialog = WaitingDialog.createGeneralDialog(SlideFeedbackActivity.this,
                                SlideFeedbackActivity.this.getResources().getString(R.string.user_feedback_submitting));
                        progressDialog.show(10);
                    }

                    @Override
                    protected Integer doInBackground(Object... params) {
                        return AppLib.getInstance().fbserver.submitFeedback(comment);
                    }

                    @Override
                    protected void onPostExecute(Integer ret) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // A return value of 0 means the feedback was accepted; any other code
                        // shows the failure toast and leaves the screen open.
                        if (ret == 0) {
                            VToast.makeShort(R.string.user_feedback_ok);
                            SlideFeedbackActivity.this.finish();
                        } else {
                            VToast.makeShort(R.string.user_feedback_failed);
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes the listener straight to the server object, so its onStart, onFinish and onUpError
     * callbacks drive all the UI for this route.
     */
    public void submitLogFile(final String comment, ISvrUploadListener listener) {
        AppLib.getInstance().fbserver.submitLogFile(comment, listener);
    }

    @Override
    protected boolean shouldReconnectApCamera() {

        return false;
    }
}
