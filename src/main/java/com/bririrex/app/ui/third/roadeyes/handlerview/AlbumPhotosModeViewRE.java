/*
 * Shows the local album as a one-column grid of folders, one per special album id (all videos, all
 * images, favourites, warnings, tracks) or per album with a positive id, and lets the user open a
 * folder or multi-select folders and delete their contents. The handler's folder list is held in
 * folderList and drawn by FolderAdapter, whose rows load their covers through each Holder's
 * coverTask. A long press enters selection mode, which shows a bottom delete dialog and an
 * action-mode bar; selectSet, isActionMode and actionMode are shared by the click listeners, the
 * action-mode callback and the delete path, and deletion runs on a VRunnable. Resource-manager
 * messages reload or redraw the list through the global UI handler, and setContainer must be
 * called before any long press because intoActionMode and exitActionMode use the fragment.
 */
package com.bririrex.app.ui.third.roadeyes.handlerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.activity.AlbumThumbActivity;
import com.bririrex.app.ui.activity.MainActivity;
import com.bririrex.app.ui.activity.TracesActivity;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.AlbumFragment;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 相册文件夹
 */

public class AlbumPhotosModeViewRE extends AbsHandlerView implements IMsgObserver {
    private Context context;
    private AlbumPhotosModeHandler resHandler;
    private LocalResService resMgr;
    public int itemHeight = 0;// 图片实际的高度。
    private int imgWith = 0;// 图片实际的宽度。
    private DisplayMetrics dm;
    private GridView listView;
    private View emptyView;
    private FolderAdapter folderAdapter;
    /**
     * Rows drawn by FolderAdapter; initData replaces it with the reference returned by the handler
     * rather than copying the contents.
     */
    private List<VFolder> folderList;
    private MainActivity activity;
    /**
     * Pattern whose placeholder MessageFormat fills with the number of selected folders.
     */
    private String acitonBarTitleFormat;
    private BottomDialog bottomDlg;
    private AlbumFragment fragment;
    /**
     * Folders picked in selection mode; membership relies on VFolder's own equals and hashCode.
     */
    private HashSet<VFolder> selectSet;
    /**
     * True between intoActionMode and exitActionMode; it decides whether a tap toggles selection
     * or opens the folder.
     */
    private boolean isActionMode = false;
    /**
     * Last mode started; it is kept after the mode ends, and updateActionBarTitle only checks it
     * for null.
     */
    private ActionMode actionMode;
    /**
     * Set by the first tap that opens a folder so repeated taps start nothing more, until
     * refreshUI clears it.
     */
    private boolean clickTag = false;
    public static final int NUM_COLUMN = 1;
    public static final String TAG = "AlbumPhotosModeViewRE";
    /**
     * Tells exitActionMode whether to restart thumbnail work; the delete path clears it so the
     * restart happens on the worker after the files are gone.
     */
    private boolean isRedoThumbnail = true;

    public AlbumPhotosModeViewRE(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Both constructors cast the context, so this view can only be built inside a
        // MainActivity; any other context throws ClassCastException here.
        this.activity = (MainActivity) context;
        init();
    }

    public AlbumPhotosModeViewRE(Context context) {
        super(context);
        this.context = context;
        this.activity = (MainActivity) context;
        init();
    }

    /**
     * 初始化控件
     */
    @SuppressLint("InflateParams")
    private void init() {
        resMgr = AppLib.getInstance().localResMgr;
        resHandler = resMgr.photosModeHandler;
        folderList = new ArrayList<>();
        // Passing this as root attaches the layout's children to this view.
        View.inflate(context, R.layout.album_handler_photo_grid_roadeyes, this);
        listView = (GridView) findViewById(R.id.folder_layout_girdView);
        emptyView = findViewById(R.id.folder_layout_girdView_emptyview);
        // The grid shows emptyView whenever the adapter's count is zero.
        listView.setEmptyView(emptyView);
        listView.setNumColumns(NUM_COLUMN);
        folderAdapter = new FolderAdapter();
        listView.setAdapter(folderAdapter);
        listView.setVerticalScrollBarEnabled(false);
        // A transparent selector hides the default press highlight on rows.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initListener();
        acitonBarTitleFormat = context.getString(R.string.comm_title_choice_nums);
        selectSet = new HashSet<>();
        initBottomMenu();
        // Must run after the adapter is set, because initData notifies folderAdapter.
        initData();
        // Both registrations are undone by onDestroy through unRegister.
        resMgr.register(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, this);
        resMgr.register(GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED, this);
    }

    private void initBottomMenu() {
        View dlgView = View.inflate(getContext(), R.layout.album_folder_bottommenu_layout, null);
        // Casts context to Activity for the dialog; the dialog is only shown from intoActionMode.
        bottomDlg = new BottomDialog((Activity) context, dlgView);
        dlgView.findViewById(R.id.root_detele_btn_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown and no confirm dialog opens.
                if (selectSet.isEmpty()) {
                    VToast.makeShort(R.string.album_msg_select_zero);//未选择要删除的文件
                    return;
                }
                final InfoSimpleDlg confirmDlg = DialogUitls.createConfirmDlg(context, context.getString(R.string.album_con_confirm_delete_folder));
                confirmDlg.isBackCancel = true;
                confirmDlg.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared so the exitActionMode call below skips redothumbUtil; the worker
                        // calls it itself once deletion is done.
                        isRedoThumbnail = false;
                        // The selection is copied first because exitActionMode calls
                        // doSelectAll(false), which empties selectSet; without the copy the worker
                        // would receive an empty set.
                        final Set<VFolder> deleteList = new HashSet<>();
                        deleteList.addAll(selectSet);
                        AlbumPhotosModeViewRE.this.exitActionMode();
                        // Finishing the mode calls onDestroyActionMode, which runs exitActionMode
                        // a second time; by then the selection is already empty and
                        // isRedoThumbnail is false, so the repeat only dismisses and resets again.
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        confirmDlg.dismiss();
                        // Deletion and the thumbnail restart run on a separate VRunnable, so the
                        // UI thread is not blocked by DAO queries and file deletion.
                        new VRunnable("doDeleteFolder"){
                            @Override
                            public void vrun() {
                                doDeleteFolder(deleteList);
                                AppLib.getInstance().localResMgr.redothumbUtil();
                            }
                        }.start();
                    }
                });
                confirmDlg.show();
            }
        });
    }

    /**
     * 初始化业务数据
     */
    private void initData() {
        // A hidden view skips loading; refreshUI or a later message reloads it.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // The callback ignores its argument and returns null, so only the list returned directly
        // is used.
        List<VFolder> folders = resHandler.getFolderList(new VCallBack() {
            @Override
            public Object callBack(Object folderList) {
                return null;
            }
        });
        // If the handler returns the same list object, nothing is redrawn.
        if (folderList == folders) {
            return;
        }
        // The grid is invalidated before the swap and notified after it, so it rebuilds its rows
        // against the new list.
        folderAdapter.notifyDataSetInvalidated();
        folderList = folders;
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * 计算列表项及封面图片的尺寸
     */
    private void initListener() {
        // Despite its name, this computes the row sizes. Example: a 1080x1920 screen gives min
        // 1080, (1080 - 32) * 2.7 / 3.7 = 764.7, truncated to imgWith 764.
        dm = getResources().getDisplayMetrics();
        imgWith = (int) ((Math.min(dm.widthPixels, dm.heightPixels) - 32) * 2.7 / 3.7);
        // Height keeps a 16:9 ratio to the width; 764 * 9 / 16 = 6876 / 16 = 429 after integer
        // division.
        itemHeight = imgWith * 9 / 16;
    }

    private OnClickListener itemOnclickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Holder comes from the tag set in getView when the row was inflated.
            Holder holder = (Holder) v.getTag();
            if (isActionMode) {
                // In selection mode a tap toggles the folder in selectSet, updates the check icon
                // on this row only and refreshes the count in the title.
                if (selectSet.contains(holder.folder)) {// 选中状态
                    selectSet.remove(holder.folder);
                    updateFolderSelectImg(holder, true, false);
                } else {
                    selectSet.add(holder.folder);
                    updateFolderSelectImg(holder, true, true);
                }
                updateActionBarTitle();
            } else {
                // Folders with no files ignore taps outside selection mode.
                if (holder.folder.fileNum > 0) {
                    if (clickTag)
                        return;
                    clickTag = true;
                    // The track folder opens TracesActivity with FLAG_ACTIVITY_CLEAR_TOP; every
                    // other folder opens AlbumThumbActivity with its album id under file_list_key.
                    if (holder.folder.albumId == AlbumPhotosModeHandler.KEY_ALL_TRACK) {
                        Intent intent = new Intent(context, TracesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("file_list_key", holder.folder.albumId);
                        int f = holder.folder.albumId;
                        // The title is chosen in order: the all-video, all-image, favourites and
                        // warning ids map to their label strings, a positive id maps to the album
                        // name, and anything else gives an empty string. Example: an albumId equal
                        // to KEY_ALL_FAVE sends the favourites label.
                        intent.putExtra("title_key", f == AlbumPhotosModeHandler.KEY_ALL_VIDEO ? activity.getString(R.string.album_lable_folder_all_video) : (f == AlbumPhotosModeHandler.KEY_ALL_IMAGE ? activity
                                .getString(R.string.album_lable_folder_all_image) : (f == AlbumPhotosModeHandler.KEY_ALL_FAVE ? activity.getString(R.string.album_lable_folder_all_fave) : (f == AlbumPhotosModeHandler.KEY_ALL_WARN ? activity
                                .getString(R.string.album_lable_folder_all_warn) : (f > 0 ? resMgr.getAlbumNameById(holder.folder.albumId) : "")))));
                        intent.setClass(context, AlbumThumbActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
    };

    private OnLongClickListener itemOnlongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            intoActionMode(v);
            // Returning true stops the normal click from running after the long press;
            // intoActionMode calls performClick, which selects the pressed folder.
            return true;
        }
    };

    /**
     * Drives the bar shown during selection; its only action toggles select-all, and closing the
     * bar leaves selection mode.
     */
    public class ActionModeCallback implements androidx.appcompat.view.ActionMode.Callback {

        private static final String TAG = "ActionModeCallback";

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            // Only menu_select is handled; other items return false so they are not consumed here.
            switch (item.getItemId()) {
                case R.id.menu_select:
                    // The item's checked flag records the current state: a checked item clears the
                    // selection, an unchecked one selects all, and the icon follows the new state.
                    if (item.isChecked()) {
                        doSelectAll(false);
                        item.setChecked(false);
                        item.setIcon(R.drawable.comm_img_actionbar_checkall_not_nor);
                    } else {
                        doSelectAll(true);
                        item.setChecked(true);
                        item.setIcon(R.drawable.comm_img_actionbar_checkall_nor);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.comm_select_opt_menu, menu);
            // Returning true lets the action mode start with the inflated menu.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Closing the bar by any means, including back, also leaves selection mode through
            // exitActionMode.
            exitActionMode();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // False reports that the menu was not changed.
            return false;
        }

    }

    /**
     * 删除文件夹
     *
     * @param folderList 选中的文件夹集合
     */
    private void doDeleteFolder(Collection<VFolder> folderList) {
        // Runs on the delete worker and gathers every file of the given folders before deleting
        // them in one call. Special ids collect files across the whole image and video DAOs
        // (favourites with queryAllExistFave(true), warnings with queryAllExistByType(0)); any
        // other id collects the files of that album.
        List<VBaseFile> delFiles = new ArrayList<>();
        for (VFolder folder : folderList) {
            if (folder.albumId == AlbumPhotosModeHandler.KEY_ALL_IMAGE) {
                delFiles.addAll(resMgr.imageDao.queryAllExist());
            } else if (folder.albumId == AlbumPhotosModeHandler.KEY_ALL_VIDEO) {
                delFiles.addAll(resMgr.videoDao.queryAllExist());
            } else if (folder.albumId == AlbumPhotosModeHandler.KEY_ALL_WARN) {
                delFiles.addAll(resMgr.imageDao.queryAllExistByType(0));
                delFiles.addAll(resMgr.videoDao.queryAllExistByType(0));
            } else if (folder.albumId == AlbumPhotosModeHandler.KEY_ALL_FAVE) {
                delFiles.addAll(resMgr.imageDao.queryAllExistFave(true));
                delFiles.addAll(resMgr.videoDao.queryAllExistFave(true));
            } else if(folder.albumId == AlbumPhotosModeHandler.KEY_ALL_TRACK) {
                // Track entries are not collected into delFiles: each local Resfrag is deleted
                // directly through LocalStoryService.
                VLog.v(TAG, "doDeleteFolder KEY_ALL_TRACK");
                LocalStoryService storyService = LocalStoryService.instance();
                for (Resfrag resf : storyService.getLocalResFrags()) {
                    storyService.doDelete(resf);
                }
                // If no earlier folder in the loop added files, ALBUM_LOCAL_FILE_NUMBER_CHANGE is
                // sent here, which msgArrival answers by reloading the list.
                if (delFiles.isEmpty())
                    resMgr.notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
            } else {
                delFiles.addAll(resMgr.imageDao.queryAllByAlbumId(folder.albumId));
                delFiles.addAll(resMgr.videoDao.queryAllByAlbumId(folder.albumId));
            }
            // Zeroing the count makes the folder count as empty for taps and for getView until the
            // list is reloaded.
            folder.fileNum = 0;
        }
        // Called even when delFiles is empty, for example when only the track folder was selected.
        resMgr.deleteFiles(delFiles);
        VToast.makeShort(R.string.album_msg_all_folder_deleted);//删除文件夹成功
    }

    /**
     * 全选
     *
     * @param isSelectAll true 是全选，false 不是全选
     */
    private void doSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
            // Select-all adds every folder currently in folderList; false clears them all. Both
            // cases refresh the title and redraw rows so the check icons follow.
            for (VFolder folder : folderList) {
                selectSet.add(folder);
            }
        } else {
            selectSet.clear();
        }
        updateActionBarTitle();
        folderAdapter.notifyDataSetChanged();
    }

    /**
     * 进入选择状态模式
     */
    private void intoActionMode(View v) {
        // Repeated long presses while already selecting are ignored.
        if (isActionMode) {
            return;
        }
        // Needs the fragment from setContainer; sliding is turned off while selecting and turned
        // back on in exitActionMode.
        fragment.setManualAllowSlide(false);
        isActionMode = true;
        bottomDlg.show();
        // Thumbnail work is stopped while selecting, and the flag is set so that leaving the mode
        // restarts it unless the delete path clears it.
        isRedoThumbnail = true;
        if(AppLib.getInstance().localResMgr.thumbUtil!=null){
            AppLib.getInstance().localResMgr.thumbUtil.stop();
        }
        // The callback's onDestroyActionMode ties the bar's life to selection mode.
        actionMode = activity.startSupportActionMode(new ActionModeCallback());
        // Redrawing shows the select icon on every visible row.
        folderAdapter.notifyDataSetChanged();
        // isActionMode is already true, so this click goes through the selection branch and adds
        // the long-pressed folder to selectSet.
        v.performClick();
    }

    /**
     * 退出选择状态
     */
    private void exitActionMode() {
        // Reverses intoActionMode; it may run twice in a row (delete path, then
        // onDestroyActionMode), and each step stays harmless when repeated.
        fragment.setManualAllowSlide(true);
        isActionMode = false;
        bottomDlg.dismiss();
        // Clearing the selection also redraws rows, which hides the select icons now that
        // isActionMode is false.
        doSelectAll(false);
        if(isRedoThumbnail) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    /**
     * Per-row cache of views, stored as the row view's tag, plus the task that loads the row's
     * cover.
     */
    public static class Holder {
        /**
         * One group name shared by the cover tasks of all holders.
         */
        static public String GruopName = VItemTask.obtainGroupName();
        public int position;
        public View rootView;
        public VFolder folder;
        public ImageView folderCoverImg;
        public ImageView folderWarnImg;
        public ImageView folderSelectImg;
        public ImageView folderType;
        public LinearLayout folderNameLayout;
        public TextView nameText;
        public TextView numText;
        /**
         * doBackground decodes the cover file from its cacheImgUrl, and doPost puts the result, or
         * a placeholder, on folderCoverImg.
         */
        public VItemTask<VFolder, Bitmap> coverTask = new VItemTask<VFolder, Bitmap>(GruopName) {
            @Override
            protected Bitmap doBackground(VFolder input) {
                Bitmap bitmap = null;
                try {
                    // A missing cover file or an empty path leaves bitmap null, which doPost turns
                    // into the placeholder.
                    if (input.coverFile != null && !StringUtils.isEmpty(input.coverFile.cacheImgUrl)) {
                        bitmap = BitmapFactory.decodeFile(input.coverFile.cacheImgUrl);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
                return bitmap;
            }

            @Override
            protected void doPost(Bitmap value) {
                if (value != null) {
                    folderCoverImg.setImageBitmap(value);
                } else {
                    folderCoverImg.setImageResource(R.drawable.album_folder_null_cover_img);
                    // The track folder's placeholder overrides the generic empty cover.
                    if (folder.albumId == AlbumPhotosModeHandler.KEY_ALL_TRACK) {
                        folderCoverImg.setImageResource(R.drawable.album_photo_virtual_track_pic);
                    }
                }
            }
        };
    }

    private void updateFolderSelectImg(Holder holder, boolean open, boolean isSelect) {
        // A null holder is ignored; open=false hides the icon, otherwise isSelect picks the
        // selected or normal icon.
        if (holder == null)
            return;
        if (open) {
            holder.folderSelectImg.setVisibility(View.VISIBLE);
            if (isSelect) {
                holder.folderSelectImg.setImageResource(R.drawable.album_folder_select);
            } else {
                holder.folderSelectImg.setImageResource(R.drawable.album_folder_normal);
            }
        } else {
            holder.folderSelectImg.setVisibility(View.GONE);
        }
    }

    /**
     * 更新标题
     */
    private void updateActionBarTitle() {
        // The title is only set while an action mode exists; with three folders selected the
        // pattern receives 3.
        if (actionMode != null) {
            actionMode.setTitle(MessageFormat.format(acitonBarTitleFormat, selectSet.size()));
        }
    }

    /**
     * Binds folderList to rows, reusing recycled row views through their Holder tags.
     */
    public class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list return null instead of throwing.
            if (position < folderList.size() && position >= 0) {
                return folderList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            Holder holder;

            // Views, tag and both listeners are set up once per new row view; recycled views only
            // rebind data below.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.album_griditem_folder_layout_roadeyes, null);
                holder.rootView = convertView.findViewById(R.id.root);
                holder.folderCoverImg = (ImageView) convertView.findViewById(R.id.folder_cover_img);
                holder.folderWarnImg = (ImageView) convertView.findViewById(R.id.warn_tag_img);
                holder.folderSelectImg = (ImageView) convertView.findViewById(R.id.select_tag_img);
                holder.folderType = (ImageView) convertView.findViewById(R.id.flie_type);
                holder.folderNameLayout = (LinearLayout) convertView.findViewById(R.id.folder_name_layout);
                holder.nameText = (TextView) convertView.findViewById(R.id.folder_name_text);
                holder.numText = (TextView) convertView.findViewById(R.id.folder_file_num_text);
                convertView.setTag(holder);
                convertView.setOnLongClickListener(itemOnlongClickListener);
                convertView.setOnClickListener(itemOnclickListener);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Every bind forces the row height to itemHeight, creating layout params if the view
            // has none.
            ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
            }
            params.height = itemHeight;
            holder.rootView.setLayoutParams(params);

            // The cast relies on the cover image sitting inside a RelativeLayout in the row
            // layout; the width is forced to imgWith.
            RelativeLayout.LayoutParams wrap_params = (RelativeLayout.LayoutParams) holder.folderCoverImg.getLayoutParams();
            if (wrap_params == null) {
                wrap_params = new RelativeLayout.LayoutParams(imgWith, itemHeight);
            }
            wrap_params.height = itemHeight;
            wrap_params.width = imgWith;
            holder.folderCoverImg.setLayoutParams(wrap_params);

            holder.position = pos;
            holder.folder = folderList.get(pos);
            // Outside selection mode the select icon is hidden; inside it shows whether this
            // folder is in selectSet.
            if (isActionMode) {
                updateFolderSelectImg(holder, true, selectSet.contains(holder.folder));
            } else {
                updateFolderSelectImg(holder, false, false);
            }

            String name = "";
            // A positive id is an album shown by its name; each special id gets its label and type
            // icon. Any other id leaves name empty, which becomes the unknown-folder label below.
            if (holder.folder.albumId > 0) {
                name = resMgr.getAlbumNameById(holder.folder.albumId);
                holder.folderType.setImageResource(R.drawable.album_folder_type_image);
            } else if (holder.folder.albumId == AlbumPhotosModeHandler.KEY_ALL_VIDEO) {
                name = activity.getString(R.string.album_lable_folder_all_video);
                holder.folderType.setImageResource(R.drawable.album_folder_type_video);
            } else if (holder.folder.albumId == AlbumPhotosModeHandler.KEY_ALL_IMAGE) {
                name = activity.getString(R.string.album_lable_folder_all_image);
                holder.folderType.setImageResource(R.drawable.album_folder_type_image_all);
            } else if (holder.folder.albumId == AlbumPhotosModeHandler.KEY_ALL_FAVE) {
                name = activity.getString(R.string.album_lable_folder_all_fave);
                holder.folderType.setImageResource(R.drawable.album_folder_type_image);
            } else if (holder.folder.albumId == AlbumPhotosModeHandler.KEY_ALL_WARN) {
                name = activity.getString(R.string.album_lable_folder_all_warn);
                holder.folderType.setImageResource(R.drawable.album_folder_type_warm);
            } else if (holder.folder.albumId == AlbumPhotosModeHandler.KEY_ALL_TRACK) {
                name = activity.getString(R.string.mine_track);
                holder.folderType.setImageResource(R.drawable.album_folder_type_track);
            }
            name = StringUtils.isEmpty(name) ? activity.getString(R.string.album_lable_folder_all_unknown) : name;

            holder.nameText.setText(name);
            holder.numText.setText(String.valueOf(holder.folder.fileNum));
            // 更新该位置的图像
            if (holder.folder.fileNum > 0) {
                // Folders with files get the yellow name bar and start the cover task for this
                // folder.
                holder.folderNameLayout.setBackgroundColor(activity.getResources().getColor(R.color.yellow_f9bf0d));
                holder.coverTask.start(holder.folder);
            } else {
                // Empty folders get the grey bar and a placeholder cover without starting the
                // task.
                holder.folderNameLayout.setBackgroundColor(activity.getResources().getColor(R.color.dark_9ba6b7));
                holder.folderCoverImg.setImageResource(R.drawable.album_folder_null_cover_img);
                if (folderList.get(pos).albumId == AlbumPhotosModeHandler.KEY_ALL_TRACK) {
                    holder.folderCoverImg.setImageResource(R.drawable.album_photo_virtual_track_pic);
                }
            }

            return convertView;
        }
    }

    @Override
    public void refreshUI() {
        // Re-allows opening a folder after returning to this view, then reloads the list.
        clickTag = false;
        initData();
    }

    @Override
    public boolean msgArrival(int what, Object msgObj) {
        // Both messages are handled by posting to the global UI handler, so adapter work runs on
        // that handler's thread whichever thread sent the message.
        switch (what) {
            case GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE:
                VLog.v(TAG, "AlbumPhotosModeView activity.isActivityShow() = " + activity.isActivityShow());
                // File-count changes are only applied while the activity is showing; otherwise a
                // later refreshUI reloads the list.
                if (activity.isActivityShow())
                    VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                break;
            case GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        // New video thumbnails only need a redraw, so the rows rebind and restart
                        // their cover tasks.
                        folderAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
        // Returns false for every message.
        return false;
    }

    @Override
    public void onDestroy() {
        // Removes the registrations made in init.
        resMgr.unRegister(this);
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void setContainer(AbsActionbarActivity activity, AbsFragment fragmenContainer, Bundle bundle) {
        // Only the fragment is kept, and it must be an AlbumFragment; the activity and bundle
        // arguments are ignored.
        this.fragment = (AlbumFragment) fragmenContainer;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
