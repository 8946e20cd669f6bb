/*
 * Lets the user pick a city. The list starts with every city from the shared city database, and
 * each text change queries it again. A tap returns the chosen name to the caller and closes the
 * screen. The database comes from DBManager, which builds it on first use. cities is the adapter's
 * backing list, so query refills it in place.
 */
package com.beltevan.chezuobiao_yh.city;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.beltevan.chezuobiao_yh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：城市库里按名称或拼音查找，选中后以结果码 1 返回 "weizhi"
 */
public class Activity01 extends Activity {

	private SQLiteDatabase database;
	private final List<String> cities = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		database = new DBManager(this).openDatabase();
		findViewById(R.id.city_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.city_lv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("weizhi", cities.get(position));
				setResult(1, data);
				finish();
			}
		});
		((EditText) findViewById(R.id.city_et)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				query(s.toString().trim());
			}
		});
		// With an empty key, LIKE '%%' matches every non-null name, so the full list shows before
		// any typing.
		query("");
	}

	private void query(String key) {
		cities.clear();
		// A name matches anywhere in the text, but pinyin only as a lowercased prefix: key "Bei"
		// gives name LIKE '%Bei%' or pinyin LIKE 'bei%'. Results keep table order by _id.
		Cursor cursor = database.rawQuery("SELECT name FROM city WHERE name LIKE ? OR pinyin LIKE ? ORDER BY _id",
				new String[] { "%" + key + "%", key.toLowerCase() + "%" });
		while (cursor.moveToNext()) {
			cities.add(cursor.getString(0));
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}
}
