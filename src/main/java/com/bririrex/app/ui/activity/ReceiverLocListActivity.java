/*
 * Lets the user pick a delivery address for an exchange order. The addresses are loaded from
 * goodsService on a background task, one list row per address, and tapping a row returns that
 * address to the caller. The add button opens a dialog form; a successful save reloads the whole
 * list, not just the new entry. Two lists are kept in step: addrs holds the objects and the
 * adapter holds the row texts, always at the same positions.
 */
package com.bririrex.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.goodsmgr.model.ReceiverAddr;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the delivery address of an exchange order: lists the user's addresses from the cloud, lets
 * the user add one, and returns the tapped one to OrderActivity as OrderActivity.EXTRA_ADDR.
 */
public class ReceiverLocListActivity extends AbsActionbarActivity {
    /**
     * Kept in the same order as the adapter's rows, so a row position is also an index here. Both
     * lists are cleared and refilled together in loadAddrs, and nowhere else.
     */
    private final List<ReceiverAddr> addrs = new ArrayList<>();
    /**
     * Holds one display string per address. It starts empty and only loadAddrs fills it.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position is used directly as an index into addrs, relying on the matching order
                // that loadAddrs keeps. Before the first load there are no rows to tap.
                data.putExtra(OrderActivity.EXTRA_ADDR, (Parcelable) addrs.get(position));
                // The caller reads the address only with RESULT_OK. Leaving by the up button calls
                // finish without setResult, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Height 0 with weight 1 lets the list take all the space left over by the add button
        // below it.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button addBtn = new Button(this);
        addBtn.setText(R.string.receiver_loc_add);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        root.addView(addBtn);
        setContentView(root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.order_loc);
        // The list loads each time the page is created; after that it reloads only when a save
        // succeeds.
        loadAddrs();
    }

    private void loadAddrs() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<ReceiverAddr>>() {
            @Override
            protected List<ReceiverAddr> doInBackground(Object... params) {
                // The service result is copied into a new list on the background thread before it
                // is handed to onPostExecute.
                return new ArrayList<>(AppLib.getInstance().goodsService.queryReceiverAddrs());
            }

            @Override
            protected void onPostExecute(List<ReceiverAddr> list) {
                // Returns without touching the views if the page is already closing when the query
                // comes back.
                if (isFinishing()) {
                    return;
                }
                addrs.clear();
                adapter.clear();
                // Each row reads recipient, two spaces and phone, then the location on a second
                // line. For example, recipient A, phone 123 and location X give "A  123\nX".
                for (ReceiverAddr addr : list) {
                    addrs.add(addr);
                    adapter.add(addr.recipient + "  " + addr.phoneNo + "\n" + addr.location);
                }
            }
        });
    }

    /**
     * Appends the field to form, so the order of the calls in showAddDialog sets the order of the
     * fields on screen.
     */
    private EditText addEdit(LinearLayout form, int hint, int inputType) {
        EditText et = new EditText(this);
        et.setHint(hint);
        et.setInputType(inputType);
        form.addView(et);
        return et;
    }

    private void showAddDialog() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText nameEt = addEdit(form, R.string.order_receiver_name, InputType.TYPE_CLASS_TEXT);
        final EditText phoneEt = addEdit(form, R.string.receiver_loc_phone, InputType.TYPE_CLASS_PHONE);
        final EditText locEt = addEdit(form, R.string.order_loc, InputType.TYPE_CLASS_TEXT);
        final EditText postEt = addEdit(form, R.string.receiver_loc_postcode, InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle(R.string.receiver_loc_add).setView(form)
                .setNegativeButton(R.string.comm_btn_cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReceiverAddr addr = new ReceiverAddr();
                        addr.recipient = nameEt.getText().toString().trim();
                        addr.phoneNo = phoneEt.getText().toString().trim();
                        addr.location = locEt.getText().toString().trim();
                        addr.postcode = postEt.getText().toString().trim();
                        // Postcode may be empty. Recipient, phone and location must be non-empty
                        // after trim, so a field holding only spaces counts as blank and nothing
                        // is saved.
                        if (StringUtils.isEmpty(addr.recipient) || StringUtils.isEmpty(addr.phoneNo)
                                || StringUtils.isEmpty(addr.location)) {
                            VToast.makeShort(R.string.comm_msg_input_cannot_blank);
                            return;
                        }
                        saveAddr(addr);
                    }
                }).show();
    }

    private void saveAddr(final ReceiverAddr addr) {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, ReceiverAddr>() {
            @Override
            protected ReceiverAddr doInBackground(Object... params) {
                // Returns the saved address, or null when the save fails.
                return AppLib.getInstance().goodsService.addOrUpdateAddr(addr);
            }

            @Override
            protected void onPostExecute(ReceiverAddr saved) {
                if (isFinishing()) {
                    return;
                }
                // A null result shows the save-failed toast. On success the list is fetched again
                // instead of adding the returned address locally, so rows keep the order the
                // service gives.
                if (saved == null) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                } else {
                    loadAddrs();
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
