package com.bririrex.app.sdk.bz.phone.model;

/**
 * app资源统计
 */
public class ResStatis {
    /**
     * @Fields newImgNum : 新增图片数量
     */
    public int newImgNum = 0;
    /**
     * @Fields imgNum : 总共图片数量
     */
    public int imgNum = 0;
    /**
     * @Fields newVideoNum : 新增视频数量
     */
    public int newVideoNum = 0;
    /**
     * @Fields videoNum : 总共视频数量
     */
    public int videoNum = 0;
    /**
     * @Fields newGeventNum : 新增gevent数量
     */
    public int newGeventNum = 0;
    /**
     * @Fields geventNum : 总共gevent数量
     */
    public int geventNum = 0;
    
}
