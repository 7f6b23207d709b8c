/*
 * Shows server-form text by letting StringUtils.phraseStr2EmojiText turn its markers into emoji.
 * setString(int) reads a string resource first. setStrings joins several pieces in order into one
 * SpannableStringBuilder and then calls setText once.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.StringUtils;

/** A TextView that shows text as the server keeps it, its "[[code point]]" markers as emoji. */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setString(String text) {
        setText(StringUtils.phraseStr2EmojiText(text));
    }

    public void setString(int resId) {
        setString(getContext().getString(resId));
    }

    /** Shows the parts one after another: plain strings with their markers as emoji, styled text as it is. */
    public void setStrings(CharSequence... parts) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (CharSequence part : parts) {
            // A String carries no spans, so only it goes through the marker conversion; null parts
            // are skipped rather than appended.
            if (part instanceof String) {
                sb.append(StringUtils.phraseStr2EmojiText((String) part));
            } else if (part != null) {
                sb.append(part);
            }
        }
        // One setText for all the parts, so the view is updated once.
        setText(sb);
    }
}
