/*
 * Builds the multipart body by hand from three pieces: a header part that names the file, the raw
 * file bytes, and a closing boundary. These are streamed in fixed-length mode, so the file is
 * never held whole in memory. The listener gets onStart with the file size, onUploadSize with the
 * running total, and onFinish with the URL after a 200. The file stream and connection are
 * released in the finally block on every path.
 */
package com.bririrex.app.sdk.transport.utils;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 multipart/form-data POST 上传一个文件（表单字段 file）。进度通过 UploadProgressListener
 * 回调，isInterrupt 为 true 时中止上传；失败时通知 onUpError 并抛出 TransportException
 * （UPLOAD_SERVER_ERR：服务器返回非200；UPLOAD_IO_ERR：读写出错）。
 */
public class HttpFileUploader {
    /**
     * Marks where each multipart part starts and where the body ends; the head and tail below both
     * use it.
     */
    private static final String BOUNDARY = "----VUploadBoundary7d4a6d158c9";
    private static final int BUF_SIZE = 8 * 1024;
    private static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30000;
    private static final int DEFAULT_HTTP_READ_TIMEOUT = 60000;

    public void startUpload(String url, File file, UploadProgressListener listener) throws TransportException {
        startUpload(url, file.getName(), file, listener);
    }

    /**
     * fileName is the name the server sees, and it may differ from the local file's name.
     */
    public void startUpload(String url, String fileName, File file, UploadProgressListener listener) throws TransportException {
        byte[] head = ("--" + BOUNDARY + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes();
        byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
        // Read once up front; the fixed length declared below assumes the file keeps this size
        // while it is being sent.
        long fileSize = file.length();
        HttpURLConnection conn = null;
        InputStream in = null;
        // Starts as the IO error, so any failure before a response code arrives is reported as
        // UPLOAD_IO_ERR; only the non-200 branch switches it.
        int errCode = ErrCode.UPLOAD_IO_ERR;
        try {
            in = new FileInputStream(file);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // This must be the exact body length. For example, a 1000-byte file with a 150-byte
            // head and a 40-byte tail declares 1190 bytes; writing more or fewer makes the
            // connection fail.
            conn.setFixedLengthStreamingMode(head.length + fileSize + tail.length);
            if (listener != null) {
                // onStart is called before getOutputStream connects, so a listener can see onStart
                // followed by an error for a failed connect.
                listener.onStart(fileSize);
            }
            OutputStream out = conn.getOutputStream();
            out.write(head);
            byte[] buf = new byte[BUF_SIZE];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                if (listener != null) {
                    listener.onUploadSize(sent);
                    if (listener.isInterrupt()) {
                        // An interrupted upload returns with neither onFinish nor onUpError and
                        // without writing the tail; the finally block still disconnects.
                        return;
                    }
                }
            }
            out.write(tail);
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                errCode = ErrCode.UPLOAD_SERVER_ERR;
                // Thrown into the catch below, so a server error goes through the same listener
                // and exception path as IO errors.
                throw new IOException("upload failed, http code:" + code);
            }
            if (listener != null) {
                listener.onFinish(url);
            }
        } catch (IOException e) {
            // The listener is told before the exception is rethrown, so callers get both the
            // callback and the exception.
            TransportException te = new TransportException(errCode, e);
            if (listener != null) {
                listener.onUpError(te);
            }
            throw te;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
