// Stand-in for the Baidu map marker icon: the drawable resource it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }
}
