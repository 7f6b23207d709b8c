package com.bririrex.app.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

/**
 * 离线地图（谷歌地图版）：谷歌地图的离线区域在谷歌地图应用中下载，此页说明并打开该应用。
 * 百度地图版为 MapOfflineActivity。
 */
public class GoogleMapOfflineActivity extends AbsActionbarActivity {

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.google_map_offline_title);
        int pad = DisplayUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView helpTv = new TextView(this);
        helpTv.setText(R.string.google_map_offline_help);
        root.addView(helpTv);
        Button openBtn = new Button(this);
        openBtn.setText(R.string.google_map_offline_btn_open);
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0"));
                intent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    VToast.makeShort(R.string.google_map_offline_no_app);
                }
            }
        });
        root.addView(openBtn);
        setContentView(root);
    }
}
