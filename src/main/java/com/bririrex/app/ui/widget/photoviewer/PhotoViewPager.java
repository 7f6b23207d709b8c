/*
 * Adds nothing to ViewPager; a page holding a zoomed or pinched photo keeps page turns away only
 * by calling requestDisallowInterceptTouchEvent on it.
 */
package com.bririrex.app.ui.widget.photoviewer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a file viewer's photos; a zoomed PhotoView keeps drags for itself (it asks the
 * pager not to take them), so pages turn only when the photo is not zoomed.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
