package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.ui.widget.photoviewer.PhotoView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Full-screen viewer of local images: extras "imgs_extr" (the paths, a String[]) and "img_pos"
 * (the first page). The title shows the page as "n/total".
 */
public class ImagePagerActivity extends AbsImagePagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Callers pass the paths as an array; the pager reads a list.
        String[] paths = getIntent().getStringArrayExtra("imgs_extr");
        if (paths != null) {
            getIntent().putStringArrayListExtra("imgs_extr", new ArrayList<String>(Arrays.asList(paths)));
        }
        super.onCreate(savedInstanceState);
        findViewById(R.id.img_ctrl_menu).setVisibility(View.GONE);
        onPageChanged(pager.getCurrentItem());
    }

    @Override
    protected void loadImage(String url, PhotoView photoView) {
        photoView.bindPhoto(ImgUtils.getImageThumbnail(url, displayMetrics.widthPixels, displayMetrics.heightPixels, false));
    }

    @Override
    protected void onPageChanged(int position) {
        updateActionBar((position + 1) + "/" + imageUrls.size());
    }
}
