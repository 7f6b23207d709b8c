/*
 * Shows where a 4G cloud camera last was and how it was moving. The device is found from the
 * extras, and a missing device closes the page. queryHeartInfo runs on a background task for the
 * device's vodRelativeDev. If it returns 0, the online state, coordinates, speed and address are
 * read from that same VodDevice into four text rows.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * 4G 云相机的远程位置：向服务器查询设备最近上报的位置、速度和在线状态并显示
 * （extra_uuid、extra_bssid 指定设备）
 */
public class RemoteLocationActivity extends AbsActionbarActivity {

    private Device device;
    private TextView stateTv, locationTv, speedTv, addressTv;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"),
                getIntent().getStringExtra("extra_bssid"));
        if (device == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(device.getName());
        // 16 dp converted to pixels for the screen's density, used as padding on every side.
        int pad = DisplayUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        stateTv = new TextView(this);
        locationTv = new TextView(this);
        speedTv = new TextView(this);
        addressTv = new TextView(this);
        root.addView(stateTv);
        root.addView(locationTv);
        root.addView(speedTv);
        root.addView(addressTv);
        setContentView(root);

        // The fields read later in onPostExecute come from this same object, so they show whatever
        // values it holds once queryHeartInfo returns.
        final VodDevice vodDev = device.vodRelativeDev;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().vodService.queryHeartInfo(vodDev);
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                // No view is updated if the page is already finishing.
                if (isFinishing()) {
                    return;
                }
                // Any non-zero fault number shows the failure toast and leaves all four rows
                // empty.
                if (faultNo != 0) {
                    VToast.makeLong(R.string.remote_location_query_failed);
                    return;
                }
                stateTv.setText(vodDev.isOnline ? R.string.remote_location_online : R.string.remote_location_offline);
                // Latitude and longitude fill the remote_location_coord format string. Below it, a
                // stored speed of 6000 is shown as 60.0 after the division by 100f.
                locationTv.setText(getString(R.string.remote_location_coord, vodDev.latitude, vodDev.longitude));
                // speed is kept in 1/100 km/h
                speedTv.setText(getString(R.string.remote_location_speed, vodDev.speed / 100f));
                // The address row stays blank when addrinfo is empty or null.
                if (!StringUtils.isEmpty(vodDev.addrinfo)) {
                    addressTv.setText(vodDev.addrinfo);
                }
            }
        });
    }
}
