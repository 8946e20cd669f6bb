// Stand-in for an overlay placed on the Baidu map; remove() has nothing to take off.
package com.baidu.mapapi.map;

public class Overlay {

    public void remove() {
    }
}
