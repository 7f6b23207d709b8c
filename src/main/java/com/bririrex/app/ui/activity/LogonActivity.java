package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.ServerUiUtils;
import com.bririrex.app.ui.util.VToast;
import com.fennera.geometry.R;

/**
 * 账号登录：成功后执行ServerUiUtils登记的回调，从引导页进入时去主页
 */
public class LogonActivity extends AbsActionbarActivity {
    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    static final String EXTRA_CALL_BACK_KEY = "extras_login_call_back_key";
    private EditText accountEt;
    private EditText pwdEt;
    private String callBackKey;
    private boolean isLogonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callBackKey = getIntent().getStringExtra(EXTRA_CALL_BACK_KEY);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        accountEt = addEdit(root, R.string.logon_account_hint, InputType.TYPE_CLASS_TEXT);
        pwdEt = addEdit(root, R.string.logon_password_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addButton(root, R.string.logon_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogon();
            }
        });
        addButton(root, R.string.regist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LogonActivity.this, AccountRegistActivity.class);
                intent.putExtra(IntroActivity.ISJUMPINTRO, getIntent().getBooleanExtra(IntroActivity.ISJUMPINTRO, false));
                startActivity(intent);
                finish();
            }
        });
        setContentView(root);
        setTitle(R.string.logon_btn);
    }

    static EditText addEdit(LinearLayout root, int hint, int inputType) {
        EditText et = new EditText(root.getContext());
        et.setHint(hint);
        et.setInputType(inputType);
        et.setSingleLine();
        root.addView(et);
        return et;
    }

    static Button addButton(LinearLayout root, int text) {
        Button btn = new Button(root.getContext());
        btn.setText(text);
        root.addView(btn);
        return btn;
    }

    private void doLogon() {
        final User user = new User();
        user.loginName = accountEt.getText().toString().trim();
        user.plainPassword = pwdEt.getText().toString();
        if (StringUtils.isEmpty(user.loginName) || StringUtils.isEmpty(user.plainPassword)) {
            VToast.makeShort(R.string.logon_input_empty);
            return;
        }
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void param) {
                return AppLib.getInstance().userMgr.requestUpdateSessionAndLogin(user);
            }

            @Override
            protected void doPost(Integer result) {
                if (result == 0) {
                    onLogonOk(LogonActivity.this, callBackKey);
                } else {
                    VToast.makeShort(R.string.account_logon_failed);
                }
            }
        };
    }

    /** 登录成功：执行回调，从引导页进入时去主页 */
    static void onLogonOk(AbsActionbarActivity activity, String callBackKey) {
        if (activity instanceof LogonActivity) {
            ((LogonActivity) activity).isLogonOk = true;
        }
        ServerUiUtils.onLogonDo(callBackKey);
        if (activity.getIntent().getBooleanExtra(IntroActivity.ISJUMPINTRO, false)) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    protected void onDestroy() {
        if (!isLogonOk) {
            ServerUiUtils.onLogonCancel(callBackKey);
        }
        super.onDestroy();
    }
}
