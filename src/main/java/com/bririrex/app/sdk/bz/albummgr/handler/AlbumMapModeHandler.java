/*
 * Map album mode. It serves images from the image DAO's queryGpsImg, using the LocalResService
 * passed to the constructor. Its lifecycle hooks do nothing.
 */
package com.bririrex.app.sdk.bz.albummgr.handler;

import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;

import java.util.List;

public class AlbumMapModeHandler extends AbsAlbumModeHandler{

    public static final String TAG = "AlbumMapModeHandler";
    private LocalResService localResSer;

    public AlbumMapModeHandler(LocalResService resSerAlbumMapModeHandler) {
        localResSer = resSerAlbumMapModeHandler;
    }

    /**
     * Passes true and count straight to queryGpsImg and keeps no cache, so every call goes to the
     * DAO.
     */
    public List<VImage> getGpsImgs(int count) {
        return localResSer.imageDao.queryGpsImg(true,count);
    }

    @Override
    public void init() {

    }

    @Override
    public void reInit() {

    }

    @Override
    public void destory() {

    }
}
