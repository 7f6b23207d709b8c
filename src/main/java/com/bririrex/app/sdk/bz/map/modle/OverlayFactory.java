/*
 * Builds engine-specific overlay options for track display, choosing Google or Baidu types by
 * GlobalConfig.IS_GOOGLE_MAP: a ground image and a background rectangle spanning fixed corner
 * coordinates, plus track polylines from a track file or an RMC list. The fuzzy-bounds results are
 * returned as Object, so callers cast them for the active engine, while track lines come back as
 * OptionLine. The polygon method also rewrites the shared static TRACK_BG_COLOR, whose value then
 * follows the most recent call.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OverlayFactory {
	/**
	 * Values for the type argument of getFuzzyBoundsPolygonOverlay; any value other than
	 * TYPE_FOR_TRACK_DETAIL picks the other colour.
	 */
	public final static int TYPE_FOR_TRACK_DETAIL = 0;
	public final static int TYPE_FOR_OTHER = 1;
	public final static int TRACK_WIDTH = 6;
	private final static int TRACK_COLOR_DFT = 0xfff36858;
	private final static int TRACK_COLOR_SILENT_WITNESS = 0xFF007BCD;
	
	private final static int TRACK_COLOR_ROADEYES = 0xFF2DA7E0;
  
	/**
	 * Public and mutable; getFuzzyBoundsPolygonOverlay overwrites it on every Baidu call, so
	 * readers see the colour chosen last.
	 */
	public static int TRACK_BG_COLOR = 0xAAF9FEF8;

	/**
	 * Corners of the rectangle used by both fuzzy-bounds methods.
	 */
	public static final VLatLng northeast = new VLatLng(90.0, 190.0, 0);
	public static final VLatLng southwest = new VLatLng(-90.0, -180.0, 0);

	/** 获取地面叠加层 */
	public static Object getFuzzyBoundsGroundOverlay(float transparency, int resId) {
		// Returns Google or Baidu GroundOverlayOptions, stretching the resource image across the
		// northeast to southwest bounds with the given transparency.
		if (GlobalConfig.IS_GOOGLE_MAP) {
			BitmapDescriptor image = BitmapDescriptorFactory.fromResource(resId);
			LatLngBounds bounds = new LatLngBounds.Builder().include(northeast.getGoogle())
					.include(southwest.getGoogle()).build();
			return new GroundOverlayOptions().positionFromBounds(bounds).image(image).transparency(transparency);
		} else {
			com.baidu.mapapi.map.BitmapDescriptor image = com.baidu.mapapi.map.BitmapDescriptorFactory
					.fromResource(resId);
			com.baidu.mapapi.model.LatLngBounds bounds = new com.baidu.mapapi.model.LatLngBounds.Builder()
					.include(northeast.getBaidu()).include(southwest.getBaidu()).build();
			return new com.baidu.mapapi.map.GroundOverlayOptions().positionFromBounds(bounds).image(image)
					.transparency(transparency);
		}
	}

	/** 获取多边形叠加层 */
	public static Object getFuzzyBoundsPolygonOverlay(int type) {
		if (GlobalConfig.IS_GOOGLE_MAP) {
			// Google mode returns null, so callers must check before adding the result.
			return null;
		} else {// 适应百度地图
      if (type == TYPE_FOR_TRACK_DETAIL) {
        TRACK_BG_COLOR = 0x4428292E;
      } else {
        TRACK_BG_COLOR = 0xAAF9FEF8;
      }
			if (GlobalConfig.IS_GOOGLE_MAP) {
				ArrayList<LatLng> points = new ArrayList<LatLng>(4);
				points.add(new LatLng(northeast.latitude, southwest.longitude));
				points.add(new LatLng(northeast.latitude, northeast.longitude));
				points.add(new LatLng(southwest.latitude, northeast.longitude));
				points.add(new LatLng(southwest.latitude, southwest.longitude));
				return new PolygonOptions().addAll(points).fillColor(TRACK_BG_COLOR).visible(true).zIndex(-1);
			} else {
				// Corners run northwest, northeast, southeast, southwest; zIndex -1 keeps the fill
				// below overlays with a higher z-index.
				ArrayList<com.baidu.mapapi.model.LatLng> points = new ArrayList<com.baidu.mapapi.model.LatLng>(4);
				points.add(new com.baidu.mapapi.model.LatLng(northeast.latitude, southwest.longitude));
				points.add(new com.baidu.mapapi.model.LatLng(northeast.latitude, northeast.longitude));
				points.add(new com.baidu.mapapi.model.LatLng(southwest.latitude, northeast.longitude));
				points.add(new com.baidu.mapapi.model.LatLng(southwest.latitude, southwest.longitude));
				return new com.baidu.mapapi.map.PolygonOptions().points(points).fillColor(TRACK_BG_COLOR).visible(true)
						.zIndex(-1);
			}
		}
	}

	public static OptionLine getOptionLine(GpsTrack mGpsTrack) {
		// Only tracks with alreadyTime above 0 are read, and the points come from the file at the
		// track's path.
		if (mGpsTrack != null && mGpsTrack.alreadyTime > 0) {
	    File trackFile = new File(mGpsTrack.getTrackFilePath());
			List<VLatLng> latlngs = MapUtils.getLatlngs(trackFile);
			if (latlngs.isEmpty())
				return null;
			// A single point is doubled so the line has two vertices, e.g. [A] becomes [A, A].
			if (latlngs.size() == 1) {
				latlngs.add(0, latlngs.get(0));
			}
			// Caps the line at 9999 points, e.g. 12000 read points keep the first 9999; subList is
			// a view of the read list.
			if (latlngs.size() > 9999) {
				latlngs = latlngs.subList(0, 9999);
			}
			return new OptionLine().points(latlngs).color(getTrackColor()).width(TRACK_WIDTH);
		}
		return null;
	}

	/**
	 * 跟当前产品有关的颜色
	 */
	public static int getTrackColor(){
	  // The colour depends on GlobalConfig.appMode, and unlisted modes get the default.
	  switch (GlobalConfig.appMode) {
    case Custom_roadeyes:
      return TRACK_COLOR_ROADEYES;
    case Custom_silent_witness:
    case Custom_kpt_860:
      return TRACK_COLOR_SILENT_WITNESS;
    default:
      return TRACK_COLOR_DFT;
    }
	}

	public static OptionLine getOptionLine(List<GpsRmcInfo> rmcLst) {
		if (rmcLst != null && !rmcLst.isEmpty()) {
			// Doubling inserts into the caller's list, so a one-item list grows to two.
			if (rmcLst.size() == 1) {
				rmcLst.add(0, rmcLst.get(0));
			}
			List<GpsRmcInfo> show_rmcLst = rmcLst;
			if (rmcLst.size() > 9999) {
				show_rmcLst = rmcLst.subList(0, 9999);
			}
			return new OptionLine().points(MapUtils.getLatlngs(show_rmcLst)).color(getTrackColor()).width(TRACK_WIDTH);
		}
		return null;
	}
}
