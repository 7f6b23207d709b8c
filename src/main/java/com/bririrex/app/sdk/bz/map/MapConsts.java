/*
 * Collects constants shared by the map code: route file names and suffixes, tags that open GPS and
 * camera data lines, a camera timestamp pattern, Baidu coordinate offsets, default positions for
 * Baidu and Google, per-platform zoom ranges and default trip-point thresholds. It also defines
 * the VMapType and VlocationMode enums used by the adapters.
 */
package com.bririrex.app.sdk.bz.map;

import com.bririrex.app.sdk.bz.map.modle.VLatLng;

public class MapConsts {
	public static final double ONE_METER_GPS_DEGREES = 8.983000733443498e-06;

	public static final String CURR_ROUTE_FILE_NAME = "curfile";
	public static final String ROUTE_BAG_SUFFIX_NAME = ".git";
	public static final String ROUTE_FILE_SUFFIX_NAME = ".gpx";

	public static final double BAIDU_GEO_RATIO = 1e6;

	public static final String GPS_TAG_G_SENSOR = "$GSENSOR";
	public static final String GPS_TAG_GPRMC = "$GPRMC";
	public static final String GPS_TAG_GPGGA = "$GPGGA";
	public static final String GPS_TAG_CAMERA_ABILITY = "$ABILITY";
	public static final String GPS_TAG_CAMERA_SENSOR = "$SENSOR";
	public static final String GPS_TAG_CAMERA_EVENT = "$GPSEVT";
	public static final String GPS_TAG_END = "$END";
	public static final String GPS_TAG_CAMERA_TIME = "$GPSCAMTIME";
	public static final String GPS_TAG_CAMERA_END = "$GPSENDTIME";

	/**
	 * The pattern yields 14 digits, from year down to second, with no separators.
	 */
	public static final String TIME_FORMAT_CAMERA = "yyyyMMddHHmmss";

	// 百度地图、谷歌地图的经纬度偏移
	public static final double BAIDU_LAT_OFFSET = 0.002967750585;
	public static final double BAIDU_LOT_OFFSET = 0.01169864727;

	// 默认地图当前位置
	public static final VLatLng VYOU_BD_LOCATION = new VLatLng(22.530178, 113.942534, 1);
	public static final VLatLng VYOU_GG_LOCATION = new VLatLng(22.5245037064, 113.9359748527, 2);

	/**
	 * Two-element ranges with the smaller value first; neither array is final, so any code can
	 * replace or edit them and every reader sees the change.
	 */
	public static float[] BAIDU_MAPZOOM = { 3, 18.6f };
	public static float[] GOOGLE_MAPZOOM = { 2, 17.1f };
	/**
	 * 3 * 60 * 1000 gives 180000, six times the 30000 of POINT_BASE_TIME_INTERVAL.
	 */
	public static final int TRACE_MIN_DURATION_TIME = 3 * 60 * 1000;

	// 行程点默认配置
	public static final int POINT_BASE_TIME_INTERVAL = 30 * 1000;
	public static final int POINT_BASE_SPACE_RANGE = 300;
	public static final int POINT_BASE_GSENSOR_VALUE = 30;

	public static final int POINT_BASE_DIREC_VALUE = 3;
	public static final int POINT_BASE_ELEVATION_VALUE = 1;
	public static final int POINT_BASE_RATE_VALUE = 1;

	public static final int ROUTE_FILE_TIME_SPAN_MAX = 180;

	public static enum VMapType {
		Baidu,
		Google,
		Gaode,
	}
	 /**
	  * AbsMapAdapter starts in NORMAL and passes each change to VlocationModeChangeLisenter.
	  */
	 public static enum VlocationMode {
	 //普通模式
	 NORMAL,
	 //跟随模式
	 FOLLOWING, 
	 //罗盘
	 COMPASS }
}
