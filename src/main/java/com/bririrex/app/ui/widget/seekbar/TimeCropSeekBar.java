/*
 * Combines a playback timeline and a crop timeline in one touch-driven widget that moves a
 * playback thumb, a selection box and overlay views by changing their layout margins. onTouchEvent
 * sends every event to a GestureDetector. onDown hit-tests the touch and sets a GestureMode plus
 * the layout params to drag, and onScroll applies the finger movement to those params and notifies
 * OnSeekListener or OnRangeSeekListener. The static isTwoThumb switches between two modes: a range
 * mode with left and right time popups, and a single-thumb mode in which control popups toggle
 * between the normal timeline and an enlarged crop bar. curTime is kept at least 150 away from the
 * playback bounds before it centres the crop scale. onLayout schedules a delayed handler refresh.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.widget.PopupView;

import java.util.List;
import java.util.TimeZone;

/**
 * 功能: 时间刻度view+裁减控件<br>
 */
public class TimeCropSeekBar extends LinearLayout implements GestureDetector.OnGestureListener {
    private static final String TAG = "TimeCropSeekBar";
    /**更新UI*/
    private static final int ID_HANDLER_UPDATE_CROPBAR = 0x101;

    /**
     * idle makes onScroll ignore the drag. total drags the playback thumb. crop moves the whole
     * selection box. left and right resize the box from that edge.
     */
    private enum GestureMode {
        idle, total, crop, left, right
    }
    
    /** 是否使用左右两个裁减拖动条 */
    public static boolean isTwoThumb = false;
    
    /** 左边播放时间 */
    public long playbackStartTime;
    /** 右边播放时间 */
    public long playbackEndTime;
    
    /** 播放时间轴 */
    public TotalScaleView totalSacleView;
    /** 选择时间轴 */
    public CropScaleView cropSacleView;
    /** 当前播放时间轴进度拖动Bar */
    private View totalThumb;
    /** 选择时间轴上下布局 */
    private View cropBarLay;
    /** 拖动选择时间轴左边Bar */
    private View cropLeftThumb;
    /** 拖动选择时间轴右边Bar */
    private View cropRightThumb;
    /** 拖动选择时间轴中选择框 */
    private RelativeLayout cropSelectlay;
    /** 拖动选择时间轴上当前时间进度 */
    private View cropView;
    /**
     * Hidden by display() in single-thumb mode.
     */
    private ImageView selectTimeIv;
    /** 拖动选择时间轴上当前时间 */
    private TextView cropText;
    /** 拖动选择时间轴上当前进度条 */
    private View cropProgressView;
    /** 拖动选择时间轴上当前进度百分比 */
    private TextView cropProgressText;
    /** 选择时间时用于定位播放时间进度 */
    private ImageView corpTimeTagIv;
    /** 左时间弹出框 */
    private View leftTimeView;
    /** 左时间显示 */
    private TextView leftTimeTv;
    /**
     * Last value passed to setProgress.
     */
    private int mProgress;
    /**选择时间轴宽度*/
    private int cropScaleW = 0;
    /**播放时间轴选择区域当前宽*/
    private int cropW = 0;
    /**播放时间轴选择区域可选择最小宽*/
    private int cropSelectMinW = 0;
    /**播放时间进度最大值*/
    private int totalBarW = 0;
    
    /**
     * Left edge in pixels of the element being dragged; onScroll stores it before clamping, so
     * dragging back from past a bound is tracked from the true finger position.
     */
    private int locationX = 0;
    /**
     * Right edge of the selection box at touch down, used to pin that edge when a left-edge drag
     * hits the minimum width.
     */
    private int locationXRight = 0;
    /**
     * Layout params captured in onDown for whichever view is dragged; onScroll mutates and
     * reapplies them, and onTouchEvent reads their margin for the edge check.
     */
    private RelativeLayout.LayoutParams rlp = null;
    /**播放时间轴选择区域时间*/
    private long curTime = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
    /**
     * Receives every event from onTouchEvent and calls back into this class as its listener.
     */
    private GestureDetector mGestureDetector;
    /**拖动状态*/
    private GestureMode gestureMode;
    private OnRangeSeekListener rangeListener;
    private OnSeekListener listener;
    /**
     * When false onScroll ignores drags, but a tap handled by onDown still moves the playback
     * thumb.
     */
    private boolean seekEnable = true;
    private Context mContext;
    
    /**
     * Lets the first handler message centre the selection box once; later messages only refresh
     * the scale.
     */
    private boolean isFirst = true;
    /**播放时间轴选择区域正在拖动*/
    private boolean isCroping = false;
    /**
     * Single-thumb overlay whose left margin follows the centre of the playback thumb.
     */
    private ImageView totalAraeView;
    /**
     * Single-thumb overlay on the crop bar whose left margin follows the centre of the left crop
     * thumb.
     */
    private ImageView totalAraeViewBig;
    private RelativeLayout.LayoutParams totalLp = null;
    
    /** 首次设置播放时间 */
    private boolean isFistSetTime = true;
    /** 显示操作模式:是否采用普通空间 */
    private boolean isNorTimeBar = true;
    
    /** 普通拖动条,时间条控制条 */
    private PopupWindow norCtrlPopWindow;
    /** 扩大拖动条,时间条控制条 */
    private PopupWindow bigCtrlPopWindow;
    /** 裁减拖动条左,时间刻度显示框 */
    private PopupWindow leftTimePopWindow;
    
    /** 裁减拖动条右,时间刻度显示框 */
    private PopupWindow rightTimePopWindow;
    private TextView rightTimeTv;
    private View rightTimeView;
    /**
     * Container of the playback timeline; onDown handles the playback thumb and scale only while
     * it is VISIBLE.
     */
    private View totalLayout;
    
    /** 是否可以弹出裁减拖动条管理框 */
    public boolean isShowTimeBar = true;
    /**
     * When false, both show methods dismiss norCtrlPopWindow and return without showing anything.
     */
    public boolean isShowPopEnable = true;
    
    /**
     * True from ACTION_DOWN until ACTION_UP.
     */
    public boolean isOnTouch = false;
    
    /**
     * Receives the delayed message posted by onLayout, so it runs after the child views have been
     * measured and have real widths.
     */
    WeakHandler<TimeCropSeekBar> cropBarHandler = new WeakHandler<TimeCropSeekBar>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ID_HANDLER_UPDATE_CROPBAR) {
                // Centres the box in cropBarLay, e.g. a bar 1080 wide and a box 60 wide give
                // leftMargin 510.
                if (isFirst) {
                    isFirst = false;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropSelectlay.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.leftMargin = cropBarLay.getWidth() / 2 - layoutParams.width / 2;
                    cropSelectlay.setLayoutParams(layoutParams);
                    if (!isTwoThumb) {
                        int[] location = new int[2];
                        // The big overlay starts at the left thumb's centre, measured in window
                        // coordinates.
                        cropLeftThumb.getLocationInWindow(location);
                        RelativeLayout.LayoutParams rlpBig = (RelativeLayout.LayoutParams) totalAraeViewBig.getLayoutParams();
                        rlpBig.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        rlpBig.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        rlpBig.leftMargin = location[0] + cropLeftThumb.getWidth() / 2;
                        totalAraeViewBig.setLayoutParams(rlpBig);
                        VLog.v(TAG, "totalAraeViewBig0=" + rlpBig.leftMargin);
                    }
                }
                cropSacleView.refreshScale();
                // Keeps curTime 150 inside each bound. For example, start 1000, end 5000 and
                // curTime 4900 give 4850. If the range is shorter than 300, the second check runs
                // last and wins, leaving curTime at start + 150.
                if (curTime + 150 > playbackEndTime) {
                    curTime = playbackEndTime - 150;
                }
                if (curTime - 150 < playbackStartTime) {
                    curTime = playbackStartTime + 150;
                }
                // curTime is multiplied by 1000 before it is passed to setCenterTime.
                cropSacleView.setCenterTime(curTime * 1000);
            }
        }

    };
    
    //============================================================================================
    //构造函数
    //============================================================================================

	 public TimeCropSeekBar(Context context, AttributeSet attr) {
		    super(context, attr);
	        // The layout must be inflated before init, because init looks up its child views.
	        View.inflate(context, R.layout.widget_time_crop_seekbar, this);
	        // Assigned before init, which passes it to the GestureDetector.
	        mContext = context;
	        init();
	        
	    }
	
	//============================================================================================
	//播放时间轴选择，编辑，裁剪接口
	//============================================================================================
	public VVideo getCropVideo(Device device) {
        // Same as the two-argument form with isAll set to false.
        return cropSacleView.getCropVideo(device, false);
    }
	
	public VVideo getCropVideo(Device device, boolean isAll) {
        return cropSacleView.getCropVideo(device, isAll);
    }
    
    public void settotalThumbVisiable(boolean isVisiable) {
    	if(null!= totalThumb){
    		if(isVisiable)
    			totalThumb.setVisibility(VISIBLE);
    		else
    			totalThumb.setVisibility(INVISIBLE);
    	}
    }
    
    public void setcropSelectlayVisiable(boolean isVisiable) {
    	if(null != cropSelectlay){
    		if(isVisiable)
    			cropSelectlay.setVisibility(VISIBLE);
    		else
    			cropSelectlay.setVisibility(INVISIBLE);
    	}
    }
    
    /**
     * Any value other than VISIBLE becomes GONE for cropText. For example, INVISIBLE leaves
     * cropBarLay INVISIBLE and makes cropText GONE.
     */
    public void setCropScaleVisibility(int visibility) {
    	cropBarLay.setVisibility(visibility);
    	if (visibility != View.VISIBLE) {
    		visibility = View.GONE;
    	}
    	cropText.setVisibility(visibility);
    }
    
    public long getCurrentTime(int progress) {
        return totalSacleView.getTimeByProgress(progress);
    }

    public long getCurrentTime() {
        return totalSacleView.getCurrentTime();
    }
    
    public void setProgress(int progress) {
        VLog.v(TAG, "progress="+progress);
        if (mProgress == progress) {
            if (listener != null) {
                listener.onTotalSeek(this, progress, false);
            }
        }
        mProgress = progress;
        // The scale view turns the progress into a position; the listener is then told the change
        // did not come from the user.
        totalSacleView.setProgress(progress);
        if (listener != null) {
            listener.onTotalSeek(this, progress, false);
        }
        if (!isTwoThumb) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) totalThumb.getLayoutParams();
            RelativeLayout.LayoutParams rlpAraea = (RelativeLayout.LayoutParams) totalAraeView.getLayoutParams();
            // The area overlay is aligned to the thumb's centre, using the thumb's current
            // leftMargin.
            rlpAraea.leftMargin = rlp.leftMargin + totalThumb.getWidth() / 2;
            totalAraeView.setLayoutParams(rlpAraea);
        }
    }

    /**
     * Puts the thumb at the right edge of the display, less the virtual key bar. For example,
     * width 1920, thumb 40 and bar 0 give a thumb margin of 1880 and an overlay margin of 1900.
     */
    public void setProgressMax(boolean isHaveVirtualKey) {
        RelativeLayout.LayoutParams rlpAraea = (RelativeLayout.LayoutParams) totalAraeView.getLayoutParams();
        rlpAraea.leftMargin = DisplayUtils.getDisplaySize(mContext).widthPixels - totalThumb.getWidth()/2 - DisplayUtils.getVirtualBarHeight(mContext , isHaveVirtualKey);
        totalAraeView.setLayoutParams(rlpAraea);
        
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) totalThumb.getLayoutParams();
        rlp.leftMargin = DisplayUtils.getDisplaySize(mContext).widthPixels - totalThumb.getWidth() - DisplayUtils.getVirtualBarHeight(mContext , isHaveVirtualKey);
        totalThumb.setLayoutParams(rlp);
    }
    
    /**
     * Values of 0 or less map to progress 0, and values at or above Integer.MAX_VALUE map to the
     * maximum. In both cases curTime is replaced by the time at that progress, so it always
     * matches the thumb.
     */
    public void setProgressByTime(long curTime) {
        VLog.v(TAG, "setProgressByTime="+curTime);
        if (curTime <= 0) {
            this.curTime = totalSacleView.getTimeByProgress(0);
            setProgress(0);
        } else if (curTime >= Integer.MAX_VALUE) {
            this.curTime = totalSacleView.getTimeByProgress(totalSacleView.getMax());
            setProgress(totalSacleView.getMax());
        } else {
            this.curTime = curTime;
            setProgress(totalSacleView.getProgressByTime(curTime));
        }
    }
    
    /**
     * 设置播放时间轴选择区域文本包括进度和时间
     * @param progress
     *               播放时间百分比 0-100
     */
    public void setCropProgress(int progress) {
        // The value is clamped to 0..100 and then scaled to cropView's width. For example, a width
        // of 400 and progress 25 give 100 px.
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        ViewGroup.LayoutParams lp = cropProgressView.getLayoutParams();
        lp.width = cropView.getWidth() * progress / 100;
        cropProgressView.setLayoutParams(lp);
        
    }
    
    /**
     * 设置播放时间轴选择区域时间
     * @param curTimeStr
     *               时间字符串 00:00:00
     */
    public void setCropProgressText(String curTimeStr) {
        // A null string is shown as empty text.
        if (null == curTimeStr) {
            curTimeStr = "";
        }
        cropProgressText.setText(curTimeStr);
    }
    
    /**
     * 设置播放时间范围，更新播放时间轴
     * @param playbackFileInfoList
     *               播放时间范围文件列表
     */
    public void setDataSource(List<PlaybackFileInfo> playbackFileInfoList) {
        // 此处增加空判断
        if (playbackFileInfoList.size() <= 0) {
            // An empty list disables the widget and leaves the playback bounds unchanged.
            this.setEnabled(false);
            return;
        }
        this.setEnabled(true);
        
        // The bounds come from the first element's start and the last element's end, so the list's
        // order decides the range.
        totalSacleView.setDataSource(playbackFileInfoList);
        if (isFistSetTime) {
            isFistSetTime = false;
        }
        if (!playbackFileInfoList.isEmpty()) {
            playbackStartTime = playbackFileInfoList.get(0).startTime;
        }
        if (!playbackFileInfoList.isEmpty()) {
            playbackEndTime = playbackFileInfoList.get(playbackFileInfoList.size()-1).endTime;
        }
    }
    
    public long getTimeByProgress(int progress) {
        return totalSacleView.getTimeByProgress(progress);
    }

    public int getProgress() {
        return totalSacleView.getProgress();
    }
    public int getMax() {
        return totalSacleView.getMax();
    }
    

    /**
     * In single-thumb mode, VISIBLE shows the control popup that matches isNorTimeBar and closes
     * the other one. GONE and INVISIBLE reset to the normal timeline and close both popups. In
     * two-thumb mode only the base visibility changes.
     */
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	if (visibility == View.VISIBLE && !isTwoThumb) {
        	if (isNorTimeBar) {
        		showNorCtrPop();
        		dismissPopupWindow(bigCtrlPopWindow);
           	} else {
           		showBigCtrPop();
           		dismissPopupWindow(norCtrlPopWindow);
           	}
        } else if (visibility == View.GONE && !isTwoThumb) {
        	isNorTimeBar = true;
    		cropBarLay.setVisibility(View.INVISIBLE);
    		totalLayout.setVisibility(View.VISIBLE);
    		dismissCtrlPopupWindow();
        } else if (visibility == View.INVISIBLE && !isTwoThumb){
        	isNorTimeBar = true;
    		cropBarLay.setVisibility(View.INVISIBLE);
    		totalLayout.setVisibility(View.VISIBLE);
    		dismissCtrlPopupWindow();
        }
    }
    
    /**
     * Calls the base method directly, which skips the popup logic of the override, and then closes
     * both control popups.
     */
    public void setVisibilityNotPopup() {
    	super.setVisibility(View.VISIBLE);
    	dismissCtrlPopupWindow();
    }
    
    public void dismissCtrlPopupWindow() {
    	dismissPopupWindow(norCtrlPopWindow);
    	dismissPopupWindow(bigCtrlPopWindow);
    }

    /**
     * Runs only from init, so changing isTwoThumb later does not bring these views back.
     */
    private void display() {
        if (!isTwoThumb) {
            cropText.setVisibility(View.GONE);
            selectTimeIv.setVisibility(View.GONE);
            corpTimeTagIv.setVisibility(View.GONE);
            cropView.setVisibility(View.GONE);
            cropProgressView.setVisibility(View.GONE);
            cropProgressText.setVisibility(View.GONE);
            cropRightThumb.setVisibility(View.GONE);
            totalAraeView.setVisibility(View.VISIBLE);
            totalAraeViewBig.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The box width is one thumb width plus the default width, which is forced to 0 in
     * single-thumb mode. Both area views are inset by half a thumb on each side so they run
     * between the thumb centres. For example, thumb 30 and default 200 give a box of 230 and
     * margins of 15.
     */
    void setDefaultCropSelectlay(int mSelectDefaultWidth) {
        mSelectDefaultWidth = isTwoThumb ? mSelectDefaultWidth : 0;
        int moreWidth = cropLeftThumb.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropSelectlay.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.width = moreWidth + mSelectDefaultWidth;
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        cropSelectlay.setLayoutParams(layoutParams);
        
        RelativeLayout.LayoutParams totalLp = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
        totalLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        totalLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        totalLp.leftMargin = moreWidth / 2;
        totalLp.rightMargin = moreWidth / 2;
        cropView.setLayoutParams(totalLp);
        
        totalLp = (RelativeLayout.LayoutParams) cropProgressView.getLayoutParams();
        totalLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        totalLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        totalLp.leftMargin = moreWidth / 2;
        totalLp.rightMargin = moreWidth / 2;
        cropProgressView.setLayoutParams(totalLp);
    }
    
    /**
     * Views are looked up first, then wired into the two scale views, then the gesture detector is
     * built, and finally the mode-specific views are hidden.
     */
    private void init() {        
        totalThumb = findViewById(R.id.total_thumb);
        totalSacleView = (TotalScaleView) findViewById(R.id.total_scale_view);
        cropBarLay = findViewById(R.id.crop_bar_lay);
        cropLeftThumb = findViewById(R.id.crop_left_thumb);
        cropRightThumb = findViewById(R.id.crop_right_thumb);
        cropSelectlay = (RelativeLayout) findViewById(R.id.crop_select_lay);
        cropSacleView = (CropScaleView) findViewById(R.id.crop_scale_view);
        cropView = findViewById(R.id.crop_area_view);
        cropText = (TextView) findViewById(R.id.crop_text);
        cropProgressText = (TextView) findViewById(R.id.crop_progress_text);
        cropProgressView = findViewById(R.id.crop_progress_view);
        selectTimeIv = (ImageView) findViewById(R.id.select_time_line);
        corpTimeTagIv = (ImageView) findViewById(R.id.corp_time_tag);
        totalAraeView = (ImageView) findViewById(R.id.total_area_view);
        totalAraeViewBig = (ImageView) findViewById(R.id.total_area_view_big);
        totalLayout = findViewById(R.id.total_seebar_layout);

        totalSacleView.setThumbView(totalThumb);
        // The crop scale gets references to the playback scale and to this widget so it can read
        // their state.
        cropSacleView.totalScaleView = totalSacleView;
        cropSacleView.seekBar = this;
        cropSacleView.setThumbViews(cropLeftThumb, cropRightThumb);//设置左右热点区域
        cropSacleView.setCropAreaView(cropView);
        cropSacleView.setCropTextView(cropText);

        mGestureDetector = new GestureDetector(mContext, this);
        
        display();
    }
    
    //============================================================================================
	//播放进度、横边框拖动事件
	//============================================================================================

	public void setOnSeekListener(OnSeekListener listener) {
	    this.listener = listener;
	}
	
	public void setOnRangeSeekListener(OnRangeSeekListener listener) {
	    this.rangeListener = listener;
	}
	
	 public interface OnRangeSeekListener {
        void onSeekProgessChanged(TimeCropSeekBar TimeCropSeekBar, int leftProgress,int rightProgress,
                boolean fromUser);

        void onStartTrackingSeek(TimeCropSeekBar TimeCropSeekBar, long leftTime, long rightTime);

        void onStopTrackingSeek(TimeCropSeekBar TimeCropSeekBar, long leftTime, long rightTime);
        
        void onSeekTimeChanged(TimeCropSeekBar TimeCropSeekBar, long leftTime, long rightTime,
                boolean fromUser);

    }
	 
	public interface OnSeekListener {
        void onStartTrackingSeek(TimeCropSeekBar TimeCropSeekBar);

        void onStopTrackingSeek(TimeCropSeekBar TimeCropSeekBar);

        void onTotalSeek(TimeCropSeekBar TimeCropSeekBar, int progress, boolean fromUser);
    }

	public void setSeekEnable(boolean seekEnable) {
        this.seekEnable = seekEnable;
    }

    // 布局变化后重新计算裁减区域边距，并延时刷新选择时间轴
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a real size change recomputes the half-thumb insets of the area views.
        if (changed) {
            RelativeLayout.LayoutParams areaLp = (RelativeLayout.LayoutParams) cropView.getLayoutParams();
            areaLp.leftMargin = cropLeftThumb.getWidth() / 2;
            areaLp.rightMargin = cropLeftThumb.getWidth() / 2;
            cropView.setLayoutParams(areaLp);
            RelativeLayout.LayoutParams progressLp = (RelativeLayout.LayoutParams) cropProgressView.getLayoutParams();
            progressLp.leftMargin = cropLeftThumb.getWidth() / 2;
            progressLp.rightMargin = cropLeftThumb.getWidth() / 2;
            cropProgressView.setLayoutParams(progressLp);
        }
        // Removing the pending message before posting a new one turns a burst of layout passes
        // into one refresh 30 ms after the last pass.
        cropBarHandler.removeMessages(ID_HANDLER_UPDATE_CROPBAR);
        cropBarHandler.sendEmptyMessageDelayed(ID_HANDLER_UPDATE_CROPBAR, 30);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A margin of 12 dp around each target is tested in priority order: playback thumb,
        // playback scale, then crop scale.
        int touch = DisplayUtils.dip2px(mContext, 12);
        if (TouchUtils.isTouchOnViewAround(totalThumb, e, touch, 0)
                && totalLayout.getVisibility() == VISIBLE) {
            gestureMode = GestureMode.total;
            rlp = (RelativeLayout.LayoutParams) totalThumb.getLayoutParams();
            locationX = rlp.leftMargin;
            //总进度的边框最大值
            totalBarW = totalSacleView.getMax(); 
            
            if (listener != null) {
                listener.onStartTrackingSeek(this);
            }
        } else if (TouchUtils.isTouchOnViewAround(totalSacleView, e, touch, 0)
                && totalLayout.getVisibility() == VISIBLE) {
            // A tap on the scale jumps the thumb to the touch x, clamped to 0..getMax(). The same
            // number is used as the pixel margin and as the progress sent to onTotalSeek. For
            // example, x = 900 with max 800 gives 800.
            locationX = (int) e.getX();
            locationX = locationX < 0 ? 0 : locationX;
            //总进度的边框最大值
            totalBarW = totalSacleView.getMax();
            locationX = locationX > totalBarW ? totalBarW : locationX;
            
            rlp = (RelativeLayout.LayoutParams) totalThumb.getLayoutParams();  
            VLog.v(TAG, "before click rlp.leftMargin = "+rlp.leftMargin);
            rlp.leftMargin = locationX;                        //设置总进度的左边框位置
            VLog.v(TAG, "after click rlp.leftMargin = "+rlp.leftMargin);
            totalThumb.setLayoutParams(rlp);
            
            gestureMode = GestureMode.total;
            if (listener != null) {
                listener.onTotalSeek(this, locationX,true);
            }
            if (!isTwoThumb) {
                RelativeLayout.LayoutParams rlpAraea = (RelativeLayout.LayoutParams) totalAraeView.getLayoutParams();
                rlpAraea.leftMargin = rlp.leftMargin + totalThumb.getWidth() / 2;
                totalAraeView.setLayoutParams(rlpAraea);
            }

        } else if (TouchUtils.isTouchOnViewAround(cropSacleView, e, touch, 0)) {
            // Marks a crop gesture so that ACTION_UP sends onStopTrackingSeek.
            isCroping = true;
            rlp = (RelativeLayout.LayoutParams) cropSelectlay.getLayoutParams();
            cropW = rlp.width;
            locationX = rlp.leftMargin;
            locationXRight = cropW+locationX;
            // The box may not be narrower than two thumb widths in two-thumb drags.
            cropSelectMinW = cropLeftThumb.getWidth()*2;
            cropScaleW = cropSacleView.getWidth();
            if (TouchUtils.isTouchOnViewAround(cropLeftThumb, e, touch, 0)) {
                gestureMode = GestureMode.left;
            } else if (TouchUtils.isTouchOnViewAround(cropRightThumb, e, touch, 0)) {
                gestureMode = GestureMode.right;
            } else {
                gestureMode = GestureMode.crop;
                // In single-thumb mode a tap anywhere on the crop scale moves the box's left edge
                // to the touch and switches to left mode, so the rest of the drag moves that edge.
                if (!isTwoThumb) {
                    locationX = (int) e.getX();
                    locationX = locationX < 0 ? 0 : locationX;
                    //总进度的边框最大值
                    totalBarW = totalSacleView.getMax();
                    locationX = locationX > totalBarW ? totalBarW : locationX;
                    rlp = (RelativeLayout.LayoutParams) cropSelectlay.getLayoutParams();
                    rlp.leftMargin = locationX;
                    cropSelectlay.setLayoutParams(rlp);
                    gestureMode = GestureMode.left;
                    RelativeLayout.LayoutParams rlpBig = (RelativeLayout.LayoutParams) totalAraeViewBig.getLayoutParams();
                    rlpBig.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rlpBig.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    rlpBig.leftMargin = rlp.leftMargin + cropLeftThumb.getWidth() / 2;
                    totalAraeViewBig.setLayoutParams(rlpBig);
                    updateTimePopupWindow();

                    if (rangeListener != null) {
                        rangeListener.onSeekTimeChanged(this, cropSacleView.getCropLeftTime(), -1, true);
                    }
                }
            }
            // In two-thumb mode new time popups are created on every down; in single-thumb mode
            // both calls do nothing.
            showTimePopWindow();
            updateTimePopupWindow();
            if (rangeListener != null) {
                rangeListener.onStartTrackingSeek(this, cropSacleView.getCropLeftTime(), cropSacleView.getCropRightTime());
            }
        } else {
            // A touch outside every target makes onScroll ignore the drag.
            gestureMode = GestureMode.idle;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(gestureMode == GestureMode.idle) {
            return false;
        }
        if (!seekEnable) {
            return false;
        }
        
        // distanceX is the previous x minus the current x, so it is positive when the finger moves
        // left. For example, locationX 100 and a move of 7 px to the right give distanceX -7 and
        // start 107.
        int offsetX = Math.round(distanceX);
        if (gestureMode == GestureMode.total) {
            int start = locationX - offsetX; //向左滑动为递增
            locationX = start;
            start = start < 0 ? 0 : start; //总进度的时候左边边框需要从0开始计算
            start = start > totalBarW ? totalBarW : start;
            rlp.leftMargin = start;
            totalThumb.setLayoutParams(rlp);
            if (listener != null) {
                listener.onTotalSeek(this, start,true);
            }
            if (!isTwoThumb) {
                RelativeLayout.LayoutParams rlpAraea = (RelativeLayout.LayoutParams) totalAraeView.getLayoutParams();
                rlpAraea.leftMargin = start + totalThumb.getWidth() / 2;
                totalAraeView.setLayoutParams(rlpAraea);
            }

        } else if(gestureMode == GestureMode.crop && isTwoThumb) {
            int start = locationX - offsetX;
            
            locationX = start;
            start = start < 0 ? 0 : start;
            // Keeps the whole box inside the scale: leftMargin stays within 0..cropScaleW - cropW.
            start = start > cropScaleW - cropW  ? cropScaleW - cropW : start;
            rlp.leftMargin = start;
            
            cropSelectlay.setLayoutParams(rlp);
            updateTimePopupWindow();
            if (rangeListener != null) {
                rangeListener.onSeekTimeChanged(this, cropSacleView.getCropLeftTime(), -1, true);
            }
        
        } else if (gestureMode == GestureMode.left) {

            // Moving the left edge to the left, which gives a positive distanceX, makes the box
            // wider.
            cropW = cropW + offsetX;
            
            // At the minimum width the right edge stays at locationXRight. For example, right edge
            // 500 and minimum 60 give width 60 and margin 440.
            if (cropW < cropSelectMinW && isTwoThumb) {
                rlp.width = cropSelectMinW;
                rlp.leftMargin = locationXRight - rlp.width;
                locationX = locationX - offsetX;
            } else {
                rlp.width = cropW;
                locationX = locationX - offsetX;
                rlp.leftMargin = locationX;
                // Past the left bound the overshoot is taken off the width. For example, cropW 120
                // and locationX -20 give width 100 at margin 0.
                if (locationX < 0) {
                    rlp.width = cropW + locationX;
                    rlp.leftMargin = 0;
                } else if (locationX > cropScaleW - cropLeftThumb.getWidth() && !isTwoThumb) {
                    rlp.leftMargin =  cropScaleW - cropLeftThumb.getWidth();
                }
                if (rlp.width < cropLeftThumb.getWidth() && !isTwoThumb) {
                    rlp.width = cropLeftThumb.getWidth();
                }
            }
            
            cropSelectlay.setLayoutParams(rlp);
            if (!isTwoThumb) {
                RelativeLayout.LayoutParams rlpBig = (RelativeLayout.LayoutParams) totalAraeViewBig.getLayoutParams();
                rlpBig.width = ViewGroup.LayoutParams.MATCH_PARENT;
                rlpBig.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rlpBig.leftMargin = rlp.leftMargin + cropLeftThumb.getWidth() / 2;
                totalAraeViewBig.setLayoutParams(rlpBig);
            }
            updateTimePopupWindow();
            if (rangeListener != null) {
                rangeListener.onSeekTimeChanged(this, cropSacleView.getCropLeftTime(), -1, true);
            }
            
        } else if (gestureMode == GestureMode.right) {
            
            // Moving right makes the box wider. The width is clamped to the minimum and to the
            // space left of the scale. For example, margin 300, scale 800 and cropW 550 give 500.
            cropW = cropW - offsetX;
            int width = cropW < cropSelectMinW ? cropSelectMinW 
                    : ((cropW + rlp.leftMargin > cropScaleW)? cropScaleW - rlp.leftMargin : cropW );
            rlp.width = width;
            cropSelectlay.setLayoutParams(rlp);
            updateTimePopupWindow();
            if (rangeListener != null) {
                // -1 is passed in place of the left time because only the right edge moved.
                rangeListener.onSeekTimeChanged(this, -1, cropSacleView.getCropRightTime(), true);
            }
            
        }
        return false;
    }
    /**
     * x at ACTION_DOWN, used to tell the drag direction when the box is pinned at an edge.
     */
    private float ontouchDownX;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down is always consumed so that the later MOVE and UP events come to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	isOnTouch = true;
            if (!isTwoThumb) {
                ontouchDownX = event.getX();
                dismissCtrlPopupWindow();
            }
            mGestureDetector.onTouchEvent(event);

            return true;
        }

        //点击中、拖动timetab状态
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // In single-thumb mode, when the box is pinned at the left or right limit and the
            // finger is still beyond the down point in that direction, each MOVE event steps the
            // timeline by 60.
            if (!isTwoThumb && rlp != null) {
                if ( rlp.leftMargin == 0 && !isTwoThumb && event.getX() - ontouchDownX < 0) {
                    seekTotalByCrop(false);
                } else if (rlp.leftMargin >= cropScaleW - cropLeftThumb.getWidth() && !isTwoThumb && event.getX() - ontouchDownX >= 0) {
                    seekTotalByCrop(true);
                    }
            }
        }

        //结束动作状态
        if (event.getAction() == MotionEvent.ACTION_UP) {
        	isOnTouch = false;
        	dismissPopupWindow(leftTimePopWindow);
        	dismissPopupWindow(rightTimePopWindow);
            // onStopTrackingSeek is sent only for gestures that began on the crop scale.
            if (isCroping) {
                if (rangeListener != null) {
                    isCroping = false; 
                    rangeListener.onStopTrackingSeek(this, cropSacleView.getCropLeftTime(), cropSacleView.getCropRightTime());
                }
            }
            // Brings back the control popup that ACTION_DOWN closed, matching the current
            // timeline.
            if (!isTwoThumb) {
        		if (isNorTimeBar) {
        			showNorCtrPop();
                } else {
                	showBigCtrPop();
                }
            }
        }
        
        // MOVE and UP events reach the detector here, and it drives onScroll.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    
    /**
     * description:改变时间轴
     * @param type true:时间增加60s, false:时间减少60s
     */
	private void seekTotalByCrop(boolean type) {
        if (type) {
            if (curTime + 60 > playbackEndTime) {
                return;
            }
            curTime = curTime + 60;
        } else {
            if (curTime - 60 < playbackStartTime) {
                return;
            }
            curTime = curTime - 60;
        }
        
        if (curTime + 150 > playbackEndTime) {
            curTime = playbackEndTime - 150;
        }
        if (curTime - 150 < playbackStartTime) {
            curTime = playbackStartTime + 150;
        }
        cropSacleView.setCenterTime(curTime * 1000);

        setProgressByTime(curTime);
    }
    
    /**
     * Accepts null because popups are created lazily.
     */
    private void dismissPopupWindow(PopupWindow popupWindow) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }        
    }
    
    /**
     * 更新播放时间轴选择区域时间轴选择框时间
     * @param timeTextView
     *               时间轴选择框时间
     * @param timeLong
     *               时间长度
     */
    private void updateTime(TextView timeTextView, long timeLong) {
        if (timeTextView != null) {
            timeTextView.setText(TimeUtils.formatTime(timeLong, false));
        }
    }
    
    /**
     * Two-thumb only. It needs the windows that showTimePopWindow creates, and onDown creates them
     * before any scroll.
     */
    private void updateTimePopupWindow() {
        if (isTwoThumb) {
            updatePopupWindowPosition(cropLeftThumb, leftTimeView, leftTimePopWindow);
            updateTime(leftTimeTv, cropSacleView.getCropLeftTime());
            updatePopupWindowPosition(cropRightThumb, rightTimeView, rightTimePopWindow);
            updateTime(rightTimeTv, cropSacleView.getCropRightTime());
        }
    }
    
    /**
     * 更新弹出框位置
     * @param anchorView - 锚点View
     * @param popupView - PopupWindow描述的内容View
     * @param popupWindow - PopupWindow 
     * 
     */
    private void updatePopupWindowPosition(View anchorView, View popupView, PopupWindow popupWindow) {
        // Centres the popup over the anchor, 3 px above it. For example, anchor x 200 and width 40
        // with a popup 100 wide give x 170.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.update(location[0] - (popupView.getMeasuredWidth() - anchorView.getWidth()) / 2, location[1] - popupView.getMeasuredHeight() - 3, popupWindow.getWidth(), popupWindow.getHeight());
    }

    private void showTimePopWindow() {
        if (isTwoThumb) {
            showLeftTimePopWindow();
            showRightTimePopWindow();
        }
    }
    
    /**
     * 显示左边播放时间轴选择框时间
     *        
     */
    private void showLeftTimePopWindow() {
        // A new view and window are made on every call; ACTION_UP closes the previous ones.
        leftTimeView = View.inflate(getContext(), R.layout.video_crop_time_popupview_layout, null);
        leftTimeTv = (TextView) leftTimeView.findViewById(R.id.crop_time_tv);
        leftTimePopWindow = new PopupView().showActionWindow(mContext, cropLeftThumb, leftTimeView ,2);
        leftTimePopWindow.setOutsideTouchable(false);
    }
    
    /**
     * 显示右边播放时间轴选择框时间
     *        
     */
    private void showRightTimePopWindow() {
        rightTimeView = View.inflate(getContext(), R.layout.video_crop_time_popupview_layout, null);
        rightTimeTv = (TextView) rightTimeView.findViewById(R.id.crop_time_tv);
        rightTimePopWindow = new PopupView().showActionWindow(mContext, cropRightThumb, rightTimeView ,2);
        rightTimePopWindow.setOutsideTouchable(false);
    }
    
    /**
     * 设置左边播放时间轴拖动条到中间
     *        
     */
	private void setCropLeftThumbMiddle() {
		// Moves the box's left edge to half the display width and starts the big overlay at that
		// thumb's centre.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropSelectlay.getLayoutParams();
    	layoutParams.leftMargin = DisplayUtils.getDisplaySize(mContext).widthPixels / 2;
    	cropSelectlay.setLayoutParams(layoutParams);
    	RelativeLayout.LayoutParams rlpBig = (RelativeLayout.LayoutParams) totalAraeViewBig.getLayoutParams();
    	rlpBig.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	rlpBig.height = ViewGroup.LayoutParams.MATCH_PARENT;
    	rlpBig.leftMargin = layoutParams.leftMargin + cropLeftThumb.getWidth() / 2;
    	totalAraeViewBig.setLayoutParams(rlpBig);
    	
	}
	
	/**
	 * 
	 * 描述：显示普通拖动条,时间条控制条
	 * 
	 */
	public void showNorCtrPop() {
		// When isShowTimeBar is false, any open control popups stay as they are. Otherwise the old
		// window is closed first, so at most one normal control popup is open.
		if (!isShowTimeBar) {
			return;
		}
		if (!isShowPopEnable) {
			dismissPopupWindow(norCtrlPopWindow);
			return;
		}
		dismissPopupWindow(norCtrlPopWindow);
		final View leftTimeView = View.inflate(getContext(), R.layout.video_crop_nor_ctrl_popupview_layout, null);
	    View ctrlBtn = leftTimeView.findViewById(R.id.popuview_time_ctrl);
	    norCtrlPopWindow = new PopupView().showActionWindow(mContext, totalThumb, leftTimeView ,5);
	    ctrlBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Switches to the enlarged crop bar. isNorTimeBar is updated first so that later
				// visibility and touch handling show the matching popup.
				isNorTimeBar = false;
				setCropLeftThumbMiddle();
				cropBarLay.setVisibility(View.VISIBLE);
	        	totalLayout.setVisibility(View.INVISIBLE);
				dismissPopupWindow(norCtrlPopWindow);
	    		showBigCtrPop();
			}
		});
	}
	
	/**
	 * 
	 * 描述：显示扩大拖动条,时间条控制条
	 * 
	 */
	private void showBigCtrPop() {
		// Anchored to the left crop thumb instead of the playback thumb.
		if (!isShowTimeBar) {
			return;
		}
		if (!isShowPopEnable) {
			dismissPopupWindow(norCtrlPopWindow);
			return;
		}
		dismissPopupWindow(bigCtrlPopWindow);
		final View leftTimeView = View.inflate(getContext(), R.layout.video_crop_big_ctrl_popupview_layout, null);
	    View ctrlBtn = leftTimeView.findViewById(R.id.popuview_time_ctrl);
	    bigCtrlPopWindow = new PopupView().showActionWindow(mContext, cropLeftThumb, leftTimeView ,5);
	    ctrlBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the normal timeline and hides the crop bar, the reverse of the normal
				// popup's button.
				isNorTimeBar = true;
				cropBarLay.setVisibility(View.INVISIBLE);
	        	totalLayout.setVisibility(View.VISIBLE);
				dismissPopupWindow(bigCtrlPopWindow);
				showNorCtrPop();
			}
		});

	}

}
