/*
 * Holds one distance value in a public field for callers to set and read.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

public class VDistance {
    /**距离*/
    public double distance;
}
