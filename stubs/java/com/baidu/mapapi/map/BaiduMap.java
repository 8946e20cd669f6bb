// Stand-in for the Baidu map controller: no map is drawn, so settings and status are dropped; addOverlay answers a
// Marker (the app adds only MarkerOptions).
package com.baidu.mapapi.map;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    BaiduMap() {
    }

    public void setMapType(int mapType) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        return new Marker();
    }
}
