/*
 * Routes album file operations (download, cancel, delete, remove) to one DeviceDownloadMgr per
 * device and fans the managers' progress callbacks out to registered listeners. The managers live
 * in a map keyed by the id VAlbum.getIdByDevice returns, and each is built with the shared
 * listenerDispatcher. Public list methods group files by albumsId in initGroup. doGroupOperate
 * then hands each group to the manager under that key and silently drops groups that have no
 * manager. A device's manager must be created with createDeviceDownloadMgr before start, stop,
 * update, updateFiles or the per-file queries can find anything for it.
 */
package com.bririrex.app.sdk.bz.albummgr.service;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DownloadMgr {
	public final static String 			TAG = "DownloadMgr";
	/**
	 * Registered listeners, guarded by synchronizing on this set itself in register, unregister
	 * and during dispatch.
	 */
	private HashSet<FileDownloadListener> listeners = new HashSet<FileDownloadListener>();
	/**键值是设备ID*/
	HashMap<Integer, DeviceDownloadMgr> deviceDownloadMgrs = new HashMap<Integer, DeviceDownloadMgr>();
	/**
	 * The single listener handed to every DeviceDownloadMgr; each callback becomes a callType code
	 * (0 start, 1 finish, 2 size changed, 3 error, 4 canceled) and goes through call.
	 */
	protected FileDownloadListener listenerDispatcher = new FileDownloadListener() {
		private void call(int callType, FileLoadInfo loadInfo) {
			synchronized (listeners) {
				// Iterates over a copy, so a listener may register or unregister (the lock is
				// reentrant) from inside a callback without disturbing this loop.
				for(FileDownloadListener l : new ArrayList<FileDownloadListener>(listeners)) {
					// A null dev or a type of -1 means "any". dev is compared by reference, so a
					// listener with dev A gets only events whose loadInfo.dev is that same object.
					if(l.dev!=null && l.dev!=loadInfo.dev)continue;
					if(l.type!=-1 && l.type!=loadInfo.type)continue;
					
					// An exception from one listener is logged and does not stop delivery to the
					// remaining listeners.
					try {
						switch (callType) {
						case 0:
							l.onStart(loadInfo);
							break;
						case 1:
							l.onFinish(loadInfo);
							break;
						case 2:
							l.onDownloadSizeChanged(loadInfo);
							break;
						case 3:
							l.onDownError(loadInfo);
							break;
						case 4:
							l.onCanceled(loadInfo);
	
						default:
							break;
						}
					} catch (Exception e) {
						VLog.e(TAG, "callType "+callType, e);
					}
				}
			}
		}

		@Override
		public void onStart(FileLoadInfo loadInfo) {
			call(0, loadInfo);
		}

		@Override
		public void onFinish(FileLoadInfo loadInfo) {
			call(1, loadInfo);
		}

		@Override
		public void onDownloadSizeChanged(FileLoadInfo loadInfo) {
			call(2, loadInfo);
		}

		@Override
		public void onDownError(FileLoadInfo loadInfo) {
			call(3, loadInfo);
		}

		@Override
		public void onCanceled(FileLoadInfo loadInfo) {
			call(4, loadInfo);
		}
	};
	private LocalResService localResMgr;
	
	public DownloadMgr() {
		// Reads localResMgr from the AppLib singleton, so AppLib must be set up before this
		// manager is constructed.
		localResMgr = AppLib.getInstance().localResMgr;
	}
	
	public void canel(List<VBaseFile> vfiles) {
		if (vfiles != null) {
			HashMap<Integer, List<VBaseFile>> mapGroup = initGroup(vfiles);
			doGroupOperate(OPRATE_CANEL, mapGroup);
		}
	}
	
	/**
	 * Creates a manager only once per device id. In both branches update runs with the device
	 * stored in the manager, which is the one passed when the manager was first created.
	 */
	public void createDeviceDownloadMgr(Device device) {
		synchronized (deviceDownloadMgrs) {
        	int deviceId = VAlbum.getIdByDevice(device);
        	if(!deviceDownloadMgrs.containsKey(deviceId)) {
				DeviceDownloadMgr mgr = new DeviceDownloadMgr(localResMgr, device,deviceId,listenerDispatcher);
				deviceDownloadMgrs.put(deviceId, mgr);
				update(mgr.device);
        	}else {
        		DeviceDownloadMgr mgr = deviceDownloadMgrs.get(deviceId);
        		if(mgr!=null) {
        			update(mgr.device);
        		}
        	}
        }
	}

	public void delete(List<VBaseFile> vfiles) {
		if (vfiles != null) {
			HashMap<Integer, List<VBaseFile>> mapGroup = initGroup(vfiles);
			doGroupOperate(OPRATE_DELETE, mapGroup);
		}
	}

	/**
	 * Removes the manager and calls destory on it; an unknown device does nothing.
	 */
	public void destoryDeviceDownloadMgr(Device device) {
		synchronized (deviceDownloadMgrs) {
        	int deviceId = VAlbum.getIdByDevice(device);
        	if(deviceDownloadMgrs.containsKey(deviceId)) {
        		DeviceDownloadMgr deviceDownloadMgr = deviceDownloadMgrs.remove(VAlbum.getIdByDevice(device));
        		deviceDownloadMgr.destory();
        	}
        }
	}

	public void download(List<VBaseFile> vfiles) {
		if (vfiles != null) {
			HashMap<Integer, List<VBaseFile>> mapGroup = initGroup(vfiles);
			doGroupOperate(OPRATE_DOWNLOAD, mapGroup);
		}
	}
	
	/**
	 * Each group's key is looked up directly in deviceDownloadMgrs. Download first calls
	 * updateUndownList(false, ...) and then queues the files. Cancel calls updateUndownList(true,
	 * ...) before cancelling.
	 */
	private void doGroupOperate(int OPRATE, HashMap<Integer, List<VBaseFile>> mapGroup) {
		int albumId;
		DeviceDownloadMgr deviceDownloadMgr;
		List<VBaseFile> group2;
		for(Map.Entry<Integer, List<VBaseFile>> entry : mapGroup.entrySet()) {
			albumId = entry.getKey();
			group2 = entry.getValue();
			deviceDownloadMgr = deviceDownloadMgrs.get(albumId);
			if (deviceDownloadMgr != null) {
				switch (OPRATE) {
				case OPRATE_DOWNLOAD:
					deviceDownloadMgr.updateUndownList(false, group2);
					deviceDownloadMgr.download(group2,0L);
					break;
				case OPRATE_CANEL:
					deviceDownloadMgr.updateUndownList(true, group2);
					deviceDownloadMgr.canel(group2);
					break;
				case OPRATE_DELETE:
					deviceDownloadMgr.delete(group2);
					break;
				case OPRATE_REMOVER:
					deviceDownloadMgr.remove(group2,true);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Operation codes used only to select the branch in doGroupOperate.
	 */
	private static final int OPRATE_DOWNLOAD = 0;
	private static final int OPRATE_CANEL = 1;
	private static final int OPRATE_DELETE = 2;
	private static final int OPRATE_REMOVER = 3;
	
	/**
	 * Keeps input order within each group. Example: files with albumsId 3, 5, 3 give {3: [f1, f3],
	 * 5: [f2]}. A null or empty list gives an empty map, so the calling operation does nothing.
	 */
	private HashMap<Integer, List<VBaseFile>> initGroup(List<VBaseFile> vfiles) {
		HashMap<Integer, List<VBaseFile>> mapGroup = new HashMap<Integer, List<VBaseFile>>();
		if (vfiles != null && !vfiles.isEmpty()) {
			int albumId;
			for (VBaseFile vf : vfiles) {
				albumId = vf.albumsId;
				if (mapGroup.containsKey(albumId)) {
					mapGroup.get(albumId).add(vf);
				} else {
					List<VBaseFile> group = new ArrayList<VBaseFile>();
					group.add(vf);
					mapGroup.put(albumId, group);
				}
			}
		}
		return mapGroup;
	}
	
	public DeviceDownloadMgr getDeviceDownloadMgr(Device dev) {
		return deviceDownloadMgrs.get(VAlbum.getIdByDevice(dev));
	}
	
	/**
	 * The download handler tracks one video and one image load info. Either is returned only when
	 * its localPath equals the file's localUrl, meaning this file is the one currently tracked.
	 * Otherwise the result is null.
	 */
	public FileLoadInfo getFileLoadInfo(VBaseFile vFile) {
		if(vFile == null)
			return null;
		DeviceDownloadMgr downloadMgr = deviceDownloadMgrs.get(vFile.albumsId);
		if(downloadMgr!=null) {
			if(vFile.isVideoFile()) {
				if(downloadMgr.downloadHandler.videoLoadInfo.localPath.equals(vFile.localUrl))
					return downloadMgr.downloadHandler.videoLoadInfo;
			}else {
				if(downloadMgr.downloadHandler.imageLoadInfo.localPath.equals(vFile.localUrl))
					return downloadMgr.downloadHandler.imageLoadInfo;
			}
		}
		return null;
	}
	
	public boolean isDownloadStop(Device dev) {
	    DeviceDownloadMgr deviceDownloadMgr = deviceDownloadMgrs.get(VAlbum.getIdByDevice(dev));
	    if (deviceDownloadMgr != null) {
		// Reports stopped when the manager's downloading flag is false; with no manager at all it
		// also reports true.
		return !deviceDownloadMgr.downloading;
	    }
	    return true;
	}
	
	public boolean isDownloading(VBaseFile vFile) {
		if(vFile == null)
			return false;
		DeviceDownloadMgr downloadMgr = deviceDownloadMgrs.get(vFile.albumsId);
		if(downloadMgr!=null) {
			// Delegates to the device's download handler; with no manager, the file counts as not
			// downloading.
			return downloadMgr.downloadHandler.isDownloading(vFile);
		}
		
		return false;
	}
	
	public boolean isOnDownList(VBaseFile vFile) {
		if(vFile == null)
			return false;
		DeviceDownloadMgr downloadMgr = deviceDownloadMgrs.get(vFile.albumsId);
		if(downloadMgr!=null) {
			return downloadMgr.isOnDownList(vFile);
		}
		
		return false;
	}
	
	/**
	 * Null is ignored, and a listener already in the set (by equals/hashCode) is not added again.
	 */
	public void registerListener(FileDownloadListener l) {
		if(l == null)
			return;
		VLog.v(TAG, "registerListener:"+l);
		synchronized (listeners) {
			if(listeners.contains(l))
				return;
			listeners.add(l);
		}
	}
	
	public void remove(List<VBaseFile> vfiles) {
		if (vfiles != null) {
			HashMap<Integer, List<VBaseFile>> mapGroup = initGroup(vfiles);
			doGroupOperate(OPRATE_REMOVER, mapGroup);
		}
	}
	
	/**
	 * @param device 为null时启动所有设备
	 * @return 是否后台正在轮询下载任务
	 */
	public boolean start(Device device) {
		// A null device starts every manager and returns true if any of them is downloading
		// afterwards. An unknown device starts nothing and returns false.
		boolean isDownloading = false;
		if(device == null) {
			for(DeviceDownloadMgr deviceDownloadMgr : deviceDownloadMgrs.values()) {
				deviceDownloadMgr.start();
				isDownloading = isDownloading || deviceDownloadMgr.downloading;
			}
		}else {
	    	DeviceDownloadMgr deviceDownloadMgr = deviceDownloadMgrs.get(VAlbum.getIdByDevice(device));
	    	if(deviceDownloadMgr!=null){
	    		deviceDownloadMgr.start();
	    		isDownloading = deviceDownloadMgr.downloading;
	    	}
		}
		return isDownloading;
	}
	
	public void stop(Device device) {
		// A null device stops every manager; an unknown device is a no-op.
		if(device == null) {
			for(DeviceDownloadMgr deviceDownloadMgr : deviceDownloadMgrs.values()) {
				deviceDownloadMgr.stop();
			}
		}else {
			DeviceDownloadMgr deviceDownloadMgr = deviceDownloadMgrs.get(VAlbum.getIdByDevice(device));
			if(deviceDownloadMgr!=null)
				deviceDownloadMgr.stop();
		}
	}
	
	public void unRegisterListener(FileDownloadListener l) {
		VLog.v(TAG, "unRegisterListener:"+l);
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	
	/**
	 * A null device refreshes the event list of every manager; otherwise only that device's
	 * manager is refreshed, if it exists.
	 */
	public void update(Device device) {
		if(device == null) {
			for(DeviceDownloadMgr deviceDownloadMgr : deviceDownloadMgrs.values()) {
				deviceDownloadMgr.updateEventList();
			}
		}else {
			DeviceDownloadMgr deviceDownloadMgr = deviceDownloadMgrs.get(VAlbum.getIdByDevice(device));
			if(deviceDownloadMgr!=null)
				deviceDownloadMgr.updateEventList();
		}
	}

	/**
	 * @param device
	 * @param vFiles
	 * @param download 是否下载
	 * @param clearold
	 */
	public void updateFiles(Device device, List<VBaseFile> vFiles,boolean download,boolean clearold) {
		// When clearold is false, syncData2Device runs before updateFiles. Without a manager
		// nothing changes and only an error is logged.
		DeviceDownloadMgr downloadMgr = deviceDownloadMgrs.get(VAlbum.getIdByDevice(device));
		if(downloadMgr!=null){
			if(!clearold) {
				downloadMgr.syncData2Device(vFiles);
			}
			downloadMgr.updateFiles(vFiles,download,clearold);
		}else
			VLog.e(TAG, "mgr = null");
	}
}
