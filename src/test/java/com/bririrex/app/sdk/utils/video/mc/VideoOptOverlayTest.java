/*
 * Runs VideoOptOverlay over one clip made of shadow metadata, a shadow extractor track and shadow
 * codecs, then waits on a latch that onFinish counts down before reading the output. The encoder
 * is made to lag by one frame, so the clip's frame reaches the file only if the overlay sends the
 * end of the stream to the encoder and drains what comes out after it.
 */
package com.bririrex.app.sdk.utils.video.mc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * VideoOptOverlay re-encodes a clip through its extract, overlay, encode-input and encode-output
 * threads into the muxer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOptOverlayTest {

    @Test
    public void theFrameTheEncoderStillHoldsAtTheEndReachesTheFile() throws Exception {
        byte[] frame = {1, 2, 3, 4, 5, 6};
        File src = File.createTempFile("clip", ".mp4");
        File out = File.createTempFile("clip-out", ".mp4");
        // The width and height given to the metadata retriever match the 160 by 96 track format
        // below.
        ShadowMediaMetadataRetriever.addMetadata(src.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(src.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 96);
        // The maximum input size matches the 65536-byte codec buffers, and the duration is one
        // second in microseconds.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1 << 16);
        format.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getPath()), format, frame);
        // a decoder that hands on what it is given, and an encoder that, as a phone's does, hands
        // out each frame only when the next input (or the end of the stream) comes in
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, o) -> o.put(in)));
        // held carries the previous input from one encoder call to the next.
        final ByteBuffer held = ByteBuffer.allocate(1 << 16);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, o) -> {
                    // flip then put hands out the previous input and clear then put keeps the
                    // current one; held starts at position 0, so the first call flips to an empty
                    // buffer. Example: the call with the six-byte frame outputs nothing and keeps
                    // the frame, and the next call outputs those six bytes.
                    held.flip();
                    o.put(held);
                    held.clear();
                    held.put(in);
                }));

        // Only onFinish counts down; the other callbacks do nothing, so an error or interrupt
        // leaves the wait to run out.
        final CountDownLatch done = new CountDownLatch(1);
        VideoOptOverlay overlay = new VideoOptOverlay();
        overlay.addSamplerClip(new SamplerClip(Uri.fromFile(src), null));
        overlay.setOutput(Uri.fromFile(out));
        overlay.start(new VideoResampler.VideoResamplerListener() {
            public void onStart(Uri inputFile) { }
            public void onProgress(Uri uri, int progress) { }
            public void onPorgressDetail(Uri uri, int progress, long presentationTime, long maxTime) { }
            public void onFinish(Uri uri) { done.countDown(); }
            public void onInterrupt(Uri inputFile) { }
            public void onError(Uri inputFile) { }
            public void onEncodeEx(Uri uri, String msg, String reason) { }
        });
        // Fails if the overlay has not finished within ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The output must hold exactly the six frame bytes, which only the lagging encoder's last
        // output supplies.
        assertArrayEquals(frame, Files.readAllBytes(out.toPath()));
    }
}
