/*
 * Wraps a polyline from either engine together with the VLatLng list it was built from, keeping
 * both in step when points are added or replaced. Each method acts on the Google line if set, else
 * on the Baidu one; width, z-index and geodesic reads fall back to 0 or false when neither exists.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.Polyline;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

import java.util.List;

public class OverlayLine<Google extends Polyline, Baidu extends com.baidu.mapapi.map.Polyline>
		implements VOverlay<Google, Baidu> {

	private Google google;
	private Baidu baidu;
	/**
	 * Held by reference, so the caller's list changes with addPoint and addPoints; it must be
	 * non-null and modifiable before those are called.
	 */
	private List<VLatLng> points;

	public OverlayLine(Google mOverlay, List<VLatLng> mPoints) {
		google = mOverlay;
		points = mPoints;
	}

	public OverlayLine(Baidu mOverlay, List<VLatLng> mPoints) {
		baidu = mOverlay;
		points = mPoints;
	}

	@Override
	public Google getGoogle() {
		return google;
	}

	/**
	 * Appends to the stored list first, then adds the converted point to the engine line's list
	 * and passes that list back through setPoints.
	 */
	public OverlayLine<Google, Baidu> addPoint(VLatLng point) {
		points.add(point);
		if (google != null) {
			google.getPoints().add(point.getGoogle());
			google.setPoints(google.getPoints());
		} else if (baidu != null) {
			baidu.getPoints().add(point.getBaidu());
			baidu.setPoints(baidu.getPoints());
		}
		return this;
	}

	/**
	 * Same as addPoint for a batch, converting the list through MapUtils for the engine in use.
	 */
	public OverlayLine<Google, Baidu> addPoints(List<VLatLng> point) {
		points.addAll(point);
		if (google != null) {
			google.getPoints().addAll(MapUtils.getGGLatlng(point));
			google.setPoints(google.getPoints());
		} else if (baidu != null) {
			baidu.getPoints().addAll(MapUtils.getBDLatlng(point));
			baidu.setPoints(baidu.getPoints());
		}
		return this;
	}

	@Override
	public int getIndex() {
		if (google != null) {
			return (int) google.getZIndex();
		} else if (baidu != null) {
			return baidu.getZIndex();
		}
		return 0;
	}

	public List<VLatLng> getPoints() {
		return points;
	}

	public int getWidth() {
		if (google != null) {
			// The Google width is a float and is truncated to an int.
			return (int) google.getWidth();
		} else if (baidu != null) {
			return baidu.getWidth();
		}
		return 0;
	}

	public boolean isGeodesic() {
		if (google != null) {
			return google.isGeodesic();
		} else if (baidu != null) {
			// On Baidu the geodesic flag maps to the dotted-line setting, so its meaning depends
			// on the engine.
			return baidu.isDottedLine();
		}
		return false;
	}

	@Override
	public boolean isVisible() {
		if (google != null) {
			return google.isVisible();
		} else if (baidu != null) {
			return baidu.isVisible();
		}
		return false;
	}

	@Override
	public void remove() {
		if (google != null) {
			google.remove();
		} else if (baidu != null) {
			baidu.remove();
		}
	}

	public void setGeodesic(boolean drawDottedLine) {
		if (google != null) {
			google.setGeodesic(drawDottedLine);
		} else if (baidu != null) {
			baidu.setDottedLine(drawDottedLine);
		}
	}

	@Override
	public void setIndex(int index) {
		if (google != null) {
			google.setZIndex(index);
		} else if (baidu != null) {
			baidu.setZIndex(index);
		}
	}

	/**
	 * Replaces the stored list with the given one and converts all of it for the engine line,
	 * discarding the earlier points.
	 */
	public OverlayLine<Google, Baidu> setPoints(List<VLatLng> points) {
		this.points = points;
		if (google != null) {
			google.setPoints(MapUtils.getGGLatlng(points));
		} else if (baidu != null) {
			baidu.setPoints(MapUtils.getBDLatlng(points));
		}
		return this;
	}

	@Override
	public void setVisible(boolean visible) {
		if (google != null) {
			google.setVisible(visible);
		} else if (baidu != null) {
			baidu.setVisible(visible);
		}
	}

	public void setWidth(int width) {
		if (google != null) {
			google.setWidth(width);
		} else if (baidu != null) {
			baidu.setWidth(width);
		}
	}

	@Override
	public Baidu getBaidu() {
		return baidu;
	}

}
