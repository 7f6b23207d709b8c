/*
 * Wraps a circle drawn on either Google or Baidu maps so callers can read and change its z-index
 * and visibility, or remove it, without knowing which engine drew it. Each constructor fills one
 * field; every method acts on the Google circle if present, else on the Baidu one, and does
 * nothing or returns a default when neither is set.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.google.android.gms.maps.model.Circle;

public class OverlayCircle<Google extends Circle, Baidu extends com.baidu.mapapi.map.Circle>
		implements VOverlay<Google, Baidu> {

	Google google;
	Baidu baidu;

	public OverlayCircle(Google mOverlay) {
		google = mOverlay;
	}

	public OverlayCircle(Baidu mOverlay) {
		baidu = mOverlay;
	}

	@Override
	public Google getGoogle() {
		return google;
	}

	@Override
	public Baidu getBaidu() {
		return baidu;
	}

	@Override
	public int getIndex() {
		if (google != null) {
			// The Google z-index is a float and is truncated, e.g. 2.7 becomes 2.
			return (int) google.getZIndex();
		} else if (baidu != null) {
			return baidu.getZIndex();
		}
		return 0;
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

	@Override
	public void setIndex(int index) {
		if (google != null) {
			google.setZIndex(index);
		} else if (baidu != null) {
			baidu.setZIndex(index);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		if (google != null) {
			google.setVisible(visible);
		} else if (baidu != null) {
			baidu.setVisible(visible);
		}
	}

}
