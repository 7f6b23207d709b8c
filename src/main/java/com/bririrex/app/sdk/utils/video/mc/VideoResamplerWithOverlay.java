package com.bririrex.app.sdk.utils.video.mc;

/**
 * 视频重编码并叠加图片（水印）：VideoOptOverlay 的流程，start() 启动后立即返回，
 * 进度与结果通过监听器回调；setOverlayBitmap 可在处理中更换图片。
 */
public class VideoResamplerWithOverlay extends VideoOptOverlay {
    private VideoResampler.VideoResamplerListener listener;

    public void addSamplerClip(SamplerClip sc, VideoResampler.VideoResamplerListener listener) {
        addSamplerClip(sc);
        this.listener = listener;
    }

    public void start() {
        start(listener);
    }

    public void stop() {
        stopCode();
    }
}
