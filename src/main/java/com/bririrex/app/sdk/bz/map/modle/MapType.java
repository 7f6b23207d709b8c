/*
 * Integer codes choosing the map engine, Baidu or Google.
 */
package com.bririrex.app.sdk.bz.map.modle;

public class MapType {
	public final static int BAIDU = 0;
	public final static int GOOGLE = 1;
}
