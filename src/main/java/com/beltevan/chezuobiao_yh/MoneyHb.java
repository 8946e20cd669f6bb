/*
 * Loads a list of Cards for the id passed in the "roll" extra and lets the user pick one. onCreate
 * builds the list, wraps it in O2OCardAdapter, sets up the row-click handler and then calls
 * getMUli. The response handler appends the parsed items to that same list and notifies the
 * adapter. Tapping a row returns the chosen Cards to the caller with result code 11 and closes the
 * screen.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.O2OCardAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyHb extends BaseActivity {
	
	/**
	 * The adapter is built over this very list instance, so adding to it and calling
	 * notifyDataSetChanged is what updates the rows.
	 */
	List<Cards> mlist;
	ListView mPullRefreshListView;
	O2OCardAdapter adapter;
	String id;
	private View parentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.myhongbao, null);
		setContentView(parentView);
		new SetTopView(this, parentView, R.string.xianjinhb, true);
		mlist = new ArrayList<Cards>();
		mPullRefreshListView = (ListView) findViewById(R.id.hb_listview);
		adapter = new O2OCardAdapter(this, mlist);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();
				// The caller receives the tapped Cards under the "card" key with result code 11.
				it.putExtra("card", mlist.get(position));
				setResult(11, it);
				finish();
			}
		});
		getMUli();
	}

	private void getMUli() {
		// 创建一个请求数据的对象
		RequestParams params = new RequestParams();
		params.put("id", getIntent().getStringExtra("roll"));
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/User/get_packet", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String strJson = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject status = new JSONObject(jsonObject
									.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								// Expected shape: "data" is an object whose "list" field holds a
								// JSON array of card objects, which fastjson parses into Cards.
								JSONObject data2 = new JSONObject(
										jsonObject.getString("data"));
								String data3 = data2.getString("list");
								List<Cards> lists = JSONArray.parseArray(data3,
										Cards.class);
								// Each parsed item is copied field by field into a new Cards, so
								// only the fields set here reach the list. Items are appended,
								// never replaced, so every call to getMUli adds rows; onCreate
								// calls it once.
								for (int i = 0; i < lists.size(); i++) {
									Cards cc = new Cards();
									cc.setId(lists.get(i).getId());
									cc.setS_id(lists.get(i).getS_id());
									cc.setSource(lists.get(i).getSource());
									cc.setUid(lists.get(i).getUid());
									cc.setMoney(lists.get(i).getMoney());
									cc.setStatus(lists.get(i).getStatus());
									cc.setStatus_type(lists.get(i).getStatus_type());
									cc.setValid(lists.get(i).getValid());
								    cc.setType(lists.get(i).getType());
									cc.setValid_time(lists.get(i)
											.getValid_time());
									mlist.add(cc);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("请求失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
					}

				});
	}
}
