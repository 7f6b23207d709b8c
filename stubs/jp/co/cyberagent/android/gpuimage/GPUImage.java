// Stand-in for GPUImage's GPUImage (a GPU renderer that can't run here: it keeps the image and the
// filter set on it and hands the image back as it is, drawing nothing).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /**
     * Returns the image unfiltered; GPUImage renders the filter first.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
