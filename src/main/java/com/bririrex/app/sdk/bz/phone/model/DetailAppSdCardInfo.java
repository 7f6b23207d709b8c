/*
 * Extends the card snapshot with the byte sizes of the app's image and video folders. It turns the
 * free space, less a user-set reserve, into counts of items that still fit. updateResSize must run
 * before the counts mean anything, because only that call copies the parent's free size here.
 */
package com.bririrex.app.sdk.bz.phone.model;

import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.utils.FileUtils;

import java.io.File;

public class DetailAppSdCardInfo extends VSDCardInfo{
	private static final String G_FLAG = "G_";
    
    public long imgSize = 0;
    public long videoSize = 0;
    public long allResSize = 0;

    /**
     * Stays 0 until updateResSize copies the parent's free size, so every Free*Num method returns
     * 0 before that call.
     */
    private long freeSize = 0L; // 实际可用的大小
    public long remainSize = 0;//根据用户设置的后台可用存储剩余空间

    public DetailAppSdCardInfo(){
        super();
    }
    
    //更新资源大小
    public void updateResSize() {
        imgSize = getImgSize();
        videoSize = getVideoSize();
        freeSize = getFreeSize();
    }
    
    private long getImgSize() {
        File fileImg = new File(StorageMgr.TRUNK_PATH_IMAGE);
        if (!fileImg.exists()) {
            fileImg.mkdirs();
        }
        return FileUtils.getFileSize(fileImg);
    }
    
    private long getVideoSize() {
        File fileVideo = new File(StorageMgr.TRUNK_PATH_VIDEO);
        if (!fileVideo.exists()) {
            fileVideo.mkdirs();
        }
        return FileUtils.getFileSize(fileVideo);
    }
    
    private long getWarnSize(){
        File fileImg = new File(StorageMgr.TRUNK_PATH_IMAGE);
        File fileVideo = new File(StorageMgr.TRUNK_PATH_VIDEO);
        allResSize = FileUtils.getFileSize(fileImg) + FileUtils.getFileSize(fileVideo);
        return allResSize - imgSize - videoSize;
    }
    
    /**
     * 获取实际可用的空间
     */
    public long getRealAvalibeSize() {
        // Clamped at zero when the reserve exceeds the free space: free 10,000,000 with a reserve
        // of 12,000,000 gives 0.
        long realAvalibeSize = freeSize - remainSize;
        return (realAvalibeSize > 0) ? realAvalibeSize : 0;
    }

    public long getPhysicLeftSize(){
        return freeSize;
    }

    
    /**
    * 返回当前图片的实际剩余张数(卡上剩余实际大小/单张图片大小 )
    */
    public long getFreeImgNum(){
        // Integer division by a fixed per-image byte size, so 9,216,000 available bytes gives 10
        // images.
        return getRealAvalibeSize()/921600L;
    }

   /**
    * 返回当前卡的实际剩余视频数(卡上剩余实际大小-预留后台空间/单个视频大小 )
    */
    public long getFreeVideoNum(){
        return getRealAvalibeSize()/8192000L;
    }


    /**
    * 返回当前卡的实际剩余g-warn数目(卡上剩余实际大小-预留后台空间/单个g-warn大小)
    */
    public long getFreeGWarnNum(){
        return getRealAvalibeSize()/9113600L;
    }



}
