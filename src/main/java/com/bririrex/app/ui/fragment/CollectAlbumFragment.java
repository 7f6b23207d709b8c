/*
 * Shows the user's favourited images and videos in a four-column grid. It fills the grid at once
 * with up to 300 of each type, then swaps in the full set from a background query. A long press
 * enters a selection mode with a bottom dialog of actions; while it is on, taps toggle membership
 * in the shared selectSet instead of opening a viewer. Outside that mode a tap opens an image
 * pager or a video player. Both are started with one request code, and returning with it reloads
 * the list. Share, delete and favourite all read selectSet and then leave selection mode, which
 * clears it.
 */
package com.bririrex.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.activity.ImagePagerActivity;
import com.bririrex.app.ui.activity.LocalPlayerActivity;
import com.bririrex.app.ui.activity.MineCollectActivity;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.BottomDialog;
import com.bririrex.app.ui.widget.dialog.DialogUitls;
import com.bririrex.app.ui.widget.dialog.InfoSimpleDlg;
import com.bririrex.app.ui.widget.progresswheel.SimpleDownProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CollectAlbumFragment extends AbsFragment {
    public static final String TAG = "CollectAlbumFragment";
    /**
     * Used three ways: the grid column count, the cell width calculation, and the number of blank
     * padding cells the adapter appends.
     */
    public static final int NUM_COLUMN = 4;
    private GridView listView;
    private FileThumbAdapter fileAdapter;
    private List<VBaseFile> fileList;
    private HashSet<VBaseFile> selectSet;
    private LocalResService resMgr;
    private DisplayMetrics dm;
    /**
     * Side length of a square cover cell, computed once in onCreateView and applied to every bound
     * cell.
     */
    public int itemHeight = 0;
    private Activity mActivity;
    private ActionMode actionMode;
    private BottomDialog bottomDlg;
    /**
     * Per-type cap for the first synchronous load, so that load shows at most 600 items before the
     * full query replaces them.
     */
    public static final int PRE_LOAD_FILE_SIZE = 300;
    public static final int FULL_IMG_REQUEST_CODE = 0;

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }
    @Override
    public String getTitle() {
        return getStrings(R.string.mine_collect);
    }
    @Override
    public void onAttach(Activity activity) {
        // Kept because intoActionMode casts it to MineCollectActivity, so this fragment only works
        // when hosted by that activity.
        this.mActivity = activity;
        super.onAttach(activity);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.album_activity_thumb_preview_layout, container, false);
        listView = (GridView)rootView.findViewById(R.id.file_layout_girdView);
        listView.setNumColumns(NUM_COLUMN);
        dm = getRes().getDisplayMetrics();
        int sp = getRes().getDimensionPixelSize(R.dimen.album_file_item_vertical_spacing);
        // Screen width minus the three gaps between four columns, split evenly; e.g. 1080 px wide
        // with an 8 px gap gives (1080 - 24) / 4 = 264 px.
        itemHeight = (dm.widthPixels - sp * (NUM_COLUMN - 1)) / NUM_COLUMN;
        fileList = new ArrayList<VBaseFile>();
        selectSet = new HashSet<VBaseFile>();
        fileAdapter = new FileThumbAdapter();
        listView.setAdapter(fileAdapter);
        listView.setVerticalScrollBarEnabled(false);
        // Order matters: resMgr must be set before initData queries its DAOs, and bottomDlg must
        // exist before any long press calls intoActionMode.
        resMgr = AppLib.getInstance().localResMgr;
        initBottomMenu();
        // true adds a blocking preload on the UI thread, so the grid has content before the
        // background query finishes.
        initData(true);
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // request code used when opening the player or image pager
            case UiConst.REQUEST_CODE_LOCAL_ALBUM_FAVE_OPERATE_RESULT:
                // false skips the preload, so the current list stays on screen until the
                // background query replaces it; resultCode is not checked.
                initData(false);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onBack() {
        // While selecting, Back is consumed and only leaves selection mode.
        if (isActionMode) {
            exitActionMode(true);
            return true;
        }
        return false;
    }

      /**
       * Gates both tap behaviour and the entry/exit methods, which return early when the mode is
       * already in the requested state.
       */
      private boolean isActionMode = false;
      private View.OnLongClickListener itemOnLongClickListener = new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
              // Returning true consumes the long press so no ordinary click follows;
              // intoActionMode triggers the click itself.
              intoActionMode(v);
              return true;
          }
      };
    /**
     * onCreateActionMode returns false, which tells the framework to abort the mode, so
     * startSupportActionMode may return null; exitActionMode guards against that.
     */
    public static class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
    /**
     * Returns true when not in selection mode and false after tearing it down.
     */
    public boolean exitActionMode(boolean rst) {
          if(!isActionMode){
              return true;
          }
        isActionMode = false;
        if(actionMode != null) {
           actionMode.finish();
        }
        bottomDlg.dismiss();
        // Clearing the selection and then notifying the adapter is what hides every selection
        // mark, since getView reads the marks from selectSet.
        selectSet.clear();
        fileAdapter.notifyDataSetChanged();
        return false;
    }
    private void intoActionMode(View v) {
        if(isActionMode){
            return;
        }
        // The flag is set before performClick so the long-pressed cell's click listener takes the
        // toggle branch and becomes the first selected item.
        isActionMode = true;
        actionMode = ((MineCollectActivity)mActivity).startSupportActionMode(new ActionModeCallback());
        bottomDlg.show();
        if(v != null) {
            v.performClick();
        }
    }
    private void doDelete() {
        // Only the confirm button deletes; dismissing the dialog leaves selection mode and the
        // selection as they were.
        final InfoSimpleDlg dlg = DialogUitls.createConfirmDlg(mActivity, getStrings(R.string.album_con_confirm_delete_file));
        dlg.isBackCancel = true;
        dlg.setConfirmListener(new View.OnClickListener() {
            public void onClick(View confirmView) {
                // doDeleteFiles runs first because it needs selectSet; exitActionMode then
                // dismisses the bottom dialog and resets the flag, even when the list emptied and
                // finish() was called.
                doDeleteFiles();
                dlg.dismiss();
                exitActionMode(true);
            }
        });
        dlg.isBackCancel = true;
        dlg.show();
    }
    private void doFave() {
        // The in-memory flag is set on each object before the set goes to the resource manager;
        // exitActionMode must come last because it clears selectSet.
        for (VBaseFile vBaseFile : selectSet) {
            vBaseFile.isFave = true;
        }
        resMgr.doFaveFiles(selectSet, true);
        exitActionMode(true);
    }
    /**
     * Deletes from this view by passing the selection to doFaveFiles with false, then drops those
     * objects from fileList.
     */
    private void doDeleteFiles() {
        fileAdapter.notifyDataSetInvalidated();
        for (VBaseFile file : selectSet) {
            // Removal and the HashSet both rely on VBaseFile equality, so each selected object
            // removes its first equal entry from the list.
            fileList.remove(file);
        }
        resMgr.doFaveFiles(selectSet, false);
        selectSet.clear();
        VToast.makeShort(R.string.album_msg_all_file_deleted);
        // When nothing is left, finish() is called instead of redrawing an empty grid.
        if(fileList.isEmpty()) {
            finish();
        }else {
            fileAdapter.notifyDataSetChanged();
        }
    }
   private void doShare() {
       // Builds the share payload: image URIs, video URIs, and a duration list kept index-aligned
       // with the video URIs because both are filled in the same loop.
       ArrayList<Uri> imgFiles =  new ArrayList<Uri>();
       ArrayList<Uri> videoFiles = new ArrayList<Uri>();
       ArrayList<Long> videoDurations = new ArrayList<Long>();
       ArrayList<VBaseFile> sortList = new ArrayList<VBaseFile>(selectSet.size());
       sortList.addAll(selectSet);
       // Sorting by VBaseFile's natural order gives a stable share order, since the HashSet has
       // none.
       Collections.sort(sortList);
       for(VBaseFile s :sortList) {
           if(s.isVideoFile()){
               videoFiles.add(Uri.parse(VVideo.makeFileUrl(s.localUrl)));
               videoDurations.add(((VVideo) s).duration);
           }else {
               imgFiles.add(Uri.parse(VImage.makeImgLoaderUrl(s.localUrl)));
           }
       }
       // The share API takes primitive durations; ls[0] exists whenever videoFiles is non-empty
       // because both lists grow together.
       long[] ls = new long[videoDurations.size()];
       for (int i = 0; i < videoDurations.size(); i++) {
           ls[i] = videoDurations.get(i);
       }
       // With a mixed selection the images are shared and the videos only get a toast; e.g. two
       // images and one video produce a multi-image share plus the not-supported message.
       boolean isImgLayout = false;
       if(!imgFiles.isEmpty()) {
           if (imgFiles.size() == 1) {
               ShareUtils.getInstance().showShare(mActivity, false, "", imgFiles.get(0), ShareUtils.SHARE_TYPE_IMG);
           } else {
               ShareUtils.getInstance().showShares(mActivity, false, "", imgFiles, ShareUtils.SHARE_TYPE_IMG);
           }
           isImgLayout = true;
       }
       if(!videoFiles.isEmpty()) {
           if (isImgLayout) {
               VToast.makeShort(R.string.album_msg_not_support_share_img_video);
           } else if (videoFiles.size() == 1) {
               ShareUtils.getInstance().showShare(mActivity, false, "", videoFiles.get(0), ls[0], ShareUtils.SHARE_TYPE_VIDEO);
           } else {
               // With several videos, a toast says only one is supported, and then all of them are
               // still passed to showShares along with their durations.
               VToast.makeLong(R.string.share_video_only_one_video_support);
               ShareUtils.getInstance().showShares(mActivity, false, "", videoFiles, ls, ShareUtils.SHARE_TYPE_VIDEO);
           }
       }
       exitActionMode(true);
    }
    private void initBottomMenu() {
        // One listener serves all buttons and dispatches on view id; with nothing selected it
        // shows a toast and returns, so no action runs on an empty set.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectSet.isEmpty()) {
                    VToast.makeShort(R.string.album_msg_select_zero);
                    return;
                }
                int id = v.getId();
                if (id == R.id.file_share_btn_lay) {
                    doShare();
                } else if (id == R.id.file_fave_btn_lay) {
                    doFave();
                } else if (id == R.id.file_delete_btn_lay) {
                    doDelete();
                }
            }
        };
        View bottomBtnlay = View.inflate(getActivity(), R.layout.album_file_bottom_layout, null);
        bottomBtnlay.findViewById(R.id.file_share_btn_lay).setOnClickListener(listener);
        bottomBtnlay.findViewById(R.id.file_fave_btn_lay).setOnClickListener(listener);
        bottomBtnlay.findViewById(R.id.file_delete_btn_lay).setOnClickListener(listener);
        bottomDlg = new BottomDialog(getActivity(), bottomBtnlay);
        // Only share and delete are shown; the favourite and filter buttons are hidden, although
        // the listener still handles the favourite id.
        bottomBtnlay.findViewById(R.id.file_share_btn_lay).setVisibility(View.VISIBLE);
        bottomBtnlay.findViewById(R.id.file_fave_btn_lay).setVisibility(View.GONE);
        bottomBtnlay.findViewById(R.id.file_delete_btn_lay).setVisibility(View.VISIBLE);
        bottomBtnlay.findViewById(R.id.file_filter_btn_lay).setVisibility(View.GONE);
    }
    private void initData(boolean isFirst) {
        if(isFirst) {
            // Both loads append all images before any videos, so the grid shows every image first.
            List<VBaseFile> fl = new ArrayList<VBaseFile>();
            List<VImage> imgList=resMgr.imageDao.queryTopSizeExistFave(true,PRE_LOAD_FILE_SIZE);
            fl.addAll(imgList);
            List<VVideo> videoList=resMgr.videoDao.queryTopSizeExistFave(true,PRE_LOAD_FILE_SIZE);
            fl.addAll(videoList);
            // The adapter is invalidated before fileList is swapped and notified after, so the
            // grid never binds against a list that is being replaced.
            fileAdapter.notifyDataSetInvalidated();
            fileList = fl;
            fileAdapter.notifyDataSetChanged();
        }
        // The full favourite query runs off the UI thread; onPostExecute then swaps the list on
        // the UI thread, replacing whatever the preload or an earlier load showed.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Boolean, List<VBaseFile>>() {
            @Override
            protected List<VBaseFile> doInBackground(Object... params) {
                List<VBaseFile> fl = new ArrayList<VBaseFile>();
                List<VImage> imgList=resMgr.imageDao.queryAllExistFave(true);
                fl.addAll(imgList);
                List<VVideo> videoList=resMgr.videoDao.queryAllExistFave(true);
                fl.addAll(videoList);
                return fl;
            }
            @Override
            protected void onPostExecute(List<VBaseFile> result) {
                fileAdapter.notifyDataSetInvalidated();
                fileList = result;
                fileAdapter.notifyDataSetChanged();
            };
        });
    }
    /**
     * The count is padded by one row of blank cells; e.g. 10 files give 14 cells, and positions 10
     * to 13 render invisible. An empty list still yields 4 blank cells.
     */
    public class FileThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fileList.size()+NUM_COLUMN;
        }

        @Override
        public Object getItem(int position) {
            // Padding positions have no file, so this returns null for them and for negative
            // positions.
            if(position >= fileList.size() || position < 0) {
                return null;
            }
            return fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rst;
            final Holder holder;
            // Holder pattern: listeners are attached once at inflate and later find the bound file
            // through the view's tag, so recycled views need no new listeners.
            if (convertView == null) {
                holder = new Holder();
                rst = View.inflate(getActivity(),
                        R.layout.album_griditem_file_layout,
                        null);
                holder.fileCoverImg = (ImageView) rst.findViewById(R.id.file_cover_img);
                holder.fileFaveImg = (ImageView)rst.findViewById(R.id.fave_tag_img);
                holder.fileSelectImg =(ImageView)rst.findViewById(R.id.select_tag_img);
                holder.indVideoImg = (ImageView) rst.findViewById(R.id.video_tag_img);
                holder.videoDurationTv = (TextView) rst.findViewById(R.id.video_durationg_txt);
                holder.progress = (SimpleDownProgress)rst.findViewById(R.id.down_progress);
                // The progress widget is set to full once, at inflation.
                holder.progress.setProgress(100);
                rst.setOnLongClickListener(itemOnLongClickListener);
                rst.setOnClickListener(itemOnclickListener);
                rst.setTag(holder);
            } else {
                rst = convertView;
                holder = (Holder) rst.getTag();
            }
            // The height is applied before the padding check, so blank cells still take up a full
            // row's height.
            ViewGroup.LayoutParams layoutParams = holder.fileCoverImg.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.fileCoverImg.setLayoutParams(layoutParams);
            // Blank cells are returned invisible rather than skipped, and their holder keeps
            // whatever file it last showed.
            if(position > fileList.size() - 1) {
                rst.setVisibility(View.INVISIBLE);
                return rst;
            }else {
                rst.setVisibility(View.VISIBLE);
            }
            VBaseFile currFile = fileList.get(position);
            holder.position = position;
            holder.file = currFile;
            // The cover view's tag records the position it was last bound to. The loader task
            // below compares it against the position captured at bind time to skip setting the
            // bitmap when the view has been recycled.
            holder.fileCoverImg.setTag(position);
            holder.fileFaveImg.setBackgroundResource(R.drawable.comm_select_btn);
            // The selection mark is drawn with fileFaveImg and the selection drawable, and re-read
            // from selectSet on each bind so recycled cells show the right state.
            if(selectSet.contains(currFile)){
                holder.fileFaveImg.setVisibility(View.VISIBLE);
            }else{
                holder.fileFaveImg.setVisibility(View.GONE);
            }
            if (currFile.isVideoFile()) {
                holder.indVideoImg.setVisibility(View.VISIBLE);
                holder.videoDurationTv.setVisibility(View.VISIBLE);
                holder.videoDurationTv.setText(((VVideo)currFile).getShowDuration());
            } else {
                holder.indVideoImg.setVisibility(View.GONE);
                holder.videoDurationTv.setVisibility(View.GONE);
            }
            // A new decode task starts on every bind, even for a recycled view. If the view's tag
            // changed before the task finished, its bitmap is not set.
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Bitmap>() {
                private ImageView mView;
                private int viewTag;
                private VBaseFile mFile;

                {
                    // This initializer runs on the UI thread when the task is built, so the view,
                    // the position tag and the file are captured before any recycling can change
                    // them.
                    mView = holder.fileCoverImg;
                    viewTag =(Integer) mView.getTag();
                    mFile = (VBaseFile) getItem(position);
                }

                @Override
                protected Bitmap doInBackground(Object... params) {
                    Bitmap bmp = null;
                    // The file was captured at bind time on the UI thread.
                    if (mFile != null) {
                        try {
                            VBaseFile currFile = mFile;
                            // A file with no local URL gets no cover, but the decode itself reads
                            // cacheImgUrl.
                            if(currFile.localUrl == null) {
                                return null;
                            }
                            bmp = BitmapFactory.decodeFile(currFile.cacheImgUrl);
                        } catch (OutOfMemoryError e) {
                            VCacheUtil.cacheBitmap.releaseImgCache();
                            System.gc();
                        }
                    }
                    return bmp;
                }
                @Override
                protected void onPostExecute(Bitmap result) {
                    // E.g. a cell bound at position 5 and rebound to 12 before this decode
                    // finishes now has tag 12, so the bitmap decoded for 5 is dropped.
                    if (Integer.valueOf(viewTag).equals(mView.getTag())) {
                        mView.setImageBitmap(result);
                    }
                }

            });
            return rst;
        }
    }

    /**
     * Per-cell view cache stored as the cell's tag; the click listener reads file to toggle
     * selection and position to open the viewer.
     */
    public static class Holder {
        public VBaseFile file;
        public SimpleDownProgress progress;
        public ImageView fileCoverImg;
        public boolean isDisplay;
        public ImageView fileFaveImg;
        public ImageView fileSelectImg;//相册编辑模式的选中标记
        public ImageView indVideoImg; //是否视频
        public TextView videoDurationTv;
        public int position;
        public View moreLay;
        public View albumLay;
    }

    private View.OnClickListener itemOnclickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Holder holder = (Holder)v.getTag();
            // In selection mode the mark is flipped directly on this cell without notifying the
            // adapter; getView shows the same state on the next bind because it reads selectSet.
            if(isActionMode) {
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.fileFaveImg.setVisibility(View.GONE);
                } else {
                    selectSet.add(holder.file);
                    holder.fileFaveImg.setVisibility(View.VISIBLE);
                }
            }else {
                startImagePagerActivity(holder.position);
            }
        }
    };
    /**
     * Sorts the videos by createTime ascending, rebuilds videoPaths in that order and returns the
     * index of the entry whose path equals imgPath. If no path matches it returns 0, and if
     * several match the last one wins. E.g. times [30, 10, 20] with the tapped video first give
     * [10, 20, 30] and return 2.
     */
    private int sortVedioListAndGetPosstion(ArrayList<VBaseFile> videoBaseFiles, final ArrayList<String> videoPaths, String imgPath){
        Collections.sort(videoBaseFiles, new Comparator<VBaseFile>() {
            public int compare(VBaseFile vBaseFile1, VBaseFile vBaseFile2) {
                // A null element compares equal to anything, so it stays where the sort leaves it.
                if(vBaseFile1 == null || vBaseFile2 == null) {
                    return 0;
                }
                if(vBaseFile1.createTime < vBaseFile2.createTime) {
                    return -1;
                }else if(vBaseFile1.createTime > vBaseFile2.createTime) {
                    return 1;
                }
                return 0;
            }
        });
        videoPaths.clear();
        int videoPosition=0;
        for (int i = 0; i < videoBaseFiles.size(); i++) {
            if (videoBaseFiles.get(i).localUrl.equals(imgPath)) {
                videoPosition=i;
            }
            videoPaths.add(videoBaseFiles.get(i).localUrl);
        }
        return videoPosition;
    }
    /**
     * Splits fileList into separate video and image lists, keeping list order, and records the
     * tapped item's index within its own type's list. E.g. [imgA, imgB, vidC, vidD] with position
     * 3 gives videoPaths [C, D] and currPosition 1.
     */
    private void startImagePagerActivity(int position) {
        ArrayList<String> videoPaths = new ArrayList<>();
        ArrayList<VBaseFile> videoBaseFiles = new ArrayList<>();
        ArrayList<String> imgPaths = new ArrayList<>();
        int currPosition=0;
        for (int i=0;i<fileList.size();i++){
            VBaseFile file = fileList.get(i);
            if (file.isVideoFile()){
                videoPaths.add(file.localUrl);
                videoBaseFiles.add(file);
                if (i==position){
                    currPosition=videoPaths.size()-1;
                }
            }else {
                imgPaths.add(file.localUrl);
                if (i==position){
                    currPosition=imgPaths.size()-1;
                }
            }
        }
        if(fileList.get(position).isVideoFile()){
            // The tapped video's path is passed in so its index can be found again after the
            // creation-time sort reorders the list.
            int videoPosistion=sortVedioListAndGetPosstion(videoBaseFiles,videoPaths,videoPaths.get(currPosition));
            String[] paths = new String[videoPaths.size()];
            paths = videoPaths.toArray(paths);
            Intent intent = new Intent(getActivity(), LocalPlayerActivity.class);
            intent.putExtra("extra", paths);
            intent.putExtra("position", videoPosistion);
            intent.putExtra("from_page", CollectAlbumFragment.TAG);
            // Both viewers use the same request code, so returning from either one triggers a
            // reload in onActivityResult.
            startActivityForResult(intent, UiConst.REQUEST_CODE_LOCAL_ALBUM_FAVE_OPERATE_RESULT);
        }else {
            String[] paths = new String[imgPaths.size()];
            paths = imgPaths.toArray(paths);
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            // The image pager gets images only, in fileList order, with its own extra keys, which
            // differ from the player's.
            intent.putExtra("imgs_extr", paths);
            intent.putExtra("img_pos", currPosition);
            intent.putExtra("from_page", CollectAlbumFragment.TAG);
            startActivityForResult(intent, UiConst.REQUEST_CODE_LOCAL_ALBUM_FAVE_OPERATE_RESULT);
        }
    }
}
