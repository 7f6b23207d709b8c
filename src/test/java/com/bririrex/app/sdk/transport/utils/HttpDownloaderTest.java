/*
 * Serves a fixed byte pattern from a local HttpServer and downloads it with HttpDownloader. The
 * listener's start, finish, error and stopped calls are recorded in events. One test checks a full
 * download and the size it reports. The other serves the same bytes without a Content-Length and
 * checks that the download fails, reports an error and leaves no file.
 */
package com.bririrex.app.sdk.transport.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * 200 * 1024 is 204,800 bytes, the size onStart is expected to report.
     */
    private final byte[] video = new byte[200 * 1024];
    private final List<String> events = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < video.length; i++) {
            // Each byte is its index cut to 8 bits, so the content repeats 0 to 255. A shifted or
            // cut-short copy then fails the array compare.
            video[i] = (byte) i;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            // /chunked answers without a Content-Length
            boolean chunked = ex.getRequestURI().getPath().equals("/chunked");
            // In this server a length of 0 selects chunked encoding with no Content-Length. The
            // real length sends one.
            ex.sendResponseHeaders(200, chunked ? 0 : video.length);
            OutputStream os = ex.getResponseBody();
            os.write(video);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownloadProgressListener listener() {
        return new DownloadProgressListener() {
            public void onStart(long size) { events.add("start " + size); }
            // Progress sizes are ignored and only the order of start, finish, error and stopped is
            // checked. isInterrupt returning false lets every download run to its end.
            public void onDownloadSize(long size) { }
            public void onFinish(String savePath) { events.add("finish"); }
            public void onDownError(TransportException error) { events.add("error"); }
            public void onStopped(String savePath) { events.add("stopped"); }
            public boolean isInterrupt() { return false; }
        };
    }

    @Test
    public void downloadsFileAndReportsStartAndFinish() throws Exception {
        // The DCIM folder does not exist yet, so a passing test shows the download creates missing
        // parent folders.
        File target = new File(tmp.getRoot(), "DCIM/a.mp4");
        new HttpDownloader().downloadFile(base + "/DCIM/a.mp4", target, listener(), false);
        assertArrayEquals(video, Files.readAllBytes(target.toPath()));
        // start reports the full length, 204800, and finish follows once.
        assertEquals("[start " + video.length + ", finish]", events.toString());
    }

    @Test
    public void unknownLengthIsReportedAsError() throws Exception {
        File target = new File(tmp.getRoot(), "b.mp4");
        try {
            new HttpDownloader().downloadFile(base + "/chunked", target, listener(), false);
            fail();
        } catch (IOException expected) {
        }
        // With no length the listener gets only error, with no start, and the IOException still
        // reaches the caller. No partial file is left at the target.
        assertEquals("[error]", events.toString());
        assertFalse(target.exists());
    }
}
