/*
 * Applies one visibility or text colour to every non-null view in a varargs list and skips null
 * entries. INVISIBLE keeps a hidden view's layout space, while GONE frees it.
 */
package com.bririrex.app.sdk.utils;

import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static void fillVisibleOrInvisible(boolean flag, View... vn){
        int o = flag ? View.VISIBLE : View.INVISIBLE;
        for (View v : vn) {
            if (v != null) {
                v.setVisibility(o);
            }
        }
    }

    public static void fillVisibleOrGone(boolean flag, View... vn) {
        int o = flag ? View.VISIBLE : View.GONE;
        for (View v : vn) {
            if (v != null) {
                v.setVisibility(o);
            }
        }
    }

    public static void fillTextColor(int color, TextView... vn) {
        for (TextView v : vn) {
            if (v != null) {
                v.setTextColor(color);
            }
        }
    }
}
