/*
 * Chooses the H.264 decoder used for live playback: a MediaCodec-based one, kept as a single
 * shared instance, when the caller asks for hardware decoding and both the platform and
 * VPlayerConfig allow it, otherwise a new software decoder. Each hardware check also broadcasts
 * whether the platform offers MediaCodec.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.AbsH264Decoder;
import com.bririrex.app.sdk.utils.decoder.H264Decoder;
import com.bririrex.app.sdk.utils.decoder.MdCodecH264;

public class MediaDecoderFactory {

    private static String TAG = "MediaDecoderFactory";

    /**
     * Holds whichever decoder getLiveDecoder returned most recently.
     */
    public static AbsH264Decoder decoder;
    public static MdCodecH264 mdCoder;
    public static final int LIVE_SOFT_DECODER = 1;
    public static final int LIVE_HW_DECODER= 2;

    public static String CODE_SUPORT_STATUS_ACTION = "mdcode_suport_status";
    public static String CODE_IS_SUPORT = "mdcode_is_suport";
    private static boolean isSupportMediaCodec(Context context) {
        boolean isSuport = false;
        try {
            // Support is judged only by whether the MediaCodec class can be loaded.
            Class.forName("android.media.MediaCodec");
            isSuport = true;
        } catch (ClassNotFoundException e) {
            VLog.v(TAG, "isSupportMediaCodec:ClassNotFoundException");
        }
        // The broadcast reports platform availability alone, before the configuration check is
        // applied.
        Intent intent = new Intent(CODE_SUPORT_STATUS_ACTION);
        intent.putExtra(CODE_IS_SUPORT, isSuport);
        context.sendBroadcast(intent);
        boolean finalResult = false;
        if (isSuport) {
            //系统支持时，仍需配置允许硬解
            finalResult = VPlayerConfig.isSupportMdCodec == 1;
        } else {
            finalResult = false;
        }
        VLog.v(TAG, "isSupportMediaCodec="+finalResult);
        return finalResult;
    }

    /**
     * 根据当前系统获取是否兼容mediacodec，获取原生解码器或者自研解码器
     *
     */
    public synchronized static AbsH264Decoder getLiveDecoder(Context context, boolean isSupportMd) {
        // When isSupportMd is false, short-circuiting skips the check, so no broadcast is sent.
        if (isSupportMd && isSupportMediaCodec(context)) {
            if (mdCoder == null) {
                mdCoder = new MdCodecH264();
            }
            decoder = mdCoder;
            return decoder;
        } else {
            // The warning appears only in development mode, and only when hardware decoding was
            // requested and refused.
            if (VPlayerConfig.IS_DEV_MOD && isSupportMd) {
                try {
                   Toast toast = Toast.makeText(context, "此机器不支持预览硬解，需定位！！！", Toast.LENGTH_LONG);
                    toast.show();
                }catch (Exception e){

                }
            }
            // A new software decoder is created on every call, unlike mdCoder, which is reused.
            decoder = new com.bririrex.app.sdk.utils.decoder.H264Decoder();
            return decoder;
        }
    }

}
