/*
 * Static helpers for the sport track files that go with recorded videos, keyed by a video's file
 * name. Most methods split a name on "_", look for the first 14-digit part that passes
 * StringUtils.isNumeric as a timestamp, and then read or rebuild the numeric parts after it.
 * deleteSportFile builds its .gpx paths from that key. downFile and renameSportFile do their file
 * work on a new VRunnable thread. The other methods parse and format "yyyyMMddHHmmss" times, read
 * a file's last line, and add or strip the "_H" marker of H.265 names.
 */
package com.bririrex.app.sdk.bz.ddsport.service;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SportUtils {
    
    /**
     * Prefixes and suffix wrapped around the key from getVideoNameNoExByPath to form a track file
     * name under StorageMgr.TRUNK_PATH_TRACK_SPORT.
     */
    public static final String NAME_SRGPS = "srgps_";
    public static final String NAME_SR = "sr_";
    public static final String NAME_NORMAL = "normal_";
    public static final String NAME_SUFFIX = ".gpx";
    private static final String TAG = "SportUtils";
    /**
     * Patterns meant for format(), which uses Locale.ENGLISH, so "MMM" always gives English month
     * names.
     */
    public static final String FORMAT_ONLY_DAY = "H:mm:ss";
    public static final String FORMAT_FULL_DATE = "MMM dd.yyyy H:mm:ss";

    /**
     * Null or empty paths are ignored.
     */
    public static void deleteSportFile(String videoPath) {
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        String prefname = getVideoNameNoExByPath(videoPath);
        String fn;
        String fnSR;
        fn = StorageMgr.TRUNK_PATH_TRACK_SPORT + NAME_NORMAL + prefname + NAME_SUFFIX;
        fnSR = StorageMgr.TRUNK_PATH_TRACK_SPORT + NAME_SR + prefname + NAME_SUFFIX;
        VLog.v(TAG, "deleteSportFile:" + videoPath + " " + fn);
        File gpsFile = new File(fn);
        // The sr_ file is looked up only when the normal_ file is missing, so if both exist, one
        // call deletes only the normal_ one.
        if (gpsFile.exists()) {
            gpsFile.delete();
        } else {
            gpsFile = new File(fnSR);
            VLog.v(TAG, "deleteSportFile:" + videoPath + " " + fnSR);
            if (gpsFile.exists()) {
                gpsFile.delete();
            }
        }
    }

    /**
     * Runs on its own VRunnable thread, so the callback fires off the caller's thread. An error
     * reported to the listener is only logged there; the I/O failure the download call then
     * throws reports false to the callback.
     */
    public static void downFile(final String url, final File destFile, final VCallBack callback) {
        VRunnable runnable = new VRunnable("down_sport_file") {

            @Override
            public void vrun() {
                DownloadProgressListener progressListener = new DownloadProgressListener() {

                    @Override
                    public void onDownloadSize(long size) {}

                    @Override
                    public void onDownError(TransportException tansportException) {
                        VLog.e(TAG, " file download error" + tansportException);
                    }

                    @Override
                    public void onFinish(String downedFile) {
                        File file = new File(downedFile);
                        // A download shorter than 100 bytes is deleted and dropped before any
                        // unzip is tried.
                        if (file.length() < 100) {
                            file.delete();
                            VLog.e(TAG, downedFile + " file length exception.");
                            return;
                        }
                        
                        VLog.v(TAG, "onFinish downedFile:" + downedFile);
                        // The archive is unpacked into StorageMgr.CACHE_PATH_SPORT. On failure the
                        // archive is deleted so a later call starts fresh.
                        if (!CommonUtil.unZip(downedFile, StorageMgr.CACHE_PATH_SPORT, true)) {
                            FileUtils.deleteFile(downedFile);
                            VLog.e(TAG, downedFile + " unTar fail. delete it.");
                            callback.callBack(false);
                            return;
                        }

                        callback.callBack(true);
                    }

                    @Override
                    public void onStart(long fileSize) {}

                    @Override
                    public void onStopped(String stoppedFile) {}

                    @Override
                    public boolean isInterrupt() {

                        // Returning false means this listener never asks the downloader to stop.
                        return false;
                    }

                };

                HttpDownloader httpDown = new HttpDownloader();
                try {
                    httpDown.downloadFile(url, destFile, progressListener, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.callBack(false);
                }
            }
        };
        // Starts the thread and returns at once, so the callback result always arrives later.
        runnable.start();
    }

    /**
     * Returns "" for an empty file, for a file with no newline before its last two bytes, or when
     * an exception is printed.
     */
    public static String getFileLastLine(String path) {
        RandomAccessFile accessFile = null;
        String str = "";
        try {
            accessFile = new RandomAccessFile(path, "r");
            long length = accessFile.length();// Get the file length
            if (length != 0) {
                // Starts at length-2 to skip a trailing newline in the last byte. For "a\nb\n"
                // (length 4) the scan reads 'b' at 2 and then '\n' at 1, and readLine returns "b".
                for (long seek = length - 2; seek >= 0; seek--) {// From the tail to the first line string
                    accessFile.seek(seek);
                    if (accessFile.readByte() == '\n') {
                        str = accessFile.readLine();
                        break;
                    }
                }
            } else {
                accessFile.close();
                return "";
            }
            accessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Builds a new SimpleDateFormat on each call and uses the default time zone. The long is
     * passed to DateFormat.format(Object), which takes a Number as epoch milliseconds.
     */
    public static String format(long timeInMillis, String format) {
        SimpleDateFormat f = new SimpleDateFormat(format, Locale.ENGLISH);
        return f.format(timeInMillis);
    }

    /**
     * If no part is a 14-digit number, the whole name from getUrlFileName is returned unchanged.
     */
    public static String getVideoNameNoExByPath(String videoFilePath){
        String t = FileUtils.getUrlFileName(videoFilePath);
        String[] videoNames = t.split("_");
        int timeNameIdx = -1;
        for (int i = 0; i < videoNames.length; i++) {
            String namePart = videoNames[i];
            if (namePart.length() == 14 && StringUtils.isNumeric(namePart)) {
                timeNameIdx = i;
                t = namePart;
                break;
            }
        }
        if (timeNameIdx != -1){
            // The two following parts are checked on their own. For parts [cam, T, 30, H.mp4]
            // where only "30" passes isNumeric, the result is "T_30". If only the second following
            // part is numeric, it is still appended, giving "T_x".
            if (videoNames.length > timeNameIdx + 1) {
                if (StringUtils.isNumeric(videoNames[timeNameIdx + 1])) {
                    t = t + "_" + videoNames[timeNameIdx + 1];
                }
            }
            
            if (videoNames.length > timeNameIdx + 2) {
                if (StringUtils.isNumeric(videoNames[timeNameIdx + 2])) {
                    t = t + "_" + videoNames[timeNameIdx + 2];
                }
            }
        }
        return t;
    }
    
    /**
     *  @Description：判断是否是h265视频文件
     *  @param fileName
     *  @return true 是
     */
    public static boolean isH265VideoFile(String fileName){
    	if(StringUtils.isEmpty(fileName)){
    		return false;
    	}
    	String names[] = fileName.split("_");
    	if(names.length > 0){
    		String lastName = names[names.length - 1];
    		// Case is ignored. With no "_" at all, the whole name is the last part, so "xH.mp4"
    		// also counts.
    		if(!StringUtils.isEmpty(lastName) && lastName.toUpperCase().contains("H.MP4")){
    			return true;
    		}
    	}
    	return false;
    }

    /**
     *  @Description：攻H265视频文件名中删除文件名称的最后标识：_H
     *  @param fileName
     */
    public static String removeH265VideoName(String fileName){
    	if(!isH265VideoFile(fileName) || StringUtils.isEmpty(fileName)){
    		return fileName;
    	}
    	
    	String regEx = "_H.mp4";
    	// Looks for "_H.mp4" while ignoring case. For "a_b_H.mp4" this cuts at the marker, giving
    	// "a_b" plus "." and the extension from FileUtils. A name that passed isH265VideoFile
    	// without "_H" gives -1 and comes back unchanged.
    	int index = fileName.toUpperCase().indexOf(regEx.toUpperCase());
    	if(index == -1){
    		return fileName;
    	}
    	
    	String path = fileName.substring(0, index);
    	return (path + "." +  FileUtils.getFileExtension(fileName));
    }
    
    /**
     *  @Description：设置H265视频文件名称最后标识_H
     *  @param fileName
     */
    public static String setH265VideoName(String fileName){
    	
    	if(isH265VideoFile(fileName)){
    		return fileName;
    	}
    	
    	// Already-marked names are returned unchanged. Otherwise "_H" goes between the name
    	// without its extension and the extension.
    	return FileUtils.getFileNameNoEx(fileName) + "_H" + "." +  FileUtils.getFileExtension(fileName);
    }

    /**
     * Expects the timestamp as the first part. Only with exactly three parts is the second part
     * added as seconds: "T_30_x" gives parse(T) + 30000 ms. Any parse, number or null failure
     * returns the current time.
     */
    public static long getVideoCreateTimeByName(String fileName) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            String[] videoNames = fileName.split("_");
            long t = f.parse(videoNames[0]).getTime();
            if (videoNames.length == 3)
                t += Long.valueOf(videoNames[1]) * 1000;
            return t;
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
    
    /**
     * @Description: 获取视频名，
     * 有些文件名没有按照规则命名，会出现名称中前面有其他下划线组成的名字
     * @param fileName
     */
    public static String getVideoNameByName(String fileName) {
        // Rewrites the found timestamp through a lenient parse and format. With no 14-digit part,
        // t stays 0 and the epoch is formatted in the default zone; a parse failure uses the
        // current time.
        String[] videoNames = fileName.split("_");
        int timeNameIdx = -1;
        for (int i = 0; i < videoNames.length; i++) {
            String namePart = videoNames[i];
            if (namePart.length() == 14 && StringUtils.isNumeric(namePart)) {
                timeNameIdx = i;
                fileName = namePart;
                break;
            }
        }
        
        long t = 0;
        if (timeNameIdx != -1) {
            
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                t = f.parse(fileName).getTime();
            } catch (Exception e) {
                t = System.currentTimeMillis();
            }
        }
        
        return format(t, "yyyyMMddHHmmss") + "";
    }
    
    public static String getVideoNameByTime(String videoName, long curCreateTime) {
        long perTime = 0;
        String[] videoNames = videoName.split("_");
        int timeNameIdx = -1;
        for (int i = 0; i < videoNames.length; i++) {
            String namePart = videoNames[i];
            if (namePart.length() == 14 && StringUtils.isNumeric(namePart)) {
                timeNameIdx = i;
                videoName = namePart;
                break;
            }
        }
        long t = 0;
        if (timeNameIdx != -1) {
            // The numeric part is used only if it is the last part, either directly after the
            // timestamp or two places after it.
            if (videoNames.length == timeNameIdx + 2) {
                if (StringUtils.isNumeric(videoNames[timeNameIdx + 1]))
                    perTime = Long.valueOf(videoNames[timeNameIdx + 1]);
            }
            if (videoNames.length == timeNameIdx + 3) {
                if (StringUtils.isNumeric(videoNames[timeNameIdx + 2])) {
                    perTime = Long.valueOf(videoNames[timeNameIdx + 2]);
                }
            }
            // For parts [T, 60] and curCreateTime 20000, cur is 20, so perTime becomes 40. The
            // time becomes T + 20 s and the name ends in "_40".
            if (perTime != 0) {
                long cur = curCreateTime / 1000;
                if (perTime > cur) perTime = perTime - cur;
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                t = f.parse(videoName).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the parse fails, t stays 0, so the name is the epoch plus curCreateTime. With no
            // timestamp part, t stays 0 and perTime is 0.
            t += curCreateTime;
        }
        
        String name = format(t, "yyyyMMddHHmmss");
        if (perTime != 0) {
            name += "_" + perTime;
        }

        VLog.v(TAG, "getVideoNameByTime:" + name);
        return name;
    }
    
    /**
     * The rename runs on its own thread and reports nothing back. A missing source file is only
     * logged.
     */
    public static void renameSportFile(final String oldFile, final String newFile) {
        VRunnable runnable = new VRunnable("sport_file_rename") {
            @Override
            public void vrun() {
                File outFolderFile = new File(oldFile);
                if (!outFolderFile.exists()) {
                    VLog.v(TAG, "outFolderFile.exists() = false");
                    return;
                }

                File dstFile = new File(newFile);
                outFolderFile.renameTo(dstFile);
            }

        };
        runnable.start();
    }

}
