/*
 * Holds one day of track data with its timestamp and score; sort orders a list in place by
 * ascending time, and clear fills the date fields from time.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.utils.bean.VTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrackDayInfo {
    public int  year;
    public int  month;
    public int  monthDay;
    public int  score;
    
    public long time;

    public static void sort(List<TrackDayInfo> tracks) {
        Collections.sort(tracks, new Comparator<TrackDayInfo>(){
            @Override
            public int compare(TrackDayInfo d1, TrackDayInfo d2) {
                if(d1.time > d2.time) {
                    return 1;
                }else if(d1.time < d2.time) {
                    return -1;
                }else {
                    return 0;
                }
            }
        });
    }
    
    public void clear() {
        // Must run after time is set, since year, month and monthDay are derived only here; score
        // and time are left untouched.
        VTime vtime = new VTime(time);
        this.year = vtime.year;
        this.month = vtime.month;
        this.monthDay = vtime.day;
    }
}
