/*
 * Message carrying an action and the file name whose high-resolution image is wanted.
 */
package com.bririrex.app.sdk.bz.vod.model;

/**
 * 通知设备下载（上传）某个文件的高清图片
 */
public class ImgDownRequestMsg extends TopvdnMsg {
	private static final long serialVersionUID = 1L;

	/** 文件名 */
	public String name;

	public ImgDownRequestMsg(String action, String name) {
		super(action);
		this.name = name;
	}
}
