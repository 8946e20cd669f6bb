/*
 * Shows a paged list of reviews for the id passed in the intent extra "id", with four tabs (all,
 * good, medium, bad) and a header with a count for each rating. onCreate builds the views in init,
 * then starts the list request (getMUli) and the count request (getnum). Tab clicks and pull-down
 * clear the shared list, reset the page to 1 and fetch again. Pull-up fetches the next page unless
 * mLoadOver says everything is loaded, in which case loadOver ends the refresh through mHandler
 * after a short delay. The fields start, mLoadOver and mRequest carry the paging state between
 * requests and their callbacks.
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
import com.beltevan.chezuobiao_yh.adapteer.PinlunAdapter3;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Pinglun2;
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

public class ShopEvaluate extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView txtHead, txtScience, txtFinance, txtwei;

	private RelativeLayout title;
	private ImageView back;
	private TextView center, jilu;
	Button shenq;
	private SlidingView2 img_trans_bar;
	/**
	 * index is the selected tab, 0 to 3; status is the "service" filter sent when index is not 0:
	 * 3 for the good tab, 2 for medium, 1 for bad.
	 */
	private int index, status;
	String id;
	/**
	 * One quarter of the display width, the step the tab indicator moves per tab.
	 */
	private int curTxt;
	/**
	 * Backs the adapter; getMUli appends to it, and tab clicks and pull-down clear it.
	 */
	List<Pinglun2> mlist;
	PinlunAdapter3 adapter;
	String token;
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Becomes true once the loaded rows reach the server's totalCount; while true, pull-up makes
	 * no request.
	 */
	private boolean mLoadOver = false;
	/**
	 * 1-based page number sent as "page".
	 */
	private int start = 1;
	/**
	 * Incremented for every list request; each callback compares it with its own captured number
	 * and drops stale responses.
	 */
	private int mRequest = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate);
		token = DBSharedPreferences.getPreferences().GetResultString("token",
				"");
		id = getIntent().getStringExtra("id");
		// Must run before the two requests, because their callbacks use the adapter, list view and
		// tab text views created here.
		init();
		getMUli();
		getnum();
	}

	/**
	 * Fills the three rating tabs with counts: service3 goes to good, service2 to medium and
	 * service1 to bad, the same numbering as the status values in onClick.
	 */
	private void getnum() {
		RequestParams params = new RequestParams();

		params.put("uid", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"https://api.shopreview.example/api.php/shop/evaluate_num",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("请求失败");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String string = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							// The "status" value is a JSON string that is parsed a second time;
							// code 0 means success, and any other code leaves the labels
							// unchanged.
							int code = new JSONObject(
									jsonObject.getString("status"))
									.getInt("code");
							if (code == 0) {

								JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
								String hao= jsonObject3.getString("service3");
								String zhong = jsonObject3.getString("service2");
								String cha = jsonObject3.getString("service1");
								txtScience.setText("好评("+hao+")");
								txtFinance.setText("中评("+zhong+")");
								txtwei.setText("差评("+cha+")");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	private void getMUli() {
		// Reset on every request, so a tab switch does not need to clear it itself.
		mLoadOver = false;
		// Example: the user switches tabs while page 2 is loading; mRequest goes from 5 to 6, so
		// the page-2 response carrying 5 is ignored and its rows are not mixed into the new tab.
		final int request = ++mRequest;
		RequestParams params = new RequestParams();
		params.put("page", start);
		params.put("uid", id);
		// Tab 0 sends no service filter, so the server returns all ratings.
		if (index != 0) {
			params.put("service", status);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(
				"https://api.shopreview.example/api.php?s=/Shop/evaluate_list",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("请求失败");
						// The toast appears even for a stale request, but only the current request
						// rolls back the page and ends the refresh.
						if (request != mRequest) {
							return;
						}
						// Undoes the start++ from pull-up so the next pull-up asks for the same
						// page again; page 1 is never lowered.
						if (start > 1) {
							start--;
						}
						mPullRefreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (request != mRequest) {
							return;
						}
						Log.e("33333", new String(arg2));
						String string = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							int code = new JSONObject(
									jsonObject.getString("status"))
									.getInt("code");
							if (code == 0) {
								String dd = jsonObject.getString("data");
								// An empty data array is detected by comparing the raw text with
								// "[]"; no rows are added, and only the refresh ends.
								if (dd.equals("[]")) {
									showToast("没有数据");
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								} else {
									String total = new JSONObject(
											jsonObject.getString("paging"))
											.getString("totalCount");
									if (total.equals("0")) {
										showToast("没有数据");
										adapter.notifyDataSetChanged();
										mPullRefreshListView.onRefreshComplete();
									} else {
										List<Pinglun2> lsit = JSONArray
												.parseArray(
														jsonObject
																.getString("data"),
														Pinglun2.class);
										// Example: the adapter reports 10 rows, this page brings
										// 10, and totalCount is 20; b = 20 >= 20, so mLoadOver
										// becomes true and the next pull-up calls loadOver instead
										// of requesting.
										int b = adapter.getCount()
												+ lsit.size();
										if (b >= Integer.valueOf(total))
										{
											mLoadOver = true;
											Log.e("333333", "88888");
										}
										// Each parsed row is copied field by field into a new
										// Pinglun2 before it joins mlist.
										for (int i = 0; i < lsit.size(); i++) {
											Pinglun2 stop = new Pinglun2();
											stop.setAdd_time(lsit.get(i)
													.getAdd_time());
											stop.setContent(lsit.get(i)
													.getContent());
											stop.setSpeed(lsit.get(i)
													.getSpeed());
											stop.setService(lsit.get(i)
													.getService());
											stop.setHead(lsit.get(i).getHead());
											stop.setName(lsit.get(i).getName());
											stop.setScontent(lsit.get(i)
													.getScontent());
											stop.setSn(lsit.get(i).getSn());
											mlist.add(stop);
										}
										Log.e("adapter", adapter.getCount()
												+ "");

										adapter.notifyDataSetChanged();
										mPullRefreshListView.onRefreshComplete();

									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error the page is rolled back and the spinner is stopped,
							// the same as in onFailure.
							if (start > 1) {
								start--;
							}
							mPullRefreshListView.onRefreshComplete();
						}

					}
				});

	}

	private void init() {
		mlist = new ArrayList<Pinglun2>();
		title = (RelativeLayout) findViewById(R.id.title);
		back = (ImageView) title.findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		// BOTH turns on pull-down and pull-up, which reach onPullDownToRefresh and
		// onPullUpToRefresh through the listener set below.
		mPullRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		adapter = new PinlunAdapter3(this, mlist);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

		// Passing this compiles only because BaseActivity is a View.OnClickListener; the clicks
		// land in onClick below.
		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		txtwei.setOnClickListener(this);

		setTxtColor(txtHead);
		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Example: a display 1080 pixels wide gives curTxt = 270, and the first tab sits at offset
		// 0.
		curTxt = disWidth / 4;
		img_trans_bar.smoothScrollTo(curTxt * (0), 0);

	}

	/**
	 * Gives the chosen tab the deepcook color and the other three deepwhite; any other view id
	 * changes nothing.
	 */
	private void setTxtColor(TextView endTxt) {
		switch (endTxt.getId()) {
		case R.id.txtHead:
			txtHead.setTextColor(getResources().getColor(R.color.deepcook));
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtScience:
			txtScience.setTextColor(getResources().getColor(R.color.deepcook));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			break;

		case R.id.txtFinance:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepcook));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtwei:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepcook));
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab clears the list, sets index and status, resets the page to 1, reloads, and
		// moves the indicator by curTxt times minus the tab number.
		switch (v.getId()) {
		case R.id.txtHead:

			mlist.clear();
			adapter.notifyDataSetChanged();
			index = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (0), 0);
			setTxtColor(txtHead);
			break;

		case R.id.txtScience:
			mlist.clear();
			adapter.notifyDataSetChanged();
			index = 1;
			status = 3;
			start = 1;
			getMUli();
			// Example: with curTxt = 270 the good tab scrolls to -270, medium to -540 and bad to
			// -810.
			img_trans_bar.smoothScrollTo(curTxt * (-1), 0);
			setTxtColor(txtScience);
			break;

		case R.id.txtFinance:
			mlist.clear();
			adapter.notifyDataSetChanged();
			index = 2;
			status = 2;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (-2), 0);
			setTxtColor(txtFinance);
			break;
		case R.id.txtwei:
			mlist.clear();
			adapter.notifyDataSetChanged();
			index = 3;
			status = 1;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (-3), 0);
			setTxtColor(txtwei);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Paging starts over from page 1, and the list is cleared before the request, so the
		// adapter count used for the mLoadOver check starts again from zero.
		start = 1;
		mLoadOver = false;
		mlist.clear();
		adapter.notifyDataSetChanged();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// start is raised before the request; both failure paths in getMUli lower it again.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			loadOver();
		}

	}

	private void loadOver() {
		// 短暂延时后结束刷新并提示已全部加载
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
	 * Created with no Looper argument while the activity is constructed, so handleMessage runs on
	 * the main thread, where the toast and view updates are allowed; only message 1 is handled.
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
