/*
 * Caches review records locally in one SQLite table whose four text columns hold a title, speed,
 * service and content. Callers insert PinJa objects, then look them up by title, check whether a
 * title exists, delete by title, or read or clear the whole table. The table has no key or
 * uniqueness constraint, so the same title can be stored many times, and each title query handles
 * that in its own way.
 */
package com.beltevan.chezuobiao_yh.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.beltevan.chezuobiao_yh.entity.PinJa;

import java.util.ArrayList;
import java.util.List;

//本地缓存评价数据
public class Dbhelper_pj extends SQLiteOpenHelper {

	public static final int VERSION = 1;

	public static final String _ID = "id";
	// 评价表的名字
	public static final String TABLE_NAME = "pingjia";
	public static final String DB_NAME = "pingjia.db";


	public static final String TITLE = "title";
	public static final String SPEED = "speed";
	public static final String SERVICE = "service";
	public static final String CONTENT = "content";



	public Dbhelper_pj(Context context) {
		// The file name passed to SQLiteOpenHelper is TABLE_NAME, so the database file is called
		// pingjia; VERSION 1 makes onCreate run on first open.
		super(context, TABLE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is NOT NULL, so inserting a PinJa with any null field fails, and
		// SQLiteDatabase.insert then returns -1 instead of throwing.
		String sql = "CREATE TABLE " + TABLE_NAME + "(" +
				TITLE + " TEXT NOT NULL," +
				SPEED + " TEXT NOT NULL," +
				CONTENT + " TEXT NOT NULL," +
				SERVICE + " TEXT NOT NULL" + ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 添加评价
	public void insert(PinJa user) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(TITLE, user.getTitle());
		values.put(SERVICE, user.getService());
		values.put(SPEED, user.getSpeed());
		values.put(CONTENT, user.getContent());
		db.insert(TABLE_NAME, null, values);
		Log.e("999999", "插入成功");

	}

	// 拿到所有的数据
	public Cursor getCursor() {
		SQLiteDatabase db = getReadableDatabase();
		// All-null arguments select every row and column; the returned cursor stays open and the
		// caller must close it.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				null); // 查询并获得游标
		return cursor;
	}

    public boolean selectNoteById3(String user) {
        boolean note = false;
			SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + TITLE
				+ "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user) });

		// Any match counts, so two rows titled "A" still yield just true.
		if (cursor.getCount() != 0) {
			note = true;

		}
		cursor.close();
		return note;

    }


	public void deleteNoteById()

	{
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause removes every row but keeps the table.
		db.delete(TABLE_NAME,null,null);
	}
	public void deleteNoteById(String name) {
			SQLiteDatabase db= getWritableDatabase();
		String sql = "delete  from " + TABLE_NAME + " where " + TITLE
				+ "=?";
		// Deletes all rows sharing this title, not only the first.
		db.execSQL(sql, new Object[] { String.valueOf(name) });

	}



	public PinJa selectNoteById(String titles) {
		// With no matching row the caller gets this fresh PinJa with unset fields rather than
		// null; with duplicates only the first row read is used.
		PinJa note = new PinJa();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "select * from " + TABLE_NAME + " where " + TITLE
				+ "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(titles) });

		if (cursor.moveToFirst()) {
			String title = cursor.getString(cursor.getColumnIndex(TITLE));
			String service = cursor.getString(cursor
					.getColumnIndex(SERVICE));
			String speed = cursor.getString(cursor.getColumnIndex(SPEED));
			String content = cursor
					.getString(cursor.getColumnIndex(CONTENT));
			note.setContent(content);
			note.setService(service);
			note.setSpeed(speed);
			note.setTitle(title);
			Log.e("ssssss", title);

		}
		cursor.close();
		return note;
	}
	public List<PinJa> getNotes(String titles) {
		List<PinJa> notes = new ArrayList<PinJa>();
		PinJa note = null;
		SQLiteDatabase db = getWritableDatabase();

		String sql = "select * from " + TABLE_NAME + " where " + TITLE
				+ "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(titles) });
		// moveToNext starts before the first row and visits each match once; no match leaves the
		// list empty.
		while (cursor.moveToNext()) {

			String title = cursor.getString(cursor.getColumnIndex(TITLE));
			String service = cursor.getString(cursor
					.getColumnIndex(SERVICE));
			String speed = cursor.getString(cursor.getColumnIndex(SPEED));
			String content = cursor
					.getString(cursor.getColumnIndex(CONTENT));

			note = new PinJa();
			note.setContent(content);
			note.setService(service);
			note.setSpeed(speed);
			note.setTitle(title);
			notes.add(note);
		}
		cursor.close();
		return notes;
	}



}
