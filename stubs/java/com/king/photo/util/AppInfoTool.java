// Stand-in for the bundled photo helpers' device check: whether external storage is mounted.
package com.king.photo.util;

import android.os.Environment;

public class AppInfoTool {

    public static boolean isVaiSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
