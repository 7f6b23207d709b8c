// Stand-in for the Baidu Map SDK's MapPoi: a point of interest the user tapped (none are drawn).
package com.baidu.mapapi.map;

public final class MapPoi {
}
