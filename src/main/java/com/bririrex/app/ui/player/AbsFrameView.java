/*
 * Hosts a content view of type T inside a container that can fill the parent, fill the area above
 * or below a divider, shrink to a corner window next to a pull bar, or collapse to just that bar.
 * Subclasses supply the layout and implement pause and resume, which setContentMode calls around
 * each layout change. The pull bar switches only between the corner and collapsed modes. Other
 * modes are reached by calling setContentMode directly, and curMode holds the last applied mode so
 * the next change can choose its animation.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 视频地图和播放view
 *
 */
public abstract class AbsFrameView <T extends View> extends RelativeLayout implements View.OnTouchListener, PlayerFrameLayout.OnFrameSwapListener{

    protected Context appContext;
    public enum MODE {
        hide,
        small_right_top,
        full,
        half_top,
        half_bottom
    }
    private ImageView pullBar;
    protected LinearLayout contentLay;
    private T contentView;
    private View horLine,verLine;
    private MODE curMode = MODE.full;

    /**
     * Corner-window size, computed once in init from the screen's longer and shorter sides, so it
     * is the same in either orientation.
     */
    int smallWidth;
	int smallHeight;

    public WeakHandler<AbsFrameView<T>> uiHandler = new WeakHandler<AbsFrameView<T>>(this) {};
    public AbsFrameView(Context context,int layoutID) {
        super(context);
        init(context,layoutID);
    }
    public AbsFrameView(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        init(context,layoutId);
    }

    public AbsFrameView(Context context, AttributeSet attrs, int defStyle,int layoutID) {
        super(context, attrs, defStyle);
        init(context, layoutID);
    }

    private void init(Context context,int layoutID) {
    	// A layoutID of -1 selects the default layout; any other layout must contain every id
    	// looked up below.
    	layoutID = layoutID == -1 ? R.layout.frame_map_view_lay : layoutID;
        inflate(context, layoutID, this);
        appContext = context;
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Example: a 1080x1920 display in either orientation gives widthFullScreen 1920 and
        // heightFullScreen 1080, so smallWidth is 672 and smallHeight is 432.
        float widthFullScreen = dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels;
		float heightFullScreen = dm.heightPixels > dm.widthPixels ? dm.widthPixels : dm.heightPixels;
		smallWidth = (int) (widthFullScreen*0.35f);
		smallHeight = (int) (heightFullScreen*0.4f);
		
        contentLay = (LinearLayout) findViewById(R.id.content_lay);
        // Unchecked cast: because of erasure, a content_view that is not a T only fails with
        // ClassCastException where a caller uses getContentView's result as T.
        contentView = (T) findViewById(R.id.content_view);
        pullBar = (ImageView) findViewById(R.id.pull_bar);
        horLine = findViewById(R.id.center_horizontal_line);
        verLine = findViewById(R.id.center_vertical_line);
       
        pullBar.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clicks in full or half modes fall through both branches and do nothing.
                if(curMode == MODE.hide) {
                    setContentMode(MODE.small_right_top);
                }else if(curMode == MODE.small_right_top) {
                    setContentMode(MODE.hide);
                }
            }
        });
    }

    /**
     * Builds the container's layout params for the target mode and reads curMode before
     * overwriting it, so the animation depends on the previous mode. Only full to small_right_top
     * fades, and only small_right_top to full scales. Every other transition changes size without
     * animation.
     */
    private void updateMode(MODE mode) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLay.getLayoutParams();
        // Cleared first so that only the collapsed and corner modes keep the 50 pixel top offset.
        lp.topMargin = 0;
        lp.addRule(RelativeLayout.ABOVE,-1);
        lp.addRule(RelativeLayout.BELOW,-1);
        
        contentLay.clearAnimation();
        Animation animation = null;
        if(mode == MODE.hide) {
        	lp.topMargin = 50;
            // Collapsed width equals the bar's measured width, which is 0 if the bar has not been
            // laid out yet.
            lp.width = pullBar.getWidth();
            lp.height = smallHeight;
        }else if(mode == MODE.small_right_top) {
            lp.topMargin = 50;
            // The corner window reserves room for the pull bar on top of smallWidth.
            lp.width = smallWidth + pullBar.getWidth();
            lp.height = smallHeight;
            
            if(curMode == MODE.full) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.player_alpha_fade_out);
            }
        }else if(mode == MODE.full) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            if(curMode == MODE.small_right_top) {
                animation = AnimationUtils.loadAnimation(appContext, R.anim.player_scale_full);
            }
        }else if(mode == MODE.half_top) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.addRule(RelativeLayout.ABOVE,verLine.getId());
        }else if(mode == MODE.half_bottom) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            lp.addRule(RelativeLayout.BELOW,verLine.getId());
        }
        if(animation != null)
            contentLay.setAnimation(animation);
        contentLay.setLayoutParams(lp);
        curMode = mode;
    }

    public void destroy() {
        uiHandler.destroy();
    }

    public MODE getContentMode() {
        return curMode;
    }
    
    public T getContentView() {
        return contentView;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && (2 != action)) {
            event.getAction();
        }
        return false;
    }

    /**
     * Ignores null and a request for the current mode. The bar's visibility and icon are set
     * first. The subclass is then paused, the container resized, and the subclass resumed, so
     * content is paused while its container changes size.
     */
    public void setContentMode(MODE mode) {
        if(curMode != mode && mode != null) {
            if(mode == MODE.hide) {
                pullBar.setVisibility(VISIBLE);
                pullBar.setImageResource(R.drawable.pull_point_left);
            }
            

            // This if/else leaves the hide branch above in place: only hide and small_right_top
            // leave the bar visible.
            if(mode == MODE.small_right_top) {
                pullBar.setVisibility(VISIBLE);
                pullBar.setImageResource(R.drawable.pull_point_right);
            }else if(mode != MODE.hide) {
                pullBar.setVisibility(GONE);
            }
            
            this.pause();
            
            updateMode(mode);
            
            this.resume();
        }
    }
    
    public void onGpsStatusChange(GpsStateInfo state,boolean horizontal) {
    }

    public abstract void resume();

    public abstract void pause();

    public abstract void onLowMemory();

    public abstract void onSaveInstanceState(Bundle outState);
}
