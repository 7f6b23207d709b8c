/*
 * Downloads one 1-based block of a file with an HTTP Range request and writes it in place into the
 * shared target file, resuming after the bytes already counted in downLength. Each chunk read is
 * reported to the owning ParallelDownloader, both as the block's new length in its map and as an
 * addition to its running total. The downloader's polling loop reads isFinish and the public flags
 * isStopped, isErred and isAlreadyRunOut to decide whether to restart, stop or finish.
 * stopDownload only raises a request flag, which run checks before connecting, before opening the
 * file and between chunks.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class ParallelDownloadThread extends Thread{

    private URL                     url;
    private File                    targetFile;
    private long                    blockSize;
    private ParallelDownloader      downloader;
    /** 从网络上分离出的数据块索引 */
    private int                     blockIndex     = -1;
    /** 设置已经下载完成 */
    private volatile boolean        downloadComplete      = false;
    /** 已经下载的内容大小 */
    private long                    downLength;
    /** 下载文件的总长度 */
    private long                    fileSize;
    /**
     * 下载线程停止标志
     */
    public volatile boolean isStopped = false;
    public volatile boolean isErred = false;
    private boolean stopRequested          = false;
    public boolean isAlreadyRunOut         = false;

    /**
     * downLength is the count already on disk for this block, so a restarted thread continues from
     * there rather than from the block start.
     */
    public ParallelDownloadThread(ParallelDownloader downloader,URL url,File targetFile,long blockSize,long downLength,int blockIndex,long fileSize){
        this.url = url;
        this.targetFile = targetFile;
        this.blockSize = blockSize;
        this.downloader = downloader;
        this.blockIndex = blockIndex;
        this.downLength = downLength;
        this.fileSize = fileSize;
    }

    public long getDownLength() {
        return downLength;
    }

    public boolean isFinish() {
        // Done either when the read loop ended normally or when the bytes counted reach this
        // block's real length.
        return downloadComplete||downLength>=blockLength(blockSize, fileSize, blockIndex);
    }

    /**
     * Length of block blockIndex, counted from 1; the last block is shorter when the file does not
     * split evenly.
     */
    static long blockLength(long blockSize, long fileSize, int blockIndex) {
        // Example: fileSize 1000 split into blocks of 334 gives block 3 a length of min(334,
        // 1000-668) = 332.
        return Math.min(blockSize, fileSize-(blockIndex-1)*blockSize);
    }

    @Override
    public void run() {
        // A block that is already complete does no work, and then none of the flags are set.
        if(downLength < blockLength(blockSize, fileSize, blockIndex)){
            RandomAccessFile randOut=null;
            InputStream inStream=null;
            HttpURLConnection conn=null;
            long startPos = 0,endPos = 0;
            try {
                if(stopRequested){
                    isStopped = true;
                    return;
                }
                conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(ParallelDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT);
                conn.setReadTimeout(ParallelDownloader.DEFAULT_HTTP_READ_TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept","*/*");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                // With blockSize 334 and 10 bytes already written, block 2 asks from 334+10 = 344.
                startPos = (blockIndex-1)*blockSize+downLength/*Total length that written to the file*/;
                endPos = blockIndex*blockSize-1;
                // The last block's computed end can pass the file end, for example 3*334-1 = 1001
                // for a 1000-byte file, so it is clamped to 999.
                if(endPos >= fileSize) {endPos = fileSize-1;}
                conn.setRequestProperty("Range", "bytes="+ startPos + "-"+ endPos);
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; " +
                                        "Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; " +
                                        ".NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // A server that ignores Range answers 200 with the whole file, which fits only a
                // block that is the whole file.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_PARTIAL
                        && !(code == HttpURLConnection.HTTP_OK && startPos == 0 && endPos == fileSize - 1)) {
                    throw new IOException("Unexpected response code " + code);
                }
                inStream = conn.getInputStream();

                byte[] buffer=new byte[1024];
                int readLen = 0;
                VLog.v(ParallelDownloadThread.class.getSimpleName(), "Thread "+ blockIndex + " start download from position "+ startPos +",end:" + endPos);
                if (stopRequested) {
                    isStopped = true;
                    return;
                }
                // The file is opened and sought per thread, so blocks write to their own regions
                // without sharing a file pointer; it was already sized by the downloader.
                randOut = new RandomAccessFile(targetFile,"rw");
                randOut.seek(startPos);
                // The stop flag is checked before each read, so a stop takes effect at most one
                // 1024-byte chunk late, or when the read times out or is interrupted.
                while(!stopRequested && (readLen=inStream.read(buffer,0,1024))!=-1){
                    randOut.write(buffer, 0, readLen);
                    downLength += readLen;// write total length to the file currently.
                    // The block's map entry holds the cumulative count, while the total receives
                    // only this chunk's delta.
                    downloader.updateBlockData(blockIndex, downLength);
                    downloader.addDownloadedSize(readLen);
                }

                /** 检查线程是否被stop */
                if (stopRequested) {
                    isStopped = true;
                }else{
                    // An end of stream that came before the range was filled still counts as
                    // complete here.
                    downloadComplete=true;
                }
            } catch (Exception e) {
                // An exception caused by a requested stop is reported as a stop, not as an error
                // to be retried.
                if (stopRequested) {
                    isStopped = true;
                }else{
                    isErred = true;
                }
                // Marks this thread's own count as invalid; a retry restarts from the downloader's
                // map entry, not from this value.
                downLength = -1;
                VLog.e(ParallelDownloadThread.class.getSimpleName(), e);
            } finally {
                if(conn!=null)
                    conn.disconnect();
                IoUtils.closeSilently(inStream);
                IoUtils.closeSilently(randOut);
                VThreadUtil.sleep(100);
                // Set last, after the streams are closed, so the downloader's wait loop can tell
                // the file handle has been released.
                isAlreadyRunOut = true;
            }
        }
    }
    public void stopDownload() {
        stopRequested = true;
        // If run has already ended without finishing, no later step would set isStopped, so it is
        // set here for the polling loop to see.
        if (isAlreadyRunOut && !isFinish()) {
            this.isStopped = true;
        }
        // The interrupt can break a blocking read or the sleep in the finally block sooner.
        this.interrupt();
    }
}
