/*
 * An InputFilter that counts in code points. It works out how many the text keeps outside the
 * range being replaced, then lets through the whole input, a prefix of it, or nothing.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a text to a number of characters where an emoji counts as one, though it takes two
 * chars; an input that would pass the limit is cut to what fits.
 */
public class EmojiconsLengthFilter implements InputFilter {
    private Context context;
    private int maxLength;

    public EmojiconsLengthFilter(Context context, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Code points that stay: the whole text minus the range the input replaces.
        int kept = Character.codePointCount(dest, 0, dest.length())
                - Character.codePointCount(dest, dstart, dend);
        int room = maxLength - kept;
        if (room <= 0) {
            return "";
        }
        // null tells the framework to accept the input unchanged.
        if (room >= Character.codePointCount(source, start, end)) {
            return null;
        }
        // e.g. maxLength 10 with 8 kept and three emoji typed: room is 2, so the first two emoji
        // (4 chars) pass.
        return source.subSequence(start, Character.offsetByCodePoints(source, start, room));
    }
}
