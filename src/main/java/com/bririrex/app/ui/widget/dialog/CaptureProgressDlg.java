/*
 * Progress dialog that downloads one remote file to a local path and reports it when complete.
 * startDownload shows the dialog and runs HttpDownloader on a background AsyncTask. The
 * downloader's listener turns each event into a message code that messageHandler applies on the
 * handler's thread: 4097 start, 4098 progress, 4099 finish, 4100 error. fileSize, set by the start
 * event, drives the percentage and the checks that decide success. A failed download deletes the
 * partial file and shows a toast.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.text.MessageFormat;

public class CaptureProgressDlg extends VProgressBarDialog {
    private long fileSize = 0;
    /**
     * Copied into the downloader when startDownload runs, so setBandwidthMode must be called
     * before that.
     */
    private int bandwidthMode = 2;
    private String url;
    public CaptureDownedListener downedListener;

    // 消息处理
    protected WeakHandler<CaptureProgressDlg> messageHandler = new WeakHandler<CaptureProgressDlg>(this) {
        @Override
        public void handleMessage(Message message) {
            // Exceptions from any handler step are swallowed, so one bad message does not stop
            // later ones.
            try {
                switch (message.what) {
                    case 4098: // 下载进度
                        updateDownloadProgress((Long) message.obj);
                        break;
                    case 4100: // 下载失败
                        onDownErr((String) message.obj);
                        break;
                    case 4099: // 下载完成
                        onfinish((String) message.obj);
                        break;
                    case 4097: // 开始下载
                        onstart();
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {

            }
        }
    };

    public CaptureProgressDlg(Context context, int theme, final String title) {
        super(context, theme, title);
    }

    protected void updateDownloadProgress(long rate) {
        // The percentage is bytes so far times 100 over the size from onStart: 512000 of 1024000
        // gives 50. The product is a long because rate is long, and a zero fileSize throws, which
        // the handler's catch drops.
        setProgress((int) (rate * 100 / fileSize), getUpdateProgressText(fileSize, rate));
    }

    private void onfinish(String filepath) {
        setProgress(100, getUpdateProgressText(fileSize, fileSize));
        // The listener is told only if the file is really on disk; the dialog closes either way.
        if (downedListener != null && new File(filepath).exists()) {
            downedListener.downed(filepath);
        }
        dismiss();
    }

    private void onstart() {
        setProgress(0, getUpdateProgressText(fileSize, 0));
    }

    private void onDownErr(String filename) {
        dismiss();
        VToast.makeLong(MessageFormat.format(mContext.getString(R.string.down_remote_file_failed), filename));
    }

    /**
     * 设置下载带宽模式
     */
    public void setBandwidthMode(int mode){
        this.bandwidthMode = mode;
    }

    public void startDownload(String fileurl, String filepath, final boolean savePicGallery, final Device device) {
        show(180);
        final HttpDownloader downloader = new HttpDownloader(true, 25);
        downloader.bandwidthMode = bandwidthMode;
        url = fileurl;
        final String filename = FileUtils.getFileName(filepath);
        final File file = new File(filepath);
        // 下载文件监听器
        DownloadProgressListener listener = new DownloadProgressListener() {

            @Override
            public void onDownloadSize(long rate) {
                Message msg = Message.obtain();
                msg.what = 4098;
                msg.obj = rate;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onDownError(TransportException e) {
                Message msg = Message.obtain();
                msg.what = 4100;
                msg.obj = filename;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFinish(String filepath) {
                // Counts as finished only when the reported size is at least 1000 bytes and the
                // file, if present, matches it exactly. For example, size 2048 with a 2048-byte
                // file passes, while a reported size of 500 fails and the file is deleted.
                if (fileSize >= 1000 && (!file.exists() || file.length() == fileSize)) {
                    Message msg = messageHandler.obtainMessage(4099, filepath);
                    messageHandler.sendMessage(msg);
                    // 媒体库通知
                    AppLib.getInstance().localResMgr.saveDownFile(file, savePicGallery, device);
                } else {
                    // Reuses the error path, posting code 4100 with the file name.
                    onDownError(null);
                    if (file.exists())
                        file.delete();
                }
            }

            @Override
            public boolean isInterrupt() {
                // Never asks the downloader to stop early.
                return false;
            }

            @Override
            public void onStart(long filesize) {
                // Set on the downloader's thread before the start message is posted, so later
                // progress messages see it.
                fileSize = filesize;
                messageHandler.sendEmptyMessage(4097);
            }

            @Override
            public void onStopped(String filepath) {
            }

        };
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            protected Boolean doInBackground(Object... arg0) {
                boolean result = true;
                try {
                    downloader.downloadFile(fileurl, file, listener, false);
                } catch (Exception e) {
                    VLog.e("VDialog", e);
                    result = false;
                }
                return result;
            }

            protected void onPostExecute(Boolean result) {
                dismiss();
                // A thrown exception still counts as downloaded if a size of at least 1000 was
                // reported. A failure, or a file whose length differs from fileSize, is deleted
                // and reported with a toast.
                boolean isdown = result || fileSize >= 1000;
                if (!isdown || file.exists() && file.length() != fileSize) {
                    file.delete();
                    String errText = mContext.getString(R.string.down_remote_file_failed);
                    VToast.makeLong(MessageFormat.format(errText, filename));
                }
            }

            ;
        });
    }

    public interface CaptureDownedListener {
        void downed(String filePath);
    }
}
