package com.bririrex.app.ui.activity;

/**
 * The device album opened from the camera tab's "more" cell when the new album is supported
 * (GlobalConfig.isSuporNewAlbum()): the same album list and extras as AlbumThumbActivity.
 */
public class AlbumThumbActivity2New extends AlbumThumbActivity {
}
