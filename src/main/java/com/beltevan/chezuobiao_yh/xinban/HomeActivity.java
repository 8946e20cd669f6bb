/*
 * Runs the app's home screen: a Baidu map centred on the user's live location, a weather header, a
 * scrolling ticker of recent prizes, an unread-message badge and a one-tap parking check. Location
 * fixes from a LocationClient reach MyLocationListener, which stores lat, lng, city, area and
 * adres in fields that the weather, popup-banner and parking requests then read. Each resume
 * re-runs the server calls for device token, app update, phone binding, banner, unread count and
 * weather. Parking starts at the db2 button, which forces a fresh fix and calls getisok, and ends
 * in getOk, whose success the handler displays. Another screen can also finish the flow, either
 * with a resultCode of 2 in onActivityResult or with the "boo" broadcast.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.BaiduNearActivity;
import com.beltevan.chezuobiao_yh.BaseActivity;
import com.beltevan.chezuobiao_yh.BindPhoneActivity;
import com.beltevan.chezuobiao_yh.ChebiShop;
import com.beltevan.chezuobiao_yh.ChoujiangActivity;
import com.beltevan.chezuobiao_yh.Illegalquery;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.MyCard;
import com.beltevan.chezuobiao_yh.Productdetails;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.Stopcar;
import com.beltevan.chezuobiao_yh.SysteMessage;
import com.beltevan.chezuobiao_yh.Webviews;
import com.beltevan.chezuobiao_yh.Weiboye;
import com.beltevan.chezuobiao_yh.WeiboyeBuy;
import com.beltevan.chezuobiao_yh.Yaoyiyao;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.city.Activity01;
import com.beltevan.chezuobiao_yh.entity.NewestAppVersionInfo;
import com.beltevan.chezuobiao_yh.entity.Wenzhang;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.beltevan.chezuobiao_yh.util.UpdateVersion;
import com.beltevan.chezuobiao_yh.util.UpdateVersion2;
import com.beltevan.chezuobiao_yh.util.Util;
import com.beltevan.chezuobiao_yh.view.AlertDialog2;
import com.beltevan.chezuobiao_yh.view.AlertDialog4;
import com.beltevan.chezuobiao_yh.view.ScrollTextView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views pass this activity as their click listener, so their clicks reach the onClick override
 * below; the popup menu list uses it as its item-click listener.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	MediaPlayer mediaPlayer;
	/**
	 * Kept so that each new phone-binding prompt first dismisses the previous one instead of
	 * stacking on top of it.
	 */
	private AlertDialog bindDialog;
	private NewestAppVersionInfo appVersionInfo;
	private View mPopView;
	/**
	 * The inflated root layout; initview looks up most views through it.
	 */
	private View parentView;
	private PopupWindow mPopupWindow;
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;

	/**
	 * Ticker texts built in getwenzhang; index 5 and 6 have fixed meanings that the ticker click
	 * handler relies on.
	 */
	private String[] items = null;
	private LocationClient mLocationClient = null;

	/**
	 * Reset to 0 whenever the popup menu is dismissed.
	 */
	int index = 0;
	private int mCategorySelectIndex = 1;
	private boolean isFirstLoc = true;// 是否首次定位
	private Marker myLocationMarker;
	/**
	 * Position of the last fix; the recentre button moves the map to it, and it is null until the
	 * first fix arrives.
	 */
	private LatLng cenpt;
	/**
	 * Empty until a fix with an address arrives; gettianqi sends no request while city is empty.
	 */
	String city = "";
	String province = "";
	String adres;
	String area;
	ImageView home;
	/**
	 * Null until the first location fix. A null value keeps onResume from requesting the banner
	 * and stops the parking check on the db2 button.
	 */
	Double lat = null;
	Double lng;
	TextView weath;
	LinearLayout dibu;
	/**
	 * Set only by the db2 click, so that the next fix triggers exactly one getisok call; the
	 * listener clears it afterwards.
	 */
	boolean clean = false;
	TextView wendu;
	LinearLayout db1;
	LinearLayout db2;
	LinearLayout db3;
	FrameLayout news;
	/**
	 * Default display, cached in onCreate; the banner dialog is sized from its width.
	 */
	private Display display;
	ListView pop1;
	Myadapter myadapter;
	ImageView mine;
	ImageView yuandian;
	TextView tcstate;
	TextView num;
	TextView time;
	TextView dizhu;
	TextView title;
	private ScrollTextView verticalScrollTV;
	ImageView wimg;
	/**
	 * Cleared by gettianqi once city, province and token are all present; while true, every
	 * location fix requests the weather again.
	 */
	boolean needGetWeather = true;
	/**
	 * Read from preferences in onCreate. Entries that need an account open LoginActivity when it
	 * is false.
	 */
	boolean isLogin;
	/**
	 * Goods id from the ticker's shop entry; opened in Productdetails when the ticker is tapped at
	 * index 5.
	 */
	String shopid;
	long count;

	/**
	 * Fetches the popup banner and shows it as an image dialog when the server flags it and the
	 * cache window has passed. Callers run it only after lat and lng are set: one caller is
	 * onResume, which checks that lat is non-null, and the other is the listener, right after it
	 * stores a fix. The buy_baobiao click needs this because it calls lat.toString() and
	 * lng.toString().
	 */
	private void getguanggao() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/User/PopupBanner", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("首页广告", new String(arg2));
						String strs = new String(arg2);
						try {
							JSONObject response = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");

							// A non-zero code or a parse error leaves the screen without a popup.
							// onFailure is empty, so network errors are silent too.
							if (code == 0) {
								JSONObject da = new JSONObject(response
										.getString("data"));
								String image = da.getString("image");
								String is_popup = da.getString("is_popup");
								final String title = da.getString("title");
								String jump = da.getString("jump");
								final String baobiao_id = da.getString("baobiao_id");
								String cache_time = da.getString("cache_time");
								final String button_name=da.getString("button_name");
								// Only the string "1" shows the popup; any other value skips it
								// entirely.
								if (is_popup.equals("1")) {
									String readTime = DBSharedPreferences
											.getPreferences().init(HomeActivity.this)
											.GetResultString("readTime", "");
									// The banner shows when no token is stored, when no readTime
									// was saved, or when readTime plus cache_time (both in
									// seconds) is at or before now. Example: a readTime of 1000
									// and a cache_time of 3600 keep it hidden until the clock
									// reaches 4600 seconds. A non-numeric value in either field
									// throws NumberFormatException, which the JSONException catch
									// does not intercept.
									if (Constants.gettoken(HomeActivity.this).equals("")
											|| readTime.equals("")
											|| (Long.parseLong(readTime)
													+ Long.parseLong(cache_time) <= System
														.currentTimeMillis() / 1000)) {

										// A logged-in user gets the current time in seconds
										// stored, so the cache window starts now. Without a token
										// the stamp is cleared, so the banner appears again on the
										// next call.
										if (!Constants.gettoken(HomeActivity.this)
												.equals("")) {
											DBSharedPreferences
													.getPreferences()
													.init(HomeActivity.this)
													.SaveResultString(
															"readTime",
															Long.toString(System
																	.currentTimeMillis() / 1000));
										} else {

											DBSharedPreferences
													.getPreferences()
													.init(HomeActivity.this)
													.SaveResultString(
															"readTime",
															"");
										}

										View view = LayoutInflater.from(
												HomeActivity.this).inflate(
												R.layout.custom_dialog_layout3,
												null);
										LinearLayout lLayout_bg = (LinearLayout) view
												.findViewById(R.id.lLayout_bg);
										ImageView guangg = (ImageView) view
												.findViewById(R.id.guangg);
										ImageView close = (ImageView) view
												.findViewById(R.id.close);
										// Loads asynchronously with gridViewoptions, so the stub
										// drawable shows until the download finishes.
										imageLoader.displayImage(image, guangg,
												gridViewoptions, null);
										final Dialog dialog = new Dialog(
												HomeActivity.this,
												R.style.AlertDialogStyle);
										dialog.setContentView(view);
										// Sets the content width to 85% of the display width, e.g.
										// 918 px on a 1080 px screen; the height wraps the
										// content.
										android.widget.FrameLayout.LayoutParams layoutParams=new android.widget.FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
										lLayout_bg.setLayoutParams(layoutParams);
										dialog.show();
										close.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												dialog.dismiss();

											}
										});
										// "h5" opens the banner page in Weiboye, and "buy_baobiao"
										// opens WeiboyeBuy with the current position. With any
										// other jump value only the close button reacts.
										if (jump.equals("h5")) {
											lLayout_bg
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View arg0) {
															dialog.dismiss();
															Intent yujing = new Intent(
																	HomeActivity.this,
																	Weiboye.class);
															yujing.putExtra(
																	"commids",
																	"https://api.service.example/api.php/Home/popupBanner");
															yujing.putExtra(
																	"title",
																	title);
															startActivity(yujing);
														}
													});

										} else if (jump.equals("buy_baobiao")) {
											lLayout_bg
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View arg0) {

															dialog.dismiss();

															Intent WebPageBuy = new Intent(
																	HomeActivity.this,
																	WeiboyeBuy.class);
															WebPageBuy
																	.putExtra(
																			"commids",
																			"https://api.service.example/api.php/Home/popupBanner");
															WebPageBuy
																	.putExtra(
																			"title",
																			title);
															WebPageBuy
																	.putExtra(
																			"baobiao_id",
																			baobiao_id);
															WebPageBuy
																	.putExtra(
																			"city",
																			city);
															// 区的名字
															WebPageBuy
																	.putExtra(
																			"area",
																			area);
															WebPageBuy
																	.putExtra(
																			"lat",
																			lat.toString());
															WebPageBuy
																	.putExtra(
																			"lng",
																			lng.toString());
															WebPageBuy
																	.putExtra(
																			"location",
																			adres);
															WebPageBuy.putExtra("button_name", button_name);
															WebPageBuy.putExtra("recordType", recordType);
															// Request code 2. onActivityResult branches on
															// resultCode only, so this code is not checked
															// there.
															startActivityForResult(
																	WebPageBuy,
																	2);
														}
													});
										}
									}
								}
							}

						} catch (JSONException e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	/**
	 * Inflates the layout into parentView, registers the activity in the app-wide list, caches the
	 * display and reads isLogin once. It then builds the views and the first location client in
	 * initview. getwenzhang runs here rather than in onResume, so the ticker loads once for each
	 * activity instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_home, null);
		setContentView(parentView);
		NutApp.getDBcApplication().addActivity(this);
		// "window" is the literal value of Context.WINDOW_SERVICE.
		WindowManager windowManager = (WindowManager) getSystemService("window");
		display = windowManager.getDefaultDisplay();

		// Holds the city chosen in the city picker; onActivityResult writes it under the key
		// "city".
		helper2 = new SharedPreferenceHelper(this, "city");
		SDKInitializer.initialize(this);

		isLogin = DBSharedPreferences.getPreferences()
				.init(HomeActivity.this).GetResultBoolean("isLogin", false);

		initview();
		getwenzhang();
	}

	/**
	 * Restarts location updates when the activity comes back from being stopped. The client
	 * started is whichever one initview or Dingwei created last.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("ssss", "ssss");
		mLocationClient.start();

	}
	/**
	 * Builds a fresh LocationClient for the parking check, stopping the previous one first. Its
	 * listener uses the no-argument constructor, so needGg is false and fixes from this client
	 * never fetch the banner. The progress dialog shown here is dismissed by getisok's response
	 * handlers.
	 */
	private void Dingwei() {
		createDialog("刷新当前位置...");
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true);
		// Address lookup is required because the listener reads province, city, district and
		// street from each fix.
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationMode.Hight_Accuracy);
		mMapView.showZoomControls(false);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyLocationListener());
		mLocationClient.start();
	}
	/**
	 * Uploads the push device token stored under Push_alias. It runs only when both the login
	 * token and device_token are non-empty, and then only if the two strings differ or
	 * device_token_changed is 1. That value is also the default when the key is absent. A code 0
	 * reply stores 0 in device_token_changed. A failure leaves it unchanged, so the upload is
	 * tried again on the next resume.
	 */
	private void updateDt() {
		SharedPreferences sp=this.getSharedPreferences("Push_alias", Context.MODE_PRIVATE);
		String dbdt=sp.getString("device_token", null);
		String token=Constants.gettoken(this);
		if(token!=null&&!token.isEmpty()&&dbdt!=null&&!dbdt.isEmpty()){
			if(!token.equals(dbdt)||sp.getInt("device_token_changed", 1)==1){
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("dt", dbdt);
				AsyncHttpClient client = new AsyncHttpClient();
				client.post("https://api.service.example/api.php/User/updateDt", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
								try {
									JSONObject response = new JSONObject(
											new String(arg2));
									JSONObject status = new JSONObject(
											response.getString("status"));
									int code = status.getInt("code");
									if (code == 0) {
										Editor ed=sp.edit();
										ed.putInt("device_token_changed", 0);
										// commit writes synchronously; this runs inside the
										// response callback.
										ed.commit();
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
	}
	/**
	 * Requests weather for the current city and province. It shows the temperature, the weather
	 * text and a background chosen by weather_id. While city is still empty, i.e. before the first
	 * fix, no request is made.
	 */
	private void gettianqi() {

		Log.e("city", city);
		if (!TextUtils.isEmpty(city)&&!TextUtils.isEmpty("定位中")) {
			// The flag is cleared only when city, province and token are all non-empty. A fix that
			// lacks any of them makes the listener call this method again on the next fix.
			if (!TextUtils.isEmpty(city)&&!TextUtils.isEmpty(province)&&!TextUtils.isEmpty(Constants.gettoken(this))) {
				needGetWeather=false;
			} else {
				needGetWeather=true;
			}
			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(this));
			// Drops the last character of the city name before sending it, so a four-character
			// name goes out as its first three characters. The enclosing check guarantees city is
			// non-empty, so the substring end is never negative.
			params.put("city", city.substring(0, city.length() - 1));
			params.put("province", province);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.service.example/api.php/Weather/getWeather", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							Log.e("33333", new String(arg2));
							String strs = new String(arg2);
							try {
								JSONObject response = new JSONObject(
										new String(arg2));
								JSONObject status = new JSONObject(
										response.getString("status"));
								int code = status.getInt("code");
								if (code == 0) {
									JSONObject da = new JSONObject(
											response.getString("data"));
									JSONObject today = new JSONObject(
											da.getString("today"));
									String state = da.getString("weather_id");
									String wendus = today
											.getString("temperature");
									String weather = today
											.getString("weather");
									wendu.setText(wendus);
									weath.setText(weather);

									// weather_id values "1" to "4" each select a different home
									// background; any other value leaves the previous image.
									if (state.equals("1")) {
										home.setImageResource(R.drawable.homeyint);

									} else if (state.equals("2")) {
										home.setImageResource(R.drawable.homeqing);

									} else if (state.equals("3")) {
										home.setImageResource(R.drawable.homeyut);

									} else if (state.equals("4")) {
										home.setImageResource(R.drawable.homexiayu);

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

	/**
	 * Binds the views and sets up the map. It starts the first LocationClient, wires the ticker
	 * and the popup list, and registers the Guobo receiver. The listener built here passes needGg
	 * true, so only the first fix from this client fetches the popup banner.
	 */
	private void initview() {
		mMapView = (MapView) findViewById(R.id.bmapViews);
		mine = (ImageView) parentView.findViewById(R.id.mines);
		yuandian = (ImageView) parentView.findViewById(R.id.yuandian);
		yuandian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Moves the map back to the last fix at zoom 18; cenpt is null until a fix has
				// arrived.
				updateLocationPosition(mBaiduMap, cenpt, 18);
			}
		});
		tcstate = (TextView) parentView.findViewById(R.id.tcstate);
		home = (ImageView) parentView.findViewById(R.id.homebj);
		wimg = (ImageView) parentView.findViewById(R.id.wimag);
		news = (FrameLayout) parentView.findViewById(R.id.new_img);
		num = (TextView) parentView.findViewById(R.id.new_text);
		db1 = (LinearLayout) parentView.findViewById(R.id.db1);
		db2 = (LinearLayout) parentView.findViewById(R.id.db2);
		db3 = (LinearLayout) parentView.findViewById(R.id.db3);
		dibu = (LinearLayout) findViewById(R.id.dibu2);

		time = (TextView) findViewById(R.id.time_t);
		dizhu = (TextView) findViewById(R.id.adress_t);
		weath = (TextView) findViewById(R.id.weath1);
		wendu = (TextView) findViewById(R.id.wendu);
		mine.setOnClickListener(this);

		news.setOnClickListener(this);
		db1.setOnClickListener(this);
		db2.setOnClickListener(this);
		db3.setOnClickListener(this);
		title = (TextView) parentView.findViewById(R.id.home_text);
		title.setOnClickListener(this);
		verticalScrollTV = (ScrollTextView) parentView.findViewById(R.id.avst);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 普通地图
		mBaiduMap.setTrafficEnabled(true);// 开启交通图

		mLocationClient = new LocationClient(this.getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationMode.Hight_Accuracy);
		mMapView.showZoomControls(false);
		mLocationClient.setLocOption(option);
		// The listener stores every fix in the activity's fields, so lat, city and adres are only
		// as current as the latest callback.
		mLocationClient.registerLocationListener(new MyLocationListener(true));

		mLocationClient.start();
	
		// The ticker's current index maps onto items from getwenzhang. Index 5 is the shop entry
		// and opens the product by shopid. Index 6 is the coupon entry and opens Webviews with
		// commids "16". Lower indexes are lottery entries, which open the lottery for logged-in
		// users and the login screen otherwise.
		verticalScrollTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int pox = verticalScrollTV.getCurrentPosition();
				Log.e("sssss", pox+"");
				if (pox == 5) {
					Intent it = new Intent(HomeActivity.this,
							Productdetails.class);
					it.putExtra("id", shopid);
					it.putExtra("is_roll", "0");
					startActivity(it);
					
				} else if (pox == 6) {

					Intent it3 = new Intent(HomeActivity.this, Webviews.class);
					it3.putExtra("commids", "16");
					startActivity(it3);
				}else {
					if(isLogin){
						Intent it = new Intent(HomeActivity.this,
								ChoujiangActivity.class);
						startActivity(it);
					}else{
						startActivity(new Intent(HomeActivity.this,LoginActivity.class));
					}
				
				
				}

			}
		});
		// The popup menu view. Its close button and every item click dismiss mPopupWindow and
		// reset index to 0.
		mPopView = getLayoutInflater().inflate(R.layout.popupwin_home, null);

		pop1 = (ListView) mPopView.findViewById(R.id.lv);
		ImageView close = (ImageView) mPopView.findViewById(R.id.close);

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPopupWindow.dismiss();
				index = 0;

			}
		});
		myadapter = new Myadapter();
		pop1.setAdapter(myadapter);
		pop1.setOnItemClickListener(this);
		// Guobo listens for the "boo" action. On Android 13 (TIRAMISU) and later it is registered
		// as not exported, so broadcasts from other apps are not delivered to it.
		Guobo guobo = new Guobo();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("boo");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(guobo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(guobo, intentFilter);
		}
	}
	/**
	 * @param aMap
	 * @param cenpt
	 *            某一地理点
	 * @param zoom
	 *            设定地图显示级别
	 */
	public void updateLocationPosition(BaiduMap aMap, LatLng cenpt, float zoom) {
		// Builds a MapStatus centred on cenpt at the given zoom and applies it to mBaiduMap; the
		// aMap parameter is not read.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoom)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

	}


	/**
	 * Re-runs the per-visit server calls. The banner is requested only once a fix has set lat,
	 * because its buy handler reads lat and lng. mMapView.onResume pairs with the onPause call
	 * below.
	 */
	@Override
	protected void onResume() {
		updateDt();
		super.onResume();
		updateApp();
		needBindPhone();
		if(lat!=null){
			getguanggao();
		}
		mMapView.onResume();
		getnews();
		gettianqi();
		if (isok) {

		}

	}
	/**
	 * Compares the installed versionName with the server's "version" string. On any difference it
	 * hands off to UpdateVersion2 when is_force is "1", or to UpdateVersion otherwise. An empty or
	 * "null" download URL shows a toast and stops. A non-zero status shows the up-to-date toast.
	 * Exceptions, including a package lookup failure, are printed and swallowed.
	 */
	private void updateApp() {
		RequestParams params = new RequestParams();
		params.put("system", "android");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Home/update", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("upda", new String(arg2));
						try {
							JSONObject response = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								appVersionInfo = new NewestAppVersionInfo();
								PackageManager pm=getPackageManager();
								PackageInfo pinfo=pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
								JSONObject da = new JSONObject(
										response.getString("data"));
								String download_url = da.getString("url");
								String isfoce = da.getString("is_force");
								String content = da.getString("content");
								appVersionInfo
										.setDownloadurl(download_url);
								Log.e("download_url", content);
								if (TextUtils.isEmpty(download_url)
										|| download_url.equals("null")) {
									Toast.makeText(
											HomeActivity.this,
											R.string.down_apk_url_wrong,
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									String versionCode = pinfo.versionName;
									// Equality, not ordering: equal strings mean no prompt, and
									// any other pair, e.g. "1.2.0" against "1.1.0", continues to
									// the update dialog.
									if (versionCode.equals(da.getString("version"))) {
									} else {
										//是否强制更新1强制
										if (isfoce.equals("1")) {
											UpdateVersion2 updateVersion = new UpdateVersion2(HomeActivity.this, appVersionInfo, content);
											updateVersion.checkUpdate();
										} else {
											UpdateVersion updateVersion = new UpdateVersion(HomeActivity.this, appVersionInfo, content);
											updateVersion.checkUpdate();
										}

									}
								}
							} else {
								showToast("已是最新版本");
							}
						} catch (Exception e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}
	/**
	 * 绑定手机号
	 */
	private void needBindPhone() {
		if(isLogin){
			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(
				"https://api.service.example/api.php/User/needBindPhone",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							JSONObject response = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(response.getString("status"));
							JSONObject data = new JSONObject(response.getString("data"));
							int code = status.getInt("code");
							// data and bind_phone are parsed before the code is checked. A reply
							// without them goes straight to the catch and shows nothing, whatever
							// its code.
							int bind_phone=data.getInt("bind_phone");
							String msg=status.getString("msg");
							AlertDialog.Builder builder=new AlertDialog.Builder(HomeActivity.this);
							if (code==10000) {
								if (data.getString("is_force").equals("1")) {
									builder.setTitle("提示");
									builder.setMessage(msg);
									builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(HomeActivity.this,BindPhoneActivity.class));
											
										}
									});
									builder.setCancelable(false);
									if (bindDialog!=null) {
										bindDialog.dismiss();
									}
									bindDialog=builder.create();
									bindDialog.show();
								}else {
									builder.setTitle("提示");
									builder.setMessage(msg);
									builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											startActivity(new Intent(HomeActivity.this,BindPhoneActivity.class));
											
										}
									});
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									if (bindDialog!=null) {
										bindDialog.dismiss();
									}
									bindDialog=builder.create();
									bindDialog.show();
								}
							}else if (code==0) {
								if (bind_phone!=1) {
									int showDialog = DBSharedPreferences.getPreferences().init(HomeActivity.this).GetResultInt("showDialog", 1);
									if (showDialog!=0) {
										builder.setTitle("提示");
										builder.setMessage(msg);
										builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												startActivity(new Intent(HomeActivity.this,BindPhoneActivity.class));
												
											}
										});
										builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
										if (bindDialog!=null) {
											bindDialog.dismiss();
										}
										bindDialog=builder.create();
										bindDialog.show();
										DBSharedPreferences.getPreferences().init(HomeActivity.this).SaveResultInt("showDialog", 0);
									}
									
								}
							}
							
							
						} catch (Exception e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
		}
	}
	/**
	 * Forwards the pause to the map view only; the location client keeps running.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * Stops whichever LocationClient is current and destroys the map view, nulling the reference
	 * after destroying it.
	 */
	@Override
	protected void onDestroy() {
		mLocationClient.stop();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Builds the ticker from the response. Entries from type1 fill items from index 0, type2 fills
	 * index 5 and sets shopid, and type3 fills index 6. The ticker then starts, and getMusic runs,
	 * so the voice URLs load only after the ticker succeeds. With fewer than five type1 entries
	 * the gap stays null; three entries, for example, leave items[3] and items[4] null.
	 */
	private void getwenzhang() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/User/wenzilunbo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("文字广播", new String(arg2));
						String strs = new String(arg2);
						try {
							JSONObject response = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");

							if (code == 0) {
								JSONObject da = new JSONObject(
										response.getString("data"));
								// fastjson maps each object in the type1 array to a Wenzhang; its
								// phone and prize values form the text.
								List<Wenzhang> listwen = JSONArray.parseArray(
										da.getString("type1"), Wenzhang.class);
								items = new String[7];

								for (int i = 0; i < listwen.size(); i++) {
									items[i] = listwen.get(i).getPhone()
											+ "在幸运抽奖中获得了"
											+ listwen.get(i).getPrize();
								}
								JSONObject type2 = new JSONObject(
										da.getString("type2"));
								items[5] = type2.getString("phone")
										+ "在车币商城兑换了"
										+ type2.getString("name");
								shopid = type2.getString("goods_id");
								JSONObject type3 = new JSONObject(
										da.getString("type3"));
								items[6] = type3.getString("phone")
										+ "获得了贴条补贴券";
								verticalScrollTV.setItems(items);
								verticalScrollTV.startScroll();

								getMusic();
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
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Finishing returns to whichever activity opened this one.
		case R.id.mines:
			finish();

			break;
		// Request code 0. onActivityResult treats a resultCode of 1 with a "weizhi" extra as the
		// chosen city.
		case R.id.home_text:
			Intent itr = new Intent(HomeActivity.this, Activity01.class);

			startActivityForResult(itr, 0);
			break;
		case R.id.new_img:
			if(isLogin){
				Intent it2 = new Intent(HomeActivity.this, SysteMessage.class);
				startActivity(it2);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;

		case R.id.db1:
			Intent it = new Intent(HomeActivity.this, MainActivity.class);
			it.putExtra("main", 0);
			startActivity(it);
			break;
		// Starts the parking check, which needs a login, a network and a known lat. db2 is made
		// non-clickable so that repeated taps are ignored until a later step re-enables it: the
		// handler, a getOk failure, a dialog button or an error path. It then sets clean and
		// forces a fresh fix through Dingwei.
		case R.id.db2:
			if(isLogin){
				if (Util.isNetworkAvailable(this)) {
					db2.setClickable(false);
					if (lat != null) {
						clean=true;
						Dingwei();
					} else {
						showToast("当前定位不成功，请稍后或检查网络");
					}
				} else {
					showToast("请检查网络连接");

				}
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			break;
		case R.id.db3:
			if(isLogin){
				Intent db = new Intent(HomeActivity.this, Stopcar.class);
				startActivity(db);
			}else{
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			}
			break;

		default:
			break;
		}

	}
	/**
	 * "1" after a code 0 check and "-1" after a code 10000 check. The value is sent to getOk and
	 * leave and passed on to the follow-up screens.
	 */
	String recordType = "1";
	public 	static boolean isok=false;

	String id;
	String statusMsg;
	/**
	 * Asks the server whether parking at the given city, area and coordinates is allowed, then
	 * drives the dialogs from its reply. The arguments are the values from the fix that triggered
	 * the check, while getOk later reads the fields, which any newer fix overwrites.
	 */
	private void getisok(final String cit, final String ares,final Double lats, final Double lngs) {
		RequestParams params = new RequestParams();
		params.put("uid", Constants.getuid(this));
		params.put("city", cit);
		params.put("area", ares);
		params.put("lat", lats);
		params.put("lng", lngs);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Coordinate/parking", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("wwww", new String(arg2));
						// Closes the progress dialog opened by Dingwei.
						disDialog();
						db2.setClickable(false);
						try {
							JSONObject response = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");
							// After showing the message and opening login with "shop" set to 1,
							// execution continues. Matching neither 10000 nor 0, it ends in the
							// final else or in the catch, and both re-enable db2.
							if(code==10001){
								db2.setClickable(true);

								String msg=status.getString("msg");
								showToast(msg);
								Intent it7 = new Intent(HomeActivity.this,
									       		  LoginActivity.class);
								it7.putExtra("shop", 1);
								startActivity(it7);
								}
							String msg=status.getString("msg");
							JSONObject data = new JSONObject(response.getString("data"));

							String restDay = null;
							// orderinfo may be null, the text "null" or empty, and only a real
							// object yields rest_day; otherwise restDay stays null. A missing
							// orderinfo key throws and goes to the catch.
							if (data.getString("orderinfo") != null
									&& !data.getString("orderinfo").equals("null")
									&& !data.getString("orderinfo").equals("")) {
								JSONObject orderInfo = new JSONObject(
										data.getString("orderinfo"));
								restDay = orderInfo.getString("rest_day");
							}

							if (code == 10000) {
								recordType = "-1";

								disDialog();
								char[] stringArr = (data.getString("msg"))
										.toCharArray();

								SpannableStringBuilder ssb = new SpannableStringBuilder(
										data.getString("msg"));

								// 把消息中的数字标成红色
								for (int i = 0; i < stringArr.length; i++) {
									// '/' and ':' sit on either side of the ASCII digits, so the
									// test accepts exactly '0' to '9'. In "ab12", for example,
									// indexes 2 and 3 each get a one-character red span.
									if ('/' < stringArr[i] && stringArr[i] < ':') {

										Log.i("info", "i:  " + i);
										ForegroundColorSpan redSpan = new ForegroundColorSpan(
												Color.RED);

										ssb.setSpan(redSpan, i, i + 1,
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
								}

								final AlertDialog4 dialog = new AlertDialog4(
										HomeActivity.this);

								// The rest-day line gets a click that calls nearby, whose reply is
								// not read.
								dialog.builder()
										.setText(restDay,
												new OnClickListener() {
													@Override
													public void onClick(
															View paramView) {
														nearby();
													}
												})
										.setMsghtml(ssb)
										// 设置要显示的信息
										.setNegativeButton("驾离此处",
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														db2.setClickable(true);
														leave();
													}
												});

								// With a rest day on the order, confirming parks directly through
								// getOk. Without one, confirming opens WeiTingBaobiao for a result
								// with the fix's area, city, coordinates and address. That
								// screen's reply comes back through onActivityResult or the Guobo
								// broadcast.
								if (restDay != null && !restDay.equals("")
										&& !restDay.equals("null")) {
									dialog.setPositiveButton("确定停车",
											new OnClickListener() {

												@Override
												public void onClick(View arg0) {
													getOk(recordType);
												}
											}).show();
								} else {
									dialog.setPositiveButton("确定停车",
											new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													db2.setClickable(true);

													Intent it = new Intent(
															HomeActivity.this,
															WeiTingBaobiao.class);
													it.putExtra("area", ares);
													it.putExtra("city", cit);
													// String.valueOf with a Double argument resolves to
													// the Object overload, so a null value becomes
													// "null" rather than throwing.
													it.putExtra("lat", ""+String.valueOf(lats));
													it.putExtra("lng", ""+String.valueOf(lngs));
													it.putExtra("location", adres);
													it.putExtra("recordType", recordType);
													startActivityForResult(it,
															2);

													dialog.dismiss();
												}
											}).show();
								}
								// music_n holds the voice_start URL and stays null until getMusic
								// succeeds, in which case no sound plays. MediaPlayer.create
								// returns null when the source cannot be prepared, hence the
								// second check.
								if (music_n != null) {

									mediaPlayer = MediaPlayer.create(
											HomeActivity.this,
											Uri.parse(music_n));
									if (mediaPlayer != null) {
										mediaPlayer.start();
									}
								}
							} else if (code == 0) {
								recordType = "1";
								disDialog();
								statusMsg = status.getString("msg");

								final AlertDialog2 dialog = new AlertDialog2(
										HomeActivity.this);

								dialog.builder().setllay(R.drawable.bjtc)
										.setImag2(1).setMsg(msg)
										.setCancelable(false).setText(lats + "", lngs + "", adres, cit, ares, db2, restDay,recordType)
										.setNegativeButton("驾离此处",
												new OnClickListener() {
													@Override
													public void onClick(
															View arg0) {
														db2.setClickable(true);
														leave();
													}
												});
								if (restDay != null && !restDay.equals("")
										&& !restDay.equals("null")) {
									dialog.setPositiveButton("确定停车",
											new OnClickListener() {

												@Override
												public void onClick(View arg0) {
													getOk(recordType);

												}
											}).show();
								} else {
									dialog.setPositiveButton("确定停车",
											new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													db2.setClickable(true);

													Intent it = new Intent(
															HomeActivity.this,
															WeiTingBaobiao.class);
													it.putExtra("area", ares);
													it.putExtra("city", cit);
													it.putExtra("lat", ""+String.valueOf(lats));
													it.putExtra("lng", ""+String.valueOf(lngs));
													it.putExtra("location", adres);
													it.putExtra("recordType", recordType);
													startActivityForResult(it,
															2);

													dialog.dismiss();
												}
											}).show();
								}
								// This branch plays the voice_end clip; the 10000 branch plays
								// voice_start.
								if (music_y != null) {
									mediaPlayer = MediaPlayer.create(
											HomeActivity.this,
											Uri.parse(music_y));
									if (mediaPlayer != null) {
										mediaPlayer.start();
									}
								}

							} else {
								// Any other code shows the server message and makes db2 clickable
								// again.
								disDialog();
								String msg2 = status.getString("msg");
								db2.setClickable(true);
								showToast(msg2);
							}

						} catch (JSONException e) {
							db2.setClickable(true);
							e.printStackTrace();
						}
					}

					// A network failure closes the progress dialog and re-enables db2 so that the
					// user can retry.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						disDialog();
						db2.setClickable(true);
						showToast("请求失败，请重试");
					}
				});
	}

	// 语音
	String music_y;
	/**
	 * Both URLs come from getMusic and are null until it succeeds.
	 */
	String music_n;

	/**
	 * Fetches the two voice clip URLs that getisok plays. Any non-zero code shows the server
	 * message and opens the login screen.
	 */
	private void getMusic() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/User/voice", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String strs = new String(arg2);
						try {
							JSONObject response = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");

							if (code == 0) {
								JSONObject da = new JSONObject(
										response.getString("data"));
								music_y = da.getString("voice_end");
								music_n = da.getString("voice_start");
							} else {
								String msg = status.getString("msg");
								showToast(msg);
								startActivity(new Intent(HomeActivity.this,
										LoginActivity.class));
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

	/**
	 * Records the parking with the current fields city, area, lat, lng and adres, plus the given
	 * type. Success (code 0) is shown through handler message 1, which re-enables db2 three
	 * seconds later. Any other outcome, including a failed request, re-enables db2 at once.
	 */
	private void getOk(final String type) {
		RequestParams params = new RequestParams();
		params.put("uid", Constants.getuid(this));
		params.put("city", city);
		params.put("area", area);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", Constants.gettoken(this));
		params.put("location", adres);
		params.put("type", type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Coordinate/add", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String strs = new String(arg2);

						try {
							JSONObject response = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								handler.sendEmptyMessage(1);

							} else {
								db2.setClickable(true);
							}
						} catch (JSONException e) {
							db2.setClickable(true);
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						db2.setClickable(true);
					}
				});
	}

	/**
	 * Branches on resultCode only. A 1 means the city picker returned a "weizhi" name, which is
	 * shown in the title and saved in helper2 under "city". A 2 means the parking screen reported
	 * "ssss": "OK" shows success, and anything else records the parking through getOk with the
	 * current recordType. A cancelled activity returns 0 and matches neither branch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {

			title.setText(data.getStringExtra("weizhi"));
			helper2.saveFlag("city", data.getStringExtra("weizhi"));
		} else if (resultCode == 2) {

			Log.e("jinl", data.getStringExtra("ssss"));
			if (data.getStringExtra("ssss").equals("OK")) {
				handler.sendEmptyMessage(1);
			} else {

				getOk(recordType);
			}
		}
	}

	/**
	 * Positions follow the order of item. Position 0 opens Yaoyiyao, 1 ChoujiangActivity, 2
	 * ChebiShop without a login check, 3 BaiduNearActivity, 4 Illegalquery, and 5 MyCard with type
	 * 1. The gated entries open login when isLogin is false. Each case dismisses the popup and
	 * resets index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		switch (position) {
		case 0:
			if(isLogin){
				Intent p1 = new Intent(HomeActivity.this, Yaoyiyao.class);
				startActivity(p1);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			mPopupWindow.dismiss();
			index = 0;
			break;
		case 1:
			if(isLogin){
				Intent p5 = new Intent(HomeActivity.this,
						ChoujiangActivity.class);
				startActivity(p5);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			
			mPopupWindow.dismiss();
			index = 0;
			break;
		case 2:
			Intent it8 = new Intent(HomeActivity.this, ChebiShop.class);
			startActivity(it8);
			mPopupWindow.dismiss();
			index = 0;
			break;
		case 3:
			if(isLogin){
				Intent p4 = new Intent(HomeActivity.this, BaiduNearActivity.class);
				startActivity(p4);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
		
			mPopupWindow.dismiss();
			index = 0;
			break;
		case 4:
			if(isLogin){
				Intent it7 = new Intent(HomeActivity.this,Illegalquery.class);
				startActivity(it7);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			mPopupWindow.dismiss();
			index = 0;
			break;
		case 5:
			if(isLogin){
				Intent p6 = new Intent(HomeActivity.this, MyCard.class);
				p6.putExtra("type", 1);
				startActivity(p6);
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
			
			mPopupWindow.dismiss();
			index = 0;
			break;

		default:
			break;
		}

	}

	/**
	 * 设置或去掉透明状态栏
	 * 
	 * @param on
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 设置导航栏透明化
	 */
	private void initWindow() {
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 透明导航栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

	}

	/**
	 * Shows the unread message count as a badge. The string "0" hides it and any other string is
	 * displayed as is. Errors and failures leave the badge as it was.
	 */
	private void getnews() {

		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/user/getUnredMessageCount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("未读消息", new String(arg2));
						String strs = new String(arg2);
						try {
							JSONObject response = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									response.getString("status"));
							int code = status.getInt("code");

							if (code == 0) {
								JSONObject da = new JSONObject(
										response.getString("data"));
								String cout = da.getString("count");
								if (cout.equals("0")) {
									num.setVisibility(View.GONE);

								} else {
									num.setVisibility(View.VISIBLE);
									num.setText(cout);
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

	/**
	 * Tells the server the user is driving away, sending the recordType of the current check; the
	 * reply is not read.
	 */
	private void leave() {

		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));

		params.put("type", recordType);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Coordinate/leave", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	/**
	 * Posts only the token; neither success nor failure is handled.
	 */
	private void nearby() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Coordinate/nearby", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	/**
	 * Message 1 is the parking-success signal, sent from getOk, onActivityResult and Guobo. It
	 * shows the success state with the current time and address. A background thread then waits
	 * three seconds and, back on the UI thread, hides the banner, restores the warning label and
	 * icon, and re-enables db2. The handler is created during activity construction on the main
	 * thread, so it runs on the main looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tcstate.setText("停车成功");
				wimg.setImageResource(R.drawable.bq11);


				time.setText(TimeUtil.getTime3(System.currentTimeMillis()));
				dizhu.setText(adres);
				dibu.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dibu.setVisibility(View.GONE);
									tcstate.setText("贴条预警");
									wimg.setImageResource(R.drawable.bq1);
									db2.setClickable(true);
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		};
	};
	/**
	 * Handles the "boo" broadcast with the same rule as resultCode 2: "OK" in "ssss" shows
	 * success, and anything else records the parking through getOk.
	 */
	class Guobo extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("boo".equals(intent.getAction())){
			
				if (intent.getStringExtra("ssss").equals("OK")) {
					//////////////////////////////停车成功
					handler.sendEmptyMessage(1);
				} else {

					getOk(recordType);
				}
			}
		}
		
	}
	/**
	 * Backs the popup menu from item and itemIcons. getCount uses item.length, so both arrays must
	 * keep the same length and order. Rows reuse convertView through a ViewHolder tag instead of
	 * looking up their child views again.
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return item.length;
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

			ViewHolder hoder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.shouye_item, null);
				hoder = new ViewHolder(convertView);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHolder) convertView.getTag();
			}
			hoder.tv.setText(item[position]);
			hoder.imageView.setImageResource(itemIcons[position]);

			return convertView;
		}

	}

	/**
	 * Caches the label and icon views of one shouye_item row.
	 */
	class ViewHolder {
		TextView tv;
		ImageView imageView;

		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.stext);
			imageView = (ImageView) v.findViewById(R.id.imags);

		}
	}

	/**
	 * item and itemIcons are parallel: index i of each forms row i, and onItemClick's positions
	 * assume this order.
	 */
	String[] item = { "幸运摇奖", "幸运抽奖", "车币商城", "周边服务", "违章查询", "卡券兑换" };
	int[] itemIcons = { R.drawable.pop1, R.drawable.pop5, R.drawable.pop3,
			R.drawable.pop4, R.drawable.pop2, R.drawable.pop6 };

	private ImageLoader imageLoader = ImageLoader.getInstance();
	SharedPreferenceHelper helper2;
	/**
	 * Banner image options: a stub while loading, placeholders for an empty URI and for failure,
	 * no memory cache but a disk cache, and power-of-two downsampling.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
	.cacheOnDisc(true).considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	/**
	 * Handles every fix from either LocationClient. The order inside matters: lat and lng are set
	 * before the banner request, which reads them. The marker, camera, title, parking check and
	 * weather all come after the address fields are filled.
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * True only for the client built in initview, and reset after the first banner request so
		 * that later fixes skip it.
		 */
		private boolean needGg=false;
		public MyLocationListener() {
		}
		public MyLocationListener(boolean needGg) {
			this.needGg=needGg;
		}
		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// Removes the previous marker on every fix after the first, so at most one marker
				// shows the user's position.
				if (myLocationMarker != null && !isFirstLoc) {
					myLocationMarker.remove();
				}

				cenpt = new LatLng(location.getLatitude(),
						location.getLongitude());
				lat = location.getLatitude();
				lng = location.getLongitude();
				if (needGg) {
					getguanggao();
					needGg=false;
				}
				// Also saves the coordinates as decimal strings under "lat" and "lng" in the app's
				// preferences.
				DBSharedPreferences.getPreferences().init(HomeActivity.this).SaveResultString("lat", lat + "");
				DBSharedPreferences.getPreferences().init(HomeActivity.this).SaveResultString("lng", lng + "");
				// An address part may be null; string concatenation then puts the text "null" into
				// adres. Exceptions here are swallowed so that the marker step still runs.
				try {
					String addr = location.getAddrStr();
					province = location.getProvince();
					city = location.getCity();
					area = location.getDistrict();
					adres = city + area + location.getStreet()
							+ location.getStreetNumber();

				} catch (Exception e) {

				}
				try {
					LatLng point = new LatLng(cenpt.latitude, cenpt.longitude);
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.marker);
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(bitmap);
					// addOverlay returns an Overlay; the cast to Marker holds because
					// MarkerOptions were passed.
					myLocationMarker = (Marker) (mBaiduMap.addOverlay(option));

					isFirstLoc = false;

					updateLocationPosition(mBaiduMap, cenpt, 18);
					title.setText(city);
					
					// Only the db2 click sets clean, so each tap produces at most one parking
					// check, and that check uses this fix's city, area, lat and lng.
					if (clean) {
						getisok(city, area, lat, lng);
						clean=false;
						
					}
					// Weather is requested on each fix until gettianqi clears needGetWeather.
					if (needGetWeather) {
						gettianqi();
					}

				} catch (Exception e) {
					if (e != null)
						e.printStackTrace();
				}

			}

		}
	}

	
	
}
