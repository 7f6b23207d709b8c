/*
 * Drops every move event before the grid sees it, so the grid cannot scroll or fling. Down and up
 * events still reach it, so taps select cells.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/** A GridView of one board page that does not scroll: moves are swallowed, taps still work. */
public class BanSlipGridView extends GridView {

    public BanSlipGridView(Context context) {
        super(context);
    }

    public BanSlipGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the move as handled, so neither the grid nor its cells see it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
