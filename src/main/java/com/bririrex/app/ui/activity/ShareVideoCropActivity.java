/*
 * Lets the user set a start and an end point on the first given video with two seek bars, and
 * turns that range into a clip for a share or a traffic report. onCreate reads the path and the
 * duration, picks the length limit from the report flag, and sets the first range to the start of
 * the video up to that limit. The seek bar listener keeps startTime, endTime and the labels in
 * step. The Next button runs doCrop, which cuts the clip and extracts frames on a background task.
 * startNext then hands the clip to the next screen and closes this one.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.video.VideoOperateService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

/**
 * 视频裁剪(分享): cuts the part of a local video to share or to report. Extras: "all_res_list" (the
 * paths; the first is cut), "all_duration_list" (their lengths in ms), "extra_video_share",
 * "is_from_playback", "extra_video_support_watermark", and "is_from_SharingExposureSelectActivity"
 * for a traffic report. A share goes on to ShareVideoFilterActivity with the clip and its first frame
 * as its cover; a report takes three frames of the clip and goes on to ReportEditActivity.
 */
public class ShareVideoCropActivity extends AbsActionbarActivity implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "ShareVideoCropActivity";
    /** Longest clip that may be shared, as in the player's overlay (LocalMediaCtrller) */
    private static final long MAX_SHARE_TIME = 30999;
    /** Longest clip of a report; the player sends longer videos here for that reason */
    private static final long MAX_REPORT_TIME = 20 * 1000;

    /**
     * Plain filesystem path of the source video: the input of the cut, and also the source path
     * handed to ShareVideoFilterActivity.
     */
    private String videoPath;
    /**
     * Length of the source video in ms. It is also the maximum of both seek bars, so a bar
     * position reads directly as milliseconds.
     */
    private long duration;
    private boolean isReport;
    /**
     * Current range in ms. onProgressChanged keeps it within 0..duration, with startTime never
     * after endTime.
     */
    private long startTime;
    private long endTime;
    /**
     * Length limit chosen once in onCreate: MAX_REPORT_TIME for a report, MAX_SHARE_TIME
     * otherwise.
     */
    private long maxTime;

    private SeekBar startBar, endBar;
    private TextView startTv, endTv, lengthTv;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] paths = getIntent().getStringArrayExtra("all_res_list");
        long[] durations = getIntent().getLongArrayExtra("all_duration_list");
        if (paths == null || paths.length == 0) {
            finish();
            return;
        }
        videoPath = paths[0].replace("file://", "");
        duration = durations != null && durations.length > 0 ? durations[0] : 0;
        // A missing, empty or non-positive duration extra falls back to reading the length from
        // the file itself.
        if (duration <= 0) {
            duration = VideoOperateService.getVideoDuration(videoPath);
        }
        isReport = getIntent().getBooleanExtra("is_from_SharingExposureSelectActivity", false);
        maxTime = isReport ? MAX_REPORT_TIME : MAX_SHARE_TIME;
        startTime = 0;
        // The first range starts at 0 and covers as much as the limit allows, e.g. a 45000 ms
        // report video starts as 0..20000 and a 12000 ms video as 0..12000.
        endTime = Math.min(duration, maxTime);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(FileUtils.getFileName(videoPath));
        }
        initView();
        updateTimes();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        startTv = new TextView(this);
        startBar = new SeekBar(this);
        endTv = new TextView(this);
        endBar = new SeekBar(this);
        lengthTv = new TextView(this);
        Button nextBtn = new Button(this);
        nextBtn.setText(R.string.actA_btn_next);
        root.addView(startTv);
        root.addView(startBar);
        root.addView(endTv);
        root.addView(endBar);
        root.addView(lengthTv);
        root.addView(nextBtn);
        setContentView(root);

        // Both bars span 0..duration, so a bar position equals a time in ms; the long values are
        // cast to int here.
        startBar.setMax((int) duration);
        endBar.setMax((int) duration);
        startBar.setProgress((int) startTime);
        endBar.setProgress((int) endTime);
        startBar.setOnSeekBarChangeListener(this);
        endBar.setOnSeekBarChangeListener(this);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCrop();
            }
        });
    }

    /**
     * The clip keeps start before end and is never longer than the limit: moving one end past it
     * drags the other along.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The other bar is moved below with setProgress, which calls back here with fromUser
        // false; returning early keeps that echo from adjusting the range a second time.
        if (!fromUser) {
            return;
        }
        if (seekBar == startBar) {
            startTime = Math.min(progress, duration);
            // Dragging start past end pulls end to the same point, which gives an empty range that
            // doCrop refuses.
            if (endTime < startTime) {
                endTime = startTime;
            } else if (endTime - startTime > maxTime) {
                endTime = startTime + maxTime;
            }
            endBar.setProgress((int) endTime);
        } else {
            endTime = Math.min(progress, duration);
            if (startTime > endTime) {
                startTime = endTime;
            } else if (endTime - startTime > maxTime) {
                // Too long a range moves start up, e.g. with a limit of 20000, start at 5000 and
                // end dragged to 30000, the gap of 25000 is too long, so start becomes 10000.
                startTime = endTime - maxTime;
            }
            startBar.setProgress((int) startTime);
        }
        updateTimes();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void updateTimes() {
        startTv.setText(getString(R.string.actA_crop_start, TimeUtils.generateTimeMinSec(startTime)));
        endTv.setText(getString(R.string.actA_crop_end, TimeUtils.generateTimeMinSec(endTime)));
        lengthTv.setText(getString(R.string.actA_crop_length, TimeUtils.generateTimeMinSec(endTime - startTime),
                TimeUtils.generateTimeMinSec(maxTime)));
    }

    /**
     * The whole video is used as it is when nothing is cut off; otherwise the clip is written
     * beside the other crops of this video.
     */
    private void doCrop() {
        // Both bars at the same point leave nothing to cut, so only a toast is shown.
        if (endTime <= startTime) {
            VToast.makeShort(R.string.actA_crop_failed);
            return;
        }
        // The range is copied into finals so the background task and startNext use the values of
        // this click, even if the bars move while the task runs.
        final long start = startTime, end = endTime;
        // When no cut is needed, the clip path equals the source path and isCrop is later sent as
        // false.
        final boolean whole = start == 0 && end >= duration;
        final String cropPath = whole ? videoPath : VideoOperateService.getCropVideoTargetName(videoPath, start, end);
        final WaitingDialog waitDlg = WaitingDialog.createGeneralDialog(this, getString(R.string.actA_crop_working));
        waitDlg.show();
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                try {
                    if (!whole) {
                        // A negative result from splitVideo is a failed cut; returning null makes
                        // onPostExecute show the failure toast instead of moving on.
                        if (VideoOperateService.splitVideo(start, end, end, videoPath, cropPath, true) < 0) {
                            return null;
                        }
                    }
                    // The resolution is read from the clip, with "1920x1080" passed as the
                    // fallback; a non-null return is what onPostExecute treats as success.
                    String resolution = VideoOperateService.getVideoResolution(cropPath, "1920x1080");
                    if (isReport) {
                        // A report takes three frames into the fixed TRAFFIC_IMAGE_PATH files,
                        // each with a different last argument; startNext hands ReportEditActivity
                        // the same three paths.
                        VideoOperateService.extractImgFromVideo(cropPath, ReportEditActivity.TRAFFIC_IMAGE_PATH1, resolution, 5.0f);
                        VideoOperateService.extractImgFromVideo(cropPath, ReportEditActivity.TRAFFIC_IMAGE_PATH2, resolution, 2.0f);
                        VideoOperateService.extractImgFromVideo(cropPath, ReportEditActivity.TRAFFIC_IMAGE_PATH3, resolution, 8.0f);
                    } else {
                        // A share takes one frame into the clip's default cover file, the path
                        // that startNext sends on as EXTRA_VIDEO_COVER.
                        VideoOperateService.extractImgFromVideo(cropPath, VideoOperateService.getDefualtCoverfile(cropPath), resolution, 0f);
                    }
                    return resolution;
                } catch (Exception e) {
                    VLog.e(TAG, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String resolution) {
                // The waiting dialog is dismissed before the destroyed check, so it is closed even
                // when the screen has gone.
                WaitingDialog.dismissGeneralDialog();
                if (isDestroyed()) {
                    return;
                }
                if (resolution == null) {
                    VToast.makeShort(R.string.actA_crop_failed);
                    return;
                }
                // Clip length is end minus start, e.g. 10000..30000 gives 20000; isCrop is true
                // only when a new file was cut.
                startNext(cropPath, end - start, resolution, !whole);
            }
        });
    }

    private void startNext(String cropPath, long clipDuration, String resolution, boolean isCrop) {
        Intent intent;
        // A report gets the clip, its length, its resolution and the three frame paths. A share
        // gets the source and clip paths, the cover, and three flags copied from the incoming
        // intent, each false when absent.
        if (isReport) {
            intent = new Intent(this, ReportEditActivity.class);
            intent.putExtra("extra_src_video_path", cropPath);
            intent.putExtra("extra_video_duration", clipDuration);
            intent.putExtra("extra_video_resolution", resolution);
            intent.putExtra("extra_src_image_path1", ReportEditActivity.TRAFFIC_IMAGE_PATH1);
            intent.putExtra("extra_src_image_path2", ReportEditActivity.TRAFFIC_IMAGE_PATH2);
            intent.putExtra("extra_src_image_path3", ReportEditActivity.TRAFFIC_IMAGE_PATH3);
        } else {
            intent = new Intent(this, ShareVideoFilterActivity.class);
            intent.putExtra(ShareVideoFilterActivity.SHARE_FILTER_VIDEOPATH, videoPath);
            intent.putExtra(ShareVideoFilterActivity.SHARE_FILTER_CROP_VIDEOPATH, cropPath);
            intent.putExtra(ShareVideoFilterActivity.EXTRA_VIDEO_ISCROP, isCrop);
            intent.putExtra(ShareVideoFilterActivity.EXTRA_VIDEO_DURATION, clipDuration);
            intent.putExtra(ShareVideoFilterActivity.EXTRA_VIDEO_RESOLUTION, resolution);
            intent.putExtra(ShareVideoFilterActivity.EXTRA_VIDEO_COVER, VideoOperateService.getDefualtCoverfile(cropPath));
            intent.putExtra(ShareVideoFilterActivity.EXTRA_VIDEO_SHARE, getIntent().getBooleanExtra("extra_video_share", false));
            intent.putExtra(ShareVideoFilterActivity.EXTRA_IS_FROM_PLAYBACK, getIntent().getBooleanExtra("is_from_playback", false));
            intent.putExtra(ShareVideoFilterActivity.EXTRA_VIDEO_SUPPORT_WATERMARK,
                    getIntent().getBooleanExtra("extra_video_support_watermark", false));
        }
        startActivity(intent);
        // This screen finishes once the next one starts, so going back from there skips the crop
        // step.
        finish();
    }
}
