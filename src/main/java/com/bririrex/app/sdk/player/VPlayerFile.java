/*
 * Plain data holder for a name, start and end times, and a compression ratio.
 */
package com.bririrex.app.sdk.player;

public class VPlayerFile {
    public String name = "";
    public long startTime = 0;
    public long endTime = 0;
    public float compressRaito = 1;
}
