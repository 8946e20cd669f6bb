/*
 * Keeps a search history as names in a single SQLite table, newest first. insert removes any row
 * with the same name before adding it again, so the new AUTOINCREMENT id is the largest. getNotes
 * orders by id descending, so it returns that name first.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltevan.chezuobiao_yh.entity.Cold;

import java.util.ArrayList;
import java.util.List;

//车币商城搜索记录
public class Dbhelper extends SQLiteOpenHelper {

    public static final int VERSION = 1;
    public static final String _ID = "id";
    public static final String NAME = "name";

    private final String tableName;

    public Dbhelper(Context context) {
        this(context, "chebi_seach");
    }

    // 每个搜索页使用自己的数据库文件和表
    protected Dbhelper(Context context, String tableName) {
        // The table name also names the file: "chebi_seach" opens chebi_seach.db holding table
        // chebi_seach. This way each subclass keeps a separate history.
        super(context, tableName + ".db", null, VERSION);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + tableName + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 添加搜索记录，已有的同名记录移到最前
    public void insert(Cold cold) {
        // A null name is stored as "" because the column is NOT NULL.
        String name = cold.getName() == null ? "" : cold.getName();
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, NAME + "=?", new String[] { name });
        ContentValues values = new ContentValues();
        values.put(NAME, name);
        db.insert(tableName, null, values);
    }

    // 所有搜索记录，最新的在前
    public List<Cold> getNotes() {
        List<Cold> notes = new ArrayList<Cold>();
        // Only the name column is read, so each returned Cold carries just its name.
        Cursor cursor = getReadableDatabase().query(tableName, new String[] { NAME }, null, null, null, null,
                _ID + " DESC");
        while (cursor.moveToNext()) {
            Cold note = new Cold();
            note.setName(cursor.getString(0));
            notes.add(note);
        }
        cursor.close();
        return notes;
    }

    // 清空搜索记录
    public void deleteNoteById() {
        getWritableDatabase().delete(tableName, null, null);
    }
}
