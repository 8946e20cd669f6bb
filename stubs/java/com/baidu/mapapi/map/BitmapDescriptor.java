// Stand-in for the Baidu map marker icon (nothing is drawn).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
