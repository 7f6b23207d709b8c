// Stand-in for the Baidu Map SDK's TextOptions (plain).
package com.baidu.mapapi.map;

public final class TextOptions extends OverlayOptions {

    @Override
    Overlay getOverlay() {
        return new Text();
    }
}
