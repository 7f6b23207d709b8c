/*
 * Lists one line per month of data use for the SIM card given by the bundle_iccid extra. The list
 * starts empty, and a background task asks the cloud service for page 1 of the history. When it
 * returns and the screen is still open, each record is formatted into a line and appended.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.vod.model.SimHisFlowRecordPlan;
import com.bririrex.app.sdk.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The data used month by month on the SIM card "bundle_iccid", from the cloud: each month's period
 * with its used and total data.
 */
public class SimFlowHisRecordUsedActivity extends AbsActionbarActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String iccid = getIntent().getStringExtra("bundle_iccid");
        ListView listView = new ListView(this);
        // The adapter is given its own mutable list, because lines are added to it one at a time
        // with add.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sim_flow_history_title);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<SimHisFlowRecordPlan>>() {
            @Override
            protected List<SimHisFlowRecordPlan> doInBackground(Object... params) {
                // The first page holds the latest months.
                return AppLib.getInstance().vodService.querySimFlowUsedHistory(iccid, 1);
            }

            @Override
            protected void onPostExecute(List<SimHisFlowRecordPlan> records) {
                // Results that arrive after the user has left are dropped.
                if (isFinishing()) {
                    return;
                }
                for (SimHisFlowRecordPlan record : records) {
                    // Each line fills the sim_flow_history_item string with the month, its date
                    // range, and the used and total data, in that order.
                    adapter.add(getString(R.string.sim_flow_history_item, record.month, record.dateRange,
                            record.usedFlow, record.totalFlow));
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
