/*
 * Keeps one current file per SFKey, in a folder named after the key under a single root. getSingle
 * creates the key's folder and returns it with the target path. The caller then writes the file,
 * checks it with isTargetExist or clears older files with delHistorys; checkFolder and cleanFolder
 * act on every key at once.
 */
package com.bririrex.app.sdk.sharedata;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

import java.io.File;

/**
 * 每个 SFKey 一个文件夹，文件夹里只保留当前的一个文件（截图、临时缩略图等）。
 * 根目录在 StorageMgr 的临时目录下：StorageMgr.CACHE_PATH_TEMP/single/
 */
public class VSingleFile {

    public enum SFKey {
        snapshot_drive_track, snapshot_drive_score, thumb_temp_video
    }

    private static String rootPath() {
        return StorageMgr.CACHE_PATH_TEMP + "single/";
    }

    public static class SFResult {
        public final String folder;
        public final String targetPath;

        SFResult(String folder, String targetPath) {
            this.folder = folder;
            this.targetPath = targetPath;
        }

        public boolean isTargetExist() {
            return new File(targetPath).exists();
        }

        /**
         * 删除同一文件夹里的其他文件；includeTarget 为 true 时连目标文件一起删除
         */
        public void delHistorys(boolean includeTarget) {
            File[] files = new File(folder).listFiles();
            if (files == null) {
                return;
            }
            for (File f : files) {
                // Subfolders are passed to delete as well, and File.delete removes a folder only
                // when it is empty.
                if (includeTarget || !f.getAbsolutePath().equals(new File(targetPath).getAbsolutePath())) {
                    f.delete();
                }
            }
        }
    }

    private static File folderOf(SFKey key) {
        return new File(rootPath(), key.name());
    }

    public static SFResult getSingle(SFKey key, String fileName) {
        File folder = folderOf(key);
        folder.mkdirs();
        return new SFResult(folder.getAbsolutePath(), new File(folder, fileName).getAbsolutePath());
    }

    /**
     * 路径是否在 VSingleFile 的目录下
     */
    public static boolean isMine(String path) {
        if (path == null) {
            return false;
        }
        // The added separator keeps siblings out: with root .../single, a path
        // .../single/thumb_temp_video/a.jpg gives true, while .../single2/a.jpg and the root
        // itself give false.
        return new File(path).getAbsolutePath().startsWith(new File(rootPath()).getAbsolutePath() + File.separator);
    }

    public static void checkFolder() {
        for (SFKey key : SFKey.values()) {
            folderOf(key).mkdirs();
        }
    }

    /**
     * 清空每个 SFKey 文件夹里的文件；deleteFolder 为 true 时文件夹也删除
     */
    public static void cleanFolder(boolean deleteFolder) {
        for (SFKey key : SFKey.values()) {
            File folder = folderOf(key);
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            if (deleteFolder) {
                // This succeeds only once the folder is empty, so a folder holding a non-empty
                // subfolder stays.
                folder.delete();
            }
        }
    }
}
