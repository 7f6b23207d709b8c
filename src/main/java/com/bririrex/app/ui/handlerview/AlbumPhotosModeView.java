/*
 * Shows the album's folders as a two-column grid of tiles, each with a name, a file count and a
 * cover image, and lets the user open, multi-select and delete them. The folder list comes from
 * resHandler.getFolderList and is swapped in on the global UI handler, which then redraws
 * FolderAdapter; file-count and thumbnail messages from resMgr trigger a reload or a redraw. A
 * long press starts an action mode that fills selectSet and shows the bottom delete dialog.
 * Deleting resolves the selected folders to files with getVBaseFileByFolder on a background
 * thread, and exitActionMode clears the selection. setContainer must run before any long press,
 * because entering and leaving action mode call into the fragment.
 */
package com.bririrex.app.ui.handlerview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.albummgr.handler.AlbumPhotosModeHandler;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VFolder;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AlbumThumbActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.MyJourneyActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.AlbumFragment;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 文件夹模式向导界面（包括所有视频、所有图片、媒体库中存在的文件夹）
 */
public class AlbumPhotosModeView extends AbsHandlerView implements IMsgObserver {
	public static final String TAG = "AlbumPhotosModeView";

	/**
	 * The constructor casts the context, so this view can only be created inside a MainActivity;
	 * any other context throws ClassCastException.
	 */
	private MainActivity activity;
	private Context context;
	/**
	 * Set only by setContainer; intoActionMode and exitActionMode dereference it without a null
	 * check.
	 */
	private AlbumFragment fragment;// 区分界面页
	private GridView listView;// 布局显示
	private FolderAdapter folderAdapter;// 适配
	/**
	 * Replaced whole by initData's callback, never changed in place, so the adapter always reads
	 * one consistent list.
	 */
	private List<VFolder> folderList = new ArrayList<VFolder>();// 数据
	private LocalResService resMgr;// 数据控制业务
	private AlbumPhotosModeHandler resHandler;// 逻辑处理
	public static final int NUM_COLUMN = 2;
	/**
	 * Computed once in initListener and applied to every tile on each bind.
	 */
	public int itemHeight = 0;
	private DisplayMetrics dm;
	private View emptyView;
	
	private ActionMode actionMode;
	/**
	 * Holds the folders picked in action mode; doSelectAll(false) clears it when action mode ends.
	 */
	private HashSet<VFolder> selectSet;
	private String acitonBarTitleFormat;
	private boolean isActionMode = false;
	private BottomDialog bottomDlg;
	
	/**
	 * Once set by opening a folder, further taps are ignored until refreshUI resets it.
	 */
	private boolean  clickTag = false;
	/**
	 * Set true on entering action mode; the confirm handler sets it false so exitActionMode skips
	 * redothumbUtil, which that handler then calls itself once at the end.
	 */
	private boolean  isRedoThumbnail = true;

	public AlbumPhotosModeView(Context context) {
		super(context);
		this.context = context;
		activity = (MainActivity) context;
		init();
	}

	public AlbumPhotosModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		activity = (MainActivity) context;
		init();
	}

	/**
	 * Only builds the views and registers for messages; no data loads here, since initData runs
	 * from refreshUI or from an incoming message.
	 */
	private void init() {
		resMgr = AppLib.getInstance().localResMgr;
		resHandler = resMgr.photosModeHandler;
		View view = inflate(context, R.layout.album_handler_photo_grid, this);

		listView = (GridView) view.findViewById(R.id.folder_layout_girdView);
		listView.setNumColumns(NUM_COLUMN);
		folderAdapter = new FolderAdapter();
		listView.setAdapter(folderAdapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		initListener();
		// This pattern gets the selected count substituted by MessageFormat in
		// updateActionBarTitle.
		acitonBarTitleFormat = context.getString(R.string.comm_title_choice_nums);
		selectSet = new HashSet<>();
		initBottomMenu();
		// Registration is undone in onDestroy; both message ids arrive in msgArrival.
		resMgr.register(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, this);
		resMgr.register(GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED, this);
	}


	/**
	 * Built once and reused: intoActionMode shows the dialog and exitActionMode dismisses it.
	 */
	private void initBottomMenu(){
		View bottom = inflate(getContext(), R.layout.album_folder_bottommenu_layout,null);
		bottomDlg = new BottomDialog((Activity) context,bottom);
		View deleteBtn = bottom.findViewById(R.id.root_detele_btn_lay);
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectSet.isEmpty()){
					VToast.makeShort(R.string.album_msg_select_zero);
					return;
				}

				// On Android 11 and later, deletion goes through the media store request with
				// request code 121 instead of the confirm dialog, and this view is handed to the
				// activity first so the result can be routed back here. Listing the files deletes
				// nothing; a selection without media files (the track folder) gets the confirm
				// dialog below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					activity.setModeView(AlbumPhotosModeView.this);
					List<VBaseFile> delFileslist = new ArrayList<VBaseFile>(getVBaseFileByFolder(selectSet, false));
					if (FileOptUtils.deleletFilesByMedia(activity, FileOptUtils.REQUESTCODE, delFileslist))
						return;
				}


				// The confirm dialog is reached below Android 11, or when the media request is not
				// made.
				final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(context, context.getString(R.string.album_con_confirm_delete_folder));
				confirmDlg.isBackCancel = true;
				confirmDlg.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Must precede doDeleteFolder: that calls exitActionMode, which reads this
						// flag, and actionMode.finish triggers exitActionMode a second time
						// through onDestroyActionMode.
						isRedoThumbnail = false;
						doDeleteFolder();
						if(actionMode != null)
							actionMode.finish();
						confirmDlg.dismiss();
						AppLib.getInstance().localResMgr.redothumbUtil();
					}
				});
				confirmDlg.show();
			}
		});
	}
	
	private void initData() {
		// Hidden views skip the query; the next refreshUI or file-count message loads the list
		// once the view is shown.
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		
		resHandler.getFolderList(new VCallBack() {
			@Override
			public Object callBack(Object obj) {
				List<VFolder> newList = (List<VFolder>) obj;
				VLog.v(TAG,"initData newlist:"+newList.size()+" oldlist:"+folderList.size());
				// When the handler returns the same list instance, nothing changed and no redraw
				// is posted.
				if(folderList == newList)
					return null;
				
				VApplication.getApplication().globalUiHanlder.post(new Runnable() {			
					@Override
					public void run() {
						// The empty view is attached on the first load only, so the grid is not
						// reported empty before any data arrives.
						if (emptyView == null) {
							emptyView = findViewById(R.id.folder_layout_girdView_emptyview);
							emptyView.setVisibility(VISIBLE);
							listView.setEmptyView(emptyView);
						}
						
						// The adapter is invalidated before the list swap and notified after it,
						// so the grid rebuilds from the new list.
						folderAdapter.notifyDataSetInvalidated();
						folderList = newList;
						folderAdapter.notifyDataSetChanged();
					}
				});
				return null;
			}
		});
	}

	
	/**
	 * Despite its name, this sets no listeners; it sizes the tiles from the shorter screen side.
	 * Example: side 1080, padding 20, spacing 10 gives (1080 - 20*2 - 10*1) / 2 = 515 pixels,
	 * using integer division.
	 */
	private void initListener() {
		dm = getResources().getDisplayMetrics();
		int cover_item_padding = activity.getResources().getDimensionPixelSize(
				R.dimen.album_folder_item_cover_padding);
		int cover_item_top_clip_length = activity.getResources().getDimensionPixelSize(
				R.dimen.album_folder_item_vertical_spacing);
		itemHeight = (Math.min(dm.widthPixels, dm.heightPixels)
				- cover_item_padding
				* NUM_COLUMN - cover_item_top_clip_length * (NUM_COLUMN - 1))
				/ NUM_COLUMN;
	}


	/**
	 * Collects the files behind each selected folder. With isDelete it also deletes the tracks of
	 * the track folder and sets fileNum to 0 on every folder, so each tile shows zero until the
	 * list reloads. Negative albumIds are virtual folders; all others are queried by album id.
	 */
	private List<VBaseFile> getVBaseFileByFolder(Collection<VFolder> folders, boolean isDelete){
		// Files are gathered per folder in the order of the given collection; the all-urgent
		// folder (-30) queries type 0 from both the image and the video store.
		List<VBaseFile> delFiles = new ArrayList<>();
		for(VFolder folder:folders){
			if (folder.albumId == -10) {//KEY_ALL_IMAGE
				delFiles.addAll(resMgr.imageDao.queryAllExist());
			}else if (folder.albumId == -20) {//KEY_ALL_VIDEO
				delFiles.addAll(resMgr.videoDao.queryAllExist());
			}else if (folder.albumId == -30) {//KEY_ALL_URGENT
				delFiles.addAll(resMgr.imageDao.queryAllExistByType(0));
				delFiles.addAll(resMgr.videoDao.queryAllExistByType(0));
			}else if (folder.albumId == -40) {//KEY_ALL_FAVE
				delFiles.addAll(resMgr.imageDao.queryAllExistFave(true));
				delFiles.addAll(resMgr.videoDao.queryAllExistFave(true));
			} else if(folder.albumId == -50){//KEY_ALL_TRACK
				// When only listing, the track folder adds no files, and the continue also leaves
				// its fileNum unchanged.
				if(!isDelete)
					continue;
				VLog.v(TAG, "doDeleteFolder KEY_ALL_TRACK");
				LocalStoryService service = LocalStoryService.instance();
				List<Resfrag> frags = service.getLocalResFrags();
				for (Resfrag frag : frags){
					service.doDelete(frag);
				}
				// Sends the change message only if no earlier folder in this pass added files; the
				// selection copy comes from a HashSet, so that order is not fixed.
				if(delFiles.isEmpty()){
					resMgr.notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE,null);
				}
			} else {
				delFiles.addAll(resMgr.imageDao.queryAllByAlbumId(folder.albumId));
				delFiles.addAll(resMgr.videoDao.queryAllByAlbumId(folder.albumId));
			}
			if(isDelete)
				folder.fileNum = 0;
		}
		return delFiles;
	}

	public void doDeleteFolder(){
		// Copies the selection before the thread starts, because exitActionMode below clears
		// selectSet at once.
		final List<VFolder> folders = new ArrayList<VFolder>(selectSet);
		new VRunnable("doDeleteFolder") {
			@Override
			public void vrun() {
				// A copy of selectSet is read on the background thread, so exitActionMode clearing
				// it on the UI thread does not change the set of files deleted.
				resMgr.deleteFiles(getVBaseFileByFolder(folders, true));
			}
		}.start();

		// Action mode ends and the toast shows right away, without waiting for the background
		// deletion to finish.
		exitActionMode();
		VToast.makeShort(R.string.album_msg_all_folder_deleted);
	}
	
	/**
	 * Positions index folderList directly, so getItemId is just the position and the data can
	 * change only through initData's swap.
	 */
	public class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folderList.size();
		}

		@Override
		public Object getItem(int position) {
			if (position < folderList.size() && position >= 0)
				return folderList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view;
			// The click listeners are attached only when a tile is first created; recycled tiles
			// keep them, and the Holder tag tells the listeners which folder is bound.
			if (convertView == null) {
				holder = new Holder();
				// 根据自定义的Item布局加载布局
				view = inflate(context, R.layout.album_griditem_folder_layout, null);
				holder.rootView = view.findViewById(R.id.root);
				holder.folderCoverImg = (ImageView) view.findViewById(R.id.folder_cover_img);
				holder.folderWarnImg = (ImageView) view.findViewById(R.id.warn_tag_img);
				holder.folderSelectImg = (ImageView) view.findViewById(R.id.select_tag_img);
				holder.nameText = (TextView) view.findViewById(R.id.folder_name_text);
				holder.numText = (TextView) view.findViewById(R.id.folder_file_num_text);
				view.setTag(holder);
				view.setOnLongClickListener(itemOnlongClickListener);
				view.setOnClickListener(itemOnclickListener);
			} else {
				view = convertView;
			
				holder = (Holder) view.getTag();
			}
			
			// The height is reset on every bind, so recycled tiles also take itemHeight.
			ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
			if (layoutParams == null)
				layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
			layoutParams.height = itemHeight;
			holder.rootView.setLayoutParams(layoutParams);
			
			holder.position = position;
			VFolder folder = folderList.get(position);
			holder.folder = folder;
			// The check mark shows only in action mode, so leftover entries in selectSet do not
			// show outside it.
			if(isActionMode && selectSet.contains(folder)){
				holder.folderSelectImg.setVisibility(VISIBLE);
			}else{
				holder.folderSelectImg.setVisibility(GONE);
			}
			// Positive ids are real albums whose name loads in the background; the others map to
			// fixed labels, and an unmatched one gets "", which setNameText turns into the unknown
			// label.
			if (folder.albumId > 0) {
				holder.nameTask.start(folder);
			} else {
				String str = "";
				if(folder.albumId == -20) {//KEY_ALL_VIDEO
					str = activity.getString(R.string.album_lable_folder_all_video);//"所有视频";
				} else if(folder.albumId == -10) {//KEY_ALL_IMAGE
					str = activity.getString(R.string.album_lable_folder_all_image);//"所有图片";
				} else if(folder.albumId == -40) {//KEY_ALL_FAVE
					str = activity.getString(R.string.album_lable_folder_all_fave);//"所有收藏";
				} else if(folder.albumId == -30) {//KEY_ALL_URGENT
					str = activity.getString(R.string.album_lable_folder_all_warn);//"所有紧急文件";
				} else if(folder.albumId == -50) {//KEY_ALL_TRACK
					str = activity.getString(R.string.mine_track);//"我的行程";
				}
				holder.setNameText(str);
			}
			holder.numText.setText(String.valueOf(folder.fileNum));
			// The cover loads only when the folder has files; otherwise a placeholder is shown,
			// and the track folder gets its own picture instead.
			if (folder.fileNum > 0) {
				holder.coverTask.start(folder);
			} else {
				holder.folderCoverImg.setImageResource(R.drawable.album_folder_null_cover_img);
				if (folderList.get(position).albumId == -50){
					holder.folderCoverImg.setImageResource(R.drawable.album_photo_virtual_track_pic);
				}
			}
			return view;
		}
	}
	
	private OnClickListener itemOnclickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Holder holder = (Holder) v.getTag();
			// In action mode a tap only toggles the selection and retitles the bar; it never opens
			// the folder.
			if(isActionMode){
				if(selectSet.contains(holder.folder)){
					selectSet.remove(holder.folder);
					holder.folderSelectImg.setVisibility(GONE);
				}else{
					selectSet.add(holder.folder);
					holder.folderSelectImg.setVisibility(VISIBLE);
				}
				updateActionBarTitle();
				return;
			}
			
			// A tap on a folder with zero files does nothing.
			if (holder.folder.fileNum > 0) {
				if(clickTag){
					return;
				}
				// Set before launching, so repeated quick taps cannot start the next screen twice.
				clickTag = true;
				
				if (holder.folder.albumId == -50) {//KEY_ALL_TRACK
					// The track folder starts a connection task and opens the journey screen, not
					// the thumbnail list.
					AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(null);
					Intent start = new Intent(context, MyJourneyActivity.class);
					context.startActivity(start);
				} else {
					Intent intent = new Intent();
					// AlbumThumbActivity receives the album id under "file_list_key" and the
					// display title under "title_key".
					intent.putExtra("file_list_key", holder.folder.albumId);
					String titleStr=null;
					
					if(holder.folder.albumId == -20) {//KEY_ALL_VIDEO
						titleStr = activity.getString(R.string.album_lable_folder_all_video);//"所有视频";
					} else if(holder.folder.albumId == -10) {//KEY_ALL_IMAGE
						titleStr = activity.getString(R.string.album_lable_folder_all_image);//"所有图片";
					} else if(holder.folder.albumId == -40) {//KEY_ALL_FAVE
						titleStr = activity.getString(R.string.album_lable_folder_all_fave);//"所有收藏";
					} else if(holder.folder.albumId == -30) {//KEY_ALL_URGENT
						titleStr = activity.getString(R.string.album_lable_folder_all_warn);//"所有紧急文件";
					} else if(holder.folder.albumId > 0) {
						titleStr = resMgr.getAlbumNameById(holder.folder.albumId);
					} else {
						titleStr = "";
					}
					intent.putExtra("title_key", titleStr);
					intent.setClass(context, AlbumThumbActivity.class);
					context.startActivity(intent);
				}
			}
		}
	};
	private OnLongClickListener itemOnlongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			intoActionMode(v);
			// Returning true keeps the normal click from following. intoActionMode calls
			// performClick, and its early return on repeat keeps the item from toggling twice on a
			// later long press.
			return true;
		}
	};

	/**
	 * The early return keeps repeat long presses from doing anything, and actionMode is assigned
	 * before performClick so that the click can retitle the bar.
	 */
	private void intoActionMode(View v){
		if(isActionMode)
			return;
			
		// Page sliding is turned off while selecting and turned back on in exitActionMode.
		fragment.setManualAllowSlide(false);
		isActionMode = true;
		bottomDlg.show();
		isRedoThumbnail = true;
		if(AppLib.getInstance().localResMgr.thumbUtil != null){
			AppLib.getInstance().localResMgr.thumbUtil.stop();
		}
		actionMode = activity.startSupportActionMode(new ActionModeCallback());
		// isActionMode is already true here, so this click goes through itemOnclickListener's
		// toggle branch and selects the pressed tile.
		v.performClick();//顺便选中该项
	}

	/**
	 * Can run twice on one deletion, once from doDeleteFolder and once from onDestroyActionMode;
	 * each pass sets the same state again.
	 */
	private void exitActionMode(){
		fragment.setManualAllowSlide(true);
		isActionMode = false;
		bottomDlg.dismiss();
		doSelectAll(false);
		if(isRedoThumbnail){
			AppLib.getInstance().localResMgr.redothumbUtil();
		}
	}
	
	/**
	 * Either adds every listed folder or clears the set; both paths retitle the bar and redraw the
	 * tiles so the check marks match.
	 */
	private void doSelectAll(boolean isSelectAll){
		if(isSelectAll){
			for(VFolder folder:folderList){
				selectSet.add(folder);
			}
		}else{
			selectSet.clear();
		}
		updateActionBarTitle();
		folderAdapter.notifyDataSetChanged();
	}
	
	private void updateActionBarTitle(){
		// Example: with three folders selected, 3 is written into the pattern's placeholder.
		if(actionMode != null)
			actionMode.setTitle(MessageFormat.format(acitonBarTitleFormat, selectSet.size()));
	}

	@Override
	public boolean msgArrival(int what, Object obj) {
		switch (what) {
		case GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE:// 列表变化
			VLog.v(TAG, "AlbumPhotosModeView activity.isActivityShow() = " + activity.isActivityShow());
			if (!activity.isActivityShow())
				return false;
			// 更新本地文件
			VApplication.getApplication().globalUiHanlder.post(new Runnable() {			
				@Override
				public void run() {
					initData();
				}
			});
			break;	
		case GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED:
			// 更新缩略图
			VApplication.getApplication().globalUiHanlder.post(new Runnable() {
				
				@Override
				public void run() {
					folderAdapter.notifyDataSetChanged();
				}
			});
			break;
		}
		return false;		
	}

	@Override
	public void onDestroy() {
		// Removes this view for both message ids registered in init.
		resMgr.unRegister(this);
	}

	@Override
	public void onLowMemory() {
	}

	@Override
	public void refreshUI() {
		// Clearing clickTag here is the only thing that re-enables folder taps after one was
		// opened.
		clickTag = false;
		initData();
	}

	@Override
	public void setContainer(AbsActionbarActivity rootactivity, AbsFragment rootfragment, Bundle paramBundle) {
		// The fragment must be an AlbumFragment, or the cast throws.
		fragment = (AlbumFragment) rootfragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	
	/**
	 * One Holder per tile view; its name and cover tasks all share GruopName, which the static
	 * block sets once for the class.
	 */
	public static class Holder {
		public static String GruopName;

		static {
			if (GruopName == null) {
				GruopName = VItemTask.obtainGroupName();
			}
		}
		public View rootView;
		public int position;
		public VFolder folder;
		//文件夹封面
		public ImageView folderCoverImg;
		//紧急录像标志
		public ImageView folderWarnImg;
		//选中标志
		public ImageView folderSelectImg;
		//文件夹名
		public TextView nameText;
		//文件个数
		public TextView numText;

		
		/**
		 * doBackground reads the album id from the holder's folder field, not from its parameter,
		 * so it uses whatever folder the tile holds when it runs.
		 */
		public VItemTask<VFolder, String> nameTask = new VItemTask<VFolder, String>(GruopName) {
			@Override
			protected String doBackground(VFolder param) {
				String name = AppLib.getInstance().localResMgr.getAlbumNameById(folder.albumId);
				return name;
			}

			@Override
			protected void doPost(String result) {
				setNameText(result);
			}
		};
		
		/**
		 * An empty result shows the unknown-folder label instead of a blank name.
		 */
		public void setNameText(String result){
			String text = result;
			if (StringUtils.isEmpty(result)) {
				text = VApplication.getContext().getString(R.string.album_lable_folder_all_unknown);
			}
			nameText.setText(text);
		}

		/**
		 * Returns null when there is no cover or no cached path, and also after an
		 * OutOfMemoryError or other exception, so doPost falls back to a placeholder picked by the
		 * holder's current folder.
		 */
		public VItemTask<VFolder, Bitmap> coverTask = new VItemTask<VFolder, Bitmap>(GruopName) {
			@Override
			protected Bitmap doBackground(VFolder folder) {
				try {
					if (null == folder.coverFile || StringUtils.isEmpty(folder.coverFile.cacheImgUrl))
						return null;
					Bitmap bitmap = BitmapFactory.decodeFile(folder.coverFile.cacheImgUrl);
					return bitmap;
				} catch (OutOfMemoryError e) {
					System.gc();
				} catch (Exception e) {
					VLog.e(TAG, e);
				}
				return null;
			}

			@Override
			protected void doPost(Bitmap result) {
				if (result != null) {
					folderCoverImg.setImageBitmap(result);
				} else {
					if(folder.albumId == -50) {//KEY_ALL_TRACK
						folderCoverImg.setImageResource(R.drawable.album_photo_virtual_track_pic);
					} else {
						folderCoverImg.setImageResource(R.drawable.album_folder_null_cover_img);
					}
				}
			}
		};
	}
	/**
	 * The menu's select item toggles select-all, and dismissing the bar ends the selection through
	 * exitActionMode.
	 */
	public class ActionModeCallback implements ActionMode.Callback {
		private static final String TAG = "ActionModeCallback";

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			// 初始化事件
			inflater.inflate(R.menu.comm_select_opt_menu, menu);
			return true;
		}

		// Called each time the action mode is shown
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because nothing in the menu changes when the bar is shown again.
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// 处理自定事件
			if (item.getItemId() == R.id.menu_select) {
				// The item's checked state tracks only this button; single-tile toggles do not
				// change it.
				if(item.isChecked()){
					doSelectAll(false);
					item.setChecked(false);
					item.setIcon(R.drawable.comm_img_actionbar_checkall_not_nor);
				}else{
					doSelectAll(true);
					item.setChecked(true);
					item.setIcon(R.drawable.comm_img_actionbar_checkall_nor);
				}
				return true;
			}
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			exitActionMode();
		}
	}
}
