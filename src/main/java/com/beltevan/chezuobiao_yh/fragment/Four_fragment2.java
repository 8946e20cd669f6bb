/*
 * Shows a paged list of parking records from a server, filtered by a record type chosen with a
 * check box and a status chosen with four header tabs. A filter change, a pull-down, or a resume
 * with isok set clears mlist, resets the page to 1 and calls getMUli. The response handler in
 * getMUli appends the parsed page to mlist and notifies the adapter. A pull-up asks for the next
 * page unless mLoadOver says every record is loaded. A location listener keeps city, area and a
 * combined address that the apply button passes to the next screen.
 */
package com.beltevan.chezuobiao_yh.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.BindPhoneActivity;
import com.beltevan.chezuobiao_yh.Instructions;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.Shencode;
import com.beltevan.chezuobiao_yh.Shenqing;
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

public class Four_fragment2 extends Fragment implements OnRefreshListener2<ListView>, OnCheckedChangeListener,
		OnClickListener {
	StopAdapter adapter;
	PullToRefreshListView mPullRefreshListView;
	View view;
	List<Stop> mlist;
	Button shenq;
	CheckBox checkBox;
	/**
	 * Static, so it is shared by every instance; when it is nonzero on resume the list reloads
	 * from page 1 and the flag is reset to 0.
	 */
	static int isok = 0;
	private ImageView back;
	private TextView jilu;
	/**
	 * Sent as record_type: 1 while the check box is checked, 0 otherwise, and saved under the
	 * RecordType preference.
	 */
	int type;
	String token;
	/**
	 * Set once the adapter count before a page plus that page's size reaches totalCount; a pull-up
	 * then only ends the refresh through loadOver instead of requesting.
	 */
	private boolean mLoadOver = false;

	/**
	 * One-based page number sent as page; on failure it is stepped back for pages above 1, so a
	 * second pull-up asks for the same page again.
	 */
	private int start = 1;

	/**
	 * When non-null it overrides the stored preference and is parsed with Integer.valueOf, so it
	 * must hold a numeric string.
	 */
	public String recordType = null;
	/**
	 * Bound to the looper of the thread that creates the fragment; message 1 from loadOver shows
	 * the loaded-over toast and ends the refresh indicator.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return; // the record list is gone
			}
			if (msg.what == 1) {
				showToast(R.string.loading_over);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		};
	};

	private SlidingView2 img_trans_bar;
	private TextView txtHead, txtScience, txtFinance, txtwei, center;
	private RelativeLayout title;

	/**
	 * Width of one tab, a quarter of the display width; with a width of 1080 it is 270, and the
	 * third tab scrolls the slider to -540.
	 */
	private int curTxt;
	/**
	 * Selected tab from 0 to 3; 0 means no status parameter is sent.
	 */
	private int index;
	/**
	 * Status sent for tabs 1, 2 and 3: 1, 2 and -1 respectively.
	 */
	private int status;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.stopcar, null);
		// Without recordType the stored RecordType is used, defaulting to 1, which starts with the
		// box checked.
		type = recordType == null ? DBSharedPreferences.getPreferences().init(getActivity())
				.GetResultInt("RecordType", 1) : Integer.valueOf(recordType);
		// Started here and stopped in onDestroy; its listener refreshes city, area and locations
		// on each fix.
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
		mLocationClient.start();
		init();
		// init has already attached the check listener, so a state change here runs
		// onCheckedChanged, which saves the type and loads page 1.
		if (type == 1) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		// setChecked calls the listener only when the state actually changes, so the unchecked
		// case requests its first page directly here.
		if (!checkBox.isChecked()) {
			getMUli();
		}

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (isok != 0) {
			mlist.clear();
			start = 1;
			getMUli();
			isok = 0;
		}
	}

	/**
	 * Results are appended to mlist, never replaced, so every caller that wants a fresh list
	 * clears mlist and sets start to 1 first. Each call builds a new AsyncHttpClient and sends
	 * type, page, token and, for tabs other than the first, status.
	 */
	private void getMUli() {

		mLoadOver = false;
		RequestParams params = new RequestParams();
		params.put("record_type", type);
		params.put("page", start);
		params.put("token", Constants.gettoken(getActivity()));
		// Tab 0 keeps whatever status a previous tab set, but index 0 keeps it out of the request.
		if (index != 0) {
			params.put("status", status);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.parkapp.example/api.php/Coordinate/lists";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Callbacks can arrive after the fragment has left its activity; returning early
				// avoids using a missing context.
				if (getActivity() == null) {
					return; // the record list is gone
				}
				if (start > 1) {
					start--;
				}
				showToast("请求失败");
				mPullRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (getActivity() == null) {
					return; // the record list is gone
				}
				Log.e("33333", new String(responseBody));
				String s = new String(responseBody);
				try {
					// Expected shape is a status object with code, plus, when code is 0, a data
					// object holding paging.totalCount and a data array of records.
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					if (jsonObject2.getInt("code") == 0) {
						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
						JSONObject jsonObject4 = new JSONObject(jsonObject3.getString("paging"));
						String total = jsonObject4.getString("totalCount");
						String data = jsonObject3.getString("data");
						// totalCount is compared as a string; the list was already cleared by the
						// caller, so the view is only refreshed and the indicator stopped.
						if (total.equals("0")) {
							showToast("没有数据");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						} else {
							List<Stop> lsit = JSONArray.parseArray(data, Stop.class);

							// 让tota小于等于adapter的数量的话，标记已经加载完成
							if (adapter.getCount() + lsit.size() >= Integer.valueOf(total)) {
								mLoadOver = true;

								Log.e("333333", "88888");
							}
							// Each parsed record is copied field by field into a new Stop before
							// it is added to mlist.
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
						// Any non-zero code shows the server message and opens the login screen
						// with extra shop set to 1.
						String msg = jsonObject2.getString("msg");
						showToast(msg);
						Intent it7 = new Intent(getActivity(), LoginActivity.class);
						it7.putExtra("shop", 1);
						startActivity(it7);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Must run after the layout is inflated and before the check box state is set, since it
	 * creates mlist and the adapter and attaches every listener.
	 */
	private void init() {
		mlist = new ArrayList<Stop>();
		shenq = (Button) view.findViewById(R.id.xin_btn);
		checkBox = (CheckBox) view.findViewById(R.id.check_box);
		checkBox.setOnCheckedChangeListener(this);
		// The new-application button sends pid "no" with the address fields from the most recent
		// location fix, but only for users whose bindphone is "1"; other users get a dialog
		// leading to phone binding.
		shenq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = UserSharedPrefrerences.getUser(getActivity());
				if (user.getBindphone() != null && user.getBindphone().equals("1")) {
					Intent it6 = new Intent(getActivity(), Shenqing.class);
					it6.putExtra("pid", "no");
					it6.putExtra("location", locations);
					it6.putExtra("city", city);
					it6.putExtra("area", area);
					startActivity(it6);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提示");
					builder.setMessage("你还未绑定手机");
					builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(getActivity(), BindPhoneActivity.class));
						}
					});
					builder.setNegativeButton("取消", null);
					builder.create().show();
				}
			}
		});
		back = (ImageView) view.findViewById(R.id.back_img);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		back.setVisibility(View.INVISIBLE);
		jilu = (TextView) view.findViewById(R.id.right_img);
		jilu.setText("使用说明");
		jilu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), Instructions.class);
				startActivity(it);
			}
		});

		txtHead = (TextView) view.findViewById(R.id.txtHead);
		txtScience = (TextView) view.findViewById(R.id.txtScience);
		txtFinance = (TextView) view.findViewById(R.id.txtFinance);
		txtwei = (TextView) view.findViewById(R.id.txtwei);
		
		img_trans_bar = (SlidingView2) view.findViewById(R.id.slidingView2);

		// 下拉刷新
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.stop_listview);
		// BOTH lets a pull-down reload page 1 and a pull-up fetch the next page through the
		// OnRefreshListener2 callbacks below.
		mPullRefreshListView.setMode(Mode.BOTH);


		adapter = new StopAdapter(getActivity(), mlist, getActivity().getLayoutInflater());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnRefreshListener(this);

		actualListView.setAdapter(adapter);

		actualListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions are one ahead of mlist indexes because of the refresh header row,
				// hence position - 1.
				Log.e("33333", mlist.get(position - 1).getId());
				// Status "0" opens the application screen with the record id, record type and
				// price after the same phone-binding check; any other status opens the detail
				// screen with only the id.
				if (mlist.get(position - 1).getStatus().equals("0")) {
					User user = UserSharedPrefrerences.getUser(getActivity());
					if (user.getBindphone() != null && user.getBindphone().equals("1")) {

						Intent it = new Intent(getActivity(), Shenqing.class);
						it.putExtra("pid", mlist.get(position - 1).getId());
						it.putExtra("rode_type", mlist.get(position - 1).getRecord_type());
						it.putExtra("prize", mlist.get(position - 1).getButie_price());
						startActivity(it);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("提示");
						builder.setMessage("你还未绑定手机");
						builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(getActivity(), BindPhoneActivity.class));
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					}
				} else {
					Intent it = new Intent(getActivity(), Shencode.class);
					it.putExtra("id", mlist.get(position - 1).getId());
					startActivity(it);
				}
			}
		});
		
		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		txtwei.setOnClickListener(this);

		// The first tab starts highlighted and the slider starts at offset 0, matching index 0.
		setTxtColor(txtHead);

		WindowManager wm = getActivity().getWindowManager();
		int disWidth = wm.getDefaultDisplay().getWidth();
		curTxt = disWidth / 4;

		img_trans_bar.smoothScrollTo(curTxt * 0, 0);
	}

	/**
	 * The chosen tab gets the deepcook2 colour and the other three get deepwhite.
	 */
	private void setTxtColor(TextView endTxt) {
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
		default:
			break;
		}
	}

	// 获得当前选中的索引号和滑动的标题
	@Override
	public void onClick(View v) {
		// Each tab clears the list, resets the page, sets index and status, reloads, then slides
		// the bar to minus the tab index times curTxt and highlights the tab.
		switch (v.getId()) {
		case R.id.txtHead:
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

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sets the last-updated label to the current date and time, then restarts paging from page
		// 1 with the load-over flag cleared.
		String lable = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		start = 1;
		mLoadOver = false;
		mlist.clear();
		getMUli();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Once mLoadOver is set no request is sent; the indicator is still ended, later, through
		// loadOver.
		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			loadOver();
		}
	}

	/**
	 * Sleeps 400 ms on a worker thread and then sends message 1, so the indicator is ended on the
	 * handler's thread rather than inside this callback.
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

	private LocationClient mLocationClient = null;

	@Override
	public void onDestroy() {
		// Stops location updates so the listener no longer writes the address fields after the
		// fragment is destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.check_box:
			if (isChecked) {
				type = 1;
				mlist.clear();
				start = 1;
			} else {
				type = 0;
				mlist.clear();
				start = 1;
			}
			DBSharedPreferences.getPreferences().init(getActivity()).SaveResultInt("RecordType", type);

			getMUli();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows a short toast with literal text; the int overload below resolves a string resource
	 * first.
	 */
	protected void showToast(String textId) {
		Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int textId) {
		Toast.makeText(getActivity(), getResources().getString(textId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Written by MyLocationListener and read by the apply button.
	 */
	String city, area;
	String locations;

	/**
	 * Receives location fixes and stores the city, the district and an address made of city,
	 * district, street and street number joined with no separators.
	 */
	public class MyLocationListener implements BDLocationListener {
		private boolean needGg = false;

		public MyLocationListener() {
		}

		public MyLocationListener(boolean needGg) {
			this.needGg = needGg;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, keeping the previous values; an exception while reading the
			// address leaves the fields as far as they were updated.
			if (location == null) {

			} else {
				LatLng point;
				point = new LatLng(location.getLatitude(), location.getLongitude());
				try {

					String location2 = location.getAddrStr();
					city = location.getCity();
					area = location.getDistrict();
					locations = city + area + location.getStreet() + location.getStreetNumber();
				} catch (Exception e) {
				}

			}
		}

	}

}
