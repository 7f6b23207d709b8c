/*
 * Holds one position as latitude, longitude and address parts, and formats those parts into
 * display strings with different levels of detail. It is filled either from a location-library fix
 * or by parsing the slash-separated text that toLocation produces, so those two are inverse
 * formats. Each formatter reads locale and treats a null locale as Chinese. The Chinese branch
 * joins parts from province downward with no separator, while other languages join from the
 * smallest part upward with commas. Every formatter falls back to address when the string it built
 * is empty.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import com.baidu.location.BDLocation;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.VLog;

import java.util.List;
import java.util.Locale;

/** 
 * 位置信息：经纬度及地址各级字段
 * 
 */
public class VLocationInfo {
    /**
     * Placed between the city part and the street or district part in the Chinese output of
     * getShortPosition.
     */
    public static final String OMIT_TAG="·";
    public static final String OMIT_BIG_TAG="·";
    /**
     * Chooses the formatting branch: only a language of "zh" or a null locale gives the Chinese
     * layout. Neither constructor sets it, so it must be assigned before formatting to get any
     * other layout.
     */
    public Locale locale;
    
    /**
     * Copied into the VLatLng returned by getLatLng; it defaults to 0, and the location manager
     * sets it to 2 when the point is not outside China.
     */
    public int gpsType = 0;
    public double latitude;
    public double longitude;
    public String address = "";
    public String trafficAddress = "";
    public String country = "";
    public String postal_code = "";
    public String province = "";
    public String city = "";
    public int cityCode;
    public List<String> business;
    public String district = "";
    public String street = "";
    public String street_number = "";

    public VLocationInfo() {
    }

    public VLatLng getLatLng() {
        return new VLatLng(latitude,longitude, gpsType);
    }

    public boolean isAddressValid() {
        return !StringUtils.isEmpty(address);
    }

    /**
     * toLocation always contains four slashes, so a length above 5 means the five fields hold at
     * least two characters in total; with all fields empty the result is "////" (length 4), which
     * fails.
     */
    public boolean isLocationValid() {
        return toLocation().length() >5;
    }
    
    @Override
    public String toString() {
        return "VLocationInfo [lat=" + latitude + ", lng=" + longitude + ", address=" + address + ", province="
                + province + ", city=" + city + ", cityCode=" + cityCode + ", district=" + district + ", business="
                + business + ", street=" + street + ", street_number=" + street_number + ", gpsType = " +gpsType + "]";
    }

    /**
     * Chinese order concatenates province, city, district, street and number with no separator;
     * for example "Guangdong", "Shenzhen" and "Nanshan" give "GuangdongShenzhenNanshan". Null
     * fields are skipped.
     */
    public String getAddress() {
        String lang="zh";
        if(null!=locale){
            lang=locale.getLanguage();
        }
        String str = "";
        if(lang.equals("zh")) {
            if (null != province) {
                str = province;
            }
            // City is added only when it differs from province, so a place whose province and city
            // values match appears once; a null province with a present city makes city the start.
            if(!StringUtils.isEqual(city,province) && null != city)
            {
                if(StringUtils.isEmpty(str))
                    str = city;
                else
                    str += city;
            }
            if (null != district) {
                str += district;
            }
            if (null != street) {
                str += street;
            }
            if (null != street_number) {
                str += street_number;
            }
        }
        else
        {
            // Non-Chinese order runs from smallest to largest; for example number "10", street
            // "Main St", city "Springfield" and country "US" give "10 Main St, Springfield, US".
            if(!StringUtils.isEmpty(street_number)) {
                str = street_number + " ";
            }
            if(!StringUtils.isEmpty(street)){
                str += street;
            }
            if(!StringUtils.isEmpty(district)){
                str += ", "+district;
            }
            if(!StringUtils.isEmpty(city)){
                str += ", "+city;
            }
            if(!StringUtils.isEqual(city,province) && !StringUtils.isEmpty(province)) {
                if(StringUtils.isEmpty(str))
                    str = province;
                else
                    str += ", "+province;
            }
            if(!StringUtils.isEmpty(country)){
                str += ", "+country;
            }
        }

        // Falls back to the raw address only when no part produced any text.
        if (StringUtils.isEmpty(str)) {
            str = address;
        }
        return str;
    }

    /**
     * Fills a fixed five-slot template, so the result always has four slashes and null fields
     * become empty slots; the String constructor parses this format back.
     */
    public String toLocation() {
        String tempLocation = "{province}/{city}/{district}/{street}/{street_number}";
        tempLocation = tempLocation.replace("{province}", province==null?"":province);
        tempLocation = tempLocation.replace("{city}", city==null?"":city);
        tempLocation = tempLocation.replace("{district}", district==null?"":district);
        tempLocation = tempLocation.replace("{street}", street==null?"":street);
        tempLocation = tempLocation.replace("{street_number}", street_number==null?"":street_number);
        return tempLocation;
    }

    /**
     * Chinese result is province, delim, city, with city omitted when it is empty or equals
     * province. Other languages prepend to the country; for example delim ", " with "Lyon",
     * "Rhone" and "France" gives "Lyon, Rhone, France".
     */
    public String getProvinceAndCityAdress(String delim){
        String lang="zh";
        if(null!=locale){
            lang=locale.getLanguage();
        }
        String str = "";
        if(lang.equals("zh")) {
            if(null != province) {
                str = province;
            }
            if(!StringUtils.isEqual(city,province) && !StringUtils.isEmpty(city))
                str = str + delim + city;
        }
        else
        {
            String local_province = province;
            String local_city = city;
            if(!StringUtils.isEmpty(country)) {
                str = country;
            }
            if(!StringUtils.isEmpty(local_province)){
                str = local_province +delim+ str;
            }
            if(!StringUtils.isEqual(local_city,local_province) && !StringUtils.isEmpty(local_city)){
                str = local_city +delim+ str;
            }
        }

        if (StringUtils.isEmpty(str)) {
            str = address;
        }

        return str;
    }

    /**
     * Stops at city level. Chinese gives province followed by city when the two differ; other
     * languages give city, province and country separated by ", ".
     */
    public String getRoughDesc() {
        String lang="zh";
        if(null!=locale){
            lang=locale.getLanguage();
        }
        String str = "";
        if(lang.equals("zh")) {
            if (null != province) {
                str = province;
            }
            if(!StringUtils.isEqual(city,province) && null != city) {
                if(StringUtils.isEmpty(str))
                    str = city;
                else
                str += city;
            }
        }
        else
        {
            String local_province = province;
            String local_city = city;
            if(!StringUtils.isEmpty(local_city)) {
                str = local_city;
            }
            if(!StringUtils.isEqual(local_city, local_province) && !StringUtils.isEmpty(local_province)) {
                if(StringUtils.isEmpty(str))
                    str = local_province;
                else
                str += ", " + local_province;
            }
            if(!StringUtils.isEmpty(country)){
                str += ", "+country;
            }

        }

        if (StringUtils.isEmpty(str)) {
            str = address;
        }
        return str;
    }

    //max==1:返回省，max==2:返回省+市，max==3:返回省+市+区, max==4: 返回省+市+区+街道
    public String getShortAdress(int max, String delim) {
        String lang="zh";
        if(null!=locale){
            lang=locale.getLanguage();
        }
        String str = "";
        // cur counts only the levels actually appended, so a missing or repeated level does not
        // use up max. For example, max 2 with city equal to province returns province, delim,
        // district. A max of 0 or less returns after the first level found.
        int cur = 0;
        if(lang.equals("zh")) {
            if (null != province) {
                str = province;
                cur++;
                if(max <= cur)
                    return str;
            }
            if(!StringUtils.isEqual(city,province) && !StringUtils.isEmpty(city)) {
                cur++;
                str += delim + city;
                if(max <= cur)
                    return str;
            }
            if(!StringUtils.isEmpty(district)){
                cur++;
                str += delim + district;
                if(max <= cur)
                    return str;
            }
            if(!StringUtils.isEmpty(street)){
                cur++;
                str += delim + street;
                if(max <= cur)
                    return str;
            }
        }
        else
        {
            String local_province = province;
            String local_city = city;
            str ="";
            // The non-Chinese branch starts the count at country and prepends each finer level
            // with ", ", ignoring delim; for example max 2 with "France" and "Rhone" returns
            // "Rhone, France".
            if(!StringUtils.isEmpty(country)) {
                str = country ;
                cur++;
                if(max <= cur)
                    return str;
            }
            if(!StringUtils.isEmpty(local_province)){
                cur++;
                str = local_province+ ", "+str;
                if(max <= cur)
                    return str;
            }
            if(!StringUtils.isEqual(local_city,local_province) && !StringUtils.isEmpty(local_city)){
                cur++;
                str = local_city +", "+str;
                if(max <= cur)
                    return str;
            }

            if(!StringUtils.isEmpty(district)){
                cur++;
                str = district +", "+str;
                if(max <= cur)
                    return str;
            }
            if(!StringUtils.isEmpty(street)){
                cur++;
                str = street +", "+str;
                if(max <= cur)
                    return str;
            }

        }

        if (StringUtils.isEmpty(str)) {
            str = address;
        }

        return str;
    }

    /**
     * Chinese gives province and city, then OMIT_TAG and the street, or the district when street
     * is empty. Other languages give street or district, then city, province and country after
     * commas.
     */
    public String getShortPosition() {
        String lang="zh";
        if(null!=locale){
            lang=locale.getLanguage();
        }
        String str = "";
        if(lang.equals("zh")) {
            if (null != province) {
                str = province;
            }
            if(!StringUtils.isEqual(city,province) && null != city)
                str += city;

            if(!StringUtils.isEmpty(street)){
                str += OMIT_TAG + street;
            }else if(!StringUtils.isEmpty(district)){
                str += OMIT_TAG + district;
            }
        }
        else
        {
            String local_province = province;
            String local_city = city;
            if(!StringUtils.isEmpty(street)){
                str = street;
            }else if(!StringUtils.isEmpty(district)){
                str = district ;
            }
            if(!StringUtils.isEmpty(local_city)){
                str += ", "+local_city;
            }
            if(!StringUtils.isEqual(local_city,local_province) && !StringUtils.isEmpty(local_province)){
                if(StringUtils.isEmpty(str))
                    str = local_province;
                else
                    str += ", "+ local_province;
            }
            if(!StringUtils.isEmpty(country)){
                str += ", "+country;
            }

        }

        if (StringUtils.isEmpty(str)) {
            str = address;
        }
        return str;
    }

    /**
     * Copies coordinates and address parts from the fix exactly as the getters return them. locale
     * and gpsType keep their defaults, so formatting uses the Chinese layout. A null fix leaves
     * every field at its default.
     */
    public VLocationInfo(BDLocation bdLoc) {
        if (null == bdLoc) {
            return;
        }
        latitude = bdLoc.getLatitude();
        longitude = bdLoc.getLongitude();
        address = bdLoc.getAddrStr();// 获得反向地理编码后
        province = bdLoc.getProvince();// 获取省份
        city = bdLoc.getCity(); // 获取城市
        district = bdLoc.getDistrict(); // 获取区县
        street = bdLoc.getStreet(); // 获取街道
        street_number = bdLoc.getStreetNumber(); // 获取街道号码
    }

    //文本解析成地址的结构
    public VLocationInfo(String locationStr) {
        try {
            // split drops trailing empty strings, so "A/B/C//" yields three parts and street and
            // street_number keep their empty defaults. Fewer than three parts throws inside the
            // try, which keeps the fields assigned before the failure.
            String[] arrInfo = locationStr.split("/");
            //address 偷懒取locationStr，读取时候，再组装
            address = locationStr.replace("/", "");
            province = arrInfo[0];
            city = arrInfo[1];
            district = arrInfo[2];

            if(arrInfo.length > 3)
                street = arrInfo[3];

            if(arrInfo.length > 4)
                street_number = arrInfo[4];

        } catch (Exception ex) {
            VLog.v("VLocationInfo", "create location exception: " + locationStr);
        }

    }

}
