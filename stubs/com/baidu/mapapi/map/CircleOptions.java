// Stand-in for the Baidu Map SDK's CircleOptions (plain).
package com.baidu.mapapi.map;

public final class CircleOptions extends OverlayOptions {

    @Override
    Overlay getOverlay() {
        return new Circle();
    }
}
