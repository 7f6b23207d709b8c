/*
 * Shows popups positioned relative to a target view, either from a vertical list of text buttons
 * or from a view supplied by the caller. Most showActionWindow variants measure the content with
 * unbounded specs, read the target's on-screen location, compute an x/y from a position constant,
 * and call showAtLocation with NO_GRAVITY so those numbers are absolute screen coordinates. The
 * last popup shown is kept in one field and used by dismiss. The variants that take a location or
 * Point skip the target-based arithmetic and place the popup at the given coordinates. Subclasses
 * such as PopMenuView build their own content and reuse this placement.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fennera.geometry.R;

public class PopupView {
	
	/**
	 * 显示在目标view的左侧 
	 */
	public static final int POS_LEFT = 0;
	
	/**
	 * 显示在目标view的右侧
	 */
	public static final int POS_RIGHT = 1;
	
	/**
	 * 显示在目标view的上方
	 */
	public static final int POS_TOP = 2;
	
	/**
	 *  显示在目标view的下方
	 */
	public static final int POS_BOTTOM = 3;
	
	/**
	 * Used only by showActionMiddleWindow: the popup's right edge sits near the target's
	 * horizontal centre, below the target.
	 */
	public static final int POS_BOTTOM_LEFT = 4;
	
	/**
	 * Used by the four-argument showActionWindow. This position also leaves the popup
	 * non-focusable and without the transparent background.
	 */
	public static final int POS_TOP_LEFT = 5;

	/**
	 * 弹出菜单popwindow类
	 */
	private PopupWindow popupWindow = null;

	/**
	 * PopupWindow菜单项点击事件回调接口
	 */
	private AdapterView.OnItemClickListener itemClickListener = null;
	
	/**
	 * A full-width separator placed between buttons in getView.
	 */
	private ImageView getImageView(Context context){  
		ImageView line = new ImageView(context); 
		line.setBackgroundResource(R.drawable.comm_popup_side);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));  
		return line;  
    } 
	
	/**
	 * Buttons are stacked vertically with a separator line between each pair. Each button's tag is
	 * its index, and createButton attaches the click listener.
	 */
	private View getView(Context context, String[] stringArray){
		LinearLayout view = new LinearLayout(context);
		view.setBackgroundResource(R.drawable.comm_dark_black_bg);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundResource(R.drawable.comm_transparent_bg_normal);
		// For the items ["A","B","C"], the children come out as A, line, B, line, C; an empty
		// array yields an empty layout.
		for (int i = 0; i < stringArray.length; i++) {
			if (i != stringArray.length - 1){
				Button button = createButton(context, stringArray[i], i); 
				ImageView line = getImageView(context);  
				view.addView(button);
				view.addView(line);
			}else{
				Button button = createButton(context, stringArray[i], i);
				view.addView(button);
			}
		}
		
		return view;
	}
	
	/**
	 * Padding is in raw pixels and the background is transparent, so only the text and the
	 * parent's background show.
	 */
	protected Button createButton(Context context, String text, int tag){
		Button button = new Button(context);
		button.setText(text);
		button.setTextColor(context.getResources().getColor(R.color.widget_popupview_btn_textcolor));
		button.setTag(tag);
		button.setPadding(20, 15, 20, 15);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at tap time, so setOnItemClickListener may be called
				// after the buttons are built. Both position and id are the button index.
				if (itemClickListener != null) {
					int position = (Integer) v.getTag();
					itemClickListener.onItemClick(null, v, position, position);
				}
			}
		});
		return button;
	}
	
	
	//设置窗口背景透明度
	public void backgroundAlpha(Context context, float bgAlpha) {  
	    // context must be an Activity, or the cast throws. The alpha affects the entire activity
	    // window.
	    WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();  
	    lp.alpha = bgAlpha; 
	    ((Activity) context).getWindow().setAttributes(lp);  
	}
	
	/**
	 * Clears the field after dismissing so a second call does nothing.
	 */
	public void dismiss(){
		if (popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		itemClickListener = listener;
	}
	
	/**
	 * Builds the text-button list and places it with the four-argument variant, so pos follows
	 * that method's rules.
	 */
	public void showActionWindow(Context context, View target, String[] strName, int pos){
		showActionWindow(context,target, getView(context, strName), pos);
	}
	
	/**
	 * 视频清晰度切换的弹出框
	 * @param context
	 * @param target
	 * @param inflate
	 * @return
	 */
	
	public PopupWindow showActionWindowForVideoQualitSwitch(Context context,View target, View inflate)
	{
		// Measuring with UNSPECIFIED gives the content's natural size, which sets the popup width
		// and feeds the position maths below.
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		popupWindow = new PopupWindow(inflate, inflate.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
		int x,y;
		 // The popup starts left of the target by three fifths of its own width plus a margin. For
		 // a target at x=300, a 100 px wide popup and a 10 px margin, x = 300 - 60 - 10 = 230.
		 x = location[0] - inflate.getMeasuredWidth() * 3 / 5 - context.getResources().getDimensionPixelSize(R.dimen.popupview_video_qualit_switch_margin_right);
	     // The popup's bottom edge sits a margin above the target's vertical centre. For a target
	     // at y=500 that is 40 tall, a popup 80 tall and a 10 px margin, y = 500 + 20 - 80 - 10 =
	     // 430.
	     y = location[1] + target.getMeasuredHeight() / 2 - inflate.getMeasuredHeight() - context.getResources().getDimensionPixelSize(R.dimen.popupview_video_qualit_switch_margin);
		popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}
	
	/**
	 * Like showActionWindow, but supports only POS_BOTTOM, POS_BOTTOM_LEFT and POS_LEFT, each
	 * offset by dimension resources. Any other pos shows the popup at screen origin.
	 */
	public PopupWindow showActionMiddleWindow(Context context,View target, View inflate, int pos)
	{
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		popupWindow = new PopupWindow(inflate, inflate.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
		
		int x, y;
		switch (pos) {
		// Centres the popup under the target. For a target at x=100 that is 80 wide and a popup
		// 120 wide, x = 100 + 40 - 60 = 80, and y is the target's bottom plus the distance
		// dimension.
		case POS_BOTTOM:
			//组件居中
			x = location[0] + target.getWidth() /2-inflate.getMeasuredWidth() / 2;
			y = location[1] + target.getHeight() + context.getResources().getDimensionPixelSize(R.dimen.track_detail_tip_pop_show_distance);
			break;
			
		// The popup's right edge lands at the target's centre plus the tip2 distance, so the popup
		// extends to the left, below the target.
		case POS_BOTTOM_LEFT:
			int distance = context.getResources().getDimensionPixelSize(R.dimen.track_detail_tip_pop_show_distance);
			x = location[0] + target.getWidth() /2 + context.getResources().getDimensionPixelSize(R.dimen.track_detail_tip2_pop_show_distance) - inflate.getMeasuredWidth();
			y = location[1] + target.getHeight() + distance;
			break;
			
		// The right edge overlaps the target's left side by the dimension amount, and the popup is
		// centred vertically on the target.
		case POS_LEFT:
			x = location[0] - inflate.getMeasuredWidth() + context.getResources().getDimensionPixelSize(R.dimen.sport_player_more_tip_distance);
			y = location[1] + target.getHeight() / 2 - inflate.getMeasuredHeight() / 2;	
			break;
			
		default:
			x = 0;
			y = 0;
			break;
		}
		
		popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}
	
	/**
	 * 在目标view左侧显示气泡
	 * @param context 上下文环境
	 * @param target 触发气泡显示的View
	 * @param inflate 气泡自定义view
	 * @param pos 气泡显示的位置
	 * @param offsetx 水平方向的额外偏移
	 * @return 
	 */
	public PopupWindow showActionWindow(Context context,View target, View inflate, int pos, int offsetx)
	{
		// Only POS_LEFT is positioned; any other pos puts the popup at (0,0).
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		popupWindow = new PopupWindow(inflate, inflate.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
		
		int x, y;
		switch (pos) {
		case POS_LEFT:
			// The right edge stays 5 px left of the target plus offsetx more, and the popup's
			// bottom edge lines up with the target's vertical centre.
			x = location[0] - inflate.getMeasuredWidth() - 5 - offsetx;
			y = location[1] + target.getMeasuredHeight()/2 - inflate.getMeasuredHeight();
			break;
		default:
			x = 0;
			y = 0;
			break;
		}
		
		popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}
	
	/**
	 * 在目标view旁显示提示框
	 * @param context 上下文环境
	 * @param target 触发气泡显示的View
	 * @param inflate 气泡自定义view
	 * @param pos 气泡显示的位置
	 * @return 
	 */
	public PopupWindow showActionWindow(Context context,View target, View inflate, int pos)
	{
		// Used by PopMenuView and the text-button list. The valid positions are POS_LEFT,
		// POS_RIGHT, POS_TOP and POS_TOP_LEFT; POS_BOTTOM and any other value fall to (0,0).
		int[] location = new int[2];
		target.getLocationOnScreen(location);
		inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		popupWindow = new PopupWindow(inflate, inflate.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // POS_TOP_LEFT is the only position that leaves the popup non-focusable and keeps the
        // default background.
        if(pos != POS_TOP_LEFT){
        	popupWindow.setFocusable(true);
        	popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
        }
        
		
		int x, y;
		switch (pos) {
		case POS_LEFT:
			x = location[0] - inflate.getMeasuredWidth() - 5;
			y = location[1];
			break;
		case POS_RIGHT:
			x = location[0] + target.getWidth()+5;
			y = location[1];
			break;
		// Centres the popup above the target with a 3 px gap. For a target at (100,500) that is 80
		// wide and a popup of 200x60, x = 100 - 60 = 40 and y = 500 - 60 - 3 = 437.
		case POS_TOP:
			x = location[0] - (inflate.getMeasuredWidth() - target.getWidth())/2;
			y = location[1] - inflate.getMeasuredHeight() - 3;
			break;
		// The right edge overlaps the target's left by 60 px, and the popup rises by 1.25 times
		// its height. A 40 px tall popup over a target at y=500 gets y = 450.
		case POS_TOP_LEFT:
			x = location[0] - inflate.getMeasuredWidth() + 60;
			y = location[1] - inflate.getMeasuredHeight()*5/4;
			break;
			
		default:
			x = 0;
			y = 0;
			break;
		}
		
		popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, x, y);
		return popupWindow;
	}

	/**
	 * Places the popup at the given screen coordinates without measuring. When isBlack is true,
	 * the activity is dimmed to half alpha, and the dismiss listener restores full alpha under the
	 * same flag.
	 */
	public PopupWindow showActionWindow(final Context context,View target, View inflate, int[] location, final boolean isBlack)
	{
		popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        if (isBlack){
        	backgroundAlpha(context, 0.5f);
        }  
        // This clears the shared field when the popup closes, so a later dismiss call does
        // nothing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (isBlack) {
					backgroundAlpha(context, 1.0f);
				}				
				popupWindow = null;
			}
		});
        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, location[0], location[1]);
		
		return popupWindow;
	}
	
	/**
	 * Unlike the other variants, this popup is not made focusable and gets no background drawable;
	 * it shows at the given coordinates.
	 */
	public PopupWindow showActionWindow(Context context,View target, View inflate, int[] location)
	{
		popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, location[0], location[1]);
		return popupWindow;
	}
	
	/**
	 * The window size comes from params, and bg falls back to the shared transparent drawable when
	 * it is null. params and point must be non-null.
	 */
	public PopupWindow showActionWindow(Context context,View target, View inflate, Point point, ViewGroup.LayoutParams params, Drawable bg)
	{
		inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		popupWindow = new PopupWindow(inflate, params.width, params.height);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        if(bg != null){
        	popupWindow.setBackgroundDrawable(bg);
        }else{
        	popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.comm_transparent_bg_normal));
        }
        
		popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, point.x, point.y);
		return popupWindow;
	}
}
