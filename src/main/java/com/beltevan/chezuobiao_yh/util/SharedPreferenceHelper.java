/*
 * Wraps one private SharedPreferences file, chosen by name, with a string getter and setter; each
 * name gives a separate store.
 */
package com.beltevan.chezuobiao_yh.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 按名称分开保存的小设置（定位城市、上次违章查询、抽奖奖项） */
public class SharedPreferenceHelper {

    private final SharedPreferences sp;

    public SharedPreferenceHelper(Context context, String name) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // 未保存时为""
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void saveFlag(String key, String value) {
        // apply() writes to disk in the background, but it updates the in-memory copy at once, so
        // a following getString already sees the value.
        sp.edit().putString(key, value).apply();
    }
}
