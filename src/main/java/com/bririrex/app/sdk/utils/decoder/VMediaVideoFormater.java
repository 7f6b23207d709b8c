package com.bririrex.app.sdk.utils.decoder;

/**
 * Picture size of a decoded stream.
 */
public class VMediaVideoFormater {
    public int width;
    public int height;
}
