/*
 * Builds a comment input bar in code: an emoji toggle, a weighted text box and a send button, an
 * optional length hint, and a hidden FrameLayout holding a VFaceFragment. The toggle swaps between
 * the face board and the soft keyboard and then tells an optional listener. Faces picked on the
 * board are inserted at the cursor. The host sets the send action through
 * setOnSubmitClickListener, and the maximum length shown in the hint comes from the host
 * activity's intent.
 */
package com.bririrex.app.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;

/**
 * The comment input bar of EmojiconEditTextActivity: a text box with an emoji button, a send
 * button and a length hint, above a face board (VFaceFragment) that the emoji button shows in
 * place of the soft keyboard.
 */
public class VEmojiconFragment extends AbsFragment {

    /** Told after the emoji button switched between the face board and the keyboard. */
    public interface OnEmojImageViewListener {
        void emojiImgclicked();
    }

    public EmojiconEditText emojiconEt;
    public TextView lengthHintTv;
    private FrameLayout faceBoard;
    private OnEmojImageViewListener emojImageViewListener;
    private View.OnClickListener submitListener;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView emojiBtn = new TextView(getActivity());
        emojiBtn.setText("\u263a");
        emojiBtn.setTextSize(24);
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to whichever of the face board or the keyboard is not currently
                // showing, then notifies the listener after the switch.
                if (isShowingFaceBoard()) {
                    hiddenFaceBoard();
                } else {
                    showFaceBoard();
                }
                if (emojImageViewListener != null) {
                    emojImageViewListener.emojiImgclicked();
                }
            }
        });
        bar.addView(emojiBtn);
        emojiconEt = new EmojiconEditText(getActivity());
        // A width of 0 with weight 1 lets the text box take all space the two buttons leave.
        bar.addView(emojiconEt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendBtn = new Button(getActivity());
        sendBtn.setText(R.string.comment_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a submit listener is set, the send button does nothing.
                if (submitListener != null) {
                    submitListener.onClick(v);
                }
            }
        });
        bar.addView(sendBtn);
        root.addView(bar);
        lengthHintTv = new TextView(getActivity());
        // A missing extra or a value of 0 hides the hint. A value such as 140 is formatted into
        // the hint text.
        long maxLength = getActivity().getIntent().getLongExtra("extra_max_length", 0);
        if (maxLength > 0) {
            lengthHintTv.setText(getString(R.string.comment_length_hint, maxLength));
        } else {
            lengthHintTv.setVisibility(View.GONE);
        }
        root.addView(lengthHintTv);
        faceBoard = new FrameLayout(getActivity());
        // The frame needs an ID so the child fragment transaction below can place VFaceFragment in
        // it.
        faceBoard.setId(R.id.actc_face_board);
        faceBoard.setVisibility(View.GONE);
        root.addView(faceBoard);
        VFaceFragment faceFragment = new VFaceFragment();
        faceFragment.setInputFaceListener(new VFaceFragment.InputFaceListener() {
            @Override
            public void onInputFace(SpannableString spannableString) {
                // getSelectionStart returns -1 when there is no cursor. Clamping it to 0 inserts
                // the face at the start instead of failing.
                int start = Math.max(emojiconEt.getSelectionStart(), 0);
                emojiconEt.getText().insert(start, spannableString);
            }
        });
        getChildFragmentManager().beginTransaction().replace(faceBoard.getId(), faceFragment).commit();
        return root;
    }

    public void setOnEmojImageViewClickListener(OnEmojImageViewListener listener) {
        emojImageViewListener = listener;
    }

    public void setOnSubmitClickListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    public boolean isShowingFaceBoard() {
        // False before onCreateView has built the face board.
        return faceBoard != null && faceBoard.getVisibility() == View.VISIBLE;
    }

    /** Hides the soft keyboard and shows the face board. */
    public void showFaceBoard() {
        // Needs the view already created, since faceBoard and emojiconEt are dereferenced.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emojiconEt.getWindowToken(), 0);
        faceBoard.setVisibility(View.VISIBLE);
    }

    /** Hides the face board and brings the soft keyboard back to the text box. */
    public void hiddenFaceBoard() {
        faceBoard.setVisibility(View.GONE);
        emojiconEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(emojiconEt, 0);
    }
}
