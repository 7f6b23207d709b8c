package com.bririrex.app.ui.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.widget.VNetworkImageView;

import java.io.File;

/**
 * Shows a user's avatar full screen: the local file "avata_local" when it exists, else the cloud
 * picture "avata_remote". A tap closes it.
 */
public class AvataActivity extends AbsActionbarActivity {
    public static final String EXTRA_REMOTE = "avata_remote";
    public static final String EXTRA_LOCAL = "avata_local";

    private VNetworkImageView avatarIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarIv = new VNetworkImageView(this);
        avatarIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatarIv.setBackgroundColor(Color.BLACK);
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(avatarIv);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        showAvatar(getIntent().getStringExtra(EXTRA_LOCAL), getIntent().getStringExtra(EXTRA_REMOTE));
    }

    private void showAvatar(String localPath, String remotePath) {
        if (!StringUtils.isEmpty(localPath) && new File(localPath).exists()) {
            avatarIv.setImageBitmap(BitmapFactory.decodeFile(localPath));
        } else if (!StringUtils.isEmpty(remotePath)) {
            avatarIv.setImageUrl(RemoteUtils.getImgDownUrls(remotePath));
        }
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }
}
