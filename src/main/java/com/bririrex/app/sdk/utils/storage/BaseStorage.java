/*
 * Chooses a root directory for the app's files: the internal files directory, external storage, or
 * whichever of internal data and external storage is larger. When that root is writable, it builds
 * an upper-cased user folder and tmp and app cache folders under Android/data beneath it. All
 * choice and setup happen in the constructor. The getters only return the stored paths, which stay
 * null when the root is missing or not writable.
 */
package com.bririrex.app.sdk.utils.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;

/**
 *
 *
 * sdk目录基础封装
 *
 */
public class BaseStorage {
    /**
     * 内部存储
     */
    public final static int TYPE_EMMC = 1;
    /**
     * 外部
     */
    public final static int TYPE_EXTERNAL = 2;
    /**
     * 存储空间优先
     */
    public final static int TYPE_PRIORITY_SPACE = 3;
    private boolean storageOk = false;
    private String rootPath;

    /**
     * rootPath/ last two package name segments, upper-case
     */
    private String userPath;

    /**
     * rootPath/Android/data/packagename
     */
    private String androidDataPath;
    /**
     * androidDataPath/tmp
     */
    private String cacheTmpPath;
    /**
     * /androidDataPath/app
     */
    private String cacheAppPath;
    private Context context;

    public BaseStorage(Context context, int storageType){
        this.context = context;

        // The internal files directory is the default. It is kept for TYPE_EMMC, for unknown
        // types, and for TYPE_PRIORITY_SPACE when external storage is unmounted or not larger.
        rootPath = context.getFilesDir().getAbsolutePath();
        switch (storageType){
            case TYPE_EXTERNAL:
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // Unmounted external storage leaves rootPath null and returns before setup, so
                    // isStorageOk is false and every path getter returns null.
                    rootPath = null;
                    return;
                }
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                break;
            case TYPE_PRIORITY_SPACE:
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                    String emmcPath = Environment.getDataDirectory().getAbsolutePath();
                    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    StatFs emmStat = new StatFs(emmcPath);
                    StatFs sdcardStat = new StatFs(sdcardPath);
                    // Compares total capacity, not free space, of the system data directory with
                    // external storage. External wins only when strictly larger; otherwise the
                    // files directory chosen above stays.
                    if (sdcardStat.getTotalBytes() > emmStat.getTotalBytes()){
                        rootPath = sdcardPath;
                    }
                }
                break;
            default:
                break;
        }

        // Paths are built only for a non-empty, writable root, and only then does storageOk become
        // true.
        if (!TextUtils.isEmpty(rootPath) && FileUtils.isWriteable(rootPath)){
            storageOk = FileUtils.isWriteable(rootPath);
            initPaths();
        }
    }

    /**
     * 初始化路径
     */
    private void initPaths() {
        String packagename = context.getPackageName();

        String[] strs = packagename.split("\\.");

        StringBuilder userPathBuilder = new StringBuilder();
        // For example, com.bririrex.app gives APP.VYOU under rootPath after upper-casing. Names with
        // fewer than three segments use the whole package name.
        if (strs.length < 3) {
            userPathBuilder.append(context.getPackageName());
        } else {
            userPathBuilder.append(strs[strs.length - 2])
                    .append(".")
                    .append(strs[strs.length - 1]);
        }
        userPath = new File(rootPath, userPathBuilder.toString().toUpperCase()).getAbsolutePath();
        FileUtils.createIfNoExists(userPath);


        // Built relative to rootPath, so with an internal root these folders land inside the app's
        // files directory.
        androidDataPath = new File(rootPath, "/Android/data/" + context.getPackageName()).getAbsolutePath();
        cacheTmpPath = new File(androidDataPath, "tmp").getAbsolutePath();
        cacheAppPath = new File(androidDataPath, "app").getAbsolutePath();
        FileUtils.createIfNoExists(cacheTmpPath);
        FileUtils.createIfNoExists(cacheAppPath);
    }


    public String getAndroidDataPath() {
        return androidDataPath;
    }

    public String getCacheAppPath() {
        return cacheAppPath;
    }

    public String getCacheTmpPath() {
        return cacheTmpPath;
    }

    public String getRootPath() {
        return rootPath;
    }

    public StatFs getSpaceInfo(){
        // Queries the file system holding rootPath afresh on each call, so the figures reflect its
        // current state.
        StatFs stat = new StatFs(this.rootPath);
        return stat;
    }
    public String getUserPath() {
        return userPath;
    }

    public boolean isStorageOk() {
        return storageOk;
    }

}
