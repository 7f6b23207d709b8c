package com.bririrex.app.sdk.utils.video.mc;

import android.net.Uri;

/**
 * A video to process and, for mixing or replacing audio, the audio file to take.
 */
public class SamplerClip {
    private final Uri uri;
    private final Uri audioUri;
    private long videoDuration = -1;

    public SamplerClip(Uri uri, Uri audioUri) {
        this.uri = uri;
        this.audioUri = audioUri;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getAudioUri() {
        return audioUri;
    }

    /** the video's duration in milliseconds, read once from the file */
    public long getVideoDuration() {
        if (videoDuration < 0) {
            videoDuration = MediaHelper.GetDuration(uri);
        }
        return videoDuration;
    }
}
