/*
 * An editable-text dialog whose confirm button is enabled only after the user ticks an agreement
 * row. show and dismiss first check whether they run on the main looper; from any other thread
 * they post a message to uiHandler, which repeats the same steps on the looper the handler was
 * bound to. Showing focuses the text field, puts the cursor at the end and, 200 ms later, toggles
 * the soft keyboard; dismissing hides the keyboard before the window goes away. Content text and
 * cancel-button clickability are also changed only through uiHandler messages, so callers on other
 * threads can use them.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneEditDialog extends VDialog {
	private EditText text;
	private TextView cancel;
	private TextView confirm;
	private LinearLayout layoutAgreeNote;
	private ImageView btnDutyConfirm;
	private Context mContext;
	private DisplayMetrics dm;
	private int dlgWidth, dlgHeight;
	private TextView titleTv;
	/**
	 * Agreement state read by the tap handler; it starts false, so confirm is disabled until the
	 * row is tapped.
	 */
	private boolean isCheck = false;

	private boolean isCancel;

	private TextView textNum, hint;

	private String wordHintFormat;

	/**
	 * Maximum number of characters the edit field accepts, enforced by the LengthFilter set in
	 * initListener.
	 */
	public static final int WORD_DESC = 15;

	/**
	 * The width comes from dlgWidth and the height wraps the content; a null title or content
	 * leaves the layout's own text in place.
	 */
	public PhoneEditDialog(Context context, String title, String content, int dlgWidth, int dlgHeight) {
		// The same tag is passed to VDialog.dismissDialog each time this dialog is shown.
		super(context, "waiting_cancel_dlg");
		this.dlgWidth = dlgWidth;
		this.dlgHeight = dlgHeight;
		mContext = context;

		dm = mContext.getResources().getDisplayMetrics();
		View view = View.inflate(context, R.layout.phone_edit_dialog, null);
		setContentView(view, new ViewGroup.LayoutParams(dlgWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		cancel = (TextView) findViewById(R.id.cancel_btn);
		confirm = (TextView) findViewById(R.id.confirm_btn);
		layoutAgreeNote = (LinearLayout) findViewById(R.id.layout_agree_note);
		btnDutyConfirm = (ImageView) findViewById(R.id.iv_duty_confirm);

		text = (EditText) findViewById(R.id.info_text);

		// The title view is looked up with an id from cn.smssdk.gui.R rather than the app's own R.
		titleTv = findViewById(cn.smssdk.gui.R.id.tv_title);

		text.setMovementMethod(ScrollingMovementMethod.getInstance());

		if (title != null)
			titleTv.setText(title);
		if (content != null)
			text.setText(content);
		// Must run after the lookups above, because initListener dereferences cancel,
		// layoutAgreeNote and text.
		initListener();
	}

	@Override
	public void show() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			VDialog.dismissDialog("waiting_cancel_dlg");
			super.show();
			setSelect();
			showInputMethodDelay();
		} else {
			// The message carries no data; the SHOW_DLG case performs the show, cursor placement
			// and delayed keyboard steps.
			Message msg = uiHandler.obtainMessage(SHOW_DLG);
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void show(int delayMillis) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			VDialog.dismissDialog("waiting_cancel_dlg");
			// This path only calls super.show(delayMillis), with no focus or keyboard step, unlike
			// the posted SHOW_TIME_DLG case.
			super.show(delayMillis);
		} else {
			Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
			msg.arg1 = delayMillis;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void dismiss() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The keyboard is hidden first, while the text field still has a window token.
			hideInputMethod();
			super.dismiss();
		} else {
			Message msg = uiHandler.obtainMessage(DISMISS_DLG);
			uiHandler.sendMessage(msg);
		}
	}

	private static final int UPATE_TEXT = 0;
	private static final int UPATE_BUTTON = 1;
	private static final int DISMISS_DLG = 2;
	private static final int SHOW_DLG = 3;
	private static final int SHOW_TIME_DLG = 4;

	/**
	 * Created without a Looper argument, so messages run on the looper of the thread that built
	 * the dialog.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Exceptions thrown in any case are caught and discarded.
			try {
				switch (msg.what) {
					case UPATE_TEXT:
						// msg.obj is the String passed to updateContentText; the cursor then moves
						// to the end of the new text.
						text.setText((String) msg.obj);
						setSelect();
						break;
					case UPATE_BUTTON:
						// msg.obj is the Boolean boxed by setCancelButtonEnable.
						cancel.setClickable((Boolean) msg.obj);
						break;
					case SHOW_DLG:
						VDialog.dismissDialog("waiting_cancel_dlg");
						PhoneEditDialog.super.show();
						setSelect();
						showInputMethodDelay();
						break;
					case SHOW_TIME_DLG:
						VDialog.dismissDialog("waiting_cancel_dlg");
						PhoneEditDialog.super.show(msg.arg1);
						setSelect();
						showInputMethodDelay();
						break;
					case DISMISS_DLG:
						hideInputMethod();
						PhoneEditDialog.super.dismiss();
						break;
				}
			} catch (Exception e) {
			}
		}
	};

	public void updateContentText(String content) {
		Message msg = uiHandler.obtainMessage(UPATE_TEXT, content);
		uiHandler.sendMessage(msg);
	}

	/**
	 * toggleSoftInput flips the keyboard state instead of forcing it open, so the result depends
	 * on whether it is already showing.
	 */
	private void ShowInputMethod() {
		InputMethodManager mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void hideInputMethod() {
		InputMethodManager mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	private void initListener(){
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCancel is set before the onCancel hook runs, and the dialog is dismissed after
				// it.
				isCancel = true;
				onCancel();
				dismiss();
			}
		});

		layoutAgreeNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips isCheck and repaints the checkbox and the confirm button through
				// setCheck.
				if (isCheck) {
					isCheck = !isCheck;
					setCheck(isCheck);
				} else {
					isCheck = !isCheck;
					setCheck(isCheck);
				}
			}
		});
		text.setFilters(new InputFilter[] {new InputFilter.LengthFilter(WORD_DESC)});
		// Applies the initial unchecked state, so confirm starts grey and disabled.
		setCheck(isCheck);
	}

	/**
	 * The parameter shadows the field, so calling this directly changes only the views; the next
	 * tap on the row still toggles from the stored isCheck.
	 */
	public void setCheck(boolean isCheck) {
		if(isCheck) {
			btnDutyConfirm.setImageResource(R.drawable.event_checked);
			confirm.setTextColor(mContext.getResources().getColor(R.color.comm_theme_color));
			confirm.setEnabled(true);
		}else{
			btnDutyConfirm.setImageResource(R.drawable.event_unchecked);
			confirm.setTextColor(mContext.getResources().getColor(R.color.gray_80));
			confirm.setEnabled(false);
		}
	}

	/**
	 * Hook run on a cancel click before dismissal; it is empty here, so subclasses override it.
	 */
	public void onCancel() {
	}
	
	/**
	 * Puts the cursor after the last character, for example at 3 for "abc" and at 0 for empty
	 * text.
	 */
	private void setSelect() {
		text.setFocusable(true);
		text.setFocusableInTouchMode(true);
		text.requestFocus();
	    int pos = 0;
		if (text.getText() != null && text.getText().length() > 0) {
			pos = text.getText().length();
		}
	    try {
			text.setSelection(pos);
		} catch (Exception e) {
			VLog.e("VDialog", e);
		}
	}

	/**
	 * Each call creates a new Timer, and ShowInputMethod runs after 200 ms on that Timer's thread,
	 * not on the UI thread.
	 */
	private void showInputMethodDelay() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ShowInputMethod();
			}
		}, 200);
	}

	/**
	 * The value is trimmed, so "  ab " returns "ab".
	 */
	public String getText() {
		return text.getText().toString().trim();
	}
	public String getTitle() { return titleTv.getText().toString().trim();}

	/**
	 * When StringUtils.isEmpty reports the input as empty, the hint is set to an empty string.
	 */
	public void setHint(String hintString) {
		if(StringUtils.isEmpty(hintString)) {
			text.setHint("");
		}else{
			text.setHint(hintString);
		}
	}

	@Override
	public void setTitle(String title) {titleTv.setText(title); }

	/**
	 * Posted through uiHandler like updateContentText; it changes clickability only, not
	 * appearance.
	 */
	public void setCancelButtonEnable(boolean enable) {
		Message msg = uiHandler.obtainMessage(UPATE_BUTTON, enable);
		uiHandler.sendMessage(msg);
	}

	public void setConfirmBtnText(String text) {confirm.setText(text); }

	public void setCancelBtnText(String text) { cancel.setText(text);
	}

	/**
	 * Confirm is disabled until setCheck(true), so the listener fires only after the agreement row
	 * is ticked; dismissing is left to the listener.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

}
