/*
 * Shows the user's orders in a pull-to-refresh list with five filter tabs, loading them page by
 * page from the order list endpoint. Each tab click or pull-down clears mlist, resets the page to
 * 1 and calls getMUli. getMUli appends the parsed orders to mlist and refreshes the adapter. A
 * request sequence number makes late replies from earlier requests get dropped. A separate popup
 * takes a payment password, checks it against a stored hash and only then posts the payment.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.CbdingAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Dingdan;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.beltevan.chezuobiao_yh.view.SlidingView3;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheBiDingdan extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private PopupWindow pop;
	private LinearLayout ll_popup;

	private View parentView;
	private RelativeLayout title;
	private ImageView back;
	private TextView jilu;
	private TextView center;
	private TextView txtHead, txtScience, txtFinance, txtwancheng, txtwei;
	/**
	 * Receives negative multiples of curTxt through smoothScrollTo to mark the selected tab.
	 */
	private SlidingView3 img_trans_bar;// 移动下划线布的控件
	/**
	 * One fifth of the screen width, the step between tab positions; with a 1080 px display it is
	 * 216.
	 */
	private int curTxt;// 指示角标
	private String dingid;
	/**
	 * Set once the loaded rows reach the server's totalCount; pull-up then only shows the
	 * loading-over toast instead of requesting another page.
	 */
	private boolean mLoadOver = false;

	List<Dingdan> mlist;
	PullToRefreshListView mPullRefreshListView;
	CbdingAdapter adapter;
	String token;
	String str;
	Map<Integer, Integer> mast;
	PasswordView pwdView;
	Button shenq;
	private String newpwd;
	private int index;
	private int status;
	int poz;
	/**
	 * Public static flag; onResume reloads from page one whenever it is non-zero and then resets
	 * it to 0.
	 */
	public static int one = 0;
	String city;
	String area;
	String location;
	int type;

	/**
	 * The intent extras must be read before init, because init checks type to choose the starting
	 * tab and its first request. The token and stored pay password hash are read first as well,
	 * since getMUli and the popup use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chebidingdan);
		parentView = getLayoutInflater().inflate(R.layout.chebidingdan, null);
		mast = new HashMap<Integer, Integer>();
		token = DBSharedPreferences.getPreferences().GetResultString("token", "");
		newpwd = DBSharedPreferences.getPreferences().init(this).GetResultString("pay_password", "");
		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		location = getIntent().getStringExtra("location");
		type = getIntent().getIntExtra("type", 0);
		init();
		init2();
	}

	/**
	 * 密码框
	 */
	private void init2() {
		// A background drawable is set together with setOutsideTouchable, so a touch outside the
		// popup closes it. The input method settings let the keyboard resize the window instead of
		// covering the password field.
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);

		pop.setOutsideTouchable(true);

		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				pop.dismiss();
				ll_popup.clearAnimation();

			}

		});

		pwdView = (PasswordView) view.findViewById(R.id.pwd_view);
		pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// Wraps the entered digits in a fixed prefix and suffix and takes the MD5. The
				// result is compared with the pay_password hash kept in preferences. Only a match
				// sends the plain digits to pay_for; otherwise a mismatch toast is shown and
				// nothing is sent.
				String str = "fuck" + pwdView.getStrPassword() + "fuck";

				str = MD5Encryption.toMD5(str);

				if (str.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());
				} else {
					showToast("密码不一致");
				}
			}
		});

	}

	/**
	 * Page number sent as "page"; it starts at 1, and pull-up increments it before each extra
	 * request.
	 */
	private int start = 1;
	/**
	 * Incremented by every getMUli call; a reply is applied only if its captured value still
	 * equals this field.
	 */
	private int reqSeq = 0;

	/**
	 * 订单
	 */
	private void getMUli() {
		mLoadOver = false;
		// Capturing the sequence here means that if the user switches tabs twice quickly, the
		// first tab's reply arrives with seq 1 while reqSeq is already 2, and it is ignored.
		final int seq = ++reqSeq;
		RequestParams params = new RequestParams();
		params.put("page", start);
		params.put("token", token);
		Log.e("11111", "page" + start);
		// Index 0 is the all-orders tab and sends no status filter. The other tabs send their
		// status value (0 to 3).
		if (index != 0) {
			params.put("status", status);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/orderLists", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only onSuccess makes this check; onFailure still runs for stale requests.
				if (seq != reqSeq) {
					return;
				}
				Log.e("33333", new String(responseBody));
				String responseString = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));

					// The reply nests a status object carrying the numeric code; 0 means success.
					// Any other code skips all list updates.
					JSONObject js = new JSONObject(jsonObject.getString("status"));
					int code = js.getInt("code");
					if (code == 0) {
						Log.e("33333", "3333");
						// An empty data array means there are no orders. The adapter is still
						// notified, so a list cleared by the caller shows empty, and the refresh
						// spinner is stopped.
						if (jsonObject.getString("data").equals("[]")) {
							showToast("没有数据");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else {
							JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
							// The paging object is read from the top-level reply, while the order
							// array sits inside data.data.
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("paging"));
							String total = jsonObject2.getString("totalCount");
							String data = jsonObject3.getString("data");

							Log.e("33333", "22222");
							if (total.equals("0")) {
								showToast("没有数据");
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							} else {
								List<Dingdan> lsit = JSONArray.parseArray(data, Dingdan.class);
								// Uses the adapter count before this page is appended. With
								// totalCount 25, 20 rows shown and 5 new ones, 20 + 5 >= 25 sets
								// mLoadOver, so the next pull-up stops paging.
								if (adapter.getCount() + lsit.size() >= Integer.valueOf(total)) {
									mLoadOver = true;
									Log.e("333333", "88888");
								}
								Dingdan stop;
								// Each parsed order is copied field by field into a new Dingdan.
								// Only status, creation time, item list, total price, id and
								// address reach mlist.
								for (int i = 0; i < lsit.size(); i++) {
									stop = new Dingdan();
									stop.setStatus(lsit.get(i).getStatus());
									stop.setCreatetime(lsit.get(i).getCreatetime());
									stop.setList(lsit.get(i).getList());
									stop.setTotalprice(lsit.get(i).getTotalprice());
									stop.setId(lsit.get(i).getId());
									stop.setAddress(lsit.get(i).getAddress());
									mlist.add(stop);
								}

								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}

						}
					}

				} catch (JSONException e1) {
					// A malformed reply is treated like a failed request: a toast is shown and the
					// refresh indicator is stopped.
					e1.printStackTrace();
					showToast("请求失败");
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Rolls the page back after a failed load-more, so the next pull-up asks for the
				// same page again. For example, start 3 fails, becomes 2, and the next pull-up
				// requests 3 once more. Page 1 is never lowered.
				if (start > 1) {
					start--;
				}
				showToast("请求失败");
				mPullRefreshListView.onRefreshComplete();
			}
		});

	}

	protected void onResume() {
		super.onResume();
		if (one != 0) {
			one = 0;
			start = 1;
			mlist.clear();
			getMUli();
		}

	};

	private void init() {
		mlist = new ArrayList<Dingdan>();
		title = (RelativeLayout) findViewById(R.id.title);
		back = (ImageView) title.findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();
			}
		});
		jilu = (TextView) title.findViewById(R.id.right_img);
		center = (TextView) title.findViewById(R.id.title_text);
		center.setText("我的订单");
		txtHead = (TextView) findViewById(R.id.txtHead);
		txtScience = (TextView) findViewById(R.id.txtScience);
		txtFinance = (TextView) findViewById(R.id.txtFinance);
		txtwei = (TextView) findViewById(R.id.txtwei);
		txtwancheng = (TextView) findViewById(R.id.txtwanc);
		img_trans_bar = (SlidingView3) findViewById(R.id.slidingView2);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.stop_listview);
		// BOTH enables pull-down (onPullDownToRefresh, reload) and pull-up (onPullUpToRefresh,
		// next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new CbdingAdapter(this, mlist, getLayoutInflater(), mast);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(CheBiDingdan.this, PingjialiebianActivity.class);
				// The click position is offset by one relative to mlist, so position - 1 picks the
				// order. The extras carry its item list, status, time, id and address to the next
				// screen.
				it.putExtra("id", (Serializable) mlist.get(position - 1).getList());
				it.putExtra("state", mlist.get(position - 1).getStatus());
				it.putExtra("time", mlist.get(position - 1).getCreatetime());
				it.putExtra("bianhao", mlist.get(position - 1).getId());
				it.putExtra("adress", mlist.get(position - 1).getAddress());
				startActivity(it);
			}
		});

		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		txtwei.setOnClickListener(this);
		txtwancheng.setOnClickListener(this);
		// Type 1 opens on the third tab with status 1, matching a click on txtFinance. Any other
		// type opens the unfiltered first tab.
		if (type == 1) {
			index = 2;
			setTxtColor(txtFinance);
			int disWidth = getWindowManager().getDefaultDisplay().getWidth();
			curTxt = disWidth / 5;
			img_trans_bar.smoothScrollTo(curTxt * -2, 0);
			status = 1;
			getMUli();
		} else {
			setTxtColor(txtHead);
			int disWidth = getWindowManager().getDefaultDisplay().getWidth();
			curTxt = disWidth / 5;
			img_trans_bar.smoothScrollTo(curTxt * 0, 0);
			getMUli();
		}

	}

	/**
	 * TextView状态改变
	 */
	private void setTxtColor(TextView endTxt) {
		// Gives the chosen tab the deepcook colour and the other four deepwhite. An id outside the
		// five tabs changes nothing.
		switch (endTxt.getId()) {
		case R.id.txtHead:
			txtHead.setTextColor(getResources().getColor(R.color.deepcook));
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtScience:
			txtScience.setTextColor(getResources().getColor(R.color.deepcook));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));

			break;
		case R.id.txtFinance:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepcook));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
			break;

		case R.id.txtwei:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepcook));
			txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtwanc:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(getResources().getColor(R.color.deepcook));
			break;

		}

	}

	/**
	 * 确认收货-改变订单状态
	 */
	private void surehuo(final int poz) {
		// Posts the confirm-receipt request for the order at poz. On code 0 that row is removed
		// from mlist and the list is redrawn. Other codes and parse errors leave the list as it
		// is.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("id", mlist.get(poz).getId());
		Log.e("id",mlist.get(poz).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/confirmReceipt", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String responseString = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));

					JSONObject js = new JSONObject(jsonObject.getString("status"));
					int code = js.getInt("code");
					if (code == 0) {
						mlist.remove(poz);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every tab clears mlist, sets index and status, restarts at page 1 and requests data. It
		// then moves the indicator to curTxt times minus the tab's position (0 to 4) and recolours
		// the tabs.
		switch (v.getId()) {
		case R.id.txtHead:
			mlist.clear();
			 index = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * 0, 0);// 下划线初始滑动到原点
			setTxtColor(txtHead);
			break;
		case R.id.txtScience:
			mlist.clear();
			index = 1;
			status = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -1, 0);// 下划线滑动到对应标签
			setTxtColor(txtScience);
			break;

		case R.id.txtFinance:
			mlist.clear();
			index = 2;
			status = 1;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -2, 0);// 下划线滑动到对应标签
			setTxtColor(txtFinance);
			break;

		case R.id.txtwei:
			mlist.clear();
			index = 3;
			status = 2;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -3, 0);// 下划线滑动到对应标签
			setTxtColor(txtwei);

			break;

		case R.id.txtwanc:
			mlist.clear();
			index = 3;
			status = 3;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -4, 0);// 下划线滑动到对应标签
			setTxtColor(txtwancheng);

			break;

		default:

			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label uses the device's locale to show the abbreviated current date and time as the
		// last-updated text.
		String lable = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// A pull-down always reloads from page 1 and clears mLoadOver, so paging can start again
		// even after the end was reached.
		start = 1;
		mLoadOver = false;
		mlist.clear();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Pull-up asks for the next page only while mLoadOver is false. Otherwise loadOver
		// finishes the gesture without a request.
		if (!mLoadOver) {
			start++;

			getMUli();
		} else {
			loadOver();
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there.
	 * What 1 shows the loading-over toast, notifies the adapter and ends the refresh animation.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		}
	};

	/**
	 * Waits 400 ms on a background thread, then posts message 1 to mHandler. The refresh is ended
	 * from the main thread rather than inside the pull-up callback.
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
	 * 支付
	 */
	private void pay_for(String str) {
		// Sends the plain pay password, the order id taken from mlist at poz and the token to the
		// payment endpoint.
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", str);
		params.put("id", mlist.get(poz).getId());
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/Pay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String responseString = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));

					JSONObject js = new JSONObject(jsonObject.getString("status"));
					int code = js.getInt("code");
					// Code 0 shows a success toast, and code 10000 shows the server's msg text.
					// The popup is dismissed for any reply that parses, whatever its code.
					if (code == 0) {
						showToast("支付成功");
					} else if (code == 10000) {
						showToast(js.getString("msg"));
					}
					pop.dismiss();
					ll_popup.clearAnimation();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("请求失败");
			}
		});
	}

	/**
	 * Implements PopupWindow.OnDismissListener with an empty onDismiss, so attaching it to a popup
	 * adds no behaviour.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override

		public void onDismiss() {

		}

	}

}
