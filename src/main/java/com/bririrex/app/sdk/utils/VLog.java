/*
 * Buffers log calls from any thread in a shared queue that one step-runnable writer thread drains.
 * Each call is first checked against logLevel; add then stores a VLogInfo stamped with time and
 * thread name and wakes the writer. The writer turns each entry into one line, appends it to the
 * current rotating text file under FolderPath and echoes it to Android Log. File choice, pruning
 * and zipping all work from names that start with LogName. The static setters change fields the
 * writer reads at its next entry.
 */
package com.bririrex.app.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VLog {
    /**
     * Returned by every level method when its level is filtered out; an accepted entry returns 0
     * from add.
     */
    public final static int NO_LOG = -1;
    /**
     * Minimum level that is queued. Android orders levels VERBOSE < DEBUG < INFO < WARN < ERROR <
     * ASSERT, so the INFO default drops d and v calls until updateLevel(true).
     */
    private static int logLevel = Log.INFO;

    /** 进程前标记 */
    public static String progressName = "[UI]";

    /** 日志放置位置 */
    public static String FolderPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/Android/data/com.bririrex.vcameraclient/log/";

    /** 进行日志记录时日志记录名前缀 */
    public static String LogName = "vlog_";

    /**
     * Name of the file being appended to, relative to FolderPath; null until the first write, then
     * reused until getLogFile finds the file larger than FILE_MAX_SIZE.
     */
    private static String currentLogFileName;
    private static String logSuffix = ".txt";

    /** 系统日志名 */
    public static String SYS_LOG_PATH = FolderPath + "vyou_sys.txt";

    /** 单个日志记录文件的大小 */
    public static long FILE_MAX_SIZE = 1024 * 512;
    /** 单个zip日志记录文件的大小 */
    public static long ZIP_FILE_MAX_SIZE = 1024 * 512;

    /** 换行字符 */
    public final static String LINE_SPLIT = System.getProperty(
            "line.seperator", "\n");

    /**
     * 删除之前旧日志后，保存日志个数
     */
    private static int totalFileNum = 10;

    /**
     * When false, entries still reach Android Log but nothing is written to the log file.
     */
    private static boolean allowWrite = true;

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yy/MM/dd/ HH:mm:ss.SSS");
    /**
     * Gives a fixed-width 14-digit stamp, so comparing names with the same prefix as strings
     * orders them by creation time.
     */
    private static SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Shared between callers and the writer thread; each add and each removal holds this list's
     * lock.
     */
    private final static LinkedList<VLogInfo> logQueue = new LinkedList<VLogInfo>();

    /**
     * Each onStep empties the queue one entry at a time and returns, letting VStepRunnable sleep
     * until the next add wakes it.
     */
    private static final VStepRunnable logRunnable = new VStepRunnable("log_thread") {

        VLogInfo currentInfo;

        @Override
        public void onStep() {
            while (!logQueue.isEmpty()) {
                // Refreshing the step time for each entry keeps a long drain from looking like a
                // stuck step to the force-interrupt check in resume.
                resetStepTime();
                synchronized (logQueue) {
                    this.currentInfo = logQueue.removeFirst();
                }
                if (this.currentInfo == null) {
                    return;
                }
                // Null messages, such as those from e(tag, Throwable) and w(tag, Throwable), get a
                // placeholder before the stack trace is appended.
                if (this.currentInfo.message == null) {
                    this.currentInfo.message = "msg-null";
                }
                if (this.currentInfo.throwable != null) {
                    this.currentInfo.message = this.currentInfo.message
                            + LINE_SPLIT + getStackTraceString(this.currentInfo.throwable);
                }
                // The tag is rewritten in place, so both the file line and the Android Log tag
                // below carry the bracketed form.
                if (this.currentInfo.tag != null && this.currentInfo.tag.length() != 0) {
                    this.currentInfo.tag = "[" + this.currentInfo.tag + "]";
                } else {
                    this.currentInfo.tag = "[tag-null]";
                }

                // With the default progressName, tag "Cam", level WARN and thread "main" give a
                // file line of [time][UI][Cam][WARN][main] followed by the message.
                String msg = "[" + VLog.timeFormat.format(this.currentInfo.timestamp)
                        + "]" + progressName + this.currentInfo.tag
                        + levelTag(this.currentInfo.level)
                        + ("[" + this.currentInfo.threadName + "] ")
                        + this.currentInfo.message + LINE_SPLIT;
                writeToFile(msg);
                String tag;
                // The Android Log tag puts the process mark and thread first, giving
                // [UI][main][Cam] for the same entry.
                tag = progressName + "[" + this.currentInfo.threadName + "]"
                        + this.currentInfo.tag;

                // ASSERT is echoed through Log.e, and any unknown level through Log.v.
                switch (this.currentInfo.level) {
                    case Log.DEBUG:
                        Log.d(tag,
                                this.currentInfo.message);
                        break;
                    case Log.WARN:
                        Log.w(tag,
                                this.currentInfo.message);
                        break;
                    case Log.ERROR:
                    case Log.ASSERT:
                        Log.e(tag,
                                this.currentInfo.message);
                        break;
                    case Log.VERBOSE:
                        Log.v(tag,
                                this.currentInfo.message);
                        break;
                    case Log.INFO:
                        Log.i(tag,
                                this.currentInfo.message);
                        break;
                    default:
                        Log.v(tag,
                                this.currentInfo.message);
                        break;
                }

            }
        }

    };

    private VLog() {
    }

    /**
     * The check runs on the caller's thread, so a filtered call allocates no VLogInfo.
     */
    private static boolean isLevelEnabled(int l) {
        return l >= logLevel;
    }

    public static int d(String tag, String msg) {
        if (isLevelEnabled(Log.DEBUG)) {
            return add(Log.DEBUG, tag, msg,
                    null);
        }
        return NO_LOG;
    }

    public static int i(String tag, String msg) {
        if (isLevelEnabled(Log.INFO)) {
            return add(Log.INFO, tag, msg,
                    null);
        }
        return NO_LOG;
    }

    public static int v(String tag, String msg) {
        if (isLevelEnabled(Log.VERBOSE)) {
            return add(Log.VERBOSE,
                    tag, msg, null);
        }
        return NO_LOG;
    }

    public static int w(String tag, String msg) {
        if (isLevelEnabled(Log.WARN)) {
            return add(Log.WARN, tag, msg,
                    null);
        }
        return NO_LOG;
    }

    public static int e(String tag, String msg) {
        if (isLevelEnabled(Log.ERROR)) {
            return add(Log.ERROR, tag, msg,
                    null);
        }
        return NO_LOG;
    }

    public static int wtf(String tag, String msg) {
        if (isLevelEnabled(Log.ASSERT)) {
            return add(Log.ASSERT, tag, msg,
                    null);
        }
        return NO_LOG;
    }

    public static int d(String tag, boolean msg) {
        if (isLevelEnabled(Log.DEBUG)) {
            return add(Log.DEBUG, tag,
                    String.valueOf(msg), null);
        }
        return NO_LOG;
    }

    public static int d(String tag, int msg) {
        if (isLevelEnabled(Log.DEBUG)) {
            return add(Log.DEBUG, tag,
                    String.valueOf(msg), null);
        }
        return NO_LOG;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (isLevelEnabled(Log.DEBUG)) {
            return add(Log.DEBUG, tag, msg,
                    tr);
        }
        return NO_LOG;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (isLevelEnabled(Log.INFO)) {
            return add(Log.INFO, tag, msg,
                    tr);
        }
        return NO_LOG;
    }

    public static int v(String tag, String msg, Throwable tr) {
        if (isLevelEnabled(Log.VERBOSE)) {
            return add(Log.VERBOSE,
                    tag, msg, tr);
        }
        return NO_LOG;
    }

    public static int w(String tag, String msg, Throwable tr) {
        if (isLevelEnabled(Log.WARN)) {
            return add(Log.WARN, tag, msg,
                    tr);
        }
        return NO_LOG;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (isLevelEnabled(Log.ERROR)) {
            return add(Log.ERROR, tag, msg,
                    tr);
        }
        return NO_LOG;
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        if (isLevelEnabled(Log.ASSERT)) {
            return add(Log.ASSERT, tag, msg,
                    tr);
        }
        return NO_LOG;
    }

    public static int e(String tag, Throwable e) {
        if (isLevelEnabled(Log.ERROR)) {
            return add(Log.ERROR, tag, null, e);
        }
        return NO_LOG;
    }

    public static int w(String tag, Throwable e) {
        if (isLevelEnabled(Log.WARN)) {
            return add(Log.WARN, tag, null, e);
        }
        return NO_LOG;
    }

    public static int wtf(String tag, Throwable e) {
        if (isLevelEnabled(Log.ASSERT)) {
            return add(Log.ASSERT, tag, e.getMessage(), e);
        }
        return NO_LOG;
    }

    /**
     * 将日志加入队列，并唤醒日志线程处理
     */
    public static int add(int level, String tag, String msg, Throwable throwable) {
        // add does no level check of its own, so a direct call always queues; time and thread name
        // are taken here, on the caller's thread, not when the line is written.
        VLogInfo info = new VLogInfo(level, tag, msg, throwable);
        synchronized (logQueue) {
            logQueue.add(info);
        }
        // Starts the writer if it is stopped, or interrupts its sleep so the entry is written
        // without waiting for the timeout.
        logRunnable.resume();
        return 0;
    }

    public static boolean isLoggable(String tag, int level) {
        // Builds the same composite tag the writer uses for Android Log, from progressName, the
        // current thread's name and the raw tag.
        return Log.isLoggable(progressName + "[" + Thread.currentThread().getName() + "]" + tag, level);
    }

    /**
     * Writes straight to Android Log, skipping the queue, the level filter and the file;
     * VStepRunnable logs through here, so the writer thread never queues its own messages.
     */
    public static int println(int priority, String tag, String msg) {
        if (msg == null) {
            msg = "msg-null";
        }
        return Log.println(priority, tag, msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void updateLevel(boolean debug) {
        if (debug) {
            // debug 模式
            logLevel = Log.VERBOSE;
        } else {
            // 发布模式
            logLevel = Log.INFO;
        }

    }

    public static void setAllowWrite(boolean isWrite) {
        allowWrite = isWrite;
    }

    private static String levelTag(int level) {
        String levelTag = null;
        switch (level) {
            case Log.DEBUG:
                levelTag = "[DEBUG]";
                break;
            case Log.WARN:
                levelTag = "[WARN]";
                break;
            case Log.ERROR:
                levelTag = "[ERROR]";
                break;
            case Log.ASSERT:
                levelTag = "[ASSERT]";
                break;
            case Log.VERBOSE:
                levelTag = "[VERBOSE]";
                break;
            case Log.INFO:
                levelTag = "[INFO]";
                break;
            default:
                levelTag = "[UNKNOW]";
                break;
        }
        return levelTag;
    }

    /**
     * Runs for every written line. The folder is listed only on the first call or when the current
     * file has grown past FILE_MAX_SIZE; otherwise the cached name is reused.
     */
    public static String getLogFile() {
        if (currentLogFileName == null) {
            chooseLogFile();
        } else {
            File circleLogFile = new File(currentLogPath());
            if (circleLogFile.length() > FILE_MAX_SIZE) {
                // 重新选择日志
                chooseLogFile();
            }
        }
        return currentLogPath();
    }

    /**
     * Deletes every folder entry except .zip archives, including the file being written; the next
     * write creates it again under the cached name.
     */
    public static void delCrashFiles() {
        File dirfa = new File(VLog.FolderPath);
        File[] files = dirfa.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".zip")) {
                    continue;
                }
                f.delete();
            }
        }
    }

    public static void deleteLogs() {
        FileUtils.DeleteFolder(FolderPath, null);
    }

    /**
     * Earlier archives in the folder are deleted, and every other entry plus SYS_LOG_PATH, when it
     * exists, goes to FileUtils.zipFiles. The archive is returned only if it exists and is smaller
     * than ZIP_FILE_MAX_SIZE, otherwise null.
     */
    public static synchronized File getLogZip(String name, String sufSubName) {
        List<File> files = new ArrayList<>();
        File dirfa = new File(VLog.FolderPath);
        File[] brokefiles = dirfa.listFiles();
        if (brokefiles != null) {
            for (File f : brokefiles) {
                if (f.getName().endsWith(".zip")) {
                    f.delete();
                } else {
                    files.add(f);
                }
            }
        }
        File f = new File(VLog.SYS_LOG_PATH);
        if (f.exists()) {
            files.add(f);
        }

        String zipPath = FolderPath + "/" + name + ".zip";
        File f_zip = new File(zipPath);
        if (!f_zip.getParentFile().exists()) {
            f_zip.getParentFile().mkdirs();
        } else {
            f_zip.delete();
        }

        FileUtils.zipFiles(files, f_zip, sufSubName);
        // With the default limit of 512 KiB, a 600 KiB archive stays on disk but null is returned.
        if (f_zip.exists() && f_zip.length() < ZIP_FILE_MAX_SIZE) {
            return f_zip;
        }
        return null;
    }

    private static String currentLogPath() {
        return FolderPath + currentLogFileName;
    }

    /**
     * Select the log file to write to
     */
    private static String chooseLogFile() {

        File dirfa = new File(VLog.FolderPath);
        File[] files = dirfa.listFiles();
        if (files == null) {
            // The folder does not exist or cannot be listed; the directory is created and a name
            // is picked.
            dirfa.mkdirs();
            currentLogFileName = LogName + fileNameFormat.format(System
                    .currentTimeMillis()) + logSuffix;
            Log.v("VLog", "getLogFile null:" + FILE_MAX_SIZE + " " + currentLogPath());
            return currentLogFileName;
        }

        // Only plain files whose names start with the current LogName take part in rotation; other
        // files are ignored.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                continue;
            }
            if (files[i].getName().startsWith(LogName)) {
                names.add(files[i].getName());
            }
        }
        // Sort
        if (names.size() > 1) {
            // Descending order puts the largest name, which carries the newest timestamp, at index
            // 0.
            sort(names, false);
        }

        // Remove old log files
        deleteOldLogs(totalFileNum, names);

        // With totalFileNum 10 and twelve names, indices 10 and 11 are deleted and the newest is
        // reused. If it is over FILE_MAX_SIZE, only nine are kept so the new file brings the count
        // back to ten.
        if (names.isEmpty()) {
            // Need new file
            currentLogFileName = LogName + fileNameFormat.format(System.currentTimeMillis()) + logSuffix;
        } else {
            currentLogFileName = names.get(0);
            File circleLogFile = new File(currentLogPath());
            if (circleLogFile.length() > FILE_MAX_SIZE) {
                deleteOldLogs(totalFileNum - 1, names);
                // Need new file
                currentLogFileName = LogName + fileNameFormat.format(System.currentTimeMillis()) + logSuffix;
            }
        }
        return currentLogFileName;
    }

    /**
     * Sort the log files name
     */
    public static void sort(List<String> list, final boolean flag) {
        Collections.sort(list, new Comparator<String>() {

            @Override
            public int compare(String s, String s1) {
                if (s.compareTo(s1) > 0) {
                    return flag ? 1 : -1;
                } else if (s.compareTo(s1) < 0) {
                    return flag ? -1 : 1;
                }
                return 0;
            }
        });
    }

    /**
     * Delete some old log files
     */
    private static void deleteOldLogs(int max, List<String> files) {
        // Keeps the first max names, deletes the files for the rest and removes those names from
        // the caller's list; a max at or above the list size deletes nothing.
        List<String> temp = new ArrayList<String>();
        for (int i = max; i < files.size(); i++) {
            String name = files.get(i);
            temp.add(name);
            String filePath = FolderPath + name;
            FileUtils.deleteFile(filePath);
        }
        if (temp.size() > 0) {
            files.removeAll(temp);
            temp.clear();
        }
    }

    /**
     * Opens the file in append mode for each line and closes it right after. An IOException while
     * choosing, opening or appending drops that line without notice; only a failed close reaches
     * Android Log.
     */
    private static void writeToFile(String msg) {
        if (!allowWrite) {
            return;
        }
        Writer writer = null;
        try {
            File file = new File(getLogFile());
            writer = new FileWriter(file, true);
            writer.append(msg);
        } catch (IOException e) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("VLog", "Close file handler falied.", e);
                }
            }
        }

    }

    /**
     * @param num 设置可存储的日志文件数
     */
    public static void setTotalFileNum(int num) {
        totalFileNum = num;
    }

    /**
     * @param size 设置每个日志文件可自定义大小(字节)
     */
    public static void setLogFileMaxSize(long size) {
        // Also sets the archive limit to five times the file size, so 512 KiB files allow an
        // archive of up to 2.5 MiB.
        FILE_MAX_SIZE = size;
        ZIP_FILE_MAX_SIZE = size * 5L;
    }

    /**
     * @param Name 设置自定义日志名
     */
    public static void setLogName(String Name) {
        // The separator is added here, so the name app gives files starting app_. The file already
        // in use keeps its old name until it grows past FILE_MAX_SIZE.
        LogName = Name + "_";
    }

    /**
     * @param suf 设置自定义日志文件名。格式：(Name的值) + (时间戳).(suf的值)
     */
    public static void setLogSufName(String suf) {
        logSuffix = "." + suf;
    }

    public static void udateStoragePath(String filePath) {
        // currentLogPath joins FolderPath and the file name with no separator, so the path given
        // needs a trailing one; SYS_LOG_PATH inserts its own. The cached file name is kept for the
        // new folder.
        FolderPath = filePath;
        SYS_LOG_PATH = FolderPath + "/" + "vyou_sys.txt";
    }

    public static void setExecutor(ExecutorService exc) {
        // Lets the writer loop run on a pool thread; VThreadPool passes its rebuilt pool here
        // after a rejection.
        logRunnable.setExecutor(exc);
    }

}
