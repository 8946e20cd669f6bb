/*
 * Shows one shop's detail screen: a header filled from the shop-info request, a swipeable photo
 * pager with indicator dots, and a two-column menu of big classes on the left and their products
 * on the right. onCreate reads the user's saved coordinates, wires the tap handlers and starts two
 * independent request chains. getShops fills the header, queues message 0 for the handler to build
 * the pager, and geocodes the address into the shop coordinates. getShopfenleiA, getShopfenleiB
 * and getShopfenleiC must run in that order, because C filters products through the sub-class map
 * that A fills and the big-class list that B fills. Left-list taps rerun getShopfenleiC, a request
 * counter drops responses from older runs, and address taps start navigation from the user's
 * coordinates to the shop's.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.beltevan.chezuobiao_yh.adapteer.BigClassifyAdapter;
import com.beltevan.chezuobiao_yh.adapteer.ImagpagerAdapter;
import com.beltevan.chezuobiao_yh.adapteer.SmallClassifyAdapter2;
import com.beltevan.chezuobiao_yh.bean.AppUtils;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.BigClassifyBean;
import com.beltevan.chezuobiao_yh.entity.Product;
import com.beltevan.chezuobiao_yh.entity.ShopFen;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself receives both left-list item taps, also bound through the xUtils OnItemClick
 * annotation, and Baidu geocoder results.
 */
public class Shopsdeails extends BaseActivity implements OnItemClickListener, OnGetGeoCoderResultListener{
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	@ViewInject(R.id.fragment_lv_left)
	ListView lvLeft;
	@ViewInject(R.id.fragment_lv_right)
	ListView lvRight;
	
	private View parentView;
	private BigClassifyAdapter mBigClassifyAdapter;
	private SmallClassifyAdapter2 mSmallClassifyAdapter;
	ViewPager pager;
	/**
	 * Big classes shown on the left list; filled by getShopfenleiB with exactly one entry flagged
	 * selected, starting at index 0.
	 */
	List<BigClassifyBean> mBigClassifyList ;
	/**
	 * Products shown on the right list; cleared and refilled by each accepted getShopfenleiC
	 * response, and indexed by the right list's tap position.
	 */
	private List<Product> mlist;
	/**
	 * Options for pager photos: stub, empty and error drawables, disk caching without memory
	 * caching, EXIF orientation honoured, and power-of-two downsampling.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	List<View> list;
	View[] views;
	LayoutInflater inflater;
	ImagpagerAdapter viewpager;
	/**
	 * Indicator dots, one per photo, kept parallel to list so getpost can highlight a dot by page
	 * index.
	 */
	ImageView imag[];
	TextView puname;
	TextView adress;
	TextView putime;
	TextView  pustate;
	TextView  fenshu;
	TextView pupl_num;
	ImageView puphone;
	ImageView to_comment_star_iv1;ImageView to_comment_star_iv2;ImageView to_comment_star_iv3;ImageView to_comment_star_iv4;ImageView to_comment_star_iv5;
	String shop_id;
	String sid;
	String phoneid;
	ImageView back;
	/**
	 * Full photo URLs built from the shop_imgs field; the handler reads them to size views, imag
	 * and the pager.
	 */
	List<String> list2;
	/**
	 * Holds the name of the class whose products are shown; it is passed to the right adapter and
	 * cleared together with mlist.
	 */
	List<String> list_2;
	String phone;
	/**
	 * Maps a top-level category id to its son text, a JSON object whose data array lists the
	 * ShopFen sub-classes; getShopfenleiA fills it and getShopfenleiC reads it.
	 */
	Map<String ,String > maps;
	Map<String ,String >maps2;
	private LinearLayout layout;
	private LinearLayout layoutpl;
	GeoCoder mSearch = null;
	/**
	 * Incremented by each getShopfenleiC call; a response is applied only if the number it
	 * captured still equals this value.
	 */
	private int fenleiRequest;
	/**
	 * These stay 0.0 until set: the user pair when saved coordinates exist, the shop pair when
	 * geocoding succeeds. Navigation uses whatever values are current at tap time.
	 */
	double lat1;
	double lng1;//用户
	double lat2;
	double lng2;//店铺
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_shopsdeails, null);
		setContentView(parentView);
		ViewUtils.inject(this, parentView);
		new SetTopView(this, parentView, R.string.shops, true);
		// Coordinates are stored as text; both must be non-empty before parsing, otherwise lat1
		// and lng1 keep 0.0.
		String latt = DBSharedPreferences.getPreferences().init(this).GetResultString("lat", "");
		String lngg = DBSharedPreferences.getPreferences().init(this).GetResultString("lng", "");
		if (latt.length() > 0 && lngg.length() > 0) {
			lat1 = Double.parseDouble(latt);
			lng1 = Double.parseDouble(lngg);
		}
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Geocode results come back to this activity and set the shop coordinates after getShops
		// asks for them.
		mSearch.setOnGetGeoCodeResultListener(this);
	      inflater =LayoutInflater.from(Shopsdeails.this);	    
	    // Two ids arrive: shopid keys the class, product and evaluation requests, while id keys
	    // the shop-info request.
	    shop_id = getIntent().getStringExtra("shopid");
	    sid = getIntent().getStringExtra("id");
	    Log.e("3333", shop_id);
	    list2 = new ArrayList<String>();  
	    list_2 = new ArrayList<String>(); 
	    mlist = new ArrayList<Product>();
	    pager = (ViewPager)parentView.findViewById(R.id.vipager);
	    puname= (TextView)parentView.findViewById(R.id.puname);
	    adress= (TextView)parentView.findViewById(R.id.puadress);
	    back= (ImageView)parentView.findViewById(R.id.reback);
	    back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    adress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the user pair, then the shop pair; if the geocode result has not arrived
				// yet, the shop pair is still 0.0.
				AppUtils.startNavi(Shopsdeails.this, lat1, lng1,lat2,lng2);
			}
		});
	    putime= (TextView)parentView.findViewById(R.id.putime);
	    pustate= (TextView)parentView.findViewById(R.id.pustate);
	    pupl_num= (TextView)parentView.findViewById(R.id.pupl_num);
	    puphone = (ImageView)parentView.findViewById(R.id.puphone);
	    fenshu = (TextView)parentView.findViewById(R.id.fenshu);
	    layoutpl = (LinearLayout)parentView.findViewById(R.id.settings_ll_xieyi);
	    layoutpl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it3 = new Intent(Shopsdeails.this,ShopEvaluate.class);
				// The evaluation screen gets the shopid extra, not the id extra.
				it3.putExtra("id", shop_id);
				startActivity(it3);
			}
		});
	    puphone.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in, using phoneid
						// set by getShops; it does not place the call.
						Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneid));  
						startActivity(intent);  
					}
				});
	    to_comment_star_iv1 = (ImageView)parentView.findViewById(R.id.to_comment_star_iv1);
	    to_comment_star_iv2 = (ImageView)parentView.findViewById(R.id.to_comment_star_iv2);
	    to_comment_star_iv3 = (ImageView)parentView.findViewById(R.id.to_comment_star_iv3);
	    to_comment_star_iv4 = (ImageView)parentView.findViewById(R.id.to_comment_star_iv4);
	    to_comment_star_iv5 = (ImageView)parentView.findViewById(R.id.to_comment_star_iv5);
	    layout =(LinearLayout) parentView.findViewById(R.id.layout);
		mBigClassifyList = new ArrayList<BigClassifyBean>();
		// 构建适配器
		mBigClassifyAdapter = new BigClassifyAdapter(this, mBigClassifyList);
		lvLeft.setAdapter(mBigClassifyAdapter);		
		// The right adapter shares mlist and list_2 with this activity, so getShopfenleiC
		// refreshes it by changing those lists and calling notifyDataSetChanged.
		mSmallClassifyAdapter = new SmallClassifyAdapter2(this, mlist,list_2);
		lvRight.setAdapter(mSmallClassifyAdapter);
		lvRight.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(Shopsdeails.this,Order_o2o.class);
				// position indexes mlist; the product id goes out under the shopid key and its
				// price under money, with an empty num.
				it.putExtra("shopid",  mlist.get(position).getId()+"");
				it.putExtra("money",  mlist.get(position).getPrice()+"");
				it.putExtra("num", "");
				startActivity(it);
				
			}
		});
	 maps = new HashMap<String, String>();
	 maps2 = new HashMap<String, String>();
		// The shop-info request and the class chain run independently and may finish in either
		// order.
		getShops();
		getShopfenleiA();
		
	}
	
	// 左侧ListView条目点击事件
	@OnItemClick(R.id.fragment_lv_left)
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 更改状态
		for (int i = 0; i < mBigClassifyList.size(); i++) {
			// Finds the currently selected class, moves the flag to the tapped row and stops, so
			// tapping the selected row leaves it selected. If no row is flagged, the selection is
			// unchanged, but the products are still reloaded below.
			if (mBigClassifyList.get(i).isSelect()) {
				mBigClassifyList.get(i).setSelect(false);
				mBigClassifyList.get(position).setSelect(true);
				mBigClassifyAdapter.notifyDataSetChanged();
				break;
			}
		}
		// 更新小类分类
		getShopfenleiC(mBigClassifyList.get(position).getName());
	}
	/**
	 * Posts the info id and token to serve_info. On code 0 it fills the header views, queues the
	 * photo pager build and geocodes the displayed address with an empty city. A failed request, a
	 * nonzero code or a parse error all show the same failure toast.
	 */
	private void getShops() {
		RequestParams params = new RequestParams();
		params.put("id", sid);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/User/serve_info", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("请求失败");

			}
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String result = new String(responseBody);
		    	try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// status is read as text and parsed again, which accepts both a nested object
					// and a string holding JSON; code 0 is the only success value, as in every
					// request here.
					JSONObject data2 = new JSONObject(jsonObject.getString("status"));
					final int code = data2.getInt("code");
					if(code ==0){
					
				    	
				    	  	String data = jsonObject.getString("data");
				    	    JSONObject jsonObject2 = new JSONObject(data);
				    	   
				    	    puname.setText(jsonObject2.getString("title"));
				    	    phone = jsonObject2.getString("phone");
				    	    // time_status 0 shows the resting text; any other value shows the open
				    	    // text.
				    	    if(jsonObject2.getInt("time_status") ==0){
				    	    	pustate.setText("休息中");
				    	    }else{
				    	    	pustate.setText("营业中");
				    	    }
				    	    adress.setText(jsonObject2.getString("address"));
				    	    // Start and end times arrive as numeric strings and are shown in
				    	    // hour-minute form by TimeUtil.getHourAndMin.
				    	    long  time1 = Long.valueOf(jsonObject2.getString("start_time"));
				    	   	long  time2 = Long.valueOf(jsonObject2.getString("end_time"));
				    	   	String  shop_img= jsonObject2.getString("shop_imgs");
				    	   	 // Paths are comma separated and each gets the host prefix, so
				    	   	 // "a.jpg,b.jpg" gives two URLs. An empty field still gives one entry,
				    	   	 // because splitting an empty string returns one empty string.
				    	   	 String[] imgs=shop_img.split(",");
				    	   	for(int i = 0;i<imgs.length;i++){
				    	   		
				    	   		 list2.add("https://api.app-server.example/"+imgs[i]);
				    	   	
				    	   		
				    	   	}
				    	    // Message 0 makes the handler build the dots and pages from list2,
				    	    // which is already complete at this point.
				    	    handler.sendEmptyMessage(0);
				    	    phoneid = jsonObject2.getString("phone");
				    	    putime.setText(TimeUtil.getHourAndMin(time1)+"-"+TimeUtil.getHourAndMin(time2));
				    	    pupl_num.setText("用户评论("+jsonObject2.getString("collect_num")+")");
				    	   	// A speed from 0 to 5 sets the score text and that many filled stars
				    	   	// (xingxing2), with the rest empty (xingxing3). For example, 3 gives
				    	   	// "3.0分" with stars 1-3 filled and 4-5 empty. Other values leave the
				    	   	// layout's defaults.
				    	   	if(jsonObject2.getInt("speed") ==0){
				    	   	fenshu.setText("0.0分");
				    	   	  to_comment_star_iv1.setImageResource(R.drawable.xingxing3);   
							  to_comment_star_iv2.setImageResource(R.drawable.xingxing3);      
							  to_comment_star_iv3.setImageResource(R.drawable.xingxing3);   
							  to_comment_star_iv4.setImageResource(R.drawable.xingxing3);  
							  to_comment_star_iv5.setImageResource(R.drawable.xingxing3);   
				    	    	}else if(jsonObject2.getInt("speed") ==1){
				    	    		fenshu.setText("1.0分");
				    	    		 to_comment_star_iv1.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv2.setImageResource(R.drawable.xingxing3);      
									  to_comment_star_iv3.setImageResource(R.drawable.xingxing3);   
									  to_comment_star_iv4.setImageResource(R.drawable.xingxing3);  
									  to_comment_star_iv5.setImageResource(R.drawable.xingxing3); 
				    	    	}else if(jsonObject2.getInt("speed") ==2){
				    	    		fenshu.setText("2.0分");
				    	    		 to_comment_star_iv1.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv2.setImageResource(R.drawable.xingxing2);      
									  to_comment_star_iv3.setImageResource(R.drawable.xingxing3);   
									  to_comment_star_iv4.setImageResource(R.drawable.xingxing3);  
									  to_comment_star_iv5.setImageResource(R.drawable.xingxing3); 
				    	    	}else if(jsonObject2.getInt("speed") ==3){
				    	    		fenshu.setText("3.0分");
				    	    		 to_comment_star_iv1.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv2.setImageResource(R.drawable.xingxing2);      
									  to_comment_star_iv3.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv4.setImageResource(R.drawable.xingxing3);  
									  to_comment_star_iv5.setImageResource(R.drawable.xingxing3); 
				    	    	}else if(jsonObject2.getInt("speed") ==4){
				    	    		fenshu.setText("4.0分");
				    	    		 to_comment_star_iv1.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv2.setImageResource(R.drawable.xingxing2);      
									  to_comment_star_iv3.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv4.setImageResource(R.drawable.xingxing2);  
									  to_comment_star_iv5.setImageResource(R.drawable.xingxing3); 
				    	    	}else if(jsonObject2.getInt("speed") ==5){
				    	    		fenshu.setText("5.0分");
				    	    		 to_comment_star_iv1.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv2.setImageResource(R.drawable.xingxing2);      
									  to_comment_star_iv3.setImageResource(R.drawable.xingxing2);   
									  to_comment_star_iv4.setImageResource(R.drawable.xingxing2);  
									  to_comment_star_iv5.setImageResource(R.drawable.xingxing2); 
				    	    	}
					     // Geo搜索
						mSearch.geocode(new GeoCodeOption().city("").address(adress.getText().toString()));		    	    	
					     }else{
					    	 showToast("请求失败");
					     }
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("请求失败");
				}
				
			}	
		});
		
	
}
	/**
	 * Loads every product of the shop from serve_all and keeps those whose classify_id matches a
	 * sub-class of the big class called name. The request number captured here lets onSuccess drop
	 * responses that a later call has superseded. For example, taps that fire requests 1 and 2
	 * make a late reply to 1 see 1 != 2 and return.
	 */
	private void getShopfenleiC(final String	name) {
		final int request = ++fenleiRequest;
		RequestParams params = new RequestParams();
		params.put("shop_id", shop_id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/User/serve_all", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("请求失败");

			}
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (request != fenleiRequest) {
					return;
				}
				Log.e("数据C", new String(responseBody));
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject data1 = new JSONObject(jsonObject.getString("status"));
					final int code = data1.getInt("code");

					// A nonzero code leaves the current products displayed.
					if (code != 0) {

					} else {
						String data = jsonObject.getString("data");
						// Both lists are cleared before parsing, so an empty data array yields an
						// empty right list with no class name.
						mlist.clear();
						list_2.clear();
						if(data.equals("[]")){
							mSmallClassifyAdapter.notifyDataSetChanged();
						}else{
						
						 List<Product> list =	JSONArray.parseArray(data, Product.class);
						 for(int i = 0;i<list.size();i++){
							 // Matching is by class name; the matched class id then looks up its
							 // sub-class list in maps, and a product is added once for each
							 // matching sub-class entry. The lookup relies on maps already holding
							 // that id, which getShopfenleiA fills before getShopfenleiB ever
							 // lists a class.
							 for(int j = 0;j<mBigClassifyList.size();j++ ){
								 if(name.equals(mBigClassifyList.get(j).getName())){
									 
										List<ShopFen> list3 =	JSONArray.parseArray(new JSONObject(maps.get(mBigClassifyList.get(j).getId())).getString("data"), ShopFen.class);
									    for(int k = 0;k<list3.size();k++){
									    	if(list3.get(k).getId().equals(list.get(i).getClassify_id())){
									    	
											 // Only the id, old price, price, shop id, name and
											 // content are copied into a new Product for the
											 // adapter.
											 Product pres = new Product();
											 pres.setId(list.get(i).getId());
											 pres.setOld_price(list.get(i).getOld_price());
											 pres.setPrice(list.get(i).getPrice());
											 pres.setShop_id(list.get(i).getShop_id());
											 pres.setName(list.get(i).getName());
											 pres.setContent(list.get(i).getContent());
											 mlist.add(pres);
											 }
									    }
								 }
								 
							 	}
						 	}
						 // A single entry, the shown class name, is passed along with the
						 // products.
						 list_2.add(name);
						 mSmallClassifyAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		});
		
	
}
	/**
	 * Posts only the token to categoryLists. On code 0 with a non-empty inner data array, it maps
	 * each category id to its son text and then starts getShopfenleiB. An empty array, a nonzero
	 * code or a failure stops the chain, so both class lists stay empty.
	 */
	private void getShopfenleiA() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/User/categoryLists", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("请求失败");

			}
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.e("数据A", new String(responseBody));
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject data1 = new JSONObject(jsonObject.getString("status"));
					final int code = data1.getInt("code");

					if (code != 0) {

					} else {
						String data = jsonObject.getString("data");
						 // Here data is an object whose own data field holds the array, one level
						 // deeper than in the other responses.
						 JSONObject  data2 = new JSONObject(data);
				          if(!data2.getString("data").equals("[]")){
						   List<ShopFen> list = 		JSONArray.parseArray(data2.getString("data"), ShopFen.class);
						   for(int i = 0;i<list.size();i++){
							 ShopFen pres = new ShopFen();
							 pres.setId(list.get(i).getId());
							 pres.setSon(list.get(i).getSon());
							 maps.put(list.get(i).getId(), list.get(i).getSon());
							
						   } 
						   getShopfenleiB();
				          }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		});
		
	
}
	
	
	/**
	 * Posts the shop id to serve_classify and appends each returned big class, flagging only the
	 * first as selected, then loads that first class's products. It appends without clearing and
	 * runs once for each getShopfenleiA success.
	 */
	private void getShopfenleiB() {
		RequestParams params = new RequestParams();
		params.put("id", shop_id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/User/serve_classify", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("请求失败");

			}
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Log.e("数据B", new String(responseBody));
				String result = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject data1 = new JSONObject(jsonObject.getString("status"));
					final int code = data1.getInt("code");

					if (code != 0) {

					} else {
						String data = jsonObject.getString("data");
						if(!jsonObject.getString("data").equals("[]")){
						List<BigClassifyBean> list = 	JSONArray.parseArray(data, BigClassifyBean.class);
						 
						 for(int i = 0;i<list.size();i++){
							 BigClassifyBean pres = new BigClassifyBean();
							 if(i ==0){
								pres.setSelect(true);
							 }else{
								 pres.setSelect(false);
							 }
							
							 pres.setId(list.get(i).getId());
							 pres.setName(list.get(i).getName());
							 mBigClassifyList.add(pres);
						 }
						
	                     // Refreshes the left list before the product request, so the class names
	                     // show while products load.
	                     mBigClassifyAdapter.notifyDataSetChanged();
	                     // 更新商家分类列表
	                 	getShopfenleiC(mBigClassifyList.get(0).getName());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		});
		
	
}
	
	private void getMU(String id,String name) {
		mlist.clear();
		list_2.clear();
		RequestParams params = new RequestParams();
		params.put("id", id);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-server.example/api.php/User/serve_goods", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				Log.e("555555", new String(responseBody));
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}
	/**
	 * Created on the activity's creation thread. Message 0 makes one dot and one page per URL in
	 * list2, then attaches the adapter to the pager. The page listener is set for every message
	 * handled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what ==0){
			   	views = new View[list2.size()];
		    	imag = new ImageView[list2.size()];
		    	for(int i = 0;i<list2.size();i++){
		    		
		    		ImageView iamgs = new ImageView(Shopsdeails.this);
		    		imag[i] = iamgs;
		    		// Dots go into layout in URL order, with the first highlighted (qipao_fxcli)
		    		// to match the pager's opening page.
		    		imag[i].setPadding(10, 0, 10, 10);
		    		if(i==0){
		    			iamgs.setImageResource(R.drawable.qipao_fxcli);
		    		}else{
		    			iamgs.setImageResource(R.drawable.qipao_fxnor);
		    		}
		        	layout.addView(iamgs);
		    		}
		        
		    	
	
	    		 for (int i = 0; i < views.length; i++) {
	                 // Creates the inflater again if it is unset.
	                 if(inflater==null){
	                 
	                	  inflater =LayoutInflater.from(Shopsdeails.this);
	                 }
	                 views[i] = inflater.inflate(R.layout.imagview, null);
	               

						ImageView imagviews = (ImageView) views[i].findViewById(R.id.imag123);
						// Each page's ImageView loads its URL asynchronously with gridViewoptions
						// and shows the stub until the image arrives.
						imageLoader.displayImage( list2.get(i), imagviews, gridViewoptions, null);
				  
	    		 }
	    		   list = new ArrayList<View>();
	    		 for(int j = 0;j<views.length;j++){
	    			
	    			 list.add(views[j]);
	    		 }
	    		   viewpager = new ImagpagerAdapter(list);
	    		   pager.setAdapter(viewpager);
			}
			
			// Moves the dot highlight on each page change.
			pager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
				
				
					getpost(arg0);
				
				}	
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
		};
	};
	/**
	 * Highlights the dot at the selected page index and resets every other dot. list and imag are
	 * both sized from list2, so i is valid for both. For example, page index 2 of three makes dot
	 * 2 qipao_fxcli and dots 0 and 1 qipao_fxnor.
	 */
	protected void getpost(int postion) {
	
			
			 
			 for(int i = 0;i<list.size();i++){
				
				
					if(postion ==i){
						
						   imag[i].setImageResource(R.drawable.qipao_fxcli);
						

					}else{
					
						imag[i].setImageResource(R.drawable.qipao_fxnor);
					}
				}
				
		
		
	}
	
	
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null or error result shows a long toast and leaves lat2 and lng2 unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }else{
        	String strInfo = String.format("纬度：%f 经度：%f", result.getLocation().latitude, result.getLocation().longitude);
        	// Stores the shop coordinates that the address tap handler passes to navigation.
        	lat2 = result.getLocation().latitude;
        	lng2 = result.getLocation().longitude;
        }
	}
	@Override
	protected void onDestroy() {
		// Releases the geocoder created in onCreate before the activity is torn down.
		if (mSearch != null) {
			mSearch.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		
	}
	
}
