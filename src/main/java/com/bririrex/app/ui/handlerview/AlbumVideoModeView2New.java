/*
 * Album view that reloads its list whenever local files, pending downloads, video thumbnails or
 * sports tracks change. Each constructor calls init, which sets up the parent list and subscribes
 * this view to four message IDs on two managers. msgArrival answers all four by calling
 * initData(false). onDestroy drops both subscriptions after the parent's own teardown.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.util.AttributeSet;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.utils.VLog;

/**
 * 相册视频显示的类
 * 
 */
public class AlbumVideoModeView2New extends AlbumListDisplay {

    public AlbumVideoModeView2New(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }
    
    public AlbumVideoModeView2New(Context context) {
        super(context);

        init();
    }
    
    public void init() {
        init(-20);
        AppLib.getInstance().localResMgr.register(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, this);
        AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, this);
        AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED, this);
        AppLib.getInstance().sportsTrackMgr.register(GlobalMsgID.TRACK_UPDATE_SUCCESS, this);

    }

    @Override
    public boolean msgArrival(int msgid, Object obj) {
        VLog.v("AlbumListDisplay", "msgArrival " + msgid);
        switch (msgid) {
            case GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE:
            case GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE:
            case GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED:
            case GlobalMsgID.TRACK_UPDATE_SUCCESS:
                initData(false);
                break;
            default:
                break;
        }
        // Returns false for every message, whether it triggered a reload or not.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this observer from both managers joined in init, so no reload is requested after
        // destruction.
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().sportsTrackMgr.unRegister(this);
    }
}
