/*
 * Switches a device's stream between live view and recorded playback, and seeks within the
 * recordings. curPlaybackFileUrl is the shared state: empty means live, otherwise it holds the URL
 * being played back. getPlaybackFileUrlBySeek maps a timestamp to a recording and offset.
 * toPlayback uses that result, toLive returns to the RTSP stream, and playbackNextFile advances to
 * the following file. Each change reports its URL and offset to the callback set by
 * playBackAction.
 */
package com.bririrex.app.ui.player;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.DevFileInfo;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.PlayerSpecialOprateInterface;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.player.VPlayerFile;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;

public class PlaybackSwitcher {
    private static final String TAG = "PlaySwitcherProxy";

    /**
     * url holds the file name found by the search, but results sent to playCallBack carry the full
     * playback URL.
     */
    public static class SearchPlayPoint {
        public String url;
        public long offset; // ms
        
        @Override
        public String toString() {
            return "url:" + url + ",offset:" + offset;
        }
    }
    
    private AbsMediaPlayerLib mpLib;
    private Device mdev;
    private VCallBack playCallBack;
    private String curPlaybackFileUrl = "";

    public PlaybackSwitcher(AbsMediaPlayerLib mpLib, Device mdev) {
        this.mpLib = mpLib;
        this.mdev = mdev;
    }
    
    public String getCurPlaybackFileUrl() {
        return curPlaybackFileUrl;
    }
    
    public void playEnd(){
        //播放结束做的一些操作，预留
    }
        
    /**
     * After this, the next toPlayback sends the switch command again and toLive returns true at
     * once.
     */
    public void cleanLiveFlag() {
        curPlaybackFileUrl = "";
    }

    /**
     * 根据时间戳返回文件名和文件内偏移
     * @param sTime 时间戳
     */
    public SearchPlayPoint getPlaybackFileUrlBySeek(long sTime) {
        SearchPlayPoint spoint = null;
        List<DevFileInfo> videoFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(
                mdev.getCurOprDev());
        // 查找时间点在video的索引
        int index = -1;
        // 二分查找最后检查过的索引
        int lastIndex = -1;
        // Binary search over the device's files, which assumes they are sorted by time; an empty
        // list skips the loop and returns null.
        int startIndex = 0;
        int len = videoFiles.size();
        int endIndex = len - 1;
        while (startIndex <= endIndex) {
            index = (startIndex + endIndex) / 2;
            lastIndex = index;
            if (sTime < videoFiles.get(index).startTime) {
                endIndex = index - 1;
            } else if (sTime > videoFiles.get(index).endTime) {
                startIndex = index + 1;
            } else {
                break;
            }
            index = -1;
        }

        // 时间在列表中，但没有对应录像文件
        if (index == -1 && lastIndex != -1 && lastIndex <= endIndex) {
            // Reached only on a miss where the search last moved right. With files [0,100],
            // [200,300] and [400,500], 150 falls back to the first file, 600 to the last, and -10
            // returns null.
            VLog.i(TAG, "PlaybackFile seekTime is out of list");
            index = lastIndex;
        }

        if (-1 != index) {
            VPlayerFile targetFile = videoFiles.get(index);
            spoint = new SearchPlayPoint();
            spoint.url = targetFile.name;
            // The distance from the file start is scaled by compressRaito, then multiplied by
            // 1000; 12 past the start with ratio 1 gives 12000 ms.
            int shift = (int) Math
                    .ceil((sTime - targetFile.startTime) / targetFile.compressRaito);
            spoint.offset = shift * 1000;
           
        }
        return spoint;
    }

    public void playBackAction(VCallBack callBack) {
        playCallBack = callBack;
    }
    
    /**
     * 播放下一个文件
     */
    public DevFileInfo playbackNextFile(String curFileName) {
        DevFileInfo nextFile = null;
        List<DevFileInfo> videoFiles = AppLib.getInstance().liveMgr.getDevVideoFiles(
                mdev.getCurOprDev());
        int nextIndex = -1;
        // Matching is case-insensitive. If the current file is last or not found, null is returned
        // and the player is untouched.
        for (int i = 0; i < videoFiles.size(); i ++) {
            // 先找出当前播放的文件先在列表中的位置
            if (videoFiles.get(i).name.equalsIgnoreCase(curFileName)) {
                if ((i + 1) < videoFiles.size()) {
                    // i + 1 为下个要播放的文件
                    nextIndex = i + 1;
                    break;
                }
            }
        }
        
        if (nextIndex != -1) {
            nextFile = videoFiles.get(nextIndex);
            // The next file loads from its start, so the callback reports offset 0; a player
            // failure returns null even though a file was found.
            try {
                String fileUrl = mdev.getCurOprDev()
                        .getPlayBackFileUrl(nextFile.name);
                mpLib.setMediaPath(fileUrl,
                        1, false);
                curPlaybackFileUrl = fileUrl;
                if (playCallBack != null) {
                    SearchPlayPoint result = new SearchPlayPoint();
                    result.url = curPlaybackFileUrl;
                    result.offset = 0;
                    playCallBack.callBack(result);
                }
            } catch (UnsupportPlayerException e) {
                VLog.e(TAG, e);
                return null;
            }
        }
        
        return nextFile;
    }
    
    public boolean toLive(String rtspUrl) {
        // Already live, so no switch command is sent.
        if(StringUtils.isEmpty(curPlaybackFileUrl)){
            return true;
        }

        // Command 1 asks the device to go live; only on success is the player pointed at the RTSP
        // URL in mode 0 and the state reset to live.
        boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(mdev.getCurOprDev(),
                1, "");
        if (ret) {
            // 播放直播流
            mpLib.stop();
            try {
                mpLib.setAvDataPort(mdev.getCurOprDev().avDataPort);
                mpLib.setMediaPath(rtspUrl, 0);
                curPlaybackFileUrl = "";
                return true;
            } catch (UnsupportPlayerException e) {
                VLog.e(TAG, e);
                return false;
            }
        }
        return false;
    }

    /**
     * 切换到回放或在回放中跳转
     * @param seekTime 时间点信息
     */
    public SearchPlayPoint toPlayback(int seekBy, long seekTime) {
        SearchPlayPoint spoint = getPlaybackFileUrlBySeek(seekTime);

        // This path requires a search result and gives the player the connected device's file list
        // and IP before playing.
        if (mpLib instanceof PlayerSpecialOprateInterface) {
            if (spoint == null) {
                VLog.v(TAG, "get playback point failed.");
                return null;
            }
            try {
                // 重新设置播放器中设备需要回放的文件列表
                ((PlayerSpecialOprateInterface)mpLib).setDevVideoFiles(AppLib.getInstance().liveMgr.getDevVideoFiles(
                        AppLib.getInstance().devMgr.getCurConnectDev().getCurOprDev()));
                // 设置播放器当前设备信息
                ((PlayerSpecialOprateInterface)mpLib).setCurDevIp(
                        AppLib.getInstance().devMgr.getCurConnectDev().getCurOprDev().ipAddrStr);

                String fileUrl = mdev.getCurOprDev()
                        .getPlayBackFileUrl(spoint.url);
                VLog.v(TAG, "spoint:" + spoint.toString() + " fileUrl:" + fileUrl);
                // From live, the device is first told to switch with command 2 and the seek time,
                // and the file loads only if that succeeds. Already in playback, the same file is
                // only seeked and a different one is loaded and then seeked.
                if (StringUtils.isEmpty(curPlaybackFileUrl)) {
                    // 由直播模式切换到回放模式
                    boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(mdev.getCurOprDev(),
                            2, String.valueOf(seekTime));
                    if (ret) {
                        mpLib.setAvDataPort(mdev.getCurOprDev().avDataPort);
                        //设置视频流
                        mpLib.setMediaPath(fileUrl, 1);
                        mpLib.seekTo(spoint.offset);
                    } else {
                        return null;
                    }
                } else {
                    if (fileUrl.equalsIgnoreCase(curPlaybackFileUrl)) {
                        mpLib.seekTo(spoint.offset);
                    } else {
                        mpLib.setMediaPath(fileUrl, 1);
                        mpLib.seekTo(spoint.offset);
                    }
                }
                curPlaybackFileUrl = fileUrl;
                if (playCallBack != null) {
                    SearchPlayPoint result = new SearchPlayPoint();
                    result.url = curPlaybackFileUrl;
                    result.offset = spoint.offset;
                    playCallBack.callBack(result);
                }
                return spoint;
            } catch (Exception e) {
                // Any exception here returns null.
                VLog.e(TAG, e);
                return null;
            }
        } else {
            // 发送切换命令后播放设备的rtsp流
            boolean ret = AppLib.getInstance().liveMgr.playbaclLiveSwitch(mdev.getCurOprDev(),
                    2, String.valueOf(seekTime));
            // After a successful switch, the device's RTSP URL is stored as current, so a later
            // toLive switches back. The returned point may be null, since the search result is not
            // checked here.
            if (ret) {
                mpLib.stop();
                try {
                    mpLib.setMediaPath(mdev.getCurOprDev().getRtspUrl(),
                            1);
                    curPlaybackFileUrl = mdev.getCurOprDev().getRtspUrl();
                    return spoint;
                } catch (UnsupportPlayerException e) {
                    VLog.e(TAG, e);
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
