/*
 * Wraps either a Google Maps marker or a Baidu marker behind one API so callers need not know
 * which map engine is active. Each instance method checks the wrapped object's runtime type and
 * forwards to the matching engine call. Extra key/value data is kept differently per engine:
 * Google markers pack pairs into the snippet text as key##value entries joined by "&&", while
 * Baidu markers use a Bundle. A null wrapped marker makes most calls do nothing or return null or
 * false.
 */
package com.bririrex.app.sdk.bz.map.modle;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.bririrex.app.sdk.bz.map.util.MapUtils;

/**
 * <p>Description: 定位图标</p>
 */
public class VMapMarker implements Cloneable {
    /**
     * Holds a Google Maps Marker, a Baidu Marker or null; values of any other type are accepted
     * but ignored by the engine-specific branches.
     */
    private Object marker;

    /**
     * Accepts any object, but only the two marker types are acted on by the methods below.
     */
    public VMapMarker(Object marker) {
        super();
        this.marker = marker;
    }

    public VMapMarker(Marker marker) {
        super();
        this.marker = marker;
    }
    public VMapMarker(com.google.android.gms.maps.model.Marker marker) {
        super();
        this.marker = marker;
    }

    public VLatLng getPosition() {
        if (marker == null) {
            return null;
        }
        // Stays null when the wrapped object is neither marker type; otherwise the engine LatLng
        // is wrapped in a VLatLng.
        VLatLng position = null;
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            position = new VLatLng(((com.google.android.gms.maps.model.Marker)marker).getPosition());
        } else if (marker instanceof Marker) {
            position = new VLatLng(((Marker)marker).getPosition());
        }
        return position;
    }

    public void remove() {
        if (marker == null) {
            return;
        }
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker)marker).remove();
        } else if (marker instanceof Marker) {
            ((Marker)marker).remove();
        }
    }

    public void setIcon(int markId) {
        if (marker == null) {
            return;
        }
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker)marker).setIcon(
                    BitmapDescriptorFactory.fromResource(markId));
        } else if (marker instanceof Marker) {
            ((Marker)marker).setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(markId));
        }
    }

    public void setIcon(View view) {
        if (marker == null) {
            return;
        }
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            // Google cannot take a View directly, so the view is first rendered to a bitmap; the
            // bitmap is recycled straight after the descriptor is built and must not be used
            // again. The Baidu branch passes the view itself.
            Bitmap bitmap = MapUtils.makeBitmapFromView(view);
            ((com.google.android.gms.maps.model.Marker)marker).setIcon(
                    BitmapDescriptorFactory.fromBitmap(bitmap));
            bitmap.recycle();
        } else if (marker instanceof Marker) {
            ((Marker)marker).setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromView(view));
        }
    }

    public void setVisible(boolean visible) {
        if (marker == null) {
            return;
        }
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker)marker).setVisible(visible);
        } else if (marker instanceof Marker) {
            ((Marker)marker).setVisible(visible);
        }
    }

    public boolean isVisible() {
        if (marker == null) {
            return false;
        }
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            return ((com.google.android.gms.maps.model.Marker)marker).isVisible();
        }
        if (marker instanceof Marker) {
            return ((Marker)marker).isVisible();
        }
        return false;
    }

    /**
     * Builds one snippet entry in the Google format used below, e.g. ("id", "7") gives "id##7"; a
     * null or empty key gives "", and a null value becomes the text "null".
     */
    public static String extraInfoGoogle(String key, String value) {
        if (key == null || key.equals("")) {
            return "";
        }
        return key + "##" + value;
    }

    public void setMarkerExtraInfo(String key, String value) {
        if (marker == null || key == null || key.equals("")) {
            return;
        }
        // Appends to the existing snippet rather than replacing it: snippet "id##7" plus ("type",
        // "2") becomes "id##7&&type##2". Setting the same key again adds a second entry for it.
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            String snippet = ((com.google.android.gms.maps.model.Marker)marker).getSnippet();
            if (snippet != null && !snippet.equals("")) {
                ((com.google.android.gms.maps.model.Marker)marker).setSnippet(snippet+"&&"+key + "##" + value);
            } else {
                ((com.google.android.gms.maps.model.Marker)marker).setSnippet(key + "##" + value);
            }
        } else if (marker instanceof Marker) {
            // On Baidu the whole extra-info Bundle is replaced by a new one holding only this
            // pair, so any keys set earlier are dropped.
            Bundle dest = new Bundle();
            dest.putString(key, value);
            ((Marker)marker).setExtraInfo(dest);
        }
    }

    public void putExtraInfoString(String key, String value) {
        if (marker == null || key == null || key.equals("")) {
            return;
        }
        // The Google branch matches setMarkerExtraInfo; the Baidu branch adds the pair into the
        // Bundle already on the marker, keeping its other keys.
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            String snippet = ((com.google.android.gms.maps.model.Marker)marker).getSnippet();
            if (snippet != null && !snippet.equals("")) {
                ((com.google.android.gms.maps.model.Marker)marker).setSnippet(snippet + "&&" + key + "##" + value);
            } else {
                ((com.google.android.gms.maps.model.Marker)marker).setSnippet(key + "##" + value);
            }
        } else if (marker instanceof Marker) {
            ((Marker)marker).getExtraInfo().putString(key, value);
        }
    }

    public String getExtraInfoString(String key) {
        if (marker == null) {
            return null;
        }
        String extralInfo = null;
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            String snippet = ((com.google.android.gms.maps.model.Marker)marker).getSnippet();
            if (snippet == null || snippet.equals("")) {
                return null;
            }
            // Every entry is scanned with no early exit, so for a repeated key the last one wins:
            // "id##7&&id##9" gives "9" for "id". Because entries are split on "&&" and pairs on
            // "##", keys or values containing those sequences do not read back as written.
            String[] infos = ((com.google.android.gms.maps.model.Marker)marker).getSnippet().split("&&");
            for (String str:infos) {
                String[] keyValue = str.split("##", -1);
                if (keyValue[0] != null && keyValue[0].equals(key)) {
                    // An entry written with a null value holds the text "null"; an entry with
                    // nothing after "##" gives an empty string.
                    extralInfo = keyValue[1];
                }
            }
        } else if (marker instanceof Marker) {
            // Returns null when no Bundle has been set on the Baidu marker.
            Bundle extraInfo = ((Marker)marker).getExtraInfo();
            if (extraInfo != null) {
                extralInfo = extraInfo.getString(key);
            }
        }
        return extralInfo;
    }

    /**
     * Reports whether any extra data exists, not a particular key: for Google, a non-empty
     * snippet; for Baidu, any Bundle set on the marker, even an empty one.
     */
    public boolean isHaveExtraInfoString() {
        if (marker == null) {
            return  false;
        }
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            String snippet = ((com.google.android.gms.maps.model.Marker)marker).getSnippet();
            if (snippet == null || snippet.equals("")) {
                return false;
            }
        } else if (marker instanceof Marker) {
            if (((Marker)marker).getExtraInfo() == null)
            return false;
        }
        return true;
    }

    public void setPosition(VLatLng vLatLng) {
        if (marker == null || vLatLng == null) {
            return;
        }
        // The VLatLng is converted into the wrapped engine's own LatLng type before being applied.
        if (marker instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker)marker).setPosition(vLatLng.getGoogle());
        } else if (marker instanceof Marker) {
            ((Marker)marker).setPosition(vLatLng.getBaidu());
        }
    }
}
