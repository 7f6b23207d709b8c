/*
 * Receives progress callbacks for one thumbnail image download and writes the outcome back into
 * the owning task. A success adds the image's name to the task's downloadedNames. Every failure,
 * including a file under 100 bytes or a missing folder, raises the fail count of the task's
 * currentFileName. Stopping is signalled through the manager's isStopDown flag.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

/**
 * Download listener for single thumbnail images, one per playback file.
 */
class PlaybackMgrOneThumbDownloadListener implements DownloadProgressListener {
    /**
     * Owning task; the callbacks read and change its currentFileName, failCounts and
     * downloadedNames.
     */
    final PlaybackMgrOneThumbDownloadTask outer;

    PlaybackMgrOneThumbDownloadListener(PlaybackMgrOneThumbDownloadTask task) {
        outer = task;
    }

    @Override
    public boolean isInterrupt() {
        return outer.playbackMgr.isStopDown;
    }

    @Override
    public void onStart(long totolSize) {
    }

    @Override
    public void onDownloadSize(long size) {
    }

    @Override
    public void onDownError(TransportException e) {
        // Each failure adds one to the count for the current file; the failCounts map is passed to
        // the file lookup.
        if (outer.failCounts.containsKey(outer.currentFileName)) {
            // Example: a name with no entry gets 1, and an entry of 1 becomes 2.
            outer.failCounts.put(outer.currentFileName, outer.failCounts.get(outer.currentFileName) + 1);
        } else {
            outer.failCounts.put(outer.currentFileName, 1);
        }
        // Pauses 333 ms on each failure before returning to the caller.
        TimeUtils.sleep(333);
    }

    @Override
    public void onFinish(String fullName) {
        // Only the size is checked here; there is no tar to unpack.
        boolean valid = new File(fullName).length() >= 100L;
        VLog.v("PlaybackMgr", "is Valid = " + valid + ", file name = " + fullName);
        if (!valid) {
            // Reports the bad file to the manager while it still exists, since it is deleted on
            // the next line.
            outer.playbackMgr.getContentErrorTar(fullName);
            FileUtils.deleteFile(fullName);
            // Passes null as the exception, so the short file counts as one failure of the current
            // name.
            onDownError(null);
            VLog.i("PlaybackMgr", fullName + "  error, please check.");
            return;
        }
        // Unlike the tar listener, no "_A" suffix is removed from the name.
        String packNameNoEx = FileUtils.getUrlFileName(fullName);
        File packFolder = new File(
                outer.playbackMgr.PLAYBACK_THUMB_FOLDER + packNameNoEx);
        // The file only counts as downloaded if a directory with its name exists under the thumb
        // folder.
        if (!packFolder.exists() || !packFolder.isDirectory()) {
            onDownError(null);
        } else {
            outer.downloadedNames.add(packNameNoEx);
            VLog.v("PlaybackMgr", "thumb  download name = "
                    + packNameNoEx + outer.downloadedNames.size() + " filePath = " + fullName);
        }
    }

    @Override
    public void onStopped(String fullName) {
    }
}
