/*
 * Downloads one "_T.jpg" thumbnail per playback file from the device, walking the file list by
 * name until the lookup returns null or downloads are stopped. The listener it creates records
 * successes in downloadedNames and failures in failCounts. Both are tied to currentFileName, which
 * this loop sets before each download. Names are handed to the manager in small batches through
 * addThumbFolderList, and isThumbDowning is cleared when the walk finishes.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background task that downloads one thumbnail image per playback file, moving from one file to
 * the next by name.
 */
class PlaybackMgrOneThumbDownloadTask extends VRunnable {
    /**
     * Names the listener has confirmed, waiting to be flushed to the manager.
     */
    ArrayList<String> downloadedNames = new ArrayList<String>();
    HashMap<String, Integer> failCounts = new HashMap<String, Integer>();
    String currentFileName;
    final PlaybackMgr  playbackMgr;

    final Device  device;

    PlaybackMgrOneThumbDownloadTask(PlaybackMgr mgr, String name, Device dev) {
        super(name);
        playbackMgr = mgr;
        device = dev;
    }

    @Override
    public void vrun() {
        TimeUtils.sleep(100);
        ITransport transport;
        try {

            playbackMgr.updateThumbPath(device);
            // Any failure to get the file transport ends the task before a single download starts.
            transport = device.getTransportLayer(Device.FILE_TP);
        } catch (TransportUnInitiallizedException e) {
            VLog.e("PlaybackMgr", e);
            return;
        }
        PlaybackMgrOneThumbDownloadListener listener = new PlaybackMgrOneThumbDownloadListener(this);
        // The string "fist" is passed as the starting name for the first lookup.
        currentFileName = playbackMgr.getPlaybackFileByName("fist", device, failCounts);
        while ((currentFileName != null) && (!playbackMgr.isStopDown)) {
            // Returning here skips the reset of isThumbDowning at the end of the method.
            if (!device.isConnected) {
                return;
            }

            // Requests the remote "<name>_T.jpg" for the current file, for example "a.mp4" gives
            // "a_T.jpg".
            String file = FileUtils.getFileNameNoEx(currentFileName) + "_T.jpg";
            String savePath = playbackMgr.getNewFolderFilePath(currentFileName, true);
            VLog.v("PlaybackMgr", " miniOne 1111 download downName:" + currentFileName + " savePath:" + savePath);

            // Devices that need one-by-one downloads get an extra 100 ms gap between requests.
            if(VerConstant.isDeviceNeedDownloadOneByOne(device)){
                TimeUtils.sleep(100);
            }
            // The flush check below reads downloadedNames right after this call returns.
            transport.download(file, new File(savePath), listener, device.isUnLimitBrandWidth());
            // The next file is looked up from the current one with the fail counts, before the
            // flush decision.
            String str = playbackMgr.getPlaybackFileByName(currentFileName, device, failCounts);
            // Flushes at three names, fewer than the tar task's ten because each entry is one
            // image.
            if (downloadedNames.size() >= 3) {
                playbackMgr.addThumbFolderList(downloadedNames);
                downloadedNames.clear();
            } else if (!(str != null && !playbackMgr.isStopDown)
                    || (playbackMgr.thumbList.size() == 0 && downloadedNames.size() >= 2)) {
                playbackMgr.addThumbFolderList(downloadedNames);
                downloadedNames.clear();
            }
            // Advancing only after the flush keeps the listener's failures during the download
            // tied to the file just tried.
            currentFileName = str;
        }
        playbackMgr.isThumbDowning = false;
    }
}
