// Stand-in for the ShareSDK set-up: nothing to set up, sharing goes through Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
