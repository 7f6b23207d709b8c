/*
 * Empty marker interface; none of the rank classes shown here implement it.
 */
package com.bririrex.app.sdk.bz.trackRank.model;

public interface CommonData {
}
