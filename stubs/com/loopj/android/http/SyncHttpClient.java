// Stand-in for the SyncHttpClient of loopj's Android Asynchronous Http Client 1.4.x (the served
// 1.4.3/1.4.4 differ from the version the code was built on): runs a request on the calling
// thread and leaves the answer in result and getResponseCode(), as that version did; a status of
// 300 or more, or a failed connection, goes to onRequestFailed.
package com.loopj.android.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

import org.apache.http.HttpEntity;

public abstract class SyncHttpClient {

    private static final int TIMEOUT_MS = 10 * 1000;

    /** Receives the answer of a request and stores it in result. */
    public class ResponseHandler {
        void onSuccess(String content) {
            result = content;
        }

        void onFailure(Throwable error, String content) {
            result = onRequestFailed(error, content);
        }
    }

    private int responseCode;
    protected String result;
    protected ResponseHandler responseHandler = new ResponseHandler();

    /** The status of the last answer received (kept when a request gets no answer at all). */
    public int getResponseCode() {
        return responseCode;
    }

    public abstract String onRequestFailed(Throwable error, String content);

    /**
     * The context is ignored in this stub, while the library keeps it with the request so that
     * cancelRequests(context, ...) can cancel it.
     */
    public void get(Context context, String url, ResponseHandler handler) {
        sendRequest("GET", url, null, null, handler);
    }

    public void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandler handler) {
        sendRequest("POST", url, entity, contentType, handler);
    }

    private void sendRequest(String method, String url, HttpEntity entity, String contentType, ResponseHandler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            } else if (entity != null && entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            if (entity != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            responseCode = status;
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? null : read(in);
            if (status >= 300) {
                handler.onFailure(new java.io.IOException(status + " " + conn.getResponseMessage()), body);
            } else {
                handler.onSuccess(body);
            }
        } catch (Exception e) {
            handler.onFailure(e, null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
