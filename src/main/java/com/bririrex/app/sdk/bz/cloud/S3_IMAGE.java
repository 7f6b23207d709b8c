/*
 * Image size variants, each holding a width, a height and a file-name suffix; ORIGINAL has -1
 * sizes and no suffix.
 */
package com.bririrex.app.sdk.bz.cloud;

public enum S3_IMAGE {
    ORIGINAL(-1, -1, ""),
    HIGH(720, 405, "_high"),
    MIDDLE(480, 270, "_mid"),
    LOW(360, 202, "_low");

    public int with;
    public int high;
    public String imgName;

    private S3_IMAGE(int with, int high, String imsName) {
        this.with = with;
        this.high = high;
        this.imgName = imsName;
    }

}
