/*
 * Converts kilometres and metres to miles and feet and picks the matching unit string resources.
 * Both depend on GlobalConfig.isUseEnglishUnit(), which is read on every call, so a changed
 * setting applies at once. A value and its unit label should be fetched together so they agree.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.beltetix.app.sdk.R;

/**
 * 米制/英制换算。单位取 GlobalConfig 的长度单位设置。
 */
public class LengthUtils {
    private static final double MILE_PER_KM = 0.621371;
    private static final double FOOT_PER_METER = 3.28084;

    private static boolean isEnglish() {
        return GlobalConfig.isUseEnglishUnit();
    }

    /** 公里，英制时换成英里（速度 km/h 同理换成 mph） */
    public static double getKmOrMile(double km) {
        // Example: 10 km gives 6.21371 in English units. In metric units the input comes back
        // unchanged.
        return isEnglish() ? km * MILE_PER_KM : km;
    }

    /** 米，英制时换成英尺 */
    public static float getMeterOrFoot(double meter) {
        // Example: 100 m gives 328.084 feet; the result is narrowed to float in either unit
        // system.
        return (float) (isEnglish() ? meter * FOOT_PER_METER : meter);
    }

    public static int getKmOrMileUnit() {
        return isEnglish() ? R.string.length_unit_mile : R.string.length_unit_km;
    }

    public static int getKmhOrMilehUnit() {
        return isEnglish() ? R.string.length_unit_mileh : R.string.length_unit_kmh;
    }

    public static int getMeterOrFootUnit() {
        return isEnglish() ? R.string.length_unit_foot : R.string.length_unit_meter;
    }

    /** 按当前单位在两个资源中选一个 */
    public static int getMetricUnitOrEnglishUnit(int metricResId, int englishResId) {
        return isEnglish() ? englishResId : metricResId;
    }
}
