/*
 * Shows an about page for one device with its model, the device's version string and the app
 * version. The device is looked up from the "extra_uuid" and "extra_bssid" intent extras. If none
 * matches, the first device in the service's list is used and a network activation is started for
 * it. onCreate runs view lookup, device resolution, data loading and listener setup in that order,
 * and any value still null is shown as "--".
 */
package com.bririrex.app.ui.activity.car;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.widget.dialog.DlgCallBack;
import com.bririrex.app.ui.widget.popwindow.FastBlur;

/**
 * 设备的关于页面
 */
public class CarAboutActivity extends AbsActionbarActivity {
    private View backBtn;
    private TextView ddpModelTv;
    private TextView terminalVersionTv;
    private TextView appVersionTv;

    private String ddpModel;
    private String terminalVersion;
    private String appVersion;

    private Device device;
    private DeviceService devService;
    private Bitmap overlay = null;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_about);

        // initView must run first, because updateView (reached from initData and from the
        // activation callback) writes into the text views it looks up.
        initView();
        initBundleData();
        initData();
        initListener();
    }

    private void initBundleData() {
        DlgCallBack callBack = new DlgCallBack() {
            @Override
            public boolean numCallBack(Object obj, boolean cancel) {
                // The callback result is cast to Integer, and only code 0 refreshes the labels;
                // updateView redraws the cached strings and does not re-read the device.
                if((Integer) obj==0){
                    updateView();
                }
                return true;
            }
        };
        if(getIntent()!=null) {
            devService = AppLib.getInstance().devMgr;
            device = devService.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"), getIntent().getStringExtra("extra_bssid"));
        }
        // When no device matches the extras, fall back to the first listed device and activate its
        // network; the callback above then refreshes the labels.
        if(device==null && devService.getDevs() != null && !devService.getDevs().isEmpty()){
            device = devService.getDevs().get(0);
            if (device != null) {
                NetworkUtils.doNetworkActivate(this, device, callBack, true);//激活网络
            }
        }
    }

    private void initData(){
        appVersion = AppLib.getInstance().appVer;
        if (device != null) {
            terminalVersion = device.version;
            ddpModel = device.model;
        }

        updateView();
    }

    private void initListener(){
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        ddpModelTv = (TextView) findViewById(R.id.ddp_model);
        terminalVersionTv = (TextView) findViewById(R.id.terminal_version_tv);
        appVersionTv = (TextView) findViewById(R.id.app_version_tv);
        backBtn = findViewById(R.id.back_btn);

        getSupportActionBar().hide();

        // The blurred background is optional: when no bitmap comes back, the layout keeps the
        // background it already has.
        overlay = FastBlur.getFlurBitmap(getContext(), R.drawable.car_about_bg, 4, 8);
        if (overlay != null) {
            findViewById(R.id.root).setBackgroundDrawable(new BitmapDrawable(overlay));
        }
    }

    private void updateView(){
        // Each label falls back to "--" on null, e.g. when no device was resolved so model and
        // version were never set.
        ddpModelTv.setText(ddpModel == null ? "--" : ddpModel);
        terminalVersionTv.setText(terminalVersion == null ? "--" : terminalVersion);
        appVersionTv.setText(appVersion == null ? "--" : appVersion);
    }
}
