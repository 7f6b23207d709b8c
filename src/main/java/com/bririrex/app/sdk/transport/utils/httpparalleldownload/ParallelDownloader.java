/*
 * Coordinates a multi-threaded HTTP download. The constructor probes the URL with a GET to learn
 * its length, splits it into threadCount blocks of equal size, and adds any saved per-block
 * progress to the running total. startDownload then sizes the target file, starts one
 * ParallelDownloadThread for each unfinished block and polls them until all finish, one stops, or
 * the shared restart budget runs out, reporting progress and the outcome through the listener.
 * blockData, keyed by 1-based block id, is updated by the threads through synchronized methods;
 * getBlockIdsAndSizes exports it as two strings, and the string constructor reads them back to
 * resume.
 */
package com.bririrex.app.sdk.transport.utils.httpparalleldownload;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bririrex.app.sdk.transport.ErrCode;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParallelDownloader {
    private String                         fileUrl;
    /**block 间隔标记 */
    public static final String             BLOCK_SPLIT_FLAG = ",";
    public static final int                DEFAULT_HTTP_CONNECT_TIMEOUT = 60000;
    public static final int                DEFAULT_HTTP_READ_TIMEOUT = 60000;
    /** 下载后的目标文件 */
    private File                           targetFile;
    /** 每一个块的大小 */
    private long                           blockSize;
    /** 文件是否下载完成 */
    public boolean                         isDownFinish;
    /** 已将下载的文件大小 */
    private long                           downloadedSize = 0;
    /** 原始文件大小 */
    private long                           fileSize       = 0;
    /** 用于保存每一个分割块的下载状态 */
    private ParallelDownloadThread[]       threads;
    /**
     * One budget shared by all blocks: after 20 restarts in total, no failed block is retried.
     */
    private int restartCount;
    /** 每一个分割块已下载的下载量，他与threads 是一一对应的 */
    public Map<Integer, Long>                blockData;
    /** 分割文件，指定文件，分割每一块的大小，已经下载的块id和size重新开始下载 */
    public ParallelDownloader(String url, File target, int threadCount) throws DownloadException {
        this(url,(String)null,(String)null,target, threadCount);
    }
    /**
     * ids and sizes are the two comma-joined strings produced by getBlockIdsAndSizes; if either is
     * empty the download starts fresh.
     */
    public ParallelDownloader(String url, String ids, String sizes, File target, int threadCount) throws DownloadException {
        this(url, parseBlockData(ids, sizes), target, threadCount);
    }
    /**
     * 分割文件
     *
     * @param url
     *            下载路径
     * @param targetfile
     *            目标文件
     * @param threadCount
     *            设置分割块的数量
     * @throws DownloadException  
     */
    public ParallelDownloader(String url, Map<Integer, Long> blockData, File targetfile, int threadCount) throws DownloadException {
        FileUtils.createIfNoExists(targetfile.getParent());
        HttpURLConnection conn = null;
        InputStream inStream = null;
        try {
            this.fileUrl = url;
            URL _url = new URL(this.fileUrl);
            this.targetFile = targetfile;
            // Only the array is allocated here; the threads are created in startDownload.
            this.threads = new ParallelDownloadThread[threadCount];
            conn = (HttpURLConnection) _url.openConnection();
            conn.setConnectTimeout(DEFAULT_HTTP_CONNECT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_HTTP_READ_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept","*/*");
            conn.setRequestProperty("Referer", fileUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            printResponseHeader(conn);
            // Anything other than 200 is rejected, so a server that answers the probe with a
            // partial or redirect code cannot be used.
            int responseCode = conn.getResponseCode();
            inStream = conn.getInputStream();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the length is unknown, which the next check
                // turns into DOWN_SIZE_NULL.
                this.fileSize = conn.getContentLength();// 根据响应获取文件大小
                logMessage("orignfileSize: " + fileSize);
                if (this.fileSize <= 0)
                    throw new DownloadException(ErrCode.DOWN_SIZE_NULL);// 抛出无法获知文件大小 异常
                this.blockData = blockData;
                // Rounds up so the blocks cover the whole file, for example 1000 bytes and 3
                // threads give 333+1 = 334.
                this.blockSize = (int) (fileSize % threads.length == 0 ? fileSize / threads.length : fileSize / threads.length + 1);// 计算每条线程下载的数据长度
                if(blockData!=null){
                    /** 以批次保存下载过的文件大小 */
                    if(blockData.size() == threads.length){
                        for (int i = 0; i < threads.length; i++) {
                            downloadedSize += blockData.get(i+1);/**将之前分段下载过的文件大小之和 保存起来*/
                        }
                        VLog.v(ParallelDownloader.class.getSimpleName(), "has downlod size:"+downloadedSize);
                    }
                }
            } else {
                logMessage("responseCode: " + responseCode);
                throw new DownloadException(ErrCode.DOWN_SERVER_NO_RSP);// 抛出服务器返回值异常 异常
            }
        } catch (DownloadException error) {
            throw error;
        } catch (Exception e) {
            // Any other failure, such as a bad URL or an I/O error, is wrapped with code -1.
            throw new DownloadException(-1,e);
        } finally {
            if (conn != null) {
                conn.disconnect();
                IoUtils.closeSilently(inStream);
            }
        }
    }

    /**
     * 获取已经下载的数据块ids和数据块大小 id[,id]{0]<br>
     * id[,id]{1][<br>
     * id[,id]{n]<br>
     *
     */
    public String[] getBlockIdsAndSizes() {
        // Both strings are built in one pass over the same key order, so the nth id and the nth
        // size belong together, for example "1,2,3" and "334,0,12".
        String[] result = new String[] { "", "" };
        boolean forIds = true;
        for (Integer key : blockData.keySet()) {
            if (forIds) {
                result[0] = result[0] + key;
                result[1] = result[1] + String.valueOf(blockData.get(key));
                forIds = false;
            } else {
                result[0] = result[0] + BLOCK_SPLIT_FLAG + key;
                result[1] = result[1] + BLOCK_SPLIT_FLAG
                        + String.valueOf(blockData.get(key));
            }
        }
        return result;
    }

    /**
     * 获取文件大小
     */
    public long getFileSize() {
        return fileSize;
    }

    public int getThreadNum() {
        return threads.length;
    }

    /**
     * 累计已下载大小
     */
    protected synchronized void addDownloadedSize(int size) {
        downloadedSize += size;
    }
    /**
     * 更新已经下载数据块的大小
     */
    protected synchronized void updateBlockData(int blockId, long finishSize) {
        blockData.put(blockId, finishSize);
    }
    /**
     * 
     * @throws IOException
     */
    @SuppressLint("UseSparseArrays")
    public long startDownload(DownloadProgressListener listener) throws IOException {
        VLog.v(ParallelDownloader.class.getSimpleName(), "Start to parallel download file: " + fileUrl);
        URL url = new URL(fileUrl);
        // With no resume data the target is deleted and every block starts at 0.
        if (this.blockData == null) {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            this.blockData = new HashMap<Integer, Long>();
            for (int i = 0; i < threads.length; i++) {
                this.blockData.put(i + 1, 0L);// 初始化每条线程已经下载的数据长度为0
            }
        } else {
            // Saved progress for a different block count cannot be mapped onto the current blocks,
            // so all blocks restart at 0.
            if (this.blockData.size() != threads.length) {// 判断已经下载的块数和设置的块数是否一致,不一致重新下载
                this.blockData.clear();
                for (int i = 0; i < threads.length; i++) {
                    this.blockData.put(i + 1, 0L);// 初始化每条线程已经下载的数据长度为0
                }
            }
        }
        RandomAccessFile file = null;
        try {
            // The file is set to its full length up front so each thread can seek to its own
            // offset.
            file = new RandomAccessFile(targetFile, "rw");
            if (fileSize > 0)
                file.setLength(fileSize);
        } finally {
            IoUtils.closeSilently(file);
        }

        if (listener != null)
            listener.onStart(fileSize);
        int downloadSize = 0;
        for (int i = 0; i < threads.length; i++) {
            int blockId = i + 1;
            // A block starts only if it is short of its real length and the total is still short
            // of the file size; otherwise its slot stays null and counts as done.
            if ((blockData.get(blockId) < ParallelDownloadThread.blockLength(blockSize, fileSize, blockId))&&(downloadedSize < fileSize)) {// 大于已经下载的字节数，没有下载完成
                threads[i] = new ParallelDownloadThread(this, url, targetFile, blockSize, blockData.get(blockId), blockId, fileSize);// 初始化一条线程
                threads[i].setPriority(5);
                threads[i].setName("download_thread_"+i);
                threads[i].start();// 异步调用start()方法来执行下载待线程
            } else {
                threads[i] = null;
            }
        }
        // Gives the threads a head start before the first poll.
        VThreadUtil.sleep(1000);
        boolean allFinished = false,downloadStoped = false, downloadErred=false;
        int lastProgress = -1;
        while (!allFinished) {
            allFinished = true;
            downloadStoped = false;
            boolean restarted = false;
            for (int i = 0; i < threads.length; i++) {
                // Null, finished and stopped threads all count as settled; a stopped one makes the
                // run end as stopped instead of finished.
                if ((threads[i] == null) || threads[i].isFinish() || threads[i].isStopped) {
                    if (threads[i] != null && threads[i].isStopped) {
                        downloadStoped = true;
                    }
                    continue;
                }
                allFinished = false;// 如果发现线程未执行完毕，则设置标志为false
                // A failed block is replaced by a new thread that resumes from the length last
                // saved in blockData.
                if (threads[i].isErred) {
                    logMessage("thread i"+i+"iserror");
                    // 如果下载失败,再重新下载
                    if( restartCount < 20){
                        logMessage("thread i"+i+"restart");
                        int blockId = i + 1;
                        threads[i] = new ParallelDownloadThread(this, url, targetFile, blockSize,blockData.get(blockId), blockId, fileSize);
                        threads[i].setPriority(5);
                        threads[i].start();
                        restartCount++;
                        restarted = true;
                        continue;
                    }
                }
            }
            // Runs once when the budget is spent and work remains; the stopped threads then end
            // the loop and the result is reported as an error.
            if(allFinished == false&& restartCount>=20 && !downloadErred){
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i]!=null) {
                        threads[i].stopDownload();
                    }
                }
                downloadErred =true;
            }
            // 通知目前已经下载完成的数据长度
            if (listener != null) {
                // Progress is a whole percentage, so for a 1000-byte file 345 bytes gives 34; the
                // listener is called only when this number changes.
                downloadSize = (int) (fileSize<=0?0:downloadedSize*100/fileSize);
                if (downloadSize != lastProgress) {
                    listener.onDownloadSize(downloadedSize);
                    lastProgress = downloadSize;
                }
            }
            // A listener that asks to interrupt stops every unfinished thread and leaves the loop
            // at once.
            if (listener!=null&&listener.isInterrupt()) {
                stopDownload();
                downloadStoped = true;
                break;
            }
            // 有线程重新启动时等待更久
            VThreadUtil.sleep(restarted?1000:100);
        }
        // After any stop, waits until every started thread has passed its finally block and
        // released the target file.
        while(downloadStoped){
            boolean breakFlag = true;
            for (ParallelDownloadThread tmp : threads) {
                if(tmp!=null && !tmp.isAlreadyRunOut){
                    breakFlag = false;
                    VThreadUtil.sleep(50);
                    break;
                }
            }
            if(breakFlag)
                break;
        }
        // notifyResult reports an error first, then a stop, then success.
        notifyResult(downloadStoped, allFinished,downloadErred,listener);
        VLog.v(ParallelDownloader.class.getSimpleName(), "End to parallel download file:"+fileUrl+",download isStopped:"+downloadStoped+",is err:"+downloadErred);
        // The running total, which can be below fileSize when the download was stopped or failed.
        return downloadedSize;
    }

    public void stopDownload() {
        for (int i = 0; i < threads.length; i++) {
            // Threads that are missing or already finished are left alone.
            if ((threads[i] == null) || threads[i].isFinish()) {
                continue;
            }
            threads[i].stopDownload();
        }
    }

    /**
     * 获得下载内容头部信息
     * @param urlConnection
     * @return
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection urlConnection) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        // HttpURLConnection returns null past the last header; index 0 is usually the status line,
        // whose key is null.
        for (int i = 0;; i++) {
            String mine = urlConnection.getHeaderField(i);
            if (mine == null)
                break;
            header.put(urlConnection.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    public static void printResponseHeader(HttpURLConnection urlConnection) {
        Map<String, String> header = getHttpResponseHeader(urlConnection);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // Entries with a null key, such as the status line, are logged without a prefix.
            String key = entry.getKey()!=null?entry.getKey()+ ":":"";
            logMessage(key + entry.getValue());
        }
    }

    private static void logMessage(String message) {
        VLog.v(ParallelDownloader.class.getSimpleName(),message);
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, Long> parseBlockData(String ids,
            String sizes) {
        Map<Integer, Long> data = null;
        if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(sizes)) {
            VLog.v(ParallelDownloader.class.getSimpleName(), "download info:"+ids+","+sizes);
            data = new HashMap<Integer, Long>();
            String[] sId = ids.split(BLOCK_SPLIT_FLAG);
            String[] sSize = sizes.split(BLOCK_SPLIT_FLAG);
            // The loop follows the count of sizes, so an id with no matching size is ignored.
            for (int i = 0; i < sSize.length; i++) {
                data.put(Integer.valueOf(sId[i]), Long.valueOf(sSize[i]));
            }
        }
        return data;
    }

    private void notifyResult(boolean isStop, boolean success,boolean isErr,  DownloadProgressListener listener) {
        // At most one callback is made; isDownFinish is set only when no error or stop was seen
        // and every block finished.
        if(isErr){
            if(listener!=null)
                listener.onDownError(new TransportException(ErrCode.DOWN_SERVER_NO_RSP));
        }
        else if(isStop){
            if(listener!=null)
                listener.onStopped(FileUtils.getFileName(fileUrl));
        }else if(success){
            isDownFinish = true;
            if(listener!=null)
                listener.onFinish(FileUtils.getFileName(fileUrl));
        }
    }
}
