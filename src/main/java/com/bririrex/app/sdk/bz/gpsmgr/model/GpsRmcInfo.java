/*
 * Parses one NMEA $GPRMC sentence into time, validity, speed, course and position, and converts
 * these into decimal degrees, speeds and map coordinates. Elevation and the raw GGA sentence are
 * added later through setElevation; the sensor and event fields are plain public fields with no
 * logic here. Parsing never throws: any failure leaves isValid false, keeping whatever fields were
 * read before it.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

import android.text.TextUtils;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.map.util.PositionUtil;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.utils.VLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * 描述：GpsRmcInfo地图数据
 */
public class GpsRmcInfo{
	public static final String TAG = "GpsRmcInfo";
	/**
	 * Date followed by time, matching how the constructor joins the two fields, and read as UTC.
	 */
	public static final String GPSRMC_DATE_FORMATE = "ddMMyyHHmmss.SSS";
	public static final String GPSRMC_TIME_FORMATE = "HHmmss.SSS";
	public static final int SPLIT_SIZE = 13;
	public static final int ELEVATION_INVAILD = 10000;

	public SensorDatas sensorDatas;
	public ArrayList<TrackPointData> eventDatas;
	public int gpsType = 0;
	public long time = 0;
	public boolean isValid = false;
	public String utcDate;
	public String utcTime;
	public boolean isValidSpeed = false;
	//海里每小时
	public float floorSpeed;
	public boolean isValidDirec = false;
	//度(地理北为零度)
	public float floorDirec;
	

	//纬度,N北纬,S南纬
	public String latitude;
	public String latitudeDes;
	public boolean isNorthLatitude = false;
	
	//E经度,W西经
	public String longitude;
	public String longitudeDes;
	public boolean isEastLongitude = false;
	public String locaticon = "////";

	//海拔高度
	public double elevation = ELEVATION_INVAILD;
	private String gpsrmc;
	private String gpgga;

	/**
	 * 获取纬度
	 */
	public double getLatitude() {
		return parseLatitude(latitude, isNorthLatitude);
	}

	public String getLocaticonFlag(String flag) {
		// Adds a minus sign for south or west: latitude 3112.3456 S with longitude 12130.1234 E
		// and flag "," gives "-3112.3456,12130.1234".
		String lati = isNorthLatitude?latitude:"-"+latitude;
		String longe = isEastLongitude? longitude: "-"+longitude;
		return lati + flag + longe;
	}

	/**
	 * 设置海拔高度
	 */
	public void setElevation(ElevationDatas data) {
		if(data != null && data.isValid) {
			this.elevation = data.high;
			this.gpgga = data.originalFlag;
		}
	}
	
	
	/**
	 * 获取经度
	 */
	public double getLongitude() {
		return parseLongitude(longitude, isEastLongitude);
	}

	/**
	 * 获取速度（米每小时）
	 */
	public int getSpeed() {
		return speed(floorSpeed);
	}


	/**
	 * 获取该点的LatLng
	 */
	public VLatLng getLatLng() {
		// Invalid fixes return an empty VLatLng rather than null.
		if(!isValid) {
			return new VLatLng();
		}
		double[] locations = PositionUtil.format(new String[]{isNorthLatitude ? latitude : "-" + latitude,
				isEastLongitude ? longitude : "-" + longitude}, null);
		return new VLatLng(locations[0], locations[1],gpsType);
	}
	public GpsRmcInfo(String gpsrmc) {
		this(gpsrmc, getDateFormat());
	}
	
	public GpsRmcInfo(String gpsrmc, SimpleDateFormat sdf) {
		this.gpsrmc = gpsrmc;
		try {
			String[] datas = gpsrmc.split(",");
			utcTime = datas[1];
			utcDate = datas[9];
			// Date field 9 and time field 1 are joined, e.g. "230394" + "123519.000", and parsed
			// to UTC milliseconds.
			time = sdf.parse(utcDate+utcTime).getTime();
			// A fix is valid only with exactly 13 comma-separated fields and status "A"; an
			// exception later in parsing still resets it to false.
			isValid = (datas.length == SPLIT_SIZE) && isValid(datas[2]);
			if (TextUtils.isEmpty(datas[7]) == false) {
				floorSpeed = Float.parseFloat(datas[7]);
				isValidSpeed = true;
			}
			if (TextUtils.isEmpty(datas[8]) == false) {
				floorDirec = Float.parseFloat(datas[8]);
				isValidDirec = true;
			}
			latitude = datas[3];
			isNorthLatitude = isNorth(datas[4]);
			longitude = datas[5];
			isEastLongitude = isEast(datas[6]);
			// Builds degrees, minutes and seconds text: "3112.3456" with N gives 31°12′, then
			// 0.3456*60 ≈ 20.736″, then " N".
			latitudeDes = Integer.parseInt(latitude.substring(0, 2)) + "°" + Integer.parseInt(latitude.substring(2, 4))+ "′" + (Float.parseFloat("0" + latitude.substring(4)) * 60) + "″ " + datas[4];
			longitudeDes = Integer.parseInt(longitude.substring(0, 3)) + "°" + Integer.parseInt(longitude.substring(3, 5))+ "′" + (Float.parseFloat("0" + longitude.substring(5)) * 60) + "″ " + datas[6];
		} catch (Exception e) {
			isValid = false;
		}
	}
	
	
	@Override
	public String toString() {
		return "[GpsRmcInfo: time:"+time + " floorSpeed:"+this.speed() + " "+sensorDatas + " floorDirec:"+floorDirec+" gpsrmc:"+gpsrmc + " gpgga:"+gpgga+"]";
	}

	private boolean isValid(String valid) {
		return "A".equals(valid);
	}
	
	public static boolean isNorth(String valid) {
		// Anything other than "S", including an empty field, counts as north; isEast treats
		// anything other than "W" the same way.
		return "S".equals(valid)  == false;
	}
	
	public static boolean isEast(String valid) {
		return "W".equals(valid)  == false;
	}
	public static double parseLatitude(String latitude, boolean isNorth) {
		// The first two digits are degrees and the rest are minutes: "3112.3456" gives 31 +
		// 12.3456/60 ≈ 31.2058. Malformed input throws here, whereas parseLongitude logs and
		// returns 0.
		double lat = Double.parseDouble(latitude.substring(0, 2))+Double.parseDouble(latitude.substring(2))/60;
		return isNorth?lat:-lat;
	}
	
	public static double parseLongitude(String longitude, boolean isEast) {
		double longi = 0;
		try {
			// Longitude has three degree digits: "12130.1234" gives 121 + 30.1234/60 ≈ 121.5021.
			longi = Double.parseDouble(longitude.substring(0, 3))+Double.parseDouble(longitude.substring(3))/60;
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return isEast?longi:-longi;
	}
	

	public static  int speed(float nauticalMile) {
		// Knots are converted to km/h, rounded to a whole number, then multiplied by 1000: 10
		// knots gives 18.52 + 0.5 → 19, so 19000.
		return (int)((nauticalMile*1.852f+0.5)) * 1000;
	}

	public int speed(){
		// Returns whole km/h, 19 in the same example.
		return getSpeed()/1000;
	}

	public static SimpleDateFormat getDateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(GpsRmcInfo.GPSRMC_DATE_FORMATE);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	public static SimpleDateFormat getTimeFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(GpsRmcInfo.GPSRMC_TIME_FORMATE);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	public String getGpgga() {
		return gpgga;
	}

	public GpsRmcInfo(){}

	public static double parseElevation(String gpggaDatas)  {
		try {
			// Field 9 of a GGA sentence is the altitude; an empty field or any failure returns
			// ELEVATION_INVAILD.
			String elevationStr = gpggaDatas.split(",")[9];
			if(!elevationStr.equals("")) {
				return Double.parseDouble(elevationStr);
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return ELEVATION_INVAILD;
	}

	public String getRmc() {
		return gpsrmc;
	}

	public long getTime() {
		// Adds the default zone's raw offset, which leaves out daylight saving, to shift the UTC
		// time to local clock milliseconds.
		return time + TimeZone.getDefault().getRawOffset();
	}
}
