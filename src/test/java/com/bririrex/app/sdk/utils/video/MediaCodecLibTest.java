/*
 * Tests drive MediaCodecLib against Robolectric's shadow codec list, codecs and extractor. setUp
 * registers an AVC encoder description and a decoder that copies each sample through and records
 * it in decoded. The convert helper registers the tracks of an empty temp source file, then calls
 * init, handle and destory in that order. The tests then compare the recorded bytes or the output
 * file with the one video sample, check that init refuses a file with only audio, or capture the
 * size the encoder is configured with.
 */
package com.bririrex.app.sdk.utils.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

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
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * MediaCodecLib re-encodes a file's H.264 track: the extractor's samples go through the decoder
 * and the encoder into the muxer.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCodecLibTest {

    /**
     * The video track's only sample; the assertions compare against it, so the decoder and the
     * encoder must pass it on byte for byte.
     */
    private final byte[] video = {0, 0, 0, 1, 0x65, (byte) 0x88, 0x10};
    /**
     * Gathers, in order, every byte the decoder is handed, so a test can tell whether the video
     * track, and nothing else, went through it.
     */
    private final ByteArrayOutputStream decoded = new ByteArrayOutputStream();

    /**
     * The encoder description lists a YUV420 semi-planar color format for AVC, which gives init an
     * encoder it can pick for the track.
     */
    @Before
    public void setUp() {
        // a phone's AVC encoder in the codec list, and a decoder that keeps what it is given
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc-encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        // Both buffer sizes are 65536 bytes (1 << 16), far above the seven-byte sample, so one
        // input buffer always holds the whole sample.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> {
                    // Reading the input into sample moves its position to the end; the same bytes
                    // go to decoded and to the output, so decoded grows by exactly the sample
                    // length for each buffer decoded.
                    byte[] sample = new byte[in.remaining()];
                    in.get(sample);
                    decoded.write(sample, 0, sample.length);
                    out.put(sample);
                }));
    }

    /** A source file with the given audio track (none if null) before its video track, converted; the output. */
    private File convert(byte[] audio) throws Exception {
        // The file on disk stays empty; the extractor's content for this path comes only from the
        // tracks added through DataSource.
        File src = File.createTempFile("clip", ".mp4");
        DataSource source = DataSource.toDataSource(src.getAbsolutePath());
        // With audio given, the audio track is added first and so has index 0 and the video track
        // index 1, which checks that the lib finds the AVC track by its format.
        if (audio != null) {
            ShadowMediaExtractor.addTrack(source,
                    MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), audio);
        }
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 96), video);
        // init must return true before handle runs, and destory is called before the output file
        // is returned for reading.
        MediaCodecLib lib = new MediaCodecLib();
        File out = File.createTempFile("clip-out", ".mp4");
        assertTrue(lib.init(src.getAbsolutePath(), out.getAbsolutePath()));
        lib.handle();
        lib.destory();
        return out;
    }

    /**
     * With a single-sample track, handle returning at all means the loop stopped at the track's
     * end, and decoded equal to video means that sample was decoded once.
     */
    @Test
    public void theConversionEndsAtTheEndOfTheTrack() throws Exception {
        convert(null);
        assertArrayEquals(video, decoded.toByteArray());
    }

    /**
     * The audio bytes {1, 2, 3} must not reach the AVC decoder: decoded holds only the seven video
     * bytes.
     */
    @Test
    public void theVideoTrackIsDecodedWhenTheAudioTrackComesFirst() throws Exception {
        convert(new byte[] {1, 2, 3});
        assertArrayEquals(video, decoded.toByteArray());
    }

    /**
     * No encoder is added here, unlike the size test; the output file must equal the seven bytes,
     * so the frame drained at the end of the stream is written.
     */
    @Test
    public void theLastFrameStillInsideTheCodecsReachesTheFile() throws Exception {
        // the encoder hands on what it is given: the file holds the clip's one frame
        assertArrayEquals(video, Files.readAllBytes(convert(null).toPath()));
    }

    /**
     * The only track is AAC, so init must return false.
     */
    @Test
    public void aFileWithoutAnH264TrackIsRefused() throws Exception {
        File src = File.createTempFile("clip", ".m4a");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getAbsolutePath()),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[] {1, 2, 3});
        assertFalse(new MediaCodecLib().init(src.getAbsolutePath(), File.createTempFile("clip-out", ".mp4").getAbsolutePath()));
    }

    @Test
    public void theEncoderIsSetUpAtTheSourcesSize() throws Exception {
        // A one-element array lets the anonymous codec hand the captured size back to the test
        // method.
        final String[] size = new String[1];
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Passing the input on unchanged keeps the conversion running to its end,
                        // so convert returns.
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // With the 160 by 96 track this builds "160x96", the size the lib
                        // configured the encoder with.
                        size[0] = format.getInteger(MediaFormat.KEY_WIDTH) + "x" + format.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }));
        convert(null);
        assertEquals("160x96", size[0]);
    }
}
