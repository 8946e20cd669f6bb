// Stand-in for an overlay placed on the Baidu map; remove() takes it off again.
package com.baidu.mapapi.map;

public class Overlay {

    private final BaiduMap mMap;

    Overlay(BaiduMap map) {
        mMap = map;
    }

    public void remove() {
        mMap.removeOverlay(this);
    }
}
