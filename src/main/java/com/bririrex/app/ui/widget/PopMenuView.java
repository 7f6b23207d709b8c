/*
 * Builds a horizontal row of tappable menu items, each an icon above a label, and shows it as a
 * popup next to a target view. It uses the positioning and window handling inherited from
 * PopupView. showMenuPop stores the label ids, icon ids and click listener in fields, then
 * getImgView reads those fields to build the row. Taps on any item are routed through the one
 * shared click listener to the caller's listener, with the item index as the position.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 描述：弹出菜单界面（带图标）
 */

public class PopMenuView extends PopupView {

	/**
	 * Parallel arrays of drawable and string resource ids. imgIds sets the item count, so menuIds
	 * must be at least as long.
	 */
	private int[] imgIds;
	private int[] menuIds;
	private AdapterView.OnItemClickListener itemListener;
	
	/**
	 * The tag holds the item index, so position is 0..n-1. No id is ever assigned to the items, so
	 * the id argument is View.NO_ID. itemListener must be non-null by the time an item is tapped.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			itemListener.onItemClick(null, view, (Integer) view.getTag(), view.getId());
		}
	};	
	
	 /**
     * 获取菜单包含图标
     */
    private View getImgView(Context context){
				
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_12);
		//最外层view	
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setBackgroundResource(R.drawable.pop_menu);
		
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity = Gravity.CENTER;
        itemLayoutParams.weight = 1.0f;
		
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img), 
				context.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img));
		imgLayoutParams.gravity = Gravity.CENTER;
		
        // A 1 px wide, 20 dp tall vertical divider, with 5 px margins on every side.
        LinearLayout.LayoutParams divideImgLayout = new LinearLayout.LayoutParams(1, DisplayUtils.dip2px(context, 20));
        divideImgLayout.gravity = Gravity.CENTER_VERTICAL;
        divideImgLayout.setMargins(5, 5, 5, 5);
        
        LinearLayout.LayoutParams txtlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtlayoutParams.gravity = Gravity.CENTER;
                
        //盛放图标和文字
        LinearLayout mViewItem = null;
        ImageView mImageView = null;
        TextView mTextView = null;
        
        //添加图标和文字
        int itemWidth = DisplayUtils.dip2px(context, 10);
        	
        for (int i = 0; i < imgIds.length; i++){
        	mViewItem = new LinearLayout(context);
        	mViewItem.setBackgroundResource(R.drawable.setting_sel_item_bg_null);
        	
        	mViewItem.setOrientation(LinearLayout.VERTICAL); 
        	// The side padding is 10 dp and the top and bottom padding is a quarter of that, so 20
        	// px gives 5 px above and below.
        	mViewItem.setPadding(itemWidth, itemWidth/4, itemWidth, itemWidth/4);
        	mViewItem.setLayoutParams(itemLayoutParams);	
        	
        	//添加图标
        	mImageView = new ImageView(context);
        	mImageView.setImageResource(imgIds[i]);          	
        	mViewItem.addView(mImageView, imgLayoutParams);
        	
        	//添加说明文字
            mTextView = new TextView(context);
            mTextView.setText(menuIds[i]);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextView.setTextColor(context.getResources().getColor(R.color.comm_text_color_black));
            mViewItem.addView(mTextView, txtlayoutParams);    
                	
        	rootLayout.addView(mViewItem);
        	// n items get n-1 dividers. For 3 items the children are item, divider, item, divider,
        	// item.
        	if (i != imgIds.length - 1) {//每个条目之间加入分割线
            	ImageView weightDivideImg = new ImageView(context);
            	weightDivideImg.setBackgroundColor(context.getResources().getColor(R.color.comm_view_divider_color));
            	rootLayout.addView(weightDivideImg, divideImgLayout);
			}
        	// The tag is the item index, not the child index, so dividers never shift the
        	// positions reported to the listener.
        	mViewItem.setTag(i);
        	mViewItem.setOnClickListener(onClickListener);
        }
        
        return rootLayout;
    }
    
    /**
     * The fields must be set before getImgView runs, because it reads them. The view is shown
     * through PopupView's four-argument showActionWindow, so position should be POS_LEFT,
     * POS_RIGHT, POS_TOP or POS_TOP_LEFT; any other value places the popup at screen origin (0,0).
     */
    public void showMenuPop(Context context,  View v, int[] ids, int[] imgs, AdapterView.OnItemClickListener listener, int position) {
		menuIds = ids;
		imgIds = imgs;
		itemListener = listener;
		showActionWindow(context, v, getImgView(context), position);
	}
}
