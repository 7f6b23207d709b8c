// Stand-in for ijkplayer's IjkMediaPlayer (the maker's build of the native ffmpeg player, which
// can't be had): it loads no native code and draws nothing. It keeps a player's state (data
// source, prepared, playing, position, looping) and calls the listeners back on the main thread
// as the player does: prepareAsync -> onVideoSizeChanged/onPrepared (onError for a missing local
// file), the first start -> onInfo(MEDIA_INFO_VIDEO_RENDERING_START), seekTo -> onSeekComplete,
// reaching the duration -> onCompletion. Duration and size come from the media's metadata.
package beltetix.tv.danmaku.ijk.media.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private boolean looping;
    private long duration;
    private long position;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (looping) {
                position = 0;
                startedAt = SystemClock.uptimeMillis();
                handler.postDelayed(this, duration);
                return;
            }
            position = duration;
            playing = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void native_profileBegin(String libName) {
    }

    public void native_profileEnd() {
    }

    /**
     * Options are dropped, whereas ijkplayer hands each one to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setAudioStreamType(int streamType) {
    }

    /**
     * The volume is ignored, whereas ijkplayer sets the volume of its native audio output.
     */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * The speed is ignored: position and completion always advance at 1x, whereas ijkplayer plays
     * at the speed that was set.
     */
    public void setSpeed(float speed) {
    }

    /**
     * No surface is attached and nothing is drawn, whereas ijkplayer renders its frames onto the
     * holder's surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(String path) {
        if (dataSource != null) {
            throw new IllegalStateException("data source already set");
        }
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        final String path = dataSource;
        // Only metadata is read, on the main thread. ijkplayer instead opens and buffers the
        // stream in its native player before calling onPrepared.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(dataSource)) {
                    return;
                }
                String local = path.startsWith("file://") ? path.substring(7) : path;
                if (!path.contains("://") || path.startsWith("file://")) {
                    if (!new File(local).exists()) {
                        if (onErrorListener != null) {
                            onErrorListener.onError(IjkMediaPlayer.this, 1, -1004);
                        }
                        return;
                    }
                }
                readMetadata(path, local);
                prepared = true;
                if (onVideoSizeChangedListener != null && videoWidth > 0 && videoHeight > 0) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, videoWidth, videoHeight, 1, 1);
                }
                if (onBufferingUpdateListener != null) {
                    // Buffering is reported as complete at once, whereas ijkplayer reports its
                    // progress as data arrives.
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    private void readMetadata(String path, String local) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(local);
            }
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // a live stream or unreadable metadata: no duration, no completion
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (duration > 0) {
            // Completion is a timer for the time that remains, not the end of decoded media: at
            // position 3000 of a 10000 ms file, it fires 7000 ms later. With a duration of 0,
            // playback never completes.
            handler.postDelayed(completion, duration - position);
        }
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pause();
        // The position moves at once and onSeekComplete is only posted, whereas ijkplayer seeks
        // asynchronously in its native player.
        position = duration > 0 ? Math.min(Math.max(msec, 0), duration) : Math.max(msec, 0);
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        long pos = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    public long getDuration() {
        return duration;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        prepared = false;
        playing = false;
        renderingStarted = false;
        duration = 0;
        position = 0;
        videoWidth = 0;
        videoHeight = 0;
    }

    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    /** nothing is decoded, so the decoder is unknown (0) and the frame rates are 0 */
    public int getVideoDecoder() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    /** nothing is drawn, so there is no frame to copy */
    public boolean getCurrentFrame(Bitmap bitmap) {
        return false;
    }

    /** recording needs the native muxer: answers failure (-1) */
    public int startRecord(String path) {
        return -1;
    }

    public int stopRecord() {
        return -1;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
