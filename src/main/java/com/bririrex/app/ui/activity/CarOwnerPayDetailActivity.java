/*
 * Turns each ViolationOrderInfo in the extra into one formatted line of a plain text list, titled
 * for violation payment. A missing list shows an empty page.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;
import com.bririrex.app.sdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The violation payment orders just created ("order_detail_info"): for each its order number,
 * plate, violation, amount and creation time.
 */
public class CarOwnerPayDetailActivity extends AbsActionbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent; the adapter then stays empty.
        List<ViolationOrderInfo> orders = getIntent().getParcelableArrayListExtra("order_detail_info");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        if (orders != null) {
            // The division is done in float, so an amount of 1250 prints as 12.5.
            for (ViolationOrderInfo order : orders) {
                // An order without details or without a behavior shows an empty violation text
                // instead of failing.
                String violation = order.orderDetails != null && order.orderDetails.violationBehavior != null
                        ? order.orderDetails.violationBehavior : "";
                // The amount is in cents.
                adapter.add(getString(R.string.car_owner_pay_order_item, order.orderId, order.plate, violation,
                        order.amount / 100f, TimeUtils.formatShort(order.createTime, true)));
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.violation_pay);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only closes the list; no result is set.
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
