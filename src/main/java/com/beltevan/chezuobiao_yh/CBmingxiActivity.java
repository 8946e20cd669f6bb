/*
 * Shows a list of Cbmx records fetched from a backend in a pull-to-refresh list. onCreate reads
 * the stored token and the intent extras, init builds the views and binds mlist to
 * CbmingxiAdapter, and then getMUli posts the token and appends the parsed records to mlist before
 * it notifies the adapter. Tab clicks in onClick, and a nonzero static one seen in onResume, clear
 * mlist and reload it. surehuo and pay_for post an id taken from mlist by position: surehuo
 * removes that row on code 0, and pay_for dismisses pop. loadOver waits briefly, then ends the
 * refresh through mHandler on the main thread.
 */
package com.beltevan.chezuobiao_yh;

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
import com.beltevan.chezuobiao_yh.adapteer.CbmingxiAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Cbmx;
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

public class CBmingxiActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	 private View parentView;
	PullToRefreshListView mPullRefreshListView;
	 CbmingxiAdapter adapter;
	/**
	 * The adapter is given this list instance, so any change to it is shown after
	 * notifyDataSetChanged. It is created in init and never replaced, and every loader and remover
	 * works on it.
	 */
	List<Cbmx> mlist;
	private TextView txtHead, txtScience, txtFinance,txtwancheng,txtwei;
	private boolean mLoadOver = false;
	private int start = 1, index, curTxt,status;
	private TextView center, jilu;
	String token, newpwd,str,city,area,location;
	private String  dingid;
	private ImageView back;
	private RelativeLayout title;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	/**
	 * A static flag shared by all instances: code that sets it nonzero makes the next onResume
	 * reload the list once.
	 */
	public static int one = 0;
	private SlidingView3 img_trans_bar;

	Map<Integer, Integer> mast;
	int poz;
	Button shenq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srmingxi);
		// This inflates a separate copy of the layout; the findViewById calls in init search the
		// content view set just above, not parentView.
		parentView = getLayoutInflater().inflate(R.layout.srmingxi, null);
		mast = new HashMap<Integer, Integer>();
		token = DBSharedPreferences.getPreferences().GetResultString(
				"token", "");
		newpwd = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("pay_password", "");
		city=getIntent().getStringExtra("city");
		area=getIntent().getStringExtra("area");
		location=getIntent().getStringExtra("location");

		// init must run before getMUli, because the response handler uses mlist, adapter and
		// mPullRefreshListView, which init creates.
		init();
		
		getMUli();
	}
	//加载车币明细
		private void getMUli() {
			mLoadOver = false;
			RequestParams params = new RequestParams();
			params.put("token",Constants.gettoken(this));
		   	AsyncHttpClient client = new AsyncHttpClient();
			// The handler is created on the main thread, so loopj delivers onSuccess and onFailure
			// there, where touching the adapter and the views is allowed.
			client.post("https://api.app-backend.example/api.php/User/car_info", params,
					new AsyncHttpResponseHandler() {
				  
				
						 
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] responseBody, Throwable arg3) {
							// Only a toast is shown here; onRefreshComplete is not called on this
							// path.
							showToast("请求失败");
						}
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] responseBody) {
							
							Log.e("33333", new String(responseBody));
							new String(responseBody);
							
							try {
								
								// A missing key or a non-numeric code throws JSONException, which
								// skips everything below, including onRefreshComplete.
								JSONObject jsonObject = new JSONObject(new String(responseBody));
							    // "status" is read as a string and parsed again as its own JSON
							    // object. A code of 0 means success. Any other code leaves the
							    // list untouched, ends the refresh spinner and shows the msg.
							    JSONObject jsonObject2=new JSONObject(jsonObject.getString("status"));
								int code=jsonObject2.getInt("code");
								if (code == 0) {
									
									// Emptiness is checked by comparing the raw text with "[]".
									// Any other text, such as an array with spaces, goes to the
									// parse branch, where an empty array adds nothing.
									if (jsonObject.getString("data").equals("[]")) {
										
										showToast("没有数据");
										adapter.notifyDataSetChanged();
										mPullRefreshListView.onRefreshComplete();
										
									}else{
									
										String data = jsonObject.getString("data");
										// fastjson builds Cbmx objects from the array, and each
										// one is copied into a new Cbmx carrying only money,
										// add_time, type and status.
										List<Cbmx> lsit = JSONArray
												.parseArray(data    , Cbmx.class);
										for (int i = 0; i < lsit.size(); i++) {
											Cbmx root = new Cbmx();
												root.setMoney(lsit.get(i).getMoney());
												root.setAdd_time(lsit.get(i).getAdd_time());
												root.setMoney(lsit.get(i).getMoney());
												root.setAdd_time(lsit.get(i).getAdd_time());
												root.setType(lsit.get(i).getType());
												root.setStatus(lsit.get(i).getStatus());
											
											// Records are appended, not replaced, so callers that
											// want a fresh list clear mlist before calling
											// getMUli.
											mlist.add(root);
										}
										adapter.notifyDataSetChanged();
										mPullRefreshListView.onRefreshComplete();
									}
							
							
								} else {
									mPullRefreshListView.onRefreshComplete();
									showToast(jsonObject2.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						

						}
						
					});

		}



	@Override
	protected void onResume() {
		super.onResume();
		// For example, if one was set to 1 while another screen was open, it is reset to 0 here so
		// that only this first resume triggers a reload.
		if (one != 0) {
			one = 0;
			start = 1;

			// The list is cleared first because getMUli appends to it.
			mlist.clear();
			getMUli();

		}
	}

	private void init() {
		
		mlist = new ArrayList<Cbmx>();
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
		center.setText("车 币 明 细");
		txtHead = (TextView) findViewById(R.id.txtHead);
		txtScience = (TextView) findViewById(R.id.txtScience);
		txtFinance = (TextView) findViewById(R.id.txtFinance);
		txtwei = (TextView) findViewById(R.id.txtwei);
		txtwancheng = (TextView) findViewById(R.id.txtwanc);
		img_trans_bar = (SlidingView3) findViewById(R.id.slidingView2);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.stop_listview);
		// Mode BOTH lets the list be pulled from the top and from the bottom.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new CbmingxiAdapter(this,mlist );
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
			}
		});
	}

	
	
	
	/**
	 * Gives the tab passed in the deepcook colour and the other four the deepwhite colour,
	 * choosing by view id. An id outside the five tabs leaves all colours unchanged.
	 */
	private void setTxtColor(TextView endTxt) {
		switch (endTxt.getId()) {
	case R.id.txtHead:
			txtHead.setTextColor(this.getResources().getColor(R.color.deepcook));
			txtScience.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(this.getResources().getColor(R.color.deepwhite));
			break;
	case R.id.txtScience:
			txtScience.setTextColor(this.getResources().getColor(R.color.deepcook));
			txtHead.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(this.getResources().getColor(R.color.deepwhite));
			break;
	case R.id.txtFinance:
			txtScience.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(this.getResources().getColor(R.color.deepcook));
			txtwei.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(this.getResources().getColor(R.color.deepwhite));
			break;
	case R.id.txtwei:
			txtScience.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(this.getResources().getColor(R.color.deepcook));
			txtwancheng.setTextColor(this.getResources().getColor(R.color.deepwhite));
			break;
	case R.id.txtwanc:
			txtScience.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwei.setTextColor(this.getResources().getColor(R.color.deepwhite));
			txtwancheng.setTextColor(this.getResources().getColor(R.color.deepcook));
			break;
		}

	}

	/**
	 * Posts the id of the row at poz. On code 0 it removes that row by index. The index is taken
	 * at call time, so the removal assumes mlist has not been cleared or reordered before the
	 * response arrives.
	 */
	private void surehuo(final int poz) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		// poz must be within mlist's bounds here, or get throws IndexOutOfBoundsException.
		params.put("id", mlist.get(poz).getId());
		Log.e("id", mlist.get(poz).getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-backend.example/api.php/Order/confirmReceipt",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] responseBody, Throwable arg3) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));

							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));



							int code = jsonObject2.getInt("code");


							if (code == 0) {
								// remove(int) removes by position, not by value.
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

		// The width of the first tab sets the scroll step. For example, if it is 180 px, clicking
		// txtFinance calls smoothScrollTo(180 * -2, 0), which is smoothScrollTo(-360, 0).
		curTxt = txtHead.getWidth();
		switch (v.getId()) {

		case R.id.txtHead:
			// Every tab branch clears mlist, resets start to 1 and calls getMUli, so each tab
			// switch starts from an empty list.
			mlist.clear();
			index = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (0), 0);

			setTxtColor(txtHead);
			break;
		case R.id.txtScience:
			mlist.clear();
			index = 1;
			status = 0;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (-1), 0);

			setTxtColor(txtScience);
			break;
		case R.id.txtFinance:
			mlist.clear();
			index = 2;
			status = 1;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (-2), 0);

			setTxtColor(txtFinance);
			break;

		case R.id.txtwei:
			mlist.clear();
			index = 3;
			status = 2;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (-3), 0);

			setTxtColor(txtwei);
			break;
		case R.id.txtwanc:
			mlist.clear();
			index = 3;
			status = 3;
			start = 1;
			getMUli();
			img_trans_bar.smoothScrollTo(curTxt * (-4), 0);

			setTxtColor(txtwancheng);
			break;
		}

	}

	/**
	 * Both pull callbacks are empty, so in this class a pull gesture starts no request.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Sleeps 400 ms on a background thread, then sends message 1 to mHandler. If the thread is
	 * interrupted during the sleep, no message is sent and the refresh is not ended.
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
	 * The no-argument Handler binds to the looper of the thread that creates it. The activity is
	 * built on the main thread, so handleMessage runs there and may update the adapter and the
	 * list view.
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

	
	/**
	 * Sends the pay password str with the id of the row at the field poz, not a parameter. Code 0
	 * shows a toast, code 10000 shows the server's msg, and any other code shows nothing. Whenever
	 * the response parses, pop is dismissed and ll_popup's animation is cleared; a JSONException
	 * skips both.
	 */
	private void pay_for(String str) {

		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", str);
		params.put("id", mlist.get(poz).getId());
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-backend.example/api.php/Order/Pay",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] responseBody, Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));

							  
							
							
							JSONObject jsonObject2=new JSONObject(jsonObject.getString("status"));
							int code=jsonObject2.getInt("code");
							
							
							if (code == 0) {
								showToast("支付成功");
							}else
							
								if (code == 10000) {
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

	/**
	 * Dismissing the popup runs no extra action.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {

		}
	}
	
}
