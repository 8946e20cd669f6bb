/*
 * Shows the user's service orders in a paged pull-to-refresh list with five status tabs. getMUli
 * posts the page number, token and status filter, then appends the parsed items to mlist, which
 * the adapter shares. reqSeq lets only the latest request's reply change the list. Tab clicks,
 * pull-down and onResume (when the static flag one is set) reset to page 1 and reload, and pull-up
 * advances the page until mLoadOver. A popup password pad checks the typed password against a
 * stored hash before pay_for posts a payment for the order at poz.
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
import android.view.ViewGroup;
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
import com.beltevan.chezuobiao_yh.adapteer.O2odingAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.O2o_item;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.beltevan.chezuobiao_yh.view.SlidingView3;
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

public class O2oDingdan extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * When this is nonzero, the next onResume clears the list and reloads from page 1, then sets
	 * it back to 0.
	 */
	public static int one = 0;
	String token;
	private PopupWindow pop;
	private String dingid;
	private int index;
	private RelativeLayout title;
	private SlidingView3 img_trans_bar;
	private ImageView back;
	private TextView center;
	private TextView txtHead;
	private TextView txtScience;
	private TextView txtFinance;
	private TextView txtwei;
	private TextView txtwancheng;
	/**
	 * Width of one tab, a fifth of the display width; tab k scrolls the bar to curTxt * -k. For
	 * example, a 1080 px display gives 216, so the third tab scrolls to -432.
	 */
	private int curTxt;
	/**
	 * Index into mlist of the last tapped row (list position minus one); pay_for also reads it to
	 * pick the order id.
	 */
	int poz;
	List<O2o_item> mlist;
	O2odingAdapter adapter;
	String str;

	/**
	 * Shared with the adapter; cleared together with mlist on tab change and onResume so both
	 * start empty.
	 */
	Map<Integer, Integer> mast;

	PullToRefreshListView mPullRefreshListView;
	private LinearLayout ll_popup;
	PasswordView pwdView;
	/**
	 * Filter value sent as "status"; the default 1 matches the first tab highlighted in init.
	 */
	private int status = 1;
	Button shenq;
	/**
	 * Set once the loaded rows reach the server's totalCount; after that, pull-up only ends the
	 * refresh instead of requesting another page.
	 */
	private boolean mLoadOver = false;
	/**
	 * 1-based page number sent as "page"; reset to 1 whenever the list is cleared.
	 */
	private int start = 1;
	/**
	 * Raised by each getMUli call; callbacks compare it with their captured seq so a slow reply
	 * for an earlier tab or page is dropped.
	 */
	private int reqSeq = 0;
	/**
	 * Created on the main thread, so handleMessage runs there; message 1 from loadOver shows the
	 * end-of-data toast and closes the refresh indicator.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();

			}
		}
	};
	private TextView jilu;
	private View parentView;
	private String newpwd;
	String area;
	String location;
	String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.o2odingdan);
		parentView = getLayoutInflater().inflate(R.layout.o2odingdan, null);
		mast = new HashMap<Integer, Integer>();
		// Read before init so getMUli already has the token; pay_password holds the hash that the
		// password pad compares against.
		token = DBSharedPreferences.getPreferences().GetResultString("token",
				"");
		newpwd = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("pay_password", "");
		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		location = getIntent().getStringExtra("location");
		// init must run first: it creates mlist and the adapter that getMUli's callbacks write to,
		// and init2 builds the payment popup.
		init();
		init2();
		getMUli();

	}

	private void init2() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background together with outside-touchable lets touches outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new poponDismissListener());
		pop.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		// Tapping the backdrop or the cancel icon both dismiss the popup and stop any animation on
		// ll_popup.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		pwdView = (PasswordView) view.findViewById(R.id.pwd_view);
		pwdView.getCancelImageView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pop.dismiss();
						ll_popup.clearAnimation();
					}
				});

		// Runs once the pad is full: the digits are wrapped in a fixed prefix and suffix,
		// MD5-hashed and compared with the stored hash. On a match the raw password goes to
		// pay_for; otherwise an error toast is shown and no request is sent.
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				String sign = "fuck" + pwdView.getStrPassword() + "fuck";
				sign = MD5Encryption.toMD5(sign);
				if (sign.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());
				} else {
					showToast("密码不一致");
				}

			}
		});

	}

	private void getMUli() {
		mLoadOver = false;
		// Captured per call; it is final so the anonymous handlers can compare it with reqSeq when
		// the reply arrives.
		final int seq = ++reqSeq;

		RequestParams params = new RequestParams();
		params.put("page", start);
		params.put("token", token);
		// The status filter is sent whenever index is not -1; otherwise the request carries only
		// page and token.
		if (index != -1) {
			params.put("status", status);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.ordersvc.example/api.php?s=/User/serve_order_lists", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failure from an outdated request is ignored so it cannot close the
						// refresh started by a newer one.
						if (seq != reqSeq) {
							return;
						}
						showToast("请求失败");
						mPullRefreshListView.onRefreshComplete();

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String json = new String(responseBody);

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(new String(responseBody));
							JSONObject sta = new JSONObject(jsonObject
									.getString("status"));
							int code = sta.getInt("code");
							// The check comes after parsing but before any list change, so a stale
							// successful reply leaves mlist untouched. A JSONException anywhere in
							// this block only prints a stack trace.
							if (seq != reqSeq) {
								return;
							}
							if (code == 0) {
								Log.e("33333", "3333");
								// "data" is compared as raw text, so an empty JSON array means no
								// rows for this page; the list keeps whatever it already held.
								if (jsonObject.getString("data").equals("[]")) {
									showToast("没有数据");

									adapter.notifyDataSetChanged();

									mPullRefreshListView.onRefreshComplete();
								} else {
									String total = new JSONObject(jsonObject
											.getString("paging"))
											.getString("totalCount");
									String data = jsonObject.getString("data");
									// totalCount arrives as a string; "0" is handled like an empty
									// page.
									if (total.equals("0")) {
										showToast("没有数据");
										adapter.notifyDataSetChanged();

										mPullRefreshListView
												.onRefreshComplete();

									} else {
										List<O2o_item> lsit = JSONArray
												.parseArray(data,
														O2o_item.class);
										// Uses the adapter count before this page is added. For
										// example, with 20 rows shown, 10 parsed and a total of
										// 30, 20 + 10 >= 30 sets mLoadOver, so the next pull-up
										// requests nothing.
										if (adapter.getCount() + lsit.size() >= Integer
												.valueOf(total)) {
											mLoadOver = true;
											Log.e("333333", "88888");
										}
										// Each parsed item is copied field by field into a new
										// O2o_item before it is appended. Only the fields set here
										// reach the adapter and the detail screen.
										for (int i = 0; i < lsit.size(); i++) {
											O2o_item stop = new O2o_item();
											stop.setStatus(lsit.get(i)
													.getStatus());
											stop.setAdd_time(lsit.get(i)
													.getAdd_time());
											stop.setSn(lsit.get(i).getSn());
											stop.setNum(lsit.get(i).getNum());
											stop.setDiscount_price(lsit.get(i)
													.getDiscount_price());
											stop.setTotalprice(lsit.get(i)
													.getTotalprice());
											stop.setId(lsit.get(i).getId());
											stop.setName(lsit.get(i).getName());
											stop.setContent(lsit.get(i)
													.getContent());

											stop.setAffirm_time(lsit.get(i)
													.getAffirm_time());
											stop.setSn_sn(lsit.get(i)
													.getSn_sn());
											stop.setEnd_time(lsit.get(i)
													.getEnd_time());
											stop.setServe_id(lsit.get(i)
													.getServe_id());
											stop.setShop_name(lsit.get(i)
													.getShop_name());
											stop.setShop_id(lsit.get(i)
													.getShop_id());
											stop.setPrice(lsit.get(i)
													.getPrice());
											stop.setTitle(lsit.get(i)
													.getTitle());
											stop.setRoll_id(lsit.get(i)
													.getRoll_id());
											stop.setDiscount_price(lsit.get(i)
													.getDiscount_price());
											mlist.add(stop);
										}
										adapter.notifyDataSetChanged();

										mPullRefreshListView
												.onRefreshComplete();
									}
								}
							} else {
								// Any nonzero status code is treated as a failure, and the refresh
								// indicator is closed.
								showToast("请求失败");
								mPullRefreshListView.onRefreshComplete();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload happens only when the flag was set while the activity was away; otherwise the
		// existing rows and page are kept.
		if (one != 0) {
			one = 0;
			start = 1;
			mlist.clear();
			mast.clear();
			getMUli();
		}
	}

	private void init() {
		// Must exist before the adapter is built, because the adapter is given this same list
		// instance and reflects every later add or clear.
		mlist = new ArrayList<O2o_item>();
		title = (RelativeLayout) findViewById(R.id.title);
		back = (ImageView) title.findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		// BOTH lets pulling from either end call onPullDownToRefresh or onPullUpToRefresh on this
		// activity.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new O2odingAdapter(O2oDingdan.this, mlist,
				getLayoutInflater(), mast);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one because list positions count a header row before mlist's first
				// item. The order is passed whole as an extra, which requires O2o_item to be
				// Serializable or Parcelable.
				poz = position - 1;
				Log.e("sssss", mlist.get(poz).getName() + poz);
				Intent it = new Intent(O2oDingdan.this, O2odingdandeail.class);
				it.putExtra("tuikuan", mlist.get(poz));
				startActivity(it);

			}
		});
		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		txtwei.setOnClickListener(this);
		txtwancheng.setOnClickListener(this);
		setTxtColor(txtHead);
		// The bar starts at offset 0, under the first tab, matching the default status 1.
		int disWidth = getWindowManager().getDefaultDisplay().getWidth();
		curTxt = disWidth / 5;
		img_trans_bar.smoothScrollTo(curTxt * 0, 0);
	}

	/**
	 * Highlights the given tab with deepcook and sets the other four to deepwhite; any other id
	 * changes nothing.
	 */
	private void setTxtColor(TextView endTxt) {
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

		default:
			break;
		}
	}

	/**
	 * 确认收货
	 * 
	 * @param poz
	 */

	private void surehuo(final int poz) {
		// Posts a receipt confirmation for the order at poz with the stored token; on code 0 that
		// row is removed from mlist. Failures and other codes change nothing on screen.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(O2oDingdan.this));
		params.put("id", mlist.get(poz).getId());
		Log.e("id", mlist.get(poz).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.ordersvc.example/api.php/Order/confirmReceipt", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String json = new String(responseBody);

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(new String(responseBody));
							JSONObject sta = new JSONObject(jsonObject
									.getString("status"));
							int code = sta.getInt("code");
							if (code == 0) {
								mlist.remove(poz);
								adapter.notifyDataSetChanged();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	@Override
	public void onClick(View v) {
		// Each tab clears both collections before the request so the new rows are not appended to
		// the old tab's rows. The tabs map in order to status 1, 0, 6, 2 and 3, and set index to
		// 1, 1, 2, 3 and 3; only status reaches the request.
		switch (v.getId()) {
		case R.id.txtHead:
			mlist.clear();
			mast.clear();
			index = 1;
			start = 1;
			status = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * 0, 0);
			setTxtColor(txtHead);
			break;
		case R.id.txtScience:
			mlist.clear();
			mast.clear();
			index = 1;
			status = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -1, 0);
			setTxtColor(txtScience);
			break;
		case R.id.txtFinance:
			mlist.clear();
			mast.clear();
			index = 2;
			status = 6;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -2, 0);
			setTxtColor(txtFinance);
			break;
		case R.id.txtwei:
			mlist.clear();
			mast.clear();
			index = 3;
			status = 2;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -3, 0);
			setTxtColor(txtwei);
			break;
		case R.id.txtwanc:
			mlist.clear();
			mast.clear();
			index = 3;
			status = 3;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -4, 0);
			setTxtColor(txtwancheng);
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(this.getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

		// 下拉刷新时重新从第一页加载数据
		start = 1;
		mLoadOver = false;

		// Clearing before getMUli means the adapter count starts at 0 for the end-of-data check;
		// mast is not cleared here.
		mlist.clear();
		getMUli();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(this.getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// When more pages remain, the page number is raised before the request, so page n+1 is
		// appended to the rows already shown.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			loadOver();
		}

	}

	/**
	 * 全部加载完成
	 */
	private void loadOver() {
		// Sleeps about 400 ms on a background thread, then posts message 1 so the refresh
		// indicator is closed on the UI thread.
		new Thread(new Runnable() {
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

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
		}

	}

	private void pay_for(String pwd) {
		// Posts the typed password, the id of the order at poz and the token; the popup is
		// dismissed after a failure and after any reply that parses.
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", pwd);
		params.put("id", mlist.get(poz).getId());
		params.put("token", Constants.gettoken(O2oDingdan.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.ordersvc.example/api.php/Order/Pay", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("请求失败");
						pop.dismiss();
						ll_popup.clearAnimation();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String json = new String(responseBody);

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(new String(responseBody));
							JSONObject sta = new JSONObject(jsonObject
									.getString("status"));
							int code = sta.getInt("code");
							// Code 0 shows a success toast and 10000 shows the server's msg text;
							// any other code dismisses the popup without a message.
							if (code == 0) {
								showToast("支付成功");
							} else if (code == 10000) {
								showToast(sta.getString("msg"));
							}
							pop.dismiss();
							ll_popup.clearAnimation();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

}
