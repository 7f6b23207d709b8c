/*
 * Offline-map province record built from a JSON string; it collects its child city IDs so
 * getChildCity can pick this province's cities out of a full BaiduCity list.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduProvince extends MKOLSearchRecord {

    public int level;
    public LatLng lg;
    /**
     * Filled once by the constructor; getChildCity matches each city's cityID against it.
     */
    public ArrayList<Integer> childCityIdList = new ArrayList<Integer>();

    public BaiduProvince(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            cityID = jobj.optInt("cityID");
            cityName = jobj.optString("cityName");
            cityType = jobj.optInt("cityType");
            size = jobj.optInt("size");
            level = jobj.optInt("level");
            lg = new LatLng(jobj.optDouble("latitude"), jobj.optDouble("longitude"));
            JSONArray jarr = jobj.optJSONArray("childCities");
            // A missing childCities array skips the loop, and non-numeric entries become 0.
            for (int i = 0; jarr != null && i < jarr.length(); i++)
                childCityIdList.add(jarr.optInt(i));

            if (cityType == 2 && childCityIdList.isEmpty()) // 直辖市，手动添加自身；百度返回的数据并非真正的直辖市，没有子城市
                childCityIdList.add(cityID);
        } catch (JSONException e) {
        }
    }

    /**
     * Keeps input order and duplicates, and a null list yields an empty list; e.g. with IDs [5]
     * and cities with IDs 5, 7, 5, both cities with ID 5 are returned.
     */
    public List<BaiduCity> getChildCity(List<BaiduCity> cityLst) {
        List<BaiduCity> childCityLst = new ArrayList<BaiduCity>();
        if (cityLst != null) {
            for (BaiduCity city : cityLst) {
                if (childCityIdList.contains(city.cityID)) {
                    childCityLst.add(city);
                }
            }
        }
        return childCityLst;
    }

}
