/*
 * Computes MD5 digests of UTF-8 text and of file contents, rendered through toHex as lowercase
 * hex; md5hash only forwards to Md5.
 */
package com.bririrex.app.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制
 */
public class MD5Utils {

    /**
     * Any failure, including null text, yields an empty string. getFileMd5 returns null on failure
     * instead.
     */
    public static String Md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    /** 用作缓存文件名的网址摘要 */
    public static String md5hash(String key) {
        return Md5(key);
    }

    /** 文件内容的 MD5，读取失败时为 null */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of file. The > 0 test also ends the loop on 0, which a
            // non-empty buffer never gets from FileInputStream.
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        } finally {
            IoUtils.closeSilently(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so negative bytes still print as two
            // digits; for example, (byte) -1 becomes "ff". The 16 digest bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
