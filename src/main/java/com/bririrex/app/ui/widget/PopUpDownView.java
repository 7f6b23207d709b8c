/*
 * Shows a full-width popup panel anchored to the bottom of the screen, with a grid of
 * icon-and-label items and a cancel button. showPopWindow stores the ids and listener in fields,
 * inflates the grid layout, then creates the PopupWindow and keeps it in the window field. Grid
 * cells are filled by an inner adapter that reads the same id arrays. When the caller asks for it,
 * the activity window is dimmed while the popup is open and restored on dismiss. Taps go straight
 * from the grid to the caller's listener.
 */
package com.bririrex.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 描述：弹出菜单界面
 */

public class PopUpDownView {
	private final static String TAG = "PopUpDownView";
	/**
	 * Shared by getView, getXmlView and MyAdapter. They are read when views are built, so they
	 * must be set before any of those run.
	 */
	private int[] imgIds;
	private int[] menuIds;
	/**
	 * The popup currently showing. It is assigned in the private showPopWindow and cleared in its
	 * dismiss listener, so it is null whenever nothing is shown.
	 */
	private PopupWindow window;
	private AdapterView.OnItemClickListener itemListener;
	
	/**
	 * Forwards a tap on an item built by getView, using the tag index as the position.
	 * itemListener must be non-null by then.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			itemListener.onItemClick(null, view, (Integer) view.getTag(), view.getId());
		}
	};	
		//使用代码构建的布局，显示菜单内容
    private View getView(Context context){
				
		int textSize = context.getResources().getDimensionPixelSize(R.dimen.font_size_12);
		//最外层view	
		LinearLayout rootLayout = new LinearLayout(context);
		// The root fills the parent's width, unlike the wrap-content row in PopMenuView.
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setBackgroundResource(R.drawable.pop_menu);
		
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity = Gravity.CENTER;
        itemLayoutParams.weight = 1.0f;
		
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				context.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img), 
				context.getResources().getDimensionPixelOffset(R.dimen.pop_menu_img));
		imgLayoutParams.gravity = Gravity.CENTER;
		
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
        	
        // The item count comes from imgIds, so menuIds needs at least as many entries. An empty
        // imgIds gives an empty row.
        for (int i = 0; i < imgIds.length; i++){
        	mViewItem = new LinearLayout(context);
        	mViewItem.setBackgroundResource(R.drawable.setting_sel_item_bg_null);
        	
        	mViewItem.setOrientation(LinearLayout.VERTICAL); 
        	mViewItem.setPadding(itemWidth, itemWidth/4, itemWidth, itemWidth/4);
        	mViewItem.setLayoutParams(itemLayoutParams);	
        	
        	//添加图标
        	mImageView = new ImageView(context);
        	mImageView.setImageResource(imgIds[i]);          	
        	mViewItem.addView(mImageView, imgLayoutParams);
        	
        	//添加说明文字
            mTextView = new TextView(context);
            mTextView.setText(menuIds[i]);
            // textSize is already in pixels, so it is set with the PX unit to avoid scaling it a
            // second time.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mTextView.setTextColor(context.getResources().getColor(R.color.comm_text_color_black));
            mViewItem.addView(mTextView, txtlayoutParams);    
                	
        	rootLayout.addView(mViewItem);
        	// A divider goes between items only, not after the last one.
        	if (i != imgIds.length - 1) {//每个条目之间加入分割线
            	ImageView weightDivideImg = new ImageView(context);
            	weightDivideImg.setBackgroundColor(context.getResources().getColor(R.color.comm_view_divider_color));
            	rootLayout.addView(weightDivideImg, divideImgLayout);
			}
        	// The index tag is what onClickListener reads back as the position.
        	mViewItem.setTag(i);
        	mViewItem.setOnClickListener(onClickListener);
        }
        
        return rootLayout;
    }
    
    //使用xml文件，显示需要的布局
    private View getXmlView(Context context) {
        // The cancel button's handler reads window at tap time. The popup has been created by
        // then, even though this view is built before the PopupWindow exists.
        View popmenuLayoutView = View.inflate(context,
                R.layout.gridview_share_layout, null);
        GridView gv_popmenu = (GridView) popmenuLayoutView
                .findViewById(R.id.share_gridView);
        Button btnCamcelShare = (Button) popmenuLayoutView
                .findViewById(R.id.btn_cancel);
        btnCamcelShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Dismissing triggers the OnDismissListener set in showPopWindow, which restores
                // the dim and clears window.
                window.dismiss();
            }
        });

        gv_popmenu.setAdapter(new MyAdapter(context));
        // Grid taps go straight to the caller. The position is the cell index and the id is that
        // same index, from getItemId.
        gv_popmenu.setOnItemClickListener(itemListener);
        return popmenuLayoutView;
    }
    
    /**
     * Adapts the shared id arrays to grid cells. It reads the outer fields live, so new arrays
     * stored by a later showPopWindow call take effect on the next getView.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The cell count follows imgIds, so menuIds must be at least this long.
            return imgIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell already carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a cell is first inflated.
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.gridview_share_item,
                        null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.share_iv);
                holder.title = (TextView) convertView
                        .findViewById(R.id.share_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.icon.setImageResource(imgIds[position]);
            holder.title.setText(menuIds[position]);
            return convertView;
        }

    }

    static class ViewHolder {
        TextView title;
        ImageView icon;
    }
    
    //设置窗口背景透明度
    public void backgroundAlpha(Context context, float bgAlpha) {
        // context must be an Activity, or the cast throws. The alpha applies to the whole activity
        // window, from 0 (invisible) to 1 (opaque).
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }
    
    //窗口关闭
    public void dismissPopwindow() {
        // This does nothing when no popup is showing. Because onDismiss also sets window to null,
        // repeated calls are harmless.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * The fields are stored first because getXmlView and its adapter read them. When isBlack is
     * true, the activity is dimmed to half alpha until the popup closes.
     */
    public void showPopWindow(Context context, View v, int[] ids, int[] imgs, AdapterView.OnItemClickListener listener, boolean isBlack) {
		menuIds = ids;
		imgIds = imgs;
		itemListener = listener;
		showPopWindow(context, v, getXmlView(context), isBlack);
	}
	
    //在底部显示弹出窗口
	private void showPopWindow(final Context context, View mView, View popupWindow_view,final boolean isBlack) {
		// The popup spans the full width and wraps its height; showAtLocation at the end pins it
		// to the bottom.
		window = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// The dim is applied before showing, and the dismiss listener below undoes it only under
		// the same flag, so the alpha is always restored to 1.
		if (isBlack){
			backgroundAlpha(context, 0.5f);// 设置屏幕透明度
		}
		
		// 设置弹出窗体可点击
		window.setBackgroundDrawable(dw);
		// Focusable lets the popup take key and back events and be closed by them, which in turn
		// runs the dismiss listener.
		window.setFocusable(true);
		window.setAnimationStyle(
				R.style.CustomePopWindow_anim_style);
		// Every way of closing the popup ends here: the cancel button, dismissPopwindow, or
		// outside or back dismissal. The dim is restored and the field is cleared so
		// dismissPopwindow sees nothing to close.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (isBlack) {
					backgroundAlpha(context, 1.0f);
				}				
				window = null;
			}
		});
		// With Gravity.BOTTOM and zero offsets, the popup sits flush against the bottom of the
		// window that holds mView.
		window.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}
}
