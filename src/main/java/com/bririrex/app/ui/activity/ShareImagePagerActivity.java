/*
 * Image pager that either toggles a per-image selection or deletes images, depending on optType
 * from the base pager. With optType 2, selectedImgs holds a 0 or 1 flag per image, and the menu
 * item toggles the current image's flag, capped at UiConst.SHARE_MAX_IMAGE_SIZE selected.
 * Otherwise the same item removes the current image from imageUrls. exit returns either the flags
 * or the remaining URLs as the result, then finishes.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.photoviewer.PhotoView;

import java.text.MessageFormat;
import java.util.ArrayList;

public class ShareImagePagerActivity extends AbsImagePagerActivity {

    /**
     * Zero-based position of the visible page; the title shows it plus one.
     */
    protected int currentIndex = 0;
    /**
     * Whether the toggle item is shown on the first image; read from first_img_select, defaulting
     * to true.
     */
    protected boolean firstImgSelected = true;
    /**
     * One entry per image in optType 2, where 0 means not selected and 1 means selected; filled
     * from imgs_selected_extr.
     */
    protected ArrayList<Integer> selectedImgs;
    private MenuItem menuItem;

    @Override
    public void onBackPressed() {
        // Sets the activity result through exit before the default back handling runs.
        exit();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title starts as current position over total, for example "1/5" for five images.
        updateActionBar((currentIndex + 1) + "/" + imageUrls.size());

        findViewById(R.id.img_ctrl_menu).setVisibility(View.GONE);
        if (optType == 2) {
            // Loaded only while still null, the same guard onPageChanged uses, so
            // imgs_selected_extr is read by whichever runs first.
            if (selectedImgs == null) {
                selectedImgs = getIntent().getExtras().getIntegerArrayList("imgs_selected_extr");
                firstImgSelected = getIntent().getExtras().getBoolean("first_img_select", true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_imgs_del, menu);
        menuItem = menu.findItem(R.id.action_share_img_del);
        if (optType == 2) {
            // The icon shows checked for any nonzero flag. On the first image, the item is visible
            // only if firstImgSelected is true.
            menuItem.setIcon(selectedImgs.get(currentIndex) == 0 ? R.drawable.comm_img_actionbar_checkall_not_nor : R.drawable.comm_img_actionbar_checkall_nor);
            if (currentIndex == 0) {
                menuItem.setVisible(firstImgSelected);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_share_img_del:
                if (optType == 2) {
                    int selectedState = selectedImgs.get(currentIndex);
                    //未选择
                    if (selectedState == 0){
                        int selectedTotal = 0;
                        for (Integer integer : selectedImgs){
                            if (integer == 1){
                                selectedTotal ++;
                            }
                        }
                        if (selectedTotal >= UiConst.SHARE_MAX_IMAGE_SIZE){
                            VToast.makeShort(MessageFormat.format(getString(R.string.svr_sync_max_img), UiConst.SHARE_MAX_IMAGE_SIZE));
                        }else {
                            // selectedState is 0 here, so this sets the flag to 1 and shows the
                            // checked icon.
                            selectedImgs.set(currentIndex, selectedState == 1 ? 0 : 1);
                            menuItem.setIcon(selectedState == 1 ? R.drawable.comm_img_actionbar_checkall_not_nor : R.drawable.comm_img_actionbar_checkall_nor);
                        }
                    }else {
                        // A flag of 1 becomes 0, with the unchecked icon.
                        selectedImgs.set(currentIndex, selectedState == 1 ? 0 : 1);
                        menuItem.setIcon(selectedState == 1 ? R.drawable.comm_img_actionbar_checkall_not_nor : R.drawable.comm_img_actionbar_checkall_nor);
                    }
                }else {
                    // Outside selection mode, the item deletes the current image.
                    deleteOneImg();
                }
                break;
            case android.R.id.home:
                exit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void loadImage(String url, PhotoView photoView) {
        DisplayMetrics displayMetrics = this.displayMetrics;
        // Decodes a thumbnail bounded by the screen's pixel size rather than the full image.
        photoView.bindPhoto(ImgUtils.getImageThumbnail(url, displayMetrics.widthPixels, displayMetrics.heightPixels, false));
    }

    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);
        if (optType == 2) {
            if (selectedImgs == null) {
                selectedImgs = getIntent().getExtras().getIntegerArrayList("imgs_selected_extr");
                firstImgSelected = getIntent().getExtras().getBoolean("first_img_select", true);
            }
        }
        currentIndex = position;
        updateActionBar((currentIndex + 1) + "/" + imageUrls.size());
        if (optType == 2 && menuItem != null){
            menuItem.setIcon(selectedImgs.get(position) == 0 ? R.drawable.comm_img_actionbar_checkall_not_nor : R.drawable.comm_img_actionbar_checkall_nor);
            // Every page except the first always shows the item; the first follows
            // firstImgSelected.
            if (currentIndex == 0) {
                menuItem.setVisible(firstImgSelected);
            } else {
                menuItem.setVisible(true);
            }
        }
    }

    /**
     * 删除单个图片
     */
    private void deleteOneImg() {
        // After removal, the adapter is refreshed and the title is recomputed; for example,
        // deleting at index 0 of three images leaves "1/2". Removing the last image instead exits
        // and returns an empty URL list.
        imageUrls.remove(currentIndex);
        if (imageUrls.size() > 0) {
            pager.getAdapter().notifyDataSetChanged();
            updateActionBar((currentIndex + 1) + "/" + imageUrls.size());
        } else {
            exit();
        }
    }

    private void exit() {
        // The result key depends on the mode: imgs_selected_extr with the flags for optType 2,
        // otherwise imgs_extr with the URLs still present, always with RESULT_OK.
        Intent data = new Intent();
        if (optType == 2) {
            data.putIntegerArrayListExtra("imgs_selected_extr", selectedImgs);
        } else {
            data.putStringArrayListExtra("imgs_extr", imageUrls);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
