// Stands in for the Wi-Fi dashcam (a device): its SD card, backed by a folder of real media files.
package com.fennera.stubs.dashcam;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * The card's files are the files of the media folder (not its sub-folders). Delete and format act
 * on the card as the camera keeps it in memory: deleted files are no longer listed or served, the
 * folder itself is never changed.
 */
public class CameraCard {
    private final File dir;
    private final Set<String> deleted = new HashSet<>();
    private final Set<String> locked = new HashSet<>();
    /** pictures taken at their capture address, by name */
    private final Map<String, byte[]> captures = new HashMap<>();
    /** 0 ready, 1 no card (no folder) */
    private int state;

    public CameraCard(File dir) {
        this.dir = dir;
        this.state = dir.isDirectory() ? 0 : 1;
    }

    public static boolean isVideo(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".mp4") || n.endsWith(".mov") || n.endsWith(".ts") || n.endsWith(".avi");
    }

    public static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
    }

    /**
     * A normal (loop) recording as the app names the camera's files: N, R or M before the start
     * time yyyyMMddHHmmss (VVideo/VImage type TYPE_NB), e.g. "N_20240101120000_B_60.mp4".
     */
    public static boolean isNormal(String name) {
        return name.toUpperCase(Locale.ROOT).matches("[NRM]_?(19|20)\\d{12}.*");
    }

    public static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public synchronized int state() {
        return state;
    }

    /** The media files on the card, sorted by name. */
    public synchronized List<File> files() {
        List<File> list = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all == null) {
            return list;
        }
        Arrays.sort(all);
        for (File f : all) {
            if (f.isFile() && !deleted.contains(f.getName()) && (isVideo(f.getName()) || isImage(f.getName()))) {
                list.add(f);
            }
        }
        return list;
    }

    /** The GPS / G-sensor track files on the card with one of the given endings, sorted by name. */
    public synchronized List<File> trackFiles(String... endings) {
        List<File> list = new ArrayList<>();
        File[] all = state == 0 ? dir.listFiles() : null;
        if (all == null) {
            return list;
        }
        Arrays.sort(all);
        for (File f : all) {
            for (String end : endings) {
                if (f.isFile() && !deleted.contains(f.getName()) && f.getName().toLowerCase(Locale.ROOT).endsWith(end)) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    public synchronized File file(String name) {
        for (File f : files()) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** An image on the card whose base name is that of the given video, or null. */
    public synchronized File coverOf(File video) {
        String base = baseName(video.getName());
        for (File f : files()) {
            if (isImage(f.getName()) && baseName(f.getName()).equals(base)) {
                return f;
            }
        }
        return null;
    }

    public synchronized boolean delete(String name) {
        if (file(name) == null || locked.contains(name)) {
            return false;
        }
        deleted.add(name);
        return true;
    }

    public synchronized boolean format() {
        if (state != 0) {
            return false;
        }
        for (File f : files()) {
            deleted.add(f.getName());
        }
        for (File f : trackFiles(".txt", ".git", ".gpx", ".gst", ".gsx")) {
            deleted.add(f.getName());
        }
        locked.clear();
        return true;
    }

    public synchronized boolean setLocked(String name, boolean lock) {
        if (file(name) == null) {
            return false;
        }
        if (lock) {
            locked.add(name);
        } else {
            locked.remove(name);
        }
        return true;
    }

    public synchronized List<String> lockedNames() {
        return new ArrayList<>(locked);
    }

    public long usedBytes() {
        long used = 0;
        for (File f : files()) {
            used += f.length();
        }
        return used;
    }

    public long totalBytes() {
        return state == 0 ? dir.getTotalSpace() : 0;
    }

    /**
     * A file as the camera serves it over HTTP: the file itself, a thumbnail "<base>_T.jpg" or a
     * small-stream copy "<base>_S.<ext>" of a card file. Null when there is none.
     */
    public byte[] thumbnail(String requested) throws IOException {
        if (!requested.endsWith("_T.jpg")) {
            return null;
        }
        String base = requested.substring(0, requested.length() - "_T.jpg".length());
        File src = null;
        for (File f : files()) {
            if (baseName(f.getName()).equals(base)) {
                src = (src == null || isImage(f.getName())) ? f : src;
            }
        }
        return src == null ? null : picture(src, 0);
    }

    /**
     * A JPEG thumbnail of an image, or of a video from the given byte offset on (no decoder here,
     * so a picture made from the file's own bytes there).
     */
    private static byte[] picture(File src, long offset) throws IOException {
        BufferedImage thumb = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        BufferedImage img = isImage(src.getName()) ? ImageIO.read(src) : null;
        if (img != null) {
            g.drawImage(img, 0, 0, 160, 90, null);
        } else {
            byte[] head = new byte[160 * 90 / 16];
            try (RandomAccessFile raf = new RandomAccessFile(src, "r")) {
                raf.seek(Math.max(0, Math.min(offset, raf.length() - head.length)));
                raf.read(head);
            }
            for (int i = 0; i < head.length; i++) {
                int v = head[i] & 0xff;
                g.setColor(new Color(v, (v * 7) & 0xff, (v * 13) & 0xff));
                g.fillRect((i % 40) * 4, (i / 40) * 4, 4, 4);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    /**
     * A timeline thumbnail package "&lt;yyyyMMddHHmmss&gt;.tar" (a UTC time) as PlaybackMgr unpacks
     * it: for the card's recording that runs at that time, a folder named by the time holding a
     * thumbnail for each second of the recording from then on, "&lt;yyyyMMddHHmmss&gt;.jpg" named by
     * its own time. A recording runs as the playback list tells it: it ends when its file was last
     * written and starts its length before. Null when the name is no package or no recording runs
     * at that time.
     */
    public byte[] thumbPackage(String requested) throws IOException {
        if (!requested.matches("\\d{14}\\.tar")) {
            return null;
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String folder = requested.substring(0, 14);
        long time;
        try {
            time = utc.parse(folder).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
        for (File f : files()) {
            long end = f.lastModified() / 1000;
            long start = end - durationSec(f);
            if (isVideo(f.getName()) && start <= time && (time < end || time == start)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
                    for (long t = time; t < end || t == time; t++) {
                        byte[] jpg = picture(f, f.length() * (t - start) / Math.max(1, end - start));
                        TarArchiveEntry entry = new TarArchiveEntry(folder + "/" + utc.format(new Date(t * 1000)) + ".jpg");
                        entry.setSize(jpg.length);
                        tar.putArchiveEntry(entry);
                        tar.write(jpg);
                        tar.closeArchiveEntry();
                    }
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    /**
     * The picture at a capture address "A_&lt;yyyyMMddHHmmss&gt;.jpg" (B_ for the rear camera): the
     * camera takes it when the name is first asked for, of the live stream at that moment (the
     * recording it plays, at the part it has sent), made as the timeline's thumbnails are, and keeps
     * it under that name. Null when the name is no capture address or no live stream has played.
     */
    public synchronized byte[] capture(String requested, File playing, double part) throws IOException {
        if (!requested.matches("[AB]_(19|20)\\d{12}\\.jpg")) {
            return null;
        }
        if (!captures.containsKey(requested) && playing != null) {
            captures.put(requested, picture(playing, (long) (playing.length() * part)));
        }
        return captures.get(requested);
    }

    /** The card file served under a name: the name itself or a small-stream name "<base>_S.<ext>". */
    public File served(String requested) {
        File f = file(requested);
        for (File t : f == null ? trackFiles(".txt", ".git", ".gpx", ".gst", ".gsx") : new ArrayList<File>()) {
            f = t.getName().equals(requested) ? t : f;
        }
        if (f == null && requested.contains("_S.")) {
            String base = requested.substring(0, requested.lastIndexOf("_S."));
            for (File v : files()) {
                if (isVideo(v.getName()) && baseName(v.getName()).equals(base)) {
                    return v;
                }
            }
        }
        return f;
    }

    /** Length in seconds of an MP4/MOV video from its mvhd box, 0 when it can't be read. */
    public static long durationSec(File video) {
        try (RandomAccessFile raf = new RandomAccessFile(video, "r")) {
            return boxDuration(raf, 0, raf.length());
        } catch (IOException e) {
            return 0;
        }
    }

    private static long boxDuration(RandomAccessFile raf, long from, long to) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            raf.seek(pos);
            long size = raf.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            raf.readFully(type);
            String t = new String(type, "ISO-8859-1");
            int header = 8;
            if (size == 1) {
                size = raf.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) {
                return 0;
            }
            if (t.equals("moov")) {
                return boxDuration(raf, pos + header, pos + size);
            }
            if (t.equals("mvhd")) {
                int version = raf.readUnsignedByte();
                raf.skipBytes(3);
                long scale;
                long duration;
                if (version == 1) {
                    raf.skipBytes(16);
                    scale = raf.readInt() & 0xffffffffL;
                    duration = raf.readLong();
                } else {
                    raf.skipBytes(8);
                    scale = raf.readInt() & 0xffffffffL;
                    duration = raf.readInt() & 0xffffffffL;
                }
                return scale > 0 ? duration / scale : 0;
            }
            pos += size;
        }
        return 0;
    }
}
