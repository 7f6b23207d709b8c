/*
 * Plays the live stream of a 4G cloud camera. The device is found from the extras; a missing
 * device closes the page at once. A background task then asks vodService for the Qiniu RTMP
 * address, and the result is played in a full-screen VideoView. When the page is destroyed,
 * playback stops and controlTopvdnLive is sent for the device's vodRelativeDev from a VRunnable.
 */
package com.bririrex.app.ui.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.ui.util.VToast;

/**
 * 4G 云相机的远程直播（七牛）：向服务器取设备的直播地址并播放，离开时通知相机停止直播
 * （extra_uuid、extra_bssid 指定设备）
 */
public class RemoteLiveQiniuPlayerActivity extends AbsActionbarActivity {

    private Device device;
    private VideoView videoView;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(getIntent().getStringExtra("extra_uuid"),
                getIntent().getStringExtra("extra_bssid"));
        // Finishing here leaves videoView unset; onDestroy detects this case through the null
        // device.
        if (device == null) {
            finish();
            return;
        }
        getSupportActionBar().setTitle(device.getName());
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);

        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // Runs on the AsyncTask's background thread. device is already set, because
                // onCreate assigns it before starting this task.
                return AppLib.getInstance().vodService.queryDevQiniuPlayRtmpUrl(device.devUuid);
            }

            @Override
            protected void onPostExecute(String liveUrl) {
                // Does nothing if the page is closing by the time the address arrives.
                if (isFinishing()) {
                    return;
                }
                // A null or empty address shows the failure toast, and the page stays open with an
                // empty video view.
                if (StringUtils.isEmpty(liveUrl)) {
                    VToast.makeLong(R.string.remote_live_failed);
                    return;
                }
                videoView.setVideoURI(Uri.parse(liveUrl));
                videoView.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // device is null only when onCreate returned early, and in that case videoView was never
        // created.
        if (device == null) {
            return;
        }
        videoView.stopPlayback();
        // The control call is made inside vrun of a VRunnable rather than directly in onDestroy.
        // It still reads the device after the page has been destroyed.
        new VRunnable("stoplive_to_cam") {
            @Override
            public void vrun() {
                AppLib.getInstance().vodService.controlTopvdnLive(device.vodRelativeDev, true);
            }
        }.start();
    }
}
