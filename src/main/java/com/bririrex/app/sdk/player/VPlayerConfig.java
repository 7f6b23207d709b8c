/*
 * Process-wide player settings, all held in static fields. It keeps the scratch and cache
 * directories, tri-state capability flags, log switches and a lazily created shared instance that
 * carries a UI Handler. The setters for the temp path, the cache path and the VideoLib log switch
 * also copy the new value into VideoLib, VDownConfig or VideoResampler, so the player and those
 * components stay in step.
 */
package com.bririrex.app.sdk.player;

import android.os.Environment;
import android.os.Handler;

import com.bririrex.app.sdk.transport.utils.VDownConfig;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;

public class VPlayerConfig{
    public static boolean isForceDropProfff3;
    /**
     * Default scratch directory under external storage; updateTemPath replaces it, but
     * tempCachePath keeps the old prefix unless setTempCachePath is also called.
     */
    private static String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/data/com.bririrex.vcameraclient/tmp/";
    private static String tempCachePath = tempPath + "cache/";
    public static final int PLAY_SUPPORT = 1;
    public static final int PLAY_UNSUPPORT = 0;
    public static final int PLAY_UNKNOW = -1;
    /**
     * The capability flags start at PLAY_UNKNOW (-1) and hold PLAY_SUPPORT (1) or PLAY_UNSUPPORT
     * (0) once something decides support.
     */
    public static int isSupportNativePlay = PLAY_UNKNOW;
    public static int isSupportMdCodec = PLAY_UNKNOW;
    public static int isSupportIJKPlay = PLAY_UNKNOW;
    public static boolean isSupportRtspCodec;
    public static final int NATIVE_PLAY_UNKNOW = -1;
    public static final int NATIVE_PLAY_SUPPORT = 1;
    public static final int NATIVE_PLAY_UNSUPPORT = 0;

    public static final int MDCODEC_PLAY_UNKNOW = -1;
    public static final int MDCODEC_PLAY_SUPPORT = 1;
    public static final int MDCODEC_PLAY_UNSUPPORT = 0;
    public static boolean isPlaybackSoftDecode;

    public static boolean isSavePriviewH264;
    public static boolean isUseUdpReceicePreviewData;
    //全局handler
    public Handler globalUiHanlder = null;

    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static VPlayerConfig getInstance(){
        if (instance == null){
            synchronized (VThreadPool.class) {
                if (instance == null) {
                    instance = new VPlayerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Changes only tempPath; the new directory is also pushed to VideoLib so both sides use the
     * same scratch location.
     */
    public static void updateTemPath(String path) {
        tempPath = path;

        // 同步到VideoLib中
        VideoLib.updateTemPath(path);

    }

    public static String getTemPath() {
        return tempPath;
    }

    public static String getTempCachePath() {
        return tempCachePath;
    }
    
    /**
     * The parameter sets the cache directory, not tempPath, and the value is mirrored into
     * VDownConfig for the download layer.
     */
    public static void setTempCachePath(String tempPath) {
    	tempCachePath = tempPath;
    	VDownConfig.setTempCachePath(tempPath);
    }

    public static VPlayerConfig instance = null;



    public static boolean IS_SHOW_DECODER_LOG = false;
    public static boolean IS_DEV_MOD = false;

    public static boolean IS_SHOW_IJK_LOG = false;

    public static boolean IS_SHOW_VLC_LOG = false;

    // 是否打印libVideoLib库的log
    private static boolean showVideoLibLog = true;
    public static boolean isShowDropFrameNum;

    /**
     * One switch drives three flags: the stored copy, VideoLib.isShowLog and
     * VideoResampler.VERBOSE. isVideoLibShowLog reports only the stored copy, so direct writes to
     * the other two are not reflected.
     */
    public static void setVideoLibShowLog(boolean b) {
        showVideoLibLog = b;
        VideoLib.isShowLog = b;
        VideoResampler.VERBOSE = b;
    }

    public static boolean isVideoLibShowLog() {
        return showVideoLibLog;
    }
}
