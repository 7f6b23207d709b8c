/*
 * Keeps the live track in memory: a time-ordered list of RMC fixes, a list of TrackPointData
 * events, and peak speed, average speed and mileage. Fixes arrive one at a time through add, older
 * history is merged in front by updateCache, and clearByTime trims the head. getCache and
 * getEventDatas hand out copies. The fix list is guarded by lock, and the event list by
 * synchronizing on the list itself.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述：地图Gps定位数据对象
 */
public class GpsLiveCacheTrack {
    private static final String TAG = "GpsLiveCacheTrack";
    /**
     * Kept oldest first; updateCache and clearByTime both compare incoming times against the head.
     */
    private ArrayList<GpsRmcInfo> cacheList = new ArrayList<GpsRmcInfo>();
    /**
     * Cached tail of cacheList so getLast can usually answer without locking; set by add and
     * updateCache, and filled lazily by getLast.
     */
    private GpsRmcInfo lastGprmc = null;
    private ArrayList<TrackPointData> dataList = new ArrayList<TrackPointData>();
    private Object lock = new Object();

    public float peakSpeed;
    public float avgSpeed;
    public float totalMileage;


    public void init() {
    }

    public void add(GpsRmcInfo gprmc) {
        lastGprmc = gprmc;
        // peakSpeed uses getSpeed's unit, whole km/h times 1000, and only grows until clearAll
        // resets it.
        peakSpeed = Math.max(gprmc.getSpeed(), peakSpeed);
        synchronized (lock) {
             cacheList.add(gprmc);
        }
    }
    public synchronized void updateCache(List<GpsRmcInfo> list, List<TrackPointData> sportList) {
        if(list.isEmpty()) {
            return;
        }
        synchronized (lock) {
            if(!cacheList.isEmpty()) {
                GpsRmcInfo fristCacheGprmc = cacheList.get(0);
                GpsRmcInfo checkGprmc = null;
                // For a list in time order, this walks it until the first fix not older than the
                // cached head and prepends everything before that fix. With head time 100 and list
                // times 80, 90, 100, 110 it stops at i=2 and prepends 80 and 90. If every fix is
                // older, i reaches list.size(), the null check fires and the whole list is
                // prepended.
                for (int i = 0; i <= list.size(); i++) {
                    checkGprmc = i < list.size() ? list.get(i) : null;
                    if (checkGprmc == null || checkGprmc.time >= fristCacheGprmc.time) {
                        List<GpsRmcInfo> subList = list.subList(0, i);
                        cacheList.addAll(0, subList);
                        break;
                    }
                }
            }else {
               cacheList.addAll(list);
            }
            lastGprmc = (cacheList.get(cacheList.size()-1));
        }
        synchronized (dataList){
            // An event is added only if no stored event has the same type and an equal
            // originalFlag (two nulls count as equal), so repeated merges do not duplicate events.
            for (TrackPointData addData : sportList) {
                boolean isEQ = false;
                for (TrackPointData trackPointData : dataList) {
                    if(addData.type == trackPointData.type) {
                        isEQ = addData.originalFlag == null? trackPointData.originalFlag == null:addData.originalFlag.equals(trackPointData.originalFlag);
                        if(isEQ)
                            break;
                    }
                }
                if(!isEQ)
                    dataList.add(addData);

            }
        }
    }
    public void clearAll() {
        peakSpeed = avgSpeed = totalMileage = 0;
        cacheList= new ArrayList<GpsRmcInfo>();
        dataList = new ArrayList<TrackPointData>();
    }

    public void add(TrackPointData trackPointData) {
        synchronized (dataList) {
            dataList.add(trackPointData);
        }
    }

    public void clearByTime(GpsRmcInfo gpsRmcInfo, long localTime) {
        synchronized (lock) {
            Iterator<GpsRmcInfo> iterator = cacheList.iterator();
            // Removes head fixes more than one second older than localTime, stopping at the first
            // that is not, then puts the given fix at the front. With localTime 5000, fixes at
            // 3000 and 3999 are removed and 4000 stays.
            long t = (localTime - (1000));
            while (iterator.hasNext()) {
                GpsRmcInfo item = iterator.next();
                if (item.time >= t) {
                    break;
                }
                iterator.remove();
            }
            cacheList.add(0, gpsRmcInfo);
        }
    }

    public int size() {
        return cacheList.size();
    }

    public List<GpsRmcInfo> getCache() {
        ArrayList<GpsRmcInfo> copyCache = new ArrayList<GpsRmcInfo>( cacheList);
        // Works on a snapshot copy, which is passed to MapUtils.compresGprmcs with the value 2000.
        return MapUtils.compresGprmcs(copyCache, 10*200);
    }

    public List<TrackPointData> getEventDatas() {
        List<TrackPointData> copyTd = new ArrayList<TrackPointData>();
        synchronized (dataList){
            copyTd.addAll(dataList);
        }
        return copyTd;
    }

    public VLatLng getFirst() {
        synchronized (lock) {
            GpsRmcInfo rmcInfo = null;
            if (!cacheList.isEmpty()) {
                rmcInfo = cacheList.get(0);
            }
            return rmcInfo != null ? rmcInfo.getLatLng() : null;
        }
    }

    public VLatLng getLast() {
        if (lastGprmc == null) {
            synchronized (lock) {
                if (!cacheList.isEmpty()) {
                    lastGprmc = cacheList.get(cacheList.size() - 1);
                }
            }
        }
        return lastGprmc!= null ? lastGprmc.getLatLng():null;
    }

    public void reStati() {
        synchronized (lock) {
            avgSpeed = 0;
            totalMileage = 0;
            GpsRmcInfo first = null;
            GpsRmcInfo last = null;
            // Mileage is recomputed from scratch as the sum of MapUtils.getDistance over
            // consecutive fixes, but peakSpeed keeps its earlier maximum.
            for (GpsRmcInfo cur : cacheList) {
                peakSpeed = Math.max(cur.getSpeed(), peakSpeed);
                if (last != null) {
                    totalMileage += MapUtils.getDistance(last, cur);
                }
                if (first == null) {
                    first = cur;
                }
                last = cur;
            }
            if (last != null && last != first) {
                long deltaTime = (last.time - first.time);
                // deltaTime is in milliseconds, so with distances in metres this gives km/h: 1000
                // m over 60000 ms gives 1000*3600/60000 = 60. It is skipped when the cache holds
                // fewer than two fixes.
                avgSpeed = (totalMileage * 3600) / (deltaTime);
            }
        }
    }


    @Override
    public String toString() {
       int size = size();
       if(size == 0) {
           return "GpsLiveCacheTrackcache is empty.";
       }
       return "cache.size:"+size+" "+cacheList.get(0).utcTime+" "+cacheList.get(cacheList.size()-1).utcTime;
    }

}
