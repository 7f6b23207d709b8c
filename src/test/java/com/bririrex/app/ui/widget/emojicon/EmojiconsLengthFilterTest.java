/*
 * Tests EmojiconsLengthFilter, which limits an EmojiconEditText by counted characters with an
 * emoji counting as one, and the round trip between emoji and the bracketed code-point markers
 * produced by getString and read by setString.
 */
package com.bririrex.app.ui.widget.emojicon;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiconsLengthFilterTest {
    /**
     * U+1F600 as a surrogate pair: two Java chars, but one character for the filter.
     */
    private static final String SMILE = new String(Character.toChars(0x1F600));

    @Test
    public void anEmojiCountsAsOneCharacterAndInputIsCutToTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        EmojiconEditText edit = new EmojiconEditText(context);
        edit.setFilters(new EmojiconsLengthFilter(context, 3));
        // With limit 3, "a" plus the emoji counts 2, so appending "bcd" keeps only "b"; a further
        // emoji then finds no room and is refused.
        edit.setText("a" + SMILE);
        edit.append("bcd");
        assertEquals("a" + SMILE + "b", edit.getText().toString());
        edit.append(SMILE);
        assertEquals("a" + SMILE + "b", edit.getText().toString());
    }

    @Test
    public void anEmojiThatDoesNotFitWhollyIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        EmojiconEditText edit = new EmojiconEditText(context);
        edit.setFilters(new EmojiconsLengthFilter(context, 2));
        edit.setText("x");
        // Limit 2 with "x" present leaves room for one emoji: the first is kept whole and the
        // second dropped rather than split into half a surrogate pair.
        edit.append(SMILE + SMILE);
        assertEquals("x" + SMILE, edit.getText().toString());
    }

    @Test
    public void textGoesToTheServerWithMarkersAndComesBackAsEmoji() {
        Context context = RuntimeEnvironment.getApplication();
        EmojiconEditText edit = new EmojiconEditText(context);
        edit.setText("hi" + SMILE);
        // The marker holds the decimal code point, 0x1F600 being 128512; on the way back, "[[x]]"
        // is not a number and stays as plain text.
        assertEquals("hi[[128512]]", edit.getString());

        EmojiconTextView text = new EmojiconTextView(context);
        text.setString("ok[[128512]] [[x]]");
        assertEquals("ok" + SMILE + " [[x]]", text.getText().toString());
    }
}
