/*
 * Shows a drive picture stored in the bitmap_cache_path file and offers to save or share it. The
 * picture fills the space above a row of two buttons. onClick tells the buttons apart by identity,
 * sending save to saveToAlbum and share to the common share dialog with the cached file. The
 * cached file itself is never changed; saving copies it to the bitmap_save_local_url path.
 */
package com.bririrex.app.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;

import java.io.File;

/**
 * The picture of a drive (map, score, speed) made by TraceDetailActivity: shows it
 * ("bitmap_cache_path"), saves it to the album ("bitmap_save_local_url") or shares it.
 */
public class TrackDetailSnapshotActivity extends AbsActionbarActivity implements View.OnClickListener {
    private String cachePath;
    private String saveLocalUrl;
    private Button saveBtn, shareBtn;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachePath = getIntent().getStringExtra("bitmap_cache_path");
        saveLocalUrl = getIntent().getStringExtra("bitmap_save_local_url");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView snapshotImg = new ImageView(this);
        snapshotImg.setAdjustViewBounds(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The picture is loaded through ImgUtils with the screen's width and height as bounds.
        snapshotImg.setImageBitmap(ImgUtils.getImageThumbnail(cachePath, dm.widthPixels, dm.heightPixels, false));
        // Height 0 with weight 1 gives the picture all the space left after the button row.
        root.addView(snapshotImg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout btnLayout = new LinearLayout(this);
        saveBtn = new Button(this);
        saveBtn.setText(R.string.actA_btn_save_album);
        saveBtn.setOnClickListener(this);
        shareBtn = new Button(this);
        shareBtn.setText(R.string.actA_btn_share);
        shareBtn.setOnClickListener(this);
        btnLayout.addView(saveBtn);
        btnLayout.addView(shareBtn);
        root.addView(btnLayout);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        if (v == saveBtn) {
            saveToAlbum();
        } else if (v == shareBtn) {
            // Sharing uses the cached file directly, so it works without saving first; the text
            // passed is empty.
            ShareUtils.getInstance().showShare(this, false, "", Uri.fromFile(new File(cachePath)), 0, ShareUtils.SHARE_TYPE_IMG);
        }
    }

    /**
     * The picture is copied into the album folder and recorded as an album image.
     */
    private void saveToAlbum() {
        // If the copy fails, nothing is recorded in the album and only the failure toast shows.
        if (!FileUtils.copyFile(cachePath, saveLocalUrl, true)) {
            VToast.makeShort(R.string.actA_save_failed);
            return;
        }
        // The copy, not the cached file, is what gets recorded with the local resource manager.
        AppLib.getInstance().localResMgr.saveNormalImg(new File(saveLocalUrl));
        VToast.makeShort(R.string.actA_saved_album);
    }
}
