/*
 * Checked exception for the parallel download that can carry a numeric error code; constructors
 * taking only a message or cause leave errCode at 0.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

public class DownloadException extends Exception {

    /**
     * ParallelDownloader sets this from ErrCode values, or to -1 when it wraps an unexpected
     * failure.
     */
    public int errCode;
    public DownloadException() {
    }

    public DownloadException(int errCode) {
        this.errCode = errCode;
    }

    public DownloadException(int errCode,Throwable cause) {
        super(cause);
        this.errCode = errCode;
    }

    public DownloadException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadException(Throwable throwable) {
        super(throwable);
    }

}
