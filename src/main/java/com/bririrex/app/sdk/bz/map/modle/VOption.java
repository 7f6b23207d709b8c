/*
 * Pairs the Google Maps and Baidu Maps forms of one option behind matching getters.
 */
package com.bririrex.app.sdk.bz.map.modle;

public interface VOption<Google, Baidu> {
    Google getGoogle();

    Baidu getBaidu();
}
