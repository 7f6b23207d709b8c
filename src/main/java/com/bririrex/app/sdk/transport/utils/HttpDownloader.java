/*
 * A single wrapped downloader instance serves every call. Each call first copies bandwidthMode
 * into it, so a change to the field only affects downloads started afterwards. With a null
 * listener, the wrapped downloader runs with no callbacks at all.
 */
package com.bririrex.app.sdk.transport.utils;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;

import java.io.File;
import java.io.IOException;

/**
 * http文件下载：下载交给一个 com.beltetix.filecache.utils.HttpDownloader 完成（不继承它：两种监听器的
 * downloadFile 重载在传 null 时会冲突），这里把传输层的 DownloadProgressListener 接到它的进度回调上（每次进度回调后询问 isInterrupt 决定是否停止）。
 */
public class HttpDownloader {
    /**
     * Copied into the wrapped downloader at the start of each downloadFile call; it defaults to
     * the wrapped downloader's normal mode.
     */
    public int bandwidthMode = com.beltetix.filecache.utils.HttpDownloader.NORMAL_MODE;
    private final com.beltetix.filecache.utils.HttpDownloader downloader;

    public HttpDownloader() {
        downloader = new com.beltetix.filecache.utils.HttpDownloader();
    }

    /**
     * Passes both settings straight to the wrapped downloader, which defines what they mean.
     */
    public HttpDownloader(boolean noSleep, int progressScale) {
        downloader = new com.beltetix.filecache.utils.HttpDownloader(noSleep, progressScale);
    }

    /**
     * @param enablePause 为 true 时使用加倍的读缓冲
     */
    public void downloadFile(String url, File file, final DownloadProgressListener listener,
            boolean enablePause) throws IOException {
        // Stays null when no listener is given, so the wrapped downloader gets no progress or
        // error callbacks.
        com.beltetix.filecache.utils.DownloadProgressListener l = null;
        if (listener != null) {
            l = new com.beltetix.filecache.utils.DownloadProgressListener() {
                @Override
                public void onStart(long size) {
                    listener.onStart(size);
                }

                @Override
                public void onStopped(String url) {
                    listener.onStopped(url);
                }

                @Override
                public boolean onDownloadSize(long size) {
                    // Reports progress first and then returns the listener's interrupt flag, so a
                    // cancel only takes effect at the next progress report.
                    listener.onDownloadSize(size);
                    return listener.isInterrupt();
                }

                @Override
                public void onDownError(Exception ex) {
                    // Wraps the cause in a TransportException, so transport listeners always
                    // receive that one exception type.
                    listener.onDownError(new TransportException(ex));
                }

                @Override
                public void onFinish(String path) {
                    listener.onFinish(path);
                }
            };
        }
        // Set on every call because the same wrapped instance is reused across calls.
        downloader.bandwidthMode = bandwidthMode;
        downloader.downloadFile(url, file, l, enablePause);
    }

    /**
     * HttpTransport 的下载入口。enableSession 不起作用：HttpTransport 只以 false 调用，下载不带会话。
     */
    public void downloadFile(String url, File file, DownloadProgressListener listener,
            boolean enablePause, boolean enableSession) throws IOException {
        downloadFile(url, file, listener, enablePause);
    }
}
