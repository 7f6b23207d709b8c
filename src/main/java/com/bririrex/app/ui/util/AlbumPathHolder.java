/*
 * A single shared instance carries two path arrays from the screen that sets them to the screen
 * that reads them. The arrays are kept as passed, not copied, and stay until replaced; each reads
 * null before it is first set.
 */
package com.bririrex.app.ui.util;

/**
 * Hands the album's file paths and the selected ones to the viewer screen and the selection
 * back; too many paths for an intent extra.
 */
public class AlbumPathHolder {
    private static final AlbumPathHolder instance = new AlbumPathHolder();
    private String[] albumPathArray;
    private String[] albumSelectPathArray;

    public static AlbumPathHolder getInstance() {
        return instance;
    }

    public String[] getAlbumPathArray() {
        return albumPathArray;
    }

    public void setAlbumPathArray(String[] albumPathArray) {
        this.albumPathArray = albumPathArray;
    }

    public String[] getAlbumSelectPathArray() {
        return albumSelectPathArray;
    }

    public void setAlbumSelectPathArray(String[] albumSelectPathArray) {
        this.albumSelectPathArray = albumSelectPathArray;
    }
}
