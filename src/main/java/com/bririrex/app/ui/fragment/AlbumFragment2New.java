/*
 * Shows local album files on three pager pages (photos, videos, urgent) under a TabLayout header,
 * with a second header bar for select mode. onCreateView builds only the root and both header
 * views; the pager and its three display views are inflated from a ViewStub the first time
 * tabFragmentAppear(true) runs, so handlerViewList is empty and contentViewPager is null until
 * then. Tab taps and page swipes both end in doPhotoClick, doVideoClick or doUrgentClick, which
 * update customTagIndex, move the pager and refresh the chosen display. isSelectMode and
 * isSelectAll are shared by the header buttons and the displays' selection callbacks. Swiping to
 * another page or reappearing leaves select mode.
 */
package com.bririrex.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.resmgr.service.ResourceService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.framework.language.LanguageMgr;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiMsgId;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AlbumMapModeActivity;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.AlbumPhotosModeView2New;
import com.bririrex.app.ui.handlerview.AlbumUrgentModeView2New;
import com.bririrex.app.ui.handlerview.AlbumVideoModeView2New;
import com.bririrex.app.ui.widget.MyViewPager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * belong 本地文件
 */
public class AlbumFragment2New extends AbsTabFragment implements View.OnClickListener, IMsgObserver {
	public static final String TAG = "AlbumFragment2New";
	private LayoutInflater inflater;
	private FrameLayout rootView;
	private View customTabView, customSelectView;
	private TabLayout customTab;
	private ImageView customMap;
	private TextView customEdit;
	private TextView customPhoto;
	private TextView customVideo;
	private TextView customUrgent;
	private TextView customCancel;
	private TextView customAll;
	private TextView customSelectNum;


	/**
	 * Mode index last passed to setMode; 0, 1 and 2 match VIEW_PHOTO, VIEW_VIDEO, VIEW_URGENT and
	 * the page order.
	 */
	private int curMode = 0;
	private final int VIEW_PHOTO = 0;
	private final int VIEW_VIDEO = 1;
	private final int VIEW_URGENT = 2;

	private boolean isFirstShow = true; // 如果true表示这是第一次显示

	private MyViewPager contentViewPager;
	private ContentPagerAdapter pagerAdapter;
	private ContentPageListener pagerLitener;

	private Context mContext;

	// 可以手动切换tab
	private boolean isManualAllowSlide = true;

	/**
	 * Index of the selected page, read by getCurHandlerView; the doXxxClick guards compare against
	 * it so a change reported by both tab and pager is handled once.
	 */
	private int customTagIndex = 0;  // 选中页面的索引
	private AlbumVideoModeView2New albumVideoModeView2New;
	private AlbumPhotosModeView2New albumPhotosModeView2New;
	private AlbumUrgentModeView2New albumUrgentModeView2New;

	/**
	 * Display views in pager order: photos, videos, urgent. Empty until the ViewStub is inflated,
	 * so the onResume and onDestroy loops do nothing before that.
	 */
	private ArrayList<AlbumListDisplay> handlerViewList = new ArrayList<>();

	public boolean isSelectMode = false;
	public boolean isSelectAll = false;
	/**
	 * String resource ids of the page titles; its size is the adapter's page count.
	 */
	private ArrayList<Integer> tablist = new ArrayList<>();
	/**
	 * Set once the ViewStub has been inflated; gates the one-time init in tabFragmentAppear and
	 * the refresh in msgArrival.
	 */
	private boolean isInitViewStub = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		VLog.d(TAG,"---------------onCreateView-----------------");
		super.onCreateView(inflater,container,savedInstanceState);
		titleName = getStrings(R.string.main_fragment_album);
		this.inflater = inflater;
		// Inflated without a parent; the fragment system attaches the returned view.
		rootView = (FrameLayout) inflater.inflate(R.layout.album_fragment_modes_layout_2new, null);
		setVisibility(false);

		bindRootView(rootView);

		// Both header views are built here, before any pager content exists, so getCustomView can
		// return one right away.
		initCustomTabView(inflater);
		initCustomSelectView(inflater);
		// Both registrations are undone by the unRegister calls in onDestroy.
		AppLib.getInstance().localResMgr.register(GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED, this);
		LanguageMgr.getInstance().register(GlobalMsgID.LANGUAGE_TIME_FORMAT_CHANGE, this);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for(AlbumListDisplay displayView:handlerViewList){
			displayView.onDestroy();
		}
		AppLib.getInstance().localResMgr.unRegister(this);
		LanguageMgr.getInstance().unRegister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		for(AbsHandlerView displayView:handlerViewList){
			displayView.onResume();
		}
	}

	@Override
	protected boolean isFeatureEnabled() {
		return false;
	}

	@Override
	public String getTitle() {
		return null;
	}

	/**
	 * Appends rather than resets, so it must run only once; the isInitViewStub guard ensures that.
	 * The order must match getLayoutViewByPosition and getPageTitle.
	 */
	private void initTabList(){
		tablist.add(R.string.image_lable_descr_text);
		tablist.add(R.string.main_fragment_video);
		tablist.add(R.string.main_fragment_urgent);
	}

	/**
	 * Order matters: the display views must exist before the adapter hands them out, and tablist
	 * must be filled before setTabsFromPagerAdapter, because getCount reads its size.
	 */
	private void initViewStub(LayoutInflater inflater, FrameLayout rootView){
		initContentView();
		initTabList();
		initContentPager(inflater, rootView);
		// Tabs
		customTab.setTabsFromPagerAdapter(pagerAdapter);

		// Moves the tab indicator when the user swipes; that tab selection then reaches
		// doTabSelected, where the customTagIndex guard stops repeat work.
		TabLayout.TabLayoutOnPageChangeListener tabChangerList = new TabLayout.TabLayoutOnPageChangeListener(customTab);
		contentViewPager.addOnPageChangeListener(tabChangerList);
	}

	private void initContentPager(LayoutInflater inflater, View rootView){
		contentViewPager = (MyViewPager) rootView.findViewById(R.id.pager);
		pagerAdapter = new ContentPagerAdapter(inflater);
		contentViewPager.setAdapter(pagerAdapter);
		pagerLitener = new ContentPageListener();
		// This sets ViewPager's single legacy listener, which is called alongside the listener
		// added through addOnPageChangeListener, so both see each page change.
		contentViewPager.setOnPageChangeListener(pagerLitener);
	}

	private void initContentView(){
		albumPhotosModeView2New = new AlbumPhotosModeView2New(getContext());
		albumVideoModeView2New = new AlbumVideoModeView2New(getContext());
		albumUrgentModeView2New = new AlbumUrgentModeView2New(getContext());
		handlerViewList.add(albumPhotosModeView2New);
		handlerViewList.add(albumVideoModeView2New);
		handlerViewList.add(albumUrgentModeView2New);
		for(int i = 0; i < handlerViewList.size(); i ++){
			// Each display reports selection changes here. For example, selectNum 3 is formatted
			// into the comm_title_choice_nums pattern for the count label, and the select-all
			// label is updated to match.
			handlerViewList.get(i).setOnFileSelectListener((int selectNum, boolean selectMode, boolean selectAll) -> {
				isSelectMode = selectMode;
				isSelectAll = selectAll;
				// Swiping is locked while selecting, so the page cannot change in the middle of a
				// selection.
				contentViewPager.setScrollEenable(!isSelectMode);
				customSelectNum.setText(MessageFormat.format(getString(R.string.comm_title_choice_nums), selectNum));
				updateSelectAllView();
			});
		}
	}

	private void initCustomSelectView(LayoutInflater inflater){
		// Select bar with Cancel, Select-all and count; getCustomView returns it instead of the
		// tab bar while isSelectMode is true.
		customSelectView = inflater.inflate(R.layout.album_custom_select_layout, null);
		customCancel = customSelectView.findViewById(R.id.custom_select_cancel);
		customAll = customSelectView.findViewById(R.id.custom_select_all);
		customSelectNum = customSelectView.findViewById(R.id.custom_select_num);
		customCancel.setOnClickListener(this);
		customAll.setOnClickListener(this);
	}

	private void initCustomTabView(LayoutInflater inflater){
		customTabView = inflater.inflate(R.layout.album_custom_layout_2new, null);
		customTab = customTabView.findViewById(R.id.album_custom_tab);
		customTab.setTabMode(TabLayout.MODE_FIXED);
		// Only a new selection matters; unselect and reselect events are ignored.
		customTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				doTabSelected(tab);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});

		ResourceService resMgr = AppLib.getInstance().resMgr;
		// A custom tab background is used only when a resource update is pending in BelteTix mode and
		// the cached resource folder exists. Otherwise the layout's background stays.
		if(resMgr.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix){
			// Folder path is the cache temp dir, then old_resource/, then the resource dir name,
			// ending in a slash; navBar_background.png is read from it.
			String newPath = StorageMgr.CACHE_TEMP_RESOURCE+ "old_resource/" + resMgr.getResDirName() + "/";
			File f = new File(newPath);
			if(f.exists()){
				Drawable dra = resMgr.getDrawable(getActivity(),newPath+"navBar_background.png",180,48);
				customTab.setBackgroundDrawable(dra);
			}
		}
		customMap = customTabView.findViewById(R.id.custom_map_img);
		customEdit = customTabView.findViewById(R.id.custom_select_text);
		customMap.setOnClickListener(this);
		customEdit.setOnClickListener(this);
	}

	/**
	 * Positions outside 0 to 2 are ignored.
	 */
	private void doTabSelected(TabLayout.Tab tab){
		if(tab.getPosition() == 0){
			doPhotoClick();
		}else if(1 == tab.getPosition()){
			doVideoClick();
		}else if(2 == tab.getPosition()){
			doUrgentClick();
		}
	}

	private void doPhotoClick(){
		// No-op when this page is already current, which breaks the loop tab select,
		// setCurrentItem, onPageSelected, doPhotoClick.
		if(customTagIndex != 0){
			customTagIndex = 0;
			selectView(customTagIndex);
			setMode(customTagIndex);
		}
	}

	private void doUrgentClick(){
		if(customTagIndex != 2){
			customTagIndex = 2;
			selectView(customTagIndex);
			setMode(customTagIndex);
		}
	}

	private void doVideoClick() {
		VLog.d(TAG,"doVideoClick() customTagIndex:"+customTagIndex);
		if (customTagIndex != 1) {
			customTagIndex = 1;
			selectView(customTagIndex);
			setMode(customTagIndex);
		}
	}

	/**
	 * 设置当前模式
	 *
	 * @param mode 目标模式
	 */
	private void setMode(final int mode) {
		// Stores the mode, refreshes only the display at that index, then tells the activity to
		// recheck whether page sliding is allowed.
		curMode = mode;
		int viewCount = handlerViewList.size();

		// Only a mode above the list size resets to 0; with three views, mode 4 becomes 0 and
		// refreshes the photos page.
		if (curMode > viewCount) {
			curMode = 0;
		}
		for (int i = 0; i < viewCount; i++) {
			if (curMode == i) {
				handlerViewList.get(i).refreshUI();
			}
		}
		((AbsActionbarActivity) mActivity).onMsg(UiMsgId.UI_PAGEG_SLIDE_ENABLE_CHANGE, null);
	}

	private void selectView(int itemPosition) {
		VLog.d(TAG,"selectView() itemPosition:"+itemPosition);
		// Before the ViewStub is inflated there is no pager, so a tab change only updates the
		// index.
		if (contentViewPager == null) return;
		// Skipping the unchanged case avoids firing onPageSelected again; false jumps without the
		// smooth-scroll animation.
		if (contentViewPager.getCurrentItem() != itemPosition) {
			this.contentViewPager.setCurrentItem(itemPosition, false);
		}
	}

	/**
	 * 给activity显示右上角自定义控件时调用
	 *
	 */
	@Override
	public View getCustomView() {
		// Returns null only when neither header was built; otherwise picks a bar by select mode.
		if (customSelectView == null && customTabView == null) {
			return null;
		}
		if (customMap != null) {
			// Map icon is shown only when GPS is supported and GlobalConfig's version check
			// returns false; INVISIBLE keeps its space in the layout.
			if (GlobalConfig.IS_SUPPORT_GPS && !GlobalConfig.isVolvoVersion()) {
				customMap.setVisibility(View.VISIBLE);
			} else {
				customMap.setVisibility(View.INVISIBLE);
			}
		}
		//刷新全选按钮的文字
		updateSelectAllView();
		// 选择模式下显示选择栏，否则显示标签栏
		return isSelectMode?customSelectView:customTabView;
	}


	private AlbumListDisplay getCurHandlerView() {
		VLog.v(TAG, "getCurHandlerView index = " + customTagIndex);
		// Returns null for an out-of-range index, which includes every index before the ViewStub
		// fills the list.
		if (customTagIndex < 0 || customTagIndex >= handlerViewList.size()) {
			return null;
		} else {
			return handlerViewList.get(customTagIndex);
		}
	}

	@Override
	public boolean msgArrival(int what, Object obj) {
		VLog.v(TAG, "msgArrival " + what);
		//语言变化或文件列表更新时刷新
		if ((what == GlobalMsgID.LANGUAGE_TIME_FORMAT_CHANGE || what == GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED) && isInitViewStub) {
			for(int i = 0; i < handlerViewList.size(); i ++){
				((AbsHandlerView)handlerViewList.get(i)).refreshUI();
			}
		}
		return false;
	}

	/**
	 * Always clears isSelectAll and forwards the flag to the current display only; it does nothing
	 * when no display exists yet.
	 */
	public void selectMode(boolean isSelectMode) {
		this.isSelectMode = isSelectMode;
		isSelectAll = false;
		AlbumListDisplay viewVdr = getCurHandlerView();
		if(viewVdr != null){
			viewVdr.selectMode(isSelectMode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.custom_map_img:
				// Opens the map view with FLAG_ACTIVITY_NEW_TASK set on the intent.
				Intent intent = new Intent(getActivity(), AlbumMapModeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			case R.id.custom_select_all:
				AlbumListDisplay viewVdr = getCurHandlerView();
				// Toggles on the last select-all state reported by the display: cancel if
				// everything is selected, select all otherwise.
				if (isSelectAll) {
					viewVdr.selectCancel();
				} else {
					viewVdr.selectAll();
				}
				break;
			case R.id.custom_select_cancel:
				selectMode(false);
				break;
			case R.id.custom_select_text:
				selectMode(true);
				break;
			default:break;
		}
	}

	private void updateSelectAllView() {
		// The label changes only in select mode; it returns early while the select bar has not
		// been built.
		if (isSelectMode) {
			if (customAll == null) {
				return;
			}
			if (isSelectAll) {
				customAll.setText(R.string.album_fragment_select_file_un_select);
			} else {
				customAll.setText(R.string.comm_btn_check_all);
			}
		}
	}

	@Override
	public void tabFragmentAppear(boolean isAppear){
		if(!isAppear){
			return;
		}
		// The page content is inflated lazily, exactly once, on the first appearance.
		if(!isInitViewStub){
			ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub_album_layout_new);
			viewStub.inflate();
			initViewStub(inflater, rootView);
			isInitViewStub = true;
		}
		// Coming back to this tab always leaves select mode.
		if (isSelectMode) {
			// 这里如果到该界面需要将选择模式退出
			selectMode(false);
		}
	}

	/**
	 * Pages are the three display views built in initContentView and reused: instantiateItem adds
	 * one to the container and destroyItem removes it.
	 */
	private class ContentPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;

		ContentPagerAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		/**
		 * Any position outside 0 to 2 falls back to the photos view.
		 */
		private View getLayoutViewByPosition(int pos) {
			View v = null;
			switch (pos) {
				case 0:
					v = albumPhotosModeView2New;
					break;
				case 1:
					v = albumVideoModeView2New;
					break;
				case 2:
					v = albumUrgentModeView2New;
					break;
				default:
					v = albumPhotosModeView2New;
					break;
			}
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			for (int i = 0; i < tablist.size(); i++) {
				if (tablist.get(i).equals(object)) {
					return i;
				}
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view, so identity with the view decides ownership.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No adapter state is saved, so there is nothing for restoreState to read back.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Zero until initTabList runs, so the pager shows no pages before that.
			return tablist.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Photos title is the default for any position outside 0 to 2.
			String title = getString(R.string.image_lable_descr_text);
			switch (position) {
				case 0:
					title = getString(R.string.image_lable_descr_text);
					break;
				case 1:
					title = getString(R.string.main_fragment_video);
					break;
				case 2:
					title = getString(R.string.main_fragment_urgent);
					break;
				default:
					break;
			}
			return title;
		}

		/**
		 * Create the page for the given position and add it to the container.
		 *
		 * @param container The containing View in which the page will be shown.
		 * @param position The page position to be instantiated.
		 * @return Returns the view of the new page.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			VLog.v(TAG, "position=" + position);

			// The same view instance is added each time; adding a view that still has a parent
			// throws, so destroyItem must have removed it first.
			View v = getLayoutViewByPosition(position);
			container.addView(v);
			return v;
		}
	}

	// 重实现OnPageChangeListener，用于响应界面切换动作，包括点击tab和手动滑动等
	private class ContentPageListener implements ViewPager.OnPageChangeListener {
		/**
		 * This method will be invoked when a new page becomes selected.
		 *
		 * @param position Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			// Tells the activity which display is now current, leaves select mode, then routes
			// through doXxxClick; when a tab tap started the change, the guard there makes this a
			// no-op.
			VLog.v(TAG, "onPageSelected=" + position);

			((AbsActionbarActivity) mActivity).setAlbumListDisplay(handlerViewList.get(position));
			//如果有文件正处于编辑模式，则需要将整个界面恢复到正常的显示，避免在滑动之后，依然处于编辑模式，对用户带来困扰
			//用户选择的文件会清空，所以控件显示也无需不用显示选择的内容
			if (isSelectMode) {
				// Selection is cleared on page change so the new page does not open in edit mode.
				selectMode(false);
			}
			switch (position){
				case 1:
					doVideoClick();
					break;
				case 2:
					doUrgentClick();
					break;
				// Position 0 and any unexpected position select the photos page.
				default:
					doPhotoClick();
					break;
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * This method will be invoked when the current page is scrolled, either as part
		 * of a programmatically initiated smooth scroll or a user initiated touch scroll.
		 *
		 * @param position             Position index of the first page currently being displayed.
		 *                             Page position+1 will be visible if positionOffset is nonzero.
		 * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
		 * @param positionOffsetPixels Value in pixels indicating the offset from position.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}
}
