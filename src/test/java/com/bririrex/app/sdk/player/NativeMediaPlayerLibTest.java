package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Surface;
import android.view.SurfaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class NativeMediaPlayerLibTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** A snapshot while playing saves the video frame that the player put on the view's surface. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotSavesTheVideoFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SurfaceView view = new SurfaceView(app);
        NativeMediaPlayerLib lib = new NativeMediaPlayerLib(view, app);
        lib.videoWidth = 64;
        lib.videoHeight = 36;
        // the decoder's frame: red, on the surface (Host's holder gives the view one)
        Surface surface = view.getHolder().getSurface();
        Canvas frame = surface.lockHardwareCanvas();
        frame.drawColor(Color.RED);
        surface.unlockCanvasAndPost(frame);

        String path = dir.newFile("A_1.jpg").getPath();
        // PixelCopy reads a surface only with Robolectric's real draw traversals (off below API 37)
        ShadowView.setUseRealDrawTraversals(true);
        try {
            assertTrue(lib.snapshot(path));
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(64, saved.getWidth());
        int pixel = saved.getPixel(32, 18);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16);
    }
}
