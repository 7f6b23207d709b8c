/*
 * Base for SurfaceView players: it holds the player status, video and parent sizes, zoom mode,
 * margins and decode or frame-pacing settings that subclasses read, declares the playback calls
 * each subclass must supply, and gives no-op or fixed-value defaults for optional features.
 * Resizing is asynchronous: updateZoomMode posts message 1 to uiHandler, whose handler calls
 * layoutSurfaceView with curAspectRatio and the stored parent size. layoutSurfaceView works out a
 * target box for the zoom mode, turns it into LinearLayout params and margins for the SurfaceView,
 * and pins the holder's buffer to the visible video size. Subclasses must set the visible video
 * size before a relayout, or the relayout is skipped.
 */
package com.bririrex.app.sdk.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.player.utils.VPlayerUtil;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;

public abstract class AbsMediaPlayerLib {
    public static enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_INITED, PLAYER_PREPARED, PLAYER_PREPARING, PLAYER_LOADING, PLAYER_PLAYING, PLAYER_PAUSE, PLAYER_PLAYBACK_END, PLAYER_STOP, PLAYER_ERR,PLAYER_END,PLAYER_UNCONNECT
    }

    /**
     * The surface fits inside the parent, keeping the video's aspect ratio.
     */
    public final static int SURFACE_BEST_FIT = 1;

    /**
     * The surface fills the parent's width, keeping the video's aspect ratio.
     */
    public final static int SURFACE_FIT_HORIZONTAL = 2;

    /**
     * The surface fills the parent's height, keeping the video's aspect ratio.
     */
    public final static int SURFACE_FIT_VERTICAL = 3;

    /**
     * The surface fills the whole parent.
     */
    public final static int SURFACE_FILL = 4;

    /**
     * The surface is a 16:9 area fitted inside the parent.
     */
    public final static int SURFACE_16_9 = 5;

    /**
     * The surface is a 4:3 area fitted inside the parent.
     */
    public final static int SURFACE_4_3 = 6;

    /**
     * Original video size, or best fit if it does not fit inside the parent.
     */
    public final static int SURFACE_ORIGINAL = 7;

    /**
     * Keeps the current aspect ratio mode.
     */
    public final static int SURFACE_OLD = 8;

    /**
     * Like 16:9, with a few extra pixels of width.
     */
    public final static int SURFACE_16_9_NOT_FULLSCREEN = 9;

    /***************static const*****************/
    public final static int PLAY_LOCALFILE_CACHE = 50;
    public final static int PLAY_NETWORKFILE_CACHE = 2000;
    public final static int PLAY_NETWORKFILE_CACHE_COMPRESS = 1000;
    /**
     * Evaluates to 2100: 2000 * 1.05f = 2100.0f, then the cast truncates to int.
     */
    public final static int PLAY_NETWORKFILE_CACHE_UN_COMPRESS = (int)(PLAY_NETWORKFILE_CACHE*1.05f);
    public final static int PLAYBACK_CACHE = 5000;
    /**
     * 播放类型
     */
    //实时播放
    public final static int play_type_live = 0;
    //回放
    public final static int play_type_playback = 1;
    //本地文件
    public final static int play_type_localfile = 2;
    //网络文件
    public final static int play_type_network = 3;

    /**
     * Starts idle; setStatus or subclass code moves it, and getStatus only reports it.
     */
    protected PLAYER_STATUS status = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * A non-zero value here replaces the matching margin that layoutSurfaceView computes; 0 keeps
     * the computed margin, so a margin of exactly 0 cannot be forced.
     */
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    public boolean isPlayBack;

    protected int videoWidth;
    protected int videoHeight;
    protected int surfaceParentWidth;
    protected int surfaceParentHeight;
    public SurfaceView mSurfaceView;
    protected Context context;
    /**
     * Zoom mode used when uiHandler relays out; layoutSurfaceView stores the mode it applied back
     * here, which is how SURFACE_OLD keeps the previous mode.
     */
    protected int curAspectRatio = SURFACE_FIT_HORIZONTAL;
    /**
     * Size passed to SurfaceHolder.setFixedSize; 0 in either one means not yet set, and
     * layoutSurfaceView then fills it from the visible video size.
     */
    protected int fixedHeight;
    protected int fixedWidth;
    /**
     * Visible picture size set by subclasses; while either is 0, every relayout is skipped.
     */
    protected int videoVisibleHeight;
    protected int videoVisibleWidth;
    protected boolean hwDecodeMode = false;
    protected int streamEncType=0;
    protected int streamDecodeType=0;
    protected int streamRgbToType=44;
    /**
     * Milliseconds per frame: the default 33 is about 30 fps, and setPreViewFrameRate replaces it
     * with 1000 / fps.
     */
    protected int frameInterval=33;
    //frame queue.
    protected  int  cacheBitmapMax = 4;
    protected  int  cacheBitmapMin = 3;

    /**
     * Frame-drop bounds; setPreViewFrameRate widens them to 8 and -8 when a frame lasts 40 ms or
     * more, that is 25 fps or slower.
     */
    protected int frameDropUpper=5;
    protected int frameDropLower=-3;
    protected  SurfaceHolder.Callback surfaceCallback;
    public int transport=0;

    /**
     * -1 by default; setPreviewCodeStreamExToCallBack(true) sets it to 0, and nothing in this
     * class sets it back.
     */
    public int callbackError = -1;
    public int dropFrameType=0;
    private boolean showSurfaceViewBottom;
    /**
     * 视频播放数度,pitch
     */
    public float speed, pitch;


    protected int pendingRotation = 0;
    /**
     * Pixel aspect ratio as width:height; anything other than 1:1 stretches the visible width
     * before the display ratio is worked out.
     */
    protected int aspectWidth = 1;
    protected int aspectHeight = 1;
    /**
     * An alignment mask used to enforce different sizings as a multiple of 2,
     * 4, 8, or 16 pixels.
     */
    protected int alignMask = 4;
    protected boolean surfaceReady = false;


    /**
     * Starts from NetworkContast.avDataPort; setAvDataPort replaces it for this player instance
     * only.
     */
    protected int avDataPort = NetworkContast.avDataPort;

    /**
     * Only message 1 does anything: it relays out the surface with curAspectRatio, which is how
     * updateZoomMode's request reaches layoutSurfaceView.
     */
    public WeakHandler<AbsMediaPlayerLib> uiHandler = new WeakHandler<AbsMediaPlayerLib>(this){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // layoutSurfaceView needs the context for screen metrics and dp conversion, so
                // without one the relayout is skipped and the view keeps its old size.
                if (context == null) {
                    VLog.i("AbsMediaPlayerLib", "handleMessage mContext == null,no setZoomMode");
                    return;
                }
                applyZoomMode(curAspectRatio);

            }
        }
    };

    /**
     * Only stores the view and context; no layout happens until updateZoomMode is called.
     */
    public AbsMediaPlayerLib(SurfaceView mSurfaceView, Context context) {
        this.context = context;
        this.mSurfaceView = mSurfaceView;
    }

    /**
     * Uses the stored parent size; 0 in either dimension makes layoutSurfaceView fall back to the
     * screen size.
     */
    private void applyZoomMode(int mode) {
        layoutSurfaceView(mode, surfaceParentWidth, surfaceParentHeight);
    }

    public int getCurAspectRatio() {
        return curAspectRatio;
    }

    public PLAYER_STATUS getStatus() {
        return status;
    }


    public int getSurfaceParentHeight() {
        return surfaceParentHeight;
    }


    public int getSurfaceParentWidth() {
        return surfaceParentWidth;
    }


    public int getVideoHeight() {
        return videoHeight;
    }


    public int getVideoVisibleHeight() {
        return videoVisibleHeight;
    }


    public int getVideoVisibleWidth() {
        return videoVisibleWidth;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 更新地址,surface - view
     *
     * @param mSurfaceView view of surface
     */
    public void init(SurfaceView mSurfaceView) {
        // Passing the view already held returns at once, so the subclass init() does not run again
        // for it; a new view is stored first so that init() sees it.
        if (this.mSurfaceView == mSurfaceView) {
            return;
        }
        updateSurfaceView(mSurfaceView);
        init();
    }

    public boolean isShowSurfaceViewBottom() {
        return showSurfaceViewBottom;
    }

    public void setAvDataPort(int avDataPort) {
        this.avDataPort = avDataPort;
    }

    /**
     * 缓存播放设置最大值最小值
     * @param  max   最大值
     * @param  min   最小值
     */
    public void setCachaBtimapFrame(int  max ,int  min){
        this.cacheBitmapMax = max ;
        this.cacheBitmapMin = min ;
        VLog.v("AbsMediaPlayerLib","setCachaBtimapFrame max:"+this.cacheBitmapMax+" min:"+this.cacheBitmapMin);
    }

    /**
     * Only stores the mode; the surface changes size on the next updateZoomMode.
     */
    public void setCurAspectRatio(int curAspectRatio) {
        this.curAspectRatio = curAspectRatio;
    }

    public void setDropFrameType(int type){
        dropFrameType=type;
    }

    public void setHwDecodeMode(boolean hwDecodeMode) {
        this.hwDecodeMode = hwDecodeMode;
    }

    public void setMargin(int leftMargin,int topMargin,int rightMargin,int bottomMargin){
        marginLeft = leftMargin;
        marginTop = topMargin;
        marginRight = rightMargin;
        marginBottom = bottomMargin;
    }

    /**
     * @param isBufferPlay 是否需要缓存播放
     */
    public int setMediaPath(String mediaPath, int playType, boolean isBufferPlay) {
        // isBufferPlay is not used by this default; the call just forwards to the two-argument
        // setMediaPath.
        return setMediaPath(mediaPath,playType);
    }

    public int setMediaPath(String mediaPath, int playType, int option) {
        // option is likewise ignored here.
        return setMediaPath(mediaPath,playType);
    }

    public abstract int  setMediaPath(String mediaPath, int playType);

    public abstract void init();

    public void setPlayBack(boolean isPlayBack) {
        this.isPlayBack = isPlayBack;
    }

    public void setShowSurfaceViewBottom(boolean showSurfaceViewBottom) {
        this.showSurfaceViewBottom = showSurfaceViewBottom;
    }

    public void setSurfaceParentHeight(int surfaceParentHeight) {
        this.surfaceParentHeight = surfaceParentHeight;
    }

    public void setSurfaceParentWidth(int surfaceParentWidth) {
        this.surfaceParentWidth = surfaceParentWidth;
    }

    /**
     * Swaps the reference only; unlike init(SurfaceView), it neither calls init() nor relays out.
     */
    public void updateSurfaceView(SurfaceView mSurfaceView){
        this.mSurfaceView =mSurfaceView;
    }

    public void setSpeedinessPlay(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public abstract long getCurTime();

    public abstract long getTotalTime();

    public abstract boolean isPlaying();

    public abstract boolean isPause();

    public abstract void play();

    public abstract void restart(final Context ctx);

    public abstract boolean snapshot(String savePath);

    public abstract void destory();

    public abstract void pause();

    public abstract void seekTo(long seekProgress);

    public abstract void stop();

    public void setStreamEncType(int streamEncType) {
        this.streamEncType = streamEncType;
    }

    public void setStreamdecodeType(int streamDecodeType) {
        this.streamDecodeType = streamDecodeType;

    }

    public void setStreamrgbToType(int streamRgbToType) {
        this.streamRgbToType = streamRgbToType;
    }

    public void setMute(boolean mute) {
    }

    public int startRecord(final String savePath) {
        // This default records nothing and returns -1; stopRecord below does the same.
        return -1;
    }

    public int stopRecord() {
        return -1;
    }

    public int getDecodeRType() {
        return 0;
    }


    public void setStatus(PLAYER_STATUS status) {
        this.status = status;
    }

    /**
     * 更新大小位置
     */
    private void layoutSurfaceView(int zoomMode,int tmpParentWidth,int tmpParentHeight) {
        // True while a real parent size is known; when false, the width below is scaled from the
        // full video width instead of being taken directly from the target box.
        boolean getParentWidth = true;
        int modeType = zoomMode;
        DisplayMetrics screen = VPlayerUtil.getDisplaySizeNoHasVirtualKey(context);
        // parent height used for the margins; 16:9 of the screen width when no parent size is known
        int marginParentHeight = tmpParentHeight;
        // Either parent dimension at 0 means unknown, so the whole screen stands in as the parent.
        if (tmpParentWidth == 0 || tmpParentHeight == 0) {
            getParentWidth = false;
            tmpParentWidth = screen.widthPixels;
            tmpParentHeight = screen.heightPixels;
            VLog.v("AbsMediaPlayerLib", "screen.width:" + tmpParentWidth
                    + ",screen.height :" + tmpParentHeight);
            // For example, a 1080-pixel-wide screen gives 1080*9/16 = 607 after integer division.
            marginParentHeight = tmpParentWidth*9/16;
        }

        // A zero dimension on either side leaves nothing to size, and a zero visible height would
        // make the int division for lp.height throw; returning keeps the old layout, buffer size
        // and curAspectRatio.
        if (tmpParentWidth * tmpParentHeight == 0
                || this.getVideoVisibleWidth() * this.getVideoVisibleHeight() == 0) {
            VLog.w("AbsMediaPlayerLib", "Invalid surface size");
            return;
        }



        // Checked before getLayoutParams is read from it below.
        if (mSurfaceView == null) {
            VLog.w("AbsMediaPlayerLib", "Invalid surfaceView, return.");
            return;
        }
        // dar is the pixel aspect ratio and dar2 the ratio the picture is shown at. For 1280x720
        // visible with 1:1 pixels, dar2 = 1.778; with 4:3 pixels, the width becomes 1706.7 and
        // dar2 = 2.370.
        double dar = (double) aspectWidth / aspectHeight;
        double visibleWidth;
        double dar2;
        if (dar == 1) {
            visibleWidth = this.getVideoVisibleWidth();
            dar2 = (double) this.getVideoVisibleWidth() / this.getVideoVisibleHeight();
        } else {
            visibleWidth = dar * this.getVideoVisibleWidth();
            dar2 = visibleWidth / this.getVideoVisibleHeight();
        }
        double ww = tmpParentWidth;
        double hh = tmpParentHeight;
        // Parent ratio; comparing it with dar2, or with a fixed 16:9 or 4:3, decides whether the
        // box is limited by width or by height.
        double dar3 = ww / hh;
        // SURFACE_OLD resolves to the mode last applied.
        if (modeType == SURFACE_OLD) {
            modeType = curAspectRatio;
        }
        int dw;
        // dh starts at the full parent height, so cases that only set dw keep it.
        int dh = tmpParentHeight;
        switch (modeType) {
            case SURFACE_16_9_NOT_FULLSCREEN:
            case SURFACE_16_9: // 16:9 模式
                // A parent narrower than 16:9 limits by width: for a 1080x1920 parent, 1080 /
                // 1.778 = 607.5 rounds up to dh = 608 with dw = 1080; a wider parent keeps the
                // full height and sets dw = height * 16/9.
                if (dar3 < 16.0 / 9.0) {
                    dh = (int) (Math.ceil(ww / (16.0 / 9.0)));
                    dw = tmpParentWidth;
                } else {
                    dw = (int) (Math.ceil(hh * (16.0 / 9.0)));
                }
                break;
            case SURFACE_4_3: // 4:3 模式
                // Same width-or-height choice as 16:9, against 4:3.
                if (dar3 < 4.0 / 3.0) {
                    dh = (int) (Math.ceil(ww / (4.0 / 3.0)));
                    dw = tmpParentWidth;
                } else {
                    dw = (int) (Math.ceil(hh * (4.0 / 3.0)));
                }
                break;
            // Full parent width with the height from the picture ratio; dh can exceed the parent
            // height, which the negative top margin below offsets when showSurfaceViewBottom is
            // set.
            case SURFACE_FIT_HORIZONTAL:// 填充ww宽度
                dh = (int) (Math.ceil(ww / dar2));
                dw = tmpParentWidth;
                break;
            // Full parent height with the width from the picture ratio; dw may exceed the parent
            // width.
            case SURFACE_FIT_VERTICAL:// 填充hh高度
                dw = (int) (Math.ceil(hh * dar2));
                break;
            // Limits by whichever side runs out first: a 640x480 picture (dar2 1.333) in a
            // 1920x1080 parent has dar3 1.778, so dw = ceil(1080 * 1.333) = 1440 and dh stays
            // 1080.
            case SURFACE_BEST_FIT:
                if (dar3 < dar2) {
                    dh = (int) (Math.ceil(ww / dar2));
                    dw = tmpParentWidth;
                } else {
                    dw = (int) (Math.ceil(hh * dar2));
                }
                break;
            // Keeps the visible size when it fits the parent in both directions, so 640x360 in a
            // 1080x1920 parent stays 640x360; otherwise it falls back to the best-fit rule.
            case SURFACE_ORIGINAL:// 原始尺寸
                if (getVideoVisibleHeight() <= tmpParentHeight
                        && !(visibleWidth > ww)) {
                    dh = getVideoVisibleHeight();
                    dw = (int) visibleWidth;
                } else {
                    if (dar3 < dar2) {
                        dh = (int) (Math.ceil(ww / dar2));
                        dw = tmpParentWidth;
                    } else {
                        dw = (int) (Math.ceil(hh * dar2));
                    }
                }

                break;
            // Fills the parent; unknown mode values land here as well.
            case SURFACE_FILL:// 填充满
            default:
                dw = tmpParentWidth;
                break;
        }
        int alignedWidth = (getVideoVisibleWidth() + alignMask) & ~alignMask;
        // The cast requires LinearLayout.LayoutParams on the SurfaceView; any other params type
        // throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSurfaceView.getLayoutParams();
        // Sizes are scaled from the visible to the full video size in int arithmetic, so the extra
        // rows and columns fall outside the target box; with full height 1088, visible 1080 and dh
        // 608, this gives 1088*608/1080 = 612.
        lp.width = getParentWidth ? dw
                : (int) (Math.ceil(getVideoWidth() * dw / this.getVideoVisibleWidth()));
        lp.height = (int) (Math.ceil(getVideoHeight() * dh / this.getVideoVisibleHeight()));
        // Grows whichever side falls short, so lp matches the target ratio without shrinking.
        // Continuing with 1080x612 against 1080x608: alpha 1.776 exceeds 1.765, so the width
        // becomes ceil(612 * 1.776) = 1088.
        double alpha = (double) dw / dh;
        double aspect = (double) lp.width / lp.height;
        if (aspect > alpha) {
            lp.height = (int) (lp.width / alpha);
        } else {
            lp.width = (int) (Math.ceil((double) lp.height * alpha));
        }
        // Doubles each overshoot past the target box: 612 over 608 becomes 616, and 1088 over 1080
        // becomes 1096.
        lp.height = lp.height + lp.height - dh;
        lp.width = lp.width + lp.width - dw;
        // This mode widens the view further by VPlayerUtil.dip2px(context, 7).
        if (modeType == SURFACE_16_9_NOT_FULLSCREEN) {
            int dpw = VPlayerUtil.dip2px(context,7);
            lp.width += dpw;
        }
        // Reset first so that margins from a previous layout don't carry over.
        lp.leftMargin = 0;
        lp.topMargin = 0;
        int rw = lp.width;
        int rh = lp.height;
        // The holder buffer follows the visible video size, not the view size, so only the
        // on-screen scaling changes with the zoom mode; the check below resyncs it whenever the
        // visible width changes.
        if (fixedHeight == 0 || fixedWidth == 0) {
            fixedWidth = getVideoVisibleWidth() > 0 ? getVideoVisibleWidth()
                    : rw;
            fixedHeight = getVideoVisibleHeight() > 0 ? getVideoVisibleHeight()
                    : rh;
        }

        if ((getVideoVisibleWidth() != 0)) {
            if (fixedWidth != getVideoVisibleWidth()) {
                fixedWidth = getVideoVisibleWidth();
                fixedHeight = getVideoVisibleHeight();
            }
        }
        mSurfaceView.getHolder().setFixedSize(fixedWidth, fixedHeight);

        // When the stretched height overflows the reference height (the screen height or the 16:9
        // value, whichever is smaller), half the overflow becomes a negative top margin that
        // centres it: 1000 tall in 607 gives -393/2 = -196.
        if (modeType == SURFACE_FIT_HORIZONTAL) {
            if (showSurfaceViewBottom) {
                int surfaceParentHeight = screen.heightPixels;
                if (marginParentHeight < surfaceParentHeight) {
                    surfaceParentHeight = marginParentHeight;
                }
                if (surfaceParentHeight != 0) {
                    int marginTop = (lp.height - surfaceParentHeight);
                    if (marginTop > 0) {
                        marginTop = (-marginTop / 2);
                        lp.topMargin = marginTop;
                    }
                }
            }
        } else if (modeType == SURFACE_BEST_FIT) {

            // Centres horizontally against the screen width, not the parent width.
            if (lp.width < screen.widthPixels) {
                lp.leftMargin = (screen.widthPixels - lp.width) / 2;
            }
            // The whole vertical gap goes above the view, so it rests on the bottom of the
            // reference height.
            int surfaceParentHeight = screen.heightPixels;
            if (marginParentHeight < surfaceParentHeight) {
                surfaceParentHeight = marginParentHeight;
            }
            if (lp.height < surfaceParentHeight) {
                int marginTop = (surfaceParentHeight - lp.height);
                lp.topMargin = marginTop;
            }
        }
        // Explicit margins from setMargin override the computed ones, side by side.
        if(marginLeft != 0){
            lp.leftMargin = marginLeft;
        }
        if(marginTop != 0){
            lp.topMargin = marginTop;
        }
        if(marginRight != 0){
            lp.rightMargin = marginRight;
        }
        if(marginBottom != 0){
            lp.bottomMargin = marginBottom;
        }
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
        // Recorded only after the params are applied; the early returns above leave the previous
        // mode in place.
        this.curAspectRatio = modeType;
        VLog.v("AbsMediaPlayerLib", "mSurfaceView size"
                + ",mVideoVisibleWidth:" + getVideoVisibleWidth()
                + "-mVideoVisibleHeight" + getVideoVisibleHeight()
                + ",video.width:" + getVideoWidth() + ",video.height :"
                + getVideoHeight() + ",lp.width:" + lp.width + ",lp.height :"
                + lp.height + ",alignedWidth:" + alignedWidth
                + ",lp.leftMargin:" + lp.leftMargin + ",lp.topMargin:"
                + lp.topMargin + ",isShowSurfaceViewBottom:"
                + showSurfaceViewBottom + ",tmpParentWidth:" + tmpParentWidth
                + ",tmpParentHeight:" + marginParentHeight+ ", modeType = " + modeType);
        VLog.v("AbsMediaPlayerLib", "mSurfaceView size,leftMargin:" + marginLeft+" topMargin:" + marginTop+" rightMargin:" + marginRight+
                " bottomMargin:" + marginBottom+
                " ,setFixedSize ,videoWidth:" + fixedWidth
                + " videoHeight:" + fixedHeight);
    }

    public void setCacheView(View view) {

    }

    public void setBufferDuration(int seconds) {
    }

    public int getPercent2Start() {
        return 0;
    }

    public void setPercent2Start(int percent2start) {
    }

    public void setPlaybackShowCache(boolean playbackShowCache) {

    }

    public void seekToPause(String path, int play_type_networkfile, long seekTo) {
    }

    public abstract void refresh(String path, int play_type_networkfile);

    public void setNetworkCache(int playNetworkfileCacheCompress) {
    }

    public void setLooping(boolean needLooping) {
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public void setPreViewFrameRate(int preViewFrameView) {
        // Non-positive rates are rejected before the division; above 1000 fps, the integer
        // division gives 0.
        if (preViewFrameView <= 0) {
            Log.v("AbsMediaPlayerLib", "preViewFrameView = " + preViewFrameView + ", invalid data.");
            return;
        }
        // For example, 30 fps gives 33 ms, while 25 fps gives 40 ms and widens the drop bounds to
        // 8 and -8.
        frameInterval = 1000 / preViewFrameView;
        if (frameInterval >= 40) {
            frameDropUpper = 8;
            frameDropLower = -8;
        }
        Log.v("AbsMediaPlayerLib", "preViewFrameView = " + preViewFrameView +" FRAME_FRE = "+frameInterval);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {

    }
    public void setOnCompleteListener(MediaPlayer.OnCompletionListener completionListener) {

    }

    /**
     * false leaves callbackError as it is rather than resetting it to -1.
     */
    public void setPreviewCodeStreamExToCallBack(boolean isPreviewCodeStreamExToCallBack){
        if(isPreviewCodeStreamExToCallBack)
            callbackError = 0;
    }

    public void setRtspTransport(int transport){
        this.transport = transport;
    }

    /**
     * 更新视图大小
     */
    public void updateZoomMode() {
        // Set before the message is queued, so it is already true when the relayout runs; nothing
        // in this class clears it.
        this.isSurfaceChangeing = true;
        Message msg = uiHandler.obtainMessage(1);
        uiHandler.sendMessage(msg);
    }

    public boolean isSurfaceChangeing = false;

}
