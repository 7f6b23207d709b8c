/*
 * Shows a picture fitted and centred in the view and lets the user pinch, double tap and drag it.
 * The fit is kept in baseMatrix and recomputed from the view and drawable sizes on every layout
 * and every new drawable. The user's zoom and pan are kept in suppMatrix, which the two gesture
 * detectors in onTouchEvent change. Every change goes through applyMatrix, which combines base
 * then supp, corrects suppMatrix so the picture stays centred or edge to edge, and passes the
 * result to the ImageView.
 */
package com.bririrex.app.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed (pinch, or double tap between 1x and 2x, up to 3x) and
 * moved while zoomed. Unzoomed it fits the picture in the view. While the picture can still move,
 * the parent (a pager) is asked to leave the drag to it.
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3.0f;
    private static final float DOUBLE_TAP_SCALE = 2.0f;

    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan on top of the fit; its x scale is what getScale reports, with 1
     * meaning unzoomed.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean zoomable = true;
    /** The most a picture is enlarged to fit the view unzoomed. */
    protected float maxInitialScale = Float.MAX_VALUE;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1.0f) {
                    // Scroll distances are the old position minus the new one, so they are negated
                    // to move the picture with the finger; applyMatrix then pulls it back inside
                    // the edges.
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At 1.5 the factor is 2/1.5, about 1.33, so the picture goes to 2; at 2 or 3 the
                // factor is 1/scale, which goes back to the fit.
                float target = getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1.0f;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
    }

    /** Whether gestures zoom and move the picture. */
    protected void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            resetZoom();
        }
    }

    /** Back to the picture fitted in the view. */
    protected void resetZoom() {
        suppMatrix.reset();
        applyMatrix();
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The resulting scale is clamped to 1..MAX_SCALE and only its ratio to the current one is
        // applied: at 2.5 with factor 1.5, 3.75 becomes 3, so postScale gets 1.2 about the focus
        // point.
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before the field initialisers run, while
        // baseMatrix is still null.
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateBaseMatrix();
        return changed;
    }

    protected void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        // Before the first layout (width 0), or for a drawable without a size, the base stays
        // identity. A 540x960 picture in a 1080x1920 view scales by 2; with maxInitialScale 1 it
        // stays 540x960 and is moved by 270, 480 to the centre.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
            float scale = Math.min(maxInitialScale, Math.min((float) getWidth() / d.getIntrinsicWidth(),
                    (float) getHeight() / d.getIntrinsicHeight()));
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2,
                    (getHeight() - d.getIntrinsicHeight() * scale) / 2);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture covering the view where it can, then shows it. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // The picture's on-screen bounds decide the shift. If it is narrower than the view it
            // is centred: view 1000, width 600 and left 100 give dx 100. If it is wider, a gap at
            // the left or right edge is closed. Height works the same way.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction goes into suppMatrix so the next gesture starts from the corrected
            // place, then drawMatrix is rebuilt with it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (getParent() != null) {
            // While the picture is zoomed, or two fingers are down, the pager is asked not to take
            // the touch; unzoomed with one finger, the pager may still turn the page.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f || event.getPointerCount() > 1);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
