/*
 * Holds static helpers that edit an EditText for the board: input writes an Emojicon's characters
 * at the selection, and backspace sends a delete key event to the field. Also declares the
 * listener a host uses to hear the board's delete button.
 */
package com.bririrex.app.ui.widget.emojicon;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.bririrex.app.ui.widget.emojicon.emoji.Emojicon;

/** The emoji board: puts a picked emoji into a text, or deletes back one character. */
public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** Replaces the selection (or inserts at the cursor) with the emoji. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the field has no selection, so the emoji is added at the end.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // min and max put the range in order, since a selection made from its end backwards
            // has start after end.
            editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /** Deletes as the keyboard's delete key would. */
    public static void backspace(EditText editText) {
        // A down event with KEYCODE_DEL dispatched to the field goes through its key handling, as
        // a press of the delete key would.
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }
}
