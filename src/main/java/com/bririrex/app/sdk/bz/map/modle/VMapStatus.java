/*
 * Wraps a camera state from either map engine, a Baidu MapStatus or a Google CameraPosition, and
 * reads target, zoom, tilt and rotation from it in one engine-neutral form. Google tilt and
 * bearing correspond to Baidu overlook and rotate. Copies and retargeted copies are made through
 * each engine's builder, and the static factories pick the engine from GlobalConfig.IS_GOOGLE_MAP
 * rather than from an existing status.
 */
package com.bririrex.app.sdk.bz.map.modle;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.google.android.gms.maps.model.CameraPosition;
import com.bririrex.app.sdk.GlobalConfig;

/**
 * <p>Title: VMapStatus</p>
 * <p>Description： 地图比例尺，中心坐标，偏移及缩放信息类
 */
public class VMapStatus implements Cloneable {
    /**
     * A null status means no camera state yet; getters then answer with latitude 0, longitude 0
     * and zoom 0.
     */
    private Object status;

    public VMapStatus(MapStatus mapStatus) {
        super();
        this.status = mapStatus;
    }

    public VMapStatus(CameraPosition cameraPosition) {
        super();
        this.status = cameraPosition;
    }

    public VMapStatus(Object status) {
        super();
        this.status = status;
    }

    /**
     * Returns a status rebuilt from the wrapped Baidu status; returns null when the wrapper holds
     * a Google camera position, so callers must use the getter matching the active engine.
     */
    public MapStatus getBDStatus() {
        if (status == null) {
            return new MapStatus.Builder().target(new LatLng(0,0)).build();
        }
        if (status instanceof MapStatus) {
            return new MapStatus.Builder((MapStatus)status).build();
        }
        return null;
    }

    /**
     * Google counterpart of getBDStatus: null when the wrapper holds a Baidu status.
     */
    public CameraPosition getGGStatus() {
        if (status == null) {
            return CameraPosition.fromLatLngZoom(new com.google.android.gms.maps.model.LatLng(0,0), 0);
        }
        if (status instanceof CameraPosition) {
            return new CameraPosition.Builder((CameraPosition)status).build();
        }
        return null;
    }

    public VLatLng getLatlng() {
        if (status == null) {
            return new VLatLng(0,0,0);
        }
        if (status instanceof CameraPosition) {
            return new VLatLng(((CameraPosition)status).target);
        }
        if (status instanceof MapStatus) {
            return new VLatLng(((MapStatus)status).target);
        }
        return null;
    }

    /**
     * Reads Google tilt or Baidu overlook, so the value has the same meaning whichever engine is
     * wrapped.
     */
    public float getOverlook() {
        if (status == null) {
            return 0;
        }
        if (status instanceof CameraPosition) {
            return ((CameraPosition)status).tilt;
        }
        if (status instanceof MapStatus) {
            return ((MapStatus)status).overlook;
        }
        return 0;
    }

    public float getZoom() {
        if (status == null) {
            return 0;
        }
        if (status instanceof CameraPosition) {
            return ((CameraPosition)status).zoom;
        }
        if (status instanceof MapStatus) {
            return ((MapStatus)status).zoom;
        }
        return 0;
    }

    /**
     * Reads Google bearing or Baidu rotate.
     */
    public float getRotate() {
        if (status == null) {
            return 0;
        }
        if (status instanceof CameraPosition) {
            return ((CameraPosition)status).bearing;
        }
        if (status instanceof MapStatus) {
            return ((MapStatus)status).rotate;
        }
        return 0;
    }

    /**
     * Rebuilds the status through its engine's builder; a null status gives another null-status
     * wrapper, and an unrecognised type gives null.
     */
    public VMapStatus build() {
        if (status == null) {
            return new VMapStatus((Object)null);
        }

        if (status instanceof CameraPosition) {
            return new VMapStatus(new CameraPosition.Builder((CameraPosition)status).build());
        }
        if (status instanceof MapStatus) {
            return new VMapStatus(new MapStatus.Builder((MapStatus)status).build());
        }
        return null;
    }

    /**
     * Keeps zoom, tilt and rotation and replaces only the target; a null latLng is replaced by a
     * default-constructed VLatLng.
     */
    public VMapStatus build(VLatLng latLng) {
        if (status == null) {
            return new VMapStatus((Object)null);
        }
        if (latLng == null) {
            latLng = new VLatLng();
        }
        if (status instanceof CameraPosition) {
            return new VMapStatus(new CameraPosition.Builder((CameraPosition)status)
                .target(latLng.getGoogle()).build());
        }
        if (status instanceof MapStatus) {
            return new VMapStatus(new MapStatus.Builder((MapStatus)status)
                    .target(latLng.getBaidu()).build());
        }
        return null;
    }

    /**
     * The engine comes from the global flag, with overlook mapped to tilt and rotate to bearing on
     * Google.
     */
    public static VMapStatus build(float zoom, float overlook, float rotate, VLatLng tagLatlng) {
        if (tagLatlng == null) {
            tagLatlng = new VLatLng();
        }
        if (GlobalConfig.IS_GOOGLE_MAP) {
            return new VMapStatus(new CameraPosition.Builder().
                tilt(overlook).bearing(rotate).zoom(zoom).target(tagLatlng.getGoogle()).build());
        } else {
            return new VMapStatus(new MapStatus.Builder().overlook(overlook).rotate(rotate).
                    zoom(zoom).target(tagLatlng.getBaidu()).build());
        }
    }

    /**
     * Same engine choice, but no target or zoom is set, so those come from each builder's
     * defaults.
     */
    public static VMapStatus build(float overlook, float rotate) {
        if (GlobalConfig.IS_GOOGLE_MAP) {
            return new VMapStatus(new CameraPosition.Builder().tilt(overlook).bearing(rotate).build());
        } else {
            return new VMapStatus(new MapStatus.Builder().overlook(overlook).rotate(rotate).build());
        }
    }
}
