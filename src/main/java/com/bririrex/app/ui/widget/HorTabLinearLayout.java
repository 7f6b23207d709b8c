/*
 * Subclasses LinearLayout with the three standard view constructors, each passing its arguments
 * straight to the parent, so the class can be declared in XML layouts or built in code.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HorTabLinearLayout extends LinearLayout {
    public HorTabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorTabLinearLayout(Context context) {
        super(context);
    }

    public HorTabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTabs(String[] titles){

    }
}
