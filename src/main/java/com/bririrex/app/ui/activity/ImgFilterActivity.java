package com.bririrex.app.ui.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.filter.GRBianHaiLanTian;
import com.bririrex.app.ui.util.filter.GRChuanyueweilai;
import com.bririrex.app.ui.util.filter.GRDandanxinqing;
import com.bririrex.app.ui.util.filter.GRHong;
import com.bririrex.app.ui.util.filter.GRPingfanshijie;
import com.bririrex.app.ui.util.filter.GRShenmou;
import com.bririrex.app.ui.util.filter.GRWangxishiguang;
import com.bririrex.app.ui.util.filter.GRWeiweidenghuo;
import com.bririrex.app.ui.util.filter.GRWuhouyangguang;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * 图片滤镜: puts one of the app's colour filters on an album image ("img_url") and saves the result
 * beside it as a new album image. The preview shows the filter on a screen-sized copy.
 */
public class ImgFilterActivity extends AbsActionbarActivity implements View.OnClickListener {
    private static final int[] FILTER_NAMES = {R.string.actA_filter_none, R.string.actA_filter_bianhailantian,
            R.string.actA_filter_chuanyueweilai, R.string.actA_filter_dandanxinqing, R.string.actA_filter_hong,
            R.string.actA_filter_pingfanshijie, R.string.actA_filter_shenmou, R.string.actA_filter_wangxishiguang,
            R.string.actA_filter_weiweidenghuo, R.string.actA_filter_wuhouyangguang};

    private String imgUrl;
    private Bitmap srcThumb;
    private ImageView previewImg;
    private Button saveBtn;
    private int filterIndex;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imgUrl = getIntent().getStringExtra("img_url");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        srcThumb = ImgUtils.getImageThumbnail(imgUrl, dm.widthPixels, dm.heightPixels, false);
        if (srcThumb == null) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        previewImg = new ImageView(this);
        previewImg.setImageBitmap(srcThumb);
        root.addView(previewImg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        HorizontalScrollView filterScroll = new HorizontalScrollView(this);
        LinearLayout filterLayout = new LinearLayout(this);
        for (int i = 0; i < FILTER_NAMES.length; i++) {
            Button filterBtn = new Button(this);
            filterBtn.setText(FILTER_NAMES[i]);
            filterBtn.setTag(i);
            filterBtn.setOnClickListener(this);
            filterLayout.addView(filterBtn);
        }
        filterScroll.addView(filterLayout);
        root.addView(filterScroll);
        saveBtn = new Button(this);
        saveBtn.setText(R.string.actA_btn_save_album);
        saveBtn.setOnClickListener(this);
        root.addView(saveBtn);
        setContentView(root);
    }

    /** Index 0 is the image as it is */
    private static GPUImageFilter createFilter(int index) {
        switch (index) {
            case 1: return new GRBianHaiLanTian();
            case 2: return new GRChuanyueweilai();
            case 3: return new GRDandanxinqing();
            case 4: return new GRHong();
            case 5: return new GRPingfanshijie();
            case 6: return new GRShenmou();
            case 7: return new GRWangxishiguang();
            case 8: return new GRWeiweidenghuo();
            case 9: return new GRWuhouyangguang();
            default: return null;
        }
    }

    private Bitmap applyFilter(Bitmap src, int index) {
        GPUImageFilter filter = createFilter(index);
        if (filter == null) {
            return src;
        }
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(src);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    @Override
    public void onClick(View v) {
        if (v == saveBtn) {
            save();
            return;
        }
        filterIndex = (Integer) v.getTag();
        previewImg.setImageBitmap(applyFilter(srcThumb, filterIndex));
    }

    /**
     * The full image gets the filter and is written next to the source as a new album image; the
     * source stays as it was.
     */
    private void save() {
        final int index = filterIndex;
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                Bitmap full = ImgUtils.getImageThumbnail(imgUrl, 0, 0, false);
                if (full == null) {
                    return null;
                }
                File src = new File(imgUrl);
                String savePath = src.getParent() + "/" + FileUtils.getFileNameNoEx(src.getName())
                        + "_filter_" + System.currentTimeMillis() + ".jpg";
                if (!ImgUtils.saveBitmapToFile(applyFilter(full, index), savePath)) {
                    return null;
                }
                AppLib.getInstance().localResMgr.saveNormalImg(new File(savePath));
                return savePath;
            }

            @Override
            protected void onPostExecute(String savePath) {
                if (savePath == null) {
                    VToast.makeShort(R.string.actA_save_failed);
                } else {
                    VToast.makeShort(R.string.actA_saved_album);
                    finish();
                }
            }
        });
    }
}
