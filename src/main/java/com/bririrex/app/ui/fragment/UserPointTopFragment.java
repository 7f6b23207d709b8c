/*
 * Shows a ranked list of the users with the most points. They are fetched from userMgr on a
 * background AsyncTask each time the view is created, and each row is formatted into the string
 * adapter when the result arrives. A null result is shown as a network error toast, and the list
 * is left as it was.
 */
package com.bririrex.app.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.Points;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The "top" tab of UserPointActivity: the users with the most points, from the cloud, ranked.
 */
public class UserPointTopFragment extends AbsFragment {
    /**
     * Number of ranked entries requested in one fetch.
     */
    private static final int TOP_NUM = 20;

    private ArrayAdapter<String> adapter;

    @Override
    public String getTitle() {
        return getStrings(R.string.point_tab_top);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        updateData();
        return listView;
    }

    private void updateData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<Points>>() {
            @Override
            protected List<Points> doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.getTopPointInfo(1, TOP_NUM);
            }

            @Override
            protected void onPostExecute(List<Points> list) {
                // The result may arrive after the fragment has left its activity, and getString
                // would then fail, so it is dropped.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                if (list == null) {
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }
                // Old rows are cleared before refilling. The rank is i + 1, so the first entry
                // shows 1.
                adapter.clear();
                for (int i = 0; i < list.size(); i++) {
                    Points points = list.get(i);
                    adapter.add(getString(R.string.point_top_item, i + 1, points.totalPoints, points.curWeekPoints));
                }
            }
        });
    }
}
