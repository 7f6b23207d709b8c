package com.bririrex.app.ui.activity;

/**
 * The camera's playback videos, opened from the live view's download menu for a camera in single
 * download mode: the device album list in its playback mode (extra "is_special_config_cam"), where
 * a tap opens the video in PlaybackDownFileActivity to play and download it.
 */
public class PlaybackVideoListActivity extends AlbumThumbActivity {
}
