package com.beltevan.chezuobiao_yh.city;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 城市数据库
 */
public class DBManager {

    // city.db: table city(_id INTEGER PRIMARY KEY, province TEXT, name TEXT (no "市" suffix), pinyin TEXT (lowercase)), filled from assets/cities.txt (province,name,pinyin per line)
    public static final String DB_NAME = "city.db";
    private static SQLiteDatabase database;
    private final Context context;

    public DBManager(Context context) {
        this.context = context.getApplicationContext();
    }

    // Returns the one shared open database (callers must not close it); it is built on first use.
    public synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        if (database.getVersion() == 0) {
            load(database);
        }
        return database;
    }

    private void load(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS city(_id INTEGER PRIMARY KEY, province TEXT, name TEXT, pinyin TEXT)");
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("cities.txt"),
                    "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] row = line.trim().split(",");
                    if (row.length == 3) {
                        db.execSQL("INSERT INTO city(province, name, pinyin) VALUES(?, ?, ?)", row);
                    }
                }
            } finally {
                reader.close();
            }
            db.setVersion(1);
            db.setTransactionSuccessful();
        } catch (IOException e) {
            Log.e("DBManager", "cities.txt", e);
        } finally {
            db.endTransaction();
        }
    }
}
