/*
 * Keeps the local album library (video and image files on storage) in step with the database rows
 * and in-memory maps, and opens albums and download managers as devices connect. preInit builds
 * the DAOs, the maps and three album mode handlers, and loads the stored albums into VAlbum.
 * initData then copies bundled assets and runs the scan that matches files to rows, queues
 * thumbnail jobs and fills the shared resource set, so it depends on preInit having run first.
 * Download, delete, favourite and GPS-editing calls later update rows and that set, and most of
 * them broadcast ALBUM_LOCAL_FILE_NUMBER_CHANGE, which makes msgArrival re-initialise every
 * handler. Bitmap helpers at the end build a framed, masked composite image.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.db.VAlbumDao;
import com.bririrex.app.sdk.bz.albummgr.db.VImageDao;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.handler.AbsAlbumModeHandler;
import com.bririrex.app.sdk.bz.albummgr.handler.AlbumMapModeHandler;
import com.bririrex.app.sdk.bz.albummgr.handler.AlbumPhotosModeHandler;
import com.bririrex.app.sdk.bz.albummgr.handler.AlbumTimeModeHandler;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.thumb.ThumbnailerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * Device changes reach this service in two ways: connected/disconnected are called directly for a
 * device once init registers it as a listener, and msgArrival forwards association changes for a
 * device's slave device to the same two methods.
 */
public class LocalResService extends AbsService implements IDeviceStateListener, IMsgObserver {

    public Object fileLock = new Object();
    /**
     * Keyed by absolute local path. After a scan it holds only video rows whose file still exists
     * on disk; rows missing from disk are removed from it.
     */
    private HashMap<String, VBaseFile> allVideoMap;
    /**
     * Same rule as the video map, for images.
     */
    private HashMap<String, VBaseFile> allImageMap;
    /**
     * Union of every known video and image, used for resource counts. A scan only adds to it, and
     * entries go away only through removeResSet; duplicates collapse by VBaseFile's
     * equals/hashCode.
     */
    private HashSet<VBaseFile> allResSet;

    public VAlbumDao albumDao;
    public VImageDao imageDao;
    public VVideoDao videoDao;
    
    public DownloadMgr downMgr;

    /**
     * Filled in the order photos, map, time; msgArrival and init walk it in that order.
     */
    public List<AbsAlbumModeHandler> handlerList;
    public AlbumPhotosModeHandler photosModeHandler;
    public AlbumMapModeHandler mapModeHandler;
    public AlbumTimeModeHandler timeModeHandler;
    
    /**
     * Created in sacnLocalAlbums and replaced by thumbUtilRun when it is missing or stopping.
     * saveDownFile uses it without a null check, so it expects a scan to have run first.
     */
    public ThumbnailerUtils thumbUtil;

    public LocalResService(Context context) {
        super(context);
    }

    @Override
    public void initData() {
        // The bundled default video is copied before the scan, so the scan already finds it on
        // disk.
        scanDefVideoFile();
        sacnLocalAlbums();
    }

    @Override
    public void preInit() {
        downMgr = new DownloadMgr();
        albumDao = new VAlbumDao(context);
        videoDao = new VVideoDao(context);
        imageDao = new VImageDao(context);

        allVideoMap = new HashMap<>();
        allImageMap = new HashMap<>();
        allResSet = new HashSet<>();

        // 初始化 管理界面的 处理器
        handlerList = new ArrayList<>();
        // Each handler receives this service, so it can read the maps and DAOs set up here.
        photosModeHandler = new AlbumPhotosModeHandler(this);
        handlerList.add(photosModeHandler);
        mapModeHandler = new AlbumMapModeHandler(this);
        handlerList.add(mapModeHandler);
        timeModeHandler = new AlbumTimeModeHandler(this);
        handlerList.add(timeModeHandler);

        // Each stored album is handed to the static VAlbum.putAlbum before any scan or folder
        // check runs.
        List<VAlbum> albums = albumDao.queryAll();
        for (VAlbum album : albums) {
            VAlbum.putAlbum(album);
        }

        // 异步检查所有相册，是否都在文件夹
        new VTask<Object, Integer>() {

            @Override
            protected Integer doBackground(Object param) {
                // For each album folder name on storage, looks for an album whose devName, trimmed
                // as a file name, equals it. When there is none, it inserts a new album and
                // creates its trunk folder. The search uses the albums list read above, so albums
                // inserted in this loop are not matched against later names.
                Set<String> folderAlbums = StorageMgr.getAlbumFolderNames();
                for (String name : folderAlbums) {
                    VAlbum findAlbum = null;
                    for (VAlbum v : albums) {
                        String albName = FileUtils.forceTrimFileName(v.devName);
                        if (albName.equals(name)) {
                            findAlbum = v;
                            break;
                        }
                    }
                    if (findAlbum == null) {
                        findAlbum = new VAlbum();
                        findAlbum.name = name;
                        // devName is derived from the folder name: a name StringUtils accepts as a
                        // wireless SN is converted by toWifiBssid; a name such as "X_ddp_rear"
                        // becomes toWifiBssid("X") + "_ddp_rear"; any other name is kept as it is.
                        if(StringUtils.isAbleToWifiBssid(name)){//无线SN
                        	findAlbum.devName = StringUtils.toWifiBssid(name);
                        }else if(name.endsWith("_ddp_rear")){//后视镜
                        	String rearviewName = name.substring(0, name.indexOf("_ddp_rear"));
                        	findAlbum.devName = StringUtils.toWifiBssid(rearviewName)+"_ddp_rear";
                        }else{
                        	findAlbum.devName = name;
                        }
                        findAlbum.createTime = System.currentTimeMillis();
                        albumDao.insert(findAlbum);
                        StorageMgr.createTrunkPathByName(name);
                    }
                }
                return null;
            }

            @Override
            protected void doPost(Integer result) {

            }
        };

        // Subscribes to its own count-change message so the broadcasts sent from this class reach
        // msgArrival. It also listens to the device manager for association status changes.
        register(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, 1000, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, this);
    }

    /**
     * 扫描并加入到数据库
     */
    private void sacnLocalAlbums() {

        List<VAlbum> albums = albumDao.queryAll();
        for (VAlbum album : albums) {
            if(album == null) continue;
            FileUtils.forceTrimFileName(album.devName);
        }
    	FileOptUtils.moveOldFolderToDCIM();

        // A new thumbnailer is started on every scan. The list of existing thumbnail files is
        // taken before the scan, so the cleanup at the end checks it against the rows as they
        // stand after the scan.
        thumbUtil = new ThumbnailerUtils(context);
        thumbUtil.start();
        List<File> thumbList = StorageMgr.getThumbFiles(false);
        
        // Both maps are cleared so that scanLocalFile rebuilds them from the database and the
        // disk.
        allVideoMap.clear();
        allImageMap.clear();

        scanLocalFile();
	    // Bundled music and watermark assets are synced, and temp crop output is removed, before
	    // the thumbnail jobs are queued.
	    scanMusicFile();
	    scanDefWaterFile();
        deleteTempFile();
	    // Every video is queued unless it is deleted and not a favourite, so deleted favourites
	    // still get thumbnails.
	    List<VVideo> queue = new ArrayList<>();
        for (Map.Entry<String, VBaseFile> entry : allVideoMap.entrySet()) {
            VBaseFile mFile = entry.getValue();
            if ((mFile.isDeleted && !mFile.isFave)) {
            } else {
                queue.add((VVideo) mFile);
            }
        }
        thumbUtil.addJobs(queue);
        // Broadcast so the mode handlers rebuild from the freshly scanned maps.
        notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);

	    String url = "";
        for (File file : thumbList) {
            try{
                // A thumbnail maps back to its media path as parentFolder/name with the suffix cut
                // off. For example, DEV/a.MP4_thumb.JPG checks "DEV/a.MP4". The thumbnail is
                // deleted when neither the video nor the image DAO reports that path.
                if(file.getName().endsWith("_thumb.JPG")){
                    url = file.getParentFile().getName() + "/" + file.getName().replace("_thumb.JPG", "");
                } else if(file.getName().endsWith("_thumb_phone.JPG")) {
                    url = file.getParentFile().getName() + "/" + file.getName().replace("_thumb_phone.JPG", "");
                }

                boolean isNeedDel = !(videoDao.isContainPath(url) || imageDao.isContainPath(url));
                if(isNeedDel)
                    file.delete();
            }catch (Exception e){
                VLog.e(TAG,"",e);
            }
        }
        
    }
    
    /**
     * Removes every entry in the temp cache whose name contains "_vyoucrop_temp", logging and
     * skipping any that fail, and then clears the compress cache folder.
     */
    private void deleteTempFile() {
	    String[] list = new File(StorageMgr.CACHE_PATH_TEMP).list(new FilenameFilter() {
		    @Override
		    public boolean accept(File dir, String filename) {
			    if(filename.contains("_vyoucrop_temp")) return true;
			    return false;
		    }
	    });
	    // File.list returns null when the folder is missing or unreadable, so that case is
	    // skipped.
	    if (list != null) {
		    for (String filename : list) {
			    try {
				    FileUtils.DeleteFolder(StorageMgr.CACHE_PATH_TEMP + filename, null);
			    } catch (Exception e) {
				    VLog.e(TAG, "DeleteFolder error:" + StorageMgr.CACHE_PATH_TEMP + filename + "-" + e);
			    }
		    }
	    }
	    FileUtils.DeleteFolder(StorageMgr.CACHE_TEMP_COMPRESS,new String[]{".nomedia"});
    }

    /**
     * Copies the bundled h265.mp4 asset into the video cache folder, only when no file exists
     * there yet. An existing file is kept whatever its size. Errors are printed and not thrown.
     */
    private void scanDefVideoFile() {
        String tagetFilePath = StorageMgr.CACHE_PATH_VIDEO + "h265.mp4";
        try{
            File tagetFile = new File(tagetFilePath);
            if(!tagetFile.exists()) {

                VLog.v(TAG, "scanDefVideoFile :" + tagetFilePath);
                InputStream open = context.getResources().getAssets().open("h265.mp4");
                FileOutputStream fileOutputStream = new FileOutputStream(tagetFilePath);//存入的文件地址
                byte[] buffer = new byte[7 * 1024];//缓冲数组 7kB


                int byteCount = 0;
                // Copies in 7 KB chunks until read returns no bytes.
                while ((byteCount = open.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }

                fileOutputStream.close();
                open.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 复制水印素材文件到水印文件夹
     */
    private void scanDefWaterFile() {
        // Syncs the watermark folder with the "waterdefault" asset folder. Assets that are missing
        // locally or differ in size are copied, and then local audio files with no asset of the
        // same name are deleted.
        VLog.v(TAG, "scanDefWaterFile: ");
        try {
            File f = new File(StorageMgr.CACHE_PATH_WATER);
            // Only file names FileUtils treats as audio are listed, so other files in the folder
            // are neither compared nor deleted.
            String[] list = f.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (FileUtils.isAudio(filename))
                        return true;
                    return false;
                }
            });

            AssetManager assets = context.getAssets();
            String[] res = assets.list("waterdefault");

            for(int i = 0; i < res.length; i++) {

                boolean seize = false;
                VLog.v(TAG, ": " + res[i]);
                for (int s = 0; s < list.length; s++) {
                    if (res[i].equals(list[s])) {
                        seize = true;
                        break;
                    }
                }
                // Here seize means "must copy": true when the file is missing locally, otherwise
                // true only when the sizes differ.
                if (!seize) {
                    seize = true;
                } else {
                    AssetFileDescriptor assetFileDescriptor = assets.openFd("waterdefault/" + res[i]);
                    long size = new File(StorageMgr.CACHE_PATH_MUSIC + res[i]).length();
                    seize = size != assetFileDescriptor.getLength();
                    assetFileDescriptor.close();
                }

                if (seize) {
                    VLog.v(TAG, "copy: " + res[i]);
                    // The old file is deleted before copying, so the new file is written fresh
                    // rather than appended.
                    FileUtils.deleteFile(StorageMgr.CACHE_PATH_WATER + res[i]);

                    InputStream open = assets.open("waterdefault/" + res[i]);
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(StorageMgr.CACHE_PATH_WATER  + res[i]));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while (true) {
                        byteCount = open.read(buffer);
                        if(byteCount == -1)break;
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                    open.close();
                    fileOutputStream.close();
                }
            }

            // Second pass: each listed local file with no asset of the same name is deleted.
            for (int s = 0; s < list.length; s++) {
                boolean seize = false;
                for (int i = 0; i < res.length; i++) {
                    if (list[s].equals(res[i])) {
                        seize = true;
                        break;
                    }
                }
                if (!seize) {
                    VLog.v(TAG, "deleteFile: " + list[s]);
                    FileUtils.deleteFile(StorageMgr.CACHE_PATH_WATER + list[s]);
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * 复制音乐素材文件到音乐
     */
    private void scanMusicFile() {
        // Syncs the music folder with the "music" asset folder using the same two passes as the
        // watermark sync.
        VLog.v(TAG, "scanMusicFile: ");
        try {
            File f = new File(StorageMgr.CACHE_PATH_MUSIC);
            String[] list = f.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (FileUtils.isAudio(filename))
                        return true;
                    return false;
                }
            });

            AssetManager assets = context.getAssets();
            String[] res = assets.list("music");

            for(int i = 0; i < res.length; i++) {

                boolean seize = false;
                VLog.v(TAG, ": " + res[i]);
                for (int s = 0; s < list.length; s++) {
                    if (res[i].equals(list[s])) {
                        seize = true;
                        break;
                    }
                }
                // Missing locally means copy. Otherwise copy only when sizes differ: an asset of
                // 12345 bytes against a local file of 12000 bytes is recopied, and equal sizes are
                // skipped.
                if (!seize) {
                    seize = true;
                } else {
                    AssetFileDescriptor assetFileDescriptor = assets.openFd("music/" + res[i]);
                    long size = new File(StorageMgr.CACHE_PATH_MUSIC + res[i]).length();
                    seize = size != assetFileDescriptor.getLength();
                    assetFileDescriptor.close();
                }

                if (seize) {
                    VLog.v(TAG, "copy: " + res[i]);
                    FileUtils.deleteFile(StorageMgr.CACHE_PATH_MUSIC + res[i]);

                    InputStream open = assets.open("music/" + res[i]);
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(StorageMgr.CACHE_PATH_MUSIC  + res[i]));
                    byte[] buffer = new byte[1024];
                    int byteCount;
                    while (true) {
                        byteCount = open.read(buffer);
                        if(byteCount == -1)break;
                        fileOutputStream.write(buffer, 0, byteCount);
                    }
                    open.close();
                    fileOutputStream.close();
                }
            }

            // Local audio files with no asset of the same name are removed, so the folder ends up
            // holding exactly the bundled tracks among its audio files.
            for (int s = 0; s < list.length; s++) {
                boolean seize = false;
                for (int i = 0; i < res.length; i++) {
                    if (list[s].equals(res[i])) {
                        seize = true;
                        break;
                    }
                }
                if (!seize) {
                    VLog.v(TAG, "deleteFile: " + list[s]);
                    FileUtils.deleteFile(StorageMgr.CACHE_PATH_MUSIC + list[s]);
                }
            }
        } catch (IOException e) {
            VLog.e(TAG, e);
        }
    }
    
    /**
     * synchronized, so concurrent redo requests cannot each start a thumbnailer. When the current
     * one is missing or stopping, it is replaced by a new started instance.
     */
    private synchronized void thumbUtilRun() {
        
        
        Queue<VVideo> queue = null;
        boolean isStopping = true;
        if (thumbUtil != null) {
            // The old instance's pending queue is read before any replacement, so those jobs can
            // be handed to the new thumbnailer after the full list.
            queue = thumbUtil.getQueue();
            isStopping = thumbUtil.isStopping;
        }
        
        if (isStopping) {
            thumbUtil = new ThumbnailerUtils(context);
            thumbUtil.start();
        }
        
        List<VVideo> list = new ArrayList<>();
        // Same selection as the scan: every video except those deleted and not favourite.
        for (Map.Entry<String, VBaseFile> entry : allVideoMap.entrySet()) {
            VBaseFile mFile = entry.getValue();
            if ((mFile.isDeleted && !mFile.isFave)) {
            } else {
                list.add((VVideo) mFile);
            }
        }
        
        if (thumbUtil != null) {
            thumbUtil.addJobs(list);
            if (queue != null) {
                thumbUtil.addJobs(queue);
            }
        }
    }

    /**
     * 扫描本地存储的所有文件到数据库
     */
    public void scanLocalFile() {

        Map<String, VBaseFile> dbVideoMap = new HashMap<>();
        Map<String, VBaseFile> dbImageMap = new HashMap<>();
        // Rows are keyed by localUrl, so a second row with the same path replaces the first in
        // these maps.
        List<VVideo> queryAll = videoDao.queryAll(false);
        for (VVideo video : queryAll) {
            dbVideoMap.put(video.localUrl, video);
        }
        List<VImage> queryAllImage = imageDao.queryAll(false);
        for (VImage image : queryAllImage) {
            dbImageMap.put(image.localUrl, image);
        }
        allVideoMap.putAll(dbVideoMap);
        allImageMap.putAll(dbImageMap);

        // Absolute paths seen on disk. A path removed from these sets during the loops is treated
        // later as missing.
        Set<String> localFileUrlSet = new HashSet<>();
        Set<String> localImageUrlSet = new HashSet<>();
        List<File> videos = StorageMgr.getAllVideos();
        List<String> thumbVideoPaths = StorageMgr.getThumbVideoPaths();

        //扫描视频
        List<String> mTumbNeedFileName = new ArrayList<>();
        if (videos != null) {
            for (File file : videos) {
                if (!file.isFile())
                    continue;

                String url = file.getAbsolutePath();
                localFileUrlSet.add(url);
                if (!dbVideoMap.containsKey(url)) {

                    // An unknown file under 1000 bytes is deleted from disk and not recorded.
                    if(file.length() < 1000){
                        FileUtils.deleteFile(url);
                        VLog.v(TAG,"FileUtils.deleteFile(url):"+url);
                        localFileUrlSet.remove(url);
                        continue;
                    }

                    //新增
                    VVideo mVideo = new VVideo(file);
                    mVideo.updateCacheImgUrl();

                    String[] infos = MapUtils.readGpsByVideoFile(mVideo.localUrl);
                    if (infos != null) {
                        mVideo.latitude = infos[0];
                        mVideo.longitude = infos[1];
                    }
                    mVideo.albumsId = VAlbum.getIdByPath(mVideo.localUrl);
                    mVideo.isDownFinish = true;
                    allVideoMap.put(mVideo.localUrl, mVideo);
                    videoDao.insert(mVideo);
                    videoDao.scanAlbum(new String[]{mVideo.localUrl});
                    mTumbNeedFileName.add(FileUtils.getFileName(mVideo.getThubmVideoPath()));
                } else {
                    VVideo mVideo = (VVideo) dbVideoMap.get(url);
                    // A known file shorter than the recorded size, or never marked finished, is
                    // treated as a partial download. For example, a row with fileSize 5,000,000
                    // and a file of 3,200,000 bytes is deleted. The row returns to not downloaded,
                    // not deleted and not favourite.
                    if (file.length() < mVideo.fileSize || !mVideo.isDownFinish) {
                        FileUtils.deleteFile(url);
                        VLog.v(TAG,"FileUtils.deleteFile(url)2:"+url + "  file.length():" + file.length()
                                + "  mVideo.fileSize:" + mVideo.fileSize  + "  !mVideo.isDownFinish:" + !mVideo.isDownFinish);
                        localFileUrlSet.remove(url);
                        mVideo.isDownFinish = false;
                        mVideo.isDeleted = false;
                        mVideo.isFave = false;
                        videoDao.update(mVideo);
                    } else {
                        mTumbNeedFileName.add(FileUtils.getFileName(mVideo.getThubmVideoPath()));
                    }
                }
            }
        }
        // Cached thumbnail videos whose entry is not among the names collected above are deleted.
        for (int i = 0; i < thumbVideoPaths.size(); i++) {
            if (!mTumbNeedFileName.contains(thumbVideoPaths.get(i))) {
                FileUtils.deleteFile(thumbVideoPaths.get(i));
                VLog.v(TAG,"FileUtils.deleteFile(url)3:"+thumbVideoPaths.get(i));
            }
        }

        //扫描图片
        List<File> images = StorageMgr.getAllImages();
        if (images != null) {
            for (File file : images) {
                if (!file.isFile())
                    continue;
                String url = file.getAbsolutePath();
                localImageUrlSet.add(url);
                if (!dbImageMap.containsKey(url)) {
                    // Same rule as for videos: unknown images under 1000 bytes are deleted and
                    // skipped.
                    if(file.length() < 1000){
                        FileUtils.deleteFile(url);
                        VLog.v(TAG,"FileUtils.deleteFile(url)3:"+url);
                        localImageUrlSet.remove(url);
                        continue;
                    }
                    VImage mVideo = new VImage(file);
                    mVideo.updateCacheImgUrl();
                    mVideo.albumsId = VAlbum.getIdByPath(mVideo.localUrl);
                    JpegGpsInfo infos = MapUtils.readGpsByJpegFile(file.getAbsolutePath());
                    if (infos != null) {
                        mVideo.latitude = infos.latitude;
                        mVideo.longitude = infos.longitude;
                    }
                    // Links the image to a video created within 5 seconds of it in the matching
                    // attach folder. For a createTime of 1,000,000, the window is 995,000 to
                    // 1,005,000.
                    long startTime = mVideo.createTime - 5000;
                    long endTime = mVideo.createTime + 5000;
                    mVideo.attachVideoUrl = videoDao.queryOneByCreateDate(startTime, endTime, StorageMgr.getImageAttachVideoFolderPath(file.getParentFile().getName()));
                    mVideo.isDownFinish = true;
                    allImageMap.put(mVideo.localUrl, mVideo);
                    imageDao.insert(mVideo);
                    imageDao.scanAlbum(new String[]{mVideo.localUrl});
                } else {
                    VImage mVideo = (VImage) dbImageMap.get(url);
                    // A partial image download is reset the same way as a partial video.
                    if (file.length() < mVideo.fileSize || !mVideo.isDownFinish) {
                        FileUtils.deleteFile(url);
                        VLog.v(TAG,"FileUtils.deleteFile(url)4:"+url + "  file.length():" + file.length()
                                + "  mVideo.fileSize:" + mVideo.fileSize  + "  !mVideo.isDownFinish:" + !mVideo.isDownFinish);
                        localImageUrlSet.remove(url);
                        mVideo.isDownFinish = false;
                        mVideo.isDeleted = false;
                        mVideo.isFave = false;
                        imageDao.update(mVideo);
                    }
                }
            }
        }

        Set<String> dbVideoKeys = dbVideoMap.keySet();
        Set<String> dbImageKeys = dbImageMap.keySet();
        // A row whose path was not seen, or was dropped above as partial, is removed from the live
        // map. Only rows marked finished are written back with isDeleted set, so the partial rows
        // just reset stay untouched. A deleted video also loses its favourite flag.
        for (String key : dbVideoKeys) {
            // key:localUrl
            VBaseFile file;
            boolean isDelete = !localFileUrlSet.contains(key);
            if (isDelete) {
                file = allVideoMap.remove(key);
            } else {
                file = allVideoMap.get(key);
            }

            if (file != null && file.isDownFinish) {
                file.isDeleted = isDelete;
                if (file.isDeleted) {
                    file.isFave = false;
                }
                videoDao.update((VVideo) file);
            }
        }
        // Images follow the same rule, except that a deleted image keeps its favourite flag.
        for (String key : dbImageKeys) {
            VBaseFile file;
            boolean isDelete = !localImageUrlSet.contains(key);
            if (isDelete) {
                file = allImageMap.remove(key);
            } else {
                file = allImageMap.get(key);
            }

            if (file != null && file.isDownFinish) {
                file.isDeleted = isDelete;
                imageDao.update((VImage) file);
            }
        }

        // 扫描结束
        notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_SCAN_FINISH, null);
        // Entries only get added here; files no longer in the maps are not removed from the
        // resource set.
        addResSet(allImageMap.values());
        addResSet(allVideoMap.values());
    }
    
    /**
     * Rebuilds the thumbnail queue on a pool thread. Any exception is logged rather than thrown.
     */
    public void redothumbUtil(){
        VThreadPool.start(new VRunnable("redothumbUtil") {

            @Override
            public void vrun() {
                try{
                    thumbUtilRun();
                }catch (Exception e){
                    VLog.e(TAG,e);
                }
            }
        });
    }

    /**
     * Null is ignored. The added file travels as the message body, while addResSet and
     * removeResSet send a null body.
     */
    public void addRes(VBaseFile res) {
        if (res == null)
            return;
        allResSet.add(res);
        notifyMessage(GlobalMsgID.RESOURCE_COUNT_CHANGED, res);
    }

    public void addResSet(Collection<VBaseFile> set) {
        if (set == null)
            return;
        allResSet.addAll(set);
        notifyMessage(GlobalMsgID.RESOURCE_COUNT_CHANGED, null);
    }

    public void removeResSet(Collection<VBaseFile> set) {
        if (set == null)
            return;
        allResSet.removeAll(set);
        notifyMessage(GlobalMsgID.RESOURCE_COUNT_CHANGED, null);
    }

    /**
     * Returns the live set itself, so callers that change it bypass the RESOURCE_COUNT_CHANGED
     * broadcast.
     */
    public HashSet<VBaseFile> getAllResSet() {
        return allResSet;
    }

    /**
     * 更新文件的新文件标记
     */
    public void updateFileNewTag2Db(VBaseFile file) {
        if (file == null)
            return;
        file.isNew = false;
        if (file.isVideoFile()) {
            videoDao.update((VVideo) file);
        } else {
            imageDao.update((VImage) file);
        }
    }

    // 保存下载的文件
    public void saveDownFile(File dFile, boolean isVideo, Device device) {
        int albumId = VAlbum.getOtherId();
        if (device != null) {
            VAlbum album = VAlbum.getAlbum(device);
            if (album == null) {
                album = new VAlbum();
                album.name = VerConstant.getShowWifiName(device.ssid, device);
                album.devName = device.bssid;
                album.createTime = System.currentTimeMillis();
                albumDao.insert(album);
            }
            albumId = album.id;
        }

        if(isVideo) {
            VVideo mVideo = videoDao.queryByFilePath(dFile.getAbsolutePath());
            if (mVideo != null) {
                mVideo.isDeleted = false;
                // An existing row keeps its album unless the download belongs to a device album.
                // With no device, its previous album id stays.
                if(albumId != VAlbum.getOtherId())
                    mVideo.albumsId = albumId;
                mVideo.isDownFinish = true;
                mVideo.fileSize = dFile.length();
                videoDao.update(mVideo);
            } else {
                mVideo = new VVideo(dFile);
                mVideo.isDownFinish = true;
                mVideo.fileSize = dFile.length();
                mVideo.albumsId = albumId;
                String[] infos = MapUtils.readGpsByVideoFile(mVideo.localUrl);
                if (infos != null) {
                    mVideo.latitude = infos[0];
                    mVideo.longitude = infos[1];
                }
                videoDao.insert(mVideo);
                addRes(mVideo);
            }
            videoDao.scanFileByPath(new String[]{mVideo.localUrl});
            // Every saved video is queued for a thumbnail, whether its row was new or existing.
            thumbUtil.addJob(mVideo);
        }else{
            VImage image = imageDao.queryByFilePath(dFile.getAbsolutePath());
            if (image != null) {
                image.isDeleted = false;
                if(albumId != VAlbum.getOtherId())
                    image.albumsId = albumId;
                image.isDownFinish = true;
                image.fileSize = dFile.length();
                imageDao.update(image);
            } else {
                image = new VImage(dFile);
                image.isDownFinish = true;
                image.fileSize = dFile.length();
                image.albumsId = albumId;
                JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(dFile.getAbsolutePath());
                if(gpsInfo != null) {
                    image.latitude = gpsInfo.latitude;
                    image.longitude = gpsInfo.longitude;
                }
                imageDao.insert(image);
                addRes(image);
            }

            imageDao.scanFileByPath(new String[]{image.localUrl});
        }
        notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
    }

    // 保存普通图片
    public void saveNormalImg(File imgFile) {
        VImage image = new VImage(imgFile);
        image.isDownFinish = true;
        image.fileSize = imgFile.length();
        image.albumsId = -1;
        JpegGpsInfo infos = MapUtils.readGpsByJpegFile(imgFile.getAbsolutePath());
        if (infos != null) {
            image.latitude = infos.latitude;
            image.longitude = infos.longitude;
        }
        imageDao.insert(image);

        imageDao.scanFileByPath(new String[]{image.localUrl});
        notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
    }

    @Override
    public boolean msgArrival(int msgId, Object body) {
        switch (msgId) {
            case GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE:
                for (AbsAlbumModeHandler abs : handlerList) {
                    abs.reInit();
                }
                break;
            case GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE:
                Device device = (Device)body;
                if(device != null) {
                    Device slaveDev = device.getSlaveDev();
                    if (slaveDev != null) {
                        if (slaveDev.isConnected)
                            connected(slaveDev);
                        else
                            disconnected(slaveDev);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public void connected(Device dev) {
        VAlbum album = VAlbum.getAlbum(dev);
        if (album == null) {
            album = new VAlbum();
            album.name = VerConstant.getShowWifiName(dev.ssid, dev);
            album.devName = dev.bssid;
            album.createTime = System.currentTimeMillis();
            albumDao.insert(album);
        }
        StorageMgr.createTrunkPathByDevice(dev);
        downMgr.createDeviceDownloadMgr(dev);
    }

    @Override
    public void disconnected(Device dev) {
        downMgr.destoryDeviceDownloadMgr(dev);
    }

    /**
     * 删除多个文件
     */
    public synchronized void deleteFiles(Collection<VBaseFile> fileSet) {
        if (fileSet == null || fileSet.isEmpty())return;
        int num = 0;
        List<VBaseFile> unDownCallDbFile = new ArrayList<VBaseFile>();
        for (VBaseFile file : fileSet) {
            if (file.isFave || file.delete()) {
                if (!file.isDownFinish) {
                    unDownCallDbFile.add(file);
                }
                VLog.v(TAG, "delete file: " + file.localUrl);
                file.isDeleted = true;
                if (file.isVideoFile()) {
                    VVideo mVideo = (VVideo) file;
                    // The row is kept and flagged deleted when the file never finished
                    // downloading, is a favourite or is a gsensor file. Otherwise the row is
                    // removed.
                    if (!file.isDownFinish || file.isFave || file.type == VBaseFile.TYPE_GSENSOR){
                        videoDao.update(mVideo);
                    } else {
                        videoDao.deleteVideoByFilePath(file.localUrl);
                    }
                    SportUtils.deleteSportFile(file.localUrl);
                } else {
                    VImage mImage = (VImage) file;
                    if (!file.isDownFinish || file.isFave || file.type == VBaseFile.TYPE_GSENSOR){
                        imageDao.update(mImage);
                    } else {
                        imageDao.deleteImageByFilePath(mImage.localUrl);
                    }
                }

                // A count broadcast goes out on every 21st deletion, and the counter resets. With
                // 45 files, that gives broadcasts after 21 and 42, plus one at the end for the
                // last 3.
                if (++num > 20) {
                    num = 0;
                    notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
                }
            }
        }
        if (num > 0) {
            notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
        }

        // 删除未下载的文件
        if (!unDownCallDbFile.isEmpty()) {
            Device dev;
            HashMap<Device, List<VBaseFile>> needCallMap = new HashMap<Device, List<VBaseFile>>();
            List<VBaseFile> list = null;
            for (VBaseFile f : unDownCallDbFile) {
                dev = getDeviceByAlbumId(f.albumsId);
                if(dev == null) continue;
                if (!needCallMap.containsKey(dev)) {
                    list = new ArrayList<VBaseFile>();
                    list.add(f);
                    needCallMap.put(dev, list);
                } else {
                    list = needCallMap.get(dev);
                    list.add(f);
                }
            }

            for (Map.Entry<Device, List<VBaseFile>> en : needCallMap.entrySet()) {
                dev = en.getKey();
                if (dev.isConnected) {
                    downMgr.delete(en.getValue());
                }

                dev.remoteFileNum = imageDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(dev))
                        + videoDao.queryNeedDownCountByAlbumId(VAlbum.getIdByDevice(dev));
                notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, dev);
            }
        }
        removeResSet(fileSet);
    }

    /**
     * 按本地路径删除视频：相册中的文件走 deleteFiles，不在相册中的只删除文件
     */
    public boolean delteVideoFileByPath(String path) {
        VVideo video = videoDao.queryByFilePath(path);
        if (video == null) {
            return path != null && new File(path).delete();
        }
        deleteFiles(Collections.<VBaseFile>singletonList(video));
        return video.isDeleted;
    }

    /**
     * 按本地路径删除图片：相册中的文件走 deleteFiles，不在相册中的只删除文件
     */
    public boolean delteImageFileByPath(String path) {
        VImage image = imageDao.queryByFilePath(path);
        if (image == null) {
            return path != null && new File(path).delete();
        }
        deleteFiles(Collections.<VBaseFile>singletonList(image));
        return image.isDeleted;
    }

    /**
     * 设置jpeg的经纬度信息
     */
    public void setJpegExInfo(String attachImgUrl, String destImgUrl, JpegGpsInfo gpsInfo) {
        VBaseFile file = imageDao.queryByFilePath(attachImgUrl);
        File f = new File(destImgUrl);
        if (file != null) {
            VImage image = new VImage(f);
            image.isDownFinish = true;
            image.fileSize = f.length();
            image.albumsId = file.albumsId;
            image.storyId = file.storyId;
            image.attachImgUrl = attachImgUrl; // 设置关联图片路径
            if(gpsInfo != null){
                image.latitude = gpsInfo.latitude;
                image.longitude = gpsInfo.longitude;
            }else{
                image.latitude = file.latitude;
                image.longitude = file.longitude;
            }
            imageDao.insert(image);
            notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
        }
        MapUtils.writeGpsInfoToJpeg(context, destImgUrl, gpsInfo);
        AppLib.getInstance().localResMgr.imageDao.scanFileByPath(new String[]{destImgUrl});
    }

    public void doFaveVideo(String localUrl, boolean isFave) {
        List<VBaseFile> list = new ArrayList<VBaseFile>();
        // A path with no row adds null, which doFaveFiles skips.
        list.add(videoDao.queryByFilePath(localUrl));
        doFaveFiles(list, isFave);
    }

    public void doFaveImage(String localUrl, boolean isFave) {
        List<VBaseFile> list = new ArrayList<VBaseFile>();
        list.add(imageDao.queryByFilePath(localUrl));
        doFaveFiles(list, isFave);
    }

    /**
     * Sets or clears the favourite flag on finished files, skipping nulls. Un-favouriting a file
     * already flagged deleted removes it from disk, and its row too unless it is a gsensor file; a
     * gsensor row is kept and updated instead. It sends no broadcast.
     */
    public void doFaveFiles(Collection<VBaseFile> fileSet, boolean isFave) {
        if (fileSet == null || fileSet.isEmpty())
            return;

        for (VBaseFile file : fileSet) {
            if (file == null || !file.isDownFinish)
                continue;
            file.isFave = isFave;
            if (file.isVideoFile()) {
                if (!isFave && file.isDeleted) {
                    FileUtils.deleteFile(file.localUrl);
                    if(file.type != VBaseFile.TYPE_GSENSOR) {
                        videoDao.deleteVideoByFilePath(file.localUrl);
                        continue;
                    }
                }
                videoDao.update((VVideo) file);
            } else {
                if (!isFave && file.isDeleted) {
                    FileUtils.deleteFile(file.localUrl);
                    if(file.type != VBaseFile.TYPE_GSENSOR) {
                        imageDao.deleteImageByFilePath(file.localUrl);
                        continue;
                    }
                }
                imageDao.update((VImage) file);
            }
        }
    }

    /**
     * Returns the name of the first album with that id, or null when there is none.
     */
    public String getAlbumNameById(int albumId) {
        List<VAlbum> list = albumDao.queryById(albumId);
        if (!list.isEmpty()) {
            return list.get(0).name;
        }
        return null;
    }

    /**
     * Depends on the photos handler having filled devsAlbums; an id missing there yields a null
     * bssid passed to the device lookup.
     */
    public Device getDeviceByAlbumId(int albumId) {
        //     根据photosModeHandler handler的map集合,通过定位ID - MAC 的关系来获取dev;
        String bssid = photosModeHandler.devsAlbums.get(albumId);
        return AppLib.getInstance().devMgr.getDevByBSSID(bssid);
    }
    
    /**
     * 合并主设备和从设备的图片，合并后最多保留9张
     */
    public ArrayList<VBaseFile> getImagesByDevice(Device dev) {
    	// When only one of the two lists exists, that list is returned untrimmed. When both exist,
    	// they are merged, sorted in VBaseFile's natural order and cut to the first 9 items in a
    	// new list.
    	ArrayList<VBaseFile> fileList = photosModeHandler.devsImages.get(dev.bssid);
        Device slaveDev = dev.getSlaveDev();
        if(slaveDev != null) {
            ArrayList<VBaseFile> slaveFileList = photosModeHandler.devsImages.get(slaveDev.bssid);
            if(slaveFileList != null) {
                if(fileList == null) fileList = slaveFileList;
                else {
                    ArrayList<VBaseFile> imageFileList = new ArrayList<VBaseFile>();
                    imageFileList.addAll(fileList);
                    imageFileList.addAll(slaveFileList);
                    Collections.sort(imageFileList);
                    if(imageFileList.size() > 9) {
                        List<VBaseFile> subList = imageFileList.subList(0, 9);
                        imageFileList = new ArrayList<VBaseFile>();
                        imageFileList.addAll(subList);
                    }
                    fileList = imageFileList;
                }
            }
        }
    	
		// An empty result is always a new list rather than the handler's own.
		return (fileList == null || fileList.isEmpty())?new ArrayList<>():fileList;
    }

    public ArrayList<VBaseFile> getVideosByDevice(Device dev) {
    	// Returns the handler's own list when present, so changes made by callers affect the
    	// handler.
    	ArrayList<VBaseFile> fileList = photosModeHandler.devsVideos.get(dev.bssid);
    	return (fileList == null)?new ArrayList<>():fileList;
    }

    /*
     * 获取最新图片
     */
    public VImage getDeviceNewImage(Device dev) {
        // Expects the device to have an album. The first row the DAO returns for it is taken as
        // the newest; null when the album has none.
        VAlbum album = VAlbum.getAlbum(dev);
        List<VImage> querImgList = imageDao.queryAllByAlbumId(album.id);
        VImage vImage = null;
        if (querImgList.size() != 0) {
            vImage = querImgList.get(0);
        }
        return vImage;
    }

    /**
     * Tries the exact time, then one second later, then one second earlier. For 50,000, that means
     * 50,000, 51,000 and 49,000.
     */
    public VImage queryAttachImgUrl(long createTime, String attachVideoUrl) {
        VImage image = imageDao.queryOneExistByCreatTime(createTime, attachVideoUrl);
        if (image == null) {
            image = imageDao.queryOneExistByCreatTime(createTime + 1000, attachVideoUrl);
            if (image == null) {
                image = imageDao.queryOneExistByCreatTime(createTime - 1000, attachVideoUrl);
            }
        }
        return image;
    }

    /**
     * Handlers are initialised first, so devsAlbums and the device lists exist before connect
     * callbacks start arriving.
     */
    @Override
    public void init() {
        for (AbsAlbumModeHandler h : handlerList) {
            h.init();
        }
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    /**
     * The result has the size of bitmapWater, which is drawn first. bitmapSrc and the optional
     * mask are drawn over it, centred horizontally at the top. With a water width of 800 and a
     * source width of 600, both go at x = 100. Returns null when either required bitmap is missing
     * or recycled.
     */
    public Bitmap compoundBitmp(Bitmap bitmapSrc, Bitmap bitmapWater, Bitmap bitmapMask) {
        if (bitmapSrc == null || bitmapSrc.isRecycled() || bitmapWater == null || bitmapWater.isRecycled()) {
            Log.e("", "compose ERROR: Bitmap is not valuable");
            return null;
        }

        //bitmapSrc为需要叠加的图片，bitmapWater为作为需要叠加的底图
        Bitmap composedBitmap = Bitmap.createBitmap(bitmapWater.getWidth(), bitmapWater.getHeight(), Bitmap.Config.ARGB_8888);
        if (composedBitmap == null || composedBitmap.isRecycled()) {
            Log.e("", "compose ERROR: composedBitmap is not valuable");
            return null;
        }

        Canvas canvas = new Canvas(composedBitmap);
        canvas.drawBitmap(bitmapWater, 0, 0, null); // 先绘制底层图片(水印图片)，坐标0,0
        canvas.drawBitmap(bitmapSrc, (bitmapWater.getWidth() - bitmapSrc.getWidth()) / 2, 0, null);
        if (bitmapMask != null && !bitmapMask.isRecycled()) {
            canvas.drawBitmap(bitmapMask, (bitmapWater.getWidth() - bitmapSrc.getWidth()) / 2, 0, null);
        }
        canvas.save();
        canvas.restore();

        return composedBitmap;
    }

    /**
     * Crops the photo to the frame's aspect ratio and cuts it to the mask's shape. It then layers
     * the result over bitmapWater with the frame on top.
     */
    public Bitmap maskingAndCompoundBitmap(Bitmap bitmapSrc, Bitmap bitmapWater) {
        Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), com.bririrex.beltetix.app.sdk.R.drawable.rearview_mirror_compound_mask);
        Bitmap frameBitmap = BitmapFactory.decodeResource(context.getResources(), com.bririrex.beltetix.app.sdk.R.drawable.rearview_mirror_compound_frame);
        VLog.v(TAG,"frameBitmap="+frameBitmap.getWidth()+" "+frameBitmap.getHeight());

        // Keeps a centred band with the frame's aspect ratio. For a 1920x1080 photo and an 800x300
        // frame, h = 720 and the crop starts at y = 180.
        int h = bitmapSrc.getWidth() * frameBitmap.getHeight() / frameBitmap.getWidth();
        bitmapSrc = Bitmap.createBitmap(bitmapSrc, 0, (bitmapSrc.getHeight()-h)/2, bitmapSrc.getWidth(), h);

        // Scaled to the mask's size so both pixel arrays line up one to one.
        bitmapSrc = Bitmap.createScaledBitmap(bitmapSrc, maskBitmap.getWidth(), maskBitmap.getHeight(), false);
        Bitmap compound = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        int w = compound.getWidth();
        int h2 = compound.getHeight();
        int[] colors = new int[w * h2];
        int[] maskColors = new int[w * h2];
        bitmapSrc.getPixels(colors,0,w,0,0,w,h2);
        maskBitmap.getPixels(maskColors,0,w,0,0,w,h2);
        // A black mask pixel makes the photo transparent, and a transparent mask pixel leaves the
        // photo as it is. Any other mask pixel keeps the photo's RGB and sets alpha to 0xFF minus
        // the mask's alpha; a mask alpha of 0x80 gives 0x7F.
        for (int i = 0; i < w * h2; i++) {
            // 透明色 Color.TRANSPARENT = 0
            // Color.BLACK = 0xFF000000
            if(maskColors[i] == Color.BLACK){
                colors[i] = Color.TRANSPARENT;
            }else if(maskColors[i] != Color.TRANSPARENT){//透明色代表中间的实际照片
                maskColors[i] = maskColors[i] & 0xff000000;
                maskColors[i] = Color.BLACK - maskColors[i];
                colors[i] = colors[i] & 0x00ffffff;
                colors[i] = colors[i] | maskColors[i];
            }
        }
        compound.setPixels(colors,0,w,0,0,w,h2);

        compound = compoundBitmp(compound, bitmapWater, frameBitmap);
        return compound;
    }
}
