/*
 * Carries one image's path, size, tag and format, and checks the entry before use.
 */
package com.bririrex.app.sdk.bz.phone.model;

import com.bririrex.app.sdk.utils.StringUtils;

public class VFaceImageInfo {
	public static final String TAG_COVER = "cover_";
	public static final String TAG_FACE = "face_";
	public String imagePath;
	public int imageWidth;
	public int imageHeight;	
	/**
	 * This default holds only until the constructor runs, which always overwrites it with the
	 * given tag, even null.
	 */
	public String tag = TAG_COVER;
	public int format;
	
	public VFaceImageInfo(String tag, String imagePath, int imageWidth, int imageHeight, int format){
		this.tag = tag;
		this.imagePath = imagePath;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.format = format;
	}
	/**
	 * 判断数据是否合法
	 */
	public boolean isValid(){
		// Zero width or height passes; only an empty path or a negative dimension fails, and
		// format is not checked.
		if (StringUtils.isEmpty(imagePath)) {
			return false;
		}
		if (imageWidth < 0 || imageHeight < 0) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return "VFaceImageInfo [imagePath=" + imagePath + ", imageWidth="
				+ imageWidth + ", imageHeight=" + imageHeight + ", tag=" + tag
				+ ", format=" + format + "]";
	}
}
