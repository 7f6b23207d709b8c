/*
 * Lists the city names of one province and returns the tapped city. The cities come from the
 * province's childCitys when it has any, otherwise from a background query to reportMgr. Either
 * way showCities fills the cities list and the adapter together, so a tapped row's position
 * indexes the matching ReportCity. A missing province leaves the list empty, under a generic
 * title.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.bz.report.model.ReportProvince;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of the province "extra_province_data" where traffic violations can be queried (asked
 * from the cloud when the province has none yet); the tapped city goes back to
 * ProvinceSelectedActivity as "extra_city_data".
 */
public class CityListActivity extends AbsActionbarActivity {
    /**
     * Kept parallel to the adapter's rows; the click handler looks up the city by row position.
     */
    private final List<ReportCity> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReportProvince province = getIntent().getParcelableExtra("extra_province_data");
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position comes from the same row order as cities, so cities.get(position) is the
                // tapped city.
                data.putExtra("extra_city_data", (Parcelable) cities.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(province != null ? province.province : getString(R.string.traffic_choose_city));
        // With no province there is nothing to list or query, and the page stays empty.
        if (province == null) {
            return;
        }
        // Cities already carried by the province are shown without asking the cloud.
        if (!province.childCitys.isEmpty()) {
            showCities(province.childCitys);
            return;
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<ReportCity>>() {
            @Override
            protected List<ReportCity> doInBackground(Object... params) {
                return AppLib.getInstance().reportMgr.querySupportCitysInProvince(province);
            }

            @Override
            protected void onPostExecute(List<ReportCity> list) {
                // The page may have closed while the query ran, so nothing is shown then.
                if (isFinishing()) {
                    return;
                }
                // A null or empty answer leaves the list empty with a toast, and the page stays
                // open.
                if (list == null || list.isEmpty()) {
                    VToast.makeShort(R.string.traffic_unsupport_city);
                    return;
                }
                showCities(list);
            }
        });
    }

    /**
     * Appends rather than replaces, keeping cities and adapter rows at the same indexes.
     */
    private void showCities(List<ReportCity> list) {
        for (ReportCity city : list) {
            cities.add(city);
            adapter.add(city.cityname);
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
