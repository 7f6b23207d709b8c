/*
 * Wraps an input stream and reports read progress to an OSS progress callback about every one
 * percent of totalSize, passing a null request. Only the single-byte read is overridden, so the
 * bulk reads inherited from InputStream also count each byte through it.
 */
package com.beltetix.cloudutils.aliyun;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * 监听文件读取进度的输入
 */
public class ProgressInputStream extends InputStream {

    private InputStream inputStream;
    private OSSProgressCallback callback;
    private long readBytes = 0;
    private long totalSize;
    private long step = 1;

    public ProgressInputStream(InputStream inputStream, OSSProgressCallback callback, long totalSize) {
        this.inputStream = inputStream;
        this.callback = callback;
        this.totalSize = totalSize;
        // The step is one percent, rounded down, once totalSize exceeds 100; for example 250 bytes
        // gives step 2, reporting at every second byte and at byte 250, while smaller sizes report
        // each byte.
        if (totalSize > 100)
            step = totalSize / 100;
    }

    @Override
    public int read() throws IOException {
        int ret = inputStream.read();
        readBytes++;
        if (readBytes % step == 0 || readBytes == totalSize) {
            callback.onProgress(null, readBytes, totalSize);
        }
        return ret;
    }
}
