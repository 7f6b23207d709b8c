/*
 * Lets the user set the camera's recording clip region with four SeekBars, one per key px, py, w
 * and h, each running from 0 to 10000. Each bar starts from the matching "video_region_default_"
 * extra, and its label shows the current value. Save packs the four values into a JSON object and
 * sends it to the currently connected device as a VIDEO_RECORD_SETCLIPREGION control command on a
 * background task. Fault 0 shows a success toast and finishes; anything else shows a failure toast
 * and stays.
 */
package com.bririrex.app.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择当前相机录像的裁剪区域：起点 px、py 和宽高 w、h，单位为画面的万分之一（0-10000），
 * 初值为相机当前的区域（video_region_default_px/py/w/h），保存时以 API_SetClipRegion 发给相机
 */
public class VideoRegionChooseActivity extends AbsActionbarActivity {
    private static final String TAG = "VideoRegionChooseActivity";
    /**
     * Each key is both the suffix of the intent extra that gives the start value and the JSON
     * field name sent on save; KEYS, LABELS and bars share indices.
     */
    private static final String[] KEYS = {"px", "py", "w", "h"};
    private static final int[] LABELS = {R.string.video_region_px, R.string.video_region_py,
            R.string.video_region_w, R.string.video_region_h};

    private final SeekBar[] bars = new SeekBar[4];

    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.video_region_title);
        int pad = DisplayUtils.dip2px(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < KEYS.length; i++) {
            final TextView labelTv = new TextView(this);
            final int labelId = LABELS[i];
            root.addView(labelTv);
            SeekBar bar = new SeekBar(this);
            // setMax comes before setProgress so a start value above the default max of 100 is not
            // clamped; for example, 5000 stays 5000 instead of becoming 100.
            bar.setMax(10000);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each label string is a format that takes the progress as its argument.
                    // labelTv and labelId are captured per loop pass, so each bar updates only its
                    // own label.
                    labelTv.setText(getString(labelId, progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bar.setProgress(getIntent().getIntExtra("video_region_default_" + KEYS[i], 0));
            // The label is set here because setProgress with an unchanged value, such as 0 on a
            // new bar, fires no change callback, and the label would otherwise stay empty.
            labelTv.setText(getString(labelId, bar.getProgress()));
            root.addView(bar);
            bars[i] = bar;
        }
        Button saveBtn = new Button(this);
        saveBtn.setText(R.string.video_region_btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        root.addView(saveBtn);
        setContentView(root);
    }

    private void doSave() {
        final JSONObject region = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                region.put(KEYS[i], bars[i].getProgress());
            }
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return RemoteOptor.synSendCtrlCmd(AppLib.getInstance().devMgr.getCurConnectDev(),
                        AbsApi.VIDEO_RECORD_SETCLIPREGION, region).faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                // faultNo comes from the command's result; only 0 counts as saved.
                if (faultNo == 0) {
                    VToast.makeShort(R.string.video_region_save_success);
                    finish();
                } else {
                    VToast.makeShort(R.string.video_region_save_failed);
                }
            }
        });
    }
}
