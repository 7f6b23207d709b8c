/*
 * Lets callers read and write text in server form. getString turns typed emoji into markers
 * through EmojiconHandler. setString turns markers into characters through StringUtils before
 * showing them.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bririrex.app.sdk.utils.StringUtils;

/**
 * An EditText that takes and gives text as the server keeps it: emoji are "[[code point]]"
 * markers there and real characters here.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The text with its emoji as markers. */
    public String getString() {
        // Only the characters of getText reach the result, so any spans on the text are dropped.
        return EmojiconHandler.phraseEmoji2Str(getContext(), getText());
    }

    public void setString(String text) {
        setText(StringUtils.phraseStr2EmojiText(text));
    }

    /** Sets this one filter in place of all others. */
    public void setFilters(InputFilter filter) {
        // An overload of the platform's array form, e.g. for passing one EmojiconsLengthFilter.
        setFilters(new InputFilter[]{filter});
    }
}
