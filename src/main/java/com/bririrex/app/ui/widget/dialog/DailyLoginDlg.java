/*
 * Builds the daily sign-in dialog. The constructor sizes the content to 80% of the shorter screen
 * side and binds the day-count text, the reward text and the close button. updateLoginView fills
 * in the highlighted day count and the reward for a given sign-in count. show only posts a
 * message; the handler then dismisses any dialog registered under WAITING_CANCEL_DLG and shows
 * this one. This dialog is itself created with that same id.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;

/**
 * 每日签到对话框
 */
public class DailyLoginDlg extends VDialog{
	private static final int UPATE_TEXT = 0;
	private static final int UPATE_BUTTON = 1;
	private static final int DISMISS_DLG = 2;
	private static final int SHOW_DLG = 3;
	private static final int SHOW_TIME_DLG = 4;

	private TextView dailyDayNumTv;
	private TextView dialyAddGoldTv;
	private ImageView cancelBtn;
	private static final int WEEK = 7;

	private DisplayMetrics dm;

	private Context context;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * actual show runs on that thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_DLG:
				VDialog.dismissDialog(DlgID.WAITING_CANCEL_DLG);
				// With no break here, SHOW_DLG falls through to default, which only breaks.
				DailyLoginDlg.super.show();
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	public DailyLoginDlg(Context context) {
		super(context, DlgID.WAITING_CANCEL_DLG);
		dm = context.getResources().getDisplayMetrics();
		this.context=context;
		int screenWidthPixels=dm.widthPixels;
		int screenHeightPixels=dm.heightPixels;

		int dlgMinWidth=0;
		// Basing the width on the shorter side gives the same width in both orientations: a
		// 1920x1080 screen gives 864 px whether it is landscape or portrait.
		if(screenWidthPixels>screenHeightPixels){
			dlgMinWidth = (int)(screenHeightPixels*0.8f);
		}
		else{
			dlgMinWidth= (int)(screenWidthPixels*0.8f);
		}
		View view = View.inflate(context, R.layout.dialog_daily_login_layout, null);

		setContentView(view, new ViewGroup.LayoutParams(dlgMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		initView();
		initListener();
	}

	private void initListener(){
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DailyLoginDlg.super.dismiss();
			}
		});
	}
	private void initView() {
		dialyAddGoldTv = findViewById(R.id.dialy_add_gold);
		dailyDayNumTv = findViewById(R.id.daily_day_num);
		cancelBtn = findViewById(R.id.cancel_dlg);
	}

	/**
	 * 设置天数
	 * @param signTimes 当前签到天数
	 */
	private void updateLoginDay(int signTimes){
		// The colour span starts at index 4 of the formatted text and covers one character per
		// digit: 7 gives [4,5), 42 gives [4,6) and 365 gives [4,7). Counts of 1000 or more get no
		// span.
		String numTxt=String.format(context.getString(R.string.daily_day_text),signTimes);
		SpannableString notePrice=new SpannableString(numTxt);
		if(signTimes<10){
			notePrice.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_layout_bg_theme)), 4,
					5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(signTimes<100){
			notePrice.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_layout_bg_theme)), 4,
					6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else if(signTimes<1000){
			notePrice.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comm_layout_bg_theme)), 4,
					7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// append, not setText, so each call adds to whatever text the view already holds.
		dailyDayNumTv.append(notePrice);
	}

	/**
	 * 设置金币个数
	 * @param signTimes 当前签到天数
	 */
	public void setGoldNum(int signTimes){
		if(signTimes<0){
			return;
		}
		String addGoldText=context.getString(R.string.daily_add_gold_text);
		if(signTimes==0){
			dialyAddGoldTv.setText(String.format(addGoldText,1));
		}else{
			// On every seventh day the format argument is WEEK-1 = 6; on all other days and on
			// zero it is 1. For example, 14 gives 6 and 15 gives 1.
			if(signTimes%WEEK==0){
				dialyAddGoldTv.setText(String.format(addGoldText,WEEK-1));
			}else{
				dialyAddGoldTv.setText(String.format(addGoldText,1));
			}
		}
	}

	public void show() {
		Message msg = uiHandler.obtainMessage(SHOW_DLG);
		uiHandler.sendMessage(msg);
	}

	public void updateLoginView(int signTimes){
		// Zero or negative counts leave both views untouched, so the zero case in setGoldNum is
		// reached only when it is called directly.
		if(signTimes<=0){
			return;
		}
		updateLoginDay(signTimes);
		setGoldNum(signTimes);
	}

}
