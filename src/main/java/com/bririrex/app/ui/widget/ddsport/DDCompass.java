package com.bririrex.app.ui.widget.ddsport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.bririrex.app.sdk.bz.ddsport.model.WDirectionInfo;

/** The compass watermark: the compass picture turned so that the needle shows the heading. */
public class DDCompass extends View {
    private Bitmap compass;
    private Bitmap needle;
    private RectF compassFrame = new RectF();
    private RectF needleFrame = new RectF();
    private float degrees;

    public DDCompass(Context context) {
        super(context);
    }

    public void setCustomStyle(WDirectionInfo style) {
        if (style.compassIconName != null) {
            compass = BitmapFactory.decodeFile(style.getFilePath(style.compassIconName));
        }
        if (style.needleIconName != null) {
            needle = BitmapFactory.decodeFile(style.getFilePath(style.needleIconName));
        }
        compassFrame = DDFrames.rect(style, style.compassIconFrame);
        needleFrame = DDFrames.rect(style, style.needleIconFrame);
        invalidate();
    }

    /** The heading in degrees from north, clockwise. */
    public void setRotate(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (compass != null) {
            canvas.save();
            canvas.rotate(-degrees, compassFrame.centerX(), compassFrame.centerY());
            canvas.drawBitmap(compass, null, compassFrame, null);
            canvas.restore();
        }
        if (needle != null) {
            canvas.drawBitmap(needle, null, needleFrame, null);
        }
    }
}
