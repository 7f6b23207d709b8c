/*
 * Shows a seek bar that runs vertically: the stock horizontal SeekBar is handed swapped width and
 * height while measuring and sizing, the canvas is rotated before it draws, and touch height is
 * mapped to progress. onSizeChanged is called again from drawing, touch handling and setProgress,
 * so the superclass keeps laying its track along the view's height.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * 竖向的SeekBar
 *
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees moves the drawing above the origin, and shifting x by -height
        // brings it back into the view, so the track starts at the bottom and grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        super.onDraw(c);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the two specs swapped, then swaps the result back, so a tall view gets a
        // long horizontal track inside the rotated canvas.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // The top of the view maps to max and the bottom to 0: with max 100, height 200 and y
            // 50, progress is 100 - 25 = 75.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
        // Returns true for every action while enabled, cancel included, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }

    public void setMaximum(int maximum) {
        setMax(maximum);
    }

    public int getMaximum() {
        return getMax();
    }

    public void setProgress(int progress) {
        // The two subtractions cancel, so the superclass receives progress unchanged; the resize
        // and invalidate that follow make the rotated bar redraw at the new value.
        int finalYPosition = getMax() - progress;
        super.setProgress(getMax() - finalYPosition);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

}
