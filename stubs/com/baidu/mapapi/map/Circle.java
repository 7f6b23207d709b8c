// Stand-in for the Baidu Map SDK's Circle (plain).
package com.baidu.mapapi.map;

public final class Circle extends Overlay {
}
