/*
 * Overlays sports telemetry on a video, both as a live preview and as watermark bitmaps for the
 * exported video. startPlaySportVideo, startAnlyData or AnalysisSrDataPreview load SR-encoded data
 * or a list of GpsRmcInfo fixes in a VTask, whose doPost passes the result to initWaterData; that
 * fills both views and starts a handler loop which redraws previewView from the player position
 * every REFRESH_TIME ms. joinWaterBitmap starts a background thread that renders waterView into
 * bitmaps keyed by millisecond offset. updataWaterBimap hands each bitmap to the
 * VideoOperateService as export progress reaches its key and drops stale ones, which lets the
 * generator continue. While recording, updateCropVideoNormal appends fixes to a temporary gpx file
 * that saveNomalSportDate closes and moves into the track folder.
 */
package com.bririrex.app.ui.handlerview.ddsport;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.service.GprmcUtils;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.phone.PhoneMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.jni.model.output.SR_S_FEATURE_INFO;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：运动视频水印处理
 */
public class SportHandlerMgr {
	private static final String TAG = "SportHandlerMgr";
	/**
	 * Samples per second for SR data; AnalysisSrData forces refreshCount to this value, so one SR
	 * index covers 1000 / 10 = 100 ms.
	 */
	public static final int    SR_RATE = 10;
	/**
	 * Cap on bitmaps held in waterBitmapMap; the generator thread sleeps while waterBitmapSize has
	 * reached it.
	 */
	private static final int   BITMAP_LIST_SIZE = 10;
	/**
	 * Number of ready bitmaps the MSG_INIT_BITMAP poll waits for before reporting success, unless
	 * generation has already finished.
	 */
	private static final int   BITMAP_ABLE_SIZE = 5;
	public static final int    TYPE_SPORT_NORMAL = 0;
	public static final int    TYPE_SPORT_SR = 1;
	public static final int    TYPE_SPORT_SRGPS = 2;
	private int                sportType = TYPE_SPORT_NORMAL;                            // 数据((0)普通，1（SR加密），2（SR加密加 GPS数据）)
	private boolean            isHasSprotData = true;                                    // 是否有运动数据
	private boolean            isSrSport = true;                                         // 是否为Sr的运动
	private int                refreshCount = 1;                                         // 刷新频率
	/**
	 * Milliseconds per data index, fixed as 1000 here from the initial count of 1; setRefreshCount
	 * does not update it, and only startCreatBitmap recomputes it before keys are built.
	 */
	private int                refreshTime = 1000 / refreshCount;                        // 刷新频率
	private int                waterBimMaxNum = BITMAP_LIST_SIZE;
	private long               REFRESH_TIME = 50;                                        // UI时间更新频率
	private int                dataSizes;                                                // 分析出来的数据个数

	/**
	 * MSG_INIT_BITMAP polls the readiness of the watermark buffer, and UPDATE_LOCAL_PROGRESS is
	 * the self-reposting loop that redraws the preview from the player position.
	 */
	private WeakHandler<SportHandlerMgr> uiHandler = new WeakHandler<SportHandlerMgr>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_INIT_BITMAP:
					uiHandler.removeMessages(MSG_INIT_BITMAP);
					// Keeps re-posting every 50 ms while fewer than 5 bitmaps exist and the
					// generator has not finished; callBack here is the one stored by
					// joinWaterBitmap.
					if (waterBitmapMap.size() < BITMAP_ABLE_SIZE && !isInitOverlaySuccess) {
						uiHandler.sendEmptyMessageDelayed(MSG_INIT_BITMAP, REFRESH_TIME);
					} else {
						callBack.callBack(true);
					}
					break;
				case UPDATE_LOCAL_PROGRESS:
					if(mediaPlayerLib == null){
						VLog.v(TAG,"mediaPlayerLib == null");
						return;
					}
					if (isAnalysisOk && isAnalysisOk && mediaPlayerLib.getStatus() != AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_END) {
						updateWaterView(mediaPlayerLib.getCurTime());
					}
					// Repeats the redraw every REFRESH_TIME ms until setStopPreview or
					// setHasSprotData(false) removes the message.
					if (!isStopPreview) {
						uiHandler.sendEmptyMessageDelayed(UPDATE_LOCAL_PROGRESS, REFRESH_TIME);
					}
					break;
			}
		}
	};
	private SportHandlerView   previewView;                                              // 预览view
	private SportHandlerView   waterView;                                                // 生成水印的view
	private VideoOperateService videoMgr;
	private VideoOperateListener videoOperateListener;
	private AbsMediaPlayerLib  mediaPlayerLib;                                           // play

	/**
	 * Keys are millisecond offsets (index * refreshTime) into the video. It is a ConcurrentHashMap
	 * because the generator thread inserts while updataWaterBimap iterates and removes.
	 */
	private Map<Integer, Bitmap> waterBitmapMap;                                         // 水印数据
	private int                waterBitmapSize;                                          // 数据个数
	private long               duration;                                                 // 总时长
	private int                curCreatWaterIndex;                                       // 当前生成水印位置
	private int                dstWidth;                                                 // 宽
	private int                dstHeight;                                                // 高度
	private boolean            isInitOverlaySuccess;                                     // 生成水印
	private boolean            isAnalysisOk = false;                                     // 是否分析完毕
	private boolean            isSharePreview;                                           // 预览点击分享
	private String             videoPath;                                                // 视频路径
	private VCallBack callBack;
	/***********start预览*********/
	private static final int   MSG_INIT_BITMAP = 1;
	private static final int   UPDATE_LOCAL_PROGRESS = 0x00020002;
	private int                curProssIndex;                                           // 开始位置
	private boolean            isKeepQuality;                                           // 保持默认质量
	private boolean            isLanspace;                                              // 横竖屏配置
	private boolean            isStopPreview;                                           // 是否停止预览
	private boolean            isStopWaterBitmap;                                       // 是否停止生成水印
	private boolean            isNeedShowTotal = true;				                    // 是否需要显示总结

	/**
	 * Fixed path in the sport cache directory, static, so every instance writes recorded fixes to
	 * the same temporary file.
	 */
	private static final String tempSportFileUrlName = "tempSportFileUrl.gpx";
	private static final String tempSportFileUrl = StorageMgr.CACHE_PATH_SPORT + tempSportFileUrlName;
	private FileWriter fileWriter;

	public SportHandlerMgr() {
	}

	public SportHandlerMgr(SportHandlerView previewView,SportHandlerView waterView,AbsMediaPlayerLib mediaPlayerLib) {
		this.previewView = previewView;
		this.waterView = waterView;
		this.mediaPlayerLib = mediaPlayerLib;
        init();
    }

	/**
	 * Resets the generator flags and the preview position before any data is loaded.
	 */
	private void init(){
		isStopWaterBitmap = false;
		isInitOverlaySuccess = false;
		curProssIndex = 0;
	}


	/**
	 * 分享裁剪
	 */
	public static void AnalysisCropVideo(String sourcePath, String cropFile, VVideo vvideo) {
		// The file-name prefix of the sport file picks the format: sr_ files are re-analysed for
		// the cropped file, and normal_ files are reread for the clip in vvideo and written to a
		// new track file with the source refresh count.
		String sportfileUrl = SportHandHelper.getSportPathByVideoPath(sourcePath);
		VLog.v(TAG, "AnalysisCropVideo srcVideoPath:" + sourcePath + " saveNamePath:" + cropFile + " sportPath:" + sportfileUrl);

		if (!StringUtils.isEmpty(sportfileUrl) && new File(sportfileUrl).exists()) {
			if (FileUtils.getFileName(sportfileUrl).contains("sr_")) {
				SportHandHelper.AnalysisSrData(cropFile, sportfileUrl, true, SR_RATE);
			} else if (FileUtils.getFileName(sportfileUrl).contains("normal_")) {
				List<GpsRmcInfo> srcGpsRmcInfoList = SportHandHelper.AnalysisNormalData(sportfileUrl, vvideo);
				int refreshCount = SportHandHelper.getFileRefreshCount(sportfileUrl);
				String newSportFileUrl = StorageMgr.TRUNK_PATH_TRACK_SPORT + SportHandHelper.creatSportFileName(TYPE_SPORT_NORMAL, cropFile);
				SportHandHelper.saveSportData(newSportFileUrl, srcGpsRmcInfoList, refreshCount);
			}
		}
	}


	/**
	 * Returns the fixes for videoPath trimmed to the video's time span. An empty path, or a cached
	 * file with dataType 8, makes saveNormalData rebuild the data from the video instead of
	 * reading the file.
	 */
	private List<GpsRmcInfo> AnalysisNormalData(String videoPath, String sportfileUrl, int dataType) {
		List<GpsRmcInfo> srcGpsRmcInfoList;

		boolean isDelete = false;
		if (StringUtils.isEmpty(sportfileUrl) || (sportfileUrl.contains(StorageMgr.CACHE_PATH_SPORT) && dataType == 8)) {
			isDelete = true;
		}

		if (isDelete) {
			return SportHandHelper.saveNormalData(videoPath);
		}

		if (StringUtils.isEmpty(sportfileUrl)) {
			return null;
		}

		// Reads the file's own sample rate before the fixes are checked, because checkoutGpsInfo
		// aligns them to videoTime and duration at that rate.
		refreshCount = SportHandHelper.getFileRefreshCount(sportfileUrl);
		long videoTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoPath));
		srcGpsRmcInfoList = SportHandHelper.AnalysisNormalData(sportfileUrl, videoTime, duration);
		srcGpsRmcInfoList = GprmcUtils.checkoutGpsInfo(srcGpsRmcInfoList, videoTime, duration, refreshCount);
		return srcGpsRmcInfoList;
	}


	/**
	 * 初始化屏幕宽高
	 */
	private void initVideoWH(String videoPath) {
		// Without a path the output size is the current waterView size; otherwise it comes from
		// the video metadata, and any parse or retriever failure reports onError and leaves the
		// landscape layout untouched.
		if (videoPath == null) {
			dstWidth = waterView.getWidth();
			dstHeight = waterView.getHeight();
		} else {
			try {
				MediaMetadataRetriever retr = new MediaMetadataRetriever();
				retr.setDataSource(videoPath);
				dstWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				dstHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				VLog.v(TAG, "srcWidth：" + dstWidth + " srcHeight" + dstHeight);
			} catch (Exception e) {
				VLog.d(TAG, "srcWidth Exception");
				if(videoOperateListener != null)
					videoOperateListener.onError(videoPath);
				return;
			}
		}

		int maxWidth = 1920;
		int maxHeight = 1080;
		//取最小值，改变而不是裁剪
		int tempWidth = Math.min(dstWidth , maxWidth);
		int tempHeight = Math.min(dstHeight , maxHeight);
		if (!isKeepQuality) {
			dstWidth = tempWidth;
			dstHeight = tempHeight;
		}

		// With a navigation bar taller than 10 px, waterView keeps its width and takes the
		// screen's aspect ratio, e.g. width 2000 on a 2340x1080 screen gives height 2000*1080/2340
		// = 923. On full-screen phones it becomes screen height by 16:9 instead, e.g. 1080 gives
		// width 1920.
		if(isLanspace){
			int heightNavBar = DisplayUtils.getVirtualBarHeight(AppLib.getInstance().appContext, true);
			if(heightNavBar > 10) {
				DisplayMetrics dm = DisplayUtils.getDisplaySize(AppLib.getInstance().appContext);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) waterView.getLayoutParams();
				lp.width = waterView.getWidth();
				lp.height = waterView.getWidth() * dm.heightPixels / dm.widthPixels;
				if (PhoneMgr.IS_FULL_SCREEN) {
					lp.height = dm.heightPixels;
					lp.width = lp.height * 16 / 9;
				} else {
					waterView.setRightLayout(heightNavBar);
				}
				waterView.setLayoutParams(lp);
			}
		}
	}


	/**
	 * Converts the player time to a data index, e.g. 2350 ms at refreshCount 10 gives 2350 / 100 =
	 * 23. The view is only pushed forward when that index exceeds curProssIndex, so a backward
	 * seek is not redrawn until playback passes the old index or returns to 0.
	 */
	private void updateWaterView(long curProgress) {
		int timeIndex = (int)(curProgress / (1000 / refreshCount));
		if (!isAnalysisOk || previewView == null) {			return;} //未分析裁剪文件 或者 预览界面已经结束(预览显示控件为空)
		// Time 0 means playback restarted, so curProssIndex is reset to let the indices advance
		// from the start again.
		if (curProgress == 0) {reSetPlayProgress();} //播放到末尾会重新播放, 需重置
		if (this.duration == 0) {this.duration = mediaPlayerLib.getTotalTime();}
		if (timeIndex > curProssIndex && !isStopPreview) {
			previewView.setVideoDuration(this.duration);
			curProssIndex = timeIndex;
			if (isSrSport) {
				previewView.upDataSrView(timeIndex);
				if (isNeedShowTotal) {
					// Shows the summary within two seconds either side of the end, e.g. for a
					// duration of 60000 while the progress is from 58000 up to 61999.
					if (duration > 0 && curProgress + 2000 >= duration && curProgress - 2000 < duration) {
						previewView.totalDlgShow();
					}
				}
			} else {
				previewView.upDateNormalView(timeIndex, refreshCount);
			}

		}
	}

	/**
	 * Turning the flag off also cancels any pending preview redraw; startUpdataView will not
	 * restart it while the flag is false.
	 */
	public void setHasSprotData(boolean isHasSprotData) {
		this.isHasSprotData = isHasSprotData;
		if (!isHasSprotData) {
			uiHandler.removeMessages(UPDATE_LOCAL_PROGRESS);
		}
	}

	/**
	 * 创建Bitmap
	 */
	private void createWaterBitmap(int nextSportIndex) {
		// Each early exit sets both flags. isStopWaterBitmap ends the generator loop, and
		// isInitOverlaySuccess lets the MSG_INIT_BITMAP poll report success with whatever bitmaps
		// exist.
		if(waterView == null){
			VLog.i(TAG, "createWaterBitmap fail,waterView == null");
			isInitOverlaySuccess = true;
			isStopWaterBitmap = true;
			return;
		}
		// With no data rows, a single bitmap of the unfilled view is stored at key 0 so the export
		// still gets an overlay.
		if (dataSizes == 0 || waterView == null) {
			isInitOverlaySuccess = true;
			isStopWaterBitmap = true;
			makeBitmapFromView(0);
			VLog.i(TAG, "createWaterBitmap fail, dataSizes == 0");
			return;
		}

		// Index dataSizes itself is still rendered; generation stops at dataSizes + 1 or when
		// stopCreateBitmap or onDestry sets the stop flag.
		if (nextSportIndex > dataSizes || isStopWaterBitmap) {
			isStopWaterBitmap = true;
			isInitOverlaySuccess = true;
			return;
		}

		waterView.setVideoDuration(this.duration);
		if (isSrSport) {
			waterView.upDataSrView(nextSportIndex);
			// Shows the summary for the last two seconds of SR data, e.g. refreshCount 10 and
			// dataSizes 600: index 580 gives 58 + 2 >= 60.
			if (duration > 0 && nextSportIndex / refreshCount + 2 >= dataSizes / refreshCount) {
				waterView.totalDlgShow();
			}
		} else {
			waterView.upDateNormalView(nextSportIndex, refreshCount);
		}
		makeBitmapFromView(nextSportIndex);
	}

	/**
	 * 生成bitmap
	 * @param index
	 */
	private void makeBitmapFromView(int index){
		// Renders waterView at the output size dstWidth by dstHeight. A null result is only
		// logged, so that index has no bitmap and its key is never filled.
		Bitmap bitmap = MapUtils.makeBitmapFromView(waterView, dstWidth, dstHeight, videoOperateListener);
		if (bitmap == null) {
			VLog.v(TAG, "null == bitmap：" + index);
			return;
		}
		// Key is the index's offset in ms, e.g. index 7 at refreshTime 100 is stored under 700.
		waterBitmapMap.put(index * refreshTime, bitmap);
		waterBitmapSize = waterBitmapMap.size();
		VLog.v(TAG, "waterBitmapSize:" + waterBitmapSize + " index:" + index + " key:" + index * refreshTime + " dataSizes:" + dataSizes);
	}


	/**
	 * 生成视频水印
	 */
	private void startCreatBitmap() {
		// Reports failure through the callback stored by joinWaterBitmap, so joinWaterBitmap must
		// run first.
		if (waterView == null) {
			VLog.d(TAG, "null==waterView");
			callBack.callBack(false);
			return;
		}
		if (waterBitmapMap == null) {
			waterBitmapMap = new ConcurrentHashMap<Integer, Bitmap>();
		} else {
			waterBitmapMap.clear();
		}

		initVideoWH(videoPath);

		waterBitmapSize = 0;
		curCreatWaterIndex = 0;

		// Measures and lays out waterView at its current size so it can be drawn into bitmaps
		// without being on screen.
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(waterView.getWidth(), View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(waterView.getHeight(), View.MeasureSpec.EXACTLY);
		waterView.measure(measuredWidth, measuredHeight);
		waterView.layout(0, 0, waterView.getMeasuredWidth(), waterView.getMeasuredHeight());

		waterView.totalDlgHide();
		isStopWaterBitmap = false;
		isInitOverlaySuccess = false;
		// Recomputed here so keys use the refreshCount set by the data analysis, e.g. 10 gives 100
		// ms steps.
		refreshTime = 1000 / refreshCount;

		new VRunnable("create_water_bitmap_thread") {
			@Override
			public void vrun() {
				// isStart is evaluated once at thread start; afterwards the loop only ends through
				// isStopWaterBitmap, idling 50 ms whenever 10 bitmaps are waiting.
				boolean isStart = waterBitmapMap.size() < waterBimMaxNum;
				while (!isStopWaterBitmap && isStart) {
					if (waterBitmapSize < BITMAP_LIST_SIZE) {
						createWaterBitmap(curCreatWaterIndex);
						curCreatWaterIndex++;
					} else {
						VThreadUtil.sleep(REFRESH_TIME);
					}
				}
			}
		}.start();

		// The first readiness check runs after 150 ms, giving the generator thread time to produce
		// bitmaps.
		uiHandler.sendEmptyMessageDelayed(MSG_INIT_BITMAP, REFRESH_TIME * 3);
	}


	/**
	 * 更新生成的水印map
	 *
	 * @param progress
	 */
	public void updataWaterBimap(long progress, long videoDuration) {
		// Snaps progress down to a refreshTime step and wraps it by videoDuration, which must be
		// non-zero; e.g. 2350 ms at 100 ms steps in a 60000 ms video gives 2300. The entry at that
		// key goes to videoMgr, and smaller keys are discarded.
		if (waterBitmapMap == null) {return;}
		Iterator<Map.Entry<Integer, Bitmap>> it = waterBitmapMap.entrySet().iterator();

		int maxIndex = 0;
		while (it.hasNext()) {
			Map.Entry<Integer, Bitmap> entry = it.next();
			int bitmapkey = entry.getKey();
			long curIndex = progress / refreshTime * refreshTime % videoDuration;
			maxIndex = maxIndex > bitmapkey ? maxIndex : bitmapkey;
			 // When the wrapped position is 0, every key not after the raw progress is handed
			 // over, so a position at or past a whole multiple of the duration still passes on its
			 // bitmaps.
			 if (bitmapkey == curIndex || (curIndex == 0 && progress >= bitmapkey)) {
				Bitmap tempBitmap = waterBitmapMap.remove(bitmapkey);
				if (videoMgr != null) {
					videoMgr.setAddOverlayBitmap(tempBitmap);
				}
			} else if (bitmapkey < curIndex) {
				waterBitmapMap.remove(bitmapkey);
			}
			 // Updating the count after removals is what lets the generator thread resume below
			 // its 10-bitmap cap.
			 waterBitmapSize = waterBitmapMap.size();
		}
	}


	/**
	 * With no previewView the type is stored but waterView is not updated either.
	 */
	public void setSportType(int type) {
		this.sportType = type;
		if(previewView == null) {return;}
		previewView.setSportType(this.sportType);
		if (waterView != null) {
			waterView.setSportType(this.sportType);
		}
	}

	/**
	 * Requires previewView; the no-argument constructor leaves it null.
	 */
	public void setNeedShowTrack(boolean isShow){
		previewView.setNeedShowTrack(isShow);
	}

	public void setRefreshCount(int count) {
		refreshCount = count;
	}

	public void setVideoMgr(VideoOperateService videoMgr) {
		this.videoMgr = videoMgr;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setVideoOperateListener(VideoOperateListener listener) {
		this.videoOperateListener = listener;
	}

	public void setPreviewView(boolean isSharePreview) {
		this.isSharePreview = isSharePreview;
	}

	public void setKeepQuality(boolean keepQuality) {
		this.isKeepQuality = keepQuality;
	}

	/**
	 * @param lanspace	横竖屏的配置
	 */
	public void setLanspace(boolean lanspace) {
		isLanspace = lanspace;
	}

	public void setNeedShowTotal(boolean isShow) { this.isNeedShowTotal = isShow;}

	/**
	 * 原始数据转为sr需要的格式 更新view
	 */
	private void initWaterData(Object object, String videoPath, long createTime) {
		if (object instanceof SR_S_FEATURE_INFO) {
			SR_S_FEATURE_INFO infoSr = (SR_S_FEATURE_INFO) object;
			dataSizes = infoSr.length;
			// previewView must not be null here; both doPost callers check it before calling.
			previewView.setSrData(infoSr, createTime);
			if(waterView != null){
			waterView.setSrData(infoSr, createTime);
			}
			isSrSport = true;
		} else if (object instanceof List) {
			List<GpsRmcInfo> infos = (List<GpsRmcInfo>) object;
			dataSizes = infos.size();
			previewView.setNormalData(infos);
			if(waterView != null){
			waterView.setNormalData(infos);
			}
			isSrSport = false;
		}
		isAnalysisOk = true;
		startUpdataView();
	}

	/**
	 * 从当前位置开始播放
	 */
	public void startPlaySportVideo(String videoPath, String gpxPath, long duration, VCallBack callBack) {
		if(StringUtils.isEmpty(videoPath)){
			callBack.callBack(false);
			return ;
		}

		this.duration = duration;

		// A non-negative result means sport data is already on the device; otherwise the gpx file
		// is fetched first.
		if (SportHandHelper.isHasLoclData(videoPath) >= 0) {
			startAnlyData(videoPath, gpxPath, duration, callBack);
		} else {
			downSportFile(videoPath, gpxPath, callBack);
		}
	}

	private void downSportFile(final String videoPath, String gpxPath ,final VCallBack callBack) {
		// The local copy is named after the file part of gpxPath inside the sport cache directory.
		String localSportPath = StorageMgr.CACHE_PATH_SPORT + FileUtils.getFileName(gpxPath);
		File downFile = new File(localSportPath);
		if (downFile.exists()) {
			// A cached archive is unpacked into the sport cache; a failed unpack deletes it so the
			// next attempt downloads again.
			boolean isSucess = CommonUtil.unZip(localSportPath, StorageMgr.CACHE_PATH_SPORT, true);
			if (!isSucess) {
				FileUtils.deleteFile(localSportPath);
				VLog.e(TAG, localSportPath + " unTar fail. delete it.");
				callBack.callBack(false);
				return;
			} else {
				startAnlyData(videoPath, localSportPath, 0, callBack);
				return;
			}
		} else if (StringUtils.isEmpty(gpxPath)) {
			callBack.callBack(false);
			return;
		}


		// Analysis runs once the download callback fires, whatever object it passes; duration 0
		// keeps the duration stored earlier.
		SportHandHelper.downFile(gpxPath, downFile, new VCallBack() {
			@Override
			public Object callBack(Object object) {
				startAnlyData(videoPath, localSportPath, 0, callBack);
				return false;
			}
		});
	}


	/**
	 * 初始化分析地图数据
	 */
	public void startAnlyData(final String videoPath, final String gpxPath,
	                          long duration, final VCallBack callBack) {
		if (StringUtils.isEmpty(videoPath)) {
			VLog.e(TAG, "initData faile:" + this.duration + " " + videoPath + " " + gpxPath);
			callBack.callBack(false);
			return;
		} else if (isAnalysisOk) {
			callBack.callBack(true);
			return;
		}

		this.videoPath = videoPath;
		if (0 != duration) {
			this.duration = duration;
		}
		new VTask<Object, Object>() {

			@Override
			protected Object doBackground(Object pama) {
				int isHasLoclData = SportHandHelper.isHasLoclSportData(videoPath, isSharePreview);
				VLog.v(TAG, "startAnlyData = " + isHasLoclData + " videoPath:" + videoPath + " " + isSharePreview + " gpxPath:" + gpxPath);
				if (isHasLoclData < 0) {return null;}
				Object object = null;
				isHasSprotData = true;
				//取视频真实时长
				if (SportHandlerMgr.this.duration == 0) {
					SportHandlerMgr.this.duration = VideoOperateService.getVideoDuration(videoPath);
				}

				// Codes 1, 5 and 7 are read as SR data, and only 7 asks for the share-only
				// variant. Codes 0, 4 and 8, or an SR read that returned null, fall back to normal
				// GPS data.
				if (isHasLoclData == 1 || isHasLoclData == 5 ||
						isHasLoclData == 7) {
					object = AnalysisSrData(videoPath, SportHandHelper.getSportPathByVideoPath(videoPath),
							isHasLoclData == 7 ? true : false);
				}

				if (isHasLoclData == 0 || isHasLoclData == 4 ||
						isHasLoclData == 8 || object == null) {
					object = AnalysisNormalData(videoPath, SportHandHelper.getSportPathByVideoPath(videoPath), isHasLoclData);
				}
				return object;
			}

			@Override
			protected void doPost(Object resultVal) {

				VLog.v(TAG, "startAnlyData " + resultVal);
				if (resultVal == null || previewView == null) {
					callBack.callBack(false);
				} else {
					// The caller's return value decides preview visibility; null counts as
					// visible, and any other value is cast to boolean.
					Object hasData = callBack.callBack(true);
					boolean isVisible = (hasData == null) ? true : ((boolean)hasData);
					previewView.setVisibility(isVisible? View.VISIBLE : View.INVISIBLE);
					long vidoeTime = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoPath));
					initWaterData(resultVal, videoPath, vidoeTime);
				}
			}
		};
	}


	public SR_S_FEATURE_INFO AnalysisSrData(String videoPath, String gpxPath, boolean isOnlyShare) {
		// Setting refreshCount here means every later index-to-time conversion uses 10 samples per
		// second for SR data.
		setRefreshCount(SR_RATE);
		return SportHandHelper.AnalysisSrData(videoPath, gpxPath, isOnlyShare, refreshCount);
	}



	/**
	 * 开始播放预览
	 *
	 * @param device
	 * @param videoFilePath
	 */
	public void AnalysisSrDataPreview(final Device device, final String videoFilePath, final long createTime, final boolean isShare,
	                                  final VCallBack callBack) {
		if (StringUtils.isEmpty(videoFilePath)) {
			VLog.e(TAG, "initData faile:" + videoFilePath);
			callBack.callBack(false);
			return;
		}

		new VTask<Object, Object>() {
			@Override
			protected Object doBackground(Object pama) {
				// Preview data is read from a track file named after the device's bssid in the
				// track cache.
				return AnalysisSrData(videoFilePath, StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid), isShare);
			}

			@Override
			protected void doPost(Object resultVal) {
				VLog.v(TAG, "AnalysisSrDataPreview --> " + (resultVal != null));
				if (resultVal == null || previewView == null) {
					callBack.callBack(false);
				} else {
					Object hasData = callBack.callBack(true);//外面会根据此来判断是否展示轨迹
					boolean isVisible = (hasData == null) ? true : ((boolean)hasData);
					previewView.setVisibility(isVisible? View.VISIBLE : View.INVISIBLE);

					// A positive createTime from the caller wins; otherwise it is parsed from the
					// video file name.
					long vidoeTime = createTime > 0 ? createTime : SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(videoFilePath));
					initWaterData(resultVal, videoFilePath, vidoeTime);
					// initWaterData already ran startUpdataView, but with isHasSprotData possibly
					// false, so the flag is set and the loop restarted here.
					isHasSprotData = true;
					isAnalysisOk = true;
					startUpdataView();
				}
			}
		};
	}









	/***********************点击预览************************************/
	/**
	 * 更新预览数据
	 */
	private void startUpdataView() {
		// Removing pending messages first keeps a single redraw loop running when this is called
		// repeatedly.
		isStopPreview = false;
		uiHandler.removeMessages(UPDATE_LOCAL_PROGRESS);
		if (isHasSprotData && isAnalysisOk) {
			uiHandler.sendEmptyMessage(UPDATE_LOCAL_PROGRESS);
		}
	}


	/**
	 * 重置播放进度
	 */
	public void reSetPlayProgress() {
		// Index 0 lets updateWaterView accept indices from the start again after the views' data
		// is reset.
		curProssIndex = 0;
		if(previewView != null) {
			previewView.resetData();
		}
		startUpdataView();
	}


	/**
	 * 停止刷新view
	 */
	public void setStopPreview() {
		isStopPreview = true;
		uiHandler.removeMessages(UPDATE_LOCAL_PROGRESS);
	}


	/**
     * 数据展示view
     *
     * @return
     */
    public boolean previewSwitchShow() {
        // Toggles between VISIBLE and GONE and returns true when the preview ends up visible.
        if (previewView.getVisibility() == View.VISIBLE) {
            previewView.setVisibility(View.GONE);
	        return false;
        } else {
            previewView.setVisibility(View.VISIBLE);
	        return true;
        }
    }






	public void clearData(long createTime)
    {
        if(previewView != null){
            previewView.clearData();
            previewView.setCreateTime(createTime);
        }
        if(waterView != null)
        {
	        waterView.clearData();
	        waterView.setCreateTime(createTime);
        }

        // Zero makes updateWaterView and startAnlyData fetch the duration again for the next
        // video.
        duration = 0;
    }

	public void stopCreateBitmap()
	{
		// The flag ends the generator thread's loop; clearing drops the buffered bitmaps.
		isStopWaterBitmap = true;
		if (waterBitmapMap != null) {
			waterBitmapMap.clear();
		}
	}


	/**
	 * Stops generation before clearing so the thread does not refill the map, then releases the
	 * views and handler and closes the temporary recording file.
	 */
	public void onDestry() {
		isStopWaterBitmap = true;
		if (waterBitmapMap != null) {
			waterBitmapMap.clear();
		}
		if (previewView != null) {
			previewView.onDestroy();
		}
		if (waterView != null) {
			waterView.totalDlgHide();
			waterView.onDestroy();
		}
		waterBitmapSize = 0;
		curCreatWaterIndex = 0;
		uiHandler.destroy();
		isAnalysisOk = false;
		deleteTempSportFile();
	}


	public void refreshEndIndex() {
		// Pushes the SR view one index past the last drawn one while that index is below the
		// duration in whole seconds, e.g. below 60 for 60000 ms.
		if(isAnalysisOk && previewView != null && curProssIndex < duration / 1000){
			previewView.upDataSrView(curProssIndex + 1);
		}
	}

    public void saveSportFile(String videoFilePath, String SportFilePath) {
	    // The name comes from SportFilePath; a cached sr_ file is preferred over a normal_ one,
	    // and if neither exists nothing is saved.
	    String videoName = SportUtils.getVideoNameNoExByPath(SportFilePath);
	    String savePath = "";
	    if (new File(StorageMgr.CACHE_PATH_SPORT + "sr_" + videoName + ".gpx").exists()) {
		    savePath = StorageMgr.TRUNK_PATH_TRACK_SPORT + "sr_" + videoName + ".gpx";
		    SportHandHelper.saveSportFile(StorageMgr.CACHE_PATH_SPORT + "sr_" + videoName + ".gpx", savePath);
	    } else if (new File(StorageMgr.CACHE_PATH_SPORT + "normal_" + videoName + ".gpx").exists()) {
		    savePath = StorageMgr.TRUNK_PATH_TRACK_SPORT + "normal_" + videoName + ".gpx";
		    SportHandHelper.saveSportFile(StorageMgr.CACHE_PATH_SPORT + "normal_" + videoName + ".gpx", savePath);
	    }
	}



	public void deleteTempSportFile() {
		// Nothing to clean up unless a recording opened the writer and sport data is enabled.
		if (null == fileWriter || !isHasSprotData) {
			return;
		}

		IoUtils.closeSilently(fileWriter);
		FileUtils.deleteFile(tempSportFileUrl);
	}


	/***********************recorder录制************************************/


	public void updateCropVideoNormal(GpsRmcInfo gpsRmcInfo, boolean isHasPreview) {
		if (gpsRmcInfo == null) 	return;

		VLog.v(TAG, "updateCropVideoNormal:" + gpsRmcInfo.toString());

		// With no preview, or when isHasPreview is set, the fix is appended to the temporary gpx
		// file through a writer opened lazily in append mode. Otherwise it only updates the live
		// preview. A write error drops that fix.
		if (previewView == null || isHasPreview) {
			try {
				if (fileWriter == null) {
					fileWriter = new FileWriter(tempSportFileUrl, true);
				}
				SportHandHelper.saveGpsRmcInfo(fileWriter, gpsRmcInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			previewView.upDateNormalView(gpsRmcInfo);
		}
	}


	public void saveNomalSportDate(String videoTime) {
		if (null == fileWriter || !isHasSprotData) {
			return;
		}

		try {
			// Writes the closing marker with the sample rate before the file is moved, so the
			// saved file carries its refreshCount for getFileRefreshCount.
			SportHandHelper.saveGpsRmcInfoEndFlg(fileWriter, refreshCount);
		} catch (IOException e) {
			IoUtils.closeSilently(fileWriter);
			deleteTempSportFile();
		} finally {
			IoUtils.closeSilently(fileWriter);
		}

		// The target name is built from videoTime with the normal type, matching the normal_ files
		// read elsewhere.
		String sprotFileUrl = StorageMgr.TRUNK_PATH_TRACK_SPORT + SportHandHelper.creatSportFileName(SportHandlerMgr.TYPE_SPORT_NORMAL, videoTime);

		VLog.v(TAG, "savePath=" + sprotFileUrl);
		// 修改Sport文件名
		SportHandHelper.saveSportFile(tempSportFileUrl, sprotFileUrl);
	}



	public void joinWaterBitmap(VCallBack callBack) {
		// Stored before the null check because startCreatBitmap and the MSG_INIT_BITMAP poll
		// report through this field.
		this.callBack = callBack;
		if(callBack == null){
			VLog.v(TAG, "joinWaterBitmap callBack is null");
			return;
		}

		// Without sport data, generation is skipped and the caller gets false at once.
		if (!isHasSprotData) {callBack.callBack(false);return;}
		startCreatBitmap();
	}
}
