/*
 * Downloads thumbnail tar packages from the device one at a time, each round choosing the
 * not-yet-downloaded package nearest the manager's current play time. Each package is saved into
 * the thumb folder, where the listener unpacks it and records either its folder name or a failure.
 * Failures are counted per package, and getSkipSet leaves any package that failed three times out
 * of later lookups. Unpacked names are flushed to the manager in batches, and isThumbDowning is
 * cleared when the loop ends.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.transport.ITransport;
import com.bririrex.app.sdk.transport.exception.TransportUnInitiallizedException;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Background task that downloads thumbnail tar packages near the current play time until none
 * remain, the device disconnects, or downloads are stopped.
 */
class PlaybackMgrThumbTarDownloadTask extends VRunnable {
    /**
     * Names unpacked but not yet handed to the manager; the loop flushes and clears this list.
     */
    ArrayList<String> downloadedNames = new ArrayList<String>();
    /**
     * Failure count per package name, raised by the listener's onDownError.
     */
    HashMap<String, Integer> failCounts = new HashMap<String, Integer>();
    /**
     * Package currently being downloaded; the listener charges failures to this name.
     */
    String currentFileName;
    /**
     * Packages that have failed three or more times, passed to the lookup so they are not picked
     * again.
     */
    private Set<String> getSkipSet() {
        // Example: counts {a=3, b=2} give {a}, and an empty map gives an empty set. The set is
        // rebuilt on every call, so a third failure is excluded from the very next lookup.
        Set<String> set = new HashSet<String>();
        Iterator<Map.Entry<String, Integer>> it = failCounts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            if (entry.getValue() >= 3) {
                set.add(entry.getKey());
            }
        }
        return set;
    }
    final PlaybackMgr  playbackMgr;

    final Device  device;

    PlaybackMgrThumbTarDownloadTask(PlaybackMgr mgr, String name, Device dev) {
        super(name);
        playbackMgr = mgr;
        device = dev;
    }

    @Override
    public void vrun() {
        // Short delay before starting.
        TimeUtils.sleep(100);
        ITransport transport;
        try {
            playbackMgr.updateThumbPath(device);
            // A missing file transport ends the task before any package is requested.
            transport = device.getTransportLayer(Device.FILE_TP);
        } catch (TransportUnInitiallizedException e) {
            VLog.e("PlaybackMgr", e);
            return;
        }
        PlaybackMgrThumbTarDownloadListener listener = new PlaybackMgrThumbTarDownloadListener(this);
        // The next package is chosen by the current play time each round, so it follows the
        // playback position.
        currentFileName = playbackMgr.getNoDownThumbPackeNameByPlayTime(device, playbackMgr.getCurrentPlayTime(), getSkipSet());
        while (currentFileName != null && !playbackMgr.isStopDown) {
            if (!device.isConnected) {
                // Returning here skips the reset of isThumbDowning at the end of the method.
                return;
            }
            // The tar is saved into the same folder it is later unpacked into.
            File localFile = new File(playbackMgr.PLAYBACK_THUMB_FOLDER + currentFileName);
            transport.download(currentFileName, localFile, listener, device.isUnLimitBrandWidth());
            // The next name is looked up before flushing so the flush can tell whether this is the
            // last round.
            String str = playbackMgr.getNoDownThumbPackeNameByPlayTime(device, playbackMgr.getCurrentPlayTime(), getSkipSet());
            // Flush in batches of ten; a shorter batch is flushed when no next package remains,
            // stopping was requested, or the thumb list is still empty and two are ready.
            if (downloadedNames.size() >= 10) {
                playbackMgr.addThumbFolderList(downloadedNames);
                downloadedNames.clear();
            } else if (!(str != null && !playbackMgr.isStopDown)
                    || (playbackMgr.thumbList.size() == 0 && downloadedNames.size() >= 2)) {
                playbackMgr.addThumbFolderList(downloadedNames);
                downloadedNames.clear();
            }
            // Moves on only after the flush, so failures during the download stay charged to the
            // package just tried.
            currentFileName = str;
        }
        // Reached only when the loop ends normally, not on disconnect or transport failure.
        playbackMgr.isThumbDowning = false;
    }
}
