package com.bririrex.app.ui.widget.ddsport;

import android.graphics.Paint;
import android.graphics.RectF;

import com.bririrex.app.sdk.bz.ddsport.model.AbsBaseWater;

/** Reads a watermark style's frames ("x#y#w#h" in design pixels) and colours for the DD views. */
class DDFrames {

    /** The frame scaled to the screen; empty when the style has none. */
    static RectF rect(AbsBaseWater style, String frame) {
        if (frame == null) {
            return new RectF();
        }
        String[] parts = style.getCommSplite(frame);
        float x = Integer.valueOf(parts[0].trim()) * style.screenScaleX;
        float y = Integer.valueOf(parts[1].trim()) * style.screenScaleY;
        float w = Integer.valueOf(parts[2].trim()) * style.screenScaleX;
        float h = Integer.valueOf(parts[3].trim()) * style.screenScaleY;
        return new RectF(x, y, x + w, y + h);
    }

    /** A text paint of the style's colour and font size (scaled), or null without a colour. */
    static Paint textPaint(AbsBaseWater style, String color, int fontSize) {
        if (color == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(style.getSpliteColor(color)[0]);
        paint.setTextSize(fontSize * style.screenScaleY);
        return paint;
    }

    /** Draws the text with its middle on the frame's middle. */
    static void drawCentred(android.graphics.Canvas canvas, String text, RectF frame, Paint paint) {
        if (text == null || paint == null) {
            return;
        }
        float x = frame.centerX() - paint.measureText(text) / 2;
        float y = frame.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(text, x, y, paint);
    }
}
