package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Live preview as LivePlayerActivity starts it for a TCP-live camera (player type 17): the live
 * player connects to the camera's data port, and the stream's frames go through the transport,
 * AVDataHandler and the decoder's parser until the key frame gives the picture size.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpAndExoPlayerLibTest {

    @Test
    public void liveStreamFromTheDataPortGivesThePictureSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerSocket camera = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        AbsMediaPlayerLib lib = MediaPlayerFactory.getMediaPlayerLib(
                new RtspAndIjkPlayerLibTest.ReadySurfaceView(app), app, MediaPlayerFactory.MP_TYPE_TCP_AND_EXO, true);
        try {
            lib.init();
            lib.setAvDataPort(camera.getLocalPort());
            lib.setMediaPath("127.0.0.1", AbsMediaPlayerLib.play_type_live);

            camera.setSoTimeout(5000);
            Socket link = camera.accept();
            OutputStream out = link.getOutputStream();
            // Baseline SPS of 1280x720 (80x45 macroblocks), then PPS and an IDR slice
            out.write(frame(nal(0x67, new byte[]{0x42, 0x00, 0x1f, (byte) 0xda, 0x01, 0x40, 0x16, (byte) 0xe4}),
                    nal(0x68, new byte[]{(byte) 0xce, 0x38, (byte) 0x80}), nal(0x65, new byte[]{(byte) 0x88, 0x10, 0x20})));
            out.flush();

            long end = System.currentTimeMillis() + 5000;
            while (lib.getVideoWidth() != 1280 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1280, lib.getVideoWidth());
            assertEquals(720, lib.getVideoHeight());
            link.close();
        } finally {
            lib.destory();
            camera.close();
        }
    }

    /** a key frame as the camera sends it: 0A 0B 0C, type 0, big-endian length, payload */
    private static byte[] frame(byte[]... nals) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] n : nals) {
            payload.write(n, 0, n.length);
        }
        int len = payload.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x0a, 0x0b, 0x0c, 0, (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len}, 0, 8);
        out.write(payload.toByteArray(), 0, len);
        return out.toByteArray();
    }

    private static byte[] nal(int header, byte[] rbsp) {
        byte[] n = new byte[rbsp.length + 5];
        n[3] = 1;
        n[4] = (byte) header;
        System.arraycopy(rbsp, 0, n, 5, rbsp.length);
        return n;
    }
}
