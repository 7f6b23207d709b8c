package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennera.geometry.R;
import com.bririrex.app.ui.widget.photoviewer.PhotoView;

import java.util.ArrayList;

/**
 * Pages through images, one zoomable PhotoView each. Extras: "imgs_extr" (the paths or urls),
 * "img_pos" (the first page), "opt_type" (what the page does with them). The action bar shows
 * what updateActionBar gives; a page loads its image in loadImage.
 */
public abstract class AbsImagePagerActivity extends AbsActionbarActivity {
    protected ArrayList<String> imageUrls;
    protected int optType;
    protected ViewPager pager;
    protected DisplayMetrics displayMetrics;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        imageUrls = getIntent().getStringArrayListExtra("imgs_extr");
        if (imageUrls == null) {
            imageUrls = new ArrayList<String>();
        }
        optType = getIntent().getIntExtra("opt_type", 0);

        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(R.id.pager);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout ctrlMenu = new LinearLayout(this);
        ctrlMenu.setId(R.id.img_ctrl_menu);
        root.addView(ctrlMenu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        int position = getIntent().getIntExtra("img_pos", 0);
        if (position > 0 && position < imageUrls.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    protected void updateActionBar(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    protected abstract void loadImage(String url, PhotoView photoView);

    protected void onPageChanged(int position) {
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(AbsImagePagerActivity.this);
            loadImage(imageUrls.get(position), photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt after an image is removed */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
