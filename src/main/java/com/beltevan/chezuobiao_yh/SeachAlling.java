/*
 * Runs a search screen that keeps past search terms in a local database and shows them in a grid
 * until a search is made. A popup list picks the search mode; the label it writes into xuanzhe
 * decides whether a search posts to the shop endpoint (O2oseach, into mlist2/adapter2) or the
 * product endpoint (getMUli, into mlist/adapter). Submitting a term or tapping a history entry
 * hides the history panel and loads page 1 into the pull-to-refresh list. Pulling down reloads
 * page 1, and pulling up requests the next page until mLoadOver shows that the server's totalCount
 * has been reached. A location listener fills lat/lng for the shop search, and tapping a row opens
 * a detail screen.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.adapteer.SeachAdapter;
import com.beltevan.chezuobiao_yh.adapteer.ShangpingAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.Dbhelper2;
import com.beltevan.chezuobiao_yh.entity.Cold;
import com.beltevan.chezuobiao_yh.entity.Seacho2o;
import com.beltevan.chezuobiao_yh.entity.ShopBean;
import com.beltevan.chezuobiao_yh.util.AppInfoUtil;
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

public class SeachAlling extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	EditText seach;
	GridView gView;
	ImageView back;
	/**
	 * History rows read from dbhelper.getNotes() that back the grid; the clean button empties both
	 * this list and the database table.
	 */
	List<Cold> list;
	/**
	 * Product results shown by adapter; each page is appended here, and it is cleared on a new
	 * search or a pull-down.
	 */
	List<ShopBean> mlist;
	/**
	 * Shop results shown by adapter2, filled and cleared the same way as mlist.
	 */
	List<Seacho2o> mlist2;
	TextView sure,clean;
	/**
	 * Both stay null until the first location fix arrives, so a shop search sent before then
	 * carries whatever values they hold at that moment.
	 */
	Double lat,lng;
	LinearLayout jilu;
	PullToRefreshListView mPullRefreshListView;
	SeachAdapter adapter2;
	ListView actualListView;
	ShangpingAdapter adapter;
	private LatLng cenpt;
	Myadapter myadapter;
	Dbhelper2 dbhelper;
	String content;
	/**
	 * 1-based page number sent as "page": set to 1 for a new search or a pull-down and raised by
	 * one on each pull-up that still has data to fetch.
	 */
	private int start = 1;
	private LocationClient mLocationClient = null;
	/**
	 * Set when the rows loaded so far plus the latest page reach the server's totalCount; while
	 * true, pull-up shows the loading-over message instead of sending a request.
	 */
	private  boolean mLoadOver =false;
	
	 //系统自带按钮+自定义控件列表
	TextView xuanzhe;
	private View mPopView;//自定义的布局
	String type;
	private PopupWindow mPopupWindow;//窗口
    private View mParentView;//父布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seachall);
		seach=(EditText) findViewById(R.id.seach_edit);
		gView=(GridView) findViewById(R.id.seach_grid);
		back=(ImageView) findViewById(R.id.back_img);
        xuanzhe=(TextView) findViewById(R.id.stap);
        xuanzhe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 showAddDeviceWindow() ;
				
			}
		});
         // The decor view serves as the anchor when the mode popup is shown.
         mParentView=getWindow().getDecorView();
         // The popup content is inflated once here and reused each time showAddDeviceWindow shows
         // it.
         mPopView=getLayoutInflater().inflate(R.layout.popupwin_main2,null);
         ListView gridView=(ListView) mPopView.findViewById(R.id.gridView_2);
        final Myadapter2 myadapter2=new Myadapter2();
        gridView.setAdapter(myadapter2);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				// Records the chosen row so Myadapter2 draws its marker, then writes the label
				// that every later search compares against "店铺".
				myadapter2.setPosition(position);
				 xuanzhe.setText(item[position]);
				 mPopupWindow.dismiss();
			}
		});
       
                
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		// The location client starts here and keeps updating lat/lng until onDestroy stops it.
		dbhelper=new Dbhelper2(SeachAlling.this);
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
		mLocationClient.start();
	
		list=dbhelper.getNotes();
		
		myadapter=new Myadapter();
		gView.setAdapter(myadapter);
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// jilu is assigned further down in onCreate, but this handler only runs after
				// onCreate has finished, so it is set by then.
				jilu.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				content=list.get(arg2).getName();
				start = 1;
				// The adapter is swapped before the request so that showingShops and the row-tap
				// handler match the mode the results came from.
				if(xuanzhe.getText().equals("店铺")){
					mlist2.clear();
					actualListView.setAdapter(adapter2);
					O2oseach();
				}else{
					mlist.clear();
					actualListView.setAdapter(adapter);
					getMUli();
				}
		
				
			}
		});
		sure=(TextView) findViewById(R.id.sure);
		clean=(TextView) findViewById(R.id.clean);
	    jilu=(LinearLayout) findViewById(R.id.jilu);
	    clean.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clears the stored history as well as the in-memory copy, so both stay in step.
				dbhelper.deleteNoteById();
				list.clear();
				myadapter.notifyDataSetChanged();
				
			}
		});
	    sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The typed term is saved to history before searching, so it shows in the grid the
				// next time the screen opens.
				Cold notes=new Cold();
			notes.setName(seach.getText().toString());
			dbhelper.insert(notes);
			
			jilu.setVisibility(View.GONE);
			mPullRefreshListView.setVisibility(View.VISIBLE);
			 content=seach.getText().toString();
			 start = 1;
			 
		       if(xuanzhe.getText().equals("店铺")){
					mlist2.clear();
					actualListView.setAdapter(adapter2);
					O2oseach();
				}else{
					mlist.clear();
					actualListView.setAdapter(adapter);
					getMUli();
				}
				
			}
		});
		// Both result lists are created before the adapters that wrap them and before any click
		// can reach a search method.
		mlist=new ArrayList<ShopBean>();
		mlist2=new ArrayList<Seacho2o>();
	    mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.seach_listview);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
		// list.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		jilu.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		adapter=new ShangpingAdapter(SeachAlling.this, mlist, getLayoutInflater());
		adapter2=new SeachAdapter(SeachAlling.this, mlist2, getLayoutInflater());
		 // The row button passes the adapter's own position straight to saveche, which indexes
		 // mlist with it directly.
		 adapter.setOnClickListener(new ShangpingAdapter.OnClickListener() {

				@Override
				public void onPlayClick(BaseAdapter adapter, View view,
						int postion) {
					saveche(postion);
					
				}
			});
		actualListView = mPullRefreshListView.getRefreshableView();
    	mPullRefreshListView.setOnRefreshListener(this);
    	
    	actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the pull-to-refresh header occupies list position 0
				if(showingShops()){
					Intent it=new Intent(SeachAlling.this,Shopsdeails.class);
					it.putExtra("shopid", mlist2.get(arg2-1).getShop_id());
					startActivity(it);
				}else{
				Intent it=new Intent(SeachAlling.this,Productdetails.class);
				it.putExtra("id", mlist.get(arg2-1).getId());
				it.putExtra("is_roll", mlist.get(arg2-1).getIs_roll());
				startActivity(it);
				}
				
			}
		});

	}	
	/**
	 * ListView wraps the adapter in a HeaderViewListAdapter when it has header views, so the
	 * wrapped adapter is unwrapped before the identity check against adapter2.
	 */
	private boolean showingShops() {
		ListAdapter la = actualListView.getAdapter();
		if (la instanceof HeaderViewListAdapter) {
			la = ((HeaderViewListAdapter) la).getWrappedAdapter();
		}
		return la == adapter2;
	}
	@Override
	protected void onDestroy() {
		// Stops location updates so the client does not keep reporting after the screen is gone.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	/**
	 * Posts the term, page and coordinates to the shop list endpoint and appends the returned page
	 * to mlist2; it clears mLoadOver first, so a fresh request can only set it again if this page
	 * reaches the total.
	 */
	private void O2oseach() {
		mLoadOver = false;
		RequestParams params=new RequestParams();
		
		params.put("lat", lng);
		params.put("lng", lat);
		
		
		params.put("name", content);
		params.put("page", start);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/serve_list", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.e("搜索结果", new String(responseBody));
					try {
						JSONObject obj=new JSONObject(new String(responseBody));
						// The reply's "status" object holds "code", and only 0 is handled; any
						// other code leaves the list and the refresh indicator as they are.
						JSONObject obj2=new JSONObject(obj.getString("status"));
						int code=obj2.getInt("code");
						if(code==0){
							JSONObject obj3=new JSONObject(obj.getString("paging"));
							String lang=obj3.getString("totalCount");//总条数
							String st2=obj.getString("data");
						
							
								
								// An empty "data" array and a totalCount of "0" both end in the
								// same no-data toast, with nothing added.
								if(obj.getString("data").equals("[]")){
									showToast("没有数据");
									adapter2.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
									
								}else{
									if(lang.equals("0")){
										showToast("没有数据");
										adapter2.notifyDataSetChanged();
										mPullRefreshListView.onRefreshComplete();
										
									}else {
										List<Seacho2o> lsit=JSONArray.parseArray(st2, Seacho2o.class);
										
										// adapter2.getCount() is read before this page is
										// appended. Example: 20 rows shown, 10 arrive, totalCount
										// 30 → 20+10 >= 30 sets mLoadOver, so the next pull-up
										// calls loadOver instead of requesting page 4.
										if (adapter2.getCount() + lsit.size() >= Integer.valueOf(lang)) {
									        mLoadOver = true;
									        Log.e("333333","88888");
									      }
									    // Each parsed item is copied field by field into a new
									    // Seacho2o before it is appended.
									    for (int i = 0; i < lsit.size(); i++) {
									            Seacho2o model =new Seacho2o();
									            model.setAddress(lsit.get(i).getAddress());
									            model.setTitle(lsit.get(i).getTitle());
									            model.setStatus(lsit.get(i).getStatus());
								            model.setSpeed(lsit.get(i).getSpeed());
								            model.setLogo(lsit.get(i).getLogo());
								            model.setShop(lsit.get(i).getShop());
								            model.setDistance(lsit.get(i).getDistance());
								            model.setId(lsit.get(i).getId());
								            model.setPrice(lsit.get(i).getPrice());
								            model.setSalescount(lsit.get(i).getSalescount());
								            model.setCollect_num(lsit.get(i).getCollect_num());
								            model.setShop_id(lsit.get(i).getShop_id());
									            
									            
									            mlist2.add(model);
									        }
								        
								        adapter2.notifyDataSetChanged();
								        mPullRefreshListView.onRefreshComplete();
									}
								}
								
							
						}
					} catch (JSONException e) {
						// A malformed reply still ends the refresh animation, so the list does not
						// stay stuck in the loading state.
						e.printStackTrace();
						showToast("请求失败");
						mPullRefreshListView.onRefreshComplete();
					}
					
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showToast("请求失败");
				
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	/**
	 * Labels for the mode popup; index 1 is the value the search branches test for.
	 */
	String[] item = {"商品", "店铺"};//item的文字描述
	/**
	 * The popup is built only on first use; the background drawable together with
	 * outside-touchable and focusable lets a tap outside close it.
	 */
	private void showAddDeviceWindow() {
       

        //显示窗口
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(mPopView,
            		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
            mPopupWindow.setWidth(AppInfoUtil.dip2px(this, 100));
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//不设置这个outside_touchable点击外边不会响应
            mPopupWindow.setOutsideTouchable(true);//外面屏幕可点击
            mPopupWindow.setFocusable(true);//pop自己可以点击

        }

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {

            }
        });

        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Placed at a fixed offset from the top-left of the window, converted from dp so the
        // position scales with screen density.
        mPopupWindow.showAtLocation(mParentView, Gravity.LEFT| Gravity.TOP, AppInfoUtil.dip2px(this, 2), AppInfoUtil.dip2px(this, 100));
    }
	 class ViewHolder{
			TextView tv;
			ImageView imageView;
			public ViewHolder(View view){
				this.tv=(TextView) view.findViewById(R.id.text);
				this.imageView=(ImageView) view.findViewById(R.id.imagv);
			}
			
		}
	/**
	 * Mode list adapter: position stays -1 until a row is picked, and after that getView marks
	 * only the picked row.
	 */
	class Myadapter2 extends BaseAdapter{
		

		private int position = -1;

		public void setPosition(int pos){
			this.position = pos;
		}
		
		@Override
		public int getCount() {
			
			return item.length;
			
		}
		private int getPosition(){
			return position;
		}

		@Override
		public Object getItem(int position) {
			return item[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hoder;
			
			if(convertView==null ){
				convertView=getLayoutInflater().inflate(R.layout.gaid_item2, null);
				
				hoder=new ViewHolder(convertView);
				convertView.setTag(hoder);
				}else{
					hoder=(ViewHolder) convertView.getTag();
				}
			
			hoder.tv.setText(item[position]);
			
			
			   // While no pick has been made, row 0 is the only one drawn with the selected image.
			   if (position==0) { 
			              hoder.imageView.setImageResource(R.drawable.quan1); 
			              
			          } 
			   if (getPosition() != -1) { 
				   if (getPosition()==position) { 
			              hoder.imageView.setImageResource(R.drawable.quan1); 
			              
			         }else{
			        	 hoder.imageView.setImageResource(R.drawable.quan0); 
			         }
			   }
			 
			
			

			return convertView;
		}
		 
		
	}
	/**
	 * Grid adapter over the history list; each cell shows the stored term's name.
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

		/**
		 * Adds one unit of the product at this mlist index to the cart, sending the saved token;
		 * only a status code of 0 shows the success toast.
		 */
		private void saveche(int position) {
		RequestParams params=new RequestParams();
		params.put("id", mlist.get(position).getId());
		params.put("count", 1);
		params.put("token",Constants.gettoken(SeachAlling.this) );
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/addCart", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				try {
					JSONObject obj=new JSONObject(new String(arg2));
					JSONObject obj2=new JSONObject(obj.getString("status"));
					int code=obj2.getInt("code");
					if(code==0){
						JSONObject obj3=new JSONObject(obj.getString("data"));
						String lang=obj3.getString("cartcount");
						showToast("添加成功");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
				showToast("请求失败");
			}
		});
	}
	/**
	 * Product search: posts the token, page, a fixed action of 0 and the term, then appends
	 * results to mlist; unlike O2oseach, it reads totalCount only when "data" is not empty.
	 */
	private void getMUli() {
		mLoadOver = false;
		RequestParams params=new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("page", start);
		params.put("action", 0);
		params.put("name",content );
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Shop/searchlist", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				try {
					JSONObject obj=new JSONObject(new String(arg2));
					JSONObject obj2=new JSONObject(obj.getString("status"));
					int code=obj2.getInt("code");
					if(code==0){
						Log.e("31111", "22222");
						String st2=obj.getString("data");
					
						
							
							if(st2.equals("[]")){
								showToast("没有数据");
								adapter.notifyDataSetChanged();
								mPullRefreshListView.onRefreshComplete();
							}else{
								JSONObject obj3=new JSONObject(obj.getString("paging"));
								String lang=obj3.getString("totalCount");//总条数
								List<ShopBean> lsit=JSONArray.parseArray(st2, ShopBean.class);
								// Same end-of-data test as the shop search: with 10 rows shown, 5
								// new rows and totalCount 15, 10+5 >= 15 sets mLoadOver.
								if (adapter.getCount() + lsit.size() >= Integer.valueOf(lang)) {
							        mLoadOver = true;
							        Log.e("333333","88888");
							      }
							    for (int i = 0; i < lsit.size(); i++) {
						            ShopBean model =new ShopBean();
						            model.setId(lsit.get(i).getId());
						            model.setIscollect(lsit.get(i).getIscollect());	
						            model.setLogo(lsit.get(i).getLogo());	
						            model.setLogolarge(lsit.get(i).getLogolarge());	
						            model.setName(lsit.get(i).getName());	
						            model.setNum(lsit.get(i).getNum());	
						            model.setPrice(lsit.get(i).getPrice());	
						            model.setSalescount(lsit.get(i).getSalescount());	
						            model.setSizeurl(lsit.get(i).getSizeurl());	
						            model.setComment(lsit.get(i).getComment());	
						            model.setMarketprice(lsit.get(i).getMarketprice());
						            model.setSizeurl(lsit.get(i).getSizeurl());		            
						            model.setIs_roll(lsit.get(i).getIs_roll());
						            
						            
						            mlist.add(model);
						        }
						        Log.e("adapter",adapter.getCount()+"");
						        adapter.notifyDataSetChanged();
						        mPullRefreshListView.onRefreshComplete();
							}
						 
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showToast("请求失败");
				
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
	      String label = DateUtils.formatDateTime(getApplicationContext(), System  .currentTimeMillis(),
	        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE  | DateUtils.FORMAT_ABBREV_ALL);
	      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	      // Both lists are emptied whatever the mode, so switching mode and pulling down never
	      // shows stale rows from the other search.
	      start = 1;
	      mLoadOver = false;
	      mlist.clear();
	      mlist2.clear();
	      if(xuanzhe.getText().equals("店铺")){
				
				O2oseach();
			}else{
				getMUli();
			}
		
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载
	      String label = DateUtils.formatDateTime(getApplicationContext(), System  .currentTimeMillis(),
	        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE  | DateUtils.FORMAT_ABBREV_ALL);
	      refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	      // Once mLoadOver is set, the page number no longer advances, so repeated pull-ups send
	      // no requests.
	      if (!mLoadOver) {
	        start ++ ;
	  		if(xuanzhe.getText().equals("店铺")){
				
				O2oseach();
			}else{
				getMUli();
			}
	      } else {
	        loadOver();
	      }
		
	}
	/**
	 * Runs on the main thread; message 1 shows the loading-over text and ends the pull-up
	 * indicator.
	 */
	private Handler mHandler = new Handler() {

	    public void handleMessage(Message msg) {
	      if (msg.what == 1) {
	        showToast(R.string.loading_over);
	        adapter.notifyDataSetChanged();
	        mPullRefreshListView.onRefreshComplete();
	        
	      }
	    

	    };
	  };
	  /**
	   * Waits 400 ms on a background thread and then posts message 1, so the indicator ends
	   * through mHandler instead of directly inside the refresh callback.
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
	  * Stores each location fix in cenpt and lat/lng; a null location is ignored, and the last
	  * coordinates are kept.
	  */
	 public class MyLocationListener implements BDLocationListener {  
			
	        @Override  
	        public void onReceiveLocation(BDLocation location) {  


	             if (location == null)  
	               return ; 
	             cenpt = new LatLng(location.getLatitude(),   
	            		 location.getLongitude()); 
	             lat=location.getLatitude();
	             lng=location.getLongitude();
	             // Any exception from reading the address string is swallowed, so it cannot stop
	             // the coordinate update above.
	             try{
	            	 location.getAddrStr();
	             }catch(Exception e){
	            	 
	             }
	            
	         	}  

		  
	     }  
}
