// Stand-in for the bundled photo helpers' resource lookup: the app only initialises it, so there is nothing to keep.
package com.king.photo.util;

import android.content.Context;

public class Res {

    public static void init(Context context) {
    }
}
