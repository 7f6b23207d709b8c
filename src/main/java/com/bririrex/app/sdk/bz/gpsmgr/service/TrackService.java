/*
 * Keeps the driving-track list for the connected device and passes live GPS, sensor and point data
 * on to message listeners. On connect, updateData rebuilds the list from the device's cache folder
 * and, for most models, sends the device GPS-state, split-time and file-list commands.
 * updateTrackFiles and updateTrackList take file-name lists, group them into GpsTrack entries by
 * start time, reconcile them with the local track database and start downloads. Live samples enter
 * through onRealTrackData and are sent out by one reusable step task. Loops over and changes to
 * tracks lock on the list object itself, because several background threads touch it.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.gpsmgr.handler.TrackMsgHandlerHelper;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsLiveCacheTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.TimeSpanInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.TrackFile;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocTrackDao;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.service.AbsSrvDao;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VStepRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 行车数据管理
 */
public class TrackService extends AbsService implements IDeviceStateListener{
    public static final String TAG = "TrackService";
	/**去数据库读的文件个数**/
	public static final int FILE_NUM_READ_MEMORY = 1;
    /**轨迹分割时间（秒），默认900秒**/
    public static int TRACE_SPLIT_TIME = 15 * 60;
    public static final int MAX_TRACK_CONUT = 30;
	/**测试数据索引*/
	int testDataIndex;
    /**
     * Tracks of the current device, sorted with GpsTrack.sort. updateData replaces the whole list
     * on each connect.
     */
    public ArrayList<GpsTrack> tracks;
	/**
	 * Set to false while updateData rebuilds the list and on disconnect, and set back to true once
	 * the rebuild ends.
	 */
	public boolean isBaseTracksOk = false;
	/**服务区显示缓存*/
	private GpsLiveCacheTrack liveCacheTrack;
	public TrackDownMgr trackDownMgr;
    private String trackDevFolder;
	/**
	 * Last valid GPS fix that was actually notified. notifyGps compares by reference against it to
	 * skip sending the same object twice.
	 */
	private GpsRmcInfo lastGpsData;
	private SensorDatas lastSensorData;
    /**当前采集中的gps数据**/
    private GpsRmcInfo realGpsData;
    private SensorDatas realSensorData;
    /**
     * Queue of point data waiting to be sent. onRealTrackData appends under the list's lock, and
     * notifyPointData drains it.
     */
    private LinkedList<TrackPointData> realPointDatas;
    /**
     * backStart and backEnd are the time range in ms covered by backMap, a cache of GPS points
     * keyed by time that findPointByTime fills on a background thread.
     */
    private long backStart;
    private long backEnd;
    private HashMap<Long, GpsRmcInfo> backMap;
    /**
     * True while a findPointByTime background read is running. While it is set, further lookups
     * return null at once.
     */
    private boolean isReading = false;
    /**
     * Created lazily by doCurNotify and destroyed on disconnect. Each resume runs one notify step
     * on the shared thread pool.
     */
    private VStepRunnable realDataNotity;
    public GpsStateInfo gpsStateInfo;
    /**直播缓存设置大小**/
    public static int LIVE_CACHE_COUNT = 3;
    TrackMsgHandlerHelper msgHandlerHelper;
    
    public TrackService(Context context) {
        super(context);
    }

    @Override
    public void preInit() {
        // Loads the stored split time and falls back to the current default when nothing is saved.
        // The value must be an Integer for the cast to work.
        TRACE_SPLIT_TIME = (Integer) VParams.getParam("track_split_time_tagint", TRACE_SPLIT_TIME);
        // Created here because packing in doSometingOnTrackDownloadFinish locks on it; init and
        // the connect callbacks rely on preInit having run first.
        packLock = new Object();
        tracks = new ArrayList<>();
        gpsStateInfo = new GpsStateInfo();
        this.backMap = new HashMap<Long, GpsRmcInfo>();
        this.realPointDatas = new LinkedList<>();
        trackDownMgr = new TrackDownMgr(context, this);
        liveCacheTrack = new GpsLiveCacheTrack();
    }

    @Override
    public void init() {
        trackDownMgr.init();
        liveCacheTrack.init();
        // Registering makes connected and disconnected below be called when the device state
        // changes.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void destroy() {
    }

    /**
     * Reads the state from the global trackMgr instance, not from this object. Any exception, or a
     * missing or disconnected device, gives "gps: -1".
     */
    public static String getGpsStatus(Device device) {
        if (device != null && device.isConnected) {
            try {
                return "gps: " + AppLib.getInstance().trackMgr.gpsStateInfo.state;
            } catch (Exception e) {
                return "gps: -1";
            }
        }
        return "gps: -1";
    }
   
    /** 查询档探gps状态 **/
    public boolean queryGpsState(Device targetDevice){
    	// Returns true only when the control command reports faultNo 0. The GPS state itself is
    	// not read here.
    	return RemoteOptor.synSendCtrlCmd(targetDevice, AbsApi.GPS_STATE_QUERY, null).faultNo == 0;
    }

    /** 档探缓存，刷新缓存 **/
    public boolean sendRouteFilePackage(ArrayList<TimeSpanInfo> arrayList){
        return RemoteOptor.synSendCtrlCmd(AppLib.getInstance().devMgr.getCurConnectDev(), AbsApi.GPS_SET_PACKBACK_FILE, arrayList).faultNo == 0;
    }

    public boolean sendTrackDivideTime() {
        Device targetDevice = AppLib.getInstance().devMgr.getCurConnectDev();
        // Sends the split time in seconds, e.g. the default 900, to the currently connected
        // device.
        return RemoteOptor.synSendCtrlCmd(targetDevice, AbsApi.GPS_SET_TrackDivideTime, TrackService.TRACE_SPLIT_TIME).faultNo == 0;
    }

    /**
     * 查询track文件列表
     */
    public void queryTrackTarList() {
        // Sends three list queries in a fixed order to the connected device and ignores their
        // results.
        Device targetDevice = AppLib.getInstance().devMgr.getCurConnectDev();
        RemoteOptor.synSendCtrlCmd(targetDevice, AbsApi.TRACK_FILES_QUERY, null);
        RemoteOptor.synSendCtrlCmd(targetDevice, AbsApi.GPS_FILE_TAR_QUERY, null);
        RemoteOptor.synSendCtrlCmd(targetDevice, AbsApi.GSENSOR_FILE_TAR_QUERY, null);
    }
    
    @Override
    public void connected(final Device device) {
    	VLog.v(TAG, "TrackService_connected_connected start");
		// Runs updateData on its own thread so that the connect callback returns at once. The
		// thread name carries the device ssid.
		new VRunnable("TrackService_connected_"+device.ssid) {
			@Override
			public void vrun() {
				updateData(device);
			};
		}.start();
    }
    
    @Override
    public void disconnected(Device device) {
    	// Clears the live cache and stops the notifier. It also swaps in a fresh point queue so
    	// that leftover points are never sent for the next device.
    	liveCacheTrack.clearAll();
		isBaseTracksOk = false;
		if(realDataNotity!=null){
			realDataNotity.destroy();
			realDataNotity = null;
		}
		realPointDatas = new LinkedList<>();
    }
    
    /**
     * 更新数据
     * @param device
     */
    public void updateData(Device device) {
    	isBaseTracksOk = false;
    	// One cache folder per device, named from its trimmed bssid.
    	trackDevFolder = StorageMgr.CACHE_PATH_TRACK + FileUtils.forceTrimFileName(device.bssid)+ "/";
    	FileUtils.createIfNoExists(trackDevFolder);
    	tracks = trackDownMgr.scanNativeTrack(device, trackDevFolder);
    	gpsStateInfo = new GpsStateInfo();
    	// Devices whose matched model is one of two named models skip all device queries and the
    	// native trace restore. Only the local scan applies to them.
    	if(!"BelteTix miniONE".equals(VerConstant.modeMatchMethod(device))&&!"BelteTix mix3".equals(VerConstant.modeMatchMethod(device))){
            queryGpsState(device);
            sendTrackDivideTime();
            LocalStoryService.instance().traceMgr.restoreNativeTrack(device);
            queryTrackTarList();
        }
    	isBaseTracksOk = true;
    }
    
    /**
     * 更新文件列表
     * @param trackList
     */
    public void updateTrackFiles(Device device, ArrayList<String> trackList) {
    	// A null list leaves the tracks unchanged and triggers no downloads.
    	if(trackList == null){
    		return;
    	}
    	// 20161123132622_00006961.txt
    	Pattern p = Pattern.compile("([0-9]{14})_([0-9]{1,8}).txt");
    	// A name must match the whole pattern. Its 14-digit part is the track start, and names
    	// that do not match are skipped.
    	for (String name : trackList) {
			Matcher m = p.matcher(name);
			if(!m.matches()){
				continue;
			}
			long start = MapUtils.parseCameraTimeStr(m.group(1), true);
			boolean isExist = false;
			// A name whose start equals an existing track's start is ignored. Otherwise a new
			// track with duration 0 is added and marked for database insert.
			synchronized (tracks) {
				for (GpsTrack gpsTrack : tracks) {
					if (gpsTrack.start == start) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					GpsTrack track = new GpsTrack(trackDevFolder, start, 0L);
					track.createTrack();
					track.trackTotalName = name;
					track.isNeedInsertDb = true;
					tracks.add(track);
				}
			}
    	}
    	// The sorted list is copied under the lock so that downloads run without holding it.
    	ArrayList<GpsTrack> tempTrackList = new ArrayList<>();
    	synchronized (tracks) {
			GpsTrack.sort(tracks, false);
			tempTrackList.addAll(tracks);
		}
		for (GpsTrack track : tempTrackList) {
			if (StringUtils.isEmpty(track.trackTotalName)) {
				continue;
			}
			// A total file is fetched again while its track is live, since it keeps growing, or
			// when the local copy is missing.
			if (track.isLive() || !new File(track.getTrackFolderPath()+ track.trackTotalName).exists()) {
				trackDownMgr.downTotalTrackFile(track, device);
			}
		}
    }
    
    /**
     * 更新列表,删除已删除的
     * @param device
     * @param gitList
     * @param gpxList
     * @param gstList
     * @param gsxList
     */
    public void updateTrackList(Device device, ArrayList<String> gitList, ArrayList<String> gpxList, ArrayList<String> gstList, ArrayList<String> gsxList){
        LocTrackDao dao = LocalStoryService.instance().trackDao;
        // Merges four file kinds, typed 0 to 3, into the tracks. The second number is the duration
        // in seconds: up to 8 digits for git and gst, up to 4 for gpx and gsx.
        addTrackFiles(gitList, 0, "([0-9]{14})_([0-9]{1,8}).git");
        addTrackFiles(gpxList, 1, "([0-9]{14})_([0-9]{1,4}).gpx");
        addTrackFiles(gstList, 2, "([0-9]{14})_([0-9]{1,8}).gst");
        addTrackFiles(gsxList, 3, "([0-9]{14})_([0-9]{1,4}).gsx");

        boolean isNeedDeleteOldTrack = false;
        synchronized (tracks) {
        	GpsTrack.sort(tracks, false);
		}
        // Old-track cleanup runs only when the device lists more than 2 git or gst files, there
        // are more than 20 tracks, and the playback list has more than 2 entries.
        if ((((gitList != null && gitList.size() > 2)||(gstList != null && gstList.size() > 2)))) {
            List<PlaybackFileInfo> gpsFiles = AppLib.getInstance().liveMgr.getDevPlaybackList(device);
            if(tracks.size() > 20 && gpsFiles.size() > 2){
                isNeedDeleteOldTrack = true;
            }
        }
    
        if (isNeedDeleteOldTrack) {
            boolean delete = true;
            // A database track reported by queryAlreadyDelete is removed when no current track has
            // a start equal to its createTime.
            ArrayList<MotionTrack> tempTracks_1 = dao.queryAlreadyDelete(device.bssid);
            synchronized (tracks) {
				for (MotionTrack track_1 : tempTracks_1) {
					delete = true;
					for (GpsTrack track_2 : tracks) {
						if (track_1.createTime == track_2.start) {
							delete = false;
							break;
						}
					}
					if (delete) {
						VLog.v(TAG, "deleteTrack updateTrackList");
						dao.deleteTrack(track_1);
						VLog.v(TAG, "updateTrackList() delete old track: "+ track_1);
					}
				}
				
				// Fully downloaded tracks are handed to background packing. The call returns at
				// once and never blocks inside this lock.
				ArrayList<GpsTrack> tempTracks_2 = new ArrayList<>();
				for (GpsTrack track_1 : tracks) {
					if (track_1.isDownFinish()) {
						tempTracks_2.add(track_1);
					}
				}
				doSometingOnTrackDownloadFinish(device, tempTracks_2);
			}
        }
        synchronized (tracks) {
            // New tracks get a database entry unless the model supports git tar.gz files; the
            // other tracks refresh their base data. A track whose folder name changes has its
            // duration written back.
            for (GpsTrack track : tracks) {
                if(track.isNeedInsertDb){
                    track.isNeedInsertDb = false;
                    //轨迹建立表，两个
                    if(!VerConstant.supportGitTargz(device.model)) {
                        LocalStoryService.instance().traceMgr.createTrack(track, device);
                    }
                } else {
                    LocalStoryService.instance().traceMgr.reversalBaseData(device, track, null);
                }
                if(track.updateTrackFolderName()){
                    dao.updateDuration(device.bssid, track);
                }
            }
        }
        // Downloads start only after the list has been merged and reconciled.
        trackDownMgr.startDownloadTrack(device);
    }

    /**行车数据下载完成做的事情**/
	public void doSometingOnTrackDownloadFinish(GpsTrack track,Device device){
        // Live or unfinished tracks are never packed.
        if(track.isLive()||!track.isDownFinish()){
        	return;
		}
        // The database entry is found by device bssid and track start. If there is none, nothing
        // happens.
        final MotionTrack mTrack = LocalStoryService.instance().trackDao.queryByCreateTime(device.bssid, track.start);
        if(mTrack == null){
        	return;
        }
        // Only the first finished pass marks the track done. A short track is deleted at that
        // point, so it is never packed.
        if(!mTrack.isDone){
			LocalStoryService.instance().trackDao.updateDoneTag(mTrack.id, true);
			//删除不超过30s的轨迹
			if (mTrack.totalTime <= 30L) {
				VLog.v(TAG, "deleteTrack DownloadFinish");
				LocalStoryService.instance().trackDao.deleteTrack(mTrack);
				return;
			}
        }
        // A non-empty resourcePath means a zip already exists for this track.
        if(!StringUtils.isEmpty(mTrack.resourcePath)){
	    	return;
        }
        //增加权限判断
		if(!AppLib.getInstance().configMgr.isAllowCollectDriveData()){
			return;
		}
		// packLock serializes packing, so two zips are never built at the same time.
		synchronized (packLock) {
			String zipPath = doPackData(device, track, mTrack);
			if(zipPath !=null){
				LocalStoryService.instance().trackDao.updateResourcePath(mTrack.id, zipPath);
			}
		}
	}
	private Object packLock;
    /**
     * Set before the batch thread starts and cleared in onFinish2. A batch that arrives while one
     * is running is dropped, not queued.
     */
    private boolean isPacking;
	private void doSometingOnTrackDownloadFinish(final Device device,final List<GpsTrack> tracks){
		if(isPacking||tracks == null||tracks.isEmpty()){
			return;
		}
		isPacking = true;
		new VRunnable("doSometingOnTrackDownloadFinish") {
			
			@Override
			public void vrun() {
				// Tracks are handled one after another on a single background thread.
				for(GpsTrack gpsTrack:tracks){
					doSometingOnTrackDownloadFinish(gpsTrack, device);
				}
			}
			
			@Override
			protected void onFinish2() {
				isPacking = false;
			}
		}.start();
	}
	
	/**
	 * 打包数据
	 * @return 压缩包路径，失败返回null
	 */
	private String doPackData(Device device,GpsTrack track,MotionTrack mTrack){
		String backString = null;
		File savePath;
		FileWriter writer = null;
		try {
			// When the total track file exists, an "$END" line and the JSON of the database entry
			// are appended to it before zipping.
			savePath = new File(track.getTrackFolderPath() + track.trackTotalName);
			if(savePath.exists()){
				String data = ((AbsSrvDao)LocalStoryService.instance().remoteTrackDao).omapper.writeValueAsString(mTrack);
				writer = new FileWriter(savePath, true);
				writer.append("$END"+TrackDownMgr.LINE_SPLIT);
				writer.append(data);
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}finally{
			IoUtils.closeSilently(writer);
		}
		// If the folder is missing or empty, null is returned and no zip is made.
		File[] files = new File(track.getTrackFolderPath()).listFiles();
		if(files == null || files.length == 0){
			return backString;
		}

		List<File> targetFiles = new ArrayList<File>();
		File[] orgFiles = new File(track.getTrackFolderPath()).listFiles();
        if(orgFiles != null) {
            for (File file : orgFiles){
                targetFiles.add(file);
            }
        }
		// Every file in the track folder is zipped into storage trunk 2 as
		// "<trackFolderName>@<devUuid>.zip". The path is returned only if the zip exists
		// afterwards.
		String path = StorageMgr.getTrunkPath(device, 2);
		FileUtils.createIfNoExists(path);
		String targetFileName = track.trackFolderName + "@" +device.devUuid+ ".zip";
		File finalZip = new File(path+targetFileName);
		CommonUtil.zipFiles(targetFiles,finalZip,track.trackFolderName);
		VLog.v(TAG, "doPackData "+finalZip.exists()+" "+finalZip.getAbsolutePath());
		if(finalZip.exists()){
			backString = finalZip.getAbsolutePath();
		}
		return backString;
	}

	/**
	 * 添加轨迹文件
	 * 
	 * @param strFiles
	 * @param type
	 * @param regex
	 */
	private void addTrackFiles(ArrayList<String> strFiles,int type ,String regex ) {
        if(strFiles == null||regex == null){
        	return;
        }
        Pattern p = Pattern.compile(regex);
        // All database tracks are loaded once per call, not once per file.
        List<MotionTrack> localTracks = LocalStoryService.instance().trackDao.queryAll();
		for (String name : strFiles) {
			Matcher matcher = p.matcher(name);
			if(!matcher.matches()){
        		continue;
        	}
			long start = MapUtils.parseCameraTimeStr(matcher.group(1), true);
			// For example, "20170217160012_0600.gpx" gives a duration of 600 × 1000 = 600000 ms.
			long duration = Integer.parseInt(matcher.group(2))*1000;
			TrackFile timeElement = new TrackFile(type, name, start, duration);
			
			boolean isExist = false;
			synchronized (tracks) {
				// The file joins the first track whose addTrackFile accepts it.
				for (GpsTrack gpsTrack : tracks) {
					// 添加文件到已存在的轨迹里
					if (gpsTrack.addTrackFile(timeElement)) {
						isExist = true;
						break;
					}
				}
			}
			if (!isExist) {
				boolean isNeedInsertDb = true;
				long newStart = start;
				long newDuration = duration;
				// With no matching track, the file may still belong to a stored track. It does if
				// that track starts at or before the file and the file starts before its end plus
				// the split time. Example: createTime T, totalTime 600 s, split 900 s, so any
				// start before T + 1500000 ms joins it with no new insert.
				for (MotionTrack motionTrack:localTracks) {
					if(motionTrack.createTime > start){
						continue;
					}
					if(start < motionTrack.createTime+motionTrack.totalTime*1000+TRACE_SPLIT_TIME*1000){
						isNeedInsertDb = false;
						newStart = motionTrack.createTime;
						newDuration = motionTrack.totalTime*1000;
						break;
					}
				}
				
				GpsTrack track = new GpsTrack(trackDevFolder, newStart, newDuration);
				// 生成轨迹开始时间
				track.createTrack();
				track.addTrackFile(timeElement);
				track.isNeedInsertDb = isNeedInsertDb;
				synchronized (tracks) {
					tracks.add(track);
				}
			}
		}
	}
	
	/**
	 * 查找该时间段的轨迹文件
	 * 
	 * @param time
	 * @return
	 */
	public GpsTrack findTrackByTime(long time) {
		// Times at or above Integer.MAX_VALUE × 1000 (2147483647000) request the live track.
		// Before returning the first live track, its sensor and elevation flags are set from the
		// last notified data.
		boolean isRealTime = time >= Integer.MAX_VALUE * 1000L;
		synchronized (tracks) {
			for (GpsTrack track : tracks) {
				//现场直播
				if (isRealTime) {
					if (track.isLive()) {
						if(track.sensorStatus != 1){
                            SensorDatas sensorData = lastSensorData;
                            if(sensorData != null && sensorData.isValid){
                                track.sensorStatus = 1;
                            }
                        }
                        if(!track.isContainElevation){
                            GpsRmcInfo gpsData = lastGpsData;
                            if(gpsData !=null && gpsData.elevation != GpsRmcInfo.ELEVATION_INVAILD){
                                track.isContainElevation = true;
                            }
                        }
                        //统计最高速度平均速度和里程
                        if(track.peakSpeed == 0&&liveCacheTrack != null){
                            liveCacheTrack.reStati();
                            track.peakSpeed = (int) liveCacheTrack.peakSpeed;
                            track.avgSpeed = (int) liveCacheTrack.avgSpeed;
                            track.totalMileage = (int) liveCacheTrack.totalMileage;
						}
						return track;
					}
					continue;
				}
				// The range is inclusive at both ends, and the first match in list order wins.
				// Null is returned when nothing matches.
				if (track.start <= time && time <= (track.start + track.duration)) {
					return track;
				}
			}
		}
		return null;
	}
    
    public void testPointData(){
    	final String o_1 = "{\"sportdata\":\"$GPSEVT,N,N_20170217160012_0007_L.jpg,1487318424055\",\"gpsarr\":[\"$GPRMC,080023.00,A,2233.92374,N,11355.74535,E,26.632,0.49,170217,,,A*53\",\"$GPGGA,080023.00,2233.92374,N,11355.74535,E,1,08,1.14,33.1,M,-2.8,M,,*77\"]}";
		final String o_2 = "{\"sportdata\":\"$ABILITY,U,1487318006079,1487318140710,0,60,629\",\"gpsarr\":[\"$GPRMC,075326.00,A,2231.69054,N,11355.84546,E,2.703,243.38,170217,,,A*65\",\"$GPGGA,075326.00,2231.69054,N,11355.84546,E,1,07,1.91,11.5,M,-2.7,M,,*7E\",\"$GPRMC,075541.00,A,2232.01752,N,11355.57052,E,32.389,27.07,170217,,,A*69\",\"$GPGGA,075541.00,2232.01752,N,11355.57052,E,1,08,1.18,12.1,M,-2.7,M,,*72\"]}";
		final String o_4 = "{\"sportdata\":\"$SENSOR,T,1487319451003\",\"gpsarr\":[\"$GPRMC,081730.00,A,2236.68562,N,11349.06491,E,14.051,143.29,170217,,,A*53\",\"$GPGGA,081730.00,2236.68562,N,11349.06491,E,1,10,0.76,2.0,M,-3.2,M,,*41\"]}";
		final String o_5 = "{\"sportdata\":\"$SENSOR,U,1487319695999\",\"gpsarr\":[\"$GPRMC,082135.00,A,2236.34996,N,11349.62354,E,48.463,158.28,170217,,,A*56\",\"$GPGGA,082135.00,2236.34996,N,11349.62354,E,1,10,0.76,3.0,M,-3.2,M,,*42\"]}";
		final String o_6 = "{\"sportdata\":\"$SENSOR,D,1487320843546\",\"gpsarr\":[\"$GPRMC,084042.00,A,2234.44213,N,11350.42115,E,54.643,134.24,170217,,,D*51\",\"$GPGGA,084042.00,2234.44213,N,11350.42115,E,2,12,0.68,-4.1,M,-3.1,M,,0000*6D\"]}";
		String o_0 = null;
		// The index runs 1 to 7 and then wraps to 0. Values 2 to 6 send a canned message; 0, 1 and
		// 7 send nothing.
		testDataIndex++;
    	if(testDataIndex>7){
    		testDataIndex = 0;
    	}
    	switch (testDataIndex) {
		case 1:
			o_0 = null;
			break;
		case 2:
			o_0 = o_2;
			break;
		case 3:
			o_0 = o_1;
			break;
		case 4:
			o_0 = o_4;
			break;
		case 5:
			o_0 = o_5;
			break;
		case 6:
			o_0 = o_6;
			break;
		default:
			break;
		}
		if(o_0 == null){
			return;
		}
		try {
			if(msgHandlerHelper == null){
				msgHandlerHelper = new TrackMsgHandlerHelper();
			}
			Device curDev = AppLib.getInstance().devMgr.getCurConnectDev();
			JSONObject object = new JSONObject(o_0);
			// The sample goes through the same handler path as device messages, for the current
			// device.
			msgHandlerHelper.mailSportPointData(curDev, object);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void onRealTrackData(SensorDatas sensorData, GpsRmcInfo gpsRmcModel, TrackPointData spiritPointData){
    	// Counts the inputs that carry data. A GPS fix always replaces realGpsData, but only a
    	// valid one counts or enters the live cache, so an invalid fix alone triggers no notify.
    	int result = 0;
    	if(sensorData != null){
    		result ++;
    		realSensorData = sensorData;
    	}
    	if(gpsRmcModel != null){
    		realGpsData = gpsRmcModel;
    		if(gpsRmcModel.isValid){
    			result ++;
    			liveCacheTrack.add(gpsRmcModel);
    		}
    	}
    	if(spiritPointData != null){
    		result ++;
    		// Taking a local reference makes the lock and the add use the same list, even if
    		// disconnected swaps in a new one.
    		LinkedList<TrackPointData> points = realPointDatas;
    		synchronized (points) {
    			points.add(spiritPointData);
    		}
    		liveCacheTrack.add(spiritPointData);
    	}
    	if(result > 0){
    		doCurNotify();
    	}
    }

	public void doCurNotify() {
		if(realDataNotity == null){
			// Built once and reused. The device is taken at creation and fetched again whenever it
			// is null or disconnected; with no device, the step does nothing.
			realDataNotity = new VStepRunnable("TrackService.updateCurLocation") {
                DeviceService devService;
                Device curDev;
                {
                    devService = AppLib.getInstance().devMgr;
                    curDev = devService.getCurConnectDev();
                }
				@Override
				public void onStep() {
					if(curDev == null || !curDev.isConnected ) {
						curDev = devService.getCurConnectDev();
					}
					if(curDev == null) {
					    return;
                    }
					// Each step sends the sensor, then the GPS data, then every queued point.
					notifySensor();
					notifyGps(devService,curDev);
					notifyPointData();
				};
			};
			realDataNotity.setExecutor(VThreadPool.getInstance().getThreadPool());
		}
		realDataNotity.resume();
	}
	
	/**
	 * Non-blocking. A cached point is returned only when time lies inside the loaded range and is
	 * an exact key. Otherwise a background load starts and null is returned, so callers must ask
	 * again.
	 */
	public GpsRmcInfo findPointByTime(final long time){
		if(isReading){
			return null;
		}
		if(time>=backStart&&backEnd>=time){
			return backMap.get(time);
		}
		isReading = true;
		new VRunnable("findPointByTime_read_gpxfile") {
			@Override
			public void vrun() {
				// The old range is cleared first, so lookups during the load miss the cache.
				backStart = backEnd = 0;
				backMap = new HashMap<Long, GpsRmcInfo>();
				GpsTrack gpsTrack = findTrackByTime(time);
				if(gpsTrack!=null){
					List<TrackFile> trackFiles = gpsTrack.getGpsFilesByTime(time, 1);
					for(TrackFile trackFile:trackFiles){
						List<GpsRmcInfo> routes = MapUtils.getRoutesByFlie(null,new File(gpsTrack.getTrackFolderPath()+trackFile.name),null);
						// A backStart of 0 marks the first file; later files widen the range to
						// the smallest start and the largest end.
						if(backStart == 0){
							backStart = trackFile.start;
							backEnd = trackFile.start + trackFile.duration;
						}else{
							backStart = Math.min(backStart, trackFile.start);
							backEnd = Math.max(backEnd, trackFile.start+ trackFile.duration);
						}
						for(GpsRmcInfo gpsRmcModel:routes){
							backMap.put(gpsRmcModel.time, gpsRmcModel);
						}
					}
				}
				// After an empty load the thread sleeps 5 s before isReading clears, so failing
				// lookups are retried at most that often.
				if(backMap.isEmpty()){
					TimeUtils.sleep(5*1000);
				}
			}
			@Override
			protected void onFinish2() {
				super.onFinish2();
				isReading = false;
			}
		}.start();
		return null;
	}
	
	private void notifySensor(){
		SensorDatas data = realSensorData;
		if(data == null || !data.isValid){
			return;
		}
		// Reference comparison: the same sample object is sent only once.
		if(data == lastSensorData){
			return;
		}
		lastSensorData = data;
		notifyMessage(GlobalMsgID.TRACK_G_SENSOR_CHANGE, data);
	}
	
	private void notifyGps(DeviceService devService,Device device){
		GpsRmcInfo data = realGpsData;
		if(data == null || !data.isValid){
			return;
		}
		if (lastGpsData == data) {
			return;
		}
		lastGpsData = data;
		// The device's last RMC and current rate are updated before listeners get the message.
		device.lastGpsRmc = data.getRmc();
		device.currentRate = realGpsData.getSpeed();
		notifyMessage(GlobalMsgID.GPS_LOCATION_CHANGE, realGpsData);
		//每LIVE_CACHE_COUNT个数据存一次
		if(liveCacheTrack.size()%LIVE_CACHE_COUNT == 0){
			notifyMessage(GlobalMsgID.TRACK_LIVE_CACHE_ADD_GPRMC, liveCacheTrack);
			devService.devDao.updateLastGpsRmsByBssid(device.bssid, device.lastGpsRmc);
		}
	}

	public GpsLiveCacheTrack getLiveCacheTrack() {
		return liveCacheTrack;
	}
	
	/**
	 * Each point is removed under the lock and sent outside it, so producers are not blocked
	 * during delivery.
	 */
	private void notifyPointData(){
        LinkedList<TrackPointData> points = realPointDatas;
        while(true){
            TrackPointData notifyData;
            synchronized (points) {
                if(points.isEmpty()){
                    break;
                }
                notifyData = points.removeFirst();
            }
            notifyMessage(GlobalMsgID.TRACK_POINT_DATA_GENERATE, notifyData);
        }
    }

	/**获取车机当前最后一次（最新）轨迹记录,缓存没有定位则返回最后一次查询gps**/
	public GpsRmcInfo getCurrLastLocation() {
		// Falls back to the last notified fix when the current sample is missing or invalid, and
		// may return null.
		GpsRmcInfo data = realGpsData;
		if (data == null || !data.isValid) {
			return lastGpsData;
		}
		return data;
	}

    public String getRouteFileFolder() {
        return trackDevFolder;
    }

    /** 清除记录的需要下载的文件名称 **/
    public void cleanTrackNeedDownFiles() {
        // The lists are replaced with new empty ones rather than cleared, so any holder of the old
        // lists keeps its contents.
        synchronized (tracks) {
            for(GpsTrack track : tracks){
                track.gpsTarNames = new ArrayList<>();
                track.gpsFileNames = new ArrayList<> ();
                track.sensorTarNames = new ArrayList<> ();
                track.sensorFileNames = new ArrayList<> ();
            }
        }
    }
    
    public int getTrackSplitTime(){
		return TRACE_SPLIT_TIME;
	}
    
    /**
     * Saves the value for the next preInit. The device is only told through sendTrackDivideTime.
     */
    public void setTrackSplitTime(int trackSplitTime) {
		TRACE_SPLIT_TIME = trackSplitTime;
		VParams.putParam("track_split_time_tagint", trackSplitTime);
	}
    
}
