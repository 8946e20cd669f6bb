/*
 * Searches products by keyword and shows the results page by page in a pull-to-refresh list, with
 * earlier search terms kept through Dbhelper and shown in a grid. The confirm button saves the
 * typed term, and a grid tap reuses a saved one; both set content, swap the history panel for the
 * list and call getMUli. getMUli posts content with the page number in start and appends the
 * parsed ShopBean rows to mlist, which ShangpingAdapter renders. Pulling down resets start and
 * clears mlist, while pulling up advances start until mLoadOver is set. A row tap opens
 * Productdetails, and a row's button adds that item to the cart through saveche.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ShangpingAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.Dbhelper;
import com.beltevan.chezuobiao_yh.entity.Cold;
import com.beltevan.chezuobiao_yh.entity.ShopBean;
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

public class ChebiSeaching extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	EditText seach;
	GridView gView;
	/**
	 * Saved search terms loaded from Dbhelper; Myadapter reads this list directly, so it must be
	 * changed before notifyDataSetChanged is called.
	 */
	List<Cold> list;
	Myadapter myadapter;
	LinearLayout jilu;
	TextView sure,clean;
	Dbhelper dbhelper;
	PullToRefreshListView mPullRefreshListView;
	ShangpingAdapter adapter;
	/**
	 * One-based page number sent as the page parameter; pull-down sets it back to 1, pull-up
	 * raises it, and a failed request lowers it again.
	 */
	private int start=1;
	/**
	 * Set once the rows already shown plus the latest page reach the server's totalCount; while it
	 * is true, pull-up shows the end notice instead of requesting another page.
	 */
	private boolean mLoadOver=false;
	/**
	 * Result rows shared with ShangpingAdapter; getMUli only appends to it, so callers clear it
	 * when a fresh search or refresh should replace the old rows.
	 */
	List<ShopBean> mlist;
	/**
	 * Keyword sent as the name parameter on every page request, including later pull-up pages.
	 */
	String content;
	ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chebiseach);
		seach=(EditText) findViewById(R.id.seach_edit);
		gView=(GridView) findViewById(R.id.seach_grid);
		back=(ImageView) findViewById(R.id.back_img);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dbhelper=new Dbhelper(this);
		list=dbhelper.getNotes();
		myadapter=new Myadapter();
		gView.setAdapter(myadapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the results in place of the history panel; jilu is assigned further down
				// in onCreate, before any tap can be delivered.
				jilu.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				content=list.get(position).getName();
				getMUli();
				
			}
		});
		sure=(TextView) findViewById(R.id.sure);
		clean=(TextView) findViewById(R.id.clean);
		jilu=(LinearLayout) findViewById(R.id.jilu);
		
		clean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empties the stored history and the in-memory copy, then redraws the grid so that
				// it shows no terms.
				dbhelper.deleteNoteById();
				list.clear();
				myadapter.notifyDataSetChanged();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops the previous results and restarts at page 1, so the new keyword's pages
				// are not appended to the old ones.
				mlist.clear();
				start=1;
				Cold cold=new Cold();
				cold.setName(seach.getText().toString());
				// Stores the typed term as a Cold record in the history database before the search
				// runs.
				dbhelper.insert(cold);
				jilu.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				content=seach.getText().toString();
				getMUli();
			}
		});
		mlist=new ArrayList<>();
		 		
		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.seach_listview);
		// BOTH enables pull-down and pull-up, which arrive in onPullDownToRefresh and
		// onPullUpToRefresh through the listener set below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		jilu.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		adapter=new ShangpingAdapter(this, mlist, getLayoutInflater());
		adapter.setOnClickListener(new ShangpingAdapter.OnClickListener() {
			
			@Override
			public void onPlayClick(BaseAdapter adapter, View view, int position) {
				// The row's own button adds that item to the cart instead of opening its details.
				saveche(position);
			}
		});
		// 真正的ListView
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(this);

		// 设置加载的数据到ListView
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the position because the pull-to-refresh list places its
				// header row before the data rows, so position 1 is mlist item 0.
				Log.e("33333", mlist.get(position-1).getId());
				Intent it = new Intent(ChebiSeaching.this,Productdetails.class);
				it.putExtra("id", mlist.get(position-1).getId());
				it.putExtra("is_roll", mlist.get(position-1).getIs_roll());
				
				startActivity(it);
			}
		});
	}
	/**
	 * Adds one unit of the product at postion to the cart. On a zero status code it reads the
	 * server's cartcount and shows a success toast; parse errors are only logged.
	 */
	private void saveche(int postion){
		RequestParams params = new RequestParams();
		params.put("id",mlist.get(postion).getId());
		params.put("count",1);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.shop-service.example/api.php/User/addCart", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				Log.e("33333", new String(result));
				String sResponse = new String(result);
				try {
					JSONObject jsonObject = new JSONObject(new String(result));
					// The status field is read as a string and parsed again as its own object
					// holding code, where zero marks success.
					JSONObject jsonObject2=new JSONObject(jsonObject.getString("status"));
					if(jsonObject2.getInt("code")==0){
						JSONObject jsonObject3=new JSONObject(jsonObject.getString("data"));
						String string=jsonObject3.getString("cartcount");
						showToast("添加成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] result,
					Throwable arg3) {
			}

		});
	}
	/**
	 * Requests page start of the search for content and appends the results to mlist. It clears
	 * mLoadOver first, so only this response decides whether more pages remain.
	 */
	private  void getMUli(){
		   mLoadOver = false;
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("page", start);
		params.put("action", 0);
		params.put("name", content);
		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.shop-service.example/api.php/Shop/searchlist", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				Log.e("33333", new String(result));
				String sResponse = new String(result);
				try {
					JSONObject jsonObject = new JSONObject(new String(result));
					JSONObject jsonObject2=new JSONObject(jsonObject.getString("status"));
					if(jsonObject2.getInt("code")==0){
						Log.e("31111", "22222");
						JSONObject jsonObject3=new JSONObject(jsonObject.getString("paging"));
						String totolCount=jsonObject3.getString("totalCount");
						String jObject=jsonObject.getString("data");
						// An empty result ends the refresh and redraws the list without adding any
						// rows.
						if(totolCount.equals("0")){
							showToast("没有数据");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}else{
							
							// fastjson maps the data array to ShopBean objects.
							List<ShopBean> lsit=JSONArray.parseArray(jObject, ShopBean.class);
					
						// Checked before appending. With totalCount 25, 20 rows in the adapter and
						// 5 returned, 20 + 5 >= 25 marks the end, so the next pull-up calls
						// loadOver.
						if(adapter.getCount()+lsit.size()>=Integer.valueOf(totolCount)){
								
								mLoadOver=true;
								Log.e("333333", "88888");
						   }
							// Each parsed bean is copied field by field into a new ShopBean before
							// it joins mlist.
							for(int i=0;i<lsit.size();i++){
								ShopBean bean=new ShopBean();
								
								bean.setId(lsit.get(i).getId());
								bean.setIscollect(lsit.get(i).getIscollect());
								bean.setLogo(lsit.get(i).getLogo());
								bean.setLogolarge(lsit.get(i).getLogolarge());
								bean.setName(lsit.get(i).getName());
								bean.setNum(lsit.get(i).getNum());
								bean.setPrice(lsit.get(i).getPrice());
								bean.setSalescount(lsit.get(i).getSalescount());
								bean.setIs_roll(lsit.get(i).getIs_roll());
								bean.setSizeurl(lsit.get(i).getSizeurl());
								bean.setComment(lsit.get(i).getComment());
								bean.setMarketprice(lsit.get(i).getMarketprice());
								bean.setSizeurl(lsit.get(i).getSizeurl());
								
								
								
								mlist.add(bean);
							}
							Log.e("adapter", adapter.getCount()+"");
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] result,
					Throwable arg3) {
				// Steps the page back so the next pull-up asks for the same page again. For
				// example, a failed page 3 leaves start at 2, and the next pull-up raises it to 3
				// once more.
				if (start > 1) {
					start--;
				}
				showToast("请求失败");
				mPullRefreshListView.onRefreshComplete();
			}

		});
	
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 更新下拉布局显示的最后刷新时间
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// 当下拉时，上拉加载的显示
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// 下拉刷新时重置页数，并且不是加载结束的状态
		start = 1;
		mLoadOver = false;
		// 同时需要清除之前数据列表
		mlist.clear();
		// 加载新数据
		getMUli();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 更新上拉布局显示的最后刷新时间
		String lable = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		// 判断数据是否加载完毕

		if (!mLoadOver) {
			start++;
			getMUli();
		} else {
			// 加载完毕时提示并结束刷新
			loadOver();
		}

	}
	/**
	 * A Handler built without a looper runs on the thread that created it, here the activity's
	 * main thread. The toast and the list are therefore touched on the UI thread when loadOver's
	 * message 1 arrives.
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

	/**
	 * Ends a pull-up once every page is loaded: a background thread waits 400 ms, then sends
	 * message 1 to mHandler, which shows the end notice and finishes the refresh.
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
	 * Caches the text view of a history grid cell so that a reused cell skips findViewById.
	 */
	class ViewHolder{
		TextView tv;
		public ViewHolder(View v){
			tv=(TextView) v.findViewById(R.id.text);
		}
	}
	/**
	 * Grid adapter over list; each cell shows the name of one saved search term.
	 */
	class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hoder;
			// A new cell is inflated only when no recycled view is passed in; its holder is kept
			// as the tag for later reuse.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.gaid_seach_item, null);
				hoder=new ViewHolder(convertView);
				convertView.setTag(hoder);
							}else{
				hoder=(ViewHolder) convertView.getTag();
			}
			hoder.tv.setText(list.get(position).getName());
			return convertView;
		}
		
	}

}
