/*
 * Holds driving totals for the current user (time span, mileage, counts of accelerations, brakes
 * and turns, score and sensor status) and keeps the latest set in a static cache backed by a JSON
 * string in VParams. getLastInfo loads that string into the cache once and hands out the cached
 * object only when its userId matches the logged-in user; otherwise it returns a blank instance.
 * saveLastInfo replaces the cache and writes it back.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import org.json.JSONObject;

public class TrackTotalInfo {
    private static final String TAG ="TrackTotalInfo";

    /**
     * strat is spelled the same way in the JSON keys, so renaming it without care would stop saved
     * values from being read back.
     */
    public long strat           =System.currentTimeMillis();//开始时间 单位毫秒
    public long end             =System.currentTimeMillis();//结束时间 单位毫秒
    public long userId          =-1;//用户id
    public long totalTime       ;//总耗时
    public long totalMileage    ;//总里程
    public long totalAccelerationNum      ;//总加速次数
    public long totalBrakesNum  ;//总刹车次数
    public long totalTurnNum    ;//总拐弯次数
    public int driveScore       ;//驾驶评分

    public String driveComment;//驾驶评语

    public int sensorStatus=1;//sensor状态


    /**
     * A shared cache: once filled, every getLastInfo call reuses it, and only saveLastInfo
     * replaces it.
     */
    private static TrackTotalInfo info;


    public static TrackTotalInfo getLastInfo() {
        //首先查内存
        if (info == null) {
            info = new TrackTotalInfo();
            //再从Param中查找
            String tagStr = (String) VParams.getParam("track_total_info_tagstring", "");
            if (!StringUtils.isEmpty(tagStr)) {
                try {
                    JSONObject obj = new JSONObject(tagStr);
                    // A missing key falls back to 0 through optLong or optInt, except
                    // sensorStatus, which defaults to 1; driveComment is never saved or loaded.
                    info.userId = obj.optLong("userId");
                    info.strat=obj.optLong("strat");
                    info.end=obj.optLong("end");
                    info.totalTime=obj.optLong("totalTime");
                    info.totalMileage=obj.optLong("totalMileage");
                    info.totalAccelerationNum=obj.optLong("totalAccelerationNum");
                    info.totalBrakesNum=obj.optLong("totalBrakesNum");
                    info.totalTurnNum=obj.optLong("totalTurnNum");
                    info.driveScore=obj.optInt("driveScore");
                    info.sensorStatus=obj.optInt("sensorStatus",1);

                } catch (Exception e) {
                    // A malformed string is logged and leaves a default instance in the cache,
                    // whose userId of -1 then fails the check below.
                    VLog.e(TAG,e);
                }
            }
        }
        User user = AppLib.getInstance().userMgr.getUser();
        // A cached userId of -1 or less, no logged-in user, or a different serverUserId yields a
        // new instance that is not cached, with strat and end 0 and totalTime 0, which isValid
        // reports as invalid.
        if(info.userId<=-1 || user==null ||  user.serverUserId!=info.userId){//判断userId 是否一致
            TrackTotalInfo info = new TrackTotalInfo();
            info.strat = 0;
            info.end = 0;
            return info;
        }
        // The cached object itself is returned, so changes a caller makes to it are seen by later
        // calls.
        return info;
    }

    public static void saveLastInfo(TrackTotalInfo newInfo) {
        if(newInfo==null){
            return ;
        }
        // The cache is updated before serializing, so it holds newInfo even if writing to VParams
        // fails.
        info = newInfo;
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId",info.userId);
            jsonObject.put("strat",info.strat);
            jsonObject.put("end",info.end);
            jsonObject.put("totalTime",info.totalTime);
            jsonObject.put("totalMileage",info.totalMileage);
            jsonObject.put("totalAccelerationNum",info.totalAccelerationNum);
            jsonObject.put("totalBrakesNum",info.totalBrakesNum);
            jsonObject.put("totalTurnNum",info.totalTurnNum);
            jsonObject.put("driveScore",info.driveScore);
            jsonObject.put("sensorStatus",info.sensorStatus);


            VParams.putParam("track_total_info_tagstring", jsonObject.toString());
        } catch (Exception e) {
            VLog.e(TAG,e);
        }
    }

    public boolean isValid(){
        // Only a positive totalTime counts as valid.
        if ( totalTime>0){
            return true;
        }
        return false;
    }

}
