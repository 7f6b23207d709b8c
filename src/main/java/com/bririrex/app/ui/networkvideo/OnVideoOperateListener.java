/*
 * Callbacks that let an activity follow one inline video player as it enters full screen, plays,
 * pauses or stops, each given the activity, the view and the video URL.
 */
package com.bririrex.app.ui.networkvideo;

import android.app.Activity;

import com.bririrex.app.ui.widget.VVideoView;

public interface OnVideoOperateListener {

    void onIntoFullPlay(Activity activity, VVideoView videoView, String videoURL);

    /**
     * VideoOperateBean passes needCover as true when a play click starts playback, and false when
     * playback has actually begun.
     */
    void onPlay(Activity activity, VVideoView videoView, String videoURL, boolean needCover);

    void onPause(Activity activity, VVideoView videoView, String videoURL);

    void onStop(Activity activity, VVideoView videoView, String videoURL);
    
}
