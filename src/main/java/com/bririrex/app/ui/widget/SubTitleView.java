package com.bririrex.app.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;

/**
 * 头部标题及子标题显示
 */
public class SubTitleView extends LinearLayout {
	/**
	 * Both views are looked up in onFinishInflate, so they are null until the layout has been
	 * inflated.
	 */
	TextView titleView;
	TextView subTitleView;

	public SubTitleView(Context context) {
		super(context);
	}
	public SubTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SubTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titleView = (TextView)findViewById(R.id.header_view_title);
		subTitleView = (TextView)findViewById(R.id.header_view_sub_title);
	}

	public void bindTo(String title) {
		// An empty subtitle hides the subtitle view.
		bindTo(title, "");
	}
	public void bindTo(String title, String subTitle) {
		hideOrSetText(titleView, title);
		hideOrSetText(subTitleView, subTitle);
	}
	
	private void hideOrSetText(TextView textView, String text) {
		// A null or empty text sets the view to GONE. Non-empty text never makes it visible again,
		// so a hidden view stays hidden.
		if (text == null || text.equals("")) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}
}
