package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtspAndIjkPlayerLibTest {

    @Test
    public void switchingToPlaybackRunsOnlyTheNewestRequestOnTheDevicePath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RtspAndIjkPlayerLib lib = new RtspAndIjkPlayerLib(new ReadySurfaceView(app), app);
        lib.setCurDevIp("127.0.0.1");
        assertTrue(lib.curIsLive);

        // both requests leave live mode; the first is overtaken before its task runs
        lib.setMediaPath("DCIM/old.mp4", AbsMediaPlayerLib.play_type_playback);
        lib.setMediaPath("DCIM/new.mp4", AbsMediaPlayerLib.play_type_playback);

        IjkMediaPlayerLib playback = (IjkMediaPlayerLib) lib.ijkPlayer;
        long end = System.currentTimeMillis() + 5000;
        while ((lib.curIsLive || !"http://127.0.0.1/DCIM/new.mp4".equals(playback.videoPath))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(lib.curIsLive);
        assertEquals("http://127.0.0.1/DCIM/new.mp4", playback.videoPath);
        assertEquals(2, lib.requestSeq);
        lib.destory();
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END, lib.status);
    }

    /** a surface view whose surface exists, as on a device once the view is laid out */
    static class ReadySurfaceView extends SurfaceView implements SurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(false));

        /** placed in a LinearLayout, as the player screens lay it out */
        ReadySurfaceView(Context context) {
            super(context);
            new LinearLayout(context).addView(this);
        }

        @Override public SurfaceHolder getHolder() { return this; }
        @Override public Surface getSurface() { return surface; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public Canvas lockCanvas() { return null; }
        @Override public Canvas lockCanvas(Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public Rect getSurfaceFrame() { return new Rect(); }
    }
}
