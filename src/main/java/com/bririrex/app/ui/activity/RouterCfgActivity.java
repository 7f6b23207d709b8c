/*
 * Sends a router's wifi name and password to a camera and waits for the camera to report the
 * result. The device comes from the extras; a missing one closes the page. Save runs setRouterAuth
 * on a background task and keeps the button disabled. A return of 0 only means "waiting"; success
 * or failure comes later as DEVICE_ROUTER_CFG_FINISH through msgArrival. The page listens for that
 * message on devMgr from onCreate until onDestroy.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.phone.handler.WifiHandler;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * 相机的路由器配置：把路由器的 wifi 名称和密码发给相机（extra_uuid、extra_bssid 指定设备），
 * 相机连上路由器后以消息 262914（DEVICE_ROUTER_CFG_FINISH，0 为成功）回报结果
 */
public class RouterCfgActivity extends AbsActionbarActivity {

    /**
     * Assigned before the device check in onCreate, so onDestroy can still call unRegister when
     * the page closes early.
     */
    private DeviceService devMgr;
    private Device device;
    private EditText ssidEt, pwdEt;
    private TextView statusTv;
    private Button saveBtn;

    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.router_cfg_title);
        devMgr = AppLib.getInstance().devMgr;
        device = devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        if (device == null) {
            finish();
            return;
        }
        int pad = DisplayUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        ssidEt = new EditText(this);
        ssidEt.setHint(R.string.router_cfg_ssid_hint);
        ssidEt.setSingleLine(true);
        root.addView(ssidEt);
        pwdEt = new EditText(this);
        pwdEt.setHint(R.string.router_cfg_pwd_hint);
        pwdEt.setSingleLine(true);
        // The password field hides what is typed.
        pwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(pwdEt);
        saveBtn = new Button(this);
        saveBtn.setText(R.string.router_cfg_btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        root.addView(saveBtn);
        statusTv = new TextView(this);
        root.addView(statusTv);
        setContentView(root);
        // Registered only after the form exists, because msgArrival touches saveBtn and statusTv.
        devMgr.register(GlobalMsgID.DEVICE_ROUTER_CFG_FINISH, this);
    }

    private void doSave() {
        final WifiHandler.VWifi vWifi = new WifiHandler.VWifi();
        vWifi.SSID = ssidEt.getText().toString().trim();
        // The password is kept exactly as typed, so leading or trailing spaces stay part of it;
        // only the SSID is trimmed.
        vWifi.wifiPwd = pwdEt.getText().toString();
        // An empty or all-space SSID shows the SSID hint as a toast, and nothing is sent.
        if (vWifi.SSID.length() == 0) {
            VToast.makeShort(R.string.router_cfg_ssid_hint);
            return;
        }
        // The button stays disabled until a result arrives, so the page has only one configuration
        // request in flight at a time.
        saveBtn.setEnabled(false);
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return devMgr.setRouterAuth(device, vWifi);
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                if (isFinishing()) {
                    return;
                }
                // 0 only means the camera took the settings. The button stays disabled while
                // waiting for DEVICE_ROUTER_CFG_FINISH; any other value enables it again at once.
                if (faultNo == 0) {
                    statusTv.setText(R.string.router_cfg_waiting);
                } else {
                    saveBtn.setEnabled(true);
                    VToast.makeShort(R.string.router_cfg_failed);
                }
            }
        });
    }

    @Override
    public boolean msgArrival(int msgType, Object data) {
        if (msgType == GlobalMsgID.DEVICE_ROUTER_CFG_FINISH) {
            // True only when data is an Integer equal to 0; null or any other value counts as
            // failure.
            final boolean isOk = Integer.valueOf(0).equals(data);
            // The view changes are posted to the main thread, so they work whichever thread
            // delivers the message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isOk) {
                        // Marks the device's router auth as valid before the page closes.
                        device.isRouterAuthVaild = true;
                        VToast.makeShort(R.string.router_cfg_success);
                        finish();
                    } else {
                        // On failure the form can be used again and the waiting text is cleared.
                        saveBtn.setEnabled(true);
                        statusTv.setText("");
                        VToast.makeShort(R.string.router_cfg_failed);
                    }
                }
            });
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        devMgr.unRegister(this);
    }
}
