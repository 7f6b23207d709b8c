/*
 * Extracts and synthesizes GPS RMC samples for a video's time window from a sample list that is
 * expected to be in ascending time order. checkoutFragment cuts out the samples around a window,
 * and findGprmc linearly interpolates one sample between its two neighbours. checkout uses both to
 * return count evenly spaced points from start to end, but only when count exceeds the source
 * size. checkoutGpsInfo instead fills one slot per sample per whole second of the video, padding
 * leading seconds with empty records and filling gaps with copies of the preceding sample.
 * checkoutGpsInfoByTime simply filters samples by a whole-second range, and all methods are static
 * with no shared state.
 */
package com.bririrex.app.sdk.bz.gpsmgr.service;

import android.util.Log;

import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.gpsmgr.model.ElevationDatas;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * gps信息工具类
 * VVideo,GpsRmcInfo的关联抽取
 */
public class GprmcUtils {
    private static final String TAG = "GprmcUtils";
    /**
     * 从gps信息列表中拣选出属于video的片段
     *
     * @param gprmcInfos 源gps数据集
     * @param video      视频数据
     * @return
     */
    public static List<GpsRmcInfo> checkout(List<GpsRmcInfo> gprmcInfos, VVideo video, int seconds) {
        // Passes seconds through as the number of points to pick, not as a time span.
        return checkout(gprmcInfos, video.createTime, video.duration, seconds);
    }

    /**
     * Returns the samples covering [start, start + duration] plus one neighbour on each side, so
     * interpolation at both ends has a bracketing pair. prev tracks the latest sample before start
     * and is emitted just before the first sample at or after start; the loop stops after adding
     * the first sample past end. Example: times 1000, 2000, 3000, 4000 with start 2500 and
     * duration 1000 give [2000, 3000, 4000]. If every sample precedes start, only the last one is
     * returned.
     */
    public static List<GpsRmcInfo> checkoutFragment(List<GpsRmcInfo> gpsDataFragments, long start, long duration) {
        List<GpsRmcInfo> fragment = new ArrayList<>();
        long end = start + duration;
        GpsRmcInfo prev = null;
        for (int i = 0; i < gpsDataFragments.size(); i++) {
            GpsRmcInfo rmc = gpsDataFragments.get(i);
            if (rmc.time < start) {
                prev = rmc;
                continue;
            } else if (prev != null) {
                fragment.add(prev);
                prev = null;
            }
            fragment.add(rmc);
            if (rmc.time > end) {
                break;
            }
        }
        if (prev != null) {
            fragment.add(prev);
        }
        return fragment;
    }

    /**
     * Takes start and duration from the video; seconds is passed on as the number of samples per
     * second.
     */
    public static List<GpsRmcInfo> checkoutGpsInfo(List<GpsRmcInfo> gprmcInfos, VVideo video, int seconds) {
        return checkoutGpsInfo(gprmcInfos, video.createTime, video.duration,seconds);
    }


    /**
     * Keeps samples whose time, truncated to whole seconds, lies within [start, start + duration]
     * truncated the same way, so sub-second offsets are ignored: with start 1500, a sample at 1200
     * is kept because both become 1000. Returns an empty list for a non-positive start or a null
     * or empty source.
     */
    public static List<GpsRmcInfo> checkoutGpsInfoByTime(
            List<GpsRmcInfo> gprmcInfos, long startTimeMls, long durationMls) {
        List<GpsRmcInfo> list = new ArrayList<>();
        Log.i(TAG, "checkoutGpsInfoByTime:" + startTimeMls + " " + durationMls + " " + gprmcInfos);

        if (startTimeMls <= 0 || gprmcInfos == null || gprmcInfos.isEmpty()) {
            return list;
        }
        long endTime = startTimeMls + durationMls;
        for (int i = 0; i < gprmcInfos.size() ; i++) {
            GpsRmcInfo gpsInfo = gprmcInfos.get(i);
            if(gpsInfo.time/1000*1000 >= startTimeMls/1000*1000
                    && gpsInfo.time/1000*1000 <= endTime/1000*1000){
                list.add(gpsInfo);
            }
        }
        return list;
    }


    /**
     * 在片段中按时间内插出指定时刻的gps数据
     *
     * @param fragment gps数据片段
     * @param time     当前时刻
     * @return 找不到前后两个时刻的数据时返回null
     */
    public static GpsRmcInfo findGprmc(List<GpsRmcInfo> fragment, long time) {
        // The scan leaves last as the latest sample before time and next as the first at or after
        // it; an exact match is returned as the same object. In the remaining case last.time <
        // time < next.time, so duration below is always positive.
        GpsRmcInfo last = null, next = null;
        for (Iterator<GpsRmcInfo> iterator = fragment.iterator(); ; ) {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            if (next.time < time) {
                last = next;
            } else if (next.time == time) {
                return next;
            } else if (next.time > time) {
                break;
            }
        }

        //异常情况
        if (last == null || next == null) {
            return null;
        }

        double lastLat = last.getLatitude();
        double lastLngt = last.getLongitude();
        double nextLat = next.getLatitude();
        double nextLngt = next.getLongitude();
        // Each field is interpolated as its value at last plus (time - last.time) times the slope;
        // e.g. last at 1000 ms, next at 2000 ms, time 1250 and latitudes 30.0 and 30.4 give 30.1.
        double duration = next.time - last.time;
        //内插
        double elevation = last.elevation +  (time-last.time)*((next.elevation-last.elevation)/duration);
        double[] gcj02Point = new double[]{lastLat + (time - last.time) * ((nextLat - lastLat) / duration)
                , lastLngt + (time - last.time) * ((nextLngt - lastLngt) / duration)};
        // PositionUtil.format turns the interpolated latitude and longitude into the two strings
        // written back into the sentence.
        String[] latLng = PositionUtil.format(gcj02Point,null);
        //format time
        String format = GpsRmcInfo.getTimeFormat().format(time);
        // Last's RMC text serves as a template; in the NMEA RMC layout fields 1, 3, 5, 7 and 8 are
        // time, latitude, longitude, speed over ground and course, and every other field keeps
        // last's value. The template must split into at least nine fields, or the assignments
        // below throw.
        String[] split = last.getRmc().split(",");
        //替换其中的数据
        split[1] = format;
        //纬度
        split[3] = latLng[0];
        //经度
        split[5] = latLng[1];
        //地面速度
        split[7]=last.floorSpeed+(time - last.time) * ((next.floorSpeed-last.floorSpeed) / duration)+"";
        //地面角度
        split[8] = last.floorDirec+(time - last.time) * ((next.floorDirec-last.floorDirec) / duration)+"";

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(split[i]);
        }
        // The new record is parsed from the rebuilt sentence, then given the interpolated
        // elevation and, unless replaced below, last's sensor data object.
        GpsRmcInfo info = new GpsRmcInfo(sb.toString());
        info.elevation = elevation;
        info.sensorDatas = last.sensorDatas;
        // 拆分并刷新高程信息
        if (last.getGpgga() != null) {
            info.setElevation(ElevationDatas.build(last.getGpgga()));
        }

        //处理sensor信息
        if (last.sensorDatas != null && last.sensorDatas.isValid) {
            // Sensor x and y are interpolated only when both neighbours carry valid sensor data;
            // otherwise the record keeps last's sensor data.
            if (next.sensorDatas != null && next.sensorDatas.isValid) {
                StringBuilder sensorSb = new StringBuilder();

                String originalSensorStr = last.sensorDatas.originalFlag;
                String[] splitSensor = originalSensorStr.split(",");

                 int x = next.sensorDatas.x;
                 int x0 = last.sensorDatas.x;
                 long md0 = last.time;
                 long md = time ;
                // The int cast truncates toward zero, e.g. 10 + 0.25 * (13 - 10) = 10.75 becomes
                // 10.
                int  x1 = (int)(x0+(md-md0) * ((x - x0) / duration)) ;
                  splitSensor[1] = x1+ "";
                int  y = next.sensorDatas.y;
                int  y0 = last.sensorDatas.y;
                int  y1 = (int)(y0+(md-md0) * ((y - y0) / duration)) ;
                  splitSensor[2] = y1 + "";

                  // Fields 1 and 2 of the sensor line now hold the interpolated x and y, and field
                  // 4 the requested time in milliseconds.
                  splitSensor[4] = md + "";

                for (int i = 0; i < splitSensor.length; i++) {
                    if (i > 0) {
                        sensorSb.append(",");
                    }
                    sensorSb.append(splitSensor[i]);
                }
                VLog.v("GpsRmcInfoUitils", "sensorLine=" + sensorSb.toString());

                // Parsing the rebuilt line gives the record its own SensorDatas instead of the one
                // shared with last.
                SensorDatas sensor = SensorDatas.build(SensorDatas.makePattern(), sensorSb.toString());
                info.sensorDatas = sensor;
                VLog.v("GpsRmcInfoUitils", sensor.toString());
            }
        }

        VLog.v("GpsRmcInfoUitils", info.toString());
        return info;
    }

    /**
     * 根据视频总长度,在原始gps数据集中拣选出合适的gps数据
     * 即[startTime,endTime]之间每隔的时间间隔为单位选出等量的视频gps数据
     *
     * @param gprmcInfos      探索的gps数据集
     * @param startTime       视频开始时间
     * @param videoDuration 视频长度
     * @param count           需要拣选的gps数据数量
     * @return 最终拟定的视频gps数据;
     * count不大于源数据量时直接返回源数据集, 参数无效或片段不足时返回空列表
     */
    public static List<GpsRmcInfo> checkout(List<GpsRmcInfo> gprmcInfos
            , long startTime, long videoDuration, int count) {
        // Returns the source list itself when count does not exceed its size; otherwise
        // interpolates count points, the first at startTime and the last at startTime +
        // videoDuration.
        VLog.v(TAG, "checkout:" + startTime + " " + videoDuration);
        List<GpsRmcInfo> choose = new ArrayList<>();
        if (count <= 0 ||gprmcInfos == null || gprmcInfos.isEmpty()) {
            VLog.i(TAG, "checkout:" + startTime + " " + videoDuration + " " + count + " " + gprmcInfos);
            return choose;
        }
        if (count <= gprmcInfos.size()) {
            return gprmcInfos;
        }
        List<GpsRmcInfo> fragment = checkoutFragment(gprmcInfos, startTime, videoDuration);
        // Each interpolated point needs a sample on both sides, so a fragment of fewer than two
        // samples cannot yield any.
        if (fragment.size() < 2) {
            return choose;
        }
        // findGprmc returns null when no pair of samples brackets a time, and such nulls are added
        // to the result as they are.
        GpsRmcInfo start = findGprmc(fragment, startTime);
        choose.add(start);
        if (count == 1) {
            return choose;
        }
        if (count > 2) {
            int between = count - 2;
            // The start and end points are added separately, so the inner points are spaced
            // videoDuration/(between + 1) apart. The last inner point then lands before the end
            // time.
            long interval = videoDuration / (between + 1);
            // Example: videoDuration 10000 and count 5 give between 3 and interval 2500, so points
            // at +0, +2500, +5000, +7500 and +10000; integer division drops any remainder of
            // videoDuration.
            for (int i = 1; i <= between; i++) {
                long time = startTime + interval * i;
                choose.add(findGprmc(fragment, time));
            }
        }
        GpsRmcInfo end = findGprmc(fragment, startTime + videoDuration);
        choose.add(end);
        return choose;
    }


    //按每秒数据点数从gps数据集中选出视频每秒对应的GpsRmcInfo列表
    public static List<GpsRmcInfo> checkoutGpsInfo(List<GpsRmcInfo> gprmcInfos
            , long startTime, long videoDuration, int count) {
                // The result holds at most second * count entries, where second is the video
                // length truncated to whole seconds, so a video shorter than one second yields an
                // empty list. Seconds are compared throughout by dividing times by 1000.
                long second = videoDuration / 1000;

                List<GpsRmcInfo> choose = new ArrayList<>();

                if (gprmcInfos == null || gprmcInfos.isEmpty()) {
                    return choose;
                }

                // With ascending times, a final sample before startTime means no sample overlaps
                // the video.
                GpsRmcInfo lastDataGps = gprmcInfos.get(gprmcInfos.size()-1);
                if(lastDataGps.time < startTime){
                    VLog.v(TAG, "lastDataGps.time  < createTime" );
                    return choose;
                }

                //每秒数据点数,默认为1
                if (count == 0) count = 1;

                // rTag is set when the first sample has time 0 or its second comes after
                // startTime's, and it triggers leading placeholder entries.
                int rTag = 0;
                int startIndex = 0;
                GpsRmcInfo fistHasDataGps = gprmcInfos.get(0);

                VLog.v(TAG, "fistHasDataGps:" + fistHasDataGps + " " + startTime + " " + second + " " + count);

                //检查startTime是否在gps时间段内
                if (fistHasDataGps.time == 0
                        || fistHasDataGps.time/1000*1000 != startTime/1000*1000) {
                    if (!(fistHasDataGps.time != 0 && startTime/1000*1000 >= fistHasDataGps.time/1000*1000)) {
                        rTag = 1;
                    }
                    //跳过早于startTime的GPS数据,得到有效的GPS数据fistHasDataGps
                    for (int i = 0; i < gprmcInfos.size(); i++) {
                        if (gprmcInfos.get(i).time/1000*1000 >= startTime/1000*1000) {
                            fistHasDataGps = gprmcInfos.get(i);
                            startIndex = i;
                            break;
                        }
                    }
                }
                if (fistHasDataGps.time/1000*1000 < startTime/1000*1000) {
                    Log.v(TAG, "fistHasDataGps.time  != createTime" );
                    return choose;
                }


                //为startTime与首个有效GPS数据之间的秒数补充空数据
                if (rTag == 1) {
                    // Example: startTime at second 10, first usable sample at second 13 and count
                    // 2 give 6 empty GpsRmcInfo placeholders.
                    long leftSize = Math.abs(startTime / 1000 - fistHasDataGps.time / 1000) * count;
                    //补充数量不超过最终数量
                    if (leftSize > second * count) leftSize = second * count;
                    for (int i = 0; i < leftSize; i++) {
                        choose.add(new GpsRmcInfo());
                    }
                }

                if (choose.size() >= second * count) {
                    return choose;
                }


                // Each outer pass adds sample i, then the inner loop consumes the following
                // samples of the same run. For count > 1 that means samples in the same second,
                // counted by dup; for count 1 it means samples at most one second after lastIndex.
                // The inner loop stops at a gap, a full list or the end of the source, where i is
                // reset to prev.
                int dup = 0;
                //最近一次作为比较基准的数据下标
                int lastIndex = startIndex;
                for (int i = startIndex; i < gprmcInfos.size(); ) {
                    if (choose.size() >= second * count) {
                        break;
                    }

                    long interval = 1;
                    choose.add(gprmcInfos.get(i));
                    dup = 1;
                    int prev = i;
                    for (i++; ; i++) {
                        if (i < gprmcInfos.size()) {
                            //每秒多个数据点
                            if (count > 1) {
                                //取出秒变了
                                if (gprmcInfos.get(i).time/1000*1000 != gprmcInfos.get(prev).time/1000*1000) {
                                    // interval is the whole-second distance from the last kept
                                    // sample to the first sample of the new second.
                                    interval = gprmcInfos.get(i).time / 1000 - gprmcInfos.get(lastIndex).time / 1000;
                                    break;
                                } else {
                                    if (choose.size() < second * count) {
                                        dup++;
                                        choose.add(gprmcInfos.get(i));
                                        prev = i;
                                        lastIndex = prev;
                                    } else {
                                        //已经满了
                                        i = prev;
                                        break;
                                    }
                                }
                            }
                            //每秒一个数据点
                            else {
                                // Example with count 1: samples at seconds 5, 6 and 9 keep 5 and
                                // 6, then 9 lies 3 seconds after 6 and ends the run.
                                interval = gprmcInfos.get(i).time / 1000 - gprmcInfos.get(lastIndex).time / 1000;

                                //时间相差不止一秒
                                if (interval > 1) {
                                    break;
                                } else {
                                    if (choose.size() < second * count) {
                                        choose.add(gprmcInfos.get(i));
                                        prev = i;
                                        lastIndex = prev;
                                    } else {
                                        //已经满了
                                        i = prev;
                                        break;
                                    }
                                }
                            }
                        } else {
                            i = prev;
                            break;
                        }
                    }
                    //判断不匹配
                    if (interval > 1 || dup < count) {
                        //需要补充的数据点数量
                        int distance = (int) (interval - 1) * count + count - dup;
                        //速度变化率
                float rate = (gprmcInfos
                        .get(i).floorSpeed - gprmcInfos.get(lastIndex).floorSpeed)/(distance + 1);

                        // distance counts the missing slots: the count - dup left in the current
                        // second plus count for each skipped second. Example: count 2, one sample
                        // at second 5 and the next at second 8 give interval 3 and distance 2 * 2
                        // + 2 - 1 = 5. rate splits the speed change over distance + 1 steps, so
                        // the m-th filler's speed moves linearly toward the next sample's.
                        for (int m = 0; m < distance && choose.size() < second * count; m++) {
                            //生成不匹配的gps数据(内插)
                            GpsRmcInfo gpsRmcInfo = new GpsRmcInfo(gprmcInfos.get(lastIndex).getRmc());
                            gpsRmcInfo.floorSpeed = gpsRmcInfo.floorSpeed+(m+1)*rate;
                            // 拆分并刷新高程信息
                            if (gprmcInfos.get(lastIndex).getGpgga() != null) {
                                gpsRmcInfo.setElevation(ElevationDatas.build(gprmcInfos.get(lastIndex).getGpgga()));
                            }
                            gpsRmcInfo.sensorDatas = gprmcInfos.get(lastIndex).sensorDatas;
                            choose.add(gpsRmcInfo);
                        }
                        // The next outer pass starts at sample i, which becomes the reference for
                        // measuring the next gap.
                        lastIndex = i;
                    }

                    //已到源数据末尾,用最后一条数据补满
                    if(gprmcInfos.get(gprmcInfos.size()-1).time == choose.get(choose.size()-1).time){
                        if(choose.size() < second * count){
                            int num = (int)second*count-choose.size();
                            for(int n=0;n<num;n++){
                                // Padding repeats the same last object, so all tail entries refer
                                // to one record.
                                choose.add(choose.get(choose.size()-1));
                            }
                        }
                        return choose;
                    }
                }
                return choose;
    }
}
