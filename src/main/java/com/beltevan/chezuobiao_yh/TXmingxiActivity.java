/*
 * Shows a list of deposit records that is fetched from a remote API and can be filtered by status
 * using a row of five tabs. getMUli posts the session token, plus a status code when a non-first
 * tab is active. It appends each returned record's money, add_time and status to mlist, which
 * backs the adapter of a pull-to-refresh list. A tab click clears mlist, sets index and status,
 * refetches, slides the indicator bar and recolours the labels. onResume refetches when the static
 * flag one is non-zero. surehuo and pay_for post order actions for the entry at a list position.
 */
package com.beltevan.chezuobiao_yh;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.TxmingxiAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Txminxi;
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

public class TXmingxiActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private RelativeLayout title;
	private ImageView back;
	private TextView jilu, center;
	private TextView txtHead, txtScience, txtFinance, txtwei, txtwancheng;
	private SlidingView3 img_trans_bar;
	/**
	 * Reset to false at the start of every fetch in getMUli.
	 */
	private boolean mLoadOver = false;
	/**
	 * index only matters as zero versus non-zero: zero sends no status filter, otherwise status is
	 * sent.
	 */
	private int index, status;
	private int curTxt;
	/**
	 * Reset to 1 whenever the list is rebuilt; the request built in getMUli does not include it.
	 */
	private int start = 1;
	TxmingxiAdapter adapter ;
	List<Txminxi> mlist;
	PullToRefreshListView mPullRefreshListView;
	Map<Integer, Integer> mast;
	private View parentView;

	private LinearLayout ll_popup;
	private PopupWindow pop;
	private String dingid;
	private String newpwd;
	/**
	 * Static, so it is shared by every instance; onResume reloads and sets it back to 0 when it is
	 * non-zero.
	 */
	public static int one = 0;
	Button shenq;
	int poz;
	String str;
	String city, area, location;
	/**
	 * Only what == 1 is handled: it shows the loading-over toast, redraws the list and stops the
	 * refresh indicator. loadOver sends that message about 400 ms later from a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srmingxi);
		// Inflated from a different layout than the content view and not attached here.
		parentView = getLayoutInflater().inflate(R.layout.txmingxi,
				null);
		mast = new HashMap<Integer, Integer>();
		// Stored payment password, or an empty string when none is saved.
		newpwd = DBSharedPreferences.getPreferences()
				.init(TXmingxiActivity.this)
				.GetResultString("pay_password", "");
		// Each extra is null when the launching intent did not supply it.
		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		location = getIntent().getStringExtra("location");

		// init must run first because it creates mlist and the adapter that the response callback
		// writes to and notifies.
		init();
		getMUli();
	}

	/**
	 * Fetches records for the current tab and appends them to mlist; the caller must clear mlist
	 * first, otherwise rows are duplicated.
	 */
	private void getMUli() {
		mLoadOver = false;
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(TXmingxiActivity.this));
		// Example: the third tab sets index 2 and status 1, so the request carries token and
		// status=1; the first tab sends the token only.
		if (index != 0) {
			params.put("status", status);
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.demo-service.example/api.php/User/deposit_info", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showToast("请求失败");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				Log.e("33333", new String(arg2));
				new String(arg2);
				try {
					// The response's "status" field is itself a JSON object string holding code
					// and msg; "data" holds the record array.
					JSONObject jsonObject = new JSONObject(
							new String(arg2));
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getString("status"));
					int ree = jsonObject2.getInt("code");
					if (ree == 0) {
						Log.e("33333", "3333");
						// Only the exact text "[]" counts as empty here; any other empty form goes
						// to the parse branch and adds zero rows.
						if (jsonObject.getString("data").equals("[]")) {
							showToast("没有数据");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else {
							String data = jsonObject.getString("data");
							List<Txminxi> lsit = JSONArray.parseArray(data,
									Txminxi.class);
							// Only money, add_time and status are copied from each parsed item
							// into a fresh Txminxi before it is appended.
							for (int i = 0; i < lsit.size(); i++) {
								Txminxi root = new Txminxi();
								root.setMoney(lsit.get(i).getMoney());
								root.setAdd_time(lsit.get(i).getAdd_time());
								root.setStatus(lsit.get(i).getStatus());
								mlist.add(root);
							}
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					} else {
						// A non-zero code keeps the current rows, ends the refresh and shows the
						// server's msg.
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
						showToast(jsonObject2.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the body or the status field is not valid JSON or a key is
					// missing; the list is left as it was.
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					showToast("请求失败");
				}

			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (one != 0) {
			one = 0;
			start = 1;
			// Cleared before refetching so the appended results replace the old rows instead of
			// following them.
			mlist.clear();

			getMUli();

		}
	}

	private void init() {
		mlist = new ArrayList<Txminxi>();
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
		center.setText("提 现 明 细");
		txtHead = (TextView) findViewById(R.id.txtHead);
		txtScience = (TextView) findViewById(R.id.txtScience);
		txtFinance = (TextView) findViewById(R.id.txtFinance);
		txtwei = (TextView) findViewById(R.id.txtwei);
		txtwancheng = (TextView) findViewById(R.id.txtwanc);

		img_trans_bar = (SlidingView3) findViewById(R.id.slidingView2);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.stop_listview);
		// Enables both the pull-down and the pull-up gestures on the list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 初始化适配器
		adapter = new TxmingxiAdapter(TXmingxiActivity.this, mlist);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		// Row taps are accepted but do nothing.
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Colours the chosen tab deepcook and the other four deepwhite; an id not among the five tabs
	 * leaves all colours unchanged.
	 */
	private void setTxtColor(TextView endTxt) {
		switch (endTxt.getId()) {
		case R.id.txtHead:
			txtHead.setTextColor(getResources().getColor(R.color.deepcook));
			txtScience
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng
					.setTextColor(getResources().getColor(R.color.deepwhite));
			break;

		case R.id.txtScience:
			txtScience.setTextColor(getResources().getColor(R.color.deepcook));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng
					.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtFinance:
			txtScience
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepcook));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng
					.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtwei:
			txtScience
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepcook));
			txtwancheng
					.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtwanc:
			txtScience
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance
					.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(getResources()
					.getColor(R.color.deepcook));
			break;

		}
	}

	/**
	 * Confirms the order at list position poz; on code 0 the same position is removed and the list
	 * redrawn. poz is read again in the callback, so mlist must not change between the request and
	 * the response. Network failures and other codes are ignored.
	 */
	private void surehuo(int poz) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(TXmingxiActivity.this));
		params.put("id", mlist.get(poz).getId());
		Log.e("id", mlist.get(poz).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.demo-service.example/api.php/Order/confirmReceipt", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(
							new String(arg2));
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getString("status"));
					int ree = jsonObject2.getInt("code");
					if (ree == 0) {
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
	public void onClick(View arg0) {
		// Each tab follows the same order: clear, set the filter, reset start, fetch, then move
		// the bar and recolour. Clearing comes before the fetch so that the asynchronous result
		// fills an empty list.
		switch (arg0.getId()) {
		case R.id.txtHead:
			mlist.clear();
			index = 0;
			start = 1;
			getMUli();
			// The bar's x offset is curTxt times the negated tab position, so the first tab
			// scrolls to 0.
			img_trans_bar.smoothScrollTo(curTxt * 0, 0);
			setTxtColor(txtHead);
			break;

		case R.id.txtScience:
			mlist.clear();
			index = 1;
			status = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -1, 0);
			setTxtColor(txtScience);
			break;
		case R.id.txtFinance:
			mlist.clear();
			index = 2;
			status = 1;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -2, 0);
			setTxtColor(txtFinance);
			break;
		case R.id.txtwei:
			mlist.clear();
			index = 3;
			status = 2;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -3, 0);
			setTxtColor(txtwei);
			break;
		case R.id.txtwanc:
			mlist.clear();
			// Shares index 3 with the previous tab; only status differs, and that is what the
			// request sends.
			index = 3;
			status = 3;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * -4, 0);
			setTxtColor(txtwancheng);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Delays the handler's message 1 by 400 ms; an interrupt skips the message, so the list is not
	 * refreshed.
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
	 * 底部弹出框消失 监听
	 * 
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		/**
		 * Dismissing the popup triggers no action.
		 */
		@Override
		public void onDismiss() {
		}
	}

	/**
	 * Pays for the entry at the field poz, not at a parameter, sending str as the payment
	 * password. Code 0 shows a success toast and 10000 shows the server msg; other codes show
	 * nothing. Any parsed response then dismisses pop and clears ll_popup's animation, so both
	 * must be non-null by then. Network failures are silent.
	 */
	private void pay_for(String str) {
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();

		params.put("pay_password",
				str);
		params.put("id", mlist.get(poz).getId());
		params.put("token", Constants.gettoken(TXmingxiActivity.this));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.demo-service.example/api.php/Order/Pay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(
							new String(arg2));
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getString("status"));
					int ree = jsonObject2.getInt("code");
					if (ree == 0) {
						showToast("支付成功");
					} else if (ree == 10000) {
						showToast(jsonObject2.getString("msg"));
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
