/*
 * Trims a log folder down to its most recently modified files, and logs a message together with
 * the current call stack.
 */
package com.bririrex.app.sdk.utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 日志文件整理与调用栈打印
 */
public class LogcatUtils {

    /**
     * 日志目录中只保留最新的 keepCount 个文件，其余删除
     */
    public static void cleanLogcatFile(String folderPath, int keepCount) {
        if (folderPath == null) {
            return;
        }
        File[] files = new File(folderPath).listFiles();
        if (files == null || files.length <= keepCount) {
            return;
        }
        // Sorts newest first by last-modified time, so every index from keepCount on is an older
        // file. Example: with keepCount 5 and 8 entries, the three oldest are the candidates.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (int i = keepCount; i < files.length; i++) {
            // Subfolders are never deleted but still take up places in the kept range.
            if (files[i].isFile()) {
                files[i].delete();
            }
        }
    }

    /**
     * 打印当前线程的调用栈，便于追查是谁调用了这里
     */
    public static void printStack(String tag, Object msg) {
        // The Throwable is never thrown; it only carries the current stack for VLog.v to print.
        VLog.v(tag, String.valueOf(msg), new Throwable("printStack"));
    }
}
