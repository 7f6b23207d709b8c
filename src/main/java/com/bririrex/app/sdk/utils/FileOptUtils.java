/*
 * Static helpers for copying, moving, deleting and renaming files and directory trees with
 * java.io, plus MediaStore deletion and a migration of old storage folders into new roots.
 * Directory copy and move walk the tree and reuse the single-file copy, and a move is a copy
 * followed by deleting the source rather than a rename. The recursive methods ignore the results
 * of their nested steps. The File-based copy and move methods pass IOException on, while the
 * moveData wrappers catch it and log it. On newer Android, deleletPathsByMedia looks up content
 * URIs for image and video paths and asks the system, through the calling Activity, to confirm
 * their removal.
 */
package com.bririrex.app.sdk.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件相关操作
 */
public class FileOptUtils {

    private static final String TAG       = "FileOptUtils";
    /**
     * Computed once at class load: true on API levels above P when the app is not in legacy
     * external storage mode. The && short-circuit keeps Environment.isExternalStorageLegacy, which
     * exists only from API 29, from being called on older devices.
     */
    private static final boolean isAndroidQ = Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Environment.isExternalStorageLegacy();
    /**
     * Request code callers can pass to the MediaStore delete methods; the user's answer comes back
     * to the Activity's onActivityResult under whatever code was passed.
     */
    public static final int REQUESTCODE = 121;
    /**
     * FILE_IMAGE and FILE_VIDEO are matched as substrings of a file's MIME type, so "image/jpeg"
     * counts as image and "video/mp4" as video.
     */
    public static final String FILE_IMAGE = "image";
    public static final String FILE_VIDEO = "video";
    public static final String FILE_DELETE_LIST = "file_delete_list";

    /**
     * 拷贝文件
     */
    public static boolean copyFileTo(File srcFile, File destFile) throws IOException {
        // Only plain-file pairs are copied. A destination that does not exist yet passes this
        // check, and FileOutputStream then creates it or truncates an existing file.
        if (srcFile.isDirectory() || destFile.isDirectory()) 
            return false;// 判断是否是文件

        FileInputStream in = new FileInputStream(srcFile);
        FileOutputStream out = new FileOutputStream(destFile);

        // Copies in 1024-byte chunks, writing only the i bytes each read returned, so the last
        // partial chunk is not padded.
        byte[] buffer = new byte[1024];
        int i = 0;
        while ((i = in.read(buffer)) != -1) {
            out.write(buffer, 0, i);
        }

        out.flush();
        out.close();
        in.close();
        return true;

    }

    /**
     * 拷贝目录下的所有文件(支持子目录)
     */
    public static boolean copyFilesTo(File srcPath, File destPath) throws IOException {
        // Both paths must already be directories, since isDirectory is false for a missing path.
        // The result of each nested copy is not checked, so true only says the walk ran.
        if (!srcPath.isDirectory() || !destPath.isDirectory()) {
            return false;
        }
        if (!destPath.exists()) {// 判断目标目录是否存在
            return false;
        }
        File[] files = srcPath.listFiles();
        // 遍历需要复制的目录下的文件
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                // Each copy keeps its source name under destPath, e.g. src/a.jpg copied into dst
                // gives dst/a.jpg.
                File destFile = new File(destPath.getPath() + "/" + files[i].getName());
                copyFileTo(files[i], destFile);
            } else {
                if (files[i].isDirectory()) {
                    File oneDestFile = new File(destPath.getPath() + "/" + files[i].getName());
                    // The recursive call returns false unless oneDestFile is an existing
                    // directory, so it has to be in place before recursing.
                    FileUtils.createIfNoExists(oneDestFile.getAbsolutePath());
                    copyFilesTo(files[i], oneDestFile);
                }
            }
        }
        return true;
    }

    /**
     * 拷贝SD文件
     */
    public static boolean copySDFileTo(String srcFile, String destFile) throws IOException {
        return copyFileTo(new File(srcFile), new File(destFile));
    }

    /**
     * 拷贝SD目录文件(支持子目录)
     */
    public static boolean copySDFilesTo(String srcPath, String destPath) throws IOException {
        return copyFilesTo(new File(srcPath), new File(destPath));
    }

    /**
     * 删除目录下所有文件(支持子目录)
     */
    public static boolean delDir(File dir) {
        // Returns false for null, missing paths and plain files; otherwise it returns true, even
        // if some delete calls inside failed.
        if (dir == null || !dir.exists() || dir.isFile()) {
            return false;
        }
        // Children are removed first because File.delete removes a directory only when it is
        // empty.
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                delDir(file);// 递规的方式删除文件夹
            }
        }
        dir.delete();// 删除目录本身
        return true;
    }

    /**
     * 删除目录下一个文件
     * @param file 文件
     * @return 是否删除成功
     */
    public static boolean delFile(File file){
        // Directories are refused. For a file, the result is that of File.delete, which is false
        // when the file is missing.
        if(file.isDirectory())
            return false;
        return file.delete();
    }
    /**
     * 删除SD目录下所有文件(支持子目录)
     */
    public static boolean delSDDir(String dirFile) {
        return delDir(new File(dirFile));
    }

    /**
     * 移动文件(源文件自动删除)
     */
    public static boolean moveFileTo(File srcFile, File destFile) throws IOException {
        // Works as copy-then-delete, so source and destination need not be on the same volume. If
        // the copy is refused, the source is left alone. A failed delete still returns true, with
        // both copies present.
        if (!copyFileTo(srcFile, destFile)) {
            return false;
        }
        delFile(srcFile);
        return true;
    }

    /**
     * 移动文件(源目录文件夹自动删除)
     */
    public static boolean moveFilesTo(File srcPath, File destPath) throws IOException {
        if (!srcPath.isDirectory() || !destPath.isDirectory()) {
            return false;
        }
        // Each file is moved and then each source sub-directory is deleted once it was emptied by
        // the move; the return is true even if single moves failed.
        File[] files = srcPath.listFiles();
        // 遍历需要复制的目录下的文件
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                File destFile = new File(destPath.getPath() + "/" + files[i].getName());
                if (moveFileTo(files[i], destFile)) {
                    delFile(files[i]);
                }
            } else {
                if (files[i].isDirectory()) {
                    File destFile = new File(destPath.getPath() + "/" + files[i].getName());
                    FileUtils.createIfNoExists(destFile.getAbsolutePath());
                    moveFilesTo(files[i], destFile);
                    // File.delete succeeds only on an empty directory, so a sub-directory that
                    // kept any file after the nested move stays in place.
                    files[i].delete();// 删除目录本身
                }
            }
        }
        return true;
    }

    /**
     * 移动SD文件(源文件自动删除)
     */
    public static boolean moveSDFileTo(String srcFile, String destFile) throws IOException {
        return moveFileTo(new File(srcFile), new File(destFile));
    }

    /**
     * 移动SD目录文件(源目录文件夹自动删除)
     */
    public static boolean moveSDFilesTo(String srcPath, String destPath) throws IOException {
        return moveFilesTo(new File(srcPath), new File(destPath));
    }

    /**
     * 拷贝Android /data/目录下文件
     */
    public boolean copyDataFileTo(String srcFile, String destFile) throws IOException {
        // This is an instance method, unlike most of the class, so it needs a FileOptUtils object.
        // It does the same plain-file copy as copySDFileTo.
        return copyFileTo(new File(srcFile), new File(destFile));
    }

    /**
     * 拷贝Android /data/目录下文件(支持子目录)
     */
    public boolean copyDataFilesTo(String srcPath, String destPath) throws IOException {
        return copyFilesTo(new File(srcPath), new File(destPath));
    }

    /**
     * 移动Android /data/目录下文件(源文件自动删除)
     */
    public static boolean moveDataFileTo(String srcFile, String destFile) {
        // Does the same move as moveSDFileTo, but an IOException is logged and returned as false.
        File oldFile = new File(srcFile);
        File newFile = new File(destFile);
        try {
            return moveFileTo(oldFile, newFile);
        } catch (IOException e) {
            VLog.v(TAG,"moveDataFileTo error:" + e);
            return false;
        }
    }

    /**
     * 移动Android /data/目录下文件(源目录文件夹自动删除)
     */
    public static boolean moveDataFilesTo(String srcPath, String destPath) {
        File oldFile = new File(srcPath);
        File newFile = new File(destPath);
        try {
            // IOException from the tree move is logged and turned into false, so
            // moveOldFolderToDCIM can call this without a try block.
            return moveFilesTo(oldFile, newFile);
        } catch (IOException e) {
            VLog.v(TAG,"moveDataFilesTo error:" + e);
            return false;
        }
    }

    /**
     * 重命名SD文件名
     */
    public static boolean renameSDFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        // File.renameTo reports failure as false rather than throwing, so the caller must check
        // the result.
        return oldFile.renameTo(newFile);
    }

    /**
     * 重命名data/文件名
     */
    public static boolean renameDataFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        return oldFile.renameTo(newFile);
    }

    /**
     * 是否备份文件(扩展名为hwbk)
     * @param filePath
     */
    public static boolean isBackupFile(String filePath){
    	// Empty or null paths are never backup files. The extension match is exact and
    	// case-sensitive: "hwbk" matches, but "HWBK" does not.
    	if(TextUtils.isEmpty(filePath))
    		return false;
        String type = FileUtils.getFileExtension(filePath);
    	if(type.equals("hwbk"))
    		return true;
    	return false;
    }

    public static boolean isAndroidQAndStorageLegacy(){
        // Returns the value cached in isAndroidQ, which is true on API levels above P without
        // legacy storage.
        return isAndroidQ;
    }
    /**
     * 根据文件路径批量查询MediaStore 中文件Uri
     */
    private static List<Uri> queryPathsUri(Activity activity, List<String> paths, boolean isVideo) {
        List<Uri> res = new ArrayList<>();
        // Returns an empty list without querying when no paths are given.
        if(paths == null || paths.isEmpty()){
            return res;
        }
        ContentResolver contentResolver = activity.getContentResolver();
        //拼接查询条件
        List<String> whereList = new ArrayList<>();
        // Adds one "?" placeholder per path, so three paths give DATA in(?,?,?), with the paths
        // bound in the same order as selection arguments.
        for (int i=0;i<paths.size();i++) {
            whereList.add("?");
        }

        Uri uri;
        if(isVideo){
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }else{
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor cursor = contentResolver.query(
                uri,
                null,
                MediaStore.MediaColumns.DATA + " in(" + TextUtils.join(",", whereList) + ")",
                paths.toArray(new String[paths.size()]),
                null);

        while (cursor != null&&cursor.moveToNext()) {
            // Content URIs are built from each row's _ID on the same collection URI that was
            // queried. Rows come back only for paths MediaStore has indexed, so unknown paths drop
            // out without notice.
            res.add(ContentUris.withAppendedId(uri,cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))));
            VLog.v(TAG,"deleletFileByMedia:"+cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        if(cursor!=null) {
            cursor.close();
        }
        return res;
    }

    /**
     * androidQ以上使用系统api删除MediaStore文件
     */
    @TargetApi(Build.VERSION_CODES.R)
    public static boolean deleletFilesByMedia(Activity activity, int code, List<VBaseFile> files){
        ArrayList<String> deleteList = new ArrayList<>();
        for(VBaseFile file:files){
            // Only each file's localUrl is passed on. It must equal the path stored in
            // MediaStore's DATA column for the lookup to find it.
            deleteList.add(file.localUrl);
        }
        return deleletPathsByMedia(activity,code,deleteList);
    }

    /**
     * androidQ以上使用系统api删除MediaStore文件
     */
    @TargetApi(Build.VERSION_CODES.R)
    public static boolean deleletPathsByMedia(Activity activity, int code, ArrayList<String> deleteList) {
        List<Uri> uri = new ArrayList<>();
        List<String> videoFiles = new ArrayList<>();
        List<String> imageFiles = new ArrayList<>();
        for(String filepath:deleteList){
            // Files are sorted by MIME type substring. Paths that are neither image nor video are
            // skipped and never reach the delete request.
            if(FileUtils.getMimeType(filepath).contains(FILE_IMAGE)){
                imageFiles.add(filepath);
            }else if(FileUtils.getMimeType(filepath).contains(FILE_VIDEO)){
                videoFiles.add(filepath);
            }
        }
        try {
            List<Uri> videoField = queryPathsUri(activity,videoFiles,true);
            List<Uri> imageFiled = queryPathsUri(activity,imageFiles,false);
            if(!videoField.isEmpty())
                uri.addAll(videoField);
            if(!imageFiled.isEmpty())
                uri.addAll(imageFiled);
            // Returns false only when no path resolved to a MediaStore URI, in which case no
            // dialog is shown.
            if(uri.isEmpty())
                return false;
            // createDeleteRequest (API 30) yields a PendingIntent for a system confirmation
            // dialog. The user's answer arrives in onActivityResult under code, so nothing is
            // deleted yet when this method returns.
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(),uri);
            Intent intent = new Intent();
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), code, intent, 0, 0, 0);
        } catch (Exception ex) {
            VLog.v(TAG,"deleletFilesByMedia error:"+ex);
        }
        // True is also returned after an exception was caught and logged, so true does not prove
        // the dialog was shown.
        return true;
    }

    /**
     * 查询某个目录下的所有子目录
     * path 目录
     * @return 子目录集合
     */
    public static List<File> getAllFodler(String path){
        List<File> tmp = new ArrayList<>();
        // listFiles gives null when the path is missing or is not a directory. That case and an
        // empty folder both yield an empty list.
        File[] files = new File(path).listFiles();
        if(files==null || files.length==0)
            return  tmp;
        for(File file:files){
            if(file==null)
                continue;
            if(file.isDirectory()){
                tmp.add(file);
            }
        }
        return tmp;
    }

    /**
     * 将旧的文件夹迁移到DCIM
     */
    public static void moveOldFolderToDCIM(){
        // Nothing is done under scoped storage or when the old root folder does not exist.
        if(isAndroidQAndStorageLegacy()){
            return;
        }
        if(!FileUtils.isFileExist(StorageMgr.TRUNK_PATH_ROOT_OLD)){
            VLog.v(TAG,"moveOldFolderToDCIM---return :");
            return;
        }
        VLog.v(TAG,"moveOldFolderToDCIM---start");
        // The image, video and track trees are moved into their new roots. Failures are logged
        // inside moveDataFilesTo and are not acted on here.
        FileOptUtils.moveDataFilesTo(StorageMgr.TRUNK_PATH_IMAGE_OLD,StorageMgr.TRUNK_PATH_IMAGE);
        FileOptUtils.moveDataFilesTo(StorageMgr.TRUNK_PATH_VIDEO_OLD,StorageMgr.TRUNK_PATH_VIDEO);
        FileOptUtils.moveDataFilesTo(StorageMgr.TRUNK_PATH_TRACK_OLD,StorageMgr.TRUNK_PATH_TRACK);
        List<File> image = getAllFodler(StorageMgr.TRUNK_PATH_IMAGE_OLD);
        // The old image folder counts as emptied when no sub-directories are left; loose files are
        // not checked. In that case the folder is deleted and all imageDao data is cleared.
        if(image.isEmpty()) {
            FileUtils.DeleteFolder(StorageMgr.TRUNK_PATH_IMAGE_OLD,null);
            AppLib.getInstance().localResMgr.imageDao.deleteAllData();
        }
        List<File> video = getAllFodler(StorageMgr.TRUNK_PATH_VIDEO_OLD);
        if(video.isEmpty()) {
            FileUtils.DeleteFolder(StorageMgr.TRUNK_PATH_VIDEO_OLD,null);
            AppLib.getInstance().localResMgr.videoDao.deleteAllData();
        }
        // The old root is removed only when both the image and video folders had no
        // sub-directories left; the track folder is not checked.
        if(image.isEmpty()&&video.isEmpty()){
            boolean flag = FileUtils.DeleteFolder(StorageMgr.TRUNK_PATH_ROOT_OLD,null);
            VLog.v(TAG,"moveOldFolderToDCIM---Delete:"+flag);
        }
    }
}
