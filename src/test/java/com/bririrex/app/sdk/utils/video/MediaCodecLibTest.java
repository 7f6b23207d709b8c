package com.bririrex.app.sdk.utils.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * MediaCodecLib re-encodes a file's H.264 track: the extractor's samples go through the decoder
 * and the encoder into the muxer.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCodecLibTest {

    private final byte[] video = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x10};
    private final ByteArrayOutputStream decoded = new ByteArrayOutputStream();

    @Before
    public void setUp() {
        // a phone's AVC encoder in the codec list, and a decoder that keeps what it is given
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc-encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> {
                    byte[] sample = new byte[in.remaining()];
                    in.get(sample);
                    decoded.write(sample, 0, sample.length);
                    out.put(sample);
                }));
    }

    /** A source file with the given audio track (none if null) before its video track, converted. */
    private void convert(byte[] audio) throws Exception {
        File src = File.createTempFile("clip", ".mp4");
        DataSource source = DataSource.toDataSource(src.getAbsolutePath());
        if (audio != null) {
            ShadowMediaExtractor.addTrack(source,
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), audio);
        }
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 96), video);
        MediaCodecLib lib = new MediaCodecLib();
        assertTrue(lib.init(src.getAbsolutePath(), File.createTempFile("clip-out", ".mp4").getAbsolutePath()));
        lib.handle();
        lib.destory();
    }

    @Test
    public void theConversionEndsAtTheEndOfTheTrack() throws Exception {
        convert(null);
        assertArrayEquals(video, decoded.toByteArray());
    }

    @Test
    public void theVideoTrackIsDecodedWhenTheAudioTrackComesFirst() throws Exception {
        convert(new byte[] {1, 2, 3});
        assertArrayEquals(video, decoded.toByteArray());
    }
}
