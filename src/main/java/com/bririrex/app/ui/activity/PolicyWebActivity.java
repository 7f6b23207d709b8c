package com.bririrex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.policy.bs.PolicyMgr;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * 隐私政策用户使用协议
 */
public class PolicyWebActivity extends WebActivity {
    private static final String TAG = PolicyWebActivity.class.getSimpleName();
    public static final String FROM_REGIST_ACTIVITY = "from_regist_activity";
    public static final String FROM_LOGON_ACTIVITY = "from_logon_activity";
    public static final String IS_NEED_DELTCT_DATA_IF_NOT_ACCEPT = "is_need_delect_data_if_not_accept";
    public static final String IS_LOGON_FROM_THIRD_PLATFORM = "is_logon_from_third_platform";

    public static final String LAST_LOGON_USER = "last_logon_user";
    public static final String LAST_LOGON_USER_UID = "last_logon_user_uid";
    public static final String LAST_LOGON_USER_AUTHTYPE = "last_logon_user_authtype";

    private boolean isFromRegistActivity;
    private boolean isFromLogonActivity;


    /**针对没有接受政策时需要清除数据的情况*/
    private boolean isNeedDelectDataIfNotAccept;
    /**是否接受政策*/
    private boolean isAcceptPolicy;

    /**是否使用第三方平台登录*/
    private boolean isLogonThirdPlatform;

    private User user;

    private String uid;

    private int authType;

    private View lyCanclePolicy;
    private ImageView ivCanclePolicy;
    private View rlBottom;
    private TextView tvAcceptPolicy;
    private TextView tvNotAcceptPolicy;
    private InfoSimpleDlg confirmDlg;
    private boolean isDuringClick;
    private WaitingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromRegistActivity = getIntent().getBooleanExtra(FROM_REGIST_ACTIVITY, false);
        isFromLogonActivity = getIntent().getBooleanExtra(FROM_LOGON_ACTIVITY, false);
        isLogonThirdPlatform = getIntent().getBooleanExtra(IS_LOGON_FROM_THIRD_PLATFORM, false);
        isNeedDelectDataIfNotAccept = getIntent().getBooleanExtra(IS_NEED_DELTCT_DATA_IF_NOT_ACCEPT, false);
        user = getIntent().getParcelableExtra(LAST_LOGON_USER);

        uid = getIntent().getStringExtra(LAST_LOGON_USER_UID);
        authType = getIntent().getIntExtra(LAST_LOGON_USER_AUTHTYPE, -1);

        if (user != null){
            if (!StringUtils.isEmpty(uid)){
                user.uid = uid;
            }
            if (authType != -1){
                user.authType = authType;
            }
        }
        VLog.v(TAG, "isFromRegistActivity = " + isFromRegistActivity + ", isFromLogonActivity = " + isFromLogonActivity + ", isNeedDelectDataIfNotAccept = " + isNeedDelectDataIfNotAccept + ", user = " + user);
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.web_activity_policy_layout;
    }

    private void initView(){
        lyCanclePolicy = findViewById(R.id.ly_policy_for_cancle);

        ivCanclePolicy = (ImageView) findViewById(cn.smssdk.R.id.checkbox);
        ivCanclePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(confirmDlg != null && confirmDlg.isShowing()){
                    return;
                }
                confirmDlg = DialogUitls.createConfirmDlg(getContext(), getResources().getString(R.string.policy_cancle_text));
                confirmDlg.setConfirmBtnText(getString(R.string.policy_cancle_policy));
                confirmDlg.setCancelBtnText(getString(R.string.policy_see_again));
                confirmDlg.setCancelBtnTextColor(getResources().getColor(R.color.comm_theme_color));
                confirmDlg.setCanceledOnTouchOutside(false);
                confirmDlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isDuringClick){
                            VLog.v(TAG, "ivCanclePolicy isDuringClick");
                            return;
                        }
                        isDuringClick = true;
                        new VTask<Object, Integer>() {
                            @Override
                            protected void onPrepare() {
                                super.onPrepare();
                                confirmDlg.dismiss();
                                waitDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_con_waiting));
                                waitDialog.show(10);
                            }

                            @Override
                            protected Integer doBackground(Object d) {
                                int ret = -1;

                                ret = AppLib.getInstance().userMgr.cancleAuthor();

                                if (ret == 0){
                                    ret = AppLib.getInstance().userMgr.logoutServer();
                                }

                                return ret;
                            }

                            @Override
                            protected void doPost(Integer result) {
                                waitDialog.dismiss();
                                if (result == 0){
                                    PolicyWebActivity.super.finish();
                                }else {
                                    VToast.makeLong(R.string.svr_network_err);
                                }
                                isDuringClick = false;
                            }
                        };
                    }
                });
                confirmDlg.setCancleCallBack(new VCallBack() {

                    @Override
                    public Object callBack(Object obj) {
                        confirmDlg.dismiss();
                        return null;
                    }
                });
                confirmDlg.show();
            }
        });

        rlBottom = findViewById(R.id.ly_policy_bottom);

        tvAcceptPolicy = (TextView) findViewById(R.id.tv_accept_policy);
        tvNotAcceptPolicy = (TextView) findViewById(R.id.tv_not_accept_policy);

        tvAcceptPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDuringClick){
                    VLog.v(TAG, "tvAcceptPolicy isDuringClick");
                    return;
                }
                isDuringClick = true;
                isAcceptPolicy = true;
                if (isFromRegistActivity){
                    finish();
                    isDuringClick = false;
                }else {
                    PolicyMgr.isUserClickAuthor = true;
                    new VTask<Object, Integer>() {
                        @Override
                        protected void onPrepare() {
                            super.onPrepare();
                            waitDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.comm_con_waiting));
                            waitDialog.show(10);
                        }

                        @Override
                        protected Integer doBackground(Object d) {
                            int ret = -1;
                            ret = AppLib.getInstance().userMgr.requestUpdateSessionAndLogin(user);
                            return ret;
                        }

                        @Override
                        protected void doPost(Integer result) {
                            if (result == 0){
                                finish();
                            }else {
                                VToast.makeLong(R.string.svr_network_err);
                            }
                            isDuringClick = false;
                        }
                    };
                }
            }
        });

        tvNotAcceptPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmDlg != null && confirmDlg.isShowing()){
                    return;
                }
                confirmDlg = DialogUitls.createConfirmDlg(getContext(), getResources().getString(isLogonThirdPlatform ? R.string.policy_delect_data2 : R.string.policy_delect_data));
                confirmDlg.setConfirmBtnText(getString(isFromLogonActivity ? R.string.policy_not_accept_text : R.string.policy_cancle_policy));
                confirmDlg.setCancelBtnText(getString(R.string.policy_see_again));
                confirmDlg.setCancelBtnTextColor(getResources().getColor(R.color.comm_theme_color));
                confirmDlg.setCanceledOnTouchOutside(false);
                confirmDlg.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (isDuringClick){
                            VLog.v(TAG, "tvNotAcceptPolicy isDuringClick");
                            return;
                        }
                        isDuringClick = true;

                        new VTask<Object, Integer>() {
                            @Override
                            protected Integer doBackground(Object d) {
                                int ret = -1;
                                try{
                                    ret = AppLib.getInstance().userMgr.cancleAuthorWithNotLogin(user);
                                }catch (Exception e){
                                    VLog.e(TAG, e.toString());
                                    return null;
                                }
                                return ret;
                            }

                            @Override
                            protected void doPost(Integer result) {
                                if (result != null && result == 0){
                                    PolicyWebActivity.super.finish();
                                }else {
                                    VToast.makeLong(R.string.svr_network_err);
                                }
                                isDuringClick = false;
                            }
                        };
                    }
                });
                confirmDlg.setCancleCallBack(new VCallBack() {

                    @Override
                    public Object callBack(Object obj) {
                        confirmDlg.dismiss();
                        return null;
                    }
                });
                confirmDlg.show();
            }
        });

        //查看隐私政策，如果来自注册页面，只显示同意按钮
        if(isFromRegistActivity){
            rlBottom.setVisibility(View.VISIBLE);
            tvNotAcceptPolicy.setVisibility(View.GONE);
            lyCanclePolicy.setVisibility(View.GONE);
            //确认政策及登录隐私政策处于登陆界面时
        }else if (isFromLogonActivity){
            rlBottom.setVisibility(View.VISIBLE);
            tvNotAcceptPolicy.setVisibility(View.VISIBLE);
            lyCanclePolicy.setVisibility(View.GONE);
            VLog.v(TAG, "setBtnExitVisible(false);");
            setBtnExitVisible(false);

            //如果处于登陆状态，那么就显示取消隐私协议按钮，否则隐藏政策栏
        }else {
            User user = AppLib.getInstance().userMgr.getUser();
            if (user != null && user.isLogon){
                lyCanclePolicy.setVisibility(View.VISIBLE);
                rlBottom.setVisibility(View.GONE);
            }else {
                findViewById(R.id.ly_policy).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void finish() {
        if (isAcceptPolicy){
            Intent intent = getIntent();
            intent.putExtra("policy_author_resutl", isAcceptPolicy);
            setResult(Activity.RESULT_OK, intent);
            super.finish();
        }else if (isNeedDelectDataIfNotAccept){
            if(confirmDlg != null && confirmDlg.isShowing()){
                return;
            }
            confirmDlg = DialogUitls.createConfirmDlg(getContext(), getResources().getString(R.string.policy_delect_data));
            confirmDlg.setConfirmBtnText(getString(isFromLogonActivity ? R.string.policy_not_accept_text : R.string.policy_cancle_policy));
            confirmDlg.setCancelBtnText(getString(R.string.policy_see_again));
            confirmDlg.setCanceledOnTouchOutside(false);
            confirmDlg.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    new VTask<Object, Integer>() {
                        @Override
                        protected Integer doBackground(Object d) {
                            int ret = -1;
                            try{
                                ret = AppLib.getInstance().userMgr.cancleAuthorWithNotLogin(user);
                            }catch (Exception e){
                                VLog.e(TAG, e.toString());
                                return null;
                            }
                            return ret;
                        }

                        @Override
                        protected void doPost(Integer result) {
                            if (result != null && result == 0){
                                Intent intent = getIntent();
                                PolicyWebActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                                PolicyWebActivity.super.finish();
                                PolicyWebActivity.this.finish();
                            }else {
                                VToast.makeLong(R.string.svr_network_err);
                            }
                        }
                    };
                }
            });
            confirmDlg.setCancleCallBack(new VCallBack() {

                @Override
                public Object callBack(Object obj) {
                    confirmDlg.dismiss();
                    return null;
                }
            });
            confirmDlg.show();
        }else {
            if (isFromRegistActivity){
                Intent intent = getIntent();
                setResult(Activity.RESULT_CANCELED, intent);
            }
            super.finish();
        }
    }
}
