/*
 * Adapts the zoomable view to a pager page with named calls: bindPhoto shows a bitmap unzoomed,
 * enableImageTransforms turns gestures on or off, resetTransformations drops any zoom and clear
 * removes the picture.
 */
package com.bririrex.app.ui.widget.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The zoomable photo of a file pager: a picture is bound to it, zooming can be switched on, and a
 * page that leaves the screen is cleared or set back to unzoomed.
 */
public class PhotoView extends com.bririrex.app.ui.widget.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture unzoomed; null shows nothing. */
    public void bindPhoto(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // Without this, zoom left from the previous picture would carry over to this one.
        resetTransformations();
    }

    /**
     * How far a small picture may be enlarged to fit the view at first: 1 keeps it at its own
     * size at most.
     */
    public void setMaxInitialScale(float scale) {
        maxInitialScale = scale;
        // Recomputes the fit at once, so the new cap shows without waiting for a layout.
        updateBaseMatrix();
    }

    public void enableImageTransforms(boolean enable) {
        setZoomable(enable);
    }

    public void resetTransformations() {
        resetZoom();
    }

    /** Lets go of the picture. */
    public void clear() {
        setImageDrawable(null);
    }
}
