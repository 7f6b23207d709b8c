/*
 * Closes Closeable objects without throwing: null is ignored and any exception from close is
 * swallowed. The RandomAccessFile and Socket helpers only delegate to closeSilently.
 */
package com.bririrex.app.sdk.utils;

import java.io.Closeable;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * 关闭流时忽略异常
 */
public class IoUtils {

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // 忽略
        }
    }

    public static void closeRandomAccessFile(RandomAccessFile file) {
        closeSilently(file);
    }

    public static void closeSocket(Socket socket) {
        closeSilently(socket);
    }
}
