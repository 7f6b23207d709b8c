/*
 * Draws a storage-card health gauge from three arcs, a label and a caption. There is a thin outer
 * arc, a thick gray track of 300° starting at 120°, and a gradient arc over 300×progress/maxPro
 * degrees on top of the track. A health label and caption sit at the center, with dots at the
 * track's two ends. onDraw reads the view size on every frame and derives the track radius before
 * drawing. setProgress caps the value and schedules a redraw; setSdcardBad switches to the bad
 * label and warning colors but schedules no redraw itself.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.DisplayUtils;

public class ArcProgressView extends View {
    private String tag = ArcProgressView.class.getSimpleName();
    private Resources res;
    private Paint mPaint;
    private Context context;

    /**
     * These colors are replaced in init by resource colors. The size fields below start as dp
     * amounts that init passes once through DisplayUtils.dip2px, so they hold pixels from then on.
     */
    private int mfirstArcCol = Color.parseColor("#dfe3e7");
    private int mSecBackArcCol = Color.parseColor("#dfe3e7");
    private int mSecArcCol = Color.parseColor("#23dcb5");
    private int outArcStroke = 1;
    private int inArcStroke = 12;
    private int disBetOutIn = 6;
    private int healthStateSize = 40;
    private int heaStaTipSize = 13;
    private int helDisBet = 30;
    private int hesStaTipColor = Color.parseColor("#98969e");

    /**
     * Upper bound for progress. setProgress caps input at this value, and the arc's share of the
     * track is progress/maxPro.
     */
    private int maxPro = 100;
    /**
     * Both arrays are static and are rewritten by init, so every instance shares the strings and
     * colors loaded by the latest construction. Labels are chosen by progress band in
     * drawProgressState. Colors 0–1 form the bad-card gradient and 2–3 the normal one.
     */
    private static final String[] ALARM_LEVEL = { "优", "良好", "一般", "差" };
    private static final int[] SECTION_COLORS = { Color.parseColor("#f5a649"), Color
            .parseColor("#F46859"), Color.parseColor("#2cd3b5"), Color.parseColor("#56e5a0") };

    private int progress = 0;
    /**
     * Pixel radius used to place the end dots, recomputed in onDraw from the view width.
     */
    private int inArcRadius = 0;
    private int canvasWidth;
    private int canvasHeight;

    private boolean isSdcardBad = false;

    public ArcProgressView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ArcProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Fills a dot of half the track stroke where the track starts at 120°: half the radius left of
     * center and radius·cos30° below it, lifted by half a stroke. With a 300×300 view, radius 120
     * and stroke 12, this gives (90, 253−6 = 247).
     */
    private void drawLeftDot(Canvas canvas, int color) {
        int cX = canvasWidth / 2 - inArcRadius / 2;
        int cY = (int) (canvasHeight / 2 + inArcRadius * Math.cos(Math.toRadians(30))) - inArcStroke
                / 2;
        int radius = inArcStroke / 2;

        mPaint.reset();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);
        canvas.drawCircle(cX, cY, radius, mPaint);
    }

    /**
     * The outer arc, inset by its own stroke, spans 280° from 130°. The track spans 300° from
     * 120°, leaving a 60° gap centered at the bottom.
     */
    private void drawOutArc(Canvas canvas) {
        mPaint.reset();
        mPaint.setColor(mfirstArcCol);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(outArcStroke);
        mPaint.setAntiAlias(true);
        RectF firArcRect = new RectF(outArcStroke, outArcStroke, canvasWidth - outArcStroke,
                canvasHeight - outArcStroke);
        int firstStartDegree = 130;
        canvas.drawArc(firArcRect, firstStartDegree, 280, false, mPaint);

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mSecBackArcCol);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(inArcStroke);
        // Right and bottom both use canvasWidth, so the track's bounds are square and sized by the
        // width alone.
        RectF secArcRect = new RectF(disBetOutIn + inArcStroke, disBetOutIn + inArcStroke,
                canvasWidth - disBetOutIn - inArcStroke, canvasWidth - disBetOutIn - inArcStroke);
        int secStartDegree = 120;
        canvas.drawArc(secArcRect, secStartDegree, 300, false, mPaint);
    }

    private void drawProRightDot(Canvas canvas, int frontArcSize) {

        int dotColor = mSecBackArcCol;
        // 根据当前的进度设计出不同的点的颜色
        if (progress < 60) {
            dotColor = SECTION_COLORS[1];
        } else if (progress >= 60) {
            dotColor = SECTION_COLORS[3];
        }
        mPaint.reset();
        mPaint.setColor(dotColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);

        int pointX = 0;
        int pointY = 0;

        if (frontArcSize > 0 && frontArcSize <= 60) {
            // 在第一象限
            pointX = (int) (canvasWidth / 2 - inArcRadius * Math.cos(Math.toRadians(60
                    - frontArcSize)));
            pointY = (int) (canvasHeight / 2 + inArcRadius
                    * Math.sin(Math.toRadians(60 - frontArcSize)));
        } else if (frontArcSize > 60 && frontArcSize <= 150) {
            // 在第二象限
            pointX = (int) (canvasWidth / 2 - inArcRadius
                    * Math.cos(Math.toRadians(frontArcSize - 60)));
            pointY = (int) (canvasHeight / 2 - inArcRadius
                    * Math.sin(Math.toRadians(frontArcSize - 60)));
        } else if (frontArcSize > 150 && frontArcSize <= 240) {
            pointX = (int) (canvasWidth / 2 + inArcRadius
                    * Math.sin(Math.toRadians(frontArcSize - 150)));
            pointY = (int) (canvasHeight / 2 - inArcRadius
                    * Math.cos(Math.toRadians(frontArcSize - 150)));
            // 在第三象限
        } else if (frontArcSize > 240 && frontArcSize < 300) {
            pointX = (int) (canvasWidth / 2 + inArcRadius
                    * Math.cos(Math.toRadians(frontArcSize - 240)));
            pointY = (int) (canvasHeight / 2 + inArcRadius
                    * Math.sin(Math.toRadians(frontArcSize - 240)));
        }
        canvas.drawCircle(pointX, pointY, inArcStroke / 2, mPaint);
    }

    /**
     * Chooses the label and its color, then draws in this order: centered label, both end dots,
     * caption below, and last the gradient arc.
     */
    private void drawProgressState(Canvas canvas) {
        VLog.d(tag, "drawProgressState: progress:" + progress);
        // 根据当前进度或 SDcard的状态显示当前存储卡的健康等级，同时设置左右的点
        String drawStateText = ALARM_LEVEL[0];
        int arcColor = 0;
        // Bands: below 60 uses label 2, 60–79 uses label 1, 80 and up uses label 0, and every band
        // uses color 3. For example, progress 70 picks label 1.
        if (progress < 60) {
            drawStateText = ALARM_LEVEL[2];
            arcColor = SECTION_COLORS[3];
        } else if (60 <= progress && progress < 80) {
            drawStateText = ALARM_LEVEL[1];
            arcColor = SECTION_COLORS[3];
        } else if (progress >= 80) {
            drawStateText = ALARM_LEVEL[0];
            arcColor = SECTION_COLORS[3];
        }

        // A bad card overrides any band with label 3 and color 1.
        if (isSdcardBad) {
            drawStateText = ALARM_LEVEL[3];
            arcColor = SECTION_COLORS[1];
        }

        // 绘制文字
        mPaint.reset();
        mPaint.setColor(arcColor);
        mPaint.setStyle(Style.FILL);
        mPaint.setTextSize(healthStateSize);
        Rect textRect = new Rect();
        mPaint.getTextBounds(drawStateText, 0, drawStateText.length(), textRect);
        int textHeight = textRect.bottom - textRect.top;
        int textWidth = textRect.right - textRect.left;
        float fontTotalHeight = mPaint.getFontMetrics().bottom - mPaint.getFontMetrics().top;
        float offY = fontTotalHeight - textHeight;
        // Integer division, so an 81-pixel-wide label is shifted by 40.
        float left = textWidth / 2;
        float descent = mPaint.getFontMetrics().bottom;
        // The baseline puts the glyph box's vertical middle at the view center. It adds half the
        // text height, then subtracts the bottom metric less half the gap between the full font
        // height and the glyph height.
        canvas.drawText(drawStateText, canvasWidth / 2 - left, canvasHeight / 2 + textHeight / 2
                - (descent - offY / 2), mPaint);

        // 绘制左边的点
        if (isSdcardBad) {
            // The left cap takes the first color of the gradient chosen below: color 0 for a bad
            // card, color 2 otherwise.
            drawLeftDot(canvas, SECTION_COLORS[0]);
        } else {
            drawLeftDot(canvas, SECTION_COLORS[2]);
        }

        // The right cap stays track gray below 95. From 95 up it takes the gradient's second
        // color: color 1 for a bad card, color 3 otherwise.
        if (progress < 95) {
            drawRightDot(canvas, mSecBackArcCol);
        } else {
            if (isSdcardBad) {
                drawRightDot(canvas, SECTION_COLORS[1]);
            } else {
                drawRightDot(canvas, SECTION_COLORS[3]);
            }
        }

        // 绘制健康状态的提示字
        String hesState = res.getString(R.string.tfcard_storage_helthy_state);
        mPaint.reset();
        mPaint.setColor(hesStaTipColor);
        mPaint.setStyle(Style.FILL);
        mPaint.setTextSize(heaStaTipSize);
        mPaint.setAntiAlias(true);
        Rect heaStaTipRect = new Rect();
        mPaint.getTextBounds(hesState, 0, hesState.length(), heaStaTipRect);
        int heaStaTipHeight = heaStaTipRect.bottom - heaStaTipRect.top;
        int heaStaTipWidth = heaStaTipRect.right - heaStaTipRect.left;
        float heaStaTipTotalHeight = mPaint.getFontMetrics().bottom
                - mPaint.getFontMetrics().top;
        float heaStaTipOffY = heaStaTipTotalHeight - heaStaTipHeight;
        float heaStaTipLeft = heaStaTipWidth / 2;
        float heaStaTipDes = mPaint.getFontMetrics().bottom;
        // Centered the same way as the label, but helDisBet pixels below the view center.
        canvas.drawText(hesState, canvasWidth / 2 - heaStaTipLeft, canvasHeight / 2 + helDisBet
                + heaStaTipHeight / 2 - (heaStaTipDes - heaStaTipOffY / 2), mPaint);

        mPaint.reset();
        // For example, progress 45 of 100 gives 0.45 and a sweep of (int)(300×0.45) = 135 degrees.
        float section = 1.0f * progress / maxPro;
        int[] colors = new int[2];

        // Copies two of the four colors into a new array, leaving the shared static array
        // unchanged.
        if (isSdcardBad) {
            System.arraycopy(SECTION_COLORS, 0, colors, 0, 2);
        } else {
            System.arraycopy(SECTION_COLORS, 2, colors, 0, 2);
        }

        // The gradient's end x scales with section, so the color change is squeezed into the left
        // part at low progress. For example, width 300 at progress 50 ends at x 148.5. MIRROR
        // reflects the gradient beyond that point.
        Shader mShader = new LinearGradient(3, 3, (canvasWidth - 3) * section, canvasHeight - 3,
                colors, null, TileMode.MIRROR);
        mPaint.setShader(mShader);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(inArcStroke);
        VLog.d(tag, "section:" + section);
        // Uses the same square bounds and 120° start as the track, so the colored arc covers the
        // track clockwise from its left end.
        canvas.drawArc(new RectF(disBetOutIn + inArcStroke, disBetOutIn + inArcStroke, canvasWidth
                - disBetOutIn - inArcStroke, canvasWidth - disBetOutIn - inArcStroke), 120,
                (int) (300 * section), false, mPaint);
    }

    /**
     * Mirror of drawLeftDot: half the radius right of center, which is where the track ends at
     * 120°+300° = 60°.
     */
    private void drawRightDot(Canvas canvas, int color) {

        int cX = canvasWidth / 2 + inArcRadius / 2;
        int cY = (int) (canvasHeight / 2 + inArcRadius * Math.cos(Math.toRadians(30))) - inArcStroke
                / 2;
        int radius = inArcStroke / 2;

        mPaint.reset();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.FILL);
        canvas.drawCircle(cX, cY, radius, mPaint);
    }

    /**
     * Each constructor calls this before any drawing, because onDraw relies on res, mPaint and the
     * converted sizes.
     */
    private void init() {
        res = context.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        ALARM_LEVEL[0] = res.getString(R.string.tfcard_storage_helthy_state_excellent);
        ALARM_LEVEL[1] = res.getString(R.string.tfcard_storage_helthy_state_fine);
        ALARM_LEVEL[2] = res.getString(R.string.tfcard_storage_helthy_state_normal);
        ALARM_LEVEL[3] = res.getString(R.string.tfcard_storage_helthy_state_bad);
        SECTION_COLORS[0] = res.getColor(R.color.sdcard_arcProgressview_orange_one);
        SECTION_COLORS[1] = res.getColor(R.color.sdcard_arcProgressview_orange_two);
        SECTION_COLORS[2] = res.getColor(R.color.sdcard_arcProgressview_blue_one);
        SECTION_COLORS[3] = res.getColor(R.color.sdcard_arcProgressview_blue_two);
        mfirstArcCol = res.getColor(R.color.sdcard_arcProgressview_gray_back);
        mSecBackArcCol = res.getColor(R.color.sdcard_arcProgressview_gray_back);
        hesStaTipColor = res.getColor(R.color.sdcard_arcProgressview_healthstate_color);
        // Converted once here, starting from the dp defaults above; calling init again would
        // convert the pixel values a second time.
        outArcStroke = DisplayUtils.dip2px(context, outArcStroke);
        inArcStroke = DisplayUtils.dip2px(context, inArcStroke);
        disBetOutIn = DisplayUtils.dip2px(context, disBetOutIn);
        healthStateSize = DisplayUtils.dip2px(context, healthStateSize);
        heaStaTipSize = DisplayUtils.dip2px(context, heaStaTipSize);
        helDisBet = DisplayUtils.dip2px(context, helDisBet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Depends on width only. For example, width 300 with strokes 1 and 12 and a 6 gap (pixels)
        // gives 150−1−6−6 = 137.
        inArcRadius = canvasWidth / 2 - outArcStroke -disBetOutIn - inArcStroke / 2;
        // The gray arcs are drawn first so the progress arc in drawProgressState paints over the
        // track.
        drawOutArc(canvas);
        drawProgressState(canvas);
    }

    public void setProgress(int progress) {
        VLog.d(tag, "progress:" + progress);
        // Only the top is capped: 150 is stored as 100, while values below 0 are stored as given.
        this.progress = progress > maxPro ? maxPro : progress;
        // postInvalidate schedules the redraw, so this can be called off the UI thread.
        postInvalidate();
    }

    public void setSdcardBad(boolean isSdcardBad) {
        // The new state appears only once something else triggers a redraw, such as setProgress.
        this.isSdcardBad = isSdcardBad;
    }

}
