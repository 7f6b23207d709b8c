/*
 * Receives callbacks for one thumbnail tar package at a time and reports the result into the
 * owning task. A finished tar is accepted only if it is at least 100 bytes, unpacks into the thumb
 * folder, and leaves a folder named after the package without "_A". In that case the folder name
 * goes into downloadedNames. Any other outcome counts as a failure of the task's currentFileName,
 * which the task's skip set reads.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.File;

/**
 * 进入回放后 多文件进行缩略图下载时，下载监听。
 */
class PlaybackMgrThumbTarDownloadListener implements DownloadProgressListener {
    /**
     * Holds the owning task so callbacks can update its fail counts and downloaded names.
     */
    final PlaybackMgrThumbTarDownloadTask outer;

    PlaybackMgrThumbTarDownloadListener(PlaybackMgrThumbTarDownloadTask task) {
        outer = task;
    }

    @Override
    public boolean isInterrupt() {
        // Downloads stop as soon as the manager's stop flag is set.
        return outer.playbackMgr.isStopDown;
    }

    @Override
    public void onStart(long totolSize) {
        VLog.v("PlaybackMgr", "onStart");
    }

    @Override
    public void onDownloadSize(long size) {
        VLog.v("PlaybackMgr", "onDownloadSize");
    }

    @Override
    public void onDownError(TransportException e) {
        // onFinish calls this with null, so the logged message part can be null.
        VLog.v("PlaybackMgr", "onDownError" + (e != null ? e.getMessage() : null));
        // Each failure of the current package adds one to its count; at three the task skips it.
        if (outer.failCounts.containsKey(outer.currentFileName)) {
            // Example: an absent name gets 1, then 2, then 3, at which point getSkipSet includes
            // it.
            outer.failCounts.put(outer.currentFileName, outer.failCounts.get(outer.currentFileName) + 1);
        } else {
            outer.failCounts.put(outer.currentFileName, 1);
        }
        // Short pause so a failing package is not retried in a tight loop.
        TimeUtils.sleep(333);
    }

    @Override
    public void onFinish(String fullName) {
        VLog.v("PlaybackMgr", "onFinish");
        // A file under 100 bytes is treated as bad without trying to untar it; the untar only runs
        // when the size check passes.
        boolean valid = new File(fullName).length() >= 100L && CommonUtil.unTar(fullName,
                outer.playbackMgr.PLAYBACK_THUMB_FOLDER, true);
        if (!valid) {
            // Reports the bad tar to the manager while the file still exists, since it is deleted
            // next.
            outer.playbackMgr.getContentErrorTar(fullName);
            FileUtils.deleteFile(fullName);
            // A bad tar counts as a failure of the current package, the same as a transport error.
            onDownError(null);
            VLog.i("PlaybackMgr", fullName + " untar error, please check.");
            return;
        }

        // The folder name is the package name with "_A" removed, so "x_A" is expected to unpack
        // into folder "x".
        String packNameNoEx = FileUtils
                .getUrlFileName(fullName).replace("_A", "");
        File packFolder = new File(outer.playbackMgr.PLAYBACK_THUMB_FOLDER
                + packNameNoEx);
        // A tar that unpacks without producing the expected folder still counts as a failure.
        if (!packFolder.exists() || !packFolder.isDirectory()) {
            onDownError(null);
        } else {
            // The name waits here until the task's loop flushes it to the manager.
            outer.downloadedNames.add(packNameNoEx);
        }
        // Runs after both branches, so it also logs after a missing-folder failure.
        VLog.v("PlaybackMgr", "thumb tar download  untar ok:"
                + fullName + "===" + outer.downloadedNames.size());
    }

    @Override
    public void onStopped(String fullName) {
    }
}
