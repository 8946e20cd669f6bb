/*
 * Hosts four tab fragments and swaps one into main_content at launch or when a tab is tapped,
 * taking the starting tab from the "main" intent extra. It also adds itself to the application's
 * activity list and, on each creation, fetches the prize list into shared preferences. onResume
 * sets the static index to 3 each time the activity comes to the front.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.main.fragment.Four_fragment;
import com.beltevan.chezuobiao_yh.main.fragment.One_fragment;
import com.beltevan.chezuobiao_yh.main.fragment.Three_fragment;
import com.beltevan.chezuobiao_yh.main.fragment.Two_fragment;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：首页、车友分享、车币商城、我的 四个标签页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 3: 从主界面去登录（登录页返回时回到主界面）；2: 从首页地图去登录 */
	public static int index;
	/** 当前标签页，由各标签页在 onCreateView 中设置 */
	public static int dusc;

	/**
	 * Position i in tabIds and tabs is the tab number that select() uses, 0 to 3.
	 */
	private final int[] tabIds = { R.id.main_tab_one, R.id.main_tab_two, R.id.main_tab_three, R.id.main_tab_four };
	private TextView[] tabs = new TextView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		NutApp.getDBcApplication().addActivity(this);
		for (int i = 0; i < tabIds.length; i++) {
			tabs[i] = (TextView) findViewById(tabIds[i]);
			tabs[i].setOnClickListener(this);
		}
		// A missing "main" extra defaults to 0, the first tab.
		select(getIntent().getIntExtra("main", 0));
		getPrizes();
	}

	/** 抽奖转盘的奖项列表，抽奖页和转盘从 "jiang" 里读 */
	private void getPrizes() {
		new AsyncHttpClient().post("https://api.app-backend.example/api.php/User/prize", new RequestParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							// The status field is read as a string and parsed again as its own
							// JSON object; only code 0 stores the data.
							if (new JSONObject(jsonObject.getString("status")).getInt("code") == 0) {
								// data is kept as a raw JSON string under key "jiang" in a
								// preferences file also named "jiang"; a failed request leaves any
								// earlier value in place.
								new SharedPreferenceHelper(MainActivity.this, "jiang").saveFlag("jiang",
										jsonObject.getString("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every return to this activity, whatever value another screen left in it.
		index = 3;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				select(i);
			}
		}
	}

	private void select(int tab) {
		Fragment fragment;
		switch (tab) {
		case 1:
			fragment = new Two_fragment();
			break;
		case 2:
			fragment = new Three_fragment();
			break;
		case 3:
			fragment = new Four_fragment();
			break;
		// Any value outside 1 to 3, for example -1 or 7, falls back to the first tab, and tab is
		// reset to 0 so the highlight loop below marks tab 0.
		default:
			fragment = new One_fragment();
			tab = 0;
		}
		// Every tab fragment gets the activity's launch extras as its arguments, which are null
		// when it was started without extras.
		fragment.setArguments(getIntent().getExtras());
		// commitAllowingStateLoss lets the swap run even after the state has been saved, at the
		// cost of losing it if the activity is then recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
		// Exactly one tab is selected and coloured deepcook and the rest are cleared, so switching
		// never leaves two highlighted.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == tab);
			tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.deepcook : R.color.deepwhite));
		}
	}
}
