package com.bririrex.app.sdk.bz.albummgr;

import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;

/**
 * 文件下载监听接口
 * @ClassName: FileDownloadListener 
 *
 */
public abstract class FileDownloadListener {
	/**文件关联的设备*/
	public Device dev;
	/**文件关联的类型*/
	public int type;
	
	/**
	 * No device, type -1, meaning the listener is not bound to a device.
	 */
	public FileDownloadListener() {
		this(null, -1);
	}
	
	public FileDownloadListener(Device dev, int type) {
		this.dev = dev;
		this.type = type;
	}
	
	/**
	 * Called once when a download begins.
	 */
	public abstract void onStart(FileLoadInfo loadInfo);
	/**
	 * @Title: onDownloadSizeChanged 
	 * @Description: 刷新进度
	 * @param loadInfo
	 * @return: void
	 */
	public abstract void onDownloadSizeChanged(FileLoadInfo loadInfo);
	/**
	 * @Title: onCanceled 
	 * @Description: 取消下载
	 * @return: void
	 */
	public abstract void onCanceled(FileLoadInfo loadInfo);

	/**
	 * Called when the download completes successfully.
	 */
	public abstract void onFinish(FileLoadInfo loadInfo);
	/**
	 * @Title: onDownError 
	 * @Description: 下载错误
	 * @param loadInfo
	 * @return: void
	 */
	public abstract void onDownError(FileLoadInfo loadInfo);
}
