/*
 * Downloads a URL to a file over HttpURLConnection and reports to a DownloadProgressListener.
 * downloadFile opens the connection and rejects any response without a positive content length. It
 * then has copyWithProgress stream the bytes to the file. The returned status code becomes
 * onStopped, onDownError plus an IOException, or onFinish. Progress is reported at most once per
 * progressIntervalMs, and only when the scaled step changes; the listener can stop the copy by
 * returning true.
 */
package com.beltetix.filecache.utils;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	public static final int HIGHT_MODE = 1;
	public static final int NORMAL_MODE = 2;
	public int bandwidthMode = NORMAL_MODE;
	public String downedFile;
	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 30000;
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 30000;
	public static final long DEFAULT_HTTP_READ_SHLEEP_TIME = 10;

	private int progressIntervalMs = 100;

	// 是否不需要读后sleep
	private boolean noSleep = false;

	// 进度刻度数，进度每变化 1/progressScale 回调一次
	private int progressScale;

	public HttpDownloader() {
		this(false, 100);
	}

	public HttpDownloader(boolean noSleep, int progressScale) {
		this.noSleep = noSleep;
		// Clamps the step count to the range 10 to 500; for example, 1000 becomes 500 and 0
		// becomes 10.
		if (progressScale > 500) {
			progressScale = 500;
		}
		if (progressScale < 10) {
			progressScale = 10;
		}
		this.progressScale = progressScale;
	}

	private static void disconnectQuietly(HttpURLConnection conn) {
		// Each step swallows its own exception, so the second step still runs and nothing escapes
		// from cleanup.
		try {
			conn.getResponseCode();
		} catch (Exception e) {
		}

		try {
			conn.disconnect();
		} catch (Exception e) {
		}
	}

	protected HttpURLConnection openConnection2(String url) throws IOException {
		// Percent-encodes characters outside the listed set, such as spaces. URL separators and
		// '%' are kept, so existing escapes are not encoded a second time.
		String safeUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
		URL tmpURL = new URL(safeUrl);
		HttpURLConnection conn = (HttpURLConnection) tmpURL.openConnection();
		conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
		conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
		// Replaces the default Accept-Encoding so the body is not transparently decompressed,
		// which keeps the bytes read comparable with getContentLength.
		conn.setRequestProperty("Accept-Encoding", "");
		return conn;
	}

	public void downloadFile(final String url, File file,
			final DownloadProgressListener progressListener,
			final boolean enablePause) throws IOException {

		// The buffer is 8192 bytes in normal mode and 819200 in high mode, doubled when
		// enablePause is true (16384 in normal mode).
		int bufSize = 512;

		if (bandwidthMode == HIGHT_MODE) {
			bufSize = 1600 * bufSize;
		} else {
			bufSize = 16 * bufSize;
		}

		if (enablePause) {
			bufSize *= 2;
		}

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		HttpURLConnection conn = openConnection2(url);
		final int contentLength = conn.getContentLength();
		Log.v("HttpDownloader", url + "::content Length--:" + contentLength);
		// A missing or unknown length (-1) is treated as failure, because completion is later
		// judged by comparing the bytes read against this length.
		if (contentLength <= 0) {
			disconnectQuietly(conn);
			if (progressListener != null) {
				progressListener.onDownError(new Exception(
						"the content Length is null. contentLength:"
								+ contentLength));
			}
			throw new IOException("the content Length is null" + contentLength);

		}

		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try {
			inputStream = new BufferedInputStream(conn.getInputStream(), bufSize);
			if (progressListener != null) {
				progressListener.onStart(contentLength);
			}
			outputStream = new BufferedOutputStream(new FileOutputStream(file), bufSize);
			int errorCode = copyWithProgress(inputStream, outputStream,
					contentLength, bufSize, progressListener);
			// Closing here flushes the buffered output before any callback, so onFinish sees a
			// complete file. The second close in finally does no harm, since closeSilently ignores
			// errors.
			Utils.closeSilently(outputStream);
			Utils.closeSilently(inputStream);

			// 4100: 已暂停；0: 完成
			if (errorCode == 4100) {
				progressListener.onStopped(url);
			} else if (errorCode != 0) {
				if (progressListener != null) {
					progressListener.onDownError(new Exception(
							"the download size is not equal contentLength:"
									+ contentLength + " errorCode:" + errorCode));
				}
				throw new IOException(
						"the download size is not equal contentLength:"
								+ contentLength);
			} else {
				if (progressListener != null) {
					progressListener.onFinish(file.getCanonicalPath());
				}
			}
		} finally {
			Utils.closeSilently(outputStream);
			Utils.closeSilently(inputStream);
			disconnectQuietly(conn);
		}

	}
	private int copyWithProgress(InputStream inputStream,
			OutputStream outputStream, int contentLength, int bufSize,
			DownloadProgressListener listern) throws IOException {
		byte[] bytes = new byte[bufSize];
		int count = 0;

		long t1 = System.currentTimeMillis(), t2 = 0;

		int lastReport = -1;

		while (true) {
			t2 = System.currentTimeMillis();

			// Unless noSleep is set, sleeps 10 ms before a read whenever a report is due, which
			// slows the transfer.
			if ((!noSleep) && (t2 - t1 >= progressIntervalMs)) {
				try {
					Thread.sleep(DEFAULT_HTTP_READ_SHLEEP_TIME);
				} catch (Exception ex) {
				}
			}

			int readSize = inputStream.read(bytes, 0, bufSize);
			if (readSize == -1) {
				break;
			}

			count += readSize;
			outputStream.write(bytes, 0, readSize);

			t2 = System.currentTimeMillis();
			if (t2 - t1 >= progressIntervalMs) {
				t1 = t2;
				// Example: progressScale 100, contentLength 1000 and count 250 give step 25. The
				// listener is called only when the step differs from the last one reported.
				int nReport = contentLength <= 0 ? 0 : (progressScale * count)
						/ contentLength;
				if (nReport != lastReport && listern != null) {
					lastReport = nReport;
					if (listern.onDownloadSize(count)) {
						return 4100;
					}
				}

				Log.v("HttpDownloader", "contentLength:" + contentLength + "allCount:"
						+ count + " count:" + readSize);
			}
		}

		// A shortfall of one byte still counts as complete. With contentLength 1000, a count of
		// 999 returns 0 and a count of 998 returns 4097.
		if (count + 1 >= contentLength) { // 相差1个字节也算过
			return 0;
		} else {
			Log.v("HttpDownloader", "contentLength:" + contentLength + "allCount:" + count);

			return 4097;
		}
	}
}
