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
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * All users who liked the story "frag_id", or with "data_type_flag" 1 all who applied to the
 * event "frag_id". Pages load as the list is scrolled to its end, up to "max_fav_num" users; a
 * tap opens the user's home page.
 */
public class FavDetailUserActivity extends AbsActionbarActivity {
    private static final String TAG = "FavDetailUserActivity";
    /** data_type_flag value of an event's applicant list. */
    public static final int TYPE_EVENT_APPLY = 1;
    private static final int PAGE_SIZE = 20;

    private long fragId;
    private int maxNum;
    private int dataType;
    private final List<User> users = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean loading;
    private boolean noMore;
    private int loadedPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fragId = intent.getLongExtra("frag_id", -1);
        maxNum = (int) intent.getLongExtra("max_fav_num", intent.getIntExtra("max_fav_num", 0));
        dataType = intent.getIntExtra("data_type_flag", 0);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(dataType == TYPE_EVENT_APPLY
                ? getString(R.string.fav_detail_apply_users, maxNum) : getString(R.string.fav_detail_fav_users, maxNum));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent home = new Intent(FavDetailUserActivity.this, PersonalHomePageActivity.class);
                home.putExtra("show_user", (Parcelable) users.get(position));
                home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(home);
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
        loadNextPage();
    }

    private void loadNextPage() {
        if (loading || noMore || (maxNum > 0 && users.size() >= maxNum)) {
            return;
        }
        loading = true;
        final int page = loadedPages + 1;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Object... params) {
                try {
                    if (dataType == TYPE_EVENT_APPLY) {
                        return AppLib.getInstance().userMgr.storageMgr.eventNao.queryApplyList(fragId, page, PAGE_SIZE);
                    }
                    return AppLib.getInstance().userMgr.storageMgr.fragDao.queryFavUser(fragId, page, PAGE_SIZE);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<User> list) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                if (list == null) {
                    noMore = true;
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }
                // A short page is the last one.
                noMore = list.size() < PAGE_SIZE;
                loadedPages = page;
                for (User user : list) {
                    if (!users.contains(user)) {
                        users.add(user);
                        adapter.add(user.getShowNickName());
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
