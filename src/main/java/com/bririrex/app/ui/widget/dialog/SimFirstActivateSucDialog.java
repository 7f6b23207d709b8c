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
 * Shown once a SIM card is activated for the first time: what free data comes with it, and a
 * button that closes the dialog and tells the caller (UserKnowCallback).
 */
public class SimFirstActivateSucDialog extends VDialog {
    private final TextView flowGiveTipTv;
    private UserKnowCallback userKnowCallback;

    public SimFirstActivateSucDialog(Context context) {
        super(context, DlgID.SIM_FIRST_ACTIVATE_SUCCESS_DLG);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setText(R.string.sim_activated_successed);
        root.addView(title);
        flowGiveTipTv = new TextView(context);
        flowGiveTipTv.setTextColor(Color.DKGRAY);
        root.addView(flowGiveTipTv);
        Button knowBtn = new Button(context);
        knowBtn.setText(R.string.sim_first_acitvate_user_know);
        knowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (userKnowCallback != null) {
                    userKnowCallback.userKnowDone();
                }
            }
        });
        root.addView(knowBtn);
        int width = (int) (Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels) * 0.8);
        setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setFlowGiveTipTvText(String text) {
        flowGiveTipTv.setText(text);
    }

    public void setUserKnowCallback(UserKnowCallback userKnowCallback) {
        this.userKnowCallback = userKnowCallback;
    }

    public interface UserKnowCallback {
        void userKnowDone();
    }
}
