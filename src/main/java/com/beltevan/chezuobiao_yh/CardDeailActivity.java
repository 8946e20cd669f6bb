/*
 * Shows one voucher passed in the intent under "rolls". It first fills the price, id, name,
 * description, dates and card background from that object, then posts a page id chosen from the
 * voucher type to the about endpoint and loads the returned HTML into the WebView. For type "2" it
 * also posts to the subsidy info endpoint. On success it draws a 1D barcode, shows the merchant
 * address and contact from the card's info JSON, and geocodes that address so a tap on it can
 * start navigation from the stored location. The geocoder exists only after that response and is
 * released in onDestroy.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.beltevan.chezuobiao_yh.bean.AppUtils;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.CardInfo;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.entity.NameHolder;
import com.beltevan.chezuobiao_yh.util.EncodingHandler;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.google.zxing.WriterException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and phone views and as the geocoder's result
 * listener, so geocode results land in onGetGeoCodeResult on this instance.
 */
public class CardDeailActivity extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener{
	@ViewInject(R.id.about_tv_title)
	private TextView content;
	@ViewInject(R.id.leftz2)
	private LinearLayout leftz2;
	@ViewInject(R.id.context2)
	private TextView context;
	@ViewInject(R.id.cardname2)
	private TextView cardname;
	@ViewInject(R.id.prize2)
	private TextView prize;
	@ViewInject(R.id.juanhao2)
	private TextView juan;
	@ViewInject(R.id.lastimeS2)
	private TextView lastimeS;
	@ViewInject(R.id.lastimeR2)
	private TextView lastimeR;
	@ViewInject(R.id.ios)
	private RelativeLayout ios;
	@ViewInject(R.id.imagok)
	private ImageView tiaoxingma;
	@ViewInject(R.id.about_iv_pic)
	private ImageView mIvPic;
	@ViewInject(R.id.fuwujuan)
	private LinearLayout layout;
	@ViewInject(R.id.textsn)
	private TextView textsn;
	@ViewInject(R.id.yuan)
	private TextView yuan;
	@ViewInject(R.id.puphone)
	private ImageView puphone;
	@ViewInject(R.id.puadress)
	private TextView puadress;
	
	/**
	 * Created only inside the type "2" info response, so it stays null for other types and
	 * onDestroy must check it.
	 */
	GeoCoder mSearch = null;	
	
	
	Cards cards;
	/**
	 * Page id sent to the about endpoint, chosen from the voucher type in onCreate; it stays 0 for
	 * an unknown type.
	 */
	int ids;
	Bitmap qrCodeBitmap;
	WebView wv;
	String title,sn;
	/**
	 * phoneid holds the merchant contact and is filled only by duihuan's success path; until then
	 * the dial button does nothing.
	 */
	String roll_id,phoneid;
	int tyop;
	/**
	 * lat1/lng1 are the stored start location and lat2/lng2 the geocoded merchant location; all
	 * stay 0.0 until their source succeeds.
	 */
	double lat1,lng1,lat2,lng2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carddeail);
		ViewUtils.inject(this);
		cards=(Cards) getIntent().getSerializableExtra("rolls");
		// Money arrives as a string and is truncated for display, so "12.50" shows as "12"; a
		// non-numeric value throws here before any view is filled.
		double b=Double.parseDouble(cards.getMoney());
		prize.setText(""+(int)b);
		juan.setText(cards.getId());
		  // Type "1" maps to page 16, "2" to 17 and "3" to 18. For type "2" the name and
		  // description are not set here because duihuan fills them once the server answers.
		  if (cards.getType().equals("1")) {
	            ids=16;
	            cardname.setText(cards.getName());
	            context.setText("仅限违停贴条后申请补贴使用");
	        }else if (cards.getType().equals("2")){
	            ids=17;
	          
	          duihuan();  
	           
	        }else if (cards.getType().equals("3")){
	            ids=18;
	            cardname.setText(cards.getName());
	            context.setText("使用现金的时候用来抵用");
	        }
		  // Both times are numeric strings parsed to long and formatted by TimeUtil.getTime1.
		  long rtime=Long.valueOf(cards.getReceive_time());
			long time=Long.valueOf(cards.getValid_time());
			lastimeR.setText(TimeUtil.getTime1(rtime));
			lastimeS.setText(TimeUtil.getTime1(time));

			// The active card background needs both status "1" and valid 1; any other combination
			// gets the inactive one.
			if (cards.getStatus().equals("1")&&cards.getValid()==1) {
				leftz2.setBackgroundResource(R.drawable.card);
			}else {
				leftz2.setBackgroundResource(R.drawable.card2);
			}
		wv=(WebView) findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		//设置可以支持缩放
		wv.getSettings().setSupportZoom(true);
		//设置出现缩放工具
		wv.getSettings().setBuiltInZoomControls(true);
		
		// The WebView does not act as a scroll container, and its scrollbars stay visible and
		// overlay the content.
		wv.setScrollContainer(false);
		wv.setScrollbarFadingEnabled(false);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		gethtml(ids);
	}
	@OnClick({R.id.about_iv_back, R.id.puphone})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.puphone:
			// The dial intent only opens the dialer with the number filled in; it does not place
			// the call.
			if (phoneid == null) break;
			Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneid));
			startActivity(intent);
			break;
		case R.id.about_iv_back:
			finish();
			break;
		}
	}
	/**
	 * Posts roll_id and token to the subsidy info endpoint and, on code 0, refills the views from
	 * the response data, choosing the name prefix from the type and showing the barcode for type
	 * "2".
	 */
	private void saves2(String txts) {
		RequestParams params = new RequestParams();
		params.put("roll_id", txts);
		params.put("token", Constants.gettoken(CardDeailActivity.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parking-app.example/api.php/Subsidy/info", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String retule = new String(arg2);
						try {
							JSONObject json=new JSONObject(new String(arg2));
							JSONObject json1=new JSONObject(json.getString("status"));
							int code=json1.getInt("code");
							// The status field is itself a JSON object whose code 0 means success;
							// any other code leaves the views as onCreate set them.
							if (code==0) {
								JSONObject json2=new JSONObject(json.getString("data"));
								String money=json2.getString("money");
					        	String receive_time=json2.getString("receive_time");
					        	String valid_time=json2.getString("valid_time");
					        	String shop=json2.getString("shop");
					        	String type=json2.getString("type");
					        	String status=json2.getString("status");
					        	int valid=json2.getInt("valid");
					        	String sn=json2.getString("sn");
					        	JSONArray arr=new JSONArray("shop");
					        	for (int i = 0; i< arr.length(); i++) {
										 JSONObject jsonobject = (JSONObject) arr.get(i);
										 
								}
					        	prize.setText(money);
								juan.setText(sn);
					        	if(type.equals("1")){
					        		cardname.setText("贴条补贴"+money+"元券");
					        	}else if(type.equals("2")){
					        		
					        		cardname.setText("免费服务"+money+"元券");
					        		layout.setVisibility(View.VISIBLE);
					        		try {
							// The barcode encodes the user id and the serial joined by a comma,
							// e.g. uid 42 and sn "A7" give "42,A7".
							qrCodeBitmap = EncodingHandler.CreateOneDCode(Constants.getuid(CardDeailActivity.this)+
					        		","+sn);
							tiaoxingma.setImageBitmap(qrCodeBitmap);
							textsn.setText(sn);
							} catch (WriterException e) {
							e.printStackTrace();
							}
					        		
					        	}else if(type.equals("3")){
					        		cardname.setText("现金红包"+money+"元券");
					        	}
					        	// This path formats the dates with TimeUtil.getTime, while
					        	// onCreate uses getTime1.
					        	long rtime=Long.valueOf(receive_time);
								long time=Long.valueOf(valid_time);
								lastimeR.setText(TimeUtil.getTime(rtime));
								lastimeS.setText(TimeUtil.getTime(time));

								if (status.equals("1")&&valid==1) {
									leftz2.setBackgroundResource(R.drawable.card);
								}else {
									leftz2.setBackgroundResource(R.drawable.card2);
								}
					        	context.setText(shop);
					           }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						
						
					}
				});
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// On a null or failed result only a toast is shown, so lat2/lng2 keep their earlier values
		// and a later navigation tap uses those.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            //详细地址有误或者无地址
          Toast.makeText(CardDeailActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
            .show();
        }else {

            String strInfo = String.format("纬度：%f 经度：%f",
                result.getLocation().latitude, result.getLocation().longitude);
            // The merchant coordinates are stored for the address click listener, which reads them
            // only when tapped.
            lat2 = result.getLocation().latitude;
            lng2 = result.getLocation().longitude;
        }
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		
	}
	@Override
	protected void onDestroy() {
		// Releases the geocoder and clears the field so it cannot be used after the activity is
		// gone.
		if (mSearch != null) {
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}
	/**
	 * Posts the page id and loads the response body as HTML. The base URL makes relative links and
	 * resources resolve against the API host.
	 */
	private void gethtml(int ids2) {
		RequestParams params = new RequestParams();
		params.put("id", ids2);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parking-app.example/api.php/Home/about", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String retule = new String(arg2);
	    				wv.loadDataWithBaseURL("https://api.parking-app.example/", retule,"text/html", "UTF-8", "https://api.parking-app.example/");
	    				wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  // 支持内容重新布局
	    				wv.getSettings().setDefaultTextEncodingName("utf-8");
	    				// The client is installed after the first load, so it handles link taps
	    				// inside the loaded page.
	    				wv.setWebViewClient(new MyWebViewClient());
						
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						
						
					}
				});
	}
	public class MyWebViewClient extends WebViewClient{
    	//  重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
    		@Override
    		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
    			// Loads every tapped link in this same view and returns true so the system does
    			// not hand it to a browser.
    			view.loadUrl(url);
    			return true ;
    		}
 
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			super.onPageStarted(view, url, favicon);
    		}
 
    		@Override
    		public void onPageFinished(WebView view, String url) {
    			super.onPageFinished(view, url);
    		}
    }   	
	/**
	 * Posts token, roll_id and id to the subsidy info endpoint. On code 0 it takes the serial from
	 * the response, but the name, shop and info come from the Cards object passed in the intent.
	 */
	private void duihuan() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("roll_id",cards.getRoll_id());
		params.put("id",cards.getId());
		Log.e("id",cards.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parking-app.example/api.php/Subsidy/info", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("死啊死", new String(arg2));
						String retult = new String(arg2);
						try {
							JSONObject jsonobject=new JSONObject(retult);
							JSONObject json1=new JSONObject(jsonobject.getString("status"));
							int code=json1.getInt("code");
							if (code==0) {
								JSONObject json2=new JSONObject(jsonobject.getString("data"));
								String sn=json2.getString("sn");
								Log.e("sn", sn);
								mSearch = GeoCoder.newInstance();
								mSearch.setOnGetGeoCodeResultListener(CardDeailActivity.this);
								// The start location is kept as strings under "lat" and "lng". An
								// empty or malformed value fails to parse and leaves lat1/lng1 at
								// their previous values.
								String latt=DBSharedPreferences.getPreferences().init(CardDeailActivity.this).GetResultString("lat","");
								String lngg=DBSharedPreferences.getPreferences().init(CardDeailActivity.this).GetResultString("lng","");
								try {
									lat1=Double.parseDouble(latt);
									lng1=Double.parseDouble(lngg);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								layout.setVisibility(View.VISIBLE);
								try {
						qrCodeBitmap = EncodingHandler.CreateOneDCode(Constants.getuid(CardDeailActivity.this)+","+sn);
						tiaoxingma.setImageBitmap(qrCodeBitmap);
						textsn.setText(sn);
					    List<NameHolder>listst= com.alibaba.fastjson.JSONArray.parseArray(cards.getShop(),NameHolder.class);
						context.setText("凭此券商家提供免费服务");
						 cardname.setText(cards.getName());
						 // The card's info field is a JSON string carrying the merchant address
						 // and contact number.
						 CardInfo cabb=JSON.parseObject(cards.getInfo(), CardInfo.class);
						 puadress.setText(cabb.getAddress());
						 puadress.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The coordinates are read at click time, so a tap before the
								// geocode result arrives navigates to 0.0, 0.0.
								AppUtils.startNavi(CardDeailActivity.this, lat1,lng1, lat2, lng2);
							}
						});
						 // The city is left empty, so the lookup relies on the address text alone.
						 // The result arrives asynchronously in onGetGeoCodeResult.
						 mSearch.geocode(new GeoCodeOption().city("").address(puadress.getText().toString()));
						phoneid=cabb.getContact();
						prize.setVisibility(View.VISIBLE);
						yuan.setVisibility(View.VISIBLE);
						} catch (WriterException e) {
						e.printStackTrace();
						}
								
		            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {	
					}
				});
	}
	
}
