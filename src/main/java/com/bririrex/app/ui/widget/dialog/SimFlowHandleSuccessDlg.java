package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;

/**
 * Shown after a data plan is paid: says so, and its button closes the dialog and tells the
 * caller (FlowHandleSuccessCallback).
 */
public class SimFlowHandleSuccessDlg extends VDialog {
    private FlowHandleSuccessCallback flowHandleSuccessCallback;

    public SimFlowHandleSuccessDlg(Context context) {
        super(context, DlgID.SIM_FLOW_HANDLE_SUCCESS_DLG);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText(R.string.sim_flow_handle_success_tip);
        root.addView(text);
        Button doneBtn = new Button(context);
        doneBtn.setText(android.R.string.ok);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (flowHandleSuccessCallback != null) {
                    flowHandleSuccessCallback.handleSuccessDone();
                }
            }
        });
        root.addView(doneBtn);
        int width = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFlowHandleSuccessCallback(FlowHandleSuccessCallback callback) {
        this.flowHandleSuccessCallback = callback;
    }

    public interface FlowHandleSuccessCallback {
        void handleSuccessDone();
    }
}
