/*
 * Full-screen pager that shows album images and videos one per page, taken from local storage,
 * device events or device playback, and lets the user select, download or delete the current item.
 * initData reads the path list and the selection from AlbumPathHolder, builds one
 * LocalPlayerFragment or PhotoViewFragment per path, and then keeps mCurrentImagePosition,
 * mCurrentVBaseFilePath and mCurrentVBaseFile pointing at the visible page through loadFilePath.
 * Download progress and results arrive through mFileDownloadListener and are posted to mUiHandler,
 * which updates the progress dialog and the page. While the screen is open, other downloads and
 * thumbnail tasks for the device are stopped on a background thread, and onDestroy restarts them.
 * In edit mode, finish writes the selection back to AlbumPathHolder.
 */
package com.bririrex.app.ui.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.FileOptUtils;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.adapter.BelteTixFragmentStatePageAdapter;
import com.bririrex.app.ui.fragment.LocalPlayerFragment;
import com.bririrex.app.ui.fragment.PhotoViewFragment;
import com.bririrex.app.ui.task.SuperDownloadRunnable;
import com.bririrex.app.ui.util.AlbumPathHolder;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.statusbar.StatusBarCompat;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageAndVideoActivity extends AbsActionbarActivity implements View.OnClickListener, IDeviceStateListener{
	private static final String TAG = "DownloadImageActivity";

	private ImageView mBtnBack;
	private TextView mTvDownloadImageTitle;
	private ImageView mBtnImageSelect;
	private ViewGroup mTitleBarLayout;

	private ViewPager viewPager;

	/**
	 * Ordered paths shown by the pager; index i here is the same index as fragment i in the
	 * adapter, so removals must touch both lists together.
	 */
	private final List<String> mDownloadImages = new ArrayList<>();

	/**
	 * Paths the user has ticked in edit mode; seeded from AlbumPathHolder and written back to it
	 * in finish.
	 */
	private final List<String> selectPathList = new ArrayList<>();
	/**
	 * Index into mDownloadImages of the page treated as current; loadFilePath reads it, so it must
	 * stay within 0..size-1 whenever that runs.
	 */
	private int mCurrentImagePosition;
	public boolean isAutoPlayed;
	public String mCurrentVBaseFilePath;

	private Group mDownloadImageButtonLayout;
	private TextView btnDeleteImage;

	private BelteTixFragmentStatePageAdapter belteTixFragmentPageAdapter;
	private ViewGroup downloadContainer;
	private View mBtnDownloadImage;

  private Device mDevice;

	private static final int MSG_DOWNLOAD_FINISH_UPDATE_VIEWS = 2;
	private static final int MSG_DOWNLOAD_FINISH_DISMISS_DIALOG = 4;
	private static final int MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG = 8;
	private static final int MSG_DOWNLOAD_PROGRESS_UPDATE = 16;
	private FileOperateProgressDialog mProgressDialog;
	/**
	 * True only between starting a download from this screen and its first finish, cancel or error
	 * callback; progress, dismiss and error handling act only while it is set.
	 */
	private boolean mIsManualDownload;
	/**
	 * Album record for the current path, looked up in the image table, then the video table, then
	 * the playback list; it can be null when no lookup finds the path.
	 */
	private VBaseFile mCurrentVBaseFile;
	public final static String KEY_ALBUM_TYPE = "key_album_type";
	public final static String KEY_IS_EDIT = "key_is_edit";
	public final static String KEY_CURRENT_POSITION = "key_current_position";
	//key_album_type TYPE : 0:本地，1：事件，2：回放
	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_DEVICE_EVENT = 1;
	public static final int TYPE_PLAYBACK = 2;
	private int type;
	public static final int REQUEST_CODE_BROWSE = 0x1001;

	/**
	 * Receives work posted by mFileDownloadListener, so dialog and page changes run in
	 * handleMessage rather than inside the listener callbacks; onDestroy destroys it and sets the
	 * field to null.
	 */
	private WeakHandler<ImageAndVideoActivity> mUiHandler = new WeakHandler<ImageAndVideoActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_DOWNLOAD_FINISH_UPDATE_VIEWS:
					// Drops any still-queued messages of the same kind, so a burst of identical
					// posts collapses into a single handling.
					removeMessages(MSG_DOWNLOAD_FINISH_UPDATE_VIEWS);
					onDownloadSuccess((FileLoadInfo)msg.obj);
					break;
				case MSG_DOWNLOAD_FINISH_DISMISS_DIALOG:
					removeMessages(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
					dismissDownloadImageDialog();
					break;
				case MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG:
					removeMessages(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
					dismissDownloadImageDialog();
					if(GlobalConfig.isGeometry()){
						// Only the error path puts a String in obj, so the cancel path, which
						// sends an empty message, shows no info dialog.
						if(msg.obj instanceof String && ((String)msg.obj).length()>0){
							DialogUitls.createInfoDlg(getContext(), (String)msg.obj, 1);
						}
					}
					break;
				case MSG_DOWNLOAD_PROGRESS_UPDATE:
					removeMessages(MSG_DOWNLOAD_PROGRESS_UPDATE);
					int progress = msg.arg1;
					onDownloadProgressUpdate(progress);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_and_video);
		initViews();
		initData();
		initListener();
	}

	private void initViews() {
		DisplayUtils.keepScreenOn(this, false);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.comm_theme_color));
		getSupportActionBar().hide();
		mTitleBarLayout = findViewById(R.id.rl_title_bar_layout);
		mBtnBack = findViewById(R.id.iv_back);
		mTvDownloadImageTitle = findViewById(R.id.tv_title);
		mBtnImageSelect = findViewById(R.id.btn_select);
		viewPager = findViewById(R.id.rv_download_image);
		mDownloadImageButtonLayout = findViewById(R.id.group_bottom);
		downloadContainer = findViewById(R.id.fl_download_image);
		mBtnDownloadImage = findViewById(R.id.btn_download_image);
		btnDeleteImage = findViewById(R.id.btn_delete_image);
	}

	private boolean isEdit;

	/**
	 * Reads the intent extras, loads the paths, resolves the starting item, builds the pages and,
	 * on a background thread, pauses the device's other downloads; it finishes early when there
	 * are no paths.
	 */
	private void initData() {
		type = getIntent().getIntExtra(KEY_ALBUM_TYPE, TYPE_LOCAL);
		isEdit = (getIntent().getBooleanExtra(KEY_IS_EDIT,  false));
		// Edit mode shows the select button and hides the bottom download/delete group;
		// setTitleAndBottomLayoutVisibility later leaves that group alone in edit mode.
		if (isEdit) {
			mBtnImageSelect.setVisibility(View.VISIBLE);
			mDownloadImageButtonLayout.setVisibility(View.GONE);
		} else {
			mBtnImageSelect.setVisibility(View.GONE);
		}

		// Only device event and playback albums need a device; it is found from the "extra_uuid"
		// and "extra_bssid" extras and may still be null.
		if (type != TYPE_LOCAL) {
			String extraBssid = getIntent().getStringExtra("extra_bssid");
			String extraUuid = getIntent().getStringExtra("extra_uuid");
			mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(extraUuid, extraBssid);
		}

		String[] imagePath = AlbumPathHolder.getInstance().getAlbumPathArray();
		if (imagePath != null && imagePath.length > 0) {
			mDownloadImages.addAll(Arrays.asList(imagePath));
		}

		String[] selectPaths = AlbumPathHolder.getInstance().getAlbumSelectPathArray();
		if (selectPaths != null && selectPaths.length > 0) {
			selectPathList.addAll(Arrays.asList(selectPaths));
		}

		// An empty path list leaves nothing to page through, so the screen closes; returning also
		// skips the page setup that follows.
		if (mDownloadImages == null || mDownloadImages.size() == 0) {
			VLog.v(TAG, "download images is null or empty");
			finish();
			return;
		}
		if (isEdit()) {
			updateTitle(getString(R.string.geometry_has_select_items, selectPathList.size()));
		}
		mCurrentImagePosition = getIntent().getIntExtra(KEY_CURRENT_POSITION, 0);
		// Clamps a start index that is past the end, e.g. index 5 with 3 paths becomes 2.
		if (mCurrentImagePosition >= mDownloadImages.size()) {
			VLog.v(TAG, "position is = " + mCurrentImagePosition + ", length = " + mDownloadImages.size());
			mCurrentImagePosition = mDownloadImages.size() - 1;
		}

		loadFilePath();
		// A current item that is an image is marked as auto-played at once; a video leaves the
		// flag false.
		if (mCurrentVBaseFile != null && !mCurrentVBaseFile.isVideoFile()) {
			isAutoPlayed = true;
		}
		VLog.v(TAG, "mCurrentImageFile:" + mCurrentVBaseFilePath);
		// When the device downloads automatically and the current file has no record or has not
		// finished downloading, the partial local file at the current path is deleted; the delete
		// result only goes to the log.
		if(mDevice != null && mDevice.isAutoDown
				&& (mCurrentVBaseFile==null ||!mCurrentVBaseFile.isDownFinish)){
			VLog.v(TAG,"current is auto down, image non down finish, path = "
					+mCurrentVBaseFilePath +",delete result = "+FileUtils.deleteFile(mCurrentVBaseFilePath));
		}
		List<Fragment> pageList = new ArrayList<>();
		for (int i = 0; i < mDownloadImages.size(); i++) {
			String url = mDownloadImages.get(i);

			// A path becomes a video page when the video table knows it or when the album is
			// playback; every other path becomes a photo page. Each page gets a one-element
			// "extra" array and position 0, and video pages also get the device's bssid and uuid,
			// or empty strings without a device.
			if (AppLib.getInstance().localResMgr.videoDao.queryByFilePath(url) != null || type == TYPE_PLAYBACK){
				LocalPlayerFragment localPlayerVideoFragment = new LocalPlayerFragment();
				Bundle bundle = new Bundle();
				bundle.putStringArray("extra", new String[]{url});
				bundle.putInt("position", 0);
				bundle.putString("extra_bssid", mDevice !=null ? mDevice.bssid : "");
				bundle.putString("extra_uuid", mDevice != null ? mDevice.devUuid: "");
				localPlayerVideoFragment.setArguments(bundle);
				pageList.add(localPlayerVideoFragment);
			} else {
				PhotoViewFragment photoViewFragment = new PhotoViewFragment();
				Bundle bundle = new Bundle();
				bundle.putStringArray("extra", new String[]{url});
				bundle.putInt("position", 0);
				photoViewFragment.setArguments(bundle);
				pageList.add(photoViewFragment);
			}

		}

		belteTixFragmentPageAdapter = new BelteTixFragmentStatePageAdapter(getSupportFragmentManager(), pageList);
		viewPager.setAdapter(belteTixFragmentPageAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position >= mDownloadImages.size()) {
					return;
				}

				if (mCurrentImagePosition != position) {
					if (position > mCurrentImagePosition) {
						onNext();
					} else {
						onLast();
					}
				}

				mCurrentImagePosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Set after the listener is attached; if this selects a page other than the one already
		// shown, onPageSelected runs and loadFilePath reloads for the start index.
		viewPager.setCurrentItem(mCurrentImagePosition);
		viewPager.setOffscreenPageLimit(1);

		// Stopping the device's other downloads runs off the main thread; onDestroy starts the
		// matching restore the same way.
		new VRunnable("stopAutoDown_thread") {
			@Override
			public void vrun() {
				stopOtherResourceDownloading(true);
			}
		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape switches to a white back arrow on a shadow bar, goes fullscreen and hides the
		// bottom buttons; portrait restores the plain bar, its text colour and the buttons.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mBtnBack.setImageResource(R.drawable.nv_arrow_white);
			mTitleBarLayout.setBackgroundResource(R.drawable.bg_shadow_player_top);
			mTvDownloadImageTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white_full, null));
			setTitleAndBottomLayoutVisibility(View.GONE, true);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mBtnBack.setImageResource(R.drawable.nv_arrow);
			mTitleBarLayout.setBackgroundResource(0);
			mTvDownloadImageTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_primary_text, null));
			setTitleAndBottomLayoutVisibility(View.VISIBLE, false);
		}
	}

	/**
	 * Steps back one item, never below 0, and reloads the current record.
	 */
	private void onLast(){
		mCurrentImagePosition--;
		if(mCurrentImagePosition<0){
			mCurrentImagePosition=0;
		}
		loadFilePath();
	}

	/**
	 * Steps forward one item, never past the last, and reloads; with no items left it closes the
	 * screen. deleteSuccess relies on this after removing an item.
	 */
	private void onNext(){
		if(mDownloadImages.size()==0){
			finish();
			return;
		}
		mCurrentImagePosition++;
		if(mCurrentImagePosition>=mDownloadImages.size()){
			mCurrentImagePosition = mDownloadImages.size()-1;
		}
		loadFilePath();
	}

	/**
	 * Resolves mCurrentVBaseFilePath and mCurrentVBaseFile from mCurrentImagePosition, then
	 * refreshes the select icon for that path. mCurrentVBaseFile may stay null if no lookup
	 * matches.
	 */
	private void loadFilePath(){
		VLog.v(TAG, "mCurrentImagePosition:" + mCurrentImagePosition);
		mCurrentVBaseFilePath = mDownloadImages.get(mCurrentImagePosition);
		mCurrentVBaseFile = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(mCurrentVBaseFilePath);
    if (mCurrentVBaseFile == null) {
      mCurrentVBaseFile = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(mCurrentVBaseFilePath);
    }
    if (mCurrentVBaseFile == null && type == TYPE_PLAYBACK) {
      mCurrentVBaseFile = AppLib.getInstance().liveMgr.getVVideoOfPlaybackPath(mDevice, mCurrentVBaseFilePath);
    }

		updateSelectStatus();
	}

	/********************************************下载********************************************/

	public void updateDownloadedViews(boolean isShow){
		downloadContainer.setVisibility(isShow?View.VISIBLE:View.GONE);
	}

	/**
	 * Builds a fresh progress dialog at 0 of 100; both the close button and the back key cancel
	 * the current download.
	 */
	private void showDownloadImageDialog() {
		mProgressDialog = new FileOperateProgressDialog(this, true);
		mProgressDialog.setCloseVisible(true);
		mProgressDialog.setProgress(0);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressTitle(MessageFormat.format(getString(R.string.operate_file_percent), 0));
		mProgressDialog.setProgressDes(MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_download)));
		mProgressDialog.setCloseCallback(new VCallBack() {
			@Override
			public Object callBack(Object data) {
				cancelDownload();
				return null;
			}
		});
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					cancelDownload();
				}
				// Returning false lets the dialog still handle the back key itself after the
				// cancel has been requested.
				return false;
			}
		});
		mProgressDialog.show();
	}


	private void onDownloadProgressUpdate(int progress) {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.setProgress(progress, MessageFormat.format(getString(R.string.operate_file_percent), progress));
		}
	}

	/**
	 * Runs on mUiHandler after the current file finishes downloading. The Geometry flavour shows
	 * an info dialog with an empty name; the others toast the file name. The record is then
	 * reloaded so its finished state is seen, and the page is told to replay or reload.
	 */
	private void onDownloadSuccess(FileLoadInfo info) {
		if (GlobalConfig.isGeometry()) {
			DialogUitls.createInfoDlg(this, String.format(getString(R.string.tip_download_success_to_local_album), ""), 1);
		} else {
			VToast.makeLong(String.format(getString(R.string.tip_download_success_to_local_album),
					FileUtils.getFileName(info.localPath)));
		}
		loadFilePath();
		updateDownloadedViews(false);
		// The adapter's item at the current index is the fragment built for this path in initData,
		// or the one shifted into that index by deleteSuccess.
		Fragment fragment = belteTixFragmentPageAdapter.getItem(mCurrentImagePosition);
		if (fragment instanceof LocalPlayerFragment) {
			LocalPlayerFragment localPlayerVideoFragment = (LocalPlayerFragment) fragment;
			localPlayerVideoFragment.replay();
			localPlayerVideoFragment.updateDownloadView(false);
		} else if (fragment instanceof PhotoViewFragment) {
			((PhotoViewFragment) fragment).loadImage();
		}
	}

	private void dismissDownloadImageDialog() {
		// The field is cleared only when the dialog was showing, so a dialog that is no longer
		// showing stays referenced.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	private final FileDownloadListener mFileDownloadListener = new FileDownloadListener() {
		@Override
		public void onStart(FileLoadInfo info) {

		}
		@Override
		public void onFinish(FileLoadInfo info) {
			// Lock files are skipped here, in every callback below, so they never touch this
			// screen.
			if(info.isLockFile()){
				return;
			}
			AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, null);
			VLog.v(TAG, "download finish, local path = " + info.localPath + ", remote path = " + info.remotePath);
			// Only file names are compared, not full paths, so a download whose file name matches
			// the current item's counts as the current item.
			String currentImgName = FileUtils.getFileName(mCurrentVBaseFilePath);
			String downImageName = FileUtils.getFileName(info.localPath);
			if (downImageName.equals(currentImgName)) {
				WeakHandler<ImageAndVideoActivity> handler = mUiHandler;
				if (handler == null) {
					return;
				}
				// The flag is cleared before the dismiss is posted, so only the first finish of a
				// manual download closes the dialog; the page update is posted for manual and
				// automatic downloads alike.
				if(mIsManualDownload){
					mIsManualDownload = false;
					handler.sendEmptyMessage(MSG_DOWNLOAD_FINISH_DISMISS_DIALOG);
				}
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_FINISH_UPDATE_VIEWS, info));
			}
		}
		@Override
		public void onCanceled(FileLoadInfo info) {
			if(info.isLockFile()){
				return;
			}
			// A cancel that was not started from this screen is ignored; otherwise the dialog is
			// dismissed on mUiHandler and a toast names the file.
			if(mIsManualDownload){
				mIsManualDownload = false;
				WeakHandler<ImageAndVideoActivity> handler = mUiHandler;
				if (handler != null) {
					handler.sendEmptyMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG);
				}
				VToast.makeShort(MessageFormat.format(getString(R.string.download_msg_cancel_down_success),
          FileUtils.getFileName(info.localPath)));
			}
		}

		@Override
		public void onDownError(FileLoadInfo info) {
			if(info.isLockFile()){
				return;
			}
			if(mIsManualDownload){
				mIsManualDownload = false;
				// The file name goes into the error text only for the non-Geometry flavour; the
				// same text is then shown as a Geometry info dialog by the handler and also as a
				// toast.
				String content = MessageFormat.format(getString(R.string.download_msg_fiel_down_error),
						!GlobalConfig.isGeometry() ?FileUtils.getFileName(info.localPath): "" );
				WeakHandler<ImageAndVideoActivity> handler = mUiHandler;
				if (handler != null) {
					Message message = handler.obtainMessage(MSG_DOWNLOAD_CANCEL_DISMISS_DIALOG , content);
					handler.sendMessage(message);
				}
				VToast.makeShort(content);
			}
		}

		@Override
		public void onDownloadSizeChanged(FileLoadInfo info) {
			if(info.isLockFile()){
				return;
			}
			String currentImgName = FileUtils.getFileName(mCurrentVBaseFilePath);
			String downImageName = FileUtils.getFileName(info.localPath);
			// Progress is forwarded only for a manual download of the file on screen; msg.arg1
			// carries the percentage that onDownloadProgressUpdate writes into the dialog.
			if(mIsManualDownload &&downImageName.equals(currentImgName)){
				Message msg = Message.obtain();
				msg.what = MSG_DOWNLOAD_PROGRESS_UPDATE;
				msg.arg1 = info.getProgress();
				WeakHandler<ImageAndVideoActivity> handler = mUiHandler;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Marks the image as checked, sets the manual flag before starting the download so that the
	 * listener callbacks see it, and queues a one-item list.
	 */
	private void downImage(VImage f){
		List<VBaseFile> down = new ArrayList<>(1);
		f.isCheck = true;
		down.add(f);
		mIsManualDownload = true;
		AppLib.getInstance().localResMgr.downMgr.download(down);
		VLog.v(TAG, "download, VImagePath = " + f.localUrl+",  image.type = "+f.type);
	}

	/**
	 * Returns false, without downloading, when the current page is not a video page; otherwise it
	 * pauses playback and starts the same one-item download as downImage.
	 */
	private boolean downloadVideo(VVideo f) {
		Fragment fragment = belteTixFragmentPageAdapter.getItem(mCurrentImagePosition);
		if (!(fragment instanceof LocalPlayerFragment)) {
			return false;
		}

		LocalPlayerFragment localPlayerVideoFragment = (LocalPlayerFragment) fragment;
		localPlayerVideoFragment.mediaPause();

		List<VBaseFile> down = new ArrayList<>(1);
		f.isCheck = true;
		down.add(f);
		mIsManualDownload = true;
		AppLib.getInstance().localResMgr.downMgr.download(down);
		VLog.v(TAG, "download, VVideoPath = " + f.localUrl+",  image.type = "+f.type);
		return true;
	}

	/**
	 * Closes the dialog first, then asks the download manager to cancel the current record.
	 */
	private void cancelDownload() {
		dismissDownloadImageDialog();
		List<VBaseFile> vbaseFile = new ArrayList<>(1);
		vbaseFile.add(mCurrentVBaseFile);
		AppLib.getInstance().localResMgr.downMgr.canel(vbaseFile);
	}

	/***************************************************************************/

	private void initListener() {
		mBtnBack.setOnClickListener(this);
		mBtnImageSelect.setOnClickListener(this);
		mBtnDownloadImage.setOnClickListener(this);
		btnDeleteImage.setOnClickListener(this);
		// The three registrations here are undone in onDestroy; the last one routes
		// ALBUM_ANDROID_R_DELETE_LOCAL_FILE to msgArrival.
		AppLib.getInstance().devMgr.registerDeviceStateListener(this);
		AppLib.getInstance().localResMgr.downMgr.registerListener(mFileDownloadListener);
    AppLib.getInstance().localResMgr.register(GlobalMsgID.ALBUM_ANDROID_R_DELETE_LOCAL_FILE, this);
	}

	public void updateSelectStatus() {
		mBtnImageSelect.setImageDrawable(ResourcesCompat.getDrawable(getResources(),
				selectPathList.contains(mCurrentVBaseFilePath) ? R.drawable.comm_select_btn :
						R.drawable.comm_unselect_btn, null));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				backAction();
				break;
			case R.id.btn_select:
				// Toggles the current path in the selection and shows the new count in the title,
				// e.g. ticking a third item shows a count of 3.
				if (selectPathList.contains(mCurrentVBaseFilePath)) {
					selectPathList.remove(mCurrentVBaseFilePath);
				} else {
					selectPathList.add(mCurrentVBaseFilePath);
				}

				updateSelectStatus();
				updateTitle(getString(R.string.geometry_has_select_items, selectPathList.size()));
				break;
			case R.id.btn_download_image:
				download();
				break;
			case R.id.btn_delete_image:
				delete();
				break;
			default:
				break;
		}
	}

	public void delete() {
		// Videos with a linked event get a different confirmation text.
		boolean hasLink = mCurrentVBaseFile instanceof VVideo && ((VVideo) mCurrentVBaseFile).isHasLinkEvent();
		String message = hasLink ? getString(R.string.album_con_confirm_delete_file_link)
				: getString(R.string.album_con_confirm_delete_file);
		InfoSimpleDlg dialog = DialogUitls.createConfirmDlg(this, message);
		dialog.isBackCancel = true;
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Local files on Android R and later go through FileOptUtils.deleletPathsByMedia
				// with REQUESTCODE; the other cases use doDeleteFile directly, which msgArrival
				// also calls for ALBUM_ANDROID_R_DELETE_LOCAL_FILE.
				if (type == TYPE_LOCAL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					ArrayList<String> pathList = new ArrayList<>();
					pathList.add(mCurrentVBaseFilePath);
					FileOptUtils.deleletPathsByMedia(ImageAndVideoActivity.this, FileOptUtils.REQUESTCODE, pathList);
				} else  {
					doDeleteFile();
				}
			}
		});
		dialog.show();
	}

	/**
	 * The progress dialog is shown first and closed again when there is no record or the video
	 * page check fails. isVideoFile decides whether the record is cast to VVideo or VImage.
	 */
	public void download() {
		showDownloadImageDialog();
		if (mCurrentVBaseFile == null) {
			dismissDownloadImageDialog();
		} else if (mCurrentVBaseFile.isVideoFile()) {
			if (!downloadVideo((VVideo) mCurrentVBaseFile)) {
				dismissDownloadImageDialog();
			}
		} else {
			downImage((VImage) mCurrentVBaseFile);
		}
	}
	/**
	 * The task shows a waiting dialog in onPrepare, deletes the current record in doBackground and
	 * reports 0 for success or -1 for failure to doPost.
	 */
	private void doDeleteFile() {
		new VTask<Void, Integer>() {
			WaitingDialog waitingDialog;
			@Override
			protected void onPrepare() {
				waitingDialog = WaitingDialog.createGeneralDialog(getContext(), getString(R.string.geometry_deleting));
				waitingDialog.show();
			}

			@Override
			protected Integer doBackground(Void unused) {
				List<com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile> files = new ArrayList<>();
				files.add(mCurrentVBaseFile);
        // Playback files are deleted on the device first with a blocking RES_EVENT_DEL command;
        // only a faultNo of 0 removes them from the playback records, otherwise -1 is returned.
        // Other types are deleted through localResMgr.
        if (type == TYPE_PLAYBACK) {
          VLog.v(TAG, "doDeleteFiles remote playback delete");
          if (RemoteOptor.synSendCtrlCmd(mDevice, AbsApi.RES_EVENT_DEL, files).faultNo == 0) {
            AppLib.getInstance().liveMgr.deletePlaybackFile(mDevice, files);
          } else
            return -1;
        } else {
          AppLib.getInstance().localResMgr.deleteFiles(files);
        }
				return 0;
			}

			@Override
			protected void doPost(Integer fail) {
				if(waitingDialog !=null &&waitingDialog.isShowing()){
					waitingDialog.dismiss();
					waitingDialog =null;
				}
				if(fail==0){
					deleteSuccess();
				}else{
					if(GlobalConfig.isGeometry()){
						DialogUitls.createInfoDlg(getContext(), getString(R.string.geometry_delete_fail), 2);
					}else{
						VToast.makeShort(R.string.comm_file_del_failed);
					}
				}
			}
		};
	}

	/**
	 * Removes the current path and its fragment at the same index, then steps back one and calls
	 * onNext so the index lands on a valid neighbour. With 3 items and index 2 deleted, the index
	 * goes 2, 1, 2 and is clamped to 1; deleting index 0 goes to -1 and then back to 0; deleting
	 * the only item makes onNext finish.
	 */
	private void deleteSuccess(){
		if(mCurrentImagePosition<0){
			return;
		}
		mDownloadImages.remove(mCurrentImagePosition);
        belteTixFragmentPageAdapter.fragmentList.remove(mCurrentImagePosition);
        mCurrentImagePosition--;
        onNext();

        belteTixFragmentPageAdapter.notifyDataSetChanged();
		AppLib.getInstance().localResMgr.notifyMessage(GlobalMsgID.RESOURCE_WAIT_DOWNLOAD_FILE_CHANGE, null);
		if(GlobalConfig.isGeometry()){
			DialogUitls.createInfoDlg(getContext(), getString(R.string.geometry_delete_success), 1);
		}else {
			VToast.makeShort(R.string.album_msg_all_file_deleted);
		}
	}

	/**
	 * Fullscreen is tied to hiding the title; in edit mode the bottom group keeps the GONE set in
	 * initData.
	 */
	public void setTitleAndBottomLayoutVisibility(int visibility, boolean noTitle) {
		if (noTitle) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (!isEdit) {
			mDownloadImageButtonLayout.setVisibility(visibility);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to backAction and consumed; volume keys return false so the system still
		// changes the volume; every other key is consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backAction();
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return false;
			default:
		}
		return true;
	}

	@Override
	public void backAction() {
		// In landscape, back calls enableAutoGrivate instead of closing; in portrait it finishes.
		if (DisplayUtils.isLandscape(this)) {
			enableAutoGrivate(false, false);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// In edit mode the selection is saved before closing, so every path that calls finish,
		// including onNext, disconnected and backAction, reports RESULT_OK with the latest
		// selection.
		if (isEdit) {
			AlbumPathHolder.getInstance().setAlbumSelectPathArray(selectPathList.toArray(new String[0]));
			setResult(RESULT_OK);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the handler makes the listener callbacks skip posting; the callbacks check for
		// null before each send.
		if (mUiHandler != null) {
			mUiHandler.destroy();
			mUiHandler = null;
		}
		new VRunnable("restoreAutoDown_thread") {
			@Override
			public void vrun() {
				restoreOtherResourceDownloading();
			}
		}.start();
		AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
		AppLib.getInstance().localResMgr.downMgr.unRegisterListener(mFileDownloadListener);
    AppLib.getInstance().localResMgr.unRegister(this);
	}

	@Override
	protected boolean shouldReconnectApCamera() {
		return false;
	}

	@Override
	public void connected(Device device) {
	}

	@Override
	public void disconnected(Device device) {
		// Only a disconnect of this screen's device counts, matched on uuid ignoring case; local
		// albums stay open, while event, playback and any other type close.
		if (mDevice != null && device.devUuid.equalsIgnoreCase(mDevice.devUuid)) {
			VToast.makeLong(MessageFormat.format(getString(R.string.device_msg_disconncet), device.getName()));
			switch (type) {
				case TYPE_LOCAL:
					break;
				case TYPE_DEVICE_EVENT:
				case TYPE_PLAYBACK:
				default:
					finish();
			}
		}
	}

	/**
	 * Builds a bitmap bounded by the screen size from, in order, a thumbnail of the path, then the
	 * image record's cache file or the video record's cached thumbnail. On OutOfMemoryError it
	 * runs gc and retries with the three-argument thumbnail call.
	 */
	public Bitmap getBitmap(String imageRemoteUrl, final ImageView imageView) {
		DisplayMetrics dm = DisplayUtils.getDisplaySize(this);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Bitmap bitmap = null;
		try {
			bitmap = ImgUtils.getImageThumbnail(imageRemoteUrl, width, height, true);
			VLog.v(TAG, "getImageThumbnail bitmap = " + bitmap);
			if (bitmap == null) {
				VImage image = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(imageRemoteUrl);
				if (image != null) {
					image.updateCacheImgUrl();
					VLog.v(TAG, "VImage cacheImgUrl = " + image.cacheImgUrl + ", exists = " + FileUtils.isFileExist(image.cacheImgUrl));
					if (!StringUtils.isEmpty(image.cacheImgUrl) && FileUtils.isFileExist(image.cacheImgUrl)) {
						bitmap = BitmapFactory.decodeFile(image.cacheImgUrl);
					}
				} else {
					VVideo video = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(imageRemoteUrl);
					if (video != null) {
						video.updateCacheImgUrl();
						VLog.v(TAG, "VVideo cacheImgUrl = " + video.cacheImgUrl + ", exists = " + FileUtils.isFileExist(video.cacheImgUrl));
						if (!StringUtils.isEmpty(video.cacheImgUrl) && FileUtils.isFileExist(video.cacheImgUrl)) {
							bitmap = ImgUtils.getImageThumbnail(video.cacheImgUrl, width, height, true);
						}
					}
				}
			}
		} catch (OutOfMemoryError error) {
			System.gc();
			try {
				bitmap = ImgUtils.getImageThumbnail(imageRemoteUrl, width, height);
			} catch (OutOfMemoryError e) {
				error.printStackTrace();
			}
		}
		// For playback with a device, a file at the liveMgr folder path replaces whatever bitmap
		// was found before.
		if (type == TYPE_PLAYBACK && mDevice != null) {
			String filerName = FileUtils.getUrlFileName(imageRemoteUrl);
			String filePath = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDevice, filerName, false);
			if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExist(filePath)) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		} else if (bitmap == null && type != TYPE_PLAYBACK && mDevice != null) {
			final String url = "http://" + mDevice.ipAddrStr + ":" + NetworkContast.HTTP_PORT + "/" + FileUtils.getFileName(imageRemoteUrl);
			VLog.v(TAG, "bitmap = null, load remote image, remote image path = " + url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Glide.with(getContext()).load(url).asBitmap().override(width, height).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
				}
			});
		}
		return bitmap;
	}

	/**
	 * Undoes stopOtherResourceDownloading: it needs a device with a current operating device. It
	 * starts SuperDownloadRunnable with false and clears the stop listener; for auto-download it
	 * resumes lock-video downloads on this device and its hardware partner, or restarts all
	 * downloads when there is no partner, and finally restarts thumbnail tasks on both.
	 */
	private void restoreOtherResourceDownloading() {
		if (mDevice == null || mDevice.getCurOprDev() == null)
			return;
		VThreadPool.start(new SuperDownloadRunnable(mDevice, false));
		DeviceDownloadMgr deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getCurOprDev());
		if(deviceDownloadMgr != null) {
			deviceDownloadMgr.cancelDownLoadStopLitener();
		}
		if (mDevice.getCurOprDev().isAutoDown && deviceDownloadMgr != null) {
			deviceDownloadMgr.onStopDownLoadingLockVideo();

			if(mDevice.isAssociateByHard()){
				// For a hardware-associated pair, the partner is mDevice itself when the current
				// operating device is the post camera, otherwise the slave device; the thumbnail
				// block below picks it the same way.
				if(mDevice.getCurOprDev().isPostCamDev()){
					deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice);
				}else {
					deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDevice.getSlaveDev());
				}
				if(deviceDownloadMgr != null)
					deviceDownloadMgr.onStopDownLoadingLockVideo();
			}else {
				VLog.i(TAG,"deviceDownloadMgr==null restart all");
				try {
					AppLib.getInstance().localResMgr.downMgr.start(null);
				} catch (Exception e) {
					VLog.e(TAG,e);
				}
			}
		}
        //恢复当前操作设备的缩略图下载
        PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurOprDev());
        if (playbackMgr != null) {
            playbackMgr.startDownloadThumbTask(mDevice.getCurOprDev());
        }
        //恢复关联设备的缩略图下载
        if(mDevice.isAssociateByHard()){
            Device thumbDevice;
            if(mDevice.getCurOprDev().isPostCamDev()){
                playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                thumbDevice = mDevice;
            }else {
                playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                thumbDevice = mDevice.getSlaveDev();
            }
            if (playbackMgr != null) {
                playbackMgr.startDownloadThumbTask(thumbDevice);
            }
        }
	}

	/**
	 * Guarded on the current connected device rather than the operating device used by restore; it
	 * starts SuperDownloadRunnable with true, stops thumbnail tasks on the connected device and
	 * the hardware partner when asked, and then stops the download manager.
	 */
	private void stopOtherResourceDownloading(boolean enablePlaybackThumb) {
		if (mDevice == null || mDevice.getCurConnectDev() == null)
			return;
		VThreadPool.start(new SuperDownloadRunnable(mDevice, true));
		if (enablePlaybackThumb) {
            //停止当前连接设备缩略图下载
            PlaybackMgr playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getCurConnectDev());
            if (playbackMgr != null) {
                playbackMgr.stopDownloadThumbTask();
            }
            if (mDevice.isAssociateByHard()) {
                if (mDevice.getCurOprDev().isPostCamDev()) {
                    playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice);
                } else {
                    playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev());
                }
                if (playbackMgr != null) {
                    //停止关联设备缩略图下载
                    playbackMgr.stopDownloadThumbTask();
                }
            }
        }
		AppLib.getInstance().localResMgr.downMgr.stop(null);
	}

	/**
	 * 收到文件删除消息时删除当前文件
	 */
	@Override
	public boolean msgArrival(int msgType, Object arg) {

    // Runs doDeleteFile for ALBUM_ANDROID_R_DELETE_LOCAL_FILE, then still lets the parent class
    // handle every message.
    if (msgType == GlobalMsgID.ALBUM_ANDROID_R_DELETE_LOCAL_FILE) {
    	doDeleteFile();
    }
		return super.msgArrival(msgType, arg);
	}

  public boolean isEdit() {
		return isEdit;
  }

	/**
	 * Used to show the selection count in edit mode.
	 */
	public void updateTitle(String title) {
		mTvDownloadImageTitle.setText(title);
	}
}
