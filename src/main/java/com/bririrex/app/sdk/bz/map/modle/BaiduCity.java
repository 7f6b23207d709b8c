/*
 * Offline-map update element filled from a JSON string whose keys match the inherited field names,
 * with latitude and longitude combined into geoPt.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduCity extends MKOLUpdateElement {

    public BaiduCity(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // Missing keys do not throw: the opt getters return defaults, such as 0 for ints and
            // NaN for the coordinates.
            cityID = jobj.optInt("cityID");
            cityName = jobj.optString("cityName");
            geoPt = new LatLng(jobj.optDouble("latitude"), jobj.optDouble("longitude"));
            level = jobj.optInt("level");
            ratio = jobj.optInt("ratio");
            serversize = jobj.optInt("serversize");
            size = jobj.optInt("size");
            status = jobj.optInt("status");
            update = jobj.optBoolean("update");
        } catch (JSONException e) {
        }
    }

}
