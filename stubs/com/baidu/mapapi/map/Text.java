// Stand-in for the Baidu Map SDK's Text overlay (plain).
package com.baidu.mapapi.map;

public final class Text extends Overlay {
}
