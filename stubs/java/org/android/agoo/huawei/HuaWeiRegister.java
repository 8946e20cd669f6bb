// Stand-in for the Umeng Huawei push channel: nothing is registered.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
