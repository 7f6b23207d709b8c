package com.bririrex.app.sdk.bz.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.fennera.geometry.SdkStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The video jobs on a real H.264 clip (the host's VideoLib is the machine's ffmpeg, see Host), and
 * the rules around them (crop, zip, transcode).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOperateServiceTest {
    private VideoOperateService videoMgr;

    @Before
    public void setUp() {
        SdkStart.once();
        videoMgr = AppLib.getInstance().videoMgr;
    }

    /** Records what the job tells it, as the crop and share screens' listeners do. */
    private static class Calls implements VideoOperateListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final boolean stop;

        Calls(boolean stop) {
            this.stop = stop;
        }

        public void onStart(String videoId) { calls.add("start"); }
        public void onFinish(String outFilePath) { calls.add("finish"); }
        public void onError(String errMsg) { calls.add("error"); }
        public void onInterrupt(String errMsg) { calls.add("interrupt"); }
        public boolean interrupt() { return stop; }
        public void onProgressChanged(String videoId, int encodeProgress, Object object) { }
        public void onProgressChagnedDetail(String videoId, int curSize, long curTime, long curLogicalTime, Object object) { }
        public void onEncodeEx(String videoId, String msg, String reason) { }
    }

    private int waitForEnd(String out) throws InterruptedException {
        for (int i = 0; i < 100 && videoMgr.getOperateResult(out) < 2; i++) {
            Thread.sleep(20);
        }
        return videoMgr.getOperateResult(out);
    }

    /** as ffprobe finds the file: its streams ("video,W,H" or "audio") and its length in seconds */
    private static void assertProbed(File f, double seconds, String... streams) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "csv=p=0", f.getAbsolutePath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(out, 0, p.waitFor());
        List<String> lines = Arrays.asList(out.split("\n"));
        assertEquals(Arrays.asList(streams), lines.subList(0, lines.size() - 1));
        assertEquals(seconds, Double.parseDouble(lines.get(lines.size() - 1)), 0.1);
    }

    /** a 4 s 320x240 H.264 clip with sound and a key frame each second, as a camera records, in dir */
    private static File recordClip(File dir) throws IOException, InterruptedException {
        File src = new File(dir, "N_20240101120000_B_4.mp4");
        Process make = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4",
                "-f", "lavfi", "-i", "sine=duration=4", "-c:v", "libx264", "-preset", "ultrafast", "-g", "25", "-pix_fmt", "yuv420p",
                "-c:a", "aac", src.getAbsolutePath()).inheritIO().start();
        assertEquals(0, make.waitFor());
        return src;
    }

    @Test
    public void realClipIsMutedCroppedSplitAndGivesAFrame() throws Exception {
        File dir = new File(VideoOperateService.getDefualtCropDir("/sdcard/DCIM/N_20240101120000_B_4.mp4"));
        File src = recordClip(dir);
        assertProbed(src, 4, "video,320,240", "audio");

        // muted at full quality, as the share screen asks
        Calls calls = new Calls(false);
        File muted = new File(dir, "muted.mp4");
        videoMgr.zipVideo(src.getAbsolutePath(), muted.getAbsolutePath(), true, false, true, null, 4000, "320x240", calls);
        assertEquals(2, waitForEnd(muted.getAbsolutePath()));
        assertEquals("[start, finish]", calls.calls.toString());
        assertProbed(muted, 4, "video,320,240");

        // the traffic report's picture at 2 s: one frame
        File frame = new File(dir, "frame.jpg");
        assertEquals(0, VideoOperateService.extractImgFromVideo(src.getAbsolutePath(), frame.getAbsolutePath(), "160x120", 2.0f));
        assertProbed(frame, 0.04, "video,160,120");

        // the top left quarter; the 2 s from 1 s on
        File cropped = new File(dir, "cropped.mp4");
        assertEquals(0, VideoLib.getInstance().cropVideo(src.getAbsolutePath(), cropped.getAbsolutePath(), "160", "120", "0", "0", "25", "500"));
        assertProbed(cropped, 4, "video,160,120", "audio");
        File split = new File(dir, "split.mp4");
        assertEquals(0, VideoLib.getInstance().splitVideo(1.0f, 2.0f, src.getAbsolutePath(), split.getAbsolutePath()));
        assertProbed(split, 2, "video,320,240", "audio");

        // no such clip: the converter's error
        assertEquals(VideoLib.ERR_JNI_ERR_CONVERT, VideoLib.getInstance().splitVideo(0, 1, new File(dir, "none.mp4").getAbsolutePath(),
                split.getAbsolutePath()));
        videoMgr.deleteVideoAllTempFile(src.getAbsolutePath());
    }

    @Test
    public void frameAtHalfASecondOnAPhoneWithADecimalComma() throws Exception {
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            File dir = Files.createTempDirectory("dcim").toFile();
            File src = recordClip(dir);

            // a frame at 1.5 s, as the cover seek bar takes them between whole seconds
            File frame = new File(dir, "frame.jpg");
            assertEquals(0, VideoOperateService.extractImgFromVideo(src.getAbsolutePath(), frame.getAbsolutePath(), "160x120", 1.5f));
            assertProbed(frame, 0.04, "video,160,120");
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void clipNamedByItsStartAndLengthInTheSourcesCropFolder() {
        String src = "/sdcard/DCIM/N_20240101120000_B_60.mp4";
        String dir = VideoOperateService.getDefualtCropDir(src);
        assertTrue(dir.endsWith("_vyoucrop_temp"));
        assertTrue(new File(dir, ".nomedia").exists());

        // 5 s to 20 s of a clip recorded at 12:00:00
        assertEquals(dir + "/f_share_20240101120005_15.mp4", VideoOperateService.getCropVideoTargetName(src, 5000, 20000));
        // an H.265 source keeps its mark; a sport video keeps its prefix
        assertEquals(VideoOperateService.getDefualtCropDir("/sdcard/DCIM/N_20240101120000_B_60_H.mp4") + "/f_share_20240101120000_10_H.mp4",
                VideoOperateService.getCropVideoTargetName("/sdcard/DCIM/N_20240101120000_B_60_H.mp4", 0, 10000));
        assertTrue(new File(VideoOperateService.getCropVideoTargetName("/sdcard/DCIM/f_sport_20240101120000_B_60.mp4", 0, 10000))
                .getName().matches("f_sport_\\d{14}_10\\.mp4"));

        // the whole crop folder goes with any file in it
        videoMgr.deleteVideoAllTempFile(dir + "/f_share_20240101120005_15.mp4");
        assertFalse(new File(dir).exists());
    }

    @Test
    public void jobsEndInErrorStateWhenStoppedOrNotEncodable() throws Exception {
        File src = new File(VideoOperateService.getDefualtCropDir("/sdcard/DCIM/N_20240101120000_B_60.mp4"), "N_20240101120000_B_60.mp4");
        assertTrue(src.createNewFile());

        // the screen asked to stop before the job began: it never starts
        Calls stopped = new Calls(true);
        String out = videoMgr.zipVideo(src.getAbsolutePath(), stopped);
        assertEquals(3, waitForEnd(out));
        assertTrue(stopped.calls.isEmpty());

        // a file that is no video: the transcoding job reports its error and ends
        Calls calls = new Calls(false);
        String h264 = VideoOperateService.getTempH264VideoTargetName(src.getAbsolutePath(), false);
        videoMgr.transcodingVideo(src.getAbsolutePath(), h264, calls);
        assertEquals(3, waitForEnd(h264));
        assertEquals("[start, error]", calls.calls.toString());
    }

    @Test
    public void keptQualityCopyOfAClipThatIsGoneEndsInError() throws Exception {
        File dir = Files.createTempDirectory("dcim").toFile();
        File out = new File(dir, "kept.mp4");

        // full quality, no overlay, below 2K: the clip is copied, but it was deleted meanwhile
        Calls calls = new Calls(false);
        videoMgr.zipVideo(new File(dir, "N_20240101120000_B_4.mp4").getAbsolutePath(), out.getAbsolutePath(),
                true, false, false, null, 4000, "320x240", calls);
        assertEquals(3, waitForEnd(out.getAbsolutePath()));
        assertEquals("[error]", calls.calls.toString());
        assertFalse(out.exists());
    }
}
