/*
 * Parses device replies and pushed mail events for live view and playback, and builds the JSON
 * bodies of outgoing commands. Parsed data is written directly into the Device's capacity and
 * resource statistics, or handed to the live manager held by AppLib, which stores playback lists
 * and notifies listeners. Most notifications fire only when the device involved is the one
 * currently operated. The central piece is the playback list query, which sorts reported files by
 * start time and merges back-to-back files with equal compression ratio into continuous segments.
 */
package com.bririrex.app.sdk.bz.livemgr.handler;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.DevVerConst;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceCap;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMsgHandlerHelper {
	private static final String TAG = "LiveMsgHandlerHelper";
	
	/**
	 * Overwrites fields of the device's existing capacity object in place and returns that same
	 * object. Non-JSON replies return it unchanged, and missing keys become 0 or an empty string.
	 */
	protected DeviceCap parseDeviceCap(RspMsg rspMsg){
		Device device = (Device) rspMsg.device;
		//实时画面、回放参数
		DeviceCap dev_cap = device.capacity;
		if (rspMsg instanceof JsonRspMsg) {
			JSONObject jsonObject = ((JsonRspMsg)rspMsg).jsonRstData;
			// 音频编码
			dev_cap.audioType = jsonObject.optString("aud_pt");
			// 实际码流率
			dev_cap.bitRate = jsonObject.optInt("bs_bitrat");
			// 实际帧率
			dev_cap.frameRate = jsonObject.optInt("bs_frmrate");
			// 实时，回放照片分辨率
			dev_cap.resolutionRatio = jsonObject.optString("bs_pixel");
			// 音频采样率
			dev_cap.audioSampleRate = jsonObject.optInt("aud_samplerate");
		}
		return dev_cap;
	}
	
	/**查询直播/回放模式**/
	public void liveModeQuery(RspMsg rspMsg){
		if (rspMsg instanceof JsonRspMsg) {
			JSONObject jsonObject = ((JsonRspMsg)rspMsg).jsonRstData;
			// Any playmode other than playback, including an absent key, is stored as live mode 1,
			// and missing numeric keys read as 0.
			Device device = (Device)rspMsg.device;
			// 2:回放 1:直播
			device.capacity.curLiveMode = jsonObject.optString("playmode").equals(
					"playback") ? 2
					: 1;
			device.capacity.curStreamType = jsonObject.optInt("stream_type");
			device.capacity.curFrameRate = jsonObject.optInt("frmrate");
		}
	}
	
	/**实时视频设置参数*/
	public String liveVideoCapSetDetail(SendMsg sendMsg){
		// The send parameter must be a DeviceCap, and only its current stream type and frame rate
		// are sent.
		DeviceCap cap = (DeviceCap)sendMsg.paramObj;
		JSONObject sendObj = new JSONObject();
		try {
			sendObj.put("stream_type", cap.curStreamType);
			sendObj.put("frmrate", cap.curFrameRate);
		} catch (JSONException e) {
			VLog.e(TAG, "", e);
		}
		return sendObj.toString();
	}
	
	/**
	 * Turns a capture-done event into an HTTP URL built from the device's IP address, the fixed
	 * HTTP port and the image name, then posts it in a new RspMsg. Events without an image name
	 * are dropped.
	 */
	public void mailHandleCaptureDone(Device dev, JSONObject JsonContent) { // 照片抓拍
		String picName = JsonContent.optString("imgname");
		if (StringUtils.isEmpty(picName))
			return;
		String imgPath = "http://" + dev.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + picName;
		RspMsg rspMsg = new RspMsg();
		rspMsg.dataStr = imgPath;
		rspMsg.device = dev;
		AppLib.getInstance().liveMgr.notifyMessage(GlobalMsgID.DEVICE_NEW_CAPTURE_COMING, rspMsg);
	}
	
	/**回放：切换分辨率**/
	public void mailHandlePbChange(Device dev, JSONObject JsonContent) {
		// Code 3 tells playback listeners about the resolution switch, passing the reported
		// playtime string. Events for other devices are ignored.
		if(dev.getCurOprDev().equals(dev)){
			AppLib.getInstance().liveMgr.notifyPlaybackListChanged(3, JsonContent.optString("playtime"));
		}
	}
	
	/**摄像机回放文件更新，增加/删除**/
	public void mailHandlePlaybackListUpdate(Device device,JSONObject jsonObject) {
		// dev may be replaced by an associated device below, while device keeps the sender for the
		// final notification.
		Device dev = device;
		if (device == null) {
			VLog.i(TAG, "mailHandlePlaybackListUpdate dev=NULL");
			return;
		}

		// An action other than delete or add changes neither the playback list nor the thumbnail
		// task. It still reaches the video-file list, as a non-delete.
		boolean delete = jsonObject.optString("action").equals("delete");
		boolean add = jsonObject.optString("action").equals("add");
		// Missing or non-numeric times throw NumberFormatException, and a file whose start is not
		// before its end is dropped.
		long stime = Long.parseLong(jsonObject.optString("starttime"));
		long etime = Long.valueOf(jsonObject.optString("endtime"));
		if (stime >= etime) {
			VLog.i(TAG, "mailHandlePlaybackListUpdate date error :"+stime+" "+etime);
			return;
		}
		String filename = jsonObject.optString("name");
		float compressRaito = PlaybackFileInfo.getCompressRaitoByName(filename);
		int matchVal = jsonObject.optInt("matchval");
		
		// Rear-camera files from a hardware-associated device are recorded against the first
		// associated device instead.
		if(dev.isAssociateByHard() && VBaseFile.isRearCamFile(filename)){
			VLog.v(TAG, "this is rear cam file:"+filename);
			List<Device> list = dev.associationdevList;
			if(list!=null && !list.isEmpty()){
				VLog.v(TAG, "reset target dev");
				dev = dev.associationdevList.get(0);
			}
		}
		
		// A file reported with MATCHVAL_ALL shows small-stream support, so the flag is set once
		// and saved through the device DAO.
		if(matchVal == DevFileInfo.MATCHVAL_ALL && !dev.isSuportSmallStream()){
			dev.capacity.isSuportSmallStream = true;
			AppLib.getInstance().devMgr.devDao.update(dev);
		}
		
		PlaybackFileInfo playbackFileInfo = new PlaybackFileInfo(filename, stime, etime, etime-stime, compressRaito);
		// A delete updates the list and then drops the file through the device's playback manager,
		// while an add updates the list and starts the thumbnail download task.
		if (delete) {
			playbackFileInfo.isDelete = true;
			AppLib.getInstance().liveMgr.updatePlaybackList(dev, playbackFileInfo);
			AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev).deleteOnePlaybackFile(playbackFileInfo, false);
		}else if(add){
			playbackFileInfo.isDelete = false;
			AppLib.getInstance().liveMgr.updatePlaybackList(dev, playbackFileInfo);
			AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev).startDownloadThumbTask(dev);
		}
		
		// The raw file record is kept apart from the merged playback list, and the delete flag is
		// passed along to remove it.
		DevFileInfo devFileInfo = new DevFileInfo();
		devFileInfo.startTime = stime;
		devFileInfo.endTime = etime;
		devFileInfo.name = jsonObject.optString("name");
		devFileInfo.compressRaito = compressRaito;
		AppLib.getInstance().liveMgr.updateDevVideoFileList(dev, devFileInfo, delete);
		
		// Listeners get the whole refreshed list with code 0, the same code a full list query
		// uses.
		if(device.equals(device.getCurOprDev())){
			List<PlaybackFileInfo> files = AppLib.getInstance().liveMgr.getDevPlaybackList(device);
			AppLib.getInstance().liveMgr.notifyPlaybackListChanged(0, files);
		}
	}

	/**回放状态更新**/
	public void mailHandlePlaybackStatusUpdate(Device dev, JSONObject jsonObject){
		// The switch and playtime strings are turned into a playback status for the device, and
		// only the current device's status is pushed.
		String playState = jsonObject.optString("switch");
		String playtime = jsonObject.optString("playtime");
		if(dev.getCurOprDev().equals(dev)){
			AppLib.getInstance().liveMgr.updatePlaybackStatus(ILiveStateListener.PLAYBACK_STATUS
					.getPlaybackStatus(playState,playtime,dev));
		}
	}
	
	/**回放文件切换**/
	public void mailHandlePlaybakFileSwitch(Device dev, JSONObject jsonObject){

		if (dev == null) {
			VLog.i(TAG, "mailHandlePlaybakFileSwitch dev=NULL");
			return;
		}
		String filename = jsonObject.optString("name");
		// The times are parsed and checked the same way as for list updates.
		long stime = Long.parseLong(jsonObject.optString("starttime"));
		long etime = Long.valueOf(jsonObject.optString("endtime"));
		if (stime >= etime) {
			VLog.i(TAG, "mailHandlePlaybakFileSwitch date error :"+stime+" "+etime);
			return;
		}
		float compressRaito = PlaybackFileInfo.getCompressRaitoByName(filename);
		PlaybackFileInfo playbackFileInfo = new PlaybackFileInfo(filename, stime, etime, etime-stime, compressRaito);
		playbackFileInfo.name = filename;
		// Code 1 tells listeners of the current device which file is now playing.
		if(dev.getCurOprDev().equals(dev)){
			AppLib.getInstance().liveMgr.notifyPlaybackListChanged(1, playbackFileInfo);
		}
	}
	
	/**摄像机视频查询**/
	public List<PlaybackFileInfo> playbackFilelistQuery(RspMsg rspMsg){
		// Returns null when the reply is not JSON or has no non-empty file array. Otherwise it
		// returns the merged segments and, as side effects, records the raw file list, the
		// reported count and small-stream support, and starts thumbnail work when thumbnails are
		// supported.
		if (rspMsg instanceof JsonRspMsg) {
			JSONObject jsonObject = ((JsonRspMsg)rspMsg).jsonRstData;
			final Device device = (Device)rspMsg.device;
			final List<PlaybackFileInfo> result = new ArrayList<PlaybackFileInfo>();
			List<DevFileInfo> listFiles = new ArrayList<DevFileInfo>();

			// num is copied only when present, so an absent key keeps the previous count.
			if (!jsonObject.isNull("num"))
				device.resStatis.playbackFileNum = jsonObject.optInt("num");

			JSONArray arry = jsonObject.optJSONArray("file");
			if (arry != null && arry.length() > 0) {
				List<JSONObject> fileList = new ArrayList<JSONObject>();
				for (int i = 0; i < arry.length(); i++) {
					fileList.add(arry.optJSONObject(i));
				}
				// Start times are compared as strings, so the order is numeric only when all start
				// times have the same number of digits.
				Collections.sort(fileList, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject lhs, JSONObject rhs) {
						String pre = lhs.optString("starttime");
						String next = rhs.optString("starttime");
						if (pre.compareTo(next) > 0) {
							return 1;
						} else if (pre.compareTo(next) < 0) {
							return -1;
						} else {
							return 0;
						}
					}

				});
				// fstime, fetime, fname and fcompressRaito describe the open segment, and
				// subFilelist collects the start times of files joined into it.
				boolean start = true;
				String name = null;
				String fname = null;
				long stime;
				long etime = 0;
				long fstime = 0; 
				long fetime = 0;
				float compressRaito;
				float fcompressRaito = 1.0f;
				boolean supportSamll = false;
				List<Long> subFilelist = new ArrayList<Long>();
				// Unless DevVerConst.isUpdateFormatSDCard holds for the device, its per-file
				// playbackFiles list is rebuilt from this reply, keeping only files with positive
				// length.
				if(!DevVerConst.isUpdateFormatSDCard(device)){
					device.resStatis.playbackFiles.clear();
				}
				for (JSONObject jb : fileList) {
					name = jb.optString("name");
					stime = Long.parseLong(jb.optString("starttime"));
					etime = Long.valueOf(jb.optString("endtime"));
					compressRaito = PlaybackFileInfo.getCompressRaitoByName(name);
					int matchval = jb.optInt("matchval");
					DevFileInfo devFileInfo = new DevFileInfo();
					devFileInfo.startTime = stime;
					devFileInfo.endTime = etime;
					devFileInfo.name = name;
					devFileInfo.compressRaito = compressRaito;
					devFileInfo.matchval = matchval;
					listFiles.add(devFileInfo);
					if(devFileInfo.matchval == DevFileInfo.MATCHVAL_ALL){
						supportSamll = true;
					}
					if(!DevVerConst.isUpdateFormatSDCard(device)){
						long subTime = etime - stime;
						if(subTime > 0){
							device.resStatis.playbackFiles
							.add(new PlaybackFileInfo(name, stime, etime, subTime, compressRaito, new ArrayList<Long>()));
						}
					}
					// The first file also seeds the current segment.
					if(start){
						fstime = stime;
						fetime = etime;
						fname = name;
						fcompressRaito = compressRaito;
						start = false;
						continue;
					}
					// A file that starts before the open segment ends is not merged, though its
					// raw entry was already recorded above.
					if (stime >= fetime) {
						// Example with files A 100-200, B 200-300 and C 400-500, where A and B
						// have equal ratio. B starts exactly at 200 with the same ratio, so it is
						// joined, subFilelist becomes [200] and the segment now ends at 300. C
						// leaves a gap, so A from 100 to 300 with length 200 is emitted and C
						// opens a new segment.
						if(stime == fetime && compressRaito== fcompressRaito){
							subFilelist.add(stime);
							fetime = etime;
							etime = fetime;
						}else{
							long subTime = fetime - fstime;
							if(subTime > 0){
								result.add(new PlaybackFileInfo(fname, fstime, fetime, subTime, fcompressRaito, subFilelist));
							}
							// A fresh list is needed because the previous one now belongs to the
							// emitted segment.
							subFilelist = new ArrayList<Long>();
							fetime = etime;
							etime = fetime;
							fstime = stime;
							fname = name;
							fcompressRaito = compressRaito;
						}
					}
				}
				// The open segment is emitted after the loop. In the example this adds C from 400
				// to 500, with length 100 and an empty sub-file list.
				long subTime = etime - fstime;
				if(subTime > 0){
					result.add(new PlaybackFileInfo(fname, fstime, etime, subTime, fcompressRaito, subFilelist));
				}
				// The unmerged file records are stored apart from the merged segments returned to
				// the caller.
				AppLib.getInstance().liveMgr.setDevVideoFiles(device, listFiles);
				if(supportSamll && !device.isSuportSmallStream()){
					device.capacity.isSuportSmallStream = true;
					AppLib.getInstance().devMgr.devDao.update(device);
				}
				if(device.capacity.isSupportThumb){
					// A pool thread waits 100 ms, marks the playback manager as downloading all,
					// then scans local thumbnail data for the segments. Meanwhile the download
					// task starts at once on the calling thread.
					VThreadPool.start(new VRunnable("down_playback_thumb") {

						@Override
						public void vrun() {
							TimeUtils.sleep(100);
							AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).isAllDownloading = true;
							AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).scanNativeThumbData(device, result);
						}
					});
					AppLib.getInstance().liveMgr.getDevPlaybackMgr(device).startDownloadThumbTask(device);
				}
				return result;
			}
		}
		return null;
	}
	
	/**直播/回放切换参数*/
	public String playbackLiveSwitch(SendMsg sendMsg){
		// The caller supplies a ready JSONObject, which is sent as is.
		JSONObject sendJsonObject = (JSONObject)sendMsg.paramObj;
		return sendJsonObject.toString();
	}
	
	/**开始/停止录视频参数*/
	public String setPreviewRecordVideo(SendMsg sendMsg){ // 开始/停止录视频
		JSONObject postObj = new JSONObject();
		try {
			// paramObj must be a non-null Long, or the cast or unboxing throws. The value picks
			// the command and is also sent as time.
			long time = (Long)sendMsg.paramObj;
			postObj.put("command", time == 0 ? "start" : "stop"); // 0:开始录制  其他：停止录制
			postObj.put("time", time);
		} catch (JSONException e) {
			VLog.e(TAG, "setPreviewRecordVideo", e);
		}
		return postObj.toString();
	}
	
	/**摄像机进入/退出预览参数*/
	public String setPreviewStatus(SendMsg sendMsg){
		// As with the switch command, the caller's JSONObject is serialized unchanged.
		JSONObject sendObject = (JSONObject)sendMsg.paramObj;
		return sendObject.toString();
	}
	
	/**查询锁定视频列表*/
	public Object videoLockQuery(RspMsg rspMsg){
		List<VBaseFile> files = new ArrayList<VBaseFile>();
		// The reply is cast to JsonRspMsg without a check. A missing or empty file array gives an
		// empty list, not null.
		JSONArray jsonArray = ((JsonRspMsg)rspMsg).jsonRstData.optJSONArray("file");
		if (jsonArray == null || jsonArray.length() == 0)
			return files;
		JSONObject video = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			video = jsonArray.optJSONObject(i);
			String fileName = video.optString("filename");
			VBaseFile file = new VVideo(fileName, (Device)rspMsg.device);
			// Every entry from this query is marked locked.
			file.isLocked = true;
			files.add(file);
		}
		return files;
	}
	
	/**锁定/解锁视频参数*/
	public String videoLockSwitch(SendMsg sendMsg){
		VVideo video = (VVideo)sendMsg.paramObj;
		JSONObject flockobj = new JSONObject();
		try {
			// The command is the opposite of the video's current state: a locked video gets
			// unlock, and an unlocked one gets lock.
			flockobj.put("switch", video.isLocked ?  "unlock" : "lock");
			flockobj.put("filename", video.name);
		} catch (JSONException e) {
			VLog.e(TAG, "", e);
		}
		return flockobj.toString();
	}
	
	/**回放：剪辑视频参数*/
	public String videoRecordClip(SendMsg sendMsg){
		// The parameter object's toString output is sent unchanged.
		return sendMsg.paramObj.toString();
	}
	
	/**录像开关参数*/
	public String videoRecordOperate(SendMsg sendMsg){
		JSONObject statusJsonObject = new JSONObject();
		try {
			// Only an object equal to the string "0" turns recording off. Any other value,
			// including the Integer 0, sends on.
			statusJsonObject.put("record_status", sendMsg.paramObj.equals("0") ? "off" : "on"); // 0 off 关闭	 1 on 开启
		} catch (JSONException e) {
			VLog.e(TAG, "", e);
		}
		return statusJsonObject.toString();
	}
	
	/**查询视频操作的时间段*/
	public void videoRegionQuery(RspMsg rspMsg){
		// Casts the reply to JsonRspMsg without a check, then posts its JSON body rather than the
		// RspMsg under the region-status message ID.
		JSONObject jsonObject = ((JsonRspMsg)rspMsg).jsonRstData;
		AppLib.getInstance().liveMgr.notifyMessage(GlobalMsgID.DEVICE_VIDEO_REGION_GET_STATUS, jsonObject);
	}
	
}
