/*
 * Pairs two GpsRmcInfo records, validStart and validEnd, with no behavior.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

public class VTrackInfo{
    public GpsRmcInfo validStart;
    
    public GpsRmcInfo validEnd;
}
