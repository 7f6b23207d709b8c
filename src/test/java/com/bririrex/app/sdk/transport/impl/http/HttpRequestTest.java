/*
 * Tests HttpRequest against a local HttpServer whose single handler echoes what it received. It
 * sends back the method, Content-Type, Cookie, body and raw query joined by bars, plus a session
 * response header; the /missing path instead answers 404 with a JSON body. The tests cover a POST
 * with headers and a body and the create listeners watching it, a GET with appended query
 * parameters, a form-encoded POST, the body of an error status, and the unchecked exception on a
 * refused connection. Listeners are held statically by HttpRequest, which is why the @After clears
 * them.
 */
package com.bririrex.app.sdk.transport.impl.http;

import static org.junit.Assert.assertEquals;

import com.bririrex.app.sdk.transport.listener.OnHttpRequestCreateListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the system pick a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers "method|Content-Type|Cookie|body"; /missing answers 404 with a json error body
        server.createContext("/", (HttpExchange ex) -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // The whole request body is read before replying so that it can be echoed.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            boolean missing = ex.getRequestURI().getPath().equals("/missing");
            // getRawQuery is null when the URL has no query, and it then shows as the text null at
            // the end of the echo.
            String rsp = missing ? "{\"error_code\":65545}"
                    : ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + ex.getRequestHeaders().getFirst("Cookie") + "|" + body.toString("UTF-8") + "|"
                    + ex.getRequestURI().getRawQuery();
            byte[] out = rsp.getBytes("UTF-8");
            ex.getResponseHeaders().add("session", "S1");
            // The length is sent up front, so the reply carries a Content-Length.
            ex.sendResponseHeaders(missing ? 404 : 200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Listeners added with addOnHttpRequestCreateListener stay in HttpRequest, so without this
        // a listener from one test would also hear the next test's requests.
        HttpRequest.cleanOnHttpRequestCreateListener();
        server.stop(0);
    }

    @Test
    public void postSendsHeadersAndBodyAndNotifiesMatchingListener() {
        final List<String> events = new ArrayList<String>();
        // The listener is given a list holding base, and the request URL below starts with base,
        // so this listener hears it.
        HttpRequest.addOnHttpRequestCreateListener(new OnHttpRequestCreateListener(Collections.singletonList(base)) {
            @Override
            public void onRequestCreate(int index, String url, String method) {
                events.add("create " + index + " " + method + " " + url);
            }

            @Override
            public void onResponseCode(int index, String url, String method, int res, HttpURLConnection conn) {
                events.add("code " + index + " " + res);
            }

            @Override
            public void onResponseBody(int index, String url, String method, String body) {
                events.add("body " + index);
            }
        });

        // a listener for another host hears nothing
        HttpRequest.addOnHttpRequestCreateListener(new OnHttpRequestCreateListener(Collections.singletonList("http://203.0.113.1")) {
            @Override
            public void onRequestCreate(int index, String url, String method) {
                events.add("other");
            }

            @Override
            public void onResponseCode(int index, String url, String method, int res, HttpURLConnection conn) {
                events.add("other");
            }

            @Override
            public void onResponseBody(int index, String url, String method, String body) {
                events.add("other");
            }
        });

        HttpRequest request = HttpRequest.post(base + "/api/item");
        request.contentType("application/json");
        request.header("Cookie", "JSESSIONID=abc");
        // send writes the body. code() and body() afterwards read the response.
        request.send("{\"id\":1}");

        assertEquals(200, request.code());
        // Tracing the echo: method POST, the Content-Type and Cookie that were set, the JSON body,
        // and a null query since the URL has none.
        assertEquals("POST|application/json|JSESSIONID=abc|{\"id\":1}|null", request.body());
        assertEquals("S1", request.header("session"));
        // The request index is not fixed, so it is taken from the first event, and the create,
        // code and body events must all carry that same index. Exactly three events also shows the
        // listener for the other host heard nothing.
        String idx = events.get(0).split(" ")[1];
        assertEquals(3, events.size());
        assertEquals("create " + idx + " POST " + base + "/api/item", events.get(0));
        assertEquals("code " + idx + " 200", events.get(1));
        assertEquals("body " + idx, events.get(2));
    }

    @Test
    public void getWithAppendedParamsAndFormPost() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "2");
        // append adds the map as a query in insertion order, here a=1&b=2. A plain GET sends no
        // Content-Type, Cookie or body, so the echo reads null|null|| before the query.
        assertEquals("GET|null|null||a=1&b=2", HttpRequest.get(HttpRequest.append(base + "/q", params)).body());

        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("user", "a b");
        form.put("pwd", "1&2");
        HttpRequest post = HttpRequest.post(base + "/login");
        post.contentType("application/x-www-form-urlencoded");
        post.form(form);
        // form URL-encodes each pair: the space in "a b" becomes + and the & in "1&2" becomes %26,
        // giving user=a+b&pwd=1%262 joined by &.
        assertEquals("POST|application/x-www-form-urlencoded|null|user=a+b&pwd=1%262|null", post.body());
    }

    @Test
    public void errorStatusReadsErrorBody() {
        HttpRequest request = HttpRequest.get(base + "/missing");
        assertEquals(404, request.code());
        // With a 404 status, body() still returns the server's error body rather than throwing.
        assertEquals("{\"error_code\":65545}", request.body());
    }

    @Test(expected = java.io.UncheckedIOException.class)
    public void unreachableServerThrowsUnchecked() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the connection is refused. The 2000 ms connect timeout bounds the wait.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        HttpRequest.get("http://127.0.0.1:" + port + "/").connectTimeout(2000).code();
    }
}
