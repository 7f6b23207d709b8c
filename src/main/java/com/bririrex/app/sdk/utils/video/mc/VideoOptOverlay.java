/*
 * Re-encodes a clip's video track as H.264 while drawing an overlay bitmap into each decoded
 * frame, then adds the audio chosen by the audio type and writes everything through a MediaMuxer.
 * start() runs openInput on a background thread to build the extractor, decoder, encoder and muxer
 * audio track, then launches four threads that form a pipeline: ExtractThread feeds and drains the
 * decoder into timeDataContainer, FrameHandleThread overlays the bitmap and moves frames to
 * frameHandleDataContainer, EncodeInputThread queues them into the encoder, and EncodeOutputThread
 * writes encoded samples to the muxer. The threads hand off only through those two synchronized
 * lists and coordinate shutdown through the flags extractor_over, mFrameHandle, mEncodeInput,
 * mEncodeOutputThreadDone and stopped. When video output ends, EncodeOutputThread copies audio,
 * releases everything and reports completion.
 */
package com.bririrex.app.sdk.utils.video.mc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Log;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.utils.VideoUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * Video overlay using MediaCodec
 *
 */
public class VideoOptOverlay {
    private final String TAG = "VideoOptOverlay";
    /**
     * Gates all verbose logging; being static, it applies to every instance at once.
     */
    public static boolean DEBUG = true;
    /**
     * Values for setAudioOprType; setupAudioTrack, handleAudio and createAudioExtractor switch on
     * them, and any other value falls into the default branch, so it behaves like
     * AUDIO_TYPE_DEFAULT.
     */
    public static final int AUDIO_TYPE_DEFAULT = 0;
    public static final int AUDIO_TYPE_MUTE = 1;
    public static final int AUDIO_TYPE_MIX = 2;
    public static final int AUDIO_TYPE_REPLACE = 3;

    /**
     * Supplies the source video Uri, the optional separate audio Uri and getVideoDuration(), which
     * is multiplied by 1000 before being compared with microsecond sample times; it must be set
     * before start because every thread dereferences it.
     */
    private SamplerClip samplerClip;

    /**
     * Set by stopCode and at the end of EncodeOutputThread; the decoder drain loop, the encoder
     * drain loop and handleAudio check it to cut work short.
     */
    private boolean stopped;
    /**
     * Percentage computed in handleFrame from the frame timestamp and mDurationMs.
     */
    private int mProgress;
    private int mDurationMs;

    private Bitmap mBitmap;
    /**
     * True once mBitmap has been scaled to the frame size, so prepareOverlay scales each new
     * bitmap a single time.
     */
    private boolean mBitmapScaled;
    /**
     * Raised by setOverlayBitmap and cleared after the next frame is queued, so only that first
     * frame carries true as its overlayApplied value.
     */
    private boolean mBitmapChanged;
    /**
     * Replaced overlay bitmaps wait here until release, because FrameData entries still in the
     * queues may hold them.
     */
    private final List<Bitmap> mRetiredBitmaps = Collections.synchronizedList(new ArrayList<Bitmap>());

    // Video
    private MediaExtractor mVideoExtractor;
    private MediaCodec mVideoDecoder;
    private MediaCodec mVideoEncoder;
    private MediaMuxer mMediaMuxer;
    /**
     * Format of the source video track, used to configure the decoder and to read size, max input
     * size and duration.
     */
    private MediaFormat mVideoFormat;
    private long mVideoDuration;
    // video track index in the source file, later replaced by the muxer's video track index
    private int mVideoTrack = -1;

    /**
     * One of the AUDIO_TYPE_* values; read in openInput (through setupAudioTrack) and again in
     * handleAudio, so it must not change after start.
     */
    private int mAudioType = 0;
    // audio
    MediaExtractor mAudioExtractor;
    /**
     * Index of the last audio track found in the source file, or -1 when it has none.
     */
    private int mAudioTrack = -1;
    /**
     * Muxer track that receives the source file's own audio; stays -1 when that audio is not
     * added.
     */
    int mMuxerAudioTrack = -1;
    /**
     * Result of findTrackIndexes on the separate audio file: element 0 is its avc video track,
     * element 1 its audio track, each -1 when absent.
     */
    int[] mAudioTrackIndices;

    /**
     * Muxer track that receives audio from the separate audio file in mix and replace modes.
     */
    int mReplacedAudioTrack = -1;
    private int mVideoMaxInputSize = 0;
    /**
     * Always 0 in the shown code; written into the encoder output format as the rotation hint.
     */
    private int mVideoRotation = 0;

    // decode avc
    private int mMaxYuvDecodeOutputBufferSize;

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Encoder and overlay dimensions; openInput sets them equal to the source video size.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Bits per second given to the encoder: 4194304 is 4 × 1024 × 1024.
     */
    private int mBitRate = 4194304;
    private int mFrameRate = 30;
    private int mIFrameInterval = 10;
    /**
     * Filled by decodeFrame's decoder calls through the local BufferInfo rather than this field.
     */
    private MediaCodec.BufferInfo mDecodeInfo;
    private boolean mIsFrameTruncated;
    private boolean mDecoderEos;

    /**
     * Not used for the encoder size; it only appears in logging and sizes the audio copy buffer,
     * 1280 × 720 = 921600 bytes by default.
     */
    private int mTargetWidth = 1280;
    private int mTargetHeight = 720;

    /**
     * Counters and timings below are summed by the worker threads and printed once when
     * EncodeOutputThread finishes.
     */
    int mFrameIndex;
    int mDecodeFrameNum;
    long mDecodeCostTotalTime;
    int mEncodeOutputTotalNum;
    int mEncodeFrameTimeOutNum;
    long mEncodeInputCostTotalTime;
    long mEncodeOutputCostTotalTime;

    private ExtractThread mExtractThread;

    private FrameHandleThread mFrameHandleThread;
    /**
     * Stays true while FrameHandleThread runs; EncodeInputThread waits for it to turn false before
     * signalling end of stream to the encoder.
     */
    private boolean mFrameHandle = true;

    private EncodeInputThread mEncodeInputThread;
    /**
     * Loop flag of EncodeInputThread; EncodeOutputThread keeps draining while it is true.
     */
    private boolean mEncodeInput = true;

    private EncodeOutputThread mEncodeOutputThread;
    /**
     * Keeps EncodeOutputThread looping after encode input ended; recomputed each pass so the loop
     * ends once the encoder reported end of stream, or once stopped and a pass wrote nothing.
     */
    private boolean mEncodeOutputThreadDone = true;
    /**
     * Set by drainEncoder when the encoder hands out the buffer flagged end of stream.
     */
    private boolean mEncoderEos;

    /**
     * Decoded frames waiting for the overlay, filled by ExtractThread and consumed in FIFO order
     * by FrameHandleThread.
     */
    private List<FrameData> timeDataContainer;
    private int timeDataNum;
    private int frameHandleDataNum;

    /**
     * Overlaid frames waiting for the encoder, filled by FrameHandleThread and consumed in FIFO
     * order by EncodeInputThread.
     */
    private List<FrameData> frameHandleDataContainer;

    /**
     * Cleared by any setup or runtime error; it decides whether the pipeline threads start,
     * whether audio is copied, whether the muxer is stopped in release and whether onComplete
     * fires.
     */
    boolean isSupportMdecode = true;

    private VideoResampler.VideoResamplerListener mListener;
    private Uri mOutputUri;

    /**
     * Both the decoder and the encoder are created for this type, whatever mime openInput passes
     * in.
     */
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private ByteBuffer[] videoDecoderInputBuffers;
    private ByteBuffer[] videoDecoderOutputBuffers;

    // 循环标记
    private boolean extractor_over = false;
    private boolean dealImageOver = true;
    private MediaFormat audioMediaFormat;

    /**
     * Both queues are synchronized lists because each is written by one pipeline thread and read
     * by another.
     */
    public VideoOptOverlay() {
        timeDataContainer = Collections.synchronizedList(new ArrayList<FrameData>());
        timeDataNum = 0;
        frameHandleDataNum = 0;

        frameHandleDataContainer = Collections.synchronizedList(new ArrayList<FrameData>());
    }

    public void addSamplerClip(SamplerClip sc) {
        samplerClip = sc;
    }

    public boolean isStoped() {
        return stopped;
    }

    /**
     * Reports the source clip Uri, not the output Uri, as finished.
     */
    public void onComplete() {
        if (mListener != null) {
            mListener.onFinish(samplerClip.getUri());
        }
    }

    /**
     * Runs on EncodeOutputThread after audio has been copied; stopping the muxer finalizes the
     * output file, so no sample may be written after this, and the muxer is stopped only when no
     * error cleared isSupportMdecode.
     */
    public void release() {
        VLog.d(TAG, "release()");
        mVideoExtractor.release();
        mVideoDecoder.release();
        mVideoEncoder.release();
        if (mAudioExtractor != null) {
            mAudioExtractor.release();
        }
        synchronized (mRetiredBitmaps) {
            for (Bitmap retired : mRetiredBitmaps) {
                if (!retired.isRecycled()) {
                    retired.recycle();
                }
            }
            mRetiredBitmaps.clear();
        }
        if (isSupportMdecode) {
            mMediaMuxer.stop();
            mMediaMuxer.release();
        }
    }

    /**
     * 旋转图像（且是等比放大缩小）
     *
     * @param angle
     * @param bitmap
     * @return
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // Builds a new bitmap through the matrix with filtering on; the input bitmap is left as
        // is. Rotating a 1280x720 bitmap by 90 gives 720x1280.
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * 音频操作类型：无操作、静音、混音、替换
     *
     * @param type
     */
    public void setAudioOprType(int type) {
        // Read in openInput through setupAudioTrack, so it only takes effect when set before
        // start.
        mAudioType = type;
    }

    /**
     * Sets the output media file
     *
     * @param uri the output file
     */
    public void setOutput(final Uri uri) {
        // Only its path is used, as the MediaMuxer destination file.
        mOutputUri = uri;
    }

    /**
     * Sets output bitrate.
     */
    public void setOutputBitRate(int bitrate) {
        // Read by createEncoder on the setup thread, so it must be set before start.
        mBitRate = bitrate;
    }

    /**
     * 设置帧率
     *
     * @param frameRate
     */
    public void setOutputFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * 设置关键帧间隔
     *
     * @param mIFrameInterval
     */
    public void setOutputIFrameInterval(int mIFrameInterval) {
        this.mIFrameInterval = mIFrameInterval;
    }

    /**
     * Sets the output resolution
     *
     * @param width
     * @param height
     */
    public void setOutputResolution(int width, int height) {
        // Only logs a warning; the value is stored in any case and does not set the encoder size,
        // which follows the source video.
        if ((width % 16) != 0 || (height % 16) != 0) {
            VLog.w(TAG, "WARNING: width or height not multiple of 16");
        }
        mTargetWidth = width;
        mTargetHeight = height;
    }

    /**
     * Set an overlay for the video
     *
     * @param overlayBitmap the bitmap
     */
    public void setOverlayBitmap(final Bitmap overlayBitmap) {
        // Resetting mBitmapScaled makes prepareOverlay rescale the new bitmap on the next frame.
        mBitmapScaled = false;
        mBitmapChanged = true;
        // The previous bitmap is recycled at release, since queued frames may still hold a
        // reference to it.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mRetiredBitmaps.add(mBitmap);
        }
        mBitmap = overlayBitmap;
    }

    /**
     * Prepare bitmap for overlay to avoid scaling for each frame
     * This scales the bitmap to output resolution
     */
    private void prepareOverlay() {
        // Scales once to mWidth x mHeight so each frame's overlay needs no resize; on
        // OutOfMemoryError it runs a collection and retries once, and a second failure propagates
        // to ExtractThread's handler.
        if (!mBitmapScaled && mBitmap != null) {
            mBitmapScaled = true;
            try {
                // The scaled copy replaces mBitmap; the unscaled bitmap handed to setOverlayBitmap
                // is not put into mRetiredBitmaps.
                mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, true);
            } catch (java.lang.OutOfMemoryError e) {
                System.gc();
                VLog.e(TAG, "OutOfMemoryError");
                mBitmap = Bitmap.createScaledBitmap(mBitmap, mWidth, mHeight, true);
            }
        }
    }

    /**
     * Starts the processing
     */
    public void start(VideoResampler.VideoResamplerListener listener) {
        // Must follow addSamplerClip and setOutput, since the setup thread dereferences both.
        stopped = false;
        mListener = listener;
        if (isSupportMdecode) {
            if (mListener != null)
                mListener.onStart(samplerClip.getUri());
            // 初始化在异步线程中进行，然后启动提取、画面叠加、编码输入、编码输出四个线程
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    // Runs on the new thread; each failure inside calls onError and clears
                    // isSupportMdecode, which the next check uses to skip starting the pipeline.
                    openInput(samplerClip.getUri().getPath(), mOutputUri.getPath());
                    if (!isSupportMdecode) {
                        return;
                    }
                    // Resets the statistics counters so the final log covers only this run.
                    resetCost();
                    mExtractThread = new ExtractThread();
                    mExtractThread.start();
                    mFrameHandleThread = new FrameHandleThread();
                    mFrameHandleThread.start();
                    mEncodeInputThread = new EncodeInputThread();
                    mEncodeInputThread.start();
                    mEncodeOutputThread = new EncodeOutputThread();
                    mEncodeOutputThread.start();
                }
            };
            // Setup and the four workers run off the caller's thread, so start returns at once and
            // results arrive through the listener.
            new Thread(run).start();
        } else {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            VLog.v(TAG, "isSupportMdecode false");
        }

    }

    /**
     * Only flips flags; the threads notice them on their next loop check. With stopped true,
     * handleAudio returns without copying audio, yet onComplete still fires unless an error also
     * cleared isSupportMdecode.
     */
    public void stopCode() {
        extractor_over = true;
        mEncodeInput = false;
        stopped = true;
        mEncodeOutputThreadDone = false;
    }

    private void resetCost() {
        mDecodeFrameNum = 0;
        mDecodeCostTotalTime = 0;
        mEncodeOutputTotalNum = 0;
        mEncodeFrameTimeOutNum = 0;
        mEncodeInputCostTotalTime = 0;
        mEncodeOutputCostTotalTime = 0;
    }

    /**
     * Sets up input, codecs and muxer audio track; it must finish before any pipeline thread
     * starts, and every error path clears isSupportMdecode.
     */
    private void openInput(String srcPath, String dstPath) {

        int trackIndex;
        String mime = null;
        MediaFormat format;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(srcPath);

        try {
            // A missing width comes back as null, and Integer.parseInt(null) throws
            // NumberFormatException, a subclass of IllegalArgumentException caught below;
            // execution still continues to the extractor step, whose track format values overwrite
            // these.
            mVideoWidth = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (IllegalArgumentException ex) {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            isSupportMdecode = false;
            VLog.e(TAG, ex.toString());
        } catch (IllegalStateException e) {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            isSupportMdecode = false;
            VLog.e(TAG, e.toString());
        }

        try {
            mVideoExtractor = new MediaExtractor();
            mVideoExtractor.setDataSource(srcPath);

            // When several tracks share a kind, the last one of each kind wins.
            for (trackIndex = 0; trackIndex < mVideoExtractor.getTrackCount(); trackIndex++) {
                format = mVideoExtractor.getTrackFormat(trackIndex);
                mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    mVideoTrack = trackIndex;
                    mVideoFormat = format;
                    VLog.v(TAG, "format=" + format);
                } else if (mime.startsWith("audio/")) {
                    mAudioTrack = trackIndex;
                    audioMediaFormat = format;
                }
            }
            // Only the video track is selected, so readSampleData returns video samples; audio is
            // read later through separate extractors in handleAudio.
            mVideoExtractor.selectTrack(mVideoTrack);
            mVideoWidth = mVideoFormat.getInteger(MediaFormat.KEY_WIDTH);
            mVideoHeight = mVideoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            mVideoMaxInputSize = mVideoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            mVideoDuration = mVideoFormat.getLong(MediaFormat.KEY_DURATION);
            mVideoRotation = 0;
            mWidth = mVideoWidth;
            mHeight = mVideoHeight;
            // decode yuv len
            mMaxYuvDecodeOutputBufferSize = (int) (mWidth * mHeight * 1.5);
            // 进度
            mDurationMs = (int) (mVideoDuration / 1000);
            VLog.v(TAG, "maxYuvDecodeOutputBufferSize = " + mMaxYuvDecodeOutputBufferSize
                + ", videoWidth=" + mVideoWidth
                + ",videoHeight=" + mVideoHeight
                + ",videoMaxInputSize=" + mVideoMaxInputSize
                + ",videoDuration=" + mVideoDuration
                + ",videoRotation=" + mVideoRotation);

            // decode 同时也muxer向目标文件
            VLog.d(TAG, "dstpath:" + dstPath);
            // Output format 0 is MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4.
            mMediaMuxer = new MediaMuxer(dstPath, 0);

            MediaCodec.BufferInfo muxer_info = new MediaCodec.BufferInfo();
            muxer_info.presentationTimeUs = 0;

            // decode and encode and muxer
            createDecoder(mime);
            createEncoder(mime);
            setupAudioTrack();


        } catch (IOException e) {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            isSupportMdecode = false;
            VLog.e(TAG, e.toString());
        }
    }

    /**
     * Adds at most one audio track to the muxer according to mAudioType; handleAudio later copies
     * samples into whichever track index was set here.
     */
    private void setupAudioTrack() {
        switch (mAudioType) {
            case AUDIO_TYPE_DEFAULT:
            default:
                if (mAudioTrack >= 0) {
                    MediaFormat trackFormat = mVideoExtractor.getTrackFormat(mAudioTrack);
                    // Default mode keeps the source audio track format unchanged.
                    mMuxerAudioTrack = mMediaMuxer.addTrack(trackFormat);
                }
                break;
            case AUDIO_TYPE_MUTE:
                break;
            case AUDIO_TYPE_MIX:
                try {
                    mAudioExtractor = new MediaExtractor();
                    mAudioExtractor.setDataSource(samplerClip.getAudioUri().toString());
                    mAudioTrackIndices = findTrackIndexes(mAudioExtractor);
                    // The separate file has no audio track, so its extractor is dropped and the
                    // source audio is used below instead.
                    if (mAudioTrackIndices[1] < 0) {
                        mAudioExtractor.release();
                        mAudioExtractor = null;
                    } else {
                        mReplacedAudioTrack = mMediaMuxer.addTrack(mAudioExtractor.getTrackFormat(mAudioTrackIndices[1]));
                    }
                } catch (IOException e) {
                    if (mListener != null)
                        mListener.onError(samplerClip.getUri());
                    VLog.e(TAG, e.toString());
                    mAudioExtractor.release();
                    mAudioExtractor = null;
                }
                // The muxer takes a single audio track, so the source audio is added only when
                // no separate audio file is used.
                if (mAudioExtractor == null && mAudioTrack >= 0) {
                    MediaFormat trackFormat = mVideoExtractor.getTrackFormat(mAudioTrack);
                    mMuxerAudioTrack = mMediaMuxer.addTrack(trackFormat);
                }
                break;
            case AUDIO_TYPE_REPLACE:
                if (samplerClip.getAudioUri() != null) {
                    try {
                        mAudioExtractor = new MediaExtractor();
                        mAudioExtractor.setDataSource(samplerClip.getAudioUri().toString());
                        mAudioTrackIndices = findTrackIndexes(mAudioExtractor);
                        // 获取音频格式
                        if (mAudioTrackIndices[1] >= 0) {
                            MediaFormat trackFormat = mAudioExtractor.getTrackFormat(mAudioTrackIndices[1]);
                            // Declares the replacement audio as long as the video: a
                            // getVideoDuration() of 8000 becomes 8000000 µs.
                            trackFormat.setLong(MediaFormat.KEY_DURATION, samplerClip.getVideoDuration() * 1000);
                            mReplacedAudioTrack = mMediaMuxer.addTrack(trackFormat);
                        }
                    } catch (IOException e) {
                        if (mListener != null)
                            mListener.onError(samplerClip.getUri());
                        VLog.e(TAG, e.toString());
                        mAudioExtractor.release();
                        mAudioExtractor = null;
                    }
                }
                break;
        }
    }

    // 初始化并启动解码器
    private void createDecoder(String mime) {
        try {
            // Configured without a surface, so decoded frames come out as byte buffers that the
            // overlay can write into.
            mVideoDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
            mVideoDecoder.configure(mVideoFormat, null, null, 0);

            if (mVideoDecoder == null) {
                if (DEBUG) VLog.v(TAG, "create mediaDecode failed");
                return;
            }
            mVideoDecoder.start();
            // The decoder's input and output buffer arrays are cached here; decodeFrame refreshes
            // the output array when the decoder reports a buffer change.
            videoDecoderInputBuffers = mVideoDecoder.getInputBuffers();
            videoDecoderOutputBuffers = mVideoDecoder.getOutputBuffers();
            mDecodeInfo = new MediaCodec.BufferInfo();
        } catch (Exception e) {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            isSupportMdecode = false;
            VLog.e(TAG, e.toString());
        }
    }

    // 初始化并启动编码器
    private void createEncoder(String mime) {
        try {
            // The encoder is sized to the source video, not to mTargetWidth x mTargetHeight, and
            // expects semi-planar YUV 4:2:0 input.
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
            if (DEBUG)
                VLog.v(TAG, "initMediaEncode mBitRate = "
                    + mBitRate + ", mFrameRate = " + mFrameRate
                    + ", mIFrameInterval = " + mIFrameInterval
                    + " mWidth=" + mTargetWidth + " mHeight=" + mTargetHeight);

            //create a media codec instance for the desired codec, then configure it for encoding
            mVideoEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mVideoEncoder.configure(format,
                null /* surface */,
                null /* crypto */,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            isSupportMdecode = false;
            VLog.e(TAG, e.toString());
        }
        // Also reached after a configure failure, in which case the encoder object exists but
        // start may throw and is caught below.
        if (mVideoEncoder == null) {
            if (DEBUG) VLog.v(TAG, "create mediaEncode failed");
            return;
        }

        try {
            //start the encoder
            mVideoEncoder.start();
        } catch (Exception e) {
            if (mListener != null)
                mListener.onError(samplerClip.getUri());
            isSupportMdecode = false;
            VLog.e(TAG, e.toString());
        }

    }

    /**
     * Runs on ExtractThread for each decoded frame: it prepares the overlay, reports progress and
     * queues the raw frame bytes with the bitmap to apply.
     */
    private void handleFrame(final byte[] data, MediaCodec.BufferInfo bufferInfo) {
        long k = System.currentTimeMillis();
        prepareOverlay();
        Bitmap bitmap = mBitmap;
        if (bitmap == null) {
            mBitmapScaled = false;
            if (DEBUG) VLog.d(TAG, "bitmap == null");
        } else {
            if (DEBUG) VLog.d(TAG, "bitmap:" + bitmap.toString());
        }
        if (DEBUG)
            VLog.v(TAG, "handleFrame wait to deal bitmap  , cost " + (System.currentTimeMillis() - k));

        long k1 = System.currentTimeMillis();
        // Timestamp in µs divided by ten times the duration in ms gives a percentage: 5000000 /
        // (10000 × 10) = 50. A zero duration makes this division throw ArithmeticException, which
        // ExtractThread turns into onError and stopCode.
        mProgress = (int) (bufferInfo.presentationTimeUs / (mDurationMs * 10L));
        if (DEBUG) VLog.d(TAG, "handleFrame mProgress:" + mProgress);
        if (mListener != null) {
            if (DEBUG)
                VLog.d(TAG, "mListener != null:");
            // Arguments are the percentage, the frame time in ms and the duration in whole
            // seconds, e.g. 10500 ms becomes 10.
            mListener.onPorgressDetail(samplerClip.getUri(), mProgress, bufferInfo.presentationTimeUs / 1000,
                mDurationMs / 1000);
        }
        if (DEBUG)
            VLog.v(TAG, "handleFrame wait to onProgress , cost " + (System.currentTimeMillis() - k1));

        long k2 = System.currentTimeMillis();
        // The bitmap is captured through a local copy, so a later setOverlayBitmap call does not
        // change frames already queued.
        timeDataContainer.add(new FrameData(bufferInfo, bitmap, mBitmapChanged, data));
        timeDataNum++;
        if (DEBUG)
            VLog.v(TAG, "timeDataContainer wait to add , cost " + (System.currentTimeMillis() - k2));

        mBitmapChanged = false;
        if (DEBUG)
            VLog.v(TAG, "handleFrameData:end " + (System.currentTimeMillis() - k));
    }

    /**
     * Carries one decoded frame through the queues; clone is shallow, so copies share the same
     * BufferInfo, bitmap and byte array.
     */
    class FrameData implements Cloneable {
        MediaCodec.BufferInfo bufferInfo;
        Bitmap bitmap;
        boolean overlayApplied;
        byte[] data;

        public FrameData(MediaCodec.BufferInfo bufferInfo, Bitmap bitmap, boolean overlayApplied, byte[] data) {
            this.bufferInfo = bufferInfo;
            this.bitmap = bitmap;
            this.overlayApplied = overlayApplied;
            this.data = data;
        }

        /**
         * Object.clone succeeds here because the class implements Cloneable, giving a
         * field-by-field copy.
         */
        protected FrameData copyFrame() {
            FrameData fd = null;
            try {
                fd = (FrameData) super.clone();
            } catch (CloneNotSupportedException e) {
                VLog.e(TAG, e.toString());
            }
            return fd;
        }

        @Override
        protected Object clone() {
            return copyFrame();
        }
    }

    /**
     * Called once on EncodeOutputThread after video encoding ended and before release, while the
     * muxer is still running.
     */
    private void handleAudio(MediaMuxer muxer, SamplerClip sc) {
        if (DEBUG)
            VLog.d(TAG, "handleAudio:audioOprType:" + mAudioType);
        MediaExtractor extractor = createAudioExtractor(sc, mAudioType);
        // MUTE mode and a missing Uri both yield a null extractor, so no audio is written; a stop
        // request also skips the copy.
        if (extractor == null || stopped) {
            return;
        }
        switch (mAudioType) {
            case VideoOptOverlay.AUDIO_TYPE_DEFAULT:
            default:
                copyAudioTrack(extractor, mAudioTrack, mMuxerAudioTrack, sc.getVideoDuration() * 1000);
                break;
            case VideoOptOverlay.AUDIO_TYPE_MUTE:
                break;
            case VideoOptOverlay.AUDIO_TYPE_MIX:
                if (DEBUG)
                    VLog.d(TAG, "handleAudio:AUDIO_TYPE_MIX:2");
                if (mAudioExtractor == null) {
                    copyAudioTrack(extractor, mAudioTrack, mMuxerAudioTrack, sc.getVideoDuration() * 1000);
                } else {
                    // When a separate audio file was opened, its samples go to
                    // mReplacedAudioTrack, which setupAudioTrack adds in mix mode in place of the
                    // source audio track.
                    copyAudioTrack(mAudioExtractor, mAudioTrackIndices[1], mReplacedAudioTrack, sc.getVideoDuration() * 1000);
                }
                break;
            case VideoOptOverlay.AUDIO_TYPE_REPLACE:
                // In replace mode the extractor is mAudioExtractor, which exists only if
                // setupAudioTrack opened it and set mAudioTrackIndices.
                copyAudioTrack(extractor, mAudioTrackIndices[1], mReplacedAudioTrack, sc.getVideoDuration() * 1000);
                break;
        }
    }

    /**
     * Copies compressed samples unchanged from one extractor track into one muxer track, without
     * decoding, until the extractor runs out or a sample passes maxEndTimeStamp.
     */
    private void copyAudioTrack(MediaExtractor extractor, int srcTrack, int dstTrack, long maxEndTimeStamp) {
        if (extractor == null) {
            return;
        }
        if (DEBUG)
            VLog.v(TAG, "srcTrack=" + srcTrack
                + ",tarTrack=" + dstTrack
                + ",totalTime=" + maxEndTimeStamp);

        // Any missing track index or a non-positive cap skips the copy entirely.
        if (srcTrack >= 0 && dstTrack >= 0 && maxEndTimeStamp > 0) {
            boolean sawEOS = false;
            extractor.selectTrack(srcTrack);
            // Each sample must fit this buffer; with the default target size it holds 921600
            // bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(mTargetWidth * mTargetHeight);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (!sawEOS) {
                bufferInfo.offset = 0;
                bufferInfo.size = extractor.readSampleData(byteBuffer, bufferInfo.offset);
                if (bufferInfo.size < 0) {
                    bufferInfo.size = 0;
                    sawEOS = true;
                } else {
                    bufferInfo.presentationTimeUs = extractor.getSampleTime();
                    bufferInfo.flags = extractor.getSampleFlags();
                    // Writes through mMediaMuxer, not the muxer passed to handleAudio, which is
                    // the same object there.
                    mMediaMuxer.writeSampleData(dstTrack, byteBuffer, bufferInfo);
                    extractor.advance();
                    // stop once the sample time passes the video duration
                    if (bufferInfo.presentationTimeUs > maxEndTimeStamp) {
                        sawEOS = true;
                        bufferInfo.size = 0;
                    }
                }
            }
        } else {
            if (DEBUG)
                VLog.i(TAG, "audio info is invalid!");
        }
    }

    /**
     * Returns a fresh extractor on the source clip for default and mix modes, null for mute or a
     * missing Uri, and the shared mAudioExtractor in replace mode.
     */
    private MediaExtractor createAudioExtractor(SamplerClip clip, int type) {
        MediaExtractor extractor = new MediaExtractor();
        switch (type) {
            case VideoOptOverlay.AUDIO_TYPE_DEFAULT:
            default:
                try {
                    if (clip.getUri() == null) {
                        return null;
                    }
                    extractor.setDataSource(clip.getUri().toString());
                } catch (IOException e) {
                    if (mListener != null)
                        mListener.onError(samplerClip.getUri());
                    VLog.e(TAG, e.toString());
                    return null;
                }
                break;
            case VideoOptOverlay.AUDIO_TYPE_MUTE:
                return null;
            case VideoOptOverlay.AUDIO_TYPE_MIX:
                try {
                    if (clip.getUri() == null || clip.getAudioUri() == null) {
                        return null;
                    }
                    // Mix mode opens the source clip; handleAudio uses it only when no separate
                    // audio extractor survived setupAudioTrack.
                    extractor.setDataSource(clip.getUri().toString());
                } catch (IOException e) {
                    if (mListener != null)
                        mListener.onError(samplerClip.getUri());
                    VLog.e(TAG, e.toString());
                    return null;
                }
                break;
            case VideoOptOverlay.AUDIO_TYPE_REPLACE:
                if (DEBUG)
                    VLog.d(TAG, "setupAudioExtractorForClip AUDIO_TYPE_MIX:3");
                if (clip.getAudioUri() == null) {
                    return null;
                }
                return mAudioExtractor;
        }
        return extractor;
    }

    // 查找容器中的视频(avc)和音频轨道，返回 {视频轨道, 音频轨道}
    private int[] findTrackIndexes(MediaExtractor extractor) {
        // Video is matched only on the exact avc type, audio on any type starting with "audio";
        // the last match of each kind wins.
        int[] indexes = new int[]{-1, -1};
        for (int trackIndex = 0; trackIndex < extractor.getTrackCount(); trackIndex++) {
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (mime == null) {
                continue;
            }

            if (mime.equals(MIME_TYPE)) {
                indexes[0] = trackIndex;
            } else if (mime.startsWith("audio")) {
                indexes[1] = trackIndex;
            }
        }
        return indexes;
    }

    // 取出一帧解码数据并叠加图片
    private FrameData getFrameData() {
        // Takes the oldest decoded frame and draws its bitmap into the frame bytes; since the copy
        // is shallow, the overlay writes into the same array that was queued.
        long k = System.currentTimeMillis();
        if (timeDataContainer.isEmpty()) {
            VLog.v(TAG, "getFrameData timeDataContainer.isEmpty(), return null.");
            return null;
        }
        FrameData fd = timeDataContainer.remove(0).copyFrame();
        if (DEBUG)
            VLog.v(TAG, "getFrameData wait to clone, cost = " + (System.currentTimeMillis() - k));

        if (fd != null && fd.bitmap != null) {
            VideoUtil.overlayFrame(fd.data, fd.bitmap, fd.overlayApplied);
        }
        if (DEBUG)
            VLog.v(TAG, "getFrameData wait to overlayFrame, cost = " + (System.currentTimeMillis() - k));

        return fd;
    }

    // 解码、提取线程任务
    private class ExtractThread extends Thread {
        @Override
        public void run() {
            extractor_over = false;
            while (!extractor_over) {
                try {
                    feedDecoder();
                } catch (Exception e) {
                    if (mListener != null)
                        mListener.onError(samplerClip.getUri());
                    isSupportMdecode = false;
                    VLog.v(TAG, e.toString());
                    stopCode();
                }
            }
        }
    }

    /**
     * Moves one compressed sample from the extractor into the decoder and drains whatever output
     * is ready; at end of input it signals end of stream and drains the decoder completely.
     */
    private void feedDecoder() {
        int inputIndex, sampleSize;
        if (DEBUG)
            VLog.v(TAG, "extract:start ");
        long k = System.currentTimeMillis();
        // A timeout of -1 waits without limit for a free input buffer.
        inputIndex = mVideoDecoder.dequeueInputBuffer(-1);
        if (inputIndex < 0) {
            VLog.v(TAG, "=========== code over =======");
            return;
        }

        ByteBuffer inputBuffer = videoDecoderInputBuffers[inputIndex];
        inputBuffer.clear();
        // 提取mp4视频数据信息
        sampleSize = mVideoExtractor.readSampleData(inputBuffer, 0);
        if (sampleSize < 0) {
            // decode/handle/encode over
            VLog.v(TAG, "extract Over return");
            mVideoDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Cleared before draining so the loop below runs until decodeFrame sees the decoder's
            // end-of-stream flag, or until a stop request.
            mDecoderEos = false;
            while (!mDecoderEos && !stopped) {
                // An input index of -1 makes decodeFrame skip queueing, so the null BufferInfo is
                // never read.
                decodeFrame(null, -1);
            }
            extractor_over = true;
            return;
        }

        // 将提取到的裸流数据,封装到 BufferInfo 中
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.offset = 0;
        bufferInfo.size = sampleSize;
        bufferInfo.flags = mVideoExtractor.getSampleFlags();
        bufferInfo.presentationTimeUs = mVideoExtractor.getSampleTime();

        // The sample is queued before advance, so the extractor moves to the next sample only
        // after this one was handed to the decoder.
        decodeFrame(bufferInfo, inputIndex);
        // 前进到下一个样本
        mVideoExtractor.advance();

        if (DEBUG)
            VLog.v(TAG, "extract:end, cost " + (System.currentTimeMillis() - k));
    }

    /**
     * Back-pressure for ExtractThread: it polls every 5 ms while more than 10 frames wait, so the
     * queue holds at most 11 frames, as only this thread adds to it.
     */
    private void enqueueFrame(final byte[] data, final MediaCodec.BufferInfo bufferInfo) {
        // 容器中待处理数据过多时等待
        while (timeDataContainer.size() > 10) {
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                if (mListener != null)
                    mListener.onError(samplerClip.getUri());
                isSupportMdecode = false;
                VLog.e(TAG, e.toString());
            }
        }
        // 将解码后的数据放入到 解码渲染到内存数据容器中
        mFrameIndex += 1;
        handleFrame(data, bufferInfo);
    }

    /**
     * Each dequeueOutputBuffer call waits at most 50000 µs, that is 50 ms.
     */
    int mDecodeTimeOutUs = 50000;
    int mEncodeTimeOutUs = 50000;

    // 解码器输出一个缓冲区数据
    private void decodeFrame(MediaCodec.BufferInfo bufferInfo, int inputIndex) {
        if (DEBUG)
            VLog.v(TAG, "decode:start");
        long k = System.currentTimeMillis();
        // 将需要解码的数据交给mediaDecode进行解码
        if (inputIndex >= 0) {
            mVideoDecoder.queueInputBuffer(inputIndex, 0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        }
        MediaCodec.BufferInfo decodeBufferInfo = new MediaCodec.BufferInfo();
        // get decoder output
        int outputIndex;
        long length;
        byte[] array;
        long startMs = System.currentTimeMillis();
        outputIndex = mVideoDecoder.dequeueOutputBuffer(decodeBufferInfo, mDecodeTimeOutUs);
        if (DEBUG)
            VLog.v(TAG, "mediaDecode.dequeueOutputBuffer wait 2 cost = " + (System.currentTimeMillis() - startMs));
        switch (outputIndex) {
            // 输出缓冲区发生变化
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                if (DEBUG)
                    VLog.v(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                videoDecoderOutputBuffers = mVideoDecoder.getOutputBuffers();
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if (DEBUG)
                    VLog.v(TAG, "New format " + mVideoDecoder.getOutputFormat());
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                if (DEBUG)
                    VLog.v(TAG, "decode dequeueOutputBuffer timed out!");
                break;
            default:
                // Keeps dequeuing after each released buffer, waiting up to 50 ms each time, so
                // frames that complete in quick succession are taken in one call.
                while (outputIndex >= 0) {

                    if ((decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mDecoderEos = true;
                    }
                    ByteBuffer outputBuffer = videoDecoderOutputBuffers[outputIndex];
                    length = decodeBufferInfo.size;
                    // The frame is copied out because the output buffer is returned to the decoder
                    // at the end of this iteration.
                    array = new byte[(int) length];
                    outputBuffer.get(array);
                    outputBuffer.clear();

                    // 输出数据超过一帧yuv大小时，只保留末尾一帧大小的数据
                    if (decodeBufferInfo.size > mMaxYuvDecodeOutputBufferSize && mMaxYuvDecodeOutputBufferSize != -1) {
                        if (DEBUG)
                            Log.v(TAG, "bufferInfo.size = " + decodeBufferInfo.size + ", offset = "
                                + (decodeBufferInfo.size - mMaxYuvDecodeOutputBufferSize));
                        mIsFrameTruncated = true;
                        byte[] newArray = new byte[mMaxYuvDecodeOutputBufferSize];
                        System.arraycopy(array, decodeBufferInfo.size - mMaxYuvDecodeOutputBufferSize, newArray, 0,
                            mMaxYuvDecodeOutputBufferSize);
                        array = newArray;
                    } else {
                        mIsFrameTruncated = false;
                    }

                    MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                    // The end-of-stream flag is stripped so decoded frames never pass it to the
                    // encoder; EncodeInputThread signals encoder end of stream on its own.
                    frameInfo.set(0, array.length, decodeBufferInfo.presentationTimeUs,
                        decodeBufferInfo.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    if (array.length == 0) {
                        // the end-of-stream buffer carries no frame
                    } else if (mIsFrameTruncated) {
                        // 解码后的码流
                        enqueueFrame(array, frameInfo);
                    } else {
                        enqueueFrame(array, frameInfo);
                    }
                    mVideoDecoder.releaseOutputBuffer(outputIndex, false);
                    // Later dequeues in this loop refill decodeBufferInfo, which the length and
                    // truncation checks above read.
                    outputIndex = mVideoDecoder.dequeueOutputBuffer(decodeBufferInfo, mDecodeTimeOutUs);
                    // Counts every output buffer released, including the empty end-of-stream one.
                    mDecodeFrameNum++;
                }
        }
        long dstCost = System.currentTimeMillis() - k;
        if (DEBUG)
            VLog.v(TAG, "decode:end , cost = " + dstCost);
        mDecodeCostTotalTime += dstCost;
    }

    // 画面叠加线程
    private class FrameHandleThread extends Thread {
        @Override
        public void run() {
            while (mFrameHandle) {
                if (DEBUG) {
                    VLog.v(TAG, "FrameHandleRunnable timeDataContainer.siae = " + timeDataContainer.size()
                        + ", decodeOver = " + extractor_over);
                }
                if (!timeDataContainer.isEmpty()) {
                    FrameData fd_eat = getFrameData();
                    if (fd_eat != null) {
                        // 准备好数据，交给编码输入
                        frameHandleDataContainer.add(fd_eat);
                        frameHandleDataNum++;
                    } else {
                        if (DEBUG) {
                            VLog.v(TAG, "drop frame data; ");
                        }
                    }
                    // Loops straight back so the queue is emptied before extractor_over is
                    // checked.
                    continue;
                }
                //timeDataContainer为空,且解码结束，frameHandling=false
                if (!extractor_over) {
                    try {
                        sleep(10);//线程休眠
                    } catch (InterruptedException e) {
                        if (mListener != null)
                            mListener.onError(samplerClip.getUri());
                        VLog.v(TAG, e.toString());
                        stopCode();
                    }
                } else {
                    VLog.v(TAG, "frameHandling 1 = false; break");
                    mFrameHandle = false;
                    break;
                }
            }
            VLog.v(TAG, "frameHandling 2 = false;");
            mFrameHandle = false;
        }
    }

    // 编码输入
    private class EncodeInputThread extends Thread {
        @Override
        public void run() {
            mEncodeInput = true;
            while (mEncodeInput) {
                // 准备好数据，开始编码
                if (!frameHandleDataContainer.isEmpty()) {
                    try {
                        feedEncoder();
                    } catch (Exception e) {
                        if (mListener != null)
                            mListener.onError(samplerClip.getUri());
                        isSupportMdecode = false;
                        VLog.v(TAG, e.toString());
                        stopCode();
                    }
                } else {
                    // frame handle over,so encode input over
                    if (extractor_over && !mFrameHandle) {
                        // The encoder is told that no frame follows, so it hands out the frames
                        // it still holds.
                        if (!stopped) {
                            // Waits without limit for an input buffer; the buffer carries no data,
                            // only the end-of-stream flag.
                            mVideoEncoder.queueInputBuffer(mVideoEncoder.dequeueInputBuffer(-1), 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        }
                        mEncodeInput = false;
                        // 循环退出
                        break;
                    }
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        if (mListener != null)
                            mListener.onError(samplerClip.getUri());
                        isSupportMdecode = false;
                        VLog.v(TAG, e.toString());
                    }
                }
            }
            mEncodeInput = false;
        }
    }

    private int mEncodeInputNum;

    /**
     * Takes the oldest overlaid frame and queues its bytes into an encoder input buffer with the
     * decoder's timestamp.
     */
    private void feedEncoder() {
        if (DEBUG)
            VLog.v(TAG, "encodeInput____:start");
        long k = System.currentTimeMillis();
        FrameData fd = frameHandleDataContainer.remove(0).copyFrame();
        byte[] frame;
        if (fd == null) {
            if (DEBUG) VLog.v(TAG, "encode frame == null ");
            return;
        }
        frame = fd.data;
        int inputIndex, inputLen;
        // The int literal 0xFFFFFFFF is -1, widened to a long -1, so this waits without limit.
        inputIndex = mVideoEncoder.dequeueInputBuffer(0xFFFFFFFF);
        if (inputIndex < 0) {
            if (DEBUG) VLog.v(TAG, "dequeueInputBuffer return inputIndex " + inputIndex + ",then break");
            mVideoEncoder.signalEndOfInputStream();
        }

        ByteBuffer inputBuffer = mVideoEncoder.getInputBuffers()[inputIndex];
        inputBuffer.clear();
        inputBuffer.put(frame);
        // The size equals the frame array length, because decodeFrame built this BufferInfo from
        // that length at offset 0.
        inputBuffer.limit(fd.bufferInfo.size);
        inputLen = frame.length;

        // Flags are the decoder's output flags with end of stream already removed.
        mVideoEncoder.queueInputBuffer(inputIndex,
            0, // offset
            inputLen,
            fd.bufferInfo.presentationTimeUs,
            fd.bufferInfo.flags);

        mEncodeInputNum++;
        long encodeInputCost = System.currentTimeMillis() - k;
        if (DEBUG)
            VLog.v(TAG, "encodeInput____:end, cost = " + encodeInputCost);
        mEncodeInputCostTotalTime += encodeInputCost;
    }

    // 编码输出
    private class EncodeOutputThread extends Thread {
        @Override
        public void run() {
            // keep draining until encode input has stopped and the encoder handed out its
            // end-of-stream buffer; once stopped, until a drain pass produced no output
            while (mEncodeInput || mEncodeOutputThreadDone) {
                if (!mEncodeInput) {
                    mEncodeOutputThreadDone = !mEncoderEos && !stopped;
                }
                try {
                    if (drainEncoder())
                        mEncodeOutputThreadDone = true;
                } catch (Exception e) {
                    if (mListener != null)
                        mListener.onError(samplerClip.getUri());
                    isSupportMdecode = false;
                    VLog.v(TAG, e.toString());
                    stopCode();
                }
            }
            VLog.v(TAG, "EncodeOutputRunnable break;");
            if (mMediaMuxer != null && DEBUG) {
                VLog.d(TAG, mMediaMuxer.toString());
            }
            // Audio is appended after all video samples, since both extractors share the running
            // muxer.
            if (isSupportMdecode) {
                handleAudio(mMediaMuxer, samplerClip);
            }
            // Called whether or not an error occurred.
            release();
            stopped = true;
            if (isSupportMdecode) {
                onComplete();
            }
            if (DEBUG)
                VLog.v(TAG, "decodeFrameNum = " + mDecodeFrameNum
                    + ", decodeCostTotalTime = " + mDecodeCostTotalTime / 1000 + "s, "
                    + ", encodeOutputTotalNum = " + mEncodeOutputTotalNum
                    + ", timeDataTotalNum = " + timeDataNum
                    + ", frameHandleDataTotalNum = " + frameHandleDataNum
                    + ", encodeFrameTimeOutNum = " + mEncodeFrameTimeOutNum
                    + ", encodeInputCostTotalTime = " + mEncodeInputCostTotalTime / 1000 + "s"
                    + ", encodeOutputCostTotalTime = " + mEncodeOutputCostTotalTime / 1000);

        }
    }

    // write video frame to file
    private boolean drainEncoder() {
        if (DEBUG)
            VLog.v(TAG, "encodeOutput____:start");
        long k = System.currentTimeMillis();
        int outputIndex;
        boolean outputDone = false;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int drainCount = 0;
        while (!outputDone && drainCount < 2) {
            // 获得等待时间
            long orginK = System.currentTimeMillis();
            outputIndex = mVideoEncoder.dequeueOutputBuffer(bufferInfo, mEncodeTimeOutUs);
            long endK = System.currentTimeMillis();
            if (DEBUG)
                VLog.v(TAG, "mediaEncode dequeueOutputBuffer wati to cost = " + (endK - orginK));
            drainCount++;
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    if (DEBUG)
                        VLog.v(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    MediaFormat encodeMediaFormat = mVideoEncoder.getOutputFormat();
                    // 将角度信息存储到视频格式中
                    String keyRotation = "rotation-degrees";
                    // Stored under the platform key for rotation so the muxer records it in the
                    // output; the value here is 0.
                    encodeMediaFormat.setInteger(keyRotation, mVideoRotation);
                    if (DEBUG)
                        VLog.v(TAG, "mediaEncode____ find New format " + encodeMediaFormat);
                    // The source video track index is replaced by the muxer's index, which every
                    // later writeSampleData uses.
                    mVideoTrack = mMediaMuxer.addTrack(encodeMediaFormat);
                    // Audio tracks were already added in openInput, so the muxer starts with both
                    // video and audio tracks.
                    mMediaMuxer.start();
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // no output available yet
                    if (DEBUG)
                        VLog.v(TAG, "encode dequeueOutputBuffer timed out!");
                    mEncodeFrameTimeOutNum++;
                    break;
                default:
                    // Writes every encoded buffer that becomes available, waiting up to 50 ms for
                    // each next one.
                    while (outputIndex >= 0) {

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            mEncoderEos = true;
                        }
                        ByteBuffer buf = mVideoEncoder.getOutputBuffers()[outputIndex];
                        if (DEBUG)
                            VLog.v(TAG, "bufferInfo.offset = " + bufferInfo.offset + ", size = " + bufferInfo.size);

                        // 将视频编码数据写入muxer
                        mMediaMuxer.writeSampleData(mVideoTrack, buf, bufferInfo);
                        mEncodeOutputTotalNum++;

                        mVideoEncoder.releaseOutputBuffer(outputIndex, false);
                        outputIndex = mVideoEncoder.dequeueOutputBuffer(bufferInfo, mEncodeTimeOutUs);
                        // Marks that this call produced output, which also stops the outer loop
                        // after this pass.
                        outputDone = true;
                    }
                    break;
            }
            if (DEBUG)
                VLog.v(TAG, "encode outputIndex = " + outputIndex
                    + ", isOutputDone = " + outputDone
                    + ", encodeOutputTotalNum = " + mEncodeOutputTotalNum
                    + ", encodeInputTotalNum = " + mEncodeInputNum
                    + ", timeDataTotalNum = " + timeDataNum
                    + ", frameHandleDataTotalNum = " + frameHandleDataNum
                    + ", dequeueOutputBufferTime = " + drainCount);
        }

        long dstCost = System.currentTimeMillis() - k;
        if (DEBUG)
            VLog.v(TAG, "encodeOutput____:end, cost = " + dstCost);
        mEncodeOutputCostTotalTime += dstCost;

        return outputDone;
    }
}
