/*
 * Shows a paged list of parking records fetched by POST from the server, filtered by a record-type
 * checkbox and by four status tabs. A tab change, a checkbox change, a pull-down, or a nonzero
 * isok on resume clears mlist, resets start to page 1 and calls getMUli; pull-up advances start
 * and appends the next page instead. getMUli tags each request with reqSeq so only the latest
 * response touches mlist, the adapter and the refresh indicator. It also sets mLoadOver once the
 * shown rows reach the server's totalCount. Tapping a row or the apply button opens follow-up
 * screens, gated on the stored user's bound phone.
 */
package com.beltevan.chezuobiao_yh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.StopAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.Stop;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.view.SlidingView2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class Stopcar extends BaseActivity implements OnRefreshListener2<ListView>, OnCheckedChangeListener {

	private RelativeLayout title;
	private TextView center;
	private TextView jilu;
	Button shenq;
	private SlidingView2 img_trans_bar; // 标签栏下方的滑动条
	private TextView txtHead;
	private TextView txtScience;
	private TextView txtFinance;
	private TextView txtwei;
	 CheckBox checkBox;// 是否记录路程按钮
	private int curTxt; // 每个标签所占的宽度
	// 0 means the first tab, for which getMUli sends no status parameter; 1 to 3 select the other
	// tabs.
	private int index; // 当前栏目条目
	// Status filter sent with the request for tabs 1, 2 and 3 (values 1, 2 and -1); ignored while
	// index is 0.
	private int status;
	private ImageView back;
	String token;
	int type; // 是否记录
	PullToRefreshListView mPullRefreshListView;
	// Set by getMUli's success handler when the rows already shown plus the new page reach
	// totalCount; while set, pull-up requests no further page.
	private boolean mLoadOver = false;
	// 1-based page number sent as page; pull-up increments it, every reset sets it back to 1, and
	// a failed request on a later page decrements it.
	private int start = 1;
	// Incremented per request; each response handler compares its captured value with it and
	// ignores itself once a newer request has started.
	private int reqSeq;
	StopAdapter adapter;
	List<Stop> mlist;
	// Static, so it is shared by every instance; onResume reloads from page 1 when it is nonzero
	// and then sets it back to 0.
	static int isok = 0;
	 String city;
	 String area;
	 String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopcar);
		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		location=getIntent().getStringExtra("location");
		// The intent's type wins; otherwise the value last saved by onCheckedChanged under
		// RecordType is used, defaulting to 1.
		type = getIntent().getIntExtra("type",
				DBSharedPreferences.getPreferences().init(Stopcar.this).GetResultInt("RecordType", 1));
		init();
		
		// setChecked fires onCheckedChanged only when the state actually changes, and that
		// listener reloads the list; when the box ends unchecked, getMUli is called directly
		// below.
		if (type == 1) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}

		if (!checkBox.isChecked()) {
			getMUli();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isok!=0){
			// Clearing and rewinding to page 1 before getMUli keeps the reload from appending to
			// stale rows.
			mlist.clear();
			start =1;
			getMUli();
			isok = 0;
		}

	}

	private void getMUli() {
		mLoadOver = false;
		// Captured per request so late callbacks of superseded requests, e.g. after a quick tab
		// switch that already cleared mlist, do not append to the new list.
		final int seq = ++reqSeq;
		RequestParams params = new RequestParams();
		params.put("record_type", type);
		params.put("page", start);
		params.put("token", Constants.gettoken(this));
		// The first tab omits status; the other tabs send their filter value.
		if (index != 0) {
			params.put("status", status);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parking.example/api.php/Coordinate/lists", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (seq != reqSeq) {
					return;
				}
				// Undoes the increment made by onPullUpToRefresh so the next pull-up asks for the
				// same page again: a failed page 3 leaves start at 2, and the next pull-up
				// requests 3.
				if (start > 1) {
					start--;
				}
				showToast("请求失败");
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (seq != reqSeq) {
					return;
				}
				Log.e("33333", new String(responseBody));
				final String string = new String(responseBody);

				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// The status object carries code; 0 continues with the data, any other code
					// sends the user to LoginActivity below.
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					if (jsonObject2.getInt("code") == 0) {
						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
						JSONObject jsonObject4 = new JSONObject(jsonObject3.getString("paging"));
						String total = jsonObject4.getString("totalCount");

						String data = jsonObject3.getString("data");

						// totalCount is compared as a string, so only exactly "0" takes the
						// no-data branch.
						if (total.equals("0")) {
							showToast("没有数据");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else {
							List<Stop> lsit = JSONArray.parseArray(data, Stop.class);
							// Uses the count before this page is added. Example: 20 rows shown, 5
							// arrive, totalCount 25: 25 >= 25 sets mLoadOver, so the next pull-up
							// only shows the loading-over toast.
							if (adapter.getCount() + lsit.size() >= Integer.valueOf(total)) {
								mLoadOver = true;
								Log.e("333333", "88888");
							}
							// Each parsed item is copied into a fresh Stop; only the eleven fields
							// set here are carried over.
							for (int i = 0; i < lsit.size(); i++) {
								Stop stop = new Stop();
								stop.setTime(lsit.get(i).getTime());
								stop.setCity(lsit.get(i).getCity());
								stop.setId(lsit.get(i).getId());
								stop.setArea(lsit.get(i).getArea());
								stop.setLocation(lsit.get(i).getLocation());
								stop.setStatus(lsit.get(i).getStatus());
								stop.setB_time(lsit.get(i).getB_time());
								stop.setButie_price(lsit.get(i).getButie_price());
								stop.setRecord_type(lsit.get(i).getRecord_type());
								stop.setName(lsit.get(i).getName());
								stop.setRecord(lsit.get(i).getRecord());
								mlist.add(stop);
							}
							Log.e("adapter", adapter.getCount() + "");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					} else {
						String msg = jsonObject2.getString("msg");
						showToast(msg);
						// Shows the server's msg, opens LoginActivity with shop=1 and closes this
						// screen.
						Intent it7 = new Intent(Stopcar.this, LoginActivity.class);
						it7.putExtra("shop", 1);
						startActivity(it7);
						finish();
					}
				} catch (JSONException e1) {
					// A parse error or missing key ends the refresh indicator; start is left
					// unchanged here.
					e1.printStackTrace();
					showToast("请求失败");
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
	}

	private void init() {
		// mlist must exist before the adapter below is built over it; every reload clears and
		// refills this same list.
		mlist = new ArrayList<Stop>();
		shenq = (Button) findViewById(R.id.xin_btn);
		checkBox = (CheckBox) findViewById(R.id.check_box);
		checkBox.setOnCheckedChangeListener(this);
		shenq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = UserSharedPrefrerences.getUser(Stopcar.this);
				// Only a bindphone of exactly "1" counts as bound; null or any other value shows
				// the bind-phone dialog.
				if (user.getBindphone() != null && user.getBindphone().equals("1")) {
					Intent it = new Intent(Stopcar.this, Shenqing.class);
					// Unlike a row tap, this passes fixed pid and rode_type values plus the
					// location, city and area received in this screen's intent.
					it.putExtra("pid", "no");
					it.putExtra("rode_type", "0");
					it.putExtra("location", location);
					it.putExtra("city", city);
					it.putExtra("area", area);
					startActivity(it);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Stopcar.this);
					builder.setTitle("提示");
					builder.setMessage("你还未绑定手机");
					builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Stopcar.this, BindPhoneActivity.class));
						}

					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			}
		});
		back = (ImageView) findViewById(R.id.back_img);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		jilu = (TextView) findViewById(R.id.right_img);
		jilu.setText("使用说明");
		jilu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Stopcar.this, Instructions.class);
				startActivity(it);

			}
		});

		txtHead = (TextView) findViewById(R.id.txtHead);
		txtScience = (TextView) findViewById(R.id.txtScience);
		txtFinance = (TextView) findViewById(R.id.txtFinance);
		txtwei = (TextView) findViewById(R.id.txtwei);

		img_trans_bar = (SlidingView2) findViewById(R.id.slidingView2);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.stop_listview);
		// 允许上下拉加载刷新
		mPullRefreshListView.setMode(Mode.BOTH);
		adapter = new StopAdapter(Stopcar.this, mlist, getLayoutInflater());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is one past the mlist index because the pull-to-refresh ListView's
				// header row occupies position 0.
				Log.e("33333", mlist.get(position - 1).getId());
				// Status "0" rows open Shenqing, after the bound-phone check, with the record's
				// id, record type and price; every other status opens Shencode with the id.
				if (mlist.get(position - 1).getStatus().equals("0")) {
					User user = UserSharedPrefrerences.getUser(Stopcar.this);
					if (user.getBindphone() != null && user.getBindphone().equals("1")) {
						Intent it = new Intent(Stopcar.this, Shenqing.class);
						it.putExtra("pid", mlist.get(position - 1).getId());
						it.putExtra("rode_type", mlist.get(position - 1).getRecord_type());
						it.putExtra("prize", mlist.get(position - 1).getButie_price());
						startActivity(it);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(Stopcar.this);
						builder.setTitle("提示");
						builder.setMessage("你还未绑定手机");
						builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Stopcar.this, BindPhoneActivity.class));
							}

						});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					}
				} else {
					Intent it = new Intent(Stopcar.this, Shencode.class);
					it.putExtra("id", mlist.get(position - 1).getId());
					startActivity(it);
				}
			}

		});
		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		txtwei.setOnClickListener(this);
		// 当前栏目数字颜色加深
		setTxtColor(txtHead);

		// 获取屏幕绘图区域的宽度
		int disWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// 每个标签所占的宽度
		curTxt = disWidth / 4;
		img_trans_bar.smoothScrollTo(curTxt * -0, 0); // 滚动条初始化状态
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param endTxt
	 *            当前被选中的栏目
	 */
	private void setTxtColor(TextView endTxt) {
		// Highlights the selected tab with deepcook2 and the other three with deepwhite; an id
		// outside the four tabs changes nothing.
		switch (endTxt.getId()) {
		case R.id.txtHead:
			txtHead.setTextColor(getResources().getColor(R.color.deepcook2));
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtScience:
			txtScience.setTextColor(getResources().getColor(R.color.deepcook2));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtFinance:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepcook2));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtwei:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepcook2));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab clears the list, sets its index and status, rewinds to page 1 and reloads, then
		// moves the bar to -index * curTxt: with a 1080-pixel display curTxt is 270, so the third
		// tab (index 2) scrolls to -540.
		switch (v.getId()) {
		case R.id.txtHead:
			mlist.clear();
			index = 0;
			start = 1;

			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -0, 0); // 滚动条初始化状态
			setTxtColor(txtHead);
			break;
		case R.id.txtScience:
			mlist.clear();
			index = 1;
			status = 1;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -1, 0);
			setTxtColor(txtScience);
			break;
		case R.id.txtFinance:
			mlist.clear();
			index = 2;
			status = 2;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -2, 0);
			setTxtColor(txtFinance);
			break;
		case R.id.txtwei:
			mlist.clear();
			index = 3;
			status = -1;
			start = 1;

			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -3, 0);
			setTxtColor(txtwei);
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		String lable = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// 更新显示的label
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Pull-down discards the loaded pages and reloads page 1.
		start = 1;
		mLoadOver = false;
		mlist.clear();
		getMUli();

	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		// 更新显示的label
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// start is advanced before the request; getMUli's onFailure rolls it back if the request
		// fails.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			// No request is made, but the pull gesture still needs onRefreshComplete, which
			// loadOver delivers through mHandler.
			loadOver();

		}
	}

	private void loadOver() {
		// Sleeps on a worker thread and then posts what=1 to mHandler, so the toast and
		// onRefreshComplete run on the main thread about 400 ms later; if the sleep is
		// interrupted, no message is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 休眠400毫秒模拟数据加载
					Thread.sleep(400);
					mHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// Created with the no-argument constructor while the activity is constructed, so it handles
	// messages on the main thread's looper; only what=1 is acted on.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_box:
			// Both branches reset mlist and page 1 so rows of the other record type are not mixed
			// in; type is then saved under RecordType, which onCreate reads when the intent
			// carries no type.
			if (isChecked) {
				type = 1;
				mlist.clear();
				start = 1;
			} else {
				type = 0;
				mlist.clear();
				start = 1;
			}
			// 保存是否记录路程
			DBSharedPreferences.getPreferences().init(Stopcar.this).SaveResultInt("RecordType", type);
			getMUli();
			break;

		default:
			break;
		}
	}

}
