/*
 * Warns before a firmware update, with a message and buttons built in code. In ask mode
 * (action_warn_type 1) it shows update and cancel buttons and reports the choice once through the
 * static userChooseCallBack; otherwise it shows a single acknowledge button. Every way out,
 * including back, goes through answer, which finishes the screen.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 固件升级前的警告：升级会格式化相机SD卡。
 * action_warn_type 为 1 时用户的选择（true 继续升级，false 放弃）交给 userChooseCallBack。
 */
public class UpdateWarnActivity extends AbsActionbarActivity {

    /** Set by the caller before starting this screen with action_warn_type 1; used once */
    public static VCallBack userChooseCallBack;

    private boolean isAskUser;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.update_warn_title);
        // Any value other than 1, including a missing extra (default 0), gives the
        // acknowledge-only mode.
        isAskUser = getIntent().getIntExtra("action_warn_type", 0) == 1;

        int pad = DisplayUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView msgTv = new TextView(this);
        msgTv.setText(R.string.update_warn_format_sd_msg);
        root.addView(msgTv);

        Button okBtn = new Button(this);
        okBtn.setText(isAskUser ? R.string.update_warn_btn_update : R.string.update_warn_btn_know);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
            }
        });
        root.addView(okBtn);
        if (isAskUser) {
            Button cancelBtn = new Button(this);
            cancelBtn.setText(R.string.update_warn_btn_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(false);
                }
            });
            root.addView(cancelBtn);
        }
        setContentView(root);
    }

    /** Leaving by back counts as not agreeing */
    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean isAgree) {
        // The callback is read into a local and the static field is cleared before calling it, so
        // a second answer, such as a double tap, finds null and calls nothing. In acknowledge mode
        // the field is left as it was.
        VCallBack callBack = userChooseCallBack;
        if (isAskUser) {
            userChooseCallBack = null;
            if (callBack != null) {
                callBack.callBack(isAgree);
            }
        }
        finish();
    }
}
