package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.widget.progresswheel.SimpleDownProgress;

import java.io.File;

/**
 * 相册列表界面: the files of one album folder, grouped by day, with select, download, share and
 * delete. The list is the album's AlbumListDisplay, which reads the extras itself:
 * "file_list_key" (an album id, or -10 all images, -20 all videos, -30 urgent, -40 favourites),
 * "title_key" (shown as the title), "is_from_camerasfragment". Holder is the file cell that the
 * camera tab's file strip (CamerasFragment4Car) shows.
 */
public class AlbumThumbActivity extends AbsActionbarActivity {
    public static final String TAG = "AlbumThumbActivity";

    protected AlbumListDisplay albumListDisplay;

    @Override
    protected boolean shouldReconnectApCamera() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(AlbumListDisplay.TITLE_KEY);
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        albumListDisplay = new AlbumListDisplay(this);
        setContentView(albumListDisplay);
        albumListDisplay.init(getIntent());
    }

    /**
     * Deletes the selected files; the base class calls it when the system has confirmed a deletion
     * (request 121).
     */
    public void doDeleteFiles() {
        albumListDisplay.doDeleteFiles();
    }

    @Override
    public void onBackPressed() {
        if (albumListDisplay.isSelectMode()) {
            albumListDisplay.exitSelectMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        albumListDisplay.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        albumListDisplay.onDestroy();
    }

    /**
     * One file cell: cover, tags, duration and download progress. The cover and duration are
     * loaded by item tasks of the caller's task group.
     */
    public static class Holder {
        public VItemTask<VVideo, String> videoDurationTask;
        public VItemTask<VBaseFile, String> fileCoverTask;
        public TextView videoDurationTv;
        public TextView moreLay;
        public View albumLay;
        public ImageView fileCoverImg;
        public ImageView fileFaveImg;
        public ImageView fileSelectImg;
        public ImageView indVideoImg;
        public SimpleDownProgress progress;
        public int position;
        public VBaseFile file;

        String itemTaskGroupName;

        public Holder(String itemTaskGroupName) {
            this.itemTaskGroupName = itemTaskGroupName;
            this.videoDurationTask = new VItemTask<VVideo, String>(this.itemTaskGroupName) {

                @Override
                protected String doBackground(VVideo info) {
                    long duration;
                    try {
                        duration = VideoOperateService.getVideoDuration(info.localUrl);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                        duration = -1;
                    }
                    if (duration > 0) {
                        info.duration = duration;
                        return TimeUtils.generateTimeMinSec(duration);
                    }
                    return info.getShowDuration();
                }

                @Override
                protected void doPost(String result) {
                    videoDurationTv.setText(result);
                }
            };
            this.fileCoverTask = new VItemTask<VBaseFile, String>(this.itemTaskGroupName) {

                @Override
                protected String doBackground(VBaseFile bFile) {
                    if (bFile == null || bFile.localUrl == null)
                        return null;
                    if (!bFile.isVideoFile())
                        bFile.updateCacheImgUrl();
                    return bFile.cacheImgUrl;
                }

                @Override
                protected void doPost(String result) {
                    try {
                        if (result != null) {
                            Glide.with(fileCoverImg.getContext()).load(new File(result))
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT).into(fileCoverImg);
                        } else {
                            fileCoverImg.setImageDrawable(null);
                        }
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            };
        }
    }
}
