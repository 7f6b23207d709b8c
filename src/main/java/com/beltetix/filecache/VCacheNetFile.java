/*
 * Disk cache for remote files, laid out as cacheDir, then the MD5 of the group, then the file name
 * taken from the URL. getFilePath returns a cached copy and touches its modification time. On a
 * miss it downloads synchronously into a .tmp file, renames that into place, and then calls trim.
 * trim counts files across all group folders and deletes the oldest by modification time until at
 * most maxCount remain.
 */
package com.beltetix.filecache;

import android.util.Log;

import com.beltetix.filecache.utils.HttpDownloader;
import com.beltetix.filecache.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 网络文件的磁盘缓存：cacheDir/分组/文件名，最多保留 maxCount 个文件（先删最久未用的）
 */
public class VCacheNetFile {
    private String cacheDir;
    private int maxCount;

    public VCacheNetFile(String cacheDir, int maxCount) {
        // The trailing slash lets later paths be built by plain string concatenation.
        if (!cacheDir.endsWith("/")) {
            cacheDir = cacheDir + "/";
        }
        this.cacheDir = cacheDir;
        this.maxCount = maxCount;
        new File(cacheDir).mkdirs();
    }

    /**
     * 本地缓存的路径；没有缓存时同步下载。url 不是网络地址时原样返回，下载失败返回 null
     */
    public String getFilePath(String group, String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        File file = new File(cacheDir + Utils.Md5(group) + "/" + Utils.getFileName(url));
        // A zero-length file counts as missing and is downloaded again. Touching lastModified
        // records the hit as recent use, which trim's ordering relies on.
        if (file.exists() && file.length() > 0) {
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        // The download goes to a .tmp file and is renamed only when complete, so a failed download
        // never leaves a file that the exists check would treat as cached.
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        try {
            new HttpDownloader(true, 10).downloadFile(url, tmp, null, false);
            if (!tmp.renameTo(file)) {
                return null;
            }
        } catch (Exception e) {
            Log.e("VCacheNetFile", "getFilePath " + url, e);
            tmp.delete();
            return null;
        }
        trim();
        return file.getAbsolutePath();
    }

    private void trim() {
        List<File> files = new ArrayList<File>();
        File[] groups = new File(cacheDir).listFiles();
        if (groups == null) {
            return;
        }
        for (File g : groups) {
            File[] fs = g.listFiles();
            if (fs != null) {
                files.addAll(Arrays.asList(fs));
            }
        }
        if (files.size() <= maxCount) {
            return;
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f1.lastModified(), f2.lastModified());
            }
        });
        // For example, with maxCount 50 and 53 files sorted oldest first, indices 0 to 2 are
        // deleted.
        for (int i = 0; i < files.size() - maxCount; i++) {
            files.get(i).delete();
        }
    }
}
