/*
 * Uploads one local file in a single multipart/form-data POST, streaming it in fixed-size chunks
 * and reporting progress to an optional listener. The body is an opening part header, the raw file
 * bytes and a closing boundary. Its exact byte length is declared before connecting, so the
 * connection streams the body without buffering it. Overloads fill in the field name and file
 * name, and the result is true only for a 200 or 201 reply.
 */
package com.bririrex.app.sdk.bz.update.db;

import android.text.TextUtils;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class TempHttpFileUploader {
    private static final String TAG                            = "FileUploader";
    private static final String CHARSET                        = "utf-8";
    public static final int     DEFAULT_HTTP_CONNECT_TIMEOUT   = 30000;
    public static final int     DEFAULT_HTTP_READ_TIMEOUT      = 30000;
    /**
     * Public and mutable; changing it alters both the chunk size and how often progress is
     * reported.
     */
    public int singleUploadSize = 1024 * 512; // 单次上传大小

    /**
     * 通过http方式上传数据，Post方式传递
     * @param serviceUrl
     * @param fileFieldName
     * @param fileName
     * @param localFile
     * @param listener
     * @return
     * @throws TransportException
     */
    public boolean startUpload(String serviceUrl, String fileFieldName, String fileName, File localFile,
            UploadProgressListener listener) throws TransportException {

        URL url = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        FileInputStream fis = null;
        BufferedReader br = null;
        String line = null;
        int status = 0;
        long uploadSize = 0;
        // A null field name becomes "*" before the checks, so it never fails them.
        if (fileFieldName==null){
            fileFieldName = "*";
        }
        // These checks run outside the try, so bad arguments throw TransportException to the
        // caller and the listener hears nothing.
        if (TextUtils.isEmpty(serviceUrl) || localFile == null || !localFile.exists() || TextUtils.isEmpty(fileName)) {
            throw new TransportException("param invalid.");
        }

        try {
            // The same boundary must appear in the Content-Type header, the part opening and the
            // closing line.
            String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成

            url = new URL(serviceUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);

            StringBuffer startSB = new StringBuffer();
            startSB.append("--").append(BOUNDARY).append("\r\n");
            startSB.append("Content-Disposition: form-data; name=\"" + fileFieldName + "\"; filename=\"" + fileName + "\"\r\n");
            startSB.append("Content-Type: application/octet-stream" + "\r\n");
            startSB.append("\r\n");
            // The closing part is CRLF, "--", the 36-character UUID, "--", CRLF: 44 bytes in
            // UTF-8.
            StringBuffer endSB = new StringBuffer();
            endSB.append("\r\n");
            endSB.append("--" + BOUNDARY + "--" + "\r\n");

            VLog.e(TAG, "localFile:" + localFile);
            VLog.e(TAG, "startSB:" + startSB.toString());
            VLog.e(TAG, "endSB:" + endSB.toString());
            // 设置固定的请求正文长度，不做内部缓冲，可以有效防止手机因为内存不足崩溃
            conn.setFixedLengthStreamingMode(startSB.toString().getBytes(CHARSET).length + (int) localFile.length() + endSB.toString().getBytes(CHARSET).length);

            // The declared length is the opening bytes plus the file length plus the 44 closing
            // bytes, e.g. 150 + 1000 + 44 = 1194. Writing a different number of bytes makes the
            // fixed-length stream fail, so the file must not change size during the upload.
            conn.connect();
            os = conn.getOutputStream();
            // Uses CHARSET, matching the byte count declared above.
            os.write(startSB.toString().getBytes(CHARSET));
            fis = new FileInputStream(localFile);
            if (listener != null) {
                listener.onStart(localFile.length());
            }

            // 每次读取的内容缓存
            byte[] readBuffer = new byte[singleUploadSize];
            // 每次读取的实际大小
            int readSize = 0;
            // 上传中
            while ((readSize = fis.read(readBuffer)) != -1) {
                os.write(readBuffer, 0, readSize);
                os.flush();
                // Running total passed to onUploadSize. With the default 524288-byte buffer, a
                // 1,200,000-byte file is read as 524288, 524288 and 151424 bytes, giving totals of
                // 524288, 1048576 and 1200000.
                uploadSize = uploadSize + readSize;
                if (listener != null) {
                    listener.onUploadSize(uploadSize);
                }
            }

            os.write(endSB.toString().getBytes(CHARSET));
            os.flush();
            // The request streams are closed before the response is read; the finally block closes
            // them again on every path.
            IoUtils.closeSilently(os);
            IoUtils.closeSilently(fis);
            // The response status is always read; the body is read only when a listener is present.
            status = conn.getResponseCode();
            if (listener != null) {
                // HttpURLConnection.getInputStream throws for statuses of 400 and above, so such
                // replies land in the catch with UPLOAD_IO_ERR rather than in the branch below,
                // and onFinish is not called.
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line = br.readLine()) != null) {
                    VLog.v(TAG, "upload--" + line);
                }
                IoUtils.closeSilently(br);
                VLog.v(TAG, "upload response code:" + status);
                // Any status other than 200 or 201 reports an error, yet onFinish still fires; the
                // method then returns false.
                if (HttpURLConnection.HTTP_OK != status && HttpURLConnection.HTTP_CREATED != status) {
                    listener.onUpError(new TransportException("conn.getResponseCode()" + conn.getResponseCode(), ErrCode.UPLOAD_SERVER_ERR));
                }

                listener.onFinish(localFile.getCanonicalPath());
            }
            return HttpURLConnection.HTTP_OK == status || HttpURLConnection.HTTP_CREATED == status;
        } catch (Exception e) {
            // Connection, timeout and I/O failures all end here, and the method returns false.
            if (listener != null) {
                listener.onUpError(new TransportException(ErrCode.UPLOAD_IO_ERR, e));
            }

            VLog.e(TAG, "file upload exception: ", e);
        } finally {
            IoUtils.closeSilently(os);
            IoUtils.closeSilently(fis);
            IoUtils.closeSilently(br);
        }

        return false;
    }

    public boolean startUpload(String serviceUrl, File localFile,
            UploadProgressListener listener) throws TransportException {
        // localFile.getName() is read before the main method's checks, so a null file here raises
        // NullPointerException instead of TransportException.
        return startUpload(serviceUrl, null, localFile.getName(), localFile, listener);
    }

    public boolean startUpload(String serviceUrl, String fileFieldName, File localFile,
            UploadProgressListener listener) throws TransportException {
        return startUpload(serviceUrl, fileFieldName, localFile.getName(), localFile, listener);
    }
}
