/*
 * Shows a search screen for shop services: a grid of saved search terms from a local database, and
 * a pull-to-refresh list filled by a paged POST search. The term, the page number `start` and the
 * device coordinates are posted by `getMUli`, and each page's results are appended to `mlist`.
 * Coordinates come from `MyLocationListener` in the background and stay null until the first fix,
 * so a search can go out before any location is known. A pull-down clears the list and starts
 * again at page 1. A pull-up asks for the next page only while `mLoadOver` is false; otherwise
 * `loadOver` ends the refresh after a short delay.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.adapteer.SeachAdapter;
import com.beltevan.chezuobiao_yh.bean.Dbhelper_o2o;
import com.beltevan.chezuobiao_yh.entity.Cold;
import com.beltevan.chezuobiao_yh.entity.Seacho2o;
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

public class O2oSeaching extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	EditText seach;
	TextView sure, clean;
	ImageView back;
	GridView gView;
	Myadapter myadapter;
	Dbhelper_o2o dbhelper;
	List<Cold> list;
	LinearLayout jilu;
	List<Seacho2o> mlist;
	SeachAdapter adapter;
	PullToRefreshListView mPullRefreshListView;
	/**
	 * 1-based page number. It is reset to 1 for each new search, raised on pull-up and lowered
	 * again if that request fails.
	 */
	private int start = 1;
	String content;
	private LatLng cenpt;
	private LocationClient mLocationClient = null;
	Double lat, lng;
	/**
	 * Becomes true once the list holds `totalCount` rows or the server returns an empty data
	 * array. While it is true, a pull-up sends no request.
	 */
	private boolean mLoadOver = false;

	private Handler mHandler = new Handler() {// 将数据向UI传值
		@Override
		public void handleMessage(Message msg) {
			// Only `loadOver` sends what == 1. It runs on a worker thread, so the toast and the
			// refresh-complete call are routed here to run on the main thread.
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
		setContentView(R.layout.activity_chebiseach);
		seach = (EditText) findViewById(R.id.seach_edit);
		gView = (GridView) findViewById(R.id.seach_grid);
		back = (ImageView) findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dbhelper = new Dbhelper_o2o(this);
		list = dbhelper.getNotes();
		myadapter = new Myadapter();
		gView.setAdapter(myadapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a saved term hides the history and searches that term from page 1.
				jilu.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				content = list.get(position).getName();
				start = 1;
				// The old results must be cleared first, because `getMUli` appends to `mlist` and
				// uses the adapter count to decide whether the last page has been reached.
				mlist.clear();
				adapter.notifyDataSetChanged();
				getMUli();
			}

		});
		sure = (TextView) findViewById(R.id.sure);
		clean = (TextView) findViewById(R.id.clean);

		jilu = (LinearLayout) findViewById(R.id.jilu);
		clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored history as well as the grid's in-memory copy, so both stay in
				// step.
				dbhelper.deleteNoteById();
				list.clear();
				myadapter.notifyDataSetChanged();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cold cold = new Cold();
				cold.setName(seach.getText().toString());
				dbhelper.insert(cold);
				jilu.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);

				content = seach.getText().toString();
				// An empty term shows a toast and sends no request. By this point the history
				// panel has already been hidden.
				if (!seach.getText().toString().equals("")) {
					start = 1;
					mlist.clear();
					adapter.notifyDataSetChanged();
					getMUli();
				} else {
					showToast("输入内容不能为空");
				}
				

			}
		});
		// The click listeners above only read `mlist` and `adapter` when tapped, which happens
		// after `onCreate` has assigned them here.
		mlist = new ArrayList<Seacho2o>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.seach_listview);
		// BOTH enables pull-down, which restarts the search, and pull-up, which loads the next
		// page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The history grid is shown first. The result list appears only once a search runs.
		jilu.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);

		adapter = new SeachAdapter(this, mlist, getLayoutInflater());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);

		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the pull-to-refresh header row
				Log.e("33333", mlist.get(position - 1).getId());
				Intent it = new Intent(O2oSeaching.this, Shopsdeails.class);
				it.putExtra("shopid", mlist.get(position - 1).getShop_id());
				it.putExtra("id", mlist.get(position - 1).getId());
				startActivity(it);
			}
		});
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(new MyLocationListener());// 注册监听函数
		// Location fixes arrive asynchronously through `MyLocationListener`, which updates `lat`
		// and `lng`.
		mLocationClient.start();

	}

	/**
	 * Posts the current term, page and coordinates, then parses the reply. A reply with status
	 * code 0 appends its data array to `mlist`. Every parsed reply with code 0, and every failure,
	 * ends the pull-to-refresh spinner.
	 */
	private void getMUli() {
		mLoadOver = false;
		RequestParams params = new RequestParams();
		params.put("lat", lng);
		params.put("lng", lat);
		params.put("name", content);
		params.put("page", start);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-service.example/api.php/User/serve_list", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Rolls the page back so the next pull-up asks for the same page again. Page 1 is
				// never lowered below 1.
				if (start > 1) {
					start--;
				}
				showToast("请求失败");
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("搜索结果", new String(arg2));
				ListView actualListView = mPullRefreshListView.getRefreshableView();
				String str = new String(arg2);
				JSONObject json1;
				try {
					json1 = new JSONObject(new String(arg2));
					JSONObject json2 = new JSONObject(json1.getString("status"));
					int num = json2.getInt("code");
					// Only code 0 is processed. Any other code returns without changing the list.
					if (num == 0) {
						JSONObject json3 = new JSONObject(json1.getString("paging"));
						String shuliang = json3.getString("totalCount");
						String shuliang2 = json1.getString("data");
						// data is compared as raw JSON text, so "[]" marks the end of the data.
						if (!json1.getString("data").equals("[]")) {
							// A non-empty array with `totalCount` "0" is treated as no results: a
							// toast is shown and nothing is added.
							if (shuliang.equals("0")) {

								showToast("没有数据");
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							} else {
								List<Seacho2o> lsit = JSONArray.parseArray(shuliang2, Seacho2o.class);
								// Marks the last page. For example, with `totalCount` 25, 20 rows
								// already counted and 5 in this page, 20 + 5 >= 25, so `mLoadOver`
								// becomes true and later pull-ups stop requesting.
								if ((adapter.getCount() + lsit.size()) >= Integer.valueOf(shuliang)) {
									mLoadOver = true;
									Log.e("333333", "88888");
								}
								// Copies each parsed item field by field into a new `Seacho2o`
								// before appending it.
								for (int i = 0; i < lsit.size(); i++) {
									Seacho2o seacho2o = new Seacho2o();
									seacho2o.setAddress(lsit.get(i).getAddress());
									seacho2o.setTitle(lsit.get(i).getTitle());
									seacho2o.setStatus(lsit.get(i).getStatus());
									seacho2o.setSpeed(lsit.get(i).getSpeed());
									seacho2o.setLogo(lsit.get(i).getLogo());
									seacho2o.setShop(lsit.get(i).getShop());
									seacho2o.setDistance(lsit.get(i).getDistance());
									seacho2o.setId(lsit.get(i).getId());
									seacho2o.setPrice(lsit.get(i).getPrice());
									seacho2o.setSalescount(lsit.get(i).getSalescount());
									seacho2o.setCollect_num(lsit.get(i).getCollect_num());
									seacho2o.setShop_id(lsit.get(i).getShop_id());
									mlist.add(seacho2o);
								}
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}
						} else {
							// An empty data array means there are no further pages.
							mLoadOver = true;
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}

					}
				} catch (JSONException e1) {
					// A malformed reply or a missing key ends the refresh and shows the failure
					// toast.
					e1.printStackTrace();
					mPullRefreshListView.onRefreshComplete();
					showToast("请求失败");
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops location updates so the listener no longer receives fixes after the screen is
		// gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are skipped, so `lat` and `lng` keep their last values, or null if no fix
			// has arrived yet.
			if (location != null) {
				cenpt = new LatLng(location.getLatitude(), location.getLongitude());
				lat = location.getLatitude();
				lng = location.getLongitude();
				try {
					String str = location.getAddrStr();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Resets the page, the last-page flag and the list, so the reply repopulates the list from
		// page 1.
		start = 1;
		mLoadOver = false;
		mlist.clear();
		adapter.notifyDataSetChanged();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Once the last page is reached, no request is sent. The spinner still has to be ended,
		// which `loadOver` does.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			loadOver();
		}

	}

	/**
	 * Sleeps 400 ms on a new thread, then messages `mHandler`, which shows the "loading over"
	 * toast and completes the refresh on the main thread.
	 */
	private void loadOver() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(400);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Binds the saved-term list to the history grid. Each cell shows one term's name.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hoder;
			// Inflates a cell only when no recycled view is supplied. Recycled views carry their
			// `ViewHolder` in the tag, which avoids repeating the view lookup.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gaid_seach_item, null);
				hoder = new ViewHolder(convertView);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHolder) convertView.getTag();
			}
			hoder.tv.setText(list.get(position).getName());
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv;

		public ViewHolder(View v) {
			this.tv = (TextView) v.findViewById(R.id.text);
		}
	}

}
