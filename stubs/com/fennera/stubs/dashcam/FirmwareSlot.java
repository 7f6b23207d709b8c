// Stands in for the dashcam's firmware update: the MD5 the app announces (API_UpdFileMd5) and the package it uploads (/UploadFile).
package com.fennera.stubs.dashcam;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * The camera takes a firmware package only after its name and MD5 were announced: the upload is a
 * multipart/form-data POST whose "file" part must carry that name and hash to that MD5. The last
 * package taken is kept (name and bytes) until the next one.
 */
public class FirmwareSlot {
    private String announcedName;
    private String announcedMd5;
    private String name;
    private byte[] data;

    /** API_UpdFileMd5 {"filename","md5"}. */
    synchronized void announce(String fileName, String md5) {
        announcedName = fileName;
        announcedMd5 = md5;
    }

    /** The body of a POST to /UploadFile; false when nothing was announced or it does not match. */
    synchronized boolean upload(String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || announcedMd5 == null) {
            return false;
        }
        byte[] boundary = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int headStart = indexOf(body, boundary, 0);
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
        int end = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1), headEnd);
        if (headStart < 0 || headEnd < 0 || end < 0) {
            return false;
        }
        String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
        int fn = head.indexOf("filename=\"");
        String fileName = fn < 0 ? "" : head.substring(fn + 10, head.indexOf('"', fn + 10));
        byte[] file = Arrays.copyOfRange(body, headEnd + 4, end);
        if (!fileName.equals(announcedName) || !md5(file).equalsIgnoreCase(announcedMd5)) {
            return false;
        }
        name = fileName;
        data = file;
        announcedName = announcedMd5 = null;
        return true;
    }

    /** The name of the last package taken, or null. */
    public synchronized String name() {
        return name;
    }

    /** The last package taken, or null. */
    public synchronized byte[] data() {
        return data;
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        if (from < 0) {
            return -1;
        }
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
