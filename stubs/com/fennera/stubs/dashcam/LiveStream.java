// Stands in for the Wi-Fi dashcam (a device): its live video on the AV data port, replayed from the recordings on its card.
package com.fennera.stubs.dashcam;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The live stream as the app's TCP live players read it (TcpDirectMediaPlayer and
 * TcpTexTrueViewMediaPlayer through AbsH264Decoder): on each connection to the AV data port the
 * camera sends frame after frame, each an 8-byte head (0A 0B 0C, the frame type: 0 a key frame, 1
 * another, the payload's length big-endian) and the frame's H.264 NAL units in Annex-B form, a key
 * frame led by the SPS and PPS. The frames are the video samples of the card's MP4/MOV recordings
 * (H.264 "avc1" tracks, read with isoparser), sent at their own pace, one recording after the other
 * and from the first again, until the app hangs up.
 */
class LiveStream {
    private final CameraCard card;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    final AtomicInteger connections = new AtomicInteger();
    final AtomicLong framesSent = new AtomicLong();
    /** The recording the stream sends, and the part of it sent (0 to 1); null before it sends one */
    volatile File playing;
    volatile double playedPart;

    LiveStream(CameraCard card, InetAddress addr, int port) throws IOException {
        this.card = card;
        server = new ServerSocket(port, 5, addr);
        Thread t = new Thread(this::accept, "dashcam-live");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closing anyway
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                connections.incrementAndGet();
                clients.add(s);
                Thread t = new Thread(() -> stream(s), "dashcam-live-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void stream(Socket s) {
        try (OutputStream out = new BufferedOutputStream(s.getOutputStream())) {
            while (!s.isClosed()) {
                boolean sent = false;
                for (File f : card.files()) {
                    sent |= CameraCard.isVideo(f.getName()) && sendRecording(f, out);
                }
                if (!sent) {
                    // no H.264 recording on the card: the connection stays open, nothing to show
                    Thread.sleep(1000);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app hung up
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    /** Sends the video samples of one recording; false when it holds no H.264 video track. */
    private boolean sendRecording(File f, OutputStream out) throws IOException, InterruptedException {
        Movie movie;
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] head = new byte[8];
            if (in.read(head) < 8 || !"ftyp".equals(new String(head, 4, 4, StandardCharsets.ISO_8859_1))) {
                return false; // its first box is no MP4/MOV file type box: isoparser hangs on some such files
            }
            movie = MovieCreator.build(f.getPath());
        } catch (Exception e) {
            return false; // not an MP4/MOV file isoparser can read
        }
        try {
            for (Track t : movie.getTracks()) {
                List<AvcConfigurationBox> avcC = t.getSampleDescriptionBox().getBoxes(AvcConfigurationBox.class, true);
                if ("vide".equals(t.getHandler()) && !avcC.isEmpty()) {
                    playing = f;
                    sendTrack(t, avcC.get(0), out);
                    return true;
                }
            }
            return false;
        } finally {
            for (Track t : movie.getTracks()) {
                t.close();
            }
        }
    }

    private void sendTrack(Track t, AvcConfigurationBox avcC, OutputStream out) throws IOException, InterruptedException {
        ByteArrayOutputStream paramSets = new ByteArrayOutputStream();
        for (byte[] nal : avcC.getSequenceParameterSets()) {
            annexB(nal, paramSets);
        }
        for (byte[] nal : avcC.getPictureParameterSets()) {
            annexB(nal, paramSets);
        }
        int lengthSize = avcC.getLengthSizeMinusOne() + 1;
        long[] sync = t.getSyncSamples();
        long[] durations = t.getSampleDurations();
        long timescale = Math.max(1, t.getTrackMetaData().getTimescale());
        long start = System.currentTimeMillis();
        long elapsed = 0;
        List<Sample> samples = t.getSamples();
        for (int i = 0; i < samples.size(); i++) {
            boolean key = sync == null || Arrays.binarySearch(sync, i + 1) >= 0;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            if (key) {
                paramSets.writeTo(frame);
            }
            ByteBuffer sample = samples.get(i).asByteBuffer();
            while (sample.remaining() > lengthSize) {
                int len = 0;
                for (int b = 0; b < lengthSize; b++) {
                    len = (len << 8) | (sample.get() & 0xff);
                }
                byte[] nal = new byte[Math.min(len, sample.remaining())];
                sample.get(nal);
                annexB(nal, frame);
            }
            int n = frame.size();
            out.write(new byte[]{0x0a, 0x0b, 0x0c, (byte) (key ? 0 : 1), (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
            frame.writeTo(out);
            out.flush();
            framesSent.incrementAndGet();
            playedPart = (double) i / samples.size();
            elapsed += durations[i] * 1000 / timescale;
            long wait = start + elapsed - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
        }
    }

    private static void annexB(byte[] nal, ByteArrayOutputStream to) {
        to.write(new byte[]{0, 0, 0, 1}, 0, 4);
        to.write(nal, 0, nal.length);
    }
}
