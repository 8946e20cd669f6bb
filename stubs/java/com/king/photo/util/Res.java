// Stand-in for the bundled photo helpers' resource lookup: keeps the application context for lookups by name.
package com.king.photo.util;

import android.content.Context;

public class Res {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
