/*
 * Gives Robolectric tests the device behaviour they expect from a phone, through one plugin hook
 * and several shadow classes. onSetupApplicationState prepares storage and registers the two
 * decoders each time Robolectric sets up the application. Each decoder is paired by name with a
 * codec-list entry, so a codec picked from the list and created by name reaches GreyPicture.
 * ShadowVideoLib keeps the running ffmpeg process and a stopped flag in volatile fields, so
 * stopConvert or isStoppedConvert on one thread can see, and end, the optVideo call that is
 * blocked on another.
 */
package com.fennera.geometry;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceView;

import com.bririrex.app.sdk.utils.video.VideoLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The host's part of the phone that Robolectric leaves out, for the start and every test
 * (src/test/resources: robolectric.properties and META-INF/services name these classes):
 * - external storage is mounted, with free room, as on a phone, before the Application starts, so the
 *   album, caches and downloads go to Robolectric's external storage folder, not to the machine's /data;
 * - VideoLib's native converter (libvvediojni, which can't be had here; RtspH264Decoder's live
 *   decoder is instrumented in robolectric.properties and answers as a decoder that failed to
 *   start) is the machine's ffmpeg, whose command lines VideoLib builds;
 * - Umeng's databases live in the app's data folder (/data/data/&lt;package&gt; on a phone);
 * - a SurfaceView's holder gives its Surface, as the phone's window gives one (Robolectric's gives none);
 * - the phone's video decoders ("video/avc", "video/hevc") take a whole frame and give a picture
 *   (Robolectric's take 512 bytes and echo them), so the live players show a first frame; they are in
 *   the phone's codec list, so ExoPlayer finds them and a file it plays shows its first frame too.
 */
public class Host implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // and has room, as a phone's has (Robolectric's reports none: every download was refused)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // with a phone's buffers for a 1080p stream; Robolectric clears its codecs after each test,
        // so they are registered again for the next
        for (String mime : new String[] {"video/avc", "video/hevc"}) {
            // The input buffers hold 1 << 20 = 1048576 bytes. The output buffers hold one
            // 1920×1088 YUV 4:2:0 frame: 1920*1088*3/2 = 3133440 bytes.
            ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(1 << 20, 1920 * 1088 * 3 / 2, new GreyPicture()));
            // and in the phone's codec list, where ExoPlayer finds them (named as above: the shadow
            // makes a codec created by name from the decoder registered under that name)
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1088))
                            .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        }
    }

    /**
     * a phone's hardware video decoder as the host has it: it takes the frame and gives a picture of the
     * size it was configured with (YUV 4:2:0, width*height*3/2 bytes); the host draws nothing real, so
     * the picture is plain grey
     */
    static class GreyPicture implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Starts empty, so a codec that has not been configured outputs zero bytes. The field is
         * volatile so that a picture set by onConfigured is visible to process when process runs
         * on another thread.
         */
        private volatile byte[] picture = new byte[0];

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            // A 4:2:0 picture is a full-size luma plane plus two quarter-size chroma planes, so it
            // takes 3/2 bytes per pixel. For example, a 1280×720 format gives 1280*720*3/2 =
            // 1382400 bytes.
            byte[] grey = new byte[format.getInteger(MediaFormat.KEY_WIDTH) * format.getInteger(MediaFormat.KEY_HEIGHT) * 3 / 2];
            // 128 is mid-grey for luma and neutral (no colour) for both chroma planes, so the
            // whole picture is plain grey.
            Arrays.fill(grey, (byte) 128);
            picture = grey;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // Marks the whole input as consumed without reading it; the output never depends on
            // the bytes that were fed in.
            in.position(in.limit());
            // Read once into a local, so a concurrent onConfigured cannot swap the array between
            // the length check and the put.
            byte[] grey = picture;
            // Truncated to the room left in the buffer: a 3840×2160 configuration gives 12441600
            // bytes, but only 3133440 fit into the output buffer registered above.
            out.put(grey, 0, Math.min(grey.length, out.remaining()));
        }
    }

    /**
     * stand-in for libvvediojni's converter, which takes ffmpeg's command line: the machine's ffmpeg
     * runs each command (the words after "vv"); 0 when it succeeds, ERR_JNI_STOP_CONVERT when
     * stopConvert ended it, ERR_JNI_ERR_CONVERT when it failed, ERR_JNI_UNSUPPORT without ffmpeg
     */
    @Implements(value = VideoLib.class, isInAndroidSdk = false)
    public static class ShadowVideoLib {
        private volatile Process running;
        private volatile boolean stopped;

        @Implementation
        protected int optVideo(String[] s, boolean filterLog) {
            // Copied so the caller's array keeps its first word. Only that word is replaced by the
            // program name, so {"vv", "-i", "a.mp4", "b.mp4"} runs ffmpeg -i a.mp4 b.mp4. An empty
            // array throws here.
            String[] command = s.clone();
            command[0] = "ffmpeg";
            // Reset before the start, so a stop aimed at an earlier run does not mark this run as
            // stopped.
            stopped = false;
            try {
                // Standard input comes from /dev/null, so ffmpeg cannot block reading from the
                // test's input. Its standard error is merged into standard output, which goes to
                // the test's output when filterLog is true and is discarded otherwise.
                running = new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                        .redirectErrorStream(true)
                        .redirectOutput(filterLog ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.DISCARD).start();
                // A nonzero exit is reported as stopped only when stopConvert set the flag.
                // stopConvert sets the flag before it destroys the process, so the flag is already
                // true by the time waitFor returns from that kill.
                return running.waitFor() == 0 ? 0 : stopped ? VideoLib.ERR_JNI_STOP_CONVERT : VideoLib.ERR_JNI_ERR_CONVERT;
            } catch (IOException e) {
                // ProcessBuilder.start throws IOException when no ffmpeg can be run, for example
                // when it is not on the PATH.
                return VideoLib.ERR_JNI_UNSUPPORT;
            } catch (InterruptedException e) {
                // Only waitFor throws this, and by then the process has started, so running is
                // non-null. The process is destroyed so it does not outlive the interrupted call.
                running.destroy();
                return VideoLib.ERR_JNI_STOP_CONVERT;
            } finally {
                // Cleared on every exit path, so isStoppedConvert turns true and a later
                // stopConvert finds nothing to end.
                running = null;
            }
        }

        @Implementation
        protected void stopConvert() {
            // Copied because optVideo's finally block may null the field between the check and
            // destroy.
            Process p = running;
            if (p != null) {
                stopped = true;
                p.destroy();
            }
        }

        @Implementation
        protected boolean isStoppedConvert() {
            // Also true before any conversion has run, since the field starts as null.
            return running == null;
        }
    }

    /** the folder of Umeng's ua.db */
    @Implements(className = "com.umeng.analytics.pro.v", isInAndroidSdk = false)
    public static class ShadowUmengDb {
        @Implementation
        protected static String a(Context context) {
            return context.getDataDir() + "/databases/";
        }
    }

    /** the folder of Umeng's cc.db */
    @Implements(className = "com.umeng.analytics.pro.d", isInAndroidSdk = false)
    public static class ShadowUmengCacheDb {
        @Implementation
        protected static String a(Context context) {
            return context.getDataDir() + "/databases/cc/";
        }
    }

    /**
     * a SurfaceView's holder with the Surface the players draw on and its frame, the view's size, as
     * the phone's window gives them (Robolectric's holder has neither)
     */
    @Implements(SurfaceView.class)
    public static class ShadowSurfaceViewWithSurface extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Surface surface;

            @Override
            public Surface getSurface() {
                // Created lazily and then cached, so every call returns the same Surface.
                if (surface == null) {
                    // valid in legacy and native graphics both (a SurfaceTexture's is not in native)
                    surface = ImageReader.newInstance(1920, 1080, PixelFormat.RGBA_8888, 2).getSurface();
                }
                return surface;
            }

            @Override
            public Rect getSurfaceFrame() {
                // Built fresh from the view's current size on every call, so before layout the
                // frame is 0×0.
                return new Rect(0, 0, realView.getWidth(), realView.getHeight());
            }
        };

        /**
         * ShadowSurfaceView's getHolder gives it: an override of getHolder would also be called with
         * a VideoView's shadow (Robolectric's ShadowVideoView, which records what it plays)
         */
        public ShadowSurfaceViewWithSurface() {
            // The private field is set by name through reflection; if ShadowSurfaceView has no
            // field called fakeSurfaceHolder, ReflectionHelpers throws and the shadow cannot be
            // built.
            ReflectionHelpers.setField(ShadowSurfaceView.class, this, "fakeSurfaceHolder", holder);
        }
    }
}
