package com.bririrex.app.sdk.utils.video.mc;

import android.net.Uri;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 视频重编码（压缩、静音、替换或混合音频），不叠加图片。start() 等处理结束才返回；
 * 处理出错或被 stop() 中断时抛出异常。The output is always H.264 (video/avc).
 */
public class VideoResampler extends VideoResamplerWithOverlay {
    private static final String TAG = "VideoResampler";
    /** log switch, set by VPlayerConfig.setVideoLibShowLog */
    public static boolean VERBOSE = false;
    /** duration (ms) taken when a video's duration can't be read */
    public static final int DEFAULT_DUTION = 60 * 1000;
    /** lowest average bit rate (bit/s) of a usable output */
    public static final int MINI_RATE = 100 * 1024;

    public interface VideoResamplerListener {
        void onStart(Uri inputFile);

        void onProgress(Uri uri, int progress);

        void onPorgressDetail(Uri uri, int progress, long presentationTime, long maxTime);

        void onFinish(Uri uri);

        void onInterrupt(Uri inputFile);

        void onError(Uri inputFile);

        void onEncodeEx(Uri uri, String audioPath, String videoPath);
    }

    private final Object lock = new Object();
    private boolean finished;
    private boolean failed;
    private boolean forceEncoderH264;
    private boolean stopRequested;

    @Override
    public void addSamplerClip(SamplerClip sc, final VideoResamplerListener listener) {
        super.addSamplerClip(sc, new VideoResamplerListener() {
            @Override
            public void onStart(Uri inputFile) {
                if (listener != null) listener.onStart(inputFile);
            }

            @Override
            public void onProgress(Uri uri, int progress) {
                if (listener != null) listener.onProgress(uri, progress);
            }

            @Override
            public void onPorgressDetail(Uri uri, int progress, long presentationTime, long maxTime) {
                if (VERBOSE) VLog.v(TAG, "progress " + progress + " at " + presentationTime + "/" + maxTime);
                if (listener != null) {
                    listener.onProgress(uri, progress);
                    listener.onPorgressDetail(uri, progress, presentationTime, maxTime);
                }
            }

            @Override
            public void onFinish(Uri uri) {
                done(false);
                if (listener != null) listener.onFinish(uri);
            }

            @Override
            public void onInterrupt(Uri inputFile) {
                done(true);
                if (listener != null) listener.onInterrupt(inputFile);
            }

            @Override
            public void onError(Uri inputFile) {
                done(true);
                if (listener != null) listener.onError(inputFile);
            }

            @Override
            public void onEncodeEx(Uri uri, String audioPath, String videoPath) {
                if (listener != null) listener.onEncodeEx(uri, audioPath, videoPath);
            }
        });
    }

    private void done(boolean error) {
        synchronized (lock) {
            failed |= error;
            finished = true;
            lock.notifyAll();
        }
    }

    /** the encoder is H.264 in any case */
    public void setForceEncoderH264(boolean force) {
        forceEncoderH264 = force;
    }

    /**
     * Runs the job and waits for its end.
     *
     * @throws IllegalStateException when the job failed or was stopped
     */
    @Override
    public void start() {
        synchronized (lock) {
            finished = false;
            failed = false;
            stopRequested = false;
        }
        super.start();
        synchronized (lock) {
            while (!finished && !stopRequested) {
                try {
                    lock.wait(100);
                } catch (InterruptedException e) {
                    stop();
                }
            }
            if (failed || !finished) {
                throw new IllegalStateException("resample " + (failed ? "failed" : "stopped") + ", h264 forced:" + forceEncoderH264);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        synchronized (lock) {
            stopRequested = true;
            lock.notifyAll();
        }
    }

    /**
     * The worker threads release the codecs, extractors and muxer themselves when they end, so
     * nothing is left to free here.
     */
    public void releaseOutputResources() {
    }
}
