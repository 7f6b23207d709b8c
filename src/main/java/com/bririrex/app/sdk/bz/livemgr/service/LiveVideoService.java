/*
 * Tracks live view and playback state for devices and sends them control commands. Each command
 * goes out synchronously through RemoteOptor and its reply is read from faultNo. Three caches are
 * kept per device: merged playback time ranges, raw device file entries, and one PlaybackMgr for
 * thumbnails. Device connect and disconnect callbacks and two bus messages reset or trim these
 * caches. Cache changes reach the registered ILiveStateListeners only when the changed device is
 * the current operating device. preInit creates every collection that the other methods read, so
 * it must run first.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceCap;
import com.bririrex.app.sdk.bz.livemgr.IResolutionRatioListenner;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.XmlRspMsg;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class LiveVideoService extends AbsService implements IDeviceStateListener,IMsgObserver{

    private static final String TAG = "LiveVideoService";
	
	/**
	 * Value stored in dev.capacity.curLiveMode and passed as the type argument of
	 * playbaclLiveSwitch; LIVE_SWITCH_TYPE is the other value.
	 */
	public static final int PLAYBACK_SWITCH_TYPE = 2;
	
	public static final int LIVE_SWITCH_TYPE = 1;
	
	public static final int LOCK_VIDEO_NUM_LIMIT = 10;
	//仿真状态模式,拍照模式
	public static final int NTK_MODE_CAPTURE = 0;
    //仿真状态模式,录像模式
	public static final int NTK_MODE_MOVIE = 1;
	//仿真状态模式,回播模式
	public static final int NTK_MODE_PLAYBACK = 2;
	
	
	/**
	 * Called in registration order by notifyResRatioChanged.
	 */
	List<IResolutionRatioListenner> resRatioListeners;
	/**
	 * Keyed by the int given to registeLiveListener. Registering again under the same key replaces
	 * the earlier listener.
	 */
	SparseArray<ILiveStateListener> liveStateListeners;
	
	/**
	 * Merged playback time ranges per device. updatePlaybackList replaces a device's list with a
	 * new sorted copy instead of editing it in place.
	 */
	private HashMap<Device, List<PlaybackFileInfo>> playbackFileLists;
	/**
	 * Raw file entries per device. The delete paths lock on the list object itself, so code that
	 * edits a list in place should hold that same lock.
	 */
	private HashMap<Device, List<DevFileInfo>> devVideoFileLists;
	//存放这个用户锁定的视频
	public List<VVideo> videoLocklist;
	
	/**
	 * One thumbnail manager per device, created on first use by getDevPlaybackMgr.
	 */
	private HashMap<Device, PlaybackMgr> playbackMgrs;
	
	public LiveVideoService(Context context) {
		super(context);
	}
	/**
	 * Subscribes to devMgr so connected and disconnected are called for devices.
	 */
	@Override
	public void init() {
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
	}
	@Override
	public void initData() {
		// Passes the devices devMgr currently knows about to
		// PlaybackMgr.clearInexistentDeviceFolder.
		List<Device> devs = AppLib.getInstance().devMgr.getDevs();
		PlaybackMgr.clearInexistentDeviceFolder(devs);
	}
	 
	@Override
	public void preInit() {
		liveStateListeners = new SparseArray<ILiveStateListener>();
		resRatioListeners = new ArrayList<IResolutionRatioListenner>();
		playbackFileLists = new HashMap<Device, List<PlaybackFileInfo>>();
		devVideoFileLists = new HashMap<Device, List<DevFileInfo>>();
		videoLocklist = new ArrayList<VVideo>();
		playbackMgrs = new HashMap<Device, PlaybackMgr>();
		AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_REMOTE_DELETE_SUCCESS, 1000, this);
		AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, this);
	}
	
	@Override
	public void connected(Device dev) {
		// Long.MAX_VALUE is the play time this class sets every time a device goes to live mode.
		getDevPlaybackMgr(dev).setCurrentPlayTime(Long.MAX_VALUE);
	}
	
	@Override
	public void disconnected(Device dev) {
		// Passing null clears the caches of every device, not only dev. cleanThumb(null, …) also
		// empties playbackMgrs, so managers are created again on next use.
		cleanPlaybackList(null);
		cleanThumb(null,false);
	}
	
	@Override
	public boolean msgArrival(int what, Object obj)
	{
			if(what == GlobalMsgID.RESOURCE_REMOTE_DELETE_SUCCESS){
				if (GlobalConfig.appMode != GlobalConfig.APP_MODE.Custom_NE) {// 非特殊App模式用不着这段代码
					return false;
				}
				// obj must be a JSONObject holding "list" and "dev". If reading "list" fails,
				// files stays empty and dev stays null, and updatePlaybackList then returns at
				// once because the list is empty.
				JSONObject msgObj = (JSONObject) obj;
				Device dev = null;
				List<VBaseFile> files = new ArrayList<VBaseFile>();
				try {
					files = (List<VBaseFile>) msgObj.get("list");
					dev = (Device) msgObj.get("dev");
				} catch (JSONException e) {
					VLog.e(TAG, e);
				}
				// 将业务文件转为回播文件信息
				List<PlaybackFileInfo> pfileList = new ArrayList<PlaybackFileInfo>();
				for (VBaseFile vBaseFile : files) {
					if(vBaseFile instanceof VVideo){
						VVideo vVideo = (VVideo) vBaseFile;
						// Zero-length or inverted ranges are dropped. For example, start 100 and
						// end 100 add nothing, while start 100 and end 160 add an entry with
						// duration 60.
						if (vVideo.startTime < vVideo.endTime) {
							PlaybackFileInfo fileInfo = new PlaybackFileInfo(vVideo.name,
									vVideo.startTime, vVideo.endTime,
									vVideo.endTime - vVideo.startTime, 1.0F);
							// isDelete makes updatePlaybackList cut this range out of the cached
							// ranges instead of merging it in.
							fileInfo.isDelete = true;
							pfileList.add(fileInfo);
						}
					}
				}
				updatePlaybackList(dev, pfileList);
				return false;
			}else if(what == GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE){
				Device modifyDev = (Device) obj;
				if (modifyDev != null) {
					List<Device> associationdevList = modifyDev.associationdevList;
					// associationdevList must be non-null here. Disconnected associated devices
					// lose their cached lists and thumbnails; connected ones are reset to the live
					// play time.
					for (Device dev : associationdevList) {
						if (!dev.isConnected) {//如果副机断开连接，清空对应数据
							cleanPlaybackList(dev);
							cleanThumb(dev, false);
						}else{
							getDevPlaybackMgr(dev).setCurrentPlayTime(Long.MAX_VALUE);
						}
					}
				}
			}
			return false;
	}
	
	/**
	 * Never returns null. Because dev is a HashMap key, lookups depend on Device equality and
	 * hashing.
	 */
	public PlaybackMgr getDevPlaybackMgr(Device dev) {
		PlaybackMgr playbackMgr = playbackMgrs.get(dev);
		if (playbackMgr == null) {
			playbackMgr = new PlaybackMgr();
			playbackMgrs.put(dev, playbackMgr);
		}
		return playbackMgr;
	}
	
	/**
	 * 设置分辨率发生改变监听
	 * @param listenner
	 */
	public void registeRatioListener(IResolutionRatioListenner listenner){
		resRatioListeners.add(listenner);
	}
	
	/**
	 * 取消对分辨率发生改变的监听
	 * @param listenner
	 */
	public void unRegisteRatioListener(IResolutionRatioListenner listenner){
		resRatioListeners.remove(listenner);
	}
	
	public void registeLiveListener(int channel, ILiveStateListener liveListener){
		liveStateListeners.put(channel, liveListener);
	}
	
	public void unRegisteLiveListener(int channel){
		liveStateListeners.remove(channel);
	}
	
	public void unAllRegisteLiveListener(){
		liveStateListeners.clear();
	}
	
	public void notifyResRatioChanged(int ratio){
		for (int i = 0; i < resRatioListeners.size(); i++) {
			IResolutionRatioListenner listenter = resRatioListeners.get(i);
			listenter.resolutionRatioChanged(ratio);
		}
	}
	
	
	/**
	 * The listener is told only when the capability query succeeds. It is told even if the
	 * following set command fails, which is only logged.
	 */
	public void startLiveVideo(final Device dev,DisplayMetrics metrics ) {
		RspMsg synSendCtrlCmd = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_VIDEO_CAP_REQ, null);
		if(synSendCtrlCmd.faultNo ==0 ){
			//查询能力成功后设置能力
			DeviceCap devCap = new DeviceCap();
			RspMsg rspMsg = setDeviceCapacity(dev, devCap);
			if(rspMsg.faultNo != 0){
				VLog.w(TAG, "set capacity failed:"+devCap.toString());
			}
			// The screens register their listener under the device id, so it is looked up here by
			// dev.id. If no listener is registered under that key, nobody is notified.
			ILiveStateListener liveListener = liveStateListeners.get(dev.id);
			if (liveListener != null) {
				liveListener.liveVideoStarted(dev.channelId, 0);
			}
		}else{
			VLog.w(TAG, "query capacity failed:"+synSendCtrlCmd.toString());
		}
		
	}
	
	/**
	 * 设置设备的直播视频能力，成功后更新帧率和码流类型
	 */
	public RspMsg setDeviceCapacity(Device dev,DeviceCap cap){
		// dev.capacity keeps its old frame rate and stream type unless faultNo is 0.
		RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_VIDEO_CAP_SET, cap);
		if (msg.faultNo == 0) {
			dev.capacity.curFrameRate = cap.curFrameRate;
			dev.capacity.curStreamType = cap.curStreamType;
		}
		return msg;
	}
	
	public void stopLiveVideo()  throws TransportException  {
		// Always throws, so callers must catch TransportException.
		throw new TransportException("avTransport is not exist.");
	}
	
	public void pauseLiveVideo() {
	}
	
	public void resumeLiveVideo() {
	}
		
	/**
	 * 查询当前连接设备的直播/回放模式，结果由 LiveMsgHandler 写入设备能力
	 */
	public RspMsg liveModeQuery(){
		// Returns null when no device is connected, so callers must check for null before reading
		// faultNo. The query goes to getCurOprDev() of the connected device.
		Device dev = AppLib.getInstance().devMgr.getCurConnectDev();
		if (dev == null) {
			return null;
		}
		return RemoteOptor.synSendCtrlCmd(dev.getCurOprDev(), AbsApi.LIVE_MODE_QUERY, null);
	}

	/**
	 * 切换设备（devApiType 1）的工作模式：NTK_MODE_CAPTURE 拍照、NTK_MODE_MOVIE 录像、NTK_MODE_PLAYBACK 回放
	 */
	public boolean playModeSwitch(Device dev, int mode){
		// Returns true only when faultNo is 0.
		RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.PLAY_MODE_SWITCH, String.valueOf(mode));
		if (rspMsg.faultNo != 0) {
			VLog.e(TAG, "play mode switch to " + mode + " failed.");
			return false;
		}
		return true;
	}

	/**
	 * 设备上报的回放状态：记下设备当前模式和播放时间，并通知界面（消息 851970）
	 */
	public void updatePlaybackStatus(ILiveStateListener.PLAYBACK_STATUS status){
		// A null status is ignored. A status with a null dev still notifies listeners and the bus;
		// only the capacity and play time updates are skipped.
		if (status == null) {
			return;
		}
		Device dev = status.dev;
		if (dev != null) {
			if (status == ILiveStateListener.PLAYBACK_STATUS.live) {
				dev.capacity.curLiveMode = LIVE_SWITCH_TYPE;
				getDevPlaybackMgr(dev).setCurrentPlayTime(Long.MAX_VALUE);
			} else if (status == ILiveStateListener.PLAYBACK_STATUS.playback) {
				dev.capacity.curLiveMode = PLAYBACK_SWITCH_TYPE;
				// In playback, status.playtime becomes the manager's current play time; live uses
				// the Long.MAX_VALUE value instead.
				getDevPlaybackMgr(dev).setCurrentPlayTime(status.playtime);
			}
		}
		notifyPlaybackListChanged(ILiveStateListener.PLAYBACK_STATUS_CHANGED, status);
		notifyMessage(GlobalMsgID.LIVE_PLAY_MODE_CHANGED, status);
	}

	/**
	 * 设备上已过期（删除）的事件文件，从回播文件的关联事件中去掉
	 */
	public void removePlaybackLinkEvent(Device dev, List<VBaseFile> files) {
		if (dev == null || files == null) {
			return;
		}
		// Locks on the same list object as deletePlaybackFile, so the two never walk the same
		// device list at once. The cost is entries times files.
		List<DevFileInfo> devVideoFiles = getDevVideoFiles(dev);
		synchronized (devVideoFiles) {
			for (DevFileInfo devFile : devVideoFiles) {
				if (!devFile.hasLinkEvent()) {
					continue;
				}
				for (VBaseFile file : files) {
					devFile.removeLinkEvent(file.name);
				}
			}
		}
	}

	public RspMsg ctrlLiveVideo(Device dev,String opt){
		RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_LIVE_CTRL, opt);
		return msg;
	}
	
	/**
	 * 
	 * @param dev
	 * @param captureSize
	 * 手机端设置设备拍照时的拍摄图片大小,录像前设置
	 */
	public RspMsg setImgCaptureSize(Device dev, String captureSize){
		RspMsg localRspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.SET_CAPTURE_SIZE, captureSize);
		return localRspMsg;
	}
	
	/**
	 * 
	 * @param dev
	 * @param videoSize
	 * 手机端设置设备录像时的录像视频质量
	 * 录像前设置
	 */
	public RspMsg setRecordVideoSize(Device dev, String videoSize){
		RspMsg localRspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.SET_RECORD_SIZE, videoSize);
		return localRspMsg;
	}
	
	/**
	 * 
	 * @param dev
	 * @param videoSize
	 * 手机端设置设备预览时的录像视频质量
	 */
	public RspMsg setLiveVideoSize(Device dev, String videoSize){
		RspMsg localRspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.SET_LIVE_SIZE, videoSize);
		return localRspMsg;
	}

	/**
	 * 发起截图
	 */
	public RspMsg snapShotFormCamera() {
		return null;
	}

	/**
	 * 
	 * @param dev
	 * @param callback should be VCallBack<RspMsg, Object>
	 * 手机端驱使设备拍照,同步的
	 */
	public RspMsg captureImg(final Device dev, final VCallBack callback) {
		RspMsg rspMsg = null;
		// For devApiType 1 the device is switched to capture mode first. If that switch fails,
		// null is returned and no capture is sent, so callers must handle null.
		if(dev.devApiType == 1){
			if (!playModeSwitch(dev, LiveVideoService.NTK_MODE_CAPTURE)) {
				return null;
			}
			rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.LIVE_CAMERACAPTURE, null);
			if(rspMsg.faultNo == 0 && rspMsg instanceof XmlRspMsg){
				Document rstDom = ((XmlRspMsg)rspMsg).rstDom;
				NodeList nodeList = rstDom.getElementsByTagName("Status");
				if(nodeList.getLength()>0){
					// The Status element replaces the transport faultNo. A non-numeric Status
					// makes parseInt throw NumberFormatException.
					rspMsg.faultNo = Integer.parseInt(nodeList.item(0).getTextContent());
				}
				if(rspMsg.faultNo == 0){
					NodeList pathNodes = rstDom.getElementsByTagName("FPATH");
					if(pathNodes.getLength()>0){
					    rspMsg.dataStr = "http://"+dev.ipAddrStr+":"+NetworkContast.HTTP_PORT+FileUtils.getFilePathNoDriver(pathNodes.item(0).getTextContent().replace("\\", "/"));
					    rspMsg.device = dev;
						callback.callBack(rspMsg);					
					}else{
						rspMsg.faultNo = -1;
					}
				}
			}
			// Switches back to movie mode whether or not the capture succeeded.
			playModeSwitch(dev,NTK_MODE_MOVIE);
		}else{
			rspMsg = new RspMsg();
			// No command is sent on this path. The URL is built locally from the device address
			// and the current local time in yyyyMMddHHmmss form, with /B_ for a post camera and
			// /A_ otherwise. callback must be non-null.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			
			//记住主车的DEV对象，前车也是主车DEV对象
            Device parentDev = dev.isPostCamDev() ? dev.getParentDev(): dev;
            String prefix = dev.isPostCamDev() ? "/B_" : "/A_";
			rspMsg.dataStr = "http://"+dev.ipAddrStr+":"+NetworkContast.HTTP_PORT+prefix+sdf.format(new Date())+".jpg";
			rspMsg.device = parentDev;
			callback.callBack(rspMsg);
		}
		
		return rspMsg;
	}
	
	/**
	 * @param dev
	 * 手机端查询回播文件列表
	 */
	public void queryPlaybackList(Device dev) {
		// A devApiType 1 device that is recording is not queried, and listeners are not notified.
		if (dev.devApiType == 1) {
			if (dev.recordInfo.isStarted) {
				return;
			}
        }
        RspMsg rspMsg = null;
        if (dev.isPostCamDev()) {
        	rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.PLAYBACK_FILE_LIST_QUERY_POST_CAM, null);
		}else{
			rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.PLAYBACK_FILE_LIST_QUERY, null);
		}
		// Listeners receive the cached list for dev, not the reply. This happens only on success
		// and only when dev is the current operating device.
		if (rspMsg.faultNo == 0 && dev.equals(dev.getCurOprDev())) {
			notifyPlaybackListChanged(0, getDevPlaybackList(dev));
		}
	}
	
	/**
	 * @param dev
	 * 手机端查询上锁视频列表
	 */
	public List<VVideo> queryVideoLock(Device dev) {
		// On failure an empty list is returned and videoLocklist is left as it was. On success the
		// reply's cusObj becomes the new videoLocklist.
		RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.QUERY_VIDEO_LOCK_LIST, null);
		if (rspMsg.faultNo != 0) {
			return new ArrayList<VVideo>();
		}
		videoLocklist = (ArrayList<VVideo>) rspMsg.cusObj;
		return videoLocklist;
	}
	
	/**
	 * 判断视频是否被锁
	 * @param video
	 */
	public boolean isVideoLocked(VVideo video) {
		// Matches by name only, against the list from the last successful query or lock change.
		for (VVideo vitem : videoLocklist) {
			if (vitem.name.equals(video.name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param dev
	 * @param opType
	 * 手机端视频录像开始或停止
	 */
	public RspMsg recordOperate(Device dev, int opType){
		// opType 0 stops recording and any other value starts it. recordInfo changes only on
		// success, and queryPlaybackList reads its isStarted flag.
		RspMsg msg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.VIDEO_RECORD_OPT,String.valueOf(opType));
		if(msg.faultNo == 0){
			if (opType == 0) {
				dev.recordInfo.stoped();
			}else{
				dev.recordInfo.started();
			}
		}
		return msg;
	}

	/**
	 * The manager's play time is set before the command is sent, so it keeps the new value even if
	 * the switch fails. A type that is neither constant sends an empty JSON object.
	 */
	public boolean playbaclLiveSwitch(Device dev,int type, String paramStr){
		JSONObject jobj = new JSONObject();
		try {
			if (type == LIVE_SWITCH_TYPE) {
				getDevPlaybackMgr(dev).setCurrentPlayTime(Long.MAX_VALUE);
				jobj.put("switch", "live");
				if (paramStr == null) {
					jobj.put("playtime", "");
				}else{
					jobj.put("playtime", paramStr);
				}
			}else if(type == PLAYBACK_SWITCH_TYPE){
				try {
					// A null or non-numeric paramStr falls back to live time; for example "abc"
					// sets Long.MAX_VALUE, while "5000" sets 5000.
					long parseLong = Long.parseLong(paramStr);
					getDevPlaybackMgr(dev).setCurrentPlayTime(parseLong);
				} catch (Exception e) {
					getDevPlaybackMgr(dev).setCurrentPlayTime(Long.MAX_VALUE);
				}
				jobj.put("switch", "playback");
				jobj.put("playtime", paramStr);
			}
		} catch (JSONException e) {
			VLog.e(TAG, e);
		}
		RspMsg rspMsg = null;
		// MP4-capable devices enter playback through DEV_SUPER_DOWNLOAD, and the JSON object is
		// not sent.
		if(dev.isSupportMp4() && type == PLAYBACK_SWITCH_TYPE){
			rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_SUPER_DOWNLOAD, Boolean.TRUE);
		}else {
			rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.PLAYBACK_LIVE_SWITCH, jobj);
		}
		if(rspMsg.faultNo == 0){
			// On success the result is devMgr.isAllowLoginAuth(dev), not simply true.
			dev.capacity.curLiveMode = type;
			return AppLib.getInstance().devMgr.isAllowLoginAuth(dev);
		}else{
			// Under this config check, a DEV_NOT_ALLOW_OPT failure also posts
			// DEVICE_NOT_ALLOW_DOWNLOAD before the method returns false.
			if (GlobalConfig.isVolvoVersion() && rspMsg.faultNo == ErrCode.DEV_NOT_ALLOW_OPT) {
				notifyMessage(GlobalMsgID.DEVICE_NOT_ALLOW_DOWNLOAD, null);
			}
			VLog.e(TAG, "swith to type:"+type+" failed.");
			return false;
		}
	}

	/**
	 * For a hard-associated device, linked files that isRearCamFile matches are mapped to the
	 * first associated device. Only linked files whose local record is not fully downloaded are
	 * passed to localResMgr.deleteFiles.
	 */
	private void deleteLinkEventFile(Device dev, DevFileInfo fileInfo) {
		Set<String> linkEvent = fileInfo.getLinkEvent();
		if (linkEvent == null || linkEvent.isEmpty()) {
			return;
		}
		VLog.d(TAG, "deletePlaybackFile name:"+fileInfo.name+", has link event file, size:"+linkEvent.size());
		//关联设备
		Device assistantDev = null;
		if (dev.isAssociateByHard()) {
			List<Device> associationdevList = dev.associationdevList;
			if (associationdevList != null && !associationdevList.isEmpty()) {
				assistantDev = dev.associationdevList.get(0);
			}
		}
		List<VBaseFile> delFiles = new ArrayList<VBaseFile>();
		for (String linkFile : linkEvent) {
			VLog.d(TAG, "deletePlaybackFile name:"+fileInfo.name+", link event file:"+linkFile);
			// The extension test ignores case, so x.jpg and X.JPG both become a VImage.
			boolean isJpg = linkFile.toUpperCase().endsWith(".JPG");
			Device actualDev = dev;
			if (assistantDev != null) {
				boolean isRearCamFile = VBaseFile.isRearCamFile(linkFile);
				actualDev = isRearCamFile ? assistantDev : dev;
			}
			if (isJpg) {
				VImage vImage = new VImage(linkFile, actualDev);
				// The DAO looks the file up by the localUrl built from the name and device.
				vImage = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(vImage.localUrl);
				if (!vImage.isDownFinish) {
					delFiles.add(vImage);
				}
			}else {
				VVideo vVideo = new VVideo(linkFile, actualDev);
				vVideo = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(vVideo.localUrl);
				if (!vVideo.isDownFinish) {
					delFiles.add(vVideo);
				}
			}
		}
		//关联文件处理
		if (!delFiles.isEmpty()) {
			AppLib.getInstance().localResMgr.deleteFiles(delFiles);
		}
	}
	
	/**
	 * @param dev
	 * @param files
	 * 手机端删除回播文件列表
	 */
	public void deletePlaybackFile(Device dev,List<VBaseFile> files) {
		// For each requested file, the first cached entry with the same name is removed along with
		// its linked event files. Breaking right after remove(i) stops the index loop from reading
		// past the removal.
		List<DevFileInfo> devVideoFiles = getDevVideoFiles(dev);
		synchronized (devVideoFiles) {
			for (VBaseFile vBaseFile : files) {
				for (int i=0; i < devVideoFiles.size(); i++){
					DevFileInfo devFile = devVideoFiles.get(i);
					if (TextUtils.equals(vBaseFile.name, devFile.name)) {
						VLog.d(TAG, "deletePlaybackFile name:"+vBaseFile.name);
						devVideoFiles.remove(i);
						deleteLinkEventFile(dev, devFile);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 获取设备回播总时长
	 */
	public long getPlaybackAllTime(Device dev) {
		// Reads the current operating device's list, not dev's own. For example, ranges with
		// durations 60 and 30 give 90.
		List<PlaybackFileInfo> devPlaybackList = AppLib.getInstance().liveMgr.getDevPlaybackList(dev.getCurOprDev());
		long allTime = 0;
		for (PlaybackFileInfo fileInfo : devPlaybackList) {
			allTime +=  fileInfo.duration;
		  }
		return allTime;
	}
	
	/**
	 * 获取设备回播视频起始时间
	 */
	public long getPlaybackStartTime(Device dev) {
		List<PlaybackFileInfo> devPlaybackList = AppLib.getInstance().liveMgr.getDevPlaybackList(dev.getCurOprDev());
		// The list is sorted by updatePlaybackList, so the first element holds the earliest start.
		// An empty list returns 0.
		if (!devPlaybackList.isEmpty()) {
			return devPlaybackList.get(0).startTime;
		}
		return 0;
	}
	
	/**
	 * 获取设备回播视频结束时间
	 */
	public long getPlaybackEndTime(Device dev) {
		List<PlaybackFileInfo> devPlaybackList = AppLib.getInstance().liveMgr.getDevPlaybackList(dev.getCurOprDev());
		if (!devPlaybackList.isEmpty()) {
			// Returns the end of the last range after sorting, or 0 for an empty list.
			return devPlaybackList.get(devPlaybackList.size()-1).endTime;
		}
		return 0;
	}
	
	public void cleanPlaybackList(Device dev) {
		// With null, the inner lists are emptied before the maps are cleared, so anyone still
		// holding one of those lists sees it empty.
		if (dev == null) {
			for (Map.Entry<Device, List<DevFileInfo>> entry: devVideoFileLists.entrySet()) {
				entry.getValue().clear();
			}
			devVideoFileLists.clear();
			for (Map.Entry<Device, List<PlaybackFileInfo>> entry: playbackFileLists.entrySet()) {
				entry.getValue().clear();
			}
			playbackFileLists.clear();
			notifyPlaybackListChanged(0,null);
		}else {
			// For a single device the map entries stay in place with their contents cleared.
			// Listeners are told only when dev is the current operating device.
			getDevPlaybackList(dev).clear();
			getDevVideoFiles(dev).clear();
			if(dev.getCurOprDev().equals(dev)){
				notifyPlaybackListChanged(0,null);
			}
		}
	}
	
	public void notifyPlaybackListChanged(int eventType, Object eventValue){
		VLog.v(TAG, "notifyPlaybackListChanged,eventType:"+eventType+",eventValue:"+eventValue);
		for (int i = 0; i < liveStateListeners.size(); i++) {
			// Walks the listeners in the SparseArray's ascending key order and passes each the
			// same eventType and value.
			ILiveStateListener listener = liveStateListeners.valueAt(i);
			listener.playbackListUpdate(eventType, eventValue);
		}
	}
	
	public List<PlaybackFileInfo> getDevPlaybackList(Device dev) {
		// Creates and stores an empty list on first access, so the result is never null.
		List<PlaybackFileInfo> pfileList = playbackFileLists.get(dev);
		if (pfileList == null) {
			pfileList = new ArrayList<PlaybackFileInfo>();
        	playbackFileLists.put(dev, pfileList);
        }
		return pfileList;
	}
	
	public void setDevPlaybackList(Device dev, List<PlaybackFileInfo> fileList) {
		// Replaces the list without notifying listeners.
		playbackFileLists.put(dev, fileList);
	}
	
	/**
	 * 设备回播文件列表接口
	 * @param dev
	 */
	public List<DevFileInfo> getDevVideoFiles(Device dev){
		List<DevFileInfo> list = devVideoFileLists.get(dev);
		if (list == null) {
			list = new ArrayList<DevFileInfo>();
			devVideoFileLists.put(dev, list);
		}
		VLog.v(TAG, "getDevVideoFiles dev = " + dev + ", devVideoFiles = " + list);
		return list;
	}
	
	public void setDevVideoFiles(Device dev, List<DevFileInfo> fileList) {
		VLog.v(TAG, "setDevVideoFiles dev = " + dev + ", devVideoFiles = " + fileList);
		// Replaces the list. Under this config check, the device's download manager, if it exists,
		// is told to sync.
		devVideoFileLists.put(dev, fileList);
		//目前只针对几何盒子
		if (GlobalConfig.isGeometry()) {
		    DeviceDownloadMgr deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(dev);
		    if (deviceDownloadMgr != null) {
		        deviceDownloadMgr.syncDataToPlayback();
            }
        }
	}
	
	/**
	 * 获取设备回播列表，DevVideo对象
	 * @param dev
	 */
	public List<VVideo> getDevicePlaybackVideo(Device dev){
		List<VVideo> playbackVideos = new ArrayList<VVideo>();
		// Sorts a copy, so the cached order stays the same. The duration is the range difference
		// times 1000; for example, start 100 and end 160 give 60000. It is set only when positive.
		List<DevFileInfo> devPlaybackFiles = new ArrayList<DevFileInfo>(getDevVideoFiles(dev));
		Collections.sort(devPlaybackFiles);
		for (DevFileInfo devFileInfo : devPlaybackFiles) {
			VVideo playbackVideo = new VVideo(devFileInfo.name, dev);
			playbackVideo.startTime = devFileInfo.startTime;
			playbackVideo.endTime = devFileInfo.endTime;
			long duration = playbackVideo.endTime - playbackVideo.startTime;
			if (duration > 0) {
				playbackVideo.duration = duration * 1000;
			}
			playbackVideo.setHasLinkEvent(devFileInfo.hasLinkEvent());
			playbackVideos.add(playbackVideo);
		}
		return playbackVideos;
	}
	
	/**
	 * 根据文件路径获取VVideo
	 * @param dev
	 * @param filePath
	 */
	public VVideo getVVideoOfPlaybackPath(Device dev, String filePath){
		List<DevFileInfo> files = new ArrayList<DevFileInfo>(getDevVideoFiles(dev));
		for (DevFileInfo fileInfo : files) {
			//路径中包含文件名即匹配
			if (filePath.contains(fileInfo.name)) {
				VVideo video = new VVideo(fileInfo.name, dev);
				video.startTime = fileInfo.startTime;
				video.endTime = fileInfo.endTime;
				long duration = video.endTime - video.startTime;
				if (duration > 0) {
					video.duration = duration * 1000;
				}
				video.setHasLinkEvent(fileInfo.hasLinkEvent());
				return video;
			}
		}
		return null;
	}
	
	/**
	 *针对单个dev更新回播文件列表
	 * @param dev
	 * @param fileInfo
	 */
	public synchronized void updatePlaybackList(Device dev, PlaybackFileInfo fileInfo) {
		// Wraps the entry in a one-element list and passes it to the list-based merge.
		List<PlaybackFileInfo> pfileList = new ArrayList<PlaybackFileInfo>();
		pfileList.add(fileInfo);
		updatePlaybackList(dev, pfileList);
	}
	
	/**
	 * Entries are identified by their start and end times. The method edits a copy and then
	 * replaces the list through setDevVideoFiles, so the sync there runs.
	 */
	public synchronized void updateDevVideoFileList(Device dev, DevFileInfo fileInfo, boolean isDelete) {
		List<DevFileInfo> curDevVideoFiles = new ArrayList<DevFileInfo>();
		curDevVideoFiles.addAll(getDevVideoFiles(dev));
		if(isDelete) {//删除
			for (DevFileInfo devFile : curDevVideoFiles) {
				if (devFile.startTime == fileInfo.startTime && devFile.endTime == fileInfo.endTime) {
					curDevVideoFiles.remove(devFile);
					break;
				}
			}
			// Called even when no entry matched, so the list is replaced by an equal copy.
			setDevVideoFiles(dev, curDevVideoFiles);
		} else {//新增
			boolean exist = false;
			for (DevFileInfo devFile : curDevVideoFiles) {
				if (devFile.startTime == fileInfo.startTime && devFile.endTime == fileInfo.endTime) {
					exist = true;
					VLog.v(TAG, "devFileInfo exits, return. fileInfo = " + fileInfo);
					break;
				}
			}
			if (!exist) {
				int size__ = curDevVideoFiles.size();
				// Inserts right after the last entry with a smaller startTime. For example, starts
				// [10,20,40] with a new 30 give [10,20,30,40]. If no start is smaller, the size is
				// unchanged and the entry goes to the front.
				for (int i=size__-1; i >= 0; i--) {
					DevFileInfo item = curDevVideoFiles.get(i);
					if (item.startTime < fileInfo.startTime) {
						curDevVideoFiles.add(i+1, fileInfo);
						break;
					}
				}
				if (size__ == curDevVideoFiles.size()) {
					curDevVideoFiles.add(0, fileInfo);
				}
				setDevVideoFiles(dev, curDevVideoFiles);
			}
		}
	}
	
	/**
	 * Works on clones of the cached ranges, then stores the new sorted list and notifies the
	 * current operating device. Callers therefore never see a half-updated list.
	 */
	private synchronized void updatePlaybackList(Device dev, List<PlaybackFileInfo> pfileList) {
		VLog.v(TAG, "updatePlaybackList pfList = " + pfileList);
		if (pfileList == null || pfileList.isEmpty()) {
			return;
		}
		List<PlaybackFileInfo> playbackFileInfos = getDevPlaybackList(dev);
		List<PlaybackFileInfo> newpfileList = new ArrayList<PlaybackFileInfo>(playbackFileInfos.size());
		for (PlaybackFileInfo fileInfo : playbackFileInfos) {
			newpfileList.add((PlaybackFileInfo) fileInfo.clone());
		}
		for (PlaybackFileInfo fileInfo : pfileList) {
			long ist = fileInfo.startTime;
			long iet = fileInfo.endTime;
			if (fileInfo.isDelete) {//删除文件，只处理手机端的回播列表模拟操作
				for (PlaybackFileInfo fi : newpfileList) {
					long st = fi.startTime;
					long et = fi.endTime;
					// A deletion applies only to the first cached range that fully contains it. An
					// exact match is removed; otherwise delPartFile may return a non-empty
					// remainder, which is appended.
					if (ist < st || iet > et) {
						continue;
					}
					if (ist == st && iet == et) {
						newpfileList.remove(fi);
					} else {
						PlaybackFileInfo chunkFile = fi.delPartFile(fileInfo);
						if (chunkFile != null && chunkFile.startTime < chunkFile.endTime) {
							newpfileList.add(chunkFile);
							break;
						}
					}
					break;
				}
			} else {
				int size = newpfileList.size();
				if (size > 0) {
					PlaybackFileInfo lastFile = newpfileList.get(size-1);
					// A new range that starts where the last range ends extends it. For example,
					// [100,160] followed by [160,200] becomes one range. Otherwise the range is
					// added unless an equal one is already present.
					if (lastFile.endTime == ist) {
						lastFile.appendFile(fileInfo);
					} else {
						VLog.v(TAG, "newpfileList.indexOf(fileInfo) 111 = " + newpfileList.indexOf(fileInfo) + ", fileInfo = " + fileInfo);
						if (newpfileList.indexOf(fileInfo) == -1) {
							newpfileList.add(fileInfo);
						}
					}
				} else {
					VLog.v(TAG, "newpfileList.indexOf(fileInfo) 222 = " + newpfileList.indexOf(fileInfo) + ", fileInfo = " + fileInfo);
					if (newpfileList.indexOf(fileInfo) == -1) {
						newpfileList.add(fileInfo);
					}
				}
			}
		}
		// Sorted before storing, which getPlaybackStartTime and getPlaybackEndTime depend on.
		Collections.sort(newpfileList);
		setDevPlaybackList(dev, newpfileList);
		if(dev.equals(dev.getCurOprDev())){
			notifyPlaybackListChanged(0, newpfileList);
		}
	}

	public void starDownloadThumbTask(Device device) {
		if (device == null) {
			// null starts thumbnail download on every known manager. Otherwise it starts on the
			// device and on its associated devices that are connected.
			for (Map.Entry<Device, PlaybackMgr> entry: playbackMgrs.entrySet()) {
				entry.getValue().startDownloadThumbTask(entry.getKey());
			}
		}else {
			getDevPlaybackMgr(device).startDownloadThumbTask(device);
			//设备上有关联设备才会有这步操作
			List<Device> associationdevList = device.associationdevList;
			for (Device dev : associationdevList) {
				if (dev.isConnected) {
					getDevPlaybackMgr(dev).startDownloadThumbTask(dev);
				}
			}
		}
	}
	
	public void stopDownloadThumbTask(Device device) {
		if (device == null) {
			for (Map.Entry<Device, PlaybackMgr> entry: playbackMgrs.entrySet()) {
				entry.getValue().stopDownloadThumbTask();
			}
		}else {
			getDevPlaybackMgr(device).stopDownloadThumbTask();
			List<Device> associationdevList = device.associationdevList;
			// Unlike the start path, this stops associated devices whatever their connection
			// state. associationdevList must be non-null.
			for (Device dev : associationdevList) {
				getDevPlaybackMgr(dev).stopDownloadThumbTask();
			}
		}
	}

	/**
	 * 清除回播缩略图
	 * @param clearFile 是否清除文件
	 */
	public void cleanThumb(Device dev, boolean clearFile) {
		if (dev == null) {
			Iterator<Map.Entry<Device, PlaybackMgr>> it = playbackMgrs.entrySet().iterator();
			while(it.hasNext()) {
				// Each manager is handled inside its own try, so one failure is logged and the
				// rest are still cleared. The map is then emptied.
				try {
					Map.Entry<Device, PlaybackMgr> entry = it.next();
					entry.getValue().clearThumb(clearFile);
					entry.getValue().stopDownloadThumbTask();
				} catch (Exception e) {
					VLog.v(TAG, e.toString());
				}
			}
			playbackMgrs.clear();
		}else {
			// Clears and stops a single device's manager but keeps it in the map.
			getDevPlaybackMgr(dev).clearThumb(clearFile);
			getDevPlaybackMgr(dev).stopDownloadThumbTask();
		}
	}

	/**
	 * @param dev
	 * @param jpgPath
	 * 获取一个本地缩略图唯一地址
	 */
	public String getNewFolderFilePath(Device dev, String jpgPath,boolean createFolder) {
		if (dev == null) {
			return null;
		}
		PlaybackMgr playbackMgr = getDevPlaybackMgr(dev);
		if (playbackMgr.PLAYBACK_THUMB_FOLDER == null) {
			return null;
		}
		String mp4name = SportUtils.getVideoNameByName(jpgPath);
		String folder = null;
        // A rear-camera thumbnail of an associated device is stored under the slave device's
        // cached folder. The name is cut at the first "_A", so "X_A1" becomes "X".
        if (dev.isAssociated() && VBaseFile.isRearCamFile(jpgPath)) {//处理关联后倒车录像的文件夹地址
            mp4name = mp4name.split("_A")[0];
            folder = StorageMgr.CACHE_PATH_PB + FileUtils.forceTrimFileName(dev.getSlaveDev().bssid) + "/" + mp4name;
        }else {
        	// The thumbnail folder and the name are joined with no separator. The returned path is
        	// folder/name/name.jpg.
        	folder = playbackMgr.PLAYBACK_THUMB_FOLDER + mp4name;
        }
        if (createFolder) {
        	FileUtils.createIfNoExists(folder);
		}
        String filepath= folder + "/" + mp4name + ".jpg";
		return filepath;
	}

	/**
	 * 用户锁定视频
	 * @param dev
	 * @param video
	 */
	public boolean setVideoLock(Device dev, VVideo video) {
		if (video == null) {
			return false;
		}
		//本地检测，如果已在锁定列表中就直接标记，避免通讯
		boolean isLocked = false;
		VVideo vitem = null;
		// Looks for a locked entry with the same name, so it can skip the device command or remove
		// that entry later.
		for (VVideo item : videoLocklist) {
			if (item.name.equals(video.name)) {
				isLocked = true;
				vitem = item;
				break;
			}
		}
		// When the name is already locked and this object is not yet marked, the object is marked
		// and no command is sent.
		if (isLocked && !video.isLocked) {//已经存在，直接标记为锁定
			video.isLocked = true;
			return true;
		}

		//发送锁定消息，待回应后执行本地操作。成功后放入videoLocklist中
		RspMsg rspMsg = RemoteOptor.synSendCtrlCmd(dev, AbsApi.SET_VIDEO_LOCK, video);
		if (rspMsg.faultNo == 0) {
			// On success the lock state flips. A newly locked video goes to the front of
			// videoLocklist; unlocking also clears and removes the matching list entry. On failure
			// nothing changes.
			if (!video.isLocked) {//锁定
				video.isLocked = true;
				videoLocklist.add(0,video);
			}else {//移除
				video.isLocked = false;
				if (vitem != null) {
					vitem.isLocked = false;
					videoLocklist.remove(vitem);
				}
			}
			return true;
		}
		return false;
	}
}
