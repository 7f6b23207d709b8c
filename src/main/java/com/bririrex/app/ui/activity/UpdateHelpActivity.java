/*
 * Shows one step of the firmware update help. The intent's "extra_help_index" picks a title and a
 * body text from two parallel arrays, and the body goes into a padded TextView inside a ScrollView
 * built in code, with no layout file.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 升级步骤的帮助：extra_help_index 0 下载固件，1 连接相机，2 上传到相机，3 等待相机重启
 */
public class UpdateHelpActivity extends AbsActionbarActivity {

    /**
     * TITLES and HELPS are parallel: position i of each belongs to the same step, so both must
     * keep the same order and length, and the index must be 0 to 3.
     */
    private static final int[] TITLES = {R.string.update_help_title_download, R.string.update_help_title_conn_camera,
            R.string.update_help_title_upload, R.string.update_help_title_wait_reboot};
    private static final int[] HELPS = {R.string.update_help_download, R.string.update_help_conn_camera,
            R.string.update_help_upload, R.string.update_help_wait_reboot};

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra("extra_help_index", 0);
        getSupportActionBar().setTitle(TITLES[index]);
        int pad = DisplayUtils.dip2px(this, 16);
        TextView helpTv = new TextView(this);
        helpTv.setPadding(pad, pad, pad, pad);
        helpTv.setText(HELPS[index]);
        ScrollView root = new ScrollView(this);
        root.addView(helpTv);
        setContentView(root);
    }
}
