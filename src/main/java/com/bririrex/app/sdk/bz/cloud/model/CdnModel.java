/*
 * Plain data holder for four CDN address strings and a list of older hosts, with a toString that
 * prints every field, including the host list.
 */
package com.bririrex.app.sdk.bz.cloud.model;

import java.util.List;

public class CdnModel {
    public String imgClip;
    public String imgCdn;
    public String videoCdn;
    public String dataCdn;

    public List<String> oldHost;

    @Override
    public String toString() {
        return "CdnModel{" +
                "imgClip='" + imgClip + '\'' +
                ", imgCdn='" + imgCdn + '\'' +
                ", videoCdn='" + videoCdn + '\'' +
                ", dataCdn='" + dataCdn + '\'' +
                ", oldHost=" + oldHost +
                '}';
    }
}
