/*
 * Wraps one HttpURLConnection per instance and follows a fixed order of use. First set headers and
 * timeouts, then optionally write the body with send or form. code() then sends the request, after
 * which header(name) and body() read the response. code and body are cached in fields, so repeated
 * calls neither resend nor reread, and each reports to matching listeners only on its first
 * success. The listener list and the request counter are static and shared by every request in the
 * process.
 */
package com.bririrex.app.sdk.transport.impl.http;

import com.bririrex.app.sdk.transport.listener.OnHttpRequestCreateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于HttpURLConnection的http请求：创建后设置头和超时，send/form 写请求体，code()
 * 发出请求并取得响应码，body() 读取响应内容（4xx/5xx 时读取错误流）。
 * 网络错误以 UncheckedIOException 抛出。
 * 地址与已登记的 OnHttpRequestCreateListener 匹配时，请求创建、响应码和响应内容都会通知它，
 * 同一个请求的三次通知使用相同的序号。
 */
public class HttpRequest {
    private static final List<OnHttpRequestCreateListener> listeners = new CopyOnWriteArrayList<OnHttpRequestCreateListener>();
    /**
     * Starts at 0, and each constructor takes the next value, so the first request gets 1.
     */
    private static final AtomicInteger requestIndex = new AtomicInteger();

    private final HttpURLConnection connection;
    private final String url;
    private final String method;
    private final int index;
    private OutputStream output;
    /**
     * -1 means no response code has been obtained yet. A failed attempt leaves it at -1, so the
     * next code() call tries again.
     */
    private int code = -1;
    private String body;

    private HttpRequest(CharSequence url, String method) {
        this.url = url.toString();
        this.method = method;
        // The number is drawn before the connection opens, so a failed open still uses one up and
        // leaves a gap in the sequence.
        this.index = requestIndex.incrementAndGet();
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setRequestMethod(method);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Listeners hear of the request only after the connection object exists, so a malformed
        // url throws before any notification.
        for (OnHttpRequestCreateListener l : listeners) {
            if (l.match(this.url)) {
                l.onRequestCreate(index, this.url, method);
            }
        }
    }

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest put(CharSequence url) {
        return new HttpRequest(url, "PUT");
    }

    public static HttpRequest delete(CharSequence url) {
        return new HttpRequest(url, "DELETE");
    }

    /**
     * 把参数以 ?k=v&k=v 接到地址后面；参数值不做编码，需要时由调用者编码。
     */
    public static String append(CharSequence url, Map<?, ?> params) {
        String baseUrl = url.toString();
        if (params == null || params.isEmpty()) {
            return baseUrl;
        }
        StringBuilder result = new StringBuilder(baseUrl);
        // For url "/p" and {a=1, b=2} the result is "/p?a=1&b=2", and "/p?x=1" gets "&a=1&b=2"
        // added. "/p?" and "/p?x=1&" take the pairs directly, with no extra separator.
        int query = baseUrl.indexOf('?');
        if (query == -1) {
            result.append('?');
        } else if (query < baseUrl.length() - 1 && !baseUrl.endsWith("&")) {
            result.append('&');
        }
        Iterator<? extends Map.Entry<?, ?>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = it.next();
            // A null key or value is appended as the text null.
            result.append(entry.getKey()).append('=').append(entry.getValue());
            if (it.hasNext()) {
                result.append('&');
            }
        }
        return result.toString();
    }

    public static void addOnHttpRequestCreateListener(OnHttpRequestCreateListener listener) {
        listeners.add(listener);
    }

    public static void cleanOnHttpRequestCreateListener() {
        listeners.clear();
    }

    /**
     * Request headers must be set before send, form or code connect the request, because
     * HttpURLConnection rejects them once connected.
     */
    public HttpRequest header(String name, String value) {
        connection.setRequestProperty(name, value);
        return this;
    }

    /**
     * 响应头的值，需要时先发出请求
     */
    public String header(String name) {
        code();
        return connection.getHeaderField(name);
    }

    public HttpRequest contentType(String contentType) {
        return header("Content-Type", contentType);
    }

    public HttpRequest connectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
        return this;
    }

    public HttpRequest readTimeout(int timeout) {
        connection.setReadTimeout(timeout);
        return this;
    }

    public HttpRequest send(String content) {
        try {
            // Repeated send or form calls append to the same body stream until code() closes it.
            openOutput().write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * 以 k=v&k=v 写表单，键和值按 UTF-8 做 url 编码；Content-Type 由调用者设置。
     */
    public HttpRequest form(Map<?, ?> values) {
        try {
            StringBuilder sb = new StringBuilder();
            // Pairs follow the map's iteration order, and a null value becomes an empty value, so
            // {a="x y", b=null} is written as a=x+y&b=.
            for (Map.Entry<?, ?> entry : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
                sb.append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            openOutput().write(sb.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * 结束请求体并取得响应码；只在第一次调用时发出请求。
     */
    public int code() {
        if (code != -1) {
            return code;
        }
        try {
            // Closing the body stream finishes the request body before the status is requested.
            if (output != null) {
                output.close();
            }
            code = connection.getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (OnHttpRequestCreateListener l : listeners) {
            if (l.match(url)) {
                // The connection is passed along so a listener can read the response headers.
                l.onResponseCode(index, url, method, code, connection);
            }
        }
        return code;
    }

    /**
     * 响应内容，按 UTF-8 解码；只读取一次。
     */
    public String body() {
        if (body != null) {
            return body;
        }
        int rspCode = code();
        InputStream in = null;
        // Statuses from 400 up are read from the error stream, because getInputStream throws for
        // them; a null error stream yields an empty body. For example, 404 reads the error stream
        // and 302 the normal one.
        try {
            in = rspCode < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            // body is assigned only after the whole stream has been read, so an IOException leaves
            // it null and a later call reads again.
            body = new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        for (OnHttpRequestCreateListener l : listeners) {
            if (l.match(url)) {
                l.onResponseBody(index, url, method, body);
            }
        }
        return body;
    }

    public void disconnect() {
        // Does not reset code or body, so their cached values are still returned afterwards.
        connection.disconnect();
    }

    private OutputStream openOutput() throws IOException {
        if (output == null) {
            // The output stream is opened once and kept, so all body writes share it and code()
            // can close it.
            connection.setDoOutput(true);
            output = connection.getOutputStream();
        }
        return output;
    }
}
