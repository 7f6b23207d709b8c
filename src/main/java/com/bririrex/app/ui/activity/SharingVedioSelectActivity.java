/*
 * Shows a three-column grid of downloaded, non-deleted videos read from a content provider through
 * a CursorLoader, and lets the user pick one or several of them. The pick is returned to the
 * caller as a path array, and can optionally be passed to the crop page. onCreate runs initP,
 * handleBundle, initView, updateActionBarMenu and updateSelectTitle in that order, then
 * doDisplayBucketDetail builds the loader, whose cursor onLoadFinished swaps into
 * VideoCursorAdapter. For each bound cell the adapter starts a background task that reads the
 * duration (cached in durationInfos), the database record and a track flag, then loads the
 * thumbnail with Glide. selectList is the shared selection state, and mDeletedFiles collects
 * missing files that onDestroy hands to the video DAO for rescanning.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.albummgr.db.VVideoDao;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.handlerview.ddsport.SportHandHelper;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文件模块，选择视频页面
 */
public class SharingVedioSelectActivity extends AbsActionbarActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener{
    public static final String TAG = "SharingVedioSelectActivity";
    private static final int PRE_LOAD_FILE_SIZE = 100;
    /**
     * Bucket id of the default newest-first view; doDisplayBucketDetail only builds a loader for
     * this id or for a null bucket.
     */
    private static final int RECENTLY_BUCKET_ID = -1;
    /**
     * Column count for the grid; initP separately divides the usable width by 3 when sizing cells.
     */
    private static final int NUM_COLUMN = 3;
    public static final String SELECT_NEED_INTER_EDITPAGE_KEY = "select_inter_editpage";  //选完图片后是否进入编辑页面
    /**
     * Extra read in handleBundle; a value equal to SINGNALMODENUM selects single-pick mode, where
     * a new pick replaces the old one, and any other value caps the number of selected files.
     */
    public static final String SELECT_MAX_NUM_KEY = "select_max_num";
    public static final String EXTERNAL_SELECT_LIST_KEY = "external_select_list";	// 传来是进行选择的列表路径，包括图片和视频路径
    public static final String SELECT_RESULT_LIST_KEY = "select_result_list";		// 选择页面的结果
    private static final int SINGNALMODENUM = 1;
    /**
     * One id shared by initLoader, restartLoader and destroyLoader, so they all act on the same
     * loader.
     */
    private static int LOADER_ID = 102;
    /**
     * onActivityResult only handles results carrying this request code and ignores all others.
     */
    public static final int VIDEO_DISPLAY_REQUEST_CODE = 6;
    /**
     * Projection for the loader: bindView reads _id and file_path, getAllVideoDurationInfos reads
     * duration, and the selection filters on is_down_finish and is_deleted.
     */
    private String[] STORE_VEDIOS = {
            "_id",                // 0
            "file_path",            // 1
            "create_date",            // 2
            "duration",            // 3
            "is_down_finish",
            "is_deleted"
    };

    // 选择的文件路径列表
    private List<String> selectList;

    private List<Bucket> bucketList;
    private Context context;
    private GridView listView;
    private TextView bucketName;
    private DisplayMetrics dm;
    private ActionBar actionBar;
    private int selectMaxNum = SINGNALMODENUM; // 默认可选单一
    private boolean isEnterEditPage = false;
    /**
     * Chooses between restartLoader and initLoader in doDisplayBucketDetail.
     */
    private boolean isLoadInited = false;
    private int currentBucketId = RECENTLY_BUCKET_ID;	//当前选择所在的分类，默认：最近的
    /**
     * Filled by bindView when a row's file is missing and pruned when it is found again; onDestroy
     * reports what is left.
     */
    private Set<String> mDeletedFiles; //已经不存在的文件，需要通知scan删除
    /**
     * Read from the extra_video_share extra and forwarded unchanged to the crop page.
     */
    private boolean isShareVideo;

    /**
     * Built before initLoader or restartLoader is called, because onCreateLoader simply returns
     * this instance.
     */
    private CursorLoader cursorLoader;
    private CursorAdapter cursorAdapter;
    /**
     * Per-path duration cache written by the cell tasks and consulted first by
     * getAllVideoDurationInfos; an entry is stored only when the looked-up duration is zero or
     * more.
     */
    private HashMap<String, Long> durationInfos;
    /**
     * Unregistered from in onDestroy when it is non-null.
     */
    private LocalResService resMgr;
    private ContentResolver contentResolver;
    /**
     * MessageFormat pattern that updateSelectTitle fills with the current selection count.
     */
    private String selectCompleteFormat;

    /**
     * Dismissed in onDestroy if it was ever created.
     */
    private PopupWindow bucketListPopView;
    private View customView;
    private Holder lastSelect; // 缓存上次选择的文件,只在单选模式使用
    /**
     * Side length in pixels of each square cell, set in initP; used for the cover height and for
     * the Glide override size.
     */
    public int itemHeight = 0;
    private BucketAdapter bucketAdapter;
    private BitmapFactory.Options thumbnailOptions;
    private Bucket recentlybk;

    /**
     * Per-cell view references. Each holder is stored as the tag of both the cell and its select
     * button, so item clicks and onClick can reach it. It also tracks the cell's running task and
     * the path bound to it.
     */
    public static class Holder {
        public ImageView fileCoverImg;
        public ImageView fileSrCover; // 文件标示
        public ImageView fileSelectImg;
        public ImageView fileTagImg;
        public TextView durationTv;
        /**
         * Background load for the cell's current path; it is cancelled before the cell is rebound
         * to load another path.
         */
        public AsyncTask<Object, Void, VVideo> task;
        /**
         * Set by getView; passed to the player as the index into the array from
         * getAllVedioInCurrentBucket.
         */
        public int position;
        /**
         * Written by the cell task, true when SportHandHelper returns a value of zero or more; it
         * controls fileTagImg visibility.
         */
        public boolean isHasTrack;
        //判断是否成功加载图片，用于返回刷新时，提供机会重新绑定并加载图片
        public boolean isSetImageSucced = true;
        /**
         * Path last bound to this cell; together with isSetImageSucced it lets bindView skip a
         * reload.
         */
        public String path;
    }

    /**
     * Drops null or empty paths and does not deduplicate, so callers check checkSelect first.
     */
    private void add2selectList(String path) {
        if (TextUtils.isEmpty(path))
            return;
        selectList.add(path);
    }

    /**
     * Linear equality scan; a null or empty file always gives false.
     */
    private boolean checkInList(String file, List<String> list) {
        if (TextUtils.isEmpty(file))
            return false;
        for (String tmp : list) {
            if (file.equals(tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear scan over selectList; it runs once for every cell bind and every select click.
     */
    private boolean checkSelect(String file) {
        if (TextUtils.isEmpty(file))
            return false;
        for (String tmp : selectList) {
            if (file.equals(tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the null or recent bucket is handled: it queries rows with is_down_finish 1 and
     * is_deleted 0, newest create_date first. Any other bucket id does nothing.
     */
    private void doDisplayBucketDetail(Bucket bucket){
        if(bucket == null || bucket.bucketId == RECENTLY_BUCKET_ID){
            cursorLoader = new CursorLoader(this, VVideoDao.CONTENT_URI,
                    STORE_VEDIOS, "is_down_finish = ? and is_deleted = ?",
                    new String[] { "1", "0" }, "create_date desc");
            
            // initLoader reuses an existing loader with this id, while restartLoader discards it
            // and calls onCreateLoader again for the new cursorLoader.
            if(isLoadInited)
                getLoaderManager().restartLoader(LOADER_ID, null, this);
            else
                getLoaderManager().initLoader(LOADER_ID, null, this);
        }
        
    }


    /**
     * 获取当前分类，所有视频路径数组
     *
     * @return
     */
    private String[] getAllVedioInCurrentBucket() {
        // Paths are collected in cursor order so a cell's position indexes the same file in the
        // result. For example, with cursor rows a, b, c and a selected d, the result is [a, b, c,
        // d], and position 1 opens b.
        ArrayList<String> list = new ArrayList<String>();

        Cursor cursor = cursorAdapter.getCursor();
        // An empty cursor adds no rows, but a cursor must already have been swapped into the
        // adapter.
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndexOrThrow("file_path");

            do {
                list.add(cursor.getString(index));
            } while (cursor.moveToNext());
        }
        // Selected files outside the loaded rows go after all cursor rows, so they never shift the
        // indexes of cursor items.
        for (String file : selectList) {
            if (!checkInList(file, list)) {
                // 不在当前分类的已选视频也需要传到播放界面
                list.add(file);
            }
        }
        // The list always holds at least every cursor row, so toArray either fills this array
        // exactly or allocates one sized to the list; the result length equals the list size.
        int len = cursorAdapter.getCursor().getCount();
        return list.toArray(new String[len]);
    }

    /**
     * 获取选中的视频的时长数组
     *
     * @return
     */
    private long[] getAllVideoDurationInfos() {
        // The result is parallel to selectList: index i holds the duration of selectList.get(i),
        // and it stays 0 when no source gives a value.
        long[] durationsSelected = new long[selectList.size()];
        Cursor cursor = cursorAdapter.getCursor();
        for (int i = 0; i < selectList.size(); i++) {
            // Sources are tried in order: the durationInfos cache, then VideoOperateService if it
            // returns more than 0, then the cursor's duration column.
            if (durationInfos.containsKey(selectList.get(i))) {
                durationsSelected[i] = durationInfos.get(selectList.get(i));
            } else {
                long duration = 0;
                if ((duration = VideoOperateService.getVideoDuration(selectList.get(i))) > 0) {
                    durationsSelected[i] = duration;
                } else {
                    // The cursor is rescanned from the top for each uncached file, stopping at the
                    // first row with a matching path.
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex("file_path");
                        int duration_index = cursor.getColumnIndex("duration");
                        do {
                            String path = cursor.getString(index);

                            if (selectList.get(i).equals(path)) {
                                String duration_str = cursor.getString(duration_index);

                                // Text that StringUtils.isNumbers rejects is replaced with "0", so
                                // parseLong receives a number string.
                                if (!StringUtils.isNumbers(duration_str)) {
                                    duration_str = "0";
                                }

                                durationsSelected[i] = Long.parseLong(duration_str);
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        }

        return durationsSelected;
    }

    /**
     * 处理外部传过来的参数
     */
    private void handleBundle() {
        // Must run after initP, because it appends to selectList, which initP creates.
        Bundle bundle = getIntent().getExtras();
        String[] external_select_list = null;
        if (bundle != null) {
            isShareVideo = bundle.getBoolean("extra_video_share");
            // With no extra, the default of SINGNALMODENUM (single pick) is kept.
            selectMaxNum = bundle.getInt(SELECT_MAX_NUM_KEY, selectMaxNum);
            external_select_list = bundle.getStringArray(EXTERNAL_SELECT_LIST_KEY);
            isEnterEditPage = bundle.getBoolean(SELECT_NEED_INTER_EDITPAGE_KEY, false);
        }

        // Preselects the caller's paths in their original order, skipping empty entries and
        // duplicates.
        if (external_select_list != null) {
            for (String file : external_select_list) {
                if (!checkSelect(file)) {
                    add2selectList(file);
                }
            }
        }
    }

    /**
     * Must run first in onCreate; the other setup steps use the fields assigned here.
     */
    private void initP() {
        context = this;
        resMgr = AppLib.getInstance().localResMgr;
        contentResolver = getContentResolver();
        selectList = Collections.synchronizedList(new ArrayList<String>());
        bucketList = new ArrayList<Bucket>();
        int imgSpacing = getResources().getDimensionPixelSize(R.dimen.album_file_item_vertical_spacing);
        dm = getResources().getDisplayMetrics();
        // The cell width is the screen width minus two spacings, split in three. For example, 1080
        // px with 24 px spacing gives (1080 - 48) / 3 = 344.
        itemHeight = (dm.widthPixels - imgSpacing * 2)/3;
        selectCompleteFormat = getString(R.string.share_select_vedio_num);
        actionBar = getSupportActionBar();
        thumbnailOptions = new BitmapFactory.Options();
        thumbnailOptions.inDither = false;
        thumbnailOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        durationInfos = new HashMap<String, Long>();
    }

    /**
     * The adapter starts with a null cursor and gets rows only when onLoadFinished swaps one in;
     * until then the empty view is shown.
     */
    private void initView() {
        setContentView(R.layout.sharing_vedio_select_activity_layout);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        actionBar.setDisplayHomeAsUpEnabled(false);
        listView = (GridView) findViewById(R.id.file_layout_girdView);
        listView.setNumColumns(NUM_COLUMN);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        listView.setVerticalScrollBarEnabled(false);
        cursorAdapter = new VideoCursorAdapter(context, null, CursorAdapter.FLAG_AUTO_REQUERY);
        listView.setAdapter(cursorAdapter);
        itemClickLisenter = new ItemOnClickListener();
        listView.setOnItemClickListener(itemClickLisenter);
    }

    /**
     * Finds an equal entry and removes it by value; when nothing matches, remove(null) changes
     * nothing, since add2selectList never stores null.
     */
    private void removeSelect(String file) {
        if (TextUtils.isEmpty(file))
            return;
        String path = null;
        for (String tmp : selectList) {
            if (file.equals(tmp)) {
                path = tmp;
            }
        }
        selectList.remove(path);
    }

    /**
     * 保存编辑页面结果
     */
    private void saveResult(boolean isOK) {
        // The selection is written onto this activity's own launching intent, so the caller
        // receives the list for both OK and cancelled results.
        String[] resultArray = selectList.toArray(new String[selectList.size()]);
        final Intent intent = getIntent();
        intent.putExtra(SELECT_RESULT_LIST_KEY, resultArray);
        if (isOK) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);

        }
    }

    /**
     * Sends the selected paths and their durations as parallel arrays in selectList order.
     */
    private void startEditPage() {
        String[] file_selected = selectList.toArray(new String[selectList.size()]);
        Intent intent = new Intent(this, ShareVideoCropActivity.class);
        intent.putExtra("all_res_list", file_selected);
        intent.putExtra("all_duration_list", getAllVideoDurationInfos());
        intent.putExtra("extra_video_share", isShareVideo);
        startActivity(intent);
    }

    /**
     * Opens the player on the whole current list, starting at the tapped cell's index.
     */
    private void startVedioPlayActivity(Holder holder) {
        Intent intent = new Intent(this, LocalPlayerActivity.class);
        intent.putExtra("extra", getAllVedioInCurrentBucket());
        intent.putExtra("position", holder.position);
        startActivity(intent);
    }

    /**
     * bucketName is created in updateActionBarMenu, so this must not run before it.
     */
    private void updateSelectTitle() {
        // 更新选择的数量
        bucketName.setText(MessageFormat.format(selectCompleteFormat, selectList.size()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is ignored. Otherwise the returned array replaces the selection with
        // duplicates dropped. RESULT_OK then finishes with that selection, and any other code only
        // refreshes the title and grid.
        if (requestCode == VIDEO_DISPLAY_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            final Intent intent = data;
            String[] resultArray = intent.getStringArrayExtra(SELECT_RESULT_LIST_KEY);
            if (resultArray != null) {
                selectList.clear();
                for (String tmp : resultArray) {
                    if (!checkSelect(tmp)) {
                        add2selectList(tmp);
                    }
                }
                if (resultCode == RESULT_OK) {
                    saveResult(true);
                    finish();
                }
                updateSelectTitle();
                // Rebinding every visible cell redraws its select mark from the new selectList.
                cursorAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.select_tag_img:
            // 点击文件选择按钮
            Holder holder = (Holder) v.getTag();
            if (!checkSelect(holder.path)) {
                // 限制超过最大数后无法选择
                if (selectMaxNum == SINGNALMODENUM || selectList.size() < selectMaxNum) {

                } else {
                    VToast.makeLong(MessageFormat.format(getString(R.string.share_select_limit_vedio), selectMaxNum));
                    return;
                }
                // lastSelect is a recycled grid cell, so its path may now show a different file;
                // the earlier pick is cleared from the list itself, whatever that cell holds.
                if (selectMaxNum == SINGNALMODENUM && lastSelect != null) {
                    // 单选模式，取消上次选择
                    selectList.clear();
                    lastSelect.fileSelectImg.setBackgroundResource(R.drawable.bg_unselect_tag);
                }
                add2selectList(holder.path);
                holder.fileSelectImg.setBackgroundResource(R.drawable.bg_select_tag);
                // Updated in both modes but read only in single-pick mode.
                lastSelect = holder;
            } else {
                // 取消选择
                removeSelect(holder.path);
                holder.fileSelectImg.setBackgroundResource(R.drawable.bg_unselect_tag);

            }
            updateSelectTitle();
            break;
        // Completing with an empty selection is refused only when the edit page is required;
        // otherwise an empty list is returned as OK.
        case R.id.select_complete_text_ly:
            // 完成
            if (selectList.size() <= 0 && isEnterEditPage) {
                // 如果需要进入编辑，至少要选择一个文件才允许点击
                // 否则直接返回
                VToast.makeLong(R.string.share_select_some_vedio);
            } else {
                // Only the first selected file is checked for existence before finishing.
                if (selectList.isEmpty() || new File(selectList.get(0)).exists()) {
                    saveResult(true);
                    // 需要编辑时，先进入编辑页面
                    if (isEnterEditPage) {
                        // The OK result is already set before the crop page opens, and this page
                        // finishes either way.
                        startEditPage();
                    }
                    finish();
                } else {
                    VToast.makeLong(R.string.album_con_deleted_file);
                }


            }
            break;
        // Returns the current list with RESULT_CANCELED and closes.
        case R.id.comm_btn_cancel_ly:
            // 取消
            saveResult(false);
            finish();
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base-class flag rotationAllowed is false, the page closes before any field is
        // initialised.
        if (!rotationAllowed) {
            finish();
            return;
        }
        setGestureEnable(true);
        initP(); // 先初始化成员变量
        handleBundle();	// 先获取参数
        initView();		// 再初始化页面
        // Must come before updateSelectTitle, because it creates the bucketName view that method
        // writes to.
        updateActionBarMenu();
        updateSelectTitle();
        // A null bucket starts the recent-videos loader.
        doDisplayBucketDetail(null);
    }

    /*
     * (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ignores id and args and returns the loader prepared by doDisplayBucketDetail.
        return cursorLoader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bucketListPopView != null)
            bucketListPopView.dismiss();
        if (resMgr != null)
            resMgr.unRegister(this);
        // Destroying the loader lets onLoaderReset detach its cursor from the adapter.
        getLoaderManager().destroyLoader(LOADER_ID);
        // Paths still recorded as missing at close are handed to the video DAO's scanFileByPath in
        // one call.
        if (mDeletedFiles != null && mDeletedFiles.size() > 0) {
            String[] params = new String[mDeletedFiles.size()];
            params = mDeletedFiles.toArray(params);
            AppLib.getInstance().localResMgr.videoDao.scanFileByPath(params);
            VLog.v(TAG, "notify not exists flies : " + mDeletedFiles.toString());
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor, unlike changeCursor, leaves the old cursor open; the loader that delivered
        // it manages its lifetime.
        cursorAdapter.swapCursor(null);
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Unlike the cancel button, this sets no result list.
        case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the action bar.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("InflateParams")
    @Override
    public void updateActionBarMenu() {
        // Replaces the action bar content with a custom layout and routes three of its views to
        // onClick. The bucket name area has no case there, so tapping it does nothing.
        super.updateActionBarMenu();

        // 设置显示自定义标题
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // 得到自定义的title
        customView = getLayoutInflater().inflate(R.layout.share_vedio_select_custom_layout, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customView, lp);

        // 设置标题内容
        bucketName = (TextView) customView.findViewById(R.id.bucket_name_text);
        bucketName.setVisibility(View.GONE);
        View selectCompleteLy = customView.findViewById(R.id.select_complete_text);
        // When the resource manager reports that an update is due and the app runs in the listed
        // mode, the complete button gets a transparent background.
        if (AppLib.getInstance().resMgr.isShouldUpdate && GlobalConfig.appMode == GlobalConfig.APP_MODE.BelteTix) {
            selectCompleteLy.setBackgroundColor(ContextCompat.getColor(this, R.color.comm_transparent_00));
        }
        // 标题栏点击事件
        customView.findViewById(R.id.bucket_name_text_ly).setOnClickListener(this);
        customView.findViewById(R.id.select_complete_text_ly).setOnClickListener(this);
        customView.findViewById(R.id.comm_btn_cancel_ly).setOnClickListener(this);
    }


    /*
     * (non-Javadoc)
     * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Hands the new cursor to the grid, which rebinds its cells from it.
        cursorAdapter.swapCursor(cursor);
        
    }

    /*
     * ---------------------------------------- new inner class ----------------------------------------
     */
    private class VideoCursorAdapter extends CursorAdapter {

        public VideoCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        /**
         * Binds one cell in several stages. First it sets the overlay and the select mark. It then
         * returns early for a missing file or an unchanged path that loaded well. Otherwise it
         * starts a background task for duration, record and thumbnail.
         */
        @SuppressLint("NewApi")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final Holder holder = (Holder) view.getTag();
            final String path = cursor.getString(cursor.getColumnIndex("file_path"));
            final String id = cursor.getString(cursor.getColumnIndex("_id"));

            String file_name = FileUtils.getFileName(path);

            // Files whose names start with f_sport_ show the fileSrCover overlay.
            if(file_name.startsWith("f_sport_")){
                holder.fileSrCover.setVisibility(View.VISIBLE);
            }
            else{
                holder.fileSrCover.setVisibility(View.GONE);
            }

            if (path == null || id == null) {
                return;
            }
            final File fileObj = new File(path);
            // A missing file is recorded for rescanning, and the cell keeps whatever select mark
            // and image it showed before.
            if (!fileObj.exists()) {
                if (mDeletedFiles == null) {
                    mDeletedFiles = new HashSet<String>();
                }
                mDeletedFiles.add(path);
                return;
            }
            
            // A file that exists again is no longer reported.
            if (mDeletedFiles != null && mDeletedFiles.contains(path)) {
                mDeletedFiles.remove(path);
            }

            // 显示选择按钮
            holder.fileSelectImg.setVisibility(View.VISIBLE);

            // 处理选择状态
            holder.fileCoverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (checkSelect(path)) {
                // 设置选择状态
                holder.fileSelectImg.setBackgroundResource(R.drawable.bg_select_tag);
                if (selectMaxNum == SINGNALMODENUM) {
                    // Cells are recycled, so lastSelect is reset to whichever cell currently shows
                    // the selected file.
                    lastSelect = holder; // 单选模式，只记录最后一次选择
                }
            } else {
                // 设置非选择状态
                holder.fileSelectImg.setBackgroundResource(R.drawable.bg_unselect_tag);
            }

            // 没有加载过的文件或者已经加载但失败的文件需要重新加载图片
            if(path.equals(holder.path) && holder.isSetImageSucced){
                return;
            }
            
            holder.path = path;
            // A recycled cell may still be loading a previous file, so that load is cancelled
            // first.
            if (holder.task != null)
                holder.task.cancel(true);
            holder.task = new AsyncTask<Object, Void, VVideo>() {
                private Holder boundHolder;
                private String boundPath;
                long duration;
                {
                    // Captures the holder and the path at creation, so onPostExecute can tell
                    // whether the cell was rebound meanwhile.
                    boundHolder = holder;
                    boundPath = boundHolder.path;
                }

                @Override
                protected VVideo doInBackground(Object... params) {
                    // Runs off the main thread; the duration comes from the cache or from
                    // VideoOperateService, and is cached only when it is zero or more.
                    if (SharingVedioSelectActivity.this.durationInfos
                            .containsKey(holder.path)) {
                        duration = SharingVedioSelectActivity.this.durationInfos
                                .get(holder.path);
                    } else {
                        if ((duration = VideoOperateService.getVideoDuration(holder.path)) >= 0) {
                            SharingVedioSelectActivity.this.durationInfos.put(holder.path, duration);
                        }
                    }
                    VLog.v(TAG, "path=" + path + ",id=" + id + ",duration=" + duration);
                    // The database record supplies cacheImgUrl, the thumbnail file that
                    // onPostExecute loads.
                    VVideo item = AppLib.getInstance().localResMgr.videoDao.queryByFilePath(holder.path);
                    int rs = SportHandHelper.isHasLoclSportData(holder.path);
                    holder.isHasTrack = rs >= 0 ? true : false;
                    return item;
                }

                @Override
                protected void onPostExecute(VVideo item){
                    // A negative duration leaves the cell's previous duration text in place.
                    if (duration >= 0)
                        boundHolder.durationTv.setText(TimeUtils
                                                .generateTimeMinSec(duration));
                    // No record or no cached image marks the load as failed, so the next bind of
                    // this cell retries.
                    if (item == null || item.cacheImgUrl == null) {
                        boundHolder.isSetImageSucced = false;
                        return;
                    }

                    boundHolder.isSetImageSucced = true;
                    // 判断需要显示的path和之前一次设置的path是否一致，不一致则略过
                    if (boundPath.equals(holder.path)) {
                        holder.fileTagImg
                                .setVisibility(holder.isHasTrack ? View.VISIBLE
                                        : View.INVISIBLE);
                        try {
                            // Decodes the cached image file at itemHeight square with centre crop,
                            // and skips Glide's disk cache.
                            Glide.with(SharingVedioSelectActivity.this.context)
                                    .load(new File(item.cacheImgUrl))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(itemHeight, itemHeight)
                                    .centerCrop()
                                    .into(holder.fileCoverImg);
                        } catch (Exception e) {
                            VLog.e(TAG, e);
                        }
                    }
                }

                @Override
                protected void onPreExecute()
                {
                    // Clears the previous image before the new load starts, so a recycled cell
                    // does not show the old file's cover.
                    boundHolder.fileCoverImg.setImageBitmap(null);
                    super.onPreExecute();
                }
            };
            SystemUtils.asyncTaskExec(holder.task);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.CursorAdapter#getCount()
         */
        @Override
        public int getCount() {
            return super.getCount();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.CursorAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return super.getItem(position);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.CursorAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Creates a view when none is recycled, sizes it and records the position, then moves
            // the cursor and binds. Unlike the base version, a failed move throws.
            if (view == null)
                view = newView(context, null, parent);
            Holder holder = (Holder) view.getTag();
            ViewGroup.LayoutParams params = holder.fileCoverImg.getLayoutParams();
            params.height = itemHeight;
            holder.fileCoverImg.setLayoutParams(params);

            ViewGroup.LayoutParams fileSrCoverParams = holder.fileSrCover.getLayoutParams();
            fileSrCoverParams.height = itemHeight;
            holder.fileSrCover.setLayoutParams(params);

            // Stored so that item clicks and the player start index match this cursor row.
            holder.position = position;
            if (!getCursor().moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            bindView(view, context, getCursor());
            return view;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is tagged on both the root view and the select button, so onClick can get
            // it from the button alone.
            Holder holder = new Holder();
            View view = View.inflate(SharingVedioSelectActivity.this, R.layout.share_vedio_griditem_layout, null);
            holder.fileCoverImg = (ImageView) view.findViewById(R.id.file_cover_img);
            holder.fileSelectImg = (ImageView) view.findViewById(R.id.select_tag_img);
            holder.fileTagImg = (ImageView) view.findViewById(R.id.video_tag_img);
            holder.durationTv = (TextView) view.findViewById(R.id.video_duration_txt);
            holder.fileSrCover = (ImageView) view.findViewById(R.id.file_sr_cover);
            // Select taps go to the activity's onClick under the select_tag_img case.
            holder.fileSelectImg.setOnClickListener(SharingVedioSelectActivity.this);
            view.setTag(holder);
            holder.fileSelectImg.setTag(holder);
            return view;
        }
    }

    /**
     * Tapping a cell, rather than its select button, opens the player at that cell's position.
     */
    private class ItemOnClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Holder holder = (Holder) view.getTag();
            startVedioPlayActivity(holder);
        }
    }

    private ItemOnClickListener itemClickLisenter;

    /**
     * A named video group with a thumbnail path and an item count, as shown by BucketAdapter rows.
     */
    private static class Bucket{
        int bucketId;
        String bucketName;
        String thumbnailPath;
        int count;
        public Bucket(int id, String name){
            this.bucketId = id;
            this.bucketName = name;
        }
    }


    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    public boolean msgArrival(int catalog, Object obj) {
        return false;
    }

    /**
     * Rows for the bucket list, each showing the bucket name, its count, a select mark when its id
     * equals currentBucketId, and a thumbnail decoded off the main thread.
     */
    private class BucketAdapter extends BaseAdapter {
        Holder currentHolder;
        private SharingVedioSelectActivity activity;
        private List<Bucket> list;
        private class Holder{
            ImageView thumbnailImg;
            TextView nameTv;
            TextView numTv;
            ImageView selectImg;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Bucket getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).bucketId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView ==null){
                currentHolder = new Holder();
                convertView =  View.inflate(activity, R.layout.share_bucket_pop_item, null);
                currentHolder.thumbnailImg = (ImageView)convertView.findViewById(R.id.bucket_thumail);
                currentHolder.selectImg = (ImageView)convertView.findViewById(R.id.bucket_select);
                currentHolder.nameTv = (TextView)convertView.findViewById(R.id.bucket_info_name);
                currentHolder.numTv =  (TextView)convertView.findViewById(R.id.bucket_info_num);
                convertView.setTag(currentHolder);
            }
            // Reads the holder from the tag for both new and recycled rows.
            currentHolder = (Holder) convertView.getTag();
            currentHolder.nameTv.setText(getItem(position).bucketName);
            currentHolder.numTv.setText("" + getItem(position).count);

            // Only the bucket matching the activity's currentBucketId shows the selected mark.
            if(getItem(position).bucketId == activity.currentBucketId){
                currentHolder.selectImg.setBackgroundResource(R.drawable.bg_select_tag);
            }
            else{
                currentHolder.selectImg.setBackgroundResource(R.drawable.bg_unselect_tag);
            }
            // 异步加载分类缩略图
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {

                // Captured when the task is created, so the bitmap goes to the view this row had
                // at that moment.
                private ImageView mView = currentHolder.thumbnailImg;

                @Override
                protected Bitmap doInBackground(Object... params) {
                    try {
                        // Decodes a 100 by 100 thumbnail; the last argument is passed through to
                        // ImgUtils as given.
                        return ImgUtils.getImageThumbnail(getItem(position).thumbnailPath, 100, 100, true);
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError or any other exception the task returns null, and
                        // onPostExecute then clears the image.
                        System.gc();
                        VLog.e(TAG, "OutOfMemoryError");
                        return null;
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    mView.setImageBitmap(result);
                }
            });
            return convertView;
        }

    }

}
