package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beltetix.check.account.VAccountChecker;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.fennera.geometry.R;

/**
 * 注册：手机号（短信验证码）或邮箱，注册后登录
 */
public class AccountRegistActivity extends AbsActionbarActivity {
    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    private EditText accountEt;
    private EditText vcodeEt;
    private EditText pwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        accountEt = LogonActivity.addEdit(root, R.string.logon_account_hint, InputType.TYPE_CLASS_TEXT);
        vcodeEt = LogonActivity.addEdit(root, R.string.regist_vcode_hint, InputType.TYPE_CLASS_NUMBER);
        LogonActivity.addButton(root, R.string.get_vcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVcode();
            }
        });
        pwdEt = LogonActivity.addEdit(root, R.string.logon_password_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LogonActivity.addButton(root, R.string.regist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist();
            }
        });
        setContentView(root);
        setTitle(R.string.regist_btn);
    }

    private void requestVcode() {
        final String phone = accountEt.getText().toString().trim();
        if (!VAccountChecker.isPhoneNO(phone)) {
            VToast.makeShort(R.string.account_phone_error);
            return;
        }
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void param) {
                return AppLib.getInstance().userMgr.requestVertifyCode(phone);
            }

            @Override
            protected void doPost(Integer result) {
                if (result != 0) {
                    VToast.makeShort(R.string.account_vcode_falied);
                }
            }
        };
    }

    private void doRegist() {
        final User user = new User();
        user.loginName = accountEt.getText().toString().trim();
        user.plainPassword = pwdEt.getText().toString();
        user.vcode = vcodeEt.getText().toString().trim();
        user.language = LanguageMgr.getAppLanStr();
        final boolean isEmail = VAccountChecker.isEmail(user.loginName);
        if (StringUtils.isEmpty(user.loginName) || StringUtils.isEmpty(user.plainPassword)) {
            VToast.makeShort(R.string.logon_input_empty);
            return;
        }
        if (!isEmail) {
            if (!VAccountChecker.isPhoneNO(user.loginName)) {
                VToast.makeShort(R.string.account_phone_error);
                return;
            }
            if (StringUtils.isEmpty(user.vcode)) {
                VToast.makeShort(R.string.account_vcode_noblank);
                return;
            }
            user.phoneNo = user.loginName;
        }
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void param) {
                AccountService userMgr = AppLib.getInstance().userMgr;
                int result = isEmail ? userMgr.registerUserByEmail(user) : userMgr.registerUser(user);
                return result == 0 ? userMgr.requestUpdateSessionAndLogin(user) : result;
            }

            @Override
            protected void doPost(Integer result) {
                if (result == 0) {
                    LogonActivity.onLogonOk(AccountRegistActivity.this, null);
                } else {
                    VToast.makeShort(R.string.regist_failed);
                }
            }
        };
    }
}
