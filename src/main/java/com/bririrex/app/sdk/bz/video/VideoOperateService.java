/*
 * Runs video jobs such as muting, compressing, replacing or mixing audio, transcoding, cutting and
 * pulling frames, and provides static helpers that build output and cache paths inside a per-video
 * crop directory. Each asynchronous job registers its listener in `listeners` under the output
 * path (the input path for thumbnails), writes a status into `results` (0 submitted, 1 running, 2
 * finished, 3 failed) and then runs its work on `VThreadPool`. Work goes to `VideoMcLib` when
 * `isSuportMcLib`, the device-model list and the decode check allow it, and otherwise, or after an
 * mclib failure, to `VideoLib`. When mclib succeeds, `MCVResamplerListener` sets the final status
 * and removes the listener, so the worker thread returns early in that case. `preInit` must run
 * before any instance job or `extractImgsFromVideo`, because it creates the three maps.
 */
package com.bririrex.app.sdk.bz.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.bririrex.app.sdk.utils.video.VideoMcLib;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 视频操作服务
 */
public class VideoOperateService extends AbsService{
    /**
     * Log tag shared by every method and by the inner resampler listener.
     */
    private static String TAG = VideoOperateService.class.getSimpleName();
    /**
     * Prefix of extracted frame files, giving names such as crop_00.jpeg through crop_09.jpeg in
     * the crop directory.
     */
    public static final String CROP_PRE = "crop_";
    /**
     * Marker appended to the crop-directory name. Any path that contains it is treated as already
     * lying inside a crop directory by the path helpers and by deleteVideoAllTempFile.
     */
    public static final String CROP_SUF = "_vyoucrop_temp";
    /**
     * Cover-file suffix. Frame listings skip every name containing it, which also skips the
     * indexed covers: "0_temp_cover.jpeg" contains "_temp_cover.jpeg".
     */
    public static final String COVER_SUF = "_temp_cover.jpeg";
    public static final String COVER_SUF0 = "0_temp_cover.jpeg";
    public static final String COVER_SUF1 = "1_temp_cover.jpeg";
    public static final String COVER_SUF2 = "2_temp_cover.jpeg";
    public static final String RESOLUTION_720P = "1920x1080";
    /**
     * Used by getVideoResolution as the fallback when the caller passes an empty default.
     */
    public static final String RESOLUTION_1080P = "1920x1080";
    public static final String RESOLUTION_SD = "1920x1080";
    /**
     * Listener per job key, looked up afresh by worker threads and by MCVResamplerListener.
     * Created as a synchronized map in preInit.
     */
    private Map<String, VideoOperateListener> listeners;
    /**
     * Job status per key: 0 on submit, 1 when the worker starts, 2 on success, 3 on failure or
     * interrupt.
     */
    private Map<String, Integer> results;
    /**
     * Cached answer of MediaHelper.isSupport, valid only while isCheckSuportMcLib is true.
     */
    private static boolean isSuportMcLib = false;
    private static boolean isCheckSuportMcLib = false;
    /**
     * Set when VideoMcLib reports -3 while making a thumbnail; cleared only by reSetTempData.
     */
    public static boolean isMclicGetThumbParaFaild = false;
    /**
     * Set by the constructor as well as by getinstance, so the static extractImgsFromVideo can
     * reach the listener map of the latest created service.
     */
    private static VideoOperateService instance;

    /**
     * Models matched exactly against Build.MODEL by isMcLibConpressGreenOnIOS, and only when the
     * brand is HUAWEI.
     */
    private static String[] ALL_PHONE_CONPRESS_GREEN_MODELS = {"HUAWEI NXT-DL00", "HUAWEI NXT-AL10", "HUAWEI NXT-CL00", "HUAWEI NXT-TL00"};

    /**
     * True while the file-based extractImgsFromVideo loop runs. stopExtractImges reads it to
     * decide whether a stop request is recorded at all.
     */
    private static boolean isExtractingImags = false;
    /**
     * Checked before and after each frame of the extraction loop; every exit from the loop resets
     * both flags to false.
     */
    private static boolean isForceStopExtractingImgs = false;

	/**
	 * Returned by extractImgFromVideo when the thumbnail DAO already counts two or more attempts
	 * and the VideoLib retry did not return 0.
	 */
	public static final int UNUSUAL_VIDEO = 1118481;


    public VideoOperateService(Context context) {
        super(context);
        instance = this;
    }

    /**
     * Lazy singleton getter. An existing instance is returned whatever context is passed, and the
     * instance that the constructor sets takes the place of any earlier one.
     */
    public static synchronized VideoOperateService getinstance(Context c){
        if(instance == null){
            instance = new VideoOperateService(c);
        }
        return instance;
    }

    /**
     * A true result makes every job routine skip the mclib branch. It is true only for brand
     * HUAWEI with a model in ALL_PHONE_CONPRESS_GREEN_MODELS.
     */
    public static boolean isMcLibConpressGreenOnIOS() {
        // 部分华为机型使用mclib压缩时画面会发绿，这些机型忽略mclib转码
        if ("HUAWEI".equals(Build.BRAND)) {
            for (String model : ALL_PHONE_CONPRESS_GREEN_MODELS) {
                if (model.equals(Build.MODEL)) {
                    VLog.v(TAG, "isMcLibConpressGreenOnIOS = false, android.os.Build.BRAND = " + Build.BRAND + ", model = " + Build.MODEL);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否支持Mclib
     *
     * @param uri
     * @return
     */

    public static boolean isSuportMcLib(String uri){
        // 文件不存在
        if(!FileUtils.isFileExist(uri)){
            // A missing file gives false without touching the cache, so a later existing file
            // still triggers the probe.
            VLog.v(TAG,"isSuportMcLib url unexist:"+uri);
            return false;
        }
        // 已经校验过，直接返回
        if(isCheckSuportMcLib){
            VLog.i(TAG,"isSuportMcLib:"+isSuportMcLib);
            return isSuportMcLib;
        }
        // Probes the given file once; the answer is then reused for every other path. If the first
        // existing file probed is unsupported, every later call returns false until reSetTempData
        // clears isCheckSuportMcLib.
        isSuportMcLib =  MediaHelper.isSupport(uri);
        isCheckSuportMcLib = true;
        return isSuportMcLib; 
    }
    
    /**
     * Returns false only when the phone uses software decoding and the file name marks H265; the
     * job routines then skip mclib for that input.
     */
    public boolean isMclibConpreessVideo(String inPutFile) {
    	// 非软解码，或者不是H265视频
    	if(PhoneMgr.supportHardDecode != PhoneMgr.SF_DECODE || !SportUtils.isH265VideoFile(FileUtils.getFileName(inPutFile))){
    		return true;
    	}else{ // 软解H265
    		return false;
    	}
    }

    /**
     * An unknown key gives 0. Before preInit the map is null, and the caught exception also yields
     * 0.
     */
    public int getOperateResult(String url){
        try {
            if(results.get(url) == null)
                return 0;
            return results.get(url);
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * Maps 1, 2 and 3 onto progress (reported as 0 with no payload), finish and error. Other
     * values are ignored, and the listener stays registered.
     */
    public void noticeStatusChanged(String url,int status){
        VideoOperateListener l = listeners.get(url);
        if(l != null){
            switch (status) {
                case 1:
                    l.onProgressChanged(url, 0, null);
                    break;
                case 2:
                    l.onFinish(url);
                    break;
                case 3:
                    l.onError(url);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Null or empty keys and null listeners are ignored. A second registration for the same url
     * replaces the first.
     */
    public void registOprListener(String url, VideoOperateListener l){
        if(url == null || url.isEmpty() || l == null){
            return ;
        }
        listeners.put(url, l);
    }

    public void unRegistOprListener(String url){
        if(url == null || url.isEmpty())
            return ;
        listeners.remove(url);
    }

    /**
     * Only stores the value; no listener is notified.
     */
    public void setOperateResult(String url, int result){
        results.put(url, result);
    }

    /**
     * 删除视频对应的整个裁剪临时目录
     * @param url
     */
    public void deleteVideoAllTempFile(String url){
        if(url == null)
            return;
        // Cuts the path right after the marker and deletes that folder, e.g.
        // "X_vyoucrop_temp/clip.mp4" deletes "X_vyoucrop_temp". Paths without the marker are left
        // alone.
        int index = url.indexOf(CROP_SUF);
        if(index >= 0){
            index += CROP_SUF.length();
            FileUtils.DeleteFolder(url.substring(0, index), null);
        }
    }

    /**
     * Frame bitmaps made by the mclib extractImgsFromVideo, keyed by video path. Filled there,
     * read by getTempBitmap and cleared by reSetTempData.
     */
    private static Map<String,List<Bitmap>> tempBitmaps;

    /**
     * Null both before preInit creates the map and when no list was cached for the url.
     */
    public static List<Bitmap> getTempBitmap(String url){
        if(tempBitmaps != null)
            return tempBitmaps.get(url);
        return null;
    }

    public static String getDefualtCropDir(String inputfile){
        if(inputfile == null)
        	return null; 
    	// A source video gets a directory in the temp cache named after the file plus the marker.
    	// A file that already lies in a crop directory gets one derived from its own path without
    	// extension.
    	String cropDir = StorageMgr.CACHE_PATH_TEMP + FileUtils.getUrlFileName(inputfile) + CROP_SUF;
    	if(inputfile.contains(CROP_SUF)) {
    		cropDir = FileUtils.getFileNameNoEx(inputfile) + CROP_SUF;
    	}
        // The directory is created on each call, so every caller of the path helpers below creates
        // it as a side effect.
        FileUtils.createIfNoExists(cropDir);
        File file = new File(cropDir + ".nomedia");
        if(!file.exists()){
            // 在裁剪目录下生成.nomedia文件, 防止图库扫描这个目录
            try {
                file = new File(cropDir , ".nomedia");
                file.createNewFile();
            } catch (IOException e) {
                // An IOException when creating .nomedia is only logged; the directory path is
                // still returned.
                VLog.e(TAG, e);
            }
        }
        return cropDir;
    }

    public static String getDefualtCoverfile(String inputfile){
        if(inputfile == null)
            return null;
        // Inside a crop directory the cover sits beside the file's own name; otherwise it is
        // placed in the video's crop directory, which that call creates.
        if(inputfile.contains(CROP_SUF)) {
            return FileUtils.getFileNameNoEx(inputfile) + COVER_SUF;
        }
        return getDefualtCropDir(inputfile) + "/" + FileUtils.getUrlFileName(inputfile) + COVER_SUF;
    }

    public static String getDefualtCoverfile0(String inputfile){
        if(inputfile == null)
            return null;
        // Same layout as getDefualtCoverfile, with the suffix for cover slot 0.
        if(inputfile.contains(CROP_SUF)) {
            return FileUtils.getFileNameNoEx(inputfile) + COVER_SUF0;
        }
        return getDefualtCropDir(inputfile) + "/" + FileUtils.getUrlFileName(inputfile) + COVER_SUF0;
    }

    public static String getDefualtCoverfile1(String inputfile){
        if(inputfile == null)
            return null;
        // Same layout, with the suffix for cover slot 1.
        if(inputfile.contains(CROP_SUF)) {
            return FileUtils.getFileNameNoEx(inputfile) + COVER_SUF1;
        }
        return getDefualtCropDir(inputfile) + "/" + FileUtils.getUrlFileName(inputfile) + COVER_SUF1;
    }

	public static String getDefualtCoverfile2(String inputfile){
		if(inputfile == null)
			return null;
		// Same layout, with the suffix for cover slot 2.
		if(inputfile.contains(CROP_SUF)) {
			return FileUtils.getFileNameNoEx(inputfile) + COVER_SUF2;
		}
		return getDefualtCropDir(inputfile) + "/" + FileUtils.getUrlFileName(inputfile) + COVER_SUF2;
	}

    public static String getDefualtVideoTargetName(String inputfile, boolean isCover){
        // The name is the current time in milliseconds plus the input's extension, placed beside
        // the input for covers and in the crop directory otherwise. Two calls in the same
        // millisecond give the same path.
        if(isCover){
            return FileUtils.getFileUrlNoName(inputfile) + "/" + System.currentTimeMillis() + "." + FileUtils.getFileExtension(inputfile);
        }else{
            return getDefualtCropDir(inputfile) + "/" + System.currentTimeMillis() + "." + FileUtils.getFileExtension(inputfile);
        }
    }
    
    public static String getCropVideoTargetName(String inputVideoPath, long startPosition, long endpPosition){
    	VLog.v(TAG, "getCropVideoTargetName input:" + inputVideoPath);
    	VVideo inVideo = new VVideo(FileUtils.getFileName(inputVideoPath), FileUtils.getFileUrlNoName(inputVideoPath) + "/");
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Adds startPosition to the video's creation time, so positions are in the same
        // millisecond unit, and formats the sum as yyyyMMddHHmmss.
        String timeString = formatter.format(inVideo.createTime + startPosition);
    	
    	String fileName = FileUtils.getFileName(inputVideoPath).contains("f_sport_")?"f_sport_":"f_share_";
    	// Appends the clip length in whole seconds, e.g. start 5000 and end 20000 give "_15",
    	// truncated by the int cast.
    	fileName = fileName + timeString + "_" + (int)((endpPosition-startPosition) / 1000);
    	// An H265 source gets "_H" before the extension.
    	if(SportUtils.isH265VideoFile(FileUtils.getFileName(inputVideoPath))){
    		fileName = fileName + "_H";
    	}
    	String newName = getDefualtCropDir(inputVideoPath) + "/" + fileName + "." + FileUtils.getFileExtension(inputVideoPath);
    	
    	VLog.v(TAG, "getCropVideoTargetName new:" + newName);
    	return newName;
    }
    
    public static String getSrcVideoTargetName(String inputVideoPath, boolean isSport){
    	String showNameNoEx = SportUtils.getVideoNameNoExByPath(inputVideoPath);
    	
    	// A non-sport request still gets the sport prefix when the source file name already
    	// carries it.
    	String prefix = isSport?"f_sport_":"f_video_";
    	if(!isSport && FileUtils.getFileName(inputVideoPath).contains("f_sport_")){
    		prefix = "f_sport_";
    	}
    	String newName = getDefualtCropDir(inputVideoPath) + "/" + prefix + showNameNoEx + "." + FileUtils.getFileExtension(inputVideoPath);
    	
    	VLog.v(TAG, "getCropVideoTargetName newName:" + newName);
    	return newName;
    }
    
    public static String getTempH264VideoTargetName(String inputVideoPath, boolean isSport){
    	String showNameNoEx = SportUtils.getVideoNameNoExByPath(inputVideoPath);
    	String prefix = isSport?"f_sport_":"f_video_";
    	if(!isSport && FileUtils.getFileName(inputVideoPath).contains("f_sport_")){
    		prefix = "f_sport_";
    	}
    	// Same naming as getSrcVideoTargetName plus "_H264", kept in the crop directory.
    	String newName = getDefualtCropDir(inputVideoPath) + "/" + 
    			prefix + showNameNoEx + "_H264" + "." + FileUtils.getFileExtension(inputVideoPath);
    	
    	VLog.v(TAG, "getTempH264VideoTargetName newName:" + newName);
    	return newName;
    }

    /**
     * Only lists frames already on disk; nothing is extracted. Returns null for a non-video, a
     * missing file or a directory without frames.
     */
    public static String[] extractVideoLocalImg(String inputFile){
        if(inputFile == null || inputFile.isEmpty() || !FileUtils.isVideo(inputFile)){
            return null;
        }
        File f =  new File(inputFile);
        if(!f.exists()){
            return null;
        }
        boolean res = false;
        // 在缓存文件中创建视频同名的文件夹,存放从改视频中提取的图片列表
        String cropDir = VideoOperateService.getDefualtCropDir(inputFile);
        f = new File(cropDir);
        String[] files = null;
        if(f != null && f.exists() && f.isDirectory()){
            files = f.list();
            if(files != null){
                for(int i = 0;i < files.length;i ++){
                    // Matching .jpeg entries are made absolute in place. Other entries stay bare
                    // names in the returned array, so callers must filter.
                    if(!files[i].contains(VideoOperateService.COVER_SUF) && files[i].endsWith(".jpeg")){
                        res = true;
                        files[i] = cropDir + "/" + files[i];
                    }
                }
            }
            if(res){
                return files;
            }
        }
        return null;
    }

    /**
     * Extracts ten 96x54 frames at startTime * i for i = 0..9 into crop_00 … crop_09. The listener
     * is told (i + 1) * 10 percent per frame, and the method throws when the job is interrupted,
     * VideoLib is busy or a stop was requested.
     */
    public static String[] extractImgsFromVideo(float startTime, String inputFile,
                                                String cropDir, VideoOperateListener l) throws Exception {
        if (inputFile == null || inputFile.isEmpty() || !FileUtils.isVideo(inputFile)) {
            return null;
        }
        File f = new File(inputFile);
        if (!f.exists()) {
            return null;
        }
        // Set only after the input checks pass, so an invalid input leaves the flag untouched.
        isExtractingImags = true;

        long time = System.currentTimeMillis();
        VLog.v(TAG,"extractImgsFromVideo:" + inputFile + ", l = " + l);
        VLog.v(TAG,"extractImgsFromVideo start: " + time);
        if (cropDir == null || cropDir.isEmpty()) {
            // 在缓存文件中创建视频同名的文件夹,存放从改视频中提取的图片列表
            cropDir = VideoOperateService.getDefualtCropDir(inputFile);
        } else {
            // A caller-supplied directory gets a per-video subfolder named like the default one.
            cropDir += "/" + FileUtils.getUrlFileName(inputFile) + VideoOperateService.CROP_SUF;
        }
        FileUtils.createIfNoExists(cropDir);
        String resultPicPath = cropDir + "/" + VideoOperateService.CROP_PRE;
        int rst = 0;
        for (int i = 0; i < 10; i++) {
            // Without a passed listener the one registered under the input path is used; this
            // needs a constructed instance.
            if(l == null){
                l = instance.listeners.get(inputFile);
            }
            if (l != null && l.interrupt()) {
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw new Exception("extractImgsFromVideo end failed.");
            }
            // "0" + i yields crop_00 … crop_09 for the ten frames; ten or more frames would break
            // the two-digit pattern.
            String pictureName = resultPicPath + "0" + i + ".jpeg";
            VLog.v(TAG, "VideoLib.getInstance().isOprating = "
                    + VideoLib.getInstance().isOprating + ", isForceStopExtractingImgs = " + isForceStopExtractingImgs);
            // A running VideoLib job or a pending stop request aborts before the frame is written.
            if (VideoLib.getInstance().isOprating || isForceStopExtractingImgs) {
                VLog.e(TAG, "VideoLib.getInstance().isOprating, stop.");
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw new Exception("extractImgsFromVideo end failed.");
            }
            // Frame time is startTime * i, e.g. startTime 2.0 gives 0, 2, 4 … 18.
            rst = VideoLib.getInstance().extractImgFromVideo(inputFile, pictureName, "96x54", startTime * i);

            VLog.v(TAG, "l != null : " + (l != null));
            if (l != null) {
                l.onProgressChanged(inputFile, (i + 1) * 10, pictureName);
            }

            // After each frame the loop sleeps 100 ms, then checks again. Of the return codes,
            // only -5 aborts; other non-zero codes let the loop continue.
            TimeUtils.sleep(100);
            if (rst == -5 || VideoLib.getInstance().isOprating || isForceStopExtractingImgs) {
                // 提取失败或被中断的检查
                VLog.v(TAG, "rst = " + rst + ", isOprating = "
                        + VideoLib.getInstance().isOprating
                        + ", isForceStopExtractingImgs = " + isForceStopExtractingImgs);
                isExtractingImags = false;
                isForceStopExtractingImgs = false;
                throw new Exception("extractImgsFromVideo end failed.");
            }
        }
        isExtractingImags = false;
        isForceStopExtractingImgs = false;

        String[] files;
        VLog.v(TAG, "extractImgsFromVideo end:cost-" + (System.currentTimeMillis() - time));
        f = new File(cropDir);
        if (f == null || !f.exists() || !f.isDirectory()) {
            return null;
        }
        boolean res = false;
        files = f.list();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Same filtering as extractVideoLocalImg: covers excluded, other .jpeg entries
                // made absolute in place, other entries left bare.
                if (!files[i].contains(VideoOperateService.COVER_SUF)
                        && files[i].endsWith(".jpeg")) {
                    res = true;
                    files[i] = cropDir + "/" + files[i];
                }
            }
        }
        if (res) {
            return files;
        }
        return null;
    }
    
    /**
     * The flag is set only while extraction runs, so a stop request made between extractions is
     * not remembered.
     */
    public static void stopExtractImges(){
    	VLog.v(TAG, "stopExtractImges isExtractingImags = " + isExtractingImags);
    	if(isExtractingImags){
    		isForceStopExtractingImgs = true;
    	}
    }

	/**
	 * Returns -1 for an empty path or when neither source yields a value.
	 */
	public static long getVideoDuration(String videoPath) {
        long duration = -1;
		if (videoPath == null || videoPath.isEmpty()) {
			return duration;
		}

        // Any exception from MediaHelper is swallowed and the MediaStore lookup is used instead.
        if(isSuportMcLib(videoPath)){
            try {
                duration = MediaHelper.GetDuration(Uri.parse("file://" + videoPath));
                return duration;
            } catch (Exception e) {
            }
        }
		String[] projection = new String[] { MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.DATA };
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] selectionArgs = new String[] { videoPath };
		ContentResolver resolver = AppLib.getInstance().appContext
				.getContentResolver();
		// Queries MediaStore for rows whose DATA column equals the path, then rechecks the path
		// row by row.
		Cursor cursor = resolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				if (videoPath.equals(path)) {
					duration = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DURATION));
					break;
				}
			}
			cursor.close();
		}
		return duration;
	}

    public static String getVideoResolution(String videoPath, String def){
        // An empty default falls back to RESOLUTION_1080P. That value is also returned for an
        // empty path or when no row is found.
        String resolution = def;
        if (StringUtils.isEmpty(resolution)) {
            resolution = RESOLUTION_1080P;
        }
        if (videoPath == null || videoPath.isEmpty()) {
            return resolution;
        }

        if(isSuportMcLib(videoPath)){
            try {
                // mclib yields the string as width + "x" + height; an exception falls through to
                // MediaStore.
                Uri uri = Uri.parse("file://" + videoPath);
                resolution = MediaHelper.GetWidth(uri) + "x" + MediaHelper.GetHeight(uri);
                return resolution;
            } catch (Exception e) {
            }
        }
        ContentResolver resolver = AppLib.getInstance().appContext
                .getContentResolver();
        String[] selectionArgs = new String[] { videoPath };
        String selection = MediaStore.Video.Media.DATA + "=?";
        // The "limit 0, 1" appended to the sort clause keeps only the newest matching row.
        String orderBy = MediaStore.Images.Media.DATE_ADDED + " desc limit 0, 1";
        Cursor cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                selection, selectionArgs, orderBy);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                resolution = cursor.getString(cursor.getColumnIndex("resolution"));
            }
            cursor.close();
        }
        VLog.v(TAG, "resolution=" + resolution);
        return resolution;
    }
    
    /**
     * 分辨率等级
     * 0 未处理
     * 1 SD
     * 2 720p
     * 3 1080p
     * 4 2k
     * 5 2.25k
     * 6 2.5k
     * @param relution
     * @return
     */
    public static int getVideoQualityByRelution(String relution){
    	VLog.v(TAG, "relution="+relution);
    	if (StringUtils.isEmpty(relution)) {
    		return 0;
    	}
    	if (!relution.contains("x")) {
    		return 0;
		}
		// Text that does not split into two integers, such as "1920x" or "axb", gives 0 through
		// the checks below.
		String[] res = relution.split("x");
    	if(res == null || res.length < 2){
    		return 0;
    	}

    	// 找到单边最小和最大的像素
		int[] wh = new int[2];
		try {
			wh[0] = Integer.parseInt(res[0]);
			wh[1] = Integer.parseInt(res[1]);
		} catch (Exception e) {
			VLog.e(TAG, e);
			return 0;
		}
    	VLog.v(TAG, "wh[0]="+ wh[0] +",wh[1]="+ wh[1]); 
    	// Order matters: 2560x1440 is caught by the level 4 test before the 2304x1296 test for
    	// level 5 is reached.
    	if (Math.max(wh[0], wh[1]) >= 2560 && Math.min(wh[0], wh[1]) >= 1600) {
    		return 6;	
    	}else if (Math.max(wh[0], wh[1]) >= 2560 && Math.min(wh[0], wh[1]) >= 1440) {
    		return 4;
		}else if(Math.max(wh[0], wh[1]) >= 2304 && Math.min(wh[0], wh[1]) >= 1296){
			return 5;
		}else if (Math.max(wh[0], wh[1]) >= 1920 && Math.min(wh[0], wh[1]) >= 1080) {
			return 3;
		}else if (Math.max(wh[0], wh[1]) >= 1280 && Math.min(wh[0], wh[1]) >= 720) {
			return 2;
		}else if (Math.max(wh[0], wh[1]) > 0 && Math.min(wh[0], wh[1]) > 0) {
			return 1;
		}
    	
    	return 0;
    }

    /**
     * Level 1 and any unknown level give an empty label.
     */
    public static String getResolutionString(int level){
        switch (level) {
            case 1:
                return "";
            case 2:
                return "720P";
            case 3:
                return "1080P";
            case 4:
                return "2K";
            case 5:
                return "1296P";
            case 6:
                return "2K+";
        }
        return "";
    }
    
    /**
     * 是否是大于2K分辨率视频
     * @param relution
     * @return
     */
    public static boolean isVideoRelutionHigherThan2K(String relution){
    	VLog.v(TAG, "relution="+relution);
    	if (StringUtils.isEmpty(relution)) {
    		return false;
    	}
    	if (!relution.contains("x")) {
    		return false;
    	}
    	// True only for levels 4 and 6 of getVideoQualityByRelution (long side ≥ 2560, short side
    	// ≥ 1440); 2304x1296 gives false.
    	String[] res = relution.split("x");
    	if(res == null || res.length < 2){
    		return false;
    	}
    	
    	// 找到单边最小和最大的像素
    	int[] wh = new int[2];
    	try {
    		wh[0] = Integer.parseInt(res[0]);
    		wh[1] = Integer.parseInt(res[1]);
    	} catch (Exception e) {
    		VLog.e(TAG, e);
    		return false;
    	}
    	VLog.v(TAG, "wh[0]="+ wh[0] +",wh[1]="+ wh[1]); 
    	
    	if (Math.max(wh[0], wh[1]) >= 2560 && Math.min(wh[0], wh[1]) >= 1440) {
    		return true;	
    	}
    	return false;
    }

    public static int extractImgFromVideo(String videoPath, String imgInVidepPath, int thumWidth, int thumbHight, long timeUs){
        // Joins width and height as "WxH" and passes timeUs / 1000 on as the float time, e.g. 0L
        // gives 0.
        return extractImgFromVideo(videoPath, imgInVidepPath, thumWidth + "x" + thumbHight, (float)timeUs/1000);
    }
    
    public static int extractImgFromVideo(String videoPath, String imgInVidepPath, String dim, float time){
    	return extractImgFromVideo(videoPath, imgInVidepPath, dim, time, true);
    }

    /**
     * The DAO count gates the path. With two or more earlier attempts, only VideoLib is tried, and
     * only when tryVideoLib is set. Otherwise mclib is tried first, then VideoLib.
     */
    public static int extractImgFromVideo(String videoPath, String imgInVidepPath, String dim, float time, boolean tryVideoLib){
    	int thumbCreatedNum = AppLib.getInstance().localResMgr.videoDao.checkThumbCreateNum(videoPath); // 缩略图已经创建的次数
    	if(thumbCreatedNum >= 2) {
    		if(tryVideoLib) {
    			VLog.v(TAG, "extractImgFromVideo num >= 2 ");
    			try {
                    int exRes = VideoLib.getInstance().extractImgFromVideo(videoPath, imgInVidepPath, dim, time);
                    // Only a 0 result counts as success; any other result or an exception ends in
                    // UNUSUAL_VIDEO.
                    if(exRes == 0){
                        return exRes;
                    }
                } catch (Exception e) {
                    VLog.e(TAG,e.toString());
                }
    		}
			return UNUSUAL_VIDEO;
    	}
    	if (isSuportMcLib(videoPath)){
            // mclib takes the time times 1,000,000 as a long (e.g. 1.5 gives 1,500,000), while
            // VideoLib below receives the time unchanged.
            int mcRes = VideoMcLib.getImgFromVideo(videoPath, imgInVidepPath, (long)(time * 1000 * 1000));
            if(mcRes == 0){
                return mcRes;
            } else if (mcRes == -3){
                // 记录mclib获取缩略图失败
                isMclicGetThumbParaFaild = true;
                VLog.i(TAG,"isMclicGetThumbParaFaild:mdec out of service");
            }
        }
		// Reached when mclib is unsupported or did not return 0, including the -3 case.
		return VideoLib.getInstance().extractImgFromVideo(videoPath, imgInVidepPath, dim, time);
    }
    
    /**
     * Forwards mclib resampler callbacks to the listener registered under outputPath. Most
     * callbacks re-read the map, so a later re-registration or unregistration takes effect.
     * onFinish, and onError with an overlay, set the final status and remove the listener.
     */
    private class MCVResamplerListener implements VideoResampler.VideoResamplerListener{
    	
    	String outputPath;
		VideoOperateListener vl;
		/**
		 * Both start at -1, so the first progress of 0 and the first timestamp of 0 are delivered.
		 */
		int lastProgress = -1;
		long lastPresentationTime = -1;
		boolean isAddOverlay = false;
		
		MCVResamplerListener(String outPath, VideoOperateListener l, boolean isAddOverlay){
			vl = l;
			outputPath = outPath;
			this.isAddOverlay = isAddOverlay;
		}

		@Override
		public void onStart(Uri inputFile) {
			VLog.d(TAG, "onStart uri:" + inputFile.getPath());
			// The listener passed to the constructor is replaced by the current map entry; the
			// callback is skipped if none is registered.
			vl = VideoOperateService.this.listeners.get(outputPath);
			if(vl == null){
				return;
			}
			VLog.d(TAG, "onStart uri:" + inputFile.getPath() + " vl != null" );
			vl.onStart(outputPath);
		}

		@Override
		public void onProgress(Uri uri, int progress) {
			VLog.d(TAG, "uri:" + uri.getPath() + " progress:" + progress);
			vl = VideoOperateService.this.listeners.get(outputPath);
			if(vl == null){
				return;
			}
			// Non-increasing progress is dropped, e.g. 40 after 40 or 35 after 40 is not
			// forwarded.
			if(lastProgress >= progress)
				return;
			lastProgress = progress;
		    vl.onProgressChanged(outputPath,progress, null);			
		}
		
		@Override
		public void onPorgressDetail(Uri uri, int progress, long presentationTime, long maxTime) {
			VLog.d(TAG, "uri:" + uri.getPath() + " progress:" + progress + ", presentationTime = " + presentationTime + ", maxTime = " + maxTime);
			vl = VideoOperateService.this.listeners.get(outputPath);
			if(vl == null){
				return;
			}
			// Timestamps that do not advance are dropped the same way.
			if(lastPresentationTime >= presentationTime){
				return;
			}
			lastPresentationTime = presentationTime;
			vl.onProgressChagnedDetail(outputPath,progress, presentationTime, maxTime, null);
		}

		@Override
		public void onFinish(Uri uri) {
			// The status is written before the lookup, so results shows 2 even when no listener is
			// registered.
			results.put(outputPath, 2);
			vl = VideoOperateService.this.listeners.get(outputPath);
			if(vl == null){
				return;
			}
			vl.onFinish(outputPath);
			VideoOperateService.this.listeners.remove(outputPath);
		}

		@Override
		public void onInterrupt(Uri inputFile) {
			// Uses the last listener fetched by another callback, without a map lookup.
			if(vl == null){
				return;
			}
			vl.onInterrupt(outputPath);
		}

		@Override
		public void onError(Uri inputFile) {
			// Only overlay jobs report the error here. Without an overlay the worker thread sees
			// the failing return code and either falls back to VideoLib or reports the error
			// itself.
			if (isAddOverlay) {
				results.put(outputPath, 3);
				vl = VideoOperateService.this.listeners.get(outputPath);
				if(vl == null){
					return;
				}
				vl.onError(outputPath);
				VideoOperateService.this.listeners.remove(outputPath);
			}else{
				VLog.e(TAG,"isAddOverlay = false, onError return.");
			}
		}

		@Override
		public void onEncodeEx(Uri uri, String audioPath, String videoPath) {
			// Like onInterrupt, forwards to the cached listener without a map lookup.
			if(vl == null){
				return;
			}
			vl.onEncodeEx(outputPath, audioPath,videoPath);
		}
    	
    }
    
    /**
     * Mutes into outPutFile on a pool thread. mclib is used when the device allows it and the job
     * needs an overlay or the resolution level is 4 or higher; otherwise VideoLib is used.
     */
    private void muteVideo(final String inPutFile, final String outPutFile,
			final boolean isAddOverlay, final String resolution,
			final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			// Registering before the thread starts lets the worker and MCVResamplerListener find
			// the listener under the output path.
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("MuteVideo:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners
						.get(outPutFile);
				boolean isMclib = false;
				results.put(outPutFile, 1);
				if (vl != null) {
					// An interrupt marks the job failed and returns without onError; the listener
					// stays in the map.
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int code = -1;
				try {
					if (isSuportMcLib(inPutFile)&& !isMcLibConpressGreenOnIOS()&& isMclibConpreessVideo(inPutFile)) {
						int quality = getVideoQualityByRelution(resolution);
						// E.g. "1920x1080" is level 3, so a job without an overlay goes straight
						// to VideoLib; "2560x1440" is level 4 and goes to mclib.
						if(!isAddOverlay && quality < 4){
							code = VideoLib.getInstance().muteVideo(inPutFile, outPutFile);
						}else{
							// 通过mclib实现消音
							isMclib = true;
							try {
								code = VideoMcLib.getInstance().muteVideo(
										inPutFile, outPutFile, isAddOverlay,
										new MCVResamplerListener(outPutFile, vl, isAddOverlay));
							}catch (Exception e) {
								// An exception from mclib is turned into -6, so it takes the
								// fallback path below instead of the outer catch.
								VLog.e(TAG, e.toString());
								code = -6;
							}
							// -5 neither falls back nor succeeds: it ends as failure below. Other
							// non-zero codes fail at once for overlay jobs and otherwise retry
							// with VideoLib.
							if (code != 0 && code != -5) {
								if (isAddOverlay) {		
									results.put(outPutFile, 3);
									vl.onError(outPutFile);
									return;
								}
								// 通过VideoLib进行消音
								isMclib = false;
								code = VideoLib.getInstance().muteVideo(inPutFile, outPutFile);
							}
						}
						
					} else {
						// Overlay jobs need mclib, so without it they fail immediately.
						if (isAddOverlay) {
							results.put(outPutFile, 3);
							vl.onError(outPutFile);
							return;
						}
						// 通过VideoLib进行消音
						code = VideoLib.getInstance().muteVideo(inPutFile, outPutFile);
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners .get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (code == 0) {
					// A successful mclib job returns here: MCVResamplerListener.onFinish sets
					// status 2 and removes the listener, and skipping this avoids a second
					// onFinish.
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}

	/**
	 * 压缩视频和消音
	 * @param inPutFile
	 * @param outPutFile
	 * @param isAddOverlay
	 * @param l
	 */
	private void zipAndMuteVideo(final String inPutFile, final String outPutFile,
			final boolean isAddOverlay, final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("zipAndMuteVideo:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				boolean isMclib = false;
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int code = -1;
				try {
					if (isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inPutFile)) {
						isMclib = true;
						// An exception here is not caught locally, so it skips the VideoLib
						// fallback and goes to the outer catch as a failure.
						code = VideoMcLib.getInstance().zipAndMuteVideo(
								inPutFile, outPutFile, isAddOverlay,
								new MCVResamplerListener(outPutFile, vl, isAddOverlay));
						// -5 is reported as failure without fallback; overlay jobs fail on any
						// other non-zero code; other jobs retry with VideoLib.
						if (code != 0 && code != -5) {
							if (isAddOverlay) {		
								results.put(outPutFile, 3);
								vl.onError(outPutFile);
								return;
							}
							isMclib = false;
							code = VideoLib.getInstance().zipAndMuteVideo(inPutFile, outPutFile);
						}
					} else {
						if (isAddOverlay) {
							results.put(outPutFile, 3);
							vl.onError(outPutFile);
							return;
						}
						code = VideoLib.getInstance().zipAndMuteVideo(inPutFile, outPutFile);
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners .get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (code == 0) {
					// A successful mclib run leaves the final status and listener removal to
					// MCVResamplerListener.
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}
	
	/**
	 * 覆盖音频
	 * @param inPutFile
	 * @param outPutFile
	 * @param audioPath
	 * @param isAddOverlay
	 * @param timeUsecond
	 * @param resolution
	 * @param l
	 */
	private void replaceAudio(final String inPutFile, final String outPutFile,
			final String audioPath, final boolean isAddOverlay, final long timeUsecond,
			final String resolution, final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("replaceAudio:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners
						.get(outPutFile);
				boolean isMclib = false;
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int code = -1;
				try {
					if (isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS()
							&& isMclibConpreessVideo(inPutFile)) {
						int quality = getVideoQualityByRelution(resolution);
						if(!isAddOverlay && quality < 4){
							// timeUsecond / 1000 is passed as a float, e.g. 15000 gives 15.0.
							code = VideoLib.getInstance().replaceAudio(inPutFile, audioPath, outPutFile, (float)timeUsecond / 1000);
						}else{
							isMclib = true;
							try {
								code = VideoMcLib.getInstance().replaceAudio(
										inPutFile, audioPath, outPutFile,
										(float)timeUsecond / 1000, isAddOverlay,
										new MCVResamplerListener(outPutFile, vl, isAddOverlay));
							}catch (Exception e) {
								VLog.e(TAG, e.toString());
								// mclib exceptions become -6 and then follow the fallback rule
								// below.
								code = -6;
							}
							// As in muteVideo: -5 ends as failure, overlay jobs fail, other
							// failures retry with VideoLib.
							if (code != 0 && code != -5) {
								if (isAddOverlay) {		
									results.put(outPutFile, 3);
									vl.onError(outPutFile);
									return;
								}
								isMclib = false;
								code = VideoLib.getInstance().replaceAudio(inPutFile, audioPath, outPutFile, (float)timeUsecond / 1000);
							}
						}
						
					} else {
						if (isAddOverlay) {
							results.put(outPutFile, 3);
							vl.onError(outPutFile);
							return;
						}
						code = VideoLib.getInstance()
								.replaceAudio(
										inPutFile,audioPath,outPutFile, (float)timeUsecond / 1000);
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners
							.get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (code == 0) {
					// mclib success is finalized by MCVResamplerListener.onFinish.
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}
	
	/**
	 * Compresses and replaces audio on a pool thread, trying mclib first whenever the device
	 * allows it.
	 */
	private void zipAndReplaceAudio(final String inPutFile, final String outPutFile,
			final String audioPath, final boolean isAddOverlay, final long timeUsecond,
			final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("zipAndReplaceAudio:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				boolean isMclib = false;
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int code = -1;
				try {
					if (isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inPutFile)) {
						isMclib = true;
						// mclib receives timeUsecond unchanged, while the VideoLib calls below
						// receive timeUsecond / 1000.
						code = VideoMcLib.getInstance().zipAndReplaceAudio(
								inPutFile, audioPath, outPutFile,
								timeUsecond, isAddOverlay,
								new MCVResamplerListener(outPutFile, vl, isAddOverlay));
						// -5 ends as failure without fallback; overlay jobs fail on other codes;
						// the rest retry with VideoLib.
						if (code != 0 && code != -5) {
							if (isAddOverlay) {		
								results.put(outPutFile, 3);
								vl.onError(outPutFile);
								return;
							}
							isMclib = false;
							code = VideoLib.getInstance().zipAndReplaceAudio(inPutFile, audioPath, outPutFile, (float)timeUsecond / 1000);
						}
					} else {
						if (isAddOverlay) {
							results.put(outPutFile, 3);
							vl.onError(outPutFile);
							return;
						}
						code = VideoLib.getInstance().zipAndReplaceAudio(inPutFile, audioPath, outPutFile, (float)timeUsecond / 1000);
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners.get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (code == 0) {
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}
	
	/**
	 * Mixes audioPath into the video using VideoLib only, so no mclib or overlay path exists here.
	 */
	public void mixAudio(final String inPutFile, final String outPutFile,
			final String audioPath, final long timeUsecond, final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("mixAudio:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int code = -1;
				try{
						// The time is passed as timeUsecond / 1000, e.g. 8000 gives 8.0.
						code = VideoLib.getInstance()
								.mixAudio(
										inPutFile,audioPath,outPutFile, (float)timeUsecond / 1000);
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners .get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				// With no mclib path, this thread always sets the final status and removes the
				// listener.
				if (code == 0) {	
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}
	
	/**
	 * Produces an output that keeps the source quality: mclib re-encodes when the level is 4 or
	 * higher or an overlay is needed; otherwise the file is copied.
	 */
	private void keepVideoMaxQuality(final String inPutFile, final String outPutFile,
			final boolean isAddOverlay, final String resolution, final VideoOperateListener l){
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		// Identical input and output paths finish at once with status 2 on the calling thread; the
		// listener is not registered.
		if(inPutFile.equals(outPutFile)) {
			setOperateResult(outPutFile,2);
			if (l != null) {
				l.onFinish(outPutFile);
			}
			return;
		}
		if(isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inPutFile)){
			int quality = getVideoQualityByRelution(resolution);
			// E.g. "1920x1080" without an overlay is level 3, so this branch is skipped and the
			// file is copied below.
			if(quality >= 4 || isAddOverlay ){
				if (l != null) {
					listeners.put(outPutFile, l);
				}
				results.put(outPutFile, 0);
				VThreadPool.start(new VRunnable("keepVideoMaxQuality:"
						+ FileUtils.getFileName(inPutFile)) {

					@Override
					public void vrun() {
						VideoOperateListener vl = VideoOperateService.this.listeners
								.get(outPutFile);
						results.put(outPutFile, 1);
						if (vl != null) {
							if(vl.interrupt()){
								results.put(outPutFile, 3);
								return;
							}	
							vl.onStart(outPutFile);
						}
						int code = -1;
						// Starts true because mclib is always tried first on this thread.
						boolean isMclib = true;
						try {
							try {
								// 通过mclib保持原画质输出
								code = VideoMcLib.getInstance().
										keepVideo(inPutFile, outPutFile, isAddOverlay,
										new MCVResamplerListener(outPutFile, vl, isAddOverlay));
							}catch (Exception e) {
								VLog.e(TAG, e.toString());
								code = -6;
							}
							// On mclib failure (other than -5) without an overlay, the source is
							// copied instead; a failed copy gives -1 and is reported as an error.
							if (code != 0 && code != -5) {
								if (isAddOverlay) {		
									results.put(outPutFile, 3);
									vl.onError(outPutFile);
									return;
								}
								// 复制原始视频
								if(FileUtils.copyFile(inPutFile, outPutFile)){
									code = 0;
								}else{
									VLog.i(TAG,"COPY inputVideoFile :" +inPutFile + " to outPutFile:" + outPutFile + "faild");
									code = -1;
								}
								isMclib = false;
							}
						}catch (Exception e) {
							VLog.e(TAG, e);
							results.put(outPutFile, 3);
							vl = VideoOperateService.this.listeners.get(outPutFile);
							if(vl != null){
								vl.onError(outPutFile);
								VideoOperateService.this.listeners.remove(outPutFile);
							}
							return;
						}
						vl = VideoOperateService.this.listeners.get(outPutFile);
						if (code == 0) {
							// mclib success is finalized by MCVResamplerListener.onFinish.
							if (isMclib) {
								return;
							}
							results.put(outPutFile, 2);
							if (vl != null) {
								vl.onFinish(outPutFile);
							}
						}else {
							results.put(outPutFile, 3);
							if (vl != null) {
								vl.onError(outPutFile);
							}
						}
						VideoOperateService.this.listeners.remove(outPutFile);				
					}
				});
				return ;
			}
		}
		// This copy runs on the calling thread. The listener gets onFinish when the copy
		// succeeded and onError when it failed. The listener is never put into the map on this
		// path.
		if(FileUtils.copyFile(inPutFile, outPutFile)){
			setOperateResult(outPutFile,2);
			if (l != null) {
				l.onFinish(outPutFile);
			}
		}else{
			setOperateResult(outPutFile,3);
			if (l != null) {
				l.onError(outPutFile);
			}
		}
	}
	
	/**
	 * 抽离视频
	 * @param startTime
	 * @param endTime
	 * @param midTime
	 * @param inputFile
	 * @param outPutFile
	 * @param isInclude
	 * @return 操作结果
	 */
	public static int splitVideo(long startTime, long midTime, long endTime,final String inputFile, final String outPutFile, boolean isInclude){
		VLog.v(TAG, "inputFile=" + inputFile + ",outPutFile=" + outPutFile + ",isInclude=" + isInclude);
		try {
			// 通过VideoLib实现抽离文件
			if (isInclude) {
				return VideoLib.getInstance().splitVideo((float)startTime / 1000, (float)(midTime - startTime) / 1000, inputFile, outPutFile);
			} else {
				// 头
				if(startTime == 0){
					// A cut at the head keeps mid to end, e.g. mid 3000 and end 10000 give
					// splitVideo(3.0, 7.0).
					return VideoLib.getInstance().splitVideo((float)midTime / 1000, (float)(endTime - midTime) / 1000, inputFile, outPutFile);
				}else if(midTime == endTime){
					// 尾
					return VideoLib.getInstance().splitVideo(0, (float)(startTime) / 1000, inputFile, outPutFile);
				} else {
					// 开头，结尾都有的情况
					return VideoLib.getInstance().delVideo((float)startTime / 1000, (float)midTime / 1000, inputFile, outPutFile);
				}
			}
		}catch (Exception e) {
			VLog.e(TAG,e);
		}
		// Returned only when VideoLib throws.
		return -1;
	}
	
	/**
	 * 压缩视频
	 * @param inPutFile
	 * @param l
	 * @return 输出文件名称，供业务操作
	 */
	public String zipVideo(final String inPutFile, final VideoOperateListener l){
		if (inPutFile == null || inPutFile.isEmpty()) {
			return null;
		}
		// The output name is a timestamp in the crop directory, which this call creates.
		final String outPutFile = getDefualtVideoTargetName(inPutFile, false);
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("zipVideo:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int rst;
				try {
					VLog.v(TAG, "VideoLib.getInstance().zipVideo 3333 ");
					rst = VideoLib.getInstance().zipVideo(inPutFile, outPutFile);
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners.get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (rst == 0) {
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
		return outPutFile;
	}

	/**
	 * 转码视频
	 * @param inPutFile
	 * @param outPutFile
	 * @param l
	 */
	public void transcodingVideo(final String inPutFile, final String outPutFile, final VideoOperateListener l){
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("transcodingVideo:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int rst = -1;
				boolean isMclib = false;
				try {
					if (isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inPutFile)) {
						isMclib = true;
						rst = VideoMcLib.getInstance().transcodingVideoInner(
								inPutFile, outPutFile,
								new MCVResamplerListener(outPutFile, vl, false));
						VLog.v(TAG, "VideoMcLib.getInstance().zipVideo 111 rst = " + rst);
					} else {
						rst = -1;
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners.get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				VLog.v(TAG, "zipVideo rst = " + rst + ", isMclib = " + isMclib + ", listener = " + vl);
				if (rst == 0) {
					// mclib success is finalized by MCVResamplerListener.onFinish.
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}
	
	/**
	 * Compresses on a pool thread: mclib first when the device allows it, with VideoLib as
	 * fallback for jobs without an overlay.
	 */
	private void zipVideo(final String inPutFile, final String outPutFile, final boolean isAddOverlay
			, final VideoOperateListener l){
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("zipVideo:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				// Starts at 0, but every branch assigns rst before it is read.
				int rst = 0;
				boolean isMclib = false;
				try {
					if (isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inPutFile)) {
						isMclib = true;
						rst = VideoMcLib.getInstance().zipVideo(
								inPutFile, outPutFile, isAddOverlay,
								new MCVResamplerListener(outPutFile, vl, isAddOverlay));
						VLog.v(TAG, "VideoMcLib.getInstance().zipVideo 111 rst = " + rst);
						// -5 ends as failure without fallback; overlay jobs fail on other codes;
						// the rest retry with VideoLib.
						if (rst != 0 && rst != -5) {
							if (isAddOverlay) {		
								results.put(outPutFile, 3);
								vl.onError(outPutFile);
								return;
							}
							isMclib = false;
							VLog.v(TAG, "VideoLib.getInstance().zipVideo 111");
							rst = VideoLib.getInstance().zipVideo(inPutFile,outPutFile);
						}
					} else {
						if (isAddOverlay) {		
							results.put(outPutFile, 3);
							vl.onError(outPutFile);
							return;
						}
						VLog.v(TAG, "VideoLib.getInstance().zipVideo 2222" + rst);
						rst = VideoLib.getInstance().zipVideo(inPutFile,outPutFile);
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners.get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				VLog.v(TAG, "zipVideo rst = " + rst + ", isMclib = " + isMclib + ", listener = " + vl);
				if (rst == 0) {
					// mclib success is finalized by MCVResamplerListener.onFinish.
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}	
	
	/**
	 * 压缩视频
	 * @param inPutFile 原始文件
	 * @param outPutFile 结果文件
	 * @param isKeepMaxQuality 是否保持原画质（不压缩）
	 * @param isAddOverlay 是否添加水印
	 * @param mute 是否静音
	 * @param mixAudioFile 混音音频文件（静音时覆盖原音频）
	 * @param timeLeng 视频时长（供压缩混音使用）
	 * @param Resolution 视频分辨率（压缩混音前判断）
	 * @param l
	 */
	public void zipVideo(final String inPutFile, final String outPutFile, boolean isKeepMaxQuality ,
						 final boolean isAddOverlay, final boolean mute, final String mixAudioFile,
						 final long timeLeng, final String Resolution, final VideoOperateListener l) {
		VLog.d(TAG, "inputFile:" + inPutFile);
		VLog.d(TAG, "zipOutputFile:" + outPutFile);
		VLog.d(TAG, "isKeepQuality:" + isKeepMaxQuality);
		VLog.d(TAG, "isAddOverlay:" + isAddOverlay);
		VLog.d(TAG, "mute:" + mute);
		VLog.d(TAG, "mixAudioFile:" + mixAudioFile);
		
		if (inPutFile == null || inPutFile.isEmpty() || 
				outPutFile == null ||outPutFile.isEmpty()) {
			return;
		}
		// Muting with a mix file means the mix file replaces the original audio, either at full
		// quality or compressed.
		if(mute){
			if(mixAudioFile != null && !mixAudioFile.isEmpty()){
				if(isKeepMaxQuality){
					// 覆盖音频
					replaceAudio(inPutFile, outPutFile, mixAudioFile, isAddOverlay, timeLeng, Resolution, l);
				}else{
					// 压缩并且覆盖音频
					zipAndReplaceAudio(inPutFile, outPutFile, mixAudioFile, isAddOverlay, timeLeng, l);
				}
			}else{
				if(isKeepMaxQuality){
					// 静音
					muteVideo(inPutFile, outPutFile, isAddOverlay, Resolution, l);
				}else{
					// 压缩并静音
					zipAndMuteVideo(inPutFile, outPutFile, isAddOverlay, l);
				}
			}
		}else{
			// Without muting, a mix file is blended in. The full-quality mixAudio path ignores
			// isAddOverlay.
			if(mixAudioFile != null && !mixAudioFile.isEmpty()){
				if(isKeepMaxQuality){
					// 添加音频
					mixAudio(inPutFile, outPutFile, mixAudioFile, timeLeng, l);
				}else{
					// 压缩并且添加音频
					zipAndMixAudio(inPutFile, outPutFile, mixAudioFile, isAddOverlay, timeLeng, l);
				}
			}else{
				// Neither muting nor mixing: keepVideoMaxQuality may copy the file, while zipVideo
				// compresses it.
				if(isKeepMaxQuality){
					// 不压缩
					keepVideoMaxQuality(inPutFile, outPutFile, isAddOverlay, Resolution, l);
				}else{
					// 只压缩
					zipVideo(inPutFile, outPutFile, isAddOverlay, l);
				}
			}
		}
	}
	
	/**
	 * 压缩视频及混音
	 * @param inPutFile
	 * @param outPutFile
	 * @param audioPath
	 * @param isAddOverlay
	 * @param timeUsecond
	 * @param l
	 */
	public void zipAndMixAudio(final String inPutFile, final String outPutFile,
			final String audioPath, final boolean isAddOverlay, final long timeUsecond,
			final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);
		VThreadPool.start(new VRunnable("zipAndMixAudio:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				boolean isMclib = false;
				results.put(outPutFile, 1);
				if (vl != null) {
					if(vl.interrupt()){
						results.put(outPutFile, 3);
						return;
					}	
					vl.onStart(outPutFile);
				}
				int code = -1;
				try {
					if (isSuportMcLib(inPutFile) && !isMcLibConpressGreenOnIOS() && isMclibConpreessVideo(inPutFile)) {
						isMclib = true;
						// mclib receives timeUsecond unchanged; the VideoLib calls receive
						// timeUsecond / 1000.
						code = VideoMcLib.getInstance().zipAndMixAudio(
								inPutFile, audioPath, outPutFile,
								timeUsecond, isAddOverlay,
								new MCVResamplerListener(outPutFile, vl, isAddOverlay));
						// -5 ends as failure without fallback; overlay jobs fail on other codes;
						// the rest retry with VideoLib.
						if (code != 0 && code != -5) {
							if (isAddOverlay) {		
								results.put(outPutFile, 3);
								vl.onError(outPutFile);
								return;
							}
							isMclib = false;
							code = VideoLib.getInstance().zipAndMixAudio(
									inPutFile, audioPath, outPutFile, (float)timeUsecond / 1000);
						}
					} else {
						if (isAddOverlay) {
							results.put(outPutFile, 3);
							vl.onError(outPutFile);
							return;
						}
						code = VideoLib.getInstance().zipAndMixAudio(
								inPutFile, audioPath, outPutFile, (float)timeUsecond / 1000);
					}	
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners.get(outPutFile);
					if(vl != null){
						vl.onError(outPutFile);
		                VideoOperateService.this.listeners.remove(outPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (code == 0) {
					// mclib success is finalized by MCVResamplerListener.onFinish.
					if (isMclib) {
						return;
					}
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				}else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}
	
	/**
	 * Writes one w x h frame taken at time 0 to outPutFile on a pool thread. This job has no
	 * interrupt check.
	 */
	public void getVideoCover(final String inPutFile, final String outPutFile, final int w, final int h,
							  final VideoOperateListener l) {
		if (inPutFile == null || inPutFile.isEmpty() || outPutFile == null
				|| outPutFile.isEmpty()) {
			return;
		}
		if (l != null) {
			listeners.put(outPutFile, l);
		}
		results.put(outPutFile, 0);

		VThreadPool.start(new VRunnable("getVideoCover:"
				+ FileUtils.getFileName(inPutFile)) {

			@Override
			public void vrun() {
				VideoOperateListener vl = VideoOperateService.this.listeners.get(outPutFile);
				results.put(outPutFile, 1);
				if (vl != null) {
					vl.onStart(outPutFile);
				}
				int code;
				try {
					 // Goes through the static extractImgFromVideo, so its attempt count and
					 // mclib-then-VideoLib order apply; UNUSUAL_VIDEO counts as failure.
					 code = extractImgFromVideo(inPutFile, outPutFile, w, h, 0L);
				}catch (Exception e) {
					VLog.e(TAG,e);
					results.put(outPutFile, 3);
					vl = VideoOperateService.this.listeners .get(inPutFile);
					if(vl != null){
						vl.onError(inPutFile);
		                VideoOperateService.this.listeners.remove(inPutFile);
					}
					return;
				}
				vl = VideoOperateService.this.listeners.get(outPutFile);
				if (code == 0) {
					results.put(outPutFile, 2);
					if (vl != null) {
						vl.onFinish(outPutFile);
					}
				} else {
					results.put(outPutFile, 3);
					if (vl != null) {
						vl.onError(outPutFile);
					}
				}
				VideoOperateService.this.listeners.remove(outPutFile);
			}
		});
	}

    /**
     * Thumbnail strip job keyed by the input path rather than an output path. Progress arrives
     * through the frame extraction methods.
     */
    public void getVideoThum(final float startTime, final String inPutFile, final String cropDir, final VideoOperateListener l) {
        if (inPutFile == null || inPutFile.isEmpty()) {
            return;
        }
        if (l != null) {
            listeners.put(inPutFile, l);
        }
        results.put(inPutFile, 0);

        VThreadPool.start(new VRunnable("getVideoThum:"
                + FileUtils.getFileName(inPutFile)) {

            @Override
            public void vrun() {
                VideoOperateListener vl = VideoOperateService.this.listeners.get(inPutFile);
                if (vl != null) {
                    // An interrupt returns before status 1 is set, so the status stays 0 and the
                    // listener stays registered.
                    if (vl.interrupt()) {
                        return;
                    }
                    vl.onStart(inPutFile);
                }
                results.put(inPutFile, 1);
                try {
                    // The mclib path fills bitmaps in memory and its exceptions are only logged,
                    // so it still ends in status 2. The file path writes JPEGs, and its exceptions
                    // end in status 3.
                    if (isSuportMcLib(inPutFile)) {
                        try {
                            extractImgsFromVideo(startTime, inPutFile, vl);
                        }catch (Exception e) {
                            VLog.e(TAG, e);
                        }

                    } else {
                        extractImgsFromVideo(startTime, inPutFile, cropDir, vl);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    results.put(inPutFile, 3);
                    vl = VideoOperateService.this.listeners.get(inPutFile);
                    if (vl != null) {
                        vl.onError(inPutFile);
                        VideoOperateService.this.listeners.remove(inPutFile);
                    }
                    return;
                }
                results.put(inPutFile, 2);
                vl = VideoOperateService.this.listeners.get(inPutFile);
                if (vl != null) {
                    vl.onFinish(inPutFile);
                    VideoOperateService.this.listeners.remove(inPutFile);
                }
            }
        });
    }

    /**
     * 通过mclib提取视频中指定位置的帧
     * 
     * @param uri
     * @param pos
     * @return
     */
	public static Bitmap extractImgFromVideo(String uri, float pos) {
		// pos is divided by 1000 before it reaches VideoMcLib, e.g. 2500 gives 2.5.
		return VideoMcLib.getInstance().extractImgFromVideo(uri, pos / 1000);
	}
	
	/**
	 * 提取视频的帧序列 
	 * @param interval 提取间隔
	 * @param uri
	 * @return
	 */
	public static List<Bitmap> extractImgsFromVideo(float interval, String uri, VideoOperateListener l){
		// Returns an empty list for invalid or missing input. A list already cached for the path
		// is returned at once after a single progress callback that carries the whole list.
		VLog.v(TAG, "extractImgsFromVideo by VideoMcLib:");
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if (uri == null || uri.isEmpty() || !FileUtils.isVideo(uri)) {
            return bitmaps;
        }
        File f = new File(uri);
        if (!f.exists()) {
            return bitmaps;
        }

        List<Bitmap> tempBitmap = getTempBitmap(uri);
        if(tempBitmap != null){
            if(l != null){
                l.onProgressChanged(uri, 100, tempBitmap);
            }
            VLog.v(TAG, "VideoMcLib:temp bitmap exsit:"+uri);
            return tempBitmap;
        }
        bitmaps = new ArrayList<Bitmap>();
		VLog.v(TAG, "VideoMcLib:extractImgsFromVideo:"+uri);
		long time = System.currentTimeMillis();
		VLog.v(TAG,"VideoMcLib:extractImgsFromVideo start: " + time);
        // Each decoded frame is forwarded as it arrives, always with progress 100; the full list
        // is then added.
        bitmaps.addAll(VideoMcLib.getInstance().extractImgsFromVideo(interval, uri, true, new VideoMcLib.OnExtractImgListener() {
			
			@Override
			public void onExtractImg(Bitmap bitmap) {
                if(l != null){
                    l.onProgressChanged(uri, 100, bitmap);
                }
			}
		}));
        // Caches the list for later calls; needs preInit to have created tempBitmaps.
        tempBitmaps.put(uri,bitmaps);
        VLog.v(TAG,"VideoMcLib extractImgsFromVideo end:cost-" + (System.currentTimeMillis() - time));
		return bitmaps;

	}
	
	/**
	 * 设置mclib添加到视频的水印bitmap
	 * @param bitmap
	 */
	public void setAddOverlayBitmap(Bitmap bitmap){
		VideoMcLib.getInstance().setAddOverlayBitmap(bitmap);
	}
	
	public void stopAddOverlayBitmap(){
		VideoMcLib.getInstance().stop();
	}
	
	/**
	 * Asks VideoLib to stop, then polls every 100 ms while it is still working and not stopped.
	 * The 5000 budget allows about 50 polls, roughly five seconds. Callbacks use a null key.
	 */
	public void stop(final VideoOperateListener callback) {
		VThreadPool.start(new VRunnable("stop covert....") {
			@Override
			public void vrun() {
				if (callback != null) {
					callback.onStart(null);
				}
				try {
					VideoLib.getInstance().stopConvert();
					int maxcout = 5000;
					while (VideoLib.getInstance().isOprating
							&& !VideoLib.getInstance().isStoppedConvert()) {
						if (maxcout <= 0) {
							break;
						}
						maxcout -= 100;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							VLog.e(TAG, e);
							if (callback != null) {
								callback.onError(null);
							}
							return;
						}
					}
					// A timeout is only logged; onFinish is still called below.
					if (maxcout <= 0) {
						VLog.e(TAG, "stop wait timeout.");
					}
				} catch (Exception e) {
					VLog.e(TAG, e);
					if (callback != null) {
						callback.onError(null);
					}
					return;
				}
				if (callback != null) {
					callback.onFinish(null);
				}
			}
		});
	}
	
	public void stopAsync() {
		try {
			// If VideoLib throws, the exception is swallowed and VideoMcLib is not stopped.
			VideoLib.getInstance().stopAsync();
			VideoMcLib.getInstance().stopAsync();
		} catch (Exception e) {}
	}
	
	/**
	 * Clears cached bitmaps and the mclib flags so the next isSuportMcLib call probes again.
	 */
	public static void reSetTempData(){
		if (VideoOperateService.tempBitmaps != null) {
			VideoOperateService.tempBitmaps.clear();
		}
		isCheckSuportMcLib = false;
		isMclicGetThumbParaFaild = false;
	}
	
    @Override
    public void init() {

    }

	@Override
	public void initData() {
		
	}

	@Override
	public void preInit() {
        // Synchronized wrappers because pool threads, resampler callbacks and callers all read and
        // write these maps. tempBitmaps is static, so each call replaces the cache with an empty
        // map.
        listeners = Collections.synchronizedMap(new HashMap<String, VideoOperateListener>());
        results = Collections.synchronizedMap(new HashMap<String, Integer>());
        tempBitmaps = Collections.synchronizedMap(new HashMap<String,List<Bitmap>>());
		
	}

}
