/*
 * Bottom popup holding a DatePicker limited to today onward and a 24-hour TimePicker. Every way of
 * showing it, including the overridden showAsDropDown and showAtLocation, only posts a message.
 * The handler then checks that the popup is not already showing, dims the activity window when the
 * outside-dismiss flag is set, notifies the display listener and shows the popup at the bottom of
 * the decor view. The popup is its own dismiss listener: on dismissal it reads the pickers,
 * reports the values, restores the window alpha and notifies the display listener.
 */
package com.bririrex.app.ui.widget.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.widget.WeakHandler;

/**
 * 底部弹出的日期、时间选择菜单。
 */
public class DateTimePickerDialog extends PopupWindow implements PopupWindow.OnDismissListener {

	/** 背景透明值变化使能 **/
	private boolean backgroundAlphaEnable = true;

	private Activity activity;

	/** handler的id */
	private final static int ID_HANDLER_SHOW = 6688;

	/** 外部要隐藏弹出窗口，监听者 **/
	private OnDisplayListener listener;

	/** 默认点击popwindow外部是否显示关闭 */
	private boolean isOutsideTouchDismiss = true;

	private DateTimePickerDialog.OnDateTimeChangedListener dateTimeChangedListener;

	/** 统一的handler */
	private WeakHandler<DateTimePickerDialog> uiHandler = new WeakHandler<DateTimePickerDialog>(this) {
		@Override
		public void handleMessage(Message msg) {
			// Any exception thrown while showing is caught and dropped, so show can end without a
			// visible popup.
			try {
				if (msg.what == ID_HANDLER_SHOW) {
					// 窗口没有显示才需要显示
					if (!isShowing()) {
						View parent = activity.getWindow().getDecorView();

						// 是否要在popupWindow以外区域点击就隐掉popupWindow
						if (isOutsideTouchDismiss) {
							// 设置透明效果
							setBackgroundAlpha(0.5f);
						}
						if (listener != null) {
							listener.onShow();
						}
						// Calls the superclass directly because this class's showAtLocation only
						// posts the show message again.
						DateTimePickerDialog.super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
					}
				}
			} catch (Exception e) {}
		}
	};

	private View showView;

	private DatePicker datePicker;

	private TimePicker timePicker;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int min;
    private int sec;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;

		setAnimationStyle(R.style.widget_dialog_bottom_style);
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		showView = activity.getLayoutInflater().inflate(R.layout.date_time_pick_layout, null);
		this.datePicker = (DatePicker) showView.findViewById(R.id.datepicker);
		// The minimum date is the time of construction, so dates earlier than that day cannot be
		// picked.
		this.datePicker.setMinDate(System.currentTimeMillis());
		this.timePicker = (TimePicker) showView.findViewById(R.id.timepicker);
		this.timePicker.setIs24HourView(true);
		setContentView(showView);
		// Uses super because the public setOnDismissListener override here does nothing; callers
		// learn of dismissal through OnDisplayListener instead.
		super.setOnDismissListener(this);

	}

	/**
	 * 设置所在界面窗口的背景透明度
	 * 
	 * @param bgAlpha 透明度
	 */
	private void setBackgroundAlpha(float bgAlpha) {
		if (!backgroundAlphaEnable) {
			return;
		}
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The handler passes 0.5 to dim the activity while the popup shows, and onDismiss passes 1
		// to restore full opacity.
		lp.alpha = bgAlpha; // 0.0-1.0
		activity.getWindow().setAttributes(lp);

	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	public int getMeasuredHeight() {
		try {
			// UNSPECIFIED specs measure the content at its natural size; if measuring throws, the
			// popup's own set height is returned instead.
			showView.measure(View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED));
			return showView.getMeasuredHeight();
		} catch (Exception e) {
			return super.getHeight();
		}
	}

	public int getMeasuredWidth() {
		try {
			showView.measure(View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED));
			return showView.getMeasuredWidth();
		} catch (Exception e) {
			return super.getWidth();
		}
	}

	@Override
	public void onDismiss() {
        // DatePicker months are zero-based, so March is reported as 2.
        year = datePicker.getYear();
        month = datePicker.getMonth();
        day = datePicker.getDayOfMonth();
        hour = timePicker.getCurrentHour();
        min = timePicker.getCurrentMinute();
        sec = timePicker.getCurrentMinute();
        // The listener fires on every dismissal, however it was caused, with whatever values the
        // pickers show at that moment.
        if (dateTimeChangedListener != null) {
            dateTimeChangedListener.onDateTimeChanged(year, month, day, hour, min, sec);
        }
        
		// 如果透明背景，则窗体退出后恢复原来
		if (isOutsideTouchDismiss) {
			setBackgroundAlpha(1f);
		}
		
		if (listener != null) {
			listener.onDismiss();
		}
	}

	public void setBackgroundAlphaEnable(boolean enable) {
		this.backgroundAlphaEnable = enable;
	}

	public void setDateTimeChangedListener(OnDateTimeChangedListener onDateTimeChangedListener) {
		this.dateTimeChangedListener = onDateTimeChangedListener;
	}
	
	@Deprecated
	public void setOnDismissListener(
	        android.widget.PopupWindow.OnDismissListener onDismissListener) {
	}

	public void setOnDisplayListener(OnDisplayListener listener) {
		this.listener = listener;
	}

	public void setOutsideTouchDismiss(boolean outsideTouchDismiss) {
		isOutsideTouchDismiss = outsideTouchDismiss;
		// While the flag is false, the show handler does not dim the window and onDismiss does not
		// restore the alpha.
		if (isOutsideTouchDismiss) {
			setOutsideTouchable(true);
			// A background drawable is set only when none exists, so one the caller set earlier is
			// kept.
			if(getBackground()==null){
				Drawable dw = activity.getResources().getDrawable(R.drawable.comm_empty_inexist);
				setBackgroundDrawable(dw);
			}
	
		} else {
			setBackgroundDrawable(null);
		}
	}

	public void show() {
		uiHandler.sendEmptyMessage(ID_HANDLER_SHOW);
	}

	@Override
	public void showAsDropDown(View anchor) {
		show();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		show();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		show();
	}

	public interface OnDisplayListener {
		void onShow();

		void onDismiss();
	}
	
    public interface OnDateTimeChangedListener  {
    	void onDateTimeChanged(int year, int month, int day, int hour, int min, int sec);
    }
}
