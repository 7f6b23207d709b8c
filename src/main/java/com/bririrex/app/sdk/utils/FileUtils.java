/*
 * Provides static path and file helpers that work on strings, treat both / and \ as separators
 * and, where noted, strip a ?-query first. The name helpers build on each other: getUrlFileName
 * and getFileExtension go through getFileName, and the media checks and getMimeType go through
 * getFileExtension. The file helpers create missing parent folders, report IO failures as false,
 * and close streams with IoUtils.closeSilently.
 */
package com.bririrex.app.sdk.utils;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件与路径工具
 */
public class FileUtils {
    /**
     * Compared against the lower-cased extension, so "A.MP4" counts as video.
     */
    private static final String[] VIDEO_EXTS = { "mp4", "mov", "avi", "3gp", "mkv", "ts", "m4v", "flv", "wmv", "h264", "h265" };
    private static final String[] AUDIO_EXTS = { "mp3", "aac", "wav", "m4a", "amr", "ogg", "flac", "wma" };

    /** 路径中最后一个 / 或 \ 之后的部分 */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // With no separator idx is -1 and the whole path comes back; a trailing separator, as in
        // "a/b/", gives an empty name.
        int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(idx + 1);
    }

    /** 网址的文件名，不含 ? 之后的参数和扩展名 */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        return getFileNameNoEx(getFileName(q >= 0 ? url.substring(0, q) : url));
    }

    /** 去掉扩展名（保留目录部分） */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) {
            return null;
        }
        int dot = filename.lastIndexOf('.');
        int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        // A dot before the last separator belongs to a folder, so "a.b/c" comes back unchanged,
        // while a leading-dot name such as ".cfg" becomes empty.
        if (dot > sep) {
            return filename.substring(0, dot);
        }
        return filename;
    }

    /** 所在目录，不带结尾的 / */
    public static String getFileUrlNoName(String path) {
        if (path == null) {
            return null;
        }
        int idx = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        // Both a path with no separator and "/a.mp4" (where idx is 0) give an empty string.
        return idx >= 0 ? path.substring(0, idx) : "";
    }

    /** 扩展名（不含点），没有时为空串 */
    public static String getFileExtension(String path) {
        // Strips any query first, so "x.jpg?w=1" gives "jpg"; a null path gives an empty string.
        int q = path == null ? -1 : path.indexOf('?');
        String name = getFileName(q >= 0 ? path.substring(0, q) : path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Only the last dot counts, so "a.tar.gz" gives "gz".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public static String getFileExtension(File file) {
        return file == null ? "" : getFileExtension(file.getName());
    }

    /** 去掉盘符，例如 "A:/DCIM/a.mp4" 得到 "/DCIM/a.mp4" */
    public static String getFilePathNoDriver(String path) {
        // Any path whose second character is a colon is treated as having a drive, whatever its
        // first character.
        if (path != null && path.length() >= 2 && path.charAt(1) == ':') {
            return path.substring(2);
        }
        return path;
    }

    /** 去掉文件名中不能用的字符（\ / : * ? " < > | 空白）：bssid 成为 12 位的文件夹名（VAlbum.getIdByPath） */
    public static String forceTrimFileName(String name) {
        if (name == null) {
            return null;
        }
        // For example, "aa:bb:cc dd" becomes "aabbccdd".
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "");
    }

    public static boolean isFileExist(String path) {
        // True for directories as well as files.
        return path != null && new File(path).exists();
    }

    /** 目录不存在时创建 */
    public static void createIfNoExists(String dirPath) {
        if (dirPath == null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // Creates any missing parent directories too.
            dir.mkdirs();
        }
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        // Directories are never deleted here; a directory path returns false.
        return f.isFile() && f.delete();
    }

    /**
     * 删除目录及其内容；名字在 keepNames 中（或以其结尾）的文件保留，有保留时目录也保留。
     * path 是文件时只删该文件。
     */
    public static boolean DeleteFolder(String path, String[] keepNames) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        // For example, with keepNames {".db"}, a folder holding a.db and b.txt loses b.txt but
        // keeps both a.db and itself, and the call returns true.
        return deleteTree(f, keepNames);
    }

    private static boolean deleteTree(File f, String[] keepNames) {
        if (f.isFile()) {
            // Matching is by name suffix, so a keep entry "log" also keeps "catalog".
            if (isKept(f.getName(), keepNames)) {
                return true;
            }
            return f.delete();
        }
        boolean ok = true;
        // listFiles gives null when the directory cannot be read; the loop is then skipped, but
        // deleting the directory is still tried below.
        File[] files = f.listFiles();
        if (files != null) {
            for (File child : files) {
                ok &= deleteTree(child, keepNames);
            }
        }
        // Lists the directory again after its children are processed, so it is removed only if
        // nothing (kept or undeleted) remains.
        String[] left = f.list();
        if (left == null || left.length == 0) {
            ok &= f.delete();
        }
        return ok;
    }

    private static boolean isKept(String name, String[] keepNames) {
        if (keepNames == null) {
            return false;
        }
        for (String keep : keepNames) {
            // Null entries in keepNames are ignored.
            if (keep != null && name.endsWith(keep)) {
                return true;
            }
        }
        return false;
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        // Overwrites any existing destination.
        return copyFile(srcPath, dstPath, true);
    }

    /**
     * 复制文件，目标目录不存在时创建；isOverwrite 为 false 且目标已存在时不复制
     */
    public static boolean copyFile(String srcPath, String dstPath, boolean isOverwrite) {
        File src = new File(srcPath);
        File dst = new File(dstPath);
        // A missing source or a directory source returns false before anything is created.
        if (!src.isFile()) {
            return false;
        }
        if (dst.exists() && !isOverwrite) {
            return false;
        }
        // A bare relative name has no parent, so no directory is made for it.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeSilently(in);
            IoUtils.closeSilently(out);
        }
    }

    /** 文件或目录（含子目录）的字节数 */
    public static long getFileSize(File file) {
        // Missing files count as 0, and directories sum their contents recursively; directory
        // entries themselves add nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    /** 字节数显示为 B、KB、MB、GB，保留两位小数 */
    public static String showFileSize(long size) {
        // Thresholds are powers of 1024: 1536 gives "1.50KB", and 1048576 gives "1.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /** 存储容量显示为 M 或 G，保留一位小数 */
    public static String showFileSizeForStorage(long size) {
        // Below 1 GiB the value is shown in megabytes, so 524288 bytes shows as "0.5M".
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
    }

    /**
     * Both isVideoExt and isVideo accept either a bare name or a full path, since both go through
     * getFileExtension.
     */
    public static boolean isVideoExt(String fileName) {
        return hasExt(fileName, VIDEO_EXTS);
    }

    public static boolean isVideo(String path) {
        return hasExt(path, VIDEO_EXTS);
    }

    public static boolean isAudio(String path) {
        return hasExt(path, AUDIO_EXTS);
    }

    private static boolean hasExt(String path, String[] exts) {
        // A name without an extension gives an empty string, which matches no list entry.
        String ext = getFileExtension(path).toLowerCase(Locale.US);
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** 按文件名猜测的 MIME 类型，如 "image/jpeg"；猜不出时为空串 */
    public static String getMimeType(String path) {
        // The platform's name-based guess is tried first. Only when it returns null does a video
        // extension map to "video/<ext>", lower-cased, so "clip.MKV" becomes "video/mkv".
        String type = path == null ? null : URLConnection.guessContentTypeFromName(getFileName(path));
        if (type == null) {
            if (isVideo(path)) {
                return "video/" + getFileExtension(path).toLowerCase(Locale.US);
            }
            return "";
        }
        return type;
    }

    /** 目录存在（不存在时创建）并且可写 */
    public static boolean isWriteable(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // Creates the directory as a side effect, even when the caller only wants to check it.
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    /**
     * 把位图存成 JPEG；quality 为 0 时用 100
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // Any quality at or below 0 becomes 100, not just 0; values above 100 go to compress
            // unchanged.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality <= 0 ? 100 : quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeSilently(out);
        }
    }

    /**
     * 把文件压缩到 zipFile；folderName 非空时放在 zip 里的这个目录下
     */
    public static boolean zipFiles(Collection<File> files, File zipFile, String folderName) {
        // For example, folderName "logs" stores a.txt as "logs/a.txt" in the archive, while a null
        // or empty folderName stores it at the root.
        String prefix = (folderName == null || folderName.isEmpty()) ? "" : folderName + "/";
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buf = new byte[8192];
            for (File f : files) {
                // Nulls, directories and missing files are skipped without notice, so the method
                // can return true for an empty archive.
                if (f == null || !f.isFile()) {
                    continue;
                }
                // Entries use only the file name, so two same-named files from different folders
                // make putNextEntry throw a duplicate-entry ZipException, and the method returns
                // false.
                zos.putNextEntry(new ZipEntry(prefix + f.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(f));
                try {
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        zos.write(buf, 0, len);
                    }
                } finally {
                    // Each input is closed before the next one opens, so only one source file is
                    // open at a time.
                    IoUtils.closeSilently(in);
                }
                zos.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeSilently(zos);
        }
    }
}
