/*
 * Finds the device by the uuid and bssid extras, closing at once when there is none. It then
 * queries the device's event records from vodService on a background task and lists one row per
 * record, with the full time followed by text. getEventText turns a record into that text: event
 * records show their event type number, and status records show a named working status.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.DeviceEvent;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 4G 云相机远程上报的事件与状态记录列表，向服务器查询（extra_uuid、extra_bssid 指定设备）
 */
public class DevRemoteEventDetailShowActivity extends AbsActionbarActivity {

    private Device device;
    private ArrayAdapter<String> adapter;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"),
                getIntent().getStringExtra("extra_bssid"));
        // Without a matching device there is nothing to query, so the page closes before any view
        // is set.
        if (device == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(device.getName());
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, List<DeviceEvent>>() {
            @Override
            protected List<DeviceEvent> doInBackground(Object... params) {
                // The query runs off the UI thread; rows are added only in onPostExecute.
                return AppLib.getInstance().vodService.queryDeviceEventList(device.devUuid);
            }

            @Override
            protected void onPostExecute(List<DeviceEvent> events) {
                // The page may have closed during the query, so nothing is added then.
                if (isFinishing()) {
                    return;
                }
                // An empty answer leaves the list blank and shows a toast instead.
                if (events.isEmpty()) {
                    VToast.makeShort(R.string.dev_remote_event_none);
                    return;
                }
                for (DeviceEvent event : events) {
                    // Each row reads as the full time, two spaces, then the text, in the order the
                    // query returned.
                    adapter.add(TimeUtils.formatFull(event.time, true) + "  " + getEventText(event));
                }
            }
        });
    }

    /** recordType 1 is a change of the working status (as in G4DevListMoreInfoView), 2 an event */
    private String getEventText(DeviceEvent event) {
        if (event.recordType == 2) {
            // Event records are not named here; their eventType number goes into the string as it
            // is.
            return getString(R.string.dev_remote_event_type, event.eventType);
        }
        switch (event.eventType) {
            case Device.DEVICE_WORKING_STATUS_NORMAL_MODE:
                return getString(R.string.dev_remote_status_normal);
            case Device.DEVICE_WORKING_STATUS_STANDBY_MODE:
                return getString(R.string.dev_remote_status_standby);
            case Device.DEVICE_WORKING_STATUS_PARKING_MODE:
                return getString(R.string.dev_remote_status_parking);
            case Device.DEVICE_WORKING_STATUS_SHUT_DOWN:
                return getString(R.string.dev_remote_status_poweroff);
            // Any other status code, including an offline one, shows the offline text.
            default:
                return getString(R.string.dev_remote_status_offline);
        }
    }
}
