/*
 * Shows the local album folders as a two-column grid of cells, each with a name, a file count and
 * a cover image, built in the constructor through init. Folder data comes from the photos-mode
 * handler when refreshUI runs while the view is visible, and FolderAdapter binds each VFolder to a
 * recycled Holder whose task decodes the cover off the UI thread. A long press enters a
 * multi-select action mode: it pauses thumbnail generation, shows a bottom delete menu and
 * collects folders in selectSet, which the click listener, the adapter and the select-all menu
 * item all share. Confirming deletion copies that set, leaves action mode and deletes the folders'
 * contents on a background runnable. File-count and video-thumbnail messages from the resource
 * service are reposted to the UI handler to rebind or reload the grid.
 */
package com.bririrex.app.ui.handlerview.car;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bririrex.app.ui.activity.TracesActivity;
import com.bririrex.app.ui.activity.car.MainActivity4Car;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.car.AlbumFragment4Car;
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

/**
 * 相册文件缩略图显示主机
 */
public class AlbumPhotosModeView4Car extends AbsHandlerView implements IMsgObserver {
    public static final String TAG = "AlbumPhotosModeView";
    /**
     * Set by casting the constructor's context, so this view can only be built inside
     * MainActivity4Car; any other context throws ClassCastException.
     */
    private MainActivity4Car activity;
    private AlbumPhotosModeHandler resHandler;
    private GridView listView;
    private DisplayMetrics dm;
    /**
     * Computed once in initListener from the screen's shorter side and applied to every cell's
     * root view in getView.
     */
    public int itemHeight = 0;
    private View emptyView;
    /**
     * Starts empty so getCount returns 0 before the first refresh; initData later replaces it with
     * the handler's own list reference rather than a copy.
     */
    private List<VFolder> folderList;
    /**
     * Folders picked in action mode; as a HashSet it holds each folder once, and
     * doSelectAll(false) empties it whenever action mode ends.
     */
    private HashSet<VFolder> selectSet;
    private FolderAdapter folderAdapter;
    private LocalResService resMgr;
    /**
     * Message pattern whose placeholder updateActionBarTitle fills with the number of selected
     * folders.
     */
    private String acitonBarTitleFormat;
    private ActionMode actionMode;
    private AlbumFragment4Car fragment;
    private BottomDialog bottomDlg;
    private boolean isActionMode = false;
    private Context context;
    public static final int NUM_COLUMN = 2;
    /**
     * Set by the first click that opens a folder so repeated taps start only one activity; only
     * refreshUI clears it again.
     */
    private boolean clickTag = false;
    /**
     * Set to true on entering action mode and to false when a delete is confirmed; exitActionMode
     * restarts thumbnail generation only while it is true, because the delete runnable restarts it
     * itself after deleting.
     */
    private boolean isRedoThumbnail=true;
    
    public AlbumPhotosModeView4Car(Context context) {
        super(context);
        this.context = context;
        activity = (MainActivity4Car) context;
        init();
    }
    public AlbumPhotosModeView4Car(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        activity = (MainActivity4Car) context;
        init();
        
    }
    /**
     * Adds the select-all menu to the action bar; when the mode is destroyed, by back or by
     * finish, it leaves action mode through exitActionMode.
     */
    public class ActionModeCallback implements ActionMode.Callback{
        private static final String TAG="ActionModeCallback";
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_select:
                    // The item's checked state is the toggle: checked means everything is
                    // selected, so a click clears the set, otherwise it selects every folder; the
                    // icon is swapped to match.
                    if (item.isChecked()) {
                        doSelectAll(false);
                        item.setChecked(false);
                        item.setIcon(R.drawable.comm_img_actionbar_checkall_not_nor);
                    } else {
                        doSelectAll(true);
                        item.setChecked(true);
                        item.setIcon(R.drawable.comm_img_actionbar_checkall_nor);
                    }
                    return true;
                default:
                    break;
            }
            // Any other item is reported as not handled.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.comm_select_opt_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            exitActionMode();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu is changed after creation, so false is returned.
            return false;
        }
        
    }
    
      // albumId values: -10 all images, -20 all videos, -30 warn/emergency files, -40 favourites, -50 tracks
      private void doDeleteFolder(Collection<VFolder> collection) {
           
        // Runs on the background runnable; files for every chosen folder are gathered into one
        // list and removed with a single deleteFiles call, while the track folder deletes its
        // fragments directly through the story service.
        List<VBaseFile> fileList = new ArrayList<VBaseFile>();
        for (VFolder folder : collection) {
            if(folder.albumId == -10){
                fileList.addAll(resMgr.imageDao.queryAllExist());
            }else if(folder.albumId == -20){
                fileList.addAll(resMgr.videoDao.queryAllExist());
            }else if(folder.albumId == -30){
                fileList.addAll(resMgr.imageDao.queryAllExistByType(0));
                fileList.addAll(resMgr.videoDao.queryAllExistByType(0));
            }else if(folder.albumId == -40){
                fileList.addAll(resMgr.imageDao.queryAllExistFave(true));
                fileList.addAll(resMgr.videoDao.queryAllExistFave(true));
            }else if(folder.albumId == -50){
                VLog.v(TAG, "doDeleteFolder KEY_ALL_TRACK");
                LocalStoryService service = LocalStoryService.instance();
                List<Resfrag> frags = service.getLocalResFrags();
                for(Resfrag f : frags) {
                    service.doDelete(f);
                }
                // fileList holds only files gathered from folders visited earlier in this loop, so
                // the count-change message is sent here only when none of them contributed files.
                if(fileList.isEmpty()) {
                    resMgr.notifyMessage(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, null);
                }
            } else {
                // Any id not matched above is treated as a real album and collects its images and
                // videos by album id.
                fileList.addAll(resMgr.imageDao.queryAllByAlbumId(folder.albumId));
                fileList.addAll(resMgr.videoDao.queryAllByAlbumId(folder.albumId));
            }
            // The same VFolder objects the grid shows are held by the copied set, so their
            // displayed count drops to zero once the grid rebinds.
            folder.fileNum=0;
        }
        resMgr.deleteFiles(fileList);
        VToast.makeShort(R.string.album_msg_all_folder_deleted);
        
    }
      
      /**
       * In action mode a tap toggles the folder in selectSet and its tick icon; otherwise it opens
       * the folder, but only when it has at least one file.
       */
      private OnClickListener itemOnclickListener = new OnClickListener(){

          @Override
          public void onClick(View v) {
              Holder holder = (Holder) v.getTag();
              if (isActionMode) {
                  
                  if(selectSet.contains(holder.folder)){
                      selectSet.remove(holder.folder);
                      holder.folderSelectImg.setVisibility(View.GONE);
                  }else{
                      selectSet.add(holder.folder);
                      holder.folderSelectImg.setVisibility(View.VISIBLE);
                  }
                  updateActionBarTitle();
              } else {
                  if(holder.folder.fileNum>0){
                      // Blocks further opens until refreshUI resets the flag.
                      if(clickTag)return;
                      clickTag=true;
                      // The track folder opens TracesActivity; every other folder opens
                      // AlbumThumbActivity with its album id and a title string.
                      if (holder.folder.albumId == -50) {
                          Intent intent = new Intent(context, TracesActivity.class);
                          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                          context.startActivity(intent);
                      } else {
                          Intent intent = new Intent();
                          intent.putExtra("file_list_key", holder.folder.albumId);
                          String name = "";
                          if (holder.folder.albumId == -20) {
                              name = activity.getString(R.string.album_lable_folder_all_video);
                          } else if (holder.folder.albumId == -10) {
                              name = activity.getString(R.string.album_lable_folder_all_image);
                          } else if (holder.folder.albumId == -40) {
                              name = activity.getString(R.string.album_lable_folder_all_fave);
                          }else if (holder.folder.albumId == -30) {
                              name = activity.getString(R.string.album_lable_folder_all_warn);
                          } else if(holder.folder.albumId>0){
                              name=resMgr.getAlbumNameById(holder.folder.albumId);
                          }
                          intent.putExtra("title_key", name);
                          intent.setClass(context, AlbumThumbActivity.class);
                          context.startActivity(intent);
                      }
                  }   
              }

          }
      };
      private OnLongClickListener itemOnlongClickListener = new OnLongClickListener(){
          @Override
          public boolean onLongClick(View v) {
              // Returning true consumes the long press so no click follows on release;
              // intoActionMode calls performClick, so the pressed folder starts out selected.
              intoActionMode(v);
              return true;
          }
      };
    /**
     * Adding a folder already in the set changes nothing; notifyDataSetChanged is needed because
     * getView reads selectSet to show or hide each tick.
     */
    private void doSelectAll(boolean selectAll){
        if (selectAll) {
            for (VFolder folder : folderList) {
                selectSet.add(folder);
            }
        }else{
            selectSet.clear();
        }
        updateActionBarTitle();
        folderAdapter.notifyDataSetChanged();
    }
    
    /**
     * One per grid cell, kept as the cell's tag so the click listeners can read which folder the
     * cell currently shows.
     */
    public static class Holder {
        public VFolder folder;
        public ImageView folderCoverImg, folderWarnImg, folderSelectImg;
        public TextView nameText;
        public TextView numText;
        public View rootView;
        public int position;

        /**
         * A single static group name shared by the cover tasks of every holder.
         */
        public static String GruopName = VItemTask.obtainGroupName();

        /**
         * Belongs to the holder, so a recycled cell restarts the same task with its new folder;
         * decoding reads the cover file's cached image path in the background and doPost applies
         * the result.
         */
        public VItemTask<VFolder, Bitmap> coverTask = new VItemTask<VFolder, Bitmap>(GruopName) {
            @Override
            protected Bitmap doBackground(VFolder folder) {
                Bitmap retBitmap = null;
                try {
                    if (folder.coverFile != null && !StringUtils.isEmpty(folder.coverFile.cacheImgUrl)) {
                        retBitmap = BitmapFactory.decodeFile(folder.coverFile.cacheImgUrl);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    retBitmap = null;
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    retBitmap = null;
                }
                return retBitmap;
            }

            @Override
            protected void doPost(Bitmap result) {
                if (result != null) {
                    folderCoverImg.setImageBitmap(result);
                } else {
                    folderCoverImg.setImageResource(R.drawable.album_folder_null_cover_img);
                    // The track folder gets its own placeholder drawn over the generic one.
                    if(folder.albumId==-50){
                        folderCoverImg.setImageResource(R.drawable.album_photo_virtual_track_pic);
                    }
                }
            }
        };

    }

    /**
     * Reads folderList directly, so every swap of that field must be followed by a notify call.
     */
    public class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null instead of throwing.
            if (position >= folderList.size() || position < 0) {
                return null;
            }
            return folderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder = null;
            // A new cell is inflated, its subviews cached in a Holder and both listeners attached
            // once; recycled cells reuse all of that through the tag.
            if (view == null) {
                holder = new Holder();
                view = View.inflate(context, R.layout.album_griditem_folder_layout, null);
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
                holder = (Holder) view.getTag();
            }

            // Every bind forces the cell root to itemHeight; if it has no params yet, new
            // AbsListView params with full width are created.
            ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            }
            layoutParams.height = itemHeight;
            holder.rootView.setLayoutParams(layoutParams);

            holder.position = position;
            VFolder  folder = folderList.get(position);
            holder.folder = folder;
            
            // The tick shows only while in action mode and the folder is in the set, so leftover
            // selections stay hidden outside the mode.
            if (isActionMode && selectSet.contains(folder)) {
                holder.folderSelectImg.setVisibility(View.VISIBLE);
            } else {
                holder.folderSelectImg.setVisibility(View.GONE);
            }
            String nameStr="";
            if (folder.albumId >0) {
                // 根据相册Id获取相册名并更新ui
                nameStr = resMgr.getAlbumNameById(folder.albumId);
            } else if(folder.albumId == -20) {
                nameStr = activity.getString(R.string.album_lable_folder_all_video);
            } else if (folder.albumId == -10) {
                nameStr = activity.getString(R.string.album_lable_folder_all_image);
            } else if (folder.albumId == -40) {
                nameStr = activity.getString(R.string.album_lable_folder_all_fave);
            } else if (folder.albumId == -30) {
                nameStr = activity.getString(R.string.album_lable_folder_all_warn);
            } else if(folder.albumId == -50) {
                nameStr = activity.getString(R.string.mine_track);
            }
            
            // Used for a positive id with no stored name or for any id not matched above.
            if(StringUtils.isEmpty(nameStr)){
                nameStr=activity.getString(R.string.album_lable_folder_all_unknown);
            }
            
            holder.nameText.setText(nameStr);
            holder.numText.setText(String.valueOf(folder.fileNum));
            
            // 获取cover图
             if (folder.fileNum > 0) {
                 holder.coverTask.start(folder);
             } else {
                 holder.folderCoverImg.setImageResource(R.drawable.album_folder_null_cover_img);
                 if(folderList.get(position).albumId==-50){
                     holder.folderCoverImg.setImageResource(R.drawable.album_photo_virtual_track_pic);
                 }
             }
            return view;
        }

    }

    /**
     * Order matters: the adapter needs folderList and the view needs resMgr before any bind, and
     * registering for the two messages comes last; onDestroy undoes the registration.
     */
    private void init() {
        resMgr = AppLib.getInstance().localResMgr;
        resHandler = resMgr.photosModeHandler;
        folderList = new ArrayList<VFolder>();

        View.inflate(context, R.layout.album_handler_photo_grid, this);
        listView = (GridView) findViewById(R.id.folder_layout_girdView);
        listView.setNumColumns(NUM_COLUMN);
        folderAdapter = new FolderAdapter();
        listView.setAdapter(folderAdapter);
        listView.setVerticalScrollBarEnabled(false);
        // A transparent selector hides the grid's default press highlight.
        listView.setSelector(new ColorDrawable(0));
        initListener();
        acitonBarTitleFormat = context.getString(R.string.comm_title_choice_nums);
        selectSet = new HashSet<VFolder>();
        initBottomMenu();
        resMgr.register(GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE, this);
        resMgr.register(GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED, this);
    }

    @Override
    public void setContainer(AbsActionbarActivity activity, AbsFragment fragment, Bundle savedInstanceState) {
        // Must run before any long press, since entering and leaving action mode both call into
        // this fragment.
        this.fragment = (AlbumFragment4Car) fragment;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onDestroy() {
        resMgr.unRegister(this);
    }
    
    private void initBottomMenu() {
        View contentView =View.inflate(this.getContext(), R.layout.album_folder_bottommenu_layout, null);
        bottomDlg = new BottomDialog(this.activity, contentView);
        View deleteLay = contentView.findViewById(R.id.root_detele_btn_lay);
        deleteLay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast and no confirm dialog.
                if (selectSet.isEmpty()) {
                    VToast.makeShort(R.string.album_msg_select_zero);
                    return;
                }
                final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(context,
                        context.getString(R.string.album_con_confirm_delete_folder));
                dlg.isBackCancel = true;
                dlg.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cleared before exitActionMode so leaving the mode does not restart
                        // thumbnails; the runnable does that after the delete finishes.
                        isRedoThumbnail=false;
                        // Copied before exitActionMode, which empties selectSet through
                        // doSelectAll(false).
                        final HashSet<VFolder> copySelectSet = new HashSet<VFolder>();
                        copySelectSet.addAll(selectSet);
                        exitActionMode();
                        // Finishing triggers onDestroyActionMode, so exitActionMode runs a second
                        // time; with the flag still false it only repeats the reset.
                        if (actionMode!=null) {
                            actionMode.finish();
                        }
                        dlg.dismiss();                                    
                        new VRunnable("doDeleteFolder") {
                            @Override
                            public void vrun() {
                                doDeleteFolder(copySelectSet);
                                //删除完成,重新缩略图
                                AppLib.getInstance().localResMgr.redothumbUtil();
                            }
                        }.start();
                    }
                });
                dlg.show();

            }
        });
    }
    private void updateActionBarTitle() {
        if (actionMode != null) {
            // With three folders selected, the pattern's placeholder becomes 3.
            actionMode.setTitle(MessageFormat.format(acitonBarTitleFormat, selectSet.size()));
        }
    }
    
    /**
     * Ignored while already active; otherwise it blocks fragment sliding, shows the delete menu,
     * stops thumbnail generation and starts the action bar mode before clicking the pressed cell.
     */
    private void intoActionMode(View view) {
        if (isActionMode) {
            return;
        }
        fragment.setManualAllowSlide(false);
        isActionMode=true;
        bottomDlg.show();
        isRedoThumbnail=true;
        //停止缩略图
        if (AppLib.getInstance().localResMgr.thumbUtil!=null) {
            AppLib.getInstance().localResMgr.thumbUtil.stop();
        }
        actionMode=activity.startSupportActionMode(new ActionModeCallback());
        view.performClick();
        
    }
    /**
     * May run twice for one exit, once directly and once from onDestroyActionMode; every step can
     * be repeated without harm.
     */
    private void exitActionMode() {
        fragment.setManualAllowSlide(true);
        isActionMode=false;
        bottomDlg.dismiss();
        doSelectAll(false);
        if(isRedoThumbnail){
            //重新缩略图
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        
    }
    private void initListener() {
        dm = getResources().getDisplayMetrics();
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.album_folder_item_cover_padding);
        int space = activity.getResources().getDimensionPixelSize(R.dimen.album_folder_item_vertical_spacing);
        int scrollBarColoum = 1;
        // With a 1080-pixel shorter side, 10 spacing and 20 padding, the height is (1080 - 10 -
        // 40) / 2 = 515.
        itemHeight = (Math.min(dm.widthPixels, dm.heightPixels) - space * scrollBarColoum - padding * 2) / NUM_COLUMN;
    }
    /**
     * Skipped while hidden; the handler's callback does nothing, and getting back the list already
     * held means nothing changed.
     */
    private void initData() {
        if (getVisibility() !=View.VISIBLE) {
            return;
        }
        List<VFolder> list = resHandler.getFolderList(new VCallBack() {
            
            @Override
            public Object callBack(Object paramObj) {
                return null;
            }
        });
        if (folderList==list) {
            return;
        }
        
        if(emptyView == null){
            // The empty view is attached on the first real load, so it cannot show before data
            // arrives.
            emptyView=findViewById(R.id.folder_layout_girdView_emptyview);
            listView.setEmptyView(emptyView);
        }
        
        // The adapter is invalidated before the field swap and told of the change after it.
        folderAdapter.notifyDataSetInvalidated();
        folderList = list;
        folderAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshUI() {
        clickTag=false;
        initData();
    }

    /**
     * Both handled messages post their work to the global UI handler, and false is returned for
     * every message.
     */
    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
        case GlobalMsgID.RESOURCE_VIDEO_ALL_THUMB_CRETED:
             VApplication.getApplication().globalUiHanlder.post(new Runnable() {
    
                 @Override
                 public void run() {
                       folderAdapter.notifyDataSetChanged();                
                     }
             });
             break;
        case GlobalMsgID.ALBUM_LOCAL_FILE_NUMBER_CHANGE:
            VLog.v(TAG, TAG + " activity.isActivityShow() = " + activity.isActivityShow());
            // Count changes reload only while the activity is shown; otherwise the next refreshUI
            // picks them up.
            if (activity.isActivityShow()) {
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {

                    @Override
                    public void run() {
                        initData();
                    }
                });

            }
            break;

        default:
            break;
        }
       
        return false;
    }

}
