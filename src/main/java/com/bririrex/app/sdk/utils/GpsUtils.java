/*
 * Reverse-geocodes a VLatLng into a VLocationInfo address through HTTP calls to the Baidu or
 * Google geocoding web services. The public transLocation enters a private dispatcher that uses
 * Google unless the locale is simplified Chinese and the point lies inside China. In that case it
 * queries Baidu with the Baidu-converted coordinates and, when switching is allowed, retries once
 * through Google if Baidu gave nothing usable. Each service method rejects non-2xx responses,
 * checks the JSON status and hands the result object to its parser, which fills a VLocationInfo
 * and returns null when isAddressValid fails. Exceptions are logged and become null, so callers
 * see either a result or null.
 */
package com.bririrex.app.sdk.utils;

import com.google.android.gms.maps.model.LatLng;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.sharedata.VSDK;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址经纬度相关处理
 */

public class GpsUtils {
    public final static String TAG = "GpsUtils";
    /**
     * Uses the current global locale and allows the fallback from Baidu to Google.
     */
    public static VLocationInfo transLocation(VLatLng vLatlng) {
        return transLocation(null, false, true, vLatlng);
    }

    /**
     * 选用百度地图类型
     **/
    private static VLocationInfo transLocationByBaidu(Locale currLanuage, double baiduLatitude, double baiduLongitude) {
        try {
            // A null locale falls back to GlobalConfig.curLocale, and that locale is also stored
            // on the result.
            if (currLanuage == null) {
                currLanuage = GlobalConfig.curLocale;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("output", "json");
            // Coordinates are sent as "lat,lng" built from the two doubles, and the access key
            // comes from VSDK.
            params.put("location", baiduLatitude + "," + baiduLongitude);
            params.put("ak", VSDK.BAIDU_GEOCODING_AK);
            String URL = HttpRequest.append("http://api.map.baidu.com/geocoder/v2/", params);
            HttpRequest request = HttpRequest.get(URL);
            int code = request.code();
            // Only 2xx codes (200 to 299) are accepted; any other code returns null without
            // reading the body.
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                return null;
            }
            String responseStr = request.body();
            VLog.v(TAG,  " query baidu result:" + responseStr);

            if (!StringUtils.isEmpty(responseStr)) {
                JSONObject json = new JSONObject(responseStr);
                // The status is accepted as the string OK or the number 0. optInt also gives 0
                // when status is missing or not numeric, so such responses are parsed as well.
                if (json.optString("status").equalsIgnoreCase("OK")||json.optInt("status")==0) {
                    VLocationInfo lo = phraseBaiduResultAddrs(json.optJSONObject("result"));
                    if (lo == null)
                        return lo;
                    // Baidu results are tagged gpsType 1 and keep the latitude and longitude from
                    // the response, not the ones from the request.
                    lo.gpsType = 1;
                    lo.locale = currLanuage;
                    return lo;
                }
            }
        } catch (Exception e) {
            VLog.e(TAG,e);
        }

        return null;
    }

    /**
     * 解析百度解析结果地址
     */
    private static VLocationInfo phraseBaiduResultAddrs(JSONObject json) {
        // A null json still yields an empty VLocationInfo, which then goes through the same
        // validity check.
        VLocationInfo baiduLo = new VLocationInfo();
        if (json != null) {
            baiduLo.address = StringUtils.removeNull(json.optString("formatted_address"));
            String s = StringUtils.removeNull(json.optString("business"));
            if (!StringUtils.isEmpty(s)) {
                baiduLo.business = new ArrayList<>();
                // The business field is a comma-separated string, e.g. "A,B" becomes a two-item
                // list. An empty value leaves business unset.
                String[] sps = s.split(",");
                for (String sp : sps) {
                    baiduLo.business.add(sp);
                }
            }
            baiduLo.cityCode = json.optInt("cityCode");

            JSONObject addrs = json.optJSONObject("addressComponent");
            if (addrs != null) {
                baiduLo.country = StringUtils.removeNull(addrs.optString("country"));
                baiduLo.province = StringUtils.removeNull(addrs.optString("province"));
                baiduLo.city = StringUtils.removeNull(addrs.optString("city"));
                baiduLo.district = StringUtils.removeNull(addrs.optString("district"));
                baiduLo.street = StringUtils.removeNull(addrs.optString("street"));
                baiduLo.street_number = StringUtils.removeNull(addrs.optString("street_number"));
                // The adcode field is stored in postal_code.
                baiduLo.postal_code = StringUtils.removeNull(addrs.optString("adcode"));
            }

            JSONObject loo = json.optJSONObject("location");
            if (loo != null) {
                double d = 0.0d;
                // optDouble returns NaN when lat or lng is missing.
                d = loo.optDouble("lat");
                baiduLo.latitude = d;
                baiduLo.longitude = loo.optDouble("lng");
            }
        }
        // 验证结果是否合法
        if (!baiduLo.isAddressValid())
            baiduLo = null;
        return baiduLo;
    }

    /**
     * 选用 Google地图类型的
     **/
    private static VLocationInfo transLocationByGoogle(Locale currLanuage, VLatLng vLatlng) {
        try {
            // The Google-frame coordinates are used for the request and copied back onto the
            // result.
            LatLng latLng = vLatlng.getGoogle();
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            if (currLanuage == null)
                currLanuage = GlobalConfig.curLocale;

            // url请求
            Map<String, String> params = new HashMap<String, String>();
            params.put("latlng", latitude + "," + longitude);
            params.put("sensor", "false");// 是否使用GPS
            // The result language follows Locale.toString, e.g. zh_CN or en_US.
            params.put("language", currLanuage.toString());// 结果语言
            String URL = HttpRequest.append("http://maps.googleapis.com/maps/api/geocode/json", params);
            HttpRequest request = HttpRequest.get(URL);
            int code = request.code();
            if (code < HttpURLConnection.HTTP_OK || code >= HttpURLConnection.HTTP_MULT_CHOICE) {
                return null;
            }
            String responseStr = request.body();
            VLog.v(TAG,  " query google result:" + responseStr);

            if (StringUtils.isEmpty(responseStr))
                return null;
            JSONObject json = new JSONObject(responseStr);
            if (json.optString("status").equalsIgnoreCase("OK")) {
                VLocationInfo resultLo = null;
                JSONArray results = json.optJSONArray("results");
                // Only the first result is parsed. A missing results array throws, is caught
                // below, and returns null.
                if (results.length() > 0) {
                    resultLo = phraseGoogleResultAddrs(results.getJSONObject(0));
                }
                if (resultLo != null) {
                    resultLo.latitude = latitude;
                    resultLo.longitude = longitude;
                    // Unlike the Baidu path, gpsType is copied from the input.
                    resultLo.gpsType = vLatlng.gpsType;
                    resultLo.locale = currLanuage;
                }
                return resultLo;
            }
        } catch (Exception e) {
            VLog.e(TAG,e);
        }
        return null;
    }

    /**
     * 解析谷歌解析结果地址
     */
    private static VLocationInfo phraseGoogleResultAddrs(JSONObject json) {
        VLocationInfo retLo = new VLocationInfo();
        if (json != null) {
            retLo.address = StringUtils.removeNull(json.optString("formatted_address"));
            JSONArray addrs = json.optJSONArray("address_components");
            // Only the first entry of each component's types decides where it goes. street_number
            // and the postal_code/country pair are tested apart from the route, district, city and
            // province chain.
            for (int j = 0; j < addrs.length(); j++) {
                JSONObject component = addrs.optJSONObject(j);
                JSONArray types = component.optJSONArray("types");
                String type = types.optString(0);
                if ("street_number".equals(type)) {
                    retLo.street_number = StringUtils.removeNull(component.optString("short_name"));
                }
                if ("route".equals(type)) {
                    retLo.street = StringUtils.removeNull(component.optString("short_name"));
                } else if ("sublocality_level_1".equals(type)) {
                    retLo.district = StringUtils.removeNull(component.optString("short_name"));
                } else if ("locality".equals(type)) {
                    retLo.city = StringUtils.removeNull(component.optString("short_name"));
                } else if ("administrative_area_level_1".equals(type)) {
                    retLo.province = StringUtils.removeNull(component.optString("short_name"));
                }
                if ("postal_code".equals(type)) {
                    retLo.postal_code = StringUtils.removeNull(component.optString("short_name"));
                } else if ("country".equals(type)) {
                    retLo.country = StringUtils.removeNull(component.optString("long_name"));
                    // Country uses long_name unless that is longer than 10 characters, e.g. a
                    // 13-character name falls back to short_name.
                    if (retLo.country.length() > 10) {
                        retLo.country = StringUtils.removeNull(component.optString("short_name"));
                    }
                }
            }
            // When province is empty, it becomes province plus a space plus the postal code, e.g.
            // "" with "10115" gives " 10115".
            if (StringUtils.isEmpty(retLo.province)) {
                retLo.province = retLo.province + " " + retLo.postal_code;
            }
        }
        // 验证结果是否合法
        if (!retLo.isAddressValid())
            retLo = null;
        return retLo;
    }

    private static VLocationInfo transLocation(Locale currLanuage, boolean isConvertGoogle, boolean isSwitchGoogle, VLatLng vLatlng) {
        VLocationInfo resultLo = null;
        // Null or invalid coordinates return null without any request.
        if (vLatlng == null||!vLatlng.isValid()) {
            return resultLo;
        }
        if (currLanuage == null)
            currLanuage = GlobalConfig.curLocale;
        // 中文且在中国，使用百度地图，其它用谷歌地图
        if (isConvertGoogle || !currLanuage.equals(Locale.SIMPLIFIED_CHINESE) || vLatlng.outOfChina()) {
            resultLo = transLocationByGoogle(currLanuage, vLatlng);
        }else {
            com.baidu.mapapi.model.LatLng baiduLatlng  = vLatlng.getBaidu();
            resultLo = transLocationByBaidu(currLanuage, baiduLatlng.latitude, baiduLatlng.longitude);
            if (isSwitchGoogle && (resultLo == null || !resultLo.isAddressValid()))
                resultLo = transLocation(currLanuage, true, true, vLatlng);
        }

        return resultLo;
    }
}
