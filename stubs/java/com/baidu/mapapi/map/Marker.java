// Stand-in for a marker on the Baidu map.
package com.baidu.mapapi.map;

public class Marker extends Overlay {
}
