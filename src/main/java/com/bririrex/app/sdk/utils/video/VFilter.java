/*
 * Plain data holder for a filter's name, cmd, openGl text and icon path.
 */
package com.bririrex.app.sdk.utils.video;

/**
 * 视频滤镜简单描述对象
 * @ClassName: VFilter
 *
 */
public class VFilter {
	public String name;
	public String cmd;
	public String openGl;
	
	/**
	 * 预览图标显示地址
	 */
	public String iconPath;
}
