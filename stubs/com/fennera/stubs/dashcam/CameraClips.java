// Stands in for the Wi-Fi dashcam (a device): the clips it cuts from the recordings on its card when the app asks for one.
package com.fennera.stubs.dashcam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A clip "L_&lt;yyyyMMddHHmmss&gt;_&lt;seconds&gt;" (a UTC start time and a length; _A a rear camera's,
 * _S the small stream's, then the container .mp4 or .flv), as the app's crop download names it: the
 * camera cuts that span from the card's recordings that cover it, one after the other, with the
 * machine's ffmpeg (a recording runs as the playback list tells it: it ends when its file was last
 * written and starts its length before). A clip once cut is kept, so the download's range requests
 * read the same file.
 */
class CameraClips {
    private static final Pattern CLIP = Pattern.compile("L_(\\d{14})_(\\d+)(_A)?(_S)?\\.(mp4|flv)");
    private final CameraCard card;
    private final Map<String, File> cut = new HashMap<>();

    CameraClips(CameraCard card) {
        this.card = card;
    }

    /** The clip a name asks for, or null when it is no clip or no recording covers any of its span. */
    synchronized File clip(String requested) throws IOException {
        Matcher m = CLIP.matcher(requested);
        if (!m.matches()) {
            return null;
        }
        if (cut.containsKey(requested)) {
            return cut.get(requested);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long from;
        try {
            from = utc.parse(m.group(1)).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
        long to = from + Long.parseLong(m.group(2));
        // ffmpeg's concat list: each recording in the span, from where the span enters it to where it leaves
        StringBuilder list = new StringBuilder();
        for (File f : card.files()) {
            long end = f.lastModified() / 1000;
            long start = end - CameraCard.durationSec(f);
            if (CameraCard.isVideo(f.getName()) && start < to && from < end) {
                list.append("file '").append(f.getAbsolutePath()).append("'\ninpoint ").append(Math.max(0, from - start))
                        .append("\noutpoint ").append(Math.min(end, to) - start).append('\n');
            }
        }
        File clip = null;
        if (list.length() > 0) {
            File dir = Files.createTempDirectory("dashcam-clip").toFile();
            File listFile = new File(dir, "list.txt");
            Files.write(listFile.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
            clip = new File(dir, requested);
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "concat", "-safe", "0", "-i",
                    listFile.getPath(), "-c", "copy", clip.getPath()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                clip = ffmpeg.waitFor() == 0 ? clip : null;
            } catch (InterruptedException e) {
                ffmpeg.destroy();
                Thread.currentThread().interrupt();
                return null;
            }
            listFile.delete();
            dir.deleteOnExit();
            if (clip != null) {
                clip.deleteOnExit();
            }
        }
        cut.put(requested, clip);
        return clip;
    }
}
