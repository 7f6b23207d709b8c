package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerFactoryTest {

    @Test
    public void eachPlayerTypeGetsItsLibraryAndUnknownTypesNone() {
        Application app = RuntimeEnvironment.getApplication();
        SurfaceView view = new SurfaceView(app);
        Object[][] expected = {
                {MediaPlayerFactory.MP_TYPE_RTSP, RtspDirectMediaPlayer.class},
                {MediaPlayerFactory.MP_TYPE_NATIVE, NativeMediaPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_TCP, TcpDirectMediaPlayer.class},
                {MediaPlayerFactory.MP_TYPE_IJK, IjkMediaPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_TCP_AND_NATIVE, TcpAndMediaPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_TCP_AND_IJK, TcpAndIjkPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_RTSPIJK_AND_IJK, RtspAndIjkPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_RTSPDECOD_AND_IJK, RtspDecodAndIjkPlayerLib.class},
                // 16: local and network files, 17: TCP live with ExoPlayer playback, 18: RTSP live
                {MediaPlayerFactory.MP_TYPE_GOOGLE_EXO, ExoMediaPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_TCP_AND_EXO, TcpAndExoPlayerLib.class},
                {MediaPlayerFactory.MP_TYPE_RTSPDECOD_AND_EXO, RtspDecodAndExoPlayerLib.class},
        };
        for (Object[] e : expected) {
            AbsMediaPlayerLib lib = MediaPlayerFactory.getMediaPlayerLib(view, app, (Integer) e[0], true);
            assertEquals("type " + e[0], e[1], lib.getClass());
        }
        assertNull(MediaPlayerFactory.getMediaPlayerLib(view, app, MediaPlayerFactory.MP_TYPE_TCP_AND_RTSP, true));
        assertNull(MediaPlayerFactory.getMediaPlayerLib(view, app, 0x13, false));
    }
}
