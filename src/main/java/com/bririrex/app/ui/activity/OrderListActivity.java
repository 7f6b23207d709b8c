/*
 * Fetches one page of orders when the screen is created and fills two lists in the same loop: the
 * orders list and the adapter's display strings. Because both grow together, a row's position is
 * also the index of its order, which the click handler uses to pick the order for
 * OrderCompleteActivity. The rows are never refreshed while the screen stays open.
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
import com.bririrex.app.sdk.bz.goodsmgr.model.GoodsInfo;
import com.bririrex.app.sdk.bz.goodsmgr.model.OrderInfo;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's exchange orders of the kind "order_list_type" from the cloud; a tap shows the order
 * in OrderCompleteActivity.
 */
public class OrderListActivity extends AbsActionbarActivity {
    /**
     * Only page 1 is requested, so at most this many orders are listed.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Kept index-aligned with the adapter's strings; the two must only ever be appended to
     * together.
     */
    private final List<OrderInfo> orders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 0 when the extra is missing, and that value is passed to the query as the
        // order kind.
        final int type = getIntent().getIntExtra("order_list_type", 0);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderListActivity.this, OrderCompleteActivity.class);
                // The cast selects the Parcelable overload of putExtra, so OrderInfo must be
                // Parcelable for this to work.
                intent.putExtra(OrderCompleteActivity.EXTRA_ORDER, (Parcelable) orders.get(position));
                // If OrderCompleteActivity is already on top of the task, it is reused instead of
                // a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.order_title);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<OrderInfo>>() {
            @Override
            protected List<OrderInfo> doInBackground(Object... params) {
                return AppLib.getInstance().goodsService.queryOrderList(type, 1, PAGE_SIZE);
            }

            @Override
            protected void onPostExecute(List<OrderInfo> list) {
                // The screen may close before the query returns; in that case the lists are left
                // alone.
                if (isFinishing()) {
                    return;
                }
                for (OrderInfo order : list) {
                    orders.add(order);
                    adapter.add(describe(order));
                }
            }
        });
    }

    /**
     * Joins the names of the order's goods, each followed by a space, then adds one more space and
     * the short creation time. For example, goods "A" and "B" give "A B  " followed by the time,
     * and an order with no goods gives a space followed by the time.
     */
    private static String describe(OrderInfo order) {
        StringBuilder sb = new StringBuilder();
        if (order.goldItem != null) {
            for (GoodsInfo goods : order.goldItem) {
                sb.append(goods.name).append(' ');
            }
        }
        return sb.append(' ').append(TimeUtils.formatShort(order.createTime, true)).toString();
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
