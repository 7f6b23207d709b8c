/*
 * Manages a downloadable set of images and a colour for the app. It asks the server for a resource
 * description, downloads a tar archive, unpacks it into a cache folder, and copies the unpacked
 * folder into either a new_resource slot or an old_resource slot. A private SharedPreferences file
 * records the folder name held by each slot, the colour and the archive's upload time, and every
 * reader rebuilds its file paths from the old_resource name stored there. updateResource moves the
 * new slot into the old slot once both exist, so a download with isNewRes set only reaches readers
 * after that later call. Image getters decode files from those paths into bitmaps, drawables and
 * pressed/focused selectors sized in dp, and checkResUpdate enables one of three app components
 * based on the server's minimum version and on whether an archive has been unpacked.
 */
package com.bririrex.app.sdk.bz.resmgr.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.ResConst;
import com.bririrex.app.sdk.bz.resmgr.db.ResourceNao;
import com.bririrex.app.sdk.bz.resmgr.model.ResourceModel;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.thumb.CompressUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceService extends AbsService{
    private final static String TAG = ResourceService.class.getSimpleName();
    /**
     * Preference file shared by init, downloadResTar, updateResource and the folder-name getters.
     * The keys below store the colour string, the upload time from ResourceModel, and the folder
     * names held in the new_resource and old_resource slots.
     */
    private final static String SHARED_PREFS = "resource";
    private final static String UPDATE_COLOR = "updateColor";
    private final static String UPLOAD_TIME = "uploadTime";
    private final static String NEW_RES_TEMP_DIR = "newResTempDir";
    private final static String OLD_RES_DIR = "oldResDir";
    //检查更新参数
    public boolean isShouldUpdate;
    /**
     * Colour string read from preferences in init. A download that saves a new colour does not
     * change this field until init runs again.
     */
    public String mResColor;
    /**
     * Action-bar background built in init from navBar_background.png in the old_resource slot. It
     * remains null when that slot folder does not exist.
     */
    public Drawable mActionBarDrawable;

    private ResourceNao mResNao;
    /**
     * Reassigned from context.getSharedPreferences in several methods. Android hands back the same
     * preferences object for the same name within a process, so these reassignments do not change
     * what is read.
     */
    private SharedPreferences mSharedPrefs;
    private HttpDownloader mHttpDownloader;

    /**
     * init runs inside the constructor, so every field is set once the service is built.
     */
    public ResourceService(Context context) {
        super(context);
        init();
    }

    @Override
    public void preInit() {

    }

    @Override
    public void init() {
        mResNao = new ResourceNao();
        mHttpDownloader = new HttpDownloader();
        // The slot path includes the folder name recorded under OLD_RES_DIR, so it follows
        // whatever updateResource or an old-resource download last stored.
        String oldResPath = StorageMgr.getMaxAvailableRootPath() +
                "/Android/data/"+ context.getPackageName() +"/tmp/resource/old_resource/"+ getResDirName() +"/";
        File oldResFile = new File(oldResPath);
        if (oldResFile.exists()){
            int pxScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Converts the screen width to dp with rounding so that getDrawable can scale it back.
            // A 1080 px wide screen at density 3.0 gives 360 dp, and getDrawable then requests a
            // 1080 by 144 px thumbnail for the 360 by 48 dp bar.
            int dpScreenWidth = (int) (pxScreenWidth / context.getResources().getDisplayMetrics().density + 0.5F);
            mActionBarDrawable = getDrawable(context, oldResPath + "navBar_background.png", dpScreenWidth, 48);
        }

        // mSharedPrefs has to be assigned here because isTarFileShouldUpdate reads it without
        // fetching the preferences itself.
        mSharedPrefs = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
        mResColor = mSharedPrefs.getString(UPDATE_COLOR, "");
    }

    @Override
    public void initData() {
    }

    static String getTag() {
        return TAG;
    }

    /**
     * 查询资源
     *
     * @return
     */
    public ResourceModel queryResource(){
        // Returns the server's ResourceModel only when the wrapper reports faultNo 0. Any other
        // fault number gives null, which checkResUpdate handles like a failed check.
        SvrRstWrapper rstWrapper = mResNao.queryResource();
        if(rstWrapper.faultNo == 0){
            return (ResourceModel) rstWrapper.obj;
        }
        return null;
    }

    /**获取默认路径的资源drawable
     * @param context
     * @param iconName
     * @param width
     * @param height
     * @return drawable
     */
    public Drawable getDrawable(Context context, String iconName, int width, int height) {
        // width and height are in dp and are turned into pixels by rounding to the nearest value:
        // 30 dp at density 2.75 becomes (int)(82.5 + 0.5) = 83 px. The drawable is created with
        // new, so it is returned even when decoding fails. A failed decode therefore has to be
        // checked on the bitmap, through getBitmap and isBitmapsNotNull.
        Bitmap bitmap = ImgUtils.getImageThumbnail(iconName, (int)((float)width * context.getResources().getDisplayMetrics().density + 0.5F), (int)((float)height * context.getResources().getDisplayMetrics().density + 0.5F));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),bitmap);
        return drawable;
    }

    /**
     * @param context
     * @param iconName
     * @param size
     * @return
     */
    public Drawable getDrawable(Context context, String iconName, int size) {
       // Square variant: size is used for both dimensions, in dp.
       return getDrawable(context,iconName, size, size);
    }

    /**
     * dp
     * @param context
     * @param iconName
     * @return
     */
    public Drawable getDrawable(Context context, String iconName) {
        // Uses a 30 dp square, the same edge length the selector builders use.
        return getDrawable(context,iconName, 30);
    }


    /**获取默认路径的图片
     * @param context
     * @param iconName
     * @param width
     * @param height
     * @return bitmap
     */
    public Bitmap getBitmap(Context context, String iconName, int width, int height){
        // Same dp-to-pixel conversion as getDrawable, but returns the raw bitmap so callers can
        // detect a failed decode as null.
        return ImgUtils.getImageThumbnail(iconName, (int)((float)width * context.getResources().getDisplayMetrics().density + 0.5F), (int)((float)height * context.getResources().getDisplayMetrics().density + 0.5F));
    }

    /**获取默认路径的图片
     * @param context
     * @param iconName
     * @param size
     * @return bitmap
     */
    public Bitmap getBitmap(Context context, String iconName, int size){
        return getBitmap(context, iconName,size,size);
    }

    /**获取splash图片
     * @param width
     * @param height
     * @return
     */
    public Bitmap getSplashPic(int width, int height){
        // Reads launchImage.png from the current old_resource slot. Unlike getBitmap, width and
        // height go to ImgUtils unchanged with no dp conversion, so callers must pass pixels.
        File splashPicFile = new File(StorageMgr.getMaxAvailableRootPath() +
                "/Android/data/"+ context.getPackageName() +"/tmp/resource/old_resource/"+ getResDirName() + "/launchImage.png");
        VLog.v(TAG, "get splash pic path = " + splashPicFile.getAbsolutePath());
        return ImgUtils.getImageThumbnail(splashPicFile.getAbsolutePath(), width, height);
    }

    /**获得网络的tar资源文件
     * @param resourceModel
     */
    public void downloadResTar(final ResourceModel resourceModel, final boolean isNewRes){
        // The whole download, unpack and copy runs in a background AsyncTask and this method
        // returns at once. doInBackground always returns null and no onPostExecute is defined, so
        // the outcome shows only in the files and preferences written.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, File[]>() {
            @Override
            protected File[] doInBackground(Object... params) {
                try{
                    String tarUrl = resourceModel.url;
                    VLog.v(TAG, "start download res tar....." + tarUrl);

                    //下载tar包
                    String tarFileName = FileUtils.getFileName(tarUrl);
                    File tarFile = new File(StorageMgr.CACHE_TEMP_RESOURCE + tarFileName);
                    // An earlier archive with the same file name is deleted first. Without this,
                    // the existence check after the download could pass on a leftover file.
                    if (tarFile.exists()){
                        tarFile.delete();
                    }
                    // Success is judged only by the file existing after downloadFile returns.
                    mHttpDownloader.downloadFile(tarUrl, tarFile,null,false);
                    if (!tarFile.exists()){
                        VLog.v(TAG, "res tar download failed, tar file = " + tarFile.getAbsolutePath());
                        return null;
                    }

                    //解压tar包
                    File unTarDirFile = new File(StorageMgr.CACHE_TEMP_RESOURCE + "beltetix_resource/");
                    // Every archive unpacks into the shared beltetix_resource folder.
                    // updateResource, isUnTargzDirExist and checkResUpdate test the presence of
                    // this folder.
                    if (!unTarDirFile.exists()){
                        if (!unTarDirFile.mkdirs()){
                            VLog.v(TAG, "unTar dir create failed");
                            return null;
                        }
                    }
                    CompressUtils.unTargzFile("tar", StorageMgr.CACHE_TEMP_RESOURCE + tarFileName, unTarDirFile.getAbsolutePath());

                    //取资源文件夹名
                    String [] resourceDirNames = tarFileName.split("\\.");
                    // The folder name inside the archive is taken as the file name up to its first
                    // dot. For skin01.tar.gz the parts are skin01, tar and gz, so
                    // beltetix_resource/skin01 must exist after unpacking. String.split drops
                    // trailing empty strings, so this check fails only for a name made entirely of
                    // dots.
                    if (resourceDirNames.length <= 0){
                        return null;
                    }


                    // Stops when the archive held no folder matching its own file name, leaving
                    // both slots and the stored preferences untouched.
                    if (!(new File(StorageMgr.CACHE_TEMP_RESOURCE + "beltetix_resource/" + resourceDirNames[0])).exists()){
                        VLog.v(TAG, "res dir no exists");
                        return null;
                    }

                    //保存一些信息到sp
                    mSharedPrefs = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
                    // All preference changes are staged in one editor and applied together at the
                    // end. Any early return or exception before apply leaves the previous colour,
                    // upload time and folder names in place.
                    SharedPreferences.Editor spEditor = mSharedPrefs.edit();
                    //如果是新资源
                    if (isNewRes){
                        File newResTempDir = new File(StorageMgr.CACHE_TEMP_RESOURCE + "new_resource/");
                        if (!newResTempDir.exists()){
                            if (!newResTempDir.mkdirs()){
                                VLog.v(TAG, "new res temp dir create failed");
                                return null;
                            }
                        }

                        File newResFile = new File(StorageMgr.CACHE_TEMP_RESOURCE + "new_resource/" + resourceDirNames[0]);
                        if (!newResFile.exists()){
                            // The result of mkdirs is not checked. copyFiles does nothing unless
                            // the target exists as a directory, so a failure here only shows later
                            // as missing files.
                            newResFile.mkdirs();
                        }
                        copyFiles(StorageMgr.CACHE_TEMP_RESOURCE + "beltetix_resource/" + resourceDirNames[0], newResFile.getAbsolutePath());

                        // Records the staged folder name so that updateResource knows which folder
                        // under new_resource to move.
                        spEditor.putString(NEW_RES_TEMP_DIR, resourceDirNames[0]);
                    }
                    //如果是旧资源
                    else {
                        File oldResTempDir = new File(StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/");
                        if (!oldResTempDir.exists()){
                            if (!oldResTempDir.mkdirs()){
                                VLog.v(TAG, "old res dir create failed");
                                return null;
                            }
                        }

                        File oldResFile = new File(StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + resourceDirNames[0]);
                        if (!oldResFile.exists()){
                            oldResFile.mkdirs();
                        }
                        copyFiles(StorageMgr.CACHE_TEMP_RESOURCE + "beltetix_resource/" + resourceDirNames[0], oldResFile.getAbsolutePath());

                        // Points readers at this folder and replaces the earlier OLD_RES_DIR
                        // value. Folders from earlier downloads under old_resource are not removed
                        // here.
                        spEditor.putString(OLD_RES_DIR, resourceDirNames[0]);
                    }

                    // Colour and upload time are saved for both kinds of download.
                    // isTarFileShouldUpdate compares later server times against this stored time.
                    spEditor.putString(UPDATE_COLOR,resourceModel.color);
                    spEditor.putLong(UPLOAD_TIME, resourceModel.uploadTime);
                    // apply writes to disk in the background, but the in-process preferences show
                    // the new values at once.
                    spEditor.apply();
                }catch (Exception e){
                    // Any exception skips the remaining steps, including the preference writes,
                    // and is only printed.
                    e.printStackTrace();
                }

                return null;
            }
        });
    }


    /**复制文件夹下所有的文件
     * @param srcPath
     * @param desPath
     */
    private void copyFiles(String srcPath, String desPath) {
        File srcFile = new File(srcPath);
        File desFile = new File(desPath);
        // Copies only the direct children of srcPath, building each source and target path from
        // the child's name. Nothing is copied unless both paths already exist as directories,
        // which is why callers create the target first. With srcPath a/x and desPath b/x, the
        // child icon.png goes from a/x/icon.png to b/x/icon.png.
        if (srcFile.exists() && srcFile.isDirectory() && desFile.exists() && desFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            if (files.length > 0) {
                for(File f : files){
                    VLog.v(TAG, "file = " +  srcPath + File.separator + f.getName() + ", target file = " + desPath + File.separator + f.getName());
                    FileUtils.copyFile(srcPath + File.separator + f.getName(), desPath + File.separator + f.getName());
                }
            }
        }
    }

    /**启用组件
     * @param pm
     * @param componentName
     */
    private void enableComponentName(PackageManager pm, ComponentName componentName){
        // DONT_KILL_APP lets the state change apply without the system stopping the app's process.
        pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    /**禁用组件
     * @param pm
     * @param componentName
     */
    private void disableComponentName(PackageManager pm, ComponentName componentName){
        pm.setComponentEnabledSetting(componentName,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }

    /**启用指定包名的组件，禁用其他两个组件
     * @param pm
     * @param enable1
     * @param disable1
     * @param disable2
     */
    public void resetComponentName(PackageManager pm,String enable1, String disable1, String disable2){
        // The enable call runs before the two disable calls. An exception from any step is logged
        // and skips the steps after it, and the elapsed milliseconds are logged either way.
        long time = System.currentTimeMillis();
        try {
            ComponentName componentName1 = new ComponentName(context, enable1);
            ComponentName componentName2 = new ComponentName(context, disable1);
            ComponentName componentName3 = new ComponentName(context, disable2);
            enableComponentName(pm, componentName1);
            disableComponentName(pm, componentName2);
            disableComponentName(pm, componentName3);
        } catch (Exception e) {
            VLog.e(TAG, e.toString());
        }
        VLog.v(TAG, "resetComponentName cost = " + (System.currentTimeMillis() - time));
    }

    /**检查更新
     * @param pm
     * @param componentName1
     * @param componentName2
     * @param componentName3
     */
    public void checkResUpdate(final PackageManager pm, final String componentName1, final String componentName2, final String componentName3) {
        // The server query runs in doBackground. doPost chooses which of the three components to
        // enable from the returned model.
        new VTask<Void, ResourceModel>() {
            @Override
            protected ResourceModel doBackground(Void model) {
                return queryResource();
            }

            @Override
            protected void doPost(ResourceModel resSvMobile) {
                // Every failure path enables componentName3 and disables the other two: a null
                // model, a non-zero errorCode, a missing version string, another app mode, a lower
                // version, or no unpacked folder. componentName1 is never the component enabled
                // here.
                if (resSvMobile != null) {
                    if (resSvMobile.errorCode == 0) {
                        String resourceHasUpdateVersion = resSvMobile.androidMinVersion;
                        //获取本地版本号
                        String currentApplicationVersion = (String) VParams.getParam("app_last_version_tagstring", "v1.0.0.1");
                        if (resourceHasUpdateVersion == null || currentApplicationVersion == null || TextUtils.isEmpty(resourceHasUpdateVersion) || TextUtils.isEmpty(currentApplicationVersion)) {
                            resetComponentName(pm, componentName3, componentName1, componentName2);
                            return;
                        }
                        VLog.v(TAG, "current version = " + currentApplicationVersion + ", resource update version = " + resourceHasUpdateVersion);

                        if (GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
                            // componentName2 is chosen only when versionCompare of the current
                            // version against the server's minimum returns anything other than -1
                            // and the unpacked beltetix_resource folder exists. A device that has
                            // never unpacked an archive therefore always gets componentName3.
                            if (CommonUtil.versionCompare(currentApplicationVersion, resourceHasUpdateVersion) != -1
                                    && new File(StorageMgr.getMaxAvailableRootPath() +
                                    "/Android/data/" + context.getPackageName() + "/tmp/resource/beltetix_resource/").exists())
                            {
                                resetComponentName(pm, componentName2, componentName3, componentName1);
                            }else {
                                resetComponentName(pm, componentName3, componentName1, componentName2);
                            }

                        }else {
                            resetComponentName(pm, componentName3, componentName1, componentName2);
                        }

                    } else {
                        resetComponentName(pm, componentName3, componentName1, componentName2);
                    }
                } else {
                    resetComponentName(pm, componentName3, componentName1, componentName2);
                }
            }
        };
    }

    /**解析颜色值
     * @param color
     * @return
     */
    public int getColor(String color){
        // Three cases. A lowercase 0x prefix is parsed by parseColor and rebuilt as a # string. A
        // # prefix goes straight to Color.parseColor. Anything else, including 0X, returns the
        // fixed opaque fallback built with Color.argb.
        if(color.startsWith("0x")) {
            // Example: 0x3366cc has length 8, so %06x gives 3366cc and the result is #3366cc. For
            // 0xff112233 (length 10), %08x prints ff112233 even though the int has wrapped
            // negative, and formatColor then drops the first two digits to give #112233.
            String backgroundColorStr = formatColor(String.format(color.length() > 8 ? "%08x" : "%06x", parseColor(color)));
            return Color.parseColor(backgroundColorStr);
        } else if(color.startsWith("#")) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, and
            // nothing here catches it.
            return Color.parseColor(color);
        }
        return Color.argb(255, 243, 104, 88);
    }

    /**获取所有图标是否为非空
     * @param bitmaps
     * @return
     */
    public boolean isBitmapsNotNull(Bitmap ... bitmaps){
        // Returns false at the first null. With no arguments the loop does nothing and the result
        // is true.
        for(Bitmap bitmap : bitmaps){
            if (bitmap == null){
                VLog.v(TAG, "have bitmap null");
               return false;
            }
        }
        VLog.v(TAG, "bitmaps not null");
        return true;
    }

    public void updateResource(){
        // Paths here are built from the external root, while downloadResTar writes under
        // StorageMgr.CACHE_TEMP_RESOURCE. A change to either layout has to keep the folder names
        // beltetix_resource, new_resource and old_resource in step.
        String tempResourceDirPath =
                StorageMgr.getMaxAvailableRootPath() +
                "/Android/data/"+ context.getPackageName() +"/tmp/resource/";
        //如果没有新资源文件，删除旧资源文件
        File newUnTarDirFile = new File(tempResourceDirPath + "beltetix_resource/");
        // Without the unpacked folder, the old_resource slot is deleted and the method stops.
        // OLD_RES_DIR keeps its previous value, so readers then look for files that are gone.
        if (!newUnTarDirFile.exists()){
            FileUtils.DeleteFolder(tempResourceDirPath + "old_resource/", null);
            return;
        }

        //如果旧资源文件，新资源文件都存在,删除旧资源，将新资源放入旧资源路径
        File newResDir = new File(tempResourceDirPath + "new_resource/");
        File oldResDir = new File(tempResourceDirPath + "old_resource/");
        // Moving the new slot needs both slots to exist. With only new_resource present nothing
        // happens, and if deleting old_resource fails, the staged folder stays for a later call.
        if (newResDir.exists() && oldResDir.exists()){
            if (FileUtils.DeleteFolder(tempResourceDirPath + "old_resource/", null)){
                //创建旧资源文件
                String newResourceDir = getNewResTempDirName();
                String oldResourcePath = tempResourceDirPath + "old_resource/" + newResourceDir;
                File resDir = new File(oldResourcePath);
                // OLD_RES_DIR is switched to the staged name before copying, and new_resource is
                // deleted only after copyFiles returns. If mkdirs fails, the preferences and the
                // staged folder are left untouched.
                if (resDir.mkdirs()){
                    mSharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = mSharedPrefs.edit();
                    spEditor.putString(OLD_RES_DIR, newResourceDir);
                    spEditor.apply();
                    //将新资源文件复制到旧资源文件路径中
                    copyFiles(tempResourceDirPath + "new_resource/" + newResourceDir, oldResourcePath);
                    //删除文件夹
                    FileUtils.DeleteFolder(tempResourceDirPath + "new_resource/", null);
                }
            }
        }
    }

    /**获取新资源解压目录名
     * @return
     */
    public String getNewResTempDirName(){
        // Returns the folder name that downloadResTar staged under new_resource, or the default
        // when none has been recorded.
        mSharedPrefs = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
        return mSharedPrefs.getString(NEW_RES_TEMP_DIR, "");
    }

    /**获取旧资源文件名
     * @return
     */
    public String getResDirName(){
        // Returns the folder name under old_resource that the image getters read. Within this
        // class, only updateResource and downloadResTar with isNewRes false write it.
        mSharedPrefs = context.getSharedPreferences(SHARED_PREFS,Context.MODE_PRIVATE);
        return mSharedPrefs.getString(OLD_RES_DIR, "");
    }

    /**tar.gz文件是否存在
     * @return
     */
    public boolean isResTarExist(String tarUrl){
        // Derives the archive name the same way downloadResTar does, so the check matches the file
        // that a download of the same URL would write.
        VLog.v(TAG, "tarUrl = " + tarUrl);
        String tarFileName = FileUtils.getFileName(tarUrl);
        File tarFile = new File(StorageMgr.CACHE_TEMP_RESOURCE + tarFileName);
        boolean isExists = tarFile.exists();
        VLog.v(TAG, "tar file path = " + tarFile.getAbsolutePath());
        VLog.v(TAG, "is tar file exist = " + isExists);
        return isExists;
    }

    /**tar.gz文件解压后的文件夹是否存在
     * @return
     */
    public boolean isUnTargzDirExist(){
        // Reports whether any archive has been unpacked. checkResUpdate and updateResource test
        // the same folder.
        File unTargzDirFile = new File(StorageMgr.getMaxAvailableRootPath() +
                "/Android/data/"+ context.getPackageName() +"/tmp/resource/beltetix_resource/");
        boolean isExists = unTargzDirFile.exists();
        VLog.v(TAG, "unTargz dir path = " + unTargzDirFile.getAbsolutePath());
        VLog.v(TAG, "is unTargz dir exist = " + isExists);
        return isExists;
    }

    /**判断旧资源文件夹是否存在
     * @return
     */
    public boolean isResDirExist(){
        // True when the old_resource slot root exists, whichever folder OLD_RES_DIR names and
        // whether or not it holds files.
        String oldResDirPath = StorageMgr.getMaxAvailableRootPath() +
                "/Android/data/"+ context.getPackageName() +"/tmp/resource/old_resource/";
        return new File(oldResDirPath).exists();
    }

    /**获取selector的drawable
     * @param context
     * @param path1
     * @param path2
     * @return
     */
    public Drawable getSelectorDrawable(Context context, String path1, String path2) {
        // Both images are decoded as a 30 dp square. If either decode returns null, an empty
        // StateListDrawable is returned instead of null, so isDrawablesNotNull cannot detect it.
        float density = context.getResources().getDisplayMetrics().density;
        int width =(int) ((float)(30) * density + 0.5F);
        Bitmap bitmap1 = ImgUtils.getImageThumbnail(path1, width, width);
        Bitmap bitmap2 = ImgUtils.getImageThumbnail(path2, width, width);
        StateListDrawable drawable = new StateListDrawable();
        if(bitmap1 != null && bitmap2 != null) {
            BitmapDrawable drawable1 = new BitmapDrawable(context.getResources(),bitmap1);
            BitmapDrawable drawable2 = new BitmapDrawable(context.getResources(),bitmap2);
            // StateListDrawable uses the first state set that matches, in the order added. Focused
            // and pressed shows path1, pressed but not focused shows path2, focused alone shows
            // path2, and neither shows path1.
            drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, drawable1);
            drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, drawable2);
            drawable.addState(new int[]{android.R.attr.state_focused}, drawable2);
            drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, drawable1);
        }
        return drawable;
    }

    /**获取selector的drawable
     * @param context
     * @param path1
     * @param path2
     * @return
     */
    public Drawable getShareDrawable(Context context, String path1, String path2) {
        float density = context.getResources().getDisplayMetrics().density;
        int width =(int) ((float)(30) * density + 0.5F);
        Bitmap bitmap1 = ImgUtils.getImageThumbnail(path1, width, width);
        Bitmap bitmap2 = ImgUtils.getImageThumbnail(path2, width, width);
        StateListDrawable drawable = new StateListDrawable();
        if(bitmap1 != null && bitmap2 != null) {
            BitmapDrawable drawable1 = new BitmapDrawable(context.getResources(),bitmap1);
            BitmapDrawable drawable2 = new BitmapDrawable(context.getResources(),bitmap2);
            // Pressed shows path2 and every other state shows path1. As in getSelectorDrawable, a
            // failed decode gives an empty drawable.
            drawable.addState(new int[]{android.R.attr.state_pressed}, drawable2);
            drawable.addState(new int[]{-android.R.attr.state_pressed}, drawable1);
        }
        return drawable;
    }

    /**获取selector的drawable
     * @param context
     * @param path1
     * @param path2
     * @return
     */
    public Drawable getOnRoadSelectorDrawable(Context context, String path1, String path2) {
        float density = context.getResources().getDisplayMetrics().density;
        int width =(int) ((float)(30) * density + 0.5F);
        Bitmap bitmap1 = ImgUtils.getImageThumbnail(path1, width, width);
        Bitmap bitmap2 = ImgUtils.getImageThumbnail(path2, width, width);
        StateListDrawable drawable = new StateListDrawable();
        if(bitmap1 != null && bitmap2 != null) {
            BitmapDrawable drawable1 = new BitmapDrawable(context.getResources(),bitmap1);
            BitmapDrawable drawable2 = new BitmapDrawable(context.getResources(),bitmap2);
            // Every state set containing pressed or focused shows path2. Only the state that is
            // neither pressed nor focused shows path1.
            drawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, drawable2);
            drawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, drawable2);
            drawable.addState(new int[]{android.R.attr.state_focused}, drawable2);
            drawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_pressed}, drawable1);
        }
        return drawable;
    }

    /**格式化颜色值
     * @param color
     * @return
     */
    private String formatColor(String color){
        // The input is the hex string built in getColor. A 6-digit string just gets a # prefix. A
        // longer one loses its first two characters, so ff112233 becomes #112233. getColor never
        // passes fewer than 6 digits because %06x pads with zeros.
        if(color.length() > 6) {
            int startIndex = 2;
            int endIndex = color.length();
            VLog.v(TAG, "format color = " + "#" + color.substring(startIndex,endIndex));
            return "#" + color.substring(startIndex,endIndex);
        }else {
            VLog.v(TAG, "format color = " + "#" +color);
            return "#" + color;
        }
    }

    /**解析颜色值
     * @param color
     * @return
     */
    private int parseColor(String color){
        // Reads the characters after the first two, which getColor has checked are 0x, multiplying
        // the running result by 16 for each hex digit. The case labels 48 to 57 are the character
        // codes of '0' to '9'. Example: 0x1a gives 1, then 1*16+10 = 26. Any other character
        // throws NumberFormatException. Eight digits starting at 8 or above wrap to a negative
        // int.
        int r = 0;
        int result = 0;
        for (int i = 2; i < color.length(); ++i) {
            char charAt = color.charAt(i);
            switch (charAt) {
                case 48:
                    r = 0;
                    break;
                case 49:
                    r = 1;
                    break;
                case 50:
                    r = 2;
                    break;
                case 51:
                    r = 3;
                    break;
                case 52:
                    r = 4;
                    break;
                case 53:
                    r = 5;
                    break;
                case 54:
                    r = 6;
                    break;
                case 55:
                    r = 7;
                    break;
                case 56:
                    r = 8;
                    break;
                case 57:
                    r = 9;
                    break;
                case 'A':
                case 'a':
                    r = 10;
                    break;
                case 'B':
                case 'b':
                    r = 11;
                    break;
                case 'C':
                case 'c':
                    r = 12;
                    break;
                case 'D':
                case 'd':
                    r = 13;
                    break;
                case 'E':
                case 'e':
                    r = 14;
                    break;
                case 'F':
                case 'f':
                    r = 15;
                    break;
                default:
                    throw new NumberFormatException();
            }
            result = result * 16 + r;
        }
        VLog.v(TAG, "parse color = " + result);
        return result;
    }

    /**删除UnTargz文件夹
     * @return
     */
    public boolean deleteResDir(){
        // Removes the CACHE_TEMP_RESOURCE tree, where downloadResTar keeps the archives and both
        // slots, passing .nomedia in the name list given to DeleteFolder. The result of
        // DeleteFolder is returned as is.
        String resDirPath = StorageMgr.CACHE_TEMP_RESOURCE;
        return FileUtils.DeleteFolder(resDirPath, new String[]{".nomedia"});
    }

    /** 判断所有资源图标是否存在
     * @return
     */
    public boolean isAllIconsExists(){
        // True only when the current old_resource folder holds exactly as many entries as
        // ResConst.iconNames and every entry's name appears in that list. An extra file, a missing
        // icon, an unreadable folder or an empty name list all give false.
        String resDirPath = StorageMgr.CACHE_TEMP_RESOURCE + "old_resource/" + getResDirName();
        boolean isAllIconExists = false;
        File resDir = new File(resDirPath);
        if (resDir.exists() && resDir.isDirectory()){
            File[] files = resDir.listFiles();
            if (files != null && files.length > 0){
                List<String> localFilesNames = new ArrayList<>();
                for (File file : files){
                    VLog.v(TAG, "local already download file name = " + file.getName());
                    localFilesNames.add(file.getName());
                }
                VLog.v(TAG, "local res file size = " + localFilesNames.size());
                VLog.v(TAG, "icon names size = " + ResConst.iconNames.length);

                List<String> iconNames;
                iconNames = Arrays.asList(ResConst.iconNames);
                if (!iconNames.isEmpty() && (localFilesNames.size() == iconNames.size())){
                    if (iconNames.containsAll(localFilesNames)){
                        isAllIconExists = true;
                    }
                }
            }
        }

        VLog.v(TAG, "is all icon exists " + isAllIconExists);
        return isAllIconExists;
    }

    /** svMobile资源接口资源文件夹是否和上次获取到资源压缩包上传时间相同
     * @param nowUploadTime
     * @return true 需要更新
     */
    public boolean isTarFileShouldUpdate(long nowUploadTime){
        // Compares the stored upload time, 0 when nothing has been saved, with the server's time.
        // Any difference, including an older server time, counts as needing an update.
        boolean isShouldUpdate = (mSharedPrefs.getLong(UPLOAD_TIME, 0) != nowUploadTime);
        VLog.v(TAG, "local upload time = " + mSharedPrefs.getLong(UPLOAD_TIME, 0) + ", new upload time = " + nowUploadTime);
        VLog.v(TAG, "is tar file should update = " + isShouldUpdate);
        return isShouldUpdate;
    }

    /**判断所有drawable是否为非空
     * @param bitmaps
     * @return
     */
    public boolean isDrawablesNotNull(Drawable ... bitmaps){
        // Returns false at the first null and true for no arguments. The drawable getters in this
        // class never return null, so this only catches fields such as mActionBarDrawable that
        // were never set.
        for(Drawable drawable : bitmaps){
            if (drawable == null){
                VLog.v(TAG, "have drawable null");
                return false;
            }
        }
        VLog.v(TAG, "drawables not null");
        return true;
    }

    /**判断闪屏图片是否存在
     * @return
     */
    public boolean isSplashPicExists(){
        // Checks the same launchImage.png path that getSplashPic decodes, so both follow the
        // folder name currently stored under OLD_RES_DIR.
        File splashPicFile = new File(StorageMgr.getMaxAvailableRootPath() +
                "/Android/data/"+ context.getPackageName() +"/tmp/resource/old_resource/"+ getResDirName() + "/launchImage.png");
        boolean isExists = splashPicFile.exists();
        VLog.v(TAG, "splash pic path = " + splashPicFile.getAbsolutePath());
        VLog.v(TAG, "is splash pic exists = " + isExists);
        return isExists;
    }
}
