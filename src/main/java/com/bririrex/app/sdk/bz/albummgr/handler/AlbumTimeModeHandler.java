/*
 * Time-range album mode. It keeps the LocalResService passed in and answers folder-list and
 * time-range file queries with null, so callers must handle a null list. Its lifecycle hooks do
 * nothing.
 */
package com.bririrex.app.sdk.bz.albummgr.handler;

import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;

import java.util.List;

public class AlbumTimeModeHandler extends AbsAlbumModeHandler{
    public static final String TAG = "AlbumTimeModeHandler";

    private LocalResService resSer;

    public AlbumTimeModeHandler(LocalResService localResSer) {
        resSer = localResSer;
    }

    public List<VFolder> getFolderList(){
        return null;
    }

    public List<VBaseFile> getFileByTimes(long startTime,long endTime,int type){
        return null;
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
