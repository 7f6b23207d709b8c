/*
 * Holds one GPGGA sentence's time, position and altitude, parsed from the raw sentence by build;
 * GpsRmcInfo.setElevation copies the altitude only from valid instances.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * 描述：GPGGA海拔数据
 */
public class ElevationDatas {
    public final String originalFlag;
    public final String utcTime;
    public final String latitude;
    public final String longitude;
    public final double high;
    public final boolean isValid;


    private ElevationDatas(String originalFlag, String utcTime, String latitude, String longitude, double high, boolean isValid){
        this.originalFlag = originalFlag;
        this.utcTime = utcTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.high = high;
        this.isValid = isValid;
    }

    public ElevationDatas(String originalFlag, String utcTime, String latitude, String longitude, double high) {
        this(originalFlag, utcTime, latitude, longitude, high, true);
    }

    public static ElevationDatas build(String splitConext) {
        try {
            String[] splits = splitConext.split(",");
            // Fields 1, 2, 4 and 9 of the comma-split sentence give time, latitude, longitude and
            // altitude, and the whole sentence is kept as originalFlag.
            return new ElevationDatas(splitConext, splits[1], splits[2], splits[4], Double.parseDouble(splits[9]));
        } catch (Exception e) {
            // Any failure, such as null input, too few fields or a non-numeric altitude, yields a
            // placeholder marked invalid with altitude 10000, the same value as
            // GpsRmcInfo.ELEVATION_INVAILD.
            splitConext = "$GPGGA,000000.000,0000.0000,N,00000.0000,E,0,00,0.0,0.0,M,0.0,M,,0000*61";
            return new ElevationDatas(splitConext, "000000.000", "0000.0000", "00000.0000", 10000, false);
        }
    }
}
