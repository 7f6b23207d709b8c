/*
 * Shows a reminder dialog with a message, cancel and confirm buttons, and a "do not remind" check
 * row. Each tap on the row flips isCheck and passes it through setCheck, which swaps the check
 * icon and writes the inverse into AppLib's flowControlMgr. The isFirst flag picks which setting
 * is written: setFirstRemind when true, setLevelRemind otherwise, and the row is hidden when it is
 * false. The confirm button has no handler until setConfirmListener is called.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.StringUtils;

public class FlowRemindDialog extends VDialog {
    private TextView text;
    private View cancel;
    private View confirm;
    private Context mContext;
    private DisplayMetrics dm;
    private boolean isCheck = false;
    private View noRemindLy;
    private ImageView btnDutyConfirm;
    /**
     * Chooses both the visibility of the check row and which remind setting setCheck writes.
     */
    private boolean isFirst = true;

    private static final int UPATE_TEXT = 0;
    private static final int UPATE_BUTTON = 1;
    private static final int DISMISS_DLG = 2;
    private static final int SHOW_DLG = 3;
    private static final int SHOW_TIME_DLG = 4;

    public FlowRemindDialog(Context context, String content, int dlgWidth,
            int dlgHeight, boolean isFirst) {
        super(context, "waiting_cancel_dlg");
        this.mContext = context;
        dm = context.getResources().getDisplayMetrics();
        this.isFirst = isFirst;
        View mainView = View.inflate(context, R.layout.flow_remind_dialog,
                null);
        setContentView(mainView, new ViewGroup.LayoutParams(dlgWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cancel = findViewById(R.id.cancel_btn);
        confirm = findViewById(R.id.confirm_btn);
        noRemindLy = findViewById(R.id.no_remind_ly);
        btnDutyConfirm = (ImageView) findViewById(R.id.iv_duty_confirm);
        if(!isFirst) {
            // Hides the check row, although setCheck still writes setLevelRemind once from
            // initListener.
            noRemindLy.setVisibility(View.GONE);
        }
        text = (TextView) findViewById(R.id.info_text);
        if (content != null) {
            text.setText(content);
        }
        initListener();
    }

    private void initListener() {
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the onCancel hook before dismissing; setOnCancelListener replaces this
                // listener, and then neither step runs.
                onCancel();
                dismiss();
            }
        });

        noRemindLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isCheck and pushes the new value through setCheck.
                if (isCheck) {
                    isCheck = !isCheck;
                    setCheck(isCheck);
                } else {
                    isCheck = !isCheck;
                    setCheck(isCheck);
                }
            }
        });

        // Runs once at construction with isCheck false, so the remind setting is written as true
        // even if the user never taps.
        setCheck(isCheck);
    }

    /**
     * 获取文本消息
     */
    public String getText() {
        return text.getText().toString().trim();
    }

    public void setCheck(boolean isCheck) {
        if (isCheck) {
            btnDutyConfirm.setImageResource(R.drawable.event_checked);
        } else {
            btnDutyConfirm.setImageResource(R.drawable.event_unchecked);
        }

        if(isFirst) {
            // The setting is stored inverted: checked means do not remind, so true is written as
            // false.
            AppLib.getInstance().flowControlMgr.setFirstRemind(!isCheck);
        } else {
            AppLib.getInstance().flowControlMgr.setLevelRemind(!isCheck);
        }
    }

    /**
     * 确认按钮绑定
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    /**
     * 设置提示文本
     */
    public void setHint(String hint) {
        // A hint that StringUtils.isEmpty reports as empty is replaced by an empty string.
        if (StringUtils.isEmpty(hint)) {
            text.setHint("");
        } else {
            text.setHint(hint);
        }
    }

    /**
     * 按钮监听
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    /**
     * Empty hook called by the default cancel listener before dismiss.
     */
    public void onCancel() {
    }
}
