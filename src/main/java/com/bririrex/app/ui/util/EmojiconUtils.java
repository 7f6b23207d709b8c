/*
 * Turns a hex code point into its text: "1f603" becomes a two-char surrogate pair. Text that isn't
 * hex makes Integer.parseInt throw NumberFormatException.
 */
package com.bririrex.app.ui.util;

import android.text.SpannableString;

/**
 * Emoji given as code points in hex, e.g. "1f603"; the face drawables are named after them.
 */
public class EmojiconUtils {

    /** The emoji's text, which becomes the source of its image span */
    public static String getSpanSource(String code) {
        return new String(Character.toChars(Integer.parseInt(code, 16)));
    }

    public static SpannableString chanege2SpannableString(String code) {
        return new SpannableString(getSpanSource(code));
    }
}
