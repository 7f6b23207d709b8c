/*
 * Uploads files with HttpFileUploader to a local HttpServer, whose handler stores the request's
 * Content-Type and body in received. It answers 200, or 500 for /full. One test checks the
 * multipart layout and the start and finish calls. The other checks that a refused upload reports
 * UPLOAD_SERVER_ERR both to the listener and as a thrown TransportException.
 */
package com.bririrex.app.sdk.transport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpFileUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * It is written on the server's handler thread and read on the test thread, so it is volatile
     * to make the write visible.
     */
    private volatile String received;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            // ISO-8859-1 maps each byte to one char, so the body is kept byte for byte for the
            // string checks. The status that follows is sent with length -1, which means no
            // response body.
            received = ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("ISO-8859-1");
            // the device refuses uploads to /full
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/full") ? 500 : 200, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UploadProgressListener listener() {
        return new UploadProgressListener() {
            public void onStart(long size) { events.add("start " + size); }
            public void onUploadSize(long size) { }
            public void onFinish(String url) { events.add("finish " + url); }
            // The cast expects a TransportException, and its errCode is recorded.
            public void onUpError(Exception e) { events.add("error " + ((TransportException) e).errCode); }
            public boolean isInterrupt() { return false; }
        };
    }

    @Test
    public void uploadsFileAsMultipart() throws Exception {
        File fw = tmp.newFile("FW96660A.bin");
        Files.write(fw.toPath(), "firmware-image".getBytes("ISO-8859-1"));
        new HttpFileUploader().startUpload(base + "/UploadFile", fw, listener());
        // The uploader makes up the boundary itself, so only the start of the header is checked.
        assertTrue(received, received.startsWith("multipart/form-data; boundary="));
        // The part header carries the file's own name and an octet-stream type, then a blank line,
        // the content, and CRLF before the next boundary marker.
        assertTrue(received, received.contains("filename=\"FW96660A.bin\"\r\nContent-Type: application/octet-stream\r\n\r\nfirmware-image\r\n--"));
        // "firmware-image" is 14 bytes, the size onStart reports, and onFinish receives the upload
        // URL.
        assertEquals("[start 14, finish " + base + "/UploadFile]", events.toString());
    }

    @Test
    public void refusedUploadNotifiesAndThrows() throws Exception {
        File fw = tmp.newFile("fw.bin");
        Files.write(fw.toPath(), new byte[10]);
        try {
            // This form of the call takes a name, FW.bin, which replaces the file's own name
            // fw.bin in the part header.
            new HttpFileUploader().startUpload(base + "/full", "FW.bin", fw, listener());
            fail();
        } catch (TransportException e) {
            assertEquals(ErrCode.UPLOAD_SERVER_ERR, e.errCode);
        }
        // The file's 10 bytes are reported at start, and the listener receives the same error code
        // that is thrown.
        assertEquals("[start 10, error " + ErrCode.UPLOAD_SERVER_ERR + "]", events.toString());
        assertTrue(received.contains("filename=\"FW.bin\""));
    }
}
