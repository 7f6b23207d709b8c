package com.bririrex.app.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.H264Decoder;
import com.bririrex.app.sdk.utils.decoder.MdCodecH264;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaDecoderFactoryTest {

    @After
    public void tearDown() {
        VPlayerConfig.isSupportMdCodec = VPlayerConfig.PLAY_UNKNOW;
        MediaDecoderFactory.mdCoder = null;
    }

    @Test
    public void liveDecoderIsHardwareOnlyWhenTheSurfaceIsReadyAndTheConfigAllowsIt() {
        Application app = RuntimeEnvironment.getApplication();

        VPlayerConfig.isSupportMdCodec = VPlayerConfig.MDCODEC_PLAY_SUPPORT;
        AbsH264Decoder hw = MediaDecoderFactory.getLiveDecoder(app, true);
        assertTrue(hw instanceof MdCodecH264);
        assertTrue(hw.isHwDecode());
        assertSame(hw, MediaDecoderFactory.getLiveDecoder(app, true));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(MediaDecoderFactory.CODE_SUPORT_STATUS_ACTION, sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra(MediaDecoderFactory.CODE_IS_SUPORT, false));

        // no surface yet: software decoding, a new decoder each time
        AbsH264Decoder soft = MediaDecoderFactory.getLiveDecoder(app, false);
        assertTrue(soft instanceof H264Decoder);
        assertFalse(soft.isHwDecode());
        assertNotSame(soft, MediaDecoderFactory.getLiveDecoder(app, false));

        // the platform has MediaCodec, but hardware decoding is not known to work on this device
        VPlayerConfig.isSupportMdCodec = VPlayerConfig.MDCODEC_PLAY_UNKNOW;
        assertTrue(MediaDecoderFactory.getLiveDecoder(app, true) instanceof H264Decoder);
    }
}
