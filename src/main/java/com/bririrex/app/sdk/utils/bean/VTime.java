/*
 * Splits a millisecond timestamp into calendar fields. It formats the time with an '@'-separated
 * SimpleDateFormat pattern, in the given zone or the default one, and parses each piece. tzOffset
 * holds the zone's raw offset, which leaves out daylight saving.
 */
package com.bririrex.app.sdk.utils.bean;

import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VTime{

    /**时间戳（毫秒）*/
    public long time;
    
    /**时区偏移*/
    public long tzOffset;
    public int	year;
    public int	month;
    public int	day;
    public int	hour;
    public int	minute;
    public int	second;
    public int	residue; //毫秒
    
    /**星期*/
    public String week;
    
    /**
     * Numeric parts are unpadded except the 3-digit milliseconds. Example: 14:07:09.045 yields
     * ...@14@7@9@045@..., so residue parses to 45. The weekday name follows the default locale.
     */
    private static final String FORMAT = "yyyy@M@d@H@m@s@SSS@E";
    
    public VTime(){
        this(System.currentTimeMillis());
    }
    
    public VTime(long time){
        this(time,null);
    }
    
    public VTime(long time,TimeZone gmtTimeZone){
        SimpleDateFormat format = new SimpleDateFormat(FORMAT);
        //设置指定时区
        if(gmtTimeZone != null){
            format.setTimeZone(gmtTimeZone);
            // getRawOffset ignores daylight saving, so tzOffset can differ from the actual offset
            // in effect at this time.
            this.tzOffset = gmtTimeZone.getRawOffset();
        }
        else{
            tzOffset = TimeZone.getDefault().getRawOffset();
        }
        
        this.time = time;
        String strDate = format.format(time);
        String[] arrLg = strDate.split("@");
        // If a part fails to parse, the error is logged and the remaining fields keep their
        // defaults: 0 for the numbers and null for week.
        try{
            year = Integer.parseInt(arrLg[0]);
            month = Integer.parseInt(arrLg[1]);
            day = Integer.parseInt(arrLg[2]);
            hour = Integer.parseInt(arrLg[3]);
            minute = Integer.parseInt(arrLg[4]);
            second = Integer.parseInt(arrLg[5]);
            residue = Integer.parseInt(arrLg[6]);
            week = arrLg[7];
        }catch(NumberFormatException e){
            VLog.e("VTime", e);
        }
    }
}
