/*
 * Draws the playback marker over a track's speed or elevation chart: a vertical line at the
 * current sample's time, a dot at its plotted value, and boxed speed and elevation labels.
 * setValue loads the samples once and derives the plotted values, their range, and the track's
 * start time and duration. setCurNedTranIndex then moves the marker and turns drawing on, and
 * stopTranslate turns it off. onDraw recomputes the plot width from the view width on every pass,
 * so the x mapping follows size changes.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackPlayIndicatorView extends View{
    private static final String TAG = "TrackPlayIndicatorView";

    private Context context;
    /**
     * Chooses which sample field is plotted; setValue sets it before deriving the values.
     */
    private int type = TYPE_FOR_ELEVATION;
    public static final int TYPE_FOR_SPEED = 0;
    public static final int TYPE_FOR_ELEVATION = 1;

    private Paint translateLinePaint;

    private Paint transCirPaint;
    private int circleRadius;
    private Paint transSpedPaint;
    private Paint transElePaint;

    private Paint spedAndElePaint;
    private int textSize;

    //最大值
    private int yMaxValue = 100;
    //最小值
    private int yMinValue;

    /**
     * Span of y values mapped onto yHeight; getYMaxValue sets it, and it depends on the minimum
     * only for elevation.
     */
    private int yValueRanger;

    private int lineColor;

    /**
     * Plot width in pixels, the view width minus both margins, refreshed in onDraw.
     */
    private double xWidth;

    private int yHeight;

    private int width;

    //第一个比例尺起始y轴
    private int xFirstMarginTop;

    private int marginLeft;

    private int marginRight;

    private int lineNum;

    //横坐标比例尺每一段之间的距离
    private int xLineDistance;

    private List<GpsRmcInfo> gpsRmcInfos = new ArrayList<GpsRmcInfo>();

    /**
     * Values actually plotted, one per kept sample, in sample order; it runs parallel to
     * lineGpsIndexes.
     */
    private List<Integer> lineValus = new ArrayList<Integer>();
    // For each plotted value, the index of its sample in gpsRmcInfos.
    private List<Integer> lineGpsIndexes = new ArrayList<Integer>();
    /**
     * Time from the first to the last sample; it is set only when there are more than two samples,
     * otherwise it keeps its previous value.
     */
    private long totalTime;
    private long startTime;

    /**
     * Index into gpsRmcInfos of the sample the marker sits on.
     */
    private int curNedTranIndex;

    private static final int TRANSLATE_STOP = 1;
    private static final int TRANSLATE_RUNING = 0;
    /**
     * The marker is drawn only while this is TRANSLATE_RUNING.
     */
    private int RUN_FLAG = TRANSLATE_STOP;

    public TrackPlayIndicatorView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TrackPlayIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TrackPlayIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    /**
     * Draws nothing unless the index is in range and its sample has a plotted value. x is the
     * sample's share of the track's duration spread across the plot width: a sample 30 s into a
     * 120 s track, with xWidth 400 and marginLeft 20, lands at 20 + 0.25 × 400 = 120.
     */
    private void dranTranslateView(Canvas canvas) {
        // The GPS index is mapped to its plotted value, because lineValus holds only the samples
        // that were kept; a sample that was skipped has no plotted value and draws no marker.
        int lineIndex = lineGpsIndexes.indexOf(curNedTranIndex);
        if (curNedTranIndex >= 0 && curNedTranIndex < gpsRmcInfos.size() && lineIndex >= 0) {
            int dX = (int)(marginLeft + (double)(gpsRmcInfos.get(curNedTranIndex).time - startTime) / totalTime * xWidth);
            // The line runs from the top of the view down to the last of the lineNum gridlines.
            canvas.drawLine(dX, 0, dX, xFirstMarginTop + xLineDistance * (lineNum - 1), translateLinePaint);
            // Higher values sit nearer the top. With yMaxValue 100, value 40, range 100, yHeight
            // 150 and the first gridline at 20, dy = 0.6 × 150 + 20 = 110.
            int dy = (int)((yMaxValue - lineValus.get(lineIndex)) / (double)yValueRanger * yHeight + xFirstMarginTop);
            canvas.drawCircle(dX, dy, circleRadius, transCirPaint);
            String speedHead = getResources().getString(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_auto_play_speed_show, R.string.track_detail_auto_play_speed_show_english));
            String speedText = String.format(speedHead, StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsRmcInfos.get(curNedTranIndex).speed())));
            // The text paint centres text on x, so the box spans half the text width on either
            // side of dX, plus a one-dip padding.
            Rect textBound = new Rect();
            spedAndElePaint.getTextBounds(speedText, 0, speedText.length(), textBound);
            int textWidth = textBound.width();
            int textHeith = textBound.height();
            int padding = DisplayUtils.dip2px(context, 1);
            canvas.drawRect(dX - textWidth / 2 - padding, xFirstMarginTop - textHeith, dX + textWidth / 2 + padding, xFirstMarginTop + textHeith / 2 + padding, transSpedPaint);
            canvas.drawText(speedText, dX, xFirstMarginTop + padding, spedAndElePaint);
            //10000.0 表示无海拔数据
            if (gpsRmcInfos.get(curNedTranIndex).elevation != GpsRmcInfo.ELEVATION_INVAILD) {
                // The elevation label sits at three times the first gridline's offset, below the
                // speed label, and is skipped for samples without elevation.
                String elevationHead = getResources().getString(LengthUtils.getMetricUnitOrEnglishUnit(R.string.track_detail_auto_play_elevation_show, R.string.track_detail_auto_play_elevation_show_english));
                String elevationText = String.format(elevationHead, LengthUtils.getMeterOrFoot(gpsRmcInfos.get(curNedTranIndex).elevation));
                spedAndElePaint.getTextBounds(elevationText, 0, elevationText.length(), textBound);
                textWidth = textBound.width();
                textHeith = textBound.height();
                canvas.drawRect(dX - textWidth / 2 - padding, xFirstMarginTop * 3 - textHeith, dX + textWidth / 2 + padding, xFirstMarginTop * 3 + textHeith / 2 + padding, transElePaint);
                canvas.drawText(elevationText, dX, xFirstMarginTop * 3 + padding, spedAndElePaint);
            }

        }
    }

    /**
     * Rebuilds the plotted values from gpsRmcInfos for the current type, skips samples without a
     * valid speed or elevation, and records each kept sample's index. Speed is rounded up after
     * getKmOrMile; elevation is truncated after getMeterOrFoot. If no sample is kept, the maximum
     * passed on stays Integer.MIN_VALUE, and lineValus stays empty, so the next setValue call
     * loads again.
     */
    private void getDrawValueAndMaxValue() {
        lineValus.clear();
        lineGpsIndexes.clear();
        int tempMax = Integer.MIN_VALUE;
        int tempMin = Integer.MAX_VALUE;
        if (type == TYPE_FOR_SPEED) {
            int value = 0;
            int gpsIndex = -1;
            for (GpsRmcInfo gRI : gpsRmcInfos) {
                gpsIndex++;
                if(!gRI.isValidSpeed) continue;
                value = (int) Math.ceil(LengthUtils.getKmOrMile(gRI.speed()));
                if (value > tempMax) {
                    tempMax = value;
                }
                lineValus.add(value);
                lineGpsIndexes.add(gpsIndex);
            }
            // Sets lineColor only; translateLinePaint took its color in initPaint, and that color
            // is not updated here.
            lineColor = getResources().getColor(R.color.color_blue_0bd5fe);
        } else if (type == TYPE_FOR_ELEVATION) {
            int value = 0;
            int gpsIndex = -1;
            for (GpsRmcInfo gRI : gpsRmcInfos) {
                gpsIndex++;
                if (gRI.elevation == GpsRmcInfo.ELEVATION_INVAILD) continue;
                value = (int)(LengthUtils.getMeterOrFoot(gRI.elevation));
                if (value > tempMax) {
                    tempMax = value;
                }

                if (value < tempMin) {
                    tempMin = value;
                }
                lineValus.add(value);
                lineGpsIndexes.add(gpsIndex);
            }
            lineColor = getResources().getColor(R.color.color_green_16e09b);
        }
        if (gpsRmcInfos.size() > 2) {
            totalTime = gpsRmcInfos.get(gpsRmcInfos.size() - 1).time - gpsRmcInfos.get(0).time;
        }
        if (gpsRmcInfos.size() > 0) {
            startTime = gpsRmcInfos.get(0).time;
        }
        getYMaxValue(tempMax, tempMin);
    }

    /**
     * For elevation, a track whose values are all positive keeps zero as the floor, so the range
     * is the maximum. Otherwise the range is max minus min, so the lowest value meets the bottom
     * gridline: min 20 and max 120 give 120, while min −30 and max 120 give 150. Speed always uses
     * the maximum as the range.
     */
    private void getYMaxValue(int max, int min) {
        yMaxValue = max;
        if (type == TYPE_FOR_ELEVATION) {
            this.yMinValue = min;
            if(yMinValue > 0) {
                this.yValueRanger = yMaxValue;
            } else {
                this.yValueRanger = yMaxValue - yMinValue;
            }
        } else {
            this.yValueRanger = yMaxValue;
        }
    }

    private void init() {
        // intDefValue must run first, because initPaint reads the textSize and lineColor that it
        // sets.
        intDefValue();
        initPaint();
    }

    private void initPaint() {

        translateLinePaint = new Paint();
        translateLinePaint.setAntiAlias(true);
        translateLinePaint.setStyle(Paint.Style.STROKE);
        translateLinePaint.setStrokeWidth(DisplayUtils.dip2px(context, 2));
        translateLinePaint.setColor(lineColor);

        transCirPaint = new Paint();
        transCirPaint.setAntiAlias(true);
        transCirPaint.setStyle(Paint.Style.FILL);
        transCirPaint.setColor(getResources().getColor(R.color.white_full));

        transSpedPaint = new Paint();
        transSpedPaint.setAntiAlias(true);
        transSpedPaint.setStyle(Paint.Style.FILL);
        transSpedPaint.setColor(getResources().getColor(R.color.color_blue_18869f));

        transElePaint = new Paint();
        transElePaint.setAntiAlias(true);
        transElePaint.setStyle(Paint.Style.FILL);
        transElePaint.setColor(getResources().getColor(R.color.color_green_29a662));

        spedAndElePaint = new Paint();
        spedAndElePaint.setAntiAlias(true);
        spedAndElePaint.setStyle(Paint.Style.FILL);
        spedAndElePaint.setTextSize(textSize);
        spedAndElePaint.setColor(getResources().getColor(R.color.white_full));
        spedAndElePaint.setTextAlign(Paint.Align.CENTER);
    }


    private void intDefValue() {
        this.lineNum = 4;
        yMaxValue = 100;
        marginLeft = getResources().getDimensionPixelSize(R.dimen.track_point_statics_margin_left);
        marginRight = getResources().getDimensionPixelSize(R.dimen.track_point_statics_margin_right);
        xLineDistance = getResources().getDimensionPixelSize(R.dimen.track_point_statics_line_distance);
        xFirstMarginTop = getResources().getDimensionPixelSize(R.dimen.track_point_statics_first_line_margin_top);
        // Four gridlines leave three gaps, so the plot height is three line distances.
        yHeight = xLineDistance * (lineNum - 1);
        textSize = getResources().getDimensionPixelSize(R.dimen.font_size_10);
        circleRadius = getResources().getDimensionPixelSize(R.dimen.track_point_auto_circle_radius);
        lineColor = getResources().getColor(R.color.color_blue_0bd5fe);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //取控件宽
        width = getWidth();
        xWidth = width - marginLeft - marginRight;
        if(RUN_FLAG == TRANSLATE_RUNING) {
            dranTranslateView(canvas);
        }
    }

    /**
     * Uses postInvalidate, so it can be called off the UI thread.
     */
    public void setCurNedTranIndex(int curNedTranIndex) {
        this.curNedTranIndex = curNedTranIndex;
        RUN_FLAG = TRANSLATE_RUNING;
        postInvalidate();
    }

    /**
     * Loads only while no samples or no plotted values are held, so later calls with a new list
     * are ignored. The list is kept by reference, not copied.
     */
    public void setValue(List<GpsRmcInfo> gpsRmcInfoStrs, int type) {
        if (this.gpsRmcInfos.size() == 0  || lineValus.size() == 0) {
            this.gpsRmcInfos = gpsRmcInfoStrs;
            this.type = type;
            getDrawValueAndMaxValue();
        }
        this.type = TYPE_FOR_ELEVATION;
    }

    /**
     * Hides the marker on the next draw; the stored index is kept.
     */
    public void stopTranslate() {
        RUN_FLAG = TRANSLATE_STOP;
        postInvalidate();
    }
}
