package com.bririrex.app.sdk.bz.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.fennera.geometry.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules around the video jobs (crop, zip, transcode) that hold without an encoder. */
@RunWith(RobolectricTestRunner.class)
public class VideoOperateServiceTest {
    private VideoOperateService videoMgr;

    @Before
    public void setUp() {
        if (AppLib.getInstance().devMgr == null) {
            Application app = RuntimeEnvironment.getApplication();
            VSDK.initServerApi(app.getString(R.string.vyou_server_api_pre_release_http),
                    app.getString(R.string.vyou_server_api_pre_release_https),
                    app.getString(R.string.vyou_server_api_share_release_https),
                    app.getString(R.string.vyou_server_api_shopping_release_http), false,
                    app.getString(R.string.vyou_server_api_pre_beta_http),
                    app.getString(R.string.vyou_server_api_pre_beta_https), false);
            AppLib.getInstance().appContext = app;
            AppLib.getInstance().firstInit();
        }
        videoMgr = AppLib.getInstance().videoMgr;
    }

    /** Records what the job tells it, as the crop and share screens' listeners do. */
    private static class Calls implements VideoOperateListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final boolean stop;

        Calls(boolean stop) {
            this.stop = stop;
        }

        public void onStart(String videoId) { calls.add("start"); }
        public void onFinish(String outFilePath) { calls.add("finish"); }
        public void onError(String errMsg) { calls.add("error"); }
        public void onInterrupt(String errMsg) { calls.add("interrupt"); }
        public boolean interrupt() { return stop; }
        public void onProgressChanged(String videoId, int encodeProgress, Object object) { }
        public void onProgressChagnedDetail(String videoId, int curSize, long curTime, long curLogicalTime, Object object) { }
        public void onEncodeEx(String videoId, String msg, String reason) { }
    }

    private int waitForEnd(String out) throws InterruptedException {
        for (int i = 0; i < 100 && videoMgr.getOperateResult(out) < 2; i++) {
            Thread.sleep(20);
        }
        return videoMgr.getOperateResult(out);
    }

    @Test
    public void clipNamedByItsStartAndLengthInTheSourcesCropFolder() {
        String src = "/sdcard/DCIM/N_20240101120000_B_60.mp4";
        String dir = VideoOperateService.getDefualtCropDir(src);
        assertTrue(dir.endsWith("_vyoucrop_temp"));
        assertTrue(new File(dir, ".nomedia").exists());

        // 5 s to 20 s of a clip recorded at 12:00:00
        assertEquals(dir + "/f_share_20240101120005_15.mp4", VideoOperateService.getCropVideoTargetName(src, 5000, 20000));
        // an H.265 source keeps its mark; a sport video keeps its prefix
        assertEquals(VideoOperateService.getDefualtCropDir("/sdcard/DCIM/N_20240101120000_B_60_H.mp4") + "/f_share_20240101120000_10_H.mp4",
                VideoOperateService.getCropVideoTargetName("/sdcard/DCIM/N_20240101120000_B_60_H.mp4", 0, 10000));
        assertTrue(new File(VideoOperateService.getCropVideoTargetName("/sdcard/DCIM/f_sport_20240101120000_B_60.mp4", 0, 10000))
                .getName().matches("f_sport_\\d{14}_10\\.mp4"));

        // the whole crop folder goes with any file in it
        videoMgr.deleteVideoAllTempFile(dir + "/f_share_20240101120005_15.mp4");
        assertFalse(new File(dir).exists());
    }

    @Test
    public void jobsEndInErrorStateWhenStoppedOrNotEncodable() throws Exception {
        File src = new File(VideoOperateService.getDefualtCropDir("/sdcard/DCIM/N_20240101120000_B_60.mp4"), "N_20240101120000_B_60.mp4");
        assertTrue(src.createNewFile());

        // the screen asked to stop before the job began: it never starts
        Calls stopped = new Calls(true);
        String out = videoMgr.zipVideo(src.getAbsolutePath(), stopped);
        assertEquals(3, waitForEnd(out));
        assertTrue(stopped.calls.isEmpty());

        // a file that is no video: the transcoding job reports its error and ends
        Calls calls = new Calls(false);
        String h264 = VideoOperateService.getTempH264VideoTargetName(src.getAbsolutePath(), false);
        videoMgr.transcodingVideo(src.getAbsolutePath(), h264, calls);
        assertEquals(3, waitForEnd(h264));
        assertEquals("[start, error]", calls.calls.toString());
    }
}
