/*
 * Splits its height into 27 equal slots, one per letter. onDraw draws each letter centered in its
 * slot, and dispatchTouchEvent maps the touch's y to a slot. The chosen slot, shared by both, is
 * drawn blue. It changes on down and move, reaching the listener and the TextView only when it
 * differs, and it is cleared on lift or cancel.
 */
package com.bririrex.app.ui.widget.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z letter bar beside a list: touching or sliding over a letter reports it to the listener
 * and shows it large in the given TextView until the finger lifts.
 */
public class SideBarList extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * The order is the drawing order from the top; "#" takes the last slot.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * -1 means no letter is touched; otherwise it is an index into LETTERS.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBarList(Context context) {
        super(context);
    }

    public SideBarList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float singleHeight = (float) height / LETTERS.length;
        // Letters are 70% of a slot high, e.g. a 540 px bar gives 20 px slots and 14 px text.
        paint.setTextSize(singleHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            // Centered across the width by half the text's measured width.
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // The baseline sits 20% of a slot above the slot's bottom, so the letter stays within
            // its slot.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The fraction of the height times 27, cut to int: e.g. y 275 on a 540 px bar gives 13,
        // which is "N". A y past the bottom gives 27 or more, which the range check below skips.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textDialog != null) {
                textDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (textDialog != null) {
                textDialog.setText(LETTERS[c]);
                textDialog.setVisibility(View.VISIBLE);
            }
        }
        // Redraws so the blue letter follows choose, also after it is cleared.
        invalidate();
        // Consuming every event, down included, keeps the rest of the gesture coming here.
        return true;
    }
}
