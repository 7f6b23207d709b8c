/*
 * Shows a horizontal strip of up to ten video thumbnails with a draggable selection box, and maps
 * the box's centre to a point in the video's duration so the user can pick a cover frame. setVideo
 * stores the path and duration, refreshes the time label, and starts background thumbnail
 * extraction, which disables seeking until its result arrives. Touches go to a GestureDetector:
 * onDown checks whether the press landed near the box, and onScroll moves the box within the strip
 * bounds computed in init, updates progress, and throttles updates to the label and the listener.
 * Thumbnails reach the strip either from the task's result or from extraction callbacks, and both
 * routes go through addVedioThumb.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.video.VideoOperateListener;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.video.VideoLib;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TouchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGestureListener so the view can serve as the listener of its own GestureDetector,
 * which onTouchEvent feeds.
 */
public class VideoCoverSelSeekBar extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * Number of thumbnail slots across the strip; it fixes both the thumbnail width in init and
     * the cap on decoded images in fillVedioThumb.
     */
    public static final int MAXIMGNUM         = 10;
    private static final int ID_HANDLER_UPDATE_CROPBAR = 0x101;
    private static final String TAG = "VideoCoverSelSeekBar";
    /**
     * Static, so each instance's init overwrites the bounds for all instances; they hold the x
     * range, in parent coordinates, that the box centre may take.
     */
    private static int MAXLEFTMARGIN;         //thumbnail最大左边界
    private static int MINLEFTMARGIN;         //thumbnail最小左边界
    /**
     * Minimum gap in milliseconds between two time-label and listener updates during a drag.
     */
    private static final int PERIOD_TIME=40;
    private OnSeekListener seekListener;
    private RelativeLayout coverDownThumb;
    private View coverUpThumb;
    private ProgressBar waitBar;
    // 显示视频缩略图
    private LinearLayout coverThumbnailView;
    private TextView selectTime;
    private DisplayMetrics dm;
    private boolean seekEnable = true;
    private GestureDetector mGestureDetector;
    /**
     * Extra touch slop around the box, set on every onDown: 8dp horizontally, none vertically.
     */
    private int roundX;
    private int roundY;
    private GestureMode gestureMode;
    private RelativeLayout.LayoutParams rlp=null;
    /**
     * Current x of the selection box centre, kept between MINLEFTMARGIN and MAXLEFTMARGIN.
     */
    private int locationX = 0;
    /**
     * Fraction of the strip width left of the box centre; the clamp on locationX keeps it between
     * 0 and 1.
     */
    private float progress = 0;
    private int thubmnailHeight;
    private int thubmnailWidth;
    private ViewGroup.LayoutParams coverSacleLp;
    private LayoutParams thumbnailLp;
    private Context mContext;
    private VideoLib vlib;
    private long videoTotalTime;
    private String vedioUrl;
    private VideoCoverSelSeekBar instance;
    private VideoOperateListener videoOperateListener;
    private long lastScrollTime;
    
    /**
     * onDown assigns only idle or select, and onScroll moves the box only in select.
     */
    private enum GestureMode{
        idle,
        total,
        crop,
        left,
        right,
        select;
    }
    
    /**
     * onStartTrackingSeek fires on each ACTION_DOWN, onStopTrackingSeek on ACTION_UP, and
     * onSeekTimeChanged during drags with fromUser true and the time computed as progress times
     * the total duration.
     */
    public interface OnSeekListener {
        void onSeekTimeChanged(VideoCoverSelSeekBar b, long time, boolean fromUser);
        void onSeekProgessChanged(VideoCoverSelSeekBar b, int newProgess, boolean fromUser);
        void onStartTrackingSeek(VideoCoverSelSeekBar b);
        void onStopTrackingSeek(VideoCoverSelSeekBar b);
    }
    
    public VideoCoverSelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before init, because init looks up its child views by id.
        inflate(context, R.layout.widget_video_setting_cover_seekbar, this);
        mContext = context;
        instance = this;
        init();
    }

    private WeakHandler<VideoCoverSelSeekBar> handler = new WeakHandler<VideoCoverSelSeekBar>(this){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ID_HANDLER_UPDATE_CROPBAR:
                break;
            }
        }
    };
    
    private void fillVedioThumb(final String videoPath) {
        if (videoPath == null || videoPath.isEmpty()) {
            return;
        }
        // Clears earlier thumbnails so that calling setVideo again replaces the strip instead of
        // appending to it.
        coverThumbnailView.removeAllViews();
        waitBar.setVisibility(VISIBLE);
        setSeekEnable(false);
        
        //在异步线程里提取视频缩略图
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, List<Bitmap>>() {
           boolean extractSucceeded;
            @Override
            protected List<Bitmap> doInBackground(Object... params) {
                VLog.v(TAG, "fillVedioThumb begin "+System.currentTimeMillis());
                List<Bitmap> list = new ArrayList<>();
                // Whole seconds divided by the slot count as a float; for a total of 25000 this
                // gives 25 / 10 = 2.5.
                float thumbnailNum = (int)(videoTotalTime/1000)/(float)MAXIMGNUM;
                // Receives thumbnails as they are produced; a Bitmap is added directly, a String
                // path is decoded by the other overload, and a list is added one item at a time.
                videoOperateListener = new VideoOperateListener() {
                    @Override
                    public void onStart(String filePath) {
                    }
                    @Override
                    public void onInterrupt(String filePath) {
                    }
                    @Override
                    public void onError(String filePath) {
                    }
                    @Override
                    public void onFinish(String filePath) {
                    }
                    @Override
                    public void onProgressChanged(String fileId, int progress, Object obj) {
                        VLog.v(TAG, "onProgressChanged obj = "+obj);
                        if(null != obj) {
                            if(obj instanceof Bitmap) {
                                addVedioThumb((Bitmap)obj);
                            }
                            if(obj instanceof String) {
                                addVedioThumb((String)obj);
                            }
                            // Items in a list are added with a 100 ms pause between them, on
                            // whatever thread delivers the callback.
                            if(obj instanceof List) {
                                VLog.v(TAG, "get bitmap list");
                                ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>)obj;
                                for(Bitmap bitMap : bitmaps) {
                                    VLog.v(TAG, "add one thumb");
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }
                                    addVedioThumb(bitMap);
                                }
                            }
                        }
                    }
                    @Override
                    public boolean interrupt() {
                        return false;
                    }
                    @Override
                    public void onEncodeEx(String fileId, String encodeId, String fileExtension) {
                    }
                    @Override
                    public void onProgressChagnedDetail(String fileId, int progress, long curIndex, long totalIndex, Object obj) {
                    }
                };
                
                String[] videoImgs = null;
                boolean isSuportMcLib = VideoOperateService.isSuportMcLib(videoPath);
                // When the video is supported by this route, the listener delivers all thumbnails
                // and the task returns null, so onPostExecute adds nothing itself.
                if(isSuportMcLib) {
                    try {
                        VideoOperateService.extractImgsFromVideo(thumbnailNum,videoPath,videoOperateListener);
                        extractSucceeded = true;
                        return null;
                    } catch(Exception e) {
                        VLog.e(TAG, e);
                    }
                } 
                String[] localImgs = VideoOperateService.extractVideoLocalImg(videoPath);
                // Cached local images count as success only when there are at least MAXIMGNUM of
                // them; otherwise fresh images are extracted with the listener attached.
                extractSucceeded = (localImgs != null && localImgs.length >= MAXIMGNUM) ? true : false;
                if(!extractSucceeded) {
                    try {
                        videoImgs = VideoOperateService.extractImgsFromVideo(thumbnailNum,videoPath,null,videoOperateListener);
                    } catch(Exception e) {
                        VLog.e(TAG, e);
                    }
                } else {
                    videoImgs = localImgs;
                }
                if(videoImgs == null) {
                    return list;
                }
                // Takes at most MAXIMGNUM paths ending in .jpeg, skipping any containing
                // _temp_cover.jpeg, each decoded at the thumbnail size.
                for (int i = 0; i < videoImgs.length && list.size() < MAXIMGNUM;i++) {
                    if(videoImgs[i].endsWith(".jpeg") && videoImgs[i].indexOf("_temp_cover.jpeg") == -1) {
                        list.add(ImgUtils.getImageThumbnail(videoImgs[i],getThumbnailWidth(),getThubmnailHeight()));
                    }
                }
                VLog.v(TAG, "fillVedioThumb end "+System.currentTimeMillis());
                return list;
            }
            
            @Override
            protected void onPostExecute(List<Bitmap> list) {
                waitBar.setVisibility(GONE);
                setSeekEnable(true);
                // The flag records only the supported-route success or the local-image count, so a
                // fallback extraction still leaves it false and triggers the status report.
                if(!extractSucceeded){
                    AppLib.getInstance().videoMgr.setOperateResult(videoPath,2);
                    AppLib.getInstance().videoMgr.noticeStatusChanged(videoPath,2);
                }
                // A null list comes from the supported route, whose images arrive through the
                // listener.
                if(list == null) {
                    return;
                }
                for (int i = 0;i < list.size();i++) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        VLog.e(TAG, "避免太快在主线程睡了0.1S，睡的时候Exception");
                    }
                    addVedioThumb(list.get(i));
                }
            }
         });
    }
    
    /**
     * Returns null for an empty or non-video path; otherwise runs extraction through VideoLib,
     * named after the file without its extension.
     */
    private String[] getSplitImageFileName(long videoTime, String videoUrl) {
        if(videoUrl == null || videoUrl.isEmpty() || !FileUtils.isVideo(videoUrl)) {
            return null;
        }
        // The integer division happens before the float conversion, so 25000 gives 25 / 10 = 2.0
        // here, not 2.5.
        float thumbnailNum = (int)(videoTime/1000)/MAXIMGNUM;
        StringBuilder extraMessage = new StringBuilder();
        String newImgName = FileUtils.getFileNameNoEx(videoUrl);
        vlib.extractImgsFromVideo(thumbnailNum,videoUrl,newImgName);
        return extraMessage.toString().split("/");
    }

    private void init() {
        coverUpThumb = findViewById(R.id.cover_sel_ly);
        coverDownThumb = (RelativeLayout)findViewById(R.id.cover_block_view);
        rlp = (RelativeLayout.LayoutParams) coverDownThumb.getLayoutParams();
        coverThumbnailView = (LinearLayout) findViewById(R.id.cover_scale_view);
        selectTime = (TextView) findViewById(R.id.select_time_tv);
        dm = DisplayUtils.getDisplaySize(getContext());
        coverSacleLp = coverThumbnailView.getLayoutParams();
        //减去左右边界设为图片间距宽度，方便居中设控件
        int spaceWidth = 2 * DisplayUtils.dip2px(getContext(), 14.0F);
        thubmnailWidth = (dm.widthPixels - spaceWidth)/MAXIMGNUM;
        thubmnailHeight = thubmnailWidth;
        coverSacleLp.width = thubmnailWidth * MAXIMGNUM;
        // The strip is 5dp taller than a thumbnail at the top and bottom, giving 99 + 2 × 15 = 129
        // if 5dp is 15 pixels.
        coverSacleLp.height = thubmnailHeight + 2 * DisplayUtils.dip2px(getContext(), 5.0F);
        coverThumbnailView.setLayoutParams(coverSacleLp);
        // Centres the strip: with a width of 990, the minimum bound is (1080 - 990) / 2 = 45 and
        // the maximum is 45 + 990 = 1035.
        MINLEFTMARGIN = (dm.widthPixels - coverSacleLp.width)/2;
        MAXLEFTMARGIN = MINLEFTMARGIN + coverSacleLp.width;
        // Positioning waits for the first layout, because the box width is unknown before it, and
        // the listener removes itself so it runs only once.
        coverDownThumb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                coverDownThumb.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                //根据进度值定位选择框
                int leftMargin = (int) (MINLEFTMARGIN + coverSacleLp.width * progress - coverDownThumb.getWidth()/2);
                rlp.leftMargin = leftMargin;
                coverDownThumb.setLayoutParams(rlp);
            }
        });
        mGestureDetector = new GestureDetector(mContext, this);
        vlib = VideoLib.getInstance();
        // One LayoutParams instance is shared by every added thumbnail view.
        thumbnailLp = new LayoutParams(thubmnailWidth, thubmnailHeight);
        waitBar = (ProgressBar) findViewById(R.id.wait_progress);
    }
    
    private void updateTime(float progress) {
        // A zero total still passes and shows time 0; only a negative total is rejected.
        if(videoTotalTime < 0) {
            VLog.e(TAG, "videoTime < 0");
            return;
        }
        long videoTime = (long) (videoTotalTime*progress);
        selectTime.setText(TimeUtils.generateTime(videoTime));
    }
    
    public void addVedioThumb(final Bitmap bitmap) {
        if(bitmap == null) {
            VLog.v(TAG, "thumBit==NULL");
            return;
        }
        // The bitmap is dropped when the view is not shown; otherwise the ImageView is created and
        // added in a runnable posted to the global handler.
        if(coverThumbnailView != null && thumbnailLp != null && isShown()){
            AppLib.getInstance().globalHandler.post(new Runnable(){
                @Override
                public void run(){
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageBitmap(bitmap);
                    coverThumbnailView.addView(imageView,thumbnailLp);
                }
            });
        }
    }
    
    public LinearLayout getCoverThumbnailView() {
        return coverThumbnailView;
    }

    public OnSeekListener getSeekListener() {
        return seekListener;
    }

    public int getThubmnailHeight() {
        return thubmnailHeight;
    }

    public int getThumbnailWidth() {
        return thubmnailWidth;
    }

    public long getVideoTime() {
        return videoTotalTime;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The slop is recomputed on each press from the current display density.
        roundX = DisplayUtils.dip2px(getContext(), 8.0F);
        roundY = 0;
        // 判断点击区域选择拖动的图标
        boolean isCoverDown = TouchUtils.isTouchOnViewAround(coverUpThumb, e, roundX,roundY);
        // Since isSelDown includes isCoverDown, a press near either the cover view or the box
        // starts a select drag.
        boolean isSelDown = isCoverDown || TouchUtils.isTouchOnViewAround(coverDownThumb, e, roundX, roundY);
        if(isCoverDown || isSelDown) {
            gestureMode = GestureMode.select;
            rlp.width = coverDownThumb.getMeasuredWidth();
            // Takes the box centre from its current margin and width, clamped into the strip so
            // that a drag starts from a valid position.
            locationX = rlp.leftMargin + rlp.width/2;
            if (locationX < MINLEFTMARGIN) {
                locationX = MINLEFTMARGIN;
            }else if(locationX > MAXLEFTMARGIN){
                locationX = MAXLEFTMARGIN;
            }
        }else {
            gestureMode = GestureMode.idle;
        }
        // Returning false here does not stop the drag, because onTouchEvent itself returns true
        // for ACTION_DOWN and so keeps receiving the later events.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
        
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Removing the pending message before sending a new one collapses repeated layouts into
        // one message 30 ms after the last.
        handler.removeMessages(ID_HANDLER_UPDATE_CROPBAR);
        handler.sendEmptyMessageDelayed(ID_HANDLER_UPDATE_CROPBAR, 30);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(gestureMode ==GestureMode.idle||!seekEnable) {
            return false;
        }
        switch (gestureMode) {
        case select:
            // The detector reports distanceX as previous minus current x, so dragging right gives
            // a negative value and moves the box right.
            locationX -= (int) distanceX;
            if (locationX < MINLEFTMARGIN) {
                locationX = MINLEFTMARGIN;
            }else if(locationX > MAXLEFTMARGIN){
                locationX = MAXLEFTMARGIN;
            }
            rlp.leftMargin = locationX -rlp.width/2;
            coverDownThumb.setLayoutParams(rlp);
            // With the box centre at 540 and bounds starting at 45 on a 990-wide strip, progress =
            // 495 / 990 = 0.5.
            progress = (float) (locationX - MINLEFTMARGIN) / coverSacleLp.width;
            long curTime=System.currentTimeMillis();
            // The box moves on every scroll event, but the label and the listener are updated only
            // when 40 ms have passed since the last update.
            if(curTime-lastScrollTime>=PERIOD_TIME){
                lastScrollTime=curTime;
                handler.post(updateTimeRunnable);
            }
            break;
        case total:
            break;
        case left:
            break;
        case crop:
            break;
        case right:
            break;
        }
        return false;
    }
   
    /**
     * Reads the progress field when it runs, not when it was posted, so it reports the latest
     * position.
     */
    private Runnable updateTimeRunnable = new Runnable(){
        @Override
        public void run(){
            updateTime(progress);
            if(seekListener != null){
                seekListener.onSeekTimeChanged(instance,(long) (progress * videoTotalTime),true);
            }
        }
    };

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is what lets the detector receive the move events that drive
        // onScroll.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(seekListener != null){
                seekListener.onStartTrackingSeek(this);
            }
            mGestureDetector.onTouchEvent(event);
            return true;
        }else if(seekListener != null && event.getAction() == MotionEvent.ACTION_UP){
            boolean result = mGestureDetector.onTouchEvent(event);
            seekListener.onStopTrackingSeek(this);
            return result;
        }else {
            return mGestureDetector.onTouchEvent(event);
        }
    }

    public void setSeekEnable(boolean seekEnable) {
        this.seekEnable = seekEnable;
    }

    public void setSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }
    
    /**
     * Shows the time at the current progress (0 before any drag) and then starts the thumbnail
     * fill, which disables seeking until its result is delivered.
     */
    public void setVideo(final String vedioUrl,long videoTotalTime){
        this.vedioUrl = vedioUrl;
        this.videoTotalTime = videoTotalTime;
        VLog.v(TAG, "videoTime = "+videoTotalTime);
        updateTime(progress);
        fillVedioThumb(vedioUrl);
    }
    
    public void setWaiting(boolean waiting){
        if(waiting){
            waitBar.setVisibility(View.VISIBLE);
        }else{
            waitBar.setVisibility(View.GONE);
        }
    }

    public void addVedioThumb(final String thumbPath) {
        if(thumbPath == null || thumbPath.isEmpty()){
            return;
        }
        // Decodes the file at the thumbnail size in the background and adds the ImageView in
        // onPostExecute, without the isShown check of the Bitmap overload.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Object... params) {
                VLog.v(TAG, "add VedioThumb begin "+System.currentTimeMillis());
                Bitmap  bitMap = ImgUtils.getImageThumbnail(thumbPath,getThumbnailWidth(),getThubmnailHeight());
                VLog.v(TAG, "add VedioThumb end "+System.currentTimeMillis());
                return bitMap;
            }
            
            @Override
            protected void onPostExecute(Bitmap bitMap) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitMap);
                coverThumbnailView.addView(imageView,thumbnailLp);
            }
         });
    }
}
