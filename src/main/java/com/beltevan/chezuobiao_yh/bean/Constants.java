/*
 * Holds app-wide constants and the shared WeChat and QQ API handles. It also reads the logged-in
 * user's token and uid from DBSharedPreferences.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.File;

/**
 * 公共常量
 */
public class Constants {

    // 拍照图片保存目录
    public static final String PHOTO_PATH = NutApp.CACHES_PATH + File.separator + "photo" + File.separator;

    /**
     * These static fields are null until some code assigns them, and every screen that uses the
     * SDKs shares them.
     */
    public static IWXAPI mWxApi;
    public static Tencent mQqApi;

    // 登录用户的token，未登录时为""
    public static String gettoken(Context context) {
        return DBSharedPreferences.getPreferences().init(context).GetResultString("token", "");
    }

    // 登录用户的uid，未登录时为""
    public static String getuid(Context context) {
        return DBSharedPreferences.getPreferences().init(context).GetResultString("uid", "");
    }
}
