/*
 * Keeps a per-type track scoring table in the static map grades, keyed by type and loaded lazily
 * on the first getScoreByType call. init reads JSON strings stored in VParams under
 * track_total_info_tagset and, when none are stored or parsing fails, falls back to three default
 * entries that saveGradeInfos both persists and installs. computeScore turns one type's score and
 * an occurrence count into a total whose per-step amount shrinks every third occurrence.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹评分
 * @ClassName: TrackGradeInfo 
 */
public class TrackGradeInfo {
    private static final String  TAG          = "TrackGradeInfo";
    public int                     type;
    public int                     score;
    public boolean                     isUse;
    public String                  des;
    
    public static HashMap<Integer, TrackGradeInfo> grades;
    
    //根据指定的得分类型和扣分次数，计算总的扣分数值，每3次扣分值递减
    // rateTime : 扣分发生的次数
    public static float computeScore(int type, int rateTime) {
        float result = 0;
        float score =(float) getScoreByType(type);
        for (int i = 1; i <=rateTime; i++) {
            result +=score;
            if (i % 3 == 0 && Math.abs(score)>=1) {
                if (score>0) {
                    score = score<=1 ? (score-0.5f) : (score-1f);
                }else {
                    score = score>=-1 ? (score+0.5f) : (score+1f);
                }
            }
            
        }
        return result;
    }
    
    //根据评分类型获取扣分分数
    public static int getScoreByType(int type) {
        if (grades == null) {
            init();
        }
        TrackGradeInfo info = grades.get(type);
        // Types missing from the table or stored with isUse false score 0.
        if (info != null && info.isUse){
            return info.score;
        }
        return 0;
    }
    
    @SuppressWarnings("unchecked")
    private static void init() {
        Set<String> strs = (Set<String>) VParams.getParam("track_total_info_tagset", new HashSet<>());
        Set<TrackGradeInfo> infos = new HashSet<>();
        try {
            if (strs != null && !strs.isEmpty()) {
                grades = new HashMap<>();
                TrackGradeInfo info = null;
                for (String str : strs) {
                    // A later entry with the same type replaces an earlier one; if any string
                    // fails to parse, control falls through to the defaults below, which then
                    // replace grades.
                    info = parseJson(new JSONObject(str));
                    grades.put(info.type, info);
                }
                return;
            }
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }

        //默认保存4,5,6的扣分分值
        TrackGradeInfo info = new TrackGradeInfo();
        info.type = 4;
        info.score = -3;
        info.isUse = true;
        infos.add(info);
        
        info = new TrackGradeInfo();
        info.type = 5;
        info.score = -3;
        info.isUse = true;
        infos.add(info);
        
        info = new TrackGradeInfo();
        info.type = 6;
        info.score = -3;
        info.isUse = true;
        infos.add(info);
        
        saveGradeInfos(infos);
    }
    
    public static TrackGradeInfo parseJson (JSONObject jsonObj) {
        TrackGradeInfo info = new TrackGradeInfo();
        info.type = jsonObj.optInt("type");
        info.score = jsonObj.optInt("score");
        // Stored isUse value 0 means the type is enabled. toJsonStr writes a boolean here, which
        // is read as it is.
        Object isUse = jsonObj.opt("isUse");
        // When isUse is absent, opt gives null and optInt gives 0, so the type counts as enabled.
        info.isUse = isUse instanceof Boolean ? (Boolean) isUse : jsonObj.optInt("isUse")==0;
        info.des = jsonObj.optString("des");
        
        return info;
    }
    
    public static void saveGradeInfos(Set<TrackGradeInfo> infos) {
        // A null or empty set changes nothing; otherwise the JSON strings are stored first and the
        // new map then replaces grades as a whole.
        if (infos != null && !infos.isEmpty()) {
            HashMap<Integer, TrackGradeInfo> temp = new HashMap<>();
            Set<String> strs = new HashSet<>();
            
            for (TrackGradeInfo info : infos) {
                String str = toJsonStr(info);
                strs.add(str);
                temp.put(info.type, info);
            }
            VParams.putParam("track_total_info_tagset", strs);
            grades = temp;
        }
    }
    
    public static String toJsonStr(TrackGradeInfo info) {
        try {
            // A null entry is written as a default-valued object; on a JSONException the string {}
            // is returned instead.
            if (info == null) {
                info = new TrackGradeInfo();
            }
            JSONObject json = new JSONObject();
            json.put("type", info.type);
            json.put("score", info.score);
            json.put("isUse", info.isUse);
            json.put("des", info.des);
            return json.toString();
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return "{}";
        
    }
}
