package com.bririrex.app.sdk.utils.video.mc;

import android.graphics.Bitmap;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.bririrex.app.sdk.utils.VLog;

/**
 * 读取视频文件的信息（时长、宽高、码率、帧率），判断 MediaCodec 能否处理。
 * Each Get* answers 0 when the file can't be read.
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";

    public static int GetDuration(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public static int GetWidth(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static int GetHeight(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public static int GetBitRate(Uri uri) {
        return getInt(uri, MediaMetadataRetriever.METADATA_KEY_BITRATE);
    }

    public static int GetFrameRate(Uri uri) {
        MediaFormat format = getTrackFormat(uri.getPath(), "video/");
        if (format != null && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            return format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
        return 0;
    }

    /** the frame at timeMs (milliseconds) */
    public static Bitmap getThumbnailFromVideo(Uri uri, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            VLog.e(TAG, e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /** whether the video track can be decoded by a MediaCodec and H.264 encoded again */
    public static boolean isSupport(String path) {
        MediaFormat format = getTrackFormat(path, "video/");
        if (format == null) {
            return false;
        }
        MediaCodecList codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaFormat avc = MediaFormat.createVideoFormat("video/avc", format.getInteger(MediaFormat.KEY_WIDTH),
                format.getInteger(MediaFormat.KEY_HEIGHT));
        return codecs.findDecoderForFormat(format) != null && codecs.findEncoderForFormat(avc) != null;
    }

    /** whether the file's audio track is raw PCM */
    public static boolean isAudioPcm(String path) {
        MediaFormat format = getTrackFormat(path, "audio/");
        return format != null && "audio/raw".equals(format.getString(MediaFormat.KEY_MIME));
    }

    private static MediaFormat getTrackFormat(String path, String mimePrefix) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    return format;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            extractor.release();
        }
        return null;
    }

    private static int getInt(Uri uri, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            VLog.e(TAG, e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }
}
