/*
 * Lists this month's plans of one device's SIM card. onCreate finds the device by the uuid and
 * bssid extras and shows the plans already stored on it at once. It then asks the cloud to refresh
 * them in the background and redraws the list from the device when the request ends. Without a
 * matching device the list stays empty and no request is made.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.BoughtRatePlan;
import com.bririrex.app.sdk.bz.vod.model.SimRatePlan;
import com.bririrex.app.sdk.utils.SystemUtils;

import java.util.ArrayList;

/**
 * The data plans of this month on the SIM card of the device "extra_uuid"/"extra_bssid", fetched
 * again from the cloud: name, data volume and price of each.
 */
public class SimRatePlanDetailActivity extends AbsActionbarActivity {
    private Device dev;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"),
                getIntent().getStringExtra("extra_bssid"));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sim_rateplan_detail_title);
        if (dev == null) {
            return;
        }
        // The stored plans show first, so the list is not empty while the refresh runs.
        showPlans();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().vodService.queryRatePlanFromSer(dev);
            }

            @Override
            protected void onPostExecute(Integer err) {
                // The returned error code is not checked; the list is redrawn from whatever the
                // device now holds.
                if (!isFinishing()) {
                    showPlans();
                }
            }
        });
    }

    private void showPlans() {
        // The list is cleared first, so drawing twice does not repeat lines.
        adapter.clear();
        // Looping over a copy of curMonthPlans means a change to the device's list during the loop
        // does not disturb it.
        for (BoughtRatePlan bought : new ArrayList<>(dev.simCardParamInfo.curMonthPlans)) {
            // The plan's type number indexes sim_rateplan_type_names, e.g. type 0 takes the
            // array's first entry.
            SimRatePlan plan = bought.getSimRatePlan();
            // the cloud's bought plans carry no name: each is named by its type
            adapter.add(getString(R.string.sim_rateplan_detail_item,
                    getResources().getStringArray(R.array.sim_rateplan_type_names)[plan.getRatePlanType()],
                    plan.getRatePlanFlow(), plan.getRatePlanPrice()));
        }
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
