/*
 * Backs a grid of text items with optional icons. getCount and getItem come from itemTexts, and
 * getView inflates an icon cell or a text-only cell, recycling it through a ViewHolder. The item
 * at checkedItem is drawn highlighted with its selected icon, and setCheckedItem moves the
 * highlight and refreshes the grid.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;

/***
 * 
* 类描述：带有下面text的 gridView的通用adapter类
 */
public class MSimpleGridViewAdapter extends BaseAdapter {
	private static final String TAG = "MSimpleGridViewAdapter";
	private String[] itemTexts;
	private Drawable[] imageIcons;
	private Drawable[] selectImageIcons;//选中效果下的图片
	/**
	 * Without a constructor argument this stays 0, so the first item starts highlighted.
	 */
	private int checkedItem;//定义默认选中项
	private Context mContext;
	
	/**
	 * 
	 * 构造函数
	 *
	 * @param mContext
	 * @param itemTexts
	 * @param imageIcons
	 * @param selectImageIcons
	 * @param checkedItem
	 */
	public MSimpleGridViewAdapter(Context mContext,String[] itemTexts,Drawable[] imageIcons,Drawable[] selectImageIcons, int checkedItem) {
		super();
		this.mContext = mContext;
		this.itemTexts = itemTexts;
		this.imageIcons = imageIcons;
		this.selectImageIcons = selectImageIcons;
		this.checkedItem = checkedItem;
	}
	
	/**
	 * No selected icons are given, so the checked item falls back to its normal icon.
	 */
	public MSimpleGridViewAdapter(Context mContext,String[] itemTexts,Drawable[] imageIcons, int checkedItem) {
		super();
		this.mContext = mContext;
		this.itemTexts = itemTexts;
		this.checkedItem = checkedItem;
		this.imageIcons = imageIcons;
	}
	
	public MSimpleGridViewAdapter(Context mContext,String[] itemTexts,Drawable[] imageIcons) {
		super();
		this.mContext = mContext;
		this.itemTexts = itemTexts;
		this.imageIcons = imageIcons;
	}

	@Override
	public int getCount() {
		// itemTexts decides the item count; the icon arrays may be shorter or null and are
		// bounds-checked in getView.
		return itemTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return itemTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int layoutId = R.layout.comm_gridview_item_no_img;
			// The layout is picked only when a cell is first inflated, and recycled cells keep it;
			// this stays consistent because the icon arrays are set only in the constructors.
			if (selectImageIcons != null || imageIcons != null) {
				layoutId = R.layout.comm_gridview_item;
			}
			convertView = View.inflate(mContext, layoutId, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.item_tv);
			// findViewById gives null when the inflated layout has no item_im, so every icon step
			// below is null-guarded.
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_im);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置子项text
		holder.textView.setText(itemTexts[position]);
		
		if (position == checkedItem) {
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.white_e6ecf2));
			holder.rootView.setBackgroundResource(R.drawable.comm_grid_view_item_selected_bg);
			if (holder.iconView != null) {
				holder.iconView.setVisibility(View.VISIBLE);
				// The checked item prefers its selected icon and falls back to the normal icon at
				// the same position.
				if (selectImageIcons != null && selectImageIcons.length > position && selectImageIcons[position] != null) {
					holder.iconView.setImageDrawable(selectImageIcons[position]);
				} else if (imageIcons != null && imageIcons.length > position && imageIcons[position] != null) {
					holder.iconView.setImageDrawable(imageIcons[position]);
				}
				if (selectImageIcons == null && imageIcons == null) {
					holder.iconView.setVisibility(View.GONE);
				}
			}
		} else {
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.gray_8d959d));
			holder.rootView.setBackgroundResource(R.drawable.comm_grid_view_item_un_selected_bg);
			if (holder.iconView != null) {
				holder.iconView.setVisibility(View.VISIBLE);
				// Unchecked items only ever use the normal icon.
				if (imageIcons != null && imageIcons.length > position && imageIcons[position] != null) {
					holder.iconView.setImageDrawable(imageIcons[position]);
				}
				if (selectImageIcons == null && imageIcons == null) {
					holder.iconView.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView textView;
		View rootView;
	}
	
	
	/**
	 * set当前选中项
	 */
	public void setCheckedItem(int checkedItem) {
		// notifyDataSetChanged rebinds the visible cells, so the old highlight is cleared and the
		// new one is drawn.
		this.checkedItem = checkedItem;
		notifyDataSetChanged();
	}

}
