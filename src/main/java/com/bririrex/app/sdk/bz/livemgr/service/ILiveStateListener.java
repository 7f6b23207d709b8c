/*
 * Declares callbacks for live video start and end, recording-list updates and decoded frames. The
 * int constants are event types for playbackListUpdate. PLAYBACK_STATUS turns status and time
 * strings into an enum constant that also carries a device and a play time.
 */
package com.bririrex.app.sdk.bz.livemgr.service;

import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

/**
 * 视频直播状态相关监听器
 */

public interface ILiveStateListener {
    /**
     * 录像文件列表的更新
     */
    int PLAYBACK_LIST_CHANGED = 0;
    /**
     * 当前播放的文件已切换
     */
    int PLAYBACK_FILE_CHANGED = 1;
    /**
     * 回放状态{0：直播,1:回放}
     */
    int PLAYBACK_STATUS_CHANGED = 2;
    /**
     * 回放时的时间改变
     */
    int PLAYBACK_TIME_CHANGED = 3;
    /**
     * 回放状态
     */
    enum PLAYBACK_STATUS{
        /**直播*/
        live,
        /**回放*/
        playback,
        /**未知*/
        unknown;

        /**
         * Enum constants are single shared instances, so dev and playtime belong to the constant
         * itself. Each getPlaybackStatus call overwrites the values seen by every other holder.
         */
        public Device dev;
        public long playtime = 0;

        public static PLAYBACK_STATUS getPlaybackStatus(String playbackStatus,String playtime){
            PLAYBACK_STATUS retStatus = PLAYBACK_STATUS.unknown;

            try{
                // valueOf is case-sensitive and throws on a null or unknown name, which yields
                // unknown. If the name is "playback" but playtime fails to parse, playback is
                // still returned, keeping its previous playtime.
                retStatus = PLAYBACK_STATUS.valueOf(playbackStatus);
                if(retStatus == PLAYBACK_STATUS.playback){
                    retStatus.playtime = Long.parseLong(playtime);
                }
            }catch(Exception e){

            }

            return  retStatus;
        }
        public static PLAYBACK_STATUS getPlaybackStatus(String playbackStatus,String playtime, Device dev){
            PLAYBACK_STATUS retStatus = getPlaybackStatus(playbackStatus,playtime);
            // dev is assigned even when the result is unknown.
            retStatus.dev = dev;

            return retStatus;
        }
    }

    /**
     * 直播开始了
     */
    void liveVideoStarted(int channelNo, int retCode);

    /**
     * 直播结束
     */
    void liveVideoEnd(int channelNo, int retCode);

    /**
     * 有录像文件列表的更新
     */
    void playbackListUpdate(int eventType, Object dataAttach);

    /**
     * 接收到帧数据
     */
    void recFrameData(int channelNo, CacheBitmap frame);
}
