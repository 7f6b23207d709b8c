/*
 * Tracks one transfer between a remote path and a local path, holding the total size and the bytes
 * loaded so far. Progress, completion and MB text are all derived from those two counters. Callers
 * update loadSize as the transfer advances, and getProgress, getProgressForDou and isLoadFinish
 * read it together with fileSize. The lock and video checks look only at the local file name.
 */
package com.bririrex.app.sdk.bz.albummgr.mode;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;

/**
 * 文件加载信息
 */
public class FileLoadInfo {
    public String localPath = "";
    public String remotePath = "";
    public Device dev;
    public long fileSize = 0;
    public long loadSize = 0;
    /** 类型 @see VBaseFile.TYPE_XXX */
    public int type;
    /**
     * 是否在加载，注意！！！非网络实际连接情况，表示该加载任务的状态
     */
    public boolean isLoading = false;

    public FileLoadInfo() {

    }

    /**
     * 创建一个下载任务
     * @param localPath
     * @param remotePath
     */
    public FileLoadInfo(String localPath, String remotePath) {
        this.localPath = localPath;
        this.remotePath = remotePath;
    }

    /*
     * 以mb为单位的文件大小（字符形式）
     */
    public String getFileSize2Mb() {
        // Converts bytes to MB as a float and pads it with "000" so the cut below always has two
        // decimals to keep. For example, 1572864 bytes gives 1.5 and then "1.5000"; the integer
        // part "1" has length 1, so 4 characters are kept, giving "1.50MB".
        float mbFileSize = fileSize / 1024.0f / 1024;
        String fileSizes = mbFileSize + "000";
        int length = String.valueOf((int)(mbFileSize)).length() + 3;
        fileSizes = fileSizes.substring(0, length) + "MB";
        return fileSizes;
    }

    /*
     * 以mb为单位的已加载文件大小（字符形式）
     */
    public String getLoadSize2Mb() {
        float mbFileSize = loadSize / 1024.0f / 1024;
        String fileSizes = mbFileSize + "000";
        int length = String.valueOf((int)(mbFileSize)).length() + 3;
        fileSizes = fileSizes.substring(0, length) + "MB";
        return fileSizes;
    }

    /**
     * Returns true only once some bytes are counted and that count equals fileSize exactly, so a
     * zero-byte file never reports finished.
     */
    public boolean isLoadFinish() {
        if (loadSize <= 0) {
            return false;
        }
        if (fileSize == loadSize) {
            return true;
        }
        return false;
    }

    /**
     * 获取以byte为单位的未加载文件大小
     */
    public long getUnLoadSize() {
        return fileSize - loadSize;
    }

    /**
     * 获取进度
     * @return 0-100
     */
    public int getProgress() {
        if (fileSize == 0) {
            return 0;
        }
        // Multiplies before dividing so long arithmetic keeps precision: 512 of 2048 bytes gives
        // 51200 / 2048 = 25.
        return (int)(loadSize * 100 / fileSize);
    }

    /**
     * 获取“已加载/总大小”（MB）的字符串表示
     */
    public String getProgressForDou() {
        // With no known total this returns "0" instead of a loaded/total MB pair.
        if (fileSize == 0) {
            return String.valueOf(0);
        }
        String progress = getLoadSize2Mb() + "/" + getFileSize2Mb();
        return progress;
    }

    /**
     * 是否是锁定文件（文件名以“L_”开头）
     */
    public boolean isLockFile() {
        if (StringUtils.isEmpty(localPath)) {
            return false;
        }
        String fileName = FileUtils.getFileName(localPath);
        if (fileName.startsWith("L_")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是视频文件（非JPG即视为视频）
     */
    public boolean isVideoFile() {
        if (StringUtils.isEmpty(localPath)) {
            return false;
        }
        String fileName = FileUtils.getFileName(localPath);
        // The name is upper-cased first, so ".jpg" also counts as an image; every other extension
        // counts as video.
        if (fileName.toUpperCase().endsWith(VImage.SUFFIX_1)) {
            return false;
        }
        return true;
    }
}
