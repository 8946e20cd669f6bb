// Stand-in for the xUtils 2 bitmap loader: the app only constructs it and never calls a method on it.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }
}
