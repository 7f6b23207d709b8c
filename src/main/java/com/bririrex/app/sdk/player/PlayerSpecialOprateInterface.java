package com.bririrex.app.sdk.player;

import java.util.List;

/**
*特殊操作功能接口
*/
public interface PlayerSpecialOprateInterface {
	/**
	 * 设置设备文件列表
	 */
	void setDevVideoFiles(List<? extends VPlayerFile> devVideoFiles);
	/**
	 * 设置当前设备ip地址
	 */
	void setCurDevIp(String devIp);
	/**
	 * 单个文件播放完成
	 */
	void singleFilePlayEnd();
	
}
