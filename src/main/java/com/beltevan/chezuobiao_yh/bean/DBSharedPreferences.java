/*
 * Wraps one private SharedPreferences file as a singleton with typed get and save methods. Every
 * call resolves the file through sp(). sp() uses the application context stored by init, or
 * NutApp.getDBcApplication when init never received a context.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息和设置（单例）
 */
public class DBSharedPreferences {

    private static final String FILE_NAME = "chezuobiao_user";
    private static final DBSharedPreferences instance = new DBSharedPreferences();
    private Context context;

    private DBSharedPreferences() {
    }

    public static DBSharedPreferences getPreferences() {
        return instance;
    }

    // The context is kept, so later calls without init still work.
    public DBSharedPreferences init(Context context) {
        if (context != null) {
            // Storing the application context rather than the caller's avoids holding on to an
            // Activity. A null argument keeps the earlier context.
            this.context = context.getApplicationContext();
        }
        return this;
    }

    private SharedPreferences sp() {
        Context c = context != null ? context : NutApp.getDBcApplication();
        return c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void SaveResultString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following Get call already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public String GetResultString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void SaveResultBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public boolean GetResultBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void SaveResultInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public int GetResultInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }
}
