/*
 * Before the base onCreate runs, the ResObj list in the intent is swapped for a list of path
 * strings under the same key, one per image and in the same order. loadImage then picks a source
 * for each page. A path that is not a network URL is decoded from disk at screen size. A URL is
 * taken from the memory cache when present, or else loaded asynchronously through the Volley image
 * loader. The action bar shows the 1-based position out of the total.
 */
package com.bririrex.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.widget.photoviewer.PhotoView;

import java.util.ArrayList;

/**
 * Full-screen pager over the images of a shared (OnRoad) item: extras "imgs_extr" (the ResObj list)
 * and "img_pos". A local copy is shown when it exists, otherwise the remote image is loaded through
 * the image cache.
 */
public class OnroadImagesPagerActivity extends AbsImagePagerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ArrayList<ResObj> resObjs = getIntent().getParcelableArrayListExtra("imgs_extr");
        ArrayList<String> urls = new ArrayList<String>();
        if (resObjs != null) {
            for (ResObj obj : resObjs) {
                // The local copy is used only when its path is set and the file still exists; if
                // the local file was deleted, the remote path is used instead.
                if (!StringUtils.isEmpty(obj.localPath) && FileUtils.isFileExist(obj.localPath)) {
                    urls.add(obj.localPath);
                } else {
                    urls.add(obj.remotePath);
                }
            }
        }
        // The same key is reused, so this must happen before super.onCreate reads the intent.
        getIntent().putStringArrayListExtra("imgs_extr", urls);
        super.onCreate(savedInstanceState);
        findViewById(R.id.img_ctrl_menu).setVisibility(View.GONE);
        // Called once by hand so the counter is shown before any swipe; for example, starting on
        // the first of 5 images shows "1/5".
        onPageChanged(pager.getCurrentItem());
    }

    @Override
    protected void loadImage(String url, final PhotoView photoView) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // Anything that is not a network URL is treated as a file path and decoded scaled to the
        // screen's width and height.
        if (!StringUtils.isNetworkUrl(url)) {
            photoView.bindPhoto(ImgUtils.getImageThumbnail(url, displayMetrics.widthPixels, displayMetrics.heightPixels, false));
            return;
        }
        // A memory cache hit binds at once and skips the loader.
        Bitmap bm = VCacheUtil.cacheBitmap.getBitmap(url);
        if (bm != null) {
            photoView.bindPhoto(bm);
            return;
        }
        // Load errors are ignored and leave the page blank; an immediate callback with no bitmap
        // yet is skipped, and the later callback with the bitmap binds it.
        VCacheUtil.cacheImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError volleyerror) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    photoView.bindPhoto(response.getBitmap());
                }
            }
        }, true);
    }

    @Override
    protected void onPageChanged(int position) {
        // Position is 0-based, so the third of 5 images shows "3/5".
        updateActionBar((position + 1) + "/" + imageUrls.size());
    }
}
