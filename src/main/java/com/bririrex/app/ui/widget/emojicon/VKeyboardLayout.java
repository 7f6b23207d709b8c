/*
 * Treats the tallest height it has had as its full height. A resize below that reports the
 * keyboard shown, and a return to it reports hidden. The listener is called only on a change of
 * state, so repeated resizes within one state are silent.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when the soft keyboard shows or hides, from its own height shrinking
 * or growing back: KEYBOARD_STATE_SHOW (-3) or KEYBOARD_STATE_HIDE (-2).
 */
public class VKeyboardLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_SHOW = -3;
    public static final int KEYBOARD_STATE_HIDE = -2;

    public interface onKeyboardChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private onKeyboardChangeListener listener;
    private boolean hasKeyboard;
    private int fullHeight;

    public VKeyboardLayout(Context context) {
        super(context);
    }

    public VKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkeyBoardStateListener(onKeyboardChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout sets fullHeight and reports nothing, since hasKeyboard starts false. If
        // the view starts with the keyboard up, that smaller height counts as full until a taller
        // one comes.
        fullHeight = Math.max(fullHeight, h);
        // e.g. a full height of 1800 and a keyboard of 700: h is 1100, below 1800, which gives
        // SHOW.
        boolean keyboard = h < fullHeight;
        if (keyboard != hasKeyboard) {
            hasKeyboard = keyboard;
            if (listener != null) {
                listener.onKeyBoardStateChange(keyboard ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
            }
        }
    }
}
