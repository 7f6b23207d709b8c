/*
 * Callback interface for a video recording operation, reporting start, progress, finish, errors
 * and interruption, with four integer states running from idle to error.
 */
package com.bririrex.app.sdk.bz.video;

/**
 * 录像操作监听
 */
public interface VideoOperateListener {
    int STATE_IDEL       = 0;
    int STATE_INPROCESS  = 1;
    int STATE_FINISH     = 2;
    int STATE_ERROR      = 3;

    void onStart(String videoId);

    void onFinish(String outFilePath);

    void onError(String errMsg);

    void onInterrupt(String errMsg);

    boolean interrupt();

    void onProgressChanged(String videoId, int encodeProgress, Object object);

    void onProgressChagnedDetail(String videoId, int curSize, long curTime, long curLogicalTime, Object object);

    void onEncodeEx(String videoId, String msg, String reason);
}
