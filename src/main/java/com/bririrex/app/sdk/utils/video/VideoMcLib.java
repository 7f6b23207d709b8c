/*
 * Turns video files into re-encoded, muted, audio-replaced or overlaid copies, and pulls still
 * frames from videos. Each public transcode call picks an audio mode number and an isRecLoop flag,
 * then goes to zipVideoInner or zipVideoInnerAndOverlay. Those methods read the source's width,
 * height, bit rate, frame rate and duration, fill in defaults for unknown values, cap them,
 * configure a fresh resampler, and start it. The active resampler is kept in a field so that
 * stop(), stopAsync() and setAddOverlayBitmap can reach it. Concatenation, splitting, deletion and
 * audio mixing are handed to the VideoLib singleton.
 */
package com.bririrex.app.sdk.utils.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.mc.MediaHelper;
import com.bririrex.app.sdk.utils.video.mc.SamplerClip;
import com.bririrex.app.sdk.utils.video.mc.VideoOptOverlay;
import com.bririrex.app.sdk.utils.video.mc.VideoResampler;
import com.bririrex.app.sdk.utils.video.mc.VideoResamplerWithOverlay;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoMcLib {
    private static String TAG = "VideoMcLib";
    /**
     * Holds the plain resampler for the current zipVideoInner or transcodingVideoInner call; those
     * methods set it back to null in their finally block once the job ends.
     */
    private VideoResampler videoResampler;
    /**
     * Holds the overlay resampler created by zipVideoInnerAndOverlay; it is not cleared after
     * start(), so setAddOverlayBitmap and stop() can still reach it later.
     */
    private VideoResamplerWithOverlay videoResamplerWithOverlay;
    private VideoOptOverlay videoOptOverlay;
    private static VideoMcLib sInstance;
    /**
     * Key-frame interval in seconds, set through setOutputIFrameInterval; only the overlay path
     * passes it to its resampler, while the plain paths pass a literal 1 and just log this field.
     */
    private int outputIFrameInterval = 1;

    /**
     * Writes one JPEG frame and returns 0 on success, -3 when no frame could be decoded, and -6 on
     * any exception; reqtime is passed to getFrameAtTime, so it is in microseconds.
     */
    public static int getImgFromVideo(String avPath, String imgPath,long reqtime) {
        VLog.v(TAG,"getImgFromVideo--> inputFile "+avPath);
        Uri sourcUri = Uri.parse("file://"+avPath);
        Bitmap bmp = null;
        BufferedOutputStream topImgOutputStream = null;
        MediaMetadataRetriever retriever = null;
        long start = System.currentTimeMillis();
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(sourcUri.getPath());
            // The duration from MediaHelper is scaled by 1000 to match reqtime's microseconds; a
            // 5000 ms video gives 5,000,000, so a request for 7,000,000 is clamped to the last
            // instant.
            long videoTime = (long) MediaHelper.GetDuration(sourcUri) * 1000;
            if(reqtime>videoTime) {
                reqtime = videoTime;
            }
            bmp = retriever.getFrameAtTime(reqtime);
            if(bmp!=null&&!bmp.isRecycled()) {
                File topImgFile = new File(imgPath);
                topImgOutputStream = new BufferedOutputStream(new FileOutputStream(topImgFile));
                // Quality 100 is the highest JPEG quality, so the thumbnail is compressed as
                // little as possible.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, topImgOutputStream);
                topImgOutputStream.flush();
                VLog.v(TAG, "GetThumbnailFromVideo ok<---end:cost:" + (System.currentTimeMillis() - start));
                return 0;
            }else {
                VLog.v(TAG, "GetThumbnailFromVideo faild<---end:cost:" + (System.currentTimeMillis() - start));
                return -3;
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
            return -6;
        } finally {
            // The cleanup runs on every return path: the bitmap is recycled only after compress
            // has written it, the stream is closed, and the retriever is released inside its own
            // try so that a failure there does not replace the result code.
            if(bmp!=null) {
                bmp.recycle();
            }
            IoUtils.closeSilently(topImgOutputStream);
            if(retriever!=null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }
    }

    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static VideoMcLib getInstance(){
        if(sInstance==null) {
            synchronized (VideoMcLib.class) {
                if(sInstance==null) {
                    sInstance = new VideoMcLib();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据分辨率获取推荐的最大编码率
     */
    private static int getMaxBitRate(int width, int heigth, boolean isRecLoop) {
        // The thresholds compare the longer and shorter sides, so portrait and landscape get the
        // same cap; for 1080x1920, max=1920 and min=1080, which gives 8*1024*1024 with isRecLoop
        // and 6*1024*1024 without it, and anything below 1280x720 always gets 4*1024*1024.
        int tempBitRate;
        if (Math.max(width,heigth) >= 3840 && Math.min(width,heigth) >= 2160) {
            tempBitRate = isRecLoop ? 5*1024*1024*3 : 10 * 1024 * 1024;
        } else if(Math.max(width,heigth) >= 2560 && Math.min(width,heigth) >= 1600) {
            tempBitRate = isRecLoop ? 10*1024*1024 : 8 * 1024 * 1024;
        } else if (Math.max(width,heigth) >= 2560 && Math.min(width,heigth) >= 1440) {
            tempBitRate = isRecLoop ? 10*1024*1024 : 8 * 1024 * 1024;
        } else if(Math.max(width, heigth) >=1920&&Math.min(width,heigth)>=1080){
            tempBitRate = isRecLoop ? 8*1024*1024 : 6*1024*1024;
        }else if(Math.max(width,heigth) >=1280&&Math.min(width,heigth)>=720){
            tempBitRate = isRecLoop ? 6*1024*1024 : 4*1024*1024;
        } else {
            tempBitRate = 4*1024*1024;
        }
        return tempBitRate;
    }

    /**
     * Runs the plain transcode and returns 0 on success, -1 for an empty input path, -5 if the
     * resampler reports it was stopped when start() threw, and -2 for any other failure or an
     * output that is missing or too small.
     */
    private int zipVideoInner(final String inputVideoFile, final String outPutFile, String inputAudioFile, int audioType, boolean isRecLoop,VideoResampler.VideoResamplerListener listener) {
        File dstFile = new File(outPutFile);
        // The old output is deleted before anything else, so the existence check after the run
        // reflects only this run; this happens even when the input path then turns out to be
        // empty.
        if (dstFile.exists()) {
            dstFile.delete();
        }
        if (inputVideoFile == null || inputVideoFile.isEmpty()) {
            return -1;
        }
        Uri inVideoUri = Uri.parse("file://" + inputVideoFile);
        Uri audioUri = null;
        if (inputAudioFile != null && !inputAudioFile.isEmpty()) {
            audioUri = Uri.parse("file://" + inputAudioFile);
        }
        // Any job still held in the field is stopped before the field is replaced, because the
        // field is the only handle stop() has.
        if (videoResampler != null) {
            videoResampler.stop();
        }
        videoResampler = new VideoResampler();
        videoResampler.addSamplerClip(new SamplerClip(inVideoUri, audioUri), listener);
        videoResampler.setOutput(Uri.parse("file://" + outPutFile));
        int tempWidth = MediaHelper.GetWidth(inVideoUri);
        int tempHeight = MediaHelper.GetHeight(inVideoUri);
        int tempBitRate = MediaHelper.GetBitRate(inVideoUri);
        int tempFramRate = MediaHelper.GetFrameRate(inVideoUri);
        int tempDuration = MediaHelper.GetDuration(inVideoUri);

        VLog.v(TAG, "orgin info{Width=" + tempWidth + ",Height=" + tempHeight + ",tempBitRate=" + tempBitRate + ",tempFramRate=" + tempFramRate +",tempDuration=" + tempDuration+ "}");
        // Metadata values of zero or below are replaced with defaults: 1920x1080, 6*1024*1024 bit
        // rate, 25 fps, and VideoResampler.DEFAULT_DUTION for the duration.
        tempWidth = tempWidth > 0 ? tempWidth : 1920;
        tempHeight = tempHeight > 0 ? tempHeight : 1080;
        tempBitRate = tempBitRate > 0 ? tempBitRate : 6 * 1024 * 1024;
        tempFramRate = tempFramRate > 0 ? tempFramRate : 25;
        tempDuration = tempDuration > 0 ? tempDuration : VideoResampler.DEFAULT_DUTION;
        /** 先使用源文件的编码率，当超过目的最大编码率时，限制编码率 **/
        tempBitRate = Math.min(tempBitRate, getMaxBitRate(tempWidth, tempHeight, isRecLoop));
        // Without isRecLoop, each side is clamped on its own and the frame rate is capped at 25; a
        // 3840x2160 source becomes 2560x1440, and a 1920x1080 source at 30 fps keeps its size but
        // drops to 25 fps.
        if (!isRecLoop) {
            if (tempHeight >= 2160){
                tempWidth = Math.min(tempWidth, 2560);
                tempHeight = Math.min(tempHeight, 1440);
                tempFramRate = Math.min(tempFramRate, 25);
            } else {
                tempWidth = Math.min(tempWidth, 1920);
                tempHeight = Math.min(tempHeight, 1080);
                tempFramRate = Math.min(tempFramRate, 25);
            }
        }

        VLog.v(TAG, "target info{Width=" + tempWidth + ",Height=" + tempHeight + ",tempBitRate=" + tempBitRate + ",tempFramRate=" + tempFramRate + ",audioType=" + audioType +", outputIFrameInterval = "+ outputIFrameInterval + "}");
        videoResampler.setOutputResolution(tempWidth, tempHeight);
        videoResampler.setOutputBitRate(tempBitRate);
        videoResampler.setOutputFrameRate(tempFramRate);
        videoResampler.setOutputIFrameInterval(1);
        videoResampler.setAudioOprType(audioType);
        // The output file is checked only after start() returns and the finally block has stopped
        // and released the resampler.
        try {
            videoResampler.start();
        } catch (Throwable e) {
            VLog.e(TAG, e);
            // The -5 result lets callers tell a cancelled run, such as one ended through stop(),
            // apart from an ordinary encoding failure (-2).
            if(videoResampler.isStoped()){
                VLog.i(TAG,"return ERR_JNI_STOP_CONVERT when excetion!");
                return -5;
            }
            return -2;
        } finally {
            // This cleanup runs whether start() succeeded or threw; the field is set to null
            // afterwards, so a later stop() has no effect on this finished job.
            if (videoResampler != null) {
                videoResampler.stop();
                try {
                    videoResampler.releaseOutputResources();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                videoResampler = null;
            }
        }
        try {
            File fl = new File(outPutFile);
            if (!fl.exists()) {
                return -2;
            }
            long timeMs =tempDuration;
            // Computes the output's average bits per second as bytes*8*1000/durationMs; for
            // example, 1,000,000 bytes over 10,000 ms gives 800,000. Any result below MINI_RATE is
            // deleted and treated as no output. An exception during this check is caught and
            // ignored, so the method returns 0.
            if (fl.length() * 8 * 1000 / timeMs < VideoResampler.MINI_RATE) {
                VLog.i(TAG, "return ERR_JNI_NO_OUTPUT when < MINI_RATE!");
                fl.delete();
                return -2;
            }
        } catch (Exception e) {

        }
        return 0;
    }


    /**
     * In audio mode 0 with isRecLoop false, the resolution, frame rate and bit rate are capped as
     * well.
     */
    public int zipVideo(final String inputVideoFile, final String outPutFile,boolean overLay,VideoResampler.VideoResamplerListener listener) {
        if (overLay){
            return zipVideoInnerAndOverlay(inputVideoFile, outPutFile, null, 0, false,listener);
        }else {
            return zipVideoInner(inputVideoFile, outPutFile, null, 0,false,listener);
        }
    }

    /**
     * Uses audio mode 1 with isRecLoop true, so the source resolution and frame rate are kept and
     * only the bit-rate cap applies.
     */
    public int muteVideo(String inputVideoFile, String outPutFile, boolean overLay,VideoResampler.VideoResamplerListener listener) {
        if (overLay){
            return zipVideoInnerAndOverlay(inputVideoFile, outPutFile, null, 1, true,listener);
        } else {
            return zipVideoInner(inputVideoFile, outPutFile, null, 1,true,listener);
        }
    }

    /**
     * Uses audio mode 1 like muteVideo, but with isRecLoop false, so the compression caps apply
     * too.
     */
    public int zipAndMuteVideo(String inputVideoFile, String outPutFile,boolean overLay,VideoResampler.VideoResamplerListener listener){
        if(overLay){
            return zipVideoInnerAndOverlay(inputVideoFile,outPutFile,null,1,false,listener);
        } else {
            return zipVideoInner(inputVideoFile, outPutFile, null, 1,false,listener);
        }
    }

    /**
     * Uses audio mode 3 with the given audio file as the second clip input and isRecLoop false;
     * length is logged by nothing and is not passed on.
     */
    public int zipAndReplaceAudio(String inputVideoFile, String inputAudioFile, String outPutFile, long length,boolean overLay,VideoResampler.VideoResamplerListener listener) {
        VLog.d(TAG,"inputVideoFile:" + inputVideoFile);
        VLog.d(TAG,"inputAudioFile:" + inputAudioFile);
        VLog.d(TAG,"outPutFile:" + outPutFile);
        VLog.d(TAG,"isAddOverlay:"+overLay);
        if (overLay){
            return zipVideoInnerAndOverlay(inputVideoFile,outPutFile,inputAudioFile,3,false,listener);
        }else {
            return zipVideoInner(inputVideoFile, outPutFile, inputAudioFile, 3,false,listener);
        }
    }

    /**
     * Uses the same audio mode 3 as zipAndReplaceAudio, but with isRecLoop true, so resolution and
     * frame rate are kept.
     */
    public int replaceAudio(String inputVideoFile, String inputAudioFile, String outPutFile, float srcAudioScale,boolean overLay,VideoResampler.VideoResamplerListener listener) {
        if (overLay){
            return zipVideoInnerAndOverlay(inputVideoFile, outPutFile, inputAudioFile, 3, true,listener);
        }else {
            return zipVideoInner(inputVideoFile, outPutFile, inputAudioFile, 3, true,listener);
        }
    }

    /**
     * Uses audio mode 2 with the given audio file and isRecLoop false.
     */
    public int zipAndMixAudio(String inputVideoFile, String inputAudioFile, String outPutFile, long length,boolean overlay,VideoResampler.VideoResamplerListener listener) {
        if (overlay){
            return zipVideoInnerAndOverlay(inputVideoFile, outPutFile, inputAudioFile, 2,false,listener);
        }else {
            return zipVideoInner(inputVideoFile, outPutFile, inputAudioFile, 2,false,listener);
        }
    }

    /**
     * Uses audio mode 0 with isRecLoop true, re-encoding at the source size and frame rate under
     * the isRecLoop bit-rate cap.
     */
    public int keepVideo(String inputVideoFile, String outPutFile, boolean overLay,VideoResampler.VideoResamplerListener listener) {
        if (overLay){
            return zipVideoInnerAndOverlay(inputVideoFile, outPutFile, null, 0, true,listener);
        }else {
            return zipVideoInner(inputVideoFile, outPutFile, null, 0, true,listener);
        }
    }


    /**
     * These four methods pass their arguments to the VideoLib singleton unchanged and return its
     * result code.
     */
    public int concatVideo(String srcVideoFile, String dstVideoFile, String outPutFile) {
        return VideoLib.getInstance().concatVideo(srcVideoFile, dstVideoFile, outPutFile);
    }

    public int splitVideo(int startMs, int endMs, String inputVideoFile, String dstVideoFile) {
        return VideoLib.getInstance().splitVideo(startMs, endMs, inputVideoFile, dstVideoFile);
    }

    public int delVideo(int startMs, int endMs, String inputVideoFile, String dstVideoFile) {
        return VideoLib.getInstance().delVideo(startMs, endMs, inputVideoFile, dstVideoFile);
    }


    public int mixAudio(String originVideo, String bgmfile, String vvNewFile, float bgmvolume) {
        return VideoLib.getInstance().mixAudio(originVideo, bgmfile, vvNewFile, bgmvolume);
    }

    /**
     * Follows the same flow and result codes as zipVideoInner, but with no audio file, no audio
     * mode, and no caps on resolution, frame rate or bit rate. It also forces the H.264 encoder.
     */
    public int transcodingVideoInner(final String inputVideoFile, final String outPutFile, VideoResampler.VideoResamplerListener listener) {
        File dstFile = new File(outPutFile);
        if (dstFile.exists()) {
            dstFile.delete();
        }
        if (inputVideoFile == null || inputVideoFile.isEmpty()) {
            return -1;
        }
        Uri inVideoUri = Uri.parse("file://" + inputVideoFile);
        if (videoResampler != null) {
            videoResampler.stop();
        }
        videoResampler = new VideoResampler();
        videoResampler.addSamplerClip(new SamplerClip(inVideoUri, null), listener);
        videoResampler.setOutput(Uri.parse("file://" + outPutFile));
        int tempWidth = MediaHelper.GetWidth(inVideoUri);
        int tempHeight = MediaHelper.GetHeight(inVideoUri);
        int tempBitRate = MediaHelper.GetBitRate(inVideoUri);
        int tempFramRate = MediaHelper.GetFrameRate(inVideoUri);
        int tempDuration = MediaHelper.GetDuration(inVideoUri);

        VLog.v(TAG, "orgin info{Width=" + tempWidth + ",Height=" + tempHeight + ",tempBitRate=" + tempBitRate + ",tempFramRate=" + tempFramRate +",tempDuration=" + tempDuration+ "}");
        tempWidth = tempWidth > 0 ? tempWidth : 1920;
        tempHeight = tempHeight > 0 ? tempHeight : 1080;
        // Only a missing bit rate is derived here, using the isRecLoop table; an unknown 1920x1080
        // source gets 8*1024*1024, while a known source bit rate is used unchanged even if it is
        // above that table.
        tempBitRate = tempBitRate > 0 ? tempBitRate : getMaxBitRate(tempWidth, tempHeight, true);
        tempFramRate = tempFramRate > 0 ? tempFramRate : 25;
        tempDuration = tempDuration > 0 ? tempDuration : VideoResampler.DEFAULT_DUTION;

        VLog.v(TAG, "target info{Width=" + tempWidth + ",Height=" + tempHeight + ",tempBitRate=" + tempBitRate + ",tempFramRate=" + tempFramRate +", outputIFrameInterval = "+ outputIFrameInterval + "}");
        videoResampler.setOutputResolution(tempWidth, tempHeight);
        videoResampler.setOutputBitRate(tempBitRate);
        videoResampler.setOutputFrameRate(tempFramRate);
        videoResampler.setOutputIFrameInterval(1);
        videoResampler.setForceEncoderH264(true);
        try {
            videoResampler.start();
        } catch (Throwable e) {
            VLog.e(TAG, e);
            if(videoResampler.isStoped()){
                VLog.i(TAG,"return ERR_JNI_STOP_CONVERT when excetion!");
                return -5;
            }
            return -2;
        } finally {
            if (videoResampler != null) {
                videoResampler.stop();
                try {
                    videoResampler.releaseOutputResources();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                videoResampler = null;
            }
        }
        try {
            File fl = new File(outPutFile);
            if (!fl.exists()) {
                return -2;
            }
            long timeMs =tempDuration;
            if (fl.length() * 8 * 1000 / timeMs < VideoResampler.MINI_RATE) {
                VLog.i(TAG, "return ERR_JNI_NO_OUTPUT when < MINI_RATE!");
                fl.delete();
                return -2;
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * 带水印和动态滤镜的压缩
     *
     * @param inputVideoFile 输入视频路径
     * @param outPutFile     输出视频路径
     * @param inputAudioFile 输入音频路径
     * @param audioType      音频编码模式
     */
    public int zipVideoInnerAndOverlay(final String inputVideoFile, final String outPutFile, String inputAudioFile, int audioType, boolean isRecLoop,VideoResampler.VideoResamplerListener listener) {
        File dstFile = new File(outPutFile);
        if (dstFile.exists()) {
            dstFile.delete();
        }
        if (inputVideoFile == null || inputVideoFile.isEmpty()) {
            return -1;
        }
        Uri inVideoUri = Uri.parse("file://" + inputVideoFile);
        Uri audioUri = null;
        if (inputAudioFile != null && !inputAudioFile.isEmpty()) {
            audioUri = Uri.parse("file://" + inputAudioFile);
        }
        // The previous overlay job is stopped before being replaced, since the field is the only
        // reference that stop() and setAddOverlayBitmap use.
        if (videoResamplerWithOverlay != null) {
            videoResamplerWithOverlay.stop();
        }
        videoResamplerWithOverlay = new VideoResamplerWithOverlay();
        videoResamplerWithOverlay.addSamplerClip(new SamplerClip(inVideoUri, audioUri), listener);
        videoResamplerWithOverlay.setOutput(Uri.parse("file://" + outPutFile));
        int tempWidth = MediaHelper.GetWidth(inVideoUri);
        int tempHeight = MediaHelper.GetHeight(inVideoUri);
        int tempBitRate = MediaHelper.GetBitRate(inVideoUri);
        int tempFramRate = MediaHelper.GetFrameRate(inVideoUri);
        int tempDuration = MediaHelper.GetDuration(inVideoUri);
        VLog.v(TAG, "orgin info{Width=" + tempWidth + ",Height=" + tempHeight + ",tempBitRate=" + tempBitRate + ",tempFramRate=" + tempFramRate+",tempDuration=" + tempDuration + "}");
        tempWidth = tempWidth > 0 ? tempWidth : 1920;
        tempHeight = tempHeight > 0 ? tempHeight : 1080;
        tempBitRate = tempBitRate > 0 ? tempBitRate : 6 * 1024 * 1024;
        tempFramRate = tempFramRate > 0 ? tempFramRate : 25;
        tempDuration = tempDuration > 0 ?  tempDuration : VideoResampler.DEFAULT_DUTION;
        /** 先使用源文件的编码率，当超过目的最大编码率时，限制编码率 **/
        tempBitRate = Math.min(tempBitRate, getMaxBitRate(tempWidth, tempHeight, isRecLoop));
        if (!isRecLoop) {
            tempWidth = Math.min(tempWidth, 1920);
            tempHeight = Math.min(tempHeight, 1080);
            tempFramRate = Math.min(tempFramRate, 25);
        }
        VLog.v(TAG, "target info{Width=" + tempWidth + ",Height=" + tempHeight + ",tempBitRate=" + tempBitRate + ",tempFramRate=" + tempFramRate + ",audioType=" + audioType+", outputIFrameInterval = "+ outputIFrameInterval +"}");
        videoResamplerWithOverlay.setOutputResolution(tempWidth, tempHeight);
        videoResamplerWithOverlay.setOutputBitRate(tempBitRate);
        videoResamplerWithOverlay.setOutputFrameRate(tempFramRate);
        videoResamplerWithOverlay.setOutputIFrameInterval(outputIFrameInterval);
        videoResamplerWithOverlay.setAudioOprType(audioType);
        try {
            videoResamplerWithOverlay.start();
            // The resampler stays in the field after success, so setAddOverlayBitmap and stop()
            // keep acting on this job after the call returns.
            return 0;
        } catch (Throwable e) {
            VLog.e("--1---" + TAG, e);
            if(videoResamplerWithOverlay.isStoped()){
                VLog.i(TAG,"return ERR_JNI_STOP_CONVERT when excetion!");
                return -5;
            }
            return -2;
        }
    }

    /**
     * Stops whichever resamplers the fields still hold; the plain one is already null once its
     * method has returned, but the overlay one stays set.
     */
    public void stop() {
        if (videoResampler != null) {
            videoResampler.stop();
        }
        if (videoResamplerWithOverlay != null) {
            videoResamplerWithOverlay.stop();
        }
    }

    /**
     * Acts only on the plain resampler; an overlay job is left running.
     */
    public void stopAsync() {
        if (videoResampler == null) {
            return;
        }
        videoResampler.stop();
    }

    /**
     * Has no effect until zipVideoInnerAndOverlay has created an overlay resampler; after that it
     * goes to the most recently created one.
     */
    public void setAddOverlayBitmap(Bitmap bmp) {
        VLog.v(TAG, "setAddOverlayBitmap videoOptOverlay = " + videoResamplerWithOverlay + ", bitmap = " + bmp);
        if (videoResamplerWithOverlay != null) {
            videoResamplerWithOverlay.setOverlayBitmap(bmp);
        }
    }

    public void setOutputIFrameInterval(int second){
        this.outputIFrameInterval = second;
    }
    /**
     * 解码视频并获取缩略图
     *
     * @param srcVideoPath  视频文件路径
     * @param timeS         第几秒的帧
     */
    public Bitmap extractImgFromVideo(String srcVideoPath, float timeS) {
        Uri videoUri = Uri.parse("file://" + srcVideoPath);
        long timeMs= (long) (timeS*1000);
        return MediaHelper.getThumbnailFromVideo(videoUri, timeMs);
    }

    /**
     * Called once per sampled position, in time order, from the thread running
     * extractImgsFromVideo; the bitmap can be null when no frame was decoded.
     */
    public static interface OnExtractImgListener {
        void onExtractImg(Bitmap bitmap);
    }

    /**
     * The interval is in seconds; each frame is both added to the returned list and given to the
     * listener, so the caller gets the same bitmaps both ways.
     */
    public List<Bitmap> extractImgsFromVideo(float interval, String path, boolean isScaled, OnExtractImgListener listener) {
        VLog.v(TAG, "getThumbnailsFromVideo-->");
        Uri videoUri = Uri.parse("file://"+path);
        long start = System.currentTimeMillis();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoUri.getPath());
        int duration = MediaHelper.GetDuration(videoUri);//毫秒
        int step =(int)(interval*1000);
        // When interval is zero or less, the step becomes duration/10000 ms. A step of zero
        // yields no frames.
        if(interval<=0)
        {
            step = duration/10000;
        }
        // The frame count is duration/step, rounded down; a 10,000 ms video with interval 1.5
        // gives step 1500 and 6 frames, at 0, 1.5, 3, 4.5, 6 and 7.5 seconds.
        int num = step > 0 ? duration/step : 0;
        List<Bitmap> thumbmails=new ArrayList<>(num);
        for (int i = 0; i < num; i++) {
            long frameStart = System.currentTimeMillis();
            // The offset is converted from milliseconds to microseconds for getFrameAtTime.
            // i*step*1000 is computed in long, so long videos do not overflow.
            Bitmap bm = retriever.getFrameAtTime((long) i * step * 1000);
            VLog.v(TAG, "get thumb <---end:cost:" + (System.currentTimeMillis() - frameStart));
            if(isScaled && bm != null) {
                // Frames are scaled to a fixed 96x54 with filtering off, whatever their aspect
                // ratio; a null frame skips scaling and is stored as null.
                Bitmap cbm = Bitmap.createScaledBitmap(bm, 96, 54, false);
                VLog.v(TAG, "cbm Height=" + cbm.getHeight() + ",cbm Width=" + cbm.getWidth());
                thumbmails.add(cbm);
                if (listener != null) listener.onExtractImg(cbm);
            } else {
                thumbmails.add(bm);
                if (listener != null) listener.onExtractImg(bm);
            }
            VLog.v(TAG, "compress thumb <---end:cost:" + (System.currentTimeMillis() - frameStart));
        }
        try {
            // The retriever is released after every frame has been taken; an error on release is
            // logged and the list is still returned.
            retriever.release();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
        VLog.v(TAG, "getThumbnailsFromVideo <---end:cost:" + (System.currentTimeMillis() - start));
        return thumbmails;
    }

    /**
     * 提取视频图片
     */
    private int extractImgsFromVideo(float intervalMs,String inVideoFile,String outPutPrefix){
        VLog.v(TAG, "extractImgsFromVideo begin");
        long start = System.currentTimeMillis();
        int result = VideoLib.getInstance().extractImgsFromVideo(intervalMs,inVideoFile,outPutPrefix);
        VLog.v(TAG, "extractImgsFromVideo end :cost=" + (System.currentTimeMillis() - start));
        return result;
    }
}
