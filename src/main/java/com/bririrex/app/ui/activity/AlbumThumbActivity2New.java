package com.bririrex.app.ui.activity;

import android.os.Bundle;

import com.bririrex.app.ui.handlerview.AlbumListDisplay;

/**
 * The album of one device in the new album style (GlobalConfig.isSuporNewAlbum()): an
 * AlbumListDisplay over the file list in the extras ("file_list_key", "title_key",
 * "is_from_camerasfragment", ...), which it reads itself.
 */
public class AlbumThumbActivity2New extends AbsActionbarActivity {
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
        // Deletions confirmed by the system (request 121) come back to this list.
        setAlbumListDisplay(albumListDisplay);
        albumListDisplay.init(getIntent());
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
}
