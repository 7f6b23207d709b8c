/*
 * Builds the post to publish from the extras, shows a description field, one label per attached
 * file and a publish button, and uploads the post. createResfrag chooses what is posted and is the
 * hook that subclasses override. publish copies the description into the story and starts the
 * upload through ShareUploadHandler once ServerUiUtils has confirmed a logon. contentLayout, desEt
 * and resfrag are protected so subclasses can add views and change the story before it is
 * published.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.handlerview.ShareUploadHandler;
import com.bririrex.app.ui.util.ServerUiUtils;

import java.io.File;

/**
 * 分享编辑: writes the words of a post to the OnRoad community and publishes it. What is posted
 * comes from the extras: a story ("extra_resfrag"), images ("select_result_list"), or a finished
 * video ("extra_video_flag" with "extra_src_video_path", "extra_zip_video_path",
 * "extra_video_cover", "extra_video_duration"). Publishing needs a logged-on user; the upload
 * closes the page when it is done.
 */
public class ShareEditActivity extends AbsActionbarActivity {
    /**
     * Built once in onCreate by createResfrag. publish writes the description into it before the
     * upload starts.
     */
    protected Resfrag resfrag;
    protected EditText desEt;
    protected LinearLayout contentLayout;
    private ShareUploadHandler uploadHandler;

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createResfrag runs before any view is created, so an override must not use this class's
        // views.
        resfrag = createResfrag();
        uploadHandler = new ShareUploadHandler(this, null);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        desEt = new EditText(this);
        desEt.setHint(R.string.actA_share_des_hint);
        // When a story is passed in, its own description appears in the field for editing.
        if (!StringUtils.isEmpty(resfrag.des)) {
            desEt.setText(resfrag.des);
        }
        contentLayout.addView(desEt);
        // One label per file in the list as it is at this moment; entries added later are not
        // listed.
        for (ResObj obj : resfrag.resobjs) {
            TextView fileTv = new TextView(this);
            fileTv.setText(obj.name);
            contentLayout.addView(fileTv);
        }
        Button publishBtn = new Button(this);
        publishBtn.setText(R.string.actA_btn_publish);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        contentLayout.addView(publishBtn);
        setContentView(contentLayout);
    }

    /**
     * The post as the extras give it: the story itself when one is passed, else a new one of the
     * images or of the video.
     */
    protected Resfrag createResfrag() {
        // A story passed in is returned unchanged, and the image and video extras are then
        // ignored.
        Resfrag frag = getIntent().getParcelableExtra("extra_resfrag");
        if (frag != null) {
            return frag;
        }
        frag = new Resfrag();
        String[] imgs = getIntent().getStringArrayExtra("select_result_list");
        if (imgs != null) {
            for (String path : imgs) {
                // Each image's creation time is the file's last-modified time, and its position
                // comes from the JPEG's GPS data.
                frag.resobjs.add(ResObj.copyFromImagePath(path, MapUtils.readGpsByJpegFile(path), new File(path).lastModified()));
            }
        }
        // Images and a video can both be given; the video is added after the images.
        if (getIntent().getBooleanExtra("extra_video_flag", false)) {
            String videoPath = getIntent().getStringExtra("extra_zip_video_path");
            // The compressed file is used when its path is set and the file exists; otherwise the
            // source clip is used. For example, a missing zip file falls back to
            // extra_src_video_path.
            if (StringUtils.isEmpty(videoPath) || !FileUtils.isFileExist(videoPath)) {
                videoPath = getIntent().getStringExtra("extra_src_video_path");
            }
            frag.coverPath = getIntent().getStringExtra("extra_video_cover");
            frag.resobjs.add(createVideoRes(videoPath, getIntent().getLongExtra("extra_video_duration", 0), frag.coverPath));
        }
        return frag;
    }

    protected static ResObj createVideoRes(String videoPath, long duration, String thumbPath) {
        ResObj obj = new ResObj();
        obj.type = 2;
        obj.localPath = videoPath;
        obj.name = FileUtils.getFileName(videoPath);
        // java.io.File returns 0 as the last-modified time of a file that does not exist, so a
        // missing video gets createTime 0.
        obj.createTime = new File(videoPath).lastModified();
        obj.duration = duration;
        obj.thumbPath = thumbPath;
        return obj;
    }

    protected void publish() {
        // The description is read before the logon check, so the text at the moment of the tap is
        // what gets posted.
        resfrag.des = desEt.getText().toString();
        ServerUiUtils.checkLogonAndDoSomething(this, new ServerUiUtils.OnLogonCallback() {
            @Override
            public void onLogon(boolean fromPop) {
                // The upload starts only inside onLogon, after a logon is confirmed, whether or
                // not fromPop is set.
                uploadHandler.startUpload(ShareEditActivity.this, resfrag, true, false);
            }
        });
    }
}
