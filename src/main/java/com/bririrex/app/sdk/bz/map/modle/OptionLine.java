/*
 * Engine-neutral polyline description: fluent setters record VLatLng points and style values, and
 * getGoogle or getBaidu converts the points through MapUtils and builds a fresh options object for
 * that engine on each call.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.PolylineOptions;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.util.List;

public class OptionLine implements VOption<PolylineOptions, com.baidu.mapapi.map.PolylineOptions> {

	/**
	 * Stored by reference, and null until points() is called.
	 */
	private List<VLatLng> points;
	private int color = 0xfff36858;
	private int width = 6;
	private boolean visible = true;
	/**
	 * Passed as the z-index to both engines.
	 */
	private int index = 0;

	public OptionLine() {

	}

	public OptionLine color(final int color) {
		this.color = color;
		return this;
	}
	
	public List<VLatLng> getPoints() {
		return points;
	}

	public OptionLine index(final int index) {
		this.index = index;
		return this;
	}

	public OptionLine points(final List<VLatLng> points) {
		this.points = points;
		return this;
	}

	public OptionLine visible(final boolean visible) {
		this.visible = visible;
		return this;
	}

	public OptionLine width(final int width) {
		this.width = width;
		return this;
	}

	/**
	 * Each call converts the current points list afresh, so a later points() call affects only
	 * later results.
	 */
	@Override
	public PolylineOptions getGoogle() {
		return new PolylineOptions().addAll(MapUtils.getGGLatlng(points)).color(color).visible(visible)
				.zIndex(index);
	}

	@Override
	public com.baidu.mapapi.map.PolylineOptions getBaidu() {
		return new com.baidu.mapapi.map.PolylineOptions().points(MapUtils.getBDLatlng(points)).color(color)
				.visible(visible).zIndex(index);
	}

}
