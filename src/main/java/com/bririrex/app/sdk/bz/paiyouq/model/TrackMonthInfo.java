/*
 * Builds a monthly summary of daily track records: bulid sets the time window, and clearData, run
 * after days has been filled, keeps only the days of the month containing start, drops duplicates
 * and pads gaps so the list runs from day 1 to the last recorded day.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.bean.VTime;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackMonthInfo {
    public int                  month;               //包含月份
    public long                 start;               //统计开始时间
    public long                 end;                 //统计结束时间 

    public int                  validDayNum;         //统计的有效天数
    
    public ArrayList<TrackDayInfo> days = new ArrayList<>();
    
    /**
     * start comes from getBeginMonth(0) and end is 1000 ms before getBeginDay(0); on day 1 of a
     * month both move back, to getBeginMonth(-1) and 1000 ms before getBeginMonth(0).
     */
    public static TrackMonthInfo bulid() {
        VTime vtime = new VTime();
        long start = TimeUtils.getBeginMonth(0);
        long end = TimeUtils.getBeginDay(0)-1000;
        if (vtime.day == 1) {
            start = TimeUtils.getBeginMonth(-1);
            end = TimeUtils.getBeginMonth(0)-1000;
        }
        
        TrackMonthInfo info = new TrackMonthInfo();
        info.start = start;
        info.end = end;
        return info;
    }
    
    public void clearData() {
        HashMap<String, ArrayList<TrackDayInfo>> temp = new HashMap<>();
        //按月分
        for (TrackDayInfo day : days) {
            // Each day's date fields are recomputed from its time before grouping by a year_month
            // key.
            day.clear();
            String key = day.year+"_"+day.month;
            ArrayList<TrackDayInfo> ds = temp.get(key);
            if(ds == null) {
                ds = new ArrayList<>();
                temp.put(key, ds);
            }
            ds.add(day);
        }
        
        VTime vtime = new VTime(start);
        this.month = vtime.month;
        this.days = temp.get(vtime.year+"_"+vtime.month);
        this.validDayNum = 0;
        if(this.days == null) {
            this.days = new ArrayList<>();
            return;
        }
        
        if(!this.days.isEmpty()) {
            //去重
            ArrayList<TrackDayInfo> removeDays = new ArrayList<>();
            HashMap<Integer, TrackDayInfo> tempDay = new HashMap<>();
            // A repeated monthDay keeps only its first entry in list order, and validDayNum counts
            // only the distinct recorded days.
            for(TrackDayInfo day : days) {
                if(tempDay.containsKey(day.monthDay)) {
                    removeDays.add(day);
                    continue;
                }
                tempDay.put(day.monthDay, day);
            }
            days.removeAll(removeDays);
            this.validDayNum = days.size();
            
            //按日期升序排列
            TrackDayInfo.sort(days);
            //补齐最后一天之前没有数据的天数
            TrackDayInfo last = days.get(validDayNum-1);
            for(int i=1;i<last.monthDay;i++) {
                if(!tempDay.containsKey(i)) {
                    TrackDayInfo newDay = new TrackDayInfo();
                    newDay.time = last.time - 86400000L*(last.monthDay-i);
                    newDay.clear();
                    days.add(newDay);
                }
            }
            //再次排序
            TrackDayInfo.sort(days);
        }
    }
}
