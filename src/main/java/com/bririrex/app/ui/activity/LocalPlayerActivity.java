package com.bririrex.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.fragment.CollectAlbumFragment;
import com.bririrex.app.ui.player.LocalMediaCtrller;
import com.bririrex.app.ui.player.MediaCtrlLineLayouter;

/**
 * 本地视频播放: plays the local videos in the extras, "extra" (the paths, a String[]) from index
 * "position"; previous and next go round the list. Opened from the favourites ("from_page" is
 * CollectAlbumFragment), delete only takes the video out of the favourites.
 */
public class LocalPlayerActivity extends AbsPlayerActivity {
    private static final String TAG = "LocalPlayerActivity";

    private String[] videoPaths;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the controls through initOsd.
        videoPaths = getIntent().getStringArrayExtra("extra");
        if (videoPaths == null) {
            videoPaths = new String[0];
        }
        position = getIntent().getIntExtra("position", 0);
        if (position < 0 || position >= videoPaths.length) {
            position = 0;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    protected void initPlayer() {
        playerLib = MediaPlayerFactory.getMediaPlayerLib(playerSurface, this, MediaPlayerFactory.MP_TYPE_GOOGLE_EXO, false);
        playerLib.init();
    }

    @Override
    protected void initOsd() {
        if (videoPaths.length == 0) {
            released = true;
            finish();
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayContainer = (ViewGroup) findViewById(R.id.control_surface_view);
        overlayContainer.removeAllViews();
        View osdView = inflater.inflate(R.layout.local_player_activity_osd, null);
        overlayContainer.addView(osdView);

        LocalMediaCtrller localCtrller = new LocalMediaCtrller(this, playerLib, overlayContainer);
        mediaController = localCtrller;
        localCtrller.init();
        localCtrller.updateByFromView(CollectAlbumFragment.TAG.equals(getIntent().getStringExtra(UiConst.FROM_PAGE)));
        // Deletions confirmed by the system (request 121) come back to this controller.
        setLocalMediaCtrller(localCtrller);
        ((MediaCtrlLineLayouter) overlayContainer).setMediaCtrl(localCtrller);

        videoPath = videoPaths[position];
        localCtrller.setMediaPath(videoPath, localCtrller.getPlayback());
        localCtrller.updateVideoTitle(videoPath);
        localCtrller.show();
    }

    public int getVideoNum() {
        return videoPaths.length;
    }

    public String getPreVideoPath() {
        position = (position - 1 + videoPaths.length) % videoPaths.length;
        return videoPaths[position];
    }

    public String getNextVideoPath() {
        position = (position + 1) % videoPaths.length;
        return videoPaths[position];
    }
}
