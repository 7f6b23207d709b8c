/*
 * Keeps one process-wide record of media files cached on local storage under the temp cache
 * directory, plus the thread pool the proxy runs its work on. The proxy asks getCurFile and
 * getOrCreateCacheFile for a CacheFile per remote URL. A file already in cacheFiles is reused on a
 * case-insensitive URL match; otherwise a new one is made, and the old current file is stopped and
 * kept in the set. startDownNewFile prefetches the entry after the playing one from the device's
 * file list, so setDevVideoFiles must be called first for it to do anything.
 */
package com.bririrex.app.sdk.player.proxy;

import android.util.Log;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpMediaFileCacheMgr {
    private static final String LOGTAG = "HttpMediaFileCacheMgr";

    /**
     * 500 MiB, that is 524,288,000 bytes; the int product stays below Integer.MAX_VALUE, so it
     * does not overflow before widening to long.
     */
    public static final long CACHE_THRESHOLD_SIZE = 500 * 1024 * 1024;

    private static HttpMediaFileCacheMgr instance;

    /**
     * Every CacheFile the manager knows, so later requests for the same URL reuse it and
     * clearCache can delete it; entries are found by scanning, not by set lookup.
     */
    protected Set<CacheFile> cacheFiles = new HashSet<CacheFile>();
    private String cachePath = VPlayerConfig.getTempCachePath() + "cache/";
    /**
     * The file being served now; replaced by getOrCreateCacheFile and switchCurFile, and it may
     * also be held in cacheFiles.
     */
    private CacheFile currentFile;

    public ThreadPoolExecutor proxyThreadPool;
    private List<? extends VPlayerFile> devVideoFiles;

    /**
     * Private so instances come only from getInstance; makes sure the cache directory exists
     * before any CacheFile is created in it.
     */
    private HttpMediaFileCacheMgr() {
        FileUtils.createIfNoExists(cachePath);
    }

    /**
     * <p>Fetch the remote video file size.</p>
     * @param url remote file url
     * @return the content length, or -1 on error
     */
    private long fetchFileSize(String url) {
        long fileSize = 0;
        HttpURLConnection urlConnection = null;
        URL newUrl = null;
        try
        {
            newUrl = new URL(url);
            urlConnection = (HttpURLConnection) newUrl.openConnection();
            // Both the connect and the read timeout are 10,240 milliseconds.
            urlConnection.setConnectTimeout(10 * 1024);

            urlConnection.setReadTimeout(10 * 1024);

            urlConnection.setRequestMethod("GET");

            urlConnection.setRequestProperty("Accept", "*/*");

            urlConnection.setRequestProperty("Referer", newUrl.toString());

            urlConnection.setRequestProperty("Charset", "UTF-8");

            urlConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");

            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            // getContentLength sends the request and returns the Content-Length header, or -1 when
            // the server sends none, so callers treat only positive values as a known size; the
            // body is never read.
            fileSize = urlConnection.getContentLength();
        }
        catch (Exception e)
        {
            VLog.e(LOGTAG, e);
            fileSize = -1;
        }
        finally
        {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return fileSize;
    }

    /**
     * Moves the current file into cacheFiles and stops its download before creating a fresh
     * CacheFile for the URL and making it current.
     */
    private CacheFile switchCurFile(String fileUrl, long fileSize) {
        if (currentFile != null) {
            cacheFiles.add(currentFile);
            currentFile.stopDownload();
        }
        try {
            currentFile = createCacheFile(fileUrl, fileSize);
        } catch (IOException e) {
            // Returns null on failure, and currentFile keeps the old value. getOrCreateCacheFile
            // then returns null without touching the set.
            VLog.e(LOGTAG, e);
            return null;
        }
        return currentFile;
    }

    public static HttpMediaFileCacheMgr getInstance() {
        // Lazily creates the single instance under the class lock, so concurrent first calls share
        // one manager.
        synchronized (HttpMediaFileCacheMgr.class) {
            if (instance == null) {
                instance = new HttpMediaFileCacheMgr();
            }
        }
        return instance;
    }

    /**
     * Stops the current download, then deletes each file in the set by canonical path; an
     * exception on one file skips the rest, yet the set is still emptied and currentFile stays
     * assigned.
     */
    public synchronized void clearCache() {
        if (currentFile != null)
            currentFile.stopDownload();
        try {
            for (CacheFile file : this.cacheFiles) {
                FileUtils.deleteFile(file.localFile.getCanonicalPath());
            }
        } catch (Exception e) {
            VLog.e(LOGTAG, e);
        }
        this.cacheFiles.clear();
    }

    public void endCacheFile(CacheFile file) {
        if (file != null) {
            // Adds a file handed back by its user so it can be found again and cleared; null is
            // ignored.
            this.cacheFiles.add(file);
        }
    }

    /**
     * Return the cache file that is being used.
     */
    public synchronized CacheFile getCurFile() {
        return currentFile;
    }

    /**
     * Returns the recorded file for the URL if there is one, else a new one of the given size, and
     * makes it current; returns null only when creating a new file fails.
     */
    public synchronized CacheFile getOrCreateCacheFile(String remoteUrl, long fileSize) {
        VLog.v(LOGTAG, "getOrCreateCacheFile file:" + remoteUrl);

        CacheFile newCacheFile = null;

        for (CacheFile file : this.cacheFiles) {
            if (file.remoteUrl.equalsIgnoreCase(remoteUrl)) {
                VLog.v(LOGTAG, "find cached file:" + remoteUrl);
                newCacheFile = file;
                break;
            }
        }
        // 创建新文件
        if (newCacheFile == null) {
            newCacheFile = switchCurFile(remoteUrl, fileSize);
            if (newCacheFile == null)
                return null;
            this.cacheFiles.add(newCacheFile);
        }

        // Stops whatever download currentFile holds at this point before the chosen file takes its
        // place.
        if (currentFile != null)
            currentFile.stopDownload();
        currentFile = newCacheFile;

        return currentFile;
    }

    public void newThreadPool() {
        if (proxyThreadPool == null) {
            // Four core and eight maximum threads; because the queue is unbounded, extra tasks
            // wait in it once four threads are busy rather than starting more threads.
            proxyThreadPool = new ThreadPoolExecutor(4, 8, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    public void removeThreadPool() {
        if (proxyThreadPool != null) {
            // purge drops cancelled tasks, shutdown lets queued ones finish but refuses new ones,
            // and the null field lets newThreadPool build a fresh pool later.
            proxyThreadPool.purge();
            proxyThreadPool.shutdown();
            proxyThreadPool = null;
        }
    }

    public void setDevVideoFiles(List<? extends VPlayerFile> videoFiles) {
        devVideoFiles = videoFiles;
    }

    public void startDownNewFile(CacheFile cacheFile) {
        String playFileName = FileUtils.getFileName(cacheFile.remoteUrl);
        if (devVideoFiles == null)
            return;

        // For a URL ending in a.mp4 and a list [a.mp4, b.mp4], the next URL is the
        // FileUtils.getFileUrlNoName prefix, a slash and b.mp4; a match on the last entry does
        // nothing.
        for (int i = 0; i < devVideoFiles.size(); i++) {
            VPlayerFile vFile = devVideoFiles.get(i);
            if (vFile.name.equalsIgnoreCase(playFileName) && (i + 1) < devVideoFiles.size()) {
                String remoteUrl = FileUtils.getFileUrlNoName(cacheFile.remoteUrl)
                        + "/" + devVideoFiles.get(i + 1).name;

                long fileSize = fetchFileSize(remoteUrl);
                Log.v(LOGTAG, "the file size is :" + fileSize);
                // A size of 0 or -1 means the length is unknown or the probe failed, so nothing is
                // prefetched; a download already running on the current file also blocks it.
                if (fileSize > 0) {
                    if (currentFile == null || (!currentFile.isDownloading)) {
                        CacheFile nextFile = getOrCreateCacheFile(remoteUrl, fileSize);
                        if (nextFile != null && !nextFile.isDownloading) {
                            nextFile.startDownloadByRang(0);
                        }
                    }
                }
                // Only the first usable match is handled.
                break;
            }
        }
    }

    private CacheFile createCacheFile(String fileUrl, long fileSize) throws IOException {
        // Each cache file gets a back reference to this manager.
        return new CacheFile(cachePath, fileUrl, fileSize, this);
    }

    public interface DownPlayCallback {
        public void downEnded();

        public void readEnded();

        public void onError();
    }
}
