/*
 * Builds and caches the folder list for the photo album view. A background task queries the image,
 * video and album DAOs of LocalResService. It assembles one folder per album that has files, plus
 * virtual folders for warning files, all images and all videos. It then swaps the results into
 * folderList and the per-device preview maps and notifies the registered VCallBack.
 * updateFolderList and the task's completion step share the flag counter, so requests made while a
 * query runs are merged into one forced rerun. getFolderList registers the callback and returns
 * whatever list is cached at that moment.
 */
package com.bririrex.app.sdk.bz.albummgr.handler;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VItemTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumPhotosModeHandler extends AbsAlbumModeHandler{

    public static final String TAG = "AlbumPhotosModeHandler";

    /**
     * Maximum number of preview files fetched per album for devsImages and devsVideos.
     */
    public static final int IMAGE_NUM_SHOW = 9;

    /** 预置虚拟相册，全部图片相册id值 */
    public static final int KEY_ALL_IMAGE = -10;
    /** 预置虚拟相册，全部视频相册id值 */
    public static final int KEY_ALL_VIDEO = -20;
    /** 预置虚拟相册，全部预警文件相册id值 */
    public static final int KEY_ALL_WARN = -30;
    /** 预置虚拟相册，全部收藏相册id值 */
    public static final int KEY_ALL_FAVE = -40;
    /** 预置虚拟相册，全部轨迹相册id值 */
    public static final int KEY_ALL_TRACK = -50;

    private VCallBack vCallBack;
    private LocalStoryService storyService;
    private LocalResService localResSer;
    private List<VFolder> folderList;

    /**
     * Preview lists keyed by album devName. Each refresh replaces the whole map instead of
     * mutating it, so a reference a caller already holds keeps the old snapshot.
     */
    public HashMap<String, ArrayList<VBaseFile>> devsImages = new HashMap<String, ArrayList<VBaseFile>>();
    public HashMap<String, ArrayList<VBaseFile>> devsVideos = new HashMap<String, ArrayList<VBaseFile>>();
    /**
     * Maps album id to devName for every album, including albums that got no folder.
     */
    public HashMap<Integer,String> devsAlbums = new HashMap<Integer, String>();

    public Object fileLock = new Object();

    // 延时更新，防止频繁操作
    private int flag = 0;
    /**
     * flag counts refresh requests. 0 means idle, and it becomes 1 when a non-forced request
     * starts the task. Each further non-forced request while the task runs adds one.
     */
    private VItemTask itemTask = new VItemTask(VItemTask.obtainGroupName()) {
        // doBackground fills these task-local fields, and only onDobgOk publishes them to the
        // handler, so readers never see a half-built list.
        List<VFolder> folders=null;
        HashMap<String, ArrayList<VBaseFile>> images=null;
        HashMap<String, ArrayList<VBaseFile>> videos=null;
        HashMap<Integer, String> albums =null;

        // Publishes all four results together, then handles merged requests when needReupdate is
        // false. Example: flag goes 0 to 1 on the first request, and two more requests during the
        // query raise it to 3. On completion the decrement leaves 2, so flag is reset to 0 and one
        // forced refresh runs. Forced runs never touch flag, so that rerun ends with flag still 0.
        private void onDobgOk(boolean needReupdate) {
            folderList = folders;
            devsImages = images;
            devsVideos = videos;
            devsAlbums = albums;
            if (vCallBack != null) {
                vCallBack.callBack(folders);
            }

            if(!needReupdate) {
                flag--;
                if (flag > 0) {
                    flag = 0;
                    updateFolderList(true);
                }
            }
        }
        @Override
        protected Object doBackground(Object stoppedSignal) {
            folders = new ArrayList<>();
            images = new HashMap<>();
            videos = new HashMap<>();
            albums = new HashMap<>();

            VBaseFile warnImg = null;
            VBaseFile warnVideo = null;
            VFolder subFo = null;
            // The warning folder is skipped entirely in the Custom_NE and Custom_DOD app modes.
            // Otherwise it appears when any image or video of type 0 exists, and an image is
            // preferred as its cover.
            if(!(GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_NE || GlobalConfig.appMode == GlobalConfig.APP_MODE.Custom_DOD)) {
                warnImg = localResSer.imageDao.queryOneExistByType(0);
                warnVideo = localResSer.videoDao.queryOneExistByType(0);
                if (warnImg != null || warnVideo != null) {
                    subFo = new VFolder();
                    subFo.albumId = KEY_ALL_WARN;
                    subFo.coverFile = warnImg == null ? warnVideo : warnImg;
                    // The warning folder's count is the sum of type-0 images and type-0 videos.
                    // Example: 3 images and 2 videos give fileNum 5.
                    int ni = localResSer.imageDao.queryCountExistByType(0);
                    int nv = localResSer.videoDao.queryCountExistByType(0);

                    subFo.fileNum = ni + nv;
                    if (subFo.fileNum > 0) {
                        folders.add(subFo);
                    }
                }
            }

            List<VAlbum> allAlbums = localResSer.albumDao.queryAll();
            for (VAlbum album : allAlbums) {
                ArrayList<VBaseFile> previewImages = new ArrayList<VBaseFile>();
                ArrayList<VBaseFile> previewVideos = new ArrayList<VBaseFile>();
                // An album with at least one image gets an image cover and counts images plus
                // videos. An album with only videos gets a video cover and counts only videos. An
                // album with neither gets no folder.
                VImage coverImage = localResSer.imageDao.queryOneByAlbumId(album.id);
                if (coverImage != null) {
                    // 有图片文件
                    subFo = new VFolder();
                    subFo.albumId = album.id;
                    subFo.coverFile = coverImage;
                    subFo.fileNum = localResSer.videoDao.queryCountByAlbumId(album.id) + localResSer.imageDao.queryCountByAlbumId(album.id);
                    previewImages.addAll(localResSer.imageDao.queryTopSizeByAlbumId(album.id, IMAGE_NUM_SHOW));
                    if (subFo.fileNum > 0) {
                        folders.add(subFo);
                    }
                    // Keyed by devName, so when two albums share a devName, the later album's
                    // previews replace the earlier ones.
                    images.put(album.devName, previewImages);
                } else {
                    // 没有图片，找视频文件
                    VVideo coverVideo = localResSer.videoDao.queryOneByAlbumId(album.id);
                    if (coverVideo != null) {
                        subFo = new VFolder();
                        subFo.albumId = album.id;
                        subFo.coverFile = coverVideo;
                        subFo.fileNum = localResSer.videoDao.queryCountByAlbumId(album.id);
                        previewVideos.addAll(localResSer.videoDao.queryTopSizeByAlbumId(album.id, IMAGE_NUM_SHOW));
                        if (subFo.fileNum > 0) {
                            folders.add(subFo);
                        }
                        videos.put(album.devName, previewVideos);
                    }
                }
                // Recorded for every album, even those that got no folder above.
                albums.put(album.id, album.devName);
            }

            // Virtual all-images folder. It is added only when at least one existing image is
            // found and its count is positive.
            VImage img = localResSer.imageDao.queryOneExist();
            if (img != null) {
                subFo = new VFolder();
                subFo.albumId = KEY_ALL_IMAGE;
                subFo.coverFile = img;
                subFo.fileNum =  localResSer.imageDao.queryCountExist();
                if (subFo.fileNum > 0) {
                    folders.add(subFo);
                }
            }else{
                subFo = new VFolder();
                subFo.albumId = KEY_ALL_IMAGE;
                if (subFo.fileNum > 0) {
                    folders.add(subFo);
                }
            }
            // Virtual all-videos folder, built the same way from the video DAO.
            VVideo video = localResSer.videoDao.queryOneExist();
            if (video != null) {
                subFo = new VFolder();
                subFo.albumId = KEY_ALL_VIDEO;
                subFo.coverFile = video;
                subFo.fileNum =  localResSer.videoDao.queryCountExist();
                if (subFo.fileNum > 0) {
                    folders.add(subFo);
                }
            }else{
                subFo = new VFolder();
                subFo.albumId = KEY_ALL_VIDEO;
                if (subFo.fileNum > 0) {
                    folders.add(subFo);
                }
            }


            // doPost does not read this return value; it takes needReupdate from getParams
            // instead.
            return true;
        }
        @Override
        protected void doPost(Object param) {
            // The task params are cast to Boolean; a param of another type would throw
            // ClassCastException here.
            onDobgOk((Boolean)getParams());
        }
    };

    public AlbumPhotosModeHandler(LocalResService resSer) {
        localResSer = resSer;
        folderList = new ArrayList<>();
        storyService = LocalStoryService.instance();
    }

    /**
     * Looks up albums by the device's bssid and uses only the first one. It returns null when
     * there is none. If that album has neither images nor videos, the folder comes back with none
     * of its fields set.
     */
    public VFolder getFolderByDevice(Device device) {
        List<VAlbum> albums = localResSer.albumDao.queryByDevName(device.bssid);
        if (albums.isEmpty()) {
            return null;
        }
        VAlbum album = albums.get(0);
        VFolder subFo = new VFolder();
        VImage coverImage = localResSer.imageDao.queryOneByAlbumId(album.id);
        if (coverImage != null) {
            subFo.albumId = album.id;
            subFo.coverFile = coverImage;
            subFo.fileNum = localResSer.videoDao.queryCountByAlbumId(album.id) + localResSer.imageDao.queryCountByAlbumId(album.id);
        } else {
            VVideo coverVideo = localResSer.videoDao.queryOneByAlbumId(album.id);
            if (coverVideo != null) {
                subFo.albumId = album.id;
                subFo.coverFile = coverVideo;
                subFo.fileNum = localResSer.videoDao.queryCountByAlbumId(album.id);
            }
        }
        return subFo;
    }

    /**
     * 获取文件夹目录列表
     * @param callBack 文件夹目录列表数据变化都此call通知调用者
     * @return List<VFolder>
     */
    public List<VFolder> getFolderList(VCallBack callBack) {
        // The callback is kept for every later refresh. A refresh starts only when a callback is
        // given. The returned list is the cached one, and fresh results arrive later through the
        // callback.
        vCallBack = callBack;
        if(vCallBack != null) {
            updateFolderList(false);
        }
        return folderList;
    }

    @Override
    public void init() {
        updateFolderList(false);
    }

    @Override
    public synchronized void reInit() {
        updateFolderList(false);
    }

    /**
     * A non-forced call while a query is running only bumps flag and returns the cached list; the
     * rerun happens from onDobgOk. A forced call skips the counter and starts the task directly.
     */
    public List<VFolder> updateFolderList(boolean isForce) {
        if (!isForce) {
            if (flag != 0) {
                flag++;
                return folderList;
            }
            flag++;
        }
        VLog.v(TAG, "updateFolderList start " + folderList.size() + " isForce:" + isForce + " flag:" + flag);

        // isForce is handed to the task start; see onDobgOk for how the run's outcome is handled.
        itemTask.start(isForce);
        return folderList;
    }

    @Override
    public void destory() {

    }
}
