/*
 * Runs a small HTTP proxy on the loopback interface so a media player can stream files from a
 * device through a local cache. Connections are accepted on one background thread, and each
 * becomes a task on the cache manager's pool. The task reads the request line and the Range and
 * User-Agent headers and replaces the "---" path prefix with the device's base URL. The reply then
 * either comes straight from the current cache file, or follows a GET sent upstream whose status
 * and headers are copied back before data is read from a cache file. The call order is init, then
 * start, then stop, with setCurrentDevIpAdress set before requests arrive; the nested parser
 * classes let the upstream connection accept status lines that begin with ICY.
 */
package com.bririrex.app.sdk.player.proxy;

import android.text.TextUtils;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.ParseException;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.DefaultResponseParser;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.io.HttpMessageParser;
import org.apache.http.io.SessionInputBuffer;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

public class HttpMediaProxy implements Runnable {
    private static final String LOGTAG = "HttpMediaProxy";

    public static final String PLAY_URL_PLACEHOLDER = "---";
    private ServerSocket serverSocket;
    /**
     * 0 until init runs, which asks the system for any free port and stores the port it got.
     */
    public int localServerPort = 0;
    private Thread thread;
    /**
     * Read by the accept loop and by pool tasks; cleared by stop to end both.
     */
    public boolean isRunning = false;
    private HttpMediaFileCacheMgr cacheMgr = null;
    private IStreamProxyListener listener;
    private String currentDevIp;

    public int getServerPort() {
        return localServerPort;
    }

    public void init() {
        try {
            serverSocket = new ServerSocket(localServerPort, 0, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
            localServerPort = serverSocket.getLocalPort();
            cacheMgr = HttpMediaFileCacheMgr.getInstance();
        } catch (Exception e) {
            VLog.e(LOGTAG, "initializing server error:", e);
        }
    }

    public void run() {
        VLog.d(LOGTAG, "media proxy server start running...");
        while (isRunning) {
            try {
                // accept blocks until a player connects; stop closes the socket, which makes
                // accept throw, and the loop then ends because isRunning is already false.
                Socket socket = serverSocket.accept();
                handleConnection(socket);
            } catch (Exception e) {
                VLog.e(LOGTAG, "socket server new connect error.", e);
            }
        }
        VLog.d(LOGTAG, "shutting down media proxy server.");
    }

    public void setCurrentDevIpAdress(String dpAdress) {
        currentDevIp = dpAdress;
    }

    public void setProxyListener(IStreamProxyListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (serverSocket == null) {
            VLog.w(LOGTAG, "local socket server is not inited.");
            return;
        }
        // Needs a successful init; the pool is created before the accept thread starts because
        // every accepted connection is handed to it.
        cacheMgr.newThreadPool();
        isRunning = true;
        thread = new Thread(this, "http_media_proxy_svr");
        thread.start();
    }

    public void stop() {
        VLog.v(LOGTAG, "stop http media proxy server.");
        isRunning = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            VLog.e(LOGTAG, e);
        } finally {
            // Cleanup runs as a pool task, so it queues behind connections still being served;
            // removeThreadPool then shuts down the same pool it runs in, which lets already queued
            // tasks finish.
            HttpMediaFileCacheMgr.getInstance().proxyThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    cacheMgr.clearCache();
                    cacheMgr.removeThreadPool();
                }
            });
        }
    }

    private void handleConnection(final Socket socket) {
        VLog.d(LOGTAG, "new client connected");
        if (!isRunning) {
            return;
        }
        // The socket is closed in finally whatever the outcome, so each connection carries one
        // request.
        HttpMediaFileCacheMgr.getInstance().proxyThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isRunning) {
                        VLog.d(LOGTAG, "new client connected thread start.");
                        HttpRequest request = readRequest(socket);
                        if (request != null)
                            forwardRequest(request, socket);
                    }
                } catch (Exception e) {
                    VLog.e(LOGTAG, e);
                } finally {
                    IoUtils.closeSocket(socket);
                }
            }
        });
    }

    private HttpRequest readRequest(Socket socket) {
        HttpRequest request = null;

        String firstLine;
        String range = null;
        String userAgent = null;
        try {
            InputStream is = socket.getInputStream();
            // Collects only the request line and the Range and User-Agent values; every other
            // header is dropped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
            firstLine = reader.readLine();
            VLog.v(LOGTAG, firstLine != null ? firstLine : "firstLine is null");
            boolean hasRange = false;
            boolean hasUserAgent = false;
            while (true) {
                String line = reader.readLine();
                VLog.v(LOGTAG, line);
                // The match needs exactly one space after the colon; substring(7) skips "range: ",
                // so "Range: bytes=1000-" yields "bytes=1000-".
                if (line != null && (line.toLowerCase()).startsWith("range: ")) {
                    range = line.substring(7);
                    hasRange = true;
                }
                if (line != null && (line.toLowerCase()).startsWith("user-agent: ")) {
                    // 12 is the length of "user-agent: ".
                    userAgent = line.substring(12);
                    hasUserAgent = true;
                }
                // Stops after both headers are seen, at the blank line or end of stream, or when
                // no more data is buffered.
                if ((hasRange && hasUserAgent) || TextUtils.isEmpty(line) || !reader.ready())
                    break;
            }
        } catch (Exception e) {
            VLog.e(LOGTAG, "Error parsing request", e);
            return null;
        }
        if (firstLine == null) {
            VLog.i(LOGTAG, "player client closed connection without a request.");
            return null;
        }
        // Takes the method and path tokens; a line with fewer than two tokens throws
        // NoSuchElementException, which the task in handleConnection logs.
        StringTokenizer st = new StringTokenizer(firstLine);
        String method = st.nextToken();
        String uri = st.nextToken();
        VLog.d(LOGTAG, uri);
        // Drops the leading slash, so "/---dir/a.mp4" becomes "---dir/a.mp4", ready for the marker
        // swap.
        uri = uri.substring(1);
        VLog.d(LOGTAG, uri);
        request = new BasicHttpRequest(method, uri, new ProtocolVersion("HTTP", 1, 1));
        if (range != null)
            request.addHeader("Range", range);

        if (userAgent != null)
            request.addHeader("User-Agent", userAgent);

        return request;
    }

    private void forwardRequest(HttpRequest request, Socket client) throws IOException {
        if (request == null)
            return;

        Header rangeHeader = request.getFirstHeader("Range");
        String strRang = rangeHeader == null ? null : request.getFirstHeader("Range")
                .getValue();

        long rang = 0;
        if (!TextUtils.isEmpty(strRang)) {
            VLog.d(LOGTAG, "rang param:" + strRang);
            // Only the start offset is used: "bytes=1000-" and "bytes=1000-1999" both give 1000,
            // while "bytes=-500" leaves dashPos at 0 and rang at 0; the first six characters are
            // taken to be "bytes=".
            String strRang_ = strRang.substring("bytes=".length());
            int dashPos = strRang_.indexOf('-');
            if (dashPos > 0) {
                try {
                    rang = Long.parseLong(strRang_.substring(0, dashPos));
                } catch (NumberFormatException e) {
                    VLog.e(LOGTAG, e);
                }
            }
        } else {
            VLog.d(LOGTAG, "no rang param.");
        }

        String fileUri = request.getRequestLine().getUri();
        String fileUrl = fileUri.replace(PLAY_URL_PLACEHOLDER, String.format("http://%s/", currentDevIp));

        VLog.d(LOGTAG, "processing request:" + fileUrl);

        CacheFile cacheFile = cacheMgr.getCurFile();

        // 直接播放从缓存文件
        if (cacheFile != null && cacheFile.remoteUrl.equalsIgnoreCase(fileUrl)) {
            VLog.d(LOGTAG, "cache file is exist:" + fileUrl);
            StringBuilder httpHeader = new StringBuilder();
            // The reply is always 206 with a range to the end built from the cached size: fileSize
            // 5000 and rang 1000 give Content-Range bytes 1000-4999/5000 and Content-Length 4000;
            // lines end with a bare newline.
            httpHeader.append("HTTP/1.1 206 Partial Content");
            httpHeader.append("\n");
            httpHeader.append("Server: VYOU_HTTP_SERVER/2.1.3 CAM WEB 1.0");
            httpHeader.append("\n");
            httpHeader.append("Cache-Control: max-age=7200");
            httpHeader.append("\n");
            httpHeader.append("Connection: keep-alive");
            httpHeader.append("\n");
            httpHeader.append("Content-Type: video/mp4");
            httpHeader.append("\n");
            httpHeader.append("Accept-Ranges: bytes");
            httpHeader.append("\n");
            httpHeader.append(String.format("Content-Range: bytes %s-%s/%s", rang, cacheFile.fileSize-1, cacheFile.fileSize));
            httpHeader.append("\n");
            httpHeader.append("Content-Length: " + (cacheFile.fileSize-rang));
            httpHeader.append("\n");
            httpHeader.append("\n");

            OutputStream outPut = client.getOutputStream();
            byte[] httpByte = httpHeader.toString().getBytes();
            outPut.write(httpByte, 0, httpByte.length);

            VLog.d(LOGTAG, "moni rsp headers done:\n" + httpHeader.toString());
            // Body bytes come from the cache file, starting at rang, on this same socket.
            cacheFile.startReadData(client, rang);
            VLog.d(LOGTAG, "streaming complete");
            return;
        }

        // The first client only supplies default parameters; the second uses ProxyConnManager so
        // the upstream response may begin with ICY.
        AbstractHttpClient httpClient = new DefaultHttpClient();
        SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        SingleClientConnManager mgr = new ProxyConnManager(
                httpClient.getParams(), supportedSchemes);

        httpClient = new DefaultHttpClient(mgr, httpClient.getParams());
        HttpGet realRequest = new HttpGet(fileUrl);

        // Forward headers
        for (Header header : request.getAllHeaders()) {
            // Copies the Range and User-Agent values, so the device receives the player's byte
            // range.
            realRequest.addHeader(header);
        }

        HttpResponse realResponse = null;
        try {
            realResponse = httpClient.execute(realRequest);
            VLog.d(LOGTAG, "send request to remote done:" + fileUrl);
        } catch (Exception e) {
            VLog.e(LOGTAG, "Error send request to remote", e);
            if (listener != null) {
                // -1 reports a failed upstream request to the listener.
                listener.onError(-1);
            }
        }

        // A failed request, or a stop during it, releases the connection and sends nothing;
        // handleConnection then closes the socket.
        if (realResponse == null || !isRunning) {
            mgr.shutdown();
            return;
        }

        OutputStream outPut = null;
        VLog.d(LOGTAG, "anylse rang...");

        // Starts from the entity length, which is -1 when upstream states none and only the
        // returned part for a ranged reply.
        long rsp_length = realResponse.getEntity().getContentLength();
        // A partial response carries the full size after the "/" in its Content-Range header.
        Header contentRange = realResponse.getFirstHeader("Content-Range");
        if (contentRange != null && contentRange.getValue() != null) {
            String rangeValue = contentRange.getValue();
            try {
                // For "bytes 1000-4999/5000" this gives 5000 in place of the entity length 4000; a
                // non-numeric total such as "*" keeps the entity length.
                rsp_length = Long.parseLong(rangeValue.substring(rangeValue.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException e) {
                VLog.e(LOGTAG, e);
            }
        }

        StatusLine line = realResponse.getStatusLine();
        // Status line and headers are relayed verbatim, including Content-Length and
        // Content-Range, so the player sees the device's own framing.
        BasicHttpResponse rsp = new BasicHttpResponse(line);
        rsp.setHeaders(realResponse.getAllHeaders());

        StringBuilder httpHeader = new StringBuilder();
        httpHeader.append(rsp.getStatusLine().toString());
        httpHeader.append("\n");

        for (Header header : rsp.getAllHeaders()) {
            httpHeader.append(header.getName()).append(": ")
                    .append(header.getValue()).append("\n");
        }
        httpHeader.append("\n");

        try {
            byte[] buffer = httpHeader.toString().getBytes();
            outPut = client.getOutputStream();
            outPut.write(buffer, 0, buffer.length);
            VLog.d(LOGTAG, "rsp headers done:\n" + httpHeader.toString());

            // Return cached response
            mgr.shutdown();
            // The upstream body is never copied: the connection is shut down first, and data then
            // comes from the cache file for this URL, created with the total length when not yet
            // recorded, read from offset rang.
            if (!client.isClosed()) {
                cacheMgr.getOrCreateCacheFile(fileUrl, rsp_length).startReadData(client, rang);
            }
        } catch (Exception e) {
            VLog.w(LOGTAG, e);
        } finally {
            VLog.d(LOGTAG, "streaming complete");
            // Closing a socket's output stream also closes the socket.
            IoUtils.closeSilently(outPut);
        }
    }

    /**
     * Makes the connection manager create ProxyClientConnection objects in place of the default
     * connection.
     */
    class ProxyConnOperator extends DefaultClientConnectionOperator {
        public ProxyConnOperator(SchemeRegistry sr) {
            super(sr);
        }

        @Override
        public OperatedClientConnection createConnection() {
            return new ProxyClientConnection();
        }
    }

    /**
     * Single-connection manager whose only change is to use ProxyConnOperator; each forwarded
     * request builds and shuts down its own.
     */
    class ProxyConnManager extends SingleClientConnManager {

        private ProxyConnManager(HttpParams params, SchemeRegistry schreg) {
            super(params, schreg);
        }

        @Override
        protected ClientConnectionOperator createConnectionOperator(
                SchemeRegistry sr) {
            return new ProxyConnOperator(sr);
        }

    }

    /**
     * Puts IcyLineParser in the response parser that reads the upstream response head.
     */
    class ProxyClientConnection extends DefaultClientConnection {
        @Override
        protected HttpMessageParser createResponseParser(
                SessionInputBuffer buffer, HttpResponseFactory responseFactory,
                HttpParams params) {
            return new DefaultResponseParser(buffer, new IcyLineParser(),
                    responseFactory, params);
        }

    }

    /**
     * Line parser that treats a leading "ICY" like an HTTP protocol name, so a status line such as
     * "ICY 200 OK" parses.
     */
    private class IcyLineParser extends BasicLineParser {

        @Override
        public boolean hasProtocolVersion(CharArrayBuffer buffer,
                ParserCursor cursor) {

            boolean superFound = super.hasProtocolVersion(buffer, cursor);
            if (superFound) {
                return true;
            }

            // A negative cursor position checks the last three characters; at position 0 leading
            // whitespace is skipped first.
            int index = cursor.getPos();

            final int protolength = 3;

            if (buffer.length() < protolength) {
                return false; // not long enough for "ICY"
            }

            if (index < 0) {
                index = buffer.length() - protolength;
            } else if (index == 0) {
                while ((index < buffer.length()) && HTTP.isWhitespace(buffer.charAt(index))) {
                    index++;
                }
            }

            // For "ICY 200 OK" at position 0 this compares "ICY" and returns true; "HTTP/1.1" was
            // already accepted by the superclass.
            return (index + protolength <= buffer.length()) && (buffer.substring(index, index + protolength).equals("ICY"));
        }

        @Override
        public ProtocolVersion parseProtocolVersion(CharArrayBuffer buffer,
                ParserCursor cursor) {

            if (buffer == null) {
                throw new IllegalArgumentException("Char array buffer may not be null");
            }
            if (cursor == null) {
                throw new IllegalArgumentException("Parser cursor may not be null");
            }

            final String protoname = "ICY";
            final int protolength = protoname.length();

            int indexFrom = cursor.getPos();
            int indexTo = cursor.getUpperBound();

            skipWhitespace(buffer, cursor);

            int i = cursor.getPos();

            // long enough for the protocol name and version?
            if (i + protolength + 4 > indexTo) {
                throw new ParseException("Not a valid protocol version: "
                        + buffer.substring(indexFrom, indexTo));
            }

            // check the protocol name
            if (!buffer.substring(i, i + protolength).equals(protoname)) {
                // Any other name, such as HTTP, goes to the standard parser with the cursor
                // already past the whitespace.
                return super.parseProtocolVersion(buffer, cursor);
            }

            cursor.updatePos(i + protolength);

            // An ICY line is reported as version 1.0 of the parser's protocol, HTTP by default,
            // with the cursor left just after "ICY".
            return createProtocolVersion(1, 0);
        }

        @Override
        public StatusLine parseStatusLine(CharArrayBuffer buffer,
                ParserCursor cursor) {
            // Plain delegation; the superclass calls the overridden parseProtocolVersion while
            // parsing, which is where the ICY case is handled.
            return super.parseStatusLine(buffer, cursor);
        }

    }
}
