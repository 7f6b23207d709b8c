/*
 * Shows a fixed set of six event types in a grid inside a bottom dialog and reports the chosen
 * type through a callback. The static list is built from parallel id, string and drawable arrays.
 * It is shared by the static lookups and by every instance, and each constructor call rebuilds it.
 * The adapter keeps the selected position and marks it by enabling that item's image. Clicking a
 * different item moves the selection, passes the new type to the callback and closes the dialog.
 * Setting a callback reports the current selection right away.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.common.VCallBack;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.widget.dialog.BottomDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TypeHandler extends AbsHandlerView {
	@SuppressWarnings("unused")
	public static final String TAG = "TypeHandler";
	public static final String CHINA_PLATE_NUMBER = "china_plate_number";
	private BottomDialog dlg;
	private GridView typeGridView;
	private View root;
	private VCallBack callback;
	private TypeAdapter typeAdapter;
	/**
	 * Shared across instances. The static lookups build it lazily when it is null or empty, and
	 * each constructor call replaces it.
	 */
	private static ArrayList<VType> typeList;
	private static int[] typeIds;
	private static int[] tpyeNames;
	private static int[] typeImgIds;
	private int itemHeight;


	public static class VType {
		public int typeId;
		public int typeStringId;
		public int typeImageId;

		VType(int typeId, int typeStringId, int typeImageId) {
			this.typeId = typeId;
			this.typeStringId = typeStringId;
			this.typeImageId = typeImageId;
		}

		@Override
		public String toString() {
			return "VType [typeStringId="
					+ typeStringId + ", typeImageId="
					+ typeImageId + "]";
		}
	}

	public class TypeAdapter extends BaseAdapter implements OnClickListener {
		/**
		 * Index into items of the highlighted entry. It starts at the constructor's value and
		 * resets to 0 when the list is replaced.
		 */
		int selectedPosition;
		List<VType> items;
		/**
		 * Every holder ever created, so onClick can clear the highlight on whichever recycled view
		 * still shows the old selection. Holders are only added here, never removed.
		 */
		HashSet<TypeHolder> holders = new HashSet<TypeHolder>();

		public TypeAdapter(List<VType> items, int selectedPosition) {
			super();
			this.items = items;
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			if(items == null)
				return 0;
			return items.size();
		}

		@Override
		public VType getItem(int position) {
			if (items != null && position >= 0 && items.size() > position)
				return items.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeHolder holder;
			if (convertView == null) {
				holder = new TypeHolder();
				holder.container = View.inflate(context, R.layout.item_type_layout,
						null);
				holder.textView = (TextView) holder.container.findViewById(R.id.txt_type_item);
				holder.imageView = (ImageView) holder.container.findViewById(R.id.img_type_item);
				convertView = holder.container;
				convertView.setTag(holder);
				convertView.setOnClickListener(this);
				holders.add(holder);
			} else {
				holder = (TypeHolder) convertView.getTag();
			}
			// The position must be rebound on each call because a recycled convertView may have
			// shown a different item before.
			holder.position = position;
			// The image's enabled state is what marks the selected item.
			if (position == selectedPosition) {
				holder.imageView.setEnabled(true);
			}else{
				holder.imageView.setEnabled(false);
			}
			holder.textView.setText(getItem(position).typeStringId);
			holder.imageView.setImageResource(getItem(position).typeImageId);
				
			return convertView;
		}

		public void notifyDataSetChanged(List<VType> items) {
			// Invalidates first, then resets the selection to 0 and swaps the list before
			// notifying observers.
			notifyDataSetInvalidated();
			this.selectedPosition = 0;
			this.items = items;
			super.notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			TypeHolder tag = (TypeHolder) v.getTag();
			int newPos = tag.position;
			// Clicking the item that is already selected does nothing, so the dialog stays open.
			if (selectedPosition != newPos) {
				tag.imageView.setEnabled(true); 
				// Clears the highlight on each holder currently bound to the old selection. An
				// off-screen item has no such holder, and getView sets its state when it is bound
				// again.
				for (TypeHolder holder:holders) {
					if(selectedPosition == holder.position) {
						holder.imageView.setEnabled(false); 
					}
				}
				selectedPosition = newPos;
				// Example: tapping the third item sets selectedPosition to 2. The callback then
				// receives the entry with typeId 3, and the dialog closes.
				onSelectTextChange(getSelectType());
				dismiss();
			}
		}

		class TypeHolder {
			View container;
			ImageView imageView;
			TextView textView;
			int position;
		}
	}
	
	private static ArrayList<VType> getTypeList() {
		ArrayList<VType> list = new ArrayList<TypeHandler.VType>();
		// Parallel arrays: index i of each array forms one VType, so all three must keep the same
		// length. The loop takes its bound from typeImgIds.
		typeIds = new int[] {1,2,3,4,5,0};
		tpyeNames = new int[] {R.string.event_zijiayou,R.string.event_juhui,R.string.event_pingche,R.string.event_yueye
				,R.string.event_jiaoyou,R.string.event_other};
		typeImgIds = new int[] {R.drawable.event_zijiayou_selector,R.drawable.event_juhui_selector,R.drawable.event_pingche_selector,R.drawable.event_yueye_selector
				,R.drawable.event_jiaoyou_selector, R.drawable.event_other_selector};
		for (int i = 0; i < typeImgIds.length; i++) {
			list.add(new VType(typeIds[i],tpyeNames[i],typeImgIds[i]));				
		}
		return list;
	}
	/**
	 * Linear search over the shared list; it returns null for any id not in typeIds.
	 */
	public static VType  getItemById(int typeId){
		if (typeList==null||typeList.isEmpty()) {
			typeList = getTypeList();
		}
		for (VType vType : typeList) {
			if(typeId == vType.typeId){
				return vType;
			}
		}
		return null;
	}
	

	/**
	 * A position past the end clamps to the last entry. For example, position 9 returns index 5,
	 * the entry with typeId 0.
	 */
	public static VType getItemByPossition(int position){
		VType result = null;
		if (typeList==null||typeList.isEmpty()) {
			typeList = getTypeList();
		}
		if (!typeList.isEmpty()) {
			if(position<typeList.size()){
				result = typeList.get(position);
			}else{
				result = typeList.get(typeList.size()-1);
			}
		}
		return result;
	}
	public TypeHandler(Activity context) {
		super(context);
		typeList = getTypeList();
		root = View.inflate(context, R.layout.onroad_exercise_type, null);
		typeGridView = (GridView) root.findViewById(R.id.type_gridview);
		DisplayMetrics dm = DisplayUtils.getDisplaySize(context);
		int minSize = Math.min(dm.widthPixels, dm.heightPixels);
		// The cast requires the grid's parent in this layout to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) typeGridView
				.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		typeGridView.setLayoutParams(layoutParams);
		dlg = new BottomDialog(context, root);
		dlg.setOutsideTouchDismiss(true);
		dlg.setBackgroundAlphaEnable(true);
		dlg.setFocusable(true);
		
		// Selection starts at the first entry.
		typeAdapter = new TypeAdapter(typeList, 0);
		typeGridView.setAdapter(typeAdapter);
	}

	public void show() {
		dlg.show();
	}

	public boolean isShowing() {
		return dlg.isShowing();
	}

	public void dismiss() {
		dlg.dismiss();
	}

	public VType getSelectType() {
		// Returns null if the selected index lies outside the current list.
		return  typeAdapter.getItem(typeAdapter.selectedPosition);
	}

	public void onSelectTextChange(VType type) {
		if (callback != null) {
			callback.callBack(type);
		}
	}

	/**
	 * Reports the current selection at once, so the caller gets an initial value before any click.
	 */
	public void setOnSelectTextChangeCallBack(VCallBack callback) {
		this.callback = callback;
		if(callback != null){
			callback.callBack(getSelectType());
		}
	}

	@Override
	public void refreshUI() {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onLowMemory() {
		
	}

	@Override
	public void onDestroy() {
		
	}

}
