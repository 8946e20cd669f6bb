/*
 * Home screen of a parking app. It shows a map centred on the device's location, a weather strip,
 * an unread-message badge, a scrolling ticker and a pop-up list of features. Each location fix
 * reaches MyLocationListener, which stores latitude, longitude, province, city, district and a
 * street address in fields. The weather, banner and parking requests all read those fields. The
 * parking flow runs: tap db2, Dingwei restarts location with clean set, the next fix calls
 * getisok, its dialog leads to getOk, and a successful getOk posts message 1 to handler, which
 * shows a three-second success bar. Results from child screens come back through onActivityResult
 * or the "boo" broadcast, and both feed the same confirm-or-succeed logic.
 */
package com.beltevan.chezuobiao_yh.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.beltevan.chezuobiao_yh.BindPhoneActivity;
import com.beltevan.chezuobiao_yh.ChebiShop;
import com.beltevan.chezuobiao_yh.ChoujiangActivity;
import com.beltevan.chezuobiao_yh.Illegalquery;
import com.beltevan.chezuobiao_yh.LoginActivity;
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
import com.beltevan.chezuobiao_yh.util.AppInfoUtil;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.beltevan.chezuobiao_yh.util.UpdateVersion;
import com.beltevan.chezuobiao_yh.util.UpdateVersion2;
import com.beltevan.chezuobiao_yh.util.Util;
import com.beltevan.chezuobiao_yh.view.AlertDialog2;
import com.beltevan.chezuobiao_yh.view.AlertDialog4;
import com.beltevan.chezuobiao_yh.view.ScrollTextView;
import com.beltevan.chezuobiao_yh.xinban.MineActivity;
import com.beltevan.chezuobiao_yh.xinban.WeiTingBaobiao;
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
 * The fragment is its own click listener. onClick serves the header and bottom-bar views, and
 * onItemClick serves the rows of the pop-up feature list.
 */
public class Two_fragment2 extends Fragment implements OnItemClickListener,
		OnClickListener {
	public static boolean isok = false;
	ImageView mine, wimg, home;
	TextView title, num, dizhu, time, weath, wendu;
	FrameLayout news;
	private View mPopView;
	private PopupWindow mPopupWindow;
	private View parentView;
	SharedPreferenceHelper helper2;
	private MapView mMapView = null;
	LinearLayout db1, db2, db3, dibu;
	private ScrollTextView verticalScrollTV;
	TextView tcstate;

	/**
	 * Ticker lines for verticalScrollTV. getwenzhang rebuilds this as a fresh seven-slot array
	 * each time it succeeds.
	 */
	private String[] items = null;
	ImageView yuandian;
	public Dialog dialog;
	private Display display;
	private AlertDialog bindDialog;
	/**
	 * Receiver for the "boo" action. initview registers it and onDestroyView unregisters it, so
	 * each created view holds exactly one registration.
	 */
	private Guobo guobo;

	// 定位相关
	private LocationClient mLocationClient = null;
	/**
	 * Open state of the pop-up. It equals mCategorySelectIndex (1) while the db3 pop-up is shown
	 * and drops back to 0 whenever the pop-up is closed by any path.
	 */
	int index = 0;
	/**
	 * Street address built from city, district, street and number on each fix. It is sent with
	 * parking requests and shown in the success bar.
	 */
	String adres;
	/**
	 * Marker for the latest fix. The listener removes the old one before adding a new one, so only
	 * one marker stays on the map.
	 */
	private Marker myLocationMarker;
    private BaiduMap mBaiduMap;

	/**
	 * Always reset to 1 just before the db3 toggle compares it with index.
	 */
	private int mCategorySelectIndex = 1;
	/**
	 * Latest fix as a map coordinate, used by the recentre button. It is null until the first fix
	 * arrives.
	 */
	private LatLng cenpt;

	/**
	 * Cleared after the first marker is placed. Until then the listener does not try to remove a
	 * previous marker.
	 */
	private boolean isFirstLoc = true;
	/**
	 * City name from the latest fix. gettianqi sends it with its last character dropped.
	 */
	String city = "";// 地址
	String province = "";
	String area;
	long count;
	String id;
	String shopid;
	/**
	 * Parking record type sent to getOk, leave, WeiTingBaobiao and the banner purchase page.
	 * getisok sets it to "1" on response code 0 and to "-1" on code 10000.
	 */
	String recordType = "1";
	/**
	 * Read once in onCreateView. Resuming the fragment does not refresh it.
	 */
	boolean isLogin;

	/**
	 * Null until the first fix. onResume and the db2 handler treat null as "no location yet".
	 */
	Double lat = null;// 纬度
	Double lng;// 经度
	/**
	 * Set just before a manual re-location from db2. The listener consumes it to run getisok
	 * exactly once for the next fix, then clears it.
	 */
	boolean clean = false;// 判断是否为定位计算停车返回引起的刷新
	/**
	 * Stays true until a weather request is made with city, province and token all present. While
	 * true, every fix triggers another weather request.
	 */
	boolean needGetWeather = true;
	ListView pop1;

	String str;

	/**
	 * Pop-up labels. The position of each label matches itemIcons and the case numbers in
	 * onItemClick, so all three must be reordered together.
	 */
	String[] item = { "幸运摇奖", "幸运抽奖", "车币商城", "周边服务", "违章查询", "卡券兑换" };

	int[] itemIcons = { R.drawable.pop1, R.drawable.pop5, R.drawable.pop3,
			R.drawable.pop4, R.drawable.pop2, R.drawable.pop6 };
	Myadapter myadapter;
	/**
	 * Sound URI from the voice_start field. It is played when getisok gets code 10000.
	 */
	String music_n;
	/**
	 * Sound URI from the voice_end field. It is played when getisok gets code 0.
	 */
	String music_y;
	/**
	 * At most one player is alive at a time. Each new sound releases the previous player, and
	 * onDestroy releases the last one.
	 */
	MediaPlayer mediaPlayer;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Banner image options: a placeholder while loading, fallbacks for an empty URI or a failed
	 * load, a disk cache only, and power-of-two downsampling to limit memory.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			// resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty)
			// resource or drawable
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnFail(R.drawable.ic_error)
			// resource or drawable
			.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 把自定义的布局文件化成view对象
		parentView = getActivity().getLayoutInflater().inflate(
				R.layout.activity_home, null);
		// Registers the host activity in the application-wide activity list kept by NutApp.
		NutApp.getDBcApplication().addActivity(getActivity());
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept so the banner dialog can be sized to a fraction of the screen width.
		display = windowManager.getDefaultDisplay();
		helper2 = new SharedPreferenceHelper(getActivity(),
				"city");
		SDKInitializer.initialize(getActivity());

		// Login state comes from the app's preference wrapper and defaults to false when never
		// stored.
		isLogin = DBSharedPreferences.getPreferences()
				.init(getActivity()).GetResultBoolean("isLogin", false);


		// initview starts the first location request. getwenzhang fetches the ticker, and its
		// success in turn fetches the parking sounds.
		initview();
		getwenzhang();
		return parentView;

	}

	/**
	 * 广告图片
	 * 
	 */
	private void getguanggao() {
		// Fetches the pop-up banner and may show it as a dialog. It is called from onResume when
		// lat is set and from the first fix of the initial location client. In both cases lat and
		// lng are already filled in, which the purchase branch below depends on.
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/User/PopupBanner", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("首页广告", new String(arg2));

						String s = new String(arg2);
						try {
							// Every response in this class has the same shape: a "status" object
							// whose "code" is 0 on success, and a "data" object with the payload.
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String image = jsonObject3.getString("image");
								String is_popup = jsonObject3
										.getString("is_popup");
								final String title = jsonObject3
										.getString("title");
								final String jump = jsonObject3
										.getString("jump");
								final String baobiao_id = jsonObject3
										.getString("baobiao_id");
								final String cache_time = jsonObject3
										.getString("cache_time");

								final String button_name = jsonObject3
										.getString("button_name");
								// Only is_popup "1" can show the banner. Any other value ends the
								// handler without showing anything.
								if (is_popup.equals("1")) {
									String readTime = DBSharedPreferences.getPreferences()
											.init(getActivity()).GetResultString("readTime", "");

									// Shown when there is no token, no stored time, or readTime
									// plus cache_time seconds has reached now. Example: readTime
									// 1000 and cache_time 3600 show it again once the clock
									// reaches 4600 seconds.
									if (Constants.gettoken(getActivity()).equals(
											"")
											|| readTime.equals("")
											|| (Long.parseLong(readTime)+Long.parseLong(cache_time)) <= (System.currentTimeMillis() / 1000)) {
										// Logged-in users store the display time in seconds to
										// start the cooldown. Without a token the time is cleared,
										// so the banner appears on every check.
										if (!Constants.gettoken(getActivity()).equals("")) {
											DBSharedPreferences.getPreferences()
													.init(getActivity()).SaveResultString(
															"readTime",
															Long.toString(System
																	.currentTimeMillis()/1000));
										} else {
											DBSharedPreferences.getPreferences()
													.init(getActivity()).SaveResultString(
															"readTime", "");
										}

										final Dialog dialog;
										View view = LayoutInflater.from(
												getActivity()).inflate(
												R.layout.custom_dialog_layout3,
												null);
										LinearLayout lLayout_bg = (LinearLayout) view
												.findViewById(R.id.lLayout_bg);
										ImageView imageView = (ImageView) view
												.findViewById(R.id.guangg);
										ImageView close = (ImageView) view
												.findViewById(R.id.close);

										imageLoader.displayImage(image,
												imageView, gridViewoptions,
												null);
										dialog = new Dialog(getActivity(),
												R.style.AlertDialogStyle);
										dialog.setContentView(view);
										// The banner panel is 85% of the display width and wraps
										// its height. For example, a 1080-pixel screen gives 918
										// pixels.
										lLayout_bg
												.setLayoutParams(new FrameLayout.LayoutParams(
														(int) (display
																.getWidth() * 0.85),
														FrameLayout.LayoutParams.WRAP_CONTENT));
										dialog.show();
										close.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View arg0) {
												dialog.dismiss();
											}
										});
										// The jump value picks the tap action. "h5" opens a web
										// page with the banner title. "buy_baobiao" opens the
										// purchase page with location data. Any other value leaves
										// the close button as the only control.
										if (jump.equals("h5")) {
											lLayout_bg
													.setOnClickListener(new OnClickListener() {

														@Override
														public void onClick(
																View arg0) {
															dialog.dismiss();

															Intent yujing = new Intent(
																	getActivity(),
																	Weiboye.class);
															yujing.putExtra(
																	"commids",
																	"https://api.parkingapp.example/api.php/Home/popupBanner");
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
																	getActivity(),
																	WeiboyeBuy.class);
															WebPageBuy
																	.putExtra(
																			"commids",
																			"https://api.parkingapp.example/api.php/Home/popupBanner");
															WebPageBuy
																	.putExtra(
																			"title",
																			title);
															WebPageBuy
																	.putExtra(
																			"baobiao_id",
																			baobiao_id);
															WebPageBuy.putExtra(
																	"city", city);
															WebPageBuy.putExtra(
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
															WebPageBuy.putExtra(
																	"location",
																	adres);
															WebPageBuy.putExtra(
																	"button_name",
																	button_name);
															WebPageBuy
																	.putExtra(
																			"recordType",
																			recordType);
															// Request code 2 is not checked later.
															// onActivityResult acts only on resultCode, where 2
															// means a parking outcome.
															startActivityForResult(
																	WebPageBuy,
																	2);

														}
													});

										}

									}
								}

							}
						} catch (JSONException e1) {
							if (e1 != null)
								e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

				});
	}

	/**
	 * 定位
	 */
	private void Dingwei() {
		// Manual re-location started by db2. The progress dialog created here is dismissed by
		// disDialog in getisok's callbacks, which the next fix triggers because clean was set.
		createDialog("刷新当前位置...");
		if (mLocationClient != null) {
			// The previous client is stopped first so it stops delivering fixes alongside the new
			// one.
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true); // 是否打开gps进行定位
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mMapView.showZoomControls(false);
		mLocationClient.setLocOption(option);
		// The no-argument listener leaves needGg false, so a manual refresh does not fetch the
		// banner again.
		mLocationClient.registerLocationListener(new MyLocationListener());
		mLocationClient.start();

	}

	/**
	 * Sends the stored push device token to the server. On code 0 it marks the token as sent by
	 * setting device_token_changed to 0.
	 */
	private void updateDt() {
		final SharedPreferences sp = getActivity().getSharedPreferences("Push_alias", Context.MODE_PRIVATE);
		String dbdt = sp.getString("device_token", null);
		Log.e("sssss", dbdt + "1");
		String token = Constants.gettoken(getActivity());
		// Skipped when the login token or device token is missing. Also skipped when the two
		// strings are equal and device_token_changed is anything but 1 (the flag defaults to 1
		// when absent).
		if (token == null || token.isEmpty() || dbdt == null || dbdt.isEmpty()
				|| (token.equals(dbdt) && sp.getInt("device_token_changed", 1) != 1)) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("dt", dbdt);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/User/updateDt", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					int code = jsonObject2.getInt("code");
					if (code == 0) {
						SharedPreferences.Editor e = sp.edit();
						e.putInt("device_token_changed", 0);
						e.commit();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}

		});
	}

	/**
	 * 获取天气
	 */
	private void gettianqi() {
		// Requests weather for the current city and province, then fills the temperature, weather
		// text and background image. It runs on each resume and on fixes while needGetWeather is
		// true.
		Log.e("city", city);
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty("定位中")) {
			// needGetWeather is cleared only when city, province and token are all non-empty. This
			// keeps the listener retrying until a complete request has been made.
			if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province) || TextUtils.isEmpty(Constants.gettoken(getActivity()))) {
				needGetWeather = true;
			} else {
				needGetWeather = false;
			}

			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(getActivity()));
			// Drops the last character of the city name, so a three-character name is sent as two
			// characters. The outer non-empty check guarantees the end index is at least 0.
			params.put("city", city.substring(0, city.length() - 1));
			params.put("province", province);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parkingapp.example/api.php/Weather/getWeather", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {

							Log.e("33333", new String(arg2));

							String s = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(
										new String(arg2));
								JSONObject jsonObject2 = new JSONObject(
										jsonObject.getString("status"));
								int code = jsonObject2.getInt("code");
								if (code == 0) {

									JSONObject jsonObject3 = new JSONObject(
											jsonObject.getString("data"));
									JSONObject jsonObject4 = new JSONObject(
											jsonObject3.getString("today"));

									String state = jsonObject3
											.getString("weather_id");
									String wendus = jsonObject4
											.getString("temperature");
									String weather = jsonObject4
											.getString("weather");
									wendu.setText(wendus);
									weath.setText(weather);

									// weather_id "1" to "4" each pick a background. Any other id
									// leaves the current image in place.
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
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {

						}
					});
		}
	}

	// 初始化视图
	private void initview() {
		// Binds the header, weather and bottom-bar views, and sets up the map with normal tiles
		// and live traffic. It also starts the first location client, wires the ticker and builds
		// the pop-up list, and finally registers the parking-result receiver.
		mMapView = (MapView) parentView.findViewById(R.id.bmapViews);
		mine = (ImageView) parentView.findViewById(R.id.mines);
		yuandian=(ImageView) parentView.findViewById(R.id.yuandian);
		yuandian.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Recentres on the last fix at zoom 18. This depends on cenpt, which stays null
				// until the first fix.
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
		dibu = (LinearLayout) parentView.findViewById(R.id.dibu2);
		time = (TextView) parentView.findViewById(R.id.time_t);
		dizhu = (TextView) parentView.findViewById(R.id.adress_t);
		weath = (TextView) parentView.findViewById(R.id.weath1);
		wendu = (TextView) parentView.findViewById(R.id.wendu);
		mine.setOnClickListener(this);
		news.setOnClickListener(this);
		db1.setOnClickListener(this);
		db2.setOnClickListener(this);
		db3.setOnClickListener(this);
		title = (TextView) parentView.findViewById(R.id.home_text);
		title.setOnClickListener(this);
		verticalScrollTV = (ScrollTextView) parentView.findViewById(R.id.avst);
		mBaiduMap = mMapView.getMap();
		// 设置地图模式
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setTrafficEnabled(true);// 添加路况
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true); // 是否打开gps进行定位
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mMapView.showZoomControls(false);
		mLocationClient.setLocOption(option);
		// The true flag makes only this first client's first fix fetch the banner.
		mLocationClient.registerLocationListener(new MyLocationListener(true));
		mLocationClient.start();
		// 文字广播点击
		verticalScrollTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The ticker position decides the target. Position 5 is the shop-exchange line and
				// opens that product by shopid. Position 6 is the voucher line and opens the web
				// page "16". Every other line is a lucky-draw line and opens the draw screen, or
				// the login screen when logged out.
				int pox = verticalScrollTV.getCurrentPosition();
				Log.e("sssss", pox + "");
				if (pox == 5) {
					Intent it = new Intent(getActivity(), Productdetails.class);
					it.putExtra("id", shopid);
					it.putExtra("is_roll", "0");
					startActivity(it);
				} else if (pox == 6) {
					Intent it3 = new Intent(getActivity(), Webviews.class);
					it3.putExtra("commids", "16");
					startActivity(it3);

				} else {
					if (isLogin) {
						Intent it = new Intent(getActivity(),
								ChoujiangActivity.class);
						startActivity(it);
					} else {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
					}

				}

			}
		});

		// The pop-up content is inflated once here. The PopupWindow that hosts it is created
		// lazily on the first db3 tap.
		mPopView = getActivity().getLayoutInflater().inflate(
				R.layout.popupwin_home, null);
		pop1 = (ListView) mPopView.findViewById(R.id.lv);
		ImageView close = (ImageView) mPopView.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resetting index means the next db3 tap opens the pop-up instead of closing it.
				mPopupWindow.dismiss();
				index = 0;
			}
		});
		myadapter = new Myadapter();
		pop1.setAdapter(myadapter);
		pop1.setOnItemClickListener(this);

		guobo = new Guobo();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("boo");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts
		// from within this app can deliver "boo". Older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(guobo, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(guobo, intentFilter);
		}

	}

	/**
	 * 视角跟随地图移动
	 * 
	 * @param eBikeAMap
	 * @param cenpt
	 * @param zoom
	 */
	public void updateLocationPosition(BaiduMap eBikeAMap,
									   LatLng cenpt, float zoom) {
		// Builds a map status from the target and zoom and applies it immediately through
		// setMapStatus, without animation.
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoom).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume the fragment repeats the update check, the phone-binding check, the
		// unread count and the weather. The banner waits until a fix exists.
		updateApp();
		needBindPhone();
		if (lat != null) {
			getguanggao();
		}
		// MapView needs the host's lifecycle calls forwarded: resume here, pause in onPause and
		// destroy in onDestroy.
		mMapView.onResume();
		getnews();
		gettianqi();
		if (isok) {
			

		}

	}

	/**
	 * 版本更新
	 */

	private NewestAppVersionInfo appVersionInfo;

	/**
	 * Checks the server for a newer build. The installed versionName is compared with "version" by
	 * plain string inequality, so "2.1" and "2.1.0" count as different and start an update.
	 * is_force "1" uses the forced updater, and any other value uses the optional one.
	 */
	private void updateApp() {

		RequestParams params = new RequestParams();
		params.put("system", "android");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/Home/update", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						Log.e("upda", new String(arg2));
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");

							if (code == 0) {

								appVersionInfo = new NewestAppVersionInfo();

								// getPackageInfo throws a checked exception for an unknown
								// package, which is why the handler catches Exception rather than
								// only JSONException.
								PackageManager pm = getActivity()
										.getPackageManager(); // 获得PackageManager对象
								PackageInfo pinfo = pm
										.getPackageInfo(
												getActivity()
														.getPackageName(),
												PackageManager.GET_CONFIGURATIONS);

								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String download_url = jsonObject3
										.getString("url");

								String isfoce = jsonObject3
										.getString("is_force");
								String content = jsonObject3
										.getString("content");

								appVersionInfo.setDownloadurl(download_url);

								Log.e("download_url", content);

								// A download URL that is empty or the literal text "null" shows an
								// error toast instead of starting any update.
								if (!TextUtils.isEmpty(download_url)
										&& !download_url.equals("null")) {
									String versionCode = pinfo.versionName;
									if (!versionCode
											.equals(jsonObject3
													.getString("version"))) {
										if (isfoce.equals("1")) {
											// 强制更新
											UpdateVersion2 updateVersion = new UpdateVersion2(
													getActivity(),
													appVersionInfo, content);
											updateVersion.checkUpdate();
										} else {
											// 不强制
											UpdateVersion updateVersion = new UpdateVersion(
													getActivity(),
													appVersionInfo, content);
											updateVersion.checkUpdate();
										}
									}
								} else {
									Toast.makeText(getActivity(),
											R.string.down_apk_url_wrong,
											Toast.LENGTH_SHORT).show();
								}
								

							} else {
								Toast.makeText(getActivity(), "已是最新版本",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e1) {

							if (e1 != null)
								e1.printStackTrace();

						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {

					}

				});

	}

	/**
	 * Only for logged-in users. It asks whether the account must bind a phone number and shows a
	 * prompt that opens BindPhoneActivity.
	 */
	private void needBindPhone() {

		if (isLogin) {

			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(getActivity()));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parkingapp.example/api.php/User/needBindPhone", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
						// data and bind_phone are read before the code is checked. A response
						// missing either one jumps to the catch, and no dialog appears.
						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
						int code = jsonObject2.getInt("code");
						int bind_phone = jsonObject3.getInt("bind_phone");
						String msg = jsonObject2.getString("msg");


						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity());
						// Code 10000 always prompts. With is_force "1" the dialog cannot be
						// cancelled and offers only the bind button. Otherwise a cancel button is
						// added.
						if (code == 10000) {
							String is_force = jsonObject3.getString("is_force");
							if (is_force.equals("1")) {
								builder.setTitle("提示");
								builder.setMessage(msg);
								builder.setPositiveButton("现在去绑定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Two_fragment2.this
														.startActivity(new Intent(
																Two_fragment2.this
																		.getActivity(),
																BindPhoneActivity.class));
											}
										});

								builder.setCancelable(false);
								// Any earlier prompt is dismissed before a new one is created, so
								// repeated resumes do not stack dialogs.
								if (bindDialog != null) {
									bindDialog.dismiss();
								}
								bindDialog = builder.create();
								bindDialog.show();
							} else {
								builder.setTitle("提示");
								builder.setMessage(msg);
								builder.setPositiveButton("现在去绑定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Two_fragment2.this
														.startActivity(new Intent(
																Two_fragment2.this
																		.getActivity(),
																BindPhoneActivity.class));
											}
										});

								builder.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										});

								if (bindDialog != null) {
									bindDialog.dismiss();
								}
								bindDialog = builder.create();
								bindDialog.show();
							}
						} else if (code == 0) {
							if (bind_phone != 1) {
								// For code 0 with bind_phone other than 1, the prompt appears
								// once. showDialog defaults to 1 and is set to 0 right after the
								// dialog is shown.
								int showDialog=DBSharedPreferences.getPreferences()
										.init(getActivity()).GetResultInt("showDialog", 1);
								if(showDialog!=0) {
									builder.setTitle("提示");
									builder.setMessage(msg);
									builder.setPositiveButton("现在去绑定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Two_fragment2.this
															.startActivity(new Intent(
																	Two_fragment2.this
																			.getActivity(),
																	BindPhoneActivity.class));
												}
											});

									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													dialog.dismiss();
												}
											});

									if (bindDialog != null) {
										bindDialog.dismiss();
									}
									bindDialog = builder.create();
									bindDialog.show();
									DBSharedPreferences.getPreferences()
											.init(getActivity()).SaveResultInt("showDialog", 0);
								}
							}

						}


					} catch (Exception e1) {

						if (e1 != null)
							e1.printStackTrace();

					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									  Throwable arg3) {

				}

			});

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in initview. Stopping the client prevents further fixes from
		// reaching a listener whose views are gone.
		getActivity().unregisterReceiver(guobo);
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The player holding the last parking sound is released here so its native resources are
		// freed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * 文字轮播
	 */
	private void getwenzhang() {

		// Builds the seven-line ticker. Entries of the type1 array (phone plus prize) fill slots
		// from 0. The type2 object goes to slot 5 and its goods_id into shopid, and the type3
		// object goes to slot 6. Scrolling then starts and the sound URIs are fetched.
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/User/wenzilunbo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("文字广播", new String(arg2));
						String s = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));

								List<Wenzhang> list = JSONArray.parseArray(
										jsonObject3.getString("type1"),
										Wenzhang.class);

								// With five type1 entries, slots 0 to 4 are filled. With fewer
								// entries the unfilled slots stay null.
								items = new String[7];
								for (int i = 0; i < list.size(); i++) {

									items[i] = list.get(i).getPhone()
											+ "在幸运抽奖中获得了"
											+ list.get(i).getPrize();

								}

								JSONObject jsonObject4 = new JSONObject(
										jsonObject3.getString("type2"));

								items[5] = jsonObject4.getString("phone")
										+ "在车币商城兑换了"
										+ jsonObject4.getString("name");
								shopid = jsonObject4.getString("goods_id");

								JSONObject jsonObject5 = new JSONObject(
										jsonObject3.getString("type3"));

								items[6] = jsonObject5.getString("phone")
										+ "获得了贴条补贴券";

								verticalScrollTV.setItems(items);
								verticalScrollTV.startScroll();
								// getMusic is chained here, so the parking sounds are loaded only
								// after the ticker succeeds.
								getMusic();

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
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
		switch (v.getId()) {
			case R.id.mines:
				if (isLogin) {
					Intent p1 = new Intent(getActivity(), MineActivity.class);
					startActivity(p1);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				break;
			case R.id.home_text:// 点击切换城市
				Intent itr = new Intent(getActivity(), Activity01.class);
				// Request code 0 opens the city chooser. It replies with resultCode 1 and the
				// chosen name under "weizhi".
				startActivityForResult(itr, 0);
				break;

			case R.id.new_img:// 点击查看消息
				if (isLogin) {
					Intent it2 = new Intent(getActivity(), SysteMessage.class);
					startActivity(it2);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				break;
			case R.id.db1:
				// 点击查询停车记录

				if (isLogin) {
					Intent db = new Intent(getActivity(), Stopcar.class);
					startActivity(db);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				break;
			case R.id.db2:
				if (isLogin) {
					// 点击定位

					if (Util.isNetworkAvailable(getActivity())) {
						// db2 stays disabled until the parking flow ends. getisok's failure paths,
						// the dialog buttons, getOk's failure paths and the handler's delayed
						// reset all re-enable it.
						db2.setClickable(false);
						// A manual check needs an earlier fix. Setting clean makes the fix
						// produced by Dingwei run getisok.
						if (lat != null) {
							clean = true;
							Dingwei();
						} else {
							showToast("当前定位不成功，请稍后或检查网络");
						}
					} else {
						showToast("请检查网络连接");
					}

				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				break;
			case R.id.db3:

				mCategorySelectIndex = 1;
				// The pop-up is full screen and is created once, then reused for later taps.
				if (null == mPopupWindow) {
					mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
					mPopupWindow.setOutsideTouchable(true);
					mPopupWindow.setTouchable(true);
					// Focusable up to API 18 and not focusable on later versions.
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						mPopupWindow.setFocusable(true);
					} else {
						mPopupWindow.setFocusable(false);
					}
				}

				mPopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, AppInfoUtil.dip2px(getActivity(), 5));

				// Toggle trace: on the first tap index is 0, not 1, so it becomes 1 and the pop-up
				// stays open. On a tap while index is 1, the pop-up is dismissed and index goes
				// back to 0.
				if (index != mCategorySelectIndex) {

					index = mCategorySelectIndex;
				} else {
					mPopupWindow.dismiss();
					index = 0;
				}


				// The list animation plays rows in reverse order, each starting 0.4 of the
				// animation length after the previous one.
				Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.list_anim);
                LayoutAnimationController lac=new LayoutAnimationController(animation);
				lac.setDelay(0.4f);
				lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
				pop1.setLayoutAnimation(lac);

				break;

			default:
				break;
		}

	}

	/**
	 * 停车
	 */
	private void getisok(final String city, final String area, final Double lat,
						 final Double lng) {
		// Asks the server whether this spot may be used for parking. The parameters shadow the
		// fields of the same names, and the button listeners capture these copies, while adres and
		// recordType still come from the fields. The positive button confirms directly through
		// getOk when the order has rest_day. Otherwise it opens WeiTingBaobiao for a result.
		RequestParams params = new RequestParams();
		params.put("uid", Constants.getuid(getActivity()));
		params.put("city", city);
		params.put("area", area);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/Coordinate/parking", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				Log.e("wwww", new String(arg2));

				disDialog();
				// db2 stays disabled while a result dialog is open. Each branch or button
				// re-enables it.
				db2.setClickable(false);
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					int code = jsonObject2.getInt("code");
					// Code 10001 does not return. It opens the login screen, and control continues
					// into the parsing below and finally into the last else branch.
					if (code == 10001) {// 登录失效，重新登录
						db2.setClickable(true);
						String msg = jsonObject2.getString("msg");
						showToast(msg);
						Intent it7 = new Intent(getActivity(), LoginActivity.class);
						it7.putExtra("shop", 1);
						startActivity(it7);
					}
					String msg = jsonObject2.getString("msg");

					JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));

					// ok holds rest_day from orderinfo. If orderinfo is null, the literal text
					// "null" or empty, ok stays null and the package-purchase path is used.
					String ok = null;
					if (jsonObject3.getString("orderinfo") != null
							&& !jsonObject3.getString("orderinfo").equals("null")
							&& !jsonObject3.getString("orderinfo").equals("")) {
						JSONObject jsonObject4 = new JSONObject(jsonObject3.getString("orderinfo"));
						ok = jsonObject4.getString("rest_day");
					}

					if (code == 10000) {
						recordType = "-1";
						disDialog();
						char[] stringArr = jsonObject3.getString("msg").toCharArray();
						SpannableStringBuilder builder = new SpannableStringBuilder(jsonObject3.getString("msg"));
						for (int i = 0; i < stringArr.length; i++) {

							// 数字标红
							if ('/' < stringArr[i] && stringArr[i] < ':') {
								Log.i("info", "i:  " + i);
								ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
								builder.setSpan(redSpan, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

						}

						final AlertDialog4 dialog = new AlertDialog4(getActivity());
						dialog.builder().setText(ok, new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								nearby();
							}
						}).setMsghtml(builder).setNegativeButton("驾离此处", new OnClickListener() {
							public void onClick(View arg0) {
								db2.setClickable(true);
								leave();
							}
						});

						if (ok != null && !ok.equals("") && !ok.equals("null")) {
							dialog.setPositiveButton("确定停车", new OnClickListener() {
								public void onClick(View arg0) {
									getOk(recordType);
								}
							}).show();
						} else {
							dialog.setPositiveButton("确定停车", new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									db2.setClickable(true);
									Intent it = new Intent(getActivity(), WeiTingBaobiao.class);
									it.putExtra("area", area);
									it.putExtra("city", city);
									it.putExtra("lat", lat + "");
									it.putExtra("lng", lng + "");
									it.putExtra("location", adres);
									it.putExtra("recordType", recordType);
									startActivityForResult(it, 2);
									dialog.dismiss();
								}
							}).show();
						}

						// The previous player is released before a new one is created. create
						// returns null when the source cannot be prepared, hence the null check
						// before start.
						if (music_n != null) {
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = MediaPlayer.create(getActivity(), Uri.parse(music_n));
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}

						}
					} else if (code == 0) {
						recordType = "1";
						disDialog();
						str = jsonObject2.getString("msg");

						final AlertDialog2 dialog = new AlertDialog2(
								getActivity());
						// The success dialog cannot be cancelled. It receives the location
						// strings, db2, the order days and recordType through setText.
						dialog.builder().setllay(R.drawable.bjtc).setImag2(1)
								.setMsg(msg)
								.setCancelable(false)
								.setText(lat + "", lng + "", adres, city, area,
										db2, ok, recordType)
								.setNegativeButton("驾离此处", new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										db2.setClickable(true);
										leave();
									}
								});

						if (ok != null && !ok.equals("") && !ok.equals("null")) {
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
													getActivity(),
													WeiTingBaobiao.class);
											it.putExtra("area", area);
											it.putExtra("city", city);
											it.putExtra("lat", lat + "");
											it.putExtra("lng", lng + "");
											it.putExtra("location", adres);
											it.putExtra("recordType",
													recordType);
											startActivityForResult(it, 2);
											dialog.dismiss();
										}
									}).show();
						}

						if (music_y != null) {
							if (mediaPlayer != null) {
								mediaPlayer.release();
							}
							mediaPlayer = MediaPlayer.create(getActivity(),
									Uri.parse(music_y));
							if (mediaPlayer != null) {
								mediaPlayer.start();
							}

						}
					} else {

						disDialog();
						String msg2 = jsonObject2.getString("msg");
						db2.setClickable(true);
						showToast(msg2);
					}

				} catch (JSONException e1) {
					db2.setClickable(true);
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				// On a network failure the progress dialog is closed and db2 is re-enabled so the
				// user can retry.
				disDialog();
				db2.setClickable(true);
				showToast("请求失败，请重试");
			}
		});
	}

	/**
	 * Loads the two parking sound URIs. Any non-zero code shows the server message and opens the
	 * login screen.
	 */
	private void getMusic() {

		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/User/voice", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						Log.e("33333", new String(arg2));

						String s = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));

								music_y = jsonObject3.getString("voice_end");
								music_n = jsonObject3.getString("voice_start");

							} else {
								String msg = jsonObject2.getString("msg");
								showToast(msg);
								startActivity(new Intent(getActivity(),
										LoginActivity.class));

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
										  Throwable arg3) {

					}
				});

	}

	/**
	 * 确定停车
	 * 
	 * @param type
	 */

	private void getOk(String type) {
		// Confirms parking with the current location fields and the given type. Code 0 posts
		// message 1 to show the success state. Any other code, a parse error or a failure
		// re-enables db2.
		RequestParams params = new RequestParams();
		params.put("uid", Constants.getuid(getActivity()));
		params.put("city", city);
		params.put("area", area);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", Constants.gettoken(getActivity()));
		params.put("location", adres);
		params.put("type", type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/Coordinate/add", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						Log.e("33333", new String(arg2));

						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								handler.sendEmptyMessage(1);
							} else {
								db2.setClickable(true);
							}
						} catch (JSONException e1) {
							db2.setClickable(true);
							e1.printStackTrace();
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
	 * A Handler with no Looper argument binds to the thread that creates the fragment, so
	 * handleMessage runs on the UI thread. Only message 1 is handled.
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

				// A worker thread waits 3 seconds, then hops back to the UI thread to hide the
				// success bar, restore the label and icon, and re-enable db2.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							Activity activity = getActivity();
							// After three seconds the fragment may be detached. A null activity
							// ends the thread instead of touching the views.
							if (activity == null) {
								return;
							}
							activity.runOnUiThread(new Runnable() {
								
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

	// 返回值处理
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not the request code. 1 returns a chosen city, which is
		// shown and saved under "city". 2 returns a parking outcome in "ssss": "OK" shows success,
		// and any other value confirms with the current recordType.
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

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Positions follow the item array. Every case except position 2 (the shop) sends
		// logged-out users to login. Each case also closes the pop-up and resets index.
		switch (arg2) {

			case 0:
				if (isLogin) {
					Intent p1 = new Intent(getActivity(), Yaoyiyao.class);
					startActivity(p1);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				mPopupWindow.dismiss();
				index = 0;
				break;

			case 1:
				if (isLogin) {
					Intent p5 = new Intent(getActivity(),
							ChoujiangActivity.class);

					startActivity(p5);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				mPopupWindow.dismiss();
				index = 0;
				break;
			case 2:
				Intent it8 = new Intent(getActivity(), ChebiShop.class);
				startActivity(it8);
				mPopupWindow.dismiss();
				index = 0;
				break;
			case 3:
				if (isLogin) {
					Intent p4 = new Intent(getActivity(),
							BaiduNearActivity.class);
					startActivity(p4);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				mPopupWindow.dismiss();
				index = 0;
				break;

			case 4:
				if (isLogin) {
					Intent it7 = new Intent(getActivity(), Illegalquery.class);
					startActivity(it7);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				mPopupWindow.dismiss();
				index = 0;
				break;
			case 5:
				if (isLogin) {
					Intent p6 = new Intent(getActivity(),
							MyCard.class);
					// Passes type 1 to the card screen.
					p6.putExtra("type", 1);
					startActivity(p6);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

				mPopupWindow.dismiss();
				index = 0;
				break;

			default:
				break;
		}

	}

	// 定位
	public class MyLocationListener implements BDLocationListener {
		/**
		 * One-shot flag. When true, the first fix also fetches the banner, then the flag is
		 * cleared so later fixes skip it.
		 */
		private boolean needGg = false;

		public MyLocationListener() {
			super();
		}

        public MyLocationListener(boolean needGg) {
            super();
            this.needGg = needGg;
        }

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The previous marker is removed only after the first placement, so the map never
				// holds two markers.
				if (myLocationMarker != null && !isFirstLoc) {
					myLocationMarker.remove();

				}

				cenpt = new LatLng(location.getLatitude(), location.getLongitude());

				lat = location.getLatitude();
				lng = location.getLongitude();
				if(needGg) {
                    getguanggao();
                    needGg = false;
                }
				// The fix is also stored as strings in preferences under "lat" and "lng", where
				// other screens can read it.
				DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("lat", lat+"");
				DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("lng", lng+"");
				// Address fields are read inside a try. A failure keeps whatever values earlier
				// fixes left in the fields.
				try {
					String locationDescribe = location.getAddrStr(); // 获取当前位置描述信息
					province = location.getProvince();
					city = location.getCity();// 地址
					area = location.getDistrict();
					adres = city + area + location.getStreet()
							+ location.getStreetNumber();

				} catch (Exception e) {
				}

				// 定位标记
				try {
					LatLng point = new LatLng(cenpt.latitude, cenpt.longitude);
					BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker);
					OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
					myLocationMarker = (Marker) mBaiduMap.addOverlay(option);
					isFirstLoc = false;
					updateLocationPosition(mBaiduMap, cenpt, 18);
					// Every fix writes the located city into the title, replacing any city chosen
					// in the chooser.
					title.setText(city);

					// Runs the parking check only for the fix that follows a db2 tap, then clears
					// the flag.
					if (clean) {
						getisok(city, area, lat, lng);
						clean = false;
					}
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

	// 列表项
	class ViewHolder {
		/**
		 * Holds one pop-up row's text and icon, so getView avoids repeated findViewById calls.
		 */
		TextView tv;
		ImageView imageView;

		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.stext);

			imageView = (ImageView) v.findViewById(R.id.imags);

		}

	}

	// ListView的适配器
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from item. itemIcons must be at least as long, since getView
			// indexes both by the same position.
			return item.length;
		}

		@Override
		public Object getItem(int arg0) {
			return item[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			ViewHolder hoder;
			// Reuses a recycled row when one is given. Otherwise it inflates a new row and stores
			// its holder in the tag.
			if (arg1 == null) {
				arg1 = getActivity().getLayoutInflater().inflate(
						R.layout.shouye_item, null);

				hoder = new ViewHolder(arg1);
				arg1.setTag(hoder);
			} else {
				hoder = (ViewHolder) arg1.getTag();
			}
			hoder.tv.setText(item[arg0]);
			hoder.imageView.setImageResource(itemIcons[arg0]);
			return arg1;

		}

	}
	/**
	 * Sets or clears only the translucent-status bit. With on, flags |= bit. With off, flags &=
	 * ~bit, leaving all other window flags unchanged.
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/** Fragment透明
	 * 透明状态栏
	 */
	private void initWindow() {
		// From API 19 both the status bar and the navigation bar are made translucent.
		if (Build.VERSION.SDK_INT >= 19) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	// 获取未读消息数量
	private void getnews() {
		// Shows the unread message count from the server. The text "0" hides the badge, and any
		// other value is shown as returned.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/user/getUnredMessageCount", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("未读消息", new String(arg2));
						String s = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String count = jsonObject3.getString("count");
								if (count.equals("0")) {
									num.setVisibility(View.GONE);
								} else {
									num.setVisibility(View.VISIBLE);
									num.setText(count);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}

				});
	}

	// 停车结果广播
	class Guobo extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent data) {
			// Handles "boo" the same way as resultCode 2: "OK" in "ssss" shows success, and
			// anything else confirms with getOk.
			if ("boo".equals(data.getAction())) {
				if (data.getStringExtra("ssss").equals("OK")) {
					handler.sendEmptyMessage(1);
				} else {
					getOk(recordType);
				}

			}
		}
	}

	/**
	 * 驾离此处
	 */
	private void leave() {
		// Tells the server the car has left, sending the current recordType. The response is not
		// read.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		params.put("type", recordType);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/Coordinate/leave", params,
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
	 * 点击查看附近车辆
	 */
	private void nearby() {
		// Posts the token to the nearby-vehicles endpoint. The response is not read.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkingapp.example/api.php/Coordinate/nearby", params,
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

	protected void showToast(String textId) {
		// Shows a short toast with the given text.
		Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 取消dialog
	 */
	public void disDialog() {
		// Skipped while the activity is finishing. The null check covers calls made before
		// createDialog has ever run.
		if (!getActivity().isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	// 显示dialog
	public void createDialog(String msg) {
		// Falls back to a default message when msg is null. The new dialog replaces the dialog
		// field that disDialog dismisses.
		String s = "请稍后...";
		if (msg != null) {
			s = msg;
		}
		LinearLayout dialogLL = null;
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_base, null);

		dialogLL = (LinearLayout) view;
		TextView tv_msg = (TextView) dialogLL.findViewById(R.id.tv_msg);
		tv_msg.setText(s);

		dialog = new Dialog(getActivity(), R.style.dialog_mass);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// Both dimensions wrap the content, so the window shrinks to the message box instead of
		// filling the screen.
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);
		dialog.setContentView(dialogLL);
		dialog.show();

	}

}
