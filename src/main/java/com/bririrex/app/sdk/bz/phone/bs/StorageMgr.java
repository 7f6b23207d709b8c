/*
 * Builds and manages the app's storage layout: public album folders for images and videos under
 * DCIM, per-device subfolders made from a name template, and private cache, thumbnail, track and
 * temp folders under the app's external files directory. initDirectoryUrl rewrites every static
 * path from the current storage root and package name, then reads an optional
 * cacheRoot/config.info that sets server prefixes. init creates the folders, adds .nomedia
 * markers, resets the player's video cache and clears the temp cache when VSDCardInfo reports the
 * threshold is reached. The static lookup and listing helpers read the same mutable path fields,
 * so any path they return before initDirectoryUrl runs uses the defaults.
 */
package com.bririrex.app.sdk.bz.phone.bs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.cloud.CloudService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.AbsPermissionDialog;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.model.ResStatis;
import com.bririrex.app.sdk.bz.phone.model.VSDCardInfo;
import com.bririrex.app.sdk.bz.report.service.TrafficService;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.contast.UpdateContast;
import com.bririrex.app.sdk.player.VPlayerConfig;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.callback.VoidAction;
import com.bririrex.beltetix.app.sdk.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

/**
 * 文件存储管理
 */
public class StorageMgr extends AbsMgr {
    private static final String TAG = "StoreMrg";
    /**
     * Folder-name fragments each end in "/", so they can be appended straight onto a root that
     * also ends in "/".
     */
    public static String NAME_ROOT = "beltetix/";
    public static String NAME_IMAGE = "image/";
    public static String NAME_VIDEO = "video/";
    public static final String NAME_OTHER = "other/";
    private static final String NAME_CACHE = "cache/";
    private static final String NAME_CACHEROOT = "cacheRoot/";
    private static final String NAME_COVER = "cover/";
    private static final String NAME_OWNER = "owner/";
    private static final String NAME_LOG = "log/";
    private static final String NAME_MUSIC = "music/";
    private static final String NAME_PB = "pb/";
    private static final String NAME_TRACK = "track/";
    private static final String NAME_SPORT = "sport/";
    private static final String NAME_THUMB = "thumb/";
    private static final String NAME_STATISTICAL = "statistics/";
    private static final String NAME_IPSDATA = "ipsdata/";
    private static final String NAME_TMP = "tmp/";
    private static final String NAME_TEMPLATE = "template/";
    private static final String NAME_CAR_BRAND = "carbrand/";
    private static final String NAME_RESOURCE = "resource/";
    private static final String NAME_PRODUCT = "product/";
    private static final String NAME_COMPRESS = "compress/";
    private PhoneMgr phoneMgr;
    private Context context;
    
    /**
     * A file with this name inside a folder tells the Android media scanner to skip that folder;
     * the class places it in cache and thumbnail folders so they stay out of the gallery.
     */
    public static final String SHUN_ALBUM_TAG = ".nomedia";
    /**
     * Defaults to the data partition; initDirectoryUrl replaces it with the external storage root
     * when an SD card is available, and all public roots below are rebuilt from it.
     */
    public static String SDCARD_ROOT_PATH = Environment.getDataDirectory().getAbsolutePath();
    public String orderId = null;
    public String payMoney = null;
    /**
     * 公有存储下的相册文件夹路径
     */
    public static String TRUNK_PATH_ROOT = SDCARD_ROOT_PATH + "/" +
            Environment.DIRECTORY_DCIM + "/" + NAME_ROOT;
    /**
     * Roots directly under the storage root without the DCIM level; they are computed and rebuilt
     * alongside the current roots but no folder is created for them here.
     */
    public static String TRUNK_PATH_ROOT_OLD = SDCARD_ROOT_PATH + "/" + NAME_ROOT;
    public static String TRUNK_PATH_IMAGE = TRUNK_PATH_ROOT + NAME_IMAGE;
    public static String TRUNK_PATH_IMAGE_OLD = TRUNK_PATH_ROOT_OLD + NAME_IMAGE;
    public static String TRUNK_PATH_VIDEO = TRUNK_PATH_ROOT + NAME_VIDEO;
    public static String TRUNK_PATH_VIDEO_OLD = TRUNK_PATH_ROOT_OLD + NAME_IMAGE;
    /**
     * 无设备时使用的默认目录名
     */
    public static final String OTHER = "other";
    /**
     * Subfolder templates in which the literal "other" is the device placeholder: replacing it
     * gives one device's folder, and leaving it gives the folder for files that have no device.
     * initDirectoryUrl also swaps the middle segment for a package-derived name.
     */
    public static String TRUNK_SON_IMAGE_NAME = "image.beltetix." + NAME_OTHER;
    public static String TRUNK_SON_VIDEO_NAME = "video.beltetix." + NAME_OTHER;
    public static String TRUNK_SON_TRACK_NAME = "track.beltetix." + NAME_OTHER;

    /**
     * 应用私有目录下的缓存文件夹路径
     */
    public static String CACHE_PATH_ROOT = SDCARD_ROOT_PATH + "/Android/data/com.bririrex.vcameraclient/";
    public static String CACHE_PATH_COVER = CACHE_PATH_ROOT + NAME_COVER;
    public static String CACHE_PATH_OWNER = CACHE_PATH_ROOT + NAME_OWNER;
    public static String CACHE_PATH_LOG = CACHE_PATH_ROOT + NAME_LOG;
    public static String CACHE_PATH_MUSIC = CACHE_PATH_ROOT + NAME_MUSIC;
    public static String CACHE_PATH_WATER = CACHE_PATH_ROOT + "waterdefault/";
    public static String CACHE_PATH_VIDEO = CACHE_PATH_ROOT + "videodefault/";
    public static String CACHE_PATH_PB = CACHE_PATH_ROOT + NAME_PB;
    public static String CACHE_PATH_TRACK = CACHE_PATH_ROOT + NAME_TRACK;
    //缩略图
    private static String CACHE_PATH_THUMB = CACHE_PATH_ROOT + NAME_THUMB;
    /**
     * This is a folder path despite its name: it ends in "/" and createExtPrivateDir creates it as
     * a directory.
     */
    public static String IPS_DATA_FILE = CACHE_PATH_ROOT + NAME_IPSDATA;
    //统计信息收集本地缓存文件夹路径
    private static String CACHE_PATH_COLLECT = CACHE_PATH_ROOT + NAME_STATISTICAL;


    /**私有存储下的轨迹目录**/
    public static String TRUNK_ANDROIDQ_PATH_ROOT = CACHE_PATH_ROOT + NAME_CACHEROOT;
    /**
     * Track folders sit under the private cacheRoot folder, not under the public DCIM root, even
     * though their names follow the TRUNK_ album pattern.
     */
    public static String TRUNK_PATH_TRACK = TRUNK_ANDROIDQ_PATH_ROOT + NAME_TRACK;
    public static String TRUNK_PATH_TRACK_OLD = TRUNK_PATH_ROOT_OLD + NAME_TRACK;
    //***运动轨迹路径***
    public static String TRUNK_PATH_TRACK_SPORT = TRUNK_PATH_TRACK + NAME_SPORT;
    /**
     * 应用私有临时缓存文件夹路径
     */

    public static String CACHE_PATH_TEMP = CACHE_PATH_ROOT + NAME_TMP;
    //摄像机日志
    public static String CACHE_PATH_TEMP_CAMERAS_LOG = CACHE_PATH_TEMP + "cameras_log/";
    //设备日志
    public static String CACHE_PATH_TEMP_EQUIP_LOG = CACHE_PATH_TEMP + "equip_log/";
    public static String CACHE_PATH_TEMP_PLAYBACK = CACHE_PATH_TEMP + "pbproxycache/";
    public static String CACHE_TEMP_CACHE = CACHE_PATH_TEMP + "cache/";
    public static String CACHE_TEMP_COMPRESS = CACHE_PATH_TEMP + NAME_COMPRESS;
    //轨迹数据
    public static String CACHE_TEMP_TRACK = CACHE_PATH_TEMP + NAME_TRACK;
    public static String CACHE_TEMP_CAR_BRAND = CACHE_PATH_TEMP + NAME_CAR_BRAND;
    public static String CACHE_TEMP_RESOURCE = CACHE_PATH_TEMP + NAME_RESOURCE;
    public static String CACHE_TEMP_PRODUCT = CACHE_PATH_TEMP + NAME_PRODUCT;
    public static String CACHE_PATH_TEMPLATE = CACHE_PATH_TEMP + NAME_TEMPLATE; //模板
    public static String CACHE_PATH_SPORT = CACHE_PATH_TEMP + "sport/"; //空间运动缓存
    public static String CACHE_HICAR_PATH = CACHE_PATH_TEMP + "hicar/";

    /**
     * 视频播放临时缓存所在文件夹
     */
    public static String CACHE_VIDEO_FILE = CACHE_TEMP_CACHE + NAME_VIDEO;
    /**
     * Guards the directory creation and rescan in onAllowFilePermission so they run only while
     * this is false.
     */
    private boolean alreadyCreateDir = true;
    /**
     * Created in init; isArriveDoorsill, isAllowDownload and updateSDCardSpaceAlarm dereference
     * it, so they must not be called before init.
     */
    private VSDCardInfo currCardInfo;

    /**
     * Only stores its collaborators; no folder is touched until init or initDirectoryUrl is
     * called.
     */
    public StorageMgr(PhoneMgr phoneMgr, Context context) {
        this.phoneMgr = phoneMgr;
        this.context = context;
    }

    @Override
    public void init() {
        // Folders are created before the space check, so clearCache below always finds the temp
        // cache tree it deletes and recreates.
        initDirectoryStructure();
        currCardInfo = new VSDCardInfo();
        // When the card info reports the configured appStorageSize threshold is reached, the temp
        // cache is emptied at once so downloads have room.
        if (currCardInfo.isArriveDoorsill(phoneMgr.config.appStorageSize)) {
            clearCache();
        }
    }

    /**
     * 将默认分享封面从assets复制到相册图片目录
     *
     * @return 本地文件路径
     */
    public static String copyDefaultCoverToDeviceFolder(Device dev) {
        // The cover goes into the image root itself, not into a device subfolder, and this path is
        // returned whether or not the write succeeded.
        String localFile = TRUNK_PATH_IMAGE + "default_share_camear_icon.jpg";
        VLog.v(TAG, "before localFile:" + localFile);
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            // The PNG asset is decoded and re-encoded as JPEG at quality 50, so the saved file is
            // a JPEG even though the asset is a PNG.
            InputStream is = AppLib.getInstance().appContext.getAssets().open("default_share_camear_icon.png");
            BufferedInputStream bis = new BufferedInputStream(is);
            fos = new FileOutputStream(localFile);
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (FileNotFoundException e) {
            VLog.e(TAG, e);
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // fos stays null when opening the asset or the output file failed; then nothing is written
        // but the caller still gets the path.
        if (fos != null) {
            VLog.d("", "localFile:" + localFile + " flag:" + bitmap.compress(format, 50, fos));
        }
        return localFile;
    }

    /**
     * 创建公有存储下的相册根目录
     */
    private void createExtOtherDir() {
        FileUtils.createIfNoExists(TRUNK_PATH_ROOT);
        FileUtils.createIfNoExists(TRUNK_PATH_IMAGE);
        FileUtils.createIfNoExists(TRUNK_PATH_VIDEO);
        FileUtils.createIfNoExists(TRUNK_PATH_TRACK);
        FileUtils.createIfNoExists(TRUNK_PATH_TRACK_SPORT);
        // Sport track files get a .nomedia marker so the media scanner does not index them.
        createNewFileWithNoMedia(TRUNK_PATH_TRACK_SPORT);
        // The "other" folders are always created so files with no device have somewhere to go; the
        // connected device's folders are added only if a device is connected at this moment.
        createTrunkPathByName(OTHER);
        Device dev = AppLib.getInstance().devMgr.getCurConnectDev();
        if (dev != null) {
            createTrunkPathByDevice(dev);
        }
        VLog.d(TAG, "创建公有存储下的其他目录（beltetix 目录）");
    }

    /**
     * 创建私有存储下的相关缓存目录
     */
    private void createExtPrivateDir() {
        // VLog is handed the log path first; the folder itself is created a few steps below.
        VLog.udateStoragePath(StorageMgr.CACHE_PATH_LOG);
        FileUtils.createIfNoExists(CACHE_PATH_ROOT);
        FileUtils.createIfNoExists(CACHE_PATH_COVER);
        FileUtils.createIfNoExists(CACHE_PATH_OWNER);
        FileUtils.createIfNoExists(CACHE_PATH_LOG);
        FileUtils.createIfNoExists(CACHE_PATH_MUSIC);
        FileUtils.createIfNoExists(CACHE_PATH_WATER);
        FileUtils.createIfNoExists(CACHE_PATH_VIDEO);
        FileUtils.createIfNoExists(CACHE_PATH_TEMPLATE);
        FileUtils.createIfNoExists(CACHE_PATH_PB);
        FileUtils.createIfNoExists(CACHE_PATH_TEMP);

        FileUtils.createIfNoExists(CACHE_PATH_THUMB);
        FileUtils.createIfNoExists(CACHE_PATH_TRACK);
        FileUtils.createIfNoExists(CACHE_PATH_SPORT);

        // Created as a directory like the others, since the IPS data path ends in "/".
        FileUtils.createIfNoExists(IPS_DATA_FILE);

        FileUtils.createIfNoExists(CACHE_TEMP_CACHE);
        FileUtils.createIfNoExists(CACHE_TEMP_COMPRESS);
        FileUtils.createIfNoExists(CACHE_TEMP_TRACK);
        FileUtils.createIfNoExists(CACHE_TEMP_CAR_BRAND);
        FileUtils.createIfNoExists(CACHE_TEMP_RESOURCE);
        FileUtils.createIfNoExists(CACHE_TEMP_PRODUCT);
    }

    /**
     * For a path whose .nomedia is missing, or is a directory, it creates the marker file and
     * returns createNewFile's result; an existing plain .nomedia file is left alone. It returns
     * false when no path needed action or when an exception was caught and logged.
     */
    private boolean createNewFileWithNoMedia(String... cachePath) {
        try {
            for (String path : cachePath) {
                File file = new File(path, SHUN_ALBUM_TAG);
                if (!file.exists()) {
                    boolean createNewFile = new File(path, SHUN_ALBUM_TAG).createNewFile();
                    return createNewFile;
                } else if (file.isDirectory()) {
                    // A directory holding the .nomedia name is removed so a plain file can take
                    // its place; File.delete fails on a non-empty directory, and createNewFile
                    // then returns false because the name still exists.
                    file.delete();
                    boolean createNewFile = new File(path, SHUN_ALBUM_TAG).createNewFile();
                    return createNewFile;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return false;
    }

    //创建.nomedia隐藏文件
    private void createNomedia() {
        // Hands the private folders that hold thumbnails, playback data, covers, music, templates
        // and temp media to the marker helper so the gallery skips them.
        createNewFileWithNoMedia(
                CACHE_PATH_THUMB,
                CACHE_PATH_PB,
                CACHE_PATH_COVER,
                CACHE_PATH_OWNER,
                CACHE_PATH_TRACK,
                CACHE_PATH_MUSIC,
                CACHE_PATH_WATER,
                CACHE_PATH_VIDEO,
                CACHE_PATH_TEMPLATE,
                CACHE_PATH_SPORT,
                CACHE_TEMP_COMPRESS,
                CACHE_TEMP_CAR_BRAND,
                CACHE_TEMP_RESOURCE,
                CACHE_TEMP_PRODUCT);
    }

    /**
     * The device folder name is the bssid passed through forceTrimFileName, the same transform
     * getTrunkPath uses, so folders created here match the paths looked up later.
     */
    public static void createTrunkPathByDevice(Device dev) {
        if (dev != null) {
            String deviceName = FileUtils.forceTrimFileName(dev.bssid);
            createTrunkPathByName(deviceName);
        } else {
            createTrunkPathByName(StorageMgr.OTHER);
        }
    }

    //在公有存储下创建此类目录：image.beltetix.deviceid
    public static void createTrunkPathByName(String deviceName) {
        // A null name creates nothing; callers wanting the no-device folders pass OTHER instead.
        if (deviceName == null) {
            return;
        }
        try {
            // Folder names come from replacing "other" in the template name, so
            // "image.beltetix.other/" with device "AB12" becomes "image.beltetix.AB12/". Every
            // occurrence of "other" is replaced, which matters if the prefix itself ever contains
            // it.
            FileUtils.createIfNoExists(TRUNK_PATH_IMAGE + TRUNK_SON_IMAGE_NAME.replace(OTHER, deviceName));
            FileUtils.createIfNoExists(TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName));
            FileUtils.createIfNoExists(TRUNK_PATH_TRACK + TRUNK_SON_TRACK_NAME.replace(OTHER, deviceName));

            // Each device's video folder gets a cache/ subfolder, the same path getTrunkPathByName
            // returns for type 3, and a .nomedia marker so cached clips stay out of the gallery.
            String path = TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName) + NAME_CACHE;
            FileUtils.createIfNoExists(path);
            // path already ends in "/", so appending the tag directly names a file inside the
            // cache folder.
            File tmpFile = new File(path + SHUN_ALBUM_TAG);
            if (!tmpFile.exists()) {
                new File(path, SHUN_ALBUM_TAG).createNewFile();
            } else if (tmpFile.isDirectory()) {
                tmpFile.delete();
                new File(path, SHUN_ALBUM_TAG).createNewFile();
            }

            //缩略图目录不被MediaStore收集
            FileUtils.createIfNoExists(CACHE_PATH_THUMB + deviceName + "/");
            tmpFile = new File(CACHE_PATH_THUMB + deviceName + "/" + SHUN_ALBUM_TAG);
            if (!tmpFile.exists()) {
                new File(CACHE_PATH_THUMB + deviceName + "/", SHUN_ALBUM_TAG).createNewFile();
            } else if (tmpFile.isDirectory()) {
                tmpFile.delete();
                new File(CACHE_PATH_THUMB + deviceName + "/", SHUN_ALBUM_TAG).createNewFile();
            }
        } catch (Exception e) {
            // Any I/O failure is only logged, so some of the folders above may exist while later
            // ones were never made.
            VLog.v(TAG, "createTrunkPathByName error:" + e);
        }
    }

    /**
     * 格式化单位
     */
    public static String formatSize(long size) {
        // value counts whole kilobytes; the loop divides by 1024 while it is still above 1024, up
        // to level 4. Example: 5,000,000 bytes gives value 4882, then level 2 with value 4, so the
        // result is 5,000,000 / 1,048,576 = "4.77M".
        long value = size / 1024L;
        int level;
        // The test is strictly greater than 1024, so exactly 1,048,576 bytes (value 1024) stays at
        // level 1 and prints "1024.00KB".
        for (level = 1; value > 1024L && level < 4; level++, value /= 1024L) {}
        String result = "0.00";
        DecimalFormat format = new DecimalFormat("0.00");
        // Each branch divides the original byte count by 1024, 1024², 1024³ or 1024⁴ as a float,
        // so very large sizes lose precision past about seven digits. A negative size, such as the
        // -1 returned when no SD card exists, falls into the KB branch.
        if (level == 1) {
            result = format.format(size / 1024.0F) + "KB";
        } else if (level == 2) {
            result = format.format(size / 1.048576E06F) + "M";
        } else if (level == 3) {
            result = format.format(size / 1.0737418E09F) + "GB";
        } else if (level == 4) {
            result = format.format(size / 1.0995116E12F) + "T";
        }
        return result;
    }

    //获取相册的文件夹（结合图片和视频）
    public static HashSet<String> getAlbumFolderNames() {
        // Collects device names from both the video and image roots; the HashSet folds a device
        // present in both into one entry. A missing root lists as null and is skipped.
        HashSet<String> folderNames = new HashSet<String>();
        File videoRoot = new File(TRUNK_PATH_VIDEO);
        File[] childFileArr = videoRoot.listFiles();
        if (childFileArr != null) {
            // The filter is the template up to and including its last dot, e.g. "video.beltetix."
            // from "video.beltetix.other/". Only folders that are longer than this prefix and start
            // with it are treated as device folders.
            String filterNames = (StorageMgr.TRUNK_SON_VIDEO_NAME.substring(0,
                    StorageMgr.TRUNK_SON_VIDEO_NAME.lastIndexOf(".") + 1));
            for (File file : childFileArr) {
                String folderName = file.getName();
                if (folderName.length() <= filterNames.length() || !folderName.startsWith(filterNames)) {
                    continue;
                }
                // The part after the last dot is the device name, so "video.beltetix.AB12" yields
                // "AB12". A device name that holds a dot gives only its final segment here.
                folderNames.add(folderName.substring(folderName.lastIndexOf(".") + 1));
            }
        }

        File imageRoot = new File(TRUNK_PATH_IMAGE);
        childFileArr = imageRoot.listFiles();
        if (childFileArr != null) {
            String filterNames = (StorageMgr.TRUNK_SON_IMAGE_NAME.substring(0,
                    StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1));
            for (File file : childFileArr) {
                String folderName = file.getName();
                if (folderName.length() <= filterNames.length() || !folderName.startsWith(filterNames)) {
                    continue;
                }
                folderNames.add(folderName.substring(folderName.lastIndexOf(".") + 1));
            }
        }
        return folderNames;
    }

    /**
     * 是否有sd卡
     */
    public static boolean isSDCardAvailable() {
        return CommonUtil.sdCardIsAvailable();
    }

    /**
     * Returns only the plain files sitting directly inside each device image folder; folders that
     * do not start with the image template prefix are ignored.
     */
    public static List<File> getAllImages() {

        ArrayList<File> allImages = new ArrayList<File>();
        File imageRoot = new File(TRUNK_PATH_IMAGE);
        File[] childFileArr = imageRoot.listFiles();
        if (childFileArr != null) {
            String filterNames = (StorageMgr.TRUNK_SON_IMAGE_NAME.substring(0,
                    StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1));
            for (File file : childFileArr) {
                String folderName = file.getName();
                if (folderName.length() <= filterNames.length() || !folderName.startsWith(filterNames)) {
                    continue;
                }
                // The .nomedia marker is listed like any file, so it is filtered out by name
                // before the files are collected.
                File[] imageList = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return !filename.equals(StorageMgr.SHUN_ALBUM_TAG);
                    }
                });

                if (imageList != null) {
                    for (File image : imageList) {
                        // Subdirectories are skipped, so nested folders are not searched.
                        if (image.isFile()) {
                            allImages.add(image);
                        }
                    }
                }
            }
        }
        return allImages;
    }

    /**
     * Same walk as getAllImages but over the video root; the per-device cache/ subfolder is a
     * directory, so its cached clips never appear here.
     */
    public static List<File> getAllVideos() {
        ArrayList<File> allImages = new ArrayList<File>();
        File imageRoot = new File(TRUNK_PATH_VIDEO);
        File[] childFileArr = imageRoot.listFiles();
        if (childFileArr != null) {
            String filterNames = (StorageMgr.TRUNK_SON_VIDEO_NAME.substring(0,
                    StorageMgr.TRUNK_SON_VIDEO_NAME.lastIndexOf(".") + 1));
            for (File file : childFileArr) {
                String folderName = file.getName();
                if (folderName.length() <= filterNames.length() || !folderName.startsWith(filterNames)) {
                    continue;
                }

                File[] imageList = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return !filename.equals(StorageMgr.SHUN_ALBUM_TAG);
                    }
                });

                if (imageList != null) {
                    for (File image : imageList) {
                        // Names FileOptUtils.isBackupFile accepts are left out along with
                        // directories.
                        if (image.isFile() && !FileOptUtils.isBackupFile(image.getName())) {
                            allImages.add(image);
                        }
                    }
                }
            }
        }

        return allImages;
    }

    /**
     * 获取全部实时缩略图
     *
     * @param isMotionTrack 是否是轨迹数据
     * @return 根据 isMotionTrack
     */
    public static List<File> getThumbFiles(boolean isMotionTrack) {
        // Walks the thumbnail root one level deep: files directly in the root that end in
        // "_thumb.JPG" are deleted as a side effect, and every other entry is treated as a device
        // folder whose files are collected.
        ArrayList<File> allThumbs = new ArrayList<File>();
        //设备缩略图文件夹列表
        File[] imageList = new File(CACHE_PATH_THUMB).listFiles();
        if (imageList != null && imageList.length != 0) {
            for (File image : imageList) {
                /** 直接放在缩略图根目录下的旧图片 */
                if (image.isFile() && image.getName().endsWith("_thumb.JPG")) {
                    /** 删除旧图片 */
                    image.delete();
                } else {
                    /** 按设备区分的缩略图文件夹 */
                    File[] thumbs = image.listFiles();
                    if (thumbs != null && thumbs.length != 0) {
                        for (File src : thumbs) {
                            // The equality selects exactly one kind: true keeps only names
                            // starting with "MotionTrack_", false keeps everything else. Any name
                            // containing ".nomedia" is excluded either way.
                            if (src.isFile() && !src.getName().contains(SHUN_ALBUM_TAG) && isMotionTrack == src.getName().startsWith("MotionTrack_")) {
                                allThumbs.add(src);
                            }
                        }
                    }
                }
            }
        }
        return allThumbs;
    }

    /**
     * 获取视频缓存目录下的文件名
     */
    public static List<String> getThumbVideoPaths() {
        // Returns bare file names, not paths, from the cache/ subfolder of every device video
        // folder; the same name under two devices appears twice.
        ArrayList<String> allThumbVideos = new ArrayList<String>();
        File videoRoot = new File(TRUNK_PATH_VIDEO);
        File[] childFileArr = videoRoot.listFiles();
        if (childFileArr != null) {
            String filterNames = (StorageMgr.TRUNK_SON_VIDEO_NAME.substring(0,
                    StorageMgr.TRUNK_SON_VIDEO_NAME.lastIndexOf(".") + 1));
            for (File file : childFileArr) {
                if (file.getName().length() <= filterNames.length() || !file.getName().startsWith(filterNames)) {
                    continue;
                } else {
                    String[] list = new File(file.getAbsolutePath() + "/" + StorageMgr.NAME_CACHE)
                            .list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return !filename.equals(StorageMgr.SHUN_ALBUM_TAG);
                                }
                            });
                    if (list != null) {
                        for (String name : list) {
                            allThumbVideos.add(name);
                        }
                    }
                }
            }
        }
        return allThumbVideos;
    }

    /**
     * 获取设备缩略图存放文件夹（无设备时为other）
     */
    public static String getCachePath(Device device, int resouceType) {
        // Only type 0 (images) has a thumbnail folder; any other type gives null. Example: bssid
        // "AB12" gives CACHE_PATH_THUMB + "AB12/".
        if (resouceType == 0) //图片
        {
            if (device != null) {
                return CACHE_PATH_THUMB + FileUtils.forceTrimFileName(device.bssid) + "/";
            } else {
                return CACHE_PATH_THUMB + OTHER + "/";
            }
        }

        return null;
    }

    /**
     * 获取图片文件夹对应的附件视频文件夹名
     * （比如图片文件夹为 image.beltetix.设备名，
     * 则附件视频文件夹为 video.beltetix.设备名）
     * 不是图片文件夹名时，这里返回null
     */
    public static String getImageAttachVideoFolderPath(String imagePath) {
        // Takes a folder name, not a full path; the prefix is the image template up to its last
        // dot.
        String filterNames = (StorageMgr.TRUNK_SON_IMAGE_NAME.substring(0,
                StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1));
        // This length check is against the prefix "image.beltetix.", so a name must be longer than
        // that prefix to pass. The device part is taken from the same
        // offset as in the template.
        if (!imagePath.startsWith(filterNames) || imagePath.length() <= filterNames.length()) {
            return null;
        } else {
            // The device part is cut at the template's last-dot offset and put into the video
            // template. Example: "image.<name>.AB12" gives "AB12" and returns
            // "video.<name>.AB12/", keeping the template's trailing slash.
            return StorageMgr.TRUNK_SON_VIDEO_NAME.replace(OTHER, imagePath.substring(StorageMgr.TRUNK_SON_IMAGE_NAME.lastIndexOf(".") + 1));
        }
    }

    /**
     * A null URL maps to the thumbnail folder for files with no device.
     */
    public static String getThumbPathByFileLocalUrl(String fileUrl) {
        if (fileUrl == null) {
            return CACHE_PATH_THUMB + OTHER + "/";
        }
        String[] urlFlags = fileUrl.split("/");

        // The second-to-last path segment is taken as the device folder, so
        // ".../image.beltetix.AB12/x.jpg" maps to CACHE_PATH_THUMB + "AB12/". Paths with fewer than
        // three segments, or whose folder has no dot, fall back to "other/".
        if (urlFlags.length > 2) {
            String folder = urlFlags[urlFlags.length - 2];
            if (folder.contains(".")) {
                return CACHE_PATH_THUMB + folder.substring(folder.lastIndexOf(".") + 1) + "/";
            }
        }
        return CACHE_PATH_THUMB + OTHER + "/";
    }

    /**
     * Swaps the file name for "cache/" in the same folder. Example: "/x/video.<name>.AB12/v.mp4"
     * gives "/x/video.<name>.AB12/cache/", the folder createTrunkPathByName prepares. A string
     * with no "/" makes substring throw.
     */
    public static String getThumbVideoPathByFileLocalUrl(String fileUrl) {
        return fileUrl.substring(0, fileUrl.lastIndexOf("/")) + "/" + NAME_CACHE;
    }

    /**
     * 根据轨迹文件获取其缩略图的存放地址
     */
    public static String getThumbPathByGpsDataPath(String gpsDataPath) {
        // Same rule as getThumbPathByFileLocalUrl applied to a track file: a file in
        // "track.<name>.AB12/" maps to CACHE_PATH_THUMB + "AB12/", and null or dot-less folders
        // map to "other/".
        if (gpsDataPath == null) {
            return CACHE_PATH_THUMB + OTHER + "/";
        }

        String[] urlFlags = gpsDataPath.split("/");

        if (urlFlags.length > 2) {
            String folder = urlFlags[urlFlags.length - 2];
            if (folder.contains(".")) {
                return CACHE_PATH_THUMB + folder.substring(folder.lastIndexOf(".") + 1) + "/";
            }
        }
        return CACHE_PATH_THUMB + OTHER + "/";
    }

    public void onAllowFilePermission() {
        // Runs folder creation and the rescan only while the flag is false, and sets it to true
        // afterwards so later grants do not repeat them.
        if (!alreadyCreateDir) {
            createExtOtherDir();
            // The local file scan runs on a separate VRunnable thread, so the permission callback
            // returns without waiting for the scan.
            new VRunnable("requestPermissionAndCreateDir") {
                @Override
                public void vrun() {
                    AppLib.getInstance().localResMgr.scanLocalFile();
                }
            }.start();
        }
        alreadyCreateDir = true;
    }

    /**
     * Asks PermissionX for external storage read and write. A null activity returns at once and
     * voidAction is never called.
     */
    public void requestPermissionAndCreateDir(FragmentActivity activity, VoidAction voidAction) {
        if (null == activity) {
            return;
        }
        PermissionBuilder permissionBuilder =  PermissionX.init(activity)
                .permissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .explainReasonBeforeRequest();

        // Custom explain and go-to-settings dialogs are attached only when a dialog factory is set
        // on PhoneMgr; each callback builds a new dialog and fills in the text and the denied
        // permissions.
        if (phoneMgr.permissionTipDialog != null) {
            permissionBuilder.onExplainRequestReason((scope, deniedList) -> {
                AbsPermissionDialog dialog = (AbsPermissionDialog) phoneMgr.permissionTipDialog.callBack(activity);
                dialog.setMessage(activity.getString(R.string.permission_to_be_apply_must_allow));
                dialog.setPosStr(activity.getString(R.string.common_already_know));
                dialog.setNegStr(activity.getString(R.string.common_cancel));
                dialog.setPermissionList(deniedList);
                scope.showRequestReasonDialog(dialog);
            });

            permissionBuilder.onForwardToSettings((scope, deniedList) -> {
                AbsPermissionDialog dialog = (AbsPermissionDialog) phoneMgr.permissionTipDialog.callBack(activity);
                dialog.setMessage(activity.getString(R.string.permission_need_to_go_setting));
                dialog.setPosStr(activity.getString(R.string.common_go_setting));
                dialog.setNegStr(activity.getString(R.string.common_cancel));
                dialog.setPermissionList(deniedList);
                scope.showForwardToSettingsDialog(dialog);
            });
        }
        // voidAction runs only when every permission is granted, after folder creation; on any
        // denial the PhoneMgr denied tip is shown if set, otherwise a long toast.
        permissionBuilder.request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                //进入应用
                onAllowFilePermission();
                if (voidAction != null) {
                    voidAction.invoke();
                }
            }else {
                if (phoneMgr.permissionDeniedTip != null) {
                    phoneMgr.permissionDeniedTip.callBack(activity);
                } else {
                    Toast.makeText(activity, R.string.app_request_permissions_result_tip, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 初始化目录结构
     */
    private void initDirectoryStructure() {
        //公有存储
        createExtOtherDir();
        //私有存储
        createExtPrivateDir();
        // Markers are added after both creation passes because createNewFile needs the target
        // folders to exist already.
        createNomedia();
        //缓存视频文件夹
        cacheVideoFolder();
        Log.v(TAG, "initDirectoryUrl " + CACHE_PATH_ROOT
                + " " + CACHE_PATH_WATER + " " + TRUNK_PATH_TRACK_SPORT);
    }

    //需在目录路径初始化之后调用
    private static void initLocalConfigFile() {
        // Reads optional overrides from cacheRoot/config.info and pushes them into UpdateContast,
        // ServerApiPre, CloudService and TrafficService. It reads TRUNK_ANDROIDQ_PATH_ROOT, so it
        // must run after that path is recomputed.
        FileInputStream fis = null;
        boolean isTest = GlobalConfig.IS_DEBUG_MODE;
        String execUpdatePre = null;
        String mainHttpPre = null;
        String mainHttpsPre = null;
        String micMainHttpPre = null;
        String micMhttpsPre = null;
        String shareHttpPre = null;
        String shopHttpPre = null;
        boolean abroad = false;
        boolean inner4gTest = false;
        String orderId = null;
        String payMoney = null;
        try {
            String configPath = TRUNK_ANDROIDQ_PATH_ROOT + "config.info";
            File configFile = new File(configPath);
            // Returning here still runs the finally block, so the null prefixes, false flags and
            // the debug-mode default for isTest are pushed even when no config file exists.
            if (!configFile.exists() || !configFile.isFile()) {
                return;
            }
            fis = new FileInputStream(configFile);
            Properties props = new Properties();
            props.load(fis);
            execUpdatePre = props.getProperty("server_update_pre");
            mainHttpPre = props.getProperty("server_api_pre_http");
            mainHttpsPre = props.getProperty("server_api_pre_https");
            micMainHttpPre = props.getProperty("server_mic_api_pre_http");
            micMhttpsPre = props.getProperty("server_mic_api_pre_https");
            shareHttpPre = props.getProperty("server_api_share_http");
            shopHttpPre = props.getProperty("server_api_shopping_http");
            // Only the exact lowercase "true" counts; a missing key becomes the string "null" and
            // reads as false. Once the file exists, a missing server_api_test key therefore
            // overrides the debug-mode default with false.
            abroad = ("true".equals("" + props.getProperty("server_api_pre_abroad")));
            isTest = ("true".equals("" + props.getProperty("server_api_test")));
            inner4gTest = ("true".equals("" + props.getProperty("server_api_4g_innertest")));
            orderId = props.getProperty("server_api_orderId");
            payMoney = props.getProperty("server_api_payMoney");
        } catch (Exception e) {
            VLog.e("GlobalConfig.initLocalConfigFile", e);
        } finally {
            IoUtils.closeSilently(fis);

            // In finally so that values read before any load error are still applied; if
            // props.load throws, all prefixes stay null and are pushed as such.
            UpdateContast.init(execUpdatePre);
            ServerApiPre.init(mainHttpPre, mainHttpsPre, micMainHttpPre, micMhttpsPre, shareHttpPre, shopHttpPre, abroad, inner4gTest);
            CloudService.isTest = isTest;

            // A previously set orderId is kept when the file gives none.
            if (orderId != null) {
                TrafficService.orderId = orderId;
            }
        }
        // payMoney, like orderId, only replaces the current value when the file supplied one.
        if (payMoney != null) {
            TrafficService.payMoney = payMoney;
        }
    }

    /**
     * SD卡可用时返回外置存储根目录，否则返回数据分区根目录
     */
    public static String getMaxAvailableRootPath() {
        // Chooses the external storage root when an SD card is available, otherwise the data
        // partition, and becomes SDCARD_ROOT_PATH in initDirectoryUrl.
        if (!CommonUtil.sdCardIsAvailable()) {
            return Environment.getDataDirectory().getAbsolutePath();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public void initDirectoryUrl() {
        // Rewrites every static path from the current storage root and the external files
        // directory; any path string a caller captured before this call keeps its old value.
        SDCARD_ROOT_PATH = getMaxAvailableRootPath();
        String prefix = context.getExternalFilesDir(null).getAbsolutePath();
        // From ".../Android/data/<pkg>/files", removing "/files" and keeping the text after the
        // last dot gives the final package segment. For example "com.bririrex.vcameraclient" gives
        // "/vcameraclient", which is then mapped to "/beltetix".
        String prefixendChar = prefix.replace("/files", "");
        //取包名最后一段作为相册目录名
        prefixendChar = prefixendChar.substring(prefixendChar.lastIndexOf("."));
        prefixendChar = "/" + prefixendChar.substring(1);
        // One package-name ending is mapped to the fixed default folder name, so that build keeps
        // the default album and subfolder names.
        if (prefixendChar.equals("/vcameraclient")) {
            prefixendChar = "/beltetix";
        }
        // This replaces "beltetix" in the subfolder templates with the package-derived name. A second
        // call has no "beltetix" left to replace unless the name is itself "beltetix".
        TRUNK_SON_IMAGE_NAME = TRUNK_SON_IMAGE_NAME.replace("beltetix", prefixendChar.substring(1));
        TRUNK_SON_VIDEO_NAME = TRUNK_SON_VIDEO_NAME.replace("beltetix", prefixendChar.substring(1));
        TRUNK_SON_TRACK_NAME = TRUNK_SON_TRACK_NAME.replace("beltetix", prefixendChar.substring(1));

        // Public album root becomes <storage root>/DCIM/<name>/. Example: name "/app" gives
        // ".../DCIM/app/", with image/ and video/ below it.
        TRUNK_PATH_ROOT = SDCARD_ROOT_PATH + "/" +
                Environment.DIRECTORY_DCIM + prefixendChar + "/";
        TRUNK_PATH_ROOT_OLD = SDCARD_ROOT_PATH + prefixendChar + "/";
        // The private root is the external files directory itself, so every cache folder now sits
        // under ".../files/".
        CACHE_PATH_ROOT = prefix + "/";
        TRUNK_PATH_IMAGE = TRUNK_PATH_ROOT + NAME_IMAGE;
        TRUNK_PATH_IMAGE_OLD = TRUNK_PATH_ROOT_OLD + NAME_IMAGE;
        TRUNK_PATH_VIDEO = TRUNK_PATH_ROOT + NAME_VIDEO;
        TRUNK_PATH_VIDEO_OLD = TRUNK_PATH_ROOT_OLD + NAME_VIDEO;

        CACHE_PATH_COVER = CACHE_PATH_ROOT + NAME_COVER;
        CACHE_PATH_OWNER = CACHE_PATH_ROOT + NAME_OWNER;
        CACHE_PATH_LOG = CACHE_PATH_ROOT + NAME_LOG;
        CACHE_PATH_MUSIC = CACHE_PATH_ROOT + NAME_MUSIC;
        CACHE_PATH_WATER = CACHE_PATH_ROOT + "waterdefault/";
        CACHE_PATH_VIDEO = CACHE_PATH_ROOT + "videodefault/";
        CACHE_PATH_PB = CACHE_PATH_ROOT + NAME_PB;
        CACHE_PATH_TRACK = CACHE_PATH_ROOT + NAME_TRACK;

        CACHE_PATH_THUMB = CACHE_PATH_ROOT + NAME_THUMB;
        CACHE_PATH_COLLECT = CACHE_PATH_ROOT + NAME_STATISTICAL;
        IPS_DATA_FILE = CACHE_PATH_ROOT + NAME_IPSDATA;

        TRUNK_ANDROIDQ_PATH_ROOT = CACHE_PATH_ROOT + NAME_CACHEROOT;
        // Tracks are rebuilt under the new private cacheRoot, keeping them under the private root
        // rather than the public DCIM root.
        TRUNK_PATH_TRACK = TRUNK_ANDROIDQ_PATH_ROOT + NAME_TRACK;
        TRUNK_PATH_TRACK_OLD = TRUNK_PATH_ROOT_OLD + NAME_TRACK;
        TRUNK_PATH_TRACK_SPORT = TRUNK_PATH_TRACK + NAME_SPORT;

        CACHE_PATH_TEMP = CACHE_PATH_ROOT + NAME_TMP;
        CACHE_PATH_TEMP_CAMERAS_LOG = CACHE_PATH_TEMP + "cameras_log/";
        CACHE_PATH_TEMP_EQUIP_LOG = CACHE_PATH_TEMP + "equip_log/";
        CACHE_PATH_TEMP_PLAYBACK = CACHE_PATH_TEMP + "pbproxycache/";
        CACHE_TEMP_CACHE = CACHE_PATH_TEMP + NAME_CACHE;
        CACHE_TEMP_COMPRESS = CACHE_PATH_TEMP + NAME_COMPRESS;
        CACHE_TEMP_TRACK = CACHE_PATH_TEMP + NAME_TRACK;
        CACHE_TEMP_CAR_BRAND = CACHE_PATH_TEMP + NAME_CAR_BRAND;
        CACHE_TEMP_RESOURCE = CACHE_PATH_TEMP + NAME_RESOURCE;
        CACHE_TEMP_PRODUCT = CACHE_PATH_TEMP + NAME_PRODUCT;
        CACHE_PATH_TEMPLATE = CACHE_PATH_TEMP + NAME_TEMPLATE;
        CACHE_PATH_SPORT = CACHE_PATH_TEMP + "sport/";
        CACHE_HICAR_PATH = CACHE_PATH_TEMP + "hicar/";
        CACHE_VIDEO_FILE = CACHE_TEMP_CACHE + NAME_VIDEO;

        //读取 cacheRoot/config.info 本地配置
        initLocalConfigFile();

        VSingleFile.checkFolder();
    }

    /**
     * 重建视频播放临时缓存文件夹
     */
    public void cacheVideoFolder() {
        // Rebuilds the path from the current CACHE_TEMP_CACHE, then deletes and recreates the
        // folder, so every call discards previously cached playback files before handing the empty
        // folder to the player config.
        CACHE_VIDEO_FILE = CACHE_TEMP_CACHE + "video/";
        FileUtils.DeleteFolder(CACHE_VIDEO_FILE, null);
        FileUtils.createIfNoExists(CACHE_VIDEO_FILE);
        VPlayerConfig.updateTemPath(CACHE_VIDEO_FILE);
        VPlayerConfig.setTempCachePath(CACHE_VIDEO_FILE);
    }

    /**
     * 获取相册(本地)为某个设备创建的目录
     *
     * @param dev
     * @param showPlayback 资源类型 0:图片 1:视频 2:轨迹 3:视频缓存
     * @return
     */
    public static String getTrunkPath(Device dev, int showPlayback) {
        // A null device maps to the "other" folders; otherwise the trimmed bssid names the folder,
        // matching createTrunkPathByDevice.
        String path = null;
        if (dev == null) {
            path = getTrunkPathByName(OTHER, showPlayback);
        } else {
            path = getTrunkPathByName(FileUtils.forceTrimFileName(dev.bssid), showPlayback);
        }
        return path;
    }

    public static String getTrunkPathByBssid(String bssid) {
        // Always returns the image folder (type 0) for the trimmed bssid.
        return getTrunkPathByName(FileUtils.forceTrimFileName(bssid), 0);
    }

    public static String getTrunkPathBySsid(String ssid, int fileResourceType) {
        // An empty ssid maps to the "other" folder of the requested type.
        if (StringUtils.isEmpty(ssid)) {
            return getTrunkPathByName(OTHER, fileResourceType);
        } else {
            return getTrunkPathByName(FileUtils.forceTrimFileName(ssid), fileResourceType);
        }
    }


    /**
     * An empty ssid uses the two-argument lookup, so it returns the "other" folder without the
     * rear suffix.
     */
    public static String getTrunkPathBySsid(String ssid, int fileResourceType, boolean isRear) {
        if (StringUtils.isEmpty(ssid)) {
            return getTrunkPathByName(OTHER, fileResourceType);
        } else {
            return getTrunkPathByName(FileUtils.forceTrimFileName(ssid), fileResourceType, isRear);
        }
    }

    /**
     * 获取外置 相册(本地)文件夹路径
     *
     * @param deviceName
     * @param fileResourceType 0:图片 1视频 2追踪文件夹 3视频缓存文件夹
     * @param isRear 是否后摄像头
     * @return
     */
    public static String getTrunkPathByName(String deviceName, int fileResourceType, boolean isRear) {
        // A null name is treated as OTHER, giving the no-device folder instead of a "null" folder.
        if (deviceName == null) {
            deviceName = OTHER;
        }
        if (fileResourceType == 0) //外置-图片
        {
            if (isRear) {
                // Rear-camera files get their own folder. Example: device "AB12", type 0, rear
                // gives TRUNK_PATH_IMAGE + "image.<name>.AB12_ddp_rear/".
                return TRUNK_PATH_IMAGE + TRUNK_SON_IMAGE_NAME.replace(OTHER, deviceName + "_ddp_rear");
            } else {
                return TRUNK_PATH_IMAGE + TRUNK_SON_IMAGE_NAME.replace(OTHER, deviceName);
            }
        } else if (fileResourceType == 1)//外置-视频
        {
            if (isRear) {
                return TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName + "_ddp_rear");
            } else {
                return TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName);
            }
        } else if (fileResourceType == 2)//外置-追踪文件夹
        {
            // Types 2 and 3 ignore isRear and return the same folders as the two-argument
            // overload.
            return TRUNK_PATH_TRACK + TRUNK_SON_TRACK_NAME.replace(OTHER, deviceName);
        } else if (fileResourceType == 3)//外置-视频缓存文件夹
        {
            return TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName) + NAME_CACHE;
        }
        // Any type other than 0 to 3 yields null, which callers must handle.
        return null;
    }

    /**
     * 获取外置 相册(本地)文件夹路径
     *
     * @param deviceName
     * @param fileResourceType 0:图片 1视频 2追踪文件夹 3视频缓存文件夹
     * @return
     */
    public static String getTrunkPathByName(String deviceName, int fileResourceType) {
        if (deviceName == null) {
            deviceName = OTHER;
        }
        if (fileResourceType == 0) //外置-图片
        {
            return TRUNK_PATH_IMAGE + TRUNK_SON_IMAGE_NAME.replace(OTHER, deviceName);
        } else if (fileResourceType == 1)//外置-视频
        {
            return TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName);
        } else if (fileResourceType == 2)//外置-追踪文件夹
        {
            return TRUNK_PATH_TRACK + TRUNK_SON_TRACK_NAME.replace(OTHER, deviceName);
        } else if (fileResourceType == 3)//外置-视频缓存文件夹
        {
            // Type 3 is the video folder plus "cache/", the folder createTrunkPathByName marks
            // with .nomedia.
            return TRUNK_PATH_VIDEO + TRUNK_SON_VIDEO_NAME.replace(OTHER, deviceName) + NAME_CACHE;
        }
        return null;
    }

    /**
     * 清空缓存目录
     */
    public void clearCache() {
        // Removes the whole temp cache tree, including the player's video/ subfolder, then
        // recreates the root before cacheVideoFolder rebuilds video/ inside it and re-registers it
        // with the player.
        FileUtils.DeleteFolder(CACHE_TEMP_CACHE, null);
        //重新创建
        new File(CACHE_TEMP_CACHE).mkdirs();
        VSingleFile.checkFolder();
        cacheVideoFolder();
    }

    /**
     * 获取缓存大小
     */
    public long getCacheSize() {
        // Measures the same temp cache tree that clearCache empties.
        return FileUtils.getFileSize(new File(CACHE_TEMP_CACHE));
    }

    public ResStatis getCurResStatis(VVideoDao vVideoDao, VImageDao vImageDao) {
        // Counts database records, not files on disk: deleted records are skipped, and isNew ones
        // are counted again in the new totals. Example: 3 videos of which 1 is a deleted G-sensor
        // clip and 1 is a new G-sensor clip give videoNum 2, geventNum 1, newGeventNum 1.
        ResStatis resStatis = new ResStatis();
        List<VImage> vImageList = new ArrayList<>();
        vImageList.addAll(vImageDao.queryAll());
        for (VImage vImage : vImageList) {
            if (vImage.isDeleted) {
                continue;
            }
            resStatis.imgNum++;
            if (vImage.isNew) {
                resStatis.newImgNum++;
            }
        }
        List<VVideo> vVideoList = new ArrayList<>();
        vVideoList.addAll(vVideoDao.queryAll());
        for (VVideo vVideo : vVideoList) {
            if (vVideo.isDeleted) {
                continue;
            }
            resStatis.videoNum++;
            if (vVideo.isNew) {
                resStatis.newVideoNum++;
            }
            // G-sensor videos count both as videos and as events, so geventNum is a subset of
            // videoNum.
            if (vVideo.type == VBaseFile.TYPE_GSENSOR) {
                resStatis.geventNum++;
                if (vVideo.isNew) {
                    resStatis.newGeventNum++;
                }
            }
        }
        return resStatis;
    }

    /**
     * 获取设备封面的保存路径
     */
    public String getDeviceCoverSaveUrl(Device dev) {
        // Uses the raw bssid without forceTrimFileName, so this folder name can differ from the
        // device's album and thumbnail folder names.
        return CACHE_PATH_COVER + dev.bssid + "/device_cover.jpg";
    }

	public static String getTotalMemory() {
		return formatSize(getTotalMemorySize());
	}
	public static long getTotalMemorySize() {
		// Parses the first line of /proc/meminfo, expected as "MemTotal: N kB". Example:
		// "MemTotal:  3882348 kB" gives 3882348 × 1024 = 3,975,524,352 bytes, which formatSize
		// shows as "3.70GB".
		int initial_memory = 0;
		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(fr, 2048);
			String meminfo = localBufferedReader.readLine();
			if (meminfo == null) {
				meminfo = "";
			}
			// If the first line lacks "MemTotal:", indexOf gives -1 and substring throws; the
			// catch then returns 0, as it does for an empty file.
			meminfo = meminfo.substring(meminfo.indexOf("MemTotal:"));
			localBufferedReader.close();
			// Stripping every non-digit leaves only the number in kB; the 1024 multiply below is
			// done in long so the byte count does not overflow int.
			initial_memory = Integer.parseInt(meminfo.replaceAll("\\D+", ""));
		} catch (Exception e) {
			VLog.e(TAG, e);
			return 0L;
		}

		return initial_memory * 1024L;
	}

	public static String getTotalExternalMemory() {
		return formatSize(getTotalExternalMemorySize());
	}
	public static long getTotalExternalMemorySize() {
		// Total size is block size times block count of the external storage volume; -1 means no
		// SD card and formats as a negative KB value.
		if (isSDCardAvailable()) {
			long totalSize = -1;
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			totalSize = blockSize * totalBlocks;
			return totalSize;
		}
		return -1;
	}

    /**
     * 是否到警戒线
     */
    public boolean isArriveDoorsill(long freeSize) {
        // Delegates to the card info created in init; the argument is the threshold passed to
        // VSDCardInfo.
        return currCardInfo.isArriveDoorsill(freeSize);
    }

    public boolean isAllowDownload() {
        // Downloads are allowed only while the configured appStorageSize threshold has not been
        // reached.
        return !currCardInfo.isArriveDoorsill(phoneMgr.config.appStorageSize);
    }

    public boolean updateSDCardSpaceAlarm() {
        // Broadcasts the current allow-download state as PHONE_STORE_FREE_SPACE_CHANGE to PhoneMgr
        // listeners and returns the same value.
        boolean isAllowDown = !isArriveDoorsill(phoneMgr.config.appStorageSize);
        phoneMgr.notifyMessage(GlobalMsgID.PHONE_STORE_FREE_SPACE_CHANGE, isAllowDown, false);
        return isAllowDown;
    }

    /**
     * Nothing is released here; the created folders and the static path fields stay as they are
     * after destroy.
     */
    @Override
    public void destroy() {

    }
}
