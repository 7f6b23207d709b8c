package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcpAndIjkPlayerLibTest {

    @Test
    public void leavingLiveSwitchesToThePlaybackPlayerThenPlaybackFilesGoStraightToIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TcpAndIjkPlayerLib lib = new TcpAndIjkPlayerLib(new RtspAndIjkPlayerLibTest.ReadySurfaceView(app), app, true);
        lib.setCurDevIp("127.0.0.1");

        lib.setMediaPath("DCIM/a.mp4", AbsMediaPlayerLib.play_type_playback);
        long end = System.currentTimeMillis() + 5000;
        while ((lib.curIsLive || !"http://127.0.0.1/DCIM/a.mp4".equals(lib.getBackPlayer().videoPath))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(lib.curIsLive);
        assertEquals("http://127.0.0.1/DCIM/a.mp4", lib.getBackPlayer().videoPath);

        // same mode: no switch task, the next file is opened at once on a full URL
        lib.setMediaPath("http://127.0.0.1/DCIM/b.mp4", AbsMediaPlayerLib.play_type_playback);
        end = System.currentTimeMillis() + 5000;
        while (!"http://127.0.0.1/DCIM/b.mp4".equals(lib.getBackPlayer().videoPath) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1/DCIM/b.mp4", lib.getBackPlayer().videoPath);
        assertFalse(lib.curIsLive);
        lib.destory();
    }
}
