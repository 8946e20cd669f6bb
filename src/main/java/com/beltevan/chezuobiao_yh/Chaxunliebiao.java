/*
 * Queries a vehicle's records from the server and lists them with running totals. onCreate reads
 * the plate parts and identifiers from the launching Intent, binds an adapter to mlist, then calls
 * jieguo. jieguo posts those values and, on success, appends records to mlist, sums their price
 * and score into toall and fen, and refreshes the adapter. An empty list string instead shows the
 * nowz panel and hides the list.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ChaxunAdapter;
import com.beltevan.chezuobiao_yh.entity.Rents;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Chaxunliebiao extends BaseActivity {
	ListView listView;
	ChaxunAdapter adapter;
	List<Rents> mlist;
	String lsnum;
	String frameno;
	String engineno;
	String carorg;
	String lsprefix;
	String lstype;
	TextView text1, text2, text3;
	private View parentView;
	TextView  name;
	LinearLayout nowz;
	/**
	 * Running totals of price and score across records; they start at 0 and are only added to
	 * inside jieguo's success handler.
	 */
	int toall, fen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_chaxunliebiao, null);
		setContentView(parentView);
		new SetTopView(this, parentView, R.string.chaxunjg, true);
		lsnum = getIntent().getStringExtra("lsnum");
		frameno = getIntent().getStringExtra("frameno");
		engineno = getIntent().getStringExtra("engineno");
		// carorg is always sent as an empty string and is never read from the Intent.
		carorg = "";
		lsprefix = getIntent().getStringExtra("lsprefix");
		lstype = getIntent().getStringExtra("lstype");
		
		name=(TextView) parentView.findViewById(R.id.name_cx);
		text1 = (TextView) parentView.findViewById(R.id.cishu);
		text2 = (TextView) parentView.findViewById(R.id.fakuan);
		text3 = (TextView) parentView.findViewById(R.id.koufen);
		nowz = (LinearLayout) parentView.findViewById(R.id.noweizhang);
		name.setText(lsprefix+lsnum);
		listView = (ListView) parentView.findViewById(R.id.cx_listview);
		mlist = new ArrayList<>();
		// The adapter is given mlist, which jieguo later appends to before calling
		// notifyDataSetChanged, so the list fills in once the response arrives.
		adapter = new ChaxunAdapter(mlist, getLayoutInflater());
		listView.setAdapter(adapter);
		jieguo();
	}

	private void jieguo() {
		RequestParams params = new RequestParams();
		params.put("lsprefix", lsprefix);
		params.put("lsnum", lsnum);
		params.put("lstype", lstype);
		params.put("carorg", carorg);
		// Frame and engine numbers are optional; each is posted only when its extra was present in
		// the Intent.
		if (frameno != null) {
			params.put("frameno", frameno);
		}
		if (engineno != null) {
			params.put("engineno", engineno);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.appserver.example/api.php?s=/User/get_car", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					String status = jsonObject.getString("status");
					// status is compared as text, so only the exact string 0 counts as success;
					// any other value shows the server's msg as a toast.
					if (status.equals("0")) {
						String result = jsonObject.getString("result");
						// result is itself a JSON text, so it is parsed a second time to reach the
						// list field.
						JSONObject jsonObject2 = new JSONObject(result);
						// An empty list string means no records: the else branch shows nowz and
						// hides the ListView, and the totals are left untouched.
						if (!jsonObject2.getString("list").equals("")) {
							List<Rents> list = JSONArray.parseArray(jsonObject2.getString("list"), Rents.class);
							for (int i = 0; i < list.size(); i++) {
								Rents chaxunlb = new Rents();
								chaxunlb.setAddress(list.get(i).getAddress());
								chaxunlb.setContent(list.get(i).getContent());
								chaxunlb.setTime(list.get(i).getTime());
								chaxunlb.setPrice(list.get(i).getPrice());
								chaxunlb.setScore(list.get(i).getScore());
								// Example: records with prices 100 and 200 and scores 3 and 0
								// leave toall at 300 and fen at 3, shown with a count of 2.
								int pr = Integer.valueOf(list.get(i).getPrice());
								int sco = Integer.valueOf(list.get(i).getScore());
								toall = toall + pr;
								fen = fen + sco;
								mlist.add(chaxunlb);
							}
							text1.setText("违章次数：" + list.size());
							text2.setText("累计罚款：" + toall);
							text3.setText("累计扣分：" + fen);
							adapter.notifyDataSetChanged();
						} else {
							nowz.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}

					} else {
						showToast(jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("查询失败，请检查网络后重试");
			}
		});
	}
}
