package com.bririrex.app.ui.activity;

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
import com.bririrex.app.ui.activity.car.AlbumThumbForCarActivity;
import com.bririrex.app.ui.widget.progresswheel.SimpleDownProgress;

import java.io.File;

/**
 * 相册列表界面: the album of one file list (extra "file_list_key"), grouped by day. The same screen
 * as the car version; Holder is the thumbnail cell that the camera tabs' file strips share.
 */
public class AlbumThumbActivity extends AlbumThumbForCarActivity {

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
