/*
 * Builds a traffic report on top of ShareEditActivity. It adds a row of three frame thumbnails
 * under the description and redraws each one when videoMgr says that frame is ready. createResfrag
 * starts the story with only the clip. publish then adds whichever frame files exist, takes the
 * position from the first frame's GPS data and makes the first frame the cover. The frames are
 * collected at publish time because they may arrive after the page opens.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.gpsmgr.model.JpegGpsInfo;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;

/**
 * 举报编辑: a traffic report of a clip, published like a post. Extras: "extra_src_video_path",
 * "extra_video_duration", "extra_video_resolution" and the three frames
 * "extra_src_image_path1..3", which the caller writes to TRAFFIC_IMAGE_PATH1..3 while this page is
 * already open, telling videoMgr 196612, 196613 and 196614 as each one is ready. The first frame may
 * be the camera's photo with its GPS position, which then places the report.
 */
public class ReportEditActivity extends ShareEditActivity {
    /**
     * All three paths sit in StorageMgr.CACHE_PATH_TEMP under fixed names, so writing a new
     * report's frames replaces the previous report's files.
     */
    public static final String TRAFFIC_IMAGE_PATH1 = StorageMgr.CACHE_PATH_TEMP + "traffic_img_1.jpg";
    public static final String TRAFFIC_IMAGE_PATH2 = StorageMgr.CACHE_PATH_TEMP + "traffic_img_2.jpg";
    public static final String TRAFFIC_IMAGE_PATH3 = StorageMgr.CACHE_PATH_TEMP + "traffic_img_3.jpg";
    /** videoMgr messages: frame 1, 2 and 3 is ready */
    private static final int[] MSG_FRAME_READY = {GlobalMsgID.REPORT_IMG1_UPDATE, GlobalMsgID.REPORT_IMG2_UPDATE, GlobalMsgID.REPORT_IMG3_UPDATE};

    /**
     * One square view per frame, in the same order as MSG_FRAME_READY and the extras 1 to 3.
     */
    private final ImageView[] frameImgs = new ImageView[3];
    private int frameSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each square side is a third of the screen width; for example, a screen 1080 pixels wide
        // gives 360-pixel frames and a row that fills the width.
        frameSize = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout imgsLayout = new LinearLayout(this);
        for (int i = 0; i < frameImgs.length; i++) {
            frameImgs[i] = new ImageView(this);
            imgsLayout.addView(frameImgs[i], new LinearLayout.LayoutParams(frameSize, frameSize));
            // Draws whatever the frame path holds right now; registering for the frame's message
            // lets a later write redraw it.
            showFrame(i);
            AppLib.getInstance().videoMgr.register(MSG_FRAME_READY[i], this);
        }
        // Index 1 puts the row right after the description field, which ShareEditActivity added to
        // contentLayout first.
        contentLayout.addView(imgsLayout, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One unRegister call drops all three registrations made in onCreate.
        AppLib.getInstance().videoMgr.unRegister(this);
    }

    @Override
    public boolean msgArrival(int msgType, Object data) {
        // Checks the message against all three IDs. A message that matches none is ignored, and
        // false is returned either way.
        for (int i = 0; i < MSG_FRAME_READY.length; i++) {
            if (MSG_FRAME_READY[i] == msgType) {
                // The loop variable is copied into a final local so the Runnable captures the
                // frame number of this match.
                final int index = i;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        showFrame(index);
                    }
                });
            }
        }
        return false;
    }

    private void showFrame(int index) {
        // Decodes a fresh thumbnail of frameSize by frameSize on every call, so a redraw reads the
        // file again.
        frameImgs[index].setImageBitmap(ImgUtils.getImageThumbnail(getFramePath(index), frameSize, frameSize));
    }

    private String getFramePath(int index) {
        // Frame index 0, 1 or 2 maps to the extras extra_src_image_path1, 2 or 3.
        return getIntent().getStringExtra("extra_src_image_path" + (index + 1));
    }

    /**
     * A report story of the clip; the frames are added when it is published, since they may still
     * be coming.
     */
    @Override
    protected Resfrag createResfrag() {
        // Called from super.onCreate, before this class's onCreate body runs, so frameImgs and
        // frameSize are not set yet and must not be used here.
        Resfrag frag = new Resfrag();
        frag.typeId = Resfrag.STROY_TYPE_REPORT_ID;
        frag.trafficEvt = new TrafficEvent();
        String videoPath = getIntent().getStringExtra("extra_src_video_path");
        if (videoPath != null) {
            ResObj video = createVideoRes(videoPath, getIntent().getLongExtra("extra_video_duration", 0), getFramePath(0));
            // For example, "1920x1080" gives width "1920" and height "1080". A missing extra
            // becomes the string "null", which splits into one part, so no size is set.
            String[] wh = String.valueOf(getIntent().getStringExtra("extra_video_resolution")).split("x");
            if (wh.length == 2) {
                video.resWidth = wh[0];
                video.resHeight = wh[1];
            }
            frag.resobjs.add(video);
        }
        return frag;
    }

    /**
     * The frames that exist go with the clip, and the report is placed where the first one was
     * taken when it carries a position.
     */
    @Override
    protected void publish() {
        TrafficEvent event = resfrag.trafficEvt;
        event.wzdes = desEt.getText().toString();
        // Only the clip is kept from the current list, and the frames are rebuilt on every
        // publish, so tapping publish twice does not add the frames twice.
        ResObj video = resfrag.resobjs.isEmpty() ? null : resfrag.resobjs.get(0);
        resfrag.resobjs.clear();
        if (video != null) {
            resfrag.resobjs.add(video);
        }
        for (int i = 0; i < frameImgs.length; i++) {
            String path = getFramePath(i);
            // Frames that have no path or no file yet are left out, so a report can go out with
            // fewer than three images.
            if (path == null || !FileUtils.isFileExist(path)) {
                continue;
            }
            JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(path);
            ResObj img = ResObj.copyFromImagePath(path, gpsInfo, System.currentTimeMillis());
            // Only the first frame can place the report, and only when its JPEG carries a GPS
            // position; the fields come from the ResObj built from that position.
            if (i == 0 && gpsInfo != null) {
                event.latitude = img.latitude;
                event.longitude = img.longitude;
                event.gpsType = img.gpsType;
                event.location = img.location;
            }
            resfrag.resobjs.add(img);
        }
        // The first frame is the cover once it exists.
        resfrag.coverPath = FileUtils.isFileExist(getFramePath(0)) ? getFramePath(0) : null;
        // The base publish copies the description into resfrag.des as well and starts the upload
        // after the logon check.
        super.publish();
    }
}
