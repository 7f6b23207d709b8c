/*
 * Callbacks through which HttpDownloader reports the start, progress, pause, failure and
 * completion of one download.
 */
package com.beltetix.filecache.utils;

public interface DownloadProgressListener {

	void onStart(long size);

	void onStopped(String url);

	/**
	 * 返回false 继续下载 true 停止下载
	 */
	boolean onDownloadSize(long size);

	void onDownError(Exception ex);

	void onFinish(String path);
}
