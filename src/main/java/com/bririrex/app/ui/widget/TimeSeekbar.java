/*
 * A playback SeekBar that lays a list of recorded files end to end on one progress scale.
 * setDataSource copies the files, phraseData gives each a run of progress ticks
 * (scaleStart..scaleEnd) sized by its duration and timePrecision, phraseDay totals seconds per
 * calendar day, and the maximum is set to the last file's scaleEnd. onDraw draws day-start lines
 * and 10-minute ticks scaled to the recorded seconds, then redraws the thumb. The conversion
 * methods map between progress ticks and file times in seconds. Touch input either drags the thumb
 * or, with two fingers, widens the view through getScale and intoScaleMode.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 影片进度条
 */

public class TimeSeekbar extends SeekBar {
    public static final int LEVEL_POINT_WIDTH = 3;
    private static final String TAG = "TimeSeekbar";
    /**
     * Upper bound for the pinch scale; the first pinch replaces it in intoScaleMode.
     */
    private float MAX_SCAL = 3;
    /**
     * Precision code used by phraseData when ticks are assigned; changing it takes effect on the
     * next setDataSource.
     */
    public int timePrecision = SEC;
    /**
     * Zero means the width before any zoom has not been captured yet.
     */
    private int mOrginalWidth = 0;

    /**
     * Either -1 or ZOOM_MODE; it marks a two-finger gesture between pointer down and up.
     */
    private int mode = -1;
    private static final int ZOOM_MODE = 1;
    private boolean mutilStarted = false;
    private boolean thumbStarted = false;
    private Drawable mThumb;
    private float mLastTouchSpace = 0f;
    /**
     * Copy-on-write list, so iteration in drawing and lookup works on a snapshot while
     * setDataSource replaces the contents.
     */
    private List<PlaybackFileInfo> datas = new CopyOnWriteArrayList<PlaybackFileInfo>();
    /**
     * Recomputed on every draw as total recorded milliseconds divided by the content width.
     */
    private float scaleTime = 0.0f;// 每个像素代表时间,毫秒
    private HashMap<String, Long> dayTimes = new HashMap<String, Long>();// 每天占有秒数
    private HashMap<String, String> shortDayTimes = new HashMap<String, String>();// 每个日期对应的影片时间
    private Paint linePaint = new Paint();
    private Paint textPaint = new Paint();
    private float mCurrentScale = 1.0f;
    public boolean isOnTouch = false;
    private PlaybackFileInfo curPlayFile;

    /**
     * Precision codes read by getDataScale and getDatePrec.
     */
    private static final int DAY = 1;
    private static final int HOUR = 2;
    private static final int MIN = 3;
    private static final int SEC = 5;
    private static final int SEC_10S = 4;

    /**
     * Recomputed on each draw as a quarter of the view height; it sets label and tick inset.
     */
    private int paddingVer;

    public TimeSeekbar(Context context) {
        super(context);
        init();
    }

    public TimeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Line and text paints are set once from color and dimension resources.
     */
    private void init() {
        int lineColor = getResources().getColor(R.color.widget_seekbar_dial);
        int textColor = getResources().getColor(R.color.widget_seekbar_text);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);
        textPaint.setColor(textColor);
        textPaint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.font_size_8));
    }

    /**
     * Draws a 2-pixel green marker at each file's end (its (scaleEnd+1)/max ratio across the
     * width), then a red bar 10 seconds wide for each warning time, placed proportionally inside
     * that file's width.
     */
    private void drawFlags(Canvas canvas) {
        float startX;
        float width;
        long start;
        long duration;
        Paint paint = new Paint();
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        for (int i = 0; i < datas.size(); i++) {
            PlaybackFileInfo finfo = datas.get(i);
            paint.setColor(Color.GREEN);
            startX = location[0] + this.getPaddingLeft() + getPointRatio(datas, i) * this.getWidth();
            width = 1f * (finfo.scaleEnd - finfo.scaleStart + 1) / this.getMax() * this.getWidth();
            canvas.drawRect(startX, getProgressDrawable().getBounds().top + this.getPaddingTop(), startX + 2,
                    getProgressDrawable().getBounds().bottom + this.getPaddingTop(), paint);
            paint.setColor(Color.RED);
            for (Long time : finfo.warnTimeList) {
                start = time - finfo.startTime;
                duration = 10;
                canvas.drawRect(startX + 1.0f * start / finfo.duration * width,
                        getProgressDrawable().getBounds().top + this.getPaddingTop(), startX + 1.0f * start /
                                finfo.duration * width + 1.0f * duration / finfo.duration * width, getProgressDrawable().getBounds().bottom +
                                this.getPaddingTop(), paint);
            }

        }

    }

    private void drawScaleLine(Canvas canvas) {
        long secondTime = 0L;
        // Later x values start at the content edge; onDraw wraps this call in save and restore so
        // the translation does not leak.
        canvas.translate(getPaddingLeft(), 0);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();

        for (Long item : dayTimes.values()) {
            secondTime = secondTime + item;
        }
        // Nothing to scale when there are no recorded seconds; returning here also avoids a zero
        // scaleTime.
        if (secondTime == 0) {
            return;
        }
        int heigt = getHeight();

        paddingVer = heigt / 4;

        // Example: 7200 recorded seconds across 720 pixels gives 10000 ms per pixel, so one
        // 10-minute tick is 60 pixels apart.
        scaleTime = 1.0f * (secondTime) * 1000 / width;


        long timepoint = 0;
        List<String> dayKeys = new ArrayList<String>();
        dayKeys.addAll(dayTimes.keySet());
        // Days are ordered by sorting the formatted date strings.
        Collections.sort(dayKeys);

        for (String key : dayKeys) {
            float startwidth = timepoint / scaleTime;
            // Full-height line marking where this day starts.
            canvas.drawLine(startwidth, 0, startwidth, heigt, linePaint);//一天开始时间

            timepoint = timepoint + dayTimes.get(key) * 1000;
            long oneDayHour = dayTimes.get(key) * 1000;
            int hourSplits = 6;// 一小时六等分
            boolean isdrawText = false;
            // A day of 20 minutes or less gets a label only when it is the only day.
            if ((oneDayHour) <= 20 * 60 * 1000) {
                if (dayTimes.size() == 1) {
                    isdrawText = true;
                }
            } else {
                isdrawText = true;
            }

            if (isdrawText) {
                if(GlobalConfig.isCarVersion()){
                    canvas.drawText(key, startwidth + 2, paddingVer, textPaint);
                }else {
                    String entry = shortDayTimes.get(key);
                    if (entry != null) {
                        canvas.drawText(entry, startwidth + 2, heigt - 2, textPaint);
                    } else {
                        canvas.drawText(key, startwidth + 2, heigt - 2, textPaint);
                    }
                }
            }
            // Each pass draws one hour as six ticks; a final partial hour gets 6 × remaining / one
            // hour ticks, truncated, e.g. 25 minutes gives 2.
            while (true) {
                if (oneDayHour < 60 * 60 * 1000) {
                    hourSplits = (int) (1L * hourSplits * oneDayHour / (60 * 60 * 1000));
                } else {
                    hourSplits = 6;
                }
                for (int i = 0; i < hourSplits; i++) {
                    startwidth = startwidth + 1.0f * 60 * 60 * 1000 / 6 / scaleTime;
                    int noseLenf = paddingVer;
                    // The first five ticks start lower and are shorter; the sixth, the hour mark,
                    // starts at paddingVer and is longer.
                    if (i < 5) {
                        noseLenf = paddingVer * 2;

                    }
                    canvas.drawLine(startwidth, noseLenf, startwidth, heigt - paddingVer, linePaint);//一个小时6等分的光标
                }
                oneDayHour = oneDayHour - 60 * 60 * 1000;
                // Once the remaining time goes below zero the day is done; an exact whole hour
                // runs one more pass with zero ticks.
                if (oneDayHour < 0) {//边界情况,忽略特殊值
                    break;
                }
            }
        }
    }

    /**
     * Times here are seconds; they are scaled to milliseconds before formatting.
     */
    private String getDate(long time) {
        return TimeUtils.formatDate(time * 1000, false);
    }

    public static String formatDateTime(long time) {
        return TimeUtils.formatDateTime(time * 1000, false);
    }

    /**
     * 根据时间精度计算时长占用的刻度数.
     *
     * @param duringSecond 时长,秒
     * @param precision 时间精度
     * @return 刻度数
     */
    private int getDataScale(long duringSecond, int precision) {
        int precionData = 0;
        // This remainder check is only used for MIN; each other rounded case recomputes it for its
        // own unit.
        int more = duringSecond % 60 == 0 ? 0 : 1;
        switch (precision) {
            case SEC:
                // Example for 125 seconds: SEC gives 125, SEC_10S gives 13, MIN gives 3, HOUR
                // gives 1.
                precionData = (int) duringSecond;
                break;
            case MIN:
                precionData = (int) (duringSecond / 60 + more);
                break;
            case HOUR:
                more = duringSecond % 3600 == 0 ? 0 : 1;
                precionData = (int) (duringSecond / 3600 + more);
                break;
            case DAY:
                more = duringSecond % (24 * 3600) == 0 ? 0 : 1;
                precionData = (int) (duringSecond / (24 * 3600) + more);
                break;
            case SEC_10S:
                more = duringSecond % 10 == 0 ? 0 : 1;
                precionData = (int) (duringSecond / 10 + more);
                break;
        }
        return precionData;
    }

    private void intoScaleMode(float lastTouchDist) {
        final ViewGroup.LayoutParams lp = getLayoutParams();
        // On the first zoom the base width is captured and MAX_SCAL becomes ten times last
        // scaleEnd per base pixel, e.g. 7199 over 720 pixels gives about 100; with no data or a
        // smaller result it is 1.
        if (mOrginalWidth == 0) {
            mOrginalWidth = getWidth();
            MAX_SCAL = datas.size() > 0 ? (1.0f * datas.get(datas.size() - 1).scaleEnd / mOrginalWidth) * 10 : 0;
            if (MAX_SCAL < 1.0f) {
                MAX_SCAL = 1.0f;
            }
        }
        // The new width is the base width times the scale but never narrower than the base width,
        // so pinching in cannot shrink the bar.
        lp.width = ((int) (mOrginalWidth * lastTouchDist)) >= mOrginalWidth ? (int) (mOrginalWidth * lastTouchDist) : mOrginalWidth;
        VLog.v(TAG, "mOrginalWidth:" + mOrginalWidth + ",WIDTH:" + lp.width + ",HEIGHT:" + lp.height);
        setLayoutParams(lp);
        getLeft();
        requestLayout();
    }


    /**
     * 触摸点是否在thumb上
     *
     * @param event 触摸事件
     * @return 是否点中thumb
     */
    private boolean isClickOnThumb(MotionEvent event) {
        // Uses the bounds of the thumb kept by setThumb.
        Rect bod = mThumb.getBounds();

        return contains(bod, (int) event.getX(), (int) event.getY());
    }

    /**
     * 该view点击响应扩大
     *
     * @param bounds 原始区域
     * @param x 触摸点x
     * @param y 触摸点y
     * @return 是否在扩大后的区域内
     */
    public boolean contains(Rect bounds, int x, int y) {

        // Widens the box by three thumb widths on each side and by one and a half heights above
        // and below; a 20×20 thumb at left 100, top 0 accepts x 40..179 and y -30..49.
        int expandLeftValue = bounds.left - (int) (3.0 * (bounds.right - bounds.left));
        int expandRightValue = bounds.right + (int) (3.0 * (bounds.right - bounds.left));
        int expandTopValue = bounds.top - (int) (1.5 * (bounds.bottom - bounds.top));
        int expandBottomValue = bounds.bottom + (int) (1.5 * (bounds.bottom - bounds.top));
        // An empty or inverted rectangle never matches.
        return bounds.left < bounds.right && bounds.top < bounds.bottom
                && x >= expandLeftValue && x < expandRightValue
                && y >= expandTopValue && y < expandBottomValue;
    }


    public static float mutilTouchSpace(MotionEvent event) {

        // Returns 0 when fewer than two pointers are down.
        if (event.getPointerCount() <= 1) {
            return 0f;
        }

        float distanceX = event.getX(0) - event.getX(1);
        float distanceY = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * Ticks are contiguous: with MIN precision, files of 125 and 60 seconds get 0..2 and 3..3. A
     * file whose tick count is zero gets scaleEnd one below scaleStart and the next file starts on
     * the same tick.
     */
    private void phraseData(List<PlaybackFileInfo> list, int timePrecision) {
        int start = 0;
        int end = 0;
        for (PlaybackFileInfo finfo : list) {
            finfo.scaleStart = start;
            int prec = getDataScale(finfo.duration, timePrecision);
            end = start + prec - 1;
            finfo.scaleEnd = end;
            VLog.v(TAG, finfo.scaleStart + "---" + finfo.scaleEnd + "\n");

            start = end + 1;

        }
        // The per-day totals used for drawing are rebuilt from the same list.
        phraseDay(list);
    }

    private float getPointRatio(List<PlaybackFileInfo> files, int index) {
        // Fraction of the bar reached at the end of the file at index.
        return ((float) (files.get(index).scaleEnd + 1)) / getMax();
    }

    private void phraseDay(List<PlaybackFileInfo> list) {
        // Both maps are rebuilt from scratch on every data change.
        dayTimes.clear();
        shortDayTimes.clear();
        for (PlaybackFileInfo finfo : list) {
            String day = getDate(finfo.startTime);
            // Without split times the whole file counts toward the day of its start time.
            if (finfo.splitTimeList == null || finfo.splitTimeList.isEmpty()) {
                if (dayTimes.containsKey(day)) {
                    dayTimes.put(day, dayTimes.get(day) + finfo.endTime - finfo.startTime);
                } else {
                    dayTimes.put(day, finfo.endTime - finfo.startTime);
                }
                shortDayTimes.put(day, formatDateTime(finfo.startTime));
            } else {
                // Each split time closes a segment from the previous boundary and adds it to the
                // day of that split time; the last segment, up to endTime, goes to the day of the
                // last split.
                long tmp = finfo.startTime;
                for (Long item : finfo.splitTimeList) {
                    day = getDate(item);
                    if (dayTimes.containsKey(day)) {
                        dayTimes.put(day, dayTimes.get(day) + item - tmp);
                    } else {
                        dayTimes.put(day, item - tmp);
                    }
                    shortDayTimes.put(day, formatDateTime(tmp));
                    tmp = item;
                }
                // The day key here is always one set in the loop above, since the split list is
                // not empty on this path.
                dayTimes.put(day, dayTimes.get(day) + finfo.endTime - tmp);
                shortDayTimes.put(day, formatDateTime(finfo.startTime));
            }
        }
    }

    public long getCurDate() {
        int progress = getProgress();
        return getCurDateByProgress(progress);
    }

    public long getCurDateByProgress(int progress) {
        // Returns 0 when there are no files.
        if (datas == null || datas.size() <= 0) {
            return 0;
        }
        PlaybackFileInfo curfile = null;
        for (PlaybackFileInfo file : datas) {
            if (file.scaleStart <= progress && progress <= file.scaleEnd) {
                curfile = file;
                break;
            }
        }
        if (curfile != null) {
            int spendDuration = progress - curfile.scaleStart;
            // Linear interpolation inside the file: start 1000, duration 125, ticks 0..2 and
            // progress 2 give 1000 + 2×125/3 = 1083.
            long time = curfile.startTime + 1L * spendDuration * curfile.duration / (curfile.scaleEnd - curfile.scaleStart + 1);
            return time;
        }

        // Progress outside every file maps to the last file's end when past it, else to the first
        // file's start.
        long dateStart = datas.get(datas.size() - 1).scaleEnd;
        if (progress > dateStart) {
            return datas.get(datas.size() - 1).endTime;
        }

        return datas.get(0).startTime;
    }

    /**
     * 根据时间精度,获取一个最小进度间隔(MIN：1分钟; HOUR：1小时; SEC_10S：10秒; 其他：1秒)
     *
     * @return 进度间隔,秒
     */
    public long getDatePrec() {
        long prec = 1;
        switch (timePrecision) {
            case MIN:
                prec = 60;
                break;
            case HOUR:
                prec = 3600;
                break;
            case SEC_10S:
                prec = 10;
                break;
            default:
                break;
        }
        return prec;
    }

    public int getProgressByDate(long date) {
        if (datas == null || datas.size() <= 0) {
            return 0;
        }
        // A file matches when date is within 10 seconds of its span; the first match wins.
        for (PlaybackFileInfo file : datas) {
            if ((file.startTime - 10) <= date && (file.endTime + 10) >= date) {
                // Scales by scaleEnd - scaleStart, not the tick count: start 1000, duration 125,
                // ticks 0..2 and date 1083 give 83×2/125 = 1.
                int spendDuration = (int) ((date - file.startTime) * (file.scaleEnd - file.scaleStart) / file.duration);
                int progress = file.scaleStart + spendDuration;
                if (progress >= 0 && progress <= getMax()) {
                    return progress;
                }
            }
        }
        // -1 when no file matches or the result is outside 0..max.
        return -1;
    }

    /**
     * Like getProgressByDate, but a date outside every file snaps to the nearest file instead of
     * failing.
     */
    public int getNearbyProgressByDate(long date) {
        if (datas == null || datas.size() <= 0) {
            return 0;
        }
        int progress = 0;
        PlaybackFileInfo curfile = null;
        for (PlaybackFileInfo file : datas) {
            if ((file.startTime - 10) <= date && (file.endTime + 10) >= date) {
                curfile = file;
                break;
            }
        }
        if (curfile != null) {
            int spendDuration = (int) ((date - curfile.startTime) * (curfile.scaleEnd - curfile.scaleStart) / curfile.duration);
            progress = curfile.scaleStart + spendDuration;
        } else {
            PlaybackFileInfo end = datas.get(datas.size() - 1);
            PlaybackFileInfo start = datas.get(0);
            // After the last file clamps to its end tick, before the first clamps to its start
            // tick.
            if (date >= end.endTime) {
                progress = end.scaleEnd;
            } else if (date <= start.startTime) {
                progress = start.scaleStart;
            } else {
                // In a gap between files, jumps to the start of the first file that begins at or
                // after date.
                boolean hasProgress = false;
                for (PlaybackFileInfo item : datas) {
                    if (item.startTime >= date && item.endTime >= date) {
                        progress = item.scaleStart;
                        hasProgress = true;
                        break;
                    }
                }
                if (!hasProgress) {
                    progress = end.scaleEnd;
                }
            }
        }
        return progress;
    }

    /**
     * Treats offset as a tick to find its file, then adds the offset converted to ticks onto that
     * file's scaleStart.
     */
    public int getProgressByFileOffset(long offset) {
        if (datas != null) {
            for (PlaybackFileInfo finfo : datas) {
                if (offset >= finfo.scaleStart && offset <= finfo.scaleEnd) {
                    curPlayFile = finfo;
                    break;
                }
            }
        }
        // When no file contains offset, curPlayFile keeps the file found by an earlier call.
        if (curPlayFile != null) {
            long precion = getDataScale(offset, timePrecision);
            return (int) (curPlayFile.scaleStart + precion);
        }
        return 0;
    }

    /**
     * Passes -1 straight to setProgress when the date matches no file.
     */
    public synchronized void setProgressByDate(long date) {
        int progress = getProgressByDate(date);
        setProgress(progress);
    }

    /**
     * Synchronized on the same monitor as setDataSource and onDraw, so progress is not set while
     * the files are being replaced.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // Kept so onDraw can redraw the thumb and isClickOnThumb can test its bounds.
        mThumb = thumb;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The base SeekBar draws first, so the scale lines go over the bar and the thumb is drawn
        // again on top of them.
        super.onDraw(canvas);
        canvas.save();
        drawScaleLine(canvas);
        canvas.restore();
        if (mThumb != null) {
            canvas.save();
            // Shifts by padding minus the thumb offset so the thumb's own bounds line up with the
            // track.
            canvas.translate(this.getPaddingLeft() - getThumbOffset(), this.getPaddingTop());
            mThumb.draw(canvas);

            canvas.restore();
        }
    }

    /**
     * When set and it returns false, onTouchEvent ignores the event and returns false.
     */
    public AllowTouchListener allowTouchListener;

    public void setAllowTouchListener(AllowTouchListener allowTouchListener) {
        this.allowTouchListener = allowTouchListener;
    }

    public abstract interface AllowTouchListener {
        public abstract boolean isAllowTouch();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowTouchListener != null && !allowTouchListener.isAllowTouch()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                VLog.v(TAG, "ACTION_DOWN");
                isOnTouch = true;
                // Shows a hint when there is nothing to play, but the press is still handled.
                if (!isEnabled() || datas.size() <= 0) {
                    VToast.makeLong(R.string.camera_no_playback_files_tip);
                }
                if (isClickOnThumb(event)) {
                    thumbStarted = true;
                    // Stops the parent from taking the gesture while the thumb is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                VLog.v(TAG, "ACTION_POINTER_DOWN");
                isOnTouch = true;
                // Starting distance for the pinch; a second finger also cancels a thumb drag.
                mLastTouchSpace = mutilTouchSpace(event);
                mode = ZOOM_MODE;
                mutilStarted = true;
                thumbStarted = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                VLog.v(TAG, "ACTION_POINTER_UP");
                isOnTouch = false;
                if (mode == ZOOM_MODE) {
                    // Applies the final pinch distance before leaving zoom mode.
                    float dist = mutilTouchSpace(event);
                    float scale = getScale(mLastTouchSpace, dist);
                    intoScaleMode(scale);

                    mode = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While pinching, every move rescales the width against the last distance.
                if (mode == ZOOM_MODE) {
                    float dist = mutilTouchSpace(event);

                    float scale = getScale(mLastTouchSpace, dist);
                    intoScaleMode(scale);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Falls through to default; the rest of ACTION_UP handling is after the switch.
                isOnTouch = false;
            default:

                break;
        }

        // A one-finger thumb drag goes to the SeekBar, and the parent may intercept again once the
        // finger lifts.
        if (!mutilStarted && thumbStarted) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                thumbStarted = false;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            return super.onTouchEvent(event);
        } else {
            // mutilStarted stays set after the second finger lifts, so the remaining finger's
            // moves are consumed until ACTION_UP clears it.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                VLog.v(TAG, "ACTION_UP");
                mode = -1;
                if (mutilStarted) {
                    mutilStarted = false;
                    return true;
                }
            }
            // A press off the thumb is consumed without reaching the SeekBar; later events of that
            // gesture are forwarded.
            if (!mutilStarted && (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
                return super.onTouchEvent(event);
            }
            return true;
        }
    }

    /**
     * The scale builds across moves: a change from 100 to 150 pixels multiplies the running scale
     * by 1.5, and saving newDist makes the next move relative to this one. The returned value is
     * capped at MAX_SCAL, but mCurrentScale itself is not.
     */
    private float getScale(float lastTouchSpace, float newDist) {
        float scale = newDist / lastTouchSpace;
        mCurrentScale = mCurrentScale * scale;
        mLastTouchSpace = newDist;
        VLog.v(TAG, "lastTouchSpace:" + lastTouchSpace + ",newDist:" + newDist + ",scale:" + mCurrentScale);
        if (mCurrentScale > MAX_SCAL) {
            return MAX_SCAL;
        }
        return mCurrentScale;
    }

    public synchronized void setDataSource(List<PlaybackFileInfo> datas) {
        // The bar is enabled only when there is at least one file.
        if (datas != null && datas.size() > 0) {
            this.setEnabled(true);
        } else {
            this.setEnabled(false);
        }
        this.datas.clear();
        if (datas != null) {
            // Only references are added, so phraseData writes scaleStart and scaleEnd into the
            // caller's file objects.
            this.datas.addAll(datas);
        }

        // Ticks must be assigned before setMax reads the last scaleEnd.
        phraseData(this.datas, timePrecision);


        // With an empty list the previous maximum is left in place.
        if (!this.datas.isEmpty())
            setMax(this.datas.get(this.datas.size() - 1).scaleEnd);

        this.invalidate();
    }

}
