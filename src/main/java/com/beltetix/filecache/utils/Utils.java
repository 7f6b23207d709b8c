/*
 * Static helpers shared by the cache code: MD5 hex keys, launching AsyncTasks on a shared
 * executor, quiet closing and sleeping, and URL checks. The static initializer sets executor to
 * AsyncTask's thread pool and changes that pool's rejection policy, which affects every task
 * submitted to it.
 */
package com.beltetix.filecache.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.security.MessageDigest;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static Executor executor;

    public static String Md5(String str) {
        MessageDigest md5 = null;
        // Null or empty input, or any hashing failure, returns str unchanged instead of a hash.
        if (str != null && !str.equals("")) {
            try {
                md5 = MessageDigest.getInstance("MD5");

                char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
                        '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
                byte[] bytes;

                bytes = md5.digest(str.getBytes("UTF8"));
                StringBuffer md5sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Each byte becomes two lowercase hex digits, so the result has 32 characters.
                    // For example, byte -85 is 171 after masking, which gives 'a' (171/16=10) and
                    // 'b' (171%16=11).
                    md5sb.append(hexDigits[(bytes[i] & 0xff) / 16]);
                    md5sb.append(hexDigits[(bytes[i] & 0xff) % 16]);
                }
                return md5sb.toString();
            } catch (Exception e) {
            }
        }
        return str;
    }

    @SuppressLint("NewApi")
    public static void asyncTaskExec(AsyncTask task) {
        // Before Honeycomb, execute() is used and the static block leaves executor unset. From
        // Honeycomb on, tasks go to the shared pool.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute();
        } else {
            task.executeOnExecutor(executor);
        }
    }

    @SuppressLint("NewApi")
    public static void asyncTaskExecParam(AsyncTask task, Object... param) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(param);
        } else {
            task.executeOnExecutor(executor, param);
        }
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        if (url.lastIndexOf('/') != -1) {
            url = url.substring(url.lastIndexOf('/') + 1, url.length());
        }
        return url;
    }

    public static boolean isNetworkUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        Pattern p = Pattern
                .compile("(http://|ftp://|https://|www)[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)*?[^\u4e00-\u9fa5\\s]*");
        Matcher matcher = p.matcher(url);
        // matches() requires the whole string to fit the pattern, so it must begin with one of the
        // listed schemes or with "www".
        return matcher.matches();
    }

    public static void sleep(long ms) {
        // Non-positive delays return at once, and an interrupt ends the sleep early without being
        // reported.
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
            }
        }
    }

    // 释放掉最久没执行
    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Utils.executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            // When the pool's queue is full, the oldest waiting task is dropped instead of the new
            // one being rejected.
            if (Utils.executor instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) Utils.executor)
                        .setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
            }
        }
    }
}
