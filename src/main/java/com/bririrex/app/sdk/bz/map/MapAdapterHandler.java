/*
 * Runs the lifecycle calls of the one native map view given to the constructor through a small
 * state machine, forwarding each real transition to that view. Repeated or out-of-order calls are
 * dropped: the view is paused only after a resume and is never called again after destroy.
 */
package com.bririrex.app.sdk.bz.map;

import com.google.android.gms.maps.MapView;

public class MapAdapterHandler<Google extends MapView,Baidu extends com.baidu.mapapi.map.MapView> {
	private static final int STATUS_CREATE = 0;
	private static final int STATUS_RESUME = 1;
	private static final int STATUS_PAUSE = 2;
	private static final int STATUS_DESTROY = 3;

	private MapView google;
	private com.baidu.mapapi.map.MapView baidu;
	private int status = STATUS_CREATE;

	public MapAdapterHandler(MapView view) {
		this.google = view;
		init();
	}

	public MapAdapterHandler(com.baidu.mapapi.map.MapView view) {
		this.baidu = view;
		init();
	}

	private void init() {
		status = STATUS_CREATE;
	}

	public void onDestroy() {
		if (status == STATUS_DESTROY) {
			return;
		}
		// From RESUME this pauses the view before destroying it; from CREATE or PAUSE onPause
		// returns at once, so the view goes straight to onDestroy.
		onPause();
		status = STATUS_DESTROY;
		if (google != null) {
			google.onDestroy();
		} else if (baidu != null) {
			baidu.onDestroy();
		}
	}

	public void onPause() {
		if (status == STATUS_DESTROY || status == STATUS_PAUSE || status == STATUS_CREATE) {
			return;
		}
		onResume();
		status = STATUS_PAUSE;
		if (google != null) {
			google.onPause();
		} else if (baidu != null) {
			baidu.onPause();
		}
	}

	public void onResume() {
		if (status == STATUS_DESTROY || status == STATUS_RESUME) {
			return;
		}
		status = STATUS_RESUME;
		if (google != null) {
			google.onResume();
		} else if (baidu != null) {
			baidu.onResume();
		}
	}
}
