package com.bririrex.app.sdk.bz.ddsport.model;

import java.io.Serializable;

/**
 * Describes a watermark resource by id, status, weight, name and path, and orders resources by
 * weight.
 */
public class WatermarkRes implements Serializable, Comparable<WatermarkRes> {
    private static final long serialVersionUID = 5387295399895262902L;
    public long        id;
    public int         status;
    public int         weight;
    public String      name;
    public String      path;

    @Override
    public String toString() {
        return "WatermarkRes{" + "id=" + id + ", status=" + status + ", weight=" + weight + ", name='" + name + '\'' + ", path='" + path + '\'' + '}';
    }

    @Override
    public int compareTo(WatermarkRes another) {
        if (another.weight > this.weight) {
            return 1;
        } else if (another.weight < this.weight) {
            return -1;
        }
        return 0;
    }

}
