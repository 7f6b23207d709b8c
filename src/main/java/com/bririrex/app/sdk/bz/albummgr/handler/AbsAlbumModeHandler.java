/*
 * Declares the lifecycle every album view mode implements: init, reInit and destory.
 */
package com.bririrex.app.sdk.bz.albummgr.handler;

public abstract class AbsAlbumModeHandler{

    /**
     * 初始化
     */
    public abstract void init();

    public abstract void reInit();

    /**
     * 销毁
     */
    public abstract void destory();
}
