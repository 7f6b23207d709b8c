/*
 * Downloads one URL into a local file in byte-range blocks so that a local proxy can ask whether a
 * requested range is already on disk. Only the most recent instance is kept: getInstance stops the
 * previous one first. Each block task runs on the thread pool and sends its own Range GET from its
 * start offset. It writes into the file at filePath and stops when its data reaches another
 * block's start, or when the combined written total passes three times the file size.
 * isExistLocalFileDate and isFileCacheFinish read the shared sorted block list, and stopAction
 * halts every block and moves the finished or partial temp file into the cache directory,
 * reporting through the ProxyDownListener.
 */
package com.bririrex.app.sdk.player.proxy;

import android.text.TextUtils;
import android.util.Log;

import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.video.VideoLib;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FileBlockDownloadLoader {
    /**
     * Set by a block task once it has renamed the finished temp file into the cache directory, so
     * that stopAction deletes only the leftover temp file instead of moving it again.
     */
    private boolean fileSaved;
    private boolean loading = false;
    // 缓存地址
    private String url, filePath;
    /**
     * Directory that receives the saved file, named with the md5 of the url; the main task sets it
     * when its response arrives, and stopAction fills it in if it is still null.
     */
    private File cacheDir;
    // 文件缓存大小
    private long fileSize = -1;
    private HttpServer.HttpServerCallBack callBack;
    /**
     * A cached pool, so each block task added gets a thread at once instead of waiting in a queue.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Every block ever started, kept sorted by start in addBlockTask and isFileCacheFinish; it is
     * read and changed under this object's lock, except for the written and start fields that the
     * tasks themselves update.
     */
    private ArrayList<ThreadDownloadBlockState> mThreadDownloadBlockStates = new ArrayList<ThreadDownloadBlockState>();
    private HttpServer.ProxyDownListener proxyListener;
    private static FileBlockDownloadLoader sInstance;
    /**
     * Response header text built by the main task: a status line, one line per header carrying its
     * first value, then a blank line.
     */
    public StringBuffer buffer = new StringBuffer();
    /**
     * Sum of the bytes each task kept after trimming overlap; a block task compares it with
     * fileSize to decide whether the whole file may be done.
     */
    private long downloadedBytes;// 记录已经下载字节数
    private boolean playStopSave = false;//停止播放是否保存文件
    /**
     * Written bytes of fragments dropped in isExistLocalFileDate; they are added to live totals so
     * that the three-times-file-size cap still counts traffic already spent.
     */
    private long discardedBytes;
    
    public String getUrl() {
        return url;
    }

    /**
     * The first task has mainTask true and starts at 0 with no Range limit, so its response is
     * what sets fileSize, the header buffer and the onStart callback.
     */
    private FileBlockDownloadLoader(String url, String filePath, HttpServer.HttpServerCallBack callBack) {
        this.loading = true;
        setUrl(url);
        setFilePath(filePath);
        setHttpServerCallBack(callBack);
        
        //初始化发起第一条动作，以下载请求url全文为目标
        ThreadDownloadBlockState task = new ThreadDownloadBlockState(0, true, false, -1l);
        mThreadDownloadBlockStates.add(task);
        // 主要负责下载此文件
        executor.execute(task);
        task.setRunning(true);
    }
    
    /**
     * 多线程当前要开始下载的文件区间
     * 加锁 综合当前运行中的任务片，进行相应的判断是否开启线程下载相应的数据
     */
    private synchronized boolean addBlockTask(long start, boolean isInitiative, long originStart) {
        long writenNum = 0;
        for (ThreadDownloadBlockState block : mThreadDownloadBlockStates) {
            if (start == block.getStart()) {
                return false;
            }
            writenNum += block.getWritten();
            if (getFileSize() > 0 && (discardedBytes + writenNum) > getFileSize() * 3) {
                VLog.i("FileBlockDownloadLoader", "addThreadDownloadTask check writenNum larger than the file size : " + start + ",writenNum="+writenNum);
                return false;
            }
        }
        VLog.v("FileBlockDownloadLoader", "addThreadDownloadTask  : " + String.valueOf(start) + ",size :" + mThreadDownloadBlockStates.size());
        ThreadDownloadBlockState task = new ThreadDownloadBlockState(start, false, isInitiative, originStart);
        mThreadDownloadBlockStates.add(task);
        Collections.sort(mThreadDownloadBlockStates);
        executor.execute(task);
        task.setRunning(true);
        return true;

    }

    /**
     * The temp file path combines the temp cache directory, a "tmp/" subdirectory and the md5 of
     * the url; it is the file that gets renamed into cacheDir on completion.
     */
    private File getTempFile(){
        return new File(VPlayerConfig.getTempCachePath() + "tmp/", md5hash(url));
    }
    
    /**
     * The previous instance is stopped with isSaveTempFile false, so its stopAction runs on the
     * calling thread, inside the class lock, before the new instance starts its main task.
     */
    public static FileBlockDownloadLoader getInstance(String url, String filePath, HttpServer.HttpServerCallBack callBack) {
        synchronized (FileBlockDownloadLoader.class) {
            if (sInstance != null) {
                sInstance.stopDownload(false, 0, false);
                sInstance = null;
            }
            sInstance = new FileBlockDownloadLoader(url, filePath, callBack);
            return sInstance;
        }
    }

    /**
     * 用MD5算法对url进行加密
     */
    public static String md5hash(String key) {
        if(TextUtils.isEmpty(key)) {
            VLog.e("FileBlockDownloadLoader", "md5Hash input key is null");
            return null;
        }
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md.update(key.getBytes());
        byte[] digest = md.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            hexString.append(Integer.toHexString((b >> 4) & 0xf));
            hexString.append(Integer.toHexString((b >> 0) & 0xf));
        }
        return hexString.toString();
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }
    
    public HttpServer.HttpServerCallBack getHttpServerCallBack() {
        return callBack;
    }
    
    void setProxyDownListener(HttpServer.ProxyDownListener proxyListener) {
        this.proxyListener = proxyListener;
    }

    /**停止下载
     * @param isSaveTempFile 是否保存临时文件
     * @param stopDurtion 播放停止时长，可为0
     * @param isPlayStop 是否为播放停止
     *
     */
    void stopDownload(final boolean isSaveTempFile,final long stopDurtion, boolean isPlayStop) {
        VLog.v("FileBlockDownloadLoader", "isSaveTempFile:"+isSaveTempFile+",stopDurtion="+stopDurtion+" isPlayStop:"+isPlayStop);
        if(isSaveTempFile){
            new VRunnable("stop proxy") {
                @Override
                public void vrun() {
                    stopAction(isSaveTempFile,stopDurtion,true, isPlayStop);
                }
            }.start();
        } else {
            stopAction(isSaveTempFile,stopDurtion,false, isPlayStop);
        }
    }

    /**
     * 检查请求的文件区间数据是否已在本地下载
     * 1.遍历已下载的块数据
     * 2.请求的数据完全落在已下载的块内，则返回true
     * 3.请求的数据只有前段存在于已下载块中，且该块正在下载，则等待
     * 4.否则清除超出部分内的碎片，并发起新的下载任务补充超出部分的数据
     */
    
    public synchronized boolean isExistLocalFileDate(long filePosition,long fromIndex,long toIndex) {
        long  positionFileStart = filePosition + fromIndex;
        long  positionFileEnd   = fromIndex + toIndex + filePosition;
        if(getFileSize() > 0 && positionFileEnd > getFileSize()) {
            positionFileEnd = getFileSize();
        }
        
        if(VPlayerConfig.IS_DEV_MOD)
            Log.v("FileBlockDownloadLoader","positionFileStart="+positionFileStart+",positionFileEnd="+positionFileEnd);
        for (ThreadDownloadBlockState block : mThreadDownloadBlockStates) {
            if(VPlayerConfig.IS_DEV_MOD)
                Log.v("FileBlockDownloadLoader", "isExistLocalFileDate:t{Start=" + block.getStart() + ",Write=" + block.getWritten()+",isRunning"+block.running+"}");
            // 该区间包含从head开始的请求数据
            if (block.getStart() <= positionFileStart && positionFileEnd <= block.getEnd()) {
                if (!block.isRunning2() && block.getEnd() < getFileSize()){
                    //不在下载区间，准备下载剩余内容
                    boolean isStartInFileBlocks = false;
                    for (ThreadDownloadBlockState external : mThreadDownloadBlockStates) {
                        if(block.getEnd() == external.getStart()){
                            isStartInFileBlocks = true;
                            break;
                        }
                    }
                    
                    if(!isStartInFileBlocks){
                        VLog.v("FileBlockDownloadLoader", "\u5b8c\u5168\u843d\u5728\u5df2\u4e0b\u533a\u95f4\uff0c\u4e14\u6ca1\u6709\u540e\u7eed\u7684\u4e0b\u8f7d\u4efb\u52a1\uff0c\u987a\u5e8f\u8865\u9f50\u540e\u7eed \uff1a" + String.valueOf(block.getEnd()));
                        addBlockTask(block.getEnd(), true, filePosition);
                    }
                }
                
                return true;
            }
            //部分数据存在区间，但只存在开头
            else if (block.getStart() <= positionFileStart && positionFileStart < block.getEnd() && block.getEnd() < positionFileEnd) {
                //文件已下载完毕
                if (positionFileEnd > getFileSize() && (block.getEnd()) == getFileSize()) {
                    VLog.v("FileBlockDownloadLoader", "\u6587\u4ef6\u5df2\u7ecf\u4e0b\u8f7d\u5b8c");
                    return true;
                }
                
                // A running block is still growing toward the request end, so the caller waits
                // instead of opening another connection.
                if (block.isRunning2()) {
                    return false;
                } else {
                    long exceedPartStart = block.getEnd();
                    VLog.v("FileBlockDownloadLoader", "\u90e8\u5206\u6570\u636e\u5b58\u5728\u533a\u95f4\uff0c\u8d85\u51fa\u90e8\u5206\u5927\u5c0f " + String.valueOf(positionFileEnd - exceedPartStart) + "  \u6587\u4ef6\u8bf7\u6c42start: " + positionFileStart + "   \u8d85\u51fa\u90e8\u5206start: " + exceedPartStart + "   \u8d85\u51fa\u90e8\u5206end : " + positionFileEnd);
                    //遍历是否有可以连续剩余区间可以覆盖，可以 return true 等待连续性可以后期播放
                    for (ThreadDownloadBlockState externalBlock : mThreadDownloadBlockStates) {
                        // Some other block already spans the whole missing tail, so the tail
                        // counts as present.
                        if (externalBlock.getStart() <= exceedPartStart && positionFileEnd <= externalBlock.getEnd()) {
                            VLog.v("FileBlockDownloadLoader", "\u6709\u533a\u95f4\u8fde\u7eed\u8986\u76d6\uff0c\u7ee7\u7eed\uff01");
                            return true;
                        }
                    }
                    // Stopped fragments that lie wholly inside the missing tail are dropped, and
                    // their bytes move into discardedBytes. This lets the new task run through
                    // that span without stopping early at a fragment start.
                    synchronized (mThreadDownloadBlockStates) {
                        // 如果此时还不能连续覆盖，清除超出部分内可以覆盖的碎片
                        VLog.v("FileBlockDownloadLoader", "\u6ca1\u6709\u8fde\u7eed\u533a\u95f4\u8986\u76d6\uff0c\u6e05\u9664\u8d85\u51fa\u90e8\u5206\u5185\u7684\u788e\u7247");
                        for (Iterator<ThreadDownloadBlockState> iter = mThreadDownloadBlockStates.iterator(); iter.hasNext(); ) {
                            ThreadDownloadBlockState external = iter.next();
                            if (exceedPartStart <= external.getStart() && external.getEnd() < positionFileEnd && !external.isRunning2()) {
                                VLog.v("FileBlockDownloadLoader", "\u53d1\u73b0\u5e76\u5220\u9664\u8fde\u63a5\u533a\u95f4\u5185\u788e\u7247\uff1a" + external.getStart() + "--" + external.getEnd());
                                discardedBytes += external.getWritten();
                                iter.remove();
                            }
                            // A stopped fragment that begins inside the missing tail but runs past
                            // it is moved forward to the request end. The new task then fills up to
                            // it without overlapping it.
                            if (exceedPartStart <= external.getStart() && external.getStart() < positionFileEnd && external.getEnd() > positionFileEnd && !external.isRunning2()) {
                                VLog.v("FileBlockDownloadLoader", "\u5f3a\u884c\u4fee\u6539\u4e0d\u5b8c\u5168\u788e\u7247\uff1a" + external.getStart() + "  \u4e3a  : " + positionFileEnd);
                                // Written shrinks by the same amount start moves, so getEnd
                                // stays where the fragment's data ends.
                                external.written -= positionFileEnd - external.getStart();
                                external.setStart(positionFileEnd);
                            }
                        }
                    }
                    VLog.v("FileBlockDownloadLoader", "\u90e8\u5206\u6570\u636e\u5b58\u5728\u533a\u95f4\uff0c\u542f\u52a8\u4e00\u6761\u4efb\u52a1\u8865\u5145\u8d85\u51fa\u90e8\u5206:" + String.valueOf(exceedPartStart));
                    // addBlockTask may still refuse, for example when a block already starts at
                    // exceedPartStart; false is returned either way, because the tail is not on
                    // disk yet.
                    addBlockTask(exceedPartStart, true, filePosition);
                    return false;
                }
            }
        }
        
        // 该区间找不到连续的区间去下载数据，只参照第一个任务判断等待还是发起新的下载
        for (ThreadDownloadBlockState block : mThreadDownloadBlockStates) {
            if (block.isRunning2() && block.getStart() <= positionFileStart 
                    && ((block.getEnd()) + 1024 * 512) >= positionFileStart) {
                VLog.v("FileBlockDownloadLoader", "\u65e0\u4ea4\u96c6\uff0c\u8ddd\u79bb\u8fd1\u7b49\u5f85 : " + positionFileStart);
                return false;
            }
            VLog.v("FileBlockDownloadLoader", "\u65e0\u4ea4\u96c6\uff0c\u53d1\u8d77\u4e00\u6761\u65b0\u7684\u8fde\u63a5\u8fdb\u884c\u4e0b\u8f7d : " + positionFileStart);
            addBlockTask(positionFileStart, false, -1l);
            return false;
        }
        
        VLog.v("FileBlockDownloadLoader", "no match thread task . error .");
        return false;
    }

    /**检查当前文件临时缓存是否完整
     * @return
     */
    public synchronized boolean isFileCacheFinish() {
        VLog.v("FileBlockDownloadLoader", "--isFileCacheFinish--");
        Collections.sort(mThreadDownloadBlockStates);
        for (Iterator<ThreadDownloadBlockState> iterator = mThreadDownloadBlockStates.iterator(); iterator.hasNext();) {
            ThreadDownloadBlockState block = iterator.next();
            VLog.v("FileBlockDownloadLoader", "checkFileCache :" + "  [" + block.getStart() +  "--"+ String.valueOf(block.getEnd()) + "]" );
            if (block.getWritten() <= 0) {
                iterator.remove();
            }
        }
        if(mThreadDownloadBlockStates.size() <= 0) {
            return false;
        }
        for(int i=0; i<mThreadDownloadBlockStates.size(); i++) {
            if(i == (mThreadDownloadBlockStates.size()-1)){
                if(mThreadDownloadBlockStates.get(i).getEnd() != getFileSize()) {
                    return false;
                }
            }
            else if(mThreadDownloadBlockStates.get(i).getEnd() < mThreadDownloadBlockStates.get(i+1).getStart()) {
                return false;
            }
        }
        
        return true;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        VLog.v("FileBlockDownloadLoader", "===setFileSize : " + fileSize);
        this.fileSize = fileSize;
    }

    public void setHttpServerCallBack(HttpServer.HttpServerCallBack callBack) {
        this.callBack = callBack;
    }
    
    /**停止播放时是否保存文件
     * @param isStopSave
     *
     */
    public void setPlayStopSava(boolean isStopSave){
        playStopSave = isStopSave;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * <br>Description: 停止起始位置或主动发起位置与给定位置相同的下载任务
     */
    public synchronized void stopThreadDownloadTask(long filePasition) {
        VLog.v("FileBlockDownloadLoader", "mThreadDownloadBlockStates.size : " + mThreadDownloadBlockStates.size() + " want to Stop the range : " + (filePasition));
        for (ThreadDownloadBlockState block : mThreadDownloadBlockStates) {
            if (filePasition == block.getStart()) {
                VLog.v("FileBlockDownloadLoader", "stopThreadDownloadTask by socket : " + filePasition);
                block.setRunning(false);
            }
            if (block.isInitiative() && block.getOriginStart() == filePasition) {
                VLog.v("FileBlockDownloadLoader", "stopThreadDownloadTask by initivative : " + filePasition);
                block.setRunning(false);
            }
        }
    }

    /**
     * 返回与其他任务区间重叠的长度，无重叠返回-1
     */
    private synchronized long getContinuousLength(ThreadDownloadBlockState bindBlock,long curwritten,long newWriteten) {
        for (ThreadDownloadBlockState block : mThreadDownloadBlockStates) {
            if(block == bindBlock)
                continue;
            
            //匹配到相应的存在连续区间的其他 任务
            if (curwritten < block.getStart() && (curwritten+newWriteten) >= block.getStart()) {
                if (!block.isRunning2() && block.getWritten() <= 0) {
                    return (-1);
                }
                VLog.v("FileBlockDownloadLoader","isSingleThreadDownloadComplete find : " + block.getStart());
                return ((curwritten+newWriteten) - block.getStart());
            }
        }
        return (-1);
    }
    
    /**
     * <br>Description: 停止动作
     */
    private void stopAction(boolean isSaveTempFile, long stopDurtion, boolean isDelTmpNow, boolean isPlayStop) {
        VLog.v("FileBlockDownloadLoader", "stopAction:"+isSaveTempFile);
        loading = false;
        long writenNum = 0;
        synchronized (this) {
            for (ThreadDownloadBlockState block : mThreadDownloadBlockStates) {
                block.setRunning(false);
                writenNum += block.getWritten();
            }
        }
        
        VLog.i("FileBlockDownloadLoader", "stop writenNum : " + writenNum);

        if (cacheDir == null) {
            cacheDir = new File(VPlayerConfig.getTempCachePath());
            if (!cacheDir.exists()) {
                boolean reMkDirs = cacheDir.mkdirs();
                if(!reMkDirs) {
                    VLog.v("FileBlockDownloadLoader", "save Foler not exits, reMkDirs = " + reMkDirs);
                }
            }
        }
        boolean saveSucc = false;
        long start = System.currentTimeMillis();
        // isPlayStop skips the completion path even when the cache is complete, so a playback stop
        // can only produce the partial "_part" file or a cancel.
        if (!isPlayStop && isFileCacheFinish()) {
            VLog.i("FileBlockDownloadLoader", "Download file complete success" + " url : " + url + "  fileSize : " + getFileSize());
            File fileToSave = new File(cacheDir, md5hash(url));
            boolean isCacheExist = true;
            final File tempFile = getTempFile();
            if (tempFile.exists()) {
                if (fileSaved) {
                    VLog.i("FileBlockDownloadLoader", "file bas been saved when download finish !");
                    saveSucc = true;
                    if (isDelTmpNow) {
                        tempFile.delete();
                    } else {
                        new VRunnable("dele temp file") {
                            @Override
                            public void vrun() {
                                tempFile.delete();
                            }
                        }.start();
                    }
                } else {
                    saveSucc = tempFile.renameTo(fileToSave);
                }
            }
            else{
                isCacheExist = false;
            }
            if (saveSucc) {
                VLog.i("FileBlockDownloadLoader", "Set file write complete success !");
                if(proxyListener != null) {
                    proxyListener.onFinish(getUrl(), fileToSave.getAbsolutePath(), true);
                }
            } else {
                VLog.i("FileBlockDownloadLoader", "remove video file to save Foler failed 1! isCacheExist="+isCacheExist);
                if(proxyListener != null) {
                    proxyListener.onDownError(this.getUrl());
                }
            }
        } else {
            //文件未下载完成，保存
            VLog.i("FileBlockDownloadLoader", "Download file not complete" + " url : " + url + "  fileSize : " + getFileSize());
            String fileToSavePath = getTempFile().getAbsolutePath();
            final File tempFile = new File(fileToSavePath);
            
            if(proxyListener != null) {
                if(isSaveTempFile) {
                    File tempFileTemp = null;
                    File tempFilePart = null;
                    boolean isTempSaved = false;
                    boolean isPartSaved = false;
                    boolean isCacheExist = true;
                    // The partial temp file is first renamed to md5 + "_temp", and then becomes
                    // md5 + "_part", either through a cut or a plain rename.
                    tempFileTemp = new File(cacheDir, md5hash(url)+"_temp");
                    tempFilePart = new File(cacheDir, md5hash(url)+"_part");
                    if (tempFile.exists()) {
                        isTempSaved = tempFile.renameTo(tempFileTemp);
                    }
                    else{
                        isCacheExist = false;
                    }
                    //剪切生成part文件
                    if (isTempSaved) {
                        if(stopDurtion > 0){
                            VLog.i("FileBlockDownloadLoader", "split begin:--");
                            long t1 = System.currentTimeMillis();
                            // stopDurtion is in milliseconds and is passed to splitVideo as
                            // seconds, so 12500 becomes 12.5; a return of 0 counts as success, and
                            // any other result falls back to a plain rename.
                            float durtion = stopDurtion / 1000f;
                            int cutRet = VideoLib.getInstance().splitVideo(0, durtion, tempFileTemp.getAbsolutePath(), tempFilePart.getAbsolutePath());
                            isPartSaved = (cutRet == 0);
                            VLog.i("FileBlockDownloadLoader", "split end:"+isPartSaved+",stopDurtion:"+stopDurtion+",durtion="+durtion+",cost:"+(System.currentTimeMillis() - t1));
                            //剪切失败，则直接重命名为part文件
                            if(!isPartSaved){
                                isPartSaved = tempFileTemp.renameTo(tempFilePart);
                            }
                        }
                        else{
                            isPartSaved = tempFileTemp.renameTo(tempFilePart);
                        }
                    }
                    //异常处理，提醒分片存储失败
                    if(isPartSaved){
                        VLog.i("FileBlockDownloadLoader", "Set part video file write success !");
                        if(proxyListener != null) {
                            proxyListener.onFinish(getUrl(), tempFilePart.getAbsolutePath(), false);
                        }
                    }
                    else{
                        VLog.i("FileBlockDownloadLoader", "remove part video file to save Foler failed 2! isCacheExist="+isCacheExist);
                        if(proxyListener != null) {
                            proxyListener.onDownError(getUrl());
                        }
                    }
                }
                else{
                    // Without saving, the listener is told the download was cancelled, and the
                    // temp file is left where it is.
                    proxyListener.onCanceled(this.getUrl());
                }
            }
            else if(tempFile.exists()){
                if (isDelTmpNow) {
                    tempFile.delete();
                } else {
                    new VRunnable("dele temp file") {
                        @Override
                        public void vrun() {
                            tempFile.delete();
                        }
                    }.start();
                }
            }
            
        }
        setHttpServerCallBack(null);
        VLog.v("FileBlockDownloadLoader", "stop use time : " + String.valueOf(System.currentTimeMillis() - start));
        proxyListener = null;
    }

    /**
     * <br>Description: 检查当前下载线程累计写入是否超出3倍最大文件上限
     */
    private synchronized boolean isDownloadOverflow() {
        long writenNum = 0;
        for (Iterator<ThreadDownloadBlockState> iterator = mThreadDownloadBlockStates.iterator(); iterator.hasNext();) {
            ThreadDownloadBlockState block = iterator.next();
            writenNum += block.getWritten();
            if (!block.isRunning2() && block.getWritten() <= 0) {
                VLog.i("FileBlockDownloadLoader", "checkDownNum Write=0 remove : " + block.getStart());
                iterator.remove();
            }
            if (getFileSize() > 0 && (discardedBytes + writenNum) > getFileSize() * 3) {
                VLog.i("FileBlockDownloadLoader", "checkDownNum larger than the file size : " + writenNum);
                return true;
            }
        }
        return false;
    }
    
    /**
     * One downloaded range: data occupies [start, start + written), running is polled by the read
     * loop to stop it, and each task opens its own RandomAccessFile handle on filePath.
     */
    private class ThreadDownloadBlockState implements Runnable, Comparable<ThreadDownloadBlockState> {
        private long start;
        private long written = 0;
        private boolean running = false;
        private RandomAccessFile file;
        private boolean mainTask;
        private boolean initiative;
        private long originStart ;
        
        public ThreadDownloadBlockState(long start, boolean mainTask, boolean initiative, long originStart) {
            this.start = start;
            this.mainTask = mainTask;
            this.initiative = initiative;
            this.originStart = originStart;
        }

        public void setStart(long start) {
            this.start = start;
        }

        /**
         * An exclusive end offset; both isExistLocalFileDate and getContinuousLength rely on it
         * growing as bytes are written.
         */
        public long getEnd() {
            return start + written;
        }

        public long getWritten() {
            return written;
        }

        public long getStart() {
            return start;
        }
        
        public long getOriginStart() {
            return originStart;
        }

        public boolean isInitiative() {
            return initiative;
        }

        public boolean isMainTask() {
            return mainTask;
        }

        public boolean isRunning2() {
            return running;
        }



        @Override
        public void run() {
            BasicHttpParams param = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(param, 20000);
            HttpConnectionParams.setSoTimeout(param, 20000);
            HttpConnectionParams.setSocketBufferSize(param, 8192 * 2);
            VLog.i("FileBlockDownloadLoader", "[Thread " + Thread.currentThread().getName() + "]" + " start download file range : " + start);
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            try {
                // Requests the range from start to the end of the resource, with 60-second connect
                // and read timeouts.
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept", "*/*");
                connection.setRequestProperty("Referer", url);
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("User-Agent","ddp/6.0.0");
                connection.setRequestProperty("Range", "bytes=" + start + "-");
                connection.connect();
                int responseCode = connection.getResponseCode();
                long length = connection.getContentLength();
                // A missing or zero length, any status other than 200 or 206, or a 200 for a block
                // that starts past zero, is treated as a
                // network error. The listener is notified once and then cleared so it is not told
                // again.
                if (length <= 0 || (responseCode!=HttpURLConnection.HTTP_OK && responseCode!=HttpURLConnection.HTTP_PARTIAL) || (start > 0 && responseCode != HttpURLConnection.HTTP_PARTIAL)) {
                    setRunning(false);
                    HttpServer.ProxyDownListener listener = proxyListener;
                    if (listener != null) {
                        VLog.v("FileBlockDownloadLoader", "HttpURLConnection connect, length = "+length+" code:"+responseCode);
                        listener.onDownError(getUrl());
                        proxyListener = null;
                    }
                    if(getHttpServerCallBack() != null) {
                        getHttpServerCallBack().onNetError();
                    }
                    return;
                }
                
                inputStream = connection.getInputStream();
                // 如果是主任务
                if (isMainTask()) {
                    cacheDir = new File(VPlayerConfig.getTempCachePath());
                    if (cacheDir != null && !cacheDir.exists()) {
                        boolean reMkDirs = cacheDir.mkdirs();
                        if(!reMkDirs) {
                            VLog.v("FileBlockDownloadLoader", "save Foler not exits, reMkDirs = " + reMkDirs);
                        }
                    }
                    file = new RandomAccessFile(getFilePath(), "rw");
                    // 同一文件大小 设置file总长度大小
                    file.setLength(length);
                    
                    /*** response header 写入buffer*/
                    buffer.append("HTTP/1.1 ").append(responseCode==HttpURLConnection.HTTP_PARTIAL? "206 Partial Content":"200 OK").append("\n");
                    Map<String, List<String>> headerKey = connection.getHeaderFields();
                    for (String key : headerKey.keySet()) {
                        List<String> strings = headerKey.get(key);
                        if(strings == null || strings.isEmpty()) {
                            continue;
                        }
                        
                        buffer.append(key).append(": ").append(strings.get(0)).append("\n");
                    }
                    buffer.append("\n");
                    
                    setFileSize(length);
                    HttpServer.ProxyDownListener listener = proxyListener;
                    if(listener != null) {
                        listener.onStart(getUrl(), getFileSize());
                    }
                    VLog.i("FileBlockDownloadLoader", "mainTask setFileSize : " + length);
                }
                // 非主任务打开本地文件
                if (null == file) {
                    file = new RandomAccessFile(getFilePath(), "rw");
                    if(0 == file.length() && getFileSize() > 0) {
                        VLog.i("FileBlockDownloadLoader", "set randomaccessfile length : " + getFileSize());
                        file.setLength(getFileSize());
                    }
                }
                // The task stops, the listener gets one error and is then cleared, and the server
                // callback is told about the network error.
                if (inputStream == null) {
                    VLog.v("FileBlockDownloadLoader", "inputStream is null");
                    setRunning(false);
                    HttpServer.ProxyDownListener listener = proxyListener;
                    if (listener != null) {
                        VLog.v("FileBlockDownloadLoader", "HttpURLConnection inputStream == null");
                        listener.onDownError(getUrl());
                        proxyListener = null;
                    }
                    if(getHttpServerCallBack() != null) {
                        getHttpServerCallBack().onNetError();
                    }
                    return;
                }
                // Writes land at the block's own offset in the shared file, read through a 1,280
                // KiB buffer (1,310,720 bytes).
                file.seek(start);
                byte[] buffer = new byte[1024 * 1280];
                int read = -1;
                while (isRunning2() && (read = inputStream.read(buffer)) != -1) {
                    if(VPlayerConfig.IS_DEV_MOD) Log.v("FileBlockDownloadLoader", "start"+start+",--------------------------------read="+read);
                    file.write(buffer, 0, read);
                    written += read;
                    long readLen = read;
                    // When this read pushed the block past another block's start, the overlap is
                    // subtracted from written and from the bytes counted. The bytes stay in the
                    // file, matching what the other block holds there, and the task stops after
                    // reporting progress.
                    long coverLen = getContinuousLength(ThreadDownloadBlockState.this, start, written);
                    boolean stop = false;
                    if (coverLen > 0) {
                        written -= coverLen;
                        readLen -= coverLen;

                        VLog.v("FileBlockDownloadLoader", "\u6700\u7ec8\u5b8c\u6210\u533a\u95f4\uff1a["+start+"--"+String.valueOf(start + written)+"--over="+coverLen+"]");
                        setRunning(false);
                        stop = true;
                    } 
                    
                    // Checked only when no overlap stopped the task; passing the three-times-size
                    // cap ends this task as well.
                    if (!stop && isDownloadOverflow()) {
                        setRunning(false);
                        stop = true;
                    }
                    
                    // Only bytes kept after trimming overlap are counted, so downloadedBytes can
                    // reach fileSize once the blocks tile the file.
                    downloadedBytes += readLen;
                    HttpServer.ProxyDownListener listener = proxyListener;
                    if(listener != null) {
                        listener.onDownloadProgressChanged(getUrl(), downloadedBytes);
                    }
                    if (stop) {
                        break;
                    }
                }
                
                VLog.v("FileBlockDownloadLoader", "====download file finish range====: "+start + ",write=" + written+",isRunning()="+isRunning2()+",read="+read+" ,downSize="+downloadedBytes+" ,fileSize="+fileSize);
                //停止播放时不保存文件，下载完成后直接保存缓存文件并通知
                if (!playStopSave && downloadedBytes >= getFileSize()) {
                    HttpServer.ProxyDownListener listener = proxyListener;
                    if (listener != null && isFileCacheFinish()) {
                        File fileToSave = new File(cacheDir, md5hash(url));
                        File tempFile = getTempFile();
                        boolean succ = false;
                        if (tempFile.exists()) {
                            succ = tempFile.renameTo(fileToSave);
                        }

                        if (succ) {
                            fileSaved = true;
                            VLog.v("FileBlockDownloadLoader", "video temp file has been save to :" + fileToSave.getAbsolutePath());
                            listener.onFinish(getUrl(), fileToSave.getAbsolutePath(), true);
                            proxyListener = null;
                        }
                    }
                }                
            } catch (ClientProtocolException e) {
                VLog.e("FileBlockDownloadLoader", e);
                HttpServer.ProxyDownListener listener = proxyListener;
                if (listener != null) {
                    VLog.v("FileBlockDownloadLoader", "HttpURLConnection ClientProtocolException:" + e);
                    listener.onDownError(getUrl());
                    proxyListener = null;
                }
                if(getHttpServerCallBack() != null) {
                    getHttpServerCallBack().onNetError();
                }
            } catch (IOException e) {
                VLog.e("FileBlockDownloadLoader", e);
                HttpServer.ProxyDownListener listener = proxyListener;
                if (listener != null) {
                    VLog.v("FileBlockDownloadLoader", "HttpURLConnection IOException:" + e);
                    listener.onDownError(getUrl());
                    proxyListener = null;
                }
                if(getHttpServerCallBack() != null) {
                    getHttpServerCallBack().onNetError();
                }
            } finally {
                // Marks the block stopped on every exit path, so isExistLocalFileDate treats it as
                // a fragment that can be extended or trimmed.
                setRunning(false);
                try {
                    connection.disconnect();
                }catch(Exception e){}
                IoUtils.closeSilently(inputStream);
                IoUtils.closeRandomAccessFile(file);
            }
        }
        
        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public int compareTo(ThreadDownloadBlockState another) {
            if (this.start > another.getStart()) {
                return 1;
            } else if (this.start == another.getStart()) {
                return 0;
            } else if (this.start < another.getStart()) {
                return -1;
            }
            
            return 0;
        }

    }


}
