/*
 * Common handle for a map overlay backed by a Google or a Baidu object, with remove, index and
 * visibility calls and access to either underlying object.
 */
package com.bririrex.app.sdk.bz.map.modle;

public interface VOverlay<Google, Baidu> {

    void remove();

    void setIndex(int i);

    int getIndex();

    void setVisible(boolean b);

    boolean isVisible();

    Google getGoogle();

    Baidu getBaidu();
}
