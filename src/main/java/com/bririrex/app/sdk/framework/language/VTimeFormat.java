/*
 * Time-format presets are loaded from a bundled asset, one JSON object per line, each holding the
 * patterns for one language and region. init fills the shared formatList, then setDefault picks
 * the static current format. That is either the preset matching the app language or the pattern
 * the user saved under "time_format_current_tagstring". init must run before setDefault or
 * getCurrent is used, since setDefault falls back to formatList.get(0).
 */
package com.bririrex.app.sdk.framework.language;

import android.content.Context;

import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示时间格式
 */

public class VTimeFormat {
    /**
     * Shared list filled by init; each call to init appends to it again.
     */
    public static final ArrayList<VTimeFormat> formatList = new ArrayList<>();
    private static final String FILE_NAME = "custom_time_format";
    //当前用户设置

    private static VTimeFormat current;

    public final String langStr;
    public final String full;
    public final String fullRu;
    public final String date;
    public final String time;
    public final String lessSecond;
    public final String lessYearSecond;
    public final String timeLessSecond;
    public final String dayTime;
    /**
     * False when the line is not valid JSON, and init drops such entries; missing keys become
     * empty strings through optString.
     */
    private boolean isDataOk = true;

    public VTimeFormat(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            isDataOk = false;
            jsonObject = new JSONObject();
        }
        langStr = jsonObject.optString("langStr");
        full = jsonObject.optString("full");
        fullRu = jsonObject.optString("full_ru");
        date = jsonObject.optString("date");
        time = jsonObject.optString("time");
        lessSecond = jsonObject.optString("less_second");
        lessYearSecond = jsonObject.optString("less_year_second");
        timeLessSecond = jsonObject.optString("less_second_time");
        dayTime = jsonObject.optString("day");
    }

    public static VTimeFormat getCurrent() {
        return current;
    }

    public static ArrayList<String> getFulls() {
        // Duplicate full patterns across languages collapse into one entry before sorting.
        HashSet<String> set = new HashSet<>();
        for (VTimeFormat f : formatList) {
            set.add(f.full);
        }
        ArrayList<String> list = new ArrayList<>();
        list.addAll(set);
        //按照字符串顺序从小至大排序
        StringUtils.sort(list, true);
        return list;
    }

    public static ArrayList<String> getFullsRu() {
        // Gives, for each distinct full pattern, the fullRu of the first preset with that pattern.
        // Empty patterns are skipped, so positions match getFulls only when no full pattern is
        // empty.
        ArrayList<String> fulls = getFulls();
        ArrayList<String> fullRuList = new ArrayList<>();
        for (String s : fulls) {
            for (VTimeFormat f : formatList) {
                if(StringUtils.isEmpty(s))continue;
                if (s.equals(f.full)) {
                    fullRuList.add(f.fullRu);
                    break;
                }
            }
        }
        return fullRuList;
    }
    public static String getUserFull(){
        // An empty string means no manual choice, so the format follows the language.
        return (String) VParams.getParam("time_format_current_tagstring","");
    }
    /**
     * 初始化并设置默认值
     */
    public static void init(Context context) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(FILE_NAME)));
            String row;
            // Each line is parsed on its own and a bad line is skipped; an I/O error stops reading
            // but keeps the lines already read.
            while ((row = br.readLine()) != null) {
                VTimeFormat timeFormat = new VTimeFormat(row);
                if(timeFormat.isDataOk) {
                    formatList.add(timeFormat);
                }
            }
        } catch (IOException e) {
            VLog.e("VTimeFormat.init", e);
        } finally {
            IoUtils.closeSilently(br);
        }
        //没有读取到可用的格式时，给个默认实现
        if (formatList.isEmpty()) {
            formatList.add(new VTimeFormat("{\"langStr\"=\"en_US\", \"full\"=\"M/d/yyyy h:mm:ss a\", \"date\"=\"M/d/yyyy\", \"time\"=\"h:mm:ss a\", \"less_second\"=\"M/d/yyyy h:mm a\", \"less_year_second\"=\"M/d h:mm a\", \"less_second_time\"=\"h:mm a\",\"day\"=\"M/d\"}"));
        }
        setDefault((String) VParams.getParam("time_format_current_tagstring", ""));
    }

    /**
     * 如果全局没有设置，则自动设置。如果设置了，读取全局设置并设置默认
     */
    public static boolean setDefault(String userfull) {

        //没有设置时输入空串
        if (StringUtils.isEmpty(userfull)) {
            // Automatic mode: the first preset whose langStr ends the app language string wins,
            // for example "en_US".endsWith("en_US"). An empty string is saved so later language
            // changes choose again automatically.
            for (VTimeFormat f : formatList) {
                if (LanguageMgr.getAppLanStr().endsWith(f.langStr)) {//语言地区组合
                    current = f;
                    VParams.putParam("time_format_current_tagstring", "");//没有设置时存空串
                    VLog.i("VTimeFormat.setDefault()", "set auto success");
                    return true;
                }
            }
        } else {
            for (VTimeFormat f : formatList) {
                // Manual mode: presets match by suffix on the given pattern, and the preset's own
                // full pattern is saved.
                if (userfull.endsWith(f.full)) {
                    current = f;
                    VParams.putParam("time_format_current_tagstring", f.full);
                    VLog.i("VTimeFormat.setDefault()", "set manual success");
                    return true;
                }
            }
        }
        // When nothing matches, an existing current is kept and only a first call falls back to
        // the first preset; false is returned either way.
        if(current == null){//两种都设置不下来时，为了不出错取第一个值
            current = formatList.get(0);
        }
        VLog.i("VTimeFormat.setDefault()", userfull + " set fail");
        return false;
    }
}
