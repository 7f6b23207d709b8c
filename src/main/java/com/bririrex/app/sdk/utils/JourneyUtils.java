/*
 * Formats trip speed, mileage and duration as one-decimal strings, showing "--" for zero.
 */
package com.bririrex.app.sdk.utils;

import java.text.DecimalFormat;

/**
 * @function: 行程公式转化
 */
public class JourneyUtils {

    public static String formatSpeed(long speed){
        if(speed==0){
            return "--";
        }
        DecimalFormat df = new DecimalFormat("0.0");
        // Divides by 1000 before LengthUtils.getKmOrMile picks the unit.
        return df.format(LengthUtils.getKmOrMile(speed/1000f));
    }

    public static String formatMileage(long mileage){
        if(mileage==0){
            return "--";
        }
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(LengthUtils.getKmOrMile(mileage/1000f));
    }

    public static String formatTime(long time){
        if(time==0){
            return "--";
        }
        DecimalFormat df = new DecimalFormat("0.0");
        // Integer division truncates to whole minutes before the float division by 60: 5,400,000
        // gives 90 minutes and "1.5", while 59,999 gives "0.0".
        return df.format(time/1000L/60L/60f);
    }
}
