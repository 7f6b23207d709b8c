/*
 * Shows the album's finished, undeleted images in a three-column grid and lets the user toggle up
 * to nine of them by path. onCreate builds the image list once from the local resource manager.
 * onItemClick adds or removes a path in selectList, then redraws the grid and the count in the
 * title. The Next menu item runs selectComplete, which sends the paths to ShareEditActivity or
 * back to the caller and closes the picker.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件模块，选择图片页面: picks up to nine downloaded album images (not deleted) to share, newest
 * first. With "select_inter_editpage" the choice goes on to ShareEditActivity, otherwise it is
 * returned under "select_result_list", as the video picker (SharingVedioSelectActivity) does.
 */
public class SharingImageSelectActivity extends AbsActionbarActivity implements AdapterView.OnItemClickListener {
    private static final int NUM_COLUMN = 3;
    /** As many images as a post takes (ShareUtils, ShareImagePagerActivity) */
    private static final int SELECT_MAX_NUM = 9;
    private static final int MENU_NEXT = 1;

    /**
     * Images in grid order; a grid position indexes straight into this list.
     */
    private final List<VBaseFile> images = new ArrayList<VBaseFile>();
    /**
     * Chosen local paths in the order they were picked, which is also the order of the result
     * array; a path is never held twice.
     */
    private final List<String> selectList = new ArrayList<String>();
    /**
     * Read once from the SELECT_NEED_INTER_EDITPAGE_KEY extra; it decides where selectComplete
     * sends the result.
     */
    private boolean isEnterEditPage;
    /**
     * Screen width divided by NUM_COLUMN, e.g. a 1080 px wide screen gives cells 360 px high.
     */
    private int itemHeight;
    private ImageAdapter adapter;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isEnterEditPage = getIntent().getBooleanExtra(SharingVedioSelectActivity.SELECT_NEED_INTER_EDITPAGE_KEY, false);
        for (VBaseFile file : AppLib.getInstance().localResMgr.getAllResSet()) {
            // Only finished downloads that are not deleted count; videos and other entries are
            // skipped.
            if (file instanceof VImage && file.isDownFinish && !file.isDeleted) {
                images.add(file);
            }
        }
        // Newest first
        Collections.sort(images);
        // The video picker's layout is reused; its empty view shows when no image qualifies.
        setContentView(R.layout.sharing_vedio_select_activity_layout);
        itemHeight = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
        GridView gridView = (GridView) findViewById(R.id.file_layout_girdView);
        gridView.setNumColumns(NUM_COLUMN);
        gridView.setEmptyView(findViewById(R.id.tv_empty));
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        updateSelectTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = images.get(position).localUrl;
        // Tapping a chosen image unselects it; tapping a new one while nine are chosen only shows
        // the limit toast and changes nothing.
        if (selectList.contains(path)) {
            selectList.remove(path);
        } else if (selectList.size() >= SELECT_MAX_NUM) {
            VToast.makeShort(MessageFormat.format(getString(R.string.svr_sync_max_img), SELECT_MAX_NUM));
            return;
        } else {
            selectList.add(path);
        }
        adapter.notifyDataSetChanged();
        updateSelectTitle();
    }

    private void updateSelectTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.actA_select_image_num, selectList.size(), SELECT_MAX_NUM));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_NEXT, 0, R.string.actA_btn_next).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_NEXT) {
            selectComplete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectComplete() {
        // With nothing chosen, a toast asks for an image and the picker stays open.
        if (selectList.isEmpty()) {
            VToast.makeShort(R.string.actA_select_some_image);
            return;
        }
        String[] result = selectList.toArray(new String[selectList.size()]);
        // With the edit-page flag, the paths start ShareEditActivity; otherwise they are put on
        // the incoming intent and returned with RESULT_OK. The picker closes in both cases.
        if (isEnterEditPage) {
            Intent intent = new Intent(this, ShareEditActivity.class);
            intent.putExtra(SharingVedioSelectActivity.SELECT_RESULT_LIST_KEY, result);
            startActivity(intent);
        } else {
            Intent intent = getIntent();
            intent.putExtra(SharingVedioSelectActivity.SELECT_RESULT_LIST_KEY, result);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new cell hides the video badge and duration of the shared item layout; a recycled
            // cell has them hidden already.
            if (view == null) {
                view = View.inflate(SharingImageSelectActivity.this, R.layout.share_vedio_griditem_layout, null);
                view.findViewById(R.id.video_tag_img).setVisibility(View.GONE);
                view.findViewById(R.id.video_duration_txt).setVisibility(View.GONE);
            }
            ImageView coverImg = (ImageView) view.findViewById(R.id.file_cover_img);
            ViewGroup.LayoutParams params = coverImg.getLayoutParams();
            // The height is set on every bind, replacing the layout's own height with the
            // column-width value.
            params.height = itemHeight;
            coverImg.setLayoutParams(params);
            String path = images.get(position).localUrl;
            Glide.with(SharingImageSelectActivity.this).load(new File(path)).into(coverImg);
            // The tag is drawn from selectList each time, so a recycled cell never keeps the state
            // of its previous image.
            view.findViewById(R.id.select_tag_img).setBackgroundResource(
                    selectList.contains(path) ? R.drawable.bg_select_tag : R.drawable.bg_unselect_tag);
            return view;
        }
    }
}
