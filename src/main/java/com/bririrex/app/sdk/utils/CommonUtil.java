/*
 * Groups static helpers for numeric version comparison, app-mode and device checks, and archive
 * extraction. The tar, tar.gz and zip methods each open a stream and hand it to one extract loop,
 * which always closes it. Each of them logs any IOException and returns false.
 */
package com.bririrex.app.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bririrex.app.sdk.GlobalConfig;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * 版本比较、解压与设备能力检查
 */
public class CommonUtil {

    /**
     * 按点分隔的数字逐段比较，忽略数字以外的字符（"v1.0.3" 与 "1.0.3" 相同）。
     * v1 大返回 1，相等返回 0，小返回 -1
     */
    public static int versionCompare(String v1, String v2) {
        // All characters except digits and dots are stripped before splitting, so "v1.10" becomes
        // ["1","10"]; a null version acts like an empty one.
        String[] a = (v1 == null ? "" : v1).replaceAll("[^0-9.]", "").split("\\.");
        String[] b = (v2 == null ? "" : v2).replaceAll("[^0-9.]", "").split("\\.");
        // The shorter version is padded with zeros: "1.0" equals "1", and "1.0.1" compared with
        // "1" returns 1 because 1 > 0 at index 2.
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            // Segments compare as numbers, not text, so "1.10" against "1.9" returns 1 because 10
            // > 9.
            long x = i < a.length ? toLong(a[i]) : 0;
            long y = i < b.length ? toLong(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Empty segments, as in "1..2", and digit runs too long for a long both count as 0.
     */
    private static long toLong(String s) {
        try {
            return s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 是否厂家自己的 app（非外发的定制版） */
    public static boolean isVYouApp() {
        return GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix
                || GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix_Car;
    }

    public static boolean sdCardIsAvailable() {
        // True only for a read-write mount; a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasCamera(Context context) {
        // Counts any camera, front or back, using the system feature flag.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean zipFiles(List<File> files, File zipFile, String folderName) {
        // Delegates to FileUtils.zipFiles, which skips anything that is not a regular file.
        return FileUtils.zipFiles(files, zipFile, folderName);
    }

    /** 解开 tar 到 outDir；isOverwrite 为 false 时已有文件不覆盖 */
    public static boolean unTar(String tarPath, String outDir, boolean isOverwrite) {
        try {
            // The file is opened before extract runs; if opening fails, nothing is extracted and
            // false is returned.
            return extract(new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tarPath))), outDir, isOverwrite);
        } catch (IOException e) {
            VLog.e("CommonUtil", "unTar " + tarPath, e);
            return false;
        }
    }

    /** 解开 tar.gz 到 outDir */
    public static boolean doUnTarGz(String tarGzPath, String outDir, boolean isOverwrite) {
        try {
            // The gzip layer is decoded first, and the tar entries are read from its output.
            return extract(new TarArchiveInputStream(new GzipCompressorInputStream(
                    new BufferedInputStream(new FileInputStream(tarGzPath)))), outDir, isOverwrite);
        } catch (IOException e) {
            VLog.e("CommonUtil", "doUnTarGz " + tarGzPath, e);
            return false;
        }
    }

    /** 解开 zip 到 outDir */
    public static boolean unZip(String zipPath, String outDir, boolean isOverwrite) {
        try {
            return extract(new ZipArchiveInputStream(new BufferedInputStream(new FileInputStream(zipPath))), outDir, isOverwrite);
        } catch (IOException e) {
            VLog.e("CommonUtil", "unZip " + zipPath, e);
            return false;
        }
    }

    private static boolean extract(ArchiveInputStream<? extends ArchiveEntry> in, String outDir, boolean isOverwrite) throws IOException {
        // The target directory is resolved to its canonical form once, so every entry is compared
        // against the same resolved root.
        File root = new File(outDir).getCanonicalFile();
        try {
            ArchiveEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                // Canonicalising resolves ".." and links. An entry such as "../x" lands outside
                // root and aborts the whole extraction with an IOException, while files written
                // before it stay in place.
                File out = new File(root, entry.getName()).getCanonicalFile();
                // The added separator stops a sibling such as /data/outX from passing as inside
                // root /data/out through the prefix alone.
                if (!out.equals(root) && !out.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Entry outside target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Skipping an existing file also skips its data, because the next getNextEntry
                // moves past it.
                if (out.exists() && !isOverwrite) {
                    continue;
                }
                // Creates missing parent folders for archives that list files without separate
                // directory entries.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int len;
                    // Reads only the current entry's bytes, since the archive stream reports end
                    // of data at the end of each entry.
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                } finally {
                    IoUtils.closeSilently(os);
                }
            }
            // True means every entry was written or skipped; any failure reaches the caller as an
            // IOException.
            return true;
        } finally {
            IoUtils.closeSilently(in);
        }
    }
}
