/*
 * Holds int constants for playback: single-file download mode, single-thumbnail request, and H.265
 * flags.
 */
package com.bririrex.app.sdk.bz.livemgr;

public class LiveConstant {
	
	//--------------------------------------------视频回看-----------------------------------------------------
	
	/**单个文件下载模式*/
	public static final int VIDEO_SINGLE_FILE_DOWNLOAD_MODE = 1;
	
	/**请求单个缩略图*/
	public static final int VIDEO_SINGLE_THUMBNAIL_PIC = 1;
	
	/**
	 * 0 means H.265 is unsupported and 1 means H.265 is enabled.
	 */
	public static final int VIDEO_UNSUPPORT_H265 = 0;
	public static final int VIDEO_OPEN_H265 = 1;
	
}
