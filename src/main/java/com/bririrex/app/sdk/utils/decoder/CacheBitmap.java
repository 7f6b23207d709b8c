/*
 * Mutable holder pairing a Bitmap with a dts value and an isFree flag.
 */
package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;

public class CacheBitmap {
    public long dts = 0l;
    public Bitmap bitmap;
    public boolean isFree = true;
    
}
