/*
 * Hosts a single Three_fragment in the fragment_conainers container of the activity_qiandao
 * layout, set up from onCreate through initViewAndData.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.main.fragment.Three_fragment;

public class CarDuihuaning extends FragmentActivity {

	private FragmentManager fragmentManager;
	Button button;
	private Three_fragment attendanceFragment;
	RelativeLayout titles;
	TextView text;
	EditText editText;
	int title;
	TextView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandao);
		initViewAndData();
	}

	protected void initViewAndData() {
		fragmentManager = getSupportFragmentManager();
		// The null check reuses an existing fragment if initViewAndData runs again, and replace
		// removes whatever the container held before, so repeated calls never stack fragments.
		if (attendanceFragment == null) {
			attendanceFragment = new Three_fragment();
		}
		fragmentManager.beginTransaction()
				.replace(R.id.fragment_conainers, attendanceFragment).commit();
	}

}
