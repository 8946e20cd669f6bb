/*
 * On each broadcast it receives, creates a WeChat SDK API handle for the given context and
 * registers the app's WeChat ID with it. The handle is not kept after registration.
 */
package com.beltevan.chezuobiao_yh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        // 将应用的appId注册到微信开放平台生成的Appid
        api.registerApp("YOUR_WECHAT_APP_ID");
    }
}
