/*
 * Hosts a comment text box with an emoji panel and hands the edited text back to the caller as an
 * activity result. onCreate reads the launch extras (length limit, whether to open the face board,
 * prefilled text, hint, reply comment id) and wires the keyboard, emoji and submit callbacks.
 * Every way out goes through exit(submit), which always sets RESULT_OK, so callers tell a submit
 * from a dismissal only by EXTRA_SUBMIT. The emoji toggle sets a flag first so that the keyboard
 * hiding it causes is not taken as a dismissal.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.fragment.VEmojiconFragment;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;
import com.bririrex.app.ui.widget.emojicon.EmojiconGridFragment;
import com.bririrex.app.ui.widget.emojicon.EmojiconHandler;
import com.bririrex.app.ui.widget.emojicon.EmojiconsFragment;
import com.bririrex.app.ui.widget.emojicon.VKeyboardLayout;
import com.bririrex.app.ui.widget.emojicon.emoji.Emojicon;

/**
 * 带表情面板的评论输入界面
 */
public class EmojiconEditTextActivity extends FragmentActivity implements
		VKeyboardLayout.onKeyboardChangeListener,
		VEmojiconFragment.OnEmojImageViewListener,
		View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	private VEmojiconFragment emojiconFragment; // 表情列表fragment
	public static final String EXTRA_SPANNABLE = "extra_spannable";
	public static final String EXTRA_HIT = "extra_hit";
	public static final String EXTRA_SUBMIT = "extra_submit";
	public static final String EXTRA_OPEN_FACE = "extra_open_face";
	public static final String EXTRA_MAX_LENGTH = "extra_max_length";
	public static final String EXTRA_COMMENTID = "extra_commentId";
	public EmojiconEditText emojiconEt; // 评论的消息文本框
	private long msgMaxLength; // 消息字符的最大数量
	private boolean isReplyOthersComment; // 当前评论是否回复其他人的评论
	/**
	 * Set in emojiImgclicked and read in onKeyBoardStateChange; it must be set before the keyboard
	 * reports closing, or the activity would exit.
	 */
	private boolean isKeyBrdDiissByEmojView = false; // 由于emoji的点击导致键盘收起
	private long replayCommentId = -1; // 评论回复的commentid
	private TextWatcher tw;
	private TextView tvLengthHint;
	private View alphaView;
	
	@Override
	public void emojiImgclicked() {
		// Both branches clear focus; only the showing-face-board case marks the coming keyboard
		// hide as expected.
		if (emojiconFragment.isShowingFaceBoard()) {
			alphaView.clearFocus();
			isKeyBrdDiissByEmojView = true;
		} else {
			isKeyBrdDiissByEmojView = false;
			alphaView.clearFocus();
		}
	}
	
	/**
	 * The text is returned even when submit is false, so a caller can keep the draft; the reply id
	 * is added only for a submit on a reply.
	 */
	public void exit(boolean submit) {
		Intent data = new Intent();
		data.putExtra(EXTRA_SUBMIT, submit);
		// Emoji spans are turned back into their string form so the text can travel as a plain
		// String extra.
		data.putExtra(EXTRA_SPANNABLE, EmojiconHandler.phraseEmoji2Str(this, emojiconEt.getText()));
		if (submit && isReplyOthersComment) {
			data.putExtra(EXTRA_COMMENTID, replayCommentId);
		}
		setResult(RESULT_OK, data);
		finish();
		// Called after finish so the fade animations replace the default close transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override 
	public void onClick(View v) {
		// This listener is registered only as the fragment's submit listener, so every click here
		// is a submit.
		exit(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emojicon_fragment_activity);
		// Defaults to 0, which makes the watcher below return early and leave the length hint as
		// it is.
		msgMaxLength = getIntent().getLongExtra(EXTRA_MAX_LENGTH, 0);
		alphaView = findViewById(R.id.alpha_click_view);
		VKeyboardLayout myKeyBoardLayout = (VKeyboardLayout) findViewById(R.id.keyBoardLayout);
		myKeyBoardLayout.setOnkeyBoardStateListener(this);
		emojiconFragment = (VEmojiconFragment) getSupportFragmentManager().findFragmentById(R.id.emojicon_fragment);
		emojiconFragment.setOnEmojImageViewClickListener(this);
		emojiconFragment.setOnSubmitClickListener(this);
		tvLengthHint = emojiconFragment.lengthHintTv;
		emojiconEt = emojiconFragment.emojiconEt;
		tw = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (msgMaxLength <= 0 || s == null) {
					return;
				}
				// With a positive limit, any edit hides the hint; the text length is never checked
				// here.
				tvLengthHint.setVisibility(View.GONE);
			}
		};
		emojiconEt.addTextChangedListener(tw);
		Intent intent = getIntent();
		boolean openface = intent.getBooleanExtra(EXTRA_OPEN_FACE, false);
		if (!openface) {
			emojiconEt.requestFocus();
		} else {
			emojiconFragment.showFaceBoard();
		}
		String str = intent.getStringExtra(EXTRA_SPANNABLE);
		if (!StringUtils.isEmpty(str)) {
			emojiconEt.append(str);
			// Puts the cursor after the prefilled text, e.g. "abc" gives selection 3.
			emojiconEt.setSelection(str.length());
		}
		str = intent.getStringExtra(EXTRA_HIT);
		if (!StringUtils.isEmpty(str)) {
			emojiconEt.setHint(StringUtils.phraseStr2EmojiText(str));
		}
		// Only ids above 0 count as a reply, so both the default -1 and 0 mean a top-level
		// comment.
		replayCommentId = intent.getLongExtra(EXTRA_COMMENTID, -1);
		if (replayCommentId > 0) {
			isReplyOthersComment = true;
		}
		emojiconEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the text box hides the face board so the soft keyboard takes over.
				emojiconFragment.hiddenFaceBoard();
			}
		});
		alphaView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A disabled view no longer gets touch callbacks, so later events in the same
				// gesture cannot call exit a second time.
				v.setEnabled(false);
				exit(false);
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (emojiconEt != null && tw != null) {
			emojiconEt.removeTextChangedListener(tw);
		}
	}
	
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(emojiconEt);
	}
	
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(emojiconEt, emojicon);
	}
	
	@Override
	public void onKeyBoardStateChange(int state) {
		// -2: 键盘收起
		if (state == -2 && !isKeyBrdDiissByEmojView) {
			exit(false);
        }
	}
	
	/**
	 * 监听物理键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 保存最后一次编辑的文本
			exit(false);
			return true;
		}
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
