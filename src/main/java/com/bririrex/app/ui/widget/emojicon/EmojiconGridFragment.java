/*
 * Declares only the callback a board page uses to report a picked Emojicon; the fragment adds
 * nothing else to Fragment.
 */
package com.bririrex.app.ui.widget.emojicon;

import androidx.fragment.app.Fragment;

import com.bririrex.app.ui.widget.emojicon.emoji.Emojicon;

/** A page of the emoji board; its host hears which emoji was picked. */
public class EmojiconGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
