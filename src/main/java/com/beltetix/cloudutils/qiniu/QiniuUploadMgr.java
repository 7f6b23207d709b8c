/*
 * Uploads one file to Qiniu through a single multipart/form-data POST that carries the token, the
 * key and the file bytes. upload checks its arguments and fills a LoadInfo with the size, the
 * local path and a remote path built from the token's download prefix. It then calls onStart on
 * the caller's thread and runs post on a new thread. post streams the body and adds each chunk to
 * info.loadSize. Every listener call after onStart is posted to the main looper, so progress,
 * success and error arrive there in the order they were posted.
 */
package com.beltetix.cloudutils.qiniu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.beltetix.cloudutils.LoadInfo;
import com.beltetix.cloudutils.OnLoadListener;
import com.beltetix.cloudutils.VTokenQiniu;
import com.beltetix.filecache.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 七牛表单上传：把 token、key 和文件以 multipart/form-data POST 到上传地址。
 * 回调在主线程：onStart、若干 onLoad、最后 onSuccess 或 onError。
 */
public class QiniuUploadMgr {
    /** 表单上传地址 */
    public static String UPLOAD_HOST = "http://upload.qiniup.com";
    /**
     * The boundary separates the form parts in the body, so it must not occur inside the token,
     * the key, the file name or the file bytes.
     */
    private static final String BOUNDARY = "----QiniuFormBoundary7MA4YWxkTrZu0gW";

    private final Context context;
    /**
     * This handler is bound to the main looper, so every posted callback runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public QiniuUploadMgr(Context context) {
        this.context = context;
    }

    /**
     * Bad arguments are reported synchronously on the calling thread with CODE_ERROR_PARAMS. This
     * happens before onStart, and no upload thread is started.
     */
    public void upload(final VTokenQiniu token, final File file, final String key, final String tag,
                       final OnLoadListener listener) {
        if (token == null || !token.isOk() || file == null || !file.exists()) {
            if (listener != null) {
                listener.onError(OnLoadListener.CODE_ERROR_PARAMS,
                        new IllegalArgumentException("token:" + token + " file:" + file));
            }
            return;
        }
        final LoadInfo info = new LoadInfo();
        info.length = file.length();
        info.locaPath = file.getAbsolutePath();
        // A slash is added only when the prefix lacks one: prefix "cdn/a" with key "b.jpg" gives
        // "cdn/a/b.jpg", and prefix "cdn/a/" gives the same result.
        info.remotePath = token.downPrePath + (token.downPrePath.endsWith("/") ? "" : "/") + key;
        if (listener != null) {
            listener.onStart(info);
        }
        new Thread("QiniuUploadMgr") {
            @Override
            public void run() {
                try {
                    // post returns normally only after a 200 response. A non-200 code or any I/O
                    // failure arrives in the catch below as IOException and is reported as
                    // CODE_ERROR_NETWORK.
                    post(token.token, key, file, info, listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(info);
                            }
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(OnLoadListener.CODE_ERROR_NETWORK, e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void post(String token, String key, File file, final LoadInfo info, final OnLoadListener listener) throws IOException {
        // The form parts before and after the file are built first, so the body is streamed with
        // its exact Content-Length instead of being buffered whole.
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream headOut = new DataOutputStream(head);
        writeField(headOut, "token", token);
        writeField(headOut, "key", key);
        headOut.writeBytes("--" + BOUNDARY + "\r\n");
        headOut.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
        headOut.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        String tail = "\r\n--" + BOUNDARY + "--\r\n";
        HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_HOST).openConnection();
        conn.setDoOutput(true);
        // Fixed-length streaming needs the exact byte count: head plus file plus tail. For
        // example, a 300-byte head and a 10000-byte file give 10300 + tail.length(). tail.length()
        // counts chars, which equals its bytes because the tail is ASCII.
        conn.setFixedLengthStreamingMode(head.size() + file.length() + tail.length());
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = null;
        InputStream in = null;
        try {
            out = new DataOutputStream(conn.getOutputStream());
            head.writeTo(out);
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // Each chunk of up to 8192 bytes is counted into info.loadSize after it is written.
            // current is copied so that each posted callback reports the count at its own chunk,
            // even though info keeps changing.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                info.loadSize += len;
                final long current = info.loadSize;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLoad(info, info.length, current);
                        }
                    }
                });
            }
            // The closing boundary ends with "--", which marks the end of the multipart body.
            out.writeBytes(tail);
            out.flush();
            // getResponseCode waits for the server's reply. Any code other than 200 is turned into
            // IOException, so upload reports it as a network error.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("qiniu upload response code " + code);
            }
        } finally {
            // Both streams are closed and the connection is released on every path, whether the
            // upload succeeds or fails.
            Utils.closeSilently(in);
            Utils.closeSilently(out);
            conn.disconnect();
        }
    }

    /**
     * Writes one text part: the boundary line, a Content-Disposition line with the field name, a
     * blank line, the value as UTF-8 and a CRLF. writeBytes keeps only the low byte of each char,
     * so the header text stays ASCII, while the value may hold any text.
     */
    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }
}
