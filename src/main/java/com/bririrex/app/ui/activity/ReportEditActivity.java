package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
 * "extra_src_image_path1..3", which the caller writes to TRAFFIC_IMAGE_PATH1..3 (the first may be
 * the camera's photo with its GPS position, which then places the report).
 */
public class ReportEditActivity extends ShareEditActivity {
    public static final String TRAFFIC_IMAGE_PATH1 = StorageMgr.CACHE_PATH_TEMP + "traffic_img_1.jpg";
    public static final String TRAFFIC_IMAGE_PATH2 = StorageMgr.CACHE_PATH_TEMP + "traffic_img_2.jpg";
    public static final String TRAFFIC_IMAGE_PATH3 = StorageMgr.CACHE_PATH_TEMP + "traffic_img_3.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout imgsLayout = new LinearLayout(this);
        for (int i = 1; i <= 3; i++) {
            ImageView img = new ImageView(this);
            img.setImageBitmap(ImgUtils.getImageThumbnail(getIntent().getStringExtra("extra_src_image_path" + i), size, size));
            imgsLayout.addView(img, new LinearLayout.LayoutParams(size, size));
        }
        contentLayout.addView(imgsLayout, 1);
    }

    /**
     * A report story: the clip and the frames that exist, with a traffic event placed where the
     * first frame was taken.
     */
    @Override
    protected Resfrag createResfrag() {
        Resfrag frag = new Resfrag();
        frag.typeId = Resfrag.STROY_TYPE_REPORT_ID;
        TrafficEvent event = new TrafficEvent();
        for (int i = 1; i <= 3; i++) {
            String path = getIntent().getStringExtra("extra_src_image_path" + i);
            if (path == null || !FileUtils.isFileExist(path)) {
                continue;
            }
            JpegGpsInfo gpsInfo = MapUtils.readGpsByJpegFile(path);
            ResObj img = ResObj.copyFromImagePath(path, gpsInfo, System.currentTimeMillis());
            if (i == 1 && gpsInfo != null) {
                event.latitude = img.latitude;
                event.longitude = img.longitude;
                event.gpsType = img.gpsType;
                event.location = img.location;
            }
            frag.resobjs.add(img);
        }
        String videoPath = getIntent().getStringExtra("extra_src_video_path");
        if (videoPath != null) {
            ResObj video = createVideoRes(videoPath, getIntent().getLongExtra("extra_video_duration", 0), TRAFFIC_IMAGE_PATH1);
            String[] wh = String.valueOf(getIntent().getStringExtra("extra_video_resolution")).split("x");
            if (wh.length == 2) {
                video.resWidth = wh[0];
                video.resHeight = wh[1];
            }
            frag.resobjs.add(0, video);
            frag.coverPath = TRAFFIC_IMAGE_PATH1;
        }
        frag.trafficEvt = event;
        return frag;
    }

    @Override
    protected void publish() {
        resfrag.trafficEvt.wzdes = desEt.getText().toString();
        super.publish();
    }
}
