// Stand-in for libVLC's old org.videolan.libvlc.Util (part of the native libVLC build, which
// can't be had): the Android version checks the app calls.
package org.videolan.libvlc;

import android.os.Build;

public class Util {

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isJelly_Bean_Mr1OrLater() {
        return Build.VERSION.SDK_INT >= 17;
    }
}
