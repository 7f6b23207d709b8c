/*
 * Draws a five-minute time ruler and turns the on-screen positions of thumb views laid over it
 * into recording times. The owner hands in the thumb, crop area and text views, then sets the
 * centre time. The length text is rewritten only in refreshScale, which setCenterTime calls.
 * getCropVideo reads the same thumb times to describe the clip to fetch.
 */
package com.bririrex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.utils.TimeUtils;

/**
 * The zoomed time scale of the crop bar: five minutes of the camera's recording around the centre
 * time, a tick every 10 s and a label every minute. The left and right thumbs laid over it mark
 * the crop, whose times are read from where they stand; the crop text shows its length.
 */
public class CropScaleView extends View {
    /** The scale shows 150 s either side of the centre time. */
    static final long WINDOW = 300 * 1000L;
    /**
     * Minor tick spacing; a 300 s window gets about 30 ticks across the view.
     */
    private static final long TICK = 10 * 1000L;
    /**
     * A tick whose epoch time is a whole multiple of this gets a longer line and an HH:mm label.
     */
    private static final long LABEL = 60 * 1000L;

    public TotalScaleView totalScaleView;
    public TimeCropSeekBar seekBar;

    private long centerTime;
    private View leftThumb;
    private View rightThumb;
    private View cropAreaView;
    private TextView cropTextView;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Line width is 1 dp and label text 8 dp, so the scale looks the same at any screen
        // density.
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFF8D959D);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(0xFF8D959D);
        textPaint.setTextSize(8 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setThumbViews(View leftThumb, View rightThumb) {
        this.leftThumb = leftThumb;
        this.rightThumb = rightThumb;
    }

    public void setCropAreaView(View cropAreaView) {
        this.cropAreaView = cropAreaView;
    }

    public void setCropTextView(TextView cropTextView) {
        this.cropTextView = cropTextView;
    }

    /** The centre of the scale, in ms. */
    public void setCenterTime(long centerTime) {
        this.centerTime = centerTime;
        // Moving the centre changes every thumb's time even though the thumbs stay put, so the
        // length text is recomputed here.
        refreshScale();
    }

    private long windowStart() {
        // The window runs from centre - 150 s to centre + 150 s; a centre of 10:02:30 gives
        // 10:00:00 to 10:05:00.
        return centerTime - WINDOW / 2;
    }

    /** The time under a view, at the given part of its width (the middle of a thumb: 0.5), in ms. */
    private long timeAt(View thumb, float part) {
        // Before layout, or with no thumb, the window start is returned so callers still get a
        // time inside the scale.
        if (thumb == null || getWidth() == 0) {
            return windowStart();
        }
        // Both positions are taken in window coordinates so the thumb may sit in any parent;
        // subtracting the scale's own left gives the x offset within the scale.
        int[] thumbLoc = new int[2];
        int[] scaleLoc = new int[2];
        thumb.getLocationInWindow(thumbLoc);
        getLocationInWindow(scaleLoc);
        float x = thumbLoc[0] + thumb.getWidth() * part - scaleLoc[0];
        // Clamped so a thumb dragged past either end reads as that end of the window.
        x = Math.max(0, Math.min(getWidth(), x));
        // Pixels map linearly to ms: on a 600 px wide scale, x = 150 gives windowStart + 150/600 *
        // 300 000 = windowStart + 75 000 ms.
        return windowStart() + (long) (x / getWidth() * WINDOW);
    }

    public long getCropLeftTime() {
        return timeAt(leftThumb, 0.5f);
    }

    /** Without the right thumb shown (one-thumb bar), the crop ends where its selection ends. */
    public long getCropRightTime() {
        if (rightThumb != null && rightThumb.getVisibility() != VISIBLE) {
            // Measures at the right edge (part 1) of the thumb's parent, where the selection ends.
            return timeAt((View) rightThumb.getParent(), 1f);
        }
        // With no right thumb set at all, the crop runs to the end of the window.
        return rightThumb == null ? windowStart() + WINDOW : timeAt(rightThumb, 0.5f);
    }

    /** Redraws the scale and shows the crop's length in seconds. */
    public void refreshScale() {
        if (cropTextView != null) {
            // Integer division truncates: a 45 900 ms crop shows 45s.
            cropTextView.setText((getCropRightTime() - getCropLeftTime()) / 1000 + "s");
        }
        invalidate();
    }

    /**
     * The clip to download from the camera: the thumbs' range, or with isAll the whole scale.
     * It is named as the crop download saves it: L_start_seconds, _A for a rear camera, and the
     * camera's container.
     */
    public VVideo getCropVideo(Device device, boolean isAll) {
        // isAll ignores the thumbs and takes the full 300 s window.
        long start = isAll ? windowStart() : getCropLeftTime();
        long end = isAll ? windowStart() + WINDOW : getCropRightTime();
        // The seconds part of the name is the length truncated to whole seconds, while duration
        // below keeps the exact ms.
        String name = "L_" + TimeUtils.format(start, "yyyyMMddHHmmss", false) + "_" + (end - start) / 1000;
        if (device.isPostCamDev()) {
            name += "_A";
        }
        name += device.isSupportMp4() ? ".mp4" : ".flv";
        VVideo video = new VVideo(name, device);
        video.duration = end - start;
        return video;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0) {
            return;
        }
        long start = windowStart();
        // The first tick is the next multiple of 10 s strictly after the start: a start of
        // 10:00:03 and one of exactly 10:00:00 both give 10:00:10, so no tick sits on the left
        // edge.
        long first = (start / TICK + 1) * TICK;
        for (long t = first; t < start + WINDOW; t += TICK) {
            // (t - start) * width is computed in long before the float division, so it cannot
            // overflow int.
            float x = (t - start) * width / (float) WINDOW;
            boolean label = t % LABEL == 0;
            // Labelled ticks reach half the height, others a quarter, both drawn down from the top
            // edge.
            canvas.drawLine(x, 0, x, label ? height / 2f : height / 4f, linePaint);
            if (label) {
                // The baseline sits one descent above the bottom so the lowest parts of the glyphs
                // stay inside the view.
                canvas.drawText(TimeUtils.format(t, "HH:mm", false), x, height - textPaint.descent(), textPaint);
            }
        }
    }
}
