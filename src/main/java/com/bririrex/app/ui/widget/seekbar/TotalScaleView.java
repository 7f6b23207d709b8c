/*
 * Draws a horizontal time scale for playback files laid end to end, and converts between pixel
 * progress on it, thumb position and timestamps in seconds. setDataSource copies the files and
 * totals their seconds per calendar day. The next onDraw derives scaleTime, the milliseconds per
 * pixel, from that total and the usable width. It then gives each file a pixel range (cropStart to
 * cropEnd) in list order. getProgressByTime and getTimeByProgress map through those ranges, so
 * they mean something only after a draw has run, and the thumb must be set through setThumbView
 * before progress is read or set.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 绘制回放时间刻度，并在进度与时间之间换算
 */
public class TotalScaleView extends View {

    private static String TAG = "TotalScaleView";

    private View thumbView;
    private int thumbWidth;
    private int width, height;
    private int paddingVer;

    /**
     * 播放的所有文件的信息
     */
    private List<PlaybackFileInfo> datas = new ArrayList<PlaybackFileInfo>();

    /**
     * Seconds of playback per day, keyed by the formatted date string; their sum sets the scale's
     * total length in onDraw.
     */
    private HashMap<String, Long> dayTimes = new HashMap<String, Long>();
    /**
     * Per day, the formatted date-time used as the day label outside car mode; a later file on the
     * same day overwrites an earlier one.
     */
    private HashMap<String, String> shortDayTimes = new HashMap<String, String>();

    /**
     * 刻度尺在窗口中的位置
     */
    private int[] scaleLoc = new int[2];

    private Paint linePaint = new Paint();
    private Paint textPaint = new Paint();

    /**
     * Rebuilt on every draw and sorted as strings, which fixes the left-to-right order of the day
     * blocks.
     */
    ArrayList<String> dayKeys = new ArrayList<String>();

    public TotalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int lineColor = getResources().getColor(R.color.widget_seekbar_dial);
        int textColor = getResources().getColor(R.color.widget_seekbar_text);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(2);
        textPaint.setColor(textColor);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_size_8));
    }

    /**
     * Timestamps in this class are epoch seconds, so the formatting helpers scale them to
     * milliseconds first.
     */
    private String formatDate(long time) {
        return TimeUtils.formatDate(time * 1000L, false);
    }

    /**
     * @param time seconds 这个不要精确到毫秒
     */
    public static String formatDateTime(long time) {
        return TimeUtils.formatDateTime(time * 1000L, false);
    }

    /**
     * 按日期合并所有的记录数据,统计每天的播放时长
     */
    private void phraseData() {
        dayTimes.clear();
        shortDayTimes.clear();
        for (PlaybackFileInfo fileInfo : datas) {
            String fileDate = formatDate(fileInfo.startTime);
            // A file with split times is cut into pieces, and each piece from curTime up to a
            // split is added under the split's date. With start S, one split P and end E, P minus
            // S and then E minus P are both added under P's date.
            if (fileInfo.splitTimeList != null && !fileInfo.splitTimeList.isEmpty()) {
                long curTime = fileInfo.startTime;
                for (Long splitTime : fileInfo.splitTimeList) {
                    fileDate = formatDate(splitTime);
                    long tTime = Long.valueOf(splitTime);
                    if (dayTimes.containsKey(fileDate)) {
                        dayTimes.put(fileDate, dayTimes.get(fileDate) + tTime - curTime);
                    } else {
                        dayTimes.put(fileDate, tTime - curTime);
                    }
                    shortDayTimes.put(fileDate, formatDateTime(curTime));
                    curTime = tTime;
                }
                // 追加最后的文件的尾部时长
                dayTimes.put(fileDate, dayTimes.get(fileDate) + fileInfo.endTime - curTime);
                // The label for the last split's date is reset to the file's own start time,
                // replacing the one set in the loop.
                shortDayTimes.put(fileDate, formatDateTime(fileInfo.startTime));
            } else {
                // A file with no splits adds its whole span under its start date.
                if (dayTimes.containsKey(fileDate)) {
                    dayTimes.put(fileDate, dayTimes.get(fileDate) + fileInfo.endTime - fileInfo.startTime);
                } else {
                    dayTimes.put(fileDate, fileInfo.endTime - fileInfo.startTime);
                }
                shortDayTimes.put(fileDate, formatDateTime(fileInfo.startTime));
            }
        }
    }

    /**
     * 更新播放文件在整个进度条的位置
     */
    private void updatePlaybackFileScale() {
        // Files get consecutive pixel ranges in list order, each starting one pixel after the
        // previous end. With scaleTime 1000 and durations 600 and 300, the ranges are 0..600 and
        // 601..901. scaleTime must already be positive, so this runs only from onDraw after that
        // check.
        int scale = 0;
        for (PlaybackFileInfo fileInfo : datas) {
            fileInfo.cropStart = scale;
            fileInfo.cropEnd = (int) (scale + fileInfo.duration * 1000L / scaleTime);
            scale = fileInfo.cropEnd + 1;
        }
    }

    // 根据当前时间获取进度条进度
    int getProgressByTime(long curTime) {
        int cProgress = 0;
        if ((datas != null) && (datas.size() > 0)) {
            // 防止一些边界情况时间相同而值不同
            for (PlaybackFileInfo fileInfo : datas) {
                // The ten-second slack lets a time at a file edge match that file. The per-mille
                // fraction is then applied to the pixel span: start 1000, duration 600, range
                // 0..600 and time 1300 give scale 500 and progress 300.
                if ((fileInfo.startTime - 10 <= curTime) && (fileInfo.endTime + 10 >= curTime)) {
                    long time = curTime - fileInfo.startTime;
                    int scale = (int) ((time * 1000) / fileInfo.duration);
                    cProgress = fileInfo.cropStart + ((fileInfo.cropEnd - fileInfo.cropStart) * scale / 1000);
                    return cProgress;
                }
            }

            // For a time in a gap, the result snaps to the end of the file before the gap, or to
            // the first file's start if the time precedes every file.
            PlaybackFileInfo beforeFileInfo = null;
            for (PlaybackFileInfo fileInfo : datas) {
                if (fileInfo.startTime > curTime) {
                    if (null == beforeFileInfo) {
                        return fileInfo.cropStart;
                    }
                    return beforeFileInfo.cropEnd;
                }
                beforeFileInfo = fileInfo;
            }
            // A time after every file, or an empty list, pins the thumb to the far right.
            cProgress = getMax();
        } else {
            cProgress = getMax();
        }
        return cProgress;
    }

    // 根据进度条进度获取当前时间
    long getTimeByProgress(int progress) {
        long cTime = 0;
        if ((datas != null) && !datas.isEmpty()) {
            PlaybackFileInfo curFileInfo = null;
            for (PlaybackFileInfo fileInfo : datas) {
                // Ranges follow one another with no pixel between them, so only progress below the
                // first file or beyond the last one matches no file.
                if (fileInfo.cropStart <= progress && progress <= fileInfo.cropEnd) {
                    curFileInfo = fileInfo;
                    break;
                }
            }
            if (curFileInfo != null) {
                // A zero-width range would divide by zero below, and the exact ends map to the
                // file's start and end without rounding loss.
                if (curFileInfo.cropEnd == curFileInfo.cropStart) {
                    cTime = curFileInfo.startTime;
                } else if (progress == curFileInfo.cropStart) {
                    cTime = curFileInfo.startTime;
                } else if (progress == curFileInfo.cropEnd) {
                    cTime = curFileInfo.startTime + curFileInfo.duration;
                } else {
                    // Interpolates in thousandths: range 0..600, progress 150 gives scale 250, and
                    // duration 600 gives startTime plus 150 seconds.
                    int scale = (progress - curFileInfo.cropStart) * 1000 / (curFileInfo.cropEnd - curFileInfo.cropStart);
                    cTime = curFileInfo.startTime + (curFileInfo.duration * scale / 1000L);
                }
            } else {
                PlaybackFileInfo lpFileInfo = datas.get(datas.size() - 1);
                if (progress > lpFileInfo.cropEnd) {
                    cTime = lpFileInfo.endTime;
                } else {
                    cTime = datas.get(0).startTime;
                }
            }

        } else {
            // With no data, this is the current wall-clock time in seconds, shifted by the default
            // zone's raw offset.
            cTime = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000L;
        }
        return cTime;
    }

    // 根据进度条进度获取当前时间
    long getCurrentTime() {
        int progress = getProgress();
        return getTimeByProgress(progress);
    }

    /**
     * Usable travel of the thumb in pixels; it stays zero until layout and a draw have cached
     * width and thumbWidth.
     */
    public int getMax() {
        return width - thumbWidth;
    }

    /**
     * 从锚点时间获取锚点后播放到末尾的时长
     *
     * @param anchorTime 锚点时间
     * @return 返回播放时长
     */
    public long getPlayTimeByAnchorTime(long anchorTime) {
        long playTime = 0;
        if ((anchorTime != 0) && (datas != null) && !datas.isEmpty()) {
            PlaybackFileInfo retInfo = null;
            // 选择包含锚点的文件
            anchorTime = anchorTime / 1000;
            // Files before the anchor's file are skipped. The rest of the containing file, plus
            // the whole span of every later file, is summed. Files 100..200 and 300..400 with
            // anchor 150000 give 50 + 100 = 150 seconds.
            for (PlaybackFileInfo fileInfo : datas) {
                if ((fileInfo.startTime <= anchorTime) && (anchorTime <= fileInfo.endTime)) {
                    playTime = fileInfo.endTime - anchorTime;
                    retInfo = fileInfo;
                    continue;
                }
                if (retInfo != null) {
                    playTime += fileInfo.endTime - fileInfo.startTime;
                }
            }
        }
        return playTime;
    }

    public int getProgress() {
        int[] thumbLoc = new int[2];
        thumbView.getLocationInWindow(thumbLoc);
        // Thumb centre x minus the scale's left x, both in window coordinates; scaleLoc is
        // refreshed only when the view's size changes.
        return thumbLoc[0] + thumbWidth / 2 - scaleLoc[0];
    }

    /**
     * 从锚点 anchorTime，这里有几种情况处理: <br>
     * 1. anchorTime 所在文件为视频的末尾，这时候就要获取到全局的下一个排序后的视频链接,注意处理一些没有的情况<br>
     * 2. anchorTime 所在文件为非末尾的记录信息，只需要根据 rawOffset 和 anchorTime 计算就行<br>
     * 3. anchorTime rawOffset 为负数的状态，就是通过 anchorTime 往前查找
     * 
     * @param anchorTime 通常是一个记录片段的开始时间
     * @param rawOffset  毫秒级别的偏移量，也有可能是负数。
     * @return 返回一个具体的时间戳
     */
    public long getRealTimeByPlayTime(long anchorTime, long rawOffset) {
        if ((rawOffset != 0) && (datas != null) && !datas.isEmpty()) {
            PlaybackFileInfo retInfo = null;
            anchorTime = anchorTime / 1000;
            // The offset is rounded to whole seconds to match the file times.
            long playOffset = Math.round(rawOffset / 1000F);
            for (PlaybackFileInfo fileInfo : datas) {
                if ((fileInfo.startTime <= anchorTime) && (anchorTime <= fileInfo.endTime)) {
                    retInfo = fileInfo;
                    break;
                }
            }

            if (retInfo != null) {
                long remainDuration = Math.abs(playOffset);
                int adpterIdx = datas.indexOf(retInfo);
                while (true) {
                    if (playOffset > 0) {
                        // Play seconds left in the current file are its remaining real seconds
                        // divided by compressRaito. When the offset is larger, the walk moves to
                        // the next file's start and subtracts what was used.
                        long oVal = Math.round((retInfo.endTime - anchorTime) / retInfo.compressRaito);
                        if (remainDuration == oVal) {
                            return retInfo.endTime * 1000;
                        }
                        if (remainDuration > oVal) {
                            adpterIdx++;
                            if (adpterIdx < datas.size()) {
                                retInfo = datas.get(adpterIdx);
                                anchorTime = retInfo.startTime;
                                remainDuration -= oVal;
                                continue;
                            }
                        }
                        // Inside the file, or past the last one, the leftover play seconds are
                        // scaled back by compressRaito. File 100..200, ratio 1, anchor 150000 and
                        // rawOffset 30000 give 180000.
                        return anchorTime * 1000 + (long) (remainDuration * retInfo.compressRaito * 1000);
                    } else {
                        // A negative offset walks backwards the same way, from each file's end
                        // towards its start.
                        long oVal = Math.round((anchorTime - retInfo.startTime) / retInfo.compressRaito);
                        if (remainDuration == oVal) {
                            return retInfo.startTime * 1000;
                        }
                        if (remainDuration > oVal) {
                            adpterIdx--;
                            if (adpterIdx >= 0) {
                                retInfo = datas.get(adpterIdx);
                                anchorTime = retInfo.endTime;
                                remainDuration -= oVal;
                                continue;
                            }
                        }
                        return anchorTime * 1000 - (long) (remainDuration * retInfo.compressRaito * 1000);
                    }
                }
            }
            // An anchor outside every file simply has the rounded offset added, and the result is
            // in milliseconds.
            return (anchorTime + playOffset) * 1000;
        }
        // With a zero offset or no data, the sum is returned unchanged in the caller's own units.
        return anchorTime + rawOffset;
    }

    public void setProgress(int progress) {
        // The thumb's layout params must be RelativeLayout.LayoutParams. The margin is clamped to
        // 0..getMax(), so out-of-range progress parks the thumb at an end.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        lp.leftMargin = progress;
        if (progress <= 0) {
            lp.leftMargin = 0;
        } else if (progress >= getMax()) {
            lp.leftMargin = getMax();
        }
        thumbView.setLayoutParams(lp);
    }

    /**
     * time is in epoch seconds.
     */
    public void setProgressByTime(int time) {
        setProgress(getProgressByTime(time));
    }

    // 刻度尺每个像素对应的毫秒数
    private int scaleTime;

    @Override
    protected void onDraw(Canvas canvas) {
        if (thumbView != null) {
            thumbWidth = thumbView.getWidth();
        }
        long dTime = 0;
        for (Long value : dayTimes.values()) {
            dTime += value;
        }
        // With no playback time or no usable width there is nothing to scale, and the division
        // below would be by zero.
        if (dTime == 0 || getMax() == 0) {
            super.onDraw(canvas);
            return;
        }
        // 刻度尺每个像素对应的毫秒数
        scaleTime = (int) ((dTime * 1000) / (getMax()));

        // Truncates to whole milliseconds per pixel, so 7200 seconds over 720 pixels gives 10000.
        // A total shorter in milliseconds than the width in pixels truncates to zero, and drawing
        // stops here.
        if (scaleTime <= 0) {
            VLog.w(TAG, "scaleTime <= 0");
            return;
        }
        // 修改整个进度条每一组文件的进度偏移量
        updatePlaybackFileScale();
        // 每一天开头绘制日期刻度线，之后每10分钟一个小格，每小时的第6格为长刻度
        long curLong;
        long curSec = 0;
        int curLeft;
        int jianGeW;
        int dayCount;
        // Each day block starts at the pixel matching the playback time before it. Tick positions
        // within a day are not carried into the next day, so their rounding does not build up
        // across days.
        dayKeys.clear();
        dayKeys.addAll(dayTimes.keySet());
        Collections.sort(dayKeys);
        for (String dKey : dayKeys) {
            // The cast applies to curSec before the division, so the cumulative milliseconds are
            // narrowed to int.
            curLeft = (int) curSec / scaleTime + thumbWidth / 2;
            // 绘制一天开头的日期刻度线
            canvas.drawLine(curLeft, 0, curLeft, height, linePaint);
            // 这一天的播放时长（毫秒）
            curLong = dayTimes.get(dKey) * 1000;
            // curSec holds the running milliseconds of all earlier days.
            curSec += curLong;
            boolean drawDateTime = false;
            // 当天时长超过20分钟或者只有一天时才显示日期
            if (curLong > (20 * 60 * 1000) || dayTimes.size() == 1) {
                drawDateTime = true;
            }
            // 输出当前天的时间
            if (drawDateTime) {
                // In car mode the raw date key is drawn near the top; otherwise the stored
                // date-time is drawn near the bottom, falling back to the key.
                if (GlobalConfig.isCarVersion()) {
                    canvas.drawText(dKey, curLeft + 2, paddingVer, textPaint);
                } else {
                    String time = shortDayTimes.get(dKey);
                    if (time != null) {
                        canvas.drawText(time, curLeft + 2, height - 2, textPaint);
                    } else {
                        canvas.drawText(dKey, curLeft + 2, height - 2, textPaint);
                    }
                }
            }
            // Each pass covers one hour, with up to six ten-minute ticks; the sixth tick is
            // taller.
            jianGeW = 0;
            while (true) {
                // Stops once the hours are used up. A remainder of exactly zero runs one more pass
                // that draws nothing.
                if (curLong < 0) {
                    break;
                }
                if (curLong < 60 * 60 * 1000) {
                    // A partial hour draws only whole ten-minute ticks: 25 minutes gives 6 *
                    // 1500000 / 3600000 = 2.
                    dayCount = (int) (6 * curLong / (60 * 60 * 1000));
                } else {
                    dayCount = 6;
                }
                // 绘制每一个小间隔代表10分钟
                for (int i = 0; i < dayCount; i++) {
                    // The spacing of ten minutes in pixels truncates, e.g. 600000 / 10000 = 60.
                    jianGeW = (int) (10 * 60 * 1000L / scaleTime);
                    curLeft += jianGeW;
                    // 前五条线是小格
                    if (i < 5) {
                        canvas.drawLine(curLeft, paddingVer * 2, curLeft, height - paddingVer, linePaint);
                    } else {
                        canvas.drawLine(curLeft, paddingVer, curLeft, height - paddingVer, linePaint);
                    }
                }
                curLong -= 60 * 60 * 1000;
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size, vertical padding and window position are cached only when the size changes, and
        // getMax, getProgress and the tick heights use them.
        if ((width != getWidth()) || (height != getHeight())) {
            width = getWidth();
            height = getHeight();
            paddingVer = height / 4;
            getLocationInWindow(scaleLoc);
        }
    }

    /**
     * Copies the caller's list and recomputes the day totals. Pixel ranges are not reassigned
     * until the redraw requested here runs.
     */
    synchronized void setDataSource(List<PlaybackFileInfo> metas) {
        datas.clear();
        datas.addAll(metas);
        phraseData();
        invalidate();
    }

    /**
     * Must be called before getProgress or setProgress, which read this view without a null check;
     * its width is re-read on every draw.
     */
    void setThumbView(View thumb) {
        thumbView = thumb;
    }
}
