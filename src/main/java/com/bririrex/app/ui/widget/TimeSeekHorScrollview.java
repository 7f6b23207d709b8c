/*
 * Horizontal scroll view that leaves all touch handling to HorizontalScrollView, except that it
 * never intercepts events while more than one pointer is down, so multi-touch gestures go to the
 * child views.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class TimeSeekHorScrollview extends HorizontalScrollView {

    public TimeSeekHorScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeSeekHorScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    public TimeSeekHorScrollview(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// super runs first so the scroll view's own gesture tracking still sees each event even
    	// when its result is dropped.
    	boolean ret= super.onInterceptTouchEvent(ev);
    	
    	if(ev.getPointerCount()>1){//多点触摸时不拦截
    		return false;
    	}else{
    		return ret;
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	boolean ret = super.onTouchEvent(ev);
        return ret;
    }
}
