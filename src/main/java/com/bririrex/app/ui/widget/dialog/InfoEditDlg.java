/*
 * Shows a text-editing dialog with an emoji-capable field limited to WORD_DESC characters, a
 * remaining-count label, and cancel and confirm buttons. The three constructors repeat the same
 * setup, and only the first one records isAutoPopInputMethod. On the main thread, show, show(int)
 * and dismiss act directly; from any other thread they post a message to uiHandler, which repeats
 * the same steps by calling VDialog's methods. Before showing, a dialog registered under the same
 * name "waiting_cancel_dlg" is dismissed. Each edit updates the counter and enables confirm only
 * while the text is non-empty.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.emojicon.EmojiconEditText;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Info edit dialog
 */
public class InfoEditDlg extends VDialog {
	private TextView title;
	private EmojiconEditText text;
	private TextView textNum;
	private TextView hint;
	private TextView cancel;
	private TextView confirm;
	private int dlgWidth;
	private int dlgHeight;
	private DisplayMetrics dm;
	/**
	 * Set only by the default cancel listener and read through isCancel().
	 */
	private boolean isCancel;
	/**
	 * Resource string formatted with a single argument such as "80/80".
	 */
	private String wordHintFormat;
	private boolean isAutoPopInputMethod = false; //是否自动弹出输入法

	/**
	 * Maximum length enforced by the LengthFilter in initListener and used as the denominator of
	 * the counter.
	 */
	public static final int WORD_DESC = 80; //编辑字数限制
	private static final int UPATE_TEXT = 0;
	private static final int UPATE_BUTTON = 1;
	private static final int DISMISS_DLG = 2;
	private static final int SHOW_DLG = 3;
	private static final int SHOW_TIME_DLG = 4;

	/**
	 * disableConfirm only sets the initial state; the text watcher overrides it on the first edit.
	 */
	public InfoEditDlg(Context context, String content, int dlgWidth,
					   int dlgHeight, boolean disableConfirm, boolean isAutoPopInputMethod) {
		super(context, "waiting_cancel_dlg");
		this.dlgWidth = dlgWidth;
		this.dlgHeight = dlgHeight;
		dm = context.getResources().getDisplayMetrics();
		View mainView = View.inflate(context, R.layout.info_edit_dialog, null);
		setContentView(mainView, new ViewGroup.LayoutParams(dlgWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cancel = (TextView) findViewById(R.id.cancel_btn);
		confirm = (TextView) findViewById(R.id.confirm_btn);
		text = (EmojiconEditText) findViewById(R.id.info_text);
		confirm.setEnabled(!disableConfirm);
		this.isAutoPopInputMethod = isAutoPopInputMethod;
		// Content is set before initListener adds the watcher, so it does not update the counter
		// or the confirm state.
		text.setString(content);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		textNum = (TextView) findViewById(R.id.info_word_num_text);
		wordHintFormat = getContext().getString(R.string.comm_word_num_hint);
		// The counter starts at "80/80" and is recalculated only by afterTextChanged.
		textNum.setText(MessageFormat.format(wordHintFormat, WORD_DESC+"/"+WORD_DESC));
		initListener();
	}

	public InfoEditDlg(Context context, String content, int dlgWidth,
			int dlgHeight, boolean disableConfirm) {
		super(context, "waiting_cancel_dlg");
		this.dlgWidth = dlgWidth;
		this.dlgHeight = dlgHeight;
		dm = context.getResources().getDisplayMetrics();
		View mainView = View.inflate(context, R.layout.info_edit_dialog, null);
		setContentView(mainView, new ViewGroup.LayoutParams(dlgWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cancel = (TextView) findViewById(R.id.cancel_btn);
		confirm = (TextView) findViewById(R.id.confirm_btn);
		text = (EmojiconEditText) findViewById(R.id.info_text);
		confirm.setEnabled(!disableConfirm);
		text.setString(content);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		textNum = (TextView) findViewById(R.id.info_word_num_text);
        wordHintFormat = getContext().getString(R.string.comm_word_num_hint);
        textNum.setText(MessageFormat.format(wordHintFormat, WORD_DESC+"/"+WORD_DESC));
		initListener();
	}

	/**
	 * Leaves the confirm button's enabled state as the layout defines it.
	 */
	public InfoEditDlg(Context context, String content, int dlgWidth,
					   int dlgHeight) {
		super(context,"waiting_cancel_dlg");
		this.dlgWidth = dlgWidth;
		this.dlgHeight = dlgHeight;
		dm = context.getResources().getDisplayMetrics();
		View mainView = View.inflate(context, R.layout.info_edit_dialog, null);
		setContentView(mainView, new ViewGroup.LayoutParams(dlgWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cancel = (TextView) findViewById(R.id.cancel_btn);
		confirm = (TextView) findViewById(R.id.confirm_btn);
		text = (EmojiconEditText) findViewById(R.id.info_text);
		text.setString(content);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		textNum = (TextView) findViewById(R.id.info_word_num_text);
        wordHintFormat = getContext().getString(R.string.comm_word_num_hint);
        textNum.setText(MessageFormat.format(wordHintFormat, WORD_DESC+"/"+WORD_DESC));
		initListener();
	}


	private void ShowInputMethod() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard; it is reached only through showInputMethodDelay's Timer
		// thread.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit field's window token, so it targets the keyboard attached to this dialog.
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	private void initListener() {
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCancel = true;
				onCancel();
				dismiss();
			}
		});
		// The filter keeps typed text within 80 characters.
		text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(WORD_DESC)});
		text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is WORD_DESC minus the current length; for example, 15
				// characters shows "65/80".
				textNum.setText(MessageFormat.format(wordHintFormat, WORD_DESC-s.length()+"/"+WORD_DESC));
				// Non-empty text enables confirm in the theme color; empty text disables it and
				// greys it out.
				if(s.length()>0) {
                	confirm.setTextColor(context.getResources().getColor(R.color.comm_theme_color));
					confirm.setEnabled(true);
				}else{
					confirm.setTextColor(context.getResources().getColor(R.color.gray_80));
					confirm.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
											int after) {

			}
		});
	}

	/**
	 * 取消任务执行
	 */
	public void onCancel() {
	}

	@Override
	public void dismiss() {
		 // Dialog window operations run directly only on the main looper's thread.
		 if (Looper.myLooper() == Looper.getMainLooper()){
			 hideInputMethod();
			 super.dismiss();
		 }else{
			 // Off the main thread the dismissal is queued, so it takes effect only when the
			 // handler processes DISMISS_DLG.
			 Message msg = uiHandler.obtainMessage(DISMISS_DLG);
			 uiHandler.sendMessage(msg);
		 }
	}

	public EmojiconEditText getEditTextView() {
		return text;
	}
	/**
	 * 获取文本消息
	 */
	public String getText() {
		return text.getString();
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancelBtnText(String str) {
		cancel.setText(str);
	}

	public void setCancelButtonEnable(boolean enable) {
		// Always posted, even on the main thread, so the change lands after the current message;
		// it toggles clickability, not enabled state.
		Message msg = uiHandler.obtainMessage(UPATE_BUTTON, enable);
		uiHandler.sendMessage(msg);
	}

	public void setConfirmBtnText(String str) {
		confirm.setText(str);
	}

	/**
	 * 确认按钮绑定
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	/**
	 * 设置提示文本
	 */
	public void setHint(String hint) {
		if(StringUtils.isEmpty(hint))
			text.setHint("");
		else
			text.setHint(hint);
	}

	@Override
	public void show() {
		 if (Looper.myLooper() == Looper.getMainLooper()){
			 // Closes any dialog registered under this dialog's own name before showing it.
			 dismissDialog("waiting_cancel_dlg");
			 super.show();
			 if(isAutoPopInputMethod){
			 	showInputMethodDelay();
			 }
		 }else{
	         Message msg = uiHandler.obtainMessage(SHOW_DLG);
	         uiHandler.sendMessage(msg);
		 }
		 // Moves the cursor to the end of the content, for example setSelection(12) for 12
		 // characters; this runs even when the show itself was only posted, and any exception is
		 // logged.
		 int temp = 0;
		 if(text.getString() != null && text.getString().length() > 0){
			 temp = text.getString().length();
		 }
		try {
			text.setSelection(temp);
		} catch (Exception e) {
			VLog.e("VDialog", e);
		}
	}

	public void updateContentText(String msg){
        // Always posted, so the new text appears only after the handler runs.
        Message message = uiHandler.obtainMessage(UPATE_TEXT, msg);
        uiHandler.sendMessage(message);
	}

	@Override
    public void show(int timeOut) {
		 if (Looper.myLooper() == Looper.getMainLooper()){
			 dismissDialog("waiting_cancel_dlg");
			 super.show(timeOut);
		 }else{
			 Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
			 // The timeout travels in arg1 so the handler can pass it to VDialog.show(int).
			 msg.arg1 = timeOut;
			 uiHandler.sendMessage(msg);
		 }
    }


	private void showInputMethodDelay(){
		// Each call creates a new Timer whose task runs on that Timer's own background thread
		// after 200 ms.
		Timer timer = new Timer();//实例化Timer类
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				ShowInputMethod();
			}
		}, 200);
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread constructing the dialog,
	 * so posted work reaches the main thread only if the dialog is built there.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case DISMISS_DLG:
						hideInputMethod();
						// InfoEditDlg.super calls VDialog's methods directly, avoiding the
						// overrides, which would check the thread and post again.
						InfoEditDlg.super.dismiss();
					break;
					case SHOW_DLG:
						dismissDialog("waiting_cancel_dlg");
						InfoEditDlg.super.show();
						if(isAutoPopInputMethod){
							showInputMethodDelay();
						}
					break;
					case SHOW_TIME_DLG:
						dismissDialog("waiting_cancel_dlg");
						InfoEditDlg.super.show(msg.arg1);
					break;
					case UPATE_BUTTON:
						// msg.obj carries the Boolean given to setCancelButtonEnable.
						cancel.setClickable((Boolean) msg.obj);
					break;
					case UPATE_TEXT:
						// msg.obj carries the String given to updateContentText.
						text.setString((String) msg.obj);
						break;
				}
			} catch (Exception e) {
			}
		}
	};

}
