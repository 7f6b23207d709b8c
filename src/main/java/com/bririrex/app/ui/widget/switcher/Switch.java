/*
 * Subclasses the platform switch with only the three standard constructors, so it behaves exactly
 * like it while giving the settings layouts one type of their own to reference.
 */
package com.bririrex.app.ui.widget.switcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings screens' on/off switch. A tap toggles it before its click listener runs, so the
 * listener reads the new state from isChecked().
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
