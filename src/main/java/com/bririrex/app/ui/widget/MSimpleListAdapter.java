/*
 * Feeds a single-choice list. Each row is inflated from the caller's layout once, and the views it
 * needs are found by walking it and kept in a ViewHolder tag. getView then fills in the text, the
 * optional icon, the optional description and the check state. Changing the checked row goes
 * through setCheckedItem so that the list redraws.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/***
 * 类描述：单选列表的通用adapter类
 * Rows come from the caller's line layout: its first TextView shows the item text, a second one
 * the item's description, its first ImageView the check mark. The checked row is also selected.
 */
public class MSimpleListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] itemTexts;
	private Drawable[] imageIcons;
	private String[] itemDescriptions;
	private int layoutId;
	/**
	 * A position outside 0 to length-1, such as -1, leaves no row checked.
	 */
	private int checkedItem;//定义默认选中项

	public MSimpleListAdapter(Context mContext, String[] itemTexts, int layoutId, int checkedItem) {
		this(mContext, itemTexts, null, layoutId, checkedItem);
	}

	public MSimpleListAdapter(Context mContext, String[] itemTexts, Drawable[] imageIcons, int layoutId, int checkedItem) {
		this.mContext = mContext;
		this.itemTexts = itemTexts;
		this.imageIcons = imageIcons;
		this.layoutId = layoutId;
		this.checkedItem = checkedItem;
	}

	/**
	 * Descriptions are matched to items by index; a shorter array leaves the remaining rows
	 * without one.
	 */
	public MSimpleListAdapter(Context mContext, String[] itemTexts, int layoutId, int checkedItem, String[] itemDescriptions) {
		this(mContext, itemTexts, null, layoutId, checkedItem);
		this.itemDescriptions = itemDescriptions;
	}

	public MSimpleListAdapter(Context mContext, int textArrayId, int layoutId, int checkedItem) {
		this(mContext, mContext.getResources().getStringArray(textArrayId), null, layoutId, checkedItem);
	}

	/**
	 * Moves the check mark to the given row and redraws the list.
	 */
	public void setCheckedItem(int checkedItem) {
		this.checkedItem = checkedItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// itemTexts must not be null; its length is the row count.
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
		// The layout is only walked for a freshly inflated row; a recycled row reuses the views
		// stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, layoutId, null);
			holder = new ViewHolder();
			List<TextView> texts = new ArrayList<TextView>();
			List<ImageView> images = new ArrayList<ImageView>();
			collectViews(convertView, texts, images);
			// In the order collectViews finds them, the first TextView holds the text and the
			// second the description. Views the layout lacks stay null and are skipped below.
			holder.textView = texts.isEmpty() ? null : texts.get(0);
			holder.desView = texts.size() > 1 ? texts.get(1) : null;
			holder.checkView = images.isEmpty() ? null : images.get(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		boolean checked = position == checkedItem;
		if (holder.textView != null) {
			holder.textView.setText(itemTexts[position]);
			// The icon goes to the left of the text, and only when the array has an entry for this
			// row.
			if (imageIcons != null && imageIcons.length > position) {
				holder.textView.setCompoundDrawablesWithIntrinsicBounds(imageIcons[position], null, null, null);
			}
		}
		if (holder.desView != null) {
			boolean hasDes = itemDescriptions != null && itemDescriptions.length > position;
			// Without a description the view is removed from the layout rather than left empty.
			holder.desView.setVisibility(hasDes ? View.VISIBLE : View.GONE);
			holder.desView.setText(hasDes ? itemDescriptions[position] : null);
		}
		if (holder.checkView != null) {
			holder.checkView.setImageResource(checked ? android.R.drawable.checkbox_on_background
					: android.R.drawable.checkbox_off_background);
		}
		// Marking the row selected lets the layout's state-based drawables show the checked row.
		convertView.setSelected(checked);
		return convertView;
	}

	/**
	 * Walks depth-first, in child order. A TextView or ImageView ends the search down that branch.
	 * Buttons are TextViews, so they count as texts, and an ImageButton counts as an image.
	 */
	private static void collectViews(View view, List<TextView> texts, List<ImageView> images) {
		if (view instanceof TextView) {
			texts.add((TextView) view);
		} else if (view instanceof ImageView) {
			images.add((ImageView) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectViews(group.getChildAt(i), texts, images);
			}
		}
	}

	static class ViewHolder {
		TextView textView;
		TextView desView;
		ImageView checkView;
	}
}
