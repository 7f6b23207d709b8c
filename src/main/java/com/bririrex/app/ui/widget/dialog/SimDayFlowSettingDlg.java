/*
 * Dialog with a single text field for a daily SIM data amount. Confirm passes the raw text to the
 * registered SetCallBack and then dismisses; cancel only dismisses.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennera.geometry.R;

public class SimDayFlowSettingDlg extends VDialog implements View.OnClickListener {
    private EditText dayFlowSetEt;
    private TextView confirmTv;
    private TextView cancelTv;
    private View viewDialog;
    private SetCallBack setCallBack;

    public SimDayFlowSettingDlg(Context context) {
        super(context, "sim_day_flow_setting_dlg");
        viewDialog = View.inflate(context, R.layout.sim_day_flow_setting_dlg, null);
        dayFlowSetEt = (EditText)viewDialog.findViewById(R.id.flow_setting_et);
        confirmTv = (TextView)viewDialog.findViewById(R.id.confirm_btn);
        cancelTv = (TextView)viewDialog.findViewById(R.id.cancel_btn);
        confirmTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        setViewLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_btn:
                String flowStr = dayFlowSetEt.getText().toString();
                // The text goes through unparsed and may be empty. There is no null check on
                // setCallBack, so setSetCallBack must be called before the user can press confirm.
                setCallBack.doSetConfirm(flowStr);
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    /**
     * Receives the entered text exactly as typed; validating and converting it is left to the
     * caller.
     */
    public interface SetCallBack{
         void doSetConfirm(String setValue);
    }

    public void setSetCallBack(SetCallBack setCallBack) {
        this.setCallBack = setCallBack;
    }

    public void setViewLayoutParams(int width, int height) {
        setContentView(viewDialog, new ViewGroup.LayoutParams(width, height));
    }
}
