/*
 * Shows one of four load states in a view inflated from widget_load_status_layout: a progress bar
 * while loading, or an image for none, error and finish. Both constructors inflate the layout and
 * then apply the stored status. The attribute-set constructor first reads a starting status from
 * the view's styleable. setStatus ignores values other than the four constants.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fennera.geometry.R;

/**
 * 加载状态view<br>
 */
public class VLoadStatusView extends FrameLayout {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOAD = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISH = 3;
    
    private int status = STATUS_NONE;
    private ProgressBar statusBar;
    private ImageView statusImg;
    
    public VLoadStatusView(Context context) {
        super(context);
        initViews(context);
    }
    
    /**
     * Must run after status holds its starting value, since it ends by applying that value to the
     * views it has just found.
     */
    void initViews(Context context) {
        inflate(context, R.layout.widget_load_status_layout, this);
        statusImg = findViewById(R.id.status_img);
        statusBar = findViewById(R.id.status_bar);
        setStatus(status);
    }
    
    public void setStatus(int status) {
        // Any value but the four constants returns here before anything changes, keeping the old
        // status and views.
        switch (status) {
            case STATUS_NONE:
            case STATUS_LOAD:
            case STATUS_ERROR:
            case STATUS_FINISH:
                break;
            default:
                return;
        }
        this.status = status;
        switch (status) {
            case STATUS_NONE:
                statusImg.setImageResource(R.drawable.load_status_none);
                statusImg.setVisibility(View.VISIBLE);
                statusBar.setVisibility(View.GONE);
                break;
            case STATUS_LOAD:
                // Loading hides the image and shows only the progress bar; every other state hides
                // the bar and shows the image with its own drawable.
                statusImg.setVisibility(View.GONE);
                statusBar.setVisibility(View.VISIBLE);
                break;
            case STATUS_ERROR:
                statusImg.setImageResource(R.drawable.load_status_error);
                statusImg.setVisibility(View.VISIBLE);
                statusBar.setVisibility(View.GONE);
                break;
            case STATUS_FINISH:
                statusImg.setImageResource(R.drawable.load_status_finish);
                statusImg.setVisibility(View.VISIBLE);
                statusBar.setVisibility(View.GONE);
                break;
        }
    }
    
    public VLoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typed = context.obtainStyledAttributes(attrs, R.styleable.VLoadStatusView);
        // Index 0 of the styleable gives the starting status, defaulting to STATUS_NONE. It is
        // read before initViews so the first setStatus shows it.
        this.status = typed.getInt(0, status);
        typed.recycle();
        initViews(context);
    }
}
