package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.S3AuthInfo;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

import java.util.TimeZone;

/**
 * 相机上传文件到 AWS S3 的鉴权设置：bucket、access key、secret key 和同步时间，
 * 从相机读出，保存时连同手机当前时区写回相机（extra_uuid、extra_bssid 指定设备）
 */
public class AwsS3Activity extends AbsActionbarActivity {

    private DeviceService devMgr;
    private Device device;
    private EditText bucketEt, accessKeyEt, secretKeyEt, syncTimeEt;

    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.aws_s3_title);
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
        bucketEt = addEdit(root, R.string.aws_s3_bucket_hint);
        accessKeyEt = addEdit(root, R.string.aws_s3_access_key_hint);
        secretKeyEt = addEdit(root, R.string.aws_s3_secret_key_hint);
        syncTimeEt = addEdit(root, R.string.aws_s3_sync_time_hint);
        Button saveBtn = new Button(this);
        saveBtn.setText(R.string.aws_s3_btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        root.addView(saveBtn);
        setContentView(root);
        initData();
    }

    private EditText addEdit(LinearLayout root, int hintId) {
        EditText et = new EditText(this);
        et.setHint(hintId);
        et.setSingleLine(true);
        root.addView(et);
        return et;
    }

    private void initData() {
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, S3AuthInfo>() {
            @Override
            protected S3AuthInfo doInBackground(Object... params) {
                RspMsg rsp = devMgr.awsS3AuthGet(device);
                return rsp.faultNo == 0 ? (S3AuthInfo) rsp.cusObj : null;
            }

            @Override
            protected void onPostExecute(S3AuthInfo info) {
                if (isFinishing()) {
                    return;
                }
                if (info == null) {
                    VToast.makeShort(R.string.aws_s3_query_failed);
                    return;
                }
                bucketEt.setText(info.bucket);
                accessKeyEt.setText(info.accessKey);
                secretKeyEt.setText(info.secretAccessKey);
                syncTimeEt.setText(info.syncTime);
            }
        });
    }

    private void doSave() {
        final S3AuthInfo info = new S3AuthInfo();
        info.bucket = bucketEt.getText().toString().trim();
        info.accessKey = accessKeyEt.getText().toString().trim();
        info.secretAccessKey = secretKeyEt.getText().toString().trim();
        info.syncTime = syncTimeEt.getText().toString().trim();
        TimeZone zone = TimeZone.getDefault();
        // Offset in seconds including daylight saving, as in the camera's time sync
        info.syncTimeZone = zone.getOffset(System.currentTimeMillis()) / 1000;
        info.syncTimeZoneId = zone.getID();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return devMgr.awsS3AuthSet(device, info).faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                if (faultNo == 0) {
                    VToast.makeShort(R.string.aws_s3_save_success);
                    finish();
                } else {
                    VToast.makeShort(R.string.aws_s3_save_failed);
                }
            }
        });
    }
}
