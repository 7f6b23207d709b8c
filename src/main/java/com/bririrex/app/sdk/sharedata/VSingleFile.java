package com.bririrex.app.sdk.sharedata;

import android.os.Environment;

import java.io.File;

/**
 * 每个 SFKey 一个文件夹，文件夹里只保留当前的一个文件（截图、临时缩略图等）。
 * 根目录与 StorageMgr 的默认临时目录相同：数据分区下 Android/data/com.bririrex.vcameraclient/tmp/single/
 */
public class VSingleFile {

    public enum SFKey {
        snapshot_drive_track, snapshot_drive_score, thumb_temp_video
    }

    public static String ROOT_PATH = Environment.getDataDirectory().getAbsolutePath()
            + "/Android/data/com.bririrex.vcameraclient/tmp/single/";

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
                if (includeTarget || !f.getAbsolutePath().equals(new File(targetPath).getAbsolutePath())) {
                    f.delete();
                }
            }
        }
    }

    private static File folderOf(SFKey key) {
        return new File(ROOT_PATH, key.name());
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
        return new File(path).getAbsolutePath().startsWith(new File(ROOT_PATH).getAbsolutePath() + File.separator);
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
                folder.delete();
            }
        }
    }
}
