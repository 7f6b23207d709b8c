/*
 * Caches the single boot-screen ad record in memory and in a local database, refreshes it from the
 * server, and keeps its downloaded image in a per-app folder. Construction loads the first stored
 * record. queryBootScreen then inserts or updates that row from the server reply, or disables it
 * and deletes its image when the reply carries an error code. It then makes the folder's image
 * match the record. folderPath is static and set only by checkFolder, so getAdBitmap relies on an
 * earlier call such as isNeedShowBootAd having set it.
 */
package com.bririrex.app.sdk.bz.bootscreenmgr.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.bootscreenmgr.db.AppBootScreenDao;
import com.bririrex.app.sdk.bz.bootscreenmgr.db.AppBootScreenNao;
import com.bririrex.app.sdk.bz.bootscreenmgr.model.AppBootScreen;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class AppBootScreenService extends AbsService {
    public static final String tag = "AppBootScreenService";
    /**广告屏背景图文件夹*/
    private static final String FOLDER_NAME =  "adimage/";
    /**
     * Shared by all instances and null until checkFolder runs.
     */
    private static String folderPath;
    public AppBootScreen appBootScreen;
    private AppBootScreenDao appBootScreenDao;
    private AppBootScreenNao appBootScreenNao;

    public AppBootScreenService(Context context) {
        super(context);
        // Runs init here so the stored record is loaded before any query or display check.
        init();
    }

    @Override
    public void preInit() {

    }

    @Override
    public void init() {
        appBootScreenDao = new AppBootScreenDao(context);
        List<AppBootScreen> appBootScreenList = appBootScreenDao.queryAll();
        if(appBootScreenList != null && appBootScreenList.size() > 0){
            // Only the first row is used; this class inserts only when no record was loaded, so it
            // keeps at most one row.
            appBootScreen = appBootScreenList.get(0);
        }
        appBootScreenNao = new AppBootScreenNao();
    }

    @Override
    public void initData() {

    }

    public boolean isNeedShowBootAd(){
        if(!GlobalConfig.isSupportShowAd()){
            return false;
        }
        // Short-circuit order matters: isAdImageExist dereferences appBootScreen.adImage, so it
        // must run only after the null check.
        if(appBootScreen != null && appBootScreen.isNeedShow() && isAdImageExist()){
            return true;
        }
        return false;
    }

    private boolean isAdImageExist() {
        checkFolder();
        // The local file name comes from the remote URL, so the same name is used when downloading
        // and when reading.
        String adImagePath = folderPath + FileUtils.getFileName(appBootScreen.adImage);
        File adImageFile = new File(adImagePath);
        if(adImageFile.exists()){
            return true;
        }
        return false;
    }

    public void queryBootScreen() {
        SvrRstWrapper svrRst = appBootScreenNao.queryBootScreen();
        // A nonzero faultNo leaves the cached record and the image untouched.
        if(svrRst.faultNo == 0) {
            try {
                JSONObject bootScreemJson = new JSONObject((String) svrRst.obj);
                if(bootScreemJson.isNull("error_code")) {
                    AppBootScreen appBootScreenTmp = new AppBootScreen();
                    appBootScreenTmp.showTime = bootScreemJson.optInt("showTime");
                    appBootScreenTmp.startTime = bootScreemJson.optLong("startTime");
                    appBootScreenTmp.endTime = bootScreemJson.optLong("endTime");
                    appBootScreenTmp.adLink = bootScreemJson.optString("adLink");
                    appBootScreenTmp.adImage = bootScreemJson.optString("adImage");
                    // The enabled flag is not read from the reply; every successful server record
                    // is marked in use.
                    appBootScreenTmp.isUse = AppBootScreen.AD_SCREEN_USE;
                    appBootScreenTmp.resType = bootScreemJson.optInt("resType");
                    // Copying the old id makes the update hit the existing row. An equal record
                    // skips the database write, but the image check below still runs.
                    if(appBootScreen != null && !appBootScreenTmp.equals(appBootScreen)) {
                        appBootScreenTmp.id = appBootScreen.id;
                        appBootScreen = appBootScreenTmp;
                        appBootScreenDao.update(appBootScreen);
                    } else if(appBootScreen == null) {
                        appBootScreen = appBootScreenTmp;
                        appBootScreenDao.insert(appBootScreen);
                    }
                    deleteAdImageAndDownNewImage(appBootScreen);
                } else {
                    // Instead of deleting the row, the record is kept and marked not in use, so
                    // isNeedShow returns false afterwards.
                    if(appBootScreen !=  null) {
                        appBootScreen.isUse = AppBootScreen.AD_SCREEN_NOT_USE;
                        appBootScreenDao.update(appBootScreen);
                        String adImagePath = folderPath + FileUtils.getFileName(appBootScreen.adImage);
                        File  adImageFile= new File(adImagePath);
                        if(adImageFile.exists()) {
                            adImageFile.delete();
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or storage failure is only logged, and the cached state stays as far
                // as it got.
                VLog.e(tag, e.getStackTrace().toString());
            }
        }
    }

    /**
     * 判断本地资源和服务器端资源是不是一样，不一样删除本地资源，下载服务器端的资源
     *
     * @param appBootScreen 服务器端的广告屏信息
     */
    private void deleteAdImageAndDownNewImage(AppBootScreen appBootScreen) {
        checkFolder();
        String imageName = FileUtils.getFileName(appBootScreen.adImage);
        String imagePath = folderPath + imageName;
        File adFolder = new File(folderPath);
        // Only the first listed file is compared. It is deleted and a new download starts only
        // when its name differs from the expected one, ignoring case. An empty or unreadable
        // folder also triggers a download.
        File[] listFiles = adFolder.listFiles();
        if (listFiles != null && listFiles.length != 0) {
            File adFile = listFiles[0];
            if (!adFile.getName().equalsIgnoreCase(imageName)) {
                adFile.delete();
                appBootScreenNao.startDownRemotePic(appBootScreen.adImage, imagePath, null);
            }
        } else {
            appBootScreenNao.startDownRemotePic(appBootScreen.adImage, imagePath, null);
        }
    }

    public Bitmap getAdBitmap() {
        String adImagePath = folderPath + FileUtils.getFileName(appBootScreen.adImage);
        return ImgUtils.getImageFromLocal(adImagePath);
    }

    public void checkFolder() {
        // Recomputed on each call from the storage root that currently has the most free space, so
        // the path can change between calls.
        folderPath = StorageMgr.getMaxAvailableRootPath() + "/Android/data/" + context.getPackageName() + "/tmp/adimage/";
    }
}
