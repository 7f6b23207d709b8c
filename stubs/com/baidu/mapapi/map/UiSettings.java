// Stand-in for the Baidu Map SDK's UiSettings (plain: keeps the gesture switches).
package com.baidu.mapapi.map;

public final class UiSettings {

    boolean compass = true, rotate = true, scroll = true, zoom = true, overlooking = true;

    public void setAllGesturesEnabled(boolean enabled) {
        rotate = scroll = zoom = overlooking = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }
}
