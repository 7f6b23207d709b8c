/*
 * Mirrors a remote HTTP resource into a local file named by the URL's hash and streams that file
 * to a socket as byte ranges arrive. Downloaded ranges are kept as Segments, sorted by start. A
 * read calls startReadData, which, when the position isn't covered, queues a task that stops the
 * current transfer and calls startDownloadByRang. That method picks a gap through obtainSegment
 * and issues an HTTP Range request, and downloadSegment fills the file, merges segments and chains
 * to the next gap. Meanwhile the reader polls isDataReady under segmentLock and copies 20 KB
 * blocks. isDownloading and isInterrupted coordinate stopping, and fileMonitor wakes readers
 * waiting for the file to exist.
 */
package com.bririrex.app.sdk.player.proxy;

import android.util.Log;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.MD5Utils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 缓存文件结构
 */
public class CacheFile {

    /**
     * Bytes from start up to written are on disk, and end is the limit the download aims for. For
     * example, start 1000, written 3000, end 5000 means 2000 bytes are cached and 2000 more are
     * expected.
     */
    class Segment implements Comparable<Segment> {
        long start = 0;
        long written = 0;
        long end = 0;

        @Override
        public int compareTo(Segment another) {
            // Orders by start only, so Collections.sort in mergeSegments puts the segments in
            // ascending file order; equal starts compare as 0.
            if (another.start > start) {
                return -1;
            } else if (another.start < start) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 资源完整性标识
     */
    public boolean isAllDowned = false;
    /**
     * 当前已缓存数据列表
     */
    protected List<Segment> segments = new LinkedList<Segment>();
    /**
     * Set by stopDownload and checked by downloadSegment between reads; downloadSegment clears it
     * each time a transfer begins.
     */
    public boolean isInterrupted = false;
    public boolean isDownloading = false;
    public long fileSize = 0;
    private HttpMediaFileCacheMgr cacheMgr = null;
    /**
     * Lets startReadData block until downloadSegment has created and sized the local file.
     */
    private Object fileMonitor = new Object();
    /**
     * Guards the segments list and each Segment's written and end fields, which the download
     * thread and reader threads share.
     */
    private final Object segmentLock = new Object();
    /**
     * Held for a whole transfer, chained next-gap transfers included, so at most one HTTP download
     * writes this file at a time.
     */
    private Object downloadLock = new Object();
    public File localFile;
    public String remoteUrl;
    private boolean preDownloading = false;

    public CacheFile(String localPath, final String remote, long fileSize,
            HttpMediaFileCacheMgr cacheMgr) throws IOException {
        // The file name is the MD5 hash of the remote URL, so the same URL in the same directory
        // always maps to the same file.
        this.localFile = new File(localPath, MD5Utils.md5hash(remote));
        this.fileSize = fileSize;
        this.remoteUrl = remote;
        this.cacheMgr = cacheMgr;
        VLog.v("CacheFile",
                "created new cache file:" + this.localFile.getCanonicalPath() + ",size:"
                        + this.fileSize);
    }

    /**
     * Complete only once merging has left one segment covering 0 to fileSize.
     */
    private boolean isFullyDownloaded() {
        // mergeSegments sets each end to written, so end == fileSize here means every byte from 0
        // has actually been written.
        return segments.size() == 1
                && segments.get(0).start == 0
                && segments.get(0).end == fileSize;
    }

    /**
     * Identity rests on localFile alone, so two instances for the same URL and directory are equal
     * whatever their download state.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CacheFile other = (CacheFile) obj;
        if (localFile == null) {
            if (other.localFile != null)
                return false;
        } else if (!localFile.equals(other.localFile))
            return false;
        return true;
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((localFile == null) ? 0 : localFile.hashCode());
        return result;
    }

    /**
     * 按位置下载一段数据
     */
    public void startDownloadByRang(long startPos) {
        synchronized (downloadLock) {
            if (isAllDowned && isDownloading) {
                Log.d("CacheFile", "all down or is downing.");
                return;
            }
            Segment segment;
            synchronized (segmentLock) {
                // obtainSegment may insert into segments, so it runs under segmentLock.
                segment = obtainSegment(startPos);
            }
            if (segment == null) {
                VLog.d("CacheFile", "nothing need to be downed in file:"
                        + remoteUrl);
                return;
            }
            long start = segment.start;
            long end = segment.end;
            Log.d("CacheFile", "start download,startPos:" + start + "/endpos:" + end + "/"
                    + fileSize + "---request pos:" + startPos);
            // A negative start sends no request.
            if (start < 0) {
                return;
            }
            isDownloading = true;
            HttpURLConnection connection = null;
            try {
                final URL url = new URL(remoteUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10 * 1024);
                connection.setReadTimeout(10 * 1024);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Referer", url.toString());
                connection.setRequestProperty("Charset", "UTF-8");
                // HTTP ranges include their last byte, hence end - 1: a segment from 1000 to 5000
                // asks for bytes=1000-4999, which is 4000 bytes.
                connection.setRequestProperty("Range",
                        "bytes=" + start + "-" + (end - 1));
                connection.setRequestProperty("Connection", "keep-alive");
                Log.d("CacheFile", "download http input stream.");
                // Blocks until the stream ends or a stop is requested. This may chain further gaps
                // on the same thread, re-entering downloadLock, which is allowed because
                // synchronized locks are reentrant.
                downloadSegment(connection.getInputStream(), segment);
            } catch (Exception e) {
                VLog.e("CacheFile", e);
            } finally {
                // Cleared only after downloadSegment returns, which includes any chained next-gap
                // transfers.
                isDownloading = false;
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * 读取某个位置的数据（如需要自动下载缓存）。
     */
    public void startReadData(Socket socket, final long pos) {
        boolean downloaded;
        synchronized (segmentLock) {
            downloaded = isPositionDownloaded(pos);
        }
        // If the position is not covered, a pooled task halts the running transfer and restarts it
        // at pos, so the download follows the player's seek.
        if (!downloaded) {
            Log.d("CacheFile", "start Read ,need down data ,pos:" + pos);
            HttpMediaFileCacheMgr.getInstance().proxyThreadPool
                    .execute(new Runnable() {

                        @Override
                        public void run() {
                            stopDownload();
                            startDownloadByRang(pos);
                        }
                    });
        }
        Log.d("CacheFile", "start Read Data,pos:" + pos);
        OutputStream out = null;
        RandomAccessFile raf = null;
        long readSize = 0;
        try {
            // downloadSegment creates the file and calls notifyAll. If 15 s pass and the file
            // still doesn't exist, opening it with "r" throws FileNotFoundException, which the
            // IOException handler below catches.
            if (!localFile.exists()) {
                // 未能建立文件,等待15S
                synchronized (fileMonitor) {
                    try {
                        fileMonitor.wait(15 * 1000);
                    } catch (InterruptedException e) {
                    }
                }
            }
            raf = new RandomAccessFile(localFile, "r");
            raf.seek(pos);
            out = socket.getOutputStream();
            byte[] buf = new byte[20 * 1024];
            int reSndTime = 0;
            // Each pass sends one block of up to 20 KB. An unready block sleeps 20 ms and retries,
            // giving up after 500 straight misses (about 10 s) or when the socket closes. The
            // counter resets after each block that is sent.
            while (true) {
                boolean ready;
                synchronized (segmentLock) {
                    ready = isDataReady(pos + readSize, buf.length);
                }
                if (!ready) {
                    Log.v("CacheFile", "data is not ready");
                    VThreadUtil.sleep(20);
                    if (++reSndTime < 500 && !socket.isClosed()) {
                        continue;
                    }
                    Log.v("CacheFile", "data check time out or socket is closed.: " + reSndTime);
                    break;
                }
                reSndTime = 0;
                // raf and readSize both start at pos, so they advance together; near the end of
                // the file the read may return fewer than buf.length bytes.
                int readCount = raf.read(buf, 0, buf.length);
                if (-1 == readCount) {
                    Log.v("CacheFile", "read data from file error -1.");
                    break;
                }
                readSize += readCount;
                Log.v("CacheFile", "rsp player size:" + readSize
                        + ",file point:" + raf.getFilePointer());
                out.write(buf, 0, readCount);
                // Flushes whenever readSize is a multiple of 40 KB: with full 20 KB blocks, that
                // is after every second block.
                if (readSize % (20 * 1024 * 2) == 0) {
                    out.flush();
                }
                // When no download is running and fewer than 10 MB remain after the read pointer,
                // the file is handed to cacheMgr.startDownNewFile once. preDownloading stops
                // repeats until this read session ends.
                if (!isDownloading && !preDownloading && fileSize
                        - raf.getFilePointer() < (10 * 1024 * 1024)) {
                    // 预下载
                    preDownloading = true;
                    HttpMediaFileCacheMgr.getInstance().proxyThreadPool
                            .execute(new Runnable() {

                                @Override
                                public void run() {
                                    Log.v("", "pre download ....");
                                    cacheMgr.startDownNewFile(CacheFile.this);
                                }
                            });
                }
            }
        } catch (IOException e) {
            VLog.e("CacheFile", e);
        } finally {
            IoUtils.closeSilently(out);
            IoUtils.closeRandomAccessFile(raf);
            // Reset so the next read session can trigger the prefetch again.
            preDownloading = false;
            Log.d("CacheFile", "end Read Data,pos:" + pos);
        }
    }

    /**
     * 阻塞式停止下载
     */
    public synchronized void stopDownload() {
        // Returns even if the transfer is still running. It locks on this, not downloadLock, so it
        // does not block behind the running transfer.
        VLog.v("", "download stopped start.");
        isInterrupted = true;
        int waitTime = 5120;
        // The loop runs while waitTime is positive, from 5120 down to 120 in steps of 500: 11
        // rounds, about 5.5 s. The flag is set again each round because a transfer that starts
        // during the wait clears it in downloadSegment.
        while (isDownloading && waitTime > 0) {
            isInterrupted = true;
            waitTime -= 500;
            VThreadUtil.sleep(500);
        }
        VLog.v("", "download stopped end.");
    }

    /**
     * 获取位置所处的区段，不存在则新生成一个
     */
    private Segment obtainSegment(long startPos) {
        // Finds the first uncovered range at or after startPos. With fileSize 100 and segments
        // [0,40) and [60,100), a call with 50 inserts [50,60) before the second segment. A call
        // with 10 falls inside [0,40) and recurses from 40, which yields [40,60). A call with 70
        // falls inside a segment ending at fileSize, so it returns null.
        for (int i = 0; i < segments.size(); i++) {
            Segment current = segments.get(i);
            // 位置在该片段之前
            if (startPos < current.start) {
                Segment segment = new Segment();
                segment.start = startPos;
                segment.written = startPos;
                segment.end = current.start;
                segments.add(i, segment);
                return segment;
            } else if (startPos < current.end) {
                if (current.end == fileSize) {
                    return null;
                }
                return obtainSegment(current.end);
            }
        }
        if (segments.size() <= 0) {
            Segment segment = new Segment();
            segment.start = startPos;
            segment.written = startPos;
            segment.end = fileSize;
            segments.add(segment);
            return segment;
        } else if (startPos < fileSize) {
            Segment segment = new Segment();
            segment.start = startPos;
            segment.written = startPos;
            segment.end = fileSize;
            segments.add(segment);
            return segment;
        }
        return null;

    }

    /**
     * 合并相连段
     */
    private void mergeSegments() {
        // Trimming each end to written drops the unwritten tail of an interrupted segment and
        // leaves it as a gap for obtainSegment. Touching neighbours are joined: [0,40) written to
        // 40 and [40,100) written to 70 become [0,70).
        Collections.sort(segments);
        List<Segment> newSegments = new ArrayList<Segment>();
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            segment.end = segment.written;
            if (i == 0) {
                newSegments.add(segment);
            } else {
                Segment lastSegment = newSegments
                        .get(newSegments.size() - 1);
                if (lastSegment.end == segment.start) {
                    lastSegment.end = segment.end;
                    lastSegment.written = segment.end;
                } else {
                    newSegments.add(segment);
                }
            }
        }
        // If the list is empty, the old list object is kept.
        if (newSegments.size() > 0) {
            segments = newSegments;
        }
        isAllDowned = isFullyDownloaded();
    }

    /**
     * 判断文件指定位置内容是否下载完成
     */
    private boolean isPositionDownloaded(long pos) {
        logSegments(segments);
        // A position only counts as downloaded when its segment runs all the way to fileSize. With
        // fileSize 100 and only [0,40) cached, position 10 returns false, so startReadData still
        // triggers a download, and obtainSegment then begins it at 40.
        for (Segment segment : segments) {
            if (pos >= segment.start) {
                boolean result = pos < segment.written
                        && segment.written == fileSize;
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    private void logSegments(List<Segment> segments) {
        Log.v("CacheFile", "-------------------------");
        int index = 0;
        for (Segment segment : segments) {
            Log.v("CacheFile", (index++) + "----" + segment.start + "/"
                    + segment.written + "/" + segment.end);
        }
        Log.v("CacheFile", "-------------------------");
    }

    private void downloadSegment(InputStream is, Segment segment) {
        isInterrupted = false;
        byte[] buffer = new byte[1024 * 1024];
        int readCount;
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(localFile, "rw");
            // Sizing the file to fileSize up front makes seeks to any segment start valid and lets
            // readers open it; the notifyAll that follows wakes them.
            accessFile.setLength(fileSize);
            synchronized (fileMonitor) {
                fileMonitor.notifyAll();
            }
            accessFile.seek(segment.start);
            Log.v("CacheFile", "down seekPos:" + segment.start);
            while (!isInterrupted) {
                readCount = is.read(buffer, 0, buffer.length);
                // The flag is checked again after the blocking read, so a stop requested during
                // that read discards the chunk without counting it.
                if (-1 == readCount || isInterrupted) {
                    break;
                }
                accessFile.write(buffer, 0, readCount);
                // written only advances after the write call returns, so isDataReady never reports
                // a byte ready before it has been written to the file.
                synchronized (segmentLock) {
                    segment.written += readCount;
                }
                Log.v("CacheFile", "write pos:" + segment.written
                        + ",file point:" + accessFile.getFilePointer());
            }
        } catch (IOException e) {
            VLog.e("CacheFile", e);
        } finally {
            Log.v("CacheFile", "download end seekPos.");
            synchronized (segmentLock) {
                // Clamps written in case the server sends more bytes than fileSize.
                if (segment.written > fileSize) {
                    segment.written = fileSize;
                }
                segment.end = segment.written;
                mergeSegments();
            }
            IoUtils.closeRandomAccessFile(accessFile);
            IoUtils.closeSilently(is);
            // An IOException also ends up here with the flag unset, so the next request resumes at
            // the last written byte. A stop or a complete file instead reports to
            // cacheMgr.endCacheFile.
            if (!isInterrupted && !isAllDowned) {
                Log.v("CacheFile", "start to download next split.");
                startDownloadByRang(segment.end);
            } else {
                cacheMgr.endCacheFile(this);
                Log.v("CacheFile", "end download.");
            }
        }
    }

    /**
     * True when the block is inside one segment's written bytes, or that segment reaches end of
     * file. It is also true when a finished segment is followed directly by one that covers the
     * block. With fileSize 100000 and length 20480, segments [0,30000) and [30000,100000) written
     * to 50000, start 20000 ends at 40480. That passes the first segment's end, but the next
     * segment starts at 30000 and covers it.
     */
    private boolean isDataReady(long startPos, int length) {
        logSegments(segments);
        int index = 0;
        for (Segment segment : segments) {
            if (startPos >= segment.start) {
                boolean result = startPos < segment.written;
                long end = startPos + length;
                if (result) {
                    if (end <= segment.written
                            || segment.written == fileSize) {
                        Log.v("CacheFile", "true split:" + segment.start
                                + "/" + segment.written + "-----startPos:"
                                + startPos + ",end:" + end);
                        return true;
                    } else if (segment.written == segment.end
                            && index < (segments.size() - 1)) {
                        if (segments.get(index + 1).start == segment.end) {
                            if (end <= segments.get(index + 1).written
                                    || segments.get(index + 1).written == fileSize) {
                                Log.v("CacheFile", "true split:"
                                        + segment.start + "/"
                                        + segment.written + "-----startPos:"
                                        + startPos + ",end:" + end);
                                return true;
                            }
                        }
                    }
                }
            }
            index++;
        }
        // Past end of file counts as ready, so the reader's next raf.read returns -1 and its loop
        // ends.
        if (startPos >= fileSize) {
            Log.v("CacheFile", "file read end,startPos:" + startPos
                    + ",filesize:" + fileSize);
            return true;
        }
        Log.v("CacheFile", "false :-----startPos:" + startPos + ",end:"
                + (startPos + length));
        return false;
    }
}
