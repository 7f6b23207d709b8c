/*
 * Shows a message dialog with cancel and confirm buttons. Its four constructors differ in layout
 * and sizing: a caller-given size, a screen-based size for plain or styled text, or a two-part
 * text layout. Every constructor ends in initListen, which wires only the cancel button, so the
 * confirm button's behaviour comes from setConfirmListener. A cancel click sets isCancel, runs the
 * onCancel hook, notifies cancleCallBack and then callback, and finally dismisses. show and
 * dismiss hand their work to uiHandler when called off the main looper, while the content and
 * cancel-button updates always post to it.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.common.VCallBack;

public class InfoSimpleDlg extends VDialog {
	private int dlgWidth;
	private int dlgHeight;
	private View viewDialog;
	private DisplayMetrics dm;
	private boolean isCancel;
	private TextView title;
	private TextView cancel;
	private TextView confirm;
	private TextView text;
	private TextView hint;
	private TextView firstTextTv;
	private TextView secondTextTv;
	private Button btnOpenWechat;

	// 更新界面
	private static final int UPATE_TEXT = 0;
	private static final int UPATE_BUTTON = 1;
	private static final int DISMISS_DLG = 2;
	private static final int SHOW_DLG = 3;
	private static final int SHOW_TIME_DLG = 4;

	/**
	 * Called with null both on a cancel click and on an allowed back press.
	 */
	private VCallBack cancleCallBack;
	/**
	 * Notified only by the cancel button, never by a back press.
	 */
	private Callback callback;

	/**
	 * Uses the car layout when GlobalConfig.isCarVersion() is true and applies the caller's width
	 * and height as given. Views come from the dialog's findViewById, so setContentView must run
	 * before these lookups.
	 */
	public InfoSimpleDlg(Context context, String info, int dlgWidth, int dlgHeight) {
		super(context, "waiting_cancel_dlg");
		this.dlgWidth = dlgWidth;
		this.dlgHeight = dlgHeight;
		dm = context.getResources().getDisplayMetrics();
		View inflate = View.inflate(context, GlobalConfig.isCarVersion()?R.layout.info_dialog_two_btn_car:R.layout.info_dialog_two_btn, null);
		viewDialog = inflate;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dlgWidth, dlgHeight);
		setContentView(inflate, layoutParams);
		title = findViewById(cn.smssdk.R.id.title);
		cancel = findViewById(R.id.cancel_btn);
		confirm = findViewById(R.id.confirm_btn);
		text = findViewById(R.id.info_text);
		hint = findViewById(R.id.hint_text);
		text.setText(info);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		initListen();
	}

	/**
	 * Width is 80% of the screen's shorter side and base height is 30% of its longer side,
	 * whatever the orientation. buttonMode then adds room for the buttons.
	 */
	public InfoSimpleDlg(Context context, String info,int buttonMode) {
		super(context, "waiting_cancel_dlg");
		dm = context.getResources().getDisplayMetrics();
		viewDialog = View.inflate(context, R.layout.info_dialog_two_btn, null);

		int tempDlgWidth = (int) (dm.widthPixels * 0.8);
		int tempDlgMinHeight = (int) (dm.heightPixels * 0.3);
		if (dm.widthPixels > dm.heightPixels) {
			tempDlgWidth = (int) (dm.heightPixels * 0.8);
			tempDlgMinHeight = (int) (dm.widthPixels * 0.3);
		}

		title = viewDialog.findViewById(cn.smssdk.R.id.title);
		cancel = viewDialog.findViewById(R.id.cancel_btn);
		confirm = viewDialog.findViewById(R.id.confirm_btn);
		text = viewDialog.findViewById(R.id.info_text);
		hint = viewDialog.findViewById(R.id.hint_text);

		text.setText(info);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Measures the confirm button unconstrained to get its natural height, before any layout
		// has happened.
		confirm.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int lineH = confirm.getMeasuredHeight();
		// With a 702 base and a 120-pixel button, modes 1 and 2 give 702 + 180 = 882, mode 3 gives
		// 1062, and any other mode stays at 702.
		int tempDlgHeight = tempDlgMinHeight;
		// 按 buttonMode 为按钮行追加高度
		switch (buttonMode){
			case 1:
			case 2:
				tempDlgHeight = (int)(tempDlgMinHeight + lineH*1.5);
				break;
			case 3:
				tempDlgHeight = tempDlgMinHeight + lineH*3;
				break;
		}

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tempDlgWidth, tempDlgHeight);
		setContentView(viewDialog, layoutParams);

		initListen();
	}
	
	/**
	 * Same sizing as the String version, but for styled text built in a SpannableStringBuilder.
	 */
	public InfoSimpleDlg(Context context, SpannableStringBuilder info,int buttonMode) {
		super(context, "waiting_cancel_dlg");
		dm = context.getResources().getDisplayMetrics();
		viewDialog = View.inflate(context, R.layout.info_dialog_two_btn, null);

		int tempDlgWidth = (int) (dm.widthPixels * 0.8);
		int tempDlgMinHeight = (int) (dm.heightPixels * 0.3);
		if (dm.widthPixels > dm.heightPixels) {
		    tempDlgWidth = (int) (dm.heightPixels * 0.8);
		    tempDlgMinHeight = (int) (dm.widthPixels * 0.3);
		}

		title = viewDialog.findViewById(cn.smssdk.R.id.title);
		cancel = viewDialog.findViewById(R.id.cancel_btn);
		confirm = viewDialog.findViewById(R.id.confirm_btn);
		text = viewDialog.findViewById(R.id.info_text);
		hint = viewDialog.findViewById(R.id.hint_text);

		text.setText(info);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());

		confirm.measure(View.MeasureSpec.makeMeasureSpec(0,
		                View.MeasureSpec.UNSPECIFIED),
		        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int lineH = confirm.getMeasuredHeight();
		int tempDlgHeight = tempDlgMinHeight;
		// 按 buttonMode 为按钮行追加高度
		switch (buttonMode){
		    case 1:
		    case 2:
		        tempDlgHeight = (int)(tempDlgMinHeight + lineH*1.5);
		        break;
		    case 3:
		        tempDlgHeight = tempDlgMinHeight + lineH*3;
		        break;
		}

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tempDlgWidth, tempDlgHeight);
		setContentView(viewDialog, layoutParams);

		initListen();
	}

	/**
	 * Uses the two-text layout with a wider dialog. title, text and hint stay null here, so
	 * methods that use them are meant only for the other constructors.
	 */
	public InfoSimpleDlg(Context context, String firstText, String secondText,int buttonMode) {
		super(context, "waiting_cancel_dlg");
		dm = context.getResources().getDisplayMetrics();
		viewDialog = View.inflate(context, R.layout.info_dialog_two_style_tip_two_btn, null);

		// 90% of the shorter side; a 1080-pixel side gives 972.
		int tempDlgWidth = (int) (dm.widthPixels * 0.9);
		int tempDlgMinHeight = (int) (dm.heightPixels * 0.3);
		if (dm.widthPixels > dm.heightPixels) {
			tempDlgWidth = (int) (dm.heightPixels * 0.9);
			tempDlgMinHeight = (int) (dm.widthPixels * 0.3);
		}

		firstTextTv = viewDialog.findViewById(R.id.first_content);
		secondTextTv = viewDialog.findViewById(R.id.second_content);
		cancel = viewDialog.findViewById(R.id.cancel_btn);
		confirm = viewDialog.findViewById(R.id.confirm_btn);

		firstTextTv.setText(firstText);
		secondTextTv.setText(secondText);

		// Mode 0 hides the cancel button and the view with id line, leaving confirm alone. This
		// mode also gets no extra height in the switch below.
		if (buttonMode == 0) {
			cancel.setVisibility(View.GONE);
			viewDialog.findViewById(R.id.line).setVisibility(View.GONE);
		}

		confirm.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int lineH = confirm.getMeasuredHeight();
		int tempDlgHeight = tempDlgMinHeight;
		// 按 buttonMode 为按钮行追加高度
		switch (buttonMode){
			case 1:
			case 2:
				tempDlgHeight = (int)(tempDlgMinHeight + lineH*1.5);
				break;
			case 3:
				tempDlgHeight = tempDlgMinHeight + lineH*3;
				break;
		}

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tempDlgWidth, tempDlgHeight);
		setContentView(viewDialog, layoutParams);

		initListen();
	}

	/**
	 * Only cancel gets a listener here. isCancel is true and onCancel has run before either
	 * callback fires, and dismiss comes last.
	 */
	private void initListen() {
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCancel = true;
				onCancel();
				if(cancleCallBack != null) {
					cancleCallBack.callBack(null);
				}
				if(callback != null) {
					callback.onCancel();
				}
				dismiss();	
			}
		});
	}

	@Override
	public void dismiss() {
		// Dismisses directly on the main thread. Elsewhere it posts DISMISS_DLG so that uiHandler
		// performs the dismissal.
		if (Looper.myLooper() == Looper.getMainLooper()){
			super.dismiss();
		}else{
			Message msg = uiHandler.obtainMessage(DISMISS_DLG);
			uiHandler.sendMessage(msg);
		}
	}

	public TextView getMsgTextView()
	{
		return text!=null ? text : null;
	}

	public boolean isCancel(){

		return isCancel;
	}

	public void onCancel(){};

	@Override
	public void onBackPressed() {
		if(isBackCancel) {
			if(cancleCallBack != null) {
				cancleCallBack.callBack(null);
			}
			dismiss();
		}
	}

	public void setCallback(Callback callback) {
        this.callback = callback;
    }

	public void setCancelBtnText(String text){
		cancel.setText(text);
	}

	public void setCancelBtnTextColor(int color){
		cancel.setTextColor(color);
	}

	public void setCancelButtonEnable(boolean enable){
		// Posted through uiHandler, which applies the flag as the button's clickable state.
		Message msg = uiHandler.obtainMessage(UPATE_BUTTON,enable);
		uiHandler.sendMessage(msg);
	}

	public void setCancelVisible(boolean visible){
		// GONE, not INVISIBLE, so a hidden button takes no space.
		cancel.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	public void setCancleCallBack(VCallBack cancleCallBack) {
		this.cancleCallBack = cancleCallBack;
	}

	public void setConfirmBtnText(String text){
		confirm.setText(text);
	}

	public void setConfirmBtnTextColor(int color){
		confirm.setTextColor(color);
	}

	/**
	 * This class sets no confirm listener of its own, so this is the only source of confirm click
	 * handling.
	 */
	public void setConfirmListener(View.OnClickListener lis){
		confirm.setOnClickListener(lis);
	}

	public void setContentTextCenter(boolean centerText){
		// Acts only when centerText is true and text exists; passing false does not restore the
		// earlier gravity.
		if(centerText && text!=null){
			text.setGravity(Gravity.CENTER);
		}
	}

	public void setHintText(String text){
		hint.setVisibility(View.VISIBLE);
		hint.setText(text);
	}

	public void setOpenConfirmListener(View.OnClickListener lis){
		btnOpenWechat.setOnClickListener(lis);
	}

	public void setTileText(String text){
		// Also makes the title visible, and needs a constructor that looked up title.
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	@Override
	public void show() {
		// Calls dismissDialog with the constructor's tag before showing. Off the main thread both
		// steps run later on uiHandler.
		if (Looper.myLooper() == Looper.getMainLooper()){
			dismissDialog("waiting_cancel_dlg");
			super.show();
		}else{
			Message msg = uiHandler.obtainMessage(SHOW_DLG);
			uiHandler.sendMessage(msg);
		}
	}
	public void updateContentText(String info){
		// Always posted, even from the main thread, so the text updates on a later loop pass.
		Message msg = uiHandler.obtainMessage(UPATE_TEXT,info);
		uiHandler.sendMessage(msg);
	}
	/**
	 * Sets viewDialog again as the content view with the given size.
	 */
	public void updateDialogSize(int w, int h){
		// Every constructor stores viewDialog, so this works whichever one built the dialog.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
		setContentView(viewDialog, layoutParams);
	}
	@Override
	public void show(int time) {
		// Like show(), but the time travels in arg1 when it has to post.
		if (Looper.myLooper() == Looper.getMainLooper()){
			dismissDialog("waiting_cancel_dlg");
			super.show(time);
		}else{
			Message msg = uiHandler.obtainMessage(SHOW_TIME_DLG);
			msg.arg1 = time;
			uiHandler.sendMessage(msg);
		}
	}
	/**
	 * Bound to the looper of the thread that constructs the dialog, because it uses the
	 * no-argument Handler constructor. Cases call InfoSimpleDlg.super to bypass the thread checks
	 * in the overrides, and any exception from a case is caught and dropped.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case UPATE_TEXT:
						text.setText((String) msg.obj);
						break;
					case UPATE_BUTTON:
						cancel.setClickable((Boolean) msg.obj);
						break;
					case DISMISS_DLG:
						InfoSimpleDlg.super.dismiss();
						break;
					case SHOW_DLG:
						dismissDialog("waiting_cancel_dlg");
						InfoSimpleDlg.super.show();
						break;
					case SHOW_TIME_DLG:
						dismissDialog("waiting_cancel_dlg");
						InfoSimpleDlg.super.show(msg.arg1);
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		};
	};

	/**
	 * Single-method listener registered by setCallback; it fires only from the cancel button.
	 */
	public interface Callback {
		void onCancel();
	}
}
