/*
 * Builds the reason list and the submit button in code, with no layout file. A submit disables the
 * button and calls reportFrag for storyId and the checked reason on a background task. Back on the
 * main thread, a result of 0 shows the success toast and closes the screen. Any other result
 * re-enables the button and shows the network error, so the user can try again.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * Reports the shared story "key_story_id" to the cloud: the user picks a reason and submits it;
 * the screen closes once the report is taken.
 */
public class OnRoadReportActivity extends AbsActionbarActivity {
    /**
     * Intent key for the story id, read as a long.
     */
    public static final String EXTRA_STORY_ID = "key_story_id";

    private long storyId;
    private RadioGroup reasonGroup;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is absent, and that value is sent as it is.
        storyId = getIntent().getLongExtra(EXTRA_STORY_ID, -1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        reasonGroup = new RadioGroup(this);
        String[] reasons = getResources().getStringArray(R.array.onroad_report_reasons);
        // The reason sent is the item's number, counted from 1.
        for (int i = 0; i < reasons.length; i++) {
            RadioButton rb = new RadioButton(this);
            // RadioGroup reports the checked button by view id, so using i + 1 as the id makes
            // getCheckedRadioButtonId return the reason number directly; for example, the third
            // reason has id 3.
            rb.setId(i + 1);
            rb.setText(reasons[i]);
            reasonGroup.addView(rb);
        }
        // Preselects the first reason so a submit has a reason id even if the user picks none.
        reasonGroup.check(1);
        root.addView(reasonGroup);
        submitBtn = new Button(this);
        submitBtn.setText(R.string.comm_btn_report);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport(reasonGroup.getCheckedRadioButtonId());
            }
        });
        root.addView(submitBtn);
        setContentView(root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.comm_btn_report);
    }

    private void submitReport(final int reason) {
        // The button stays disabled while the request runs, so repeated taps cannot send duplicate
        // reports.
        submitBtn.setEnabled(false);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                // Runs off the main thread because it calls the cloud; the integer result is
                // checked against 0 in onPostExecute.
                return AppLib.getInstance().userMgr.storageMgr.fragDao.reportFrag(storyId, reason);
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The screen may have been closed while the request ran; in that case no toast is
                // shown and no view is touched.
                if (isFinishing()) {
                    return;
                }
                if (result == 0) {
                    VToast.makeShort(R.string.onroad_msg_report_success);
                    finish();
                } else {
                    submitBtn.setEnabled(true);
                    VToast.makeShort(R.string.svr_network_err);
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
