/*
 * Lists the user's cars in a pull-to-refresh list and separately caches a city list. onCreate
 * wires JPhoneAdapter to the shared mList, registers this activity as the refresh listener and
 * requests a refresh. Pulling down clears mList and calls getMUli, which posts the stored token to
 * the car endpoint. A successful reply fills mList and pads it with blank Car entries to at least
 * three rows before the adapter is notified and the indicator stopped. loadSprefix is called from
 * onCreate and fetches the city data only when SharedPreferences holds none.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.BaseActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.adapteer.JPhoneAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Car;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaPhoneActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Backing list shared with JPhoneAdapter; it is cleared on pull-down and refilled by getMUli,
	 * and the adapter sees changes only after notifyDataSetChanged.
	 */
	List<Car> mList;
	private View parentView;
	private int start = 1;
	private boolean mLoadOver = false;
	PullToRefreshListView mPullRefreshListView;
	ImageView back;
	JPhoneAdapter adapter;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_jiaphone,
				null);
		setContentView(parentView);
		mList = new ArrayList<Car>();
		back = (ImageView) findViewById(R.id.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pho_listview);
		// BOTH enables pulling up as well, but onPullUpToRefresh only relabels the header and
		// fetches nothing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new JPhoneAdapter(this, mList, mPullRefreshListView);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(this);
		// Requests a refresh right away so the list loads without the user pulling; loadSprefix
		// then runs independently of it.
		mPullRefreshListView.setRefreshing();
		loadSprefix();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_imgs:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Each fetch sends only the stored token; the failure, error-code, parse-error and data
	 * branches below each call notifyDataSetChanged and onRefreshComplete so the refresh indicator
	 * stops.
	 */
	private void getMUli() {
		mLoadOver = false;
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carapp.example/api.php/Car/myCar", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("请求失败");
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String s = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							// A code of 0 means the request succeeded; any other code is reported
							// to the user as an expired login and leaves mList untouched.
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								String data = jsonObject.getString("data");
								// The server sends the literal text [] when there are no cars; in
								// that case three blank Car rows are added so the list still shows
								// three empty slots.
								if (data.equals("[]")) {
									showToast("没有数据");
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
									for (int i = 0; i < 3; i++) {
										Car car = new Car();
										car.setId("");
										car.setCar_img("");
										car.setBrand("");
										car.setType("");
										car.setCar_km("");
										car.setCar_style("");
										car.setCar_time("");
										car.setCarriage("");
										car.setSteer_img("");
										car.setLicense("");
										car.setEngine("");
										car.setSelected("");
										car.setId("");
										car.setMove_phone("");
										mList.add(car);
									}
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								} else {
									// fastjson maps each array element onto a Car, and the loop
									// copies its fields into fresh Car instances appended to
									// mList.
									List<Car> carArray = JSONArray.parseArray(
											data, Car.class);
									for (int i = 0; i < carArray.size(); i++) {
										Car car = new Car();
										car.setId(carArray.get(i).getId());
										car.setCar_img(carArray.get(i)
												.getCar_img());
										car.setBrand(carArray.get(i).getBrand());
										car.setType(carArray.get(i).getType());
										car.setCar_km(carArray.get(i)
												.getCar_km());
										car.setCar_style(carArray.get(i)
												.getCar_style());
										car.setCar_time(carArray.get(i)
												.getCar_time());
										car.setCarriage(carArray.get(i)
												.getCarriage());
										car.setSteer_img(carArray.get(i)
												.getSteer_img());
										car.setLicense(carArray.get(i)
												.getLicense());
										car.setEngine(carArray.get(i)
												.getEngine());
										car.setSelected(carArray.get(i)
												.getSelected());
										car.setId(carArray.get(i).getId());
										car.setMove_phone(carArray.get(i)
												.getMove_phone());
										mList.add(car);
									}
									// Padding keeps at least three rows: 1 car gets 2 blanks
									// making 3, so the size-2 check below no longer matches; 2
									// cars get 1 blank; 3 or more are left as is. This relies on
									// mList having been cleared before the request.
									if (mList.size() == 1) {
										for (int i = 0; i < 2; i++) {
											Car car = new Car();
											car.setId("");
											car.setCar_img("");
											car.setBrand("");
											car.setType("");
											car.setCar_km("");
											car.setCar_style("");
											car.setCar_time("");
											car.setCarriage("");
											car.setSteer_img("");
											car.setLicense("");
											car.setEngine("");
											car.setSelected("");
											car.setId("");
											car.setMove_phone("");
											mList.add(car);
										}
									}
									if (mList.size() == 2) {
										for (int i = 0; i < 1; i++) {
											Car car = new Car();
											car.setId("");
											car.setCar_img("");
											car.setBrand("");
											car.setType("");
											car.setCar_km("");
											car.setCar_style("");
											car.setCar_time("");
											car.setCarriage("");
											car.setSteer_img("");
											car.setLicense("");
											car.setEngine("");
											car.setSelected("");
											car.setId("");
											car.setMove_phone("");
											mList.add(car);
										}
									}
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();

								}
							} else {
								showToast("登录过期");
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e1) {
							// A malformed body is only logged, and the refresh indicator is still
							// stopped.
							e1.printStackTrace();
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Both pull handlers stamp the loading layout with the current date and time as its
		// last-updated label.
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

		// Clearing mList before the request keeps a reload from appending a second copy of the
		// cars, and the padding in getMUli counts on this empty start.
		start = 1;
		mLoadOver = false;
		mList.clear();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

	}

	private void loadOver() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
					JiaPhoneActivity.this.mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Caches the city list once: a request goes out only when the list key is absent or empty, so
	 * later launches reuse the stored value.
	 */
	public void loadSprefix() {
		final SharedPreferences sp = getSharedPreferences("sprefix_list", Context.MODE_PRIVATE);
		String list = sp.getString("list", null);
		if (list == null || list.isEmpty()) {
			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.carapp.example/api.php/User/get_car_city",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							try {

								// The reply's result field is reparsed as an object, and its data
								// value is stored as raw text under list; commit writes it
								// synchronously before returning.
								JSONObject json = new JSONObject(
										new String(arg2));
								JSONObject json0 = new JSONObject(
										json.getString("result"));

								String data = json0.getString("data");
								SharedPreferences.Editor e = sp.edit();
								e.putString("list", data);
								e.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// Failures are ignored, leaving the key unset so the next call to
						// loadSprefix tries again.
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
						}
					});
		}
	}

}
