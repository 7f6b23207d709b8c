/*
 * Callback interface through which ThumbnailerUtils reports metadata and thumbnail updates for one
 * video.
 */
package com.bririrex.app.sdk.utils.thumb;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;

/**
 * 本地视频文件信息跟新监听
 */
public interface IVideoInfoListener {
    public void videoMetaInfoUpdate(VVideo video);
    
    public void videoThumbUpdate(VVideo video);
}
