/*
 * Shows a paged list of comments for the item whose id arrives in the launching intent, under four
 * tabs: all, good, neutral and bad. onCreate builds the views, then sends two independent POSTs.
 * getnum fills the three filter labels with counts, and getMUli loads page 1 of the list. Tab
 * clicks, pull-down and pull-up share the fields start, index, status and mLoadOver, resetting or
 * advancing them before calling getMUli. getMUli appends parsed rows to mlist, the list behind the
 * adapter, and tags each request with the tab it was sent for, because responses arrive
 * asynchronously.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.PinlunAdapter2;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Pinglun;
import com.beltevan.chezuobiao_yh.view.SlidingView2;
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

public class Evaluate extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	PinlunAdapter2 adapter;
	List<Pinglun> mlist;
	PullToRefreshListView mPullRefreshListView;
	private ImageView back;
	private RelativeLayout title;
	private TextView center;
	private TextView jilu;
	private TextView txtHead, txtScience, txtFinance, txtwei;
	private SlidingView2 img_trans_bar;
	Button shenq;
	String id;
	String token;
	/**
	 * True once the rows loaded reach the server's totalCount, so pull-up shows the loading-over
	 * message instead of requesting another page; cleared at the start of every getMUli call and
	 * by pull-down.
	 */
	private boolean mLoadOver = false;
	/**
	 * curTxt is a quarter of the screen width, the step used to move the tab indicator; index is
	 * the selected tab, 0 for all through 3 for bad.
	 */
	private int curTxt, index;
	/**
	 * 1-based page number sent as page; pull-up advances it, while pull-down and tab clicks reset
	 * it to 1.
	 */
	private int start = 1;
	/**
	 * Service filter, sent only when index is not 0: 3 for the good tab, 2 for neutral, 1 for bad,
	 * matching the service3, service2 and service1 counts that getnum shows on those labels.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		token = DBSharedPreferences.getPreferences().GetResultString("token",
				"");
		id = getIntent().getStringExtra("id");
		init();
		getMUli();
		getnum();
	}

	/**
	 * Fetches per-rating comment counts for the three filter labels; unlike getMUli it takes the
	 * token from Constants.gettoken instead of the preference value read in onCreate.
	 */
	private void getnum() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Shop/commentnum", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					java.lang.Throwable arg3) {
						showToast("请求失败");

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(
									new String(arg2));
							JSONObject status = new JSONObject(jsonObject
									.getString("status"));
							int code = status.getInt("code");
							// Labels change only on code 0; any other code or a parse error leaves
							// them as they were.
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String hao = jsonObject3.getString("service3");
								String zhong = jsonObject3
										.getString("service2");
								String cha = jsonObject3.getString("service1");
								txtScience.setText("好评(" + hao + ")");
								txtFinance.setText("中评(" + zhong + ")");
								txtwei.setText("差评(" + cha + ")");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
	}

	private void getMUli() {
		// Cleared before sending, so a new first page or tab starts out as not fully loaded.
		mLoadOver = false;
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("page", start);
		params.put("token", token);
		if (index != 0) {
			params.put("service", status);
		}

		// Captured so the callbacks can tell whether the user switched tabs after this request was
		// sent.
		final int reqIndex = index;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Shop/commentLists",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					java.lang.Throwable arg3) {
						showToast("请求失败");
						// Rolls back the page that pull-up advanced so the next pull-up asks for
						// it again; for example, a failed page 3 sets start back to 2. This is
						// skipped if the tab changed, because the tab click already reset start to
						// 1.
						if (reqIndex == index && start > 1) {
							start = start - 1;
						}
						mPullRefreshListView.onRefreshComplete();

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// A late response for a tab the user has left is dropped, so its rows
						// never land in the list that the new tab just cleared.
						if (reqIndex != index) {
							return;
						}
						Log.e("33333", new String(arg2));
						String result = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(
									new String(arg2));
							JSONObject status = new JSONObject(jsonObject
									.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								JSONObject jsonObject2 = new JSONObject(
										jsonObject.getString("paging"));
								String total = jsonObject2
										.getString("totalCount");
								// A total of "0" adds nothing to mlist, which the tab click or
								// pull-down has already emptied, and only ends the refresh
								// animation.
								if (total.equals("0")) {
									showToast("没有数据");
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								} else {
									List<Pinglun> lsit = JSONArray.parseArray(
											jsonObject.getString("data"),
											Pinglun.class);

									// Uses the adapter count from before this page is appended;
									// with totalCount 25 and pages of 10, the checks are 0+10 and
									// 10+10, both under 25, then 20+5 reaches 25 and stops further
									// paging.
									if (adapter.getCount() + lsit.size() >= Integer
											.valueOf(total)) {
										mLoadOver = true;
										Log.e("333333", "88888");
									}
									// Only createtime, content, speed, service and user are copied
									// into new Pinglun objects before they join mlist.
									for (int i = 0; i < lsit.size(); i++) {
										Pinglun stop = new Pinglun();
										stop.setCreatetime(lsit.get(i)
												.getCreatetime());
										stop.setContent(lsit.get(i)
												.getContent());
										stop.setSpeed(lsit.get(i).getSpeed());
										stop.setService(lsit.get(i)
												.getService());
										stop.setUser(lsit.get(i).getUser());

										mlist.add(stop);
									}
									Log.e("adapter", adapter.getCount() + "");
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								}

							} else {
								// A nonzero code keeps the rows already shown and only ends the
								// refresh.
								showToast("请求失败");
								mPullRefreshListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

				});
	}

	private void init() {
		mlist = new ArrayList<Pinglun>();
		title = (RelativeLayout) findViewById(R.id.title);
		back = (ImageView) title.findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		center = (TextView) title.findViewById(R.id.title_text);
		center.setText("商 品 评 论");
		txtHead = (TextView) findViewById(R.id.txtHead);
		txtScience = (TextView) findViewById(R.id.txtScience);
		txtFinance = (TextView) findViewById(R.id.txtFinance);
		txtwei = (TextView) findViewById(R.id.txtwei);
		img_trans_bar = (SlidingView2) findViewById(R.id.slidingView2);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.stop_listview);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The adapter is built over mlist, so code elsewhere changes mlist in place and then calls
		// notifyDataSetChanged rather than replacing the list.
		adapter = new PinlunAdapter2(this, mlist);

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(this);
		actualListView.setAdapter(adapter);

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// All four labels route to onClick below, which switches the filter.
		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		txtwei.setOnClickListener(this);
		setTxtColor(txtHead);

		// 获取屏幕宽度
		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Each tab moves the indicator by this step; a 1080-pixel-wide screen gives 270, so the
		// third tab passes -540 to smoothScrollTo.
		curTxt = disWidth / 4;
		img_trans_bar.smoothScrollTo(curTxt * 0, 0);
	}

	/**
	 * Gives the tapped label the deepcook colour and the other three deepwhite; an id outside the
	 * four cases changes nothing.
	 */
	private void setTxtColor(TextView endTxt) {
		switch (endTxt.getId()) {
			case R.id.txtHead:
				txtHead.setTextColor(getResources().getColor(R.color.deepcook));
				txtScience.setTextColor(getResources().getColor(
						R.color.deepwhite));
				txtFinance.setTextColor(getResources().getColor(
						R.color.deepwhite));
				txtwei.setTextColor(getResources().getColor(R.color.deepwhite));

				break;
			case R.id.txtScience:
				txtScience.setTextColor(getResources().getColor(
						R.color.deepcook));
				txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
				txtFinance.setTextColor(getResources().getColor(
						R.color.deepwhite));
				txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
				break;
			case R.id.txtFinance:
				txtScience.setTextColor(getResources().getColor(
						R.color.deepwhite));
				txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
				txtFinance.setTextColor(getResources().getColor(
						R.color.deepcook));
				txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
				break;
			case R.id.txtwei:
				txtScience.setTextColor(getResources().getColor(
						R.color.deepwhite));
				txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
				txtFinance.setTextColor(getResources().getColor(
						R.color.deepwhite));
				txtwei.setTextColor(getResources().getColor(R.color.deepcook));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txtHead:
				// Each tab case empties the list, sets index, sets status where it applies, and
				// resets start before getMUli, so page 1 of the new filter replaces the old rows
				// instead of being appended to them.
				mlist.clear();
				index = 0;
				start = 1;
				getMUli();
				img_trans_bar.smoothScrollTo(curTxt * 0, 0);
				setTxtColor(txtHead);
				break;
			case R.id.txtScience:
				mlist.clear();
				index = 1;
				status = 3;
				start = 1;
				getMUli();
				// Offsets grow negative by one curTxt per tab: 0, -curTxt, -2×curTxt and
				// -3×curTxt.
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
				status = 1;
				start = 1;
				getMUli();
				img_trans_bar.smoothScrollTo(curTxt * -3, 0);
				setTxtColor(txtwei);
				break;

		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resets paging and empties the list before reloading page 1 with the current tab's
		// filter.
		start = 1;
		mLoadOver = false;
		mlist.clear();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Requests the next page only while more rows remain; otherwise loadOver ends the pull
		// without any network call.
		if (!mLoadOver) {
			start = start + 1;
			getMUli();
		} else {
			loadOver();
		}

	}

	/**
	 * Waits 400 ms on a background thread, then posts message 1 so the message and
	 * onRefreshComplete run on the thread that owns mHandler, not on the worker thread.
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
	 * Created as the activity is built, so it uses that thread's looper; it reacts only to what ==
	 * 1, which only loadOver sends.
	 */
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

}
