/*
 * Holds one boot-screen ad record: its image URL, link, display window, resource type and enabled
 * flag. It can tell from the current clock whether the ad should be shown.
 */
package com.bririrex.app.sdk.bz.bootscreenmgr.model;

public class AppBootScreen{

    public static final int AD_SCREEN_NOT_USE = 0;
    public static final int AD_SCREEN_USE = 1;
	
    //资源类型 ：1图片，2视频,3,GIF
    public static final int AD_SCREEN_RES_TYPE_IMAGE = 1;
    public static final int AD_SCREEN_RES_TYPE_VIDEO = 2;
    public static final int AD_SCREEN_RES_TYPE_GIF = 3;
	public int id;
	public String smallImage;
	public String middleImage;
	public String bigImage;
	public int showTime;						//广告显示时间  (单位秒) 
	public long startTime;					//广告启动时间 
	public long endTime; 						//广告终点时间
	public String adLink; 						// 广告跳转url
	public String adImage;					//广告图片：不能为null
	public int isUse;                          //是否启用
	public int resType;                         //资源类型

	public AppBootScreen() {
			
	}
	
	/**
	 * Equality ignores id and the three size-specific image fields, so a freshly parsed server
	 * record with no id can match the stored row; hashCode uses the same field set.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o){
			return true;
		}
		if (o == null || getClass() != o.getClass()){
			return false;
		}

		AppBootScreen that = (AppBootScreen) o;

		if (showTime != that.showTime){
			return false;
		}
		if (startTime != that.startTime){
			return false;
		}
		if (endTime != that.endTime){
			return false;
		}
		if (isUse != that.isUse) {
			return false;
		}
		if(resType != that.resType) {
		    return false;
        }
		if (adLink != null ? !adLink.equals(that.adLink) : that.adLink != null){
			return false;
		}
		return adImage != null ? adImage.equals(that.adImage) : that.adImage == null;

	}
	
	@Override
	public int hashCode() {
		int result = showTime;
		// Folds the 64-bit time into an int by XORing its high and low halves, the usual long-hash
		// scheme.
		result = 31 * result + (int) (startTime ^ (startTime >>> 32));
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		result = 31 * result + (adLink != null ? adLink.hashCode() : 0);
		result = 31 * result + (adImage != null ? adImage.hashCode() : 0);
		result = 31 * result + isUse;
		result = 31 * result + resType;
		return result;
	}


    /**
     * True only when isUse is AD_SCREEN_USE and the current millisecond time lies strictly inside
     * the window, with -1 on either bound meaning open-ended; e.g. startTime -1 and endTime 2000
     * gives true at time 1500 and false at 2000.
     */
    public boolean isNeedShow() {
        long curTime = System.currentTimeMillis();
        if (isUse == AD_SCREEN_USE && (startTime == -1 || curTime > startTime) && (endTime == -1 || curTime < endTime)) {
            return true;
        }
        return  false;
    }
}
