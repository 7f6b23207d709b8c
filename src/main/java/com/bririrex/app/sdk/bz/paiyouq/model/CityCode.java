/*
 * Converts a located city's code into the code sent to the server, and back again. getSvrCityCode
 * adds HEAD_CODE_CHINA to a positive city code when the position is inside China. It does the same
 * for positions inside the Hong Kong, Macau or Taiwan polygons when the China-made map is in use.
 * Any other position gives UNKNOWN. getCityCodeFromSeverData removes the offset only when the
 * caller marks the value as a home-town code.
 */
package com.bririrex.app.sdk.bz.paiyouq.model;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.RegionPolygonChina;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;

//定制城市和code生成工具类.
public class CityCode {
    public final static int UNKNOWN = -1;
    //国内: 0X1000
    public final static int HEAD_CODE_CHINA = 0X1000;

    //定制城市
    //国内: 深圳
    public final static int SHENZHENG_CITYCODE = 340;
    //国内: 南京
    public final static int NANJING_CITYCODE = 315;
	
	//国内: 沈阳
	public final static int SHENYANG_CITYCODE = 58;	
	
    //国内-广州市
    public final static int GUANGZHOU_CITYCODE = 257;

    //上传服务器cityCode计算:
    /*只支持国内, 中国绘制的地图才支持香港,台湾,澳门;
      返回 cityCode + HEAD_CODE_CHINA, 不支持时返回 UNKNOWN.
     */
    public static int getSvrCityCode(VLocationInfo locationInfo){
        // A missing location, an invalid address or a city code of zero or below ends early with
        // UNKNOWN.
        if(null == locationInfo || !locationInfo.isAddressValid() || 0 >= locationInfo.cityCode){
            return UNKNOWN;
        }
        int code = -1;
        if (PositionUtil.outOfChina(locationInfo.latitude, locationInfo.longitude,locationInfo.gpsType)) {
            //绘制地图支持台湾,澳门,香港
            if(GlobalConfig.isUseChinaMadeMap() && (PositionUtil.isInsidePolygon(locationInfo.latitude, locationInfo.longitude, RegionPolygonChina.HongKong.latitudes, RegionPolygonChina.HongKong.longitudes)
                            || PositionUtil.isInsidePolygon(locationInfo.latitude, locationInfo.longitude, RegionPolygonChina.Macau.latitudes, RegionPolygonChina.Macau.longitudes)
                            || PositionUtil.isInsidePolygon(locationInfo.latitude, locationInfo.longitude, RegionPolygonChina.TaiWan.latitudes, RegionPolygonChina.TaiWan.longitudes))) {
                code = locationInfo.cityCode;
            } else {
                return UNKNOWN;
            }
        } else {
            code = locationInfo.cityCode;
        }
        // The offset is 0x1000 (4096), so Shenzhen's 340 becomes 4436.
        code += HEAD_CODE_CHINA;
        return code;
    }

    public  static int getCityCodeFromSeverData(int serverCityCode,boolean isHomeTown){
        if (isHomeTown){
            // Reverses getSvrCityCode: 4436 gives back 340; when isHomeTown is false, the value
            // passes through unchanged.
            return serverCityCode-HEAD_CODE_CHINA;
        }else {
            return serverCityCode;
        }
    }
}
