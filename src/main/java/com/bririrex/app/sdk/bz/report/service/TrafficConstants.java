/*
 * Holds names for the car brand data files and a fixed set of four city codes; isSpecialCity tells
 * whether a given code is one of those four.
 */
package com.bririrex.app.sdk.bz.report.service;

public class TrafficConstants {
    public static final int MSG_GET_OWNER_CAR_FAIL = 39318;

    public static final String CAR_BRAND_TAR_FILE = "beltetix_car_brand_series.tar.gz";
    /**
     * With the trailing slash, CAR_BRAND_DIR + CAR_BRAND_TABLE_FILE gives
     * beltetix_car_brand_series/brand_table.csv.
     */
    public static final String CAR_BRAND_DIR = "beltetix_car_brand_series/";
    public static final String CAR_BRAND_TABLE_FILE = "brand_table.csv";
    public static final String CAR_SERIES_TABLE_FILE = "series_table.csv";
    public static final String CAR_LARGE_IMAGE_DIR = "brand_pictures/large/";

//定义特殊的城市
    public static final int CITY_CODE_SY = 58;  // 沈阳

    public static final int CITY_CODE_GZ = 257; //广州


    public static final int CYTY_CODE_NJ = 315; //南京

    public static final int CYTY_CODE_SZ = 340; //深圳

    private final static int[] SPECIAL_CITY_LIST = {CYTY_CODE_NJ, CYTY_CODE_SZ, CITY_CODE_GZ, CITY_CODE_SY};
    /**
     * Scans the four codes one by one; any code not listed, including 0 or a negative value,
     * returns false.
     */
    public static boolean isSpecialCity(int cityCode){
        for(int item:SPECIAL_CITY_LIST){
            if(item == cityCode)
                return true;
        }
        return false;
    }

}
