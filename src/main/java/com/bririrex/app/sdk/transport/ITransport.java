/*
 * Common contract for the HTTP, UDP and TCP transports that TransportFactory creates. Callers
 * first pass connection info to init, which may throw TransportUnInitiallizedException. They then
 * send synchronous commands that return a RspMsg, or move files with progress listeners.
 */
package com.bririrex.app.sdk.transport;

import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.listener.UploadProgressListener;
import com.bririrex.app.sdk.transport.model.ConnInfo;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.transport.model.SendMsg;

import java.io.File;

/**
 * 传送模块的公共接口，可添加不唯一实现类传输模块
 * 传送有多种协议，协议就有相应的类的实现
 */
public interface ITransport {
	/**
	 * 初始化连接信息
	 * @param connInfo
	 * @throws TransportUnInitiallizedException 
	 */
    public void init(ConnInfo connInfo) throws TransportUnInitiallizedException;
    /**
     * 发送同步命令
     * @param msg
     * @return
     */
    public RspMsg sendSynCmd(SendMsg msg);
    /**
     * 获取Transport连接信息
     */
    public ConnInfo getConInfo();
    /**
     * 下载资源，支持断点续传
     * @param netPath
     * @param saveFile
     * @param camAdapter
     * @param resumeMode
     */
	public void download(String netPath, File saveFile, DownloadProgressListener camAdapter,
			boolean resumeMode);
	
	/**
	 * Upload counterpart of download: sends srcFile to netPath and reports through the listener,
	 * with no resume option.
	 */
	public void upload(String netPath, File srcFile,
			UploadProgressListener downCb);
}
