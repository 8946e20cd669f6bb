/*
 * Shows the user's collected goods in a pull-to-refresh list, adds single items to the cart, and
 * deletes collected items in batches through a shop backend. getMUli posts the page number and
 * token, turns each returned item into a string map and appends it to mListAll, which the adapter
 * shares and renders. Pulling down resets to page 1 and clears the list; pulling up asks for the
 * next page until mLoadOver is set. Each row's "checkedType" value is the state the delete mode
 * works on: "0" in normal mode, "1" unchecked and "2" checked while the bottom bar is visible. The
 * cart badge is filled by getNum at start and by saveche after each add.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ShoucangAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Collect;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title and bottom-bar buttons, and as the two-way refresh
 * listener for the list.
 */
public class Shoucang extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	ShoucangAdapter adapter;
	PullToRefreshListView mPullRefreshListView;
	View view;
	ImageView back;
	FrameLayout gouwuche;
	TextView gou_num;
	/**
	 * Row maps shared by reference with the adapter, so any change here needs only
	 * notifyDataSetChanged to show.
	 */
	private List<Map<String, String>> mListAll;
	/**
	 * Set once the loaded row count reaches the server's totalCount; while true, pull-up shows the
	 * "loading over" message instead of requesting a page.
	 */
	private boolean mLoadOver = false;
	private boolean isok = true;
	// 批量删除收藏
	TextView quxian, qx, shanchu;
	private Map<Integer, Boolean> mIsSelected;
	List<Integer> list;

	ImageView title_shanchu;
	private LinearLayout student_bottom, qunxuan;
	private ImageView image;
	/**
	 * True means the next select-all tap checks every row; false means it unchecks them.
	 */
	private boolean isheh = true;
	/**
	 * Page number sent as "page", starting at 1.
	 */
	private int start = 1;
	/**
	 * Comma-joined ids of the checked rows, built just before delete() is called.
	 */
	String ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.shoucang, null);
		setContentView(view);
		list = new ArrayList<Integer>();
		gouwuche = (FrameLayout) findViewById(R.id.gouwuche);
		gouwuche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Shoucang.this, ShoppingCarActivity.class);
				startActivity(it);
			}
		});
		gou_num = (TextView) findViewById(R.id.gou_num);

		mIsSelected = new HashMap<Integer, Boolean>();
		student_bottom = (LinearLayout) findViewById(R.id.student_bottom);
		image = (ImageView) findViewById(R.id.hehe);
		back = (ImageView) findViewById(R.id.icon_back);
		back.setOnClickListener(this);
		qunxuan = (LinearLayout) findViewById(R.id.quanxuan);
		qunxuan.setOnClickListener(this);
		shanchu = (TextView) findViewById(R.id.student_sure);
		quxian = (TextView) findViewById(R.id.cancel_car_tv_cancel);
		title_shanchu = (ImageView) findViewById(R.id.delete_shoucang);

		quxian.setOnClickListener(this);
		title_shanchu.setOnClickListener(this);
		qx = (TextView) findViewById(R.id.student_select);
		shanchu.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.collect_listview);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);// 设置双向刷新模式
		mListAll = new ArrayList<Map<String, String>>();
		// The adapter gets the same list and selection map that this activity changes.
		adapter = new ShoucangAdapter(mListAll, getLayoutInflater(), mIsSelected);
		adapter.setOnClickListener(new ShoucangAdapter.OnClickListener() {

			@Override
			public void onPlayClick(BaseAdapter baseAdapter, View itemView, int position) {
				// The adapter's position is used as a direct index into mListAll, with no header
				// offset.
				saveche(position);
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
			                        long id) {
				// A visible bottom bar means delete mode: taps toggle the checkbox instead of
				// opening the product.
				if (student_bottom.getVisibility() == View.GONE) {
					Intent it = new Intent(Shoucang.this, Productdetails.class);
					// List positions include one leading header row, so the first item arrives as
					// position 1 and maps to mListAll index 0.
					it.putExtra("id", mListAll.get(position - 1).get("id"));
					it.putExtra("is_roll", mListAll.get(position - 1).get("is_roll"));
					startActivity(it);
				} else {
					Map<String, String> mMap = mListAll.get(position - 1);
					// Flips between unchecked "1" and checked "2"; a row in "0" becomes checked.
					if ("1".equals(mMap.get("checkedType"))) {
						mMap.put("checkedType", "2");
					} else {
						mMap.put("checkedType", "1");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		mPullRefreshListView.setOnRefreshListener(this);

		// Loads the first page and the cart count at the same time; the two requests are
		// independent.
		getMUli();
		getNum();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.icon_back:
				finish();
				break;
			case R.id.quanxuan:
				// The icon and the flag change together, so the next tap does the opposite.
				if (isheh) {
					image.setImageResource(R.drawable.chark2);
					isheh = false;
					for (Map<String, String> map : mListAll) {
						map.put("checkedType", "2");
					}
					adapter.notifyDataSetChanged();
				} else {
					image.setImageResource(R.drawable.chark1);
					isheh = true;
					for (Map<String, String> map : mListAll) {
						map.put("checkedType", "1");
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.student_sure:
				// Example: rows with ids 5 and 9 checked give "5,9," and then "5,9". With nothing
				// checked, ids stays empty and delete() still posts it.
				ids = "";
				for (Map<String, String> map : mListAll) {
					if ("2".equals(map.get("checkedType"))) {
						ids += map.get("id") + ",";
						// "index" is the row's position within the page it arrived in, not within
						// the whole list.
						list.add(Integer.valueOf(map.get("index")));
					}
				}
				if (ids.length() > 0) {
					ids = ids.substring(0, ids.length() - 1);

				}

				delete();
				break;
			case R.id.delete_shoucang:// 删除
				// Enters delete mode: every row becomes unchecked "1", and the bottom bar slides
				// in.
				quxian.setVisibility(View.VISIBLE);
				title_shanchu.setVisibility(View.GONE);
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "1");
				}
				student_bottom.setVisibility(View.VISIBLE);

				student_bottom.startAnimation(AnimationUtils.loadAnimation(
						Shoucang.this, R.anim.activity_in2));
				adapter.notifyDataSetChanged();
				break;
			case R.id.cancel_car_tv_cancel:// 取消
				// Leaves delete mode and returns every row to the normal "0" state.
				student_bottom.setVisibility(View.GONE);
				title_shanchu.setVisibility(View.VISIBLE);
				quxian.setVisibility(View.GONE);
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "0");
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	private void getMUli() {
		// Cleared before each request; only a response that reaches totalCount sets it again.
		mLoadOver = false;

		RequestParams params = new RequestParams();
		params.put("page", start);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/Shop/goodsCollectLists", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      byte[] responseBody, Throwable error) {
				showToast("请求失败");
				// Each outcome calls onRefreshComplete so the refresh indicator stops.
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// "status" holds a nested JSON object whose "code" must be 0 for success.
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					Log.e("333333", "444444");
					if (code == 0) {
						String data = jsonObject.getString("data");
						Log.e("333333", "555555");
						// A literal "[]" means the page is empty, so no rows are added and the
						// current list stays as it is.
						if (data.equals("[]")) {
							showToast("没有数据");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else {
							String totall = new JSONObject(jsonObject.getString("paging")).getString("totalCount");
							List<Collect> lsit = JSONArray.parseArray(data, Collect.class);
							// Compares the count from before this page is appended with the server
							// total. Example: 10 shown, 10 received, totalCount 20 gives 20 >= 20,
							// so further pull-ups stop.
							if (adapter.getCount() + lsit.size() >= Integer.valueOf(totall)) {
								mLoadOver = true;
								Log.e("333333", "88888");
							}
							for (int i = 0; i < lsit.size(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("id", lsit.get(i).getId());
								map.put("iscollect", lsit.get(i).getIscollect());
								map.put("logo", lsit.get(i).getLogo());
								map.put("logolarge", lsit.get(i).getLogolarge());
								map.put("name", lsit.get(i).getName());
								map.put("price", lsit.get(i).getPrice());
								map.put("unit", lsit.get(i).getUnit());
								map.put("sizeurl", lsit.get(i).getSizeurl());
								map.put("is_roll", lsit.get(i).getIs_roll());
								map.put("marketprice", lsit.get(i).getMarketprice());
								map.put("salescount", lsit.get(i).getSalescount());
								map.put("comment", lsit.get(i).getComment());
								// New rows always start in normal state, even if delete mode is
								// open.
								map.put("checkedType", "0");
								// i restarts at 0 on every page, so rows from different pages can
								// share the same index.
								map.put("index", i + "");
								mListAll.add(map);
							}
							Log.e("adapter", adapter.getCount() + "");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					} else {
						showToast("请求失败");
						mPullRefreshListView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("请求失败");
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});

	}

	@Override
	public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		// 更新显示的label
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Resets the page and empties the list before fetching, so page 1 replaces the old content
		// instead of being appended to it.
		start = 1;
		mLoadOver = false;
		mListAll.clear();
		adapter.notifyDataSetChanged();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
		// 上拉加载更多
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// When the last page is already loaded, no request is made; loadOver ends the refresh
		// instead.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			loadOver();
		}
	}

	/**
	 * Created on the UI thread, so message 1 from loadOver's worker thread runs its toast and view
	 * updates on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		};
	};

	private void loadOver() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits 400 ms on a background thread, so the refresh indicator is closed
					// after the refresh callback has returned rather than inside it.
					Thread.sleep(400);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void delete() {
		Log.e("ssssss", ids);
		Log.e("size", list.size() + "--");
		RequestParams params = new RequestParams();
		// All selected ids go in one "id" parameter as a single comma-separated string.
		params.put("id", ids);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/Shop/collectDel", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String type = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					// On success, reloads from page 1 and leaves delete mode. The list is emptied
					// at once and refilled when the reload answers.
					if (code == 0) {
						start = 1;
						mListAll.clear();
						getMUli();
						student_bottom.setVisibility(View.GONE);
						title_shanchu.setVisibility(View.VISIBLE);
						quxian.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void saveche(int postion) {
		RequestParams params = new RequestParams();
		params.put("id", mListAll.get(postion).get("id"));
		// Each tap adds exactly one unit of the item to the cart.
		params.put("count", 1);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/User/addCart", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String type = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {
						// The new cart total comes from data.cartcount and is shown on the badge.
						String numm = new JSONObject(jsonObject.getString("data")).getString("cartcount");
						gou_num.setVisibility(View.VISIBLE);
						gou_num.setText(numm);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getNum() {

		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/User/getCartNumber", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
			                      byte[] responseBody, Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
			                      byte[] responseBody) {
				Log.e("token", new String(responseBody));
				String type = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {
						String numm = new JSONObject(jsonObject.getString("data")).getString("cartcount");
						// A zero count hides the badge; any other value shows it.
						if (numm.equals("0")) {
							gou_num.setVisibility(View.GONE);
							gou_num.setText(numm);
						} else {
							gou_num.setVisibility(View.VISIBLE);
							gou_num.setText(numm);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
