/*
 * Shows a paged list of shared posts from a remote endpoint, filtered by one of three tabs (type
 * 1, 2 or 3). Choosing a tab or pulling down resets the page to 1, clears the list and fetches
 * again; pulling up fetches the next page until mLoadOver is set. getAdrlist posts the type and
 * page, appends the parsed items to mlist, which the adapter reads, and marks the end once the
 * item count reaches the server total. The static type and index fields are shared with other
 * code, and onResume rebuilds the list when index is nonzero. Item clicks and the publish button
 * open the detail or publish screen when logged in, else the login screen.
 */
package com.beltevan.chezuobiao_yh.main.fragment;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.ShareDetaling;
import com.beltevan.chezuobiao_yh.Update;
import com.beltevan.chezuobiao_yh.adapteer.TwoAdapter;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Twoitem;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.beltevan.chezuobiao_yh.view.SlidingView;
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

public class Two_fragment extends Fragment implements OnClickListener ,OnRefreshListener2<ListView> {
	private TextView txtHead,txtScience,txtFinance;
	ImageView fabu;
	/**
	 * Set once the loaded items reach the server's totalCount; pull-up then only closes the
	 * indicator through loadOver.
	 */
	private boolean mLoadOver = false;
	PullToRefreshListView mPullRefreshListView;
	boolean isLogin;
	View view;
	private  SlidingView img_trans_bar; 
	/**
	 * One third of the screen width in pixels, the step by which the tab indicator is scrolled;
	 * set in setImageParam.
	 */
	private	int curTxt; 
	List<Twoitem> mlist;
	TwoAdapter  adapter;
	/**
	 * Page number sent to the server, starting at 1; raised on pull-up and rolled back by
	 * loadFailed.
	 */
	private int start = 1;
	/**
	 * Static, so the chosen tab outlives this instance; 1, 2 and 3 map to txtHead, txtScience and
	 * txtFinance.
	 */
	public static int type = 1;
	/**
	 * Static; onResume rebuilds the list only when this is nonzero, and nothing in this class
	 * changes it.
	 */
	public static int index = 0;
	/**
	 * Built on the main thread, so handleMessage runs there; message 1 comes from loadOver and
	 * ends the pull-up indicator.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}
		};
	};
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.two_fragment, null);
		new SetTopView(getActivity(), view, R.string.two, false);
		MainActivity.dusc=1;
		  // Login flag from stored preferences, false when never stored.
		  isLogin =  DBSharedPreferences.getPreferences()
	 	    		.init(getActivity())
	 	    		.GetResultBoolean("isLogin", false);
		init();
		getAdrlist();
		return view;
	}
	
	private void init(){
		mlist = new ArrayList<Twoitem>();
		fabu= (ImageView) view.findViewById(R.id.fabu);
		txtHead=(TextView) view.findViewById(R.id.txtHead);
		txtScience=(TextView) view.findViewById(R.id.txtScience);
		txtFinance=(TextView) view.findViewById(R.id.txtFinance);
		img_trans_bar=(SlidingView)view.findViewById(R.id.slidingView);
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.find_listview);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		mPullRefreshListView.setMode(Mode.BOTH);
		adapter=new TwoAdapter(mlist,getActivity().getLayoutInflater());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// isLogin is read again in onResume, so a login made on the login screen is seen
				// on return.
				if(isLogin){
					Intent it=new Intent(getActivity(),ShareDetaling.class);
					// Positions run one ahead of mlist indexes here, so position 1 opens
					// mlist.get(0).
					it.putExtra("id", mlist.get(arg2-1));
					startActivity(it);
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
			
		});
		actualListView.setAdapter(adapter); 
		mPullRefreshListView.setOnRefreshListener(this);
		txtHead.setOnClickListener(this);
		txtScience.setOnClickListener(this);
		txtFinance.setOnClickListener(this);
		fabu.setOnClickListener(this);
		// Highlights the tab for the static type; any value other than 2 or 3 highlights txtHead.
		setTxtColor(type==2?txtScience:(type==3?txtFinance:txtHead));
		setImageParam();
	}
	/**
	 * Colours the chosen tab deepcook and the other two deepwhite; an unknown id leaves all
	 * colours unchanged.
	 */
	private void setTxtColor(TextView endTxt){
		switch (endTxt.getId()) {
		case R.id.txtHead:
			txtHead.setTextColor(getResources().getColor(R.color.deepcook));
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
			
		case R.id.txtScience:
			txtScience.setTextColor(getResources().getColor(R.color.deepcook));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
			break;
		case R.id.txtFinance:
			txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
			txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
			txtFinance.setTextColor(getResources().getColor(R.color.deepcook));
			break;
		default:
			break;
		}
	}
	@SuppressWarnings("deprecation")
	private void setImageParam(){
		@SuppressWarnings("static-access")
		int disWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		   // For a 1080-pixel display curTxt is 360; offset 0 places the indicator at the first
		   // tab, while -curTxt and -2*curTxt are used for the second and third tabs.
		   curTxt=disWidth/3;
		img_trans_bar.smoothScrollTo(curTxt*0,0);
	}

	@Override
	public void onResume() {
		super.onResume();
		isLogin =  DBSharedPreferences.getPreferences()
				.init(getActivity())
				.GetResultBoolean("isLogin", false);
		// Rebuild from page 1 for the current type, moving the indicator and highlight to match
		// before fetching.
		if(index!=0){
			mlist.clear();
			start =1;
			if(type ==1){
				setTxtColor(txtHead);
				img_trans_bar.smoothScrollTo(curTxt*0,0);
			}else if(type ==2){
				setTxtColor(txtScience);
				img_trans_bar.smoothScrollTo(curTxt*(-1),0);
			}else{
				setTxtColor(txtFinance);
				img_trans_bar.smoothScrollTo(curTxt*(-2),0);
			}
			getAdrlist();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtHead:
			// Recomputes curTxt and scrolls the indicator back to offset 0, the first tab.
			setImageParam();
			setTxtColor(txtHead);
			type = 1;
			start=1;
			mLoadOver = false;
			// Clearing and notifying before the request keeps the previous tab's items off screen
			// while the new page loads.
			mlist.clear();
			adapter.notifyDataSetChanged();
			getAdrlist();
			break;
		case R.id.txtScience:
			type = 2;
			img_trans_bar.smoothScrollTo(curTxt*(-1),0);
			setTxtColor(txtScience);
			mLoadOver = false;
			mlist.clear();
			adapter.notifyDataSetChanged();
			start=1;
			getAdrlist();
			break;
		case R.id.txtFinance:
			type = 3;
			img_trans_bar.smoothScrollTo(curTxt*(-2),0);
			setTxtColor(txtFinance);
			mLoadOver = false;
			mlist.clear();
			adapter.notifyDataSetChanged();
			start=1;
			getAdrlist();
			break;
		case R.id.fabu:
			if(isLogin){
				startActivity(new Intent(getActivity(),Update.class));
			}else{
				startActivity(new Intent(getActivity(),LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// Pull-down always restarts from page 1 and allows further pull-up loads again.
		start = 1;
		mLoadOver = false;
		mlist.clear();
		adapter.notifyDataSetChanged();
		getAdrlist();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// After the last page no request is made; loadOver just closes the indicator after a short
		// delay.
		if (!mLoadOver) {
			start++;
			getAdrlist();
		} else {
			loadOver();
		}
	}
	private void getAdrlist(){
		RequestParams params=new RequestParams();
		// The server filters by tab type and returns the requested 1-based page.
		params.put("type", type);
		params.put("page", start);
		AsyncHttpClient client=new AsyncHttpClient();
		// The library delivers these callbacks on the thread that made the request, here the UI
		// thread, so the adapter and list view are touched directly.
		client.post("https://api.example/api.php/User/sharelists", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String  jsonall=new String(arg2);
				try {
					JSONObject jsonObject =new JSONObject(new String(arg2));
					// Expected reply: a status object whose code 0 means success, a paging object
					// with totalCount, and a data array of items.
					JSONObject object =new JSONObject(jsonObject.getString("status"));
					int  status=object.getInt("code");
					if(status==0){
						JSONObject jsonObject1=new JSONObject(jsonObject.getString("paging"));
						String total=jsonObject1.getString("totalCount");
						// A totalCount of "0" shows a short toast and ends the refresh without
						// touching mlist.
						if(total.equals("0")){
							Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}else{
							String data=jsonObject.getString("data");
							List<Twoitem> lists=JSONArray.parseArray(data,Twoitem.class);
							// With 20 items shown, a page of 10 and totalCount 30, 20 + 10 >= 30
							// sets mLoadOver, so the next pull-up makes no request.
							if(adapter.getCount()+lists.size()>=Integer.valueOf(total)){
								mLoadOver =true;
							}
							// Each parsed item is copied field by field into a new Twoitem before
							// being appended.
							for (int i = 0; i < lists.size(); i++) {
								Twoitem adrestos=new Twoitem();
								adrestos.setId(lists.get(i).getId());
								adrestos.setImg(lists.get(i).getImg());
								adrestos.setType(lists.get(i).getType());
								adrestos.setUid(lists.get(i).getUid());
								adrestos.setHead(lists.get(i).getHead());
								adrestos.setAdd_time(lists.get(i).getAdd_time());
								adrestos.setContent(lists.get(i).getContent());
								adrestos.setNickname(lists.get(i).getNickname());
								adrestos.setTitle(lists.get(i).getTitle());
								mlist.add(adrestos);
							}
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					}else{
						// Any nonzero status code is handled like a network failure.
						loadFailed();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadFailed();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				loadFailed();
				
			}
		});
	}
	private void loadFailed() {
		// Undoes the pull-up increment so the next pull-up asks for the same page again; page 1 is
		// never lowered.
		if (start > 1) {
			start--;
		}
		mPullRefreshListView.onRefreshComplete();
	}
	// 加载完成提示
	private void loadOver() {
		// A background thread waits 400 ms, then posts message 1 so mHandler ends the refresh on
		// the UI thread.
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
}
