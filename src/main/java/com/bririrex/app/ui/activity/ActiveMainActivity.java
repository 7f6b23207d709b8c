package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The community events recommended to the user, paged from the cloud as the list is scrolled to
 * its end; a tap opens the event in EventDetailActivity.
 */
public class ActiveMainActivity extends AbsActionbarActivity {
    protected static final int PAGE_SIZE = 15;

    private final List<EventInfo> events = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean loading;
    private boolean noMore;
    private int nextPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ActiveMainActivity.this, EventDetailActivity.class);
                intent.putExtra(EventDetailActivity.BUNDLE_DATA_INFO, (Parcelable) events.get(position));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadNextPage();
                }
            }
        });
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleRes());
        loadNextPage();
    }

    protected int getTitleRes() {
        return R.string.active_main_title;
    }

    /** One page of the events shown, or null when the query fails. */
    protected List<EventInfo> queryEvents(long userId, int page) {
        return AppLib.getInstance().userMgr.storageMgr.eventNao.queryRecommendList(userId, page, PAGE_SIZE);
    }

    private void loadNextPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        final int page = nextPage;
        User user = AppLib.getInstance().userMgr.getUser();
        final long userId = user != null ? user.id : -1;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<EventInfo>>() {
            @Override
            protected List<EventInfo> doInBackground(Object... params) {
                return queryEvents(userId, page);
            }

            @Override
            protected void onPostExecute(List<EventInfo> list) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                if (list == null) {
                    noMore = true;
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }
                noMore = list.size() < PAGE_SIZE;
                nextPage = page + 1;
                for (EventInfo event : list) {
                    if (!events.contains(event)) {
                        events.add(event);
                        adapter.add(event.resfrag.title + "  " + TimeUtils.formatShort(event.endTime, true));
                    }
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
